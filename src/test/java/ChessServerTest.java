/*
 * Starts ChessServer on a free port and talks to it over real sockets with LineClient, checking
 * the password prompt, moves and engine replies, setup commands, game-end answers and several
 * commands on one line.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ChessServerTest {

	@Test
	public void clientPlaysAGameAgainstTheServer() throws Exception {
		int port = LineClient.freePort();
		// main returns while the server listens on its own thread; LineClient retries until it
		// connects.
		ChessServer.main(new String[] {"" + port, "geheim"});

		LineClient intruder = new LineClient(port);
		assertEquals("ENTER PASSWORD", intruder.read());
		// After a wrong password the server closes the connection, so readLine returns null.
		assertNull(intruder.send("falsch"));

		LineClient client = new LineClient(port);
		assertEquals("ENTER PASSWORD", client.read());
		assertEquals("Ok.", client.send("geheim"));
		String reply = client.send("e2e4");
		assertEquals("Unerlaubter Zug.", client.send("e2e5"));
		// The position the server holds is the one after e2e4 and the move it replied.
		EngineHandle game = new EngineHandle();
		game.execute("NEW");
		game.execute("e2e4  ");
		// The reply is trimmed and given the two trailing spaces that move commands use.
		game.execute(reply.trim() + "  ");
		assertEquals(game.getFEN(), client.send("GETFEN"));
		assertNull(client.send("QUIT"));
	}

	@Test
	public void serverAnswersSetupAndGameEnd() throws Exception {
		int port = LineClient.freePort();
		ChessServer.main(new String[] {"" + port});

		LineClient client = new LineClient(port);
		// Without a password the server greets with "Ok." at once.
		assertEquals("Ok.", client.read());
		assertEquals("Ok.", client.send("SETUPON"));
		assertEquals("Ok.", client.send("CLEAR"));
		assertEquals("Illegale Position.", client.send("SETUPOFF"));
		assertEquals("Ok.", client.send("SETNEW"));
		assertEquals("Ok.", client.send("SETUPOFF"));
		assertEquals("MATE", client.send("GAME f2f3e7e5g2g4d8h4"));
		// Once the game is mated, any further move is answered with the end word.
		assertEquals("MATE", client.send("a2a3"));
		// Several commands on one line, each ended by ';'.
		assertEquals("Ok.", client.send("BACK;BACK;"));
		// Two BACKs undo the mating queen move and g2g4, leaving the position after f2f3 e7e5.
		assertEquals("rnbqkbnr/pppp1ppp/8/4p3/8/5P2/PPPPP1PP/RNBQKBNR w KQkq e6 0 2", client.send("GETFEN"));
	}
}
