/*
 * Produces its bitmap in code rather than from a file, and carries the colour in its own memento
 * kind along with the fields it copies from the base class.
 */
package com.pribelio.glitch.start.creator.resources;

import android.graphics.Bitmap;

import com.pribelio.glitch.start.creator.mementos.BgColorImageMemento;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

/**
 * A background of one colour: its image is a small square of that colour, which the player
 * stretches over the frame.
 */
public class BgColorImageRes extends BgImageRes {
    private int color;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public Bitmap getLocalImageBitmap() {
        // 16 × 16 ARGB_8888 pixels take 16·16·4 = 1024 bytes; a new bitmap is made on every call.
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Override
    public ObjectMemento createMemento() {
        BgColorImageMemento memento = new BgColorImageMemento();
        memento.setName(getName());
        memento.setFitType(getFitType());
        memento.setImageFileName(getImageFileName());
        memento.setBgType(getBgType());
        memento.setShowName(getShowName());
        memento.setColor(color);
        return memento;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        // super runs first; the colour is read only from a colour memento, so any other memento
        // kind leaves the current colour as it was.
        super.restoreFromMemento(memento);
        if (memento instanceof BgColorImageMemento) {
            this.color = ((BgColorImageMemento) memento).getColor();
        }
    }
}
