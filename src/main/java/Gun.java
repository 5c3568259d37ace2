/*
 * Handles a firearm's ammunition and firing. atk puts the role into its attack state and, unless
 * ammo is infinite, spends one magazine round. run is called each tick: it spawns bullets and
 * shell casings during attack frames and completes a timed reload. Magazine rounds live in bulAm,
 * while reserve rounds sit in the shared team inventory through Item, so a reload returns the
 * partial magazine and then draws up to maxBulAm back out. Spread grows with consecutive shots
 * through a threshold table, and five one-time remodels change spread, range, ammo types, capacity
 * or attack, and are replayed from saved flags.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Gun extends Weapon {

	/**
	 * Indices into remItemState and the codes remould accepts.
	 */
	public static byte Rem_Dev = 0;
	public static byte Rem_GunShot = 1;
	public static byte Rem_SpeBul = 2;
	public static byte Rem_MaxBul = 3;
	public static byte Rem_Atk = 4;

	private short alreadyContinueAmount;// 已连射数量
	public short bulNum;
	private byte deviation;// 当前偏差值
	private boolean inAddBul;// 正在添加子弹
	private long startAddBulTime;// 开始添加子弹的时间
	public short aimRange;// 瞄准距离
	public short[] canUseBulNum;// 可用子弹编号集合
	private short bulAm;// 可用子弹数量
	public short[] curCanUseBulNum;// 当前可用子弹编号集合

	public boolean[] remItemState;// 改造道具效果

	public Gun(int num) {// num:id
		super(num);
		short index = GameData.getIndexByShort(GameData.Wea_Num, number);
		setDev();// 确定deviation
		// Aim range is 20% beyond firing range, e.g. gunShot 100 gives 120.
		aimRange = (short) (gunShot * 120 / 100);
		canUseBulNum = GameData.Wea_UseBul[index];
		bulAm = maxBulAm;// 默认子弹是满的
		curCanUseBulNum = new short[] { canUseBulNum[0] };
		// bulNum is still 0, so nothing returns to the inventory, and because bulAm already equals
		// maxBulAm, goAddBul starts no reload.
		setBulletType(canUseBulNum[0]);
		remItemState = new boolean[GameData.Trans_Num.length];
	}

	// 使用武器
	public void atk() {
		if (role.actState == MySprite.STATE_ARMS_STAND) {// 准备
			if (!inAddBul) {// 如果不是在换弹
				if (infiniteBul()) {
					role.setState(MySprite.STATE_ARMS_ATK);
				} else {
					if (bulAm > 0) {// 可以发射
						role.setState(MySprite.STATE_ARMS_ATK);
						bulAm--;
					}
					// Checked after firing too, so spending the last round starts the reload at
					// once.
					if (bulAm <= 0) {// 换弹
						goAddBul();
					}
				}
			}
		} else if (role.actState != MySprite.STATE_ARMS_ATK) {
			role.setState(MySprite.STATE_ARMS_STAND);
		}
	}

	public void run() {
		if (role != null && role.actState == MySprite.STATE_ARMS_ATK && role.checkThreadStep()) {
			checkFireByBlock();// 检测发射处和子弹
			checkCaseByBlock();// 检测弹壳处和弹壳
		}
		// A reload completes after addBulTime ms: the magazine takes the smaller of maxBulAm and
		// the stock, and that many rounds leave the inventory; e.g. 12 in stock with capacity 30
		// loads 12.
		if (inAddBul && System.currentTimeMillis() - startAddBulTime >= addBulTime) {
			short useBulAm = Item.getItemCount(bulNum);
			bulAm = useBulAm >= maxBulAm ? maxBulAm : useBulAm;
			Item.removeItem(bulNum, bulAm);// 扣除子弹
			inAddBul = false;
		}
	}

	public void setBulletType(int num) {
		if (bulNum != 0) {// 若已有子弹，则加回到背包
			Item.addItem(bulNum, bulAm);
			bulAm = 0;
		}
		bulNum = (short) num;
		goAddBul();
	}

	// 开始添加子弹
	public void goAddBul() {
		// Runs only when the magazine is short and stock exists; the partial magazine is returned
		// first, so run draws it back along with fresh rounds.
		if (bulAm < maxBulAm && Item.getItemCount(bulNum) > 0) {// 仓库有子弹可用
			Item.addItem(bulNum, bulAm);
			bulAm = 0;
			if (Item.getItemCount(bulNum) > 0) {
				inAddBul = true;
				startAddBulTime = System.currentTimeMillis();
			} else {
				System.out.println("没有这把枪的子弹可用！");
			}
		}
	}

	// 通过角色中的发射处检测发射子弹
	private void checkFireByBlock() {
		short[] gunBlock = role.getBlock(MySprite.Block_Atk);
		if (gunBlock != null) {
			short x = 0;
			short y = 0;
			// Picks the muzzle point on the box [x, y, w, h] by facing: 0 bottom centre, 1 top
			// centre, 2 left middle, 3 right middle, 4 bottom-left, 5 top-right, 6 top-left, 7
			// bottom-right.
			if (role.currentDirect == 0) {
				x = (short) (gunBlock[0] + gunBlock[2] / 2);
				y = (short) (gunBlock[1] + gunBlock[3]);
			} else if (role.currentDirect == 1) {
				x = (short) (gunBlock[0] + gunBlock[2] / 2);
				y = gunBlock[1];
			} else if (role.currentDirect == 2) {
				x = gunBlock[0];
				y = (short) (gunBlock[1] + gunBlock[3] / 2);
			} else if (role.currentDirect == 3) {
				x = (short) (gunBlock[0] + gunBlock[2]);
				y = (short) (gunBlock[1] + gunBlock[3] / 2);
			} else if (role.currentDirect == 4) {
				x = gunBlock[0];
				y = (short) (gunBlock[1] + gunBlock[3]);
			} else if (role.currentDirect == 5) {
				x = (short) (gunBlock[0] + gunBlock[2]);
				y = gunBlock[1];
			} else if (role.currentDirect == 6) {
				x = gunBlock[0];
				y = gunBlock[1];
			} else if (role.currentDirect == 7) {
				x = (short) (gunBlock[0] + gunBlock[2]);
				y = (short) (gunBlock[1] + gunBlock[3]);
			}

			short bulIndex = GameData.getIndexByShort(GameData.Bullet_Num, bulNum);// bulNum:现在子弹的id
			Music burstSound = SceneCanvas.getSoundByNum(GameData.Bullet_MusicEffectFile[bulIndex]);
			int angle = MyTools.getAngleFromTable(role.currentDirect);
			if (weaponType == Weapon_ShootGun) {// 若为霰弹枪
				byte spaceAngle = 5;
				// Seven pellets fan out 5 degrees apart: offset (i - 3) * 5 is -15 for i = 0, 0
				// for i = 3 and +15 for i = 6.
				for (int i = 0; i < ShootGunBulAm; i++) {// 7枚子弹
					Bullet.addBulToArr(role, bulNum, atk, beatBackDis, gunShot, x, y, angle + (i - 3) * spaceAngle, burstSound);
				}
			} else {
				if (aniNum == 5) {// 不计算偏差
					Bullet.addBulToArr(role, bulNum, atk, beatBackDis, gunShot, x, y, angle, burstSound);
				} else {
					// Otherwise the shot turns toward the role's aim point, if there is one, then
					// gets a random spread between -deviation and deviation.
					angle = angle_360(true, angle, x, y);
					angle += MyTools.getRandInt(-deviation, deviation);// 加入随机偏差
					Bullet.addBulToArr(role, bulNum, atk, beatBackDis, gunShot, x, y, angle, burstSound);
				}
			}
			startShake(role.currentDirect);// 震动枪
			addContinue();// 增加连射
		}
	}

	public void startShake(byte dir) {
		// Shakes opposite the facing: 0↔1, 2↔3, 4↔5, 6↔7, which the muzzle table places on
		// opposite sides. The pattern follows the player's weapon type, not this gun's.
		byte shakeDir = (byte) (dir % 2 == 0 ? dir + 1 : dir - 1);
		if (MyPlayer.getWeaponType(Data.player) == Weapon_Pistol) {
			Scene.startShake(Scene.Shake_Gun, shakeDir, new byte[] { 2, -1, 0 });
		} else if (MyPlayer.getWeaponType(Data.player) == Weapon_SmallMachinaGun || MyPlayer.getWeaponType(Data.player) == Weapon_BigMachineGun) {
			Scene.startShake(Scene.Shake_Gun, shakeDir, new byte[] { 3, 0 });
		} else if (MyPlayer.getWeaponType(Data.player) == Weapon_ShootGun) {
			Scene.startShake(Scene.Shake_Gun, shakeDir, new byte[] { 4, -2, 0 });
		} else if (MyPlayer.getWeaponType(Data.player) == Weapon_Bazooka) {
			Scene.startShake(Scene.Shake_Gun, shakeDir, new byte[] { 6, -3, 0 });
		}
	}

	// 相对0度角的角度
	private int angle_360(boolean isOpen, int angle, int x, int y) {
		if (isOpen) {
			short[] pos = role.getAimPos();
			if (pos != null) {
				angle = Tools.getAngleByLine(x, y, pos[0], pos[1]);
			}
		}
		return angle;
	}

	// 更新连射偏差信息
	public void updContunue(boolean inContinue) {
		// Leaving continuous fire resets the shot count, so spread returns to the first tier.
		if (!inContinue) {
			alreadyContinueAmount = 0;
		}
		setDev();
	}

	// 增加连射
	private void addContinue() {
		alreadyContinueAmount++;
	}

	// 设置连射偏差
	private void setDev() {
		if (deviationArr != null) {
			// deviationArr holds threshold/deviation pairs followed by one fallback, so a tiered
			// table has odd length of at least 3. The first pair whose threshold is at least the
			// shot count wins; e.g. {3, 2, 8, 5, 9} gives 2 for up to 3 shots, 5 for 4 to 8 and 9
			// beyond. Any other length uses only the last element.
			if (deviationArr.length > 1 && deviationArr.length % 2 == 1) {
				boolean use = false;
				for (byte i = 0; i <= (deviationArr.length - 3); i += 2) {
					if (alreadyContinueAmount <= deviationArr[i]) {
						deviation = deviationArr[i + 1];
						use = true;
						break;
					}
				}
				if (!use) {
					deviation = deviationArr[deviationArr.length - 1];
				}
			} else {
				deviation = deviationArr[deviationArr.length - 1];
			}
		}
	}

	// 检测弹壳发射处是否有弹壳
	private void checkCaseByBlock() {
		short[] caseBlock = role.getBlock(MySprite.Block_BulCase);
		if (caseBlock != null) {
			BulletCase.addBulletCase(role.currentDirect, caseBlock[0] + caseBlock[2] / 2, caseBlock[1] + caseBlock[3] / 2, role.yPosition);
		}
	}

	public short getBulAm() {
		return bulAm;
	}

	public short getBulNum() {
		return bulNum;
	}

	public boolean inAddBul() {
		return inAddBul;
	}

	// 对枪械进行改造
	public void remould(int index) {
		if (checkRem(index)) {
			System.out.println("已经改造的项目。");
			return;
		}
		remItemState[index] = true;
		String printStr = null;
		if (index == Rem_Dev) {
			// Halves every deviation value, meaning the odd indices and the final fallback, and
			// keeps the thresholds. Integer division turns 5 into 2. A gun without a table prints
			// its current deviation.
			byte dev = deviationArr != null ? deviationArr[deviationArr.length - 1] : deviation;
			printStr = "改造前精准度：" + dev + "  改造后精准度：" + dev / 2;
			for (byte i = 0; deviationArr != null && i < deviationArr.length; i++) {
				if (i % 2 == 1 || i == deviationArr.length - 1) {
					deviationArr[i] = (byte) (deviationArr[i] / 2);
				}
			}
			deviation = (byte) (deviation / 2);
		} else if (index == Rem_GunShot) {
			printStr = "改造前射程：" + gunShot + "  改造后射程：" + (gunShot + gunShot / 2);
			gunShot += gunShot / 2;
		} else if (index == Rem_SpeBul) {
			printStr = "改造前可用子弹集合长度：" + curCanUseBulNum.length + "  改造后可用子弹集合长度：" + canUseBulNum.length;
			curCanUseBulNum = canUseBulNum;
		} else if (index == Rem_MaxBul) {
			printStr = "改造前弹夹容量：" + maxBulAm + "  改造后弹夹容量：" + (maxBulAm + maxBulAm / 2);
			// Capacity grows by half, e.g. 30 to 45, without refilling the magazine.
			maxBulAm += maxBulAm / 2;
		} else if (index == Rem_Atk) {
			printStr = "改造前攻击力：" + atk + "  改造后攻击力：" + (atk + atk / 5);
			// Attack rises by a fifth, e.g. 100 to 120, before updAblity recomputes.
			atk += atk / 5;
			updAblity();// 更新能力
		}
		if (Equip.getEquipById(id) != null) {// 主角是否装备
			System.out.println(printStr);
		}
	}

	public boolean checkRem(int index) {
		boolean b;
		if (index < remItemState.length) {
			b = remItemState[index];
		} else {
			System.out.println("改造类型错误！ 错误码：" + index);
			b = false;
		}
		return b;
	}

	public void saveData(DataOutputStream dos) throws IOException {
		// Order is bulNum, bulAm, then one flag per remodel; loadData reads the same sequence.
		Data.writeShort(dos, bulNum, "gun");// 现在子弹编号
		Data.writeShort(dos, bulAm, "gun");
		for (byte i = 0; i < remItemState.length; i++) {
			Data.writeBoolean(dos, remItemState[i], "gun");
		}
	}

	public void loadData(DataInputStream dis) throws IOException {
		bulNum = Data.readShort(dis, "gun");
		bulAm = Data.readShort(dis, "gun");
		for (byte i = 0; i < remItemState.length; i++) {
			// Each saved flag is replayed through remould, which reapplies its stat change and
			// marks it applied.
			if (Data.readBoolean(dis, "gun")) {
				remould(i);
			}
		}
	}

	// 判断是否为无限子弹状态
	public static boolean infiniteBul() {
		return Data.isRecomModel() || Debug.Cheat_InfiniteBul;
	}
}
