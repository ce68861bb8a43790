package com.cyvolio.xlol.launch;

import com.cyvolio.server.common.BaseCommand;
import com.cyvolio.server.common.ICommandFactory;

import org.apache.log4j.Logger;

/**
 * Gives each request a new instance of the XLOLBaseCommand subclass that the parameter
 * "command.<command>" names, with its context set. A command that none names gets null.
 */
public class XLOLCommandFactory implements ICommandFactory<XLOLRequestMessage> {
	private static Logger logger = Logger.getLogger(XLOLCommandFactory.class);

	private XLOLServiceContext context;

	public XLOLCommandFactory(XLOLServiceContext context) {
		this.context = context;
	}

	@SuppressWarnings("unchecked")
	public BaseCommand<XLOLRequestMessage> getCommand(XLOLRequestMessage request) {
		String commandClass = context.getParameter("command." + request.getCommand());
		if (commandClass == null) {
			return null;
		}
		try {
			XLOLBaseCommand<XLOLRequestMessage> command = (XLOLBaseCommand<XLOLRequestMessage>) Class
					.forName(commandClass).newInstance();
			command.setContext(context);
			return command;
		} catch (Exception e) {
			logger.error("Invalid command class:" + commandClass, e);
			return null;
		}
	}
}
