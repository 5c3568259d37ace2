/*
 * Runs a full-screen game canvas. A background thread repaints at a fixed frame delay, and paint
 * picks what to draw from the static state: the logo, the music prompt, the menu, the game or the
 * external-resume prompt. It then draws messages, debug text and the network and UI overlays. Key
 * events share the canvas lock with painting, are recorded in pressedKey and go first to messages,
 * network service or the UI overlay, then to the current screen. Screens advance showLogo,
 * showMusic, showMenu, then newGame or loadGame. Static helpers keep one background Music, one
 * script sound and a pool of three Music objects per sound file, filled by loadAllSound.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.meteoroid.core.MeteoroidActivity;

public class SceneCanvas extends Canvas implements Runnable {

	/**
	 * Set once by start and never cleared, so calling start again after stop does not launch a new
	 * thread.
	 */
	private Thread thread;
	private boolean isRun;

	/**
	 * Millisecond timestamps of the current frame, from which run derives fps.
	 */
	private long frameStart, paintEnd, frameEnd;
	private long fps;
	/**
	 * Target frame length in ms from setFps; at DefaultFps 35 it is 1000 / 35 = 28.
	 */
	private short delay;
	public static final byte DefaultFps = 35;

	public short width;
	public short height;

	/**
	 * Set by toGame after an app-level pause; paint then shows only the resume prompt, and the
	 * next touch clears it.
	 */
	private boolean showPause;

	/**
	 * Game actions currently held, without duplicates; toGame resets it to null so keys held while
	 * hidden do not stay down.
	 */
	public int[] pressedKey;// 记录按下的键

	// 全局随机数
	public static Random ran;
	// 全局唯一启动
	public static SceneCanvas self;
	// 失去焦点时暂停
	public boolean isPause;

	public SceneCanvas() {
		setFullScreenMode(true);

		// Static handle to the latest canvas; checkPressedKey and paint read through it.
		this.self = this;

		setFps(DefaultFps);
		isRun = false;
		isPause = false;
		// Only the first canvas creates and seeds the shared Random; later ones reuse it.
		if (ran == null) {
			ran = new Random();
			ran.setSeed(System.currentTimeMillis());
		}

		// A configured size is used only if both sides are positive, and is consumed by setting it
		// to null, so later canvases fall back to the real canvas size.
		if (Config.screenSize != null && Config.screenSize[0] > 0 && Config.screenSize[1] > 0) {
			width = Config.screenSize[0];
			height = Config.screenSize[1];
			Config.screenSize = null;
		} else {
			width = (short) super.getWidth();
			height = (short) super.getHeight();
		}
	}

	// /////////////////////
	// state常量
	public static final byte STATE_NONE = 0;
	public static final byte STATE_LOGO = 1;
	public static final byte STATE_MUSIC = 2;
	public static final byte STATE_MENU = 4;
	public static final byte STATE_PLAY = 5;
	public static final byte STATE_EXTERNAL = 6;

	/**
	 * Shared screen selector read by paint, key and pointer dispatch; preState is the screen that
	 * FIRE returns to from STATE_EXTERNAL.
	 */
	public static byte state;
	public static byte preState;
	// 界面对象
	public Logo logo;
	public Menu menu;

	public Game game;
	/**
	 * True while the canvas itself switches the display to the Debug screen, so toExternal does
	 * not treat the hide as an app pause; toGame resets it.
	 */
	public boolean isDisplayableChange;

	// 特殊标记
	public static boolean useNumKey = false; // 使用数字键控制游戏

	// //////////////////
	// 进入过场动画
	public void showLogo() {
		// Creates the logo only on the first call, so repeated calls do not restart it.
		if (logo == null) {
			state = STATE_LOGO;
			logo = new Logo();
		}
	}

	private Image musicIcon;

	// 界面：启用音乐
	public void showMusic() {
		// With music disallowed, the prompt is skipped and the menu opens directly; the logo is
		// released in both cases.
		if (Config.allowMusic) {
			musicIcon = MyTools.loadImage(null, "/sys/musicicon.png", MyTools.Pool_None, true);
			state = STATE_MUSIC;
		} else {
			showMenu();
		}
		logo = null;
	}

	// 进入主菜单
	public void showMenu() {
		menu = new Menu();
		menu.loadStart();

		state = STATE_MENU;

		// Drops the prompt icon once the menu takes over.
		musicIcon = null;
	}

	// 进入游戏
	public void newGame() {
		Game.clearGameData();
		// State is switched to STATE_PLAY before loadStart, and the menu is released only after
		// the game is built.
		state = STATE_PLAY;
		game = new Game();
		game.loadStart();

		menu = null;
		MyTools.clearAlphaRect();// 清理半透效果

		UISms.addAllBuyTimesItem();
	}

	// 加载存档
	public void loadGame() {
		// While Data.load runs, paint and key dispatch match no screen, so only the black
		// background and overlays are drawn and keys reach no screen.
		state = STATE_NONE; // 防止其它干扰游戏初始化
		Game.clearGameData();
		game = new Game();
		Data.load();

		state = STATE_PLAY;
		game.loadStart();

		menu = null;
		MyTools.clearAlphaRect();

		UISms.addAllBuyTimesItem();
	}

	// //////////
	public void start() {
		if (thread == null && !isRun) {
			isRun = true;
			thread = new Thread(this);
			thread.start();
			Debug.println("启动游戏主线程");
		}
	}

	/**
	 * Only clears the flag; run exits after finishing its current frame.
	 */
	public void stop() {
		isRun = false;
	}

	/**
	 * Counts painted frames and wraps back to 0 on reaching Short.MAX_VALUE / 256 = 127.
	 */
	public short threadStep;

	protected void paint(Graphics g) {
		// Holding the canvas lock keeps key handling from changing state or screens in the middle
		// of a frame.
		synchronized (this) {
			try {
				g.setFont(Tools.myFont);
				g.setColor(0);
				g.fillRect(0, 0, width, height);

				// While paused, nothing else is drawn and threadStep and shock do not advance.
				if (showPause) {
					g.setColor(0xffffff);
					g.drawString("触摸屏幕继续游戏", width / 2, height / 2, Graphics.HCENTER | Graphics.BOTTOM);
				} else {
					if (state == STATE_LOGO) {
						if (logo != null) {
							logo.paint(g);
						}
					} else if (state == STATE_MUSIC) {
						g.setColor(0x9a735d);
						g.drawString("是否开启音乐", width / 2, height / 2, Graphics.HCENTER | Graphics.BOTTOM);
						// The question mark is left-aligned at the right edge of the centred text,
						// that is, the centre plus half its width.
						g.drawString("？", width / 2 + Tools.myFont.stringWidth("是否开启音乐") / 2, height / 2, Graphics.LEFT | Graphics.BOTTOM);

						g.setColor(0xff0000);
						// The full hint is drawn on one line only if it fits with 10 px to spare
						// on each side; otherwise it is split over two rows.
						if (Tools.myFont.stringWidth("关闭音乐可以使游戏更流畅") <= width - 20) {
							g.drawString("关闭音乐可以使游戏更流畅", width / 2, height / 2 + Tools.FONT_ROW_SPACE, Graphics.HCENTER | Graphics.BOTTOM);
						} else {
							g.drawString("关闭音乐", width / 2, height / 2 + Tools.FONT_ROW_SPACE, Graphics.HCENTER | Graphics.BOTTOM);
							g.drawString("可以使游戏更流畅", width / 2, height / 2 + Tools.FONT_ROW_SPACE * 2, Graphics.HCENTER | Graphics.BOTTOM);
						}
						g.drawImage(musicIcon, width / 2, height / 2 - Tools.FONT_ROW_SPACE - 5, Graphics.HCENTER | Graphics.BOTTOM);

						UI.drawStrOR(g, UI.TYPE_OkReturn, "是", "否");
					} else if (state == STATE_MENU) {
						if (menu != null) {
							menu.paint(g);
						}
					} else if (state == STATE_PLAY) {
						if (game != null) {
							// Called from paint, so each frame both advances and draws the game.
							game.run(g);
						}
					} else if (state == STATE_EXTERNAL) {
						// Waits for FIRE, or any touch, to resume music and go back to preState.
						g.setColor(0);
						g.fillRect(0, 0, width, height);
						g.setColor(0xffffff);
						g.drawString("按确定键继续", width / 2, height / 2, Graphics.HCENTER | Graphics.BOTTOM);
					}

					// ///////////
					// 下部次要绘画
					Message.drawMsg(g);

					drawDebug(g);

					// 移动逻辑计数
					threadStep++;
					// For example, the 127th increment resets the counter to 0.
					if (threadStep >= Short.MAX_VALUE / 256) { // 防止溢出错误出现
						threadStep = 0;
					}

					// shock flips between 0 and 1 whenever threadStep is a multiple of 4.
					if (self.threadStep % 4 == 0) {
						if (shock == 0) {
							shock = 1;
						} else {
							shock = 0;
						}
					}

					// 最后绘制
					NetCenter.paintInService(g);

					if (UI.inExSms) {
						UI.UIPaint(g);
					}
				}
			} catch (Exception e) {
				// The message is kept for the debug overlay; the rest of this frame's drawing is
				// skipped.
				ExceptionInfo = e.getMessage();
				e.printStackTrace();
			}
		}
	}

	public static String ExceptionInfo;

	private void drawDebug(Graphics g) {
		g.setColor(0xff0000);
		if (Config.debug) {
			// Free and total heap in KB (shifting right by 10 divides by 1024).
			g.drawString("内存:"
					+ (Runtime.getRuntime().freeMemory() >> 10)
					+ "/"
					+ (Runtime.getRuntime().totalMemory() >> 10),
					2, height - 2, Graphics.BOTTOM | Graphics.LEFT);
			
			if (ExceptionInfo != null) {
				g.setColor(0xffffff);
				g.drawString(ExceptionInfo, 0, 0, Graphics.TOP | Graphics.LEFT);
			}
		}
		// The FPS line sits one font row above the memory line.
		if (Config.debug || Debug.Cheat_Fsp) {
			g.drawString("FPS:" + fps, 2, height - Tools.FONT_ROW_SPACE - 2,
					Graphics.BOTTOM | Graphics.LEFT);
		}
	}

	protected void keyPressed(int keyCode) {
		// Raw key codes are mapped to game actions first; touch handling calls keyPressedEx with
		// actions directly.
		keyPressedEx(getActionByCode(keyCode));
	}

	protected void keyPressedEx(int gameAction) {
		synchronized (this) {
			try {
				// 记录按下的键
				if (!Tools.intArrContain(pressedKey, gameAction)) {
					pressedKey = Tools.addToIntArr(pressedKey, gameAction);
				}

				// A running network service or a message that accepts the key consumes it;
				// otherwise the UI overlay, then debug keys, then the current screen get it.
				if (NetCenter.inService() || Message.keyMsg(gameAction)) { // 正在连接
				} else {
					if (UI.inExSms) {
						UI.UIKey(gameAction);
					} else {
						if (Config.alowDebug) {
							// Star toggles the debug overlay and pound opens the Debug screen;
							// isDisplayableChange is set before setCurrent for the hideNotify that
							// follows. Either key still falls through to the current screen.
							if (gameAction == Canvas.KEY_STAR) {
								Config.debug = !Config.debug;
							} else if (gameAction == Canvas.KEY_POUND) {
								// 进入UI调试界面
								self.isDisplayableChange = true;
								Main.disp.setCurrent(new Debug());
							}
						}

						if (state == STATE_LOGO) {
							if (logo != null) {
								logo.keyPressed(gameAction);
							}
						} else if (state == STATE_MUSIC) {
							// LEFT_SOFT or FIRE turns music and sound on at 50 percent volume;
							// RIGHT_SOFT leaves them unchanged. Both open the menu.
							if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {
								Data.musicSwitch = true;
								Data.soundSwitch = true;
								MeteoroidActivity.self.setVolumePercent(50);
								showMenu();
							} else if (gameAction == Key.RIGHT_SOFT) {
								showMenu();
							}
						} else if (state == STATE_MENU) {
							if (menu != null) {
								menu.keyPressed(gameAction);
							}
						} else if (state == STATE_PLAY) {
							if (game != null) {
								game.keyPressed(gameAction);
							}
						} else if (state == STATE_EXTERNAL) {
							if (gameAction == Canvas.FIRE) {
								// 恢复音乐
								playMusic();
								state = preState;
							}
						}
					}
				}
			} catch (Exception e) {
				ExceptionInfo = e.getMessage();
				e.printStackTrace();
			}

		}
	}

	protected void keyReleased(int keyCode) {
		keyReleasedEx(getActionByCode(keyCode));
	}

	/**
	 * Runs under the same lock as key presses, so pressedKey is never rebuilt by both at once.
	 */
	public void keyReleasedEx(int gameAction) {
		synchronized (this) {
			// 去掉放开的键
			if (Tools.intArrContain(pressedKey, gameAction)) {
				pressedKey = Tools.removeNumberFromIntArr(pressedKey, gameAction);
			}
		}
	}

	public boolean checkPressedKey(int gameAction) {
		// Reads the array of the static self, not of this instance.
		return Tools.intArrContain(self.pressedKey, gameAction);
	}

	private int getActionByCode(int keyCode) {
		int gameAction = 0;
		// useNumKey selects which mapping from Key turns codes into actions.
		if (useNumKey) {
			gameAction = Key.getGameAction(keyCode, false);
		} else {
			gameAction = Key.getGameKey(keyCode);
		}

		return gameAction;
	}

	// //////////////////
	// 触摸屏
	// 震动指数
	public byte shock;

	public void pointerPressed(int x, int y) {
		// A touch while paused only dismisses the prompt and resumes music; it is not forwarded.
		if (showPause) {
			playMusic();
			showPause = false;
		} else {
			if (Message.pointerMsg(x, y)) { // 如果存在未显示消息
			} else {

				if (state == STATE_EXTERNAL) {
					// In STATE_EXTERNAL any touch acts as FIRE, which restores preState.
					keyPressedEx(Canvas.FIRE);
				} else {

					// 功能区域
					byte size = 50;
					short[] okArea = { 0, (short) (height - size), size, size };
					short[] returnArea = { (short) (width - size), (short) (height - size), size, size };
					short[] debugArea = { (short) (width - size), 0, size, size };
					if (MyTools.checkPointArea(x, y, okArea)) { // 左下角的确定键
						keyPressedEx(Key.LEFT_SOFT);
					} else if (MyTools.checkPointArea(x, y, returnArea)) { // 右下角的返回键
						keyPressedEx(Key.RIGHT_SOFT);
					} else {
						MyTools.checkPointArea(x, y, debugArea);
						// Other touches reach the menu or game only when the UI overlay is closed.
						if (state == STATE_MENU && !UI.inExSms) {
							if (menu != null) {
								menu.pointerPressed(x, y);
							}
						} else if (state == STATE_PLAY && !UI.inExSms) {
							if (game != null) {
								game.pointerPressed(x, y);
							}
						}
					}
				}

			}
		}

	}

	/**
	 * Drag and release do not take the canvas lock and reach the menu or game only when the UI
	 * overlay is closed.
	 */
	public void pointerDragged(int x, int y) {
		if (state == STATE_MENU && !UI.inExSms) {
			if (menu != null) {
				menu.pointerDragged(x, y);
			}
		} else if (state == STATE_PLAY && !UI.inExSms) {
			if (game != null) {
				game.pointerDragged(x, y);
			}
		}
	}

	public void pointerReleased(int x, int y) {
		if (state == STATE_MENU && !UI.inExSms) {
			if (menu != null) {
				menu.pointerReleased(x, y);
			}
		} else if (state == STATE_PLAY && !UI.inExSms) {
			if (game != null) {
				game.pointerReleased(x, y);
			}
		}
	}

	public void run() {
		while (isRun) {
			// While paused, the loop polls every 30 ms without painting.
			if (!isPause) {
				frameStart = System.currentTimeMillis();

				repaint();
				// serviceRepaints waits until paint has finished, so the measured time includes
				// drawing.
				serviceRepaints();

				paintEnd = System.currentTimeMillis();
				// The frame is padded to delay; if paint took 10 ms of 28, the thread sleeps 18.
				if (paintEnd - frameStart < delay) {
					try {
						Thread.sleep(delay - (paintEnd - frameStart));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				frameEnd = System.currentTimeMillis();
				// A 28 ms frame gives 1000 / 28 = 35; the guard avoids dividing by zero when the
				// clock has not advanced.
				if (frameEnd > frameStart)
					fps = 1000 / (frameEnd - frameStart);
			} else {
				try {
					Thread.sleep(30);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// /////////////////////////////////////
	// showPause相关方法
	protected void showNotify() {
		toGame();
	}

	protected void hideNotify() {
		toExternal();
	}

	public void toExternal() {
		// A hide not caused by the canvas's own display switch is marked as an app pause, so the
		// next show asks for a touch before resuming.
		if (!Main.pauseAppHideNotify && !isDisplayableChange) { // 不是
																// 手动切换到
																// 底层
			Main.pauseAppHideNotify = true;
		}
		stopMusic();

		isPause = true;
	}

	public void toGame() {
		// After an app pause, music stays off until the touch that clears showPause; otherwise it
		// resumes at once.
		if (Main.pauseAppHideNotify) {
			Main.pauseAppHideNotify = false;
			showPause = true;
		} else {
			playMusic(); // 切换游戏声音状态
		}

		pressedKey = null; // 释放按键记录
		isDisplayableChange = false;
		isPause = false;
	}

	// ////////////////
	// 设定FPS
	public void setFps(int changeFps) {
		// Integer division: 35 gives 28 ms; a changeFps of 0 throws ArithmeticException.
		delay = (short) (1000 / changeFps);
	}

	// 获得FPS
	public long getFps() {
		return fps;
	}

	// /////////
	private static Music music; // 背景音乐
	public static void playMusicByFile(String fileName) {
		if (GameData.music) {
			playMusicByPath("/music/" + fileName);
		}
	}
	public static void playMusicByPath(String path) {
		if (GameData.music) {
			if (path != null && !path.equals("")) {
				// Only one background track exists; the old one is stopped and closed before the
				// new path is set.
				if (music == null) {
					music = new Music();
				} else {
					music.stopSound();
					music.close();
				}
				music.setSound(path);
				music.setLoopCount(-1);
				music.setVolume(MeteoroidActivity.self
						.getVolumePercent());
				// playMusic honours Data.musicSwitch, so with music off the new track is loaded
				// but stays silent.
				playMusic();
			} else {
				System.out.println("背景音乐路径错误！");
			}
		}
	}
	/**
	 * Also reapplies the switch: plays the loaded track when it is on and stops it when it is off.
	 */
	public static void playMusic() {
		if (GameData.music && music != null) {
			if (Data.musicSwitch) {
				music.playSound();
			} else {
				music.stopSound();
			}
		}
	}
	public static void stopMusic() {
		if (GameData.music && music != null) {
			music.stopSound();
		}
	}

	// /////////
	private static Music specialSound; // 脚本音效播放
	/**
	 * Uses its own slot, so background music keeps playing; amount becomes the loop count.
	 */
	public static void playSpecialSound(String path, int amount) {
		if (GameData.music&& Data.musicSwitch) {
			if (path != null && !path.equals("")) {
				if (specialSound == null) {
					specialSound = new Music();
				} else {
					specialSound.stopSound();
					specialSound.close();
				}
				specialSound.setSound(path);
				specialSound.setLoopCount(amount);
				specialSound.setVolume(MeteoroidActivity.self
						.getVolumePercent());
				specialSound.playSound();
			} else {
				System.out.println("脚本音效路径错误！");
			}
		}
	}

	/**
	 * sFileArr[i] names the file whose three Music objects are sObjArr[i*3] to sObjArr[i*3+2], and
	 * sIndexArr[i] is the next slot, from 0 to 2.
	 */
	private static String[] sFileArr; // 原装信息存储（对应编号取）
	private static byte[] sIndexArr; // 取第几个音乐对象（已经取到第index+1个，所以再去一次得放到序列0）
	private static Music[] sObjArr;

	// ///////
	public static void playSound(String fileName) {
		if (GameData.sound && Data.soundSwitch) {
			playSound(getSoundByFile(fileName));
		}
	}

	public static void playSound(Music sound) {
		if (GameData.sound && sound != null && Data.soundSwitch) {
			sound.setVolume(MeteoroidActivity.self.getVolumePercent());
			sound.playSound();
		}
	}

	// 根据音效对应编号无缝切换
	public static Music getSoundByNum(short num) {
		Music sound = null;

		// A num of 0 or below returns null; otherwise it is looked up in Music_Num to find the
		// file.
		if (GameData.sound && Data.soundSwitch && num > 0) {
			sound = getSoundByFile(GameData.Music_File[GameData.getIndexByShort(
					GameData.Music_Num, num)]);
		}

		return sound;
	}

	// 获得音乐接口
	private static Music getSoundByFile(String fileName) {
		Music sound = null;

		if (GameData.sound && Data.soundSwitch && fileName != null
				&& !fileName.equals("")) {
			short soundIndex = GameData.getIndexByStr(sFileArr, fileName);

			// Files not pooled by loadAllSound get a negative index and yield null.
			if (soundIndex >= 0) {
				// With soundIndex 2 and counter 1 this returns sObjArr[7]; the next calls return
				// 8, then 6, so repeated plays of one file rotate through three objects.
				sound = sObjArr[soundIndex * 3 + sIndexArr[soundIndex]];

				sIndexArr[soundIndex]++;
				if (sIndexArr[soundIndex] > 2) { // 每个音效三个对象轮换
					sIndexArr[soundIndex] = 0;
				}
			}
		}

		return sound;
	}

	// 加载所有音乐
	public static void loadAllSound() {
		if (GameData.sound) {
			byte i;
			for (i = 0; GameData.Music_Num != null && i < GameData.Music_Num.length; i++) {
				// Only types 1 and 2 are pooled; Music_Type and Music_File are read at Music_Num's
				// indices.
				if (GameData.Music_Type[i] == 1
						|| GameData.Music_Type[i] == 2) {
					sFileArr = Tools.addToStrArr(sFileArr,
							GameData.Music_File[i]);
				}
			}

			if (sFileArr != null) {
				sObjArr = new Music[sFileArr.length * 3];
				for (i = 0; sFileArr != null && i < sFileArr.length; i++) {
					// 加载音频
					for (byte j = 0; j < 3; j++) { // 加载三个
						sObjArr[i * 3 + j] = new Music();
						sObjArr[i * 3 + j].setSound("/music/" + sFileArr[i]);
						// Each pooled object plays once per call; counters start at 0 in the array
						// made below.
						sObjArr[i * 3 + j].setLoopCount(1);
					}
				}

				sIndexArr = new byte[sFileArr.length];
			}

		}
	}

}
