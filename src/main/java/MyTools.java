/*
 * Collects static helpers for the game's MIDP canvas: digit-strip number drawing, framed
 * background boxes, translucent fills, a clip stack, a scrolling text label, a centred selection
 * list, array grow/shrink helpers, direction tables and named timestamps. Config.alphaFill and
 * Config.outline choose between image-based translucency or outlined text and plain Graphics
 * calls. setClip pushes the current clip onto a shared stack and recoverClip pops it, so every
 * setClip needs exactly one later recoverClip. readGameRes must run before any number drawing,
 * because it loads the digit strips and their cell sizes. The translucent tile cache and the clip
 * stack persist across frames until clear() empties them.
 */
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MyTools {
	/**
	 * Type codes accepted by drawNumberImage, drawNumImgByIndex and drawSignNumberImage; each
	 * selects one digit strip image and its cell width and height.
	 */
	public static final byte NumBlue = 1;
	public static final byte NumBlue2 = 2;
	public static final byte NumEle = 3;
	public static final byte NumEle2 = 4;
	public static final byte NumGreen = 5;
	public static final byte NumRed = 6;
	/**
	 * Group ids handed to Pool, both when loading images and when clearing a group through
	 * clearPool.
	 */
	public static final byte Pool_None = -1;
	public static final byte Pool_Scene = 0;
	public static final byte Pool_Game = 1;
	public static final byte Pool_Ui = 2;
	public static final byte Pool_Enatk = 3;
	public static final byte Pool_File = 10;
	// ---blue1--
	private static Image NumBlueImg;
	public static byte NumBlueW, NumBlueH;
	// ---blue2---
	private static Image NumBlueImg2;
	public static byte NumBlue2W, NumBlue2H;
	// ---ele---
	private static Image NumEleImg;
	private static Image NumEleImg2;
	public static byte NumEleW, NumEleH;
	public static byte NumEleW2, NumEleH2;
	// ---green---
	private static Image NumGreenImg;
	public static byte NumGreenW, NumGreenH;
	// ---red---
	private static Image NumRedImg;
	public static byte NumRedW, NumRedH;
	// ---半透明纯色矩形图块缓存---
	private static byte[] rectBfb;
	private static int[] rectColor;
	private static Image[] rectImg;

	/**
	 * A centred pop-up list that is four font widths plus 40 wide, with one row per name. For 3
	 * names the height is 3 * FONT_ROW_SPACE + 2 * 2 + 20, and the inner ScrollPan is inset 5 px
	 * at each side and 10 px at top and bottom.
	 */
	static class SelectPan {
		private ScrollPan pan;
		private int bgX, bgY, bgW, bgH;

		public SelectPan(String[] names) {
			// Width and position come from the canvas size when the list is built, so a later
			// change in screen size is not picked up.
			bgW = Tools.FONT_W * 4 + 40;
			bgX = (SceneCanvas.self.width - bgW) / 2;

			bgH = Tools.FONT_ROW_SPACE * names.length
					+ (names.length - 1) * 2 + 20;
			bgY = (SceneCanvas.self.height - bgH) / 2;

			pan = new ScrollPan(ScrollPan.Type_List,bgX + 5, bgY + 10, bgW - 10, bgH - 20, 2,
					Tools.FONT_ROW_SPACE, Graphics.HCENTER | Graphics.TOP);
			pan.addCommonStrItemArr(names);
		}

		public void paint(Graphics g) {
			drawBgRect(g, 3, bgX, bgY, bgW, bgH);
			pan.paint(g);
		}

		public String getSelect() {
			return pan.getSelectItemName();
		}

		public void action(int key, boolean roll) {
			pan.itemAction(key, roll);
		}
	}

	/**
	 * A one-line label that scrolls its text left when it is wider than the box. For text 150 px
	 * wide in a 100 px box, maxOffW is 50: paint holds for 20 frames, moves one pixel per frame to
	 * offset 50, holds 20 frames, then jumps back to offset 0.
	 */
	static class ScrollStr {
		/**
		 * Number of frames the text rests at each end of its scroll.
		 */
		private static final byte stopStap = 20;
		private byte curStep;
		private int maxOffW, offW, qColor, bColor, anchor;
		private short showX, showY, showW, showH;
		private String str;

		public ScrollStr(String s, int x, int y, int w, int h, int qColor,
				int bColor, int anchor) {
			showX = (short) x;
			showY = (short) y;
			showW = (short) w;
			showH = (short) h;
			this.qColor = qColor;
			this.bColor = bColor;
			this.anchor = anchor;
			setStr(s);
		}

		public void setStr(String a_str) {
			// Only a different string resets the scroll, so calling this every frame with the same
			// text keeps the animation going.
			if (str == null || !str.equals(a_str)) {
				maxOffW = offW = 0;
				// Starting at stopStap makes the text rest for a full pause before it first moves.
				curStep = stopStap;
				str = a_str;
				int kuandu = Tools.myFont.stringWidth(a_str);
				if (kuandu > showW) {
					maxOffW = kuandu - showW;
				}
			}
		}

		public void paint(Graphics g) {
			if (str == null) {
				return;
			}
			// Text that fits is drawn without clipping; only the LEFT and HCENTER anchors draw, so
			// any other horizontal anchor shows nothing.
			if (maxOffW <= 0) {
				if ((anchor & Graphics.LEFT) == Graphics.LEFT) {
					drawShadowStr(g, str, showX, showY, qColor, bColor, anchor);
				} else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
					drawShadowStr(g, str, showX + showW / 2, showY, qColor,
							bColor, anchor);
				}
			} else {
				// The clip is pushed before drawing and popped right after, keeping the shared
				// clip stack balanced.
				setClip(g, showX, showY, showW, showH);
				drawShadowStr(g, str, showX - offW, showY, qColor, bColor,
						Graphics.LEFT | Graphics.TOP);
				recoverClip(g);
				// At the far end curStep climbs back to stopStap before the offset resets; at
				// offset 0 it falls to 0 before the text moves again, giving a pause at both ends.
				if (offW >= maxOffW) {
					if (curStep < stopStap) {
						curStep++;
					} else {
						offW = 0;
					}
				} else {
					if (curStep > 0) {
						curStep--;
					} else {
						offW++;
					}
				}
			}
		}

		/**
		 * These setters change the box only and do not recompute maxOffW; a following setStr with
		 * a new string does.
		 */
		public void setShowX(int a_showX) {
			showX = (short) a_showX;
		}
		public void setShowW(int a_showW) {
			showW = (short) a_showW;
		}
	}

	// ---绘制整张图片的变换区域
	public static void drawRegion(Graphics g, Image src, int transform, int x,
			int y, int anchor) {
		g.drawRegion(src, 0, 0, src.getWidth(), src.getHeight(), transform, x, y,
				anchor);
	}

	// ---获取当前时间的显示字符串
	public static String getDate() {
		return getDate(System.currentTimeMillis());
	}

	/**
	 * Builds "year/month/day HH:MM:SS" from a millisecond time; Calendar months start at 0, hence
	 * the +1. Month and day are not padded, while hours, minutes and seconds get a leading zero
	 * when Tools.getNumberLength reports fewer than 2 digits, so 9 becomes "09".
	 */
	public static String getDate(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date(time));

		StringBuffer a_str = new StringBuffer();
		a_str.append(cal.get(Calendar.YEAR) + "/");
		a_str.append((cal.get(Calendar.MONTH) + 1) + "/");
		a_str.append(cal.get(Calendar.DAY_OF_MONTH) + " ");
		int np = cal.get(Calendar.HOUR_OF_DAY);
		a_str.append((Tools.getNumberLength(np) < 2 ? "0" : "") + np + ":");
		np = cal.get(Calendar.MINUTE);
		a_str.append((Tools.getNumberLength(np) < 2 ? "0" : "") + np + ":");
		np = cal.get(Calendar.SECOND);
		a_str.append(Tools.getNumberLength(np) < 2 ? "0" + np : np + "");
		return a_str.toString();
	}

	/**
	 * Integer power by repeated multiplication: power(3, 4) gives 81. A zero base returns 0 even
	 * for b of 0, b of 0 or less gives 1 for other bases, and the product wraps on overflow.
	 */
	public static int power(int a, int b) {
		if (a == 0)
			return 0;
		int a_num = 1;
		for (byte i = 0; i < b; i++) {
			a_num *= a;
		}
		return a_num;
	}

	/**
	 * Returns true when any element equals temp; a null array gives false, and temp is used only
	 * as the argument to equals.
	 */
	public static boolean intArrContain(String[] a_arr, String temp) {
		if (a_arr != null) {
			for (int i = 0; i < a_arr.length; i++) {
				if (a_arr[i].equals(temp)) {
					return true;
				}
			}
			return false;
		}
		return false;
	}
	
	/**
	 * 2D列表菜单的参数型响应
	 * @param curNum
	 * @param startNum
	 * @param endNum
	 * @param keyCode
	 * @return	选择的新下标
	 */
	public static int itemAction(int curNum,int startNum,int endNum,int keyCode,boolean allowLoop){
		// 控件变化
		if (keyCode == Canvas.UP || keyCode == Canvas.LEFT
				|| keyCode == Canvas.KEY_STAR) {
			if (curNum > startNum) {
				curNum--;
			}else{
				if(allowLoop){
					curNum = endNum;
				}
			}
		} else if (keyCode == Canvas.DOWN || keyCode == Canvas.RIGHT
				|| keyCode == Canvas.KEY_POUND) {
			if (curNum < endNum) {
				curNum++;
			}else{
				if(allowLoop){
					curNum = startNum;
				}
			}
		}
		return curNum;
	}

	/**
	 * Returns a new array one longer with img appended; a null array yields a one-element array.
	 */
	public static Image[] addToImageArr(Image[] imgArr, Image img) {
		Image[] a_Image;
		if (imgArr == null) {
			a_Image = new Image[] { img };
			return a_Image;
		}
		a_Image = new Image[imgArr.length + 1];
		System.arraycopy(imgArr, 0, a_Image, 0, imgArr.length);
		a_Image[a_Image.length - 1] = img;
		return a_Image;
	}

	/**
	 * Shifts elements after index one place left inside the passed array itself, then copies all
	 * but the last slot into a shorter array. A one-element array returns null whatever the index.
	 */
	public static Image[] removeOneFromImageArr(Image[] imgArr, int index) {
		if (imgArr == null || imgArr.length == 1) {
			return null;// 不为空时才有效
		}
		// 不是最后一个元素时往前移
		for (int i = index; i < imgArr.length - 1; i++) {
			imgArr[i] = imgArr[i + 1];
		}
		Image[] a_Image = new Image[imgArr.length - 1];
		System.arraycopy(imgArr, 0, a_Image, 0, imgArr.length - 1);
		return a_Image;
	}

	/**
	 * Same growth rule as addToImageArr, for Animate arrays.
	 */
	public static Animate[] addToAniArr(Animate[] aniArr, Animate ani) {
		Animate[] a_aniArray;
		if (aniArr == null) {
			a_aniArray = new Animate[] { ani };
			return a_aniArray;
		}
		a_aniArray = new Animate[aniArr.length + 1];
		System.arraycopy(aniArr, 0, a_aniArray, 0, aniArr.length);
		a_aniArray[a_aniArray.length - 1] = ani;
		return a_aniArray;
	}

	/**
	 * Same removal rule as removeOneFromImageArr: the caller's array is shifted in place and a
	 * one-element array gives null.
	 */
	public static Animate[] removeOneFromAniArr(Animate[] aniArr, int index) {
		if (aniArr == null || aniArr.length == 1) {
			return null;// 不为空时才有效
		}
		// 不是最后一个元素时往前移
		for (int i = index; i < aniArr.length - 1; i++) {
			aniArr[i] = aniArr[i + 1];
		}
		Animate[] a_aniArray = new Animate[aniArr.length - 1];
		System.arraycopy(aniArr, 0, a_aniArray, 0, aniArr.length - 1);
		return a_aniArray;
	}

	/**
	 * Pool.clear runs only when Config.isClearPool is set; otherwise the group's entries stay
	 * cached.
	 */
	public static void clearPool(byte who) {
		if (Config.isClearPool) {
			Pool.clear(who);
		}
	}

	/**
	 * 读取图片
	 * 
	 * @param loadImg
	 *            图片
	 * @param path
	 *            路径
	 * @param group
	 *            分组对象
	 * @param force
	 *            为true时仅在图片为空时读取
	 */
	public static Image loadImage(Image loadImg, String path, int group,
			boolean force) {
		// With force true the image is fetched only if loadImg is null; with force false it is
		// fetched every time. A null or empty path keeps whatever loadImg already held.
		if ((force && loadImg == null) || !force) {
			if (path != null && !path.equals("")) {
				loadImg = Pool.getImageFromPool(path, group);
			}
		}
		if (loadImg == null) {
			Debug.println("the img path : " + path + " is not found!!");
		}
		return loadImg;
	}

	/**
	 * 读取动画
	 * 
	 * @param loadAni
	 *            动画
	 * @param path
	 *            路径
	 * @param group
	 *            分组对象
	 * @param force
	 *            为true时仅在动画为空时读取
	 */
	public static Animate loadAni(Animate loadAni, String path, int group,
			boolean force) {
		// Follows the same force rule as loadImage, but every load builds a new Animate and reads
		// it from path using the "pics" resource folder.
		if ((force && loadAni == null) || !force) {
			if (path != null && !path.equals("")) {
				loadAni = new Animate();
				loadAni.readFile(path, "pics", group);
			}
		}
		if (loadAni == null) {
			Debug.println("the Ani path : " + path + " is not found!!");
		}
		return loadAni;
	}

	// 绘制带阴影效果的字符串
	public static void drawShadowStr(Graphics g, String str, int x, int y,
			int qColor, int bColor, int anchor) {
		// Uses the text color as the fallback color for the plain-text path.
		drawShadowStr(g, str, x, y, qColor, bColor, qColor, anchor);
	}

	public static void drawShadowStr(Graphics g, String str, int x, int y,
			int qColor, int bColor, int bufColor, int anchor) {
		// With Config.outline the text gets a bColor shadow; without it only bufColor is used and
		// bColor is ignored.
		if (Config.outline) {
			Tools.drawFontWithShadow(g, str, x, y, qColor, bColor, anchor);
		} else {
			g.setColor(bufColor);
			g.drawString(str, x, y, anchor);
		}
	}

	// 半透明当色矩层
	public static void fillAlphaRect(Graphics g, int x, int y, int w, int h,
			int color, int alpha) {
		// With Config.alphaFill the area is tiled with a cached 16x16 translucent image; otherwise
		// it gets an opaque fill and alpha is ignored.
		if (Config.alphaFill) {
			fillImage(g, x, y, w, h, getAlphaRect(color, alpha));
		} else {
			g.setColor(color);
			g.fillRect(x, y, w, h);
		}
	}

	// 获取指定颜色和透明度的图块
	private static Image getAlphaRect(int color, int alpha) {
		Image alphaRect = null;
		for (byte i = 0; rectImg != null && i < rectImg.length; i++) {
			if (rectColor[i] == color && rectBfb[i] == alpha) {
				alphaRect = rectImg[i];
				break;
			}
		}
		// 没找到，创建一个
		if (alphaRect == null) {
			int bf = alpha * 255 / 100;
			if (bf >= 0 && bf <= 255) {
				int[] data = new int[16 * 16];
				for (int i = 0; i < data.length; i++) {
					// Pixels are ARGB; adding the shifted alpha only works when the color has no
					// bits above 0xFFFFFF.
					data[i] = (bf << 24) + color;
				}
				alphaRect = Image.createRGBImage(data, 16, 16, true);
				rectColor = Tools.addToIntArr(rectColor, color);
				// alpha is stored in a byte array, so the cache keeps percentages, which fit in a
				// byte.
				rectBfb = Tools.addToByteArr(rectBfb, alpha);
				rectImg = addToImageArr(rectImg, alphaRect);
				System.out.println("创建透明图片，当前图块数量:" + rectImg.length);
			} else {
				System.out.println("透明质参数错误！");
			}
		}
		return alphaRect;
	}

	/**
	 * Drops all cached tiles; the next fillAlphaRect call builds them again.
	 */
	public static void clearAlphaRect() {
		rectColor = null;
		rectBfb = null;
		rectImg = null;
	}

	// 半透明纯色三角形
	public static Image getAlphaTriangle(Image alphaTriangle, int x1, int y1,
			int x2, int y2, int x3, int y3, int color, int alpha) {
		if (Config.alphaFill && alphaTriangle == null) {
			return Tools.getAlphaTriangleImg(x1, y1, x2, y2, x3, y3, color,
					alpha);
		}
		return alphaTriangle;
	}

	public static void drawAlphaTriangle(Graphics g, Image alphaTriangle,
			int x1, int y1, int x2, int y2, int x3, int y3, int color) {
		// In alpha mode the cached image is placed at the triangle's bounding-box top-left; a null
		// image draws nothing and color is used only by the opaque path.
		if (Config.alphaFill) {
			if (alphaTriangle != null) {
				int x = Math.min(Math.min(x1, x2), x3);
				int y = Math.min(Math.min(y1, y2), y3);
				g.drawImage(alphaTriangle, x, y,
						Graphics.LEFT | Graphics.TOP);
			}
		} else {
			g.setColor(color);
			g.fillTriangle(x1, y1, x2, y2, x3, y3);
		}
	}

	// 半透明圆环
	public static Image getAlphaRing(Image alphaRing, int minR, int maxR,
			int color, int alpha) {
		if (Config.alphaFill && alphaRing == null) {
			return Tools.getAlphaRingImg(minR, maxR, color, alpha);
		}
		return alphaRing;
	}

	public static void fillAlphaRing(Graphics g, Image alphaRing, int x, int y,
			int minR, int maxR, int bigCircleColor, int smallCircleColor) {
		// Without alpha fill the ring is imitated by a full circle of radius maxR covered by a
		// circle of radius minR in the second color.
		if (Config.alphaFill) {
			if (alphaRing != null) {
				g.drawImage(alphaRing, x, y,
						Graphics.HCENTER | Graphics.VCENTER);
			}
		} else {
			g.setColor(bigCircleColor);
			fillCircle(g, x, y, maxR);
			g.setColor(smallCircleColor);
			fillCircle(g, x, y, minR);
		}
	}

	// 随机数
	public static int getRandInt(int startInt, int endInt) {
		return startInt
				+ (Math.abs(SceneCanvas.ran.nextInt()) % (endInt - startInt + 1));
	}

	/**
	 * Integer percentage rounded down and capped at 100: 30 of 120 gives 25, and any value at or
	 * above the maximum gives 100.
	 */
	public static int getPercent(int a_curNum, int a_maxNum) {
		if (a_curNum >= a_maxNum) {
			return 100;
		}
		return a_curNum * 100 / a_maxNum;
	}

	/**
	 * Splits speed into x and y components for an angle in degrees using MyMath fixed-point
	 * values. A negative angle gets 360 added once, so -90 is treated as 270.
	 */
	public static long[] getSpeedFromAngle(int a_angle, int speed) {
		int absAngle = a_angle;
		if (absAngle < 0) {
			absAngle += 360;
		}
		// 算出比例比例
		long radian = MyMath.toRadians(MyMath.toFP(absAngle));
		long speed_long = MyMath.toFP(speed);
		long speedX = MyMath.mul(speed_long, MyMath.cos(radian));
		long speedY = MyMath.mul(speed_long, MyMath.sin(radian));
		// Components are capped at speed from above only, and are in the same units as
		// MyMath.toFP(speed).
		if (speedX > speed_long) {
			speedX = speed_long;
		}
		if (speedY > speed_long) {
			speedY = speed_long;
		}
		return new long[] { speedX, speedY };
	}

	public static int[] anchor(int item_width, int item_height, int x_offset,
			int y_offset, int area_width, int area_height, int anchor) {
		int[] posArr = new int[2];
		// Returns the top-left of an item placed in an area_width by area_height area plus the
		// offsets: HCENTER with area 100 and item 40 gives x_offset + 30. Values are cut to short,
		// and a missing horizontal or vertical flag leaves 0.
		if ((anchor & Graphics.LEFT) == Graphics.LEFT) {
			posArr[0] = (short) (x_offset);
		} else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
			posArr[0] = (short) (x_offset + (area_width - item_width) / 2);
		} else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
			posArr[0] = (short) (area_width - item_width + x_offset);
		}

		if ((anchor & Graphics.TOP) == Graphics.TOP) {
			posArr[1] = (short) (y_offset);
		} else if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
			posArr[1] = (short) ((area_height - item_height) / 2 + y_offset);
		} else if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
			posArr[1] = (short) (area_height - item_height + y_offset);
		}
		return posArr;
	}

	/**
	 * 用一张图片填充区域
	 * 
	 * @param g
	 * @param x
	 *            填充开始坐标
	 * @param y
	 *            填充开始坐标
	 * @param width
	 *            填充区域大小
	 * @param height
	 *            填充区域大小
	 * @param img
	 *            填充图片
	 */
	public static void fillImage(Graphics g, int x, int y, int width, int height,
			Image img) {
		// A null image draws nothing. The clip stops the last row and column of tiles from drawing
		// outside the area.
		if (img != null) {
			setClip(g, x, y, width, height);
			int rows;
			int cols;
			// Rows and columns round up: height 50 with 16 px tiles gives 3 full rows plus 1
			// partial, so 4.
			rows = height / img.getHeight();
			if (height % img.getHeight() != 0) {
				rows += 1;
			}
			cols = width / img.getWidth();
			if (width % img.getWidth() != 0) {
				cols += 1;
			}
			for (int i = 0; i < rows; i++) {
				for (int j = 0; j < cols; j++) {
					g.drawImage(img, img.getWidth() * j + x, img.getHeight()
							* i + y, Graphics.LEFT | Graphics.TOP);
				}
			}
			recoverClip(g);
		}
	}

	// Clip记录栈，用于恢复之前的Clip
	private static int[][] clipData;

	public static void showClipsByDebug() {
	}

	public static void setClip(Graphics g, int x, int y, int w, int h) {
		// Saves the current clip before replacing it so recoverClip can restore it later; nested
		// calls restore in reverse order.
		clipData = Tools.addToIntArr2(clipData,
				new int[] { g.getClipX(), g.getClipY(), g.getClipWidth(),
						g.getClipHeight() });
		g.setClip(x, y, w, h);
	}

	/**
	 * Restores and removes the most recently saved clip; with an empty stack it only prints a
	 * message and leaves the clip as is.
	 */
	public static void recoverClip(Graphics g) {
		if (clipData != null) {
			g.setClip(clipData[clipData.length - 1][0],
					clipData[clipData.length - 1][1],
					clipData[clipData.length - 1][2],
					clipData[clipData.length - 1][3]);
			clipData = Tools.removeOneFromIntArr2(clipData,
					clipData.length - 1);
		} else {
			System.out.println("有未设置的Clip恢复！ ");
		}
	}

	/**
	 * 绘制矩形，w和h为实际占用的像素宽高
	 * @param g
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 */
	public static void drawRect(Graphics g, int x, int y, int w, int h) {
		// MIDP drawRect covers width + 1 by height + 1 pixels, so 1 is taken off to make w and h
		// the real pixel size.
		g.drawRect(x, y, w - 1, h - 1);
	}

	public static void drawRoundRect(Graphics g, int x, int y, int w, int h,
			int cir) {
		// arcWidth宽高的比例将影响圆角的圆弧大小
		g.drawRoundRect(x, y, w - 1, h - 1, cir, cir);
	}

	public static void fillRoundRect(Graphics g, int x, int y, int w, int h,
			int cir) {
		// arcWidth宽高的比例将影响圆角的圆弧大小
		g.fillRoundRect(x, y, w, h, cir, cir);
	}

	public static void drawCircle(Graphics g, int x, int y, int r) {
		// The bounding box is shifted one pixel up and left from the centre, unlike fillCircle.
		g.drawArc(x - r - 1, y - r - 1, r * 2, r * 2, 0, 360);
	}

	public static void fillCircle(Graphics g, int x, int y, int r) {
		g.fillArc(x - r, y - r, r * 2, r * 2, 0, 360);
	}

	/**
	 * 点与区域相交检测
	 * 
	 * @param x
	 * @param y
	 * @param area
	 *            检测区域
	 * @return 是否相交
	 */
	public static boolean checkPointArea(int x, int y, short[] area) {
		// Treats the point as a box at (x, y) whose last two values are 0, then tests it against
		// area with Tools.checkBoxInter.
		short[] point = new short[4];
		point[0] = (short) x;
		point[1] = (short) y;
		return Tools.checkBoxInter(point, area);
	}

	/**
	 * Each array holds boxes packed as groups of four shorts; returns true if any box of region1
	 * meets any box of region2. The break leaves only the inner loop, but the result stays true
	 * once set.
	 */
	public static boolean checkBlocks(short[] region1, short[] region2) {
		boolean re = false;
		if (region1 == null || region2 == null) {
			return false;
		}
		for (byte i = 0; i < region1.length - 3; i += 4) {
			for (byte j = 0; j < region2.length - 3; j += 4) {
				if (Tools.checkBoxInter(region1[i], region1[i + 1],
						region1[i + 2], region1[i + 3], region2[j],
						region2[j + 1], region2[j + 2], region2[j + 3])) {
					re = true;
					break;
				}
			}
		}
		return re;
	}

	// 角度表，一般用于转向设定和表现
	private static final short[][] Angle_Dir_Table = { { 0, 90 },
			{ 1, 270 }, { 2, 180 }, { 3, 0 }, { 4, 135 }, { 5, 315 },
			{ 6, 225 }, { 7, 45 } };

	/**
	 * Returns the angle for a direction code, or 0 for a code not in the table.
	 */
	public static int getAngleFromTable(byte dir) {
		for (int i = 0; i < Angle_Dir_Table.length; i++) {
			if (Angle_Dir_Table[i][0] == dir) {
				return Angle_Dir_Table[i][1];
			}
		}
		return 0;
	}

	/**
	 * Rounds an angle to the nearest of the four (huajin true) or eight direction angles, then
	 * returns its code. Angle 100 with eight directions: 100 + 22 = 122, less 122 % 45 = 32 gives
	 * 90, code 0. Angle 350 rounds to 360, which % 360 turns into 0, code 3. A negative or
	 * unmatched angle returns 0.
	 */
	public static byte getDirFromTable(int angle, boolean huajin) {
		byte dir = 0;
		byte offAngle = (byte) (huajin ? 90 : 45);
		// 将角度取整到最近的方向角
		int angle1 = angle + offAngle / 2;
		angle1 -= angle1 % offAngle;
		angle1 %= 360;
		for (int k = 0; k < Angle_Dir_Table.length; k++) {
			if (Angle_Dir_Table[k][1] == angle1) {
				dir = (byte) Angle_Dir_Table[k][0];
				break;
			}
		}
		return dir;
	}

	// 清空画布Clip记录和透明图块缓存
	public static void clear() {
		clipData = null;
		clearAlphaRect();
	}

	public static void readGameRes() {
		// Cell sizes come from the "myTools" section of the UI position config and are read before
		// the strips they describe.
		String uiData = GameData.getUiPosConfig("myTools");
		NumBlueW = Tools.getByteProperty(uiData, "NumBlueW");
		NumBlueH = Tools.getByteProperty(uiData, "NumBlueH");
		NumBlue2W = Tools.getByteProperty(uiData, "NumBlue2W");
		NumBlue2H = Tools.getByteProperty(uiData, "NumBlue2H");
		NumEleW = Tools.getByteProperty(uiData, "NumEleW");
		NumEleH = Tools.getByteProperty(uiData, "NumEleH");
		NumEleW2 = Tools.getByteProperty(uiData, "NumEleW2");
		NumEleH2 = Tools.getByteProperty(uiData, "NumEleH2");
		NumGreenW = Tools.getByteProperty(uiData, "NumGreenW");
		NumGreenH = Tools.getByteProperty(uiData, "NumGreenH");
		NumRedW = Tools.getByteProperty(uiData, "NumRedW");
		NumRedH = Tools.getByteProperty(uiData, "NumRedH");
		// force is true with a null image, so each strip is fetched from the game pool group.
		NumBlueImg = loadImage(null, "/sys/num_blue.png", Pool_Game, true);
		NumBlueImg2 = loadImage(null, "/sys/num_blue2.png",
				Pool_Game, true);
		NumEleImg = loadImage(null, "/sys/num_ele.png", Pool_Game, true);
		NumEleImg2 = loadImage(null, "/sys/num_ele2.png", Pool_Game, true);
		NumGreenImg = loadImage(null, "/sys/num_green.png",
				Pool_Game, true);
		NumRedImg = loadImage(null, "/sys/num_red.png", Pool_Game, true);
		// ---各个资源调读---
		Box.readGameRes();
		Npc.readGameRes();
		MyPlayer.readGameRes();
		MySprite.readGameRes();
		Task.readGameRes();
		Scene.readGameRes();
	}

	/**
	 * Negative numbers go straight to drawNumberImage. Others draw strip cell 11 first and then
	 * the digits shifted right by the cell width; only the green and red types have that width, so
	 * for other types the digits start at x over the cell.
	 */
	public static void drawSignNumberImage(Graphics g, byte type, int num,
			int x, int y, int anchor) {
		if (num < 0) {
			drawNumberImage(g, type, num, x, y, anchor | Graphics.LEFT);
		} else {
			byte signW = 0;
			if (type == NumGreen) {
				signW = NumGreenW;
			} else if (type == NumRed) {
				signW = NumRedW;
			}
			drawNumImgByIndex(g, type, 11, x, y, anchor | Graphics.LEFT);
			drawNumberImage(g, type, num, x + signW, y, anchor | Graphics.LEFT);
		}
	}

	/**
	 * 画数字
	 * 
	 * @param g
	 * @param type
	 *            数字的类型
	 * @param num
	 *            数字内容
	 * @param x
	 * @param y
	 * @param anchor
	 */
	public static void drawNumberImage(Graphics g, byte type, int num, int x,
			int y, int anchor) {

		// Picks the strip and cell size for the type and hands the work to Tools.drawNumberImage;
		// an unknown type draws nothing.
		if (type == NumBlue) {
			Tools.drawNumberImage(g, num, x, y, NumBlueImg, NumBlueW, NumBlueH,
					anchor);
		} else if (type == NumBlue2) {
			Tools.drawNumberImage(g, num, x, y, NumBlueImg2, NumBlue2W,
					NumBlue2H, anchor);
		} else if (type == NumEle) {
			Tools.drawNumberImage(g, num, x, y, NumEleImg, NumEleW, NumEleH,
					anchor);
		} else if (type == NumEle2) {
			Tools.drawNumberImage(g, num, x, y, NumEleImg2, NumEleW2, NumEleH2,
					anchor);
		} else if (type == NumGreen) {
			Tools.drawNumberImage(g, num, x, y, NumGreenImg, NumGreenW,
					NumGreenH, anchor);
		} else if (type == NumRed) {
			Tools.drawNumberImage(g, num, x, y, NumRedImg, NumRedW, NumRedH,
					anchor);
		}
	}

	/**
	 * Draws one cell, chosen by num, from a strip through Tools.drawClipImg; NumBlue2 and unknown
	 * types have no branch here and draw nothing.
	 */
	public static void drawNumImgByIndex(Graphics g, byte type, int num,
			int x, int y, int anchor) {
		if (type == NumBlue) {
			Tools.drawClipImg(g, NumBlueImg, NumBlueW, NumBlueH, num, x, y,
					anchor);
		} else if (type == NumEle) {
			Tools.drawClipImg(g, NumEleImg, NumEleW, NumEleH, num, x, y, anchor);
		} else if (type == NumEle2) {
			Tools.drawClipImg(g, NumEleImg2, NumEleW2, NumEleH2, num, x, y,
					anchor);
		} else if (type == NumGreen) {
			Tools.drawClipImg(g, NumGreenImg, NumGreenW, NumGreenH, num, x, y,
					anchor);
		} else if (type == NumRed) {
			Tools.drawClipImg(g, NumRedImg, NumRedW, NumRedH, num, x, y, anchor);
		}
	}

	public static void drawBgRect(Graphics g, int x, int y, int w, int h) {
		drawBgRect(g, 1, x, y, w, h);
	}

	/**
	 * Draws one of three framed panel styles: 1 is a filled box with two outlines, the outer
	 * stretched one pixel above and below; 2 is a rounded box with a bar behind it; 3 is a box
	 * with a dark edge and two light inner frames. Other values draw nothing.
	 */
	public static void drawBgRect(Graphics g, int type, int x, int y, int w,
			int h) {
		if (type == 1) {
			g.setColor(0x273445);
			g.fillRect(x + 1, y + 1, w - 2, h - 2);
			g.setColor(0x028BDA);
			drawRect(g, x, y - 1, w, h + 2);
			g.setColor(0xD6F1FF);
			drawRect(g, x, y, w, h);
		} else if (type == 2) {
			g.setColor(0x028BDA);
			drawRect(g, x + 6, y - 1, w - 12, h + 2);
			g.setColor(0x273445);
			fillRoundRect(g, x + 1, y + 1, w - 2, h - 2, 12);
			drawRoundRect(g, x + 1, y + 1, w - 2, h - 2, 10);
			g.setColor(0xFFFFFF);
			drawRoundRect(g, x, y, w, h, 12);
		} else if (type == 3) {
			g.setColor(0x273445);
			g.fillRect(x + 1, y + 1, w - 2, h - 2);
			g.setColor(0x161D26);
			drawRect(g, x, y, w, h);
			g.setColor(0xFAFAFA);
			drawRect(g, x + 1, y + 1, w - 2, h - 2);
			drawRect(g, x + 2, y + 2, w - 4, h - 4);
		}
	}
	// =======绘制功能========
	static class JumpRect {
		private int[][] jumpSize;
		private byte jumpStep, jumpRectType;
		private boolean jumpRun, jumpAllowShow;

		public JumpRect(int type, int x, int y, int w, int h, int anchor) {
			if (!jumpAllowShow) {
				int[][] data = null;
				if (anchor == (Graphics.HCENTER | Graphics.VCENTER)) {
					data = Tools.addToIntArr2(data, new int[] {
							x + w * 3 / 8, y + h * 3 / 8, w / 4, h / 4 });
					data = Tools.addToIntArr2(data, new int[] { x + w / 4,
							y + h / 4, w / 2, h / 2 });
				} else if (anchor == (Graphics.BOTTOM | Graphics.LEFT)) {
					data = Tools.addToIntArr2(data, new int[] { x,
							y + h * 3 / 4, w / 4, h / 4 });
					data = Tools.addToIntArr2(data, new int[] { x, y + h / 2,
							w / 2, h / 2 });
				} else if (anchor == (Graphics.BOTTOM | Graphics.RIGHT)) {
					data = Tools.addToIntArr2(data, new int[] { x + w * 3 / 4,
							y + h * 3 / 4, w / 4, h / 4 });
					data = Tools.addToIntArr2(data, new int[] { x + w / 2,
							y + h / 2, w / 2, h / 2 });
				} else if (anchor == (Graphics.TOP | Graphics.LEFT)) {
					data = Tools.addToIntArr2(data, new int[] { x, y, w / 4,
							h / 4 });
					data = Tools.addToIntArr2(data, new int[] { x, y, w / 2,
							h / 2 });
				} else if (anchor == (Graphics.TOP | Graphics.RIGHT)) {
					data = Tools.addToIntArr2(data, new int[] { x + w * 3 / 4,
							y, w / 4, h / 4 });
					data = Tools.addToIntArr2(data, new int[] { x + w / 2, y,
							w / 2, h / 2 });
				}
				// The oversized frame keeps the bottom edge at y + h while raising the top by 6
				// px.
				data = Tools.addToIntArr2(data, new int[] { x - 3, y - 6,
						w + 6, h + 6 });
				data = Tools.addToIntArr2(data, new int[] { x, y, w, h });// 真正大小
				jumpRectType = (byte) type;
				jumpStep = 0;
				jumpSize = data;
				jumpRun = true;
				jumpAllowShow = true;
			} else {
				System.out.println("有JumpBgRect正在显示！");
			}
		}

		/**
		 * Draws the current frame and then advances; with 4 frames, calls show frames 0, 1, 2 and
		 * 3, and after the fourth jumpOver turns true while frame 3 keeps being drawn.
		 */
		public void drawJumpBgRect(Graphics g) {
			if (jumpAllowShow) {
				drawBgRect(g, jumpRectType, jumpSize[jumpStep][0],
						jumpSize[jumpStep][1], jumpSize[jumpStep][2],
						jumpSize[jumpStep][3]);
				if (jumpRun) {
					if (jumpStep < jumpSize.length - 1) {
						jumpStep++;
					} else {
						jumpRun = false;
					}
				}
			}
		}

		public boolean jumpOver() {
			return !jumpRun;
		}

		/**
		 * After clearing nothing is drawn, because jumpAllowShow is false and jumpSize is null.
		 */
		public void clearJumpData() {
			jumpRectType = 0;
			jumpRun = false;
			jumpStep = 0;
			jumpSize = null;
			jumpAllowShow = false;
		}
	}

	// =====三维数组操作========

	public static int[][][] addToIntArr3(int[][][] intArr, int[][] addIntArray) {
		int[][][] temp;
		if (intArr == null) {
			temp = new int[][][] { addIntArray };
		} else {
			temp = new int[intArr.length + 1][][];
			System.arraycopy(intArr, 0, temp, 0, intArr.length);
			temp[temp.length - 1] = addIntArray;
		}
		return temp;
	}

	/**
	 * An index at or past the end returns the array unchanged, and a one-element array gives null.
	 * Otherwise later elements are shifted left inside intArr itself before the shorter copy is
	 * made.
	 */
	public static int[][][] removeOneFromIntArr3(int[][][] intArr, int index) {
		if (intArr == null || index >= intArr.length) {
			return intArr;
		} else if (intArr.length == 1) {
			return null;
		} else {
			for (int i = index; i < intArr.length - 1; i++) {
				intArr[i] = intArr[i + 1];
			}
			int[][][] a_obj = new int[intArr.length - 1][][];
			System.arraycopy(intArr, 0, a_obj, 0, a_obj.length);
			intArr = a_obj;
		}
		return intArr;
	}

	/**
	 * Returns a new array with the same bytes; a null source gives null and prints a message.
	 */
	public static byte[] cloneByteArr(byte[] srcArr) {
		byte[] cloneArr = null;
		if (srcArr != null) {
			cloneArr = new byte[srcArr.length];
			System.arraycopy(srcArr, 0, cloneArr, 0, srcArr.length);
		} else {
			System.out.println("cloneByteArray 复制源为空");
		}
		return cloneArr;
	}

	public static short[] cloneShortArr(short[] srcArr) {
		short[] cloneArr = null;
		if (srcArr != null) {
			cloneArr = new short[srcArr.length];
			System.arraycopy(srcArr, 0, cloneArr, 0, srcArr.length);
		} else {
			System.out.println("cloneShortArr 复制源为空");
		}
		return cloneArr;
	}

	public static int[] cloneIntArr(int[] srcArr) {
		int[] cloneArr = null;
		if (srcArr != null) {
			cloneArr = new int[srcArr.length];
			System.arraycopy(srcArr, 0, cloneArr, 0, srcArr.length);
		} else {
			System.out.println("cloneShortArr 复制源为空");
		}
		return cloneArr;
	}

	// =========时间记录===========
	private static String[] timeKey;
	private static long[] timeValue;

	/**
	 * Returns a new array with addLong appended; a null array gives a one-element array.
	 */
	public static long[] addToLongArr(long[] longArr, long addLong) {
		long[] temp;
		if (longArr == null) {
			longArr = new long[1];
			longArr[0] = addLong;
			return longArr;
		}
		temp = new long[longArr.length + 1];
		System.arraycopy(longArr, 0, temp, 0, longArr.length);
		temp[temp.length - 1] = addLong;
		return temp;
	}

	/**
	 * Saves the current time under a name, replacing the stamp when the name already exists, so
	 * names stay unique.
	 */
	public static void addTime(String a_time) {
		short index = GameData.getIndexByStr(timeKey, a_time);
		if (index >= 0) {
			timeValue[index] = System.currentTimeMillis();
		} else {
			timeKey = Tools.addToStrArr(timeKey, a_time);
			timeValue = MyTools.addToLongArr(timeValue,
					System.currentTimeMillis());
		}
	}

	/**
	 * Returns the saved stamp, or the current time when the name is unknown, so elapsed time
	 * measured from it comes out near 0.
	 */
	public static long getTimeValue(String a_time) {
		short index = GameData.getIndexByStr(timeKey, a_time);
		long stamp = 0;
		if (index >= 0) {
			stamp = timeValue[index];
		} else {
			System.out.println("未找到记录时间：" + a_time);
			stamp = System.currentTimeMillis();
		}
		return stamp;
	}

	/**
	 * Removes the name and its stamp at the same index; an unknown name only prints a message.
	 */
	public static void clearTime(String a_time) {
		short index = GameData.getIndexByStr(timeKey, a_time);
		if (index >= 0) {
			timeKey = Tools.removeOneFromStrArr(timeKey, index);
			timeValue = Tools.removeOneFromLongArr(timeValue, index);
		} else {
			System.out.println("未找到记录时间：" + a_time);
		}
	}

	/**
	 * Adds a_diftime to every stored stamp: adding 5000 moves each stamp 5 s later, so time
	 * measured from it against currentTimeMillis shrinks by 5 s.
	 */
	public static void updataTimeArr(long a_diftime) {
		for (int i = 0; timeKey != null && i < timeKey.length; i++) {
			timeValue[i] += a_diftime;
		}
		System.out.println("更新记录时间完成");
	}
}
