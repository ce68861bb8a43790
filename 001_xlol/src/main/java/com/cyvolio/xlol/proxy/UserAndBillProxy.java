package com.cyvolio.xlol.proxy;

import com.cyvolio.server.common.socketpool.XLSocketPoolConfig;

public class UserAndBillProxy {

	private UserInfoProxy userinfoProxy;
	private BillingProxy billingProxy;

	public UserAndBillProxy(XLSocketPoolConfig userinfoConfig,
			BillingConfig billingConfig) {
		userinfoProxy = new UserInfoProxy(userinfoConfig);
		userinfoProxy.openConnections();
		billingProxy = new BillingProxy(billingConfig);
	}

	public int authenticateUser(String user, String password) throws XLOLException {
		return userinfoProxy.authenticateUser(user, password);
	}

	public void closeConnections() {
		userinfoProxy.closeConnections();
	}

	public int getActiveConnections() {
		return userinfoProxy.getActiveConnections();
	}

	public int getIdleConnections() {
		return userinfoProxy.getIdleConnections();
	}

	public String getUserInfo(String user) throws XLOLException {
		return userinfoProxy.getUserInfo(user);
	}

	private boolean userExist(String user) {
		boolean t = false;
		try {
			String usrinfo = this.getUserInfo(user);
			if (usrinfo != null && usrinfo.length() != 0  && usrinfo.startsWith("200")) {
				t = true;
			}
		} catch (Exception e) {
			t = false;
		}
		return t;
	}

	public Message commitFreezedMoney(String freezedId) throws XLOLException {
		return billingProxy.commitFreezedMoney(freezedId);
	}

	public Message freezeMoney(String user, float money, String description)
			throws XLOLException {
		if (!userExist(user)) {
			return new Message(2, user + " is not Xunlei user.");
		}
		return billingProxy.freezeMoney(user, money, description);
	}

	public Message queryBalanceModel(String user) throws XLOLException {
		return billingProxy.queryBalanceModel(user);
	}

	public Message queryBalanceString(String user) throws XLOLException {
		return billingProxy.queryBalanceString(user);
	}

	public Message rechargeMoney(String userId, float money, String description)
			throws XLOLException {
		if (!userExist(userId)) {
			return new Message(2, userId + " is not Xunlei user.");
		}
		return billingProxy.rechargeMoney(userId, money, description);
	}

	public Message register(String userId, float bills, String description)
			throws XLOLException {
		// Special deal with register:
		// the user's existence is not checked here.
		return billingProxy.register(userId, bills, description);
	}

	public Message rollbackFreezedMoney(String freezedId) throws XLOLException {
		return billingProxy.rollbackFreezedMoney(freezedId);
	}
}
