/*
 * Stand-in for the maker's server framework, which no registry serves: only the members
 * that xlol calls.
 */
package com.cyvolio.server.common.exception;

public class XLException extends Exception {

	private static final long serialVersionUID = 1L;

	public XLException() {
		super();
	}

	public XLException(String message) {
		super(message);
	}

	public XLException(String message, Throwable cause) {
		super(message, cause);
	}

	public XLException(Throwable cause) {
		super(cause);
	}
}
