/*
 * Builds and drives every enemy sprite, including the numbered bosses and their quick-time-event
 * (QTE) finishers. The constructor fills stats from the parallel GameData tables for its number
 * and loads its animation; then each tick the static runData calls run, which applies body data
 * and then enemyAi. enemyAi sends ordinary enemies through commonAi, a stand, walk, chase and
 * attack state machine, and sends bosses through bossAi, whose per-boss step machines start
 * whenever runBossAi is set. All live enemies and corpses share the static enemyVc, so clear must
 * create it before any add, draw or runData call, and Data.player must exist before construction.
 * When a boss with a QTE drops to its low-hp threshold, checkEnQTE stores it in the static qteEn,
 * and the static draw, key and touch entry points route to it until exitQTE.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Enemy extends MySprite{
	/** 敌人编号*/
	private short number;
	/** 最大血量*/
	public int maxHp;
	/** 当前血量*/
	public int hp;
	/** 视野范围*/
	private short viewScope;
	/** 听力范围*/
	private short hearingScope;
	/** 受攻击视野范围*/
	private short beAtkScope;
	/** AI间隔*/
	private short aiSpace;
	/** 攻击类型*/
	private short atkType;
	/** 攻击力*/
	private short atk;
	/** 防御力*/
	private short def;
	/** 僵硬值*/
	private byte rigidity;
	
	/** 是否boss*/
	private boolean isBoss = false;
	
	/** 被攻击状态*/
	private boolean beAtkState;
	/** 到目标的距离*/
	private int disToAim;
	/**改变角度*/
	private int changeAngle;
	/**攻击角度*/
	private int atkAngle;
	/** 目标区域*/
	private short[] targetRect;
	
	/** 停留状态 */
	private static final byte Stand = 0;
	/** 行走状态 */
	private static final byte Walk = 1;
	/** 假死状态 */
	private static final byte FakeDied = 2;
	/** 被攻击状态 */
	private static final byte Beatk = 3;
	/** 死亡状态 */
	private static final byte Died = 4;
	/** 攻击状站立状态 */
	private static final byte Attack_Stand = 5;
	/** 攻击状移动状态 */
	private static final byte Attack_Atk = 6;
	
	/** 开始思考时间*/
	private long startThinkTime;
	
	/** 死后等待时间*/
	private static final short DiedStopTime = 2000;
	/** 死后开始时间*/
	private long startDiedTime;
	
	/** 不可瞄准的敌人编号*/
	private static final short[] noAimNum = new short[]{
		19,20
	};
	
	/** boss上次记录的血量 */
	private int bossLastHp;
	
	/** 远程攻击次数 */
	private byte fatAlreadAtkAm;
	
	/**
	 * When true, bossAi runs the boss's step machine instead of its idle triggers. bossBeAtk, the
	 * idle triggers and every second shot of checkRangeAtk set it; each step machine clears it
	 * when it finishes, and so does clearBossData.
	 */
	private boolean runBossAi;
	
	/** QTE提示按钮 */
	private Animate promptBut;
	
	/**
	 * Percent of maxHp at or below which a boss may be finished by QTE. A QTE boss whose hp
	 * reaches zero is also reset to this share, for example 400 max gives 80.
	 */
	private static final byte QTEHpPercent = 20;
	
	/**
	 * Per-frame displacement of boss 1's jump, computed once when the jump starts; it is cleared
	 * after the jump and on death.
	 */
	private byte fatChaSpeedX;
	private byte fatChaSpeedY;

	/**
	 * Speed saved at boss init, because the jump zeroes speed during its wind-up frames and
	 * restores it afterwards.
	 */
	private byte fatSrcSpeed;
	
	/** 大肥蛛 */
	private byte fatJumpAct;
	
	/** 敌人列表**/
	public static Vector enemyVc;
	
	/** 大蜘蛛 */
	private byte spiUpMoveAct;
	
	/** 大蜘蛛步骤*/
	private byte spiStep;
	
	/**
	 * One-shot permission for boss 3's summon; each 10% hp loss that triggers a web re-arms it.
	 */
	private boolean spiAllowAddSon;
	
	/** 大蜘蛛 */
	private int spiAddID;
	
	/** 大蜘蛛 */
	private boolean spiAdded;
	
	/**
	 * Chosen boss 3 routine, where 1 means summon and 2 means web; it is set before runBossAi so
	 * bossAi knows which branch to run.
	 */
	private byte spiActType;

	/** 大蜘蛛 */
	private byte spiAddEnAct;
	/** 大蜘蛛 */
	private byte spiAddEnAm;
	
	/**
	 * Boss 4 timers in seconds, measured from tenStartTime. Each boss 4 created takes the current
	 * static TenMaxShowTime and then raises it by one, so the first one stays hidden 1+2 seconds
	 * before it first appears.
	 */
	private byte tenFirstShowTime;
	private byte tenHiddenActId;
	private byte tenHiddenTime;
	private byte tenShowTime;
	private long tenStartTime;
	private static byte TenMaxShowTime = 2;
	
	//飞王
	private byte flyToUpActId;
	/**
	 * Boss 5 raw animation action ids and its step counter, which runs from 0 to 4 in bossAi.
	 */
	private byte flyStandActId;
	private byte flyAddEnActId;
	private byte flyToDownActId;
	
	/**
	 * Original speed of boss 5; the flight to the summon point runs at four times this value.
	 */
	private byte flySrcSpeed;
	private byte flyStep;
	
	private byte flyAddEnAm;
	
	//炮台
	private byte consoFireAct;
	/**
	 * Raw action numbers for the turret bosses, multiplied by 4 and added to the direction when
	 * played.
	 */
	private byte consoMoveAct;
	
	/**
	 * The turret gains one move credit every consoAddMoveAmTime seconds while it holds fewer than
	 * consoMaxMoveAm credits; each move in bossAi spends one.
	 */
	private byte consoAddMoveAmTime;
	
	private byte consoMoveAm;
	
	private byte consoMaxMoveAm;
	
	private long consoStartStandTime;
	
	private byte consoActType;
	
	private long consoStartAddMoveAmTime;
	
	/**
	 * Seconds enemy 19 waits before playing its hatch action; the first incubate call starts the
	 * clock.
	 */
	private int incubateTime;
	
	private long startIncubateTime;
	
	/**
	 * When true, bossAi also runs commonAi on ticks where no boss step machine is active.
	 */
	private boolean useCommonAi;
	
	/** QTE当前帧索引 */
	private byte qteCurFrameIndex;
	/** QTE按键帧 */
	private short[] qteFrame;
	/** QTE物品 */
	private short[][] qteItem;
	
	/** 正在QTE的敌人 */
	private static Enemy qteEn;
	/** QTE动画 */
	private Animate qteAni;
	/** QTE绿色圆环 */
	private Image qteGreenRing;
	/** QTE进行中 */
	private boolean qteRun;
	/** QTE成功 */
	private boolean qteSuccess;
	/** QTE当前半径 */
	private byte qteCurR;
	
	/** QTE按键 */
	private int qteKey;
	/** QTE按键半径 */
	private byte qteKeyR;
	/** QTE有效宽度 */
	private byte qteUseR;
	/** QTE时间 */
	private short qteTime;
	/** QTE开始时间 */
	private long qteStartTime;
	/** QTE等待按键 */
	private boolean qteNeedKey;
	
	/**
	 * curBut is whichever of the four key buttons the current QTE prompt shows, and it is null
	 * between prompts.
	 */
	private Animate curBut;
	private Animate but1;
	private Animate but3;
	private Animate but7;
	private Animate but9;
	
	/** boss数字*/
	private byte bossNum;
	
	/** boss受的伤害 */
	private int bossAlreadHarmHp;
	/** boss受伤害的HP百分比*/
	private byte bossHarmHPPer;
	/** boss重置受伤害时间*/	
	private byte bossRemTime;
	/** boss开始重置受伤害时间*/	
	private long bossStartRemTime;
	
	/** boss物品 */
	private short[][] bossItem;
	
	/** 播放三色动画 */
	private boolean tranAniRun;
	/** 三色动画最大帧*/
	private byte tranAniMaxAm;
	/** 三色动画播放帧*/
	private byte tranAniAm;
	/** 三色动画颜色*/
	private int tranAniColor;
	
	/** 创建敌人*/
	public Enemy(int num,int x,int y,int dir,int group){
		// Index of this enemy number in the parallel GameData arrays; every Enemy_ table below is
		// read at this index.
		short index = GameData.getIndexByShort(GameData.Enemy_Num, num);
		id = Data.getMaxID();
		number = (short)num;
		// 变身
		byte ran = (byte)MyTools.getRandInt(0, GameData.Enemy_ChangNum[index].length-1);
		name = GameData.Enemy_Name[index];
		maxHp = GameData.Enemy_Hp[index];
		hp = maxHp;
		viewScope = GameData.Enemy_View[index];
		hearingScope = GameData.Enemy_Hearing[index];
		// An enemy that was hit keeps chasing out to twice its view range; see findAim.
		beAtkScope = (short)(viewScope*2);
		aiSpace = GameData.Enemy_aiSpace[index];
		atkType = GameData.Enemy_AtkType[index];
		atk = GameData.Enemy_Atk[index];
		def = GameData.Enemy_Def[index];
		// Rigidity is capped at 10 so that the knockback factor (10-rigidity)/10 in beAtk never
		// goes negative.
		rigidity = (GameData.Enemy_Rigidity[index]>10)?10:GameData.Enemy_Rigidity[index];

		Animate ani = new Animate();
		if(GameData.Enemy_ChangNum[index][ran]>0){
			short changeIndex = GameData.getIndexByByte(GameData.Change_Num, GameData.Enemy_ChangNum[index][ran]);
			ani.readFile("/enemy/"+GameData.Enemy_Av[index], "pics", GameData.Change_BeChange[changeIndex], GameData.Change_ToChange[changeIndex], group);
		}else{
			ani = MyTools.loadAni(null, "/enemy/"+GameData.Enemy_Av[index], group, true);
		}
		initSprite(ST_ENEMY, ani, GameData.Enemy_Speed[index], x, y, STATE_STAND, dir);
		// Every enemy targets the player, so Data.player must already be set when an enemy is
		// built.
		aimSprite = Data.player;
		
		// BOSS
		for(byte i=0;i<GameData.Boss_Num.length;i++){
			if(number==GameData.Boss_EnNum[i]){
				bossNum = GameData.Boss_Num[i];
				bossHarmHPPer = GameData.Boss_HarmHPPer[i];
				bossRemTime = GameData.Boss_RemTime[i];
				initBossData();
				initQTE(i);
				if(!Tools.intArrContain(Data.alreadyBoss, bossNum)){
					isBoss = true;
					Data.alreadyBoss = Tools.addToByteArr(Data.alreadyBoss, bossNum);
				}
				break;
			}
		}
	}
	
	@Override
	public void run(){
		// Body data is updated before the AI, so the AI sees this tick's frame and position.
		bodyData();
		enemyAi();
	}
	
	@Override
	public void paint(Graphics g){
		paintBody(g);
		drawDebug(g);
		drawQTECorpse(g);
	}
	
	private void drawDebug(Graphics g){
		if(Config.debug){
			g.setColor(0xffffff);
			g.drawString("血量："+hp, xPosition, getSpriteTop(), Graphics.BOTTOM|Graphics.HCENTER);
		}
	}
	
	/** 根据动画动作设置状态动作
	 * @param act 动画动作*/
	@Override
	public void setAct(int act){
		if(ani!=null){
			int actId = act*4+currentDirect;
			if(ani.getActID()!=actId){
				ani.setAct(actId);
				ani.setFrame(0);
			}
		}
	}
	
	/** 由动画动作返回动作类型
	 * @param actId 动画动作*/
	@Override
	public byte getAct(int actId){
		// Inverse of setAct's layout, so id 6 gives 6/4 = 1, which is Walk.
		return (byte)(actId/4);
	}
	
	// 设置状态
	/** 设置状态
	 * @param sta 状态 */
	@Override
	public void setState(byte sta){
		// Once hp is zero or below, only STATE_DIED is accepted, so a dying enemy cannot be pushed
		// back into stand or hit poses. STATE_OTHER plays the raw otherActId that getStateByActId
		// recorded.
		if(hp>0||sta==STATE_DIED){
		actState = sta;
		if(actState==STATE_STAND)setAct(Stand);
		else if(actState==STATE_WALK)setAct(Walk);
		else if(actState==STATE_FAKE_DIED)setAct(FakeDied);
		else if(actState==STATE_ARMS_STAND)setAct(Attack_Stand);
		else if(actState==STATE_ARMS_ATK)setAct(Attack_Atk);
		else if(actState==STATE_BEATK)setAct(Beatk);
		else if(actState==STATE_DIED)setAct(Died);
		else if(actState==STATE_OTHER){ani.setAct(otherActId);ani.setFrame(0);}
			updNextFrameResult(actState);
		}
	}
	
	/** 由动画动作返回状态
	 * @param actId 动画动作*/
	@Override
	public byte getStateByActId(int actId){
		// Action types above 6, such as id 28 giving 7, map to STATE_OTHER, and the raw id is
		// stored in otherActId so setState can replay it.
		byte result = 0;
		byte actType = getAct(actId);
		if(actType==Walk)result = STATE_WALK;
		else if(actType==FakeDied)result = STATE_FAKE_DIED;
		else if(actType==Stand)result = STATE_STAND;
		else if(actType==Attack_Stand)result = STATE_ARMS_STAND;
		else if(actType==Attack_Atk)result = STATE_ARMS_ATK;
		else if(actType==Beatk)result = STATE_BEATK;
		else if(actType==Died)result = STATE_DIED;
		else{ result = STATE_OTHER; otherActId = (short)actId;}
		return result;
	}
	
	/** 由动画动作返回方向
	 * @param actId 动画动作*/
	@Override
	public byte getDirByActId(int actId){
		// Non-standard ids do not follow the act*4+direction layout, so for them the current
		// facing is kept. Calling getStateByActId here also overwrites otherActId.
		int dir = currentDirect;
		if(getStateByActId(actId)!=STATE_OTHER){
			dir = actId%4;
		}
		return (byte)dir;
	}
	
	/** 敌人AI*/
	private void enemyAi(){
		// While events or game state forbid action, living enemies are forced to stand. Bosses
		// skip incubate and spiderWeb.
		if(!Debug.Cheat_CloseEnemyAi){
			if(actState!=STATE_DIED){
				if(Game.checkActionByEvent()&&Game.checkActionByGameState()){
					if(bossNum==0){
						commonAi();
						incubate();
						spiderWeb();
					}else{
						bossAi();
					}
				}else{
					setState(STATE_STAND);
				}
			}else{
				diedAi();
			}
		}
	}
	
	/** 孵化*/
	private void incubate(){
		// Enemy 19 hatches. On the first call it starts a 5-second timer, then plays action 28,
		// and on that action's last frame it replaces itself with a new enemy 65 at the same spot
		// and facing; runData handles the self-removal inside its loop.
		if(number==19&&(actState!=STATE_DIED)){
			if(startIncubateTime==0){
				incubateTime = 5;
				startIncubateTime = System.currentTimeMillis();
			}else{
				if(ani.getActID()!=28){
					if(System.currentTimeMillis()-startIncubateTime>=incubateTime*1000){
						changeActById(28);
					}
				}else{
					if(ani.getFrame()>=ani.getFrameLength()-1){
						addEnemyToArr(new Enemy(65,xPosition,yPosition,currentDirect, 0));
						removeEnemyFromArr(this);
					}
				}
			}
		}
	}
	
	/** 蜘蛛网*/
	private void spiderWeb(){
		// Enemy 20 is a web that stays while it overlaps the player's move box. Once that box no
		// longer overlaps, it kills itself with hp+def damage, so that after def is subtracted the
		// loss equals its hp; for example hp 30 and def 5 give atk 35 and a loss of 30.
		if(number==20&&actState!=STATE_FAKE_DIED&&actState!=STATE_DIED){
			if(!Tools.checkBoxInter(getBlock(Block_Move), Data.player.getBlock(Block_Move))){
				beAtk(hp+def, 0,0,currentDirect,0,0);
			}
		}
	}
	
	/** 尸体逻辑*/
	private void diedAi(){
		// A corpse is removed only after its death animation reaches the last frame and
		// DiedStopTime (2000 ms) has passed since arrangeDiedData.
		if(ani!=null){
			if(ani.getFrame()>=ani.getFrameLength()-1){
				if(System.currentTimeMillis()-startDiedTime>=DiedStopTime){
					removeEnemyFromArr(this);
				}
			}
		}
	}
	
	/** 普通AI逻辑*/
	private void commonAi(){
		// While attacking, fake-dead or in another action, no new decision is made and only the
		// tail block runs. Otherwise, if the target is found, the enemy attacks when the target is
		// in reach or moves toward it when it is not. If the target is not found, the enemy heads
		// for the centre of targetRect when one is set, or else wanders.
		if(checkThreadStep()){
			if(actState!=STATE_ARMS_ATK&&actState!=STATE_FAKE_DIED&&actState!=STATE_OTHER){
				if(findAim()){
					if(checkAllowAtk()){
						if(checkActionBySpriteState()){
							boolean allowAtk = false;
							// Melee waits for the current animation to end, suicide types (-1 and
							// -2) strike at once, and ranged types wait aiSpace ms after the last
							// attack ended.
							if(atkType==0){// 中心攻击
								if(ani.getFrame()>=ani.getFrameLength()-1){
									allowAtk = true;
								}
							}else if(atkType==-1||atkType==-2){// 死亡攻击
								allowAtk = true;
							}else{// 范围攻击
								if(System.currentTimeMillis()-startThinkTime>=aiSpace){
									allowAtk = true;
								}
							}
							if(allowAtk){// 攻击
								setState(STATE_ARMS_ATK);
							}
						}
					}else{
						changeAngle = getAngleToAim(null, null);
						move(changeAngle);
					}
				}else{
					if(targetRect!=null){
						changeAngle = Tools.getAngleByLine(xPosition, yPosition, targetRect[0]+targetRect[2]/2, targetRect[1]+targetRect[3]/2);
						move(changeAngle);
					}else{
						if(actState==STATE_STAND){// 站立
							boolean allowWalk = false;
							if(aiSpace<=0){
								if(ani.getFrame()>=ani.getFrameLength()-1){
									allowWalk = true;
								}
							}else{
								// An idle enemy stands for four times aiSpace before picking a
								// random direction, so 500 gives 2000 ms. With aiSpace at zero or
								// below it waits one play of the stand animation instead.
								if(System.currentTimeMillis()-startThinkTime>=aiSpace*4){
									allowWalk = true;
								}
							}
							if(allowWalk){
								changeDirect(MyTools.getRandInt(0, 3));
								setState(STATE_WALK);
							}
						}else if(actState==STATE_WALK){// 行走
							// A wander step lasts exactly one play of the walk animation, and the
							// think clock restarts when it ends.
							if(ani.getFrame()>=ani.getFrameLength()-1){
								setState(STATE_STAND);
								startThinkTime = System.currentTimeMillis();
							}else{
								move(currentDirect);
							}
						}else{
							setState(STATE_STAND);
						}
					}
				}
			}
			// Hits or shots are checked on every tick of the attack. The think clock is stamped on
			// the last frame, so the ranged cooldown counts from the end of the attack.
			if(actState==STATE_ARMS_ATK) {
				checkAtk();
				if(ani.getFrame()>=ani.getFrameLength()-1){
					startThinkTime = System.currentTimeMillis();
				}
			}else if(actState==STATE_FAKE_DIED){
				// Enemies spawned in the fake-dead pose, such as summons, rise to standing when
				// that animation ends.
				if(ani.getFrame()>=ani.getFrameLength()-1){
					setState(STATE_STAND);
				}
			}
		}
	}
	
	/** 找目标*/
	private boolean findAim(){
		// The target counts only while it is a layerType 1 sprite that is not dead. It is found
		// within hearing range in any direction, within view range inside the facing cone, or
		// within beAtkScope after being hit; leaving all of these clears beAtkState. disToAim is
		// cached here for checkAllowAtk and the boss idle checks.
		boolean findPlayer = false;
		if(aimSprite.layerType==1&&((MySprite)aimSprite).actState!=STATE_DIED){
			disToAim = Tools.getDistance(xPosition,yPosition,aimSprite.xPosition,aimSprite.yPosition);
			if(disToAim<=hearingScope||(disToAim<=viewScope&&checkAngle(aimSprite))){
				findPlayer = true;
			}else{
				if(beAtkState&&disToAim<beAtkScope){
					findPlayer = true;
				}else{
					beAtkState = false;
				}
			}
		}
		return findPlayer;
	}
	
	/** 判断视野内*/
	private boolean checkAngle(MyLayer aim){
		// Each facing sees a 90-degree cone: facing 0 covers 45 to 135, facing 1 covers 225 to
		// 315, facing 2 covers 135 to 225, and facing 3 covers the angles around 0. A target at
		// angle 100 is seen only when facing 0.
		int angle = Tools.getAngleByLine(xPosition, yPosition, aim.xPosition, aim.yPosition);
		boolean result = false;
		if(currentDirect==0){
			if(angle>=45&&angle<135){
				result = true;
			}
		}else if(currentDirect==1){
			if(angle>=225&&angle<315){
				result = true;
			}
		}else if(currentDirect==2){
			if(angle>=135&&angle<225){
				result = true;
			}
		}else if(currentDirect==3){
			if(angle<45||(angle>=315&&angle<359)||angle==0){
				result = true;
			}
		}
		return result;
	}
	
	/** 是否可以攻击*/
	private boolean checkAllowAtk(){
		// Tests against the attack boxes of action 24+direction. Types 0 and -1 need overlap with
		// the target's hit box, and type -2 needs overlap with its move box. Ranged types need
		// only disToAim within the EnRange_Range entry, and they also turn to face the target and
		// set atkAngle as a side effect.
		boolean result = false;
		short[] block = getAtkBlock(24+currentDirect);
		if(block!=null){
			if(atkType==0){
				if(MyTools.checkBlocks(block, aimSprite.getBlock(Block_Beatk))){
					result = true;
				}
			}else if(atkType==-1){
				if(MyTools.checkBlocks(block, aimSprite.getBlock(Block_Beatk))){
					result = true;
				}
			}else if(atkType==-2){
				if(MyTools.checkBlocks(block, aimSprite.getBlock(Block_Move))){
					result = true;
				}
			}else {
				short typeIndex = GameData.getIndexByByte(GameData.EnRange_Num, atkType);
				if(disToAim<=GameData.EnRange_Range[typeIndex]){
					changeAngle = getAngleToAim();
					changeDirect(MyTools.getDirFromTable(changeAngle, true));
					short[] atkBlock = getAtkBlock(24+currentDirect);
					if(atkBlock!=null){
						short[] beatkBlock = aimSprite.getBlock(Block_Beatk);
						int altAimX = aimSprite.xPosition;
						// Without a hit box, the aim point falls back to half the target's current
						// frame height above its position.
						int altAimY = aimSprite.yPosition-aimSprite.ani.getCurrentSize()[3]/2;
						if(beatkBlock!=null){
							altAimX = beatkBlock[0]+beatkBlock[2]/2;
							altAimY = beatkBlock[1]+beatkBlock[3]/2;
						}
						// atkAngle runs from the centre of the attack box to the centre of the aim
						// point, so shots start where the boxes are drawn rather than at the feet.
						atkAngle = Tools.getAngleByLine(atkBlock[0]+atkBlock[2]/2, atkBlock[1]+atkBlock[3]/2, altAimX, altAimY);
					}
					result = true;
				}
			}
		}
		return result;
	}
	
	/** 获取攻击框
	* @param actId 动画动作ID*/
	private short[] getAtkBlock(int actId){
		// Collects the attack boxes of every frame of the action into one flat array, or returns
		// null when there are none. Callers pass 24+currentDirect, the same action the boxes are
		// read from.
		short[] atkBlock = null;
		for(int i=0;i<ani.getFrameLength(actId);i++){
			short[] block = getBlock(24+currentDirect, i, Block_Atk);
			if(block!=null){
				for(int k=0;k<block.length;k++){
					atkBlock = Tools.addToShortArr(atkBlock, block[k]);
				}
			}
		}
		return atkBlock;
	}
	
	/** 检测攻击*/
	private void checkAtk(){
		if(actState==STATE_ARMS_ATK) {
			if(atkType==0){// 中心攻击
				// Melee damage uses atk, with atk/10 as the second argument.
				checkMeleeAtk(atk,atk/10);
			}else if(atkType==-1||atkType==-2){// 死亡攻击
				checkMeleeAtk(atk,atk/10);
				// Suicide attackers die through arrangeDiedData once the attack animation
				// finishes, which gives drops and task credit like a normal kill.
				if(ani.getFrame()>=ani.getFrameLength()-1){
					arrangeDiedData();
				}
			}else{// 范围攻击
				short typeIndex = GameData.getIndexByByte(GameData.EnRange_Num, atkType);
				checkRangeAtk(GameData.EnRange_BulNum[typeIndex],GameData.EnRange_Range[typeIndex]);
			}
		}
	}
	
	/**
	 * Fires one bullet from the centre of the current frame's attack box at atkAngle on each tick
	 * where that box exists. Every second shot sets runBossAi, which for a boss hands the next
	 * ticks to bossAi's step machine.
	 */
	private void checkRangeAtk(int bulNum,int range){
		short[] atkBlock = getBlock(Block_Atk);
		if(atkBlock!=null){
			Bullet.addBulToArr(this, bulNum, atk, 10, range, atkBlock[0]+atkBlock[2]/2, atkBlock[1]+atkBlock[3]/2, atkAngle, null);
			fatAlreadAtkAm++;
			if(fatAlreadAtkAm==2){
				runBossAi = true;
				fatAlreadAtkAm = 0;
			}
		}
	}
	
	// 受攻击
	/** 被攻击 
	 * @param atk 攻击力
	 * @param bankX x反弹力
	 * @param bankY y反弹力
	 * @param atkDir 攻击方向索引
	 * @param atkX 攻击点x
	 * @param atkY 攻击点y */
	@Override
	public void beAtk(int atk,int bankX, int bankY,byte atkDir,int atkX,int atkY){
		// Dead or invisible enemies ignore hits, so a boss hidden by its routine cannot be
		// damaged.
		if(actState!=STATE_DIED&&visible){
			// Damage is atk-def, clamped between 1 and the remaining hp: atk 12 against def 5
			// takes 7, and atk 3 still takes 1.
			if(atk>0){
				byte dir = MyTools.getDirFromTable(MyTools.getAngleFromTable(atkDir),true);
				// 根据攻击力和防御力得出损失血量
				short loseHp = (short)(atk-def);
				// 损失设最低值
				if(loseHp<=0)loseHp=1;
				// 损失不能比原生命多
				else if(loseHp>hp)loseHp = (short)hp;
				// 开启BUG即死
				if(Debug.Cheat_Kill)loseHp = (short)hp;
				// 结算损失
				hp -= loseHp;
				// 血光
				if(number!=20)setBlood(dir,atkX,atkY);// 蜘蛛网不出血

				if(hp<=0){
					// A boss with a QTE cannot die from damage: its hp snaps to QTEHpPercent of
					// max, which makes it eligible for the QTE that kills it.
					if(bossNum!=0&&qteAni!=null){
						hp = maxHp*QTEHpPercent/100;
					}else{
						arrangeDiedData();
					}
				}else{
					boolean needBeAtkAct = false;
					// Bosses stagger only when enough damage lands within one bossRemTime window.
					// For example, with maxHp 1000 and a threshold of 10, three hits of 40 give
					// 120*100/1000 = 12, which plays the hit pose and resets the tally.
					if(bossNum!=0){
						if(!runBossAi){
							if(bossStartRemTime==0){
								bossStartRemTime = System.currentTimeMillis();
							}else{
								if(System.currentTimeMillis()-bossStartRemTime>=bossRemTime*1000){
									bossStartRemTime = System.currentTimeMillis();
									bossAlreadHarmHp = 0;
								}
							}
							bossAlreadHarmHp += loseHp;
							if(bossAlreadHarmHp*100/maxHp>=bossHarmHPPer){
								needBeAtkAct = true;
								bossStartRemTime = 0;
								bossAlreadHarmHp = 0;
							}
						}
					}else{
						// Ordinary enemies always flinch, except when the player holds the knife
						// weapon, where a random roll decides about half the time.
						if(Data.player.curWeaIsKnife()){
							byte ran = (byte)MyTools.getRandInt(0,100);
							if(ran<50){
								needBeAtkAct = true;
							}
						}else{
							needBeAtkAct = true;
						}
					}
					if(needBeAtkAct){
						setState(STATE_BEATK);
						// Knockback is scaled by (10-rigidity)/10, so rigidity 4 turns bankX 30
						// into 18. Enemies with zero speed are never pushed.
						if(speed!=0){
							movePosAutoToBlock(this, (10-rigidity)*bankX/10, (10-rigidity)*bankY/10);// 击退
						}
					}
					// Marks the enemy as alerted so findAim keeps chasing out to beAtkScope.
					beAtkState = true;
					bossBeAtk();
				}
			}
		}
	}
	
	/** 死后安排数据*/
	private void arrangeDiedData(){
		// hp is zeroed first and boss routines are cleared before the drops, so the corpse runs no
		// boss step machine. The sprite moves to the floor layer, which is where
		// removeEnemyFromArr later finds it.
		hp = 0;
		clearBossData();
		createGroundGoods();
		setState(STATE_DIED);
		Game.spriteLayer.moveGroundToFloorLayer(this);
		startDiedTime = System.currentTimeMillis();
		// 更新任务数据
		Task.updateTaskArrKillEnemy(number);
		// 更新存活
		if(Data.isExistModel()){
			NetCenter.updataExistData(number);
		}
	}
	
	/** 创建地图物品*/
	private void createGroundGoods(){
		// Each drop rolls independently against its Enemy_Odds percentage. Entries are cloned so
		// the halving below never alters the shared table.
		short goodsIndex = GameData.getIndexByShort(GameData.Enemy_Num, number);
		int i;
		// 普通
		for(i=0;GameData.Enemy_Item[goodsIndex]!=null&&i<GameData.Enemy_Item[goodsIndex].length;i++){
			int rdm = MyTools.getRandInt(0, 100);
			if(rdm<GameData.Enemy_Odds[goodsIndex][i]){
				// 武器
				short[] itemInfo = MyTools.cloneShortArr(GameData.Enemy_Item[goodsIndex][i]);
				// 刀锋
				if(bossNum==0&&Data.player.curWeaIsKnife()){
					// 减值
					if(itemInfo[0]==1){
						itemInfo[1] /= 2;
						if(itemInfo[1]<=0){
							continue;
						}
					}else if(itemInfo[0]==2){// 易碎品
						continue;
					}
				}
				GG.addGGToGroundVector(itemInfo,xPosition,yPosition,true);
			}
		}
		// 正式版本才创建QTE和BOSS物品
		if(!Data.isExistModel()){
			// QTE物品
			if(qteSuccess){
				i=0;
				while(qteItem!=null&&i<qteItem.length){
					GG.addGGToGroundVector(qteItem[i],xPosition,yPosition,true);
					i++;
				}
			}
			// BOSS物品
			if(isBoss){
				i=0;
				while(bossItem!=null&&i<bossItem.length){
					GG.addGGToGroundVector(bossItem[i],xPosition,yPosition,true);
					i++;
				}
			}
		}
	}
	
	/** 角色是否可以直接截断
	 * @param layer 角色 */
	@Override
	public boolean checkTacticsBySprite(MyLayer layer){
		// Returns false only for enemy 20, the web.
		boolean result = true;
		if(layer.layerType==1){
			MySprite role = ((MySprite)layer);
			if(role.st==ST_ENEMY){
				Enemy en = (Enemy)role;
				if(en.number==20){
					result = false;
				}
			}
		}
		return result;
	}
	
	/** 获取防御力*/
	public short getDef(){
		return def;
	}
	
	/** 设置听力范围
	 * @param hearingScope 听力范围 */
	public void setHearingScope(int hearingScope){
		this.hearingScope = (short)hearingScope;
	}
	
	/** 设置目标区域
	 * @param targetRect 目标区域 */
	public void setTargetRect(short[] targetRect){
		this.targetRect = targetRect;
	}
	
	/** 检测是否可以aimsprite
	 * @return boolean 是否可以交互 */
	public boolean checkCanAim(){
		return !Tools.intArrContain(noAimNum, number);
	}
	
	// 公共
	/** 检测是否还有可存活的敌人 */
	public static boolean checkHaveLiveEnemy(){
		// Corpses are still in enemyVc until removal, so they are skipped here.
		boolean result = false;
		for(int i=0;i<enemyVc.size();i++){
			if((((Enemy)enemyVc.elementAt(i)).actState!=STATE_DIED)){
				result = true;
				break;
			}
		}
		return result;
	}
	
	/** 画可以QTE提示*/
	public static void drawQTEPrompt(Graphics g,int windowX,int windowY){
		// The prompt is drawn in world coordinates by shifting the graphics origin and restoring
		// it afterwards; its animation advances once per draw.
		for(int i=0;i<enemyVc.size();i++){
			Enemy enemy = ((Enemy)enemyVc.elementAt(i));
			if(enemy.visible&&enemy.actState!=STATE_DIED){
				if(enemy.checkAllowQTE()){
					g.translate(-windowX, -windowY);
					enemy.promptBut.setPosition(enemy.xPosition, enemy.getSpriteTop());
					enemy.promptBut.paint(g);
					enemy.promptBut.nextFrame(true);
					g.translate(windowX, windowY);
				}
			}
		}
	}
	
	/** 画QTE*/
	public static void drawEnQTE(Graphics g){
		// Only one QTE can run at a time, held in the static qteEn; these entry points do nothing
		// when it is null.
		if(qteEn!=null)qteEn.drawQTE(g);
	}
	
	/** QTE按键*/
	public static void keyEnQTE(int gameAction){
		if(qteEn!=null)qteEn.keyQTE(gameAction);
	}
	
	/** 触屏*/
	public static void pointEnQTE(int x,int y){
		if(qteEn!=null)qteEn.pointQTE(x,y);
	}
	
	/** 检测是否可以QTE
	 * @param block 角色碰撞区域 */
	public static boolean checkEnQTE(short[] block){
		// The first living, eligible enemy whose full area intersects the given block starts its
		// QTE, and the result tells the caller whether one began.
		boolean result = false;
		for(int i=0;i<enemyVc.size();i++){
			Enemy en = ((Enemy)enemyVc.elementAt(i));
			if(en.actState!=STATE_DIED){
				if(en.checkAllowQTE()){
					if(Tools.checkBoxInter(en.getMaxArea(),block)){
						en.startQTE();
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

	public static void runData(){
		for(int i=0;i<enemyVc.size();i++){
			Enemy en = (Enemy)enemyVc.elementAt(i);
			en.run();
			// An enemy that removed itself (a corpse whose time is up, a hatched egg) leaves the
			// next one at i.
			if(!enemyVc.contains(en)){
				i--;
			}
		}
	}
	
	/** 添加敌人*/
	public static void addEnemyToArr(Enemy enemy){
		// An enemy must be in both the sprite layer and enemyVc to be drawn and to think.
		Game.spriteLayer.addSprite(enemy);
		enemyVc.addElement(enemy);
	}
	
	/** 删除敌人*/
	public static void removeEnemyFromArr(Enemy enemy){
		// Living enemies sit in the sprite layer, while corpses were moved to the floor layer by
		// arrangeDiedData, so the lookup decides which layer to remove from.
		if(Game.getSprite(enemy.id)!=null){
			Game.spriteLayer.removeSprite(enemy);
		}else{
			Game.spriteLayer.removeFloorSprite(enemy);
		}
		enemyVc.removeElement(enemy);
	}
	
	/** 根据场景创建怪物*/
	public static void addEnemyBySceneNum(int sceneNum){
		// Reads the tab-separated rows between "sceneN:" and "sceneNEnd". Column 2 holds
		// "number,count" pairs split by "|", column 4 holds area x,y,w,h, and columns 6 and 7 hold
		// required phases and events, with "0" meaning none. For example, "3,2|5,1" spawns two of
		// enemy 3 and one of enemy 5 at random points in the area with random facings, once the
		// phases and events are complete.
		String enemyText = Tools.readUTFFile("/bin/enemyarea.txt");
		String[][] areaLib = Tools.getStrLineArrEx2(enemyText, "scene"+sceneNum+":", "scene"+sceneNum+"End", null, "\t");
		short[][] Enemy_NA = null;
		short[] Enemy_Area = null;
		byte[] Enemy_Phase = null;
		short[] Enemy_Event = null;
		for(int i=0;areaLib!=null&&i<areaLib.length;i++){
			Enemy_NA = Tools.splitStrToShortArr2(areaLib[i][2], "|", ",");
			Enemy_Area = Tools.splitStrToShortArr(areaLib[i][4], ",");
			if(!areaLib[i][6].equals("0")){
				Enemy_Phase = Tools.splitStrToByteArr(areaLib[i][6], ",");
			}else{
				Enemy_Phase = null;
			}
			if(!areaLib[i][7].equals("0")){
				Enemy_Event = Tools.splitStrToShortArr(areaLib[i][7], ",");
			}else{
				Enemy_Event = null;
			}
			for(int k=0;k<Enemy_NA.length;k++){
				if(EventManager.checkPhaseOver(Enemy_Phase)&&EventManager.checkEventOver(Enemy_Event)){
					for(int m=0;Enemy_NA[k][1]>0&&m<Enemy_NA[k][1];m++){
						short x = (short)MyTools.getRandInt(Enemy_Area[0], Enemy_Area[0]+Enemy_Area[2]);
						short y = (short)MyTools.getRandInt(Enemy_Area[1], Enemy_Area[1]+Enemy_Area[3]);
						addEnemyToArr(new Enemy(Enemy_NA[k][0], x, y, MyTools.getRandInt(0, 3), 0));
					}
				}
			}
		}
	}
	
	public static void clear(){
		// enemyVc exists only after this call, so it must run before any enemy is added or
		// iterated.
		enemyVc = new Vector();
	}
	
	/** 初始化Boss数据 */
	private void initBossData(){
		// Sets the per-boss action ids and flags. Boss 4 starts invisible with its step machine
		// already running. bossLastHp starts at max as the baseline for the 10% checks in
		// bossBeAtk.
		if(bossNum==1){// 大肥蛛
			fatJumpAct = 7;
			fatSrcSpeed = speed;
			useCommonAi = true;
		}else if(bossNum==2){
			useCommonAi = true;
		}else if(bossNum==3){// 大蜘蛛
			spiUpMoveAct = 7;
			spiAddEnAct = 8;
			spiAllowAddSon = true;
			useCommonAi = true;
		}else if(bossNum==4){// 现代十
			tenFirstShowTime = TenMaxShowTime++;
			tenHiddenActId= 28;
			tenHiddenTime = 1;
			tenShowTime = 3;
			visible = false;
			tenStartTime = System.currentTimeMillis();
			runBossAi = true;
		}else if(bossNum==5){// 飞王
			flyToUpActId = 28;
			flyStandActId = 29;
			flyAddEnActId = 30;
			flyToDownActId = 31;
			flySrcSpeed = speed;
			useCommonAi = true;
		}else if(bossNum==6||bossNum==7){// 炮台
			if(bossNum==6){
				consoStartStandTime = System.currentTimeMillis();
				consoFireAct = 7;
				consoMoveAct = 8;
			}else{
				consoMoveAct = 7;
			}
			useCommonAi = true;
			consoAddMoveAmTime = 10; // 增加移动次数的间隔秒数
			consoMaxMoveAm = 2; // 最大移动次数
		}
		// Integer percent arithmetic: 600 max and a drop from 600 to 540 gives 10 and triggers.
		bossLastHp = maxHp;
	}
	
	/**
	 * With runBossAi set, only the boss step machine runs that tick. Otherwise the idle triggers
	 * are checked and commonAi follows when useCommonAi allows.
	 */
	private void bossAi(){
		if(checkThreadStep()){
			if(runBossAi){
				// Beyond 100 the boss walks toward the player. Within it, it starts the jump
				// action and splits the distance over 8 jump frames, so 80 gives 10 per frame.
				// Frames 0 to 10 hold still, frames 11 to 18 move, and the remaining frames deal
				// melee until the end.
				if(bossNum==1){// 大肥蛛
					byte prepareLength = 11;// 跳前准备帧数
					byte jumpLength = 8;// 跳跃帧数
					disToAim = Tools.getDistance(xPosition, yPosition, aimSprite.xPosition, aimSprite.yPosition);
					if((disToAim>100)&&(!inPlayAct)){
						changeAngle = getAngleToAim();// 改变方向
						move(changeAngle);
					}else{
						if(!inPlayAct){
							changeAngle = getAngleToAim();// 改变方向
							changeDirect(MyTools.getDirFromTable(changeAngle, true));
							setPlayAct(fatJumpAct*4+currentDirect, 1, currentDirect+20, false);
							long[] jumpSpeed = MyTools.getSpeedFromAngle(changeAngle, (disToAim)/jumpLength);
							fatChaSpeedX = (byte)MyMath.toInt(jumpSpeed[0]);
							fatChaSpeedY = (byte)MyMath.toInt(jumpSpeed[1]);
						}else{// 跳跃攻击
							if(ani.getFrame()<=prepareLength-1){
								speed = 0;
							}else if(ani.getFrame()<=prepareLength+jumpLength-1){
								movePosition(this, fatChaSpeedX, fatChaSpeedY, true);
							}else{
								checkMeleeAtk(atk,30);// 近距离攻击
								if(ani.getFrame()>=ani.getFrameLength()-1){
									speed = fatSrcSpeed;
									fatChaSpeedX = 0;
									fatChaSpeedY = 0;
									runBossAi = false;
								}
							}
						}
					}
				}else if(bossNum==2){
					// 无特殊行为
				}else if(bossNum==3){// 大蜘蛛布置陷阱
					// The summon plays its action once, then adds one enemy 15 within 16 px per
					// tick until four exist, then stands and ends.
					if(spiActType==1){// 增补召唤
						if(spiStep==0){
							changeActById(spiAddEnAct*4+currentDirect);//动作
							spiStep++;
						}else if(spiStep==1){
							if(spiAddEnAm<4){
								addEnemyToArr(new Enemy(15, xPosition+MyTools.getRandInt(-16, 16), yPosition+MyTools.getRandInt(-16, 16), MyTools.getRandInt(0, 3), 0));
								spiAddEnAm++;
							}else{
								setState(STATE_STAND);
								spiStep = 0;
								spiAddEnAm = 0;
								runBossAi = false;
							}
						}
					}else if(spiActType==2){// 蜘蛛网
						// Web routine. Step 0 plays the burrow action and then hides. Step 1
						// places web enemy 20 at the player, moves the boss there, and waits until
						// the web is gone or leaves its fake-dead pose. Step 2 shows the boss
						// again with the FakeDied action (8+direction).
						if(spiStep==0){
							if(!inPlayAct){
								setPlayAct(spiUpMoveAct*4+currentDirect, 1, 0, false);
							}else{
								if(ani.getFrame()>=ani.getFrameLength()-1){
									visible = false;
									spiStep++;
								}
							}
						}else if(spiStep==1){
							if(!spiAdded){
								Enemy en = new Enemy(20, aimSprite.xPosition, aimSprite.yPosition, 0, 0);
								setPosition(aimSprite.xPosition, aimSprite.yPosition);
								en.setState(STATE_FAKE_DIED);
								spiAddID = en.id;
								addEnemyToArr(en);
								spiAdded = true;
							}else{
								Enemy spiNet = (Enemy)Game.getSprite(spiAddID);
								boolean allowEnd = false;
								if(spiNet==null){// 蜘蛛网消失
									System.out.println("蜘蛛网消失");
									allowEnd = true;
								}else{
									if(spiNet.actState!=STATE_FAKE_DIED){// 触发
										// If the player is no longer on the triggered web, the web
										// is destroyed with the same hp+def blow spiderWeb uses.
										if(!Tools.checkBoxInter(spiNet.getBlock(Block_Move), spiNet.aimSprite.getBlock(Block_Move))){
											spiNet.beAtk(spiNet.hp+spiNet.def,0,0,spiNet.currentDirect,0,0);
										}
										allowEnd = true;
									}
								}
								if(allowEnd){
									spiAddID = 0;
									spiAdded = false;
									spiStep++;
								}
							}
						}else if(spiStep==2){
							if(!inPlayAct){
								visible = true;
								setPlayAct(8+currentDirect, 1, 0, false);
							}else{
								if(ani.getFrame()>=ani.getFrameLength()-1){
									spiStep = 0;
									runBossAi = false;
								}
							}
						}
					}
				}else if(bossNum==4){// 现代十
					// Hidden until tenHiddenTime+tenFirstShowTime seconds have passed, boss 4 then
					// appears on the player in the fake-dead pose and strikes. After the strike it
					// returns to common AI with its timer reset, and later cycles skip the
					// first-show delay.
					if(System.currentTimeMillis()-tenStartTime>=(tenHiddenTime+tenFirstShowTime)*1000){
						if(actState!=STATE_FAKE_DIED){
							setPosition(aimSprite.xPosition, aimSprite.yPosition);
							visible = true;
							setState(STATE_FAKE_DIED);
						}else{
							checkMeleeAtk(atk,30);// 近距离攻击
							if(ani.getFrame()>=ani.getFrameLength()-1){
								runBossAi = false;
								useCommonAi = true;
								setState(STATE_STAND);
								tenStartTime = System.currentTimeMillis();
								tenFirstShowTime = 0;
							}
						}
					}
				}else if(bossNum==5){// 飞王
					// Steps 0 and 1 fly at four times speed to (groundWidth/2, 60), with step 0
					// also playing takeoff; arriving during step 1 starts the summon action. Step
					// 2 restores speed and waits for that action, step 3 summons, and step 4 waits
					// for landing.
					if(flyStep==0||flyStep==1){
						if(speed==flySrcSpeed){
							speed = (byte)(flySrcSpeed * 4);// 切换远距离速度
						}
						if(flyStep==0){
							if(!inPlayAct){
								setPlayAct(flyToUpActId, 1, flyStandActId, false);
							}else{
								if(ani.getFrame()>=ani.getFrameLength()-1){
									flyStep++;
								}
							}
						}
						int aimPosY = 60;// 目标位置y
						if(xPosition==SceneCanvas.self.game.scene.groundWidth/2&&yPosition==aimPosY){
							if(flyStep==1){
								setPlayAct(flyAddEnActId,1,flyStandActId,false);
								flyStep++;
							}
						}else{
							int aimAngle = Tools.getAngleByLine(xPosition, yPosition, SceneCanvas.self.game.scene.groundWidth/2, aimPosY);
							long[] flySp = MyTools.getSpeedFromAngle(aimAngle, speed);
							movePosition(this, MyMath.toInt(flySp[0]), MyMath.toInt(flySp[1]), true);
							// Snaps onto the target once within one step; for example, speed 8 and
							// 5 px away lands exactly, so the equality test above can succeed.
							if(Math.abs(SceneCanvas.self.game.scene.groundWidth/2-xPosition)<speed){
								setPosition(SceneCanvas.self.game.scene.groundWidth/2, yPosition);
							}
							if(Math.abs(yPosition-aimPosY)<speed){
								setPosition(xPosition, aimPosY);
							}
						}
					}else if(flyStep==2){
						if(speed>flySrcSpeed){
							speed = flySrcSpeed;// 切回到原始速度
						}
						if(ani.getFrame()>=ani.getFrameLength()-1){
							flyStep++;
						}
					}else if(flyStep==3){// 召唤敌人
						// Adds one enemy 19 per tick in the fake-dead pose at random points, seven
						// in total, then plays the landing action.
						if(flyAddEnAm<7){
							Enemy en = new Enemy(19, MyTools.getRandInt(0, 515)+4, MyTools.getRandInt(0, 256)+179, MyTools.getRandInt(0, 3), 0);
							en.setState(STATE_FAKE_DIED);
							addEnemyToArr(en);
							flyAddEnAm++;
						}else{
							flyAddEnAm = 0;
							setPlayAct(flyToDownActId, 1, currentDirect, false);
							flyStep++;
						}
					}else if(flyStep==4){
						if(ani.getFrame()>=ani.getFrameLength()-1){
							flyStep = 0;
							runBossAi = false;
						}
					}
				}else if(bossNum==6||bossNum==7){// 炮台
					// Fire: the boss turns toward the player and fixes atkAngle at the start, so
					// bullets go where the player stood then. Every tick of the action whose frame
					// has an attack box fires, and the end restarts the 5-second stand clock.
					if(consoActType==1){// 远距离发射
						if(!inPlayAct){
							changeAngle = getAngleToAim();// 改变方向
							changeDirect(MyTools.getDirFromTable(changeAngle, true));
							setPlayAct(consoFireAct*4+currentDirect, 1, currentDirect, false);
							atkAngle = changeAngle;
						}else{
							checkRangeAtk(15,500);// 远距离攻击
							if(ani.getFrame()>=ani.getFrameLength()-1){
								consoStartStandTime = System.currentTimeMillis();
								runBossAi = false;
							}
						}
					}else if(consoActType==2){// 移动
						if(!inPlayAct){
							changeAngle = getAngleToAim();// 改变方向
							changeDirect(MyTools.getDirFromTable(changeAngle, true));
							setPlayAct(consoMoveAct*4+currentDirect, 1, currentDirect, false);
						}else{
							if(ani.getFrame()>=ani.getFrameLength()-1){
								// The move routine teleports to getPosByAim(32) once the move
								// action ends.
								int[] movePos = getPosByAim(32);
								setPosition(movePos[0], movePos[1]);
								runBossAi = false;
							}
						}
					}
				}
			}else{
				if(bossNum==1||bossNum==2){
					// 什么都不做
				}else if(bossNum==3){// 大蜘蛛
					// Boss 3 summons when the player is 200 or more away and a summon is allowed,
					// using the disToAim left from the last findAim.
					if(spiAllowAddSon&&disToAim>=200&&!runBossAi){
						spiActType = 1;
						spiAllowAddSon = false;
						runBossAi = true;
					}
				}else if(bossNum==4){// 现代十
					// After tenShowTime visible seconds, if the player is out of reach, boss 4
					// stops common AI and plays its hide action; at the end it goes invisible and
					// the hidden phase begins. checkAllowAtk also turns ranged types to face the
					// player.
					if(System.currentTimeMillis()-tenStartTime>=tenShowTime*1000){
						if(!inPlayAct){
							if(!checkAllowAtk()){// 隐身
								useCommonAi=false;
								setPlayAct(tenHiddenActId, 1, currentDirect+20, false);
							}
						}else{
							if(ani.getFrame()>=ani.getFrameLength()-1){
								visible = false;
								runBossAi = true;
								tenStartTime = System.currentTimeMillis();
							}
						}
					}
				}else if(bossNum==5){
					// 飞王无额外行为
				}else if(bossNum==6||bossNum==7){// 炮台
					// Credits accrue one per interval up to the maximum. The turret fires when
					// more than 5 s have passed since it last stood, or else spends a credit to
					// move when the player is more than 100 away.
					if(consoMoveAm<consoMaxMoveAm){
						if(consoStartAddMoveAmTime==0){
							consoStartAddMoveAmTime = System.currentTimeMillis();
						}else{
							if(System.currentTimeMillis()-consoStartAddMoveAmTime>consoAddMoveAmTime*1000){
								consoMoveAm++;
								consoStartAddMoveAmTime = 0;
							}
						}
					}
					if(!runBossAi){
						if(System.currentTimeMillis()-consoStartStandTime>5000){
							consoActType = 1;
							runBossAi = true;
						}else if(disToAim>100&&consoMoveAm>0){
							consoActType = 2;
							runBossAi = true;
							consoMoveAm--;
						}
					}
				}
				if(useCommonAi)commonAi();// 同时执行普通AI
			}
		}
	}
	
	/** 根据boss是否再打中受伤害而开启*/
	private void bossBeAtk(){
		// Bosses 3 and 5 trigger on each drop of 10% of max since the last trigger; boss 3 also
		// re-arms its summon. Other bosses do nothing here.
		if(!runBossAi){
			if(!(bossNum==1||bossNum==2)){
				if(bossNum==3){// 每掉10%HP,布置蜘蛛网
					if((bossLastHp-hp)*100/maxHp>=10){
						spiActType = 2;
						bossLastHp = hp;
						spiAllowAddSon = true;
						runBossAi = true;
					}
				}else if(bossNum==4){
				}else if(bossNum==5){// 飞王
					if((bossLastHp-hp)*100/maxHp>=10){
						bossLastHp = hp;
						runBossAi = true;
					}
				}else if(bossNum==7){
					
				}
			}
		}
	}
	
	/** 清理为默认boss数据*/
	private void clearBossData(){
		// Restores speed and stops every boss routine so the corpse stays inert.
		if(bossNum!=0){
			if(bossNum==1){
				speed = fatSrcSpeed;
				fatChaSpeedX = 0;
				fatChaSpeedY = 0;
			}else if(bossNum==2||bossNum==3||bossNum==4){
				
			}else if(bossNum==5){// 飞王
				flyStep = 0;
			}else if(bossNum==7){// 炮台
				
			}
			runBossAi = false;
			useCommonAi = true;
		}
	}
	
	/** 初始化QTE*/
	private void initQTE(byte bossIndex){
		// Runs only outside exist mode and for bosses with a QTE animation. Otherwise qteAni stays
		// null, so the boss dies normally and is never offered a QTE. The press window is qteTime
		// ms, and the green ring spans radii 23 to 40.
		if(!Data.isExistModel()
		&&GameData.Boss_AniInfo!=null&&GameData.Boss_AniInfo[bossIndex]!=null){
			promptBut = MyTools.loadAni(null, "/battle/pro_button_3.av", MyTools.Pool_Scene, true);
			but1 = MyTools.loadAni(null, "/battle/pro_qte_1.av", MyTools.Pool_Scene, true);
			but3 = MyTools.loadAni(null, "/battle/pro_qte_3.av", MyTools.Pool_Scene, true);
			but7 = MyTools.loadAni(null, "/battle/pro_qte_7.av", MyTools.Pool_Scene, true);
			but9 = MyTools.loadAni(null, "/battle/pro_qte_9.av", MyTools.Pool_Scene, true);
			qteAni = MyTools.loadAni(null, "/pub/"+GameData.Boss_AniInfo[bossIndex], MyTools.Pool_Scene, true);
			qteAni.setPosition(SceneCanvas.self.width/2,SceneCanvas.self.height/2);
			qteFrame = GameData.Boss_QTEFrame[bossIndex];
			qteItem = GameData.Boss_QTEItem[bossIndex];
			bossItem = GameData.Boss_BossItem[bossIndex];
			qteTime = 3000;
			qteKeyR = 40;
			qteUseR = 17;
		}
	}
	
	/** 开始QTE*/
	private void startQTE(){
		// The four key buttons sit 30 px diagonally from the screen centre, one for each of the
		// keys 1, 3, 7 and 9.
		but1.setPosition(SceneCanvas.self.width/2-30,SceneCanvas.self.height/2-30);
		but3.setPosition(SceneCanvas.self.width/2+30,SceneCanvas.self.height/2-30);
		but7.setPosition(SceneCanvas.self.width/2-30,SceneCanvas.self.height/2+30);
		but9.setPosition(SceneCanvas.self.width/2+30,SceneCanvas.self.height/2+30);
		
		// Routing is set first, and then the game enters QTE state at a low frame rate under a
		// white flash.
		qteEn = this;
		qteGreenRing = MyTools.getAlphaRing(qteGreenRing, qteKeyR-qteUseR, qteKeyR, 0x00ff00, 70);
		// 设置场景QTE状态
		SceneCanvas.self.game.gameState = Game.GAME_QTE;
		SceneCanvas.self.setFps(10);
		initTranAni(0xffffff);
		qteRun = true;
	}
	
	/**
	 * After a successful QTE, the finisher animation, moved to the corpse and set to action 1, is
	 * drawn in place of the hidden body.
	 */
	private void drawQTECorpse(Graphics g){
		if(actState==STATE_DIED){
			if(qteAni!=null&&qteSuccess){
				qteAni.paint(g);
			}
		}
	}
	
	/**
	 * The finisher plays one frame per draw and pauses at each frame listed in qteFrame to demand
	 * a key while a circle shrinks from 80 to 0 over qteTime.
	 */
	private void drawQTE(Graphics g){
		if(qteRun){
			g.setColor(0x000000);
			g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
			qteAni.paint(g);
			
			// Three phases with qteTime 3000: t1 = 900, t2 = 1200, t3 = 900, with rates 22, 70 and
			// 39. The circle shrinks by 40 to the outer ring, by 17 across it, then by 23 to 0, so
			// it sits inside the green ring for the middle 1200 ms.
			short t1 = (short)(qteTime*3/10);
			short t2 = (short)(qteTime*4/10);
			short t3 = (short)(qteTime*3/10);
			
			short v1 = (short)(t1/qteKeyR);
			short v2 = (short)(t2/qteUseR);
			short v3 = (short)(t3/(qteKeyR-qteUseR));
			
			if(qteNeedKey){
				if(System.currentTimeMillis()-qteStartTime<=(t1)){
					qteCurR = (byte)(qteKeyR*2-(System.currentTimeMillis()-qteStartTime)/v1);
				}else if(System.currentTimeMillis()-qteStartTime<=(t1+t2)){
					qteCurR = (byte)(qteKeyR*2-t1/v1-(System.currentTimeMillis()-(qteStartTime+t1))/v2);
				}else if(System.currentTimeMillis()-qteStartTime<=(t1+t2+t3)){
					qteCurR = (byte)(qteKeyR*2-t1/v1-t2/v2-(System.currentTimeMillis()-(qteStartTime+(t1+t2)))/v3);
				}
				if(qteCurR<0)qteCurR = 0;
				short pointX = curBut.xPosition;
				short pointY = (short)(curBut.yPosition-5);
				g.setColor(0xffffff);
				// Crosshair lines stop at the ring's outer edge, and the button shakes only while
				// the circle lies inside the ring.
				g.drawLine(0, pointY, pointX-qteKeyR, pointY);
				g.drawLine(pointX+qteKeyR, pointY, SceneCanvas.self.width, pointY);
				g.drawLine(pointX, 0, pointX, pointY-qteKeyR);
				g.drawLine(pointX, pointY+qteKeyR, pointX, SceneCanvas.self.height);
				MyTools.fillAlphaRing(g, qteGreenRing, pointX, pointY, qteKeyR-qteUseR, qteKeyR, 0x00ff00, 0);
				curBut.paint(g);
				if(qteCurR<=qteKeyR&&qteCurR>=qteKeyR-qteUseR){
					curBut.nextFrame(true);
				}
				g.setColor(0xffffff);
				MyTools.drawCircle(g,pointX, pointY, qteCurR);
			}
			// Nothing advances while a flash is playing. Reaching the next listed frame either
			// opens a prompt with a random key at 30 fps or, once one is pending and qteTime has
			// run out, fails. The index advances only on a correct press, so the check matches the
			// next entry.
			if(!tranAniRun){
				if(qteCurFrameIndex<=qteFrame.length-1&&qteAni.getFrame()==qteFrame[qteCurFrameIndex]){
					if(!qteNeedKey){
						byte ran = (byte)MyTools.getRandInt(0, 3);
						if(ran==0){
							qteKey = Canvas.KEY_NUM1;
							curBut = but1;
						}else if(ran==1){
							qteKey = Canvas.KEY_NUM3;
							curBut = but3;
						}else if(ran==2){
							qteKey = Canvas.KEY_NUM7;
							curBut = but7;
						}else if(ran==3){
							qteKey = Canvas.KEY_NUM9;
							curBut = but9;
						}
						curBut.setFrame(0);
						qteStartTime = System.currentTimeMillis();
						qteCurR = (byte)(qteKeyR*2);
						SceneCanvas.self.setFps(30);
						qteNeedKey = true;
					}else{
						if(System.currentTimeMillis()-qteStartTime>=qteTime){
							fileQTE();
						}
					}
				}else{
					// On the finisher's last frame, qteSuccess is set before arrangeDiedData so
					// the QTE items drop; the body is then hidden and a green flash starts.
					qteAni.nextFrame(false);
					if(qteAni.getFrame()>=qteAni.getFrameLength()-1){
						qteSuccess = true;
						qteEn.arrangeDiedData();
						qteEn.visible = false;
						qteAni.setPosition(xPosition, yPosition);
						Data.player.setState(STATE_STAND);
						qteRun = false;
						qteAni.setAct(1);
						initTranAni(0x2ec418);
					}
				}
			}
		}else{
			// Once the QTE has ended, exit waits until the closing flash finishes.
			if(!tranAniRun){
				exitQTE();
			}
		}
		drawTranAni(g);
		if(Config.touchScreen){
			MyTools.drawShadowStr(g, "请在绿色范围内点击抖动图标", SceneCanvas.self.width/2,SceneCanvas.self.height-Tools.FONT_ROW_SPACE, 0xffffff, 0xc01f1f, Graphics.BOTTOM|Graphics.HCENTER);
		}else{
			MyTools.drawShadowStr(g, "请在绿色范围内按指定键", SceneCanvas.self.width/2,SceneCanvas.self.height-Tools.FONT_ROW_SPACE, 0xffffff, 0xc01f1f, Graphics.BOTTOM|Graphics.HCENTER);
		}
	}
	
	/**
	 * A correct key while the circle is inside the ring, for example radius 30 within 23 to 40,
	 * clears the prompt. A wrong key or bad timing, such as radius 50, fails.
	 */
	private void keyQTE(int gameAction){
		if(qteNeedKey){
			if(gameAction==qteKey){
				if((qteCurR<=qteKeyR&&qteCurR>=qteKeyR-qteUseR)){
					qteCurFrameIndex++;
					qteNeedKey = false;
					qteStartTime = 0;
					SceneCanvas.self.setFps(10);
					curBut = null;
				}else{
					fileQTE();
				}
			}else{
				fileQTE();
			}
		}
	}
	
	/**
	 * Any touch counts as the expected key, so only timing matters; the coordinates are not used.
	 */
	private void pointQTE(int x,int y){
		if(qteNeedKey){
			keyQTE(qteKey);
		}
	}
	
	private void fileQTE(){
		// A failed QTE leaves the boss at 25% of max (400 gives 100), above the 20% threshold, so
		// it must take more damage before another QTE is offered. The finisher rewinds and a red
		// flash plays.
		qteEn.hp = qteEn.maxHp*(100-75)/100;
		qteAni.setFrame(0);
		qteStartTime = 0;
		curBut = null;
		qteRun = false;
		qteNeedKey = false;
		initTranAni(0xc4181a);
	}
	
	/**退出QTE*/
	private void exitQTE(){
		// 重置QTE数据
		qteCurFrameIndex = 0;
		// Clears routing and restores normal speed and walk state; the enemy keeps its QTE data
		// for another attempt.
		qteKey = 0;
		qteGreenRing = null;
		qteEn = null;
		SceneCanvas.self.setFps(30);
		SceneCanvas.self.game.gameState = Game.GAME_WALK;
	}
	
	/** 播放三色动画*/
	private void initTranAni(int color){
		tranAniColor = color;
		// Five fading steps when alpha fill is supported, otherwise a single solid flash.
		if(Config.alphaFill)tranAniMaxAm = 5;
		else tranAniMaxAm = 1;
		tranAniAm = tranAniMaxAm;
		tranAniRun = true;
	}
	
	/** 绘制三色动画*/
	private void drawTranAni(Graphics g){
		if(tranAniRun){
			// The first draw fills solid colour; each later draw stacks tranAniAm+1 translucent
			// layers and counts down, so five steps take six draws before the flash stops.
			if(tranAniAm<tranAniMaxAm){
				for(byte i=0;i<=tranAniAm;i++)
					MyTools.fillAlphaRect(g, 0, 0, SceneCanvas.self.width,	SceneCanvas.self.height, tranAniColor, 20);
			}else{
				g.setColor(tranAniColor);
				g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
			}
			if(SceneCanvas.self.threadStep%1==0){
				tranAniAm--;
				if(tranAniAm<0){
					tranAniRun = false;
					tranAniColor = 0;
					tranAniAm = 0;
				}
			}
		}
	}
	
	
	private boolean checkAllowQTE(){
		boolean result = false;
		if(qteAni!=null&&!qteRun){
			// Requires a loaded finisher, no QTE already running, and hp at or below 20% of max
			// (or the debug kill flag).
			if(hp<=maxHp*QTEHpPercent/100||Debug.Cheat_Kill){// 血量不高于20%时可QTE
				result =  true;
			}
		}
		return result;
	}
}
