public class BoardFEN extends Board
{

private String castleFEN()
{
  String castleStr = new String();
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
  for (int from = 21; from < 99; from++)
  {
    if (board[from] != 1)
    {
       board[from] = 0;
    }
  }
};

private String epFEN()
{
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
  String posFEN = new String();
  for (int fig = 21; fig < 99; fig++)
  {
    if (fig%10 == 9)
    {
      posFEN += "/";
      fig++;
    }
    else if (board[fig] == 1)
    {
      posFEN += "-";
    }
    else if (board[fig] != 0)
    {
      String chessFig = figureFEN(fig);
      posFEN += chessFig;
    }
    else
    {
      int emptySqs = noEmptyFEN(fig);
      posFEN += emptySqs;
      fig = fig + emptySqs - 1;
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

// '-' stands for a square that is not part of the board (code 1)
private int getFigureFEN(char chessFigFEN)
{
  if (chessFigFEN == '-')
  {
    return 1;
  }
  if (chessFigFEN == 'P')
  {
    return 112;
  }
  if (chessFigFEN == 'p')
  {
    return -112;
  }
  if (chessFigFEN == 'N')
  {
    return 296;
  }
  if (chessFigFEN == 'n')
  {
    return -296;
  }
  if (chessFigFEN == 'B')
  {
    return 300;
  }
  if (chessFigFEN == 'b')
  {
    return -300;
  }
  if (chessFigFEN == 'R')
  {
    return 512;
  }
  if (chessFigFEN == 'r')
  {
    return -512;
  }
  if (chessFigFEN == 'Q')
  {
    return 896;
  }
  if (chessFigFEN == 'q')
  {
    return -896;
  }
  if (chessFigFEN == 'K')
  {
    return 9999;
  }
  if (chessFigFEN == 'k')
  {
    return -9999;
  }
  return 0;
};

private int noEmptyFEN(int sqFEN)
{
  if (board[sqFEN] != 0)
  {
    return 0;
  }
  return 1+noEmptyFEN(sqFEN+1);
};

private String noFEN()
{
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
  while (positionFEN.endsWith ("--------"))
  {
    positionFEN =  "--------/"
                + positionFEN.substring(0,positionFEN.lastIndexOf('/'));
  }
  while (noOfChar(positionFEN, '-')==noOfChar(shift(positionFEN),'-'))
  {
    positionFEN = shift(positionFEN);
  }
  setFEN = positionFEN+information;
  return setFEN;
};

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
  for (int sqFEN = 0; sqFEN < emptySqsFEN - '0'; sqFEN++)
  {
    if (isSquareFEN(setPtr + sqFEN))
    {
      board[setPtr + sqFEN] =  0;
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
  int setNo = new Integer(setFEN.substring(setPtr, setFEN.lastIndexOf(' ')).
      trim()).intValue();
  int noOfMoves = new Integer(setFEN.substring(setFEN.lastIndexOf
      (' '),setFEN.length()).trim()).intValue();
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
      whtPrmRow = fromSq - (fromSq%10) + 10;
      break;
    }
  }
};

public void setupFEN( String setupFEN )
{
  int strPtr = 0;
  int sqFEN = 21;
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
  setNoFEN(setupFEN, strPtr+3);
  setPrmRow();
  strPtr++;
  if (setupFEN.charAt(strPtr)=='-')
  {
    epFlag[movePtr] = 0;
  }
  else
  {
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
