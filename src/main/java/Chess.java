/*
 * Shows a chess game in an AWT window and passes every click to an EngineHandle that holds the
 * position. Square buttons build a move from two clicks, and tool buttons send their command to
 * the engine. A dialog to the right of the window shows messages, the game record or promotion
 * choices, and the board labels are redrawn after every engine command. While the engine searches
 * on its own thread, the monitor flag blocks every input except Stopp. With a port argument, a
 * RemoteServerThread is started, and remoteControl runs a ChessHandle against the same engine, so
 * remote commands change the shown board.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Das Schach-Fenster: Brett, Befehlsknöpfe, Monitorzeile und Fernsteuerung über einen Socket.
 */
public class Chess extends Frame implements ActionListener {
	// Befehle der Werkzeugknöpfe; SETUPON wechselt mit SETUPOFF, CLEAR bis SWITCH gelten nur im
	// Stellungsaufbau.
	static final String[] COMMANDS = {"NEW", "BACK", "FORWARD", "BEGIN", "END", "PLAY", "PLAYER",
		"SETUPON", "CLEAR", "SETNEW", "SWITCH", "Partie", "Stopp"};
	/**
	 * Index of "SETUPON" in COMMANDS; the three entries after it (CLEAR, SETNEW, SWITCH) are the
	 * ones showBoard enables only in setup mode.
	 */
	static final int SETUP = 7;

	EngineHandle engine;
	Dialog dialog;
	/**
	 * True from the start of play() until the search thread's PLAY returns; the tests poll it to
	 * wait for the engine's reply.
	 */
	boolean monitor;
	ServerSocket rmtSocket;
	int remotePort;
	/**
	 * Stays empty unless main gets a second argument.
	 */
	String passwd = "";
	SquareButton[] squares = new SquareButton[64];
	ToolButton[] tools = new ToolButton[COMMANDS.length];
	Label monitorLine = new Label();
	/**
	 * Empty while no start square is chosen; otherwise it holds the first clicked square of a
	 * move.
	 */
	String fromSquare = "";

	public static void main(String[] args) {
		Chess chess = new Chess();
		chess.setVisible(true);
		if (args.length > 0) {
			// The first argument is the port and the optional second is the password; a
			// non-numeric port makes parseInt throw before any server thread starts.
			chess.remotePort = Integer.parseInt(args[0]);
			if (args.length > 1) chess.passwd = args[1];
			new RemoteServerThread(chess).start();
		}
	}

	Chess() {
		super("Schach");
		// Jeder Befehl, auch einer über die Fernsteuerung, bringt das Brett auf den neuen Stand.
		engine = new EngineHandle() {
			public boolean execute(String commandLine) {
				// This override also runs for commands from the search thread and from the remote
				// handle, so those refresh the buttons too.
				boolean done = super.execute(commandLine);
				showBoard();
				return done;
			}
		};
		Panel board = new Panel(new GridLayout(8, 8));
		for (int i = 0; i < 64; i++) {
			// Rang 8 steht oben: Knopf i zeigt dasselbe Feld des Bretts wie in showBoard.
			squares[i] = new SquareButton("");
			// Maps button i to engine index 21 + 10 * (i / 8) + i % 8: i = 0 gives 21, i = 8 gives
			// 31, i = 63 gives 98, so each row of eight skips two indices.
			squares[i].setActionCommand(engine.fromString(21 + i / 8 * 10 + i % 8));
			squares[i].addActionListener(this);
			board.add(squares[i]);
		}
		Panel toolPanel = new Panel(new GridLayout(0, 1));
		// Kleinere Schrift, damit FORWARD und SETUPOFF in die festen 60 Pixel passen.
		toolPanel.setFont(new Font("Dialog", Font.PLAIN, 10));
		for (int i = 0; i < COMMANDS.length; i++) {
			tools[i] = new ToolButton(COMMANDS[i]);
			tools[i].addActionListener(this);
			toolPanel.add(tools[i]);
		}
		add(board, BorderLayout.CENTER);
		add(toolPanel, BorderLayout.EAST);
		add(monitorLine, BorderLayout.SOUTH);
		dialog = new Dialog(this, "Schach");
		dialog.addWindowListener(new DialogCloseHandler(this));
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
		engine.execute("NEW");
		pack();
	}

	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		// Checked first so that clicks during a search cannot change the position the search works
		// on.
		if (monitor) {
			// Während der Suche tut nur "Stopp" etwas.
			if (command.equals("Stopp")) engine.stopSearch();
		} else if (engine.isMove(command)) {
			dialog.setVisible(false);
			move(command);
		} else if (command.length() == 2) {
			clickSquare(command);
		} else if (command.equals("Partie")) {
			showDialog(new TextArea(engine.gameString(true)));
		} else if (command.equals("PLAY")) {
			play();
		} else if (!engine.execute(command)) {
			showDialog(new Label("Illegale Position."));
		} else if (command.equals("SETUPOFF")) {
			showEnd();
		}
	}

	void clickSquare(String square) {
		if (engine.isSetup()) {
			engine.execute("NEXT " + square);
		} else if (fromSquare.equals("")) {
			fromSquare = square;
		} else {
			String move = fromSquare + square;
			String pieces = engine.isPromotion(move);
			// Cleared before the move is tried, so a refused move does not leave a stale start
			// square.
			fromSquare = "";
			if (pieces.equals("")) {
				move(move);
				return;
			}
			Panel choice = new Panel();
			for (int i = 0; i < 4; i++) {
				if (pieces.indexOf("QRBN".charAt(i)) >= 0) {
					Button piece = new Button("QRBN".substring(i, i + 1));
					// The letter is appended to the move, so the click comes back through
					// actionPerformed as a move command.
					piece.setActionCommand(move + piece.getLabel());
					piece.addActionListener(this);
					choice.add(piece);
				}
			}
			showDialog(choice);
		}
	}

	void move(String move) {
		// A finished game takes no further moves; the end message is shown again instead.
		if (!engine.gameEnd().equals("")) {
			showEnd();
		} else if (!engine.execute(move + "  ")) {
			showDialog(new Label("Unerlaubter Zug."));
		} else if (!engine.gameEnd().equals("")) {
			showEnd();
		} else if (!engine.isEdit()) {
			play();
		}
	}

	void play() {
		// Set before the threads start, so when actionPerformed returns only Stopp is accepted.
		monitor = true;
		new MonitorThread(this).start();
		new Thread() {
			public void run() {
				engine.execute("PLAY");
				monitor = false;
				showEnd();
			}
		}.start();
	}

	void remoteControl(Socket socket) {
		ChessHandle handle = new ChessHandle(socket, passwd);
		handle.engine = engine;
		// Runs on the calling thread and uses the window's engine, so remote moves appear on this
		// board.
		handle.run();
	}

	void showBoard() {
		for (int i = 0; i < 64; i++) {
			squares[i].setLabel(engine.symbol(engine.board[21 + i / 8 * 10 + i % 8]));
		}
		tools[SETUP].setLabel(engine.isSetup() ? "SETUPOFF" : "SETUPON");
		for (int i = SETUP + 1; i <= SETUP + 3; i++) {
			tools[i].setEnabled(engine.isSetup());
		}
	}

	void showDialog(Component content) {
		dialog.removeAll();
		dialog.add(content);
		dialog.pack();
		// Places the dialog at the right edge of the window, aligned with its top.
		dialog.setLocation(getX() + getWidth(), getY());
		dialog.setVisible(true);
	}

	void showEnd() {
		String end = engine.gameEnd();
		// An empty string means the game goes on, so nothing is shown.
		if (!end.equals("")) showDialog(new Label(end));
	}

	void writeMonitor() {
		// Builds one line, for example "Tiefe 5/9/…  Zug 3/30 …  Bester … (…)  Zeit …/…", from the
		// engine's search output fields.
		monitorLine.setText("Tiefe " + engine.plyOut + "/" + engine.maxDepth() + "/" + engine.maxExtend()
			+ "  Zug " + engine.noOut + "/" + engine.totalNoOut + " " + engine.nowOut
			+ "  Bester " + engine.lineOut + " (" + engine.valueOut + ")"
			+ "  Zeit " + engine.clock.ticker() + "/" + engine.maxTime());
	}
}
