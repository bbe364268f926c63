/*
 * Custom view that shows one music track's selected range as a rounded bar between two draggable
 * thumbs, with the track name cut to fit and small marker triangles at a fixed spacing. The two
 * thumb X positions are the core state, and barWidth is kept equal to their difference by the
 * setters and by ACTION_MOVE. Every draw reports each thumb's position to the OnDragTouchListener
 * as a fraction of the measured width. On touch-down the code picks the bar interior, the left
 * thumb or the right thumb. Moves drag a thumb within the padding limits and a minimum gap, and up
 * or cancel ends the drag with onPlay.
 */
package com.pribelio.glitch.start.creator.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pribelio.glitch.start.creator.application.IdController;

import mobi.alriro.ffplayerlib.core.MusicTrackPart;

import nobo.svideop.lib.sysutillib.DisplayUtil;

/**
 *    desc：音乐区间view
 */

public class MusicTimeControllerView extends View {

    private Paint mBarPaint;//区间条
    private Paint mThumbPaint;//滑动块
    private Paint mTrianglePaint;//音乐线的三角
    private Paint mTextPaint;//音乐文件名称
    private Paint mLinearPaint;//顶部滑动块和两边的线和区域切割线

    private static final int CLICK_INVALID = 0;//非法点击
    private static final int CLICK_BAR = 1;//点击区间块
    private static final int CLICK_LEFT = 2;//点击区间左边
    private static final int CLICK_RIGHT = 3;//点击区间右边

    /**
     * Content size without padding, set in onMeasure; mHeight is also the y of the bottom edge
     * line.
     */
    private float mWidth, mHeight;//view的宽高
    /**
     * mLeftThumbX is the left edge of the left thumb and mRightThumbX is the right edge of the
     * right thumb, both in view pixels; the bar spans exactly between them.
     */
    private float mLeftThumbX, mRightThumbX;// 左右滑块X坐标
    private float mLeftThumbY, mRightThumbY;//左右滑块Y坐标
    /**
     * Lowest X the left thumb may be dragged to.
     */
    private float mLeftPadding;//左边可滑动距离
    /**
     * Highest X the right thumb may be dragged to; 0 means the measured width mWidth is used
     * instead.
     */
    private float mRightPadding;//右边可滑动距离
    /**
     * Kept equal to mRightThumbX - mLeftThumbX by the thumb setters and by ACTION_MOVE.
     */
    private float barWidth;//区间宽度
    private float barHeight;//区间高度
    private float mThumbWidth;//左右滑块宽度
    /**
     * Distance between marker triangles, counted from the left thumb.
     */
    private float musicWidth;//区间线三角形间距

    /**
     * Set on ACTION_DOWN and read on ACTION_MOVE to decide which thumb, if any, follows the
     * finger.
     */
    private int mFlag = CLICK_INVALID;//某个部分被选中
    private String musicName="Music";//音乐文件名称
    private float textSize;//音乐文件名字的字体大小
    private Typeface tp;//字体
    private Drawable left;
    private Drawable right;
    private Drawable leftSelected;
    private Drawable rightSelected;
    private int barColor = Color.parseColor("#594A90E2");
    private int mThumbColor = Color.parseColor("#4A90E2");
    private int textColor = Color.WHITE;
    /**
     * Created only on a touch-down inside the bar interior; cleared on up, cancel or deselection.
     */
    private MusicTimeControllerTabStrip.MoveBean moveBean;
    private   float round;
    /**是否选中当前Timeline*/
    private boolean isSelected;
    private MusicTrackPart addMusicPart;
    private OnDragTouchListener dragTouchListener;
    private Path topTriangle = new Path();
    private Path bottomTriangle = new Path();
    private Bitmap musicIcon;
    private int linearOfset = 0;
    /**
     * Extra hit area in raw pixels (not dp) added around each thumb in touchLeft and touchRight.
     */
    private int touchRedundancy = 20;//触摸偏移量
    private int position = -1;//当前第几个轨道
    private String path;
    /**
     * True from a thumb touch-down until up or cancel; passed to dragLeft and dragRight as
     * isAction.
     */
    private boolean isCanDrawLeftAndRight = false;
    float eventX,eventY;
    //可使用范围的宽
    private float validToxtalWidth;
    public MusicTimeControllerView(Context context) {
        this(context,null);
    }

    public MusicTimeControllerView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public MusicTimeControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTrianglePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBarPaint.setColor(barColor);
        mThumbPaint.setColor(mThumbColor);
        mTextPaint.setColor(textColor);
        mTrianglePaint.setColor(Color. parseColor("#363636"));

        // The initial range is one fifth of the screen width, and the marker spacing is the same
        // value, so exactly one marker sits at the right end.
        barWidth = DisplayUtil.getScreenWidth(context)/5;
        musicWidth = barWidth;
        barHeight = DisplayUtil.dip2px(context,50);
        tp = Typeface.DEFAULT;
        mThumbWidth = DisplayUtil.dip2px(context,12);
        textSize = DisplayUtil.dip2px(context,12);
        mTextPaint.setTypeface(tp);
        mTextPaint.setTextSize(textSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        round = DisplayUtil.dip2px(context,2);
        mLinearPaint.setStrokeWidth(DisplayUtil.dip2px(getContext(),2));
        mLinearPaint.setColor(Color.WHITE);

        left = getResources().getDrawable(IdController.getIntmipmap("img_choice_left"));
        right = getResources().getDrawable(IdController.getIntmipmap("img_choice_right"));
        leftSelected = getResources().getDrawable(IdController.getIntmipmap("img_choice_left_select"));
        rightSelected = getResources().getDrawable(IdController.getIntmipmap("img_choice_right_select"));
        musicIcon = BitmapFactory.decodeResource(getResources(), IdController.getIntmipmap("img_adjust_music"));

        // The range starts at the view's left edge.
        mLeftThumbX = 0;
        mRightThumbX =  mLeftThumbX + barWidth;
        linearOfset = DisplayUtil.dip2px(context,3);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        mWidth = viewWidth - getPaddingLeft() - getPaddingRight();

        int viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        mHeight = viewHeight - getPaddingBottom() - getPaddingTop();

        // The bar and both thumbs are centred vertically in the content height.
        mLeftThumbY = mHeight / 2;
        mRightThumbY = mLeftThumbY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each later call paints over earlier ones, so the thumbs cover the bar ends and the edge
        // lines lie on top of everything.
        drawBar(canvas);
        drawMusicName(canvas);
          drawLeftThumb(canvas);
          drawRightThumb(canvas);
         drawTopButtonLinear(canvas);
    }

    private void drawBar(Canvas canvas) {

        RectF rectF = new RectF();
        rectF.left = mLeftThumbX ;
        rectF.top = mLeftThumbY - barHeight / 2;
        rectF.right =mRightThumbX ;
        rectF.bottom =mRightThumbY + barHeight / 2;
        canvas.drawRoundRect(rectF, round, round, mBarPaint);
        drawTriangle(canvas);
    }

    /**
     * 适配当前选中
     * */
    private void drawTopButtonLinear(Canvas canvas) {
        if (isSelected){
            mLinearPaint.setColor(Color.parseColor("#3290FF"));
        }else {
            mLinearPaint.setColor(Color.WHITE);
        }
        // The top and bottom lines are inset by linearOfset (3dp) at each end, so they stop short
        // of the rounded thumb corners.
        canvas.drawLine(mLeftThumbX+linearOfset, mHeight, mRightThumbX-linearOfset, mHeight, mLinearPaint);
        canvas.drawLine(mLeftThumbX+linearOfset, 0, mRightThumbX-linearOfset, 0, mLinearPaint);
    }

    private void drawTriangle(Canvas canvas) {
        // Number of markers that fit fully in the bar, e.g. barWidth 450 and musicWidth 200 give
        // floor(2.25) = 2 markers, at 200 and 400 px right of mLeftThumbX.
        float triangleCount = (float) Math.floor(barWidth /musicWidth);
        int count = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
        if(triangleCount!=0){
            for(int i=1;i<=triangleCount;i++){
                topTriangle.reset();
                // Each top marker is a 4dp-wide triangle on the bar's top edge whose tip points
                // 2dp down; the bottom one below mirrors it pointing up.
                topTriangle.moveTo(musicWidth*i- DisplayUtil.dip2px(getContext(),2) +mLeftThumbX,mHeight / 2-barHeight / 2);
                topTriangle.lineTo(musicWidth*i+mLeftThumbX, mHeight / 2-barHeight / 2+ DisplayUtil.dip2px(getContext(),2));
                topTriangle.lineTo(musicWidth*i+ DisplayUtil.dip2px(getContext(),2) + mLeftThumbX, mHeight / 2-barHeight / 2);
                topTriangle.close();
                canvas.drawPath(topTriangle,mTrianglePaint);

                bottomTriangle.reset();
                bottomTriangle.moveTo(musicWidth*i- DisplayUtil.dip2px(getContext(),2) + mLeftThumbX,mHeight / 2+barHeight / 2);
                bottomTriangle.lineTo(musicWidth*i+ mLeftThumbX, mHeight / 2+barHeight / 2- DisplayUtil.dip2px(getContext(),2));
                bottomTriangle.lineTo(musicWidth*i+ DisplayUtil.dip2px(getContext(),2) + mLeftThumbX, mHeight / 2+barHeight / 2);
                bottomTriangle.close();
                canvas.drawPath(bottomTriangle,mTrianglePaint);
            }
        }
        canvas.restoreToCount(count);
    }

    private void drawLeftThumb(Canvas canvas) {
        if(!isSelected){
            left.setBounds((int) mLeftThumbX, (int) (mLeftThumbY - barHeight / 2), (int) (mLeftThumbX + mThumbWidth), (int) (mLeftThumbY +barHeight / 2));
            left.draw(canvas);
        }else {
            leftSelected.setBounds((int) mLeftThumbX, (int) (mLeftThumbY - barHeight / 2), (int) (mLeftThumbX + mThumbWidth), (int) (mLeftThumbY +barHeight / 2));
            leftSelected.draw(canvas);
        }
        // Reports the left thumb on every redraw, not only while dragging, e.g. mLeftThumbX 100
        // with mWidth 1000 gives 0.1.
        if(dragTouchListener!=null){
            dragTouchListener.dragLeft(mLeftThumbX / mWidth,position,isCanDrawLeftAndRight);
        }
    }

    private void drawRightThumb(Canvas canvas) {
        if(!isSelected){
            // The right drawable fills the last mThumbWidth pixels to the left of mRightThumbX.
            right.setBounds((int) (mRightThumbX-mThumbWidth), (int) (mRightThumbY - barHeight / 2), (int) (mRightThumbX), (int) (mLeftThumbY +barHeight / 2));
            right.draw(canvas);
        }else {
            rightSelected.setBounds((int) (mRightThumbX-mThumbWidth), (int) (mRightThumbY - barHeight / 2), (int) (mRightThumbX), (int) (mLeftThumbY +barHeight / 2));
            rightSelected.draw(canvas);
        }
        if(dragTouchListener!=null){
            dragTouchListener.dragRight(mRightThumbX / mWidth,position,isCanDrawLeftAndRight);
        }
    }

    private void drawMusicName(Canvas canvas) {
        //文件宽度适配，过长自动裁剪
        Rect rect = new Rect();
        mTextPaint.getTextBounds(musicName, 0, musicName.length(), rect);
        // Text room left between the two thumbs.
        float t = barWidth - mThumbWidth * 2;
        // Number of trailing characters to drop, using the average character width (an integer
        // division), e.g. text 300 px wide with 10 characters (30 px each) and t = 200 gives
        // floor(100 / 30) = 3, so 7 characters are drawn; the result is then clamped to 0..length.
        int number = musicName.length() == 0 ? 0 : (int) (Math.floor((rect.width() - t) / (rect.width() / musicName.length())));
        if (number > 0) {
            if (number >= musicName.length()) {
                number = musicName.length();
            }
        } else {
            number = 0;
        }

        // Draws the kept prefix centred between the thumbs, lowered by half the text height so it
        // sits on the bar's vertical centre.
        canvas.drawText(musicName, 0, (musicName.length() - number), (mRightThumbX-mLeftThumbX) / 2+mLeftThumbX, mHeight / 2 + rect.height() / 2, mTextPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                eventX = event.getX();
                eventY = event.getY();
                // The bar interior is tested first, so a touch in the overlap of a thumb's slack
                // zone and the interior counts as a bar touch.
                if (touchBar(event)) {
                    mFlag = CLICK_BAR;
                    moveBean = new MusicTimeControllerTabStrip.MoveBean(true, eventX, eventY,position);
                } else if (touchLeft(event)) {
                    isCanDrawLeftAndRight = true;
                    mFlag = CLICK_LEFT;
                } else if (touchRight(event)) {
                    isCanDrawLeftAndRight = true;
                    mFlag = CLICK_RIGHT;
                } else {
                    mFlag = CLICK_INVALID;
                }
                updateView();
                // only a thumb drag consumes the gesture; a bar touch is left to the parent
                return mFlag == CLICK_LEFT || mFlag == CLICK_RIGHT;
            // MOVE and UP reach this view only when DOWN returned true, that is, for thumb drags.
            case MotionEvent.ACTION_MOVE:
                if (mFlag == CLICK_LEFT) {
                    // The left thumb stays at least two thumb widths left of the right thumb, e.g.
                    // mThumbWidth 36 and mRightThumbX 500 clamp a finger at 480 to 428.
                    if (event.getX() <= mLeftPadding) {
                        mLeftThumbX = mLeftPadding;
                    } else if (event.getX() >= mRightThumbX - mThumbWidth * 2) {
                        mLeftThumbX = mRightThumbX - mThumbWidth * 2;
                    } else {
                        mLeftThumbX = event.getX();
                    }
                } else if (mFlag == CLICK_RIGHT) {
                    if (event.getX() <= mLeftThumbX + mThumbWidth * 2) {
                        mRightThumbX = mLeftThumbX + mThumbWidth * 2;
                    } else if (event.getX() >= (mRightPadding == 0 ? mWidth : mRightPadding)) {
                        mRightThumbX = (mRightPadding == 0 ? mWidth : mRightPadding);
                    } else {
                        mRightThumbX = event.getX();
                    }
                }
                // Recomputed after either thumb moves so that drawTriangle and drawMusicName use
                // the new range.
                barWidth = mRightThumbX - mLeftThumbX;
                updateView();
                return true;
            case MotionEvent.ACTION_UP:
                isCanDrawLeftAndRight = false;
                if(dragTouchListener!=null){
                    dragTouchListener.onPlay();
                }
                // A gesture that moved less than 20 px on both axes since DOWN counts as a tap and
                // fires onTouch.
                float moveX = Math.abs(eventX - event.getX());
                float moveY = Math.abs(eventY - event.getY());
                if (!(moveX >= 20) && !(moveY >= 20) && dragTouchListener != null) {
                    dragTouchListener.onTouch(position);
                }
                updateView();
                 moveBean = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                isCanDrawLeftAndRight = false;
                if(dragTouchListener!=null){
                    dragTouchListener.onPlay();
                }
                updateView();
                moveBean = null;
                break;
        }
        return false;
    }

    /**刷新视图*/
    public void updateView(){
        // invalidate must be called on the UI thread, so calls from other threads go through
        // postInvalidate.
        if (Looper.myLooper() == Looper.getMainLooper()){
            invalidate();
        }else {
            postInvalidate();
        }
    }


    private boolean touchBar(MotionEvent event) {
        // The bar interior excludes both thumbs, so thumb touches fall through to touchLeft and
        // touchRight.
        RectF rectF = new RectF(mLeftThumbX + mThumbWidth, mHeight / 2 - barHeight / 2, mRightThumbX - mThumbWidth, mHeight / 2 + barHeight / 2);
        return rectF.contains(event.getX(), event.getY());
    }

    private boolean touchLeft(MotionEvent event) {
        // The left thumb's area widened by touchRedundancy on both sides horizontally, at full bar
        // height.
        RectF rectF = new RectF(mLeftThumbX - touchRedundancy, mLeftThumbY - barHeight / 2, mLeftThumbX + mThumbWidth + touchRedundancy, mRightThumbY + barHeight / 2);
        return rectF.contains(event.getX(), event.getY());
    }

    private boolean touchRight(MotionEvent event) {
        RectF rectF = new RectF(mRightThumbX - mThumbWidth - touchRedundancy, mRightThumbY - barHeight / 2, mRightThumbX + touchRedundancy, mRightThumbY + barHeight / 2);
        return rectF.contains(event.getX(), event.getY());
    }

    /**获取区间区域；是否在音乐区间内*/
    public boolean getLocationRect(MotionEvent event) {
        // Covers the whole bar including both thumbs, with no extra slack, for callers hit-testing
        // an event against this range.
        RectF rectF = new RectF(mLeftThumbX, mLeftThumbY - barHeight / 2, mRightThumbX, mRightThumbY + barHeight / 2);
        return rectF.contains(event.getX(), event.getY());
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
        updateView();
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    @Override
    public void setSelected(boolean selected) {
        isSelected = selected;
        // Deselecting discards any pending bar-touch MoveBean.
        if(!selected){
            moveBean = null;
        }
        updateView();
    }

    public float getmLeftThumbX() {
        return mLeftThumbX;
    }

    public float getmRightThumbX() {
        return mRightThumbX;
    }

    public float getmThumbWidth() {
        return mThumbWidth;
    }

    public float getBarWidth() {
        return barWidth;
    }

    public    void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
        // Keeps the left thumb fixed and moves the right one to match the new width.
        mRightThumbX =  mLeftThumbX + barWidth;
        updateView();
    }

    /**设置音乐裁剪区间*/
    public void setmLeftThumbX(float mLeftThumbX) {
        // Keeps the right thumb fixed; the width shrinks or grows by how far the left edge moves.
        this.mLeftThumbX = mLeftThumbX;
        this.barWidth = mRightThumbX-mLeftThumbX;
        updateView();
    }

    public void setmRightThumbX(float mRightThumbX) {
        this.mRightThumbX = mRightThumbX;
        this.barWidth = mRightThumbX-mLeftThumbX;
        updateView();
    }

    public void setMusicWidth(float musicWidth) {
        this.musicWidth = musicWidth;
        updateView();
    }

    public float getmWidth() {
        return mWidth;
    }

    public float getmLeftPadding() {
        return mLeftPadding;
    }

    public void setmLeftPadding(float mLeftPadding) {
        this.mLeftPadding = mLeftPadding;
        updateView();
    }

    public float getmRightPadding() {
        return mRightPadding;
    }

    public void setmRightPadding(float mRightPadding) {
        this.mRightPadding = mRightPadding;
        updateView();
    }

    public void setAddMusicPart(MusicTrackPart addMusicPart) {
        this.addMusicPart = addMusicPart;
    }

    public MusicTrackPart getAddMusicPart() {
        return addMusicPart;
    }

    /**
     * dragLeft and dragRight get thumb X divided by mWidth on every draw, onPlay fires on each up
     * or cancel, and onTouch fires on a tap with this view's position.
     */
    public interface OnDragTouchListener{
        void dragLeft(float value,int position,boolean isAction);
        void dragRight(float value,int position,boolean isAction);
        void onPlay();
        void onTouch(int position);
    }

    public void setOnDragTouchListener(OnDragTouchListener dragTouchListener) {
        this.dragTouchListener = dragTouchListener;
    }



    public MusicTimeControllerTabStrip.MoveBean getMoveBean() {
        return moveBean;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Track index passed to every listener callback and to MoveBean; it stays -1 until set.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
