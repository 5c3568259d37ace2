/*
 * Starts an SMS payment through the game189 SMS library. Each call stores the listener in a static
 * field and builds a serial from the note and the current time. On success the callback calls
 * saveBuyInfo("") and then chargeResult(0); on failure or cancel it reports chargeResult(1).
 */
import cn.game189.sms.SMS;
import cn.game189.sms.SMSListener;

import org.meteoroid.core.MeteoroidActivity;

public class DianXinPay
{
	/**
	 * Static, so a second payment started before the first callback replaces the listener for
	 * both.
	 */
	private static PayListener theListener;
	
	/**
	 * 电信短信支付。
	 * @param code 电信要计费的代码。
	 * @param price 购买商品的价格。
	 * @param chargingNote 购买商品的说明。
	 * @param listener 监听者。
	 */
	public static void payDianXin(String code, int price, String chargingNote, PayListener listener)
	{
		theListener = listener;
		String feeNumber = code; /* 计费号码 */
		/* 计费流水号码，游戏内每次计费不可重复 */
		String cpparam = chargingNote + System.currentTimeMillis(); 
		SMSListener dxsmsListener = new SMSListener()
		{

			@Override
			public void smsOK(String feename)
			{
				theListener.saveBuyInfo("");
				theListener.chargeResult(0, "");
			}

			@Override
			public void smsFail(String feename, int errorcode)
			{
				theListener.chargeResult(1, "");
			}

			@Override
			public void smsCancel(String feename, int errorcode)
			{
				theListener.chargeResult(1, "");
			}
		};
		// The text the library shows the user, built from the note and the price.
		String feeName = chargingNote + " 点击确定将会发送一条" + price + "元短信,不含信息费.";
		String successTip = "发送成功!";
		SMS.checkFee(cpparam, MeteoroidActivity.self, dxsmsListener, feeNumber, feeName, successTip);
	}
}
