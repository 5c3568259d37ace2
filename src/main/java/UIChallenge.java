/*
 * Shows the hero challenge list, with one row per challenge showing its name, or question marks
 * until its unlocking event is over, and five star slots filled up to the stored star count.
 * Choosing an unlocked row records curChallengeNum and changes scene. finishChallenge adds a star,
 * and the first time every challenge reaches maxChaLv stars it grants an item.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 英雄挑战类
 *
 */
public class UIChallenge extends UI {
	
	private Image starShow = MyTools.loadImage(null, "/sys/starshow.png", MyTools.Pool_Game, true);
	private Image starHidden = MyTools.loadImage(null, "/sys/starhidden.png", MyTools.Pool_Game, true);
	
    private ScrollPan chaPan;
    
    public static byte curChallengeNum = 0;
    public final static byte maxChaLv = 5;
    
    /**
     * Set false when a challenge starts so that the next clearData call keeps curChallengeNum and
     * only re-arms; the call after that resets it to 0.
     */
    private static boolean allowClearCurChallengeNum = true;

    public UIChallenge() {
    	// Row height is the taller of the star image and a font row, plus 10 pixels.
    	final byte size = (byte) (Math.max(starHidden.getHeight(), Tools.FONT_ROW_SPACE) + 10);
    	final int chaPanX = 10; final int chaPanY = 20; 
        final int chaPanW = SceneCanvas.self.width - chaPanX * 2; 
        final int chaPanH = SceneCanvas.self.height - chaPanY - getBottomH() - 5; 
        chaPan = new ScrollPan(ScrollPan.Type_DefinedList, chaPanX, chaPanY, chaPanW, chaPanH, 5, size, Graphics.HCENTER | Graphics.TOP);
        for(byte i = 0; i < GameData.Challenge_Num.length; i++) {
        	String chaName = "?????";
        	if(EventManager.checkEventOver(GameData.Challenge_Event[i]) || Config.debug) {
        		chaName = GameData.Challenge_Name[i];
        	}
        	chaPan.addItem(new ChaItem(chaName, Data.challengeState[i]));
        }
    }

    @Override
    public void paint(Graphics g) {
    	chaPan.paint(g);
        
        drawBottom(g, TYPE_OkClose);
    }

    @Override
    public void keyPressed(int gameAction) {
        if (gameAction == Canvas.UP || gameAction == Canvas.DOWN) {
            chaPan.itemAction(gameAction, true);
        } else if(gameAction == Canvas.FIRE || gameAction == Key.LEFT_SOFT) {
        	short chaIndex = chaPan.getSelectIndex();
        	
        	// Rechecked on selection because locked rows are still listed and selectable, just
        	// with a hidden name; debug mode skips the lock.
        	if(!EventManager.checkEventOver(GameData.Challenge_Event[chaIndex]) && !Config.debug) {
        		Message.showShortMsg("尚未开启");
        		return;
        	}
        	
        	leaveUI();
        	
        	curChallengeNum = GameData.Challenge_Num[chaIndex];
        	allowClearCurChallengeNum = false;
        	System.out.println("设置当前挑战编号：" + curChallengeNum);
    		
    		SceneCanvas.self.game.scene.changeScene(GameData.Challenge_Connect[chaIndex]);
        } else if (gameAction == Key.RIGHT_SOFT) {
            leaveUI();
        }
    }
    
    class ChaItem implements PanItem{
    	private String name;
    	private byte starAm;
    	
    	public ChaItem(String name, int starAm) {
    		this.name = name;
    		this.starAm = (byte)starAm;
    	}

		@Override
		public int getId() {
			return 0;
		}

		@Override
		public short getNum() {
			return 0;
		}

		@Override
		public short getAmount() {
			return 0;
		}

		@Override
		public String getName() {
			return null;
		}

		@Override
		public void paint(Graphics g, int itemX, int itemY, boolean choose) {
			drawItemRect(g, itemX, itemY, chaPan.xSize, chaPan.ySize, choose);
			
			int qColor = 0xff0000;
			int bColor = 0;
			// The name is red until the star count reaches maxChaLv, then green.
			if(this.starAm >= maxChaLv) {
				qColor = 0x00ff15;
				bColor = 0;
			}
			
			MyTools.drawShadowStr(g, name, itemX + 10, 
					itemY+(chaPan.ySize - Tools.FONT_ROW_SPACE) / 2, qColor, bColor, Graphics.LEFT | Graphics.TOP);
			
			// Stars are right-aligned at x = panel right - 10 - h*(4-m). With h=16, m=4 sits at
			// right-10 and m=0 at right-74, and slot m is filled when starAm > m.
			for(byte m = 0; m < maxChaLv; m++) {
    	    	g.drawImage(chooseImg(starShow, starHidden, this.starAm > m), 
    	    			chaPan.x + chaPan.width - 10 - starHidden.getHeight() * (4 - m), 
    	    			chaPan.ySize / 2 + itemY, Graphics.RIGHT | Graphics.VCENTER);
        	}
		} 
    }

	public static void clearData() {
		if(allowClearCurChallengeNum) {
			curChallengeNum = 0;
			System.out.println("清除当前挑战编号！");
		} else {
			allowClearCurChallengeNum = true;
		}
	}
	
	/**
	 * 完成挑战
	 * @param num
	 */
	public static void finishChallenge(byte num) {
		// Adds one star per call, up to maxChaLv. A full challenge returns early, so the
		// all-finished reward is checked only after a real increment and is given once, when the
		// last star is earned.
		short index = GameData.getIndexByByte(GameData.Challenge_Num, num);
		if(index >= 0) {
			if(Data.challengeState[index] < maxChaLv) {
				Data.challengeState[index]++;
			} else {
				//已满级
				return;
			}
		} else {
			System.out.println("不存在的挑战编号！");
			return;
		}
		
		//判断是否所有的挑战都已经完成了
		boolean allFinish = true;
		for(byte i = 0; i < Data.challengeState.length; i++) {
			if(Data.challengeState[i] < maxChaLv) {
				allFinish = false;
				break;
			}
		}
		
		if(allFinish) {
			Item.addItem(49, 1);
			Message.showInfoMsg("挑战全部完成，获得“英雄勋章”一枚。");
		}
	}
}
