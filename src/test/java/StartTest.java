import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Job 1: the MIDlet starts on the logo, then asks about music, then the menu loads its data.
 */
public class StartTest {
	@Test
	public void logoThenMusicPromptThenMenu() throws Exception {
		Emu.start();
		assertEquals(SceneCanvas.STATE_LOGO, SceneCanvas.state);
		assertTrue(Emu.until(() -> SceneCanvas.state == SceneCanvas.STATE_MUSIC));
		Emu.key(Key.LEFT_SOFT);
		assertEquals(SceneCanvas.STATE_MENU, SceneCanvas.state);
		assertTrue(Data.musicSwitch);
		assertEquals(50, org.meteoroid.core.MeteoroidActivity.self.getVolumePercent());
		Menu m = Emu.toMenu();
		assertEquals(2, Emu.menuState(m));
	}

	// the device's codes to the game's keys: arrows and fire to actions, soft keys kept, digits and * # raw
	@Test
	public void keysMapToTheGameActions() throws Exception {
		Emu.start();
		SceneCanvas c = SceneCanvas.self;
		int[] codes = { c.getKeyCode(Canvas.UP), c.getKeyCode(Canvas.LEFT), c.getKeyCode(Canvas.RIGHT),
				c.getKeyCode(Canvas.DOWN), c.getKeyCode(Canvas.FIRE), -6, -7, '2', '3', '*', '#' };
		int[] keys = { 1, 2, 5, 6, 8, Key.LEFT_SOFT, Key.RIGHT_SOFT, '2', 51, '*', '#' };
		for (int i = 0; i < codes.length; i++) {
			assertEquals(keys[i], Key.getGameKey(codes[i]));
			assertEquals(keys[i], Key.getGameAction(codes[i], false));
		}
	}
}
