/*
 * Builds the codec from one key, which the decoder uses for requests and the encoder uses for
 * responses; the two getters just return what the parent holds.
 */
package com.cyvolio.xlol.launch;

import com.cyvolio.server.common.exception.AESException;
import com.cyvolio.server.common.mina.XLProtocolCodecFactory;

import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

public class XLOLProtocolCodecFactory extends XLProtocolCodecFactory<XLOLRequestMessage,XLOLResponseMessage> {
	public XLOLProtocolCodecFactory(Object key) throws AESException {
		super(new XLOLServerDecoder(key),new XLOLServerEncoder(key));
	}
	
	public ProtocolEncoder getEncoder() throws Exception {
		return super.getEncoder();
	}

	public ProtocolDecoder getDecoder() throws Exception {
		return super.getDecoder();
	}
}
