/*
 * Writes three files into the .giphy folder under external storage and loads them through
 * GiphyAssetsManager. It then mounts GiphySelectGridFragment in a bare activity, with a listener
 * that records picks and search clicks and deletes on a delete click. After the main looper runs,
 * the grid must hold the search cell and the two non-empty GIFs, and the zero-byte file must be
 * gone from disk. Clicks then check the cell order and that deleting the last cell removes the
 * older file.
 */
package com.pribelio.glitch.start.creator.giphy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obmedex.proads.giphy.resources.GiphyAssetsManager;
import com.pribelio.glitch.R;
import com.pribelio.glitch.start.creator.widgets.StickerSelectGridFragment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.player.AppContextHolder;

import nobo.svideop.lib.resource.WBRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The GIF tab of the sticker panel: a search cell, then the GIFs kept under .giphy, newest first. */
@RunWith(RobolectricTestRunner.class)
public class GiphySelectGridFragmentTest {

    @Test
    public void theKeptGifsAreListedPickedAndDeleted() throws Exception {
        // The folder is built from AppContextHolder.appName, set when the application started, so
        // it is the folder the manager scans.
        File dir = new File(Environment.getExternalStorageDirectory(), AppContextHolder.appName + "/.giphy");
        dir.mkdirs();
        File older = new File(dir, "a_1.gif");
        File newer = new File(dir, "b_4.gif");
        Files.write(older.toPath(), new byte[]{'G', 'I', 'F'});
        Files.write(newer.toPath(), new byte[]{'G', 'I', 'F'});
        // Only the older file gets an early timestamp; the newer one keeps its write time, so it
        // sorts first.
        older.setLastModified(1_000_000L);
        // A zero-byte file must be left out of the list and deleted from disk while the list is
        // built.
        new File(dir, "empty_2.gif").createNewFile();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // initListFromNative runs before initData so that the fragment receives the scanned list.
        GiphyAssetsManager.getInstance(activity).initListFromNative();
        GiphySelectGridFragment fragment = new GiphySelectGridFragment();
        fragment.initData(GiphyAssetsManager.getInstance(activity));
        List<String> calls = new ArrayList<>();
        fragment.setOnTemplateIconItemClickListener(new StickerSelectGridFragment.OnStickerIconItemClickListener() {
            @Override
            public void onTemplateIconItemClick(WBRes res) {
                calls.add("pick " + res.getName());
            }

            @Override
            public void onGiphySearchClick() {
                calls.add("search");
            }

            @Override
            public void onItemAddClick() {
            }

            @Override
            public void onItemDelBtnClick(int position) {
                // as the sticker panel does
                fragment.removeDataGiphySticker(position);
            }
        });
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView grid = fragment.getView().findViewById(R.id.recycler_view);
        shadowOf(Looper.getMainLooper()).idle();
        // Three cells: the search cell at 0, then b_4.gif, then a_1.gif.
        assertEquals(3, grid.getChildCount());
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.giphy_txt).getVisibility());
        assertFalse(new File(dir, "empty_2.gif").exists());

        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        // Deleting cell 2, the older GIF, goes through the listener's removeDataGiphySticker,
        // which must remove both the file and the list entry.
        grid.getChildAt(2).findViewById(R.id.btn_del_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cell 0 gives onGiphySearchClick, cell 1 a pick named after the newest file, and the
        // delete click records nothing.
        assertEquals(List.of("search", "pick b_4.gif"), calls);
        assertFalse(older.exists());
        assertEquals(2, grid.getAdapter().getItemCount());
    }
}
