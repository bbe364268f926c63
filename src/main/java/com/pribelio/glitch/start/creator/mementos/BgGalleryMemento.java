/*
 * Saved state for a background picked from the gallery, holding only its uri string;
 * createBackgroundRes turns it back into a BgGalleryImageRes.
 */
package com.pribelio.glitch.start.creator.mementos;

import com.pribelio.glitch.start.creator.resources.BgGalleryImageRes;

import mobi.alriro.ffplayerlib.mementos.BackgroundMemento;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;

public class BgGalleryMemento extends BackgroundMemento {
    private static final long serialVersionUID = 1L;
    /**
     * Null until setUri is called; no check is made on its format.
     */
    private String uri;

    public BgGalleryMemento() {
    }

    @Override
    public BackgroundRes createBackgroundRes() {
        return new BgGalleryImageRes();
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
