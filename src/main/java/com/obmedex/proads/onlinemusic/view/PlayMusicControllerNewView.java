/*
 * Draws a horizontal track with a selected span between two draggable thumbs and a white play bar,
 * and turns thumb drags into start and end times for a listener. onDraw recomputes the geometry
 * from the view size on every frame and sets up the thumb positions on its first run. onTouchEvent
 * hit-tests the touch rects that onDraw last built, moves the thumbs in pixels, and converts them
 * to times with (x - operationWidth/2) / bgBarWidth * musicTime. setTime resets the span to the
 * full track, and setPlayProgress maps a time back to the play bar's end x.
 */
package com.obmedex.proads.onlinemusic.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.obmedex.proads.onlinemusic.R;
import com.obmedex.proads.onlinemusic.utils.MusicSysConfig;

import nobo.svideop.lib.sysutillib.DisplayUtil;

/**
 * 音乐播放区间控制条
 */
public class PlayMusicControllerNewView extends View{
    //点击无效
    private static final int CLICK_INVALID = -1;
    //选中开始按钮
    protected static final int CLICK_LEFT = 1;
    //选择结束按钮
    protected static final int CLICK_RIGHT = 2;
    //点击可播放音轨
    protected static final int CLICK_LINE = 3;
    //点击播放滑动块
    protected static final int CLICK_PLAY = 0;

    /**
     * Pixel positions along the track are scaled by this value to give the times sent to the
     * listener.
     */
    protected long musicTime;//音乐的时长，播放进度条数据总长
    protected long playTime;//播放起始点
    protected boolean isCreate = true;//是否是首次创建布局

    /**
     * Which thumb the current drag moves. Only ACTION_DOWN sets it, and a press off both thumbs
     * clears it; otherwise it keeps its value between gestures.
     */
    protected int mFlag = CLICK_INVALID;
    /**
     * Centre of each thumb in px; the Y values are recomputed on every draw.
     */
    protected float mLeftThumbX, mLeftThumbY;
    /**
     * Set when the right thumb is pushed down to minSize from the left one; it makes onDraw paint
     * the right thumb on top, and a press on the left thumb then does not select it.
     */
    protected boolean above;
    protected float mRightThumbX, mRightThumbY;
    protected float mPlayThumbX, mPlayThumbY;
    /**
     * Converted from dp to px in the constructor; the smallest gap kept between the two thumbs.
     */
    protected int minSize = 10;//最小区域的宽度

    protected int mWidth, mHeight;//控件的宽高

    /**
     * mPlayDistance is the absolute x in px where the white play bar ends; it is set to
     * mLeftThumbX whenever a thumb moves.
     */
    protected float mPlayDistance, mPlayEndX, mPlayEndY;//播放位置

    protected float playSize = 16;    //播放位置的半径
    /**
     * Track coordinates start at operationWidth/2, so operationWidth/2 + bgBarWidth is the end of
     * the track.
     */
    protected float bgBarWidth;//进度条的总长度(去掉滑动块的长度)
    protected float operationWidth = 16;    //可点击区域的宽度
    protected float operationHeight;    //可点击区域的高度

    protected Drawable left, right;
    protected Rect thumbLeftRect, thumbRightRect, touchThumbLeftRect, touchThumbRightRect;
    protected RectF bgBarRect, playRect, selectRect;    //rect较为灵活，支持负值，px值应该选择Rect,但进度需要圆角，无法避免float值，于是选择RectF
    protected Paint mBgBarPaint, mBarPaint, mPlayBarPaint, mButtonPaint;//滑动bar画笔

    protected int bgBarColor = getResources().getColor(R.color.bar_bg);//滑动bar的背景颜色
    protected int barColor = getResources().getColor(R.color.bar);//滑动bar的颜色
    protected float barHeight = 5;//滑动bar的高度

    private float thumbTopMagin = 3;//滑动块距离顶部的距离
    protected boolean showPlayThumb = true;//是否显示播放的滑动块


    /**
     * Width the selection keeps when one thumb is dragged far enough to pull the other along; it
     * is set to bgBarWidth on the first draw and in setTime.
     */
    protected float mValidDistance;    //滑动的距离（可调整区域长度）
    protected OnMusicPlayControllerListener listener;//监听器


    public PlayMusicControllerNewView(Context context) {
        this(context, null);
    }

    public PlayMusicControllerNewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayMusicControllerNewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Sizes below are given in dp and stored as px.
        barHeight = DisplayUtil.dp2px(context, barHeight);
        playSize = DisplayUtil.dp2px(context, playSize);
        operationWidth = DisplayUtil.dp2px(context, operationWidth);
        // operationHeight is the height of the taller thumbs drawn when MusicSysConfig.isMymovie
        // is set.
        operationHeight = operationWidth * 1.6f;

        minSize = DisplayUtil.dp2px(context, minSize);

        thumbTopMagin = DisplayUtil.dp2px(context, thumbTopMagin);

        left = getResources().getDrawable(R.mipmap.img_mymusic_left);
        right = getResources().getDrawable(R.mipmap.img_mymusic_right);

        mPlayBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPlayBarPaint.setColor(Color.WHITE);
        mPlayBarPaint.setStyle(Paint.Style.FILL);
        mBgBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mButtonPaint.setColor(Color.BLACK);
        mBgBarPaint.setStyle(Paint.Style.FILL);
        mBarPaint.setStyle(Paint.Style.FILL);

        // Provisional positions until the first onDraw, which knows the width and overwrites them.
        mLeftThumbX = operationWidth / 2;
        mRightThumbX = mLeftThumbX + operationWidth / 2;

        thumbLeftRect = new Rect();
        thumbRightRect = new Rect();
        touchThumbLeftRect = new Rect();
        touchThumbRightRect = new Rect();
        bgBarRect = new RectF();
        playRect = new RectF();
        selectRect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mWidth = getWidth();
        mHeight = getHeight();

        // Recomputed on every frame, so a resize changes the track length, but thumb positions
        // already stored in px are not rescaled.
        bgBarWidth = mWidth - operationWidth;
        // With isMymovie the thumbs hang down from a point one bar height above the centre;
        // otherwise they are centred on it.
        if (MusicSysConfig.isMymovie){
            mLeftThumbY = mHeight / 2-barHeight;
        }else {
            mLeftThumbY = mHeight / 2;
        }
        mRightThumbY = mLeftThumbY;

        // Runs once, after the size is known, so the span covers the whole track; e.g. width 316
        // and operationWidth 16 give bgBarWidth 300, the left thumb at 8 and the right at 308.
        if (isCreate) {//当初次创建布局时，进行数据初始化
            mPlayThumbY = mLeftThumbY;
            mPlayEndY = mLeftThumbY;
            mLeftThumbX = operationWidth / 2;
            mValidDistance = bgBarWidth;
            mRightThumbX = mValidDistance + mLeftThumbX;
            isCreate = false;
        }


        if (MusicSysConfig.isMymovie){
            thumbLeftRect.set((int)(mLeftThumbX - operationWidth / 2), (int)(mLeftThumbY), (int)(mLeftThumbX + operationWidth / 2), (int)(mLeftThumbY + operationHeight));
            thumbRightRect.set((int)(mRightThumbX - operationWidth / 2), (int)(mRightThumbY), (int)(mRightThumbX + operationWidth / 2), (int)(mRightThumbY + operationHeight));

        }else {
            thumbLeftRect.set((int)(mLeftThumbX - operationWidth / 2), (int)(mLeftThumbY - operationWidth / 2), (int)(mLeftThumbX + operationWidth / 2), (int)(mLeftThumbY + operationWidth / 2));
            thumbRightRect.set((int)(mRightThumbX - operationWidth / 2), (int)(mRightThumbY - operationWidth / 2), (int)(mRightThumbX + operationWidth / 2), (int)(mRightThumbY + operationWidth / 2));

        }

        // The touch rects extend each thumb by 5dp on every side, and onTouchEvent tests only
        // these, so until the first draw (empty rects) no press can hit a thumb.
        int padding = DisplayUtil.dp2px(getContext(), 5);
        touchThumbLeftRect.set(thumbLeftRect.left - padding, thumbLeftRect.top - padding, thumbLeftRect.right + padding, thumbLeftRect.bottom + padding);
        touchThumbRightRect.set(thumbRightRect.left - padding, thumbRightRect.top - padding, thumbRightRect.right + padding, thumbRightRect.bottom + padding);


        mBgBarPaint.setColor(bgBarColor);
        mBarPaint.setColor(barColor);

        // Layers are drawn back to front: full track, selected span, then the white play bar,
        // which is 1px taller on each side so it covers the span.
        float radio = barHeight / 2;
        bgBarRect.set(operationWidth / 2, mHeight / 2f - radio, mWidth - operationWidth / 2, mHeight / 2f + radio);
        canvas.drawRoundRect(bgBarRect, radio, radio, mBgBarPaint);


        selectRect.set(mLeftThumbX, mHeight / 2f - radio, mRightThumbX, mHeight / 2f + radio);
        canvas.drawRoundRect(selectRect, radio, radio, mBarPaint);

        mPlayEndX = mPlayDistance;
        playRect.set(mLeftThumbX, mHeight / 2f - radio - 1, mPlayEndX, mHeight / 2f + radio + 1);
        canvas.drawRoundRect(playRect, radio, radio, mPlayBarPaint);

        // Thumbs are drawn only once setTime has hidden the play thumb; the one drawn second ends
        // up on top, which is the right thumb while above is set.
        if (!showPlayThumb) {//当不显示进度滑动块时，显示边界滑动块
            if (above){
                left.setBounds(thumbLeftRect);
                left.draw(canvas);
                right.setBounds(thumbRightRect);
                right.draw(canvas);
            }else {
                right.setBounds(thumbRightRect);
                right.draw(canvas);
                left.setBounds(thumbLeftRect);
                left.draw(canvas);
            }

        }
    }
    /**
     * True when the point lies on the bar between the inner edges of the two thumbs, within
     * operationHeight around the thumb row.
     */
    public boolean touchLine(MotionEvent event) {
        RectF rectF = new RectF(mLeftThumbX + operationWidth / 2, mLeftThumbY - operationHeight / 2, mRightThumbX - operationWidth / 2, mLeftThumbY + operationHeight / 2);
        return rectF.contains(event.getX(), event.getY());
    }


    /**
     * 播放滑动块点击事件
     */
    private boolean touchPlay(MotionEvent event) {
        // The hit area is a square of side 2 * playSize around the play thumb; it misses while the
        // play thumb is hidden.
        if (!showPlayThumb) return false;
        RectF rectF = new RectF(mPlayThumbX - playSize, mPlayThumbY - playSize,
                mPlayThumbX + playSize, mPlayThumbY + playSize);
        return rectF.contains(event.getX(), event.getY());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //判断是否触摸到区域
                int x = Math.round(event.getX());
                int y = Math.round(event.getY());

                // Left is tested first, so a press where both touch rects overlap goes to the left
                // thumb; while above is true such a press leaves mFlag unchanged.
                if (touchThumbLeftRect.contains(x,y)){
                    if (!above){
                        mFlag = CLICK_LEFT;
                    }
                    if (listener != null){
                        listener.onScrollPlayBefore();
                    }
                    return true;
                }
                if (touchThumbRightRect.contains(x,y)){
                    // Pressing the right thumb collapses the play bar onto the left thumb.
                    mPlayDistance = mLeftThumbX;
                    mFlag = CLICK_RIGHT;
                    if (listener != null){
                        listener.onScrollPlayBefore();
                    }
                    return true;
                }

                // Returning true even off the thumbs keeps the rest of the gesture coming to this
                // view.
                mFlag = CLICK_INVALID;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mFlag == CLICK_LEFT) {
                    // At or before the track start, the left thumb is clamped there. While the
                    // span would stay shorter than mValidDistance, it follows the finger but stops
                    // minSize before the right thumb (minSize 30, right at 308, finger at 300
                    // gives 278). Otherwise both thumbs move, keeping mValidDistance apart.
                    if (event.getX() <= operationWidth / 2) {//滑动区域止于半个滑块得宽度
                        mLeftThumbX = operationWidth / 2;
                    } else if ((mRightThumbX - event.getX()) < mValidDistance || event.getX() < operationWidth / 2) {//当滑动距离对小于视频结束时间小于有效时间
                        if (event.getX() >= (mRightThumbX - minSize)) {
                            mLeftThumbX = mRightThumbX - minSize;//限制了最小的时间区域
                        } else {
                            mLeftThumbX = event.getX();
                        }
                    } else {//正常滑动
                        mLeftThumbX = event.getX();
                        mRightThumbX = mLeftThumbX + mValidDistance;
                    }

                    //进度条滑动块和播放位置进度块保持一致
                    mPlayDistance = mLeftThumbX;
                    // Pixels become times relative to the track start: with operationWidth 16,
                    // bgBarWidth 300 and musicTime 60000, x 158 gives (158 - 8) / 300 * 60000 =
                    // 30000, and the cast to long drops any fraction.
                    if (listener != null){
                        //更新播放开始事件
                        listener.onStartTime((long)((mPlayDistance -operationWidth/2)/bgBarWidth * musicTime));
                        //更新播放结束时间
                        listener.onEndTime((long)((mRightThumbX -operationWidth/2)/bgBarWidth * musicTime));
                    }


                    updateView();
                } else if (mFlag == CLICK_RIGHT) {
                    // These cases mirror the left thumb. Too close to the left thumb, it stops
                    // minSize away and sets above. At the track end it is clamped. While the span
                    // stays under mValidDistance, only the right thumb moves; beyond that, the
                    // left thumb is pulled along to stay mValidDistance behind.
                    if (event.getX() <= mLeftThumbX + minSize) {
                        mRightThumbX = mLeftThumbX + minSize;
                        above = true;
                    } else if (event.getX() >= bgBarWidth + operationWidth / 2) {
                        mRightThumbX = bgBarWidth + operationWidth / 2;
                        above = false;
                    } else if (((event.getX() - mLeftThumbX) < mValidDistance) || event.getX() > (bgBarWidth + operationWidth / 2)) {
                        mRightThumbX = event.getX();
                        above = false;
                    } else {
                        mRightThumbX = event.getX();
                        mLeftThumbX = mRightThumbX - mValidDistance;
                        above = false;
                    }

                    //进度条滑动块和播放位置进度块保持一致
                    mPlayDistance = mLeftThumbX;
                    if (listener != null){
                        listener.onStartTime((long)((mPlayDistance -operationWidth/2)/bgBarWidth * musicTime));
                        listener.onEndTime((long)((mRightThumbX -operationWidth/2)/bgBarWidth * musicTime));
                    }
                    updateView();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // onScrollPlayAfter is reported only for a gesture whose mFlag selects a thumb.
                if (mFlag == CLICK_LEFT || mFlag == CLICK_RIGHT){
                    if (listener != null){
                        listener.onScrollPlayAfter();
                    }
                }
                updateView();
                break;
        }
        // ACTION_UP and unhandled actions return false, while down and move return true.
        return false;
    }

    /**
     * 设置音乐时长
     * @param time
     */
    public void setTime(long time) {

        // Resets the span to the whole track and switches to thumb mode; positions use mHeight and
        // bgBarWidth from the last onDraw, which are still 0 if the view has not been drawn yet.
        this.musicTime = time;
        showPlayThumb = false;
        // The thumb row is placed one bar height above the centre regardless of isMymovie, but
        // onDraw recomputes it on the next frame.
        mLeftThumbY = mHeight / 2-barHeight;
        mRightThumbY = mLeftThumbY;
        mPlayThumbY = mLeftThumbY;
        mPlayEndY = mLeftThumbY;
        mLeftThumbX = operationWidth / 2;
        mValidDistance = bgBarWidth;
        mRightThumbX = mValidDistance + mLeftThumbX;
        Log.i("mLeftThumbX", "setTime: "+mValidDistance);
        updateView();
    }



    /**
     * 设置背景背杠颜色
     *
     * @param bgBarColor
     */
    public void setBgBarColor(int bgBarColor) {
        // The colour and height setters do not redraw; onDraw applies the values on the next
        // invalidate.
        this.bgBarColor = bgBarColor;
    }

    /**
     * 设置进度条的颜色
     *
     * @param barColor
     */
    public void setBarColor(int barColor) {
        this.barColor = barColor;
    }

    /**
     * 设置滚动条的高度
     *
     * @param barHeight
     */
    public void setBarHeight(float barHeight) {
        // The value is used as px, unlike the dp value converted in the constructor.
        this.barHeight = barHeight;
    }

    public int getBgBarColor() {
        return bgBarColor;
    }

    public int getBarColor() {
        return barColor;
    }

    public float getBarHeight() {
        return barHeight;
    }

    /**
     * 设置播放位置
     *
     * @param playTime 当前播放时间
     */
    public void setPlayProgress(long playTime) {
        // Inverse of the mapping in onTouchEvent: 30000 of 60000 over a 300px track with
        // operationWidth 16 gives x = 0.5 * 300 + 8 = 158.
        this.mPlayDistance = ((float)playTime / musicTime) * bgBarWidth + operationWidth / 2;
        updateView();
    }

    /**
     * 刷新控件
     */
    public void updateView() {

        // invalidate must run on the UI thread, so calls from other threads use postInvalidate
        // instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }
    /**
     * Only one listener is kept; a new one replaces the old, and null stops notifications.
     */
    public void setOnMusicPlayControllerListener(OnMusicPlayControllerListener l){
        listener = l;
    }

    /**
     *  进度变化监听
     *
     */
    public interface OnMusicPlayControllerListener {

        //进度滑块按下监听
        void onScrollPlayBefore();

        /**
         * 进度滑块滑动监听
         */
        void onScrollChangePlayTime(long curTime);

        /**
         * 进度滑块滑动结束监听
         */
        void onScrollPlayAfter();

        /**
         * 音乐开始监听
         * @param startTime 更新播放开始时间
         */
        void onStartTime(long startTime);

        /**
         * 音乐结束监听
         * @param endTime 更新播放结束时间
         */
        void onEndTime(long endTime);



    }




}
