/*
 * Builds a two-band opening effect. onBuild adds a full-width top band and a full-width bottom
 * band, both blurred, that meet at the vertical midpoint (ratio 0.5). Over 2000 ms, linearly and
 * once, the top band's lower edge moves to -0.1 and the bottom band's upper edge moves to 1.1.
 * Each band therefore shrinks away from the middle and ends beyond its own screen edge.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import java.util.List;

public class OpenScreenFramePart extends MovieScreenFramePart {
    public OpenScreenFramePart(int frameId, long startTime, long duration, float canvasWidth, float canvasHeight) {
        super(frameId, startTime, duration, canvasWidth, canvasHeight);
    }

    public OpenScreenFramePart() {
        this(0,0,0,0,0);
    }

    private void setAnim(ValueAnimator av,long time){
        av.setDuration(time);
        av.setInterpolator(new LinearInterpolator());
        av.setRepeatCount(0);

    }
    @Override
    public void onBuild(List<ScreenMask> masks) {
        ScreenMask m1 = new ScreenMask();
        m1.setXStartRatio(0.0f);
        m1.setXEndRatio(1.0f);
        m1.setYStartRatio(0.0f);
        // ObjectAnimator finds the property by name, so ScreenMask needs a float setter for
        // yEndRatio; the same holds for yStartRatio below.
        ObjectAnimator t1 = ObjectAnimator.ofFloat(m1,"yEndRatio",0.5f,0f-0.1f);
        long timeT1 = 2000;
        setAnim(t1,timeT1);
        m1.setAnimators(t1);
        masks.add(m1);
        m1.setBlur(true);
        ScreenMask m2 = new ScreenMask();

        m2.setXStartRatio(0.0f);
        m2.setXEndRatio(1.0f);
        m2.setYEndRatio(1.0f);
        ObjectAnimator t2 = ObjectAnimator.ofFloat(m2,"yStartRatio",0.5f,1f+0.1f);
        setAnim(t2,timeT1);
        m2.setAnimators(t2);


        masks.add(m2);
        m2.setBlur(true);
    }

    @Override
    public FramePart copy() {
        return null;
    }

    @Override
    public FramePart copy(long start, long end) {
        return null;
    }

    @Override
    public int hashCode() {
        return -513312004;
    }
}
