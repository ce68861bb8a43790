/*
 * Tests the user proxies against a UserInfoServer fed from stubs/users.txt and a BillingServer,
 * both started once on free ports. UserInfoProxy works over a socket pool that each test opens and
 * closes. GameUserProxy is built from host, port and a number. UserAndBillProxy checks the user
 * before passing money calls on to billing, in a pooled form and a host-and-port form. peer
 * provides scripted servers for two cases the other servers cannot show: a server that closes
 * without answering, and one that replies in pieces.
 */
package com.cyvolio.xlol.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.cyvolio.server.common.socketpool.XLSocketPoolConfig;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.BillingServer;
import standin.UserInfoServer;

public class UserProxiesTest {
	private static int userPort;
	private static int billingPort;

	@BeforeClass
	public static void startStandIns() throws Exception {
		userPort = BillingProxiesTest.freePort();
		billingPort = BillingProxiesTest.freePort();
		// The users file path is relative, so the tests must run from the directory that holds
		// stubs.
		UserInfoServer.main(new String[] { String.valueOf(userPort), "stubs/users.txt" });
		BillingServer.main(new String[] { String.valueOf(billingPort) });
	}

	@Test
	public void userInfoProxyAnswersOnItsPool() throws Exception {
		UserInfoProxy proxy = new UserInfoProxy(new XLSocketPoolConfig(userPort, "127.0.0.1", true));
		proxy.openConnections();
		try {
			// A known user's info starts with 200; authenticateUser gives 0 for the right password
			// and 1 for a wrong one.
			assertTrue(proxy.getUserInfo("alice").startsWith("200"));
			assertEquals(0, proxy.authenticateUser("alice", "alice-pw"));
			assertEquals(1, proxy.authenticateUser("alice", "bob-pw"));
		} finally {
			proxy.closeConnections();
		}
	}

	@Test
	public void userInfoProxyReportsAConnectionTheServerClosedAsAnErrorAndDropsIt() throws Exception {
		// This peer reads the request, then closes the socket without answering.
		try (ServerSocket server = peer(s -> s.getInputStream().read(new byte[512]))) {
			UserInfoProxy proxy = new UserInfoProxy(new XLSocketPoolConfig(server.getLocalPort(), "127.0.0.1", true));
			proxy.openConnections();
			try {
				assertThrows(XLOLException.class, () -> proxy.getUserInfo("alice"));
				assertThrows(XLOLException.class, () -> proxy.authenticateUser("alice", "alice-pw"));
				// No idle connection is left, so both broken sockets were dropped rather than
				// returned to the pool.
				assertEquals(0, proxy.getIdleConnections());
			} finally {
				proxy.closeConnections();
			}
		}
	}

	@Test
	public void gameUserProxyWaitsForAReplyInPiecesAndClosesEachSocket() throws Exception {
		AtomicInteger closed = new AtomicInteger();
		try (ServerSocket server = peer(s -> {
			DataInputStream in = new DataInputStream(s.getInputStream());
			byte[] request = new byte[in.readInt()];
			in.readFully(request);
			// A 10-byte reply: length 6, then the first two request bytes echoed, then four zero
			// characters.
			byte[] reply = { 0, 0, 0, 6, request[0], request[1], '0', '0', '0', '0' };
			s.setTcpNoDelay(true);
			// Each piece is an offset and a count: bytes 0 to 1 of the length, then 2 to 6, then 7
			// to 9, 200 ms apart.
			for (int[] piece : new int[][] { { 0, 2 }, { 2, 5 }, { 7, 3 } }) {
				s.getOutputStream().write(reply, piece[0], piece[1]);
				Thread.sleep(200);
			}
			s.setSoTimeout(5000);
			// read gives -1 only when the proxy closes its end. If five seconds pass first, the
			// timeout throws and the close is not counted.
			if (in.read() < 0) {
				closed.incrementAndGet();
			}
		})) {
			GameUserProxy proxy = new GameUserProxy("127.0.0.1", server.getLocalPort(), 5000);
			assertTrue(proxy.authenticateUser("bob", "bob-pw", "game1"));
			assertTrue(proxy.userExists("bob"));
			long deadline = System.currentTimeMillis() + 5000;
			// Two calls use two sockets, so this waits up to five seconds for both closes.
			while (closed.get() < 2 && System.currentTimeMillis() < deadline) {
				Thread.sleep(50);
			}
			assertEquals(2, closed.get());
		}
	}

	@Test
	public void gameUserProxyChecksPasswordsAndUsers() throws Exception {
		GameUserProxy proxy = new GameUserProxy("127.0.0.1", userPort, 5000);
		assertTrue(proxy.authenticateUser("bob", "bob-pw", "game1"));
		assertFalse(proxy.authenticateUser("bob", "alice-pw", "game1"));
		assertTrue(proxy.userExists("bob"));
		assertFalse(proxy.userExists("nobody"));
	}

	@Test
	public void pooledUserAndBillProxyBillsOnlyKnownUsers() throws Exception {
		UserAndBillProxy proxy = new UserAndBillProxy(new XLSocketPoolConfig(userPort, "127.0.0.1", true),
				BillingProxiesTest.billingConfig(billingPort));
		try {
			// The pooled and framed tests use different users because billing keeps accounts
			// across tests, and the helper needs a user that billing has not seen.
			billsOnlyKnownUsers(proxy, "alice");
		} finally {
			proxy.closeConnections();
		}
	}

	@Test
	public void framedUserAndBillProxyBillsOnlyKnownUsers() throws Exception {
		billsOnlyKnownUsers(new UserAndBillProxy("127.0.0.1", userPort, 5000, BillingProxiesTest.billingConfig(billingPort)), "bob");
	}

	private interface Peer {
		void talk(Socket socket) throws Exception;
	}

	/** A loopback server that talks to each connection in turn, then closes it, on a daemon thread. */
	private static ServerSocket peer(Peer peer) throws IOException {
		ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(() -> {
			// Closing the server makes accept throw; the catch swallows that, and the loop ends on
			// isClosed.
			while (!server.isClosed()) {
				try (Socket socket = server.accept()) {
					peer.talk(socket);
				} catch (Exception e) {
					// the next connection, or the end
				}
			}
		});
		// As a daemon, the thread does not keep the JVM alive after the tests.
		thread.setDaemon(true);
		thread.start();
		return server;
	}

	/** The user must be in stubs/users.txt and not yet known to billing. */
	private void billsOnlyKnownUsers(UserAndBillProxy proxy, String user) throws Exception {
		// stranger is not in the users file, so recharge and freeze return code 2 without creating
		// a billing account. The balance query still reaches billing, which answers UNKNOWN_USER.
		assertEquals(2, proxy.rechargeMoney("stranger", 10, null).getCode());
		assertEquals(2, proxy.freezeMoney("stranger", 1, null).getCode());
		assertEquals(BillingServer.UNKNOWN_USER, proxy.queryBalanceString("stranger").getCode());

		// Recharging 40 creates the account; freezing 15 leaves 25 in the bill and 15 frozen.
		assertEquals(0, proxy.rechargeMoney(user, 40, null).getCode());
		assertEquals(0, proxy.freezeMoney(user, 15, null).getCode());
		BillBalanceModel model = (BillBalanceModel) proxy.queryBalanceModel(user).getValue();
		assertEquals(25f, model.getBill(), 0.001f);
		assertEquals(15f, model.getFreezedBill(), 0.001f);
	}
}
