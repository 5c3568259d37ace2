/*
 * Manages pickups (money or items) lying on the ground: a pickup is collected when the player's
 * move block overlaps it, then floats above the player before it disappears. addGGToGroundVector
 * hands creation to a CreateGG thread-pool task, which checks the info, may jitter the position
 * and queues the new object in createGGVc under lock. runCreateGGVc later moves queued objects
 * into goodsVc and the sprite layer. checkGetGG then tests ground objects against the player, and
 * drawGetGG paints collected ones until they drop out of goodsVc.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class GG extends MyLayer {
	public static final byte GT_Money = 1;
	public static final byte GT_Item = 2;
	public static final byte GT_Gun = 3;
	public static final byte GT_Enemy = 4;
	private static Vector goodsVc = new Vector();
	/**
	 * Guards createGGVc and the vector swap in clear.
	 */
	private static byte[] lock = new byte[0];;
	private static Vector createGGVc = new Vector();
	/**
	 * Labels rise one pixel per paint; offH takes values 0 to 20, so the label is painted 21 times
	 * and removed on the next paint.
	 */
	private final byte getMaxH = 20;
	private byte offH = 0;
	private byte goodsType;
	private short amount;
	private short number;// 物品编号
	private Animate ani;
	private byte iconSize;
	private static final byte State_Ground = 1;
	private static final byte State_Get = 2;
	private byte state;
	private static final byte Block_GetOn = -1;

	/**
	 * Money uses icon 1, an item takes its icon from Item_AvIcon, and gun or enemy leave icon 0.
	 */
	public GG(short[] info, int x, int y) {
		type = 0;
		layerType = 2;
		goodsType = (byte) info[0];
		byte avIconNum = 0;
		if (goodsType == GT_Money) {
			amount = info[1];
			avIconNum = 1;
		} else if (goodsType == GT_Item) {
			number = info[1];
			amount = info[2];
			short itemIndex = GameData.getIndexByShort(GameData.Item_Num,
					number);
			avIconNum = GameData.Item_AvIcon[itemIndex];
		} else if (goodsType == GT_Gun) {

		} else if (goodsType == GT_Enemy) {

		}
		// avIconNum is mapped to an index in AvIcon_Num to pick the icon file name.
		ani = MyTools.loadAni(null, "/icon/"
				+ GameData.AvIcon_File[GameData.getIndexByByte(
						GameData.AvIcon_Num, avIconNum)], MyTools.Pool_Game, false);
		ani.setAct(0);
		ani.setFrame(0);
		iconSize = (byte) ani.getMaxSize()[2];
		setPosition(x, y);
		state = State_Ground;
	}

	public void paint(Graphics g) {
		short iconX = 0;
		short iconY = 0;
		// A collected object is positioned relative to the player, so its label follows the player
		// while rising.
		if (state == State_Ground) {
			iconX = (xPosition);
			iconY = (yPosition);
		} else if (state == State_Get) {
			String str = " +" + amount;
			if (offH <= getMaxH) {
				iconX = (short) (Data.player.xPosition - Tools.myFont
						.stringWidth(str) / 2);
				iconY = (short) (Data.player.getSpriteTop() - offH);
				offH++;
			} else {
				removeGGFromVector(this);
				return;
			}

			g.setColor(0xffffff);
			g.drawString(str, iconSize / 2 + iconX, iconY - iconSize / 2
					- (Tools.FONT_ROW_SPACE - iconSize) / 2,
					Graphics.TOP | Graphics.LEFT);
		}
		ani.setPosition(iconX, iconY);
		ani.paint(g);
		ani.nextFrame(true);
	}

	/**
	 * Only Block_GetOn returns a block (action's frame 0, block 1); other types return null, so
	 * paintBlock depends on Block_GetOn.
	 */
	public short[] getBlock(int blockType) {
		short[] block = null;
		switch (blockType) {
		case 1:

			break;
		case Block_GetOn:
			block = ani.getBlockByActFrame(ani.getActID(), 0, 1);
			break;
		}
		return block;
	}

	public short[] getMaxSize() {
		return ani.getMaxSize();
	}

	public void paintBlock(Graphics g) {
		g.setColor(0xff0000);
		short[] block = getBlock(Block_GetOn);
		g.drawRect(block[0], block[1], block[2], block[3]);
	}

	/**
	 * Runs only from checkBlockByPlayer while on the ground, and the state becomes State_Get right
	 * after, so the reward is applied once.
	 */
	private void getGoods() {
		if (goodsType == GT_Money) {
			Data.teamMoney += amount;
		} else if (goodsType == GT_Item) {
			Item.addItem(number, amount);
		} else if (goodsType == GT_Gun) {

		}
	}

	private void checkBlockByPlayer(MyPlayer player) {
		if (state == State_Ground) {
			if (Tools.checkBoxInter(player.getBlock(MySprite.Block_Move),
					getBlock(Block_GetOn))) {
				getGoods();
				// 主其获得物品（两个触发提示：大提示、小名称获得后用指定方式显示）
				String itemName = "";
				if (goodsType == GT_Money) {
					itemName = "金钱";
				} else if (goodsType == GT_Item) {
					short index = GameData.getIndexByShort(GameData.Item_Num,
							number);
					itemName = GameData.Item_Name[index];
				}
				// For money of amount 50 the prompt reads "金钱 +50"; an item uses its name from
				// Item_Name.
				SceneCanvas.self.game.scene.addItemPrompt(itemName + " +"
						+ amount, 0);
				// 并从层中删除
				removeGGFromLayer(this);
				state = State_Get;
			}
		}
	}

	private boolean checkState(byte state) {
		return this.state == state;
	}

	// 额，直接用原来的显示就行了，不需要判断窗口，只是需要判断对象的状态
	public static void drawGetGG(Graphics g, int windowX, int windowY) {
		// 显示一个消失效果
		g.translate(-windowX, -windowY);
		// Backwards, as paint may remove the item from goodsVc.
		for (int i = goodsVc.size() - 1; i >= 0; i--) {
			GG gg = (GG) goodsVc.elementAt(i);
			if (gg.checkState(State_Get)) {
				gg.paint(g);
			}
		}
		g.translate(windowX, windowY);
	}

	public static void checkGetGG() {
		// A forward loop is fine here because checkBlockByPlayer never removes from goodsVc.
		for (short i = 0; i < goodsVc.size(); i++) {
			GG gg = (GG) goodsVc.elementAt(i);
			if (gg.checkState(State_Ground)) {
				gg.checkBlockByPlayer(Data.player);
			}
		}
	}

	/**
	 * 
	 * @param info
	 *            货币：[0]:GT_Money，[1]:货币量 物品：[0]:GT_Item,[1]:物品编号,[2]:数量
	 */
	public static void addGGToGroundVector(short[] info, int x, int y,
			boolean needOffPos) {
		// The object reaches the scene only after the task has run and runCreateGGVc has been
		// called.
		ThreadPool.getInstance().addTask(
				new CreateGG(info, x, y, needOffPos));
	}

	private static void addGGToVector(GG gg) {
		goodsVc.addElement(gg);
		Game.spriteLayer.addSprite(gg);
	}

	private static void removeGGFromLayer(GG gg) {
		Game.spriteLayer.removeSprite(gg);
	}

	private static void removeGGFromVector(GG gg) {
		goodsVc.removeElement(gg);
	}

	/**
	 * Replaces the vectors instead of emptying them, so a CreateGG task that finishes later adds
	 * to the new createGGVc.
	 */
	public static void clear() {
		synchronized (lock) {
			goodsVc = new Vector();
			createGGVc = new Vector();
		}
	}

	public static void runCreateGGVc() {
		// Holding lock keeps the pool thread from appending while the queue is transferred and
		// emptied.
		synchronized (lock) {
			if (createGGVc.size() > 0) {
				for (int i = 0; i < createGGVc.size(); i++) {
					addGGToVector((GG) createGGVc.elementAt(i));
				}
				createGGVc.removeAllElements();
			}
		}
	}

	private static void addGGToCreateGGVc(GG gg) {
		synchronized (lock) {
			createGGVc.addElement(gg);
		}
	}

	static class CreateGG implements ThreadTask {
		private short[] myInfo;
		private short myX;
		private short myY;
		private boolean myNeedOffPos;
		private int ggId;

		public CreateGG(short[] info, int x, int y, boolean needOffPos) {
			myInfo = info;
			myX = (short) x;
			myY = (short) y;
			myNeedOffPos = needOffPos;
			ggId = Data.getMaxID();
		}

		public int getId() {
			return ggId;
		}

		public void exe() {
			// Types other than money and item pass with any length; their constructor reads only
			// info[0].
			boolean allowAdd = true;
			if (myInfo[0] == GT_Money) {
				if (myInfo.length >= 2) {
					allowAdd = true;
				} else {
					allowAdd = false;
				}
			} else if (myInfo[0] == GT_Item) {
				if (myInfo.length >= 3) {
					allowAdd = true;
				} else {
					allowAdd = false;
				}
			}
			if (allowAdd) {
				short ggX = myX;
				short ggY = myY;
				// With myX = 100, a candidate x is drawn between 92 and 108. A candidate is
				// rejected when the map blocks it or it lies outside the ground area, and after 10
				// rejections the original point is used.
				if (myNeedOffPos) {
					byte am = 0;
					boolean needNext;
					do {
						ggX = (short) MyTools.getRandInt(myX - 8, myX + 8);
						ggY = (short) MyTools.getRandInt(myY - 8, myY + 8);
						boolean checkMap = SceneCanvas.self.game.scene.map
								.checkBlock(new short[] { ggX, ggY, 0, 0 }, 1);
						boolean checkOut = MyTools.checkPointArea(ggX, ggY,
								new short[] {
										0,
										0,
										SceneCanvas.self.game.scene.groundWidth,
										SceneCanvas.self.game.scene.groundHeight }) ? false
								: true;
						if (checkMap || checkOut) {
							needNext = true;
						} else {
							needNext = false;
						}

						if (needNext) {
							am++;
						}

						if (am >= 10) {
							ggX = myX;
							ggY = myY;
							needNext = false;
							System.out
									.println("循环次数满，强行设置地面物品位置");
						}
					} while (needNext);
				}
				// Queued rather than added directly because this runs on a pool thread;
				// runCreateGGVc publishes it.
				GG.addGGToCreateGGVc(new GG(myInfo, ggX, ggY));
			} else {
				System.out.println("地面物品信息参数错误！ length : "
						+ (myInfo != null ? myInfo.length : 0));
			}
		}
	}
}
