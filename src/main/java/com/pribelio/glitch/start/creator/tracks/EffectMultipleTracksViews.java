/*
 * Draws a project's video clips as one horizontal row of track holders, with effect tracks
 * (filters, touch animations, frame parts), a time ruler and a fixed centre playhead line over it,
 * and turns touch input into scrolling, zooming, selection and edge trimming. Time and pixel
 * positions are converted by walking the cumulative widths of the video holders
 * (time2pix/pix2time). Every layout pass therefore places the video holders first and then derives
 * each effect track's rectangle from its part times. Gestures go through a scale detector and a
 * gesture detector; on finger release the dragged pixel edges of the selected track are converted
 * back into part times. Insert, delete, scroll and cursor animations run frame by frame by
 * reposting runnables on the main-thread handler, and they share xScroll, trackWidth and the track
 * lists with onDraw.
 */
package com.pribelio.glitch.start.creator.tracks;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.pribelio.glitch.start.creator.application.IdController;
import com.pribelio.glitch.start.creator.tracks.tracks.MyEffectTrackPart;
import com.pribelio.glitch.start.creator.tracks.tracks.MyTrackTimeMeasure;
import com.pribelio.glitch.start.creator.tracks.tracks.MyVideoTrackPartHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import mobi.alriro.ffplayerlib.core.Part;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.MusicTrackPart;
import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.resource.TouchVideoSticker;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;

import nobo.svideop.lib.sysutillib.DisplayUtil;
import nobo.svideop.videotracks.BitmapPool;
import nobo.svideop.videotracks.FrameCache;
import nobo.svideop.videotracks.ScrollArrows;
import nobo.svideop.videotracks.TimeRuler;
import nobo.svideop.videotracks.TracksConfig;
import nobo.svideop.videotracks.layout.EffectRowHandler;
import nobo.svideop.videotracks.layout.TrackLayout;
import nobo.svideop.videotracks.track.TrackPart;
import nobo.svideop.videotracks.track.TransitionTrackPart;
import nobo.svideop.videotracks.track.VideoPartTrack;

import static com.pribelio.glitch.start.creator.utils.StarVideoConfig.savePxTimeScale;

/**
 * xScroll is measured in track pixels and is the track position under the playhead; on screen the
 * playhead sits at startLocation, so the canvas is shifted by startLocation - xScroll when
 * drawing.
 */
public class EffectMultipleTracksViews extends View {

    /**
     * Callbacks to the host; the time values passed to them come from pix2time and use the same
     * millisecond units as Part start and end times, since clip lengths are divided by 1000 to get
     * the pixels-per-second scale.
     */
    public interface MultipleTracksListener {

        void onClickPart(Part part);

        /**
         * Sent after a tap selects a track that is not under the playhead, and after a delete
         * animation ends, with a time computed by pix2time.
         */
        void moveToTime(long time);

        /**
         * Sent on finger release with the new start or end time when a thumb of the selected track
         * was dragged.
         */
        void changePartTime(long time);

        /**
         * Receives a frame index from videoProject.getFrameIndexAtTime during horizontal scrolls
         * and flings, even though the parameter is named time.
         */
        void moveFrameNumber(int time);

        /**
         * Sent by testCutEnable when the playhead lies in the trimmable middle of a clip.
         */
        void changeCutEnable(boolean cutEnable);

        /**
         * Sent on every ACTION_DOWN before any gesture handling takes effect.
         */
        void onPausePlay();

        void onClickVideoPart(VideoPart videoPart);

        void onClickTransition(VideoPart videoPart);

        void onCancelSelect();

        void onAddVideoClick();

        void showEditPartPrompt(int size);

        void showZoomPrompt();
    }


    /**
     * One holder per video part, in project order; this order defines the time-to-pixel mapping,
     * so it must stay in step with videoProject's video part list.
     */
    protected List<MyVideoTrackPartHolder> videoTracks;
    /**
     * One track per filter, touch-animation or frame part; list order is the draw order, and the
     * selected track is drawn again on top.
     */
    protected List<MyEffectTrackPart> effectTracks;
    /**
     * Scratch list refilled at the start of every onDraw, so the draw loop iterates a copy and not
     * the live videoTracks list.
     */
    List<MyVideoTrackPartHolder> drawVideoPartHolders = new ArrayList<>();
    protected VideoProject videoProject;

    /**
     * Replaced in iniView by 86 dp converted to pixels; moveToSelectPart uses it when it computes
     * the vertical centring offset.
     */
    private float videoBgMaskHeight = 86;
    //未剪裁之前长度
    protected float trackWidth;
    //剪裁后长度
    protected float validTrackWidth;
    //当前滚动距离
    protected double xScroll, yScroll;
    /**
     * Screen x of the playhead, set to half the screen width; touchX2canvasX and onDraw both
     * offset by it, so the track pixel under this screen x is xScroll.
     */
    protected float startLocation;
    private Rect bgRect;

    /**
     * Turns on bitmap filtering and anti-aliasing for everything drawn on the canvas in onDraw.
     */
    private PaintFlagsDrawFilter drawFilter;
    /**
     * Starts as 4 dp and is converted to pixels in iniView; the centre line extends this far above
     * and below the video row.
     */
    private float dip4 = 4;

    /**
     * Insertion marker for clip reordering; it is drawn only while moveVideoTrackPart is non-null,
     * and moveCursor animates its x to the candidate gap.
     */
    protected ScrollArrows partSwapCursor;
    /**
     * Clip being dragged for reordering; while it is non-null, horizontal scroll gestures stop
     * panning, pinch zoom is refused and touch moves go to moveSwapTrack.
     */
    private MyVideoTrackPartHolder moveVideoTrackPart;
    /**
     * Ruler above the video row; its proxy routes conversions to this view's time2pix and
     * pix2time, so ticks line up with clip paddings.
     */
    protected MyTrackTimeMeasure trackTimeMeasure;


    /**
     * Current playback time in ms shown by the ruler's play-time label; set by setProgress and by
     * adjustNowPlayFrame while scrolling.
     */
    protected long nowTime;
    /**
     * Upper bound for savePxTimeScale (pixels per second), 35 dp converted to pixels in iniView.
     */
    protected float maxPxTimeScale;
    /**
     * panBy applies vertical movement only when this is non-zero, and then clamps yScroll to the
     * range 0..maxYScroll.
     */
    protected float maxYScroll;
    /**
     * Distance in pixels (5 dp) above which setProgress, moveToSelectPart and alignmentXScroll
     * animate instead of jumping; on non-large screens iniView sets it to Float.MAX_VALUE, so
     * those moves always jump.
     */
    private float scrollMoveLimit = 5;
    /**
     * Created on the thread that builds the view; every animation step, redraw request and
     * auto-pan step is posted through it.
     */
    protected Handler handler;
    /**
     * Set in onDown when the touch lands on the selected track's left thumb; cleared on finger
     * release. While either thumb flag is set, horizontal drags resize and pinch zoom is refused.
     */
    private boolean selectLeftThumbFlag = false;
    private boolean selectRightThumbFlag = false;
    /**
     * Last raw touch position, updated on down, on move after moveSwapTrack has read it, and on
     * long press; moveSwapTrack uses it as the previous point.
     */
    protected PointF touchPoint;
    private Paint paint;
    /**
     * At most one selected track, either a video holder or an effect track; selection helpers
     * always clear the old one first.
     */
    protected TrackPart selectTrackPart;
    protected MultipleTracksListener tracksListener;
    private boolean isCutEnable = true;
    /**
     * Set when a pinch ends; the next finger release re-enables small transitions and relays out
     * the tracks once.
     */
    private boolean isChangeScale = false;
    /**
     * Guards the animated scrollTracksBy: while one animation runs, further animated scroll
     * requests are dropped, not queued.
     */
    private boolean xScrolling = false;
    private GestureDetector mGesture;
    private ScaleGestureDetector mScaleDetector;
    /**
     * Canvas coordinates of the last ACTION_DOWN made while a track was selected.
     */
    private float touchX, touchY;
    /**
     * Index in videoTracks at which the dragged clip would be inserted, as computed by
     * testInsertPos.
     */
    private int insertPos;
    /**
     * Auto-pan loop started when a clip drag nears a screen edge; it is stopped by clearing
     * runFlag and dropping the reference.
     */
    private AutoMoveThread autoMoveThread;
    private static final String TOUCH_EDIT_PART_KEY = "long_touch_sticker_key";
    protected Paint centreLinePaint;

    /**
     * Both constructors run iniView, so the view gets the same setup whether it is built in code
     * or inflated.
     */
    public EffectMultipleTracksViews(Context context) {
        super(context);
        iniView();
    }

    public EffectMultipleTracksViews(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    /**
     * Factory hook so a subclass can supply its own insertion marker.
     */
    protected ScrollArrows createPartSwapCursor() {
        return new ScrollArrows();
    }

    /**
     * Wraps the list in an EffectRowHandler with a row height of 35 dp in pixels.
     */
    protected TrackLayout createEffectRowHandler(List<TrackPart> list) {
        TrackLayout rowHandler = new EffectRowHandler(list);
        rowHandler.setLineHeight(DisplayUtil.dip2px(getContext(), 35));
        return rowHandler;
    }

    /**
     * Drawn after onDraw has undone its translations, so the line sits at the canvas's horizontal
     * centre in screen coordinates and spans the video row plus dip4 on each side.
     */
    protected void drawCentreLine(Canvas canvas) {
        canvas.drawLine(canvas.getWidth() / 2.0f, getVideoTrackTopPadding() - dip4, canvas.getWidth() / 2.0f,
                getVideoTrackTopPadding() + TracksConfig.getItemHeight() + dip4, centreLinePaint);
    }

    /**
     * The visible window in track pixels is [xScroll - startLocation, that + view width]; for
     * example xScroll 500, startLocation 540 and width 1080 give -40 to 1040. Every track and the
     * ruler receive this range. With refreshIcons true, each video holder loads thumbnails for it
     * and FrameCache drops every frame not returned; with false, holders are only switched to
     * rough lookup, which postTrackScale uses during a pinch.
     */
    protected void updateTracksVisible(boolean refreshIcons) {

        // getAllTrackList returns a new list, so appending the dragged clip here leaves
        // videoTracks unchanged.
        List<TrackPart> all = getAllTrackList();
        if (moveVideoTrackPart != null) {
            all.add(moveVideoTrackPart);
        }

        double left = xScroll - startLocation;
        double right = left + getWidth();
        for (TrackPart trackPart : all) {
            trackPart.setVisibleRange((float) left, (float) right);
        }
        trackTimeMeasure.setVisibleRange((float) left, (float) right);
        if (refreshIcons) {
            List<FrameCache.Frame> useFrames = new ArrayList<>();

            // Thumbnails are requested from the last clip to the first, and the dragged clip last.
            List<MyVideoTrackPartHolder> videoTrackPartList = new ArrayList<>(videoTracks);
            Collections.reverse(videoTrackPartList);
            if (moveVideoTrackPart != null) {
                videoTrackPartList.add(moveVideoTrackPart);
            }

            for (TrackPart trackPart : videoTrackPartList) {
                if (trackPart instanceof MyVideoTrackPartHolder) {
                    MyVideoTrackPartHolder videoTrackPartHolder = (MyVideoTrackPartHolder) trackPart;
                    videoTrackPartHolder.setRoughFind(false);
                    List<FrameCache.Frame> frames = videoTrackPartHolder.updateVideoIcons();
                    if (frames != null) {
                        useFrames.addAll(frames);
                    }
                }
            }

            // Keeps only the frames that the visible holders just reported, so the cache holds
            // frames for the current window only.
            FrameCache.getInstance().removeFramesExcept(useFrames);
        } else {
            // Rough-find mode is set on videoTracks only; the dragged clip is not included here.
            for (TrackPart trackPart : videoTracks) {
                if (trackPart instanceof MyVideoTrackPartHolder) {
                    MyVideoTrackPartHolder videoTrackPartHolder = (MyVideoTrackPartHolder) trackPart;
                    videoTrackPartHolder.setRoughFind(true);
                }
            }
        }
    }

    /**
     * Always 86 dp in pixels; the field's initial value plays no part.
     */
    protected float getVideoBgMaskHeight() {
        return DisplayUtil.dip2px(getContext(), 86);
    }

    /**
     * Top of the video row: the row of item height is centred vertically and then moved down by 9
     * sp. For example, height 400 and item height 100 give 150 plus 9 sp. It depends on getHeight,
     * so before layout it can be negative.
     */
    protected float getVideoTrackTopPadding() {
        return (getHeight() - TracksConfig.getItemHeight()) / 2 + DisplayUtil.sp2px(getContext(), 9f);
    }

    /**
     * Maps the part's start and end times to x through time2pix, so the video holders must already
     * be laid out at the current scale. Effect tracks also get a rectangle spanning the video
     * row's vertical band, so they overlay that row.
     */
    private void iniTrackPartLocation(TrackPart trackPart) {
        float doubleLeft = (float) time2pix(trackPart.getPart().getStartTime());
        float doubleRight = (float) time2pix(trackPart.getPart().getEndTime());

        trackPart.setPxTimeScale(savePxTimeScale);
        trackPart.setLocation(doubleLeft, doubleRight);

        if (trackPart instanceof MyEffectTrackPart) {
            MyEffectTrackPart myEffectTrackPart = (MyEffectTrackPart) trackPart;
            myEffectTrackPart.setLocationData(doubleLeft, getVideoTrackTopPadding(), doubleRight,
                    getVideoTrackTopPadding() + TracksConfig.getItemHeight());
        }
    }

    /**
     * Relays every video holder left to right at savePxTimeScale. Only the first holder hides its
     * transition. The running sum of widths becomes trackWidth; for example widths 300 and 200 put
     * the holders at 0 and 300, with trackWidth 500. Effect tracks are placed last because their x
     * comes from time2pix.
     */
    protected void updateAllTrackCoords() {
        boolean first = true;
        float preXValue = 0, preYValue = getVideoTrackTopPadding();
        for (MyVideoTrackPartHolder trackPartHolder : videoTracks) {
            if (first) {
                trackPartHolder.setHideTrans(true);
                first = false;
            } else {
                trackPartHolder.setHideTrans(false);
            }

            trackPartHolder.setPxTimeScale(savePxTimeScale);
            trackPartHolder.update();
            // Both x arguments are the running left edge and both y arguments are the row top; the
            // holder's own width is read after update().
            trackPartHolder.postLocationData(preXValue, preYValue, preXValue, preYValue);
            preXValue += trackPartHolder.getTrackWidth();
        }

        partSwapCursor.setArrowY(preYValue);
        trackWidth = preXValue;

        // Clamping keeps the playhead inside the content after clips shrink or are removed; values
        // below 0 are left alone.
        if (xScroll > trackWidth) {
            xScroll = trackWidth;
        }

        for (TrackPart trackPart : effectTracks) {
            iniTrackPartLocation(trackPart);
        }
    }

    /**
     * Holders made here never create a transition track, since createTransTrack returns null. The
     * hide-transition flag is read from the part's index in videoProject, so the part must already
     * be in the project to be judged correctly.
     */
    protected MyVideoTrackPartHolder createVideoTrackPartHolder(VideoPart videoPart) {
        MyVideoTrackPartHolder videoTrackPartHolder = new MyVideoTrackPartHolder() {
            @Override
            protected TransitionTrackPart createTransTrack() {
                return null;
            }
        };
        if (videoProject.getVideoParts().indexOf(videoPart) == 0) {
            videoTrackPartHolder.setHideTrans(true);
        }
        videoTrackPartHolder.setLeftDefaultPadding(DisplayUtil.dip2px(getContext(), 4));
        videoTrackPartHolder.setPxTimeScale(savePxTimeScale);
        videoTrackPartHolder.setVideoPart(videoPart);
        videoTrackPartHolder.update();
        return videoTrackPartHolder;
    }

    /**
     * The constructor receives effectTracks.size(), which equals the index the track takes when it
     * is appended right after creation.
     */
    protected MyEffectTrackPart createEffectTrackPartHolder(Part part) {
        MyEffectTrackPart trackPartHolder = new MyEffectTrackPart(effectTracks.size());
        trackPartHolder.setPxTimeScale(savePxTimeScale);
        trackPartHolder.setPart(part);
        trackPartHolder.update();
        trackPartHolder.setSmall(false);
        return trackPartHolder;
    }

    /**
     * One-time setup of lists, detectors, paints, pixel conversions, the ruler and the cache
     * listener; everything else in the class assumes these fields are non-null.
     */
    private void iniView() {

        videoTracks = new ArrayList<MyVideoTrackPartHolder>();
        effectTracks = new ArrayList<MyEffectTrackPart>();
        handler = new Handler();
        mGesture = new GestureDetector(getContext(), new MyGestureListener());
        mScaleDetector = new ScaleGestureDetector(getContext(), new MyScaleListener());

        paint = new Paint();
        paint.setColor(Color.parseColor("#C981DF"));
        paint.setStyle(Paint.Style.FILL);
        touchPoint = new PointF();

        centreLinePaint = new Paint();
        centreLinePaint.setStyle(Paint.Style.FILL);
        centreLinePaint.setStrokeWidth(DisplayUtil.dip2px(getContext(), 2));
        centreLinePaint.setColor(Color.parseColor("#ffdb75"));

        // Uses the screen width rather than the view's width; touch conversion and onDraw both
        // offset by this value.
        startLocation = DisplayUtil.getScreenWidth(getContext()) / 2f;
        dip4 = DisplayUtil.dip2px(getContext(), dip4);
        bgRect = new Rect();
        drawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        videoBgMaskHeight = getVideoBgMaskHeight();
        // Converts the 5 dp threshold to pixels before the large-screen check may replace it with
        // Float.MAX_VALUE.
        scrollMoveLimit = DisplayUtil.dip2px(getContext(), scrollMoveLimit);

        if (!TracksConfig.isLargeScreen) {
            scrollMoveLimit = Float.MAX_VALUE;
        }

        maxPxTimeScale = DisplayUtil.dip2px(getContext(), 35);
        partSwapCursor = createPartSwapCursor();
        trackTimeMeasure = new MyTrackTimeMeasure();

        trackTimeMeasure.setProxy(new TimeRuler.TimeMapper() {
            @Override
            public double time2pix(double time) {
                return EffectMultipleTracksViews.this.time2pix(time);
            }

            @Override
            public long pix2time(double pix) {
                return EffectMultipleTracksViews.this.pix2time(pix);
            }
        });

        trackTimeMeasure.setHeight(DisplayUtil.sp2px(getContext(), 18));
        trackTimeMeasure.setTop(true);


        FrameCache frameCache = FrameCache.getInstance();
        // The listener only posts invalidate, so the redraw runs on the handler's thread whichever
        // thread the cache calls back on.
        frameCache.setListener(() -> handler.post(() -> invalidate()));
    }

    /**
     * Resets the scroll and rebuilds every track for a project. The base scale fits a single clip
     * to the screen width (10000 ms on a 1080 px screen gives 108 px/s). With several clips it
     * fits the first clip to half the screen less 50 dp ((540 - 150) / 5 s = 78 px/s at density
     * 3). The result is capped at maxPxTimeScale. savePxTimeScale is a static field, so a zoom
     * level already stored (non-zero) is kept across calls and instances.
     */
    public void iniTracks(VideoProject videoProject) {
        this.videoProject = videoProject;

        xScroll = yScroll = 0;
        float baseScale;

        if (videoProject.getVideoPartCount() == 1) {
            baseScale = (float) (DisplayUtil.getScreenWidth(getContext()) / (videoProject.getVideoPart(0).getLengthInTime() / 1000.0));
        } else {
            baseScale = (float) ((DisplayUtil.getScreenWidth(getContext()) / 2.0 - DisplayUtil.dip2px(getContext(), 50)) / (videoProject.getVideoPart(0).getLengthInTime() / 1000.0));
        }


        if (baseScale > maxPxTimeScale) {
            baseScale = maxPxTimeScale;
        }


        if (savePxTimeScale == 0) {
            savePxTimeScale = baseScale;
        }

        // Content width without clip paddings: duration in seconds times pixels per second.
        validTrackWidth = (videoProject.getDuration() / 1000f) * savePxTimeScale;
        videoTracks.clear();

        // Places fresh holders left to right from x 0 at the row top, the same way
        // updateAllTrackCoords does.
        float preXValue = 0, preYValue = getVideoTrackTopPadding();
        for (int i = 0; i < videoProject.getVideoPartCount(); i++) {
            MyVideoTrackPartHolder trackPartHolder = createVideoTrackPartHolder(videoProject.getVideoPart(i));
            trackPartHolder.postLocationData(preXValue, preYValue, preXValue, preYValue);
            preXValue += trackPartHolder.getTrackWidth();
            videoTracks.add(trackPartHolder);
        }

        partSwapCursor.setArrowY(preYValue);
        trackWidth = preXValue;

        // Effect tracks are created after the video holders exist, because their positions come
        // from time2pix over those holders.
        createEffectTracks();
        trackTimeMeasure.update(savePxTimeScale, trackWidth, videoProject.getDuration());
        updateTracksVisible(true);
    }

    /**
     * Tracks are built for filters, then touch-animation parts, then frame parts; that order fixes
     * their draw order and the index each constructor receives.
     */
    private void createEffectTracks() {
        effectTracks.clear();
        List<Part> parts = new ArrayList<>(videoProject.getFilterParts());
        List<AbsTouchAnimPart> touchAnimParts = videoProject.getTouchAnimParts();
        parts.addAll(touchAnimParts);
        parts.addAll(videoProject.getFrameParts());
        for (Part part : parts) {
            MyEffectTrackPart trackPartHolder = createEffectTrackPartHolder(part);
            iniTrackPartLocation(trackPartHolder);
            effectTracks.add(trackPartHolder);
        }
    }


    /**
     * Walks the clips, adding lengths until the clip containing the time is found. Inside that
     * clip the x is the pixels before it plus validTrackWidth times the fraction of the clip
     * elapsed plus its left padding. Example: clip one is 4000 ms and 420 px wide, and time is
     * 5000; clip one adds 420, then clip two (6000 ms) adds 1/6 of its valid width plus its left
     * padding. A time at or past the total duration returns the full trackWidth.
     */
    protected double time2pix(double time) {
        List<MyVideoTrackPartHolder> trackPartHolderList = new ArrayList<>(videoTracks);
        double pix = 0;
        double preTime = 0;
        for (MyVideoTrackPartHolder trackPartHolder : trackPartHolderList) {
            VideoPart videoPart = trackPartHolder.getVideoPart();
            preTime += videoPart.getLengthInTime();
            if (time < preTime) {
                pix = pix + trackPartHolder.getValidTrackWidth() * ((time - (preTime - videoPart.getLengthInTime())) / videoPart.getLengthInTime()) + trackPartHolder.getLeftPadding();
                break;
            } else {
                pix += trackPartHolder.getTrackWidth();
            }
        }
        return pix;
    }

    /**
     * Inverse of time2pix. Inside the clip under the pixel, the left padding zone maps to the clip
     * start (100 ms earlier when the clip has a head transition), the right padding zone maps to
     * the clip end, and the middle maps proportionally. Example: width 420, paddings 10, valid
     * 400, length 4000 ms; pix 210 gives (210 - 10) / 400 * 4000 = 2000 ms. The compound += on a
     * long truncates the fractional milliseconds.
     */
    protected long pix2time(double pix) {
        List<MyVideoTrackPartHolder> trackPartHolderList = new ArrayList<>(videoTracks);
        long time = 0;
        double prePix = 0;
        for (MyVideoTrackPartHolder trackPartHolder : trackPartHolderList) {
            prePix += trackPartHolder.getTrackWidth();
            VideoPart videoPart = trackPartHolder.getVideoPart();
            if (pix < prePix) {
                double dTime = pix - (prePix - trackPartHolder.getTrackWidth());
                if (dTime < trackPartHolder.getLeftPadding()) {
                    if (trackPartHolder.getVideoPart().getHeadTransition() != null) {
                        time -= 100;
                    }
                } else if (dTime < (trackPartHolder.getTrackWidth() - trackPartHolder.getRightPadding())) {
                    time += (dTime - trackPartHolder.getLeftPadding()) / trackPartHolder.getValidTrackWidth() * videoPart.getLengthInTime();
                } else {
                    time += videoPart.getLengthInTime();
                }
                break;
            } else {
                time += videoPart.getLengthInTime();
            }
        }
        return time;
    }

    /**
     * Scrolls so the playhead follows playback. A jump beyond scrollMoveLimit is animated over 100
     * ms and is skipped entirely if another animated scroll is running; a smaller jump is applied
     * at once. The selected sticker is then re-positioned.
     */
    public void setProgress(long time) {
        nowTime = time;
        double dValue = time2pix(time) - xScroll;
        if (Math.abs(dValue) > scrollMoveLimit) {
            scrollTracksBy(dValue, 0, 100);
        } else {
            scrollTracksBy(dValue, 0);
            EffectMultipleTracksViews.this.invalidate();
        }
        updateSelectPartTime();
    }

    /**
     * Only a selected TouchVideoSticker that reports isChangeEndTime has its track re-placed from
     * the part's current times on each progress update.
     */
    public void updateSelectPartTime() {
        if (selectTrackPart != null && selectTrackPart.getPart() instanceof TouchVideoSticker
                && ((TouchVideoSticker) selectTrackPart.getPart()).isChangeEndTime()) {
            iniTrackPartLocation(selectTrackPart);
            selectTrackPart.update();
        }
    }

    /**
     * Computes a vertical scroll that brings the selected effect track to a fixed band below the
     * mask. Example: height 600, mask 258, track height 105, top 300, yScroll 0 give
     * -((600-258-105)/2 + 258 - 105 - 300) = 28.5. Video holders and transitions are skipped, and
     * panBy ignores the y part while maxYScroll is 0.
     */
    protected void moveToSelectPart() {
        if (selectTrackPart == null || selectTrackPart instanceof MyVideoTrackPartHolder || selectTrackPart instanceof TransitionTrackPart) {
            return;
        }

        double moveY = -((getHeight() - videoBgMaskHeight - selectTrackPart.getTrackHeight()) / 2.0f + videoBgMaskHeight
                - selectTrackPart.getTrackHeight() - (float) (selectTrackPart.getTopValue() - yScroll));
        if (Math.abs(moveY) > scrollMoveLimit) {
            scrollTracksBy(0, moveY, 300);
        } else {
            scrollTracksBy(0, moveY);
            invalidate();
        }
    }

    /**
     * If the playhead (xScroll) is not over the track at its vertical centre, asks the host to
     * play from the track's start when the track lies to the right, or from its end when it lies
     * to the left.
     */
    private void movePlayToSelectPart(TrackPart trackPart) {

        if (trackPart == null)
            return;

        double x = xScroll;
        double leftValue = trackPart.getLeftValue();
        double rightValue = trackPart.getRightValue();
        if (!trackPart.selectTrackPart((float) x, trackPart.getTopValue() + trackPart.getTrackHeight() / 2.0f)) {
            if (tracksListener != null) {
                if (leftValue > x) {
                    // Adding the left padding plus one pixel lands past the padding zone, so
                    // pix2time uses its proportional branch instead of snapping to the clip start.
                    long v = pix2time(leftValue + trackPart.getLeftPadding() + 1);
                    tracksListener.moveToTime(v);
                } else if (rightValue < x) {
                    tracksListener.moveToTime(pix2time(rightValue));
                }
            }
        }
    }

    /**
     * Matches the holder by identity; if no holder wraps the part, the selection stays cleared and
     * the view still redraws.
     */
    public void selectVideoPart(VideoPart videoPart) {
        unSelectPart();
        MyVideoTrackPartHolder myVideoTrackPartHolder = null;
        for (MyVideoTrackPartHolder trackPartHolder : videoTracks) {
            if (trackPartHolder.getVideoPart() == videoPart) {
                myVideoTrackPartHolder = trackPartHolder;
                break;
            }
        }
        selectTrackPart = myVideoTrackPartHolder;
        if (selectTrackPart != null) {
            selectTrackPart.setSelect(true);
        }
        invalidate();
    }

    /**
     * Iterates a copy and matches by identity; only the first matching track is selected.
     */
    public void selectEffect(Part part) {
        unSelectPart();
        List<MyEffectTrackPart> currentEffectTracks = new ArrayList<>(effectTracks);
        for (MyEffectTrackPart trackPartHolder : currentEffectTracks) {
            if (trackPartHolder.getPart() == part) {
                selectTrackPart = trackPartHolder;
                selectTrackPart.setSelect(true);
                break;
            }
        }
        invalidate();
    }

    /**
     * Does nothing and requests no redraw when nothing is selected.
     */
    public void unSelectPart() {
        if (selectTrackPart != null) {
            selectTrackPart.setSelect(false);
            selectTrackPart = null;
            invalidate();
        }
    }

    /**
     * Removes the selected part from the project according to its type; a touch-animation part is
     * removed from both the frame list and the touch-animation list. Its track is then taken out
     * of effectTracks, the selection is cleared and the layout is recomputed. A selected video
     * holder whose part matches none of these types only leaves the project unchanged.
     */
    public void delSelectPart() {
        if (selectTrackPart == null)
            return;
        if (selectTrackPart.getPart() instanceof FilterPart) {
            videoProject.removeFilterPart((FilterPart) selectTrackPart.getPart());
        } else if (selectTrackPart.getPart() instanceof AbsTouchAnimPart) {
            videoProject.removeFramePart(selectTrackPart.getPart());
            videoProject.removeTouchAnimPart((AbsTouchAnimPart) selectTrackPart.getPart());
        } else if (selectTrackPart.getPart() instanceof FramePart) {
            videoProject.removeFramePart(selectTrackPart.getPart());
        }

        for (int i = 0; i < effectTracks.size(); i++) {
            if (effectTracks.get(i) == selectTrackPart) {
                effectTracks.remove(i);
            }
        }
        unSelectPart();
        updateAllTrackCoords();
        invalidate();
    }

    /**
     * Removes only the track; the project is left unchanged. The break matters because removing
     * from effectTracks inside its own for-each loop would make the next iteration throw
     * ConcurrentModificationException.
     */
    public void delEffectPart(Part part) {

        for (TrackPart trackPart : effectTracks) {
            if (trackPart.getPart() == part) {
                effectTracks.remove(trackPart);
                break;
            }
        }

        updateMultipleTracks();
    }


    /**
     * Searches effect tracks only, since the video holders are taken out of the combined copy
     * first. Because the loop runs over that copy, removing from effectTracks is allowed; the
     * break stops after the first match.
     */
    public void delPart(Part part) {
        List<TrackPart> allList = getAllTrackList();
        allList.removeAll(videoTracks);

        for (TrackPart trackPart : allList) {
            if (trackPart.getPart() == part) {

                if (effectTracks.contains(trackPart)) {
                    effectTracks.remove(trackPart);
                }

                break;
            }
        }

        updateMultipleTracks();
    }

    /**
     * Returns a new list each call, video holders first and then effect tracks, so callers may
     * change it freely.
     */
    private List<TrackPart> getAllTrackList() {
        List<TrackPart> allList = new ArrayList<>();
        allList.addAll(videoTracks);
        allList.addAll(effectTracks);
        return allList;
    }

    /**
     * Effect tracks come in reverse list order, so the one drawn last (on top) comes first.
     */
    private List<TrackPart> getTouchAllTrackList() {
        List<TrackPart> allList = new ArrayList<>();
        allList.addAll(videoTracks);
        List<MyEffectTrackPart> reverseEffectTracks = new ArrayList<>(effectTracks);
        Collections.reverse(reverseEffectTracks);
        allList.addAll(reverseEffectTracks);
        return allList;
    }

    /**
     * Appends a track for the part, syncs tracks with the project's filter list, resolves time
     * overlaps, selects the new track, relays out, refreshes thumbnails and scrolls vertically to
     * it. A FilterPart must already be in videoProject's filter list; otherwise updateEffectPart
     * removes the track that was just appended.
     */
    public void addEffectPart(Part part) {
        unSelectPart();
        MyEffectTrackPart newTrack = createEffectTrackPartHolder(part);
        effectTracks.add(newTrack);
        updateEffectPart();

        moveSingleLineTrack(newTrack);

        selectTrackPart = newTrack;
        selectTrackPart.setSelect(true);

        updateAllTrackCoords();
        updateTracksVisible(true);
        invalidate();
        moveToSelectPart();
    }

    /**
     * The first pass adds tracks for project filters that have none; the second removes filter
     * tracks whose part is no longer in the project. Both are skipped before iniTracks, while
     * videoProject is null.
     */
    private void updateEffectPart() {
        if (videoProject != null) {
            List<FilterPart> filterList = videoProject.getFilterParts();
            for (Part part : filterList) {
                boolean isFind = false;
                for (TrackPart trackPart : effectTracks) {
                    if (trackPart.getPart() == part) {
                        isFind = true;
                    }
                }

                if (!isFind) {
                    noTestAddEffectPart(part);
                }
            }
        }


        if (videoProject != null) {
            Iterator<MyEffectTrackPart> iterator = effectTracks.iterator();
            while (iterator.hasNext()) {
                TrackPart next = iterator.next();
                if (next.getPart() instanceof FilterPart) {
                    if (!videoProject.getFilterParts().contains((FilterPart) next.getPart())) {
                        // Iterator.remove is used so tracks can be dropped while the list is being
                        // walked.
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Stops parts of the same kind (music with music, filter with filter) from overlapping the
     * checked part in time. Parts wholly inside it are deleted, a part spanning it is split in
     * two, and a part overlapping one end is trimmed. Example: filter A 0–10000 and new B
     * 3000–5000 leave A at 0–2999 plus a clone at 5000–10000. For any other part type the check
     * list stays empty and nothing changes.
     */
    private void moveSingleLineTrack(TrackPart newTrack) {
        Part checkPart = newTrack.getPart();

        if (checkPart == null) {
            return;
        }

        List<Part> checkList = new ArrayList<>();
        if (videoProject == null) {
            return;
        }

        if (checkPart instanceof MusicTrackPart) {
            if (videoProject.getMusicParts() != null) {
                List<MusicTrackPart> musicTrackParts = videoProject.getMusicParts();
                checkList.addAll(musicTrackParts);
            }
        } else if (checkPart instanceof FilterPart) {
            if (videoProject.getFilterParts() != null) {
                List<FilterPart> filterParts = videoProject.getFilterParts();
                checkList.addAll(filterParts);
            }
        }


        List<Part> delList = new ArrayList<>();
        List<Part> addList = new ArrayList<>();

        long startTime = checkPart.getStartTime();
        long endTime = checkPart.getEndTime();

        // The checked part itself is skipped by identity.
        for (Part ing : checkList) {
            if (ing == checkPart) {
                continue;
            }

            long ingStartTime = ing.getStartTime();
            long ingEndTime = ing.getEndTime();

            // The containment test comes first, so a part lying wholly inside the checked range is
            // deleted rather than trimmed.
            if (checkPart.contains(ingStartTime) && checkPart.contains(ingEndTime)) {
                //在范围内，删除
                delList.add(ing);
            } else if (ing.contains(startTime) && ing.contains(endTime)) {
                //分割，新的加入新轨道,老的裁剪
                if (ing instanceof MusicTrackPart) {
                    MusicTrackPart alonePart = ((MusicTrackPart) ing).clone();
                    ((MusicTrackPart) ing).fillParts(ing.getStartTime(), startTime - 1);
                    alonePart.fillParts(endTime, alonePart.getEndTime());
                    addList.add(alonePart);
                } else if (ing instanceof FilterPart) {
                    FilterPart alonePart = ((FilterPart) ing).clone();
                    ((FilterPart) ing).setEndTime((startTime - 1));
                    alonePart.setStartTime((endTime));
                    addList.add(alonePart);
                }

            } else if (ing.contains(startTime)) {
                //从后面砍掉
                if (ing instanceof MusicTrackPart) {
                    ((MusicTrackPart) ing).fillParts(ing.getStartTime(), startTime - 1);
                } else if (ing instanceof FilterPart) {
                    ((FilterPart) ing).setEndTime(startTime - 1);
                }

            } else if (ing.contains(endTime)) {
                //从前面砍掉
                if (ing instanceof MusicTrackPart) {
                    ((MusicTrackPart) ing).fillParts(endTime + 1, ing.getEndTime());
                } else if (ing instanceof FilterPart) {
                    ((FilterPart) ing).setStartTime((endTime + 1));
                }
            }
        }

        // New pieces are added after the scan over a list built beforehand, so they are never
        // tested against the checked part; a filter piece also gets its own track.
        for (Part newTrackPart : addList) {
            if (newTrackPart instanceof MusicTrackPart) {
                videoProject.addMusicPart((MusicTrackPart) newTrackPart);
            } else if (newTrackPart instanceof FilterPart) {
                videoProject.addFilterPart((FilterPart) newTrackPart);
                noTestAddEffectPart(newTrackPart);
            }
        }

        // A deleted music part releases its audio source only if no remaining music part refers to
        // the same source object.
        for (Part delTrackPart : delList) {
            if (delTrackPart instanceof MusicTrackPart) {
                videoProject.removeMusicPart((MusicTrackPart) delTrackPart);

                boolean isCanRemove = true;

                for (MusicTrackPart musicTrackPart : videoProject.getMusicParts()) {
                    if (((MusicTrackPart) delTrackPart).getAudioPart().getAudioSource() == musicTrackPart.getAudioPart().getAudioSource()) {
                        isCanRemove = false;
                        break;
                    }
                }

                if (isCanRemove) {
                    ((MusicTrackPart) delTrackPart).getAudioPart().getAudioSource().release();
                }

            } else if (delTrackPart instanceof FilterPart) {
                videoProject.removeFilterPart((FilterPart) delTrackPart);
            } else if (delTrackPart instanceof FramePart || delTrackPart instanceof AbsTouchAnimPart) {
                if (delTrackPart instanceof AbsTouchAnimPart)
                    videoProject.removeTouchAnimPart((AbsTouchAnimPart) delTrackPart);
                videoProject.removeFramePart(delTrackPart);
            }

            // Also drops the deleted part's effect track, if it has one, and relays out.
            delPart(delTrackPart);

        }
    }

    /**
     * Appends a track without any overlap check and relays out on every call.
     */
    private void noTestAddEffectPart(Part part) {
        MyEffectTrackPart newTrack = createEffectTrackPartHolder(part);
        newTrack.setSmall(false);
        effectTracks.add(newTrack);
        updateAllTrackCoords();
        invalidate();
    }

    /**
     * Inserts the part into the project first, because createVideoTrackPartHolder reads the part's
     * project index. The new holder starts invisible at the right edge of the previous holder (or
     * at x 0), then fades in over 300 ms while the later holders slide right by its width.
     */
    public void addVideoPart(int index, VideoPart videoPart) {

        videoProject.addVideoPart(index, videoPart);
        MyVideoTrackPartHolder newVideoTrack = createVideoTrackPartHolder(videoPart);
        float width = (float) newVideoTrack.getTrackWidth();
        float videoTrackTopPadding = getVideoTrackTopPadding();

        newVideoTrack.setAlpha(0);
        // The previous holder's edge is used only when there is one; index 0 starts at x 0.
        if (index > 0 && videoTracks.size() > index - 1) {
            TrackPart lastTrack = videoTracks.get(index - 1);
            newVideoTrack.postLocationData(lastTrack.getRightValue(), videoTrackTopPadding, lastTrack.getRightValue(), videoTrackTopPadding);
        } else {
            newVideoTrack.postLocationData(0, videoTrackTopPadding, 0, videoTrackTopPadding);
        }

        videoTracks.add(index, newVideoTrack);

        trackWidth += width;
        trackTimeMeasure.update(savePxTimeScale, trackWidth, videoProject.getDuration());

        long startTime = System.currentTimeMillis();
        videoProject.updateTransitions();
        AddAnimRunnable addAnimRunnable = new AddAnimRunnable(index, width, newVideoTrack, startTime);
        runInMainAndRepaint(addAnimRunnable);

    }

    /**
     * Each step takes easeOut of the elapsed time over 300 ms as the total push so far (0..width)
     * and moves every holder after the new one by the change since the last step, while alpha
     * rises from 0 to 255. At 150 ms the push is 0.875 × width.
     */
    class AddAnimRunnable implements Runnable {
        double old_x = 0;
        int index;
        float width;
        MyVideoTrackPartHolder newVideoTrack;
        long startTime;

        public AddAnimRunnable(int index, float width, MyVideoTrackPartHolder myVideoTrackPartHolder, long startTime) {
            this.index = index;
            this.width = width;
            this.newVideoTrack = myVideoTrackPartHolder;
            this.startTime = startTime;
        }

        @Override
        public void run() {
            long runTime = System.currentTimeMillis();
            // Elapsed time is capped at 300, so the last step reaches exactly the full width and
            // alpha 255.
            double time = Math.min(300, runTime - startTime);
            double durations = 300;
            double newXScroll = easeOut(time, 0, width, durations);

            double alpha = easeOut(time, 0, 255, durations);
            newVideoTrack.setAlpha((int) Math.round(alpha));
            float dValue = (float) (newXScroll - old_x);

            for (int i = index + 1; i < videoTracks.size(); i++) {
                videoTracks.get(i).postRightMobile(dValue);
            }

            updateTracksVisible(true);

            old_x = newXScroll;
            // The runnable reposts itself until the duration has passed, then pins alpha at fully
            // opaque.
            if (time < durations) {
                runInMainAndRepaint(this);
            } else {
                newVideoTrack.setAlpha(255);
            }
        }
    }

    /**
     * Appends a holder after the last one with no animation and does not add the part to
     * videoProject; it does nothing while there are no holders, because it needs the last holder's
     * right edge.
     */
    public void addVideoPartTrack(VideoPart videoPart) {

        if (videoTracks.size() == 0) {
            return;
        }

        MyVideoTrackPartHolder newVideoTrack = createVideoTrackPartHolder(videoPart);
        float width = (float) newVideoTrack.getTrackWidth();
        float videoTrackTopPadding = getVideoTrackTopPadding();

        TrackPart lastTrack = videoTracks.get(videoTracks.size() - 1);
        newVideoTrack.postLocationData(lastTrack.getRightValue(), videoTrackTopPadding, lastTrack.getRightValue(), videoTrackTopPadding);

        videoTracks.add(newVideoTrack);

        trackWidth += width;
        trackTimeMeasure.update(savePxTimeScale, trackWidth, videoProject.getDuration());
        updateTracksVisible(true);
    }

    /**
     * Animates the holders from index onward by dValue over 300 ms, moving them with either right
     * or left shifts. Visibility is refreshed only on the left-shift path, once per holder per
     * step. At the end the swap cursor is made fully opaque.
     */
    private void moveBackMoveTrack(int index, float dValue, boolean isRight) {
        double dx = dValue;
        long startTime = System.currentTimeMillis();
        List<MyVideoTrackPartHolder> backTracks = new ArrayList<>();
        for (int i = index; i < videoTracks.size(); i++) {
            backTracks.add(videoTracks.get(i));
        }
        runInMainAndRepaint(new Runnable() {
            double old_x = 0;

            @Override
            public void run() {
                long runTime = System.currentTimeMillis();
                double time = Math.min(300.0, runTime - startTime);
                double newXPoint = easeOut(time, 0, dx, 300.0);
                if (videoTracks == null) {
                    return;
                }
                for (MyVideoTrackPartHolder trackPartHolder : backTracks) {
                    if (isRight) {
                        trackPartHolder.postRightMobile((float) (newXPoint - old_x));
                        continue;
                    }
                    trackPartHolder.postLeftMobile((float) (newXPoint - old_x));
                    updateTracksVisible(true);
                }
                old_x = newXPoint;
                if (time < 300.0) {
                    runInMainAndRepaint(this);
                } else {
                    partSwapCursor.setAlpha(255);
                }
            }
        });
    }


    /**
     * Finds the clip's index before removing it from the project, shrinks trackWidth and animates
     * the gap closed. The following holders move so that their first left edge, less its padding,
     * reaches xScroll; the preceding holders move so that their last right edge reaches the same
     * point. Example: xScroll 500, next left edge 700, padding 10, previous right edge 400 give
     * nextDValue -210 (passed as 210) and lastDValue 90.
     */
    public void delVideoPart(VideoPart videoPart) {
        int index = videoProject.indexOfVideoPart(videoPart);
        int size = videoProject.getVideoPartCount();

        if (index < 0) {
            return;
        }
        videoProject.removeVideoPart(videoPart);
        // The project index is used on videoTracks, which relies on both lists having the same
        // order.
        MyVideoTrackPartHolder delVideoTrack = videoTracks.get(index);
        float width = (float) delVideoTrack.getTrackWidth();

        trackWidth -= width;
        trackTimeMeasure.update(savePxTimeScale, trackWidth, videoProject.getDuration());
        videoProject.updateTransitions();

        List<TrackPart> nextTracks = new ArrayList<>();
        List<TrackPart> lastTracks = new ArrayList<>();

        for (int i = index + 1; i < videoTracks.size(); i++) {
            nextTracks.add(videoTracks.get(i));
        }

        for (int i = 0; i < index; i++) {
            lastTracks.add(videoTracks.get(i));
        }

        double nextTargetValue = 0;
        double nextDValue = 0;
        double lastDValue = 0;
        if (nextTracks.size() > 0) {
            nextTargetValue = -nextTracks.get(0).getLeftPadding();
            nextDValue = (xScroll + (nextTargetValue)) - nextTracks.get(0).getLeftValue();
        }


        if (lastTracks.size() > 0) {
            lastDValue = (xScroll + (nextTargetValue)) - lastTracks.get(lastTracks.size() - 1).getRightValue();
        }

        long startTime = System.currentTimeMillis();
        DelAnimRunnable delAnimRunnable = new DelAnimRunnable(index, delVideoTrack, nextTracks, lastTracks, -nextDValue, lastDValue, startTime);
        runInMainAndRepaint(delAnimRunnable);

    }

    /**
     * Fades the deleted holder out over 300 ms while the following and preceding groups slide by
     * eased shares of their totals. On the last step it removes the holder and relays everything
     * out.
     */
    class DelAnimRunnable implements Runnable {
        long startTime;
        int index;
        MyVideoTrackPartHolder delVideoTrack;
        List<TrackPart> nextTracks;
        List<TrackPart> lastTracks;
        double nextXPoint;
        double lastXPoint;

        double old_x_Next = 0;
        double old_x_Last = 0;

        public DelAnimRunnable(int index,
                               MyVideoTrackPartHolder delVideoTrack,
                               List<TrackPart> nextTracks,
                               List<TrackPart> lastTracks,
                               double nextXPoint,
                               double lastXPoint,
                               long startTime) {
            this.index = index;
            this.delVideoTrack = delVideoTrack;
            this.nextTracks = nextTracks;
            this.lastTracks = lastTracks;
            this.nextXPoint = nextXPoint;
            this.lastXPoint = lastXPoint;
            this.startTime = startTime;
        }

        @Override
        public void run() {
            long runTime = System.currentTimeMillis();
            double time = Math.min(300, runTime - startTime);
            double durations = 300;


            double alpha = easeOut(time, 0, 255, durations);
            double newXPointNext = easeOut(time, 0, nextXPoint, durations);
            double newXPointLast = easeOut(time, 0, lastXPoint, durations);

            // Alpha falls from 255 to 0 as the eased value rises.
            delVideoTrack.setAlpha((int) Math.round(255 - alpha));
            float dValueNext = (float) (newXPointNext - old_x_Next);
            float dValueLast = (float) (newXPointLast - old_x_Last);

            for (TrackPart nextTrack : nextTracks) {
                nextTrack.postLeftMobile(dValueNext);
            }

            for (TrackPart lastTrack : lastTracks) {
                lastTrack.postRightMobile(dValueLast);
            }

            updateTracksVisible(true);

            old_x_Next = newXPointNext;
            old_x_Last = newXPointLast;

            // Once finished, xScroll is moved back by the previous group's shift less 2 px, or by
            // the deleted width less the following group's shift, so that the full relayout from x
            // 0 in updateMultipleTracks keeps the playhead near the gap.
            if (time < durations) {
                runInMainAndRepaint(this);
            } else {
                if (videoTracks == null){
                    return;
                }
                if (videoTracks.size() > 0) {
                    try {
                        videoTracks.remove(delVideoTrack);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // When the first clip was deleted, the new first holder must hide its
                    // transition.
                    if (index == 0 && videoTracks.size() > 0) {
                        videoTracks.get(0).setHideTrans(true);
                    }

                    if (lastTracks.size() > 0) {
                        xScroll -= (lastXPoint - 2);
                    } else {
                        xScroll -= (delVideoTrack.getTrackWidth() - nextXPoint);
                    }
                }

                updateMultipleTracks();
                double nowXScrollPoint = xScroll;
                // Posted so it runs after the relayout; the time is computed from the xScroll
                // captured before alignment.
                handler.post(() -> {
                    alignmentXScroll();
                    if (tracksListener != null) {
                        tracksListener.moveToTime(pix2time(nowXScrollPoint));
                    }
                });

                testCutEnable();
            }
        }
    }

    /**
     * Applies the offset at once through panBy, without animation and without checking the
     * xScrolling guard.
     */
    public void scrollTracksBy(double x, double y) {
        panBy(x, y);
    }


    /**
     * Only pulls the playhead back when it is past the end of the content, animating over 600 ms
     * if the distance exceeds scrollMoveLimit.
     */
    public void alignmentXScroll() {
        if (xScroll > trackWidth) {
            double dValue = trackWidth - xScroll;
            if (Math.abs(dValue) > scrollMoveLimit) {
                scrollTracksBy(dValue, 0, 600);
            } else {
                scrollTracksBy(dValue, 0);
                invalidate();
            }
        }

    }

    public int getEffectTracksSize() {
        if (effectTracks != null) {
            return effectTracks.size();
        } else {
            return 0;
        }
    }

    /**
     * Does nothing before iniTracks; the redraw is posted rather than called directly.
     */
    public void updateMultipleTracks() {
        if (videoProject != null) {
            updateAllTrackCoords();
            trackTimeMeasure.update(savePxTimeScale, trackWidth, videoProject.getDuration());
            handler.post(() -> invalidate());
        }
    }

    public Part getSelectPart() {
        if (selectTrackPart != null) {
            return selectTrackPart.getPart();
        }
        return null;
    }

    /**
     * Ignores end times at or before the part's start; otherwise it applies the new end and
     * resolves overlaps with parts of the same kind.
     */
    public void changeSelectEffectPartEndTime(long time) {
        if (selectTrackPart != null) {
            if (time > selectTrackPart.getPart().getStartTime()) {
                selectTrackPart.changeEndTime(time);
                moveSingleLineTrack(selectTrackPart);
                invalidate();
            }
        }
    }

    public boolean isCutEnable() {
        return isCutEnable;
    }


    public TrackPart getSelectTrack() {
        if (selectTrackPart != null) {
            return selectTrackPart;
        }
        return null;
    }

    public boolean isSelectPart() {
        return selectTrackPart != null;
    }

    /**
     * When a video holder is selected, deselects it and moves moveVideoTrackPart down by 70 dp
     * over 300 ms. The x target is 0, so easeOut keeps the horizontal delta at 0.
     */
    public void movePart() {
        if (selectTrackPart instanceof MyVideoTrackPartHolder) {
            ((MyVideoTrackPartHolder) selectTrackPart).setSelect(false);

            long times = System.currentTimeMillis();

            float dValueY = DisplayUtil.dip2px(getContext(), 70f);

            class MoveRun implements Runnable {
                private double old_y = 0;
                private double old_x = 0;

                @Override
                public void run() {
                    long runTime = System.currentTimeMillis();
                    double time = Math.min(300, runTime - times);
                    double durations = 300;

                    double targetX = easeOut(time, 0, 0, durations);
                    double targetY = easeOut(time, 0, dValueY, durations);

                    if (moveVideoTrackPart != null) {
                        moveVideoTrackPart.postBottomMobile((float) (targetY - old_y));
                        moveVideoTrackPart.postLeftMobile((float) (targetX - old_x));
                    }

                    old_x = targetX;
                    old_y = targetY;

                    if (time < 300) {
                        runInMainAndRepaint(this);
                    }
                }
            }

            runInMainAndRepaint(new MoveRun());
        }
    }

    /**
     * The ValueAnimator is never started; it only interpolates and is stepped by hand through
     * setCurrentPlayTime over 100 ms. The aux-x check stops repeated calls with the same target
     * from restarting the movement.
     */
    private void moveCursor(float dest) {
        if (partSwapCursor.getAuxX() != dest) {
            partSwapCursor.setAuxX(dest);
            ValueAnimator moveAnimator = ValueAnimator.ofFloat(partSwapCursor.getCenterX(), dest);
            moveAnimator.setDuration(100);
            long startTime = System.currentTimeMillis();
            runInMainAndRepaint(new Runnable() {
                @Override
                public void run() {
                    long runTime = System.currentTimeMillis();
                    long time = Math.min(100, runTime - startTime);
                    moveAnimator.setCurrentPlayTime(time);
                    float currentValue = (float) moveAnimator.getAnimatedValue();
                    partSwapCursor.setCenterX(currentValue);
                    if (time < 100) {
                        runInMainAndRepaint(this);
                    }
                }
            });


        }
    }

    /**
     * For each other holder, builds a hit band from its left edge to its right edge, both moved
     * right by half its left padding and widened by 2 dp, over the full view height. Touching the
     * left half of the band inserts before that holder and the right half inserts after it.
     * Example at density 1 with left padding 10 and edges 0–300: band 3–307, centre 155, touch 200
     * gives index + 1. Outside every band, the end is chosen past trackWidth, otherwise 0.
     */
    private void testInsertPos(float canvasX) {
        float radius = DisplayUtil.dip2px(getContext(), 10f);
        float dip2p2px = DisplayUtil.dip2px(getContext(), 2f);

        if (videoTracks == null || moveVideoTrackPart == null)
            return;

        boolean contain = false;
        for (MyVideoTrackPartHolder trackPartHolder : videoTracks) {

            if (trackPartHolder == moveVideoTrackPart) {
                continue;
            }

            float lCenter = trackPartHolder.getLeftPadding() / 2.0f;
            RectF rectF = new RectF(
                    trackPartHolder.getLeftValue() + lCenter - dip2p2px,
                    0,
                    trackPartHolder.getRightValue() + lCenter + dip2p2px,
                    getHeight());

            // Tested at y = radius against a band spanning the whole height, so in practice only x
            // decides the hit.
            if (rectF.contains(canvasX, radius)) {
                float centerValue = rectF.left + (rectF.width() / 2.0f);
                insertPos = videoTracks.indexOf(trackPartHolder);
                if (canvasX < centerValue) {
                    moveCursor(rectF.left + dip2p2px);
                } else {
                    moveCursor(rectF.right - dip2p2px);
                    insertPos += 1;
                }
                contain = true;
                break;
            }
        }

        if (!contain) {
            if (canvasX > trackWidth) {
                TrackPart trackPart = videoTracks.get(videoTracks.size() - 1);
                float lCenter = trackPart.getLeftPadding() / 2.0f;
                moveCursor(trackPart.getRightValue() + lCenter);
                insertPos = videoTracks.size();
            } else {
                moveCursor(0);
                insertPos = 0;
            }
        }
    }

    /**
     * An x step is accepted if the new position lies in 0..trackWidth, or if it moves back toward
     * that range from outside. With trackWidth 1000 and xScroll 1000, +5 is rejected and -5 is
     * accepted; from -20, +5 is accepted. Vertical movement is clamped separately, and effect
     * tracks are re-placed on every call, even when x is rejected.
     */
    protected boolean panBy(double x, double y) {
        boolean result;
        synchronized (EffectMultipleTracksViews.this) {

            //x, y单位都为像素
            {
                double newXScroll = xScroll + x;
                boolean directionRight = newXScroll > xScroll;
                final boolean scrollVideoPanel = (0 <= newXScroll && newXScroll <= trackWidth) ||
                        (0 > newXScroll && directionRight) ||
                        (newXScroll > trackWidth && !directionRight);

                if (scrollVideoPanel) {
                    xScroll = newXScroll;
                    testCutEnable();
                    updateTracksVisible(true);
                }
                result = scrollVideoPanel;

            }

            if (maxYScroll != 0) {
                yScroll += y;
                yScroll = (yScroll < 0) ? 0 : yScroll;
                yScroll = (yScroll > maxYScroll) ? maxYScroll : yScroll;
            }
            for (int i = 0; i < effectTracks.size(); i++) {
                iniTrackPartLocation(effectTracks.get(i));
            }

        }
        return result;
    }

    /**
     * Sets the playback time from a track pixel and tells the host the matching frame index.
     */
    private void adjustNowPlayFrame(double x) {
        if (videoProject != null) {
            nowTime = pix2time(x);
            int frameNumber = videoProject.getFrameIndexAtTime(nowTime);

            if (tracksListener != null) {
                tracksListener.moveFrameNumber(frameNumber);
            }
        }
    }

    /**
     * Looks at the first holder under the playhead. Within the left padding just after its left
     * edge, cutting is disabled and the host is not notified. Otherwise cutting needs both the
     * time into the clip and the time left in it, in ms, to exceed the part's minimum. Example at
     * 100 px/s with edges 0–500 and xScroll 200: 2000 ms and 3000 ms. The pixel distances here
     * include paddings.
     */
    private void testCutEnable() {
        for (MyVideoTrackPartHolder trackPartHolder : videoTracks) {
            float topValue = trackPartHolder.getTopValue();
            if (trackPartHolder.selectTrackPart((float) xScroll, topValue + trackPartHolder.getTrackHeight() / 2.0f)) {
                double dRT = trackPartHolder.getRightValue() - xScroll;
                double rTime = dRT / trackPartHolder.getPxTimeScale();

                double xTime = (xScroll - trackPartHolder.getLeftValue()) / trackPartHolder.getPxTimeScale();
                //将剪裁的分割点和当前时间对比

                //距离左右都有一个padding值，此时padding时间不允许剪
                if (trackPartHolder.getLeftValue() < xScroll && (Math.abs(xScroll - trackPartHolder.getLeftValue()) < trackPartHolder.getLeftPadding())) {
                    isCutEnable = false;
                } else {
                    isCutEnable = (xTime * 1000) > trackPartHolder.getVideoPart().getMinTime()
                            && rTime * 1000 > trackPartHolder.getVideoPart().getMinTime();


                    if (tracksListener != null) {
                        tracksListener.changeCutEnable(isCutEnable);
                    }
                }
                break;
            }
        }
    }

    /**
     * Relayout is needed because the row top depends on the view height; the ruler height is reset
     * to 9 sp plus 4 dp, replacing the 18 sp set in iniView.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateAllTrackCoords();
        for (TrackPart trackPart : videoTracks) {
            if (trackPart instanceof MyVideoTrackPartHolder) {
                MyVideoTrackPartHolder videoTrackPartHolder = (MyVideoTrackPartHolder) trackPart;
                videoTrackPartHolder.updateVideoIcons();
            }
        }
        trackTimeMeasure.setHeight(DisplayUtil.sp2px(getContext(), 9f) + DisplayUtil.dip2px(getContext(), 4));
        trackTimeMeasure.setTop(true);
    }

    /**
     * The translations in turn: shift x by startLocation - xScroll and y by -yScroll; undo y for
     * the video row and ruler; undo x so the play time is drawn in screen x; reapply x and
     * -yScroll for effect tracks; return to screen coordinates for the centre line. Video clips
     * therefore never scroll vertically, while effect tracks do.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);

        float currentXScroll = (float) xScroll;
        float currentYScroll = (float) yScroll;
        currentXScroll = -currentXScroll + startLocation;


        float offsetX = currentXScroll;
        float offsetY = -currentYScroll;
        canvas.translate(Math.round(offsetX), offsetY);

        //video top
        float offsetX2 = 0;
        float offsetY2 = -offsetY;
        canvas.translate(offsetX2, offsetY2);

        drawVideoPartHolders.clear();
        drawVideoPartHolders.addAll(videoTracks);
        for (TrackPart trackPart : drawVideoPartHolders) {
            if (trackPart != moveVideoTrackPart)
                trackPart.draw(canvas);
        }

        trackTimeMeasure.draw(canvas);

        if (moveVideoTrackPart != null) {
            partSwapCursor.draw(canvas);
            moveVideoTrackPart.draw(canvas);
        }

        canvas.translate(-Math.round(offsetX), 0);
        trackTimeMeasure.drawPlayTime(canvas, nowTime);
        canvas.translate(Math.round(offsetX), offsetY);

        for (TrackPart trackPart : effectTracks) {
            if (selectTrackPart != trackPart) {
                trackPart.draw(canvas);
            }
        }

        // The selected track is drawn again after the others so it appears on top.
        if (selectTrackPart != null) {
            selectTrackPart.draw(canvas);
        }

        canvas.translate(-Math.round(offsetX), offsetY2);
        drawCentreLine(canvas);
    }


    // 这里返回 true
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event, and the gesture detector is fed only while no pinch
        // is in progress, so a pinch is not also read as a scroll.
        mScaleDetector.onTouchEvent(event);
        if (!mScaleDetector.isInProgress()) {
            mGesture.onTouchEvent(event);
        }
        // On touch down, a clip in move mode is recentred under the finger, and the host is asked
        // to pause playback.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchPoint.set(event.getX(), event.getY());

            if (moveVideoTrackPart != null) {
                if (moveVideoTrackPart.isMove()) {
                    double leftCanvasX = touchX2canvasX(touchPoint.x);
                    double leftCanvasY = touchPoint.y;


                    float dValue = (float) (leftCanvasX - moveVideoTrackPart.getLeftValue() - moveVideoTrackPart.getTrackWidth() / 2.0);
                    moveVideoTrackPart.postLeftMobile(-dValue);

                    dValue = (float) (leftCanvasY - moveVideoTrackPart.getTopValue() - moveVideoTrackPart.getTrackHeight() / 2.0f);
                    moveVideoTrackPart.postTopMobile(-dValue);
                }
            }

            if (tracksListener != null) {
                tracksListener.onPausePlay();
            }

        }


        // moveSwapTrack runs before touchPoint is updated, so it reads the previous position as
        // its reference.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (moveVideoTrackPart != null) {
                moveSwapTrack(event.getX(), event.getY());
            }

            touchPoint.set(event.getX(), event.getY());
        }

        // On release or cancel, stops auto-panning and turns the selected track's current pixel
        // edges into times through pix2time. Effect tracks then get overlap resolution, a relayout
        // follows, and the host is told the edge that was dragged. The commit happens even if
        // nothing moved.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (autoMoveThread != null) {
                autoMoveThread.runFlag = false;
                autoMoveThread = null;
            }

            if (selectTrackPart != null) {
                float leftValue = selectTrackPart.getLeftValue();
                float rightValue = selectTrackPart.getRightValue();

                long changeStartTime = pix2time(leftValue);
                long changeEndTime = pix2time(rightValue);

                selectTrackPart.changeStartTime(changeStartTime);
                selectTrackPart.changeEndTime(changeEndTime);

                if (selectTrackPart instanceof MyEffectTrackPart) {
                    moveSingleLineTrack(selectTrackPart);
                }

                updateAllTrackCoords();
                if (tracksListener != null) {
                    if (selectRightThumbFlag) {
                        tracksListener.changePartTime(changeEndTime);
                    }

                    if (selectLeftThumbFlag) {
                        tracksListener.changePartTime(changeStartTime);
                    }
                }
            }

            // The deferred relayout after a pinch, run once with small transitions enabled again.
            if (isChangeScale) {
                isChangeScale = false;
                for (MyVideoTrackPartHolder trackPartHolder : videoTracks) {
                    trackPartHolder.setEnableChangeSmallTrans(true);
                }

                // Relayout at the final scale, so positions are no longer based on the rough
                // updates made during the pinch.
                updateAllTrackCoords();
            }

            // Clears both thumb flags only after the release has been handled, since the commit
            // above reads them.
            updateTracksVisible(true);
            invalidate();
            selectLeftThumbFlag = false;
            selectRightThumbFlag = false;
        }

        return true;
    }

    /**
     * Moves the dragged clip by the change in canvas x and raw y since the previous touch. Within
     * 40 dp of either screen edge it starts one auto-pan thread at 50 dp × 20 / 1000 = 1 dp per
     * step (3 px at density 3), negative at the left edge. Elsewhere it stops any auto-pan and
     * recomputes the insertion gap.
     */
    private void moveSwapTrack(float touchX, float touchY) {

        float preX = (float) touchX2canvasX(touchPoint.x);
        float currentX = (float) touchX2canvasX(touchX);

        moveVideoTrackPart.movePart(currentX - preX, touchY - touchPoint.y);

        int width = getWidth();

        float largeSize = DisplayUtil.dip2px(getContext(), 40);
        if (touchX < largeSize || (width - touchX) < largeSize) {
            if (autoMoveThread == null && (touchX < largeSize || (width - touchX) < largeSize)) {
                float dValue = 20f;
                float panX = dip2px(getContext(), 50) / 1000f * dValue;
                if (touchX < largeSize) {
                    autoMoveThread = new AutoMoveThread();
                    panX = -panX;
                } else {
                    autoMoveThread = new AutoMoveThread();
                }
                autoMoveThread.panX = panX;
                autoMoveThread.start();
            }
        } else {
            if (autoMoveThread != null) {
                autoMoveThread.runFlag = false;
                autoMoveThread = null;
            }
            testInsertPos(currentX);
        }
        invalidate();
    }

    /**
     * The thread only sleeps about 15 ms per loop and posts a pan step; scrolling, clip movement
     * and insertion checks all run on the handler's thread. It stops once runFlag is cleared.
     */
    private class AutoMoveThread extends Thread {
        float panX;
        boolean runFlag = true;

        @Override
        public void run() {
            while (runFlag) {

                handler.post(() -> {
                    // After an accepted step, the dragged clip is shifted by -panX, and the
                    // insertion gap is recomputed for the finger's new canvas x.
                    if (panBy(panX)) {
                        if (moveVideoTrackPart != null) {
                            moveVideoTrackPart.postLeftMobile(-panX);
                        }
                        testInsertPos((float) touchX2canvasX(touchPoint.x));
                        invalidate();
                    }
                });
                try {
                    Thread.sleep(15);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Uses the same range rule as the view's panBy, but skips the cut test, vertical scroll
         * and effect-track re-placing.
         */
        private boolean panBy(double x) {
            boolean result = false;

            boolean directionRight = (xScroll + x) > xScroll;
            if ((0 <= xScroll + x && xScroll + x <= trackWidth) || (0 > xScroll + x && directionRight) || (xScroll + x) > trackWidth && !directionRight) {
                result = true;
            }

            if (result) {
                xScroll += x;
                updateTracksVisible(true);
            }

            return result;
        }

    }

    /**
     * Converts a screen x to a track pixel; for example xScroll 500, startLocation 540 and touch
     * 600 give 560.
     */
    private double touchX2canvasX(double touchX) {
        return xScroll + touchX - startLocation;
    }

    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        boolean isScrollFlag = false;
        boolean horizontalScroll = false;

        MyGestureListener() {
        }

        /**
         * The return value is ignored by onTouchEvent, which returns true itself. The right thumb
         * is tested before the left, so at most one thumb flag is set.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            if (!EffectMultipleTracksViews.this.isEnabled()) {
                return false;
            }
            isScrollFlag = false;
            selectLeftThumbFlag = false;
            selectRightThumbFlag = false;
            if (selectTrackPart != null) {
                float x = (float) touchX2canvasX(e.getX());
                float y = (float) yScroll + e.getY();
                touchX = x;
                touchY = y;
                if (selectTrackPart.selectRightThumb(x, y)) {
                    selectRightThumbFlag = true;
                } else if (selectTrackPart.selectLeftThumb(x, y)) {
                    selectLeftThumbFlag = true;
                }
            }
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        /**
         * A tap while a track is selected only clears the selection. Otherwise effect tracks are
         * hit-tested at the canvas point, with y taken as yScroll plus the raw y. The first hit
         * records its duration, and a later hit is skipped if it is longer than that or if
         * isDoesTimeCoincide is false; otherwise it replaces the selection. Example: hits of 5000
         * ms then 2000 ms end with the 2000 ms track selected.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (selectTrackPart != null) {
                unSelectPart();
                EffectMultipleTracksViews.this.invalidate();
                tracksListener.onCancelSelect();
                return true;
            }

            float x = (float) touchX2canvasX(e.getX());
            float yStart = (float) yScroll;
            float yEnd = e.getY();

            long delSize = 0;
            for (int i = 0; i < effectTracks.size(); i++) {
                MyEffectTrackPart trackPartHolder = effectTracks.get(i);

                boolean contains = trackPartHolder.contains(x, yStart + yEnd);
                if (contains) {

                    if (delSize == 0) {
                        delSize = getDuration(trackPartHolder);
                    } else if (getDuration(trackPartHolder) > delSize || !isDoesTimeCoincide(trackPartHolder)) {
                        continue;
                    }

                    unSelectPart();
                    selectTrackPart = trackPartHolder;
                    selectTrackPart.setSelect(true);
                }
            }
            EffectMultipleTracksViews.this.invalidate();

            if (selectTrackPart != null) {
                if (selectTrackPart instanceof VideoPartTrack) {
                    tracksListener.onClickVideoPart(((VideoPartTrack) selectTrackPart).getVideoPart());
                } else if (selectTrackPart instanceof TransitionTrackPart) {
                    tracksListener.onClickTransition(((TransitionTrackPart) selectTrackPart).getVideoPart());
                    return true;
                } else {
                    tracksListener.onClickPart(selectTrackPart.getPart());
                }
                movePlayToSelectPart(selectTrackPart);
                return true;
            }
            return false;

        }

        /**
         * The direction is fixed by the first scroll event of each gesture (isScrollFlag is reset
         * in onDown). distanceX is the previous x minus the current x, so -distanceX moves a thumb
         * with the finger, while a plain drag pans the tracks the opposite way.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            if (!isScrollFlag) {
                horizontalScroll = Math.abs(distanceX) > Math.abs(distanceY);
                isScrollFlag = true;
            }

            if (horizontalScroll) {
                if (selectTrackPart != null && (selectLeftThumbFlag || selectRightThumbFlag)) {

                    if (selectLeftThumbFlag) {
                        selectTrackPart.postLeftThumb(-distanceX);
                    } else {
                        selectTrackPart.postRightThumb(-distanceX);
                    }

                } else {
                    if (moveVideoTrackPart == null) {
                        scrollTracksBy(distanceX, 0);
                        adjustNowPlayFrame(xScroll);
                    }
                }
            } else {
                scrollTracksBy(0, distanceY);
            }
            EffectMultipleTracksViews.this.invalidate();
            return true;
        }

        /**
         * With more than one clip, records the touch point and hit-tests the holders; a hit only
         * triggers a redraw.
         */
        @Override
        public void onLongPress(MotionEvent e) {

            if (videoTracks.size() > 1) {
                touchPoint.x = e.getX();
                touchPoint.y = e.getY();
                for (MyVideoTrackPartHolder videoTrackPartHolder : videoTracks) {
                    if (videoTrackPartHolder.selectTrackPart((float) touchX2canvasX(e.getX()), e.getY())) {
                        EffectMultipleTracksViews.this.invalidate();
                        break;
                    }
                }
            }

        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        /**
         * Scrolls by half the finger displacement between the down and up events over 300 ms; for
         * example from x 800 to 200 it scrolls 300 px. The frame update uses the target clamped to
         * trackWidth before the animation starts.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            if (Math.abs(velocityX) > Math.abs(velocityY)) {
                if (!(selectLeftThumbFlag || selectRightThumbFlag)) {
                    double dValue = ((e1.getX() - e2.getX()) / 2.0);
                    double xScroll1 = xScroll;
                    xScroll1 += dValue;
                    xScroll1 = xScroll1 > trackWidth ? trackWidth : xScroll1;
                    adjustNowPlayFrame(xScroll1);
                    scrollTracksBy(dValue, 0, 300);
                }
            } else {
                scrollTracksBy(0, (e1.getY() - e2.getY()) / 2.0, 300);
            }
            return true;
        }
    }

    /**
     * Returns true as soon as any effect track starts at or before the given part's start, or ends
     * at or after its end; comparisons use part times in ms.
     */
    private boolean isDoesTimeCoincide(TrackPart delTrackPart) {
        for (int i = 0; i < effectTracks.size(); i++) {
            if (delTrackPart.getPart().getStartTime() >= effectTracks.get(i).getPart().getStartTime() ||
                    delTrackPart.getPart().getEndTime() <= effectTracks.get(i).getPart().getEndTime()) {
                return true;
            }

        }
        return false;
    }

    private long getDuration(TrackPart trackPartHolder) {
        return trackPartHolder.getPart().getEndTime() - trackPartHolder.getPart().getStartTime();
    }

    /**
     * Returns the part of the last track in the list. After addEffectPart this is the new track,
     * unless overlap splitting appended clone tracks after it.
     */
    public Part getNewEffectTracks() {
        Part part = null;
        if (effectTracks != null && effectTracks.size() >= 1) {
            part = effectTracks.get(effectTracks.size() - 1).getPart();
            return part;
        } else {
            return null;
        }
    }

    public void setClickItem(boolean clickItem) {
    }

    /**
     * Zooming is refused while a clip or a thumb is being dragged; onScaleEnd only marks the
     * relayout that is done at the next finger release.
     */
    public class MyScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            if (moveVideoTrackPart != null || selectLeftThumbFlag || selectRightThumbFlag) {
                return false;
            }

            float scaleFactor = detector.getScaleFactor();
            postTrackScale(scaleFactor, detector.getFocusX());
            return true;
        }


        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            isChangeScale = true;
        }
    }

    /**
     * Multiplies the scale and reverts if the result exceeds the maximum (100 × 1.1 = 110 > 105
     * reverts to 100). If every holder accepts the new scale, the scale is replaced by the
     * smallest holder minimum, times the factor when zooming in (40 × 1.1 = 44) or unchanged when
     * zooming out (40). The time under the finger is kept there: xScroll 1000, startLocation 540
     * and focus 740 read the time at 1200 px, and if that time now maps to 1320, xScroll becomes
     * 1120.
     */
    public void postTrackScale(float scaleFactor, float focusX) {
        float beforeSave = savePxTimeScale;

        savePxTimeScale = savePxTimeScale * scaleFactor;
        if (savePxTimeScale > maxPxTimeScale) {
            savePxTimeScale = beforeSave;
        }

        boolean canScale = true;
        float minValue = Float.MAX_VALUE;
        for (MyVideoTrackPartHolder trackPartHolder : videoTracks) {
            if (!trackPartHolder.testMinValidWidth(savePxTimeScale)) {
                canScale = false;
            }
            if (minValue > trackPartHolder.getMinPxTimeScale()) {
                minValue = trackPartHolder.getMinPxTimeScale();
            }
            trackPartHolder.setEnableChangeSmallTrans(false);
        }


        if (canScale) {
            if (scaleFactor > 1) {
                savePxTimeScale = minValue * scaleFactor;
            } else {
                savePxTimeScale = minValue;
            }
        }

        float focusX_canvas = startLocation;
        long focusTime = pix2time(xScroll + (focusX - focusX_canvas));
        updateTrackCoords();
        double xScroll1 = time2pix(focusTime);
        xScroll = xScroll1 - (focusX - focusX_canvas);
        // During the pinch, holders only switch to rough lookup; thumbnails are refreshed at the
        // finger release.
        updateTracksVisible(false);
        if (videoProject != null) {
            trackTimeMeasure.update(savePxTimeScale, trackWidth, videoProject.getDuration());
        }
        invalidate();
    }

    /**
     * Performs the same layout as updateAllTrackCoords: holders from x 0 at the current scale,
     * trackWidth, the xScroll clamp, then effect tracks.
     */
    protected void updateTrackCoords() {
        boolean first = true;
        float preXValue = 0, preYValue = getVideoTrackTopPadding();
        for (MyVideoTrackPartHolder trackPartHolder : videoTracks) {
            if (first) {
                trackPartHolder.setHideTrans(true);
                first = false;
            } else {
                trackPartHolder.setHideTrans(false);
            }

            trackPartHolder.setPxTimeScale(savePxTimeScale);
            trackPartHolder.update();
            trackPartHolder.postLocationData(preXValue, preYValue, preXValue, preYValue);
            preXValue += trackPartHolder.getTrackWidth();
        }

        partSwapCursor.setArrowY(preYValue);
        trackWidth = preXValue;

        if (xScroll > trackWidth) {
            xScroll = trackWidth;
        }

        for (TrackPart trackPart : effectTracks) {
            iniTrackPartLocation(trackPart);
        }
    }

    /**
     * Looks up a show or hide animation resource through IdController by key and attaches it
     * before changing visibility, so the animation plays with the change.
     */
    @Override
    public void setVisibility(int visibility) {
        String key = visibility == View.VISIBLE ? "show_anim" : "hide_anim";
        int id = IdController.getIntanim(key);
        Animation loadAnimation = AnimationUtils.loadAnimation(getContext(), id);
        this.clearAnimation();
        this.setAnimation(loadAnimation);
        super.setVisibility(visibility);
    }

    /**
     * Clears the process-wide FrameCache and BitmapPool singletons, which affects every other user
     * of them as well.
     */
    public void release() {
        FrameCache.getInstance().release();
        BitmapPool.getInstance().clear();
    }

    /**
     * Runs the step on the handler's thread and then invalidates; every frame-stepped animation in
     * this class advances by calling this again from inside its own run.
     */
    public void runInMainAndRepaint(Runnable runnable) {
        handler.post(() -> {
            runnable.run();
            invalidate();
        });
    }

    /**
     * Logs each filter part's duration (end minus start) on its own line.
     */
    public void printing() {
        String test = "\n";
        for (int i = 0; i < videoProject.getFilterPartCount(); i++) {
            test += " index=" + i + " effectTime=" + (videoProject.getFilterPart(i).getEndTime() - videoProject.getFilterPart(i).getStartTime());
            test += "\n";
        }

        Log.e("TAG", test);
    }

    // 缓动函数-加速
    public double easeIn(double t, double b, double c, double d) {
        // Cubic ease-in: c × (t/d)³ + b, so it starts at b and reaches b + c when t equals d.
        return c * (t /= d) * t * t + b;
    }

    // 缓动函数-减速
    public double easeOut(double t, double b, double c, double d) {
        // Cubic ease-out: c × ((t/d − 1)³ + 1) + b; t = 0 gives b, t = d/2 gives b + 0.875c, and t
        // = d gives b + c.
        return c * ((t = t / d - 1) * t * t + 1) + b;
    }

    // 缓动函数-先加速后减速
    public double easeInOut(double t, double b, double c, double d) {
        // Cubic in the first half and mirrored in the second; at t = d/2 it returns b + c/2.
        if ((t /= d / 2) < 1) return c / 2 * t * t * t + b;
        return c / 2 * ((t -= 2) * t * t + 2) + b;
    }

    /**
     * Multiplies by the display density, so 10 dp at density 3 gives 30 px, with no rounding.
     */
    public static float dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (dipValue * scale);
    }

    /**
     * Eased scroll over duration ms that hands each step's change to panBy; panBy may reject x
     * steps at the edges, while y is handled separately. The whole request is ignored while
     * another animated scroll is running. Example: x 200 over 100 ms has moved 175 px at 50 ms.
     */
    protected void scrollTracksBy(final double x, final double y, final double duration) {
        if (xScrolling) {
            return;
        }
        xScrolling = true;

        // This local start time hides the nowTime field inside the method.
        long nowTime = System.currentTimeMillis();
        class MyRunnable implements Runnable {
            private double old_x = 0;
            private double old_y = 0;

            @Override
            public void run() {
                long runTime = System.currentTimeMillis();
                double time = Math.min(duration, runTime - nowTime);
                double newXScroll = easeOut(time, 0, x, duration);

                double newYScroll = easeOut(time, 0, y, duration);
                panBy(newXScroll - old_x, newYScroll - old_y);

                old_x = newXScroll;
                old_y = newYScroll;

                if (time < duration) {
                    runInMainAndRepaint(this);
                } else {
                    // Clears the guard only after the final step, so new animated scroll requests
                    // are accepted again from then on.
                    xScrolling = false;
                }
            }
        }

        runInMainAndRepaint(new MyRunnable());

    }

    public void setTracksListener(MultipleTracksListener tracksListener) {
        this.tracksListener = tracksListener;
    }
}
