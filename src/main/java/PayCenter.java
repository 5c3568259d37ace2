/*
 * Runs a purchase through an in-app Browser screen and reports the outcome to the caller's
 * PayListener. If the MIDlet property usecoin is true, pay shows a choice between SMS and coin
 * payment; otherwise it starts SMS payment at once. Browser component actions go to the choice
 * logic or to the active SmsService or CoinService, and the results those services report are
 * forwarded to the caller. Painting and input reach the browser only while a payment is in
 * progress, and pay must be called before any result arrives, since it sets the listener.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class PayCenter implements BrowserListener, PayListener {
	private String chargeCode, subChargeCode, payInfo;
	private int price;
	private PayListener theListener;
	/**
	 * state_none hides the browser; the other states say which screen or service owns the
	 * browser's actions.
	 */
	private final byte state_none = 0x00, state_choose = 0x01,
			state_smsPay = 0x02, state_coinPay = 0x03;
	private byte state;
	private BButton smsButton, coinButton;
	private BLabel payInfoLabel;
	private boolean useCoin, smsOnly;
	/**
	 * Focus to restore when the choice screen is rebuilt, or -1 for none; it is used once and then
	 * reset.
	 */
	private int focusIndex;
	private Browser browser;
	private SmsService smsService;
	private CoinService coinService;

	public PayCenter(MIDlet game, int width, int height) {
		// Coin payment stays off unless the property is present and Tools.str2boolean accepts it.
		String usecoinStr = game.getAppProperty("usecoin");
		if (usecoinStr != null) {
			useCoin = Tools.str2boolean(usecoinStr);
		}
		focusIndex = -1;
		browser = new Browser(game, width, height);
		browser.setBrowserListener(this);
		browser.setShowTitle(true);
		smsService = new SmsService(browser);
		coinService = new CoinService(browser);
		
		setState(state_none);
	}

	public void paint(Graphics g) {
		if (state != state_none) {
			browser.paint(g);
		}
	}

	public void keyPressed(int keyCode) {
		if (state != state_none) {
			browser.keyPressed(keyCode);
		}
	}

	public void pointerPressed(int x, int y) {
		if (state != state_none) {
			browser.pointerPressed(x, y);
		}
	}

	public void pointerDragged(int x, int y) {
		if (state != state_none) {
			browser.pointerDragged(x, y);
		}
	}

	private void setState(byte newState) {
		state = newState;
		// Every state change empties the browser; only the choice state adds components here.
		browser.clear();
		StringBuffer sb = new StringBuffer();
		if (state == state_choose) {
			sb.append(payInfo + "\n ");		
			payInfoLabel = new BLabel(sb.toString(), "\n");
			smsButton = new BButton("短信购买");		
			coinButton = new BButton("逍遥币购买");

			browser.add(payInfoLabel);
			browser.add(smsButton);
			browser.add(coinButton);
			// When a failed payment returns to this screen, focus goes back to the button chosen
			// before.
			if (focusIndex >= 0) {
				browser.setFocusComp(focusIndex);
				focusIndex = -1;
			}
		}
		browser.setOkReturnStr("确认", "返回");
	}

	public void pay(int price, String chargeCode, String payInfo,
			PayListener payListener) {
		pay(price, chargeCode, null, payInfo, payListener);
	}

	public void pay(int price, String chargeCode, String subChargeCode,
			String payInfo, PayListener payListener) {
		this.price = price;
		this.chargeCode = chargeCode;
		this.subChargeCode = subChargeCode;
		this.payInfo = payInfo;
		theListener = payListener;
		smsOnly = false;
		// smsOnly is cleared so that a failed payment can return to the choice screen.
		if (useCoin) {
			setState(state_choose);
		} else {
			setState(state_smsPay);
			smsService.smsPay(price, chargeCode, subChargeCode, payInfo, this);
		}
	}

	public void pay(String[] cmd, String[] phonenumber,
			String[] fixedSendInfo, String payInfo, String chargeCode,
			PayListener listener) {
		theListener = listener;
		// This overload pays by SMS alone, with no choice screen to go back to.
		smsOnly = true;
		setState(state_smsPay);
		smsService.smsPay(cmd, phonenumber, fixedSendInfo, payInfo, chargeCode,
				this);
	}

	public void chargeResult(int resultCode, String resultInfo) {
		if (resultCode == 0) {
			setState(state_none);
			theListener.chargeResult(0, "购买成功");
		} else {
			// With coins, a failed payment returns to the choice screen (the SMS-only overload has
			// none) without notifying the listener. Failure is reported only when the user backs
			// out there.
			if (useCoin && !smsOnly) {
				setState(state_choose);
			} else {
				setState(state_none);
				theListener.chargeResult(1, "购买失败");
			}
		}
	}

	public void saveBuyInfo(String buyInfo) {
		// Passed straight through to the caller's listener.
		theListener.saveBuyInfo(buyInfo);
	}

	public void compBack(BComponent comp) {
		if (state == state_choose) {
			// Saved before leaving the choice screen so that setState(state_choose) can restore it
			// after a failed payment.
			focusIndex = browser.getFocusIndex();
			if (comp.equals(smsButton)) {
				setState(state_smsPay);
				smsService.smsPay(price, chargeCode, subChargeCode, payInfo,
						this);
			} else if (comp.equals(coinButton)) {
				setState(state_coinPay);
				coinService.coinPay(price, chargeCode, subChargeCode, payInfo,
						this);
			} else if (comp.equals(browser.getReturnSoft())) {
				setState(state_none);
				theListener.chargeResult(1, "购买失败");
			}
		} else if (state == state_smsPay) {
			// In a payment state, browser actions belong to that state's service.
			smsService.compBack(comp);
		} else if (state == state_coinPay) {
			coinService.compBack(comp);
		}
	}

	public void setShowMoonicUrl(boolean showMoonicUrl) {
		browser.setShowMoonicUrl(showMoonicUrl);
	}

	public void setSwapSoftButton(boolean swap) {
		browser.setSwapSoftButton(swap);
	}

}
