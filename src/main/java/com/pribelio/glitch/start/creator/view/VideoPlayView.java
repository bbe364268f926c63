/*
 * Hosts the editor's video preview. It inflates a layout with a GL play surface, sticker, frame
 * and touch-animation layers, alignment lines and a watermark, and drives a MultiPartPlayer that
 * renders into the play surface. setVideoProject wires everything to one VideoProject and creates
 * the player, the filter-part handler and the transition-preview handler. The player gets its
 * surface only once both that call and the first size change have happened. Layout is derived from
 * the project's aspect ratio into bgWidth and bgHeight, which the overlay layers copy so they
 * cover the same area as the video. Player callbacks pass playback time to the overlays, swap
 * filters on part changes and run transitions on the GL renderer, with UI work posted through one
 * shared Handler.
 */
package com.pribelio.glitch.start.creator.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pribelio.glitch.R;
import com.pribelio.glitch.start.creator.activity.SysConfig;
import com.pribelio.glitch.start.creator.widgets.AlignmentLineView;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import mobi.alriro.ffplayerlib.core.ImageVideoSource;
import mobi.alriro.ffplayerlib.core.MediaPlayerController;
import mobi.alriro.ffplayerlib.core.OverlayImage;
import mobi.alriro.ffplayerlib.core.RotateMode;
import mobi.alriro.ffplayerlib.core.TransitionListener;
import mobi.alriro.ffplayerlib.core.VideoDecoder;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.VideoTransition;
import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.ffplayerlib.part.FilterPartHandler;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.part.VideoPartFilters;
import mobi.alriro.ffplayerlib.player.FrameConsumer;
import mobi.alriro.ffplayerlib.player.MultiPartPlayer;
import mobi.alriro.ffplayerlib.player.OESPlayView;
import mobi.alriro.ffplayerlib.player.PartAnimator;
import mobi.alriro.ffplayerlib.player.PreviewTransitionHandler;
import mobi.alriro.ffplayerlib.player.ShowVideoHandler;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.ffplayerlib.resource.FrameRes;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.TouchAnimView;

import nobo.svideop.animtext.AnimTextSticker;
import nobo.svideop.lib.filter.gpu.GPUFilterFactory;
import nobo.svideop.lib.filter.gpu.GPUFilterType;
import nobo.svideop.lib.filter.gpu.core.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import nobo.svideop.lib.filter.gpu.transitions.GPUImageTransitionFilter;
import nobo.svideop.lib.sysutillib.DisplayUtil;

//视频播放显示控件
public class VideoPlayView extends FrameLayout {

    //视频转场的控制器
    private PreviewTransitionHandler preTransHandler;

    /**
     * Public and set through setVideoProject. getBackgroundRes, checkAndChangeFromTexture,
     * postRotateVideo and postBackgroundMirror dereference it without a null check, so it must be
     * set before they run.
     */
    public VideoProject videoProject;
    private boolean isChangeBg;

    /**
     * Callbacks raised from the touch-animation layer's listener installed in iniView;
     * touchListener may be null, and every call site checks it.
     */
    public interface TouchListener {
        void onShowReward();

        void onPause();

        void onPlay();
    }

    public interface refactorGPUResourceListener {
        void onRefactorGPUResourceSuccess();
    }

    public TouchListener touchListener;

    /**
     * rootLayout is only assigned in iniView, which the constructor runs, so it is available from
     * construction on.
     */
    public void setPlayViewBg(int color) {
        rootLayout.setBackgroundColor(color);
    }

    public VideoPlayView(Context context, AttributeSet attr) {
        super(context, attr);
        iniView();
    }

    private View rootLayout;

    /**
     * Inflates with attachToRoot true, so the layout's views become children of this FrameLayout
     * and findViewById on this view resolves them; every field read below depends on those ids
     * being in view_video_play.
     */
    private void iniView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_video_play, this, true);

        oesPlayView = (OESPlayView) findViewById(R.id.oes_play_view);
        lineView = (AlignmentLineView) findViewById(R.id.alignment_line_view);
        touchStickerView = (TouchStickerView) findViewById(R.id.draw_sticker_view);
        watermarkImage = findViewById(R.id.img_watermark);
        delImage = findViewById(R.id.img_watermark_del);
        rootLayout = findViewById(R.id.root_layout);
        watermarkBtn = findViewById(R.id.btn_watermark);
        drawFrameView = findViewById(R.id.draw_frame_view);
        touchAnimView = findViewById(R.id.touch_sticker_view);

        // onStart returns false when there is no player. Otherwise it branches on isPaused(): if
        // true it notifies onPause, calls pause() and returns false; if false it notifies onPlay,
        // calls play() and returns true.
        touchAnimView.setListener(new TouchAnimView.TouchAnimListener() {
            @Override
            public boolean onStart() {
                if (glFfmpegPlayer == null) {
                    return false;
                }
                if (glFfmpegPlayer.isPaused()) {
                    if (touchListener != null) {
                        touchListener.onPause();
                    }
                    pause();
                    return false;
                } else {
                    if (touchListener != null) {
                        touchListener.onPlay();
                    }
                    play();
                    return true;
                }
            }

            // Ending a touch animation always notifies onPause and calls pause(), whatever the
            // player state.
            @Override
            public void onStop() {
                if (touchListener != null) {
                    touchListener.onPause();
                }
                pause();
            }

            @Override
            public void onTouchUp() {
                if (touchListener != null) {
                    touchListener.onShowReward();
                }
            }
        });
    }

    private LinearLayout watermarkBtn;
    public DrawFrameView drawFrameView;
    public TouchAnimView touchAnimView;

    //视频播放播放器
    public MultiPartPlayer glFfmpegPlayer;

    public OESPlayView oesPlayView;
    private AlignmentLineView lineView;
    public TouchStickerView touchStickerView;

    private ImageView watermarkImage, delImage;

    public void hideWatermarkBtn() {
        watermarkBtn.setVisibility(GONE);
    }

    public void setWatermarkClickListener(OnClickListener onClickListener) {
        watermarkBtn.setOnClickListener(onClickListener);
    }

    /**
     * Delegates to the play surface, so the value reflects its current layout and crop state.
     */
    public float getAutoScaleCrop() {
        return oesPlayView.getAutoScaleCrop();
    }

    /**
     * clearAnimation cancels a fade still running from goneLineView before the new one starts;
     * setFillAfter keeps the final alpha after the 300 ms run.
     */
    public void showLineView() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(300);
        alphaAnimation.setFillAfter(true);
        lineView.clearAnimation();
        lineView.startAnimation(alphaAnimation);
        lineView.setVisibility(View.VISIBLE);
    }

    public void setTouchAnim(Class touchAnimClass) {
        touchAnimView.setSelectAnimClass(touchAnimClass);
    }

    //开始播放标记动画
    public AbsTouchAnimPart startFrameAnim(Class touchAnimClass) {
        return touchAnimView.startFrameAnim(touchAnimClass);
    }

    //结束播放标记动画
    public void stopFrameAnim() {
        touchAnimView.stopFrameAnim();
    }

    /**
     * Mirror of showLineView with alpha going from 1 to 0 over 300 ms; clearAnimation again drops
     * any fade already in progress.
     */
    public void goneLineView() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(300);
        alphaAnimation.setFillAfter(true);
        lineView.clearAnimation();
        lineView.startAnimation(alphaAnimation);
        lineView.setVisibility(View.GONE);
    }

    public void addVideoSticker(VideoSticker videoSticker) {
        touchStickerView.addVideoSticker(videoSticker);
    }

    public void onClickPart(VideoSticker videoSticker) {
        touchStickerView.selectVideoSticker(videoSticker);
    }

    /**
     * The only sticker delegate here that checks touchStickerView for null; the others assume
     * iniView found it.
     */
    public void cancelSelectVideoSticker() {
        if (touchStickerView != null) {
            touchStickerView.cancelSelectVideoSticker();
        }
    }

    public void delVideoSticker(VideoSticker videoSticker) {
        touchStickerView.delVideoSticker(videoSticker);
    }

    //释放播放器
    public void release() {
        if (glFfmpegPlayer != null) {
            glFfmpegPlayer.releaseFrames();
        }
        drawFrameView.release();
        oesPlayView.release();
    }

    /**
     * Releases the renderer's main and transition surface textures and resets codecs. It does
     * nothing unless both a player and the play surface exist.
     */
    public void releaseGPUResource() {
        if (glFfmpegPlayer != null && oesPlayView != null) {
            oesPlayView.mGPUImage.getRenderer().releaseSurfaceTexture();
            oesPlayView.mGPUImage.getRenderer().releaseFromSurfaceTexture();
            if (glFfmpegPlayer != null) {
                MediaPlayerController mediaPlayerController = glFfmpegPlayer.getCurrentSource();
                if (mediaPlayerController instanceof VideoDecoder) {
                    ((VideoDecoder) mediaPlayerController).resetCodec();
                }
                // Besides the current source, the part the player has pending also gets its
                // decoder reset when that part is backed by a VideoDecoder.
                VideoPart videoPart = glFfmpegPlayer.getPendingPart();
                if (videoPart != null) {
                    MediaPlayerController videoSource = videoPart.getVideoSource();
                    if (videoSource instanceof VideoDecoder) {
                        ((VideoDecoder) videoSource).resetCodec();
                    }
                }
            }
        }
    }

    public BackgroundRes getBackgroundRes() {
        return videoProject.getBackground();
    }

    /**
     * Order matters: the surface is refreshed first, then bgWidth and bgHeight and the overlay
     * layout are recomputed from the player's current part, and finally playback is moved to time
     * 0.
     */
    public void reInitialize() {
        if (glFfmpegPlayer != null) {
            glFfmpegPlayer.refreshSurface();
        }
        updateVideoShowScale();
        seekPlayTime(0);
    }

    //重新初始化
    public void refactorGPUResource() {
        // Registers a callback for when the renderer creates a texture. The new texture id and
        // SurfaceTexture are handed to the player, and the transition texture is created or
        // released to match the project.
        oesPlayView.setCreateTextureCallback(new GPUImageRenderer.CreateTextureListener() {
            @Override
            public void onCreate(final int i, final SurfaceTexture surfaceTexture) {
                // The callback does not touch the player directly; the work is posted to handler,
                // and it is skipped if the player is gone by then.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (glFfmpegPlayer != null) {
                            glFfmpegPlayer.setSurfaceAndRefresh(i, surfaceTexture);
                            checkAndChangeFromTexture();
                        }
                    }
                });
            }
        });
    }

    //获取当前正在播放的视频片段
    public VideoPart getNowPart() {
        // Returns null when no player has been created yet; callers such as updateVideoLocation
        // bail out on that.
        if (glFfmpegPlayer != null) {
            return glFfmpegPlayer.getCurrentPart();
        }
        return null;
    }

    /**
     * Falls back to frame 0 without a player, so callers cannot tell that case from being on the
     * first frame.
     */
    public int getNowPartFrameNumber() {
        if (glFfmpegPlayer != null) {
            return glFfmpegPlayer.getFrameIndex();
        }
        return 0;
    }

    //更新视频逻坐标
    public void updateVideoLocation() {
        // Copies the current part's crop and video transforms into the play surface's
        // ShowVideoHandler and requests a render. It returns early when there is no part or no
        // play surface.
        final VideoPart nowPart = getNowPart();
        if (nowPart == null || oesPlayView == null) {
            return;
        }
        // Holds the part's monitor while reading its transform getters, so they are read together
        // with respect to any other code that synchronizes on the same VideoPart.
        synchronized (nowPart) {
            ShowVideoHandler showVideoHandler = oesPlayView.getShowVideoHandler();
            if (showVideoHandler != null) {
                showVideoHandler.setCropTransform(
                        nowPart.getScaleCrop(),
                        nowPart.getTranslateXCrop(), nowPart.getTranslateYCrop(),
                        nowPart.getRotateZCrop(), nowPart.getRotateXCrop(), nowPart.getRotateYCrop()
                );
                showVideoHandler.setVideoTransform(
                        nowPart.getTranslateXVideo(), nowPart.getTranslateYVideo(), nowPart.getScaleVideo(),
                        nowPart.getRotateVideo()
                );
                // Both matrices are rebuilt only after both setters ran, so each one uses the new
                // crop and video values before refreshTransform applies them.
                showVideoHandler.updateCropMatrix();
                showVideoHandler.updateVideoMatrix();
                showVideoHandler.refreshTransform();
            }
            // A render is requested even when the play surface has no ShowVideoHandler yet.
            oesPlayView.requestRender();
        }
    }

    //设置logo显示隐藏
    public void cancelWatermark() {
        // The image view is cleared before the overlay bitmap is recycled, and the project's
        // effect mode is set to null afterwards.
        watermarkImage.setImageBitmap(null);
        watermarkBtn.setVisibility(GONE);
        if (this.videoProject != null) {
            OverlayImage overlayImage = videoProject.getEffectMode();
            if (overlayImage != null)
                overlayImage.recycle();
            this.videoProject.setEffectMode((OverlayImage) null);
        }
    }

    /**
     * isChangeSized becomes true in onSizeChanged; isCallIniFfmpegPlayered makes iniGlFfmpegPlayer
     * do its work at most once per view.
     */
    private boolean isCallIniFfmpegPlayered = false, isChangeSized = false;

    /**
     * Runs from both setVideoProject and onSizeChanged, and acts only when a size has been seen,
     * it has not acted before, a project exists and the player is not yet prepared. So whichever
     * of the two calls comes second triggers it. In the shown flows, setVideoProject creates the
     * player before calling this, so glFfmpegPlayer is non-null here.
     */
    private void iniGlFfmpegPlayer() {
        if (isChangeSized && isCallIniFfmpegPlayered == false && this.videoProject != null && !glFfmpegPlayer.isPrepared()) {
            isCallIniFfmpegPlayered = true;
            // When the renderer creates its surface texture, the same steps as
            // postBindPlayerTexture run: attach and start the player, lay the video out, match the
            // transition texture to the project, then call the player's pause() 100 ms later if it
            // still exists.
            oesPlayView.setSurfaceCallback(new GPUImageRenderer.CreateTextureListener() {
                @Override
                public void onCreate(final int id, final SurfaceTexture surfaceTexture) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            glFfmpegPlayer.attachSurfaceAndStart(id, surfaceTexture);
                            reVideoShowLayout();
                            checkAndChangeFromTexture();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (glFfmpegPlayer != null) {
                                        glFfmpegPlayer.pause();
                                    }
                                }
                            }, 100);
                        }
                    });
                }
            });

            // Posted to handler, so the play surface is sized to bgWidth by bgHeight and made
            // visible only after the current call returns.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    initBgLayout();
                    oesPlayView.getLayoutParams().width = bgWidth;
                    oesPlayView.getLayoutParams().height = bgHeight;
                    oesPlayView.requestLayout();
                    oesPlayView.setVisibility(VISIBLE);
                }
            });
        }

    }

    /**
     * Same resize of the play surface as in iniGlFfmpegPlayer, but done immediately instead of
     * posted.
     */
    public void refreshBgLayout() {
        initBgLayout();
        oesPlayView.getLayoutParams().width = bgWidth;
        oesPlayView.getLayoutParams().height = bgHeight;
        oesPlayView.requestLayout();
        oesPlayView.setVisibility(VISIBLE);
    }

    /**
     * Recomputes bgWidth and bgHeight and applies the project's background to the play surface:
     * blur mode for BlurBackgroundRes, otherwise the background's bitmap. It then lays out the
     * overlays for the current source and re-applies the part's transforms.
     */
    private void reVideoShowLayout() {
        if (glFfmpegPlayer != null) {
            initBgLayout();
            // videoProject is dereferenced here before the null check on the next branch, so a
            // project must already be set when this runs.
            if (videoProject.getBackground() instanceof BlurBackgroundRes) {
                oesPlayView.setUesBgBlur(true);
            } else {
                oesPlayView.setUesBgBlur(false);
                if (videoProject != null && videoProject.getBackground() != null) {
                    oesPlayView.setBgImage(videoProject.getBackground().getLocalImageBitmap());
                }
            }


            // initTopLayout calls getNowPart() without a null check, so it is only reached when
            // the player has both a current source and a current part.
            if (glFfmpegPlayer != null && glFfmpegPlayer.getCurrentSource() != null && glFfmpegPlayer.getCurrentPart() != null) {
                initTopLayout(glFfmpegPlayer.getSourceWidth(), glFfmpegPlayer.getSourceHeight(), glFfmpegPlayer.getCurrentSource().getVideoRotate(), glFfmpegPlayer.getCurrentPart().getRotate());
            }

            oesPlayView.pause();

            updateVideoLocation();

            requestLayout();
        }

    }

    /**
     * The inputs of the last layout initTopLayout applied; comparing against them lets repeated
     * calls with unchanged sizes, rotations, mirror and flip skip all layout work.
     */
    private int lastiniSetRotate, lastiniOriRotate, lastiniWidth, lastiniHeight, lastiniViewWidth, lastiniViewHeight;
    private boolean lastiniMirror, lastiniFlip;

    public void initTopLayout(final int width, final int height, int oriRotate) {
        initTopLayout(width, height, oriRotate, 0);
    }

    /**
     * Sizes the play surface's video layout and the overlay layers to bgWidth by bgHeight, and
     * places the watermark for the current part. It requires getNowPart() to be non-null, which
     * every caller here guarantees. The whole body is skipped when width, height, rotations, view
     * size, mirror and flip all match the cached values and isChangeBg is false.
     */
    public void initTopLayout(final int width, final int height, int oriRotate, int setRotate) {
        if (width != lastiniWidth || height != lastiniHeight || oriRotate != lastiniOriRotate || setRotate != lastiniSetRotate
                || bgWidth != lastiniViewWidth || bgHeight != lastiniViewHeight || lastiniMirror != getNowPart().isMirror()
                || lastiniFlip != getNowPart().isFlip() || isChangeBg) {

            lastiniWidth = width;
            lastiniHeight = height;
            lastiniOriRotate = oriRotate;
            lastiniSetRotate = setRotate;
            lastiniViewWidth = bgWidth;
            lastiniViewHeight = bgHeight;
            lastiniMirror = getNowPart().isMirror();
            lastiniFlip = getNowPart().isFlip();

            oesPlayView.setValidWidthScale(getNowPart().getValidWidthScale());
            oesPlayView.setValidHeightScale(getNowPart().getValidHeightScale());
            // The valid width and height scales are applied before setVideoLayout, so the layout
            // call sees them.
            VideoPart view = getNowPart();
            oesPlayView.setVideoLayout(width, height, bgWidth, bgHeight, oriRotate, setRotate, view.isMirror(), view.isFlip());


            // The same RelativeLayout.LayoutParams object is set on the sticker, touch-animation
            // and frame layers, so all three share one size and any later change to it affects all
            // of them.
            RelativeLayout.LayoutParams vParams = (RelativeLayout.LayoutParams) touchStickerView.getLayoutParams();
            vParams.width = bgWidth;
            vParams.height = bgHeight;
            touchStickerView.setLayoutParams(vParams);
            touchAnimView.setLayoutParams(vParams);
            drawFrameView.setLayoutParams(vParams);

            RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) lineView.getLayoutParams();
            lParams.width = bgWidth;
            lParams.height = bgHeight;
            lineView.setLayoutParams(lParams);

            // The watermark is positioned only when the project has an effect mode;
            // cancelWatermark sets it to null, after which these margins are left as they were.
            OverlayImage mode = videoProject.getEffectMode();

            // The two branches differ in the side the margins are measured from: left margins when
            // SysConfig.isArabic is true, right margins otherwise. The bottom margin is computed
            // the same way in both.
            if (SysConfig.isArabic) {
                if (mode != null) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) watermarkImage.getLayoutParams();
                    // Margin equals the gap between view and video plus a ratio of the video
                    // width. For example, getWidth() 1080, bgWidth 960 and getHeightRatio() 0.05
                    // give 60 + 48 = 108; getWidthRatio() 0.2 gives a width of 192, and an aspect
                    // ratio of 2 gives a height of 96.
                    layoutParams.leftMargin = (getWidth() - bgWidth) / 2 + Math.round(bgWidth * mode.getHeightRatio());
                    layoutParams.width = Math.round(bgWidth * mode.getWidthRatio());
                    layoutParams.height = Math.round(layoutParams.width / mode.getAspectRatio());
                    watermarkImage.setLayoutParams(layoutParams);

                    LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) delImage.getLayoutParams();
                    layoutParams2.gravity = Gravity.LEFT;
                    // The delete icon uses the watermark's margin minus 12 dp, so it sits 12 dp
                    // further toward that edge than the watermark image.
                    layoutParams2.leftMargin = (getWidth() - bgWidth) / 2 + Math.round(bgWidth * mode.getHeightRatio()) - DisplayUtil.dip2px(getContext(), 12f);
                    delImage.setLayoutParams(layoutParams2);

                    RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) watermarkBtn.getLayoutParams();
                    // The vertical gap between view and video plus getOffsetRatio() of the video
                    // height; with getHeight() 1920, bgHeight 1080 and ratio 0.1 this is 420 + 108
                    // = 528.
                    layoutParams1.bottomMargin = (getHeight() - bgHeight) / 2 + Math.round(bgHeight * mode.getOffsetRatio());
                    watermarkBtn.setLayoutParams(layoutParams1);
                }
            } else {
                if (mode != null) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) watermarkImage.getLayoutParams();
                    layoutParams.rightMargin = (getWidth() - bgWidth) / 2 + Math.round(bgWidth * mode.getHeightRatio());
                    layoutParams.width = Math.round(bgWidth * mode.getWidthRatio());
                    layoutParams.height = Math.round(layoutParams.width / mode.getAspectRatio());
                    watermarkImage.setLayoutParams(layoutParams);

                    LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) delImage.getLayoutParams();
                    layoutParams2.rightMargin = (getWidth() - bgWidth) / 2 + Math.round(bgWidth * mode.getHeightRatio()) - DisplayUtil.dip2px(getContext(), 12f);
                    delImage.setLayoutParams(layoutParams2);

                    RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) watermarkBtn.getLayoutParams();
                    layoutParams1.bottomMargin = (getHeight() - bgHeight) / 2 + Math.round(bgHeight * mode.getOffsetRatio());
                    watermarkBtn.setLayoutParams(layoutParams1);
                }
            }
        }
    }

    /**
     * Size in pixels of the area the video occupies inside this view; written only by initBgLayout
     * and read by every layout step above.
     */
    private int bgWidth, bgHeight;

    //视频播放及放置位置初始化
    public void initBgLayout() {
        //正方形，取宽高最小值
        int size = getWidth() > getHeight() ? getHeight() : getWidth();
        // Starts as a square with the smaller view side. For example, in a 1080 by 1920 view both
        // become 1080, and they stay that way when there is no project or the project scale is
        // exactly 1.0.
        bgWidth = size;
        bgHeight = size;

        if (videoProject != null) {
            float videoScale = videoProject.getVideoScale();
            // Wider than square: width stays the square side and height shrinks, e.g. scale 1.5
            // gives 1080 by 720.
            if (videoScale > 1.0f) {
                bgHeight = Math.round(bgWidth / videoScale);
            } else if (videoScale == 0.8f) {
                bgWidth = getWidth();
                bgHeight = (int) (bgWidth * 1.25);
                if (bgHeight > getHeight()) {
                    bgHeight = getHeight();
                    bgWidth = (int) (bgHeight * 0.8);
                }
            } else if (videoScale < 1.0f) {
                // Other portrait scales take the full view height; scale 0.5625 in a 1080 by 1920
                // view gives round(1920 × 0.5625) = 1080 by 1920.
                bgHeight = getHeight();
                bgWidth = Math.round(bgHeight * videoScale);
            }

            // The filter-part handler is told the new canvas height whenever the size is
            // recomputed, provided it exists, which it does after setVideoProject.
            if (effectHandler != null) {
                effectHandler.setCanvasHeight(bgHeight);
            }
        }
    }

    //更新视频播放比例
    public void updateVideoShowScale() {
        // Layout is redone only when the player has a current source and part, and the player's
        // monitor is held while the sizes and overlays are recomputed. The surface pause and
        // transform update below run in every case.
        if (glFfmpegPlayer != null && glFfmpegPlayer.getCurrentSource() != null && glFfmpegPlayer.getCurrentPart() != null) {
            synchronized (glFfmpegPlayer) {
                initBgLayout();
                initTopLayout(glFfmpegPlayer.getSourceWidth(), glFfmpegPlayer.getSourceHeight(),
                        glFfmpegPlayer.getCurrentSource().getVideoRotate(),
                        glFfmpegPlayer.getCurrentPart().getRotate());
                requestLayout();
            }
        }
        oesPlayView.pause();
        updateVideoLocation();
    }


    public int getShowWidth() {
        return oesPlayView.getWidth();
    }

    public int getShowHeight() {
        return oesPlayView.getHeight();
    }

    public void setPlayVideoTouchListener(OESPlayView.PlayTouchListener listener) {
        oesPlayView.setPlayVideoTouchListener(listener);
    }

    /**
     * Builds a player for the current videoProject with the play surface as its only frame
     * consumer, and installs a transition listener that drives the renderer's transition between
     * parts. It must run after videoProject is set, and each call replaces any earlier player.
     */
    public void createPlayer() {
        ArrayList<FrameConsumer> frameConsumers = new ArrayList<>();
        frameConsumers.add(oesPlayView);
        glFfmpegPlayer = new MultiPartPlayer(this.videoProject, frameConsumers);
        glFfmpegPlayer.setPartChangeListener(new TransitionListener() {
            @Override
            public void startTransition(VideoTransition transition, VideoPart lastPart) {
                ShowVideoHandler videoHandler = oesPlayView.getShowVideoHandler();
                //后面的代码要修改内部数据，需要内部的拷贝
                final GPUImageRenderer renderer = videoHandler.getRenderer();
                videoHandler = videoHandler.clone();

                // The filters of the outgoing part are built into the cloned handler, so the group
                // passed to the renderer shows the last part with its own filters while the live
                // handler is left unchanged.
                VideoPartFilters videoPartFilters = lastPart.getVideoPartFilters();
                videoPartFilters.buildFilters();
                videoHandler.setVideoFilter(videoPartFilters.getVideoFilter());
                videoHandler.updateFilter();

                GPUImageFilterGroup group = videoHandler.getFilterGroup();

                // For an image-backed outgoing part, the player's current planes are pushed into
                // that source and also wrapped as three ByteBuffers for the cloned handler to draw
                // from.
                MediaPlayerController player = lastPart.getVideoSource();
                if (player instanceof ImageVideoSource) {
                    ImageVideoSource source = (ImageVideoSource) player;
                    byte[][] buffers = glFfmpegPlayer.getPlanes();
                    source.pushVideoFrames(buffers);
                    videoHandler.setFrameBuffers(
                            new ByteBuffer[]{
                                    ByteBuffer.wrap(buffers[0]), ByteBuffer.wrap(buffers[1]), ByteBuffer.wrap(buffers[2])},
                            source.getVideoWidth(), source.getVideoWidth(), source.getVideoHeight());
                }

                // The transition is set on the live renderer, taken before cloning, together with
                // the outgoing part's filter group.
                renderer.setTransition(transition.getFilter(), group);

                // Only when the project reports isSizeSupported2 does the renderer swap its
                // transition texture and the player get moved to the renderer's current surface
                // texture.
                if (videoProject.isSizeSupported2()) {
                    renderer.swapTransTexture();
                    glFfmpegPlayer.updateSurface(renderer.getSurfaceTextureID(), renderer.getmSurfaceTexture());
                }
                oesPlayView.mGPUImage.requestRender();
                oesPlayView.mGPUImage.requestRender();
            }

            public void refreshShowScale() {
                updateVideoShowScale();
            }

            @Override
            public void playTransition(long playTime) {
                // Advances the active transition filter to the given play time; between
                // transitions there is no filter and the call does nothing.
                GPUImageTransitionFilter filter = oesPlayView.getShowVideoHandler().getRenderer().getTransitionFilter();
                if (filter != null) {
                    filter.setTime(playTime);
                }
            }

            @Override
            public void endTransition(VideoTransition transition) {
                // Drops the renderer's transition state and requests a redraw.
                oesPlayView.getShowVideoHandler().getRenderer().releaseTransition();
                oesPlayView.mGPUImage.requestRender();
            }

            @Override
            public void onChange(VideoPart old, VideoPart now) {
                // The new part's filter is applied on the calling thread right away, while the
                // layout refresh for an actually different part is posted to handler.
                setVideoFilter(now.getVideoPartFilters().getVideoFilter());
                if (old != now) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshShowScale();
                        }
                    });
                }
            }
        });
        glFfmpegPlayer.setDrawEnabled(false);
    }

    /**
     * Created in setVideoProject. createEffectPart, setFilterPartHandlerType and getNowEffectPart
     * check it for null and return null or do nothing; changeEffectPart and the playTime callback
     * do not.
     */
    public FilterPartHandler effectHandler;

    //创建Part
    public FilterPart createEffectPart(GPUFilterType type, long start, long duration) {
        if (effectHandler != null) {
            return effectHandler.createFilterPart(type, start, duration);
        }
        return null;
    }

    public void setFilterPartHandlerType(GPUFilterType type) {
        if (effectHandler != null) {
            effectHandler.setFilterType(type);
        }
    }

    public void changeEffectPart(FilterPart part) {
        effectHandler.changeFilterPart(part);
    }

    public FilterPart getNowEffectPart() {
        if (effectHandler != null) {
            return effectHandler.getNowFilterPart();
        }
        return null;
    }

    /**
     * Created with no Looper argument, so it posts to the looper of the thread that constructed
     * this view; all delayed player and layout work in this class goes through it.
     */
    public Handler handler = new Handler();

    /**
     * -1 means no automatic stop is armed; any other value is the play time that playTime compares
     * against.
     */
    public long autoPauseTime = -1;

    /**
     * Seeks to playTime, arms autoPauseTime and starts playback through play(), then notifies the
     * listener. It does nothing without a player, although the listener is stored either way.
     */
    public void playLaterPause(long playTime, long pauseTime, PlayLaterPauseListener laterPauseListener) {
        this.laterPauseListener = laterPauseListener;
        if (glFfmpegPlayer != null) {
            glFfmpegPlayer.seekToTime(playTime);
            autoPauseTime = pauseTime;
            play();
            if (this.laterPauseListener != null) {
                this.laterPauseListener.onPlay();
            }
        }
    }

    public void clearAutoPauseTime() {
        autoPauseTime = -1;
    }

    /**
     * Requires the player to exist. It wraps the given PartAnimator so player time also drives the
     * overlays and the auto-pause check, and all other callbacks are passed straight through.
     */
    public void setVideoPlayListener(final PartAnimator listener) {
        glFfmpegPlayer.setPartAnimator(new PartAnimator() {
            @Override
            public void updatePartAnims(VideoPart videoPart) {
                listener.updatePartAnims(videoPart);
            }

            @Override
            public void playTime(long time, String timeText) {
                listener.playTime(time, timeText);
                // Each play-time tick is forwarded to the sticker, effect, frame and
                // touch-animation layers, so they show the state for the same time as the video.
                touchStickerView.playTime(time);
                effectHandler.playTime(time);
                drawFrameView.playTime(time);
                touchAnimView.setPlayNowTime(time);
                if (autoPauseTime != -1) {
                    // Fires once the time passes autoPauseTime by more than six of the current
                    // part's frame wait times; with autoPauseTime 5000 and a wait time of 40, a
                    // tick at 5250 triggers and one at 5240 does not. It clears the mark first so
                    // it fires only once, then calls the same player method pause() of this view
                    // uses.
                    if (time - autoPauseTime - getNowPart().getFrameWaitTime() * 6.0 > 0) {
                        clearAutoPauseTime();
                        glFfmpegPlayer.resume();
                        if (laterPauseListener != null) {
                            laterPauseListener.onPause();
                        }
                    }
                }
            }

            @Override
            public void start() {
                listener.start();
            }

            @Override
            public void stop() {
                listener.stop();
            }

            @Override
            public void pause() {
                // A pause reported by the player disarms any pending auto-pause before the outer
                // listener hears of it.
                clearAutoPauseTime();
                listener.pause();
            }

            @Override
            public void resumePlay() {
                listener.resumePlay();
            }

            @Override
            public void playProgress(int position) {
                listener.playProgress(position);
            }

            @Override
            public void playTimeInPart(int i, double v) {
                listener.playTimeInPart(i, v);
            }
        });
    }

    public PlayLaterPauseListener laterPauseListener;

    public interface PlayLaterPauseListener {
        void onPause();

        void onPlay();
    }

    public void play() {
        if (glFfmpegPlayer != null) {
            glFfmpegPlayer.pause();
        }
    }

    public void playBackAndPause() {
        glFfmpegPlayer.finish();
    }

    public void pause() {
        if (glFfmpegPlayer != null) {
            glFfmpegPlayer.resume();
        }
    }

    public void stop() {
        if (glFfmpegPlayer != null) {
            glFfmpegPlayer.unpause();
        }
    }

    public void setShowCropLine(boolean isShow) {
        ShowVideoHandler showVideoHandler = oesPlayView.getShowVideoHandler();
        if (showVideoHandler != null) {
            if (isShow) {
                showVideoHandler.setCropLineMode(1);
            } else {
                showVideoHandler.setCropLineMode(0);
            }

            oesPlayView.requestRender();
        }
    }

    /**
     * Each of these seek helpers reads the field into a local once, so the null check and the call
     * use the same player; without a player they do nothing.
     */
    public void setPlayFrameNumber(int frameNumber) {
        final MultiPartPlayer player = glFfmpegPlayer;
        if (player != null) {
            player.requestSeek(frameNumber);
        }
    }

    public void setPlayProgress(int progress) {
        final MultiPartPlayer player = glFfmpegPlayer;
        if (player != null) {
            player.seekByProgress(progress);
        }
    }

    /**
     * Queues a preview seek rather than requesting one directly; isPreview reports whether such a
     * seek is still queued.
     */
    public void setPreviewFrameNumber(int frameNumber) {
        final MultiPartPlayer player = glFfmpegPlayer;
        if (player != null) {
            player.queueSeekFrame(frameNumber);
        }
    }

    public void updateStickerPlayTime(long time) {
        touchStickerView.playTime(time);
    }

    public void seekPlayTime(long time) {
        final MultiPartPlayer player = glFfmpegPlayer;
        if (player != null) {
            player.seekToTime(time);
        }
    }


    /**
     * Unlike the other seek helpers, this one has no null check and needs the player to exist.
     */
    public void setPreviewProgress(int progress) {
        glFfmpegPlayer.queueSeekTime(progress);
    }

    public void playAnimText(long playTime) {
        if (touchStickerView != null) {
            touchStickerView.playAnimText(playTime);
        }
    }

    public void playBack() {
        setPlayProgress(0);
    }


    public void setPreviewAnimText(AnimTextSticker sticker) {
        if (touchStickerView != null) {
            touchStickerView.setPreviewAnimText(sticker);
        }
    }

    public void setStickerLockTouch(boolean isLockTouch) {
        touchStickerView.setLockTouch(isLockTouch);
    }

    public void setLockLocationState(boolean isLockState) {
        touchStickerView.setLockLocationState(isLockState);
    }

    public boolean isPreview() {
        if (glFfmpegPlayer != null) {
            return glFfmpegPlayer.isSeekQueued();
        } else {
            return false;
        }
    }

    /**
     * Without a player the fixed text "0:00" is returned.
     */
    public String getTimeText() {
        if (glFfmpegPlayer != null) {
            return glFfmpegPlayer.getTimeText();
        }
        return "0:00";
    }

    public void setStickerListener(DrawStickerView.DrawStickerListener stickerListener) {
    }

    public void setStickerListener(TouchStickerView.TouchStickerListener stickerListener) {
        touchStickerView.setListener(stickerListener);
    }

    public TouchStickerView getTouchStickerView() {
        return touchStickerView;
    }

    /**
     * Attaches the player to the given texture and starts it, then lays out the video and
     * overlays, matches the transition texture to the project, and calls the player's pause() 100
     * ms later if it still exists. Needs the player and project set.
     */
    public void bindPlayerTexture(final int id, final SurfaceTexture surfaceTexture) {
        glFfmpegPlayer.attachSurfaceAndStart(id, surfaceTexture);
        reVideoShowLayout();
        checkAndChangeFromTexture();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (glFfmpegPlayer != null) {
                    glFfmpegPlayer.pause();
                }
            }
        }, 100);
    }

    /**
     * Same sequence as bindPlayerTexture, but the whole sequence is posted to handler instead of
     * running on the caller's thread.
     */
    public void postBindPlayerTexture(final int id, final SurfaceTexture surfaceTexture) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                glFfmpegPlayer.attachSurfaceAndStart(id, surfaceTexture);
                reVideoShowLayout();
                checkAndChangeFromTexture();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (glFfmpegPlayer != null) {
                            glFfmpegPlayer.pause();
                        }
                    }
                }, 100);
            }
        });
    }

    /**
     * Keeps the renderer's second surface texture in step with the project: it must exist when any
     * part has a head transition and is released when none has one. It is created or released only
     * when its state does not already match.
     */
    public void checkAndChangeFromTexture() {
        boolean have_trans = false;
        for (VideoPart videoPart : videoProject.getVideoParts()) {
            if (videoPart.getHeadTransition() != null) {
                have_trans = true;
                break;
            }
        }
        if (have_trans) {
            if (!this.checkFromTextureExist()) {
                this.createFromTexture();
            }
        } else {
            if (this.checkFromTextureExist()) {
                this.releaseFromTexture();
            }
        }
    }

    /**
     * Tells whether the renderer currently holds a transition surface texture.
     */
    public boolean checkFromTextureExist() {
        return oesPlayView.mGPUImage.getRenderer().getTransSurfaceTexture() != null;
    }

    /**
     * Creation only happens when the project reports isSizeSupported2; otherwise
     * checkAndChangeFromTexture leaves the texture missing and asks again on its next call.
     */
    public void createFromTexture() {
        if (videoProject.isSizeSupported2()) {
            oesPlayView.mGPUImage.getRenderer().createFromSurfaceTexture(null);
            oesPlayView.mGPUImage.requestRender();
        }
    }

    public void releaseFromTexture() {
        oesPlayView.mGPUImage.getRenderer().releaseFromSurfaceTexture();
        oesPlayView.mGPUImage.requestRender();
    }

    /**
     * Order matters. The player is created after the project is stored, and the transition-preview
     * handler is built after the player because it takes glFfmpegPlayer. iniGlFfmpegPlayer runs
     * last, so it finds the project and player set, though it acts only if a size change has
     * already occurred.
     */
    public void setVideoProject(VideoProject cVideoProject) {
        this.videoProject = cVideoProject;

        // Each call installs a fresh default watermark overlay on the project and shows its
        // bitmap, even if cancelWatermark removed one earlier.
        OverlayImage mode = new OverlayImage();
        mode.loadBitmap(getResources(), "watermark/img_watermark01.png");
        videoProject.setEffectMode(mode);
        watermarkImage.setImageBitmap(mode.getBitmap());

        touchStickerView.setVideoProject(videoProject);
        createPlayer();

        drawFrameView.setVideoProject(videoProject);
        effectHandler = new FilterPartHandler(videoProject, getContext());
        effectHandler.setFilterHandlerListener(new FilterPartHandler.FilterHandlerListener() {
            @Override
            public void onChangeFilter(GPUImageFilter filter) {
                oesPlayView.setEffectFilter(filter);
            }
        });
        preTransHandler = new PreviewTransitionHandler(videoProject, oesPlayView, glFfmpegPlayer);

        touchAnimView.setAnimParts(videoProject.getTouchAnimParts());

        iniGlFfmpegPlayer();
    }

    /**
     * A null background is ignored. Otherwise the project gets it when one is set, and the play
     * surface switches to blur for BlurBackgroundRes or to the background's bitmap for other
     * types.
     */
    public void changeBackground(BackgroundRes backgroundRes) {
        if (backgroundRes != null) {
            if (videoProject != null) {
                videoProject.setBackground(backgroundRes);
            }
            if (backgroundRes instanceof BlurBackgroundRes) {
                oesPlayView.setUesBgBlur(true);
            } else {
                oesPlayView.setUesBgBlur(false);
                oesPlayView.setBgImage(backgroundRes.getLocalImageBitmap());
            }
        }
    }

    /**
     * The three preview helpers report false or do nothing until setVideoProject has created
     * preTransHandler.
     */
    public boolean isTransPreviewing() {
        if (preTransHandler != null)
            return preTransHandler.isPreviewing();
        return false;
    }

    public void finishPreviewTransitions() {
        if (preTransHandler != null)
            preTransHandler.finishPreview();
    }

    public boolean startPreviewTransitions(VideoPart videoPart, PreviewTransitionHandler.TransitionCallback callback) {
        if (preTransHandler != null)
            return preTransHandler.startPreview(videoPart, callback);
        return false;
    }

    public void setVignetting(boolean useVignette) {
        oesPlayView.setUseVignetteFilter(useVignette);
    }

    public void setEffectFilter(GPUImageFilter filter) {
        oesPlayView.setEffectFilter(filter);
    }

    public void setVideoEffect(GPUFilterType type) {
        oesPlayView.setEffectFilter(GPUFilterFactory.createFilterForType(getContext(), type));
    }

    /**
     * Advances the project's rotation to the next RotateMode in declaration order, wrapping from
     * the last constant to ROTATE_0.
     */
    public void postRotateVideo() {
        RotateMode nowRotate = videoProject.getRotation();
        int nowIndex = nowRotate.ordinal();
        RotateMode newRotate;
        if (nowIndex == RotateMode.values().length - 1) {
            newRotate = RotateMode.ROTATE_0;
        } else {
            newRotate = RotateMode.values()[nowIndex + 1];
        }
        videoProject.setRotation(newRotate);
    }

    /**
     * Toggles the project's background mirror flag; each call flips it.
     */
    public void postBackgroundMirror() {
        videoProject.setBgMirrorFlag(!videoProject.isBgMirrorFlag());
    }

    //创建
    public FramePart createFramePart(FrameRes frameRes, long start, long duration) {
        return drawFrameView.createFramePart(frameRes, start, duration);
    }

    /**
     * Invalidating this view also invalidates the frame, sticker and touch-animation layers.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        drawFrameView.invalidate();
        touchStickerView.invalidate();
        touchAnimView.invalidate();
    }

    public void setVideoFilter(GPUImageFilter filter) {
        oesPlayView.setVideoFilter(filter);
    }

    /**
     * The size flag is set before iniGlFfmpegPlayer runs, so a project that was set earlier gets
     * its player attached on this first size change.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        isChangeSized = true;
        iniGlFfmpegPlayer();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * True when no auto-pause is armed, i.e. autoPauseTime holds the -1 mark.
     */
    public boolean isNoneAutoPauseTime() {
        return autoPauseTime == -1;
    }
}
