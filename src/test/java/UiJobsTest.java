import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import cn.game189.sms.SMS;

/**
 * Jobs 29-39, 44, 45: the status screen and its screens, the camp's shop, workbench, board and save point, the
 * debug key and the pay kit, played through keys and frames from a new story game.
 */
public class UiJobsTest {
	@Test
	public void statusScreenOpensItsFiveScreens() throws Exception {
		Game game = camp();
		Emu.key(Key.LEFT_SOFT);
		assertTrue(UI.ui instanceof UIState);
		Emu.frames(2);// HP, stamina and money drawn
		Class[] screens = { UIEquip.class, UIItem.class, UITask.class, UISys.class, UISms.class };
		for (int i = 0; i < 5; i++) {
			status(i);
			assertEquals(screens[i], UI.ui.getClass());
			Emu.frame();
			Emu.key(Key.RIGHT_SOFT);
			assertTrue(UI.ui instanceof UIState);
		}
		Emu.key(Key.RIGHT_SOFT);
		assertNull(UI.ui);
		assertEquals(0, game.gameState);
	}

	@Test
	public void aNewGameAfterAnotherStartsWithTheTeamsMoneyAndBag() throws Exception {
		camp();
		camp();
		assertEquals(500, Data.teamMoney);
		assertEquals(2, Item.getItemCount(4));
		assertEquals(36, Item.getItemCount(6));
	}

	@Test
	public void equipmentTakesOffTheKnifeThenSwapsItForThePistol() throws Exception {
		camp();
		Emu.key(Key.LEFT_SOFT);
		status(0);
		Emu.key(Key.LEFT_SOFT);// the bag row of the first slot: knife, pistol
		Emu.frames(10);
		Emu.key(Key.LEFT_SOFT);// the worn knife: off
		assertNull(Data.player.curEquip[1]);
		assertEquals(1, Data.teamEquip[0].number);
		Emu.frames(10);
		Emu.key(Key.LEFT_SOFT);// into the first slot, the pistol into the bag
		assertEquals(1, Data.player.curEquip[0].number);
		assertEquals(2, Data.teamEquip[0].number);
	}

	@Test
	public void itemsShortcutUseAndDiscard() throws Exception {
		camp();
		Emu.key(Key.LEFT_SOFT);
		status(1);
		Emu.key(Key.LEFT_SOFT);// 急救喷雾 x2
		itemOp(0);// 快捷键
		assertEquals(4, Data.player.getShortcutItemNum());
		itemOp(1);// 使用 at full health
		assertEquals("生命充足", msg());
		assertEquals(2, Item.getItemCount(4));
		Data.player.data[1] = 100;// hurt
		itemOp(1);
		assertEquals(150, Data.player.data[1]);
		assertEquals(1, Item.getItemCount(4));
		itemOp(2);// 丢弃
		assertEquals(0, Item.getItemCount(4));
		assertEquals(36, Item.getItemCount(6));
	}

	@Test
	public void taskFromTheVeteranIsListed() throws Exception {
		camp();
		Emu.key(Key.LEFT_SOFT);
		status(2);
		Emu.key(Key.LEFT_SOFT);
		assertEquals("当前无任务！", msg());
		leaveStatus();
		walkTo(240, 200);
		walk(1, -1, 0);// up to the veteran
		Emu.key(51);
		assertTrue(Emu.until(() -> Chat.inChat()));
		talkOff();
		waitMsg();// 有任务加入！
		Emu.key(Key.LEFT_SOFT);
		status(2);
		Emu.key(Key.LEFT_SOFT);
		assertNull(msg());
		assertEquals("找零件", Data.doTasks[0].name);
		assertEquals(1, ((Byte) Emu.get(UI.ui, "state")).byteValue());
	}

	@Test
	public void systemSettingsHelpCreditsAndBackToMenu() throws Exception {
		camp();
		Emu.key(Key.LEFT_SOFT);
		status(3);
		assertEquals("读取记录", sysItem());
		Emu.key(6);
		assertEquals("游戏设置", sysItem());
		boolean music = Data.musicSwitch;
		Emu.key(Key.LEFT_SOFT);
		Emu.key(Key.LEFT_SOFT);
		assertEquals(!music, Data.musicSwitch);
		Emu.key(Key.RIGHT_SOFT);
		Emu.key(6);
		Emu.key(Key.LEFT_SOFT);// 游戏帮助: the list, then the first entry's text
		Emu.key(Key.LEFT_SOFT);
		assertFalse(UI.inGameHelpItem());
		Emu.frames(3);
		Emu.key(Key.RIGHT_SOFT);
		Emu.key(Key.RIGHT_SOFT);
		Emu.key(6);
		assertEquals("制作人员", sysItem());
		Emu.key(Key.LEFT_SOFT);
		Emu.frames(3);
		Emu.key(Key.RIGHT_SOFT);
		Emu.key(6);
		assertEquals("回主菜单", sysItem());
		Emu.key(Key.LEFT_SOFT);
		assertEquals("确定回主菜单吗？", msg());
		okMsg();
		assertEquals(SceneCanvas.STATE_MENU, SceneCanvas.state);
	}

	@Test
	public void saveAtTheSavePointThenLoadFromTheSystemMenu() throws Exception {
		camp();
		walkTo(100, 120);
		Emu.key(51);
		Emu.frames(2);
		assertTrue(Data.inRecordShow());
		Emu.key(Key.LEFT_SOFT);// slot 1
		assertEquals("存档已完成！", msg());
		waitMsg();
		Emu.key(Key.RIGHT_SOFT);
		assertFalse(Data.inRecordShow());
		walkTo(300, 300);
		Emu.key(Key.LEFT_SOFT);
		status(3);
		Emu.key(Key.LEFT_SOFT);// 读取记录
		Emu.frame();
		Emu.key(Key.LEFT_SOFT);
		final Game game = SceneCanvas.self.game;
		assertTrue(Emu.until(() -> game.state == Game.STATE_GAMEING && game.gameState == 0));
		assertEquals(100, Data.player.xPosition, 8);
		assertEquals(120, Data.player.yPosition, 8);
	}

	@Test
	public void mallMoneyStaysUnpaidAndItsShopSellsDearer() throws Exception {
		camp();
		int money = Data.teamMoney;
		Emu.key(Key.LEFT_SOFT);
		status(4);
		assertEquals("购买金钱", ((ScrollPan) Emu.get(UI.ui, "smsPan")).getSelectItemName());
		Emu.key(Key.LEFT_SOFT);
		Emu.key(Key.LEFT_SOFT);// 确认: the pay point
		assertTrue(Emu.until(() -> "购买失败".equals(msg())));
		assertEquals(money, Data.teamMoney);
		okMsg();
		Emu.key(6);
		Emu.key(Key.LEFT_SOFT);// 随身商店
		assertTrue(UI.ui instanceof UIShop);
		buy();
		assertEquals(money - 55, Data.teamMoney);// 急救喷雾 at 110%
		assertEquals(3, Item.getItemCount(4));
		Emu.key(Key.RIGHT_SOFT);
		assertTrue(UI.ui instanceof UISms);
	}

	@Test
	public void merchantSellsItems() throws Exception {
		Game game = camp();
		int money = Data.teamMoney;
		shop(3);
		buy();
		assertEquals(money - 50, Data.teamMoney);
		assertEquals(3, Item.getItemCount(4));
		Emu.key(Key.RIGHT_SOFT);
		assertNull(UI.ui);
		assertEquals(0, game.gameState);
	}

	@Test
	public void workbenchRemouldsThePistolWithAPart() throws Exception {
		camp();
		walkTo(320, 380);
		Emu.key(51);
		Emu.frames(2);
		assertTrue(UI.ui instanceof UIRemould);
		Emu.key(Key.LEFT_SOFT);
		Emu.key(Key.LEFT_SOFT);
		assertEquals("所需材料不足！", msg());
		waitMsg();
		Emu.key(Key.RIGHT_SOFT);
		Emu.key(Key.RIGHT_SOFT);
		int money = Data.teamMoney;
		shop(3);
		Emu.key(5);
		Emu.key(5);// 零件
		buy();
		Emu.key(Key.RIGHT_SOFT);
		walkTo(320, 380);
		Emu.key(51);
		Emu.frames(2);
		Emu.key(Key.LEFT_SOFT);
		Emu.key(Key.LEFT_SOFT);
		assertTrue(((Gun) Data.player.curEquip[0]).remItemState[0]);
		assertEquals(money - 30 - 100, Data.teamMoney);
		assertEquals(0, Item.getItemCount(9));
	}

	// fault: a refused remould (a script's 打开界面 6) left the screen open under the remould's title, and its
	// title drew an image never loaded
	@Test
	public void refusedRemouldKeepsTheScreenShowing() throws Exception {
		camp();
		Emu.key(Key.LEFT_SOFT);
		status(0);
		Emu.frame();
		Data.player.curEquip[0] = null;// the pistol gone: the knife takes no remould
		Data.teamEquip = null;
		UI.intoUI(UI.Menu_Remould);
		assertEquals("背包中没有可以改造的武器！", msg());
		assertTrue(UI.ui instanceof UIEquip);
		assertEquals(UI.Menu_Equip, UI.menuIndex);
	}

	@Test
	public void worldMapTravelsToTheRuinsOnceTheRoadIsOpen() throws Exception {
		camp();
		openRoad();
		walkTo(140, 320);
		board(0);
		assertTrue(UI.ui instanceof UIMap);
		hold(5, 27);// the cursor from the camp towards the ruins
		hold(6, 10);
		Emu.frames(20);
		Emu.key(Key.LEFT_SOFT);
		toScene(2);
		assertNull(UI.ui);
	}

	@Test
	public void challengeOpensOnceTheRuinsAreClearedAndItsStarsLastOneGame() throws Exception {
		camp();
		walkTo(140, 320);
		board(1);
		assertTrue(UI.ui instanceof UIChallenge);
		Emu.key(Key.LEFT_SOFT);
		assertEquals("尚未开启", msg());
		waitMsg();
		Emu.key(Key.RIGHT_SOFT);
		openRoad();
		walkTo(450, 240);// the exit east
		toScene(2);
		walk(5, 120, -1);// 遇敌
		Emu.until(() -> Chat.inChat());
		talkOff();
		fight();
		Emu.until(() -> Chat.inChat());
		talkOff();
		walkTo(80, 420);// 清剿确认
		Emu.key(51);
		assertTrue(Emu.until(() -> Message.inMsg()));
		assertEquals(1, Data.challengeState[0]);
		okMsg();
		walkTo(20, 240);// the exit west
		toScene(1);
		walkTo(140, 320);
		board(1);
		Emu.key(Key.LEFT_SOFT);
		toScene(2);
		assertEquals(1, UIChallenge.curChallengeNum);
		camp();
		assertEquals(0, Data.challengeState[0]);
	}

	@Test
	public void poundKeyOpensNoDebugForm() throws Exception {
		camp();
		assertFalse(Config.alowDebug);
		SceneCanvas.self.keyPressed(Canvas.KEY_POUND);
		SceneCanvas.self.keyReleased(Canvas.KEY_POUND);
		Emu.frame();
		assertSame(SceneCanvas.self, Main.disp.getCurrent());
	}

	@Test
	public void payKitAsItsOwnEntryEndsUnpaid() throws Exception {
		camp();
		final int[] result = { -1 };
		final boolean[] saved = { false };
		JzyService pay = new JzyService(Main.self, (short) 480, (short) 320, false, new PayListener() {
			public void saveBuyInfo(String str) {
				saved[0] = true;
			}

			public void chargeResult(int r, String info) {
				result[0] = r;
			}
		});
		pay.pay(2, "06", "00", "购买后可立即获得10000金钱");
		final PayCanvas canvas = (PayCanvas) Emu.get(pay, "payCanvas");
		assertTrue(Emu.until(() -> Main.disp.getCurrent() == canvas));
		canvas.keyPressed(Key.RIGHT_SOFT);// 返回
		assertEquals(1, result[0]);
		assertFalse(saved[0]);
		assertTrue(Emu.until(() -> Main.disp.getCurrent() == SceneCanvas.self));
		assertTrue((Boolean) Emu.get(SceneCanvas.self, "showPause"));// back from another screen the game waits for a touch
		Emu.tap(240, 160);
	}

	// a new story game, walking in the camp once the opening line is read
	private static Game camp() throws Exception {
		okMsg();// a message box would take the menu's taps
		waitMsg();
		Game game = Emu.newGame(0);
		Emu.until(() -> Chat.inChat());
		talkOff();
		return game;
	}

	// the road east: its pay overlay takes no tap but its corners' (the first time in a run); paid through the
	// billing stand-in's test hook
	private static void openRoad() throws Exception {
		walk(5, 410, -1);
		if (UI.inExSms) {
			MyTouchButton green = (MyTouchButton) Emu.get(SceneCanvas.self.game, "greenBut");
			Emu.tap(green.centerX, green.centerY);
			Thread.sleep(400);
			Emu.frames(2);
			assertTrue(UI.inExSms);
			assertFalse(Message.inMsg());
			SMS.paid = true;
			try {
				Emu.tap(10, 310);// 确认
				assertTrue(Emu.until(() -> Message.inMsg()));
			} finally {
				SMS.paid = false;
			}
			okMsg();
		}
		Emu.until(() -> Chat.inChat());
		talkOff();
		assertTrue(EventManager.checkEventOver(new short[] { 7 }));
	}

	private static void toScene(final int scene) throws Exception {
		final Game game = SceneCanvas.self.game;
		assertTrue(Emu.until(() -> game.state == Game.STATE_GAMEING && game.scene.getCurSceneNum() == scene));
	}

	// the board's choice (0 地图, 1 挑战)
	private static void board(int row) throws Exception {
		Emu.key(51);
		Emu.until(() -> Chat.inChat());
		Emu.frames(15);
		if (row > 0) {
			Emu.key(6);
		}
		Emu.key(8);
		Emu.frames(2);
	}

	// walks up to each enemy left, reloads ('9') and fires until none is left
	private static void fight() throws Exception {
		final Gun gun = (Gun) Data.player.curEquip[0];
		for (int i = 0; i < 30 && Enemy.checkHaveLiveEnemy(); i++) {
			for (int k = 0; k < Enemy.enemyVc.size(); k++) {
				Enemy e = (Enemy) Enemy.enemyVc.elementAt(k);
				if (e.actState != 10) {
					walkTo(e.xPosition > 100 ? e.xPosition - 60 : e.xPosition + 60, e.yPosition);
					Emu.key(57);
					Emu.until(() -> gun.getBulAm() > 0);
					hold(8, 60);
					break;
				}
			}
		}
	}

	private static void hold(int key, int frames) {
		SceneCanvas.self.keyPressedEx(key);
		Emu.frames(frames);
		SceneCanvas.self.keyReleasedEx(key);
	}

	// from the status screen, the entry at index (0 装备 ... 4 商城)
	private static void status(int index) {
		for (int i = 0; i < 4; i++) {
			Emu.key(2);
		}
		for (int i = 0; i < index; i++) {
			Emu.key(5);
		}
		Emu.key(Key.LEFT_SOFT);
	}

	private static void leaveStatus() {
		while (UI.ui != null) {
			Emu.key(Key.RIGHT_SOFT);
		}
	}

	private static String sysItem() throws Exception {
		return ((ScrollPan) Emu.get(UI.ui, "sysPan")).getSelectItemName();
	}

	// the item list's operation menu, its row (0 快捷键, 1 使用, 2 丢弃) chosen
	private static void itemOp(int row) throws Exception {
		waitMsg();
		Emu.key(Key.LEFT_SOFT);
		for (int i = 0; i < row; i++) {
			Emu.key(6);
		}
		Emu.key(Key.LEFT_SOFT);
	}

	// the merchant's shop of the type (1 weapons, 2 armour, 3 items)
	private static void shop(int type) throws Exception {
		walkTo(320, 120);
		Emu.key(51);
		Emu.until(() -> Chat.inChat());
		Emu.frames(15);
		for (int i = 1; i < type; i++) {
			Emu.key(6);
		}
		Emu.key(8);
		Emu.frames(2);
		assertTrue(UI.ui instanceof UIShop);
	}

	// one of the selected goods, bought, its message read
	private static void buy() throws Exception {
		Emu.key(Key.LEFT_SOFT);
		Emu.frames(15);
		Emu.key(Key.LEFT_SOFT);
		okMsg();
	}

	// the text of the message box showing, or null
	private static String msg() {
		try {
			Object m = Emu.get(Message.class, "msg");
			if (m == null) {
				return null;
			}
			String[] rows = (String[]) Emu.get(m, "shortStr");
			if (rows == null) {
				rows = (String[]) Emu.get(Emu.get(m, "msgSt"), "rows");
			}
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < rows.length; i++) {
				sb.append(rows[i]);
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// until the short message showing has gone by itself
	private static void waitMsg() {
		try {
			Emu.until(() -> !Message.inMsg());
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	// confirms the message box showing
	private static void okMsg() {
		for (int i = 0; i < 20 && Message.inMsg(); i++) {
			Emu.frames(10);
			Emu.key(8);
		}
	}

	// closes every dialog line the scripts show
	private static void talkOff() {
		for (int i = 0; i < 20 && Chat.inChat(); i++) {
			Emu.frames(15);
			Emu.key(8);
		}
	}

	// walks (held direction keys) until the player stands at about x,y
	private static void walkTo(int x, int y) {
		walk(x < Data.player.xPosition ? 2 : 5, x, -1);
		walk(y < Data.player.yPosition ? 1 : 6, -1, y);
	}

	// holds the key until x or y (-1: not that one) is passed, or the player stops
	private static void walk(int key, int x, int y) {
		SceneCanvas.self.keyPressedEx(key);
		for (int i = 0, last = -1, still = 0; i < 300 && still < 10; i++) {
			int p = x >= 0 ? Data.player.xPosition : Data.player.yPosition;
			int to = x >= 0 ? x : y;
			if ((key == 2 || key == 1) ? p <= to : p >= to) {
				break;
			}
			still = p == last ? still + 1 : 0;
			last = p;
			Emu.frame();
		}
		SceneCanvas.self.keyReleasedEx(key);
		Emu.frames(3);
	}
}
