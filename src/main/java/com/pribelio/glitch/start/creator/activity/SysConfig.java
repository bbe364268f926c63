/*
 * Holds app-wide constants and mutable static flags that several screens read, plus helpers that
 * build storage paths under external storage and judge screen size. The flags start false and are
 * set elsewhere; for example, SpeedActivity checks isArabic to mirror its back icon.
 */
package com.pribelio.glitch.start.creator.activity;

import android.os.Environment;

import com.pribelio.glitch.start.creator.application.VideoApplication;

import java.io.File;

import mobi.alriro.ffplayerlib.player.AppContextHolder;

import nobo.svideop.lib.sysutillib.DisplayUtil;

public class SysConfig {
    public static final String SYSCONFIG_TAG = "sysconfig";
    public static final String HASHTAG_TAG = "hashtag";
    public static final String FACEBOOK_WM = "YOUR_PLACEMENT_ID";
    public static final String FACEBOOK_SHARE = "YOUR_PLACEMENT_ID";
    public static final String FACEBOOK_STUDIO = "YOUR_PLACEMENT_ID";
    public static final String FACEBOOK_GALLERY = "YOUR_PLACEMENT_ID";
    public static final String FACEBOOK_DRAFT_GALLERY = "YOUR_PLACEMENT_ID";
    public static final String FACEBOOK_REVERSE = "YOUR_PLACEMENT_ID";

    public static final String ADMOIB_WM = "ca-app-pub-3940256099942544/2247696110";
    public static final String ADMOIB_SHARE = "ca-app-pub-3940256099942544/2247696110";
    public static final String ADMOIB_STUDIO = "ca-app-pub-3940256099942544/2247696110";
    public static final String ADMOIB_GALLERY = "ca-app-pub-3940256099942544/2247696110";
    public static final String ADMOIB_DRAFT_GALLERY = "ca-app-pub-3940256099942544/2247696110";
    public static final String ADMOIB_MAIN = "ca-app-pub-3940256099942544/2247696110";


    public static final String   NATIVE_BANNER_ID  = "YOUR_NATIVE_BANNER_ID";
    public static final String   SPLASH_ID  = "YOUR_SPLASH_ID";
    public static final String   REWARD_VIDEO_ID  = "YOUR_REWARD_VIDEO_ID";
    public static final String FILE_PROVIDER = "com.pribelio.glitch.start.creator.fileprovider";
    public static final String MOPUB_STUDIO = "YOUR_MOPUB_AD_UNIT_ID";
    public static final String APP_ID = "YOUR_APP_ID";

    /**
     * Plain static flags, not synchronized, so they are meant to be set and read on one thread.
     */
    public static boolean isShowHomeAd;
    public static boolean isChina;
    //是否阿拉伯
    public static boolean isArabic;

    public static boolean DRAFT_IS_REF;
    public static boolean isDraftIsSelest;
    public static boolean WORK_IS_REF;
    public static boolean isWorkIsSelest;



    /**
     * Builds the app's folder by adding AppContextHolder.rootDirName under the external storage
     * directory, and returns null when that directory is null.
     */
    public static String getRootPath(){
        File dir = Environment.getExternalStorageDirectory();

        if(dir != null){
            return dir.getAbsolutePath()+"/"+ AppContextHolder.rootDirName;
        }

        return null;
    }

    /**
     * Music goes in the .music folder inside the root path, with a trailing slash so a file name
     * can be appended directly.
     */
    public static String getMusicPath(){

        return getRootPath()+"/.music/";
    }

    /**
     * A screen width of 480 pixels or less counts as a small screen.
     */
    public static boolean isMinScreen(){
        return DisplayUtil.getScreenWidth(VideoApplication.context)<=480;
    }
}
