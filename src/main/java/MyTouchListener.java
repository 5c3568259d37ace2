/**
 * 触摸按钮事件：按下、抬起，以及拖动移入（DraggedPressed）和拖出（DraggedReleased）按钮。
 */
public interface MyTouchListener {
	/**
	 * Each callback receives the button the event happened on, so one listener can serve many
	 * buttons.
	 */
	public void myTouchPressed(MyTouchButton button);

	public void myTouchReleased(MyTouchButton button);

	public void myTouchDraggedPressed(MyTouchButton button);

	public void myTouchDraggedReleased(MyTouchButton button);
}
