import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.lang.reflect.Proxy;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * The title menu's jobs as a player reaches them: title and loading, modes, new game, load, settings, help,
 * about, more games, recommended games, exit, resume after a hide, ranking, upload and the account screen.
 * Named by job; the exit runs last (it ends the MIDlet).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest {
	// what the game asked of the host: "platformRequest <url>", "notifyDestroyed"
	private static final Vector<String> host = new Vector<>();

	@BeforeClass
	public static void start() throws Exception {
		Emu.start();
		final MicroEmulator real = MIDletBridge.getMicroEmulator();
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
				new Class[] { MicroEmulator.class }, (p, m, a) -> {
					if (m.getName().equals("platformRequest")) {
						host.add("platformRequest " + a[0]);
						return false;
					} else if (m.getName().equals("notifyDestroyed")) {
						host.add("notifyDestroyed");
						return null;
					}
					return m.invoke(real, a);
				}));
	}

	// a screen's graphics that note every text drawn, a line each
	private static J2SEDisplayGraphics texts(final StringBuffer sb) {
		java.awt.Graphics2D g2 = new BufferedImage(480, 320, BufferedImage.TYPE_INT_RGB).createGraphics();
		g2.setClip(0, 0, 480, 320);
		return new J2SEDisplayGraphics(g2, new J2SEMutableImage(480, 320)) {
			public void drawString(String s, int x, int y, int anchor) {
				sb.append(s).append('\n');
				super.drawString(s, x, y, anchor);
			}
		};
	}

	// one frame; the texts it drew
	private static String screen() {
		StringBuffer sb = new StringBuffer();
		SceneCanvas.self.paint(texts(sb));
		return sb.toString();
	}

	// frames until the screen shows the text
	private static boolean shows(String text) throws InterruptedException {
		return Emu.until(() -> screen().contains(text));
	}

	// taps message boxes away (each after its opening animation)
	private static void closeMessages() throws InterruptedException {
		while (Message.inMsg()) {
			Emu.frames(15);
			Emu.tap(240, 160);
		}
	}

	// answers the open question box: 确认 or 返回
	private static void answer(boolean yes) throws Exception {
		assertTrue(Message.inMsg());
		Emu.until(() -> ((MyTools.JumpRect) get(get(Message.class, "msg"), "jumpRect")).jumpOver());
		Emu.key(yes ? Key.LEFT_SOFT : Key.RIGHT_SOFT);
		Emu.until(() -> !NetCenter.inService());
	}

	private static Object get(Object o, String field) {
		try {
			return Emu.get(o, field);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// the account screen (UserZone) once it is shown
	private static UserZone zone() throws Exception {
		assertTrue(Emu.until(() -> Main.disp.getCurrent() instanceof UserZone));
		return (UserZone) Main.disp.getCurrent();
	}

	private static Browser form(UserZone z) {
		return (Browser) get(z, "browser");
	}

	// frames until the account screen is in this state (2 the profile) and waits for no answer
	private static boolean settles(UserZone z, int state) throws InterruptedException {
		return Emu.until(() -> ((Byte) get(z, "state")).intValue() == state && form(z).tip == null);
	}

	// focus the form's button with this text and press fire
	private static void press(Browser b, String button) {
		for (int i = 0; i < b.comps.size(); i++) {
			Object c = b.comps.elementAt(i);
			if (c instanceof BButton && button.equals(((BButton) c).text)) {
				b.setFocusComp(i);
				b.keyPressed(8);
				return;
			}
		}
		throw new AssertionError("no button " + button);
	}

	// what the player typed into the form's text fields, in order
	private static void fill(Browser b, String... texts) {
		for (int i = 0, t = 0; i < b.comps.size(); i++) {
			if (b.comps.elementAt(i) instanceof BTextField) {
				((BTextField) b.comps.elementAt(i)).text = texts[t++];
			}
		}
	}

	// a survival game (the story's end opens the mode) with one enemy killed
	private static void survivalWithScore() throws Exception {
		Emu.toMenu();
		Data.openModelType((byte) 2);
		Emu.newGame(2);
		assertTrue(Emu.until(() -> Enemy.checkHaveLiveEnemy()));
		SceneCanvas.self.keyPressedEx(8); // fire, auto-aimed
		assertTrue(Emu.until(() -> NetCenter.getExistScore() > 0));
		SceneCanvas.self.keyReleasedEx(8);
		Emu.until(() -> !Message.inMsg());
	}

	// status screen -> 系统 -> 上传积分
	private static void uploadFromSystem() throws Exception {
		Emu.key(Key.LEFT_SOFT);
		Emu.key(5);
		Emu.key(5);
		Emu.key(5);
		Emu.key(8);
		assertTrue(UI.ui instanceof UISys);
		Emu.key(8);
	}

	// ---- 2: title and loading
	@Test
	public void job02TitleLoadsDataThenTapOpensMenu() throws Exception {
		Emu.toMenu();
		SceneCanvas.self.showMenu();
		Menu m = SceneCanvas.self.menu;
		assertEquals(0, Emu.menuState(m));
		assertTrue(shows("点击屏幕继续"));
		assertEquals(1, Emu.menuState(m));
		assertTrue(Menu.readedData);
		Emu.tap(240, 150);
		assertEquals(2, Emu.menuState(m));
	}

	// ---- 3: modes; a locked mode says how it opens, or offers its pay point
	@Test
	public void job03ModesOpenOrSayHowTheyOpen() throws Exception {
		Menu m = Emu.toMenu();
		Data.Model_Open[1] = false;
		Data.Model_Open[2] = false;
		Data.passStory = false;
		Emu.menuTap(120, 240);
		assertEquals(3, Emu.menuState(m)); // story: 新游戏/读取/返回
		Emu.menuTap(380, 240);
		assertEquals(2, Emu.menuState(m));

		Emu.tap(250, 240);
		assertTrue(shows("尚未开启！子弹无限"));
		closeMessages();
		Emu.tap(380, 240);
		assertTrue(shows("尚未开启！无双杀戮模式"));
		closeMessages();
		assertEquals(2, Emu.menuState(m));

		Data.passStory = true; // story passed: the infinite mode's pay point
		Emu.tap(250, 240);
		assertTrue(UI.inExSms);
		assertTrue(UI.ui instanceof UISms);
		assertEquals(UISms.Buy_OpenRecom, Emu.get(UI.ui, "buyNum"));
		SceneCanvas.self.pointerPressed(120, 240); // a touch on the pay screen, over 剧情, reaches no menu
		SceneCanvas.self.pointerDragged(123, 242);
		SceneCanvas.self.pointerReleased(123, 242);
		Emu.frames(20);
		assertEquals(2, Emu.menuState(m));
		assertTrue(UI.inExSms);
		Emu.key(8); // 确认: the billing answers unpaid
		assertTrue(shows("购买失败"));
		closeMessages();
		assertFalse(UI.inExSms);
		assertFalse(Data.checkModelOpen((byte) 1));

		cn.game189.sms.SMS.paid = true; // the billing answers paid: the mode opens
		try {
			Emu.tap(250, 240);
			Emu.key(8);
			assertTrue(Emu.until(() -> Data.checkModelOpen((byte) 1)));
			closeMessages();
		} finally {
			cn.game189.sms.SMS.paid = false;
		}
		Emu.menuTap(250, 240);
		assertEquals(3, Emu.menuState(m));
		Emu.menuTap(380, 240);
	}

	// fault: the edition without SMS draws the modes open, and they must open
	@Test
	public void job03NoSmsEditionOpensTheModesItDrawsOpen() throws Exception {
		GameData.useSms = false; // as gameSet.txt's edition=1001001 sets it
		try {
			Data.Model_Open[1] = false;
			Data.passStory = false;
			Emu.toMenu();
			SceneCanvas.self.showMenu();
			Menu m = Emu.toMenu();
			assertTrue(Emu.get(Emu.get(m, "comModeBut"), "downImg") != null); // drawn open
			Emu.menuTap(250, 240);
			assertFalse(Message.inMsg());
			assertEquals(3, Emu.menuState(m));
			assertTrue(Data.isRecomModel());
			Emu.menuTap(380, 240); // 返回
		} finally {
			GameData.useSms = true;
			closeMessages();
		}
	}

	// ---- 4: new game
	@Test
	public void job04NewGameStartsTheFirstScene() throws Exception {
		Game game = Emu.newGame(0);
		assertEquals(SceneCanvas.STATE_PLAY, SceneCanvas.state);
		assertEquals((short) 1, Emu.get(game.scene, "curSceneNum"));
		assertTrue(Data.isStoryModel());
		assertTrue(Data.player != null);
	}

	// ---- 5: load game; saved first at scene 1's save point (储存进度)
	@Test
	public void job05LoadResumesWhereSaved() throws Exception {
		Game game = Emu.newGame(0);
		Emu.until(() -> Chat.inChat()); // the opening talk
		while (Chat.inChat()) {
			Emu.frames(5);
			Emu.key(51);
		}
		SceneCanvas.self.keyPressedEx(1); // walk up onto the save point
		Emu.until(() -> game.eventManager.manualEvent != null && game.eventManager.manualEvent.id == 2);
		SceneCanvas.self.keyReleasedEx(1);
		Emu.key(51);
		assertTrue(Data.inRecordShow());
		Emu.key(6); // the second slot
		Emu.key(8);
		assertTrue(shows("存档已完成！"));
		Emu.until(() -> !Message.inMsg());
		int x = Data.player.xPosition, y = Data.player.yPosition, money = Data.teamMoney;

		Menu m = Emu.toMenu();
		Emu.menuTap(120, 240);
		Emu.menuTap(250, 240); // 读取
		assertEquals(7, Emu.menuState(m));
		String s = screen();
		assertEquals(s, 2, s.split("没有记录", -1).length - 1); // the first and third slots
		int h = Tools.FONT_ROW_SPACE * 2, rowY = (320 - 3 * h - 10) / 2 + h + 5 + h / 2;
		Emu.tap(240, rowY); // choose the saved slot
		Emu.tap(240, rowY); // and load it
		Game loaded = SceneCanvas.self.game;
		assertTrue(loaded != game);
		assertTrue(Emu.until(() -> loaded.state == Game.STATE_GAMEING));
		assertEquals((short) 1, Emu.get(loaded.scene, "curSceneNum"));
		assertEquals(x, Data.player.xPosition);
		assertEquals(y, Data.player.yPosition);
		assertEquals(money, Data.teamMoney);
	}

	// ---- 6: settings
	@Test
	public void job06SettingsSwitchMusicAndSound() throws Exception {
		Menu m = Emu.toMenu();
		boolean music = Data.musicSwitch, sound = Data.soundSwitch;
		Emu.tap(448, 95);
		assertEquals(5, Emu.menuState(m));
		String s = screen();
		assertTrue(s, s.contains("游戏设置") && s.contains("音乐") && s.contains("音效"));
		int[] row = { (Integer) Emu.get(UI.class, "mRectY"), (Integer) Emu.get(UI.class, "rowSpY") };
		Emu.tap(240, row[0] + 5); // music row, already chosen: switch
		assertEquals(!music, Data.musicSwitch);
		Emu.tap(240, row[0] + row[1] + 5); // sound row: choose, then switch
		Emu.tap(240, row[0] + row[1] + 5);
		assertEquals(!sound, Data.soundSwitch);
		Emu.tap(470, 310); // back
		assertEquals(2, Emu.menuState(m));
	}

	// fault: with sound but no music, the choice sat on the hidden music row, and confirm switched the music
	@Test
	public void job06SettingsWithoutMusicSwitchSound() throws Exception {
		Emu.toMenu();
		boolean music = Data.musicSwitch, sound = Data.soundSwitch, had = GameData.music;
		GameData.music = false; // as gameSet.txt's music=0 sets it
		try {
			Emu.tap(448, 95);
			String s = screen();
			assertTrue(s, !s.contains("音乐") && s.contains("音效"));
			Emu.key(8);
			assertEquals(music, Data.musicSwitch);
			assertEquals(!sound, Data.soundSwitch);
			Emu.tap(470, 310); // back
		} finally {
			GameData.music = had;
		}
	}

	// ---- 7: help
	@Test
	public void job07HelpListsItemsAndShowsTheirText() throws Exception {
		Menu m = Emu.toMenu();
		Emu.tap(448, 155);
		assertEquals(9, Emu.menuState(m));
		String s = screen();
		assertTrue(s, s.contains("游戏帮助") && s.contains("操作") && s.contains("按键"));
		Emu.key(8);
		assertTrue(shows("方向键移动"));
		Emu.tap(470, 310); // back to the list
		Emu.tap(470, 310); // back to the menu
		assertEquals(2, Emu.menuState(m));
	}

	// ---- 8: about
	@Test
	public void job08AboutShowsTheText() throws Exception {
		Menu m = Emu.toMenu();
		Emu.tap(448, 35);
		assertEquals(6, Emu.menuState(m));
		String s = screen();
		assertTrue(s, s.contains("关于我们") && s.contains("动作射击游戏"));
		Emu.tap(470, 310);
		assertEquals(2, Emu.menuState(m));
	}

	// ---- 9: more games
	@Test
	public void job09MoreGamesOpensTheLink() throws Exception {
		Menu m = Emu.toMenu();
		host.clear();
		Emu.tap(388, 95);
		assertEquals("platformRequest " + SmsConfig.addMenuLink, host.lastElement());
		assertEquals(2, Emu.menuState(m));
	}

	// fault: with an empty list the menu stayed paused (its loop never painted again)
	@Test
	public void job10EmptyRecommendListLeavesTheMenuRunning() throws Exception {
		Emu.toMenu();
		GameTuiJian.startGameTuiJian(Main.self, 480, 320, "/tuijian/none.txt"); // as the menu's button, no list
		assertSame(SceneCanvas.self, Main.disp.getCurrent());
		assertFalse(SceneCanvas.self.isPause);
	}

	// ---- 10: recommended games
	@Test
	public void job10RecommendedGamesShowAndGoBack() throws Exception {
		Emu.toMenu();
		host.clear();
		Emu.tap(40, 20);
		assertTrue(Emu.until(() -> Main.disp.getCurrent() instanceof GameTuiJian));
		GameTuiJian tj = (GameTuiJian) Main.disp.getCurrent();
		StringBuffer sb = new StringBuffer();
		tj.paint(texts(sb));
		assertTrue(sb.toString(), sb.toString().contains("示例游戏"));
		tj.pointerPressed(5, 315); // 免费下载
		assertEquals("platformRequest http://example.com/", host.lastElement());
		tj.pointerPressed(475, 315); // 返回
		assertTrue(Emu.until(() -> Main.disp.getCurrent() == SceneCanvas.self));
		assertFalse(SceneCanvas.self.isPause);
	}

	// ---- 12: resume after the screen was hidden
	@Test
	public void job12HiddenGameWaitsForATap() throws Exception {
		Emu.newGame(0);
		SceneCanvas.self.hideNotify();
		assertTrue(SceneCanvas.self.isPause);
		SceneCanvas.self.showNotify();
		assertTrue(screen().contains("触摸屏幕继续游戏"));
		short step = SceneCanvas.self.threadStep;
		Emu.frames(5);
		assertEquals(step, SceneCanvas.self.threadStep); // the game stands still
		Emu.tap(240, 160);
		assertFalse(screen().contains("触摸屏幕继续游戏"));
		assertTrue(SceneCanvas.self.threadStep != step);
		// so it does after a pay point answered unpaid
		Emu.toMenu();
		Data.passStory = true;
		Data.Model_Open[1] = false;
		Emu.tap(250, 240);
		assertTrue(UI.inExSms);
		Emu.key(8);
		assertTrue(shows("购买失败"));
		closeMessages();
		Emu.newGame(0);
		SceneCanvas.self.hideNotify();
		SceneCanvas.self.showNotify();
		assertTrue(screen().contains("触摸屏幕继续游戏"));
		Emu.tap(240, 160);
	}

	// ---- 40: ranking from the survival sub-menu
	@Test
	public void job40RankingShowsAndGoesBack() throws Exception {
		Menu m = Emu.toMenu();
		Data.openModelType((byte) 2);
		Emu.menuTap(380, 240);
		Emu.menuTap(250, 240); // 排行
		assertTrue(Emu.until(() -> Emu.menuState(m) == 8));
		String s = screen();
		String[][] rows = (String[][]) Emu.get(NetCenter.class, "rankingData");
		assertTrue(s, s.contains("挑战排行") && s.contains(rows.length > 0 ? rows[0][3] : "还没人上榜呢"));
		assertTrue(s, s.contains(NetCenter.checkLogin() ? "个人资料" : "登录"));
		Emu.tap(470, 310); // 返回
		assertEquals(4, Emu.menuState(m));
		assertFalse(NetCenter.inRanking());
		Emu.menuTap(380, 240);
	}

	// ---- 41: upload the survival score, logged out first: the game asks to log in, the player registers
	private static int uploadAsNewPlayer(String user) throws Exception {
		NetCenter.updUserInfo("", "", "", "");
		survivalWithScore();
		int score = NetCenter.getExistScore();
		uploadFromSystem();
		assertTrue(shows("您还未登录"));
		answer(true);
		UserZone z = zone();
		Browser b = form(z);
		press(b, "注册新账户");
		fill(b, user, "secret1", "Nick" + user, "13800000000");
		press(b, "注册"); // registers, then logs in
		assertTrue(settles(z, 2));
		assertEquals("Nick" + user, NetCenter.getUserInfo()[2]);
		b.keyPressed(Key.RIGHT_SOFT); // back to the game
		assertTrue(Emu.until(() -> Main.disp.getCurrent() == SceneCanvas.self));
		Emu.key(8); // 上传积分 again
		assertTrue(shows("确定上传吗"));
		answer(true);
		assertTrue(shows("上传成功，是否立即进入挑战排行？"));
		Emu.until(() -> Emu.menuState(SceneCanvas.self.menu) != 0); // the menu behind it loaded
		return score;
	}

	@Test
	public void job41UploadedScoreIsRanked() throws Exception {
		int score = uploadAsNewPlayer("runner");
		answer(true);
		Menu m = SceneCanvas.self.menu;
		assertTrue(Emu.until(() -> Emu.menuState(m) == 8));
		String s = screen();
		assertTrue(s, s.contains("Nickrunner\n" + score + "\n"));
		Emu.tap(470, 310);
		Emu.menuTap(380, 240);
	}

	// fault: declining the ranking left its data set, and it took over the next game
	@Test
	public void job41DecliningTheRankingLeavesTheNextGameFree() throws Exception {
		uploadAsNewPlayer("runner2");
		answer(false);
		Emu.newGame(0);
		assertFalse(NetCenter.inRanking());
		assertFalse(screen().contains("挑战排行"));
	}

	// ---- 42: account from the ranking screen: register, edit the profile, log in again, back
	@Test
	public void job42AccountRegisterEditLogIn() throws Exception {
		NetCenter.updUserInfo("", "", "", "");
		Menu m = Emu.toMenu();
		Data.openModelType((byte) 2);
		Emu.menuTap(380, 240);
		Emu.menuTap(250, 240); // 排行
		assertTrue(Emu.until(() -> Emu.menuState(m) == 8));
		Emu.tap(5, 315); // 登录
		UserZone z = zone();
		Browser b = form(z);
		press(b, "注册新账户");
		fill(b, "pilot", "secret1", "", "13800000000");
		press(b, "注册"); // registers, then logs in
		assertTrue(settles(z, 2));
		assertEquals("pilot", NetCenter.getUserInfo()[0]);
		press(b, "修改资料");
		fill(b, "Ace", "13900000000");
		press(b, "保存");
		assertTrue(Emu.until(() -> "操作已成功".equals(b.message)));
		assertArrayEquals(new String[] { "pilot", "secret1", "Ace", "13900000000" }, NetCenter.getUserInfo());
		b.keyPressed(8); // the message goes
		press(b, "切换账号");
		fill(b, "pilot", "secret1");
		NetCenter.updUserInfo("", "", "", ""); // forgets the profile: the login brings it back
		press(b, "登录");
		assertTrue(settles(z, 2));
		assertEquals("Ace", NetCenter.getUserInfo()[2]);
		b.keyPressed(Key.RIGHT_SOFT);
		assertTrue(Emu.until(() -> Main.disp.getCurrent() == SceneCanvas.self && !NetCenter.inService()));
		assertEquals(8, Emu.menuState(m));
		assertTrue(screen().contains("个人资料"));
		Emu.tap(470, 310);
		Emu.menuTap(380, 240);
	}

	// ---- 11: exit
	@Test
	public void lastJob11ExitEndsTheMidlet() throws Exception {
		Emu.toMenu();
		host.clear();
		Emu.tap(388, 35);
		assertEquals("notifyDestroyed", host.lastElement());
		assertFalse((Boolean) Emu.get(SceneCanvas.self, "isRun"));
	}
}
