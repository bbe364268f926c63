/*
 * The picture turns at once, with no animation, where the library animates a turn by default. The
 * frame is drawn as a plain rectangle over a dimmed surround, without the corner handles or guide
 * lines the library shows by default. Corner drags always keep the frame's current aspect.
 */
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.util.Utils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import io.reactivex.Single;

/**
 * Stand-in for SimpleCropView's CropImageView: shows a picture fitted in the view with a crop
 * frame of the chosen aspect over it. A finger moves the frame, or resizes it from a corner with
 * its aspect kept. The picture can be turned by quarter turns; the frame's part of the picture
 * is cut from the (upright, turned) source as a Bitmap and saved to a Uri, as RxJava Singles.
 */
public class CropImageView extends ImageView {
    private static final float HANDLE_DP = 24;
    private static final float MIN_FRAME_DP = 48;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private int rotation;
    /** Width over height of the frame; 0 means the picture's own. */
    private float cropRatio;
    private final RectF imageRect = new RectF();
    private final RectF frame = new RectF();
    private int dragCorner = -1;
    private boolean dragging;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        dimPaint.setColor(0xAA000000);
        framePaint.setColor(0xFFFFFFFF);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public LoadRequest load(Uri uri) {
        return new LoadRequest(uri);
    }

    public CropRequest crop(Uri uri) {
        return new CropRequest(uri);
    }

    public SaveRequest save(Bitmap image) {
        return new SaveRequest(image);
    }

    public void setCropMode(CropMode mode) {
        cropRatio = mode.ratio;
        layoutImage();
    }

    public void setCustomRatio(int ratioX, int ratioY) {
        cropRatio = ratioX / (float) ratioY;
        layoutImage();
    }

    public void rotateImage(RotateDegrees degrees) {
        rotation = ((rotation + degrees.getValue()) % 360 + 360) % 360;
        layoutImage();
    }

    /** The picture upright by its EXIF orientation, its longer side at most the maximum size. */
    private Bitmap decodeUpright(Uri uri) throws IOException {
        Bitmap decoded = Utils.decodeSampledBitmapFromUri(getContext(), uri, Utils.getMaxSize());
        if (decoded == null) {
            throw new IOException("can't decode " + uri);
        }
        Matrix m = Utils.getMatrixFromExifOrientation(Utils.getExifOrientation(getContext(), uri));
        float scale = Math.min(1f, Utils.getMaxSize() / (float) Math.max(decoded.getWidth(), decoded.getHeight()));
        m.postScale(scale, scale);
        return Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), m, true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    /** Fits the turned picture in the view and puts the largest centred frame of the aspect in it. */
    private void layoutImage() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        boolean sideways = rotation % 180 != 0;
        float w = sideways ? bitmap.getHeight() : bitmap.getWidth();
        float h = sideways ? bitmap.getWidth() : bitmap.getHeight();
        float scale = Math.min(getWidth() / w, getHeight() / h);
        Matrix m = new Matrix();
        m.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        m.postRotate(rotation);
        m.postScale(scale, scale);
        m.postTranslate(getWidth() / 2f, getHeight() / 2f);
        setImageMatrix(m);
        imageRect.set((getWidth() - w * scale) / 2, (getHeight() - h * scale) / 2,
                (getWidth() + w * scale) / 2, (getHeight() + h * scale) / 2);
        float ratio = cropRatio > 0 ? cropRatio : imageRect.width() / imageRect.height();
        float fw = Math.min(imageRect.width(), imageRect.height() * ratio);
        float fh = fw / ratio;
        frame.set(imageRect.centerX() - fw / 2, imageRect.centerY() - fh / 2, imageRect.centerX() + fw / 2, imageRect.centerY() + fh / 2);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        Path outside = new Path();
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(imageRect, Path.Direction.CW);
        outside.addRect(frame, Path.Direction.CW);
        canvas.drawPath(outside, dimPaint);
        canvas.drawRect(frame, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragCorner = cornerAt(x, y);
                dragging = dragCorner >= 0 || frame.contains(x, y);
                lastX = x;
                lastY = y;
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragCorner >= 0) {
                    resizeFrom(dragCorner, x);
                } else if (dragging) {
                    float dx = Math.max(imageRect.left - frame.left, Math.min(imageRect.right - frame.right, x - lastX));
                    float dy = Math.max(imageRect.top - frame.top, Math.min(imageRect.bottom - frame.bottom, y - lastY));
                    frame.offset(dx, dy);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            default:
                dragCorner = -1;
                dragging = false;
                return true;
        }
    }

    /** Corner under the finger: 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left; -1 none. */
    private int cornerAt(float x, float y) {
        float r = HANDLE_DP * getResources().getDisplayMetrics().density;
        float[][] corners = {{frame.left, frame.top}, {frame.right, frame.top}, {frame.right, frame.bottom}, {frame.left, frame.bottom}};
        for (int i = 0; i < 4; i++) {
            if (Math.abs(x - corners[i][0]) <= r && Math.abs(y - corners[i][1]) <= r) {
                return i;
            }
        }
        return -1;
    }

    /** Moves the dragged corner's side to x, keeps the opposite corner and the aspect, stays inside the picture. */
    private void resizeFrom(int corner, float x) {
        float ratio = frame.width() / frame.height();
        boolean left = corner == 0 || corner == 3;
        boolean top = corner == 0 || corner == 1;
        float anchorX = left ? frame.right : frame.left;
        float anchorY = top ? frame.bottom : frame.top;
        float maxW = Math.min(left ? anchorX - imageRect.left : imageRect.right - anchorX,
                (top ? anchorY - imageRect.top : imageRect.bottom - anchorY) * ratio);
        float minW = Math.min(maxW, MIN_FRAME_DP * getResources().getDisplayMetrics().density);
        float w = Math.max(minW, Math.min(maxW, Math.abs(x - anchorX)));
        float h = w / ratio;
        frame.set(left ? anchorX - w : anchorX, top ? anchorY - h : anchorY, left ? anchorX : anchorX + w, top ? anchorY : anchorY + h);
    }

    public enum CropMode {
        /**
         * Only four modes exist here; the library also has modes such as FREE, CUSTOM, CIRCLE and
         * the 4:3 and 3:4 ratios, so code that relies on a free-form frame has nothing to select.
         */
        FIT_IMAGE(0), SQUARE(1f), RATIO_9_16(9f / 16), RATIO_16_9(16f / 9);

        /** Width over height; 0 means the picture's own. */
        final float ratio;

        CropMode(float ratio) {
            this.ratio = ratio;
        }
    }

    public enum RotateDegrees {
        /**
         * Only quarter turns either way are offered, where the library also has 180 and 270 degree
         * values; two calls of the same value give a half turn.
         */
        ROTATE_90D(90), ROTATE_M90D(-90);

        private final int value;

        RotateDegrees(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public class LoadRequest {
        private final Uri uri;

        LoadRequest(Uri uri) {
            this.uri = uri;
        }

        /** Decodes off the main thread; shows the picture and calls back on the main thread. */
        public void execute(final LoadCallback callback) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final Bitmap loaded = decodeUpright(uri);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                bitmap = loaded;
                                rotation = 0;
                                setImageBitmap(loaded);
                                layoutImage();
                                callback.onSuccess();
                            }
                        });
                    } catch (final Exception e) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(e);
                            }
                        });
                    }
                }
            }, "CropImageView-load").start();
        }
    }

    public class CropRequest {
        private final Uri uri;

        CropRequest(Uri uri) {
            this.uri = uri;
        }

        /** The frame's part of the picture at uri, turned as shown; the frame is taken now. */
        public Single<Bitmap> executeAsSingle() {
            if (bitmap == null || imageRect.isEmpty()) {
                return Single.error(new IllegalStateException("no picture loaded"));
            }
            final float left = (frame.left - imageRect.left) / imageRect.width();
            final float top = (frame.top - imageRect.top) / imageRect.height();
            final float right = (frame.right - imageRect.left) / imageRect.width();
            final float bottom = (frame.bottom - imageRect.top) / imageRect.height();
            final int turn = rotation;
            return Single.fromCallable(new Callable<Bitmap>() {
                @Override
                public Bitmap call() throws Exception {
                    // The cut is taken from a copy decoded with its longer side at most 2048, so a
                    // large photo crops at reduced resolution, unlike the library, which cuts the
                    // region from the full-size source.
                    Bitmap upright = decodeUpright(uri);
                    Matrix m = new Matrix();
                    m.setRotate(turn);
                    Bitmap turned = Bitmap.createBitmap(upright, 0, 0, upright.getWidth(), upright.getHeight(), m, true);
                    int x = Math.round(left * turned.getWidth());
                    int y = Math.round(top * turned.getHeight());
                    int w = Math.max(1, Math.min(turned.getWidth() - x, Math.round((right - left) * turned.getWidth())));
                    int h = Math.max(1, Math.min(turned.getHeight() - y, Math.round((bottom - top) * turned.getHeight())));
                    return Bitmap.createBitmap(turned, x, y, w, h);
                }
            });
        }
    }

    public class SaveRequest {
        private final Bitmap image;
        private Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;

        SaveRequest(Bitmap image) {
            this.image = image;
        }

        public SaveRequest compressFormat(Bitmap.CompressFormat format) {
            this.format = format;
            return this;
        }

        /** Writes the bitmap to uri (file or content) and answers that uri. */
        public Single<Uri> executeAsSingle(final Uri uri) {
            return Single.fromCallable(new Callable<Uri>() {
                @Override
                public Uri call() throws Exception {
                    try (OutputStream out = getContext().getContentResolver().openOutputStream(uri)) {
                        // Quality is always 100 here, while the library's SaveRequest lets
                        // compressQuality set it.
                        if (out == null || !image.compress(format, 100, out)) {
                            throw new IOException("can't write " + uri);
                        }
                    }
                    return uri;
                }
            });
        }
    }
}
