/*
 * Builds fixed-width binary requests for a remote user service and sends each one over its own TCP
 * socket, which is closed afterwards. The request is a 4-byte length prefix and then a body that
 * opens with two random bytes and a 10-byte command, followed by 20-byte text fields. The reply is
 * read the same way: a 4-byte length, then a body that must echo the two random bytes. Success
 * means the four bytes after that echo are all ASCII '0'.
 */
package com.cyvolio.xlol.proxy;

import com.cyvolio.server.common.util.CommonUtil;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.Random;

import org.apache.log4j.Logger;

public class GameUserProxy {

	private String socketAddress;
	private int port;
	private int timeout;
	private Random random;
	/**
	 * Ten characters, with two trailing spaces, so the command exactly fills the 10-byte slot at
	 * offsets 2 to 11.
	 */
	private static byte[] authCommandBytes = "AUTH_USR  ".getBytes();
	private static byte[] existCommandBytes = "EXISTS_USR".getBytes();

	private Logger logger;

	public GameUserProxy(String socketAddress, int port, int timeout) {
		logger = Logger.getLogger(getClass());
		this.socketAddress = socketAddress;
		this.port = port;
		this.timeout = timeout;
		random = new Random();
	}

	public boolean authenticateUser(String user, String password, String gameId) throws GameUserException {
		// The random two-byte sequence number pairs this request with its reply; a reply that does
		// not echo it yields false.
		byte[] sn = new byte[2];
		random.nextBytes(sn);

		// Layout: 2 sequence bytes, 10 command bytes, then user at 12, password at 32 and game id
		// at 52, 20 bytes each: 2 + 10 + 3 × 20 = 72.
		byte[] data = new byte[72];
		data[0] = sn[0];
		data[1] = sn[1];
		System.arraycopy(authCommandBytes, 0, data, 2, 10);

		user = CommonUtil.formatString(user, 20, ' ', true);
		password = CommonUtil.formatString(password, 20, ' ', true);
		gameId = CommonUtil.formatString(gameId, 20, ' ', true);

		// Exactly 20 bytes are copied from each formatted string; an encoding shorter than that
		// throws IndexOutOfBoundsException here, outside the try, so it reaches the caller
		// unwrapped.
		System.arraycopy(user.getBytes(), 0, data, 12, 20);
		System.arraycopy(password.getBytes(), 0, data, 32, 20);
		System.arraycopy(gameId.getBytes(), 0, data, 52, 20);

		byte[] lengthBytes = CommonUtil.intToByteArray(data.length);
		Socket socket = null;
		try {
			socket = new Socket(socketAddress, port);
			socket.setSoTimeout(timeout);

			DataInputStream input = new DataInputStream(socket.getInputStream());
			OutputStream output = socket.getOutputStream();

			output.write(lengthBytes);
			output.write(data);

			byte[] readLengthBytes = new byte[4];
			input.readFully(readLengthBytes);
			int readLength = CommonUtil.byteArrayToInt(readLengthBytes);

			// A length outside 1 to 1024 yields false before any buffer is allocated. A body
			// shorter than 6 bytes throws when indexed, and that exception is wrapped below.
			if (readLength <= 0 || readLength > 1024) {
				logger.error("Invalid package length: " + readLength);
				return false;
			}
			byte[] readData = new byte[readLength];
			input.readFully(readData);
			byte[] readSn = new byte[2];
			readSn[0] = readData[0];
			readSn[1] = readData[1];

			if (readSn[0] != sn[0] || readSn[1] != sn[1]) {
				logger.error("Invalid sn. ");
				return false;
			}
			byte[] returnCode = new byte[4];
			System.arraycopy(readData, 2, returnCode, 0, returnCode.length);

			// Byte 48 is ASCII '0', so only the code "0000" succeeds; any other code logs the
			// remaining bytes decoded as GBK and returns false.
			if (returnCode[0] == 48 && returnCode[1] == 48 && returnCode[2] == 48 && returnCode[3] == 48) {
				return true;
			} else {
				try {
					logger.info("AUTH failed:" + new String(readData, 6, readData.length - 6, "GBK"));
				} catch (UnsupportedEncodingException e) {
					logger.info("GBK not supported.", e);
				}
			}

			return false;
		} catch (Exception e1) {
			throw new GameUserException(e1);
		} finally {
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (Exception e) {
				logger.error("close socket failed.", e);
			}
		}
	}

	/**
	 * Same framing and reply checks as authenticateUser, but the 32-byte body holds only the
	 * sequence number, the 10-byte command and the 20-byte user at offset 12.
	 */
	public boolean userExists(String user) throws GameUserException {
		byte[] sn = new byte[2];
		random.nextBytes(sn);

		byte[] data = new byte[32];
		data[0] = sn[0];
		data[1] = sn[1];
		System.arraycopy(existCommandBytes, 0, data, 2, 10);

		user = CommonUtil.formatString(user, 20, ' ', true);

		System.arraycopy(user.getBytes(), 0, data, 12, 20);

		byte[] lengthBytes = CommonUtil.intToByteArray(data.length);
		Socket socket = null;
		try {
			socket = new Socket(socketAddress, port);
			socket.setSoTimeout(timeout);

			DataInputStream input = new DataInputStream(socket.getInputStream());
			OutputStream output = socket.getOutputStream();

			output.write(lengthBytes);
			output.write(data);

			byte[] readLengthBytes = new byte[4];
			input.readFully(readLengthBytes);
			int readLength = CommonUtil.byteArrayToInt(readLengthBytes);

			if (readLength <= 0 || readLength > 1024) {
				logger.error("Invalid package length: " + readLength);
				return false;
			}
			byte[] readData = new byte[readLength];
			input.readFully(readData);
			byte[] readSn = new byte[2];
			readSn[0] = readData[0];
			readSn[1] = readData[1];

			if (readSn[0] != sn[0] || readSn[1] != sn[1]) {
				logger.error("Invalid sn. ");
				return false;
			}
			byte[] returnCode = new byte[4];
			System.arraycopy(readData, 2, returnCode, 0, returnCode.length);

			if (returnCode[0] == 48 && returnCode[1] == 48 && returnCode[2] == 48 && returnCode[3] == 48) {
				return true;
			} else {
				try {
					logger.info("AUTH failed:" + new String(readData, 6, readData.length - 6, "GBK"));
				} catch (UnsupportedEncodingException e) {
					logger.info("GBK not supported.", e);
				}
			}

			return false;
		} catch (Exception e1) {
			throw new GameUserException(e1);
		} finally {
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (Exception e) {
				logger.error("close socket failed.", e);
			}
		}
	}

	/**
	 * Sends one existence query for user "1" and prints the result or the stack trace.
	 */
	public static void main(String[] args) {
		GameUserProxy proxy = new GameUserProxy("userinfo.example", 8866, 20000);
		try {
			System.out.println(proxy.userExists("1"));
		} catch (GameUserException e) {
			e.printStackTrace();
		}

	}

}
