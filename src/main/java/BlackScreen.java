/*
 * A full-screen black transition driven from the paint loop. Constructing one through the static
 * into* methods saves the current game state and starts a fade-out. paint then advances fade-out,
 * black and fade-in. Text screens leave black through the event script, a timer or exitNoneBlack.
 * Image screens leave through a key or touch once their text is scrolled to the bottom. At the end
 * of the fade-in, the saved state is restored, the next script step runs and bs is cleared.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds at most one active screen in bs. It fades out, stays black, then fades in and clears
 * itself. While it is active, gameState is Game.GAME_BLACKSCENE.
 */
public class BlackScreen{

	public static final byte Type_None = 1;
	public static final byte Type_Str = 2;
	public static final byte Type_Img = 3;
	
    /**
     * The single active screen. Each into* call replaces it.
     */
    private static BlackScreen bs;
    /**
     * Set when the fade-out ends, for Str screens only. The blackTime delay counts from here.
     */
    private long startTime;
    private final byte State_FadeOut = 0;
    private final byte State_Black = 1;
    private final byte State_FadeIn = 2;

    private byte showType;
    private byte state;
    /**
     * Game state saved by the constructor and restored when the fade-in finishes.
     */
    private byte lastState;

    private String[] showStr;
	private int blackTime;

    private Image showImg;
    private ScrollText showSt;
    private byte imgY;

    private Fade fade;

    private BlackScreen(byte type, String imgPath, String str, int stopTime) {
        showType = type;
        if(showType == Type_None) {
            showStr = Tools.splitStr(str, "|", SceneCanvas.self.width);
        } else if(showType == Type_Str) {
            showStr = Tools.splitStr(str, "|", SceneCanvas.self.width);
            this.blackTime = stopTime;
        } else if(showType == Type_Img) {
        	// The text box defaults to a 15-pixel margin below imgY. With an image it takes the
        	// image's width, centred, starting 10 pixels under it: at a screen width of 240 and an
        	// image width of 200, showStX = 20. Its height is never less than one text row.
        	int showStX = 15;
        	int showStY;
        	int showStW = SceneCanvas.self.width - (showStX * 2);
        	int showStH;
        	
            imgY = (byte)UI.h(35);
            showImg = MyTools.loadImage(null, imgPath, MyTools.Pool_None, true);
            
            showStY = imgY;
            showStH = SceneCanvas.self.height - showStY - Tools.FONT_ROW_SPACE - 3;
            
            if(showImg != null) {
            	showStW = showImg.getWidth();
            	showStX = (SceneCanvas.self.width - showStW) / 2;
            	
            	showStY = imgY + showImg.getHeight() + 10;
            	
            	showStH = SceneCanvas.self.height - showStY - Tools.FONT_ROW_SPACE - 3;
            	if(showStH < Tools.FONT_ROW_SPACE){
            		showStH = Tools.FONT_ROW_SPACE;
            	}
            }

            showSt = new ScrollText((byte) 4, showStX, showStY, showStW, showStH, 0);

            showSt.addDoubleString(str, "|", 20, 0xcccccc, 0x131a23);
        }
        fade = new Fade();
        lastState = SceneCanvas.self.game.gameState;
        SceneCanvas.self.game.gameState = Game.GAME_BLACKSCENE;
        fade.setFadeOut();
        state = State_FadeOut;
    }

    public void paint(Graphics g){
        if(state == State_FadeOut) {
        	fade.paint(g);
            if (fade.checkFadeEnd()) {
                // Only None screens resume the script at the start of black. They stay black until
                // exitNoneBlack, and the script can change their text in the meantime.
                if(showType == Type_None){
                    SceneCanvas.self.game.eventManager.nextScript(0, 7);
                } else if(showType == Type_Str) {
                	startTime = System.currentTimeMillis();
                }
                state = State_Black;
            }
        } else if(state == State_Black) {
        	g.setColor(0);
        	g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
            if (showType == Type_None) {
                drawStr(g);
            } else if(showType == Type_Str){
            	drawStr(g);
            	// A blackTime of zero or less never ends the black phase here. Only exitNoneBlack,
            	// which works for any type, can end it then.
            	if(blackTime > 0 && System.currentTimeMillis() - startTime >= blackTime){
            		fade.setFadeIn();
                    state = State_FadeIn;
            	}
            } else if(showType == Type_Img) {
            	if(showImg != null){
                	g.drawImage(showImg, SceneCanvas.self.width / 2, imgY, Graphics.HCENTER | Graphics.TOP);
            	}

            	showSt.paint(g);

            	if(showSt.isBottom()){
            		g.setColor(0x2e84f7);
            		g.drawString("按任意键继续...", SceneCanvas.self.width / 2, SceneCanvas.self.height - 2, Graphics.HCENTER | Graphics.BOTTOM);
            	}
            }
        } else if(state == State_FadeIn) {
        	fade.paint(g);
            if (fade.checkFadeEnd()) {
                // The saved state is restored before nextScript, so the resumed script runs under
                // the state that was active before the screen opened.
                SceneCanvas.self.game.gameState = lastState;
                SceneCanvas.self.game.eventManager.nextScript(0, 7);
                clearBlackState();
            }
        }
    }
    
    private void keyPressed(int keyCode){
    	// The key code is ignored. Only image screens whose text is at the bottom react, and the
    	// fade-in check keeps repeated presses from restarting the fade.
    	if(showType == Type_Img && showSt.isBottom() && state != State_FadeIn) {
    		fade.setFadeIn();
            state = State_FadeIn;
        }
    }

    private void drawStr(Graphics g){
    	g.setColor(0xffffff);
		for(int i = 0; showStr != null && i < showStr.length; i++){
			// Lines are spaced by FONT_ROW_SPACE and centred as a block on the screen middle.
			// Example: 3 lines, row 20, height 320 gives bottoms at 130, 150 and 170.
			g.drawString(showStr[i], SceneCanvas.self.width / 2, SceneCanvas.self.height / 2 - showStr.length * Tools.FONT_ROW_SPACE / 2 + Tools.FONT_ROW_SPACE * i, Graphics.HCENTER | Graphics.BOTTOM);
		}
    }

    public static void intoNoneBlack(String str){
        bs = new BlackScreen(Type_None, null, str, 0);
    }
    public static void intoStrBlack(String str, int time){
    	bs = new BlackScreen(Type_Str, null, str, time);
    }
    public static void intoImgBlack(String imgPath, String str){
        bs = new BlackScreen(Type_Img, imgPath, str, 0);
    }

    /**
     * Requires an active screen. It starts the fade-in whatever the type.
     */
    public static void exitNoneBlack(){
        bs.fade.setFadeIn();
        bs.state = bs.State_FadeIn;
    }
    
    /**
     * Only None screens accept new text. Otherwise the call just prints a console message.
     */
    public static void updNoteBlackStr(String str){
    	if(bs != null && bs.showType == Type_None){
            bs.showStr = Tools.splitStr(str, "|", SceneCanvas.self.width);
    	} else {
    		System.out.println("非法操作，不在黑屏状态下的信息更改！");
    	}
    }

    public static void paintBlack(Graphics g){
        if(bs != null){
            bs.paint(g);
        }
    }
    public static void keyBlack(int keyCode) {
        if (bs != null) {
            bs.keyPressed(keyCode);
        }
    }
    
    public static void pointBlack(int x, int y){
    	if(bs != null){
    		// A touch anywhere is treated as FIRE.
    		bs.keyPressed(Canvas.FIRE);
    	}
    }
    
    public static boolean inBlack(){
        return bs != null;
    }
    /**
     * Requires an active screen; callers should check inBlack first.
     */
    public static boolean inBlackState(){
        return bs.state == bs.State_Black;
    }
    public static void clearBlackState(){
        bs = null;
    }
}
