/*
 * Draws an animated decorative frame over video during the window from startTime to endTime. The
 * frame has a repeating tile texture outside a rounded rectangle, a blurred glow stroke at its
 * edge, a chain of small images that moves along a rounded border path, and an animated sticker
 * near the bottom-left corner. iniData sets sizes measured against a 360-wide design. reBuildPaths
 * turns them into paths, primitives and stickers, and draw replays them each frame. The asset
 * bitmaps are static and shared through the createSum count, so iniData, loadImages and
 * reBuildPaths must run in that order.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lib.image.bitmap.util.ImageViewRecycler;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.player.AppContextHolder;

import nobo.svideop.lib.sysutillib.DisplayUtil;

public class HWMaskFramePart extends FramePart {


    /**
     * Number of live instances holding the shared bitmaps. The first loadImages loads them, and
     * the onRelease that brings the count back to zero recycles them.
     */
    private static int createSum; // 创建实例个数
    private static Bitmap hwTileBitmap; // 背景底图
    private static Bitmap hwBorderBitmap; // 跑马灯底图
    private static Bitmap hwStickerBitmap; // 贴纸
    /**
     * Frames of the sticker animation, loaded together with the tile and border images and passed
     * to FrameSticker in this order.
     */
    private static Bitmap bmp1;
    private static Bitmap bmp2;
    private static Bitmap bmp3;

    /**
     * Instance references to the shared static bitmaps. release clears them without recycling,
     * because recycling happens only when the shared count reaches zero.
     */
    protected Bitmap tileBitmap; // 背景底图
    protected Bitmap borderBitmap; // 跑马灯底图
    protected Bitmap stickerBitmap; // 贴纸

    protected int shadowColor; //外发光颜色
    protected int bgPadding; //背景与边的距离 用作绘制在画布上
    protected int shadowPadding; // 阴影距离四边的距离 用于绘制背景阴影色 用于绘制在画布上
    protected int shadowStrokeWidth; // 阴影宽度 用于绘制背景阴影色
    protected int primitiveWidth; // 边框跑动图片的宽
    protected int primitiveHeight; // 边框跑动图片的高
    protected int radius; // 背景和边框的圆角
    protected int borderRadius; // 边框的圆角
    protected int borderPadding; // 边框框和边的距离
    /**
     * Offset in pixels along borderPath where the first border primitive starts. draw recomputes
     * it from the time and wraps it at borderLength.
     */
    private int distance = 0; //跑马灯移动距离

    /**
     * Gap after each primitive. It keeps its default of 0 unless assigned, and it is added to
     * primitiveWidth in the step used by createBorderPrimitives, adjustPaddings and draw.
     */
    protected int primitiveSpacing; //跑动边框间的间隔

    protected float loopSpeed; // 跑马灯跑动速度
    protected boolean isLoopBorder; // 边框是否跑动
    protected boolean isClipBorder; // 边框跑动部分是否剪切
    protected boolean isShadowBorder = true; // 是否有阴影

    /**
     * When true, adjustPaddings computes an outward offset for one axis of a non-square frame.
     */
    protected boolean isScalePadding = true; // 是否临近预览效果
    /**
     * Extra outward shift applied to both sides of the border, background and shadow rectangles on
     * one axis. adjustPaddings sets it and also subtracts it from the sticker offsets.
     */
    protected float offsetHorPadding = 0; // 水平调整的位置
    protected float offsetVerPadding = 0; // 竖直调整的位置

    protected Path borderPath; // 边框的Path
    /**
     * Same rounded rectangle as borderPath, built separately in reBuildPaths.
     */
    protected Path borderClipPath; // 边框跑动剪切的Path
    protected Path bgMaskPath; // 背景保留的Path
    protected Path shadowPath; // 背景阴影的Path
    protected Paint bgPaint; // 背景Paint
    protected Paint shadowPaint; // 阴影Paint
    protected Paint borderPaint; //边框Paint

    /**
     * Rebuilt by reBuildPaths. draw lays these end to end along borderPath, each spanning one
     * primitiveWidth plus spacing.
     */
    protected List<BorderPrimitive> borderPrimitives; // 边框放置的图片
    protected List<FrameSticker> frameStickers; // 相框贴纸
    /**
     * Measures borderPath as a closed contour, so positions past its length can be wrapped back by
     * subtracting borderLength.
     */
    protected PathMeasure borderMeasure; // 边框测量
    protected float borderLength; // 边框长度

    /**
     * Builds only the paints and empty lists. Sizes stay 0, and no images or paths exist until
     * restoreFromMemento or setFrameSize fill them in.
     */
    public HWMaskFramePart() {
        super(0, 0, 0, 0, 0);

        bgPaint = new Paint();
        //背景阴影
        shadowPaint = new Paint();
        shadowPaint.setStyle(Paint.Style.STROKE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // A solid blur of radius 20 px keeps the stroke opaque and adds a soft glow around it.
            // The mask filter is set only on KitKat and later.
            shadowPaint.setMaskFilter(new BlurMaskFilter(20, BlurMaskFilter.Blur.SOLID));
        }

        //边框
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(DisplayUtil.dip2px(AppContextHolder.context, 1f));
        borderPaint.setColor(Color.BLUE);

        this.borderPrimitives = new ArrayList<>();
        this.frameStickers = new ArrayList<>();
    }

    /**
     * iniData must come before the shadow paint setup, because the stroke width and color come
     * from it. loadImages must come before reBuildPaths, because building primitives reads
     * borderBitmap's size and the background shader needs tileBitmap.
     */
    public HWMaskFramePart(int id, long startTime, long endTime, float frameWidth, float frameHeight) {
        super(id, startTime, endTime, frameWidth, frameHeight);

        //数据初始化
        iniData();

        //背景颜色设置
        bgPaint = new Paint();
        //背景阴影
        shadowPaint = new Paint();
        shadowPaint.setStyle(Paint.Style.STROKE);
        shadowPaint.setStrokeWidth(shadowStrokeWidth);
        shadowPaint.setColor(shadowColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            shadowPaint.setMaskFilter(new BlurMaskFilter(20, BlurMaskFilter.Blur.SOLID));
        }

        //边框
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(DisplayUtil.dip2px(AppContextHolder.context, 1f));
        borderPaint.setColor(Color.BLUE);

        this.borderPrimitives = new ArrayList<>();
        this.frameStickers = new ArrayList<>();

        // 载入资源图片
        loadImages();

        // 构建路径
        this.reBuildPaths(frameWidth, frameHeight);
    }


    /**
     * Recycles each given bitmap that is non-null and not yet recycled, and skips null entries.
     */
    protected void releaseBitmaps(Bitmap... bitmaps) {
        for (Bitmap bmp : bitmaps) {
            if (isExistBmp(bmp))
                bmp.recycle();
        }
    }


    /**
     * Converts a size given against a 360-pixel design into pixels of the current frame, scaled by
     * its shorter side. For a 1080x1920 frame, getScreenValue(25) is round(25 / 360 * 1080) = 75.
     * While the frame size is 0, every result is 0.
     */
    protected int getScreenValue(int idValue) {
        return Math.round((idValue / 360.0f) * (Math.min(this.frameHeight, this.frameWidth)));
    }

    /**
     * Loads an asset, passes it with value to ImageViewRecycler.zoomBitmap, then recycles the
     * loaded source. Returns null when the asset cannot be loaded.
     */
    protected Bitmap zoomBitmap(String path, int value) {
        Bitmap bitmap = getImageFromAssets(path);
        if (bitmap != null) {
            Bitmap b = ImageViewRecycler.zoomBitmap(bitmap, value);
            bitmap.recycle();
            return b;
        }
        return null;
    }

    /**
     * Resets every size from the current frame size, undoing the in-place reductions made by
     * adjustPaddings, so it must run before each reBuildPaths. For a 1080-pixel shorter side this
     * gives: stroke 30, bgPadding 75, radius 120, borderPadding 84, primitive 69 by 18.
     * shadowPadding is half a stroke further out, at 60, so the centered stroke spans 45 to 75 and
     * its inner edge lies on the background edge.
     */
    public void iniData() {
        //背景和阴影宽度
        shadowStrokeWidth = getScreenValue(10);
        // 背景留白距离
        bgPadding = getScreenValue(25);
        //设置背景阴影距离边界距离
        shadowPadding = bgPadding - (shadowStrokeWidth / 2);
        //背景和边框的圆角
        radius = getScreenValue(40);
        //边框圆角
        borderRadius = getScreenValue(40);
        //边框距离四边距离
        borderPadding = getScreenValue(28);
        //边框跑动图片宽高
        primitiveWidth = getScreenValue(23);
        primitiveHeight = getScreenValue(6);
        // 外发光颜色
        shadowColor = Color.parseColor("#0F5075");
        // 是否跑动和跑动速度
        isLoopBorder = true;
        // Speed in pixels per second, since draw divides the time by 1000 before multiplying by
        // it.
        loopSpeed = DisplayUtil.dip2px(AppContextHolder.context, 30);
        isClipBorder = true;
    }

    /**
     * True only for a bitmap that is non-null and not yet recycled.
     */
    protected static boolean isExistBmp(Bitmap bitmap) {
        return !(bitmap == null || bitmap.isRecycled());
    }

    /**
     * Only the first instance, while createSum is 0, loads the shared assets, and later instances
     * reuse them. The tile is prepared with getScreenValue(25) of that first instance's frame
     * size. Every call raises createSum, so each call must be matched by one onRelease.
     */
    public void loadImages() {
        if (createSum == 0) {

            // 底图背景
            hwTileBitmap = zoomBitmap("frame/hw_01/bg.webp", getScreenValue(25));
            // 边框底图
            hwBorderBitmap = getImageFromAssets("frame/hw_01/02.webp");

            bmp1 = getImageFromAssets("frame/hw_01/gif/01.webp");
            bmp2 = getImageFromAssets("frame/hw_01/gif/02.webp");
            bmp3 = getImageFromAssets("frame/hw_01/gif/03.webp");
        }

        createSum += 1;

        // Instance fields take the shared bitmaps only when those exist and are not recycled.
        // Otherwise the fields keep their previous value.
        if (isExistBmp(hwTileBitmap)) {
            tileBitmap = hwTileBitmap;
        }

        if (isExistBmp(hwBorderBitmap)) {
            borderBitmap = hwBorderBitmap;
        }

        if (isExistBmp(hwStickerBitmap)) {
            stickerBitmap = hwStickerBitmap;
        }


    }

    /**
     * Adds one primitive for each step of primitiveWidth plus primitiveSpacing that fits within
     * borderLength plus 10 pixels. The step must be positive for the loop to advance. With a step
     * of 100 and a borderLength of 1000, i runs 100, 200, up to 1000, giving 10 primitives. The
     * list is only appended to, so reBuildPaths clears it first.
     */
    public void createBorderPrimitives() {
        // 跑动边框的图片相隔间隔
        float k = primitiveWidth + primitiveSpacing;
        // 按边框跑动距离放置边框创建图片
        for (float i = k; i <= borderLength + 10; i += k) {
            borderPrimitives.add(onCreateBorderPrimitive());
        }
    }

    /**
     * Builds the single bottom-left sticker from bmp1 to bmp3, sized getScreenValue(44) by
     * getScreenValue(60). It is inset getScreenValue(21) from the left and getScreenValue(23) from
     * the bottom. Nothing is added unless bmp1 and bmp2 exist. adjustPaddings later reduces its
     * offsets.
     */
    public void createFrameSticker() {
        if (isExistBmp(bmp1) && isExistBmp(bmp2) && isExistBmp(bmp2)) {
            FrameSticker frameSticker = new FrameSticker();
            // 相框位置调整
            int adjustX = getScreenValue(21);
            // 底部距离的调整
            int adjustY = getScreenValue(23);
            frameSticker
                    // 载入图片信息
                    .setImageFrames(bmp1, bmp2, bmp3)
                    // 图片目标宽高和像素宽高
                    .setImageSize(getScreenValue(44), getScreenValue(60), bmp1.getWidth(), bmp1.getHeight())
                    // 父级宽高
                    .setFatherSize(this.frameWidth, this.frameHeight)
                    // 放置位置设置
                    .setGravity(Gravity.BOTTOM | Gravity.LEFT, adjustX, adjustY)
                    // 建造工厂
                    .build();
            // Replaces any earlier sticker, so repeated rebuilds keep only one.
            this.frameStickers.clear();
            this.frameStickers.add(frameSticker);
        }
    }

    @Override
    public FramePart copy() {
        return null;
    }

    @Override
    public FramePart copy(long startTime, long endTime) {
        return null;
    }

    /**
     * Skips drawing outside startTime to endTime. All geometry is in frame coordinates, so a
     * canvas of another size is scaled uniformly by the width ratio. For example, a 540-wide
     * canvas and a 1080-wide frame give a scale of 0.5. The canvas is restored to its entry state
     * at the end.
     */
    @Override
    public void draw(Canvas canvas, long t) {
        // 开始时间大于当前时间或当前时间大于结束时间时不绘制
        if (startTime > t || t > endTime) {
            return;
        }

        int saveCount = canvas.save();

        // 如果画布呈现比例和预览图比例不符合，需要调整画布显示正常位置
        if (canvas.getWidth() != frameWidth || canvas.getHeight() != frameHeight) {
            float scale = canvas.getWidth() / frameWidth;
            canvas.scale(scale, scale);
        }

        long playTime = t - startTime;// 相对于开始时间的时间
        // The offset uses the absolute time t, not playTime, at loopSpeed pixels per second,
        // wrapped by borderLength. With loopSpeed 90 and t 2500, 2.5 * 90 = 225, which on a
        // 200-pixel border gives 25. When isLoopBorder is false, distance keeps its last value.
        if (isLoopBorder) { // 是否循环播放
            // 根据移动速度比来算出移动距离
            distance = (int) ((t / 1000.0 * loopSpeed) % borderLength);
        }


        // Adds anti-aliasing and bitmap filtering to the paints used by later draw calls on this
        // canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        // --------------------------------- 底图背景图 ----------------------------
        if (tileBitmap != null) {
            // 背景圆角保存区域
            int count = canvas.save();

            // 绘制背景阴影
            if (isShadowBorder) {
                // The glow is drawn before the clip below, so the clip does not limit it.
                canvas.drawPath(shadowPath, shadowPaint);
            }

            // 设置保存的区域
            canvas.clipPath(bgMaskPath, Region.Op.DIFFERENCE);

            // 绘制背景图片
            if (isExistBmp(tileBitmap)) {
                // With bgMaskPath clipped out, the tiled shader fills only the area outside the
                // rounded rectangle and leaves the inner picture uncovered.
                canvas.drawPaint(bgPaint);
            }
            // 恢复到背景圆角保存区域之前
            canvas.restoreToCount(count);
        }

        // -----------------------------------------边框-----------------------------------
        canvas.save();
        // 需要剪切的边框区域(一般用于与背景同底图，有边框区域就不显示)
        if (isClipBorder) {
            // 设置保存的区域
            canvas.clipPath(borderPath, Region.Op.DIFFERENCE);
        }

        // When isClipBorder is set, the interior of borderPath has been clipped out just above, so
        // only the outer part of each primitive shows. p0 holds the current segment start. tan is
        // required by getPosTan, but its value is not read.
        float[] p0 = new float[2];
        float[] p1 = new float[2];
        float[] tan = new float[2];

        float dc = distance;
        // Start point of the chain, at distance along the border.
        borderMeasure.getPosTan(dc, p0, tan);

        for (int i = 0; i < borderPrimitives.size(); i++) {
            BorderPrimitive borderPrimitive = borderPrimitives.get(i);
            // Each primitive ends one step further along the path. Positions past the end wrap to
            // the start, which keeps the chain continuous around the closed path: a step of 69
            // from 1980 on a 2000-pixel border gives 2049 - 2000 = 49.
            dc += borderPrimitive.width + primitiveSpacing;

            if (dc > borderLength) {
                dc -= borderLength;
            }

            borderMeasure.getPosTan(dc, p1, tan);

            // The primitive is rebuilt every frame, because its base line moves with distance.
            borderPrimitive
                    // 设置底线的起始位置
                    .setBaseLine(p0[0], p0[1], p1[0], p1[1])
                    // 创建边框图片工厂
                    .build()
                    // 绘制边框图片
                    .draw(canvas, playTime);

            // The end point becomes the start of the next primitive, so neighbouring images meet
            // without gaps.
            p0[0] = p1[0];
            p0[1] = p1[1];
        }

        canvas.restore();

        // Stickers are drawn after the border clip is restored, so the clip does not cut them.
        // They receive the time since startTime.
        for (FrameSticker frameSticker : this.frameStickers) {
            frameSticker.draw(canvas, playTime);
        }

        canvas.restoreToCount(saveCount);
    }

    /**
     * Creates one marquee image from borderBitmap at primitiveWidth by primitiveHeight.
     * borderBitmap must be non-null, because setImage reads its size.
     */
    public BorderPrimitive onCreateBorderPrimitive() {
        return new BorderPrimitive().setImage(borderBitmap, primitiveWidth,primitiveHeight );
    }

    /**
     * Rebuilds all geometry for the given frame size. adjustPaddings lowers the paddings in place,
     * so calling this twice without iniData in between shrinks them twice. The sticker is
     * recreated before adjustPaddings, because that method shifts the offsets of the existing
     * stickers.
     */
    public void reBuildPaths(float frameWidth, float frameHeight) {
        Log.i("MyData", " reBuildPaths ");
        this.frameStickers.clear();
        createFrameSticker();

        // 当边框画面比例一致时，四个边框padding值应一致
        // 设置预览比例相框时，四个边框指向预览图片
        adjustPaddings(frameWidth, frameHeight);

        // Every rectangle below is widened on each side by these offsets, pushing the frame
        // outwards on the adjusted axis.
        float adjX = offsetHorPadding;
        float adjY = offsetVerPadding;

        // -------------------------设置边的距离 ---------------------------------
        borderPath = new Path();
        RectF rect9 = new RectF(borderPadding - adjX, borderPadding - adjY,
                frameWidth - borderPadding + adjX, frameHeight - borderPadding + adjY);
        borderPath.addRoundRect(rect9, borderRadius, borderRadius, Path.Direction.CW);

        // 边框Path测量
        borderMeasure = new PathMeasure(borderPath, true);
        // borderLength sets both the number of primitives and the wrap point for distance, so the
        // primitives are rebuilt below.
        borderLength = borderMeasure.getLength();

        // 背景的Path
        bgMaskPath = new Path();
        RectF rect1 = new RectF(bgPadding - adjX, bgPadding - adjY,
                frameWidth - bgPadding + adjX, frameHeight - bgPadding + adjY);
        bgMaskPath.addRoundRect(rect1, radius, radius, Path.Direction.CW);

        // 阴影的Path
        shadowPath = new Path();
        RectF rect2 = new RectF(shadowPadding - adjX, shadowPadding - adjY,
                frameWidth - shadowPadding + adjX, frameHeight - shadowPadding + adjY);
        shadowPath.addRoundRect(rect2, radius, radius, Path.Direction.CW);

        // 剪切区域的Path
        borderClipPath = new Path();
        RectF rect3 = new RectF(borderPadding - adjX, borderPadding - adjY,
                frameWidth - borderPadding + adjX, frameHeight - borderPadding + adjY);
        borderClipPath.addRoundRect(rect3, borderRadius, borderRadius, Path.Direction.CW);

        this.borderPrimitives.clear();
        createBorderPrimitives();

        // The tile repeats in both directions. Without a usable tileBitmap, the paint keeps any
        // earlier shader.
        if (isExistBmp(this.tileBitmap)) {
            BitmapShader bitmapShader = new BitmapShader(this.tileBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            bgPaint.setShader(bitmapShader);
        }
    }

    /**
     * Grows the border rectangle slightly so its perimeter holds a whole number of primitive
     * steps. When isScalePadding is on, it also computes the axis offset for non-square frames. w
     * and h start at 1 and stay 1 on any axis that is not adjusted, which the later h != 1 test
     * relies on. Returns without change when primitiveWidth is 0.
     */
    private void adjustPaddings(float frameWidth, float frameHeight) {
        if (primitiveWidth == 0) {return;}

        float w = 1, h = 1;
        Path path = new Path();
        if (isScalePadding) {
            if (frameWidth > frameHeight) {
                // a uses integer division of bgPadding. For a 1920x1080 frame with bgPadding 75, a
                // is 37, and h = 37 - 1080 / 1920 * 37 = 16.19.
                float a = bgPadding / 2;
                h = frameHeight / frameWidth * a;
                h = a - h;
            } else if (frameWidth < frameHeight) {
                float b = bgPadding / 2;
                w = frameWidth / frameHeight * b;
                w = b - w;
            }
        }

        // The trial rectangle is the border rectangle grown by w on the left and right and by h on
        // the top and bottom, matching the offsets assigned below.
        float X = borderPadding - w, Y = borderPadding - h;
        RectF rect = new RectF(X, Y, frameWidth - X, frameHeight - Y);
        path.addRoundRect(rect, borderRadius, borderRadius, Path.Direction.CW);
        PathMeasure pathMeasure = new PathMeasure(path, true);
        float length = pathMeasure.getLength();
        float c = primitiveWidth + primitiveSpacing;
        // 边框长度按单元长度取余
        float num = length % c;
        // Growing each side by adj lengthens both the width and the height by 2 * adj, so the
        // perimeter grows by 8 * adj = c - num while the corner arcs stay the same. With a
        // perimeter of 1000 and c of 69, num is 34, adj is 35 / 8 = 4.375, and the new perimeter
        // of 1035 is 15 steps. The int casts below make this approximate.
        float adj = 0;
        if (num != 0 && num != Float.NaN) {
            // 右下角调整距离
            adj = ((c - num) / 4) / 2.0f;
        }

        // Since lh / (lh / x) equals x, each offset reduces to the computed h or w:
        // offsetVerPadding = lh - (borderPadding - h - adj) = h. Only one axis gets an offset, and
        // the other is reset to 0. A square frame gets offsetHorPadding 1 from the initial w.
        if (isScalePadding) {
            // 当背景图与预览图比例不同时，将根据比例中的最大值调整预览图大小大
            // 同时调整相框中留白的距离
            // 此算法是相对于预览比例来相框宽度
            if (h != 1) {
                offsetHorPadding = 0;
                float lh = borderPadding - adj;
                offsetVerPadding = lh - lh / (lh / (borderPadding - h - adj));
            } else {
                offsetVerPadding = 0;
                float lw = borderPadding - adj;
                offsetHorPadding = lw - lw / (lw / (borderPadding - w - adj));
            }
        }

        // Paddings are lowered in place and truncated to int, which is why iniData must restore
        // them before the next rebuild.
        this.borderPadding = (int) (borderPadding - adj);
        this.bgPadding = (int) (bgPadding - adj);
        this.shadowPadding = (int) (shadowPadding - adj);
        // Stickers move by the same shift as the border, so they keep their position relative to
        // it. An offset of -1 is left unchanged and treated as 0 by FrameSticker.build, which is
        // rerun to apply the shift.
        for (FrameSticker fs : this.frameStickers) {
            if (fs.xAdj != -1) {
                fs.xAdj = (int) (fs.xAdj - (offsetHorPadding + adj));
            }
            if (fs.yAdj != -1) {
                fs.yAdj = (int) (fs.yAdj - (offsetVerPadding + adj));
            }
            fs.build();
        }
    }

    /**
     * One image in the border marquee. build places it along a base line from start to end, and
     * draw paints it with the resulting matrix as a bitmap, an animation frame or a filled dot.
     */
    protected static class BorderPrimitive {

        /**
         * Milliseconds each entry of bitmaps stays on screen.
         */
        private int frameWaitTime = 100;

        private float width, height;
        private Bitmap bitmap;
        private boolean isDrawDot;
        private int drawDotColor;
        private int bitmapWidth, bitmapHeight;
        /**
         * Extra rotation in degrees, applied to the bitmap about (rotateCentX, rotateCentY) before
         * scaling.
         */
        private int rotate;

        private int rotateCentX, rotateCentY;


        private int frameIndex;
        /**
         * When non-empty, these frames are drawn instead of bitmap.
         */
        private List<Bitmap> bitmaps = new ArrayList<>();
        private List<ValueAnimator> animators;

        private Paint paint = new Paint();
        private Matrix matrix = new Matrix();

        PointF start = new PointF();
        PointF end = new PointF();

        public int getRotate() {
            return rotate;
        }

        public void setRotate(int rotate) {
            this.rotate = rotate;
        }

        public void setAnimators(List<ValueAnimator> animators) {
            this.animators = animators;
        }

        public BorderPrimitive() {
        }

        public BorderPrimitive setImageFrames(Bitmap... bitmaps) {
            this.bitmaps.addAll(Arrays.asList(bitmaps));
            return this;
        }

        /**
         * Sets the target size and centers the self-rotation on the bitmap. bitmap must be
         * non-null.
         */
        public BorderPrimitive setImage(Bitmap bitmap, float width, float height) {
            this.bitmap = bitmap;
            this.width = width;
            this.height = height;
            this.bitmapWidth = bitmap.getWidth();
            this.bitmapHeight = bitmap.getHeight();
            this.isDrawDot = false;
            setRotateCentPx(bitmapWidth / 2, bitmapHeight / 2);
            return this;
        }

        /**
         * Draws a filled circle with a diameter of width instead of a bitmap. bitmapWidth is set
         * to width, so the scale in build becomes 1.
         */
        public BorderPrimitive enabledDrawDot(int color, float width, float height) {
            this.drawDotColor = color;
            this.width = width;
            this.height = height;
            this.bitmapWidth = this.bitmapHeight = (int) width;
            this.isDrawDot = true;
            return this;
        }

        public BorderPrimitive setImageSize(float dstWidth, float dstHeight, int bitmapWidth, int bitmapHeight) {
            this.width = dstWidth;
            this.height = dstHeight;
            this.bitmapWidth = bitmapWidth;
            this.bitmapHeight = bitmapHeight;
            return this;
        }


        public BorderPrimitive setRotateCentPx(int rotateCentX, int rotateCentY) {
            this.rotateCentX = rotateCentX;
            this.rotateCentY = rotateCentY;
            return this;
        }

        public BorderPrimitive setBaseLine(float startX, float startY, float endX, float endY) {
            this.start.set(startX, startY);
            this.end.set(endX, endY);
            return this;
        }

        /**
         * Places the image on the segment from start to end. Its center is the segment midpoint
         * moved half the height to the left of the travel direction in screen coordinates, which
         * is outside a clockwise path. The image is then turned to follow the segment. For a
         * segment from (0, 100) to (69, 100) with height 18, the center is (34.5, 91) and the
         * angle is 0.
         */
        public BorderPrimitive build() {
            // 使用(centX,centY)作为两个滚动边框点的中心点
            float centX = (end.x + start.x) / 2, centY = (end.y + start.y) / 2;
            double angle = 0 ; // 图片角度
            float centRadius;

            // -----------------------------设置边的位置和角度-------------------------------

            // 当两个滚动边框点为同一直线时
            if (start.x == end.x) {
                if (start.y < end.y) {
                    angle = 90;
                    centRadius = height / 2;
                    centX += centRadius;
                } else {
                    angle = -90;
                    centRadius = height / 2;
                    centX -= centRadius;
                }
            } else if (start.y == end.y) { // 当两个滚动边框点为同一平行线时
                if (start.x < end.x) {
                    angle = 0;
                    centRadius = height / 2;
                    centY -= centRadius;
                } else {
                    angle = 180;
                    centRadius = height / 2;
                    centY += centRadius;
                }
            } else { // 当两个滚动边框点为斜线时
                // Measuring calcangle against a horizontal vector gives the slope angle within -90
                // to 90, so the negated value is atan(dy / dx). Adding 180 when moving left gives
                // the full heading. The offset direction, angle - 90, then points to the same side
                // as in the axis-aligned cases.
                angle = -calcangle(start.x, start.y, end.x, end.y, start.x, start.y, end.x, start.y);
                if (start.x > end.x) {
                    angle += 180;
                }
                centRadius = height / 2;
                centX += centRadius * Math.cos(Math.toRadians(angle - 90));
                centY += centRadius * Math.sin(Math.toRadians(angle - 90));
            }


            //图片缩放比
            float scale = width / bitmapWidth;
            // 图片自身中心位置
            matrix.setRotate(rotate, rotateCentX, rotateCentY);
            //缩放图片到设定边框的边框图片的宽高
            matrix.postScale(scale, scale);
            // 移动图片到中心点处
            matrix.postTranslate(centX - width / 2, centY - height / 2);
            // 设置旋转图片中心点及角度
            matrix.postRotate((float) angle, centX, centY);

            // By this point the matrix rotates the bitmap about its own center and scales it
            // uniformly by width / bitmapWidth, so only the width matches the target. It then
            // moves the top-left to the center minus half the target size and turns the image by
            // angle about the center. Dots are drawn with a fill paint in drawDotColor.
            if (isDrawDot) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(drawDotColor);
            }

            return this;
        }

        // 计算向量(x1,y1)->(x2,y2)与向量(x3,y3)->(x4,y4)之间的夹角(度)
        double calcangle(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4) {
            // Returns the signed angle in degrees from the first vector to the second, in the
            // range -180 to 180, computed with atan2 of their cross and dot products.
            double dx1 = x2 - x1;
            double dy1 = y2 - y1;
            double dx2 = x4 - x3;
            double dy2 = y4 - y3;
            return Math.toDegrees(Math.atan2(dx1 * dy2 - dx2 * dy1, dx1 * dx2 + dy1 * dy2));
        }

        /**
         * Advances any attached animators to currentTime minus their start delay, skipping those
         * not yet started. Unlike FrameSticker, it does not rebuild the matrix afterwards. With
         * three frames and the default 100 ms, a currentTime of 250 shows frame 2 and 350 wraps to
         * frame 0. A missing or recycled image skips drawing.
         */
        public void draw(Canvas canvas, long currentTime) {
            if (animators != null) {
                for (ValueAnimator va : animators) {
                    if (currentTime >= va.getStartDelay()) {
                        va.setCurrentPlayTime(currentTime - va.getStartDelay());
                    }
                }
            }

            if (isDrawDot) {
                Path path = new Path();
                // The oval uses bitmapWidth for both sides, and enabledDrawDot set that to the
                // target width, so the dot is a circle.
                path.addOval(new RectF(0, 0, bitmapWidth, bitmapWidth), Path.Direction.CCW);
                path.transform(matrix);
                canvas.drawPath(path, paint);
            } else {
                Bitmap drawBitmap;
                if (bitmaps.size() > 0) {
                    frameIndex = (int) (currentTime / (Math.round(frameWaitTime))) % bitmaps.size();
                    if (!isExistBmp(bitmaps.get(frameIndex))) {
                        return;
                    }
                    drawBitmap = bitmaps.get(frameIndex);
                } else {
                    if (!isExistBmp(bitmap)) {
                        return;
                    }
                    drawBitmap = bitmap;
                }
                canvas.drawBitmap(drawBitmap, matrix, paint);
            }
        }
    }

    /**
     * Animated sticker placed in a parent box by Android Gravity with pixel offsets. build turns
     * the settings into a matrix, and draw picks the current frame.
     */
    protected static class FrameSticker {
        private int frameWaitTime = 100;
        private Matrix matrix = new Matrix();
        private Paint paint = new Paint();

        private float width, height;
        private float fatherWidth, fatherHeight;
        private Bitmap bitmap;
        private int gravity;
        /**
         * Offsets from the gravity edges. -1 means no offset.
         */
        private int xAdj, yAdj;
        private int bitmapWidth, bitmapHeight;
        private int rotate;
        private float scale = 1;
        private int scaleCentX, scaleCentY;
        private int rotateCentX, rotateCentY;
        private boolean isMirror;
        private int alpha = 255;

        private int frameIndex;
        private List<Bitmap> bitmaps = new ArrayList<>();
        private List<ValueAnimator> animators;

        public FrameSticker() {
            this.gravity = Gravity.LEFT;
        }

        public int getXAdj() {
            return xAdj;
        }

        public void setXAdj(int xAdj) {
            this.xAdj = xAdj;
        }

        public int getYAdj() {
            return yAdj;
        }

        public void setYAdj(int yAdj) {
            this.yAdj = yAdj;
        }

        public int getRotate() {
            return rotate;
        }

        public FrameSticker setRotate(int rotate) {
            this.rotate = rotate;
            return this;
        }

        public float getScale() {
            return scale;
        }

        public void setScale(float scale) {
            this.scale = scale;
        }

        public int getAlpha() {
            return alpha;
        }

        public void setAlpha(int alpha) {
            this.alpha = alpha;
        }

        public FrameSticker setAnimators(List<ValueAnimator> animators) {
            this.animators = animators;
            return this;
        }

        public FrameSticker setMirror(boolean isMirror) {
            this.isMirror = isMirror;
            return this;
        }

        public FrameSticker setFrameWaitTime(int frameWaitTime) {
            this.frameWaitTime = frameWaitTime;
            return this;
        }

        public FrameSticker setImageFrames(Bitmap... bitmaps) {
            this.bitmaps.addAll(Arrays.asList(bitmaps));
            return this;
        }

        public FrameSticker setFatherSize(float parentWidth, float parentHeight) {
            this.fatherWidth = parentWidth;
            this.fatherHeight = parentHeight;
            return this;
        }

        public FrameSticker setImage(Bitmap bitmap, float width, float height) {
            this.bitmap = bitmap;
            this.width = width;
            this.height = height;
            this.bitmapWidth = bitmap.getWidth();
            this.bitmapHeight = bitmap.getHeight();
            return this;
        }

        public FrameSticker setImageSize(float dstWidth, float dstHeight, int bitmapWidth, int bitmapHeight) {
            this.width = dstWidth;
            this.height = dstHeight;
            this.bitmapWidth = bitmapWidth;
            this.bitmapHeight = bitmapHeight;
            return this;
        }

        public FrameSticker setGravity(int gravity, int xAdj, int yAdj) {
            this.gravity = gravity;
            this.xAdj = xAdj;
            this.yAdj = yAdj;
            return this;
        }

        public FrameSticker setRotateCent(int centX, int centY) {
            this.rotateCentX = centX;
            this.rotateCentY = centY;
            return this;
        }

        public FrameSticker setScaleCent(int centX, int centY) {
            this.scaleCentX = centX;
            this.scaleCentY = centY;
            return this;
        }

        /**
         * Gravity.apply places a width-by-height box in the parent; with BOTTOM | LEFT, xAdj is
         * the distance from the left edge and yAdj from the bottom. The bitmap is rotated,
         * optionally mirrored and scaled by scale about (scaleCentX, scaleCentY). It is then
         * scaled by width / bitmapWidth on both axes, keeping the aspect ratio, and moved to the
         * box's top-left. An 88-pixel-wide image with a target of 132 gets a factor of 1.5.
         */
        public FrameSticker build() {
            Rect parentRect = new Rect(0, 0, (int) fatherWidth, (int) fatherHeight);
            Rect outRect = new Rect();
            Gravity.apply(gravity, (int) width, (int) height, parentRect,
                    xAdj == -1 ? 0 : xAdj, yAdj == -1 ? 0 : yAdj, outRect);
            float scaleX = this.width / this.bitmapWidth;
            float scaleY = scaleX;
            // The reset is needed because every step below is a post-concatenation onto the
            // previous matrix.
            matrix.reset();
            // 图片自身中心位置
            if (rotateCentX == 0 && rotateCentY == 0) {
                // A rotation center of (0, 0) counts as unset, so the bitmap's own center is used.
                matrix.postRotate(rotate, bitmapWidth / 2.0f, bitmapHeight / 2.0f);
            } else {
                matrix.postRotate(rotate, rotateCentX, rotateCentY);
            }
            if (isMirror) {
                //中心点镜像
                matrix.postScale(-1, 1);
            }
            // 自身放大中心点的位置
            matrix.postScale(scale, scale, scaleCentX, scaleCentY);
            matrix.postScale(scaleX, scaleY);
            matrix.postTranslate(outRect.left, outRect.top);
            paint.setAlpha(alpha);
            return this;
        }

        /**
         * Animators are advanced first, then build reruns so that any changes they made to this
         * sticker reach the matrix. The frame index is currentTime / frameWaitTime modulo the
         * frame count, as in BorderPrimitive.
         */
        public void draw(Canvas canvas, long currentTime) {
            if (animators != null) {
                for (ValueAnimator va : animators) {
                    if (currentTime >= va.getStartDelay()) {
                        va.setCurrentPlayTime(currentTime - va.getStartDelay());
                    }
                }
                build();
            }
            Bitmap drawBitmap;
            if (bitmaps.size() > 0) {
                frameIndex = (int) (currentTime / (Math.round(frameWaitTime))) % bitmaps.size();
                if (!isExistBmp(bitmaps.get(frameIndex))) {
                    return;
                }
                drawBitmap = bitmaps.get(frameIndex);
            } else {
                if (!isExistBmp(bitmap)) {
                    return;
                }
                drawBitmap = bitmap;
            }
            canvas.drawBitmap(drawBitmap, matrix, paint);
        }
    }

    /**
     * Final, so subclasses customize release through onRelease. The shared bitmaps are recycled
     * there only when this was the last instance, while this method just drops the instance
     * references.
     */
    @Override
    public final void release() {
        onRelease();

        tileBitmap = null;

        borderBitmap = null;

        stickerBitmap = null;
    }

    public void onRelease() {

        // Pairs with the increment in loadImages. Only the last release recycles the shared
        // bitmaps and nulls the statics, so the next loadImages loads fresh copies.
        if (--createSum == 0) {
            releaseBitmaps(hwTileBitmap, hwBorderBitmap, hwStickerBitmap, bmp1, bmp2, bmp3);
            hwTileBitmap = null;
            hwStickerBitmap = null;
            hwBorderBitmap = null;
            bmp1 = null;
            bmp2 = null;
            bmp3 = null;

        }
    }


    /**
     * After the base class applies the memento, sizes, the shadow paint, shared images and paths
     * are rebuilt in the required order.
     */
    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        super.restoreFromMemento(memento);
        iniData();
        shadowPaint.setStrokeWidth(shadowStrokeWidth);
        shadowPaint.setColor(shadowColor);
        loadImages();
        reBuildPaths(frameWidth, frameHeight);
    }

    /**
     * Only a change of size resets the sizes and rebuilds the paths. The loaded images and the
     * shadow color are left as they are.
     */
    @Override
    public void setFrameSize(float width, float height) {
        // 只在尺寸改变时重置数据和路径
        if (width != frameWidth || height != frameHeight) {
            setFrameWidth(width);
            setFrameHeight(height);

            iniData();
            shadowPaint.setStrokeWidth(shadowStrokeWidth);

            reBuildPaths(width, height);
        }
    }
}
