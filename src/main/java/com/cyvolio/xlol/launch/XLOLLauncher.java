/*
 * Builds the XLOL service context from the launcher's parameter map, and starts or stops the
 * service from the command line. initContext calls each init helper in turn: the game user proxy,
 * the pooled user info proxy, the billing proxy, the DAO factory and the local connection source.
 * It then gives the connection source to the DAO factory, gives that factory to a new BO factory,
 * and derives the AES keys. A helper returns null when its resource is disabled or a required
 * parameter is missing or malformed, and initContext stores that null in the context as it is.
 * main calls startup or shutdown on the inherited Launcher, depending on the parsed arguments.
 */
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
import com.cyvolio.xlol.proxy.GameUserProxy;
import com.cyvolio.xlol.proxy.UserInfoProxy;

import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Xlol 的启动类.
 */
public class XLOLLauncher extends Launcher {
	/**
	 * Failure to start any resource is logged here and never thrown, so a misconfigured proxy or
	 * database shows up only in this log.
	 */
	private static Logger logger = Logger.getLogger(XLOLLauncher.class);

	/**
	 * 根据传入的参数, 构造DAOFactory. 可由 databaseName 和 databaseType
	 * 指定数据库名称和类型. 程序默认使用com.cyvolio.localdb.dao.DAOFactory作为DaoFactory, 可由
	 * daoFactory 参数指定其它的DAOFactory.
	 */
	private DAOFactory getDAOFactory(HashMap<String, String> parameters) {
		// Both names go to the factory exactly as read, so an absent databaseName or databaseType
		// leaves null in the factory; neither value is checked here.
		String dbName = parameters.get("databaseName");
		String dbType = parameters.get("databaseType");
		DAOFactory factory;
		String daoFactoryClass = parameters.get("daoFactory");
		if (daoFactoryClass == null) {
			factory = new DAOFactory();
		} else {
			try {
				// The named class must be DAOFactory or a subclass with a public no-argument
				// constructor; a missing class, a failing constructor and a failed cast all end in
				// the catch below.
				factory = (DAOFactory) Class.forName(daoFactoryClass)
						.newInstance();
			} catch (Exception e) {
				// Only the class name is logged, not the exception. The default factory replaces
				// the failed one, so this method never returns null.
				logger.error("Invalid dao factory class:" + daoFactoryClass);
				factory = new DAOFactory();
			}
		}
		factory.setDbName(dbName);
		factory.setDbType(dbType);
		return factory;
	}

	/**
	 * 初始化数据库连接信息.
	 */
	private ConnectionSource initConnectionResource(
			HashMap<String, String> parameters) {
		String localJdbcDisabled = parameters.get("localJdbcDisabled");
		// Only "Y", "true" or "yes", in any case, disable the pool. Any other value, such as "N"
		// or "", leaves it enabled.
		if (localJdbcDisabled != null
				&& (localJdbcDisabled.equalsIgnoreCase("Y")
						|| localJdbcDisabled.equalsIgnoreCase("true") || localJdbcDisabled
							.equalsIgnoreCase("yes"))) {
			return null;
		}
		// Required settings are checked in the order url, user name, driver class. The first
		// missing one is logged and ends setup with null, so at most one such error is reported
		// per start.
		String url = parameters.get("localUrl");
		if (url == null) {
			logger
					.error("Url is not specified. Can't initial local database connections.");
			return null;
		}
		String userName = parameters.get("localUserName");
		if (userName == null) {
			logger
					.error("user name is not specified. Can't initial local database connections.");
			return null;
		}
		String password = parameters.get("localPassword");
		// A missing password becomes an empty string so the pool config never gets null. Url, user
		// name and driver class have no default.
		if (password == null) {
			password = "";
		}
		String driverClass = parameters.get("localDriverClassName");
		if (driverClass == null) {
			logger
					.error("Driver class is not specified. Can't initial local database connections.");
			return null;
		}
		String maxActiveStr = parameters.get("localMaxActive");
		int maxActive;
		// Integer.parseInt(null) throws NumberFormatException, so an absent value takes the same
		// default path as a malformed one. Zero or negative numbers are not rejected.
		try {
			// Example: localMaxActive="10" gives 10, while "ten" or "" gives 2 and logs one error.
			maxActive = Integer.parseInt(maxActiveStr);
		} catch (Exception e) {
			//默认设为2
			maxActive = 2;
			logger.error("Local db max active connections is not valid:"
					+ maxActiveStr + ". It's " + maxActive + " by default.");
		}
		String maxIdleStr = parameters.get("localMaxIdle");
		int maxIdle;
		try {
			// Follows the same pattern as maxActive, with a default of 1. The two values are not
			// compared, so maxIdle may be larger than maxActive.
			maxIdle = Integer.parseInt(maxIdleStr);
		} catch (Exception e) {
			maxIdle = 1;
			logger.error("Local db max idle connections is not valid:"
					+ maxIdleStr + ". It's " + maxIdle + " by default.");
		}
		
		String maxWaitMillisStr = parameters.get("localMaxWaitMillis");
		int maxWaitMillis;
		try {
			// Falls back to 1000 when the value is missing or malformed.
			maxWaitMillis = Integer.parseInt(maxWaitMillisStr);
		} catch (Exception e) {
			maxWaitMillis = 1000;
			logger.error("Local db max WaitMillis connections is not valid:"
					+ maxWaitMillisStr + ". It's " + maxWaitMillis + " by default.");
		}
		
		// The seven values go to the pool config by position: driver, url, user, password, max
		// active, max idle, max wait.
		ConnectionSourceConfig config = new ConnectionSourceConfig(driverClass,
				url, userName, password, maxActive, maxIdle,maxWaitMillis);
		return new ConnectionSource(config);
	}

	/**
	 * 初始化计费服务代理
	 */
	private BillingProxy initBillingProxy(HashMap<String, String> parameters) {
		// Uses the same disable rule as the local pool: "Y", "true" or "yes", in any case, returns
		// null before any other billing parameter is read.
		String billingProxyDisabled = parameters.get("billingProxyDisabled");
		if (billingProxyDisabled != null
				&& (billingProxyDisabled.equalsIgnoreCase("Y")
						|| billingProxyDisabled.equalsIgnoreCase("true") || billingProxyDisabled
						.equalsIgnoreCase("yes")))
			return null;
		// The port is not range-checked. Any integer, including 0 or a negative one, is passed on.
		String portStr = parameters.get("billingServerPort");
		int port;
		try {
			// The port is parsed first, so a bad port is reported even when the address or
			// credentials are also missing. Example: "8080 " with a trailing space throws
			// NumberFormatException and returns null.
			port = Integer.parseInt(portStr);
		} catch (Exception e) {
			logger.error("Billing server port is not valid:" + portStr, e);
			return null;
		}
		String serverAddress = parameters.get("billingServerAddress");
		// Address, system id, password and name must each be non-empty. The first one that is null
		// or "" ends setup with null.
		if (serverAddress == null || serverAddress.length() == 0) {
			logger.error("Billing server is not valid:\"" + serverAddress
					+ "\"");
			return null;
		}
		String systemId = parameters.get("billingSystemId");
		if (systemId == null || systemId.length() == 0) {
			logger.error("Local system id (in billing system) is not valid:\""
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
		// A missing or malformed value gives 0, which the log below describes as no timeout.
		String timeoutMillisStr = parameters.get("billingTimeoutMillis");
		int timeoutMillis;
		try {
			timeoutMillis = Integer.parseInt(timeoutMillisStr);
		} catch (Exception e) {
			logger.info("User info server timeoutMillis is not valid:"
					+ timeoutMillisStr);
			timeoutMillis = 0;
			logger
					.info("User info server timeoutMillis will be 0 (no timeout) by default.");
		}
		BillingConfig config = new BillingConfig(serverAddress, port, systemId,
				systemPassword, systemId, timeoutMillis);
		// No open or connect call follows here, unlike the pooled user info proxy below.
		BillingProxy proxy = new BillingProxy(config);
		logger.info("Initialized billing proxy.");
		return proxy;
	}

	/**
	 * 初始化玩家信息服务代理.
	 */
	private GameUserProxy initGameUserProxy(HashMap<String, String> parameters) {
		// This method and initUserInfoProxy read the same userInfo* keys. One
		// userInfoProxyDisabled flag therefore turns off both proxies, and both target the same
		// address and port.
		String userInfoProxyDisabled = parameters.get("userInfoProxyDisabled");
		if (userInfoProxyDisabled != null
				&& (userInfoProxyDisabled.equalsIgnoreCase("Y")
						|| userInfoProxyDisabled.equalsIgnoreCase("true") || userInfoProxyDisabled
						.equalsIgnoreCase("yes")))
			return null;
		String portStr = parameters.get("userInfoServerPort");
		int port;
		try {
			// A missing or malformed port returns null, while a bad timeout below is only logged
			// and leaves 0.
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
		String timeoutMillisStr = parameters.get("userInfoTimeoutMillis");
		// The initial 0 is what remains when parsing fails, because the catch block does not
		// assign it.
		int timeoutMillis = 0;
		try {
			timeoutMillis = Integer.parseInt(timeoutMillisStr);
		} catch (Exception e) {
			logger.info("User info server timeoutMillis is not valid:"
					+ timeoutMillisStr);
			logger
					.info("User info server timeoutMillis will be 0 (no timeout) by default.");
		}
		// Only the address, port and timeout reach this proxy; none of the pool settings apply to
		// it.
		return new GameUserProxy(serverAddress, port,timeoutMillis);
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
			// The port and the address are the only required settings here; every setting after
			// the config is built is optional.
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
		
		// The config starts with port and address; the optional settings below are then applied to
		// it one at a time.
		XLSocketPoolConfig config = new XLSocketPoolConfig(port,serverAddress,true);
		
		// Each optional setting is parsed in its own try block, so one bad value does not stop the
		// others. A failure is logged at info level and calls no setter, which leaves whatever
		// value the config already holds. Example: userInfoMaxIdleSockets="x" skips setMaxIddle,
		// while a valid userInfoMaxActiveSockets="5" still sets 5.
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
			// The same userInfoTimeoutMillis value also feeds the game user proxy built earlier.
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
		// UserInfoProxy creates its socket pool only in openConnections, so the proxy cannot serve
		// requests until this call has run.
		proxy.openConnections();
		logger.info("Initialized user info proxy.");
		return proxy;
	}

	/**
	 * 初始化服务上下文. 默认返回类型是 com.cyvolio.xlol.launch.XLOLServiceContext. XLOL的各种数据都可以
	 * 从 XLOLServiceContext 中取出来. 缺少 publicAESKey 参数时返回 null.
	 */
	protected IServiceContext initContext(ServiceConfig config)
			throws XLException {
		HashMap<String, String> parameters = config.getParameter();
		// A non-null contextClass selects the reflective path below.
		String contextClass = config.getContextClass();

		// All helpers run before the publicAESKey check. Their resources, including the opened
		// user info pool, therefore already exist when the method returns null for a missing key.
		GameUserProxy gameUserProxy = initGameUserProxy(parameters);
		UserInfoProxy userInfoProxy = initUserInfoProxy(parameters);
		BillingProxy billingProxy = initBillingProxy(parameters);
		DAOFactory factory = getDAOFactory(parameters);
		ConnectionSource source = initConnectionResource(parameters);
		// The DAO factory receives the connection source, which is null when local JDBC is
		// disabled or misconfigured, and the new BO factory receives the DAO factory.
		BoFactory boFactory = new BoFactory();
		// DAO
		factory.setConnectionSource(source);
		// BO
		boFactory.setDaoFactory(factory);
		Object publicAESKey = null;
		String strPublicKey = parameters.get("publicAESKey");
		if (strPublicKey != null) {
			// The key is made from the parameter's bytes. makeKey returns a plain Object, which
			// the context stores and XLOLService later passes to the protocol codec.
			publicAESKey = AESUtil.makeKey(CommonUtil.getBytes(strPublicKey));
		} else {
			logger.error("publicAESKey is required.");
			// No context is built without the public key.
			return null;
		}
		Object privateAESKey = null;
		String strPrivateKey = parameters.get("privateAESKey");
		// privateAESKey is optional and stays null when absent, unlike publicAESKey.
		if (strPrivateKey != null) {
			privateAESKey = AESUtil.makeKey(CommonUtil.getBytes(strPrivateKey));
		}

		String customerIdMapFileName = config
				.getParameter("customerIdMapFileName");
		XLOLServiceContext context;
		// The eight-argument constructor leaves the user info proxy, the map file name and the
		// game id unset; all three are set after this branch.
		if (contextClass == null) {
			context = new XLOLServiceContext(gameUserProxy,
					billingProxy, source, factory, boFactory, factory
							.getDbName(), publicAESKey, privateAESKey);
		} else {
			// The class must be XLOLServiceContext or a subclass with a public no-argument
			// constructor. Any failure, including ClassNotFoundException or ClassCastException,
			// is logged and falls back to the plain constructor.
			try {
				// Each setter mirrors one constructor argument, so both paths put the same
				// resources into the context.
				context = (XLOLServiceContext) Class
						.forName(contextClass).newInstance();
				context.setPublicAESKey(publicAESKey);
				context.setPrivateAESKey(privateAESKey);
				context.setBillingProxy(billingProxy);
				context.setGameUserProxy(gameUserProxy);
				context.setConnectionSource(source);
				context.setDAOFactory(factory);
				context.setBoFactory(boFactory);
				context.setDbName(factory.getDbName());
			} catch (Exception e) {
				logger.error("Invalid context class:" + contextClass, e);
				context = new XLOLServiceContext(gameUserProxy,
						billingProxy, source, factory, boFactory, factory
								.getDbName(), publicAESKey, privateAESKey);
			}
		}
		// Every path hands on the pooled user info proxy, the map file name and the game id.
		context.setUserInfoProxy(userInfoProxy);
		// Only the file name is stored here; XLOLService.start later calls loadCustomerIdMap with
		// this context.
		context.setCustomerIdMapFileName(customerIdMapFileName);
		context.setGameId(config.getParameter("gameId"));
		return context;
	}

	public static void main(String[] args) {
		Launcher launcher = new XLOLLauncher();
		// The keys checked below are "startup" and "shutdown"; the usage message writes them with
		// a leading dash.
		HashMap<String, String> arguments = launcher.parseArguments(args);
		// If both flags are given, startup wins. The flag key is removed before the map is handed
		// to the launcher.
		if (arguments.containsKey("startup") == true) {
			arguments.remove("startup");
			launcher.startup(arguments);
		} else if (arguments.containsKey("shutdown") == true) {
			arguments.remove("shutdown");
			launcher.shutdown(arguments);
		} else {
			// With neither key, main logs this message and returns without starting or stopping
			// anything.
			logger.info("a '-startup' or '-shutdown' argument is required.");
			logger.info("stop launching.");
		}
	}
}
