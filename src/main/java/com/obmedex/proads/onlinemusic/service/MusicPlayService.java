package com.obmedex.proads.onlinemusic.service;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

/**
 * Plays one track at a time for the music lists' previews: a file path, a content Uri or an
 * http(s) address. Times are in milliseconds. A track that cannot be opened leaves the service
 * stopped.
 */
public class MusicPlayService {
    private static final String TAG = "MusicPlayService";
    private final Context context;
    private MediaPlayer player;
    private String currentMusicPath;

    public MusicPlayService(Context context) {
        this.context = context;
    }

    /**
     * Sets the track to play next; the one loaded before is released.
     */
    public void setCurrentMusicPath(String path) {
        stop();
        currentMusicPath = path;
    }

    public String getCurrentMusicPath() {
        return currentMusicPath;
    }

    /**
     * Opens the current track without starting it, so its duration can be read.
     */
    public void prepare() {
        if (player != null || currentMusicPath == null) {
            return;
        }
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(context, Uri.parse(currentMusicPath));
            mediaPlayer.prepare();
            player = mediaPlayer;
        } catch (Exception e) {
            Log.e(TAG, "cannot play " + currentMusicPath, e);
            mediaPlayer.release();
        }
    }

    /**
     * Opens the current track if needed and plays it from the start.
     */
    public void start() {
        prepare();
        if (player != null) {
            player.seekTo(0);
            player.start();
        }
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
        }
    }

    /**
     * Goes on playing from where it paused (or opens the track again after stop()).
     */
    public void keepOn() {
        prepare();
        if (player != null && !player.isPlaying()) {
            player.start();
        }
    }

    public void stop() {
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public int getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    public int getPlayTime() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    public void seekTo(long time) {
        if (player != null) {
            player.seekTo((int) time);
        }
    }
}
