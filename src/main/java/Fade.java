/*
 * Draws black screen transitions in one of four styles, advancing one step each time paint is
 * called. setFadeOut picks the style at random and starts covering the screen; setFadeIn keeps
 * that style and uncovers it. checkFadeEnd reports when the current phase is done. The strip and
 * wave styles do not reset fadeX in setFadeIn and rely on the finished fade-out having set it back
 * to 0.
 */
import javax.microedition.lcdui.Graphics;

//渐隐渐出
public class Fade {
	// 竖线伸缩

	private static byte TYPE_PILLAR = 0;
	// 方块伸缩
	private static byte TYPE_BlindSquares = 1;
	// 隐藏变长
	private static byte TYPE_BlindStrips = 2;
	// 波浪
	private static byte TYPE_WaveDown = 3;

	private byte type;
	private boolean showFadeIn;
	private boolean showFadeOut;
	private int fadeX;
	private int blindW = 30;
	/**
	 * Read from SceneCanvas.self when the object is built, so that canvas must already exist.
	 */
	private short width = SceneCanvas.self.width;
	private short height = SceneCanvas.self.height;

	public void setFadeOut() {
		type = (byte)MyTools.getRandInt(0, 3);
		showFadeIn = false;
		showFadeOut = true;
		if (type == TYPE_PILLAR) {
			// The cover starts one screen width off to the left and slides right.
			fadeX = -width;
		} else if (type == TYPE_BlindSquares) {
			fadeX = 0;
		} else {
			fadeX = 0;
		}
	}

	public void setFadeIn() {
		showFadeIn = true;
		showFadeOut = false;
		if (type == TYPE_PILLAR) {
			fadeX = 0;
		} else if (type == TYPE_BlindSquares) {
			fadeX = blindW;
		}
	}

	public boolean checkFadeEnd() {
		return !showFadeIn && !showFadeOut;
	}

	public void paint(Graphics g) {
		g.setColor(0);

		if (type == TYPE_PILLAR) { //PILLAR
			if (showFadeIn) {
				int colSpace = 20;
				g.fillRect(fadeX, 0, 4, height);
				g.fillRect(fadeX + colSpace, 0, 8, height);
				g.fillRect(fadeX + colSpace * 2, 0, 12, height);
				g.fillRect(fadeX + colSpace * 3, 0, 16, height);
				g.fillRect(fadeX + colSpace * 4, 0, width, height);
				fadeX += colSpace;
				if (fadeX > width) {
					showFadeIn = false;
				}
			} else if (showFadeOut) {
				// Checked before drawing, so the frame where fadeX reaches 0 still draws full
				// cover; width 240 takes 13 frames from -240.
				if (fadeX >= 0) {
					showFadeOut = false;
				}
				// 左边
				int colSpace = 20;
				g.fillRect(fadeX, 0, 4, height);
				g.fillRect(fadeX + colSpace, 0, 8, height);
				g.fillRect(fadeX + colSpace * 2, 0, 12, height);
				g.fillRect(fadeX + colSpace * 3, 0, 16, height);
				g.fillRect(fadeX, 0, width, height);
				// 右边
				// 上欠
				g.fillRect(fadeX + width + colSpace - 16, 0, 16, height);
				// 上1
				g.fillRect(fadeX + width + colSpace * 2 - 12, 0, 12, height);
				// 上2
				g.fillRect(fadeX + width + colSpace * 3 - 8, 0, 8, height);
				// 上3
				g.fillRect(fadeX + width + colSpace * 4 - 4, 0, 4, height);
				// Clamps to 0 so widths that are not a multiple of 20 still stop exactly at 0.
				if (fadeX + colSpace <= 0) {
					fadeX += colSpace;
				} else {
					fadeX = 0;
				}
			}
		} else if (type == TYPE_BlindSquares) { //类型1 -- 方块伸缩
			// One extra column and row so the squares reach past the right and bottom edges; width
			// 240 gives 9 columns.
			byte columns = (byte)(width / blindW + 1);
			byte rows = (byte)(height / blindW + 1);
			if (showFadeIn) {
				for (int i = 0; i < columns; i++) {
					for (int j = 0; j < rows; j++) {
						g.fillRect(blindW * i, blindW * j, fadeX, fadeX);
					}
				}
				// Squares shrink 3 px a frame from blindW, and the phase ends once the size drops
				// below 0.
				fadeX -= 3;
				if (fadeX < 0) {
					showFadeIn = false;
				}
			} else if (showFadeOut) {
				for (int i = 0; i < columns; i++) {
					for (int j = 0; j < rows; j++) {
						g.fillRect(blindW * i, blindW * j, fadeX, fadeX);
					}
				}
				fadeX += 3;
				// Growing 3 px a frame from 0, the last drawn size is 30, which meets the next
				// square; the step then reaches 33 and ends the phase.
				if (fadeX > blindW) {
					showFadeOut = false;
					fadeX = 0;
				}
			}
		} else if (type == TYPE_BlindStrips) { //类型2 -- 变长
			// Rounds up, so a partly visible last strip is still drawn.
			int count = width / blindW;
			if (width % blindW != 0) {
				count++;
			}

			if (showFadeIn) {
				for (int i = 0; i < count; i++) {
					// Once fadeX passes blindW the width is negative and MIDP's fillRect draws
					// nothing.
					g.fillRect(blindW * i, 0, blindW - fadeX, height);
				}
				fadeX += 3;
				if (fadeX >= blindW + 6) {
					showFadeIn = false;
				}
			} else if (showFadeOut) {
				for (int i = 0; i < count; i++) {
					g.fillRect(blindW * i, 0, fadeX, height);
				}
				fadeX += 3;
				if (fadeX >= blindW + 6) {
					showFadeOut = false;
					fadeX = 0;
				}
			}
		} else if (type == TYPE_WaveDown) { //直波
			//类似TYPE_BlindStrips，按每8像素一行逐行展开
			if (showFadeIn) {
				int num = height / 8;
				for (int i = 0; i < num; i++) {
					// Band i sits i rows up from the bottom and is i px shorter, so the upper
					// bands clear first and the bottom band last.
					MyTools.setClip(g, 0, (num - 1 - i) * 8, width, blindW - fadeX - i);
					g.fillRect(0, (num - 1 - i) * 8, width, blindW - fadeX - i);
					MyTools.recoverClip(g);
				}
				fadeX += 3;
				if (fadeX >= blindW + 6) {
					showFadeIn = false;
				}
			} else if (showFadeOut) {
				int num = height / 8;
				for (int i = 0; i < num; i++) {
					// Band i starts 8·i px down and lags i px behind, so the cover fills from the
					// top downward.
					MyTools.setClip(g, 0, i * 8, width, fadeX - i);
					g.fillRect(0, i * 8, width, fadeX - i);
					MyTools.recoverClip(g);
				}
				fadeX += 3;
				// Ends once the last band, num - 1 px shorter than the first, was drawn 8 px high.
				if (fadeX >= blindW + 6 && fadeX - 3 - (num - 1) >= 8) {
					showFadeOut = false;
					fadeX = 0;
				}
			}
		}
	}

}
