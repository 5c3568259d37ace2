/*
 * Keeps a list of touch buttons plus an optional direction pad, and turns pointer press, drag, and
 * release into listener callbacks for the button under the point. Lookup tries the buttons first,
 * choosing the nearest centre when they overlap, and uses the pad only when no button is hit.
 * touch holds the button pressed between events, and paint highlights it. Callbacks go to listener
 * without a null check, so it has to be set before a pointer event lands on a button.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 触摸按钮组：按钮和一个方向盘。按下、拖动、抬起时找出点下的按钮并通知监听者；
 * 拖出按钮只发 DraggedReleased，抬起在按住的按钮上才发 Released。
 */
public class MyTouch {
	private Vector buttons = new Vector();
	private MyTouchDir dir;
	private MyTouchButton touch; // 当前按住的按钮
	private MyTouchListener listener;

	public void setMyTouchListener(MyTouchListener listener) {
		this.listener = listener;
	}

	public void setDir(MyTouchDir dir) {
		this.dir = dir;
	}

	public void addButton(MyTouchButton button) {
		buttons.addElement(button);
	}

	public void clearButton() {
		buttons.removeAllElements();
		touch = null;
	}

	public MyTouchButton getTouch() {
		return touch;
	}

	// 按钮重叠时取中心最近的一个
	private MyTouchButton find(int x, int y) {
		MyTouchButton find = null;
		int min = -1;
		for (int i = 0; i < buttons.size(); i++) {
			MyTouchButton b = (MyTouchButton) buttons.elementAt(i);
			int d = b.distance(x, y);
			// A negative d means the point is off that button; on a tie the button added earlier
			// wins, because the test is strict.
			if (d >= 0 && (min < 0 || d < min)) {
				min = d;
				find = b;
			}
		}
		if (find == null && dir != null)
			find = dir.getButton(x, y);
		return find;
	}

	public void pointerPressed(int x, int y) {
		touch = find(x, y);
		if (touch != null)
			listener.myTouchPressed(touch);
	}

	public void pointerDragged(int x, int y) {
		MyTouchButton b = find(x, y);
		// Dragging within the same button sends nothing. Moving onto another button releases the
		// old one and presses the new; moving off all buttons sends only the release.
		if (b != touch) {
			if (touch != null)
				listener.myTouchDraggedReleased(touch);
			touch = b;
			if (b != null)
				listener.myTouchDraggedPressed(b);
		}
	}

	public void pointerReleased(int x, int y) {
		// 回调里 getTouch() 仍是这个按钮，回调后才清掉
		if (touch != null) {
			if (find(x, y) == touch)
				listener.myTouchReleased(touch);
			else
				listener.myTouchDraggedReleased(touch);
		}
		// Cleared even when nothing was held.
		touch = null;
	}

	public void paint(Graphics g) {
		if (dir != null)
			dir.paint(g);
		for (int i = 0; i < buttons.size(); i++) {
			MyTouchButton b = (MyTouchButton) buttons.elementAt(i);
			b.paint(g, b == touch);
		}
	}
}
