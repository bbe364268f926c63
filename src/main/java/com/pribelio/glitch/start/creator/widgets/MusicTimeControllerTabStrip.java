/*
 * Lays out music segments as a row of MusicTimeControllerView children in one RelativeLayout,
 * along a timeline of totalWidth pixels that stands for videoTime. Each segment's MusicTrackPart
 * times are kept in step with its thumbs through x / totalWidth * videoTime. Segments are appended
 * in order, each starting at the previous one's right thumb, and their container index is their
 * position. Drag callbacks from the children limit neighbouring thumbs and push the next segment
 * when they overlap. Selection and the rightmost thumb are reported to an AddChangeListener, and
 * setTotalWidth and setVideoTime must be called before segments are added because both scale every
 * conversion.
 */
package com.pribelio.glitch.start.creator.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.pribelio.glitch.start.creator.application.IdController;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.MusicTrackPart;
import mobi.alriro.ffplayerlib.resource.MusicRes;

import nobo.svideop.lib.sysutillib.DisplayUtil;

public class MusicTimeControllerTabStrip extends FrameLayout implements MusicTimeControllerView.OnDragTouchListener {

    /**
     * Holds the segment views; after ref() runs, each child's stored position equals its index
     * here.
     */
    private RelativeLayout controllerContainer;
    private List<MusicTrackPart> partList;
    public void setVideoTime(long videoTime) {
        this.videoTime = videoTime;
    }

    private int tabPadding = 5;
    private int tabCount = 0;
    private int addSize = 18;
    private Drawable add;
    private float mHeight;
    private AddChangeListener changeListener;
    /**
     * Index of the segment last touched, dragged or played, or -1 after a delete; at -1 onPlay
     * does nothing because getChildAt returns null for an out-of-range index.
     */
    private int currentPosition = -1;

    /**
     * Index of the one highlighted segment, or -1 when none is selected.
     */
    private int currentSelectPosition = -1;
    private int containerWidth;

    /**
     * Snapshot of a segment's drag state; getMoveBean returns the first one whose isDraw flag is
     * set.
     */
    public static class MoveBean {
        private boolean isDraw;
        private float x, y;
        private int pos;

        public MoveBean(boolean isDraw, float x, float y, int pos) {
            this.isDraw = isDraw;
            this.x = x;
            this.y = y;
            this.pos = pos;
        }

        public boolean isDraw() {
            return isDraw;
        }

        public void setDraw(boolean draw) {
            isDraw = draw;
        }

        public float getX() {
            return x;
        }

        public void setX(float x) {
            this.x = x;
        }

        public float getY() {
            return y;
        }

        public void setY(float y) {
            this.y = y;
        }

        public int getPos() {
            return pos;
        }

        public void setPos(int pos) {
            this.pos = pos;
        }
    }

    public MusicTimeControllerTabStrip(Context context) {
        this(context, null);
    }

    public MusicTimeControllerTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicTimeControllerTabStrip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        controllerContainer = new RelativeLayout(context);
        controllerContainer.setGravity(Gravity.CENTER_VERTICAL);
        addView(controllerContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Both sizes are given in dp and converted to pixels here, so the fields hold pixels from
        // now on.
        tabPadding = DisplayUtil.Dp2Px(context, tabPadding);
        addSize = DisplayUtil.Dp2Px(context, addSize);
        add = getResources().getDrawable(IdController.getIntmipmap("img_edit_music_add"));
        partList = new ArrayList<MusicTrackPart>();
    }

    public float getDrawableWidth() {
        return add.getBounds().width();
    }

    /**
     * Appends at index tabCount, after every existing segment, and unlike the public addTab also
     * writes the part's start and end times.
     */
    public void addMusicPart(MusicRes musicRes, MusicTrackPart part) {
        addTab(part, tabCount, musicRes.getStartTime(), musicRes.getEndTime(), musicRes.getMusicWidth(), musicRes.getmValidWidthScale(), musicRes.getMusicName(), musicRes.getMusicNativePath());
        updateView();
    }

    private void addTab(MusicTrackPart part, final int position, long startTime, long endTime, float musicWidth, float validWidthScale, String musicName, String musicPath) {
        // Width of the first segment is the valid-width scale of the whole timeline; only later
        // segments are capped by the space left.
        float barWidth = validWidthScale * totalWidth;
        validMusicTime = endTime - startTime;
        MusicTimeControllerView fl = new MusicTimeControllerView(getContext());
        fl.setMusicName(musicName);
        fl.setPosition(position);
        fl.setPath(musicPath);
        fl.setAddMusicPart(part);
        fl.setMusicWidth(totalWidth * musicWidth);
        fl.setOnDragTouchListener(this);
        // Initial left thumb comes from the part's start time: start 5000, videoTime 20000 and
        // totalWidth 1000 give x = 250.
        fl.setmLeftThumbX(part.getStartTime() / (float) videoTime * totalWidth);

        if (tabCount > 0) {
            MusicTimeControllerView musicTimeControllerView = (MusicTimeControllerView) controllerContainer.getChildAt(tabCount - 1);
            if (musicTimeControllerView != null) {
                // Takes the smaller of the full music width and the room after the previous right
                // thumb: previous right at 600, totalWidth 1000, musicWidth 0.5 gives min(500,
                // 400) = 400, and the left thumb moves to 600.
                barWidth = totalWidth - musicTimeControllerView.getmRightThumbX() > musicWidth * totalWidth ? musicWidth * totalWidth : totalWidth - musicTimeControllerView.getmRightThumbX();
                fl.setmLeftThumbX(musicTimeControllerView.getmRightThumbX());
            }
        }
        fl.setBarWidth(barWidth);
        // Converts the final thumbs back to times, so a left thumb at 600 of 1000 over videoTime
        // 20000 gives a start of 12000.
        part.fillParts((long) (fl.getmLeftThumbX() / totalWidth * videoTime), (long) (fl.getmRightThumbX() / totalWidth * videoTime));
        controllerContainer.addView(fl, position, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Re-read from the container rather than incremented, so it always matches the real child
        // count.
        tabCount = controllerContainer.getChildCount();
        if (changeListener != null) {
            changeListener.right(fl.getmRightThumbX());
        }
    }

    private long validMusicTime;
    /**
     * Like the private addTab but writes no part times, uses the application context and caps a
     * first segment at totalWidth.
     */
    public void addTab(MusicRes musicRes, MusicTrackPart part) {
        float barWidth = musicRes.getmValidWidthScale() * totalWidth;
        validMusicTime = musicRes.getEndTime() - musicRes.getStartTime();
        MusicTimeControllerView fl = new MusicTimeControllerView(getContext().getApplicationContext());
        fl.setMusicName(musicRes.getMusicName());
        fl.setPath(musicRes.getMusicNativePath());
        fl.setPosition(tabCount);
        fl.setAddMusicPart(part);
        fl.setMusicWidth(musicRes.getMusicWidth() * totalWidth);
        fl.setOnDragTouchListener(this);
        fl.setmLeftThumbX(part.getStartTime() / (float) videoTime * totalWidth);
        if (tabCount > 0) {
            MusicTimeControllerView musicTimeControllerView = (MusicTimeControllerView) controllerContainer.getChildAt(tabCount - 1);
            // Later segments are capped to the gap between the previous right thumb and the end of
            // the timeline.
            if (barWidth > totalWidth - musicTimeControllerView.getmRightThumbX()) {
                barWidth = (totalWidth - musicTimeControllerView.getmRightThumbX());
            }
        } else {
            if (barWidth > totalWidth) {
                barWidth = totalWidth;
            }
        }
        fl.setBarWidth(barWidth);
        controllerContainer.addView(fl, tabCount, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tabCount = controllerContainer.getChildCount();
        if (changeListener != null) {
            changeListener.right(fl.getmRightThumbX());
        }
    }

    /**
     * Removes the segment at pos, fixes the selection index, reports the new rightmost edge and
     * renumbers the remaining segments.
     */
    public void delete(int pos) {
        if (controllerContainer == null) return;
        controllerContainer.removeViewAt(pos);
        currentPosition = -1;
        // Selection tracks the shifted children: selected 3, delete 1, selection becomes 2;
        // deleting the selected one clears it.
        if (pos == currentSelectPosition) {
            currentSelectPosition = -1;
        } else if (pos < currentSelectPosition) {
            currentSelectPosition--;
        }
        updateView();
        tabCount = controllerContainer.getChildCount();
        if (changeListener != null) {
            if (tabCount == 0) {
                changeListener.clear();
            }
            // With no children left, getChildAt(-1) returns null, so right(0) is reported after
            // clear().
            MusicTimeControllerView musicTimeControllerView = (MusicTimeControllerView) controllerContainer.getChildAt(controllerContainer.getChildCount() - 1);
            changeListener.right(musicTimeControllerView != null ? musicTimeControllerView.getmRightThumbX() : 0);
        }
        // Children after pos moved down one index; renumbering keeps their stored positions equal
        // to their indexes.
        ref();
    }

    public void updateView() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    float eventX, eventY;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height available to content, excluding vertical padding.
        mHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
    }

    public void setAddChangeListener(AddChangeListener changeListener) {
        this.changeListener = changeListener;
    }


    /**
     * right reports the rightmost segment's right thumb x, selectMusic the selection state and
     * index, and clear that the last segment was deleted.
     */
    public interface AddChangeListener {
        void right(float x);

        void selectMusic(boolean b, int pos);

        void clear();

        void touch(int delete);
    }

    /**
     * Tapping the selected segment deselects it; tapping another clears every highlight and
     * selects only that one.
     */
    @Override
    public void onTouch(int position) {
        currentPosition = position;
        if (currentSelectPosition == position) {
            MusicTimeControllerView musicTimeControllerView = (MusicTimeControllerView) controllerContainer.getChildAt(position);
            if (musicTimeControllerView != null)
                musicTimeControllerView.setSelected(false);
            currentSelectPosition = -1;
        } else {
            for (int i = 0; i < tabCount; i++) {
                MusicTimeControllerView musicTimeControllerView = (MusicTimeControllerView) controllerContainer.getChildAt(i);
                if (musicTimeControllerView == null) continue;
                musicTimeControllerView.setSelected(false);
                if (i == position) {
                    musicTimeControllerView.setSelected(true);
                }
            }
            currentSelectPosition = position;
        }
        changeListener.selectMusic(currentSelectPosition != -1, currentSelectPosition);
    }

    /**
     * Writes the current segment's thumb positions back into its part as times.
     */
    @Override
    public void onPlay() {
        MusicTimeControllerView musicTimeControllerView = (MusicTimeControllerView) controllerContainer.getChildAt(currentPosition);
        if (musicTimeControllerView != null) {
            long startTime = (long) (musicTimeControllerView.getmLeftThumbX() / totalWidth * videoTime);
            long endTime = (long) (musicTimeControllerView.getmRightThumbX() / totalWidth * videoTime);
            musicTimeControllerView.getAddMusicPart().fillParts(startTime, endTime);
        }
    }

    /**
     * Stops the left thumb at the previous segment's right thumb, or at 0 for the first segment.
     */
    @Override
    public void dragLeft(float v, int position, boolean isDraw) {
        // Only calls made while dragging have an effect.
        if (!isDraw) return;
        currentPosition = position;
        MusicTimeControllerView musicTimeControllerView = (MusicTimeControllerView) controllerContainer.getChildAt(position);
        float leftPadding;
        if (musicTimeControllerView != null) {
            if (currentPosition == 0) {
                leftPadding = 0;
            } else {
                leftPadding = ((MusicTimeControllerView) controllerContainer.getChildAt(currentPosition - 1)).getmRightThumbX();
            }
            musicTimeControllerView.setmLeftPadding(leftPadding);
        }
    }

    /**
     * Limits the right thumb of a segment and pushes the next segment's left thumb when the two
     * overlap.
     */
    @Override
    public void dragRight(float v, int position, boolean isDraw) {
        if (!isDraw) return;
        currentPosition = position;
        MusicTimeControllerView musicTimeControllerView = (MusicTimeControllerView) controllerContainer.getChildAt(position);
        if (musicTimeControllerView != null) {
            if (currentPosition != tabCount - 1) {
                MusicTimeControllerView musicTimeControllerView2 = (MusicTimeControllerView) controllerContainer.getChildAt(currentPosition + 1);
                // Right limit is the next segment's right thumb minus three thumb widths, so the
                // next segment keeps at least that much width.
                musicTimeControllerView.setmRightPadding(musicTimeControllerView2.getmRightThumbX() - musicTimeControllerView2.getmThumbWidth() * 3);
                // On overlap the next segment starts where this one now ends.
                if (musicTimeControllerView.getmRightThumbX() >= musicTimeControllerView2.getmLeftThumbX()) {
                    musicTimeControllerView2.setmLeftThumbX(musicTimeControllerView.getmRightThumbX());
                }
                // The next segment's times are refreshed whether or not it was pushed.
                musicTimeControllerView2.getAddMusicPart().fillParts((long) (musicTimeControllerView2.getmLeftThumbX() / totalWidth * videoTime), (long) (musicTimeControllerView2.getmRightThumbX() / totalWidth * videoTime));
            } else {
                // The last segment may reach the end of the timeline.
                musicTimeControllerView.setmRightPadding(0);
                if (changeListener != null) {
                    changeListener.right(musicTimeControllerView.getmRightThumbX());
                }
            }
        }

        // Always reports the right thumb of the last segment, which may differ from the one being
        // dragged.
        if (changeListener != null) {
            MusicTimeControllerView musicTimeControllerView1 = (MusicTimeControllerView) controllerContainer.getChildAt(tabCount - 1);
            changeListener.right(musicTimeControllerView1.getmRightThumbX());
        }
    }

    /**
     * Sets each child's stored position to its current index.
     */
    public void ref() {
        for (int i = 0; i < controllerContainer.getChildCount(); i++) {
            ((MusicTimeControllerView) controllerContainer.getChildAt(i)).setPosition(i);
        }
    }

    public List<MusicTrackPart> getPartList() {
        return partList;
    }

    /**
     * Scans segments in order and returns the first MoveBean that is marked as drawing, or null if
     * none is.
     */
    public MoveBean getMoveBean() {
        for (int i = 0; i < tabCount; i++) {
            MusicTimeControllerView musicTimeControllerView = (MusicTimeControllerView) controllerContainer.getChildAt(i);
            if (musicTimeControllerView.getMoveBean() != null && musicTimeControllerView.getMoveBean().isDraw) {
                return musicTimeControllerView.getMoveBean();
            }
        }
        return null;
    }

    public void setRecyclerViewState(int RecyclerViewState) {

    }

    /**
     * Pixel width of the whole timeline; it divides every x when converting thumbs to times.
     */
    public void setTotalWidth(float totalWidth) {
        this.totalWidth = totalWidth;
    }

    public float getTotalWidth() {
        return totalWidth;
    }

    /**
     * Length of the timeline in the same time units as MusicTrackPart; it divides every start time
     * when placing a left thumb.
     */
    private long videoTime;
    private float totalWidth;
}
