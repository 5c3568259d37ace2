/*
 * A cheat-input form. OK compares the typed text with fixed command strings and then either
 * toggles one of the static Cheat flags or calls into equipment, item, data or team code. Both OK
 * and return give the display back to SceneCanvas.self. The class also holds static print and
 * rectangle-outline helpers that do nothing unless Config.debug is set.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public class Debug extends Form implements CommandListener
{
	public static boolean Cheat_InfiniteBul; // 无限子弹
	public static boolean Cheat_OpenModel; // 全开模型
	public static boolean Cheat_CloseEnemyAi; // 关闭敌人Ai
	public static boolean Cheat_God; // 无敌
	public static boolean Cheat_Kill; // 全部秒杀
	public static boolean Cheat_Free; // 自由视角
	public static boolean Cheat_Fsp;//是否显示帧率。
	private String C_AllEquip = "allequip";
	private String C_InfiniteBul = "nolimit";
	private String C_OpenAllModel = "allmode";
	private String C_OpenAllUI = "allui";
	private String C_CloseEnemyAi = "closeai";
	private String C_God = "god";
	private String C_Kill = "kill";
	private String C_Free = "free";
	private String C_RemoveEquip = "removeequip";
	private String C_AddTeamRole = "team";//添加一个可使用的队员。
	private String C_ShowFps = "fps";
	private String C_AddRemItem="rem";
	private Command okCmd = new Command("确定", Command.ITEM, 1);
	private Command cancelCmd = new Command("返回", Command.BACK, 1);
	private TextField input;

	public Debug()
	{
		super("秘籍");
		  input = new TextField("秘籍", "", 20,TextField.ANY);
		addCommand(okCmd);
		addCommand(cancelCmd);
		append(input);
		setCommandListener(this);
	}

	@Override
	public void commandAction(Command cmd, Displayable disp)
	{
		if (cmd == okCmd)
		{
			String inputStr = input.getString();
			// Exact matches are tried first; text that matches none of them and does not start
			// with "team" changes nothing.
			if (inputStr.equals(C_AllEquip))
			{
				Equip.addAllEquipToArr();
			}
			else if (inputStr.equals(C_InfiniteBul))
			{
				Cheat_InfiniteBul = !Cheat_InfiniteBul;
			}
			else if (inputStr.equals(C_OpenAllModel))
			{
				Cheat_OpenModel = !Cheat_OpenModel;
			}
			else if (inputStr.equals(C_OpenAllUI))
			{
				Data.operateAllUI(true); // 全开界面
			}
			else if (inputStr.equals(C_CloseEnemyAi))
			{
				Cheat_CloseEnemyAi = !Cheat_CloseEnemyAi;
			}
			else if (inputStr.equals(C_God))
			{
				Cheat_God = !Cheat_God;
			}
			else if (inputStr.equals(C_Kill))
			{
				Cheat_Kill = !Cheat_Kill;
			}
			else if (inputStr.equals(C_Free))
			{
				Cheat_Free = !Cheat_Free;
			}
			else if (inputStr.equals(C_ShowFps))
			{
				Cheat_Fsp = !Cheat_Fsp;
			}
			else if (inputStr.equals(C_RemoveEquip))
			{
				Data.teamEquip = null;
			}
			else if (inputStr.equals(C_AddRemItem))
			{
				// Adds 1000 of each item id from 29 to 33.
				Item.addItem(29, 1000);
				Item.addItem(30, 1000);
				Item.addItem(31, 1000);
				Item.addItem(32, 1000);
				Item.addItem(33, 1000);
			}
			else if (inputStr.indexOf(C_AddTeamRole) == 0)
			{
				//添加一个编号为npcNum的可使用的队员。
				short npcNum=Tools.str2short(inputStr.substring(C_AddTeamRole.length(),inputStr.length()));
				// The rest of the text after "team" gives the number: "team12" passes "12" to
				// Tools.str2short.
				Game.addSpriteToTeam(new Npc(npcNum,0,0,0));
			}
			Main.disp.setCurrent(SceneCanvas.self);
		}
		else if (cmd == cancelCmd)
		{
			Main.disp.setCurrent(SceneCanvas.self);
		}
	}

	/**
	 * Resets only four flags; the model, free-view and fps flags keep their values.
	 */
	public static void clear()
	{
		Cheat_InfiniteBul = false;
		Cheat_CloseEnemyAi = false;
		Cheat_God = false;
		Cheat_Kill = false;
	}

	public static void println(String str)
	{
		if (Config.debug)
		{
			System.out.println(str);
		}
	}

	public static void print(String str)
	{
		if (Config.debug)
		{
			System.out.print(str);
		}
	}

	public static void deBugRect(Graphics g, int x, int y, int w, int h)
	{
		if (Config.debug)
		{
			// Outlines are drawn in red.
			g.setColor(0x00ff0000);
			MyTools.drawRect(g, x, y, w, h);
		}
	}

	public static void deBugRect(Graphics g, short[] rect)
	{
		// rect is read in groups of x, y, w, h. The bound length - 3 skips a trailing incomplete
		// group: with length 10, rectangles start at 0 and 4, and the loop stops at 8.
		for (int i = 0; rect != null && i < rect.length - 3; i += 4)
		{
			deBugRect(g, rect[i], rect[i + 1], rect[i + 2], rect[i + 3]);
		}
	}
}
