/*
 * Shows a full-screen carousel of recommended games read from a text resource, advancing every
 * five seconds, with a download soft key that opens the current entry's URL and a back soft key
 * that returns to the previous screen. Entry goes through startGameTuiJian or
 * pointerPressedGotoGameTuiJian, which hit-tests the rectangle recorded by drawTuiJianIcon; both
 * reach gotoGameTuiJian, which loads the lists, swaps displays and starts a repaint thread. Static
 * fields hold the single instance, the saved screen and the loaded lists. paint both draws and
 * records the touch rectangles that pointerPressed tests, and the back key clears all static state
 * so the next entry builds a fresh instance.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameTuiJian extends Canvas implements Runnable{

	
	
	/**
	 * MIDlet used for display switching, app properties and platformRequest; set in
	 * gotoGameTuiJian and cleared on back.
	 */
	private static MIDlet midlet;
	/**
	 * Screen that was current before the carousel, restored by the back key.
	 */
	private static Displayable gameDisp;
	/**
	 * Single live instance; null means the carousel is closed, which gotoGameTuiJian checks before
	 * building a new one.
	 */
	private static GameTuiJian self;
	/**
	 * Time of the last page change; paint advances the page once more than 5000 ms have passed
	 * since it.
	 */
	private static long showTime;
	/**
	 * When true the labels swap sides, and keyPressedEx swaps the soft key codes so each action
	 * still follows its label.
	 */
	private static boolean isChange_LR_SoftButton;
	
	private static Animate av_tuiJianIcon;
	/**
	 * Hit rectangle {x, y, w, h} of the icon last drawn, tested by pointerPressedGotoGameTuiJian.
	 */
	private static int[] area_tuiJianIcon;
	/**
	 * Parallel per-game arrays filled by loadGameNameUrl, all indexed by indexShow; gameName's
	 * length sets the page count.
	 */
	private static String[] gameName;
	private static String[] gameNote;
	private static String[] gameUrl;
	private static String[] gameimgAvPath;

	private static int screenWidth;
	private static int screenHeight;
	
	/**
	 * Page on screen, wrapped into 0..gameName.length-1 by paint and keyPressedEx.
	 */
	private byte indexShow;
	
	/**
	 * Frame counter kept in 0..126; its parity drives the arrow jitter.
	 */
	private short threadStep;
	private static Thread thread;
	private static boolean isRun;
	
	public GameTuiJian(){
		setFullScreenMode(true);
		self = this;
	}
	
	/**
	 * serviceRepaints makes each paint finish before the 30 ms sleep, so paint's paging check and
	 * scroll steps run once per loop.
	 */
	public void run() {
		while(isRun){
			repaint();
			serviceRepaints();
			try {
				Thread.sleep(30);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private static void start(){
		// Keeps a second thread from starting while one exists or the flag is still set.
		if (thread == null && isRun == false) {
			isRun = true;
			thread = new Thread(self);
			thread.start();
		}//end if
	}//end start
	
	/**
	 * Only clears the flag; the thread leaves its loop after the current sleep.
	 */
	private void stop(){
		isRun = false;
	}
	
	
	/**
	 * Touch rectangles as {x, y, width, height}, rebuilt by each paint and null until the first
	 * one.
	 */
	private int[] area_LS;
	private int[] area_RS;
	private int[] area_L;
	private int[] area_R;
	private byte w_Triangle = 18;
	private byte h_Triangle = 12;
	/**
	 * Frames the note waits before it starts scrolling, and again at the bottom before jumping
	 * back to the top.
	 */
	private short maxScrollDelay = 8;
	
	protected void paint(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, screenHeight);
		
		g.setColor(0xff0000);
		if(!isChange_LR_SoftButton){
			g.drawString("免费下载", 0, screenHeight-Tools.FONT_ROW_SPACE, Graphics.TOP|Graphics.LEFT);
			area_LS=new int[]{0, screenHeight-Tools.FONT_ROW_SPACE, Tools.myFont.stringWidth("免费下载"), Tools.FONT_ROW_SPACE};
			
			g.setColor(0xffffff);
			g.drawString("返回", screenWidth, screenHeight-Tools.FONT_ROW_SPACE, Graphics.TOP|Graphics.RIGHT);
			area_RS=new int[]{screenWidth-Tools.myFont.stringWidth("返回"), screenHeight-Tools.FONT_ROW_SPACE, Tools.myFont.stringWidth("返回"), Tools.FONT_ROW_SPACE};
		}else{
			g.drawString("返回", 0, screenHeight-Tools.FONT_ROW_SPACE, Graphics.TOP|Graphics.LEFT);
			area_LS=new int[]{0, screenHeight-Tools.FONT_ROW_SPACE, Tools.myFont.stringWidth("返回"), Tools.FONT_ROW_SPACE};
			
			g.setColor(0xffffff);
			g.drawString("免费下载", screenWidth, screenHeight-Tools.FONT_ROW_SPACE, Graphics.TOP|Graphics.RIGHT);
			area_RS=new int[]{screenWidth-Tools.myFont.stringWidth("免费下载"), screenHeight-Tools.FONT_ROW_SPACE, Tools.myFont.stringWidth("免费下载"), Tools.FONT_ROW_SPACE};
		}//end if
		
		if(gameName != null){
			// Counter row sits two rows above the bottom, with each arrow tip 8 px plus the arrow
			// width outside the text; for width 240 and 30 px of text the tips land at 120-15-8-18
			// = 79 and 120+15+8+18 = 161.
			int y_count = screenHeight-Tools.FONT_ROW_SPACE*2;
			String str_count = (indexShow+1) + " / " + gameName.length;
			int x_left = screenWidth/2 - Tools.myFont.stringWidth(str_count)/2-8-w_Triangle;
			paintLeftTriangle(g, x_left, Tools.FONT_ROW_SPACE/2+y_count);
			int x_right = screenWidth/2 + Tools.myFont.stringWidth(str_count)/2+8+w_Triangle;
			paintRightTriangle(g, x_right, Tools.FONT_ROW_SPACE/2+y_count);
			g.drawString(str_count, screenWidth/2, y_count, Graphics.TOP|Graphics.HCENTER);
			
			Tools.drawFontWithShadow2(g, "免费下载（不含通信费）", screenWidth/2, y_count-Tools.FONT_ROW_SPACE, 0xF4F736, 0xE16123, Graphics.TOP|Graphics.HCENTER);
		}
		
		
		// y_top grows as the image and name are drawn, so the note starts beneath them.
		byte space_y = 2;
		int y_top = 5;
		
		//image
		if(gameimgAvPath != null && indexShow < gameimgAvPath.length){
			String url = gameimgAvPath[indexShow];
			if (url.toLowerCase().endsWith(".gf")||url.toLowerCase().endsWith(".png")||url.toLowerCase().endsWith(".jpg")) {
				// A null image leaves y_top unchanged, so the name moves up to the top.
				Image img = Pool.getImageFromPool(url,MyTools.Pool_Scene);
				if(img != null){
					g.drawImage(img, screenWidth/2, y_top, Graphics.TOP|Graphics.HCENTER);
					y_top += img.getHeight() + space_y;
				}//end if
			}else if(url.toLowerCase().endsWith(".av")){
			}//end if
		}//end if
		
		//name
		if(gameName != null && indexShow < gameName.length){
			g.setColor(0xff0000);
			g.drawString(gameName[indexShow], screenWidth/2, y_top, Graphics.TOP|Graphics.HCENTER);
			y_top += Tools.FONT_ROW_SPACE + space_y;
		}//end if
		
		//note
		if(gameNote != null && indexShow < gameNote.length){
			int x_note = 15;
			int y_note = y_top;
			int w_note = screenWidth - x_note*2;
			// Note box runs from y_top to three rows plus 2 px above the bottom, leaving room for
			// the promo line, counter and soft keys.
			int h_note = screenHeight - y_note - Tools.FONT_ROW_SPACE*3 - space_y;
			drawScrollText(g, gameNote[indexShow], x_note, y_note, w_note, h_note, 1, 0x529DF5, 0x000000, true);
		}//end if
		
		threadStep ++;
		if(threadStep >= 127){
			threadStep = 0;
		}//end if
		
		//shock
		if (threadStep%2 == 0) {
			if (shock == 0) {
				shock = 3;
			}else{
				shock = 0;
			}//end if
		}//end if
		
		// Auto advance; resetting the scroll state starts the next note at its top with a fresh
		// delay.
		if(System.currentTimeMillis() - showTime > 5000){
			indexShow ++;
			if(gameName != null && indexShow > gameName.length-1){
				indexShow = 0;
			}//end if
			
			showTime = System.currentTimeMillis();
			scrollYOffset = scrollDelay = 0;
		}//end if
		
		if(Config.debug){
			g.setColor(0x0000ff);
			if(area_LS != null){
				g.drawRect(area_LS[0], area_LS[1], area_LS[2], area_LS[3]);
			}//end if
			if(area_RS != null){
				g.drawRect(area_RS[0], area_RS[1], area_RS[2], area_RS[3]);
			}
			
			if(area_L != null){
				g.drawRect(area_L[0], area_L[1], area_L[2], area_L[3]);
			}
			if(area_R != null){
				g.drawRect(area_R[0], area_R[1], area_R[2], area_R[3]);
			}
		}//end if
		
		
	}//end paint
	
	
	/**
	 * Maps the raw key code to a game action and shares the handler used by touch.
	 */
	public void keyPressed(int keyCode) {
		int gameAction = Key.getGameKey(keyCode);
		keyPressedEx(gameAction);
	}
	
	private void keyPressedEx(int gameAction){
		// The star key toggles the debug outlines only when debugging is allowed.
		if (Config.alowDebug && gameAction == KEY_STAR) {
			Config.debug = !Config.debug;
		}
		
		
		if(isChange_LR_SoftButton){
			if(gameAction == Key.LEFT_SOFT){
				gameAction = Key.RIGHT_SOFT;
			}else if(gameAction == Key.RIGHT_SOFT){
				gameAction = Key.LEFT_SOFT;
			}//end if
		}//end if
		
		
		// Download opens the URL of the page on screen.
		if(gameAction == Key.LEFT_SOFT){
			if(gameUrl != null && indexShow < gameUrl.length){
				openURL(gameUrl[indexShow]);
			}//end if
		}else if(gameAction == Key.RIGHT_SOFT){
			// Back restores the saved screen and resumes the scene, then stops the loop and nulls
			// every static reference so the next gotoGameTuiJian sees self == null and rebuilds.
			if(midlet != null && gameDisp != null){
				Display.getDisplay(midlet).setCurrent(gameDisp);
				SceneCanvas.self.showNotify();
			}//end if
			
			stop();
			
			self = null;
			midlet = null;
			gameDisp = null;
			
			gameName = null;
			gameNote = null;
			gameUrl = null;
			gameimgAvPath = null;
			
			av_tuiJianIcon = null;
			
			area_R = null;
			area_L = null;
			area_RS = null;
			area_LS = null;

			thread = null;
		}else if(gameAction == LEFT){
			// Steps back with wrap to the last page, and resets the clock so the chosen page stays
			// a full five seconds.
			indexShow --;
			if(gameName != null && indexShow< 0){
				indexShow = (byte) (gameName.length-1);
			}//end if
			
			showTime = System.currentTimeMillis();
			scrollYOffset = scrollDelay = 0;
		}else if(gameAction == RIGHT){
			indexShow ++;
			if(gameName != null && indexShow > gameName.length-1){
				indexShow = 0;
			}//end if
			
			showTime = System.currentTimeMillis();
			scrollYOffset = scrollDelay = 0;
		}//end if
	}
	
	/**
	 * Tests the rectangles from the last paint in fixed order and sends the first hit through
	 * keyPressedEx, so a tap on a swapped label is swapped back like a key press.
	 */
	public void pointerPressed(int x, int y) {
		if(area_LS != null && Tools.checkBoxInter(area_LS[0], area_LS[1], area_LS[2], area_LS[3], x, y, 0, 0)){
			keyPressedEx(Key.LEFT_SOFT);
		}else if(area_RS != null && Tools.checkBoxInter(area_RS[0], area_RS[1], area_RS[2], area_RS[3], x, y, 0, 0)){
			keyPressedEx(Key.RIGHT_SOFT);
		}else if(area_L != null && Tools.checkBoxInter(area_L[0], area_L[1], area_L[2], area_L[3], x, y, 0, 0)){
			keyPressedEx(LEFT);
		}else if(area_R != null && Tools.checkBoxInter(area_R[0], area_R[1], area_R[2], area_R[3], x, y, 0, 0)){
			keyPressedEx(RIGHT);
		}//end if
	}
	
	public void pointerDragged(int x, int y) {
	}//end pointerDragged
	
	
	
	/**
	 * Does nothing while an instance is open; the constructor stores itself in self, which is what
	 * the rest of this method uses.
	 */
	public static void gotoGameTuiJian(MIDlet main, int w, int h, String path, boolean _isChange_LR_SoftButton){
		if(self == null){
			if(self == null){
				new GameTuiJian();
				
				screenWidth = w;
				screenHeight = h;
			}//end if
			
			// The MIDlet must be set before loading, because loadGameNameUrl reads app properties
			// from it.
			midlet = main;
			loadGameNameUrl(path);
			
			// With no names the instance is dropped and the scene resumes without a screen switch;
			// otherwise the current screen is saved before the carousel replaces it.
			if(gameName == null){
				self = null;
				midlet = null;
				SceneCanvas.self.showNotify();
			}else{
				gameDisp = Display.getDisplay(main).getCurrent();
				Display.getDisplay(main).setCurrent(self);
				
				showTime = System.currentTimeMillis();
				
				isChange_LR_SoftButton = _isChange_LR_SoftButton;
				
				start();
			}//end if
		}//end if
	}//end gotoGameTuiJian
	
	private static void loadGameNameUrl(String path){
		// Each list comes from the section of the file marked by its tag.
		String file = Tools.readUTFFile(path);
		gameName = Tools.getStrLineArrEx(file, "name:", "end", "=");
		gameNote = Tools.getStrLineArrEx(file, "note:", "end", "=");
		gameUrl = Tools.getStrLineArrEx(file, "url:", "end", "=");
		gameimgAvPath = Tools.getStrLineArrEx(file, "imgavpath:", "end", "=");
		
		//用应用属性TjNUrl覆盖文件中的url
		if(gameName != null){
			for (byte i = 0; i < gameName.length; i++) {
				// A non-empty app property Tj<i+1>Url replaces that game's URL from the file, so
				// Tj1Url sets gameUrl[0].
				String url = midlet.getAppProperty("Tj"+(i+1)+"Url");
				if(url != null && !url.equals("")){
					gameUrl[i] = url;
				}//end if
			}//end for
		}//end if
	}
	
	
	private byte shock;
	private short scrollYOffset;
	private short scrollDelay;
	
	/**
	 * Null or empty URLs are skipped; platformRequest errors are printed and ignored.
	 */
	private void openURL(String str) {
		try {
			if (str != null && !str.equals("")) {
				midlet.platformRequest(str);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Tip points left at x minus shock with the base w_Triangle to its right; the hit box is the
	 * triangle's bounding rectangle.
	 */
	private void paintLeftTriangle(Graphics g, int x, int y){
		int tipX = x - shock;
		g.fillTriangle(tipX, y, tipX+w_Triangle, y-h_Triangle/2, tipX+w_Triangle, y+h_Triangle/2);
		area_L = new int[]{tipX, y-h_Triangle/2, w_Triangle, h_Triangle};
	}//end paintLeftTriangle
	
	/**
	 * Mirror of the left arrow: tip at x plus shock, base w_Triangle to its left.
	 */
	private void paintRightTriangle(Graphics g, int x, int y){
		int tipX = x + shock;
		g.fillTriangle(tipX, y, tipX-w_Triangle, y-h_Triangle/2, tipX-w_Triangle, y+h_Triangle/2);
		area_R = new int[]{tipX-w_Triangle, y-h_Triangle/2, w_Triangle, h_Triangle};
	}//end paintRightTriangle
	
	
	
	/**
	 * Wraps the text at '|' and width w, then draws rows inside a clip of the box shifted by
	 * scrollYOffset; type 0 draws plain text and type 1 shadowed text in a box narrowed by 2 px
	 * each side. The caller's clip is saved and restored so later drawing is unaffected.
	 */
	private void drawScrollText(Graphics g, String text, int x, int y, int w, int h, int type, int fontColor, int outerColor, boolean isHCENTER){
		final byte speed_move = 2;
		int i;
		byte wordH = (byte) Tools.FONT_ROW_SPACE;
		
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		
		short startx;
		
		if(Config.debug){
			g.setColor(0xff0000);
			g.drawRect(x, y, w, h);
		}//end if
		
		g.setClip(x, y, w, h);//cuttingScreen
		
		if(type == 1){
			x += 2;w -= 4;
		}//end if
		
		String[] strArr;
		strArr = Tools.splitStr(text, "|", w);//分割显文本，使符合要求
		
		//画显文本
		short contentInfoH = 0;
		for (i = 0; i < strArr.length; i++) {
			//控制滚动->只画显示范围内的内容，提高显效果
			if (!((scrollYOffset + contentInfoH > -wordH) && (scrollYOffset + contentInfoH < h+wordH))) {
				contentInfoH += wordH;
				continue;
			}//end if
			//控制横向对齐方式
			startx = (short)x;
			int rowW = Tools.myFont.stringWidth(strArr[i]);
			if (isHCENTER) {
				startx += (w-rowW)/2;
			}//end if
			
			if(type == 0){
				g.setColor(fontColor);
				g.drawString(strArr[i], startx, 
						scrollYOffset + y + i * wordH, Graphics.TOP | Graphics.LEFT);
			}else if(type == 1){
				Tools.drawFontWithShadow(g, strArr[i], startx, (scrollYOffset + y + i * wordH), fontColor, outerColor, Graphics.LEFT | Graphics.TOP);
			}//end if
			
			contentInfoH += wordH;
		}//end for
		//控制滚动的快慢
		if (scrollYOffset + strArr.length * wordH > h) {
			if(scrollDelay < maxScrollDelay){
				scrollDelay ++;
			}else{
				scrollYOffset -= speed_move;
				if (scrollYOffset + strArr.length * wordH <= h) {
					scrollDelay = 0;
				}//end if
			}//end scrollDelay
		}else{
			if(scrollDelay < maxScrollDelay){
				scrollDelay ++;
			}else{
				if (scrollYOffset < 0) {
					scrollYOffset = 0;
					scrollDelay = 0;
				}//end if
			}//end if
		}//end if 
		g.setClip(clipX, clipY, clipWidth, clipHeight);//恢复
	}//end drawScrollText
	
	
	
	public static void drawTuiJianIcon(Graphics g, MIDlet main, int x, int y, int screenWidth, int screenHeight){
		// The animation is read once and kept in a static field across frames.
		if(av_tuiJianIcon == null){
			av_tuiJianIcon = new Animate();
			av_tuiJianIcon.readFile("/tuijian/starstar.av", MyTools.Pool_Scene);
		}
		
		if(av_tuiJianIcon != null){
			int w_av = 50;
			int h_av = 50;
			
			//处理完全在屏幕外的情况
			if (w_av / 2 + x > screenWidth) {
				x = screenWidth - w_av / 2;
			}//end if 
			if (h_av / 2 + y > screenHeight) {
				y = screenHeight - h_av / 2;
			}//end if 
			
			av_tuiJianIcon.xPosition = (short) x;
			av_tuiJianIcon.yPosition = (short) y;
			av_tuiJianIcon.paint(g);
			
			// The hit box is centred on the same point as the icon.
			area_tuiJianIcon=new int[]{x-w_av/2, y-h_av/2, w_av, h_av};
		}else{
			String str = "精品推荐";
			int w_str = Tools.myFont.stringWidth(str);
			if(x+w_str > screenWidth){
				x = screenWidth-w_str;
			}if(y+Tools.FONT_ROW_SPACE > screenHeight){
				y = screenHeight-Tools.FONT_ROW_SPACE;
			}//end if
			
			g.setColor(0xff0000);
			g.drawString(str, x, y, Graphics.LEFT|Graphics.TOP);
			area_tuiJianIcon=new int[]{x, y, Tools.myFont.stringWidth("精品推荐"), Tools.FONT_ROW_SPACE};
		}//end if
		
		if(Config.debug){
			g.setColor(0x0000ff);
			if(area_tuiJianIcon != null){
				g.drawRect(area_tuiJianIcon[0], area_tuiJianIcon[1], area_tuiJianIcon[2], area_tuiJianIcon[3]);
			}//end if
		}//end if
	}//end drawTuiJianIcon
	
	public static void pointerPressedGotoGameTuiJian(
			int x, int y, MIDlet main, int w, int h, String path){
		// Opens the carousel only when the touch falls inside the icon rectangle from the last
		// drawTuiJianIcon call.
		if(area_tuiJianIcon!=null && Tools.checkBoxInter(area_tuiJianIcon[0], area_tuiJianIcon[1], area_tuiJianIcon[2], area_tuiJianIcon[3], x, y, 0, 0)){
			startGameTuiJian(main, w, h, path);
		}//end if
	}//end pointerPressedGotoGameTuiJian
	
	public static void startGameTuiJian(MIDlet main, int w, int h, String path) {
		// Flags the display change and hides the scene before switching; this path always uses the
		// default label positions.
		SceneCanvas.self.isDisplayableChange = true;
		SceneCanvas.self.hideNotify();
		
		gotoGameTuiJian(main, w, h, path, false);
	}
	
}
