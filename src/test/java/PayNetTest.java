import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Accounts, scores and a pay point through the game's own callers (UserZone, NetCenter, Scene, UISms), with the
 * server stand-in starting empty.
 */
public class PayNetTest {
	@BeforeClass
	public static void start() throws Exception {
		Emu.start();
		try {
			RecordStore.deleteRecordStore(NetServer.RMS);
		} catch (Exception e) {
		}
	}

	// UserZone's form, logged out
	private static Browser zone() throws Exception {
		NetCenter.updUserInfo("", "", "", "");
		UserZone zone = new UserZone(Main.self, 480, 320);
		Field f = UserZone.class.getDeclaredField("browser");
		f.setAccessible(true);
		return (Browser) f.get(zone);
	}

	// the texts the player typed into the form's text fields, in order
	private static void fill(Browser b, String[] texts) {
		for (int i = 0, t = 0; i < b.comps.size(); i++) {
			if (b.comps.elementAt(i) instanceof BTextField) {
				((BTextField) b.comps.elementAt(i)).text = texts[t++];
			}
		}
	}

	// focus the form's nth button and press fire
	private static void press(Browser b, int nth) {
		for (int i = 0; i < b.comps.size(); i++) {
			if (b.comps.elementAt(i) instanceof BButton && nth-- == 0) {
				b.setFocusComp(i);
				b.keyPressed(8);
				return;
			}
		}
	}

	private static String waitMessage(Browser b) throws Exception {
		for (int i = 0; i < 100 && b.message == null; i++) {
			Thread.sleep(50);
		}
		return b.message;
	}

	// 注册新账户 -> the form -> 注册, which logs in on success
	private static Browser register(String user) throws Exception {
		Browser b = zone();
		press(b, 1);
		fill(b, new String[] { user, "secret1", "Nick" + user, "13800000000" });
		press(b, 0);
		for (int i = 0; i < 100 && !NetCenter.getUserInfo()[2].equals("Nick" + user) && b.message == null; i++) {
			Thread.sleep(50);
		}
		return b;
	}

	@Test
	public void registerThenLogIn() throws Exception {
		register("player1");
		assertArrayEquals(new String[] { "player1", "secret1", "Nickplayer1", "13800000000" },
				NetCenter.getUserInfo());
	}

	@Test
	public void wrongPasswordAndTakenNameAreRefused() throws Exception {
		register("player2");
		Browser b = zone();
		fill(b, new String[] { "player2", "secret2" });
		press(b, 0);
		assertEquals("密码错误", waitMessage(b));
		assertFalse(NetCenter.checkLogin());

		b = register("player2");
		assertEquals("该账号已被注册", waitMessage(b));
		assertFalse(NetCenter.checkLogin());
	}

	@Test
	public void uploadedScoreIsRanked() throws Exception {
		register("player3");
		GameData.readGlobalData();
		NetCenter.initExistData();
		NetCenter.updataExistData(GameData.Enemy_Num[0]);
		String score = "" + NetCenter.getExistScore();
		NetCenter.clearRankingData();
		// the death menu's upload: best score query, upload, then the ranking
		NetCenter.queryScore(new Scene.SceneNetPay());
		for (int i = 0; i < 100 && !NetCenter.inRanking(); i++) {
			Thread.sleep(50);
		}
		Field f = NetCenter.class.getDeclaredField("rankingData");
		f.setAccessible(true);
		String[][] rows = (String[][]) f.get(null);
		assertArrayEquals(new String[] { "1", "player3", "Nickplayer3", score }, rows[0]);
	}

	@Test
	public void payPointEndsUnpaid() throws Exception {
		int money = Data.teamMoney;
		UISms ui = new UISms(UISms.Buy_Money);
		Field f = UISms.class.getDeclaredField("state");
		f.setAccessible(true);
		ui.keyPressed(8); // 确认: send
		for (int i = 0; i < 100 && ((Byte) f.get(ui)).byteValue() != 1; i++) {
			Thread.sleep(50);
		}
		assertEquals(1, ((Byte) f.get(ui)).byteValue()); // chargeResult came: back on the list
		assertEquals(money, Data.teamMoney);
	}
}
