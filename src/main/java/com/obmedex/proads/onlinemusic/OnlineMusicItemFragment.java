/*
 * Lists one tab of online tracks and, when one is used, downloads it on a worker thread before
 * handing it to OnlineSoundActivity. loadList builds the rows from the JSON manager, and playPath
 * with isDownloaded chooses between the saved file and the URL. use hands over a saved track at
 * once or starts download, which runs save off the main thread. Progress and the result come back
 * through downloadHandler on the main thread. The downloading flag is read and written only on the
 * main thread and keeps a second download from starting while one runs.
 */
package com.obmedex.proads.onlinemusic;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.obmedex.proads.onlinemusic.resources.OnlineJsonManage;
import com.obmedex.proads.onlinemusic.resources.OnlineMusicManager;
import com.obmedex.proads.onlinemusic.utils.OnlineMusicSwap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.ffplayerlib.resource.MusicRes;

/**
 * One tab of the online music: its tracks play from the network (or from the music folder once
 * downloaded). "Use" first downloads the track into the folder the downloaded page lists, then
 * hands it to the caller.
 */
public class OnlineMusicItemFragment extends MusicListFragment {
    /**
     * Source of the tab's tracks; when it is null, loadList returns an empty list.
     */
    private OnlineJsonManage manager;
    /**
     * Set from download until the result runs on the main thread. While it is set, use starts no
     * other download and progress posts are shown.
     */
    private boolean downloading;
    /** Not cleared with the view, so a finished download is still listed. */
    private final Handler downloadHandler = new Handler();

    /**
     * Builds the tab for one manager's tracks.
     */
    public static OnlineMusicItemFragment getInstance(OnlineJsonManage manager) {
        OnlineMusicItemFragment fragment = new OnlineMusicItemFragment();
        fragment.manager = manager;
        fragment.setMusicType(MusicType.ASSETS);
        return fragment;
    }

    @Override
    protected List<MusicRes> loadList(Context context) {
        List<MusicRes> list = new ArrayList<>();
        // The null check is in the loop condition, so a missing manager gives an empty list
        // instead of an exception.
        for (int i = 0; manager != null && i < manager.getCount(); i++) {
            // Each entry is cast to MusicRes and given the context before it is listed.
            MusicRes res = (MusicRes) manager.getRes(i);
            res.setContext(context);
            list.add(res);
        }
        return list;
    }

    @Override
    protected String playPath(MusicRes res) {
        // A track whose file exists and has content plays from disk; any other track streams from
        // its URL.
        return isDownloaded(res) ? res.getMusicNativePath() : res.getUrLPath();
    }

    private static boolean isDownloaded(MusicRes res) {
        // File.length() returns 0 for a missing file, so a missing file and an empty file both
        // count as not downloaded.
        return res.getMusicNativePath() != null && new File(res.getMusicNativePath()).length() > 0;
    }

    @Override
    protected void use(final MusicRes res) {
        super.use(res);
        // The track is already saved, so it is handed over with no network call.
        if (isDownloaded(res)) {
            ((OnlineSoundActivity) getActivity()).useMusic(res);
        } else if (!downloading) {
            // A tap while a download runs falls through both branches and is ignored.
            download(res);
        }
    }

    private void download(final MusicRes res) {
        // Set before the thread starts, so a second tap on the main thread already sees it.
        downloading = true;
        // Marks the row as busy, which the list can show.
        res.setDownloadIng(true);
        // Shows 0% before any byte arrives.
        showProgress(getString(R.string.music_downloading, 0));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Built before the file exists, so the folder scan does not list it twice.
                OnlineMusicManager.getInstance();
                // Network and disk work run here on the worker thread. save returns false on any
                // failure and never throws.
                final boolean done = save(res);
                // The result is posted to the main thread because it changes the row, the shared
                // lists and the view.
                downloadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        downloading = false;
                        res.setDownloadIng(false);
                        // On success the track is marked finished and passed to the downloaded
                        // list through OnlineMusicSwap. This runs before the isAdded check, so the
                        // list gets the track even after this fragment is gone.
                        if (done) {
                            res.setFinsh(true);
                            OnlineMusicSwap.resList = Collections.singletonList(res);
                            OnlineMusicManager.getInstance().addListdata();
                        }
                        // A detached fragment has no activity or view to update.
                        if (!isAdded()) {
                            return;
                        }
                        // null hides the progress text after a success; after a failure the
                        // failure message stays visible.
                        showProgress(done ? null : getString(R.string.music_download_failed));
                        if (done) {
                            ((OnlineSoundActivity) getActivity()).useMusic(res);
                        }
                    }
                });
            }
        }).start();
    }

    /** Writes the track to <storage>/<folderName>/onlineMusic/<name>.mp3. */
    private boolean save(final MusicRes res) {
        // Target folder on external storage. It is created only after a successful response.
        File folder = new File(Environment.getExternalStorageDirectory().getPath() + "/" + AppContextHolder.folderName + "/onlineMusic");
        File file = new File(folder, res.getMusicName() + ".mp3");
        // Bytes go to a .part file first, so an interrupted download never leaves a file with the
        // .mp3 name.
        File part = new File(folder, res.getMusicName() + ".part");
        Request request = new Request.Builder().url(res.getUrLPath()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // The canonical-path test rejects a track name that resolves outside the folder, for
            // example one containing "../". A response whose status is not successful also fails.
            if (!file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator) || !response.isSuccessful()) {
                return false;
            }
            folder.mkdirs();
            ResponseBody body = response.body();
            // contentLength is -1 when the server sends no length, and then no percentage is
            // posted.
            long total = body.contentLength();
            long read = 0;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    read += n;
                    if (total > 0) {
                        // Percent done, worked in long before the cast. For example, 409600 of
                        // 1638400 bytes gives 25.
                        final int progress = (int) (read * 100 / total);
                        res.setDownloadProgress(progress);
                        downloadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Posts that arrive after the result has cleared downloading are
                                // dropped, so they cannot overwrite the final text.
                                if (downloading && isAdded()) {
                                    showProgress(getString(R.string.music_downloading, progress));
                                }
                            }
                        });
                    }
                }
            }
            // Only a complete file takes the final name, and a failed rename counts as a failed
            // download.
            if (!part.renameTo(file)) {
                return false;
            }
            // Setting the path is what makes isDownloaded and playPath use the file from now on.
            res.setMusicNativePath(file.getPath());
            return true;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // Removes the partial file after an I/O or runtime failure.
            part.delete();
            return false;
        }
    }

    private void showProgress(String text) {
        // The view can already be gone, for example when a download finishes after the view was
        // destroyed.
        if (rootView == null) {
            return;
        }
        TextView progress = (TextView) rootView.findViewById(R.id.txt_download_progress);
        progress.setText(text);
        progress.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }
}
