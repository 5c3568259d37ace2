/*
 * Gives each list item an id, two counts and a name, and draws itself at the position ScrollPan
 * passes, with the choose flag.
 */
import javax.microedition.lcdui.Graphics;

/**
 * ScrollPan 列表里的一项。
 */
public interface PanItem {
	public int getId();

	public short getNum();

	public short getAmount();

	public String getName();

	public void paint(Graphics g, int itemX, int itemY, boolean choose);
}
