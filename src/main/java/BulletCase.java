/*
 * Animates ejected shell casings: each starts with a fixed-point upward speed and a sideways speed
 * chosen by direction, falls under constant gravity until it reaches its ground line, lands with a
 * random offset, rests for showTime seconds and is then dropped. All casings live in one static
 * Vector that drawVc paints, moves and prunes on each call, drawing in world coordinates shifted
 * by the window offset.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class BulletCase {
	private static final byte showTime = 2;//表消逝时间
	
	private static Vector bulletCaseVc = new Vector();
	//x轴速度，方向在构造方法中判断
	private long speedX;
	private long speedY;
	private long accY;//重力加速度
	
	private long bulletX;
	private long bulletY;

	private boolean removeCase;
	private long startShowTime;//落地开始计时时间
	private long groundY;
	private byte bulDir;
	private byte caseDir;
	private boolean inSky;
	
	private BulletCase(byte dir,int x,int y,int groundY){
		bulletX = MyMath.toFP(x);
		bulletY = MyMath.toFP(y);
		// Starts at 5 up per frame and gravity adds 1 per frame, so the casing rises for five
		// frames before it falls.
		speedY = MyMath.toFP(-5);
		accY = MyMath.toFP(1);
		bulDir = dir;
		caseDir = dir;
		int off = 20;
		if(bulDir == 0){
			speedX = MyMath.toFP(-2);
			groundY += off;
		}else if(bulDir == 1){
			speedX = MyMath.toFP(2);
			groundY -= off;
		}else if(bulDir == 2){
			speedX = MyMath.toFP(-1);
			groundY -= off;
		}else if(bulDir == 3){
			speedX = MyMath.toFP(1);
			groundY += off;
		}else if(bulDir == 6)	{
			speedX = MyMath.div(MyMath.toFP(3),MyMath.toFP(2));
			groundY -= off;
		}else if(bulDir == 7){
			speedX = -MyMath.div(MyMath.toFP(3),MyMath.toFP(2));
			groundY -= off;
		}else if(bulDir == 4){
			speedX = -MyMath.div(MyMath.toFP(3),MyMath.toFP(2));
		}else if(bulDir == 5){
			speedX = MyMath.div(MyMath.toFP(3),MyMath.toFP(2));
		}
		// Stored in fixed point after the direction offset, so movePos compares like with like.
		this.groundY = MyMath.toFP(groundY);
		inSky = true;
	}
	public void paint(Graphics g){
		int x = MyMath.toInt(bulletX);
		int y = MyMath.toInt(bulletY);
		if(caseDir == 0	|| caseDir == 1){
			g.setColor(0xfcc008);
			g.drawLine(x,y - 1,x,y + 1);
			g.setColor(0xfd6d19);
			g.drawLine(x + 1,y - 1,x + 1,y + 1);
		}else if(caseDir == 2 || caseDir == 3){
			g.setColor(0xfcc008);
			g.drawLine(x - 1,y,x + 1,y);
			g.setColor(0xfd6d19);
			g.drawLine(x - 1,y + 1,x + 1,y + 1);
		}else if(caseDir == 6 || caseDir == 7){
			g.setColor(0xfcc008);
			g.drawLine(x - 1,y - 1,x + 1,y + 1);
			g.setColor(0xfd6d19);
			g.drawLine(x - 1,y,x + 1,y + 2);
		}else if(caseDir == 4 || caseDir == 5){
			g.setColor(0xfcc008);
			g.drawLine(x - 1,y + 1,x + 1,y - 1);
			g.setColor(0xfd6d19);
			g.drawLine(x - 1,y + 2,x + 1,y);
		}
		// Motion happens only inside paint, so casings move only while they are drawn.
		movePos();
	}
	private void movePos(){
		if(inSky && bulletY < groundY){
			bulletX += speedX;
			bulletY += speedY;
			speedY += accY;
		}else{
			if(inSky){
				// Snaps to the ground line before adding the random landing scatter on both axes.
				bulletY = groundY;
				//掉到地面有点偏移
				bulletX += MyMath.toFP(MyTools.getRandInt(-10,10));
				bulletY += MyMath.toFP(MyTools.getRandInt(-10,10));
				startShowTime = System.currentTimeMillis();
				inSky = false;
			}else{
				// showTime 2 gives a 2000 ms rest after landing.
				if(System.currentTimeMillis() - startShowTime >= showTime*1000L){
					removeCase = true;
				}
			}			
		}
	}
	
	public static void drawVc(Graphics g,int windowX,int windowY,boolean canDraw){
		// With canDraw false nothing is drawn or moved, though resting casings' timers still count
		// on.
		if(canDraw &&bulletCaseVc.size() > 0){
			g.translate(-windowX, -windowY);
			for(int i=0;i<bulletCaseVc.size();){
				BulletCase bc = ((BulletCase)bulletCaseVc.elementAt(i));
				bc.paint(g);
				if(bc.removeCase){
					bulletCaseVc.removeElement(bc);
				}else{
					i++;
				}
			}
			g.translate(windowX,windowY);
		}
	}
	
	public static void addBulletCase(byte direct,int x,int y,int groundY){
		bulletCaseVc.addElement(new BulletCase(direct,x,y,groundY));
	}
	public static void clear(){
		bulletCaseVc = new Vector();
	}
	
}
