package nobo.svideop.animtext;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base of the text animations. It holds one CharAnim per visible character and builds each one's
 * start and end animators through the subclass hooks.
 */
public abstract class AnimText {

    /**
     * Length used when a subclass suggests none, and the duration until setDuration is called.
     */
    private static final long DEFAULT_TIME = 3000;

    protected List<CharAnim> charAnimList = new ArrayList<>();
    protected long startTime;
    protected long endTime;
    protected long time = DEFAULT_TIME;
    protected float width;
    protected float height;
    protected boolean isClip;

    /**
     * CharAnim has no way to drop its animators, and initAnimText runs again whenever the layout
     * is re-read, so each CharAnim is built only once.
     */
    private Set<CharAnim> builtCharAnims = new HashSet<>();

    public int getCharSize() {
        return charAnimList.size();
    }

    public CharAnim getCharAnimFromIndex(int index) {
        return charAnimList.get(index);
    }

    public void addCharAnim(CharAnim charAnim) {
        charAnimList.add(charAnim);
    }

    public void clearCharAnim() {
        charAnimList.clear();
        builtCharAnims.clear();
    }

    /**
     * Stores the text block size the animators are built from, then builds every CharAnim that
     * has not been built yet and puts it in its before-start state.
     */
    public void initAnimText(int width, int height) {
        this.width = width;
        this.height = height;
        isClip = isClipAnimText();
        for (int i = 0; i < charAnimList.size(); i++) {
            CharAnim charAnim = charAnimList.get(i);
            if (builtCharAnims.add(charAnim)) {
                iniStartCharAnimState(charAnim);
                onBuilderStartAnimation(charAnim, i);
                onBuilderEndAnimation(charAnim, i);
            }
        }
    }

    public void onDraw(Canvas canvas, long time) {
        for (CharAnim charAnim : charAnimList) {
            charAnim.onDraw(canvas, time);
        }
    }

    public long getSuggestedTime() {
        return DEFAULT_TIME;
    }

    public abstract long getStartAnimDuration();

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setDuration(long duration) {
        this.time = duration;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    protected abstract void iniDefaultCharAnimState(CharAnim charAnim);

    protected abstract void iniStartCharAnimState(CharAnim charAnim);

    protected abstract boolean isClipAnimText();

    protected abstract void onBuilderStartAnimation(CharAnim charAnim, int index);

    protected abstract void onBuilderEndAnimation(CharAnim charAnim, int index);
}
