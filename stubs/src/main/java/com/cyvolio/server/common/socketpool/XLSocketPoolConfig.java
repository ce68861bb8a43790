/*
 * Stand-in for the maker's server framework, which no registry serves: only the members
 * that xlol calls.
 */
package com.cyvolio.server.common.socketpool;

public class XLSocketPoolConfig {
	private int port;
	private String server;
	private boolean keepAlive;
	private int maxActive = 2;
	private int maxIddle = 1;
	private int maxWaitMillis = 1000;
	/** Read timeout of each socket; 0 waits forever. */
	private int timeoutMillis = 0;
	private int minEvictableIdleTimeMillis = 60000;
	private int timeBetweenEvictionRunsMillis = 120000;

	public XLSocketPoolConfig(int port, String server, boolean keepAlive) {
		this.port = port;
		this.server = server;
		this.keepAlive = keepAlive;
	}

	public int getPort() {
		return port;
	}

	public String getServer() {
		return server;
	}

	public boolean isKeepAlive() {
		return keepAlive;
	}

	public int getMaxActive() {
		return maxActive;
	}

	public void setMaxActive(int maxActive) {
		this.maxActive = maxActive;
	}

	public int getMaxIddle() {
		return maxIddle;
	}

	public void setMaxIddle(int maxIddle) {
		this.maxIddle = maxIddle;
	}

	public int getMaxWaitMillis() {
		return maxWaitMillis;
	}

	public void setMaxWaitMillis(int maxWaitMillis) {
		this.maxWaitMillis = maxWaitMillis;
	}

	public int getTimeoutMillis() {
		return timeoutMillis;
	}

	public void setTimeoutMillis(int timeoutMillis) {
		this.timeoutMillis = timeoutMillis;
	}

	public int getMinEvictableIdleTimeMillis() {
		return minEvictableIdleTimeMillis;
	}

	public void setMinEvictableIdleTimeMillis(int minEvictableIdleTimeMillis) {
		this.minEvictableIdleTimeMillis = minEvictableIdleTimeMillis;
	}

	public int getTimeBetweenEvictionRunsMillis() {
		return timeBetweenEvictionRunsMillis;
	}

	public void setTimeBetweenEvictionRunsMillis(int timeBetweenEvictionRunsMillis) {
		this.timeBetweenEvictionRunsMillis = timeBetweenEvictionRunsMillis;
	}
}
