/*
 * Moves a projectile in a straight line that can steer toward a target sprite, and draws it with a
 * trailing exhaust animation. posArr keeps the head position plus a history of earlier positions,
 * shifted one step each run call. run moves the head by the current speed vector, updates the
 * heading from the target, and then refreshes the sprite act and speed when the heading changed.
 * paint draws the exhaust frames at the older positions and the missile at the head, and getBlock
 * places the collision box at the head.
 */
import javax.microedition.lcdui.Graphics;

public class Missle
{	
	private Animate missleAni;
	public short angle;
	public short last_angle;
	public long speedX;
	public long speedY;
	/**
	 * Largest turn per homing step, in degrees; smaller gaps are not closed.
	 */
	private byte angleStep=30;
	private byte speed;
	
	private MyLayer targetSprite;
	private byte yOffSet;
	/**
	 * Frames of straight flight before homing starts.
	 */
	private byte traceDelay;
	
	/**
	 * Pairs of x,y; pair 0 is the current head and pair k is the head k steps ago, one pair per
	 * exhaust frame plus the head.
	 */
	private short[] posArr;
	private Animate missleGasAni;
	
	/**
	 * Act indices of the missile animation, one per 15 degrees.
	 */
	private final byte ANGLE0=0,ANGLE15=1,ANGLE30=2,ANGLE45=3,ANGLE60=4,ANGLE75=5,ANGLE90=6,ANGLE105=7,ANGLE120=8,ANGLE135=9,ANGLE150=10,ANGLE165=11,
	ANGLE180=12,ANGLE195=13,ANGLE210=14,ANGLE225=15,ANGLE240=16,ANGLE255=17,ANGLE270=18,ANGLE285=19,ANGLE300=20,ANGLE315=21,ANGLE330=22,ANGLE345=23;
	
	public Missle(int angle,int x,int y,byte speed,byte yOffSet,String fire,String fireLight,MyLayer targetSprite)
	{
		missleAni=MyTools.loadAni(null,"/battle/"+fire,MyTools.Pool_Game,false);
		if(fireLight!=null)
			missleGasAni=MyTools.loadAni(null,"/battle/"+fireLight,MyTools.Pool_Game,false);
		else
			missleGasAni=new Animate();
		
		this.angle=(short)(angle%360);
		// 361 can never equal a normalized angle, so the first updateActByAngle call always sets
		// the act and the speed.
		last_angle=361;
		this.speed=speed;
		this.targetSprite=targetSprite;
		this.yOffSet=yOffSet;
		traceDelay=3;
		
		if(missleGasAni!=null){
			// With a 3-frame exhaust there are 4 pairs (8 shorts), all starting at the launch
			// point.
			posArr=new short[(missleGasAni.getFrameLength()+1)*2];
			for(int i=0;i<posArr.length-1;i+=2){
				posArr[i]=(short)x;
				posArr[i+1]=(short)y;
			}
		}
		
		updateActByAngle();
	}
	
	public void run()
	{
		// Shifts the history back one pair, dropping the oldest, before the head moves.
		for(int i=posArr.length-2;i>=2;i-=2){
			posArr[i]=posArr[i-2];
			posArr[i+1]=posArr[i-1];
		}
		
		// Speed is converted through MyMath.toInt before being added to the head position.
		posArr[0]+=MyMath.toInt(speedX);
		posArr[1]+=MyMath.toInt(speedY);
		
		missleAni.nextFrame(true);
		
		updateAngleBySprite();
		updateActByAngle();
	}
	
	public void paint(Graphics g)
	{
		for(int i=posArr.length-2;i>=0;i-=2){
			if(i>1){
				if(missleGasAni!=null){
					// Pair 1 gets exhaust frame 0 and pair 2 gets frame 1, so the exhaust frames
					// follow the path the missile has flown.
					missleGasAni.setFrame(i/2-1);
					missleGasAni.paint(g,posArr[i],posArr[i+1]-yOffSet);
				}
			} else{
				missleAni.paint(g,posArr[i],posArr[i+1]-yOffSet);
			}
		}
	}
	
    private void updateAngleBySprite()
    {
    	// The missile stops homing for good once its target dies (layer type 1) or a box target
    	// (type 12) leaves the Ani_Close state.
    	if(targetSprite!=null){
    		if(targetSprite.layerType==1){
    			if(((MySprite)targetSprite).actState==MySprite.STATE_DIED){
    				targetSprite=null;
					return;
				}
			}else if(targetSprite.layerType==12){
				if(!((Box)targetSprite).checkBoxState(Box.Ani_Close)){
    				targetSprite=null;
					return;
				}
			}
    		
    		if(traceDelay!=0){
    			traceDelay--;
    			return;
    		}
    		
    		int targetAngle=Tools.getAngleByLine(posArr[0],posArr[1],targetSprite.xPosition,targetSprite.yPosition);
    		
    		// Turns toward the target along the shorter arc. From angle 10 to target 350 the
    		// difference is 340, so the angle drops by 30 to -20 and is then wrapped to 340.
    		if(targetAngle-angle>0&&targetAngle-angle<=180){
    			if(targetAngle-angle>=angleStep)
    				angle+=angleStep;
    		} else if(targetAngle-angle>180&&targetAngle-angle<=359){
    			if(360-(targetAngle-angle)>=angleStep)
    				angle-=angleStep;
    		} else if(targetAngle-angle<0&&targetAngle-angle>=-180){
    			if(-(targetAngle-angle)>=angleStep)
					angle-=angleStep;
    		} else if(targetAngle-angle<-180&&targetAngle-angle>=-359){
    			if(targetAngle-angle+360>=angleStep)
					angle+=angleStep;
    		}
    		
    		if(angle<0)
    			angle+=360;
    		else if(angle>359)
    			angle-=360;
    	}
	}
    
		private void updateActByAngle()
		{	
			// The act and speed vector are recomputed only when the heading changed.
			if(this.angle!=last_angle){
				// The +8 rounds to the nearest 15-degree sprite act: 52+8=60 gives ANGLE60, and
				// 355+8 wraps to 3, ANGLE0.
				int curAngle=(this.angle+8)%360;
				
				if(curAngle<15)
					missleAni.setAct(ANGLE0);
				else if(curAngle>=15&&curAngle<30)
					missleAni.setAct(ANGLE15);
				else if(curAngle>=30&&curAngle<45)
					missleAni.setAct(ANGLE30);
				else if(curAngle>=45&&curAngle<60)
					missleAni.setAct(ANGLE45);
				else if(curAngle>=60&&curAngle<75)
					missleAni.setAct(ANGLE60);
				else if(curAngle>=75&&curAngle<90)
					missleAni.setAct(ANGLE75);
				else if(curAngle>=90&&curAngle<105)
					missleAni.setAct(ANGLE90);
				else if(curAngle>=105&&curAngle<120)
					missleAni.setAct(ANGLE105);
				else if(curAngle>=120&&curAngle<135)
					missleAni.setAct(ANGLE120);
				else if(curAngle>=135&&curAngle<150)
					missleAni.setAct(ANGLE135);
				else if(curAngle>=150&&curAngle<165)
					missleAni.setAct(ANGLE150);
				else if(curAngle>=165&&curAngle<180)
					missleAni.setAct(ANGLE165);
				
				else if(curAngle>=180&&curAngle<195)
					missleAni.setAct(ANGLE180);
				else if(curAngle>=195&&curAngle<210)
					missleAni.setAct(ANGLE195);
				else if(curAngle>=210&&curAngle<225)
					missleAni.setAct(ANGLE210);
				else if(curAngle>=225&&curAngle<240)
					missleAni.setAct(ANGLE225);
				else if(curAngle>=240&&curAngle<255)
					missleAni.setAct(ANGLE240);
				else if(curAngle>=255&&curAngle<270)
					missleAni.setAct(ANGLE255);
				else if(curAngle>=270&&curAngle<285)
					missleAni.setAct(ANGLE270);
				else if(curAngle>=285&&curAngle<300)
					missleAni.setAct(ANGLE285);
				else if(curAngle>=300&&curAngle<315)
					missleAni.setAct(ANGLE300);
				else if(curAngle>=315&&curAngle<330)
					missleAni.setAct(ANGLE315);
				else if(curAngle>=330&&curAngle<345)
					missleAni.setAct(ANGLE330);
				else if(curAngle>=345&&curAngle<360)
					missleAni.setAct(ANGLE345);
				
				// The speed vector is rebuilt from the exact angle, not the rounded act angle.
				long[] vectorSpeed=MyTools.getSpeedFromAngle(this.angle,speed);
				speedX=vectorSpeed[0];
				speedY=vectorSpeed[1];
				last_angle=this.angle;
			}
		}
		
		public short[] getBlock(){
			short[] block=missleAni.getBlock(1);
			// Offsets each 4-value box by the head position and yOffSet to give screen
			// coordinates.
			for(byte i=0;block!=null&&i<block.length-3;i+=4){
				block[i]+=posArr[0];
				block[i+1]+=posArr[1]-yOffSet;
			}
			return block;
		}
		
		/**
		 * Returns the live history array; index 0 and 1 are the head.
		 */
		public short[] getMisslePos(){
			return posArr;
		}

}
