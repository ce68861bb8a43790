/*
 * Holds the resources that service threads share: the user, user-info and billing proxies, the
 * connection source, the DAO and BO factories, the database name, two key objects, a customer id
 * map with its file name, and a game id. It is filled either by one of the two field-setting
 * constructors or by the no-argument constructor followed by setters. Every field stays settable
 * afterwards, and no member here locks or copies anything.
 */
package com.cyvolio.xlol.launch;

import com.cyvolio.localdb.bo.BoFactory;
import com.cyvolio.localdb.dao.ConnectionSource;
import com.cyvolio.localdb.dao.DAOFactory;
import com.cyvolio.server.common.BaseServiceContext;
import com.cyvolio.server.common.util.BiHashMap;
import com.cyvolio.xlol.proxy.BillingProxy;
import com.cyvolio.xlol.proxy.GameUserProxy;
import com.cyvolio.xlol.proxy.UserInfoProxy;

/**
 * XLOL 生命周期中的上下文. 各种 XLOL 资源可以转储到此 ServiceContext 中. 以供各线程使用.
 */
public class XLOLServiceContext extends BaseServiceContext {

	/**
	 * 游戏用户信息服务代理. 和游戏用户信息服务相连接.
	 */
	private GameUserProxy gameUserProxy;

	/** 用户系统信息代理 */
	private UserInfoProxy userInfoProxy;

	/**
	 * 计费服务代理. 和计费服务相连接.
	 */
	private BillingProxy billingProxy;

	/**
	 * 数据库连接池.
	 */
	private ConnectionSource connectionSource;

	/**
	 * DAO 工厂.
	 */
	private DAOFactory factory;

	/**
	 * 数据库名称.
	 */
	private String dbName;

	/**
	 * BO 工厂.
	 */
	private BoFactory boFactory;

	/**
	 * 公共 AES 密钥.
	 */
	private Object publicAESKey;

	/**
	 * 私有 AES 密钥.
	 */
	private Object privateAESKey;

	/**
	 * 用于执行ID对应的map.
	 */
	private BiHashMap<String, String> customerIdMap;

	private String customerIdMapFileName;

	/**
	 * 游戏id
	 */
	private String gameId;

	/**
	 * Sets everything except userInfoProxy, customerIdMap, customerIdMapFileName and gameId, which
	 * stay null until their setters are called.
	 */
	public XLOLServiceContext(GameUserProxy gameUserProxy,
			BillingProxy billingProxy, ConnectionSource connectionSource,
			DAOFactory factory, BoFactory boFactory, String dbName,
			Object publicAESKey, Object privateAESKey) {
		this.gameUserProxy = gameUserProxy;
		this.billingProxy = billingProxy;
		this.connectionSource = connectionSource;
		this.factory = factory;
		this.boFactory = boFactory;
		this.publicAESKey = publicAESKey;
		this.privateAESKey = privateAESKey;
		this.dbName = dbName;
	}

	/**
	 * Reuses the first constructor with no game-user proxy, so getGameUserProxy returns null for a
	 * context built this way.
	 */
	public XLOLServiceContext(UserInfoProxy userInfoProxy,
			BillingProxy billingProxy, ConnectionSource connectionSource,
			DAOFactory factory, BoFactory boFactory,String dbName,Object publicAESKey,Object privateAESKey) {
		// The cast picks the first overload; a bare null would match both constructors, whose
		// first parameters differ only in type, and would not compile.
		this((GameUserProxy) null, billingProxy, connectionSource, factory, boFactory, dbName,
				publicAESKey, privateAESKey);
		// Assigned after delegation because the this(...) call must come first.
		this.userInfoProxy = userInfoProxy;
	}

	/**
	 * Leaves every field null, so callers must set each resource they later read.
	 */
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

	/**
	 * Reads the same field as getFactory, so both getter names always return the same instance.
	 */
	public DAOFactory getDAOFactory() {
		return factory;
	}

	/**
	 * Writes the same field as setFactory; whichever setter runs last wins.
	 */
	public void setDAOFactory(DAOFactory factory) {
		this.factory = factory;
	}

	public BoFactory getBoFactory() {
		return boFactory;
	}

	public void setBoFactory(BoFactory boFactory) {
		this.boFactory = boFactory;
	}

	public DAOFactory getFactory() {
		return factory;
	}

	public void setFactory(DAOFactory factory) {
		this.factory = factory;
	}

	/**
	 * Typed as Object, so callers must cast to whatever key type they stored.
	 */
	public Object getPrivateAESKey() {
		return privateAESKey;
	}

	public void setPrivateAESKey(Object privateAESKey) {
		this.privateAESKey = privateAESKey;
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

	/**
	 * Returns the map itself rather than a copy, so changes made through it are seen by every
	 * holder of this context.
	 */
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

	public GameUserProxy getGameUserProxy() {
		return gameUserProxy;
	}

	public void setGameUserProxy(GameUserProxy gameUserProxy) {
		this.gameUserProxy = gameUserProxy;
	}

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}
}
