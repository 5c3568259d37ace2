import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Stands in for the pay and account kit's label: text wrapped to the form's width, broken also at lineSep
 * when one is given. It takes no focus.
 */
public class BLabel extends BComponent {
	private String lineSep;
	private Vector lines;
	private int linesW;

	public BLabel(String text, String lineSep) {
		this.text = text;
		this.lineSep = lineSep;
	}

	private Vector lines(int w) {
		if (lines == null || linesW != w) {
			lines = Browser.wrap(text, lineSep, w);
			linesW = w;
		}
		return lines;
	}

	int getHeight(int w) {
		return lines(w).size() * Browser.font.getHeight();
	}

	void paint(Graphics g, int x, int y, int w, boolean focused) {
		Vector v = lines(w);
		g.setColor(0xffffff);
		for (int i = 0; i < v.size(); i++) {
			g.drawString((String) v.elementAt(i), x, y + i * Browser.font.getHeight(), Graphics.LEFT | Graphics.TOP);
		}
	}

	boolean canFocus() {
		return false;
	}
}
