/*
 * Draws an animated GIF frame over the whole canvas, then dims it with a translucent black layer.
 * Frame decoding and the shared fields come from GifFramePart. draw picks the frame index from
 * elapsed time, decodes a new frame only when that index changes, crops the bitmap's centre to the
 * frame size scaled into bitmap pixels, and stretches that crop onto the canvas.
 */
package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.milleds.FrameSequenceHolder;

/**
 * 边框Frame gif边框, 绘制后叠加一层半透明黑色
 */
public class MonochGifFramePart extends GifFramePart {

    public MonochGifFramePart(int w, Context context, String gifPath, long startTime, long endTime, float frameW, float frameH) {
        super(w, context, gifPath, startTime, endTime, frameW, frameH);
    }

    public MonochGifFramePart(Context context) {
        super(context);
    }

    @Override
    public FramePart copy() {
        // Passes a new String copy of gifPath and keeps this part's time range. copy(long, long)
        // below uses the given range instead.
        return new MonochGifFramePart(phoneWidth, context, new String(gifPath), startTime, endTime, frameWidth, frameHeight);
    }

    @Override
    public FramePart copy(long startTime, long endTime) {
        return new MonochGifFramePart(phoneWidth, context, new String(gifPath), startTime, endTime, frameWidth, frameHeight);
    }

    @Override
    public void draw(Canvas canvas, long time) {
        // Nothing is drawn outside the inclusive range startTime..endTime, or when the GIF has no
        // frames.
        if (startTime > time || time > endTime) {
            return;
        }
        if (gifNumber <= 0) {
            return;
        }
        // The elapsed ms are divided by the per-frame wait, floored at 1 to avoid division by
        // zero, and the result wraps around gifNumber. Example: 250 ms elapsed, a 100 ms wait and
        // 4 frames give index 2.
        int currentIndex = (int) ((time - startTime) / Math.max(1, Math.round(waitGifFrameTime))) % gifNumber;
        if (frameSequenceHolder == null) {
            return;
        }
        if (currentIndex != gifCurrentIndex) {
            gifCurrentIndex = currentIndex;
            // The frame is decoded into the reused frameBmp only when the index changes.
            frameSequenceHolder.getFrame(frameBmp, gifCurrentIndex);
        }
        if (frameBmp != null && !frameBmp.isRecycled()) {
            int srcL, srcT, srcR, srcB;
            // Converts the frame size into bitmap pixels and crops the centre when the bitmap is
            // larger. Example: a 1080-wide bitmap with phoneWidth 720 gives a scale of 1.5, so
            // frameWidth 600 becomes 900 and srcL = 90, srcR = 990.
            float bmpRotionWH = frameBmp.getWidth() / (float) phoneWidth;
            float frameW1 = frameWidth * bmpRotionWH;
            float frameH1 = frameHeight * bmpRotionWH;
            if (frameBmp.getWidth() > frameW1) {
                srcL = (frameBmp.getWidth() - (int) frameW1) / 2;
                srcR = srcL + (int) frameW1;
            } else {
                srcL = 0;
                srcR = frameBmp.getWidth();
            }
            if (frameBmp.getHeight() > frameH1) {
                srcT = (frameBmp.getHeight() - (int) frameH1) / 2;
                srcB = srcT + (int) frameH1;
            } else {
                srcT = 0;
                srcB = frameBmp.getHeight();
            }
            Rect src = new Rect(srcL, srcT, srcR, srcB);
            RectF frameRect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
            //开始绘制图片内容
            canvas.drawBitmap(frameBmp, src, frameRect, mPaint);

            // Black at alpha 50 of 255, filled over the clip bounds, darkens everything drawn in
            // that area.
            Rect rect = canvas.getClipBounds();
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.FILL);
            paint.setAlpha(50);
            canvas.drawRect(rect, paint);
        }
    }

    @Override
    public int hashCode() {
        // Equal gifPath values give equal hash codes.
        return gifPath.hashCode();
    }
}
