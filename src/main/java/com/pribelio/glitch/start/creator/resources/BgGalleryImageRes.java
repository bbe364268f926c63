/*
 * Keeps a name, a fit type and a content uri string. The picture is decoded from the uri on each
 * call to getLocalImageBitmap, and the three fields are saved to and restored from a gallery
 * memento.
 */
package com.pribelio.glitch.start.creator.resources;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.pribelio.glitch.start.creator.mementos.BgGalleryMemento;

import java.io.IOException;
import java.io.InputStream;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;

/**
 * A background made from a picture of the gallery, kept by its uri.
 */
public class BgGalleryImageRes extends BackgroundRes {
    private String uri;

    /** The picture, or null when there is none or it can't be read. */
    @Override
    public Bitmap getLocalImageBitmap() {
        if (uri == null) {
            return null;
        }
        // The string is parsed and opened through the content resolver, which reads content and
        // file uris alike; decodeStream gives null for data it can't decode.
        try (InputStream in = getContext().getContentResolver().openInputStream(Uri.parse(uri))) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public ObjectMemento createMemento() {
        BgGalleryMemento memento = new BgGalleryMemento();
        memento.setName(getName());
        memento.setFitType(getFitType());
        memento.setUri(uri);
        return memento;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        // A memento of any other kind is ignored, and every field keeps its value.
        if (memento instanceof BgGalleryMemento) {
            BgGalleryMemento galleryMemento = (BgGalleryMemento) memento;
            setName(galleryMemento.getName());
            setFitType(galleryMemento.getFitType());
            this.uri = galleryMemento.getUri();
        }
    }

    @Override
    public long getOriginatorMark() {
        return 0;
    }
}
