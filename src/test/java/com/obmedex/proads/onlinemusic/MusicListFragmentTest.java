/*
 * Robolectric tests of MusicListFragment hosted in a bare FragmentActivity. With the ASSETS type,
 * the bundled tracks are listed, previewed, and copied to MusicSysConfig.dir when used, and the
 * result goes to the StartPlayListener. With the default type, the media store's tracks are
 * listed, and a file chosen through a picker is added and played.
 */
package com.obmedex.proads.onlinemusic;

import static com.pribelio.glitch.LocalServers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.providers.media.MediaProvider;
import com.obmedex.proads.onlinemusic.utils.MusicSysConfig;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.MusicRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MusicListFragmentTest {

    @Test
    public void theBundledTracksAreCopiedPlayedAndPicked() throws Exception {
        // The static folder that bundled tracks are copied into when chosen.
        MusicSysConfig.dir = Environment.getExternalStorageDirectory() + "/StarVlog/.music/";
        // Every data source reports 60 000 ms, which the shadow player needs before it can
        // prepare.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        List<MusicRes> picked = new ArrayList<>();
        MusicListFragment fragment = new MusicListFragment();
        fragment.setMusicType(MusicListFragment.MusicType.ASSETS);
        // Only onSelectMusicRes is recorded; the other two callbacks are left empty.
        fragment.setStartPlayListener(new MusicListFragment.StartPlayListener() {
            @Override
            public void onStartPlay(MusicListFragment f) {
            }

            @Override
            public void onMusicTime(long startTime, long endTime) {
            }

            @Override
            public void onSelectMusicRes(MusicRes musicRes) {
                picked.add(musicRes);
            }
        });
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so getView() is not null on the next
        // line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        // The ASSETS list has two rows; the second is the bundled corporate_mellow_groove.mp3.
        assertTrue(await(() -> list.getChildCount() == 2));
        assertEquals("Don't fret", ((TextView) list.getChildAt(0).findViewById(R.id.txt_music_name)).getText().toString());

        list.getChildAt(1).findViewById(R.id.item_layout).performClick();
        // Playback starts after a short delay, so 300 ms of main-looper time is idled first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(fragment.playService.isPlaying());
        list.getChildAt(1).findViewById(R.id.music_use).performClick();

        // Using a bundled track copies it into MusicSysConfig.dir under its asset file name and
        // hands back the copy's path.
        File copy = new File(MusicSysConfig.dir, "corporate_mellow_groove.mp3");
        assertEquals(copy.getPath(), picked.get(0).getMusicNativePath());
        // The copy must be as long as the asset, so the whole file was copied.
        try (AssetFileDescriptor asset = activity.getAssets().openFd("music/corporate_mellow_groove.mp3")) {
            assertEquals(asset.getLength(), copy.length());
        }
        // The handed-back end time is 26 000 ms even though the shadow player reports 60 000 ms
        // for every source.
        assertEquals(26_000, picked.get(0).getEndTime());
    }

    @Test
    public void theDeviceTracksAndOnePickedInTheFilesAreListed() throws Exception {
        File song = new File(Environment.getExternalStorageDirectory(), "Music/Song.wav");
        File picked = new File(Environment.getExternalStorageDirectory(), "Download/Picked.wav");
        song.getParentFile().mkdirs();
        picked.getParentFile().mkdirs();
        OnlineSoundActivityTest.wav(song, 1);
        OnlineSoundActivityTest.wav(picked, 1);
        // Registering the real provider lets the fragment's MediaStore query find both WAV files.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        // Left at its default music type, the fragment lists device tracks behind a
        // pick-from-files row at index 0.
        MusicListFragment fragment = new MusicListFragment();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        assertTrue(await(() -> list.getChildCount() == 3));

        list.getChildAt(0).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The picker's answer is Picked.wav's media store URI, built by the shared uriOf helper.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(LocalSoundActivityTest.uriOf(picked)));
        assertTrue(await(() -> list.getChildCount() == 4));
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The picked file is inserted at index 1, above the device tracks.
        assertEquals("Picked", ((TextView) list.getChildAt(1).findViewById(R.id.txt_music_name)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The service plays the file path resolved from the content URI, not the URI itself.
        assertEquals(picked.getPath(), fragment.playService.getCurrentMusicPath());
        assertTrue(fragment.playService.isPlaying());
    }
}
