/**
 * 发布设置：触屏版的取值
 */
public class Config {
	public static boolean debug = false;// 调试信息
	public static boolean alowDebug = false;// 允许*键调试与#键调试界面
	public static boolean needCopyRight = true;// 版权检查
	public static String[] crack = null;// 破解类名
	public static boolean allowMusic = true;// 启动时询问音乐
	public static boolean touchScreen = true;
	public static boolean alphaFill = true;// 半透明效果
	public static boolean outline = true;// 描边文字
	public static boolean isClearPool = true;// 切换时清理缓存
	public static short[] screenSize = null;// 预设屏幕尺寸，null取实际尺寸
	public static String[] rmsName = { "ag_" };// 存档名前缀
	public static byte rmsCount = 3;// 每个模式的存档数
}
