/*
 * A melee weapon: atk enters the attack state, and run, on each allowed tick of that state, trims
 * the role's attack boxes against map collision blocks before passing them to checkMeleeAtk, so a
 * swing cannot reach through a wall. It saves no data.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Knife extends Weapon {

	public boolean inContinue;// 是否处于连攻状态

	public Knife(int num) {
		super(num);
	}

	public void atk() {
		if (role != null && role.actState != MySprite.STATE_ARMS_ATK) {// 4 为攻击
			role.setState(MySprite.STATE_ARMS_ATK);
		}
	}

	public void run() {
		if (role != null && role.checkThreadStep() && MySprite.STATE_ARMS_ATK == role.actState) {// 攻击&&4 为攻击
			short[] actBlock = role.getBlock(MySprite.Block_Atk);// 得到现在的动作图块
			if (actBlock != null) {
				// 获得地图的碰撞快
				short[] mapBlock = SceneCanvas.self.game.scene.map.getBlockArr(7);
				// 遍历所有碰撞快
				for (int i = 0; mapBlock != null && i < (mapBlock.length - 3); i += 4) {
					// 遍历所有动作图块
					for (byte m = 0; actBlock != null && m < (actBlock.length - 3); m += 4) {
						if (role.yPosition > mapBlock[i + 1] && role.yPosition < (mapBlock[i + 1] + mapBlock[i + 3])// 角色在碰撞块 Y范围之间,同时和动作图块碰撞
								&& Tools.checkBoxInter(mapBlock[i], mapBlock[i + 1], mapBlock[i + 2], mapBlock[i + 3], actBlock[m], actBlock[m + 1], actBlock[m + 2], actBlock[m + 3])) {
							// Each box is [x, y, w, h]. Facing a block from its left, the box is
							// cut at the block's left edge; otherwise its start moves to the
							// block's right edge, e.g. block x 100 w 20 and box x 110 w 30 become
							// x 120 w 20.
							if (role.xPosition < mapBlock[i]) {// 角色在碰撞块左侧
								if ((actBlock[m] + actBlock[m + 2]) > mapBlock[i]) {
									actBlock[m + 2] = (short) (mapBlock[i] - actBlock[m]);
								}
							} else if (actBlock[m] < mapBlock[i] + mapBlock[i + 2]) {
								actBlock[m + 2] -= (mapBlock[i] + mapBlock[i + 2] - actBlock[m]);
								actBlock[m] = (short) (mapBlock[i] + mapBlock[i + 2]);
							}
						}
					}
				}
				role.checkMeleeAtk(actBlock, atk, beatBackDis);
			}
		}
	}

	public void updContunue(boolean inContinue) {
		this.inContinue = inContinue;
	}

	public void saveData(DataOutputStream dos) throws IOException {
	}

	public void loadData(DataInputStream dis) throws IOException {
	}
}
