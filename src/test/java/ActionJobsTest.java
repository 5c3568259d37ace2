import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.Test;

import cn.game189.sms.SMS;

/**
 * Jobs 13-22 as a player drives them: moving, rolling, the touch pad, attacking, reloading, switching weapon,
 * the shortcut item, the radar, investigating ('3'), and the boxes of the ruins (scene 2, past the scene-1
 * pay point, paid through the billing stand-in's test hook).
 */
public class ActionJobsTest {

	@Test
	public void job13_walkThenDoubleTapRollsForThirtyStamina() throws Exception {
		MyPlayer p = play();
		int x = p.xPosition;
		hold(5, 5);
		assertTrue(p.xPosition > x);
		Thread.sleep(400);
		Emu.key(5);
		Emu.key(5);
		assertEquals(2, p.actState);
		assertEquals(70, p.data[MyPlayer.Data_CurPhysical]);
		x = p.xPosition;
		assertTrue(Emu.until(() -> p.actState != 2));
		assertTrue(p.xPosition - x > 6);
		// below 30 stamina a double tap only walks
		Thread.sleep(400);
		p.data[MyPlayer.Data_CurPhysical] = 29;
		Emu.key(5);
		Emu.key(5);
		assertTrue(p.actState != 2);
	}

	@Test
	public void touchPadTapMovesThePlayer() throws Exception {
		MyPlayer p = play();
		MyTouchDir pad = (MyTouchDir) Emu.get(SceneCanvas.self.game, "dirPan");
		int x = p.xPosition;
		Emu.tap(pad.centerX - 30, pad.centerY);// its left part
		assertTrue(p.xPosition < x);
	}

	@Test
	public void job14_15_emptyMagazineAndNineReloadFromTheBag() throws Exception {
		MyPlayer p = play();
		final Gun gun = (Gun) p.curEquip[0];
		int bag = Item.getItemCount(6);
		// firing the last round starts a reload of a full magazine from the bag
		SceneCanvas.self.keyPressedEx(8);
		assertTrue(Emu.until(() -> gun.inAddBul()));
		SceneCanvas.self.keyReleasedEx(8);
		assertTrue(Emu.until(() -> !gun.inAddBul()));
		assertEquals(12, gun.getBulAm());
		assertEquals(bag - 12, Item.getItemCount(6));
		// '9' after a few shots: the rounds left go back, a full magazine comes out
		hold(8, 4);
		int left = gun.getBulAm();
		assertTrue(left < 12);
		Emu.key(57);
		assertTrue(gun.inAddBul());
		assertTrue(Emu.until(() -> !gun.inAddBul()));
		assertEquals(12, gun.getBulAm());
		assertEquals(bag - 12 - (12 - left), Item.getItemCount(6));
	}

	@Test
	public void job16_rightSoftSwitchesToTheSecondWeapon() throws Exception {
		final MyPlayer p = play();
		assertEquals(0, p.curUseWeaponPos);
		Emu.key(Key.RIGHT_SOFT);
		assertTrue(Emu.until(() -> p.curUseWeaponPos == 1));
		assertEquals("匕首", p.weapon.name);
	}

	@Test
	public void job17_sevenUsesTheShortcutItem() throws Exception {
		MyPlayer p = play();
		p.data[MyPlayer.Data_CurHp] = 100;
		assertEquals(4, p.getShortcutItemNum());
		Emu.key(55);
		assertEquals(150, p.data[MyPlayer.Data_CurHp]);
		assertEquals(1, Item.getItemCount(4));
	}

	@Test
	public void job18_oneAndTheRadarIconToggleTheRadar() throws Exception {
		play();
		Emu.key(49);
		assertTrue(Data.allowShowRadar);
		Emu.frames(2);
		Emu.tap(470, 10);
		assertFalse(Data.allowShowRadar);
	}

	@Test
	public void job19_redButtonTalksToTheNpcWhoGivesATask() throws Exception {
		MyPlayer p = play();
		walkY(160);
		walkX(220);// just left of the NPC at 240,160, facing it
		MyTouchButton red = (MyTouchButton) Emu.get(SceneCanvas.self.game, "redBut");
		Emu.tap(red.centerX, red.centerY);
		assertTrue(Emu.until(() -> Chat.inChat()));
		closeChat();
		assertNotNull(Data.doTasks);
		assertEquals(1, Data.doTasks.length);
		assertEquals(1, Data.doTasks[0].number);
	}

	@Test
	public void job19_threeRunsTheEventHere() throws Exception {
		play();
		walkY(120);// the save point
		assertFalse(Data.inRecordShow());
		Emu.key(51);
		assertTrue(Emu.until(() -> Data.inRecordShow()));
		Emu.key(Key.RIGHT_SOFT);
		assertFalse(Data.inRecordShow());
	}

	@Test
	public void job14_fireAimsAtTheNearestEnemyAndTheKnifeSwingsClose() throws Exception {
		final MyPlayer p = toRuins();
		ambush();
		final Enemy e = nearestEnemy(null);
		SceneCanvas.self.keyPressedEx(8);
		assertTrue(Emu.until(() -> p.aimSprite == e));
		assertTrue(Emu.until(() -> e.hp < 60));
		SceneCanvas.self.keyReleasedEx(8);
		// the knife comes out and swings next to an enemy (the next one, if a stray bullet killed this one first)
		final boolean[] knife = { false };
		for (int i = 0; i < 5 && !knife[0]; i++) {
			if (nearestEnemy(null) == null) {// all shot down: one more, where the ambush's 载入敌人 brings it
				Enemy.addEnemyToArr(new Enemy(1, 300, 240, 2, 0));
			}
			final Enemy near = nearestEnemy(null);
			walkY(near.yPosition);
			walkX(near.xPosition + (near.xPosition > p.xPosition ? -25 : 25));
			SceneCanvas.self.keyPressedEx(8);
			Emu.until(() -> (knife[0] = p.weapon instanceof Knife && p.actState == 4) || near.hp <= 0);
			SceneCanvas.self.keyReleasedEx(8);
		}
		assertTrue(knife[0]);
	}

	@Test
	public void job19_threeSwitchesAMech() throws Exception {
		toRuins();
		ambush();
		clearEnemies();
		walkY(80);
		walkX(240);
		walkY(60);// stops at the closed door
		assertEquals(0, Data.mechState[0]);
		Emu.key(51);
		assertEquals(1, Data.mechState[0]);
	}

	@Test
	public void job19_20_grabbedBoxIsPushedAndPulled() throws Exception {
		MyPlayer p = toRuins();
		ambush();
		clearEnemies();
		Box box = box(3);// shown in phase 1 only
		walkX(100);
		walkY(120);
		walkX(140);// left of the box, in its grab area
		Emu.key(51);
		assertTrue(Box.inMove);
		int x = box.xPosition;
		hold(5, 10);
		assertTrue(box.xPosition > x);// pushed
		assertEquals(7, p.actState);
		x = box.xPosition;
		hold(2, 10);
		assertTrue(box.xPosition < x);// pulled
		assertEquals(9, p.actState);
		Emu.key(51);
		assertFalse(Box.inMove);
		// from below: pushed up, pulled down
		walkY(box.yPosition + 50);
		walkX(box.xPosition);
		walkY(box.yPosition);// stops at the box
		Emu.key(51);
		assertTrue(Box.inMove);
		int y = box.yPosition;
		hold(1, 10);
		assertTrue(box.yPosition < y);
		y = box.yPosition;
		int py = p.yPosition;
		hold(6, 10);
		assertTrue(box.yPosition > y && p.yPosition > py);
		Emu.key(51);
	}

	@Test
	public void job21_22_boxesBreakOrBlowUpDropGoodsAndStayOpen() throws Exception {
		final MyPlayer p = toRuins();
		ambush();
		final Box crate = box(1), barrel = box(2);
		// the knife breaks the crate from its left
		walkX(100);
		walkY(360);
		walkX(130);// within the knife's reach, short of the crate (touching it slides the player by)
		assertTrue(crate.checkBoxState((byte) 0));
		final java.util.Vector goods = (java.util.Vector) Emu.get(GG.class, "goodsVc");
		final int had = goods.size();
		Emu.key(8);
		assertTrue(p.weapon instanceof Knife);
		assertTrue(Emu.until(() -> crate.checkBoxState((byte) 2) && goods.size() == had + 2));
		// its goods (item 9 and 50 money) are picked up by walking over them
		int money = Data.teamMoney, parts = Item.getItemCount(9);
		GG[] drops = { (GG) goods.elementAt(had), (GG) goods.elementAt(had + 1) };
		for (int i = 0; i < drops.length; i++) {
			walkY(drops[i].yPosition);
			walkX(drops[i].xPosition);
		}
		assertTrue(Data.teamMoney >= money + 50 && Item.getItemCount(9) >= parts + 1);// (a zombie's drop may come too)
		clearEnemies();
		// a shot sets off the explosive box (unless a stray shot of the fight did)
		if (barrel.checkBoxState((byte) 0)) {
			walkY(360);
			walkX(240);
			SceneCanvas.self.keyPressedEx(8);
			Emu.until(() -> !barrel.checkBoxState((byte) 0));
			SceneCanvas.self.keyReleasedEx(8);
		}
		assertTrue(Emu.until(() -> barrel.checkBoxState((byte) 2)));
		assertTrue(Tools.intArrContain(Data.openedBoxNumArr, 1) && Tools.intArrContain(Data.openedBoxNumArr, 2));
		// out to the camp and back: both boxes are built open
		walkY(240);
		walkX(100);// off the exit first: one stepped on during the fight waits to be left
		walkX(20);
		final Game g = SceneCanvas.self.game;
		assertTrue(Emu.until(() -> g.state == Game.STATE_GAMEING && g.scene.getCurSceneNum() == 1));
		walkX(450);
		assertTrue(Emu.until(() -> g.state == Game.STATE_GAMEING && g.scene.getCurSceneNum() == 2));
		assertTrue(box(1).checkBoxState((byte) 2) && box(2).checkBoxState((byte) 2));
	}

	@Test
	public void job13_moveChecksTheStripItEntersAlsoDiagonally() throws Exception {
		MyPlayer p = play();
		SceneCanvas.self.game.scene.map.read("b 1 300 300 20 20");// a pillar in the camp
		// 2 px left of it a 1 px step right or down is free, a 3 px step is not, as on its other sides
		short[] left = { 290, 305, 8, 6 }, above = { 305, 290, 6, 8 }, right = { 322, 305, 8, 6 };
		assertFalse(MySprite.checkSceneBlock(p, left, 1, 0));
		assertTrue(MySprite.checkSceneBlock(p, left, 3, 0));
		assertFalse(MySprite.checkSceneBlock(p, above, 0, 1));
		assertFalse(MySprite.checkSceneBlock(p, right, -1, 0));
		assertTrue(MySprite.checkSceneBlock(p, right, -3, 0));
		// a diagonal step along its lower corner: the side it enters meets the pillar, its far corner does not
		short[] tall = { 291, 310, 8, 20 };
		assertTrue(MySprite.checkSceneBlock(p, tall, 2, 0));
		assertTrue(MySprite.checkSceneBlock(p, tall, 2, 2));
	}

	@Test
	public void job14_knifeHitsInAMapWithManyWallSides() throws Exception {
		final MyPlayer p = play();
		StringBuffer walls = new StringBuffer();
		for (int i = 0; i < 30; i++) {
			walls.append("b 7 ").append(20 + i * 10).append(" 20 5 5\n");
		}
		SceneCanvas.self.game.scene.map.read(walls.toString());// 34 wall sides with the camp's own
		walkX(p.xPosition + 10);// facing right
		Emu.key(Key.RIGHT_SOFT);
		assertTrue(Emu.until(() -> p.weapon instanceof Knife));
		final Enemy e = new Enemy(1, p.xPosition + 25, p.yPosition, 2, 0);
		Enemy.addEnemyToArr(e);
		SceneCanvas.self.keyPressedEx(8);
		assertTrue(Emu.until(() -> e.hp < 60));
		SceneCanvas.self.keyReleasedEx(8);
	}

	@Test
	public void job14_hitWeakerThanTheArmourStillPushesAway() throws Exception {
		MyPlayer p = play();
		p.curEquip[2] = new Armor(101);// defence 3
		int x = p.xPosition;
		p.beAtk(2, 20, 0, (byte) 3, 0, 0);// as a box blowing up on its left: a tenth of 20, pushing right
		assertTrue(p.xPosition > x);
	}

	@Test
	public void job36_accuracyRemouldOfAGunWithoutASpreadTable() throws Exception {
		MyPlayer p = play();
		Gun gun = (Gun) p.curEquip[0];
		gun.deviationArr = null;// as a weapon row with an empty spread cell reads
		gun.remould(Gun.Rem_Dev);
		assertTrue(gun.checkRem(Gun.Rem_Dev));
	}

	@Test
	public void job19_maxAreaIsTheLargerOfBodyAndMoveBlock() throws Exception {
		MyPlayer p = play();
		short[] body = p.ani.getCurrentSize(), move = p.getBlock(1);
		assertTrue(body[2] * body[3] > move[2] * move[3]);
		short[] area = p.getMaxArea();
		assertEquals(p.xPosition + body[0], area[0]);
		assertEquals(p.yPosition + body[1], area[1]);
		assertEquals(body[2] * body[3], area[2] * area[3]);
	}

	// ---- helpers

	// a new story game in the camp, the opening words closed
	private static MyPlayer play() throws Exception {
		Emu.start().pressedKey = null;// no key left held, no message left open by a test before
		if (Message.inMsg()) {
			close(() -> Message.inMsg());
		}
		assertEquals(Game.STATE_GAMEING, Emu.newGame(0).state);
		closeChat();
		return Data.player;
	}

	// to the ruins (scene 2) through the camp's exit; the pay point there paid through the billing stand-in
	private static MyPlayer toRuins() throws Exception {
		play();
		walkY(240);
		walkX(450);// stops at the pay point
		if (UI.inExSms) {
			SMS.paid = true;
			Emu.key(8);
			close(() -> Message.inMsg());
			SMS.paid = false;
		}
		closeChat();
		walkX(450);
		final Game g = SceneCanvas.self.game;
		assertTrue(Emu.until(() -> g.state == Game.STATE_GAMEING && g.scene.getCurSceneNum() == 2));
		return Data.player;
	}

	// sets off the ruins' ambush (an enemy is loaded at 300,240)
	private static void ambush() throws Exception {
		walkX(110);
		closeChat();
	}

	// shoots until no enemy is left, keeping out of their reach
	private static void clearEnemies() throws Exception {
		for (int n = 0; n < 15 && Enemy.checkHaveLiveEnemy(); n++) {
			final Enemy e = nearestEnemy(null);
			final MyPlayer p = Data.player;
			p.data[MyPlayer.Data_CurHp] = p.data[MyPlayer.Data_MaxHp];// a medkit each round: the fight only sets up a job
			if (dist(e) > 150) {
				walkY(e.yPosition);
				walkX(e.xPosition + (e.xPosition > p.xPosition ? -90 : 90));
			} else if (dist(e) < 50) {
				int away = e.xPosition > p.xPosition ? -80 : 80;
				walkX(p.xPosition + away < 40 || p.xPosition + away > 440 ? p.xPosition - away : p.xPosition + away);
			}
			SceneCanvas.self.keyPressedEx(8);
			Emu.until(() -> e.hp <= 0 || dist(e) > 180 || dist(e) < 40
					|| p.data[MyPlayer.Data_CurHp] < p.data[MyPlayer.Data_MaxHp] / 2);
			SceneCanvas.self.keyReleasedEx(8);
		}
		assertFalse("player hp " + Data.player.data[1], Enemy.checkHaveLiveEnemy());
		closeChat();
	}

	// the nearest live enemy but one
	private static Enemy nearestEnemy(Enemy but) {
		Enemy near = null;
		for (int i = 0; i < Enemy.enemyVc.size(); i++) {
			Enemy e = (Enemy) Enemy.enemyVc.elementAt(i);
			if (e.hp > 0 && e != but && (near == null || dist(e) < dist(near))) {
				near = e;
			}
		}
		return near;
	}

	private static int dist(MyLayer l) {
		return Tools.getDistance(l.xPosition, l.yPosition, Data.player.xPosition, Data.player.yPosition);
	}

	// the box of that number in the scene
	private static Box box(int number) throws Exception {
		for (int i = 0; Game.boxArr != null && i < Game.boxArr.length; i++) {
			if (((Short) Emu.get(Game.boxArr[i], "number")).shortValue() == number) {
				return Game.boxArr[i];
			}
		}
		throw new AssertionError("no box " + number);
	}

	private static void hold(int k, int n) {
		SceneCanvas.self.keyPressedEx(k);
		Emu.frames(n);
		SceneCanvas.self.keyReleasedEx(k);
	}

	// holds a direction until the player is within 3 px of x (or past it), or has not moved for 5 frames
	private static void walkX(int x) throws InterruptedException {
		walk(x, true);
	}

	private static void walkY(int y) throws InterruptedException {
		walk(y, false);
	}

	private static long walked;

	private static void walk(int to, boolean horizontal) throws InterruptedException {
		MyPlayer p = Data.player;
		int at = horizontal ? p.xPosition : p.yPosition;
		int k = horizontal ? (to > at ? 5 : 2) : (to > at ? 6 : 1);
		int sign = to > at ? 1 : -1;
		Thread.sleep(Math.max(0, walked + 400 - System.currentTimeMillis()));// two presses within 399 ms roll
		walked = System.currentTimeMillis();
		SceneCanvas.self.keyPressedEx(k);
		for (int i = 0, still = 0; i < 200 && (to - at) * sign > 3 && still < 5; i++) {
			Emu.frame();
			if ((to - at) * sign > 12) {
				Thread.sleep(20);// the device's pace (a hit gives half a second of safety); none near the end
			}
			int was = at;
			at = horizontal ? p.xPosition : p.yPosition;
			still = at == was ? still + 1 : 0;
		}
		SceneCanvas.self.keyReleasedEx(k);
		Emu.frame();
	}

	// waits for the box to open, then presses LEFT_SOFT until it closes (8 would fire too; a short
	// message closes by itself after a second)
	private static void close(BooleanSupplier open) throws Exception {
		Emu.until(open);
		for (int i = 0; i < 50 && open.getAsBoolean(); i++) {
			Emu.key(Key.LEFT_SOFT);
			Emu.frames(2);
			Thread.sleep(40);
		}
	}

	private static void closeChat() throws Exception {
		close(() -> Chat.inChat());
	}
}
