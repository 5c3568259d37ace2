import javax.microedition.lcdui.Graphics;

/**
 * Stands in for the pay and account kit's button: a box with its text centred.
 */
public class BButton extends BComponent {
	public BButton(String text) {
		this.text = text;
	}

	int getHeight(int w) {
		return Browser.font.getHeight() + 6;
	}

	void paint(Graphics g, int x, int y, int w, boolean focused) {
		g.setColor(focused ? 0xab0000 : 0x2d3f55);
		g.fillRoundRect(x, y, w, getHeight(w) - 1, 8, 8);
		g.setColor(focused ? 0xffd040 : 0x8090a0);
		g.drawRoundRect(x, y, w - 1, getHeight(w) - 1, 8, 8);
		g.setColor(0xffffff);
		g.drawString(text, x + w / 2, y + 3, Graphics.HCENTER | Graphics.TOP);
	}
}
