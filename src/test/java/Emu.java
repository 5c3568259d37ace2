import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Runs MicroEmulator headless in the test JVM: device() sets up the device (Font, Image, RecordStore),
 * start() starts the MIDlet Main as the emulator does and returns its canvas.
 */
public class Emu {
	private static boolean device;
	private static Image screen;

	public static synchronized void device() {
		if (!device) {
			device = true;
			Headless.main(new String[0]);
		}
	}

	public static synchronized SceneCanvas start() throws InterruptedException {
		if (Main.self == null) {
			device = true;
			Config.screenSize = new short[] { 480, 320 };// the menu's layout
			Headless.main(new String[] { "--appclassloader", "system", "Main" });
			for (int i = 0; i < 100 && (Main.disp == null || Main.disp.getCurrent() != SceneCanvas.self); i++) {
				Thread.sleep(50);
			}
		}
		return SceneCanvas.self;
	}

	// one frame, as the canvas's thread paints it
	public static Graphics frame() {
		if (screen == null) {
			screen = Image.createImage(480, 320);
		}
		Graphics g = screen.getGraphics();
		SceneCanvas.self.paint(g);
		return g;
	}
}
