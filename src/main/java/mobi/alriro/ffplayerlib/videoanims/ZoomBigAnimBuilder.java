/*
 * Builds one linear looping animator that grows a video part's crop scale from 1 to 1 + 0.05 per
 * 1000 of length, e.g. 1.1 for 2000.
 */
package mobi.alriro.ffplayerlib.videoanims;

import android.animation.ObjectAnimator;

import mobi.alriro.ffplayerlib.part.VideoPart;

/**
 * 逐渐膨胀放大动画
 */

public class ZoomBigAnimBuilder extends VideoAnimBuilder {

    @Override
    public void builder(VideoPart videoPart) {
        float scale = (float) ( 0.05f* (videoPart.getLengthInTime() /1000.0)+ 1);
        ObjectAnimator animator = ObjectAnimator.ofFloat(videoPart, "scaleCrop", 1, scale);
        setAnimaror(animator, videoPart);
        animators.add(animator);
    }


}
