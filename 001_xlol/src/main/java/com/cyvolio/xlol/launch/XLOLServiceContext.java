package com.cyvolio.xlol.launch;

import com.cyvolio.localdb.bo.BoFactory;
import com.cyvolio.localdb.dao.ConnectionSource;
import com.cyvolio.localdb.dao.DAOFactory;
import com.cyvolio.server.common.BaseServiceContext;
import com.cyvolio.server.common.util.BiHashMap;
import com.cyvolio.xlol.proxy.BillingProxy;
import com.cyvolio.xlol.proxy.UserInfoProxy;

/**
 * Holds the shared proxies, database objects, keys and customer ID map. The no-argument
 * constructor leaves every field null until its setter runs.
 */
public class XLOLServiceContext extends BaseServiceContext {
	/** 用户系统信息代理 */
	private UserInfoProxy userInfoProxy;
	/** 计费系统代理 */
	private BillingProxy billingProxy;
	
	/** 数据库链接源 */
	private ConnectionSource connectionSource;
	/** 数据库操作工厂 */
	private DAOFactory factory;
	/** 业务封装工厂 */
	private BoFactory boFactory;
	/** 私钥 */
	private Object privateAESKey;
	/** 公钥 */
	private Object publicAESKey;
	/** 数据库名称 */
	private String dbName;
	/** 客户ＩＤ对应关系ＭＡＰ */
	private BiHashMap<String, String> customerIdMap;
	/** 客户ＩＤ对应关系文件 */
	private String customerIdMapFileName;
	
	/**
	 * Both keys are typed Object, so swapping the public and private key arguments still compiles.
	 * The full constructor never sets customerIdMap or customerIdMapFileName; they stay null until
	 * set.
	 */
	public XLOLServiceContext(UserInfoProxy userInfoProxy,
			BillingProxy billingProxy, ConnectionSource connectionSource,
			DAOFactory factory, BoFactory boFactory,String dbName,Object publicAESKey,Object privateAESKey) {
		super();
		this.userInfoProxy = userInfoProxy;
		this.billingProxy = billingProxy;
		this.connectionSource = connectionSource;
		this.factory = factory;
		this.boFactory = boFactory;
		this.publicAESKey = publicAESKey;
		this.privateAESKey = privateAESKey;
		this.dbName = dbName;
	}

	public XLOLServiceContext() {
	}

	public UserInfoProxy getUserInfoProxy() {
		return userInfoProxy;
	}

	public void setUserInfoProxy(UserInfoProxy userInfoProxy) {
		this.userInfoProxy = userInfoProxy;
	}

	public BillingProxy getBillingProxy() {
		return billingProxy;
	}

	public void setBillingProxy(BillingProxy billingProxy) {
		this.billingProxy = billingProxy;
	}

	public ConnectionSource getConnectionSource() {
		return connectionSource;
	}

	public void setConnectionSource(ConnectionSource connectionSource) {
		this.connectionSource = connectionSource;
	}

	public DAOFactory getDAOFactory() {
		return factory;
	}

	public void setDAOFactory(DAOFactory factory) {
		this.factory = factory;
	}

	public BoFactory getBoFactory() {
		return boFactory;
	}

	public void setBoFactory(BoFactory boFactory) {
		this.boFactory = boFactory;
	}

	/**
	 * getFactory/setFactory and getDAOFactory/setDAOFactory read and write the same field.
	 */
	public DAOFactory getFactory() {
		return factory;
	}

	public void setFactory(DAOFactory factory) {
		this.factory = factory;
	}

	/**
	 * Callers must cast the key to its real type.
	 */
	public Object getPrivateAESKey() {
		return privateAESKey;
	}

	public void setPrivateAESKey(Object aesKey) {
		this.privateAESKey = aesKey;
	}

	public Object getPublicAESKey() {
		return publicAESKey;
	}

	public void setPublicAESKey(Object publicAESKey) {
		this.publicAESKey = publicAESKey;
	}

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public BiHashMap<String, String> getCustomerIdMap() {
		return customerIdMap;
	}

	public void setCustomerIdMap(BiHashMap<String, String> customerIdMap) {
		this.customerIdMap = customerIdMap;
	}

	public String getCustomerIdMapFileName() {
		return customerIdMapFileName;
	}

	public void setCustomerIdMapFileName(String customerIdMapFileName) {
		this.customerIdMapFileName = customerIdMapFileName;
	}
	
}
