import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Stands in for the pay and account kit's text field (type 0 text, 1 password): a box with the text (dots for
 * a password); input() opens a TextBox titled title and comes back to the screen it left.
 */
public class BTextField extends BComponent implements CommandListener {
	private static final Command OK = new Command("确定", Command.OK, 1);
	private static final Command CANCEL = new Command("取消", Command.BACK, 1);
	private byte type;
	private String title;
	private Displayable back;

	public BTextField(byte type, String text, String title) {
		this.type = type;
		this.text = text;
		this.title = title;
	}

	public String getString() {
		return text;
	}

	public void input() {
		TextBox tb = new TextBox(title, text, 64, type == 1 ? TextField.PASSWORD : TextField.ANY);
		tb.addCommand(OK);
		tb.addCommand(CANCEL);
		tb.setCommandListener(this);
		Display d = Display.getDisplay(browser.getMIDlet());
		back = d.getCurrent();
		d.setCurrent(tb);
	}

	public void commandAction(Command c, Displayable d) {
		if (c == OK) {
			text = ((TextBox) d).getString();
		}
		Display.getDisplay(browser.getMIDlet()).setCurrent(back);
	}

	int getHeight(int w) {
		return Browser.font.getHeight() + 6;
	}

	void paint(Graphics g, int x, int y, int w, boolean focused) {
		g.setColor(0xffffff);
		g.fillRect(x, y, w, getHeight(w) - 1);
		g.setColor(focused ? 0xab0000 : 0x8090a0);
		g.drawRect(x, y, w - 1, getHeight(w) - 1);
		if (focused) {
			g.drawRect(x + 1, y + 1, w - 3, getHeight(w) - 3);
		}
		String s = text;
		if (type == 1) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < text.length(); i++) {
				sb.append('*');
			}
			s = sb.toString();
		}
		g.setColor(0x000000);
		g.drawString(s, x + 4, y + 3, Graphics.LEFT | Graphics.TOP);
	}
}
