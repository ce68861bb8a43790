/*
 * Runs the XLOL socket service. start first loads the customer ID map and schedules timer tasks
 * through inherited helpers. It then binds an acceptor whose codec uses the context's public AES
 * key and whose handler gets its commands from XLOLCommandFactory. stop unbinds that acceptor, so
 * it needs an earlier start that created it.
 */
package com.cyvolio.xlol.launch;

import com.cyvolio.server.common.IServiceContext;
import com.cyvolio.server.common.exception.XLException;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.apache.mina.common.ThreadModel;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.SocketAcceptor;
import org.apache.mina.transport.socket.nio.SocketAcceptorConfig;

/**
 * xlol 服务: loads the customer ID map, schedules its clearing, and serves the AES-framed
 * protocol on the port that the parameter serverPort names.
 */
public class XLOLService extends XLOLBaseService {
	private SocketAcceptor acceptor;

	public void start(IServiceContext context) throws XLException {
		XLOLServiceContext xlolContext = (XLOLServiceContext) context;
		loadCustomerIdMap(xlolContext);
		initTimerTasks(xlolContext);

		// A missing or non-numeric serverPort throws NumberFormatException here, after the map and
		// the timer tasks are already set up.
		int port = Integer.parseInt(context.getParameter("serverPort"));
		SocketAcceptorConfig config = new SocketAcceptorConfig();
		// MANUAL adds no executor filter, so the handler runs on MINA's I/O threads.
		config.setThreadModel(ThreadModel.MANUAL);
		config.setReuseAddress(true);
		config.getFilterChain().addLast("codec",
				new ProtocolCodecFilter(new XLOLProtocolCodecFactory(xlolContext.getPublicAESKey())));
		acceptor = new SocketAcceptor();
		try {
			acceptor.bind(new InetSocketAddress(port), new XLOLProtocolHandler(new XLOLCommandFactory(xlolContext)),
					config);
		} catch (IOException e) {
			throw new XLException("Bind failed on port " + port, e);
		}
		logger.info("xlol service is listening on port " + port);
	}

	public void stop() {
		acceptor.unbindAll();
	}
}
