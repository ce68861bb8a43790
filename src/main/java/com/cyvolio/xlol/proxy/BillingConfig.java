/*
 * Holds the billing server's connection settings. The constructor sets them once and only getters
 * expose them, so a config cannot change after it is built. XLOLLauncher fills it from the
 * billing* parameters for BillingProxy.
 */
package com.cyvolio.xlol.proxy;

/**
 * 计费系统连接配置
 */
public class BillingConfig {
	private String server;
	private int port;
	private String systemId;
	private String systemPassword;
	private String systemName;
	private int socketTimeout;

	public BillingConfig(String server, int port, String systemId, String systemPassword,
			String systemName, int socketTimeout) {
		this.server = server;
		this.port = port;
		this.systemId = systemId;
		this.systemPassword = systemPassword;
		this.systemName = systemName;
		this.socketTimeout = socketTimeout;
	}

	public String getServer() {
		return server;
	}

	public int getPort() {
		return port;
	}

	public String getSystemId() {
		return systemId;
	}

	public String getSystemPassword() {
		return systemPassword;
	}

	public String getSystemName() {
		return systemName;
	}

	public int getSocketTimeout() {
		return socketTimeout;
	}
}
