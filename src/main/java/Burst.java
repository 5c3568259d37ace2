import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Plays explosion animations where bullets stop and can leave a crater after them. A Burst first
 * sits in burstVc; drawBurstVc plays its explosion once, then moves it to craterVc if it needs a
 * crater, and drawCraterVc loops the crater for craterShowTime seconds before dropping it.
 * addBurstToArr also runs the bullet's checkAOE, so each burst also deals area damage.
 */
public class Burst {
	private static Vector burstVc = new Vector();
	private static Vector craterVc = new Vector(); 
	
	private short x;
	private short y;
	private Animate burstAni;
	private Animate craterAni;
	private boolean removeBurst;
	private boolean removeCrater;
	//爆炸坑是否表现
	private boolean needCrater;
	private long startCraterShowTime;
	private final byte craterShowTime = 2;	//每个爆炸坑表现时间(秒)
	/**
	 * Centred on the bullet's hit block, e.g. (100,50,6,4) gives (103,52); both animations load
	 * the same burstFile and the crater uses act 1.
	 */
	private Burst(Bullet bul,boolean needCrater){
		this.needCrater = needCrater;
		short[] bulHitBlock = bul.getHitBlock();
		x = (short)(bulHitBlock[0] + bulHitBlock[2] / 2);
		y = (short)(bulHitBlock[1] + bulHitBlock[3] / 2);
		burstAni = MyTools.loadAni(null,bul.burstFile,MyTools.Pool_Game,true);
		burstAni.setPosition(x,y);
		if(needCrater){
			craterAni = MyTools.loadAni(null,bul.burstFile,MyTools.Pool_Game,true);
			craterAni.setAct(1);
			craterAni.setPosition(x,y);
		}		
	}
	private void drawBurst(Graphics g){
		if(burstAni!=null){
			// While the explosion plays, the crater is drawn first so it sits beneath it.
			if(needCrater){
				//坑在爆炸之下
				craterAni.paint(g);
				craterAni.nextFrame(true);
			}
			//画爆炸
			burstAni.paint(g);
			// The last frame is drawn once, and the burst is flagged for removal on that frame.
			if(burstAni.getFrame() >= burstAni.getFrameLength() - 1){
				removeBurst = true;
			}else{
				burstAni.nextFrame(false);
			}
		}
	}
	private void drawCrater(Graphics g){
		craterAni.paint(g);
		craterAni.nextFrame(true);
		// craterShowTime 2 gives 2000 ms.
		if(System.currentTimeMillis() - startCraterShowTime >= craterShowTime*1000){
			removeCrater = true;
		}
	}
	/**
	 * The crater's timer starts only when the explosion ends.
	 */
	private void removeBurst(){
		if(needCrater){
			craterVc.addElement(this);
			startCraterShowTime = System.currentTimeMillis();
		}
		burstVc.removeElement(this);		
	}
	private void removeCrater(){
		craterVc.removeElement(this);
	}
	public static void drawBurstVc(Graphics g,int windowX,int windowY){
		g.translate(-windowX, -windowY);
		for(int i=0;i<burstVc.size();){
			Burst bur = (Burst)burstVc.elementAt(i);
			bur.drawBurst(g);
			if(bur.removeBurst){
				bur.removeBurst();
			}else{
				i++;
			}
		}
		g.translate(windowX,windowY);
	}
	public static void drawCraterVc(Graphics g,int windowX,int windowY){
		g.translate(-windowX, -windowY);
		for(int i=0;i<craterVc.size();){
			Burst bur = (Burst)craterVc.elementAt(i);
			bur.drawCrater(g);
			if(bur.removeCrater){
				bur.removeCrater();
			}else{
				i++;
			}
		}
		g.translate(windowX,windowY);
	}
	public static void addBurstToArr(Bullet bul,boolean needCrater){
		bul.checkAOE();
		burstVc.addElement(new Burst(bul,needCrater));
	}
	public static void clearBurst(){
		burstVc = new Vector();
	}
	public static void clearCrater(){
		craterVc = new Vector();
	}
	
}
