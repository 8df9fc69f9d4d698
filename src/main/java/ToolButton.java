import java.awt.Button;
import java.awt.Dimension;

// Knopf mit einer Methode, die eine moderate Größe liefert:
final class ToolButton extends Button {
	// Der Konstruktor:
	ToolButton(String lbl) {
		super(lbl);
	}

	// Die Methode getPreferredsize() liefert eine moderate Größe der Knöpfe
	// (sie überschreibt getPreferredSize() nicht):
	public Dimension getPreferredsize() {
		// Fixed 60 by 20 pixels, whatever the length of the label.
		return new Dimension(60, 20);
	}
}
