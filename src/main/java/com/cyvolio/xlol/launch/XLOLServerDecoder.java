/*
 * Splits the incoming byte stream into frames made of a 4-byte length followed by that many
 * encrypted bytes, decrypts each frame with the AES key and turns the plaintext into a request
 * message. A partial frame survives between reads in a per-session Context, stored as a session
 * attribute, which keeps the pending length and a growable buffer.
 */
package com.cyvolio.xlol.launch;

import com.cyvolio.server.common.exception.AESException;
import com.cyvolio.server.common.mina.XLServerDecoder;
import com.cyvolio.server.common.util.AESUtil;
import com.cyvolio.server.common.util.CommonUtil;

import org.apache.commons.lang.ArrayUtils;
import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderException;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.util.SessionLog;

public class XLOLServerDecoder extends XLServerDecoder<XLOLRequestMessage> {
	private static final String CONTEXT = ProtocolDecoder.class.getName()
			+ ".context";

	private Object AESKey;
	
	public XLOLServerDecoder(Object key) throws AESException{
		super(key);
		this.AESKey = key;
	}

	/**
	 * Created on first use for each session, so decode state is never shared between connections.
	 */
	private Context getContext(IoSession session) {
		Context ctx = (Context) session.getAttribute(CONTEXT);
		if (ctx == null) {
			ctx = new Context();
			session.setAttribute(CONTEXT, ctx);
		}
		return ctx;
	}

	private class Context {
		private int receivedMessages = 0;
		/**
		 * -1 means the next bytes to read are a length header.
		 */
		private int currentLength = -1;
		// bytes of a frame not yet whole, kept for the next read
		private ByteBuffer buffer = ByteBuffer.allocate(256).setAutoExpand(true);
		
		public Context() {
			reset();
		}
				
		public int getCurrentLength() {
			return currentLength;
		}
		
		public void setCurrentLength(int currentLength) {
			this.currentLength = currentLength;
		}
		
		public ByteBuffer getBuffer() {
			return buffer;
		}

		public int getReceivedMessages() {
			return receivedMessages;
		}

		public void setReceivedMessages(int receivedMessages) {
			this.receivedMessages = receivedMessages;
		}

		public void reset() {
			receivedMessages = 0;
			currentLength = -1;
		}
	}

	public void finishDecode(IoSession session, ProtocolDecoderOutput out)
			throws Exception {
	}
	
	public void dispose(IoSession session) throws Exception {
	}

	@Override
	public void decode(IoSession session, ByteBuffer in, ProtocolDecoderOutput out) throws Exception {
		Context ctx = getContext(session);
		in = ctx.getBuffer().put(in).flip();
		while(in.hasRemaining()){
			int length = ctx.getCurrentLength();
			// each encrypted message is preceded by a 4-byte length
			if (length < 0) {
				if (in.remaining() < 4) {
					break;
				}
				byte[] lengthBytes = new byte[4];
				in.get(lengthBytes);
				length = CommonUtil.byteArrayToInt(lengthBytes);
				if (length < 0) {
					throw new ProtocolDecoderException("Invalid message length: " + length);
				}
				ctx.setCurrentLength(length);
				continue;
			}
			// A body that has not fully arrived stays buffered, and the stored length means its
			// header is not read again on the next call.
			if (length > in.remaining()) {
				break;
			}
			byte[] receivedBytes = new byte[length];
			in.get(receivedBytes);
			
			if (SessionLog.isDebugEnabled(session)) {
				StringBuilder builder = new StringBuilder();
				for (byte b : receivedBytes) {
					builder.append(b).append(',');
				}
				SessionLog.debug(session, "Received:byte[" + receivedBytes.length
						+ "]{" + builder + "}");
			}
			
			byte[] decryptedData = AESUtil.decrypt(receivedBytes,AESKey);
			out.write(byteArrayToMessage(decryptedData));
			// Resetting to -1 makes the next pass of the loop read a fresh header.
			ctx.setCurrentLength(-1);
			ctx.setReceivedMessages(ctx.getReceivedMessages() + 1);
		}
		// Moves the unread bytes to the front of the context buffer, so the next call appends
		// after them.
		in.compact();
	}

	@Override
	protected XLOLRequestMessage byteArrayToMessage(byte[] decryptedData) {
		XLOLRequestMessage msg = new XLOLRequestMessage();
		// Plaintext layout: bytes 0-9 hold the command name, which is trimmed, bytes 10-11 hold
		// the token, and the rest is data. For example, a 15-byte plaintext leaves 3 data bytes.
		String command = new String(decryptedData, 0, 10);
		byte[] token = new byte[2];
		token[0] = decryptedData[10];
		token[1] = decryptedData[11];
		byte[] data = ArrayUtils.subarray(decryptedData, 12, decryptedData.length);
		msg.setCommand(command.trim());
		msg.setData(data);
		msg.setToken(token);
		return msg;
	}

}
