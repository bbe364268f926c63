/*
 * Lists the user's own stickers, saved as files in a diySticker folder on external storage, for a
 * picker that reads them through the WBManager methods. For the DIY type, the constructor scans
 * the folder once and turns each non-empty file into a sticker, sorted newest first. Later, addRes
 * puts a newly made sticker from StickerSwap at the front, and removeRes deletes both the file and
 * its entry. Entries are addressed by list position, so indexes shift after each add or remove.
 */
package com.pribelio.glitch.start.creator.resources;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.pribelio.glitch.start.creator.type.StickerTypeEnum;
import com.pribelio.glitch.start.creator.utils.StickerSwap;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.ffplayerlib.resource.ImgStickerRes;

import nobo.svideop.lib.resource.WBRes;
import nobo.svideop.lib.resource.manager.WBManager;
import nobo.svideop.lib.sysutillib.DisplayUtil;

public class DiyStickerAssetsManager implements WBManager {
    private Context mContext;
    /**
     * Stays null when the constructor gets a null type, and the count and lookup methods then
     * throw. For any other type that is not DIY, it is created empty.
     */
    private List<ImgStickerRes> resList;

    public DiyStickerAssetsManager(Context context, StickerTypeEnum stickerTypeEnum) {
        mContext = context;
        if (stickerTypeEnum == null) return;

        resList = new ArrayList<>();
        if (stickerTypeEnum == StickerTypeEnum.DIY) {
            initListFromNative();
        }
    }

    private void initListFromNative() {
        String APP_NAME = AppContextHolder.appName;
        // The folder is the external storage root, then the app name, then diySticker; if it is
        // missing or is not a directory, the list stays empty.
        String path = Environment.getExternalStorageDirectory().getPath();
        File stickerDir = new File(path + "/" + APP_NAME + "/diySticker");
        if (stickerDir.isDirectory()) {
            File[] files = stickerDir.listFiles();
            // listFiles gives null on an I/O error, in which case the method returns before
            // logging.
            if (files == null) return;
            // Each sticker is shown at half the screen width, rounded; a 1080-pixel screen gives
            // 540.
            int showWidth = Math.round(DisplayUtil.getScreenWidth(mContext) * 0.5f);
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                // Zero-length files are deleted instead of listed.
                if (file != null && file.length() != 0) {
                    String absoluteStickerPath = file.getAbsolutePath();
                    String fileName = absoluteStickerPath.substring(absoluteStickerPath.lastIndexOf("/") + 1);
                    long time;
                    try {
                        // The add time is the number between the first underscore and the first
                        // dot of the file name, so "diy_12345.png" gives 12345; without an
                        // underscore, the number starts at the front of the name. Any failure,
                        // such as a missing dot or a part that is not a number, uses the current
                        // time, which sorts that sticker first.
                        time = Long.valueOf(fileName.substring(fileName.indexOf("_") + 1, fileName.indexOf(".")));
                    } catch (Exception e) {
                        time = System.currentTimeMillis();
                    }
                    ImgStickerRes imgStickerRes = new ImgStickerRes();
                    imgStickerRes.setContext(mContext);
                    imgStickerRes.setName(fileName);
                    // Image and icon both point at the same absolute file path, marked with the
                    // CACHE location type.
                    imgStickerRes.setImageType(WBRes.LocationType.CACHE);
                    imgStickerRes.setIconType(WBRes.LocationType.CACHE);
                    imgStickerRes.setImageFileName(absoluteStickerPath);
                    imgStickerRes.setIconFileName(absoluteStickerPath);
                    imgStickerRes.setGroupName("diySticker");
                    imgStickerRes.setShowWidth(showWidth);
                    imgStickerRes.setAddTime(time);
                    resList.add(imgStickerRes);
                } else {
                    file.delete();
                }
            }

            // Sorted newest first by add time; an exception from the sort is printed, and the list
            // is kept as it stands.
            if (resList.size() > 1) {
                SortComparator sortComparator = new SortComparator();
                try {
                    Collections.sort(resList, sortComparator);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        Log.i("DiyStickerAssetsManager", "initData: " + resList.size());
    }

    /**
     * Takes only the first entry of StickerSwap.resList and inserts it at index 0, keeping the
     * newest-first order. A null or empty shared list, or a null first entry, adds nothing, and no
     * file is written here.
     */
    public void addRes() {
        if (StickerSwap.resList != null) {
            if (StickerSwap.resList.size() > 0) {
                ImgStickerRes imgStickerRes = StickerSwap.resList.get(0);
                if (imgStickerRes != null) {
                    resList.add(0, imgStickerRes);
                }
            }
        }
    }

    @Override
    public int getCount() {
        Log.i("DiyStickerAssetsManager", "getCount: " + resList.size());
        return resList.size();
    }

    @Override
    public WBRes getRes(int id) {
        return resList.get(id);
    }

    @Override
    public WBRes getRes(String name) {
        for (int i = 0; i < resList.size(); i++) {
            WBRes bR = resList.get(i);
            if (bR.getName().compareTo(name) == 0) {
                return bR;
            }
        }
        return null;
    }

    @Override
    public boolean isRes(String name) {
        return false;
    }

    /**
     * An index at or past the end is ignored, and a negative one throws from the list. The file
     * path is read before the entry is removed; the file is deleted if it exists, and a
     * media-scanner broadcast is sent for that path so the system rescans it.
     */
    public void removeRes(int index) {
        if (index < resList.size()) {
            File file = new File(resList.get(index).getImageFileName());
            if (file.exists()) {
                file.delete();
            }
            // 通知系统扫描该文件
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            mContext.sendBroadcast(intent);

            resList.remove(index);
        }
    }

    /**
     * Orders by add time, larger first, so newer stickers come before older ones; equal times
     * compare as 0.
     */
    private class SortComparator implements Comparator<ImgStickerRes> {
        @Override
        public int compare(ImgStickerRes imgStickerRes1, ImgStickerRes imgStickerRes2) {
            long result1 = imgStickerRes1.getAddTime(),result2 = imgStickerRes2.getAddTime();
            if (result1 > result2) {
                return -1;
            } else if(result1 < result2){
                return 1;
            } else if(result1 == result2) {
                return 0;
            }
            return 0;
        }
    }
}
