/**
 * Picks a computer move from a fixed opening book by matching the game so far against stored move
 * sequences. Each book line is one string of consecutive four-character moves, origin square then
 * target square, with castling written as the king's move such as e1g1. getMove collects the move
 * that follows the given history in every matching line, and randomInt picks one of them, so a
 * move found in several lines is chosen more often. Nothing is kept between calls; the static book
 * is the only data the class holds.
 */
public class Opening {
  /**
  Liste von Eröffnungen. Die Eröffnungen sind als einzelner String
  gespeichert, also Start-Position, erster Zug, antwort darauf,
  nächster Zug... jeder Zug aus den Buchstaben-Koordinaten des Startfeldes
  und des Zielfeldes aufgebaut.
  */

  static String[] openings = {
                        "d2d4d7d5c2c4d5c4g1f3g8f6e2e3e7e6f1c4c7c5"   // Queens Gambit acc.
                      , "d2d4d7d5c2c4d5c4g1f3g8f6d1a4c7c6a4c4c8f5"   // Queens Gambit acc.
                      , "d2d4d7d5c2c4d5c4g1f3g8f6b1c3a7a6e2e4b7b5"   // Queens Gambit acc., variation
                      , "d2d4d7d5c2c4e7e6b1c3g8f6c4d5e6d5g1f3b8c6"   // Queens Gambit declined
                      , "d2d4d7d5c2c4e7e6b1c3g8f6c1g5f8e7e2e3e8g8"   // Queens Gambit declined
                      , "d2d4d7d5c2c4c7c6c4d5c6d5g1f3g8f6b1c3b8c6"   // Slav defense
                      , "d2d4d7d5g1f3g8f6e2e3e7e6f1d3c7c5c2c3b8d7"
                      , "d2d4d7d5g1f3g8f6e2e3c8f5f1d3e7e6d3f5e6f5"
                      , "d2d4g8f6c2c4e7e6g2g3d7d5f1g2d5c4d1a4b8d7"
                      , "d2d4g8f6c2c4e7e6g2g3d7d5f1g2d5c4g1f3c7c5"
                      , "d2d4g8f6c2c4e7e6g2g3d7d5f1g2f8e7g1f3e8g8"
                      , "d2d4g8f6c2c4e7e6b1c3f8b4a2a3b4c3b2c3d7d6"
                      , "d2d4g8f6c2c4e7e6b1c3f8b4e2e3d7d5a2a3b4c3"
                      , "d2d4g8f6c2c4e7e6b1c3f8b4e2e3b7b6f1d3c8b7"
                      , "d2d4g8f6c2c4e7e6b1c3f8b4d1c2d7d5c4d5e6d5"
                      , "d2d4g8f6c2c4e7e6b1c3f8b4g1f3b7b6c1g5h7h6"
                      , "d2d4g8f6c2c4e7e6b1c3f8b4c1g5h7h6g5h4c7c5"
                      , "d2d4g8f6c2c4e7e6g1f3b7b6g2g3c8a6b2b3f8b4"
                      , "d2d4g8f6c2c4g7g6b1c3f8g7e2e4d7d6g1f3e8g8"
                      , "d2d4g8f6c2c4c7c5d4d5e7e6b1c3e6d5c4d5d7d6"
                      , "d2d4g8f6c2c4g7g6b1c3d7d5c4d5f6d5e2e4d5c3"
                      , "d2d4g8f6c2c4g7g6b1c3d7d5g1f3f8g7d1b3d5c4"
                      , "d2d4g8f6c2c4g7g6b1c3d7d5f1c4f8g7e2e3e8g8"
                      , "d2d4f7f5e2e4f5e4b1c3g8f6f2f3d7d5f3e4d5e4"
                      , "d2d4f7f5g2g3g8f6f1g2e7e6g1f3f8e7e1g1e8g8"
                      , "c2c4e7e5b1c3g8f6g1f3b8c6e2e3f8b4c3d5e5e4"
                      , "c2c4e7e5g1f3g8f6b1c3b8c6e2e3f8b4c3d5e5e4"
                      , "c2c4e7e5b1c3g8f6g2g3c7c6g1f3e5e4f3d4d7d5"
                      , "c2c4e7e5b1c3b8c6g2g3g7g6f1g2f8g7e2e3d7d6"
                      , "c2c4c7c5b1c3b8c6g2g3g7g6f1g2f8g7g1f3g8f6"
                      , "c2c4g8f6b1c3d7d5c4d5f6d5g2g3g7g6f1g2d5c3"
                      , "g1f3d7d5c2c4d5c4b1a3c7c5a3c4b8c6g2g3f7f6"
                      , "f2f4e7e5f4e5d7d6e5d6f8d6g1f3g7g5g2g3b8c6"
                      , "b2b4d7d5c1b2d8d6a2a3e7e5e2e3g8f6d2d3b8d7"
                      , "e2e4c7c5g1f3d7d6d2d4c5d4f3d4g8f6b1c3g7g6"
                      , "e2e4c7c5g1f3d7d6d2d4c5d4f3d4g8f6b1c3a7a6"
                      , "e2e4c7c5g1f3e7e6d2d4c5d4f3d4g8f6b1c3d7d6"
                      , "e2e4c7c5g1f3e7e6d2d4c5d4f3d4a7a6c2c4g8f6"
                      , "e2e4c7c5g1f3e7e6d2d4c5d4f3d4b8c6d4b5d7d6"
                      , "e2e4c7c5g1f3e7e6d2d4c5d4f3d4b8c6b1c3d8c7"
                      , "e2e4c7c5g1f3b8c6d2d4c5d4f3d4g8f6b1c3d7d6"
                      , "e2e4c7c5g1f3b8c6d2d4c5d4f3d4g8f6b1c3e7e5"
                      , "e2e4e7e6d2d4d7d5b1c3f8b4e4e5c7c5a2a3b4c3"
                      , "e2e4e7e6d2d4d7d5b1c3g8f6e4e5f6d7f2f4c7c5"
                      , "e2e4e7e6d2d4d7d5b1c3d5e4c3e4b8d7g1f3g8f6"
                      , "e2e4e7e6d2d4d7d5b1d2c7c5e4d5e6d5g1f3b8c6"
                      , "e2e4e7e6d2d4d7d5b1d2g8f6e4e5f6d7f1d3c7c5"
                      , "e2e4e7e6d2d4d7d5e4d5e6d5f1d3f8d6g1f3g8f6"
                      , "e2e4c7c6d2d4d7d5b1c3d5e4c3e4b8d7f1c4g8f6"
                      , "e2e4c7c6d2d4d7d5b1c3d5e4c3e4b8d7g1f3g8f6"
                      , "e2e4c7c6d2d4d7d5b1c3d5e4c3e4c8f5e4g3f5g6"
                      , "e2e4c7c6d2d4d7d5e4d5c6d5c2c4g8f6b1c3e7e6"
                      , "e2e4c7c6d2d4d7d5e4e5c8f5b1c3e7e6g2g4f5g6"
                      , "e2e4c7c6d2d4d7d5e4d5c6d5c2c4g8f6b1c3g7g6"
                      , "e2e4g8f6e4e5f6d5d2d4d7d6c2c4d5b6f2f4d6e5"
                      , "e2e4d7d6d2d4g8f6b1c3g7g6f2f4f8g7g1f3e8g8"
                      , "e2e4d7d6d2d4g8f6b1c3g7g6f2f4f8g7g1f3c7c5"
                      , "e2e4d7d6d2d4g8f6b1c3g7g6g1f3f8g7f1e2e8g8"
                      , "e2e4d7d6d2d4g8f6b1c3g7g6g2g3f8g7f1g2e8g8"
                      , "e2e4d7d5e4d5d8d5b1c3d5a5d2d4g8f6g1f3c8f5"
                      , "e2e4d7d5e4d5g8f6d2d4f6d5c2c4d5b6g1f3c8g4"
                      , "e2e4b7b6d2d4c8b7b1c3e7e6f1d3g8f6g1e2d7d5"
                      , "e2e4e7e5g1f3b8c6f1b5a7a6b5a4g8f6e1g1f8e7"
                      , "e2e4e7e5g1f3b8c6f1b5a7a6b5c6d7c6b1c3f7f6"
                      , "e2e4e7e5g1f3b8c6f1b5a7a6b5c6d7c6e1g1f7f6"
                      , "e2e4e7e5g1f3b8c6f1b5f8c5c2c3g8f6d2d4c5b6"
                      , "e2e4e7e5g1f3b8c6f1b5g8f6e1g1f6e4d2d4e4d6"
                      , "e2e4e7e5g1f3b8c6f1b5d7d6d2d4c8d7b1c3e5d4"
                      , "e2e4e7e5g1f3b8c6f1c4f8c5c2c3g8f6d2d4e5d4"
                      , "e2e4e7e5g1f3b8c6f1c4g8f6f3g5d7d5e4d5c6a5"
                      , "e2e4e7e5g1f3b8c6f1c4g8f6d2d4e5d4e1g1f6e4"
                      , "e2e4e7e5g1f3b8c6b1c3g8f6f1b5c6d4b5a4f8c5"
                      , "e2e4e7e5g1f3b8c6b1c3g8f6f1b5f8b4e1g1e8g8"
                      , "e2e4e7e5g1f3b8c6d2d4e5d4f3d4g8f6b1c3f8b4"
                      , "e2e4e7e5g1f3b8c6d2d4e5d4f3d4f8c5d4b3c5b6"
                      , "e2e4e7e5g1f3g8f6f3e5d7d6e5f3f6e4d1e2d8e7"
                      , "e2e4e7e5g1f3g8f6f3e5d7d6e5f3f6e4d2d4d6d5"
                      , "e2e4e7e5g1f3g8f6d2d4e5d4e4e5f6e4d1d4d7d5"
                      , "e2e4e7e5g1f3d7d6d2d4g8f6b1c3b8d7f1c4f8e7"
                      , "e2e4e7e5f2f4e5f4g1f3g7g5h2h4g5g4f3e5g8f6"
                      , "e2e4e7e5f2f4e5f4g1f3h7h6d2d4g7g5h2h4f8g7"
                      , "e2e4e7e5f2f4f8c5g1f3d7d6f1c4b8c6b1c3g8f6"
                      , "e2e4e7e5d2d4e5d4c2c3d4c3f1c4c3b2c1b2d7d6"
                      , "e2e4e7e5b1c3g8f6f2f4d7d5f4e5f6e4g1f3f8e7"
  };


  /**
   * Precondition: mc is built from whole four-character moves in the same notation, starting from
   * the initial position; for example, after 1.e4 e5 it is "e2e4e7e5". The result is a single next
   * move, or an empty string when no book line extends mc.
   */
  public String getMove(String mc) {
  /** Sucht in der Liste bekannter Eröffnungen nach der Fortsetzung des Spiels
    und wählt zufällig einen der gefundenen Züge
    */

    int l = mc.length();   // Länge des Spielverlaufs-Strings
    // Candidate moves are appended here without separators, four characters each, with duplicates
    // kept, so duplicates act as weights. With mc empty every line matches, so d2d4 is added once
    // for each line that opens with it and outweighs b2b4, which only one line starts with.
    String nexts = new String(); // String für die möglichen Züge
    
    // suche Möglichkeiten in eröffnungsbuch
    for (int i = 0; i < openings.length; i++) {
      // A line counts only if mc is a prefix of it and the line still has characters after that
      // prefix; a line exactly as long as mc has ended and adds nothing. substring(l, l + 4) takes
      // the move directly after the shared prefix.
      if (openings[i].startsWith(mc, 0) && openings[i].length() > mc.length())
        nexts = nexts + openings[i].substring(l, l + 4);
    }

    // return directly if at most one move was found
    if (nexts.length() <= 4)
      return nexts;

    // zufalls-move bestimmen und ausgeben
    int ri = randomInt(nexts.length() / 4); // 4 Zeichen entsprechen einem Zug
    // Multiplying ri by 4 lands on a move boundary. Example: nexts "d2d4c2c4g1f3" has length 12,
    // so randomInt(3) yields 0, 1 or 2, and ri = 1 returns "c2c4".
    return nexts.substring(ri * 4, ri * 4 + 4);
  }


  /**
   * Math.random() lies in [0, 1), so i * Math.random() lies in [0, i), and the int cast truncates
   * toward zero; for i = 3 the results are 0, 1 or 2, each with about the same chance. getMove
   * only calls this with i of at least 2.
   */
  private int randomInt(int i) {
  /** Liefert einen zufälligen Wert zwischen 0 (inklusive) und i (exklusive) zurück  */
    return (int)(i * Math.random());
  }
}
