/** 剧情事件（EventManager 从 s<N>e.txt、autoEvent.txt 填入） */
public class Event {
	/**
	 * The fields have no initializers, so each starts as 0, false, or null until it is filled.
	 */
	public short id;
	public byte type;
	public String name;
	public short[] area;
	public boolean isAuto, loop, enable;
	public String[][] script;
	public short[] focus;
	public Npc chatSprite;
}
