/*
 * Runs the user's loadData on a new thread and, from paint, draws a progress bar while watching a
 * volatile finished flag. The first paint that sees the flag calls loadEnd exactly once, guarded
 * by ended, so the end step runs on the painting thread. The bar fill grows linearly with percent:
 * at 50 on a 240-wide screen, the track is 160 wide and the filled part is 80.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 加载界面：新线程里执行user.loadData()，绘制进度条，加载完后在绘制线程里调用user.loadEnd()
 */
public class Loading implements Runnable {
	private LoadUser user;
	private int percent;
	private String msg;
	private boolean buffer;// 先绘制user.loadBuffer
	/**
	 * Volatile so that the painting thread sees the write made on the loader thread.
	 */
	private volatile boolean finished;
	private boolean ended;

	public Loading(LoadUser user, byte type) {
		this.user = user;
	}

	public void start() {
		new Thread(this).start();
	}

	public void run() {
		try {
			user.loadData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		finished = true;
	}

	public void setBuffer() {
		buffer = true;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	public void setPercent(int percent, String msg) {
		this.percent = percent;
		this.msg = msg;
	}

	public void paint(Graphics g) {
		int w = SceneCanvas.self.width;
		int h = SceneCanvas.self.height;
		if (buffer) {
			user.loadBuffer(g);
		}
		int barW = w * 2 / 3;
		int barX = (w - barW) / 2;
		int barY = h - Tools.FONT_ROW_SPACE * 3;
		g.setColor(0x404040);
		g.fillRect(barX, barY, barW, 6);
		g.setColor(0xffcc00);
		g.fillRect(barX, barY, barW * percent / 100, 6);
		g.setColor(0xffffff);
		g.drawString(msg != null ? msg : percent + "%", w / 2, barY - 2, Graphics.HCENTER | Graphics.BOTTOM);
		if (finished && !ended) {
			ended = true;
			user.loadEnd();
		}
	}
}
