/*
 * Holds the player's online account, the tally of the current survival challenge and the
 * leaderboard screen, all as static state. A run calls initExistData, then updataExistData for
 * each enemy killed and addExistReliveCount for each revive; uploadScore checks login, phone
 * number and whether the score beats topScore before passing a tab-separated report to NetPay.
 * Each NetPay request records a pending service code through startService, endService with the
 * same code clears it, and paintInService animates a progress strip meanwhile. initRankingData
 * parses the server reply and builds the ScrollPan that paintRanking and keyRanking use until
 * clearRankingData; save and load keep the account fields in a record store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class NetCenter {
    /**
     * Passed as the game identifier in every NetPay call made here.
     */
    private static String gameID = "057";
    /**
     * An empty username means not logged in; checkLogin relies on this.
     */
    private static String username;
    private static String password;
    private static String nickName;
    private static String phonenumber;
    
    private static int existScore;
    /**
     * One counter per entry of GameData.Enemy_Num, same index; null until initExistData, and
     * clearExistData uses null to mean there is nothing to clear.
     */
    private static short[] existCount;
    private static short existReliveCount;
    private static long existStartTime;
    
    private static StringBuffer serviceSb;
    /**
     * Zero means no request pending; otherwise it holds the code given to startService (8, 9 or 14
     * here).
     */
    private static short serviceAct;
    
    /**
     * Each row is a tab-split line: column 0 is the rank, 1 and 2 the names (2 shown unless it is
     * "0"), 3 the score.
     */
    private static String[][] rankingData;
    private static short myRanking;
    private static int myScore;
    /**
     * True when the player's own rank needs a separate strip under the list because the rows
     * received do not cover it.
     */
    private static boolean myNeedDraw;
    
    private static int myRankingX, myRankingY;
    private static int myRankingW, myRankingH;
    
    private static ScrollPan rankingPan;
    
    private static String NetRecordName = Config.rmsName[0] + "net";
    
    static {
        // Starting every field as "" lets checkLogin and uploadScore call equals on them before
        // load or updUserInfo runs.
        username = "";
        password = "";
        nickName = "";
        phonenumber = "";
        serviceSb = new StringBuffer("");
    }
    
    public static String[] getUserInfo(){
        return new String[]{username, password, nickName, phonenumber};
    }
    
    public static int getExistScore(){
        return existScore;
    }
    
    /**
     * Must run before updataExistData, because existCount is only allocated here, sized to the
     * enemy table.
     */
    public static void initExistData(){
        existScore = 0;
        existReliveCount = 0;
        existCount = new short[GameData.Enemy_Num.length];
        existStartTime = System.currentTimeMillis();
    }
    
    /**
     * Adds that enemy's score to the running total and counts one more kill of its type.
     */
    public static void updataExistData(short enNum){
        short index = GameData.getIndexByShort(GameData.Enemy_Num, enNum);
        existScore += GameData.Enemy_Score[index];
        existCount[index]++;
    }
    
    public static void addExistReliveCount(){
        existReliveCount++;
    }
    
    /**
     * Resets the tally only once; a second call finds existCount null and does nothing.
     */
    public static void clearExistData(){
        if (existCount != null) {
            existScore = 0;
            existReliveCount = 0;
            existCount = null;
            existStartTime = 0;
        }
    }
    
    public static long getExistStartTime(){
        return existStartTime;
    }
    
    /**
     * Checks run in order: login, then a filled phone number, then the score itself. A negative
     * score is refused as invalid, zero is refused, and a score not above topScore is refused too;
     * for example existScore 120 with topScore 150 only shows the refusal message.
     */
    public static void uploadScore(NetPay np, int topScore){
        if(checkLogin()){
            if(phonenumber.equals("")){
                Message.showOperateMsg("您个人资料中的电话号码尚未填写，无法上传积分，是否现在去完善个人资料？", Message.OPERATE_UserZone);
            }else{
                boolean needUpLoad = true;
                StringBuffer promptStr = new StringBuffer();
                if(existScore < 0){
                    needUpLoad = false;
                    promptStr.append("本次挑战积分无效，无法上传。");
                }else if(existScore == 0){
                    needUpLoad = false;
                    promptStr.append("本次挑战积分为0，无法上传。");
                }else{
                    if(existScore <= topScore){
                        needUpLoad = false;
                        promptStr.append("本次挑战积分" + existScore + "，未高于您之前的最高积分"+ topScore + "，无法上传。");
                    }
                }
                
                if(needUpLoad){
                    // The cid application property is sent along; "00" stands in when it is not
                    // set.
                    String cid = Main.self.getAppProperty("cid");
                    if(cid == null) cid = "00";
                    // The report is "data:", one line per enemy type killed (number, name, score
                    // per kill, kill count, tab-separated), then "dataEnd", the revive count and
                    // the start and end times.
                    StringBuffer sb = new StringBuffer();
                    sb.append("data:\r\n");
                    // The null check lets an upload after clearExistData send an empty data block
                    // instead of failing.
                    for(int i=0;existCount!=null&&i<existCount.length;i++){
                        if(existCount[i]>0){
                            sb.append(GameData.Enemy_Num[i] + "\t");
                            sb.append(GameData.Enemy_Name[i] + "\t");
                            sb.append(GameData.Enemy_Score[i] + "\t");
                            sb.append(existCount[i]);
                            sb.append("\r\n");
                        }
                    }
                    sb.append("dataEnd\r\n");
                    sb.append("relive=" + existReliveCount + "\r\n");
                    sb.append("startTime=" + MyTools.getDate(existStartTime)+"\r\n");
                    sb.append("endTime=" + MyTools.getDate());
                    System.out.println(sb.toString());
                    np.uploadScoreEx(username, password, gameID, 1, existScore, cid, sb.toString(), 1);
                    // Marks the request pending so the in-service strip shows until
                    // endService(14).
                    startService(14);
                }else{
                    Message.showInfoMsg(promptStr.toString());
                }
            }
        }else{
            Message.showOperateMsg("登录逍遥游后才可上传积分，您还未登录，是否马上登录？", Message.OPERATE_UserZone);
        }
    }
    
    public static void queryRanking(NetPay np){
        // Works without login; the possibly empty username is sent as is.
        np.queryRanking(gameID, 1, username, 1, 10);
        startService(8);
    }
    
    public static void queryScore(NetPay np){
        if(checkLogin()){
            np.queryScore(gameID, username, password, 1);
            startService(9);
        }else{
            Message.showOperateMsg("登录逍遥游后才可上传积分，您还未登录，是否马上登录？", Message.OPERATE_UserZone);
        }
    }
    
    /**
     * Only asks for confirmation, through a dialog tagged OPERATE_RequestUploadScore; nothing is
     * uploaded here.
     */
    public static void requestUploadScore(){
        if(checkLogin()){
            Message.showOperateMsg("上传积分成功将结束生存挑战，确定上传吗？", Message.OPERATE_RequestUploadScore);
        }else{
            Message.showOperateMsg("登录逍遥游后才可上传积分，您还未登录，是否马上登录？", Message.OPERATE_UserZone);
        }
    }
    
    /**
     * Overwrites any pending code, so an older request's endService call no longer matches and is
     * ignored.
     */
    private static void startService(int act){
        serviceAct = (short)act;
    }
    
    /**
     * A mismatched code leaves the marker alone, so a reply to an earlier request cannot hide the
     * strip of a newer one.
     */
    public static void endService(int act){
        if(serviceAct == act){
            serviceAct = 0;
        }
    }
    
    public static boolean inService(){
        return serviceAct != 0;
    }
    
    /**
     * Draws a translucent strip two text rows above the bottom, with the label centred and the
     * dots starting at its right edge. Every third threadStep the dots grow by one until there are
     * four, and the next step empties them, giving a five-state cycle.
     */
    public static void paintInService(Graphics g){
        if(inService()){
            short x = 0;
            short w = SceneCanvas.self.width;
            short h = Tools.FONT_ROW_SPACE;
            short y = (short)(SceneCanvas.self.height - Tools.FONT_ROW_SPACE * 2);
            MyTools.fillAlphaRect(g, x, y, w, h, 0xffffff, 70);
            g.setColor(0xab0000);
            g.drawString("服务器交互中", SceneCanvas.self.width/2, y, Graphics.HCENTER | Graphics.TOP);
            g.drawString(serviceSb.toString(), SceneCanvas.self.width/2 + Tools.myFont.stringWidth("服务器交互中")/2, y, Graphics.LEFT | Graphics.TOP);
            if (SceneCanvas.self.threadStep % 3 == 0){
                if (serviceSb.length() < 4) {
                    serviceSb.append(".");
                } else {
                    serviceSb = new StringBuffer("");
                }
            }
        }
    }
    
    /**
     * Persists at once, so the new account survives a restart.
     */
    public static void updUserInfo(String user, String pass, String nick, String phone){
        username = user;
        password = pass;
        nickName = nick;
        phonenumber = phone;
        save();
    }
    
    public static boolean checkLogin(){
        return !username.equals("");
    }
    
    /**
     * Rows come from the lines between "rank:" and "rankEnd". The player's own rank and score are
     * read only when logged in; otherwise the values left by clearRankingData, zero, remain.
     */
    public static void initRankingData(String str){
        rankingData = Tools.getStrLineArrEx2(str, "rank:", "rankEnd", null, "\t");
        if(checkLogin()){
            myRanking = Tools.getShortProperty(str, "yourRank");
            myScore = Tools.getIntProperty(str, "yourScore");
        }
        // A rank of 0 means unranked, and ranks above 10 fall outside the rows shown, so both need
        // the extra strip.
        myNeedDraw = checkLogin() && (myRanking > 10 || myRanking == 0);
        myRankingX = 5;
        myRankingW = SceneCanvas.self.width - myRankingX*2;
        myRankingH = Tools.FONT_ROW_SPACE;
        // With height 320 and row space 20, the strip sits at 320 - 20 - 10 - 20 = 270, just above
        // the soft-key labels.
        myRankingY = SceneCanvas.self.height - Tools.FONT_ROW_SPACE - 10 - myRankingH;
        int rankingPanX = myRankingX;
        int rankingPanW = myRankingW;
        int rankingPanY = UI.getTitleH();
        int rankingPanH = SceneCanvas.self.height - rankingPanY - Tools.FONT_ROW_SPACE - 10;
        // Shrinks the list by one row plus margin so it does not cover the own-rank strip.
        if(myNeedDraw){
            rankingPanH -= Tools.FONT_ROW_SPACE + 10;
        }
        rankingPan = new ScrollPan(ScrollPan.Type_DefinedList, rankingPanX, rankingPanY, rankingPanW, rankingPanH, 3, Tools.FONT_ROW_SPACE, Graphics.HCENTER | Graphics.TOP);
        for(byte i=0;rankingData!=null&&i<rankingData.length;i++){
            rankingPan.addItem(new RankingItem(i));
        }
    }
    
    /**
     * Draws nothing while no ranking has been received.
     */
    public static void paintRanking(Graphics g){
        if(rankingData != null){
            g.setColor(0x0d1927);
            g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
            UI.drawTitle(g, "挑战排行");
            if(rankingPan.getSize() > 0){
                rankingPan.paint(g);
            }else{
                g.setColor(0xffffff);
                // When the message is wider than the screen minus 20 pixels it is split over two
                // lines.
                if(Tools.myFont.stringWidth("还没人上榜呢，快来抢第一吧！") <= SceneCanvas.self.width - 20){
                    g.drawString("还没人上榜呢，快来抢第一吧！", SceneCanvas.self.width/2, SceneCanvas.self.height/2+Tools.FONT_ROW_SPACE, Graphics.HCENTER | Graphics.BOTTOM);
                }else{
                    g.drawString("还没人上榜呢", SceneCanvas.self.width/2, SceneCanvas.self.height/2+Tools.FONT_ROW_SPACE, Graphics.HCENTER | Graphics.BOTTOM);
                    g.drawString("快来抢第一吧！", SceneCanvas.self.width/2, SceneCanvas.self.height/2+Tools.FONT_ROW_SPACE*2, Graphics.HCENTER | Graphics.BOTTOM);
                }
            }
            if(myNeedDraw){
                g.setColor(0x1e1e1e);
                g.fillRect(myRankingX, myRankingY, myRankingW, myRankingH);
                g.setColor(0xc34141);
                // A score of 0 is taken to mean the player has never uploaded.
                if(myScore == 0){
                    g.drawString("你还未上传过积分", SceneCanvas.self.width/2, myRankingY, Graphics.HCENTER | Graphics.TOP);
                }else{
                    // Rank, name and score use the same three columns as RankingItem.paint so the
                    // strip lines up with the list.
                    g.drawString(myRanking+"", myRankingX + 15, myRankingY, Graphics.RIGHT | Graphics.TOP);
                    g.drawString(nickName.equals("")?username:nickName, myRankingX + Tools.myFont.stringWidth("999 "), myRankingY, Graphics.LEFT | Graphics.TOP);
                    g.drawString(myScore + "", SceneCanvas.self.width - myRankingX - 10, myRankingY, Graphics.RIGHT | Graphics.TOP);
                }
            }
            
            if(checkLogin()){
                UI.drawStrOR(g, UI.TYPE_OkReturn, "个人资料", "返回");
            }else{
                UI.drawStrOR(g, UI.TYPE_OkReturn, "登录", "返回");
            }
        }
    }
    
    /**
     * Ignores keys unless the ranking screen is active.
     */
    public static void keyRanking(int gameAction){
        if(rankingData != null){
            // FIRE acts like the left soft key.
            if(gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE){
                SceneCanvas.self.isDisplayableChange = true;
                // Opens the user zone whether or not the player is logged in; the soft-key label
                // only changes between login and profile.
                UserZone userzone = new UserZone(Main.self, SceneCanvas.self.width, SceneCanvas.self.height);
                userzone.start();
                Main.disp.setCurrent(userzone);
            }else if(gameAction == Canvas.UP || gameAction == Canvas.DOWN){
                // The selection is put on the first or last visible row before itemAction handles
                // the key, so the move starts from the edge of the visible window.
                if(gameAction == Canvas.UP){
                    rankingPan.setSelectIndex(rankingPan.getFirstRow());
                }else{
                    rankingPan.setSelectIndex(rankingPan.getFirstRow() + rankingPan.rows - 1);
                }
                rankingPan.itemAction(gameAction, false);
            }
        }
    }
    
    public static boolean inRanking(){
        if(rankingData != null){
            return true;
        }
        return false;
    }
    
    /**
     * Zeroing myRanking and myScore keeps a later logged-out initRankingData from showing stale
     * values.
     */
    public static void clearRankingData(){
        rankingData = null;
        rankingPan = null;
        myNeedDraw = false;
        myRankingY = myRankingX = myRankingW = myRankingH = 0;
        myRanking = 0;
        myScore = 0;
    }
    
    /**
     * Writes the four account strings in a fixed order that load must read back in the same order;
     * an IOException is only printed.
     */
    public static void save(){
        try{
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            
            Data.writeUTF(dos, username, "username");
            Data.writeUTF(dos, password, "password");
            Data.writeUTF(dos, nickName, "nickName");
            Data.writeUTF(dos, phonenumber, "phonenumber");
            

            System.out.println("------Net 存档-------");
            byte[] data = bos.toByteArray();
            if (data != null) {
                Data.writeByteToRms(NetRecordName, data);
                System.out.println("------存档完成,数据长度 : " + data.length + "------");
            } else {
                System.out.println("获取存储数据失败,数据为空！");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } 
    }
    
    /**
     * If no record exists, the current values, empty strings at start-up, stay unchanged.
     */
    public static void load(){
        try {
            System.out.println("------Net 取挡-------");
            byte[] data = Data.readByteFromRms(NetRecordName);
            if (data != null) {
                ByteArrayInputStream bis = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bis);
                
                username = Data.readUTF(dis, "username");
                password = Data.readUTF(dis, "password");
                nickName = Data.readUTF(dis, "nickName");
                phonenumber = Data.readUTF(dis, "phonenumber");
                
                System.out.println("------取挡完成,数据长度 : " + data.length + "------");
            } else {
                System.out.println("读取存档数据失败,数据为空！");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } 
    }
    
    /**
     * One leaderboard row; only the row index is used, and the other PanItem methods return fixed
     * placeholders.
     */
    static class RankingItem implements PanItem{
        private byte index;
        
        public RankingItem(byte index){
            this.index = index;
        }
        
        public int getId() {
            return 0;
        }
    
        public short getNum() {
            return 0;
        }
    
        public short getAmount() {
            return 0;
        }
    
        public String getName() {
            return null;
        }
    
        public void paint(Graphics g, int itemX, int itemY, boolean choose) {
            // The top three ranks get progressively darker grey backgrounds, and all other rows
            // share the darkest one.
            byte ranking = Tools.str2byte(rankingData[index][0]);
            if(ranking == 1){
                g.setColor(0x5e5e5e);
            }else if(ranking == 2){
                g.setColor(0x3c3c3c);
            }else if(ranking == 3){
                g.setColor(0x2d2d2d);
            }else{
                g.setColor(0x1e1e1e);
            }
            g.fillRect(itemX, itemY, rankingPan.xSize, rankingPan.ySize);
            
            // The logged-in player's own row is drawn in the same red as the own-rank strip.
            if(checkLogin() && ranking == myRanking){
                g.setColor(0xc34141);
            }else{
                g.setColor(0xffffff);
            }
            g.drawString(rankingData[index][0], itemX + 15, itemY, Graphics.RIGHT | Graphics.TOP);
            g.drawString(rankingData[index][2].equals("0")?rankingData[index][1]:rankingData[index][2], itemX + Tools.myFont.stringWidth("999 "), itemY, Graphics.LEFT | Graphics.TOP);
            g.drawString(rankingData[index][3], SceneCanvas.self.width - itemX - 10, itemY, Graphics.RIGHT | Graphics.TOP);
        }
        
    }
}
