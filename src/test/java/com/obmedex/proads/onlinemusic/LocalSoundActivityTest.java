/*
 * Robolectric tests of LocalSoundActivity. Two WAV files are placed on shadow external storage and
 * a real MediaProvider is registered so that MediaStore queries find them. Every MediaPlayer the
 * code creates is recorded so the tests can check playback, and the chosen track comes back
 * through the static OnlineSoundActivity.musicRes.
 */
package com.obmedex.proads.onlinemusic;

import static com.pribelio.glitch.LocalServers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.providers.media.MediaProvider;
import com.obmedex.proads.onlinemusic.utils.AppMusicContext;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class LocalSoundActivityTest {
    /**
     * Collects every MediaPlayer created during a test in creation order, so the last entry is the
     * most recent player.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private File morning;
    private File night;

    @Before
    public void setUp() throws Exception {
        morning = new File(Environment.getExternalStorageDirectory(), "Music/Morning.wav");
        night = new File(Environment.getExternalStorageDirectory(), "Download/Night.wav");
        morning.getParentFile().mkdirs();
        night.getParentFile().mkdirs();
        // Morning lasts 2 s and Night 1 s, written by the shared WAV helper.
        OnlineSoundActivityTest.wav(morning, 2);
        OnlineSoundActivityTest.wav(night, 1);
        // Registering the provider under the "media" authority makes MediaStore queries in the
        // activity and in uriOf get answers.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // Static context used by the music code, set because the activity is not what sets it.
        AppMusicContext.context = RuntimeEnvironment.getApplication();
        // ShadowMediaPlayer needs media info for every data source; every source here reports 60
        // 000 ms with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Static result cleared so the assertions only see this test's pick.
        OnlineSoundActivity.musicRes = null;
    }

    /** The media store's item URI of a file, as the system's picker answers it. */
    static Uri uriOf(File track) {
        // Finds the media store row whose DATA column equals the file path and reads its _ID.
        try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + "=?", new String[]{track.getPath()}, null)) {
            row.moveToFirst();
            // Appending the _ID to the external audio URI gives the item URI that a picker would
            // return.
            return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row.getLong(0));
        }
    }

    private static String rowName(RecyclerView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.txt_music_name)).getText().toString();
    }

    @Test
    public void aDeviceTrackPlaysAndIsHandedBack() throws Exception {
        Activity activity = Robolectric.buildActivity(LocalSoundActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Three rows: the pick-from-files row at index 0, then the two device tracks, with Morning
        // at index 1.
        assertTrue(await(() -> list.getChildCount() == 3));
        assertEquals("Morning", rowName(list, 1));

        list.getChildAt(1).findViewById(R.id.item_layout).performClick();
        // Playback starts after a short main-looper delay, so 300 ms of virtual time is idled
        // first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(players.get(players.size() - 1).isPlaying());

        list.getChildAt(1).findViewById(R.id.music_use).performClick();
        assertEquals(morning.getPath(), OnlineSoundActivity.musicRes.getMusicNativePath());
        // The activity finishes with result code 1 after handing the track back.
        assertEquals(1, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTrackPickedInTheFilesIsAddedOnTopPlayedAndHandedBack() throws Exception {
        Activity activity = Robolectric.buildActivity(LocalSoundActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertTrue(await(() -> list.getChildCount() == 3));

        // Row 0 starts an ACTION_GET_CONTENT picker for a result, and receiveResult delivers
        // Night's media store URI as the picker's answer.
        list.getChildAt(0).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uriOf(night)));

        // The picked track is added as a fourth row at index 1, on top of the device tracks, and
        // starts playing at once.
        assertTrue(await(() -> list.getAdapter().getItemCount() == 4));
        assertEquals("Night", rowName(list, 1));
        assertTrue(players.get(players.size() - 1).isPlaying());
        // the picked track's row is the one with the controls, and its Use hands it back
        shadowOf(Looper.getMainLooper()).idle();
        View use = list.getChildAt(1).findViewById(R.id.music_use);
        assertEquals(View.VISIBLE, use.getVisibility());
        use.performClick();
        assertEquals(night.getPath(), OnlineSoundActivity.musicRes.getMusicNativePath());
        assertEquals(1, shadowOf(activity).getResultCode());
    }
}
