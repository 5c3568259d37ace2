/*
 * Lets the player pick one of their own or the team's weapons (knives excluded) and buy remould
 * upgrades for it with money and materials. The screen has two states: in weapon state the arrow
 * keys move the gun panel and refreshGunRem rebuilds the list of remould options for the selected
 * gun; in remould state UP/DOWN move choIndex through that list. After every key press keyPressed
 * calls refreshComGun and refreshNote. These build a preview gun and the cost text, and
 * refreshNote also sets resFull, which the next confirm press reads. Costs are scaled by a
 * multiplier derived from the gun's base price.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 武器改造UI
 */
public class UIRemould extends UI {

	private static final byte STATE_WEAPON = 1;// 选择武器
	private static final byte STATE_REMOULD = 2;// 选择改造类型
	
	private byte state;// 当前状态
	private ScrollPan gunPan;// 滚动面板
	/**
	 * Position inside canRemIndexArr, not a remould index itself; canRemIndexArr[choIndex] gives
	 * the remould index.
	 */
	private byte choIndex;// 选择的改造

	private Gun remGun;// 当前选择的枪械
	/**
	 * Remould indexes into the GameData.Trans_* tables, in ascending order. Each one is also used
	 * as the frame row when drawing the option word images.
	 */
	private short[] canRemIndexArr;// 可改造的索引数组
	/**
	 * A freshly created copy of the selected gun carrying its applied remoulds plus the
	 * highlighted one, used as the comparison in drawWeaPro. It is null unless the highlighted
	 * remould has not yet been applied.
	 */
	private Gun comGun;//比较的枪械

	private ScrollText noteSt;//说明文本

	private Image remItemShowWord;//改造选项文字显示
	private Image remItemHiddenWord;//改造选项文字隐藏
	private Image finishIcon;//已改造的图标
	
	private int weaPanBgX;//武器面板背景起始x位置
	private int weaPanBgY;//武器面板背景起始y位置
	private int weaPanBgW;//武器面板背景宽度
	private int weaPanBgH;//武器面板背景高度
	/**
	 * Written only by refreshNote and read by the confirm key, so it reflects the costs shown at
	 * the last refresh.
	 */
	private boolean resFull;//消耗的资源是否足够
	private int remItemSpY;
	private int remItemX;
	private int remItemW;
	private int noteBgX;
	private int noteBgW;
	private int noteBgY;
	private int noteBgH;
	private int remItemY;
	private int remItemH;
	private int weaTitleX;
	private int weaTitleY;
	private int weaProX;
	private int weaProY;
	private int proLength;
	
	public UIRemould() {
		String config = GameData.getUiPosConfig("rem");
		remItemShowWord = MyTools.loadImage(null, "/sys/remitemshow.png", MyTools.Pool_Ui, true);
		remItemHiddenWord = MyTools.loadImage(null, "/sys/remitemhidden.png", MyTools.Pool_Ui, true);
		finishIcon = MyTools.loadImage(null, "/sys/iconfinish2.png", MyTools.Pool_Ui, true);
		
		weaPanBgX = 4;
		weaPanBgY = 11;
		weaPanBgW = SceneCanvas.self.width - weaPanBgX * 2;
		weaPanBgH = Tools.getIntProperty(config, "weaPanBgH");
		
		byte iconSize = Tools.getByteProperty(config, "iconSize");
		
		int weaPanW = weaPanBgW - 20;//武器面板宽度
		int weaPanX = weaPanBgX + (weaPanBgW - weaPanW) / 2;//武器面板起始x位置
		int weaPanY = getRightTopH() + 5;
		// Leaves a 5 px bottom margin between the panel and its background.
		int weaPanH = weaPanBgH - (weaPanY - weaPanBgY + 5);
		
		remItemSpY = 5;
		remItemX = weaPanBgX;
		remItemW = remItemShowWord.getWidth() + 4;//改造先项宽度
		noteBgX = remItemX + remItemW + 6;//说明背景起始x位置
		
		noteBgW = SceneCanvas.self.width - noteBgX - weaPanBgX;
		noteBgY = weaPanBgY + weaPanBgH + 8;//说明背景起始y位置
		noteBgH = SceneCanvas.self.height - noteBgY - getBottomH() - 5;//说明背景高度
		remItemY = noteBgY + 1;//改造选项起始y位置
		
		// The word images stack five frames vertically, so one frame is height/5. The option
		// height is the smaller of a frame plus 6 px and a fit of five rows into the note area.
		// With noteBgH 132, the fit is (132 - 4*5 - 2) / 5 = 22.
		byte maxItemH = (byte)(remItemShowWord.getHeight() / 5 + 6);//改造选项最大高度
		byte fitItemH = (byte)((noteBgH - remItemSpY * 4 - 2) / 5);//自适应的改造选项高度
		remItemH = Math.min(maxItemH, fitItemH);//改造选项高度
		
		weaTitleX = noteBgX + 7;
		weaTitleY = noteBgY + 10;
		
		weaProX = weaTitleX;
		weaProY = weaTitleY + Tools.FONT_ROW_SPACE;
		// Width left for property bars after the title indent, the property label plus 5 px, and
		// room for seven green digits.
		proLength = noteBgW - (weaTitleX - noteBgX) - (getWeaProW() + 5) - MyTools.NumGreenW * 7;
		
		gunPan = new ScrollPan(ScrollPan.Type_Icon, weaPanX, weaPanY, weaPanW, weaPanH, 8,
				iconSize, Graphics.HCENTER | Graphics.TOP);
		// The panel must be filled before refreshGunRem reads the selected item id.
		refreshWeaponPan();
		refreshGunRem();
		
		short noteStX = (short)weaProX;
		short noteStY = (short)(weaProY + getWeaProH() + 5);
		short noteStW = (short)(noteBgW - (weaTitleX - noteBgX) * 2);
		short noteStH = (short)(noteBgY + noteBgH - noteStY - 5);
		noteSt = new ScrollText((byte) 2, noteStX, noteStY, noteStW, noteStH, 0);
		
		gunPan.setSelect(true);
		state = STATE_WEAPON;
	}

	@Override
	public void paint(Graphics g) {
		g.setColor(0x35475f);
		// 武器面板背景
		g.fillRect(weaPanBgX, weaPanBgY, weaPanBgW, weaPanBgH);
		// 绘制滚动面板
		gunPan.paint(g);
		drawRect2(g, noteBgX, noteBgY, noteBgW, noteBgH, noteBgY + 10, noteBgH - 15);
		//武器名字
		MyTools.drawShadowStr(g, gunPan.getSelectItemName(), weaTitleX, weaTitleY, 0xffffff, 0x243642, Graphics.LEFT | Graphics.TOP);
		byte i;
		// Draws one row per offered remould. The remould index selects the clip row of the word
		// image, and the finish icon is overlaid if the gun already has that remould.
		for (i = 0; canRemIndexArr != null && i < canRemIndexArr.length; i++) {
			short offY = (short)((remItemH + remItemSpY) * i);
			short imgX = (short)(remItemX + remItemW / 2);
			short imgY = (short)(remItemY + remItemH / 2 + offY);
			boolean selected;
			if (state == STATE_REMOULD && i == choIndex) {
				selected = true;
			}
			else {
				selected = false;
			}
			drawRect3(g, remItemX, remItemY + offY, remItemW, remItemH, selected);
			Tools.drawClipImg(g, chooseImg(remItemShowWord, remItemHiddenWord, selected),
					remItemShowWord.getWidth(), remItemShowWord.getHeight() / 5, canRemIndexArr[i],
					imgX, imgY, Graphics.VCENTER | Graphics.HCENTER);
			if (remGun.checkRem(canRemIndexArr[i])) {
				g.drawImage(finishIcon, imgX, imgY, Graphics.VCENTER | Graphics.HCENTER);
			}
		}
		// In weapon state comGun has been cleared by refreshComGun, so only the gun's own stats
		// are shown.
		if (state == STATE_WEAPON) {
			drawWeaPro(g, remGun, comGun, weaProX, weaProY, proLength);
		}
		else if (state == STATE_REMOULD) {
			// An already applied remould shows plain stats. Otherwise only the property tied to
			// that remould index is previewed against comGun, along with the cost note.
			if (remGun.checkRem(canRemIndexArr[choIndex]) == true) {
				drawWeaPro(g, remGun, comGun, weaProX, weaProY, proLength);
			}
			else {
				if (canRemIndexArr[choIndex] == 0) {
					drawWeaProByIndex(g, remGun, comGun, weaProX, weaProY, proLength, 2);
				}
				else if (canRemIndexArr[choIndex] == 1) {
					drawWeaProByIndex(g, remGun, comGun, weaProX, weaProY, proLength, 4);
				}
				else if (canRemIndexArr[choIndex] == 2) {
					// Index 2 previews the ammo the gun can fire. The icons start from
					// canUseBulNum[1] and are placed 23 px apart.
					for (i = 1; i < remGun.canUseBulNum.length; i++) {
						short index = GameData.getIndexByShort(GameData.Item_Num, remGun.canUseBulNum[i]);
						byte[] iconPos = GameData.Item_ImgIcon[index];						
						UI.drawImgIcon(g, iconPos, weaProX + 23 * (i-1), weaProY, Graphics.LEFT | Graphics.TOP, false);
					}
				}
				else if (canRemIndexArr[choIndex] == 3) {
					drawWeaProByIndex(g, remGun, comGun, weaProX, weaProY, proLength, 0);
				}
				else if (canRemIndexArr[choIndex] == 4) {
					drawWeaProByIndex(g, remGun, comGun, weaProX, weaProY, proLength, 1);
				}
				noteSt.paint(g);
			}
		}
		drawRightTop(g);
		drawBottom(g, TYPE_OkClose);
	}

	@Override
	public void keyPressed(int keyCode) {
		if (state == STATE_WEAPON) {
			// FIRE confirms like the left soft key. Entering remould needs at least one gun
			// in the panel.
			if (keyCode == Key.LEFT_SOFT || keyCode == Canvas.FIRE) {
				// Without guns, refreshGunRem never set remGun or canRemIndexArr, so remould state
				// is not entered.
				if (gunPan.getSize() > 0) {
					gunPan.setShowChooseRect(false);
					state = STATE_REMOULD;
				}
			} else if (keyCode == Key.RIGHT_SOFT) {
				leaveUI();
			}
			else if (keyCode == Canvas.LEFT || keyCode == Canvas.RIGHT
					|| keyCode == Canvas.UP || keyCode == Canvas.DOWN) {
				// The panel moves first so refreshGunRem reads the newly selected gun; it also
				// resets choIndex to 0.
				gunPan.itemAction(keyCode, false);
				refreshGunRem();
			}
		} 
		else if (state == STATE_REMOULD) {
			// Only UP and DOWN move the choice; it is bounded by 0 and the last offered index.
			if (keyCode == Canvas.UP || keyCode == Canvas.DOWN) {
				choIndex = (byte)MyTools.itemAction(choIndex, 0, canRemIndexArr.length-1, keyCode, false);
			}
			else if (keyCode == Key.LEFT_SOFT || keyCode == Canvas.FIRE) {
				// The purchase proceeds only for an unapplied remould and when the last
				// refreshNote found enough resources. Pressing confirm on an applied remould with
				// full resources does nothing.
				if (remGun.checkRem(canRemIndexArr[choIndex]) == false && resFull) {//资源足够
					// Resources are taken before remould changes the gun. Afterwards checkRem is
					// true, so the refresh below clears comGun and the note.
					consumeRes();
					remGun.remould(canRemIndexArr[choIndex]);
					Message.showAlertMsg("改造成功", 500);
				}
				else if (!resFull) {
					Message.showShortMsg("所需材料不足！");
				}
			}
			else if (keyCode == Key.RIGHT_SOFT) {
				gunPan.setShowChooseRect(true);
				state = STATE_WEAPON;
			}
		}
		// Runs after every key in either state, which keeps comGun, the note and resFull in step
		// with the current selection.
		refreshComGun();
		refreshNote();
	}
	
	//刷新比较的枪械
	private void refreshComGun() {
		comGun = null;
		if (state == STATE_REMOULD && remGun.checkRem(canRemIndexArr[choIndex]) == false) {
			// A new gun is built from the panel item's number. The gun's applied remoulds are
			// replayed onto it by index via remItemState, then the candidate remould is added.
			comGun = (Gun)Equip.createEquipByNum(gunPan.getSelectItemNum());
			for (byte i = 0; i < remGun.remItemState.length; i++) {
				if (remGun.remItemState[i]) {//已改造
					comGun.remould(i);
				}
			}
			comGun.remould(canRemIndexArr[choIndex]);
		}
	}
	//刷新当前选择的枪械改造信息
	private void refreshGunRem() {
		// With an empty panel, only a message is printed and the previous remGun and options are
		// kept.
		if (gunPan.getSize() > 0) {
			remGun = (Gun)Equip.getEquipById(gunPan.getSelectItemId());// 当前选择的枪械
			canRemIndexArr = null;
			// A remould type is offered when its Trans_UseGun list contains the gun's weaponType.
			// Rem_MaxBul is skipped while Data.isRecomModel() is true.
			for (byte i = 0; i < GameData.Trans_Num.length; i++) {
				if (Tools.intArrContain(GameData.Trans_UseGun[i], remGun.weaponType)) {//支持枪械类型
					if (Data.isRecomModel() && i == Gun.Rem_MaxBul) {//推荐模式下不提供该项改造
						continue;
					}
					canRemIndexArr = Tools.addToShortArr(canRemIndexArr, i);
				}
			}
			choIndex = 0;
		}
		else {
			System.out.println("错误，人物身上没有武器！");
		}
	}

	// 刷新武器滚动面板
	private void refreshWeaponPan() {
		// 将所有可改造的枪添加到枪面板
		Equip[] equipArr = null;
		// Null slots and knives are skipped; only other weapons are added.
		for (int i = 0; i < Data.player.curEquip.length; i++) {
			if (Data.player.curEquip[i] != null && Data.player.curEquip[i].equipType == Equip.Type_Weapon &&
				((Weapon)Data.player.curEquip[i]).weaponType != Weapon.Weapon_Knife) {//该类型武器无法改造
				equipArr = Equip.addEquipToArr(equipArr, Data.player.curEquip[i]);
			}
		}

		for (int i = 0; Data.teamEquip != null && i < Data.teamEquip.length; i++) {
			if (Data.teamEquip[i].equipType == Equip.Type_Weapon &&
				((Weapon)Data.teamEquip[i]).weaponType != Weapon.Weapon_Knife) {
				equipArr = Equip.addEquipToArr(equipArr, Data.teamEquip[i]);
			}
		}
		equipArr = (Equip[]) Tools.sort(equipArr, 0);

		// Each panel item keeps the equip id, which refreshGunRem uses to fetch the real gun, and
		// the number, which refreshComGun uses to build a copy.
		for (int i = 0; equipArr != null && i < equipArr.length; i++) {
			gunPan.addCommonItem(equipArr[i].id, equipArr[i].number, 0,
					equipArr[i].name,  Equip.getEquipIconPosByNum(equipArr[i].number), null);
		}
	}

	private void refreshNote() {//刷新说明
		noteSt.clearData();
		if (state == STATE_REMOULD && !remGun.checkRem(canRemIndexArr[choIndex])) {//未进行该项改造
			short gunIndex = GameData.getIndexByShort(GameData.Wea_Num, remGun.number);
			short tranIndex = canRemIndexArr[choIndex];
			
			int gunPrice = GameData.Wea_Price[gunIndex];//枪的基础价格
			if (remGun.number == 21) {
				gunPrice = 15000;
			}
			// Rounds price/1000 up: a price of 2500 gives 2 + 1 = 3 and 3000 gives 3. Gun number
			// 21 is forced to a price of 15000, giving 15. consumeRes repeats this calculation and
			// must stay identical.
			byte times = (byte) (gunPrice / 1000 + (gunPrice % 1000 > 0 ? 1 : 0));// 该枪需要的改造材料倍数
			
			noteSt.addDoubleString("改造消耗：", "|", Graphics.LEFT | Graphics.TOP, 0xaad0e5, 0x243642);
			// Starts true, and any shortfall below turns it false. A remould with no consume
			// entries therefore counts as affordable.
			resFull = true;
			for (byte i = 0; GameData.Trans_Consume[tranIndex] != null && i < GameData.Trans_Consume[tranIndex].length; i++) {
				StringBuffer needNote = new StringBuffer();
				// Each consume entry begins with a type. Type 1 is money, with the amount at [1].
				// Type 2 is a material, with the item number at [1] and the count at [2]. Amounts
				// are multiplied by times and shown as "need / have", wrapped in a colour tag that
				// is red when short.
				if (GameData.Trans_Consume[tranIndex][i][0] == 1) {//金钱
					needNote.append("金钱：");
					if (Data.teamMoney >= GameData.Trans_Consume[tranIndex][i][1] * times) {
						needNote.append("<0xAAD0E5");
					}
					else {
						needNote.append("<0xF23131");
						resFull = false;//资源不足
					}
					needNote.append(GameData.Trans_Consume[tranIndex][i][1] * times
							+ " / " + Data.teamMoney + ">");
				}
				else if (GameData.Trans_Consume[tranIndex][i][0] == 2) {//材料
					short itemIndex = GameData.getIndexByShort(GameData.Item_Num, GameData.Trans_Consume[tranIndex][i][1]);
					needNote.append("材料：" + GameData.Item_Name[itemIndex] + " ");
					if (Item.getItemCount(GameData.Trans_Consume[tranIndex][i][1]) >= 
						GameData.Trans_Consume[tranIndex][i][2] * times) {
						needNote.append("<0xAAD0E5");
					}
					else {
						needNote.append("<0xF23131");
						resFull = false;//资源不足
					}
					needNote.append(GameData.Trans_Consume[tranIndex][i][2] * times + " / " + Item.getItemCount(GameData.Trans_Consume[tranIndex][i][1]) + ">");
				}
				noteSt.addDoubleString(needNote.toString(), "|", Graphics.LEFT | Graphics.TOP, 0xaad0e5, 0x243642);
			}
			
			StringBuffer abilityNote = new StringBuffer();
			abilityNote.append("说明：");
			// Index 2 lists the ammo names from canUseBulNum[1] on, using commas between them and
			// "和" before the last. Three names A, B, C give "A,B和C".
			if (canRemIndexArr[choIndex] == 2) {
				abilityNote.append("改造后具备发射"); 
				for (int i = 1; i < remGun.canUseBulNum.length; i++) {
					short index = GameData.getIndexByShort(GameData.Item_Num, remGun.canUseBulNum[i]);
					if (i > 1) {
						if (i == remGun.canUseBulNum.length-1) {
							abilityNote.append("和");
						}
						else {
							abilityNote.append(",");
						}
					}
					abilityNote.append(GameData.Item_Name[index]);
				}
				abilityNote.append("的能力");
			}
			else {
				abilityNote.append(GameData.Trans_Note[canRemIndexArr[choIndex]]);
			}
			noteSt.addDoubleString(abilityNote.toString(), "|", Graphics.LEFT | Graphics.TOP, 0xaad0e5, 0x243642);
		}
	}
	//消耗资源
	private void consumeRes() {
		// Deducts exactly what refreshNote displayed. It relies on choIndex and remGun being
		// unchanged since that refresh.
		short gunIndex = GameData.getIndexByShort(GameData.Wea_Num, remGun.number);
		short tranIndex = canRemIndexArr[choIndex];
		
		int gunPrice = GameData.Wea_Price[gunIndex];//枪的基础价格
		if (remGun.number == 21) {
			gunPrice = 15000;
		}
		byte times = (byte) (gunPrice / 1000 + (gunPrice % 1000 > 0 ? 1 : 0));// 该枪需要的改造材料倍数
		
		for (byte i = 0; GameData.Trans_Consume[tranIndex] != null && i < GameData.Trans_Consume[tranIndex].length; i++) {
			if (GameData.Trans_Consume[tranIndex][i][0] == 1) {//金钱
				Data.teamMoney -= GameData.Trans_Consume[tranIndex][i][1] * times;
			}
			else if (GameData.Trans_Consume[tranIndex][i][0] == 2) {//材料
				Item.removeItem(GameData.Trans_Consume[tranIndex][i][1], GameData.Trans_Consume[tranIndex][i][2] * times);
			}
		}
	}
}
