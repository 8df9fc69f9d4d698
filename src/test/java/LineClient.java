import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

// Line client for the tests of the chess server and the window's remote control.
class LineClient {
	BufferedReader reader;
	PrintWriter writer;

	LineClient(int port) throws Exception {
		Socket socket = null;
		// The server opens its port on its own thread: try until it listens.
		for (int i = 0; socket == null; i++) {
			try {
				socket = new Socket("127.0.0.1", port);
			} catch (IOException e) {
				if (i == 100) throw e;
				Thread.sleep(50);
			}
		}
		socket.setSoTimeout(20000);
		reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		writer = new PrintWriter(socket.getOutputStream(), true);
	}

	static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	String read() throws IOException {
		return reader.readLine();
	}

	String send(String line) throws IOException {
		writer.println(line);
		return read();
	}
}
