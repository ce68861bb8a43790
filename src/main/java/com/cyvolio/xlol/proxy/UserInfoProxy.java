/*
 * Talks to the user info server through a pool of reusable sockets, sending short
 * newline-separated text requests encoded as UTF-8. Only openConnections creates the pool, so
 * every request and count method depends on that call; a second call logs an error and keeps the
 * first pool. Each request borrows a socket, writes once and reads the reply with a single read.
 * On an IOException it flags the socket as failed, and in finally it returns the socket to the
 * pool.
 */
package com.cyvolio.xlol.proxy;

import com.cyvolio.server.common.socketpool.XLSocket;
import com.cyvolio.server.common.socketpool.XLSocketPool;
import com.cyvolio.server.common.socketpool.XLSocketPoolConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

public class UserInfoProxy {

	private static Logger logger;
	private XLSocketPool pool;
	private XLSocketPoolConfig config;

	private void init(XLSocketPoolConfig config) {
		if (pool == null) {
			logger = Logger.getLogger(UserInfoProxy.class);
			pool = new XLSocketPool(config);
			logger.info("Initialized User Info proxy successfully.");
		} else {
			logger.error("Don't initialize User Info proxy twice.");
		}
	}

	public UserInfoProxy(XLSocketPoolConfig config) {
		this.config = config;
	}

	public String getUserInfo(String user) throws XLOLException {
		// The request is "getusrinfor", a newline and the user id, with no trailing newline.
		String request = "getusrinfor" + "\n" + user;
		XLSocket socket = null;
		try {
			try {
				socket = pool.borrowSocket();
			} catch (Exception e) {
				logger.error("Borrow socket failed.", e);
				throw new XLOLException(e);
			}

			OutputStream out = socket.getOutput();
			InputStream in = socket.getInput();

			out.write(request.getBytes("utf-8"));

			// the response is expected to fit in 512 bytes.
			byte[] buf = new byte[512];
			int length = in.read(buf);
			if (length < 0) {
				throw new IOException("Connection closed by the server.");
			}
			// The reply is decoded as GBK, although the request was sent as UTF-8.
			return new String(buf, 0, length, "GBK");
		} catch (IOException e) {
			logger.error("Socket Error", e);
			// The socket is flagged as failed before the finally block hands it back to the pool.
			socket.setOK(false);
			throw new XLOLException(e);
		} finally {
			try {
				pool.returnSocket(socket);
			} catch (Exception e) {
				logger.error("Return socket failed", e);
			}
		}
	}

	public int authenticateUser(String user, String password) throws XLOLException {
		String request = "checkpsw" + "\n" + user + "\n" + password;
		XLSocket socket = null;

		try {
			try {
				socket = pool.borrowSocket();
			} catch (Exception e) {
				logger.error("Borrow socket failed.", e);
				throw new XLOLException(e);
			}
			OutputStream out = socket.getSocket().getOutputStream();
			InputStream in = socket.getSocket().getInputStream();

			out.write(request.getBytes("utf-8"));

			/*
			 * the response starts with a three-char status code,
			 * "200" meaning the password is correct
			 */
			byte[] buffer = new byte[8];
			int length = in.read(buffer);
			if (length < 3) {
				throw new IOException("Response shorter than its status code: " + length);
			}

			// Example: a reply "200 OK" reads 6 bytes, so ret is "200" and the result is 0. A
			// reply of "401" gives 1. These three bytes use the platform default charset.
			String ret = new String(buffer, 0, 3);
			// to dispose the remaining bytes
			if (length == 8) {
				if (in.available() > 0) {
					in.read(new byte[in.available()]);
				}
			}
			// The caller gets 0 for "200" and 1 for any other status, never the status itself.
			if (ret.trim().equals("200")) {
				return 0;
			} else {
				return 1;
			}
		} catch (IOException e) {
			logger.error("Socket Error", e);
			socket.setOK(false);
			throw new XLOLException(e);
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
