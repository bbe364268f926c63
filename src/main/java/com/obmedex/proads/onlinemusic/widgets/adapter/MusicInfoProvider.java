/*
 * Queries the media store's external audio table on the caller's thread and turns each row into a
 * MusicRes bound to the given context. Rows without a positive duration are filtered out by the
 * query itself. A query or row read that throws a runtime exception is logged, and the list keeps
 * the rows read before the failure.
 */
package com.obmedex.proads.onlinemusic.widgets.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.MusicRes;

/**
 * The music on the device, from the media store: title, artist, file and length (ms), by title.
 * No media store, or an empty one, gives an empty list.
 */
public class MusicInfoProvider {
    /**
     * The order of these columns fixes the cursor indices 0 to 3 that getList reads.
     */
    private static final String[] PROJECTION = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION};
    private final Context context;

    public MusicInfoProvider(Context context) {
        this.context = context;
    }

    public List<MusicRes> getList() {
        List<MusicRes> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                    MediaStore.Audio.Media.DURATION + " > ?", new String[]{"0"}, MediaStore.Audio.Media.TITLE);
            // query can return null, which ends the loop at once and gives an empty list.
            while (cursor != null && cursor.moveToNext()) {
                MusicRes res = new MusicRes();
                res.setContext(context);
                res.setMusicName(cursor.getString(0));
                // A missing artist is shown as "unknown".
                res.setMusicAuthor(cursor.getString(1) == null ? "unknown" : cursor.getString(1));
                res.setMusicNativePath(cursor.getString(2));
                res.setMusicTotalTime(cursor.getLong(3));
                list.add(res);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            // Closed in finally, so the cursor is also closed when reading a row throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
}
