/*
 * Wraps a shared animation resource (Av) with a per-object playback cursor: the current action
 * (actID) and the frame within it. The navigation methods (nextAct, nextFrame, playTo, prevAct,
 * prevFrame, setAct, setFrame) move that cursor. Painting and the hit-box getters pass the cursor,
 * the layer position and the horizontal mirror flag on to Av. readFile or setAv must supply an Av
 * first. Until then, most getters return null or 0 and painting draws nothing.
 */
import javax.microedition.lcdui.Graphics;

public class Animate extends MyLayer{
    public Av av;
    private short actID;
    private short frame;
    /**
     * Lazy cache for getFirstFrameBlock. Neither setAv nor readFile resets it.
     */
    short[] firstFrameBlock;
    /**
     * hMirror is passed to the pool when loading and to every getRectBox call, so it should be set
     * before readFile. afterLast is raised by nextFrame at the end of a non-repeating action and
     * cleared by setAct, setAv and setFrame.
     */
    boolean hMirror, vMirror, afterLast;
    public int getActID() {
        return actID;
    }

    public int getActLength() {
        return av != null ? av.getActLength() : 0;
    }

    @Override
    public short[] getBlock(int staticType) {
        return getBlock(actID, frame, staticType, xPosition, yPosition);
    }
    public short[] getBlock(int staticType, int offx, int offy) {
        return getBlock(actID, frame, staticType, offx, offy);
    }

    /**
     * Returns the rectangles of one type for any action and frame at the given origin, so callers
     * can test a pose without moving the cursor.
     */
    public short[] getBlock(int actionID, int frameID, int staticType, int offx, int offy) {
        return av != null ? av.getRectBox(actionID, frameID, offx, offy, staticType, hMirror) : null;
    }

    public short[] getBlockByActFrame(int actionID, int frameID, int staticType) {
        return av != null ? av.getRectBox(actionID, frameID, xPosition, yPosition, staticType, hMirror) : null;
    }

    public short[] getBlockByFrame(int frameID, int staticType) {
        return av != null ? av.getRectBox(frameID, xPosition, yPosition, staticType, hMirror) : null;
    }

    public short[] getBlockByFrameEx(int frameID, int staticType, int offx, int offy) {
        return av != null ? av.getRectBox(frameID, offx, offy, staticType, hMirror) : null;
    }

    public short[] getCurrentSize() {
        return av != null ? av.getCurrentSize(actID, frame) : null;
    }

    public short[] getCurrentSize(int actionID, int frameID) {
        return av != null ? av.getCurrentSize(actionID, frameID) : null;
    }

    public String getFilepath() {
        return av != null ? av.filepath : null;
    }

    /**
     * Built on the first call from frame 0 with type 0 at the local origin, then reused.
     */
    public short[] getFirstFrameBlock() {
        if (firstFrameBlock == null) {
            firstFrameBlock = getBlockByFrameEx(0, 0, 0, 0);
        }
        return firstFrameBlock;
    }

    public int getFrame() {
        return frame;
    }

    public int getFrameLength() {
        return actID >= 0 && av != null ? av.getFrameLength(actID) : 0;
    }

    /**
     * The guard tests the current actID field, while the lookup uses the actionID argument.
     */
    public int getFrameLength(int actionID) {
        return actID >= 0 && av != null ? av.getFrameLength(actionID) : 0;
    }

    public short[] getLocalRectBox(int staticType) {
        return av != null ? av.getRectBox(actID, frame, 0, 0, staticType, hMirror) : null;
    }

    /**
     * Returns Av's bounding box as x, y, w, h. When mirrored, x becomes the negated right edge: b
     * = {10, 5, 20, 30} gives {-30, 5, 20, 30}.
     */
    @Override
    public short[] getMaxSize(){
        short[] a = null;
        if(!hMirror)
            a = av.getMaxSize();
        else{
            // 水平镜像时以原点为轴翻转X
            short []b = av.getMaxSize();
            a = new short[]{(short) - (b[0] + b[2]), b[1], b[2], b[3]};
        }
        return a;
    }

    /**
     * Moving to another action always restarts at frame 0. On the last action without repeat,
     * nothing changes.
     */
    public void nextAct(boolean repeat) {
        if (actID < getActLength() - 1) {
            actID++;
            frame = 0;
        } else if (repeat) {
            actID = 0;
            frame = 0;
        }

    }

    /**
     * Example: with 4 frames at frame 3, repeat false leaves frame at 3 and sets afterLast, which
     * callers can poll to detect the end.
     */
    public void nextFrame(boolean repeat) {
        if (frame < getFrameLength(actID) - 1) {
            frame++;
        } else if (repeat) {
            frame = 0;
        } else {
            afterLast = true;
        }
    }
    @Override
    public void paint(Graphics g) {
        if (visible && av != null) {
            av.paint(g, actID, frame, xPosition, yPosition, hMirror);
        }
    }

    /**
     * These overloads take mirror flags from the caller and ignore the hMirror field. The offset
     * overload narrows the position to short.
     */
    public void paint(Graphics g, boolean hMirror){
        paint(g, hMirror, false);
    }

    public void paint(Graphics g, boolean hMirror, boolean vMirror){
        if(visible && av != null)
            av.paint(g, actID, frame, xPosition, yPosition, hMirror, vMirror);
    }

    public void paint(Graphics g, int offx, int offy){
        if(visible && av != null)
            av.paint(g, actID, frame, (short)offx, (short)offy, hMirror);
    }

    /**
     * Debug overlay. Each array holds consecutive x, y, w, h groups for box types 1, 2 and 3,
     * drawn in red, blue and magenta.
     */
    @Override
    public void paintBlock(Graphics g){
        short[] a = getBlockByActFrame(getActID(), getFrame(), 1);
        g.setColor(0xff0000);
        for(int i = 0; a != null && i < a.length; i += 4){
            g.drawRect(a[i], a[i + 1], a[i + 2], a[i + 3]);
        }
        a = getBlockByActFrame(getActID(), getFrame(), 2);
        g.setColor(0xff);
        for(int i = 0; a != null && i < a.length; i += 4){
            g.drawRect(a[i], a[i + 1], a[i + 2], a[i + 3]);
        }
        a = getBlockByActFrame(getActID(), getFrame(), 3);
        g.setColor(0xff00ff);
        for(int i = 0; a != null && i < a.length; i += 4){
            g.drawRect(a[i], a[i + 1], a[i + 2], a[i + 3]);
        }
    }

    /**
     * 播放到指定帧
     * @param targetFrame 播放到指定帧
     * @param direction 指定播放方向
     */
    public void playTo(int targetFrame, byte direction) {
        // Moves one step of direction per call, wrapping at either end, and stops once frame
        // equals targetFrame. Example: with 5 frames at frame 4 and direction 1, frame becomes 0.
        // A direction of 0 never moves.
        if (frame != targetFrame) {
            if (direction > 0) {
                if (frame < getFrameLength(getActID()) - 1) {
                    frame += direction;
                } else {
                    frame = 0;
                }
            } else if (direction < 0) {
                if (frame > 0) {
                    frame += direction;
                } else {
                    frame = (short)(getFrameLength(getActID()) -1);
                }
            }
        }
    }

    /**
     * Unlike nextAct, the frame index is kept as it is.
     */
    public void prevAct(boolean repeat) {
        if (actID > 0) {
            actID--;
        } else if (repeat) {
            actID = (short)(getActLength() - 1);
        }
    }

    public void prevFrame(boolean repeat) {
        if (frame > 0) {
            frame--;
        } else if (repeat) {
            frame = (short)(getFrameLength(actID) - 1);
        }
    }

    /**
     * Each overload takes its Av from Pool keyed by the path and the mirror flag, then reports
     * whether one was found.
     */
    public boolean readFile(String filepath) {
        av = Pool.getAvFromPool(filepath, hMirror);
        return av != null ? true : false;
    }

    public boolean readFile(String filepath, int bundleIndex) {
        av = Pool.getAvFromPool(filepath, hMirror, bundleIndex);
        return av != null ? true : false;
    }

    public boolean readFile(String filepath, String path) {
        av = Pool.getAvFromPool(filepath, path, hMirror);
        return av != null ? true : false;
    }

    public boolean readFile(String filepath, String path, int bundleIndex) {
        av = Pool.getAvFromPool(filepath, path, hMirror, bundleIndex);
        return av != null ? true : false;
    }

    public boolean readFile(String filepath, String path, String[] imgPaths, String[] depaths, int bundleIndex) {
        return readFile(filepath, path, imgPaths, depaths, null, null, bundleIndex);
    }

    /**
     * @param depaths:					过滤色的地址
     * @param imgPaths:					过滤色所对应图片地址
     * @param substitutionColor:		图片颜色过滤替换前的色值
     * @param substitutedColor:			图片颜色过滤替换后的色值
     * @param bundleIndex:				加载AV的批次索引号
     */
    public boolean readFile(String filepath, String path, String[] imgPaths, String[] depaths, int substitutionColor[], int substitutedColor[], int bundleIndex) {
        // With no colour substitution the pooled Av is used. Otherwise a private Av is loaded and
        // recoloured, and success depends only on av.readFile.
        if(substitutionColor == null && substitutedColor == null){
            av = Pool.getAvFromPool(filepath, path, imgPaths, depaths, null, null, -1, false, false, bundleIndex);
            return av != null ? true : false;
        } else {
            av = new Av();
            if(av.readFile(filepath)){
                av.loadImages(path, imgPaths, depaths, substitutionColor, substitutedColor, hMirror, bundleIndex);
                return true;
            }
        }
        return false;
    }

    /**
     * The directory is the prefix up to and including the last slash: "res/a/b.av" gives "res/a/".
     * No slash, or a slash only at index 0, leaves path null.
     */
    public boolean readFile(String filepath, String[] imgPaths, String[] depaths, int bundleIndex) {
        int index = filepath.lastIndexOf('/');
        String path = null;
        if( index != -1 && index >0){
            path = filepath.substring(0, index + 1);
        }
        return readFile(filepath, path, imgPaths, depaths, null, null, bundleIndex);
    }

    public void setAct(int index) {
        afterLast = false;
        // Negative indexes are ignored. An index past the last action keeps the old actID, but the
        // frame clamp still runs. Example: frame 6 with a 4-frame action becomes 3. An action with
        // no frames leaves the frame untouched.
        if(index >= 0){
            if (index <= getActLength() - 1) {
                actID = (short) index;
            }
            if (frame > getFrameLength(actID) - 1 &&getFrameLength(actID) - 1 >= 0) {

                frame = (short) (getFrameLength(actID) - 1);
            }
        }
    }

    public void setAv(Av av) {
        afterLast = false;
        this.av = av;
    }

    public void setFrame(int index) {
        afterLast = false;
        // Out-of-range indexes are ignored, apart from clearing afterLast.
        if( index>=0 && index <= getFrameLength(actID)-1){
                this.frame = (short) index;			
        }
    }
}
