/*
 * Loads every data table once through the game's own static loaders, then checks that the tables
 * agree with each other and with the resources on the classpath. Script lines from each scene's
 * event, role and chat files are parsed by skipping leading conditions through COND and checking
 * the command word against CMD and the numbers it names against the loaded tables. A resource test
 * gathers paths from table columns and from string literals in the main sources and lists every
 * one that cannot be opened. The tests rely on load() having filled the static tables first.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/** The data files in src/main/resources, read by the game's own loaders. */
public class DataTest {
	// 条件词及其参数个数
	private static final String[] COND = { "选择了", "1", "已发生", "1", "未发生", "1", "有道具", "1", "无道具", "1",
			"道具数", "3", "判断属性", "4", "是否满血", "1", "有装备", "2", "无装备", "2", "金钱", "2", "已发送", "1",
			"未发送", "1", "阶段", "1", "机关状态", "2", "判断模式", "2", "有短信", "0", "无短信", "0", "有敌人", "0",
			"无敌人", "0", "询问确定", "0", "询问返回", "0" };
	private static final String CMD = " 对话 心理 删除人物 恢复人物 更新阶段 去除事件 恢复事件 获取道具 移除道具 获取装备 提示 信息 询问"
			+ " 换场景 瞬移 走动 转向 选择 结束脚本 结局 抖动 抖动停 加入 离开 改变属性 移除人物 播放动作 休息 载入人物 储存进度 改变金钱"
			+ " 平移 连续执行 加入任务 移除任务 切换焦点 恢复焦点 暂停 载入敌人 自动事件 播放动画 黑屏 播放音效 背景音乐 恢复背景音乐"
			+ " 恢复场景音乐 发送 换动作 打开界面 关闭界面 更新商店 改名 进入战斗 表情 人变怪 进攻模式 持续黑屏 结束黑屏 更改黑屏信息"
			+ " 必败战斗 开启电影 关闭电影 特写 按键提示 开启属性 开启武器 开启地图 开启系统 开启快捷 开启调查 全部关闭 关闭所有 全部开启"
			+ " 开启所有 按键 操作机关 地面物品 完全恢复 打开商店 结束游戏 制作人员 开启模式 完成挑战 倒计时 调用事件 { } ";

	/**
	 * Scene numbers from the first column of the data section of scene.txt; load() fills them and
	 * the scene test walks them in that order.
	 */
	private static short[] scenes;

	@BeforeClass
	public static void load() {
		// Starts the headless device once, so the loaders below can read their files.
		Emu.device();
		if (SceneCanvas.ran == null) {
			SceneCanvas.ran = new java.util.Random();// 画布构造时才建
		}
		GameData.readUiPosFile();
		GameData.readGameSet();
		Scene.readSceneData();
		GameData.readGlobalData();
		EventManager.readSpecialAutoEvents();
		Box.readBoxData();
		UIShop.readShopData();
		Mech.readMechData();
		Task.readTaskData();
		MyTools.readGameRes();
		// Only the first cell of each row is kept, parsed to a short.
		String[][] rows = table("/data/scene.txt", "data:", "dataEnd");
		scenes = new short[rows.length];
		for (int i = 0; i < rows.length; i++) {
			scenes[i] = Tools.str2short(rows[i][0]);
		}
	}

	/**
	 * Rows of the file's section between the start marker s and end marker e, each cut at tabs.
	 */
	private static String[][] table(String file, String s, String e) {
		return Tools.getStrLineArrEx2(Tools.readUTFFile(file), s, e, null, "\t");
	}

	@Test
	public void globalLoadersFillEveryTable() {
		assertTrue(GameData.useSms);
		assertNotNull(GameData.storyDefault);
		assertNotNull(GameData.existDefault);
		assertNotNull(GameData.Boss_AniInfo[0]);
		assertEquals(GameData.Challenge_Num.length, Data.challengeState.length);
		assertNotNull(EventManager.specialAutoEvents[0].script);
		assertEquals(Task.Task_Num.length, Data.taskState.length);
		assertEquals(2, Mech.Mech_Num.length);
		assertTrue(MyTools.NumBlueW > 0);
		// 代码里写死的道具：复活计费点给4和6，全部挑战完成给49
		assertTrue(GameData.getIndexByShort(GameData.Item_Num, 4) >= 0);
		assertTrue(GameData.getIndexByShort(GameData.Item_Num, 6) >= 0);
		assertTrue(GameData.getIndexByShort(GameData.Item_Num, 49) >= 0);
		for (int n = 29; n <= 33; n++) {// 调试码 rem 给的改造材料
			assertTrue(GameData.getIndexByShort(GameData.Item_Num, n) >= 0);
		}
		// Weapons of type 1 are skipped; every other weapon's first bullet must appear both in the
		// bullet table and in the item table.
		for (int i = 0; i < GameData.Wea_Num.length; i++) {
			if (GameData.Wea_Type[i] != 1) {
				short bul = GameData.Wea_UseBul[i][0];
				assertTrue(GameData.getIndexByShort(GameData.Bullet_Num, bul) >= 0);
				assertTrue("子弹也是道具", GameData.getIndexByShort(GameData.Item_Num, bul) >= 0);
			}
		}
		for (int i = 0; i < GameData.Item_Num.length; i++) {
			assertTrue(GameData.getIndexByByte(GameData.AvIcon_Num, GameData.Item_AvIcon[i]) >= 0);
			assertTrue(GameData.getIndexByByte(GameData.ImgIcon_Num, GameData.Item_ImgIcon[i][0]) >= 0);
		}
		// A drop row k needs an odds entry at k; rows whose first cell is 1 are not checked
		// against the item table.
		for (int i = 0; i < GameData.Enemy_Num.length; i++) {
			short[][] drops = GameData.Enemy_Item[i];
			for (int k = 0; drops != null && k < drops.length; k++) {
				assertTrue(GameData.Enemy_Odds[i].length > k);
				assertTrue(drops[k][0] == 1 || GameData.getIndexByShort(GameData.Item_Num, drops[k][1]) >= 0);
			}
		}
		// Each attack mode needs at least as many amounts as enemy numbers.
		for (int i = 0; i < GameData.EnAtk_EnNum.length; i++) {
			assertTrue(GameData.EnAtk_Amount[i].length >= GameData.EnAtk_EnNum[i].length);
		}
	}

	@Test
	public void everySceneLoadsItsScriptsRolesBoxesAndEnemies() {
		// The loaders add into static sprite, enemy and NPC collections, so these are made fresh
		// before all scenes are read into them.
		Game.spriteLayer = new SpriteLayer();
		Enemy.clear();
		Npc.clear();
		for (int n = 0; n < scenes.length; n++) {
			short s = scenes[n];
			EventManager em = new EventManager();
			em.readSceneEventFile(s);
			assertNotNull("s" + s + "e.txt", em.events);
			for (int i = 0; i < em.events.length; i++) {
				assertEquals(4, em.events[i].area.length);
				checkScript(em.events[i].script);
			}
			Npc.readSceneRoleFile(s);
			Enemy.addEnemyBySceneNum(s);
			Box.addBoxArrBySceneNum(s);
			Mech.addMechArrBySceneNum(s);
			// For each role listed in the scene's r file the sprite must exist, and groups 1 to
			// its amount in the chat file each hold a script that is checked.
			String chat = Tools.readUTFFile("/bin/s" + s + "c.txt");
			short[] roles = Tools.getShortArrProperty(Tools.readUTFFile("/bin/s" + s + "r.txt"), "roles");
			for (int r = 0; roles != null && r < roles.length; r++) {
				assertNotNull(Game.getSprite(roles[r]));
				String role = Tools.getSubString(chat, "role" + roles[r] + ":", "role" + roles[r] + "End");
				for (int g = 1; g <= Tools.getByteProperty(role, "amount"); g++) {
					String group = Tools.getSubString(role, "group" + g + ":", "group" + g + "End");
					checkScript(Tools.getStrLineArrEx2(group, "script:", "scriptEnd", null));
				}
			}
		}
		checkScript(EventManager.specialAutoEvents[0].script);
		// Checked after every scene is loaded, so it holds for the result of the whole loop, not
		// for one scene.
		assertTrue(Enemy.checkHaveLiveEnemy());
		assertEquals(3, Game.boxArr.length);
	}

	/** 每行先跳过条件，剩下的命令词必须是EventManager认识的，引用的编号必须存在 */
	private static void checkScript(String[][] script) {
		assertNotNull(script);
		// A line is a condition prefix then one command; for example a line starting with 有道具, 4,
		// 对话 moves k from 0 to 2, since 有道具 takes one argument, and 对话 is the command.
		for (int i = 0; i < script.length; i++) {
			String[] l = script[i];
			int k = 0;
			for (boolean cond = true; cond && k < l.length;) {
				cond = false;
				for (int c = 0; c < COND.length; c += 2) {
					if (l[k].equals(COND[c])) {
						k += 1 + Integer.parseInt(COND[c + 1]);
						cond = true;
						break;
					}
				}
			}
			// A line made only of conditions has no command to check.
			if (k >= l.length) {
				continue;
			}
			String cmd = l[k];
			// CMD starts and ends with a space and is wrapped in spaces here, so only whole words
			// match and a fragment of a longer command does not.
			assertTrue("未知命令: " + cmd, CMD.indexOf(" " + cmd + " ") >= 0);
			if (cmd.equals("对话") || cmd.equals("心理")) {
				// The role is the part of the next cell before the dot, so 12.3 gives role 12; a
				// cell with no dot makes substring throw.
				short role = Tools.str2short(l[k + 1].substring(0, l[k + 1].indexOf('.')));
				assertTrue(GameData.getIndexByShort(Scene.Role_Num, role) >= 0);
			} else if (cmd.equals("载入敌人")) {
				assertTrue(GameData.getIndexByShort(GameData.Enemy_Num, Tools.str2int(l[k + 1])) >= 0);
			} else if (cmd.equals("加入任务") || cmd.equals("移除任务")) {
				assertTrue(GameData.getIndexByShort(Task.Task_Num, Tools.str2int(l[k + 1])) >= 0);
			} else if (cmd.equals("移除道具") || cmd.equals("获取道具")) {
				assertTrue(GameData.getIndexByShort(GameData.Item_Num, Tools.str2int(l[k + 1])) >= 0);
			} else if (cmd.equals("进攻模式")) {
				assertTrue(GameData.getIndexByByte(GameData.EnAtk_Num, Tools.str2int(l[k + 1])) >= 0);
			} else if (cmd.equals("完成挑战")) {
				assertTrue(GameData.getIndexByByte(GameData.Challenge_Num, Tools.str2int(l[k + 1])) >= 0);
			}
		}
	}

	/**
	 * Collects each resource path that the data tables or the main sources name, then opens each
	 * on the classpath and reports all missing ones at once.
	 */
	@Test
	public void everyResourceNamedInTheDataAndTheCodeExists() throws Exception {
		Vector paths = new Vector();
		addCol(paths, table("/data/data.txt", "enemy:", "enemyEnd"), 3, "/enemy/");
		addCol(paths, table("/data/data.txt", "boss:", "bossEnd"), 4, "/pub/");
		addCol(paths, table("/data/data.txt", "bullet:", "bulletEnd"), 4, "");
		addCol(paths, table("/data/data.txt", "bullet:", "bulletEnd"), 7, "/battle/");
		addCol(paths, table("/data/data.txt", "bullet:", "bulletEnd"), 8, "/battle/");
		addCol(paths, table("/data/data.txt", "bullet:", "bulletEnd"), 9, "/sys/");
		addCol(paths, table("/data/data.txt", "imgicon:", "imgiconEnd"), 1, "/icon/");
		addCol(paths, table("/data/data.txt", "imgicon:", "imgiconEnd"), 2, "/icon/");
		addCol(paths, table("/data/data.txt", "avicon:", "aviconEnd"), 1, "/icon/");
		addCol(paths, table("/data/data.txt", "emotion:", "emotionEnd"), 1, "/emotion/");
		addCol(paths, table("/data/data.txt", "music:", "musicEnd"), 1, "/music/");
		String[][] sc = table("/data/scene.txt", "data:", "dataEnd");
		addCol(paths, sc, 3, "/map/");
		for (int i = 0; i < sc.length; i++) {
			// An empty building cell means the scene has no building file.
			if (!sc[i][4].equals("")) {
				paths.addElement("/building/" + sc[i][4] + ".dat");
			}
		}
		addCol(paths, table("/data/role.txt", "role:", "roleEnd"), 2, "/role/");
		addCol(paths, table("/data/role.txt", "face:", "faceEnd"), 1, "/face/");
		addCol(paths, table("/bin/treasureBox.txt", "type:", "typeEnd"), 1, "/box/");
		addCol(paths, table("/bin/mech.txt", "mech:", "mechEnd"), 3, "/mech/");
		String[] tj = Tools.getStrLineArrEx(Tools.readUTFFile("/tuijian/tuijian.txt"), "imgavpath:", "end", "=");
		for (int i = 0; i < tj.length; i++) {
			paths.addElement(tj[i]);
		}
		paths.addElement(Tools.getStrProperty(GameData.getUiPosConfig("menu"), "fm"));
		// 代码里写死的资源名
		Pattern p = Pattern.compile("\"(/[A-Za-z0-9_/]+\\.(png|av|txt|mid|wav|dat|map))\"");
		// Reads the files directly under src/main/java, relative to the working directory;
		// subfolders are not searched.
		File[] src = new File("src/main/java").listFiles();
		for (int i = 0; i < src.length; i++) {
			InputStream in = new FileInputStream(src[i]);
			byte[] b = new byte[(int) src[i].length()];
			// read may return fewer bytes than asked, so it loops until the buffer is full.
			for (int n = 0; n < b.length;) {
				n += in.read(b, n, b.length - n);
			}
			in.close();
			Matcher m = p.matcher(new String(b, "UTF-8"));
			while (m.find()) {
				paths.addElement(m.group(1));
			}
		}
		StringBuffer missing = new StringBuffer();
		for (int i = 0; i < paths.size(); i++) {
			if (DataTest.class.getResourceAsStream((String) paths.elementAt(i)) == null) {
				missing.append(paths.elementAt(i)).append(' ');
			}
		}
		// Comparing with an empty string makes the failure message show every missing path.
		assertEquals("", missing.toString());
	}

	/**
	 * A cell of 0 means the row names no resource, so it is not added.
	 */
	private static void addCol(Vector paths, String[][] rows, int col, String dir) {
		for (int i = 0; i < rows.length; i++) {
			if (!rows[i][col].equals("0")) {
				paths.addElement(dir + rows[i][col]);
			}
		}
	}

	@Test
	public void removingAllOfAnItemFromAnEmptyBagLeavesItEmpty() {
		int[][] bag = Data.teamItems;
		// Restored in finally, so the other tests still see the loaded bag afterwards.
		Data.teamItems = null; // a bag that has held nothing yet
		try {
			Item.removeItem(9);
			assertNull(Data.teamItems);
			assertEquals(0, Item.getItemSum());
		} finally {
			Data.teamItems = bag;
		}
	}
}
