/*
 * Shows downloaded online tracks using MusicListFragment's preview, trim and loop logic, but with
 * OnlineMusicManager's list and a DownloadListAdapter. loadList supplies the list on the parent's
 * loading thread, createAdapter wires the adapter's callbacks back to the parent's play, pause and
 * use steps, and the show and clearSelection overrides send the parent's UI updates to this
 * adapter instead. Deleting a track stops the preview, removes the file and the manager's entry,
 * then refreshes through upData. use also hands the track to the hosting OnlineSoundActivity.
 */
package com.obmedex.proads.onlinemusic;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.obmedex.proads.onlinemusic.resources.OnlineMusicManager;
import com.obmedex.proads.onlinemusic.widgets.adapter.DownloadListAdapter;

import java.io.File;
import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

import mobi.alriro.ffplayerlib.resource.MusicRes;

/**
 * The "downloaded" page: the tracks in the online music folder (OnlineMusicManager), to preview,
 * trim, delete, copy the credit of, or use.
 */
public class DownloadMusicFragment extends MusicListFragment {
    /**
     * Null until createAdapter runs after the list has loaded; each method that uses it checks for
     * null first.
     */
    private DownloadListAdapter downloadAdapter;

    @Override
    protected List<MusicRes> loadList(Context context) {
        // Called on the parent's worker thread, not the main thread.
        return OnlineMusicManager.getInstance().getResList();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        downloadAdapter = new DownloadListAdapter(getContext(), musicResList);
        downloadAdapter.setListener(new DownloadListAdapter.DownloadAdapterListener() {
            @Override
            public boolean isPlay() {
                return isPlay;
            }

            @Override
            public void startPlayMusicRes(MusicRes musicRes) {
                startPlay(musicRes);
            }

            @Override
            public void stopPlayMusicRes(MusicRes musicRes) {
                stopPlay();
            }

            @Override
            public void delete(int pos) {
                // Stopping first means the preview is not playing a file that is about to be
                // deleted.
                stop();
                // The path is read before the entry is dropped; swapping these two steps would
                // delete the next track's file.
                new File(OnlineMusicManager.getInstance().getResList().get(pos).getMusicNativePath()).delete();
                OnlineMusicManager.getInstance().deletListdata(pos);
                upData();
            }

            @Override
            public void copy(int pos) {
                MusicRes res = OnlineMusicManager.getInstance().getResList().get(pos);
                // Example: the clipboard gets the music_credit text, a space, the track name, a
                // space, then the music_credit_source text.
                String credit = getString(R.string.music_credit) + " " + res.getMusicName() + " " + getString(R.string.music_credit_source);
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText(res.getMusicName(), credit));
            }

            @Override
            public void clickPlayButton(View view) {
                togglePlay();
            }

            @Override
            public void use(MusicRes res) {
                DownloadMusicFragment.this.use(res);
            }
        });
        // Shares the parent's trim listener, so dragging the trim edges here updates the parent's
        // startTime and endTime.
        downloadAdapter.setOnMusicPlayControllerListener(controllerListener);
        return downloadAdapter;
    }

    /** Shows the folder's list again, with any track downloaded since. */
    public void upData() {
        if (downloadAdapter != null) {
            downloadAdapter.addMusicResList();
            // The empty notice follows the adapter's count after the reload, appearing when the
            // last track is deleted.
            rootView.findViewById(R.id.no_music).setVisibility(downloadAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void use(MusicRes res) {
        // The parent stops the preview, stores the trim times and tells its listener before the
        // activity receives the track.
        super.use(res);
        ((OnlineSoundActivity) getActivity()).useMusic(res);
    }

    @Override
    protected void showTotalTime(long time) {
        if (downloadAdapter != null) {
            downloadAdapter.setTotalTimeStr(time);
        }
    }

    @Override
    protected void showPlayTime(long time) {
        if (downloadAdapter != null) {
            downloadAdapter.setNowPlayTime(time);
        }
    }

    @Override
    protected void showPlaying(boolean playing) {
        if (downloadAdapter == null) {
            return;
        }
        if (playing) {
            downloadAdapter.setPauseImg();
        } else {
            downloadAdapter.setPlayImg();
        }
    }

    @Override
    protected void clearSelection() {
        if (downloadAdapter != null) {
            downloadAdapter.cancelPlay();
        }
    }
}
