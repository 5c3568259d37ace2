import javax.microedition.lcdui.Graphics;

/** 建筑种类：一个 Av（动作 0），由 SpriteLayer 在多处摆放 */
public class Building {
	public Animate ani;

	public Building(Animate ani) {
		this.ani = ani;
	}

	/** 放在 (x,y) 时某类框（动作 0 帧 0），没有为 null */
	public short[] getBlock(int x, int y, int type) {
		return ani.getBlock(0, 0, type, x, y);
	}

	public void paint(Graphics g, int x, int y) {
		ani.setPosition(x, y);
		ani.paint(g);
	}
}
