/*
 * Tracks quest progress using static tables loaded from a tab-separated data file that hold each
 * quest's definition. Each quest's state lives in the shared Data.taskState array, while kill
 * counts stay in each Task instance. addTaskBySceneNum gathers the current scene's
 * not-yet-accepted quests into sceneTask. acceptTask then moves one into Data.doTasks as in
 * progress, and endTask grants its rewards and marks it ended. updataAllTaskIcon re-checks the
 * accept or finish conditions of both lists and places an animated marker above the matching NPC,
 * which drawAllTaskIcon paints in map coordinates. readTaskData must run before any Task is built,
 * because the constructor reads those tables.
 */
import javax.microedition.lcdui.Graphics;

/**
 *  任务
 *
 */
public class Task {
	
	/**
	 * 任务状态 不可接
	 */
	public final static byte STATE_CANNOTACCEPT = 0;
	/**
	 * 任务状态 可接
	 */
	public final static byte STATE_CANACCEPT = 1;
	/**
	 * 任务状态 进行中
	 */
	public final static byte STATE_DOING = 2;
	/**
	 * 任务状态 可完成
	 */
	public final static byte STATE_FINISH = 3;
	/**
	 * 任务状态 已完结
	 */
	public final static byte STATE_END = 4;
	
	/**
	 * 编号
	 */
	public short number;
	/**
	 * Row of this quest in the parallel Task_ tables and in Data.taskState; every state read and
	 * write below goes through it.
	 */
	public short index;
	/**
	 * 任务名
	 */
	public String name;
	/**
	 * 任务类型
	 */
	public byte type;
	
	/**
	 * 接任务NPC编号
	 */
	private short acceptNpcId;
	/**
	 * 完成NPC编号
	 */
	private short finishNpcId;
	/**
	 * 任务描述
	 */
	public String note;
	/**
	 * 当前杀敌记录
	 */
	private short[] curKilledEnemy;
	/**
	 * 显示图标的角色编号
	 */
	private short showIconNpcId;
	/**
	 * Marker animation drawn over an NPC; setIconState picks act 0 for can-accept, 1 for in
	 * progress and 2 for can-finish.
	 */
	private Animate taskAni;
	
	/**
	 * Copies the definition row for num into fields. The setState call rewrites the value already
	 * stored for this index, so the stored state is unchanged.
	 */
	public Task(int num) {
		number = (short)num;
		index = GameData.getIndexByShort(Task_Num, number);
		name = Task_Name[index];
		type = Task_Type[index];
		acceptNpcId = Task_AcceptNpcId[index];
		finishNpcId = Task_EndNpcId[index];
		note = Task_Note[index];
		
		setState(Data.taskState[index]);
		taskAni = MyTools.loadAni(null, "/battle/taskIcon.av", MyTools.Pool_Game, true);
	}
	
	/**
	 * An ended quest keeps its state. The two pre-accept states only switch between each other via
	 * checkAllowAccept, and the two post-accept states only via checkFinish, so crossing from one
	 * pair to the other is left to acceptTask and endTask. The icon is refreshed even for ended
	 * quests so that it gets hidden.
	 */
	private void updateTaskState() {
		if(this.getState() != Task.STATE_END) {
			if(this.getState() == Task.STATE_CANNOTACCEPT || this.getState() == Task.STATE_CANACCEPT) {
				if(checkAllowAccept()) {
					this.setState(Task.STATE_CANACCEPT);
				} else {
					this.setState(Task.STATE_CANNOTACCEPT);
				}
			} else {
				if(checkFinish()) {
					this.setState(Task.STATE_FINISH);
				} else {
					this.setState(Task.STATE_DOING);
				}
			}
		}
		
		this.setIconState();
	}
	
	/**
	 * 判断是否满足接取任务条件
	 * @return
	 */
	private boolean checkAllowAccept() {
		// Each condition row is {type, id, amount}, and every row must hold. Type 1 needs at least
		// amount of item id, type 2 needs quest id ended, and type 3 needs event id over; other
		// types pass. A null table means no conditions and returns true. Example: row {1, 12, 3}
		// with 2 of item 12 held gives false.
		boolean result = true;
		
		if(Task_AcceptCon[index] != null) {
			short[][] arr = Task_AcceptCon[index];
			for(short i = 0; arr != null && i < arr.length; i++) {
				if(arr[i][0] == 1) {
					//道具
					int count = Item.getItemCount(arr[i][1]);
					if(count < arr[i][2]) {
						result = false;
						break;
					}
				} else if(arr[i][0] == 2) {
					//完成的任务ID
					short index = GameData.getIndexByShort(Task_Num, arr[i][1]);
					if(index >= 0) {
						if(Data.taskState[index] != Task.STATE_END) {
							result = false;
							break;
						}
					} else {
						System.out.println("接任务 条件任务 不存在！");
					}
				} else if(arr[i][0] == 3) {
					//完成的事件ID
					if(!EventManager.checkEventOver(new short[]{arr[i][1]})) {
						result = false;
						break;
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * 检查是否可以完成任务
	 * @return
	 */
	private boolean checkFinish() {
		// Returns false at the first unmet row and true when every row holds or there are no rows.
		// Type 1 is kills, 2 items held, 3 equipment in Data.teamEquip, 4 event over, 5 mechanism
		// state and 6 equipment worn by the player.
		if(index >= 0) {
			if(Task_FinishCon[index] != null) {
				short[][] arr = Task_FinishCon[index];
				for(short i = 0; arr != null && i < arr.length; i++) {
					short type = arr[i][0];
					if(type == 1) {
						//杀敌
						short findIndex = -1;
						// curKilledEnemy is a flat list of pairs [enemyNum, count, ...]; stepping
						// by 2 up to length-1 visits only the enemy numbers. Example: with
						// [7,2,9,5] and enemy 9 the loop finds k=2, and the count read is 5.
						for(byte k = 0; this.curKilledEnemy != null && k < this.curKilledEnemy.length - 1; k+=2) {
							if(curKilledEnemy[k] == arr[i][1]) {
								findIndex = k;
								break;
							}
						}
						if(findIndex >= 0) {
							if(this.curKilledEnemy[findIndex + 1] < arr[i][2]) {
								return false;
							}
						} else {
							return false;
						}
					} else if(type == 2) {
						//持有道具
						short itemNum = arr[i][1];
						int count = Item.getItemCount(itemNum);
						if(count < arr[i][2]) {
							return false;
						}
					} else if(type == 3) {
						//持有装备
						short equipNum = arr[i][1];
						boolean exist = Equip.checkHaveEquipByNum(Data.teamEquip, equipNum);
						if(!exist) {
							return false;
						}
					} else if(type == 4) {
						//完成的事件ID
						boolean findRes = EventManager.checkEventOver(new short[]{arr[i][1]});
						if(!findRes) {
							return false;
						}
					} else if(type == 5) {
						//开启机关
						short mechIndex = GameData.getIndexByShort(Mech.Mech_Num, arr[i][1]);
						// The mechanism state must equal amount exactly, not merely reach it.
						if(Data.mechState[mechIndex] != arr[i][2]) {
							return false;
						}
					} else if(type == 6) {
						//角色穿戴装备
						short equipNum = arr[i][1];
						boolean exist = Equip.checkHaveEquipByNum(Data.player.curEquip, equipNum);
						if(!exist) {
							return false;
						}
					}
				}
			}
		}
		
		return true;
	}
	
	/**
	 * 获取奖励
	 */
	private void getAward() {
		// Builds the completion message, with entries separated by '|' and some wrapped in <0x...>
		// color tags. Each reward is applied and also shown as a scene prompt.
		StringBuffer bf = new StringBuffer();
		bf.append("<0xffff00"+"任务--" + name + " 完成" + ">|");
		
		if(Task_Awards != null && Task_Awards[index] != null) {
			bf.append("获得：|");
			
			short[][] arr = Task_Awards[index];
			for(short i = 0; arr != null && i < arr.length; i++) {
				short type = arr[i][0];
				if(type == 1) {
					//金钱
					Data.teamMoney += arr[i][1];
					bf.append("金钱 " + arr[i][1] + "|");
					
					SceneCanvas.self.game.scene.addItemPrompt("金钱 +" + arr[i][1], 0);
				} else if(type == 2) {
					//道具
					short itemIndex = GameData.getIndexByShort(GameData.Item_Num, arr[i][1]);
					if(itemIndex >= 0) {
						// Items of type 2 or 4 get the highlighted color tag; an unknown item
						// number is skipped entirely, with no grant and no text.
						if(GameData.Item_Type[itemIndex] == 2 
								|| GameData.Item_Type[itemIndex] == 4) {
							bf.append("<0xFFF043" + GameData.Item_Name[itemIndex] + " X" + arr[i][2] + ">|");
						} else {
							bf.append(GameData.Item_Name[itemIndex] + " X" + arr[i][2] + "|");
						}
						
						Item.addItem(arr[i][1], arr[i][2]);
						
						SceneCanvas.self.game.scene.addItemPrompt(GameData.Item_Name[itemIndex] + " +" + arr[i][2], 0);
					}
				} else if(type == 3) {
					//装备
					bf.append("<0xFFF043"+Equip.getEquipNameByNum(arr[i][1]) + ">|");
					
					Equip.addEquipToArr(arr[i][1]);
					
					SceneCanvas.self.game.scene.addItemPrompt("获得 " + Equip.getEquipNameByNum(arr[i][1]), 0);
				}
			}
		}
		
		Message.showInfoMsgEvent(bf.toString());
	}
	
	/**
	 * 更新杀敌数量
	 */
	private void updataKillEnemyAmount(short enemyNum) {
		// Counts a kill only while the quest is in progress. For each kill condition on enemyNum
		// the count rises but stops at the required amount, and a first kill appends the pair
		// (enemyNum, 1). Example: needing 5 of enemy 9 with pair [9,4] gives [9,5], and further
		// kills leave it at 5.
		if(getState() == Task.STATE_DOING) {
			if(index >= 0) {
				if(Task_FinishCon[index] != null) {
					short[][] arr = Task_FinishCon[index];
					for(short i = 0; arr != null && i < arr.length; i++) {
						if(arr[i][0] == 1) {
							short taskEnemyNum = arr[i][1];
							if(taskEnemyNum == enemyNum) {
								
								short findIndex = -1;
								for(byte k = 0; this.curKilledEnemy != null && k < this.curKilledEnemy.length - 1; k+=2) {
									if(curKilledEnemy[k] == arr[i][1]) {
										findIndex = k;
										break;
									}
								}
								
								if(findIndex >= 0) {
									if(this.curKilledEnemy[findIndex + 1] < arr[i][2]) {
										this.curKilledEnemy[findIndex + 1]++;
									}
								} else {
									//没有现在的情况，直接加进来
									this.curKilledEnemy = Tools.addToShortArr(this.curKilledEnemy, enemyNum);
									this.curKilledEnemy = Tools.addToShortArr(this.curKilledEnemy, (short)1);
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * State is stored in Data.taskState rather than in the instance, so a Task rebuilt for the
	 * same quest sees the same state.
	 */
	private void setState(byte state) {
		if(Data.taskState[index] != state) {
			Data.taskState[index] = state;
		}
	}
	
	private byte getState() {
		return Data.taskState[index];
	}
	
	/**
	 * 更新显示图标的角色编号
	 */
	private void setIconState() {
		// Hidden unless an NPC sprite is found below. A cannot-accept quest leaves showIconNpcId
		// at 0 and sets no act.
		taskAni.visible = false;
		
		if(this.getState() != STATE_END) {
			
			showIconNpcId = 0;
			
			if(this.getState() == Task.STATE_CANACCEPT) {
				showIconNpcId = acceptNpcId;
			} else if(this.getState() == Task.STATE_DOING || this.getState() == Task.STATE_FINISH){
				showIconNpcId = finishNpcId;
			}
			
			MySprite role = Game.getSprite(showIconNpcId);
			if(role != null) {
				if(getState() == Task.STATE_CANACCEPT) {
					setIconAct(0);
				} else if(getState() == Task.STATE_DOING) {
					setIconAct(1);
				} else if(getState() == Task.STATE_FINISH) {
					setIconAct(2);
				}
				taskAni.setPosition(role.xPosition, role.getSpriteTop());
				taskAni.visible = true;
			}
		}
	}
	
	/**
	 * Restarts from frame 0 only when the act changes, so repeated updates don't reset a running
	 * animation.
	 */
	private void setIconAct(int act) {
		if(taskAni.getActID() != act) {
			taskAni.setAct(act);
			taskAni.setFrame(0);
		}
	}
	
	private void drawIcon(Graphics g) {
		if(taskAni.visible == true) {
			taskAni.paint(g);
			// Advances one frame every third thread step to slow the animation.
			if(SceneCanvas.self.threadStep % 3 == 0) {
				taskAni.nextFrame(true);
			}
		}
	}
	
	/**
	 * 所有可接受的任务
	 */
	private static Task[] sceneTask;
	public static short[] Task_Num;
	public static String[] Task_Name;
	public static byte[] Task_Type;
	public static short[] Task_AcceptNpcId;
	public static short[] Task_EndNpcId;
	public static String[] Task_Note;
	/**
	 * Scene of each quest. All Task_ arrays are parallel and indexed by row in the data file.
	 */
	public static short[] Task_SceneNum;
	/**
	 * 任务接取条件 
	 * 1.type 2.id 3.amount
	 */
	public static short[][][] Task_AcceptCon;
	/**
	 * 任务完成条件
	 * 1.type 2.id 3.amount
	 */
	public static short[][][] Task_FinishCon;
	/**
	 * 任务奖励
	 * 1.type 2.id 3.amount
	 */
	public static short[][][] Task_Awards;
	
	/**
	 * Shifts the origin by the window offset so icons placed at sprite map positions land on
	 * screen, then restores it for later drawing.
	 */
	public static void drawAllTaskIcon(Graphics g, int windowX, int windowY) {
		g.translate(-windowX, -windowY);
		
		int i = 0;
		for(i = 0; sceneTask != null && i < sceneTask.length; i++) {
			sceneTask[i].drawIcon(g);
		}
		for(i = 0; Data.doTasks != null && i < Data.doTasks.length; i++) {
			Data.doTasks[i].drawIcon(g);
		}
		
		g.translate(windowX, windowY);
	}
	
	/**
	 * 更新所有任务的状态
	 */
	public static void updataAllTaskIcon() {
		int i = 0;
		for(i = 0; sceneTask != null && i < sceneTask.length; i++) {
			sceneTask[i].updateTaskState();
		}
		for(i = 0; Data.doTasks != null && i < Data.doTasks.length; i++) {
			Data.doTasks[i].updateTaskState();
		}
	}
	
	/**
	 * 更新任务数组中的杀敌数量
	 * @param enemyNum
	 */
	public static void updateTaskArrKillEnemy(short enemyNum) {
		for(byte i = 0; Data.doTasks != null && i < Data.doTasks.length; i++) {
			Data.doTasks[i].updataKillEnemyAmount(enemyNum);
		}
	}
	
	/**
	 * 接取任务
	 * @param num
	 */
	public static void acceptTask(short num) {
		// Order matters: the task is added and marked before removal, because removeOneFromTaskArr
		// shifts sceneTask in place and sceneTask[index] would then be a different quest.
		short index = getIndexByTaskArr(sceneTask, num);
		
		if(index >= 0) {
			Data.doTasks = addTaskToArr(Data.doTasks, sceneTask[index]);
			sceneTask[index].setState(Task.STATE_DOING);
			sceneTask = removeOneFromTaskArr(sceneTask, index);
		} else {
			System.out.println("场景中无此任务！" + num);
		}
	}
	
	/**
	 * 完成任务
	 * @param num
	 */
	public static void endTask(short num) {
		// The event script is advanced here only when no award was given, meaning the quest was
		// not in doTasks or had already ended.
		boolean needNextScript = true;
		
		short index = getIndexByTaskArr(Data.doTasks, num);
		if(index >= 0) {
			if(Data.doTasks[index].getState() != Task.STATE_END) {
				Data.doTasks[index].getAward();
				Data.doTasks[index].setState(Task.STATE_END);
				needNextScript = false;
			} else {
				System.out.println("编号 " + num + " 任务已经被移除过了！");
			}
		}
		
		if(needNextScript) {
			SceneCanvas.self.game.eventManager.nextScript(0, 0);
		}
	}
	
	/**
	 * 接取当前场景的任务
	 * @param sceneNum
	 */
	public static void addTaskBySceneNum(short sceneNum) {
		// Appends a new Task for each pre-accept quest of the scene without checking sceneTask for
		// duplicates; clear() empties it.
		for(short i = 0; Task_Num != null && i < Task_Num.length; i++) {
			if(Task_SceneNum[i] == sceneNum) {
				if(Data.taskState[i] == Task.STATE_CANNOTACCEPT 
						|| Data.taskState[i] == Task.STATE_CANACCEPT) {
					sceneTask = addTaskToArr(sceneTask, new Task(Task_Num[i]));
				}
			}
		}
	}
	
	public static void clear() {
		sceneTask = null;
	}
	
	public static void readTaskData() {
		// Loads only once. The columns are scene, number, name, note, type, accept NPC and end
		// NPC, followed by three condition strings of the form "type,id,amount|..." where "0"
		// means none. Data.taskState starts all zero, which is STATE_CANNOTACCEPT.
		if(Task_Num == null) {
			//任务数据
			 String[][] allTaskData = Tools.getStrLineArrEx2(Tools.readUTFFile("/data/task.txt"), 
					"task:", 
					"taskEnd", 
					null, 
					"	");
			 if(allTaskData != null) {
				 Task_AcceptCon = new short[allTaskData.length][][];
				 Task_FinishCon = new short[allTaskData.length][][];
				 Task_Awards = new short[allTaskData.length][][];
				 
				 for(short i = 0; i < allTaskData.length; i++) {
					 Task_SceneNum = Tools.addToShortArr(Task_SceneNum, Tools.str2short(allTaskData[i][0]));
					 Task_Num = Tools.addToShortArr(Task_Num, Tools.str2short(allTaskData[i][1]));
					 Task_Name = Tools.addToStrArr(Task_Name, allTaskData[i][2]);
					 Task_Note = Tools.addToStrArr(Task_Note, allTaskData[i][3]);
					 Task_Type = Tools.addToByteArr(Task_Type, Tools.str2byte(allTaskData[i][4]));
					 Task_AcceptNpcId = Tools.addToShortArr(Task_AcceptNpcId, Tools.str2short(allTaskData[i][5]));
					 Task_EndNpcId = Tools.addToShortArr(Task_EndNpcId, Tools.str2short(allTaskData[i][6]));
					 
					 if(allTaskData[i][7] != null && !allTaskData[i][7].equals("0")) {
						 Task_AcceptCon[i] = Tools.splitStrToShortArr2(allTaskData[i][7], "|", ",");
					 }
					 if(allTaskData[i][8] != null && !allTaskData[i][8].equals("0")) {
						 Task_FinishCon[i] = Tools.splitStrToShortArr2(allTaskData[i][8], "|", ",");
					 }
					 if(allTaskData[i][9] != null && !allTaskData[i][9].equals("0")) {
						 Task_Awards[i] = Tools.splitStrToShortArr2(allTaskData[i][9], "|", ",");
					 }
				 }
			 }
			 
			 	Data.taskState = new byte[Task_Num.length];
		}
	}
	
	/**
	 * 添加一个任务到数组中
	 * @param arr
	 * @param task
	 * @return
	 */
	public static Task[] addTaskToArr(Task[] arr, Task task) {
		// Always returns a new array one longer, with the task last; null input yields a
		// one-element array.
		Task[] tmp = null;
		if(arr == null) {
			tmp = new Task[1];
			tmp[0] = task;
		} else {
			tmp = new Task[arr.length + 1];
			System.arraycopy(arr, 0, tmp, 0, arr.length);
			tmp[tmp.length - 1] = task;
		}
		
		return tmp;
	}
	
	/**
	 * 自数组删除一个任务
	 * @param arr
	 * @param index
	 * @return
	 */
	public static Task[] removeOneFromTaskArr(Task[] arr, short index) {
		// Null or one-element input returns null whatever index is. Otherwise the passed array is
		// shifted in place before its first length-1 entries are copied out, so the caller's old
		// array is altered too.
		if(arr == null || arr.length == 1) {
			return null;
		}
		
		for(short i = index; i < arr.length - 1; i++) {
			arr[i] = arr[i + 1];
		}
		
		Task[] tmp = new Task[arr.length - 1];
		System.arraycopy(arr, 0, tmp, 0, arr.length - 1);
		return tmp;
	}
	
	/**
	 * 从任务数组获取任务的索引
	 * @param arr
	 * @param num
	 * @return
	 */
	public static short getIndexByTaskArr(Task[] arr, int num) {
		// Linear search on number, returning -1 when absent or when arr is null.
		short i = 0;
		for(i = 0; arr != null && i < arr.length; i++) {
			if(arr[i].number == num) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Preloads the marker animation into the game pool; the returned animation is discarded.
	 */
	public static void readGameRes() {
		MyTools.loadAni(null, "/battle/taskIcon.av", MyTools.Pool_Game, true);
	}
}
