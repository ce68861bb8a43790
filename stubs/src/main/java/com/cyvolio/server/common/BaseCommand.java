/*
 * Stand-in for the maker's server framework, which no registry serves: only the members
 * that xlol calls.
 */
package com.cyvolio.server.common;

import org.apache.mina.common.IoSession;

/** One request's work. The protocol handler writes what execute returns back to the session. */
public abstract class BaseCommand<T> {
	protected IServiceContext context;

	public void setContext(IServiceContext context) {
		this.context = context;
	}

	/** Returns the response to send, or null to send none. */
	public abstract Object execute(IoSession session, T request) throws Exception;
}
