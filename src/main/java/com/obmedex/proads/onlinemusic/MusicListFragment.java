/*
 * Lists tracks and previews them with a MusicPlayService, looping the part between startTime and
 * endTime. onCreateView starts loadMusic, which reads the list on a worker thread through loadList
 * and builds the adapter through createAdapter back on the main thread; subclasses override these,
 * playPath and the show and clearSelection hooks to supply another list and adapter. The playing
 * state lives in isPlay, startTime, endTime and pauseTime, shared by the ticker, the trim listener
 * and the play, pause and use steps. startPlay must run before play or togglePlay can act, since
 * it creates the service and, after a delay, sets its path.
 */
package com.obmedex.proads.onlinemusic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obmedex.proads.onlinemusic.resources.MusicManager;
import com.obmedex.proads.onlinemusic.resources.MyLinearLayoutManager;
import com.obmedex.proads.onlinemusic.service.MusicPlayService;
import com.obmedex.proads.onlinemusic.view.PlayMusicControllerNewView;
import com.obmedex.proads.onlinemusic.widgets.adapter.MusicInfoProvider;
import com.obmedex.proads.onlinemusic.widgets.adapter.MusicListNewAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import mobi.alriro.ffplayerlib.resource.MusicRes;

/**
 * A list of tracks to preview and pick: the bundled tracks (ASSETS, copied to files under
 * MusicSysConfig.dir so the pick can be opened as a file) or the music on the device (NATIVE,
 * with a first row that opens the system's file picker). A row plays its track; the trim control
 * sets the part that loops and that "use" hands to the StartPlayListener.
 */
public class MusicListFragment extends Fragment {

    /**
     * ASSETS lists bundled tracks copied out of the app's assets; NATIVE lists the device's music
     * plus a picker row.
     */
    public enum MusicType {
        ASSETS, NATIVE
    }

    public interface StartPlayListener {
        void onStartPlay(MusicListFragment fragment);

        void onMusicTime(long startTime, long endTime);

        void onSelectMusicRes(MusicRes musicRes);
    }

    /**
     * Request code tying onActivityResult to the picker started from onSearchMusic.
     */
    private static final int PICK_AUDIO = 1;

    /**
     * Defaults to NATIVE; setMusicType must be called before the view is created to list bundled
     * tracks instead.
     */
    protected MusicType musicType = MusicType.NATIVE;
    protected StartPlayListener startPlayListener;
    protected List<MusicRes> musicResList;
    protected MusicPlayService playService;
    /**
     * Start of the trimmed part; the loop and onScrollPlayAfter return here, and use copies it
     * into the track.
     */
    protected long startTime;
    /**
     * End of the trimmed part; the ticker jumps back to startTime as playback nears it.
     */
    protected long endTime;
    /**
     * Where play resumes: set to the trim start on a new track or start change, and to the current
     * play time on pause.
     */
    protected long pauseTime;
    /**
     * True while a preview should be playing; the ticker and startPlay's delayed step check it.
     */
    protected boolean isPlay;
    protected final Handler handler = new Handler();
    protected View rootView;
    protected RecyclerView recyclerView;
    private MusicListNewAdapter adapter;

    /** Every 500 ms while playing: shows the time and loops the trimmed part. */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (isPlay && playService != null) {
                long now = playService.getPlayTime();
                showPlayTime(now);
                // The 550 margin is larger than the 500 ms tick, so the jump back happens before a
                // tick could pass the end. Example: endTime 30000 seeks back once the play time
                // reaches 29450.
                if (now >= endTime - 550) {
                    playService.seekTo(startTime);
                }
            }
            // Reposts itself even when nothing plays, so it keeps running from onResume until
            // onPause or onDestroyView removes it.
            handler.postDelayed(this, 500);
        }
    };

    /**
     * Dragging a trim edge pauses, releasing restarts from the trim start, and each edge change
     * goes to the listener.
     */
    protected final PlayMusicControllerNewView.OnMusicPlayControllerListener controllerListener = new PlayMusicControllerNewView.OnMusicPlayControllerListener() {
        @Override
        public void onScrollPlayBefore() {
            pause();
        }

        @Override
        public void onScrollChangePlayTime(long curTime) {
        }

        @Override
        public void onScrollPlayAfter() {
            // Resumes from the trim start rather than where dragging paused, so the preview begins
            // at the new edge.
            pauseTime = startTime;
            play();
        }

        @Override
        public void onStartTime(long time) {
            startTime = time;
            // A moved start edge also becomes the resume point for the next play.
            pauseTime = time;
            if (startPlayListener != null) {
                startPlayListener.onMusicTime(startTime, endTime);
            }
        }

        @Override
        public void onEndTime(long time) {
            endTime = time;
            if (startPlayListener != null) {
                startPlayListener.onMusicTime(startTime, endTime);
            }
        }
    };

    public void setMusicType(MusicType musicType) {
        this.musicType = musicType;
    }

    public void setStartPlayListener(StartPlayListener listener) {
        this.startPlayListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_music_list, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        loadMusic();
        return rootView;
    }

    /** Reads the list off the main thread and shows it. */
    protected void loadMusic() {
        // Taken on the main thread while the fragment is attached; the worker uses it even if the
        // fragment detaches meanwhile.
        final Context context = getContext().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<MusicRes> list = loadList(context);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The view may be gone by the time the list is read; the result is then
                        // dropped.
                        if (getView() == null) {
                            return;
                        }
                        musicResList = list;
                        rootView.findViewById(R.id.no_music).setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                        // createAdapter reads musicResList, so the list must be set before this
                        // line.
                        recyclerView.setAdapter(createAdapter());
                    }
                });
            }
        }).start();
    }

    protected List<MusicRes> loadList(Context context) {
        if (musicType == MusicType.NATIVE) {
            return new MusicInfoProvider(context).getList();
        }
        // "None" and "More" carry no track.
        List<MusicRes> list = new ArrayList<>();
        for (MusicRes res : MusicManager.getInstance(context).getResList()) {
            // Entries without an assets path are skipped, and a failed copy also drops the track,
            // so only tracks with a file to play are listed.
            if (!TextUtils.isEmpty(res.getMusicAssetsPath()) && copyAsset(context, res)) {
                list.add(res);
            }
        }
        return list;
    }

    private static boolean copyAsset(Context context, MusicRes res) {
        File file = new File(res.getMusicNativePath());
        // A non-empty file from an earlier copy is reused; a missing file has length 0 and is
        // copied.
        if (file.length() > 0) {
            return true;
        }
        file.getParentFile().mkdirs();
        // Copying under a .tmp name and renaming at the end means a half-written copy never passes
        // the length check above.
        File temp = new File(file.getPath() + ".tmp");
        try (InputStream in = context.getAssets().open(res.getMusicAssetsPath());
             OutputStream out = new FileOutputStream(temp)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // Closed before the rename so all bytes are in the file; the second close from
            // try-with-resources has no further effect.
            out.close();
            return temp.renameTo(file);
        } catch (Exception e) {
            e.printStackTrace();
            temp.delete();
            return false;
        }
    }

    protected RecyclerView.Adapter createAdapter() {
        adapter = new MusicListNewAdapter(getContext(), musicResList, musicType);
        adapter.setListener(new MusicListNewAdapter.MusicAdapterListener() {
            @Override
            public void startPlayMusicRes(MusicRes musicRes) {
                startPlay(musicRes);
            }

            @Override
            public void stopPlayMusicRes(MusicRes musicRes) {
                stopPlay();
            }

            @Override
            public void clickPlayButton(View view) {
                togglePlay();
            }

            @Override
            public boolean isPlay() {
                return isPlay;
            }

            @Override
            public void onSearchMusic() {
                // Opens the system picker for any openable audio; the choice comes back to
                // onActivityResult under PICK_AUDIO.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("audio/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, PICK_AUDIO);
            }

            @Override
            public void use(MusicRes musicRes) {
                MusicListFragment.this.use(musicRes);
            }
        });
        adapter.setOnMusicPlayControllerListener(controllerListener);
        return adapter;
    }

    /** The file or address the preview plays. */
    protected String playPath(MusicRes res) {
        // The default plays the local file; subclasses may return another source.
        return res.getMusicNativePath();
    }

    protected void startPlay(final MusicRes res) {
        // One service is reused across tracks; whatever it was playing stops before the new track.
        if (playService == null) {
            playService = new MusicPlayService(getContext());
        } else {
            playService.stop();
        }
        // A new track starts untrimmed, from 0 to its total time.
        startTime = 0;
        pauseTime = 0;
        endTime = res.getMusicTotalTime();
        showTotalTime(endTime);
        isPlay = true;
        if (startPlayListener != null) {
            startPlayListener.onStartPlay(this);
            startPlayListener.onMusicTime(startTime, endTime);
        }
        // The path is set 200 ms later and only if still playing, so a stopPlay within that gap
        // cancels the start.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isPlay) {
                    return;
                }
                playService.setCurrentMusicPath(playPath(res));
                play();
            }
        }, 200);
    }

    protected void stopPlay() {
        isPlay = false;
        if (playService != null) {
            playService.stop();
        }
    }

    protected void togglePlay() {
        // Before startPlay's delayed step has set a path there is nothing to toggle.
        if (playService == null || playService.getCurrentMusicPath() == null) {
            return;
        }
        if (playService.isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    protected void play() {
        if (playService == null) {
            return;
        }
        // Resumes at pauseTime: the last pause point, or the trim start after a drag or a new
        // track.
        playService.keepOn();
        playService.seekTo(pauseTime);
        isPlay = true;
        showPlaying(true);
    }

    protected void pause() {
        if (playService == null) {
            return;
        }
        playService.pause();
        // Read after pausing, so the next play resumes at the same point.
        pauseTime = playService.getPlayTime();
        isPlay = false;
        showPlaying(false);
    }

    /** Stops the preview and closes the playing row. */
    public void stop() {
        // Stops playback first, then closes the adapter's playing row.
        stopPlay();
        clearSelection();
    }

    /** Hands the track with its trimmed part to the listener. */
    protected void use(MusicRes res) {
        // stop leaves startTime and endTime unchanged, so the trimmed part chosen while previewing
        // is what the track receives.
        stop();
        res.setStartTime(startTime);
        res.setEndTime(endTime);
        if (startPlayListener != null) {
            startPlayListener.onSelectMusicRes(res);
        }
    }

    protected void showTotalTime(long time) {
        if (adapter != null) {
            adapter.setTotalTimeStr(time);
        }
    }

    protected void showPlayTime(long time) {
        if (adapter != null) {
            adapter.setNowPlayTime(time);
        }
    }

    protected void showPlaying(boolean playing) {
        if (adapter == null) {
            return;
        }
        if (playing) {
            adapter.setPauseImg();
        } else {
            adapter.setPlayImg();
        }
    }

    protected void clearSelection() {
        if (adapter != null) {
            adapter.cancelPlay();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other requests, a cancel, a result without a URI, and a result that arrives
        // before the list has loaded.
        if (requestCode != PICK_AUDIO || resultCode != Activity.RESULT_OK || data == null || data.getData() == null
                || musicResList == null) {
            return;
        }
        MusicRes res = pickedMusic(data.getData());
        // The picked track goes to the top, is marked as the playing row and starts at once.
        musicResList.add(0, res);
        recyclerView.getAdapter().notifyDataSetChanged();
        rootView.findViewById(R.id.no_music).setVisibility(View.GONE);
        adapter.setPlayPos(0);
        startPlay(res);
    }

    /** The picked track's file, from the media store's data column when it has one. */
    private MusicRes pickedMusic(Uri uri) {
        // Falls back to the URI's string form when the data column is missing, empty or the query
        // throws.
        String path = uri.toString();
        try (Cursor cursor = getContext().getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                path = cursor.getString(0);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        MusicRes res = new MusicRes();
        res.setContext(getContext());
        // Only the last extension is removed: "song.live.mp3" becomes "song.live".
        res.setMusicName(new File(path).getName().replaceFirst("\\.[^.]*$", ""));
        res.setMusicAuthor("unknown");
        res.setMusicNativePath(path);
        // A separate service only reads the duration, which startPlay later uses as the initial
        // endTime; it is stopped before returning.
        MusicPlayService probe = new MusicPlayService(getContext());
        probe.setCurrentMusicPath(path);
        probe.prepare();
        res.setMusicTotalTime(probe.getDuration());
        probe.stop();
        return res;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts the ticker once; onPause removes it, so resumes do not stack tickers.
        handler.post(ticker);
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(ticker);
        // Leaving the screen stops the preview and closes the playing row.
        stop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the ticker, a pending delayed start and any list result still waiting on the
        // handler.
        handler.removeCallbacksAndMessages(null);
        stopPlay();
    }
}
