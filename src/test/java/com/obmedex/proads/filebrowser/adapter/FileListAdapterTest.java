/*
 * Drives FileListAdapter the way a host screen would. The test builds FileItems from a temporary
 * folder, attaches the adapter to a RecyclerView in a bare activity, and checks the rows, the
 * section index, filtering and click reporting. A second test checks FileItem's size formatting.
 */
package com.obmedex.proads.filebrowser.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obmedex.proads.filebrowser.R;
import com.obmedex.proads.filebrowser.model.FileItem;
import com.pribelio.glitch.LocalServers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The file browser has no screen yet: its list adapter over a folder, as a host would use it. */
@RunWith(RobolectricTestRunner.class)
public class FileListAdapterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void listsAFolderFiltersItAndReportsTheShownFile() throws Exception {
        File folder = tmp.newFolder("Movies");
        new File(folder, "holiday").mkdir();
        new File(folder, "clip.mp4").createNewFile();
        new File(folder, "Birthday").mkdir();
        // listFiles returns its entries in no fixed order, so they are sorted to give the rows
        // known positions.
        File[] files = folder.listFiles();
        // File ordering compares path strings, and upper-case letters sort before lower-case ones,
        // so the rows are Birthday, clip.mp4 and holiday.
        java.util.Arrays.sort(files);
        ArrayList<FileItem> items = new ArrayList<>();
        for (File file : files) {
            FileItem item = new FileItem(file);
            item.setName(file.getName());
            item.setIconRes(android.R.drawable.ic_menu_gallery);
            item.setModifiedInfo(file.isDirectory() ? "folder" : file.length() + " bytes");
            items.add(item);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        FileListAdapter adapter = new FileListAdapter(items, activity);
        List<File> clicked = new ArrayList<>();
        adapter.setOnFileClickListener((file, pos) -> clicked.add(file.getFile()));
        list.setAdapter(adapter);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        // All three rows are laid out because the main looper was idled after setContentView.
        assertEquals(3, list.getChildCount());
        assertEquals("clip.mp4", ((TextView) list.getChildAt(1).findViewById(R.id.filename)).getText().toString());
        // Row 2 is "holiday", and the section name is its first letter in upper case.
        assertEquals("H", adapter.getSectionName(2));

        // "DAY" matches "Birthday" and "holiday" regardless of case, leaving 2 items.
        adapter.getFilter().filter("DAY");
        // The filter publishes its result asynchronously, so the count is polled instead of read
        // once.
        assertTrue(LocalServers.await(() -> adapter.getItemCount() == 2));
        // Idling lets the RecyclerView rebind to the filtered list before its rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        // After filtering, row 1 is "holiday", so the click must report that folder's File.
        list.getChildAt(1).findViewById(R.id.layout_folder).performClick();
        assertEquals(new File(folder, "holiday"), clicked.get(0));
    }

    @Test
    public void aFileSizeShowsTheFractionOfItsUnit() throws Exception {
        FileItem item = new FileItem(tmp.newFile("notes.txt"));
        // 1100 / 1024 is 1.074..., shown with two decimals as "1.07 KB".
        assertEquals("1.07 KB", item.formatSize(java.math.BigInteger.valueOf(1100)));
        // 3 × 1048576 + 524288 bytes is exactly 3.5 × 1024², which gives "3.50 MB".
        assertEquals("3.50 MB", item.formatSize(java.math.BigInteger.valueOf(3 * 1048576 + 524288)));
    }
}
