/*
 * Window listener that hides the dialog held by the shared Chess object whenever the user asks to
 * close that window.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class DialogCloseHandler extends WindowAdapter {
	private final Chess chess;
	DialogCloseHandler(Chess chess) {
		this.chess = chess;
	}
	public void windowClosing(WindowEvent e) {
		chess.dialog.setVisible(false);
	}
}
