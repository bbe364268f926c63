package com.obmedex.proads.onlinemusic;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** A "media" provider for the tests: audio rows (id, title, artist, file, duration). */
public class AudioMediaStore extends ContentProvider {
    private static final List<Object[]> rows = new ArrayList<>();

    /** Registers the provider with these rows: {title, artist, path, duration ms}, ids from 1. */
    static void install(Object[]... tracks) {
        rows.clear();
        for (Object[] track : tracks) {
            rows.add(track);
        }
        Robolectric.setupContentProvider(AudioMediaStore.class, "media");
    }

    static Uri uriOf(int id) {
        return Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<String> columns = java.util.Arrays.asList(MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION);
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int i = 0; i < rows.size(); i++) {
            if (uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI) || uri.equals(uriOf(i + 1))) {
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    row[c] = rows.get(i)[columns.indexOf(projection[c])];
                }
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return "audio/mpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
