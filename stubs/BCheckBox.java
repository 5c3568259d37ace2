import javax.microedition.lcdui.Graphics;

/**
 * Stands in for the pay and account kit's check box: a square, ticked when chosen, and its text. The listener
 * sets it (setChoose).
 */
public class BCheckBox extends BComponent {
	private boolean choose;

	public BCheckBox(String text) {
		this.text = text;
	}

	public void setChoose(boolean choose) {
		this.choose = choose;
	}

	int getHeight(int w) {
		return Browser.font.getHeight() + 4;
	}

	void paint(Graphics g, int x, int y, int w, boolean focused) {
		int s = Browser.font.getHeight() - 4;
		g.setColor(focused ? 0xffd040 : 0xffffff);
		g.drawRect(x, y + 4, s, s);
		if (choose) {
			g.drawLine(x + 2, y + 4 + s / 2, x + s / 2, y + 2 + s);
			g.drawLine(x + s / 2, y + 2 + s, x + s - 1, y + 6);
		}
		g.drawString(text, x + s + 6, y + 2, Graphics.LEFT | Graphics.TOP);
	}
}
