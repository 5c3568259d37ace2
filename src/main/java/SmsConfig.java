/**
 * 菜单里的关于与更多游戏
 */
public class SmsConfig {
	/**
	 * Lines are separated by \r\n, with an empty line between the title part and the controls.
	 */
	public static String aboutus = "动作射击游戏\r\n触摸屏版\r\n\r\n方向：屏幕左下方向盘\r\n攻击：绿色按钮\r\n调查：红色按钮";
	public static String addMenuLink = "http://localhost/";
}
