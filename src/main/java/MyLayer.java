import javax.microedition.lcdui.Graphics;

/**
 * 图层基类：精灵、箱子、子弹、地面物品、机关都由 SpriteLayer 按 y 排序绘制。
 * layerType: 1 精灵, 2 地面物品, 5 机关, 8 子弹, 12 箱子。
 * currentDirect: 0下 1上 2左 3右 4左下 5右上 6左上 7右下。
 */
public abstract class MyLayer {
	public short xPosition, yPosition, width, height, id;
	public boolean visible = true;
	public byte type;
	public byte layerType;
	public byte currentDirect;
	public Animate ani;
	public String name;

	public MyLayer() {
	}

	public void setPosition(int x, int y) {
		xPosition = (short) x;
		yPosition = (short) y;
	}

	/** 某类碰撞框（x,y,w,h 一组，世界坐标），没有为 null */
	public abstract short[] getBlock(int type);

	public abstract short[] getMaxSize();

	public abstract void paint(Graphics g);

	public abstract void paintBlock(Graphics g);
}
