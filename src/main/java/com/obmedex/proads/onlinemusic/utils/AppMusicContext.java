package com.obmedex.proads.onlinemusic.utils;

import android.content.Context;

/**
 * The application context the music pages use off the UI (the device music query). The
 * application sets it at start.
 */
public class AppMusicContext {
    public static Context context;
}
