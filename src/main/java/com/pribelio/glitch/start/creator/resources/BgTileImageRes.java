/*
 * A background that repeats a small image across a square bitmap, and saves and restores its state
 * through its own BgTileImageMemento type, which restoreFromMemento requires.
 */
package com.pribelio.glitch.start.creator.resources;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.pribelio.glitch.start.creator.application.VideoApplication;
import com.pribelio.glitch.start.creator.mementos.BgTileImageMemento;

import lib.image.bitmap.util.ImageViewRecycler;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

public class BgTileImageRes extends BgImageRes {

    @Override
    public ObjectMemento createMemento() {
        // Holds the same fields as the parent's memento, read through getters, but in a
        // BgTileImageMemento, the only type that restoreFromMemento here accepts.
        BgTileImageMemento memento = new BgTileImageMemento();
        memento.setName(getName());
        memento.setFitType(getFitType());
        memento.setImageType(getImageType());
        memento.setImageFileName(getImageFileName());
        memento.setBgType(getBgType());
        memento.setShowName(getShowName());
        return memento;
    }

    /**
     * The square side is 800 pixels, or 600 when VideoApplication.isLowPhone is set. The tile is
     * loaded from imageFileName through ImageViewRecycler whatever the image type is.
     */
    @Override
    public Bitmap getLocalImageBitmap() {

        // 背景的尺寸
        int size = 800;
        // 低配机
        if (VideoApplication.isLowPhone) {
            size = 600;
        } else { // 高配机
        }
        Bitmap bitmap = null;
        Bitmap bgBitmap = ImageViewRecycler.loadBitmap(getResources(), imageFileName);
        bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint mPaint = new Paint();
        // If the tile fails to load or is already recycled, no shader is set, and drawPaint fills
        // the square with the paint's default colour, black.
        if (bgBitmap != null && !bgBitmap.isRecycled()) {
            BitmapShader mBitmapShader = new BitmapShader(bgBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            mPaint.setShader(mBitmapShader);
        }
        mPaint.setAntiAlias(true);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawPaint(mPaint);
        // The shader is cleared and the tile recycled only after drawing, because its pixels have
        // by then been copied into the new bitmap, which goes to the caller.
        mPaint.setShader(null);
        if (bgBitmap != null && !bgBitmap.isRecycled()) {
            bgBitmap.recycle();
        }

        return bitmap;
    }

    /**
     * Ignores any other memento type, including the parent's BgImageMemento, and does not call the
     * parent's restore.
     */
    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        if (memento instanceof BgTileImageMemento) {
            BgTileImageMemento backgroundMemento = (BgTileImageMemento) memento;
            this.setName(backgroundMemento.getName());
            this.setImageType(backgroundMemento.getImageType());
            this.setFitType(backgroundMemento.getFitType());
            this.setImageFileName(backgroundMemento.getImageFileName());
            this.setBgType(backgroundMemento.getBgType());
            this.setShowName(backgroundMemento.getShowName());
        }
    }
}
