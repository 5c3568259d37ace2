/*
 * Runs the SMS purchase screen and the record of past purchases. The main state lists "购买金钱" and
 * "随身商店"; confirming money, or building the UI with a code, fills a note screen through
 * setBuyInfo. Confirming the note calls send, which passes this object as the PayListener, and
 * chargeResult then chooses the next screen and prompt. saveBuyInfo applies the effect of the
 * current buyNum, grants its reward and persists the static counters, which loadSmsData restores
 * in the same byte order. setBuyInfo must run before send, because send reads buyNum and buyNote.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class UISms extends UI implements PayListener {
	/**
	 * Record store name shared by saveSmsData and loadSmsData: the first configured RMS name
	 * followed by "sms".
	 */
	private static final String SmsRecordName = Config.rmsName[0] + "sms";
	// 购买计费点类型
	public static byte Buy_CopyRight = 1; // 1=版权开启计费点，用于开启游戏版权
	public static byte Buy_Relive = 2; // 2=复活计费点，购买游戏内容为复活，点击后弹出一次计费短信
	public static byte Buy_Money = 3; // 3=钱币计费点，购买游戏内容为赠送金钱，点击后弹出一次计费短信
	public static byte Buy_OpenRecom = 4; // 4=开放计费点1（子弹无限模式），购买后开放子弹无限模式，点击后弹出一次计费短信
	public static byte Buy_OpenExist = 5; // 5=开放计费点2（生存模式），购买后开放生存模式，点击后弹出一次计费短信

	public final static boolean haveBuyOpenExist = false;

	// 扩展
	public static byte[] AlreadyBuy;
	/**
	 * Each counter goes up by one per successful purchase in saveBuyInfo, is stored as one byte,
	 * is reset by clearBuyTimes, and gives the multiplier that addAllBuyTimesItem uses to grant
	 * rewards again.
	 */
	private static byte buyCopyRightTimes; // 游戏版权计费点购买次数
	private static byte buyMoneyTimes; // 游戏金钱计费点购买次数
	private static byte buyReliveTimes; // 游戏复活计费点购买次数
	/**
	 * Set to true by a successful relive purchase; nothing in this class clears it.
	 */
	public static boolean buyReliveInv;

	// 扩展end
	private byte buyNum;
	/**
	 * Description of the current purchase, shown on the note screen and reused by send to build
	 * the price text.
	 */
	private String buyNote;
	private final byte state_main = 1;
	private final byte state_note = 2;
	private ScrollText noteSt;
	/**
	 * send and keyPressed match these labels by their text, so a renamed label must also be
	 * renamed in keyPressed.
	 */
	private String[] menu = new String[] { "购买金钱", "随身商店", };
	private int bgX;
	private int bgY;
	private int bgW;
	private int bgH;
	private int panX;
	private int panY;
	private int panW;
	private int panH;
	private ScrollPan smsPan;
	/**
	 * Static, so the highlighted row is kept when a new UISms is built; it goes back to 0 when the
	 * menu is left with the right soft key.
	 */
	private static short panIndex;
	private byte state;

	public UISms() {
		// With SMS disabled the money entry is removed, leaving only the shop row.
		if (!GameData.useSms) {
			menu = Tools.removeOneFromStrArr(menu, 0);
		}
		bgX = 4;
		bgY = 11;
		// Example: a screen 240 wide gives bgW 232, panX 16 and panW 208.
		bgW = SceneCanvas.self.width - bgX * 2;
		bgH = SceneCanvas.self.height - bgY - getBottomH() - 5;
		panX = bgX + 12;
		panY = bgY + getRightTopH() + 5;
		panW = bgW - 24;
		// The list height leaves room below it for the money row, which paint draws at the bottom
		// right of the background.
		panH = bgH - (panY - bgY) - getMoneyIconH() - 10;
		smsPan = new ScrollPan(ScrollPan.Type_RectList, panX, panY, panW, panH, 5,
				Tools.FONT_ROW_SPACE + 10, Graphics.HCENTER | Graphics.TOP);
		smsPan.addCommonStrItemArr(menu);
		smsPan.setSelectIndex(panIndex);
		this.state = this.state_main;
	}

	/**
	 * Opens straight on the note screen for the given code; the main menu layout and smsPan are
	 * not set up here.
	 */
	public UISms(byte buyNum) {
		this.setBuyInfo(buyNum);
		this.state = this.state_note;
	}

	public void paint(Graphics g) {
		if (this.state == this.state_main) {
			drawRect1(g, bgX, bgY, bgW, bgH);
			drawMoney(g, Data.teamMoney, bgX + bgW - 10, bgY + bgH - 6, Graphics.RIGHT | Graphics.BOTTOM);
			smsPan.paint(g);
			this.drawRightTop(g);
			this.drawBottom(g, TYPE_OkReturn);
		} else if (this.state == this.state_note) {
			g.setColor(0x0d1927);
			g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
			this.drawTitle(g, "购买信息");
			noteSt.paint(g);
			// The page state is refreshed after each paint of the note text.
			noteSt.refershPage();
			this.drawImageOR(g, TYPE_OkReturn);
		}
	}

	public void keyPressed(int key) {
		// 8 = 确认，1 = 上，6 = 下
		if (this.state == state_main) {
			if (key == Canvas.FIRE || key == Key.LEFT_SOFT) {
				if (smsPan.getSelectItemName().equals("购买金钱")) {
					this.setBuyInfo(this.Buy_Money);
					this.state = this.state_note;
				} else if (smsPan.getSelectItemName().equals("随身商店")) {
					intoShopUI(UIShop.Type_Item, GameData.smsItemShopNum, UIShop.from_inter);
				}
			} else if (key == Key.RIGHT_SOFT) {
				intoUI(Menu_State);
				// The saved row is reset so that the next entry starts at the top.
				this.panIndex = 0;
			} else if (key == Canvas.UP || key == Canvas.DOWN) {
				smsPan.itemAction(key, true);
				// Copied after each move so that a later UISms restores the same row.
				this.panIndex = smsPan.getSelectIndex();
			}
		} else if (this.state == state_note) {
			if (key == Canvas.FIRE || key == Key.LEFT_SOFT) {
				this.send();
			} else if (key == Key.RIGHT_SOFT) {
				// Cancelling reuses chargeResult with a non-zero result, which leaves the screen
				// and shows "购买失败" without any sending.
				chargeResult(1, null);
			}
		}
	}

	/**
	 * Builds the note text as the description plus a confirm hint; noteSt is created once per
	 * instance and cleared each time, so the new text replaces any earlier text.
	 */
	private void setBuyInfo(byte num) {
		StringBuffer sb = new StringBuffer();
		this.buyNum = num;
		this.buyNote = this.getBuyNote(buyNum);
		sb.append(this.buyNote);
		sb.append("，点击确认进入购买界面。");
		if (noteSt == null) {
			int notePanX = 10; // The notice panel X in the total screen.
			int notePanY = getTitleH(); // The notice panel Y in the total
			// screen.
			int notePanW = SceneCanvas.self.width - notePanX * 2; // The notice
			// panel
			// width.
			int notePanH = SceneCanvas.self.height - notePanY
					- (UI.getImageORH() + 3) - 5; // The notice panel heigh.
			// Height example: the screen height minus the title height, the OK/return image height
			// plus 3, and a further 5 margin.
			noteSt = new ScrollText((byte) 1, notePanX, notePanY, notePanW,
					notePanH, 5);
		}
		noteSt.clearData();
		noteSt.addString(sb.toString(), null, Graphics.LEFT | Graphics.TOP, 0xffffff);
	}

	private void send() {
		this.getType(buyNum);
		this.getSubType(buyNum);
		int price = this.getPrice(buyNum);
		this.updateSendStr(this.buyNote, price);
		// 通用购买记录
		if (Debug.Cheat_Free) {
			saveBuyInfo(null);
			chargeResult(0, null);
		} else {
			// Stays true while a billing reply is awaited; chargeResult sets it back to false.
			SceneCanvas.self.isDisplayableChange = true;
			String dxCode = null;
			int dxPrice = 0;
			String dxNode = null;
			if (buyNum == this.Buy_CopyRight) {
				dxCode = "PAY_CODE_COPYRIGHT";
				dxPrice = 4;
				dxNode = "开启正版激活即可继续享受惊险刺激的生存之旅，并赠送您3000金钱，本次购买需支付信息费4元，需发送1条短信，4元/条（不含通信费）已成功发送0条，还需发送1条";
			} else if (buyNum == this.Buy_Relive) {
				dxCode = "PAY_CODE_RELIVE";
				dxPrice = 2;
				dxNode = "立即原地复活，并赠送您1瓶紧急喷雾、手枪弹100发、1000金钱，本次购买需支付信息费2元，需发送1条短信，2元/条（不含通信费）已成功发送0条，还需发送1条";
			} else if (buyNum == this.Buy_Money) {
				dxCode = "PAY_CODE_MONEY";
				dxPrice = 2;
				dxNode = "购买后可立即获得10000金钱，本次购买需支付信息费2元，需发送1条短信，2元/条（不含通信费）已成功发送0条，还需发送1条";
			} else if (buyNum == this.Buy_OpenRecom) {
				dxCode = "PAY_CODE_OPEN_RECOM";
				dxPrice = 2;
				dxNode = "立即开启超爽“子弹无限模式”，本次购买需支付信息费2元，需发送1条短信，2元/条（不含通信费）已成功发送0条，还需发送1条";
			}
			DianXinPay.payDianXin(dxCode, dxPrice, dxNode, this); // 电信计费接口
		}
	}

	public void saveBuyInfo(String str) {
		if (buyNum == Buy_CopyRight) {
			this.addAlreadBuyToArr(buyNum);
			buyCopyRightTimes++;
		} else if (buyNum == Buy_Money) {
			buyMoneyTimes++;
		} else if (buyNum == Buy_Relive) {
			buyReliveInv = true;
			Scene.playerRelive();
			buyReliveTimes++;
			if (Data.isExistModel())
				NetCenter.addExistReliveCount();
		} else if (buyNum == Buy_OpenRecom) {
			Data.openModelType((byte) 1);
		} else if (buyNum == Buy_OpenExist) {
			Data.openModelType((byte) 2);
		}

		// 给予物品奖励
		getSmsItmeByTimes(buyNum, 1);
		saveSmsData(); // 将本次购买信息保存至存档数据
	}

	public void chargeResult(int result, String str) {
		SceneCanvas.self.isDisplayableChange = false;// 计费已答复
		boolean eventMsg = false;
		// These branches decide the next screen before the prompt is chosen, so a failure
		// navigates in the same way as a success.
		if (buyNum == Buy_CopyRight) {
			UI.leaveUI();
			eventMsg = true;
		} else if (buyNum == Buy_Money) {
			this.state = this.state_main;
		} else if (buyNum == Buy_Relive) {
			UI.leaveUI();
		} else if (buyNum == Buy_OpenRecom) {
			UI.leaveUI();
		} else if (buyNum == Buy_OpenExist) {
			UI.leaveUI();
		}
		String promptStr;
		if (result == 0) {
			promptStr = this.getSuccessNote(buyNum);
		} else {
			promptStr = "购买失败";
		}
		if (eventMsg) {
			Message.showInfoMsgEvent(promptStr);
		} else {
			Message.showInfoMsg(promptStr);
		}
	}

	private void addAlreadBuyToArr(byte num) {
		AlreadyBuy = Tools.addToByteArr(AlreadyBuy, num);
	}

	/**
	 * Both open points share type "17" and are told apart only by getSubType, which gives "01" for
	 * Buy_OpenExist and "00" for the rest.
	 */
	private String getType(byte num) {
		String result = null;
		if (num == Buy_CopyRight) {
			result = "01";
		} else if (num == Buy_Money) {
			result = "06";
		} else if (num == Buy_Relive) {
			result = "02";
		} else if (num == Buy_OpenRecom) {
			result = "17";
		} else if (num == Buy_OpenExist) {
			result = "17";
		}
		return result;
	}

	private String getSubType(byte num) {
		String result;
		if (num == Buy_OpenExist) {
			result = "01";
		} else {
			result = "00";
		}
		return result;
	}

	private String getBuyNote(byte num) {
		String result = null;
		if (num == Buy_CopyRight) {
			result = "开启正版激活即可继续享受惊险刺激的生存之旅，并赠送您3000金钱";
		} else if (num == Buy_Money) {
			result = "购买后可立即获得10000金钱";
		} else if (num == Buy_Relive) {
			result = "立即原地复活，并赠送您1瓶紧急喷雾、手枪弹100发、1000金钱";
		} else if (num == Buy_OpenRecom) {
			result = "立即开启超爽“子弹无限模式”";
		} else if (num == Buy_OpenExist) {
			result = "立即开启紧张刺激的“生存模式”";
		}
		return result;
	}

	private String getSuccessNote(byte num) {
		String result = null;
		if (num == Buy_CopyRight) {
			result = "激活正版成功，获得3000金钱，您可继续享受完整剧情。";
		} else if (num == Buy_Money) {
			result = "购买成功，获得10000金钱。";
		} else if (num == Buy_Relive) {
			result = "复活成功，获得1瓶紧急喷雾、手枪弹100发、1000金钱。";
		} else if (num == Buy_OpenRecom) {
			result = "无限模式开启成功，您可立即享受任意射击、爽快度满点的无限子弹模式。";
		} else if (num == Buy_OpenExist) {
			result = "生存模式开启成功，您可立即踏上紧张刺激的无双杀戮之旅。";
		}
		return result;
	}

	private int getPrice(byte num) {
		int result;
		if (buyNum == Buy_CopyRight) {
			result = 4;
		} else {
			result = 2;
		}
		return result;
	}

	/**
	 * 根据计费点购买次数获得相应物品，购买次数大于零才操作
	 * 
	 * @param smsType
	 * @param times
	 */
	public static void getSmsItmeByTimes(int smsType, int times) {
		// A count of zero or less grants nothing. Example: Buy_Relive with times 2 adds item 4 ×2
		// and item 6 ×200, and adds 2000 to teamMoney.
		if (times > 0) {
			if (smsType == Buy_CopyRight) {
				Data.teamMoney += times * 3000;
			} else if (smsType == Buy_Money) {
				Data.teamMoney += times * 10000;
			} else if (smsType == Buy_Relive) {
				Item.addItem(4, times * 1);
				Item.addItem(6, times * 100);
				Data.teamMoney += times * 1000;
			}
		}
	}

	/**
	 * 根据计费点购买次数获得所有购买到的相应物品
	 */
	public static void addAllBuyTimesItem() {
		// Only these three points carry rewards, so the open points are not replayed here.
		getSmsItmeByTimes(Buy_CopyRight, buyCopyRightTimes);
		getSmsItmeByTimes(Buy_Money, buyMoneyTimes);
		getSmsItmeByTimes(Buy_Relive, buyReliveTimes);
		System.out.println("添加购买计费点获得的相关物品 ：," + buyCopyRightTimes + ","
				+ buyMoneyTimes + "," + buyReliveTimes);
	}

	/**
	 * 用于清除购买计费点次数的记录
	 */
	public static void clearBuyTimes() {
		// The counters are zeroed and then saved, so the record store matches the memory state.
		buyCopyRightTimes = 0;
		buyMoneyTimes = 0;
		buyReliveTimes = 0;
		saveSmsData();
		System.out.println("清除购买计费点次数的记录。");
	}

	public static String updateSendStr(String str, int price) {
		StringBuffer sb = new StringBuffer();
		// An empty string throws at charAt(-1). Example: "购买后可立即获得10000金钱" with price 2 becomes
		// "购买后可立即获得10000金钱，价格2元", and a trailing "。" is swapped for "，".
		if (str.charAt(str.length() - 1) == '！'
				|| str.charAt(str.length() - 1) == '？'
				|| str.charAt(str.length() - 1) == '，') {
			sb.append(str);
		} else if (str.charAt(str.length() - 1) == '。') {
			sb.append(str.substring(0, str.length() - 1));
			sb.append('，');
		} else {
			sb.append(str);
			sb.append('，');
		}
		sb.append("价格" + price + "元");
		return sb.toString();
	}

	public static void saveSmsData() {
		try {
			System.out.println("------Sms 存档-------");
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			Data.writeByte(dos, (byte) (AlreadyBuy != null ? AlreadyBuy.length
					: 0), "Sms");
			for (byte i = 0; AlreadyBuy != null && i < AlreadyBuy.length; i++) {
				Data.writeByte(dos, AlreadyBuy[i], "Sms");
			}
			Data.writeByte(dos, buyCopyRightTimes, "buyCopyRightTimes");
			Data.writeByte(dos, buyMoneyTimes, "buyMoneyTimes");
			Data.writeByte(dos, buyReliveTimes, "buyReliveTimes");
			byte[] data = bos.toByteArray();
			if (data != null) {
				Data.writeByteToRms(SmsRecordName, data);
				System.out.println("------存档完成,数据长度 : " + data.length + "------");
			} else {
				System.out.println("获取存储数据失败,数据为空！");
			}
		} catch (Exception e) {
			// A failure is only printed, and the values in memory remain unchanged.
			e.printStackTrace();
		}
	}

	public static void loadSmsData() {
		try {
			System.out.println("------Sms 取挡-------");
			byte[] data = Data.readByteFromRms(SmsRecordName);
			// If no record is found, the static fields keep their current values.
			if (data != null) {
				ByteArrayInputStream bis = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bis);
				byte smsLength = Data.readByte(dis, "Sms");
				// AlreadyBuy is replaced with an array of exactly the stored length.
				AlreadyBuy = new byte[smsLength];
				for (byte i = 0; i < smsLength; i++) {
					AlreadyBuy[i] = Data.readByte(dis, "Sms");
				}
				buyCopyRightTimes = Data.readByte(dis, "buyCopyRightTimes");
				buyMoneyTimes = Data.readByte(dis, "buyMoneyTimes");
				buyReliveTimes = Data.readByte(dis, "buyReliveTimes");
				System.out.println("------取挡完成,数据长度 : " + data.length + "------");
			} else {
				System.out.println("读取存档数据失败,数据为空！");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
