package com.cyvolio.xlol.launch;

import org.apache.mina.common.IoSession;

/**
 * A command for the tests: data "cpId,password" (or none) goes through checkIP; a request that
 * passes is answered "OK:" and its data.
 */
public class EchoCommand extends XLOLBaseCommand<XLOLRequestMessage> {
	static volatile XLOLServiceContext lastContext;

	@Override
	public Object execute(IoSession session, XLOLRequestMessage request) throws Exception {
		lastContext = getContext();
		String data = new String(request.getData(), "UTF-8");
		String[] cp = data.split(",");
		boolean passed = data.isEmpty() ? checkIP(session) : checkIP(session, cp[0], cp[1]);
		if (!passed) {
			return null;
		}
		XLOLResponseMessage response = new XLOLResponseMessage();
		response.setData(("OK:" + data).getBytes("UTF-8"));
		return response;
	}
}
