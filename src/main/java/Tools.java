/*
 * Static helpers used across the program: a medium system font with derived row height and glyph
 * width; reading UTF-8 resources and parsing marked sections into lines, words, key=value
 * properties and number arrays; arrays grown or shrunk by copying; rectangle, angle and distance
 * math; and drawing of image cells, number images, outlined text and generated translucent shapes.
 * The array adders treat null as empty and return a new array each time, and number parsing turns
 * bad input into 0 instead of throwing.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 工具类：文本数据读取、数组增删、几何计算、绘图
 */
public class Tools {

	public static Font myFont;
	public static final short FONT_ROW_SPACE; //一行文字的高度
	public static final int FONT_W; //一个汉字的宽度

	static {
		myFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		// Two pixels of spacing are added to the font height to give each text row's step, which
		// ScrollText uses for scrolling and paging.
		FONT_ROW_SPACE = (short) (myFont.getHeight() + 2);
		// The width of one CJK character, measured from a sample glyph.
		FONT_W = myFont.charWidth('中');
	}

	// ---------------- 文本 ----------------

	/** 读取UTF-8文本资源，去掉BOM；文件不存在返回null */
	public static String readUTFFile(String path) {
		try {
			// Tools declares no package, so paths with or without a leading / both resolve from
			// the resource root.
			InputStream in = Tools.class.getResourceAsStream(path);
			if (in == null) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			// Reads until read reports the end with -1; with a 1024-byte buffer it does not return
			// 0.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			byte[] b = out.toByteArray();
			int off = 0;
			// Drops a UTF-8 byte order mark so that the first property key or section marker
			// matches exactly.
			if (b.length >= 3 && (b[0] & 0xff) == 0xEF && (b[1] & 0xff) == 0xBB && (b[2] & 0xff) == 0xBF) {
				off = 3;
			}
			return new String(b, off, b.length - off, "UTF-8");
		} catch (Exception e) {
			// Any read or decoding error is printed and reported as null, the same as a missing
			// file.
			e.printStackTrace();
			return null;
		}
	}

	/** start与其后第一个end之间的文本 */
	public static String getSubString(String text, String start, String end) {
		if (text == null || start == null || end == null) {
			return null;
		}
		int s = text.indexOf(start);
		if (s < 0) {
			return null;
		}
		s += start.length();
		// The search for end starts after start, so both can share characters; for example,
		// "[a]x[b]" with start "[a]" and end "[" gives "x".
		int e = text.indexOf(end, s);
		if (e < 0) {
			return null;
		}
		return text.substring(s, e);
	}

	// 区段内的非空行(去掉行尾\r)；有sep时只留sep第一次出现之后的内容
	private static String[] getLines(String text, String start, String end, String sep) {
		String sec = getSubString(text, start, end);
		if (sec == null) {
			return null;
		}
		Vector v = new Vector();
		int from = 0;
		// Using <= lets a last line with no trailing newline be read; once from passes the length,
		// the loop stops.
		while (from <= sec.length()) {
			int n = sec.indexOf('\n', from);
			if (n < 0) {
				n = sec.length();
			}
			String line = sec.substring(from, n);
			if (line.endsWith("\r")) {
				line = line.substring(0, line.length() - 1);
			}
			// Blank lines are dropped before the sep cut, so a line with nothing after sep, such
			// as "key=" with sep "=", stays as an empty string.
			if (line.trim().length() > 0) {
				int k = sep == null ? -1 : line.indexOf(sep);
				if (k >= 0) {
					line = line.substring(k + sep.length());
				}
				v.addElement(line);
			}
			from = n + 1;
		}
		String[] re = new String[v.size()];
		v.copyInto(re);
		return re;
	}

	public static String[] getStrLineArrEx(String text, String start, String end, String sep) {
		// Returns null when either section marker is missing; otherwise the array may have length
		// zero.
		return getLines(text, start, end, sep);
	}

	/** 每行按cellSep切分，保留空格子 */
	public static String[][] getStrLineArrEx2(String text, String start, String end, String sep, String cellSep) {
		String[] lines = getLines(text, start, end, sep);
		if (lines == null) {
			return null;
		}
		String[][] re = new String[lines.length][];
		for (int i = 0; i < lines.length; i++) {
			// A line left empty after the sep cut gives a null row, because splitStr returns null
			// for an empty string.
			re[i] = splitStr(lines[i], cellSep);
		}
		return re;
	}

	/** 脚本用：每行去首尾空白后按连续空白切分 */
	public static String[][] getStrLineArrEx2(String text, String start, String end, String sep) {
		String[] lines = getLines(text, start, end, sep);
		if (lines == null) {
			return null;
		}
		String[][] re = new String[lines.length][];
		for (int i = 0; i < lines.length; i++) {
			// Spaces and tabs are both separators and runs of them collapse, so no empty words
			// appear; a line that is empty after trimming gives a zero-length row.
			String line = lines[i].trim();
			String[] row = new String[0];
			int p = 0;
			while (p < line.length()) {
				int q = p;
				while (q < line.length() && line.charAt(q) != ' ' && line.charAt(q) != '\t') {
					q++;
				}
				row = addToStrArr(row, line.substring(p, q));
				while (q < line.length() && (line.charAt(q) == ' ' || line.charAt(q) == '\t')) {
					q++;
				}
				p = q;
			}
			re[i] = row;
		}
		return re;
	}

	/** 行"label=v1,v2"，值为空时该行为null */
	public static short[][] getShortLineArrEx2(String text, String start, String end, String sep) {
		String[] lines = getLines(text, start, end, sep);
		if (lines == null) {
			return null;
		}
		short[][] re = new short[lines.length][];
		for (int i = 0; i < lines.length; i++) {
			re[i] = splitStrToShortArr(lines[i].trim(), ",");
		}
		return re;
	}

	public static int[][] getIntLineArrEx2(String text, String start, String end, String sep) {
		String[] lines = getLines(text, start, end, sep);
		if (lines == null) {
			return null;
		}
		int[][] re = new int[lines.length][];
		for (int i = 0; i < lines.length; i++) {
			String[] s = splitStr(lines[i].trim(), ",");
			// re[i] starts null and grows by one per value, so an empty line stays null; each
			// value goes through str2int, so hex is accepted and bad numbers become 0.
			for (int j = 0; s != null && j < s.length; j++) {
				re[i] = addToIntArr(re[i], str2int(s[j]));
			}
		}
		return re;
	}

	/** key=value行中key完全相等的值，没有则null */
	public static String getStrProperty(String text, String key) {
		if (text == null) {
			return null;
		}
		int from = 0;
		while (from < text.length()) {
			int n = text.indexOf('\n', from);
			if (n < 0) {
				n = text.length();
			}
			String line = text.substring(from, n);
			int k = line.indexOf('=');
			// Only the first = splits the line, so values may contain =; key and value are
			// trimmed, which also drops a trailing \r, and the first matching line wins.
			if (k >= 0 && line.substring(0, k).trim().equals(key)) {
				return line.substring(k + 1).trim();
			}
			from = n + 1;
		}
		return null;
	}

	public static int getIntProperty(String text, String key) {
		// A missing key reads as 0, because str2int returns 0 for null.
		return str2int(getStrProperty(text, key));
	}

	public static byte getByteProperty(String text, String key) {
		// Values outside -128..127 wrap; for example, 200 becomes -56.
		return (byte) getIntProperty(text, key);
	}

	public static short getShortProperty(String text, String key) {
		return (short) getIntProperty(text, key);
	}

	public static boolean getBooleanProperty(String text, String key) {
		// A missing key reads as false.
		return str2boolean(getStrProperty(text, key));
	}

	public static short[] getShortArrProperty(String text, String key) {
		return splitStrToShortArr(getStrProperty(text, key), ",");
	}

	public static int[] getIntArrProperty(String text, String key) {
		// A missing or empty value gives null, not an empty array.
		String[] s = splitStr(getStrProperty(text, key), ",");
		if (s == null) {
			return null;
		}
		int[] re = new int[s.length];
		for (int i = 0; i < s.length; i++) {
			re[i] = str2int(s[i]);
		}
		return re;
	}

	public static byte[] getByteArrProperty(String text, String key) {
		return splitStrToByteArr(getStrProperty(text, key), ",");
	}

	/** 按sep原样切分，保留空串；null或""返回null */
	public static String[] splitStr(String s, String sep) {
		// For example, "1,,2" gives {"1","","2"} and "1," gives {"1",""}.
		if (s == null || s.length() == 0) {
			return null;
		}
		String[] re = null;
		int from = 0;
		while (true) {
			int k = s.indexOf(sep, from);
			if (k < 0) {
				return addToStrArr(re, s.substring(from));
			}
			re = addToStrArr(re, s.substring(from, k));
			from = k + sep.length();
		}
	}

	/** 显示用：在sep处断行，每行再按myFont宽度折行 */
	public static String[] splitStr(String s, String sep, int width) {
		String[] rows = splitStr(s, sep);
		String[] re = null;
		for (int i = 0; rows != null && i < rows.length; i++) {
			// Each sep piece wraps on its own, so a forced break never merges with width wrapping,
			// and an empty piece still gives one empty row.
			String[] w = splitStringByWidth(rows[i], width);
			for (int j = 0; j < w.length; j++) {
				re = addToStrArr(re, w[j]);
			}
		}
		return re;
	}

	/** 按myFont宽度折行，每行至少一个字 */
	public static String[] splitStringByWidth(String s, int width) {
		if (s == null) {
			return null;
		}
		String[] re = null;
		int start = 0, w = 0;
		for (int i = 0; i < s.length(); i++) {
			int cw = myFont.charWidth(s.charAt(i));
			// i > start keeps at least one char per row even when it alone is wider than width;
			// for example, width 30 with 12-pixel chars gives rows of two chars, since a third
			// makes 36.
			if (w + cw > width && i > start) {
				re = addToStrArr(re, s.substring(start, i));
				start = i;
				w = 0;
			}
			w += cw;
		}
		// The remaining text is always added, so an empty string gives one empty row.
		return addToStrArr(re, s.substring(start));
	}

	public static byte[] splitStrToByteArr(String s, String sep) {
		String[] a = splitStr(s, sep);
		if (a == null) {
			return null;
		}
		byte[] re = new byte[a.length];
		for (int i = 0; i < a.length; i++) {
			re[i] = str2byte(a[i]);
		}
		return re;
	}

	public static short[] splitStrToShortArr(String s, String sep) {
		String[] a = splitStr(s, sep);
		if (a == null) {
			return null;
		}
		short[] re = new short[a.length];
		for (int i = 0; i < a.length; i++) {
			re[i] = str2short(a[i]);
		}
		return re;
	}

	/** "1,2|3,4" -> {{1,2},{3,4}} */
	public static short[][] splitStrToShortArr2(String s, String rowSep, String sep) {
		String[] a = splitStr(s, rowSep);
		if (a == null) {
			return null;
		}
		short[][] re = new short[a.length][];
		for (int i = 0; i < a.length; i++) {
			// An empty row between row separators gives a null entry; for example, "1||2" gives
			// {{1},null,{2}}.
			re[i] = splitStrToShortArr(a[i], sep);
		}
		return re;
	}

	/** 去空白，可带符号和0x/#十六进制；无法解析返回0 */
	public static int str2int(String s) {
		if (s == null) {
			return 0;
		}
		s = s.trim();
		boolean neg = s.startsWith("-");
		if (neg || s.startsWith("+")) {
			s = s.substring(1);
		}
		int radix = 10;
		if (s.startsWith("0x") || s.startsWith("0X")) {
			s = s.substring(2);
			radix = 16;
		} else if (s.startsWith("#")) {
			s = s.substring(1);
			radix = 16;
		}
		try {
			// Parsing as a long and then casting lets values up to 0xFFFFFFFF wrap to negative
			// ints, as ARGB colours need; the sign comes before the prefix, so "-0x10" gives -16.
			long v = Long.parseLong(s, radix);
			return (int) (neg ? -v : v);
		} catch (Exception e) {
			return 0;
		}
	}

	public static short str2short(String s) {
		return (short) str2int(s);
	}

	public static byte str2byte(String s) {
		return (byte) str2int(s);
	}

	public static boolean str2boolean(String s) {
		if (s == null) {
			return false;
		}
		s = s.trim();
		// Case matters, so "TRUE" reads as false.
		return s.equals("true") || s.equals("1");
	}

	// ---------------- 数组 ----------------

	public static boolean[] addToBooleanArr(boolean[] arr, boolean v) {
		// Each adder copies into a new array one element longer, so callers must keep the returned
		// array; a null input starts a one-element array.
		int len = arr == null ? 0 : arr.length;
		boolean[] re = new boolean[len + 1];
		if (arr != null) {
			System.arraycopy(arr, 0, re, 0, len);
		}
		re[len] = v;
		return re;
	}

	public static byte[] addToByteArr(byte[] arr, int v) {
		int len = arr == null ? 0 : arr.length;
		byte[] re = new byte[len + 1];
		if (arr != null) {
			System.arraycopy(arr, 0, re, 0, len);
		}
		// v is cut to its low byte, so 300 becomes 44.
		re[len] = (byte) v;
		return re;
	}

	public static short[] addToShortArr(short[] arr, int v) {
		int len = arr == null ? 0 : arr.length;
		short[] re = new short[len + 1];
		if (arr != null) {
			System.arraycopy(arr, 0, re, 0, len);
		}
		re[len] = (short) v;
		return re;
	}

	public static int[] addToIntArr(int[] arr, int v) {
		int len = arr == null ? 0 : arr.length;
		int[] re = new int[len + 1];
		if (arr != null) {
			System.arraycopy(arr, 0, re, 0, len);
		}
		re[len] = v;
		return re;
	}

	public static String[] addToStrArr(String[] arr, String v) {
		int len = arr == null ? 0 : arr.length;
		String[] re = new String[len + 1];
		if (arr != null) {
			System.arraycopy(arr, 0, re, 0, len);
		}
		re[len] = v;
		return re;
	}

	public static byte[][] addToByteArr2(byte[][] arr, byte[] row) {
		int len = arr == null ? 0 : arr.length;
		byte[][] re = new byte[len + 1][];
		if (arr != null) {
			System.arraycopy(arr, 0, re, 0, len);
		}
		re[len] = row;
		return re;
	}

	public static short[][] addToShortArr2(short[][] arr, short[] row) {
		int len = arr == null ? 0 : arr.length;
		short[][] re = new short[len + 1][];
		if (arr != null) {
			System.arraycopy(arr, 0, re, 0, len);
		}
		re[len] = row;
		return re;
	}

	public static int[][] addToIntArr2(int[][] arr, int[] row) {
		int len = arr == null ? 0 : arr.length;
		int[][] re = new int[len + 1][];
		if (arr != null) {
			System.arraycopy(arr, 0, re, 0, len);
		}
		re[len] = row;
		return re;
	}

	// removeOneFrom...：去掉下标index的元素，结果为空时返回null

	public static boolean[] removeOneFromBooleanArr(boolean[] arr, int index) {
		// index must be in 0..length-1; for example, {5,6,7} at index 1 gives {5,7}, and a
		// one-element array gives null rather than an empty array.
		if (arr == null || arr.length <= 1) {
			return null;
		}
		boolean[] re = new boolean[arr.length - 1];
		System.arraycopy(arr, 0, re, 0, index);
		System.arraycopy(arr, index + 1, re, index, re.length - index);
		return re;
	}

	public static byte[] removeOneFromByteArr(byte[] arr, int index) {
		if (arr == null || arr.length <= 1) {
			return null;
		}
		byte[] re = new byte[arr.length - 1];
		System.arraycopy(arr, 0, re, 0, index);
		System.arraycopy(arr, index + 1, re, index, re.length - index);
		return re;
	}

	public static short[] removeOneFromShortArr(short[] arr, int index) {
		if (arr == null || arr.length <= 1) {
			return null;
		}
		short[] re = new short[arr.length - 1];
		System.arraycopy(arr, 0, re, 0, index);
		System.arraycopy(arr, index + 1, re, index, re.length - index);
		return re;
	}

	public static int[] removeOneFromIntArr(int[] arr, int index) {
		if (arr == null || arr.length <= 1) {
			return null;
		}
		int[] re = new int[arr.length - 1];
		System.arraycopy(arr, 0, re, 0, index);
		System.arraycopy(arr, index + 1, re, index, re.length - index);
		return re;
	}

	public static long[] removeOneFromLongArr(long[] arr, int index) {
		if (arr == null || arr.length <= 1) {
			return null;
		}
		long[] re = new long[arr.length - 1];
		System.arraycopy(arr, 0, re, 0, index);
		System.arraycopy(arr, index + 1, re, index, re.length - index);
		return re;
	}

	public static String[] removeOneFromStrArr(String[] arr, int index) {
		if (arr == null || arr.length <= 1) {
			return null;
		}
		String[] re = new String[arr.length - 1];
		System.arraycopy(arr, 0, re, 0, index);
		System.arraycopy(arr, index + 1, re, index, re.length - index);
		return re;
	}

	public static int[][] removeOneFromIntArr2(int[][] arr, int index) {
		if (arr == null || arr.length <= 1) {
			return null;
		}
		int[][] re = new int[arr.length - 1][];
		System.arraycopy(arr, 0, re, 0, index);
		System.arraycopy(arr, index + 1, re, index, re.length - index);
		return re;
	}

	/** 去掉所有等于value的元素，结果为空时返回null */
	public static int[] removeNumberFromIntArr(int[] arr, int value) {
		// Survivors are appended in order, and if none are left the result stays null.
		int[] re = null;
		for (int i = 0; arr != null && i < arr.length; i++) {
			if (arr[i] != value) {
				re = addToIntArr(re, arr[i]);
			}
		}
		return re;
	}

	public static short[] removeNumberFromShortArr(short[] arr, int value) {
		short[] re = null;
		for (int i = 0; arr != null && i < arr.length; i++) {
			if (arr[i] != value) {
				re = addToShortArr(re, arr[i]);
			}
		}
		return re;
	}

	public static boolean intArrContain(byte[] arr, int v) {
		// A null array contains nothing, and each intArrContain overload compares elements by
		// numeric value.
		for (int i = 0; arr != null && i < arr.length; i++) {
			if (arr[i] == v) {
				return true;
			}
		}
		return false;
	}

	public static boolean intArrContain(short[] arr, int v) {
		for (int i = 0; arr != null && i < arr.length; i++) {
			if (arr[i] == v) {
				return true;
			}
		}
		return false;
	}

	public static boolean intArrContain(int[] arr, int v) {
		for (int i = 0; arr != null && i < arr.length; i++) {
			if (arr[i] == v) {
				return true;
			}
		}
		return false;
	}

	/** 按getSortValue原地插入排序，order为0升序，否则降序；返回a本身 */
	public static Sortable[] sort(Sortable[] a, int order) {
		for (int i = 1; a != null && i < a.length; i++) {
			Sortable t = a[i];
			int j = i - 1;
			// Elements must be non-null; the strict comparison leaves equal values in their
			// original order, so the sort is stable.
			while (j >= 0 && (order == 0 ? a[j].getSortValue() > t.getSortValue()
					: a[j].getSortValue() < t.getSortValue())) {
				a[j + 1] = a[j];
				j--;
			}
			a[j + 1] = t;
		}
		return a;
	}

	// ---------------- 几何 ----------------

	/** 两矩形相交（含边界相接），点可用宽高0 */
	public static boolean checkBoxInter(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		// Uses <=, so rectangles that only share an edge count as touching; for example,
		// (0,0,10,10) and (10,5,4,4) intersect.
		return x1 <= x2 + w2 && x2 <= x1 + w1 && y1 <= y2 + h2 && y2 <= y1 + h1;
	}

	/** {x,y,w,h} */
	public static boolean checkBoxInter(short[] a, short[] b) {
		// Either box being null means no intersection; non-null arrays need at least four entries.
		if (a == null || b == null) {
			return false;
		}
		return checkBoxInter(a[0], a[1], a[2], a[3], b[0], b[1], b[2], b[3]);
	}

	/** 从(x1,y1)指向(x2,y2)的角度0~359，0向右，90向下 */
	public static int getAngleByLine(int x1, int y1, int x2, int y2) {
		int dx = x2 - x1, dy = y2 - y1;
		int ax = Math.abs(dx), ay = Math.abs(dy);
		if (ax == 0 && ay == 0) {
			return 0;
		}
		// 第一象限角度，atan近似(误差<0.3度)
		double a;
		// Dividing the smaller side by the larger keeps atanDeg's argument in 0..1, and the
		// steeper octant uses 90 minus the complementary angle.
		if (ax >= ay) {
			a = atanDeg((double) ay / ax);
		} else {
			a = 90 - atanDeg((double) ax / ay);
		}
		// Rounded to whole degrees before the quadrant is applied.
		int angle = (int) (a + 0.5);
		// Left-pointing lines are mirrored to 180 - angle, then upward lines to 360 - angle, since
		// screen y grows downward; for example, dx -1 and dy -1 turn 45 into 135 and then 225.
		if (dx < 0) {
			angle = 180 - angle;
		}
		if (dy < 0) {
			angle = 360 - angle;
		}
		// A slightly upward line that rounds to 0 becomes 360 in the step above, and % 360 brings
		// it back to 0.
		return angle % 360;
	}

	// z在0~1之间的atan，单位度
	private static double atanDeg(double z) {
		// A polynomial estimate of atan in radians, converted to degrees; at z = 1 it gives
		// exactly 45.
		return Math.toDegrees(z * (Math.PI / 4 + 0.273 * (1 - z)));
	}

	public static int getDistance(int x1, int y1, int x2, int y2) {
		double dx = x2 - x1, dy = y2 - y1;
		// Doubles avoid int overflow in the squares, and the result is truncated, not rounded.
		return (int) Math.sqrt(dx * dx + dy * dy);
	}

	/** |n|的位数 */
	public static int getNumberLength(int n) {
		int len = 0;
		// The do-while counts 0 as one digit, and division works on negatives too, so -120 gives
		// 3.
		do {
			len++;
			n /= 10;
		} while (n != 0);
		return len;
	}

	// ---------------- 绘图 ----------------

	/** 画图中第index格（按行排列，每行img.getWidth()/cellW格） */
	public static void drawClipImg(Graphics g, Image img, int cellW, int cellH, int index, int x, int y, int anchor) {
		if (img == null) {
			return;
		}
		// Cells are numbered row by row; for example, an image 40 wide with cellW 10 has 4
		// columns, so index 6 is column 2, row 1.
		int cols = img.getWidth() / cellW;
		g.drawRegion(img, index % cols * cellW, index / cols * cellH, cellW, cellH, Sprite.TRANS_NONE, x, y, anchor);
	}

	/** 用数字图(0~9格)画|num|，anchor针对整个数字 */
	public static void drawNumberImage(Graphics g, int num, int x, int y, Image img, int cellW, int cellH, int anchor) {
		if (img == null) {
			return;
		}
		// Each digit of the decimal string of |num| picks cell char - '0'; no minus sign is drawn.
		String s = String.valueOf(Math.abs(num));
		int w = s.length() * cellW;
		// The anchor moves x and y once for the whole number, then each digit draws from its
		// top-left; for example, 3 digits with cellW 8 and HCENTER move x left by 12.
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= w / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= w;
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= cellH / 2;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			y -= cellH;
		}
		for (int i = 0; i < s.length(); i++) {
			drawClipImg(g, img, cellW, cellH, s.charAt(i) - '0', x + i * cellW, y, Graphics.LEFT | Graphics.TOP);
		}
	}

	/** 描边字：edgeColor在上下左右各1像素，再画字 */
	public static void drawFontWithShadow(Graphics g, String s, int x, int y, int color, int edgeColor, int anchor) {
		// The edge copies are drawn first so the main text covers their middle, and g is left set
		// to color.
		g.setColor(edgeColor);
		g.drawString(s, x - 1, y, anchor);
		g.drawString(s, x + 1, y, anchor);
		g.drawString(s, x, y - 1, anchor);
		g.drawString(s, x, y + 1, anchor);
		g.setColor(color);
		g.drawString(s, x, y, anchor);
	}

	/** 阴影字：右下1像素阴影 */
	public static void drawFontWithShadow2(Graphics g, String s, int x, int y, int color, int shadowColor, int anchor) {
		g.setColor(shadowColor);
		g.drawString(s, x + 1, y + 1, anchor);
		g.setColor(color);
		g.drawString(s, x, y, anchor);
	}

	/** 半透明圆环图，边长2*maxR，alpha为百分比 */
	public static Image getAlphaRingImg(int minR, int maxR, int color, int alpha) {
		int size = maxR * 2;
		int[] data = new int[size * size];
		// The alpha percentage is scaled to 0..255 in the top byte, for example 50 gives 127, and
		// any alpha bits in color are masked off.
		int argb = ((alpha * 255 / 100) << 24) | (color & 0xffffff);
		for (int j = 0; j < size; j++) {
			for (int i = 0; i < size; i++) {
				// 以半像素为单位计算到中心的距离
				int dx = 2 * i + 1 - size, dy = 2 * j + 1 - size;
				int d = dx * dx + dy * dy;
				// Pixels outside the ring stay 0, which is fully transparent.
				if (d >= 4 * minR * minR && d <= 4 * maxR * maxR) {
					data[j * size + i] = argb;
				}
			}
		}
		return Image.createRGBImage(data, size, size, true);
	}

	/** 半透明三角形图，大小为三点的外接矩形，左上角对齐外接矩形 */
	public static Image getAlphaTriangleImg(int x1, int y1, int x2, int y2, int x3, int y3, int color, int alpha) {
		int minX = Math.min(Math.min(x1, x2), x3), minY = Math.min(Math.min(y1, y2), y3);
		// The +1 makes the box include the extreme points.
		int w = Math.max(Math.max(x1, x2), x3) - minX + 1;
		int h = Math.max(Math.max(y1, y2), y3) - minY + 1;
		int[] data = new int[w * h];
		int argb = ((alpha * 255 / 100) << 24) | (color & 0xffffff);
		for (int j = 0; j < h; j++) {
			for (int i = 0; i < w; i++) {
				int px = i + minX, py = j + minY;
				// Each e is a cross product that tells which side of one edge the pixel point lies
				// on; a pixel is inside when all three agree in sign, which works for either
				// vertex order, and zero keeps pixels on the edges.
				int e1 = (x2 - x1) * (py - y1) - (y2 - y1) * (px - x1);
				int e2 = (x3 - x2) * (py - y2) - (y3 - y2) * (px - x2);
				int e3 = (x1 - x3) * (py - y3) - (y1 - y3) * (px - x3);
				if ((e1 >= 0 && e2 >= 0 && e3 >= 0) || (e1 <= 0 && e2 <= 0 && e3 <= 0)) {
					data[j * w + i] = argb;
				}
			}
		}
		return Image.createRGBImage(data, w, h, true);
	}
}
