import javax.microedition.lcdui.Graphics;

/**
 * Stands in for the pay and account kit's screen owner: what PayCanvas hands paint and input (game keys) to.
 */
public interface PayServer {
	void paint(Graphics g);

	void keyPressed(int gameAction);

	void pointerPressed(int x, int y);

	void pointerDragged(int x, int y);
}
