/*
 * Stand-in for the maker's server framework, which no registry serves: only the members
 * that xlol calls.
 */
package com.cyvolio.server.common.mina;

import com.cyvolio.server.common.exception.AESException;

import org.apache.mina.filter.codec.ProtocolDecoder;

/** Decodes AES-encrypted requests; subclasses turn the decrypted bytes into a request. */
public abstract class XLServerDecoder<T> implements ProtocolDecoder {

	public XLServerDecoder(Object key) throws AESException {
	}

	protected abstract T byteArrayToMessage(byte[] decryptedData);
}
