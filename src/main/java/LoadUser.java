/*
 * Callbacks driven by Loading; loadBuffer paints behind the progress bar only after setBuffer is
 * called.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 使用加载界面的对象：loadData在加载线程里运行，loadEnd在绘制线程里调用
 */
public interface LoadUser {
	public void loadStart();

	public void loadData();

	public void loadEnd();

	public void loadBuffer(Graphics g);
}
