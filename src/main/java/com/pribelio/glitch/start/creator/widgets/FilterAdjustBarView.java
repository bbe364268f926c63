/*
 * Builds an adjust panel with one seek bar that edits one of seven colour adjustments of a video
 * clip at a time, plus seven circles that show every adjustment's value as an angle. A row of
 * buttons picks the adjustment: the click handler sets adjustFilterType and reloads the seek bar
 * from the clip's stored value, and a guard flag stops that reload from being written back.
 * Dragging writes the value into the clip's VideoPartFilters, or in all-clips mode copies it to
 * every clip in the project. Lifting the finger rebuilds the filters and calls the listener's
 * onUpdate. iniFilterAdjust must run before any click or drag, since both read part.
 */
package com.pribelio.glitch.start.creator.widgets;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pribelio.glitch.start.creator.application.IdController;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.part.VideoPartFilters;

import nobo.svideop.lib.filter.gpu.GPUFilterType;
import nobo.svideop.lib.sysutillib.DisplayUtil;

/**
 * @desc Adjust bar for use a filter adjust bar and circle adjust bar
 */

public class FilterAdjustBarView extends FrameLayout {
    /**
     * Scroll view that holds the button row; onSizeChanged scrolls it once to show that the row
     * can scroll.
     */
    private HorizontalScrollView bottomScroll;
    /**
     * Button row whose width onSizeChanged sets to the larger of buttonWidth and the screen width.
     */
    private View buttonsLayout;

    /**
     * One circle per adjustment, each showing its stored progress as an angle through
     * setCircleProgress; the selected one also gets its init* call from the click wrappers.
     */
    private MCircleSeekBar mcBrightness, mcSharpen, mcContrast, mcBalance, mcSaburation, mcExposure, mcVignette;
    private TextView textBrightness, textContrast, textSaturation, textExposure, textBalance, textSharpen, textVignette;
    /**
     * The one seek bar shared by all seven adjustments; which value a change edits is decided by
     * adjustFilterType at the moment of that change.
     */
    private SeekBar seekBar;

    /**
     * Selection markers; after setTextColor hides them all, the caller makes one of them visible.
     */
    private View viewBrightness, viewContrast, viewSaturation, viewExposure, viewBalance, viewSharpen, viewVignette;

    private FilterAdjustBarListener listener;

    /**
     * A no-argument Handler binds to the looper of the thread that builds the view; it runs the
     * delayed scroll hint and the margin change.
     */
    private Handler handler = new Handler();

    /**
     * Set only by iniFilterAdjust; part is read on every click and drag, and videoProject only in
     * all-clips mode.
     */
    private VideoPart part;
    private VideoProject videoProject;
    /**
     * Starts as BRIGHTNESS to match the brightness button that initLayout highlights.
     */
    private GPUFilterType adjustFilterType = GPUFilterType.BRIGHTNESS;
    /**
     * When true, every edit and every reset is copied to all clips of videoProject and all of them
     * are rebuilt.
     */
    private boolean isAllChange = false;
    private boolean isVignetting;
    /**
     * True only while adjustSeekBar moves the seek bar, so onProgressChanged skips writing during
     * that time.
     */
    private boolean isShowingStored;

    public FilterAdjustBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public FilterAdjustBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    public FilterAdjustBarView(Context context, boolean isVignetting) {
        super(context);
        this.isVignetting = isVignetting;
        initLayout();
    }

    /**
     * Host callbacks: onBack and onDone come from the two header buttons, and onUpdate comes after
     * the filters have been rebuilt.
     */
    public interface FilterAdjustBarListener {
        void onBack();

        void onDone();

        void onUpdate();
    }

    /*
     * @desc Adjust seek bar and set its position depending on the adjust item.
     */
    private void adjustSeekBar() {
        // Reads the stored progress of the current clip for the selected adjustment; part must
        // already be set, and any type other than these seven throws.
        VideoPartFilters filters = part.getVideoPartFilters();
        int progress;
        switch (adjustFilterType) {
            case BRIGHTNESS:
                progress = filters.getBrightnessProgress();
                break;
            case CONTRAST:
                progress = filters.getContrastProgress();
                break;
            case EXPOSURE:
                progress = filters.getExposureProgress();
                break;
            case SATURATION:
                progress = filters.getSaturationProgress();
                break;
            case SHARPEN:
                progress = filters.getSharpenProgress();
                break;
            case WHITE_BALANCE:
                progress = filters.getBalanceProgress();
                break;
            case VIGNETTE:
                progress = filters.getVignetteProgress();
                break;
            default:
                throw new IllegalStateException("No filter of that type!");
        }
        // setProgress fires onProgressChanged, which only records the stored value here and
        // leaves the filters of every clip untouched.
        isShowingStored = true;
        setSeekBar(progress);
        isShowingStored = false;
    }

    /*
     * @desc Initialize click listener to control mode of adjust filter items.
     */
    private void iniClickListener() {
        // A single handler for the back, done and seven adjustment buttons, told apart by view id.
        OnClickListener onClick = view -> {
            // Back resets all seven adjustments only when a listener is set; the adjustSeekBar
            // call at the end then moves the seek bar to the reset value of 500.
            if (view.getId() == IdController.getIntid("fl_adjust_back")) {
                if (listener != null) {
                    listener.onBack();
                    clearAdjustFilter();
                }
            } else if (view.getId() == IdController.getIntid("fl_adjust_done")) {
                if (listener != null)
                    listener.onDone();
            } else {
                // Adjustment buttons only switch adjustFilterType here; their highlighting is done
                // by the wrappers in setOnClickListener. An id that matches none keeps the current
                // type.
                if (view.getId() == IdController.getIntid("btn_brightness")) {
                    adjustFilterType = GPUFilterType.BRIGHTNESS;
                } else if (view.getId() == IdController.getIntid("btn_contrast")) {
                    adjustFilterType = GPUFilterType.CONTRAST;
                } else if (view.getId() == IdController.getIntid("btn_saturation")) {
                    adjustFilterType = GPUFilterType.SATURATION;
                } else if (view.getId() == IdController.getIntid("btn_exposure")) {
                    adjustFilterType = GPUFilterType.EXPOSURE;
                } else if (view.getId() == IdController.getIntid("btn_balance")) {
                    adjustFilterType = GPUFilterType.WHITE_BALANCE;
                } else if (view.getId() == IdController.getIntid("btn_sharpen")) {
                    adjustFilterType = GPUFilterType.SHARPEN;
                } else if (view.getId() == IdController.getIntid("btn_vignette")) {
                    adjustFilterType = GPUFilterType.VIGNETTE;
                }
            }

            // Runs for every click, back and done included, so every click needs part to be set
            // already.
            adjustSeekBar();
        };
        // Goes through the override below, which passes this handler to each button.
        setOnClickListener(onClick);
    }

    private void initLayout() {
        // Inflates with attachToRoot true, so the findViewById calls below search the inflated
        // children of this view.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(IdController.getIntlayout("layout_adjust_filter_bar"), this, true);

        mcBrightness = (MCircleSeekBar) findViewById(IdController.getIntid("mc_brightness"));
        mcSharpen = (MCircleSeekBar) findViewById(IdController.getIntid("mc_sharpen"));
        mcContrast = (MCircleSeekBar) findViewById(IdController.getIntid("mc_contrast"));
        mcBalance = (MCircleSeekBar) findViewById(IdController.getIntid("mc_balance"));
        mcSaburation = (MCircleSeekBar) findViewById(IdController.getIntid("mc_saturation"));
        mcExposure = (MCircleSeekBar) findViewById(IdController.getIntid("mc_exposure"));
        mcVignette = (MCircleSeekBar) findViewById(IdController.getIntid("mc_vignette"));
        seekBar = (SeekBar) findViewById(IdController.getIntid("seek_bar"));

        textBrightness = (TextView) findViewById(IdController.getIntid("txt_bottom_brightness"));
        textContrast = (TextView) findViewById(IdController.getIntid("txt_bottom_contrast"));
        textSaturation = (TextView) findViewById(IdController.getIntid("txt_bottom_saturation"));
        textExposure = (TextView) findViewById(IdController.getIntid("txt_bottom_exposure"));
        textBalance = (TextView) findViewById(IdController.getIntid("txt_bottom_balance"));
        textSharpen = (TextView) findViewById(IdController.getIntid("txt_bottom_sharpen"));
        textVignette = (TextView) findViewById(IdController.getIntid("txt_bottom_vignette"));

        viewBrightness = findViewById(IdController.getIntid("view_brightness_select"));
        viewContrast = findViewById(IdController.getIntid("view_contrast_select"));
        viewSaturation = findViewById(IdController.getIntid("view_saturation_select"));
        viewExposure = findViewById(IdController.getIntid("view_exposure_select"));
        viewBalance = findViewById(IdController.getIntid("view_balance_select"));
        viewSharpen = findViewById(IdController.getIntid("view_sharpen_select"));
        viewVignette = findViewById(IdController.getIntid("view_vignette_select"));

        // Puts every circle into its initUn* state and angle 0 before any clip is bound.
        setImageMc();
        initProgress();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Starts at -1 so that any first non-negative progress passes the repeat check.
            int lastProgress = -1;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Ignores a report equal to the last progress seen.
                if (progress == lastProgress) {
                    return;
                }

                // Updated even while a stored value is being shown, so dragging back to exactly
                // the loaded value writes nothing.
                lastProgress = progress;
                if (isShowingStored) {
                    return;
                }

                // The current clip's filters are edited first, whatever the all-clips mode.
                VideoPartFilters filters = part.getVideoPartFilters();

                // snap to the neutral middle value
                if (450 < progress && progress < 550) {
                    progress = 500;
                    seekBar.setProgress(progress);
                }

                // Only the adjustment selected at this moment is written into the clip.
                switch (adjustFilterType) {
                    case BRIGHTNESS:
                        filters.setBrightnessProgress(progress);
                        break;
                    case CONTRAST:
                        filters.setContrastProgress(progress);
                        break;
                    case EXPOSURE:
                        filters.setExposureProgress(progress);
                        break;
                    case SATURATION:
                        filters.setSaturationProgress(progress);
                        break;
                    case SHARPEN:
                        filters.setSharpenProgress(progress);
                        break;
                    case WHITE_BALANCE:
                        filters.setBalanceProgress(progress);
                        break;
                    case VIGNETTE:
                        filters.setVignetteProgress(progress);
                        break;
                    default:
                        throw new IllegalStateException("No filter of that type!");
                }
                // In all-clips mode all seven values of this clip, not only the edited one, are
                // copied to every clip.
                if (isAllChange) {
                    unifyVideoFilters(filters);
                }
                // The circles follow each change at once, while the filters are rebuilt only in
                // onStopTrackingTouch.
                updateCircles(filters);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Rebuilding happens once per touch release; programmatic setSeekBar calls never
                // reach here, so they store values without rebuilding.
                if (isAllChange) {
                    // Every clip is rebuilt, since unifyVideoFilters has already given all of them
                    // the new values.
                    for (VideoPart part : videoProject.getVideoParts()) {
                        VideoPartFilters filters = part.getVideoPartFilters();
                        filters.buildFilters();
                    }
                } else {

                    // Otherwise only the clip being edited is rebuilt.
                    part.getVideoPartFilters().buildFilters();
                }

                // onUpdate is called only after the rebuild above.
                if (listener != null)
                    listener.onUpdate();
            }
        });

        // The integer division comes first: a 1080 px screen gives 1080 / 5 = 216, times 7 = 1512
        // px, about 1.4 screen widths, so the row is wider than the screen.
        buttonWidth = DisplayUtil.getScreenWidth(getContext()) / 5 * 7;
        bottomScroll = (HorizontalScrollView) findViewById(IdController.getIntid("hor_scroll_view"));
        bottomScroll.setMinimumWidth(buttonWidth);

        buttonsLayout = findViewById(IdController.getIntid("buttons_layout"));
        buttonsLayout.setMinimumWidth(buttonWidth);


        // Dims every label and hides every marker, then highlights brightness to match the default
        // adjustFilterType.
        setTextColor();
        textBrightness.setTextColor(Color.parseColor("#FFFFFFFF"));
        viewBrightness.setVisibility(VISIBLE);
        mcBrightness.initBrightness();
        // Must come after the views are found, since the override looks up each button by id.
        iniClickListener();
    }

    /**
     * Maps progress to a signed angle around the neutral 500: 750 gives (750 - 500) / 1000 = 0.25,
     * times 360 = 90; 500 gives 0, 0 gives -180 and 1000 gives 180.
     */
    private void setCircleProgress(MCircleSeekBar circleProgress, int progress) {
        float valuePercent = (progress - 500) / 1000f;
        int angle = Math.round(360 * valuePercent);
        circleProgress.setAngle(angle);
    }

    private void setImageMc() {
        // Calls initUn* on every circle; the click wrappers then call init* on only the chosen
        // one.
        mcContrast.initUnContrast();
        mcExposure.initUnExposure();
        mcBrightness.initUnBrightness();
        mcBalance.initUnBalance();
        mcSaburation.initUnSaburation();
        mcSharpen.initUnSharpen();
        mcVignette.initUnVignette();
    }

    private void setTextColor() {
        // Colour 33FFFFFF is white at alpha 0x33, about 20 percent; callers then set one label to
        // opaque white and show its marker.
        textBalance.setTextColor(Color.parseColor("#33FFFFFF"));
        textBrightness.setTextColor(Color.parseColor("#33FFFFFF"));
        textContrast.setTextColor(Color.parseColor("#33FFFFFF"));
        textExposure.setTextColor(Color.parseColor("#33FFFFFF"));
        textSaturation.setTextColor(Color.parseColor("#33FFFFFF"));
        textSharpen.setTextColor(Color.parseColor("#33FFFFFF"));
        textVignette.setTextColor(Color.parseColor("#33FFFFFF"));

        viewBrightness.setVisibility(INVISIBLE);
        viewBalance.setVisibility(INVISIBLE);
        viewContrast.setVisibility(INVISIBLE);
        viewExposure.setVisibility(INVISIBLE);
        viewSaturation.setVisibility(INVISIBLE);
        viewSharpen.setVisibility(INVISIBLE);
        viewVignette.setVisibility(INVISIBLE);
    }

    /*
     * @desc Rendering All project videos as the video selected.
     */
    private void unifyVideoFilters(VideoPartFilters videoPartFilters) {
        // Copies all seven values from the given filters into every clip of the project without
        // rebuilding any of them; rebuilding is left to the caller.
        for (VideoPart part : videoProject.getVideoParts()) {
            VideoPartFilters filters = part.getVideoPartFilters();
            filters.setBrightnessProgress(videoPartFilters.getBrightnessProgress());
            filters.setSharpenProgress(videoPartFilters.getSharpenProgress());
            filters.setContrastProgress(videoPartFilters.getContrastProgress());
            filters.setBalanceProgress(videoPartFilters.getBalanceProgress());
            filters.setSaturationProgress(videoPartFilters.getSaturationProgress());
            filters.setExposureProgress(videoPartFilters.getExposureProgress());
            filters.setVignetteProgress(videoPartFilters.getVignetteProgress());
        }
    }

    /*
     * @desc Unified The value of all circle seek bars.
     */
    private void updateCircles(VideoPartFilters filters) {
        // Redraws all seven circles from one clip's values; each circle is set on its own, so the
        // order makes no difference.
        setCircleProgress(mcSharpen, filters.getSharpenProgress());
        setCircleProgress(mcContrast, filters.getContrastProgress());
        setCircleProgress(mcBalance, filters.getBalanceProgress());
        setCircleProgress(mcSaburation, filters.getSaturationProgress());
        setCircleProgress(mcExposure, filters.getExposureProgress());
        setCircleProgress(mcVignette, filters.getVignetteProgress());
        setCircleProgress(mcBrightness, filters.getBrightnessProgress());
    }

    /*
     * @desc Clear all changes of adjusts.
     */
    public void clearAdjustFilter() {
        ////clear all progress
        initProgress();
        // Angle 0 from initProgress above is what setCircleProgress gives for 500, so the circles
        // already match these values. The seek bar itself is not moved here.
        VideoPartFilters fliters = part.getVideoPartFilters();
        fliters.setSharpenProgress(500);
        fliters.setContrastProgress(500);
        fliters.setBrightnessProgress(500);
        fliters.setSaturationProgress(500);
        fliters.setVignetteProgress(500);
        fliters.setBalanceProgress(500);
        fliters.setExposureProgress(500);

        // In all-clips mode the reset is copied to every clip and each one is rebuilt; otherwise
        // only this clip is rebuilt.
        if (isAllChange) {
            unifyVideoFilters(fliters);
            for (VideoPart part : videoProject.getVideoParts()) {
                VideoPartFilters filter = part.getVideoPartFilters();
                filter.buildFilters();
            }
        } else {
            fliters.buildFilters();
        }

        if (listener != null)
            listener.onUpdate();
    }

    /*
     * @desc ViewPort initialization Adjust bar
     */
    public void iniFilterAdjust(VideoProject project, VideoPart videoPart, boolean isAllChange) {
        // Fields are set before adjustSeekBar so that later user changes on the seek bar read
        // part, videoProject and isAllChange.
        videoProject = project;
        part = videoPart;
        this.isAllChange = isAllChange;
        // Loads the seek bar for the current adjustFilterType without writing it back, then draws
        // all circles from this clip; the selected type stays as it was from any earlier click.
        adjustSeekBar();
        updateCircles(videoPart.getVideoPartFilters());
    }

    private int buttonWidth;

    /**
     * Sets every circle to angle 0, the position that setCircleProgress gives for 500, without
     * touching any stored values.
     */
    public void initProgress() {
        mcContrast.setAngle(0);
        mcExposure.setAngle(0);
        mcBrightness.setAngle(0);
        mcBalance.setAngle(0);
        mcSaburation.setAngle(0);
        mcSharpen.setAngle(0);
        mcVignette.setAngle(0);
    }

    /**
     * Static, so the scroll hint below runs once per process across all instances, not once per
     * view.
     */
    private static boolean isScroll = true;


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For any screen at least 15 px wide, buttonWidth, which is floor(width / 5) * 7, is the
        // larger value, so the row is set to buttonWidth.
        if (DisplayUtil.getScreenWidth(getContext()) < buttonWidth) {
            buttonsLayout.getLayoutParams().width = buttonWidth;
        } else {
            buttonsLayout.getLayoutParams().width = DisplayUtil.getScreenWidth(getContext());
        }
        buttonsLayout.requestLayout();

        // hint once that the button row can be scrolled
        if (isScroll) {
            isScroll = false;
            // Scrolls right one second after the first size change, then back by the same offset
            // half a second later.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bottomScroll.smoothScrollBy(DisplayUtil.dip2px(getContext(), buttonWidth), 0);
                }
            }, 1000);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bottomScroll.smoothScrollBy(-DisplayUtil.dip2px(getContext(), buttonWidth), 0);
                }
            }, 1500);
        }
        // Panels under 210 dp tall get a 55 dp bottom margin on the seek bar block, applied 100 ms
        // later, after this size-change callback. The cast needs the seek bar layout's parent to
        // be a RelativeLayout.
        if (DisplayUtil.px2dip(getContext(), getHeight()) < 210) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    View seekBarLayout = findViewById(IdController.getIntid("seek_bar_layout"));
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) seekBarLayout.getLayoutParams();
                    layoutParams.bottomMargin = DisplayUtil.dip2px(getContext(), 55);
                    seekBarLayout.setLayoutParams(layoutParams);
                    buttonsLayout.requestLayout();
                }
            }, 100);

        }
    }

    public void setListener(FilterAdjustBarListener listener) {
        this.listener = listener;
    }

    /*
     * @desc Initializing click listener to adjust button items. When this button is clicked, the corresponding effect is also carried out.
     */
    @Override
    public void setOnClickListener(final OnClickListener listener) {
        // Besides this view, the given listener goes to back, done and each of the seven
        // adjustment buttons; a later call from outside replaces iniClickListener's handler on all
        // of them.
        super.setOnClickListener(listener);
        findViewById(IdController.getIntid("fl_adjust_back")).setOnClickListener(view -> listener.onClick(view));
        findViewById(IdController.getIntid("fl_adjust_done")).setOnClickListener(listener);
        // Each adjustment wrapper first lets the listener switch adjustFilterType and reload the
        // seek bar, then dims all labels, resets all circles and highlights its own label, marker
        // and circle.
        findViewById(IdController.getIntid("btn_brightness")).setOnClickListener(view -> {
            listener.onClick(view);
            setTextColor();
            setImageMc();
            textBrightness.setTextColor(Color.parseColor("#FFFFFFFF"));
            viewBrightness.setVisibility(VISIBLE);
            mcBrightness.initBrightness();
        });
        findViewById(IdController.getIntid("btn_contrast")).setOnClickListener(view -> {
            listener.onClick(view);
            setTextColor();
            setImageMc();
            textContrast.setTextColor(Color.parseColor("#FFFFFFFF"));
            viewContrast.setVisibility(VISIBLE);
            mcContrast.initContrast();
        });
        findViewById(IdController.getIntid("btn_saturation")).setOnClickListener(view -> {
            listener.onClick(view);
            setTextColor();
            setImageMc();
            textSaturation.setTextColor(Color.parseColor("#FFFFFFFF"));
            viewSaturation.setVisibility(VISIBLE);
            mcSaburation.initSaburation();
        });

        findViewById(IdController.getIntid("btn_exposure")).setOnClickListener(view -> {
            listener.onClick(view);
            setTextColor();
            setImageMc();
            textExposure.setTextColor(Color.parseColor("#FFFFFFFF"));
            viewExposure.setVisibility(VISIBLE);
            mcExposure.initExposure();
        });

        findViewById(IdController.getIntid("btn_balance")).setOnClickListener(view -> {
            listener.onClick(view);
            setTextColor();
            setImageMc();
            textBalance.setTextColor(Color.parseColor("#FFFFFFFF"));
            viewBalance.setVisibility(VISIBLE);
            mcBalance.initBalance();
        });
        findViewById(IdController.getIntid("btn_sharpen")).setOnClickListener(view -> {
            listener.onClick(view);
            setTextColor();
            setImageMc();
            textSharpen.setTextColor(Color.parseColor("#FFFFFFFF"));
            viewSharpen.setVisibility(VISIBLE);
            mcSharpen.initSharpen();
        });
        findViewById(IdController.getIntid("btn_vignette")).setOnClickListener(view -> {
            listener.onClick(view);
            setImageMc();
            setTextColor();
            textVignette.setTextColor(Color.parseColor("#FFFFFFFF"));
            viewVignette.setVisibility(VISIBLE);
            mcVignette.initVignette();
        });

        setTextFace(IdController.getIntid("txt_bottom_brightness"));
        setTextFace(IdController.getIntid("txt_bottom_contrast"));
        setTextFace(IdController.getIntid("txt_bottom_saturation"));
        setTextFace(IdController.getIntid("txt_bottom_exposure"));
        setTextFace(IdController.getIntid("txt_bottom_balance"));
        setTextFace(IdController.getIntid("txt_bottom_sharpen"));
    }

    /**
     * Outside adjustSeekBar, this fires onProgressChanged and writes the value into the current
     * clip as a drag would, but without a rebuild; SeekBar makes no callback when the progress
     * does not change.
     */
    public void setSeekBar(int progress) {
        seekBar.setProgress(progress);

    }

    public void setTextFace(int strId) {

        TextView textView = (TextView) findViewById(strId);

    }
}
