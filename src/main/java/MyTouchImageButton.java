/*
 * Picks downImg only when down is true and downImg is set, otherwise img, and draws it centred on
 * the point MyTouchButton keeps. Both constructors hand geometry to MyTouchButton and then store
 * the images through setImage, which can also swap them later.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 图片按钮，图片画在中心点上；按住时画 downImg，downImg 为 null 时始终画 img。
 */
public class MyTouchImageButton extends MyTouchButton {
	private Image img, downImg;

	public MyTouchImageButton(int x, int y, int r, Image img, Image downImg) {
		super(x, y, r);
		setImage(img, downImg);
	}

	public MyTouchImageButton(int x, int y, int w, int h, Image img,
			Image downImg) {
		super(x, y, w, h);
		setImage(img, downImg);
	}

	public void setImage(Image img, Image downImg) {
		this.img = img;
		this.downImg = downImg;
	}

	public void paint(Graphics g, boolean down) {
		Image i = down && downImg != null ? downImg : img;
		// When the chosen image is null, nothing is drawn.
		if (i != null)
			g.drawImage(i, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
	}
}
