package com.pribelio.glitch.start.creator.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.loader.content.CursorLoader;

/**
 * A CursorLoader whose query failures (a missing provider, a revoked permission, a bad column)
 * give no cursor instead of an exception on the loader thread.
 */
public class SuppressExceptionCursorLoader extends CursorLoader {
    public SuppressExceptionCursorLoader(Context context, Uri uri, String[] projection, String selection,
                                         String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Cursor loadInBackground() {
        try {
            return super.loadInBackground();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }
}
