/*
 * Parses a line-based animation text into per-act, per-frame arrays of image pieces and typed
 * boxes, then draws or measures those pieces around an anchor point. read builds the tables from
 * lines(), which strips # comments and splits each line into words. read also resets imgs to empty
 * slots, one per pics name, so loadImages has to run after it before anything is drawn. Box
 * queries and paint take a mirror flag and flip x around the anchor when called, so the stored
 * data is never mirrored. An out-of-range act or frame gives a zero size, null boxes, or no
 * drawing.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 动画数据，读 .av 文本（每行一项，# 开始注释）：
 * pics a.png b.png / act / frame / p pic sx sy w h dx dy（或 p pic dx dy 整张图）/ b type x y w h。
 * 坐标都相对锚点；水平镜像在绘制时做。
 */
public class Av {
	/**
	 * Set by readFile; loadImages resolves the image directory from it through Pool.getImageDir.
	 */
	public String filepath;
	/**
	 * Names from the pics line. Piece entries refer to them by index, and replaceImages matches
	 * against these original names.
	 */
	private String[] picNames = new String[0];
	/**
	 * Parallel to picNames. A slot stays null until loaded; null pieces are skipped by paint and
	 * measured as 0 by 0 by union.
	 */
	private Image[] imgs = new Image[0];
	/**
	 * loadImages stores the directory and pool group here so that replaceImages can later fetch
	 * substitutes the same way.
	 */
	private String imgDir;
	private int group;
	// [act][frame]：图块每 7 个一组 pic,sx,sy,w,h,dx,dy（w<0 为整张图）；框每 5 个一组 type,x,y,w,h
	private short[][][] pieces = new short[0][][];
	private short[][][] boxes = new short[0][][];

	public boolean readFile(String filepath) {
		this.filepath = filepath;
		return read(Tools.readUTFFile(filepath));
	}

	/** 解析 .av 文本，null 返回 false */
	boolean read(String text) {
		if (text == null) {
			return false;
		}
		// Each element is one act's Vector of frames. Each frame is a short[2][], with pieces in
		// [0] and boxes in [1], until the arrays are flattened below.
		Vector acts = new Vector();
		Vector frames = null;
		short[][] frame = null;
		String[][] lines = lines(text);
		for (int l = 0; l < lines.length; l++) {
			String[] w = lines[l];
			// Blank and comment-only lines produce no words and are skipped.
			if (w.length == 0) {
			} else if (w[0].equals("pics")) {
				// A later pics line replaces the earlier list instead of extending it.
				picNames = new String[w.length - 1];
				System.arraycopy(w, 1, picNames, 0, picNames.length);
			} else if (w[0].equals("act")) {
				frames = new Vector();
				acts.addElement(frames);
			} else if (w[0].equals("frame")) {
				// A frame line joins the most recent act; p and b lines join the most recent
				// frame.
				frame = new short[2][0];
				frames.addElement(frame);
			} else if (w[0].equals("p")) {
				// The short form p pic dx dy is widened to seven numbers, with source 0,0 and
				// width and height -1, which union and paint treat as the whole image. For
				// example, p 1 -8 -20 becomes 1,0,0,-1,-1,-8,-20.
				frame[0] = append(frame[0], w.length >= 8 ? w : new String[] { "p", w[1], "0", "0", "-1", "-1", w[2], w[3] });
			} else if (w[0].equals("b")) {
				// Box numbers type,x,y,w,h are appended as written, five per box.
				frame[1] = append(frame[1], w);
			}
		}
		// Flatten to [act][frame] arrays; pieces and boxes get the same shape because both come
		// from the same short[2][] per frame.
		pieces = new short[acts.size()][][];
		boxes = new short[acts.size()][][];
		for (int a = 0; a < acts.size(); a++) {
			Vector f = (Vector) acts.elementAt(a);
			pieces[a] = new short[f.size()][];
			boxes[a] = new short[f.size()][];
			for (int i = 0; i < f.size(); i++) {
				pieces[a][i] = ((short[][]) f.elementAt(i))[0];
				boxes[a][i] = ((short[][]) f.elementAt(i))[1];
			}
		}
		// Every image slot starts as null here; loadImages fills them in.
		imgs = new Image[picNames.length];
		return true;
	}

	/** 按 Pool 的目录规则读图；imgPaths 中的图名换成 depaths 中对应的图。颜色参数不使用。 */
	public void loadImages(String path, String[] imgPaths, String[] depaths, int[] substitutionColor,
			int[] substitutedColor, boolean hMirror, int group) {
		// The directory and group are stored before loading, so the replaceImages call at the end
		// resolves substitutes with the same directory and pool group.
		imgDir = Pool.getImageDir(filepath, path);
		this.group = group;
		for (int i = 0; i < picNames.length; i++) {
			imgs[i] = Pool.getImageFromPool(imgDir + picNames[i], group);
		}
		replaceImages(imgPaths, depaths);
	}

	/** 原图名为 from[i] 的图换成 to[i]（MyPlayer 换装；from 与 to 相同即恢复） */
	public void replaceImages(String[] from, String[] to) {
		// Stops at the shorter of from and to, and does nothing when either is null.
		for (int i = 0; from != null && to != null && i < from.length && i < to.length; i++) {
			for (int j = 0; j < picNames.length; j++) {
				// Matching uses the original names, never the current image, so every slot with
				// that name switches, and passing the original name as the target restores it.
				if (picNames[j].equals(from[i])) {
					imgs[j] = Pool.getImageFromPool(imgDir + to[i], group);
				}
			}
		}
	}

	/**
	 * Returns the held array itself, so a caller's changes affect later replaceImages matching.
	 */
	public String[] getPicFileNameArr() {
		return picNames;
	}

	public int getActLength() {
		// Number of acts; read always sizes pieces and boxes to the same count.
		return pieces.length;
	}

	public int getFrameLength(int act) {
		// A negative or too-large act counts as 0 frames, which makes has() false for every frame.
		return act >= 0 && act < pieces.length ? pieces[act].length : 0;
	}

	/**
	 * All per-frame accessors check this first, so they never index outside pieces or boxes.
	 */
	private boolean has(int act, int frame) {
		return frame >= 0 && frame < getFrameLength(act);
	}

	/** 该帧图块的外框 {x,y,w,h}，相对锚点；没有图块为 {0,0,0,0} */
	public short[] getCurrentSize(int act, int frame) {
		// Passing first=true lets the first piece set the box instead of merging with the zeros; a
		// frame with no pieces stays {0,0,0,0}.
		short[] r = new short[4];
		if (has(act, frame)) {
			union(r, pieces[act][frame], true);
		}
		return r;
	}

	/** 所有帧的外框 */
	public short[] getMaxSize() {
		short[] r = new short[4];
		// first stays true until some frame contributes a piece, so empty frames don't pull the
		// box toward the origin; with no pieces at all the result is all zeros.
		boolean first = true;
		for (int a = 0; a < pieces.length; a++) {
			for (int f = 0; f < pieces[a].length; f++) {
				first = union(r, pieces[a][f], first);
			}
		}
		return r;
	}

	/**
	 * Grows r {x,y,w,h} to enclose each seven-short piece in p and returns whether r is still
	 * unset, so callers can chain calls across frames. For example, with r {0,0,10,10} and a piece
	 * at dx 5, dy -4, size 10x6: right = max(15,10) = 15, bottom = max(2,10) = 10, x = 0, y = -4,
	 * giving {0,-4,15,14}.
	 */
	private boolean union(short[] r, short[] p, boolean first) {
		for (int i = 0; i < p.length; i += 7) {
			int x = p[i + 5], y = p[i + 6], w = p[i + 3], h = p[i + 4];
			// Whole-image pieces take their size from the loaded image, or 0 if it is not loaded
			// yet.
			if (w < 0) {
				Image img = imgs[p[i]];
				w = img != null ? img.getWidth() : 0;
				h = img != null ? img.getHeight() : 0;
			}
			// w and h first hold the right and bottom edges, and only become width and height
			// again after x and y take the minimum.
			if (!first) {
				w = Math.max(x + w, r[0] + r[2]);
				h = Math.max(y + h, r[1] + r[3]);
				x = Math.min(x, r[0]);
				y = Math.min(y, r[1]);
				w -= x;
				h -= y;
			}
			r[0] = (short) x;
			r[1] = (short) y;
			r[2] = (short) w;
			r[3] = (short) h;
			first = false;
		}
		return first;
	}

	public short[] getRectBox(int frame, int x, int y, int type, boolean hMirror) {
		// Same query on act 0.
		return getRectBox(0, frame, x, y, type, hMirror);
	}

	/** 该帧某类框，平移 (x,y)，镜像时 x -> -(x+w)；没有为 null；每次新数组 */
	public short[] getRectBox(int act, int frame, int x, int y, int type, boolean hMirror) {
		if (!has(act, frame)) {
			return null;
		}
		short[] b = boxes[act][frame];
		short[] r = null;
		// Boxes are five shorts each; every box of the requested type is added, so the result
		// holds four shorts per match.
		for (int i = 0; i < b.length; i += 5) {
			if (b[i] == type) {
				// A box at x 4 with width 10 mirrors to x -14, covering -14..-4 instead of 4..14.
				int bx = hMirror ? -(b[i + 1] + b[i + 3]) : b[i + 1];
				r = append(r, new short[] { (short) (x + bx), (short) (y + b[i + 2]), b[i + 3], b[i + 4] });
			}
		}
		// Stays null when no box has this type.
		return r;
	}

	public void paint(Graphics g, int act, int frame, int x, int y, boolean hMirror) {
		// Horizontal mirror only.
		paint(g, act, frame, x, y, hMirror, false);
	}

	public void paint(Graphics g, int act, int frame, int x, int y, boolean hMirror, boolean vMirror) {
		if (!has(act, frame)) {
			return;
		}
		short[] p = pieces[act][frame];
		// Both flags together make a half turn; vertical alone is a mirror plus a half turn, which
		// flips top to bottom.
		int trans = hMirror ? (vMirror ? Sprite.TRANS_ROT180 : Sprite.TRANS_MIRROR)
				: (vMirror ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_NONE);
		for (int i = 0; i < p.length; i += 7) {
			Image img = imgs[p[i]];
			if (img != null) {
				// A negative width marks a whole-image piece. The height test also checks index 3,
				// so the stored h is only read for cut-out pieces.
				int w = p[i + 3] < 0 ? img.getWidth() : p[i + 3];
				int h = p[i + 3] < 0 ? img.getHeight() : p[i + 4];
				// Offsets flip about the anchor by the same rule as getRectBox, so the mirrored
				// art stays aligned with the mirrored boxes.
				int dx = hMirror ? -(p[i + 5] + w) : p[i + 5];
				int dy = vMirror ? -(p[i + 6] + h) : p[i + 6];
				// drawRegion cuts the source rectangle, applies trans, and puts the result's
				// top-left corner at anchor plus offset.
				g.drawRegion(img, p[i + 1], p[i + 2], w, h, trans, x + dx, y + dy, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/** 每行拆成词 */
	static String[][] lines(String text) {
		Vector v = new Vector();
		int s = 0;
		// A null text gives an empty array. A final newline adds no empty last line, because the
		// loop ends when s reaches the length.
		while (text != null && s < text.length()) {
			int e = text.indexOf('\n', s);
			if (e < 0) {
				e = text.length();
			}
			v.addElement(words(text.substring(s, e)));
			// Skip past the newline itself.
			s = e + 1;
		}
		String[][] r = new String[v.size()][];
		v.copyInto(r);
		return r;
	}

	/** 去掉 # 注释与 \r，按空格、tab 分词 */
	private static String[] words(String line) {
		// Everything from the first # on is dropped, even a # inside a word.
		int c = line.indexOf('#');
		if (c >= 0) {
			line = line.substring(0, c);
		}
		Vector v = new Vector();
		int start = -1;
		// The loop runs one step past the end, treating that position as a space, so the last word
		// is flushed without a separate step.
		for (int i = 0; i <= line.length(); i++) {
			char ch = i < line.length() ? line.charAt(i) : ' ';
			// \r counts as a separator, so CRLF text splits the same way as LF text.
			boolean sp = ch == ' ' || ch == '\t' || ch == '\r';
			if (sp && start >= 0) {
				v.addElement(line.substring(start, i));
				start = -1;
			} else if (!sp && start < 0) {
				start = i;
			}
		}
		String[] r = new String[v.size()];
		v.copyInto(r);
		return r;
	}

	/** 把 w[1..] 的数字接到 a 后 */
	private static short[] append(short[] a, String[] w) {
		// Skips w[0], the keyword. Integer.parseInt throws NumberFormatException on a word that is
		// not a number, and each value is cast to short.
		short[] v = new short[w.length - 1];
		for (int i = 0; i < v.length; i++) {
			v[i] = (short) Integer.parseInt(w[i + 1]);
		}
		return append(a, v);
	}

	static short[] append(short[] a, short[] v) {
		// A null start returns v itself; otherwise a new array holds a followed by v. Map uses
		// this to grow its arrays too.
		if (a == null) {
			return v;
		}
		short[] r = new short[a.length + v.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(v, 0, r, a.length, v.length);
		return r;
	}
}
