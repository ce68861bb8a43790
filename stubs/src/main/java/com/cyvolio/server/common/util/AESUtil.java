/*
 * Stand-in for the maker's server framework, which no registry serves: only the members
 * that xlol calls.
 */
package com.cyvolio.server.common.util;

import com.cyvolio.server.common.exception.AESException;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** AES (ECB, PKCS5 padding) on javax.crypto. Keys are 16, 24 or 32 bytes. */
public class AESUtil {
	private static final String ALGORITHM = "AES";

	public static Object makeKey(byte[] keyBytes) throws AESException {
		try {
			Key key = new SecretKeySpec(keyBytes, ALGORITHM);
			Cipher.getInstance(ALGORITHM).init(Cipher.ENCRYPT_MODE, key);
			return key;
		} catch (Exception e) {
			throw new AESException("Invalid AES key.", e);
		}
	}

	public static byte[] encrypt(byte[] data, Object key) throws AESException {
		return run(Cipher.ENCRYPT_MODE, data, key);
	}

	public static byte[] decrypt(byte[] data, Object key) throws AESException {
		return run(Cipher.DECRYPT_MODE, data, key);
	}

	private static byte[] run(int mode, byte[] data, Object key) throws AESException {
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(mode, (Key) key);
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new AESException("AES failed.", e);
		}
	}
}
