/*
 * Adds no fields or behaviour to BillingConfig; it only forwards all six settings under a separate
 * type.
 */
package com.cyvolio.xlol.proxy;

/**
 * 积分系统连接配置: the same settings as BillingConfig.
 */
public class FortuneConfig extends BillingConfig {

	public FortuneConfig(String server, int port, String systemId, String systemPassword,
			String systemName, int socketTimeout) {
		super(server, port, systemId, systemPassword, systemName, socketTimeout);
	}
}
