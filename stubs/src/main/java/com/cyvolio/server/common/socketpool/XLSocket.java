/*
 * Stand-in for the maker's server framework, which no registry serves: only the members
 * that xlol calls.
 */
package com.cyvolio.server.common.socketpool;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/** A pooled connection. One marked not OK is dropped when it goes back to the pool. */
public class XLSocket {
	private Socket socket;
	private InputStream input;
	private OutputStream output;
	private boolean ok = true;

	public XLSocket(Socket socket) throws IOException {
		this.socket = socket;
		this.input = socket.getInputStream();
		this.output = socket.getOutputStream();
	}

	public Socket getSocket() {
		return socket;
	}

	public InputStream getInput() {
		return input;
	}

	public OutputStream getOutput() {
		return output;
	}

	public boolean isOK() {
		return ok;
	}

	public void setOK(boolean ok) {
		this.ok = ok;
	}
}
