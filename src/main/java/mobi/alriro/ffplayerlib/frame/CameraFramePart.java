/*
 * Draws a fixed camera-viewfinder overlay on each frame: a white inset border, three asset icons
 * near the top, a center dot, L-shaped brackets at the four corners and a focus bracket around the
 * center, and then it lets the inherited onDraw paint on top. The three icons live in static
 * fields shared by every instance. The constructor fills them only when addCreateObjectRecord
 * returns true, and onRelease recycles and nulls them only when delCreateObjectRecord returns
 * true. Drawing skips any icon that is null at that moment.
 */
package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;

public class CameraFramePart extends AbsTouchAnimPart {
    /**
     * Asset paths, loaded in this order into bmpBattery, bmpREC and bmpLight.
     */
    private static String[] paths = new String[]{"frame/camera_frame/1.png", "frame/camera_frame/2.webp", "frame/camera_frame/3.png"};
    private static Bitmap bmpBattery, bmpREC, bmpLight;
    private Paint mPaint = new Paint();
    private Paint paintBattery = new Paint();
    private Paint paintREC = new Paint();
    private Paint paintCircle = new Paint();
    private Paint paintLight = new Paint();

    public CameraFramePart(Context context, long startTime) {
        super(context, startTime);
        // When the record call returns false, the constructor leaves the static icons as they are,
        // so it keeps whatever an earlier load put there.
        if (!addCreateObjectRecord(CameraFramePart.class)) {
            return;
        }
        bmpBattery = getImageFromAssets(paths[0]);
        bmpREC = getImageFromAssets(paths[1]);
        bmpLight = getImageFromAssets(paths[2]);
    }

    @Override
    protected void onTouch(float x, float y, long lastAddTime) {
    }

    @Override
    public int hashCode() {
        // Fixed constant, so every instance hashes alike.
        return 636473659;
    }

    @Override
    public void onDraw(Canvas canvas, long curTime) {
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(getIValueFromRelative(5f));
        float padding = getIValueFromRelative(35f);
        canvas.drawRect(padding, padding, canvas.getWidth() - padding, canvas.getHeight() - padding, mPaint);
        float addSize = 1.0f;
        // A narrow canvas uses addSize 1.2: 720x1280 gives a ratio of 0.5625, below 0.8. This
        // enlarges each source rectangle and moves each icon down by 0.2 of half its height. A
        // wider canvas keeps 1.0, with no enlargement and no shift.
        if (canvas.getWidth() / (float) canvas.getHeight() < 0.8f) {
            addSize = 1.2f;
        }
        if (bmpBattery != null) {
            float left = getIValueFromRelative(200f);
            // The bitmap height is halved in integer math before scaling: a height of 35 gives 17,
            // and 17 times 0.2 is a 3.4 pixel shift.
            float top = getIValueFromRelative(53f) + (addSize - 1f) * (bmpBattery.getHeight() / 2);
            paintBattery.setAntiAlias(true);
            // The source rectangle starts at the bitmap's top-left and spans its size times
            // addSize. The destination is a fixed 80x35 relative box, so the image is stretched to
            // fit that box.
            Rect src = new Rect(0, 0, (int) (bmpBattery.getWidth() * addSize), (int) (bmpBattery.getHeight() * addSize));
            RectF dst = new RectF(left, top, left + getIValueFromRelative(80f), top + getIValueFromRelative(35f));
            canvas.drawBitmap(bmpBattery, src, dst, paintBattery);
        }

        if (bmpREC != null) {
            // The REC icon is anchored 240 relative units in from the right edge, with an extra
            // rightward shift on narrow canvases.
            float left = canvas.getWidth() - getIValueFromRelative(240f) + (addSize - 1f) * (bmpREC.getWidth() / 2);
            float top = getIValueFromRelative(35f) + getIValueFromRelative(18f) + (addSize - 1f) * (bmpREC.getHeight() / 2);
            paintREC.setAntiAlias(true);
            Rect src = new Rect(0, 0, (int) (bmpREC.getWidth() * addSize), (int) (bmpREC.getHeight() * addSize));
            RectF dst = new RectF(left, top, left + getIValueFromRelative(80f), top + getIValueFromRelative(35f));
            canvas.drawBitmap(bmpREC, src, dst, paintREC);
        }

        if (bmpLight != null) {
            float left = getIValueFromRelative(160f);
            float top = getIValueFromRelative(53f) + (addSize - 1f) * (bmpLight.getHeight() / 2);
            paintLight.setAntiAlias(true);
            Rect src = new Rect(0, 0, (int) (bmpLight.getWidth() * addSize), (int) (bmpLight.getHeight() * addSize));
            RectF dst = new RectF(left, top, left + getIValueFromRelative(25f), top + getIValueFromRelative(35f));
            canvas.drawBitmap(bmpLight, src, dst, paintLight);
        }

        // getWidth and getHeight are ints, so the halving truncates before the conversion to
        // float: a width of 1081 puts the dot at 540.
        float circleX = canvas.getWidth() / 2;
        float circleY = canvas.getHeight() / 2;
        paintCircle.setAntiAlias(true);
        paintCircle.setColor(Color.WHITE);
        canvas.drawCircle(circleX, circleY, getIValueFromRelative(12f), paintCircle);

        Paint paint = new Paint();
        // x1/x2 and y1/y3 are the corner points, 70 units in from each edge. x3/x4 end the
        // horizontal arms 150 units in, and y2/y4 end the vertical arms 230 units in.
        float x1 = getIValueFromRelative(70f), x2 = canvas.getWidth() - getIValueFromRelative(70f), x3 = getIValueFromRelative(150f), x4 = canvas.getWidth() - getIValueFromRelative(150f);
        float y1 = getIValueFromRelative(70f), y2 = getIValueFromRelative(230f), y3 = canvas.getHeight() - getIValueFromRelative(70f), y4 = canvas.getHeight() - getIValueFromRelative(230f);
        paint.setColor(0xffffffff);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(getIValueFromRelative(5f));

        // Each four values make one segment, and every two segments form an L at one corner. The
        // first four segments are along the top edge and the last four along the bottom.
        canvas.drawLines(new float[]{x1, y1, x3, y1, x1, y1, x1, y2, x2, y1, x4, y1, x2, y1, x2, y2,  //上
                x1, y3, x3, y3, x1, y3, x1, y4, x2, y3, x4, y3, x2, y3, x2, y4}, paint);  //下


        float addSize2 = 1.0f;
        // Any non-square canvas draws the center bracket at 0.8 scale, so 120 units becomes 96.
        if (canvas.getWidth() != canvas.getHeight()) {
            addSize2 = 0.8f;
        }
        float x11, x12, x13, x14;
        float y11, y12, y13, y14;
        // x11/x14 and y11/y12 are the outer corners, 120 scaled units from the center. x12/x13 and
        // y13/y14 are the inner ends of each arm, 40 units from the center.
        x11 = canvas.getWidth() / 2 - getIValueFromRelative(120f) * addSize2;
        x13 = canvas.getWidth() / 2 + getIValueFromRelative(40f) * addSize2;

        x12 = canvas.getWidth() / 2 - getIValueFromRelative(40f) * addSize2;
        x14 = canvas.getWidth() / 2 + getIValueFromRelative(120f) * addSize2;

        y11 = canvas.getHeight() / 2 - getIValueFromRelative(120f) * addSize2;
        y13 = canvas.getHeight() / 2 - getIValueFromRelative(40f) * addSize2;

        y12 = canvas.getHeight() / 2 + getIValueFromRelative(120f) * addSize2;
        y14 = canvas.getHeight() / 2 + getIValueFromRelative(40f) * addSize2;

        // Four L-shaped brackets of two segments each, in the order top-left, top-right,
        // bottom-left, bottom-right.
        canvas.drawLines(new float[]{x11, y11, x12, y11, x11, y11, x11, y13,   //左上
                x13, y11, x14, y11, x14, y11, x14, y13, //右上
                x11, y12, x12, y12, x11, y12, x11, y14, //左下
                x13, y12, x14, y12, x14, y12, x14, y14  //右下
        }, paint);
        // Called last, so whatever the parent draws is painted over the frame.
        super.onDraw(canvas, curTime);
    }

    @Override
    public void onRelease() {
        // The shared icons are recycled only when the record call returns true. Nulling them makes
        // onDraw skip them for any instance still drawing.
        if (!delCreateObjectRecord(CameraFramePart.class)) {
            return;
        }
        if (bmpBattery != null && !bmpBattery.isRecycled()) {
            bmpBattery.recycle();
            bmpBattery = null;
        }
        if (bmpREC != null && !bmpREC.isRecycled()) {
            bmpREC.recycle();
            bmpREC = null;
        }
        if (bmpLight != null && !bmpLight.isRecycled()) {
            bmpLight.recycle();
            bmpLight = null;
        }

    }
}
