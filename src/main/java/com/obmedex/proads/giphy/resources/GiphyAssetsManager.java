/*
 * Builds the list of saved GIF stickers from the .giphy folder on external storage and serves it
 * through the WBManager lookups. The constructor fills the list only for the GIPHY type, and
 * getInstance keeps one shared instance built on the application context. initListFromNative
 * clears and refills the list, so it must run again to pick up a newly saved GIF. removeRes drops
 * an entry and deletes its file together, which keeps list indexes and the folder in step.
 */
package com.obmedex.proads.giphy.resources;

import android.content.Context;
import android.os.Environment;

import com.obmedex.proads.giphy.mementos.GiphyType;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.ffplayerlib.resource.GifStickerRes;

import nobo.svideop.lib.resource.WBRes;
import nobo.svideop.lib.resource.manager.WBManager;
import nobo.svideop.lib.sysutillib.DisplayUtil;

/**
 * The GIFs picked in GiphyActivity, read from <storage>/<appName>/.giphy, newest first, as GIF
 * stickers shown at a sixth of the screen width.
 */
public class GiphyAssetsManager implements WBManager {
    /**
     * Created lazily by getInstance and never replaced, so a later call with another context still
     * returns the first instance.
     */
    private static GiphyAssetsManager instance;
    private final Context context;
    private final List<GifStickerRes> resList = new ArrayList<>();

    public GiphyAssetsManager(Context context, GiphyType type) {
        this.context = context;
        if (type == GiphyType.GIPHY) {
            initListFromNative();
        }
    }

    public static GiphyAssetsManager getInstance(Context context) {
        if (instance == null) {
            // Holding the application context rather than the caller's keeps the static field from
            // referencing an activity.
            instance = new GiphyAssetsManager(context.getApplicationContext(), GiphyType.GIPHY);
        }
        return instance;
    }

    /** Reads the folder again. */
    public void initListFromNative() {
        // Clearing first makes a reread replace the list rather than append to it; a missing or
        // unreadable folder, where listFiles returns null, leaves it empty.
        resList.clear();
        File[] files = new File(Environment.getExternalStorageDirectory().getPath() + "/" + AppContextHolder.appName + "/.giphy")
                .listFiles((dir, name) -> name.endsWith(".gif"));
        if (files == null) {
            return;
        }
        // Newest first: a file modified at 12:00 comes before one modified at 11:00.
        Arrays.sort(files, Comparator.comparingLong(File::lastModified).reversed());
        // Example: a 1080-pixel-wide screen gives 1080 / 6 = 180 pixels per sticker.
        int showWidth = Math.round(DisplayUtil.getScreenWidth(context) / 6f);
        for (File file : files) {
            // Zero-length files are deleted instead of listed.
            if (file.length() == 0) {
                file.delete();
                continue;
            }
            GifStickerRes res = new GifStickerRes();
            res.setContext(context);
            res.setName(file.getName());
            res.setGroupName("giphy");
            res.setGifPath(file.getAbsolutePath());
            res.setImageType(WBRes.LocationType.CACHE);
            res.setImageFileName(file.getAbsolutePath());
            res.setIconType(WBRes.LocationType.CACHE);
            res.setIconFileName(file.getAbsolutePath());
            res.setShowWidth(showWidth);
            resList.add(res);
        }
    }

    /** Deletes the GIF's file and drops it from the list. */
    public void removeRes(int index) {
        // Out-of-range indexes are ignored; the entry leaves the list even if the file delete
        // fails.
        if (index >= 0 && index < resList.size()) {
            new File(resList.remove(index).getImageFileName()).delete();
        }
    }

    @Override
    public int getCount() {
        return resList.size();
    }

    @Override
    public WBRes getRes(int index) {
        // Unlike removeRes, an index outside 0..getCount()-1 throws IndexOutOfBoundsException.
        return resList.get(index);
    }

    @Override
    public WBRes getRes(String name) {
        // Linear search by file name: the first match wins, and null means no sticker has that
        // name.
        for (GifStickerRes res : resList) {
            if (res.getName().equals(name)) {
                return res;
            }
        }
        return null;
    }

    @Override
    public boolean isRes(String name) {
        return getRes(name) != null;
    }
}
