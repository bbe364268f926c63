/*
 * Lays out a horizontal strip of MusicTimeControllerView segments inside a RelativeLayout and
 * keeps their thumbs and duration labels in step while the user drags. addMusicPart appends a
 * segment that starts at the previous segment's right thumb. dispatchTouchEvent records the
 * segment under a press as currentPosition, and the dragLeft and dragRight callbacks use that
 * index to set padding on it and its neighbours and to recompute its mm:ss label. leftScale and
 * rightScale are single fields shared by all segments, so each label reflects the latest drag on
 * either side. AddChangeListener hears the last segment's right edge, the pressed index and when
 * the strip becomes empty.
 */
package com.pribelio.glitch.start.creator.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import nobo.svideop.lib.sysutillib.DisplayUtil;

public class VideoTimeControllerTabStrip extends FrameLayout implements MusicTimeControllerView.OnDragTouchListener {
    private RelativeLayout controllerContainer;
    MusicTimeControllerView musicTimeControllerView;
    private int tabPadding = 5;
    /**
     * Mirrors controllerContainer's child count and is refreshed after each add or delete.
     */
    private int tabCount = 0;
    private int addSize = 18;
    /**
     * Fractions of lengthInTime set by dragLeft and dragRight; computingTime multiplies their
     * difference by lengthInTime.
     */
    private double leftScale;
    private double rightScale;
    /**
     * Total length in ms that the scales map onto; until it is set, every label reads 00:00.
     */
    private long lengthInTime;
    private int currentPosition = -1;//已选中的条目position
    private String DATE_TO_STRING_DETAIAL_PATTERN = "mm:ss";
    private SimpleDateFormat simpleDateFormat;
    private AddChangeListener changeListener;

    private float mHeight;

    public VideoTimeControllerTabStrip(Context context) {
        this(context, null);
    }

    public VideoTimeControllerTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoTimeControllerTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        controllerContainer = new RelativeLayout(context);
        controllerContainer.setGravity(Gravity.CENTER_VERTICAL);
        addView(controllerContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // tabPadding and addSize start out in dp and are stored in pixels from here on.
        tabPadding = DisplayUtil.dipToPx(context, tabPadding);
        addSize = DisplayUtil.dipToPx(context, addSize);

        // UTC keeps a millisecond duration from being shifted by the device's time zone, so 90000
        // formats as "01:30".
        simpleDateFormat = new SimpleDateFormat(DATE_TO_STRING_DETAIAL_PATTERN);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Creates a segment of the given width. When segments already exist, its left thumb starts at
     * the last segment's right thumb so segments line up end to end. The listener then gets the
     * new segment's right thumb x as the strip's right edge.
     */
    private void addTab(int totalWith) {
        musicTimeControllerView=new MusicTimeControllerView(getContext());
        musicTimeControllerView.setMusicName("adfsdasfd");
        musicTimeControllerView.setMusicWidth(totalWith);
        musicTimeControllerView.setOnDragTouchListener(this);
        // 新条目接在上一个条目的右边
        if(tabCount>0){
            MusicTimeControllerView childAt= (MusicTimeControllerView) controllerContainer.getChildAt(tabCount - 1);
            if (childAt!=null) {
                musicTimeControllerView.setmLeftThumbX(childAt.getmRightThumbX());
            }
        }
        musicTimeControllerView.setBarWidth(totalWith);
        controllerContainer.addView(musicTimeControllerView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tabCount = controllerContainer.getChildCount();

        if (changeListener!=null) {
            changeListener.right(musicTimeControllerView.getmRightThumbX());
        }
    }

    /**
     * Only stored and returned here; addMusicPart takes its width as a parameter instead.
     */
    public float getTotalWidth() {
        return totalWidth;
    }

    public void setTotalWidth(float totalWidth) {
        this.totalWidth = totalWidth;
    }

    private float totalWidth;

    public void addMusicPart(int totalWidth) {
        addTab(totalWidth);
        updateView();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (tabCount == 0){
            return super.dispatchTouchEvent(ev);
        }
        // On a press, the last segment whose getLocationRect reports a hit becomes
        // currentPosition; a press outside all segments keeps the previous index. The event always
        // continues to super, so the segments still receive it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            for (int i = 0; i < tabCount; i++) {
                MusicTimeControllerView childAt= (MusicTimeControllerView) controllerContainer.getChildAt(i);
                if (childAt.getLocationRect(ev)){
                    currentPosition=i;
                }
            }
            // getChildAt gives null for -1, so no touch callback fires until some segment has been
            // pressed. Otherwise the listener gets the index if that segment is selected, else -1.
            MusicTimeControllerView childAt= (MusicTimeControllerView) controllerContainer.getChildAt(currentPosition);
            if (childAt!=null){
                if (childAt.isSelected()){
                    for (int i = 0; i < tabCount; i++) {
                        MusicTimeControllerView view = (MusicTimeControllerView) controllerContainer.getChildAt(i);
                    }
                }
                if (changeListener!=null) {
                    changeListener.touch(childAt.isSelected()?currentPosition:-1);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Resets currentPosition because indices shift after a removal. The listener gets clear() once
     * the strip is empty, then the new last segment's right thumb x, or 0 when none is left.
     */
    public void delete(int position){
        if (controllerContainer==null) {
            return;
        }
        controllerContainer.removeViewAt(position);
        currentPosition=-1;
        updateView();
        tabCount=controllerContainer.getChildCount();
        if(changeListener!=null){
            if (tabCount==0){
                changeListener.clear();
            }
            // 更新最后一个 right
            MusicTimeControllerView childAt= (MusicTimeControllerView) controllerContainer.getChildAt(controllerContainer.getChildCount() - 1);
            changeListener.right(childAt!=null?childAt.getmRightThumbX():0f);
        }
    }

    public void updateView(){
        invalidate();
    }

    /**
     * Duration = (rightScale - leftScale) * lengthInTime, e.g. 0.25 and 0.75 over 60000 gives
     * 30000, shown as "00:30". The label goes to the segment at currentPosition, or to the last
     * segment while none is current.
     */
    public void computingTime(){
        double r=leftScale;
        double l=rightScale;
        double musicTime=l-r;
        double totalTime=lengthInTime;
        musicTime*=totalTime;
        MusicTimeControllerView current = (MusicTimeControllerView) controllerContainer.getChildAt(currentPosition != -1 ? currentPosition : tabCount - 1);
        if (current != null) {
            current.setMusicName(simpleDateFormat.format((long) musicTime));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Content height inside the vertical padding, refreshed on every measure.
        mHeight =MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
    }

    public void setLengthInTime(long lengthInTime) {
        this.lengthInTime = lengthInTime;
    }

    @Override
    public void dragLeft(float mRightThumbPosition, int index, boolean isLeft) {
        this.leftScale = mRightThumbPosition;
        MusicTimeControllerView childAt = (MusicTimeControllerView) controllerContainer.getChildAt(currentPosition);
        if (childAt!=null){
            float leftPadding;
            leftPadding = currentPosition!=0?((MusicTimeControllerView) controllerContainer.getChildAt(currentPosition - 1)).getmRightThumbX():0f;
                childAt.setmLeftPadding(leftPadding);
        }
        computingTime();
    }

    @Override
    public void dragRight(float mLeftThumbPosition,int index, boolean isLeft) {
        float rightPadding;
        this.rightScale = mLeftThumbPosition;
        MusicTimeControllerView childAt = (MusicTimeControllerView) controllerContainer.getChildAt(currentPosition);
        if (childAt!=null) {
            if (currentPosition != tabCount - 1) {
                MusicTimeControllerView view = (MusicTimeControllerView) controllerContainer.getChildAt(currentPosition + 1);
                rightPadding = view.getmRightThumbX() - view.getmThumbWidth() * 3;
                childAt.setmRightPadding(rightPadding);
                if (childAt.getmRightThumbX() >= view.getmLeftThumbX()) {
                    view.setmLeftThumbX(childAt.getmRightThumbX());
                }
            }else {
                childAt.setmRightPadding(0f);
                if (changeListener!=null) {
                    changeListener.right(childAt.getmRightThumbX());
                }
            }

        }
        computingTime();
    }

    @Override
    public void onTouch(int time) {
    }

    @Override
    public void onPlay() {
    }

    /**
     * Holds a single listener; a new call replaces the previous one.
     */
    public void setAddChangeListener(AddChangeListener addChangeListener) {
        changeListener=addChangeListener;
    }

    public double getLeftScale() {
        return leftScale;
    }

    public double getRightScale() {
        return rightScale;
    }

    /**
     * right gets the x of the last segment's right thumb (0 when none is left), touch gets the
     * pressed index or -1, and clear fires once the last segment is deleted.
     */
    public interface AddChangeListener{
        void right(float right);
        void touch(int position);
        void clear();
    }
}
