/**
 * Chooses and plays a move for the side to move: a book move from Opening when the game is new and
 * the book move is legal, otherwise an iterative-deepening alpha-beta search from depth 1 to
 * maxDepth, continued by a capture-only search for up to maxExtend more plies. Scores are from
 * white's side (positive favours white), and the color argument (1 or -1) flips each comparison so
 * one routine serves both sides. The ply-1 move list is generated once per chessMove, searched by
 * alphaBeta, scored into value[] and sorted best-first between depths, so index 0 ends as the
 * choice. The search stops when clock.ticker() exceeds maxTime or stopSearch sets stop, and
 * progress is copied into the *Out fields for display.
 */
public class Engine extends BoardFEN {
	
	Clock			clock;
	Opening			opening;

	/**
	 * Search limits: maxTime is compared with clock.ticker(), maxDepth caps the deepening loop,
	 * and maxExtend is how many plies past currentDepth the capture search may go.
	 */
	int				maxTime, maxDepth, maxExtend;

	/**
	 * Index of the best ply-1 move; chessMove resets it to 0 after each depth because sort moves
	 * the best entry there.
	 */
	int				move;
	/**
	 * Score of each ply-1 move, kept aligned with from[1], to[1] and specify[1] because sort swaps
	 * all four together.
	 */
	int				value[] = new int[MAXPSN];
	/**
	 * Volatile so that a stopSearch call from another thread is seen by the running search loop.
	 */
	volatile boolean	stop;

	int				plyOut, valueOut, noOut, totalNoOut;
	String			nowOut, lineOut;

	/**
	 * Number of ply-1 moves scored in the last pass; sort only orders the indices below it.
	 */
	int				stoppedAt;
	int				currentDepth;
	int				noMovesPlyOne;


	//	-----------------------------------------------------

    public Engine() {
    	maxTime = 50;
    	maxDepth = 3;
    	maxExtend = 5;
		clock = new Clock();
		opening = new Opening();
	}


	//	-----------------------------------------------------

	private int extend(int color, int alpha, int beta, int ply) {
		int 			checkMate = 32000, standing, noMoves;

		// Stand-pat: the static score is a floor for color, since the side may decline every
		// capture.
		standing = evaluatePosition(color);

		if (color * standing > color * beta) return standing;

		if (color * standing > color * alpha) alpha = standing;

		// With currentDepth 3 and maxExtend 5, ply 7 and below keep searching, ply 8 continues
		// only when captures[movePtr] is odd, and ply 9 onward returns the static score.
		if (ply > currentDepth + maxExtend - 1 && (ply > currentDepth + maxExtend 
			|| captures[movePtr] % 2 == 0)) return standing;

		noMoves = generateMoves(color, ply);

		// Cuts off when standing plus maxCapture beats beta by more than 33 for color; e.g. color
		// 1, standing 100, maxCapture 50, beta 110 gives 40 > 33 and returns 150.
		if (captures[movePtr] % 2 == 1) {
			if (color * (standing + maxCapture - beta) > 33) return standing + maxCapture;
		}

		preHeuristics(ply, noMoves);

		for (int m = 0; m < noMoves; m++) {
			if (board[to[ply][m]] == EMPTY) continue;      				// no captures -> continue
			// A reachable king is taken at once: capturing the white king scores -32000 + ply and
			// the black king 32000 - ply, so a loss found nearer the root is more extreme.
			if (board[to[ply][m]] == KING) return -checkMate + ply;
			if (board[to[ply][m]] == -KING) return checkMate - ply;

			moveForward(ply, m);

			int score = extend(-color, beta, alpha, ply + 1);

			moveBack(ply, m);

			if (color == 1 && score > alpha) alpha = score;
			if (color == -1 && score < alpha) alpha = score;

			// Once alpha passes beta for color, the opponent already has a better option
			// elsewhere, so the remaining captures are skipped.
			if (color == 1 && alpha > beta) return (alpha);
			if (color == -1 && alpha < beta) return (alpha);
		}

		return (alpha);
	}

	
	//	-----------------------------------------------------

	private int alphaBeta(int color, int alpha, int beta, int ply) {
		int					noMoves, score;
		int					checkMate = 32000;

		// Past the nominal depth, the line continues as a capture-only search.
		if (ply > currentDepth) return extend(color, alpha, beta, ply);

		// Ply 1 reuses the list from chessMove, in sort's order, so preHeuristics is not run
		// there; stoppedAt starts at the full count so a completed pass sorts every move.
		if (ply != 1) noMoves = generateMoves(color, ply);
		else {
			noMoves = noMovesPlyOne;
			stoppedAt = noMovesPlyOne;
		}

		if (ply != 1) preHeuristics(ply, noMoves);

		for (int m = 0; m < noMoves; m++) {
			if (board[to[ply][m]] == KING) return -checkMate + ply;
			if (board[to[ply][m]] == -KING) return checkMate - ply;

			moveForward(ply, m);

			// Output is taken before the child search, so nowOut names the move being searched and
			// lineOut the best so far.
			if (ply == 1 && !stop	&& clock.ticker() <= maxTime) snapOutput(m);

			// The bounds are swapped because each level treats alpha as its own best score and
			// beta as the opponent's.
			score = alphaBeta(-color, beta, alpha, ply + 1);

			// A child score of 32000 - ply - 2 means the black king is captured two plies down; if
			// threat reports that king not attacked now, the line scores 0 as a draw, and the next
			// line does the same for white.
			if (score == checkMate - ply - 2 && !threat(1, kingPsn(-1))) score = 0;
			if (score == -checkMate + ply + 2 && !threat(-1, kingPsn(1))) score = 0;

			// Written only while within maxTime, so a move cut short by the timeout keeps its
			// score from the previous depth.
			if (ply == 1 && clock.ticker() <= maxTime) value[m] = score;
			if (color == 1 && score > alpha) {alpha = score; if (ply == 1) move = m; }
			if (color == -1 && score < alpha) {alpha = score; if (ply == 1) move = m; }

			moveBack(ply, m);

			// moveBack has already run, so each level restores the board and returns; every parent
			// then meets the same check, which leaves stoppedAt as the interrupted ply-1 index.
			if (stop 								|| clock.ticker() > maxTime) { stoppedAt = m; return (m); }

			if (color == 1 && alpha > beta) return (alpha);
			if (color == -1 && alpha < beta) return (alpha);
		}

		return (alpha);
	}

	
	//	-----------------------------------------------------

	public void chessMove() {
		String				openingMove;

		initOutput();

		// Generated once here; alphaBeta reads this list at ply 1, and sort reorders it across
		// depths.
		noMovesPlyOne = generateMoves(colorToMove, 1);

		openingMove = opening.getMove(gameString(false)) + "  ";

		// Searches when the book has nothing (openingMove is then just the two appended spaces),
		// when isNewGame() is false, or when the book move is illegal.
		if ("  ".equals(openingMove) || !isNewGame() || !isLegal(openingMove)) {
			clock.start();

			currentDepth = 1;

			// Each pass searches one ply deeper, and sort puts the best ply-1 move first so the
			// next pass tries it first. After a timeout, later passes stop after their first ply-1
			// move and sort nothing, which keeps the last order.
			while (currentDepth <= maxDepth) {
				alphaBeta(colorToMove, colorToMove * -32000, colorToMove * 32000, 1);
				sort(colorToMove);
				move = 0;
				currentDepth++;
			}

			clock.stop();

			lineOut = moveString(from[1][move], to[1][move]);

			// The side to move flips before the chosen move is applied to the board.
			colorToMove = -colorToMove;

			moveForward(1, move);

			historyPtr = movePtr;

			// Cleared so that a stop request made during this search does not cut off the next
			// one.
			stop = false;
		}
		else {
			lineOut = openingMove;
			moveIt(openingMove);
		}		
	}

	
	//	-----------------------------------------------------

	private int evaluatePosition(int color) {
		// Sums piece codes and positional bonuses over squares 21 to 98 of a 10-wide board; white
		// pieces are positive, and white moves toward lower indices (a pawn's forward square is
		// psn - 10).
		int					figureColor = 0, psn, eval = 0;

		for (psn = 21; psn < 99; psn++) {
			// Relies on PAWN being the smallest positive piece code; empty squares leave
			// figureColor unchanged but match no case.
			if (board[psn] >= PAWN) figureColor = 1;
			else if (board[psn] <= -PAWN) figureColor = -1;

			switch (board[psn]) {
				case KING:
				case -KING:
					eval = eval + board[psn];

					// These castling terms run once for each king found, so with both kings
					// present each counts twice: an uncastled side with one castling flag left
					// loses 4, with both flags 12, and a castled side gains 8.
					if (!whtCastle && (whtShtCstl > 0 || whtLngCstl > 0)) eval = eval - 4;
					if (!whtCastle && whtShtCstl > 0 && whtLngCstl > 0) eval = eval - 8;

					if (!blkCastle && (blkShtCstl > 0 || blkLngCstl > 0)) eval = eval + 4;
					if (!blkCastle && blkShtCstl > 0 && blkLngCstl > 0) eval = eval + 8;

					if (whtCastle) eval = eval + 8;
					if (blkCastle) eval = eval - 8;

					// Three shield checks, each worth 16 to the king's side: an own piece one or
					// two squares diagonally ahead on either side, or one to three squares
					// straight ahead.
					if (figure(psn - 9 * figureColor) * figureColor >= PAWN ||
						figure(psn - 18 * figureColor) * figureColor >= PAWN)
						eval = eval + figureColor * 16;

					if (figure(psn - 11 * figureColor) * figureColor >= PAWN ||
						figure(psn - 22 * figureColor) * figureColor >= PAWN)
						eval = eval + figureColor * 16;

					if (figure(psn - 10 * figureColor) * figureColor >= PAWN ||
						figure(psn - 20 * figureColor) * figureColor >= PAWN ||
						figure(psn - 30 * figureColor) * figureColor >= PAWN)
						eval = eval + figureColor * 16;

					break;
				case QUEEN:
				case -QUEEN:
					eval = eval + board[psn]; 

					// A queen off the back two rows (psn below 80 for white, above 40 for black)
					// costs 32 while a knight still stands on 92 or 97 (22 or 27 for black).
					if (figureColor == 1) {
						if (psn < 80 && (board[92] == KNIGHT || board[97] == KNIGHT))
							eval = eval - 32;
					}
					if (figureColor == -1) {
						if (psn > 40 && (board[22] == -KNIGHT || board[27] == -KNIGHT))
							eval = eval + 32;
					}
					break;
				case ROOK:
				case -ROOK:
					eval = eval + board[psn];

					if (figureColor == 1 && psn <= 40) eval = eval + 32;
					if (figureColor == -1 && psn >= 80) eval = eval - 32;

					// The file weight 8 - |9 - 2*file| gives 1, 3, 5, 7, 7, 5, 3, 1 for files 1 to
					// 8; e.g. psn 54 has file 4 and scores 7.
					eval = eval + figureColor * (8 - Math.abs(9 - ((psn % 10) * 2)));
					// Adds 16 when no own pawn is on the four squares ahead, and 16 more when an
					// own rook is on them.
					if (figure(psn - 10 * figureColor) != figureColor * PAWN
						&& figure(psn - 20 * figureColor) != figureColor * PAWN
						&& figure(psn - 30 * figureColor) != figureColor * PAWN
						&& figure(psn - 40 * figureColor) != figureColor * PAWN)
						eval = eval + figureColor * 16;
					if (figure(psn - 10 * figureColor) == figureColor * ROOK
						|| figure(psn - 20 * figureColor) == figureColor * ROOK
						|| figure(psn - 30 * figureColor) == figureColor * ROOK
						|| figure(psn - 40 * figureColor) == figureColor * ROOK)
						eval = eval + figureColor * 16;
					break;
				case BISHOP:
				case -BISHOP:
					eval = eval + board[psn]
						 + figureColor * (8 - Math.abs(9 - ((psn % 10) * 2)))
						 + figureColor * (8 - Math.abs(9 - (((psn / 10) - 1) * 2)) << 1) ;
					break;	
				case KNIGHT:
				case -KNIGHT:
					eval = eval + board[psn];

					int attacked = 0;		// count enemy rooks, queens and kings the knight attacks
					if (-figureColor * board[psn - 12] >= ROOK) attacked++;
					if (-figureColor * board[psn - 8] >= ROOK) attacked++;
					if (-figureColor * board[psn + 12] >= ROOK) attacked++;
					if (-figureColor * board[psn + 8] >= ROOK) attacked++;

					if (-figureColor * board[psn - 21] >= ROOK) attacked++;
					if (-figureColor * board[psn - 19] >= ROOK) attacked++;
					if (-figureColor * board[psn + 21] >= ROOK) attacked++;
					if (-figureColor * board[psn + 19] >= ROOK) attacked++;

					// Attacking two or more such pieces at once earns 72.
					if (attacked >= 2) eval = eval + figureColor * 72;

					eval = eval + figureColor * (8 - Math.abs(9 - ((psn % 10) * 2)) << 1)
						 + figureColor * (8 - Math.abs(9 - (((psn / 10) - 1) * 2)) << 1);
					break;	
				case PAWN:
				case -PAWN:
					eval = eval + board[psn];

					// Centre bonus: 16 on 54, 55, 64 and 65, and 10 on 43-46 and 73-76, for either
					// colour.
					if (psn >= 54 && psn <= 55 || psn >= 64 && psn <= 65) 
						eval = eval + figureColor * 16;
					if (psn >= 73 && psn <= 76 || psn >= 43 && psn <= 46) 
						eval = eval + figureColor * 10;

					eval = eval + figureColor * (8 - Math.abs(9 - ((psn % 10) * 2)));

					// A pawn on file 4 or 5 with an empty forward square gains 10.
					if ((psn % 10 == 4 || psn % 10 == 5) && board[(psn - figureColor * 10)] == 0)
						 eval = eval + figureColor * 10;

					// Adds 3 for an own pawn beside it or diagonally ahead, then takes 20 off when
					// an own pawn is one to three squares ahead on the same file.
					if (figure(psn - 1) == figureColor * PAWN
						|| figure(psn + 1) == figureColor * PAWN
						|| figure(psn - 9 * figureColor) == figureColor * PAWN
						|| figure(psn - 11 * figureColor) == figureColor * PAWN)
						eval = eval + figureColor * 3;

					if (figure(psn - 10 * figureColor) == figureColor * PAWN
						|| figure(psn - 20 * figureColor) == figureColor * PAWN
						|| figure(psn - 30 * figureColor) == figureColor * PAWN)
						eval = eval + figureColor * -20;

					break;	
			}
		}
		return eval;
	}	

	
	//	-----------------------------------------------------

	private void initOutput() {
		plyOut = 0;
		totalNoOut = 0;
		valueOut = 0;
		noOut = 0;
		lineOut = "";
		nowOut = "";
   }

	
	//	-----------------------------------------------------

	public int maxDepth() {
		return maxDepth;
	}

	
	//	-----------------------------------------------------

	public int maxExtend() {
		return maxExtend;
	}

	
	//	-----------------------------------------------------

	public int maxTime() {
		return maxTime;
	}

	
	//	-----------------------------------------------------

	private void preHeuristics(int ply, int noMoves) {
		// Reorders this ply's moves in place so the search meets captures first, then moves
		// landing on files 3 to 6 of rows 4 to 7; from, to and specify are parallel arrays, so
		// each swap exchanges all three at the same index.
		int 			front, tmp;

		front = 0;

		for (int m = 1; m < noMoves; m++) {						// captures .. first
			if (board[to[ply][m]] != EMPTY) {
				tmp = to[ply][m]; 
					to[ply][m] = to[ply][front]; 
					to[ply][front] = tmp;
				tmp = from[ply][m]; 
					from[ply][m] = from[ply][front]; 
					from[ply][front] = tmp;
				tmp = specify[ply][m]; 
					specify[ply][m] = specify[ply][front]; 
					specify[ply][front] = tmp;
				front++;
			}
		}

		for (int m = front + 1; m < noMoves; m++) {				// moves to the center .. then
			if (to[ply][m] % 10 > 2 && to[ply][m] % 10 < 7
				&& to[ply][m] / 10 > 3 && to[ply][m] / 10 < 8) {
                tmp = to[ply][m]; 
					to[ply][m] = to[ply][front]; 
					to[ply][front] = tmp;
                tmp = from[ply][m]; 
					from[ply][m] = from[ply][front]; 
					from[ply][front] = tmp;
                tmp = specify[ply][m]; 
					specify[ply][m] = specify[ply][front]; 
					specify[ply][front] = tmp;
                front++;
			}
		}
	}

	
	//	-----------------------------------------------------

	public void setMaxDepth(int plies) {
		maxDepth = plies;
	}

	
	//	-----------------------------------------------------

	public void setMaxExtend(int plies) {
		maxExtend = plies;
	}

	
	//	-----------------------------------------------------

	public void setMaxTime(int tenthSeconds) {
		maxTime = tenthSeconds;
	}

	
	//	-----------------------------------------------------

	private void snapOutput(int m) {
		plyOut = currentDepth;
		totalNoOut = noMovesPlyOne;
		// Counts from 1; valueOut and lineOut show the best move so far.
		noOut = m + 1;
		valueOut = value[move];
		lineOut = moveString(from[1][move], to[1][move]); 
		nowOut = moveString(from[1][m], to[1][m]); 
   }

	
	//	-----------------------------------------------------

	private void sort(int color) {
		// Exchange sort of the first stoppedAt ply-1 moves, best first for color: with color -1
		// and values 5 and -3, -5 < 3 swaps them so -3 leads.
		int			tmp;

		for (int a = 0; a < stoppedAt - 1; a++) {
			for (int b = a + 1; b < stoppedAt; b++) {
				if (value[a] * color < value[b] * color) {
					tmp = value[a]; value[a] = value[b]; value[b] = tmp;
					tmp = to[1][a]; to[1][a] = to[1][b]; to[1][b] = tmp;
					tmp = from[1][a]; from[1][a] = from[1][b]; from[1][b] = tmp;
					tmp = specify[1][a]; specify[1][a] = specify[1][b]; specify[1][b] = tmp;
				}
			}
		}
	}

	
	//	-----------------------------------------------------

	public void stopSearch() {
		// Only sets the flag; each alphaBeta level checks it after finishing a move and unwinds.
		stop = true;
	}

	
	//  ----------------------------------------------------
}
