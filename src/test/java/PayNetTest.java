import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Accounts, scores and a pay point through the game's own callers (UserZone, NetCenter, Scene, UISms), and the
 * pay kit's coin path (JzyService, with usecoin in the JAD), with the server stand-in starting empty.
 */
public class PayNetTest {
	private static JzyService kit;
	private static int kitResult;
	private static boolean kitSaved;

	@BeforeClass
	public static void start() throws Exception {
		File jad = File.createTempFile("coin", ".jad");
		jad.deleteOnExit();
		FileOutputStream out = new FileOutputStream(jad);
		out.write("usecoin: true\n".getBytes("UTF-8"));
		out.close();
		Emu.jad = jad.getPath();
		Emu.start();
		drop(NetServer.RMS);
	}

	private static void drop(String rms) {
		try {
			RecordStore.deleteRecordStore(rms);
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

	// the form's texts once one of them shows s
	private static String waitText(Browser b, String s) throws Exception {
		String all = "";
		for (int i = 0; i < 100 && all.indexOf(s) < 0; i++) {
			Thread.sleep(50);
			all = "";
			for (Object c : b.comps.toArray()) {
				all += ((BComponent) c).text + "\n";
			}
		}
		return all;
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

	// fault: a rank above 127 overflowed its byte, and the player's own row was not drawn
	@Test
	public void rankAbove127HasItsOwnRow() throws Exception {
		NetCenter.updUserInfo("far", "secret1", "", "13800000000");
		try {
			NetCenter.initRankingData("rank:\nrankEnd\nyourRank=200\nyourScore=50");// as the server answers
			assertTrue((Boolean) Emu.get(NetCenter.class, "myNeedDraw"));
			assertEquals("200", "" + Emu.get(NetCenter.class, "myRanking"));
		} finally {
			NetCenter.clearRankingData();
			NetCenter.updUserInfo("", "", "", "");
		}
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

	// fault: the SMS form's answer went straight to the caller, and the kit's pay screen stayed on SMS
	@Test
	public void smsPayByCommandsEndsThePayScreen() throws Exception {
		final int[] result = { -1 };
		PayCenter pc = new PayCenter(Main.self, 480, 320);
		pc.pay(new String[] { "cmd" }, new String[] { "10660000" }, new String[] { "" }, "购买后可立即获得10000金钱", "06",
				new PayListener() {
					public void saveBuyInfo(String str) {
					}

					public void chargeResult(int r, String info) {
						result[0] = r;
					}
				});
		((Browser) Emu.get(pc, "browser")).keyPressed(Key.RIGHT_SOFT);// 返回: not sent
		assertEquals(1, result[0]);
		assertEquals(0, ((Byte) Emu.get(pc, "state")).byteValue());
	}

	// the pay kit as a MIDlet makes it on its game screen
	private static void newKit() {
		kit = new JzyService(Main.self, (short) 480, (short) 320, false, new PayListener() {
			public void saveBuyInfo(String str) {
				kitSaved = true;
			}

			public void chargeResult(int r, String info) {
				kitResult = r;
			}
		});
	}

	// the kit paying price, on its coin screen (逍遥币购买)
	private static Browser coinPay(int price) throws Exception {
		kitResult = -1;
		kit.pay(price, "06", "00", "购买后可立即获得10000金钱");
		Browser b = (Browser) Emu.get(Emu.get(kit, "payCenter"), "browser");
		press(b, 1);
		return b;
	}

	// a kit on a device with no account kept, paying price, on its register form (注册账户)
	private static Browser registerForm(int price) throws Exception {
		drop("coin_userinfo_record");
		newKit();
		Browser b = coinPay(price);
		press(b, 1);
		return b;
	}

	// 返回 on the coin screen and on the choice screen; the game screen is back
	private static void endKit() throws Exception {
		PayCanvas canvas = (PayCanvas) Emu.get(kit, "payCanvas");
		canvas.keyPressed(Key.RIGHT_SOFT);
		assertEquals(-1, kitResult);
		canvas.keyPressed(Key.RIGHT_SOFT);
		assertEquals(1, kitResult);
		assertTrue(Emu.until(() -> Main.disp.getCurrent() == SceneCanvas.self));
	}

	@Test
	public void coinPayRegistersThenEndsUnpaid() throws Exception {
		Browser b = registerForm(4);
		fill(b, new String[] { "c", "123456", "币友", "13800002222" });
		press(b, 0);
		assertEquals("账号长度必须在2到15位之间", b.message);
		b.keyPressed(8);
		fill(b, new String[] { "coinuser", "123456", "币友", "13800002222" });
		press(b, 0);// registers, then logs in
		String info = waitText(b, "用户：币友");
		assertTrue(info, info.indexOf("账户金额：0 逍遥币") > 0 && info.indexOf("购买原价：40 逍遥币") > 0);
		press(b, 0);// 确认购买
		assertEquals("购买失败，暂不支持此支付方式", waitMessage(b));
		b.keyPressed(8);
		endKit();
		assertFalse(kitSaved);
	}

	// the register checks, the price of 100 or more in coins, and the kept account: the name, the password only
	// when remembered (the same kit again, then a new one)
	@Test
	public void coinFormChecksAndKeptAccount() throws Exception {
		Browser b = registerForm(100);
		String[][] forms = { { "", "123456", "", "138" }, { "0123456789abcdef", "123456", "", "138" },
				{ "coin2", "12345", "", "138" }, { "coin2", "123456", "", "138-0" } };
		String[] said = { "请输入您的账号、密码和手机号码", "账号长度必须在2到15位之间", "密码长度必须在6到15位之间",
				"请输入正确的手机号码" };
		for (int i = 0; i < forms.length; i++) {
			fill(b, forms[i]);
			press(b, 0);
			assertEquals(said[i], b.message);
			b.keyPressed(8);
		}
		fill(b, new String[] { "coin2", "123456", "", "13800003333" });
		press(b, 0);
		assertTrue(waitText(b, "用户：coin2").indexOf("购买原价：10 逍遥币") > 0);
		endKit();

		b = coinPay(100);
		press(b, 0);// 登录账户
		assertEquals("coin2", ((BComponent) b.comps.elementAt(1)).text);
		assertEquals("", ((BComponent) b.comps.elementAt(3)).text);
		b.setFocusComp(4);// 记住密码
		b.keyPressed(8);
		fill(b, new String[] { "coin2", "123456" });
		press(b, 0);// 登录
		waitText(b, "用户：coin2");
		endKit();

		newKit();
		b = coinPay(100);// logs in by itself
		assertTrue(waitText(b, "用户：coin2").indexOf("用户：coin2") >= 0);
		endKit();
	}
}
