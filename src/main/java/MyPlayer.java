/*
 * Controls the player character. It builds the player from the role block of /data/team.txt and
 * turns key input into walking, double-tap rolls, box pushing and pulling, and weapon attacks.
 * Each frame it also runs weapons, timers, stamina regeneration and target selection. HP and
 * stamina live in data, and equipment lives in curEquip with one slot as the active weapon;
 * setCurUseWeapon, setState and setAct together pick an animation id that encodes both action and
 * facing. readGameRes creates Data.player, which save, load and drawKeyPrompt use, and loads the
 * static animations the draw methods need.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

//主角类
public class MyPlayer extends MySprite {
	//人物属性数据
	public static final byte	Data_MaxHp			= 0;					//最大血量
	public static final byte	Data_CurHp			= 1;					//当前血量
	public static final byte	Data_MaxPhysical	= 2;					//最大体力
	public static final byte	Data_CurPhysical	= 3;					//当前体力
	/**
	 * Sizes data. The constructor, saveData and loadData all walk indices 0 to DataLength-1 in
	 * this same order.
	 */
	public static final byte	DataLength			= 4;					//数据长度
	public static final String[] dataName			= {"最大血量", "当前血量", "最大体力", "当前体力"};	
	
	//动作
	private static final byte	Stand				= 0;
	/**
	 * Stand through Died (0 to 6) are four-facing acts: setAct maps them to animation id
	 * act*4+facing, so Died with facing 2 becomes 26.
	 */
	private static final byte	Walk				= 1;
	private static final byte	Roll				= 2;
	private static final byte	Beatk				= 3;
	private static final byte	Push				= 4;
	private static final byte	Pull				= 5;
	private static final byte	Died				= 6;
	
	//待机时速度
	private byte waitSpeed;
	//当前使用武器所在装备数组中的位置
	public byte curUseWeaponPos;
	//当前武器数组
	public Equip[] curEquip;		
	//当前武器
	public Weapon weapon;
	//随身刀
	private Knife knife;
	//当前数据数组	
	public int[] data;
	//当前变装信息
	private String[] curChange;
	
	/**
	 * Set true by loadData after it places the player at the saved position; nothing in this class
	 * clears it.
	 */
	public boolean isLoadGamePos; // 是否是读档时的坐标
	
	/**
	 * Time and game action of the last movement press seen by checkRoll; a second press of the
	 * same key soon enough afterwards starts a roll.
	 */
	private long	runCheckTime; //用于检测翻滚
	private int		runCheckKey; // 检测到翻滚按的键
	//检测翻滚是否碰到敌人
	private boolean checkRollEnemy; 
	
	private static Animate indAni; //攻击时，标识敌人Ani
	private static Animate proButton3;//按键提示Ani
	private static Animate loadBul;//加子弹Ani
	/**
	 * Zero means no regeneration interval is running, and run uses that as the signal to start
	 * one.
	 */
	private long startRecoverPhysicalTime; //开始恢复体力的时刻
	private static final short RecoverPhysicalTime = 100; //恢复体力的间隔时间
	private static final byte RollUsePhysical = 30;//每次翻滚消耗的体力
	/**
	 * Both values are in milliseconds; runInv clears them and inInvincible once invincibleTime has
	 * passed since startInvTime.
	 */
	private int invincibleTime; // 真个无效时间（无敌时间）ms
	private long startInvTime; // 开始无敌的时刻 ms
	private boolean inInvincible; // 正在无敌

	// 当前快捷键使用的道具
	private int shortCutItemNum;

	/**
	 * poiTime and infPhysicalTime are durations in seconds kept in a byte; run multiplies them by
	 * 1000 to compare against the millisecond clock.
	 */
	private boolean inPoisoning;
	private long startPoiTime;
	private byte poiTime;

	private boolean inInfPhy;// 无限体力的属性
	private long startInfPhyTime;
	private byte infPhysicalTime;

	/**
	 * 构造函数
	 * @param  横坐标，纵坐标，方向
	 */
	public MyPlayer(int x, int y, int dir) {
		// Stats come from the text between "role:" and "roleEnd". The number key selects an index
		// used for both Scene.Role_Num and Scene.Role_File, so those tables must list roles in the
		// same order.
		String teamFile = Tools.readUTFFile("/data/team.txt");
		String content = Tools.getSubString(teamFile, "role:", "roleEnd");
		short roleIndex = GameData.getIndexByShort(Scene.Role_Num, Tools.getShortProperty(content, "编号"));
		id = Scene.Role_Num[roleIndex];
		name = Scene.getRoleName(id);
		waitSpeed = Tools.getByteProperty(content, "速度");
		speed = waitSpeed;
		data = new int[DataLength];
		data[Data_MaxHp] = Tools.getIntProperty(content, "血量");
		data[Data_CurHp] = data[Data_MaxHp];
		// The stamina maximum is fixed at 100 rather than read from the file; each roll costs
		// RollUsePhysical (30) of it.
		data[Data_MaxPhysical] = 100;
		data[Data_CurPhysical] = data[Data_MaxPhysical];
		Data.teamMoney = Tools.getIntProperty(content, "金钱");
		Animate ani = MyTools.loadAni(null, "/role/" + Scene.Role_File[roleIndex], MyTools.Pool_Game, true);
		initSprite(ST_PLAYER, ani, waitSpeed, x, y, STATE_STAND, dir);
		// Starts as the animation's own image names, the baseline that changeImage compares
		// against.
		curChange = this.ani.av.getPicFileNameArr();

		// readTeamItems ends with setState, which reaches ani through setAct, so it must run after
		// initSprite has loaded the animation.
		readTeamItems(teamFile);

	}

	private void readTeamItems(String teamFile) {
		// The first weapon slot starts as the active one. putOnEquip only fills curEquip and does
		// not select weapon.
		curUseWeaponPos = Equip.Pos_FWeapon;
		curEquip = new Equip[Equip.PosAmount];
		short[][] curEquipArr = Tools.getShortLineArrEx2(
				teamFile, "curEquip:", "end", "=");
		// 穿戴
		for (byte i = 0; i < curEquipArr.length; i++) {
			// Row i of the curEquip block fills equip slot i. A null row leaves the slot empty,
			// and only the first number of a row is used.
			if (curEquipArr[i] != null) {
				this.putOnEquip(i, curEquipArr[i][0]);
			}
		}

		// 背包内
		short[][] bagEquipArr = Tools.getShortLineArrEx2(
				teamFile, "bagEquip:", "end", "=");
		for (int i = 0; i < bagEquipArr.length; i++) {
			for (int n = 0; bagEquipArr[i] != null && n < bagEquipArr[i].length; n++) {
				// Bag numbers up to 100 are weapons and larger ones are armour. Weapons split into
				// Knife or Gun by their Wea_Type entry, the same rule putOnEquip(byte, int)
				// applies.
				if (bagEquipArr[i][n] <= 100) {// 武器
					short index = GameData.getIndexByShort(GameData.Wea_Num,
							bagEquipArr[i][n]);
					if (GameData.Wea_Type[index] == Weapon.Weapon_Knife) {// 近战武器
						Equip.addEquipToArr(new Knife(bagEquipArr[i][n]));
					} else {
						Equip.addEquipToArr(new Gun(bagEquipArr[i][n]));
					}
				} else {
					Equip.addEquipToArr(new Armor(bagEquipArr[i][n]));
				}

			}
		}

		// run reads column 0 of each row as the item number.
		Data.teamItems = Tools.getIntLineArrEx2(teamFile, "bagItem:", "end", "=");
		
		//初始化动作为站立
		setState(STATE_STAND);
	}

	/**
	 * [前画]
	 */
	public void paint(Graphics g) {
		// Overlays come after the body so the target marker, reload animation and debug HP text
		// draw on top of it.
		paintBody(g);
		drawAim(g);
		drawLoadBul(g);
		drawDebug(g);
	}

	/**
	 * 逻辑
	 */
	public void run() {
		// Bullet.run is static, and here it is driven once per player frame, before the weapons
		// run.
		Bullet.run();
		if (weapon != null) {
			weapon.run();
			// When weaponAtk has switched to the knife, the weapon in slot curUseWeaponPos is not
			// the active one, but it is still run so both advance each frame.
			if (curEquip[curUseWeaponPos] != null && weapon.id != curEquip[curUseWeaponPos].id) {
				((Weapon) curEquip[curUseWeaponPos]).run();
			}
		}

		bodyData();
		runInv();
		setAimSprite();
		
		// 恢复体力
		if (data[Data_CurPhysical] < data[Data_MaxPhysical]) {
			// Two-phase timer: the first frame below maximum stores the time, and a frame at least
			// 100 ms later adds one point and resets to 0, so the following frame starts a new
			// interval. Refilling from 70 to 100 therefore takes 30 intervals, over 3 seconds.
			// Adding only while below maximum means no clamp is needed.
			if (startRecoverPhysicalTime == 0) {
				startRecoverPhysicalTime = System.currentTimeMillis();
			} else {// 恢复一点体力
				if (System.currentTimeMillis() - startRecoverPhysicalTime >= RecoverPhysicalTime) {
					data[Data_CurPhysical] += 1;
					startRecoverPhysicalTime = 0;
				}
			}
		}
		// 脚本战斗结束
		if (Game.inScriptBattle && !EnAtk.inEnAtk() && !Enemy.checkHaveLiveEnemy()
				&& actState != STATE_DIED
				&& !Bullet.havaEnemyBullet()) {
			// Reached once no enemy attack, living enemy or enemy bullet remains and the player is
			// not dead. The battle then ends with the player standing and the script advancing.
			Game.inScriptBattle = false;
			this.setState(STATE_STAND);
			SceneCanvas.self.game.eventManager.nextScript(0, 0);
			System.out.println("脚本战斗结束！");
		}
		// infPhysicalTime is in seconds: a value of 5 ends the effect once 5000 ms have passed
		// since setInfPhysicalTime.
		if (inInfPhy && System.currentTimeMillis() - startInfPhyTime >= infPhysicalTime * 1000) {
			inInfPhy = false;
			startInfPhyTime = 0;
			infPhysicalTime = 0;
		}
		if (inPoisoning && System.currentTimeMillis() - startPoiTime >= poiTime * 1000) {
			removePoisoning();
		}
		// While the shortcut UI is open and the current shortcut item is unset or used up, the
		// first team item of type 1 with function 1 or 2 becomes the shortcut.
		if (Data.openShortCutUI && (shortCutItemNum <= 0 || Item.getItemCount(shortCutItemNum) == 0)) {
			for (byte i = 0;  Data.teamItems != null && i < Data.teamItems.length; i++) {
				short itemIndex = GameData.getIndexByShort(GameData.Item_Num, Data.teamItems[i][0]);
				byte itemType = GameData.Item_Type[itemIndex];
				if (itemType == 1 && (GameData.Item_Function[itemIndex][0] == 1 || GameData.Item_Function[itemIndex][0] == 2)) {
					shortCutItemNum = Data.teamItems[i][0];
					break;
				}
			}
		}
	}

	/**
	 * Debug only: prints current HP above the sprite.
	 */
	private void drawDebug(Graphics g) {
		if (Config.debug) {
			g.setColor(0xffffff);
			g.drawString("血量：" + data[Data_CurHp], xPosition, getSpriteTop(), Graphics.BOTTOM | Graphics.HCENTER);
		}
	}

	// 翻滚检测
	public void checkRoll(int gameAction) {
		// checkAction gates all movement input. When it fails, the press is ignored entirely and
		// the tap timer is not updated.
		if (checkAction()) {
			long nowTime = System.currentTimeMillis();
			int moveW = 0;
			int moveH = 0;
			// A roll needs the same direction pressed twice with less than Game.maxRunTimeSpace ms
			// between the presses. Pressing LEFT and then LEFT again in time rolls, while LEFT and
			// then RIGHT just walks.
			if (runCheckTime > 0 && (nowTime - runCheckTime < Game.maxRunTimeSpace) && gameAction == runCheckKey) {
				if (runCheckKey == Canvas.LEFT) {// 左
					moveW = -speed;
				} else if (runCheckKey == Canvas.RIGHT) {// 右
					moveW = speed;
				} else if (runCheckKey == Canvas.UP) {// 上
					moveH = -speed;
				} else if (runCheckKey == Canvas.DOWN) {// 下
					moveH = speed;
				}
				// True only around the roll check; while it is set, checkTacticsBySprite answers
				// false for enemy sprites.
				checkRollEnemy = true;
				// The roll starts only if stamina covers its cost and a one-step probe of speed in
				// that direction is not blocked. Otherwise the second tap changes nothing, not
				// even to walking.
				if (data[Data_CurPhysical] >= RollUsePhysical && !checkSceneBlock(this, getBlock(Block_Move), moveW, moveH)) {
					setState(STATE_ROLL);
					// 判断是否有无限体力属性
					if (inInfPhy) {
						System.out.println("无限体力中。。。");
					} else {// 消耗体力
						data[Data_CurPhysical] -= RollUsePhysical;
					}
				}
				checkRollEnemy = false;
			} else {
				setState(STATE_WALK);
			}
			// Updated on every accepted press, rolled or not, so a further quick tap of the same
			// key can roll again.
			runCheckTime = nowTime;
			runCheckKey = gameAction;
		}
	}

	/**
	 * 遥控
	 */
	public void input() {
		if (checkAction()) {
			// Direction codes are 0 down, 1 up, 2 left and 3 right, matching getDirByAim. Only the
			// first pressed key in the order LEFT, RIGHT, UP, DOWN, FIRE is handled, so firing
			// while a direction is held does nothing.
			byte moveDir = -1;
			if (SceneCanvas.self.checkPressedKey(Canvas.LEFT)) {
				moveDir = 2;
			} else if (SceneCanvas.self.checkPressedKey(Canvas.RIGHT)) {
				moveDir = 3;
			} else if (SceneCanvas.self.checkPressedKey(Canvas.UP)) {
				moveDir = 1;
			} else if (SceneCanvas.self.checkPressedKey(Canvas.DOWN)) {
				moveDir = 0;
			} else if (SceneCanvas.self.checkPressedKey(Canvas.FIRE)) {
				weaponAtk();
			} else if (actState == STATE_WALK) {
				setState(STATE_STAND);
			}
			// 推拉箱子中
			if (Box.checkBoxInMove()) {
				// While a box is held, only directions in Box.canMoveDirArr move. Moving toward
				// Box.roleDirByBox pulls, so the player steps before the box; any other allowed
				// direction pushes, so the box moves first. checkBoxMoveBlock receives the two
				// objects in opposite order for the two cases.
				if (moveDir >= 0 && Tools.intArrContain(Box.canMoveDirArr, moveDir)) {
					if (moveDir == Box.roleDirByBox) {
						if (!Box.checkBoxMoveBlock(moveDir, Game.boxArr[Box.moveBoxIndex], this)) {
							setMoveState(STATE_PULL);
							move(moveDir);
							Box.moveBox(moveDir);
						} else {
							System.out.println("不满足拉动条件，方向 ： " +moveDir);
						}
					} else {
						if (!Box.checkBoxMoveBlock(moveDir, this, Game.boxArr[Box.moveBoxIndex])) {
							Box.moveBox(moveDir);
							setMoveState(STATE_PUSH);
							move(moveDir);
						} else {
							System.out.println("不满足推动条件，方向 ： " +moveDir);
						}
					}
				} else {
					// With no allowed direction pressed, the push or pull pose switches to its
					// standing variant rather than STATE_STAND.
					if (actState == STATE_PULL) {
						setState(STATE_PULL_STAND);
					} else if (actState == STATE_PUSH) {
						setState(STATE_PUSH_STAND);
					}
				}
			} else {
				if (moveDir >= 0) {
					move(moveDir);
				} 
			}
		} else {
			// While checkAction refuses input, a roll in progress keeps moving in the current
			// facing each frame.
			if (actState == STATE_ROLL) {
				setMoveState(STATE_ROLL);
				move(currentDirect);
			}
		}

		// 武器连射
		if (!SceneCanvas.self.checkPressedKey(Canvas.FIRE) && weapon != null) {
			// Releasing FIRE turns off continuous fire, which weaponAtk turned on.
			weapon.updContunue(false);
		}
	}

	/**
	 * 人物换装
	 */
	public void changeBody(byte changeNum) {
		// A changeNum of 0 or less restores the animation's own images by passing the same names
		// as both source and target; an unknown number changes nothing.
		if (changeNum > 0) {
			short changeIndex = GameData.getIndexByByte(GameData.Change_Num, changeNum);
			if (changeIndex >= 0) {
				changeImage(GameData.Change_BeChange[changeIndex], GameData.Change_ToChange[changeIndex]);
			}
		} else {
			changeImage(ani.av.getPicFileNameArr(), ani.av.getPicFileNameArr());
		}
	}

	private void changeImage(String[] beChange, String[] toChange) {
		if (toChange != null) {
			boolean needChange = false; // 若当前数据和变更数组一致则不用更换
			// Compares element by element with curChange, so curChange needs at least
			// toChange.length entries. Swapping only when some name differs avoids reloading
			// identical images.
			for (int i = 0; i < toChange.length; i++) {
				if (!toChange[i].equals(curChange[i])) {
					needChange = true;
					break;
				}
			}
			if (needChange) {
				ani.av.replaceImages(beChange, toChange);
				curChange = toChange;
				System.out.println("执行人物换装");
			}
		} else {
			System.out.println("检测人物换装失败，换装信息为空！");
		}
	}

	// 武器攻击
	public void weaponAtk() {
		// 如果随身刀为空,从背包和装备中查找
		if (knife == null) {
			// The knife is looked up once and cached, first in the bag list and then in the two
			// weapon slots.
			for (byte i = 0; Data.teamEquip != null && i < Data.teamEquip.length; i++) {
				if (Data.teamEquip[i].equipType == Equip.Type_Weapon
						&& ((Weapon) Data.teamEquip[i]).weaponType == Weapon.Weapon_Knife) {
					knife = (Knife) Data.teamEquip[i];
					break;
				}
			}
			if (knife == null) {
				// The weapon slots are cast to Weapon without a check, so they must only ever hold
				// Weapon objects.
				if (curEquip[Equip.Pos_FWeapon] != null && ((Weapon) curEquip[Equip.Pos_FWeapon]).weaponType == Weapon.Weapon_Knife) {
					knife = (Knife) curEquip[Equip.Pos_FWeapon];
				} else if (curEquip[Equip.Pos_SWeapon] != null && ((Weapon) curEquip[Equip.Pos_SWeapon]).weaponType == Weapon.Weapon_Knife) {
					knife = (Knife) curEquip[Equip.Pos_SWeapon];
				}
			}
		}

		// 附近有敌人或可攻击的箱子时用刀
		if (knife != null) {
			boolean needSet = false;
			// 35 is the melee reach. A living, visible, aimable enemy or a closed box with
			// Op_Fracture nearer than 35 switches to the knife; otherwise the weapon in slot
			// curUseWeaponPos comes back. curUseWeaponPos itself is not changed, so the slot
			// choice survives the switch.
			byte setDis = 35;
			short i;
			for (i = 0; i < Enemy.enemyVc.size(); i++) {
				Enemy enemy = (Enemy) Enemy.enemyVc.elementAt(i);
				if (enemy.checkCanAim() && enemy.actState != STATE_DIED
					&& enemy.visible
					&& Tools.getDistance(enemy.xPosition, enemy.yPosition, xPosition, yPosition) < setDis) {
					needSet = true;
					break;
				}
			}
			if (!needSet) {
				for (i = 0; Game.boxArr != null && i < Game.boxArr.length; i++) {
					if (Tools.intArrContain(Game.boxArr[i].opType, Box.Op_Fracture) && Game.boxArr[i].ani.getActID() == Box.Ani_Close) {
						if (Tools.getDistance(Game.boxArr[i].xPosition, Game.boxArr[i].yPosition, xPosition, yPosition) < setDis) {
							needSet = true;
							break;
						}
					}
				}
			}
			if (needSet) {
				setCurUseWeapon(knife);
			} else {
				setCurUseWeapon(curEquip[curUseWeaponPos]);
			}
		}


		if (weapon != null) {
			setAimSprite();
			boolean isAimBul = false;
			// A bazooka whose bullet has Bullet_Type 3 does not turn toward the target; every
			// other weapon faces getDirByAim before attacking.
			if (weapon.weaponType == Weapon.Weapon_Bazooka) {
				short bulIndex = GameData.getIndexByShort(GameData.Bullet_Num, ((Gun) weapon).getBulNum());
				if (GameData.Bullet_Type[bulIndex] == 3) {
					isAimBul = true;
				}
			}
			if (!isAimBul) {
				this.changeDirect(this.getDirByAim());
			}
			// Continuous fire stays on until input sees FIRE released.
			weapon.updContunue(true);
			weapon.atk();
		}
	}


	/**
	 * time is in seconds and is stored in a byte.
	 */
	public void setInfPhysicalTime(int time) {
		inInfPhy = true;
		infPhysicalTime = (byte) time;
		startInfPhyTime = System.currentTimeMillis();
	}

	// 是否允许换枪
	public boolean checkAllowCw() {
		// Swapping weapons needs both weapon slots to be filled.
		return (curEquip[Equip.Pos_FWeapon] != null && curEquip[Equip.Pos_SWeapon] != null);
	}

	// 换枪
	public void changeWeapon() {
		if (checkAllowCw()) {
			setCurUseWeapon(getNoUseWeaponPos());
		}
	}

	public void startAddBul() {
		// Only non-knife weapons reload, and they are treated as Gun.
		if (weapon != null && weapon.weaponType != Weapon.Weapon_Knife) {
			((Gun) weapon).goAddBul();
		}
	}


	public void putOnEquip(byte pos, int number) {
		// A pos other than the two weapon slots and the armour slot is ignored.
		if (pos == Equip.Pos_FWeapon || pos == Equip.Pos_SWeapon) {
			short index = GameData.getIndexByShort(GameData.Wea_Num, number);
			if (GameData.Wea_Type[index] == Weapon.Weapon_Knife) {// 近战武器
				putOnEquip(pos, new Knife(number));
			} else {
				putOnEquip(pos, new Gun(number));
			}
		} else if (pos == Equip.Pos_Armor) {
			putOnEquip(pos, new Armor(number));
		}
	}



	// 穿戴装备
	public void putOnEquip(byte pos, Equip equip) {
		// The previous occupant is handed to Equip.addEquipToArr before the slot is overwritten,
		// and the new item is then passed to removeEquipFromArr. weapon is not changed here, so
		// callers select a weapon separately with setCurUseWeapon.
		Equip.addEquipToArr(curEquip[pos]);
		curEquip[pos] = equip;
		Equip.removeEquipFromArr(equip);
	}




	// 脱掉装备
	public void putOffEquip(byte pos) {
		if (curEquip[pos] != null) {
			Equip.addEquipToArr(curEquip[pos]);
			curEquip[pos] = null;
			// Removing the active weapon clears weapon and falls back to the other slot if it is
			// filled; with no weapon left, the player stands.
			if (pos == curUseWeaponPos) {
				weapon = null;
				//如果另一把武器还有，则转为使用另外一把
				if (curEquip[getNoUseWeaponPos()] != null) {
					setCurUseWeapon(getNoUseWeaponPos());
				} else {
					setState(STATE_STAND);
				}
			}
		}
	}

	private byte getNoUseWeaponPos() {
		// Any value other than Pos_FWeapon counts as the second slot, so the result is always
		// Pos_FWeapon or Pos_SWeapon.
		return curUseWeaponPos==Equip.Pos_FWeapon?Equip.Pos_SWeapon:Equip.Pos_FWeapon;
	}

	// 设置当前使用武器
	public void setCurUseWeapon(byte pos) {
		//如果有装备并且是武器,设置为当前使用武器
		if (curEquip[pos] != null && curEquip[pos].equipType == Equip.Type_Weapon) {
			// The slot index changes only when the slot holds a weapon, keeping curUseWeaponPos
			// pointing at a real weapon.
			curUseWeaponPos = pos;
			setCurUseWeapon(curEquip[pos]);
		}
	}

	public void setCurUseWeapon(Equip equip) {
		if (equip != null && equip.equipType == Equip.Type_Weapon) {
			// A matching id means no change, so selecting the active weapon again keeps its state
			// and target. loadData clears weapon first so that this check cannot skip the
			// selection.
			if (weapon == null || equip.id != weapon.id) {
				// The old target is dropped so setAimSprite chooses one within the new weapon's
				// range.
				aimSprite = null;
				if (weapon != null) {
					weapon.clearOwner();
				}
				weapon = (Weapon) equip;
				// weapon is assigned before setState because STATE_ARMS_STAND reads weapon.aniNum.
				setState(STATE_ARMS_STAND);
				weapon.setOwner(this);
				changeBody(weapon.changeNum);
			}
		}
	}

	public void setAct(int act) {
		if (ani != null) {
			int actId = 0;
			// Example: Walk (1) facing 2 gives 1*4+2 = 6.
			if (act <= 6) {
				if (currentDirect > 3) {
					// Four-facing acts have no diagonal frames, so facings 4 to 7 are folded onto
					// 0 to 3 by subtracting 4. currentDirect itself is changed, so facing 7
					// becomes 3.
					currentDirect -= 4;
				}
				actId = act * 4 + currentDirect;
			} else {
				actId += 28;
				// Weapon acts from 7 upward have eight facings placed after the 28 four-facing
				// ids: PistolStand (9) facing 5 gives (9-7)*8+5+28 = 49.
				actId = (act - 7) * 8 + currentDirect + 28;
			}
			// Only an actual change restarts the animation at frame 0, so calling this every frame
			// with the same act does not freeze it.
			if (ani.getActID() != actId) {
				ani.setAct(actId);
				ani.setFrame(0);
			}
		}
	}


	public byte getAct(int actId) {
		int act;
		// Inverse of setAct for the example above: id 49 gives 49/4 = 12, which is above 7, so
		// (49-28)/8+7 = 9; id 26 gives 6, Died.
		if (actId / 4 <= 7) {
			act = actId / 4;
		} else {
			act = (actId - 28) / 8 + 7;
		}
		return (byte) act;
	}

	// 状态：0站立，1行走，2翻滚，3持武器，4攻击，5被击，6/7推，8/9拉，10死亡，12其他动作
	public void setState(byte sta) {
		// With HP at 0 or below, every state except STATE_DIED is refused, so a dead player cannot
		// be put into another pose.
		if (data[Data_CurHp] > 0 || sta == STATE_DIED) {
			actState = sta;
			if (actState == STATE_STAND) {
				speed = waitSpeed;
				setAct(Stand);
			} else if (actState == STATE_WALK) {
				speed = waitSpeed;
				setAct(Walk);
			} else if (actState == STATE_ROLL) {
				// Rolling is 1.5 times walking speed in integer arithmetic: a waitSpeed of 4 gives
				// 6 and 5 gives 7.
				speed = (byte) (waitSpeed * 3 / 2);
				setAct(Roll);
			} else if (actState == STATE_ARMS_STAND) {
				// Arms states read weapon without a null check, so they must only be set after a
				// weapon is selected. Each attack act is the weapon's stand act plus one.
				setAct(weapon.aniNum);
			} else if (actState == STATE_ARMS_ATK) {
				weapon.playSound();
				setAct(weapon.aniNum + 1);
			} else if (actState == STATE_BEATK) {
				setAct(Beatk);
			} else if (actState == STATE_PUSH || actState == STATE_PUSH_STAND) {
				speed = Box.moveSpeed;
				setAct(Push);
			} else if (actState == STATE_PULL || actState == STATE_PULL_STAND) {
				speed = Box.moveSpeed;
				setAct(Pull);
			} else if (actState == STATE_DIED) {
				setAct(Died);
			} else if (actState == STATE_OTHER) {

				// Plays the raw animation id that getStateByActId left in otherActId, bypassing
				// setAct's encoding of act and facing.
				ani.setAct(otherActId);
				ani.setFrame(0);
			}
			updNextFrameResult(actState);
		}
	}
	
	public byte getStateByActId(int actId) {
		byte result;
		// Decodes an animation id back into a state. For weapon acts it also switches the active
		// weapon.
		byte act = getAct(actId);
		if (act == Walk) {
			result = STATE_WALK;
		} else if (act == Roll) {
			result = STATE_ROLL;
		} else if (act == Stand) {
			result = STATE_STAND;
		} else if (act == Beatk) {
			result = STATE_BEATK;
		} else if (act == Push) {
			result = STATE_PUSH;
		} else if (act == Pull) {
			result = STATE_PULL;
		} else if (act == Died) {
			result = STATE_DIED;
		} else if (Tools.intArrContain(GunStand, act)) {
			setCurUseWeapon(getWeaponByAct(act));
			result = STATE_ARMS_STAND;
		} else if (Tools.intArrContain(GunAtk, act)) {
			setCurUseWeapon(getWeaponByAct(act));
			result = STATE_ARMS_ATK;
		} else {
			result = STATE_OTHER;
			otherActId = (short) actId;
		}
		return result;
	}

	public byte getDirByActId(int actId) {
		int dir = currentDirect;
		// Id 49 is not below 28, so (49-20)%8 = 5; id 26 gives 26%4 = 2. STATE_OTHER ids keep the
		// current facing. Because this calls getStateByActId, it shares that method's side
		// effects.
		if (getStateByActId(actId) != STATE_OTHER) {
			boolean fourDirAct = (actId / 4) <= 6;
			if (fourDirAct) {
				dir = actId % 4;
			} else {
				dir = (actId - 20) % 8;
			}
		}
		return (byte) dir;
	}

	private Weapon getWeaponByAct(byte act) {
		// Equipped weapons are searched before the bag, and the first weapon whose aniNum equals
		// act or act-1 wins. Null is returned when none matches.
		for (byte i = 0; curEquip != null && i < curEquip.length; i++) {
			if (curEquip[i] != null && curEquip[i].equipType == Equip.Type_Weapon) {
				Weapon wea = (Weapon) curEquip[i];
				if (wea.aniNum == act || wea.aniNum + 1 == act) {
					return wea;
				}
			}
		}
		for (byte i = 0; Data.teamEquip != null && i < Data.teamEquip.length; i++) {
			if (Data.teamEquip[i].equipType == Equip.Type_Weapon) {
				Weapon wea = (Weapon) Data.teamEquip[i];
				if (wea.aniNum == act || wea.aniNum + 1 == act) {
					return wea;
				}
			}
		}
		System.out.println("getWeaponByAct 背包中未找到需要的武器");
		return null;
	}

	private void setAimSprite() {
		// Targets are tracked only for non-knife weapons. A target is cleared outside the two arms
		// states, and during an attack the current target is kept as it is.
		if (weapon != null && weapon.weaponType != Weapon.Weapon_Knife && Game.spriteLayer != null) {
			if (actState != STATE_ARMS_STAND && actState != STATE_ARMS_ATK) {
				if (aimSprite != null) {
					aimSprite = null;
				}
			} else if (actState == STATE_ARMS_STAND) {
				if (aimSprite != null) {
					int dis = Tools.getDistance(xPosition, yPosition, aimSprite.xPosition, aimSprite.yPosition);
					if (checkCanUseAimSprite(aimSprite) && dis < ((Gun) weapon).aimRange) {
						return;
					} else {
						aimSprite = null;
					}
				}
				if (aimSprite == null) {
					// Zero in curShortestDis means no candidate yet. Each valid layer within
					// Gun.aimRange that is nearer than the best so far replaces it, so the nearest
					// target wins.
					int curShortestDis = 0;
					int minDisIndex = -1;
					MyLayer[] layer = Game.spriteLayer.sprites;
					for (int i = 0; layer != null && i < layer.length; i++) {
						if (checkCanUseAimSprite(layer[i])) {
							int dis = Tools.getDistance(xPosition, yPosition, layer[i].xPosition, layer[i].yPosition);
							if (dis < ((Gun) weapon).aimRange && (curShortestDis == 0 || dis < curShortestDis)) {
								minDisIndex = i;
								curShortestDis = dis;
							}
						}
					}
					if (minDisIndex >= 0) {
						aimSprite = layer[minDisIndex];
					}
				}
			}
		}
	}

	private boolean checkCanUseAimSprite(MyLayer layer) {
		boolean result = false;
		if (layer != null) {
			// Layer type 1 is a sprite, usable only as a visible, living, aimable enemy with a
			// be-attacked block. Type 12 is a box, usable only if it can explode and is closed.
			if (layer.layerType == 1) {// 精灵
				if (layer.visible && ((MySprite) layer).st == ST_ENEMY) {
					Enemy enemy = (Enemy) layer;
					if (enemy.checkCanAim() && enemy.actState != STATE_DIED && enemy.getBlock(Block_Beatk) != null) {
						result = true;
					}
				}
			} else if (layer.layerType == 12) {// 箱子
				Box box = (Box) layer;
				if (Tools.intArrContain(box.opType, Box.Op_Explode) && box.checkBoxState(Box.Ani_Close)) {
					result = true;
				}
			}
		}
		return result;
	}

	public boolean curWeaIsKnife() {
		boolean result = false;
		if (weapon != null) {
			if (weapon.weaponType == Weapon.Weapon_Knife) {// 近战武器
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}


	public short[] getAimPos() {
		short[] pos = null;
		if (aimSprite != null) {
			short[] beAtkBlock = aimSprite.getBlock(Block_Beatk);
			if (beAtkBlock == null) {
				beAtkBlock = aimSprite.getBlock(Block_Move);
				System.out.println("目标无被击碰撞框!!");
			} else {
				// Centre of the block, read as x, y, width and height: {10, 20, 30, 40} gives (25,
				// 40). A target without a be-attacked block yields null.
				pos = new short[]{(short) (beAtkBlock[0] + beAtkBlock[2] / 2),
						(short) (beAtkBlock[1] + beAtkBlock[3] / 2)};
			}
		}
		return pos;
	}

	// 攻击标志
	private void drawAim(Graphics g) {
		if (aimSprite != null) {
			short yPos = 0;
			if (aimSprite.layerType == 1) {
				Enemy enemy = (Enemy) aimSprite;
				// The marker act follows the enemy's HP share with integer division. With maxHp
				// 90, hp 29 shows act 2, hp 59 shows act 1 and hp 60 shows act 0.
				if (enemy.hp < enemy.maxHp / 3) {
					indAni.setAct(2);
				} else if (enemy.hp < enemy.maxHp * 2 / 3) {
					indAni.setAct(1);
				} else {
					indAni.setAct(0);
				}
				yPos = enemy.getSpriteTop();
			} else if (aimSprite.layerType == 12) {
				yPos = ((Box) aimSprite).getSpriteTop();
			}
			indAni.setPosition(aimSprite.xPosition, yPos);
			indAni.paint(g);
			// Advancing only on even thread steps plays the marker at half the frame rate.
			if (SceneCanvas.self.threadStep % 2 == 0) {
				indAni.nextFrame(true);
			}
		}
	}

	private void drawLoadBul(Graphics g) {
		if (weapon != null && weapon.weaponType != Weapon.Weapon_Knife) {
			if (((Gun) weapon).inAddBul()) {
				loadBul.setPosition(xPosition, getSpriteTop());
				loadBul.paint(g);
				if (SceneCanvas.self.threadStep % 2 == 0) {
					loadBul.nextFrame(true);
				}
			}
		}
	}
	
	private byte getDirByAim() {
		if (aimSprite != null) {
			int angle = getAngleToAim();
			// Splits angles into 45-degree sectors centred on 0, 45, 90 and so on. 0 is right (3),
			// 90 is down (0), 180 is left (2) and 270 is up (1); the diagonals are 4 to 7, so 40
			// degrees gives 7. An angle outside 0 to 359 keeps the current facing.
			if (angle >= 0 && angle < 25 || angle >= 340 && angle<=359) {
				return 3;
			} else if (angle >= 25 && angle < 70) {
				return 7;
			} else if (angle >= 70 && angle < 115) {
				return 0;
			} else if (angle >= 115 && angle < 160) {
				return 4;
			} else if (angle >= 160 && angle < 205) {
				return 2;
			} else if (angle >= 205 && angle < 250) {
				return 6;
			} else if (angle >= 250 && angle < 295) {
				return 1;
			} else if (angle >= 295 && angle < 340) {
				return 5;
			}
		}
		return currentDirect;
	}
	
	
	public short getDef() {
		short def = 0;
		// Without armour, defence is 0.
		if (curEquip[Equip.Pos_Armor] != null) {
			def = ((Armor) curEquip[Equip.Pos_Armor]).getDef();
		}
		return def;
	}

	public void beAtk(int atk, int bankX, int bankY, byte dir, int x, int y) {
		// Hits are ignored while the hurt animation plays or invincibility is active, and an atk
		// of 0 or less does nothing.
		if (actState != STATE_BEATK && !inInvincible) {
			if (atk > 0) {
				// atk 10 against def 4 costs 6 HP; atk 3 against def 5 still costs 1; atk 50
				// against 20 HP costs 20, so this step never takes HP below 0.
				int loseHp = atk - getDef();
				if (loseHp <= 0) {
					loseHp = 1;
				} else if (loseHp > data[Data_CurHp]) {
					loseHp = data[Data_CurHp];
				}
				if (Debug.Cheat_Kill) {
					loseHp = 0;
				}
				data[Data_CurHp] -= loseHp;
				// Both debug cheats act before the death check: Cheat_Kill zeroes the loss, and
				// Cheat_God refills HP whenever it would reach 0.
				if (Debug.Cheat_God && data[Data_CurHp] <= 0) {
					data[Data_CurHp] = data[Data_MaxHp];
				}
				setBlood(MyTools.getDirFromTable(MyTools.getAngleFromTable(dir), true), x, y);
				// The target is dropped on death, and the scene enters its died state once,
				// guarded by the actState check.
				if (data[Data_CurHp] <= 0 && actState != STATE_DIED) {
					aimSprite = null;
					setState(STATE_DIED);
					SceneCanvas.self.game.scene.intoDiedState();
				} else {
					setState(STATE_BEATK);
					// Knockback is scaled by the share of atk left after def, at least 1 as the damage
					// is: atk 10, def 4 and bankX 20 push by 12; atk 2, def 3 and bankX 20 by 10.
					MySprite.movePosAutoToBlock(this, Math.max(atk - getDef(), 1) * bankX / atk, Math.max(atk - getDef(), 1) * bankY / atk);
					// Further beAtk calls are ignored for 500 ms, until runInv in run clears the
					// flag.
					setInv(500);
					Scene.addBeatkSceneBlood();
				}
			}
		}
	}

	public void setInv(int time) {
		invincibleTime = time;
		startInvTime = System.currentTimeMillis();
		inInvincible = true;
	}

	private void runInv() {
		if (inInvincible && System.currentTimeMillis() - startInvTime >= invincibleTime) {
			inInvincible = false;
			invincibleTime = 0;
			startInvTime = 0;
		}
	}
	
	public void relive() {
		// Sets actState to 0 and calls setAct directly, bypassing setState, so speed and the
		// frame-result update are left as they were.
		recoverState();
		actState = Stand;
		setAct(actState);
	}

	public void recoverState() {
		data[Data_CurHp] = data[Data_MaxHp];
		data[Data_CurPhysical] = data[Data_MaxPhysical];
	}

	// 翻滚时不与敌人碰撞
	public boolean checkTacticsBySprite(MyLayer layer) {
		// Returns false for enemy sprites while rolling or during checkRoll's probe, and true for
		// everything else.
		boolean result = true;
		if (layer.layerType == 1) {
			MySprite role = (MySprite) layer;
			if (role.st == ST_ENEMY) {
				if (actState == STATE_ROLL || checkRollEnemy) {
					result = false;
				}
			}
		}
		return result;
	}

	public void addHp(int addValue) {
		// Clamped at the maximum only.
		data[Data_CurHp] += addValue;
		if (data[Data_CurHp] > data[Data_MaxHp]) {
			data[Data_CurHp] = data[Data_MaxHp];
		}
	}

	public void addPhy(int addValue) {
		data[Data_CurPhysical] += addValue;
		if (data[Data_CurPhysical] > data[Data_MaxPhysical]) {
			data[Data_CurPhysical] = data[Data_MaxPhysical];
		}
	}

	/**
	 * Writes position, facing, the four data ints, each equip slot, the active slot and the
	 * shortcut item. loadData must read them in exactly this order.
	 */
	private void saveData(DataOutputStream dos) throws IOException {
		Data.writeShort(dos, xPosition, "xPosition");
		Data.writeShort(dos, yPosition, "yPosition");
		Data.writeByte(dos, currentDirect, "currentDirect");
		byte i;
		for (i = 0; i < data.length; i++) {
			Data.writeInt(dos, data[i], "data");
		}
		// Each slot writes its equipment number followed by that equipment's own data, or a 0 for
		// an empty slot, which loadData treats as empty.
		for (i = 0; i < curEquip.length; i++) {
			if (curEquip[i] != null) {
				Data.writeShort(dos, curEquip[i].number, "number");
				curEquip[i].saveData(dos);
			} else {
				Data.writeShort(dos, (short) 0, "number");
			}
		}
		Data.writeByte(dos, curUseWeaponPos, "curUseWeaponPos");
		Data.writeInt(dos, shortCutItemNum, "shortcutItemNum");
	}

	private void loadData(DataInputStream dis) throws IOException {
		// 人物位置
		short xPos = Data.readShort(dis, "xPosition");
		short yPos = Data.readShort(dis, "yPosition");
		byte dir = Data.readByte(dis, "currentDirect");
		// Position and facing are applied to Data.player, the instance that load calls this method
		// on.
		Data.player.setPosition(xPos, yPos);
		Data.player.changeDirect(dir);
		isLoadGamePos = true;

		// 人物数据
		data = new int[DataLength];
		byte i;
		// data is replaced with a fresh array before it is filled from the stream.
		for (i = 0; i < data.length; i++) {
			data[i] = Data.readInt(dis, "data");
		}

		// 穿戴
		curEquip = new Equip[Equip.PosAmount];
		for (i = 0; i < curEquip.length; i++) {
			short number = Data.readShort(dis, "number");

			// A number above 0 is rebuilt with Equip.createEquipByNum and its own loadData before
			// putOnEquip fills the slot.
			if (number > 0) {
				Equip equip = Equip.createEquipByNum(number);
				equip.loadData(dis);
				putOnEquip(i, equip);
			}
		}
		curUseWeaponPos = Data.readByte(dis, "curUseWeaponPos");
		// Clearing weapon forces setCurUseWeapon to re-select even when the saved weapon has the
		// same id as the current one.
		weapon = null;
		setCurUseWeapon(curEquip[curUseWeaponPos]);
		shortCutItemNum = Data.readInt(dis, "shortcutItemNum");
	}

	public void removePoisoning() {
		inPoisoning = false;
		poiTime = 0;
		startPoiTime = 0;
	}

	/**
	 * poiTime is in seconds and is stored in a byte; run calls removePoisoning once it has
	 * elapsed.
	 */
	public void addPoisoning(int poiTime) {
		this.poiTime = (byte) poiTime;
		startPoiTime = System.currentTimeMillis();
		inPoisoning = true;
	}

	public void setShortcutItemNum(int shortcutItemNum) {
		this.shortCutItemNum = shortcutItemNum;
	}
	
	public int getShortcutItemNum() {
		return shortCutItemNum;
	}
	
	public boolean isInInfPhy() {
		return inInfPhy;
	}

	public static void drawKeyPrompt(Graphics g, int windowX, int windowY) {
		if (!SceneCanvas.self.game.eventManager.inEventAutoPlay) {
			boolean showPrompt = false;
			if (SceneCanvas.self.game.eventManager.checkManualPrompt()) {
				showPrompt = true;
			} else if (Mech.checkMechPrompt()) {
				showPrompt = true;
			}
			if (showPrompt) {
				// The graphics origin is shifted by the window offset so the prompt is drawn in
				// world coordinates over Data.player, then shifted back.
				g.translate(-windowX, -windowY);
				proButton3.setPosition(Data.player.xPosition, Data.player.getSpriteTop());
				proButton3.paint(g);
				if (SceneCanvas.self.threadStep % 3 == 0) {
					proButton3.nextFrame(true);
				}
				g.translate(windowX, windowY);
			}
		}
	}

	/**
	 * Each weapon has a stand act and an attack act one higher, matching setState's aniNum + 1 and
	 * getWeaponByAct's test.
	 */
	private static final byte KnifeStand			= 7;
	private static final byte KnifeAtk				= 8;
	private static final byte PistolStand			= 9;
	private static final byte PistolAtk				= 10;
	private static final byte ShootGunStand			= 11;
	private static final byte ShootGunAtk			= 12;
	private static final byte SmallMachineGunStand	= 13;
	private static final byte SmallMachineGunAtk	= 14;
	private static final byte BigMachinaGunStand	= 15;
	private static final byte BigMachinaGunAtk		= 16;
	private static final byte BazookaStand			= 17;
	private static final byte BazookaAtk			= 18;
	
	/**
	 * getStateByActId searches these to tell weapon stand acts from weapon attack acts.
	 */
	private static final byte[] GunStand = {KnifeStand, PistolStand, ShootGunStand, SmallMachineGunStand, BigMachinaGunStand, BazookaStand};
	private static final byte[] GunAtk = {KnifeAtk, PistolAtk, ShootGunAtk, SmallMachineGunAtk, BigMachinaGunAtk, BazookaAtk};
	
	// 保存游戏
	public static void save(DataOutputStream dos) throws IOException {
		Data.player.saveData(dos);
	}

	// 读取游戏
	public static void load(DataInputStream dis) throws IOException {
		Data.player.loadData(dis);
	}
	

	/**
	 * The player must have an active weapon.
	 */
	public static byte getWeaponType(MyPlayer player) {
		return player.weapon.weaponType;
	}	
	
	public static byte getAniActByWeaponType(byte weaponType) {
		// An unrecognised type returns 0, the Stand act.
		byte act = 0;
		if (weaponType == Weapon.Weapon_Knife) {// 刀
			act = KnifeStand;
		} else if (weaponType == Weapon.Weapon_Pistol) {// 手枪
			act = PistolStand;
		} else if (weaponType == Weapon.Weapon_ShootGun) {// 散弹枪
			act = ShootGunStand;
		} else if (weaponType == Weapon.Weapon_BigMachineGun) {// 大机枪
			act = BigMachinaGunStand;
		} else if (weaponType == Weapon.Weapon_Bazooka) {// 火箭筒
			act = BazookaStand;
		}  else if (weaponType == Weapon.Weapon_SmallMachinaGun) {// 小机枪
			act = SmallMachineGunStand;
		}
		return act;
	}

	public static void readGameRes() {
		// Must run before save, load or drawKeyPrompt, which use Data.player, and before the draw
		// methods that use the three static animations.
		Data.player = new MyPlayer(0, 0, 0);
		indAni = MyTools.loadAni(null, "/battle/indicator.av", MyTools.Pool_Game, true);
		proButton3 = MyTools.loadAni(null, "/battle/pro_button_3.av", MyTools.Pool_Game, true);
		loadBul = MyTools.loadAni(null, "/battle/loadbul.av", MyTools.Pool_Game, true);
	}
}
