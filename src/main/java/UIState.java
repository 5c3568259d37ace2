/*
 * Draws the character status screen: a framed background, a portrait, HP and stamina bars with
 * their values, team money and a row of five menu icons whose selection is `stateIndex`. The
 * constructor loads the images and picks the heart-beat strip and its scroll speed from the
 * current HP ratio. It also derives every layout coordinate from the "state" UI position config
 * and the image sizes. Each `paint` call advances the heart strip offset, so the animation runs
 * once per frame. `keyPressed` moves the icon selection and, on confirm, opens the chosen sub-UI
 * through `intoUI`.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 人物状态界面
public class UIState extends UI {
	
	private int heartOffW;
	private Image menuShow, menuHidden, menuFont;
	private Image hpWord, phyWord;
	private Image faceImg;
	private byte heartJumpSpeed;
	private Image heartJumpBar, heartJumpBg;
	
	private int bgX, bgY, bgW, bgH, faceX, faceY, proX, proY, proLength, hpWordY, phyWordY, valueX, moneyY, menuListX, menuListW, menuListY, menuListH, menuSp;
	private boolean haveMenuNote;
	private int menuFontBgX, menuFontBgY, menuFontBgW, menuFontBgH;
	private String[] menuList;
	
	public UIState()
	{
		String config = GameData.getUiPosConfig("state");
		menuShow = MyTools.loadImage(null, "/sys/menushow.png", MyTools.Pool_Ui, true);
		menuHidden = MyTools.loadImage(null, "/sys/menuhidden.png", MyTools.Pool_Ui, true);
		menuFont = MyTools.loadImage(null, "/sys/titlesys.png", MyTools.Pool_Ui, true);
		hpWord = MyTools.loadImage(null, "/sys/statehp.png", MyTools.Pool_Ui, true);
		phyWord = MyTools.loadImage(null, "/sys/statephy.png", MyTools.Pool_Ui, true);
		faceImg = MyTools.loadImage(null, "/sys/stateface.png", MyTools.Pool_Ui, true);
		initChooseRect();	
		// Lower HP picks a faster strip: with MaxHp 90 the cutoffs are 90/3=30 and 90*2/3=60, so
		// CurHp 30 or less gives speed 3, 31 to 60 gives speed 2, and above 60 gives speed 1.
		String heartJumpBarPath;
		// data[0]为生命上限，data[1]为当前生命
		if(Data.player.data[MyPlayer.Data_CurHp] <= Data.player.data[MyPlayer.Data_MaxHp]/3)
		{
			heartJumpBarPath = "/sys/heartav3.png";
			heartJumpSpeed = 3;
		}
		else if(Data.player.data[MyPlayer.Data_CurHp] <= Data.player.data[MyPlayer.Data_MaxHp]*2/3)
		{
			heartJumpBarPath = "/sys/heartav2.png";
			heartJumpSpeed = 2;
		}
		else 
		{
			heartJumpBarPath = "/sys/heartav1.png";
			heartJumpSpeed = 1;
		}	
		heartJumpBar = MyTools.loadImage(null, heartJumpBarPath, MyTools.Pool_Ui, true);
		heartJumpBg = MyTools.loadImage(null, "/sys/heartavbg.png", MyTools.Pool_Ui, true);
		
		bgX = 4;
		bgY = 10;
		// The width keeps a `bgX` margin on both sides, and the height drops the top offset, a 5
		// px gap and the bottom bar.
		bgW = SceneCanvas.self.width-bgX*2;
		bgH = SceneCanvas.self.height-bgY-5-getBottomH();
		faceX = Tools.getIntProperty(config, "faceX");
		faceY = Tools.getIntProperty(config, "faceY");
		proX = Tools.getIntProperty(config, "proX");
		proY = Tools.getIntProperty(config, "proY");
		// The HP and stamina bars take the heart background's width, so all three line up.
		proLength = heartJumpBg.getWidth();
		hpWordY = proY;
		// The stamina label sits below the HP label, the heart strip and an 18 px gap that holds
		// the HP bar.
		phyWordY = proY+hpWord.getHeight()+heartJumpBg.getHeight()+18;
		// This is the bars' right edge, where the values are right-aligned.
		valueX = proX+proLength;
		moneyY = phyWordY+phyWord.getHeight()+12;
		
		menuListX = Tools.getIntProperty(config, "menuListX");
		menuListW = Tools.getIntProperty(config, "menuListW");
		menuListY = Tools.getIntProperty(config, "menuListY");
		menuListH = menuShow.getHeight();
		// The icon strip holds five frames, which leaves six equal gaps across `menuListW`; for
		// example, a width of 200 with a 170 px strip gives a gap of 5.
		menuSp = (menuListW-menuShow.getWidth())/6;
		haveMenuNote = Tools.getByteProperty(config, "menuNote") == 1;
		// When notes are off or the caption image failed to load, text captions are used and
		// `menuList` is set; otherwise it stays null, so `drawMenu` must test exactly the same
		// condition.
		if(!haveMenuNote || menuFont == null)
		{
			menuList = new String[] {"装备", "道具", "任务", "系统", "商城"};
		}
		else
		{
			menuFontBgX = menuListX;
			menuFontBgY = menuListY+menuListH+8;
			menuFontBgW = menuListW;
			menuFontBgH = menuFont.getHeight()+6;
		}
	}
	
	public void paint(Graphics g)
	{
		drawRect2(g, bgX, bgY, bgW, bgH, bgY+10, bgH-15);
		if(faceImg != null)
			g.drawImage(faceImg, faceX, faceY, Graphics.LEFT|Graphics.TOP);
		drawProperty(g);
		drawMenu(g);
		drawRightTop(g);
		drawBottom(g, TYPE_OkClose);
	}
	
	private void drawProperty(Graphics g)
	{
		//生命：data[1]为当前值，data[0]为上限
		g.drawImage(hpWord, proX, hpWordY, Graphics.LEFT|Graphics.TOP);
		// The bar goes directly below the heart strip, and the value is anchored bottom-right at
		// the strip's top edge.
		drawRoleProBar(g, Data.player.data[MyPlayer.Data_CurHp], 0xFF0000, Data.player.data[MyPlayer.Data_MaxHp], 0x480000, proX, hpWordY+hpWord.getHeight()+heartJumpBg.getHeight(), proLength);
		drawProValue(g, Data.player.data[MyPlayer.Data_CurHp], Data.player.data[MyPlayer.Data_MaxHp], valueX, hpWordY+hpWord.getHeight(), Graphics.RIGHT|Graphics.BOTTOM);
		
		//血条跳动
		g.setColor(0);
		// A black fill first, so any transparent parts of the strip show black.
		g.fillRect(proX, hpWordY+hpWord.getHeight(), proLength, heartJumpBg.getHeight());
		// The clip limits the sliding strip to the heart box, and `recoverClip` must follow or
		// later drawing stays clipped.
		MyTools.setClip(g, proX, hpWordY+hpWord.getHeight(), heartJumpBg.getWidth(), heartJumpBg.getHeight());
		// With a RIGHT anchor the strip's right edge starts at the box's left edge and slides
		// right as `heartOffW` grows; with proLength 60, a strip 40 wide and speed 2, it fully
		// leaves the box after 50 frames and restarts.
		g.drawImage(heartJumpBar, proX+heartOffW, hpWordY+hpWord.getHeight(), Graphics.RIGHT|Graphics.TOP);
		// The background image is drawn over the strip as a frame.
		g.drawImage(heartJumpBg, proX, hpWordY+hpWord.getHeight(), Graphics.LEFT|Graphics.TOP);
		MyTools.recoverClip(g);
		heartOffW += heartJumpSpeed;
		if(heartOffW >= proLength+heartJumpBar.getWidth())
			heartOffW = 0;
		
		g.setColor(0xC1EAFF);
		MyTools.drawRect(g, proX, hpWordY+hpWord.getHeight(), proLength, heartJumpBg.getHeight());
		
		//体力：data[3]为当前值，data[2]为上限
		g.drawImage(phyWord, proX, phyWordY, Graphics.LEFT|Graphics.TOP);
		drawRoleProBar(g, Data.player.data[MyPlayer.Data_CurPhysical], 0x5DFF01, Data.player.data[MyPlayer.Data_MaxPhysical], 0x484200, proX, phyWordY+phyWord.getHeight(), proLength);
		drawProValue(g, Data.player.data[MyPlayer.Data_CurPhysical], Data.player.data[MyPlayer.Data_MaxPhysical], valueX, phyWordY+phyWord.getHeight(), Graphics.RIGHT|Graphics.BOTTOM);
		//金额
		drawMoney(g, Data.teamMoney, proX, moneyY, Graphics.LEFT|Graphics.TOP);
	}
	
	private void drawMenu(Graphics g)
	{
		g.setColor(0xFFFFFF);
		for(byte i=0; i<MenuItemAm; i++)
		{
			// Icon x is left edge + gap + (frame width + gap) * i, where the frame width is a
			// fifth of the strip.
			int menuX = menuListX + menuSp + (menuShow.getWidth()/5 + menuSp)*i;
			int menuY = menuListY;
			if(i == stateIndex)
			{
				drawChooseAni(g, menuX+menuShow.getWidth()/5/2, menuY+menuShow.getHeight()/2);
			}
			// Frame i is taken from the highlighted strip for the selected icon and from the
			// dimmed strip for the others.
			Tools.drawClipImg(g, chooseImg(menuShow, menuHidden, (stateIndex==i)), menuShow.getWidth()/5, menuShow.getHeight(), i, menuX, menuY, Graphics.LEFT|Graphics.TOP);
		}
		if(!haveMenuNote || menuFont == null)
		{
			// This indexes `menuList` with `stateIndex`, so `stateIndex` must stay within 0..4.
			ss.setStr(menuList[stateIndex]);
		}
		else
		{
			g.setColor(0x62869E);
			g.fillRect(menuFontBgX, menuFontBgY, menuFontBgW, menuFontBgH);
			// The caption is frame `stateIndex` of a five-frame image, right-aligned and
			// vertically centred in its bar.
			Tools.drawClipImg(g, menuFont, menuFont.getWidth()/5, menuFont.getHeight(), stateIndex, menuFontBgX+menuFontBgW, menuFontBgY+menuFontBgH/2, Graphics.RIGHT|Graphics.VCENTER);
		}
	}
	
	public void keyPressed(int key)
	{
		// 2:左 5:右 8:确认
		if(key == Canvas.LEFT || key == Canvas.RIGHT)
			stateIndex = (byte)MyTools.itemAction(stateIndex, 0, 4, key, false);
		else if(key == Canvas.FIRE || key == Key.LEFT_SOFT)
		{
			// In survival mode the `Menu_Sms` entry is refused with a message instead of opening.
			if(Data.isExistModel() && stateIndex == Menu_Sms)
				Message.showShortMsg("生存模式不允许进入商城");
			else
				intoUI(stateIndex);
		}
		else if(key == Key.RIGHT_SOFT)
		{
			leaveUI();
		}
	}
}
