/*
 * Stand-in for the maker's server framework, which no registry serves: only the members
 * that xlol calls.
 */
package com.cyvolio.server.common.util;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtil {
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Pads s (null counts as empty) with fill up to length, on the right, or on the left when
	 * leftFill is true; a longer s is cut to length.
	 */
	public static String formatString(String s, int length, char fill, boolean leftFill) {
		String value = s == null ? "" : s;
		if (value.length() >= length) {
			return value.substring(0, length);
		}
		StringBuilder padding = new StringBuilder();
		while (padding.length() + value.length() < length) {
			padding.append(fill);
		}
		return leftFill ? padding + value : value + padding;
	}

	/** The 11-character zero-padded decimal used for lengths and amounts. */
	public static String formatInt32(int value) {
		return String.format("%011d", value);
	}

	/** Reads a 19-character "yyyy-MM-dd HH:mm:ss" date; null when the text is not one. */
	public static Date parseDate(String s) {
		try {
			return new SimpleDateFormat(DATE_FORMAT).parse(s);
		} catch (ParseException e) {
			return null;
		}
	}

	public static String formatDate(Date date) {
		return new SimpleDateFormat(DATE_FORMAT).format(date);
	}

	/** Four bytes, big-endian. */
	public static byte[] intToByteArray(int value) {
		return ByteBuffer.allocate(4).putInt(value).array();
	}

	public static int byteArrayToInt(byte[] bytes) {
		return ByteBuffer.wrap(bytes).getInt();
	}

	public static byte[] getBytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}
}
