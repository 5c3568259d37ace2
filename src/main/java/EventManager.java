/*
 * Runs the scene's scripted events. Each frame, run() checks three sources: an automatic event
 * whose area overlaps the player, a numbered special event selected by specialAreaByte, and a
 * manual event under the player. executeEvent() then steps through the active event's script. A
 * script is a table of rows of tokens, and exeScript dispatches on the first token of a row. Each
 * handler either calls nextScript to advance step, so the next row runs in the same frame, or
 * leaves step alone so the row waits for a later nextScript call. Condition, brace and choice
 * state is kept per nesting layer, and completed event ids live in Data.finishedEvents, which the
 * static helpers update and query.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Holds the per-scene event lists and the interpreter state for one running event. startEvent is
 * the shown path that resets that state and sets toExecuteEvent so executeEvent starts working.
 */
public class EventManager {  //脚本事件控制器
	/**脚本事件列表*/
	public Event[] events;
	
	/**特殊脚本事件列表*/
	public static Event[] specialAutoEvents;
	
	/**当前处理的事件对象*/
	public Event eventObj;
	/**当前手动事件对象*/
	public Event manualEvent;
	/**开始读入特殊的自动剧情事件*/
	public static boolean loadAutoEventScene;
	
	/**
	 * Remaining rows in a 连续执行 window. It is set from the command's argument and decremented once
	 * per dispatched row in executeEvent. nextScript type 1 reads it to decide whether a waiting
	 * command such as 走动 lets the script move on at once.
	 */
	private short continueExecScript;
	/**
	 * Counter set together with continueExecScript. nextScript types 0 and 2 count it down, and
	 * type 2 only advances step once it reaches zero.
	 */
	private short coopScriptCount;
	
	/**
	 * 1-based index into specialAutoEvents, set by the 自动事件 command. While it is above zero, run()
	 * asks checkSpecialAutoEvent to start that event.
	 */
	public byte specialAreaByte;
	/**初始为-1
	* 记录脚本执行到第几条*/
	private short prepStep = -1;
	/**
	 * Index of the script row to run next. It is incremented by nextScript and by comment skipping
	 * in executeEvent, and startEvent resets it to 0.
	 */
	private short step;
	public boolean inEventAutoPlay;//事件播放控制变量
	/**
	 * While the player stays in the area of this auto event it is not started again. The field
	 * clears when no touched event is found.
	 */
	private Event lastEvent;//最后一个事件
	/**
	 * Scratch result of getTouchedEvent for the current frame.
	 */
	private Event newEvent;//新事件
	
	public boolean inManualEvent;//检测是否进入手动事件区域
	/**
	 * Constructing a manager resets the global story phase to 1.
	 */
	public EventManager(){  
		Data.phase=1;
		}
	
	/** 记录选择结果堆栈
	 * <br>每两个元素表示一组信息<br>
	 * 第一个为当前层，第二个为选择的结果*/
	private String[] chooseResultStack;
	
	/**加入选择结果堆栈
	 * @param result 选择结果*/
	public void addChooseStack(String result){
		// Keys the result by the current nestedLayer. An existing pair for this layer is
		// overwritten in place; otherwise the array grows by two. Example: {"0","A"} at layer 1
		// with result "B" becomes {"0","A","1","B"}.
		Debug.println("加入选择结果"+nestedLayer+","+result);
		if(chooseResultStack!=null){
			boolean found=false;
			for(int i=0;i<chooseResultStack.length;i+=2){
				if(chooseResultStack[i].equals(String.valueOf(nestedLayer))){
					chooseResultStack[i+1]=result;
					found=true;
					return;
				}
			}
			if(!found){
				String[] tmp=new String[chooseResultStack.length+2];
				System.arraycopy(chooseResultStack, 0, tmp, 0,
						chooseResultStack.length);
				chooseResultStack=tmp;
				tmp[tmp.length-2]=String.valueOf(nestedLayer);
				tmp[tmp.length-1]=result;
			}
		}else{
			chooseResultStack=new String[2];
			chooseResultStack[0]=String.valueOf(nestedLayer);
			chooseResultStack[1]=result;
		}
	}

	/**从选择结果堆栈中移出*/
	private void removeChooseStack(){
		if(chooseResultStack!=null){
			short index=-1;
			// Walks the pairs from the end and keeps the lowest index whose layer equals
			// nestedLayer, then truncates there. This drops that pair and any pairs after it, and
			// index 0 empties the stack to null. Example: {"0","A","1","B"} at layer 1 gives index
			// 2 and leaves {"0","A"}.
			for(int i=chooseResultStack.length-1;i>0;i-=2){
				if(Tools.str2int(chooseResultStack[i-1])==nestedLayer){
					index=(short)(i-1);
				}
			}
			if(index>0){
				String[] tmp=new String[index];
				System.arraycopy(chooseResultStack, 0, tmp, 0,
						tmp.length);
				chooseResultStack=tmp;
				Debug.println("移出选择结果层"+nestedLayer);
			}else if(index==0){
				chooseResultStack=null;
				Debug.println("移出选择结果层"+nestedLayer);
			}
		}
	}

	/**从选择结果堆栈中获得选择的结果
	 * @return 如果未找到层则返回null*/
	private String getChooseResultFromStack(){
		
		if(chooseResultStack!=null){
			// Only the pair for exactly the current layer is consulted. A result recorded at layer
			// 0 is therefore not seen by 选择了 rows inside a deeper brace block.
			for(int i=0;i<chooseResultStack.length-1;i+=2){
				if(Tools.str2int(chooseResultStack[i])==nestedLayer){
					return chooseResultStack[i+1];
				}
			}
		}
		return null;
	}
	
	/**用于记录嵌套结果的情况
	 * <br>conditionStack每两个元素表示一组信息
	 * <br>第一个为当前层,第二个为上一层的判断是否成立（用于记录当前层执行情况）*/
	private short[] conditionStack;
	
	/**条件剧情加入堆栈
	 * @param result 执行情况*/
	private void addToConditionStack(boolean result){
		// Same pair layout as chooseResultStack but with shorts. The flag is 1 when the block may
		// run and 0 when it must be skipped, and a layer already present is overwritten instead of
		// duplicated.
		if(conditionStack!=null){
			boolean found=false;
			for(int i=0;i<conditionStack.length;i+=2){
				if(conditionStack[i]==nestedLayer){
					conditionStack[i+1]=result?(short)1:0;
					found=true;
					return;
				}
			}
			if(!found){
				short[] tmp=new short[conditionStack.length+2];
				System.arraycopy(conditionStack, 0, tmp, 0,
						conditionStack.length);
				conditionStack=tmp;
				tmp[tmp.length-2]=nestedLayer;
				tmp[tmp.length-1]=result?(short)1:0;
			}
		}else{
			conditionStack=new short[2];
			conditionStack[0]=nestedLayer;
			conditionStack[1]=result?(short)1:0;
		}
	}

	/**条件剧情从堆栈中移出*/
	private void removeLastFromConditionStack(){
		if(conditionStack!=null){
			short index=-1;
			// Truncates at the entry for the layer being closed, so any entries added after it are
			// dropped as well. Example: {1,1,2,0} closing layer 2 finds index 2 and leaves {1,1}.
			for(int i=conditionStack.length-1;i>0;i-=2){
				if(conditionStack[i-1]==nestedLayer){
					index=(short)(i-1);
				}
			}
			if(index>0){
				short[] tmp=new short[index];
				System.arraycopy(conditionStack, 0, tmp, 0,
						tmp.length);
				conditionStack=tmp;
				Debug.println("跳出层"+nestedLayer);
			}else if(index==0){
				conditionStack=null;
				Debug.println("跳出层"+nestedLayer);
			}
		}
	}
	
	/**判断当前执行状态
	 * @return true 继续执行；false 不执行*/
	private boolean getConditionFromStack(){
		if(conditionStack!=null){
			// A row runs only if every recorded layer at or below the current one has flag 1, so
			// one false outer layer disables all its inner blocks. Example: {1,1,2,0} returns
			// false at nestedLayer 2 and true at nestedLayer 1.
			for(int i=0;i<conditionStack.length-1;i+=2){
				if(conditionStack[i]<=nestedLayer){
					/**如果存在一个结果不执行*/
					if(conditionStack[i+1]==0){
						return false;
					}
				}
				
			}
		}
		return true;
	}
	/**剧情执行判断层数*/
	private short nestedLayer;
	/**上一个条件判断的结果*/
	private boolean lastCondition;
	/**条件剧情标记*/
	private byte conditionTag;
	/**剧情是否进入注释状态*/
	private boolean remark;
	/**是否需要继续执行事件脚本*/
	public boolean toExecuteEvent;
	
	/**
	 * Order matters here. Automatic and special events may call startEvent before executeEvent, so
	 * a newly started event runs its first rows in the same frame. checkManualEvent only records a
	 * candidate and starts nothing.
	 */
	public void run(){
		checkAutoEvent(Data.player.getBlock(MySprite.Block_Move));
		if(specialAreaByte>0) checkSpecialAutoEvent(specialAreaByte);
		checkManualEvent(Data.player.getBlock(MySprite.Block_Move));//检测是否进入事件区域
		executeEvent();
	}
	
	/**
	 * Event areas are drawn only when Config.debug is set.
	 */
	public void debugPaint(Graphics g){
		if(Config.debug){
			paintEventBlock(g);
		}
	}
	
	/**检测是否进入自动触发事件区域，是则执行事件脚本
	 * @param roleBlock 人物区域*/
	public void checkAutoEvent(short[] roleBlock){
		// Only the first qualifying event from getTouchedEvent is considered, and it starts only
		// when it differs from lastEvent. Standing still inside an area after its event ends
		// therefore does not restart it. Leaving every auto area resets lastEvent, which lets a
		// loop event fire again on re-entry.
		if(!inEventAutoPlay&&roleBlock!=null){
			if(Data.player!=null){
				newEvent=getTouchedEvent(roleBlock,events);
				if(newEvent!=null){
					if(lastEvent==null){
						//没有上一次事件记录，记录为上一次事件
						lastEvent=newEvent;
						// getTouchedEvent already filters on isAuto and enable, so this test holds
						// for any event it returns.
						if(lastEvent.isAuto&&lastEvent.enable){
							doEvent(lastEvent);
						}
					}else{
						if(lastEvent!=newEvent){
							lastEvent=null;
							lastEvent=newEvent;
							if(lastEvent.isAuto&&lastEvent.enable){
								doEvent(lastEvent);
							}
						}
					}
				}else{
					lastEvent=null;	
				}
			}
		}
	}
	
	/**获取与checkBox的地图区域中有交集并有效的特殊事件
	 * @return 如果没有找到返回null*/
	private Event getTouchedEvent(short[] checkBox,Event[] events){
		// Events are tested in array order. The first one that overlaps, is enabled, is automatic
		// and whose id is not in Data.finishedEvents wins. area holds the same four values
		// paintEventBlock draws as x, y, width and height.
		if(!inEventAutoPlay&&checkBox!=null&&events!=null){
			for(int i=0;events!=null&&i<events.length;i++){
				if(Tools.checkBoxInter(events[i].area[0], events[i].area[1],
						events[i].area[2], events[i].area[3],
						checkBox[0], checkBox[1], checkBox[2], checkBox[3])){
					if(events[i].enable&&events[i].isAuto){
						if(!isFinishedEvent(events[i].id)){
							return events[i];
						}
					}
				}
			}
		}
		return null;
	}
	
	/**检测是否进入手动事件区域，是则记录该手动事件
	 * @param checkBox 人物区域*/
	public void checkManualEvent(short[] checkBox){
		// Scans for the first overlapping event that is enabled, has a script, is not automatic
		// and has type 0 or 1. When nothing is found, both inManualEvent and manualEvent are
		// cleared.
		if(!inEventAutoPlay&&checkBox!=null){
			boolean eventFound=false;
			for(int i=0;events!=null&&i<events.length;i++){
				if(Tools.checkBoxInter(events[i].area[0], events[i].area[1],
						events[i].area[2], events[i].area[3],
						checkBox[0], checkBox[1], checkBox[2], checkBox[3])){
					if(events[i].enable&&events[i].script!=null
							&&!events[i].isAuto&&events[i].type<=1){
						if(!isFinishedEvent(events[i].id)){
							inManualEvent=true;
							manualEvent=events[i];
							eventFound=true;
							break;
						}
					}
				}
			}
			if(!eventFound){
				inManualEvent=false;
				manualEvent=null;
			}
		}
	}

	/**使用事件
	 * @param event 事件图*/
	private void doEvent(Event event){
		// Sets the player to standing before the script starts; non-auto events are ignored here.
		if(!inEventAutoPlay){
			Data.player.setState(MySprite.STATE_STAND);
			if(event.isAuto){
				/**读取事件*/
				startEvent(event);
			}
		}
	}
	
	/**设置事件执行脚本初始信息
	 * @param eventObj Event类型，读入此事件脚本信息*/
	public void startEvent(Event eventObj){
		// Ignored while another event is playing. Step 0 with prepStep -1 makes row 0 dispatch on
		// the next executeEvent pass. lastCondition starts true, so a "{" with no preceding
		// condition opens an enabled block.
		if(!inEventAutoPlay){
			inEventAutoPlay=true;
			this.eventObj=eventObj;
			
			step=0;
			prepStep=-1;
			
			nestedLayer=0;
			
			chooseResultStack=null;
			conditionStack=null;
			
			lastCondition=true;
			conditionTag=0;
			
			continueExecScript=0;
			coopScriptCount=0;
			Debug.println("执行事件 : "+eventObj.name+",编号 = "+eventObj.id);
			toExecuteEvent=true;
		}
	}

	/**结束事件执行*/
	public void stopEvent(){
		// stopEvent itself records nothing. checkFinishEvent is called only when step runs past
		// the last row, so 结束脚本, 换场景 and 调用事件 end the current event without marking it finished.
		toExecuteEvent=false;
		eventObj=null;
		inEventAutoPlay=false;
	}
	
	/**执行预先设置好的事件脚本*/
	public void executeEvent(){
		if(toExecuteEvent){
			/**暂停状态的处理*/
			if(doPause){
				// The pause lasts pauseTime milliseconds from pauseStartTime, and until then the
				// whole script is frozen. Afterwards nextScript moves past the 暂停 row and the loop
				// below continues in this same call.
				if(System.currentTimeMillis()-pauseStartTime<=pauseTime){
					return;
				}else{
					doPause=false;
					nextScript(0,27);
				}
			}
			
			// Walks all rows but dispatches only the row equal to step, and only when step has
			// moved past prepStep, so a row never runs twice. When a handler advances step, the
			// next iteration's i matches it and that row runs in the same frame. A handler that
			// leaves step unchanged halts progress until some later nextScript call.
			for(int i=0;eventObj!=null
					&&eventObj.script!=null&&i<eventObj.script.length;i++){
				if(i==step&&step>prepStep){
					prepStep=step;
					
					// Each dispatched row uses up one unit of a 连续执行 window before the row's
					// handler calls nextScript.
					if(continueExecScript>0){
						continueExecScript--;
					}
					
					/**如果脚本处于注释状态则不执行*/
					if(!remark){
						if(eventObj.script[i][0].startsWith("/*")){
							remark=true;
							step++;
						}else{
							doCommonEvent(eventObj.script[i],0);
						}
					}else{
						if(eventObj.script[i][0].startsWith("*/")){
							remark=false;
							step++;
						}else{
							step++;
						}
					}
				}
			}
			/**如果步骤运行到最后则结束剧情脚本*/
			if(eventObj!=null&&eventObj.script!=null&&step>eventObj.script.length-1){
				Debug.println("step越界，结束脚本");
				Debug.println("事件“"+eventObj.name+" "+eventObj.id+"”执行结束");
				checkFinishEvent();
				stopEvent();
			}
		}
	}
	
	/**检测是否有执行结束事件需要存入finishedEvent并进行相应操作*/
	private void checkFinishEvent() {
		// Loop events and ids of 0 or less are never added, so they can run again. Other events go
		// into Data.finishedEvents, which makes getTouchedEvent, checkManualEvent and
		// checkSpecialAutoEvent skip them from then on.
		if(eventObj!=null&&!eventObj.loop&&eventObj.id>0){
			addFinishedEvent(eventObj.id);
			Debug.println("事件“"+eventObj.name+" "+eventObj.id+"”自动加入到完成列表");
		}
	}
	
	/**
	 * Interprets one row's tokens from startIndex on. Condition handlers call it again with the
	 * index after their arguments, so a row can chain conditions and end with an action. Running
	 * out of tokens, as when a row holds only conditions, just advances.
	 */
	private void doCommonEvent(String[] script,int startIndex) {
		/**超出本句的范围，判断下一句*/
		if(startIndex<script.length){
			// "}" removes the current layer's condition and choice entries before nestedLayer
			// drops, so the removal targets the inner layer being closed.
			if(script[startIndex].equals("}")){
				/**从条件堆栈中移出，即跳出层*/
				removeLastFromConditionStack();
				
				removeChooseStack();
				
				if(nestedLayer>0){
					nestedLayer--;
				}
				
				nextScript(0,28);
			}else if(script[startIndex].equals("{")){
				nestedLayer++;
				
				addToConditionStack(lastCondition);
				nextScript(0,29);
			}else{
				if(!getConditionFromStack()){
					/**不满足条件则不执行，判断下一句*/
					nextScript(0,30);
				}else{
					exeScript(script, startIndex);
				}
			}
		}else{
			nextScript(0,52);
		}
	}

	/**
	 * Condition commands set conditionTag to 1 on success, but only if nothing on the row set it
	 * first, and to 2 on failure, which stops the row. Chained conditions therefore act as AND.
	 * Example: "已发生 5 未发生 6" with 5 finished and 6 not leaves the tag at 1, and with 6 finished it
	 * becomes 2. nextScript later turns the tag into lastCondition.
	 */
	private void exeScript(String[] script, int startIndex) {
		Debug.println("当前脚本命令 ： "+script[startIndex]);
		/**选择了**/
		if(script[startIndex].equals("选择了")){
			// Compares the choice recorded for the current layer with the next token; no recorded
			// choice counts as failure.
			String result=getChooseResultFromStack();
			if(result!=null&&result.equals(script[startIndex+1])){
				if(conditionTag==0) conditionTag=1;
				doCommonEvent(script, startIndex+2);
			}else{
				conditionTag=2;
				nextScript(0,49);
			}
			
		/**已发生**/
		}else if(script[startIndex].equals("已发生")){
			// Passes when the id is in Data.finishedEvents; one argument is consumed, so
			// evaluation resumes two tokens on.
			int eventId=Tools.str2int(script[startIndex+1]);
			if(Tools.intArrContain(Data.finishedEvents,eventId)){
				if(conditionTag==0) conditionTag=1;
				doCommonEvent(script, startIndex+2);
			}else{
				conditionTag=2;
				nextScript(0,59);
			}
			
		/**未发生**/
		}else if(script[startIndex].equals("未发生")){
			int eventId=Tools.str2int(script[startIndex+1]);
			if(!Tools.intArrContain(Data.finishedEvents,eventId)){
				if(conditionTag==0) conditionTag=1;
				doCommonEvent(script, startIndex+2);
			}else{
				conditionTag=2;
				nextScript(0,61);
			}
			
		/**有道具**/
		}else if(script[startIndex].equals("有道具")){
			if(Item.getItemCount(Tools.str2int(script[startIndex+1]))>0){
				if(conditionTag==0) conditionTag=1;
				doCommonEvent(script, startIndex+2);
			}else{
				conditionTag=2;
				nextScript(0,63);
			}
			
		/**无道具**/
		}else if(script[startIndex].equals("无道具")){
			if(Item.getItemCount(Tools.str2int(script[startIndex+1]))<=0){
				if(conditionTag==0) conditionTag=1;
				doCommonEvent(script, startIndex+2);
			}else{
				conditionTag=2;
				nextScript(0,65);
			}
		
		/**道具数**/
		}else if(script[startIndex].equals("道具数")){
			// Form: 道具数 item comparator count. The comparator may be the word or the symbol, and
			// both tests are strict, so a count equal to the threshold fails either way.
			short itemNum=Tools.str2short(script[startIndex+1]);
			String compare=script[startIndex+2];
			int itemCount=Tools.str2int(script[startIndex+3]);
			if(compare.equals("大于")||compare.equals(">")){
				if(Item.getItemCount(itemNum)>itemCount){
					
					if(conditionTag==0) conditionTag=1;
					
					doCommonEvent(script, startIndex+4);
				}else{
					conditionTag=2;
					nextScript(0,80);
				}
			}else if(compare.equals("小于")||compare.equals("<")){
				if(Item.getItemCount(itemNum)<itemCount){
					
					if(conditionTag==0) conditionTag=1;
					
					doCommonEvent(script, startIndex+4);
				}else{
					conditionTag=2;
					nextScript(0,82);
				}
			}else{
				nextScript(0,83);
			}
			
		/**判断属性**/
		}else if(script[startIndex].equals("判断属性")){
			// Only the current player can pass; any other role id fails. propIndex selects an
			// entry of player.data, which is compared strictly against the value.
			int roleId=Tools.str2int(script[startIndex+1]);
			int propIndex=Tools.str2int(script[startIndex+2]);
			String compare=script[startIndex+3];
			int compareTo=Tools.str2int(script[startIndex+4]);
			boolean less=compare.equals("小于")||compare.equals("<");
			if(less||compare.equals("大于")||compare.equals(">")){
				boolean found=false;
				if(Data.player.id==roleId){
					if(less?Data.player.data[propIndex]<compareTo:Data.player.data[propIndex]>compareTo){
						
						if(conditionTag==0) conditionTag=1;
						
						doCommonEvent(script, startIndex+5);
						
						found=true;
					}
				}
				if(!found){
					conditionTag=2;
					nextScript(0,90);
				}
			}
		/**是否满血**/
		}else if(script[startIndex].equals("是否满血")){
			boolean found=false;
			boolean isFull;
			// Current hp at or above max hp counts as full. Argument 0 passes when not full and 1
			// passes when full; any other value fails.
			if(Data.player.data[MyPlayer.Data_CurHp]>=Data.player.data[MyPlayer.Data_MaxHp]){
				isFull=true;
			}else{
				isFull=false;
			}
			boolean checkResult=false;
			if(Tools.str2int(script[startIndex+1])==0){
				if(isFull){
					checkResult=false;
				}else{
					checkResult=true;
				}
			}else if(Tools.str2int(script[startIndex+1])==1){
				checkResult=isFull;
			}
			if(checkResult){
				
				if(conditionTag==0) conditionTag=1;
				
				doCommonEvent(script, startIndex+2);
				
				found=true;
			}else{
				conditionTag=2;
			}
			if(!found){
				nextScript(0,90);
			}
		/**有装备**/
		}else if(script[startIndex].equals("有装备")){
			// The third token picks where to look: 0 the player's current equipment, 1
			// Data.teamEquip, 2 either. Any other value finds nothing.
			boolean haveEquip=false;
			if((Tools.str2int(script[startIndex+2])==0||Tools.str2int(script[startIndex+2])==2)
					&&Equip.checkHaveEquipByNum(Data.player.curEquip, Tools.str2int(script[startIndex+1]))){
				haveEquip=true;
			}
			if(!haveEquip&&(Tools.str2int(script[startIndex+2])==1||Tools.str2int(script[startIndex+2])==2)
					&&Equip.checkHaveEquipByNum(Data.teamEquip, Tools.str2int(script[startIndex+1]))){
				haveEquip=true;
			}
			if(haveEquip){
				
				if(conditionTag==0) conditionTag=1;
				
				doCommonEvent(script, startIndex+3);
			}else{
				conditionTag=2;
				nextScript(0,96);
			}
		
		/**无装备**/
		}else if(script[startIndex].equals("无装备")){
			// Same lookup as 有装备 with the outcome reversed, so an unmatched location value passes
			// here.
			boolean haveEquip=false;
			if((Tools.str2int(script[startIndex+2])==0||Tools.str2int(script[startIndex+2])==2)
					&&Equip.checkHaveEquipByNum(Data.player.curEquip, Tools.str2int(script[startIndex+1]))){
				haveEquip=true;
			}
			if(!haveEquip&&(Tools.str2int(script[startIndex+2])==1||Tools.str2int(script[startIndex+2])==2)
					&&Equip.checkHaveEquipByNum(Data.teamEquip, Tools.str2int(script[startIndex+1]))){
				haveEquip=true;
			}
			if(!haveEquip){
				
				if(conditionTag==0) conditionTag=1;
				
				doCommonEvent(script, startIndex+3);
			}else{
				conditionTag=2;
				nextScript(0,98);
			}
			
		/**金钱**/
		}else if(script[startIndex].equals("金钱")){
			String compare=script[startIndex+1];
			int compareTo=Tools.str2int(script[startIndex+2]);
			// Both money comparisons are strict, so money equal to the value fails.
			if(compare.equals("大于")||compare.equals(">")){
				if(Data.teamMoney>compareTo){
					
					if(conditionTag==0) conditionTag=1;
					
					doCommonEvent(script, startIndex+3);
				}else{
					conditionTag=2;
					nextScript(0,100);
				}
			}else if(compare.equals("小于")||compare.equals("<")){
				if(Data.teamMoney<compareTo){
					
					if(conditionTag==0) conditionTag=1;
					
					doCommonEvent(script, startIndex+3);
				}else{
					conditionTag=2;
					nextScript(0,102);
				}
			}else{
				nextScript(0,103);
			}
			
		/**已发送**/
		}else if(script[startIndex].equals("已发送")){
			if(Tools.intArrContain(UISms.AlreadyBuy,Tools.str2int(script[startIndex+1]))){
				if(conditionTag==0) conditionTag=1;
				doCommonEvent(script, startIndex+2);
			}else{
				conditionTag=2;
				nextScript(0,98);
			}
			
		/**未发送**/
		}else if(script[startIndex].equals("未发送")){
			if(!Tools.intArrContain(UISms.AlreadyBuy,Tools.str2int(script[startIndex+1]))){
				if(conditionTag==0) conditionTag=1;
				doCommonEvent(script, startIndex+2);
			}else{
				conditionTag=2;
				nextScript(0,98);
			}
			
		/**阶段**/
		}else if(script[startIndex].equals("阶段")){
			// Passes when the story phase equals the argument.
			if(Data.phase==(Tools.str2byte(script[startIndex+1]))){
				if(conditionTag==0) conditionTag=1;
				
				doCommonEvent(script, startIndex+2);
			}else{
				conditionTag=2;
				nextScript(0,53);
			}
			
		/**机关状态**/
		}else if(script[startIndex].equals("机关状态")){
			// The mechanism number is mapped to its index in Mech.Mech_Num. A negative index fails
			// without reading Data.mechState.
			short mechIndex=GameData.getIndexByShort(Mech.Mech_Num,Tools.str2short(script[startIndex+1]));
			if(mechIndex>=0
					&&Data.mechState[mechIndex]==Tools.str2byte(script[startIndex+2])){
				if(conditionTag==0) conditionTag=1;
				doCommonEvent(script, startIndex+3);
				
			}else{
				conditionTag=2;
				nextScript(0,53);
			}
		/**判断模式**/
		}else if(script[startIndex].equals("判断模式")){
			byte modeType=Tools.str2byte(script[startIndex+1]);
			boolean condition;
			// Third token 1 means the mode must be open; any other value means it must be closed.
			if(Tools.str2byte(script[startIndex+2])==1){
				condition=true;
			}else{
				condition=false;
			}
			// Mode types from Data.ModelAm up are rejected and count as a failed condition.
			if(modeType<Data.ModelAm){
				if(Data.checkModelOpen(modeType)==condition){
					if(conditionTag==0) conditionTag=1;
					doCommonEvent(script, startIndex+3);
				}else{
					conditionTag=2;
					nextScript(0,53);
				}
			}else{
				conditionTag=2;
				nextScript(0,53);
				System.out.println("不存在的模式类型，错误码："+modeType);
			}
		
		/**有短信**/
		}else if(script[startIndex].equals("有短信")){
			// Takes no argument, so the row continues at the very next token.
			if(GameData.useSms){
				if(conditionTag==0) conditionTag=1;
				doCommonEvent(script, startIndex+1);
			}else{
				conditionTag=2;
				nextScript(0,53);
			}
		/**无短信**/
		}else if(script[startIndex].equals("无短信")){
			if(!GameData.useSms){
				if(conditionTag==0) conditionTag=1;
				doCommonEvent(script, startIndex+1);
			}else{
				conditionTag=2;
				nextScript(0,53);
			}
		
		/**有敌人**/
		}else if(script[startIndex].equals("有敌人")){
			// Takes no argument; the row continues at the next token.
			if(Enemy.checkHaveLiveEnemy()){
				if(conditionTag==0) conditionTag=1;
				doCommonEvent(script, startIndex+1);
			}else{
				conditionTag=2;
				nextScript(0,53);
			}
		/**无敌人**/
		}else if(script[startIndex].equals("无敌人")){
			if(!Enemy.checkHaveLiveEnemy()){
				if(conditionTag==0) conditionTag=1;
				doCommonEvent(script, startIndex+1);
			}else{
				conditionTag=2;
				nextScript(0,53);
			}
		
		/**对话****/
		}else if(script[startIndex].equals("对话")){
			// Shows the text and does not advance; the row stays pending until nextScript is
			// called again.
			Chat.doChat(Chat.Type_Chat,new String[]{script[startIndex+1]});
		/**心理**/
		}else if(script[startIndex].equals("心理")){
			Chat.doChat(Chat.Type_Heart,new String[]{script[startIndex+1]});
		/**删除人物**/
		}else if(script[startIndex].equals("删除人物")){
			Game.deleteRole(Tools.str2short(script[startIndex+1]));
			
		/**恢复人物**/
		}else if(script[startIndex].equals("恢复人物")){
			Game.recoverRole(Tools.str2short(script[startIndex+1]));
			
		/**更新阶段**/
		}else if(script[startIndex].equals("更新阶段")){
			// Changes Data.phase only; the phase filter in readSceneEventFile is not reapplied
			// here.
			Data.phase=(Tools.str2byte(script[startIndex+1]));
			nextScript(0,32);
			
		/**去除事件**/
		}else if(script[startIndex].equals("去除事件")){
			// Marks the id finished, which hides it from the area checks; ids of 0 or less are
			// ignored, and 恢复事件 undoes this.
			addFinishedEvent(Tools.str2int(script[startIndex+1]));
			nextScript(0,33);
			
		/**恢复事件**/
		}else if(script[startIndex].equals("恢复事件")){
			resetFinishedEvent(Tools.str2int(script[startIndex+1]));
			nextScript(0,33);

			/**获取道具**/
		}else if(script[startIndex].equals("获取道具")){
			// Amount is optional and defaults to 1. "获取道具 12" adds one; "获取道具 12 3" adds three and
			// prompts with the item's name followed by " +3".
			int itemNum=Tools.str2int(script[startIndex+1]);
			int itemAm=1;
			String itemName=GameData.Item_Name[GameData.getIndexByShort(GameData.Item_Num,itemNum)];
			if(startIndex+2<=script.length-1){
				itemAm=Tools.str2int(script[startIndex+2]);
			}
			Item.addItem(itemNum, itemAm);
			SceneCanvas.self.game.scene.addItemPrompt(itemName+" +"+itemAm,0);
			nextScript(0,35);
			
		/**移除道具**/
		}else if(script[startIndex].equals("移除道具")){
			// A count token is optional; without it, one item is removed.
			if(startIndex+2<=script.length-1){
				Item.removeItem(Tools.str2int(script[startIndex+1]),Tools.str2int(script[startIndex+2]));
			}else{
				Item.removeItem(Tools.str2int(script[startIndex+1]),1);
			}
			nextScript(0,70);
			
		/**获取装备**/
		}else if(script[startIndex].equals("获取装备")){
			int equipNum=Tools.str2int(script[startIndex+1]);
			String equipName=Equip.getEquipNameByNum(equipNum);
			Equip.addEquipToArr(equipNum);
			SceneCanvas.self.game.scene.addItemPrompt("获得 "+equipName,0);
			nextScript(0,37);

		/**提示**/
		}else if(script[startIndex].equals("提示")){
			Message.showInfoMsgEvent(script[startIndex+1]);
		/**信息**/
		}else if(script[startIndex].equals("信息")){
			Message.showShortMsgEvent(script[startIndex+1]);
		
		/**询问**/
		}else if(script[startIndex].equals("询问")){
			Message.showOperateMsg(script[startIndex+1], Message.OPERATE_Event);
		/**询问确定、询问返回**/
		}else if(script[startIndex].equals("询问确定")
				||script[startIndex].equals("询问返回")){
			String result=getChooseResultFromStack();
			if(result!=null&&result.equals(script[startIndex])){
				if(conditionTag==0) conditionTag=1;
				doCommonEvent(script, startIndex+1);
			}else{
				conditionTag=2;
				nextScript(0,49);
			}
			
		/**换场景**/
		}else if(script[startIndex].equals("换场景")){
			// All remaining tokens are converted to shorts and passed as the scene change data,
			// and the rest of the row is not interpreted.
			short[] changeSceneData = null;
			for(int i=startIndex+1;i<script.length;i++){
				changeSceneData=Tools.addToShortArr(changeSceneData, Tools.str2short(script[i]));
			}
			SceneCanvas.self.game.scene.changeScene(changeSceneData);
			stopEvent();
			return;
		/**瞬移**/
		}else if(script[startIndex].equals("瞬移")){
			// Moves the role, then sets its facing. When the role is the player, the camera focus
			// follows to the new spot. A missing role still advances.
			short roleId= Tools.str2short(script[startIndex+1]);
			MySprite role=Game.getSprite(roleId);
			if(role!=null){
				role.setPosition(Tools.str2int(script[startIndex+2]),
						Tools.str2int(script[startIndex+3]));
				role.changeDirect(Tools.str2int(script[startIndex+4]));
				if(roleId==Data.player.id){
					SceneCanvas.self.game.scene.setFocus(role.xPosition,role.yPosition);
				}
			}else{
				System.out.println("瞬移对象不存在！");
			}
			nextScript(0,41);
			
		/**走动**/
		}else if(script[startIndex].equals("走动")){
			MySprite role=Game.getSprite(Tools.str2int(script[startIndex+1]));
			if(role!=null){
				// The token count from the command onward picks the form. 5 or 6 tokens use the
				// shorter setAutoMove and 7 or 8 the longer one; the sixth or eighth token, when
				// present, becomes the walking speed. Other counts start no movement.
				if(script.length-startIndex==5
						||script.length-startIndex==6){
					role.setAutoMove(Tools.str2int(script[startIndex+2]),
						Tools.str2int(script[startIndex+3]),
						MySprite.AutoMove_None,
						Tools.str2byte(script[startIndex+4]));
					if(script.length-startIndex>=6){
						role.speed=Tools.str2byte(script[startIndex+5]);
					}
				}else if(script.length-startIndex==7
						||script.length-startIndex==8){
					role.setAutoMove(Tools.str2int(script[startIndex+2]),
						Tools.str2int(script[startIndex+3]),
						Tools.str2int(script[startIndex+4]),
						Tools.str2int(script[startIndex+5]),
						MySprite.AutoMove_None,
						Tools.str2byte(script[startIndex+6]));
					/**设置移动速度*/
					if(script.length-startIndex>=8){
						role.speed=Tools.str2byte(script[startIndex+7]);
					}
				}
				// Type 1 advances only inside a 连续执行 window; otherwise the row waits for a later
				// nextScript.
				nextScript(1,43);
			}else{
				System.out.println("要走动的人物不存在！");
				// With coopScriptCount at zero, type 2 advances at once, so a missing role does
				// not hold the script.
				nextScript(2,44);
			}
			
		/**转向**/
		}else if(script[startIndex].equals("转向")){
			short roleId=Tools.str2short(script[startIndex+1]);
			MySprite role=Game.getSprite(roleId);
			if(role!=null){
				byte dir=Tools.str2byte(script[startIndex+2]);
				role.changeDirect(dir);
			}
			nextScript(0,41);
			
		/**选择**/
		}else if(script[startIndex].equals("选择")){
			// Every token after the command becomes an option, and the row waits. 选择了 rows later
			// compare against whatever addChooseStack recorded for the layer.
			String[] chooseStr=new String[script.length - (startIndex + 1)];
			for (int j = startIndex+1; j < script.length; j++) {
				chooseStr[j-startIndex-1]=script[j];
			}
			Chat.doChat(Chat.Type_Choose, chooseStr);
			return;
			
		/**结束脚本**/
		}else if(script[startIndex].equals("结束脚本")){
			stopEvent();
			
		/**结局**/
		}else if(script[startIndex].equals("结局")){
			
		/**抖动**/
		}else if(script[startIndex].equals("抖动")){
			Scene.startShake(Scene.Shake_Script, (byte)-1, null);
			nextScript(0,72);
			
		/**抖动停**/
		}else if(script[startIndex].equals("抖动停")){
			Scene.stopScriptShake();
			nextScript(0,73);
		/**加入**/
		}else if(script[startIndex].equals("加入")){
			/**读取人物*/
			MySprite role=Game.getSprite(Tools.str2int(script[startIndex+1]));
			// Only an NPC can join. It is sent walking toward the player's position in add-to-team
			// mode and the row waits. A missing or non-NPC role advances at once.
			if(role!=null&&role.st==MySprite.ST_NPC){
				/**指定的NPC走动加入*/
				role.setAutoMove(Tools.str2int(script[startIndex+2]),
						Data.player.xPosition,
						Data.player.yPosition,
						-1,
						MySprite.AutoMove_AddToTeam,
						1);
			}else{
				if(role==null){
					System.out.println("指定加入队伍的人物不存在!");
				}else{
					System.out.println("指定加入队伍的人物不是NPC!");
				}
				nextScript(0,72);
			}
			
		/**离开**/
		}else if(script[startIndex].equals("离开")){
			/**走动离开队伍*/
			int roleId=Tools.str2int(script[startIndex+1]);
			/**读取要离开的人物*/
			MySprite role=null;
			// Looks for the id among Data.teamRole. The member is placed on the player and sent to
			// the target in remove-from-team mode, and the row waits.
			for(int i=0;Data.teamRole!=null&&i<Data.teamRole.length;i++){
				if(roleId==Data.teamRole[i].id){
					role=Data.teamRole[i];
					break;
				}
			}
			
			if(role!=null){
				/**从队伍移到指定位置*/
				role.setPosition(Data.player.xPosition,
						Data.player.yPosition);
				role.setAutoMove(Tools.str2int(script[startIndex+2]),
						Tools.str2int(script[startIndex+3]),
						Tools.str2int(script[startIndex+4]),
						Tools.str2int(script[startIndex+5]),
						MySprite.AutoMove_removeFromTeam,
						1);
			}else{
				System.out.println("指定离开队伍的人物不存在!");
				nextScript(0,72);
			}
			
		/**改变属性**/
		}else if(script[startIndex].equals("改变属性")){
			short roleId=Tools.str2short(script[startIndex+1]);
			// Only the player's data can change. The value is added, not assigned, so negative
			// numbers subtract; indexes past the array end are ignored.
			if(roleId==Data.player.id){
				int propIndex=Tools.str2int(script[startIndex+2]);
				if(propIndex<Data.player.data.length){
					int changeValue=Tools.str2int(script[startIndex+3]);
					Data.player.data[propIndex]+=changeValue;
				}
			}
			nextScript(0,76);
			
		/**移除人物**/
		}else if(script[startIndex].equals("移除人物")){
			int roleId=Tools.str2int(script[startIndex+1]);
			// The sprite is cast to Npc, so when one is found the id must belong to an Npc.
			Npc npc=(Npc)Game.getSprite(roleId);
			if(npc!=null){
				Npc.removeNpcFromArr(npc);
			}else{
				System.out.println("要移除的人物不存在！");
			}	
			nextScript(0,150);
		/**播放动作**/
		}else if(script[startIndex].equals("播放动作")){
			MySprite role=Game.getSprite(Tools.str2int(script[startIndex+1]));
			if(role!=null){
				role.setPlayAct(Tools.str2int(script[startIndex+2]),
						Tools.str2int(script[startIndex+3]),
						Tools.str2int(script[startIndex+4]),
						true);
				nextScript(1,43);
			}else{
				System.out.println("指定播放动作的人物不存在！");
				nextScript(2,150);
			}
			
		/**休息**/
		}else if(script[startIndex].equals("休息")){
			Data.player.recoverState();//恢复状态
			// Restores the player's state, then shows the black screen text; the row does not
			// advance here.
			BlackScreen.intoStrBlack(script[startIndex+1],Tools.str2int(script[startIndex+2]));
			
		/**载入人物**/
		}else if(script[startIndex].equals("载入人物")){
			// Creates the NPC only when the id exists in Scene.Role_Num; a fifth argument of 1
			// turns on its autoplay.
			if(GameData.getIndexByShort(Scene.Role_Num, Tools.str2int(script[startIndex+1]))>=0){
				Npc npc=new Npc(Tools.str2int(script[startIndex+1]),
						Tools.str2int(script[startIndex+2]),
						Tools.str2int(script[startIndex+3]),
						Tools.str2int(script[startIndex+4]));
			npc.setAutoPlay(Tools.str2int(script[startIndex+5])==1);
			Npc.addNpcToArr(npc);
			}else{
				System.out.println("持久数据中未找到要载入的人物ID");
			}
			nextScript(0,150);
			
		/**储存进度**/
		}else if(script[startIndex].equals("储存进度")){
			Data.showRecord(true);
			nextScript(0,150);
			
		/**改变金钱**/
		}else if(script[startIndex].equals("改变金钱")){
			// Adds the signed amount and clamps at zero: 50 with -80 gives 0.
			Data.teamMoney+=Tools.str2int(script[startIndex+1]);
			if(Data.teamMoney<0){
				Data.teamMoney=0;
			}
			nextScript(0,106);
			
		/**平移**/
		}else if(script[startIndex].equals("平移")){
			MySprite role=Game.getSprite(Tools.str2int(script[startIndex+1]));
			if(role!=null){
				byte dir=Tools.str2byte(script[startIndex+2]);
				short dis=Tools.str2short(script[startIndex+3]);
				// Directions 0 and 1 put the distance, positive then negative, in the third
				// argument of movePosition; 2 and 3 put it, negative then positive, in the second.
				// Other directions move nothing, but the row still advances.
				if(dir==0){
					MySprite.movePosition(role, 0, dis, false);
				}else if(dir==1){
					MySprite.movePosition(role, 0, -dis, false);
				}else if(dir==2){
					MySprite.movePosition(role, -dis, 0, false);
				}else if(dir==3){
					MySprite.movePosition(role, dis, 0, false);
				}
			}else{
				System.out.println("平移对象不存在！");
			}
			nextScript(0,150);
			
		/**连续执行**/
		}else if(script[startIndex].equals("连续执行")){
			// Advances past this row first, then opens the window. Because executeEvent decrements
			// continueExecScript before each following row runs, a value of N lets the first N-1
			// waiting rows move on at once. Example: 连续执行 2 then two 走动 rows; the first sees 1 and
			// advances, the second sees 0 and waits.
			nextScript(0,105);
			continueExecScript=(Tools.str2short(script[startIndex+1]));
			coopScriptCount=continueExecScript;
		/**加入任务**/
		}else if(script[startIndex].equals("加入任务")){
			//添加一个或多个任务
			for(int i=startIndex+1;i<script.length;i++){
				Task.acceptTask(Tools.str2short(script[i]));
			}
			Message.showShortMsg("有任务加入！");
			nextScript(0,150);
			return;
			
		/**移除任务**/
		}else if(script[startIndex].equals("移除任务")){	
				//任务完成
			Task.endTask(Tools.str2short(script[startIndex+1]));
			
		/**切换焦点**/
		}else if(script[startIndex].equals("切换焦点")){
			// Position mode reads x and y and an optional speed as the fourth argument; sprite
			// mode reads the sprite id and an optional speed as the third. Both default to the
			// player's speed, and the row does not advance here.
			byte type=Tools.str2byte(script[startIndex+1]);
			/**根据位置设置焦点*/
			if(type==Scene.ControlFocus_Pos){
				short conSpeed=Data.player.speed;
				if(script.length-startIndex>=5){
					conSpeed=Tools.str2short(script[startIndex+4]);
				}
				Scene.setControlFocusByPos(Tools.str2int(script[startIndex+2]),
						Tools.str2int(script[startIndex+3]),
						conSpeed,
						true);
			}else if(type==Scene.ControlFocus_Sprite){
				MySprite sprite=Game.getSprite(Tools.str2int(script[startIndex+2]));
				/**根据已存在人物设置焦点**/
				if(sprite!=null){
					short conSpeed=Data.player.speed;
					if(script.length-startIndex>=4){
						conSpeed=Tools.str2short(script[startIndex+3]);
					}
					Scene.setControlFocusBySprite(sprite, conSpeed, true);
				}else{
					System.out.println("焦点对象不存在");
				}
			/**焦点控制类型错误*/
			}else{
				System.out.println("焦点控制类型错误");
			}
			
		/**恢复焦点**/
		}else if(script[startIndex].equals("恢复焦点")){
			Scene.clearControlFocusRes(true);
			
		/**暂停**/
		}else if(script[startIndex].equals("暂停")){
			// The duration is a short, so at most 32767 ms; zero or negative skips the pause and
			// advances at once. A positive pause leaves step unchanged, and executeEvent resumes
			// after it expires.
			pauseTime = Tools.str2short(script[startIndex+1]);
			if(pauseTime>0){
				pauseStartTime=System.currentTimeMillis();
				doPause=true;
			}else{
				nextScript(0,115);
			}
			
		/**载入敌人**/
		}else if(script[startIndex].equals("载入敌人")){
			Enemy.addEnemyToArr(new Enemy(Tools.str2int(script[startIndex+1]),
					Tools.str2int(script[startIndex+2]),
					Tools.str2int(script[startIndex+3]),
					Tools.str2int(script[startIndex+4]),
					MyTools.Pool_Scene));
			nextScript(0,150);
			
		/**自动事件**/
		}else if(script[startIndex].equals("自动事件")){
			// Only records the special event number. run() then starts it through
			// checkSpecialAutoEvent once no event is playing.
			if(specialAutoEvents!=null){
				specialAreaByte=Tools.str2byte(script[startIndex+1]);
				nextScript(0,150);
			}else{
				System.out.println("自动事件数据为空！");
				nextScript(0,150);
			}	
			
		/**播放动画**/
		}else if(script[startIndex].equals("播放动画")){
			Scene.addScriptAni(script[startIndex+1],
					Tools.str2int(script[startIndex+2]),
					Tools.str2int(script[startIndex+3]),
					Tools.str2byte(script[startIndex+4]),
					Tools.str2byte(script[startIndex+5]));
			// Type 1, as for 走动: the row advances only inside a 连续执行 window.
			nextScript(1,135);
			
		/**黑屏**/
		}else if(script[startIndex].equals("黑屏")){
			BlackScreen.intoStrBlack(script[startIndex+1],Tools.str2int(script[startIndex+2]));
			
		/**播放音效**/
		}else if(script[startIndex].equals("播放音效")){
			SceneCanvas.playSpecialSound(script[startIndex+1],Tools.str2int(script[startIndex+2]));
			nextScript(0,150);
			
		/**背景音乐**/	
		}else if(script[startIndex].equals("背景音乐")){
			SceneCanvas.playMusicByPath(script[startIndex+1]);
			nextScript(0,150);
			
		/**恢复背景音乐**/
		}else if(script[startIndex].equals("恢复背景音乐")
				||script[startIndex].equals("恢复场景音乐")){
			SceneCanvas.playMusic();
			nextScript(0,150);

		}else if(script[startIndex].equals("发送")){
			UI.intoExSmsUI(Tools.str2byte(script[startIndex+1]));
			
		/**换动作**/	
		}else if(script[startIndex].equals("换动作")){
			MySprite role=Game.getSprite(Tools.str2int(script[startIndex+1]));
			if(role!=null){
				short actId=Tools.str2short(script[startIndex+2]);
				role.changeActById(actId);
			}else{
				System.out.println("换动作人物不存在！");
			}
			nextScript(0,150);
			
		/**打开界面**/
		}else if(script[startIndex].equals("打开界面")){
			UI.intoUI(Tools.str2byte(script[startIndex+1]));
			nextScript(0, 150);
			
		/**关闭界面**/
		}else if(script[startIndex].equals("关闭界面")){
			UI.leaveUI();
			nextScript(0,150);
			
		/**更新商店**/
		}else if(script[startIndex].equals("更新商店")){
			UIShop.updShopPhase(Tools.str2byte(script[startIndex+1]),
					Tools.str2byte(script[startIndex+2]),
					Tools.str2byte(script[startIndex+3]));
			
			nextScript(0,150);
		/**改名**/
		}else if(script[startIndex].equals("改名")){
			// Data.cnId and Data.cnName are parallel arrays of renamed roles. Renaming back to the
			// role's name in Scene.Role_Name removes the pair, so only differing names are kept. A
			// different name overwrites the stored one, a first rename appends, and the sprite's
			// name is set in every case.
			short cnId=Tools.str2short(script[startIndex+1]);
			String cnName=script[startIndex+2];
			MySprite role=Game.getSprite(cnId);
			if(role!=null){
				/**已存在调用过改名的数据*/
				if(Tools.intArrContain(Data.cnId,cnId)){
					for(int i=0;i<Data.cnId.length;i++){
						if(Data.cnId[i]==cnId){
							/**如果所改名字与原来的一样则删除改名标记*/
							short roleIndex=GameData.getIndexByShort(Scene.Role_Num,cnId);
							if(Scene.Role_Name[roleIndex].equals(cnName)){
								Data.cnId=Tools.removeOneFromShortArr(Data.cnId, i);
								Data.cnName=Tools.removeOneFromStrArr(Data.cnName, i);
							/**如果所改名字与原来的不一样则重新设定改名*/
							}else{
								Data.cnName[i]=script[startIndex+2];
							}
							break;
						}
					}
				/**不存在调用过改名的数据*/
				}else{
					Data.cnId=Tools.addToShortArr(Data.cnId, Tools.str2short(script[startIndex+1]));
					Data.cnName=Tools.addToStrArr(Data.cnName, script[startIndex+2]);
				}
				role.name=script[startIndex+2];
				System.out.println("改名数组长度："+Data.cnId.length);
			}else{
				System.out.println("未找到改名目标人物！");
			}
			
			nextScript(0,150);
			
		/**进入战斗**/
		}else if(script[startIndex].equals("进入战斗")){
			// Sets a flag only; the row does not advance here.
			Game.inScriptBattle=true;
			System.out.println("进入脚本战斗！暂停执行脚本.");
			
		/**表情**/
		}else if(script[startIndex].equals("表情")){
			MySprite role=Game.getSprite(Tools.str2int(script[startIndex+1]));
			if(role!=null){
				Scene.addEmotion(role,Tools.str2int(script[startIndex+2]));
				nextScript(1,0);
			}else{
				System.out.println("释放表情的人物不存在！");
				nextScript(2,0);
			}
			
		/**人变怪**/
		}else if(script[startIndex].equals("人变怪")){
			short npcNum=Tools.str2short(script[startIndex+1]);
			short enemyNum=Tools.str2short(script[startIndex+2]);
			MySprite role=Game.getSprite(npcNum);
			if(role!=null){
				role.visible=false;
				Enemy.addEnemyToArr(new Enemy(enemyNum, 
						role.xPosition, 
						role.yPosition, 
						role.currentDirect, 
						MyTools.Pool_Scene));
				Npc.removeNpcFromArr((Npc)role);
			}else{
				System.out.println("指定变怪的人物不存在！");
			}
			nextScript(0, 150);
			
		/**进攻模式**/
		}else if(script[startIndex].equals("进攻模式")){
			EnAtk.startEnAtk(Tools.str2byte(script[startIndex+1]));
			System.out.println("进入进攻模式！");
			SceneCanvas.self.game.eventManager.nextScript(0, 150);
			
		/**持续黑屏**/
		}else if(script[startIndex].equals("持续黑屏")){
			String note=null;
			// The note is used only when exactly one argument follows; otherwise null is passed.
			if(script.length-startIndex==2){
				note=script[startIndex+1];
			}
			BlackScreen.intoNoneBlack(note);
			
		/**结束黑屏**/
		}else if(script[startIndex].equals("结束黑屏")){
			BlackScreen.exitNoneBlack();
			
		/**更改黑屏信息**/
		}else if(script[startIndex].equals("更改黑屏信息")){
			BlackScreen.updNoteBlackStr(script[startIndex+1]);
			nextScript(0, 150);
			
		/**必败战斗**/
		}else if(script[startIndex].equals("必败战斗")){
			// An optional second token sets a time limit and stamps its start, and an optional
			// third names an event id. The row waits.
			Game.inAllowLoseBattle=true;
			if(script.length>startIndex+1){
				Game.mustLoseBattleTime=Tools.str2byte(script[startIndex+1]);
				Game.mustLoseBattleStartTime=System.currentTimeMillis();
				if(script.length>startIndex+2) Game.mustLoseBattleEvent=Tools.str2short(script[startIndex+2]);
			}
			System.out.println("进入必败战斗！暂停执行脚本.");
		/**开启电影**/
		}else if(script[startIndex].equals("开启电影")){
			Movie.openMovie();
			
		/**关闭电影**/
		}else if(script[startIndex].equals("关闭电影")){
			Movie.closeMovie();
			
		/**特写**/
		}else if(script[startIndex].equals("特写")){
			BlackScreen.intoImgBlack(script[startIndex+1],
					script[startIndex+2]);
			
		/**按键提示**/
		}else if(script[startIndex].equals("按键提示")){
			int[] key=null;
			// Tokens from the fourth argument onward are collected as key codes.
			for(int i=startIndex+4;i<script.length;i++){
				key=Tools.addToIntArr(key, Tools.str2int(script[i]));
			}
			Scene.initKeyPrompt(script[startIndex+1],
					Tools.str2int(script[startIndex+2]),
					Tools.str2int(script[startIndex+3]),
					key);
			
		/**开启属性**/
		}else if(script[startIndex].equals("开启属性")){
			Data.openRoleInfoUI=true;
			nextScript(0, 150);
			
		/**开启武器**/
		}else if(script[startIndex].equals("开启武器")){
			Data.openWeaponUI=true;
			nextScript(0, 150);
			
		/**开启地图**/
		}else if(script[startIndex].equals("开启地图")){
			Data.openMapUI=true;
			nextScript(0, 150);
			
		/**开启系统**/
		}else if(script[startIndex].equals("开启系统")){
			Data.openSysUI=true;
			nextScript(0, 150);
			
		/**开启快捷**/
		}else if(script[startIndex].equals("开启快捷")){
			Data.openShortCutUI=true;
			nextScript(0, 150);
			
		/**开启调查**/
		}else if(script[startIndex].equals("开启调查")){
			Data.openFindUI=true;
			nextScript(0, 150);
			
		/**关闭所有**/
		}else if(script[startIndex].equals("全部关闭")
				||script[startIndex].equals("关闭所有")){
			Data.operateAllUI(false);
			nextScript(0, 150);
			
		/**开启所有**/
		}else if(script[startIndex].equals("全部开启")
				||script[startIndex].equals("开启所有")){
			Data.operateAllUI(true);
			nextScript(0, 150);
			
		/**按键**/
		}else if(script[startIndex].equals("按键")){
			SceneCanvas.self.game.exeKey(Tools.str2int(script[startIndex+1]));
			nextScript(0,150);
		/**操作机关**/				
		}else if(script[startIndex].equals("操作机关")){
			Mech.changeMechState(Tools.str2int(script[startIndex+1]),
					Tools.str2int(script[startIndex+2]));
			nextScript(0,150);
		
		/**地面物品**/
		}else if(script[startIndex].equals("地面物品")){
			short num=Tools.str2short(script[startIndex+1]);
			short am=Tools.str2short(script[startIndex+2]);
			int x=Tools.str2int(script[startIndex+3]);
			int y=Tools.str2int(script[startIndex+4]);
			GG.addGGToGroundVector(new short[]{GG.GT_Item,num,am}, x, y,false);
			nextScript(0,150);
			
		/**完全恢复**/
		}else if(script[startIndex].equals("完全恢复")){
			Data.player.recoverState();
			nextScript(0,0);
		/**打开商店**/
		}else if(script[startIndex].equals("打开商店")){
			UI.intoShopUI(Tools.str2byte(script[startIndex+1]),
					Tools.str2int(script[startIndex+2]),
					UIShop.from_exter);
			nextScript(0,150);
		/**结束游戏**/
		}else if(script[startIndex].equals("结束游戏")){
			// 首次进入结局画面的标记
			if(!Data.passStory){
				Data.passStory=true;
				Data.saveHandData();
			}
			SceneCanvas.self.game.exit=true;
		/**制作人员**/
		}else if(script[startIndex].equals("制作人员")){
			// 进入片尾
			Chapter.intoChapter(1);
		/**开启模式**/
		}else if(script[startIndex].equals("开启模式")){
			byte modeType=Tools.str2byte(script[startIndex+1]);
			// Mode types from Data.ModelAm up are only reported; the row advances either way.
			if(modeType<Data.ModelAm){
				Data.openModelType(modeType);
			}else{
				System.out.println("不存在的模式类型，错误码："+modeType);
			}
			nextScript(0, 150);
		/**完成挑战**/
		}else if(script[startIndex].equals("完成挑战")){
			UIChallenge.finishChallenge(Tools.str2byte(script[startIndex+1]));
			nextScript(0, 150);
		/**倒计时**/
		}else if(script[startIndex].equals("倒计时")){
			Game.startCD(Tools.str2int(script[startIndex+1]));
			
		/**调用事件**/
		}else if(script[startIndex].equals("调用事件")){
			// Searches only the current scene's events, using a byte index. When found, the
			// running event is stopped and the target started. startEvent sets step to 0, while
			// the loop in executeEvent is already past row 0, so the called event's first row runs
			// on the next frame.
			short eventNum=Tools.str2short(script[startIndex+1]);
			byte eventIndex=-1;
			
			/**查找指定事件*/
			for(byte i=0;events!=null&&i<events.length;i++){
				if(events[i].id==eventNum){
					eventIndex=i;
					break;
				}
			}
			/**找到指定事件则立即开始执行*/
			if(eventIndex>=0){
				stopEvent();
				startEvent(events[eventIndex]);
			}else{
				System.out.println("当前场景不存在指定事件！");
				nextScript(0,150);
			}
			return;
		}else{
			// Unknown commands are skipped.
			nextScript(0,150);
		}
	}
	
	public void eclipse32(String[] script,short startIndex){
	}
	
	/**计算脚本执行情况并读取下一条脚本
	 * @param type 不同类型的脚本执行状况：	0正常执行	1继续执行
	 * 2计算执行情况*/
	public void nextScript(int type,int fromIndex){
		// Type 0 always advances and counts coopScriptCount down. Type 1 advances only while
		// continueExecScript is above zero. Type 2 counts coopScriptCount down and advances once
		// it is zero, so with no counter running it advances at once. Every call then turns
		// conditionTag into lastCondition (1 true, 2 false, 0 unchanged) and resets it, so the
		// next "{" sees the row's outcome.
		if(type==0){
			step++;
			if(coopScriptCount>0){
				coopScriptCount--;
			}	
		}else if(type==1){
			if(continueExecScript>0){
				step++;
			}
		}else if(type>=2){
			if(coopScriptCount>0){
				coopScriptCount--;
			}	
			if(coopScriptCount==0){
				step++;
			}
		}
		if(conditionTag==1){
			lastCondition=true;
		}else if(conditionTag==2){
			lastCondition=false;
		}
		conditionTag=0;
	}

	public void paintEventBlock(Graphics g) {
		// Finished events are outlined in red and others in white, each labelled with its name at
		// the top-left corner.
		for(int i=0;events!=null&&i<events.length;i++){
			if(Tools.intArrContain(Data.finishedEvents, events[i].id)){
				g.setColor(0x00EE0000);
			}else{
				g.setColor(0x00FFFFFF);
			}
			g.drawRect(events[i].area[0], events[i].area[1], events[i].area[2], events[i].area[3]);
			g.drawString(events[i].name+"", events[i].area[0], events[i].area[1], Graphics.TOP|Graphics.LEFT);
		}
	}
	/**
	 * Set by the 暂停 command and read at the start of executeEvent.
	 */
	private long pauseStartTime;
	private short pauseTime;
	private boolean doPause;
	/**
	 * autoEventNo is 1-based: 2 selects specialAutoEvents[1]. The event starts only when nothing
	 * is playing, it is enabled and its id is not finished. Special events are read with loop
	 * false, so a completed one with a positive id does not start again.
	 */
	public void checkSpecialAutoEvent(byte autoEventNo) {
		if(!inEventAutoPlay&&specialAutoEvents!=null
				&&autoEventNo-1<specialAutoEvents.length
				&&specialAutoEvents[autoEventNo-1]!=null
				&&specialAutoEvents[autoEventNo-1].enable
				&&!Tools.intArrContain(Data.finishedEvents,specialAutoEvents[autoEventNo-1].id)){
			startEvent(specialAutoEvents[autoEventNo-1]);
		}
	}
	
	/**
	 * True only while a manual event of type 1 is under the player; type 0 manual events return
	 * false.
	 */
	public boolean checkManualPrompt() {
		return inManualEvent&&manualEvent.type==1;
	}
	
	/**读入场景事件配置数据*/
	public void readSceneEventFile(short sceneNum) {
		// Clears events first, so a missing file or no matching entries leaves the scene with
		// none. Entries are read as blocks from "eventN:" to "eventNEnd" for N from 1 to
		// eventAmount.
		events=null;
		String eventFile=Tools.readUTFFile("/bin/s"+sceneNum+"e.txt");
		if(eventFile!=null){
			Vector vc=new Vector();
			short allPhaseEventAmount=Tools.getShortProperty(eventFile, "eventAmount");
			String eventContent;
			for(int i=0;i<allPhaseEventAmount;i++){
				eventContent=Tools.getSubString(eventFile, "event"+(i+1)+":", "event"+(i+1)+"End");
				if(eventContent!=null){
					short id=Tools.getShortProperty(eventContent, "id");
					byte type=Tools.getByteProperty(eventContent, "type");
					short[] eventPhase=Tools.getShortArrProperty(eventContent,"phase");
					short[] preEvent=Tools.getShortArrProperty(eventContent,"preEvent");
					// A phase list of just 0 means any phase; otherwise the event is kept only if
					// the current Data.phase is listed. This filtering happens only when the file
					// is read.
					if(eventPhase!=null&&eventPhase.length==1&&eventPhase[0]==0){
						eventPhase=null;
					}
					
					/**判断事件是否符合当前阶段*/
					boolean allowAdd=true;
					if(eventPhase!=null&&!Tools.intArrContain(eventPhase,Data.phase)){
						allowAdd=false;
					}
					
					// A preEvent list of just 0 means no prerequisite; otherwise checkEventOver
					// must pass.
					if(preEvent!=null&&preEvent.length==1&&preEvent[0]==0){
						preEvent=null;
					}
					if(allowAdd&&preEvent!=null){
						allowAdd=checkEventOver(preEvent);
					}
					
					if(allowAdd){
						String name=Tools.getStrProperty(eventContent, "name");
						short[] area=Tools.getShortArrProperty(eventContent, "area");
						
						boolean isAuto=Tools.getBooleanProperty(eventContent, "auto");
						boolean loop=Tools.getBooleanProperty(eventContent, "loop");
						/**读入事件的激活状态属性*/
						boolean enable=Tools.getBooleanProperty(eventContent,"enable");
						String[][] script=Tools.getStrLineArrEx2(eventContent, "script:", "scriptEnd",null);
						// Events without an area are dropped.
						if(area!=null&&(eventPhase==null||(eventPhase!=null&&Tools.intArrContain(eventPhase, Data.phase)))){
							Event spEvent=new Event();
							spEvent.id=id;
							spEvent.type=type;
							spEvent.name=name;
							spEvent.area=area;
							spEvent.isAuto=isAuto;
							spEvent.loop=loop;
							spEvent.enable=enable;
							spEvent.script=script;
							vc.addElement(spEvent);
						}
					}
				}
			}
			// events stays null rather than becoming an empty array when nothing was kept.
			if(vc.size()>0){
				events=new Event[vc.size()];
				vc.copyInto(events);
			}
		}
	}

	public static void readSpecialAutoEvents() {
		// Loads at most once: while specialAutoEvents is set, the file is not read again. Each
		// entry is forced automatic and non-looping with no area, so it is reached through
		// checkSpecialAutoEvent rather than by area overlap.
		if(specialAutoEvents==null){
			String eventFile=Tools.readUTFFile("/data/autoEvent.txt");
			if(eventFile!=null){
				Vector vc=new Vector();
				short eventAmount=Tools.getShortProperty(eventFile, "eventAmount");
				String eventContent;
				for(int i=0;i<eventAmount;i++){
					eventContent=Tools.getSubString(eventFile, "event"+(i+1)+":", "event"+(i+1)+"End");
					short id=Tools.getShortProperty(eventContent, "id");
					String name=Tools.getStrProperty(eventContent, "name");
					boolean enable=Tools.getBooleanProperty(eventContent,"enable");
					String[][] script=Tools.getStrLineArrEx2(eventContent, "script:", "scriptEnd","=");
					short[] focus=Tools.getShortArrProperty(eventContent, "focus");
					Event spEvent=new Event();
					spEvent.id=id;
					spEvent.name=name;
					spEvent.area=null;
					spEvent.isAuto=true;
					spEvent.loop=false;
					spEvent.enable=enable;
					spEvent.script=script;
					spEvent.focus=focus;
					vc.addElement(spEvent);
				}
				if(vc.size()>0){
					specialAutoEvents=new Event[vc.size()];
					vc.copyInto(specialAutoEvents);
				}
			}
		}
	}

	public static void addFinishedEvent(int eventId) {
		// Ignores ids of 0 or less and duplicates, and passes the updated list to Game.spriteLayer
		// after each change.
		if(eventId>0
				&&!Tools.intArrContain(Data.finishedEvents, eventId)){
			Data.finishedEvents=Tools.addToIntArr(Data.finishedEvents, eventId);
			Game.spriteLayer.setFinishedEvent(Data.finishedEvents);
			Debug.println("去除事件： "+eventId);
		}
	}
	
	/**
	 * Inverse of addFinishedEvent, with the same id rule.
	 */
	public static void resetFinishedEvent(int eventId) {
		if(eventId>0
				&&Tools.intArrContain(Data.finishedEvents, eventId)){
			Data.finishedEvents=Tools.removeNumberFromIntArr(Data.finishedEvents, eventId);
			Game.spriteLayer.setFinishedEvent(Data.finishedEvents);
			Debug.println("恢复事件： "+eventId);
		}
	}
	
	public static boolean isFinishedEvent(int eventId){
		return Tools.intArrContain(Data.finishedEvents, eventId);
	}

	/**
	 * A null phase list means no restriction and passes.
	 */
	public static boolean checkPhaseOver(byte[] phaseArr) {
		return phaseArr==null
			||Tools.intArrContain(phaseArr,Data.phase);
	}
	
	/**
	 * Positive ids must be finished and negative ids, by absolute value, must not be; 0 is ignored
	 * and null passes. Example: {3,-7} passes only when 3 is finished and 7 is not.
	 */
	public static boolean checkEventOver(short[] eventArr) {
		boolean result=true;
		for(int i=0;eventArr!=null&&i<eventArr.length;i++){
			if(eventArr[i]>0){
				if(!Tools.intArrContain(Data.finishedEvents, eventArr[i])){
					result=false;
					return result;
				}
			}else if(eventArr[i]<0){
				if(Tools.intArrContain(Data.finishedEvents, Math.abs(eventArr[i]))){
					result=false;
					return result;
				}
			}
		}
		return result;
	}
	

	}
