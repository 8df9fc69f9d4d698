import java.awt.Button;
import java.awt.Dimension;

// Knopf mit einer Methode, die eine moderate Größe liefert:
final class ToolButton extends Button {
	// Der Konstruktor:
	ToolButton(String lbl) {
		super(lbl);
	}

	// Die Methode getPreferredSize() liefert eine moderate Größe der Knöpfe:
	public Dimension getPreferredSize() {
		// Fixed 60 by 20 pixels, whatever the length of the label.
		return new Dimension(60, 20);
	}
}
