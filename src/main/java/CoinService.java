/*
 * Runs an in-game purchase paid in coins. coinPay converts the price, loads any saved account from
 * a record store and shows the info screen; it logs in automatically when both a username and a
 * password were restored. setState rebuilds the browser's components for the current state, and
 * compBack dispatches each click by that state and by which component it matches. Network requests
 * go through connectService, and CoinNetPay.callBack stores login data, shows the success screen,
 * or follows a registration with a login. coinPay must set the listener before any return press in
 * the info or success state, because both call chargeResult on it.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * 逍遥币支付界面
 * @class CoinService
 */
public class CoinService implements BrowserListener
{
	/**
	 * Only setState writes this, and it always writes one of the five constants below.
	 */
	private byte state; // 界面的状态，0:无；1:确认购买信息；2:登录界面；3:注册界面;4:购买成功；
	private final byte state_none = 0;
	private final byte state_info = 1;
	private final byte state_login = 2;
	private final byte state_register = 3;
	private final byte state_success = 4;
	private String cid; // 应用id
	private String gid; // game id
	private String pid; // 购买的商品的id
	private String username; // 用户名
	private String password; // 密码
	private String usernickName; // 用户昵称
	private boolean logged; // 是否已经登录
	private String payInfo; // 确定的文字内容
	/**
	 * Set by coinPay from the caller's price, and sent unchanged to the pay request.
	 */
	private int coinPrice; // 逍遥币价格
	private int userCoin; // 用户所持有的逍遥币
	/**
	 * Percentage of the original price, filled from the login reply: 100 means no discount and 0
	 * means free.
	 */
	private byte discount; // 用户所享受的折扣
	private String chargeCode; // 要购买的内容的ID，需要保存到存档文件里。
	private String subChargeCode; // 要购买的内容的付费点代码。
	private String paySuccessStr;
	/**
	 * Set by coinPay; told 0 after a successful purchase and 1 when the info screen is left with
	 * return.
	 */
	private PayListener theListener;

	/**
	 * Toggled by the checkbox, but written to the record store only by saveUserData, after a login
	 * or in clearData.
	 */
	private boolean savePassword; // 是否保存密码，下次自动登录

	private Browser browser; // 游戏的浏览器
	// 各界面的文字描述信息
	private BLabel payInfoLabel; // 支付的具体信息
	private BButton payButton; // 确认付款按钮
	private BButton tologButton; // 转到登录账户界面
	private BButton toRegButton; // 转到注册界面
	private BLabel usernameLabel; // 账号
	private BTextField usernameTextField; // 输入用户名
	private BLabel passwordLabel; // 密码
	private BTextField passwordTextField; // 输入密码
	private BCheckBox savePasswordChckBox; // 记住密码
	private BLabel nicknameLabel; // 昵称
	private BTextField nicknameTextField; // 输入昵称
	private BButton loginButton; // 登录
	private BLabel phoneLabel; // 手机号码
	private BTextField phoneTextField; // 输入电话号码
	private BLabel regInfoLabel; // 注册帮助信息
	private BLabel successLabel; // 支付成功
	private BButton regButton; // 注册
	private BLabel wapInfo; // wap的信息
	private BButton wapButton; // 进入社区

	/**
	 * The store holds one record: a boolean, the username, and either the password or an empty
	 * string.
	 */
	private String coinUserInfoRmsName = "coin_userinfo_record"; // 用户账号信息的存档
	
	/**
	 * Each id falls back to a fixed default when its application property is missing or empty, so
	 * requests never send a null id.
	 */
	public CoinService(Browser browser)
	{
		this.browser = browser;
		cid = browser.getMIDlet().getAppProperty("cid");
		gid = browser.getMIDlet().getAppProperty("gid");
		pid = browser.getMIDlet().getAppProperty("pid");
		if (cid == null || cid.equals(""))
			cid = "18";
		if (gid == null || gid.equals(""))
			gid = "100";
		if (pid == null || pid.equals(""))
			pid = "58";
		username = "";
		password = "";
		// The empty state clears the browser and adds no components.
		setState(state_none);
	}

	/**
	 * 设置界面的状态
	 * @param state 状态
	 */
	private void setState(byte state)
	{
		// Every call discards all components and creates new ones, so compBack compares clicks
		// only against the components of the state that is active now.
		this.state = state;
		browser.clear();
		StringBuffer sb = new StringBuffer();
		if (state == state_info)
		{
			sb.append(payInfo);
			sb.append("\n ");
			if (logged)
			{
				// The nickname is shown in place of the username unless the login reply left it
				// empty.
				sb.append("\n用户：" + (usernickName.equals("") ? username : usernickName));
				sb.append("\n账户金额：" + userCoin + " 逍遥币");
				sb.append("\n购买原价：" + coinPrice + " 逍遥币");

				String discountStr;
				if (discount == 100)
				{
					discountStr = "无（欲享受折扣，登录官方网站wap.community.example咨询）";
				}
				else
				{
					if (discount == 0)
					{
						discountStr = "免费购买";
					}
					else
					{
						// Splits the percentage into a whole and a tenth digit: 85 gives "8" and
						// ".5", so "8.5"; 80 gives "8" and "", so "8".
						String discountWhole = String.valueOf(discount / 10);
						String discountDecimal = (discount % 10 > 0 ? "." + (discount % 10) : "");
						discountStr = discountWhole + discountDecimal + " 折（欲享受更多折扣，登录官方网站wap.community.example咨询）";
					}
				}
				sb.append("\n享受折扣：" + discountStr);
				// Multiplying before dividing keeps precision, but integer division still
				// truncates: 25 coins at 85 gives 2125 / 100 = 21.
				sb.append("\n折后价格：" + (coinPrice * discount / 100) + " 逍遥币");
				sb.append("\n(1元 = 10逍遥币)");
				sb.append("\n ");
			}
			
			payInfoLabel = new BLabel(sb.toString(), "\n");
			browser.add(payInfoLabel);
			// The pay button is created and added only when logged in, so compBack can only match
			// it in that case.
			if (logged)
			{
				payButton = new BButton("\u786e\u8ba4\u8d2d\u4e70");
				tologButton = new BButton("\u5207\u6362\u8d26\u6237");
				toRegButton = new BButton("\u6ce8\u518c\u65b0\u8d26\u6237");
				browser.add(payButton);
				browser.add(tologButton);
				browser.add(toRegButton);
			}
			else
			{
				tologButton = new BButton("\u767b\u5f55\u8d26\u6237");
				toRegButton = new BButton("\u6ce8\u518c\u8d26\u6237");
				browser.add(tologButton);
				browser.add(toRegButton);
			}
			wapInfo = new BLabel("\u53ef\u4ee5\u4f7f\u7528\u900d\u9065\u793e\u533awap.community.example\u8d26\u53f7\u767b\u5f55\u3002", null);
			browser.add(wapInfo);
			wapButton = new BButton("\u8fdb\u5165\u900d\u9065\u793e\u533a");
			browser.add(wapButton);
		}
		else if (state == state_login)
		{
			usernameLabel = new BLabel("\u8d26\u53f7\uff1a", null);
			usernameTextField = new BTextField((byte) 0, username, "\u8d26\u53f7");
			passwordLabel = new BLabel("\u5bc6\u7801\uff1a", null);
			passwordTextField = new BTextField((byte) 1, password, "\u5bc6\u7801");
			savePasswordChckBox = new BCheckBox("\u8bb0\u4f4f\u5bc6\u7801");
			// The checkbox shows the remembered flag as it was loaded or last toggled.
			savePasswordChckBox.setChoose(savePassword);
			loginButton = new BButton("\u767b\u5f55");
			browser.add(usernameLabel);
			browser.add(usernameTextField);
			browser.add(passwordLabel);
			browser.add(passwordTextField);
			browser.add(savePasswordChckBox);
			browser.add(loginButton);
		}
		else if (state == state_register)
		{
			usernameLabel = new BLabel("\u8d26\u53f7\uff1a(长度2到15位)", null);
			// Registration fields always start empty, whatever account was loaded.
			usernameTextField = new BTextField((byte) 0, "", "\u8d26\u53f7");
			passwordLabel = new BLabel("\u5bc6\u7801\uff1a(长度6到15位)", null);
			passwordTextField = new BTextField((byte) 1, "", "\u5bc6\u7801");
			nicknameLabel = new BLabel("\u6635\u79f0\uff1a", null);
			nicknameTextField = new BTextField((byte) 0, "", "\u6635\u79f0");
			phoneLabel = new BLabel("\u7535\u8bdd\u53f7\u7801\uff1a", null);
			phoneTextField = new BTextField((byte) 0, "", "\u7535\u8bdd\u53f7\u7801");
			regInfoLabel = new BLabel("\u6ce8\uff1a\u4e0d\u8981\u8d77\u201C\u6e38\u5ba2\u201D\u3001\u201C\u7ba1\u7406\u5458\u201D\u3001\u201C\u7248\u4e3b\u201D\u7b49\u4f1a\u5f15\u8d77\u6df7\u4e71\u7684\u7528\u6237\u540d\uff0c\u8bf7\u586b\u5199\u771f\u5b9e\u7535\u8bdd\u53f7\u7801\u3002", null);
			regButton = new BButton("\u6ce8\u518c");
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
		else if (state == state_success)
		{
			sb.append(paySuccessStr);
			sb.append("\n请按“返回”回到游戏");
			successLabel = new BLabel(sb.toString(), "\n");
			browser.add(successLabel);
		}
		// The success screen gets no OK label, so return is the only way out, and that press
		// reports success.
		if (state == state_success)
			browser.setOkReturnStr("", "\u8fd4\u56de");
		else
			browser.setOkReturnStr("\u786e\u8ba4", "\u8fd4\u56de");
	}

	/*
	 * 处理浏览器中组件和功能键的点击事件
	 */
	@Override
	public void compBack(BComponent comp)
	{
		if (state == state_info)
		{
			// Leaving the info screen logs out, returns to the empty state and reports failure
			// code 1 to the listener.
			if (comp.equals(browser.getReturnSoft()))
			{
				clearData(); // 清除保存的账户信息
				setState(state_none); // 回到开始状态
				theListener.chargeResult(1, "\u8d2d\u4e70\u5931\u8d25");
			}
			if (comp.equals(wapButton))
			{
				// 打开用浏览器链接社区网站
				try
				{
					browser.getMIDlet().platformRequest("http://wap.community.example");
				}
				catch(ConnectionNotFoundException e)
				{
					// A failure to open the community page is only printed; the screen stays as it
					// is.
					e.printStackTrace();
				}
			}
			else
			{
				if (logged)
				{
					// The pay button is checked only when logged in, matching the buttons setState
					// adds.
					if (comp.equals(payButton))
					{
						connectService((short) 5); // 确认购买
					}
					else if (comp.equals(tologButton))
					{
						setState(state_login);
					}
					else if (comp.equals(toRegButton))
					{
						setState(state_register);
					}
				}
				else
				{
					if (comp.equals(tologButton))
					{
						setState(state_login);
					}
					else if (comp.equals(toRegButton))
					{
						setState(state_register);
					}
				}
			}
		}
		else if (state == state_login)
		{
			if (comp.equals(usernameTextField))
			{
				usernameTextField.input();
			}
			else if (comp.equals(passwordTextField))
			{
				passwordTextField.input();
			}
			else if (comp.equals(savePasswordChckBox))
			{
				// The field and the checkbox change together, so the state stays in step with what
				// is displayed.
				savePassword = !savePassword;
				savePasswordChckBox.setChoose(savePassword);
			}
			else if (comp.equals(loginButton))
			{
				// The login is sent only when both fields are filled, and username and password
				// are overwritten only then, because connectService(3) reads them.
				if (usernameTextField.getString().equals("") || passwordTextField.getString().equals(""))
				{
					browser.setMessage("\u8bf7\u8f93\u5165\u60a8\u7684\u8d26\u53f7\u548c\u5bc6\u7801");
				}
				else
				{
					username = usernameTextField.getString();
					password = passwordTextField.getString();
					connectService((short) 3);
				}
			}
			else if (comp.equals(browser.getReturnSoft()))
			{
				// Returning from login shows the info screen again without touching the account
				// data.
				setState(state_info);
			}
		}
		else if (state == state_register)
		{
			if (comp.equals(usernameTextField))
			{
				usernameTextField.input();
			}
			else if (comp.equals(passwordTextField))
			{
				passwordTextField.input();
			}
			else if (comp.equals(phoneTextField))
			{
				phoneTextField.input();
			}
			else if (comp.equals(nicknameTextField))
			{
				nicknameTextField.input();
			}
			else if (comp.equals(regButton))
			{
				String regUsername = usernameTextField.getString();
				String regPassword = passwordTextField.getString();
				String regPhone = phoneTextField.getString();
				// Checks run in this order: all three fields filled, username 2 to 15 characters,
				// password 6 to 15, then a phone made only of digits. The nickname is optional.
				if (regUsername.equals("") || regPassword.equals("") || regPhone.equals(""))
				{
					browser.setMessage("\u8bf7\u8f93\u5165\u60a8\u7684\u8d26\u53f7\u3001\u5bc6\u7801\u548c\u624b\u673a\u53f7\u7801");
				}
				else if (regUsername.length() < 2 || regUsername.length() > 15)
				{
					browser.setMessage("\u8d26\u53f7\u957f\u5ea6\u5fc5\u987b\u57282\u523015\u4f4d\u4e4b\u95f4");
				}
				else if (regPassword.length() < 6 || regPassword.length() > 15)
				{
					browser.setMessage("\u5bc6\u7801\u957f\u5ea6\u5fc5\u987b\u57286\u523015\u4f4d\u4e4b\u95f4");
				}
				else
				{
					boolean phoneCheck = true;
					// Stops at the first character outside '0' to '9'. For example, "13a" fails at
					// index 2; the length of the phone number is not checked.
					for (short i = 0; i < regPhone.length(); i++)
					{
						if (regPhone.charAt(i)<'0' || regPhone.charAt(i)>'9')
						{
							phoneCheck = false;
							break;
						}
					}
					if (phoneCheck)
						connectService((short) 4);
					else
						browser.setMessage("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7\u7801");
				}
			}
			else if (comp.equals(browser.getReturnSoft()))
			{
				setState(state_info);
			}
		}
		else if (state == state_success)
		{
			if (comp.equals(browser.getReturnSoft()))
			{
				// Logs out before the listener gets 0, so a remembered-password flag decides
				// whether the password stays saved.
				clearData(); // 清除保存的账户信息
				setState(state_none); // 回到开始状态
				theListener.chargeResult(0, "\u8d2d\u4e70\u6210\u529f");
			}
		}
	}

	/**
	 * 购买的主方法
	 * @param price 商品的价格，会换算成逍遥币
	 * @param chargeCode 要购买的商品ID，游戏存档中存储它。
	 * @param subChargeCode 要购买的商品的子收费ID
	 * @param payInfo 要确认的文字描述消息
	 */
	public void coinPay(int price, String chargeCode, String subChargeCode, String payInfo, PayListener listener)
	{
		// Prices of 100 or more are divided by 10 and smaller ones multiplied by 10: 200 gives 20
		// coins, 5 gives 50.
		if (price >= 100)
			coinPrice = price / 10; // 换算成逍遥币
		else
			coinPrice = price * 10;
		this.chargeCode = chargeCode;
		this.subChargeCode = subChargeCode;
		this.payInfo = payInfo;
		theListener = listener;
		// The account is loaded before the screen is built, so the auto-login check below sees the
		// restored credentials. The screen shows the logged-out view until the login reply
		// arrives.
		loadUserData();
		setState(state_info); // 显示充值的信息
		// The password is restored only when it was saved as remembered, so otherwise no automatic
		// login happens.
		if (!username.equals("") && !password.equals(""))
			connectService((short) 3); // 自动登录
	}

	/**
	 * 联网验证身份购买
	 * @param type 类型，3:登录；4:注册；5:购买
	 */
	private void connectService(short type)
	{
		// Each request uses a new CoinNetPay. Its callBack receives the same codes (3, 4, 5) as
		// act and closes the tip shown here.
		CoinNetPay conn = new CoinNetPay();
		if (type == 5)
		{
			conn.pay(username, password, gid, cid, pid, chargeCode, subChargeCode, coinPrice);
			browser.showTip("购买中，请稍候");
		}
		else if (type == 3)
		{
			conn.login(username, password);
			browser.showTip("登录中，请稍候");
		}
		else if (type == 4)
		{
			// Registration reads its text fields directly, so this type is used only while the
			// registration screen's fields exist.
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

	/**
	 * 取消登录，未记住密码时清空密码并保存
	 */
	private void clearData()
	{
		// Does nothing unless logged in. A password that is not remembered is blanked and the
		// record rewritten, so the next coinPay will not log in on its own; the username is still
		// kept.
		if (logged)
		{
			if (!savePassword)
			{
				password = "";
				saveUserData();
			}
			logged = false;
		}
	}

	/**
	 * 本地保存用户账号信息
	 */
	private void saveUserData()
	{
		RecordStore rs = null;
		try
		{
			// Opening with create, closing and deleting empties the store before it is reopened,
			// so the single new record is the one loadUserData reads first.
			rs = RecordStore.openRecordStore(coinUserInfoRmsName, true);
			rs.closeRecordStore();
			RecordStore.deleteRecordStore(coinUserInfoRmsName);

			rs = RecordStore.openRecordStore(coinUserInfoRmsName, true);
		}
		catch(RecordStoreFullException e)
		{
			e.printStackTrace();
		}
		catch(RecordStoreNotFoundException e)
		{
		}
		catch(RecordStoreException e)
		{
			e.printStackTrace();
		}

		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			dos.writeBoolean(savePassword);
			dos.writeUTF(username);
			// An empty string keeps the three-field layout when the password is not remembered.
			dos.writeUTF(savePassword ? password : "");

			byte[] data = baos.toByteArray();
			rs.addRecord(data, 0, data.length);

			rs.closeRecordStore();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 本地获取用户账号信息
	 */
	private void loadUserData()
	{
		byte[] data = null;
		try
		{
			// Opened without create: if the store is missing, the silently caught exception leaves
			// the fields with their current values.
			RecordStore rs = RecordStore.openRecordStore(coinUserInfoRmsName, false);
			RecordEnumeration enumRec;
			if (rs != null)
			{
				// Only the first enumerated record is read, which is why saveUserData recreates
				// the store instead of adding to it.
				enumRec = rs.enumerateRecords(null, null, false);
				if (enumRec.hasNextElement())
				{
					int rId = enumRec.nextRecordId();
					data = rs.getRecord(rId);
				}
			}
			if (rs != null)
			{
				rs.closeRecordStore();
			}
		}
		catch(RecordStoreFullException e)
		{
			e.printStackTrace();
		}
		catch(RecordStoreNotFoundException e)
		{
		}
		catch(RecordStoreException e)
		{
		}

		if (data != null)
		{
			try
			{
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bais);
				savePassword = dis.readBoolean();
				username = dis.readUTF();
				// The third field is read only when the flag is true; otherwise password keeps the
				// value it already had.
				if (savePassword)
				{
					password = dis.readUTF();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * 联网请求类
	 * 
	 * @class CoinNetPay
	 */
	class CoinNetPay extends NetPay
	{
		@Override
		public void callBack(int act, int result, String str)
		{
			browser.endTip();
			// Result 0 is success, and act tells which request it answers; any other result shows
			// the reply text as a message.
			if (result == 0)
			{
				if (act == 3)
				{
					logged = true;
					// Nickname, coin balance and discount come from the reply string, and the info
					// screen is then rebuilt with them.
					usernickName = Tools.getStrProperty(str, "nickname");
					userCoin = Tools.getIntProperty(str, "coin");
					discount = Tools.getByteProperty(str, "discount");
					setState(state_info); // 显示购买的信息
					// Saved after login, storing the password only when savePassword is set.
					saveUserData();
				}
				else if (act == 5)
				{
					// The purchase is stored through the listener before the success screen
					// appears; the reply text becomes its message.
					theListener.saveBuyInfo(chargeCode);
					paySuccessStr = str;
					setState(state_success); // 购买成功
				}
				else if (act == 4)
				{
					// After a successful registration the new credentials are copied from the
					// still-present fields, and a login follows, which arrives back here as act 3.
					username = usernameTextField.getString();
					password = passwordTextField.getString();
					connectService((short) 3); // 注册成功后自动登录
				}
			}
			else
			{
				browser.setMessage(str);
			}
			System.out.println(str);
		}
	}
}
