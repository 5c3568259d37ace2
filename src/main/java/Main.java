/*
 * MIDlet lifecycle. The first startApp creates the display, thread pool, canvas, and UI positions
 * once, then starts the canvas at the logo. A later startApp only shows the canvas again and calls
 * toGame. pauseApp and destroyApp forward to the canvas when it exists.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * MIDlet入口
 */
public class Main extends MIDlet {
	public static Main self;
	public static Display disp;
	public static boolean pauseAppHideNotify;// 程序被切到后台

	private SceneCanvas canvas;

	protected void startApp() throws MIDletStateChangeException {
		self = this;
		if (!CopyRight.check()) {
			notifyDestroyed();
			return;
		}
		if (canvas == null) {
			disp = Display.getDisplay(this);
			ThreadPool.init();
			canvas = new SceneCanvas();
			GameData.readUiPosFile();
			canvas.showLogo();
			disp.setCurrent(canvas);
			canvas.start();
		} else {
			disp.setCurrent(canvas);
			canvas.toGame();
		}
	}

	protected void pauseApp() {
		if (canvas != null) {
			canvas.toExternal();
		}
	}

	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		if (canvas != null) {
			canvas.stop();
		}
		notifyDestroyed();
	}
}
