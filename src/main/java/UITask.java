/*
 * Shows the quest log: two type tabs on the left, the quests of the chosen type on the right, and
 * a description panel below. In `State_Type`, up and down switch tabs and rebuild the list, and
 * confirm with a non-empty list moves focus into the list (`State_Item`). In `State_Item`, up and
 * down move the list selection and refresh the description. Each list item stores its task number,
 * which `refreshTaskNote` maps back into `Data.doTasks` to fetch the note. The layout comes from
 * the "task" config height and the image sizes.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class UITask extends UI {

	/**
	 * The tab index is compared directly with each task's type value (0 main, 1 branch).
	 */
	private byte chooseType;
	private byte state;
	private final byte State_Type = 0, State_Item = 1;
	private final byte Type_Main = 0,  Type_Branch = 1;
	private Image taskTypeShow, taskTypeHidden, taskFinish;
	
	private int taskPanBgY, taskPanBgH, typeSpY, typeX, typeY, typeW, typeH, taskPanBgX, taskPanBgW, noteBgX, noteBgY, noteBgW, noteBgH;
	private ScrollPan taskPan;
	private ScrollText noteSt;
	
	public UITask()
	{
		String config = GameData.getUiPosConfig("task");
		taskTypeShow = MyTools.loadImage(null, "/sys/tasktypeshow.png", MyTools.Pool_Ui, true);
		taskTypeHidden = MyTools.loadImage(null, "/sys/tasktypehidden.png", MyTools.Pool_Ui, true);
		taskFinish = MyTools.loadImage(null, "/sys/iconfinish.png", MyTools.Pool_Ui, true);
		
		taskPanBgY = 11;
		taskPanBgH = Tools.getIntProperty(config, "taskPanBgH");
		
		typeSpY = 7;
		typeX = 5;
		typeY = taskPanBgY+1;
		// The tab image holds two frames side by side, so a tab is half its width plus 2.
		typeW = taskTypeShow.getWidth()/2+2;
		// The height is split into three slots with two gaps; for example, a height of 150 gives
		// (150-14-2)/3 = 44, though only two tabs are drawn.
		typeH = (taskPanBgH-typeSpY*2-2)/3;
		
		taskPanBgX = typeX + typeW+6;
		taskPanBgW = SceneCanvas.self.width - taskPanBgX-typeX;	
		int taskPanX = taskPanBgX+12;
		int taskPanY = taskPanBgY+15;
		int taskPanW = taskPanBgW-24;
		int taskPanH = taskPanBgH-30;
		
		noteBgX = typeX;
		noteBgY = taskPanBgY + taskPanBgH + 5;
		noteBgW = SceneCanvas.self.width-noteBgX*2;
		noteBgH = SceneCanvas.self.height - noteBgY-getBottomH()-5;
		
		taskPan = new ScrollPan(ScrollPan.Type_RectList, taskPanX, taskPanY, taskPanW, taskPanH, 5, Tools.FONT_ROW_SPACE+10, Graphics.HCENTER|Graphics.TOP);
		// The list starts unselected because focus begins on the tabs.
		taskPan.setSelect(false);
		refreshTaskPan();
		noteSt = new ScrollText((byte)2, noteBgX, noteBgY, noteBgW, noteBgH, 5);
	}
	
	public void paint(Graphics g)
	{
			//任务列表背景
		drawRect2(g, taskPanBgX, taskPanBgY, taskPanBgW, taskPanBgH, taskPanBgY+5, taskPanBgH-15);
		taskPan.paint(g);
			//任务说明
		g.setColor(0x35475F);
		g.fillRect(noteBgX, noteBgY, noteBgW, noteBgH);
		noteSt.paint(g);
		drawRightTop(g);
		drawBottom(g, TYPE_OkReturn);
		
		for(byte i = 0; i<2; i++)
		{
			drawRect3(g, typeX, typeY+(typeH+typeSpY)*i, typeW, typeH, i==chooseType);
			Tools.drawClipImg(g, chooseImg(taskTypeShow, taskTypeHidden, (i==chooseType)), taskTypeShow.getWidth()/2, taskTypeShow.getHeight(), i, typeX+typeW/2, typeY+typeH/2+(typeH+typeSpY)*i, Graphics.HCENTER|Graphics.VCENTER);
		}
	}
	
	public void keyPressed(int key)
	{
		// 1:上 6:下 8:确认
		if(state == State_Type)
		{
			if(key == Canvas.UP || key == Canvas.DOWN)
			{
				// The range is 0..1, and the list is rebuilt on every tab change.
				chooseType = (byte)MyTools.itemAction(chooseType, 0, 1, key, false);
				refreshTaskPan();
			}
			else if(key == Canvas.FIRE || key == Key.LEFT_SOFT)
			{
				// An empty list shows a message and focus stays on the tabs.
				if(taskPan.getSize() > 0)
				{
					taskPan.setSelect(true);
					state = State_Item;
					refreshTaskNote();
				}
				else
				{
					Message.showShortMsg("当前无任务！");
				}
			}
			else if(key == Key.RIGHT_SOFT)
			{
				intoUI(Menu_State);
			}
		}
		else if(state == State_Item)
		{
			if(key == Canvas.UP || key == Canvas.DOWN)
			{
				taskPan.itemAction(key, false);
				refreshTaskNote();
			}
			else if(key == Key.RIGHT_SOFT)
			{
				taskPan.setSelect(false);
				state = State_Type;
				// This runs after the state change, so the note is cleared rather than refilled.
				refreshTaskNote();
			}
		}
	}
	
	private void refreshTaskPan()
	{
		taskPan.clearItem();
		if(Data.doTasks != null)
		{
			// The scan goes backwards, so later entries in `doTasks` are listed first; the index
			// is a byte, which holds for up to 128 tasks.
			for(byte i = (byte)(Data.doTasks.length-1); i>=0; i--)
			{
				if(Data.doTasks[i].type == chooseType)
				{
					// The item number holds the task number, and STATE_END marks a finished task
					// with the icon.
					taskPan.addCommonItem(0, Data.doTasks[i].number, 0, Data.doTasks[i].name, null, 
							  (Data.taskState[Data.doTasks[i].index] == Task.STATE_END ? taskFinish:null));
				}
			}
		}
	}
	
	private void refreshTaskNote()
	{
		noteSt.clearData();
		if(state == State_Item && taskPan.getSize() > 0)
		{
			// This needs task numbers to be unique in `doTasks` and uses the returned index
			// directly.
			short index = Task.getIndexByTaskArr(Data.doTasks, taskPan.getSelectItemNum());
			noteSt.addDoubleString(Data.doTasks[index].note, "|", Graphics.LEFT|Graphics.TOP, 0xAAD0E5, 0x243642);
		}
	}
}
