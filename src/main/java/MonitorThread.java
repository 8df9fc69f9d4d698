/**
 * Aktualisiert periodisch die Monitor-Anzeige:
 * 
 */
final class MonitorThread extends Thread {
	private final Chess chess;

	MonitorThread(Chess chess) {
		this.chess = chess;
	}

	public void run() {
		// The flag is checked before each pause, so one refresh may still follow clearing it.
		while (chess.monitor) {
			try {
				// This gives about three refreshes per second.
				Thread.sleep(333);
			} catch (InterruptedException exc) {
			}
			chess.writeMonitor();
		}
	}
}
