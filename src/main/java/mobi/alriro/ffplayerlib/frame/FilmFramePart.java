/*
 * Draws a fixed film-style frame over each canvas: four corner pieces, arrow markers laid out by
 * the canvas aspect ratio, a grey stroked border inset from the edges, and three decorative images
 * near the top and bottom corners. It then hands over to the base-class draw. The five bitmaps are
 * static and shared by all instances. They are loaded in the constructor and recycled in onRelease
 * only when the base-class record calls return true. Each piece is skipped while its bitmap is
 * null, and touches do nothing.
 */
package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;

public class FilmFramePart extends AbsTouchAnimPart {
    private static String[] paths = {
            "frame/film/1.webp",
            "frame/film/2.webp",
            "frame/film/3.webp",
            "frame/film/4.png",
            "frame/film/5.webp"
    };

    /**
     * Drawn near the top-left edge, its placement shifted by checkW.
     */
    private static Bitmap bmpTop;
    /**
     * Drawn near the bottom-left corner, starting around x = -rel(35).
     */
    private static Bitmap bmpRight;
    /**
     * Drawn near the bottom-right corner, rel(255) in from the right edge.
     */
    private static Bitmap bmpLeft;
    private static Bitmap bmpCorners;
    private static Bitmap bmpArrow;
    /**
     * Border stroke paint. mPaintTop serves the corners, arrows and top image; mPaintLeft serves
     * the two bottom images.
     */
    private Paint mPaint = new Paint();
    private Paint mPaintTop = new Paint();
    private Paint mPaintLeft = new Paint();

    public FilmFramePart(Context context, long duration) {
        super(context, duration);
        if (addCreateObjectRecord(FilmFramePart.class)) {
            bmpTop = getImageFromAssets(paths[0]);
            bmpRight = getImageFromAssets(paths[1]);
            bmpLeft = getImageFromAssets(paths[2]);
            bmpCorners = getImageFromAssets(paths[3]);
            bmpArrow = getImageFromAssets(paths[4]);
        }
    }

    @Override
    public int hashCode() {
        return -882945604;
    }

    @Override
    public void onRelease() {
        // Each bitmap is nulled after recycling, so the null checks in onDraw skip it afterwards.
        if (delCreateObjectRecord(FilmFramePart.class)) {
            if (bmpRight != null && !bmpRight.isRecycled()) {
                bmpRight.recycle();
                bmpRight = null;
            }
            if (bmpLeft != null && !bmpLeft.isRecycled()) {
                bmpLeft.recycle();
                bmpLeft = null;
            }
            if (bmpTop != null && !bmpTop.isRecycled()) {
                bmpTop.recycle();
                bmpTop = null;
            }

            if (bmpCorners != null && !bmpCorners.isRecycled()) {
                bmpCorners.recycle();
                bmpCorners = null;
            }
            if (bmpArrow != null && !bmpArrow.isRecycled()) {
                bmpArrow.recycle();
                bmpArrow = null;
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas, long timeNow) {

        // Inset of the border rectangle from every canvas edge.
        int bw = getIValueFromRelative(60);
        float cornerScaleX=getFValueFromRelative(1.2f);
        float cornerScaleY=getFValueFromRelative(1.2f);

        //画四角
        if(bmpCorners!=null){
            mPaintTop.setAntiAlias(true);
            float halfCornerWidth=(bmpCorners.getWidth()/2);
            float halfCornerHeight=(bmpCorners.getHeight()/2);
            //左上
            Matrix matri2=new Matrix();
            // Matrix steps apply in order: rotate about the bitmap's centre, then scale, then
            // translate. This top-left corner uses a 1.6 relative scale rather than cornerScale
            // and is lifted by half the bitmap height.
            matri2.postRotate(270, halfCornerWidth, halfCornerHeight);
            matri2.postScale(getFValueFromRelative(1.6f),getFValueFromRelative(1.6f));
            matri2.postTranslate(0, -halfCornerHeight);
            canvas.drawBitmap(bmpCorners, matri2, mPaintTop);

            //左下
            Matrix matri3=new Matrix();
            matri3.postRotate(180 , halfCornerWidth, halfCornerHeight);
            matri3.postScale(cornerScaleX,cornerScaleY);
            // Puts the scaled bitmap's bottom edge on the canvas bottom.
            matri3.postTranslate(0, canvas.getHeight() - bmpCorners.getHeight()*cornerScaleY);
            canvas.drawBitmap(bmpCorners, matri3, mPaintTop);

            //右下
            Matrix matri4=new Matrix();
            matri4.postRotate(90 , halfCornerWidth, halfCornerHeight);
            matri4.postScale(cornerScaleX,cornerScaleY);
            matri4.postTranslate(canvas.getWidth() - bmpCorners.getWidth()*cornerScaleX, canvas.getHeight() - bmpCorners.getWidth()*cornerScaleY);
            canvas.drawBitmap(bmpCorners, matri4, mPaintTop);

            //右上
            Matrix matri=new Matrix();
            // The top-right corner is the unrotated bitmap pushed against the right edge.
            matri.postScale(cornerScaleX,cornerScaleY);
            matri.postTranslate(canvas.getWidth() - bmpCorners.getWidth()*cornerScaleX, 0);
            canvas.drawBitmap(bmpCorners, matri, mPaintTop);
        }

        //画箭头
        if(bmpArrow!=null){
            float w1arrow = getFValueFromRelative(1.5f);
            mPaintTop.setAntiAlias(true);
            // The width-to-height ratio selects the layout. Below 0.8 (1080x1920 gives 0.5625)
            // only left and right arrows are drawn. A landscape canvas gets two bottom arrows and
            // one top arrow. Otherwise, from 0.8 to 1 including square, it gets left, right,
            // bottom and top arrows.
            float s1=(float)canvas.getWidth()/(float)canvas.getHeight();
            // Each branch assigns this last arrow's matrix, which is drawn once after the
            // branches.
            Matrix matrix;
            if(s1<0.8f){
                //右侧
                Matrix matrix1=new Matrix();
                matrix1.postScale(w1arrow, w1arrow);
                // height / 2 is integer division, so the arrow's top sits on the rounded-down
                // middle.
                matrix1.postTranslate(canvas.getWidth() - bmpArrow.getWidth() * w1arrow, canvas.getHeight() / 2);
                canvas.drawBitmap(bmpArrow, matrix1, mPaintTop);

                //左侧
                matrix=new Matrix();
                matrix.postScale(w1arrow, w1arrow);
                // Rotating 180 about the origin moves the image to negative x and y. Translating x
                // by the scaled width brings it back to [0, w*s], and y = height/2 leaves it just
                // above the middle.
                matrix.postRotate(180);
                matrix.postTranslate(bmpArrow.getWidth() * w1arrow, canvas.getHeight() / 2);

            }else{
                //如果是横屏
                if(canvas.getWidth()>canvas.getHeight()) {
                    Matrix matrix1 = new Matrix();
                    matrix1.postScale(w1arrow, w1arrow);
                    // Rotating 90 about the origin moves the image to x in [-h*s, 0] and y in [0,
                    // w*s]. The y offset height - w*s then puts its end on the canvas bottom.
                    matrix1.postRotate(90);
                    matrix1.postTranslate(canvas.getWidth() / 3, canvas.getHeight() - bmpArrow.getWidth() * w1arrow);
                    canvas.drawBitmap(bmpArrow, matrix1, mPaintTop);

                    Matrix matrix2 = new Matrix();
                    matrix2.postScale(w1arrow, w1arrow);
                    matrix2.postRotate(90);
                    matrix2.postTranslate(canvas.getWidth() / 2 + bmpArrow.getWidth() * w1arrow, canvas.getHeight() - bmpArrow.getWidth() * w1arrow);
                    canvas.drawBitmap(bmpArrow, matrix2, mPaintTop);

                    matrix = new Matrix();
                    matrix.postScale(w1arrow, w1arrow);
                    // Rotating 270 maps y to [-w*s, 0], so the offset w*s - rel(5) puts the
                    // arrow's top rel(5) above the canvas top.
                    matrix.postRotate(270);
                    matrix.postTranslate(canvas.getWidth() / 2, bmpArrow.getWidth() * w1arrow-getIValueFromRelative(5));
                }else{
                    //右侧
                    Matrix matrix1=new Matrix();
                    matrix1.postScale(w1arrow, w1arrow);
                    matrix1.postTranslate(canvas.getWidth() - bmpArrow.getWidth() * w1arrow, canvas.getHeight() / 2);
                    canvas.drawBitmap(bmpArrow, matrix1, mPaintTop);

                    //左侧
                    Matrix matrix2=new Matrix();
                    matrix2.postScale(w1arrow, w1arrow);
                    matrix2.postRotate(180);
                    matrix2.postTranslate(bmpArrow.getWidth() * w1arrow, canvas.getHeight() / 2);
                    canvas.drawBitmap(bmpArrow, matrix2, mPaintTop);

                    Matrix matrix3=new Matrix();
                    matrix3.postScale(w1arrow, w1arrow);
                    matrix3.postRotate(90);
                    matrix3.postTranslate(canvas.getWidth() / 2, canvas.getHeight() - bmpArrow.getWidth() * w1arrow);
                    canvas.drawBitmap(bmpArrow, matrix3, mPaintTop);

                    matrix=new Matrix();
                    matrix.postScale(w1arrow, w1arrow);
                    matrix.postRotate(270);
                    matrix.postTranslate(canvas.getWidth() / 2, bmpArrow.getWidth() * w1arrow-getIValueFromRelative(5));
                }
            }
            canvas.drawBitmap(bmpArrow, matrix, mPaintTop);
        }

        //画边框
        mPaint.setColor(Color.parseColor("#CCCCCC"));
        mPaint.setStrokeWidth(getIValueFromRelative(10));
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(bw, bw, canvas.getWidth() - bw, canvas.getHeight() - bw, mPaint);

        float checkW;
        // checkW equals the relative 1.0 only for an exactly square canvas. The offsets below
        // multiply (checkW - relative 1.0) by the bitmap size, so they are zero there. For
        // example, a difference of 0.2 with a 200-pixel-wide bitmap shifts x by 40.
        if(canvas.getWidth()==canvas.getHeight()){
            checkW=getFValueFromRelative(1.0f);
        }else{
            checkW=getFValueFromRelative(1.2f);
        }

        //画上边框
        if (bmpTop != null) {
            float x = getIValueFromRelative(100) + (checkW - getFValueFromRelative(1.0f)) * bmpTop.getWidth();
            float y = -getIValueFromRelative(165) + (checkW - getFValueFromRelative(1.0f)) * bmpTop.getHeight();

            mPaintTop.setAntiAlias(true);
            // The source starts at the bitmap origin and spans checkW times its size. The
            // destination is a fixed rel(270) by rel(300) box beginning rel(165) above the top.
            Rect src = new Rect(0, 0, (int) (bmpTop.getWidth() * checkW), (int) (bmpTop.getHeight() * checkW));
            RectF dest = new RectF(x, y, x + getIValueFromRelative(270), y + getIValueFromRelative(300));

            canvas.drawBitmap(bmpTop, src, dest, mPaintTop);
        }

        if (bmpRight != null) {
            float x = -getIValueFromRelative(35) + (checkW - getFValueFromRelative(1.0f)) * bmpRight.getWidth();
            // Anchored rel(260) above the canvas bottom, in a rel(130) square box.
            float y = 0 + canvas.getHeight() - getIValueFromRelative(260) + (checkW - getFValueFromRelative(1.0f)) * bmpRight.getHeight();

            mPaintLeft.setAntiAlias(true);
            Rect src = new Rect(0, 0, (int) (bmpRight.getWidth() * checkW), (int) (bmpRight.getHeight() * checkW));
            RectF dest = new RectF(x, y, x +getIValueFromRelative(130), y + getIValueFromRelative(130));
            canvas.drawBitmap(bmpRight, src, dest, mPaintLeft);
        }

        if (bmpLeft != null) {
            // Anchored rel(255) from the right and rel(200) from the bottom, in a rel(200) by
            // rel(160) box.
            float x = canvas.getWidth() - getIValueFromRelative(255) + (checkW - getFValueFromRelative(1.0f)) * bmpLeft.getWidth();
            float y = 0 + canvas.getHeight() - getIValueFromRelative(200) + (checkW - getFValueFromRelative(1.0f)) * bmpLeft.getHeight();


            mPaintLeft.setAntiAlias(true);
            Rect src = new Rect(0, 0, (int) (bmpLeft.getWidth() * checkW), (int) (bmpLeft.getHeight() * checkW));
            RectF dest = new RectF(x, y, x + getIValueFromRelative(200), y + getIValueFromRelative(160));

            canvas.drawBitmap(bmpLeft, src, dest, mPaintLeft);
        }


        // Base-class drawing runs last, so it lands over the frame.
        super.onDraw(canvas, timeNow);
    }

    /**
     * Empty, so touches add nothing to this frame.
     */
    @Override
    protected void onTouch(float x, float y, long time) {


    }
}
