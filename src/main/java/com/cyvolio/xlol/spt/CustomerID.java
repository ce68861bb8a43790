/*
 * Holds a user's ID and login time, both set through setters; only the user ID is read back.
 */
package com.cyvolio.xlol.spt;

/**
 * 客户ID及其登录时间
 */
public class CustomerID {
	private String userId;
	private long loginTime;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setLoginTime(long loginTime) {
		this.loginTime = loginTime;
	}
}
