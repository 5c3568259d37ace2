/*
 * Holds the game's progress in static fields and moves it to and from the MIDP record store, one
 * store per save slot plus a header store. The slot screen works through shared flags: showRecord
 * opens it, recordPaint draws the slots of the current mode, and recordKey or recordPointer pick a
 * slot and then either call save() or ask SceneCanvas to load the game. save() serializes the
 * fields in a fixed order through writeDataToByte, and readDataFromByte must read them back in
 * exactly that order. The header holds slot titles, times, open modes and passStory, and
 * saveHandData and loadHandData keep it in a main store and a "_bak" copy. initModel must run
 * before anything that indexes the Model_* arrays.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public class Data {

	/**
	 * Parallel to cnId: entry i of each array is written and read as one pair.
	 */
	public static String[] cnName;
	public static short[] cnId;

	/**
	 * Saved with a short count, so it can hold far more entries than the byte-counted lists.
	 */
	public static int[] finishedEvents;

	/**
	 * Saved with a byte count, and on load it is always replaced, so a count of zero yields an
	 * empty array rather than null.
	 */
	public static byte[] alreadyBoss;

	public static short[] openedBoxNumArr;// 已打开的宝箱id组
	public static short[] mechAlready;// 已经恢复的机关id组
	public static short[] deleteRoleIdArr;// 杀死的队里的npc
	public static int[][] teamItems;// 背包道具（编号，数量）
	public static int teamMoney;// 钱
	/**
	 * Saved in each slot and set back to false by clear().
	 */
	public static boolean allowShowRadar = false;

	public static MyPlayer player;
	public static MySprite[] teamRole;

	/**
	 * Written to and read from each slot as a plain int.
	 */
	public static int phase;
	public static Equip[] teamEquip;
	public static Task[] doTasks;

	/**
	 * Indexed in step with Mech.Mech_Num. Slots store (number, state) pairs, so a state is put
	 * back by number, not by position.
	 */
	public static byte[] mechState;
	/**
	 * Indexed in step with Task.Task_Num. clear() reallocates it zero-filled to that table's
	 * length.
	 */
	public static byte[] taskState;
	/**
	 * Indexed in step with GameData.Challenge_Num, whose numbers are bytes.
	 */
	public static byte[] challengeState;

	/**
	 * Chooses what confirming a slot does: true saves into it, false loads from it.
	 */
	private static boolean isSaveAct;
	/**
	 * Set while save() runs from recordKey, so a nested confirm during the save does nothing.
	 */
	private static boolean saving;
	/**
	 * Gates recordPaint and recordKey. While false, both return without effect.
	 */
	private static boolean showRecord;
	/**
	 * Selected slot on the slot screen, kept in 0..rmsCount-1 by the key handler. It is not reset
	 * when the screen reopens.
	 */
	private static byte curIndex;
	/**
	 * Header store name, set once in initModel. The backup copy uses this name plus "_bak".
	 */
	private static String HandRecordName;

	// 游戏模式（0 主线剧情，1 无限模式，2 开始生存模式）
	private static byte curModelType;
	/**
	 * The three mode constants are the first index into every Model_* array.
	 */
	public static final byte ModelType_Story = 0;
	public static final byte ModelType_Recom = 1;
	public static final byte ModelType_Exist = 2;
	public static String[] Model_Name;
	/**
	 * Only story mode starts open. The flags are saved in the header, so an opened mode stays open
	 * across restarts.
	 */
	public static boolean[] Model_Open;

	/**
	 * Sizes the mode dimension of the Model_* arrays. The slot dimension is the literal 3.
	 */
	public static final byte ModelAm = 3;
	/**
	 * Indexed [mode][slot]. An empty title is what marks a slot as unused for
	 * checkHaveRecordByModelType and recordPaint.
	 */
	public static String[][] Model_RecordName;
	public static String[][] Model_TitleName;
	public static String[][] Model_Time;

	public static boolean musicSwitch;
	public static boolean soundSwitch;
	public static boolean passStory;// 是否通关主线

	// --------------------------------------新手指引-----------------------------
	public static boolean openRoleInfoUI = true;// 是否已经打开人物界面
	public static boolean openWeaponUI;// 是否已经打开武器装备界面
	public static boolean openMapUI;// 是否已经打开地图
	public static boolean openSysUI;// 是否已经打开帮助界面
	public static boolean openShortCutUI;// 是否已经打开快捷栏
	public static boolean openFindUI;// 是否已经打开任务寻路

	/**
	 * Sets all six guide flags to the same value. clear() differs: it sets the role-info flag true
	 * and the other five false.
	 */
	public static void operateAllUI(boolean state) {
		openRoleInfoUI = state;
		openWeaponUI = state;
		openMapUI = state;
		openSysUI = state;
		openShortCutUI = state;
		openFindUI = state;
	}

	// ---------------------------------------------------------------------------------------
	private static short MaxID = 1000;

	/**
	 * Returns the current value and then increments it: right after clear() the first call gives
	 * 1000 and the next gives 1001. The counter is not saved in slots.
	 */
	public static short getMaxID() {
		return MaxID++;
	}

	
	/**
	 * Guarded by the null check, so repeat calls keep the titles that loadHandData filled in.
	 * Store names join the prefix in Config.rmsName[0], a mode word and a 1-based slot number:
	 * with prefix P, the second story slot is P + "story_2".
	 */
	public static void initModel() {
		if (Model_RecordName == null) {
			Model_Name = new String[] { "剧情模式", "无限模式", "生存模式" };
			Model_RecordName = new String[ModelAm][3];

			for (int i = 0; i < ModelAm; i++) {
				Model_RecordName[ModelType_Story][i] = Config.rmsName[0] + "story_" + (i + 1);
				Model_RecordName[ModelType_Recom][i] = Config.rmsName[0] + "recom_" + (i + 1);
				Model_RecordName[ModelType_Exist][i] = Config.rmsName[0] + "exist_" + (i + 1);
			}
			Model_Open = new boolean[ModelAm];
			Model_Open[ModelType_Story] = true;
			Model_TitleName = new String[ModelAm][3];
			Model_Time = new String[ModelAm][3];

			for (int i = 0; i < Model_TitleName.length; i++) {
				for (int j = 0; j < Model_TitleName[i].length; j++) {
					Model_TitleName[i][j] = "";
					Model_Time[i][j] = "";
				}
			}

			HandRecordName = Config.rmsName[0] + "hand";
		}
	}

	/**
	 * 判断游戏模式是否存在
	 * 
	 * @param modelType
	 * @return
	 */
	public static boolean isModel(byte modelType) {
		// Only the upper bound is checked against the mode count of 3: types 0, 1 and 2 pass, and
		// 3 fails.
		return modelType <= Model_RecordName.length - 1;
	}

	/**
	 * 设置当前游戏模式类型
	 * 
	 * @param modelType
	 */
	public static void setModelType(byte modelType) {
		// An unknown type leaves the current mode unchanged and only logs the failure.
		if (isModel(modelType)) {
			Data.curModelType = modelType;
			System.out.println("设置模式成功 当前模式：" + Data.curModelType);
		} else {
			System.out.println("设置游戏模式失败，不存在的游戏模式:" + modelType);
		}
	}

	/**
	 * 当前模式是否为剧情模式
	 * 
	 * @return
	 */
	public static boolean isStoryModel() {
		return curModelType == ModelType_Story;
	}

	/**
	 * 当前模式是否为无限模式
	 * 
	 * @return
	 */
	public static boolean isRecomModel() {
		return curModelType == ModelType_Recom;
	}

	/**
	 * 当前模式是否为生存模式
	 * 
	 * @return
	 */
	public static boolean isExistModel() {
		return curModelType == ModelType_Exist;
	}

	/**
	 * 打开某游戏模式，首次进入游戏，默认开启剧情模式
	 * 
	 * @param modelType
	 */
	public static void openModelType(byte modelType) {
		// The header is rewritten at once, so the opened state survives a restart without a slot
		// save.
		if (isModel(modelType)) {
			Model_Open[modelType] = true;
			Data.saveHandData();
		} else {
			System.out.println("打开游戏模式失败，不存在的游戏模式:" + modelType);
		}
	}

	/**
	 * 检测该游戏模式是否开启
	 * 
	 * @param modelType
	 * @return
	 */
	public static boolean checkModelOpen(byte modelType) {
		// The result starts true, so story mode, and any type isModel rejects, report open. Recom
		// and exist report closed only when their flag is false and Debug.Cheat_OpenModel is off.
		boolean result = true;
		if (isModel(modelType)) {
			if (modelType == ModelType_Recom) {
				if (!Model_Open[modelType]) {
					if (!Debug.Cheat_OpenModel) {
						result = false;
					}
				}
			} else if (modelType == ModelType_Exist) {
				if (!Model_Open[modelType]) {
					if (!Debug.Cheat_OpenModel) {
						result = false;
					}
				}
			}
		}
		return result;
	}

	/**
	 * 检测该游戏模式下是否存在存档
	 * 
	 * @param modelType
	 * @return
	 */
	public static boolean checkHaveRecordByModelType(byte modelType) {
		// A slot counts as used once its title is non-empty. save() sets that title only after the
		// slot data is stored.
		boolean result = false;
		if (isModel(modelType)) {
			for (int i = 0; i < Model_TitleName[modelType].length; i++) {
				if (!Model_TitleName[modelType][i].equals("")) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	// 打开界面
	public static void showRecord(boolean isSave) {
		// curIndex is left alone, so the cursor reopens on the last slot used.
		isSaveAct = isSave;
		showRecord = true;
	}

	public static boolean inRecordShow() {
		return showRecord;
	}

	public static void recordPaint(Graphics g) {
		if (showRecord) {

			// Slots are stacked with 5px gaps and centred vertically. For example, height 320,
			// rmsCount 3 and FONT_ROW_SPACE 20 give itemH 40 and itemY (320-120-10)/2 = 95. The
			// mode name is bottom-anchored at itemY, so it sits just above the first slot.
			int itemX = 5;
			int itemW = SceneCanvas.self.width - itemX * 2;
			int itemH = Tools.FONT_ROW_SPACE * 2;
			int itemY = (SceneCanvas.self.height - Config.rmsCount * itemH - (Config.rmsCount - 1) * 5) / 2;

			g.setColor(858407);
			g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);

			g.setColor(0xFFFFFF);
			g.drawString(Model_Name[curModelType], itemX, itemY, Graphics.BOTTOM | Graphics.LEFT);

			for (int i = 0; i < Config.rmsCount; i++) {

				// Top offset of slot i. With itemH 40, slot 2 starts 90px below itemY.
				short offH = (short) ((itemH + 5) * i);

				boolean light = i == curIndex ? true : false;

				UI.drawItemRect(g, itemX, itemY + offH, itemW, itemH, light);
				if (light) {
					g.setColor(0xFFFFFF);
				} else {
					g.setColor(0x62869E);
				}
				// An empty slot shows the placeholder half a row down. A used slot shows its title
				// and save time on two rows.
				if (Model_TitleName[curModelType][i].equals("")) {
					g.drawString("没有记录", SceneCanvas.self.width / 2, itemY + offH + (Tools.FONT_ROW_SPACE / 2), Graphics.TOP
							| Graphics.HCENTER);
				} else {
					g.drawString(Model_TitleName[curModelType][i], SceneCanvas.self.width / 2, itemY + offH, Graphics.TOP
							| Graphics.HCENTER);
					g.drawString(Model_Time[curModelType][i], SceneCanvas.self.width / 2, itemY + Tools.FONT_ROW_SPACE + offH,
							Graphics.TOP | Graphics.HCENTER);
				}
			}
			UI.drawImageOR(g, UI.TYPE_OkReturn);
		}
	}

	public static void recordKey(int gameAction) {
		if (showRecord) {
			// LEFT_SOFT, FIRE and KEY_NUM3 all confirm. Saving keeps the screen open, while
			// loading happens only for a non-empty slot and then closes the screen.
			if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE || gameAction == Canvas.KEY_NUM3) {
				if (isSaveAct) {
					if (!saving) {
						saving = true;
						Data.save();
						saving = false;
					}
				} else {
					if (!Model_TitleName[curModelType][curIndex].equals("")) {
						SceneCanvas.self.loadGame();
						clearRecordRes();
					}
				}
			} else if (gameAction == Canvas.UP || gameAction == Canvas.DOWN) {
				// Moves the cursor within slot range 0..rmsCount-1.
				curIndex = (byte) MyTools.itemAction(curIndex, 0, Config.rmsCount - 1, gameAction, false);
			} else if (gameAction == Key.RIGHT_SOFT) {
				clearRecordRes();
			}
		}
	}

	/**
	 * Uses the same geometry as recordPaint so taps match the drawn slots. A first tap selects a
	 * slot, and a second tap on the selected slot confirms it through recordKey, which does
	 * nothing unless the screen is shown.
	 */
	public static void recordPointer(int x, int y) {
		short itemX = 5;
		short itemW = (short) (SceneCanvas.self.width - itemX * 2);
		short itemH = (short) (Tools.FONT_ROW_SPACE * 2);
		short itemY = (short) ((SceneCanvas.self.height - Config.rmsCount * itemH - (Config.rmsCount - 1) * 5) / 2);

		for (byte i = 0; i < Config.rmsCount; i++) {
			short[] rect = new short[] { itemX, (short) (itemY + (itemH + 5) * i), itemW, itemH };
			if (MyTools.checkPointArea(x, y, rect)) {
				if (curIndex != i) {
					curIndex = i;
				} else {
					Data.recordKey(Key.LEFT_SOFT);
				}
			}
		}
	}

	/**
	 * Closes the screen and clears the save guard, so a later save is not blocked.
	 */
	private static void clearRecordRes() {
		showRecord = false;
		saving = false;
	}

	// ------------------------------------------------------------文件头存取档------------------------------------------
	/**
	 * 头存档
	 */
	public static void saveHandData() {
		// Header layout: for each mode and each slot, the title and then the time as UTF strings;
		// then one flag per mode; then passStory. loadHandData reads the same sequence, so both
		// must change together.
		try {

			System.out.println("------头记录 存档-------");
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);

			for (int i = 0; i < Model_TitleName.length; i++) {
				for (int j = 0; j < Model_TitleName[i].length; j++) {
					writeUTF(dos, Model_TitleName[i][j], "Model_TitleName");
					writeUTF(dos, Model_Time[i][j], "Model_Time");
				}
			}

			for (int i = 0; i < Model_Open.length; i++) {
				writeBoolean(dos, Model_Open[i], "Model_Open");
			}

			writeBoolean(dos, passStory, "Model_Pass");
			byte[] data = bos.toByteArray();
			if (data != null) {
				writeByteToRms(HandRecordName, data);
				System.out.println("------存档完成,数据长度 : " + data.length + "------");

				// 写一份备份
				writeByteToRms(HandRecordName + "_bak", data);
				System.out.println("------更新头文件备份存档------");

			} else {
				System.out.println("获取存储数据失败,数据为空！");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Falls back to the "_bak" store only when readByteFromRms returns null, meaning the main
	 * store is missing or holds no record. If the data ends early, the fields read before the
	 * exception keep their new values.
	 */
	public static void loadHandData() {
		try {
			System.out.println("------头记录 取挡-------");
			byte[] data = readByteFromRms(HandRecordName);

			if (data == null) {
				data = readByteFromRms(HandRecordName + "_bak");
				System.out.println("------头文件不存在，搜索头文件备份存档-------");
			}

			if (data != null) {
				ByteArrayInputStream bis = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bis);

				for (int i = 0; i < Model_TitleName.length; i++) {
					for (int j = 0; j < Model_TitleName[i].length; j++) {
						Model_TitleName[i][j] = readUTF(dis, "Model_TitleName");
						Model_Time[i][j] = readUTF(dis, "Model_Time");
					}
				}

				for (int i = 0; i < Model_Open.length; i++) {
					Model_Open[i] = readBoolean(dis, "Model_Open");
				}

				passStory = readBoolean(dis, "Model_Pass");
				System.out.println("------取挡完成,数据长度 : " + data.length + "------");
			} else {
				System.out.println("读取存档数据失败,数据为空！");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ------------------------------------------------------------------存取档-----------------------------
	/**
	 * 根据存档ID存档
	 */
	public static void save() {
		// The target store is picked by curModelType and curIndex, the same pair load() uses.
		try {

			System.out.println("------游戏 存档-------");
			byte[] data = writeDataToByte();
			// The header names the slot, and the player is told, only once the data is stored.
			if (data != null && writeByteToRms(Model_RecordName[curModelType][curIndex], data)) {
				// 存游戏
				Model_TitleName[curModelType][curIndex] = SceneCanvas.self.game.scene.getSceneName();
				// The title and time are written to the header at once, so the slot list shows the
				// new save after a restart.
				Model_Time[curModelType][curIndex] = MyTools.getDate();
				saveHandData();
				// 清空存档次数
				UISms.clearBuyTimes();
				System.out.println("------存档完成,数据长度 : " + data.length + "------");
				Message.showShortMsg("存档已完成！");
			} else {
				System.out.println("获取存储数据失败,数据为空！");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据存档ID取挡
	 */
	public static void load() {
		try {
			System.out.println("------游戏 取挡-------");
			byte[] data = readByteFromRms(Model_RecordName[curModelType][curIndex]);
			if (data != null) {
				readDataFromByte(data);
				System.out.println("------取挡完成,数据长度 : " + data.length + "------");
			} else {
				System.out.println("读取存档数据失败,数据为空！");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fixed field order: scene, player, team, equipment, items, money, boxes, mechs, restored
	 * mechs, removed roles, radar, cn pairs, events, phase, tasks, active tasks, guide flags,
	 * shop, bosses, challenges. Any exception is only printed, and whatever was written up to that
	 * point is returned.
	 */
	private static byte[] writeDataToByte() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		try {
			// 场景数据
			Scene.save(dos);
			MyPlayer.save(dos);
			// Byte counts are read back as signed bytes, so lists counted this way round-trip only
			// up to 127 entries.
			writeByte(dos, teamRole != null ? (byte) teamRole.length : 0, "teamRole");
			for (int i = 0; teamRole != null && i < teamRole.length; i++) {
				writeShort(dos, teamRole[i].id, "teamRole");
			}

			writeByte(dos, teamEquip != null ? (byte) teamEquip.length : 0, "teamEquip");
			for (int i = 0; teamEquip != null && i < teamEquip.length; i++) {
				writeShort(dos, teamEquip[i].number, "teamEquip");
				teamEquip[i].saveData(dos);
			}

			writeByte(dos, teamItems != null ? (byte) teamItems.length : 0, "teamItems");
			for (int i = 0; teamItems != null && i < teamItems.length; i++) {
				writeInt(dos, teamItems[i][0], "teamItems");
				writeInt(dos, teamItems[i][1], "teamItems");
			}

			writeInt(dos, teamMoney, "teamMoney");
			
			writeShort(dos, openedBoxNumArr != null ? (short) openedBoxNumArr.length : 0, "openedBoxNumArr");
			for (int i = 0; openedBoxNumArr != null && i < openedBoxNumArr.length; i++) {
				writeShort(dos, openedBoxNumArr[i], "openedBoxNumArr");
			}
			// Written without a null check, as (number, state) pairs using Mech.Mech_Num[i], so
			// mechState must exist and be no longer than Mech_Num.
			writeShort(dos, (short) mechState.length, "mechState");// 初始化列表前面个数等于长度
			for (int i = 0; i < mechState.length; i++) {
				writeShort(dos, Mech.Mech_Num[i], "mechState_num");
				writeByte(dos, mechState[i], "mechState");
			}
			writeByte(dos, mechAlready != null ? (byte) mechAlready.length : 0, "mechAlready");
			for (int i = 0; mechAlready != null && i < mechAlready.length; i++) {
				writeShort(dos, mechAlready[i], "mechAlready");
			}
			writeByte(dos, deleteRoleIdArr != null ? (byte) deleteRoleIdArr.length : 0, "deleteRoleIdArr");
			for (int i = 0; deleteRoleIdArr != null && i < deleteRoleIdArr.length; i++) {
				writeShort(dos, deleteRoleIdArr[i], "deleteRoleIdArr");
			}

			writeBoolean(dos, allowShowRadar, "allowShowRadar");

			writeByte(dos, cnId != null ? (byte) cnId.length : 0, "cnId");
			for (int i = 0; cnId != null && i < cnId.length; i++) {
				writeShort(dos, cnId[i], "cnId");
				writeUTF(dos, cnName[i], "cnName");
			}

			writeShort(dos, finishedEvents != null ? (short) finishedEvents.length : 0, "finishedEvents");
			for (int i = 0; finishedEvents != null && i < finishedEvents.length; i++) {
				writeInt(dos, finishedEvents[i], "finishedEvents");
			}
			writeInt(dos, phase, "phase");

			writeShort(dos, (short) taskState.length, "taskState");// 初始化列表前面个数等于长度
			for (int i = 0; i < taskState.length; i++) {
				writeShort(dos, Task.Task_Num[i], "taskState_num");
				writeByte(dos, taskState[i], "taskState");
			}

			writeByte(dos, doTasks != null ? (byte) doTasks.length : 0, "doTasks");
			for (int i = 0; doTasks != null && i < doTasks.length; i++) {
				writeShort(dos, doTasks[i].number, "doTasks");
			}

			// 记录界面开启标记
			writeBoolean(dos, openRoleInfoUI, "openRoleInfoUI");
			writeBoolean(dos, openWeaponUI, "openWeaponUI");
			writeBoolean(dos, openSysUI, "openSysUI");
			writeBoolean(dos, openMapUI, "openMapUI");
			writeBoolean(dos, openShortCutUI, "openShortCutUI");
			writeBoolean(dos, openFindUI, "openFindUI");

			// 商城
			UIShop.saveData(dos);
			writeByte(dos, (byte) (alreadyBoss != null ? alreadyBoss.length : 0), "alreadyBoss");
			for (int i = 0; alreadyBoss != null && i < alreadyBoss.length; i++) {
				writeByte(dos, alreadyBoss[i], "emVolume");
			}
			writeByte(dos, (byte) (challengeState != null ? challengeState.length : 0), "challengeState");
			// The loop itself has no null guard, so challengeState must be non-null here. clear()
			// allocates it.
			for (int i = 0; i < challengeState.length; i++) {
				writeByte(dos, GameData.Challenge_Num[i], "challengeState");
				writeByte(dos, challengeState[i], "challengeState");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bos.toByteArray();
	}

	/**
	 * Must read exactly the widths and order that writeDataToByte wrote. Team equipment, items and
	 * events are nulled before being rebuilt. The box, mech, role, cn and task lists are appended
	 * onto their current arrays, so they are expected to start empty, as clear() leaves them.
	 */
	private static void readDataFromByte(byte[] data) {
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bis);
			Scene.load(dis);
			MyPlayer.load(dis);

			short len = readByte(dis, "teamRole");
			// teamRole is replaced only when the count is positive. A count of zero keeps the
			// previous array. Each member is recreated as an Npc from its saved id with zero
			// arguments.
			if (len > 0) {
				teamRole = new MySprite[len];
				for (int i = 0; i < len; i++) {
					teamRole[i] = new Npc(readShort(dis, "teamRole"), 0, 0, 0);
				}
				Game.paintTeamInfo();
			}

			len = readByte(dis, "teamEquip");
			teamEquip = null;
			for (int i = 0; i < len; i++) {
				Equip equip = Equip.createEquipByNum(readShort(dis, "teamEquip"));
				equip.loadData(dis);
				Equip.addEquipToArr(equip);
			}

			len = readByte(dis, "teamItems");
			teamItems = null;
			for (int i = 0; i < len; i++) {
				int num = readInt(dis, "teamItems");
				int count = readInt(dis, "teamItems");
				Item.addItem(num, count);
			}

			teamMoney = readInt(dis, "teamMoney");

			len = readShort(dis, "openedBoxNumArr");
			for (int i = 0; i < len; i++) {
				openedBoxNumArr = Tools.addToShortArr(openedBoxNumArr, readShort(dis, "openedBoxNumArr"));
			}

			len = readShort(dis, "mechState");
			for (int i = 0; i < len; i++) {
				short n = readShort(dis, "mechState_num");
				byte s = readByte(dis, "mechState");
				// States are matched by number, so a saved number missing from Mech_Num gives a
				// negative index and is skipped instead of overwriting another entry.
				short idx = GameData.getIndexByShort(Mech.Mech_Num, n);
				if (idx >= 0) {
					mechState[idx] = s;
				}
			}

			len = readByte(dis, "mechAlready");
			for (int i = 0; i < len; i++) {
				mechAlready = Tools.addToShortArr(mechAlready, readShort(dis, "mechAlready"));
			}

			len = readByte(dis, "deleteRoleIdArr");
			for (int i = 0; i < len; i++) {
				deleteRoleIdArr = Tools.addToShortArr(deleteRoleIdArr, readShort(dis, "deleteRoleIdArr"));
			}

			allowShowRadar = readBoolean(dis, "allowShowRadar");

			len = readByte(dis, "cnId");
			for (int i = 0; i < len; i++) {
				cnId = Tools.addToShortArr(cnId, readShort(dis, "cnId"));
				cnName = Tools.addToStrArr(cnName, readUTF(dis, "cnName"));
			}

			finishedEvents = null;
			len = readShort(dis, "finishedEvents");
			for (int i = 0; i < len; i++) {
				finishedEvents = Tools.addToIntArr(finishedEvents, readInt(dis, "finishedEvents"));
			}
			phase = readInt(dis, "phase");

			len = readShort(dis, "taskState");
			for (int i = 0; i < len; i++) {
				short n = readShort(dis, "taskState_num");
				byte s = readByte(dis, "taskState");
				short idx = GameData.getIndexByShort(Task.Task_Num, n);
				if (idx >= 0) {
					taskState[idx] = s;
				}
			}

			len = readByte(dis, "doTasks");
			for (int i = 0; i < len; i++) {
				doTasks = Task.addTaskToArr(doTasks, new Task(readShort(dis, "doTasks")));
			}

			// Read in the order they were written (role, weapon, sys, map, shortcut, find), which
			// is not the declaration order.
			openRoleInfoUI = readBoolean(dis, "openRoleInfoUI");
			openWeaponUI = readBoolean(dis, "openWeaponUI");
			openSysUI = readBoolean(dis, "openSysUI");
			openMapUI = readBoolean(dis, "openMapUI");
			openShortCutUI = readBoolean(dis, "openShortCutUI");
			openFindUI = readBoolean(dis, "openFindUI");

			UIShop.loadData(dis);

			len = readByte(dis, "alreadyBoss");
			alreadyBoss = new byte[len];
			for (int i = 0; i < len; i++) {
				alreadyBoss[i] = readByte(dis, "alreadyBoss");
			}

			// Challenge numbers are bytes, so they are looked up with getIndexByByte. Unmatched
			// numbers are skipped as for mechs and tasks.
			len = readByte(dis, "challenge");
			for (int i = 0; i < len; i++) {
				byte n = readByte(dis, "challenge");
				byte s = readByte(dis, "challenge");
				short idx = GameData.getIndexByByte(GameData.Challenge_Num, n);
				if (idx >= 0) {
					challengeState[idx] = s;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each write and read helper passes its label and value to Debug.println and then moves the
	 * bare value. The label never enters the stream, so mismatched labels do not affect the
	 * format.
	 */
	public static void writeInt(DataOutputStream dos, int v, String info) throws IOException {
		Debug.println(info + " " + v);
		dos.writeInt(v);
	}

	public static void writeShort(DataOutputStream dos, short v, String info) throws IOException {
		Debug.println(info + " " + v);
		dos.writeShort(v);
	}

	public static void writeByte(DataOutputStream dos, byte v, String info) throws IOException {
		Debug.println(info + " " + v);
		dos.writeByte(v);
	}

	public static void writeUTF(DataOutputStream dos, String v, String info) throws IOException {
		Debug.println(info + " " + v);
		dos.writeUTF(v);
	}

	public static void writeBoolean(DataOutputStream dos, boolean v, String info) throws IOException {
		Debug.println(info + " " + v);
		dos.writeBoolean(v);
	}

	public static int readInt(DataInputStream dis, String info) throws IOException {
		int v = dis.readInt();
		Debug.println(info + " " + v);
		return v;
	}

	public static short readShort(DataInputStream dis, String info) throws IOException {
		short v = dis.readShort();
		Debug.println(info + " " + v);
		return v;
	}

	public static byte readByte(DataInputStream dis, String info) throws IOException {
		byte v = dis.readByte();
		Debug.println(info + " " + v);
		return v;
	}

	public static String readUTF(DataInputStream dis, String info) throws IOException {
		String v = dis.readUTF();
		Debug.println(info + " " + v);
		return v;
	}

	public static boolean readBoolean(DataInputStream dis, String info) throws IOException {
		boolean v = dis.readBoolean();
		Debug.println(info + " " + v);
		return v;
	}

	/**
	 * The store is opened, deleted and recreated so it holds exactly one record. readByteFromRms
	 * returns the first record it finds. Returns false when the record could not be stored.
	 */
	public static boolean writeByteToRms(String rmsName, byte[] data) {
		// The store is always left holding just the new record. If opening fails, rs is null, the
		// addRecord call throws, and the method returns false. The finally block closes the store
		// only when addRecord or the close that follows it failed.
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(rmsName, true);
			rs.closeRecordStore();
			RecordStore.deleteRecordStore(rmsName);

			rs = RecordStore.openRecordStore(rmsName, true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			rs.addRecord(data, 0, data.length);
			rs.closeRecordStore();
			rs = null;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	/**
	 * Opens without creating, so a missing store raises RecordStoreNotFoundException and gives
	 * null, as does an empty store or any other error. The store is closed in every case.
	 */
	public static byte[] readByteFromRms(String rmsName) {
		byte[] bytes = null;
		RecordStore rs = null;
		byte[] data = null;
		try {
			rs = RecordStore.openRecordStore(rmsName, false);
			if (rs != null) {
				RecordEnumeration enumRec = rs.enumerateRecords(null, null, false);
				if (enumRec.hasNextElement()) {
					data = rs.getRecord(enumRec.nextRecordId());
				}
			}
		} catch (RecordStoreNotFoundException e) {
			System.out.println("未找到指定存档：" + rmsName);
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (data != null) {
			bytes = data;
		}
		return bytes;
	}

	/**
	 * Resets the per-slot game state to a new game but leaves the header arrays and the current
	 * mode untouched. mechState is overwritten in place from Mech.Mech_State, so it must already
	 * exist and be at least that long. The task and challenge arrays are reallocated zero-filled.
	 */
	public static void clear() {
		teamRole = null;
		teamEquip = null;
		teamItems = null;
		teamMoney = 0;
		player = new MyPlayer(0, 0, 0);

		openedBoxNumArr = null;
		mechAlready = null;
		deleteRoleIdArr = null;
		cnId = null;
		cnName = null;
		allowShowRadar = false;

		finishedEvents = null;
		phase = 0;
		doTasks = null;

		openRoleInfoUI = true;
		openWeaponUI = false;
		openSysUI = false;
		openMapUI = false;
		openShortCutUI = false;
		openFindUI = false;
		UIShop.clear();

		Data.alreadyBoss = null;
		System.arraycopy(Mech.Mech_State, 0, mechState, 0, Mech.Mech_State.length);
		taskState = new byte[Task.Task_Num.length];
		challengeState = new byte[GameData.Challenge_Num.length];

		MaxID = 1000;
	}
}
