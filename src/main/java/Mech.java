/*
 * Loads a whitespace-separated table of mechanisms into parallel static arrays and creates a layer
 * for each mechanism in the current scene. It also handles investigation, bullet hits, scripted
 * state changes, and a key or touch password pad. Each instance keeps only its table index; its
 * live state is stored in Data.mechState and shown as the animation's act. Game.mechArr grows by
 * one per mechanism added and is emptied by clear. The pad keeps the target mechanism and the
 * typed digits in static fields, so only one password entry is active at a time.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 机关。表 /bin/mech.txt 每行（tab 分隔，# 开始注释，不足 7 格的行跳过）：
 * 编号 场景 x,y 文件(/mech/下的.av) 种类 默认状态 密码|0。
 * 种类：1 开关（调查键切换 0/1），2 密码（状态 0 时调查进入密码输入，输对变 1），3 靶子（子弹打中 2 类框由 0 变 1）。
 * 机关的动作即状态；动作帧 0 的 1 类框阻挡移动，2 类框挡子弹，也是调查区域（角色移动框外扩 15 碰到即可）。
 */
public class Mech extends MyLayer {
	public static final byte Kind_Switch = 1, Kind_Password = 2, Kind_Shoot = 3;
	/**
	 * The numbers that scripts use; changeMechState looks the table index up here. All the table
	 * arrays share that index.
	 */
	public static short[] Mech_Num;
	/**
	 * Default states from the table; the live states are kept in Data.mechState.
	 */
	public static byte[] Mech_State;
	private static short[] Mech_Scene;
	/**
	 * Each entry is the x,y pair parsed from the comma-separated column.
	 */
	private static short[][] Mech_Pos;
	private static String[] Mech_File, Mech_Password;
	private static byte[] Mech_Kind;

	// 密码输入
	private static final String[] Pad_Label = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "清除", "0", "返回" };
	/**
	 * Key codes sent for each pad cell, in the same order as Pad_Label, so touch input reuses
	 * keyInputPassword: clear maps to the left soft key and back to the right.
	 */
	private static final int[] Pad_Key = { Canvas.KEY_NUM1, Canvas.KEY_NUM2, Canvas.KEY_NUM3, Canvas.KEY_NUM4, Canvas.KEY_NUM5,
			Canvas.KEY_NUM6, Canvas.KEY_NUM7, Canvas.KEY_NUM8, Canvas.KEY_NUM9, Key.LEFT_SOFT, Canvas.KEY_NUM0, Key.RIGHT_SOFT };
	/**
	 * Cell size in pixels; the pad is 3 columns by 4 rows.
	 */
	private static final int CellW = 48, CellH = 32;
	private static Mech curMech;
	private static String input = "";
	private static String tip;
	/**
	 * -1 means no cell is held.
	 */
	private static int pressedIndex = -1;

	/**
	 * Index into the table arrays and into Data.mechState.
	 */
	private short index;

	private Mech(Animate ani, int index) {
		type = 1;
		// Layer type 5 marks a mechanism for SpriteLayer.
		layerType = 5;
		id = Data.getMaxID();
		this.ani = ani;
		this.index = (short) index;
	}

	public static void readMechData() {
		readMechData(Tools.readUTFFile("/bin/mech.txt"));
	}

	static void readMechData(String text) {
		// Every array is reset first, so reading again does not add to old rows.
		Mech_Num = new short[0];
		Mech_State = new byte[0];
		Mech_Scene = new short[0];
		Mech_Pos = new short[0][];
		Mech_File = new String[0];
		Mech_Password = new String[0];
		Mech_Kind = new byte[0];
		String[][] lines = Av.lines(text);
		for (int l = 0; l < lines.length; l++) {
			String[] w = lines[l];
			// Rows with fewer than seven words are skipped; extra words are ignored.
			if (w.length >= 7) {
				Mech_Num = Tools.addToShortArr(Mech_Num, Tools.str2short(w[0]));
				Mech_Scene = Tools.addToShortArr(Mech_Scene, Tools.str2short(w[1]));
				Mech_Pos = Tools.addToShortArr2(Mech_Pos, Tools.splitStrToShortArr(w[2], ","));
				Mech_File = Tools.addToStrArr(Mech_File, w[3]);
				Mech_Kind = Tools.addToByteArr(Mech_Kind, Tools.str2byte(w[4]));
				Mech_State = Tools.addToByteArr(Mech_State, Tools.str2byte(w[5]));
				Mech_Password = Tools.addToStrArr(Mech_Password, w[6]);
			}
		}
		// Live states start as a copy of the defaults, so changes at runtime never alter
		// Mech_State.
		Data.mechState = new byte[Mech_State.length];
		System.arraycopy(Mech_State, 0, Data.mechState, 0, Mech_State.length);
	}

	public static void addMechArrBySceneNum(short sceneNum) {
		for (int i = 0; i < Mech_Num.length; i++) {
			if (Mech_Scene[i] == sceneNum) {
				// Only rows for this scene are created. Each call appends to Game.mechArr rather
				// than replacing it; clear resets it.
				Mech m = new Mech(MyTools.loadAni(null, "/mech/" + Mech_File[i], MyTools.Pool_Scene, true), i);
				m.setPosition(Mech_Pos[i][0], Mech_Pos[i][1]);
				// The act is the live state, so a mechanism shows its current state on entering
				// the scene.
				m.ani.setAct(Data.mechState[i]);
				// 进场时已在该状态：停在最后一帧
				m.ani.setFrame(m.ani.getFrameLength() - 1);
				// Grows the array by one copy per mechanism.
				Mech[] t = new Mech[Game.mechArr == null ? 1 : Game.mechArr.length + 1];
				if (Game.mechArr != null) {
					System.arraycopy(Game.mechArr, 0, t, 0, Game.mechArr.length);
				}
				t[t.length - 1] = m;
				Game.mechArr = t;
				Game.spriteLayer.addSprite(m);
			}
		}
	}

	public static void clear() {
		Game.mechArr = null;
	}

	/** 每帧：机关动画播一遍后停在最后一帧 */
	public static void checkSceneMech(MyLayer[] sprites) {
		// Frames advance only on ticks divisible by 3, so mechanism animations run at a third of
		// the tick rate.
		if (SceneCanvas.self.threadStep % 3 == 0) {
			for (int i = 0; Game.mechArr != null && i < Game.mechArr.length; i++) {
				Game.mechArr[i].ani.nextFrame(false);
			}
		}
	}

	/** 调查键：角色在调查区域内时开关切换，或密码机关进入密码输入 */
	public static boolean checkEnterMech(MyLayer[] roles) {
		// The first mechanism and role pair that qualifies is acted on and the method returns, so
		// one press changes at most one mechanism.
		for (int i = 0; Game.mechArr != null && i < Game.mechArr.length; i++) {
			Mech m = Game.mechArr[i];
			for (int r = 0; r < roles.length; r++) {
				if (m.canEnter(roles[r])) {
					if (Mech_Kind[m.index] == Kind_Password) {
						curMech = m;
						// Clears earlier input and any error tip before the pad opens.
						input = "";
						tip = null;
						SceneCanvas.self.game.intoInputPassword();
					} else {
						// Switches toggle between acts 0 and 1; any nonzero state goes to 0.
						m.setState(m.getState() == 0 ? 1 : 0);
					}
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Tests only the player, with the same rule as checkEnterMech, so the prompt shows exactly
	 * when investigating would act for the player.
	 */
	public static boolean checkMechPrompt() {
		for (int i = 0; Game.mechArr != null && i < Game.mechArr.length; i++) {
			if (Game.mechArr[i].canEnter(Data.player)) {
				return true;
			}
		}
		return false;
	}

	private boolean canEnter(MyLayer role) {
		// Only switches, and password mechanisms still at state 0, can be investigated; targets
		// cannot. For example, a move box {100,200,20,10} grows to {85,185,50,40} before the test.
		byte kind = Mech_Kind[index];
		short[] b = role.getBlock(MySprite.Block_Move);
		// 角色移动框四边各扩 15（同 MySprite.getAllDirOperArea）碰到机关的 2 类框
		return (kind == Kind_Switch || kind == Kind_Password && getState() == 0) && b != null
				&& Map.checkBoxes(new short[] { (short) (b[0] - 15), (short) (b[1] - 15), (short) (b[2] + 30), (short) (b[3] + 30) }, getBlock(2));
	}

	/** 子弹碰到机关的 2 类框：靶子由 0 变 1；返回 true 子弹消失 */
	public static boolean checkMechByBlock(Mech mech, Bullet bullet, short startY, short[] block) {
		// A type-2 box stops the bullet whatever the kind; only a target at state 0 changes, to 1.
		if (!MyTools.checkBlocks(mech.getBlock(2), block)) {
			return false;
		}
		if (Mech_Kind[mech.index] == Kind_Shoot && mech.getState() == 0) {
			mech.setState(1);
		}
		return true;
	}

	/** 脚本“操作机关 编号 状态” */
	public static void changeMechState(int num, int state) {
		// An unknown number gives an index below 0 and is ignored. The live state is written even
		// when the mechanism is not in the current scene, so addMechArrBySceneNum picks it up on
		// the next entry.
		short idx = GameData.getIndexByShort(Mech_Num, num);
		if (idx >= 0) {
			Data.mechState[idx] = (byte) state;
			for (int i = 0; Game.mechArr != null && i < Game.mechArr.length; i++) {
				if (Game.mechArr[i].index == idx) {
					Game.mechArr[i].setState(state);
				}
			}
		}
	}

	private int getState() {
		return Data.mechState[index];
	}

	/**
	 * Restarting at frame 0 plays the new act's transition, which checkSceneMech then advances.
	 */
	private void setState(int state) {
		Data.mechState[index] = (byte) state;
		ani.setAct(state);
		ani.setFrame(0);
	}

	// ======================================== 密码输入
	public static void drawInputPassword(Graphics g) {
		int w = SceneCanvas.self.width;
		// Same origin as getPadIndex: the grid is centered and moved down 28 pixels, leaving room
		// for the title and input line inside the panel above it.
		int x0 = (w - CellW * 3) / 2, y0 = (SceneCanvas.self.height - CellH * 4) / 2 + 28;
		g.setColor(0x202020);
		g.fillRect(x0 - 8, y0 - 60, CellW * 3 + 16, CellH * 4 + 68);
		g.setColor(0xffffff);
		g.drawRect(x0 - 8, y0 - 60, CellW * 3 + 16, CellH * 4 + 68);
		g.drawString("请输入密码", w / 2, y0 - 56, Graphics.TOP | Graphics.HCENTER);
		// A tip replaces the mask line. Otherwise each typed digit shows as * and each remaining
		// position as _, so password 1234 with input 12 shows **__.
		String show = tip;
		if (show == null) {
			show = "";
			for (int i = 0; i < Mech_Password[curMech.index].length(); i++) {
				show += i < input.length() ? "*" : "_";
			}
		}
		g.drawString(show, w / 2, y0 - 30, Graphics.TOP | Graphics.HCENTER);
		for (int i = 0; i < Pad_Label.length; i++) {
			// Cell i sits at column i%3 and row i/3, so 1–9 fill three rows and the fourth row
			// holds clear, 0, and back.
			int x = x0 + i % 3 * CellW, y = y0 + i / 3 * CellH;
			if (i == pressedIndex) {
				g.setColor(0x3070c0);
				g.fillRect(x, y, CellW, CellH);
			}
			g.setColor(0xffffff);
			g.drawRect(x, y, CellW, CellH);
			g.drawString(Pad_Label[i], x + CellW / 2, y + (CellH - g.getFont().getHeight()) / 2,
					Graphics.TOP | Graphics.HCENTER);
		}
	}

	/** 数字键输入，输满位数即核对；左软键清除，右软键返回 */
	public static void keyInputPassword(int key) {
		if (key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) {
			String pw = Mech_Password[curMech.index];
			tip = null;
			// Digit key codes equal the character codes '0'..'9', so the cast appends the digit
			// itself.
			input += (char) key;
			// The check runs once the input reaches the password length. A wrong entry clears the
			// input and shows the error until the next digit.
			if (input.length() >= pw.length()) {
				if (input.equals(pw)) {
					curMech.setState(1);
					leavePassword();
				} else {
					input = "";
					tip = "密码错误";
				}
			}
		} else if (key == Key.LEFT_SOFT) {
			input = "";
		} else if (key == Key.RIGHT_SOFT) {
			leavePassword();
		}
	}

	/**
	 * Resets all pad state before handing control back to the game.
	 */
	private static void leavePassword() {
		curMech = null;
		input = "";
		tip = null;
		SceneCanvas.self.game.leaveInputPassword();
	}

	public static void pressed(int x, int y) {
		pressedIndex = getPadIndex(x, y);
	}

	public static void released(int x, int y) {
		int i = getPadIndex(x, y);
		// A press counts only when released on the same cell it started on; sliding off cancels
		// it.
		boolean hit = i >= 0 && i == pressedIndex;
		pressedIndex = -1;
		if (hit) {
			keyInputPassword(Pad_Key[i]);
		}
	}

	private static int getPadIndex(int x, int y) {
		int x0 = (SceneCanvas.self.width - CellW * 3) / 2, y0 = (SceneCanvas.self.height - CellH * 4) / 2 + 28;
		// Points outside the 3x4 grid give -1.
		if (x < x0 || y < y0 || x >= x0 + CellW * 3 || y >= y0 + CellH * 4) {
			return -1;
		}
		// For example, with x0 48 and y0 100, the point (150,170) gives row 70/32 = 2 and column
		// 102/48 = 2, so index 8, the 9 key.
		return (y - y0) / CellH * 3 + (x - x0) / CellW;
	}

	// ======================================== 图层
	public void setPosition(int x, int y) {
		// Keeps the layer fields and the animation's position in step.
		xPosition = (short) x;
		yPosition = (short) y;
		ani.setPosition(x, y);
	}

	public short[] getBlock(int type) {
		// Boxes always come from frame 0 of the current act, so collision does not change while
		// the transition frames play.
		return ani.getBlockByActFrame(ani.getActID(), 0, type);
	}

	public short[] getMaxSize() {
		return ani.getMaxSize();
	}

	public void paint(Graphics g) {
		ani.paint(g);
	}

	public void paintBlock(Graphics g) {
		ani.paintBlock(g);
	}
}
