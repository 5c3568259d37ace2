/*
 * Wraps a PayCenter for in-game purchases. pay switches the display to a PayCanvas and starts the
 * charge. Paint and input calls are forwarded to the PayCenter, and its results are relayed to the
 * game's listener.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class JzyService implements PayListener, PayServer {
	private MIDlet main;
	private Displayable gameDisp;
	private PayCanvas payCanvas;
	private PayCenter payCenter;
	private PayListener listener;// 监听

	public JzyService(MIDlet main, short width, short height, boolean changeSoft, PayListener listener) {
		this.main = main;
		// The screen shown at construction is the one restored after every charge, so build this
		// while the game screen is current.
		this.gameDisp = Display.getDisplay(main).getCurrent();
		this.payCanvas = new PayCanvas(this);
		this.payCenter = new PayCenter(main, width, height);
		this.payCenter.setSwapSoftButton(changeSoft);
		this.listener = listener;
	}

	// 金额，计费类型，补充计费代码，游戏信息
	public void pay(int price, String chargeType, String subChargeCode, String payInfo) {
		payCanvas.start();
		Display.getDisplay(main).setCurrent(payCanvas);
		payCenter.pay(price, chargeType, subChargeCode, payInfo, this);
	}

	public void saveBuyInfo(String str) {
		listener.saveBuyInfo(str);
	}

	public void chargeResult(int result, String info) {
		listener.chargeResult(result, info);
		payCanvas.stop();
		Display.getDisplay(main).setCurrent(gameDisp);
	}

	public void paint(Graphics g) {
		payCenter.paint(g);
	}

	public void keyPressed(int gameAction) {
		payCenter.keyPressed(gameAction);
	}

	public void pointerPressed(int x, int y) {
		payCenter.pointerPressed(x, y);
	}

	public void pointerDragged(int x, int y) {
		payCenter.pointerDragged(x, y);
	}
}
