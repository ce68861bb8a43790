/*
 * Thrown by FortuneProxy for socket failures and error replies; each constructor passes its
 * arguments straight to the parent.
 */
package com.cyvolio.xlol.proxy;

public class XLOLException extends TopRegisterServerException {

	private static final long serialVersionUID = 1016300403000402370L;

	public XLOLException() {
		super();
	}

	public XLOLException(String message) {
		super(message);
	}
	
	public XLOLException(String message,Throwable cause) {
		super(message,cause);
	}
	
	public XLOLException(Throwable cause) {
		super(cause);
	}
	
}
