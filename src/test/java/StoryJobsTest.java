import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.After;
import org.junit.Test;

import cn.game189.sms.SMS;

/**
 * Jobs 23-28 and 43: scene exits, boss QTE, the death menu, enemy waves, the password mech, the script
 * screens and the story's event scripts, played with keys and taps.
 */
public class StoryJobsTest {
	@After
	public void unpaid() {
		SMS.paid = false;
	}

	// ---------------------------------------------------------------- helpers
	private static Game game() {
		return SceneCanvas.self.game;
	}

	private static EventManager em() {
		return game().eventManager;
	}

	// a story game, its opening thought closed
	private static Game story() throws Exception {
		Game g = Emu.newGame(0);
		Emu.until(() -> Chat.inChat());
		close();
		return g;
	}

	// confirms dialogs and message boxes until none is open
	private static void close() throws Exception {
		for (int i = 0; i < 40 && (Chat.inChat() || Message.inMsg()); i++) {
			Emu.frames(12);
			Thread.sleep(50); // short messages close on time
			if (Chat.inChat() || Message.inMsg()) {
				Emu.key(8);
			}
		}
		Emu.frame();
	}

	private static void hold(int key, int frames) {
		SceneCanvas.self.keyPressedEx(key);
		Emu.frames(frames);
		SceneCanvas.self.keyReleasedEx(key);
		Emu.frame();
	}

	private static boolean busy() {
		return !Game.checkActionByEvent() || UI.inExSms || game().state != Game.STATE_GAMEING
				|| game().gameState != Game.GAME_WALK;
	}

	// walks x first, then y, until near (x,y) or something stops the walk
	private static void walkTo(int x, int y) {
		for (int i = 0; i < 150 && !busy(); i++) {
			int dx = x - Data.player.xPosition, dy = y - Data.player.yPosition;
			if (Math.abs(dx) > 3) {
				hold(dx > 0 ? 5 : 2, 1);
			} else if (Math.abs(dy) > 3) {
				hold(dy > 0 ? 6 : 1, 1);
			} else {
				return;
			}
		}
	}

	private static Vector enemies() {
		return Enemy.enemyVc;
	}

	// fires at the enemies (walking up to the nearest first) until none is left
	private static void fight() throws Exception {
		fight(() -> !Enemy.checkHaveLiveEnemy());
	}

	private static void fight(java.util.function.BooleanSupplier done) throws Exception {
		for (int t = 0; t < 60 && !done.getAsBoolean(); t++) {
			Enemy near = null;
			for (int i = 0; i < enemies().size(); i++) {
				Enemy e = (Enemy) enemies().elementAt(i);
				if (e.actState != 10 && (near == null || dist(e) < dist(near))) {
					near = e;
				}
			}
			if (dist(near) > 140) {
				int x = Data.player.xPosition + (near.xPosition - Data.player.xPosition) / 3;
				int y = Data.player.yPosition + (near.yPosition - Data.player.yPosition) / 3;
				walkTo(x, y);
			}
			SceneCanvas.self.keyPressedEx(8);
			for (int i = 0; i < 15; i++) {
				Emu.frame();
				Thread.sleep(20);
			}
			SceneCanvas.self.keyReleasedEx(8);
			Emu.frame();
		}
	}

	private static int dist(Enemy e) {
		return Math.abs(e.xPosition - Data.player.xPosition) + Math.abs(e.yPosition - Data.player.yPosition);
	}

	// from scene 1 through the paid road block and the east exit into scene 2
	private static void toScene2() throws Exception {
		SMS.paid = true;
		walkTo(Data.player.xPosition, 276);
		walkTo(400, 276); // the road block (event 7) stops the walk
		if (Emu.until(() -> UI.inExSms || Chat.inChat()) && UI.inExSms) {
			Emu.key(8);
			assertTrue(Emu.until(() -> Message.inMsg()));
		}
		close();
		assertTrue(Emu.until(() -> !em().inEventAutoPlay));
		SMS.paid = false;
		walkTo(436, 240);
		inScene(2);
	}

	private static void inScene(int n) throws Exception {
		final Game g = game();
		assertTrue(Emu.until(() -> g.state == Game.STATE_GAMEING && g.gameState == Game.GAME_WALK
				&& g.scene.getCurSceneNum() == n));
	}

	// scene 2's first fight: its auto event loads a zombie and starts a script battle
	private static void meetZombies() throws Exception {
		walkTo(120, 240);
		assertTrue(Emu.until(() -> Chat.inChat()));
		close();
		assertTrue(Game.inScriptBattle);
	}

	// ---------------------------------------------------------------- job 23
	@Test
	public void exitChangesSceneButNotDuringAScriptBattle() throws Exception {
		story();
		toScene2();
		assertEquals(80, Data.player.xPosition); // S2P 1
		meetZombies();
		walkTo(30, 240); // back into the west exit
		assertTrue(Message.inMsg());
		Emu.frames(30);
		assertEquals(2, game().scene.getCurSceneNum());
		close();
		fight();
		assertTrue(Emu.until(() -> !Game.inScriptBattle));
		close();
		walkTo(30, 240);
		inScene(1);
		assertEquals(360, Data.player.xPosition); // S1P 2
	}

	// ---------------------------------------------------------------- job 27
	@Test
	public void passwordMechOpensWithTheRightDigitsFromKeysOrKeypad() throws Exception {
		story();
		toScene2();
		meetZombies();
		fight();
		close();
		walkTo(320, 60); // under the password door (mech 2)
		Emu.key(51);
		assertEquals(Game.GAME_INPUTPASSWORD, game().gameState);
		assertTrue(SceneCanvas.useNumKey);
		for (int k : new int[] { 49, 50, 51, 51 }) { // 1233: wrong
			Emu.key(k);
		}
		assertEquals(Game.GAME_INPUTPASSWORD, game().gameState);
		assertEquals(0, Data.mechState[1]);
		for (int i : new int[] { 0, 1, 2, 3 }) { // the keypad's 1 2 3 4
			Emu.tap(192 + i % 3 * 48, 140 + i / 3 * 32);
		}
		assertEquals(1, Data.mechState[1]);
		assertEquals(Game.GAME_WALK, game().gameState);
		assertFalse(SceneCanvas.useNumKey);
	}

	// ---------------------------------------------------------------- job 26
	@Test
	public void wavesReachingTheSuppliesFailTheProtectMission() throws Exception {
		story();
		toScene2();
		meetZombies();
		fight();
		close();
		walkTo(240, 420); // the supplies (event 22)
		Emu.key(51);
		assertTrue(Emu.until(() -> Message.inMsg()));
		Emu.frames(12);
		Emu.key(Key.LEFT_SOFT); // 守住这里的物资吗？ yes
		close();
		assertTrue(EnAtk.inEnAtk());
		walkTo(60, 100);
		final Game g = game();
		assertTrue(Emu.until(() -> enemies().size() > 0 || !EnAtk.inEnAtk())); // the first wave
		assertTrue(Emu.until(() -> g.gameState == Game.GAME_ENATKFAIL));
		assertTrue(Emu.until(() -> Message.inMsg())); // 任务失败！
		close();
		Emu.frames(5);
		Emu.key(6); // 回主菜单
		Emu.key(8);
		assertEquals(SceneCanvas.STATE_MENU, SceneCanvas.state);
	}

	// ---------------------------------------------------------------- job 25
	// a hurt player (1 HP) left to the zombies until the death menu shows
	private static String dieAndSelect() throws Exception {
		Data.player.data[1] = 1;
		final Game g = game();
		for (int i = 0; i < 10 && g.gameState != Game.GAME_DIED; i++) {
			Enemy e = (Enemy) enemies().elementAt(0);
			walkTo(e.xPosition - 20, e.yPosition);
			Emu.until(() -> g.gameState == Game.GAME_DIED);
		}
		assertTrue(Emu.until(() -> diedStep() == 2));
		return diedMenu().getSelect();
	}

	private static int diedStep() {
		try {
			return ((Byte) Emu.get(game().scene, "diedStep")).intValue();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static MyTools.SelectPan diedMenu() {
		try {
			return (MyTools.SelectPan) Emu.get(game().scene, "diedSp");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void deathMenuRevivePayPointStaysUnpaidAndLoadResumesTheSave() throws Exception {
		story();
		walkTo(100, 130); // the save point (event 2)
		int x = Data.player.xPosition, y = Data.player.yPosition;
		Emu.key(51);
		assertTrue(Data.inRecordShow());
		Emu.key(8); // slot 1
		close();
		Emu.key(Key.RIGHT_SOFT);
		toScene2();
		meetZombies();
		assertEquals("原地复活", dieAndSelect());
		Emu.key(8);
		assertTrue(UI.inExSms);
		Emu.key(8); // send: the billing answers unpaid
		assertTrue(Emu.until(() -> Message.inMsg()));
		close();
		assertEquals(Game.GAME_DIED, game().gameState);
		assertTrue(Data.player.data[1] <= 0);
		Emu.key(6);
		assertEquals("读取存档", diedMenu().getSelect());
		Emu.key(8);
		assertTrue(Data.inRecordShow());
		Emu.key(8);
		inScene(1);
		assertEquals(x, Data.player.xPosition);
		assertEquals(y, Data.player.yPosition);
	}

	@Test
	public void survivalDeathMenuAsksForALoginToUploadAndRestarts() throws Exception {
		Data.openModelType((byte) 2); // what the story's end (开启模式 2) opens
		Emu.newGame(2);
		inScene(3);
		assertTrue(Emu.until(() -> EnAtk.inEnAtk()));
		assertTrue(Emu.until(() -> enemies().size() > 0));
		assertEquals("原地复活", dieAndSelect());
		Emu.key(6);
		assertEquals("上传积分", diedMenu().getSelect());
		Emu.key(8);
		assertTrue(Message.inMsg()); // not logged in: log in first?
		Emu.frames(12);
		Emu.key(Key.RIGHT_SOFT);
		Game died = game();
		Emu.key(6);
		assertEquals("重新开始", diedMenu().getSelect());
		Emu.key(8);
		assertTrue(game() != died);
		inScene(3);
		assertEquals(Game.GAME_WALK, game().gameState);
		Data.player.data[1] = 1;
		assertTrue(Emu.until(() -> diedStep() == 2));
		Emu.key(6);
		Emu.key(6);
		Emu.key(6);
		assertEquals("回主菜单", diedMenu().getSelect());
		Emu.key(8);
		assertEquals(SceneCanvas.STATE_MENU, SceneCanvas.state);
	}

	// ---------------------------------------------------------------- job 24, 28 (credits, end)
	@Test
	public void bossQteKillsTheBossThenCreditsEndTheGame() throws Exception {
		story();
		EventManager.addFinishedEvent(11); // the story so far: the part is delivered
		toScene2();
		meetZombies();
		fight();
		close();
		walkTo(410, 100); // 深处 (event 23)
		assertTrue(Emu.until(() -> Chat.inChat()));
		close();
		final Enemy boss = (Enemy) enemies().lastElement();
		final int maxHp = boss.maxHp;
		fight(() -> { // the player outlasts the boss: this test is about the QTE
			Data.player.data[MyPlayer.Data_CurHp] = Data.player.data[MyPlayer.Data_MaxHp];
			return boss.hp <= maxHp / 5;
		});
		walkTo(boss.xPosition - 20, boss.yPosition);
		Emu.key(51);
		assertEquals(Game.GAME_QTE, game().gameState);
		final Game g = game();
		for (int i = 0; i < 2; i++) { // two key frames: touch while the ring is in the green band
			assertTrue(Emu.until(() -> qteRadius() >= 23 && qteRadius() <= 40));
			Emu.tap(240, 160);
		}
		assertTrue(Emu.until(() -> g.gameState == Game.GAME_WALK));
		assertEquals(10, boss.actState);
		assertTrue(Emu.until(() -> Chat.inChat())); // 总算结束了
		close();
		assertEquals(Game.GAME_CHAPTER, game().gameState); // credits
		for (int i = 0; i < 2000 && SceneCanvas.state == SceneCanvas.STATE_PLAY; i++) {
			Emu.frame();
		}
		assertTrue(Emu.until(() -> SceneCanvas.state == SceneCanvas.STATE_MENU)); // end of the game
		assertTrue(Data.passStory);
		assertTrue(Data.checkModelOpen((byte) 2));
	}

	private static int qteRadius() {
		try {
			Object en = Emu.get(Enemy.class, "qteEn");
			return en != null && ((Boolean) Emu.get(en, "qteNeedKey")).booleanValue()
					? ((Byte) Emu.get(en, "qteCurR")).intValue() : -1;
		} catch (Exception x) {
			throw new RuntimeException(x);
		}
	}

	// ---------------------------------------------------------------- job 28, 43 (auto event)
	@Test
	public void campfireScriptPlaysItsScreensThenTheAutoEvent() throws Exception {
		story();
		walkTo(200, 215); // the campfire (event 8)
		Emu.key(51);
		assertTrue(Chat.inChat()); // 选择 休息 离开
		Emu.frames(12);
		Emu.key(8);
		final Game g = game();
		assertEquals(Game.GAME_BLACKSCENE, g.gameState);
		final java.util.HashSet seen = new java.util.HashSet();
		final java.util.ArrayList texts = new java.util.ArrayList();
		assertTrue(Emu.until(() -> { // 休息 (timed), 持续黑屏 ... 结束黑屏, then 特写 waits for a touch
			Object type = blackType();
			seen.add(type);
			texts.add(blackText());
			return Integer.valueOf(BlackScreen.Type_Img).equals(type);
		}));
		assertTrue(seen.contains(Integer.valueOf(BlackScreen.Type_Str)));
		assertTrue(seen.contains(Integer.valueOf(BlackScreen.Type_None)));
		// each night text stays on the black screen over frames, not only the one it came in on
		assertTrue(texts.lastIndexOf("夜深了……") - texts.indexOf("夜深了……") > 5);
		assertTrue(texts.lastIndexOf("天快亮了……") - texts.indexOf("天快亮了……") > 5);
		Emu.frames(60);
		assertEquals(Game.GAME_BLACKSCENE, g.gameState);
		Emu.tap(240, 160);
		assertTrue(Emu.until(() -> g.gameState == Game.GAME_WALK));
		assertTrue(Emu.until(() -> promptKeys() != null)); // 按键提示 3 3
		Emu.key(51);
		assertTrue(promptKeys() != null);
		Emu.key(51);
		assertTrue(promptKeys() == null);
		Emu.frame();
		assertTrue(Game.inCD); // 倒计时 1
		assertTrue(Emu.until(() -> !Game.inCD));
		assertTrue(Emu.until(() -> Message.inMsg())); // autoEvent.txt's event 1
		assertEquals(90, em().eventObj.id);
		close();
		assertTrue(Emu.until(() -> !em().inEventAutoPlay));
		assertTrue(EventManager.isFinishedEvent(90));
	}

	// the text of the black screen while it is fully black, else null
	private static String blackText() {
		try {
			Object bs = Emu.get(BlackScreen.class, "bs");
			String[] str = bs == null ? null : (String[]) Emu.get(bs, "showStr");
			return str != null && ((Byte) Emu.get(bs, "state")).byteValue() == 1 ? str[0] : null;// State_Black
		} catch (Exception x) {
			throw new RuntimeException(x);
		}
	}

	private static Object blackType() {
		try {
			Object bs = Emu.get(BlackScreen.class, "bs");
			return bs == null ? null : Integer.valueOf(((Byte) Emu.get(bs, "showType")).intValue());
		} catch (Exception x) {
			throw new RuntimeException(x);
		}
	}

	private static Object promptKeys() {
		try {
			return Emu.get(Scene.class, "promptKey");
		} catch (Exception x) {
			throw new RuntimeException(x);
		}
	}

	// ---------------------------------------------------------------- job 43
	@Test
	public void veteransChatScriptGivesTheTaskOnceThenAsksForThePart() throws Exception {
		story();
		walkTo(240, 172); // below the veteran (role 2)
		hold(1, 4);
		Emu.key(51);
		assertTrue(Emu.until(() -> Chat.inChat())); // after his emotion: 你醒了……
		close();
		assertTrue(Emu.until(() -> !em().inEventAutoPlay));
		assertTrue(EventManager.isFinishedEvent(10));
		assertEquals(1, Data.doTasks.length); // 加入任务 1
		Emu.key(51);
		assertTrue(Emu.until(() -> Chat.inChat())); // 已发生 10 无道具 9: 零件还没找到吗？
		close();
		assertTrue(Emu.until(() -> !em().inEventAutoPlay));
		assertEquals(1, Data.doTasks.length);
		assertFalse(EventManager.isFinishedEvent(11));
	}

	// ---------------------------------------------------------------- job 43 (conditions, emotions)
	@Test
	public void propertyChecksStepOnAndEmotionsEndingTogetherLeaveTheLaterOne() throws Exception {
		story();
		assertTrue(Emu.until(() -> !em().inEventAutoPlay));
		String pid = "" + Data.player.id;
		Event ev = new Event();
		ev.script = new String[][] { { "判断属性", "9999", "1", "大于", "0" }, { "{" }, { "去除事件", "502" }, { "}" },
				{ "判断属性", pid, "1", "小于", "100000", "去除事件", "501" },
				{ "判断属性", pid, "1", "小于", "0", "去除事件", "503" } };
		em().startEvent(ev);
		assertTrue(Emu.until(() -> !em().inEventAutoPlay));
		assertTrue(EventManager.isFinishedEvent(501));
		assertFalse(EventManager.isFinishedEvent(502)); // no such role: the block is skipped
		assertFalse(EventManager.isFinishedEvent(503));

		// two emotions end on the same frame, a third one frame later
		javax.microedition.lcdui.Graphics g = javax.microedition.lcdui.Image.createImage(8, 8).getGraphics();
		Scene.addEmotion(Data.player, 1);
		Scene.addEmotion(Data.player, 1);
		SceneCanvas.self.threadStep = 0;
		Scene.darwEmotion(g, 0, 0);
		Scene.addEmotion(Data.player, 1);
		Animate third = emotions()[2];
		for (int i = 0; i < 30 && emotions().length == 3; i++) {
			SceneCanvas.self.threadStep = 0;
			Scene.darwEmotion(g, 0, 0);
		}
		assertEquals(1, emotions().length);
		assertTrue(emotions()[0] == third);

		int i = 0; // the mirror table pairs action 67 with 65
		while (SpriteLayer.mirrorAct1[i] != 67) {
			i++;
		}
		assertEquals(65, SpriteLayer.mirrorAct2[i]);
	}

	private static Animate[] emotions() throws Exception {
		return (Animate[]) Emu.get(Scene.class, "emAniArr");
	}

	// ---------------------------------------------------------------- job 39 (storage full)
	static class FullStore extends org.microemu.util.MemoryRecordStoreManager {
		public int getSizeAvailable(org.microemu.util.RecordStoreImpl rs) {
			return 0;
		}
	}

	@Test
	public void saveOnAFullStoreClaimsNoSavedSlot() throws Exception {
		story();
		walkTo(100, 130); // the save point (event 2)
		Emu.key(51);
		assertTrue(Data.inRecordShow());
		Data.Model_TitleName[0][0] = "";
		org.microemu.app.Common emu = (org.microemu.app.Common) org.microemu.MIDletBridge.getMicroEmulator();
		org.microemu.RecordStoreManager store = emu.getRecordStoreManager();
		emu.setRecordStoreManager(new FullStore());
		try {
			Emu.key(8); // slot 1
		} finally {
			emu.setRecordStoreManager(store);
		}
		assertFalse(Message.inMsg()); // no 存档已完成！
		assertEquals("", Data.Model_TitleName[0][0]);
		Emu.key(Key.RIGHT_SOFT);
		assertFalse(Data.inRecordShow());
	}

	// ---------------------------------------------------------------- job 21 (box blasts)
	@Test
	public void blastsKnockEnemiesFromTheirFacingAndOpenEachBoxOnce() throws Exception {
		story();
		toScene2();
		Box crate = Game.boxArr[0], bomb = Game.boxArr[1]; // boxes 1 (breaks) and 2 (explodes)
		Enemy e = new Enemy(1, 330, 370, 0, 0); // facing down, beside the bomb
		Enemy.addEnemyToArr(e);
		Box.checkBoxBeatk(bomb, bomb.getBlock(Box.Block_BeAtk));
		SceneCanvas.self.threadStep = 0;
		Box.runBox(); // the first blast frame
		assertTrue(e.playBloodAni);
		java.lang.reflect.Field blood = MySprite.class.getDeclaredField("bloodAni");
		blood.setAccessible(true);
		assertEquals(1, ((Animate) blood.get(e)).getActID()); // hit from below: blood goes up

		Av av = new Av(); // a box still hittable while it opens and once open
		av.read("pics a.png\nact\nframe\nb 2 -14 -24 28 32\nact\nframe\nb 2 -14 -24 28 32\nframe\nframe\nframe\n"
				+ "act\nframe\nb 2 -14 -24 28 32\n");
		crate.ani.setAv(av);
		short[] hit = crate.getBlock(Box.Block_BeAtk);
		Box.checkBoxBeatk(crate, hit);
		assertTrue(crate.checkBoxState(Box.Ani_Opening));
		SceneCanvas.self.threadStep = 0;
		Box.runBox();
		Box.checkBoxBeatk(crate, hit); // a second hit does not restart the opening
		assertEquals(1, crate.ani.getFrame());
		for (int i = 0; i < 5 && !crate.checkBoxState(Box.Ani_Open); i++) {
			SceneCanvas.self.threadStep = 0;
			Box.runBox();
		}
		assertTrue(crate.checkBoxState(Box.Ani_Open));
		Box.checkBoxBeatk(crate, hit);
		assertTrue(crate.checkBoxState(Box.Ani_Open));
	}
}
