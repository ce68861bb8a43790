package com.cyvolio.xlol.launch;

/**
 * 请求消息: command (10 chars), token (2 bytes) and data, as XLOLServerDecoder reads them.
 */
public class XLOLRequestMessage {
	private String command;
	private byte[] token;
	private byte[] data;

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public void setToken(byte[] token) {
		this.token = token;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public String toString() {
		return "XLOLRequestMessage[" + command + "]";
	}
}
