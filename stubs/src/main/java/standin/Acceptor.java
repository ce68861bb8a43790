/*
 * Part of the stand-ins for the outside billing and user-info systems: the accept loop that
 * both share. Not the real thing.
 */
package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.Consumer;

final class Acceptor {
	/** Binds 127.0.0.1 on the port; a non-daemon thread accepts, each connection gets its own. */
	static void start(int port, String name, Consumer<Socket> handler) throws IOException {
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try {
				while (true) {
					Socket socket = server.accept();
					new Thread(() -> handler.accept(socket)).start();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}, name).start();
	}
}
