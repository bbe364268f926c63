/*
 * Enlarges a video part's crop, fixes its vertical offset at half the excess, and animates the
 * horizontal offset from a negative start to zero, opposite to LeftTranAnimBuilder.
 */
package mobi.alriro.ffplayerlib.videoanims;

import android.animation.ObjectAnimator;

import mobi.alriro.ffplayerlib.part.VideoPart;

public class RightTranAnimBuilder extends VideoAnimBuilder{
    @Override
    public void builder(VideoPart videoPart) {
        float scale = (float) ( 0.05f* (videoPart.getLengthInTime() /1000.0)+ 1);

        videoPart.setScaleCrop(scale);
        float widthTran = videoPart.getVideoSource().getVideoWidth() / (float) videoPart.getVideoSource().getVideoHeight();
        videoPart.setTranslateYCrop((scale-1)/2f);
        // Negated start: scale 1.2 on a 1.78 aspect gives about -0.36.
        ObjectAnimator animX = ObjectAnimator.ofFloat(videoPart, "translateXCrop", -(scale-1)*widthTran, 0);
        setAnimaror(animX, videoPart);
        animators.add(animX);
    }
}
