/*
 * Stand-in for the maker's server framework, which no registry serves: only the members
 * that xlol calls.
 */
package com.cyvolio.server.common.socketpool;

import java.net.Socket;

import org.apache.commons.pool.BasePoolableObjectFactory;
import org.apache.commons.pool.impl.GenericObjectPool;

/** Kept connections to one server, on commons-pool. */
public class XLSocketPool {
	private GenericObjectPool<XLSocket> pool;

	public XLSocketPool(final XLSocketPoolConfig config) {
		pool = new GenericObjectPool<XLSocket>(new BasePoolableObjectFactory<XLSocket>() {
			@Override
			public XLSocket makeObject() throws Exception {
				Socket socket = new Socket(config.getServer(), config.getPort());
				socket.setSoTimeout(config.getTimeoutMillis());
				socket.setKeepAlive(config.isKeepAlive());
				return new XLSocket(socket);
			}

			@Override
			public void destroyObject(XLSocket socket) throws Exception {
				socket.getSocket().close();
			}

			@Override
			public boolean validateObject(XLSocket socket) {
				return socket.isOK() && !socket.getSocket().isClosed();
			}
		});
		pool.setMaxActive(config.getMaxActive());
		pool.setMaxIdle(config.getMaxIddle());
		pool.setMaxWait(config.getMaxWaitMillis());
		pool.setWhenExhaustedAction(GenericObjectPool.WHEN_EXHAUSTED_BLOCK);
		pool.setTestOnReturn(true);
		pool.setMinEvictableIdleTimeMillis(config.getMinEvictableIdleTimeMillis());
		pool.setTimeBetweenEvictionRunsMillis(config.getTimeBetweenEvictionRunsMillis());
	}

	public XLSocket borrowSocket() throws Exception {
		return pool.borrowObject();
	}

	/** A socket marked not OK is closed instead of kept; null, from a failed borrow, is ignored. */
	public void returnSocket(XLSocket socket) throws Exception {
		if (socket != null) {
			pool.returnObject(socket);
		}
	}

	public void closeConnections() {
		try {
			pool.close();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public int getActiveConnections() {
		return pool.getNumActive();
	}

	public int getIdleConnections() {
		return pool.getNumIdle();
	}
}
