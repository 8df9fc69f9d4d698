/*
 * Reacts to a close request on its window by hiding the Chess object's dialog through
 * setVisible(false).
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class DialogWindowCloser extends WindowAdapter {
	private final Chess chess;
	DialogWindowCloser(Chess chess) {
		this.chess = chess;
	}
	public void windowClosing(WindowEvent e) {
		chess.dialog.setVisible(false);
	}
}
