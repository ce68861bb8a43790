/*
 * Stand-in for the maker's server framework, which no registry serves: only the members
 * that xlol calls.
 */
package com.cyvolio.server.common.mina;

import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

/** Hands MINA's codec filter one decoder for requests and one encoder for responses. */
public class XLProtocolCodecFactory<Q, R> implements ProtocolCodecFactory {
	private XLServerDecoder<Q> decoder;
	private XLServerEncoder<R> encoder;

	public XLProtocolCodecFactory(XLServerDecoder<Q> decoder, XLServerEncoder<R> encoder) {
		this.decoder = decoder;
		this.encoder = encoder;
	}

	public ProtocolEncoder getEncoder() throws Exception {
		return encoder;
	}

	public ProtocolDecoder getDecoder() throws Exception {
		return decoder;
	}
}
