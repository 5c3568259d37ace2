/*
 * Holds text as wrapped rows in four parallel arrays (text, anchor, colour, shadow colour) filled
 * by addString or addDoubleString, and paints the rows that fall inside the padded box, shifted up
 * by offY. Scrolling state is offY plus the wait countdown. step moves it for types 1, 2 and 4,
 * driven by refershPage or by paint, while keyPressed pages it by whole rows whatever the type.
 * clearData and setTop reset the offset and restart the countdown.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 滚动文本框：x, y, w, h 的框内留 space 边距，文字按 Tools.myFont 宽度折行，sep 处换行。
 * "<0xRRGGBB文字>" 把其中的文字画成该颜色。
 * type 1：refershPage 每调用一次向上滚 1 像素，到底为止；
 * type 2：paint 时循环滚动（到底停一会再回到顶）；
 * type 3：keyPressed 翻页；
 * type 4：paint 时向上滚，到底为止。
 */
public class ScrollText {
	private static final byte HOLD = 20; // 滚动前后停留的次数

	private byte type;
	private int x, y, w, h, space;
	private String[] rows;
	private int[] rowAnchor, rowColor, rowShadow; // rowShadow -1 为不带阴影
	private int offY; // 已向上滚动的像素
	/**
	 * Counts step calls left before scrolling starts, and again after the bottom is reached.
	 */
	private int wait = HOLD;

	public ScrollText(byte type, int x, int y, int w, int h, int space) {
		this.type = type;
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		this.space = space;
	}

	public void addString(String str, String sep, int anchor, int color) {
		addRows(str, sep, anchor, color, -1);
	}

	/** 带阴影（描边）颜色 shadow 的文字 */
	public void addDoubleString(String str, String sep, int anchor, int color,
			int shadow) {
		addRows(str, sep, anchor, color, shadow);
	}

	private void addRows(String str, String sep, int anchor, int color,
			int shadow) {
		// Each sep piece becomes at least one row; consecutive seps give empty rows, a trailing
		// sep adds none, and a null sep keeps the whole string as one line.
		while (str != null && str.length() > 0) {
			int i = sep == null ? -1 : str.indexOf(sep);
			String line = i < 0 ? str : str.substring(0, i);
			str = i < 0 ? null : str.substring(i + sep.length());
			// 按宽度折行；颜色标记不占宽度，跨行时在行尾关上、下一行重新打开
			String open = null;
			StringBuffer row = new StringBuffer();
			int rw = 0;
			for (int k = 0; k < line.length(); k++) {
				// A colour tag is nine chars, "<0x" plus six hex digits; it is copied whole and
				// adds no width, and k += 8 plus the loop step skips all nine.
				if (isOpen(line, k)) {
					open = line.substring(k, k + 9);
					row.append(open);
					k += 8;
					continue;
				}
				char c = line.charAt(k);
				// A '>' closes a tag only while one is open; otherwise it is an ordinary char with
				// width.
				if (c == '>' && open != null) {
					open = null;
					row.append(c);
					continue;
				}
				int cw = Tools.myFont.charWidth(c);
				// Wraps before a char that would pass the inner width w - 2*space, and rw > 0
				// keeps at least one char per row; for example, inner width 80 with 12-pixel chars
				// gives six chars per row, since a seventh makes 84.
				if (rw > 0 && rw + cw > w - space * 2) {
					// Closing the tag here and reopening it on the next row keeps each row's tags
					// balanced, which drawRow needs because it handles each row on its own.
					if (open != null)
						row.append('>');
					addRow(row.toString(), anchor, color, shadow);
					row.setLength(0);
					rw = 0;
					if (open != null)
						row.append(open);
				}
				row.append(c);
				rw += cw;
			}
			// The last row is added even when empty, so an empty line between seps still takes one
			// row of height.
			addRow(row.toString(), anchor, color, shadow);
		}
	}

	private void addRow(String row, int anchor, int color, int shadow) {
		// The four arrays grow together, so index i means the same row in each.
		rows = Tools.addToStrArr(rows, row);
		rowAnchor = Tools.addToIntArr(rowAnchor, anchor);
		rowColor = Tools.addToIntArr(rowColor, color);
		rowShadow = Tools.addToIntArr(rowShadow, shadow);
	}

	private static boolean isOpen(String s, int k) {
		// Requires all nine tag chars to be present; the six digits are not checked here, and
		// drawRow parses them as hex.
		return s.startsWith("<0x", k) && k + 9 <= s.length();
	}

	public void clearData() {
		rows = null;
		rowAnchor = rowColor = rowShadow = null;
		setTop();
	}

	public void setTop() {
		offY = 0;
		wait = HOLD;
	}

	public int getTextH() {
		return rows == null ? 0 : rows.length * Tools.FONT_ROW_SPACE;
	}

	private int getMaxOff() {
		// Maximum scroll is text height minus inner height, never below 0; for example, 10 rows of
		// 18 pixels (180) in an inner height of 100 gives 80.
		return Math.max(0, getTextH() - (h - space * 2));
	}

	public boolean isBottom() {
		return offY >= getMaxOff();
	}

	public void refershPage() {
		if (type == 1)
			step(false);
	}

	// 停 HOLD 次后每次滚 1 像素；loop 时到底停 HOLD 次再回到顶
	private void step(boolean loop) {
		if (wait > 0)
			wait--;
		else if (offY < getMaxOff()) {
			offY++;
			// Reaching the bottom reloads wait, so looping pauses at the bottom before setTop;
			// without loop, later calls only run wait down and then change nothing.
			if (offY >= getMaxOff())
				wait = HOLD;
		} else if (loop)
			setTop();
	}

	/** 1 向上翻一页，其他键向下翻一页 */
	public void keyPressed(int gameAction) {
		// A page is the inner height rounded down to whole rows, for example inner 100 with
		// 18-pixel rows gives 90; a box shorter than one row still pages by one row.
		int page = (h - space * 2) / Tools.FONT_ROW_SPACE * Tools.FONT_ROW_SPACE;
		if (page <= 0)
			page = Tools.FONT_ROW_SPACE;
		// Only Canvas.UP scrolls back; any other game action pages forward, clamped to getMaxOff.
		if (gameAction == Canvas.UP)
			offY = Math.max(0, offY - page);
		else
			offY = Math.min(getMaxOff(), offY + page);
	}

	public void paint(Graphics g) {
		if (rows == null)
			return;
		// The caller's clip is saved and restored around drawing; clipRect intersects with it, so
		// rows are cut both by the inner band and by the caller's clip.
		int cx = g.getClipX(), cy = g.getClipY();
		int cw = g.getClipWidth(), ch = g.getClipHeight();
		g.clipRect(x, y + space, w, h - space * 2);
		for (int i = 0; i < rows.length; i++) {
			int ry = y + space - offY + i * Tools.FONT_ROW_SPACE;
			// A row is drawn only if part of it overlaps the inner band between the two margins.
			if (ry + Tools.FONT_ROW_SPACE > y + space && ry < y + h - space)
				drawRow(g, i, ry);
		}
		g.setClip(cx, cy, cw, ch);
		// Automatic scrolling advances once per paint, so its speed follows the paint rate.
		if (type == 2 || type == 4)
			step(type == 2);
	}

	private void drawRow(Graphics g, int i, int ry) {
		String s = rows[i];
		int anchor = rowAnchor[i];
		int rx = x + space;
		// For centred or right anchors, the widths of tag text and closing '>' are subtracted,
		// because tags stay in the stored row but are never drawn.
		if ((anchor & (Graphics.HCENTER | Graphics.RIGHT)) != 0) {
			int sw = Tools.myFont.stringWidth(s);
			boolean span = false;
			for (int k = 0; k < s.length(); k++) {
				if (isOpen(s, k)) {
					sw -= Tools.myFont.substringWidth(s, k, 9);
					span = true;
					k += 8;
				} else if (span && s.charAt(k) == '>') {
					sw -= Tools.myFont.charWidth('>');
					span = false;
				}
			}
			// Centring uses the full width w, while right alignment keeps the right margin space.
			if ((anchor & Graphics.HCENTER) != 0)
				rx = x + (w - sw) / 2;
			else
				rx = x + w - space - sw;
		}
		// 分段画，遇到颜色标记换色
		int color = rowColor[i];
		boolean span = false;
		int k0 = 0;
		// k runs up to s.length() so the final segment is flushed; a segment ends at a tag open, a
		// tag close or the row end.
		for (int k = 0; k <= s.length(); k++) {
			boolean open = k < s.length() && isOpen(s, k);
			boolean close = span && k < s.length() && s.charAt(k) == '>';
			if (k == s.length() || open || close) {
				if (k > k0) {
					String seg = s.substring(k0, k);
					if (rowShadow[i] == -1) {
						g.setColor(color);
						g.drawString(seg, rx, ry, Graphics.TOP | Graphics.LEFT);
					} else
						MyTools.drawShadowStr(g, seg, rx, ry, color, rowShadow[i],
								Graphics.TOP | Graphics.LEFT);
					rx += Tools.myFont.stringWidth(seg);
				}
				span = open;
				// An open tag switches to its parsed colour, and a close or the row end restores
				// the row colour; k0 then skips the tag or '>'. For example, "<0x00FF00ab>c" draws
				// "ab" in the tag colour and "c" in the row colour.
				color = open ? Integer.parseInt(s.substring(k + 3, k + 9), 16)
						: rowColor[i];
				if (open)
					k += 8;
				k0 = k + 1;
			}
		}
	}
}
