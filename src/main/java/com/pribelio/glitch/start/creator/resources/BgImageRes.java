/*
 * A background choice backed by an image, which loads its icon and full image from app assets when
 * they are marked that way, and which saves and restores its state as a BgImageMemento. On top of
 * what BackgroundRes holds, it adds a background type, IMAGE by default, and a display name, and
 * both are carried through the memento.
 */
package com.pribelio.glitch.start.creator.resources;

import android.graphics.Bitmap;

import com.pribelio.glitch.start.creator.application.VideoApplication;
import com.pribelio.glitch.start.creator.mementos.BgImageMemento;

import lib.image.bitmap.util.ImageViewRecycler;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;

import nobo.svideop.lib.resource.WBRes;

public class BgImageRes extends BackgroundRes {
    private BgResType bgType = BgResType.IMAGE;
    private String showName;

    @Override
    public ObjectMemento createMemento() {
        // Name, fit type, image type, file name, background type and show name are the fields
        // carried over to the memento.
        BgImageMemento memento = new BgImageMemento();
        memento.setName(getName());
        memento.setFitType(getFitType());
        memento.setImageType(this.imageType);
        memento.setImageFileName(getImageFileName());
        memento.setBgType(this.bgType);
        memento.setShowName(this.showName);
        return memento;
    }

    public BgResType getBgType() {
        return bgType;
    }

    /**
     * Asset icons load through ImageViewRecycler, with an extra argument of 2 on devices flagged
     * by VideoApplication.isLowPhone; other location types use the parent's loading.
     */
    @Override
    public Bitmap getIconBitmap() {
        if (getIconType() == WBRes.LocationType.ASSERT) {
            if (VideoApplication.isLowPhone) {
                return ImageViewRecycler.loadBitmap(getResources(), getIconFileName(), 2);
            } else {
                return ImageViewRecycler.loadBitmap(getResources(), getIconFileName());
            }
        } else {
            return super.getIconBitmap();
        }
    }

    /**
     * With no image type set there is nothing to load, so null is returned; otherwise
     * imageFileName follows the same asset and low-device split as getIconBitmap.
     */
    @Override
    public Bitmap getLocalImageBitmap() {
        if (this.imageType == null) {
            return null;
        } else {
            if (this.imageType == WBRes.LocationType.ASSERT) {
                if (VideoApplication.isLowPhone) {
                    return ImageViewRecycler.loadBitmap(getResources(), imageFileName, 2);
                } else {
                    return ImageViewRecycler.loadBitmap(getResources(), imageFileName);
                }
            } else {
                return super.getLocalImageBitmap();
            }
        }
    }

    /**
     * Returns the constant 0 for every instance.
     */
    @Override
    public long getOriginatorMark() {
        return 0;
    }

    public String getShowName() {
        return showName;
    }

    /**
     * Any memento that is not a BgImageMemento is ignored and leaves this object unchanged.
     */
    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        if (memento instanceof BgImageMemento) {
            BgImageMemento backgroundMemento = (BgImageMemento) memento;
            this.setName(backgroundMemento.getName());
            this.setImageType(backgroundMemento.getImageType());
            this.setFitType(backgroundMemento.getFitType());
            this.setImageFileName(backgroundMemento.getImageFileName());
            this.showName = backgroundMemento.getShowName();
            this.bgType = backgroundMemento.getBgType();
        }
    }

    public void setBgType(BgResType bgType) {
        this.bgType = bgType;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

}
