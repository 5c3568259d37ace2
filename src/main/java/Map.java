/*
 * Reads a line-based map into a size, two lists of positioned layer images, and block rectangles
 * sorted by type; it then loads the images through Pool and draws the layers against a view
 * window. Parsing reuses Av.lines and Av.append, so comments and word splitting follow the same
 * rules as animation files. loadImages must follow read, because it sizes the image arrays from
 * the parsed names. paintLayer translates and culls against the window set by setViewWindow.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 地图，读文本（每行一项，# 开始注释）：
 * size w h / back 图 x y（精灵下层）/ front 图 x y（精灵上层）/ b type x y w h（碰撞块，世界坐标）。
 * 块类型：1 阻挡移动，4 填黑，5 屋顶，6 子弹从上方命中，7 墙侧面。
 */
public class Map {
	private short mapWidth, mapHeight;
	private String[] backNames = new String[0], frontNames = new String[0];
	/**
	 * Flat x,y pairs parallel to the name lists; each stays null until the first back or front
	 * line.
	 */
	private short[] backPos, frontPos;
	private Image[] backImgs = new Image[0], frontImgs = new Image[0];
	/**
	 * Indexed by block type, with 16 slots; each b line adds four shorts x,y,w,h to its type's
	 * array.
	 */
	private short[][] blocks = new short[16][];
	private String filepath;
	/**
	 * View window in world coordinates, used to position and cull the layer images.
	 */
	private int viewX, viewY, viewW, viewH;

	public void readFile(String filepath) {
		this.filepath = filepath;
		read(Tools.readUTFFile(filepath));
	}

	void read(String text) {
		String[][] lines = Av.lines(text);
		for (int l = 0; l < lines.length; l++) {
			String[] w = lines[l];
			if (w.length == 0) {
			} else if (w[0].equals("size")) {
				// A later size line overrides an earlier one.
				mapWidth = (short) Integer.parseInt(w[1]);
				mapHeight = (short) Integer.parseInt(w[2]);
			} else if (w[0].equals("back")) {
				backNames = Tools.addToStrArr(backNames, w[1]);
				backPos = Av.append(backPos, new short[] { (short) Integer.parseInt(w[2]), (short) Integer.parseInt(w[3]) });
			} else if (w[0].equals("front")) {
				frontNames = Tools.addToStrArr(frontNames, w[1]);
				frontPos = Av.append(frontPos, new short[] { (short) Integer.parseInt(w[2]), (short) Integer.parseInt(w[3]) });
			} else if (w[0].equals("b")) {
				// The type selects the slot in blocks.
				int type = Integer.parseInt(w[1]);
				blocks[type] = Av.append(blocks[type], new short[] { (short) Integer.parseInt(w[2]),
						(short) Integer.parseInt(w[3]), (short) Integer.parseInt(w[4]), (short) Integer.parseInt(w[5]) });
			}
		}
	}

	public void loadImages(String path, int group) {
		String dir = Pool.getImageDir(filepath, path);
		// Names and images share indexes, so paintLayer finds each image's position at pos[i*2].
		backImgs = new Image[backNames.length];
		for (int i = 0; i < backNames.length; i++) {
			backImgs[i] = Pool.getImageFromPool(dir + backNames[i], group);
		}
		frontImgs = new Image[frontNames.length];
		for (int i = 0; i < frontNames.length; i++) {
			frontImgs[i] = Pool.getImageFromPool(dir + frontNames[i], group);
		}
	}

	public void setViewWindow(int x, int y, int w, int h) {
		viewX = x;
		viewY = y;
		viewW = w;
		viewH = h;
	}

	public void paintBackLayers(Graphics g, int x, int y) {
		paintLayer(g, x, y, backImgs, backPos);
	}

	public void paintFrontLayers(Graphics g, int x, int y) {
		paintLayer(g, x, y, frontImgs, frontPos);
	}

	private void paintLayer(Graphics g, int x, int y, Image[] imgs, short[] pos) {
		// Translate so that world point (viewX,viewY) lands at screen (x,y). For example, with the
		// view at 100,50 and x,y at 0,0, an image at world 120,60 is drawn at 20,10.
		g.translate(x - viewX, y - viewY);
		for (int i = 0; i < imgs.length; i++) {
			Image img = imgs[i];
			int ix = pos[i * 2], iy = pos[i * 2 + 1];
			// 只画与视窗相交的图
			if (img != null && ix < viewX + viewW && iy < viewY + viewH && ix + img.getWidth() > viewX
					&& iy + img.getHeight() > viewY) {
				g.drawImage(img, ix, iy, Graphics.TOP | Graphics.LEFT);
			}
		}
		// Undo the translation so later drawing uses the caller's origin again.
		g.translate(viewX - x, viewY - y);
	}

	public short getMapWidth() {
		return mapWidth;
	}

	public short getMapHeight() {
		return mapHeight;
	}

	/** 某类块（x,y,w,h 一组，世界坐标），没有为 null */
	public short[] getBlockArr(int type) {
		// Returns the stored array itself; an out-of-range type gives null.
		return type >= 0 && type < blocks.length ? blocks[type] : null;
	}

	/** block 中任一框与该类块相交（含边界，点也算）即 true */
	public boolean checkBlock(short[] block, int type) {
		return checkBoxes(block, getBlockArr(type));
	}

	static boolean checkBoxes(short[] a, short[] b) {
		// Steps four shorts at a time, ignores a trailing partial group, and gives false when
		// either side is null.
		for (int i = 0; a != null && b != null && i + 3 < a.length; i += 4) {
			for (int j = 0; j + 3 < b.length; j += 4) {
				if (Tools.checkBoxInter(a[i], a[i + 1], a[i + 2], a[i + 3], b[j], b[j + 1], b[j + 2], b[j + 3])) {
					return true;
				}
			}
		}
		return false;
	}

	public void paintBlock(Graphics g) {
		// Colors are indexed by block type: types 2 and 3 are drawn in black, and type 0 and types
		// above 7 are not drawn.
		int[] colors = { 0, 0xff0000, 0, 0, 0x404040, 0x8080ff, 0xffff00, 0xff8000 };
		for (int t = 1; t < colors.length; t++) {
			short[] b = blocks[t];
			g.setColor(colors[t]);
			for (int i = 0; b != null && i + 3 < b.length; i += 4) {
				// Rectangles use world coordinates directly, so they line up with the layers only
				// under a translation that maps world to screen.
				g.drawRect(b[i], b[i + 1], b[i + 2], b[i + 3]);
			}
		}
	}
}
