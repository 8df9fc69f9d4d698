/*
 * Opens a listening socket on the Chess object's remote port, stores it in that object, then
 * accepts connections and passes each one to remoteControl before accepting the next.
 */
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Threads zum Betrieb des Servers im Netzwerk:
 * 
 */

final class RemoteServerThread extends Thread {
	private final Chess chess;

	RemoteServerThread(Chess chess) {
		this.chess = chess;
	}

	public void run() {
		try {
			// If creation fails, the field keeps its earlier value and the error is only printed.
			chess.rmtSocket = new ServerSocket(chess.remotePort);
		} catch (SecurityException exc) {
			System.out.println("Unzulässige Operation.");
		} catch (IOException exc) {
			System.out.println("Fehler bei I/O-Operation.");
		}
		if (chess.rmtSocket != null) {
			System.out.println("Server gestartet.");
		}
		// The loop ends only once the shared field reads null; failed accepts are printed and
		// retried.
		while (chess.rmtSocket != null) {
			try {
				Socket socket = chess.rmtSocket.accept();
				// This runs on this thread, so the next accept waits until it returns.
				chess.remoteControl(socket);
			} catch (IOException exc) {
				System.out.println("Fehler bei I/O-Operation.");
			} catch (SecurityException exc) {
				System.out.println("Unzulässige Operation.");
			}
		}
		System.out.println("Server angehalten.");
	}
}
