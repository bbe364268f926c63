package mobi.alriro.ffplayerlib.touchsticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import lib.image.bitmap.util.ImageViewRecycler;
import mobi.alriro.ffplayerlib.core.Part;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.ffplayerlib.mementos.TouchAnimPartMemento;
import mobi.alriro.ffplayerlib.mementos.TouchAnimPartMemento.TouchData;

/**
 * A touch or playback-driven effect: each touch (finger position in view pixels, playback time in
 * ms) spawns AnimImage sprites whose times are relative to startTime and whose coordinates are in
 * the canvasWidth x canvasHeight space of the view it was made in. The instances of a class share
 * their bitmaps, counted by add/delCreateObjectRecord. Touches come on the UI thread while the
 * export draws on its own, so the lists are copy-on-write.
 */
public abstract class AbsTouchAnimPart implements Part, ObjectOriginator {
    /** Live instances per class. */
    private static final Map<Class<?>, Integer> createObjectRecords = new HashMap<>();

    protected Context context;
    protected Random random = new Random();
    protected long startTime;
    protected long endTime;
    protected long duration;
    protected float canvasWidth;
    protected float canvasHeight;
    protected long lastAddTime;
    protected long lastAddTime2;
    protected boolean isFirst = true;
    protected List<AnimImage> animImages = new CopyOnWriteArrayList<>();
    protected List<TouchData> touchDataList = new CopyOnWriteArrayList<>();
    private boolean released;
    private final long originatorMark = System.currentTimeMillis();

    public AbsTouchAnimPart(Context context, long startTime) {
        this.context = context;
        this.startTime = startTime;
        this.endTime = startTime;
    }

    protected abstract void onTouch(float x, float y, long time);

    /** Frees what the part holds; runs once, from release. */
    public abstract void onRelease();

    /** Feeds one touch at playback time `time`; frame effects get (0, 0) on every tick. */
    public void touch(float x, float y, long time) {
        touchDataList.add(new TouchData(x, y, time));
        onTouch(x, y, time);
    }

    /**
     * Draws every sprite whose window holds the time since the part's start, scaled from the view
     * the part was made in to this canvas. The canvas is restored before returning.
     */
    public void onDraw(Canvas canvas, long time) {
        long partTime = time - startTime;
        int count = canvas.save();
        if (canvasWidth > 0) {
            float scale = canvas.getWidth() / canvasWidth;
            canvas.scale(scale, scale);
        }
        for (AnimImage animImage : animImages) {
            if (animImage.getStartTime() <= partTime && partTime <= animImage.getEndTime()) {
                animImage.draw(canvas, partTime - animImage.getStartTime());
            }
        }
        canvas.restoreToCount(count);
    }

    /** A length given on a 1080-wide reference, in this part's canvas pixels. */
    protected int getIValueFromRelative(float value) {
        return Math.round(canvasWidth * value / 1080f);
    }

    protected float getFValueFromRelative(float value) {
        return canvasWidth * (value / 1080f);
    }

    protected Bitmap getImageFromAssets(String assetPath) {
        return ImageViewRecycler.loadBitmap(context.getResources(), assetPath);
    }

    /** Counts one more live instance of the class; true for the first, which loads the shared bitmaps. */
    protected boolean addCreateObjectRecord(Class<?> cls) {
        synchronized (createObjectRecords) {
            Integer count = createObjectRecords.get(cls);
            int now = count == null ? 1 : count + 1;
            createObjectRecords.put(cls, now);
            return now == 1;
        }
    }

    /** Counts one live instance less; true for the last, which frees the shared bitmaps. */
    protected boolean delCreateObjectRecord(Class<?> cls) {
        synchronized (createObjectRecords) {
            Integer count = createObjectRecords.get(cls);
            if (count == null || count <= 0) {
                return false;
            }
            createObjectRecords.put(cls, count - 1);
            return count == 1;
        }
    }

    /**
     * Runs onRelease once: a part can sit in two of the project's lists and be released from both,
     * and a second count would free bitmaps that another live part still draws.
     */
    public void release() {
        synchronized (this) {
            if (released) {
                return;
            }
            released = true;
        }
        onRelease();
    }

    @Override
    public boolean contains(long time) {
        return startTime <= time && time <= endTime;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setCanvasWidth(float canvasWidth) {
        this.canvasWidth = canvasWidth;
    }

    public void setCanvasHeight(float canvasHeight) {
        this.canvasHeight = canvasHeight;
    }

    @Override
    public TouchAnimPartMemento createMemento() {
        TouchAnimPartMemento memento = new TouchAnimPartMemento();
        memento.setTouchStickerAnimType(getClass().getName());
        memento.setStartTime(startTime);
        memento.setEndTime(endTime);
        memento.setDuration(duration);
        memento.setCanvasWidth(canvasWidth);
        memento.setCanvasHeight(canvasHeight);
        memento.setTouchDataList(new ArrayList<>(touchDataList));
        return memento;
    }

    /**
     * Takes back the times and sizes, then replays the recorded touches: the sprites come back at
     * the same times, with new random paths.
     */
    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        if (!(memento instanceof TouchAnimPartMemento)) {
            return;
        }
        TouchAnimPartMemento m = (TouchAnimPartMemento) memento;
        startTime = m.getStartTime();
        endTime = startTime;
        duration = m.getDuration();
        canvasWidth = m.getCanvasWidth();
        canvasHeight = m.getCanvasHeight();
        animImages.clear();
        touchDataList.clear();
        isFirst = true;
        lastAddTime = 0;
        lastAddTime2 = 0;
        if (m.getTouchDataList() != null) {
            for (TouchData data : m.getTouchDataList()) {
                touch(data.x, data.y, data.time);
            }
        }
        endTime = m.getEndTime();
    }

    @Override
    public long getOriginatorMark() {
        return originatorMark;
    }

    /**
     * A new part of the class named by type (a class name from createMemento), started at 0 for
     * restoreFromMemento to fill; null for an unknown type.
     */
    public static AbsTouchAnimPart CreateTouchAnimPartFromType(Context context, String type) {
        try {
            Class<?> cls = Class.forName(type);
            if (!AbsTouchAnimPart.class.isAssignableFrom(cls)) {
                return null;
            }
            return (AbsTouchAnimPart) cls.getConstructor(Context.class, long.class).newInstance(context, 0L);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
