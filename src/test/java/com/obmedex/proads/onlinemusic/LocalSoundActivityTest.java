package com.obmedex.proads.onlinemusic;

import static com.pribelio.glitch.LocalServers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
    private final List<MediaPlayer> players = new ArrayList<>();
    private File morning;
    private File evening;

    @Before
    public void setUp() throws Exception {
        morning = new File(Environment.getExternalStorageDirectory(), "Music/Morning.wav");
        evening = new File(Environment.getExternalStorageDirectory(), "Download/Evening.wav");
        morning.getParentFile().mkdirs();
        evening.getParentFile().mkdirs();
        OnlineSoundActivityTest.wav(morning, 2);
        OnlineSoundActivityTest.wav(evening, 1);
        AudioMediaStore.install(new Object[]{"Morning", "Band", morning.getPath(), 2000L},
                new Object[]{"Evening", null, evening.getPath(), 1000L});
        AppMusicContext.context = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        OnlineSoundActivity.musicRes = null;
    }

    private static String rowName(RecyclerView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.txt_music_name)).getText().toString();
    }

    @Test
    public void aDeviceTrackPlaysAndIsHandedBack() throws Exception {
        Activity activity = Robolectric.buildActivity(LocalSoundActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertTrue(await(() -> list.getChildCount() == 3));
        assertEquals("Morning", rowName(list, 1));

        list.getChildAt(1).findViewById(R.id.item_layout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(players.get(players.size() - 1).isPlaying());

        list.getChildAt(1).findViewById(R.id.music_use).performClick();
        assertEquals(morning.getPath(), OnlineSoundActivity.musicRes.getMusicNativePath());
        assertEquals(1, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTrackPickedInTheFilesIsAddedOnTopPlayedAndHandedBack() throws Exception {
        Activity activity = Robolectric.buildActivity(LocalSoundActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertTrue(await(() -> list.getChildCount() == 3));

        list.getChildAt(0).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(AudioMediaStore.uriOf(2)));

        assertTrue(await(() -> list.getAdapter().getItemCount() == 4));
        assertEquals("Evening", rowName(list, 1));
        assertTrue(players.get(players.size() - 1).isPlaying());
        // the picked track's row is the one with the controls, and its Use hands it back
        shadowOf(Looper.getMainLooper()).idle();
        View use = list.getChildAt(1).findViewById(R.id.music_use);
        assertEquals(View.VISIBLE, use.getVisibility());
        use.performClick();
        assertEquals(evening.getPath(), OnlineSoundActivity.musicRes.getMusicNativePath());
        assertEquals(1, shadowOf(activity).getResultCode());
    }
}
