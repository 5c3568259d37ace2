import javax.microedition.lcdui.Graphics;

/**
 * Stands in for the pay and account kit's form component: text, a height for a width, and paint.
 */
public abstract class BComponent {
	Browser browser; // set by Browser.add
	String text;

	abstract int getHeight(int w);

	abstract void paint(Graphics g, int x, int y, int w, boolean focused);

	boolean canFocus() {
		return true;
	}
}
