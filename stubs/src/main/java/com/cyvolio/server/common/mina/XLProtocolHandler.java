/*
 * Stand-in for the maker's server framework, which no registry serves: only the members
 * that xlol calls.
 */
package com.cyvolio.server.common.mina;

import com.cyvolio.server.common.BaseCommand;
import com.cyvolio.server.common.ICommandFactory;

import org.apache.mina.common.IoHandlerAdapter;
import org.apache.mina.common.IoSession;
import org.apache.mina.util.SessionLog;

/**
 * Runs, for each decoded request, the command that the factory gives, and writes back what it
 * returns. A request that no command serves closes the session.
 */
public class XLProtocolHandler<T> extends IoHandlerAdapter {
	private ICommandFactory<T> factory;

	public XLProtocolHandler(ICommandFactory<T> factory) {
		this.factory = factory;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void messageReceived(IoSession session, Object message) throws Exception {
		T request = (T) message;
		BaseCommand<T> command = factory.getCommand(request);
		if (command == null) {
			SessionLog.warn(session, "No command serves " + request + ". Closing.");
			session.close();
			return;
		}
		Object response = command.execute(session, request);
		if (response != null) {
			session.write(response);
		}
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause) {
		SessionLog.error(session, "Request failed. Closing.", cause);
		session.close();
	}
}
