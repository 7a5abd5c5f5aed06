// Stand-in for the sync/activation server (SyncController.host / .port, raw TCP, sync.example:62000).
// It always refuses activation: an auth request (type 100) gets the reply [100][12][2], little-endian
// int32s, in one write. Any other request (e.g. a voice-data download, type 101) is closed unanswered.
// Start: java -cp <test classes> stubs.SyncServerStub [port]   (listens on 127.0.0.1; 0 = any free port)
package stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class SyncServerStub implements Runnable {
	final ServerSocket server;

	public SyncServerStub(int port) throws IOException {
		server = new ServerSocket(port, 10, InetAddress.getByName("127.0.0.1"));
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public SyncServerStub start() {
		Thread thread = new Thread(this);
		thread.setDaemon(true);
		thread.start();
		return this;
	}

	public void close() throws IOException {
		server.close();
	}

	public void run() {
		while (!server.isClosed()) {
			try (Socket socket = server.accept()) {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				byte[] header = new byte[12];
				in.readFully(header);
				int type = toInt(header, 0);
				int length = toInt(header, 4);
				in.readFully(new byte[Math.max(0, length - 12)]);
				if (type == 100) {
					OutputStream out = socket.getOutputStream();
					out.write(new byte[] { 100, 0, 0, 0, 12, 0, 0, 0, 2, 0, 0, 0 });
					out.flush();
				}
			} catch (IOException e) {
				// a dropped client or the closed server socket: nothing to answer
			}
		}
	}

	static int toInt(byte[] b, int off) {
		return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | (b[off + 3] & 0xFF) << 24;
	}

	public static void main(String[] args) throws IOException {
		SyncServerStub stub = new SyncServerStub(args.length > 0 ? Integer.parseInt(args[0]) : 62000);
		System.out.println("sync stand-in listening on 127.0.0.1:" + stub.getPort());
		stub.run();
	}
}
