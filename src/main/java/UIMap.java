/*
 * Scrollable world map screen: the constructor loads its images, fits the on-screen viewport to
 * the screen and to the background image, and places a crosshair on the current scene's map point.
 * Each paint first runs refreshTranslate, which moves the crosshair by held arrow keys or pulls it
 * toward a nearby unlocked point, then drawMap centers a window on the crosshair and draws the
 * map, markers, name labels, frame and scroll arrows. curChooseIndex is recomputed during every
 * paint, and keyPressed reads it to decide whether a confirm press changes scene.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class UIMap extends UI{
	
	private byte curChooseIndex;
	private int lineX;
	private int lineY;
	private int windowX;
	private int windowY;
	/**
	 * Half-size in map pixels of the square around the crosshair inside which a point shows its
	 * name and pulls the crosshair toward itself.
	 */
	private final byte autoFindRange = 15;
	
	private Image arrowW;
	private Image arrowH;
	private Image map;
	private Image mapPos;
	private Image mapRole;
	private Image blackConner;
	private Image frame;
	private Animate curChoose;
	
	/**
	 * Screen rectangle that the map is clipped to; it is sized once in the constructor.
	 */
	private int mapShowX;
	private int mapShowY;
	private int mapShowW;
	private int mapShowH;
	
	

	public UIMap() {
		arrowW = MyTools.loadImage(null, "/sys/arrow_w.png", MyTools.Pool_Ui, true); 
		arrowH = MyTools.loadImage(null, "/sys/arrow_h.png", MyTools.Pool_Ui, true); 
		map = MyTools.loadImage(null, "/sys/uimapbg.png", MyTools.Pool_Ui, true);
		mapPos = MyTools.loadImage(null, "/sys/uimappos.png", MyTools.Pool_Ui, true); 
		mapRole = MyTools.loadImage(null, "/sys/maprole.png", MyTools.Pool_Ui, true);
		blackConner = MyTools.loadImage(null, "/sys/mapconner.png", MyTools.Pool_Ui, true);
		frame = MyTools.loadImage(null, "/sys/mapframe.png", MyTools.Pool_Ui, true);
		curChoose = MyTools.loadAni(null, "/sys/mapcurchoose.av", MyTools.Pool_Ui, true);
		mapShowX = 18;
		mapShowY = 29;
		// Example: on a 240-pixel-wide screen the width is 240 - 36 = 204, leaving an 18-pixel
		// margin on each side.
		mapShowW = SceneCanvas.self.width - mapShowX * 2;
		mapShowH = SceneCanvas.self.height - mapShowY - getBottomH() - 19;
		
		// If the image is smaller than the viewport, the viewport shrinks to the image and is
		// centered; for height, mapShowH 250 with a 200-pixel image gives mapShowY 29 + 25 = 54.
		if(mapShowW > map.getWidth()) {
			mapShowW = map.getWidth();
			mapShowX = (SceneCanvas.self.width - mapShowW) / 2;
		}
		if(mapShowH > map.getHeight()) {
			mapShowY = mapShowY + (mapShowH - map.getHeight()) / 2;
			mapShowH = map.getHeight();
		}
		
		//Start the cursor at the current scene's map position
		for (byte i = 0; i < Scene.UIMap_Pos.length; i++) {
			// If no entry matches the current scene the crosshair stays at 0,0; moveLineX and
			// moveLineY clamp the stored offsets to the image bounds.
			if(SceneCanvas.self.game.scene.getSceneUIMapNum() == Scene.UIMap_Num[i]) {
				moveLineX(Scene.UIMap_Pos[i][0]);
				moveLineY(Scene.UIMap_Pos[i][1]);
				break;
			}
		}

		// Clears the held-key state so the first refreshTranslate does not act on a key left over
		// from before this screen opened.
		SceneCanvas.self.pressedKey = null;
	}

	@Override
	public void paint(Graphics g) {
		// Input is read here in paint, so the crosshair moves one step per frame while a key is
		// held, and the selection is settled before anything is drawn.
		refreshTranslate();
		
		drawMap(g);
		
		drawBottom(g, TYPE_OkClose);
	}
	
	public void drawMap(Graphics g) {
		// Three nested boxes: the outer decorated rectangle, a black border 7 pixels wider than
		// the viewport on each side, then the blue backing just around the viewport.
		drawRect1(g, mapShowX - 1 - 7 - 6, mapShowY - 2 - 5 - 10, mapShowW + 2 + 14 + 12, mapShowH + 4 + 10 + 10 + 5);
		
		g.setColor(0x000000);
		g.fillRect(mapShowX - 1 - 7, mapShowY - 2 - 5, mapShowW + 2 + 14, mapShowH + 4 + 10);
		
		g.setColor(0x62869e);
		g.fillRect(mapShowX - 1, mapShowY - 3, mapShowW + 2, mapShowH + 6);
		MyTools.setClip(g, mapShowX, mapShowY, mapShowW, mapShowH);
		// Must run after refreshTranslate has moved the crosshair and before the translate below,
		// which depends on windowX and windowY.
		refreshMapWindowPos();
		
		// After this, map pixel (windowX, windowY) lands at the viewport's top-left, so markers
		// can be drawn in plain map coordinates.
		g.translate(mapShowX - windowX, mapShowY - windowY);
		
		
		g.drawImage(map, 0, 0, Graphics.LEFT | Graphics.TOP);
		
		g.setColor(0x15ffed);
		g.drawLine(lineX, 0, lineX, map.getHeight());
		g.drawLine(0, lineY, map.getWidth(), lineY);
		
		for (byte i = 0; i < Scene.UIMap_Pos.length; i++) {
			// Only points whose event is over are drawn, labelled or selectable; the current scene
			// gets the role icon, and the selected point gets the highlight animation, advanced on
			// every second thread step.
			if(EventManager.checkEventOver(Scene.UIMap_Event[i])) {
				if(SceneCanvas.self.game.scene.getSceneUIMapNum() == Scene.UIMap_Num[i]) {
					g.drawImage(mapRole, Scene.UIMap_Pos[i][0], Scene.UIMap_Pos[i][1], Graphics.HCENTER | Graphics.VCENTER);
				} else {
					g.drawImage(mapPos, Scene.UIMap_Pos[i][0], Scene.UIMap_Pos[i][1], Graphics.HCENTER | Graphics.VCENTER);
					if(i == curChooseIndex) {
						curChoose.setPosition(Scene.UIMap_Pos[i][0], Scene.UIMap_Pos[i][1]);
						curChoose.paint(g);
						if(SceneCanvas.self.threadStep % 2 == 0) curChoose.nextFrame(true);
					}
				}
				
				// Same range test as the pull in refreshTranslate, so a point's label shows
				// exactly while it can attract the crosshair.
				if(Math.abs(Scene.UIMap_Pos[i][0] - lineX) <= autoFindRange &&
						Math.abs(Scene.UIMap_Pos[i][1] - lineY) <= autoFindRange) {
					//Draw the name label
					short rectX = (short)(Scene.UIMap_Pos[i][0] + 10);
					short rectY = (short)(Scene.UIMap_Pos[i][1] - 5 - Tools.FONT_ROW_SPACE - 4);
					short rectW = (short)(Tools.myFont.stringWidth(Scene.UIMap_Name[i]) + 4);
					short rectH = (short)(Tools.FONT_ROW_SPACE + 4);
					// Keeps the label inside the image: with a 300-wide map, rectX 290 and rectW
					// 40, rectX becomes 300 - 40 - 3 = 257; the top is clamped to 3.
					if(rectX + rectW > map.getWidth() - 3) rectX = (short)(map.getWidth() - rectW - 3);
					if(rectY < 3) rectY = 3;
					g.setColor(0x9cc6de);
					MyTools.drawRect(g, rectX, rectY, rectW, rectH);
					g.setColor(0x35475f);
					g.fillRect(rectX + 1, rectY + 1, rectW - 2, rectH - 2);
					MyTools.drawShadowStr(g, Scene.UIMap_Name[i], rectX + 2, rectY + 2, 0xc1eaff, 0x191b1d, Graphics.LEFT | Graphics.TOP);
				}
			}
		}
		
		// Undoes the translate before the fixed overlays are drawn; the clip set earlier is
		// restored to match.
		g.translate(-(mapShowX - windowX), -(mapShowY - windowY));
		MyTools.recoverClip(g);
		
		if(frame != null) {
			// One corner image, mirrored and rotated for the other three corners, inset 7 by 8
			// pixels from the viewport edges.
			g.drawImage(frame, mapShowX + 7, mapShowY + 8, Graphics.LEFT | Graphics.TOP);
			MyTools.drawRegion(g, frame, Sprite.TRANS_MIRROR, mapShowX + mapShowW - 7, mapShowY + 8, Graphics.RIGHT | Graphics.TOP);
			MyTools.drawRegion(g, frame, Sprite.TRANS_MIRROR_ROT180, mapShowX + 7, mapShowY + mapShowH - 8, Graphics.LEFT | Graphics.BOTTOM);
			MyTools.drawRegion(g, frame, Sprite.TRANS_ROT180, mapShowX + mapShowW - 7, mapShowY + mapShowH - 8, Graphics.RIGHT | Graphics.BOTTOM);
		}
		
		if(Config.alphaFill)if(blackConner != null) {
			g.drawImage(blackConner, mapShowX, mapShowY, Graphics.LEFT | Graphics.TOP);
			MyTools.drawRegion(g, blackConner, Sprite.TRANS_MIRROR, mapShowX + mapShowW, mapShowY, Graphics.RIGHT | Graphics.TOP);
			MyTools.drawRegion(g, blackConner, Sprite.TRANS_MIRROR_ROT180, mapShowX, mapShowY + mapShowH, Graphics.LEFT | Graphics.BOTTOM);
			MyTools.drawRegion(g, blackConner, Sprite.TRANS_ROT180, mapShowX + mapShowW, mapShowY + mapShowH, Graphics.RIGHT | Graphics.BOTTOM);
		}
		
		//Draw the scroll arrows
		if(windowX > 0)Tools.drawClipImg(g, arrowW, arrowW.getWidth() / 2, arrowW.getHeight(), 0,
				mapShowX + SceneCanvas.self.shock, mapShowY + mapShowH / 2, Graphics.RIGHT | Graphics.VCENTER);
		// Each arrow is drawn only while the window can still scroll that way; frame 0 or 1 of the
		// arrow strip picks the direction, and shock offsets it.
		if(windowX < map.getWidth() - mapShowW)Tools.drawClipImg(g, arrowW, arrowW.getWidth() / 2, arrowW.getHeight(), 1,
				mapShowX + mapShowW - SceneCanvas.self.shock, mapShowY + mapShowH / 2, Graphics.LEFT | Graphics.VCENTER);
		if(windowY > 0)Tools.drawClipImg(g, arrowH, arrowH.getWidth(), arrowH.getHeight() / 2, 0,
				mapShowX + mapShowW / 2, mapShowY + SceneCanvas.self.shock, Graphics.BOTTOM | Graphics.HCENTER);
		if(windowY < map.getHeight() - mapShowH)Tools.drawClipImg(g, arrowH, arrowH.getWidth(), arrowH.getHeight() / 2, 1,
				mapShowX + mapShowW / 2, mapShowY + mapShowH - SceneCanvas.self.shock, Graphics.TOP | Graphics.HCENTER);
		
		drawRightTop(g);
	}
	
	private void refreshTranslate() {
		// -1 means no selection; only the pull branch sets an index, so while a direction key is
		// held nothing is selectable.
		curChooseIndex = -1;
		if(SceneCanvas.self.checkPressedKey(Canvas.LEFT)) {
			moveLineX(-3);
		} else if(SceneCanvas.self.checkPressedKey(Canvas.RIGHT)) {
			moveLineX(3);
		} else if(SceneCanvas.self.checkPressedKey(Canvas.UP)) {
			moveLineY(-3);
		} else if(SceneCanvas.self.checkPressedKey(Canvas.DOWN)) {
			moveLineY(3);
		} else {
			// With no key held, each nearby unlocked point moves the crosshair one pixel per axis
			// per frame until it lands exactly on it; if several are in range, the highest
			// matching index wins curChooseIndex.
			for (byte i = 0; i < Scene.UIMap_Pos.length; i++) {
				if(EventManager.checkEventOver(Scene.UIMap_Event[i]))
					if(Math.abs(Scene.UIMap_Pos[i][0] - lineX) <= autoFindRange &&
							Math.abs(Scene.UIMap_Pos[i][1] - lineY) <= autoFindRange) {
						// Example: crosshair (100,100) and point (110,95) reach y in 5 frames and
						// x in 10, and only then is the point selected.
						if(lineX < Scene.UIMap_Pos[i][0]) {
							moveLineX(1);
						} else if(lineX > Scene.UIMap_Pos[i][0]) {
							moveLineX(-1);
						}
						if(lineY < Scene.UIMap_Pos[i][1]) {
							moveLineY(1);
						} else if(lineY > Scene.UIMap_Pos[i][1]) {
							moveLineY(-1);
						}
						if(lineX == Scene.UIMap_Pos[i][0] && lineY == Scene.UIMap_Pos[i][1]) {
							curChooseIndex = i;
						}
					}
			}
		}
	}
	
	/**
	 * Allowed range is 0 to the image width inclusive; moveLineY does the same with the height.
	 */
	private void moveLineX(int offX) {
		lineX += offX;
		if(lineX > map.getWidth()) {
			lineX = map.getWidth();
		} else if(lineX < 0) {
			lineX = 0;
		}
	}
	
	private void moveLineY(int offY) {
		lineY += offY;
		if(lineY > map.getHeight()) {
			lineY = map.getHeight();
		} else if(lineY < 0) {
			lineY = 0;
		}
	}
	
	private void refreshMapWindowPos() {
		// Centers the window on the crosshair, then clamps it to the image: lineX 10 with mapShowW
		// 204 gives -92, clamped to 0; the inner clamp covers an image narrower than the viewport.
		windowX = lineX - mapShowW / 2;
		if(windowX < 0) {
			windowX = 0;
		} else if(windowX > map.getWidth() - mapShowW) {
			windowX = map.getWidth() - mapShowW;
			if(windowX < 0) windowX = 0;
		}
		windowY = lineY - mapShowH / 2;
		if(windowY < 0) {
			windowY = 0;
		} else if(windowY > map.getHeight() - mapShowH) {
			windowY = map.getHeight() - mapShowH;
			if(windowY < 0) windowY = 0;
		}
	}

	@Override
	public void keyPressed(int gameAction) {
		// Confirm changes scene only when a point is selected and is not the current scene; the
		// other two cases just print a console message.
		if(gameAction == Canvas.FIRE || gameAction == Key.LEFT_SOFT) {
			if(curChooseIndex >= 0 && Scene.UIMap_Num[curChooseIndex] != SceneCanvas.self.game.scene.getSceneUIMapNum()) {
				leaveUI();
				SceneCanvas.self.game.scene.changeScene(Scene.UIMap_Connect[curChooseIndex]);
			} else if(curChooseIndex >= 0) {
				System.out.println("\u5df2\u7ecf\u5728\u8fd9\u4e86\uff01");
			} else {
				System.out.println("\u4e0d\u53ef\u7528\u7684\u4f4d\u7f6e\uff01");
			}
		} else if(gameAction == Key.RIGHT_SOFT) {
			// The right soft key closes the map without changing scene.
			leaveUI();
		}
	}

}
