/*
 * Runs one game session frame by frame: run advances and paints the loading screen, then a
 * fade-in, then play, where gameState picks which of scene, eventManager and the static helpers
 * update and paint. Key presses pass through ranking, chat, prompt and record filters before
 * exeKey maps them to walk actions or hands them to the handler for the current gameState. The
 * on-screen direction pad and two buttons are built in the constructor, and their presses are
 * turned into key codes sent to SceneCanvas.self.keyPressedEx and keyReleasedEx. Static fields
 * hold battle, countdown and team state shared with script code, which reaches the instance
 * through SceneCanvas.self.game.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Implements LoadUser so a Loading instance can call the load hooks below, and MyTouchListener so
 * MyTouch reports control presses and releases here.
 */
public class Game implements LoadUser, MyTouchListener {

	/**
	 * Scanned by getSprite; clearGameData sets it to null, after which getSprite returns null for
	 * any id.
	 */
	public static SpriteLayer spriteLayer;

	public static Box[] boxArr;

	public static Mech[] mechArr;

	public Loading loading;

	public Scene scene = new Scene(this);

	public EventManager eventManager;

	public Fade fade = new Fade();

	/**
	 * Outer phase, one of the STATE_ values; while it is STATE_NONE, run only paints the touch
	 * controls and keyPressed ignores keys.
	 */
	public byte state;

	public static final byte STATE_NONE = 0;
	public static final byte STATE_LOADING = 1;
	public static final byte STATE_FADEOUT = 2;
	public static final byte STATE_GAMEING = 3;

	/**
	 * Mode inside STATE_GAMEING, one of the GAME_ values; run reads it only while playing, but
	 * pointerReleased checks it in any state.
	 */
	public byte gameState;

	public static final byte GAME_WALK = 0;
	public static final byte GAME_UI = 1;
	public static final byte GAME_BLACKSCENE = 2;
	public static final byte GAME_INPUTPASSWORD = 3;
	public static final byte GAME_DIED = 4;
	public static final byte GAME_QTE = 5;
	public static final byte GAME_CHAPTER = 6;
	public static final byte GAME_ENATKFAIL = 7;

	/**
	 * While true, input stays allowed during auto-play events (see checkActionByEvent) and
	 * KEY_NUM3 cannot start the manual event.
	 */
	public static boolean inScriptBattle;

	public static boolean inAllowLoseBattle;// 可失败的战斗
	public static byte mustLoseBattleTime; // 这个时间内必须打败敌人,不然脚本跳到失败处
	/**
	 * Start time in ms from System.currentTimeMillis, against which drawMustLoseBattleTime
	 * measures elapsed time.
	 */
	public static long mustLoseBattleStartTime;
	public static short mustLoseBattleEvent; // 跳到事件列表的该序列,表明战斗失败序列

	public static final int maxRunTimeSpace = 399;

	/**
	 * Read by checkExit on each playing frame; once set, the frame is blacked out and the menu
	 * shown.
	 */
	public boolean exit;

	/**
	 * Each button has a hidden and a shown image, loaded once in initMyTouch and handed to
	 * MyTouchImageButton.
	 */
	private Image touchDirFrame, touchUpDirButton, touchLeftDirButton,
			touchHidden5, touchShow5, touchHidden3, touchShow3, touchHiddenRS,
			touchShowRS;

	private MyTouchDir dirPan;

	private MyTouchImageButton greenBut, redBut;

	private MyTouch myTouch;

	/**
	 * Building the touch controls reads SceneCanvas.self width and height, so the canvas must
	 * exist and be sized before a Game is made.
	 */
	public Game() {
		initMyTouch();
	}

	public void run(Graphics g) {

		MyTools.showClipsByDebug();

		if (state == STATE_LOADING) {

			loading.paint(g);

		} else if (state == STATE_FADEOUT) {

			// During the fade-in the scene keeps updating and painting under the fade, but events
			// and player input do not run.
			scene.run();
			scene.paint(g);

			fade.paint(g);
			// When the fade ends, play begins in walk mode.
			if (fade.checkFadeEnd()) {
				state = STATE_GAMEING;
				gameState = GAME_WALK;
			}

		} else if (state == STATE_GAMEING) {

			if (gameState == GAME_WALK) {

				// Walk order is world update, events, player input, then painting the scene and
				// any movie over it.
				scene.run();
				eventManager.run();

				Data.player.input();

				scene.paint(g);
				Movie.paintMovie(g);

			} else if (gameState == GAME_UI) {

				// UI mode runs events but neither updates nor paints the scene here.
				eventManager.run();

				UI.UIPaint(g);
			} else if (gameState == GAME_DIED) {

				scene.run();
				eventManager.run();
				scene.paintDied(g);

			} else if (gameState == GAME_BLACKSCENE) {

				// Scene and events advance only while BlackScreen reports the black state;
				// otherwise the scene is painted unchanged under the black layer.
				if (BlackScreen.inBlackState()) {
					scene.run();
					eventManager.run();
				}

				scene.paint(g);
				BlackScreen.paintBlack(g);

			} else if (gameState == GAME_INPUTPASSWORD) {

				scene.run();
				eventManager.run();
				scene.paint(g);
				Mech.drawInputPassword(g);

			} else if (gameState == GAME_QTE) {

				// QTE mode runs neither scene nor events; only painting happens, and input goes to
				// Enemy.keyEnQTE and Enemy.pointEnQTE.
				scene.paint(g);

				Enemy.drawEnQTE(g);

			} else if (gameState == GAME_CHAPTER) {

				Chapter.paintCha(g);

			} else if (gameState == GAME_ENATKFAIL) {

				scene.run();
				eventManager.run();
				scene.paint(g);
				EnAtk.paintfail(g);

			}

			// Ranking, chat and record overlays paint over whichever mode ran; records are skipped
			// in UI mode.
			NetCenter.paintRanking(g);

			if (Chat.inChat()) {

				Chat.paintChat(g);
			}

			if (gameState != GAME_UI) {
				Data.recordPaint(g);
			}

			// Checked after all playing-mode painting, so the black fill covers the whole frame
			// except the touch controls drawn next.
			checkExit(g);
		}

		// Touch controls are painted on each call to run, whatever the state, on top of the frame.
		myTouch.paint(g);
	}

	private void checkExit(Graphics g) {

		// Fills the canvas black and asks SceneCanvas to show the menu; exit is not reset here.
		if (exit) {
			g.setColor(0);
			g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
			SceneCanvas.self.showMenu();
		}
	}

	public void keyPressed(int key) {

		// Keys are filtered in priority order: ranking takes every key, then chat, then a pending
		// scene prompt, then the record view outside UI mode; exeKey runs only when none of these
		// claims the key and checkActionByEvent allows action.
		if (state != STATE_GAMEING)
			return;

		if (NetCenter.inRanking()) {

			NetCenter.keyRanking(key);

			// RIGHT_SOFT is handled by the ranking first and then also clears its data.
			if (key == Key.RIGHT_SOFT) {
				NetCenter.clearRankingData();
			}

			return;
		}

		if (Chat.inChat()) {

			Chat.keyChat(key);

		} else if (Scene.promptKey(key)) {
			return;

		} else if (Data.inRecordShow() && gameState != GAME_UI) {

			Data.recordKey(key);

		} else if (checkActionByEvent()) {

			exeKey(key);
		}
	}

	public void exeKey(int key) {

		// In walk mode each key acts only when its Data.open flag is on; other modes pass the key
		// to their own handler, and GAME_CHAPTER gets no keys here.
		if (gameState == GAME_WALK) {

			if (key == Key.LEFT_SOFT) {

				if (Data.openSysUI) {
					UI.intoUI(UI.Menu_State);
				}

			} else if (key == Canvas.FIRE) {

				// FIRE is what the green touch button sends.
				if (Box.checkBoxInMove()) {
					Box.checkBoxCanMove(Data.player);
				}

			} else if (key == Canvas.DOWN || key == Canvas.UP || key == Canvas.LEFT || key == Canvas.RIGHT) {

				// The four directions are what the touch pad sends. Rolling is ignored
				// while a box is moving.
				if (!Box.checkBoxInMove()) {
					Data.player.checkRoll(key);
				}

			} else if (key == Key.RIGHT_SOFT) {

				if (Data.openWeaponUI) {
					scene.startCw();
				}

			} else if (key == Canvas.KEY_NUM1) {

				if (Data.openMapUI) {
					// Each press flips radar display on or off.
					Data.allowShowRadar = !Data.allowShowRadar;
				}

			} else if (key == Canvas.KEY_NUM3) {

				if (Data.openFindUI) {

					// KEY_NUM3, which the red touch button sends, tries the QTE first, then entering
					// a mech, then moving a box, then the manual event, then chat. The first one
					// that applies ends it.
					if (Enemy.checkEnQTE(Data.player.getAllDirOperArea())) {
						return;
					}

					if (Mech.checkEnterMech(new MyLayer[] { Data.player })) {
						Data.player.setState(MySprite.STATE_STAND);

					} else if (!Box.checkBoxCanMove(Data.player)) {

						// The manual event can start only outside a script battle, a losable
						// battle and the countdown.
						if (eventManager.inManualEvent && !inScriptBattle
								&& !inAllowLoseBattle && !inCD) {
							eventManager.startEvent(eventManager.manualEvent);
							Data.player.setState(MySprite.STATE_STAND);

						} else if (scene.chatSprite != null) {

							scene.doChat();
						}
					}
				}

			} else if (key == Canvas.KEY_NUM7) {

				if (Data.openShortCutUI) {
					// Uses the shortcut item when one is held and shows the text Item.useItem
					// returns as a prompt; otherwise shows the no-medicine prompt.
					if (Item.getItemCount(Data.player.getShortcutItemNum()) > 0) {
						scene.addItemPrompt(Item.useItem(
								Data.player.getShortcutItemNum(), false), 1);
					} else {
						scene.addItemPrompt("没有药物可使用", 1);
					}
				}

			} else if (key == Canvas.KEY_NUM9) {

				if (Data.openWeaponUI) {
					Data.player.startAddBul();
				}

			} else if (key == Canvas.KEY_NUM0) {

				// Debug builds skip straight to the next scene.
				if (Config.debug) {
					scene.changeToNextScene();
				}

			} else if (key == Canvas.KEY_POUND) {

				if (Config.debug) {
				}
			}

		} else if (gameState == GAME_UI) {

			UI.UIKey(key);

		} else if (gameState == GAME_INPUTPASSWORD) {

			Mech.keyInputPassword(key);

		} else if (gameState == GAME_DIED) {

			scene.diedKey(key);

		} else if (gameState == GAME_BLACKSCENE) {

			BlackScreen.keyBlack(key);

		} else if (gameState == GAME_QTE) {
			Enemy.keyEnQTE(key);

		} else if (gameState == GAME_ENATKFAIL) {
			EnAtk.keyFail(key);
		}
	}

	public void pointerPressed(int x, int y) {

		// Game-mode pointer handling is gated like keys, but myTouch receives every press whatever
		// the state.
		if (state == STATE_GAMEING && checkActionByEvent()) {

			if (gameState == GAME_WALK) {

				scene.screenPointerPressed(x, y);

			} else if (gameState == GAME_INPUTPASSWORD) {

				Mech.pressed(x, y);

			} else if (gameState == GAME_QTE) {

				Enemy.pointEnQTE(x, y);

			} else if (gameState == GAME_BLACKSCENE) {

				BlackScreen.pointBlack(x, y);
			}
		}

		myTouch.pointerPressed(x, y);
	}

	public void pointerDragged(int x, int y) {
		myTouch.pointerDragged(x, y);
	}

	public void pointerReleased(int x, int y) {

		// Releases are not gated; the password pad gets them whenever gameState is
		// GAME_INPUTPASSWORD.
		if (gameState == GAME_INPUTPASSWORD) {

			Mech.released(x, y);
		}

		myTouch.pointerReleased(x, y);
	}

	public void loadStart() {
		// Loading is given this Game as its LoadUser; STATE_LOADING makes run paint only the
		// loading screen.
		loading = new Loading(this, (byte) 1);
		loading.start();
		state = STATE_LOADING;
	}

	public void loadData() {
		scene.exeChangeScene(loading);
	}

	public void loadBuffer(Graphics g) {

		// The scene is run and painted into g only when GameData.firstBuffer is set.
		if (GameData.firstBuffer) {
			scene.run();
			scene.paint(g);
		}
	}

	public void loadEnd() {
		// After this, run advances the fade each frame until checkFadeEnd switches to walk mode;
		// the Loading reference is dropped.
		fade.setFadeIn();
		state = STATE_FADEOUT;
		loading = null;
	}

	public void intoInputPassword() {

		// Clears the pending key and turns on number-key mode before entering password input;
		// leaveInputPassword turns it off again and returns to walk.
		SceneCanvas.self.pressedKey = null;
		SceneCanvas.useNumKey = true;

		gameState = GAME_INPUTPASSWORD;
	}

	public void leaveInputPassword() {

		SceneCanvas.useNumKey = false;

		gameState = GAME_WALK;
	}

	/**
	 * True when input may act: no auto-play event runs, or a script battle, losable battle,
	 * countdown or black screen overrides it; in all cases no message or chat is open. During
	 * auto-play with inCD set and no message, it returns true.
	 */
	public static boolean checkActionByEvent() {

		return (!SceneCanvas.self.game.eventManager.inEventAutoPlay || inScriptBattle
				|| inAllowLoseBattle || inCD || BlackScreen.inBlack())
				&& !Message.inMsg() && !Chat.inChat();
	}

	/**
	 * True only in walk mode of the playing state with no record view open.
	 */
	public static boolean checkActionByGameState() {
		return SceneCanvas.self.game.state == STATE_GAMEING
				&& SceneCanvas.self.game.gameState == GAME_WALK && !Data.inRecordShow();
	}

	/**
	 * Countdown state set by startCD: CDlong holds seconds cut to a short, startCDTime the start
	 * in ms.
	 */
	public static boolean inCD;
	private static long startCDTime;
	private static short CDlong;

	public static void startCD(int delay) {
		CDlong = (short) delay;
		startCDTime = System.currentTimeMillis();
		inCD = true;
	}

	public static void drawCD(Graphics g) {

		// Shows CDlong minus whole elapsed seconds: CDlong 10 with 3400 ms elapsed shows 7. Once
		// more than CDlong*1000 ms have passed it advances the event script and clears the
		// countdown, so it must be called each frame for the countdown to end.
		if (inCD) {

			MyTools.drawShadowStr(g, (String.valueOf(CDlong
					- ((System.currentTimeMillis() - startCDTime) / 1000)))
					+ "秒后离开场景", SceneCanvas.self.width / 2,
					SceneCanvas.self.height / 2, 0xffffff, 0xc01f1f,
					Graphics.HCENTER | Graphics.BOTTOM);

			if (System.currentTimeMillis() - startCDTime > (CDlong * 1000)) {
				SceneCanvas.self.game.eventManager.nextScript(0, 5);
				startCDTime = 0;
				CDlong = 0;
				inCD = false;
			}
		}
	}

	public static void drawMustLoseBattleTime(Graphics g) {

		// Nothing is drawn or checked while mustLoseBattleTime is 0.
		if (mustLoseBattleTime > 0) {

			long cur = System.currentTimeMillis();

			// The box is sized for five digit cells plus 10 px and centred 5 px in from the
			// top-right corner. With NumEleW2 8 on a 240-wide screen, boxW is 50, centerX is 210 and
			// boxX is 185.
			int boxW = MyTools.NumEleW2 * 5 + 10;
			int boxH = MyTools.NumEleH2 + 10;

			int centerX = SceneCanvas.self.width - boxW / 2 - 5;
			int centerY = boxH / 2 + 5;

			int boxX = centerX - boxW / 2;
			int boxY = centerY - boxH / 2;

			// hundredths is what is left of the current second, 0 to 100. With mustLoseBattleTime 30
			// and 2500 ms elapsed, hundredths is (1000-500)/10 = 50 and seconds is 30-2-1 = 27, read
			// as 27.50 left.
			int hundredths = (int) ((1000 - (cur - mustLoseBattleStartTime) % 1000) / 10);
			// When hundredths is 0 an extra second is taken off seconds. The box is drawn only while
			// seconds is not below zero.
			int seconds = (int) (mustLoseBattleTime
					- (cur - mustLoseBattleStartTime) / 1000
					- (hundredths > 0 ? 1 : 2));

			if (seconds >= 0) {
				g.setColor(0x811515);
				g.fillRect(boxX, boxY, boxW, boxH);
				g.setColor(0xda0205);
				MyTools.drawRect(g, boxX, boxY, boxW, boxH);
				g.setColor(0xfeb6b7);
				MyTools.drawRect(g, boxX + 1, boxY + 1, boxW - 2, boxH - 2);

				// Cell 10 of NumEle2 is drawn at the centre, with seconds right-aligned to its
				// left and hundredths left-aligned to its right.
				MyTools.drawNumImgByIndex(g, MyTools.NumEle2, 10, centerX, centerY,
						Graphics.HCENTER | Graphics.VCENTER);
				MyTools.drawNumberImage(g, MyTools.NumEle2, seconds, centerX - MyTools.NumEleW2
						/ 2, centerY, Graphics.RIGHT | Graphics.VCENTER);
				MyTools.drawNumberImage(g, MyTools.NumEle2, hundredths, centerX
						+ MyTools.NumEleW2 / 2, centerY, Graphics.LEFT | Graphics.VCENTER);
			}

			// Once mustLoseBattleTime seconds have passed, mustLoseBattleEvent is marked finished
			// and the script advances.
			if (cur - mustLoseBattleStartTime >= (mustLoseBattleTime * 1000)) {

				EventManager.addFinishedEvent(mustLoseBattleEvent);
				SceneCanvas.self.game.eventManager.nextScript(0, 0);
			}
		}
	}

	public static void clearStaticData() {

		// A losable battle also revives the player, and its timer fields are cleared only if a
		// timer was set; countdown and black-screen state are reset in any case.
		inScriptBattle = false;

		if (inAllowLoseBattle) {

			if (mustLoseBattleTime > 0) {
				mustLoseBattleTime = 0;
				mustLoseBattleStartTime = 0l;
				mustLoseBattleEvent = 0;
			}

			Data.player.relive();

			inAllowLoseBattle = false;
		}

		inCD = false;
		startCDTime = 0;
		CDlong = 0;

		BlackScreen.clearBlackState();
	}

	public static MySprite getSprite(int id) {

		// Linear scan for the first non-null layer of layerType 1 with this id, cast to MySprite;
		// null if the layer or array is missing or nothing matches.
		MyLayer role = null;
		for (int i = 0; spriteLayer != null && spriteLayer.sprites != null
				&& i < spriteLayer.sprites.length; i++) {
			role = spriteLayer.sprites[i];
			if (role != null && role.layerType == 1 && role.id == id) {
				return (MySprite) role;
			}
		}

		return null;
	}

	public static void deleteRole(short id) {

		// The id is recorded at most once in deleteRoleIdArr; the found sprite must be an Npc or
		// the cast throws. The script advances even when no sprite has this id.
		MySprite sp = getSprite(id);

		if (sp != null) {

			if (!Tools.intArrContain(Data.deleteRoleIdArr, id)) {
				Data.deleteRoleIdArr = Tools.addToShortArr(
						Data.deleteRoleIdArr, id);
			}

			Npc.removeNpcFromArr((Npc) sp);
			spriteLayer.sortSprite(spriteLayer.sprites);
			spriteLayer.clearDeleted();
		}

		SceneCanvas.self.game.eventManager.nextScript(0, 9);
	}

	public static void recoverRole(int id) {

		// Only removes the id from the deleted list and advances the script; the sprite is not
		// re-added to the layer here.
		Data.deleteRoleIdArr = Tools.removeNumberFromShortArr(
				Data.deleteRoleIdArr, id);

		SceneCanvas.self.game.eventManager.nextScript(0, 10);
	}

	public static void addSpriteToTeam(int id) {
		addSpriteToTeam(getSprite(id));
	}

	public static void addSpriteToTeam(MySprite role) {

		// Appends by copying into an array one longer; duplicates are not checked, so adding a
		// sprite twice lists it twice. A null role is only logged.
		if (role != null) {

			if (Data.teamRole == null) {

				Data.teamRole = new MySprite[1];
				Data.teamRole[0] = role;

			} else {

				MySprite[] arr = new MySprite[Data.teamRole.length + 1];

				System.arraycopy(Data.teamRole, 0, arr, 0,
						Data.teamRole.length);

				arr[arr.length - 1] = role;
				Data.teamRole = arr;
			}

			paintTeamInfo();

		} else {
			System.out.println("添加到队伍中的人物不存在！");
		}
	}

	public static void removeSpriteFromTeam(int id) {

		// Removes the first member with the id by shifting later entries left, then copying all
		// but the last: removing B from [A,B,C] gives [A,C,C], then [A,C]. Removing the only
		// member sets teamRole to null, not an empty array.
		boolean notExist = true;

		if (Data.teamRole != null) {

			int index = -1;
			for (int i = 0; i < Data.teamRole.length; i++) {
				if (id == Data.teamRole[i].id) {
					index = i;
					break;
				}
			}

			if (index >= 0) {

				if (Data.teamRole.length == 1) {

					Data.teamRole = null;

				} else {

					for (int i = index; i < Data.teamRole.length - 1; i++) {
						Data.teamRole[i] = Data.teamRole[i + 1];
					}

					MySprite[] arr = new MySprite[Data.teamRole.length - 1];
					System.arraycopy(Data.teamRole, 0, arr, 0, arr.length);
					Data.teamRole = arr;

				}

				paintTeamInfo();
				notExist = false;
			}
		}

		if (notExist) {
			System.out.println("要移除的人物不存在！");
		}
	}

	public static void paintTeamInfo() {

		// Only logs the team size and any null slot to standard output; nothing is drawn.
		System.out.println("当前队伍人数："
				+ (Data.teamRole != null ? Data.teamRole.length : 0));

		for (int i = 0; Data.teamRole != null && i < Data.teamRole.length; i++) {
			if (Data.teamRole[i] == null) {
				System.out.println("数据异常，队伍中有空人物");
			}
		}
	}

	public static void clearGameData() {
		// With no current game this does nothing, so a second call has no effect.
		if (SceneCanvas.self.game != null) {
			Scene.clear();
			UI.clear();
			Data.clear();
			Debug.clear();
			MyTools.clear();
			spriteLayer = null;
			SceneCanvas.self.game = null;
		}
	}

	private void initMyTouch() {
		touchDirFrame = MyTools.loadImage(null, "/touch/point_dir_1.png", MyTools.Pool_None,
				true);
		touchUpDirButton = MyTools.loadImage(null, "/touch/point_dir_2_a.png",
				MyTools.Pool_None, true);
		touchLeftDirButton = MyTools.loadImage(null,
				"/touch/point_dir_2_b.png", MyTools.Pool_None, true);

		touchHidden5 = MyTools.loadImage(null, "/touch/point_5_b.png", MyTools.Pool_None, true);
		touchShow5 = MyTools.loadImage(null, "/touch/point_5_a.png", MyTools.Pool_None, true);
		touchHidden3 = MyTools.loadImage(null, "/touch/point_3_b.png", MyTools.Pool_None, true);
		touchShow3 = MyTools.loadImage(null, "/touch/point_3_a.png", MyTools.Pool_None, true);
		touchHiddenRS = MyTools
				.loadImage(null, "/touch/point_rs_b.png", MyTools.Pool_None, true);
		touchShowRS = MyTools.loadImage(null, "/touch/point_rs_a.png", MyTools.Pool_None, true);

		// The pad centre is its half-width plus 20 px from the left and 100 px above the bottom,
		// with radius half-width plus 10: a 100 px frame on a 320 px tall screen gives centre (70,
		// 220) and radius 60.
		short dirX = (short) (touchDirFrame.getWidth() / 2 + 20);
		short dirY = (short) (SceneCanvas.self.height - 100);
		short dirRadius = (short) (touchDirFrame.getWidth() / 2 + 10);

		// Red sits on the pad's row near the right edge, green further left and lower: with 40 px
		// images on a 240x320 screen, red is at (210, 220), green at (170, 250), and both radii
		// are 25.
		short butGreenX = (short) (SceneCanvas.self.width
				- touchShow5.getWidth() * 3 / 2 - 10);
		short butGreenY = (short) ((SceneCanvas.self.height - 100) + touchShow5
				.getWidth() * 3 / 4);
		short butRedX = (short) (SceneCanvas.self.width
				- touchShow3.getWidth() / 2 - 10);
		short butRedY = (short) (SceneCanvas.self.height - 100);
		short butRadius = (short) (5 + touchHidden5.getWidth() / 2);

		myTouch = new MyTouch();
		myTouch.setMyTouchListener(this);

		// The anonymous subclass supplies the pad's drawing, using the centre inherited from
		// MyTouchDir.
		dirPan = new MyTouchDir(dirX, dirY, dirRadius) {

			public void paint(Graphics g) {

				g.drawImage(touchDirFrame, centerX, centerY, Graphics.HCENTER
						| Graphics.VCENTER);

				// highlight the pressed direction; down and right reuse the up and left images transformed
				if (myTouch.getTouch() != null) {
					if (myTouch.getTouch().equals(dirPan.getDownButton())) {
						MyTools.drawRegion(g, touchUpDirButton,
								Sprite.TRANS_ROT180, centerX, centerY,
								Graphics.TOP | Graphics.HCENTER);
					} else if (myTouch.getTouch().equals(dirPan.getUpButton())) {
						g.drawImage(touchUpDirButton, centerX, centerY,
								Graphics.BOTTOM | Graphics.HCENTER);
					} else if (myTouch.getTouch().equals(dirPan.getLeftButton())) {
						g.drawImage(touchLeftDirButton, centerX, centerY,
								Graphics.VCENTER | Graphics.RIGHT);
					} else if (myTouch.getTouch()
							.equals(dirPan.getRightButton())) {
						MyTools.drawRegion(g, touchLeftDirButton,
								Sprite.TRANS_MIRROR, centerX, centerY,
								Graphics.VCENTER | Graphics.LEFT);
					}
				}
			}
		};

		// Registering the pad and both buttons with myTouch lets it hit-test presses and report
		// them to the callbacks below.
		myTouch.setDir(dirPan);

		greenBut = new MyTouchImageButton(butGreenX, butGreenY, butRadius,
				touchHidden5, touchShow5);

		redBut = new MyTouchImageButton(butRedX, butRedY, butRadius, touchHidden3,
				touchShow3);

		myTouch.addButton(greenBut);
		myTouch.addButton(redBut);
	}

	public void myTouchPressed(MyTouchButton but) {

		// Maps each control to a key code for SceneCanvas.self.keyPressedEx: the four pad
		// directions to the Canvas directions, green to FIRE and red to KEY_NUM3.
		if (but.equals(dirPan.getLeftButton())) {
			SceneCanvas.self.keyPressedEx(Canvas.LEFT);

		} else if (but.equals(dirPan.getRightButton())) {
			SceneCanvas.self.keyPressedEx(Canvas.RIGHT);

		} else if (but.equals(dirPan.getUpButton())) {
			SceneCanvas.self.keyPressedEx(Canvas.UP);

		} else if (but.equals(dirPan.getDownButton())) {
			SceneCanvas.self.keyPressedEx(Canvas.DOWN);

		} else if (but.equals(greenBut)) {
			SceneCanvas.self.keyPressedEx(Canvas.FIRE);

		} else if (but.equals(redBut)) {
			SceneCanvas.self.keyPressedEx(Canvas.KEY_NUM3);
		}
	}

	public void myTouchReleased(MyTouchButton but) {

		// Sends the matching keyReleasedEx for the same mapping.
		if (but.equals(dirPan.getLeftButton())) {
			SceneCanvas.self.keyReleasedEx(Canvas.LEFT);

		} else if (but.equals(dirPan.getRightButton())) {
			SceneCanvas.self.keyReleasedEx(Canvas.RIGHT);

		} else if (but.equals(dirPan.getUpButton())) {
			SceneCanvas.self.keyReleasedEx(Canvas.UP);

		} else if (but.equals(dirPan.getDownButton())) {
			SceneCanvas.self.keyReleasedEx(Canvas.DOWN);

		} else if (but.equals(greenBut)) {
			SceneCanvas.self.keyReleasedEx(Canvas.FIRE);

		} else if (but.equals(redBut)) {
			SceneCanvas.self.keyReleasedEx(Canvas.KEY_NUM3);
		}
	}

	public void myTouchDraggedPressed(MyTouchButton but) {

		// Drag callbacks use the same control-to-key mapping as myTouchPressed.
		if (but.equals(dirPan.getLeftButton())) {
			SceneCanvas.self.keyPressedEx(Canvas.LEFT);

		} else if (but.equals(dirPan.getRightButton())) {
			SceneCanvas.self.keyPressedEx(Canvas.RIGHT);

		} else if (but.equals(dirPan.getUpButton())) {
			SceneCanvas.self.keyPressedEx(Canvas.UP);

		} else if (but.equals(dirPan.getDownButton())) {
			SceneCanvas.self.keyPressedEx(Canvas.DOWN);

		} else if (but.equals(greenBut)) {
			SceneCanvas.self.keyPressedEx(Canvas.FIRE);

		} else if (but.equals(redBut)) {
			SceneCanvas.self.keyPressedEx(Canvas.KEY_NUM3);
		}
	}

	public void myTouchDraggedReleased(MyTouchButton but) {

		// Drag releases use the same mapping as myTouchReleased.
		if (but.equals(dirPan.getLeftButton())) {
			SceneCanvas.self.keyReleasedEx(Canvas.LEFT);

		} else if (but.equals(dirPan.getRightButton())) {
			SceneCanvas.self.keyReleasedEx(Canvas.RIGHT);

		} else if (but.equals(dirPan.getUpButton())) {
			SceneCanvas.self.keyReleasedEx(Canvas.UP);

		} else if (but.equals(dirPan.getDownButton())) {
			SceneCanvas.self.keyReleasedEx(Canvas.DOWN);

		} else if (but.equals(greenBut)) {
			SceneCanvas.self.keyReleasedEx(Canvas.FIRE);

		} else if (but.equals(redBut)) {
			SceneCanvas.self.keyReleasedEx(Canvas.KEY_NUM3);
		}
	}
}
