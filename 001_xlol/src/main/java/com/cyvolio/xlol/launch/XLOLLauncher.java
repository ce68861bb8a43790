package com.cyvolio.xlol.launch;

import com.cyvolio.localdb.bo.BoFactory;
import com.cyvolio.localdb.dao.ConnectionSource;
import com.cyvolio.localdb.dao.ConnectionSourceConfig;
import com.cyvolio.localdb.dao.DAOFactory;
import com.cyvolio.server.common.IServiceContext;
import com.cyvolio.server.common.exception.XLException;
import com.cyvolio.server.common.launch.Launcher;
import com.cyvolio.server.common.launch.ServiceConfig;
import com.cyvolio.server.common.socketpool.XLSocketPoolConfig;
import com.cyvolio.server.common.util.AESUtil;
import com.cyvolio.server.common.util.CommonUtil;
import com.cyvolio.xlol.proxy.BillingConfig;
import com.cyvolio.xlol.proxy.BillingProxy;
import com.cyvolio.xlol.proxy.UserInfoProxy;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class XLOLLauncher extends Launcher {
	private static Logger logger = Logger.getLogger(XLOLLauncher.class);
	

	private DAOFactory getDAOFactory(HashMap<String, String> parameters) {
		String dbName = parameters.get("databaseName");
		String dbType = parameters.get("databaseType");
		String daoFactoryClass = parameters.get("daoFactory");
		DAOFactory factory = null;
		if (daoFactoryClass == null) {
			factory = new DAOFactory();
		} else {
			try {
				factory = (DAOFactory) Class.forName(daoFactoryClass)
						.newInstance();
			} catch (Exception e) {
				logger.error("Invalid dao factory class:" + daoFactoryClass);
				factory = new DAOFactory();
			}
		}
		factory.setDbName(dbName);
		factory.setDbType(dbType);
		return factory;
	}

	private ConnectionSource initConnectionResource(
			HashMap<String, String> parameters) {
		String localJdbcDisabled = parameters.get("localJdbcDisabled");
		if(localJdbcDisabled != null && (localJdbcDisabled.equalsIgnoreCase("Y")
				|| localJdbcDisabled.equalsIgnoreCase("true")
				|| localJdbcDisabled.equalsIgnoreCase("yes"))){
			return null;
		}
		
		String url = parameters.get("localUrl");
		if (url == null) {
			logger.error("Url is not specified. Can't initial local database connections.");
			return null;
		}
		String userName = parameters.get("localUserName");
		if (userName == null) {
			logger.error("user name is not specified. Can't initial local database connections.");
			return null;
		}
		String password = parameters.get("localPassword");
		if (password == null) {
			password = "";
		}
		String driverClass = parameters.get("localDriverClassName");
		if (driverClass == null) {
			logger.error("Driver class is not specified. Can't initial local database connections.");
			return null;
		}
		String maxActiveStr = parameters.get("localMaxActive");
		int maxActive = 2;
		try {
			maxActive = Integer.parseInt(maxActiveStr);
		} catch (Exception e) {
			logger.error("Local db max active connections is not valid:"
					+ maxActiveStr + ". It's 2 by default.");
		}
		String maxIdleStr = parameters.get("localMaxIdle");
		int maxIdle = 1;
		try {
			maxIdle = Integer.parseInt(maxIdleStr);
		} catch (Exception e) {
			logger.error("Local db max idle connections is not valid:"
					+ maxIdleStr + ". It's 1 by default.");
		}
		String maxWaitMillisStr = parameters.get("localMaxWaitMillis");
		int maxWaitMillis = 1000;
		try {
			maxWaitMillis = Integer.parseInt(maxWaitMillisStr);
		} catch (Exception e) {
			logger.error("Local db max WaitMillis connections is not valid:"
					+ maxWaitMillisStr + ". It's 1000 by default.");
		}
		ConnectionSourceConfig config = new ConnectionSourceConfig(driverClass,url,userName,password,maxActive,maxIdle,maxWaitMillis);
		ConnectionSource source = new ConnectionSource(config);
		return source;
	}

	private BillingProxy initBillingProxy(HashMap<String, String> parameters) {
		String billingProxyDisabled = parameters.get("billingProxyDisabled");
		if(billingProxyDisabled != null && (billingProxyDisabled.equalsIgnoreCase("Y")
				|| billingProxyDisabled.equalsIgnoreCase("true")
				|| billingProxyDisabled.equalsIgnoreCase("yes"))){
			return null;
		}
		
		String portStr = parameters.get("billingServerPort");
		int port = 0;
		try {
			port = Integer.parseInt(portStr);
		} catch (Exception e) {
			logger.error("Billing server port is not valid:" + portStr, e);
			return null;
		}
		String serverAddress = parameters.get("billingServerAddress");
		if (serverAddress == null || serverAddress.length() == 0) {
			logger.error("Billing server is not valid:\"" + serverAddress
					+ "\"");
			return null;
		}
		String systemId = parameters.get("billingSystemId");
		if (systemId == null || systemId.length() == 0) {
			logger
					.error("Local system id (in billing system) is not valid:\""
							+ systemId + "\"");
			return null;
		}
		String systemPassword = parameters.get("billingSystemPassword");
		if (systemPassword == null || systemPassword.length() == 0) {
			logger
					.error("Local system password (in billing system) is not valid:\""
							+ systemPassword + "\"");
			return null;
		}
		String systemName = parameters.get("billingSystemName");
		if (systemName == null || systemName.length() == 0) {
			logger.error("Local system name is not valid:\"" + systemName
					+ "\"");
			return null;
		}
		int timeoutMillis = 0;
		String timeoutMillisStr = parameters.get("billingTimeoutMillis");
		try {
			timeoutMillis = Integer.parseInt(timeoutMillisStr);
		} catch (Exception e) {
			logger.info("User info server timeoutMillis is not valid:"
					+ timeoutMillisStr);
			logger
					.info("User info server timeoutMillis will be 0 (no timeout) by default.");
		}
		BillingConfig config = new BillingConfig(serverAddress, port,
				systemId, systemPassword, systemId, timeoutMillis);
		BillingProxy proxy = new BillingProxy(config);
		logger.info("Initialized billing proxy.");
		return proxy;
	}

	private UserInfoProxy initUserInfoProxy(HashMap<String, String> parameters) {
		String userInfoProxyDisabled = parameters.get("userInfoProxyDisabled");
		if(userInfoProxyDisabled != null && (userInfoProxyDisabled.equalsIgnoreCase("Y")
				|| userInfoProxyDisabled.equalsIgnoreCase("true")
				|| userInfoProxyDisabled.equalsIgnoreCase("yes"))){
			return null;
		}
		
		String portStr = parameters.get("userInfoServerPort");
		int port = 0;
		try {
			port = Integer.parseInt(portStr);
		} catch (Exception e) {
			logger.error("User info server port is not valid:" + portStr, e);
			return null;
		}
		String serverAddress = parameters.get("userInfoServerAddress");
		if (serverAddress == null || serverAddress.length() == 0) {
			logger.error("User info  server is not valid:\"" + serverAddress
					+ "\"");
			return null;
		}
		
		XLSocketPoolConfig config = new XLSocketPoolConfig(port,serverAddress,true);
		
		String maxActiveStr = parameters.get("userInfoMaxActiveSockets");
		try {
			int maxActive= Integer.parseInt(maxActiveStr);
			config.setMaxActive(maxActive);
		} catch (Exception e) {
			logger.info("User info server max active sockets is not valid:" + maxActiveStr);
			logger.info("User info server max active sockets will be 2 by default.");
		}
		
		String maxIdleStr = parameters.get("userInfoMaxIdleSockets");
		try {
			int maxIdle= Integer.parseInt(maxIdleStr);
			config.setMaxIddle(maxIdle);
		} catch (Exception e) {
			logger.info("User info server max idle sockets is not valid:" + maxIdleStr);
			logger.info("User info server max idle sockets will be 1 by default.");
		}
		
		String maxWaitMillisStr = parameters.get("userInfoMaxWaitMillis");
		try {
			int maxWaitMillis= Integer.parseInt(maxWaitMillisStr);
			config.setMaxWaitMillis(maxWaitMillis);
		} catch (Exception e) {
			logger.info("User info server maxWaitMillis is not valid:" + maxWaitMillisStr);
			logger.info("User info server maxWaitMillis will be 1000 by default.");
		}
		
		String timeoutMillisStr = parameters.get("userInfoTimeoutMillis");
		try {
			int timeoutMillis= Integer.parseInt(timeoutMillisStr);
			config.setTimeoutMillis(timeoutMillis);
		} catch (Exception e) {
			logger.info("User info server timeoutMillis is not valid:" + timeoutMillisStr);
			logger.info("User info server timeoutMillis will be 0 (no timeout) by default.");
		}
		
		String minEvictableIdleTimeMillisStr = parameters.get("userInfoMinEvictableIdleTimeMillis");
		try {
			int minEvictableIdleTimeMillis= Integer.parseInt(minEvictableIdleTimeMillisStr);
			config.setMinEvictableIdleTimeMillis(minEvictableIdleTimeMillis);
		} catch (Exception e) {
			logger.info("User info server minEvictableIdleTimeMillis is not valid:" + minEvictableIdleTimeMillisStr);
			logger.info("User info server minEvictableIdleTimeMillis will be 60000 by default.");
		}
		
		String timeBetweenEvictionRunsMillisStr = parameters.get("userInfoTimeBetweenEvictionRunsMillis");
		try {
			int timeBetweenEvictionRunsMillis= Integer.parseInt(timeBetweenEvictionRunsMillisStr);
			config.setTimeBetweenEvictionRunsMillis(timeBetweenEvictionRunsMillis);
		} catch (Exception e) {
			logger.info("User info server timeBetweenEvictionRunsMillis is not valid:" + timeBetweenEvictionRunsMillisStr);
			logger.info("User info server timeBetweenEvictionRunsMillis will be 120000 by default.");
		}
		UserInfoProxy proxy = new UserInfoProxy(config);
		logger.info("Initialized billing proxy.");
		return proxy;
	}

	@Override
	protected IServiceContext initContext(ServiceConfig config)
			throws XLException {
		HashMap<String, String> parameters = config.getParameter();
		String contextClass = config.getContextClass();
		UserInfoProxy userInfoProxy = initUserInfoProxy(parameters);
		BillingProxy billingProxy = initBillingProxy(parameters);
		DAOFactory factory = getDAOFactory(parameters);
		ConnectionSource source = initConnectionResource(parameters);

		BoFactory boFactory = new BoFactory();

		factory.setConnectionSource(source);
		boFactory.setDaoFactory(factory);
		
		Object publicAESKey = null;
		String strPublicKey = parameters.get("publicAESKey");
		if(strPublicKey == null){
			logger.error("publicAESKey is required.");
			return null;
		}
		publicAESKey = AESUtil.makeKey(CommonUtil.getBytes(strPublicKey));
		
		Object privateAESKey = null;
		String strPrivateKey = parameters.get("privateAESKey");
		if(strPrivateKey != null){
			privateAESKey = AESUtil.makeKey(CommonUtil.getBytes(strPrivateKey));
		}
		String customerIdMapFileName = config.getParameter("customerIdMapFileName");
		
		if (contextClass == null) {
			IServiceContext ctx = new XLOLServiceContext(userInfoProxy, billingProxy, source,
					factory, boFactory, factory.getDbName(),publicAESKey,privateAESKey);
			return ctx;
		} else {
			try {
				XLOLServiceContext context = (XLOLServiceContext) Class.forName(contextClass)
						.newInstance();
				context.setPublicAESKey(publicAESKey);
				context.setPrivateAESKey(privateAESKey);
				context.setBillingProxy(billingProxy);
				context.setUserInfoProxy(userInfoProxy);
				context.setConnectionSource(source);
				context.setDAOFactory(factory);
				context.setBoFactory(boFactory);
				context.setDbName(factory.getDbName());
				context.setCustomerIdMapFileName(customerIdMapFileName);
				return context;
			} catch (Exception e) {
				IServiceContext ctx = new XLOLServiceContext(userInfoProxy, billingProxy, source,
						factory, boFactory, factory.getDbName(),publicAESKey,privateAESKey);
				return ctx;
			}
		}
	}

	public static void main(String[] args) {
		Launcher launcher = new XLOLLauncher();
		HashMap<String, String> arguments = launcher.parseArguments(args);

		if (arguments.containsKey("startup")) {
			arguments.remove("startup");
			launcher.startup(arguments);
		} else if (arguments.containsKey("shutdown")) {
			arguments.remove("shutdown");
			launcher.shutdown(arguments);
		} else {
			logger.info("a '-startup' or '-shutdown' argument is required.");
			logger.info("stop launching.");
		}
	}
}
