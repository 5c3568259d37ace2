/*
 * Moves black bars toward a target height, one eighth of the screen when opening and zero when
 * closing, by three pixels per paint call. Once the bars reach the target, it tells the event
 * manager to go on to the next script step. Both open and close set waitScript, so the script
 * resumes only after the bars settle, on the next paint if they are already there.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 电影模式：上下黑边滑入（开启电影）或滑出（关闭电影），到位后脚本才往下走。
 */
public class Movie {
	private static final int Speed = 3;
	private static int barH, targetH;
	private static boolean waitScript;

	public static void openMovie() {
		targetH = SceneCanvas.self.height / 8;
		waitScript = true;
	}

	public static void closeMovie() {
		targetH = 0;
		waitScript = true;
	}

	public static void paintMovie(Graphics g) {
		if (barH < targetH) {
			barH = Math.min(barH + Speed, targetH);
		} else if (barH > targetH) {
			barH = Math.max(barH - Speed, targetH);
		}
		if (barH > 0) {
			g.setColor(0);
			g.fillRect(0, 0, SceneCanvas.self.width, barH);
			g.fillRect(0, SceneCanvas.self.height - barH, SceneCanvas.self.width, barH);
		}
		if (waitScript && barH == targetH) {
			waitScript = false;
			SceneCanvas.self.game.eventManager.nextScript(0, 150);
		}
	}
}
