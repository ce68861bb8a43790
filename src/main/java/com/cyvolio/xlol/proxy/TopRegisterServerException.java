/*
 * Exception that UserAndBillProxy throws when the user service cannot be queried, and that its
 * billing methods declare; each constructor hands its message and cause unchanged to XLException.
 */
package com.cyvolio.xlol.proxy;

import com.cyvolio.server.common.exception.XLException;

/**
 * Top register server exception.
 * 
 */
public class TopRegisterServerException extends XLException {

	private static final long serialVersionUID = 1016300403000402370L;

	public TopRegisterServerException() {
		super();
	}

	public TopRegisterServerException(String message) {
		super(message);
	}

	public TopRegisterServerException(String message, Throwable cause) {
		super(message, cause);
	}

	public TopRegisterServerException(Throwable cause) {
		super(cause);
	}

}
