import java.awt.Button;
import java.awt.Dimension;

// Knopf mit einer Methode, die eine moderate Größe liefert:
final class SquareButton extends Button {
	// Der Konstruktor:
	SquareButton(String label) {
		super(label);
	}

	// Die Methode getPreferredSize() liefert eine moderate Größe der Knöpfe:
	public Dimension getPreferredSize() {
		// Same fixed 60 by 20 size as ToolButton, whatever the label.
		return new Dimension(60, 20);
	}
}
