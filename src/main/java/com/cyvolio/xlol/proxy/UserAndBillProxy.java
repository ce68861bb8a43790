/*
 * Puts a user service and a billing service behind one object. The constructor decides which user
 * backend exists: the pooled one sets userInfoProxy and leaves gameUserProxy null, and the other
 * sets gameUserProxy and leaves userInfoProxy null. Only methods backed by the chosen backend can
 * be used. Billing calls go straight to BillingProxy, except freezing and recharging, which first
 * confirm that the user exists.
 */
package com.cyvolio.xlol.proxy;

import com.cyvolio.server.common.socketpool.XLSocketPoolConfig;

/**
 * 用户和计费系统代理类。
 * 
 * 
 */
public class UserAndBillProxy {

	private UserInfoProxy userInfoProxy;
	private GameUserProxy gameUserProxy;
	private BillingProxy billingProxy;

	public UserAndBillProxy(XLSocketPoolConfig userinfoConfig,
			BillingConfig billingConfig) {
		// Connections are opened at construction. closeConnections releases them, and the active
		// and idle counts report on them.
		userInfoProxy = new UserInfoProxy(userinfoConfig);
		userInfoProxy.openConnections();
		billingProxy = new BillingProxy(billingConfig);
	}

	public UserAndBillProxy(String userInfoServer, int userInfoPort, int userInfoTimeout, BillingConfig billingConfig) {
		// No userInfoProxy is created here, so getUserInfo, the two-argument authenticateUser and
		// the connection methods cannot be used with this constructor.
		gameUserProxy = new GameUserProxy(userInfoServer, userInfoPort, userInfoTimeout);
		billingProxy = new BillingProxy(billingConfig);
	}

	/**
	 * 验证用户身份。
	 * 
	 * @param user 用户id
	 * @param password 用户密码
	 * @param gameId 游戏id
	 * @return
	 * @throws GameUserException
	 */
	public boolean authenticateUser(String user, String password, String gameId) throws GameUserException {
		return gameUserProxy.authenticateUser(user, password, gameId);
	}

	public int authenticateUser(String user, String password) throws XLOLException {
		return userInfoProxy.authenticateUser(user, password);
	}

	public void closeConnections() {
		userInfoProxy.closeConnections();
	}

	public int getActiveConnections() {
		return userInfoProxy.getActiveConnections();
	}

	public int getIdleConnections() {
		return userInfoProxy.getIdleConnections();
	}

	public String getUserInfo(String user) throws XLOLException {
		return userInfoProxy.getUserInfo(user);
	}

	/**
	 * 检查用户是否存在。
	 * 
	 * @param user 用户id
	 * @return
	 * @throws TopRegisterServerException when the user server can't be asked
	 */
	public boolean userExist(String user) throws TopRegisterServerException {
		boolean exists = false;
		try {
			// The socket client is used when present. Otherwise the user info reply counts only if
			// it is non-empty and starts with "200"; a null or empty reply means the user does not
			// exist.
			if (gameUserProxy != null) {
				exists = gameUserProxy.userExists(user);
			} else {
				String usrinfo = this.getUserInfo(user);
				exists = usrinfo != null && usrinfo.length() != 0  && usrinfo.startsWith("200");
			}
		} catch (Exception e) {
			// Any failure from either backend, including GameUserException and XLOLException, is
			// rewrapped and keeps its message and cause.
			throw new TopRegisterServerException(e.getMessage(), e);
		}

		return exists;
	}

	/**
	 * 提交冻结。
	 * 
	 * @param freezedId
	 * @return
	 * @throws TopRegisterServerException
	 */
	public Message commitFreezedMoney(String freezedId) throws TopRegisterServerException {
		return billingProxy.commitFreezedMoney(freezedId);
	}

	/**
	 * 冻结金额。
	 * 
	 * @param user 用户id
	 * @param money 待冻结的金额
	 * @param description 冻结描述
	 * @return
	 * @throws TopRegisterServerException
	 */
	public Message freezeMoney(String user, float money, String description) throws TopRegisterServerException {
		// Code 2 is returned without calling billing.
		if (!userExist(user)) {
			return new Message(2, user + " is not Xunlei user.");
		}
		return billingProxy.freezeMoney(user, money, description);
	}

	/**
	 * 查询迅雷币余额。
	 * 
	 * @param user 用户id
	 * @return
	 * @throws TopRegisterServerException
	 */
	public Message queryBalanceModel(String user) throws TopRegisterServerException {
		return billingProxy.queryBalanceModel(user);
	}

	/**
	 * 查询迅雷币余额。
	 * 
	 * @param user 用户id
	 * @return
	 * @throws TopRegisterServerException
	 */
	public Message queryBalanceString(String user) throws TopRegisterServerException {
		return billingProxy.queryBalanceString(user);
	}

	public Message rechargeMoney(String userId, float money, String description) throws TopRegisterServerException {
		// Same existence check as freezeMoney, so billing is never called for an unknown user; a
		// failed check propagates as TopRegisterServerException.
		if (!userExist(userId)) {
			return new Message(2, userId + " is not Xunlei user.");
		}
		return billingProxy.rechargeMoney(userId, money, description);
	}

	/**
	 * Unlike freezing and recharging, registration goes to billing without an existence check.
	 */
	public Message register(String userId, float bills, String description) throws TopRegisterServerException {
		return billingProxy.register(userId, bills, description);
	}

	public Message rollbackFreezedMoney(String freezedId) throws TopRegisterServerException {
		return billingProxy.rollbackFreezedMoney(freezedId);
	}

}
