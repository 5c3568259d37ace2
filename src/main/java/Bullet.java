/*
 * Simulates fired projectiles: each call to run moves every live bullet, tests its hit box against
 * sprites, crates, mechs, buildings and the map, and removes it (playing its sound) once something
 * stops it or it passes its range. A bullet either travels in a straight fixed-point line drawn as
 * a short yellow segment, or hands its motion and drawing to a Missle when its GameData row has a
 * head file. Each stopping collision calls Burst.addBurstToArr, which also applies area damage
 * through checkAOE. Live bullets are held both in a static Vector and in Game.spriteLayer, and
 * addBulToArr and removeBulFromArr keep the two in step.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Bullet extends MyLayer {
	/*子弹攻击范围类型*/
	private static final byte Block_Hit = -1;
	
	/*子弹类型*/
	private static final byte Bul_Line = 1;
	private static final byte Bul_Ani = 2;
	
	/**
	 * Shared by every bullet and walked by run; clear swaps in a new Vector without removing the
	 * bullets from the sprite layer.
	 */
	private static Vector bulletVc = new Vector();
	//子弹音效
	public Music music;
	//子弹类型编号
	public short bulNum;
	//速度
	public byte bulSpeed;
	//攻击伤害
	public int atk;
	//伤害范围
	public short actScope;
	//爆炸动画文件
	public String burstFile;
	//子弹高度偏移
	private byte yOffSet;
	//起点
	private short startViewX;
	private short startViewY;
	//当前坐标(子弹在map中的位置)
	private long longViewX;
	/**
	 * Fixed-point position advanced by speedX/speedY each frame; viewX/viewY below are its integer
	 * copies, used for range checks, the AOE centre and drawing.
	 */
	private long longViewY;
	private short viewX;
	private short viewY;
	//角度
	private short angle;
	//击退距离
	private byte beatBackDis;
	//射程
	private short gunShot;
	//攻击者状态
	private byte roleSt;
	//类型
	private byte bulType;
	//导弹
	private Missle missle;
	//子弹贯穿装甲
	private boolean penetrateArmor;
	//X轴速度转换回来的long值
	private long speedX;
	private long speedY;
	//已穿透过的目标id列表
	private short[] alreadPenetrateArr;
	//碰撞到的命中框
	private short[] aniHitBlock;
	/**
	 * Finds the GameData row by bulNum and adds the row's attack to the shooter's. Type 3 passes
	 * role.aimSprite to the missile and takes its angle from the role's facing, and type 4 sets
	 * penetrateArmor.
	 */
	public Bullet(MySprite role,short bulNum,short atk,byte beatBackDis,short gunShot,short x,short y,int angle,Music music){
		this.type = 0;
		layerType = 8;
		this.music = music;
		this.bulNum = bulNum;
		short index = GameData.getIndexByShort(GameData.Bullet_Num,bulNum);
		bulSpeed = GameData.Bullet_Speed[index];
		this.atk = (short)(atk + GameData.Bullet_Atk[index]);
		actScope = GameData.Bullet_BurstScope[index];
		burstFile = GameData.Bullet_BurstFile[index];
		short type = GameData.Bullet_Type[index];
		
		//高度偏移计算
		yOffSet = (byte)(role.getBlock(MySprite.Block_Move)[1] - y);
		xPosition = x;
		yPosition = (short)(yOffSet + y);
		startViewX = x;
		startViewY = y;
		longViewX = MyMath.toFP(x);
		longViewY = MyMath.toFP(y);
		viewX = x;
		viewY = y;		
		this.angle = (short)angle;
		this.beatBackDis = beatBackDis;
		this.gunShot = gunShot;
		this.roleSt = role.st;
		
		String headFile = GameData.Bullet_HeadFile[index];
		String tailFile = GameData.Bullet_TailFile[index];
		//瞄准型子弹
		MyLayer aimSprite = null;
		if(type == 3){
			aimSprite = role.aimSprite;
			// Replaces only the local angle that is handed to Missle; this.angle keeps the
			// caller's value until fly copies missle.angle into it.
			angle = MyTools.getAngleFromTable(role.currentDirect);
		}else if(type == 4){
			//贯穿型
			penetrateArmor = true;
		}
		
		
		//加入导弹
		if(headFile != null){
			missle = new Missle(
					angle,
					xPosition,yPosition,
					bulSpeed,
					yOffSet,
					headFile,tailFile,
					aimSprite
			);
			bulType = Bul_Ani;
		}else{
			//速度转化
			long[] angleSpeed = MyTools.getSpeedFromAngle(angle, bulSpeed);
			speedX = angleSpeed[0];
			speedY = angleSpeed[1];		
			bulType = Bul_Line;		
		}				
	}	
	/**飞行*/
	private void fly(){
		// For missile bullets speedX/speedY still hold the values copied on the previous frame, so
		// on the first frame they are 0 and the view point does not move.
		longViewX += speedX;
		longViewY += speedY;
		if(bulType == Bul_Line){
			// Straight bullets step xPosition/yPosition through fixed point and truncate back to
			// short each frame.
			xPosition = (short)MyMath.toInt(MyMath.toFP(xPosition) + speedX);
			yPosition = (short)MyMath.toInt(MyMath.toFP(yPosition) + speedY);
		}else if(bulType == Bul_Ani){
			// Position and speed are read before missle.run advances the missile, so they describe
			// its previous step.
			xPosition = missle.getMisslePos()[0];
			yPosition = missle.getMisslePos()[1];
			speedX = missle.speedX;
			speedY = missle.speedY;
			angle = missle.angle;
			missle.run();
		}
		viewX = (short)MyMath.toInt(longViewX);
		viewY = (short)MyMath.toInt(longViewY);
	}
	public void paint(Graphics g){
		if(bulType == Bul_Line){
			g.setColor(0xFFFF00);
			// Draws from one step ahead back to the current point, so the streak's length equals
			// the per-frame speed.
			g.drawLine(
					MyMath.toInt(MyMath.toFP(viewX) + speedX),
					MyMath.toInt(MyMath.toFP(viewY) + speedY),
					viewX,
					viewY
			);
		}else if(bulType == Bul_Ani){
			missle.paint(g);
		}
	}
	public void paintBlock(Graphics g){
		Debug.deBugRect(g,getBlock(Block_Hit));	
	}
	public short[] getBlock(int index){
		short[] block = null;
		if(index == Block_Hit){
			if(bulType == Bul_Line){
				// A 5x5 box roughly centred on the view point.
				block = new short[]{
					(short)(viewX-2),(short)(viewY-2),	
					5,5
				};
			}else if(bulType == Bul_Ani){
				// Uses the missile's own box when it has one, otherwise the same 5x5 fallback.
				short[] missleBlock = missle.getBlock();
				if(missleBlock != null){
					block = missleBlock;
				}else{
					block = new short[]{
						(short)(viewX-2),(short)(viewY-2),	
						5,5
					};
				}
			}
		}
		return block;
	}
	/**包含所有范围*/
	public short[] getMaxSize(){
		return new short[]{
			-2,-5,
			5,5
		};
	}
	public short[] getHitBlock(){
		// Missile bullets report aniHitBlock, which stays null until checkRemove has run at least
		// once.
		return bulType == Bul_Line ? getBlock(Block_Hit) : bulType == Bul_Ani ?  aniHitBlock : null;
	}
	/**
	 * blockArr is packed as groups of x, y, w, h; groups are tried in order and the first one that
	 * hits a sprite, building or the map ends the loop. The range check is tried only when all
	 * three miss, and a null array returns false without checking range.
	 */
	public boolean checkRemove(short[] blockArr){
		boolean isRemove = false;
		for(byte m=0;blockArr!=null&&m<blockArr.length-3;m+=4){
			// Set before the tests so bursts created inside them read this group through
			// getHitBlock.
			aniHitBlock = new short[]{blockArr[m],blockArr[m+1],blockArr[m+2],blockArr[m+3]};
			if(checkSprite(aniHitBlock)){
				isRemove = true;
			}else if(checkBuilding(aniHitBlock)){
				isRemove = true;
			}else if(checkMap(aniHitBlock)){
				//地图碰撞
				isRemove = true;
			}else if(checkOutGunShot()){
				//超出射程
				isRemove = true;
			}
			if(isRemove){
				break;
			} 
		}
		return isRemove;
	}
	/**范围攻击*/
	public void checkAOE(){
		// Damages, in a square actScope wide around the view point, every layerType 1 sprite whose
		// st differs from the shooter's; e.g. actScope 40 at (100,60) gives the box (80,40,40,40).
		if(actScope > 0){
			MyLayer[] sp = Game.spriteLayer.sprites;
			short[] actBlock = new short[]{
					(short)(viewX - actScope/2),(short)(viewY - actScope/2),
					actScope,actScope
			};
			for(int n=0;sp!=null&&n<sp.length;n++){
				if(sp[n] != null && sp[n].layerType == 1){
					MySprite mySp = (MySprite)sp[n];
					if(Tools.checkBoxInter(mySp.getBlock(MySprite.Block_Beatk),actBlock)){
						if(mySp.st != roleSt){
							// Hit direction runs from the blast centre to the target's position.
							byte dir = MyTools.getDirFromTable(Tools.getAngleByLine(viewX,viewY,mySp.xPosition,mySp.yPosition),false);
							// speed/bulSpeed is the share of the motion along each axis, so
							// beatBackDis is split between x and y before toInt turns it into
							// whole units.
							mySp.beAtk(atk,
									MyMath.toInt(beatBackDis* speedX/bulSpeed),
									MyMath.toInt(beatBackDis* speedY/bulSpeed),
									dir,
									getHitBlock()[0],getHitBlock()[1]
							);
						}
					}
				}
			}
		}
	}
	/**与人物碰撞*/
	private boolean checkSprite(short[] bulletBlock){
		// Visible sprites are handled by layerType: 1 are characters, 12 are passed to Box and 5
		// to Mech.
		boolean isRemove = false;
		MyLayer[] sp = Game.spriteLayer.sprites;
		if(sp != null){
			for(int i=0;i<sp.length;i++){
				if(sp[i] != null && sp[i].visible){
					if(sp[i].layerType == 1){
						MySprite mySp = (MySprite)sp[i];						
						//穿透型
						if(penetrateArmor == true && Tools.intArrContain(alreadPenetrateArr,mySp.id)){
							continue;
						}
						if(mySp.st != roleSt){
							//碰撞
							if(Tools.checkBoxInter(mySp.getBlock(MySprite.Block_Beatk),bulletBlock)){
								// Unlike checkAOE, the hit direction comes from the bullet's own
								// angle.
								byte beAtkDir = MyTools.getDirFromTable(angle,false);
								mySp.beAtk(atk,
										MyMath.toInt(beatBackDis * speedX / bulSpeed),
										MyMath.toInt(beatBackDis * speedY / bulSpeed),
										beAtkDir,
										getHitBlock()[0],getHitBlock()[1]
								);
								// A burst is made for every target hit, so a penetrating bullet
								// bursts and deals area damage at each one it passes.
								Burst.addBurstToArr(this,false);
								//贯穿型
								if(penetrateArmor == false){
									isRemove = true;	
									break;		
								}else{
									// Records the target and keeps the bullet flying.
									alreadPenetrateArr = Tools.addToShortArr(alreadPenetrateArr,mySp.id);
								}
							}										
						}					
					}else if(sp[i].layerType == 12){
						if(Box.checkBoxBeatk((Box)sp[i],bulletBlock)){
							isRemove = true;
							Burst.addBurstToArr(this,false);
							break;
						}
					}else if(sp[i].layerType == 5){
						if(Mech.checkMechByBlock((Mech)sp[i],this,startViewY,bulletBlock)){
							isRemove = true;
							Burst.addBurstToArr(this,false);
							break;
						}
					}
				}
			} 
		}
		return isRemove;
	}
	/**与建筑碰撞*/
	private boolean checkBuilding(short[] bulletBlock){
		boolean isRemove = false;
		short[][] buildingLayer = Game.spriteLayer.spLayer;
		for(int i=0;buildingLayer!=null && i<buildingLayer.length;i++){
			// Each spLayer row holds a building index and two values passed to its getBlock, with
			// kind 6 tested as Y blocks and kind 7 as X blocks.
			Building building = (Game.spriteLayer.buildings[buildingLayer[i][0]]);
			short[] build_Y_Block = building.getBlock(buildingLayer[i][1],buildingLayer[i][2],6);
			// There is no break, so every building is tested and one bullet can spawn several
			// bursts in a single frame.
			if(checkBulHit_Y_Block(this,bulletBlock,build_Y_Block)){
				isRemove = true;
				Burst.addBurstToArr(this,false);
			}
			short[] build_X_Block = building.getBlock(buildingLayer[i][1],buildingLayer[i][2],7);
			if(checkBulHit_X_Block(this,bulletBlock,build_X_Block)){
				isRemove = true;
				Burst.addBurstToArr(this,false);
			}
		}
		return isRemove;
	}
	/**与地图碰撞*/
	private boolean checkMap(short[] bulletBlock){
		boolean isRemove = false;
		if(SceneCanvas.self.game.scene.map != null){
			if(checkBulHit_Y_Block(this,bulletBlock,SceneCanvas.self.game.scene.map.getBlockArr(6))){
				isRemove = true;
				// Only hits on map Y blocks with an angle strictly between 180 and 360 leave a
				// crater.
				if(angle > 180 && angle < 360){
					Burst.addBurstToArr(this,true);
				}else{
					Burst.addBurstToArr(this,false);
				}
			}
			if(checkBulHit_X_Block(this,bulletBlock,SceneCanvas.self.game.scene.map.getBlockArr(7))){
				isRemove = true;
				Burst.addBurstToArr(this,false);
			}
		}
		return isRemove;
	}
	/**超出枪械射程*/
	private boolean checkOutGunShot(){
		boolean isRemove = false;
		// Range is measured from the firing point to the current view point, and running out of it
		// always leaves a crater.
		if(Tools.getDistance(startViewX, startViewY, viewX, viewY) > gunShot){
			isRemove = true;
			Burst.addBurstToArr(this,true);			
		}
		return isRemove; 
	}
	
	public static void clear(){
		bulletVc = new Vector();
	}
	public static boolean havaEnemyBullet(){
		boolean have = false;
		for(short i=0;i<bulletVc.size();i++){
			if(((Bullet)bulletVc.elementAt(i)).roleSt == MySprite.ST_ENEMY){
				have = true;
				break;
			}
		}
		return have;
	}
	public static void run(){
		if(bulletVc.size() > 0){
			// The index advances only when the bullet is kept, because removing it shifts later
			// elements down.
			for(int i=0;i<bulletVc.size();){
				Bullet bul = (Bullet)bulletVc.elementAt(i);
				bul.fly();
				if(bul.checkRemove(bul.getBlock(Block_Hit))){
					SceneCanvas.playSound(bul.music);
					removeBulFromArr(bul);
				}else{
					i++;
				}
			}
		}
	}
	/**
	 * 添加子弹
	 * @param role	:攻击者
	 * @param bulNum	：子弹类型编号
	 * @param atk	:攻击伤害
	 * @param beatBackDis	: 击退距离
	 * @param gunShot	: 武器射程
	 * @param x	: 子弹x
	 * @param y	y
	 * @param angle	角度
	 * @param music	音效
	 */
	public static void addBulToArr(MySprite role,
			int bulNum,
			int atk,
			int beatBackDis,int gunShot,
			int x,int y,
			int angle,Music music
	){
		Bullet bullet = new Bullet(role,(short)bulNum,(short)atk,(byte)beatBackDis,(short)gunShot,(short)x,(short)y,angle,music);
		// Tested against the shooter's attack box first; a bullet that hits at once bursts there
		// and never enters the Vector or the sprite layer, and its sound is not played.
		if(!bullet.checkRemove(role.getBlock(MySprite.Block_Atk))){
			bulletVc.addElement(bullet);
			Game.spriteLayer.addSprite(bullet);
		}
	}
	public static void removeBulFromArr(Bullet bul){
		bulletVc.removeElement(bul);
		Game.spriteLayer.removeSprite(bul);
	}
	/**
	 * 与之碰撞垂直高度矩形
	 */
	public static boolean checkBulHit_Y_Block(Bullet bullet,short[] atk_Block,short[] beAtk_Block){
		boolean isBurstBack = false;
		if(beAtk_Block != null){
			for(int i=0;i<beAtk_Block.length-3;i+=4){
				//起点在矩形高度范围内且角度在0~180之间时不检查碰撞
				if(!((bullet.startViewY > beAtk_Block[i+1] && bullet.startViewY < beAtk_Block[i+1] + beAtk_Block[i+3]) && (bullet.angle <= 180 && bullet.angle >= 0))){
					if(Tools.checkBoxInter(atk_Block,new short[]{
							beAtk_Block[i],beAtk_Block[i + 1],beAtk_Block[i + 2],beAtk_Block[i + 3]
					})){
						isBurstBack = true;
						break;
					}				
				}				
			}
		}
		return isBurstBack;
	}
	/**
	 * 与之碰撞侧边矩形
	 */
	public static boolean checkBulHit_X_Block(Bullet bullet,short[] atk_Block,short[] beAtk_Block){
		boolean isBurstBack = false;
		// MyTools.checkBlocks alone decides hits against side rectangles; the start point and
		// angle play no part.
		if(MyTools.checkBlocks(atk_Block,beAtk_Block)){
			isBurstBack = true;
		}
		return isBurstBack;
	}
}
