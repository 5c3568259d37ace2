/*
 * Runs the playable field: static tables are loaded from text resources, each tick updates the
 * camera, sprites and scene changes, and paint draws the map, effects and HUD. readSceneData fills
 * the static Map_*, UIMap_*, Role_*, Face_* and SC_* tables once, and readGameRes loads the HUD
 * images. Both must run before a Scene is built, because initScreen reads image sizes. changeScene
 * or load stores a target in changeSceneData, and exeChangeScene then clears the old scene and
 * rebuilds everything through initScene and initFocus. run moves windowX/windowY toward the focus
 * point, and paint draws map-space layers shifted by that window. The static helpers reach the
 * live instance through SceneCanvas.self.game.scene.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The static helpers further down read and write this instance's window, shake and died-state
 * fields through SceneCanvas.self.game.scene, so only one Scene is meant to be live at a time.
 */
public class Scene {
	/**
	 * Role_* arrays are parallel, one entry per row of the role section of role.txt. A role number
	 * is mapped to its index through Role_Num.
	 */
	public static String[] Role_Name,Role_File;
	/**
	 * Parallel to Map_Num: background music number and UI map number for each scene row.
	 */
	private static byte[] Map_BgMusic,Map_UIMapNum;
	/**
	 * Scene numbers in file order. This array stays null until readSceneData runs, and that null
	 * check is what makes loading happen only once.
	 */
	private static short[] Map_Num;
	/**
	 * Map_File is the map file under /map/. An empty Map_SpriteName means the scene has no
	 * building file.
	 */
	private static String[] Map_Name,Map_File,Map_SpriteName;
	private static int[] Map_BgColor;
	public static String[] UIMap_Note,UIMap_Name;
	/**
	 * UIMap_Event is sized to the row count so index i lines up with the other UIMap arrays. An
	 * entry stays null when its column holds "0".
	 */
	public static short[][] UIMap_Pos,UIMap_Event,UIMap_Connect;
	public static byte[] UIMap_Num;
	/**
	 * Used only for keyPressed forwarding and eventManager access.
	 */
	private Game game;
	public static byte[] Role_ChangeNum;
	public static byte[] Role_IsRole;
	public static String[] Face_File;
	public static short[] Face_RoleNum;
	private static Animate[] emAniArr;
	/**
	 * Scene numbers that have change data. Entry j of SC_BlockArea and of SC_Pos belongs to scene
	 * SC_HavaConNum[j].
	 */
	private static short[] SC_HavaConNum;
	/**
	 * Rows read from the Connect section. checkSceneChange matches columns 0 and 1 against the
	 * current scene and area, and uses columns 2 and 3 as the target.
	 */
	private static short[][] SC_Connect;
	/**
	 * For each scene: SC_BlockArea holds x,y,w,h rows of change areas, and SC_Pos holds
	 * x,y,direction rows of entry positions, where position number n is row n-1.
	 */
	private static short[][][] SC_BlockArea,SC_Pos;
	/**
	 * Scene target: [0] scene number, [1] entry position number starting at 1, and optionally [2]
	 * focus type, [3] x or sprite id, [4] y. Only the first two entries are saved.
	 */
	public static short[] Role_Num,changeSceneData;
	//图片
	private static Image wpLeft,wpRight,wpRight_mirror,weaBigIcon,weaSmallIcon,
		infiniteNum,reloading,arrowUp,arrowDown,menuIcon,but9,but7,barBg,barHp,barHpBg,barPhy,
		but3,but1;
	//动画
	private static Animate[] scriptAniArr;
	/**
	 * Remaining play count for each entry of scriptAniArr, at the same index.
	 */
	private static byte[] scriptAniAmountArr;
	/**
	 * On-screen blood splashes, drawn in screen coordinates and removed once they reach their last
	 * frame.
	 */
	private static Animate[] beatkEffectAni;
	//窗口参数
	public short groundWidth, groundHeight;// 场景的实际宽高
	/**
	 * Top-left of the visible area in map coordinates, plus its size. windowW/H are capped at the
	 * map size when the map is smaller than the screen.
	 */
	private short windowX, windowY, windowW, windowH;// 显示窗口左顶点的坐标和宽高
	/**
	 * Screen offset that centres a map smaller than the screen. Example: a 200 px wide map on a
	 * 240 px screen gives offSenceX 20.
	 */
	private short offSenceX,offSenceY;
	public Map map;
	/**
	 * Change areas of the current scene as x,y,w,h rows. Row i is area number i+1.
	 */
	private short[][] curSceneChangeBlock;
	/**
	 * curSceneIndex indexes the Map_* arrays. curSceneNum is the scene number itself.
	 */
	private short curSceneNum,curSceneIndex;
	/**
	 * Flat x,y,w,h quads from map block layers 4 and 5, filled black over the scene by
	 * drawSceneFillBlock.
	 */
	private short[] outBlock,topBlock;
	//事件参数
	public static final byte ControlFocus_Pos=0,ControlFocus_Sprite=1;
	/**
	 * Focus type, position and sprite are set by setControlFocusByPos/BySprite and read only while
	 * inControlFocus is true.
	 */
	private static byte controlFocusType;
	private static short controlFocusX,controlFocusY;
	private static MySprite controlFocusSprite;
	/**
	 * needNextEvent makes refreshScene call eventManager.nextScript(0, 1) once, when the window
	 * reaches the focus target.
	 */
	private static boolean inControlFocus,needNextEvent;//控制焦点的状态
	/**
	 * Pixels the window moves per refreshScene call. A value of 0 is replaced by the player's
	 * speed.
	 */
	private static short freeScrollSpeed;
	/**
	 * shakeRangeX/Y are the current pixel offsets added to the translation in paint. shakeStep
	 * indexes shakeRangeRecode.
	 */
	private byte shakeStep,shakeRangeX,shakeRangeY;
	private byte[] shakeRangeRecode;
	/**
	 * inCw runs the weapon-switch icon animation. inSceneChange latches after a blocked scene
	 * change so the warning is not repeated every tick while the player stays in the area.
	 */
	private boolean inShake,inCw,cwAlreadyTop,inSceneChange;
	/**
	 * Vertical offset of the weapon icons during a switch. It rises to 2, then falls by 4 until it
	 * passes -8.
	 */
	private byte cwOff;
	/**
	 * Values for shakeType. They are not final, so any code may reassign them.
	 */
	public static byte Shake_Script=1,Shake_Gun=2,Shake_Bomb=3;
	/**
	 * shakeDir picks which axes and signs the shake offsets use, with values 0 to 7.
	 */
	private byte shakeType,shakeDir;
	//打字参数
	public Npc chatSprite;
	//buffer参数
	private byte bufferStep;
	//文字显示动画
	private MyTools.SelectPan diedSp;
	/**
	 * diedWordAni is also the marker clearDiedStateData checks before resetting the died state.
	 */
	private Animate diedWordAni;
	//事件按键参数
	private static int[] promptKey;
	/**
	 * Animation drawn at a map position while a scripted key sequence is pending.
	 */
	private static Animate promptKeyAni;
	/**
	 * While true, promptKey checks each game action against promptKey[promptStep].
	 */
	private static boolean inPromptKey;
	/**
	 * Time of the last correct key press. 0 means no press is counted yet, so the timeout check is
	 * skipped.
	 */
	private static long promptStartTime;//计时开始时间
	private static byte promptStep;//第几次按键
	//绘屏幕内容参数
		//雷达
		private static final short radarHideTime=200,radarShowTime=500;
		/**
		 * Radar dot positions in screen pixels, snapshotted each time the radar turns visible.
		 * spriteType is parallel to them.
		 */
		private short[] radarPosX,radarPosY;
		/**
		 * The radar alternates visible and hidden. radarWaitTime is the length of the current
		 * phase, radarShowTime or radarHideTime, in milliseconds.
		 */
		private long radarStartTime;
		private byte[] spriteType;
		private short radarWaitTime;
		private boolean showRadar;
		/**
		 * Side of the square radar area in pixels, set in initScreen.
		 */
		private byte radarSize;
		/**
		 * Map pixels per radar pixel, computed in initRadar.
		 */
		short mapSizePercent;
		short radarWidth,radarHeight;
	/**
	 * HUD anchor positions computed once in initScreen from the screen size and image sizes.
	 */
	private short wpRightX,wpRightY,wpLeftX,wpLeftY,bulNumX,bulNumY,smaIconY,
									arrowX,arrowDownY,arrowUpY,bigIconX,bigIconY,smaIconX,but9x,shortCutBgX,shortCutBgY,shortCutIconX,
									shortCutIconY,shortCutCountX,shortCutCountY,enAtkTimeY,findButY;
	private short bulX,bulY;
	private byte barBgX,barBgY,barHpX,barHpY,barPhyX,barPhyY,weaImgAm;
	private boolean drawBul;
	/**
	 * Index into the GameData bullet tables of the cached curBulImg. It starts at -1 so the first
	 * drawn gun always loads its image.
	 */
	private short curBulIndex=-1;
	private Image curBulImg;
	//提示物品参数
	private String[] itemPrompt;
	/**
	 * Parallel to itemPrompt. itemBgPaintAm starts at 10 and counts down, and itemType picks the
	 * text colour.
	 */
	private byte[] itemBgPaintAm,itemType;
	/**
	 * Vertical layout of the item prompt box and of the scene name line under the health bar.
	 */
	private short itemPromptY,itemPromptH,sceneNameY;
	//血量动画参数
	private int lastHpValue;
	//死亡状态参数
	private byte diedStep;

	/**
	 * initScreen reads wpRight, arrowDown, barBg and other images, so readGameRes must already
	 * have run.
	 */
	public Scene(Game game) {
		this.game = game;
		initScreen();
	}

	/**
	 * Each section is a tab-separated table between a start and an end marker. Every row is
	 * appended to each array, so all arrays for a section stay index-aligned.
	 */
	public static void readSceneData() {
		if (Map_Num == null) {
			String data = Tools.readUTFFile("/data/scene.txt");
			String[][] mapLib = Tools.getStrLineArrEx2(data, "data:", "dataEnd",null,"\t");
			String[][] UI_mapLib = Tools.getStrLineArrEx2(data, "uimap:", "uimapEnd",null,"\t");
			int i = 0;
			// Map columns: number, name, background colour, map file, building name, music number,
			// UI map number.
			for (; mapLib != null && i < mapLib.length; i++) {
				Map_Num = Tools.addToShortArr(Map_Num, Tools
						.str2short(mapLib[i][0]));
				Map_Name = Tools.addToStrArr(Map_Name, mapLib[i][1]);
				Map_BgColor = Tools.addToIntArr(Map_BgColor, Tools
						.str2int(mapLib[i][2]));
				Map_File = Tools.addToStrArr(Map_File, mapLib[i][3]);
				Map_SpriteName = Tools.addToStrArr(Map_SpriteName, mapLib[i][4]);
				Map_BgMusic = Tools
						.addToByteArr(Map_BgMusic, Tools.str2byte(mapLib[i][5]));
				Map_UIMapNum = Tools.addToByteArr(Map_UIMapNum, Tools.str2byte(mapLib[i][6]));
			}
			UIMap_Event=new short[UI_mapLib.length][];
			for (i = 0; UI_mapLib != null && i < UI_mapLib.length; i++) {
				UIMap_Num = Tools.addToByteArr(UIMap_Num, Tools
						.str2int(UI_mapLib[i][0]));
				UIMap_Name=Tools.addToStrArr(UIMap_Name, UI_mapLib[i][1]);
				// Positions and connections are comma-separated short lists, one array per UI map
				// row.
				UIMap_Pos=Tools.addToShortArr2(UIMap_Pos, Tools.splitStrToShortArr(UI_mapLib[i][2], ","));
				if(UI_mapLib[i][3]!=null && ! UI_mapLib[i][3].equals("0"))
					UIMap_Event[i]=Tools.splitStrToShortArr(UI_mapLib[i][3], ",");
				UIMap_Connect=Tools.addToShortArr2(UIMap_Connect, Tools.splitStrToShortArr(UI_mapLib[i][4], ","));
				UIMap_Note=Tools.addToStrArr(UIMap_Note, UI_mapLib[i][5]);
			}
			
			data = Tools.readUTFFile("/data/role.txt");
			String[][] roleLib = Tools.getStrLineArrEx2(data, "role:", "roleEnd",
					null,"\t");
			String[][] faceLib = Tools.getStrLineArrEx2(data, "face:", "faceEnd",null,"\t");
			// Role columns: number, name, file, change number, is-role flag. Face rows pair a role
			// number with a face file.
			for (i = 0; roleLib != null&&i < roleLib.length; i++) {
				Role_Num = Tools.addToShortArr(Role_Num, Tools.str2short(roleLib[i][0]));
				Role_Name = Tools.addToStrArr(Role_Name, roleLib[i][1]);
				Role_File = Tools.addToStrArr(Role_File, roleLib[i][2]);
				Role_ChangeNum=Tools.addToByteArr(Role_ChangeNum, Tools
						.str2byte(roleLib[i][3]));
				Role_IsRole=Tools.addToByteArr(Role_IsRole, Tools
						.str2byte(roleLib[i][4]));
			}
			for(i=0;faceLib!=null&&i<faceLib.length;i++){
				Face_RoleNum=Tools.addToShortArr(Face_RoleNum, Tools.str2short(faceLib[i][0]));
				Face_File=Tools.addToStrArr(Face_File, faceLib[i][1]);
			}

			data=Tools.readUTFFile("/bin/sceneChange.txt");
			// The per-scene sections are named from the scene number. Scene 12, for example, reads
			// "S12A:".."S12AEnd" for areas and "S12P:".."S12PEnd" for positions.
			SC_HavaConNum=Tools.getShortArrProperty(data, "SceneNum");
			SC_Connect=Tools.getShortLineArrEx2(data, "Connect:", "ConnectEnd", "=");
			SC_BlockArea=new short[SC_HavaConNum.length][][];
			SC_Pos=new short[SC_HavaConNum.length][][];
			for(short j=0;j<SC_HavaConNum.length;j++){
				SC_BlockArea[j]=Tools.getShortLineArrEx2(data, "S"+SC_HavaConNum[j]+"A:", "S"+SC_HavaConNum[j]+"AEnd", "=");
				SC_Pos[j]=Tools.getShortLineArrEx2(data, "S"+SC_HavaConNum[j]+"P:", "S"+SC_HavaConNum[j]+"PEnd", "=");
			}
		}
	}
	
	public void run() {
		// The camera follows the focus first. Scene changes are checked only after Data.player.run
		// has moved the player this tick, and NPC chat is checked after that.
		refreshScene();//场景刷新
		Enemy.runData();//敌人刷新
		Npc.runData();//NPC刷新
		GG.runCreateGGVc();//地面物品刷新
		GG.checkGetGG();//地面物品拾取
		Mech.checkSceneMech(Game.spriteLayer.sprites);
		playSceneAni();
		Data.player.run();
		Task.updataAllTaskIcon();
		Box.runBox();
		checkSceneChange();//场景转换
		Npc.checkNpcChat(Data.player.getOperArea());//NPC打字
		sceneShake();//震动
		EnAtk.runData();
	}
	
	public void paint(Graphics g) {
		// The clip and translation exclude the centring margins and add the shake offset, so every
		// map-space layer below shakes together.
		MyTools.setClip(g, offSenceX+shakeRangeX, offSenceY+shakeRangeY, SceneCanvas.self.width-(offSenceX+shakeRangeX)*2, SceneCanvas.self.height-(offSenceY+shakeRangeY)*2);
		g.translate(offSenceX+shakeRangeX, offSenceY+shakeRangeY);
		// Background layers, craters, sprites and bursts. This group is skipped on some frames
		// while firstBuffer is on.
		if(checkStep(0)){
			if(map!=null)map.paintBackLayers(g, 0, 0);
			Burst.drawCraterVc(g, windowX, windowY);
			// BulletCase.drawVc runs before and after the sprite layer with opposite flags, so
			// exactly one of the two calls gets true. Which one depends on whether the player's
			// direction is 3, 5 or 7.
			BulletCase.drawVc(g, windowX, windowY,Data.player.currentDirect!=3 && Data.player.currentDirect!=5 && Data.player.currentDirect!=7);
			if(Game.spriteLayer!=null)Game.spriteLayer.paint(g, 0, 0);
			BulletCase.drawVc(g, windowX, windowY,Data.player.currentDirect==3 || Data.player.currentDirect==5 || Data.player.currentDirect==7);
			Burst.drawBurstVc(g, windowX, windowY);
		}
		if(checkStep(1)){
			if(map!=null)map.paintFrontLayers(g, 0, 0);
			Task.drawAllTaskIcon(g, windowX, windowY);
			drawScriptAni(g, windowX, windowY);
			if(Game.spriteLayer!=null)Game.spriteLayer.paintFrontLayer(g, 0, 0);
			if(Game.spriteLayer!=null)Game.spriteLayer.paintFlyLayer(g, 0, 0);
		}
		// Overlays drawn above all sprites: black fill blocks, pickup text, emotions and prompts.
		if(checkStep(2)){
			drawSceneFillBlock(g, windowX, windowY);
			GG.drawGetGG(g, windowX, windowY);
			darwEmotion(g, windowX, windowY);
			Box.drawBoxPrompt(g, windowX, windowY);
			Npc.drawChatPrompt(g, windowX, windowY);
		}
		if(checkStep(3)){
			MyPlayer.drawKeyPrompt(g, windowX, windowY);
			Enemy.drawQTEPrompt(g, windowX, windowY);
			drawScriptKeyPrompt(g, windowX, windowY);
			MySprite.drawExpBlock(g,windowX, windowY);
		}
		// The HUD group below draws in plain screen coordinates, so the translation is undone and
		// the clip restored first.
		g.translate(-offSenceX-shakeRangeX, -offSenceY-shakeRangeY);
		MyTools.recoverClip(g);
		if(checkStep(4)){
			drawBeatkSceneBlood(g);
			drawDebug(g);
			drawScreenContent(g);
			Game.drawMustLoseBattleTime(g);
			Game.drawCD(g);
		}
		// Advances the paint group once per paint call.
		updataStep();
	}
	//Draw
	//　绘法方法
	private boolean checkStep(int step){ return !GameData.firstBuffer || (GameData.firstBuffer && step==bufferStep);}
	/**
	 * Cycles bufferStep through 0..4 while firstBuffer is on.
	 */
	private void updataStep(){
		if(GameData.firstBuffer){
			bufferStep++;
			if(bufferStep>4) bufferStep=0;
		}
	}
	/**
	 * key holds game action codes to press in order. x and y are map coordinates for the
	 * animation.
	 */
	public static void initKeyPrompt(String aniPath,int x,int y,int[] key){
		promptKeyAni=MyTools.loadAni(null, aniPath, MyTools.Pool_None, true);
		promptKeyAni.setPosition(x, y);
		promptKey=key;
		inPromptKey=true;
	}
	/**
	 * The animation lives in map coordinates, so the window offset is removed while it paints.
	 */
	private static void drawScriptKeyPrompt(Graphics g,int windowX,int windowY){
		if(promptKeyAni!=null){
			g.translate(-windowX, -windowY);
			promptKeyAni.paint(g);
			promptKeyAni.nextFrame(true);
			g.translate(windowX, windowY);
			// If 399 ms or more pass after a correct press, progress resets to the first key.
			// Example: with keys {UP, DOWN}, pressing UP and then waiting half a second means UP
			// must be pressed again.
			if(promptStartTime>0 && System.currentTimeMillis()-promptStartTime>=400-1){ promptStartTime=0;promptStep=0;}
		}
	}
	/**
	 * A wrong key does not reset progress; only the timeout in drawScriptKeyPrompt does. Example:
	 * keys {FIRE, LEFT}. FIRE moves promptStep to 1, LEFT moves it to 2, which passes length-1, so
	 * the prompt ends, the script advances and false is returned.
	 */
	public static boolean promptKey(int gameAction){
		if(inPromptKey){
			if(gameAction==promptKey[promptStep]){
				promptStartTime=System.currentTimeMillis();
				promptStep++;
			}
			if(promptStep>promptKey.length-1){
				inPromptKey=false;
				promptKeyAni=null;
				promptKey=null;
				promptStartTime=0;
				promptStep=0;
				// Finishing the sequence resumes the waiting event script.
				SceneCanvas.self.game.eventManager.nextScript(0, 0);
			}
		}
		return inPromptKey;
	}
	//屏幕内容
	private void initScreen(){
		// The weapon panel is anchored to the bottom-right corner. Each element is placed relative
		// to the one before it, with the bullet count, big icon, arrows and small icon stacked
		// upward.
		String data=GameData.getUiPosConfig("scene");
		drawBul=Tools.getByteProperty(data, "drawBul")==1;
		weaImgAm=8;
		wpRightX=(short)(SceneCanvas.self.width-1);
		wpRightY=(short)(SceneCanvas.self.height-1);
		wpLeftX=(short)(SceneCanvas.self.width-wpRight.getWidth()-1);
		wpLeftY=(short)(SceneCanvas.self.height-1);
		bulNumX=(short)(wpRightX-5);
		bulNumY=(short)(wpRightY-5);
		bigIconX=(short)(wpRightX-3);
		bigIconY=(short)(bulNumY-MyTools.NumBlueH-1);
		// Leaves room for 8 digits of bullet count to the left of bulNumX.
		bulX=(short)(bulNumX-MyTools.NumBlueW*8-2);
		bulY=(short)(wpLeftY-3);
		arrowX=(short)(wpRightX-1);
		arrowDownY=(short)(wpRightY-wpRight.getHeight()-2); arrowUpY=(short)(arrowDownY-arrowDown.getHeight()-1);
		smaIconX=wpRightX; smaIconY=(short)(arrowUpY-arrowUp.getHeight()-1);
		// but9 sits left of the bullet row when bullet icons are drawn, otherwise at the screen's
		// horizontal centre.
		if(drawBul && wpLeft!=null)but9x=(short)(wpLeftX-wpLeft.getWidth()-but9.getWidth()/2-20);
		else but9x=(short)(SceneCanvas.self.width/2);
		shortCutBgX=Tools.getShortProperty(data, "shortCutBgX");
		shortCutBgY=Tools.getShortProperty(data, "shortCutBgY");
		shortCutIconX=Tools.getShortProperty(data, "shortCutIconX");
		shortCutIconY=Tools.getShortProperty(data, "shortCutIconY");
		shortCutCountX=Tools.getShortProperty(data, "shortCutCountX");
		shortCutCountY=Tools.getShortProperty(data, "shortCutCountY");
		// The radar side is the smaller of UI.w(80) and UI.h(80), stored in a byte.
		radarSize=(byte)(Math.min(UI.w(80),UI.h(80)));
		barBgX=4;
		barBgY=MyTools.NumBlueH;
		barHpX=Tools.getByteProperty(data, "barHpX");
		barHpY=Tools.getByteProperty(data, "barHpY");
		barPhyX=Tools.getByteProperty(data, "barPhyX");
		barPhyY=Tools.getByteProperty(data, "barPhyY");
		// The scene name line, the EnAtk timer and the find button are stacked under the bar
		// background, one text row apart.
		sceneNameY=(short)(barBgY+barBg.getHeight()+2);
		enAtkTimeY=(short)(sceneNameY+Tools.FONT_ROW_SPACE+2);
		findButY=(short)(enAtkTimeY+Tools.FONT_ROW_SPACE+5);
		itemPromptH=(short)(Tools.FONT_ROW_SPACE*4);
		// The prompt box is four text rows tall and ends 5 px above the menu icon.
		itemPromptY=(short)(SceneCanvas.self.height-menuIcon.getHeight()-5-itemPromptH);
	}
	/**
	 * HUD order, back to front. The item prompts draw after the weapon panel, so they cover it
	 * where they overlap.
	 */
	private void drawScreenContent(Graphics g){
		drawRoleInfo(g);
		drawRadar(g, SceneCanvas.self.width-3, 3, Graphics.TOP|Graphics.RIGHT);
		drawSys(g);
		drawWeaponInfo(g);
		drawShortCut(g);
		drawItemPrompt(g);
		drawFindBut(g);
	}
	private void drawSys(Graphics g){
		if(Data.openSysUI) g.drawImage(menuIcon, 3, SceneCanvas.self.height-3, Graphics.BOTTOM|Graphics.LEFT);
	}
	/**
	 * type 0 and 1 pick the two text colours in drawItemPrompt. A null str is only logged.
	 */
	public void addItemPrompt(String str,int type){
		if(str!=null){
			itemPrompt=Tools.addToStrArr(itemPrompt, str);
			itemBgPaintAm=Tools.addToByteArr(itemBgPaintAm, 10);
			itemType=Tools.addToByteArr(itemType, type);
		}else System.out.println("物品提示加入失败： "+str);
	}
	/**
	 * Prompts stack upward from the bottom of the box with the newest at the bottom, and only the
	 * last four rows are visible. Example: with 6 prompts, indices 0 and 1 fail index < 6-1-3 and
	 * are skipped, and index 5 has offY 0.
	 */
	private void drawItemPrompt(Graphics g){
		if(itemPrompt!=null){
			byte index=0;
			while(itemPrompt!=null && index<itemPrompt.length){
				short offY=(short)(Tools.FONT_ROW_SPACE*(itemPrompt.length-1-index));
				if(itemPromptH-Tools.FONT_ROW_SPACE-offY<0 || index<itemPrompt.length-1-3){ }
				else{
					// The translucent background is painted itemBgPaintAm times, so it is darkest
					// right after a prompt is added and fades as the countdown drops.
					if(Config.alphaFill)for(int k=0;k<itemBgPaintAm[index];k++)MyTools.fillAlphaRect(g, barBgX, itemPromptY+itemPromptH-Tools.FONT_ROW_SPACE-offY, Tools.myFont.stringWidth(itemPrompt[index])+4, Tools.FONT_ROW_SPACE, 0x1b2327, 20);
					// Text stops showing once the countdown falls below 2, shortly before the
					// entry is removed.
					if(itemBgPaintAm[index]>=2){
						if(Config.alphaFill){
							if(itemType[index]==0)g.setColor(0x98b8c8);
							else if(itemType[index]==1)g.setColor(0xc89898);
						}else{
							if(itemType[index]==0)g.setColor(0x93cbe5);
							else if(itemType[index]==1)g.setColor(0xe88888);
						}
						g.drawString(itemPrompt[index],barBgX+2, itemPromptY+itemPromptH-offY, Graphics.BOTTOM|Graphics.LEFT);
					}
				}
				boolean allowNext=true;
				// Every fifth thread step each entry's countdown drops by one. An entry already at
				// 0 is removed instead, and index stays put because the next entry shifts into the
				// same slot.
				if(SceneCanvas.self.threadStep%5==0){
					if(itemBgPaintAm[index]>0){ itemBgPaintAm[index]--;
					}else{
						itemPrompt=Tools.removeOneFromStrArr(itemPrompt, index);
						itemBgPaintAm=Tools.removeOneFromByteArr(itemBgPaintAm, index);
						itemType=Tools.removeOneFromByteArr(itemType, index);
						allowNext=false;
					}
				}
				if(allowNext){ index++; }
			}
		}
	}
	private void drawRoleInfo(Graphics g){
		if(Data.openRoleInfoUI){
			g.drawImage(barBg, barBgX, barBgY, Graphics.TOP|Graphics.LEFT);
			// lastHpValue jumps up with a heal at once but drains by 1 every third thread step.
			// The background bar behind the health bar therefore trails off after damage.
			if(Data.player.data[MyPlayer.Data_CurHp]>lastHpValue) lastHpValue=Data.player.data[MyPlayer.Data_CurHp];
			else if(Data.player.data[MyPlayer.Data_CurHp]<lastHpValue && SceneCanvas.self.threadStep%3==0) lastHpValue--;
			// Bar widths scale by current/max hp for health and current/max physical strength for
			// the second bar, so neither maximum may be 0. For example, 150 of 200 on a 100 px bar
			// draws 75 px.
			MyTools.setClip(g, barHpX, barHpY, lastHpValue*barHpBg.getWidth()/Data.player.data[MyPlayer.Data_MaxHp], barHpBg.getHeight());
			g.drawImage(barHpBg, barHpX, barHpY, Graphics.TOP|Graphics.LEFT);
			MyTools.recoverClip(g);
			MyTools.setClip(g, barHpX, barHpY, Data.player.data[MyPlayer.Data_CurHp]*barHp.getWidth()/Data.player.data[MyPlayer.Data_MaxHp], barHp.getHeight());
			// At half health or less the bar blinks by skipping every 4th frame. For example,
			// max hp 200 and current hp 100 already blinks.
			if(Data.player.data[MyPlayer.Data_CurHp]<=Data.player.data[MyPlayer.Data_MaxHp]/2){
				if(SceneCanvas.self.threadStep%4!=0)g.drawImage(barHp, barHpX, barHpY, Graphics.TOP|Graphics.LEFT);
			}else g.drawImage(barHp, barHpX, barHpY, Graphics.TOP|Graphics.LEFT);
			MyTools.recoverClip(g);
			// Same ratio clip for physical strength. The bar blinks while Data.player.isInInfPhy()
			// is true.
			MyTools.setClip(g, barPhyX, barPhyY, Data.player.data[MyPlayer.Data_CurPhysical]*barPhy.getWidth()/Data.player.data[MyPlayer.Data_MaxPhysical], barPhy.getHeight());
			if(Data.player.isInInfPhy()){
				if(SceneCanvas.self.threadStep%4!=0)g.drawImage(barPhy, barPhyX, barPhyY, Graphics.TOP|Graphics.LEFT);
			}else g.drawImage(barPhy, barPhyX, barPhyY, Graphics.TOP|Graphics.LEFT);
			MyTools.recoverClip(g);
			UI.drawProValue(g, Data.player.data[MyPlayer.Data_CurHp], Data.player.data[MyPlayer.Data_MaxHp], barHpX+MyTools.NumBlueW*3, barHpY, Graphics.BOTTOM|Graphics.HCENTER);
			// In the mode tested by Data.isExistModel, the challenge score replaces the scene
			// name.
			if(Data.isExistModel())  MyTools.drawShadowStr(g, "挑战积分："+NetCenter.getExistScore(), barBgX, sceneNameY, 0xc1eaff, 0x191b1d, Graphics.TOP|Graphics.LEFT);
			else  MyTools.drawShadowStr(g, getSceneName(), barBgX, sceneNameY, 0xc1eaff, 0x191b1d, Graphics.TOP|Graphics.LEFT);
			EnAtk.paintEnAtk(g, 0, enAtkTimeY);
		}
	}
	/**
	 * Only starts the switch animation. The weapon actually changes when the animation ends in
	 * drawWeaponInfo.
	 */
	public void startCw(){ if(Data.player.checkAllowCw()) inCw=true;	}
	/**
	 * Drawn only when a weapon is in the current slot. Knives and infinite-ammo guns show the
	 * infinite image. Other guns show the gun's getBulAm value on the left and the item count of
	 * its bullet item on the right, split by digit image 10.
	 */
	private void drawWeaponInfo(Graphics g){
		if(Data.openWeaponUI){
			if(Data.player.curEquip[Data.player.curUseWeaponPos]!=null){
				Weapon weap=(Weapon)Data.player.curEquip[Data.player.curUseWeaponPos];
				if(weap.weaponType==Weapon.Weapon_Knife){
					g.drawImage(wpRight_mirror, wpLeftX, wpLeftY,Graphics.BOTTOM|Graphics.RIGHT);
					g.drawImage(wpRight, wpRightX, wpRightY,Graphics.BOTTOM|Graphics.RIGHT);
					g.drawImage(infiniteNum, bulNumX, bulNumY,Graphics.BOTTOM|Graphics.RIGHT);
				}else{
					Gun gun=(Gun)weap;
					if(Gun.infiniteBul()){
						g.drawImage(wpRight_mirror, wpLeftX, wpLeftY,Graphics.BOTTOM|Graphics.RIGHT);
						g.drawImage(wpRight, wpRightX, wpRightY,Graphics.BOTTOM|Graphics.RIGHT);
						g.drawImage(infiniteNum, bulNumX, bulNumY,Graphics.BOTTOM|Graphics.RIGHT);
					}else{
						short bulAm=gun.getBulAm();
						short bulItemAm=Item.getItemCount(gun.getBulNum());
						short bulItemAmX=bulNumX,lineX,bulAmX;
						// Numbers are right-aligned. Example: an item count of 120 has 3 digits,
						// so lineX = bulNumX - 3*NumBlueW, and the left number ends one digit
						// width before that.
						lineX=(short)(bulItemAmX-Tools.getNumberLength(bulItemAm)*MyTools.NumBlueW); bulAmX=(short)(lineX-MyTools.NumBlueW);
						g.drawImage(wpRight, wpRightX, wpRightY,Graphics.BOTTOM|Graphics.RIGHT);
						if(drawBul)g.drawImage(wpLeft, wpLeftX, wpLeftY,Graphics.BOTTOM|Graphics.RIGHT); else g.drawImage(wpRight_mirror, wpLeftX, wpLeftY,Graphics.BOTTOM|Graphics.RIGHT);
						if(gun.inAddBul()) g.drawImage(reloading, bulItemAmX, bulNumY,Graphics.BOTTOM|Graphics.RIGHT);
						else{
							MyTools.drawNumberImage(g, MyTools.NumBlue, bulItemAm, bulItemAmX, bulNumY, Graphics.BOTTOM|Graphics.RIGHT);
							MyTools.drawNumImgByIndex(g, MyTools.NumBlue, 10, lineX, bulNumY, Graphics.BOTTOM|Graphics.RIGHT);
							MyTools.drawNumberImage(g, MyTools.NumBlue, bulAm, bulAmX, bulNumY, Graphics.BOTTOM|Graphics.RIGHT);
							if(drawBul){
								// The bullet image is reloaded only when the gun's bullet type
								// index changes.
								short bulIndex=GameData.getIndexByShort(GameData.Bullet_Num, gun.getBulNum());
								if(curBulIndex!=bulIndex){
									curBulIndex=bulIndex;
									String bulImgPath="/sys/"+GameData.Bullet_ImgFile[bulIndex];
									curBulImg=MyTools.loadImage(null, bulImgPath, MyTools.Pool_Game, true);
								}
								short lineBulAm=GameData.Bullet_ImgShowAm[bulIndex];
								// The row of bullet icons is capped at the per-bullet
								// Bullet_ImgShowAm. Example: 30 loaded with a cap of 10 draws 10
								// icons.
								short showAm=(short)Math.min(bulAm, lineBulAm);
								for(int i=0;i<showAm;i++) g.drawImage(curBulImg, bulX-curBulImg.getWidth()*i,bulY,Graphics.BOTTOM|Graphics.RIGHT);
							}
						}
						g.drawImage(but9, but9x, SceneCanvas.self.height, Graphics.BOTTOM|Graphics.HCENTER);
					}
				}
				// Runs once per paint. cwOff goes 0, 1, 2, then 2, -2, -6, -10. At -10 the test
				// cwOff>-8 fails, the weapon is switched and the animation state resets.
				if(inCw){
					if(!cwAlreadyTop){
						if(cwOff<2)cwOff++; else cwAlreadyTop=true;
					}else{
						if(cwOff>-8)cwOff-=4;
						else{
							Data.player.changeWeapon();	cwOff=0; cwAlreadyTop=false;inCw=false;
						}
					}
				}
				// The icon sheets hold weaImgAm frames stacked vertically, and imgIndex picks one.
				// The big and small icons move in opposite directions by cwOff.
				Tools.drawClipImg(g, weaBigIcon, weaBigIcon.getWidth(), weaBigIcon.getHeight()/weaImgAm, weap.imgIndex, bigIconX, bigIconY+cwOff,Graphics.BOTTOM|Graphics.RIGHT);
				// The small icon and the arrows appear only when both weapon slots are filled. The
				// small icon shows whichever slot is not in use.
				if(Data.player.curEquip[0]!=null && Data.player.curEquip[1]!=null){
					Weapon smallWea=(Weapon)Data.player.curEquip[Data.player.curUseWeaponPos==0?1:0];
					Tools.drawClipImg(g, weaSmallIcon, weaSmallIcon.getWidth(), weaSmallIcon.getHeight()/weaImgAm, smallWea.imgIndex, smaIconX, smaIconY-cwOff,Graphics.BOTTOM|Graphics.RIGHT);
					g.drawImage(arrowDown, arrowX, arrowDownY,Graphics.BOTTOM|Graphics.RIGHT);
					g.drawImage(arrowUp, arrowX, arrowUpY,Graphics.BOTTOM|Graphics.RIGHT);
				}
			}
		}
	}
	/**
	 * The shortcut icon is drawn with a flag telling whether any of that item is left. The count
	 * is drawn from Item.getItemCount even when it is 0.
	 */
	private void drawShortCut(Graphics g){
		if(Data.openShortCutUI){
			g.drawImage(but7, shortCutBgX, shortCutBgY,Graphics.BOTTOM|Graphics.RIGHT);
			if(Data.player.getShortcutItemNum()>0){
				short index=GameData.getIndexByShort(GameData.Item_Num, Data.player.getShortcutItemNum());
				UI.drawImgIcon(g, GameData.Item_ImgIcon[index], shortCutIconX, shortCutIconY, 40, Item.getItemCount(Data.player.getShortcutItemNum())>0);
				MyTools.drawNumberImage(g, MyTools.NumBlue, Item.getItemCount(Data.player.getShortcutItemNum()), shortCutCountX, shortCutCountY, Graphics.TOP|Graphics.RIGHT);
			}
		}
	}
	private void drawFindBut(Graphics g){
		// Nothing is drawn if but3 failed to load.
		if(Data.openFindUI && but3!=null) g.drawImage(but3, barBgX, findButY, Graphics.TOP|Graphics.LEFT);
	}
	/**
	 * Touch areas turn into the key codes Canvas.KEY_NUM1, KEY_NUM3, KEY_NUM7 and KEY_NUM9.
	 * The buttons but1, but3, but7 and but9 sit on these areas. Areas are tested in order, so the
	 * radar wins any overlap.
	 */
	public void screenPointerPressed(int x,int y){
		// Radar area: the radarSize square at the top-right corner. Unset array entries stay 0, so
		// x is the only nonzero offset.
		short[] radarArea=new short[4];
		radarArea[0]=(short)(SceneCanvas.self.width-radarSize);
		radarArea[2]=radarSize; radarArea[3]=radarSize;
		if(MyTools.checkPointArea(x, y, radarArea)) game.keyPressed(Canvas.KEY_NUM1);
		else{
			short[] findArea=new short[4];
			// The find button's hit area starts 30 px above the button at x 0 and is widened by 30
			// px and heightened by 60 px.
			findArea[1]=(short)(findButY-30);
			findArea[2]=(short)(but3.getWidth()+30); findArea[3]=(short)(but3.getHeight()+60);
			if(MyTools.checkPointArea(x, y, findArea)) game.keyPressed(Canvas.KEY_NUM3);
			else if(MyTools.checkPointArea(x, y, new short[]{(short)(shortCutBgX-but7.getWidth()),(short)(shortCutBgY-but7.getHeight()),(short)but7.getWidth(),(short)but7.getHeight()})) game.keyPressed(Canvas.KEY_NUM7);
			else if(MyTools.checkPointArea(x, y, new short[]{(short)(but9x-but9.getWidth()/2),(short)(SceneCanvas.self.height-but9.getHeight()-30),(short)but9.getWidth(),(short)(but9.getHeight()+30)})) game.keyPressed(Canvas.KEY_NUM9);
			else if(MyTools.checkPointArea(x, y, new short[]{(short)(wpLeftX-wpLeft.getWidth()),(short)(smaIconY-weaSmallIcon.getHeight()/weaImgAm),(short)(SceneCanvas.self.width-(wpLeftX-wpLeft.getWidth())),(short)(SceneCanvas.self.height-(smaIconY-weaSmallIcon.getHeight()/weaImgAm))})) game.keyPressed(Key.RIGHT_SOFT);
		}
	}
	/**
	 * Both block lists are in map coordinates, so the window offset is removed first.
	 */
	private void drawSceneFillBlock(Graphics g,int windowX,int windowY){
		int i=0;
		g.translate(-windowX, -windowY);
		g.setColor(0);
		for(;outBlock!=null && i<outBlock.length;i+=4){
			g.fillRect(outBlock[i], outBlock[i+1], outBlock[i+2], outBlock[i+3]);
		}
		// A top block is hidden while the player's move box overlaps the block shifted down and
		// stretched by a quarter of the player's height. Example: block y 100, h 50 and player
		// height 64 test against y 116, h 66.
		for(i=0;topBlock!=null && i<topBlock.length;i+=4)
			if(!Tools.checkBoxInter(Data.player.getBlock(MySprite.Block_Move), new short[]{topBlock[i],(short)(topBlock[i+1]+Data.player.height/4),topBlock[i+2],(short)(topBlock[i+3]+Data.player.height/4)}))
				g.fillRect(topBlock[i], topBlock[i+1], topBlock[i+2], topBlock[i+3]);
		g.translate(windowX, windowY);
	}
	/**
	 * Only the player is drawn over a black screen, with the same centring and shake offsets paint
	 * uses, and then the died animation and menu.
	 */
	public void paintDied(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
		g.translate(offSenceX+shakeRangeX, offSenceY+shakeRangeY);
		g.translate(-windowX, -windowY);
		Data.player.paint(g);
		g.translate(windowX, windowY);
		g.translate(-offSenceX-shakeRangeX, -offSenceY-shakeRangeY);
		drawDiedAni(g);
	}
	public void intoDiedState() {
		// Drops to 10 fps while the player's death animation plays. drawDiedAni restores the
		// default rate when that animation finishes.
		SceneCanvas.self.setFps(10);
		SceneCanvas.self.game.gameState = Game.GAME_DIED;
	}
	/**
	 * diedStep 0 waits for the player's last frame, then loads the died text and menu. Step 1
	 * plays the text animation every second thread step. Step 2 shows the menu, or advances the
	 * script during a battle that may be lost.
	 */
	public void drawDiedAni(Graphics g) {
		if (diedStep == 0) {
			if (Data.player.ani.getFrame() >= Data.player.ani
					.getFrameLength() - 1) {
				SceneCanvas.self.setFps(SceneCanvas.DefaultFps);
				diedWordAni=MyTools.loadAni(diedWordAni, "/battle/died.av", MyTools.Pool_None, true);
				diedWordAni.setPosition(SceneCanvas.self.width/2, SceneCanvas.self.height/3);
				String[] words;
				// The menu gains score upload and restart entries in the mode tested by
				// Data.isExistModel.
				if(Data.isExistModel())
					words=new String[]{ "原地复活", "上传积分", "重新开始", "回主菜单" };
				else
					words=new String[]{ "原地复活", "读取存档", "回主菜单" };
				// Without GameData.useSms the first entry is dropped.
				if(!GameData.useSms) words=Tools.removeOneFromStrArr(words, 0);
				diedSp=new MyTools.SelectPan(words);
				diedStep++;
			}
		} else if (diedStep==1 || diedStep==2) {
			if(!Game.inAllowLoseBattle) diedWordAni.paint(g);
			if (diedStep == 1) {
				if(SceneCanvas.self.threadStep%2==0)diedWordAni.nextFrame(false);
				if (diedWordAni.getFrame() >= diedWordAni.getFrameLength() - 1) diedStep++;
			} else {
				// Called on every paint while diedStep is 2 and the battle may be lost.
				if(Game.inAllowLoseBattle) SceneCanvas.self.game.eventManager.nextScript(0, 0);
				else diedSp.paint(g);
			}
		}
	}
	/**
	 * Keys count only after the menu appears. The selection is matched by label, so these strings
	 * must match the ones built in drawDiedAni.
	 */
	public void diedKey(int gameAction) {
		if (diedStep==2 && !Game.inAllowLoseBattle) {
			if (gameAction == Key.LEFT_SOFT || gameAction==Canvas.FIRE || gameAction==Canvas.KEY_NUM3) {
				if (diedSp.getSelect().equals("原地复活")) UI.intoExSmsUI(UISms.Buy_Relive);
				else if (diedSp.getSelect().equals("读取存档")) Data.showRecord(false);
				else if (diedSp.getSelect().equals("回主菜单")) SceneCanvas.self.showMenu();
				else if (diedSp.getSelect().equals("上传积分"))
					NetCenter.queryScore(new SceneNetPay());
				else if (diedSp.getSelect().equals("重新开始"))
					SceneCanvas.self.newGame();
			} else if (gameAction == Canvas.UP || gameAction == Canvas.DOWN) {
				diedSp.action(gameAction, false);
			}
		}
	}
	/**
	 * Reset only when a died animation was loaded, which means diedStep is left alone if death
	 * ended before step 0 finished.
	 */
	private void clearDiedStateData() {
		if (diedWordAni != null) {
			diedWordAni = null;
			diedSp = null;
			diedStep = 0;
		}
	}
	//debug
	public void drawDebug(Graphics g) {
		// Map blocks, change areas, event areas and sprite blocks are drawn in map space, and the
		// scene number is drawn at the screen centre.
		if (Config.debug) {
			g.translate(offSenceX, offSenceY);
			g.translate(-windowX, -windowY);
			if(map!=null) map.paintBlock(g);
			g.setColor(0x7df674);
			for(int i=0;curSceneChangeBlock!=null && i<curSceneChangeBlock.length;i++)
				g.drawRect(curSceneChangeBlock[i][0],curSceneChangeBlock[i][1],curSceneChangeBlock[i][2],curSceneChangeBlock[i][3]);
			game.eventManager.debugPaint(g);
			Game.spriteLayer.paintBlock(g);
			g.translate(windowX, windowY);
			g.translate(-offSenceX, -offSenceY);
			g.setColor(0x00ff00);
			g.drawString("场景：" + curSceneNum, SceneCanvas.self.width / 2,
					SceneCanvas.self.height / 2, Graphics.HCENTER|Graphics.TOP);
		}
	}
	/**
	 * The larger map side is rounded up to a multiple of radarSize to get the scale. Example:
	 * 1000x600 with radarSize 80 rounds to 1040x640, so mapSizePercent = 13, radarWidth = 80-40/13
	 * = 77 and radarHeight = 80-440/13 = 47.
	 */
	private void initRadar(){
		byte offX=(byte)(groundWidth%radarSize);
		byte offY=(byte)(groundHeight%radarSize);
		short mapWidth=(short)(groundWidth-offX+(offX>0?radarSize:0));
		short mapHeight=(short)(groundHeight-offY+(offY>0?radarSize:0));
		short mapMaxSize=(short)Math.max(mapWidth, mapHeight);
		mapSizePercent=(short)(mapMaxSize/radarSize);
		radarWidth=(short)(radarSize-(mapMaxSize-groundWidth)/mapSizePercent);
		radarHeight=(short)(radarSize-(mapMaxSize-groundHeight)/mapSizePercent);
	}
	/**
	 * The frame, walls and change areas are drawn every call. Sprite dots blink: they show for
	 * radarShowTime ms and hide for radarHideTime ms, and their positions are re-snapshotted each
	 * time they turn on, so dots do not move while shown.
	 */
	private void drawRadar(Graphics g,int x,int y,int anchort){
		if(Data.openMapUI){ 
			if(Data.allowShowRadar){
				// An anchor containing RIGHT or BOTTOM moves the top-left corner by the radar
				// size.
				if((anchort&Graphics.RIGHT)==Graphics.RIGHT)x=x-radarWidth;
				if((anchort&Graphics.BOTTOM)==Graphics.BOTTOM)y=y-radarHeight;

				if(System.currentTimeMillis()-radarStartTime>=radarWaitTime){
					showRadar=!showRadar;
					if(showRadar){
						spriteType=null;
						radarPosX=null;radarPosY=null;
						for(int i=0;i<Game.spriteLayer.sprites.length;i++)
							if(Game.spriteLayer.sprites[i]!=null && Game.spriteLayer.sprites[i].layerType==1){
								MySprite role=(MySprite)Game.spriteLayer.sprites[i];
								if(role!=null && (role.st!=MySprite.ST_NPC || ((Npc)role).isRole())){
									spriteType=Tools.addToByteArr(spriteType,role.st);
									radarPosX=Tools.addToShortArr(radarPosX, role.xPosition/mapSizePercent+x);
									radarPosY=Tools.addToShortArr(radarPosY, role.yPosition/mapSizePercent+y);
								}
							}
						radarWaitTime=radarShowTime;
					}else radarWaitTime=radarHideTime;
					radarStartTime=System.currentTimeMillis();
				}
				MyTools.fillAlphaRect(g, x, y, radarWidth, radarHeight, 0xd4d4d4, 60);
				// Map block layer 1 is drawn in grey and the change areas in green, all scaled by
				// mapSizePercent.
				drawRadarRect(g, map.getBlockArr(1),x,y,0x5e5e5e);
				for(byte i=0;curSceneChangeBlock!=null && i<curSceneChangeBlock.length;i++)
					drawRadarRect(g, curSceneChangeBlock[i],x,y,0x1fe047);
				if(showRadar)for(int i=0;radarPosX!=null && radarPosY!=null &&i<radarPosX.length;i++)
					if(Tools.checkBoxInter(x, y, radarSize, radarSize, radarPosX[i], radarPosY[i],0, 0)) drawSpritePos(g,spriteType[i],radarPosX[i],radarPosY[i]);
				g.setColor(0xc1eaff);
				MyTools.drawRect(g, x-2, y-2, radarWidth+4, radarHeight+4);
			}else g.drawImage(but1, SceneCanvas.self.width, 0, Graphics.TOP|Graphics.RIGHT);
		}
	}
	/**
	 * block holds x,y,w,h quads in map pixels. A scaled width or height that is not 0 gets 1 extra
	 * pixel, and 0 becomes 1. Example: with scale 13, width 30 gives 2+1 = 3 and width 10 gives 1.
	 */
	private void drawRadarRect(Graphics g,short[] block,int x,int y,int color){
		if(block!=null){
			g.setColor(color);
			for(short i=0;i<block.length-3;i+=4){
				short rectX=(short)(block[i]/mapSizePercent+x);
				short rectY=(short)(block[i+1]/mapSizePercent+y);
				short rectW=(short)(block[i+2]/mapSizePercent+(block[i+2]/mapSizePercent>0?1:0));
				short rectH=(short)(block[i+3]/mapSizePercent+(block[i+3]/mapSizePercent>0?1:0));
				if(rectW==0)rectW=1;
				if(rectH==0)rectH=1;
				g.fillRect(rectX, rectY, rectW, rectH);
			}
		}
	}
	/**
	 * A 3x3 dot from x-2 to x. A type not listed keeps the previous colour.
	 */
	private void drawSpritePos(Graphics g,int spriteType,int x,int y){
		if(spriteType==MySprite.ST_PLAYER)g.setColor(0x0a86df);
		else if(spriteType==MySprite.ST_ENEMY)g.setColor(0xff0000);
		else if(spriteType==MySprite.ST_NPC)g.setColor(0xf7bb69);
		g.fillRect(x-2, y-2, 3, 3);
	}
	//Run
	private void playSceneAni() {
		// Sprite animations advance only on every third thread step.
		if(SceneCanvas.self.threadStep % 3 == 0)  Game.spriteLayer.playAnimate();
	}
	/**
	 * Only runs when game.state is Game.STATE_GAMEING. Change block i is area number i+1 and is
	 * matched against SC_Connect rows of the form from-scene, area, target scene, target position.
	 */
	private void checkSceneChange(){
		// Scene changes happen only in STATE_GAMEING. The inner break leaves only the k loop, so
		// later change blocks are still tested.
		if(game.state==Game.STATE_GAMEING){
			boolean haveBlock=false;
			for(int i=0;curSceneChangeBlock!=null && i<curSceneChangeBlock.length;i++)
				if(Tools.checkBoxInter(Data.player.getBlock(MySprite.Block_Move), curSceneChangeBlock[i]))
					if(inSceneChange){ haveBlock=true;break;}
					else{
				int areaNum=i+1;
				for(int k=0;k<SC_Connect.length;k++)
					if(SC_Connect[k][0]==curSceneNum && SC_Connect[k][1]==areaNum){
						// During an auto-playing event no change happens. In a script battle the
						// player is stopped and warned, and the latch is set.
						if(SceneCanvas.self.game.eventManager.inEventAutoPlay){
							if(Game.inScriptBattle){
								Data.player.setState(MySprite.STATE_STAND);
								Message.showInfoMsg("先消灭场景里的全部敌人！");
								inSceneChange=true;
								haveBlock=true;
							}
							break;
						}
						changeScene(new short[]{SC_Connect[k][2],SC_Connect[k][3]});
						break;
					}
			}
			// The latch clears once the player stands in no change block.
			if(inSceneChange && !haveBlock) inSceneChange=false;
		}
	}
	//Method
	public void changeScene(short[] data) {
		// A scene or position value of 1000 is rejected. A valid target is stored for
		// exeChangeScene before game.loadStart is called.
		if(data!=null && data[0]!=1000 && data[1]!=1000){
			changeSceneData=data;
			game.loadStart();
		}else if(data==null)System.out.println("换场景数据为空");
		else if(data[0]!=1000 || data[1]!=1000)System.out.println("无效换场景碰撞框"+" 错误码："+data[0]);
	}
	/**
	 * A null target, after clear() or on a new game, falls back to the default start for the
	 * current mode. The old scene is torn down before the new one is built.
	 */
	public void exeChangeScene(Loading loading) {
		loading.setPercent(20);
		if(changeSceneData==null) {
			if(Data.isExistModel()){
				changeSceneData=GameData.existDefault;
				NetCenter.initExistData();
			}
			else changeSceneData=GameData.storyDefault;
		}
		clearSceneData();
		try{
			System.gc(); Thread.sleep(200);
		}catch(InterruptedException e){e.printStackTrace();}
		initScene(loading);
		loading.setPercent(90);
		game.eventManager = new EventManager();
		game.eventManager.readSceneEventFile(changeSceneData[0]);// 加载事件文件
		loading.setPercent(95);
		curSceneNum=changeSceneData[0];
		// Scene name and UI map number lookups use curSceneIndex.
		curSceneIndex=GameData.getIndexByShort(Map_Num, curSceneNum);
		// curSceneChangeBlock is replaced only when change data exists. A scene missing from
		// SC_HavaConNum would produce a negative index here.
		if(SC_HavaConNum!=null){
			short nextChangeIndex=GameData.getIndexByShort(SC_HavaConNum, changeSceneData[0]);
			curSceneChangeBlock=SC_BlockArea[nextChangeIndex];
		}
		SceneCanvas.self.pressedKey = null;
		// On the first load the bar waits 2 seconds per step from 96 to 100. Clearing firstBuffer
		// afterwards makes paint draw all groups on every frame.
		if(GameData.firstBuffer){
			loading.setBuffer();
			for(int i=1;i<=5;i++){
				try{
					Thread.sleep(2000);
				}catch (InterruptedException e) {e.printStackTrace();}
				loading.setPercent(i+95);
			}
			GameData.firstBuffer=false;
		}else loading.setPercent(100);
	}

	/**
	 * The player is placed at the target entry, the scene's enemies, tasks, boxes, mechanisms,
	 * NPCs and buildings are added, and the map, focus, music and radar are set up, in that order.
	 * initFocus needs the map, and initRadar needs the ground size that initFocus sets.
	 */
	private void initScene(Loading loading){
		loading.setPercent(60);
		// The entry position number starts at 1, so posIndex = number - 1.
		short sceneIndex=GameData.getIndexByShort(Map_Num, changeSceneData[0]),
		changeIndex=GameData.getIndexByShort(SC_HavaConNum, changeSceneData[0]),posIndex=(short)(changeSceneData[1]-1);
		loading.setPercent(65);
		// Each SC_Pos row is x, y, direction. The direction is taken modulo 4 when applied.
		short xPos=SC_Pos[changeIndex][posIndex][0],yPos=SC_Pos[changeIndex][posIndex][1],dir=SC_Pos[changeIndex][posIndex][2];
		// A position restored from a save is kept once instead of being overwritten by the entry
		// point.
		if(Data.player.isLoadGamePos) Data.player.isLoadGamePos=false;
		else {
			Data.player.setPosition(xPos, yPos);
			Data.player.changeDirect(dir%4);
			Data.player.setState(MySprite.STATE_STAND);
		}
		Game.spriteLayer.addSprite(Data.player);
		// Two fixed 76-entry action tables handed together to SpriteLayer.setMirrorAct. Entries
		// not assigned stay 0, such as act1[0] and act2[1].
		int[] act1=new int[76],act2=new int[76];
		for(int i=0;i<76;i++){
			act1[i]=0;
			act1[1]=1; act1[2]=4; act1[3]=5; act1[4]=12; act1[5]=13; act1[6]=28; act1[7]=29;
			act1[8]=33; act1[9]=34; act1[10]=36; act1[11]=37; act1[12]=41; act1[13]=42; 
			act1[14]=44; act1[15]=45; act1[16]=48; act1[17]=50; act1[18]=49; act1[19]=51;
			act1[20]=52; act1[21]=53; act1[22]=56; act1[23]=58; act1[24]=57; act1[25]=59; 
			act1[26]=60; act1[27]=61; act1[28]=64; act1[29]=66; act1[30]=65; act1[31]=67;
			act1[32]=68; act1[33]=69; act1[34]=72; act1[35]=74; act1[36]=73; act1[37]=75; 
			act1[38]=76; act1[39]=77; act1[40]=80; act1[41]=82; act1[42]=81; act1[43]=83;
			act1[44]=84; act1[45]=85; act1[46]=88; act1[47]=90; act1[48]=89; act1[49]=91;
			act1[50]=92; act1[51]=93; act1[52]=96; act1[53]=98; act1[54]=97; act1[55]=99; 
			act1[56]=100; act1[57]=101; act1[58]=104; act1[59]=106; act1[60]=108; act1[61]=109; 
			act1[62]=112; act1[63]=114; act1[64]=113; act1[65]=115; act1[66]=116; act1[67]=117; 
			act1[68]=120; act1[69]=122; act1[70]=121; act1[71]=123; act1[72]=16; act1[73]=17; 
			act1[74]=20; act1[75]=21;
			act2[i]=0;
			act2[0]=1; act2[2]=5; act2[3]=4; act2[4]=13; act2[5]=12; act2[6]=29; act2[7]=28;
			act2[8]=28; act2[9]=28; act2[10]=37; act2[11]=36; act2[12]=36; act2[13]=36; 
			act2[14]=45; act2[15]=44; act2[16]=50; act2[17]=48; act2[18]=51; act2[19]=49; 
			act2[20]=53; act2[21]=52; act2[22]=58; act2[23]=56; act2[24]=59; act2[25]=57; 
			act2[26]=61; act2[27]=60; act2[28]=66; act2[29]=64; act2[30]=67; act2[31]=65;
			act2[32]=69; act2[33]=68; act2[34]=74; act2[35]=72; act2[36]=75; act2[37]=73; 
			act2[38]=77; act2[39]=76; act2[40]=82; act2[41]=80; act2[42]=83; act2[43]=81;
			act2[44]=85; act2[45]=84; act2[46]=90; act2[47]=88; act2[48]=91; act2[49]=89; 
			act2[50]=93; act2[51]=92; act2[52]=98; act2[53]=96; act2[54]=99; act2[55]=97; 
			act2[56]=101; act2[57]=100; act2[58]=106; act2[59]=104; act2[60]=109; act2[61]=108; 
			act2[62]=114; act2[63]=112; act2[64]=115; act2[65]=113; act2[66]=117; act2[67]=116; 
			act2[68]=122; act2[69]=120; act2[70]=123; act2[71]=121; act2[72]=17; act2[73]=16; 
			act2[74]=21; act2[75]=20;
		}
		SpriteLayer.setMirrorAct(act1, act2);
		Game.spriteLayer.setTeamRoles(new MyLayer[]{Data.player});
		loading.setPercent(75);
		Enemy.addEnemyBySceneNum(changeSceneData[0]);// 增加这个场景的敌人
		Task.addTaskBySceneNum(changeSceneData[0]);
		Box.addBoxArrBySceneNum(changeSceneData[0]);
		Mech.addMechArrBySceneNum(changeSceneData[0]);
		Npc.readSceneRoleFile(changeSceneData[0]);// 读NPC
		readSceneBuilding();
		loading.setPercent(80);
		map=new Map();
		map.readFile("/map/"+Map_File[sceneIndex]);
		map.loadImages("pics",MyTools.Pool_Scene);
		initFocus();
		// Black fill blocks come from map block layers 4 (always drawn) and 5 (hidden near the
		// player).
		outBlock=map.getBlockArr(4);
		topBlock=map.getBlockArr(5);
		Game.spriteLayer.setViewWindow(windowX, windowY, windowW, windowH);
		loading.setPercent(85);
		short musicIndex=GameData.getIndexByShort(GameData.Music_Num, Map_BgMusic[sceneIndex]);
		// A negative music index means the scene has no known track, so music stops.
		if(musicIndex>=0)
			SceneCanvas.playMusicByFile(GameData.Music_File[musicIndex]);
		else
			SceneCanvas.stopMusic();
		initRadar();
	}
	/**
	 * Unlike refreshScene, the window jumps straight to the focus with no scrolling. An optional
	 * focus in changeSceneData[2..4] is applied first.
	 */
	private void initFocus(){
		groundWidth = map.getMapWidth();
		groundHeight = map.getMapHeight();
		offSenceX=0;
		// Centring only applies to an axis where the map is smaller than the screen.
		if (groundWidth < SceneCanvas.self.width) offSenceX=(short)((SceneCanvas.self.width-groundWidth)/2);
		offSenceY=0;
		if (groundHeight < SceneCanvas.self.height)  offSenceY=(short)((SceneCanvas.self.height-groundHeight)/2);
		if(changeSceneData.length>2){ 
			if(changeSceneData[2]==ControlFocus_Pos)setControlFocusByPos(changeSceneData[3],changeSceneData[4],Data.player.speed,false); 
			else if(changeSceneData[2]==ControlFocus_Sprite){
				MySprite sprite=Game.getSprite(changeSceneData[3]); 
				if(sprite!=null) setControlFocusBySprite(sprite, Data.player.speed, false);
				else System.out.println("焦点对象不存在");
			}
		}
		short focusX=0,focusY=0;
		if(inControlFocus){
			if(controlFocusType==ControlFocus_Pos){ focusX=controlFocusX; focusY=controlFocusY; }
			else if(controlFocusType==ControlFocus_Sprite){ focusX=controlFocusSprite.xPosition; focusY=controlFocusSprite.yPosition; }
		}else{ focusX=Data.player.xPosition; focusY=Data.player.yPosition; }
		// The window is centred on the focus and clamped into the map. Example: map width 800,
		// screen 240, focus x 750 gives 630, which is clamped to 800-240 = 560.
		windowX=(short)(focusX-SceneCanvas.self.width/2);
		windowY=(short)(focusY-SceneCanvas.self.height/2);
		windowW=SceneCanvas.self.width<=groundWidth?SceneCanvas.self.width:groundWidth;
		windowH=SceneCanvas.self.height<=groundHeight?SceneCanvas.self.height:groundHeight;
		if (windowX < 0) windowX = 0;
		else if (windowX > (groundWidth - SceneCanvas.self.width)) {
			windowX = (short)(groundWidth - SceneCanvas.self.width);
			if (windowX < 0) windowX = 0;
		}
		if (windowY < 0) windowY = 0;
		else if (windowY > (groundHeight - SceneCanvas.self.height)) {
			windowY = (short)(groundHeight - SceneCanvas.self.height);
			if (windowY < 0) windowY = 0;
		}
		map.setViewWindow(windowX, windowY, windowW, windowH);
	}
	private void readSceneBuilding(){
		short sceneIndex=GameData.getIndexByShort(Map_Num, changeSceneData[0]);
		// Buildings are loaded only when the scene row names a sprite file, after the phase and
		// finished events are set on the layer.
		if(!"".equals(Map_SpriteName[sceneIndex])){
			Game.spriteLayer.setCurrentPhase(Data.phase);
			Game.spriteLayer.setFinishedEvent(Data.finishedEvents);
			Game.spriteLayer.getBuildingFromDatFile("/building/"+ Map_SpriteName[sceneIndex] + ".dat", "/sprite/", "/sprite/pics");
		}
	}
	/**
	 * Moves the map and sprite views to centre on x,y without clamping and without changing
	 * windowX/windowY, so the next refreshScene pulls the view back.
	 */
	public void setFocus(int x, int y) {
		int focusX = x - SceneCanvas.self.width / 2;
		int focusY = y - SceneCanvas.self.height / 2;
		if (map != null) map.setViewWindow(focusX, focusY, windowW, windowH);
		if (Game.spriteLayer != null) Game.spriteLayer.setViewWindow(focusX, focusY, windowW, windowH);
	}
	/**
	 * Each call moves the window toward the clamped target by at most freeScrollSpeed per axis
	 * without overshooting. Example: windowX 100, target 130 and speed 8 give 108, 116, 124, 130.
	 */
	private void refreshScene() {
		if(freeScrollSpeed==0)freeScrollSpeed=Data.player.speed;
		short focusX=0,focusY=0;
		if (inControlFocus) {
			if(controlFocusType==ControlFocus_Pos){ focusX=controlFocusX; focusY=controlFocusY; }
			else if(controlFocusType==ControlFocus_Sprite){ focusX=controlFocusSprite.xPosition; focusY=controlFocusSprite.yPosition; }
		} else{ focusX=Data.player.xPosition; focusY=Data.player.yPosition; }
		short toWindowX = (short)(focusX - SceneCanvas.self.width / 2);
		short toWindowY = (short)(focusY - SceneCanvas.self.height / 2);
		if (toWindowX < 0) toWindowX = 0;
		else if (toWindowX > (groundWidth - SceneCanvas.self.width)) {
			toWindowX = (short)(groundWidth - SceneCanvas.self.width);
			if (toWindowX < 0) toWindowX = 0;
		}
		if (toWindowY < 0) toWindowY = 0;
		else if (toWindowY > (groundHeight - SceneCanvas.self.height)) {
			toWindowY = (short)(groundHeight - SceneCanvas.self.height);
			if (toWindowY < 0) toWindowY = 0;
		}
		//移动
		if (windowX < toWindowX && windowX < groundWidth-SceneCanvas.self.width) {
			windowX += freeScrollSpeed;
			if (windowX > toWindowX) windowX = toWindowX;
		} else if (windowX > toWindowX && windowX>0) {
			windowX -= freeScrollSpeed;
			if (windowX < toWindowX) windowX = toWindowX;
		}
		if (windowY < toWindowY && windowY < groundHeight-SceneCanvas.self.height) {
			windowY += freeScrollSpeed;
			if (windowY > toWindowY) windowY = toWindowY;
		} else if (windowY > toWindowY && windowY>0) {
			windowY -= freeScrollSpeed;
			if (windowY < toWindowY) windowY = toWindowY;
		}
		windowW=SceneCanvas.self.width<=groundWidth?SceneCanvas.self.width:groundWidth;
		windowH=SceneCanvas.self.height<=groundHeight?SceneCanvas.self.height:groundHeight;
		if (map != null) map.setViewWindow(windowX, windowY, windowW, windowH);
		if (Game.spriteLayer != null) Game.spriteLayer.setViewWindow(windowX, windowY, windowW, windowH);
		// With needNextEvent set, the script advances once the window has reached the target.
		if( needNextEvent && windowX==toWindowX && windowY==toWindowY){ 
			SceneCanvas.self.game.eventManager.nextScript(0, 1);
			needNextEvent=false; 
		}
	}
	/**
	 * Computes the same clamped target as refreshScene without moving anything.
	 */
	public boolean focusAtTarget(){
		short focusX=0,focusY=0;
		if (inControlFocus) {
			if(controlFocusType==ControlFocus_Pos){ focusX=controlFocusX; focusY=controlFocusY; }
			else if(controlFocusType==ControlFocus_Sprite){ focusX=controlFocusSprite.xPosition; focusY=controlFocusSprite.yPosition; }
		} else{ focusX=Data.player.xPosition; focusY=Data.player.yPosition; }
		short toWindowX = (short)(focusX - SceneCanvas.self.width / 2);
		short toWindowY = (short)(focusY - SceneCanvas.self.height / 2);
		if (toWindowX < 0) toWindowX = 0;
		else if (toWindowX > (groundWidth - SceneCanvas.self.width)) {
			toWindowX = (short)(groundWidth - SceneCanvas.self.width);
			if (toWindowX < 0) toWindowX = 0;
		}
		if (toWindowY < 0) toWindowY = 0;
		else if (toWindowY > (groundHeight - SceneCanvas.self.height)) {
			toWindowY = (short)(groundHeight - SceneCanvas.self.height);
			if (toWindowY < 0) toWindowY = 0;
		}
		return windowX==toWindowX && windowY==toWindowY;
	}
	/**
	 * Offsets change only every third thread step. Gun and bomb shakes play shakeRangeRecode once,
	 * each value signed by shakeDir, and then reset. A script shake alternates Y between 0 and 4
	 * until stopScriptShake.
	 */
	private void sceneShake(){
		if(inShake){
			if(SceneCanvas.self.threadStep%3!=0)return;
			if(shakeType==Shake_Gun || shakeType==Shake_Bomb){
				if(shakeType==Shake_Gun){
					
				}else if(shakeType==Shake_Bomb){
					
				}
				// Directions 0 and 1 shake only Y, 2 and 3 shake only X, and 4 to 7 shake both
				// with the sign pairs below.
				if(shakeDir==0)shakeRangeY=shakeRangeRecode[shakeStep];
				else if(shakeDir==1) shakeRangeY=(byte)-shakeRangeRecode[shakeStep];
				else if(shakeDir==2) shakeRangeX=(byte)-shakeRangeRecode[shakeStep];
				else if(shakeDir==3) shakeRangeX=shakeRangeRecode[shakeStep];
				else if(shakeDir==4){ shakeRangeX=(byte)-shakeRangeRecode[shakeStep]; shakeRangeY=shakeRangeRecode[shakeStep];}
				else if(shakeDir==5){ shakeRangeX=shakeRangeRecode[shakeStep]; shakeRangeY=(byte)-shakeRangeRecode[shakeStep];}
				else if(shakeDir==6){ shakeRangeX=(byte)-shakeRangeRecode[shakeStep]; shakeRangeY=(byte)-shakeRangeRecode[shakeStep];}
				else if(shakeDir==7){ shakeRangeX=shakeRangeRecode[shakeStep]; shakeRangeY=shakeRangeRecode[shakeStep]; }
				shakeStep++;
				if(shakeStep>=shakeRangeRecode.length){
					shakeStep=0; shakeRangeX=0; shakeRangeY=0; shakeRangeRecode=null;
					inShake=false;
				}
			}else if(shakeType==Shake_Script){
				if(shakeRangeY==4) shakeRangeY=0;
				else if(shakeRangeY==0) shakeRangeY=4;
			}
		}
	}
	/**
	 * Reads /bin/s<scene>c.txt and the section for chatSprite.id. A group whose phase list
	 * contains Data.phase wins. Otherwise the first group with no phase or phase {0} is used.
	 * Example: with Data.phase 3 and groups phase 0 and phase 2,3, the second group is used.
	 */
	public void doChat(){
		String totalContent=Tools.readUTFFile("/bin/s"+curSceneNum+"c.txt");
		if(totalContent!=null){
			String roleAllChat=Tools.getSubString(totalContent, "role"+chatSprite.id+":", "role"+chatSprite.id+"End");
			byte amount=Tools.getByteProperty(roleAllChat, "amount");
			String[][] scriptAll=null;
			byte i;
			for(i=0;i<amount;i++){
				String group=Tools.getSubString(roleAllChat, "group"+(i+1)+":", "group"+(i+1)+"End");
				byte[] phase=Tools.getByteArrProperty(group, "phase");
				if(phase==null || (phase!=null && phase.length==1 && phase[0]==0)){
					scriptAll=Tools.getStrLineArrEx2(group, "script:", "scriptEnd",null);
					break;
				}
			}
			boolean find=false;
			String[][] script=null;
			for(i=0;i<amount;i++){
				String group=Tools.getSubString(roleAllChat, "group"+(i+1)+":", "group"+(i+1)+"End");
				byte[] phase=Tools.getByteArrProperty(group, "phase");
				if(Tools.intArrContain(phase, Data.phase)){
					script=Tools.getStrLineArrEx2(group, "script:", "scriptEnd",null);
					find=true;
					break;
				}
			}
			if(!find && scriptAll!=null){ script=scriptAll;find=true; }
			// The chosen script runs as a new event bound to the chatting sprite.
			if(find && script!=null){
				Event chatEvent=new Event();
				chatEvent.script=script;
				chatEvent.chatSprite=chatSprite;
				SceneCanvas.self.game.eventManager.startEvent(chatEvent);
			}
		}
	}
	//Get set
	public String getSceneName(){
		// Valid only after exeChangeScene has set curSceneIndex.
		return Map_Name[curSceneIndex];
	}
	public byte getSceneUIMapNum(){
		return Map_UIMapNum[curSceneIndex];
	}
	/**
	 * Steps through Map_Num in file order, wrapping from the last scene to the first, and always
	 * enters at position 1.
	 */
	public void changeToNextScene() {
		short index = (short)(curSceneIndex + 1);
		if (index > Map_Num.length - 1)
			index = 0;
		changeScene(new short[] {Map_Num[index],1});
	}
	public short getCurSceneNum(){
		return curSceneNum;
	}
	/**
	 * With event true, refreshScene advances the script once the window reaches x,y. speed becomes
	 * the scroll rate.
	 */
	public static void setControlFocusByPos(int x,int y,int speed,boolean event){
		controlFocusType=Scene.ControlFocus_Pos;
		controlFocusX=(short)x; controlFocusY=(short)y;
		inControlFocus=true;
		needNextEvent=event;
		freeScrollSpeed=( short)speed;
	}
	/**
	 * The focus follows the sprite's live position on every refresh.
	 */
	public static void setControlFocusBySprite(MySprite spirte,int speed,boolean event){
		controlFocusType=Scene.ControlFocus_Sprite;
		controlFocusSprite=spirte;
		inControlFocus=true;
		needNextEvent=event;
		freeScrollSpeed=(short)speed;
	}
	/**
	 * Returns focus to the player, stands the player still and restores the player's scroll speed.
	 * Nothing happens when there is no player.
	 */
	public static void clearControlFocusRes(boolean event){
		if(Data.player!=null){
			inControlFocus=false;
			controlFocusX=0; controlFocusY=0; controlFocusSprite=null; controlFocusType=-1;
			needNextEvent=event;
			Data.player. setState(MySprite.STATE_STAND);
			freeScrollSpeed=Data.player.speed;
		}
	}//清除控制焦点资源
	/**
	 * Returns a new two-element array, so changing it does not move the window.
	 */
	public static short[] getWindowPos(){
		return new short[]{SceneCanvas.self.game.scene.windowX,SceneCanvas.self.game.scene.windowY};
	}
	/**
	 * Map-to-screen conversion without the shake offset. Example: offSenceX 20, mapX 150 and
	 * windowX 100 give 70.
	 */
	public static short mapPosToScreenPosX(int mapX){
		return (short)(SceneCanvas.self.game.scene.offSenceX+mapX-SceneCanvas.self.game.scene.windowX);
	}
	public static short mapPosToScreenPosY(int mapY){
		return (short)(SceneCanvas.self.game.scene.offSenceY+mapY-SceneCanvas.self.game.scene.windowY);
	}
	/**
	 * Names in Data.cnName for ids listed in Data.cnId override the role table. Other ids are
	 * looked up through Role_Num.
	 */
	public static String getRoleName(short roleId){
		String name=null;
		if(Tools.intArrContain(Data.cnId, roleId)){
			for(int i=0;i<Data.cnId.length;i++ )
				if(Data.cnId[i]==roleId){
					name=Data.cnName[i];
					return name;
				}
		}
		else {
			short index=GameData.getIndexByShort(Role_Num, roleId);
			name=Role_Name[index];
			return name;
		}
		return name;
	}
	/**
	 * Each script animation loops until its play count reaches 0 and is then removed. Every
	 * removal advances the script with nextScript(2, 3).
	 */
	private static void drawScriptAni(Graphics g,int windowX,int windowY){
		g.translate(-windowX, -windowY);
		for(int i=0;scriptAniArr!=null && i<scriptAniArr.length;i++)
			if(scriptAniArr[i]!=null){
				scriptAniArr[i].paint(g);
				if(SceneCanvas.self.threadStep%2==0){
					scriptAniArr[i].nextFrame(false);
					if( scriptAniArr[i].getFrame()>=scriptAniArr[i].getFrameLength()-1 ){
						scriptAniAmountArr[i] -- ;
						scriptAniArr[i].setFrame(0);
						if(scriptAniAmountArr[i]<=0){
							scriptAniArr=MyTools.removeOneFromAniArr(scriptAniArr, i);
							scriptAniAmountArr=Tools.removeOneFromByteArr(scriptAniAmountArr, i);
							SceneCanvas.self.game.eventManager.nextScript(2, 3);
						}
					}
				}
			}
		g.translate(windowX, windowY);
	}
	/**
	 * playCount is how many full loops drawScriptAni plays before removing the animation. hMirror
	 * 1 flips it horizontally.
	 */
	public static void addScriptAni(String avPath,int avX,int avY,byte hMirror,byte playCount){
		Animate scriptAni=MyTools.loadAni(null, avPath, MyTools.Pool_None, true);
		scriptAni.setPosition(avX, avY);
		if(hMirror==1) scriptAni.hMirror=true;
		scriptAniAmountArr=Tools.addToByteArr(scriptAniAmountArr, playCount);
		scriptAniArr=MyTools.addToAniArr(scriptAniArr, scriptAni);
	}
	/**
	 * The emotion is fixed at the sprite's position when added and does not follow the sprite
	 * afterwards.
	 */
	public static void addEmotion(MySprite role,int emId){
		short index=GameData.getIndexByByte(GameData.Em_Num, emId);
		Animate ani=MyTools.loadAni(null, "/emotion/"+GameData.Em_File[index], MyTools.Pool_Game, true);
		ani.setPosition(role.xPosition, role.getSpriteTop());
		emAniArr=MyTools.addToAniArr(emAniArr, ani);
	}
	/**
	 * Finished indices are collected during drawing and removed afterwards, so the array is not
	 * changed while it is being walked. Each finished emotion advances the script once.
	 */
	public static void darwEmotion(Graphics g,int windowX,int windowY){
		g.translate(-windowX, -windowY);
		byte[] drawOverArr=null;
		int i;
		for(i=0;emAniArr!=null && i<emAniArr.length;i++){
			emAniArr[i].paint(g);
			if(SceneCanvas.self.threadStep % 2 == 0) emAniArr[i].nextFrame(false);
			if(emAniArr[i].getFrame()>=emAniArr[i].getFrameLength()-1) drawOverArr=Tools.addToByteArr(drawOverArr, i);
		}
		g.translate(windowX, windowY);
		for(i=0;drawOverArr!=null && i<drawOverArr.length;i++){
			emAniArr=MyTools.removeOneFromAniArr(emAniArr, drawOverArr[i]-i);// each removal shifts the later ones down
			SceneCanvas.self.game.eventManager.nextScript(2, 73);
		}
	}
	/**
	 * Revives the player in place and returns to walking. Died state and bursts are cleared.
	 */
	public static void playerRelive(){
		Burst.clearBurst();
		Data.player.relive();
		SceneCanvas.self.game.scene.clearDiedStateData();
		SceneCanvas.self.game.gameState=Game.GAME_WALK;
	}
	/**
	 * Adds MyTools.getRandInt(1, 3) splashes, each with a random act and a random screen position.
	 */
	public static void addBeatkSceneBlood(){
		byte count=(byte)MyTools.getRandInt(1, 3);
		for(byte i=0;i<count;i++){
			Animate beatk=MyTools.loadAni(null, "/battle/scrBlood.av", MyTools.Pool_Game, true);
			beatk.setAct(MyTools.getRandInt(0, beatk.getActLength()-1));
			beatk.setFrame(0);
			beatk.setPosition(MyTools.getRandInt(0, SceneCanvas.self.width), MyTools.getRandInt(0, SceneCanvas.self.height));
			beatkEffectAni=MyTools.addToAniArr(beatkEffectAni, beatk);
		}
	}
	/**
	 * The index advances only when a splash is kept. A splash on its last frame is drawn once more
	 * and then removed, so the next one shifts into slot i.
	 */
	public static void drawBeatkSceneBlood(Graphics g){
		for(int i=0;beatkEffectAni!=null && i<beatkEffectAni.length;){
			beatkEffectAni[i].paint(g);
			if(beatkEffectAni[i].getFrame()<beatkEffectAni[i].getFrameLength()-1){
				if(SceneCanvas.self.threadStep%5==0) beatkEffectAni[i].nextFrame(false);
				i++;
			}else beatkEffectAni=MyTools.removeOneFromAniArr(beatkEffectAni, i);
		}
	}
	/**
	 * rangeRecode lists the per-step pixel offsets that sceneShake plays for gun and bomb shakes.
	 * Any shake already running is replaced.
	 */
	public static void startShake(byte type,byte dir,byte[] rangeRecode){
		Scene scene=SceneCanvas.self.game.scene;
		scene.inShake=false;
		scene.shakeType=type;
		scene.shakeDir=dir;
		scene.shakeRangeRecode=rangeRecode;
		scene.shakeStep=0;
		scene.inShake=true;
	}
	/**
	 * Ends any shake and zeroes the offsets that paint adds.
	 */
	public static void stopScriptShake(){
		Scene scene=SceneCanvas.self.game.scene;
		scene.inShake=false;
		scene.shakeType=0;
		scene.shakeDir=-1;
		scene.shakeRangeRecode=null;
		scene.shakeRangeX=0;
		scene.shakeRangeY=0;
	}
	// save load
	public static void save(DataOutputStream dos) throws IOException {
		// Only the scene number and entry position are written, so a focus target is not kept
		// across saves. changeSceneData must hold at least two entries.
		for(int i=0;i<2;i++) Data.writeShort(dos, changeSceneData[i], "changeSceneData");
	}
	/**
	 * Reads back the two values written by save, without the optional focus entries.
	 */
	public static void load(DataInputStream dis) throws IOException {
		changeSceneData=new short[2];
		for(byte i=0;i<2;i++) changeSceneData[i]=Data.readShort(dis, "changeSceneData");
	}
	/**
	 * With changeSceneData null, the next exeChangeScene starts from the default scene.
	 */
	public static void clear() {
		clearControlFocusRes(false);
		clearSceneData();
		changeSceneData=null;
		NetCenter.clearExistData();
	}
	/**
	 * Must run before the first Scene is built. The blood animation is loaded with the same path
	 * and pool that addBeatkSceneBlood uses, and the returned object is not kept.
	 */
	public static void readGameRes(){
		wpLeft=MyTools.loadImage(null, "/sys/wp_left.png", MyTools.Pool_Game, true);
		wpRight=MyTools.loadImage(null, "/sys/wp_right.png", MyTools.Pool_Game, true);
		wpRight_mirror=MyTools.loadImage(null, "/sys/wp_right_m.png", MyTools.Pool_Game, true);
		weaBigIcon=MyTools.loadImage(null, "/sys/wea_big.png", MyTools.Pool_Game, true);
		weaSmallIcon=MyTools.loadImage(null, "/sys/wea_small.png", MyTools.Pool_Game, true);
		infiniteNum=MyTools.loadImage(null, "/sys/num_inf.png", MyTools.Pool_Game, true);
		reloading=MyTools.loadImage(null, "/sys/reloading.png", MyTools.Pool_Game, true);
		arrowUp=MyTools.loadImage(null, "/sys/arr_up.png", MyTools.Pool_Game, true);
		arrowDown=MyTools.loadImage(null, "/sys/arr_down.png", MyTools.Pool_Game, true);
		menuIcon=MyTools.loadImage(null, "/sys/menuicon.png", MyTools.Pool_Game, true);
		barBg=MyTools.loadImage(null, "/sys/barbg.png", MyTools.Pool_Game, true);
		barHp=MyTools.loadImage(null, "/sys/barhp.png", MyTools.Pool_Game, true);
		barHpBg=MyTools.loadImage(null, "/sys/barhpbg.png", MyTools.Pool_Game, true);
		barPhy=MyTools.loadImage(null, "/sys/barphy.png", MyTools.Pool_Game, true);
		but1=MyTools.loadImage(null, "/sys/but1.png", MyTools.Pool_Game, true);
		but3=MyTools.loadImage(null, "/sys/but3.png", MyTools.Pool_Game, true);
		but7=MyTools.loadImage(null, "/sys/but7.png", MyTools.Pool_Game, true);
		but9=MyTools.loadImage(null, "/sys/but9.png", MyTools.Pool_Game, true);
		MyTools.loadAni(null, "/battle/scrBlood.av", MyTools.Pool_Game, true);
	}
	/**
	 * Replaces Game.spriteLayer and empties the scene image pool. It reaches the live scene
	 * through SceneCanvas.self.game.scene, so that scene must already exist.
	 */
	private static void clearSceneData(){
		Burst.clearBurst();
		Burst.clearCrater();
		GG.clear();
		BulletCase.clear();
		Box.clear();
		Enemy.clear();
		Mech.clear();
		Npc.clear();
		Task.clear();
		Bullet.clear();
		EnAtk.endEnAtk();
		UIChallenge.clearData();
		beatkEffectAni=null;
		MyTools.clearPool(MyTools.Pool_Scene);
		Game.spriteLayer = new SpriteLayer();
		Game.clearStaticData();
		SceneCanvas.self.game.scene.clearDiedStateData();
		clearControlFocusRes(false);
		Box.clearBoxMoveData(Data.player);
	}
	/**
	 * Handles the network replies for score upload from the died menu. Each successful step starts
	 * the next request with a new SceneNetPay, and any failure shows strData.
	 */
	static class SceneNetPay extends NetPay{
		@Override
		public void callBack(int act, int result, String strData) {
			// The service is ended for every reply, whether it succeeded or failed.
			NetCenter.endService(act);
			if(result==0){
				if(act==14){
					NetCenter.queryRanking(new SceneNetPay());
				}else if(act==8){
					NetCenter.initRankingData(strData);
					SceneCanvas.self.showMenu();
					Message.showOperateMsg("上传成功，是否立即进入挑战排行？", (byte)6);
				}else if(act==9){
					int queryScore=0;
					// A reply that is not a number is logged, and a score of 0 is uploaded.
					try{ queryScore=Tools.str2int(strData);
					}catch(Exception e){System.out.println("返回积分异常："+strData);}
					NetCenter.uploadScore(new SceneNetPay(), queryScore);
				}
			}else Message.showInfoMsg(strData);
			System.out.println(strData);
		}
	}
}
