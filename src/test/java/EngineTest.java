/*
 * Tests engine pieces against one shared Game. setUp keeps the canvas's current game in saved,
 * reads game resources and installs a fresh Game on SceneCanvas.self, and tearDown puts the old
 * one back. Tests that touch Game's static sprite layer and mech array, or game.scene and
 * game.eventManager, therefore share that instance and set or reset what they use. Walker is a
 * MyLayer whose paint appends its name to painted, so paint order can be read as a string.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Engine layers as the first commit's sprites use them: Av boxes through Animate, map and mech blocks
 * through MySprite's moves, the sprite layer's order, mechs and the movie stepping the script.
 */
public class EngineTest {
	/**
	 * The game on the canvas before this class ran; tearDown restores it.
	 */
	private static Game saved;
	private static Game game;
	/**
	 * Static and shared by every Walker; tests clear it with setLength(0) before each paint they
	 * check.
	 */
	private static StringBuffer painted = new StringBuffer();

	/** a layer with a 16x6 movement box at its feet that logs its paint */
	static class Walker extends MyLayer {
		/**
		 * The attached Animate has no Av, and getBlock below does not use it; mapBlocksStopASprite
		 * checks that moves keep its position equal to the layer's.
		 */
		Walker(String name, int x, int y) {
			this.name = name;
			ani = new Animate();
			setPosition(x, y);
		}

		public short[] getBlock(int type) {
			// Only type 1 has a box: at (30, 80) it spans x 22..38 and y 74..80, ending at the
			// feet; other types return null.
			return type == 1 ? new short[] { (short) (xPosition - 8), (short) (yPosition - 6), 16, 6 } : null;
		}

		public short[] getMaxSize() {
			return null;
		}

		public void paint(Graphics g) {
			painted.append(name);
		}

		public void paintBlock(Graphics g) {
		}
	}

	@BeforeClass
	public static void setUp() {
		Emu.device();
		if (SceneCanvas.self == null) {
			new SceneCanvas();
		}
		saved = SceneCanvas.self.game;
		Scene.readGameRes();
		game = new Game();
		SceneCanvas.self.game = game;
	}

	@AfterClass
	public static void tearDown() {
		SceneCanvas.self.game = saved;
	}

	/**
	 * One picture and two acts: act 0 has two frames (a part with boxes of types 1 and 2, then a
	 * part with a type-3 box), and act 1 has one empty frame.
	 */
	private static final String AV = "pics a.png\n"
			+ "act\nframe\np 0 0 0 20 30 -10 -30\nb 1 -4 -6 20 6  # move\nb 2 -10 -30 20 30\n"
			+ "frame\np 0 0 0 16 10 4 -40\nb 3 6 -20 12 8\n"
			+ "act\nframe\n";

	@Test
	public void avGivesBoxesSizesAndMirroredBoxes() {
		Av av = new Av();
		assertTrue(av.read(AV));
		assertEquals(2, av.getActLength());
		assertEquals(2, av.getFrameLength(0));
		assertEquals(0, av.getFrameLength(2));
		// The frame size follows the part's offset and size (-10,-30, 20x30); an empty frame gives
		// zeros.
		assertArrayEquals(new short[] { -10, -30, 20, 30 }, av.getCurrentSize(0, 0));
		assertArrayEquals(new short[] { 0, 0, 0, 0 }, av.getCurrentSize(1, 0));
		// Union of both frames of act 0: x from -10 to 20 (width 30) and y from -40 to 0 (height
		// 40).
		assertArrayEquals(new short[] { -10, -40, 30, 40 }, av.getMaxSize());

		Animate ani = new Animate();
		ani.setAv(av);
		ani.setPosition(100, 50);
		short[] move = ani.getBlockByActFrame(0, 0, 1);
		// Box offset plus position: 100-4 = 96 and 50-6 = 44.
		assertArrayEquals(new short[] { 96, 44, 20, 6 }, move);
		move[0] = 0; // callers change boxes in place: each call gives a new array
		assertArrayEquals(new short[] { 96, 44, 20, 6 }, ani.getBlockByActFrame(0, 0, 1));
		// A type missing from the frame, an act without boxes, a frame past the end and an act
		// past the end all give null or zero, not an exception.
		assertNull(ani.getBlockByActFrame(0, 0, 3));
		assertNull(ani.getBlockByActFrame(1, 0, 1));
		assertNull(ani.getBlockByActFrame(0, 2, 1));
		assertEquals(0, ani.getFrameLength(5));

		ani.hMirror = true; // x -> -(x+w)
		// Mirrored x = -(-4+20) = -16, so 100-16 = 84; frame 1's type-3 box gives -(6+12) = -18,
		// so 82, with y -20+50 = 30; max size gives -(-10+30) = -20.
		assertArrayEquals(new short[] { 84, 44, 20, 6 }, ani.getBlockByActFrame(0, 0, 1));
		assertArrayEquals(new short[] { 82, 30, 12, 8 }, ani.getBlockByActFrame(0, 1, 3));
		assertArrayEquals(new short[] { -20, -40, 30, 40 }, ani.getMaxSize());
	}

	@Test
	public void mapBlocksStopASprite() {
		Map map = new Map();
		// A full-height wall from x 50 to 60, given as both type 1 and type 7.
		map.read("size 200 160\n# a wall\nb 1 50 0 10 160\nb 7 50 0 10 160\n");
		game.scene.map = map;
		game.scene.groundWidth = map.getMapWidth();
		game.scene.groundHeight = map.getMapHeight();
		Game.spriteLayer = new SpriteLayer();
		assertTrue(map.checkBlock(new short[] { 60, 5, 0, 0 }, 1));
		// The wall's right edge x 60 counts as blocked, and 61 is free.
		assertFalse(map.checkBlock(new short[] { 61, 5, 0, 0 }, 1));
		assertNull(map.getBlockArr(6));

		Walker w = new Walker("w", 30, 80);
		// A 10-step move right would put the box's right edge at 48, short of 50; the test only
		// asks that the sprite moves right and stays clear of the wall.
		MySprite.movePosAutoToBlock(w, 10, 0);
		assertTrue(w.xPosition > 30 && w.xPosition + 8 < 50);
		assertEquals(w.xPosition, w.ani.xPosition);
		short x = w.xPosition;
		MySprite.movePosAutoToBlock(w, -10, 0);
		assertEquals(x - 10, w.xPosition);
		x = w.xPosition;
		MySprite.movePosAutoToBlock(w, 0, 10);
		assertEquals(x, w.xPosition);
		assertEquals(90, w.yPosition);
		// Cleared so that later tests' moves do not meet this wall.
		game.scene.map = null;
	}

	@Test
	public void spriteLayerPaintsByYAndMovesCorpseToFloor() {
		SpriteLayer sl = new SpriteLayer();
		// Only the y values differ; d is invisible and must not be painted.
		Walker a = new Walker("a", 0, 50), b = new Walker("b", 0, 10), c = new Walker("c", 0, 30), d = new Walker("d", 0, 20);
		d.visible = false;
		sl.addSprite(a);
		sl.addSprite(b);
		sl.addSprite(c);
		sl.addSprite(d);
		sl.setViewWindow(30, 40, 100, 100);
		Graphics g = Image.createImage(8, 8).getGraphics();
		painted.setLength(0);
		sl.paint(g, 0, 0);
		// Painted by rising y: b (10), c (30), a (50); d is skipped.
		assertEquals("bca", painted.toString());
		assertEquals(0, g.getTranslateX());

		// c leaves sprites (4 becomes 3, d still counted) and is painted before all sprites,
		// giving "cba".
		sl.moveGroundToFloorLayer(c); // a corpse: painted first, no longer in sprites
		assertEquals(3, sl.sprites.length);
		for (int i = 0; i < sl.sprites.length; i++) {
			assertTrue(sl.sprites[i] != c);
		}
		painted.setLength(0);
		sl.paint(g, 0, 0);
		assertEquals("cba", painted.toString());
		sl.removeFloorSprite(c);
		sl.removeSprite(b);
		painted.setLength(0);
		sl.paint(g, 0, 0);
		assertEquals("a", painted.toString());
	}

	/**
	 * Two tab-separated mech rows, both in scene 7, at 100,100 and 200,100 with the same av; the
	 * second is the one the password test opens.
	 */
	private static final String MECHS = "mech:\n1\t7\t100,100\tt_door.av\t1\t0\t0\n2\t7\t200,100\tt_door.av\t2\t0\t12\nmechEnd\n";

	@Test
	public void mechTogglesAndBlocksAndItsStateReachesData() {
		Mech.readMechData(MECHS);
		// One state byte per mech read, all 0 at first.
		assertArrayEquals(new byte[] { 0, 0 }, Data.mechState);
		Game.spriteLayer = new SpriteLayer();
		Mech.clear();
		Mech.addMechArrBySceneNum((short) 7);
		assertEquals(2, Game.mechArr.length);
		assertEquals(2, Game.spriteLayer.sprites.length);

		// Below the first door; moving up 10 is stopped with the box top still below y 108.
		Walker w = new Walker("w", 100, 118);
		MySprite.movePosAutoToBlock(w, 0, -10); // the closed door's box stops it
		assertTrue(w.yPosition < 118 && w.yPosition - 6 > 108);
		// Entering toggles mech 0 to state 1; entering again toggles it back to 0.
		assertTrue(Mech.checkEnterMech(new MyLayer[] { w }));
		assertArrayEquals(new byte[] { 1, 0 }, Data.mechState);
		MySprite.movePosAutoToBlock(w, 0, -10); // open: it walks through
		assertTrue(w.yPosition - 6 < 108);
		assertTrue(Mech.checkEnterMech(new MyLayer[] { w }));
		assertEquals(0, Data.mechState[0]);

		Mech.changeMechState(1, 1); // script 操作机关
		assertNull(Game.mechArr[0].getBlock(1));
		// A walker far from both mechs enters none.
		assertFalse(Mech.checkEnterMech(new MyLayer[] { new Walker("far", 400, 400) }));
	}

	@Test
	public void passwordMechOpensOnTheRightDigits() {
		Mech.readMechData(MECHS);
		Game.spriteLayer = new SpriteLayer();
		Mech.clear();
		Mech.addMechArrBySceneNum((short) 7);
		game.gameState = Game.GAME_WALK;
		// Near the second mech, entering switches the game to password input instead of toggling.
		assertTrue(Mech.checkEnterMech(new MyLayer[] { new Walker("w", 200, 125) }));
		assertEquals(Game.GAME_INPUTPASSWORD, game.gameState);
		Mech.drawInputPassword(Image.createImage(SceneCanvas.self.width, SceneCanvas.self.height).getGraphics());
		// MIDP key codes 49, 50 and 51 are the digits 1, 2 and 3: 1 then 3 resets the entry and
		// leaves the state at 0, while 1 then 2 opens it and returns to walking.
		Mech.keyInputPassword(49);
		Mech.keyInputPassword(51); // wrong: starts again
		assertEquals(0, Data.mechState[1]);
		assertEquals(Game.GAME_INPUTPASSWORD, game.gameState);
		Mech.keyInputPassword(49);
		Mech.keyInputPassword(50);
		assertEquals(1, Data.mechState[1]);
		assertEquals(Game.GAME_WALK, game.gameState);
		assertFalse(SceneCanvas.useNumKey);
	}

	@Test
	public void movieStepsTheScriptOnOnlyWhenTheBarsHaveArrived() {
		game.eventManager = new EventManager();
		Event ev = new Event();
		ev.script = new String[][] { { "开启电影" }, { "关闭电影" } };
		game.eventManager.startEvent(ev);
		Image screen = Image.createImage(SceneCanvas.self.width, SceneCanvas.self.height);
		int frames = 0;
		// Capped at 100 frames so a script that never ends fails instead of hanging.
		for (; game.eventManager.inEventAutoPlay && frames < 100; frames++) {
			game.eventManager.executeEvent();
			Movie.paintMovie(screen.getGraphics());
			if (frames == 1) {
				int[] px = new int[1];
				screen.getRGB(px, 0, 1, 0, 0, 1, 1);
				assertEquals(0, px[0] & 0xffffff); // the top bar is sliding in
			}
		}
		// Worked example: a 320-pixel-high screen gives 2*40/3 = 26, so more than 26 frames must
		// pass before the script ends.
		assertTrue(frames > 2 * (SceneCanvas.self.height / 8) / 3);
		assertFalse(game.eventManager.inEventAutoPlay);
	}

	@Test
	public void mustLoseBattleTakesATimeAlone() {
		game.eventManager = new EventManager();
		Event ev = new Event();
		// Must set the allow-lose flag and a time of 5 with event 0; the statics are reset after
		// the checks for other tests.
		ev.script = new String[][] { { "必败战斗", "5" } };
		game.eventManager.startEvent(ev);
		game.eventManager.executeEvent();
		assertTrue(Game.inAllowLoseBattle);
		assertEquals(5, Game.mustLoseBattleTime);
		assertEquals(0, Game.mustLoseBattleEvent);
		Game.inAllowLoseBattle = false;
		Game.mustLoseBattleTime = 0;
	}

	@Test
	public void aSceneWithoutEventsKeepsNoneOfTheLastScenes() {
		EventManager em = new EventManager();
		em.readSceneEventFile((short) 1);
		assertTrue(em.events.length > 0);
		// The events of scene 1 must not survive into a scene without an event file.
		em.readSceneEventFile((short) 4); // a scene with no event file
		assertNull(em.events);
	}

	@Test
	public void anEmptyChooseDialogEndsWithoutStayingOpen() {
		game.eventManager = new EventManager();
		// With no choices, the dialog closes at once, and painting afterwards must not throw.
		Chat.doChat(Chat.Type_Choose, null);
		assertFalse(Chat.inChat());
		Chat.paintChat(Image.createImage(8, 8).getGraphics());
	}

	@Test
	public void waveDownFadeOutCoversATallScreen() throws Exception {
		Fade fade = new Fade();
		fade.setFadeOut();
		// Private fields are set by reflection: byte fields through setByte, all others as short.
		for (String[] f : new String[][] { { "type", "3" }, { "width", "480" }, { "height", "320" } }) {
			java.lang.reflect.Field fl = Fade.class.getDeclaredField(f[0]);
			fl.setAccessible(true);
			if (fl.getType() == byte.class) {
				fl.setByte(fade, Byte.parseByte(f[1]));
			} else {
				fl.setShort(fade, Short.parseShort(f[1]));
			}
		}
		Image screen = Image.createImage(480, 320);
		Graphics g = screen.getGraphics();
		for (int i = 0; i < 100 && !fade.checkFadeEnd(); i++) { // each frame paints the scene, then the fade
			g.setColor(0xffffff);
			g.fillRect(0, 0, 480, 320);
			fade.paint(g);
		}
		int[] px = new int[480 * 320];
		screen.getRGB(px, 0, 480, 0, 0, 480, 320);
		// A step of 37 does not divide 480, so the samples fall on varying columns across every
		// row.
		for (int i = 0; i < px.length; i += 37) {
			assertEquals("pixel " + i % 480 + "," + i / 480, 0, px[i] & 0xffffff);
		}
	}

	@Test
	public void poolWorkersOutliveThrowingTasks() throws Exception {
		ThreadPool.init();
		// Six throwing tasks, then one that sets a flag; it can only run if the workers survived
		// the exceptions.
		for (int i = 0; i < 6; i++) {
			ThreadPool.getInstance().addTask(new ThreadTask() {
				public void exe() {
					throw new IllegalStateException("a failing task");
				}
			});
		}
		final boolean[] ran = new boolean[1];
		ThreadPool.getInstance().addTask(new ThreadTask() {
			public void exe() {
				ran[0] = true;
			}
		});
		assertTrue(Emu.until(() -> ran[0]));
	}
}
