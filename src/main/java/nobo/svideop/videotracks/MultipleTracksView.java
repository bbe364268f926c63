/*
 * Draws and edits a multi-track video timeline: one row of video clips plus stacked rows of music,
 * effect, sticker and text parts, scrolled horizontally by xScroll under a playhead fixed at
 * startLocation. iniTracks builds a holder for each project part and places it with time2pix at
 * the current pxTimeScale; the TrackLayout row handlers share the secondary lists and stack those
 * rows vertically. Touches go to a ScaleGestureDetector and a GestureDetector, which drive
 * scrolling, zooming, selection, trimming by thumbs and long-press reordering of clips. Edits are
 * written back to the VideoProject and reported through TracksListener. Animation steps are posted
 * to the handler with runInMainAndRepaint, which repaints after each one.
 */
package nobo.svideop.videotracks;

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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import mobi.alriro.ffplayerlib.core.MusicTrackPart;
import mobi.alriro.ffplayerlib.core.Part;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.ffplayerlib.part.MediaPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.resource.TouchVideoSticker;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;

import nobo.svideop.animtext.AnimTextSticker;
import nobo.svideop.lib.sysutillib.DisplayUtil;
import nobo.svideop.videotracks.layout.EffectRowHandler;
import nobo.svideop.videotracks.layout.SingleRowLayout;
import nobo.svideop.videotracks.layout.TrackLayout;
import nobo.svideop.videotracks.track.EffectTrackPart;
import nobo.svideop.videotracks.track.StickerTrackPart;
import nobo.svideop.videotracks.track.TextStickerTrackPart;
import nobo.svideop.videotracks.track.TrackPart;
import nobo.svideop.videotracks.track.TransitionTrackPart;
import nobo.svideop.videotracks.track.VideoPartTrack;

public class MultipleTracksView extends View {

    private static final String TOUCH_EDIT_PART_KEY = "long_touch_sticker_key";

    private Paint paint;

    /**
     * Cleared and refilled on every onDraw, so each frame reuses one list instead of allocating a
     * new one.
     */
    List<TrackPart> drawPartHolders = new ArrayList<>();
    /**
     * Reused by onDraw in the same way as drawPartHolders, for the video row only.
     */
    List<VideoPartTrack> drawVideoPartHolders = new ArrayList<>();

    protected Paint centreLinePaint;

    /**
     * Holder lists, one per kind of part. The order of videoTracks follows the order of the
     * project's video parts, because delVideoPart, splitVideoPart and finishMoveVideoTrack use one
     * index for both lists.
     */
    protected List<VideoPartTrack> videoTracks;
    protected List<TrackPart> stickerTracks;
    protected List<TrackPart> textTracks;
    protected List<TrackPart> effectTracks;
    protected List<TrackPart> musicTracks;
    /**
     * Transition holders come from each video holder's getTransTrack and are kept apart so that
     * they can be hit-tested and drawn as their own layer.
     */
    protected List<TransitionTrackPart> transTracks;

    /**
     * Screen x of the playhead: half the screen width. A canvas x is xScroll + (screenX -
     * startLocation), so xScroll is the canvas x that sits under the playhead.
     */
    protected float startLocation;
    /**
     * Currently selected holder. onDraw paints it after the other secondary parts so that it stays
     * on top, and ACTION_UP writes its edges back as times.
     */
    protected TrackPart selectTrackPart;

    /**
     * Last ACTION_DOWN or ACTION_MOVE position in view coordinates. moveSwapTrack reads it as the
     * previous point before it is updated, and AutoMoveThread reads it to retest the insert
     * position.
     */
    protected PointF touchPoint;
    private float touchX;
    private float touchY;
    private ScaleGestureDetector mScaleDetector;
    private PaintFlagsDrawFilter drawFilter;
    private GestureDetector mGesture;
    protected Paint bgPaint;
    /**
     * Given in dp here and turned into pixels in iniView; height of the background band behind the
     * video row, below which the secondary rows scroll.
     */
    protected float videoBgMaskHeight = 86;
    private Rect bgRect;
    protected float bgTopPadding = 0;
    private float bgMaskLeftWidth = 15;
    /**
     * Scroll distance above which setProgress, alignmentXScroll and moveToSelectPart animate
     * instead of jumping. iniView sets it to Float.MAX_VALUE on screens that are not large, so
     * those scrolls jump.
     */
    protected float scrollMoveLimit = 5;
    /**
     * Created on the constructing thread; every runInMainAndRepaint step and the FrameCache
     * repaint run through it.
     */
    protected Handler handler = new Handler();
    /**
     * Set in onDown when the touch lands on the selected part's left or right thumb; while either
     * flag is set, a horizontal scroll trims the part and a pinch is ignored.
     */
    private boolean selectLeftThumbFlag = false;
    private boolean selectRightThumbFlag = false;
    private boolean isCutEnable = true;
    /**
     * Upper limit for pxTimeScale: 35 dp per second of media time.
     */
    protected float maxPxTimeScale;
    /**
     * Set when a pinch ends; the next ACTION_UP turns small transitions back on and lays the
     * tracks out again.
     */
    private boolean isChangeScale = false;
    /**
     * Pixels per 1000 time units: times are divided by 1000 and multiplied by this value (see
     * iniTracks). Every holder is laid out with it.
     */
    protected float pxTimeScale;
    /**
     * Playback time that the ruler draws at the playhead; set by setProgress and
     * adjustNowPlayFrame.
     */
    protected long nowTime;
    protected TimeRuler trackTimeMeasure;
    protected VideoProject videoProject;
    /**
     * Set when an animated pan starts; while it is true, further animated pans are ignored.
     */
    boolean xScrolling = false;
    /**
     * Bounds for yScroll. panBy applies vertical movement only when at least one of them is
     * non-zero.
     */
    protected float minYScroll;
    protected float maxYScroll;
    /**
     * Ranges over 0..trackWidth during normal panning; a value past trackWidth is pulled back by
     * updateAllTrackCoords or alignmentXScroll.
     */
    protected double xScroll;
    /**
     * Applies only to the secondary rows; onDraw undoes it before drawing the video row and the
     * ruler.
     */
    protected double yScroll;
    /**
     * Sum of the widths of all video holders, which is the scrollable horizontal extent.
     */
    protected float trackWidth;
    protected float validTrackWidth;
    protected TracksListener tracksListener;
    protected AddPartButton addPartButton;
    protected TrackLayout musicRowHandler;
    protected TrackLayout effectRowHandler;
    protected TrackLayout stickerRowHandler;
    protected TrackLayout textRowHandler;
    protected ScrollArrows partSwapCursor;
    /**
     * Index in videoTracks where the dragged clip would be dropped. testInsertPos sets it, and it
     * may equal videoTracks.size() to mean appending.
     */
    private int insertPos;

    /**
     * Clip being dragged. During a drag it is removed from videoTracks and from the project and is
     * painted on top of everything else.
     */
    protected VideoPartTrack moveVideoTrackPart;

    public boolean isCutEnable() {
        return isCutEnable;
    }

    /**
     * Callbacks to the host. onClick* and onCancelSelect come from taps, moveFrameNumber from
     * scrolls, flings and splits, changeCutEnable from testCutEnable, and changePartTime when a
     * thumb trim ends.
     */
    public interface TracksListener {
        void moveFrameNumber(int frameNumber);

        void moveToTime(long newTime);

        void onClickTransition(VideoPart videoPart);

        void onClickVideoPart(VideoPart videoPart);

        void onClickPart(Part part);

        void onAddVideoClick();

        void onCancelSelect();

        void onPausePlay();

        void changeCutEnable(boolean enable);

        void changePartTime(long newTime);
    }

    public MultipleTracksView(Context context) {
        super(context);
        iniView();
    }

    public MultipleTracksView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    /**
     * Creates the lists before the row handlers, because createTrackRowHandlers hands these same
     * list instances to the layouts. It then converts the dp fields to pixels, so overridable
     * methods called afterwards see pixel values.
     */
    private void iniView() {
        videoTracks = new ArrayList<>();
        stickerTracks = new ArrayList<>();
        textTracks = new ArrayList<>();
        musicTracks = new ArrayList<>();
        effectTracks = new ArrayList<>();
        transTracks = new ArrayList<>();

        mGesture = new GestureDetector(getContext(), new GestureListener());
        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());

        paint = new Paint();
        paint.setColor(Color.parseColor("#ffffc831"));
        paint.setStyle(Paint.Style.FILL);
        touchPoint = new PointF();

        centreLinePaint = new Paint();
        centreLinePaint.setStyle(Paint.Style.FILL);
        centreLinePaint.setStrokeWidth(DisplayUtil.dp2px(getContext(), 2));
        centreLinePaint.setColor(Color.parseColor("#ffffc831"));

        startLocation = DisplayUtil.getScreenWidth(getContext()) / 2f;

        bgMaskLeftWidth = DisplayUtil.dp2px(getContext(), bgMaskLeftWidth);

        bgPaint = new Paint();
        bgPaint.setColor(Color.parseColor("#ffffc831"));
        bgPaint.setStyle(Paint.Style.FILL);
        bgRect = new Rect();
        // Turns on anti-aliasing and bitmap filtering for every draw once onDraw installs the
        // filter.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        videoBgMaskHeight = DisplayUtil.dp2px(getContext(), videoBgMaskHeight);
        scrollMoveLimit = DisplayUtil.dp2px(getContext(), scrollMoveLimit);
        // On screens that are not large, an unreachable limit makes every distance-based scroll
        // jump instead of animate.
        if (!TracksConfig.isLargeScreen) {
            scrollMoveLimit = Float.MAX_VALUE;
        }
        // Runs inside the constructor, so an override of callCreateTrackRowHandlers runs before
        // the subclass's own field initialisers.
        callCreateTrackRowHandlers();

        maxPxTimeScale = DisplayUtil.dp2px(getContext(), 35);
        partSwapCursor = createPartSwapCursor();
        addPartButton = createAddPartButton();
        trackTimeMeasure = new TimeRuler();
        // The ruler gets a proxy to this view, which it presumably uses to read layout state.
        trackTimeMeasure.setProxy(new TimeMeasureProxy(this));

        // The repaint is posted through handler, so it runs on the handler's thread whichever
        // thread fires the FrameCache callback.
        FrameCache.getInstance().setListener(() -> handler.post(this::invalidate));
    }

    /**
     * Overridable factory, so a subclass can supply its own add button; createPartSwapCursor and
     * callCreateTrackRowHandlers work the same way.
     */
    protected AddPartButton createAddPartButton() {
        return new AddPartButton();
    }

    protected ScrollArrows createPartSwapCursor() {
        return new ScrollArrows();
    }

    protected void callCreateTrackRowHandlers() {
        createTrackRowHandlers();
    }

    /**
     * Cubic ease-out. With duration 300 and timePassed 150: t = -0.5, t³ + 1 = 0.875, so the
     * result is base + 0.875·change. At timePassed = duration the result is base + change.
     */
    public double easeOut(double timePassed, double baseValue, double changeInValue, double duration) {
        double t = timePassed / duration - 1d;
        return changeInValue * (t * t * t + 1d) + baseValue;
    }

    /**
     * Cubic ease-in: at half the duration it returns base + 0.125·change.
     */
    public double easeIn(double timePassed, double baseValue, double changeInValue, double duration) {
        return changeInValue * (timePassed /= duration) * timePassed * timePassed + baseValue;
    }

    /**
     * Cubic ease-in-out. In the first half it accelerates up to half of the change; in the second
     * half it decelerates. At timePassed = duration/2 the else branch gives (1 - 2)³ + 2 = 1, so
     * the result is base + change/2.
     */
    public double easeInOut(double timePassed, double baseValue, double changeInValue, double duration) {
        if ((timePassed /= duration / 2d) < 1d)
            return (changeInValue / 2d) * timePassed * timePassed * timePassed + baseValue;
        else
            return (changeInValue / 2d) * ((timePassed -= 2d) * timePassed * timePassed + 2d) + baseValue;
    }

    /**
     * Rebuilds the music row from the project. A null holder from an overriding factory is
     * skipped. It depends on videoTracks already being built, because time2pix walks them to place
     * each part.
     */
    protected void createMusicTracks() {
        musicTracks.clear();
        for (MusicTrackPart musicTrackPart : videoProject.getMusicParts()) {
            TrackPart musicPartHolder = createMusicTrackPartHolder(musicTrackPart);
            if (musicPartHolder == null) {
                continue;
            }
            iniTrackPartLocation(musicPartHolder);
            musicTracks.add(musicPartHolder);
        }
        shotAllTrackPart();
    }

    protected TrackPart createMusicTrackPartHolder(MusicTrackPart musicTrackPart) {
        // Fully qualified because the imported library MusicTrackPart has the same simple name.
        nobo.svideop.videotracks.track.MusicTrackPart musicPartHolder = new nobo.svideop.videotracks.track.MusicTrackPart();
        musicPartHolder.setPxTimeScale(pxTimeScale);
        musicPartHolder.setPart(musicTrackPart);
        musicPartHolder.update();
        musicPartHolder.setSmall(true);
        return musicPartHolder;
    }

    /**
     * Filter, touch-animation and frame parts all share the effect row, in that order.
     */
    protected void createEffectTracks() {

        effectTracks.clear();
        List<Part> partList = new ArrayList<>();
        partList.addAll(videoProject.getFilterParts());
        partList.addAll(videoProject.getTouchAnimParts());
        partList.addAll(videoProject.getFrameParts());

        for (Part part : partList) {
            TrackPart effectTrackPartHolder = createEffectTrackPartHolder(part);
            if (effectTrackPartHolder == null) {
                continue;
            }
            iniTrackPartLocation(effectTrackPartHolder);
            effectTracks.add(effectTrackPartHolder);
        }

        shotAllTrackPart();
    }

    protected TrackPart createEffectTrackPartHolder(Part part) {
        EffectTrackPart effectTrackPartHolder = new EffectTrackPart();
        effectTrackPartHolder.setPxTimeScale(pxTimeScale);
        effectTrackPartHolder.setPart(part);
        effectTrackPartHolder.update();
        effectTrackPartHolder.setSmall(true);
        return effectTrackPartHolder;
    }

    /**
     * AnimTextSticker instances go to the text row; every other sticker goes to the sticker row.
     */
    protected void createStickerTracks() {
        stickerTracks.clear();
        textTracks.clear();

        TrackPart stickerTrackPartHolder;
        for (VideoSticker videoSticker : videoProject.getVideoStickers()) {
            if (videoSticker instanceof AnimTextSticker) {
                stickerTrackPartHolder = createTextTrackPartHolder((AnimTextSticker) videoSticker);
                if (stickerTrackPartHolder == null) {
                    continue;
                }
                iniTrackPartLocation(stickerTrackPartHolder);
                textTracks.add(stickerTrackPartHolder);
                continue;
            }

            stickerTrackPartHolder = createStickerTrackPartHolder(videoSticker);
            if (stickerTrackPartHolder == null) {
                continue;
            }
            iniTrackPartLocation(stickerTrackPartHolder);
            stickerTracks.add(stickerTrackPartHolder);
        }
        shotAllTrackPart();
    }

    protected TrackPart createTextTrackPartHolder(AnimTextSticker animTextSticker) {
        TextStickerTrackPart stickerTrackPartHolder = new TextStickerTrackPart();
        stickerTrackPartHolder.setPxTimeScale(pxTimeScale);
        stickerTrackPartHolder.setPart(animTextSticker);
        stickerTrackPartHolder.update();
        stickerTrackPartHolder.setSmall(true);
        return stickerTrackPartHolder;
    }

    protected TrackPart createStickerTrackPartHolder(VideoSticker videoSticker) {
        StickerTrackPart stickerTrackPartHolder = new StickerTrackPart();
        stickerTrackPartHolder.setPxTimeScale(pxTimeScale);
        stickerTrackPartHolder.setPart(videoSticker);
        stickerTrackPartHolder.setSmall(true);
        stickerTrackPartHolder.update();
        return stickerTrackPartHolder;
    }

    /**
     * Converts the part's start and end times to canvas x with time2pix and stores them with the
     * current scale.
     */
    protected void iniTrackPartLocation(TrackPart trackPart) {
        Part part = trackPart.getPart();
        double leftValue = time2pix(part.getStartTime());
        double rightValue = time2pix(part.getEndTime());
        trackPart.setPxTimeScale(pxTimeScale);
        trackPart.setLocation((float) leftValue, (float) rightValue);
    }

    /**
     * Walks a snapshot of videoTracks, adding up clip lengths until the time falls inside one
     * clip. The x is then the width of the earlier tracks plus left padding plus the clip's share
     * of validTrackWidth. Example: clips of 4000 and 6000 with widths 200 and 300 (second: padding
     * 20, valid width 280). Time 5000 gives 200 + 280·(1000/6000) + 20 ≈ 266.7. A time at or past
     * the total returns the summed width.
     */
    protected double time2pix(double time) {
        double trackLeftValue = 0;
        double allTrackTotalTime = 0;
        Iterator<VideoPartTrack> iterator = new ArrayList<>(videoTracks).iterator();
        while (iterator.hasNext()) {
            VideoPartTrack trackPart = iterator.next();
            MediaPart videoPart = trackPart.getVideoPart();
            allTrackTotalTime += videoPart.getLengthInTime();
            if (time < allTrackTotalTime) {
                double lengthInTime = videoPart.getLengthInTime();
                double validTrackWidth = trackPart.getValidTrackWidth();
                double inThisTrackTime = time - (allTrackTotalTime - lengthInTime);
                return trackLeftValue + validTrackWidth * (inThisTrackTime / videoPart.getLengthInTime()) + trackPart.getLeftPadding();
            } else {
                trackLeftValue += trackPart.getTrackWidth();
            }
        }
        return trackLeftValue;
    }

    /**
     * Zooms by scaleFactor while keeping the time under the pinch focus in place. A scale above
     * maxPxTimeScale keeps the old value. Small transitions are switched off until the next
     * ACTION_UP.
     */
    public void postTrackScale(float scaleFactor, float focusX) {
        float oldPxTimeScale = pxTimeScale;
        pxTimeScale *= scaleFactor;
        if (pxTimeScale > maxPxTimeScale) pxTimeScale = oldPxTimeScale;
        float limitBorder = Float.MAX_VALUE;
        boolean violate = true;
        for (VideoPartTrack trackPart : videoTracks) {
            if (!trackPart.testMinValidWidth(pxTimeScale)) {
                violate = false;
            }
            if (limitBorder > trackPart.getMinPxTimeScale()) {
                limitBorder = trackPart.getMinPxTimeScale();
            }
            trackPart.setEnableChangeSmallTrans(false);
        }
        // When every clip accepts the new scale in testMinValidWidth, the scale is replaced by the
        // smallest getMinPxTimeScale among the clips, multiplied by scaleFactor when zooming in.
        if (violate) {
            pxTimeScale = scaleFactor > 1 ? limitBorder * scaleFactor : limitBorder;
        }

        // The time under the focus is read before the relayout and xScroll is solved afterwards.
        // Example: focus 100 px right of the playhead, xScroll 500: the time at 600 is taken, and
        // the new xScroll is time2pix(time) - 100.
        float edgePix = startLocation;
        double pix = xScroll + (focusX - edgePix);
        long time = pix2time(pix);

        updateAllTrackCoords();

        xScroll = time2pix(time) - (focusX - edgePix);
        testCutEnable();
        // Passing false puts clips into rough-find mode and leaves the frame cache untouched
        // during the pinch.
        updateTracksVisible(false);
        if (videoProject != null) {
            trackTimeMeasure.update(pxTimeScale, trackWidth, videoProject.getDuration());
        }
        invalidate();
    }

    /**
     * Lays the clips out left to right from x = 0 at the current scale; only the first clip hides
     * its transition. It then clamps xScroll to the new width and places every secondary part by
     * time again. It has to run after any change to pxTimeScale or to the clip list.
     */
    protected void updateAllTrackCoords() {

        float top = getVideoTrackTopPadding();

        float trackLeftValue = 0;
        boolean first = true;
        for (VideoPartTrack trackPart : videoTracks) {
            if (first) {
                first = false;
                trackPart.setHideTrans(true);
            } else {
                trackPart.setHideTrans(false);
            }
            trackPart.setPxTimeScale(pxTimeScale);
            trackPart.update();
            trackPart.postLocationData(trackLeftValue, top, trackLeftValue, top);
            trackLeftValue += trackPart.getTrackWidth();
        }
        partSwapCursor.setArrowY(top);
        trackWidth = trackLeftValue;
        if (xScroll > trackWidth) {
            xScroll = trackWidth;
        }

        List<TrackPart> tracks = new ArrayList<>();
        tracks.addAll(musicTracks);
        tracks.addAll(effectTracks);
        tracks.addAll(stickerTracks);
        tracks.addAll(textTracks);
        for (TrackPart trackPart : tracks) {
            iniTrackPartLocation(trackPart);
        }
        shotAllTrackPart();
    }

    /**
     * Asks each row handler to lay out its parts, then recomputes the vertical scroll bounds,
     * because the row heights may have changed.
     */
    protected void shotAllTrackPart() {
        if (musicRowHandler != null) {
            musicRowHandler.shotAllTrackPart();
        }
        if (effectRowHandler != null) {
            effectRowHandler.shotAllTrackPart();
        }
        if (stickerRowHandler != null) {
            stickerRowHandler.shotAllTrackPart();
        }
        if (textRowHandler != null) {
            textRowHandler.shotAllTrackPart();
        }
        changeBorderYScroll();
    }

    /**
     * Sets up the view for a project: it resets scrolling, picks a starting zoom, builds the clip
     * and transition holders, then the secondary rows, and finally the ruler.
     */
    public void iniTracks(VideoProject vp) {
        videoProject = vp;
        yScroll = xScroll = 0;

        double moveToScreenX;
        // A single clip is scaled to fill the screen width; otherwise the first clip gets half the
        // screen minus 50 dp. Example: screen 1080 px and one clip of length 10000 give 1080/10 =
        // 108, then capped at maxPxTimeScale.
        if (videoProject.getVideoPartCount() == 1) {
            moveToScreenX = DisplayUtil.getScreenWidth(getContext());
        } else {
            moveToScreenX = DisplayUtil.getScreenWidth(getContext()) / 2.0;
            moveToScreenX -= DisplayUtil.dp2px(getContext(), 50);
        }

        float pps = (float) (moveToScreenX / (videoProject.getVideoPart(0).getLengthInTime() / 1000d));
        pxTimeScale = pps > maxPxTimeScale ? maxPxTimeScale : pps;

        validTrackWidth = videoProject.getDuration() / 1000f * pxTimeScale;

        float trackLeftValue = 0;
        videoTracks.clear();
        transTracks.clear();
        float top = getVideoTrackTopPadding();
        for (int i = 0; i < videoProject.getVideoPartCount(); i++) {
            VideoPartTrack trackPart = createVideoTrackPartHolder(videoProject.getVideoPart(i));
            if (trackPart == null) {
                continue;
            }
            trackPart.postLocationData(trackLeftValue, top, trackLeftValue, top);
            trackLeftValue += trackPart.getTrackWidth();
            videoTracks.add(trackPart);
            if (trackPart.getTransTrack() != null) {
                transTracks.add(trackPart.getTransTrack());
            }
        }
        partSwapCursor.setArrowY(top);
        trackWidth = trackLeftValue;

        // The secondary rows come after the clips because their positions are derived from the
        // clip layout.
        createStickerTracks();
        createMusicTracks();
        createEffectTracks();

        trackTimeMeasure.update(pxTimeScale, trackWidth, videoProject.getDuration());
        updateTracksVisible(true);
    }

    /**
     * When the project has stickers, filters, music, touch animations or frames, the video row
     * sits just below the ruler. Otherwise it is centred using a 50 dp offset: with height 600 and
     * 50 dp = 150 px, top = 225.
     */
    protected float getVideoTrackTopPadding() {
        if (videoProject != null && (videoProject.getVideoStickerCount() > 0 || videoProject.getFilterPartCount() > 0 || videoProject.getMusicPartCount() > 0 || videoProject.getTouchAnimPartCount() > 0 || videoProject.getFramePartCount() > 0)) {
            return trackTimeMeasure.getHeight();
        } else {
            int halfWidgetWidth = DisplayUtil.dp2px(getContext(), 50);
            return (getHeight() - halfWidgetWidth) / 2f;
        }
    }

    /**
     * The first clip's transition is hidden because nothing comes before it. The index is looked
     * up in the project, so the part must already be in the project; a part not found gives -1 and
     * stays visible.
     */
    protected VideoPartTrack createVideoTrackPartHolder(VideoPart videoPart) {
        VideoPartTrack trackVideoPart = new VideoPartTrack();
        int videoPartIndex = videoProject.getVideoParts().indexOf(videoPart);
        if (videoPartIndex == 0) {
            trackVideoPart.setHideTrans(true);
        }
        trackVideoPart.setPxTimeScale(pxTimeScale);
        trackVideoPart.setVideoPart(videoPart);
        trackVideoPart.update();
        return trackVideoPart;
    }

    /**
     * Chains the rows top to bottom (music, effect, sticker, text) so that each layout knows the
     * row below it.
     */
    protected void iniRowHandlerSequence() {
        if (musicRowHandler != null) {
            musicRowHandler.setBelowTrackPartRowHandler(effectRowHandler);
        }
        if (effectRowHandler != null) {
            effectRowHandler.setBelowTrackPartRowHandler(stickerRowHandler);
        }
        if (stickerRowHandler != null) {
            stickerRowHandler.setBelowTrackPartRowHandler(textRowHandler);
        }
    }

    protected void createTrackRowHandlers() {
        musicRowHandler = createMusicRowHandler(musicTracks);
        effectRowHandler = createEffectRowHandler(effectTracks);
        stickerRowHandler = createStickerRowHandler(stickerTracks);
        textRowHandler = createTextRowHandler(textTracks);
        iniRowHandlerSequence();
    }

    /**
     * Music uses a single-row layout pushed down by the video background height; the other rows
     * use multi-row layouts.
     */
    protected TrackLayout createMusicRowHandler(List<TrackPart> trackParts) {
        TrackLayout rowHandler = new SingleRowLayout(trackParts);
        rowHandler.setLineHeight(DisplayUtil.dp2px(getContext(), 35));
        rowHandler.setTopMagin(videoBgMaskHeight);
        return rowHandler;
    }

    protected TrackLayout createTextRowHandler(List<TrackPart> trackParts) {
        TrackLayout rowHandler = new TrackLayout(trackParts);
        rowHandler.setLineHeight(DisplayUtil.dp2px(getContext(), 35));
        return rowHandler;
    }

    protected TrackLayout createStickerRowHandler(List<TrackPart> trackParts) {
        TrackLayout rowHandler = new TrackLayout(trackParts);
        rowHandler.setLineHeight(DisplayUtil.dp2px(getContext(), 35));
        return rowHandler;
    }

    protected TrackLayout createEffectRowHandler(List<TrackPart> trackParts) {
        TrackLayout rowHandler = new EffectRowHandler(trackParts);
        rowHandler.setLineHeight(DisplayUtil.dp2px(getContext(), 35));
        return rowHandler;
    }

    /**
     * Empty hooks for subclasses: isClickWidgets returning true consumes a tap in onSingleTapUp,
     * and onDrawWidgets is called after the video row is drawn.
     */
    protected void onAlphaWidgets(int alpha) {

    }

    protected boolean isClickWidgets(float canvasX, float y) {
        return false;
    }

    /**
     * Example: startLocation 540, xScroll 1000, touch at 600 gives canvas x 1060.
     */
    private double touchX2canvasX(double touchX) {
        return xScroll + (touchX - startLocation);
    }

    /**
     * Shifts the canvas so that xScroll sits under the playhead and the secondary rows move up by
     * yScroll. It paints those rows first, undoes the vertical shift, then covers them with the
     * background band and paints the clips, ruler, add button and widgets. A dragged clip is
     * painted last so it floats above everything.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        float translateX = (float) -xScroll + startLocation;
        float translateY = (float) -yScroll;
        // Rounded to whole pixels so that clip edges do not shimmer between pixels while
        // scrolling.
        canvas.translate(Math.round(translateX), translateY);

        drawPartHolders.clear();
        drawPartHolders.addAll(musicTracks);
        drawPartHolders.addAll(effectTracks);
        drawPartHolders.addAll(stickerTracks);
        drawPartHolders.addAll(textTracks);
        for (TrackPart trackPart : drawPartHolders) {
            if (selectTrackPart != trackPart) {
                trackPart.draw(canvas);
            }
        }
        if (selectTrackPart != null) {
            selectTrackPart.draw(canvas);
        }
        canvas.translate(0, -translateY);
        // The band starts just left of canvas 0 and ends at xScroll + startLocation, which is the
        // right screen edge when the view spans the screen, plus the button width. Secondary parts
        // scrolled upward therefore disappear behind the video row.
        canvas.drawRect(-bgMaskLeftWidth, bgTopPadding, (float) (xScroll + startLocation + addPartButton.getWidth()), bgTopPadding + videoBgMaskHeight, bgPaint);

        drawVideoPartHolders.clear();
        drawVideoPartHolders.addAll(videoTracks);
        for (TrackPart trackPart : drawVideoPartHolders) {
            if (trackPart != moveVideoTrackPart) {
                trackPart.draw(canvas);
            }
        }

        trackTimeMeasure.draw(canvas);

        // The add button follows the right edge of the last clip.
        if (drawVideoPartHolders.size() > 0) {
            TrackPart lastDrawingVideoTrack = drawVideoPartHolders.get(drawVideoPartHolders.size() - 1);
            addPartButton.update(lastDrawingVideoTrack.getRightValue(), lastDrawingVideoTrack.getTrackHeight(), lastDrawingVideoTrack.getTopValue());
            addPartButton.draw(canvas);
        }

        onDrawWidgets(canvas, drawVideoPartHolders);

        if (moveVideoTrackPart != null) {
            partSwapCursor.draw(canvas);
            moveVideoTrackPart.draw(canvas);
        }

        // Undoes the horizontal shift so the centre line and play time are drawn in screen
        // coordinates.
        canvas.translate(-Math.round(translateX), 0);

        drawCentreLine(canvas);

        trackTimeMeasure.drawPlayTime(canvas, nowTime);

    }

    protected void onDrawWidgets(Canvas canvas, List<VideoPartTrack> drawVideoPartHolders) {

    }

    /**
     * Vertical line at the view's centre, from 14 dp down to the bottom.
     */
    protected void drawCentreLine(Canvas canvas) {
        canvas.drawLine(canvas.getWidth() / 2f, DisplayUtil.dp2px(getContext(), 14), canvas.getWidth() / 2f, canvas.getHeight(), centreLinePaint);
    }

    /**
     * Finds the clip under the playhead and allows a cut only if both the head and the tail,
     * converted to time and multiplied by 1000, exceed the clip's minimum time. Example: scale
     * 100, clip from 0 to 500, xScroll 150 give a head of 1500 and a tail of 3500. A minimum of
     * 1000 allows the cut. Within the left padding it is turned off without telling the listener.
     */
    protected void testCutEnable() {
        for (VideoPartTrack trackPart : videoTracks) {
            float topMobile = trackPart.getTopValue();
            boolean touchThisTrackPart = trackPart.selectTrackPart((float) xScroll, topMobile + trackPart.getTrackHeight() / 2f);
            if (touchThisTrackPart) {
                double selectPartEndTime = (trackPart.getRightValue() - xScroll) / trackPart.getPxTimeScale();
                double cutHeadTime = (xScroll - trackPart.getLeftValue()) / trackPart.getPxTimeScale();
                boolean enable = false;
                if (trackPart.getLeftValue() >= xScroll || (Math.abs(xScroll - trackPart.getLeftValue()) >= trackPart.getLeftPadding())) {
                    enable = cutHeadTime * 1000 > trackPart.getVideoPart().getMinTime() && selectPartEndTime * 1000 > trackPart.getVideoPart().getMinTime();
                    isCutEnable = enable;
                    if (tracksListener != null) {
                        tracksListener.changeCutEnable(enable);
                    }
                } else {
                    isCutEnable = enable;
                }
                break;
            }
        }
    }


    /**
     * Moves horizontally when the result stays within 0..trackWidth, or when it is already out of
     * range and moves back toward it; "left" is true when x is positive. Example: trackWidth 1000,
     * xScroll 1005: x = -10 is accepted, x = +5 is rejected. Vertical movement is clamped to the
     * bounds. The result reports only whether the horizontal move happened.
     */
    protected boolean panBy(double x, double y) {
        boolean isRun = false;
        synchronized (this) {
            boolean left = xScroll + x > xScroll;
            if ((0 <= xScroll + x && xScroll + x <= trackWidth) || (0 > xScroll + x && left) || (xScroll + x > trackWidth && !left)) {
                isRun = true;
            }
            if (isRun) {
                xScroll += x;
                testCutEnable();
                updateTracksVisible(true);
            }
            if (maxYScroll != 0 || minYScroll != 0) {
                yScroll += y;
                if (yScroll < minYScroll) {
                    yScroll = minYScroll;
                }
                if (yScroll > maxYScroll) {
                    yScroll = maxYScroll;
                }
            }
        }
        return isRun;
    }

    /**
     * Tells every holder, including a dragged clip, and the ruler which canvas x range is on
     * screen: xScroll - startLocation plus the view width. With selected true, clips reload
     * thumbnails, and any cached frame no clip reported is evicted. With false, clips switch to
     * rough find and the cache is left as is.
     */
    protected void updateTracksVisible(boolean selected) {

        List<TrackPart> allTrackList = getAllTrackList();
        if (moveVideoTrackPart != null) {
            allTrackList.add(moveVideoTrackPart);
        }
        double left = xScroll - startLocation;
        double right = left + getWidth();
        for (TrackPart trackPart : allTrackList) {
            trackPart.setVisibleRange((float) left, (float) right);
        }
        trackTimeMeasure.setVisibleRange((float) left, (float) right);
        if (selected) {
            List<FrameCache.Frame> usedFrames = new ArrayList<>();
            // Reversed so that earlier clips are processed last, with the dragged clip after them.
            List<VideoPartTrack> forValidTracks = new ArrayList<>(videoTracks);
            Collections.reverse(forValidTracks);
            if (moveVideoTrackPart != null) {
                forValidTracks.add(moveVideoTrackPart);
            }
            for (TrackPart trackPart : forValidTracks) {
                if (trackPart instanceof VideoPartTrack) {
                    VideoPartTrack videoPartTrack = (VideoPartTrack) trackPart;
                    videoPartTrack.setRoughFind(false);
                    List<FrameCache.Frame> videoIcons = videoPartTrack.updateVideoIcons();
                    if (videoIcons != null) {
                        usedFrames.addAll(videoIcons);
                    }
                }
            }
            FrameCache.getInstance().removeFramesExcept(usedFrames);
        } else {
            for (TrackPart trackPart : videoTracks) {
                if (trackPart instanceof VideoPartTrack) {
                    ((VideoPartTrack) trackPart).setRoughFind(true);
                }
            }
        }
    }


    /**
     * The vertical bounds and the video row's top depend on the height, so both are recomputed and
     * thumbnails are reloaded for the new size.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        changeBorderYScroll();
        updateAllTrackCoords();
        for (TrackPart trackPart : videoTracks) {
            if (trackPart instanceof VideoPartTrack) {
                VideoPartTrack videoPartTrack = (VideoPartTrack) trackPart;
                videoPartTrack.updateVideoIcons();
            }
        }
    }

    /**
     * Adds up the row heights and compares them with the space below the video band. Example: rows
     * 900, height 700, band 258 give space 442, so maxYScroll = 900 - 221 = 679. If the rows fit,
     * scrolling is turned off and yScroll goes back to 0.
     */
    protected void changeBorderYScroll() {
        float top = 0;
        if (musicRowHandler != null) {
            top += musicRowHandler.getHeight();
        }
        if (effectRowHandler != null) {
            top += effectRowHandler.getHeight();
        }
        if (stickerRowHandler != null) {
            top += stickerRowHandler.getHeight();
        }
        if (textRowHandler != null) {
            top += textRowHandler.getHeight();
        }
        float canScrollHeight = getHeight() - videoBgMaskHeight;
        if (top > canScrollHeight) {
            maxYScroll = top - canScrollHeight / 2;
        } else {
            maxYScroll = 0;
            yScroll = 0;
        }
    }

    /**
     * The scale detector gets every event first; the gesture detector is skipped during a pinch so
     * that a pinch does not also scroll. Returning true keeps the whole gesture coming to this
     * view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        if (!mScaleDetector.isInProgress()) {
            mGesture.onTouchEvent(event);
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchPoint.set(event.getX(), event.getY());
            // On a new touch during a drag, the clip's mobile offset is set so that its centre
            // lines up with the finger.
            if (moveVideoTrackPart != null && moveVideoTrackPart.isMove()) {
                double canvasX = touchX2canvasX(touchPoint.x);
                double moveVideoY = touchPoint.y;
                float videoMoveTrackLeft = moveVideoTrackPart.getLeftValue();
                double halfWith = moveVideoTrackPart.getTrackWidth() / 2.0;
                float videoTop = moveVideoTrackPart.getTopValue();
                float halfHeight = moveVideoTrackPart.getTrackHeight() / 2f;
                moveVideoTrackPart.postLeftMobile((float) -(canvasX - videoMoveTrackLeft - halfWith));
                moveVideoTrackPart.postTopMobile((float) -(moveVideoY - videoTop - halfHeight));
            }
            if (tracksListener != null) {
                tracksListener.onPausePlay();
            }
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // moveSwapTrack reads touchPoint as the previous position before it is overwritten, so
            // each move passes only the step since the last event.
            if (moveVideoTrackPart != null) {
                moveSwapTrack(event.getX(), event.getY());
            }
            touchPoint.set(event.getX(), event.getY());
        }

        // Stops edge auto-scrolling at the end of any gesture.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (autoMoveThread != null) {
                autoMoveThread.running = false;
                autoMoveThread = null;
            }

            // Writes the selected part's on-screen edges back as times. This happens on every
            // release while a part is selected, trimmed or not. Music and effect parts then
            // resolve overlaps on their row.
            if (selectTrackPart != null) {
                float touchLeftValue = selectTrackPart.getLeftValue();
                float touchRightValue = selectTrackPart.getRightValue();
                long startTime = pix2time(touchLeftValue);
                long endTime = pix2time(touchRightValue);

                selectTrackPart.changeStartTime(startTime);
                selectTrackPart.changeEndTime(endTime);

                if (stickerRowHandler != null && stickerTracks.contains(selectTrackPart)) {
                    stickerRowHandler.selectATrackPart(selectTrackPart);
                }
                if (textRowHandler != null && textTracks.contains(selectTrackPart)) {
                    textRowHandler.selectATrackPart(selectTrackPart);
                }
                if (musicRowHandler != null && musicTracks.contains(selectTrackPart)) {
                    musicRowHandler.selectATrackPart(selectTrackPart);
                    moveSingleLineTrack(selectTrackPart);
                }
                if (effectRowHandler != null && effectTracks.contains(selectTrackPart)) {
                    effectRowHandler.selectATrackPart(selectTrackPart);
                    moveSingleLineTrack(selectTrackPart);
                }

                updateAllTrackCoords();

                // Reports the dragged edge's time, the end for the right thumb and the start for
                // the left one.
                if (tracksListener != null) {
                    if (selectRightThumbFlag) {
                        tracksListener.changePartTime(endTime);
                    }
                    if (selectLeftThumbFlag) {
                        tracksListener.changePartTime(startTime);
                    }
                }
            }

            if (moveVideoTrackPart != null) {
                finishMoveVideoTrack(event.getX());
            }
            if (isChangeScale) {
                isChangeScale = false;
                for (VideoPartTrack trackPart : videoTracks) {
                    trackPart.setEnableChangeSmallTrans(true);
                }
                updateAllTrackCoords();
            }
            updateTracksVisible(true);
            invalidate();

            selectLeftThumbFlag = false;
            selectRightThumbFlag = false;
        }
        return true;
    }

    /**
     * Keeps music and filter parts from overlapping on their row. Each other part on that row is
     * removed if it lies inside the new part, split around it if it covers it, and trimmed if it
     * overlaps one edge. Example: a filter from 0 to 10000 and a new part from 3000 to 5000 leave
     * 0–2999 plus a clone starting at 5000. Other part types find no row mates and nothing
     * changes.
     */
    protected void moveSingleLineTrack(TrackPart trackPart) {
        Part part = trackPart.getPart();
        List<Part> sameLineParts = new ArrayList<>();
        if (videoProject == null) {
            return;
        }

        if (part instanceof MusicTrackPart) {
            if (videoProject.getMusicParts() != null) {
                sameLineParts.addAll(videoProject.getMusicParts());
            }
        } else {
            if (part instanceof FilterPart) {
                if (videoProject.getFilterParts() != null) {
                    sameLineParts.addAll(videoProject.getFilterParts());
                }
            }
        }

        List<Part> containedParts = new ArrayList<>();
        List<Part> beSplitParts = new ArrayList<>();
        long startTime = part.getStartTime();
        long endTime = part.getEndTime();

        for (Part sameLinePart : sameLineParts) {
            if (sameLinePart == part) {
                continue;
            }
            long sameLinePartStartTime = sameLinePart.getStartTime();
            long sameLinePartEndTime = sameLinePart.getEndTime();
            if (part.contains(sameLinePartStartTime) && part.contains(sameLinePartEndTime)) {
                containedParts.add(sameLinePart);
            } else if (sameLinePart.contains(startTime) && sameLinePart.contains(endTime)) {
                if (sameLinePart instanceof MusicTrackPart) {
                    MusicTrackPart backHalfPart = ((MusicTrackPart) sameLinePart).clone();
                    ((MusicTrackPart) sameLinePart).fillParts(sameLinePart.getStartTime(), startTime - 1);
                    backHalfPart.fillParts(endTime, backHalfPart.getEndTime());
                    beSplitParts.add(backHalfPart);
                } else if (sameLinePart instanceof FilterPart) {
                    FilterPart backHalfFilterPart = ((FilterPart) sameLinePart).clone();
                    ((FilterPart) sameLinePart).setEndTime(startTime - 1);
                    backHalfFilterPart.setStartTime(endTime);
                    beSplitParts.add(backHalfFilterPart);
                }

            } else if (sameLinePart.contains(startTime)) {
                if (sameLinePart instanceof MusicTrackPart) {
                    ((MusicTrackPart) sameLinePart).fillParts(sameLinePart.getStartTime(), startTime - 1);
                } else if (sameLinePart instanceof FilterPart) {
                    ((FilterPart) sameLinePart).setEndTime(startTime - 1);
                }
            } else if (sameLinePart.contains(endTime)) {
                if (sameLinePart instanceof MusicTrackPart) {
                    ((MusicTrackPart) sameLinePart).fillParts(endTime + 1, sameLinePart.getEndTime());
                } else if (sameLinePart instanceof FilterPart) {
                    ((FilterPart) sameLinePart).setStartTime(endTime + 1);
                }
            }
        }

        // Split halves are added to the project and get holders through the noTest* methods, which
        // do not run this overlap pass again.
        for (Part part1 : beSplitParts) {
            if (part1 instanceof MusicTrackPart) {
                videoProject.addMusicPart((MusicTrackPart) part1);
                noTestAddMusicPart((MusicTrackPart) part1);
            } else if (part1 instanceof FilterPart) {
                videoProject.addFilterPart((FilterPart) part1);
                noTestAddEffectPart(part1);
            }
        }
        for (Part part1 : containedParts) {
            if (part1 instanceof MusicTrackPart) {
                videoProject.removeMusicPart((MusicTrackPart) part1);
                boolean release = true;
                // Runs after the removal, so it compares only the remaining music parts; the audio
                // source is released only when none of them shares it.
                for (MusicTrackPart tmpPart : videoProject.getMusicParts()) {
                    if ((((MusicTrackPart) part1).getAudioPart().getAudioSource() == tmpPart.getAudioPart().getAudioSource())) {
                        release = false;
                        break;
                    }
                }
                if (release) {
                    ((MusicTrackPart) part1).getAudioPart().getAudioSource().release();
                }
            } else if (part1 instanceof FilterPart) {
                videoProject.removeFilterPart((FilterPart) part1);
            } else if (part1 instanceof FramePart || part1 instanceof AbsTouchAnimPart) {
                videoProject.removeFramePart(part1);
            }
            delPart(part1);
        }
    }

    /**
     * When the playhead is outside the selected part, asks the listener to seek: to just past the
     * part's left padding if the part is to the right, or to its right edge if it is to the left.
     */
    private void movePlayToSelectPart(TrackPart selectTrackPart) {
        if (selectTrackPart == null) return;
        double xScroll = this.xScroll;
        double left = selectTrackPart.getLeftValue();
        double right = selectTrackPart.getRightValue();
        if (!selectTrackPart.selectTrackPart((float) xScroll, selectTrackPart.getTopValue() + selectTrackPart.getTrackHeight() / 2f)) {
            if (tracksListener != null) {
                long time;
                if (left > xScroll) {
                    time = pix2time(left + selectTrackPart.getLeftPadding() + 1);
                } else if (right < xScroll) {
                    time = pix2time(right);
                } else {
                    return;
                }
                tracksListener.moveToTime(time);
            }
        }
    }

    /**
     * Inverse of time2pix. A pixel inside a clip's left padding maps to the clip start (100
     * earlier when the clip has a head transition), one inside the right padding maps to the clip
     * end, and anything else is proportional. Using the time2pix example, 266.7 gives 4000 +
     * 6000·(46.7/280) ≈ 5000. Past all clips it gives the total length.
     */
    protected long pix2time(double pix) {
        double trackRightValue = 0;
        long result = 0;
        Iterator<VideoPartTrack> iterator = new ArrayList<>(videoTracks).iterator();
        while (iterator.hasNext()) {
            VideoPartTrack trackVideoPart = iterator.next();
            trackRightValue += trackVideoPart.getTrackWidth();
            MediaPart videoPart = trackVideoPart.getVideoPart();
            if (pix < trackRightValue) {
                double delPix = pix - (trackRightValue - trackVideoPart.getTrackWidth());
                if (delPix < trackVideoPart.getLeftPadding()) {
                    if (trackVideoPart.getVideoPart().getHeadTransition() != null)
                        result -= 100;
                    break;
                } else {
                    if (delPix >= trackVideoPart.getTrackWidth() - trackVideoPart.getRightPadding()) {
                        result = (long) (result + videoPart.getLengthInTime());
                        break;
                    }
                }
                double videoValidPix = delPix - trackVideoPart.getLeftPadding();
                result = (long) (result + videoPart.getLengthInTime() * (videoValidPix / trackVideoPart.getValidTrackWidth()));
                break;
            } else {
                result = (long) (result + videoPart.getLengthInTime());
            }
        }

        return result;
    }

    /**
     * Pulls a scroll past the end back to trackWidth, animated over 600 when the distance exceeds
     * scrollMoveLimit.
     */
    public void alignmentXScroll() {
        if (xScroll > trackWidth) {
            double margin = (trackWidth - xScroll);
            if (Math.abs(margin) > scrollMoveLimit) {
                scrollTracksBy(margin, 0, 600);
            } else {
                scrollTracksBy(margin, 0);
                invalidate();
            }
        }
    }

    /**
     * Scrolls a selected secondary part vertically toward the middle of the area below the video
     * band; clips and transitions are not moved. Example: height 700, band 258, track height 105,
     * top 900, yScroll 0: target = 426.5, so the margin is 900 + 105 - 426.5 = 578.5.
     */
    protected void moveToSelectPart() {
        if (selectTrackPart != null) {
            if (selectTrackPart instanceof VideoPartTrack || selectTrackPart instanceof TransitionTrackPart) {
            } else {
                float middle = (float) (selectTrackPart.getTopValue() - yScroll);
                float target = videoBgMaskHeight + (getHeight() - videoBgMaskHeight - selectTrackPart.getTrackHeight()) / 2;
                double margin = -(target - selectTrackPart.getTrackHeight() - middle);
                if (Math.abs(margin) > scrollMoveLimit) {
                    scrollTracksBy(0, margin, 300);
                } else {
                    scrollTracksBy(0, margin);
                    invalidate();
                }
            }
        }
    }


    /**
     * Lays everything out again and posts the repaint through handler instead of invalidating
     * directly.
     */
    public void updateMultipleTracks() {
        if (videoProject != null) {
            updateAllTrackCoords();
            trackTimeMeasure.update(pxTimeScale, trackWidth, videoProject.getDuration());
            handler.post(this::invalidate);
        }
    }

    /**
     * Removes the clip and animates the gap closing over 300. The clips after it slide so that the
     * first one, less its left padding, reaches xScroll; the clips before it shift so that the
     * last one ends there. Removing the last clip hides the add button.
     */
    public void delVideoPart(VideoPart videoPart) {
        int removeIndex = videoProject.indexOfVideoPart(videoPart);
        boolean lastOne = removeIndex == videoProject.getVideoPartCount() - 1;

        if (removeIndex < 0) return;

        videoProject.removeVideoPart(videoPart);

        VideoPartTrack delTrackVideoPart = videoTracks.get(removeIndex);
        float delTrackWidth = (float) delTrackVideoPart.getTrackWidth();

        trackWidth -= delTrackWidth;
        trackTimeMeasure.update(pxTimeScale, trackWidth, videoProject.getDuration());
        videoProject.updateTransitions();

        if (lastOne) addPartButton.setAlpha(0);

        List<VideoPartTrack> behindList = new ArrayList<>();
        for (int i = (removeIndex + 1); i < videoTracks.size(); i++) {
            behindList.add(videoTracks.get(i));
        }

        List<VideoPartTrack> forwardList = new ArrayList<>();
        for (int i = 0; i < removeIndex; i++) {
            forwardList.add(videoTracks.get(i));
        }

        double localModeAni = 0;
        double behindAniMoveX = 0;
        if (behindList.size() > 0) {
            localModeAni = -behindList.get(0).getLeftPadding();
            behindAniMoveX = xScroll + localModeAni - behindList.get(0).getLeftValue();
        }

        double localAni = 0;
        if (forwardList.size() > 0) {
            localAni = xScroll + localModeAni - forwardList.get(forwardList.size() - 1).getRightValue();
        }

        long startTime = System.currentTimeMillis();
        runInMainAndRepaint(new RemoveTrackTask(this, 300, startTime, -behindAniMoveX, localAni, delTrackVideoPart, behindList, forwardList, removeIndex, lastOne));
    }

    /**
     * Selects the holder of the given sticker or text part, collapses every row, then expands only
     * the row that holds it.
     */
    public void selectVideoSticker(Part eventPart) {
        unSelectPart();
        List<TrackPart> stickerAllTracks = new ArrayList<>(stickerTracks);
        stickerAllTracks.addAll(textTracks);
        for (TrackPart trackPart : stickerAllTracks) {
            if (trackPart.getPart() != eventPart) {
                continue;
            }
            selectTrackPart = trackPart;
            selectTrackPart.setSelect(true);
            List<TrackLayout> rowHandlers = getRowHandlers();
            for (TrackLayout rowHandler : rowHandlers) {
                rowHandler.setSmall(true);
            }
            if (stickerTracks.contains(selectTrackPart)) {
                if (stickerRowHandler == null) break;
                stickerRowHandler.setSmall(false);
            } else if (textTracks.contains(selectTrackPart)) {
                if (textRowHandler == null) break;
                textRowHandler.setSmall(false);
            }
            break;
        }
        invalidate();
    }

    public void selectVideoPart(VideoPart eventPart) {
        unSelectPart();
        VideoPartTrack find = null;
        for (VideoPartTrack trackPart : videoTracks) {
            if (trackPart.getVideoPart() != eventPart) {
                continue;
            }
            find = trackPart;
            break;
        }
        selectTrackPart = find;
        if (selectTrackPart != null) {
            selectTrackPart.setSelect(true);
        }
        invalidate();
    }

    /**
     * Returns the existing row handlers in top-to-bottom order as a new list.
     */
    private List<TrackLayout> getRowHandlers() {
        List<TrackLayout> rowHandlers = new ArrayList<>();
        if (musicRowHandler != null) {
            rowHandlers.add(musicRowHandler);
        }
        if (effectRowHandler != null) {
            rowHandlers.add(effectRowHandler);
        }
        if (stickerRowHandler != null) {
            rowHandlers.add(stickerRowHandler);
        }
        if (textRowHandler != null) {
            rowHandlers.add(textRowHandler);
        }
        return rowHandlers;
    }

    public void unSelectPart() {
        if (selectTrackPart != null) {
            selectTrackPart.setSelect(false);
            selectTrackPart = null;
            invalidate();
        }
    }

    /**
     * Removes the first secondary holder whose part is the same object; video holders are
     * excluded, and a matching transition holder just stops the search. The tracks are laid out
     * again afterwards.
     */
    public void delPart(Part part) {
        List<TrackPart> forFind = getAllTrackList();
        forFind.removeAll(videoTracks);
        for (TrackPart trackPart : forFind) {
            if (trackPart.getPart() == part) {
                if (stickerTracks.contains(trackPart)) {
                    stickerTracks.remove(trackPart);
                    break;
                } else if (textTracks.contains(trackPart)) {
                    textTracks.remove(trackPart);
                    break;
                } else if (effectTracks.contains(trackPart)) {
                    effectTracks.remove(trackPart);
                    break;
                } else if (musicTracks.contains(trackPart)) {
                    musicTracks.remove(trackPart);
                    break;
                } else {
                    break;
                }
            }
        }
        updateMultipleTracks();
    }

    /**
     * Returns a new list on every call, so callers may remove from it without touching the view's
     * lists.
     */
    private List<TrackPart> getAllTrackList() {
        List<TrackPart> allTrackPartList = new ArrayList<>();
        allTrackPartList.addAll(transTracks);
        allTrackPartList.addAll(videoTracks);
        allTrackPartList.addAll(musicTracks);
        allTrackPartList.addAll(effectTracks);
        allTrackPartList.addAll(stickerTracks);
        allTrackPartList.addAll(textTracks);
        return allTrackPartList;
    }

    /**
     * Order decides who wins a tap, because onSingleTapUp takes the first hit: transitions, then
     * clips, then each secondary row newest first.
     */
    private List<TrackPart> getTouchAllTrackList() {
        List<TrackPart> touchAllTrack = new ArrayList<>();
        touchAllTrack.addAll(transTracks);
        touchAllTrack.addAll(videoTracks);

        // for touch event, the behind part list at top, can be touch first

        List<TrackPart> musicTrackPartList = new ArrayList<>(musicTracks);
        Collections.reverse(musicTrackPartList);
        touchAllTrack.addAll(musicTrackPartList);

        List<TrackPart> effectTrackPartList = new ArrayList<>(effectTracks);
        Collections.reverse(effectTrackPartList);
        touchAllTrack.addAll(effectTrackPartList);

        List<TrackPart> stickerTrackPartList = new ArrayList<>(stickerTracks);
        Collections.reverse(stickerTrackPartList);
        touchAllTrack.addAll(stickerTrackPartList);

        List<TrackPart> textTrackPartList = new ArrayList<>(textTracks);
        Collections.reverse(textTrackPartList);
        touchAllTrack.addAll(textTrackPartList);
        return touchAllTrack;
    }

    /**
     * directionDecided locks each scroll gesture to the axis of its first movement.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        boolean directionDecided = false;
        boolean horizontalScroll = false;


        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        /**
         * Records where a press lands on the selected part. The right thumb is tested before the
         * left, so the right thumb wins where the two overlap.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            directionDecided = false;
            selectLeftThumbFlag = false;
            selectRightThumbFlag = false;
            if (selectTrackPart != null) {
                float touchX = (float) touchX2canvasX(e.getX());
                float touchY = (float) yScroll + e.getY();
                MultipleTracksView.this.touchX = touchX;
                MultipleTracksView.this.touchY = touchY;
                if (selectTrackPart.selectRightThumb(touchX, touchY)) {
                    selectRightThumbFlag = true;
                } else {
                    if (selectTrackPart.selectLeftThumb(touchX, touchY)) {
                        selectLeftThumbFlag = true;
                    }
                }
            }
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        /**
         * The first holder hit toggles its selection and every other holder is deselected. A miss
         * toggles the tapped row's expansion, collapses the other rows, clears the selection and
         * checks the add button. A hit is then reported by type and the playhead moves to the
         * part, except for transitions.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            boolean touchSomething = false;
            List<TrackPart> allTrackList = getTouchAllTrackList();
            float midTouchX = (float) touchX2canvasX(e.getX());
            float midTouchY = (float) yScroll + e.getY();
            MultipleTracksView.this.touchX = midTouchX;
            MultipleTracksView.this.touchY = midTouchY;
            if (isClickWidgets(midTouchX, e.getY())) {
                return true;
            }
            for (TrackPart trackPart : allTrackList) {
                if (!touchSomething) {
                    // video and transition tracks do not scroll vertically
                    float testTouchY = midTouchY;
                    if (trackPart instanceof VideoPartTrack || trackPart instanceof TransitionTrackPart) {
                        testTouchY = (float) (midTouchY - yScroll);
                    }
                    if (trackPart.selectTrackPart(midTouchX, testTouchY)) {
                        if (trackPart.isSelect()) {
                            selectTrackPart = null;
                            trackPart.setSelect(false);
                            tracksListener.onCancelSelect();
                        } else {
                            selectTrackPart = trackPart;
                            selectTrackPart.setSelect(true);
                        }
                        touchSomething = true;
                        continue;
                    }
                }
                trackPart.setSelect(false);
            }
            if (!touchSomething) {
                List<TrackLayout> rowHandlers = getRowHandlers();
                for (TrackLayout rowHandler : rowHandlers) {
                    if (rowHandler.contains(midTouchY)) {
                        rowHandler.setSmall(!rowHandler.isSmall());
                    } else {
                        rowHandler.setSmall(true);
                    }
                }

                if (selectTrackPart != null) {
                    selectTrackPart = null;
                    tracksListener.onCancelSelect();
                }

                if (addPartButton.isClick(midTouchX, e.getY())) {
                    if (tracksListener != null) {
                        tracksListener.onAddVideoClick();
                    }
                }
            }
            invalidate();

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
            } else {
                return false;
            }
        }

        /**
         * distanceX is the previous x minus the current x, so a thumb moves by -distanceX to
         * follow the finger. Scrolling the timeline moves the playhead frame, and horizontal
         * scrolling stops while a clip is dragged.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            if (!directionDecided) {
                horizontalScroll = Math.abs(distanceX) > Math.abs(distanceY);
                directionDecided = true;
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
            invalidate();
            return true;
        }

        /**
         * Reordering needs at least two clips. The hit test uses the raw y because the video row
         * is not shifted by yScroll.
         */
        @Override
        public void onLongPress(MotionEvent e) {
            if (videoTracks.size() <= 1) {
                return;
            }
            touchPoint.x = e.getX();
            touchPoint.y = e.getY();
            for (VideoPartTrack trackPart : videoTracks) {
                if (trackPart.selectTrackPart((float) touchX2canvasX(e.getX()), e.getY())) {
                    startMoveVideoTrack(trackPart, e.getX());
                    invalidate();
                    break;
                }
            }
        }

        /**
         * Scrolls half the fling distance over 300. The playhead frame is moved first to the
         * destination, capped at trackWidth.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            if (Math.abs(velocityX) > Math.abs(velocityY)) {
                if (!selectLeftThumbFlag && !selectRightThumbFlag) {
                    long duration = 300;
                    double margin = e1.getX() - e2.getX();
                    double resultX = xScroll + margin / 2 > trackWidth ? trackWidth : xScroll + margin / 2;
                    adjustNowPlayFrame(resultX);
                    scrollTracksBy(margin / 2, 0, duration);
                }
            } else {

                double margin = e1.getY() - e2.getY();

                long duration = 300;
                scrollTracksBy(0, margin / 2, duration);

            }
            return true;
        }


    }


    // Keeps scrolling the tracks while a dragged video part is held near a screen edge.
    private class AutoMoveThread extends Thread {

        float step = 0;
        boolean running = true;

        /**
         * Every 15 ms it posts one step to handler, so the scroll and the drag offset change on
         * the handler's thread. The loop ends once running is cleared.
         */
        @Override
        public void run() {
            while (running) {
                handler.post(() -> {
                    if (scrollBy(step)) {
                        if (moveVideoTrackPart != null) {
                            // The dragged clip is offset by -step so that it stays under the
                            // finger while the tracks move beneath it.
                            moveVideoTrackPart.postLeftMobile(-step);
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
         * Same boundary rule as panBy but without the cut test.
         */
        private boolean scrollBy(double step) {
            boolean left = xScroll + step > xScroll;
            boolean isRun = false;
            if ((0 <= xScroll + step && xScroll + step <= trackWidth) || (0 > xScroll + step && left) || (xScroll + step > trackWidth && !left)) {
                isRun = true;
            }
            if (isRun) {
                xScroll += step;
                updateTracksVisible(true);
            }
            return isRun;
        }
    }

    private AutoMoveThread autoMoveThread;

    /**
     * Moves the dragged clip by the step since the last event. Within 40 dp of either edge a
     * single auto-scroll thread starts, stepping 50·20/1000 = 1 dp per tick (3 px at density 3),
     * negative near the left edge. Leaving the border stops it and retests the insert point.
     */
    private void moveSwapTrack(float touchX, float touchY) {
        float touchDownX = (float) touchX2canvasX(touchPoint.x);
        float moveX = (float) touchX2canvasX(touchX);
        float moveVideoX = moveX - touchDownX;
        float moveVideoY = touchY - touchPoint.y;
        moveVideoTrackPart.movePart(moveVideoX, moveVideoY);

        int width = getWidth();
        final float BORDER = DisplayUtil.dp2px(getContext(), 40);
        if (touchX < BORDER || width - touchX < BORDER) {
            if (autoMoveThread == null) {
                float x = dip2px(getContext(), 50) / 1000f * 20;
                if (touchX < BORDER) {
                    autoMoveThread = new AutoMoveThread();
                    x = -x;
                } else {
                    autoMoveThread = new AutoMoveThread();
                }
                autoMoveThread.step = x;
                autoMoveThread.start();
            }
        } else {
            if (autoMoveThread != null) {
                autoMoveThread.running = false;
                autoMoveThread = null;
            }
            testInsertPos(moveX);
        }
        invalidate();
    }

    /**
     * Multiplies by the display density: 50 dp at density 2.0 gives 100 px.
     */
    public static float dip2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (dp * scale);
    }

    /**
     * Each remaining clip gets a band from left + leftPadding/2 - 2 dp to right + leftPadding/2 +
     * 2 dp, tested at a fixed y of 10 dp. The left half inserts before the clip, the right half
     * after it. Example: band 300–600 and x 500 (past the middle, 450) give index + 1. Outside
     * every band it appends past trackWidth, otherwise it inserts at 0.
     */
    private void testInsertPos(float moveX) {
        RectF insertMaskArea = new RectF();
        float anchorTestHeight = DisplayUtil.dp2px(getContext(), 10);
        float border = (DisplayUtil.dp2px(getContext(), 2));
        if (videoTracks != null && moveVideoTrackPart != null) {
            boolean contains = false;
            for (VideoPartTrack trackPart : videoTracks) {
                if (trackPart == moveVideoTrackPart) {
                    continue;
                }
                float leftPadding = trackPart.getLeftPadding() / 2f;
                insertMaskArea.set(trackPart.getLeftValue() + leftPadding - border, 0, trackPart.getRightValue() + leftPadding + border, getHeight());
                if (insertMaskArea.contains(moveX, anchorTestHeight)) {
                    contains = true;
                    float half = insertMaskArea.left + insertMaskArea.width() / 2f;
                    insertPos = videoTracks.indexOf(trackPart);
                    if (moveX < half) {
                        moveCursor(insertMaskArea.left + border);
                    } else {
                        moveCursor(insertMaskArea.right - border);
                        insertPos += 1;
                    }
                    break;
                }
            }
            if (!contains) {
                if (moveX > trackWidth) {
                    VideoPartTrack lastPart = videoTracks.get(videoTracks.size() - 1);
                    moveCursor(lastPart.getRightValue() + lastPart.getLeftPadding() / 2f);
                    insertPos = videoTracks.size();
                } else {
                    moveCursor(0);
                    insertPos = 0;
                }
            }
        }
    }

    /**
     * Animates the insert cursor over 100 from its centre only when the target x has changed.
     */
    private void moveCursor(float auxX) {
        if (partSwapCursor.getAuxX() != auxX) {
            partSwapCursor.setAuxX(auxX);
            ValueAnimator cursorAni = ValueAnimator.ofFloat(partSwapCursor.getCenterX(), auxX);
            cursorAni.setDuration(100);
            long startTime = System.currentTimeMillis();
            runInMainAndRepaint(new CursorAnimation(this, 100, startTime, cursorAni));
        }
    }

    /**
     * Drops the dragged clip at insertPos. The playhead is set just inside the new slot and the
     * clip is placed under the finger, then animated into the slot while later clips slide right
     * by its width. It is added back to the project and to videoTracks at the same index, and the
     * other tracks fade back in.
     */
    protected void finishMoveVideoTrack(float touchX) {

        // An index outside 0..size returns early, leaving the drag state unchanged.
        if (insertPos < 0 || insertPos > videoTracks.size()) {
            return;
        }

        moveVideoTrackPart.setMove(false);
        moveVideoTrackPart.setWaitMobile(false);
        if (insertPos == 0) {
            moveVideoTrackPart.setHideTrans(true);
        } else {
            moveVideoTrackPart.setHideTrans(false);
        }
        for (VideoPartTrack trackPart : videoTracks) {
            trackPart.setWaitMobile(false);
        }
        updateAllTrackCoords();

        VideoPartTrack moveCopy = moveVideoTrackPart;
        float top = moveVideoTrackPart.getTopValue();
        moveCopy.update();
        float alignX = insertPos > 0 ? videoTracks.get(insertPos - 1).getRightValue() : 0;
        // Example: left neighbour ending at 800, padding 20 and 1 dp = 3 px give xScroll 823, just
        // inside the dropped clip.
        xScroll = alignX + moveCopy.getLeftPadding() + DisplayUtil.dp2px(getContext(), 1);
        if (xScroll < 0) {
            xScroll = 0;
        }
        if (xScroll > trackWidth) {
            xScroll = trackWidth;
        }
        float targetLeft = (float) (touchX2canvasX(touchX) - moveCopy.getTrackWidth() / 2);
        moveCopy.postLocationData(targetLeft, top, targetLeft, top);
        updateTracksVisible(true);

        float delWidth = (float) moveCopy.getTrackWidth();
        VideoPartTrack alignTrack;
        if (insertPos < videoTracks.size()) {
            alignTrack = videoTracks.get(insertPos);
            moveBackMoveTrack(insertPos, delWidth, true);
            autoMoveSwapTrack(moveCopy, alignTrack.getLeftValue());
        } else {
            alignTrack = videoTracks.get(insertPos - 1);
            autoMoveSwapTrack(moveCopy, alignTrack.getRightValue());
        }

        videoProject.addVideoPart(insertPos, moveCopy.getVideoPart());
        videoTracks.add(insertPos, moveCopy);
        videoProject.updateTransitions();

        moveVideoTrackPart = null;
        long startTime = System.currentTimeMillis();
        List<TrackPart> allTrackList = getAllTrackList();
        allTrackList.removeAll(videoTracks);
        allTrackList.addAll(transTracks);
        runInMainAndRepaint(new AlphaFadeTask(this, 300, startTime, allTrackList, moveCopy));
    }

    /**
     * Animates the clip from where it is to the target x and the video row's top over 300.
     */
    private void autoMoveSwapTrack(VideoPartTrack moveCopy, float left) {
        ValueAnimator aniX = ValueAnimator.ofFloat(moveCopy.getLeftValue(), left);
        ValueAnimator aniY = ValueAnimator.ofFloat(moveCopy.getTopValue(), getVideoTrackTopPadding());
        aniX.setDuration(300);
        aniY.setDuration(300);
        long startTime = System.currentTimeMillis();
        runInMainAndRepaint(new AnimatedMoveTask(this, 300, startTime, aniX, aniY, moveCopy));
    }

    /**
     * Shifts the clips from insertPos onward by delWidth. finishMoveVideoTrack passes isBack true
     * to open a gap, and startMoveVideoTrack passes false after removing the dragged clip.
     */
    private void moveBackMoveTrack(int insertPos, float delWidth, boolean isBack) {
        long startTime = System.currentTimeMillis();
        List<VideoPartTrack> moveTracks = new ArrayList<>();
        for (int i = insertPos; i < videoTracks.size(); i++) {
            moveTracks.add(videoTracks.get(i));
        }
        runInMainAndRepaint(new MoveTracksTask(this, 300, startTime, delWidth, moveTracks, isBack));
    }

    /**
     * Starts a drag. It lays out all clips with transitions hidden and marked as waiting, scrolls
     * so the gap left by the clip sits under the finger, and centres the clip on the finger. The
     * clip is then removed from the project and videoTracks, and an insert point is found among
     * the rest. The width is read before removal and testInsertPos runs after it, so indices refer
     * to the remaining clips.
     */
    protected void startMoveVideoTrack(VideoPartTrack trackPart, float touchX) {
        trackPart.setMove(true);
        this.moveVideoTrackPart = trackPart;
        float top = getVideoTrackTopPadding();
        float trackLeftValue = 0;
        for (VideoPartTrack trackPart1 : videoTracks) {
            trackPart1.setHideTrans(true);
            trackPart1.setWaitMobile(true);
            trackPart1.update();
            trackPart1.postLocationData(trackLeftValue, top, trackLeftValue, top);
            trackLeftValue += trackPart1.getTrackWidth();
        }
        int index = videoTracks.indexOf(moveVideoTrackPart);
        float alignX = 0;
        if (index > 0) {
            VideoPartTrack left = videoTracks.get(index - 1);
            alignX = left.getRightValue() + left.getLeftPadding() / 2f;
        }
        // Example: gap at 800, touch at 700, startLocation 540 give xScroll 640, so the finger's
        // canvas x is 640 + 160 = 800.
        xScroll = alignX - (touchX - startLocation);
        trackWidth = trackLeftValue;
        if (xScroll < 0) {
            xScroll = 0;
        }
        if (xScroll > trackWidth) {
            xScroll = trackWidth;
        }
        float targetLeft = (float) (touchX2canvasX(touchX) - moveVideoTrackPart.getTrackWidth() / 2) - moveVideoTrackPart.getLeftPadding() / 2f;
        moveVideoTrackPart.update();
        moveVideoTrackPart.postLocationData(targetLeft, top, targetLeft, top);
        updateTracksVisible(true);

        float delWidth = (float) moveVideoTrackPart.getTrackWidth();

        videoProject.removeVideoPart(moveVideoTrackPart.getVideoPart());
        videoTracks.remove(index);

        trackWidth -= moveVideoTrackPart.getTrackWidth();
        testInsertPos((float) touchX2canvasX(touchX));
        partSwapCursor.setAlpha(0);
        moveBackMoveTrack(index, delWidth, false);
        long startTime = System.currentTimeMillis();
        List<TrackPart> allTrackList = getAllTrackList();
        allTrackList.removeAll(videoTracks);
        runInMainAndRepaint(new StartMoveAnimation(this, 300, startTime, allTrackList, trackPart));
    }

    /**
     * Posts the step to handler, then invalidates, so each posted animation step is followed by a
     * repaint.
     */
    public void runInMainAndRepaint(Runnable r) {
        handler.post(() -> {
            r.run();
            invalidate();
        });
    }

    /**
     * Converts a scroll position to time, stores it as nowTime, and reports the matching project
     * frame.
     */
    private void adjustNowPlayFrame(double xScroll) {
        if (videoProject != null) {
            nowTime = pix2time(xScroll);
            int frameNumber = videoProject.getFrameIndexAtTime(nowTime);
            if (tracksListener != null) {
                tracksListener.moveFrameNumber(frameNumber);
            }
        }
    }

    /**
     * Pinch zoom is ignored while a clip is dragged or a thumb is held; onScaleEnd marks that
     * ACTION_UP must lay the tracks out again.
     */
    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (moveVideoTrackPart != null || selectLeftThumbFlag || selectRightThumbFlag) {
                return false;
            }
            postTrackScale(detector.getScaleFactor(), detector.getFocusX());
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            isChangeScale = true;
        }
    }

    /**
     * Immediate pan, without animation.
     */
    public void scrollTracksBy(double x, double y) {
        panBy(x, y);
    }

    public void setTracksListener(TracksListener tracksListener) {
        this.tracksListener = tracksListener;
    }

    /**
     * Moves the playhead to a playback time: animated over 100 when farther than scrollMoveLimit,
     * immediate otherwise.
     */
    public void setProgress(long time) {
        this.nowTime = time;

        double xScrollPlay = time2pix(time);

        double margin = xScrollPlay - xScroll;
        if (Math.abs(margin) > scrollMoveLimit) {
            scrollTracksBy(margin, 0, 100);
        } else {
            scrollTracksBy(margin, 0);
            invalidate();
        }

        Log.e("TAG", " time12=" + nowTime + " xScroll=" + xScroll + " pix=" + xScrollPlay + " offset=" + margin);

        updateSelectPartTime();
    }

    /**
     * A selected touch sticker whose end time is changing is placed again from its current times.
     */
    public void updateSelectPartTime() {
        if (selectTrackPart!=null&&selectTrackPart.getPart() instanceof TouchVideoSticker) {
            TouchVideoSticker touchVideoSticker = (TouchVideoSticker) selectTrackPart.getPart();
            if (touchVideoSticker.isChangeEndTime()) {
                iniTrackPartLocation(selectTrackPart);
                selectTrackPart.update();
            }
        }
    }

    /**
     * Only one animated pan starts at a time; calls made while xScrolling is set are dropped.
     */
    protected void scrollTracksBy(double x, double y, double duration) {
        if (xScrolling) return;
        xScrolling = true;
        runInMainAndRepaint(new PanAnimationTask(this, duration, System.currentTimeMillis(), x, y));
    }

    /**
     * Clears the process-wide frame cache and bitmap pool singletons.
     */
    public void release() {
        FrameCache.getInstance().release();
        BitmapPool.getInstance().clear();
    }

    /**
     * Plays the show or hide animation on each change; clearAnimation first stops any animation
     * still attached.
     */
    @Override
    public void setVisibility(int visibility) {
        Context context = getContext();
        int resId;
        if (visibility == View.VISIBLE) {
            resId = R.anim.show_anim;
        } else {
            resId = R.anim.hide_anim;
        }
        Animation animation = AnimationUtils.loadAnimation(context, resId);
        clearAnimation();
        setAnimation(animation);
        super.setVisibility(visibility);
    }

    /**
     * The part is added to the project first, so createVideoTrackPartHolder's index lookup sees
     * its new position. The new holder starts invisible at its left neighbour's right edge, or at
     * 0, and AddVideoAnimation brings it in over 300.
     */
    public void addVideoPart(int insertIndex, VideoPart videoPart) {
        videoProject.addVideoPart(insertIndex, videoPart);
        VideoPartTrack insertVideoTrackPartHolder = createVideoTrackPartHolder(videoPart);
        if (insertVideoTrackPartHolder == null) {
            return;
        }

        // This local variable hides the field, so the field is updated through this.trackWidth.
        float trackWidth = (float) insertVideoTrackPartHolder.getTrackWidth();
        float top = getVideoTrackTopPadding();

        insertVideoTrackPartHolder.setAlpha(0);

        if (insertIndex > 0 && videoTracks.size() > insertIndex - 1) {
            TrackPart left = videoTracks.get(insertIndex - 1);
            insertVideoTrackPartHolder.postLocationData(left.getRightValue(), top, left.getRightValue(), top);
        } else {
            insertVideoTrackPartHolder.postLocationData(0, top, 0, top);
        }

        videoTracks.add(insertIndex, insertVideoTrackPartHolder);

        if (insertVideoTrackPartHolder.getTransTrack() != null) {
            transTracks.add(insertIndex, insertVideoTrackPartHolder.getTransTrack());
        }

        this.trackWidth += trackWidth;
        trackTimeMeasure.update(pxTimeScale, this.trackWidth, videoProject.getDuration());
        long startTime = System.currentTimeMillis();
        videoProject.updateTransitions();
        runInMainAndRepaint(new AddVideoAnimation(this, 300, startTime, trackWidth, insertVideoTrackPartHolder, insertIndex));
    }

    /**
     * Puts the new holder in the text or sticker row, expands only that row, selects it, lays
     * everything out and scrolls vertically to it.
     */
    public void addVideoSticker(VideoSticker videoSticker) {
        TrackPart trackPartHolder;
        TrackLayout hostRowHandler;

        if (videoSticker instanceof AnimTextSticker) {
            trackPartHolder = createTextTrackPartHolder((AnimTextSticker) videoSticker);
            if (trackPartHolder == null) {
                return;
            }
            textTracks.add(trackPartHolder);
            hostRowHandler = textRowHandler;
        } else {
            trackPartHolder = createStickerTrackPartHolder(videoSticker);
            if (trackPartHolder == null) {
                return;
            }
            stickerTracks.add(trackPartHolder);
            hostRowHandler = stickerRowHandler;
        }

        showRowHandler(hostRowHandler);

        selectTrackPart = trackPartHolder;
        selectTrackPart.setSelect(true);

        updateMultipleTracks();
        moveToSelectPart();
    }

    /**
     * Collapses every other row and expands the given one; null does nothing.
     */
    protected void showRowHandler(TrackLayout showRowHandler) {
        if (showRowHandler != null) {
            List<TrackLayout> rowHandlers = getRowHandlers();
            for (TrackLayout rowHandler : rowHandlers) {
                if (showRowHandler == rowHandler) {
                    continue;
                }
                rowHandler.setSmall(true);
            }
            showRowHandler.setSmall(false);
        }
    }

    /**
     * Syncs the effect holders with the project's filters before resolving overlaps, because that
     * pass may split or remove project filter parts and add holders for them.
     */
    public void addEffectPart(Part part) {
        TrackPart effectTrackPartHolder = createEffectTrackPartHolder(part);
        if (effectTrackPartHolder == null) {
            return;
        }

        effectTracks.add(effectTrackPartHolder);
        showRowHandler(effectRowHandler);

        updateEffectPart();
        moveSingleLineTrack(effectTrackPartHolder);

        selectTrackPart = effectTrackPartHolder;
        selectTrackPart.setSelect(true);

        updateAllTrackCoords();
        updateTracksVisible(true);

        invalidate();

        moveToSelectPart();

    }

    /**
     * Adds holders for project filter parts that have none, then drops holders whose filter part
     * is no longer in the project.
     */
    private void updateEffectPart() {

        if (videoProject != null) {
            for (FilterPart filterPart : videoProject.getFilterParts()) {
                boolean found = false;
                for (TrackPart trackPart : effectTracks) {
                    if (trackPart.getPart() == filterPart) {
                        found = true;
                    }
                }
                if (!found) {
                    noTestAddEffectPart(filterPart);
                }
            }
        }

        if (videoProject != null) {
            Iterator<TrackPart> iterator = effectTracks.iterator();
            while (iterator.hasNext()) {
                TrackPart trackPart = iterator.next();
                if (trackPart.getPart() instanceof FilterPart && !videoProject.getFilterParts().contains(trackPart.getPart())) {
                    iterator.remove();
                }
            }
        }
    }

    public void addMusicPart(MusicTrackPart part) {
        TrackPart musicTrackPartHolder = createMusicTrackPartHolder(part);
        if (musicTrackPartHolder == null) {
            return;
        }
        musicTracks.add(musicTrackPartHolder);
        moveSingleLineTrack(musicTrackPartHolder);
        showRowHandler(musicRowHandler);
        selectTrackPart = musicTrackPartHolder;
        selectTrackPart.setSelect(true);

        updateAllTrackCoords();
        updateTracksVisible(true);
        invalidate();

        moveToSelectPart();
    }

    /**
     * Adds an expanded holder without running the overlap pass; used for split halves.
     */
    private void noTestAddMusicPart(MusicTrackPart part) {
        TrackPart musicTrackPartHolder = createMusicTrackPartHolder(part);
        if (musicTrackPartHolder == null) {
            return;
        }
        musicTracks.add(musicTrackPartHolder);
        musicTrackPartHolder.setSmall(false);
        updateAllTrackCoords();
        invalidate();
    }

    private void noTestAddEffectPart(Part part) {

        TrackPart effectTrackPartHolder = createEffectTrackPartHolder(part);
        if (effectTrackPartHolder == null) {
            return;
        }
        effectTrackPartHolder.setSmall(false);
        effectTracks.add(effectTrackPartHolder);

        updateAllTrackCoords();

        invalidate();

    }

    /**
     * Appends a holder after the last clip; the first clip has to come from iniTracks, since an
     * empty video row returns at once.
     */
    public void addVideoPartTrack(VideoPart videoPart) {

        if (videoTracks.size() == 0) {
            return;
        }

        VideoPartTrack videoPartTrackHolder = createVideoTrackPartHolder(videoPart);
        if (videoPartTrackHolder == null) {
            return;
        }

        float addTrackWidth = (float) videoPartTrackHolder.getTrackWidth();
        float top = getVideoTrackTopPadding();

        VideoPartTrack left = videoTracks.get(videoTracks.size() - 1);
        videoPartTrackHolder.postLocationData(left.getRightValue(), top, left.getRightValue(), top);

        videoTracks.add(videoPartTrackHolder);
        if (videoPartTrackHolder.getTransTrack() != null) {
            transTracks.add(videoPartTrackHolder.getTransTrack());
        }

        this.trackWidth += addTrackWidth;

        trackTimeMeasure.update(pxTimeScale, this.trackWidth, videoProject.getDuration());

        updateTracksVisible(true);

        updateMultipleTracks();
    }

    public void setClickItem(boolean clickItem) {
    }

    /**
     * Splits at a local frame and computes the global frame as the sum of the earlier clips' frame
     * lengths plus frameNumber. Example: clips of 120 and 90 frames, split at 30 in the second:
     * 150. The tail goes right after the original in the project and the view, and the playhead
     * moves to the split.
     */
    public boolean splitVideoPart(VideoPart videoPart, int frameNumber) {
        if (videoPart != null) {
            VideoPart endSplitVideoPart = videoPart.split(frameNumber);
            if (endSplitVideoPart != null) {

                int newGlobalFrameNumber = 0;
                for (VideoPart part : videoProject.getVideoParts()) {
                    if (part == videoPart) {
                        newGlobalFrameNumber += frameNumber;
                        break;
                    } else {
                        newGlobalFrameNumber += part.getFrameLength();
                    }
                }
                long nowTime = videoProject.getTimeAtFrame(newGlobalFrameNumber);

                int videoPartIndex = videoProject.indexOfVideoPart(videoPart);
                videoProject.addVideoPart(videoPartIndex + 1, endSplitVideoPart);
                videoProject.updateTransitions();

                VideoPartTrack splitEndVideoTrackPartHolder = createVideoTrackPartHolder(endSplitVideoPart);

                if (splitEndVideoTrackPartHolder == null) {
                    return false;
                }

                if (videoPartIndex <= videoTracks.size()) {
                    videoTracks.add(videoPartIndex + 1, splitEndVideoTrackPartHolder);
                }
                if (videoPartIndex <= transTracks.size() && splitEndVideoTrackPartHolder.getTransTrack() != null) {
                    transTracks.add(videoPartIndex + 1, splitEndVideoTrackPartHolder.getTransTrack());
                }
                updateAllTrackCoords();

                setProgress(nowTime);

                invalidate();

                tracksListener.moveFrameNumber(newGlobalFrameNumber);

                return true;
            }
        }
        return false;
    }


    /**
     * Starts dragging the selected clip as if it were touched at the playhead, then animates it up
     * by 70 dp.
     */
    public void movePart() {
        if (selectTrackPart instanceof VideoPartTrack) {
            VideoPartTrack videoPartTrack = (VideoPartTrack) selectTrackPart;
            videoPartTrack.setSelect(false);
            startMoveVideoTrack(videoPartTrack, startLocation);
            long startTime = System.currentTimeMillis();
            runInMainAndRepaint(new MovePartAnimation(this, 300, startTime, 0, DisplayUtil.dp2px(getContext(), 70)));
        }
    }
}
