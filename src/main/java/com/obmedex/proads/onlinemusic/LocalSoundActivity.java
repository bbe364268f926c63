/*
 * Shows the device's audio files in a list, previews a chosen track in a loop between adjustable
 * start and end times, and hands the chosen track back by cloning it into
 * OnlineSoundActivity.musicRes and finishing with result code 1. onCreate sets up the list and
 * handler, then loadMusic fetches tracks on a worker thread and posts runnable, which builds the
 * adapter and wires its listeners on the main thread. A file can also be picked through the system
 * picker; onActivityResult turns its URI into a path, puts it first in the list and starts playing
 * it. A timer started in onStart polls the play position every 500 ms to update the UI and loop
 * the preview. The listeners, the timer and the play/pause/stop helpers all share startTime,
 * endTime, pauseTime, isPlay, isStart and the lazily created playService.
 */
package com.obmedex.proads.onlinemusic;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obmedex.proads.onlinemusic.resources.MyLinearLayoutManager;
import com.obmedex.proads.onlinemusic.service.MusicPlayService;
import com.obmedex.proads.onlinemusic.utils.AppMusicContext;
import com.obmedex.proads.onlinemusic.view.PlayMusicControllerNewView;
import com.obmedex.proads.onlinemusic.widgets.adapter.MusicInfoProvider;
import com.obmedex.proads.onlinemusic.widgets.adapter.MusicListNewAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import androidx.recyclerview.widget.RecyclerView;

import mobi.alriro.ffplayerlib.resource.MusicRes;

public class LocalSoundActivity extends Activity {
    private MusicListNewAdapter adapter;
    /**
     * End of the preview window, in the play service's time units; the timer seeks back to
     * startTime when playback gets within 550 of it.
     */
    private long endTime;
    private Handler handler;
    /**
     * True while audio should be sounding; the adapter reads it through isPlay() and the timer
     * only polls while it is set.
     */
    private boolean isPlay;
    /**
     * True once a path has been handed to playService and start() called, so stop() only stops a
     * service that was really started.
     */
    private boolean isStart;
    private List<MusicRes> musicResList;
    private MusicListFragment.MusicType musicType;
    /**
     * Position that play() seeks to, updated by pause() and reset to the window start on new
     * tracks or after the start handle moves.
     */
    private long pauseTime;
    private MusicPlayService playService;
    private RecyclerView recyclerView;
    private long startTime;
    private Timer timer;
    /**
     * Runs on the main thread through handler, after loadMusic and again after each picked file,
     * and builds a fresh adapter over musicResList each time. An empty or null list shows the
     * no_music view and is replaced by an empty ArrayList, so the adapter never gets null and
     * later adds have a list to go into.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (LocalSoundActivity.this.musicResList == null || LocalSoundActivity.this.musicResList.size() <= 0) {
                LocalSoundActivity.this.findViewById(R.id.no_music).setVisibility(View.VISIBLE);
                LocalSoundActivity.this.musicResList = new ArrayList();
            }
            LocalSoundActivity.this.musicType = MusicListFragment.MusicType.NATIVE;
            LocalSoundActivity.this.adapter = new MusicListNewAdapter(LocalSoundActivity.this, LocalSoundActivity.this.musicResList, LocalSoundActivity.this.musicType);
            LocalSoundActivity.this.recyclerView.setAdapter(LocalSoundActivity.this.adapter);
            LocalSoundActivity.this.adapter.setListener(new MusicListNewAdapter.MusicAdapterListener() {
                @Override // com.obmedex.proads.onlinemusic.widgets.adapter.MusicListNewAdapter.MusicAdapterListener
                public void startPlayMusicRes(final MusicRes musicRes) {
                    if (LocalSoundActivity.this.playService == null) {
                        LocalSoundActivity.this.playService = new MusicPlayService(LocalSoundActivity.this);
                    } else {
                        LocalSoundActivity.this.playService.stop();
                    }
                    LocalSoundActivity.this.startTime = 0L;
                    LocalSoundActivity.this.pauseTime = 0L;
                    LocalSoundActivity.this.endTime = musicRes.getMusicTotalTime();
                    LocalSoundActivity.this.adapter.setTotalTimeStr(musicRes.getMusicTotalTime());
                    LocalSoundActivity.this.isPlay = true;
                    LocalSoundActivity.this.handler.postDelayed(new Runnable() {
                        @Override // java.lang.Runnable
                        public void run() {
                            // musicRes is final so this delayed runnable can still read the tapped
                            // track when it runs.
                            LocalSoundActivity.this.playService.setCurrentMusicPath(musicRes.getMusicNativePath());
                            LocalSoundActivity.this.playService.start();
                            LocalSoundActivity.this.isStart = true;
                            LocalSoundActivity.this.play();
                        }
                    }, 200L);
                }

                @Override // com.obmedex.proads.onlinemusic.widgets.adapter.MusicListNewAdapter.MusicAdapterListener
                public void stopPlayMusicRes(MusicRes musicRes) {
                    LocalSoundActivity.this.playService.stop();
                }

                @Override // com.obmedex.proads.onlinemusic.widgets.adapter.MusicListNewAdapter.MusicAdapterListener
                public void onSearchMusic() {
                    try {
                        // Request code 1 must match the requestCode check in onActivityResult, or
                        // the picked file is ignored.
                        Intent intent = new Intent("android.intent.action.GET_CONTENT");
                        intent.setType("audio/*");
                        intent.addCategory("android.intent.category.OPENABLE");
                        LocalSoundActivity.this.startActivityForResult(intent, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // startActivityForResult throws when no installed app handles GET_CONTENT
                        // for audio, which lands here.
                        Toast.makeText(LocalSoundActivity.this, "Please install a File Manager！", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override // com.obmedex.proads.onlinemusic.widgets.adapter.MusicListNewAdapter.MusicAdapterListener
                public void clickPlayButton(View view) {
                    // Toggling only works once some path has been loaded into the service.
                    if (LocalSoundActivity.this.playService.getCurrentMusicPath() != null) {
                        if (LocalSoundActivity.this.playService.isPlaying()) {
                            LocalSoundActivity.this.pause();
                        } else {
                            LocalSoundActivity.this.play();
                        }
                    }
                }

                @Override // com.obmedex.proads.onlinemusic.widgets.adapter.MusicListNewAdapter.MusicAdapterListener
                public boolean isPlay() {
                    return LocalSoundActivity.this.isPlay;
                }

                @Override // com.obmedex.proads.onlinemusic.widgets.adapter.MusicListNewAdapter.MusicAdapterListener
                public void use(MusicRes musicRes) {
                    LocalSoundActivity.this.stop();
                    musicRes.setStartTime(LocalSoundActivity.this.startTime);
                    musicRes.setEndTime(LocalSoundActivity.this.endTime);
                    musicRes.setMusicTotalTime(LocalSoundActivity.this.endTime);
                    try {
                        OnlineSoundActivity.musicRes = musicRes.clone();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    LocalSoundActivity.this.stop();
                    LocalSoundActivity.this.setResult(1, new Intent());
                    LocalSoundActivity.this.finish();
                }
            });
            LocalSoundActivity.this.adapter.setOnMusicPlayControllerListener(new PlayMusicControllerNewView.OnMusicPlayControllerListener() {
                @Override // com.obmedex.proads.onlinemusic.view.PlayMusicControllerNewView.OnMusicPlayControllerListener
                public void onStartTime(long time) {
                    LocalSoundActivity.this.startTime = time;
                    LocalSoundActivity.this.pauseTime = time;
                }

                @Override // com.obmedex.proads.onlinemusic.view.PlayMusicControllerNewView.OnMusicPlayControllerListener
                public void onEndTime(long time) {
                    LocalSoundActivity.this.endTime = time;
                }

                @Override // com.obmedex.proads.onlinemusic.view.PlayMusicControllerNewView.OnMusicPlayControllerListener
                public void onScrollChangePlayTime(long time) {
                }

                @Override // com.obmedex.proads.onlinemusic.view.PlayMusicControllerNewView.OnMusicPlayControllerListener
                public void onScrollPlayBefore() {
                    LocalSoundActivity.this.pause();
                }

                @Override // com.obmedex.proads.onlinemusic.view.PlayMusicControllerNewView.OnMusicPlayControllerListener
                public void onScrollPlayAfter() {
                    LocalSoundActivity.this.pauseTime = LocalSoundActivity.this.startTime;
                    LocalSoundActivity.this.play();
                }
            });
        }
    };

    /**
     * Reads the track list off the main thread, then posts runnable so adapter and view work
     * happen on the handler's thread; handler must exist before this runs.
     */
    private void loadMusic() {
        new Thread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                LocalSoundActivity.this.musicResList = new MusicInfoProvider(AppMusicContext.context).getList();
                LocalSoundActivity.this.handler.post(LocalSoundActivity.this.runnable);
            }
        }).start();
    }

    /**
     * Resolves a picker URI to a MusicRes with a file path, or null. For an external-storage
     * document with id "primary:Music/song.mp3" the name becomes "Music/song" and the path becomes
     * the external storage directory plus "/Music/song.mp3"; a non-primary volume falls through to
     * null. Download documents are looked up by numeric id, and a non-numeric id throws
     * NumberFormatException. A media id such as "audio:42" queries the audio table with _id=42. A
     * plain content URI is queried directly, and any other scheme returns null.
     */
    public MusicRes getPath(Context context, Uri uri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) {
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                if ("primary".equalsIgnoreCase(split[0])) {
                    MusicRes musicRes = new MusicRes();
                    musicRes.setMusicName(split[1].substring(0, split[1].lastIndexOf(".")));
                    musicRes.setMusicNativePath(Environment.getExternalStorageDirectory() + "/" + split[1]);
                    return musicRes;
                }
            } else if (isDownloadsDocument(uri)) {
                return getDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(DocumentsContract.getDocumentId(uri))), null, null);
            } else {
                if (isMediaDocument(uri)) {
                    String[] split2 = DocumentsContract.getDocumentId(uri).split(":");
                    String type = split2[0];
                    // An id type other than image, video or audio yields a null URI, which
                    // getDataColumn turns into null.
                    return getDataColumn(context, "image".equals(type) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : "video".equals(type) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : "audio".equals(type) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : null, "_id=?", new String[]{split2[1]});
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    public MusicRes getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        // The "_data" column of the row that the selection picks, named like getRealPathFromURI.
        if (uri == null) {
            return null;
        }
        // try-with-resources closes the cursor on every return path, including the early null
        // returns.
        try (Cursor query = context.getContentResolver().query(uri, new String[]{"_data"}, selection, selectionArgs, null)) {
            if (query == null || !query.moveToFirst() || query.getString(0) == null) {
                return null;
            }
            String path = query.getString(0);
            MusicRes musicRes = new MusicRes();
            musicRes.setMusicNativePath(path);
            // For "/storage/emulated/0/Music/song.mp3" this gives "song"; a path with no dot makes
            // substring throw, and onActivityResult's catch absorbs it.
            musicRes.setMusicName(path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf(".")));
            return musicRes;
        }
    }

    /**
     * Used below KitKat, where picker results are queried directly for their _data column; returns
     * null when the cursor is null or empty.
     */
    public MusicRes getRealPathFromURI(Uri uri) {
        MusicRes musicRes = null;
        try (Cursor query = getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
            if (query != null && query.moveToFirst()) {
                // getColumnIndexOrThrow throws if the provider has no _data column, and the caller
                // catches it.
                String path = query.getString(query.getColumnIndexOrThrow("_data"));
                musicRes = new MusicRes();
                musicRes.setMusicNativePath(path);
                musicRes.setMusicName(path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf(".")));
            }
        }
        return musicRes;
    }

    public boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    @Override // android.app.Activity
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results are ignored until loadMusic has filled the list, so the picked track always has
        // a list to be prepended to.
        if (this.musicResList == null) {
            return;
        }
        MusicRes musicRes = null;
        if (resultCode == RESULT_OK && intent != null && requestCode == 1) {
            Uri data = intent.getData();
            if (data != null) {
                try {
                    // Any resolution failure leaves musicRes null, so nothing below runs and the
                    // list is unchanged.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        musicRes = getRealPathFromURI(data);
                    } else {
                        musicRes = getPath(this, data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (musicRes != null) {
                    if (this.isStart) {
                        this.playService.stop();
                    }
                    if (this.playService == null) {
                        this.playService = new MusicPlayService(this);
                    }
                    // The new file is loaded and started at once, before the adapter is rebuilt.
                    this.playService.setCurrentMusicPath(musicRes.getMusicNativePath());
                    this.playService.start();
                    this.isStart = true;
                    this.pauseTime = 0L;
                    // Trimmed by 500 so the loop point sits before the very end: a duration of
                    // 180000 gives endTime 179500, and the timer seeks back once play time reaches
                    // 178950.
                    final long duration = this.playService.getDuration() - 500;
                    this.startTime = 0L;
                    this.endTime = duration;
                    musicRes.setStartTime(0L);
                    musicRes.setEndTime(duration);
                    musicRes.setMusicTotalTime(duration);
                    // Prepended so the new track is position 0, which the posted runnable below
                    // selects.
                    this.musicResList.add(0, musicRes);
                    MusicListNewAdapter musicListNewAdapter = this.adapter;
                    if (musicListNewAdapter != null) {
                        musicListNewAdapter.notifyDataSetChanged();
                        List<MusicRes> list = this.musicResList;
                        if (list != null && list.size() > 0) {
                            findViewById(R.id.no_music).setVisibility(View.GONE);
                        } else {
                            findViewById(R.id.no_music).setVisibility(View.VISIBLE);
                            this.musicResList = new ArrayList();
                        }
                    }
                    try {
                        OnlineSoundActivity.musicRes = musicRes.clone();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    // Resumes from pauseTime, just reset to 0, so the picked file plays from its
                    // start.
                    play();

                    // Posted so the adapter is rebuilt over the updated list after this callback
                    // returns, then given the new duration and selected at position 0 with zero
                    // elapsed time.
                    this.handler.post(new Runnable() {
                        @Override // java.lang.Runnable
                        public void run() {
                            LocalSoundActivity.this.runnable.run();
                            LocalSoundActivity.this.adapter.setTotalTimeStr(duration);
                            LocalSoundActivity.this.adapter.setNowPlayTime(0L);
                            LocalSoundActivity.this.adapter.setPlayPos(0);
                        }
                    });
                }
            }
        }
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_find_local_music);
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // no_music stays hidden until runnable decides whether the loaded list is empty.
        this.recyclerView.setLayoutManager(new MyLinearLayoutManager(this, RecyclerView.VERTICAL, false));
        ((RelativeLayout) findViewById(R.id.no_music)).setVisibility(View.GONE);
        // Created on the main thread, so both the loader thread and the timer thread use it to run
        // their work here.
        this.handler = new Handler();
        findViewById(R.id.music_back).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                LocalSoundActivity.this.finish();
            }
        });
        loadMusic();
    }

    @Override // android.app.Activity
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override // android.app.Activity
    public void onStart() {
        super.onStart();
        // A cancelled Timer cannot be rescheduled, so a new one is made on each start to pair with
        // the cancel in onStop.
        this.timer = new Timer();
        this.timer.schedule(new MyTimerTask(), 500L, 500L);
    }

    public class MyTimerTask extends TimerTask {
        @Override // java.util.TimerTask, java.lang.Runnable
        public void run() {
            // TimerTask runs on the timer's own thread; posting moves adapter and service calls
            // onto the handler's thread.
            LocalSoundActivity.this.handler.post(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    if (LocalSoundActivity.this.adapter != null && LocalSoundActivity.this.isPlay && LocalSoundActivity.this.playService != null) {
                        LocalSoundActivity.this.adapter.setNowPlayTime(LocalSoundActivity.this.playService.getPlayTime());
                        // Loops the preview: with endTime 30000 the service seeks back to
                        // startTime once play time reaches 29450, checked every 500 ms.
                        if (LocalSoundActivity.this.playService.getPlayTime() >= LocalSoundActivity.this.endTime - 550) {
                            LocalSoundActivity.this.playService.seekTo(LocalSoundActivity.this.startTime);
                        }
                    }
                }
            });
        }
    }

    @Override // android.app.Activity
    public void onStop() {
        super.onStop();
        // Stops polling and playback whenever the activity leaves the screen; onStart schedules a
        // fresh timer.
        this.timer.cancel();
        stop();
    }

    /**
     * Records where playback stopped so the next play() resumes there, and switches the adapter's
     * button to the play image.
     */
    public void pause() {
        this.playService.pause();
        this.pauseTime = this.playService.getPlayTime();
        MusicListNewAdapter musicListNewAdapter = this.adapter;
        if (musicListNewAdapter != null) {
            musicListNewAdapter.setPlayImg();
        }
        this.isPlay = false;
    }

    public void play() {
        // Resumes the service and then seeks, so playback continues from pauseTime rather than
        // wherever the service last stopped.
        this.playService.keepOn();
        this.playService.seekTo(this.pauseTime);
        MusicListNewAdapter musicListNewAdapter = this.adapter;
        if (musicListNewAdapter != null) {
            musicListNewAdapter.setPauseImg();
        }
        this.isPlay = true;
    }

    public void stop() {
        // The service is stopped only if a track was started, but isPlay and the adapter's playing
        // state are cleared in every case.
        if (this.isStart) {
            MusicPlayService musicPlayService = this.playService;
            if (musicPlayService != null) {
                musicPlayService.stop();
            }
            this.isStart = false;
        }
        this.isPlay = false;
        MusicListNewAdapter musicListNewAdapter = this.adapter;
        if (musicListNewAdapter != null) {
            musicListNewAdapter.cancelPlay();
        }
    }
}
