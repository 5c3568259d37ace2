/**
 * Holds the shared stats of a weapon and leaves attack, per-frame update and continued-attack
 * animation to subclasses. The constructor finds the weapon's row in the GameData tables by its
 * number and copies damage, type, animation, knockback, sound, price, deviation, bullet timing,
 * range and image index from that row, then computes ability. setOwner and clearOwner attach or
 * detach the wearer, and playSound passes the stored path to SceneCanvas.
 */
public abstract class Weapon extends Equip
{
	public static final byte Weapon_Knife = 1;
	public static final byte Weapon_Pistol = 2;
	public static final byte Weapon_ShootGun = 3;
	public static final byte Weapon_BigMachineGun = 4;
	public static final byte Weapon_Bazooka = 5;
	public static final byte Weapon_SmallMachinaGun = 6;
	
	/**
	 * Multiplier applied to a shotgun's ability in updAblity.
	 */
	public static final byte ShootGunBulAm = 7;
	
	// 伤害值
	public short atk;
	// 武器类型
	public byte weaponType;
	// 武器角色动画
	public byte aniNum;
	// 攻击音效
	public String soundPath;
	
	// 武器对应能力值
	public short ability;
	// 【关联】——佩戴者
	public MyPlayer role;
	// 武器使用后可改变为的其他武器id
	public byte changeNum;
	// 武器描述
	public String note;
	// 武器价格
	public int price;
	// 武器子弹偏差值
	public byte[] deviationArr;
	// 增加子弹的时间间隔
	public int addBulTime;
	// 最大子弹数量
	public short maxBulAm;
	// 攻击击退的距离
	public byte beatBackDis;
	// 射程
	public short gunShot;
	// 武器展示图索引
	public byte imgIndex;
	public Weapon(int num)
	{
		super(num);
		this.equipType = Type_Weapon;
		// All Wea_ arrays are read at this one index, found by matching number in Wea_Num.
		short index = GameData.getIndexByShort(GameData.Wea_Num, number);
		name = GameData.Wea_Name[index];
		changeNum = GameData.Wea_Change[index];
		atk = GameData.Wea_Atk[index];
		weaponType = GameData.Wea_Type[index];
		aniNum = MyPlayer.getAniActByWeaponType(weaponType);
		beatBackDis = GameData.Wea_BeatBackDis[index];
		// A negative lookup result leaves soundPath null.
		short soundIndex = GameData.getIndexByShort(GameData.Music_Num, GameData.Wea_MusicFile[index]);
		if(soundIndex >= 0)
		{
			soundPath = GameData.Music_File[soundIndex];
		}
		this.note = GameData.Wea_Note[index];
		this.price = GameData.Wea_Price[index];
		this.deviationArr = MyTools.cloneByteArr(GameData.Wea_Deviation[index]);
		this.addBulTime = GameData.Wea_addBulTime[index];
		this.maxBulAm = GameData.Wea_BulAmount[index];
		gunShot = GameData.Wea_FlyRange[index];
		imgIndex = GameData.Wea_ImgIndex[index];
		// Runs last because it reads atk and weaponType set above.
		updAblity();
	}
	public void setOwner(MyPlayer role)
	{
		this.role = role;
	}
	public void clearOwner()
	{
		this.role = null;
	}
	// 更新武器能力值（散弹枪按子弹数量倍增）
	public void updAblity()
	{
		short index = GameData.getIndexByShort(GameData.Wea_Num, number);
		// Ability is atk times the table speed, cast to short; for example atk 10 and speed 3 give
		// 30, and a shotgun multiplies that by 7 to 210.
		ability = (short)(atk * GameData.Wea_Speed[index]);
		if(weaponType == Weapon_ShootGun)
		{
			ability *= ShootGunBulAm;
		}
	}
	// 播放武器的攻击音效
	public void playSound()
	{
		SceneCanvas.playSound(soundPath);
	}
	// 攻击操作
	public abstract void atk();
	// 武器状态更新
	public abstract void run();
	// 攻击持续性动画
	public abstract void updContunue(boolean continued);
}
