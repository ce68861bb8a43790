/*
 * Stand-in for the maker's server framework, which no registry serves: only the members
 * that xlol calls.
 */
package com.cyvolio.server.common.launch;

import com.cyvolio.server.common.IService;
import com.cyvolio.server.common.IServiceContext;
import com.cyvolio.server.common.exception.XLException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.apache.log4j.Logger;

/**
 * Starts the services named in a settings file (-startup -config FILE) and stops them again
 * (-shutdown -config FILE) through a shutdown port on the loopback address.
 */
public abstract class Launcher {
	private static final String SHUTDOWN = "shutdown";
	private static Logger logger = Logger.getLogger(Launcher.class);

	protected abstract IServiceContext initContext(ServiceConfig config) throws XLException;

	/** "-name value" pairs; a name with no value maps to an empty string. */
	public HashMap<String, String> parseArguments(String[] args) {
		HashMap<String, String> arguments = new HashMap<String, String>();
		for (int i = 0; i < args.length; i++) {
			if (args[i].startsWith("-")) {
				boolean hasValue = i + 1 < args.length && !args[i + 1].startsWith("-");
				arguments.put(args[i].substring(1), hasValue ? args[++i] : "");
			}
		}
		return arguments;
	}

	public void startup(HashMap<String, String> arguments) {
		try {
			ServiceConfig config = new ServiceConfig(arguments.get("config"));
			IServiceContext context = initContext(config);
			if (context == null) {
				logger.error("No service context was made. Nothing is started.");
				return;
			}
			ServerSocket shutdownSocket = new ServerSocket(config.getShutdownPort(), 1,
					InetAddress.getLoopbackAddress());
			context.setParameters(config.getParameter());
			Timer timer = new Timer("service-timer");
			context.setTimer(timer);
			List<IService> services = new ArrayList<IService>();
			for (String name : config.getServices()) {
				try {
					IService service = (IService) Class.forName(name).getDeclaredConstructor().newInstance();
					service.start(context);
					services.add(service);
					logger.info("Started " + name);
				} catch (Exception e) {
					logger.error("Service " + name + " failed to start.", e);
				}
			}
			new Thread(() -> awaitShutdown(shutdownSocket, services, timer), "shutdown-listener").start();
		} catch (Exception e) {
			logger.error("Startup failed.", e);
		}
	}

	private void awaitShutdown(ServerSocket shutdownSocket, List<IService> services, Timer timer) {
		try {
			while (true) {
				try (Socket socket = shutdownSocket.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
					if (SHUTDOWN.equals(in.readLine())) {
						for (IService service : services) {
							service.stop();
						}
						timer.cancel();
						new PrintWriter(socket.getOutputStream(), true).println("stopped");
						logger.info("Stopped.");
						break;
					}
				}
			}
			shutdownSocket.close();
		} catch (Exception e) {
			logger.error("Shutdown listener failed.", e);
		}
	}

	public void shutdown(HashMap<String, String> arguments) {
		try {
			ServiceConfig config = new ServiceConfig(arguments.get("config"));
			try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), config.getShutdownPort())) {
				new PrintWriter(socket.getOutputStream(), true).println(SHUTDOWN);
				String reply = new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
				logger.info("Server answered: " + reply);
			}
		} catch (Exception e) {
			logger.error("Shutdown failed.", e);
		}
	}
}
