/*
 * Shows one in-game dialog at a time, held in the static chat field: doChat builds it, paintChat
 * and keyChat pass each frame's drawing and key presses to it, and endChat advances the event
 * script and drops it. Speech and inner-thought dialogs parse an optional role id in front of the
 * text, look up that role's name and face, and place a text box beside the role's sprite when the
 * sprite is on screen, or at the bottom of the screen otherwise. Choice dialogs show a list and
 * push the chosen item's name onto the event manager's choose stack. Contents are drawn and keys
 * are handled only after the box's jump animation has finished.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Chat {
    public static final byte Type_Chat   = 0;// 聊天
    public static final byte Type_Heart  = 1;// 心里话
    public static final byte Type_Choose = 2;// 选择
    private static Chat      chat        = null;
    private byte             chatType;                      // 显示样式
    private short            roleId;                        // 该处为角色类型id
    private String           roleName;                      // 角色名
    private Image            roleFaceImg;                   // 角色头像
    private short            bgH;                           // 聊天时的背景窗口的高(像素)
    private short            bgY, bgX, bgW;                 // 聊天时的背景窗口的位置和宽度(像素)
    private short            choX, choY;                    // 聊天窗口指标尖角时,在屏幕上的位置
    private Image            chatCor;                       // 聊天窗口的指标尖角资源
    private byte             showImgIndex;                  // 聊天窗口指标尖角图片指标
    private int              showAnchor;                    // 聊天窗口指标尖角图片Anchor
    private boolean          chatRoleInScene;               // 选择聊天的角色在不在屏幕内
    private MyTools.JumpRect jumpRect;                      // 聊天背景窗口的跳跃绘制效果
    private ScrollText       chatScr;                       // 滚动文字
    private ScrollPan        chooseSp;                      // 选择界面

    /**
     * Any pending key is cleared first, so a press meant for the scene does not reach the new
     * dialog. When there is no content, the constructor calls endChat itself, which also clears a
     * dialog that is already showing.
     */
    private Chat(byte type, String[] content) {
        SceneCanvas.self.pressedKey = null;
        chatType = type;
        if (chatType == Type_Chat || chatType == Type_Heart) {
            String chatMsg = content[0];
            // The text before the first '.' is the role id. For example, "12.Hello" gives roleId
            // 12 and the message "Hello". Without a '.', roleId stays 0 and the whole string is
            // shown.
            int roleIdInStrIndex = chatMsg.indexOf(".");
            if (roleIdInStrIndex >= 0) {
                roleId = Tools.str2short(chatMsg.substring(0, roleIdInStrIndex));
                short roleIndex = GameData.getIndexByShort(Scene.Role_Num, roleId);
                chatMsg = chatMsg.substring(roleIdInStrIndex + 1);
                // The name and face are set only when the id is listed in Scene.Role_Num. An empty
                // face file entry means the role has no face.
                if (roleIndex >= 0) {
                    roleName = Scene.getRoleName(roleId);
                    short faceIndex = GameData.getIndexByShort(Scene.Face_RoleNum, roleId);
                    if (faceIndex >= 0 && !Scene.Face_File[faceIndex].equals("")) {
                        roleFaceImg = MyTools.loadImage(null, "/face/" + Scene.Face_File[faceIndex], MyTools.Pool_Scene, true);
                    }
                }
            }
            if (chatMsg != null) {
                MySprite role = Game.getSprite(roleId);
                boolean showChatRole = false;
                if (role != null) {
                    short[] windowPos = Scene.getWindowPos();
                    // The sprite counts as on screen when its map position lies inside the window,
                    // with the window's edges counted as inside.
                    if (role.xPosition >= windowPos[0] && role.xPosition <= windowPos[0] + SceneCanvas.self.width) {
                        if (role.yPosition >= windowPos[1] && role.yPosition <= windowPos[1] + SceneCanvas.self.height) {
                            showChatRole = true;
                        }
                    }
                }
                if (showChatRole) {
                    // 计算该winChat的实际大小
                    bgH = (short) (Tools.FONT_ROW_SPACE * 2 + 10);
                    bgY = 0;
                    bgX = 15;
                    bgW = (short) (SceneCanvas.self.width - bgX * 2);
                    // 计算聊天时框与选择角色的位置关系
                    choX = Scene.mapPosToScreenPosX(role.xPosition);
                    choY = Scene.mapPosToScreenPosY(role.getSpriteTop());
                    // 获得该winChat的资质图片(指向该chat发出方的尖角图片)
                    if (chatType == Type_Chat) chatCor = MyTools.loadImage(null, "/sys/chatcor.png", MyTools.Pool_Game, true);
                    else if (chatType == Type_Heart) chatCor = MyTools.loadImage(null, "/sys/chatcor2.png", MyTools.Pool_Game, true);
                    // 重新调整该聊天窗口位置
                    int maxH = 0;
                    // maxH is the free height needed above the pointer to fit the box above the
                    // role: the face height if there is a face, otherwise the box height.
                    if (roleFaceImg != null) maxH = roleFaceImg.getHeight();
                    else maxH = bgH;
                    // When the role is in the left half of the screen, the pointer is anchored
                    // LEFT, otherwise RIGHT. When the space above the pointer's middle is at least
                    // maxH, the box sits above the role. For example, with choY 100, a pointer 16
                    // px high and bgH 40, the box gets bgY = 100 - 40 - 8 + 1 = 53.
                    if (choX <= SceneCanvas.self.width / 2) {
                        if (choY - chatCor.getHeight() / 2 >= maxH) {
                            showImgIndex = 1;
                            showAnchor = Graphics.BOTTOM | Graphics.LEFT;
                            bgY = (short) (choY - bgH - chatCor.getHeight() / 2 + 1);
                        } else {
                            showImgIndex = 3;
                            showAnchor = Graphics.TOP | Graphics.LEFT;
                            // When there is no room above, the pointer moves down by half of the
                            // fourth value of the sprite's current animation size, and the box
                            // starts just below the pointer.
                            choY += role.ani.getCurrentSize()[3] / 2;
                            bgY = (short) (choY + chatCor.getHeight() / 2 - 1);
                        }
                    } else {
                        if (choY - chatCor.getHeight() / 2 >= maxH) {
                            showImgIndex = 0;
                            showAnchor = Graphics.BOTTOM | Graphics.RIGHT;
                            bgY = (short) (choY - bgH - chatCor.getHeight() / 2 + 1);
                        } else {
                            showImgIndex = 2;
                            showAnchor = Graphics.TOP | Graphics.RIGHT;
                            choY += role.ani.getCurrentSize()[3] / 2;
                            bgY = (short) (choY + chatCor.getHeight() / 2 - 1);
                        }
                    }
                    // The pointer is drawn only when chatRoleInScene is set. The jump style is 1
                    // for speech and 2 for inner thoughts.
                    chatRoleInScene = true;
                    if (chatType == Type_Chat) jumpRect = new MyTools.JumpRect(1, bgX, bgY, bgW, bgH,
                            showAnchor);
                    else if (chatType == Type_Heart) jumpRect = new MyTools.JumpRect(2, bgX, bgY, bgW, bgH,
                            showAnchor);
                } else {
                    bgH = (short) (Tools.FONT_ROW_SPACE * 3 + 10);
                    bgY = (short) (SceneCanvas.self.height - bgH - 3);
                    bgX = 3;
                    bgW = (short) (SceneCanvas.self.width - bgX * 2);
                    chatRoleInScene = false;
                    jumpRect = new MyTools.JumpRect(1, bgX, bgY, bgW, bgH, Graphics.HCENTER | Graphics.VCENTER);
                }
                // 拼装字符串
                StringBuffer sb = new StringBuffer();
                // The role name goes in front of the text inside a colour tag that ScrollText
                // reads.
                if (roleName != null) sb.append("<0xffff00" + roleName + ">：");
                sb.append(chatMsg);
                byte offX = 0;
                byte offW = 0;
                // The text area moves right by the face width so that it does not overlap the
                // face, which paint draws at the box's left edge.
                if (roleFaceImg != null) offW = offX = (byte) roleFaceImg.getWidth();
                chatScr = new ScrollText((byte) 3, bgX + offX + 5, bgY, bgW - offW - 10, bgH, 5);
                chatScr.addDoubleString(sb.toString(), "|", 20, 0xfafafa, 0x131a23);
                // Inner-thought dialogs are changed to Type_Chat here, so paint and keyPressed
                // treat both kinds the same way. They differ only in the pointer image and the
                // jump style chosen above.
                chatType = Type_Chat;
            } else {
                System.out.println("对话内容为空！");
                endChat();
            }
        } else if (chatType == Type_Choose) {
            // A choice list always uses the three-row box at the bottom of the screen.
            bgH = (short) (Tools.FONT_ROW_SPACE * 3 + 10);
            bgY = (short) (SceneCanvas.self.height - bgH - 3);
            bgX = 3;
            bgW = (short) (SceneCanvas.self.width - bgX * 2);
            if (content != null) {
                chooseSp = new ScrollPan(ScrollPan.Type_List, bgX + 5, bgY + 5, bgW - 10, bgH - 10, 0, Tools.FONT_ROW_SPACE,
                        Graphics.TOP | Graphics.HCENTER);
                chooseSp.addCommonStrItemArr(content);
                chatType = Type_Choose;
            } else {
                System.out.println("选择内容为空！");
                endChat();
            }
            // The jump rectangle is created even when the constructor has already ended the
            // dialog. doChat then drops this instance.
            jumpRect = new MyTools.JumpRect(3, bgX, bgY, bgW, bgH, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    private void paint(Graphics g) {
        // The background is drawn on every frame. Until jumpOver reports that the animation is
        // done, only the background appears.
        jumpRect.drawJumpBgRect(g);
        if (jumpRect.jumpOver()) {
            if (chatType == Type_Chat) {
                chatScr.paint(g);
                // chatCor is cut into cells of half its width and height. showImgIndex picks the
                // cell that points toward the role, and choX, choY place it.
                if (chatRoleInScene) Tools.drawClipImg(g, chatCor, chatCor.getWidth() / 2, chatCor.getHeight() / 2, showImgIndex, choX,
                        choY, showAnchor);
                if (roleFaceImg != null) g.drawImage(roleFaceImg, bgX + 1, bgY + bgH - 1, Graphics.BOTTOM | Graphics.LEFT);
            } else if (chatType == Type_Choose) {
                chooseSp.paint(g);
            }
        }
    }

    private void keyPressed(int gameAction) {
        // Keys pressed during the jump animation are ignored, not queued.
        if (jumpRect.jumpOver()) {
            if (chatType == Type_Chat) {
                // The left soft key, FIRE and KEY_NUM3 scroll the text, or close the dialog once
                // it is at the bottom.
                if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE || gameAction == Canvas.KEY_NUM3) {
                    // Confirming keys first scroll the text. A confirm press at the bottom of the
                    // text closes the dialog.
                    if (chatScr.isBottom()) endChat();
                    else chatScr.keyPressed(gameAction);
                }
            } else if (chatType == Type_Choose) {
                // DOWN and UP move the selection.
                if (gameAction == Canvas.DOWN || gameAction == Canvas.UP) {
                    // The selected item's name is pushed before endChat, so the script that runs
                    // next can read the choice.
                    chooseSp.itemAction(gameAction, true);
                } else if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE || gameAction == Canvas.KEY_NUM3) {
                    // 选择完毕
                    if (SceneCanvas.self.game.eventManager != null) SceneCanvas.self.game.eventManager.addChooseStack(chooseSp
                            .getSelectItemName());
                    endChat();
                }
            }
        }
    }

    public static void paintChat(Graphics g) {
        if (chat != null) chat.paint(g);
    }

    public static void keyChat(int gameAction) {
        if (chat != null) chat.keyPressed(gameAction);
    }

    /**
     * Replaces any dialog that is already showing. A dialog without content has already ended
     * itself in the constructor and is not kept.
     */
    public static void doChat(byte type, String[] content) {
        // The constructor may already have called endChat for empty content. The new dialog is
        // kept only when it built a text scroller or a choice list.
        Chat newChat = new Chat(type, content);
        if (newChat.chatScr != null || newChat.chooseSp != null) chat = newChat;
    }

    public static boolean inChat() {
        return (chat != null);
    }

    public static void endChat() {
        // Each dialog close, whether by key or for lack of content, advances the event script
        // before the dialog is cleared.
        SceneCanvas.self.game.eventManager.nextScript(3, 24);
        chat = null;
    }
}
