/**
 * Converts between the board array and FEN text. The board uses 10 columns; squares 21 to 98 hold
 * the play area, columns 9 and 0 are skipped, and '-' stands for BORDER squares. getFEN walks the
 * rows, then appends side to move, castling, en passant and counters. setupFEN pads missing
 * fields, moves border rows and columns aside with prepareFEN, fills the board and reads the
 * fields. setNoFEN must run after the board and colorToMove are set, and the en passant entry is
 * stored at the movePtr it computes.
 */
public class BoardFEN extends Board
{

/**
 * A flag of 0 means the right is still available; all four at 0 give " KQkq", none give " -".
 */
private String castleFEN()
{
  String castleStr = "";
  if (whtShtCstl == 0)
  {
    castleStr += "K";
  }
  if (whtLngCstl == 0)
  {
    castleStr += "Q";
  }
  if (blkShtCstl == 0)
  {
    castleStr += "k";
  }
  if (blkLngCstl == 0)
  {
    castleStr += "q";
  }
  if (castleStr.equals(""))
  {
    return " -";
  }
  return " " + castleStr;
};

public void clearFEN()
{
  for (int sq = 21; sq < 99; sq++)
  {
    if (board[sq] != BORDER)
    {
       board[sq] = EMPTY;
    }
  }
};

private String epFEN()
{
  // A stored 0 means there is no en passant target for the current ply.
  if (epFlag[movePtr] == 0)
  {
    return " -";
  }
  return " " + toString (epFlag[movePtr]);
};

private String figureFEN( int fromSq )
{
  return symbol(board[fromSq]);
}

public String getFEN()
{
  String posFEN = "";
  for (int sq = 21; sq < 99; sq++)
  {
    // A column-9 square ends a row: "/" is added and sq is bumped once more, so with the loop step
    // square 29 is followed by 31.
    if (sq%10 == 9)
    {
      posFEN += "/";
      sq++;
    }
    else if (board[sq] == BORDER)
    {
      posFEN += "-";
    }
    else if (board[sq] != EMPTY)
    {
      String chessFig = figureFEN(sq);
      posFEN += chessFig;
    }
    else
    {
      // An empty run is written as its length and sq jumps past it, e.g. empties 23 to 25 give "3"
      // and sq 25 before the loop step.
      int emptySqs = noEmptyFEN(sq);
      posFEN += emptySqs;
      sq = sq + emptySqs - 1;
    }
  }
  if (colorToMove == 1)
  {
    posFEN += " w" + castleFEN() + epFEN() + noFEN();
  }
  else
  {
    posFEN += " b" + castleFEN() + epFEN() + noFEN();
  }
  return posFEN;
};

// '-' stands for a square that is not part of the board (BORDER)
private int getFigureFEN(char chessFigFEN)
{
  if (chessFigFEN == '-')
  {
    return BORDER;
  }
  if (chessFigFEN == 'P')
  {
    return PAWN;
  }
  if (chessFigFEN == 'p')
  {
    return -PAWN;
  }
  if (chessFigFEN == 'N')
  {
    return KNIGHT;
  }
  if (chessFigFEN == 'n')
  {
    return -KNIGHT;
  }
  if (chessFigFEN == 'B')
  {
    return BISHOP;
  }
  if (chessFigFEN == 'b')
  {
    return -BISHOP;
  }
  if (chessFigFEN == 'R')
  {
    return ROOK;
  }
  if (chessFigFEN == 'r')
  {
    return -ROOK;
  }
  if (chessFigFEN == 'Q')
  {
    return QUEEN;
  }
  if (chessFigFEN == 'q')
  {
    return -QUEEN;
  }
  if (chessFigFEN == 'K')
  {
    return KING;
  }
  if (chessFigFEN == 'k')
  {
    return -KING;
  }
  // Any other character, digits included, maps to EMPTY.
  return EMPTY;
};

/**
 * Counts consecutive EMPTY squares recursively and returns 0 if sqFEN itself is occupied.
 */
private int noEmptyFEN(int sqFEN)
{
  if (board[sqFEN] != EMPTY)
  {
    return 0;
  }
  return 1+noEmptyFEN(sqFEN+1);
};

private String noFEN()
{
  // The fullmove number is movePtr/2+1, so movePtr 4 and 5 both give move 3.
  return " " + hmClock[movePtr] + " " + (movePtr/2+1);
};

private int noOfChar( String str, char ch )
{
  int strNo = 0;
  for (int index = 0; index < str.length(); index++)
  {
    if (str.charAt(index)==ch)
    {
      strNo++;
    }
  }
  return strNo;
};

private String prepareFEN( String setFEN )
{
  String positionFEN = setFEN.substring(0, setFEN.indexOf(' '));
  String information = setFEN.substring(setFEN.indexOf(' '));
  // A trailing all-border row is cut off and one is put in front, e.g. "a/--------" becomes
  // "--------/a".
  while (positionFEN.endsWith ("--------"))
  {
    positionFEN =  "--------/"
                + positionFEN.substring(0,positionFEN.lastIndexOf('/'));
  }
  // shift drops each row's first character and appends '-', so the count stays equal only while
  // every dropped character was '-'; leading border columns are removed.
  while (noOfChar(positionFEN, '-')==noOfChar(shift(positionFEN),'-'))
  {
    positionFEN = shift(positionFEN);
  }
  setFEN = positionFEN+information;
  return setFEN;
};

/**
 * Expects setPtr on the space before the field; characters other than K, Q, k, q change nothing,
 * and the space ending the field is returned.
 */
public int setCastleFEN( String setFEN, int setPtr )
{
  whtShtCstl = 1;
  whtLngCstl = 1;
  blkShtCstl = 1;
  blkLngCstl = 1;
  setPtr++;
  while (setFEN.charAt(setPtr) != ' ')
  {
    if (setFEN.charAt(setPtr) == 'K')
    {
      whtShtCstl = 0;
    }
    else if (setFEN.charAt(setPtr) == 'k')
    {
      blkShtCstl = 0;
    }
    else if (setFEN.charAt(setPtr) == 'Q')
    {
      whtLngCstl = 0;
    }
    else if (setFEN.charAt(setPtr) == 'q')
    {
      blkLngCstl = 0;
    }
    setPtr++;
  }
  return setPtr;
};

private int setEmptySquaresFEN(char emptySqsFEN, int setPtr)
{
  // The digit becomes a count, e.g. '3' gives 3; squares failing isSquareFEN are skipped but still
  // counted.
  for (int sqFEN = 0; sqFEN < emptySqsFEN - '0'; sqFEN++)
  {
    if (isSquareFEN(setPtr + sqFEN))
    {
      board[setPtr + sqFEN] =  EMPTY;
    }
  }
  return emptySqsFEN - '0';
};

private boolean isSquareFEN(int sqFEN)
{
  return sqFEN > 20 && sqFEN < 99 && sqFEN < board.length
      && sqFEN%10 != 9 && sqFEN%10 != 0;
};

private void setNoFEN( String setFEN, int setPtr)
{
  int setNo = Integer.parseInt(setFEN.substring(setPtr, setFEN.lastIndexOf(' ')).
      trim());
  int noOfMoves = Integer.parseInt(setFEN.substring(setFEN.lastIndexOf
      (' '),setFEN.length()).trim());
  // White gives (n-1)*2; black adds 1 because (-1-1)/2 is -1, e.g. move 3 with black to move gives
  // 5.
  movePtr = (noOfMoves-1)*2-(colorToMove-1)/2;
  historyBgn = movePtr;
  historyPtr = movePtr;
  whtKingPsn = searchKing(1);
  blkKingPsn = searchKing(-1);
  hmClock[movePtr] = setNo;
  captures[movePtr] = 0;
};

private void setPrmRow()
{
  whtPrmRow = 30;
  blkPrmRow = 90;
  for (int fromSq = 21; fromSq < 99 ; fromSq++)
  {
    if ((board[fromSq] != 1) && (board[fromSq+1] == 1))
    {
      // The first square followed by one holding 1 sets the row, e.g. 34 gives 34-4+10 = 40.
      whtPrmRow = fromSq - (fromSq%10) + 10;
      break;
    }
  }
};

public void setupFEN( String setupFEN )
{
  int strPtr = 0;
  int sqFEN = 21;
  // Each check sees the previous padding, so a bare placement becomes "... w - - 0 1".
  if (noOfChar(setupFEN,' ')==0)
  {
    setupFEN += " w";
  }
  if (noOfChar(setupFEN,' ')==1)
  {
    setupFEN += " -";
  }
  if (noOfChar(setupFEN,' ')==2)
  {
    setupFEN += " -";
  }
  if (noOfChar(setupFEN,' ')==3)
  {
    setupFEN += " 0";
  }
  if (noOfChar(setupFEN,' ')==4)
  {
    setupFEN += " 1";
  }
  setupFEN = prepareFEN(setupFEN);
  while (setupFEN.charAt(strPtr) != ' ')
  {
    if (setupFEN.charAt(strPtr) == '-')
    {
      if (isSquareFEN(sqFEN))
      {
        board[sqFEN] = getFigureFEN(setupFEN.charAt(strPtr));
      }
      sqFEN++;
    }
    else if (setupFEN.charAt(strPtr) > 'A')
    {
      if (isSquareFEN(sqFEN))
      {
        board[sqFEN] = getFigureFEN(setupFEN.charAt(strPtr));
      }
      sqFEN++;
    }
    else if (setupFEN.charAt(strPtr) > '/')
    {
      sqFEN += setEmptySquaresFEN(setupFEN.charAt(strPtr), sqFEN);
    }
    else
    {
      // '/' skips columns 9 and 0, e.g. from 29 to 31.
      sqFEN+=2;
    }
    strPtr++;
  }
  strPtr++;
  if (setupFEN.charAt(strPtr) == 'w')
  {
    colorToMove=1;
  }
  if (setupFEN.charAt(strPtr++) == 'b')
  {
    colorToMove=-1;
  }
  changed = true;
  strPtr = setCastleFEN(setupFEN, strPtr);
  // strPtr+3 lands on the halfmove digits or the space before them; trim in setNoFEN covers both.
  setNoFEN(setupFEN, strPtr+3);
  setPrmRow();
  strPtr++;
  if (setupFEN.charAt(strPtr)=='-')
  {
    epFlag[movePtr] = 0;
  }
  else
  {
    // The post-increment makes the substring two characters long, e.g. "e3".
    epFlag[movePtr] = getFrom(setupFEN.substring(strPtr++,strPtr+1));
  }
};

private String shift(String shftStr)
{
  if (shftStr.indexOf("/")==-1)
  {
    return shftStr.substring(1)+"-";
  }
  return shftStr.substring(1, shftStr.indexOf("/")) +"-/"
      + shift(shftStr.substring(shftStr.indexOf("/")+1));
};

} // End of public class BoardFEN
