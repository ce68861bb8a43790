package com.cyvolio.xlol.proxy;

import com.cyvolio.server.common.socketpool.XLSocket;
import com.cyvolio.server.common.socketpool.XLSocketPool;
import com.cyvolio.server.common.socketpool.XLSocketPoolConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

/**
 * Text-protocol client over a socket pool. openConnections must run before any request, since pool
 * stays null until then.
 */
public class UserInfoProxy {

	/**
	 * Static and assigned only in init, so it stays null until some instance has been opened.
	 */
	private static Logger logger;
	private XLSocketPool pool;
	private XLSocketPoolConfig config;

	private void init(XLSocketPoolConfig config) {
		if (pool == null) {
			logger = Logger.getLogger(UserInfoProxy.class);

			pool = new XLSocketPool(config);
			logger.info("Initialized User Info proxy successfully.");
		} else {
			// A second call keeps the existing pool.
			logger.error("Don't initialize User Info proxy twice.");
		}
	}

	public UserInfoProxy(XLSocketPoolConfig config) {
		this.config = config;
	}

	public String getUserInfo(String user) throws TopRegisterServerException {
		// Newline-separated fields, sent as UTF-8; the reply is read as GBK.
		String request = "getusrinfor\n" + user;
		XLSocket socket = null;
		try {
			try {
				socket = pool.borrowSocket();
			} catch (Exception e) {
				logger.error("Borrow socket failed.", e);
				throw new TopRegisterServerException(e);
			}
			OutputStream out = socket.getOutput();
			InputStream in = socket.getInput();

			out.write(request.getBytes("utf-8"));

			byte[] buf = new byte[512];
			int length = -1;

			// A single read of at most 512 bytes forms the whole reply.
			length = in.read(buf);

			return new String(buf, 0, length, "GBK");

		} catch (IOException e) {
			logger.error("Socket Error", e);
			// Flags the connection before the finally block hands it back to the pool.
			socket.setOK(false);
			throw new TopRegisterServerException(e);
		} finally {
			try {
				// Runs on every path. If borrowing failed, socket is still null here, and any
				// resulting error is only logged.
				pool.returnSocket(socket);
			} catch (Exception e) {
				logger.error("Return socket failed", e);
			}
		}
	}

	public int authenticateUser(String user, String password) throws TopRegisterServerException {
		String request = "checkpsw\n" + user + "\n" + password;
		XLSocket socket = null;
		try {
			try {
				socket = pool.borrowSocket();
			} catch (Exception e) {
				logger.error("Borrow socket failed.", e);
				throw new TopRegisterServerException(e);
			}
			OutputStream out = socket.getSocket().getOutputStream();
			InputStream in = socket.getSocket().getInputStream();
			out.write(request.getBytes("utf-8"));

			byte[] buffer = new byte[8];

			int length = in.read(buffer);
			// The first three bytes hold the status.
			String ret = new String(buffer, 0, 3);
			// A full buffer may mean more bytes are waiting. They are drained so the pooled
			// connection carries nothing into the next request.
			if (length == 8 && in.available() > 0) {
				in.read(new byte[in.available()]);
			}

			// 0 when the server answers "200", otherwise 1
			return ret.trim().equals("200") ? 0 : 1;
		} catch (IOException e) {
			logger.error("Socket Error", e);
			socket.setOK(false);
			throw new TopRegisterServerException(e);
		} finally {
			try {
				pool.returnSocket(socket);
			} catch (Exception e) {
				logger.error("Return socket failed", e);
			}
		}
	}

	public void closeConnections() {
		pool.closeConnections();
	}

	public void openConnections() {
		init(config);
	}

	public int getActiveConnections() {
		return pool.getActiveConnections();
	}

	public int getIdleConnections() {
		return pool.getIdleConnections();
	}
}
