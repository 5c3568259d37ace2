/*
 * Splits a circular pad into four direction buttons placed half a radius from the centre.
 * getButton first checks that the point is inside the whole circle, then picks by the larger of
 * the horizontal and vertical offsets, with vertical winning a tie. The four returned objects
 * never change, so callers can compare them by identity.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 方向盘：中心 x, y，半径 r 的圆分成上下左右四块，按点偏离中心较多的方向算。
 * 本身不画，由使用者覆盖 paint。
 */
public class MyTouchDir extends MyTouchButton {
	private MyTouchButton up, down, left, right;

	public MyTouchDir(int x, int y, int r) {
		super(x, y, r);
		// With radius 0, these buttons pass distance only at their exact centre; getButton is what
		// selects them.
		up = new MyTouchButton(x, y - r / 2, 0);
		down = new MyTouchButton(x, y + r / 2, 0);
		left = new MyTouchButton(x - r / 2, y, 0);
		right = new MyTouchButton(x + r / 2, y, 0);
	}

	/** 点所在的方向按钮，不在盘上为 null */
	MyTouchButton getButton(int x, int y) {
		if (distance(x, y) < 0)
			return null;
		int dx = x - centerX;
		int dy = y - centerY;
		// For example, an offset of (10,-10) is a tie, so it resolves to up.
		if (Math.abs(dx) > Math.abs(dy))
			return dx > 0 ? right : left;
		return dy > 0 ? down : up;
	}

	public MyTouchButton getUpButton() {
		return up;
	}

	public MyTouchButton getDownButton() {
		return down;
	}

	public MyTouchButton getLeftButton() {
		return left;
	}

	public MyTouchButton getRightButton() {
		return right;
	}

	public void paint(Graphics g) {
	}
}
