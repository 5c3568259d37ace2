/*
 * Builds the non-player sprites of a scene from a per-scene text file and the role tables in Scene
 * and GameData. It keeps them in a static Vector that mirrors what is added to Game.spriteLayer.
 * readSceneRoleFile picks, for each listed role, the first group whose phase and event conditions
 * hold, and constructs an Npc at that group's position. runData steps each NPC, and checkNpcChat
 * picks a chat target that drawChatPrompt marks with an animated button. clear must run before any
 * add, run or chat check, since npcVc starts null, and readGameRes must run before the prompt is
 * drawn.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Npc extends MySprite {
	/**
	 * Action index 0. Act ids pack action and direction as action*4+direction, so act ids 0 to 3
	 * stand facing each of the four directions.
	 */
	private final static byte Stand=0 ;
	private final static byte Walk=1 ;
	/**
	 * Shared by all NPCs of the current scene. clear replaces it with an empty Vector without
	 * removing any sprite from Game.spriteLayer.
	 */
	private static Vector npcVc ;
	private boolean isRole ; 
	public boolean autoPlay ; 
	private static Animate proButton3 ;
	
	public Npc(int roleId , int positionX , int positionY , int roleActId ){
		// 根据roleId取出存储在Scene.Role_Num[] 中的索引 
		short roleIdInx = GameData.getIndexByShort(Scene.Role_Num, roleId);
		this.id = Scene.Role_Num[roleIdInx] ; 
		this.name = Scene.getRoleName(this.id) ; 
		isRole = (1 == Scene.Role_IsRole[roleIdInx]) ;
		Animate ani = new Animate() ;  
		// A positive change number selects a GameData.Change row whose BeChange and ToChange
		// values go to readFile with the role file; otherwise the file loads through
		// MyTools.loadAni.
		if(Scene.Role_ChangeNum[roleIdInx]>0){
			short chgInx = GameData.getIndexByByte(GameData.Change_Num, Scene.Role_ChangeNum[roleIdInx]) ;
			ani.readFile("/role/"+Scene.Role_File[roleIdInx], "pics" , GameData.Change_BeChange[chgInx], GameData.Change_ToChange[chgInx], MyTools.Pool_Scene);
		} else {
			ani = MyTools.loadAni(null, "/role/"+Scene.Role_File[roleIdInx], MyTools.Pool_Scene, true) ; 
		}
		// roleActId sets both the starting state and the facing; for example, 6 gives action 1
		// (Walk) facing direction 2.
		initSprite(MySprite.ST_NPC, ani, 5, positionX, positionY, getStateByActId(roleActId) , getDirByActId(roleActId));
		autoPlay = true ;
	}
	
	public void run() {
		// NPCs with autoPlay off keep their current frame and skip the melee check.
		if(autoPlay){
			bodyData() ; 
			checkMeleeAtk(0, 0) ;
		}
	}

	public void paint(Graphics g) {
		paintBody(g);
		drawDebug(g) ; 
	}
	
	public void drawDebug(Graphics g){
		if(Config.debug){
			g.setColor(0x00ffffff);
			g.drawString("编号：" + this.id, this.xPosition, this.yPosition-this.height/2, Graphics.HCENTER|Graphics.BOTTOM);
		}
	}
	
	public void setAct(int aInx) {
		if (ani != null){
			// For example, action 1 with currentDirect 3 selects act 7. The frame resets only when
			// the act changes, so calling this every tick does not restart the animation.
			int actId=aInx*4+currentDirect ;
			if(this.ani.getActID() != actId ) {
				ani.setAct(actId);
				ani.setFrame(0);
			}
		}
	}
	
	public byte getAct(int actId){
		return (byte)(actId/4) ; 
	}
	
	public void setState(byte newActState){
		actState = newActState ; 
		if(actState == Stand){
			setAct(0) ;
		} else if(actState == Walk){
			setAct(1);
		}else if(actState == STATE_OTHER) { 
			this.ani.setAct(otherActId);
			this.ani.setFrame(0);
		}
		this.updNextFrameResult(newActState);
	}
	
	/**
	 * Action 0 is Stand and action 1 is Walk. Any other action becomes STATE_OTHER and is remembered
	 * in otherActId as given.
	 */
	public byte getStateByActId(int aInx){
		byte readyState = STATE_OTHER ;
		byte act = getAct(aInx); 
		if(act == 1){
			readyState = Walk ; 
		} else if(act == 0 ) { 
			readyState = Stand;
		}else {
			// For example, act id 9 gives action 2, so otherActId becomes 9.
			otherActId = (byte)aInx ;	
		}
		return readyState ;
	}
	
	/**
	 * Reads actState as it is when called; the constructor calls this right after getStateByActId,
	 * which does not set actState.
	 */
	public byte getDirByActId(int actId){
		int dirInx = currentDirect ;
		// In STATE_OTHER the stored act id already fixes the direction, so currentDirect is kept.
		if(actState != STATE_OTHER ){
			dirInx = actId%4 ; 
		}
		return  (byte) dirInx ; 
	}
	
	public void setAutoPlay(boolean isAotu){
		autoPlay = isAotu ; 
	}
	
	public boolean checkTacticsBySprite(MyLayer layer){
		// Returns true for every layer, so no layer blocks an NPC.
		boolean canMove = true ;
		byte lType = layer.layerType ;
		return canMove ;
	}

	/**
	 * Empty, so hits have no effect on an NPC.
	 */
	public void beAtk(int atk, int bankX, int bankY, byte atkDir, int atkX, int atkY) {
	}

	public boolean isRole() {
		return isRole;
	}
	
	///////////////////// static ////////////////////////////
	
	public static void runData(){
		// Steps each NPC in insertion order; run itself skips those with autoPlay off.
		for(int inx=0;inx<npcVc.size();inx++){
			Npc onpc = (Npc)npcVc.elementAt(inx);
			onpc.run() ; 
		}
	}
	
	public static void checkNpcChat(short[] rect){
		Npc chatNpc = null ;
		// Only NPCs flagged in Scene.Role_IsRole can be chatted with, and the first in list order
		// whose area overlaps rect wins.
		for(int inx=0;inx<npcVc.size();inx++){
			Npc onpc = (Npc)npcVc.elementAt(inx);
			if(onpc.isRole()){
				if(Tools.checkBoxInter(onpc.getMaxArea(), rect)){
					chatNpc = onpc ; 
					break;
				}
			}
		}
		// Assigned even when nothing matched, so null clears the previous chat target.
		SceneCanvas.self.game.scene.chatSprite = chatNpc ; 
	}
	
	public static void readGameRes(){
		proButton3 = MyTools.loadAni(null, "/battle/pro_button_3.av", MyTools.Pool_Game, true) ; 
	}
	
	public static void drawChatPrompt(Graphics g,int cx,int cy){
		if(!SceneCanvas.self.game.eventManager.inEventAutoPlay && SceneCanvas.self.game.scene.chatSprite!=null && SceneCanvas.self.game.scene.chatSprite.isRole()){
			// Translating by the negative camera offset draws the button in scene coordinates
			// above the target's top; the second translate restores the context for later drawing.
			g.translate(-cx, -cy);
			proButton3.setPosition(SceneCanvas.self.game.scene.chatSprite.xPosition, SceneCanvas.self.game.scene.chatSprite.getSpriteTop()) ;
			proButton3.paint(g);
			// Advances the button animation only on even thread steps, at half the paint rate.
			if((SceneCanvas.self.threadStep%2)==0){
				proButton3.nextFrame(true);
			}
			g.translate(cx, cy);
		}
	}
	
	public static void addNpcToArr(Npc onpc){
		// Keeps the layer and npcVc in step; removeNpcFromArr undoes both.
		Game.spriteLayer.addSprite(onpc);
		npcVc.addElement(onpc) ;
	}
	
	public static void removeNpcFromArr(Npc onpc){
		Game.spriteLayer.removeSprite(onpc);
		npcVc.removeElement(onpc) ;
	}
	
	public static void clear(){
		npcVc = new Vector() ;
	}
	
	public static void readSceneRoleFile(short sceneId){
	// 1.读出相关数据 
		//	2.分析数据 
		//	3.检查是否应该读取，是否删除实例成员ID 
		//	4.读取，初始化，并加入屏幕精灵数组 
		String str = Tools.readUTFFile("/bin/s"+sceneId+"r.txt"); 
		if(str!=null){
			short[] roleArr = Tools.getShortArrProperty(str, "roles") ;
			for(byte inx=0;roleArr!=null && inx<roleArr.length;inx++){ 
				String realStr = Tools.getSubString(str,"role"+roleArr[inx]+":", "role"+roleArr[inx]+"End" ) ;
				if(realStr!=null){
					short roleId = roleArr[inx] ; 
					boolean autoAdd = false ; 
					short[] posArr = null ;
					byte isAutoPlay = 0 ;
					byte groupNum = Tools.getByteProperty(realStr,"amount") ;
					A:for(byte x=0;x<groupNum;x++){
						String groupStr = Tools.getSubString(realStr,"group"+(x+1)+":","group"+(x+1)+"End" ) ;
						if(groupStr!=null){
							short[] groupArr = Tools.getShortArrProperty(groupStr, "phase");
							short[] eventArr = Tools.getShortArrProperty(groupStr, "preEvent");
							// A phase list of just 0 means no phase condition, so the group
							// matches in any phase; preEvent below follows the same rule.
							if(groupArr!=null && groupArr.length==1 && groupArr[0]==0 ){ 
								groupArr=null ; 
							}
							boolean canAdd = true ;
							if(groupArr != null && !Tools.intArrContain(groupArr, Data.phase)){
								canAdd = false ; 
							}
							if(eventArr!=null && eventArr.length==1 && eventArr[0]==0 ){ 
								eventArr=null ; 
							}
							if(canAdd && eventArr!=null && !EventManager.checkEventOver(eventArr)){
								canAdd = false ; 
							}
							if(canAdd){
								// 有一组符合，跳出for循环 
								autoAdd = true ; 
								// pos of the matching group holds x, y and the starting act id.
								// autoPlay comes from the role block, not the group, and a value
								// of 1 turns auto play on.
								posArr = Tools.getShortArrProperty(groupStr, "pos");
								isAutoPlay = Tools.getByteProperty(realStr, "autoPlay") ;
								break A; 
							}
						}
					}
					if(autoAdd){
						// Roles in Data.deleteRoleIdArr are not recreated, and ids missing from
						// Scene.Role_Num are skipped.
						if(!Tools.intArrContain(Data.deleteRoleIdArr, roleId)){
							short roleIdInx = GameData.getIndexByShort(Scene.Role_Num, roleId); 
							if(roleIdInx>=0){
								Npc onpc = new Npc(roleId , posArr[0], posArr[1], posArr[2]) ;
								onpc.setAutoPlay(isAutoPlay==1);
								addNpcToArr(onpc) ; 
							}
						} 
					}
				}
			}
		}
	}
 
}
