package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.LinkedHashMap;
import java.util.Map;

import lib.image.bitmap.util.ImageViewRecycler;
import mobi.alriro.ffplayerlib.core.Part;
import mobi.alriro.ffplayerlib.mementos.FramePartMemento;
import mobi.alriro.ffplayerlib.mementos.FramePartType;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.ffplayerlib.player.AppContextHolder;

/**
 * A frame drawn over the video between startTime and endTime (playback ms). frameWidth and
 * frameHeight are the size of the preview it was built for; phoneWidth is the screen width.
 * DrawFrameView and the export renderer call draw only while contains(time) holds.
 */
public abstract class FramePart implements Part, ObjectOriginator {
    protected int phoneWidth;
    protected long startTime;
    protected long endTime;
    protected float frameWidth;
    protected float frameHeight;
    protected Bitmap frameBmp;
    protected Paint mPaint;
    /** The FrameRes path this part was made from; the tracks match it against the resources. */
    protected String path;
    private final long originatorMark = System.currentTimeMillis();

    public FramePart(int phoneWidth, long startTime, long endTime, float frameWidth, float frameHeight) {
        this.phoneWidth = phoneWidth;
        this.startTime = startTime;
        this.endTime = endTime;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    public abstract FramePart copy();

    public abstract FramePart copy(long startTime, long endTime);

    public abstract void draw(Canvas canvas, long time);

    /**
     * Drops this part's bitmap reference. It does not recycle it: several parts point frameBmp at
     * bitmaps shared by their class and free those themselves.
     */
    public void release() {
        frameBmp = null;
    }

    /** Decodes an asset; null when it is missing. */
    protected Bitmap getImageFromAssets(String assetPath) {
        return ImageViewRecycler.loadBitmap(AppContextHolder.context.getResources(), assetPath);
    }

    @Override
    public boolean contains(long time) {
        return startTime <= time && time <= endTime;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setFrameWidth(float frameWidth) {
        this.frameWidth = frameWidth;
    }

    public void setFrameHeight(float frameHeight) {
        this.frameHeight = frameHeight;
    }

    public void setFrameSize(float frameWidth, float frameHeight) {
        setFrameWidth(frameWidth);
        setFrameHeight(frameHeight);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public FramePartMemento createMemento() {
        FramePartMemento memento = new FramePartMemento();
        memento.setFramePartType(TYPES.get(getClass()));
        memento.setStartTime(startTime);
        memento.setEndTime(endTime);
        memento.setPhoneWidth(phoneWidth);
        memento.setFrameWidth(frameWidth);
        memento.setFrameHeight(frameHeight);
        memento.setPath(path);
        return memento;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        if (memento instanceof FramePartMemento) {
            FramePartMemento m = (FramePartMemento) memento;
            startTime = m.getStartTime();
            endTime = m.getEndTime();
            phoneWidth = m.getPhoneWidth();
            frameWidth = m.getFrameWidth();
            frameHeight = m.getFrameHeight();
            path = m.getPath();
        }
    }

    @Override
    public long getOriginatorMark() {
        return originatorMark;
    }

    /** The part classes that a memento can rebuild, by type. */
    private static final Map<Class<? extends FramePart>, FramePartType> TYPES = new LinkedHashMap<>();

    static {
        TYPES.put(GifFramePart.class, FramePartType.GIF_FRAME);
        TYPES.put(MonochGifFramePart.class, FramePartType.MONOCH_GIF_FRAME);
        TYPES.put(DropGifFramePart.class, FramePartType.DROP_GIF_FRAME);
        TYPES.put(HWMaskFramePart.class, FramePartType.HW_MASK);
        TYPES.put(BatHWMaskFramePart.class, FramePartType.BAT_HW_MASK);
        TYPES.put(SkullHWMaskFramePart.class, FramePartType.SKULL_HW_MASK);
        TYPES.put(SpiderHWMaskFramePart.class, FramePartType.SPIDER_HW_MASK);
        TYPES.put(PumpkinHWMaskFramePart.class, FramePartType.PUMPKIN_HW_MASK);
        TYPES.put(BoneHWMaskFramePart.class, FramePartType.BONE_HW_MASK);
        TYPES.put(SpiderMoveHWMaskFramePart.class, FramePartType.SPIDER_MOVE_HW_MASK);
        TYPES.put(AntMoveHWMaskFramePart.class, FramePartType.ANT_MOVE_HW_MASK);
        TYPES.put(WitchHWMaskFramePart.class, FramePartType.WITCH_HW_MASK);
        TYPES.put(GhostHWMaskFramePart.class, FramePartType.GHOST_HW_MASK);
        TYPES.put(OpenScreenFramePart.class, FramePartType.OPEN_SCREEN);
        TYPES.put(Open2ScreenFramePart.class, FramePartType.OPEN2_SCREEN);
        TYPES.put(CloseScreenFramePart.class, FramePartType.CLOSE_SCREEN);
        TYPES.put(Close2ScreenFramePart.class, FramePartType.CLOSE2_SCREEN);
        TYPES.put(FilmScreenFramePart.class, FramePartType.FILM_SCREEN);
    }

    /**
     * A new empty part of the type, to be filled by restoreFromMemento; null for none. Gif parts
     * take the application context, the others nothing.
     */
    public static FramePart CreateFramePartFromType(FramePartType type) {
        for (Map.Entry<Class<? extends FramePart>, FramePartType> entry : TYPES.entrySet()) {
            if (entry.getValue() == type) {
                try {
                    Class<? extends FramePart> cls = entry.getKey();
                    if (GifFramePart.class.isAssignableFrom(cls)) {
                        return cls.getConstructor(Context.class).newInstance(AppContextHolder.context);
                    }
                    return cls.getConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return null;
    }
}
