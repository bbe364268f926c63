package com.obmedex.proads.onlinemusic.utils;

import android.graphics.Typeface;

/**
 * Settings of the music pages, set by the application at start: fonts, language and build flags,
 * and the folder the bundled tracks are copied to.
 */
public class MusicSysConfig {
    public static Typeface TextFont;
    public static Typeface TimeFont;
    public static boolean isStarVideo;
    public static boolean isArabic;
    public static boolean isMymovie;
    public static boolean isChina;
    /** Folder, ending in "/", where the bundled tracks are kept as files. */
    public static String dir;
}
