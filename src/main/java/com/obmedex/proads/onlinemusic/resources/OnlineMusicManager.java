/*
 * Scans the app's onlineMusic folder on external storage once, on the first getInstance call, and
 * keeps a process-wide list of playable local tracks. Each non-empty file that
 * MediaMetadataRetriever can open and that reports a duration becomes an item named after its file
 * name, with its artist tag or "unknown" as author. After the scan, only addListdata, which
 * appends from OnlineMusicSwap.resList, and deletListdata, which removes by index, change the
 * list.
 */
package com.obmedex.proads.onlinemusic.resources;

import android.media.MediaMetadataRetriever;
import android.os.Environment;

import com.obmedex.proads.onlinemusic.utils.OnlineMusicSwap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.ffplayerlib.resource.MusicRes;

import nobo.svideop.lib.resource.WBRes;
import nobo.svideop.lib.resource.manager.WBManager;

public class OnlineMusicManager implements WBManager {

    private static OnlineMusicManager manager;
    private List<MusicRes> resList = new ArrayList<>();

    private OnlineMusicManager() {
        // One retriever is reused for every file and released in the finally block, even when the
        // scan throws.
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
        String folderName = AppContextHolder.folderName;
        String rootPath = Environment.getExternalStorageDirectory().getPath();
        File file = new File(rootPath + "/" + folderName + "/onlineMusic");
        if (file.isDirectory()) {
            int i = 0;
            File files[] = file.listFiles();
            if (files != null) {
                for (i = 0; i < files.length; i++) {
                    File itemFile = files[i];
                    // Zero-length entries are deleted rather than listed.
                    if (itemFile != null && itemFile.length() != 0) {
                        String filePath = itemFile.getAbsolutePath();
                        String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                        try {
                            // Files the retriever cannot open throw a RuntimeException and are
                            // skipped without stopping the scan.
                            retr.setDataSource(filePath);
                        } catch (RuntimeException e) {
                            continue;
                        }
                    /*
                    要获取时长，调用extractMetadata()方法并传入参数
                    MediaMetadataRetriever.METADATA_KEY_DURATION
                    */
                        String duration = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        // A file that opens but reports no duration is left out of the list but
                        // not deleted.
                        if (duration == null) {
                            continue;
                        }
                        String auth = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                        // The duration string is in milliseconds and is parsed as a long, e.g.
                        // "183000" for a three-minute track.
                        resList.add(initItem(fileName, auth == null ? "unknown" : auth, filePath, Long.parseLong(duration)));
                    } else {
                        itemFile.delete();
                    }
                }
            }
        }
        } finally {
            // Release failures are swallowed so they cannot hide an exception thrown by the scan.
            try {
                retr.release();
            } catch (Exception e) {
            }
        }
    }

    public static OnlineMusicManager getInstance() {
        if (manager == null) {
            manager = new OnlineMusicManager();
        }
        return manager;
    }

    private MusicRes initItem(String name, String auth, String nativePath, long time) {
        MusicRes item = new MusicRes();
        item.setMusicName(name);
        item.setMusicAuthor(auth);
        item.setMusicNativePath(nativePath);
        item.setMusicTotalTime(time);
        return item;
    }

    @Override
    public boolean isRes(String s) {
        return false;
    }

    @Override
    public int getCount() {
        return resList.size();
    }

    @Override
    public WBRes getRes(int i) {
        return resList.get(i);
    }

    @Override
    public WBRes getRes(String s) {
        return null;
    }

    public List<MusicRes> getResList() {
        return resList;
    }

    /**
     * Only index 0 of the shared swap list is added, and only when it is non-null; calling this
     * twice without changing the swap list adds the same entry twice.
     */
    public void addListdata() {
        if (OnlineMusicSwap.resList != null && OnlineMusicSwap.resList.size() > 0) {
            MusicRes musicRes = OnlineMusicSwap.resList.get(0);
            if (musicRes != null) {
                resList.add(musicRes);
            }
        }
    }

    public void deletListdata(int position) {
        // Positions at or beyond the size are ignored, while a negative position still reaches
        // remove and throws IndexOutOfBoundsException.
        if (position < resList.size())
            resList.remove(position);
    }

}
