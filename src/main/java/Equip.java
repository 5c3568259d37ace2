/*
 * Base type for weapons and armor held by the team or worn by the player, plus static helpers over
 * those arrays. An equipment number of 100 or less is handled as a weapon and anything higher as
 * armor. That split picks the GameData tables, the subclass built by createEquipByNum and the
 * stats shown by getEquipProNote. teamEquip is grown and shrunk by copying into a new array of the
 * needed size, and pieces are told apart by id, so two pieces with the same number stay distinct.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 装备类
 */
public abstract class Equip extends Data implements Sortable {

	public static final byte Pos_FWeapon = 0; //主武器栏
	public static final byte Pos_SWeapon = 1; //副武器栏
	public static final byte Pos_Armor = 2; //防具栏
	public static final byte PosAmount = 3; //装备栏的数量
	public static final byte Type_Weapon = 0; //武器
	public static final byte Type_Armor = 1; //防具
	public static final byte TypeAmount = 2; //装备种类数

	public byte equipType; // 0为武器，1为防具
	public short number; //编号
	public String name;//名称
	/**
	 * Each construction draws a fresh value from Data.getMaxID; removeEquipFromArr and
	 * getEquipById match on this, not on number.
	 */
	public int id = Data.getMaxID(); //装备唯一编号，由Data.getMaxID()生成

	public Equip(int num) {
		number = (short)num;
	}

	public short getSortValue() {
		return number;
	}

	/**
	 * <p>获得装备属性的字符串形式</P>
	 * <p>获得弹夹 威力 精确 装弹 射程</p>
	 * <p>若是防具则仅获得防御值</P>
	 * @param equip
	 * @return
	 */
	public static String getEquipProNote(Equip equip) {
		StringBuffer sb = new StringBuffer();
		if (equip == null) {
			return sb.toString();
		}
		if (equip.number <= 100) { //武器
			Weapon wea = (Weapon)equip;
			sb.append("弹夹:" + wea.maxBulAm + "  ");
			sb.append("威力:" + wea.ability + "  ");
			//精度: 最后一个偏移
			sb.append("精准:" + (UI.WeaMaxDev - wea.deviationArr[wea.deviationArr.length - 1]) + "  ");
			// addBulTime is divided by 100, e.g. 1500 gives 15, and subtracted from the UI
			// maximum.
			sb.append("装弹:" + (UI.WeaMaxAddBulTime - wea.addBulTime / 100) + "  ");
			sb.append("射程:" + wea.gunShot);
		} else {
			Armor arm = (Armor)equip;
			sb.append("防御:" + arm.getDef());
		}
		return sb.toString();
	}

	public static byte getTypeFromPos(byte pos) {
		// Any pos other than the three slots falls back to weapon.
		byte result = Type_Weapon;
		if (pos == Pos_FWeapon) {
			result = Type_Weapon;
		} else if (pos == Pos_SWeapon) {
			result = Type_Weapon;
		} else if (pos == Pos_Armor) {
			result = Type_Armor;
		}
		return result;
	}

	/**
	 * 增加装备到装备栏
	 * @param num
	 */
	public static void addEquipToArr(int num) {
		addEquipToArr(createEquipByNum(num));
	}

	public static Equip createEquipByNum(int num) {
		Equip equip = null;
		// Zero or negative numbers yield null, which addEquipToArr then ignores.
		if (num > 0) {
			if (num <= 100) {
				short index = GameData.getIndexByShort(GameData.Wea_Num, num);
				// Within weapons, the Wea_Type table decides between a knife and a gun.
				if (GameData.Wea_Type[index] == Weapon.Weapon_Knife) {
					equip = new Knife(num);
				} else {
					equip = new Gun(num);
				}
			} else {
				equip = new Armor(num);
			}
		} else {
			System.out.println("要创造的装备的编号错误：" + num);
		}
		return equip;
	}

	public static void addEquipToArr(Equip equip) {
		teamEquip = addEquipToArr(teamEquip, equip);
	}

	public static Equip[] addEquipToArr(Equip[] equipArr, Equip equip) {
		if (equip != null) {
			if (equipArr == null) {
				equipArr = new Equip[] {
					equip};
			} else {
				// Copies into an array one longer and appends at the end; the caller must keep the
				// returned array, as addEquipToArr(Equip) does with teamEquip.
				Equip[] temp = new Equip[equipArr.length + 1];
				System.arraycopy(equipArr, 0, temp, 0, equipArr.length);
				temp[temp.length - 1] = equip;
				equipArr = temp;
			}
		}
		return equipArr;
	}

	public static void removeEquipFromArr(Equip equip) {
		if (equip != null) {
			if (teamEquip != null) {
				int removeIndex = -1;
				for (int i = 0; i < teamEquip.length; i++) {
					// Matches by id, so entries of teamEquip are expected to be non-null.
					if (equip.id == teamEquip[i].id) {
						removeIndex = i;
						break;
					}
				}
				if (removeIndex >= 0) {
					// Example: ids [5, 8, 9] with 8 removed shift to [5, 9, 9], and copying the
					// first two leaves [5, 9]. An absent id leaves the array unchanged.
					for (int k = removeIndex; k < teamEquip.length - 1; k++) {
						teamEquip[k] = teamEquip[k + 1];
					}
					Equip temp[] = new Equip[teamEquip.length - 1];
					System.arraycopy(teamEquip, 0, temp, 0, teamEquip.length - 1);
					teamEquip = temp;
				}
			}
		} else {
			System.out.println("移除的装备为空");
		}
	}

	/**
	 * 让player拥有所有装备
	 */
	public static void addAllEquipToArr() {
		// Skips numbers already in teamEquip or worn by the player, so calling it again adds no
		// duplicates.
		for (int i = 0; i < GameData.Wea_Num.length; i++) {
			if (!checkHaveEquipByNum(GameData.Wea_Num[i])) {
				addEquipToArr(GameData.Wea_Num[i]);
			}
		}
		for (int i = 0; i < GameData.Armor_Num.length; i++) {
			if (!checkHaveEquipByNum(GameData.Armor_Num[i])) {
				addEquipToArr(GameData.Armor_Num[i]);
			}
		}
	}

	public static boolean checkHaveEquipByNum(int eqNum) {
		return checkHaveEquipByNum(Data.teamEquip, eqNum) || checkHaveEquipByNum(Data.player.curEquip, eqNum);
	}

	/**
	 * 检查指定编号的装备是否存在
	 * @param eqArr
	 * @param eqNum
	 * @return true为存在 false不存在
	 */
	public static boolean checkHaveEquipByNum(Equip[] eqArr, int eqNum) {
		boolean result = false;
		for (int i = 0; eqArr != null && i < eqArr.length; i++) {
			if (eqArr[i] != null) {
				if (eqArr[i].number == eqNum) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	public static Equip getEquipById(int equipId) {
		Equip equip = getEquipById(Data.player.curEquip, equipId);
		// The player's worn equipment is searched first, so it wins if the same id were in both
		// arrays.
		if (equip == null) { //在player没有时找repo
			equip = getEquipById(Data.teamEquip, equipId);
		}
		return equip;
	}

	public static Equip getEquipById(Equip[] eqArr, int equipId) {
		Equip equip = null;
		for (int i = 0; eqArr != null && i < eqArr.length; i++) {
			if (eqArr[i] != null) {
				if (eqArr[i].id == equipId) {
					equip = eqArr[i];
					break;
				}
			}
		}
		return equip;
	}

	public static String getEquipNameByNum(int num) {
		String name;
		if (num <= 100) {
			short index = GameData.getIndexByShort(GameData.Wea_Num, num);
			name = GameData.Wea_Name[index];
		} else {
			short index = GameData.getIndexByShort(GameData.Armor_Num, num);
			name = GameData.Armor_Name[index];
		}
		return name;
	}

	public static String getEquipNoteByNum(int num) {
		String note;
		if (num <= 100) {
			short index = GameData.getIndexByShort(GameData.Wea_Num, num);
			note = GameData.Wea_Note[index];
		} else {
			short index = GameData.getIndexByShort(GameData.Armor_Num, num);
			note = GameData.Armor_Note[index];
		}
		return note;
	}

	public static byte[] getEquipIconPosByNum(int num) {
		byte[] bs;
		if (num <= 100) {
			short index = GameData.getIndexByShort(GameData.Wea_Num, num);
			bs = GameData.Wea_ImgIcon[index];
		} else {
			short index = GameData.getIndexByShort(GameData.Armor_Num, num);
			bs = GameData.Armor_ImgIcon[index];
		}
		return bs;
	}

	public static short[] getBulNumArrByEquip(Equip equip) {
		short[] curCanUseBulNum = null;
		// Null for null input, armor and knives; only a Gun supplies its usable bullet numbers.
		if (equip != null && equip.equipType == Type_Weapon && ((Weapon)equip).weaponType != Weapon.Weapon_Knife) {
			curCanUseBulNum = ((Gun)equip).curCanUseBulNum;
		}
		return curCanUseBulNum;
	}

	/**
	 * Subclasses write and read their own state; loadData has to read fields in the order saveData
	 * wrote them.
	 */
	public abstract void saveData(DataOutputStream os) throws IOException;

	public abstract void loadData(DataInputStream is) throws IOException;

}
