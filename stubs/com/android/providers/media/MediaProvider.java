/*
 * Serves MediaStore queries for external images, video and audio from an in-memory SQLite table,
 * which scan() brings in line with external storage before each query and insert; describe()
 * builds each row from the file, and item URIs open their file.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import mobi.alriro.ffplayerlib.core.AudioGrabber;
import mobi.alriro.ffplayerlib.core.VideoGrabber;

/**
 * Stand-in for the phone's media store (the "media" authority), which Robolectric lacks. It
 * answers the MediaStore queries for external images, video and audio from the files in the
 * emulated external storage: before each call it scans that folder (hidden folders, folders with
 * a .nomedia file and the apps' own Android/ folder left out) into one SQLite table whose ids stay
 * the same for a file, as the phone's files table does. Lengths and sizes come from the native
 * FFmpeg library that the player uses, picture sizes from BitmapFactory. Item URIs open the file.
 * The start harness and the tests register it (Robolectric.setupContentProvider).
 */
public class MediaProvider extends ContentProvider {

    private static final String TABLE = "files";
    private static final String TYPE = MediaStore.Files.FileColumns.MEDIA_TYPE;
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // The table is in memory, so rows and ids last only as long as this object, unlike the
        // real provider's databases on disk.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + TYPE + " INTEGER,"
                + " _data TEXT UNIQUE, _display_name TEXT, title TEXT, mime_type TEXT, _size INTEGER,"
                + " date_added INTEGER, date_modified INTEGER, datetaken INTEGER, duration INTEGER,"
                + " width INTEGER, height INTEGER, orientation INTEGER, bucket_id TEXT,"
                + " bucket_display_name TEXT, album TEXT, artist TEXT)");
        return true;
    }

    /** content://media/external/{images,video,audio}/media[/id] -> media type, or 0. */
    private static int mediaType(Uri uri) {
        List<String> path = uri.getPathSegments();
        // The real provider also serves the files, albums, artists and thumbnails tables; here any
        // URI outside images, video or audio media gives 0, and query then returns null.
        if (path.size() < 3 || !"media".equals(path.get(2))) {
            return 0;
        }
        switch (path.get(1)) {
            case "images":
                return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
            case "video":
                return MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
            case "audio":
                return MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
            default:
                return 0;
        }
    }

    /** The selection of a URI: its media type, its id for an item, then the caller's own. */
    private static String where(Uri uri, String selection, List<String> args, String[] selectionArgs) {
        String where = TYPE + "=?";
        args.add(String.valueOf(mediaType(uri)));
        if (uri.getPathSegments().size() > 3) {
            where += " AND _id=?";
            args.add(uri.getLastPathSegment());
        }
        if (selection != null && !selection.isEmpty()) {
            where += " AND (" + selection + ")";
        }
        if (selectionArgs != null) {
            for (String arg : selectionArgs) args.add(arg);
        }
        return where;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (mediaType(uri) == 0) {
            return null;
        }
        // Storage is rescanned on every query, where the real provider relies on the media scanner
        // to index new files.
        scan();
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, args, selectionArgs);
        Cursor cursor = db.query(TABLE, projection, where, args.toArray(new String[0]), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor cursor = query(uri, new String[]{MediaStore.MediaColumns.MIME_TYPE}, null, null, null)) {
            return cursor != null && uri.getPathSegments().size() > 3 && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int type = mediaType(uri);
        String path = values.getAsString(MediaStore.MediaColumns.DATA);
        if (type == 0 || path == null) {
            return null;
        }
        scan();
        ContentValues row = describe(new File(path), type);
        row.putAll(values);
        long id = idOf(path);
        if (id < 0) {
            id = db.insert(TABLE, null, row);
        } else {
            db.update(TABLE, row, "_id=?", new String[]{String.valueOf(id)});
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        // Unlike the real provider, this drops only the rows: the files stay on disk, no change is
        // notified, and the next scan() lists them again.
        return db.delete(TABLE, where(uri, selection, args, selectionArgs), args.toArray(new String[0]));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        return db.update(TABLE, values, where(uri, selection, args, selectionArgs), args.toArray(new String[0]));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor cursor = query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    private long idOf(String path) {
        try (Cursor cursor = db.query(TABLE, new String[]{"_id"}, "_data=?", new String[]{path}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }

    /** Brings the table in line with the storage: rows of gone files dropped, new files added. */
    private synchronized void scan() {
        Set<String> known = new HashSet<>();
        try (Cursor cursor = db.query(TABLE, new String[]{"_data"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (new File(path).exists()) {
                    known.add(path);
                } else {
                    db.delete(TABLE, "_data=?", new String[]{path});
                }
            }
        }
        File root = Environment.getExternalStorageDirectory();
        File[] top = root.listFiles();
        if (top != null) {
            for (File file : top) {
                if (!"Android".equals(file.getName())) scan(file, known);
            }
        }
    }

    private void scan(File file, Set<String> known) {
        if (file.getName().startsWith(".")) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children == null || new File(file, ".nomedia").exists()) {
                return;
            }
            for (File child : children) scan(child, known);
            return;
        }
        int type = typeOf(mimeOf(file.getName()));
        if (type != 0 && !known.contains(file.getPath())) {
            db.insert(TABLE, null, describe(file, type));
        }
    }

    private static String mimeOf(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
            case "gif":
            case "webp":
            case "bmp":
                return "image/" + ext;
            case "mp4":
            case "webm":
                return "video/" + ext;
            case "3gp":
                return "video/3gpp";
            case "mkv":
                return "video/x-matroska";
            case "mov":
                return "video/quicktime";
            case "mp3":
                return "audio/mpeg";
            case "m4a":
                return "audio/mp4";
            case "aac":
            case "ogg":
            case "flac":
                return "audio/" + ext;
            case "wav":
                return "audio/x-wav";
            default:
                return null;
        }
    }

    private static int typeOf(String mime) {
        if (mime == null) return 0;
        if (mime.startsWith("image/")) return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        if (mime.startsWith("video/")) return MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        return MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
    }

    /** The columns the phone's scanner fills for a file. */
    private static ContentValues describe(File file, int type) {
        ContentValues row = new ContentValues();
        String name = file.getName();
        File folder = file.getParentFile();
        row.put(TYPE, type);
        row.put(MediaStore.MediaColumns.DATA, file.getPath());
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        row.put(MediaStore.MediaColumns.TITLE, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        row.put(MediaStore.MediaColumns.MIME_TYPE, mimeOf(name));
        row.put(MediaStore.MediaColumns.SIZE, file.length());
        // The modification time stands in for the time added, where the real scanner records when
        // it first indexed the file.
        row.put(MediaStore.MediaColumns.DATE_ADDED, file.lastModified() / 1000);
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        row.put(MediaStore.MediaColumns.DATE_TAKEN, file.lastModified());
        // Orientation is always 0 here; the real scanner reads it from the image's EXIF data.
        row.put(MediaStore.MediaColumns.ORIENTATION, 0);
        row.put(MediaStore.MediaColumns.BUCKET_ID, String.valueOf(folder.getPath().toLowerCase(Locale.ROOT).hashCode()));
        row.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, folder.getName());
        long duration = 0;
        try {
            if (type == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getPath(), options);
                row.put(MediaStore.MediaColumns.WIDTH, options.outWidth);
                row.put(MediaStore.MediaColumns.HEIGHT, options.outHeight);
            } else if (type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                VideoGrabber grabber = new VideoGrabber(file.getPath());
                duration = grabber.getLengthInTime() / 1000;
                row.put(MediaStore.MediaColumns.WIDTH, grabber.getImageWidth());
                row.put(MediaStore.MediaColumns.HEIGHT, grabber.getImageHeight());
                grabber.release();
            } else {
                AudioGrabber grabber = new AudioGrabber(file.getPath());
                duration = grabber.getLengthInTime() / 1000;
                grabber.release();
            }
        } catch (Throwable e) {
            // a file the decoders cannot read is listed with no size or length, as a phone lists it
            e.printStackTrace();
        }
        row.put(MediaStore.MediaColumns.DURATION, duration);
        return row;
    }
}
