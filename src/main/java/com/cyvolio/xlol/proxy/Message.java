package com.cyvolio.xlol.proxy;

/**
 * 计费调用结果: code 0 for success, else the error code and its cause; -1 for a network
 * problem, with the exception behind it.
 */
public class Message {
	private int code;
	private String cause;
	private XLOLException exception;
	private Object value;

	public Message(int code) {
		this(code, null);
	}

	public Message(int code, String cause) {
		this(code, cause, null);
	}

	public Message(int code, String cause, XLOLException exception) {
		this(code, cause, exception, null);
	}

	public Message(int code, String cause, XLOLException exception, Object value) {
		this.code = code;
		this.cause = cause;
		this.exception = exception;
		this.value = value;
	}

	public int getCode() {
		return code;
	}

	public String getCause() {
		return cause;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
