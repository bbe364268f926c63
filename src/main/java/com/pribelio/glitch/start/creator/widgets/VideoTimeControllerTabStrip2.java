/*
 * Lays out a row of MusicTimeControllerView segments inside one RelativeLayout and keeps
 * neighbouring segments from overlapping. addMusicPart appends a segment whose left thumb starts
 * where the previous segment's right thumb ends, and delete removes one by index. Both then report
 * the last segment's right thumb x to the AddChangeListener. A touch-down picks currentPosition by
 * hit-testing each segment. The drag callbacks then clamp that segment against its neighbours and
 * relabel the span as mm:ss. setLengthInTime has to be called before segments are added or
 * labelled, because thumb positions and durations are scaled by lengthInTime.
 */
package com.pribelio.glitch.start.creator.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import nobo.svideop.lib.sysutillib.DisplayUtil;

public class VideoTimeControllerTabStrip2  extends FrameLayout implements MusicTimeControllerView.OnDragTouchListener{
    /**
     * Given in dp here and converted to pixels in the constructor, as is addSize.
     */
    private int tabPadding = 5;
    private RelativeLayout controllerContainer;
    private int tabCount = 0;
    private int addSize = 18;
    /**
     * Index of the segment hit by the last touch-down, or -1 before any hit and after delete;
     * dragLeft and dragRight act on the child at this index.
     */
    private int currentPosition = -1;
    private float mHeight;
    private  long lengthInTime;
    /**
     * Latest fractions passed to dragLeft and dragRight; computingTime multiplies their difference
     * by lengthInTime to get the selected span in milliseconds.
     */
    private double leftScale,rightScale;
    private  float totalWidth;
    /**
     * "mm" is minutes within the hour, so spans of an hour or more wrap: 3 725 000 ms prints as
     * 02:05.
     */
    private String DATE_TO_STRING_DETAIAL_PATTERN = "mm:ss";
    private SimpleDateFormat simpleDateFormat;
    /**
     * Last segment added, or after delete the last remaining child; computingTime writes its label
     * to this view.
     */
    MusicTimeControllerView musicTimeControllerView;
    private AddChangeListener changeListener;

    public VideoTimeControllerTabStrip2(Context context) {
        this(context, null);
    }


    public VideoTimeControllerTabStrip2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Builds the one container that holds every segment, wrapping its content in width and filling
     * the height. The formatter runs in GMT so a millisecond count prints as elapsed time with no
     * local offset, e.g. 95 000 ms gives 01:35.
     */
    public VideoTimeControllerTabStrip2(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        controllerContainer = new RelativeLayout(context);
        controllerContainer.setGravity(Gravity.CENTER_VERTICAL);
        addView(controllerContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        tabPadding = DisplayUtil.dpToPx(context, tabPadding);
        addSize = DisplayUtil.dpToPx(context, addSize);
        simpleDateFormat=new SimpleDateFormat(DATE_TO_STRING_DETAIAL_PATTERN);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    private void addTab(long start,long end,int musicWidth) {
        musicTimeControllerView = new MusicTimeControllerView(getContext());
        musicTimeControllerView.setMusicWidth(musicWidth);
        // The left thumb is first placed at start as a fraction of lengthInTime scaled to
        // musicWidth, e.g. start 5 000 of 20 000 ms with width 800 gives x 200.
        musicTimeControllerView.setmLeftThumbX((float) (start*1d/lengthInTime*musicWidth));
        musicTimeControllerView.setBarWidth(150);
        musicTimeControllerView.setOnDragTouchListener(this);
        // When segments already exist, that position is replaced by the previous segment's right
        // thumb, so the new segment follows on with no gap.
        if (tabCount>0){
          MusicTimeControllerView controllerView=(MusicTimeControllerView)controllerContainer.getChildAt(tabCount-1);
            if (controllerView!=null){
                musicTimeControllerView.setmLeftThumbX(controllerView.getmRightThumbX());
            }
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
        controllerContainer.addView(musicTimeControllerView,layoutParams);
        // Re-read from the container rather than incremented, so tabCount always equals the child
        // count.
        tabCount = controllerContainer.getChildCount();
        if (changeListener!=null){
            changeListener.right(musicTimeControllerView.getmRightThumbX());
        }
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        mHeight = heightSize - getPaddingTop() - getPaddingBottom();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }
    public void setAddChangeListener(AddChangeListener listener) {
        this.changeListener = listener;
    }

    @Override
    public void onPlay() {

    }

    @Override
    public void onTouch(int type) {

    }
    public void computingTime(){
        // Span is (rightScale − leftScale) × lengthInTime, e.g. 0.75 − 0.25 on a 60 000 ms clip
        // gives 30 000 ms, shown as 00:30.
        musicTimeControllerView.setMusicName(simpleDateFormat.format((long) ((rightScale-leftScale)*lengthInTime)));
    }
    public void delete(int position){
        if(controllerContainer == null)
            return;
        controllerContainer.removeViewAt(position);
        // The cached segment moves to the new last child and the selection is reset, so the next
        // drag needs a fresh touch-down.
        if (controllerContainer.getChildCount()>0){
            musicTimeControllerView=(MusicTimeControllerView)controllerContainer.getChildAt(controllerContainer.getChildCount()-1);
        }
        currentPosition = -1;

        updateView();

        tabCount = controllerContainer.getChildCount();
        if (changeListener!=null){
            if (tabCount==0){
                changeListener.clear();
            }
            // With no children left, getChildAt(-1) returns null, so the listener gets clear()
            // followed by right(0).
            MusicTimeControllerView controllerView=(MusicTimeControllerView)controllerContainer.getChildAt(controllerContainer.getChildCount()-1);
            changeListener.right(controllerView!=null?controllerView.getmRightThumbX():0);
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The last segment whose rect contains the touch becomes currentPosition. If none matches,
        // the previous value stays. The listener gets that index when the segment reports itself
        // selected, otherwise -1. Every path passes the event on to super, so the segments still
        // receive it.
        if(ev.getAction() == MotionEvent.ACTION_DOWN) {
            if(tabCount != 0) {
                for(int i = 0; i < tabCount; i++) {
                    boolean isSelect = ((MusicTimeControllerView)controllerContainer.getChildAt(i)).getLocationRect(ev);
                    if(isSelect) {
                        currentPosition = i;
                    }
                }

                MusicTimeControllerView musicTimeControllerView = (MusicTimeControllerView)controllerContainer.getChildAt(currentPosition);
                if(musicTimeControllerView != null){
                    if(musicTimeControllerView.isSelected()) {
                        for(int i = 0; i < tabCount; i++) {
                            MusicTimeControllerView musicTimeControllerView2 = (MusicTimeControllerView)controllerContainer.getChildAt(i);
                        }
                    }

                    if(changeListener != null) {
                        changeListener.touch(musicTimeControllerView.isSelected() ? currentPosition : -1);
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }



    @Override
    public void dragLeft(float mScale, int mFlag,boolean isMeasure) {
        this.leftScale =mScale;
        MusicTimeControllerView view = (MusicTimeControllerView) controllerContainer.getChildAt(currentPosition);
        if (view!=null){
            // Limits the selected segment's left travel to the previous segment's right thumb, or
            // to 0 for the first segment.
            view.setmLeftPadding(currentPosition!=0?((MusicTimeControllerView)controllerContainer.getChildAt(currentPosition-1)).getmRightThumbX():0);
        }
        computingTime();
    }

    @Override
    public void dragRight(float mScale, int mFlag,boolean isMeasure) {
        this.rightScale=mScale;
        MusicTimeControllerView view = (MusicTimeControllerView) controllerContainer.getChildAt(currentPosition);
        if (view!=null){
            if (currentPosition!=tabCount-1) {
                MusicTimeControllerView musicTimeControllerView2 = (MusicTimeControllerView) controllerContainer.getChildAt(currentPosition + 1);
                // For an inner segment, the right limit is the next segment's right thumb minus
                // three thumb widths. If this right thumb reaches the next segment's left thumb,
                // that thumb is pushed to meet it.
                view.setmRightPadding(musicTimeControllerView2.getmRightThumbX() - musicTimeControllerView2.getmThumbWidth()*3);
                if (view.getmRightThumbX()>=musicTimeControllerView2.getmLeftThumbX()) {
                    musicTimeControllerView2.setmLeftThumbX(view.getmRightThumbX());
                }
            }else {
                // The last segment has no right neighbour, so its limit is 0 and its right edge is
                // reported to the listener.
                view.setmRightPadding(0);
                if (changeListener!=null){
                    changeListener.right(view.getmRightThumbX());
                }
            }
        }

        computingTime();
    }

    /**
     * Adds a segment tab and redraws.
     */

    public void addMusicPart(long start,long end,int videoWidth) {
        addTab(start,end,videoWidth);
        updateView();
    }






    public void updateView() {
        invalidate();
    }

    public double getLeftScale() {
        return leftScale;
    }

    public double getRightScale() {
        return rightScale;
    }

    public void setLengthInTime(long lengthInTime) {
        this.lengthInTime = lengthInTime;
    }
    /**
     * touch receives the selected index or -1. clear fires when the last segment is deleted. right
     * receives the last segment's right thumb x after an add, a delete or a drag of the last
     * segment.
     */
    public interface AddChangeListener {
        void touch(int index);
        void clear();
        void right(float x);
    }
}
