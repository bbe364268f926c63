/*
 * Mirrors the left-top builder: enlarges a video part's crop and animates both crop offsets from
 * negative starts back to zero.
 */
package mobi.alriro.ffplayerlib.videoanims;

import android.animation.ObjectAnimator;

import mobi.alriro.ffplayerlib.part.VideoPart;

public class RightBottomTranAnimBuilder extends VideoAnimBuilder{
    @Override
    public void builder(VideoPart videoPart) {
        float scale = (float) ( 0.05f* (videoPart.getLengthInTime() /1000.0)+ 1);
        videoPart.setScaleCrop(scale);
        float widthTran = videoPart.getVideoSource().getVideoWidth() / (float) videoPart.getVideoSource().getVideoHeight();
        // Starts at 1-scale times width/height, e.g. -0.2*1.78≈-0.36 for scale 1.2 on 1920x1080.
        ObjectAnimator animX = ObjectAnimator.ofFloat(videoPart, "translateXCrop", (1 - scale) * widthTran, 0);
        setAnimaror(animX, videoPart);
        ObjectAnimator animY = ObjectAnimator.ofFloat(videoPart, "translateYCrop", 1 - scale, 0);
        setAnimaror(animY, videoPart);
        animators.add(animX);
        animators.add(animY);
    }
}
