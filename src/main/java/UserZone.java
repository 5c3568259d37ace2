/*
 * Runs a full-screen account screen on top of a Browser component container, with four states:
 * login, register, account info and profile editing. setState empties the browser and builds fresh
 * labels, text fields and buttons for the chosen state. The browser reports each activated
 * component to compBack, which uses the current state to choose among text input, form checks, a
 * state change or connectService. connectService sends a login (3), register (4) or profile update
 * (15) request through a LoginNetPay, whose callBack stores the reply in NetCenter and picks the
 * next state. start launches a thread that repaints about every 30 ms until stop clears isRun.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class UserZone extends Canvas implements BrowserListener, Runnable
{
	private BTextField nicknameTextField;
	private BTextField phoneTextField;
	private BLabel phoneLabel;
	private BLabel nicknameLabel;
	private BTextField passwordTextField;
	private BLabel passwordLabel;
	private BTextField usernameTextField;
	private BButton loginButton;
	private BButton regButton;
	private BLabel usernameLabel;
	private BLabel regInfoLabel;
	private BButton toLogButton;
	private BButton toUpdButton;
	private BButton updButton;
	private BButton toRegButton;
	private BButton urlButton;
	private BLabel urlLabel;
	/**
	 * Holds one of the four state_ constants below; compBack reads it to decide which components
	 * an event can belong to.
	 */
	private byte state;
	private final byte state_login = 0;
	private final byte state_register = 1;
	private final byte state_info = 2;
	private final byte state_updata = 3;
	private Browser browser;
	/**
	 * Loop flag for run; start only spawns a thread when it is false, so repeated start calls do
	 * not add threads.
	 */
	private boolean isRun;
	/**
	 * The screen that was current when this canvas was built; the return soft key puts it back on
	 * the display.
	 */
	private Displayable displayable;
	/**
	 * Credentials for the next login request; they must be set before connectService(3), because
	 * the login callback writes them into NetCenter.
	 */
	private String username;
	private String password;
	public UserZone(MIDlet midlet, int width, int height)
	{
		setFullScreenMode(true);
		browser = new Browser(midlet, width, height);
		browser.setBrowserListener(this);
		displayable = Display.getDisplay(midlet).getCurrent();
		// When NetCenter already reports a login, the info screen is shown at once and a login
		// with the stored credentials is sent to refresh nickname and phone.
		if(NetCenter.checkLogin())
		{
			setState(state_info);
			String[] userInfo = NetCenter.getUserInfo();
			username = userInfo[0];
			password = userInfo[1];
			this.connectService((short)3);
		}
		else
		{
			setState(state_login);
		}
	}
	/**
	 * Every call replaces the component fields with new objects, so compBack's equals tests only
	 * match widgets of the screen now shown; the add order is the on-screen order.
	 */
	public void setState(byte state)
	{
		this.state = state;
		browser.clear();
		if(state == state_login)
		{
			// getUserInfo is read by index: 0 username and 1 password prefill the login fields,
			// while 2 nickname and 3 phone are used by the info and edit screens.
			String[] userInfo = NetCenter.getUserInfo();
			usernameLabel = new BLabel("账号：", null);
			usernameTextField = new BTextField((byte)0, userInfo[0], "账号");
			passwordLabel = new BLabel("密码：", null);
			passwordTextField = new BTextField((byte)1, userInfo[1], "密码");
			loginButton = new BButton("登录");
			toRegButton = new BButton("注册新账户");
			browser.add(usernameLabel);
			browser.add(usernameTextField);
			browser.add(passwordLabel);
			browser.add(passwordTextField);
			browser.add(loginButton);
			browser.add(toRegButton);
		}
		else if(state == state_register)
		{
			usernameLabel = new BLabel("账号：(长度2到15位)", null);
			usernameTextField = new BTextField((byte)0, "", "账号");
			passwordLabel = new BLabel("密码：(长度6到15位)", null);
			passwordTextField = new BTextField((byte)1, "", "密码");
			nicknameLabel = new BLabel("昵称：", null);
			nicknameTextField = new BTextField((byte)0, "", "昵称");
			phoneLabel = new BLabel("电话号码：", null);
			phoneTextField = new BTextField((byte)0, "", "电话号码");
			regInfoLabel = new BLabel("注：不要起“游客”、“管理员”、“版主”等会引起混乱的用户名，请填写真实电话号码。", null);
			regButton = new BButton("注册");
			browser.add(usernameLabel);
			browser.add(usernameTextField);
			browser.add(passwordLabel);
			browser.add(passwordTextField);
			browser.add(nicknameLabel);
			browser.add(nicknameTextField);
			browser.add(phoneLabel);
			browser.add(phoneTextField);
			browser.add(regInfoLabel);
			browser.add(regButton);
		}
		else if(state == state_info)
		{
			String[] userInfo = NetCenter.getUserInfo();
			usernameLabel = new BLabel("账号：" + userInfo[0], null);
			nicknameLabel = new BLabel("昵称：" + userInfo[2], null);
			phoneLabel = new BLabel("电话号码：" + userInfo[3], null);
			toUpdButton = new BButton("修改资料");
			toLogButton = new BButton("切换账号");
			urlLabel = new BLabel("欢迎访问wap.portal.example与更多玩家交流游戏心得。", null);
			urlButton = new BButton("进入逍遥社区");
			browser.add(usernameLabel);
			browser.add(nicknameLabel);
			browser.add(phoneLabel);
			browser.add(toUpdButton);
			browser.add(toLogButton);
			browser.add(urlLabel);
			browser.add(urlButton);
		}
		else if(state == state_updata)
		{
			String[] userInfo = NetCenter.getUserInfo();
			usernameLabel = new BLabel("账号：" + userInfo[0], null);
			nicknameLabel = new BLabel("昵称：", null);
			nicknameTextField = new BTextField((byte)0, userInfo[2], "昵称");
			phoneLabel = new BLabel("电话号码：", null);
			phoneTextField = new BTextField((byte)0, userInfo[3], "电话号码");
			updButton = new BButton("保存");
			browser.add(usernameLabel);
			browser.add(nicknameLabel);
			browser.add(nicknameTextField);
			browser.add(phoneLabel);
			browser.add(phoneTextField);
			browser.add(updButton);
		}
	}
	/**
	 * Called by the browser when a component is activated; a component that matches no branch for
	 * the current state is ignored.
	 */
	public void compBack(BComponent comp)
	{
		// 未登录状态下
		if(state == state_login)
		{
			if(comp.equals(usernameTextField))
			{
				usernameTextField.input();
			}
			else if(comp.equals(passwordTextField))
			{
				passwordTextField.input();
			}
			else if(comp.equals(loginButton))
			{
				if(usernameTextField.getString().equals("") || passwordTextField.getString().equals(""))
				{
					browser.setMessage("请输入您的账号和密码");
				}
				else
				{
					username = usernameTextField.getString();
					password = passwordTextField.getString();
					this.connectService((short)3);
				}
			}
			else if(comp.equals(toRegButton))
			{
				setState(state_register);
			}
			else if(comp.equals(browser.getReturnSoft()))
			{
				// The return key leads to the info screen if a login is stored; otherwise it
				// restores the earlier screen and ends the repaint loop.
				if(NetCenter.checkLogin())
				{
					setState(state_info);
				}
				else
				{
					Display.getDisplay(browser.getMIDlet()).setCurrent(displayable);
					stop();
				}
			}
		}
		// 注册状态下
		else if(state == state_register)
		{
			if(comp.equals(browser.getReturnSoft()))
			{
				setState(state_login);
			}
			else if(comp.equals(usernameTextField))
			{
				usernameTextField.input();
			}
			else if(comp.equals(passwordTextField))
			{
				passwordTextField.input();
			}
			else if(comp.equals(nicknameTextField))
			{
				nicknameTextField.input();
			}
			else if(comp.equals(phoneTextField))
			{
				phoneTextField.input();
			}
			else if(comp.equals(regButton))
			{
				// Checks run in order: empty username, password or phone, then username length 2
				// to 15, then password length 6 to 15, then phone digits; for example "ab" with
				// password "12345" stops at the password check. Nickname may be empty.
				String regUsername = usernameTextField.getString();
				String regPassword = passwordTextField.getString();
				String regPhone = phoneTextField.getString();
				if(regUsername.equals("") || regPassword.equals("") || regPhone.equals(""))
				{
					browser.setMessage("请输入您的账号、密码和手机号码");
				}
				else if(regUsername.length() < 2 || regUsername.length() > 15)
				{
					browser.setMessage("账号长度必须在2到15位之间");
				}
				else if(regPassword.length() < 6 || regPassword.length() > 15)
				{
					browser.setMessage("密码长度必须在6到15位之间");
				}
				else
				{
					boolean phoneCheck = true;
					// Any character outside '0' to '9' fails the phone; "13800" passes, "138-00"
					// does not.
					for(short i = 0; i < regPhone.length(); i++)
					{
						if(regPhone.charAt(i) < '0' || regPhone.charAt(i) > '9')
						{
							phoneCheck = false;
							break;
						}
					}
					if(phoneCheck)
					{
						connectService((short)4);
					}
					else
					{
						browser.setMessage("请输入正确的手机号码");
					}
				}
			}
		}
		// 已登录状态下
		else if(state == state_info)
		{
			if(comp.equals(toUpdButton))
			{
				setState(state_updata);
			}
			else if(comp.equals(toLogButton))
			{
				setState(state_login);
			}
			else if(comp.equals(browser.getReturnSoft()))
			{
				Display.getDisplay(browser.getMIDlet()).setCurrent(displayable);
				stop();
			}
			else if(comp.equals(urlButton))
			{
				// platformRequest asks the device to open the address; a
				// ConnectionNotFoundException is only printed.
				try
				{
					browser.getMIDlet().platformRequest("http://wap.portal.example");
				}
				catch (ConnectionNotFoundException e)
				{
					e.printStackTrace();
				}
			}
		}
		// 资料修改中
		else if(state == state_updata)
		{
			if(comp.equals(browser.getReturnSoft()))
			{
				setState(state_info);
			}
			else if(comp.equals(nicknameTextField))
			{
				nicknameTextField.input();
			}
			else if(comp.equals(phoneTextField))
			{
				phoneTextField.input();
			}
			else if(comp.equals(updButton))
			{
				// Only the phone is required here; an empty nickname is sent as is.
				if(phoneTextField.getString().equals(""))
				{
					browser.setMessage("请输入您的电话号码");
				}
				else
				{
					connectService((short)15);
				}
			}
		}
	}
	/**
	 * One callback class serves every request; act names the request: 3 login, 4 register, 8
	 * ranking query, 15 profile update.
	 */
	class LoginNetPay extends NetPay
	{
		public void callBack(int act, int result, String strData)
		{
			// The tip is closed and the service ended for every reply, before the result is
			// checked, so failures also clear the tip.
			browser.endTip();
			NetCenter.endService(act);
			// Result 0 means success; any other result shows strData as a message.
			if(result == 0)
			{
				// 登录返回
				if(act == 3)
				{
					String nickname = Tools.getStrProperty(strData, "nickname");
					String phonenumber = Tools.getStrProperty(strData, "phonenumber");
					NetCenter.updUserInfo(username, password, nickname, phonenumber);
					// After a login, a second LoginNetPay may query the ranking; its reply returns
					// here with act 8.
					if(NetCenter.inRanking())
					{
						NetCenter.queryRanking(new LoginNetPay());
					}
					setState(state_info);
				}
				// 修改资料返回
				else if(act == 15)
				{
					String[] userInfo = NetCenter.getUserInfo();
					// The edit fields are read before setState switches to the info screen, which
					// then displays the saved values.
					NetCenter.updUserInfo(userInfo[0], userInfo[1], nicknameTextField.getString(), phoneTextField.getString());
					setState(state_info);
					browser.setMessage("操作已成功");
				}
				// 注册返回
				else if(act == 4)
				{
					// A successful registration chains a login with the same field values, whose
					// reply then opens the info screen.
					username = usernameTextField.getString();
					password = passwordTextField.getString();
					connectService((short)3);
				}
				// 排行榜查询返回
				else if(act == 8)
				{
					NetCenter.initRankingData(strData);
				}
			}
			else
			{
				browser.setMessage(strData);
			}
			System.out.println(strData);
		}
	}
	/**
	 * Each call creates a new LoginNetPay and shows a tip that callBack later closes with endTip;
	 * an unknown type only prints a message.
	 */
	private void connectService(short type)
	{
		LoginNetPay conn = new LoginNetPay();
		if(type == 3)
		{
			conn.login(username, password);
			if(NetCenter.checkLogin())
			{
				browser.showTip("正在获取个人资料");
			}
			else
			{
				browser.showTip("登录中，请稍候");
			}
		}
		else if(type == 15)
		{
			String[] userInfo = NetCenter.getUserInfo();
			String updPhone = phoneTextField.getString();
			String updNickname = nicknameTextField.getString();
			// Arguments go phone then nickname here, while updUserInfo in the callback takes
			// nickname then phone.
			conn.updateUserData(userInfo[0], userInfo[1], updPhone, updNickname);
			browser.showTip("操作中，请稍候");
		}
		else if(type == 4)
		{
			String regUsername = usernameTextField.getString();
			String regPassword = passwordTextField.getString();
			String regPhone = phoneTextField.getString();
			String regNickname = nicknameTextField.getString();
			conn.register(regUsername, regPassword, regPhone, regNickname);
			browser.showTip("注册中，请稍候");
		}
		else
		{
			System.out.println("联网请求类型错误：" + type);
		}
	}
	public void paint(Graphics g)
	{
		browser.paint(g);
	}
	public void keyPressed(int keyCode)
	{
		// Raw key codes are mapped to game actions by Key.getGameKey before reaching the browser.
		int gameAction = Key.getGameKey(keyCode);
		browser.keyPressed(gameAction);
	}
	public void pointerPressed(int x, int y)
	{
		browser.pointerPressed(x, y);
	}
	public void pointerDragged(int x, int y)
	{
		browser.pointerDragged(x, y);
	}
	public void start()
	{
		if(!isRun)
		{
			isRun = true;
			new Thread(this).start();
		}
	}
	/**
	 * Only clears the flag; the running thread exits after its current sleep.
	 */
	public void stop()
	{
		isRun = false;
	}
	public void run()
	{
		while(isRun)
		{
			repaint();
			serviceRepaints();
			try
			{
				// A 30 ms pause caps the loop at about 33 repaints per second.
				Thread.sleep(30);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
