/*
 * Shows a white screen and moves on to the music prompt either on any key press or once more than
 * twice DefaultFps paint calls have passed.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 启动画面：停留一会或按键后进入音乐询问
 */
public class Logo {
	private int frame;

	public void paint(Graphics g) {
		g.setColor(0xffffff);
		g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
		frame++;
		if (frame > SceneCanvas.DefaultFps * 2) {
			SceneCanvas.self.showMusic();
		}
	}

	public void keyPressed(int key) {
		SceneCanvas.self.showMusic();
	}
}
