import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
}
