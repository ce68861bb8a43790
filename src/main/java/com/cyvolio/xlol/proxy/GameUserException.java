package com.cyvolio.xlol.proxy;

import com.cyvolio.server.common.exception.XLException;

/**
 * Game user server exception: wraps a failed call to the user info server.
 */
public class GameUserException extends XLException {

	private static final long serialVersionUID = 1L;

	public GameUserException(Throwable cause) {
		super(cause);
	}
}
