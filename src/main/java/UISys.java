/*
 * Runs the system menu with two states: `state_menu` shows a scrolling list of options, and
 * `state_item` shows the page of the chosen option. The constructor builds the option list from
 * mode and settings. Survival mode gets score upload and challenge time in place of load record,
 * settings appear only when music or sound is on, and save record appears only in debug builds.
 * Both `paint` and `keyPressed` branch on the selected item's name, so those strings must match
 * the ones added here exactly. Selection changes only in `state_menu`, so the name stays fixed
 * while a page is open.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class UISys extends UI {

	private byte state;
	private final byte state_menu = 0, state_item = 1;
	
	private int bgX, bgY, bgW, bgH, panX, panY, panW, panH;
	private String[] menu;
	private ScrollPan sysPan;
	private ScrollText producerSt;
	
	public UISys()
	{
		bgX = 4;
		bgY = 11;
		bgW = SceneCanvas.self.width-bgX*2;
		bgH = SceneCanvas.self.height-bgY-getBottomH()-5;
		panX = bgX + 12;
		// The list starts 5 px below the top-right area, and its height takes the remaining
		// background height less 10 px.
		panY = bgY + getRightTopH()+5;
		panW = bgW-24;
		panH = bgH-(panY-bgY)-10;
		if(Data.isExistModel())
		{
			menu =  Tools.addToStrArr(menu, "上传积分");
			menu =  Tools.addToStrArr(menu, "挑战时间");
		}
		else
			menu =  Tools.addToStrArr(menu, "读取记录");
		if(GameData.music || GameData.sound)
			menu =  Tools.addToStrArr(menu, "游戏设置");
		if(Config.debug)
			menu =  Tools.addToStrArr(menu, "存储记录");
		menu =  Tools.addToStrArr(menu, "游戏帮助");
		menu =  Tools.addToStrArr(menu, "制作人员");
		menu =  Tools.addToStrArr(menu, "回主菜单");
		sysPan = new ScrollPan(ScrollPan.Type_RectList, panX, panY, panW, panH, 5, Tools.FONT_ROW_SPACE+10, Graphics.HCENTER|Graphics.TOP);
		sysPan.addCommonStrItemArr(menu);
		// The credits view spans from the title bar's bottom to 5 px above the bottom bar.
		producerSt = new ScrollText((byte)1, bgX, getTitleH(), bgW, SceneCanvas.self.height-getBottomH()-getTitleH()-5, 0);

		// The credits are the lines between the "content:" and "contentEnd" markers inside the
		// "chapter1:" section, split on CRLF; each line is added centred in white.
		String data = Tools.getSubString(Tools.readUTFFile("/data/chapter.txt"), "chapter1:", "chapter1End");
		String[] produce = Tools.getStrLineArrEx(data, "content:", "contentEnd", "\r\n");
		for(int i = 0; i<produce.length; i++)
		{
			producerSt.addString(produce[i], "|", Graphics.HCENTER|Graphics.TOP, 0xFFFFFF);
		}
	}
	
	public void paint(Graphics g)
	{
		if(state == state_menu)
		{
			drawRect1(g, bgX, bgY, bgW, bgH);
			sysPan.paint(g);
		}
		else if(state == state_item)
		{
			String title = "";
			// Load and save share `Data.recordPaint`; which mode it draws was set by
			// `Data.showRecord` when the page was entered.
			if(sysPan.getSelectItemName().equals("读取记录") || sysPan.getSelectItemName().equals("存储记录"))
			{
				Data.recordPaint(g);
				title = sysPan.getSelectItemName();
			}
			else if(sysPan.getSelectItemName().equals("游戏帮助"))
			{
				drawGameHelp(g);
				// The help page shows its title only while `inGameHelpItem` is true; otherwise the
				// title stays empty.
				if(UI.inGameHelpItem())
				{
					title = "游戏帮助";
				}
			}
			else if(sysPan.getSelectItemName().equals("游戏设置"))
			{
				drawGameSet(g);
				title = "游戏设置";
			}
			else if(sysPan.getSelectItemName().equals("制作人员"))
			{
				producerSt.paint(g);
				producerSt.refershPage();
				title = "制作人员";
			}
			else if(sysPan.getSelectItemName().equals("挑战时间"))
			{
				String startTime = MyTools.getDate(NetCenter.getExistStartTime());
				String curTime = MyTools.getDate(System.currentTimeMillis());
				
				// `twoLine` is true when the label and the start time fit on one row together; the
				// current time then goes two rows lower.
				boolean twoLine = SceneCanvas.self.width>Tools.myFont.stringWidth("开始时间："+startTime)?true:false;
				short x, y = getTitleH();
				g.setColor(0xFFFFFF);
				if(twoLine)
				{
					x = (short)((SceneCanvas.self.width-Tools.myFont.stringWidth("开始时间："+startTime))/2);
					g.drawString("开始时间："+startTime, x, y, Graphics.LEFT|Graphics.TOP);
					g.drawString("当前时间："+curTime, x, y+Tools.FONT_ROW_SPACE*2, Graphics.LEFT|Graphics.TOP);
				}
				else 
				{
					// In the narrow layout each label and value get their own row (rows 0, 1, 3
					// and 4), centred on the width of the time string.
					x = (short)((SceneCanvas.self.width-Tools.myFont.stringWidth(startTime))/2);
					g.drawString("开始时间：", x, y, Graphics.LEFT|Graphics.TOP);
					g.drawString(startTime, x, y+Tools.FONT_ROW_SPACE, Graphics.LEFT|Graphics.TOP);
					
					g.drawString("当前时间：", x, y+Tools.FONT_ROW_SPACE*3, Graphics.LEFT|Graphics.TOP);
					g.drawString(curTime, x, y+Tools.FONT_ROW_SPACE*4, Graphics.LEFT|Graphics.TOP);
				}
				title = "挑战时间";
			}
			UI.drawTitle(g, title);
		}
		
		drawRightTop(g);
		drawBottom(g, TYPE_OkReturn);
	}
	
	public void keyPressed(int key)
	{
		if(state == state_menu)
		{
			// 1:上 6:下 8:确认
			if(key == Key.LEFT_SOFT || key == Canvas.FIRE)
			{
				// Only these entries switch to `state_item`; upload and return-to-menu stay in the
				// list, and the latter asks for confirmation first.
				if(sysPan.getSelectItemName().equals("存储记录"))
				{
					Data.showRecord(true);
					state = state_item;
				}
				else if(sysPan.getSelectItemName().equals("上传积分"))
				{
					NetCenter.requestUploadScore();
				}
				else if(sysPan.getSelectItemName().equals("读取记录"))
				{
					Data.showRecord(false);
					state = state_item;
				}
				else if(sysPan.getSelectItemName().equals("游戏设置"))
				{
					initGameSet();
					state = state_item;
				}
				else if(sysPan.getSelectItemName().equals("游戏帮助"))
				{
					initGameHelp();
					state = state_item;
				}
				else if(sysPan.getSelectItemName().equals("制作人员"))
				{
					state = state_item;
				}
				else if(sysPan.getSelectItemName().equals("回主菜单"))
				{
					Message.showOperateMsg("确定回主菜单吗？", Message.OPERATE_ReturnMenu);
				}
				else if(sysPan.getSelectItemName().equals("挑战时间"))
				{
					state = state_item;
				}
			}
			else if(key == Canvas.UP || key == Canvas.DOWN)
			{
				sysPan.itemAction(key, true);
			}
			else if(key == Key.RIGHT_SOFT)
			{
				intoUI(Menu_State);
			}
		}
		else if(state == state_item)
		{
			if(sysPan.getSelectItemName().equals("游戏帮助"))
			{
				if(key == Key.RIGHT_SOFT)
				{
					// Back leaves help only when `inGameHelpItem` is true; otherwise the key is
					// passed on to the help handler.
					if(UI.inGameHelpItem())
					{
						state = state_menu;
						clearGameHelp();
					}
					else
						UI.keyGameHelp(key);
				}
				else
					UI.keyGameHelp(key);
			}
			else if(sysPan.getSelectItemName().equals("制作人员"))
			{
				if(key == Key.RIGHT_SOFT)
				{
					// This resets the credits scroll, so the next visit starts at the top.
					producerSt.setTop();
					state = state_menu;
				}
			}
			else if(sysPan.getSelectItemName().equals("游戏设置"))
			{
				if(key == Key.RIGHT_SOFT)
				{
					state = state_menu;
					clearGameSet();
				}
				else
					UI.keyGameSet(key);
			}
			else if(sysPan.getSelectItemName().equals("存储记录"))
			{
				// The key reaches the record view before the back check, so it also sees
				// RIGHT_SOFT.
				Data.recordKey(key);
				if(key == Key.RIGHT_SOFT)
				{
					state = state_menu;
				}
			}
			else if(sysPan.getSelectItemName().equals("读取记录"))
			{
				Data.recordKey(key);
				if(key == Key.RIGHT_SOFT)
				{
					state = state_menu;
				}
			}
			else if(sysPan.getSelectItemName().equals("挑战时间"))
			{
				if(key == Key.RIGHT_SOFT)
				{
					state = state_menu;
				}
			}
		}
	}
}
