import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Stands in for the pay and account kit's form screen: a scrolling column of components with a focus (up/down
 * moves it, scrolling over labels), compBack on fire, the OK soft key or a tap, the return soft key, soft key
 * labels, a wait tip that blocks input and a message popup that the next key or tap closes.
 */
public class Browser {
	static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	private static final int GAP = 4;
	private MIDlet midlet;
	private int width, height;
	private BrowserListener listener;
	Vector comps = new Vector();
	private int focus = -1;
	private int scrollY;
	private int lastY;
	private boolean showTitle, showUrl, swapSoft;
	private String okStr = "确认";
	private BButton returnSoft = new BButton("返回");
	String tip;
	String message;

	public Browser(MIDlet midlet, int width, int height) {
		this.midlet = midlet;
		this.width = width;
		this.height = height;
	}

	public void setBrowserListener(BrowserListener listener) {
		this.listener = listener;
	}

	public MIDlet getMIDlet() {
		return midlet;
	}

	public void setShowTitle(boolean showTitle) {
		this.showTitle = showTitle;
	}

	public void setShowMoonicUrl(boolean showUrl) {
		this.showUrl = showUrl;
	}

	public void setSwapSoftButton(boolean swap) {
		swapSoft = swap;
	}

	/** "" hides a label and turns its key off. */
	public void setOkReturnStr(String ok, String ret) {
		okStr = ok;
		returnSoft.text = ret;
	}

	public BComponent getReturnSoft() {
		return returnSoft;
	}

	public void clear() {
		comps.removeAllElements();
		focus = -1;
		scrollY = 0;
	}

	public void add(BComponent comp) {
		comp.browser = this;
		comps.addElement(comp);
		if (focus < 0 && comp.canFocus()) {
			focus = comps.size() - 1;
		}
	}

	public void setFocusComp(int index) {
		focus = index;
		show(snapshot());
	}

	public int getFocusIndex() {
		return focus;
	}

	public void showTip(String tip) {
		this.tip = tip;
	}

	public void endTip() {
		tip = null;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	private BComponent[] snapshot() {
		BComponent[] a = new BComponent[comps.size()];
		comps.copyInto(a);
		return a;
	}

	private int rowH() {
		return font.getHeight() + GAP;
	}

	private int top() {
		return showTitle ? rowH() : 0;
	}

	private int viewH() {
		return height - top() - rowH() * (showUrl ? 2 : 1);
	}

	private int itemW() {
		return width - 16;
	}

	/** tops of the components in the column, and the column's height last. */
	private int[] layout(BComponent[] a) {
		int[] y = new int[a.length + 1];
		y[0] = GAP;
		for (int i = 0; i < a.length; i++) {
			y[i + 1] = y[i] + a[i].getHeight(itemW()) + GAP;
		}
		return y;
	}

	private void scrollTo(int y, int[] tops) {
		scrollY = Math.max(0, Math.min(y, tops[tops.length - 1] - viewH()));
	}

	private void show(BComponent[] a) {
		if (focus >= 0 && focus < a.length) {
			int[] y = layout(a);
			if (y[focus] < scrollY) {
				scrollTo(y[focus] - GAP, y);
			} else if (y[focus + 1] > scrollY + viewH()) {
				scrollTo(Math.min(y[focus] - GAP, y[focus + 1] - viewH()), y);
			}
		}
	}

	// the next focusable one when it is in view, else a row of scrolling
	private void move(int dir) {
		BComponent[] a = snapshot();
		int[] y = layout(a);
		int next = -1;
		boolean out = focus >= 0 && focus < a.length
				&& (dir > 0 ? y[focus + 1] > scrollY + viewH() : y[focus] < scrollY);
		for (int i = focus + dir; !out && i >= 0 && i < a.length; i += dir) {
			if (a[i].canFocus()) {
				if (y[i] < scrollY + viewH() && y[i + 1] > scrollY) {
					next = i;
				}
				break;
			}
		}
		if (next >= 0) {
			focus = next;
			show(a);
		} else {
			scrollTo(scrollY + dir * rowH(), y);
		}
	}

	private void fire(BComponent comp) {
		if (listener != null) {
			listener.compBack(comp);
		}
	}

	private void soft(boolean left) {
		if (left != swapSoft) {
			if (!okStr.equals("") && focus >= 0 && focus < comps.size()) {
				fire((BComponent) comps.elementAt(focus));
			}
		} else if (!returnSoft.text.equals("")) {
			fire(returnSoft);
		}
	}

	public void keyPressed(int gameKey) {
		if (tip != null) {
			return;
		}
		if (message != null) {
			message = null;
		} else if (gameKey == 1) {
			move(-1);
		} else if (gameKey == 6) {
			move(1);
		} else if (gameKey == 8) {
			if (focus >= 0 && focus < comps.size()) {
				fire((BComponent) comps.elementAt(focus));
			}
		} else if (gameKey == Key.LEFT_SOFT) {
			soft(true);
		} else if (gameKey == Key.RIGHT_SOFT) {
			soft(false);
		}
	}

	public void pointerPressed(int x, int y) {
		lastY = y;
		if (tip != null) {
			return;
		}
		if (message != null) {
			message = null;
		} else if (y >= height - rowH()) {
			soft(x < width / 2);
		} else if (y >= top() && y < top() + viewH()) {
			BComponent[] a = snapshot();
			int[] t = layout(a);
			int cy = y - top() + scrollY;
			for (int i = 0; i < a.length; i++) {
				if (cy >= t[i] && cy < t[i + 1] && a[i].canFocus()) {
					focus = i;
					fire(a[i]);
					break;
				}
			}
		}
	}

	public void pointerDragged(int x, int y) {
		if (tip == null && message == null) {
			scrollTo(scrollY + lastY - y, layout(snapshot()));
		}
		lastY = y;
	}

	/** text broken at sep (when given) and wrapped to w, as a Vector of lines. */
	static Vector wrap(String s, String sep, int w) {
		Vector v = new Vector();
		int start = 0;
		while (true) {
			int end = sep == null ? -1 : s.indexOf(sep, start);
			String part = end < 0 ? s.substring(start) : s.substring(start, end);
			int a = 0;
			do {
				int b = a;
				while (b < part.length() && (b == a || font.substringWidth(part, a, b + 1 - a) <= w)) {
					b++;
				}
				v.addElement(part.substring(a, b));
				a = b;
			} while (a < part.length());
			if (end < 0) {
				return v;
			}
			start = end + sep.length();
		}
	}

	private void drawBox(Graphics g, String s) {
		Vector v = wrap(s, "\n", width * 3 / 4 - 16);
		int h = v.size() * font.getHeight() + 16;
		int w = width * 3 / 4;
		int x = (width - w) / 2;
		int y = (height - h) / 2;
		g.setColor(0x1e1e1e);
		g.fillRect(x, y, w, h);
		g.setColor(0xffd040);
		g.drawRect(x, y, w - 1, h - 1);
		g.setColor(0xffffff);
		for (int i = 0; i < v.size(); i++) {
			g.drawString((String) v.elementAt(i), width / 2, y + 8 + i * font.getHeight(), Graphics.HCENTER
					| Graphics.TOP);
		}
	}

	public void paint(Graphics g) {
		BComponent[] a = snapshot();
		int[] y = layout(a);
		g.setFont(font);
		g.setClip(0, 0, width, height);
		g.setColor(0x0d1927);
		g.fillRect(0, 0, width, height);
		if (showTitle) {
			String title = midlet.getAppProperty("MIDlet-Name");
			g.setColor(0x2d3f55);
			g.fillRect(0, 0, width, rowH());
			g.setColor(0xffffff);
			g.drawString(title == null ? "" : title, width / 2, GAP / 2, Graphics.HCENTER | Graphics.TOP);
		}
		g.setClip(0, top(), width, viewH());
		for (int i = 0; i < a.length; i++) {
			int cy = top() + y[i] - scrollY;
			if (cy < top() + viewH() && cy + y[i + 1] - y[i] > top()) {
				a[i].paint(g, 8, cy, itemW(), i == focus);
			}
		}
		if (y[a.length] > viewH()) { // scroll bar
			g.setColor(0x8090a0);
			g.fillRect(width - 4, top() + scrollY * viewH() / y[a.length], 3, viewH() * viewH() / y[a.length]);
		}
		g.setClip(0, 0, width, height);
		int by = height - rowH();
		if (showUrl) {
			g.setColor(0x8090a0);
			g.drawString("wap.community.example", width / 2, by - rowH() + GAP / 2, Graphics.HCENTER | Graphics.TOP);
		}
		g.setColor(0x2d3f55);
		g.fillRect(0, by, width, rowH());
		g.setColor(0xffffff);
		g.drawString(swapSoft ? returnSoft.text : okStr, 4, by + GAP / 2, Graphics.LEFT | Graphics.TOP);
		g.drawString(swapSoft ? okStr : returnSoft.text, width - 4, by + GAP / 2, Graphics.RIGHT | Graphics.TOP);
		if (tip != null) {
			StringBuffer sb = new StringBuffer(tip);
			for (long i = System.currentTimeMillis() / 400 % 4; i > 0; i--) {
				sb.append('.');
			}
			drawBox(g, sb.toString());
		} else if (message != null) {
			drawBox(g, message);
		}
	}
}
