/*
 * An armour item: its number selects, through the GameData armour-number table, the index used to
 * read the name and defence from parallel GameData arrays.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Armor extends Equip{
	private short def;
	
	public Armor(int num){
		super(num);
		equipType = Type_Armor;
		// The index found here must be valid for both Armor_Name and Armor_Def.
		short index = GameData.getIndexByShort(GameData.Armor_Num, number);
		name = GameData.Armor_Name[index];
		def = GameData.Armor_Def[index];
	}
	
	public short getDef(){
		return def;
	}

	@Override
	public void loadData(DataInputStream dis) throws IOException {
		
	}

	@Override
	public void saveData(DataOutputStream dos) throws IOException {
		
	}
}
