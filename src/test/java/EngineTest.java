/*
 * Checks EngineHandle without the window: legal move counts, en passant, castling and promotion,
 * game-end words, FEN input and output, setup checks, history navigation and the search. engine
 * builds a fresh engine with NEW followed by the given commands, and legalMoves plays and takes
 * back every generated move to count the legal ones.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EngineTest {
	static final String START = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";
	static final String SPECIAL = "r5k1/1P6/8/3pP3/8/8/8/4K2R w K d6 0 1";
	static final String ITALIAN = "r1bqkb1r/pppp1ppp/2n2n2/4p3/2B1P3/5N2/PPPP1PPP/RNBQK2R w KQkq - 4 4";

	static EngineHandle engine(String... commands) {
		EngineHandle engine = new EngineHandle();
		engine.execute("NEW");
		for (String command : commands) engine.execute(command);
		return engine;
	}

	// Counts the generated moves that do not leave the mover's king attacked.
	static int legalMoves(EngineHandle engine) {
		int legal = 0, color = engine.colorToMove;
		// generateMoves returns the move count, so the loop runs from the last index down to 0.
		for (int m = engine.generateMoves(color, 1) - 1; m >= 0; m--) {
			engine.moveForward(1, m);
			// A move counts only if the opposing side, -color, does not attack the mover's king
			// afterwards.
			if (!engine.threat(-color, engine.kingPsn(color))) legal++;
			engine.moveBack(1, m);
		}
		return legal;
	}

	@Test
	public void legalMoveCounts() {
		// The start position has 20 legal moves.
		assertEquals(20, legalMoves(engine()));
		// King 5 and castling, rook 9, pawn b7 4 promotions on b8 and 4 taking a8, e6 and e.p. d6.
		assertEquals(25, legalMoves(engine("FEN " + SPECIAL)));
	}

	@Test
	public void castlingEnPassantAndPromotionMoveThePieces() {
		EngineHandle engine = engine("FEN " + SPECIAL);
		// En passant removes the d5 pawn and clears the e.p. square.
		assertTrue(engine.execute("e5d6  "));
		assertEquals("r5k1/1P6/3P4/8/8/8/8/4K2R b K - 0 1", engine.getFEN());
		engine.execute("BACK");
		assertTrue(engine.execute("e1g1  "));
		// Castling moves the rook to f1, drops the castling right and raises the halfmove clock to
		// 1.
		assertEquals("r5k1/1P6/8/3pP3/8/8/8/5RK1 b - - 1 1", engine.getFEN());
		engine.execute("BACK");
		// A promotion with capture offers all four pieces.
		assertEquals("QRBN", engine.isPromotion("b7a8"));
		assertTrue(engine.execute("b7a8N  "));
		assertEquals("N5k1/8/8/3pP3/8/8/8/4K2R b K - 0 1", engine.getFEN());
		// After the promotion Black is to move, so moving the white knight on a8 is refused.
		assertFalse(engine.execute("a8b8  "));
	}

	@Test
	public void gameEndWords() {
		assertEquals("", engine().gameEnd());
		EngineHandle mate = engine("GAME f2f3e7e5g2g4d8h4");
		assertEquals("MATE", mate.gameEnd());
		// A finished game gives the engine nothing to play.
		assertFalse(mate.execute("PLAY"));
		assertEquals("STALEMATE", engine("FEN 7k/5Q2/6K1/8/8/8/8/8 b - - 0 1").gameEnd());
		// Knights go out and back; the next move f6g8 brings the start position on the board for
		// the third time.
		EngineHandle repeat = engine("GAME g1f3g8f6f3g1f6g8g1f3g8f6f3g1");
		assertEquals("", repeat.gameEnd());
		repeat.execute("f6g8  ");
		assertEquals("THIRD REPETITION", repeat.gameEnd());
		// A halfmove clock of 100 ends the game.
		assertEquals("FIFTY MOVES", engine("FEN 4k3/8/8/8/8/8/8/R3K3 w - - 100 60").gameEnd());
		assertEquals("MATERIAL", engine("FEN 4k3/8/8/8/8/8/8/4KN2 w - - 0 1").gameEnd());
		// Two knights with the king are not declared a draw by material.
		assertEquals("", engine("FEN 4k3/8/8/8/8/8/8/3NKN2 w - - 0 1").gameEnd());
	}

	@Test
	public void fenInAndOut() {
		assertEquals(START, engine().getFEN());
		assertEquals("rnbqkbnr/pppppppp/8/8/4P3/8/PPPP1PPP/RNBQKBNR b KQkq e3 0 1", engine("e2e4  ").getFEN());
		String fen = "r3k2r/p1ppqpb1/bn2pnp1/3PN3/1p2P3/2N2Q1p/PPPBBPPP/R3K2R b Qk - 3 17";
		assertEquals(fen, engine("FEN " + fen).getFEN());
		// NEW after a FEN restores the start position.
		assertEquals(START, engine("FEN 4k3/8/8/8/8/8/8/4K3", "NEW").getFEN());
	}

	@Test
	public void setupOffRefusesIllegalPositions() {
		EngineHandle engine = engine("SETUPON", "CLEAR");
		assertFalse(engine.execute("SETUPOFF"));
		assertTrue(engine.isSetup());
		engine.execute("SETNEW");
		assertTrue(engine.execute("SETUPOFF"));
		assertFalse(engine.isSetup());
		// A white pawn on the last rank, and the side not to move in check.
		assertFalse(engine("FEN P3k3/8/8/8/8/8/8/4K3 w - - 0 1", "SETUPON").execute("SETUPOFF"));
		assertFalse(engine("FEN 4k3/8/8/8/8/8/4R3/4K3 w - - 0 1", "SETUPON").execute("SETUPOFF"));
	}

	@Test
	public void historyNavigation() {
		EngineHandle engine = engine("e2e4  ", "e7e5  ");
		String end = engine.getFEN();
		engine.execute("BACK");
		String back = engine.getFEN();
		assertEquals("rnbqkbnr/pppppppp/8/8/4P3/8/PPPP1PPP/RNBQKBNR b KQkq e3 0 1", back);
		engine.execute("BEGIN");
		assertEquals(START, engine.getFEN());
		engine.execute("FORWARD");
		assertEquals(back, engine.getFEN());
		engine.execute("END");
		assertEquals(end, engine.getFEN());
		// A new move after BACK drops the moves that followed.
		engine.execute("BACK");
		engine.execute("d7d5  ");
		String other = engine.getFEN();
		// FORWARD finds no later move, so the position stays.
		engine.execute("FORWARD");
		assertEquals(other, engine.getFEN());
	}

	@Test
	public void newGamePlaysABookMove() {
		EngineHandle engine = engine("PLAY");
		// From the start the engine plays one move; it must be the start of some line in
		// Opening.openings.
		String move = engine.gameString(false);
		assertEquals(move, engine.lineOut.trim());
		boolean inBook = false;
		for (String opening : Opening.openings) inBook |= opening.startsWith(move);
		assertTrue(inBook);
	}

	@Test
	public void playFindsMateInOne() {
		EngineHandle engine = engine("FEN 6k1/5ppp/8/8/8/8/8/R5K1 w - - 0 1", "PLAY");
		assertEquals("a1a8", engine.lineOut);
		assertEquals("MATE", engine.gameEnd());
	}

	@Test
	public void playReportsTheMoveItPlays() {
		EngineHandle engine = engine("FEN " + ITALIAN, "PLY 3", "PLAY");
		// movePtr - 1 is the last played move in history.
		int last = engine.movePtr - 1;
		assertEquals(engine.moveString(engine.history[last][0], engine.history[last][1]), engine.lineOut);
	}

	@Test
	public void aSearchRightAfterAnotherGetsItsWholeTime() {
		// With the TIME 10 setting the test expects the second search to take at least 900 ms, so
		// the first search must not leave its clock used up.
		EngineHandle engine = engine("FEN " + ITALIAN, "PLY 10", "TIME 10", "PLAY");
		long start = System.currentTimeMillis();
		engine.execute("PLAY");
		assertTrue(System.currentTimeMillis() - start >= 900);
	}
}
