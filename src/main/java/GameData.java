/**
 * Holds the game's static lookup tables and settings, read from text files into parallel arrays in
 * which index i of every array in one family describes the same row of its section. readGlobalData
 * cuts /data/data.txt into tab-separated rows per section and fills each family once. It also
 * preloads animations named in bullet, avatar icon and emotion rows, and ends by calling
 * SceneCanvas.loadAllSound. readGameSet keeps the /data/gameSet.txt text in gameSetText, which
 * readSetDebug parses afterwards and then clears, so those two must run in that order. The
 * getIndexBy* helpers map a stored id back to its row index, and getUiPosConfig slices named
 * blocks out of the text loaded by readUiPosFile.
 */
public class GameData {
	/*Enemy存储*/
	public static short[] Enemy_Num;
	public static String[] Enemy_Name;
	public static byte[][] Enemy_ChangNum;
	public static String[] Enemy_Av;
	public static int[] Enemy_Hp;
	public static byte[] Enemy_Speed;
	public static short[] Enemy_View;
	public static short[] Enemy_Hearing;
	public static short[] Enemy_Atk;
	public static short[] Enemy_Def;
	public static short[] Enemy_AtkType;
	public static short[] Enemy_aiSpace;
	public static byte[] Enemy_Rigidity;
	/**
	 * Created with one slot per enemy row before parsing. A slot stays null when column 13 is null
	 * or "0"; otherwise column 13 is split first on "|" and then on ",".
	 */
	public static short[][][] Enemy_Item;
	/**
	 * Filled from column 14 only for rows that have an item list, so a null here lines up with a
	 * null Enemy_Item slot.
	 */
	public static short[][] Enemy_Odds;
	public static byte[] Enemy_Score;
	
	/*EnType存储*/
	public static byte[] EnRange_Num;
	public static short[] EnRange_BulNum;
	public static short[] EnRange_Range;
	
	/*boss存储*/
public static byte[] Boss_Num;
public static short[] Boss_EnNum;
public static byte[] Boss_HarmHPPer;
public static byte[] Boss_RemTime;
public static String[] Boss_AniInfo;
public static short[][] Boss_QTEFrame;
public static short[][][] Boss_QTEItem; 
public static short[][][] Boss_BossItem;
	
	/*weapon存储*/
public static short[] Wea_Num;
public static String[] Wea_Name;
public static byte[][] Wea_ImgIcon;
public static byte[] Wea_Type;
public static byte[] Wea_Change;
public static short[] Wea_Atk;
public static byte[] Wea_Speed;
public static byte[][] Wea_Deviation;
public static short[] Wea_FlyRange;
public static short[][] Wea_UseBul;
public static short[] Wea_BulAmount;
public static byte[] Wea_BeatBackDis;
public static int[] Wea_addBulTime;
public static byte[] Wea_MusicFile;
public static String[] Wea_Note;
public static int[] Wea_Price;
public static byte[] Wea_ImgIndex;

	/*armor存储*/
public static short[] Armor_Num;
public static String[] Armor_Name;
public static byte[][] Armor_ImgIcon;
public static short[] Armor_Def;
public static String[] Armor_Note;
public static int[] Armor_Price;

	/*bullet存储*/
public static short[] Bullet_Num;
public static byte[] Bullet_Speed;
public static short[] Bullet_Atk;
public static short[] Bullet_BurstScope;
public static String[] Bullet_BurstFile;
public static byte[] Bullet_Type;
public static byte[] Bullet_MusicEffectFile;
public static String[] Bullet_HeadFile;
public static String[] Bullet_TailFile;
public static String[] Bullet_ImgFile;
public static byte[] Bullet_ImgShowAm;

	/*Item存储*/
public static short[] Item_Num;
public static String[] Item_Name;
public static byte[][] Item_ImgIcon;
public static byte[] Item_AvIcon;
public static byte[] Item_Type;
public static short[][] Item_Function;
public static byte[] Item_Discard;
public static short[] Item_Pirce;
public static String[] Item_Note;

	/*Music存储*/
public static short[] Music_Num;
public static String[] Music_File;
public static byte[] Music_Type;

	/*Trans存储*/
public static short[] Trans_Num;
public static String[] Trans_Name;
public static byte[][] Trans_UseGun;
public static short[][][] Trans_Consume;
public static String[] Trans_Note;

	/*ImgIcon存储*/
public static byte[] ImgIcon_Num;
public static String[] ImgIcon_File1;
public static String[] ImgIcon_File2;
public static byte[] ImgIcon_Size;

	/*AvIcon存储*/
public static byte[] AvIcon_Num;
public static String[] AvIcon_File;

	/*change存储*/
public static byte[] Change_Num;
public static String[][] Change_ToChange;
public static String[][] Change_BeChange;
	
	/*emotion存储*/
public static String[] Em_File;
public static byte[] Em_Num;

	/*enatk存储*/
public static short[] EnAtk_SceneNum;
public static byte[] EnAtk_Num;
public static byte[] EnAtk_TargetType;
public static short[][] EnAtk_TargetRect;
public static short[][] EnAtk_EnNum;
public static byte[][] EnAtk_Amount;
public static byte[] EnAtk_Times;
public static short[][] EnAtk_Pos;
public static byte[][] EnAtk_SpaceTime;

	/*challenge存储*/
public static byte[] Challenge_Num;
public static String[] Challenge_Name;
public static short[][] Challenge_Event;
public static short[][] Challenge_Connect;
	
	/*gamesetFile存储*/
public static short[] storyDefault;
public static short[] existDefault;
public static byte smsItemShopNum;
public static boolean useSms;
public static boolean firstBuffer;
public static boolean music;
public static boolean sound;
	
	/*游戏配置文件文本*/
public static String gameSetText;
/*uiPos存储*/
private static String uiPos;
	
	/**
	 * Linear search for the first index whose byte equals obj after widening to int. Returns -1
	 * when key is null or nothing matches. An obj outside -128..127, such as 200, can never match.
	 */
	public static short getIndexByByte(byte[] key, int obj) {
		short i;
		for (i = 0; key != null && i < key.length; i++) {
			if (key[i] == obj) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Returns the first match, so for key {5, 9, 5} and obj 5 the result is 0; for obj 7 it is -1.
	 * A null key also gives -1.
	 */
	public static short getIndexByShort(short[] key, int obj) {
		short i;
		for (i = 0; key != null && i < key.length; i++) {
			if (key[i] == obj) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Same first-match scan as the byte and short versions, with -1 for a null key or no match.
	 */
	public static short getIndexByInt(int[] key, int obj) {
		short i;
		for (i = 0; key != null && i < key.length; i++) {
			if (key[i] == obj) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Compares with key[i].equals(obj), so every scanned entry must be non-null. A null obj never
	 * matches a String and yields -1.
	 */
	public static short getIndexByStr(String[] key, String obj) {
		short i;
		for (i = 0; key != null && i < key.length; i++) {
			if (key[i].equals(obj)) {
				return i;
			}
		}
		return -1;
	}
	
	public static void readGlobalData() {
		// 只在尚未读取时读取一次
		if (Enemy_Num == null) {
			// Each p_* array is a table of rows by columns. It holds the lines between a section's
			// start and end markers, split on tabs, so column indexes below follow the file's
			// column order.
			String dataText = Tools
					.readUTFFile("/data/data.txt"); // 读取全局数据文件
			String[][] p_enemy = Tools.getStrLineArrEx2(dataText,
					"enemy:", "enemyEnd", null, "\t"); // 按行读取有用信息
			String[][] p_enatktype = Tools.getStrLineArrEx2(dataText,
					"enatktype:", "enatktypeEnd", null, "\t");
			String[][] p_boss = Tools.getStrLineArrEx2(dataText,
					"boss:", "bossEnd", null, "\t");
			String[][] p_weapon = Tools.getStrLineArrEx2(dataText,
					"weapon:", "weaponEnd", null, "\t");
			String[][] p_armor = Tools.getStrLineArrEx2(dataText,
					"armor:", "armorEnd", null, "\t");
			String[][] p_bullet = Tools.getStrLineArrEx2(dataText,
					"bullet:", "bulletEnd", null, "\t");
			String[][] p_item = Tools.getStrLineArrEx2(dataText,
					"item:", "itemEnd", null, "\t");
			String[][] p_music = Tools.getStrLineArrEx2(dataText,
					"music:", "musicEnd", null, "\t");
			String[][] p_trans = Tools.getStrLineArrEx2(dataText,
					"transform:", "transformEnd", null, "\t");
			String[][] p_imgicon = Tools.getStrLineArrEx2(dataText,
					"imgicon:", "imgiconEnd", null, "\t");
			String[][] p_avicon = Tools.getStrLineArrEx2(dataText,
					"avicon:", "aviconEnd", null, "\t");
			String[][] p_change = Tools.getStrLineArrEx2(dataText,
					"change:", "changeEnd", null, "\t");
			String[][] p_em = Tools.getStrLineArrEx2(dataText,
					"emotion:", "emotionEnd", null, "\t");
			String[][] p_enAtk = Tools.getStrLineArrEx2(dataText,
					"enemyatk:", "enemyatkEnd", null, "\t");
			String[][] p_challenge = Tools.getStrLineArrEx2(dataText,
					"challenge:", "challengeEnd", null, "\t");
			// Sized up front rather than appended so that enemies without drops leave null and
			// index i still matches the enemy row.
			Enemy_Item = new short[p_enemy.length][][];
			Enemy_Odds = new short[p_enemy.length][];
			// Each assignment passes the current array and the parsed value to Tools and stores
			// the returned array. The first row starts from null, and each family ends up with one
			// entry per row in file order.
			for (int i = 0; p_enemy != null && i < p_enemy.length; i++) {
				Enemy_Num = Tools
						.addToShortArr(Enemy_Num, Tools.str2short(p_enemy[i][0]));
				Enemy_Name = Tools.addToStrArr(Enemy_Name, p_enemy[i][1]);
				Enemy_ChangNum = Tools.addToByteArr2(
						Enemy_ChangNum,
						Tools.splitStrToByteArr(p_enemy[i][2],
								","));
				Enemy_Av = Tools.addToStrArr(Enemy_Av, p_enemy[i][3]);
				Enemy_Hp = Tools
						.addToIntArr(Enemy_Hp, Tools.str2int(p_enemy[i][4]));
				Enemy_Speed = Tools.addToByteArr(Enemy_Speed,
						Tools.str2byte(p_enemy[i][5]));
				Enemy_View = Tools.addToShortArr(Enemy_View,
						Tools.str2short(p_enemy[i][6]));
				Enemy_Hearing = Tools.addToShortArr(Enemy_Hearing,
						Tools.str2short(p_enemy[i][7]));
				Enemy_Atk = Tools.addToShortArr(Enemy_Atk,
						Tools.str2short(p_enemy[i][8]));
				Enemy_Def = Tools.addToShortArr(Enemy_Def,
						Tools.str2short(p_enemy[i][9]));
				Enemy_AtkType = Tools.addToShortArr(Enemy_AtkType,
						Tools.str2short(p_enemy[i][10]));
				Enemy_aiSpace = Tools.addToShortArr(Enemy_aiSpace,
						Tools.str2short(p_enemy[i][11]));
				Enemy_Rigidity = Tools.addToByteArr(Enemy_Rigidity,
						Tools.str2byte(p_enemy[i][12]));
				// "0" in column 13 means no drops, and the odds column is then not parsed at all.
				if (p_enemy[i][13] != null && !p_enemy[i][13].equals("0")) {
					Enemy_Item[i] = Tools.splitStrToShortArr2(
							p_enemy[i][13], "|", ",");
					Enemy_Odds[i] = Tools
							.splitStrToShortArr(p_enemy[i][14],
									",");
				}
				Enemy_Score = Tools
						.addToByteArr(Enemy_Score,
								Tools.str2int(p_enemy[i][15]));
			}

			for (int i = 0; p_enatktype != null && i < p_enatktype.length; i++) {
				EnRange_Num = Tools.addToByteArr(EnRange_Num,
						Tools.str2int(p_enatktype[i][0]));
				EnRange_BulNum = Tools.addToShortArr(
						EnRange_BulNum,
						Tools.str2int(p_enatktype[i][1]));
				EnRange_Range = Tools.addToShortArr(EnRange_Range,
						Tools.str2int(p_enatktype[i][2]));
			}
			
			/* boss处理 */
			Boss_AniInfo = new String[p_boss.length];
			Boss_QTEFrame = new short[p_boss.length][];
			Boss_QTEItem = new short[p_boss.length][][];
			Boss_BossItem = new short[p_boss.length][][];
			// Scalar columns 0 to 3 grow their arrays per row, while columns 4, 6 and 7 go into
			// the pre-sized slots at i.
			for (int i = 0; p_boss != null && i < p_boss.length; i++) {				
				Boss_Num = Tools.addToByteArr(Boss_Num, Tools.str2int(p_boss[i][0]));
				Boss_EnNum = Tools.addToShortArr(Boss_EnNum, Tools.str2int(p_boss[i][1]));
				Boss_HarmHPPer = Tools.addToByteArr(Boss_HarmHPPer, Tools.str2int(p_boss[i][2]));
				Boss_RemTime = Tools.addToByteArr(Boss_RemTime, Tools.str2int(p_boss[i][3]));
				// When column 4 is "0" the QTE frame column 5 is skipped too, leaving both slots
				// null.
				if (p_boss[i][4] != null && !p_boss[i][4].equals("0")) {
					Boss_AniInfo[i] = p_boss[i][4];
					Boss_QTEFrame[i] = Tools.splitStrToShortArr(p_boss[i][5], ",");
				}
				if (p_boss[i][6] != null && !p_boss[i][6].equals("0")) {
					Boss_QTEItem[i] = Tools.splitStrToShortArr2(p_boss[i][6], "|", ",");
				}
				if (p_boss[i][7] != null && !p_boss[i][7].equals("0")) {
					Boss_BossItem[i] = Tools.splitStrToShortArr2(p_boss[i][7], "|", ",");
				} 
			}
			// One index variable serves all the loops below, and each for resets it to 0.
			int index;
			for (index = 0; p_weapon != null && index < p_weapon.length; index++) {
				Wea_Num = Tools.addToShortArr(Wea_Num, Tools.str2short(p_weapon[index][0]));
				Wea_Name = Tools.addToStrArr(Wea_Name, p_weapon[index][1]);
				Wea_ImgIcon = Tools.addToByteArr2(Wea_ImgIcon, Tools.splitStrToByteArr(p_weapon[index][2], ","));
				Wea_Type = Tools.addToByteArr(Wea_Type, Tools.str2byte(p_weapon[index][3]));
				Wea_Change = Tools.addToByteArr(Wea_Change, Tools.str2byte(p_weapon[index][4]));
				Wea_Atk = Tools.addToShortArr(Wea_Atk, Tools.str2short(p_weapon[index][5]));
				Wea_Speed = Tools.addToByteArr(Wea_Speed, Tools.str2byte(p_weapon[index][6]));
				Wea_Deviation = Tools.addToByteArr2(Wea_Deviation, Tools.splitStrToByteArr(p_weapon[index][7], ","));
				Wea_FlyRange = Tools.addToShortArr(Wea_FlyRange, Tools.str2short(p_weapon[index][8]));
				Wea_UseBul = Tools.addToShortArr2(Wea_UseBul, Tools.splitStrToShortArr(p_weapon[index][9], ","));
				Wea_BulAmount = Tools.addToShortArr(Wea_BulAmount, Tools.str2int(p_weapon[index][10]));
				Wea_BeatBackDis = Tools.addToByteArr(Wea_BeatBackDis, Tools.str2byte(p_weapon[index][11]));
				Wea_addBulTime = Tools.addToIntArr(Wea_addBulTime, Tools.str2int(p_weapon[index][12]));
				Wea_MusicFile = Tools.addToByteArr(Wea_MusicFile, Tools.str2byte(p_weapon[index][13]));
				Wea_Note = Tools.addToStrArr(Wea_Note, p_weapon[index][14]);
				Wea_Price = Tools.addToIntArr(Wea_Price, Tools.str2int(p_weapon[index][15]));
				Wea_ImgIndex = Tools.addToByteArr(Wea_ImgIndex, Tools.str2int(p_weapon[index][16]));
			}
			for (index = 0; p_armor != null && index < p_armor.length; index++) {
				Armor_Num = Tools.addToShortArr(Armor_Num, Tools.str2short(p_armor[index][0]));
				Armor_Name = Tools.addToStrArr(Armor_Name, p_armor[index][1]);
				Armor_ImgIcon = Tools.addToByteArr2(Armor_ImgIcon, Tools.splitStrToByteArr(p_armor[index][2], ","));
				Armor_Def = Tools.addToShortArr(Armor_Def, Tools.str2short(p_armor[index][3]));
				Armor_Note = Tools.addToStrArr(Armor_Note, p_armor[index][4]);
				Armor_Price = Tools.addToIntArr(Armor_Price, Tools.str2int(p_armor[index][5]));
			}
			// Sized up front because only rows whose file columns are not "0" fill these slots.
			Bullet_BurstFile = new String[p_bullet.length];
			Bullet_HeadFile = new String[p_bullet.length];
			Bullet_TailFile = new String[p_bullet.length];
			for (index = 0; p_bullet != null && index < p_bullet.length; index++) {
				Bullet_Num = Tools.addToShortArr(Bullet_Num, Tools.str2short(p_bullet[index][0]));
				Bullet_Speed = Tools.addToByteArr(Bullet_Speed, Tools.str2byte(p_bullet[index][1]));
				Bullet_Atk = Tools.addToShortArr(Bullet_Atk, Tools.str2short(p_bullet[index][2]));
				Bullet_BurstScope = Tools.addToShortArr(Bullet_BurstScope, Tools.str2short(p_bullet[index][3]));
				if (p_bullet[index][4] != null && !p_bullet[index][4].equals("0")) {
					Bullet_BurstFile[index] = p_bullet[index][4];
					// The burst name is passed as written with flag true, while head and tail
					// names get a "/battle/" prefix and flag false. All go into MyTools.Pool_Game.
					MyTools.loadAni(null, Bullet_BurstFile[index], MyTools.Pool_Game, true);
				}
				Bullet_Type = Tools.addToByteArr(Bullet_Type, Tools.str2byte(p_bullet[index][5]));
				Bullet_MusicEffectFile = Tools.addToByteArr(Bullet_MusicEffectFile, Tools.str2byte(p_bullet[index][6]));
				if (p_bullet[index][7] != null && !p_bullet[index][7].equals("0")) {
					Bullet_HeadFile[index] = p_bullet[index][7];
					MyTools.loadAni(null, "/battle/" + Bullet_HeadFile[index], MyTools.Pool_Game, false);
				}
				if (p_bullet[index][8] != null && !p_bullet[index][8].equals("0")) {
					Bullet_TailFile[index] = p_bullet[index][8];
					MyTools.loadAni(null, "/battle/" + Bullet_TailFile[index], MyTools.Pool_Game, false);
				}
				Bullet_ImgFile = Tools.addToStrArr(Bullet_ImgFile, p_bullet[index][9]);
				Bullet_ImgShowAm = Tools.addToByteArr(Bullet_ImgShowAm, Tools.str2int(p_bullet[index][10]));
			}
			// Item rows use columns 0 to 8. Item_Pirce takes column 7 and Item_Discard column 6.
			for (index = 0; p_item != null && index < p_item.length; index++) {
				Item_Num = Tools.addToShortArr(Item_Num, Tools.str2short(p_item[index][0]));
				Item_Name = Tools.addToStrArr(Item_Name, p_item[index][1]);
				Item_ImgIcon = Tools.addToByteArr2(Item_ImgIcon, Tools.splitStrToByteArr(p_item[index][2], ","));
				Item_AvIcon = Tools.addToByteArr(Item_AvIcon, Tools.str2byte(p_item[index][3]));
				Item_Type = Tools.addToByteArr(Item_Type, Tools.str2byte(p_item[index][4]));
				Item_Function = Tools.addToShortArr2(Item_Function, Tools.splitStrToShortArr(p_item[index][5], ","));
				Item_Discard = Tools.addToByteArr(Item_Discard, Tools.str2int(p_item[index][6]));
				Item_Pirce = Tools.addToShortArr(Item_Pirce, Tools.str2int(p_item[index][7]));
				Item_Note = Tools.addToStrArr(Item_Note, p_item[index][8]);
			}
			for (index = 0; p_music != null && index < p_music.length; index++) {
				Music_Num = Tools.addToShortArr(Music_Num, Tools.str2short(p_music[index][0]));
				Music_File = Tools.addToStrArr(Music_File, p_music[index][1]);
				Music_Type = Tools.addToByteArr(Music_Type, Tools.str2byte(p_music[index][2]));
			}

			// Sized up front so a "0" consume column leaves null at the row's index.
			Trans_Consume = new short[p_trans.length][][];
			for (index = 0; p_trans != null && index < p_trans.length; index++) {
				Trans_Num = Tools.addToShortArr(Trans_Num, Tools.str2short(p_trans[index][0]));
				Trans_Name = Tools.addToStrArr(Trans_Name, p_trans[index][1]);
				Trans_UseGun = Tools.addToByteArr2(Trans_UseGun, Tools.splitStrToByteArr(p_trans[index][2], ","));
				if (p_trans[index][3] != null && !p_trans[index][3].equals("0")) {
					Trans_Consume[index] = Tools.splitStrToShortArr2(p_trans[index][3], "|", ",");
				}
				Trans_Note = Tools.addToStrArr(Trans_Note, p_trans[index][4]);
			}
			for (index = 0; p_imgicon != null && index < p_imgicon.length; index++) {
				ImgIcon_Num = Tools.addToByteArr(ImgIcon_Num, Tools.str2byte(p_imgicon[index][0]));
				ImgIcon_File1 = Tools.addToStrArr(ImgIcon_File1, p_imgicon[index][1]);
				ImgIcon_File2 = Tools.addToStrArr(ImgIcon_File2, p_imgicon[index][2]);
				ImgIcon_Size = Tools.addToByteArr(ImgIcon_Size, Tools.str2byte(p_imgicon[index][3]));
			}
			for (index = 0; p_avicon != null && index < p_avicon.length; index++) {
				AvIcon_Num = Tools.addToByteArr(AvIcon_Num, Tools.str2byte(p_avicon[index][0]));
				AvIcon_File = Tools.addToStrArr(AvIcon_File, p_avicon[index][1]);
				// Every avatar icon row preloads "/icon/" plus the file name just appended, with
				// no "0" check, so each row needs a real file name.
				MyTools.loadAni(null, "/icon/" + AvIcon_File[index], MyTools.Pool_Game, false);
			}
			Change_BeChange = new String[p_change.length][];
			Change_ToChange = new String[p_change.length][];
			for (index = 0; p_change != null && index < p_change.length; index++) {
				Change_Num = Tools.addToByteArr(Change_Num, Tools.str2byte(p_change[index][0]));
				// "0" marks an empty list. Columns 1 and 2 are not checked for null, so each
				// change row must supply both.
				if (!p_change[index][1].equals("0")) {
					Change_BeChange[index] = Tools.splitStr(p_change[index][1], ",");
				}
				if (!p_change[index][2].equals("0")) {
					Change_ToChange[index] = Tools.splitStr(p_change[index][2], ",");
				}
			}

			for (index = 0; p_em != null && index < p_em.length; index++) {
				Em_Num = Tools.addToByteArr(Em_Num, Tools.str2short(p_em[index][0]));
				Em_File = Tools.addToStrArr(Em_File, p_em[index][1]);				
				// Each emotion row preloads "/emotion/" plus its file name with flag true, also
				// with no "0" check.
				MyTools.loadAni(null, "/emotion/" + Em_File[index], MyTools.Pool_Game, true);
			}

			EnAtk_TargetRect = new short[p_enAtk.length][];
			for (index = 0; p_enAtk != null && index < p_enAtk.length; index++) {
				EnAtk_SceneNum = Tools.addToShortArr(EnAtk_SceneNum, Tools.str2short(p_enAtk[index][0]));
				EnAtk_Num = Tools.addToByteArr(EnAtk_Num, Tools.str2byte(p_enAtk[index][1]));
				EnAtk_TargetType = Tools.addToByteArr(EnAtk_TargetType, Tools.str2byte(p_enAtk[index][2]));
				if (p_enAtk[index][3] != null && !p_enAtk[index][3].equals("0")) {
					EnAtk_TargetRect[index] = Tools.splitStrToShortArr(p_enAtk[index][3], ",");
				}
				// Columns 4, 5, 7 and 8 are comma lists appended as one inner array per row, so
				// EnAtk_EnNum[i], EnAtk_Amount[i], EnAtk_Pos[i] and EnAtk_SpaceTime[i] belong to
				// the same row.
				EnAtk_EnNum = Tools.addToShortArr2(EnAtk_EnNum, Tools.splitStrToShortArr(p_enAtk[index][4], ","));
				EnAtk_Amount = Tools.addToByteArr2(EnAtk_Amount, Tools.splitStrToByteArr(p_enAtk[index][5], ","));
				EnAtk_Times = Tools.addToByteArr(EnAtk_Times, Tools.str2byte(p_enAtk[index][6]));
				EnAtk_Pos = Tools.addToShortArr2(EnAtk_Pos, Tools.splitStrToShortArr(p_enAtk[index][7], ","));
				EnAtk_SpaceTime = Tools.addToByteArr2(EnAtk_SpaceTime, Tools.splitStrToByteArr(p_enAtk[index][8], ","));
			}

			Challenge_Event = new short[p_challenge.length][];
			// Column 3 is appended for every row, while column 2 fills the pre-sized
			// Challenge_Event slot only when it is not "0".
			for (byte i = 0; p_challenge != null && i < p_challenge.length; i++) {
				Challenge_Num = Tools.addToByteArr(Challenge_Num, Tools.str2int(p_challenge[i][0]));
				Challenge_Name = Tools.addToStrArr(Challenge_Name, p_challenge[i][1]);
				if (p_challenge[i][2] != null && !p_challenge[i][2].equals("0")) {
					Challenge_Event[i] = Tools.splitStrToShortArr(p_challenge[i][2], ",");
				}
				Challenge_Connect = Tools.addToShortArr2(Challenge_Connect, Tools.splitStrToShortArr(p_challenge[i][3], ","));
			}
			// One state byte per challenge row, so Data.challengeState[i] follows
			// Challenge_Num[i].
			Data.challengeState=new byte[Challenge_Num.length];
			// Runs last, after every table, including the music rows, has been filled.
			SceneCanvas.loadAllSound(); //读取音效

		}
		
	}

	public static void readGameSet() {
		// The text is kept in the field because readSetDebug reads further keys from it later.
		gameSetText = Tools.readUTFFile("/data/gameSet.txt"); // 读取游戏配置文件
		storyDefault = Tools.getShortArrProperty(gameSetText, "storyDefault");
		existDefault = Tools.getShortArrProperty(gameSetText, "existDefault");
		smsItemShopNum = Tools.getByteProperty(gameSetText, "smsItemShopNum");
		// These flags are true only when the stored value is exactly 1; 0 or any other number
		// gives false.
		firstBuffer = Tools.getByteProperty(gameSetText, "firstBuffer") == 1;
		music = Tools.getByteProperty(gameSetText, "music") == 1;
		sound = Tools.getByteProperty(gameSetText, "sound") == 1;
		// False only when the edition property equals this one constant; any other edition value
		// gives true.
		useSms = Tools.getIntProperty(gameSetText, "edition") != 1001001;
	}

	/**
	 * 读取游戏调试设置
	 */
	public static void readSetDebug() {
		// Parses gameSetText, so readGameSet must have run first. Each id in the team list becomes
		// an Npc built with that id and three zero arguments, kept in file order.
		short[] roleId = Tools.getShortArrProperty(gameSetText, "team");
		if (roleId != null) {
			Data.teamRole = new MySprite[roleId.length];
			for (byte i = 0; i < roleId.length; i++) {
				Data.teamRole[i] = new Npc(roleId[i], 0,0,0);
			}
		}
		Data.finishedEvents = Tools.getIntArrProperty(gameSetText, "finishedEvent");
		// Cleared after the last reader, so a second call, or any later parse of gameSetText,
		// works on null.
		gameSetText = null;
	}

	public static void readUiPosFile() {
		// Must run before getUiPosConfig, which reads this text.
		uiPos = Tools.readUTFFile("/data/uiPos.txt");
	}

	/**
	 * 获取指定ui的位置配置项
	 * 
	 * @param type
	 * @return
	 */
	public static String getUiPosConfig(final String type) {
		// Returns the text between the type's start and end markers; for type "menu" that is the
		// text between "menu:" and "menuEnd".
		return Tools
				.getSubString(uiPos, type + ":", type + "End");
	}

}
