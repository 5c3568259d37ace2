/*
 * Runs the equipment screen: the player picks one of three equipment slots on the left, sees the
 * worn item's properties, and can swap equipment or change the bullet type of a gun. A state value
 * routes key presses among slot choice, bag choice and bullet choice. Each handler changes
 * Data.player, then rebuilds the bag and bullet panels and the note text from that shared player
 * data. The constructor derives all layout from the screen size and the "equip" UI config before
 * it builds the panels.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class UIEquip extends UI {
	/**
	 * Selected slot index into Data.player.curEquip, kept between 0 and 2 by the up/down handler;
	 * it also decides which equipment type the bag panel lists.
	 */
	private byte choosePos;
	/**
	 * Worn plus team equipment, sorted; built on the first refreshEquipPan call while it is still
	 * null and reused after that.
	 */
	private Equip[] equipArr;
	
	/**
	 * Key-handling modes stored in state: slot list, bag equipment panel, bullet panel.
	 */
	private final byte State_Cur = 0;
	private final byte State_Bag = 1;
	private final byte State_ChoBul = 2;
	
	/**
	 * Strips of three frames, one per slot, drawn by slot index; the show version marks the
	 * selected slot.
	 */
	private Image curEqShowFont;
	private Image curEqHiddenFont;
	private Image emptyIcon;
	private Image iconC;
	private Image iconEq;
	private int eqIconSize;

	private int bgY;
	private int bgH;
	private int curEqBgSpY;
	private int curEqBgX;
	private int curEqBgY;
	private int curEqBgW;
	private int curEqBgH;
	private int bgX;
	private int bgW;
	private int infoBgH;
	private boolean showName;
	private int proX;
	private int proY;
	private int proLength;

	private int bagBgY;
	private int bagBgH;

	private ScrollPan equipPan;
	private ScrollPan bulPan;
	private byte state;
	
	public UIEquip() {
		String config = GameData.getUiPosConfig("equip");
		curEqShowFont = MyTools.loadImage(null, "/sys/cureqshowfont.png", MyTools.Pool_Ui, true);
		curEqHiddenFont = MyTools.loadImage(null, "/sys/cureqhiddenfont.png", MyTools.Pool_Ui, true);
		emptyIcon = MyTools.loadImage(null, "/sys/emptyicon.png", MyTools.Pool_Ui, true);
		iconC = MyTools.loadImage(null, "/sys/iconC.png", MyTools.Pool_Ui, true);
		iconEq = MyTools.loadImage(null, "/sys/iconeq.png", MyTools.Pool_Ui, true);
		eqIconSize = emptyIcon.getHeight();

		bgY = 11;
		bgH = Tools.getIntProperty(config, "bgH");
		curEqBgSpY = 7;
		curEqBgX = 5;
		curEqBgY = bgY + 1;
		// A slot box fits one font frame (a third of the strip), one icon and 8 pixels of padding.
		curEqBgW = curEqShowFont.getWidth()/3 + eqIconSize + 8;
		// Three slot boxes share bgH with two gaps of curEqBgSpY, so bgH 100 gives (100 - 14 -
		// 2)/3 = 28.
		curEqBgH = (bgH - curEqBgSpY * 2 - 2)/3;
		

		// The info panel sits 6 pixels right of the slot column, and its width mirrors the slot
		// column's left margin on the right.
		bgX = curEqBgX + curEqBgW + 6;
		bgW = (SceneCanvas.self.width - bgX) - curEqBgX;
		infoBgH = Tools.getIntProperty(config, "infoBgH");
		showName = Tools.getByteProperty(config, "showName") == 1;
		proX = bgX + 10;
		// Property rows are centred vertically in the info area; when names are shown, one font
		// row on top is kept for the name label.
		if (showName) {
			proY = bgY + 5 + Tools.FONT_ROW_SPACE + (infoBgH - Tools.FONT_ROW_SPACE - getWeaProTotalH()) / 2;
		} else {
			proY = bgY + 5 + (infoBgH - getWeaProTotalH()) / 2;
		}
		// Bar length leaves room for the property label, five green digits and padding.
		proLength = bgW - (getWeaProW() + 5) - MyTools.NumGreenW * 5 - 20;
		
		int useBulPanX = proX;
		// Centres the bullet panel vertically in the space below the info area.
		int useBulPanY = bgY + 5 + infoBgH + (bgH - 5 - infoBgH - 20 - MyTools.NumBlueH - 2)/2;
		int useBulPanW = bgW - 20;
		int useBulPanH = eqIconSize;
		// The gap between bullet icons is capped at 20, so a 140 pixel panel gives min(20, 40) =
		// 20.
		int useBulPanSpX = Math.min(20, (useBulPanW - 60)/2);
		
		bagBgY = bgY + bgH + 8;
		bagBgH = SceneCanvas.self.height - bagBgY - getBottomH() - 5;
		
		int bagEqPanX = 10;
		int bagEqPanW = SceneCanvas.self.width - bagEqPanX*2;
		int bagEqPanY = bagBgY + (bagBgH - eqIconSize)/2;
		int bagEqPanH = eqIconSize;
		// Spacing allows about three icons per row and is capped at 40: width 220 with 30 pixel
		// icons gives min(43, 40) = 40.
		int bagEqPanSp = Math.min((bagEqPanW - eqIconSize*3)/3, 40);
		equipPan = new ScrollPan(ScrollPan.Type_Icon, bagEqPanX, bagEqPanY, bagEqPanW, bagEqPanH, bagEqPanSp, eqIconSize, Graphics.HCENTER | Graphics.TOP);
		equipPan.setSelect(false);
		equipPan.setShowName(showName);
		// The panels must exist before the refresh calls, and choosePos starts at 0, so the first
		// slot's lists are loaded.
		refreshEquipPan();
		
		bulPan = new ScrollPan(ScrollPan.Type_Icon, useBulPanX, useBulPanY, useBulPanW, useBulPanH, 
				useBulPanSpX, 20, Graphics.LEFT | Graphics.TOP);
		bulPan.setSelect(false);
		bulPan.setShowAmount(true);
		refreshUseBulPan();
		
		refreshNote();
		state = State_Cur;
	}
	
	@Override
	public void paint(Graphics g) {
		drawCur(g);
		drawBag(g);
		drawRightTop(g);
		drawBottom(g, TYPE_OkReturn);
	}

	private void drawCur(Graphics g) {
		drawRect2(g, bgX, bgY, bgW, bgH, bgY + 5, infoBgH);
		if (showName) {
			if (Data.player.curEquip[choosePos] != null) {
				String eqName = Data.player.curEquip[choosePos].name;
				g.setColor(0x62869e);
				g.fillRect(bgX + 5, bgY + 5, Tools.myFont.stringWidth(eqName) + 10, Tools.FONT_ROW_SPACE);
				MyTools.drawShadowStr(g, eqName, bgX + 5 + 5, bgY + 5, 0xffffff, 0, Graphics.LEFT | Graphics.TOP);
			}
		}
		// A bag item is looked up only in State_Bag, so the property drawers get a second item to
		// compare against only while the bag panel is active.
		Equip curEquip = Data.player.curEquip[choosePos];
		Equip bagEquip = null;
		if (state == State_Bag) {
			bagEquip = Equip.getEquipById(equipPan.getSelectItemId());
		}
		// The armor slot is cast to Armor and every other slot to Weapon.
		if (choosePos == Equip.Pos_Armor) {
			drawArmorPro(g, (Armor)curEquip, (Armor)bagEquip, proX, proY, proLength);
		} else {
			drawWeaPro(g, (Weapon)curEquip, (Weapon)bagEquip, proX, proY, proLength);
		}
		bulPan.paint(g);
		
		for (byte i = 0; i < Data.player.curEquip.length; i++) {
			drawRect3(g, curEqBgX, curEqBgY + (curEqBgSpY + curEqBgH) * i, curEqBgW, curEqBgH, i == choosePos);
			Tools.drawClipImg(g, chooseImg(curEqShowFont, curEqHiddenFont, i == choosePos), curEqShowFont.getWidth()/3, curEqShowFont.getHeight(), i, 
					curEqBgX + 3, curEqBgY + curEqBgH/2 + (curEqBgSpY + curEqBgH) * i, Graphics.LEFT | Graphics.VCENTER);
			
			// An empty slot uses frame 1 of the empty icon when selected and frame 0 otherwise.
			if (Data.player.curEquip[i] == null) {
				Tools.drawClipImg(g, emptyIcon, eqIconSize, eqIconSize, i == choosePos ? 1 : 0, 
						curEqBgX + 3 + curEqShowFont.getWidth()/3 + 2, curEqBgY + curEqBgH/2 + (curEqBgSpY + curEqBgH) * i, Graphics.LEFT | Graphics.VCENTER);
			} else {
				byte[] pos = Equip.getEquipIconPosByNum(Data.player.curEquip[i].number);
				drawImgIcon(g, pos, curEqBgX + 3 + curEqShowFont.getWidth()/3 + 2, curEqBgY + curEqBgH/2 + (curEqBgSpY + curEqBgH) * i, Graphics.LEFT | Graphics.VCENTER, i == choosePos);
				// iconC marks the slot that is the weapon in use, right-aligned just past the
				// icon's right edge.
				if (i == Data.player.curUseWeaponPos) {
					g.drawImage(iconC, curEqBgX + 3 + curEqShowFont.getWidth()/3 + 2 + eqIconSize + 2, 
							curEqBgY + curEqBgH/2 - eqIconSize/2 - 2 + (curEqBgSpY + curEqBgH) * i, Graphics.RIGHT | Graphics.TOP);
				}
			}
		}
	}

	private void drawBag(Graphics g) {
		g.setColor(53<<16 | 71<<8 | 95);
		g.fillRect(0, bagBgY, SceneCanvas.self.width, bagBgH);
		equipPan.rollPaint(g);
	}

	@Override
	public void keyPressed(int gameAction) {
		if (state == State_Cur) {
			// UP and DOWN move between slots 0 to 2.
			if (gameAction == Canvas.UP || gameAction == Canvas.DOWN) {
				choosePos = (byte)MyTools.itemAction(choosePos, 0, 2, gameAction, true);
				refreshEquipPan();
				refreshUseBulPan();
			} else if (gameAction == Canvas.RIGHT) {	//进入选择子弹
				// Bullet choice opens only when the slot's bullet panel has entries, which
				// refreshUseBulPan adds only for a non-knife weapon, so the Gun cast below has a
				// gun.
				if (bulPan.getSize() > 0) {
					bulPan.setSelect(true);
					state = State_ChoBul;
				}
			} else if (gameAction == Canvas.FIRE || gameAction == Key.LEFT_SOFT) {
				// Bag mode opens only if the bag panel has equipment of this slot's type;
				// otherwise a short message is shown.
				if (equipPan.getSize() > 0) {
					equipPan.setSelect(true);
					state = State_Bag;
				} else {
					Message.showShortMsg("背包中无该类型装备！");
				}
			} else if (gameAction == Key.RIGHT_SOFT) {
				intoUI(Menu_State);
			}
		} else if (state == State_ChoBul) {
			// LEFT on the first bullet, or the right soft key, leaves bullet choice.
			if ((gameAction == Canvas.LEFT && bulPan.getSelectIndex() == 0) || gameAction == Key.RIGHT_SOFT) {
				bulPan.setSelect(false);
				state = State_Cur;
			} else if (gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT) {		//左右
				bulPan.itemAction(gameAction, false);
			} else if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {	//确定操作
				Gun gun = (Gun)Data.player.curEquip[choosePos];
				// Switches only when a different bullet is chosen and the inventory holds at least
				// one; otherwise one of two short messages is shown.
				if (gun.bulNum != bulPan.getSelectItemNum()) {
					if (bulPan.getSelectItemAmount() > 0) {
						gun.setBulletType(bulPan.getSelectItemNum());
						refreshUseBulPan();
					} else {
						Message.showShortMsg("背包中没有此类型子弹！");
					}
				} else {
					Message.showShortMsg("正使用此类型子弹！");
				}
			}
		} else if (state == State_Bag && equipPan.noRoll()) {	//在背包装备选择
			if (gameAction == Key.RIGHT_SOFT) {
				equipPan.setSelect(false);
				state = State_Cur;
			} else if (gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT) {		//左右
				equipPan.rollKey(gameAction);
			} else if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {	//确定操作
				Equip choEquip = Equip.getEquipById(Data.teamEquip, equipPan.getSelectItemId());
				// An id not found in team equipment belongs to a worn item, so its slot is found
				// by id and that item is taken off (slot 0 if no worn id matches). Otherwise the
				// chosen item goes on the current slot, which becomes the weapon in use.
				if (choEquip == null) {
					byte usePos = 0;
					for (byte i = 0; i < Data.player.curEquip.length; i++) {
						if (Data.player.curEquip[i] != null) {
							if (equipPan.getSelectItemId() == Data.player.curEquip[i].id) {
								usePos = i;
							}
						}
					}
					Data.player.putOffEquip(usePos);
				}else {
					Data.player.putOnEquip(choosePos, choEquip);
					Data.player.setCurUseWeapon(choosePos);
				}
				// Both panels are rebuilt because the worn set and the current gun may have
				// changed.
				refreshUseBulPan();
				refreshEquipPan();
			}
		}
		// The note is refreshed after every key so it matches the new state and selection.
		refreshNote();
	}
	
	private void refreshEquipPan() {
		if (equipArr == null) {
			for (int i = 0; Data.player.curEquip != null && i < Data.player.curEquip.length; i++) {
				equipArr = Equip.addEquipToArr(equipArr, Data.player.curEquip[i]);
			}
			for (int i = 0; Data.teamEquip != null && i < Data.teamEquip.length; i++) {
				equipArr = Equip.addEquipToArr(equipArr, Data.teamEquip[i]);
			}
			equipArr = (Equip[])Tools.sort(equipArr, 0);
		}
		// Ids of worn items, used to mark them with iconEq in the list.
		int[] curEqIdArr = null;
		for (byte i = 0; i < Data.player.curEquip.length; i++) {
			if (Data.player.curEquip[i] != null) {
				curEqIdArr = Tools.addToIntArr(curEqIdArr, Data.player.curEquip[i].id);
			}
		}
		
		// The selection index is saved and restored so rebuilding the list keeps the cursor in
		// place.
		short seleceIndex = equipPan.getSelectIndex();
		equipPan.clearItem();
		for (int i = 0; equipArr != null && i < equipArr.length; i++) {
			// Only equipment whose type matches the chosen slot is listed.
			if (equipArr[i].equipType == Equip.getTypeFromPos(choosePos)) {
				equipPan.addCommonItem(equipArr[i].id, equipArr[i].number, 0, equipArr[i].name, 
						Equip.getEquipIconPosByNum(equipArr[i].number), Tools.intArrContain(curEqIdArr, equipArr[i].id) ? iconEq : null);
			}
		}
		equipPan.setSelectIndex(seleceIndex);
	}
	
	private void refreshUseBulPan() {
		short seleceIndex = bulPan.getSelectIndex();
		bulPan.clearItem();
		Equip equip = Data.player.curEquip[choosePos];
		
		// Only weapons other than the knife are treated as a Gun with selectable
		// bullets.
		if (equip != null && equip.equipType == Equip.Type_Weapon && ((Weapon)equip).weaponType != Weapon.Weapon_Knife) {
			Gun gun = (Gun)equip;
			// Adds one entry per bullet number the gun accepts, with the inventory count as its
			// amount; the bullet loaded now gets iconEq.
			for (byte i = 0; i < gun.curCanUseBulNum.length; i++) {
				int num = gun.curCanUseBulNum[i];
				int amount = Item.getItemCount(num);
				short index = GameData.getIndexByShort(GameData.Item_Num, num);
				String name = GameData.Item_Name[index];
				byte[] iconPos = GameData.Item_ImgIcon[index];
				bulPan.addCommonItem(0, num, amount, name, iconPos, gun.getBulNum() == num ? iconEq : null);
			}
		}
		bulPan.setSelectIndex(seleceIndex);
	}
	
	private void refreshNote() {
		// In slot and bag modes the note describes the worn item or the bag selection; number 0
		// means there is nothing to describe and clears the text.
		if (state == State_Cur || state == State_Bag) {
			short showNum = 0;
			if (state == State_Cur) {
				if (Data.player.curEquip[choosePos] != null) {
					showNum = Data.player.curEquip[choosePos].number;
				}
			} else if (state == State_Bag) {
				showNum = equipPan.getSelectItemNum();
			}
			if (showNum > 0) {
				StringBuffer sb = new StringBuffer();
				// The name prefix is added only when names are not already drawn above the
				// properties.
				if (!showName) {
					sb.append(Equip.getEquipNameByNum(showNum)).append("：");
				}
				sb.append(Equip.getEquipNoteByNum(showNum));
				ss.setStr(sb.toString());
			} else {
				ss.setStr("");
			}
		} else if (state == State_ChoBul) {
			// In bullet mode the note comes from the item tables; an index below 0 clears it.
			short itemIndex = GameData.getIndexByShort(GameData.Item_Num, bulPan.getSelectItemNum());
			if (itemIndex >= 0) {
				ss.setStr(GameData.Item_Name[itemIndex] + "：" + GameData.Item_Note[itemIndex]);
			} else {
				ss.setStr("");
			}
		}
	}
}
