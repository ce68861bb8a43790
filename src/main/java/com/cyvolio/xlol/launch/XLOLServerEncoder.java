/*
 * Encrypts each response's data bytes with the AES key and writes them behind a 4-byte length, the
 * same framing the decoder reads.
 */
package com.cyvolio.xlol.launch;

import com.cyvolio.server.common.exception.AESException;
import com.cyvolio.server.common.mina.XLServerEncoder;
import com.cyvolio.server.common.util.AESUtil;
import com.cyvolio.server.common.util.CommonUtil;

import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

public class XLOLServerEncoder extends XLServerEncoder<XLOLResponseMessage> {

	private Object AESKey;
	
	public XLOLServerEncoder(Object key) throws AESException{
		super(key);
		this.AESKey = key;
	}
	
	@Override
	public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {

		XLOLResponseMessage msg = (XLOLResponseMessage)message;
		byte[] byteArray = messageToByteArray(msg);
		byte[] data = AESUtil.encrypt(byteArray, AESKey);
		int length = data.length;
		// Sized exactly for the header plus the ciphertext, so 32 encrypted bytes give a 36-byte
		// buffer.
		ByteBuffer buffer = ByteBuffer.allocate(length + 4);
		buffer.put(CommonUtil.intToByteArray(length));
		buffer.put(data);
		// Flipping sets the limit to the bytes written, so the whole frame is sent.
		out.write(buffer.flip());
	}

	protected byte[] messageToByteArray(XLOLResponseMessage message) {
		return message.getData();
	}

	public void dispose(IoSession session) throws Exception {
	}
}
