/*
 * Stand-in for the outside billing system, which serves BillingProxy and FortuneProxy: not the
 * real thing. Accounts live in memory, amounts in hundredths; one request per connection.
 */
package standin;

import com.cyvolio.server.common.util.CommonUtil;
import com.cyvolio.server.common.util.StringIterator;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A request is an 11-character decimal length, then the body: command 16, system id 16, system
 * password 32 and the command's fields. The reply is the same length field, then "0000" and the
 * payload, or an error code and its cause.
 */
public class BillingServer {
	public static final int UNKNOWN_USER = 1001;
	public static final int USER_EXISTS = 1002;
	public static final int SHORT_BALANCE = 1003;
	public static final int UNKNOWN_FREEZE = 1004;
	public static final int UNKNOWN_COMMAND = 1005;
	public static final int BAD_REQUEST = 1006;

	private static final String OK = "0000";
	private static final String NO_DATE = CommonUtil.formatString("", 19, ' ', false);

	private static class Account {
		long bill;
		long frozen;
		Date lastRecharge;
		Date lastCost;
	}

	private static class Freeze {
		Account account;
		long amount;
	}

	private Map<String, Account> accounts = new HashMap<String, Account>();
	private Map<String, Freeze> freezes = new HashMap<String, Freeze>();
	private int lastFreezeId;

	/** Serves 127.0.0.1 on the port in args[0], accepting on a non-daemon thread, and returns. */
	public static void main(String[] args) throws IOException {
		Acceptor.start(Integer.parseInt(args[0]), "billing-server", new BillingServer()::serve);
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			s.setSoTimeout(30000);
			DataInputStream in = new DataInputStream(s.getInputStream());
			byte[] length = new byte[11];
			in.readFully(length);
			int bodyLength = Integer.parseInt(new String(length).trim());
			if (bodyLength < 0 || bodyLength > 65536) {
				throw new IOException("Bad request length: " + bodyLength);
			}
			byte[] body = new byte[bodyLength];
			in.readFully(body);
			String reply = handle(new String(body));
			// One write: the length field, then the reply.
			s.getOutputStream().write((CommonUtil.formatInt32(reply.getBytes("GBK").length) + reply).getBytes("GBK"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private synchronized String handle(String body) {
		StringIterator it = new StringIterator(body);
		String command = it.nextSubString(16).trim();
		String systemId = it.nextSubString(16);
		it.nextSubString(32);
		try {
			switch (command) {
			case "commit_frozen_m":
			case "rollbk_frozen_m":
				return settle(command, it.nextSubString(30).trim());
			case "query_balance":
				return query(it.nextSubString(32).trim(), systemId);
			case "register":
			case "recharge":
			case "recharge_1":
			case "freeze_money":
				String user = it.nextSubString(32).trim();
				return move(command, user, Long.parseLong(it.nextSubString(11).trim()));
			default:
				return UNKNOWN_COMMAND + "Unknown command: " + command;
			}
		} catch (NumberFormatException e) {
			return BAD_REQUEST + "Bad amount.";
		}
	}

	private String move(String command, String user, long amount) {
		if (amount < 0) {
			return BAD_REQUEST + "Negative amount.";
		}
		Account account = accounts.get(user);
		if (command.equals("register")) {
			if (account != null) {
				return USER_EXISTS + "User already exists: " + user;
			}
		} else if (account == null && !command.equals("recharge_1")) {
			return UNKNOWN_USER + "Unknown user: " + user;
		}
		if (account == null) {
			account = new Account();
			accounts.put(user, account);
		}
		if (command.equals("freeze_money")) {
			if (account.bill < amount) {
				return SHORT_BALANCE + "Balance too short.";
			}
			account.bill -= amount;
			account.frozen += amount;
			Freeze freeze = new Freeze();
			freeze.account = account;
			freeze.amount = amount;
			String freezeId = "F" + (++lastFreezeId);
			freezes.put(freezeId, freeze);
			return OK + freezeId;
		}
		account.bill += amount;
		account.lastRecharge = new Date();
		return OK;
	}

	/** Commit spends the frozen amount; rollback gives it back to the balance. */
	private String settle(String command, String freezeId) {
		Freeze freeze = freezes.remove(freezeId);
		if (freeze == null) {
			return UNKNOWN_FREEZE + "Unknown freeze id: " + freezeId;
		}
		freeze.account.frozen -= freeze.amount;
		if (command.equals("commit_frozen_m")) {
			freeze.account.lastCost = new Date();
		} else {
			freeze.account.bill += freeze.amount;
		}
		return OK;
	}

	/**
	 * Bill 11, frozen 11, status 1 ("0", normal), last recharge 19, last cost 19, bill token 11,
	 * system id 16 and token date 19; a missing date is 19 spaces.
	 */
	private String query(String user, String systemId) {
		Account account = accounts.get(user);
		if (account == null) {
			return UNKNOWN_USER + "Unknown user: " + user;
		}
		return OK + String.format("%011d%011d0%s%s%011d%s%s", account.bill, account.frozen,
				date(account.lastRecharge), date(account.lastCost), 0, systemId, NO_DATE);
	}

	private static String date(Date date) {
		return date == null ? NO_DATE : CommonUtil.formatDate(date);
	}
}
