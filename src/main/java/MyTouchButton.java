/*
 * Hit test for one touch target. distance returns the squared distance to the centre when the
 * point is inside and -1 otherwise, so MyTouch can both test and rank overlapping buttons with one
 * call. paint draws nothing here.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 触摸按钮：以 centerX, centerY 为中心，半径 r 的圆；w、h 大于 0 时为 w*h 的矩形。
 */
public class MyTouchButton {
	public int centerX;
	public int centerY;
	protected int r;
	protected int w, h;

	public MyTouchButton(int x, int y, int r) {
		centerX = x;
		centerY = y;
		this.r = r;
	}

	public MyTouchButton(int x, int y, int w, int h) {
		centerX = x;
		centerY = y;
		this.w = w;
		this.h = h;
	}

	/** 点在按钮上时返回到中心距离的平方，不在时返回 -1 */
	int distance(int x, int y) {
		int dx = x - centerX;
		int dy = y - centerY;
		if (w > 0) {
			// The rectangle test includes the edges: with w 40, a point 20 from the centre is
			// inside and 21 is not.
			if (Math.abs(dx) * 2 > w || Math.abs(dy) * 2 > h)
				return -1;
		} else if (dx * dx + dy * dy > r * r)
			return -1;
		return dx * dx + dy * dy;
	}

	public void paint(Graphics g, boolean down) {
	}
}
