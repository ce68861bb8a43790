/*
 * Base for commands that gate a session by the caller's IP: checkIP passes when the
 * ipRestrictDisabled context parameter turns the rule off, when client and server share one
 * address, when the copartner accepts the id, password and address, or when both addresses agree
 * up to their last dot. If a copartner id is given and every test fails, the session is closed.
 */
package com.cyvolio.xlol.launch;

import com.cyvolio.localdb.bo.ICopartnerBo;
import com.cyvolio.server.common.BaseCommand;
import com.cyvolio.server.common.IServiceContext;
import com.cyvolio.server.common.exception.DBException;

import java.net.InetSocketAddress;

import org.apache.mina.common.IoSession;
import org.apache.mina.util.SessionLog;

/**
 * 类说明 ：如果发现命令不是该发现的IP，则立即将连接关闭
 *
 */
public abstract class XLOLBaseCommand<T> extends BaseCommand<T> {
	private boolean ipRestrictDisabled = false;
	
	protected ICopartnerBo copartnerBo;
	
	protected boolean checkIP(IoSession session,String cpId,String password) throws DBException {
		if(ipRestrictDisabled == true){
			return true;
		}
		if(copartnerBo == null){
			copartnerBo = getContext().getBoFactory().getCopartnerBo();
		}
		String remoteIp = ((InetSocketAddress)session.getRemoteAddress()).getAddress().getHostAddress();
		String localIp = ((InetSocketAddress)session.getLocalAddress()).getAddress().getHostAddress();
		boolean ok = remoteIp.equals(localIp);
		// Without a copartner id only the same-host test applies, and a mismatch returns false
		// without closing the session.
		if(cpId == null){
			return ok;
		}else{
			if (ok == false) {
				ok = (copartnerBo.verifyCopartner(cpId, password, remoteIp) == 0);
			}
			if (ok == false) {
				ok = remoteIp.substring(0,remoteIp.lastIndexOf('.')).equals(localIp.substring(0,localIp.lastIndexOf('.')));
			}
			if(ok == false){
				session.close();
				SessionLog.info(session,"Allowed IP list:"+copartnerBo.getCopartnerIpList(cpId));
				SessionLog.info(session,"Local IP:"+localIp);
				SessionLog.info(session,"IP "+remoteIp+" is not allowed.");
				return false;
			}
		}
		return true;
	}
	
	protected boolean checkIP(IoSession session,String cpId) throws DBException {
		return checkIP(session,cpId,null);
	}
	
	protected boolean checkIP(IoSession session) throws DBException {
		return checkIP(session,null);
	}

	public XLOLServiceContext getContext() {
		return (XLOLServiceContext)context;
	}

	public void setContext(IServiceContext context) {
		super.setContext(context);
		String disabled = context.getParameter("ipRestrictDisabled");
		// Any other value, such as "false", leaves the flag unchanged.
		if(disabled == null ){
			ipRestrictDisabled = false;
		}else if(disabled.equalsIgnoreCase("true")
			|| disabled.equalsIgnoreCase("Y")
			|| disabled.equalsIgnoreCase("yes")){
			ipRestrictDisabled = true;
		}
	}
}
