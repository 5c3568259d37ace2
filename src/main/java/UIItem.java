/*
 * Runs the inventory screen: three category tabs on the left filter the team's items into an icon
 * panel, with the chosen item's name and note below and team money in the corner. Key presses move
 * through three states: tab choice, item choice, and an option popup built from the item's type.
 * The popup's labels decide whether the item becomes the shortcut, is used or is discarded. After
 * each action the panel is rebuilt from Data.teamItems and the note is refreshed.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class UIItem extends UI {
	/**
	 * Tab index 0 to 2, matched against Type_Item, Type_Bullet and Type_mat when filtering.
	 */
	private byte chooseType;
	/**
	 * Option popup: set when entering State_Use and cleared by clearUseData, and painted whenever
	 * it is non-null.
	 */
	private MyTools.SelectPan operSp;
	
	private byte state;
	private final byte State_Type = 0;
	private final byte State_Item = 1;
	private final byte State_Use = 2;
	
	/**
	 * Type_Item lists item types 1, 2 and 4, Type_Bullet type 3, and Type_mat type 5.
	 */
	private final byte Type_Item = 0;
	private final byte Type_Bullet = 1;
	private final byte Type_mat = 2;
	
	private Image typeFontShow;
	private Image typeFontHidden;
	
	private String chooseItemName;
	
	private int bagBgY;
	private int bagBgH;
	private int typeSpY;
	private int typeX;
	private int typeY;
	private int typeW;
	private int typeH;
	private int bagBgX;
	private int bagBgW;
	private int bagBg2H;
	
	private int noteBgX;
	private int noteBgY;
	private int noteBgW;
	private int noteBgH;
	
	private ScrollPan itemPan;
	private ScrollText itemNoteSt;
	
	public UIItem() {
		String config = GameData.getUiPosConfig("item");
		typeFontShow = MyTools.loadImage(null, "/sys/itemtypeshow.png", MyTools.Pool_Ui, true);
		typeFontHidden = MyTools.loadImage(null, "/sys/itemtypehidden.png", MyTools.Pool_Ui, true);
		
		chooseItemName = "";
		bagBgY = 11;
		bagBgH = Tools.getIntProperty(config, "bagBgH");
		typeSpY = 5;
		typeX = 5;
		typeY = bagBgY + 1;
		typeW = typeFontShow.getWidth()/3 + 2;
		// Three tab boxes share bagBgH with two gaps, so bagBgH 150 gives (150 - 10 - 2)/3 = 46.
		typeH = (bagBgH - typeSpY * 2 - 2)/3;
		
		bagBgX = typeX + typeW + 6;
		bagBgW = (SceneCanvas.self.width - bagBgX) - typeX;
		// The inner panel leaves a bottom strip for money: bagBgH 150 with a 16 pixel icon gives
		// 120, and paint centres the money at bagBgY + 150 - 15.
		bagBg2H = bagBgH - getMoneyIconH() - 14;
		
		noteBgX = 4;
		noteBgY = bagBgY + bagBgH + 5;
		noteBgW = SceneCanvas.self.width - noteBgX*2;
		noteBgH = SceneCanvas.self.height - noteBgY - getBottomH() - 5;
		
		byte iconSize = Tools.getByteProperty(config, "iconSize");
		int itemPanW = bagBgW - 20;
		int itemPanX = bagBgX + (bagBgW - itemPanW)/2;
		int itemPanY = getRightTopH() + 5;
		// Panel height runs from just below the top-right area down to the inner panel's bottom,
		// less 5 pixels.
		int itemPanH = bagBg2H - (itemPanY - bagBgY + 5);
		itemPan = new ScrollPan(ScrollPan.Type_Icon, itemPanX, itemPanY, itemPanW, itemPanH, 8, iconSize, Graphics.HCENTER | Graphics.TOP);
		itemPan.setSelect(false);
		itemPan.setShowAmount(true);
		refreshItemPan();
		// The note text starts one font row down, leaving room for the item name drawn in paint.
		itemNoteSt = new ScrollText((byte) 2, noteBgX, noteBgY + Tools.FONT_ROW_SPACE , noteBgW, noteBgH - Tools.FONT_ROW_SPACE, 5);
	}
	
	@Override
	public void paint(Graphics g) {
		drawRect2(g, bagBgX, bagBgY, bagBgW, bagBgH, bagBgY + 5, bagBg2H);
		drawMoney(g, Data.teamMoney, bagBgX + bagBgW - 10, bagBgY + bagBgH - (bagBgH - bagBg2H)/2, Graphics.RIGHT | Graphics.VCENTER);
		g.setColor(53<<16 | 71<<8 | 95);
		g.fillRect(noteBgX, noteBgY, noteBgW, noteBgH);
		MyTools.drawShadowStr(g, chooseItemName, noteBgX + 5, noteBgY + 5, 0xfafafa, 0x243642, Graphics.LEFT | Graphics.TOP);
		itemNoteSt.paint(g);
		itemPan.paint(g);
		drawRightTop(g);
		drawBottom(g, TYPE_OkReturn);
		// The popup is drawn after the panels and bottom bar so it appears over them.
		drawUseRect(g);
		
		for (byte i = 0; i < 3; i++) {
			drawRect3(g, typeX, typeY + (typeSpY + typeH) * i, typeW, typeH, i == chooseType);
			Tools.drawClipImg(g, chooseImg(typeFontShow, typeFontHidden, i == chooseType), typeFontShow.getWidth()/3, typeFontShow.getHeight(), i, 
					typeX + typeW/2, typeY + typeH/2 + (typeSpY + typeH) * i, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	@Override
	public void keyPressed(int gameAction) {
		if (state == State_Type) {
			if (gameAction == Canvas.UP || gameAction == Canvas.DOWN) {
				chooseType = (byte)MyTools.itemAction(chooseType, 0, 2, gameAction, false);
				refreshItemPan();
			} else if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {
				// Item choice opens only when the tab has items.
				if (itemPan.getSize() > 0) {
					itemPan.setSelect(true);
					state = State_Item;
					refreshItemNote();
				} else {
					Message.showShortMsg("无此类型的物品！");
				}
			} else if (gameAction == Key.RIGHT_SOFT) {
				intoUI(Menu_State);
			}
		} else if (state == State_Item) {
			
			if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {	//确定操作
				short itemIndex = GameData.getIndexByShort(GameData.Item_Num, itemPan.getSelectItemNum());
				
				String[] useItem = null;
				// Options depend on item type: type 1 gets shortcut, use and discard, type 2 gets
				// use and discard, and types 3 and 5 get discard only; any other type opens no
				// popup, so the state stays the same.
				if (GameData.Item_Type[itemIndex] == 1) {
					useItem = new String[]{"快捷键", "使用", "丢弃"};
				} else if (GameData.Item_Type[itemIndex] == 2) {
					useItem = new String[]{"使用", "丢弃"};
				} else if (GameData.Item_Type[itemIndex] == 3 || GameData.Item_Type[itemIndex] == 5) {
					useItem = new String[]{"丢弃"};
				}
				if (useItem != null) {
					operSp = new MyTools.SelectPan(useItem);
					state = State_Use;
				}
			} else if (gameAction == Key.RIGHT_SOFT) {
				itemPan.setSelect(false);
				state = State_Type;
				refreshItemNote();
			} else {
				// Other keys move the selection, and the note follows it.
				itemPan.itemAction(gameAction, true);
				refreshItemNote();
			}
		} else if (state == State_Use) {
			if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {
				// The option is found by comparing its label with the same strings used to build
				// the popup.
				if (operSp.getSelect().equals("快捷键")) {
					Data.player.setShortcutItemNum(itemPan.getSelectItemNum());
					Message.showShortMsg("快捷物品：" + itemPan.getSelectItemName()); 
				} else if (operSp.getSelect().equals("使用")) {
					Item.useItem(itemPan.getSelectItemNum(), true);
				} else if (operSp.getSelect().equals("丢弃")) {
					Item.removeItem(itemPan.getSelectItemNum());
				}
				refreshItemPan();
				refreshItemNote();
				clearUseData();
				// clearUseData returns to item choice; when the tab's last item is gone, control
				// falls back to tab choice.
				if (itemPan.getSize() <= 0) {
					state = State_Type;
				}
			} else if (gameAction == Key.RIGHT_SOFT) {
				clearUseData();
			} else if (gameAction == Canvas.UP || gameAction == Canvas.DOWN) {
				operSp.action(gameAction, false);
			}
		}
	}
	
	private void drawUseRect(Graphics g) {
		if (operSp != null) {
			operSp.paint(g);
		}
	}
	
	private void clearUseData() {
		operSp = null;
		state = State_Item;
	}
	
	private void refreshItemPan() {
		if (itemPan != null) {
			// The index is read only from a non-empty panel; an empty one restores to 0.
			short saveIndex = 0;
			if (itemPan.getSize() > 0) {
				saveIndex = itemPan.getSelectIndex();
			}
			itemPan.clearItem();
			for (int i = 0; Data.teamItems != null && i < Data.teamItems.length; i++) {
				// Each teamItems row holds an item number at 0 and its amount at 1; numbers not
				// found in GameData are skipped.
				short itemIndex = GameData.getIndexByShort(GameData.Item_Num, Data.teamItems[i][0]);
				if (itemIndex >= 0) {
					boolean isType = false;
					if (chooseType == Type_Item) {
						if (GameData.Item_Type[itemIndex] == 1 || GameData.Item_Type[itemIndex] == 2 || GameData.Item_Type[itemIndex] == 4) {
							isType = true;
						}
					} else if (chooseType == Type_Bullet) {
						if (GameData.Item_Type[itemIndex] == 3) {
							isType = true;
						}
					} else if (chooseType == Type_mat) {
						if (GameData.Item_Type[itemIndex] == 5) {
							isType = true;
						}
					} else {
						isType = true;
					}
					if (isType) {
						itemPan.addCommonItem(0, Data.teamItems[i][0], Data.teamItems[i][1], 
								GameData.Item_Name[itemIndex], GameData.Item_ImgIcon[itemIndex], null);
					}
				}
			}
			itemPan.setSelectIndex(saveIndex);
		}
	}
	
	private void refreshItemNote() {
		itemNoteSt.clearData();
		chooseItemName = "";
		// Name and note are filled only while an item is selected; otherwise both stay empty.
		if (itemPan.getSize() > 0 && (state == State_Item || state == State_Use)) {
			short itemIndex = GameData.getIndexByShort(GameData.Item_Num, itemPan.getSelectItemNum());
			chooseItemName = GameData.Item_Name[itemIndex];
			itemNoteSt.addDoubleString(GameData.Item_Note[itemIndex], "|", Graphics.LEFT | Graphics.TOP, 0xaad0e5, 0x243642);
		}
	}
}
