/*
 * Builds one animator that shrinks a video part's crop scale from 1 + 0.05 per 1000 of length down
 * to 1, the reverse of ZoomBigAnimBuilder.
 */
package mobi.alriro.ffplayerlib.videoanims;

import android.animation.ObjectAnimator;

import mobi.alriro.ffplayerlib.part.VideoPart;

/**
 * 逐渐缩小动画
 */

public class ZoomMinAnimBuilder extends VideoAnimBuilder {

    @Override
    public void builder(VideoPart videoPart) {
        float scale = (float) ( 0.05f* (videoPart.getLengthInTime() /1000.0)+ 1);
        ObjectAnimator animator = ObjectAnimator.ofFloat(videoPart, "scaleCrop", scale, 1);
        setAnimaror(animator, videoPart);
        animators.add(animator);
    }


}
