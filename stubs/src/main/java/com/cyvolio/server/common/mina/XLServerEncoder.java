/*
 * Stand-in for the maker's server framework, which no registry serves: only the members
 * that xlol calls.
 */
package com.cyvolio.server.common.mina;

import com.cyvolio.server.common.exception.AESException;

import org.apache.mina.filter.codec.ProtocolEncoder;

/** Encodes responses with AES; subclasses do the framing. */
public abstract class XLServerEncoder<T> implements ProtocolEncoder {

	public XLServerEncoder(Object key) throws AESException {
	}
}
