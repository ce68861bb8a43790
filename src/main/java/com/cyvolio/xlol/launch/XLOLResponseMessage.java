package com.cyvolio.xlol.launch;

/**
 * 响应消息: the bytes that XLOLServerEncoder encrypts and sends back.
 */
public class XLOLResponseMessage {
	private byte[] data;

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
