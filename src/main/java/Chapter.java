/*
 * Cuts one chapter section out of /data/chapter.txt, lays out its lines, a logo and a note string
 * as one column, and scrolls the column up one pixel per paint from just below the screen. Once
 * the scroll reaches maxTranY it holds for endStopTime ms, then clears the single static instance,
 * restores the saved game state and advances the event script. When the section is missing,
 * intoChapter skips straight to the next script.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A scrolling chapter card. While it shows, the game state is Game.GAME_CHAPTER, and the
 * previous state is restored when it ends.
 */
public class Chapter{
	private static Chapter cha;
	private byte lastGameState;
	private long startEndStopTime;
	
	private int bgColor;
	private ScrollText chapSt;
	private int conLogoSpH;
	private Animate logo;
	private String noteStr;
	private int tranY;
	private int maxTranY;
	private int endStopTime;
	public Chapter(String chapter){
		bgColor = Tools.getIntProperty(chapter,"bgColor");
		String[] content = Tools.getStrLineArrEx(chapter,"content:","contentEnd","\r\n");
		// allH adds text height, half a screen, logo height and one row, then subtracts half a
		// screen and half the logo; e.g. screen 320, text 200, logo 40 give allH 220 plus one row.
		int allH = 0;
		chapSt = new ScrollText(
				(byte)1,
				0,0,
				SceneCanvas.self.width,
				Tools.FONT_ROW_SPACE * content.length,
				0
		);
		for(int i=0;i<content.length;i++){
			chapSt.addString(content[i],"|",Graphics.TOP|Graphics.HCENTER,0xffffff);
		}
		allH += chapSt.getTextH();
		conLogoSpH = SceneCanvas.self.height / 2;
		allH += conLogoSpH;
		logo = MyTools.loadAni(null,"/data/logo.av",MyTools.Pool_None,true);
		// The logo is frozen on its last frame.
		logo.setFrame(logo.getFrameLength() - 1);
		// Placed half a screen below the text, with its centre half its height lower so its top
		// meets that gap.
		logo.setPosition(SceneCanvas.self.width/2,chapSt.getTextH()+conLogoSpH+logo.getCurrentSize()[3]/2);
		allH+= logo.getCurrentSize()[3];
		noteStr = "2011 示例工作室出品";
		allH += Tools.FONT_ROW_SPACE;
		allH -= SceneCanvas.self.height/2 + logo.getCurrentSize()[3]/2;
		tranY = SceneCanvas.self.height;
		maxTranY = -allH;
		endStopTime= 2000;
	}
	public void paint(Graphics g){
		g.setColor(bgColor);
		g.fillRect(0,0,SceneCanvas.self.width,SceneCanvas.self.height);
		MyTools.setClip(g,0,0,
				SceneCanvas.self.width,SceneCanvas.self.height
		);
		g.translate(0,tranY);
		chapSt.paint(g);
		logo.paint(g);
		g.setColor(268435455);
		g.drawString(noteStr,SceneCanvas.self.width/2,logo.yPosition+logo.getCurrentSize()[3]/2,Graphics.TOP|Graphics.HCENTER);
		g.translate(0,-tranY);
		MyTools.recoverClip(g);		
		if(tranY > maxTranY){
			tranY--;
			// The hold timer is taken on the paint that first reaches maxTranY.
			if(tranY <= maxTranY){
				startEndStopTime = System.currentTimeMillis();
			}
		}else{
			if(System.currentTimeMillis() - startEndStopTime>=endStopTime){
				// Clearing cha stops paintCha from drawing it.
				cha = null;
				SceneCanvas.self.game.gameState = lastGameState;
				SceneCanvas.self.game.eventManager.nextScript(0,0);	
			}
		}
	}
	public static void intoChapter(int num){
		String fileText = Tools.readUTFFile("/data/chapter.txt");	
		String chapter = Tools.getSubString(fileText,"chapter"+num+":","chapter"+num+"End");
		if(chapter != null){
			cha = new Chapter(chapter);
			cha.lastGameState = SceneCanvas.self.game.gameState;
			SceneCanvas.self.game.gameState = Game.GAME_CHAPTER;
		}else{
			SceneCanvas.self.game.eventManager.nextScript(0,0);	
		}
	}
	public static void paintCha(Graphics g){
		if(cha != null){
			cha.paint(g);
		}
	}
}
