/**
 * Keeps a chess position in a 120-square mailbox array and generates, plays and takes back moves
 * on it, with switchable rules for castling, en passant, double steps and promotion. generateMoves
 * fills one ply's from/to/specify lists through setMove. moveForward and moveBack apply and undo a
 * list entry, record it in history and update the en passant, half-move and castling counters.
 * threat answers attack queries for castling, legality and mate tests. moveIt and isLegal turn
 * text such as "e2e4 " into a checked move, and gameEnd combines repetition, fifty-move, mate and
 * material tests. The setup calls must run before play, since castling squares and rights are read
 * from the board.
 */
public class Board {

   /**
    * Ten columns by twelve rows. Playable squares are 21..98 with column sq%10 in 1..8, and row 2
    * is rank 8, so white advances toward lower indices. Columns 0 and 9 and rows 0, 1, 10 and 11
    * hold BORDER, so every king, slider or knight step from a playable square stays inside the
    * array and stops on a border. White pieces are positive, black negative.
    */
   int[] board;
   /**
    * Index of the next free history row, which is also the number of half moves played. epFlag,
    * hmClock and captures are read at movePtr for the current position and written at movePtr+1 by
    * moveForward.
    */
   int movePtr;
   /**
    * WHITE or BLACK. moveForward and moveBack leave it alone; moveIt, the history walkers and
    * switchColor flip it.
    */
   int colorToMove;
   /**
    * Move lists indexed [ply][entry]; generateMoves fills row numPly. moveForward stores the
    * captured piece in piece at the same slot, so moveBack can restore it. Slot [0][0] replays
    * history and [0][1] holds the move parsed by moveIt.
    */
   int[][] from;
   int[][] to;
   int[][] piece;
   int[][] specify;
   /**
    * Per position, the square a pawn skipped with the double step that led there, or 0 if none;
    * e.g. white 85 to 65 (e2e4) stores 75.
    */
   int[] epFlag;
   /**
    * Half moves since the last capture or pawn move, one entry per position.
    */
   int[] hmClock;
   int[] noOfRpt;
   /**
    * Set by nextPiece and switchColor and cleared by newGame; checkSetup reruns initGame only when
    * it is set.
    */
   boolean changed;
   boolean whtCastle;
   boolean blkCastle;
   /**
    * Current king squares, moved by moveForward and moveBack. threat uses them to skip the
    * adjacent-king test when the king is far away.
    */
   int whtKingPsn;
   int blkKingPsn;
   /**
    * Castling counters: 0 means the right still exists. Once a move touches the king's or castle
    * piece's start square the counter becomes 1, each later move adds one and each moveBack
    * subtracts one, so undoing the losing move restores 0. repeatString uses them to find the
    * first position after the right was lost.
    */
   int whtShtCstl;
   int whtLngCstl;
   int blkShtCstl;
   int blkLngCstl;
   int[] bishopDrc;
   int[] rookDrc;
   int[] knightDrc;
   int[] queenDrc;
   int[] kingDrc;
   /**
    * One row per half move: from, to, specify, captured piece, and the piece standing on the
    * target afterwards.
    */
   int[][] history;
   /**
    * End of the recorded game. movePtr can sit below it while the user steps back through history.
    */
   int historyPtr;
   int historyBgn;
   /**
    * Count of consecutive capturing half moves ending at each position; reset to 0 by any
    * non-capture.
    */
   int[] captures;
   /**
    * Best signed capture gain among the moves last generated: white keeps the maximum, black the
    * minimum.
    */
   int maxCapture;
   /**
    * Variant switches: when true, generateMoves skips en passant, pawn double steps, or initGame
    * denies all castling.
    */
   boolean noEP;
   boolean noDbl;
   boolean noCstl;
   /**
    * IPsn fields are start squares of the king and of the castle piece left (LCP) or right (RCP)
    * of it. CLKg, CRKg, CLCP and CRCP are where king and piece land for left or right castling.
    */
   int whtKngIPsn;
   int whtLCPIPsn;
   int whtRCPIPsn;
   int whtCLKgPsn;
   int whtCRKgPsn;
   int whtCLCPPsn;
   int whtCRCPPsn;
   int blkKngIPsn;
   int blkLCPIPsn;
   int blkRCPIPsn;
   int blkCLKgPsn;
   int blkCRKgPsn;
   int blkCLCPPsn;
   int blkCRCPPsn;
   /**
    * Unsigned piece value that castles with the king, set by setCastlePiece.
    */
   int castlePiece;
   /**
    * Letters of the pieces a pawn may promote to. isPromotion returns this string, and setPrmPiece
    * derives the four flags from it.
    */
   String prmPiece;
   /**
    * 10 makes the last rank a promotion square (the square one row further is BORDER); 0 disables
    * that test and leaves only the row limits.
    */
   int prmAhd;
   /**
    * White pawns promote on squares below whtPrmRow, black ones on squares above blkPrmRow; the
    * defaults 30 and 90 select ranks 8 and 1.
    */
   int whtPrmRow;
   int blkPrmRow;
   boolean prmQueen;
   boolean prmRook;
   boolean prmBishop;
   boolean prmKnight;

   final int WHITE =  1;  // 1   color for index values on board
   final int BLACK = -1;  // -1
   /**
    * Move lists hold 16 plies of up to 256 entries each.
    */
   final int MAXPLY = 16;
   final int MAXPSN = 256;
   final int MAXMVS = 1024;  // maximum number of moves in a game

   /**
    * Every real piece has magnitude of at least PAWN, so x >= PAWN means a white piece and x <=
    * -PAWN a black one, never empty or border.
    */
   final int EMPTY  =  0;
   final int BORDER =  1;
   /**
    * Besides identifying pieces, these values serve as material in setMove's capture gain.
    */
   final int PAWN   =  112;
   final int KNIGHT =  296;
   final int BISHOP =  300;
   final int ROOK   =  512;
   final int QUEEN  =  896;
   final int KING   =  9999;

   /**
    * Values of specify: 0 for a plain move, 1..4 for castling, 5..6 for en passant. All are below
    * KNIGHT, so a signed promotion piece stored in specify never clashes with them.
    */
   final int ENDDIR      = 0;
   final int WHT_EP      = 5;
   final int BLK_EP      = 6;
   final int WHT_SHT_CASTLE = 1;
   final int WHT_LNG_CASTLE = 2;
   final int BLK_SHT_CASTLE = 3;
   final int BLK_LNG_CASTLE = 4;



   /**
    * The board stays all zero until clear or newGameSetup fills it.
    */
   public Board() {
      board = new int[120];
      captures = new int [MAXMVS];
      epFlag = new int [MAXMVS];
      hmClock = new int [MAXMVS];
      history = new int [MAXMVS][5];
      from = new int [MAXPLY][MAXPSN];
      to = new int [MAXPLY][MAXPSN];
      specify = new int [MAXPLY][MAXPSN];
      piece = new int [MAXPLY][MAXPSN];
      // Offsets in the 10-wide layout: ±10 one rank, ±1 one file, ±9 and ±11 diagonals, and ±8,
      // ±12, ±19, ±21 for knights. The trailing ENDDIR lets loops index one past the last
      // direction. threat walks the first four entries of rookDrc and bishopDrc together.
      bishopDrc = new int[] {-11,11,-9,9,ENDDIR};
      rookDrc = new int[] {-10,10,-1,1,ENDDIR};
      knightDrc = new int[] {-21,21,-8,8,-12,12,-19,19,ENDDIR};
      queenDrc = new int[] {-10,10,-1,1,-11,11,-9,9,ENDDIR};
      kingDrc = new int[] {-10,10,-1,1,-11,11,-9,9,ENDDIR};
   } //constructor Board


   /**
    * Undoes moves until the start of the history is reached, flipping the side to move each time.
    */
   public void beginOfHistory() {
      while (movePtr > historyBgn)
         moveBackInHistory();
   } //method beginOfHistory


   /**
    * Accepts an edited position only with exactly one king per side, no pawn on its own promotion
    * square, and the side not to move out of check. On success it resets game state if the board
    * was changed.
    */
   public boolean checkSetup() {
      int count = 0;
      int sq = 0;
      // White kings add 1 and black kings 256; with at most 64 kings of one colour, a total of 257
      // is reached only by one king of each colour.
      for (sq = 21; sq < 99; ++sq) {
         if (board[sq] == KING) 
            ++count;
         else if (board[sq] == -KING) 
                 count += 256;
      }
      if (count != 257 )
         return false;
      // A white pawn fails when the square prmAhd ahead is border (last rank when prmAhd is 10) or
      // when it already stands in the promotion zone below whtPrmRow; black is mirrored.
      for (sq = 21; sq < 99; ++sq)
         if (board[sq] == PAWN &&
            ((board[sq-prmAhd] == BORDER) || (sq < whtPrmRow)))
            return false;
         else if (board[sq] == -PAWN &&
                 ((board[sq+prmAhd] == BORDER) || (sq > blkPrmRow)))
            return false;
      // The side that just moved may not leave its opponent's king attacked, so the king of
      // -colorToMove must not be under threat from colorToMove.
      if (threat(colorToMove, searchKing(-colorToMove)))
         return false;
      if (changed)
         initGame();
      return true;
   } //method checkSetup


   /**
    * Fills everything with BORDER, then empties the 8 playable squares of each row 2..9.
    */
   public void clear() {
      int sq;
      for (sq = 0 ; sq < 120 ; ++sq)
         board[sq] = BORDER;
      for (sq = 21 ; sq < 29 ; ++sq)
         board[sq] = EMPTY;
      for (sq = 31 ; sq < 39 ; ++sq)
         board[sq] = EMPTY;
      for (sq = 41 ; sq < 49 ; ++sq)
         board[sq] = EMPTY;
      for (sq = 51 ; sq < 59 ; ++sq)
         board[sq] = EMPTY;
      for (sq = 61 ; sq < 69 ; ++sq)
         board[sq] = EMPTY;
      for (sq = 71 ; sq < 79 ; ++sq)
         board[sq] = EMPTY;
      for (sq = 81 ; sq < 89 ; ++sq)
         board[sq] = EMPTY;
      for (sq = 91 ; sq < 99 ; ++sq)
         board[sq] = EMPTY;
   }



   /**
    * Replays recorded moves forward until the end of the game is reached.
    */
   public void endOfHistory() {
      while (movePtr < historyPtr)
         moveForwardInHistory();
   } //method endOfHistory



   /**
    * Returns BORDER for indices outside 20..99, so callers may pass an index parsed from any
    * string without going outside the array.
    */
   public int figure(int sq) {
      if (sq >= 20 && sq <= 99)
         return board[sq];
      else
         return BORDER;
   }



   /**
    * Column sq%10 gives the file letter and row sq/10 gives rank '9'-(row-1); e.g. 95 gives "e1"
    * and 21 gives "a8".
    */
   public String fromString(int from) {
      return "" + (char)('a' + (from % 10) - 1) + (char)('9' - (from / 10 - 1));
   }



   /**
    * Returns the reason the game is over, or "" while play continues or while viewing an earlier
    * position.
    */
   public String gameEnd() {
      if (movePtr < historyPtr) return "";
      int numOfMoves = 0;
      // thirdRepetition counts earlier repetitions, so 2 means the current position appears a
      // third time.
      if (thirdRepetition(repeatString()) == 2)
         return "THIRD REPETITION";
      if(hmClock[movePtr] >= 100)
         return "FIFTY MOVES";
      boolean mat = true;
      // Tries every pseudo-legal move of the side to move in ply 1. mat stays true only while each
      // tried move still leaves that side's king attacked; moveForward does not flip colorToMove,
      // so colorToMove is still the mover here.
      numOfMoves = generateMoves(colorToMove,1)  ;
      while (mat && numOfMoves > 0) {
         moveForward(1,numOfMoves-1)  ;
         mat = threat(-colorToMove, kingPsn(colorToMove))  ;
         moveBack(1,numOfMoves-1)  ;
         --numOfMoves;
      }
      // With no escaping move, being in check decides mate versus stalemate.
      if (mat) {
         if(threat(-colorToMove, kingPsn(colorToMove)))
            return "MATE";
         else
            return "STALEMATE";
      }
      // Material not sufficient
      int whiteMinors, blackMinors;
      // Any pawn, rook or queen, or a second knight or bishop on one side, keeps the game going.
      whiteMinors = blackMinors = 0;
      for(int sq=21; sq<99; ++sq) {
         if(Math.abs(board[sq])==KING) continue;
         if(Math.abs(board[sq])==PAWN) return "";
         if(Math.abs(board[sq])>=ROOK) return "";
         // Kings, pawns and pieces of rook value or more are already handled, so any remaining
         // value of at least KNIGHT is a white knight or bishop.
         if(board[sq]>=KNIGHT) {
            if(++whiteMinors>1) return "";
         }
         else
            if(board[sq]<=-KNIGHT)
               if(++blackMinors>1) return "";
      }
      return "MATERIAL";
   } //method gameEnd



   /**
    * Concatenates recorded moves from the start of history up to the current position, either as
    * bare squares or with ep and promotion suffixes.
    */
   public String gameString(boolean full) {
      String result = "";
      for (int i = historyBgn; i < movePtr; ++i)
        if (!full)
           result += moveString(history[i][0],history[i][1]);
        else
           result += xMoveString(history[i][0],history[i][1],history[i][2]);
      return result;
   } //method gameString



   /**
    * Writes all pseudo-legal moves of the given colour into ply numPly and returns their count.
    * Moves that leave the own king in check are kept; callers test that after moveForward.
    * maxCapture is reset here and updated by setMove.
    */
   public int generateMoves(int whiteToMove, int numPly) {
      int sq;
      int direction;
      int ptr;
      int offset;
      ptr = 0;
      maxCapture = 0;
      // Multiplying by the colour makes the mover's pieces positive, so one set of cases serves
      // both sides.
      for (sq = 21 ; sq < 99 ; ++sq)
        switch (board[sq]*whiteToMove) {
           case PAWN:
              if (whiteToMove == WHITE) {
                 // A capture needs a black piece; -PAWN is the smallest magnitude, and border and
                 // empty squares are positive or zero.
                 if (board[sq-11] <= -PAWN)
                    ptr = setMove(numPly,ptr,sq,sq-11,ENDDIR);
                 if (board[sq-9] <= -PAWN)
                    ptr = setMove(numPly,ptr,sq,sq-9,ENDDIR);
                 if (board[sq-10] == EMPTY)
                    ptr = setMove(numPly,ptr,sq,sq-10,ENDDIR);
                 // Only one en passant target can exist, and it is compared against the current
                 // position's epFlag entry.
                 if (noEP == false) {
                    if (sq-11 == epFlag[movePtr])
                       ptr = setMove(numPly,ptr,sq,sq-11,WHT_EP);
                    else
                       if (sq-9 == epFlag[movePtr])
                          ptr = setMove(numPly,ptr,sq,sq-9,WHT_EP);
                 }
                 if (noDbl == false) {
                    // The square two rows behind is border only for pawns on the rank next to
                    // their own back rank, e.g. white pawns on 81..88.
                    if (board[sq-10] == EMPTY && board[sq-20] == EMPTY &&
                       board[sq+20] == BORDER)
                       ptr = setMove(numPly,ptr,sq,sq-20,ENDDIR);
                 }
              }
              else {
                 if (board[sq+11] >= PAWN)
                    ptr = setMove(numPly,ptr,sq,sq+11,ENDDIR);
                 if (board[sq+9] >= PAWN)
                    ptr = setMove(numPly,ptr,sq,sq+9,ENDDIR);
                 if (board[sq+10] == EMPTY)
                    ptr = setMove(numPly,ptr,sq,sq+10,ENDDIR);
                 if (noEP == false) {
                    if (sq+11 == epFlag[movePtr])
                       ptr = setMove(numPly,ptr,sq,sq+11,BLK_EP);
                    else
                       if (sq+9 == epFlag[movePtr])
                          ptr = setMove(numPly,ptr,sq,sq+9,BLK_EP);
                 }
                 if (noDbl == false) {
                    if (board[sq+10] == EMPTY && board[sq+20] == EMPTY &&
                       board[sq-20] == BORDER) 
                       ptr = setMove(numPly,ptr,sq,sq+20,ENDDIR);
                 }
              }
              break;
           case KNIGHT:
              // A knight may go to an empty square or one holding an enemy piece; multiplying by
              // -whiteToMove makes enemy pieces positive.
              for (direction=0 ; direction<8 ; ++direction) 
                 if (board[sq+knightDrc[direction]] == EMPTY ||
                    board[sq+knightDrc[direction]]*(-whiteToMove) >= PAWN)
                    ptr = setMove(numPly,ptr,sq,sq+knightDrc[direction],ENDDIR);
              break;
           case BISHOP:
              // offset runs along the ray. The ray goes on while the square just tried was
              // empty, so it ends after a capture or at the border. The trailing
              // ENDDIR keeps bishopDrc[++direction] in bounds when direction reaches 4.
              for (direction = 0, offset = bishopDrc[direction];
                   direction < 4 ;
                   offset = bishopDrc[++direction]) 
                 do {
                    if (board[sq+offset] == EMPTY ||
                       board[sq+offset]*(-whiteToMove) >= PAWN)
                        ptr = setMove(numPly,ptr,sq,sq+offset,ENDDIR);
                    offset += bishopDrc[direction];
                 } while (board[sq+offset-bishopDrc[direction]] == EMPTY);
                                          
              break;
           case ROOK:
              // Rooks and queens walk their rays the same way as bishops: each square is tried,
              // and the ray ends after the first non-empty one.
              for (direction = 0, offset = rookDrc[direction] ;
                 direction < 4 ; offset = rookDrc[++direction])
                 do {
                    if (board[sq+offset] == EMPTY ||
                       board[sq+offset]*(-whiteToMove) >= PAWN)
                       ptr = setMove(numPly,ptr,sq,sq+offset,ENDDIR);
                    offset += rookDrc[direction];
                 } while (board[sq+offset-rookDrc[direction]] == EMPTY);
              break;
           case QUEEN:
               for (direction = 0, offset = queenDrc[direction] ;
                  direction < 8 ; offset = queenDrc[++direction])
                  do {
                     if (board[sq+offset] == EMPTY ||
                        board[sq+offset]*(-whiteToMove) >= PAWN)
                     ptr = setMove(numPly,ptr,sq,sq+offset,ENDDIR);
                     offset += queenDrc[direction];
                  } while (board[sq+offset-queenDrc[direction]] == EMPTY);
               break;
           case KING:
               for (direction = 0 ; direction < 8 ; ++direction) {
                  if (board[sq+kingDrc[direction]] == EMPTY ||
                     board[sq+kingDrc[direction]]*(-whiteToMove) >= PAWN)
                     ptr = setMove(numPly,ptr,sq,sq+kingDrc[direction],ENDDIR);
               }
               // Castling scans from the king toward the castle piece. Every empty square short of
               // the king's target must not be attacked; squares at or past the target only need
               // to be empty. The move is added only if the scan stops on the castle piece's start
               // square and the king is not in check.
               if (whiteToMove == WHITE) {
                  if (whtShtCstl == 0) {
                     int i;
                     // Standard setup example: king 95, squares 96 and 97 empty, 96 unattacked,
                     // scan stops at 98 == whtRCPIPsn and adds 95 to 97. Whether the target itself
                     // is attacked is left to the legality check after the move.
                     i = whtKngIPsn + 1;
                     while (board[i] == EMPTY &&
                        (i>=whtCRKgPsn || threat(-WHITE,i) == false))
                        ++i;
                     if (i == whtRCPIPsn && threat(-WHITE,whtKngIPsn) == false)
                        ptr = setMove(numPly,ptr,sq,sq+2,WHT_SHT_CASTLE);
                  }
                  if (whtLngCstl == 0) {
                     int i;
                     i = whtKngIPsn - 1;
                     // Long side with king 95: 94 must be unattacked, 93 and 92 need only be
                     // empty, and the scan must stop on 91.
                     while (board[i] == EMPTY &&
                        (i<=whtCLKgPsn || threat(-WHITE,i) == false))
                        --i;
                     if (i == whtLCPIPsn && threat(-WHITE,whtKngIPsn) == false)
                        ptr = setMove(numPly,ptr,sq,sq-2,WHT_LNG_CASTLE);
                  }
               }
               else {
                  if (blkShtCstl == 0) {
                     int i;
                     i = blkKngIPsn + 1;
                     while (board[i] == EMPTY &&
                        (i>=blkCRKgPsn || threat(WHITE,i) == false))
                        ++i;
                     if (i == blkRCPIPsn && threat(WHITE,blkKngIPsn) == false)
                        ptr = setMove(numPly,ptr,sq,sq+2,BLK_SHT_CASTLE);
                  }
                  if (blkLngCstl == 0) {
                     int i;
                     i = blkKngIPsn - 1;
                     while (board[i] == EMPTY &&
                        (i<=blkCLKgPsn || threat(WHITE,i) == false))
                        --i;
                     if (i == blkLCPIPsn && threat(WHITE,blkKngIPsn) == false)
                        ptr = setMove(numPly,ptr,sq,sq-2,BLK_LNG_CASTLE);
                  }
               }
      } // switch(board[sq]...
      return ptr;
   } // method generateMoves


   
   /**
    * Inverse of fromString for the first two characters; e.g. "e2" gives 5 + 10*8 = 85.
    */
   public int getFrom(String tempStr) {
      return (tempStr.charAt(0)-'a'+1)+(10*('9'-tempStr.charAt(1)+1));
   } // method getFrom



   /**
    * Derives the specify code a generated move would carry. The fifth character Q, R, B or N is a
    * promotion, signed by the colour of the moving piece. Otherwise a king moving two files is
    * castling, and a pawn moving diagonally onto an empty square is en passant. The string must
    * have at least five characters.
    */
   public int getSpecify(String tempStr) {
      int newFrom = getFrom(tempStr);
      int newTo   = getTo(tempStr);
      if (figure(newFrom) > EMPTY) {
            if (tempStr.charAt(4) == 'Q')
               return QUEEN;
            else if (tempStr.charAt(4) == 'R')
               return ROOK;
            else if (tempStr.charAt(4) == 'B')
               return BISHOP;
            else if (tempStr.charAt(4) == 'N')
               return KNIGHT;
         }
         if (figure(newFrom) < EMPTY) {
            if (tempStr.charAt(4) == 'Q')
               return -QUEEN;
            else if (tempStr.charAt(4) == 'R')
               return -ROOK;
            else if (tempStr.charAt(4) == 'B')
               return -BISHOP;
            else if (tempStr.charAt(4) == 'N')
               return -KNIGHT;
         }
         if (newTo - newFrom == 2) {
            if (figure(newFrom) == KING)
               return WHT_SHT_CASTLE;
            else if (figure(newFrom) == -KING)
                    return BLK_SHT_CASTLE;
         }
         if (newFrom - newTo == 2) {
            if (figure(newFrom) == KING)
               return WHT_LNG_CASTLE;
            else if (figure(newFrom) == -KING)
                    return BLK_LNG_CASTLE;
         }
         // A difference not divisible by 10 excludes straight pushes (±10, ±20), leaving the
         // diagonals ±9 and ±11.
         if (figure(newTo) == 0 && (newTo-newFrom)%10 != 0) {
            if (figure(newFrom) == PAWN)
               return WHT_EP;
            else if (figure(newFrom) == -PAWN)
                    return BLK_EP;
         }
      // 0 equals ENDDIR, the code generateMoves gives plain moves.
      return EMPTY;
   } // method getSpecify


   
   /**
    * Same conversion as getFrom applied to characters 2 and 3.
    */
   public int getTo(String tempStr) {
      return (tempStr.charAt(2)-'a'+1)+(10*('9'-tempStr.charAt(3)+1));
   } // method getTo



   /**
    * Resets history and counters to an empty game at the current board. Castling rights are
    * granted only where the king and castle piece still stand on the squares found by
    * setCastlePsn, so setCastlePsn must have run on this setup first.
    */
   public void initGame() {
      this.captures[0] = 0;
      this.historyPtr = 0;
      this.hmClock[0] = 0;
      this.historyBgn = 0;
      this.epFlag[0] = 0;
      this.movePtr = 0;
      // 1 marks a right as lost; 0 grants it, below.
      whtLngCstl = 1;
      whtShtCstl = 1;
      blkLngCstl = 1;
      blkShtCstl = 1;
      if (!noCstl && board[blkKngIPsn] == -KING && board[blkLCPIPsn] == -castlePiece)
         blkLngCstl = 0;
      if (!noCstl && board[blkKngIPsn] == -KING && board[blkRCPIPsn] == -castlePiece)
         blkShtCstl = 0;
      if (!noCstl && board[whtKngIPsn] == KING && board[whtLCPIPsn] == castlePiece)
         whtLngCstl = 0;
      if (!noCstl && board[whtKngIPsn] == KING && board[whtRCPIPsn] == castlePiece)
         whtShtCstl = 0;
      whtKingPsn = searchKing(WHITE);
      whtCastle = false;
      blkKingPsn = searchKing(BLACK);
      blkCastle = false;
   } // method initGame




   /**
    * True when the text move matches a generated move in from, to and specify, and playing it does
    * not leave the mover's king attacked. The move is undone before returning, and ply 1 lists are
    * overwritten.
    */
   public boolean isLegal(String moveString) {
      int moveNo = 0;
      boolean result = false;
      moveNo = generateMoves(colorToMove,1);
      while (moveNo > 0) {
         if (from[1][moveNo-1] == getFrom(moveString) &&
             to[1][moveNo-1] == getTo(moveString) &&
             specify[1][moveNo-1] == getSpecify(moveString)) {
            moveForward(1,moveNo-1);
            result = (threat(-colorToMove, kingPsn(colorToMove))==false);
            moveBack(1,moveNo-1);
         }
         --moveNo;
      } // while
      return result;
   } // method isLegal



   public boolean isNewGame() {
      return !changed;
   } // method isNewGame



   /**
    * Returns the allowed promotion letters when the text move takes a pawn into its promotion zone
    * or onto its last rank (when prmAhd is 10), else "".
    */
   public String isPromotion(String mFrom) {
      if (figure(getFrom(mFrom)) == PAWN) {
         if (getTo(mFrom) < whtPrmRow || board[getTo(mFrom)-prmAhd] == BORDER)
            return prmPiece;
      }
      else
         if (figure(getFrom(mFrom)) == -PAWN)
            if (getTo(mFrom) > blkPrmRow || board[getTo(mFrom)+prmAhd] == BORDER)
               return prmPiece;
      return "";
   } // method isPromotion



   /**
    * Returns the tracked king square of the given colour.
    */
   public int kingPsn(int wToM) {
      if (wToM == WHITE)
         return whtKingPsn;
      else
         return blkKingPsn;
   } // method kingPsn



   /**
    * Undoes list entry [number][ply], which must be the last move played. For castling it puts
    * king and castle piece back on their start squares. Otherwise it returns the mover and
    * restores the captured piece stored by moveForward.
    */
   public void moveBack(int number, int ply) {
      int fromPsn = from[number][ply];
      int toPsn = to[number][ply];
      int prmSpec = specify[number][ply];
      if (prmSpec == WHT_SHT_CASTLE) {
         board[whtCRKgPsn] = EMPTY;
         board[whtCRCPPsn] = EMPTY;
         board[whtKngIPsn] = KING;
         board[whtRCPIPsn] = castlePiece;
         whtCastle = false;
         whtKingPsn = whtKngIPsn;
      }
      else if (prmSpec == WHT_LNG_CASTLE) {
              board[whtCLKgPsn] = EMPTY;
              board[whtCLCPPsn] = EMPTY;
              board[whtKngIPsn] = KING;
              board[whtLCPIPsn] = castlePiece;
              whtCastle = false;
              whtKingPsn = whtKngIPsn;
      }
      else if (prmSpec == BLK_SHT_CASTLE) {
              board[blkCRKgPsn] = EMPTY;
              board[blkCRCPPsn] = EMPTY;
              board[blkKngIPsn] = -KING;
              board[blkRCPIPsn] = -castlePiece;
              blkCastle = false;
              blkKingPsn = blkKngIPsn;
      }
      else if (prmSpec == BLK_LNG_CASTLE) {
              board[blkCLKgPsn] = EMPTY;
              board[blkCLCPPsn] = EMPTY;
              board[blkKngIPsn] = -KING;
              board[blkLCPIPsn] = -castlePiece;
              blkCastle = false;
              blkKingPsn = blkKngIPsn;
      }
      else {
         // Restoring the target from piece also restores EMPTY after a non-capture.
         board[fromPsn] = board[toPsn];
         board[toPsn] = piece[number][ply];
         if (toPsn == whtKingPsn)
            whtKingPsn = fromPsn;
         else if (toPsn == blkKingPsn)
            blkKingPsn = fromPsn;
            else if (prmSpec != EMPTY) {
               // A promotion puts a pawn of the right colour back on the start square. For en
               // passant, epFlag[movePtr-1] is the target of the undone move, because movePtr is
               // still one past it; the captured pawn sat one row beyond that square.
               if (prmSpec >= KNIGHT)
                  board[fromPsn] = PAWN;
               else {if (prmSpec <= -KNIGHT)
                     board[fromPsn] = -PAWN;
                  else {if (prmSpec == WHT_EP) 
                        board[epFlag[movePtr-1]+10] = -PAWN;
                  else {if (prmSpec == BLK_EP) 
                        board[epFlag[movePtr-1]-10] = PAWN;
                  }}}
            }
      }
      // Each counter already above zero was increased by the undone move, so decreasing it returns
      // to the earlier state; a right lost by this move goes back to 0.
      if (whtShtCstl > 0)
         --whtShtCstl;
      if (whtLngCstl > 0)
         --whtLngCstl;
      if (blkShtCstl > 0)
         --blkShtCstl;
      if (blkLngCstl > 0)
         --blkLngCstl;
      --movePtr;
   } // method moveBack



   /**
    * Undoes the previous recorded move by copying its history row into slot [0][0]; the history
    * row stays, so moveForwardInHistory can replay it.
    */
   public void moveBackInHistory() {
      if (movePtr > historyBgn) {
         from[0][0] = history[movePtr-1][0];
         to[0][0] = history[movePtr-1][1];
         specify[0][0] = history[movePtr-1][2];
         piece[0][0] = history[movePtr-1][3];
         moveBack(0,0);
         colorToMove = -colorToMove;
      }
   } // method moveBackInHistory



   /**
    * Plays list entry [number][ply] and records it at history[movePtr]. It writes the captured
    * piece back into the list slot and sets the next position's epFlag, capture count, half-move
    * clock and castling counters. colorToMove is left unchanged.
    */
   public void moveForward(int number, int ply) {
      int fromPsn = from[number][ply];
      int toPsn = to[number][ply];
      int prmSpec = specify[number][ply];
      // Castling moves no captured piece, so piece is set EMPTY; the king lands on the target
      // square fixed by setCastlePsn or setCastleTarget.
      if (prmSpec == WHT_SHT_CASTLE) {
         board[whtRCPIPsn] = EMPTY;
         board[whtKngIPsn] = EMPTY;
         piece[number][ply] = EMPTY;
         board[whtCRKgPsn] = KING;
         board[whtCRCPPsn] = castlePiece;
         whtCastle = true;
         whtKingPsn = whtCRKgPsn;
      }
      else {
         if (prmSpec == WHT_LNG_CASTLE) {
            board[whtLCPIPsn] = EMPTY;
            board[whtKngIPsn] = EMPTY;
            piece[number][ply] = EMPTY;
            board[whtCLKgPsn] = KING;
            board[whtCLCPPsn] = castlePiece;
            whtCastle = true;
            whtKingPsn = whtCLKgPsn;
         }
         else {
            if (prmSpec == BLK_SHT_CASTLE) {
               board[blkRCPIPsn] = EMPTY;
               board[blkKngIPsn] = EMPTY;
               piece[number][ply] = EMPTY;
               board[blkCRKgPsn] = -KING;
               board[blkCRCPPsn] = -castlePiece;
               blkCastle = true;
               blkKingPsn = blkCRKgPsn;
            }
            else
               if (prmSpec == BLK_LNG_CASTLE) {
                  board[blkLCPIPsn] = EMPTY;
                  board[blkKngIPsn] = EMPTY;
                  piece[number][ply] = EMPTY;
                  board[blkCLKgPsn] = -KING;
                  board[blkCLCPPsn] = -castlePiece;
                  blkCastle = true;
                  blkKingPsn = blkCLKgPsn;
               }
               else {
                  // Saving the target first lets moveBack restore a captured piece.
                  piece[number][ply] = board[toPsn];
                  board[toPsn] = board[fromPsn];
                  board[fromPsn] = EMPTY;
                  // The skipped square is behind the pawn's target: +10 for white, -10 for black.
                  if (board[toPsn] == PAWN &&
                     (fromPsn - toPsn) == 20)
                     epFlag[movePtr+1] = toPsn + 10;
                  else if (board[toPsn] == -PAWN &&
                          (toPsn - fromPsn) == 20)
                     epFlag[movePtr+1] = toPsn - 10;
                  else epFlag[movePtr+1] = 0;
                  if (fromPsn == whtKingPsn)
                     whtKingPsn = toPsn;
                  else if (fromPsn == blkKingPsn)
                     blkKingPsn = toPsn;
                  else if (prmSpec != EMPTY) {
                     // Promotion replaces the pawn with the signed piece in specify. En passant
                     // removes the enemy pawn one row past the epFlag square of the current
                     // position.
                     if (prmSpec >= KNIGHT)
                        board[toPsn] = prmSpec;
                     else {if (prmSpec <= -KNIGHT)
                           board[toPsn] = prmSpec;
                     else {if (prmSpec == WHT_EP)
                           board[epFlag[movePtr] + 10] = EMPTY;
                     else {if (prmSpec == BLK_EP)
                           board[epFlag[movePtr] - 10] = EMPTY;
                     }}}
                  }
               }
            }
         }
      if (piece[number][ply] == EMPTY)
         captures[movePtr+1] = 0;
      else
         captures[movePtr+1] = captures[movePtr] + 1;
      // Fifty-move clock: any capture or pawn move (a promotion too) resets it, otherwise it adds
      // one half move. gameEnd reports at 100.
      if (piece[number][ply] != EMPTY ||
         board[toPsn] == PAWN || board[toPsn] == -PAWN ||
         prmSpec >= KNIGHT || prmSpec <= -KNIGHT)
         hmClock[movePtr+1] = 0 ;
      else hmClock[movePtr+1] = hmClock[movePtr] + 1;
      // A counter grows when it is already running or when this move starts on the king's start
      // square or starts or ends on the castle piece's start square, so capturing that piece also
      // removes the right.
      if (whtShtCstl>0 || fromPsn==whtKngIPsn ||
         fromPsn==whtRCPIPsn || toPsn==whtRCPIPsn)
         ++whtShtCstl;
      if (whtLngCstl>0 || fromPsn==whtKngIPsn ||
         fromPsn==whtLCPIPsn || toPsn==whtLCPIPsn)
         ++whtLngCstl;
      if (blkShtCstl>0 || fromPsn==blkKngIPsn ||
         fromPsn==blkRCPIPsn || toPsn==blkRCPIPsn)
         ++blkShtCstl;
      if (blkLngCstl>0 || fromPsn==blkKngIPsn ||
         fromPsn==blkLCPIPsn || toPsn==blkLCPIPsn)
         ++blkLngCstl;
      // Column 4 stores the piece on the target after any promotion; repeatString uses it to tell
      // positions apart.
      history[movePtr][0] = fromPsn;
      history[movePtr][3] = piece[number][ply];
      history[movePtr][1] = toPsn;
      history[movePtr][4] = board[toPsn];
      history[movePtr][2] = prmSpec;
      ++movePtr;
   } // method moveForward



   /**
    * Replays the next recorded move from history through slot [0][0].
    */
   public void moveForwardInHistory() {
      if (movePtr < historyPtr) {
         from[0][0] = history[movePtr][0];
         to[0][0] = history[movePtr][1];
         specify[0][0] = history[movePtr][2];
         piece[0][0] = history[movePtr][3];
         moveForward(0,0);
         colorToMove = -colorToMove;
      }
   } // method moveForwardInHistory



   /**
    * Replays a move string as produced by gameString(true): four square characters, an optional
    * upper-case promotion letter, and "ep" or spaces as padding. Replay stops at the first move
    * moveIt rejects.
    */
   public void moveGame(String tmpMovs) {
      int ptrToTmp = 0;
      String testMov = "";
      while (ptrToTmp < tmpMovs.length()) {
         if (tmpMovs.charAt(ptrToTmp) == ' ') {
            ++ptrToTmp;
            continue;
         }
         // Skips the "ep" suffix: the 'p' is the second character of a token starting with 'e'.
         if (tmpMovs.charAt(ptrToTmp+1) == 'p') {
            ptrToTmp += 2;
            continue;
         }
         testMov = tmpMovs.substring(ptrToTmp, ptrToTmp += 4);
         // Any character up to 'Z', a space too, is taken as the fifth character of the move.
         if (ptrToTmp < tmpMovs.length())
            if (tmpMovs.charAt(ptrToTmp) <= 'Z')
               testMov += tmpMovs.charAt(ptrToTmp++);
         // Two spaces are appended so getSpecify can always read a fifth character.
         if (!moveIt(testMov + "  ")) break;
      }
   } // method moveGame



   /**
    * Plays a text move of at least five characters if it is legal and returns whether it was
    * played.
    */
   public boolean moveIt(String moveString) {
      if (moveString.length() >= 5) {
         from[0][1] = getFrom(moveString);
         to[0][1] = getTo(moveString);
         specify[0][1] = getSpecify(moveString);
         if (!isLegal(moveString)) {
            return false; // move illegal
         }
      }
      else {
         return false; // movestring too short
      }
      // The colour flips before moveForward, which does not use colorToMove.
      colorToMove = -colorToMove;
      moveForward(0,1);
      // Moving from an earlier position makes it the new end, so later recorded moves can no
      // longer be replayed.
      historyPtr = movePtr;
      return true;
   } // method moveIt



   public String moveString(int from, int to) {
      return fromString(from) + toString(to);
   } // method moveString



   /**
    * Sets up the standard start position and clears the edited flag.
    */
   public void newGame() {
      newGameSetup();
      initGame();
      changed = false;
   } // method newGame



   /**
    * Places the standard pieces: black on rows 2 and 3 (ranks 8 and 7), white on rows 8 and 9. It
    * also sets the default promotion rows, pieces and prmAhd.
    */
   public void newGameSetup() {
      this.clear();
      int sq;
      for (sq = 31 ; sq < 39 ; ++sq)
         board[sq] = -PAWN;
      for (sq = 81 ; sq < 89 ; ++sq)
         board[sq] = PAWN;
      whtPrmRow = 30;
      prmAhd = 10;
      blkPrmRow = 90;
      board[21] = -ROOK;
      board[91] = ROOK;
      colorToMove = WHITE;
      board[22] = -KNIGHT;
      board[92] = KNIGHT;
      board[23] = -BISHOP;
      board[93] = BISHOP;
      board[24] = -QUEEN;
      board[94] = QUEEN;
      board[25] = -KING;
      board[96] = BISHOP;
      board[26] = -BISHOP;
      board[95] = KING;
      board[27] = -KNIGHT;
      board[97] = KNIGHT;
      setPrmPiece("QRBN");
      board[28] = -ROOK;
      board[98] = ROOK;
      // Must come after all pieces are placed, because setCastlePsn scans the board for kings and
      // rooks.
      setCastlePiece('R');
   } // method newGameSetup



   /**
    * Edits one square for position setup, named by the first two characters of the string. Border
    * squares are ignored and changed is set.
    */
   public void nextPiece(String psnToChange) {
      int psn = getFrom(psnToChange);
      if (figure(psn) == BORDER)
         return;
      changed = true;
      /* a piece of the other colour takes the colour of the side to move;
         otherwise the square cycles through empty, pawn, knight, bishop,
         rook, queen, king
      */
      if (board[psn] > EMPTY && colorToMove == -WHITE)
         board[psn] *= -1;
      else if (board[psn] < EMPTY && colorToMove == WHITE)
         board[psn] *= -1;
      else if (Math.abs(board[psn]) == KING)
         board[psn] = EMPTY;
      else if (Math.abs(board[psn]) == QUEEN)
         board[psn] = KING * colorToMove;
      else if (Math.abs(board[psn]) == ROOK)
         board[psn] = QUEEN * colorToMove;
      else if (Math.abs(board[psn]) == BISHOP)
         board[psn] = ROOK * colorToMove;
      else if (Math.abs(board[psn]) == KNIGHT)
         board[psn] = BISHOP * colorToMove;
      else if (Math.abs(board[psn]) == PAWN)
         board[psn] = KNIGHT * colorToMove;
      else if (Math.abs(board[psn]) == EMPTY)
         board[psn] = PAWN*colorToMove;
   } // method nextPiece



   /**
    * Builds the token string thirdRepetition reads from the moves that can still lead back to the
    * current position. Each move gives a start token "b"+piece+square and an end token
    * "e"+piece+square, 4 characters each.
    */
   public String repeatString() {
      String result = "";
      // Only moves since the last capture or pawn move can repeat a position.
      int fir = hmClock[movePtr];
      if (fir > 0 && epFlag[movePtr-fir] != 0)
         --fir; //en passant capture possible
      // A running castling counter n means the right was lost n moves ago. Earlier positions had
      // different rights, so at most n-1 moves are kept.
      if (whtShtCstl != 0)
         fir = Math.min(fir,whtShtCstl - 1);
      if (whtLngCstl != 0)
         fir = Math.min(fir, whtLngCstl - 1);
      if (blkShtCstl != 0)
         fir = Math.min(fir, blkShtCstl - 1);
      if (blkLngCstl != 0)
         fir = Math.min(fir, blkLngCstl - 1);
      for (int i = movePtr - fir; i < movePtr; ++i)
         result += "b" + symbol(history[i][4]) + fromString(history[i][0])
             + "e" + symbol(history[i][4]) + toString(history[i][1]);
      return result;
   } // repeatString




   /**
    * Returns the first square, scanning by index, holding that colour's king, or 0 if there is
    * none.
    */
   public int searchKing(int color) {
      int sq;
      for (sq = 20 ; sq < 99 ; ++sq)
         if (board[sq] == KING * color)
            return sq;
      return 0;
   } // method searchKing



   /**
    * Letters other than Q, R, B or N leave castlePiece unchanged; castling squares are recomputed
    * either way.
    */
   public void setCastlePiece(char cPiece) {
      switch (Character.toUpperCase(cPiece)) {
         case 'Q':  castlePiece = QUEEN; break;
         case 'R':  castlePiece = ROOK;  break;
         case 'B':  castlePiece = BISHOP; break;
         case 'N':  castlePiece = KNIGHT; break;
      }
      setCastlePsn();
   } // method setCastlePiece



   /**
    * Reads the current board to set the king start squares, the castle piece start squares on each
    * side, and default targets: king two files over, piece on the square the king crossed.
    */
   public void setCastlePsn() {
      int sq;
      whtKngIPsn = searchKing(WHITE);
      blkKngIPsn = searchKing(BLACK);
      // 2 is a border square, so a side with no castle piece can never pass initGame's check or
      // stop a castling scan there.
      whtRCPIPsn = whtLCPIPsn = 2;
      blkRCPIPsn = blkLCPIPsn = 2;
      // Every matching piece overwrites the earlier one in index order, so the highest-indexed
      // piece on each side of the king wins.
      for (sq = 21 ; sq < 99 ; ++sq)
         if (board[sq] == castlePiece && sq > whtKngIPsn)
            whtRCPIPsn = sq;
         else if (board[sq] == castlePiece && sq < whtKngIPsn)
                 whtLCPIPsn = sq;
         else if (board[sq] == -castlePiece && sq > blkKngIPsn)
                 blkRCPIPsn = sq;
         else if (board[sq] == -castlePiece && sq < blkKngIPsn)
                 blkLCPIPsn = sq;
      // With king 95 this gives king 93 and piece 94 on the left, king 97 and piece 96 on the
      // right.
      whtCLKgPsn = whtKngIPsn - 2;
      whtCLCPPsn = whtCLKgPsn + 1;
      whtCRKgPsn = whtKngIPsn + 2;
      whtCRCPPsn = whtCRKgPsn - 1;
      blkCLKgPsn = blkKngIPsn - 2;
      blkCLCPPsn = blkCLKgPsn + 1;
      blkCRKgPsn = blkKngIPsn + 2;
      blkCRCPPsn = blkCRKgPsn - 1;
   } // method setCastlePsn



   /**
    * Characters 1..8 are digits giving distances: king from its start, castle piece from its
    * start. The order is white short, black short, white long, black long, each as king then
    * piece; character 0 is not read. On the standard setup, digits 2,2,2,2,2,3,2,3 reproduce
    * setCastlePsn's targets, e.g. 91+3 = 94.
    */
   public void setCastleTarget(String finalPsn) {
      whtCRKgPsn = whtKngIPsn + finalPsn.charAt(1) - '0';
      whtCRCPPsn = whtRCPIPsn - finalPsn.charAt(2) + '0';
      blkCRKgPsn = blkKngIPsn + finalPsn.charAt(3) - '0';
      blkCRCPPsn = blkRCPIPsn - finalPsn.charAt(4) + '0';
      whtCLKgPsn = whtKngIPsn - finalPsn.charAt(5) + '0';
      whtCLCPPsn = whtLCPIPsn + finalPsn.charAt(6) - '0';
      blkCLKgPsn = blkKngIPsn - finalPsn.charAt(7) + '0';
      blkCLCPPsn = blkLCPIPsn + finalPsn.charAt(8) - '0';
   } // method setCastleTarget



   public void setCstl() {
      noCstl = false;
   } // method setCstl



   public void setDbl() {
      noDbl = false; 
   } // method setDbl



   public void setEP() {
      noEP = false;
   } // method setEP



   /**
    * Appends one move at index ptr of ply number and returns the next free index. A pawn reaching
    * its promotion zone gets one entry per allowed piece, queen first in the slot already filled.
    * If no promotion piece is allowed, ptr does not advance and the entry is not kept.
    */
   private int setMove(int number,int ptr,int fro, int too, int specific) {
      from[number][ptr] = fro;
      to[number][ptr] = too;
      specify[number][ptr] = specific;
      if (board[fro] == PAWN && (too < whtPrmRow || board[too-prmAhd] == BORDER)) {
         if (prmQueen)
            specify[number][ptr++] = QUEEN;
         if (prmRook) {
            from[number][ptr] = fro;
            to[number][ptr] = too;
            specify[number][ptr++] = ROOK;
         }
         if (prmBishop) {
            from[number][ptr] = fro;
            to[number][ptr] = too;
            specify[number][ptr++] = BISHOP;
         }
         if (prmKnight) {
            from[number][ptr] = fro;
            to[number][ptr] = too;
            specify[number][ptr++] = KNIGHT;
         }
      }
      else
      if (board[fro] == -PAWN && (too > blkPrmRow || board[too + prmAhd] == BORDER)) {
         if (prmQueen)
            specify[number][ptr++] = -QUEEN;
         if (prmRook) {
            from[number][ptr] = fro;
            to[number][ptr] = too;
            specify[number][ptr++] = -ROOK;
         }
         if (prmBishop) {
            from[number][ptr] = fro;
            to[number][ptr] = too;
            specify[number][ptr++] = -BISHOP;
         }
         if (prmKnight){
            from[number][ptr] = fro;
            to[number][ptr] = too;
            specify[number][ptr++] = -KNIGHT;
         }
      }
      else
         ++ptr;
      // best capture gain so far, less the capturing piece when the target square is defended
      int capped;
      // The gain starts at the captured piece's value. The capturing piece's value is then taken
      // off if the other side attacks the target, signed so white gains are positive and black
      // gains negative. En passant lands on an empty square and is not scored.
      if (board[too] != EMPTY) {
         capped = -board[too]; 
         int capper = board[fro];
         if (capper > EMPTY) {
            if (threat(-WHITE, too)) capped -= capper;
         }
         else if (threat(WHITE, too)) capped -= capper;
         if (capper > EMPTY)
            maxCapture = Math.max(maxCapture, capped);
         else
            maxCapture = Math.min(maxCapture, capped);
      }
      return ptr;
   } // method setMove



   public void setNoCstl() {
      noCstl = true;
   } // method setNoCstl



   public void setNoDbl() {
      noDbl = true; 
   } // method setNoDbl



   public void setNoEP() {
      noEP = true;
   } // method setNoEP



   public void setNoPrmAhd() {
      prmAhd = 0;
   } // method setNoPrmAhd



   public void setPrmAhd() {
      prmAhd = 10;
   } // method setPrmAhd



   /**
    * Any string containing Q, R, B or N enables that promotion; e.g. "QN" allows queen and knight
    * only.
    */
   public void setPrmPiece(String pString) {
      prmPiece = pString;
      prmQueen = (pString.indexOf("Q")>=0);
      prmRook  = (pString.indexOf("R")>=0);
      prmBishop= (pString.indexOf("B")>=0);
      prmKnight = (pString.indexOf("N")>=0);
   } // method setPrmPiece



   /**
    * Converts a rank digit to a square bound; e.g. 7 gives whtPrmRow 40, so white promotes on
    * ranks 8 and 7, and 1 gives blkPrmRow 90.
    */
   public void setPrmRow(int color, char aRow) {
      int rPrmRow = Character.digit(aRow, 10);
      if ((rPrmRow != -1) && color == WHITE)
         whtPrmRow = 110 - rPrmRow*10;
      if (color == BLACK)
         blkPrmRow = 100 - rPrmRow*10;
   } // method setPrmRow



   /**
    * Used during setup; marks the position as edited so checkSetup reinitialises the game.
    */
   public void switchColor() {
      colorToMove = -colorToMove;
      changed = true;
   } // method switchColor




   /**
    * Returns the piece letter, upper case for white and lower case for black, or "" for empty and
    * border.
    */
   public String symbol(int figure) {
      if (figure == PAWN) return "P";
      else if (figure == -PAWN) return "p";
      else if (figure == KNIGHT) return "N";
      else if (figure == -KNIGHT) return "n";
      else if (figure == BISHOP) return "B";
      else if (figure == -BISHOP) return "b";
      else if (figure == ROOK) return "R";
      else if (figure == -ROOK) return "r";
      else if (figure == QUEEN) return "Q";
      else if (figure == -QUEEN) return "q";
      else if (figure == KING) return "K";
      else if (figure == -KING) return "k";
      return "";
   } // method symbol



   /**
    * Returns how many earlier times the position at the end of the token string recurs. Scanning
    * from the last token, each token is blanked as "----" together with its partner: the last end
    * token of the same piece on the same square. When the blanked tail spans whole move pairs, the
    * pieces stand as before, so it counts one and recurses on the prefix.
    */
   public int thirdRepetition(String u) {
      // moves test for repetition
      int p = u.length() - 4;
      // Fewer than 32 characters is fewer than four half moves, the shortest cycle that can
      // restore a position.
      if (u.length() < 32) 
         return 0;
      while (p > 0) {
         if ("----".equals(u.substring(p, p+4))) {
            p -= 4;
         } else {
            int t = 0;
            if (u.charAt(p) == 'b') {
               // start square entry: look for the matching end square entry
               t = u.lastIndexOf("e" + u.substring(p+1,p+4));
            }
            if (u.charAt(p) == 'e') {
               // end square entry: look for the matching start square entry
               t = u.lastIndexOf("b" + u.substring(p+1,p+4));
            }
            // A token with no partner means that piece did not return, so no earlier position can
            // match.
            if (t == -1) 
               return 0;
            else {
               // move found
               u = u.substring(0, t) + "----" + u.substring(t+4,p)
                    + "----" + u.substring(p+4);
            }  // else (t == -1)
            // 16 chars are one move by each side, so the blanked tail spans whole move pairs and
            // the same side is to move at its start.
            if (u.lastIndexOf('e') < u.indexOf('-') &&
                 u.lastIndexOf('b') < u.indexOf('-') &&
                 (u.length()-u.indexOf('-'))%16 == 0)
                 // everything from the first '-' on cancels out in whole moves
                return 1 + thirdRepetition(u.substring(0, u.indexOf('-')));
               // Only reached when the tail does not yet cancel out; moves to the next token.
               p -= 4;
         } // else
      }
      return 0;
   } // method thirdRepetition


   /**
    * Returns whether the given colour attacks the square kingLoc, a square index on the board.
    * Only pieces of that colour are checked, and empty squares, border and pieces of the other
    * colour block rays.
    */
   public boolean threat(int color,int kingLoc) {
      int sq;
      if (color == WHITE) {
         // A white pawn attacks the two diagonals toward lower indices, so attackers stand at +9
         // and +11 from the square.
         if (board[kingLoc+9] == PAWN) return true;
         if (board[kingLoc+11] == PAWN) return true;
         // One loop serves both rays, since rookDrc and bishopDrc each hold four directions before
         // ENDDIR.
         for (int direction=0 ; direction<4 ; ++direction) {
            sq = kingLoc;
            do
               sq += rookDrc[direction];
            while (board[sq] == EMPTY);
            if (board[sq] == ROOK || board[sq] == QUEEN)
               return true;
            sq = kingLoc;
            do
               sq += bishopDrc[direction];
            while (board[sq] == EMPTY);
            if (board[sq] == BISHOP || board[sq] == QUEEN)
               return true;
         } // for direction
         // Adjacent squares differ by at most 11, so a king further away cannot attack and the
         // scan is skipped.
         if (whtKingPsn - kingLoc < 12 && 
            kingLoc - whtKingPsn < 12) {       // threats due to kings adjacent
            int direction = 0;
            while (direction<8 && board[kingLoc+kingDrc[direction]] != KING)
               ++direction;
            if (direction != 8) return true;
         }
         // Looks for a white knight a knight's jump away in any of the eight directions.
         int direction = 0;
         while (direction<8 && board[kingLoc+knightDrc[direction]] != KNIGHT)
            ++direction;
         if (direction != 8) return true;
         return false;
      }
      else {
         if (board[kingLoc-9] == -PAWN) return true;
         if (board[kingLoc-11] == -PAWN) return true;
         for (int direction=0 ; direction<4 ; ++direction) {
            sq = kingLoc;
            do
               sq += rookDrc[direction];
            while (board[sq] == EMPTY);
            if (board[sq] == -ROOK || board[sq] == -QUEEN)
               return true;
            sq = kingLoc;
            do
               sq += bishopDrc[direction];
            while (board[sq] == EMPTY);
            if (board[sq] == -BISHOP || board[sq] == -QUEEN)
               return true;
         } // for direction
         if (kingLoc - blkKingPsn < 12 &&
            blkKingPsn - kingLoc < 12) {  // threats due to kings in vicinity
            int direction = 0;
            while (direction<8 && board[kingLoc+kingDrc[direction]] != -KING)
               ++direction;
            if (direction != 8) 
               return true;
         }
         int direction = 0;
         while (direction<8 && board[kingLoc+knightDrc[direction]] != -KNIGHT)
            ++direction;
         if (direction != 8) return true;
         return false;
      } // if color else
   } // method threat



   /**
    * Same conversion as fromString.
    */
   public String toString(int to) {
      return "" + (char) ('a' + (to % 10) - 1) + (char) ('9' - (to / 10 - 1));
   } // method toString



   /**
    * Appends "ep" for en passant, the promotion letter and a space for a promotion, and two spaces
    * otherwise, so each entry is six characters; moveGame reads this format back.
    */
   public String xMoveString(int fromPsn,int toPsn,int spec) {
      String moveString = moveString(fromPsn,toPsn);
      if (spec == WHT_EP) return moveString + "ep";
      else if (spec == BLK_EP) return moveString + "ep";
           else {if (Math.abs(spec) < KNIGHT)
                    return moveString + "  ";
                 else return moveString + symbol(Math.abs(spec)) + " ";
           }
   } // method xMoveString



}
