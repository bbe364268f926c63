/*
 * Enlarges a video part's crop and animates its crop offset on both axes from a positive start to
 * zero, for setCurrentPlayTime to drive.
 */
package mobi.alriro.ffplayerlib.videoanims;

import android.animation.ObjectAnimator;

import mobi.alriro.ffplayerlib.part.VideoPart;

public class LeftTopTranAnimBuilder extends VideoAnimBuilder{
    @Override
    public void builder(VideoPart videoPart) {
        // Grows 0.05 per 1000 units of length, so a length of 4000 gives 1.2.
        float scale = (float) ( 0.05f* (videoPart.getLengthInTime() /1000.0)+ 1);

        videoPart.setScaleCrop(scale);
        float widthTran = videoPart.getVideoSource().getVideoWidth() / (float) videoPart.getVideoSource().getVideoHeight();

        // The X start is scaled by width/height: scale 1.2 on 1920x1080 starts at 0.2*1.78≈0.36.
        ObjectAnimator animX = ObjectAnimator.ofFloat(videoPart, "translateXCrop", (scale - 1) * widthTran, 0);
        setAnimaror(animX, videoPart);
        ObjectAnimator animY = ObjectAnimator.ofFloat(videoPart, "translateYCrop", scale - 1, 0);
        setAnimaror(animY, videoPart);
        animators.add(animX);
        animators.add(animY);
    }
}
