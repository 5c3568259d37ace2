/*
 * Maps raw key codes to game keys. Number keys, star, pound, and both soft keys pass through
 * unchanged, unless numAsDir asks for digits to be read as directions; every other code goes
 * through the canvas's getGameAction.
 */
import javax.microedition.lcdui.Canvas;

/**
 * 按键码转换为游戏按键：1上 2左 5右 6下 8确定，左右软键，数字键与*#保留原码
 */
public class Key {
	public static final int LEFT_SOFT = -6;
	public static final int RIGHT_SOFT = -7;

	public static int getGameKey(int keyCode) {
		return getGameAction(keyCode, false);
	}

	// numAsDir：数字键按设备的游戏动作转换（2468方向，5确定）
	public static int getGameAction(int keyCode, boolean numAsDir) {
		boolean num = (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) || keyCode == Canvas.KEY_STAR
				|| keyCode == Canvas.KEY_POUND;
		if ((num && !numAsDir) || keyCode == LEFT_SOFT || keyCode == RIGHT_SOFT) {
			return keyCode;
		}
		int action = 0;
		try {
			// An IllegalArgumentException for an invalid code leaves action at 0, so the raw code
			// is returned.
			action = SceneCanvas.self.getGameAction(keyCode);
		} catch (IllegalArgumentException e) {
		}
		return action == 0 ? keyCode : action;
	}
}
