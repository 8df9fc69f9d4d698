/*
 * Drives the window that main creates by sending ActionEvents to its buttons on the AWT event
 * thread, then reads button labels and the dialog content. start picks the newest Frame, click
 * waits until any search has finished, and close disposes window and dialog after each test, so
 * every test starts from a fresh game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Label;
import java.awt.TextArea;
import java.awt.event.ActionEvent;

import org.junit.After;
import org.junit.Test;

// Runs the window as main() creates it; needs a display (xvfb-run).
public class ChessTest {
	Chess chess;

	Chess start(String... args) {
		Chess.main(args);
		Frame[] frames = Frame.getFrames();
		// The newest entry of getFrames is taken as the window main just made.
		return chess = (Chess) frames[frames.length - 1];
	}

	@After
	public void close() {
		chess.dialog.dispose();
		chess.dispose();
	}

	/**
	 * Searches nested containers depth first by action command; squares are found by names like
	 * "e4", tools by their command, and null is returned when none matches.
	 */
	static Button button(Container container, String command) {
		for (Component component : container.getComponents()) {
			if (component instanceof Button && ((Button) component).getActionCommand().equals(command))
				return (Button) component;
			if (component instanceof Container && button((Container) component, command) != null)
				return button((Container) component, command);
		}
		return null;
	}

	// Clicks the button of that command, in the window or in its dialog, and waits for the search.
	void click(String... commands) throws Exception {
		for (String command : commands) {
			// The window is searched first; promotion buttons exist only in the dialog.
			Button button = button(chess, command) != null ? button(chess, command) : button(chess.dialog, command);
			// invokeAndWait returns after actionPerformed, so for PLAY the monitor flag is already
			// set when the wait loop starts.
			EventQueue.invokeAndWait(() -> button.dispatchEvent(
				new ActionEvent(button, ActionEvent.ACTION_PERFORMED, command)));
			while (chess.monitor) Thread.sleep(20);
		}
	}

	String at(String square) {
		return button(chess, square).getLabel();
	}

	String board() {
		String board = "";
		// Joins all 64 labels so a whole position can be compared at once.
		for (SquareButton square : chess.squares) board += square.getLabel() + "/";
		return board;
	}

	String message() {
		assertTrue(chess.dialog.isVisible());
		// Expects the dialog to hold a Label as its first component.
		return ((Label) chess.dialog.getComponent(0)).getText();
	}

	@Test
	public void clickedMoveGetsTheEngineReply() throws Exception {
		start();
		click("e2", "e4");
		assertEquals("P", at("e4"));
		assertEquals("", at("e2"));
		// lineOut holds the engine's reply, such as "e7e5": its start square must be empty and its
		// target must show a lowercase piece.
		String reply = chess.engine.lineOut;
		assertEquals("", at(reply.substring(0, 2)));
		assertEquals(at(reply.substring(2, 4)).toLowerCase(), at(reply.substring(2, 4)));
		assertNotEquals("", at(reply.substring(2, 4)));
	}

	@Test
	public void illegalClicksShowTheMessage() throws Exception {
		start();
		String board = board();
		click("e2", "e5");
		// The refused move leaves every label as before.
		assertEquals(board, board());
		assertEquals("Unerlaubter Zug.", message());
	}

	@Test
	public void setupPlacesPiecesAndRefusesPositionWithoutKings() throws Exception {
		start();
		click("SETUPON", "CLEAR", "SETUPOFF");
		assertEquals("Illegale Position.", message());
		assertEquals("", at("e1"));
		// SETUPOFF was refused, so the window is still in setup and the setup tools stay enabled.
		assertTrue(button(chess, "CLEAR").isEnabled());
		// In setup mode each click sends NEXT for the square; six clicks on the emptied e1 give
		// the king.
		click("e1", "e1", "e1", "e1", "e1", "e1");
		assertEquals("K", at("e1"));
		assertTrue(chess.engine.isSetup());
	}

	@Test
	public void backAndGameRecord() throws Exception {
		start();
		click("PLAYER", "e2", "e4", "Partie");
		// After PLAYER no reply was played, so the record holds only e2e4.
		assertEquals("e2e4  ", ((TextArea) chess.dialog.getComponent(0)).getText());
		click("BACK");
		assertEquals("P", at("e2"));
		assertEquals("", at("e4"));
	}

	@Test
	public void promotionOffersTheAllowedPieces() throws Exception {
		start();
		chess.engine.execute("FEN 4k3/1P6/8/8/8/8/8/4K3 w - - 0 1");
		chess.engine.execute("PRMTO {QN}");
		click("b7", "b8");
		// The engine was limited to queen and knight, so the dialog has no rook button.
		assertNull(button(chess.dialog, "b7b8R"));
		click("b7b8N");
		assertEquals("N", at("b8"));
		// King and knight against king ends the game with the MATERIAL message.
		assertEquals("MATERIAL", message());
	}

	@Test
	public void monitorRunsDuringSearchAndStoppEndsIt() throws Exception {
		start();
		chess.engine.execute("FEN r1bqkb1r/pppp1ppp/2n2n2/4p3/2B1P3/5N2/PPPP1PPP/RNBQK2R w KQkq - 4 4");
		// A deep ply limit and a long time keep the search running while the test looks at the
		// monitor line.
		chess.engine.execute("PLY 9");
		chess.engine.execute("TIME 3000");
		Button play = button(chess, "PLAY");
		// Dispatched without click, which would wait until the search is over.
		EventQueue.invokeAndWait(() -> play.dispatchEvent(new ActionEvent(play, ActionEvent.ACTION_PERFORMED, "PLAY")));
		// Polls for at most 100 × 50 ms = 5 s.
		for (int i = 0; i < 100 && chess.monitorLine.getText().equals(""); i++) Thread.sleep(50);
		assertTrue(chess.monitorLine.getText().startsWith("Tiefe "));
		assertTrue(chess.monitor);
		click("Stopp");
		// click returns only after the search thread's PLAY has finished and cleared the monitor
		// flag.
		assertEquals(-1, chess.engine.colorToMove);
	}

	@Test
	public void remoteClientPlaysOnTheWindowsBoard() throws Exception {
		int port = LineClient.freePort();
		start("" + port, "geheim");
		LineClient client = new LineClient(port);
		assertEquals("ENTER PASSWORD", client.read());
		assertEquals("Ok.", client.send("geheim"));
		String reply = client.send("d2d4").trim();
		assertEquals("P", at("d4"));
		assertEquals("", at(reply.substring(0, 2)));
		assertNotEquals("", at(reply.substring(2, 4)));
		// Commands on one line are run in turn; BACK takes the engine's reply back, emptying its
		// target square.
		assertEquals("Ok.", client.send("PLAYER;BACK;"));
		assertEquals("", at(reply.substring(2, 4)));
		// A connection that ends without QUIT leaves the next one served.
		client.reader.close();
		LineClient intruder = new LineClient(port);
		assertEquals("ENTER PASSWORD", intruder.read());
		assertNull(intruder.send("falsch"));
	}
}
