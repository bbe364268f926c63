/*
 * Base for crop animations on a VideoPart: a subclass's builder call creates ObjectAnimators on
 * the part's crop properties, configures them through setAnimaror and collects them in the shared
 * animators list. The animators are not started in this code; setCurrentPlayTime seeks each one to
 * a given time, so playback code drives them frame by frame. The static helpers map the six
 * builder classes to VideoAnimBuilderType values and back, so a choice can be stored as an enum
 * and rebuilt.
 */
package mobi.alriro.ffplayerlib.videoanims;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.mementos.VideoAnimBuilderType;
import mobi.alriro.ffplayerlib.part.VideoPart;

public abstract class VideoAnimBuilder {
    /**
     * Filled by builder; each call appends, so calling it twice on one instance leaves two sets
     * seeking together.
     */
    protected List<ValueAnimator> animators;
    public VideoAnimBuilder(){
        super();
        animators = new ArrayList<>();
    }
    public abstract void builder(VideoPart videoPart);

    /**
     * Duration is the part's length plus 100, linear and endlessly restarting, so a seek past the
     * end wraps around. If the length is -100 or less, the animator keeps its defaults.
     */
    protected void setAnimaror(ValueAnimator animator, VideoPart videoPart){
        double duration = videoPart.getLengthInTime()+100.0;
        if(duration>0){
            animator.setDuration((long) duration);
            animator.setInterpolator(new LinearInterpolator());
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.setRepeatCount(ValueAnimator.INFINITE);
        }
    }

    public void setCurrentPlayTime(final long currentPlayTime) {
        synchronized (VideoAnimBuilder.this) {
            if(animators==null){
                return;
            }
            try {
                for(ValueAnimator animator:animators){
                    // Animators whose start delay is not yet reached are left untouched; the
                    // others are seeked relative to their delay. An exception ends the loop for
                    // the remaining animators.
                    if(currentPlayTime>=animator.getStartDelay()){
                        animator.setCurrentPlayTime(currentPlayTime - animator.getStartDelay());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Matches exact classes, so a subclass or null maps to NONE.
     */
    public static VideoAnimBuilderType GetAnimBuilderType(Class<? extends VideoAnimBuilder> animBuilderType){
        VideoAnimBuilderType type = VideoAnimBuilderType.NONE;
        if(animBuilderType==LeftTranAnimBuilder.class){
            type = VideoAnimBuilderType.LEFT;
        }else if(animBuilderType==RightTranAnimBuilder.class){
            type = VideoAnimBuilderType.RIGHT;
        }else if(animBuilderType==LeftTopTranAnimBuilder.class){
            type = VideoAnimBuilderType.LEFT_TOP;
        }else if(animBuilderType == RightBottomTranAnimBuilder.class){
            type = VideoAnimBuilderType.RIGHT_BOTTOM;
        }else if(animBuilderType == ZoomBigAnimBuilder.class){
            type = VideoAnimBuilderType.ZOOM_BIG;
        }else if(animBuilderType == ZoomMinAnimBuilder.class){
            type = VideoAnimBuilderType.ZOOM_MIN;
        }
        return type;
    }

    /**
     * Returns null for NONE; a null argument throws from the switch.
     */
    public static VideoAnimBuilder CreateAnimBuilderByType(VideoAnimBuilderType videoAnimBuilderType){
        VideoAnimBuilder animBuilder = null;
        switch (videoAnimBuilderType){
            case LEFT:
                animBuilder = new mobi.alriro.ffplayerlib.videoanims.LeftTranAnimBuilder();
                break;
            case RIGHT:
                animBuilder = new mobi.alriro.ffplayerlib.videoanims.RightTranAnimBuilder();
                break;
            case LEFT_TOP:
                animBuilder = new mobi.alriro.ffplayerlib.videoanims.LeftTopTranAnimBuilder();
                break;
            case RIGHT_BOTTOM:
                animBuilder = new mobi.alriro.ffplayerlib.videoanims.RightBottomTranAnimBuilder();
                break;
            case ZOOM_BIG:
                animBuilder = new mobi.alriro.ffplayerlib.videoanims.ZoomBigAnimBuilder();
                break;
            case ZOOM_MIN:
                animBuilder = new mobi.alriro.ffplayerlib.videoanims.ZoomMinAnimBuilder();
                break;
        }
        return animBuilder;
    }

}
