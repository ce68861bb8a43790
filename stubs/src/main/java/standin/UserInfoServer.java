/*
 * Stand-in for the outside user-info system, which serves UserInfoProxy (text requests on kept
 * connections) and GameUserProxy (binary frames): not the real thing. Users and passwords come
 * from a file of "user password" lines.
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Both clients share one port. A binary frame starts with a 4-byte big-endian length, so its
 * first byte is 0; a text request starts with a letter.
 */
public class UserInfoServer {
	public static final String UNKNOWN_USER = "2001";
	public static final String WRONG_PASSWORD = "2002";
	public static final String UNKNOWN_COMMAND = "2003";

	private Map<String, String> passwords = new HashMap<String, String>();

	/** args[0] is the port, args[1] the users file; accepts on a non-daemon thread and returns. */
	public static void main(String[] args) throws IOException {
		Acceptor.start(Integer.parseInt(args[0]), "userinfo-server", new UserInfoServer(args[1])::serve);
	}

	/** Blank lines and lines starting with '#' are skipped. */
	private UserInfoServer(String usersFile) throws IOException {
		for (String line : Files.readAllLines(Paths.get(usersFile))) {
			String[] fields = line.trim().split("\\s+");
			if (fields.length == 2 && !fields[0].startsWith("#")) {
				passwords.put(fields[0], fields[1]);
			}
		}
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			byte[] buf = new byte[512];
			int length = in.read(buf);
			if (length > 0 && buf[0] == 0) {
				// One frame, then close.
				DataInputStream frame = new DataInputStream(new SequenceInputStream(new ByteArrayInputStream(buf, 0, length), in));
				int frameLength = frame.readInt();
				if (frameLength >= 12 && frameLength <= 1024) {
					byte[] data = new byte[frameLength];
					frame.readFully(data);
					out.write(answerFrame(data));
				}
				return;
			}
			// Each text request arrives as one write, with no terminator; the connection is kept.
			while (length > 0) {
				out.write(answerText(new String(buf, 0, length, "UTF-8")).getBytes("GBK"));
				length = in.read(buf);
			}
		} catch (IOException e) {
			// The client went away.
		}
	}

	/** "200" for a known user or right password, "404" unknown user, "401" wrong password. */
	private String answerText(String request) {
		String[] lines = request.split("\n", -1);
		if (lines[0].equals("getusrinfor") && lines.length == 2) {
			return passwords.containsKey(lines[1]) ? "200\n" + lines[1] : "404";
		}
		if (lines[0].equals("checkpsw") && lines.length == 3) {
			String password = passwords.get(lines[1]);
			return password == null ? "404" : password.equals(lines[2]) ? "200" : "401";
		}
		return "400";
	}

	/** Serial 2, command 10, then 20-byte fields; the reply echoes the serial, then a code. */
	private byte[] answerFrame(byte[] data) throws IOException {
		String command = new String(data, 2, 10);
		String reply;
		if (command.equals("AUTH_USR  ") && data.length >= 72) {
			String password = passwords.get(field(data, 0));
			reply = password == null ? UNKNOWN_USER + "Unknown user."
					: password.equals(field(data, 1)) ? "0000" : WRONG_PASSWORD + "Wrong password.";
		} else if (command.equals("EXISTS_USR") && data.length >= 32) {
			reply = passwords.containsKey(field(data, 0)) ? "0000" : UNKNOWN_USER + "Unknown user.";
		} else {
			reply = UNKNOWN_COMMAND + "Unknown command.";
		}
		byte[] text = reply.getBytes("GBK");
		return ByteBuffer.allocate(6 + text.length).putInt(2 + text.length).put(data[0]).put(data[1]).put(text).array();
	}

	/** The proxy pads fields with spaces on the left. */
	private static String field(byte[] data, int index) {
		return new String(data, 12 + 20 * index, 20).trim();
	}
}
