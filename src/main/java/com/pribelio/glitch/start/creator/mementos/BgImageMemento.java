/*
 * Saved state for an image background, recording a display name and a BgResType.
 * createBackgroundRes rebuilds a BgImageRes, and subclasses override it to rebuild their own
 * resource type.
 */
package com.pribelio.glitch.start.creator.mementos;

import com.pribelio.glitch.start.creator.resources.BgImageRes;
import com.pribelio.glitch.start.creator.resources.BgResType;

import mobi.alriro.ffplayerlib.mementos.BackgroundMemento;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;

public class BgImageMemento extends BackgroundMemento {
    private static final long serialVersionUID = 1L;
    private String showName;
    /**
     * Defaults to IMAGE, so a memento whose type was never set still reports an image background.
     */
    private BgResType bgType = BgResType.IMAGE;

    @Override
    public BackgroundRes createBackgroundRes() {
        return new BgImageRes();
    }

    public BgResType getBgType() {
        return bgType;
    }

    public String getShowName() {
        return showName;
    }

    public void setBgType(BgResType bgType) {
        this.bgType = bgType;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }
}
