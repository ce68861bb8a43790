/*
 * Speaks a fixed-layout text protocol to a remote account server to freeze, commit, roll back and
 * recharge a user's money and to query a user's balance. Each public operation joins a command
 * field, the system id and password prepared once in the constructor, and its own fields into one
 * request string. It then hands that string to sendMessage, which opens a new socket per call,
 * writes a length header and the body, and reads a length-prefixed reply. Each reply starts with a
 * four-character code where "0000" means success and the rest is payload or error text.
 */
package com.cyvolio.xlol.proxy;

import com.cyvolio.server.common.util.CommonUtil;
import com.cyvolio.server.common.util.StringIterator;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.apache.log4j.Logger;

public class FortuneProxy {

	/**
	 * The id and password go into every request after the command; the name goes only into freeze
	 * and recharge bodies.
	 */
	private String sysId;
	private String sysPassword;
	private String sysName;
	/**
	 * Static, so every new instance reassigns the logger shared by all instances.
	 */
	private static Logger logger;

	private int timeout;
	private String server;
	private int port;

	public FortuneProxy(FortuneConfig config) {
		init(config);
	}

	private void init(FortuneConfig config) {
		logger = Logger.getLogger(FortuneProxy.class);

		sysId = CommonUtil.formatString(config.getSystemId(), 16, ' ', false);
		sysPassword = CommonUtil.formatString(config.getSystemPassword(), 32, ' ',
				false);
		sysName = CommonUtil.formatString(config.getSystemName(), 16, ' ', false);
		// Passed to setSoTimeout, so it bounds each blocking read on the socket in milliseconds
		// rather than the whole exchange.
		timeout = config.getSocketTimeout();
		server = config.getServer();
		port = config.getPort();
	}

	public String freezeMoney(String user, int money, String description)
			throws XLOLException {
		String command = CommonUtil.formatString("freeze_money", 16, ' ', false);
		String userBody = CommonUtil.formatString(user, 32, ' ', false);
		String bills = CommonUtil.formatInt32(money);

		// Field order is fixed by the protocol; the description goes last with no width
		// formatting, and the header written by sendMessage carries the total length.
		String body = command + sysId + sysPassword + userBody + bills + sysName;
		if (description != null) {
			body += description;
		}
		// A null description is replaced with a default text, so the body always ends with some
		// description.
		if (description == null) {
			body += "MoYu Server.";
		}

		String retStr;
		try {
			retStr = sendMessage(body);
		} catch (Exception e) {
			logger.error("Socket Error", e);
			logger.error("##  user=" + user);
			logger.error("##  money=" + money);
			throw new XLOLException(e);
		}

		// A reply shorter than the code cannot be classified, and checking first keeps
		// substring(0, 4) from throwing.
		if (retStr.length() < 4) {
			String msg = "Return less than 4 bytes:" + retStr;
			logger.error(msg);
			logger.error("##  user=" + user);
			logger.error("##  money=" + money);
			throw new XLOLException(msg);
		}
		String code = retStr.substring(0, 4);
		if (code.equals("0000")) {
			// For a reply "0000ABC" the method returns "ABC".
			String freezed = retStr.substring(4);
			logger.info("The points freezed successfully!");
			logger.info("##  user=" + user);
			logger.info("##  money=" + money);
			return freezed;
		} else {
			String errorCause = retStr.substring(4);
			logger.error("Error cause=" + errorCause);
			logger.error("##  user=" + user);
			logger.error("##  money=" + money);
			// The exception carries the whole reply including its code, while commit and rollback
			// throw only the text after the code.
			throw new XLOLException(retStr);
		}
	}

	public void commitFreezedMoney(String freezedId) throws XLOLException {

		String command = CommonUtil.formatString("commit_frozen_m", 16, ' ', false);
		// The id field is 30 wide, unlike the 32-wide user field in the other commands.
		String freezedIdBody = CommonUtil.formatString(freezedId, 30, ' ', false);

		String body = command + sysId + sysPassword + freezedIdBody;

		String retStr;
		try {
			retStr = sendMessage(body);
		} catch (Exception e) {
			logger.error("Socket Error", e);
			logger.error("##  freezedId=" + freezedId);
			throw new XLOLException(e.getMessage(), e);
		}

		if (retStr.length() < 4) {
			logger.error("Return less than 4 bytes:" + retStr);
			logger.error("##  freezedId=" + freezedId);
			throw new XLOLException("Wrong return code.Maybe failed.");
		}

		String code = retStr.substring(0, 4);
		if (code.equals("0000")) {
			logger.info("commit successfully!");
			logger.info("##  freezedId=" + freezedId);
		} else {
			String cause = retStr.substring(4);
			logger.error(cause);
			logger.error("##  freezedId=" + freezedId);
			throw new XLOLException(cause);
		}

	}

	/**
	 * Same request layout and reply handling as commitFreezedMoney, differing only in the command
	 * text.
	 */
	public void rollbackFreezedMoney(String freezedId) throws XLOLException {
		String command = CommonUtil.formatString("rollbk_frozen_m", 16, ' ', false);
		String freezedIdBody = CommonUtil.formatString(freezedId, 30, ' ', false);

		String body = command + sysId + sysPassword + freezedIdBody;

		String retStr;
		try {
			retStr = sendMessage(body);
		} catch (Exception e) {
			logger.error("Socket Error", e);
			logger.error("##  freezedId=" + freezedId);
			throw new XLOLException(e);
		}

		if (retStr.length() < 4) {
			logger.error("Return less than 4 bytes:" + retStr);
			logger.error("##  freezedId=" + freezedId);
			throw new XLOLException("Wrong return code.Maybe failed.");
		}

		String code = retStr.substring(0, 4);
		if (code.equals("0000")) {
			logger.info("roll back successfully!");
			logger.info("##  freezedId=" + freezedId);
		} else {
			String cause = retStr.substring(4);
			logger.error(cause);
			logger.error("##  freezedId=" + freezedId);
			throw new XLOLException(cause);
		}
	}

	private String sendMessage(String body) throws Exception {
		logger.debug("request=" + body);
		// getBytes() with no charset uses the platform default, and the header counts bytes rather
		// than characters, so non-ASCII text changes the sent length.
		byte[] request = body.getBytes();
		byte[] requestLength = CommonUtil.formatInt32(request.length).getBytes();

		Socket socket = null;
		OutputStream out = null;
		InputStream in = null;

		try {
			socket = new Socket(server, port);
			socket.setSoTimeout(timeout);
			out = socket.getOutputStream();
			in = socket.getInputStream();

			out.write(requestLength);
			out.write(request);

			// readFully blocks until all 11 header bytes arrive, or throws EOFException if the
			// stream ends first.
			byte[] lengthByte = new byte[11];
			new DataInputStream(in).readFully(lengthByte);
			int bufferSize = 512;
			// trim tolerates padding around the number; a non-numeric header throws
			// NumberFormatException, which reaches callers like any other failure.
			int bodyLength = Integer.valueOf(new String(lengthByte).trim());
			if (bodyLength < 0) {
				throw new IOException("Invalid response length: " + bodyLength);
			}
			// Capping the initial capacity at 512 keeps a large claimed length from preallocating
			// a large buffer before any data arrives.
			ByteArrayOutputStream bodyBytes = new ByteArrayOutputStream(
					Math.min(bodyLength, bufferSize));
			byte[] buf = new byte[bufferSize];

			int length;
			int realSize = 0;
			// Each read asks for no more than the bytes still owed, so it never consumes past the
			// body; for a length of 1000 it asks for 512, then 488. A return of -1 at end of
			// stream ends the loop.
			while (realSize < bodyLength
					&& (length = in.read(buf, 0,
							Math.min(bufferSize, bodyLength - realSize))) > 0) {
				bodyBytes.write(buf, 0, length);
				realSize += length;
			}
			// The loop can stop early when the stream ends, so a short body is reported instead of
			// being returned as a partial reply.
			if (realSize < bodyLength) {
				throw new IOException("Response cut short: " + realSize + " of " + bodyLength + " bytes.");
			}

			String retStr = new String(bodyBytes.toByteArray());
			logger.debug("response=" + retStr);
			return retStr;
		} catch (Exception e) {
			throw e;
		} finally {
			// Close failures are only logged, so the return value or the exception from the try
			// block still reaches the caller.
			try {
				in.close();
				out.close();
				socket.close();
			} catch (Exception e) {
				logger.error("close socket failed.", e);
			}
		}
	}

	/**
	 * 查询用户余额
	 * 
	 * @param user
	 *            用户账号
	 * @return 余额
	 * @throws XLOLException
	 */
	public String queryBalance(String user) throws XLOLException {
		String command = CommonUtil.formatString("query_balance", 16, ' ', false);
		String userBody = CommonUtil.formatString(user, 32, ' ', false);

		String body = command + sysId + sysPassword + userBody;
		logger.debug("request=" + body);

		String retStr;
		try {
			retStr = sendMessage(body);
		} catch (Exception e) {
			logger.error("Socket Error", e);
			logger.error("##  user=" + user);
			throw new XLOLException(e);
		}
		logger.debug("response=" + retStr);

		// Unlike the other operations, this one also guards against a null reply.
		if (retStr == null || retStr.length() < 4) {
			logger.error("Response is not correct.");
			logger.error("##  user=" + user);
			throw new XLOLException("Response is not correct.");
		}

		StringIterator it = new StringIterator(retStr);
		String returnCode = it.nextSubString(4);
		logger.debug("code=" + returnCode);

		if (returnCode.equals("0000")) {
			logger.info("query balance successfully.");
			logger.info("##  user=" + user);
			return it.lastSubString();
		} else {
			String errorCause = retStr.substring(4);
			logger.error("Error cause=" + errorCause);
			logger.error("##  user=" + user);
			// A non-zero code returns null instead of throwing, so callers must check for null to
			// detect a failure.
			return null;
		}
	}

	/**
	 * 充值
	 * 
	 * @param user
	 *            用户账号
	 * @param money
	 *            充值金额
	 * @param description
	 *            充值说明
	 * @throws XLOLException
	 */
	public void rechargeMoney(String user, int money, String description) throws XLOLException {

		// Uses the same body layout as freezeMoney, with its own command and default description,
		// and returns nothing on success.
		String command = CommonUtil.formatString("recharge_1", 16, ' ', false);
		String userBody = CommonUtil.formatString(user, 32, ' ', false);
		String bills = CommonUtil.formatInt32(money);

		String body = command + sysId + sysPassword + userBody + bills + sysName;
		if (description != null) {
			body += description;
		}
		if (description == null) {
			body += "Netgame Platform.";
		}

		String retStr;
		try {
			retStr = sendMessage(body);
		} catch (Exception e) {
			logger.error("Socket Error", e);
			logger.error("##  user=" + user);
			logger.error("##  money=" + money);
			throw new XLOLException(e.getMessage(),e);
		}

		if (retStr.length() < 4) {
			String msg = "Return less than 4 bytes:" + retStr;
			logger.error(msg);
			logger.error("##  user=" + user);
			logger.error("##  money=" + money);
			throw new XLOLException(msg);
		}
		String code = retStr.substring(0, 4);
		if (code.equals("0000")) {
			logger.info("The points recharged successfully!");
			logger.info("##  user=" + user);
			logger.info("##  money=" + money);
		} else {
			String errorCause = retStr.substring(4);
			logger.error("Error cause=" + errorCause);
			logger.error("##  user=" + user);
			logger.error("##  money=" + money);
			// As in freezeMoney, the exception carries the full reply rather than only the error
			// text.
			throw new XLOLException(retStr);
		}
	}
}
