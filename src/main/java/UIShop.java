/*
 * Runs a shop screen for weapons, armor or items, and keeps the static stock tables and per-shop
 * phase record that decide which goods each shop shows. readShopData fills the parallel stock
 * arrays from a tab-separated data file and registers each shop type and number in shopPhase at
 * phase 0; updShopPhase, saveData, loadData and clear later change or persist those phases.
 * readShopData has to run before a shop is built, because the constructor's refreshShopPan reads
 * the stock arrays to fill the ScrollPan with the goods for the shop's current phase. keyPressed
 * moves the selection and opens a jumping amount box. paint draws that box and, in item shops,
 * polls the arrow keys to change the amount. Confirming the box calls buy, which charges money and
 * adds the goods.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//商店界面
public class UIShop extends UI{

	//商店ui的窗口坐标和图标
	private int shopPanBgX, shopPanBgY, shopPanBgW, shopPanBgH;
	private int monBgX, monBgY, monBgW, monBgH;
	private int noteBgX, noteBgY, noteBgW, noteBgH;
	/**
	 * proX, proY and proLength are set only for weapon and armor shops, whose note area is halved
	 * so the right half can show equipment stats.
	 */
	private int itemNameX, itemNameY, proX, proY, proLength;
	private Image iconSell;
	
	private int amountX, amountY, amountW, amountH; //购买数量界面的窗口坐标
	/**
	 * Set to 1 when the amount box opens and to 0 when it closes; in item shops paint keeps it
	 * between 1 and what the team money can pay for.
	 */
	private int buyAm; //购买数量
	/**
	 * A new one is made each time the amount box opens; paint and keyPressed wait for its jumpOver
	 * before showing contents or taking input.
	 */
	private MyTools.JumpRect jumpRect;
	
	private byte shopType;    //1武器商店 2防具店 3道具店
	private byte shopNum; //商店编号
	private ScrollPan shopPan;
	private ScrollText shopNoteSt; //商品介绍文字框
	private MyTools.ScrollStr nameSs; //物品名称的滚动字符串
	private Image arrowW;
	
	private boolean inChooseAm; //是否在选择购买装备数量
	
	//商店数据
	//武器商店 编号，分类1,装备列表
	private static byte[] WeaShop_Num;
	private static byte[] WeaShop_Phase; //编号阶段
	private static short[][] WeaShop_Goods;
	
	//防具商店 编号，分类1,装备列表
	private static byte[] ArmShop_Num;
	private static byte[] ArmShop_Phase; //编号阶段
	private static short[][] ArmShop_Goods;
	
	//道具商店 编号,分类1,装备列表
	private static byte[] ItemShop_Num;
	private static byte[] ItemShop_Phase; //编号阶段
	private static short[][] ItemShop_Goods;
	
	/**
	 * Decides what the right soft key does and which bottom bar is drawn.
	 */
	private byte from;
	public static final byte from_inter=1; //从界面内部进入
	public static final byte from_exter=2; //从外部进入
	
	public static final byte Type_Weapon=1;
	public static final byte Type_Armor=2;
	public static final byte Type_Item=3;
	
	/**
	 * readShopData adds one row per type and number pair at phase 0; loadData replaces the whole
	 * array.
	 */
	public static byte[][] shopPhase; //商店背包阶段 记录商店已经更新到第几阶段（一些商品数量会根据剧情增减） 第1位是商店类型 第2位是商店编号 第3位是阶段（0代表普通咨询）
	
	public UIShop(byte shopType,byte shopNum,byte from){
		String config=GameData.getUiPosConfig("shop");
		iconSell=MyTools.loadImage(null, "/sys/iconsell.png", MyTools.Pool_Ui,true);
		arrowW=MyTools.loadImage(null, "/sys/arrow_w_2.png", MyTools.Pool_Ui,true);
		shopPanBgX=4;
		shopPanBgY=11;
		shopPanBgW=SceneCanvas.self.width-shopPanBgX*2;
		shopPanBgH=Tools.getIntProperty(config,"shopPanBgH");
		byte iconSize=Tools.getByteProperty(config,"iconSize");
		
		// The list is inset 10 pixels on each side of its background and starts 5 pixels below the
		// top-right widget.
		int shopPanW = shopPanBgW - 20;
		int shopPanX = shopPanBgX + (shopPanBgW - shopPanW) / 2;
		int shopPanY = getRightTopH() + 5;
		// Height is what remains of the background below shopPanY, minus a 5-pixel bottom margin.
		int shopPanH = shopPanBgH- (shopPanY-shopPanBgY + 5);
		
		monBgX=4;
		monBgW=SceneCanvas.self.width-monBgX*2;
		monBgH=Math.max(Tools.FONT_ROW_SPACE,getMoneyIconH());
		// Money bar sits above the bottom bar; for example, with height 320, bottom height 20 and
		// monBgH 16, monBgY is 320-20-5-16 = 279.
		monBgY=SceneCanvas.self.height-getBottomH()-5-monBgH;
		
		noteBgX=4;
		noteBgW=SceneCanvas.self.width-noteBgX*2;
		noteBgY=shopPanBgY+shopPanBgH+5;
		// Reduces to monBgY - noteBgY - 5, so the note box fills the gap between the shop panel
		// and the money bar.
		noteBgH=SceneCanvas.self.height-noteBgY-(SceneCanvas.self.height-monBgY)-5;
		itemNameX=noteBgX+8;
		itemNameY=noteBgY+7;
		int noteStX=itemNameX;
		int noteStW=noteBgW-16;
		// Description text starts below the name row and the price row that drawCurGoodsName
		// draws.
		int noteStY=itemNameY+Tools.FONT_ROW_SPACE+getMoneyIconH()+4;
		int noteStH=noteBgY+noteBgH-noteStY-10;
		if(shopType==UIShop.Type_Weapon||shopType==UIShop.Type_Armor) {
			noteStW=noteStW/2;
			proX=noteBgX+noteBgW/2+3;
			proY=itemNameY+2;
			// Stat bar length leaves room for the stat label and three blue digits.
			proLength=noteStW-(getWeaProW()+5)-MyTools.NumBlueW*3;
		}
		
		
		amountX=15;
		amountH=Tools.FONT_ROW_SPACE*7;
		amountY=(SceneCanvas.self.height-amountH)/2;
		amountW=SceneCanvas.self.width-amountX*2;
		
		this.shopType=shopType;
		this.shopNum=shopNum;
		shopPan = new ScrollPan(ScrollPan.Type_Icon,shopPanX,shopPanY,
				shopPanW, shopPanH, 8, iconSize,
				Graphics.HCENTER | Graphics.TOP);
		// refreshShopPan does nothing while shopPan is null, so it has to follow the ScrollPan
		// construction.
		refreshShopPan();
		
		shopNoteSt = new ScrollText((byte)2,//滚动方式
				noteStX, noteStY, //x,y
				noteStW, noteStH, //w,h
				0);
		//滚动文本的x坐标
		nameSs = new MyTools.ScrollStr("", itemNameX,itemNameY,noteStW,Tools.FONT_ROW_SPACE,0xffffff,0x243642,Graphics.TOP|Graphics.LEFT);
		
		// Has to come after shopNoteSt and nameSs exist: refreshShopNoteSp skips its work while
		// shopNoteSt is null and writes the name into nameSs.
		refreshShopNoteSp();
		this.from=from;
	}
	
	@Override
	public void paint(Graphics g) {
		
		g.setColor(0x35475f);
		g.fillRect(shopPanBgX,shopPanBgY,shopPanBgW,shopPanBgH);
		
		shopPan.paint(g);
		drawRect2(g, noteBgX, noteBgY, noteBgW, noteBgH, 
				noteBgY+5, noteBgH-8);
		
		drawCurGoodsName(g);
		shopNoteSt.paint(g);
		
		// Stats come from a new equipment object built from the selected number on every frame.
		if(shopType==Type_Weapon)
			drawWeaPro(g,(Weapon)(Equip.createEquipByNum(shopPan.getSelectItemNum())),null,proX,proY,proLength);
		else if(shopType==Type_Armor)
			drawArmorPro(g,(Armor)(Equip.createEquipByNum(shopPan.getSelectItemNum())),null,proX,proY,proLength);
		
		g.setColor(0x35475f);
		
		g.fillRect(monBgX,monBgY,monBgW,monBgH);
		// Stays null if shopType is none of the three type constants.
		String haveAm=null;
		int amColor=0x00;
		if(shopType==UIShop.Type_Item) {
			short itemAm=Item.getItemCount(shopPan.getSelectItemNum());
			if(itemAm>0)
				haveAm="背包里有"+itemAm+"个";
			else
				haveAm="背包里没有";
			amColor=0xffffff;
		}else if(shopType==UIShop.Type_Weapon || shopType==UIShop.Type_Armor) {
			// Equipment is shown only as owned (green) or not owned (red), since each piece is
			// bought once.
			if(Equip.checkHaveEquipByNum(shopPan.getSelectItemNum())) {
				haveAm="已拥有";
				amColor=0x00FF00;
			}else {
				haveAm="未拥有";
				amColor=0xFF0000;
			}
		}
		MyTools.drawShadowStr(g, haveAm,monBgX+3,monBgY+(monBgH-Tools.FONT_ROW_SPACE)/2, amColor, 0x00, Graphics.LEFT | Graphics.TOP);
		drawMoney(g, Data.teamMoney,monBgX+monBgW-10,monBgY+monBgH/2,Graphics.RIGHT | Graphics.VCENTER);
		drawRightTop(g);
		if(from==UIShop.from_exter) 
			drawBottom(g, TYPE_OkClose);
		else if(from==UIShop.from_inter)
			drawBottom(g, TYPE_OkReturn);
		
		//购买数量选择框
		if(inChooseAm) {
			// The box contents are drawn only after the jump animation finishes.
			jumpRect.drawJumpBgRect(g);
			if(jumpRect.jumpOver()){
				g.setColor(0xffffff);
				g.drawString("购买",amountX+amountW/2,amountY, Graphics.HCENTER | Graphics.TOP);
				g.drawLine(amountX+5, amountY+Tools.FONT_ROW_SPACE,amountX+amountW-5, amountY+Tools.FONT_ROW_SPACE);
				int itemY=amountY+Tools.FONT_ROW_SPACE+3;
				int titleX=amountX+10;
				int conX=titleX+Tools.FONT_W*4;
				g.drawString("购买",titleX,itemY,Graphics.LEFT | Graphics.TOP);
				g.drawString("单价",titleX,itemY+Tools.FONT_ROW_SPACE,Graphics.LEFT | Graphics.TOP);
				g.drawString("数量",titleX,itemY+Tools.FONT_ROW_SPACE*2,Graphics.LEFT | Graphics.TOP);
				g.drawString("总价",titleX,itemY+Tools.FONT_ROW_SPACE*3,Graphics.LEFT | Graphics.TOP);
				g.setColor(0x24fe00);
				g.drawString(shopPan.getSelectItemName(),conX,itemY,Graphics.LEFT | Graphics.TOP);
				g.setColor(0xffff00);
				g.drawString(""+getCurGoodsPrice(),conX,itemY+Tools.FONT_ROW_SPACE,Graphics.LEFT | Graphics.TOP);
				g.drawString(""+buyAm,conX,itemY+Tools.FONT_ROW_SPACE*2,Graphics.LEFT | Graphics.TOP);
				// Total is amount times unit price; for example, 3 units at 25 show 75.
				g.drawString(""+(buyAm*getCurGoodsPrice()),conX,itemY+Tools.FONT_ROW_SPACE*3,Graphics.LEFT | Graphics.TOP);
				drawStrOR(g, TYPE_OkReturn, "确认", "返回",
						amountX+5, amountY+amountH-1,
						amountX+amountW-5, amountY+amountH-1);
				
				// Only items are bought in quantity, so for equipment buyAm stays at the 1 set in
				// keyPressed. The arrow keys for the amount are polled here during painting, not
				// in keyPressed.
				if(shopType==UIShop.Type_Item) {
					// arrowW is drawn at half its width with index 0 left of the amount and index
					// 1 right of it, each pushed outward by the canvas shock offset.
					Tools.drawClipImg(g, arrowW,arrowW.getWidth()/2, arrowW.getHeight(), 0, conX-2-SceneCanvas.self.shock, itemY+Tools.FONT_ROW_SPACE*2+Tools.FONT_ROW_SPACE/2, Graphics.RIGHT | Graphics.VCENTER);
					Tools.drawClipImg(g, arrowW, arrowW.getWidth()/2, arrowW.getHeight(), 1, conX+Tools.myFont.stringWidth(""+buyAm)+2+SceneCanvas.self.shock, itemY+Tools.FONT_ROW_SPACE*2+Tools.FONT_ROW_SPACE/2, Graphics.LEFT | Graphics.VCENTER);
					if(SceneCanvas.self.checkPressedKey(Canvas.LEFT))
						buyAm-=1;
					else if(SceneCanvas.self.checkPressedKey(Canvas.RIGHT))
						buyAm+=1;
					else if(SceneCanvas.self.checkPressedKey(Canvas.UP))
						buyAm+=10;
					else if(SceneCanvas.self.checkPressedKey(Canvas.DOWN))
						buyAm-=10;
					// Clamps to at least 1 and at most the units the money covers; for example,
					// money 95 at price 20 caps the amount at 4 through integer division.
					if(buyAm<1)
						buyAm=1;
					
					else if(buyAm>(Data.teamMoney/getCurGoodsPrice())) {
						buyAm=(Data.teamMoney/getCurGoodsPrice());
					}
				}
				
			}
		}
	}
	
	//绘制当前选择的商品名
	private void drawCurGoodsName(Graphics g){
		nameSs.paint(g);
		// Price goes one text row plus 2 pixels below the scrolling name, at the same x.
		short priceX=(short)(itemNameX);
		short priceY=(short)(itemNameY+Tools.FONT_ROW_SPACE+2);
		drawMoney(g,getCurGoodsPrice(),priceX,priceY,Graphics.LEFT | Graphics.TOP);
	}

	@Override
	public void keyPressed(int key) {
		if(inChooseAm) {
			// Input is ignored until the box animation ends. FIRE confirms like the left soft
			// key. Either choice resets the amount and closes the box.
			if(jumpRect.jumpOver()&&(key==Key.LEFT_SOFT||key==Canvas.FIRE||key==Key.RIGHT_SOFT)) {
				if(key==Key.LEFT_SOFT||key==Canvas.FIRE) {
					buy();
				}	
				buyAm=0;
				jumpRect.clearJumpData();
				inChooseAm=false;
			}
		}else {
			if(key==Key.LEFT_SOFT||key==Canvas.FIRE) {
				// Weapons or armor already owned cannot be bought again.
				if((shopType==UIShop.Type_Weapon||shopType==UIShop.Type_Armor)&&Equip.checkHaveEquipByNum(shopPan.getSelectItemNum())){
					Message.showShortMsg("没有库存了！");
				}else {
					// The box opens only if at least one unit is affordable, so buyAm can start at
					// 1.
					if(Data.teamMoney>=getCurGoodsPrice()){
						buyAm=1;
						jumpRect=new MyTools.JumpRect(1,amountX,amountY,amountW,amountH,Graphics.HCENTER | Graphics.VCENTER);
						inChooseAm=true;
					}else{
						Message.showShortMsg("金钱不足");
					}	
				}
				
			}else if(key==Key.RIGHT_SOFT){
				// Leaving depends on the entry point: from outside the UI is closed, from inside
				// it goes back to the Menu_Sms screen.
				if(from==UIShop.from_exter) 
					leaveUI();
				else if(from==UIShop.from_inter)
					intoUI(Menu_Sms);
			}
			
			else if(key==Canvas.LEFT||key==Canvas.RIGHT||key==Canvas.UP||key==Canvas.DOWN){
				// After the selection moves, the name and description are rebuilt for the new
				// item.
				shopPan.itemAction(key, false);
				refreshShopNoteSp();
			}
		}
	}
	
	//购买
	public void buy(){
		Data.teamMoney-=getCurGoodsPrice()*buyAm;
		if(shopType==Type_Weapon){
			if(shopPan.getSelectItemNum()==21) {
				byte noHaveAm=0;
				for(byte i=0;i<GameData.Wea_Num.length;i++) {
					if(GameData.Wea_Num[i]!=21 && !Equip.checkHaveEquipByNum(GameData.Wea_Num[i])) {
						noHaveAm++;
					}
				}
				if(noHaveAm>0) {
					Message.showInfoMsg("非卖品，当获得所有武器后即可免费获得。（还需收集"+noHaveAm+"把武器）");
					return;
				}
			}
			// Equipment is added once whatever buyAm is; refreshShopPan then reloads the list so
			// the new piece gets the iconSell mark.
			Equip.addEquipToArr(shopPan.getSelectItemNum());
			refreshShopPan();
			
		}else if(shopType==Type_Armor){
			Equip.addEquipToArr(shopPan.getSelectItemNum());
			refreshShopPan();
		}else if(shopType==Type_Item){
			// Items are added in the chosen amount.
			Item.addItem(shopPan.getSelectItemNum(),buyAm);
		}
		StringBuffer sb=new StringBuffer();
		sb.append("获得 "+shopPan.getSelectItemName());
		if(shopType==UIShop.Type_Item)
			sb.append("x"+buyAm);
		Message.showInfoMsg(sb.toString());
	}
	
	//获得当前商品的价格
	private int getCurGoodsPrice(){
		int price=0;
		short curNum=shopPan.getSelectItemNum();
		if(shopType==UIShop.Type_Weapon){
			short index=GameData.getIndexByShort(GameData.Wea_Num, curNum);
			if(index>=0)
				price=GameData.Wea_Price[index];
			else
				System.out.println("不存在的武器编号："+curNum);		
		}else if(shopType==UIShop.Type_Armor){
			short index=GameData.getIndexByShort(GameData.Armor_Num, curNum);
			if(index>=0)
				price=GameData.Armor_Price[index];//防具店
			else
				System.out.println("不存在的防具编号："+curNum);	
		}else if(shopType==UIShop.Type_Item){
			short index=GameData.getIndexByShort(GameData.Item_Num, curNum);
			if(index>=0) {
				price=GameData.Item_Pirce[index];//道具店
				// Example: base 25 adds 25*10/100 = 2 for 27; base 5 adds 0, which is raised to 1
				// for 6.
				if(shopNum==GameData.smsItemShopNum) {  //随身商店是原售价的110%
					int addPrice=price*10/100;
					if(addPrice<=0) addPrice=1; //如果加价不足1，则加1
					price+=addPrice;
				}
			}else
				System.out.println("不存在的道具编号："+curNum);	
		}
		
		return price;
	}
	
	//添加商品
	private void refreshShopPan(){
		if(shopPan!=null){
			short saveIndex=0;
			if(shopPan.getSize()>0)
				saveIndex=shopPan.getSelectIndex();
			shopPan.clearItem();
			if (shopType == Type_Weapon) {
				for (byte i = 0; i < WeaShop_Num.length; i++) {
					// getPhase is evaluated for each row; break stops at the first match, so later
					// rows with the same number and phase are ignored.
					if (WeaShop_Num[i] == shopNum && WeaShop_Phase[i]==getPhase(shopType,shopNum)) {
						for (byte k = 0; WeaShop_Goods[i] != null
								&& k < WeaShop_Goods[i].length; k++) {
							short index=GameData.getIndexByShort(GameData.Wea_Num, WeaShop_Goods[i][k]);
							shopPan.addCommonItem(0,
									WeaShop_Goods[i][k], 1,
									GameData.Wea_Name[index],
									Equip.getEquipIconPosByNum(WeaShop_Goods[i][k]),
									Equip.checkHaveEquipByNum(WeaShop_Goods[i][k])?iconSell:null);
						}
						break;
					}
				}
			} else if(shopType==Type_Armor){
				for (byte i = 0; i < ArmShop_Num.length; i++) {
					if (ArmShop_Num[i] == shopNum && ArmShop_Phase[i]==getPhase(shopType,shopNum)) {
						for (byte k = 0; ArmShop_Goods[i] != null
								&& k < ArmShop_Goods[i].length; k++) {
							short index=GameData.getIndexByShort(GameData.Armor_Num, ArmShop_Goods[i][k]);
							shopPan.addCommonItem(0,
									ArmShop_Goods[i][k], 1,
									GameData.Armor_Name[index],
									GameData.Armor_ImgIcon[index],
									Equip.checkHaveEquipByNum(ArmShop_Goods[i][k])?iconSell:null);
							
						}
						break;
					}
				}
			}  else if(shopType==Type_Item){
				for (byte i = 0; i < ItemShop_Num.length; i++) {
					if (ItemShop_Num[i] == shopNum && ItemShop_Phase[i]==getPhase(shopType,shopNum)) {
						for (byte k = 0; ItemShop_Goods[i] != null
								&& k < ItemShop_Goods[i].length; k++) {
							short index=GameData.getIndexByShort(GameData.Item_Num, ItemShop_Goods[i][k]);
							// Item numbers missing from GameData are skipped with a console
							// message, not added.
							if(index>=0)
								shopPan.addCommonItem(0,
										ItemShop_Goods[i][k], 1,
										GameData.Item_Name[index],
										GameData.Item_ImgIcon[index],
										null);
							else
								System.out.println("不存在的道具编号:"+ItemShop_Goods[i][k]);
						}
						// Extra items for the portable shop are appended only when a matching
						// stock row was found.
						addSmsItem(); //给随身商店加入物品
						break;
					}
				}
			}
			// The index saved before clearing keeps the cursor in place after a purchase reloads
			// the list.
			shopPan.setSelectIndex(saveIndex);
		}
	}
	
	
	//将我队装备所用的子弹道具加入到shopPan中
	private void addSmsItem(){
		if(shopType==Type_Item && shopNum==GameData.smsItemShopNum){//如果是随身商店
			short[] addItemNum=null;
			for(byte i=0;i<Data.player.curEquip.length;i++){
				short[] bulArrNum=Equip.getBulNumArrByEquip(Data.player.curEquip[i]);
				for(byte k=0;bulArrNum!=null && k<bulArrNum.length;k++){
					if(bulArrNum[k]>0 && !Tools.intArrContain(addItemNum, bulArrNum[k]))
						addItemNum=Tools.addToShortArr(addItemNum, bulArrNum[k]);
				}
			}
			
			for(byte i=0;Data.teamEquip!=null && i<Data.teamEquip.length;i++){
				short[] bulArrNum=Equip.getBulNumArrByEquip(Data.teamEquip[i]);
				for(byte k=0;bulArrNum!=null && k<bulArrNum.length;k++){
					if(bulArrNum[k]>0 && !Tools.intArrContain(addItemNum, bulArrNum[k]))
						addItemNum=Tools.addToShortArr(addItemNum, bulArrNum[k]);
				}
			}
			
			for(byte i=0;addItemNum!=null && i<addItemNum.length;i++ ){
				short index=GameData.getIndexByShort(GameData.Item_Num, addItemNum[i]);
				if(index>=0)
					shopPan.addCommonItem(0,
							addItemNum[i], 1,
							GameData.Item_Name[index],
							GameData.Item_ImgIcon[index],
							null);
				else
					System.out.println("加入到随身商店的物品 编号错误："+addItemNum[i]);
			}
		}
	}
	
	/**
	 * Linear search by type and number; a pair that is not registered gives phase 0.
	 */
	private byte getPhase(byte type,byte num){
		for(byte i = 0; i < shopPhase.length; i++) {
			if(type==shopPhase[i][0] && num==shopPhase[i][1]){
				return shopPhase[i][2];
			}
		}
		return 0;
	}
	
	/**
	 * Updates the scrolling name and replaces the description text for the selected goods; noteStr
	 * stays null for a number missing from the table.
	 */
	private void refreshShopNoteSp(){
		if(shopNoteSt!=null){
			nameSs.setStr(shopPan.getSelectItemName());
			shopNoteSt.clearData();
			short curNum=shopPan.getSelectItemNum();
			String noteStr=null;
			if(shopType==UIShop.Type_Weapon){
				short index=GameData.getIndexByShort(GameData.Wea_Num, curNum);
				if(index>=0)
					noteStr=GameData.Wea_Note[index];//武器店描述
				else
					System.out.println("不存在的武器编号："+curNum);	
			}else if(shopType==UIShop.Type_Armor){
				short index=GameData.getIndexByShort(GameData.Armor_Num, curNum);
				if(index>=0)
					noteStr=GameData.Armor_Note[index];//防具店描述
				else
					System.out.println("不存在的防具编号："+curNum);	
			}else if(shopType==UIShop.Type_Item){
				short index=GameData.getIndexByShort(GameData.Item_Num, curNum);
				if(index>=0)
					noteStr=GameData.Item_Note[index];//道具描述
				else
					System.out.println("不存在的道具编号："+curNum);	
			}
			shopNoteSt.addDoubleString(noteStr,"|", Graphics.LEFT | Graphics.TOP, 0xaad0e5, 0x243642); 
		}
	}

	//读取商店数据
	public static void readShopData(){
		String fileText=Tools.readUTFFile("/data/shop.txt");
		String[][] weaShopLib=Tools.getStrLineArrEx2(fileText, "weapon:", "weaponEnd", null, "\t");
		String[][] armshopLib=Tools.getStrLineArrEx2(fileText, "armor:", "armorEnd", null, "\t");
		String[][] itemShopLib=Tools.getStrLineArrEx2(fileText, "item:", "itemEnd", null, "\t");
		
		//初始化
		for(byte i=0;weaShopLib!=null && i<weaShopLib.length;i++){
			WeaShop_Num=Tools.addToByteArr(WeaShop_Num, Tools.str2int(weaShopLib[i][0]));
			WeaShop_Phase=Tools.addToByteArr(WeaShop_Phase, Tools.str2int(weaShopLib[i][1]));
			WeaShop_Goods=Tools.addToShortArr2(WeaShop_Goods, Tools.splitStrToShortArr(weaShopLib[i][2], ","));
			
			// Registers the shop so getPhase, saveData and clear see it; addToShopPhaseArr ignores
			// pairs that are already registered.
			UIShop.addToShopPhaseArr(new byte[]{Type_Weapon,WeaShop_Num[i],WeaShop_Phase[i]});
		}
		for(byte i=0;armshopLib!=null && i<armshopLib.length;i++){
			ArmShop_Num=Tools.addToByteArr(ArmShop_Num, Tools.str2int(armshopLib[i][0]));
			ArmShop_Phase=Tools.addToByteArr(ArmShop_Phase, Tools.str2int(armshopLib[i][1]));
			ArmShop_Goods=Tools.addToShortArr2(ArmShop_Goods, Tools.splitStrToShortArr(armshopLib[i][2], ","));
			
			UIShop.addToShopPhaseArr(new byte[]{Type_Armor,ArmShop_Num[i],ArmShop_Phase[i]});
		}
		for(byte i=0;itemShopLib!=null && i<itemShopLib.length;i++){
			ItemShop_Num=Tools.addToByteArr(ItemShop_Num, Tools.str2int(itemShopLib[i][0]));
			ItemShop_Phase=Tools.addToByteArr(ItemShop_Phase, Tools.str2int(itemShopLib[i][1]));
			ItemShop_Goods=Tools.addToShortArr2(ItemShop_Goods, Tools.splitStrToShortArr(itemShopLib[i][2], ","));
			
			UIShop.addToShopPhaseArr(new byte[]{Type_Item,ItemShop_Num[i],ItemShop_Phase[i]});
		}
	}
	
	/**
	 * Adds the type and number pair only if no row has the same two bytes; the caller's array has
	 * its phase byte overwritten with 0 and is stored as the new row.
	 */
	public static void addToShopPhaseArr(byte[] data) {
		boolean add=true;
		for(byte i = 0; shopPhase!=null && i < shopPhase.length; i++) {
			if(data[0]==shopPhase[i][0] && data[1]==shopPhase[i][1]) {
				add=false;
				break;
			}
		}
		if(add) {
			data[2]=0;
			 shopPhase= Tools.addToByteArr2(shopPhase, data);
		}
	}
	
	/**
	 * Changes only a row that exists; a pair that is not registered is ignored.
	 */
	public static void updShopPhase(byte type,byte num,byte phase) {
		for(byte i = 0; i < shopPhase.length; i++) {
			if(type==shopPhase[i][0] && num==shopPhase[i][1]) {
				shopPhase[i][2]=phase;
				break;
			}
		}
	}
	
	/**
	 * Writes a count byte, then three bytes per row in type, number, phase order; loadData reads
	 * the same layout, so the two must change together. A null table is saved as count 0.
	 */
	public static void saveData(DataOutputStream dos)throws IOException{
		Data.writeByte(dos, (byte)(shopPhase!=null?shopPhase.length:0),"shop");
		for(byte i = 0; shopPhase!=null && i < shopPhase.length; i++) {
			Data.writeByte(dos,shopPhase[i][0], "shop");
			Data.writeByte(dos,shopPhase[i][1], "shop");
			Data.writeByte(dos,shopPhase[i][2], "shop");
		}
	}
	
	/**
	 * Replaces shopPhase with exactly the saved rows.
	 */
	public static void loadData(DataInputStream dis)throws IOException{
		byte length=Data.readByte(dis, "shop");
		shopPhase=new byte[length][3];
		for(byte i = 0; i < shopPhase.length; i++) {
			byte type=Data.readByte(dis,"shop");
			byte num=Data.readByte(dis,"shop");
			byte phaseB=Data.readByte(dis,"shop");
			shopPhase[i]=new byte[] {type,num,phaseB};
		}
	}
	
	/**
	 * Sets every phase back to 0 but keeps the registered rows.
	 */
	public static void clear() {
		for(byte i = 0; shopPhase!=null && i < shopPhase.length; i++) {
			shopPhase[i][2]=0;
		}
	}
	
}
