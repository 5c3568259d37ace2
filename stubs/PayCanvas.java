import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Stands in for the pay and account kit's canvas: full screen, repaints while started, hands paint and input
 * (keys as game keys) to its PayServer.
 */
public class PayCanvas extends Canvas implements Runnable {
	private PayServer server;
	private boolean isRun;

	public PayCanvas(PayServer server) {
		setFullScreenMode(true);
		this.server = server;
	}

	public void start() {
		if (!isRun) {
			isRun = true;
			new Thread(this).start();
		}
	}

	public void stop() {
		isRun = false;
	}

	public void run() {
		while (isRun) {
			repaint();
			serviceRepaints();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
	}

	protected void paint(Graphics g) {
		server.paint(g);
	}

	protected void keyPressed(int keyCode) {
		server.keyPressed(Key.getGameKey(keyCode));
	}

	protected void pointerPressed(int x, int y) {
		server.pointerPressed(x, y);
	}

	protected void pointerDragged(int x, int y) {
		server.pointerDragged(x, y);
	}
}
