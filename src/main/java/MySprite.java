/*
 * Abstract base for animated game characters: it binds an Animate, keeps an action state and a
 * facing direction, advances frames on a throttled tick, moves with scene collision and sliding,
 * plays scripted actions and walks itself to a target point. Subclasses call initSprite first,
 * since nearly every method reads ani, then call bodyData once per tick, which advances the
 * animation, the blood effect and any auto-move. Movement goes through move, which hands offsets
 * to checkSceneBlock, moveToBlock, slide and movePosition. These share static game state through
 * Game.spriteLayer and SceneCanvas.self.
 */
import javax.microedition.lcdui.Graphics;

public abstract class MySprite extends MyLayer {
	/**
	 * checkActionBySpriteState accepts only the walk, stand, arms-stand, push, pull, push-stand
	 * and pull-stand states. bodyData plays attack, hit and roll once and then falls back to a
	 * standing state.
	 */
	public static final byte STATE_STAND=0, STATE_WALK=1, STATE_ROLL=2, STATE_ARMS_STAND=3, 
			STATE_ARMS_ATK=4, STATE_BEATK=5, STATE_PUSH_STAND=6, STATE_PUSH=7, STATE_PULL_STAND=8, STATE_PULL=9, STATE_DIED=10, STATE_FAKE_DIED=11, STATE_OTHER=12;
	public static final byte DIR_LEFT_UP=6, DIR_RIGHT_UP=5, DIR_LEFT_DOWN=4,
			DIR_RIGHT_DOWN=7;
	/**
	 * AddToTeam is applied when the auto-move target is reached; removeFromTeam is applied at once
	 * in setAutoMove.
	 */
	public static final byte AutoMove_None=0, AutoMove_AddToTeam=1, AutoMove_removeFromTeam=2;
	/**
	 * Side of the sprite: blood effects exist only for the player and enemy values, and melee hits
	 * only land on sprites whose value differs from the attacker's.
	 */
	public static byte ST_PLAYER=1, ST_ENEMY=2, ST_NPC=3;
	/**
	 * Move and Beatk blocks are read from frame 0 of the current act; Atk and BulCase blocks are
	 * read from the current frame.
	 */
	public static final byte Block_Beatk=2, Block_Move=1, Block_Atk=3, Block_BulCase=4;
	public byte speed;
	public byte actState;
	/**
	 * -1 means no pending state; a value of 0 or more replaces STATE_WALK for exactly one move
	 * call.
	 */
	private byte moveState = -1;
	public byte st;
	public MyLayer aimSprite;
	/**
	 * Saved by setPlayAct and put back by goPlayAct once the played act finishes.
	 */
	private byte lastDir, lastState;
	public short changeActId;
	private byte playActDir, playActState;
	/**
	 * Remaining passes through the last frame before goPlayAct ends the played act.
	 */
	private int playAmount;
	public boolean  inPlayAct;
	private boolean changeToStend;
	/**
	 * Maximum animation size; indices 2 and 3 become width and height.
	 */
	public short[] size;

	/**
	 * Sets layerType 1, which checkMeleeAtk and checkSceneBlock use to cast a layer to MySprite.
	 * With a null ani it only prints a message, so speed, size and position stay unset.
	 */
	public void initSprite(byte st, Animate ani, int speed, int x, int y, int state, int dir){
		type= 1;
		layerType=1;
		this.st = st;
		if(haveBloodAni()){
			bloodAni = MyTools.loadAni(null, "/battle/bulletBlood.av", MyTools.Pool_Game, true);
		}
		this.ani = ani;
		if(ani!=null){
			this.speed = (byte) speed;
			currentDirect = (byte) dir;
			// currentDirect is set before setState so the state change can use the new direction;
			// setPosition runs last because it also moves ani.
			setState((byte) state);
			this.size=ani.getMaxSize();
			width=size[2];
			height=size[3];
			setPosition(x, y);
		}else{
			System.out.println("人物动画加载失败！");
		}
	}
	
	private boolean haveBloodAni(){
		return this.st == ST_PLAYER || this.st == ST_ENEMY;
	}

	/**
	 * Adds the frame's top offset to y, then lifts it 5 more: y=100 with block[1]=-40 gives 55.
	 */
	public short getSpriteTop(){
		short[] block = ani.getCurrentSize(0, 0);
		return (short)(this.yPosition+ block[1]- 5);
	}

	/**
	 * Shifts the move block one step ahead in the facing direction, twice the speed along x: speed
	 * 3 facing left moves x by -6. Any other direction value leaves the block in place.
	 */
	public short[] getOperArea() {
		short[] block = getBlock(Block_Move);
		if(currentDirect==0){//下
			block[1] += speed;
		}else if(currentDirect==1){//上
			block[1] -= speed;
		}else if(currentDirect==2){//左
			block[0] -= speed*2;
		}else if(currentDirect==3){//右
			block[0] += speed*2;
		}
		return block;
	}
	/**
	 * Grows the move block by 15 on every side, so width and height each gain 30.
	 */
	public short[] getAllDirOperArea() {
		short[] block = getBlock(Block_Move);
		byte margin = 15;
			block[0] -= margin;
			block[1] -= margin;
			block[2] += margin*2;
			block[3] += margin*2;
		return block;
	}

	/** 获取最大混合区域 */
	public short[] getMaxArea() {
		// Returns whichever of the body and move blocks has the larger area; the body block is
		// relative, so it is shifted by the position. If both are null the result is {x, y, 0, 0}.
		// Example: body 20x40 (800) beats move 20x10 (200).
		short[] bodyBlock = ani.getCurrentSize();
		short[] moveBlock = getBlock(Block_Move);
		short[] _block = new short[4];
		_block[0] = xPosition;
		_block[1] = yPosition;
		if(bodyBlock==null && moveBlock==null){
			System.out.println("操作对象的操作区域为空");
		}else if(bodyBlock==null){
			_block = moveBlock;
		}else if(moveBlock==null){
			_block = bodyBlock;
			bodyBlock[0] += xPosition;
			bodyBlock[1] += yPosition;
		}else if(bodyBlock[2]*bodyBlock[3]>=moveBlock[2]*moveBlock[3]){
			_block = bodyBlock;
			bodyBlock[0] += xPosition;
			bodyBlock[1] += yPosition;
		}else{
			_block = moveBlock;
		}
		return _block;
	}

	

	/** 设置精灵坐标 */
	public void setPosition(int x, int y) {
		this.xPosition = (short) x;
		this.yPosition = (short) y;
		this.ani.setPosition(x, y); // 由坐标修改引发
	}
	
	public abstract void beAtk(int atk, int bankX, int bankY, byte atkDir, int atkX, int atkY);
	public abstract void setAct(int act);
	public abstract byte getAct(int act);
	public abstract byte getStateByActId(int acid);
	public abstract byte getDirByActId(int acid);

	public abstract void setState(byte state);

	/** 画 */
	public abstract void paint(Graphics g);

	/** 逻辑处理 */
	public abstract void run();

	/**
	 * All three must hold: the event check, the game-state check and this sprite's state.
	 */
	public boolean checkAction() {
		return Game.checkActionByEvent() && Game.checkActionByGameState() && checkActionBySpriteState();
	}
	public boolean checkActionBySpriteState() {
		return actState==MySprite.STATE_WALK || actState==MySprite.STATE_STAND || actState==MySprite.STATE_ARMS_STAND 
					|| actState==MySprite.STATE_PUSH 
					|| actState==MySprite.STATE_PULL
					|| actState==MySprite.STATE_PUSH_STAND
					|| actState==MySprite.STATE_PULL_STAND;
	}

	/** 本体逻辑处理 */
	public void bodyData() {
		// Frames advance only on ticks that pass checkThreadStep, but bloodData and autoMoveToPos
		// run on every tick.
		if(ani == null){
			return ;
		}
		if(checkThreadStep()){
			if(inPlayAct){
				goPlayAct();
			}else{
				boolean stopKnifeAtk = false;
				// For the player's knife attack, frames 5 and 11 are the checkpoints: while
				// Knife.inContinue holds the sound plays again, otherwise the attack ends at that
				// frame.
				if(this.st == ST_PLAYER && this.actState == STATE_ARMS_ATK && Data.player.weapon.weaponType == Weapon.Weapon_Knife 
						&& (ani.getFrame()==5 || ani.getFrame()==11)){
					 if(((Knife) Data.player.weapon).inContinue){
						 Data.player.weapon.playSound();
					 }else{
						 stopKnifeAtk = true;
					 }
				}
				if(actState == STATE_ARMS_ATK || actState == STATE_BEATK || this.actState == STATE_ROLL){
					// Non-looping states step until the last frame, or until the knife stop, then
					// return to arms-stand after an attack and to stand after a hit or roll.
					if(ani.getFrame()<ani.getFrameLength()-1 && !stopKnifeAtk){
						ani.nextFrame(false);
					}else{
						if(actState == STATE_ARMS_ATK){
							setState(STATE_ARMS_STAND);
						}else if(actState == STATE_BEATK || this.actState == STATE_ROLL){
							setState(STATE_STAND);
						}
					}
				}else if(!(actState == STATE_PUSH_STAND || actState == STATE_PULL_STAND)){
					if(actState==STATE_DIED){
						ani.nextFrame(false);
					}else{
						ani.nextFrame(true);
					}
				}
			}
		}
		bloodData();
		autoMoveToPos();
	}
	
	/** 画 */
	public void paintBody(Graphics g){
		if(ani!=null){
			ani.paint(g);
		}
		drawBlood(g);
	}

	/** 画碰撞区域 包括 攻防*/
	public void paintBlock(Graphics g) {
		if(ani!=null){
			ani.paintBlock(g);
		}
	}

	/** 转向 */
	public void changeDirect(int dir){
		currentDirect = (byte) dir;
		// Applies the current state again so the animation can pick the act for the new direction.
		setState(actState);
	}
	
	/** 设置移动后动作 */
	public void setMoveState(byte moveState){
		this.moveState = moveState;
	}
	/**移动 */
	public void move(byte dir){
		move(MyTools.getAngleFromTable(dir));
	}
	/**移动 */
	public void move(int angle){
		// MyTools turns angle and speed into fixed-point offsets, MyMath.toInt makes them whole
		// pixels, and the facing direction is taken from the angle.
		long[] xyLs = MyTools.getSpeedFromAngle(angle, speed);
		int offX = MyMath.toInt(xyLs[0]);
		int offY = MyMath.toInt(xyLs[1]);
		move(MyTools.getDirFromTable(angle, true),offX, offY);
	}
	
	/**
	 * Sets direction and state first, so the sprite turns and walks even if it cannot move.
	 * Auto-move skips every collision check; otherwise a blocked step moves as far as it can and
	 * then may slide.
	 */
	public void move(byte dir, int offX, int offY) {
		this.currentDirect = dir;
		if(moveState >=0 ){
			setState(moveState);
			moveState = -1;
		}else{
			setState(STATE_WALK);
		}
		if(ani != null){
			if(this.inAutoMove){
				movePosition(this, offX, offY, false);
			}else{
				boolean blocked = false;
				short[] blcok = getBlock(Block_Move);
					blocked = checkSceneBlock(this, blcok, offX, offY);
				
				if(blocked){
					moveToBlock(this, offX, offY);
					boolean slide = false;
					if(this.st == ST_PLAYER){
						// The player slides only when Box.checkBoxInMove is false; enemies always
						// slide and other sprites never do.
						if(!Box.checkBoxInMove()){
							slide =true;
						}
					}else if(this.st == ST_ENEMY){
						slide =true;
					}
					if(slide){
						slide(blcok);
					}
				}else{
					movePosition(this, offX, offY, true);
				}
			}
		}
	}
	
	/**
	 * Tries perpendicular shifts i = 0..14, the negative side before the positive, and checks
	 * whether the shifted block could take one full step ahead. On the first free shift it moves
	 * sideways by at most speed and does not step forward. Example: speed 3 with the + side free
	 * at i=5 moves +3 this tick.
	 */
	private void slide(short[] srcBlock){
		for(byte i=0;i<15;i++){
			if(this.currentDirect==1 || this.currentDirect==0){//上下走动，左右偏移
				short[] block1 = {(short) (srcBlock[0]-i),srcBlock[1],srcBlock[2],srcBlock[3]};
				if(!checkSceneBlock(this, block1, 0, this.currentDirect==1?-speed:speed)){
					movePosition(this, i<speed?-i:-speed, 0, true);
					break;
				}
				short[] block2 = {(short) (srcBlock[0]+i),srcBlock[1],srcBlock[2],srcBlock[3]};
				if(!checkSceneBlock(this, block2, 0, this.currentDirect==1?-speed:speed)){
					movePosition(this, i<speed?i:speed, 0, true);
					break;
				}
			}else if(this.currentDirect==2 || this.currentDirect==3){//左右走动，上下偏移
				short[] block1 = {srcBlock[0],(short) (srcBlock[1]-i),srcBlock[2],srcBlock[3]};
				if(!checkSceneBlock(this, block1, this.currentDirect==2?(-speed):speed, 0)){
					movePosition(this, 0, i<speed?-i:-speed, true);
					break;
				}
				short[] block2 = {srcBlock[0],(short) (srcBlock[1]+i),srcBlock[2],srcBlock[3]};
				if(!checkSceneBlock(this, block2, this.currentDirect==2?-speed:speed, 0)){
					movePosition(this, 0, i<speed?i:speed, true);
					break;
				}
			}
		}
	}

	public void setFrame(int frameId){
		ani.setFrame(frameId);
	}

	/** 获得碰撞区域 */
	public short[] getBlock(int type) {
		// Each kind needs a current act; an unknown kind yields null.
		return type==Block_Move?getBlock(ani.getActID(), 0, type):					
				type==Block_Beatk?getBlock(ani.getActID(), 0, type):
							type==Block_Atk?getBlock(ani.getActID(), ani.getFrame(), type):
							type==Block_BulCase?getBlock(ani.getActID(), ani.getFrame(), type):null;
	}

	public short[] getBlock(int setActId, int setFrameId, int type) {
		return this.ani!=null?ani.getBlockByActFrame(setActId, setFrameId, type):null;
	}
	
	public short[] getMaxSize() {
		return this.size;
	}

	/**
	 * Passes once every getNextFrameSpaceByState ticks: every tick while walking, every second
	 * tick otherwise, with the phase taken from updNextFrameResult. Example: entering stand at
	 * threadStep 7 stores 1, so ticks 7, 9, 11 pass.
	 */
	public boolean checkThreadStep(){
		return SceneCanvas.self.threadStep%getNextFrameSpaceByState(this.actState)==nextFrameResult;
	}

	private byte nextFrameResult;
	private byte nextFrameLastUpdState;
	public byte getNextFrameSpaceByState(byte state) {
		byte factor = 2;
		if(state==STATE_WALK){
			factor = 1;
		}
		return factor; 
	}
	/**由动作状态变化引发*/
	public void  updNextFrameResult(byte state){
		if(state!=nextFrameLastUpdState){
			nextFrameResult = (byte) (SceneCanvas.self.threadStep%getNextFrameSpaceByState(state));
			nextFrameLastUpdState = state;
		}
	}

	public void checkMeleeAtk(int fixAtk, int dis){
		checkMeleeAtk(getBlock(Block_Atk), fixAtk, dis);
	}
	/**
	 * On stepping ticks, every visible sprite from another side whose Beatk block overlaps the
	 * attack block gets beAtk with a knockback of length dis pointing from attacker to target.
	 * Layers of type 12 go to Box.checkBoxBeatk. A target still overlapping on a later stepping
	 * tick is hit again.
	 */
	public void checkMeleeAtk(short[] block, int fixAtk, int dis){
		if(checkThreadStep() && block != null){
			MyLayer[] targets = Game.spriteLayer.sprites;
			for(int i=0;i<targets.length;i++){
				if(targets[i]!=null && targets[i].visible){
					if(targets[i].layerType == 1){
						MySprite sprite = (MySprite) targets[i];
						if(sprite.st!=st && MyTools.checkBlocks(sprite.getBlock(Block_Beatk), block)){
							long[] angleSpeed = MyTools.getSpeedFromAngle(Tools.getAngleByLine(xPosition, yPosition, sprite.xPosition, sprite.yPosition), dis);
							sprite.beAtk(fixAtk, MyMath.toInt(angleSpeed[0]), MyMath.toInt(angleSpeed[1]), this.currentDirect, 0, 0);
						}
					}else if(targets[i].layerType == 12){
						Box.checkBoxBeatk((Box) targets[i], block);
					}
				}
			}
		}
	}

	public short otherActId;

	/**
	 * Saves the current direction and state, switches to the act's own direction and state, and
	 * plays it for frame passes. goPlayAct then restores the saved pair and switches to
	 * changeActId; event makes it advance the event script when done.
	 */
	public void setPlayAct(int actid, int frame, int changeActId, boolean event){
		lastDir = this.currentDirect;
		lastState = this.actState;
		playActDir = this.getDirByActId(actid);
		playActState = this.getStateByActId(actid);
		playAmount = frame;
		this.changeActId = (short) changeActId;
		this.changeDirect(playActDir);
		this.setState(playActState);
		this.isEvent = event;
		inPlayAct = true;
	}
	public void changeActById(int actId){
		// An id past the last act only prints a message and keeps the current state.
		if(actId<=this.ani.getActLength()-1){
			setState(this.getStateByActId(actId));
			changeDirect(this.getDirByActId(actId));
		}else{
			System.out.println("换动作超出动画动作长度！");
		}
	}
	private boolean isEvent;
	private void goPlayAct(){
		// The animation loops, so the last frame shows for one stepping tick per pass and
		// playAmount drops once per pass: 2 gives two full passes.
		if(playAmount>0){
			ani.nextFrame(true);
			if(ani.getFrame()>=ani.getFrameLength()-1){
				playAmount--;
			}
		}else if(playAmount==0){
			// The saved direction and state are restored first, then changeActById replaces them
			// with changeActId's state and direction.
			this.changeDirect(lastDir);
			this.setState(lastState);
			inPlayAct = false;
			changeActById(changeActId);
			if(isEvent){
				SceneCanvas.self.game.eventManager.nextScript(2, 73);
				isEvent = false;
			}
		}
	}

	/** 返回两精灵间的夹角 */
	public int getAngleToAim(){
		// Needs aimSprite set; blocks come from both sprites' hit areas.
		short[] mySpriteBlock = getBlock(Block_Beatk);
		short[] otherSpriteBlock = aimSprite.getBlock(Block_Beatk);
		return getAngleToAim(mySpriteBlock, otherSpriteBlock);
	}
	public int getAngleToAim(short[] selfSpriteBlock, short[] otherSpriteBlock){
		MyTools.getAngleFromTable(this.currentDirect);
		// Without both blocks the angle runs between the two positions; with them it runs between
		// the block centres.
		int selfSpriteX=xPosition, selfSpriteY=yPosition, otherSpriteX=aimSprite.xPosition, otherSpriteY=aimSprite.yPosition;
		if(selfSpriteBlock!=null && otherSpriteBlock!=null){
			/*取碰撞区域计算*/
			selfSpriteX= selfSpriteBlock[0] + selfSpriteBlock[2]/2;
			selfSpriteY= selfSpriteBlock[1] + selfSpriteBlock[3]/2;
			otherSpriteX= otherSpriteBlock[0] + otherSpriteBlock[2]/2;
			otherSpriteY= otherSpriteBlock[1] + otherSpriteBlock[3]/2;
		}
		return Tools.getAngleByLine(selfSpriteX, selfSpriteY, otherSpriteX, otherSpriteY);
	}
	public abstract boolean checkTacticsBySprite(MyLayer sprite);
	/**
	 * Searches each axis from the full offset toward zero and takes the largest free part: offY=-4
	 * tries -4, -3, -2, -1. The y pass keeps the full offX, and the block is read once before both
	 * passes while movePosition re-tests from the current position. A zero offset is never tried,
	 * so a fully blocked axis does not move.
	 */
	public static void moveToBlock(MyLayer sprite, int offX, int offY){
		short[] block = sprite.getBlock(Block_Move);
		if(offY<0){
			for(byte i=0;i> offY;i--){
				if(checkSceneBlock(sprite, block, offX, offY-i)){
				}else{
					movePosition(sprite, offX, offY-i, true);
					break;
				}
			}
		}else if(offY>0){
			for(byte i=0;i< offY;i++){
				if(checkSceneBlock(sprite, block, offX, offY-i)){
				}else{
					movePosition(sprite, offX, offY-i, true);
					break;
					
				}
			}
		}
		if(offX<0){
			for(byte i=0;i> offX;i--){
				if(checkSceneBlock(sprite, block, offX-i, offY)){
				}else{
					movePosition(sprite, offX-i, offY, true);
					break;
				}
			}
		}else if(offX>0){
			for(byte i=0;i< offX;i++){
				if(checkSceneBlock(sprite, block, offX-i, offY)){
				}else{
					movePosition(sprite, offX-i, offY, true);
					break;
				}
			}
		}
	}

	/** 将精灵向偏移量方向移动 */
	public static void movePosition(MyLayer obj, int offX, int offY, boolean checkSceneBlock){
		// With the flag false the move is unconditional; obj.ani must not be null.
		if(!checkSceneBlock ||  !checkSceneBlock(obj, obj.getBlock(Block_Move), offX, offY)){
			obj.xPosition += offX;
			obj.yPosition += offY;
			obj.ani.setPosition(obj.xPosition, obj.yPosition);
		}
	}
	
	/**
	 * A zero offset does nothing; a blocked step falls back to moveToBlock.
	 */
	public static void movePosAutoToBlock(MyLayer obj, int offX, int offY) {
		if(offX!=0 || offY!=0){
			if(checkSceneBlock(obj, obj.getBlock(Block_Move), offX, offY)){
				moveToBlock(obj, offX, offY);
			}else{
				movePosition(obj, offX, offY, true);
			}
		}
	}
	
	/**
	 * @param congruLayer 需要忽略的精灵（判断条件改为精灵Id上）
	 * @param block 碰撞区域
	 * @param offX 偏X
	 * @param offY 偏Y
	 * @return true 不能行走
	 */
	public static boolean checkSceneBlock(MyLayer congruLayer, 
			short[] block, int offX, int offY) {
		// Same test with nothing ignored beyond congruLayer itself.
		return checkSceneBlock(congruLayer, null, block, offX, offY);
	}
	
	public static void drawExpBlock(Graphics g, int xScr, int yScr){
		if(expBlock!=null){
			// Draws in world coordinates by undoing the scroll, then restores the translation so
			// later drawing is unaffected.
			g.translate(-xScr, -yScr);
			g.setColor(0xffffff);
			g.drawRect(expBlock[0], expBlock[1], expBlock[2], expBlock[3]);
			g.translate(xScr, yScr);
		}
	}
	private static short[] expBlock;
	/**
	 * @param congruLayer 需要忽略的精灵（判断条件改为精灵Id上）
	 * @param ignores 不参与判断的精灵
	 * @param srcBlock 碰撞区域
	 * @param offX 偏X
	 * @param offY 偏Y
	 * @return true 不能行走
	 */
	public static boolean checkSceneBlock(MyLayer congruLayer, MyLayer[] ignores,
			short[] srcBlock, int offX, int offY) {
		// A null block or a missing game counts as not blocked.
		boolean check = false;
		if(srcBlock!=null ){
			// A diagonal step enters an L: the side strip of the block moved by offY, and the top
			// or bottom strip of the block moved by offX.
			if(offX!=0 && offY!=0){
				return checkSceneBlock(congruLayer, ignores, new short[] {srcBlock[0], (short) (srcBlock[1]+offY), srcBlock[2], srcBlock[3]}, offX, 0)
						|| checkSceneBlock(congruLayer, ignores, new short[] {(short) (srcBlock[0]+offX), srcBlock[1], srcBlock[2], srcBlock[3]}, 0, offY);
			}
			// Works on a copy so the caller's block is never changed. Each moving axis is cut down
			// to the strip being moved into: block {10,20,8,6} with offX=3 becomes x=18, width 3;
			// with offX=-3 it becomes x=7, width 3.
			short[] block = new short[] {srcBlock[0], srcBlock[1], srcBlock[2], srcBlock[3]};
			if(offX!=0){
				if(offX>0){
					block[0] += block[2];
				}else{
							block[0] += offX;
				}
				block[2]=(short) Math.abs(offX);
			}
			if(offY!=0){
				if(offY>0){
					block[1] += block[3];
				}else{
					block[1] += offY;
				}
				block[3]=(short) Math.abs(offY);
			}
			if(SceneCanvas.self.game != null){
				if(Game.spriteLayer!=null){
					for (int i = 0; Game.spriteLayer.sprites!=null && i < Game.spriteLayer.sprites.length; i++) {
						MyLayer layer = Game.spriteLayer.sprites[i];
						if (layer != null && layer.visible) {
							// The mover itself, layers in ignores and layers the mover's
							// checkTacticsBySprite rejects cannot block.
							if(layer.id != congruLayer.id){
								boolean checkTactics = true;
								if(MySprite.checkInSpriteArr(ignores, layer)){
									checkTactics = false;
								}
								if(congruLayer.layerType == 1){
									if(!((MySprite)congruLayer).checkTacticsBySprite(layer)){
										checkTactics = false;
									}
								}
								if (checkTactics && MyTools.checkBlocks(block, layer.getBlock(Block_Move))) {
									check = true;
									break;
								}
							}
						}
					}
					// Buildings, the map and the ground bounds are tested even after a sprite has
					// already blocked.
					if(Game.spriteLayer.checkBuildingBlock(block, 1)){
						check = true;
					}
				}
				if(SceneCanvas.self.game.scene.map !=null){
					if(SceneCanvas.self.game.scene.map.checkBlock(block, 1)){
						check = true;
					}
					// A strip reaching outside the ground rectangle is blocked, but only when a
					// map exists.
					if(block[0]<0 || block[1]<0 
							|| block[0] +block[2]>SceneCanvas.self.game.scene.groundWidth 
							|| block[1]+block[3]>SceneCanvas.self.game.scene.groundHeight){
						check = true;
					}
				}
			}
		}
		return check;// = true 有碰撞
	}
	
	/**
	 * Matches by id, not by reference; a null array gives false, and entries must be non-null.
	 */
	public static boolean checkInSpriteArr(MyLayer[] congruIds, MyLayer checkLayer){
		boolean inArr = false;
		for(short i=0;congruIds!=null && i< congruIds.length;i++){
			if(checkLayer.id == congruIds[i].id){
				inArr = true;
				break;
			}
		}
		return inArr;
	}
	
	public static void readGameRes(){
		// Loads the blood animation into the game pool, as initSprite does, and drops the returned
		// object.
		MyTools.loadAni(null, "/battle/bulletBlood.av", MyTools.Pool_Game, true);
	}
	
	private Animate bloodAni;
	
	private void bloodData(){
		// Plays bloodAni once from frame 0, then stops it and rewinds to frame 0.
		if(haveBloodAni() && playBloodAni){
			if(bloodAni.getFrame()>=bloodAni.getFrameLength()-1){
				playBloodAni = false;
				bloodAni.setFrame(0);
			}else{
				bloodAni.nextFrame(false);
			}
		}
	}
	public boolean playBloodAni;
	public void setBlood(byte dir, int x, int y){
		if(haveBloodAni()){
			// Both zero means the default spot: the sprite's x and halfway from y to the top.
			// y=100 with top 55 gives 100 + (-45)/2 = 78, since the division truncates.
			if(x==0 && y==0){
				bloodAni.setPosition(xPosition, yPosition+ (getSpriteTop() -yPosition)/2);
			}else{
				bloodAni.setPosition(x, y);
			}
			bloodAni.setAct(dir);
			bloodAni.setFrame(0);
			playBloodAni = true;
		}
	}
	private void drawBlood(Graphics g){
		if(haveBloodAni() && playBloodAni){
			bloodAni.paint(g);
		}
	}
		
	/** 返回瞄准精灵在坐标上 距离（cutoff） 的位置*/
	public int[] getPosByAim(int cutoff){
		// Puts the point cutoff away from aimSprite toward the side this sprite is facing from.
		// Facing right (3) at an aim on (200,80) with cutoff 30 gives (170,80).
		int offX=0, offY=0;
		if(currentDirect==0){
			offY = -cutoff;
		}else if(currentDirect==1){
			offY = cutoff;
		}else if(currentDirect==2){
			offX = cutoff;
		}else if(currentDirect==3){
			offX = -cutoff;
		}
		return new int[]{
				aimSprite.xPosition + offX,
				aimSprite.yPosition + offY,
		};
	}
	
	private boolean inAutoMove;
	public void setAutoMove(int moveDir, int moveAmount, byte autoMoveType, int changeToStend) {
		// Turns a direction and distance into a target; horizontal moves use fMoveDir 4 (x first),
		// all others 5. moveDir 2 with amount 40 at x=100 targets x=60. No stop direction or team
		// change is passed on.
		int AutoMoveX = xPosition;
		int AutoMoveY = yPosition;
		int fMoveDir = 5;
		if(moveDir==2){
			fMoveDir = 4;
			AutoMoveX -= moveAmount;
		}else if(moveDir==3){
			fMoveDir = 4;
			AutoMoveX += moveAmount;
		}
		if(moveDir==0){
			AutoMoveY += moveAmount;
		}else if(moveDir==1){
			AutoMoveY -= moveAmount;
		}
		
		setAutoMove(fMoveDir, AutoMoveX, AutoMoveY, -1, AutoMove_None, changeToStend);
	}

	private short autoMoveX, autoMoveY;
	private byte stopDir;
	private byte doType;
	public void setAutoMove(int fMoveDir, int AutoMoveX, int AutoMoveY, int stopDir, byte autoMoveType, int changeToStend) {
		// removeFromTeam is applied immediately and AddToTeam only on arrival. Speed is saved and
		// restored on arrival; changeToStend equal to 1 makes the sprite stand at the end.
		this.fMoveDir = (byte) fMoveDir;
		this.autoMoveX = (short) AutoMoveX;
		this.autoMoveY = (short) AutoMoveY;
		this.stopDir = (byte) stopDir;
		this.doType = autoMoveType;
		if(autoMoveType == AutoMove_removeFromTeam){
			autoMoveSpriteAR(AutoMove_removeFromTeam);
		}
		this.changeToStend = changeToStend==1;
		inAutoMove = true;
		this.roleSrcSpeed = speed;
	}
	
	private byte roleSrcSpeed;
	private byte fMoveDir;
	private void autoMoveToPos(){
		// Each tick moves along x when y already matches or fMoveDir is 4, otherwise along y
		// first. Full steps of speed go through move; a remainder below speed is added exactly
		// without collision. Example: x=100 to 60 at speed 3 takes 13 steps to 61, then moves -1.
		if(inAutoMove){
			if(xPosition==autoMoveX && yPosition==autoMoveY){
				inAutoMove = false;
				if(stopDir>=0){
					this.changeDirect(stopDir);
				}
				if(doType ==AutoMove_AddToTeam){
					autoMoveSpriteAR(AutoMove_AddToTeam);
				}
				if(changeToStend){
					setState(STATE_STAND);
				}
				speed = roleSrcSpeed;
				
				// Arrival always advances the event script, whatever started the move.
				SceneCanvas.self.game.eventManager.nextScript(2, 73);
			}else if(xPosition!=autoMoveX && (yPosition==autoMoveY || fMoveDir == 4)){
				// fMoveDir 为 4 时先完成水平移动
				if(xPosition-autoMoveX<=-speed){
					move((byte) 3);
				}else if(xPosition-autoMoveX>=speed){
					setState(STATE_WALK);
					move((byte) 2);
				}
				else{
					MySprite.movePosition(this, autoMoveX-xPosition, 0, false);
				}
			}else if(yPosition!=autoMoveY){
				if(yPosition-autoMoveY<=-speed){
					setState(STATE_WALK);
					move((byte) 0);
				}else if(yPosition-autoMoveY>=speed){
					setState(STATE_WALK);
					move((byte) 1);
				}else{
					MySprite.movePosition(this, 0, autoMoveY-yPosition, false);
				}
			}
		}
	}
	
	private void autoMoveSpriteAR(byte autoMoveType){
		// Joining the team takes an NPC out of the NPC array and hides it; leaving reverses both
		// before the team removal.
		if(autoMoveType == AutoMove_AddToTeam){
			Game.addSpriteToTeam(id);
			if(st == ST_NPC){
				Npc.removeNpcFromArr((Npc) this);
				this.visible = false;
			}
		}else if(autoMoveType == AutoMove_removeFromTeam){
			if(st == ST_NPC){
				Npc.addNpcToArr((Npc) this);
				this.visible = true;
			}
			Game.removeSpriteFromTeam(id);
		}
	}
}
