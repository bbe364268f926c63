/*
 * Saved state for a solid-colour image background. It keeps the image fields inherited from
 * BgImageMemento plus one int colour, and is rebuilt as a BgColorImageRes.
 */
package com.pribelio.glitch.start.creator.mementos;

import com.pribelio.glitch.start.creator.resources.BgColorImageRes;

import mobi.alriro.ffplayerlib.resource.BackgroundRes;

public class BgColorImageMemento extends BgImageMemento {
    private static final long serialVersionUID = 1L;
    private int color;

    @Override
    public BackgroundRes createBackgroundRes() {
        return new BgColorImageRes();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
