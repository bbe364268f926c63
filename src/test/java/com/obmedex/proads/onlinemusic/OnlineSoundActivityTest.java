/*
 * Robolectric tests of OnlineSoundActivity against a local MusicListServer started over generated
 * WAV files. Each file name begins with a track id followed by an underscore, and the id decides
 * which tabs list the track. Before each test, the OnlineMusicManager singleton and the static
 * result are reset, and tearDown waits until the activity's OkHttp calls have finished so late
 * answers cannot reach the next test. The tests cover the tabs, the top buttons, network and parse
 * failures, downloading a previewed track, and the downloaded page.
 */
package com.obmedex.proads.onlinemusic;

import static com.pribelio.glitch.LocalServers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obmedex.proads.onlinemusic.resources.OnlineMusicManager;
import com.obmedex.proads.onlinemusic.widgets.FlowTipsDialog;
import com.pribelio.glitch.LocalServers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import localserver.MusicListServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class OnlineSoundActivityTest {
    /** In the Recommend and Happy tabs. */
    private static final String SUNNY_ID = "5a478b750b7a6a3f8bd51f35";
    /** In the Dance tab. */
    private static final String DANCE_ID = "5a6334cd0b7a6a0f0d82e301";

    /**
     * Holds the WAV files served as online tracks.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File folder;
    private MusicListServer server;

    @Before
    public void setUp() throws Exception {
        folder = tmp.newFolder("music");
        // The part of the file name after the id is the name shown in the list, as "Sunny Walk" is
        // in the Recommend tab.
        wav(new File(folder, SUNNY_ID + "_Sunny Walk.wav"), 3);
        wav(new File(folder, DANCE_ID + "_Night Moves.wav"), 2);
        // The "other" id belongs to no tab; this file also serves as an unreadable list page.
        wav(new File(folder, "other_Not In A Tab.wav"), 1);
        server = LocalServers.music(folder);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        // The singleton is kept in a private static field named "manager"; setting it to null by
        // reflection makes each test build a fresh manager.
        Field manager = OnlineMusicManager.class.getDeclaredField("manager");
        manager.setAccessible(true);
        manager.set(null, null);
        OnlineSoundActivity.musicRes = null;
    }

    @After
    public void tearDown() throws Exception {
        // pages still on their way answer in this test, not while the next one starts
        await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("OkHttp http")));
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    /** Writes a silent 8 kHz mono WAV file. */
    static void wav(File file, int seconds) throws Exception {
        // 8000 Hz, 16-bit samples, one channel, signed, little-endian.
        AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
        // All-zero PCM gives silence: 8000 frames × 2 bytes × seconds, so 48 000 bytes for 3 s.
        byte[] pcm = new byte[8000 * 2 * seconds];
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, 8000L * seconds), AudioFileFormat.Type.WAVE, file);
    }

    /**
     * Returns the first fragment whose class is exactly the given type (a subclass does not
     * match), or fails the test.
     */
    private static <T extends Fragment> T fragment(Iterable<Fragment> fragments, Class<T> type) {
        for (Fragment fragment : fragments) {
            if (fragment.getClass() == type) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static RecyclerView list(Fragment fragment) {
        return (RecyclerView) fragment.getView().findViewById(R.id.recycler_view);
    }

    private static String rowName(RecyclerView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.txt_music_name)).getText().toString();
    }

    private OnlineMusicItemFragment loadRecommendTab(OnlineSoundActivity activity) throws Exception {
        TabLayout tabs = activity.findViewById(R.id.online_viewpager_tab);
        // Six tabs must appear before the page loading is checked.
        assertTrue(await(() -> tabs.getTabCount() == 6));
        // each page answered after the tenth builds the tabs again: wait for all eleven
        TextView progress = activity.findViewById(R.id.tv_progress);
        assertTrue(await(() -> progress.getText().toString().equals("100%")));
        OnlineMusicFragment online = fragment(activity.getSupportFragmentManager().getFragments(), OnlineMusicFragment.class);
        // The online page's first child fragment is the Recommend tab.
        OnlineMusicItemFragment recommend = (OnlineMusicItemFragment) online.getChildFragmentManager().getFragments().get(0);
        assertTrue(await(() -> list(recommend).getChildCount() > 0));
        return recommend;
    }

    @Test
    public void theListsTracksFillTheirTabsOnce() throws Exception {
        OnlineSoundActivity activity = Robolectric.buildActivity(OnlineSoundActivity.class).setup().get();
        RecyclerView recommend = list(loadRecommendTab(activity));

        assertEquals("Recommend", ((TabLayout) activity.findViewById(R.id.online_viewpager_tab)).getTabAt(0).getText());
        // Exactly one item: the tab rebuilds must not add Sunny Walk twice.
        assertEquals(1, recommend.getAdapter().getItemCount());
        assertEquals("Sunny Walk", rowName(recommend, 0));
    }

    @Test
    public void theTopButtonsOpenTheirOwnPages() {
        OnlineSoundActivity activity = Robolectric.buildActivity(OnlineSoundActivity.class).setup().get();
        ViewPager pages = activity.findViewById(R.id.content_list);

        // The download button moves the pager to page 1 and shows only its own selection marker.
        activity.findViewById(R.id.fl_download).performClick();
        assertEquals(1, pages.getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_download_select).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_featured_select).getVisibility());

        activity.findViewById(R.id.fl_featured).performClick();
        assertEquals(0, pages.getCurrentItem());
    }

    @Test
    public void anUnreachableListShowsTheNoNetworkText() throws Exception {
        // The server is stopped before launch, so the list request fails.
        server.stop();
        OnlineSoundActivity activity = Robolectric.buildActivity(OnlineSoundActivity.class).setup().get();

        assertTrue(await(() -> activity.findViewById(R.id.txt_online_on_internet).getVisibility() == View.VISIBLE));
        // The progress panel is hidden once the failure text is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.prpgress_ll).getVisibility());
    }

    @Test
    public void anUnreadablePageOffersToLoadAgain() throws Exception {
        // Points all eleven static list URLs at a WAV file, so every page answer is audio and not
        // list data. Each pass reads url1 after the first pass may have rewritten it, but the
        // rewrite changes nothing the second time: the part before the first "/api/" and the media
        // path contain no "/api/", so all eleven get the same URL.
        for (int i = 1; i <= 11; i++) {
            OnlineMusicFragment.class.getField("url" + i).set(null, OnlineMusicFragment.url1.replaceFirst("/api/.*", "/media/other_Not%20In%20A%20Tab.wav"));
        }
        // Only setup is needed here; the assertion looks at the latest dialog, not at the
        // activity.
        Robolectric.buildActivity(OnlineSoundActivity.class).setup();

        // The dialog is shown after the failed parse, so it is polled for.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof FlowTipsDialog && ShadowDialog.getLatestDialog().isShowing()));
    }

    @Test
    public void aTrackPlaysThenIsDownloadedAndHandedBack() throws Exception {
        OnlineSoundActivity activity = Robolectric.buildActivity(OnlineSoundActivity.class).setup().get();
        OnlineMusicItemFragment recommend = loadRecommendTab(activity);
        View row = list(recommend).getChildAt(0);

        row.findViewById(R.id.item_layout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(recommend.playService.isPlaying());
        // Previews stream from the local server's URL and are not downloaded first.
        assertTrue(recommend.playService.getCurrentMusicPath().startsWith("http://127.0.0.1:"));

        // The row is looked up again, since a bound row view may have been replaced after playback
        // started.
        list(recommend).getChildAt(0).findViewById(R.id.music_use).performClick();
        assertTrue(await(activity::isFinishing));
        // The track is saved under "Star Video/onlineMusic" as its name with ".mp3" added, even
        // though the served bytes are WAV; equal lengths show the whole file arrived.
        File saved = new File(Environment.getExternalStorageDirectory(), "Star Video/onlineMusic/Sunny Walk.mp3");
        assertEquals(saved.getPath(), OnlineSoundActivity.musicRes.getMusicNativePath());
        assertEquals(new File(folder, SUNNY_ID + "_Sunny Walk.wav").length(), saved.length());
        assertEquals(1, shadowOf(activity).getResultCode());
        // The manager's list also holds the downloaded track, and using it stops the preview.
        assertEquals("Sunny Walk", OnlineMusicManager.getInstance().getResList().get(0).getMusicName());
        assertFalse(recommend.playService.isPlaying());
    }

    @Test
    public void aDownloadedFileWithoutADurationLeavesTheOthersListed() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Star Video/onlineMusic");
        dir.mkdirs();
        File kept = new File(dir, "Kept.mp3");
        wav(kept, 2);
        // Only Kept gets a duration from the shadow metadata retriever; "No Duration.mp3" has
        // none.
        ShadowMediaMetadataRetriever.addMetadata(kept.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        wav(new File(dir, "No Duration.mp3"), 1);
        OnlineSoundActivity activity = Robolectric.buildActivity(OnlineSoundActivity.class).setup().get();
        activity.findViewById(R.id.fl_download).performClick();
        DownloadMusicFragment downloaded = fragment(activity.getSupportFragmentManager().getFragments(), DownloadMusicFragment.class);

        // The file without a duration is left out while Kept is still listed.
        assertTrue(await(() -> list(downloaded).getChildCount() == 1));
        assertEquals("Kept.mp3", rowName(list(downloaded), 0));
    }

    @Test
    public void theDownloadedPageListsPlaysDeletesAndUsesTheFolder() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Star Video/onlineMusic");
        dir.mkdirs();
        for (String name : new String[]{"Kept.mp3", "Unwanted.mp3"}) {
            File file = new File(dir, name);
            wav(file, 2);
            ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        }
        OnlineSoundActivity activity = Robolectric.buildActivity(OnlineSoundActivity.class).setup().get();
        activity.findViewById(R.id.fl_download).performClick();
        // a page change stops every preview 200 ms later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        DownloadMusicFragment downloaded = fragment(activity.getSupportFragmentManager().getFragments(), DownloadMusicFragment.class);
        assertTrue(await(() -> list(downloaded).getChildCount() == 2));

        // Row 1 is Unwanted; deleting it removes both the file and its row, leaving Kept at row 0.
        list(downloaded).getChildAt(1).findViewById(R.id.item_layout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(downloaded.playService.isPlaying());
        list(downloaded).getChildAt(1).findViewById(R.id.download_music_del).performClick();
        // Idling lets the deletion and the list update finish before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(dir, "Unwanted.mp3").exists());
        assertEquals(1, list(downloaded).getAdapter().getItemCount());

        list(downloaded).getChildAt(0).findViewById(R.id.item_layout).performClick();
        // Use is clicked right after selecting the row, with no idle in between.
        list(downloaded).getChildAt(0).findViewById(R.id.music_use).performClick();
        assertEquals(new File(dir, "Kept.mp3").getAbsolutePath(), OnlineSoundActivity.musicRes.getMusicNativePath());
        assertEquals(1, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
