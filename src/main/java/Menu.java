/*
 * Runs the title and main menu as a small state machine held in the byte state. The LoadUser
 * callbacks show a Loading screen, read the game data once per process, load the menu art and then
 * switch to a blinking enter prompt. paint and the key and pointer handlers branch on state: the
 * three button states (menu, storychild, existchild) send touches through MyTouch, which calls
 * back myTouchReleased, while the other screens hand input to UI, Data or NetCenter. A released
 * mode or navigation button first plays the bomb animation, and paint calls exe only when it ends,
 * so the chosen action runs after the effect.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

public class Menu implements LoadUser, MyTouchListener {
	/**
	 * Static, so it stays true across Menu instances and later loads skip the bulk data reads in
	 * loadData.
	 */
	public static boolean readedData;
	private Loading loading;

	/**
	 * state_menu, state_storychild and state_existchild are the only states that route input to
	 * MyTouch and rebuild its button list in setState.
	 */
	private final byte state_load = 0;
	private final byte state_enter = 1;
	private final byte state_menu = 2;
	private final byte state_storychild = 3;
	private final byte state_existchild = 4;
	private final byte state_set = 5;
	private final byte state_about = 6;
	private final byte state_rms = 7;
	private final byte state_ranking = 8;
	private final byte state_help = 9;

	/**
	 * Starts at 0, which is state_load, so until loadStart runs, paint draws the loading screen.
	 */
	private byte state;

	private Image fm;
	private Image title;
	private int menuTitleX;
	private int menuTitleY;
	private int loadTitleX;
	private int loadTitleY;
	private int loadX;
	private int loadY;
	/**
	 * Blink flag for the enter prompt; enterStartShowTime of 0 means the blink timer has not
	 * started yet.
	 */
	private boolean enterShow;
	private long enterStartShowTime;

	private MyTouch myTouch;

	private Image story_a;
	private Image story_b;
	private Image com_a;
	private Image com_b;
	private Image com_c;
	private Image com_d;
	private Image exist_a;
	private Image exist_b;
	private Image exist_c;
	private Image exist_d;
	private Image new_a;
	private Image new_b;
	private Image load_a;
	private Image load_b;
	private Image startexist_a;
	private Image startexist_b;
	private Image ranking_a;
	private Image ranking_b;
	private Image return_a;
	private Image return_b;
	private Image about_a;
	private Image about_b;
	private Image set_a;
	private Image set_b;
	private Image help_a;
	private Image help_b;
	
	private Image more_a;
	private Image recommend_a;
	private Image exit_a;
	private Image exit_b;

	private Animate aimAni;
	private Animate bombAni;
	private MyTouchImageButton storyModeBut;
	private MyTouchImageButton comModeBut;
	private MyTouchImageButton existModeBut;
	private MyTouchImageButton newGameBut;
	private MyTouchImageButton loadGameBut;
	private MyTouchImageButton toExistBut;
	private MyTouchImageButton rankingBut;
	private MyTouchImageButton returnBut;
	private MyTouchImageButton aboutBut;
	private MyTouchImageButton setBut;
	private MyTouchImageButton helpBut;
	private MyTouchImageButton moreBut;
	private MyTouchImageButton recommendBut;
	private MyTouchImageButton exitBut;
	/**
	 * Set in myTouchReleased, read by paint to place the bomb animation and by exe to pick the
	 * action, and cleared at the end of exe.
	 */
	private MyTouchButton releasedBut;
	/**
	 * While true, pointer input is not passed to MyTouch, so no second button can be chosen during
	 * the animation.
	 */
	private boolean inBombAni;

	private ScrollText aboutScr;
	/**
	 * Anchor y for drag scrolling on the ranking screen; set on press and moved after each scroll
	 * step.
	 */
	private int rankingPanDraggedY;

	public Menu() {
	}

	/**
	 * Called from loadData after the game data is read, so the "menu" position config is
	 * available. The press-to-continue text is centred horizontally, and its top sits two row
	 * heights above the bottom edge.
	 */
	private void init() {
		String config = GameData.getUiPosConfig("menu");
		fm = MyTools.loadImage(null, Tools.getStrProperty(config, "fm"), MyTools.Pool_None,
				true);
		title = MyTools
				.loadImage(null, "/sys/menu_title.png", MyTools.Pool_None, true);
		loadTitleX = Tools.getIntProperty(config, "loadTitleX");
		loadTitleY = Tools.getIntProperty(config, "loadTitleY");
		menuTitleX = Tools.getIntProperty(config, "menuTitleX");
		menuTitleY = Tools.getIntProperty(config, "menuTitleY");
		loadX = SceneCanvas.self.width / 2;
		loadY = SceneCanvas.self.height - Tools.FONT_ROW_SPACE * 2;
		// Must run before any setState into a button state, since that uses myTouch.
		initMyTouch();
	}

	public void paint(Graphics g) {
		if (state == state_load)
			loading.paint(g);
		else {
			g.drawImage(fm, SceneCanvas.self.width / 2,
					SceneCanvas.self.height / 2, Graphics.HCENTER
							| Graphics.VCENTER);
			if (state == state_enter) {
				g.drawImage(title, loadTitleX, loadTitleY, Graphics.BOTTOM
						| Graphics.HCENTER);
				// The first paint in the enter state starts the blink timer.
				if (enterStartShowTime == 0) {
					enterShow = true;
					enterStartShowTime = System.currentTimeMillis();
				}
				g.setColor(0xffffff);
				g.fillRect(0, loadY, SceneCanvas.self.width, Tools.FONT_ROW_SPACE);
				if (enterShow) {
					g.setColor(0xab0000);
					g.drawString("点击屏幕继续", loadX, loadY, Graphics.TOP
							| Graphics.HCENTER);
				}
				// Toggles the text on the first frame more than 500 ms after the last toggle. If
				// frames arrive every 100 ms from t=0, the text hides at 600 ms and shows again at
				// 1200 ms.
				if (System.currentTimeMillis() - enterStartShowTime > 500) {
					enterShow = !enterShow;
					enterStartShowTime = System.currentTimeMillis();
				}
			} else if (state != state_menu && state != state_storychild
					&& state != state_existchild) {
				// Sub-screens paint a black background over the menu art. The ranking screen keeps
				// an empty title, and help keeps one only while UI.inGameHelpItem is true.
				g.setColor(0);
				g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
				String titleStr = "";
				if (state == state_set) {
					UI.drawGameSet(g);
					UI.drawImageOR(g, UI.TYPE_Return);
					titleStr = "游戏设置";
				} else if (state == state_about) {
					aboutScr.paint(g);
					aboutScr.refershPage();
					UI.drawImageOR(g, UI.TYPE_Return);
					titleStr = "关于我们";
				} else if (state == state_help) {
					UI.drawGameHelp(g);
					UI.drawImageOR(g, UI.TYPE_OkReturn);
					if (UI.inGameHelpItem())
						titleStr = "游戏帮助";
				} else if (state == state_rms) {
					Data.recordPaint(g);
					UI.drawImageOR(g, UI.TYPE_OkReturn);
					titleStr = "读取记录";
				} else if (state == state_ranking) {
					NetCenter.paintRanking(g);
				}
				UI.drawTitle(g, titleStr);
			} else {
				// Button states draw the title and every registered button, then the overlays for
				// the touched and the released button.
				g.drawImage(title, menuTitleX, menuTitleY, Graphics.BOTTOM
						| Graphics.HCENTER);
				myTouch.paint(g);
				if (myTouch.getTouch() != null) {
					MyTouchButton tb = myTouch.getTouch();
					// The aim marker follows only the large mode and navigation buttons, never the
					// corner buttons.
					if (tb.equals(storyModeBut) || tb.equals(comModeBut)
							|| tb.equals(existModeBut) || tb.equals(newGameBut)
							|| tb.equals(loadGameBut) || tb.equals(toExistBut)
							|| tb.equals(rankingBut) || tb.equals(returnBut)) {
						aimAni.paint(g, tb.centerX, tb.centerY);
						// Advancing only on even thread steps plays the animation at half the
						// paint rate.
						if (SceneCanvas.self.threadStep % 2 == 0)
							aimAni.nextFrame(true);
					}
				}
				if (inBombAni) {
					bombAni.paint(g, releasedBut.centerX, releasedBut.centerY);
					if (SceneCanvas.self.threadStep % 2 == 0) {
						bombAni.nextFrame(true);
						// When the last frame is reached the bomb animation rewinds and the stored
						// button's action runs through exe.
						if (bombAni.getFrame() >= bombAni.getFrameLength() - 1) {
							bombAni.setFrame(0);
							exe();
						}
					}
				}
			}
		}
	}

	public void keyPressed(int gameAction) {
		// Any key leaves the enter prompt. The button states ignore keys, so they are driven only
		// by touch.
		if (state == state_enter)
			setState(state_menu);
		else if (state == state_menu || state == state_storychild
				|| state == state_existchild) {

		} else if (state == state_set) {
			if (gameAction == Key.RIGHT_SOFT) {
				setState(state_menu);
				UI.clearGameSet();
			} else
				UI.keyGameSet(gameAction);
		} else if (state == state_about) {
			if (gameAction == Key.RIGHT_SOFT) {
				setState(state_menu);
			}
		} else if (state == state_help) {
			if (gameAction == Key.RIGHT_SOFT) {
				// The right soft key returns to the menu only from the help item view; otherwise
				// it is passed to UI.keyGameHelp like any other key.
				if (UI.inGameHelpItem()) {
					setState(state_menu);
					UI.clearGameHelp();
				} else
					UI.keyGameHelp(gameAction);
			} else
				UI.keyGameHelp(gameAction);
		} else if (state == state_rms) {
			// Data.recordKey receives every key, the right soft key included, before the state
			// returns to the story submenu.
			Data.recordKey(gameAction);
			if (gameAction == Key.RIGHT_SOFT)
				setState(state_storychild);
		} else if (state == state_ranking) {
			// The ranking screen gets the key first; the right soft key then returns to the
			// survival submenu and drops the downloaded ranking data.
			NetCenter.keyRanking(gameAction);
			if (gameAction == Key.RIGHT_SOFT) {
				setState(state_existchild);
				NetCenter.clearRankingData();
			}
		}
	}

	/**
	 * Pointer presses act only in the states listed here; the about screen ignores them. On the
	 * enter prompt a press acts as a FIRE key.
	 */
	public void pointerPressed(int x, int y) {
		if (state == state_enter)
			keyPressed(Canvas.FIRE);
		else if (state == state_menu || state == state_storychild
				|| state == state_existchild) {
			if (!inBombAni)
				myTouch.pointerPressed(x, y);
		} else if (state == state_set) {
			UI.pointerGameSet(x, y);
		} else if (state == state_help) {
			UI.pressedGameHelp(x, y);
		} else if (state == state_rms) {
			Data.recordPointer(x, y);
		} else if (state == state_ranking) {
			rankingPanDraggedY = y;
		}
	}

	public void pointerDragged(int x, int y) {
		if (state != state_menu && state != state_storychild
				&& state != state_existchild) {
			if (state == state_ranking) {
				// One step per row-height of drag. Resetting the anchor after each step means that
				// with a row space of 20, moves reported at 25 px and then 45 px past the anchor
				// give two steps. Dragging down sends UP and dragging up sends DOWN.
				if (Math.abs(rankingPanDraggedY - y) >= Tools.FONT_ROW_SPACE) {
					if (y > rankingPanDraggedY)
						keyPressed(Canvas.UP);
					else if (y < rankingPanDraggedY)
						keyPressed(Canvas.DOWN);
					rankingPanDraggedY = y;
				}
			} else if (state == state_help) {
				UI.draggedGameHelp(x, y);
			}
		} else {
			if (!inBombAni)
				myTouch.pointerDragged(x, y);
		}
	}

	/**
	 * Releases matter only for the button states, where MyTouch turns them into myTouchReleased
	 * callbacks.
	 */
	public void pointerReleased(int x, int y) {
		if (state == state_menu || state == state_storychild
				|| state == state_existchild) {
			if (!inBombAni)
				myTouch.pointerReleased(x, y);
		}
	}

	/**
	 * A null url is ignored, and an exception from platformRequest is printed and swallowed, so
	 * the menu keeps running.
	 */
	public void openURL(String url) {
		if (url != null) {
			try {
				Main.self.platformRequest(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void loadStart() {
		// While the state is state_load, paint hands drawing to this Loading instance.
		loading = new Loading(this, (byte) 0);
		loading.start();
		setState(state_load);
	}

	@Override
	public void loadData() {

		// The first load reads every data table. Later loads skip straight to clearing the game
		// data and reloading the menu resources.
		if (!readedData) {
			loading.setPercent(10, "加载场景数据...");
			GameData.readGameSet();
			Scene.readSceneData();
			loading.setPercent(40, "加载公共数据...");
			GameData.readGlobalData();
			loading.setPercent(45, "加载事件数据...");
			EventManager.readSpecialAutoEvents();
			loading.setPercent(50, "加载场景物品数据...");
			Box.readBoxData();
			UIShop.readShopData();
			Mech.readMechData();
			Task.readTaskData();
			loading.setPercent(70, "加载公共资源...");
			MyTools.readGameRes();
			loading.setPercent(75, "初始化游戏设置...");
			Data.initModel();
			Data.loadHandData();
			UISms.loadSmsData();
			NetCenter.load();
			GameData.readSetDebug();
			readedData = true;
		}
		loading.setPercent(80, "检查游戏数据...");
		// Runs on every load, so returning to the menu always starts from cleared game data.
		Game.clearGameData();
		loading.setPercent(95, "加载菜单资源...");
		init();

		loading.setPercent(100, "加载音乐...");
		SceneCanvas.playMusicByPath("/music/cover.mid");
	}

	@Override
	public void loadEnd() {
		// state_enter is not a button state, so setState leaves MyTouch untouched here. The
		// Loading reference is dropped once loading ends.
		setState(state_enter);
		loading = null;
	}

	@Override
	public void loadBuffer(Graphics g) {
	}

	/**
	 * Goes to the ranking screen directly, without the query in exe.
	 */
	public void openRanking() {
		setState(state_ranking);
	}

	/**
	 * Handles network replies. A zero result for act 8 loads the ranking text and opens its
	 * screen, and any nonzero result shows strData as a message. The service for act is ended in
	 * every case.
	 */
	class MenuNetPay extends NetPay {
		@Override
		public void callBack(int act, int result, String strData) {
			if (result == 0) {
				if (act == 8) {
					NetCenter.initRankingData(strData);
					setState(state_ranking);
				}
			} else {
				Message.showInfoMsg(strData);
			}
			NetCenter.endService(act);
			System.out.println(strData);
		}
	}

	/**
	 * Loads the button art and builds every button once. Buttons that share a position, such as
	 * story, new game and start survival at (120, 240), never coexist, because setState adds only
	 * one set at a time.
	 */
	private void initMyTouch() {
		story_a = MyTools.loadImage(null, "/touch/story_a.png", MyTools.Pool_None, false);
		story_b = MyTools.loadImage(null, "/touch/story_b.png", MyTools.Pool_None, false);
		com_a = MyTools.loadImage(null, "/touch/com_a.png", MyTools.Pool_None, false);
		com_b = MyTools.loadImage(null, "/touch/com_b.png", MyTools.Pool_None, false);
		com_c = MyTools.loadImage(null, "/touch/com_c.png", MyTools.Pool_None, false);
		com_d = MyTools.loadImage(null, "/touch/com_d.png", MyTools.Pool_None, false);
		exist_a = MyTools.loadImage(null, "/touch/exist_a.png", MyTools.Pool_None, false);
		exist_b = MyTools.loadImage(null, "/touch/exist_b.png", MyTools.Pool_None, false);
		exist_c = MyTools.loadImage(null, "/touch/exist_c.png", MyTools.Pool_None, false);
		exist_d = MyTools.loadImage(null, "/touch/exist_d.png", MyTools.Pool_None, false);
		new_a = MyTools.loadImage(null, "/touch/new_a.png", MyTools.Pool_None, false);
		new_b = MyTools.loadImage(null, "/touch/new_b.png", MyTools.Pool_None, false);
		load_a = MyTools.loadImage(null, "/touch/load_a.png", MyTools.Pool_None, false);
		load_b = MyTools.loadImage(null, "/touch/load_b.png", MyTools.Pool_None, false);
		startexist_a = MyTools.loadImage(null, "/touch/startexist_a.png", MyTools.Pool_None,
				false);
		startexist_b = MyTools.loadImage(null, "/touch/startexist_b.png", MyTools.Pool_None,
				false);
		ranking_a = MyTools.loadImage(null, "/touch/ranking_a.png", MyTools.Pool_None, false);
		ranking_b = MyTools.loadImage(null, "/touch/ranking_b.png", MyTools.Pool_None, false);
		return_a = MyTools.loadImage(null, "/touch/return_a.png", MyTools.Pool_None, false);
		return_b = MyTools.loadImage(null, "/touch/return_b.png", MyTools.Pool_None, false);
		about_a = MyTools.loadImage(null, "/touch/about_a.png", MyTools.Pool_None, false);
		about_b = MyTools.loadImage(null, "/touch/about_b.png", MyTools.Pool_None, false);
		set_a = MyTools.loadImage(null, "/touch/set_a.png", MyTools.Pool_None, false);
		set_b = MyTools.loadImage(null, "/touch/set_b.png", MyTools.Pool_None, false);
		help_a = MyTools.loadImage(null, "/touch/help_a.png", MyTools.Pool_None, false);
		help_b = MyTools.loadImage(null, "/touch/help_b.png", MyTools.Pool_None, false);
		aimAni = MyTools.loadAni(null, "/touch/menu_aim.av", MyTools.Pool_None, false);
		bombAni = MyTools.loadAni(null, "/touch/menu_bomb.av", MyTools.Pool_None, false);
		more_a = MyTools.loadImage(null, "/touch/more_a.png", MyTools.Pool_None, false);
		recommend_a = MyTools.loadImage(null, "/touch/recommend_a.png", MyTools.Pool_None,
				false);
		exit_a = MyTools.loadImage(null, "/touch/exit_a.png", MyTools.Pool_None, false);
		exit_b = MyTools.loadImage(null, "/touch/exit_b.png", MyTools.Pool_None, false);

		myTouch = new MyTouch();
		myTouch.setMyTouchListener(this);
		// 初始化按钮
		storyModeBut = new MyTouchImageButton(120, 240, 80, story_a, story_b);
		comModeBut = new MyTouchImageButton(250, 240, 80, com_a, com_b);
		existModeBut = new MyTouchImageButton(380, 240, 80, exist_a, exist_b);
		newGameBut = new MyTouchImageButton(120, 240, 80, new_a, new_b);
		loadGameBut = new MyTouchImageButton(250, 240, 80, load_a, load_b);
		toExistBut = new MyTouchImageButton(120, 240, 80, startexist_a,
				startexist_b);
		rankingBut = new MyTouchImageButton(250, 240, 80, ranking_a, ranking_b);
		returnBut = new MyTouchImageButton(380, 240, 80, return_a, return_b);
		aboutBut = new MyTouchImageButton(448, 35, 45, about_a, about_b);
		setBut = new MyTouchImageButton(448, 95, 45, set_a, set_b);
		helpBut = new MyTouchImageButton(448, 155, 45, help_a, help_b);
		exitBut = new MyTouchImageButton(388, 35, 45, exit_a, exit_b);
		// No second image is given for this button and the recommend button.
		moreBut = new MyTouchImageButton(388, 95, 45, more_a, null);
		// The first two arguments are half the image size and the next two the full size, so the
		// button covers its image drawn from the screen's top-left corner.
		recommendBut = new MyTouchImageButton(recommend_a.getWidth() / 2,
				recommend_a.getHeight() / 2, recommend_a.getWidth(),
				recommend_a.getHeight(), recommend_a, null);
	}

	/**
	 * The six corner buttons are always registered; each button state adds its own three buttons.
	 * Other states leave the list as it is, since their input never reaches MyTouch.
	 */
	private void setState(byte state) {
		this.state = state;
		if (state == state_menu || state == state_storychild
				|| state == state_existchild) {
			myTouch.clearButton();
			myTouch.addButton(aboutBut);
			myTouch.addButton(setBut);
			myTouch.addButton(helpBut);
			myTouch.addButton(moreBut);
			myTouch.addButton(recommendBut);
			myTouch.addButton(exitBut);

			if (state == state_menu) {
				// With SMS enabled, a locked mode shows a locked image with no second image. The
				// recommend button picks com_d or com_c depending on whether the story has been
				// passed.
				if (GameData.useSms && !Data.checkModelOpen((byte) 1)) {
					if (Data.passStory)
						comModeBut.setImage(com_d, null);
					else
						comModeBut.setImage(com_c, null);
				} else
					comModeBut.setImage(com_a, com_b);
				if (GameData.useSms
						&& !Data.checkModelOpen((byte) 2))
					existModeBut.setImage(exist_c, null);
				else
					existModeBut.setImage(exist_a, exist_b);
				myTouch.addButton(storyModeBut);
				myTouch.addButton(comModeBut);
				myTouch.addButton(existModeBut);
			} else if (state == state_storychild) {
				myTouch.addButton(newGameBut);
				myTouch.addButton(loadGameBut);
				myTouch.addButton(returnBut);
			} else if (state == state_existchild) {
				myTouch.addButton(toExistBut);
				myTouch.addButton(rankingBut);
				myTouch.addButton(returnBut);
			}
		}
	}

	// 菜单按钮执行函数
	private void exe() {
		// Records the model type for the chosen mode; survival opens its own submenu, while story
		// and the recommended mode share the story submenu.
		if (releasedBut.equals(storyModeBut)
				|| releasedBut.equals(comModeBut)
				|| releasedBut.equals(existModeBut)) {
			byte modeType = 0;
			if (releasedBut.equals(storyModeBut))
				modeType = Data.ModelType_Story;
			else if (releasedBut.equals(comModeBut))
				modeType = Data.ModelType_Recom;
			else if (releasedBut.equals(existModeBut))
				modeType = Data.ModelType_Exist;
			Data.setModelType(modeType);
			if(modeType == Data.ModelType_Exist)
				setState(state_existchild);
			else
				setState(state_storychild);				
		} else if (releasedBut.equals(newGameBut)) {
			SceneCanvas.self.newGame();
		} else if (releasedBut.equals(loadGameBut)) {
			// Opens the save record list before switching state, so the first paint in state_rms
			// has records to draw.
			Data.showRecord(false);
			setState(state_rms);
		} else if (releasedBut.equals(toExistBut)) {
			SceneCanvas.self.newGame();
		} else if (releasedBut.equals(rankingBut)) {
			// The ranking request is asynchronous; the screen changes only in MenuNetPay.callBack
			// on success.
			NetCenter.queryRanking(new MenuNetPay());
		} else if (releasedBut.equals(returnBut)) {
			setState(state_menu);
		}
		// Clearing these lets MyTouch receive input again, whatever branch ran.
		releasedBut = null;
		inBombAni = false;
	}

	/**
	 * Required by MyTouchListener; the menu acts only on release.
	 */
	@Override
	public void myTouchPressed(MyTouchButton button) {
		
	}

	@Override
	public void myTouchReleased(MyTouchButton button) {
		// Reads the touched button from MyTouch rather than the parameter. Corner buttons act at
		// once, and all other buttons go through the bomb animation.
		if (myTouch.getTouch().equals(aboutBut)) {
			// The about text box leaves 15 px on each side and fits between the title bar and the
			// bottom bar, less 3 px. On a 480-px-wide screen it is 450 px wide.
			aboutScr = new ScrollText((byte) 1, 15, UI.getTitleH(),
					SceneCanvas.self.width - 30, SceneCanvas.self.height
							- UI.getTitleH() - UI.getImageORH() - 3, 5);
			aboutScr.addString(SmsConfig.aboutus, "\r\n", Graphics.LEFT | Graphics.TOP, 0xffffff);
			setState(state_about);
		} else if (myTouch.getTouch().equals(setBut)) {
			UI.initGameSet();
			setState(state_set);
		} else if (myTouch.getTouch().equals(helpBut)) {
			UI.initGameHelp();
			setState(state_help);
		} else if (myTouch.getTouch().equals(moreBut)) {
			openURL(SmsConfig.addMenuLink);
		} else if (myTouch.getTouch().equals(recommendBut)) {
			GameTuiJian.startGameTuiJian(Main.self, SceneCanvas.self.width,
					SceneCanvas.self.height, "/tuijian/tuijian.txt");
		} else if (myTouch.getTouch().equals(exitBut))
			try {
				Main.self.destroyApp(true);
			} catch (MIDletStateChangeException e) {
				e.printStackTrace();
			}
		else {
			if (myTouch.getTouch().equals(storyModeBut)
					|| myTouch.getTouch().equals(comModeBut)
					|| myTouch.getTouch().equals(existModeBut)) {
				byte modeType = 0;
				// Literal values 0, 1 and 2 are passed to Data.checkModelOpen here, while exe uses
				// the Data.ModelType constants.
				if (myTouch.getTouch().equals(storyModeBut))
					modeType = 0;
				else if (myTouch.getTouch().equals(comModeBut))
					modeType = 1;
				else if (myTouch.getTouch().equals(existModeBut))
					modeType = 2;
				// With SMS enabled, a locked mode stops here. The recommended mode after the story
				// is passed opens the purchase screen, modes 1 and 2 otherwise show a message, and
				// a locked story mode returns with no message.
				if (GameData.useSms && !Data.checkModelOpen(modeType)) {
					if (GameData.useSms && modeType == 1
							&& Data.passStory
							&& !Data.checkModelOpen((byte) 1)) {
						UI.intoExSmsUI(UISms.Buy_OpenRecom);
						return;
					}
					if (GameData.useSms && modeType == 2) {
					}
					if (modeType == 1)
						Message.showInfoMsg("尚未开启！子弹无限的超爽剧情模式（剧情模式通关并获得全部12枚英雄勋章后开启，也可通关后短信开启）");
					else if (modeType == 2)
						Message.showInfoMsg("尚未开启！无双杀戮模式，敌人源源不断袭来，挑战你的极限战斗力。（剧情模式通关后开启）");
					return;
				}
			}
			// Stores the button and starts the animation; paint runs exe when it finishes.
			releasedBut = myTouch.getTouch();
			inBombAni = true;
			SceneCanvas.playSpecialSound("/music/sq.wav", 1);
		}
	}

	/**
	 * Drag callbacks need no action; MyTouch handles drags itself.
	 */
	@Override
	public void myTouchDraggedPressed(MyTouchButton button) {

	}

	@Override
	public void myTouchDraggedReleased(MyTouchButton button) {

	}

}
