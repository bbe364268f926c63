/*
 * Paints a horizontal linear gradient from two or three nullable colors, either into small
 * fixed-size bitmaps (a 20x20 local image and a 150x150 icon) or straight across a supplied
 * canvas. Each drawing method rebuilds mShader from the current colors and installs it on the one
 * shared paint before drawing, so setter calls take effect on the next draw. The three colors are
 * saved to and restored from a BgShaderColorBackgroundMemento.
 */
package mobi.alriro.ffplayerlib.resource;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import mobi.alriro.ffplayerlib.mementos.BgShaderColorBackgroundMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

public class BgShaderColorImageRes extends BackgroundRes {
    /**
     * Center is used only when all three colors are set; start and end alone give a two-stop
     * gradient.
     */
    private Integer startColor=null;
    private Integer centerColor=null;
    private Integer endColor=null;
    /**
     * If start or end is null no new shader is built, so the paint keeps the shader from the
     * previous call, or null before any call.
     */
    private Shader mShader;//着色器
    private Paint paint;

    public BgShaderColorImageRes(){
        paint=new Paint();
    }

    @Override
    public Bitmap getLocalImageBitmap() {
        Bitmap b;
        //按线性渐变方式，定义着色器
        int rx=20;
        int ry=20;
        int rc_x=rx/2;
        //计算x、y轴的终点坐标
        int x1=(int)(rc_x+(rc_x*Math.cos(0)));
        int y1=(int)(ry*0.75f);
        if(startColor!=null&&centerColor!=null&&endColor!=null){
            mShader=new LinearGradient(0, y1, x1, y1,
                    new int[] { startColor,centerColor ,endColor}, null, Shader.TileMode.REPEAT);
        }else if(startColor!=null&&endColor!=null){
            mShader=new LinearGradient(0, y1, x1, y1,
                    new int[] { startColor,endColor}, null, Shader.TileMode.REPEAT);
        }


        paint.setShader(mShader); // 设置这个画笔的着色器为我们新建的渐变对象

        b=Bitmap.createBitmap(rx,ry, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        canvas.drawPaint(paint);


        return b;
    }

    public void drawInCanvas(Canvas canvas) {
        // Both sides take the larger canvas dimension, so on a 720x1280 canvas the ramp runs from
        // x 0 to 1280 and only its first 720 pixels are visible.
        int width = Math.max(canvas.getWidth(), canvas.getHeight());
        int height = Math.max(canvas.getWidth(), canvas.getHeight());

        //按线性渐变方式，定义着色器
        int x0=0;
        // Start and end share the same y, so the gradient is purely horizontal and y0 does not
        // change the colors.
        float y0=height*0.75f;
        int x1=width;
        float y1=y0;
        if(startColor!=null&&centerColor!=null&&endColor!=null){
            mShader=new LinearGradient(x0, y0, x1, y1,
                    new int[] { startColor,centerColor ,endColor}, null, Shader.TileMode.REPEAT);
        }else if(startColor!=null&&endColor!=null){
            mShader=new LinearGradient(x0, y0, x1, y1,
                    new int[] { startColor,endColor}, null, Shader.TileMode.REPEAT);
        }


        paint.setShader(mShader); // 设置这个画笔的着色器为我们新建的渐变对象
        canvas.drawPaint(paint);
    }

    @Override
    public Bitmap getIconBitmap() {
        Bitmap b;

        //按线性渐变方式，定义着色器
        int rx=150;
        int ry=150;
        //计算x、y轴的终点坐标
        int x0=0;
        // The ramp runs from 0 to 150 across the 150-pixel-wide icon, so REPEAT only matters
        // outside that span.
        int y0=100;
        int x1=rx;
        int y1=y0;
        if(startColor!=null&&centerColor!=null&&endColor!=null){
            mShader=new LinearGradient(x0, y0, x1, y1,
                    new int[] { startColor,centerColor,endColor}, null, Shader.TileMode.REPEAT);
        }else if(startColor!=null&&endColor!=null){
            mShader=new LinearGradient(x0, y0, x1, y1,
                    new int[] { startColor,endColor}, null, Shader.TileMode.REPEAT);
        }

        // 把上面的渐变分配给画笔
        paint.setShader(mShader); // 设置这个画笔的着色器为我们新建的渐变对象

        // 建立一个图形用来显示
        b=Bitmap.createBitmap(rx,ry, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        canvas.drawPaint(paint);

        return b;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        if(memento instanceof BgShaderColorBackgroundMemento){
            BgShaderColorBackgroundMemento bgMemento= (BgShaderColorBackgroundMemento) memento;
            setStartColor(bgMemento.getStartColor());
            setCenterColor(bgMemento.getCenterColor());
            setEndColor(bgMemento.getEndColor());
        }
    }

    @Override
    public long getOriginatorMark() {
        return 0;
    }

    @Override
    public ObjectMemento createMemento() {
        // Saves the three colors as they stand, nulls included, so restoreFromMemento reproduces
        // the same two- or three-stop choice.
        BgShaderColorBackgroundMemento memento=new BgShaderColorBackgroundMemento();
        memento.setStartColor(startColor);
        memento.setCenterColor(centerColor);
        memento.setEndColor(endColor);

        return memento;
    }

    public void setStartColor(Integer startColor) {
        this.startColor = startColor;
    }

    public void setCenterColor(Integer centerColor) {
        this.centerColor = centerColor;
    }

    public void setEndColor(Integer endColor) {
        this.endColor = endColor;
    }
}
