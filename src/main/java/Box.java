/*
 * Keeps the scene's boxes: a tab-separated table read once by readBoxData becomes Box objects in
 * Game.boxArr through addBoxArrBySceneNum, and runBox animates them each tick. A box whose type
 * can fracture or explode opens when an attack area overlaps it. Opening spawns its items, can
 * damage enemies, the player and other boxes, and ends by recording the box number in
 * Data.openedBoxNumArr. Pushing is tracked in static state (inMove, moveBoxIndex, canMoveDirArr,
 * roleDirByBox), which checkBoxCanMove sets, moveBox and drawBoxPrompt read, and clearBoxMoveData
 * resets. readGameRes must run before drawBoxPrompt, and readBoxData before addBoxArrBySceneNum.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Each instance wraps one Animate whose act ID also serves as the open state: Ani_Close,
 * Ani_Opening or Ani_Open.
 */
public class Box extends MyLayer {
	/**
	 * Table number of this box, used to find its items, to record it as opened and to skip itself
	 * when its blast checks other boxes.
	 */
	private short number;
	/**
	 * Assigned the type's Type_InType array itself, so every box of one type shares this array.
	 */
	public byte[] opType;
	
	/**
	 * Index into Game.boxArr, -1 when no box is being pushed.
	 */
	public static short moveBoxIndex = -1;// 当前移动箱子编号
	public static byte moveSpeed = 1;// 移动速度
	/**
	 * Holds {2, 3} for a horizontal push and {0, 1} for a vertical one; null when not pushing.
	 */
	public static byte[] canMoveDirArr;
	public static byte roleDirByBox;// 角色相对箱子所处的方向，即按移动方向键时，角色会移动到该方向
	public static boolean inMove;
	private static final byte Condition_Phase = 1;// 条件：关卡
	private static final byte Condition_Event = 2;// 条件：剧情会话
	
	/**
	 * The Box_ arrays are parallel, one entry per row of the file's box: section, all at the same
	 * index.
	 */
	private static short[] Box_SceneNum;// 场景编号
	private static short[] Box_Num;// 编号
	private static byte[] Box_Type;// 所属种类
	private static short[][] Box_Pos;// xy
	private static byte[] Box_Visible;// 是否默认可见
	private static byte[] Box_Dir;// 默认方向
	/**
	 * Box_Item and Box_VisibleCond entries stay null when their file column is "0".
	 */
	private static short[][][] Box_Item;// 箱子里的物品
	private static short[][][] Box_VisibleCond;// 可见条件：条件类型[关卡编号|剧情编号],关卡编号.....
	
	/**
	 * The Type_ arrays are parallel per row of the type: section; rows are found by matching
	 * Type_Num.
	 */
	private static byte[] Type_Num;// 种类编号
	private static String[] Type_File;// 文件名
	private static byte[][] Type_InType;// 可执行操作
	/**
	 * Element 0 equal to 1 sets moveToFloor; element 1, when present, becomes explodeAtk.
	 */
	private static short[][] Type_Extend;// 扩展参数

//==================================================================动作
	public final static byte Block_Move = 1;// 箱子本体block
	public final static byte Block_BeAtk = 2;// 箱子被攻击的block
	public final static byte Block_Atk = 3;// 箱子攻击的block
	public final static byte Block_BeMove = 4;// 可移动箱子的操作区域block
	
	public final static byte Op_Move = 1; // 可移动
	public final static byte Op_Explode = 2; // 可爆炸
	public final static byte Op_Fracture = 3; // 可破碎

	// 动画事件
	public final static byte Ani_Close = 0;// 宝箱关闭的动画
	public final static byte Ani_Opening = 1;// 开启中的动画
	public final static byte Ani_Open = 2;// 宝箱开启的动画
	
	private static Animate proArrow;
	private static Animate proButton3;
	
	private short explodeAtk;// 爆炸攻击力
	private short burnAtk;// 燃烧攻击力
	/**
	 * The first attacking frame shakes the scene and uses explodeAtk, later frames use burnAtk.
	 */
	private boolean exploded;

	private boolean moveToFloor;
	
	private Box(Animate ani) {
		super();
		type = 1;
		layerType = 12;
		this.ani = ani;
		id = Data.getMaxID();
	}

	/**
	 * Acts every third thread step. While opening, frames advance without looping, and explosive
	 * types hit everything overlapping the current frame's attack block. Any other act loops.
	 */
	private void run() {
		if (SceneCanvas.self.threadStep % 3 == 0) {
			if (ani.getActID() == Ani_Opening) {
				ani.nextFrame(false);
				if (Tools.intArrContain(opType, Op_Explode)) {
					// Frames without an attack block are skipped, so damage happens only on frames
					// that define one.
					short[] atkBlock = getBlock(Block_Atk);
					if (atkBlock != null) {
						
						short atk;
						if (!exploded) {
							Scene.startShake(Scene.Shake_Bomb, MySprite.DIR_LEFT_UP, new byte[] { 3, -3, 2, -2, 1, -1, 1, -1 });
							atk = explodeAtk;
							exploded = true;
						} else {
							atk = burnAtk;
						}
						for (int i = 0; i < Enemy.enemyVc.size(); i++) {
							Enemy enemy = ((Enemy) Enemy.enemyVc.elementAt(i));
							short[] enemyBeatkBlock = enemy.getBlock(MySprite.Block_Beatk);
							if (MyTools.checkBlocks(enemyBeatkBlock, atkBlock)) {
								// Knockback speed is atk / 10 along the angle from box to enemy,
								// e.g. atk 55 gives speed 5.
								long[] back = MyTools.getSpeedFromAngle(Tools.getAngleByLine(xPosition, yPosition, enemy.xPosition, enemy.yPosition), atk / 10);
								// Flips the facing code within its pair: even d becomes d + 1 and
								// odd d becomes d - 1, so 2 becomes 3 and 1 becomes 0.
								byte dir = (byte) (enemy.currentDirect % 2 == 0 ? enemy.currentDirect + 1 : enemy.currentDirect - 1);
								enemy.beAtk(atk, MyMath.toInt(back[0]), MyMath.toInt(back[1]), dir, 0, 0);
							}
						}
						// The player takes only atk / 10 and only when that is above zero, so atk
						// 95 deals 9 and atk below 10 deals nothing.
						if(MyTools.checkBlocks(Data.player.getBlock(MySprite.Block_Beatk), atkBlock) && atk/10>0){
							long[] back = MyTools.getSpeedFromAngle(Tools.getAngleByLine(xPosition, yPosition, Data.player.xPosition, Data.player.yPosition), atk/10);
							byte dir = (byte) (Data.player.currentDirect % 2 == 0 ? Data.player.currentDirect + 1 : Data.player.currentDirect - 1);
							Data.player.beAtk(atk/10, MyMath.toInt(back[0]), MyMath.toInt(back[1]), dir, 0, 0);
						}
						// Chain reaction: other boxes overlapping the blast get operation(), so a
						// closed explosive box there starts its own opening.
						for(int i=0; Game.boxArr!=null && i<Game.boxArr.length; i++){
							if(Game.boxArr[i].number != number){
								checkBoxBeatk(Game.boxArr[i], atkBlock);
							}
						}
					}
				}
				// The last frame ends the opening. operationEnd switches to Ani_Open, so this
				// branch stops running afterwards.
				if (ani.getFrame() >= ani.getFrameLength() - 1) {
					operationEnd();
				}
			} else {
				ani.nextFrame(true);
			}
		}
	}
	
	@Override
	public void paint(Graphics g) {
		if (ani != null) {
			ani.paint(g);
		}
	}
	
	@Override
	public void paintBlock(Graphics g) {
		if (ani != null) {
			ani.paintBlock(g);
		}
	}
	
	@Override
	public short[] getBlock(int blockType) {
		if (blockType == Block_Atk) {
			return ani.getBlockByActFrame(ani.getActID(), ani.getFrame(), blockType);
		}
		return ani.getBlockByActFrame(ani.getActID(), 0, blockType);
	}

	@Override
	public short[] getMaxSize() {
		return ani.getMaxSize();
	}

	/**
	 * Only a closed box of a fracture or explode type opens. A box already opening or open ignores
	 * further hits, so its items are created once.
	 */
	private void operation() {
		Tools.intArrContain(opType, Op_Move);
		if (ani.getActID() == Ani_Close && (Tools.intArrContain(opType, Op_Fracture) || Tools.intArrContain(opType, Op_Explode))) {
			setAct(Ani_Opening);
			createItem(number);
		}
	}

	/**
	 * 
	 * @Title: operationEnd
	 * @Description:箱子操作完成，加入到已开启的箱子列表，
	 * @return: void
	 */
	private void operationEnd() {
		Tools.intArrContain(opType, Op_Move);
		if (Tools.intArrContain(opType, Op_Fracture) || Tools.intArrContain(opType, Op_Explode)) {
			setAct(Ani_Open);
			if(moveToFloor){
				Game.spriteLayer.moveGroundToFloorLayer(this);
			}
			// 已开启的箱子加入数组
			Data.openedBoxNumArr = Tools.addToShortArr(Data.openedBoxNumArr, number);
		}
	}
	
	/**
	 * Finds the table row by box number and drops each item group at the box position. A row with
	 * no items creates nothing.
	 */
	private void createItem(short number){
		short index = GameData.getIndexByShort(Box_Num, number);
		for(int i=0; Box_Item[index]!=null && i<Box_Item[index].length; i++ ){
			GG.addGGToGroundVector(Box_Item[index][i], xPosition, yPosition, true);
		}
	}

	/**
	 * Resets to frame 0 so an opening always plays from its start.
	 */
	private void setAct(byte num) {
		ani.setAct(num);
		ani.setFrame(0);
	}

	@Override
	public void setPosition(int x, int y) {
		xPosition = (short) x;
		yPosition = (short) y;
		ani.setPosition(x, y);
	}

	/**
	 * Direction codes: 2 left, 3 right, 1 up, 0 down, moveSpeed pixels per call. Any other code
	 * still sets currentDirect but moves by zero.
	 */
	private void move(byte dir) {
		currentDirect = dir;
		int moveW = 0, moveH = 0;
		if (currentDirect == 2) {
			moveW = -moveSpeed;
		} else if (currentDirect == 3) {
			moveW = moveSpeed;
		} else if (currentDirect == 1) {
			moveH = -moveSpeed;
		} else if (currentDirect == 0) {
			moveH = moveSpeed;
		}
		MySprite.movePosAutoToBlock(this, moveW, moveH);
	}
	
	/**
	 * 
	 * @Title: checkBoxState 
	 * @Description: 判断箱子当前状态
	 * @param state
	 * @return
	 * @return: boolean
	 */
	public boolean checkBoxState(byte state){
		if(ani.getActID() == state){
			return true;
		} else {
			return false;
		}
	}
	
	public short getSpriteTop() {
		return (short) (yPosition + ani.getCurrentSize(0, 0)[1] - 5);
	}
	
//==================================================外部调用区
	/**
	 * 
	 * @Title: runBox
	 * @Description: 布景运行时调用
	 * @return: void
	 */
	public static void runBox(){
		for (int i = 0; Game.boxArr != null && i < Game.boxArr.length; i++) {
			Game.boxArr[i].run();
		}
	}
	
	/**
	 * 
	 * @Title: checkBoxInMove
	 * @Description: 布景运行时调用，判断是否处于移动箱子状态（此时会屏蔽掉其它操作，如攻击，僵尸等）若正在移动的箱子不再处于关闭状态，则清除数据
	 * @return
	 * @return: boolean
	 */
	public static boolean checkBoxInMove(){
		if(inMove){
			// A box that was opened, for example by a blast, while being pushed ends the push and
			// returns the player to STATE_STAND.
			if(Game.boxArr[moveBoxIndex].ani.getActID()!=Ani_Close){
				Box.clearBoxMoveData(Data.player);
			}
		}
		return inMove;
	}
	
	/**
	 * 
	 * @Title: moveBox
	 * @Description: 布景运行时调用，移动箱子
	 * @param dir
	 * @return: void
	 */
	public static void moveBox(byte dir){
		// Does nothing unless a push is active.
		if(inMove && moveBoxIndex >= 0){
			Game.boxArr[moveBoxIndex].move(dir);
		}
	}
	
	/**
	 * 
	 * @Title: checkBoxMoveBlock
	 * @Description: 布景运行时调用，移动箱子时，判断主角、箱子是否会碰撞
	 * @param dir
	 * @param checkLayer
	 * @param noCheckLayer
	 * @return
	 * @return: boolean
	 */
	public static boolean checkBoxMoveBlock(byte dir, MyLayer checkLayer, MyLayer noCheckLayer){
		int moveW = 0, moveH = 0;
		if (dir == 2) {
			moveW = -moveSpeed;
		} else if (dir == 3) {
			moveW = moveSpeed;
		} else if (dir == 1) {
			moveH = -moveSpeed;
		} else if (dir == 0) {
			moveH = moveSpeed;
		}
		
		return MySprite.checkSceneBlock(checkLayer, new MyLayer[]{noCheckLayer}, checkLayer.getBlock(1), moveW, moveH);
	}
	
	public static void readGameRes(){
		proArrow = MyTools.loadAni(null, "/battle/pro_arrow.av", MyTools.Pool_Game, true);
		proButton3 = MyTools.loadAni(null, "/battle/pro_button_3.av", MyTools.Pool_Game, true);
	}
	
	/**
	 * Only draws when Game.checkActionByEvent() allows. While pushing, the arrow marks the pushed
	 * box. Otherwise the first movable box whose push area contains the player position gets the
	 * button prompt.
	 */
	public static void drawBoxPrompt(Graphics g, int windowX, int windowY){
		if(Game.checkActionByEvent()){
			short showPromptIndex = -1;
			if(inMove){
				showPromptIndex = moveBoxIndex;
			} else {
				for(int i=0; Game.boxArr!=null && i<Game.boxArr.length; i++){
					if(Game.boxArr[i]!=null && Tools.intArrContain(Game.boxArr[i].opType, Op_Move)){
						if(moveBoxIndex != i){
							// 主角坐标点是否在箱子的操作区域内
							short[] playerPoint = new short[4];
							playerPoint[0] = Data.player.xPosition;
							playerPoint[1] = Data.player.yPosition;
							if(MyTools.checkBlocks(playerPoint, Game.boxArr[i].getBlock(Box.Block_BeMove))){
								showPromptIndex = (short) i;
								break;
							}
						} else {
							showPromptIndex = (short) i;
							break;
						}
					}
				}
			}
			if(showPromptIndex >= 0){
				// Shifts into world coordinates to draw at box positions. The matching translate
				// at the end restores the window offset.
				g.translate(-windowX, -windowY);
				Box box = Game.boxArr[showPromptIndex];
				if (inMove) {
					proArrow.setPosition(box.xPosition, box.getBlock(Box.Block_Move)[1] - 5);
				} else {
					proButton3.setPosition(box.xPosition, box.getBlock(Box.Block_Move)[1] + box.getBlock(Box.Block_Move)[3] - box.ani.getCurrentSize()[3] - 5);
				}
				// Arrow act 1 marks a horizontal push and act 0 a vertical one.
				if (Tools.intArrContain(canMoveDirArr, 2)) {
					proArrow.setAct(1);
				} else if (Tools.intArrContain(canMoveDirArr, 0)){
					proArrow.setAct(0);
				}

				if (inMove) {
					proArrow.paint(g);
				} else {
					proButton3.paint(g);
				}
				// Prompts animate every third step, the same rate as the boxes.
				if (SceneCanvas.self.threadStep % 3 == 0) {
					proArrow.nextFrame(true);
					proButton3.nextFrame(true);
				}
				g.translate(windowX, windowY);
			}
		}
	}
	
	/**
	 * 
	 * @Title: checkBoxCanMove 
	 * @Description:判断主角能否移动箱子
	 * @param sprite
	 * @return
	 * @return: boolean
	 */
	public static boolean checkBoxCanMove(MySprite sprite) {
		if(inMove){
			Box.clearBoxMoveData(sprite);
			return true;
		} else {
			for (short i = 0; Game.boxArr != null && i < Game.boxArr.length; i++) {
				if(Game.boxArr[i]!=null && Tools.intArrContain(Game.boxArr[i].opType, Op_Move)){
					// 主角坐标点是否在箱子的操作区域内
					short[] spritePoint = new short[4];
					spritePoint[0] = sprite.xPosition;
					spritePoint[1] = sprite.yPosition;
					if (MyTools.checkBlocks(spritePoint, Game.boxArr[i].getBlock(Box.Block_BeMove))) {
						inMove = true;
						moveBoxIndex = i;
						short[] roleMoveBlock = sprite.getBlock(MySprite.Block_Move);//主角移动block
						short[] boxMoveBlock = Game.boxArr[i].getBlock(Box.Block_Move);//箱子移动block
						//判断主角被箱子挡住后是什么方向
						if (roleMoveBlock[0] + roleMoveBlock[2] <= boxMoveBlock[0]) {
							roleDirByBox = 2;
						} else if (roleMoveBlock[0] >= boxMoveBlock[0] + boxMoveBlock[2]) {
							roleDirByBox = 3;
						} else if (roleMoveBlock[1] + roleMoveBlock[3] <= boxMoveBlock[1]) {
							roleDirByBox = 1;
						} else if (roleMoveBlock[1] >= boxMoveBlock[1] + boxMoveBlock[3]) {
							roleDirByBox = 0;
						}
						//根据箱子方向设定可移动的方向，同时重新设定主角位置，使其面对箱子
						if (roleDirByBox == 2 || roleDirByBox == 3){
							canMoveDirArr = new byte[] { 2, 3 };
							if (roleDirByBox == 2) {// 左边的情况
								// The x shift closes the gap so the edges touch, and the y shift
								// puts the sprite at the box y plus 6.
								MySprite.movePosAutoToBlock(sprite, boxMoveBlock[0] - (roleMoveBlock[0] + roleMoveBlock[2]), Game.boxArr[i].yPosition - sprite.yPosition + 6);
							} else {// 右边的情况
								MySprite.movePosAutoToBlock(sprite, boxMoveBlock[0] + boxMoveBlock[2] - roleMoveBlock[0], Game.boxArr[i].yPosition - sprite.yPosition + 6);
							}
						} else if(roleDirByBox == 1 || roleDirByBox == 0) {
							canMoveDirArr = new byte[] { 0, 1 };
							if (roleDirByBox == 0) {// 下边的情况
								MySprite.movePosAutoToBlock(sprite, Game.boxArr[i].xPosition - sprite.xPosition, boxMoveBlock[1] + boxMoveBlock[3] - roleMoveBlock[1]);
							} else {// 上边的情况
								MySprite.movePosAutoToBlock(sprite, Game.boxArr[i].xPosition - sprite.xPosition, boxMoveBlock[1] - (roleMoveBlock[1] + roleMoveBlock[3]));
							}
						}
						// Faces the other code of the pair, toward the box: a role on the left (2)
						// faces 3.
						sprite.changeDirect(canMoveDirArr[0] == roleDirByBox ? canMoveDirArr[1] : canMoveDirArr[0]);
						sprite.setState(MySprite.STATE_PUSH_STAND);
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * 将箱子相关变量清空
	 */
	public static void clearBoxMoveData(MySprite sprite){
		if(inMove && sprite!=null){
			inMove = false;
			moveBoxIndex = -1;
			roleDirByBox = -1;
			canMoveDirArr = null;
			sprite.setState(MySprite.STATE_STAND);
		}
	}

	/**
	 * 
	 * @Title: checkBoxBeatk 
	 * @Description: 外部调用箱子被攻击区域，导致箱子爆炸或破碎
	 * @param box
	 * @param atkBlock
	 * @return
	 * @return: boolean
	 */
	public static boolean checkBoxBeatk(Box box, short[] atkBlock) {
		// The return value reports whether the areas overlapped. Only fracture or explode types
		// actually open, and only while closed.
		if(MyTools.checkBlocks(box.getBlock(Box.Block_BeAtk), atkBlock)){
			box.operation();
			return true;
		}
		return false;
	}
	
	/**
	 * 
	 * @Title: addBoxArrBySceneNum 
	 * @Description: 加载指定场景中满足可见条件的宝箱
	 * @param sceneNum
	 * @return: void
	 */
	public static void addBoxArrBySceneNum(short sceneNum) {
		for (int i = 0; Box_Num != null && i < Box_Num.length; i++) {
			if (Box_SceneNum[i] == sceneNum && checkCondition(Box_VisibleCond[i])) {
				byte typeIndex = (byte) GameData.getIndexByByte(Type_Num, Box_Type[i]);
				Animate ani = MyTools.loadAni(null, "/box/" + Type_File[typeIndex], MyTools.Pool_Scene, true);
				Box box = new Box(ani);
				box.setPosition(Box_Pos[i][0], Box_Pos[i][1]);
				box.opType = Type_InType[typeIndex];
				// Type_Extend rows need at least one element, because element 0 is read without a
				// length check.
				box.moveToFloor = Type_Extend[typeIndex][0]==1 ? true : false;
				if(Type_Extend[typeIndex].length >= 2){
					box.explodeAtk = Type_Extend[typeIndex][1];
				}
				if(Tools.intArrContain(Data.openedBoxNumArr, Box_Num[i])){
					box.setAct(Ani_Open);
				} else {
					box.setAct(Ani_Close);
				}
				box.number = Box_Num[i];
				addBoxToArr(box);
				// This runs after addBoxToArr, so the box is already in the sprite layer when a
				// loaded open box moves to the floor layer.
				if(box.moveToFloor && box.checkBoxState(Ani_Open)){
					Game.spriteLayer.moveGroundToFloorLayer(box);
				}
			}
		}
	}

	/**
	 * All condition rows must pass, and null or empty conditions pass. Each row is a type followed
	 * by numbers, e.g. {2, 5, 7} checks events {5, 7}. Phase numbers are narrowed to byte, and
	 * rows of other types are ignored.
	 */
	private static boolean checkCondition(short[][] condition) {
		boolean result = true;
		for (int i = 0; condition != null && i < condition.length; i++) {
			if (condition[i][0] == Condition_Event) {// 检测条件 剧情会话
				short[] eventArr = new short[condition[i].length - 1];
				System.arraycopy(condition[i], 1, eventArr, 0, condition[i].length - 1);
				if (!EventManager.checkEventOver(eventArr)) {
					result = false;
				}
			} else if (condition[i][0] == Condition_Phase) {// 检测条件 关卡
				byte[] phaseArr = new byte[condition[i].length - 1];
				for (int j = 0; j < phaseArr.length; j++) phaseArr[j] = (byte) condition[i][j + 1];
				if (!EventManager.checkPhaseOver(phaseArr)) {
					result = false;
				}
			}
		}
		return result;
	}

	/**
	 * Grows the array by one copy per box, so box indices follow table order until clear() resets
	 * them.
	 */
	private static void addBoxToArr(Box box) {
		if (Game.boxArr == null) {
			Game.boxArr = new Box[1];
			Game.boxArr[0] = box;
		} else {
			Box[] temp = new Box[Game.boxArr.length + 1];
			System.arraycopy(Game.boxArr, 0, temp, 0, Game.boxArr.length);
			temp[temp.length - 1] = box;
			Game.boxArr = temp;
		}
		Game.spriteLayer.addSprite(box);
	}

	/**
	 * Only Game.boxArr is reset; the static push state and the loaded tables keep their values.
	 */
	public static void clear() {
		Game.boxArr = null;
	}

	// ============================================================数据读写
	public static void readBoxData() {
		if (Box_Num == null) {
			String fileText = Tools.readUTFFile("/bin/treasureBox.txt");

			String[][] boxLib = Tools.getStrLineArrEx2(fileText, "box:", "end", null, "\t");
			if (boxLib != null) {
				// These two are sized up front because entries may stay null, while the other
				// arrays grow by appending.
				Box_Item = new short[boxLib.length][][];
				Box_VisibleCond = new short[boxLib.length][][];
				for (int i = 0; i < boxLib.length; i++) {
					Box_SceneNum = Tools.addToShortArr(Box_SceneNum, Tools.str2short(boxLib[i][0]));
					Box_Num = Tools.addToShortArr(Box_Num, Tools.str2short(boxLib[i][1]));
					Box_Type = Tools.addToByteArr(Box_Type, Tools.str2byte(boxLib[i][2]));
					Box_Pos = Tools.addToShortArr2(Box_Pos, Tools.splitStrToShortArr(boxLib[i][3], ","));
					Box_Visible = Tools.addToByteArr(Box_Visible, Tools.str2byte(boxLib[i][4]));
					Box_Dir = Tools.addToByteArr(Box_Dir, Tools.str2byte(boxLib[i][5]));
					if(!boxLib[i][6].equals("0")){
						Box_Item[i] = Tools.splitStrToShortArr2(boxLib[i][6], "|", ",");
					}
					if(!boxLib[i][7].equals("0")){
						Box_VisibleCond[i] = Tools.splitStrToShortArr2(boxLib[i][7], "|", ",");
					}
				}
			}

			// Type columns: number, animation file, comma list of operations, comma list of extend
			// values.
			String[][] typeLib = Tools.getStrLineArrEx2(fileText, "type:", "typeEnd", null, "\t");
			for (int i = 0; typeLib != null && i < typeLib.length; i++) {
				Type_Num = Tools.addToByteArr(Type_Num, Tools.str2byte(typeLib[i][0]));
				Type_File = Tools.addToStrArr(Type_File, typeLib[i][1]);
				Type_InType = Tools.addToByteArr2(Type_InType, Tools.splitStrToByteArr(typeLib[i][2], ","));
				Type_Extend = Tools.addToShortArr2(Type_Extend, Tools.splitStrToShortArr(typeLib[i][3], ","));
			}
		}
	}
}
