/*
 * Saved state for a tiled image background; it adds no fields to BgImageMemento and only changes
 * the rebuilt resource to BgTileImageRes.
 */
package com.pribelio.glitch.start.creator.mementos;

import com.pribelio.glitch.start.creator.resources.BgTileImageRes;

import mobi.alriro.ffplayerlib.resource.BackgroundRes;

public class BgTileImageMemento extends BgImageMemento {
    private static final long serialVersionUID = 1L;

    @Override
    public BackgroundRes createBackgroundRes() {
        return new BgTileImageRes();
    }
}
