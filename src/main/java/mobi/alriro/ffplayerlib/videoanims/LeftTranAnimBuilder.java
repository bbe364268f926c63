/*
 * Enlarges a video part's crop, fixes its vertical crop offset at half the excess, and animates
 * only the horizontal offset from a positive start to zero.
 */
package mobi.alriro.ffplayerlib.videoanims;

import android.animation.ObjectAnimator;

import mobi.alriro.ffplayerlib.part.VideoPart;

public class LeftTranAnimBuilder extends VideoAnimBuilder{
    @Override
    public void builder(VideoPart videoPart) {
        float scale = (float) ( 0.05f* (videoPart.getLengthInTime() /1000.0)+ 1);
        videoPart.setScaleCrop(scale);
        float widthTran = videoPart.getVideoSource().getVideoWidth() / (float) videoPart.getVideoSource().getVideoHeight();
        // Fixed at half of scale-1, e.g. 0.1 for scale 1.2; no Y animator is made.
        videoPart.setTranslateYCrop((scale-1)/2f);
        ObjectAnimator animX = ObjectAnimator.ofFloat(videoPart, "translateXCrop", (scale-1)*widthTran, 0);
        setAnimaror(animX, videoPart);
        animators.add(animX);
    }
}
