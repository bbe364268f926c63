/*
 * A gradient background that draws its image on request from two or three colours instead of
 * loading a file.
 */
package com.pribelio.glitch.start.creator.resources;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

public class BgShaderColorImageRes extends BgImageRes {
    private int startColor;
    private int centerColor;
    private int endColor;
    /**
     * Set through setColor and read by getColor. A value of 3 selects the three-colour gradient;
     * any other value, including the default 0, selects the two-colour one.
     */
    protected int colorNum;

    public int getColor() {
        return colorNum;
    }




    private Shader mShader;
    private Paint paint = new Paint();
    @Override
    public Bitmap getLocalImageBitmap() {
        if (colorNum == 3){
            // The gradient runs horizontally from x 0 to x 20, but the bitmap below is only 10
            // pixels wide, so only the first half shows. With three colours, evenly spaced because
            // positions is null, that half runs from startColor to centerColor.
            mShader = new LinearGradient(0,15,20,15,new int[]{startColor,centerColor,endColor}, null, Shader.TileMode.REPEAT);
        }else{
            mShader = new LinearGradient(0,15,20,15,new int[]{startColor,endColor}, null, Shader.TileMode.REPEAT);
        }
        paint.setShader(mShader);
        // A fresh 10 by 10 bitmap is made on each call and filled entirely by drawPaint; the
        // shader is rebuilt every time, while paint is reused.
        Bitmap bmp = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawPaint(paint);
        return bmp;
    }

    public void setCenterColor(int centerColor) {
        this.centerColor = centerColor;
    }

    public void setColor(int color) {
        this.colorNum = color;
    }

    public void setEndColor(int endColor) {
        this.endColor = endColor;
    }

    public void setStartColor(int startColor) {
        this.startColor = startColor;
    }
}
