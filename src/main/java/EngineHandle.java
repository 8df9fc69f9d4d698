/**
 * Interprets text commands for the engine: execute uppercases a command for matching, and xExecute
 * splits ';'-separated batches into execute calls. The setup flag switches between setup commands
 * (clear, switch colour, place pieces, leave once checkSetup passes) and the normal set of moves,
 * history, play, rule variants and search limits. After setInitFEN, NEW, SETNEW and CLEAR use the
 * stored FEN instead of the standard start.
 */
public class EngineHandle extends Engine {
	
	String			initFEN;
	boolean			initFENFlag, edit, setup;


	//	-----------------------------------------------------

    public boolean execute(String commandLine) {
		String		command;

		// Arguments are cut from the original commandLine, so their case is kept.
		command = commandLine.toUpperCase();

		if (setup) {
			if (command.equals("CLEAR")) {
				if (initFENFlag) clearFEN(); else clear(); 
			}

			if (command.equals("SETNEW")) {
				if (initFENFlag) setupFEN(initFEN); else newGame(); 
			}

			if (command.equals("SWITCH")) {
				switchColor(); 
			}

			if (command.equals("SETUPOFF")) {
				// A failed checkSetup leaves setup mode on and returns false.
				if (!checkSetup()) return false;
				setup = false; 
			}

			if (command.startsWith("NEXT")) nextPiece(commandLine.substring(5));
		}
		else {
			// Moves are tried first; the checks below are independent ifs, so one command can
			// trigger several calls, as NOCASTLE does.
			if (isMove(commandLine)) {			
				return moveIt(commandLine);
			}

			if (command.equals("PLAYER")) edit = !edit;

			if (command.equals("SETUPON")) setup = true;

			if (command.equals("BEGIN")) beginOfHistory();

			if (command.equals("END")) endOfHistory();

			if (command.equals("NEW")) {
				if (initFENFlag) setupFEN(initFEN); else newGame(); 
			}

			if (command.equals("BACK")) moveBackInHistory();

			if (command.equals("FORWARD")) moveForwardInHistory();

			if (command.equals("PLAY")) {
				// Refuses to let the engine move once gameEnd() reports a result.
				if (!gameEnd().equals("")) return false;
				chessMove(); 				
			}

			if (command.equals("EP")) setEP();

			if (command.equals("NOEP")) setNoEP();

			if (command.equals("DOUBLE")) setDbl();

			if (command.equals("NODOUBLE")) setNoDbl();

			if (command.equals("FAIRY")) setInitFEN(getFEN());

			if (command.equals("CASTLE")) setCstl();

			if (command.equals("NOCASTLE")) setNoCstl();

			if (command.equals("NOCASTLE")) setCastleFEN("- ", -1);

			if (command.equals("PRMAHD")) setPrmAhd();

			if (command.equals("PRMNOTAHD")) setNoPrmAhd();

			if (command.startsWith("FEN")) setupFEN(commandLine.substring(4));

			if (command.startsWith("GAME")) moveGame(commandLine.substring(5));

			if (command.startsWith("WHTPRMROW")) setPrmRow(1, command.charAt(10));

			if (command.startsWith("BLKPRMROW")) setPrmRow(-1, command.charAt(10));

			// The extracted text includes the opening brace or bracket and stops before the
			// closing one.
			if (command.startsWith("PRMTO")) 
				setPrmPiece(command.substring(command.indexOf("{"), command.indexOf("}")));

			if (command.startsWith("TARGET")) 
				setCastleTarget(commandLine.substring(commandLine.indexOf("["), commandLine.indexOf("]")));

			if (command.startsWith("CASTLEWITH")) setCastlePiece(command.charAt(11));

			// Offsets assume one separator after the keyword: "PLY 4" gives "4"; a non-numeric
			// value makes Integer.parseInt throw NumberFormatException.
			if (command.startsWith("PLY")) setMaxDepth(Integer.parseInt(commandLine.substring(4)));

			if (command.startsWith("XPLY")) setMaxExtend(Integer.parseInt(commandLine.substring(5)));

			if (command.startsWith("TIME")) setMaxTime(Integer.parseInt(commandLine.substring(5)));
		}

		// Unrecognised commands also return true.
		return true;
	}

	
    //----------------------------------------------------
	
    public boolean isEdit() {
        return edit;
    }    
    
	
    //----------------------------------------------------
	
    public boolean isMove(String commandLine) {
		if (commandLine.length() < 4) return false;
        // "e2e4" passes, while "time 5" fails because 'i' is above '8'.
        return commandLine.charAt(0) >= 'a' && commandLine.charAt(1) <= '8';
    }    
    
	
    //----------------------------------------------------
	
    public boolean isSetup() {
        return setup;
    }    
    
	
	//	-----------------------------------------------------

	public void setInitFEN(String initialFEN) {
		initFEN = initialFEN;
		initFENFlag = true;
		setCastlePiece('R');
	}
	

	//	-----------------------------------------------------

	public boolean xExecute(String commandLine) {
		String		commandString;

		if (commandLine.indexOf(";") == -1) return execute(commandLine);

		// Every segment must end in ';': the loop stops when only the appended space remains, so
		// "PLY 4;TIME 20;" runs both, but a final segment without ';' makes substring(0, -1)
		// throw.
		commandString = commandLine.trim() + " ";

		do {
			execute(commandString.substring(0, commandString.indexOf(";")).trim());
		} while (!" ".equals(commandString = commandString.substring(commandString.indexOf(";") + 1)));

		// The results of the individual execute calls are dropped.
		return true;
	}

	
    //----------------------------------------------------
}
