/*
 * Keeps moving layers in sprites, a floor list drawn beneath them, and building placements read
 * from a .dat text, and paints them in depth order. readDat loads building types and every
 * placement, and refreshBuilding filters the placements by finishedEvent into spLayer sorted by y;
 * setFinishedEvent reruns that filter. paint translates to the view, draws layer 3 buildings and
 * the floor, then merges y-sorted sprites with layer 0 buildings. paintFrontLayer and
 * paintFlyLayer draw layers 1 and 2 in separate calls. List changes are synchronized and always
 * replace the array, so a paint keeps working on the array it read.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 精灵层：sprites 与层 0 的建筑按 y 排序绘制，地面层（尸体、开启的箱子、层 3 的建筑）先画。
 * 建筑 .dat（每行一项，# 开始注释）：type 文件.av（种类 0,1,... 依次）/ put 种类 x y [层] [事件]；
 * 层 0 与精灵同层，1 前景，2 飞行层，3 地面；事件 >0 该事件完成后才显示，<0 仅未完成时显示。
 */
public class SpriteLayer {
	public MyLayer[] sprites = new MyLayer[0];
	public Building[] buildings;
	/** 当前显示的建筑 {种类, x, y, 层, 事件} */
	public short[][] spLayer;
	/**
	 * Every placement from the .dat, unfiltered, kept so spLayer can be rebuilt when events
	 * change.
	 */
	private short[][] allBuilding;
	private MyLayer[] floor = new MyLayer[0];
	private MyLayer[] teamRoles;
	private int currentPhase;
	private int[] finishedEvent;
	private int viewX, viewY;
	public static int[] mirrorAct1, mirrorAct2;

	public static void setMirrorAct(int[] act1, int[] act2) {
		mirrorAct1 = act1;
		mirrorAct2 = act2;
	}

	public synchronized void addSprite(MyLayer layer) {
		// The arrays are replaced and never edited in place, so a paint already holding the old
		// array is not disturbed.
		sprites = add(sprites, layer);
	}

	public synchronized void removeSprite(MyLayer layer) {
		sprites = remove(sprites, layer);
	}

	/** 从 sprites 移到地面层（先画） */
	public synchronized void moveGroundToFloorLayer(MyLayer layer) {
		sprites = remove(sprites, layer);
		// Removing first keeps a layer from appearing twice in floor, and re-adding puts it last,
		// so it draws above the other floor layers.
		floor = add(remove(floor, layer), layer);
	}

	public synchronized void removeFloorSprite(MyLayer layer) {
		floor = remove(floor, layer);
	}

	/** 按 y 排序（稳定），null 排到最后 */
	public void sortSprite(MyLayer[] arr) {
		for (int i = 1; i < arr.length; i++) {
			MyLayer l = arr[i];
			int j = i - 1;
			// Shifts while the earlier slot is null or has a strictly larger y; equal y keeps its
			// order, a null being placed passes only other nulls, and so all nulls end up at the
			// end.
			for (; j >= 0 && (arr[j] == null || l != null && arr[j].yPosition > l.yPosition); j--) {
				arr[j + 1] = arr[j];
			}
			arr[j + 1] = l;
		}
	}

	public synchronized void clearDeleted() {
		MyLayer[] r = new MyLayer[0];
		for (int i = 0; i < sprites.length; i++) {
			if (sprites[i] != null) {
				r = add(r, sprites[i]);
			}
		}
		sprites = r;
	}

	public void setViewWindow(int x, int y, int w, int h) {
		viewX = x;
		viewY = y;
	}

	public void paint(Graphics g, int x, int y) {
		// Translating so world point (viewX, viewY) lands at screen (x, y) lets everything draw in
		// world coordinates; the last line undoes it, leaving g's origin as it was for the caller.
		g.translate(x - viewX, y - viewY);
		MyLayer[] f = floor;
		paintBuildings(g, 3);
		for (int i = 0; i < f.length; i++) {
			if (f[i].visible) {
				f[i].paint(g);
			}
		}
		MyLayer[] cur = sprites;
		MyLayer[] s = new MyLayer[cur.length];
		// Sorting a copy leaves the order of the shared sprites array untouched.
		System.arraycopy(cur, 0, s, 0, s.length);
		sortSprite(s);
		short[][] b = spLayer;
		int j = 0;
		// spLayer is already sorted by y, so one index j merges buildings and sprites in one pass;
		// for example, buildings at y 10 and 50 with sprites at 30 and 60 draw in the order 10,
		// 30, 50, 60.
		for (int i = 0; i <= s.length; i++) {
			MyLayer l = i < s.length ? s[i] : null;
			// 先画 y 不大于该精灵的建筑，末尾（null）画余下的
			for (; b != null && j < b.length && (l == null || b[j][2] <= l.yPosition); j++) {
				// j also passes placements on other layers, which paintBuildings draws instead.
				if (b[j][3] == 0) {
					buildings[b[j][0]].paint(g, b[j][1], b[j][2]);
				}
			}
			if (l != null && l.visible) {
				l.paint(g);
			}
		}
		g.translate(viewX - x, viewY - y);
	}

	public void paintFrontLayer(Graphics g, int x, int y) {
		g.translate(x - viewX, y - viewY);
		paintBuildings(g, 1);
		g.translate(viewX - x, viewY - y);
	}

	public void paintFlyLayer(Graphics g, int x, int y) {
		g.translate(x - viewX, y - viewY);
		paintBuildings(g, 2);
		g.translate(viewX - x, viewY - y);
	}

	private void paintBuildings(Graphics g, int layer) {
		short[][] b = spLayer;
		for (int i = 0; b != null && i < b.length; i++) {
			if (b[i][3] == layer) {
				buildings[b[i][0]].paint(g, b[i][1], b[i][2]);
			}
		}
	}

	/** 调试：画精灵与建筑的碰撞框（g 已在世界坐标） */
	public void paintBlock(Graphics g) {
		MyLayer[] s = sprites;
		for (int i = 0; i < s.length; i++) {
			if (s[i] != null) {
				s[i].paintBlock(g);
			}
		}
		g.setColor(0xff0000);
		for (int i = 0; spLayer != null && i < spLayer.length; i++) {
			// The block array is read as groups of x, y, w, h; a trailing incomplete group is
			// skipped.
			short[] a = buildings[spLayer[i][0]].getBlock(spLayer[i][1], spLayer[i][2], 1);
			for (int k = 0; a != null && k + 3 < a.length; k += 4) {
				g.drawRect(a[k], a[k + 1], a[k + 2], a[k + 3]);
			}
		}
	}

	/** 建筑动画前进一帧 */
	public void playAnimate() {
		for (int i = 0; buildings != null && i < buildings.length; i++) {
			// Each building type has one animation, so every placement of that type shows the same
			// frame.
			buildings[i].ani.nextFrame(true);
		}
	}

	public void getBuildingFromDatFile(String dat, String avDir, String picDir) {
		readDat(Tools.readUTFFile(dat), avDir, picDir);
	}

	void readDat(String text, String avDir, String picDir) {
		// Parsing starts from empty arrays, so reading again replaces the earlier buildings
		// instead of adding to them.
		buildings = new Building[0];
		allBuilding = new short[0][];
		String[][] lines = Av.lines(text);
		for (int l = 0; l < lines.length; l++) {
			String[] w = lines[l];
			// Empty word lists are skipped, and lines starting with any other word are ignored.
			if (w.length == 0) {
			} else if (w[0].equals("type")) {
				Animate a = new Animate();
				// Types are numbered by the order of their type lines, and put lines refer to them
				// by that index.
				a.readFile(avDir + w[1], picDir, MyTools.Pool_Scene);
				Building[] t = new Building[buildings.length + 1];
				System.arraycopy(buildings, 0, t, 0, buildings.length);
				t[buildings.length] = new Building(a);
				buildings = t;
			} else if (w[0].equals("put")) {
				short[] row = new short[5];
				// Fields that are left out stay 0, so the layer defaults to 0 (drawn with sprites)
				// and the event to 0 (always shown), and words past the fifth are ignored; for
				// example, "put 2 100 40" gives {2,100,40,0,0}.
				for (int i = 1; i < w.length && i <= 5; i++) {
					row[i - 1] = (short) Integer.parseInt(w[i]);
				}
				allBuilding = Tools.addToShortArr2(allBuilding, row);
			}
		}
		refreshBuilding();
	}

	/** 按完成的事件选出要显示的建筑，按 y 排序 */
	private void refreshBuilding() {
		short[][] r = new short[0][];
		for (int i = 0; allBuilding != null && i < allBuilding.length; i++) {
			int ev = allBuilding[i][4];
			// A negative event is looked up by its absolute value.
			boolean done = Tools.intArrContain(finishedEvent, ev < 0 ? -ev : ev);
			// With finished events {3}, event 3 is shown, -3 is hidden, 5 is hidden and -5 is
			// shown.
			if (ev == 0 || (ev > 0) == done) {
				int j = r.length;
				r = Tools.addToShortArr2(r, allBuilding[i]);
				// Insertion keeps r sorted by y, and the strict > keeps .dat order among equal y,
				// which paint relies on for its merge.
				for (; j > 0 && r[j - 1][2] > allBuilding[i][2]; j--) {
					r[j] = r[j - 1];
				}
				r[j] = allBuilding[i];
			}
		}
		spLayer = r;
	}

	/** 显示的建筑中有某类框与 block 相交 */
	public boolean checkBuildingBlock(short[] block, int type) {
		short[][] b = spLayer;
		for (int i = 0; b != null && i < b.length; i++) {
			// Returns on the first displayed building whose block of this type meets the given
			// block.
			if (Map.checkBoxes(block, buildings[b[i][0]].getBlock(b[i][1], b[i][2], type))) {
				return true;
			}
		}
		return false;
	}

	public void setTeamRoles(MyLayer[] roles) {
		teamRoles = roles;
	}

	public void setCurrentPhase(int phase) {
		currentPhase = phase;
	}

	public void setFinishedEvent(int[] events) {
		finishedEvent = events;
		// Refiltering right away means the next paint already reflects the new events.
		refreshBuilding();
	}

	private static MyLayer[] add(MyLayer[] a, MyLayer l) {
		MyLayer[] r = new MyLayer[a.length + 1];
		System.arraycopy(a, 0, r, 0, a.length);
		r[a.length] = l;
		return r;
	}

	/**
	 * Removes only the first identical reference; if the layer is absent, the same array is
	 * returned.
	 */
	private static MyLayer[] remove(MyLayer[] a, MyLayer l) {
		for (int i = 0; i < a.length; i++) {
			if (a[i] == l) {
				MyLayer[] r = new MyLayer[a.length - 1];
				System.arraycopy(a, 0, r, 0, i);
				System.arraycopy(a, i + 1, r, i, r.length - i);
				return r;
			}
		}
		return a;
	}
}
