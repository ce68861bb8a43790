/*
 * Starts one server for the whole class through XLOLLauncher.main from a settings file in a
 * temporary folder, and stops it through that file's shutdown port after all tests. Tests reach it
 * over plain sockets. frame builds a length-prefixed, AES-encrypted request, and reply reads and
 * decrypts the answer. ECHO is the only command the shared settings name. Tests that need the
 * server's context send a request first, because EchoCommand stores the context in a static field
 * as it runs. The server and the sql helper open one in-memory H2 database by the same URL, so
 * rows written here are what checkIP and the map loader read.
 */
package com.cyvolio.xlol.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyvolio.server.common.launch.ServiceConfig;
import com.cyvolio.server.common.util.AESUtil;
import com.cyvolio.server.common.util.CommonUtil;
import com.cyvolio.xlol.spt.CustomerID;
import com.cyvolio.xlol.spt.CustomerIdMapDBLoader;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The server as XLOLLauncher.main starts it from a settings file, and as clients reach it. */
public class XLOLServerTest {
	/**
	 * Set as the server's publicAESKey and used by frame and reply, so both ends encrypt with the
	 * same key.
	 */
	private static final String KEY = "0123456789abcdef";
	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, and INIT runs the
	 * schema script as each connection opens.
	 */
	private static final String DB = "jdbc:h2:mem:xlol-test;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:xlol-schema.sql'";

	/**
	 * As a class rule, the folder exists before startServer runs and is removed only after
	 * shutdownStopsTheServer has run.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static int port;
	private static String config;
	/**
	 * The server loads the customer map from this file at start, and the clearing task writes the
	 * map back to it; its path is the configured map name plus .tmp.
	 */
	private static File mapFile;

	@BeforeClass
	public static void startServer() throws Exception {
		String mapName = new File(folder.getRoot(), "customer-map").getPath();
		mapFile = new File(mapName + ".tmp");
		// Written before the launch so that it is loaded at start: the first line is the entry
		// count, and each further line is a customer number and ID, so 1001 maps to alice.
		Files.write(mapFile.toPath(), Arrays.asList("1", "1001,alice"));
		port = freePort();
		Properties settings = settings(port, mapName);
		// settings leaves the key out, so only servers whose callers add it start;
		// withoutPublicKeyNothingStarts relies on that.
		settings.setProperty("publicAESKey", KEY);
		config = write(settings, "xlol.properties");
		XLOLLauncher.main(new String[] { "-startup", "-config", config });
	}

	@AfterClass
	public static void shutdownStopsTheServer() throws Exception {
		// Reads the shutdown port from the same settings file, then waits until the service port
		// refuses connections.
		XLOLLauncher.main(new String[] { "-shutdown", "-config", config });
		assertRefused(port);
	}

	@Test
	public void encryptedRequestReachesItsCommandAndTheReplyComesBackEncrypted() throws Exception {
		assertEquals("OK:", request(null, "ECHO", ""));
	}

	@Test
	public void aFrameThatArrivesInPiecesIsWaitedForAndDecoded() throws Exception {
		byte[] frame = frame("ECHO", "");
		try (Socket socket = new Socket("127.0.0.1", port)) {
			// With Nagle's delay off, each small write tends to leave as its own segment, and the
			// sleeps give the server one read per piece.
			socket.setTcpNoDelay(true);
			socket.setSoTimeout(5000);
			// The length prefix is cut, then the body.
			int[] cuts = { 0, 2, 9, frame.length };
			// With cuts 0, 2, 9 and the frame length, the writes carry bytes 0 to 1 (half the
			// prefix), 2 to 8 (the rest of the prefix and five body bytes), then 9 to the end.
			for (int i = 1; i < cuts.length; i++) {
				socket.getOutputStream().write(frame, cuts[i - 1], cuts[i] - cuts[i - 1]);
				Thread.sleep(200);
			}
			assertEquals("OK:", reply(socket));
		}
	}

	@Test
	public void requestForACommandNoSettingNamesClosesTheSession() throws Exception {
		// No command.NOPE setting exists, so the server closes the session and reply meets the end
		// of the stream.
		assertNull(request(null, "NOPE", ""));
	}

	@Test
	public void checkIpLetsTheServersOwnAddressAndItsSubnetPass() throws Exception {
		assertEquals("OK:cp9,x", request("127.0.0.1", "ECHO", "cp9,x"));
		assertEquals("OK:cp9,x", request("127.0.0.5", "ECHO", "cp9,x"));
	}

	@Test
	public void checkIpLetsAPeerOutsideTheSubnetPassOnlyAsAVerifiedCopartner() throws Exception {
		sql("MERGE INTO copartner (cp_id, password, ip) KEY (cp_id, ip) VALUES ('cp1', 'secret', '127.0.1.6')");
		assertEquals("OK:cp1,secret", request("127.0.1.6", "ECHO", "cp1,secret"));
		assertNull(request("127.0.1.7", "ECHO", "cp1,secret"));
	}

	@Test
	public void customerMapIsLoadedAtStartAndTheClearingTaskSavesIt() throws Exception {
		// Sent only for its side effect of storing the context in EchoCommand.lastContext.
		request(null, "ECHO", "");
		XLOLServiceContext context = EchoCommand.lastContext;
		assertEquals("alice", context.getCustomerIdMap().get("1001"));
		// The put holds the map's own monitor, because the server's clearing task reads the same
		// map.
		synchronized (context.getCustomerIdMap()) {
			context.getCustomerIdMap().put("1002", "bob");
		}
		// The task runs at the interval of 100 set in settings. This loop polls the file for up to
		// five seconds; on timeout, the check below fails.
		long deadline = System.currentTimeMillis() + 5000;
		while (!Files.readAllLines(mapFile.toPath()).contains("1002,bob") && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
		}
		// containsAll is used because the saved line order is not fixed; 2 is the updated count
		// line.
		assertTrue(Files.readAllLines(mapFile.toPath()).containsAll(Arrays.asList("2", "1001,alice", "1002,bob")));
	}

	@Test
	public void dbLoaderReadsTheRowsUpdatedSinceTheDate() throws Exception {
		request(null, "ECHO", "");
		// One row is updated before the cut-off passed to load and one after it. Since the query
		// keeps update_time at or after the date, only 2002 comes back.
		sql("MERGE INTO customer_map VALUES ('2001', 'old', TIMESTAMP '2026-01-01 00:00:00')",
				"MERGE INTO customer_map VALUES ('2002', 'new', TIMESTAMP '2026-03-01 00:00:00')");
		Map<String, CustomerID> map = new CustomerIdMapDBLoader(EchoCommand.lastContext)
				.load(CommonUtil.parseDate("2026-02-01 00:00:00"));
		assertEquals(1, map.size());
		assertEquals("new", map.get("2002").getUserId());
	}

	@Test
	public void withoutPublicKeyNothingStarts() throws Exception {
		// A second launch on its own ports and map name, so it cannot disturb the running server.
		int otherPort = freePort();
		Properties settings = settings(otherPort, new File(folder.getRoot(), "other").getPath());
		XLOLLauncher.main(new String[] { "-startup", "-config", write(settings, "nokey.properties") });
		assertRefused(otherPort);
		// Neither the service port nor the shutdown listener may have opened.
		assertRefused(Integer.parseInt(settings.getProperty("shutdownPort")));
	}

	public static class CustomContext extends XLOLServiceContext {
	}

	@Test
	public void everyContextPathGetsBothUserProxiesTheMapFileAndTheGameId() throws Exception {
		// Three paths: no contextClass gives the default context, a loadable class gives that
		// class, and a name that does not load falls back to the default.
		String[] contextClasses = { null, CustomContext.class.getName(), "no.such.Context" };
		Class<?>[] expected = { XLOLServiceContext.class, CustomContext.class, XLOLServiceContext.class };
		for (int i = 0; i < contextClasses.length; i++) {
			Properties settings = settings(freePort(), "map");
			settings.setProperty("publicAESKey", KEY);
			settings.setProperty("gameId", "g7");
			// Enabled, but pointed at port 1 on loopback; the test expects the proxy to be built
			// with no idle connection.
			settings.setProperty("userInfoProxyDisabled", "no");
			settings.setProperty("userInfoServerAddress", "127.0.0.1");
			settings.setProperty("userInfoServerPort", "1");
			if (contextClasses[i] != null) {
				settings.setProperty("contextClass", contextClasses[i]);
			}
			XLOLServiceContext context = (XLOLServiceContext) new XLOLLauncher()
					.initContext(new ServiceConfig(write(settings, "context.properties")));
			assertEquals(expected[i], context.getClass());
			assertEquals("map", context.getCustomerIdMapFileName());
			assertEquals("g7", context.getGameId());
			assertEquals(0, context.getUserInfoProxy().getIdleConnections());
			assertNotNull(context.getGameUserProxy());
		}
	}

	/**
	 * Base settings for every launch. Billing and user-info proxies are off, and the database user
	 * is sa, as in sql. Each call takes a fresh shutdown port, and callers add publicAESKey when
	 * they want a server.
	 */
	private static Properties settings(int serverPort, String mapName) throws IOException {
		Properties settings = new Properties();
		settings.setProperty("services", XLOLService.class.getName());
		settings.setProperty("shutdownPort", String.valueOf(freePort()));
		settings.setProperty("serverPort", String.valueOf(serverPort));
		settings.setProperty("command.ECHO", EchoCommand.class.getName());
		settings.setProperty("customerIdMapFileName", mapName);
		settings.setProperty("clearCustomerMapTaskInterval", "100");
		settings.setProperty("localDriverClassName", "org.h2.Driver");
		settings.setProperty("localUrl", DB);
		settings.setProperty("billingProxyDisabled", "yes");
		settings.setProperty("userInfoProxyDisabled", "yes");
		settings.setProperty("localUserName", "sa");
		return settings;
	}

	private static String write(Properties settings, String name) throws IOException {
		File file = new File(folder.getRoot(), name);
		try (FileWriter writer = new FileWriter(file)) {
			settings.store(writer, null);
		}
		return file.getPath();
	}

	/**
	 * Port 0 lets the system choose a port. The socket closes before the number is returned, so
	 * the caller can bind it.
	 */
	private static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** NIO closes a listening socket at the selector's next turn, so this waits a little for it. */
	private static void assertRefused(int port) throws Exception {
		// While connections still succeed, the loop retries every 50 ms. After five seconds,
		// assertFalse fails and names the port. A refused connection returns at once.
		long deadline = System.currentTimeMillis() + 5000;
		while (true) {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				assertFalse("port " + port + " is open", System.currentTimeMillis() > deadline);
				Thread.sleep(50);
			} catch (ConnectException expected) {
				return;
			}
		}
	}

	private static void sql(String... statements) throws Exception {
		// Opens its own connection to the in-memory database the server uses, by the same URL, and
		// runs the statements in the order given.
		try (Connection connection = DriverManager.getConnection(DB, "sa", ""); Statement statement = connection.createStatement()) {
			for (String sql : statements) {
				statement.execute(sql);
			}
		}
	}

	/** Sends one request from the given local address; the decrypted reply, or null if the server closed. */
	private static String request(String from, String command, String data) throws Exception {
		try (Socket socket = new Socket()) {
			if (from != null) {
				// Port 0 picks any free local port; the bound address is the peer address that the
				// server's checkIP sees.
				socket.bind(new InetSocketAddress(InetAddress.getByName(from), 0));
			}
			socket.connect(new InetSocketAddress("127.0.0.1", port));
			socket.setSoTimeout(5000);
			socket.getOutputStream().write(frame(command, data));
			return reply(socket);
		}
	}

	private static byte[] frame(String command, String data) throws Exception {
		// The plain body is the command, run through formatString with width 10 and space fill,
		// then tk, then the data.
		byte[] plain = (CommonUtil.formatString(command, 10, ' ', false) + "tk" + data).getBytes("UTF-8");
		byte[] body = AESUtil.encrypt(plain, AESUtil.makeKey(KEY.getBytes("UTF-8")));
		// Layout: four length bytes from intToByteArray, then the encrypted body, so a 32-byte
		// body makes a 36-byte frame.
		byte[] frame = new byte[4 + body.length];
		System.arraycopy(CommonUtil.intToByteArray(body.length), 0, frame, 0, 4);
		System.arraycopy(body, 0, frame, 4, body.length);
		return frame;
	}

	/** The decrypted reply, or null if the server closed. */
	private static String reply(Socket socket) throws Exception {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		int length;
		try {
			// DataInputStream reads the length big-endian. End of stream before it means the
			// server closed without answering.
			length = in.readInt();
		} catch (java.io.EOFException closed) {
			return null;
		}
		byte[] reply = new byte[length];
		in.readFully(reply);
		return new String(AESUtil.decrypt(reply, AESUtil.makeKey(KEY.getBytes("UTF-8"))), "UTF-8");
	}
}
