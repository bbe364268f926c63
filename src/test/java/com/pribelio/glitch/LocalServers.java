package com.pribelio.glitch;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obmedex.proads.giphy.utils.GiphyUrlKey;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import localserver.GifSearchServer;
import localserver.MusicListServer;

/**
 * Points the online music list and the GIF search at local servers (stubs/localserver) on
 * 127.0.0.1 and a free port, serving the given folders. The start command does it for
 * -Dapp.musicFolder=DIR and -Dapp.gifFolder=DIR; the tests call it directly.
 */
public final class LocalServers {

    /** Serves a folder of audio files and points the page URLs of OnlineMusicFragment at it. */
    public static MusicListServer music(File folder) throws Exception {
        MusicListServer server = new MusicListServer(folder);
        String base = server.start(0);
        Class<?> fragment = Class.forName("com.obmedex.proads.onlinemusic.OnlineMusicFragment");
        for (int i = 1; i <= 11; i++) {
            Field url = fragment.getField("url" + i);
            url.set(null, ((String) url.get(null)).replaceFirst("^https?://[^/]+", base));
        }
        return server;
    }

    /** Serves a folder of GIF files and points the GIF search at it. */
    public static GifSearchServer gifs(File folder) throws Exception {
        GifSearchServer server = new GifSearchServer(folder);
        GiphyUrlKey.url = server.start(0) + "/v1/";
        return server;
    }

    /** Starts the servers the settings name; true when there is one. */
    static boolean startFromSettings() throws Exception {
        String music = System.getProperty("app.musicFolder", "");
        String gifs = System.getProperty("app.gifFolder", "");
        if (!music.isEmpty()) {
            music(new File(music));
        }
        if (!gifs.isEmpty()) {
            gifs(new File(gifs));
        }
        return !music.isEmpty() || !gifs.isEmpty();
    }

    /** Gives the servers' answers (other threads, real time) 3 s to arrive and be shown. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Runs the main looper, its clock going with real time, until the condition holds (answers
     * come on other threads), at most about 30 s.
     */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
