/*
 * Stand-in for the maker's local-DB library, which no registry serves: only the members
 * that xlol calls, plain JDBC with values as parameters.
 */
package com.cyvolio.localdb.dao;

public class ConnectionSourceConfig {
	private String driverClass;
	private String url;
	private String userName;
	private String password;
	private int maxActive;
	private int maxIdle;
	private int maxWaitMillis;

	public ConnectionSourceConfig(String driverClass, String url, String userName, String password,
			int maxActive, int maxIdle, int maxWaitMillis) {
		this.driverClass = driverClass;
		this.url = url;
		this.userName = userName;
		this.password = password;
		this.maxActive = maxActive;
		this.maxIdle = maxIdle;
		this.maxWaitMillis = maxWaitMillis;
	}

	public String getDriverClass() {
		return driverClass;
	}

	public String getUrl() {
		return url;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	public int getMaxActive() {
		return maxActive;
	}

	public int getMaxIdle() {
		return maxIdle;
	}

	public int getMaxWaitMillis() {
		return maxWaitMillis;
	}
}
