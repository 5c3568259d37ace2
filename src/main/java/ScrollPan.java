/*
 * Lays out PanItem entries as a grid of cells and tracks which one is selected, plus the first
 * visible row. List types use one column and icons use several. The constructor first fits width
 * and height to a whole number of cells, then anchors x and y. Keys change the selection through
 * itemAction, and paint later moves firstRow so the selection is on screen. For the horizontal
 * strip, rollKey starts a slide that rollPaint animates ten pixels per frame. Touch input goes
 * through getPressedResult, which selects on the first press and enters on a second press of the
 * same cell, and through setDraggedY and dragged, which scroll by whole rows.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//无论哪种款式，起点都是ui的x,y
public class ScrollPan {
	/**
	 * Results of getPressedResult: a press outside the pan, a press inside that is not a confirm,
	 * or a second press on the selected cell.
	 */
	public static final byte PRESSED_NONE = 0;
	public static final byte PRESSED_CLOSE = 1;
	public static final byte PRESSED_ENTER = 2;

	public final static byte Type_List = 0;
	public final static byte Type_RectList = 1;
	public final static byte Type_Icon = 2;
	/**
	 * CommonItem.paint has no branch for this type, so it is laid out like a list but only items
	 * supplying their own paint draw anything.
	 */
	public final static byte Type_DefinedList = 3;

	private byte type;
	/**
	 * Pointer y from the last accepted drag step; dragged moves it only after a full
	 * FONT_ROW_SPACE of travel.
	 */
	private short draggedY;
	private Image hArrow;
	// param
	private boolean showSelect;

	public short xSpace;
	public short ySpace;
	// about whole size
	public short width;
	public short height;
	/**
	 * lines is the number of columns per row; rows is how many rows fit in the visible height.
	 */
	public byte lines;// 每行的项数
	public byte rows;
	// about single item icon size
	public short xSize;
	public short ySize;
	public short x;
	public short y;
	// list
	private PanItem[] items;

	private short selectIndex;
	/**
	 * Index of the top visible row; paint and dragged keep selectIndex inside rows firstRow to
	 * firstRow + rows - 1.
	 */
	private short firstRow;
	// icon roll
	private byte rollState;
	private byte offX;
	// style-->icon
	private boolean showChooseRect;
	private boolean showAmount;
	
	private boolean showName;

	public ScrollPan(byte type, int x, int y, int w, int h, int space,
			int smallSize, int anchor) {
		this.type = type;
		hArrow = MyTools.loadImage(hArrow, "/sys/arrow_h.png", MyTools.Pool_Game, true);

		setStyle(w, h, space, smallSize);

		{
			// Uses the fitted width and height, so the anchor aligns the trimmed box rather than
			// the requested w and h.
			int[] anchors = MyTools.anchor(width, height, x, y, w, h, anchor);
			this.x = (short) anchors[0];
			this.y = (short) anchors[1];
		}
		showSelect = true;
	}

	private void setStyle(int w, int h, int space, int smallSize) {
		if (type == Type_List || type == Type_RectList
				|| type == Type_DefinedList) {
			this.xSpace = 0;
			this.ySpace = (short) space;
			width = (short) w;
			height = processSize(h, space, smallSize);// 去掉下面多的那一部分
			lines = 1;
			// For lists, height is trimmed to whole item rows and rows counts them, while the
			// single column spans the full width.
			rows = processAm(h, space, smallSize);
			xSize = width;
			ySize = (short) smallSize;
		} else if (type == Type_Icon) {
			this.xSpace = (short) space;
			this.ySpace = (short) space;
			width = processSize(w, space, smallSize);
			height = processSize(h, space, smallSize);
			lines = processAm(w, space, smallSize);
			rows = processAm(h, space, smallSize);
			xSize = (short) smallSize;
			ySize = (short) smallSize;

			UI.initChooseRect();
			showChooseRect = true;
		}
	}

	public static short processSize(int v, int sp, int iconSize) {
		// Drops the leftover that cannot hold another cell. For v=100, sp=4 and iconSize=20, (104
		// % 24)=8, so the result is 92: four 20-pixel cells and three 4-pixel gaps.
		return (short) (v - (v + sp) % (iconSize + sp));
	}

	public static byte processAm(int v, int sp, int iconSize) {
		// Counts the cells that fit, adding one extra gap because the last cell needs none. For
		// the same numbers, 104 / 24 gives 4.
		return (byte) ((v + sp) / (iconSize + sp));
	}

	/**
	 * Adds one text-only item per string, with id, num and amount set to 0 and no icon or note
	 * image.
	 */
	public void addCommonStrItemArr(String[] describe) {
		if (describe != null) {
			for (byte i = 0; i < describe.length; i++)
				addCommonItem(0, 0, 0, describe[i], null, null);
		}
	}

	public void addCommonItem(int id, int num, int amount, String describe,
			byte[] iconPos, Image noteImg) {
		addItem(new CommonItem(id, num, amount, describe, iconPos, noteImg));
	}

	/**
	 * Grows the array by one and copies it on every add, keeping insertion order, which is also
	 * display order.
	 */
	public void addItem(PanItem item) {
		if (items == null)
			items = new PanItem[1];
		else {
			PanItem[] tmp = new PanItem[items.length + 1];
			System.arraycopy(items, 0, tmp, 0, items.length);
			items = tmp;
		}
		items[items.length - 1] = item;
	}

	public void clearItem() {
		items = null;
		refreshSelect(true);
	}

	/**
	 * With first, the selection returns to the top; otherwise it is clamped to the last item, or 0
	 * when the list is empty. firstRow is not touched here; paint corrects it.
	 */
	public void refreshSelect(boolean first) {
		if (first)
			selectIndex = 0;
		else if (items != null && items.length > 0) {
			if (selectIndex > items.length - 1)
				selectIndex = (short) (items.length - 1);
		} else
			selectIndex = 0;
	}

	public void setSelect(boolean show) {
		if (showSelect != show)
			showSelect = show;
	}

	public short getFirstRow() {
		return firstRow;
	}

	public void setShowChooseRect(boolean show) {
		this.showChooseRect = show;
	}
	
	public void setShowAmount(boolean show) {
		this.showAmount=show;
	}
	
	public void setShowName(boolean show) {
		this.showName=show;
	}

	/**
	 * When roll is true, moving past either end wraps to the other end.
	 */
	public void itemAction(int gameAction, boolean roll) {
		if (gameAction == Canvas.LEFT)
			leftItem(roll);
		else if (gameAction == Canvas.RIGHT)
			rightItem(roll);
		else if (gameAction == Canvas.UP)
			upItem(roll);
		else if (gameAction == Canvas.DOWN)
			downItem(roll);
	}

	private void leftItem(boolean roll) {
		if (items != null) {
			if (selectIndex > 0)
				selectIndex--;
			else if (roll)
				selectIndex = (short) (items.length - 1);
		}
	}

	private void rightItem(boolean roll) {
		if (items != null) {
			if (selectIndex < items.length - 1)
				selectIndex++;
			else if (roll)
				selectIndex = 0;
		}
	}

	/**
	 * Moves up one row; in the top row it steps back one item instead. For example, with lines=4,
	 * index 2 becomes 1.
	 */
	private void upItem(boolean roll) {
		if (items != null) {
			if (selectIndex >= lines)
				selectIndex -= lines;
			else if (selectIndex > 0)
				selectIndex--;
			else if (roll)
				selectIndex = (short) (items.length - 1);
		}
	}

	private void downItem(boolean roll) {
		if (items != null) {
			// With 10 items and lines=4, index 5 jumps to 9, index 7 steps to 8, and index 9 wraps
			// to 0 only when roll is set.
			if (selectIndex < items.length - lines)
				selectIndex += lines;
			else if (selectIndex + 1 <= items.length - 1)
				selectIndex++;
			else if (roll)
				selectIndex = 0;
		}
	}

	public void paint(Graphics g) {
		if (getSize() > 0) {
			// Scrolls just enough to show the selection. With lines=1, rows=5, firstRow=0 and
			// selectIndex=7, firstRow becomes 3, so items 3 to 7 are visible.
			if (selectIndex / lines < firstRow)
				firstRow = (short) (selectIndex / lines);
			if (selectIndex / lines > (firstRow + rows - 1))
				firstRow = (short) (selectIndex / lines - rows + 1);

			for (int i = firstRow * lines; i < items.length
					&& i < (firstRow * lines + rows * lines); i++) {
				int itemX = x + (xSize + xSpace) * (i % lines);
				// Row position is measured from firstRow, so the top visible row is drawn at y.
				int itemY = y + (i - (firstRow * lines)) / lines
						* (ySize + ySpace);
				items[i].paint(g, itemX, itemY,
						showSelect && selectIndex == i ? true : false);
			}

			drawHArrow(g);
		}

		Debug.deBugRect(g, x, y, width, height);
	}

	private void drawHArrow(Graphics g) {
		// Row count rounded up. For 10 items with 4 per row, this is 2 + 1 = 3.
		byte totalRows = (byte) (getSize() / lines + ((getSize() % lines) > 0 ? 1
				: 0));
		if (firstRow > 0) {
			// The arrow image holds two frames stacked vertically, each half its height. Frame 0
			// is drawn above the pan when rows are hidden above, and frame 1 is drawn below when
			// rows are hidden below. Both are offset by the scene's shock value.
			Tools.drawClipImg(g, hArrow, hArrow.getWidth(),
					hArrow.getHeight() / 2, 0, x + width / 2, y - 2
							- SceneCanvas.self.shock, Graphics.HCENTER | Graphics.BOTTOM);
		}

		if (firstRow < (totalRows - rows)) {
			Tools.drawClipImg(g, hArrow, hArrow.getWidth(),
					hArrow.getHeight() / 2, 1, x + width / 2, y + height + 2
							+ SceneCanvas.self.shock, Graphics.HCENTER | Graphics.TOP);
		}
	}

	/** ********************ROLL PAINT************************* */
	public void rollPaint(Graphics g) {
		if (getSize() > 0) {
			// Draws the selected item centred at x + width / 2 and its neighbours one cell pitch
			// apart. Only items within lines / 2 + 1 of the selection are drawn, and because roll
			// shifts x the whole strip slides.
			for (byte i = 0; i < getSize(); i++) {
				if (i >= selectIndex - lines / 2 - 1
						&& i <= selectIndex + lines / 2 + 1)
					items[i].paint(
							g,
							x + width / 2 - xSize / 2
									+ (xSize + xSpace) * (i-selectIndex),
							y, showSelect && selectIndex == i ? true : false);
			}
			roll();
		}

		Debug.deBugRect(g, x, y, width, height);
	}

	public boolean noRoll() {
		return rollState == 0;
	}

	private void roll() {
		// Each frame shifts the strip 10 pixels. With xSize=40 and xSpace=8, the pitch is 48, so
		// after five frames offX reaches 50 and the step completes.
		byte off = 10;
		if (rollState != 0) {
			if (rollState == Canvas.LEFT) {
				x += off;
				offX += off;
			} else if (rollState == Canvas.RIGHT) {
				x -= off;
				offX -= off;
			}

			// Once a full pitch has passed, the selection steps in rollState's direction and x is
			// pulled back by offX. The new selection then sits where the old one was, and the
			// highlight hidden by rollKey is shown again.
			if (Math.abs(offX) >= xSize + xSpace) {
				selectIndex = (short) MyTools.itemAction(selectIndex, 0,
						items.length - 1, rollState, true);
				rollState = 0;
				x -= offX;
				offX = 0;

				setSelect(true);
			}
		}
	}

	public void rollKey(int keyCode) {
		// Keys are ignored while a roll is running. A roll starts only if the new index would
		// differ from the current one.
		if (items != null && noRoll()) {
			if (keyCode == Canvas.LEFT || keyCode == Canvas.RIGHT) {
				short index = (short) MyTools.itemAction(selectIndex, 0,
						items.length - 1, keyCode, true);
				if (index != selectIndex) {
					setSelect(false);
					rollState = (byte) keyCode;
				}
			}
		}
	}

	/** *****************GET/SET*********************** */

	public int getSelectItemId() {
		// These getters return -1, 0 or null when nothing is selected or the list is empty.
		return items != null && selectIndex < items.length? items[selectIndex].getId() : -1;
	}

	public short getSelectItemNum() {
		return items != null && selectIndex < items.length ? items[selectIndex].getNum() : 0;
	}

	public int getSelectItemAmount() {
		return items != null && selectIndex < items.length ? items[selectIndex].getAmount() : 0;
	}

	public String getSelectItemName() {
		return items != null && selectIndex < items.length ? items[selectIndex].getName() : null;
	}

	public int getSize() {
		return items != null ? items.length : 0;
	}

	public void setSelectIndex(int selectIndex) {
		// Clamps the value into 0 to length - 1, or sets 0 when there are no items.
		this.selectIndex = (short) selectIndex;
		if (items != null) {
			if (this.selectIndex < 0)
				this.selectIndex = 0;
			if (this.selectIndex > items.length - 1)
				this.selectIndex = (short) (items.length - 1);
		} else
			this.selectIndex = 0;
	}

	public short getSelectIndex() {
		return selectIndex;
	}

	/** *****************controller*********************** */
	public byte getPressedResult(int px, int py) {
		// A press outside the pan reports PRESSED_CLOSE. A press inside that hits no visible cell,
		// or hits a gap, stays PRESSED_NONE.
		byte result = PRESSED_CLOSE;
		if (Tools.checkBoxInter(this.x, this.y, width, height, px, py, 1, 1)) {
			// get the index
			result = PRESSED_NONE;
			for (int i = firstRow * lines; i < getSize()
					&& i < (firstRow * lines + rows * lines); i++) {
				int itemX = this.x + (xSize + xSpace) * (i % lines);
				int itemY = this.y + (i - (firstRow * lines)) / lines
						* (ySize + ySpace);

				if (Tools.checkBoxInter(itemX, itemY, xSize, ySize, px, py, 1, 1)) {
					// Pressing the cell that is already selected confirms it; any other cell only
					// becomes the selection.
					if (i == selectIndex) {
						result = PRESSED_ENTER;
						break;
					}

					setSelectIndex(i);
					break;
				}
			}
		}
		return result;
	}

	public void setDraggedY(int y) {
		this.draggedY = (short) y;
	}

	public void dragged(int x, int y) {
		// Moving the pointer down scrolls back one row, and moving it up scrolls forward. The
		// selection is pulled into the visible window: with lines=1 and rows=5, moving firstRow
		// from 3 to 2 clamps a selection of 8 down to 6.
		if (Math.abs(draggedY - y) >= Tools.FONT_ROW_SPACE) {
			if (y > draggedY) {
				if (firstRow > 0) {
					firstRow--;

					if (selectIndex > (firstRow + rows) * lines - 1)
						selectIndex = (short) ((firstRow + rows) * lines - 1);
				}
			} else if (y < draggedY) {
				// The last valid firstRow is the rounded-up row count minus rows.
				if (firstRow < ((getSize() + lines - 1) / lines - rows)) {
					firstRow++;

					if (selectIndex < firstRow * lines)
						selectIndex = (short) (firstRow * lines);
				}

			}

			// The reference updates only after an accepted step, so slow movement accumulates
			// until it reaches the threshold.
			draggedY = (short) y;
		}
	}

	/**
	 * Inner class, so painting reads the pan's type, width, xSize, ySize and show flags directly.
	 */
	class CommonItem implements PanItem {
		private int id;
		private short num;
		private short amount;
		private String name;
		private byte[] iconPos;
		private Image noteImg;

		private byte iconSize;

		public CommonItem(int id, int num, int amount, String name,
				byte[] iconPos, Image noteImg) {
			this.id = id;
			this.num = (short) num;
			this.amount = (short) amount;
			this.name = name;
			this.iconPos = iconPos;
			this.noteImg = noteImg;

			if (iconPos != null) {
				// Looks up the icon's drawn size in GameData's tables by the first iconPos byte.
				// Without an icon, iconSize stays 0.
				short iconIndex = GameData.getIndexByByte(
						GameData.ImgIcon_Num, iconPos[0]);
				this.iconSize = GameData.ImgIcon_Size[iconIndex];
			}
		}

		public int getId() {
			return id;
		}

		public short getNum() {
			return num;
		}

		public short getAmount() {
			return amount;
		}

		public String getName() {
			return name;
		}

		public void paint(Graphics g, int itemX, int itemY, boolean pick) {
			if (type == Type_List) {
				int boxBg = 0x101920;
				int upColor = 0x62869E;
				int downColor = 0x263640;
				int strColor = upColor;

				byte off = 0;
				if (pick) {// choose style 0
					boxBg = 0x9CC6DE;
					upColor = 0xC2FF43;
					downColor = 0x35475F;
					strColor = downColor;

					// A selected list row is drawn 2 pixels wider on each side.
					off = 2;
				}

				// bg
				g.setColor(boxBg);
				g.fillRect(itemX - off, itemY + 1, xSize + off * 2, ySize - 2);
				// string
				MyTools.drawShadowStr(g, this.name, itemX + width / 2,
						itemY, upColor, downColor, strColor, Graphics.HCENTER | Graphics.TOP);
			} else if (type == Type_RectList) {
				int boxBg = 0x101920;
				int frameColor = 0x5D6E80;
				int upColor = 0x62869E;
				int downColor = 0x35475F;
				int strColor = upColor;
				if (pick) {// choose style 0
					boxBg = 0x9CC6DE;
					frameColor = 0xC2FF43;
					upColor = 0xC2FF43;
					downColor = 0x35475F;
					strColor = downColor;
				}

				// bg
				g.setColor(boxBg);
				g.fillRect(itemX, itemY, xSize, ySize);
				// frame
				g.setColor(frameColor);
				MyTools.drawRect(g, itemX, itemY, xSize, ySize);
				// string
				MyTools.drawShadowStr(g, this.name, itemX + width / 2, itemY
						+ (ySize - Tools.FONT_ROW_SPACE) / 2, upColor,
						downColor, strColor, Graphics.HCENTER | Graphics.TOP);
				// img
				if (noteImg != null)
					g.drawImage(noteImg, itemX + 5, itemY
							+ (ySize - Tools.FONT_ROW_SPACE) / 2,
							Graphics.LEFT | Graphics.TOP);
			} else if (type == Type_Icon) {
				// background
				if (pick) {
					g.setColor(0x9CC6DE);
					g.fillRect(itemX, itemY, xSize, ySize);

					if (showChooseRect)
						UI.drawChooseAni(g, itemX + xSize / 2, itemY + ySize
							/ 2);
				} else {
					g.setColor(0x3F5471);
					g.fillRect(itemX, itemY, xSize, ySize);
				}

				//icon
				UI.drawImgIcon(g, iconPos, itemX + xSize / 2, itemY + ySize
						/ 2, Graphics.HCENTER | Graphics.VCENTER, pick);

				// note img
				if (noteImg != null)
					g.drawImage(noteImg, itemX + xSize / 2 + iconSize / 2 + 1,
							itemY + ySize / 2 + iconSize / 2 + 1,
							Graphics.RIGHT | Graphics.BOTTOM);
				
				// amount
				if(showAmount)
					MyTools.drawNumberImage(g, MyTools.NumBlue, this.amount, itemX + xSize / 2,
							itemY + ySize / 2+ iconSize/2+2,
							Graphics.HCENTER | Graphics.TOP);
				//name
				if(showName&&pick)
					MyTools.drawShadowStr(g, this.name, itemX + xSize / 2,
							itemY + ySize+5, 0xFAFAFA, 0x243642,
							Graphics.HCENTER | Graphics.TOP);
			}
		}
	}
}
