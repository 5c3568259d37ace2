/*
 * Shows one modal message box at a time over the game canvas, as an info box, a confirm/return
 * question, a timed alert or a short auto-closing note. The static show* methods go through
 * createMsg, which builds the box if none is active and otherwise appends it to a FIFO queue held
 * in parallel static arrays. The canvas must call drawMsg each frame and route input through
 * keyMsg and pointerMsg. close ends the active box, optionally advances the event script, and
 * promotes the next queued box through clearMsg.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class Message
{
	/**
	 * Action codes for an OPERATE box, run in keyPressed when the player confirms; code 8 is not
	 * handled.
	 */
	public static final byte OPERATE_Event=1;
	public static final byte OPERATE_Save=2;
	public static final byte OPERATE_Load=3;
	public static final byte OPERATE_ReturnMenu=4;
	public static final byte OPERATE_Buy=5;
	public static final byte OPERATE_ToRanking=6;
	public static final byte OPERATE_UserZone=7;
	public static final byte OPERATE_RequestUploadScore=9;

	/**
	 * Box kinds; INFO and OPERATE wait for input, ALERT and SHORT close on a timer checked in
	 * paint.
	 */
	private static final byte SHOW_INFO=0;
	private static final byte SHOW_OPERATE=1;
	private static final byte SHOW_ALERT=2;
	private static final byte SHOW_SHORT=3;
	
	private final byte stSpace=5;
	
	/**
	 * Pending boxes as parallel arrays; index k of every array describes the same queued box, so
	 * all five must grow and shrink together.
	 */
	private static byte[] saveType;
	private static String[] saveStr;
	private static byte[] saveOper;
	private static int[] saveShowTime;
	private static boolean[] saveIsEvent;
	/**
	 * The single active box; null means no box is open and input passes through to the game.
	 */
	private static Message msg;
	
	private byte showType;
	private String title;
	private String[] shortStr;
	private ScrollText msgSt;
	private short msgX,msgY;
	private short msgW,msgH;
	private long startTime;
	private int showTime;
	private byte operateType;
	private boolean isEvent;
	
	private MyTools.JumpRect jumpRect;
/**
 * 信息框不等于完全打印后，所有的事件都不响应操作！（事件除外）
 */
	private Message(byte showType,String str){
		this.showType=showType;
		// Drops any key pressed before the box appeared.
		SceneCanvas.self.pressedKey=null;
		String[] contentStr;
		// Side margin of 15 pixels, so a 240-pixel screen gives msgW 210, and text wraps at 200
		// after the two stSpace insets.
		msgX=15;msgW=(short)(SceneCanvas.self.width-msgX*2);
		if(this.showType==SHOW_SHORT){
			shortStr=Tools.splitStringByWidth(str,msgW);
			msgH=(short)(shortStr.length*Tools.FONT_ROW_SPACE+stSpace*2);
			msgY=(short)((SceneCanvas.self.height-msgH)/2);
			startTime=System.currentTimeMillis();
		} else{
			// Non-short text is split on "|" and by width; null leaves msgSt and msgH unset.
			contentStr=Tools.splitStr(str,"|",msgW-stSpace*2);
			if(contentStr!=null)
			{
				// At most 6 rows set the box height; longer text scrolls inside msgSt. The extra
				// FONT_ROW_SPACE is the title row, so 3 rows give 4 rows of height plus 10.
				byte strRow=(byte)Math.min(contentStr.length,6);
				msgH=(short)(strRow*Tools.FONT_ROW_SPACE+stSpace*2+Tools.FONT_ROW_SPACE);
				msgY=(short)((SceneCanvas.self.height-msgH)/2);
				int strStH=msgH-Tools.FONT_ROW_SPACE;
				int strStY=msgY+Tools.FONT_ROW_SPACE;
				
				if(this.showType==SHOW_INFO){
					title="信息";
				}else if(this.showType==SHOW_OPERATE){
					title="询问";
					// A question box needs a button row: under 6 rows the box grows one row, at 6
					// the scroll area shrinks one row instead.
					if(strRow<6)
						msgH+=Tools.FONT_ROW_SPACE;
					else
						strStH-=Tools.FONT_ROW_SPACE;
				}else if(this.showType==SHOW_ALERT){
					title="提示";
					// The alert timer starts here, so the pop-in animation counts toward showTime.
					startTime=System.currentTimeMillis();
				}
				msgSt=new ScrollText((byte)1,msgX,strStY,msgW,strStH,stSpace);
				if(contentStr.length==1)
					msgSt.addDoubleString(str,"|",17,0xfafafa,0x131a23);
				else
					msgSt.addDoubleString(str,"|",20,0xfafafa,0x131a23);
			}
		}
		// The pop-in background animation; input and text wait until jumpOver reports it has
		// finished.
		jumpRect=new MyTools.JumpRect(1,msgX,msgY,msgW,msgH,Graphics.HCENTER|Graphics.VCENTER);
	}
	
    private void paint(Graphics g){
    	jumpRect.drawJumpBgRect(g);
    	
    	if(jumpRect.jumpOver()){
	    	if(this.showType==SHOW_SHORT){
	    		for(byte i=0;i<shortStr.length;i++)
	    			MyTools.drawShadowStr(g,shortStr[i],SceneCanvas.self.width/2,msgY+stSpace+i*Tools.FONT_ROW_SPACE,0xffffff,0x131a23,Graphics.HCENTER|Graphics.TOP);
	    		// SHORT and ALERT boxes close only from paint, so the timer is checked only while
	    		// drawMsg is called.
	    		if(System.currentTimeMillis()-startTime>this.showTime){
	    			close();
	    		}
	    		return;
	    	}
	    	
	    	g.setColor(0xffffff);
	    	g.drawString(title,msgX+msgW/2,msgY,Graphics.HCENTER|Graphics.TOP);
	    	g.drawLine(msgX+5,msgY+Tools.FONT_ROW_SPACE,msgX+msgW-5,msgY+Tools.FONT_ROW_SPACE);
	    	
	    	msgSt.paint(g);
	    	// Called after paint each frame to advance the scroll text.
	    	msgSt.refershPage();
	    	
	    	if(this.showType==SHOW_ALERT){
	    		if(System.currentTimeMillis()-startTime>this.showTime){
	    			close();
	    		}
	    	} 
	    	else if(this.showType==SHOW_OPERATE){
	    		UI.drawStrOR(g,UI.TYPE_OkReturn,"确认","返回",msgX+3,msgY+msgH-3,msgX+msgW-3,msgY+msgH-3);
	    	}
    	}
	      
    }
    
    private void keyPressed(int gameAction){
    	// Keys are ignored during the pop-in, and ALERT and SHORT boxes never react to keys.
    	if(jumpRect.jumpOver()){
			if(this.showType==SHOW_INFO||this.showType==SHOW_OPERATE){
				// Left soft, FIRE and KEY_NUM3 all confirm; pointerMsg sends FIRE for taps on info boxes.
				if(gameAction==Key.LEFT_SOFT||gameAction==Canvas.FIRE||gameAction==Canvas.KEY_NUM3){
					// Confirm acts only once the text is scrolled to its end.
					if(msgSt.isBottom()){
						if(this.showType==SHOW_INFO){
							close();
							// close runs before the relive flag is handled, so a queued box may
							// already be active when the player's value is set.
							if(UISms.buyReliveInv){
			        			Data.player.setInv(10000);
			        			UISms.buyReliveInv=false;
							}
						}
						else if(this.showType==SHOW_OPERATE){
							if(operateType==OPERATE_Event){
								SceneCanvas.self.game.eventManager.addChooseStack("询问确定");
								SceneCanvas.self.game.eventManager.nextScript(0,24);
							}else if(operateType==OPERATE_Save){
								Data.save();
							}else if(operateType==OPERATE_Load){
								SceneCanvas.self.loadGame();
							}else if(operateType==OPERATE_ReturnMenu){
								SceneCanvas.self.showMenu();
							}else if(operateType==OPERATE_Buy){
								((UIShop)UI.ui).buy();
							}
							else if(operateType==OPERATE_ToRanking){
								SceneCanvas.self.menu.openRanking();
							}
							else if(operateType==OPERATE_UserZone){
								SceneCanvas.self.isDisplayableChange=true;
								UserZone userZone=new UserZone(Main.self,SceneCanvas.self.width,SceneCanvas.self.height);
								userZone.start();
								Main.disp.setCurrent(userZone);
							}
							else if(operateType==OPERATE_RequestUploadScore){
				        		NetCenter.queryScore(new Scene.SceneNetPay());
							}
							
							// The action runs first, then the box closes and any queued box opens.
							close();
						}
					}
				}
				else if(gameAction==Key.RIGHT_SOFT){
					if(this.showType==SHOW_OPERATE){
						if(operateType==OPERATE_Event){
							SceneCanvas.self.game.eventManager.addChooseStack("询问返回");
							SceneCanvas.self.game.eventManager.nextScript(0,24);
						}else if(operateType==OPERATE_ToRanking)
							NetCenter.clearRankingData();
					}
					close();
				}
			}
		}
    }
    
    private void close()
    {
    	// Boxes made by the *Event variants advance the event script on every close, after any
    	// action's own nextScript call.
    	if(isEvent)
    		SceneCanvas.self.game.eventManager.nextScript(0,22);
    	
    	jumpRect.clearJumpData();
    	
    	// Must come last, since clearMsg replaces msg with the next queued box.
    	clearMsg();
    }
    
    public static void showInfoMsg(String str){
    	if(str==null)
    		return;
    	createMsg(SHOW_INFO,str,0,0,false);
    }
    
    public static void showOperateMsg(String str,byte operateType){
    	if(str==null)
    		return;
    	createMsg(SHOW_OPERATE,str,operateType,0,false);
    }
    
    /**
     * Alerts need a positive duration in milliseconds; otherwise nothing is shown or queued.
     */
    public static void showAlertMsg(String str,int showTime){
    	if(str==null||showTime<=0)
    		return;
    	createMsg(SHOW_ALERT,str,0,showTime,false);
    }
    
    public static void showShortMsg(String str){
    	if(str==null)
    		return;
    	createMsg(SHOW_SHORT,str,0,0,false);
    }
    
    public static void showInfoMsgEvent(String str){
    	if(str==null)
    		return;
    	createMsg(SHOW_INFO,str,0,0,true);
    }
    
    public static void showOperateMsgEvent(String str,byte operateType){
    	if(str==null)
    		return;
    	createMsg(SHOW_OPERATE,str,operateType,0,true);
    }
    
    public static void showAlertMsgEvent(String str,int showTime){
    	if(str==null||showTime<=0)
    		return;
    	createMsg(SHOW_ALERT,str,0,showTime,true);
    }
    
    public static void showShortMsgEvent(String str){
    	if(str==null)
    		return;
    	createMsg(SHOW_SHORT,str,0,0,true);
    }
  
    /**
     * Builds the box directly when none is open; otherwise saves its arguments for clearMsg to
     * replay later.
     */
    private static void createMsg(byte msgType, String str,int operateType,int showTime, boolean isEvent){
    	if(msg==null){
    		if(msgType==SHOW_INFO){
    			msg=new Message(SHOW_INFO,str);
    		}else if(msgType==SHOW_OPERATE){
    			msg=new Message(SHOW_OPERATE,str);
    			msg.operateType=(byte)operateType;
    		}else if(msgType==SHOW_ALERT){
    			msg=new Message(SHOW_ALERT,str);
    			msg.showTime=showTime;
    		}else if(msgType==SHOW_SHORT){
    			msg=new Message(msgType,str);
    			// Short notes always last 1000 ms; the showTime argument is ignored for them.
    			msg.showTime=1000;
    		}
    		
    		msg.isEvent=isEvent;
    	}else{
    		saveType=Tools.addToByteArr(saveType,msgType);
    		saveStr=Tools.addToStrArr(saveStr,str);
    		saveOper=Tools.addToByteArr(saveOper,(byte)operateType);
    		saveShowTime=Tools.addToIntArr(saveShowTime,showTime);
    		saveIsEvent=Tools.addToBooleanArr(saveIsEvent,isEvent);
    	}
    }
    
    private static void clearMsg(){
    	// Cleared first so the createMsg call below builds a box instead of queueing it again.
    	msg=null;
    	
    	if(saveType!=null){
    		// Replays the oldest queued entry, then removes index 0 from every array to keep them
    		// aligned.
    		createMsg(saveType[0],saveStr[0],saveOper[0],saveShowTime[0],saveIsEvent[0]);
    		
    		saveType=Tools.removeOneFromByteArr(saveType,0);
    		saveStr=Tools.removeOneFromStrArr(saveStr,0);
    		saveOper=Tools.removeOneFromByteArr(saveOper,0);
    		saveShowTime=Tools.removeOneFromIntArr(saveShowTime,0);
    		saveIsEvent=Tools.removeOneFromBooleanArr(saveIsEvent,0);
    	}
    }
	
	public static void drawMsg(Graphics g){
		if(msg!=null)
    		msg.paint(g);
    }
    
	public static boolean keyMsg(int gameAction)
	{
		// Returns true whenever a box is open, even if the key was ignored, so the caller skips
		// its own handling.
		boolean useKey=false;
		if(msg!=null){
			msg.keyPressed(gameAction);
			useKey=true;
		}
		return useKey;
	}
	
	public static boolean pointerMsg(int x,int y)
	{
		boolean useKey=false;
		
		if(msg!=null){
			if(msg.showType==SHOW_INFO)
				msg.keyPressed(Canvas.FIRE);
			else if(msg.showType==SHOW_OPERATE){
				// OPERATE boxes react only to 40x40 areas at the bottom-left (confirm) and
				// bottom-right (return) corners; other taps are swallowed.
				if(MyTools.checkPointArea(x,y,new short[]{(short)(msg.msgX+3),(short)(msg.msgY+msg.msgH-3-40),40,40}))
					msg.keyPressed(Key.LEFT_SOFT);
				else if(MyTools.checkPointArea(x,y,new short[]{(short)(msg.msgX+msg.msgW-3-40),(short)(msg.msgY+msg.msgH-3-40),40,40}))
					msg.keyPressed(Key.RIGHT_SOFT);
			}
			
			useKey=true;
		}
		
		return useKey;
	}
	
	/**
	 * Lets callers check for an open box, for example to pause game logic.
	 */
	public static boolean inMsg(){
		if(msg!=null){
			return true;
		}
		return false;
	}
	
}
