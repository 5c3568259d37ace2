/*
 * Runs a timed enemy-assault mode through one static instance, which startEnAtk creates only for
 * the current scene. The mode counts down between waves, spawns each wave through the thread pool,
 * and ends after the last wave is cleared. runData drives run each tick and paintEnAtk draws the
 * countdown. paintfail and keyFail drive the failure menu once checkFail has switched the game to
 * GAME_ENATKFAIL. exe queues spawned enemies in enVc and run later moves them into the Enemy
 * arrays, with the static lock guarding that handoff and inLoadEnemy keeping a second wave from
 * being queued while one is still loading.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// 进攻模式
public class EnAtk implements ThreadTask {
    private static EnAtk model = null;//当前进攻模式对象
    /**
     * Shared by every instance; guards enVc between addEnemyToEnatkVc, reached from exe, and
     * runEnatkVc, reached from run.
     */
    private static byte[] lock = new byte[0];
    private MyTools.SelectPan diedSp; // 任务失败菜单
    private byte failStep; // 任务失败状态流程
    private Vector enVc = new Vector();
    /**
     * Volatile because exe, handed to ThreadPool, clears it while run reads it; true from the
     * moment a wave is queued until exe has queued every enemy of that wave.
     */
    private volatile boolean inLoadEnemy; //只加载一波

    //*************************************************************
    private byte targetType;//目标类型
    private short[] targetRect;//目标位置
    private short[] enNumArr;//敌人种类
    private byte times;//次数
    /**
     * Indexed by enemy kind, parallel to enNumArr: exe spawns addAmount[k] enemies of kind
     * enNumArr[k] in every spawn area, so it must be at least as long as enNumArr.
     */
    private byte[] addAmount;//每次增加的数量
    /**
     * Groups of four shorts x, y, width, height, one per spawn area; exe skips a trailing group of
     * fewer than four.
     */
    private short[] addPos;//增援地点
    /**
     * Seconds; entry 0 is the wait before the first wave, entry 1 (if present) the wait before
     * each later one. It is copied into a byte, so at most 127.
     */
    private byte[] spaceTime;//等待的时间
    private byte surplusTimes;//剩余次数
    private long startTime; //系统启始时间
    private byte curUseSpTime;//当前等待时间
    private boolean showTime;//是否显示下次出现时间
    private boolean enatkRun;//是否运行
    //*************************************************************

    private EnAtk(byte num) {
        // Assumes num exists; startEnAtk only calls this after finding a non-negative index.
        short index = GameData.getIndexByByte(GameData.EnAtk_Num, num);
        targetType = GameData.EnAtk_TargetType[index];
        targetRect = GameData.EnAtk_TargetRect[index];
        enNumArr = GameData.EnAtk_EnNum[index];
        times = GameData.EnAtk_Times[index];
        addAmount = GameData.EnAtk_Amount[index];
        addPos = GameData.EnAtk_Pos[index];
        spaceTime = GameData.EnAtk_SpaceTime[index];
        surplusTimes = times;
        startTime = System.currentTimeMillis();
        //同时将更新等待时间
        curUseSpTime = spaceTime[0];
        showTime = true;
        enatkRun = true;
    }

    // 绘制进攻模式 进攻模式在调用绘制时，确定绘制地点即可
    private void paint(Graphics g, int x, int y) {
        if (showTime) {
            //时间格式为分钟:秒
            long remainingTime = curUseSpTime * 1000 - (System.currentTimeMillis() - startTime);
            // Example: curUseSpTime 90 with 15500 ms elapsed gives 74500 ms, shown as 01:14. After
            // the last wave startTime is 0, so the result is far below zero and nothing is drawn.
            if (curUseSpTime > 0 && remainingTime > 0) {
                byte mm = (byte)(remainingTime / 1000 / 60);
                byte ss = (byte)(remainingTime / 1000 % 60);
                String mmStr = "";
                // Prefixes a 0 whenever the reported length is not 2; the seconds are padded the
                // same way below.
                if (Tools.getNumberLength(mm) == 2) {
                    mmStr = mm + "";
                } else {
                    mmStr = 0 + "" + mm;
                }
                String showStr = "下一波 " + mmStr + ":" + (Tools.getNumberLength(ss) == 2 ? ss + "" : 0 + "" + ss);
                MyTools.drawShadowStr(g, showStr, x, y, 0xffffff, 0xc01f1f, Graphics.TOP|Graphics.LEFT);
            }
        }
    }

    private void run() {
        if (!enatkRun) {
            return;
        }
        //只有在显示下次等待时间才执行
        if (showTime) {
            // Countdown phase: once the wait is over, either a new wave is loaded or, with no
            // waves left, the mode ends.
            if (System.currentTimeMillis() - startTime >= curUseSpTime * 1000) {
                if (surplusTimes > 0) {
                    if (!inLoadEnemy) {
                        inLoadEnemy = true;
                        // exe runs later through the pool; showTime goes false straight away so
                        // the countdown is not rechecked while the wave loads.
                        ThreadPool.getInstance().addTask(this);
                        surplusTimes--;
                        showTime = false;
                    }
                } else {
                    // Since startTime was set to 0 after the last wave, this is reached on the
                    // first countdown tick after that wave is cleared.
                    endEnAtk();
                }
            }
        } else { //!showTime
            // Wave phase: queued enemies are flushed into the scene first each tick, so the test
            // below only passes after exe has finished and its whole queue has been moved.
            runEnatkVc();
            //当敌人数量为0时，改变时间！
            if (!inLoadEnemy && enVc.isEmpty() && !Enemy.checkHaveLiveEnemy()) {
                if (spaceTime.length >= 2) {
                    //此处简单化，只有两波所需时间两种！！！
                    curUseSpTime = spaceTime[1];//第一波除外其他均为spaceTime【1】秒
                }
                if (surplusTimes > 0) {
                    startTime = System.currentTimeMillis();
                } else {
                    startTime = 0;//为方便显示
                }
                showTime = true;
            }
        }
        checkFail();
    }


    /**
     * Only targetType 2 can fail. Any enemy not in STATE_DIED whose position lies in targetRect
     * stops the mode and moves the camera focus to that enemy.
     */
    private void checkFail() {
        //敌人进入目标区域时任务失败
        if (targetType == 1) {
            return;
        } else if (targetType == 2) {
            for (int i = 0; i < Enemy.enemyVc.size(); i++) {
                Enemy enemy = (Enemy)Enemy.enemyVc.elementAt(i);
                if (enemy.actState == MySprite.STATE_DIED) {
                    continue;
                }
                if (MyTools.checkPointArea(enemy.xPosition, enemy.yPosition, targetRect)) {
                    enatkRun = false;
                    SceneCanvas.self.game.gameState = Game.GAME_ENATKFAIL;
                    Scene.setControlFocusBySprite(enemy, Data.player.speed, false);
                    return;
                }
            }
        }
    }


    public void failPaint(Graphics g) {
        if (targetType == 2) {
            // One step per frame: 0 waits until the camera reaches the focused enemy and builds
            // the menu, 1 raises the message once, 2 draws the menu whenever no message is open.
            if (failStep == 0) {
                if (SceneCanvas.self.game.scene.focusAtTarget()) {
                    String[] diedItem = {"读取存档", "回主菜单"};
                    diedSp = new MyTools.SelectPan(diedItem);
                    failStep++;
                }
            } else if (failStep == 1) {
                Message.showInfoMsg("任务失败！");
                failStep++;
            } else if (failStep == 2) {
                if (!Message.inMsg()) {
                    diedSp.paint(g);
                }
            }
        }
    }

    public void failKey(int gameAction) {
        if (failStep == 2) {
            if (!Message.inMsg()) {
                if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE || gameAction == Canvas.KEY_NUM3) {
                    // Matched by label, so these strings must stay identical to those built in
                    // failPaint.
                    String str = diedSp.getSelect();
                    if (str.equals("读取存档")) {
                        Data.showRecord(false);
                    } else if (str.equals("回主菜单")) {
                        SceneCanvas.self.showMenu();
                    }
                } else if (gameAction == Canvas.UP || gameAction == Canvas.DOWN) {
                    diedSp.action(gameAction, false);
                }
            }
        }
    }

    private void runEnatkVc() {
        synchronized (lock) {
            if (enVc.size() > 0) {
                for (int i = 0; i < enVc.size(); i++) {
                    // Moves every queued enemy into the scene, then empties the queue inside the
                    // same lock so nothing exe adds in between is lost.
                    Enemy.addEnemyToArr((Enemy)enVc.elementAt(i));
                }
                enVc.removeAllElements();
            }
        }
    }

    private void addEnemyToEnatkVc(Enemy enemy) {
        synchronized (lock) {
            this.enVc.addElement(enemy);
        }
    }

    public void exe() {
        System.out.println("进攻模式：等待时间结束，加入怪物到场景！");
        short addHpPer = 0;
        if (UIChallenge.curChallengeNum > 0) {
            short index = GameData.getIndexByByte(GameData.Challenge_Num, UIChallenge.curChallengeNum);
            if (index >= 0) {
                // Each challenge level adds 50 percent; level 2 gives 100, so below a maxHp of 300
                // becomes 600 and hp is refilled to it.
                addHpPer = (short)(Data.challengeState[index] * 50);
                System.out.println("挑战模式中，增加怪物血量：" + addHpPer);
            }
        }
        // Example: addPos of 8 shorts gives two areas; with two enemy kinds and addAmount {3, 2}
        // the wave has 2 × (3 + 2) = 10 enemies.
        for (int i = 0; addPos != null && i < addPos.length - 3; i += 4) {
            for (int k = 0; k < enNumArr.length; k++) {
                for (int n = 0; n < addAmount[k]; n++) {
                    int enX = MyTools.getRandInt(addPos[i], addPos[i] + addPos[i + 2]);
                    int enY = MyTools.getRandInt(addPos[i + 1], addPos[i + 1] + addPos[i + 3]);
                    int dir = MyTools.getRandInt(0, 3);
                    Enemy enemy = new Enemy(enNumArr[k], enX, enY, dir, MyTools.Pool_Enatk);
                    if (addHpPer > 0) {
                        enemy.maxHp += enemy.maxHp * addHpPer / 100;
                        enemy.hp = enemy.maxHp;
                    }
                    //当目标为生存时，听力范围暂定为2000
                    if (targetType == 1) {
                        enemy.setHearingScope(2000);
                    }
                    //当目标为保护科学家时，将对应目标区域信息赋给怪物
                    else if (targetType == 2) {
                        enemy.setHearingScope(0);
                        enemy.setTargetRect(targetRect);
                    }
                    addEnemyToEnatkVc(enemy);
                }
            }
        }
        // Cleared only after every enemy is queued; run waits for this before treating an empty
        // queue with no live enemies as the end of the wave.
        inLoadEnemy = false;
    }

    public static void paintEnAtk(Graphics g, int x, int y) {
        if (model != null) {
            model.paint(g, x, y);
        }
    }

    public static void runData() {
        if (model != null) {
            model.run();
        }
    }

    public static void paintfail(Graphics g) {
        if (model != null) {
            model.failPaint(g);
        }
    }

    public static void keyFail(int gameAction) {
        if (model != null) {
            model.failKey(gameAction);
        }
    }

    public static void startEnAtk(byte num) {
        short index = GameData.getIndexByByte(GameData.EnAtk_Num, num);
        // A number for another scene is refused and leaves any running mode in place; a matching
        // one replaces a running mode without calling endEnAtk.
        if (index >= 0 && GameData.EnAtk_SceneNum[index] == SceneCanvas.self.game.scene.getCurSceneNum()) { //判断所在场景是否正确！
            model = new EnAtk(num);
        } else if (index < 0) {
            System.out.println("未找到该编号的进攻模式！ 编号：" + num);
        } else {
            System.out.println("此进攻模式不属于此场景！ 编号：" + num);
        }
    }

    public static void endEnAtk() {
        if (model != null) {
            // Clears the Pool_Enatk pool every spawned enemy was created with, then drops the
            // instance so every static entry point becomes a no-op.
            MyTools.clearPool(MyTools.Pool_Enatk);
            model = null;
            System.out.println("结束进攻模式！");
        }
    }

    public static boolean inEnAtk() {
        return model != null;
    }
}
