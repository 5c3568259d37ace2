//背包
public class Item extends Data {
	// 背包道具增减(itemNum:道具编号  addCount:加入数量)
	public static void addItem(int itemNum, int addCount) {
		// Non-positive item numbers are ignored. Type 6 items are converted, adding
		// Item_Function[idx][1] of item Item_Function[idx][0] regardless of addCount. Each
		// teamItems row is [itemNum, count].
		if (itemNum > 0) {
			short itemIndex = GameData.getIndexByShort(GameData.Item_Num, itemNum);
			byte itemType = GameData.Item_Type[itemIndex];
			if (itemType == 6) {// 类型为6则按功能数据加入对应道具
				addItem(GameData.Item_Function[itemIndex][0], GameData.Item_Function[itemIndex][1]);
			} else if (itemType == 7) {// 类型为7则为装备
				Equip.addEquipToArr(GameData.Item_Function[itemIndex][0]);// 加入到装备列表中
			} else {
				if (teamItems != null) {
					boolean found = false;
					for (int i = 0; teamItems != null && i < teamItems.length; i++) {
						// An existing row absorbs the count; otherwise the table grows by one row,
						// copied into a new array.
						if (teamItems[i][0] == itemNum) {// 如果队伍背包中有才加数量
							teamItems[i][1] += addCount;
							found = true;
							break;
						}
					}
					if (!found) {
						int[][] tmp = new int[teamItems.length + 1][2];
						System.arraycopy(teamItems, 0, tmp, 0, teamItems.length);
						tmp[tmp.length - 1][0] = itemNum;
						tmp[tmp.length - 1][1] = addCount;
						teamItems = tmp;
					}
				} else {
					teamItems = new int[1][2];
					teamItems[0][0] = itemNum;
					teamItems[0][1] = addCount;
				}
			}
		}
	}

	// 背包道具减少(removeCount:减少数量)
	public static void removeItem(int itemNum, int removeCount) {
		if (teamItems != null) {
			// 删除指定数量的物品
			for (int i = 0; removeCount > 0 && i < teamItems.length; i++) {
				if (teamItems[i][0] == itemNum) {
					if (teamItems[i][1] >= removeCount) {
						teamItems[i][1] -= removeCount;
						removeCount = 0;
					} else {
						removeCount -= teamItems[i][1];
						teamItems[i][1] = 0;
					}
				}
			}
			// 删除没有数量的物品
			for (int i = teamItems.length - 1; i >= 0; i--) {
				// Walks backwards so removing a row does not skip the next one, and drops every
				// row at zero or below, not only rows of itemNum.
				if (teamItems[i][1] <= 0) {
					teamItems = Tools.removeOneFromIntArr2(teamItems, i);
				}
			}
		}
	}

	// 全部删除指定道具
	public static void removeItem(int itemNum) {
		// Removes only the first matching row.
		for (int i = 0; teamItems != null && i < teamItems.length; i++) {
			if (teamItems[i][0] == itemNum) {
				teamItems = Tools.removeOneFromIntArr2(teamItems, i);
				break;
			}
		}
	}

	// 获取指定编号的道具数量
	public static short getItemCount(int itemNum) {
		short itemCount = 0;
		for (int i = 0; teamItems != null && i < teamItems.length; i++) {
			if (teamItems[i] != null && teamItems[i][0] == itemNum) {
				itemCount += teamItems[i][1];
			}
		}
		return itemCount;
	}

	// 获得队伍背包中道具个数
	public static short getItemSum() {
		return (short) (teamItems != null ? teamItems.length : 0);
	}

	// 使用道具
	public static String useItem(int num, boolean needMsg) {
		String msgStr;
		// Returns null with no effect for non-positive numbers or items not held.
		if (num <= 0 || getItemCount(num) <= 0) {
			msgStr = null;
		} else {
			short itemIndex = GameData.getIndexByShort(GameData.Item_Num, num);
			msgStr = null;
			boolean useSuccess = true;
			if (GameData.Item_Type[itemIndex] == 1) {// 使用 补给品 类道具
				// Supply effects by function code: 1 heals by the listed amount, 2 heals by the
				// full maximum, 3 restores stamina, 4 grants stamina-free seconds, 5 cures poison.
				// Heals and stamina are refused when already full, which keeps the item.
				if (GameData.Item_Function[itemIndex][0] == 1) {
					// 如果角色生命比生命上限低直接加用药品，若大于则弹出提示
					if (Data.player.data[MyPlayer.Data_CurHp] < Data.player.data[MyPlayer.Data_MaxHp]) {
						Data.player.addHp(GameData.Item_Function[itemIndex][1]);
						msgStr = "生命 +" + GameData.Item_Function[itemIndex][1];
					} else {
						msgStr = "生命充足";
						useSuccess = false;
					}
				} else if (GameData.Item_Function[itemIndex][0] == 2) {// 如果角色生命比生命上限低直接加用药品，若大于则弹出提示
					if (Data.player.data[MyPlayer.Data_CurHp] < Data.player.data[MyPlayer.Data_MaxHp]) {
						Data.player.addHp(Data.player.data[MyPlayer.Data_MaxHp]);
						msgStr = "生命补满";
					} else {
						msgStr = "生命充足";
						useSuccess = false;
					}
				} else if (GameData.Item_Function[itemIndex][0] == 3) {// 同上
					if (Data.player.data[MyPlayer.Data_CurPhysical] < Data.player.data[MyPlayer.Data_MaxPhysical]) {
						Data.player.addPhy(GameData.Item_Function[itemIndex][1]);
						msgStr = "体力 +" + GameData.Item_Function[itemIndex][1];
					} else {
						msgStr = "体力充足";
						useSuccess = false;
					}
				} else if (GameData.Item_Function[itemIndex][0] == 4) {
					Data.player.setInfPhysicalTime(GameData.Item_Function[itemIndex][1]);
					msgStr = GameData.Item_Function[itemIndex][1] + "秒内不消耗体力";
				} else if (GameData.Item_Function[itemIndex][0] == 5) {
					Data.player.removePoisoning();
					msgStr = "解毒";
				}
			} else if (GameData.Item_Type[itemIndex] == 2) {// 使用 药水 类道具
				// Potion effects raise a maximum: code 1 raises max HP and refills HP to it, code
				// 2 raises max stamina only.
				if (GameData.Item_Function[itemIndex][0] == 1) {
					Data.player.data[MyPlayer.Data_MaxHp] += GameData.Item_Function[itemIndex][1];
					Data.player.data[MyPlayer.Data_CurHp] = Data.player.data[MyPlayer.Data_MaxHp];
					msgStr = "生命上限 +" + GameData.Item_Function[itemIndex][1];
				} else if (GameData.Item_Function[itemIndex][0] == 2) {
					Data.player.data[MyPlayer.Data_MaxPhysical] += GameData.Item_Function[itemIndex][1];
					msgStr = "体力上限 +" + GameData.Item_Function[itemIndex][1];
				}
			}
			// One unit is consumed on success, including types or codes no branch handles, which
			// leave msgStr null.
			if (useSuccess) {
				// 删除道具
				removeItem(num, 1);
			}
			if (needMsg) {
				Message.showShortMsg(msgStr);
			}
		}
		return msgStr;
	}
}
