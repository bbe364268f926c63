/*
 * Describes one transition between clips: its type, a GPU transition filter built from that type,
 * and icon paths with icon bitmaps loaded on demand. applyTransitionType turns the type into a
 * filter and fixes the duration at 1300 for both the filter and this object. getFilter and
 * restoreFromMemento call it again, so each leaves a filter matching the current type. A memento
 * records the type, duration and icon paths but not the filter or bitmaps, which are rebuilt from
 * the type and paths.
 */
package mobi.alriro.ffplayerlib.core;

import android.content.Context;
import android.graphics.Bitmap;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.ffplayerlib.mementos.VideoTransitionMemento;

import nobo.svideop.lib.filter.gpu.transitions.GPUImageColourDistanceFilter;
import nobo.svideop.lib.filter.gpu.transitions.GPUImageCrossZoomFilter;
import nobo.svideop.lib.filter.gpu.transitions.GPUImageDirectionalFilter;
import nobo.svideop.lib.filter.gpu.transitions.GPUImageDirectionalwarpFilter;
import nobo.svideop.lib.filter.gpu.transitions.GPUImageFadeColorFilter;
import nobo.svideop.lib.filter.gpu.transitions.GPUImageFadeFilter;
import nobo.svideop.lib.filter.gpu.transitions.GPUImageInvertedPageCurlFilter;
import nobo.svideop.lib.filter.gpu.transitions.GPUImageMosaicFilter;
import nobo.svideop.lib.filter.gpu.transitions.GPUImagePolkaDotsCurtainFilter;
import nobo.svideop.lib.filter.gpu.transitions.GPUImageRotateScaleFadeFilter;
import nobo.svideop.lib.filter.gpu.transitions.GPUImageTransitionFilter;
import nobo.svideop.lib.filter.gpu.transitions.GPUImageWipeDownFilter;
import nobo.svideop.lib.filter.gpu.transitions.GPUImageWipeLeftFilter;
import nobo.svideop.lib.filter.gpu.transitions.GPUImageWipeRightFilter;
import nobo.svideop.lib.filter.gpu.transitions.GPUImageWipeUpFilter;

import lib.image.bitmap.util.ImageViewRecycler;

public class VideoTransition implements ObjectOriginator {
    /**
     * NONE has no case in applyTransitionType, so it keeps the current filter, or the wipe-down
     * default if there is none.
     */
    public enum TransitionType{
        NONE,WIPE_DOWN,WIPE_LEFT,WIPE_RIGHT,WIPE_UP,SLIDE_DOWN,SLIDE_LEFT,SLIDE_RIGHT,
        SLIDE_UP,GRADIENT_BLACK,GRADIENT_WHITE,CROSS_ZOOM,ROTATE_SCALE,MOSAIC,FADE,COLOUR_DISTANCE,
        DIRECTION_ALWARP,INVERTED_PAGE_CURL,POLKA_DOTS_CURTAIN
    }

    private long duration;
    private String iconPath;
    private String selectIconPath;
    private Bitmap iconBitmap;
    private Bitmap selectIconBitmap;
    private TransitionType type;

    /**
     * Stays null until applyTransitionType runs, which the no-argument constructor never does.
     */
    private GPUImageTransitionFilter filter;

    public VideoTransition(TransitionType type){
        applyTransitionType(type);
    }

    /**
     * Leaves type and filter null; getFilter later fills in the wipe-down default.
     */
    public VideoTransition() {
    }

    private void applyTransitionType(TransitionType type){
        // Guards the switch, which would throw NullPointerException on a null type.
        if(type!=null) {

            GPUImageTransitionFilter f = null;
            switch (type) {
                // WIPE_DOWN keeps the directional filter's default direction; the other three WIPE
                // cases set a direction vector such as {-1, 0}.
                case WIPE_DOWN: {
                    f = new GPUImageDirectionalFilter();
                } break;
                case WIPE_LEFT: {
                    f = new GPUImageDirectionalFilter();
                    ((GPUImageDirectionalFilter) f).setDirection(new float[]{-1, 0});
                } break;
                case WIPE_RIGHT: {
                    f = new GPUImageDirectionalFilter();
                    ((GPUImageDirectionalFilter) f).setDirection(new float[]{1, 0});
                } break;
                case WIPE_UP: {
                    f = new GPUImageDirectionalFilter();
                    ((GPUImageDirectionalFilter) f).setDirection(new float[]{0, -1});
                } break;
                case SLIDE_DOWN: {
                    f = new GPUImageWipeDownFilter();
                } break;
                case SLIDE_LEFT: {
                    f = new GPUImageWipeLeftFilter();
                } break;
                case SLIDE_RIGHT: {
                    f = new GPUImageWipeRightFilter();
                } break;
                case SLIDE_UP: {
                    f = new GPUImageWipeUpFilter();
                } break;
                case MOSAIC: {
                    f = new GPUImageMosaicFilter();
                } break;
                case CROSS_ZOOM: {
                    f = new GPUImageCrossZoomFilter();
                } break;
                case ROTATE_SCALE: {
                    f = new GPUImageRotateScaleFadeFilter();
                } break;
                // GRADIENT_BLACK keeps the fade-colour filter's default colour; GRADIENT_WHITE
                // sets it to 1, 1, 1.
                case GRADIENT_BLACK: {
                    f = new GPUImageFadeColorFilter();
                } break;
                case GRADIENT_WHITE: {
                    f = new GPUImageFadeColorFilter();
                    ((GPUImageFadeColorFilter) f).setColor(1, 1, 1);
                } break;
                case FADE: {
                    f = new GPUImageFadeFilter();
                } break;
                case COLOUR_DISTANCE: {
                    f = new GPUImageColourDistanceFilter();
                } break;
                case DIRECTION_ALWARP: {
                    f = new GPUImageDirectionalwarpFilter();
                } break;
                case INVERTED_PAGE_CURL: {
                    f = new GPUImageInvertedPageCurlFilter();
                } break;
                case POLKA_DOTS_CURTAIN: {
                    f = new GPUImagePolkaDotsCurtainFilter();
                } break;
            }

            // A type with no case leaves the previous filter in place.
            if (f != null) {
                filter = f;
            }
        }

        // Fallback when no filter has been built yet, for example for a null or NONE type on a
        // fresh object.
        if(filter == null){
            filter = new GPUImageWipeDownFilter();
        }
        // Every call resets the duration to 1300, overwriting whatever restoreFromMemento just
        // read.
        filter.setDuration(1300);
        this.duration = 1300;
        // Stored even when null or NONE, so getType reports what was asked for rather than which
        // filter is in use.
        this.type = type;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Reloads only when the cached bitmap is missing or recycled and a path is set; otherwise
     * returns the cache, which may be null.
     */
    public Bitmap getIconBitmap(Context context) {
        if(iconBitmap == null || iconBitmap.isRecycled()) {
            if(iconPath != null) {
                iconBitmap = ImageViewRecycler.loadBitmap(context.getResources(), iconPath);
            }
        }
        return iconBitmap;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

	/**
	 * Reloads whenever the cached bitmap is missing or recycled.
	 */
	public Bitmap getSelectIconBitmap(Context context) {
		if(selectIconBitmap == null || selectIconBitmap.isRecycled())
			selectIconBitmap = ImageViewRecycler.loadBitmap(context.getResources(), selectIconPath);
		return selectIconBitmap;
	}

    public String getIconPath() {
        return iconPath;
    }

    public void setSelectIconPath(String selectIconPath) {
        this.selectIconPath = selectIconPath;
    }

    /**
     * Re-applies the type on each call, so for a listed type a new filter object with duration
     * 1300 is returned each time.
     */
    public GPUImageTransitionFilter getFilter() {
        applyTransitionType(type);
        return filter;
    }

    @Override
    public long getOriginatorMark() {
        return 0;
    }

    @Override
    public VideoTransitionMemento createMemento() {
        // The bitmaps are left out; getIconBitmap and getSelectIconBitmap reload them from the
        // saved paths.
        VideoTransitionMemento memento=new VideoTransitionMemento();
        memento.setDuration(duration);
        memento.setIconPath(iconPath);
        memento.setSelectIconPath(selectIconPath);
        memento.setVideoTransType(type);
        return memento;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        // Other memento types are ignored and leave this object unchanged.
        if(memento instanceof VideoTransitionMemento){
            VideoTransitionMemento m=(VideoTransitionMemento)memento;
            iconPath=m.getIconPath();
            selectIconPath=m.getSelectIconPath();
            duration=m.getDuration();
            type=m.getVideoTransType();
            applyTransitionType(type);
        }
    }

    public TransitionType getType() {
        return type;
    }
}
