/*
 * Base class for the game's menu screens. It holds the static state for which screen is open,
 * creates that screen, and provides the shared drawing helpers: title tabs, the bottom button bar,
 * framed boxes, weapon and armor stat bars, money, icons and resolution scaling. It also holds two
 * static sub-screens, game settings and help. intoUI, intoShopUI and intoExSmsUI set menuIndex and
 * the static ui, then UIPaint and UIKey forward each frame and key to ui until leaveUI calls
 * clear(). The sub-screens need a set order of calls: initGameSet before drawGameSet, initGameHelp
 * before drawing or keying help, and initChooseRect before drawChooseAni.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Subclasses supply paint and keyPressed, and the constructor lays out the bottom bar, so
 * SceneCanvas.self must have its size before any subclass is built.
 */
public abstract class UI {

	/**
	 * Values 0 to 4 double as frame indexes into the titlesys.png strip and into the five-name
	 * array in drawRightTop, so their order must stay in step with those.
	 */
	public static final byte Menu_Equip = 0;
	public static final byte Menu_Item = 1;
	public static final byte Menu_Task = 2;
	public static final byte Menu_Sys = 3;
	public static final byte Menu_Sms = 4;
	public static final byte Menu_State = 5;
	public static final byte Menu_Remould = 6;
	public static final byte Menu_Shop = 7;
	public static final byte Menu_Map = 10;
	public static final byte Menu_Challenge = 11;
	/**
	 * Count of menus drawn from the shared five-frame title strip; drawRightTop picks a strip
	 * frame only when menuIndex is below this.
	 */
	public static final byte MenuItemAm = 5;
	/**
	 * Screen that is open now; drawRightTop reads it once, on its first call per instance, to
	 * choose the title.
	 */
	public static byte menuIndex;

	/**
	 * Reset to 0 by clear().
	 */
	public static byte stateIndex;
	/**
	 * Cached by getTitleH; 0 means not yet computed.
	 */
	private static byte titleH;
	/** 是否处于短信拓展界面*/
	public static boolean inExSms;

	/**
	 * Stat values at which a bar is full; for example a weapon with maxBulAm 75 fills half the
	 * ammo bar.
	 */
	public static short WeaMaxBulAm=150;//弹药
	public static short WeaMaxAbility=1800;//杀伤
	/**
	 * Accuracy and rate are shown inverted against these maxima, so a smaller spread or a shorter
	 * reload gives a longer bar.
	 */
	public static short WeaMaxDev=18;//精准
	public static short WeaMaxAddBulTime=35;//频率
	public static short WeaMaxGunShot=330;//射速
	public static short ArmorMaxDef=12;//防御

	/**
	 * Lays out the bottom bar at once, which loads /sys/or.png and reads the screen size.
	 */
	public UI() {
		initBottom();
	}

	/**
	 * Title images are loaded on the first drawRightTop call and kept for the life of this
	 * instance.
	 */
	private Image rtMenuFont, rtTitleFont, rtTitleBg;
	private String rtDrawStr;
	private int rtTitleX, rtTitleY;
	/**
	 * Set after the first load, so the title chosen from menuIndex at that moment stays for this
	 * instance.
	 */
	private boolean rtReaded;

	/**
	 * Draws the tab at the top right. Menus 0 to 4 use one frame of the five-frame titlesys.png
	 * strip, while state, shop, remould and map each use their own image; when neither image field
	 * is set, the stored text is drawn with a shadow instead.
	 */
	public void drawRightTop(Graphics g) {
		if (!rtReaded) {
			rtTitleBg = MyTools.loadImage(null, "/sys/titlebg.png", MyTools.Pool_Ui, true);
			//主菜单里的相关状态菜单的标题
			if (menuIndex == Menu_State) {
				rtTitleFont = MyTools.loadImage(null, "/sys/titlestate.png", MyTools.Pool_Ui, true);
				rtDrawStr = "状态";
			} else if (menuIndex == Menu_Shop) {
				rtTitleFont = MyTools.loadImage(null, "/sys/titleshop.png", MyTools.Pool_Ui, true);
				rtDrawStr = "商店";
			} else if (menuIndex==Menu_Remould){
				rtTitleFont = MyTools.loadImage(null, "/sys/titleremould.png", MyTools.Pool_Ui, true);
				rtDrawStr = "改造";
			} else if (menuIndex==Menu_Map){
				rtTitleFont = MyTools.loadImage(null, "/sys/titlemap.png", MyTools.Pool_Ui, true);
				rtDrawStr = "地图";
			} else if (menuIndex == Menu_Equip || menuIndex == Menu_Item
			|| menuIndex == Menu_Task || menuIndex == Menu_Sys
			|| menuIndex == Menu_Sms) {
				rtMenuFont = MyTools.loadImage(null, "/sys/titlesys.png", MyTools.Pool_Ui, true);
				String[] menuList = {"装备", "道具", "任务", "系统", "商城"};
				rtDrawStr = menuList[menuIndex];
			}
			// The title's right edge sits 6 px in from the screen edge, and its vertical centre is
			// 2 px above the middle of the background.
			rtTitleX = SceneCanvas.self.width - 6;
			rtTitleY = rtTitleBg.getHeight() / 2 - 2;
			rtReaded = true;
		}
		g.drawImage(rtTitleBg, SceneCanvas.self.width, 0, Graphics.RIGHT | Graphics.TOP);
		if (rtMenuFont == null && rtTitleFont == null) {
			MyTools.drawShadowStr(g, rtDrawStr, rtTitleX, rtTitleY-Tools.FONT_ROW_SPACE/2, 0xffffff, 0x7393a8, Graphics.RIGHT | Graphics.TOP);
			g.setColor(0xffffff);
		} else {
			// Each frame is one fifth of the strip width; with a 200 px strip, menuIndex 2 draws
			// the part from x 80 to 120.
			if (menuIndex < MenuItemAm) {
				Tools.drawClipImg(g, rtMenuFont, rtMenuFont.getWidth() / 5, rtMenuFont.getHeight(), menuIndex,
						rtTitleX, rtTitleY, Graphics.RIGHT | Graphics.VCENTER);
			} else {
				g.drawImage(rtTitleFont, rtTitleX, rtTitleY, Graphics.RIGHT | Graphics.VCENTER);
			}
		}
	}

	/**
	 * Loads the background if it is not loaded yet, so callers can lay out before the first
	 * drawRightTop.
	 */
	public int getRightTopH() {
		rtTitleBg = MyTools.loadImage(rtTitleBg, "/sys/titlebg.png", MyTools.Pool_Ui, true);
		return rtTitleBg.getHeight();
	}

	/**
	 * 底部按钮栏
	 */
	private int bottomH, bottomY;
	/**
	 * Left button box, centred note box and right button box, separated and inset by space pixels.
	 */
	private int space, butW, noteX, noteW, leftX, rightX;
	/**
	 * Scrolling text inside the note box; screens set its text to show hints.
	 */
	public MyTools.ScrollStr ss;

	/**
	 * Worked example: on a 240x320 screen with or.png 60x20, each button frame is 20x20, so
	 * bottomH 30, bottomY 286, butW 30, rightX 206, noteX 38 and noteW 164. bottomH is raised to
	 * FONT_ROW_SPACE when that is taller.
	 */
	private void initBottom() {
		space = 4;
		bottomH = getImageORH()+10;
		if (bottomH < Tools.FONT_ROW_SPACE) {
			bottomH = Tools.FONT_ROW_SPACE;
		}
		bottomY = SceneCanvas.self.height - bottomH - space;
		butW = getImageORW()+10;
		leftX = space;
		rightX = SceneCanvas.self.width - butW - space;
		noteX = leftX + butW + space;
		// Subtracting noteX on both sides ends the note box one gap before the right button; 38 +
		// 164 = 202 = 206 - 4.
		noteW = SceneCanvas.self.width - (noteX) * 2;
		// The scroll text is inset 5 px on each side and centred vertically by one text row.
		ss = new MyTools.ScrollStr("", noteX + 5, bottomY + (bottomH - Tools.FONT_ROW_SPACE) / 2, noteW - 10,
				Tools.FONT_ROW_SPACE, 0xffffff, 0, Graphics.HCENTER | Graphics.TOP);
	}

	/**
	 * Draws the three boxes, then the button glyphs centred in the side boxes for the given TYPE_
	 * value, and the scroll text last so it is on top.
	 */
	public void drawBottom(Graphics g, byte type) {
		drawRect1(g, noteX, bottomY, noteW, bottomH);
		drawRect1(g, space, bottomY, butW, bottomH);
		drawRect1(g, rightX, bottomY, butW, bottomH);
		drawImageOR(g, type, space + butW / 2, bottomY + bottomH / 2, Graphics.HCENTER | Graphics.VCENTER,
				rightX + butW / 2, bottomY + bottomH / 2, Graphics.HCENTER | Graphics.VCENTER);
		ss.paint(g);
	}

	/**
	 * Includes the gap below the bar; in the 240x320 example this is 320 - 286 = 34.
	 */
	public int getBottomH() {
		return SceneCanvas.self.height - bottomY;
	}

	/**
	 * Three layers: a dark outline, a light ring 1 px in, and a dark centre 3 px in; the boxes
	 * need w and h of at least 6 for the centre to have size.
	 */
	public void drawRect1(Graphics g, int x, int y, int w, int h) {
		g.setColor(0x35475f);			//上下左右的边框颜色
		MyTools.drawRect(g, x, y, w, h);
		g.setColor(0x9cc6de);			//划边里的第一圈渐变颜色
		g.fillRect(x + 1, y + 1, w - 2, h - 2);
		g.setColor(0x35475f);			//划出来的中间的颜色
		g.fillRect(x + 3, y + 3, w - 6, h - 6);
	}

	/**
	 * Like drawRect1 but with a mid-blue centre, plus a dark band across rows inY to inY+inH,
	 * inset 5 px from each side.
	 */
	public void drawRect2(Graphics g, int x, int y, int w, int h, int inY, int inH) {
		g.setColor(0x35475f);			//上下左右的边框颜色
		MyTools.drawRect(g, x, y, w, h);
		g.setColor(0x9cc6de);			//划边里的第一圈渐变颜色
		g.fillRect(x + 1, y + 1, w - 2, h - 2);
		g.setColor(0x62869e);			//划出来的中间的颜色
		g.fillRect(x + 3, y + 3, w - 6, h - 6);
		g.setColor(0x35475f);			//划出来的中间的颜色
		g.fillRect(x + 5, inY, w - 10, inH);
	}

	/**
	 * When selected, the outline and light fill run 7 px past w, with a mid-blue strip in that
	 * extension; when not selected, a plain dark w by h box is drawn.
	 */
	public void drawRect3(Graphics g, int x, int y, int w, int h, boolean isSelect) {
		if (isSelect) {
			g.setColor(0x35475f);				//上下左右的边框颜色
			MyTools.drawRect(g, x - 1, y - 1, w + 5 + 2, h + 2);
			g.setColor(0x9cc6de);				//划边里的第一圈渐变颜色
			g.fillRect(x, y, w + 7, h);
			g.setColor(0x62869e);
			g.fillRect(x + w + 2, y + 2, 7, h - 4);
		} else {
			g.setColor(0x35475f);
			g.fillRect(x, y, w, h);
		}
	}

	/**
	 * 绘制武器相关属性信息
	 * @param srcWea 当前武器
	 * @param comWea 用于比较的武器
	 */
	public void drawWeaPro(Graphics g, Weapon srcWea, Weapon comWea, int x, int y, int maxLength) {

		// Draws nothing when both weapons are null; if only one is given, the other's values stay
		// 0.
		if (srcWea != null || comWea != null) {

			// weapro.png holds five stacked labels in the order ammo, damage, accuracy, rate and
			// shot speed, matching the value arrays.
			weaWord = MyTools.loadImage(weaWord, "/sys/weapro.png", MyTools.Pool_Ui, true);
			short[] srcValue = new short[5];
			short[] comValue = new short[5];	//用于比较的武器的属性
			short[] maxValue = new short[5];

			maxValue[0] = WeaMaxBulAm;
			maxValue[1] = WeaMaxAbility;
			maxValue[2] = WeaMaxDev;
			maxValue[3] = WeaMaxAddBulTime;
			maxValue[4] = WeaMaxGunShot;

			if (srcWea != null) {
				srcValue[0] = srcWea.maxBulAm;
				srcValue[1] = srcWea.ability;
				// Uses the last deviationArr entry; a final deviation of 6 shows as 18 - 6 = 12 of
				// 18.
				srcValue[2] = (short) (WeaMaxDev - srcWea.deviationArr[srcWea.deviationArr.length - 1]);
				// Integer division truncates; an addBulTime of 1550 shows as 35 - 15 = 20.
				srcValue[3] = (short) (WeaMaxAddBulTime - srcWea.addBulTime / 100);
				srcValue[4] = srcWea.gunShot;
			}

			if (comWea != null) {
				comValue[0] = comWea.maxBulAm;
				comValue[1] = comWea.ability;
				comValue[2] = (short) (WeaMaxDev - comWea.deviationArr[comWea.deviationArr.length - 1]);
				comValue[3] = (short) (WeaMaxAddBulTime - comWea.addBulTime / 100);
				comValue[4] = comWea.gunShot;
			}

			// Each row is offset by one label height plus 2; with a 100 px image the rows sit at
			// 0, 22, 44, 66 and 88.
			for (byte i = 0; i < srcValue.length; i++) {
				short offY = (short) ((weaWord.getHeight() / 5 + 2) * i);
				Tools.drawClipImg(g, weaWord, weaWord.getWidth(), weaWord.getHeight() / 5, i, x, y + offY, Graphics.LEFT | Graphics.TOP);
				// The bar starts 5 px right of the label and 5 px down, and shows the difference
				// only when a comparison weapon exists.
				drawEquipProBar(g, srcValue[i], comValue[i], maxValue[i], 0, weaWord.getWidth() + x + 5, y
						+ 5 + offY, maxLength, comWea != null);
			}
		}

	}

	/**
	 * Same values as drawWeaPro but draws only the stat at index, which must be 0 to 4, at (x, y)
	 * with no row offset.
	 */
	public void drawWeaProByIndex(Graphics g, Weapon srcWea, Weapon comWea, int x, int y, int maxLength,int index) {

		if (srcWea != null ||
				comWea != null) {
			weaWord = MyTools.loadImage(weaWord, "/sys/weapro.png", MyTools.Pool_Ui, true);
			short[] srcValue = new short[5];
			short[] comValue = new short[5];
			short[] maxValue = {UI.WeaMaxBulAm,UI.WeaMaxAbility,UI.WeaMaxDev,UI.WeaMaxAddBulTime,UI.WeaMaxGunShot};

			if (srcWea != null) {
				srcValue[0] = srcWea.maxBulAm;
				srcValue[1] = srcWea.ability;
				srcValue[2] = (short) (WeaMaxDev - srcWea.deviationArr[srcWea.deviationArr.length - 1]);
				srcValue[3] = (short) (WeaMaxAddBulTime - srcWea.addBulTime / 100);
				srcValue[4] = srcWea.gunShot;
			}

			if (comWea != null) {
				comValue[0] = comWea.maxBulAm;
				comValue[1] = comWea.ability;
				comValue[2] = (short) (WeaMaxDev - comWea.deviationArr[comWea.deviationArr.length - 1]);
				comValue[3] = (short) (WeaMaxAddBulTime - comWea.addBulTime / 100);
				comValue[4] = comWea.gunShot;
			}

			Tools.drawClipImg(g, weaWord, weaWord.getWidth(), weaWord.getHeight() / 5, index, x, y, Graphics.LEFT | Graphics.TOP);

			drawEquipProBar(g, srcValue[index], comValue[index], maxValue[index],
					0, weaWord.getWidth() + x + 5, y + 5,
					maxLength, comWea != null);
		}
	}
	private Image weaWord;

	/**
	 * Label width, so callers can place bars before anything is drawn.
	 */
	public int getWeaProW() {
		weaWord = MyTools.loadImage(weaWord, "/sys/weapro.png", MyTools.Pool_Ui, true);
		return weaWord.getWidth();
	}

	/**
	 * Height of one of the five labels.
	 */
	public int getWeaProH() {
		weaWord = MyTools.loadImage(weaWord, "/sys/weapro.png", MyTools.Pool_Ui, true);
		return weaWord.getHeight() / 5;
	}

	/**
	 * Full label image plus 8 px, which equals the four 2 px row gaps of drawWeaPro; a 100 px
	 * image gives 108.
	 */
	public int getWeaProTotalH() {
		weaWord = MyTools.loadImage(weaWord, "/sys/weapro.png", MyTools.Pool_Ui, true);
		return weaWord.getHeight() + 8;
	}

	private Image defWord;

	/**
	 * Single-row form of drawWeaPro for armor defence, scaled against ArmorMaxDef, with a missing
	 * armor counting as 0.
	 */
	public void drawArmorPro(Graphics g, Armor srcArm, Armor comArm, int x, int y, int maxLength) {
		if (srcArm != null || comArm != null) {
			defWord = MyTools.loadImage(defWord, "/sys/defword.png", MyTools.Pool_Ui, true);

			short srcValue = 0;
			short comValue = 0;
			if (srcArm != null) {
				srcValue = srcArm.getDef();
			}
			if (comArm != null) {
				comValue = comArm.getDef();
			}
			g.drawImage(defWord, x, y, Graphics.LEFT | Graphics.TOP);
			drawEquipProBar(g, srcValue, comValue, ArmorMaxDef, 0, defWord.getWidth()
					+ x + 5, y + 5, maxLength, comArm != null);
		}
	}

	private Image moneyIcon;

	/**
	 * LEFT: icon at x and number 3 px after the icon. RIGHT: number ends at x and the icon is
	 * placed left of it by the digit count times NumBlueW plus 3, so 1234 with 7 px glyphs puts
	 * the icon at x - 31. TOP centres the number on the icon's height, VCENTER puts both at y, and
	 * BOTTOM lifts the number by half the height difference.
	 */
	public void drawMoney(Graphics g, int num, int x, int y, int anchor) {
		moneyIcon = MyTools.loadImage(moneyIcon, "/sys/money.png", MyTools.Pool_Ui, true);
		short imgX = 0, imgY = 0, numX = 0, numY = 0;
		if ((anchor & Graphics.LEFT) == Graphics.LEFT) {
			imgX = (short) (x);
			numX = (short) (x + moneyIcon.getWidth() + 3);
		} else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
			imgX = (short) (x - MyTools.NumBlueW * Tools.getNumberLength(num) - 3);
			numX = (short) (x);
		}

		if ((anchor & Graphics.TOP) == Graphics.TOP) {
			imgY = (short) y;
			numY = (short) ((moneyIcon.getHeight() - MyTools.NumBlueH) / 2 + y);
		} else if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
			imgY = (short) y;
			numY = (short) y;
		} else if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
			imgY = (short) (y);
			numY = (short) (y - (moneyIcon.getHeight() - MyTools.NumBlueH) / 2);
		}

		g.drawImage(moneyIcon, imgX, imgY, anchor);
		MyTools.drawNumberImage(g, MyTools.NumBlue, num, numX, numY, anchor);
	}

	/**
	 * Loads the icon if needed so layouts can size rows around it.
	 */
	public int getMoneyIconH() {
		moneyIcon = MyTools.loadImage(moneyIcon, "/sys/money.png", MyTools.Pool_Ui, true);
		return moneyIcon.getHeight();
	}

	/** 图标图片缓存，每类图标占亮、暗两个位置 */
	private static Image[] iconArr;

	/**
	 * 绘制图标
	 * 
	 * @param pos[0] 图标分类id
	 * @param pos[1] 图标索引
	 */
	public static void drawImgIcon(Graphics g, byte[] pos, int x, int y, int anchor,boolean light) {
		//取得图标类型的标号
		short index=GameData.getIndexByByte(GameData.ImgIcon_Num,pos[0]);
		
		//取得图片存放的位置
		byte iconArrIndex=(byte)(index*2+(light?0:1));
		
		// Two slots per category from ImgIcon_Num, light at index*2 and dark at index*2+1, so dark
		// category 3 is slot 7; clear() drops the array. Frames are square, ImgIcon_Size pixels
		// each, and pos[1] counts from 1.
		if (iconArr==null) {
			iconArr=new Image[GameData.ImgIcon_Num.length*2];
		}
		
		if (iconArr[iconArrIndex]==null) {
			
			String filePath;
			
			// With no second file, given as null or "0", the light and dark slots both load the
			// first file.
			if (GameData.ImgIcon_File2[index]==null||GameData.ImgIcon_File2[index].equals("0")) {
			
				filePath="/icon/"+GameData.ImgIcon_File1[index];
			
			} else {
			
				filePath="/icon/"+(light?GameData.ImgIcon_File1[index]:GameData.ImgIcon_File2[index]);
			
			}
			
			// Loaded with Pool_Game, not the Pool_Ui group that clear() releases.
			iconArr[iconArrIndex]=MyTools.loadImage(null,filePath,MyTools.Pool_Game,true);
		
		}
		
		//当图的位置确认以后使用相应的图标进行背包物品图标的绘制
		Tools.drawClipImg(g, iconArr[iconArrIndex],GameData.ImgIcon_Size[index],
				GameData.ImgIcon_Size[index],pos[1]-1,x,y,anchor);
		
	}

	/**
	 * Shared animated selection frame; initChooseRect must run before drawChooseAni.
	 */
	private static Animate chooseRect;

	public static void initChooseRect() {
		if (chooseRect == null) {
			chooseRect = MyTools.loadAni(null, "/sys/chooserect.av", MyTools.Pool_Ui, true);
		}
	}

	/**
	 * Paints the current frame, then advances only every third threadStep, so the animation runs
	 * at a third of the tick rate.
	 */
	public static void drawChooseAni(Graphics g, int x, int y) {
		chooseRect.setPosition(x, y);
		chooseRect.paint(g);
		if (SceneCanvas.self.threadStep % 3 == 0) {
			chooseRect.nextFrame(true);
		}
	}

	/**LEFT,RIGHT,HCENTER*/
	public static void drawProValue(Graphics g, int curValue, int maxValue, int x, int y, int anchor) {
		// Widths assume every glyph is NumBlueW and the slash is glyph 10. For HCENTER with 45/120
		// and 6 px glyphs, 45 is centred at x-9, the slash at x and 120 at x+12, so the parts
		// touch.
		int curLength = Tools.getNumberLength(curValue) * MyTools.NumBlueW;
		int maxLength = Tools.getNumberLength(maxValue) * MyTools.NumBlueW;
		int slashLength = MyTools.NumBlueW;
		//数字图片中索引10为斜杠
		if ((anchor & Graphics.LEFT) == Graphics.LEFT) {
			MyTools.drawNumberImage(g, MyTools.NumBlue, curValue, x, y, anchor);
			MyTools.drawNumImgByIndex(g, MyTools.NumBlue, 10, x + curLength, y, anchor);
			MyTools.drawNumberImage(g, MyTools.NumBlue, maxValue, x + curLength + slashLength, y, anchor);
		} else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
			MyTools.drawNumberImage(g, MyTools.NumBlue, curValue, x - slashLength / 2 - curLength / 2, y, anchor);
			MyTools.drawNumImgByIndex(g, MyTools.NumBlue, 10, x, y, anchor);
			MyTools.drawNumberImage(g, MyTools.NumBlue, maxValue, slashLength / 2 + x + maxLength / 2, y, anchor);
		} else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
			MyTools.drawNumberImage(g, MyTools.NumBlue, curValue, x - maxLength - slashLength, y, anchor);
			MyTools.drawNumImgByIndex(g, MyTools.NumBlue, 10, x - maxLength, y, anchor);
			MyTools.drawNumberImage(g, MyTools.NumBlue, maxValue, x, y, anchor);
		}
	}

	/**
	 * An 8 px black box with a light outline, a 3 px track in maxColor, and a current part
	 * proportional to curValue; with barLength 104, 30 of 60 fills 50 px.
	 */
	public static void drawRoleProBar(Graphics g, int curValue, int curColor, int maxValue, int maxColor, int x, int y, int barLength) {
		g.setColor(0x0);
		g.fillRect(x, y, barLength, 8);
		g.setColor(0xc1eaff);
		MyTools.drawRect(g, x, y, barLength, 8);
		g.setColor(maxColor);
		g.fillRect(x + 2, y + 2, barLength - 4, 3);
		g.setColor(curColor);
		g.fillRect(x + 2, y + 2, (barLength - 4) * curValue / maxValue, 3);
	}

	/**
	 * 绘制装备属性条，有比较对象时显示差值
	 */
	public static void drawEquipProBar(Graphics g, int srcValue, int comValue, int maxValue, int maxColor, int x, int y, int barLen,
			boolean haveCom) {
		byte barH = 5;
		byte numOffY = 3;
		// Inner length is barLen - 4; with barLen 104, a value of 900 out of 1800 gives 50 px.
		short srcLen = (short) ((barLen - 4) * srcValue / maxValue);
		g.setColor(0x029bea);
		g.fillRect(x + 2, y, srcLen, barH);
		short offLen;
		if (haveCom) {
			// The difference is scaled and truncated toward zero; a nonzero difference too small
			// to show, such as 10 of 1800 on 100 px, is forced to 1 or -1 px so it stays visible.
			offLen = (short) ((barLen - 4) * (comValue - srcValue) / maxValue);
			if (offLen == 0) {
				if (comValue - srcValue > 0) {
					offLen = 1;
				} else if (comValue - srcValue < 0) {
					offLen = -1;
				}
			}
			// Gain: a green segment follows the blue bar, the value is drawn after both, and the
			// difference is drawn in green after the value's digits.
			if (offLen >= 0) {
				MyTools.drawSignNumberImage(g, MyTools.NumBlue, srcValue, (x + 2 + srcLen + offLen + 2), y + numOffY, Graphics.VCENTER);
				if (offLen > 0) {
					g.setColor(0x81bd2f);
					g.fillRect(x + 2 + srcLen, y, offLen, barH);
					MyTools.drawSignNumberImage(g, MyTools.NumGreen, comValue - srcValue, (x + 2 + srcLen + offLen + 2) + 1 + Tools.getNumberLength(srcValue)
							* MyTools.NumBlueW, y + numOffY, Graphics.VCENTER);
				}
			} else if (offLen < 0) {
				// Loss: the red segment covers the end of the blue bar, so the bar appears to end
				// at the comparison value; the value and the red difference follow the blue bar.
				MyTools.drawSignNumberImage(g, MyTools.NumBlue, srcValue, (x + 2 + srcLen + 2), y + numOffY, Graphics.VCENTER);
				offLen = (short) Math.abs(offLen);
				g.setColor(0xd82828);
				g.fillRect(x + 2 + srcLen - offLen, y, offLen, barH);
				MyTools.drawSignNumberImage(g, MyTools.NumRed, comValue - srcValue, (x + 2 + srcLen + 2) + 1 + Tools.getNumberLength(srcValue)
						* MyTools.NumBlueW, y + numOffY, Graphics.VCENTER);
			}
		} else {
			// With no comparison, only the value is drawn after the bar.
			MyTools.drawSignNumberImage(g, MyTools.NumBlue, srcValue, (x + 2 + srcLen + 2), y + numOffY, Graphics.VCENTER);
		}
	}

	/** 满屏幕工具条*/
	public static void drawImageOR(Graphics g, byte type) {
		// Places the button glyphs 3 px in from the bottom-left and bottom-right corners of the
		// screen.
		drawImageOR(g, type, 3, SceneCanvas.self.height - 3, Graphics.LEFT | Graphics.BOTTOM, SceneCanvas.self.width - 3, SceneCanvas.self.height - 3,
				Graphics.RIGHT | Graphics.BOTTOM);
	}

	/**
	 * or.png has three equal frames, 0 OK, 1 close and 2 return; OK goes in the left slot, and
	 * return or close in the right slot, chosen by type.
	 */
	public static void drawImageOR(Graphics g, byte type, int leftX, int leftY, int leftAnchor, int rightX, int rightY, int rightAnchor) {
		okReturn = MyTools.loadImage(okReturn, "/sys/or.png", MyTools.Pool_Game, true);
		if (type == TYPE_Ok || type == TYPE_OkReturn || type == TYPE_OkClose) {
			Tools.drawClipImg(g, okReturn, okReturn.getWidth() / 3, okReturn.getHeight(), 0, leftX, leftY, leftAnchor);
		}
		if (type == TYPE_Return || type == TYPE_OkReturn) {
			Tools.drawClipImg(g, okReturn, okReturn.getWidth() / 3, okReturn.getHeight(), 2, rightX, rightY, rightAnchor);
		}
		if (type == TYPE_Close || type == TYPE_OkClose) {
			Tools.drawClipImg(g, okReturn, okReturn.getWidth() / 3, okReturn.getHeight(), 1, rightX, rightY, rightAnchor);
		}
	}

	private static Image okReturn;

	/**
	 * Width of one of the three or.png frames.
	 */
	public static int getImageORW() {
		okReturn = MyTools.loadImage(okReturn, "/sys/or.png", MyTools.Pool_Game, true);
		return okReturn.getWidth() / 3;
	}

	public static int getImageORH() {
		okReturn = MyTools.loadImage(okReturn, "/sys/or.png", MyTools.Pool_Game, true);
		return okReturn.getHeight();
	}

	public static void drawStrOR(Graphics g, byte type, String leftStr, String rightStr) {
		drawStrOR(g, type, leftStr, rightStr, 3, SceneCanvas.self.height - 3, SceneCanvas.self.width - 3, SceneCanvas.self.height - 3);
	}

	/**
	 * Text form of the bar: left text for TYPE_Ok and TYPE_OkReturn, right text for TYPE_Return
	 * and TYPE_OkReturn, so the close types draw no text here.
	 */
	public static void drawStrOR(Graphics g, byte type, String leftStr, String rightStr, int leftX, int leftY, int rightX, int rightY) {
		g.setColor(0xc9c9c9);
		if (type == TYPE_Ok || type == TYPE_OkReturn) {
			g.drawString(leftStr, leftX, leftY, Graphics.LEFT | Graphics.BOTTOM);
		}
		if (type == TYPE_Return || type == TYPE_OkReturn) {
			g.drawString(rightStr, rightX, rightY, Graphics.RIGHT | Graphics.BOTTOM);
		}
	}

	/**
	 * Dark fill with an outline that is bright green when light is set and grey-blue otherwise.
	 */
	public static void drawItemRect(Graphics g, int x, int y, int w, int h, boolean light) {
		int color2 = 0x5d6e80;
		if (light) {
			color2 = 0xc2ff43;
		}
		g.setColor(0x101920);
		g.fillRect(x, y, w, h);
		g.setColor(color2);
		MyTools.drawRect(g, x, y, w, h);
	}

	/**
	 * With no hidden image, showImg is returned whatever isSelect is.
	 */
	public static Image chooseImg(Image showImg, Image hiddenImg, boolean isSelect) {
		return hiddenImg == null ? showImg : (isSelect ? showImg : hiddenImg);
	}

	/**
	 * Centres the text vertically in the band of height getTitleH.
	 */
	public static void drawTitle(Graphics g, String title) {
		MyTools.drawShadowStr(g, title, SceneCanvas.self.width / 2, (getTitleH() - Tools.FONT_ROW_SPACE) / 2, 0xc2ff43, 0x35475f, Graphics.HCENTER | Graphics.TOP);
	}

	/**
	 * h(60) scaled to the screen, but at least one text row, then cached; a 208 px tall screen
	 * gives 39.
	 */
	public static byte getTitleH() {
		if (titleH == 0) {
			titleH = (byte) h(60);
			if (titleH < Tools.FONT_ROW_SPACE) {
				titleH = (byte) Tools.FONT_ROW_SPACE;
			}
		}
		return titleH;
	}

	/**
	 * 按照240×320分辨率的坐标换算
	 */
	public static int w(int v) {
		// Scales down only; on a 176 px wide screen w(120) is 88, and on wider screens v is
		// returned as it is.
		return SceneCanvas.self.width < 240 ? SceneCanvas.self.width * v / 240 : v;
	}

	public static int h(int v) {
		return SceneCanvas.self.height < 320 ? SceneCanvas.self.height * v / 320 : v;
	}

	/**
	 * Screen that is open now; while it is null, UIPaint and UIKey do nothing.
	 */
	public static UI ui;

	public abstract void paint(Graphics g);

	/**
	 * 重载ui时，注意相应的类里是否有继承类，有则调用父类的keyPressed(int button)
	 * 
	 */
	public abstract void keyPressed(int gameAction);

	/**
	 * 公用按钮是如下效果
	 * Ok | Close
	 * Ok | Return
	 * null | Return
	 * 其它形式另外定义
	 */
	public static final byte TYPE_Ok = 1;
	/**
	 * These TYPE_ values select the buttons drawn by drawImageOR, drawStrOR and drawBottom.
	 */
	public static final byte TYPE_Return = 2;
	public static final byte TYPE_Close = 3;
	public static final byte TYPE_OkReturn = 4;
	public static final byte TYPE_OkClose = 5;

	/**
	 * menuIndex is set before the screen is built so that drawRightTop sees it. An index with no
	 * branch leaves ui as it was but still switches gameState to GAME_UI.
	 */
	public static void intoUI(byte index) {
		byte oldIndex = menuIndex;
		menuIndex = index;
		if (index == Menu_Equip) {
			ui = new UIEquip();
		} else if (index == Menu_Item) {
			ui = new UIItem();
		} else if (index == Menu_Task) {
			ui = new UITask();
		} else if (index == Menu_Sys) {
			ui = new UISys();
		} else if (index == Menu_Sms) {
			ui = new UISms();
		} else if (index == Menu_State) {
			ui = new UIState();
		} else if (index == Menu_Remould) {
			// Remould opens only if some weapon (Type_Weapon) other than a knife is in the
			// team bag or worn. Otherwise a message is shown and ui, gameState and menuIndex stay
			// as they were.
			boolean allowRem = false;
			// A null team bag skips this loop, and worn slots may be null, which the second loop
			// checks.
			for (byte i = 0; Data.teamEquip != null&& i < Data.teamEquip.length; i++) {
				if (Data.teamEquip[i].equipType == Equip.Type_Weapon&& ((Weapon) Data.teamEquip[i]).weaponType != Weapon.Weapon_Knife) {
					allowRem = true;
					break;
				}
			}
			if (!allowRem) {
				for (byte i = 0; i < Data.player.curEquip.length; i++) {
					if (Data.player.curEquip[i] != null&& Data.player.curEquip[i].equipType == Equip.Type_Weapon&& ((Weapon) Data.player.curEquip[i]).weaponType != Weapon.Weapon_Knife) {
						allowRem = true;
						break;
					}
				}
			}
			if (!allowRem) {
				menuIndex = oldIndex;
				Message.showShortMsg("背包中没有可以改造的武器！");
				return;
			}
			ui = new UIRemould();
		} else if (index == Menu_Map) {
			//地图UI
			ui = new UIMap();
		} else if (index == Menu_Challenge) {
			ui = new UIChallenge();
		}
		// Reached for every index except a refused remould, which returns early.
		SceneCanvas.self.game.gameState = Game.GAME_UI;
	}

	/** 进入商店UI */
	public static void intoShopUI(byte type, int num, byte from) {
		// num is narrowed to byte for the UIShop constructor.
		menuIndex = Menu_Shop;
		ui = new UIShop(type, (byte) num, from);
		SceneCanvas.self.game.gameState = Game.GAME_UI;
	}

	/**
	 * 进入短信拓展UI界面
	 * @param smsNum 短信编号
	 */
	public static void intoExSmsUI(byte smsNum) {
		// Leaves gameState as it is and sets inExSms so that leaveUI does not switch to walking.
		menuIndex = Menu_Sms;
		ui = new UISms(smsNum);
		inExSms = true;
	}

	/** 离开UI */
	public static void leaveUI() {
		// Leaving the extended SMS view keeps gameState; both paths then call clear, which sets ui
		// to null and menuIndex to Menu_Equip.
		if (inExSms) { //返回到短信条列UI
			inExSms = false;
		} else {
			SceneCanvas.self.game.gameState = Game.GAME_WALK;
		}
		clear();
	}

	/**
	 * Fills the screen with the dark background before the screen paints over it.
	 */
	public static void UIPaint(Graphics g) {
		if (ui != null) {
			g.setColor(0x0d1927);
			g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
			ui.paint(g);
		}
	}

	public static void UIKey(int keyCode) {
		if (ui != null) {
			ui.keyPressed(keyCode);
		}
	}

	/**
	 * Resets all static screen state and drops the icon cache.
	 */
	public static void clear() {
		ui = null;
		iconArr = null;
		stateIndex = 0;
		menuIndex = Menu_Equip;
		inExSms = false;
		// Pool_Ui is the group the UI images above are loaded with.
		MyTools.clearPool(MyTools.Pool_Ui);
	}

	/**
	 * Layout of the settings rows, set by initGameSet and zeroed by clearGameSet.
	 */
	private static int mRectX, mRectY, mRectW, mRectH, mWordX, mWordY, rowSpY;
	private static byte curChoose; //当前选择索引

	/**初始化系统设置相关属性*/
	public static void initGameSet() {
		// Worked example: width 240 and FONT_ROW_SPACE 16 give rows 220 wide and 26 high, placed
		// 31 px apart under the title band.
		mRectX = 10;
		mRectW = SceneCanvas.self.width - mRectX * 2;
		mRectY = getTitleH();
		mRectH = Tools.FONT_ROW_SPACE + 10;
		mWordX = mRectX + 10;
		mWordY = mRectY + mRectH / 2;
		rowSpY = mRectH + 5;
		// Without music only the sound row is shown, so it is the one chosen.
		curChoose = (byte) (GameData.music ? 0 : 1);
	}

	public static void drawGameSet(Graphics g) {
		String str, swit;
		int switColor, sp;
		// The music row shows only if GameData.music is set and the sound row only if
		// GameData.sound is set; the sound row keeps its second-row offset even when the music row
		// is hidden.
		for (byte i = 0; i <= 1; i++) {
			if ((i == 0 && GameData.music) || (i == 1 && GameData.sound)) {
				str = "";
				swit = "";
				switColor = 0x000000;
				sp = rowSpY * i;
				if (i == 0) {
					str = "音乐";
					swit = Data.musicSwitch ? "开" : "关";
					switColor = Data.musicSwitch ? 0x00ff00 : 0xff0000;
				} else if (i == 1) {
					str = "音效";
					swit = Data.soundSwitch ? "开" : "关";
					switColor = Data.soundSwitch ? 0x00ff00 : 0xff0000;
				}
				// The chosen row gets the bright outline and white label.
				drawItemRect(g, mRectX, mRectY + sp, mRectW, mRectH, i == curChoose);
				if (i == curChoose) {
					g.setColor(0xffffff);
				} else {
					g.setColor(0x62869e);
				}
				g.drawString(str, mWordX, mWordY - Tools.FONT_ROW_SPACE / 2 + sp, Graphics.LEFT | Graphics.TOP);
				g.setColor(switColor);
				g.drawString(swit, mRectX + mRectW / 2, mWordY - Tools.FONT_ROW_SPACE / 2 + sp, Graphics.HCENTER | Graphics.TOP);
			}
		}
	}

	/** 确认键切换当前选项的开关，上下键（1、6）在音乐与音效间切换 */
	public static void keyGameSet(int keyCode) {
		// Toggling music calls playMusic so the change is heard at once; the sound flag is only
		// flipped.
		if (keyCode == Key.LEFT_SOFT || keyCode == Canvas.FIRE) {
			if (curChoose == 0) {
				Data.musicSwitch = !Data.musicSwitch;
				SceneCanvas.playMusic();
			} else if (curChoose == 1) {
				Data.soundSwitch = !Data.soundSwitch;
			}
		} else if (keyCode == Canvas.UP || keyCode == Canvas.DOWN) {
			// Moving between rows is allowed only when both rows are shown.
			if (GameData.music && GameData.sound) {
				curChoose = (byte) MyTools.itemAction(curChoose, 0, 1, keyCode, true);
			}
		}
	}

	/**
	 * The hit areas match the drawn rows; the first tap on a row selects it and a second tap
	 * toggles it.
	 */
	public static void pointerGameSet(int x, int y) {
		if (MyTools.checkPointArea(x, y, new short[] { (short) mRectX, (short) mRectY, (short) mRectW, (short) mRectH })) {
			if(curChoose != 0){
				curChoose = 0;
			}else{
				keyGameSet(Key.LEFT_SOFT);
			}
		} else if (MyTools.checkPointArea(x, y, new short[] { (short) mRectX, (short) (mRectY + rowSpY), (short) mRectW, (short) mRectH })) {
			if(curChoose != 1){
				curChoose = 1;
			}else{
				keyGameSet(Key.LEFT_SOFT);
			}
		}
	}

	/**
	 * Call initGameSet again before drawing after this.
	 */
	public static void clearGameSet() {
		mRectX = mRectY = mRectW = mRectH = mWordX = mWordY = rowSpY = 0;
		curChoose = 0;
	}

	/**
	 * The help screen is either the list of topics or the text of one topic.
	 */
	private static final byte Help_Item = 0, Help_Con = 1;
	private static String[] helpName, helpCon;
	private static ScrollPan helpSp;
	private static ScrollText helpSt;
	private static byte helpState;

	/** 初始化游戏帮助 */
	public static void initGameHelp() {
		// Each entry between the help: and helpEnd markers is split on a tab into a name and its
		// content, kept in the parallel arrays helpName and helpCon.
		String file = Tools.readUTFFile("/data/help.txt"); //由文本手册来编辑帮助功能
		String[][] help = Tools.getStrLineArrEx2(file, "help:", "helpEnd", null, "\t");
		for (byte i = 0; i < help.length; i++) {
			helpName = Tools.addToStrArr(helpName, help[i][0]);
			helpCon = Tools.addToStrArr(helpCon, help[i][1]);
		}
		int y = getTitleH();
		// Height runs from below the title band to above a button row of or.png height plus 10.
		int h = SceneCanvas.self.height - getTitleH() - (getImageORH() + 10);
		// The list and the text view share the same rectangle; only one is drawn at a time.
		helpSp = new ScrollPan(ScrollPan.Type_RectList, 15, y, SceneCanvas.self.width - 30, h, 5, Tools.FONT_ROW_SPACE + 10, Graphics.HCENTER | Graphics.TOP);
		helpSp.addCommonStrItemArr(helpName);
		helpSt = new ScrollText((byte) 1, 15, y, SceneCanvas.self.width - 30, h, 5);
	}

	/**
	 * The content view shows the selected topic's name as its title and refreshes the text page
	 * after painting.
	 */
	public static void drawGameHelp(Graphics g) {
		if (helpState == Help_Item) {
			helpSp.paint(g);
		} else if (helpState == Help_Con) {
			drawTitle(g, helpName[helpSp.getSelectIndex()]);
			helpSt.paint(g);
			helpSt.refershPage();
		}
	}

	/**
	 * 游戏帮助状态流程
	 * 在选项项内，keyPressed(LEFT_SOFT)->显示内容
	 * 在选项内容项内，keyPressed(RIGHT_SOFT)->返回选项项
	 */
	public static void keyGameHelp(int keyCode) {
		// Confirm loads the selected topic's content into the text view and switches to it; any
		// other key moves the list.
		if (helpState == Help_Item) {
			if (keyCode == Key.LEFT_SOFT || keyCode == Canvas.FIRE) {
				helpSt.addString(helpCon[helpSp.getSelectIndex()], "|", Graphics.LEFT | Graphics.TOP, 0xffffff);
				helpState = Help_Con;
			} else {
				helpSp.itemAction(keyCode, true);
			}
		} else if (helpState == Help_Con) {
			// Only RIGHT_SOFT leaves the content view; clearData empties the text so the next
			// topic starts fresh.
			if (keyCode == Key.RIGHT_SOFT) {
				helpState = Help_Item;
				helpSt.clearData();
			}
		}
	}

	/**
	 * Touches act only in the list; a press that hits ENTER acts like confirm, and the drag origin
	 * is recorded on each press.
	 */
	public static void pressedGameHelp(int x, int y) {
		if (inGameHelpItem()) {
			if (helpSp.getPressedResult(x, y) == ScrollPan.PRESSED_ENTER) {
				keyGameHelp(Key.LEFT_SOFT);
			}
			helpSp.setDraggedY(y);
		}
	}

	public static void draggedGameHelp(int x, int y) {
		if (inGameHelpItem()) {
			helpSp.dragged(x, y);
		}
	}

	/**
	 * Returns to the list state and drops all help data; initGameHelp must run again before use.
	 */
	public static void clearGameHelp() {
		helpState = Help_Item;
		helpSp = null;
		helpSt = null;
		helpName = null;
		helpCon = null;
	}

	/**是否在GameHelp的Item选项上*/
	public static boolean inGameHelpItem() {
		return helpState == Help_Item;
	}
}
