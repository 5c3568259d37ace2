import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Runs MicroEmulator headless in the test JVM: device() sets up the device (Font, Image, RecordStore),
 * start() starts the MIDlet Main as the emulator does and returns its canvas; the rest play it as a
 * player does: frames, keys and taps on the canvas.
 */
public class Emu {
	private static boolean device;
	private static Image screen;
	// a JAD file whose app properties the MIDlet reads, when a test sets it before start()
	static String jad;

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
			Headless.main(jad == null ? new String[] { "--appclassloader", "system", "Main" }
					: new String[] { "--appclassloader", "system", "--propertiesjad", jad, "Main" });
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

	public static void frames(int n) {
		for (int i = 0; i < n; i++) {
			frame();
		}
	}

	public static void key(int key) {
		SceneCanvas.self.keyPressedEx(key);
		frame();
		SceneCanvas.self.keyReleasedEx(key);
	}

	public static void tap(int x, int y) {
		SceneCanvas.self.pointerPressed(x, y);
		frame();
		SceneCanvas.self.pointerReleased(x, y);
	}

	// paints frames (a 20 ms pause each) until cond holds; false when it never does
	public static boolean until(java.util.function.BooleanSupplier cond) throws InterruptedException {
		for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
			frame();
			Thread.sleep(20);
		}
		return cond.getAsBoolean();
	}

	// a private field of the game's code
	public static Object get(Object o, String name) throws Exception {
		Class c = o instanceof Class ? (Class) o : o.getClass();
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o instanceof Class ? null : o);
	}

	// the title menu (state_menu), from wherever the game is, music off
	public static Menu toMenu() throws Exception {
		start();
		if (SceneCanvas.state == SceneCanvas.STATE_PLAY) {
			SceneCanvas.self.showMenu();
		}
		if (SceneCanvas.state == SceneCanvas.STATE_LOGO) {
			key(8);
		}
		if (SceneCanvas.state == SceneCanvas.STATE_MUSIC) {
			key(Key.RIGHT_SOFT);
		}
		final Menu m = SceneCanvas.self.menu;
		until(() -> menuState(m) != 0);
		if (menuState(m) == 1) {
			tap(240, 150);
		}
		return m;
	}

	public static byte menuState(Menu m) {
		try {
			return ((Byte) get(m, "state")).byteValue();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// a menu button pressed and released, then its burst played to the end
	public static void menuTap(int x, int y) throws InterruptedException {
		tap(x, y);
		final Menu m = SceneCanvas.self.menu;
		until(() -> SceneCanvas.self.menu != m || !inBomb(m));
	}

	private static boolean inBomb(Menu m) {
		try {
			return ((Boolean) get(m, "inBombAni")).booleanValue();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// a new game of the mode (0 story, 1 infinite, 2 survival), walking in its first scene
	public static Game newGame(int mode) throws Exception {
		toMenu();
		final Game old = SceneCanvas.self.game;
		menuTap(new int[] { 120, 250, 380 }[mode], 240);
		menuTap(120, 240);
		until(() -> SceneCanvas.self.game != old && SceneCanvas.self.game.state == Game.STATE_GAMEING);
		return SceneCanvas.self.game;
	}
}
