/*
 * Sends account operations to a remote billing server, opening a new socket for each call. Each
 * public method builds a request body from a fixed-width command name, the system id and password,
 * and fields specific to the call, then hands it to sendMessage. That method writes a length
 * prefix and the body, and reads back a length-prefixed reply. Every reply begins with a
 * four-character code, where "0000" means success. Each method maps this to a Message: code 0 on
 * success, the parsed code with the rest of the reply as the cause on failure, and -1 on socket
 * errors or too-short replies. freezeMoney returns a transaction id that commitFreezedMoney or
 * rollbackFreezedMoney later take; rechargeMoney queries first and falls back to register.
 */
package com.cyvolio.xlol.proxy;

import com.cyvolio.server.common.util.CommonUtil;
import com.cyvolio.server.common.util.StringIterator;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.apache.log4j.Logger;

/**
 * 计费系统接口
 * 
 */
public class BillingProxy {

	/**
	 * Outgoing amounts are multiplied by this and truncated to int, and reply amounts are divided
	 * by it: 2.5 is sent as 250, while 0.009 becomes (int)0.9 = 0.
	 */
	private static int billScale = 100;
	/**
	 * Static, but reassigned by init on every construction, so all instances share one logger that
	 * exists only after the first instance is built.
	 */
	private static Logger logger;
	private int port;
	private String server;
	/**
	 * sysId, sysPassword and sysName are stored already padded to their fixed widths by init, so
	 * the methods can concatenate them directly into request bodies.
	 */
	private String sysId;
	private String sysName;
	private String sysPassword;
	private int timeout;

	public BillingProxy(BillingConfig config) {
		init(config);
	}
	

	/**
	 * 在计费系统帐目下注册登记用户
	 * 
	 * @param userId
	 * 注册用户
	 * @param money
	 * 用户金额
	 * @param description
	 * 备注
	 * @return 【出错，原因】
	 */
	public Message register(String userId, float money, String description) throws XLOLException {
		// Zero is accepted here, unlike rechargeMoney, so a user can be registered with a zero
		// amount.
		if (userId == null || money < 0) {
			throw new XLOLException("Invalid parameters.");
		}
		
		// A single space stands in for a missing description, so the body never ends with the
		// string "null".
		if (description == null) {
			description = " ";
		}
		
		String command = CommonUtil.formatString("register", 16, ' ', false);
		String user = CommonUtil.formatString(userId, 32, ' ', false);

		String amount = CommonUtil.formatInt32((int) (money * billScale));
		// Fields are positional with no separators between them, so their order and fixed widths
		// alone define the request layout.
		String body = command + sysId + sysPassword + user + amount
				+ description;

		String retStr = null;

		try {
			retStr = sendMessage(body);
		} catch (Exception e) {
			logger.error("Socket Error", e);
			logger.error("##  Register user=" + userId);
			return new Message(-1, "Network problem.", new XLOLException(e
					.getMessage(), e));
		}

		if (retStr.length() < 4) { // 异常情况
			logger.error("Return less than 4 bytes:" + retStr);
			logger.error("##  Register user=" + userId);
			return new Message(-1, "Network problem.");
		}

		// On failure, Integer.parseInt turns the four-character code into the Message code, and
		// anything after it becomes the cause text.
		String retCode = retStr.substring(0, 4);
		if (retCode.equals("0000")) { // 注册成功
			logger.info("##  Registered user: " + userId);
			return new Message(0);
		} else { // 注册失败
			String cause = retStr.substring(4);		
			logger.error(cause);
			logger.error("##  Register user=" + userId);
			return new Message(Integer.parseInt(retCode), cause);
		}
	}

	/**
	 * 给某一个用户在计费系统的帐目下充值。
	 * 
	 * @param userId
	 * 用户
	 * @param money
	 * 充值金额
	 * @param description
	 *            备注
	 * @return 出错，原因
	 */
	public Message rechargeMoney(String userId, float money,
			String description) throws XLOLException {
		if (userId == null || money <= 0) {
			throw new XLOLException("Invalid parameters.");
		}
		
		if (description == null) {
			description = " ";
		}
		
		// 注册新用户或充值老用户
		Message msg = null;
		// A thrown exception is swallowed and leaves msg null, which sends the call down the
		// register branch below.
		try {
			msg = queryBalanceString(userId);
		} catch (XLOLException e) {	// 用户不存在			
		}
		// Only a code of 0 counts as an existing user; any other code, including the -1 returned
		// for a network problem, leads to registration.
		if (msg != null && msg.getCode() == 0) {			
			String command = CommonUtil.formatString("recharge", 16, ' ', false);
			String user = CommonUtil.formatString(userId, 32, ' ', false);
			String amount = CommonUtil.formatInt32((int) (money * billScale));

			String body = command + sysId + sysPassword + user + amount
					+ description;

			String retStr = null;
			try {
				retStr = sendMessage(body);
			} catch (Exception e) {
				logger.error("Socket Error", e);
				logger.error("##  user=" + userId);
				logger.error("##  money=" + money);
				return new Message(-1, "Network problem.", new XLOLException(e.getMessage(),e));
			}

			if (retStr.length() < 4) { // 异常情况
				String errorCause = "Return less than 4 bytes:" + retStr;
				logger.error(errorCause);
				logger.error("##  user=" + userId);
				logger.error("##  money=" + money);
				return new Message(-1, "Network problem.");
			}

			String retCode = retStr.substring(0, 4);
			if (retCode.equals("0000")) { // 充值成功
				logger.info("Recharged " + money + " bills to " + userId + " successfully.");
				logger.info("##  user=" + userId);
				logger.info("##  money=" + money);
				return new Message(0);
			} else { // 充值失败
				String errorCause = retStr.substring(4);
				logger.error("Error cause=" + errorCause);
				logger.error("##  user=" + userId);
				logger.error("##  money=" + money);
				return new Message(Integer.parseInt(retCode), errorCause);
			}
		}
		else{
			// The recharge amount is passed on as the registration amount, so a new user is
			// created holding that amount.
			return register(userId, money, description);
		}
	}

	/**
	 * 对事务过程中冻结的金额做提交操作，此事务提交后不能被回滚
	 * 
	 * @param freezedId
	 *            事务单号
	 * @return 是否成功
	 */
	public Message commitFreezedMoney(String freezedId) throws XLOLException {
		String command = CommonUtil.formatString("commit_frozen_m", 16, ' ', false);
		// Transaction ids are formatted to 30 characters, while user ids use 32.
		String freezeId = CommonUtil.formatString(freezedId, 30, ' ', false);
		String body = command + sysId + sysPassword + freezeId;

		String retStr = null;
		try {
			retStr = sendMessage(body);
		} catch (Exception e) {
			logger.error("Socket Error", e);
			logger.error("##  freezedId=" + freezedId);
			return new Message(-1, "Network problem.", new XLOLException(e
					.getMessage(), e));
		}

		if (retStr.length() < 4) {			
			logger.error("Return less than 4 bytes:" + retStr);
			logger.error("##  freezedId=" + freezedId);
			return new Message(-1, "Network problem.");
		}

		String retCode = retStr.substring(0, 4);
		if (retCode.equals("0000")) {
			logger.info("commit successfully!");
			logger.info("##  freezedId=" + freezedId);
			return new Message(0);
		} else {
			String errorCause = retStr.substring(4);			
			logger.error(errorCause);
			logger.error("##  freezedId=" + freezedId);
			return new Message(Integer.parseInt(retCode), errorCause);
		}
	}

	/**
	 * 冻结部分金额，待冻结事务完成后对冻结进行提交或回滚操作。
	 * 
	 * @param user
	 *            冻结资金所属的用户
	 * @param money
	 *            冻结金额
	 * @param description
	 *            详细描述
	 * @return 返回冻结事务单号
	 */
	public Message freezeMoney(String user, float money,
			String description) throws XLOLException {
		// Unlike register and rechargeMoney, no arguments are validated here, and the padded
		// sysName sits between the amount and the description.
		String command = CommonUtil.formatString("freeze_money", 16, ' ', false);
		String userId = CommonUtil.formatString(user, 32, ' ', false);
		String amount = CommonUtil.formatInt32((int) (money * billScale));

		String body = command + sysId + sysPassword + userId + amount + sysName;
		if (description != null) {
			body += description;
		}
		else{
			// A fixed default text replaces a missing description.
			body += "MoYu Server.";
		}

		String retStr = null;
		try {
			retStr = sendMessage(body);
		} catch (Exception e) {
			logger.error("Socket Error", e);
			logger.error("##  user=" + user);
			logger.error("##  money=" + money);
			return new Message(-1, "Network problem.", new XLOLException(e.getMessage(),e));
		}

		if (retStr.length() < 4) { // 异常情况
			String errorCause = "Return less than 4 bytes:" + retStr;
			logger.error(errorCause);
			logger.error("##  user=" + user);
			logger.error("##  money=" + money);
			return new Message(-1, "Network problem.");
		}

		String retCode = retStr.substring(0, 4);
		if (retCode.equals("0000")) {
			// The transaction id is everything after the code, left untrimmed, and is returned as
			// the Message value for later commit or rollback.
			String freezeId = retStr.substring(4);
			logger.info("The bills freezed successfully!");
			logger.info("##  user=" + user);
			logger.info("##  money=" + money);
			return new Message(0,null,null,freezeId);
		} else {
			String errorCause = retStr.substring(4);			
			logger.error("Error cause=" + errorCause);
			logger.error("##  user=" + user);
			logger.error("##  money=" + money);			
			return new Message(Integer.parseInt(retCode), errorCause);
		}
	}

	/**
	 * 查询用户余额(按计费系统的原始报文)
	 * 
	 * @param user
	 *            用户名
	 * @return 【出错，原因】【成功，余额原始报文】
	 */
	public Message queryBalanceString(String user) throws XLOLException {
		String command = CommonUtil.formatString("query_balance", 16, ' ', false);
		String originUser = CommonUtil.formatString(user, 32, ' ', false);
		String body = command + sysId + sysPassword + originUser;
		// The password is masked before logging; sendMessage logs the same masked request again.
		logger.debug("request=" + maskPassword(body));
		String retStr = null;
		try {
			retStr = sendMessage(body);
		} catch (Exception e) {			
			logger.error("Socket Error", e);
			logger.error("##  user=" + user);
			return new Message(-1, "Network problem.", new XLOLException(e
					.getMessage(), e));
		}

		logger.debug("response=" + retStr);

		if (retStr == null || retStr.length() < 4) { // 异常信息
			logger.error("Response is not correct.");
			logger.error("##  user=" + user);
			return new Message(-1, "Network problem.");
		}

		StringIterator it = new StringIterator(retStr);
		// The iterator reads the four-character code first, so lastSubString below yields only the
		// balance data that follows it.
		String retCode = it.nextSubString(4);
		logger.debug("code=" + retCode);

		if (!retCode.equals("0000")) { // 查询失败
			String errorCause = retStr.substring(4);
			logger.error("Error cause=" + errorCause);
			logger.error("##  user=" + user);
			return new Message(Integer.parseInt(retCode), errorCause);
		}
		logger.info("query balance successfully.");
		logger.info("##  user=" + user);
		
		// The raw balance data goes back unparsed as the Message value; queryBalanceModel decodes
		// it.
		return new Message(0, null, null, it.lastSubString());
	}

	/**
	 * 查询用户余额
	 * 
	 * @param user
	 *            用户名
	 * @return 【出错，原因】【成功，BillBalanceModel】
	 */
	public Message queryBalanceModel(String user) throws XLOLException {
		Message msg = queryBalanceString(user);
		
		// A failure Message, or a success with no value, is returned unchanged.
		if (msg != null && msg.getCode() == 0 && msg.getValue() != null){
			String balanceStr = (String)msg.getValue();
			
			BillBalanceModel model = new BillBalanceModel();
			StringIterator it = new StringIterator(balanceStr);		
			// Each field is read only while input remains, so a shorter reply leaves the later
			// model fields at 0 or null instead of failing.
			if (!it.isEnd()){
				model.setBill(Float.parseFloat(it.nextSubString(11))/billScale);
			}
			if (!it.isEnd()){
				model.setFreezedBill(Float.parseFloat(it.nextSubString(11))/billScale);
			}
			if (!it.isEnd()){
				// The account status is a single character.
				model.setAcountStatus(it.nextChar());
			}
			if(!it.isEnd()){
				// Dates are 19-character fields, trimmed before CommonUtil.parseDate.
				model.setLastRecruitDate(CommonUtil.parseDate(it.nextSubString(19).trim()));
			}
			if(!it.isEnd()){
				model.setLastCostDate(CommonUtil.parseDate(it.nextSubString(19).trim()));
			}
			if(!it.isEnd()){
				model.setBillToken(Integer.parseInt(it.nextSubString(11)));
			}
			if(!it.isEnd()){
				model.setBillTokenSystemId(it.nextSubString(16));
			}
			if(!it.isEnd()){
				model.setBillTokenDate(CommonUtil.parseDate(it.nextSubString(19).trim()));
			}
			logger.debug("The user bill balance info getted successfully!");
			
			// The same Message is returned, with its raw string value replaced by the parsed
			// model.
			msg.setValue(model);			
			return msg;
		}
		else{
			return msg;
		}
	}

	/**
	 * 将系统先前的冻结的资金 回滚
	 * 
	 * @param freezedId
	 *            事务单号
	 * @return 操作是否成功
	 */
	public Message rollbackFreezedMoney(String freezedId) throws XLOLException {
		String command = CommonUtil.formatString("rollbk_frozen_m", 16, ' ', false);
		String freezeId = CommonUtil.formatString(freezedId, 30, ' ', false);
		String body = command + sysId + sysPassword + freezeId;

		String retStr = null;
		try {
			retStr = sendMessage(body);
		} catch (Exception e) {
			logger.error("Socket Error", e);
			logger.error("##  freezedId=" + freezedId);
			return new Message(-1,"Network problem.", new XLOLException(e
					.getMessage(), e));
		}

		if (retStr.length() < 4) { // 异常情况
			logger.error("Return less than 4 bytes:" + retStr);
			logger.error("##  freezedId=" + freezedId);
			return new Message(-1, "Network problem.");
		}

		String retCode = retStr.substring(0, 4);
		if (retCode.equals("0000")) {
			logger.info("roll back successfully!");
			logger.info("##  freezedId=" + freezedId);
			return new Message(0);
		} else {
			String errorCause = retStr.substring(4);			
			logger.error(errorCause);
			logger.error("##  freezedId=" + freezedId);
			return new Message(Integer.parseInt(retCode), errorCause);
		}
	}
	
	private void init(BillingConfig config){	
		// Configuration values are read and padded once here; later config changes do not reach
		// this instance.
		logger = Logger.getLogger(BillingProxy.class);
		
		sysId = CommonUtil.formatString(config.getSystemId(), 16, ' ', false);
		sysPassword = CommonUtil.formatString(config.getSystemPassword(), 32, ' ', false);
		sysName = CommonUtil.formatString(config.getSystemName(), 16, ' ', false);
		timeout = config.getSocketTimeout();
		server = config.getServer();
		port = config.getPort();
	}
	
	// 日志输出前隐藏报文中的系统密码
	private String maskPassword(String body) {
		// With nothing to mask, the body is returned as given; otherwise every occurrence of the
		// padded password is replaced.
		if (body == null || sysPassword == null || sysPassword.length() == 0) {
			return body;
		}
		return body.replace(sysPassword, "********");
	}
	
	private String sendMessage(String body) throws Exception{		
		logger.debug("request=" + maskPassword(body));
		// The request is encoded with the platform default charset, and its byte length, not its
		// character count, forms the prefix.
		byte[] request = body.getBytes();

		byte[] requestLength = CommonUtil.formatInt32(request.length).getBytes();
		Socket socket = null;
		OutputStream out = null;
		InputStream in = null;
		try {
			socket = new Socket(server, port);
			// The timeout bounds each blocking read, so a silent server makes the call throw
			// instead of hanging.
			socket.setSoTimeout(timeout);
			
			out = socket.getOutputStream();
			in = socket.getInputStream();
			out.write(requestLength);
			out.write(request);
			
			// The reply starts with an 11-byte length field; readFully blocks until all 11 bytes
			// arrive. The field is trimmed and parsed, so a non-numeric header throws and callers
			// return -1.
			byte[] lengthByte = new byte[11];
			new DataInputStream(in).readFully(lengthByte);
			int bufferSize = 512;
			int bodyLength = Integer.valueOf(new String(lengthByte).trim());
			if (bodyLength < 0) {
				throw new IOException("Invalid response length: " + bodyLength);
			}
			// The initial capacity is capped at 512, so a large declared length does not
			// pre-allocate a large buffer.
			ByteArrayOutputStream bodyBytes = new ByteArrayOutputStream(Math.min(bodyLength, bufferSize));
			byte[] buf = new byte[bufferSize];
			
			// 返回报文可能分多次接收
			int length;
			int realSize = 0;
			// The loop stops at the declared length or at end of stream, whichever comes first. A
			// body cut short throws.
			while (realSize < bodyLength
					&& (length = in.read(buf, 0, Math.min(buf.length, bodyLength - realSize))) > 0) {
				// Each read asks for no more than 512 bytes and never more than remain, so it
				// cannot consume past the body; a 1200-byte body is requested as at most 512, 512
				// and 176.
				bodyBytes.write(buf, 0, length);
				realSize += length;
			}
			if (realSize < bodyLength) {
				throw new IOException("Response cut short: " + realSize + " of " + bodyLength + " bytes.");
			}
			// The reply bytes are decoded as GBK, whatever charset the request used.
			String retStr = new String(bodyBytes.toByteArray(),"GBK");

			logger.debug("response=" + retStr);
			return retStr;
		} catch (Exception e){
			// Rethrown so that the public methods' catch blocks can log it and return a -1
			// Message.
			throw e;
		} finally {
			// Each close sits in its own try, so a failure closing one resource is only logged and
			// does not skip closing the others.
			try {
				in.close();
			} catch (Exception e) {
				logger.error("close inputstream failed.",e);
			}
			try {
				out.close();
			} catch (Exception e) {
				logger.error("close outputstream failed.",e);
			} 
			try {
				socket.close();
			} catch (Exception e) {
				logger.error("close socket failed.",e);
			}
		}
	}
}
