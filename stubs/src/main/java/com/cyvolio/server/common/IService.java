/*
 * Stand-in for the maker's server framework, which no registry serves: only the members
 * that xlol calls.
 */
package com.cyvolio.server.common;

import com.cyvolio.server.common.exception.XLException;

/** A service that the launcher starts with the shared context and stops at shutdown. */
public interface IService {
	void start(IServiceContext context) throws XLException;

	void stop();
}
