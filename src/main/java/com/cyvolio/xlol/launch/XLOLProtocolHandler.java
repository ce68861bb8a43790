/*
 * Binds the shared protocol handler to XLOL request messages and passes the command factory
 * through unchanged.
 */
package com.cyvolio.xlol.launch;

import com.cyvolio.server.common.ICommandFactory;
import com.cyvolio.server.common.mina.XLProtocolHandler;

public class XLOLProtocolHandler extends XLProtocolHandler<XLOLRequestMessage> {
	public XLOLProtocolHandler(ICommandFactory<XLOLRequestMessage> factory) {
		super(factory);
	}
}
