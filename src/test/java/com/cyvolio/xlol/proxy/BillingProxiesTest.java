/*
 * Starts one BillingServer on a free port for the class and drives BillingProxy and FortuneProxy
 * against it. BillingProxy answers with a Message that carries a code, a value and a cause.
 * FortuneProxy returns plain values and throws XLOLException where billing refuses. The server
 * keeps accounts across tests, so a reused user name would show another test's balance.
 */
package com.cyvolio.xlol.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.BillingServer;

/** Each test has its own user names. */
public class BillingProxiesTest {
	private static int port;

	@BeforeClass
	public static void startBilling() throws Exception {
		port = freePort();
		BillingServer.main(new String[] { String.valueOf(port) });
	}

	/**
	 * Package-visible, like billingConfig, so UserProxiesTest can reuse it.
	 */
	static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	static BillingConfig billingConfig(int port) {
		return new BillingConfig("127.0.0.1", port, "xlol", "secret", "XLOL", 5000);
	}

	private static BillBalanceModel balance(BillingProxy proxy, String user) throws Exception {
		Message msg = proxy.queryBalanceModel(user);
		assertEquals(0, msg.getCode());
		return (BillBalanceModel) msg.getValue();
	}

	@Test
	public void freezesAreCommittedOrRolledBack() throws Exception {
		BillingProxy proxy = new BillingProxy(billingConfig(port));
		// Registering 100 and recharging 50.5 gives 150.5. Freezing 30 and 20 moves 50 aside,
		// leaving 100.5 in the bill. Committing the 30 spends it and leaves 20 frozen.
		assertEquals(0, proxy.register("ledger", 100, "open").getCode());
		assertEquals(0, proxy.rechargeMoney("ledger", 50.5f, "top up").getCode());
		String spent = (String) proxy.freezeMoney("ledger", 30, "game").getValue();
		String kept = (String) proxy.freezeMoney("ledger", 20, null).getValue();
		assertEquals(0, proxy.commitFreezedMoney(spent).getCode());

		BillBalanceModel model = balance(proxy, "ledger");
		assertEquals(100.5f, model.getBill(), 0.001f);
		assertEquals(20f, model.getFreezedBill(), 0.001f);
		assertNotNull(model.getLastCostDate());

		// Rolling back the 20 returns it, giving 120.5 with nothing frozen. The committed freeze
		// id is gone, so a second commit gets UNKNOWN_FREEZE.
		assertEquals(0, proxy.rollbackFreezedMoney(kept).getCode());
		model = balance(proxy, "ledger");
		assertEquals(120.5f, model.getBill(), 0.001f);
		assertEquals(0f, model.getFreezedBill(), 0.001f);
		assertEquals(BillingServer.UNKNOWN_FREEZE, proxy.commitFreezedMoney(spent).getCode());
	}

	@Test
	public void rechargingANewUserRegistersIt() throws Exception {
		BillingProxy proxy = new BillingProxy(billingConfig(port));
		// newcomer was never registered; the recharge creates the account with 25.5.
		assertEquals(0, proxy.rechargeMoney("newcomer", 25.5f, null).getCode());
		assertEquals(25.5f, balance(proxy, "newcomer").getBill(), 0.001f);
	}

	@Test
	public void billingErrorsComeBackAsCodeAndCause() throws Exception {
		BillingProxy proxy = new BillingProxy(billingConfig(port));
		proxy.register("spender", 10, null);
		// 10.5 is more than the 10 registered, so billing answers SHORT_BALANCE and gives its text
		// as the cause.
		Message msg = proxy.freezeMoney("spender", 10.5f, null);
		assertEquals(BillingServer.SHORT_BALANCE, msg.getCode());
		assertEquals("Balance too short.", msg.getCause());
	}

	@Test
	public void unreachableBillingGivesMinusOne() throws Exception {
		// Nothing listens on a fresh free port, and the proxy reports -1 instead of throwing.
		BillingProxy proxy = new BillingProxy(billingConfig(freePort()));
		assertEquals(-1, proxy.queryBalanceString("anyone").getCode());
	}

	@Test
	public void fortuneRechargeShowsInTheBalance() throws Exception {
		FortuneProxy proxy = new FortuneProxy(new FortuneConfig("127.0.0.1", port, "xlol", "secret", "XLOL", 5000));
		proxy.rechargeMoney("gamer", 300, null);
		proxy.rechargeMoney("gamer", 45, "bonus");
		// 300 plus 45 gives 345, which the balance string shows at its start, zero-padded to 11
		// digits.
		assertTrue(proxy.queryBalance("gamer").startsWith("00000000345"));
	}

	@Test(expected = XLOLException.class)
	public void fortuneRollbackThatBillingRefusesThrows() throws Exception {
		FortuneProxy proxy = new FortuneProxy(new FortuneConfig("127.0.0.1", port, "xlol", "secret", "XLOL", 5000));
		proxy.rechargeMoney("roller", 5, null);
		String freezeId = proxy.freezeMoney("roller", 5, null);
		proxy.rollbackFreezedMoney(freezeId);
		// The first rollback uses up the freeze id, so this second one is the call expected to
		// throw.
		proxy.rollbackFreezedMoney(freezeId);
	}

	@Test(expected = XLOLException.class)
	public void fortuneFreezeBeyondTheBalanceThrows() throws Exception {
		FortuneProxy proxy = new FortuneProxy(new FortuneConfig("127.0.0.1", port, "xlol", "secret", "XLOL", 5000));
		proxy.rechargeMoney("saver", 5, null);
		// 6 is above the 5 recharged, so billing refuses the freeze.
		proxy.freezeMoney("saver", 6, null);
	}
}
