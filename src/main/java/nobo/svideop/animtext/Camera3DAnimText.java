/*
 * Tilts the whole text layer in 3D around its bottom edge. A start animator drives translateZ from
 * 0 to 80dp over the inherited time. Each onDraw turns that value into a camera matrix rotated 75
 * degrees about X and applies it to the canvas before the superclass draws the characters. The
 * Matrix and Camera are created only in iniStartCharAnimState, so onDraw depends on that call
 * having run first.
 */
package nobo.svideop.animtext;

import android.animation.ObjectAnimator;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;

import mobi.alriro.ffplayerlib.player.AppContextHolder;

import nobo.svideop.lib.sysutillib.DisplayUtil;

public class Camera3DAnimText extends AnimText {
    private Matrix matrix;
    private Camera camera;
    private float translateZ = 0;

    @Override
    public long getStartAnimDuration() {
        return time;
    }

    @Override
    protected boolean isClipAnimText() {
        return false;
    }

    public float getTranslateZ() {
        return translateZ;
    }
    public void setTranslateZ(float translateZ) {
        this.translateZ = translateZ;
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
        this.matrix = new Matrix();
        this.camera =new Camera();
    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {

    }

    @Override
    public void onDraw(Canvas canvas, long currentTime) {
        matrix.reset();
        camera.save();
        camera.rotateX(75);
        camera.translate(0,getTranslateZ(),getTranslateZ()/6);
        camera.getMatrix(matrix);
        camera.restore();
        // Pre- and post-translating moves the pivot to (width/2, height); for a 400 by 100 layer
        // the tilt turns about (200, 100), the bottom centre.
        matrix.preTranslate(-getWidth()/2.0f,-getHeight());
        matrix.postTranslate(getWidth()/2.0f,getHeight());
        canvas.concat(matrix);
        super.onDraw(canvas, currentTime);
    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int index) {
        // ObjectAnimator finds setTranslateZ by this property name, so the setter must stay public
        // under that name.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "translateZ", 0,
                DisplayUtil.dpToPx(AppContextHolder.context, 80));
        objectAnimator.setDuration(time);
        charAnim.addStartAnim(objectAnimator);
        charAnim.setStartAnimDuration(time);
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {

    }
}
