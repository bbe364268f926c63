/*
 * Robolectric tests of GiphyActivity against a local GifSearchServer started over a folder of
 * generated GIFs. They cover searching and paging, refreshing, repeating the remembered keyword,
 * recovering after the network returns, and picking a GIF that is saved and handed back through
 * static fields. Static fields are reset before each test so that results from one test do not
 * leak into the next.
 */
package com.obmedex.proads.giphy;

import static com.pribelio.glitch.LocalServers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.obmedex.proads.giphy.utils.GifSwap;
import com.obmedex.proads.giphy.utils.WhetherShowGif;
import com.obmedex.proads.giphy.widgets.adpter.SearchGiphyAdapter;
import com.pribelio.glitch.LocalServers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import localserver.GifSearchServer;
import mobi.alriro.ffplayerlib.player.AppContextHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GiphyActivityTest {
    /**
     * Holds the generated GIF files and is deleted after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File folder;
    /**
     * Started in setUp and stopped in tearDown, so each test gets a fresh server.
     */
    private GifSearchServer server;

    @Before
    public void setUp() throws Exception {
        folder = tmp.newFolder("gifs");
        // Two names contain "love" in different case, one is "dog", and twenty are cat-10 to
        // cat-29, so the tests can expect 2, 1 and 20 matches.
        gif("love-heart", 40, 30);
        gif("Love Letter", 20, 20);
        gif("dog", 20, 20);
        for (int i = 10; i < 30; i++) {
            gif("cat-" + i, 16, 16);
        }
        server = LocalServers.gifs(folder);
        // These static fields keep values from earlier tests in the same JVM, so they are cleared
        // before each test.
        WhetherShowGif.ShowGif = false;
        GifSwap.resList = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void gif(String name, int width, int height) throws Exception {
        // Writes a blank RGB image of the given size as a real GIF file.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "gif", new File(folder, name + ".gif"));
    }

    private static SearchGiphyAdapter grid(GiphyActivity activity) {
        // Null until the activity has set its adapter, which is why the first waits check for
        // null.
        return (SearchGiphyAdapter) ((RecyclerView) activity.findViewById(R.id.rv)).getAdapter();
    }

    private static void search(GiphyActivity activity, String keyword) {
        ((EditText) activity.findViewById(R.id.et_entry)).setText(keyword);
        activity.findViewById(R.id.search_image).performClick();
    }

    @Test
    public void aKeywordGivesPagesOfGifsAndIsRemembered() throws Exception {
        GiphyActivity activity = Robolectric.buildActivity(GiphyActivity.class).setup().get();
        // Before any keyword is typed the grid ends at real position 2, which is two results, the
        // same count as the two "love" GIFs.
        assertTrue(await(() -> grid(activity) != null && grid(activity).getRealLastPosition() == 2));

        search(activity, "cat");
        // The twenty cat GIFs do not arrive at once: the first page ends at real position 18.
        assertTrue(await(() -> grid(activity).getRealLastPosition() == 18));
        RecyclerView rv = activity.findViewById(R.id.rv);
        rv.smoothScrollToPosition(grid(activity).getItemCount() - 1);
        // Scrolling to the end loads the next page, and the rest of the matches bring it to
        // position 20.
        assertTrue(await(() -> grid(activity).getRealLastPosition() == 20));
        // pull to refresh starts again from the first page
        activity.onRefresh();
        // Checked without waiting, so onRefresh must cut the grid back to the first page before it
        // returns.
        assertEquals(18, grid(activity).getRealLastPosition());

        // an empty keyword searches the last one again
        search(activity, "");
        assertTrue(await(() -> grid(activity).getRealLastPosition() == 18));

        // A second activity instance starts with the cat results and shows "cat" as its hint, so
        // the keyword is kept outside the activity.
        GiphyActivity again = Robolectric.buildActivity(GiphyActivity.class).setup().get();
        assertTrue(await(() -> grid(again) != null && grid(again).getRealLastPosition() == 18));
        assertEquals("cat", ((EditText) again.findViewById(R.id.et_entry)).getHint().toString());
    }

    @Test
    public void theReloadButtonSearchesAgainOnceTheNetworkIsBack() throws Exception {
        GiphyActivity activity = Robolectric.buildActivity(GiphyActivity.class).setup().get();
        assertTrue(await(() -> grid(activity) != null && grid(activity).getRealLastPosition() == 2));
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // The real NetworkInfo is kept so the connection can be restored later in the test.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the search shows the reload panel instead of querying.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        search(activity, "dog");
        View reload = activity.findViewById(R.id.rl_net_reload);
        assertEquals(View.VISIBLE, reload.getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        activity.findViewById(R.id.btn_net_icon).performClick();
        // Reload hides the panel at once, and the search then finds the single "dog" GIF.
        assertEquals(View.GONE, reload.getVisibility());
        assertTrue(await(() -> grid(activity).getRealLastPosition() == 1));
    }

    @Test
    public void aPickedGifIsSavedAndHandedBack() throws Exception {
        GiphyActivity activity = Robolectric.buildActivity(GiphyActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rv);
        // The first search shows three rows, and the row at index 1 is love-heart.
        assertTrue(await(() -> rv.getChildCount() == 3));

        rv.getChildAt(1).performClick();
        assertTrue(await(activity::isFinishing));
        // The pick is saved under external storage, in the app name's .giphy folder, as the GIF's
        // name with "_1" added.
        File saved = new File(Environment.getExternalStorageDirectory(), AppContextHolder.appName + "/.giphy/love-heart_1.gif");
        // Equal byte lengths show the whole file was downloaded.
        assertEquals(new File(folder, "love-heart.gif").length(), saved.length());
        // The saved path is handed back through the static GifSwap.resList, together with the
        // ShowGif flag and the result code.
        assertEquals(saved.getAbsolutePath(), GifSwap.resList.get(0).getImageFileName());
        assertTrue(WhetherShowGif.ShowGif);
        assertEquals(GiphyActivity.GIPHY_STICKER_RESULT, shadowOf(activity).getResultCode());
    }
}
