/*
 * Drives the file browser library inside a Robolectric activity the way a caller would. `show`
 * turns a folder into `FileItem` rows and a new `FileListAdapter`, whose click listener re-lists
 * any folder that is tapped. `browse` taps the first folder row, filters the rows by a word, then
 * confirms a new-folder dialog in the folder now shown. `show` replaces the shared `items` and
 * adapter and records the folder in `shown`, which later steps build on. `printRows` idles the
 * main looper before reading rows, since layout arrives through it.
 */
package com.pribelio.glitch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obmedex.proads.filebrowser.R;
import com.obmedex.proads.filebrowser.adapter.FileListAdapter;
import com.obmedex.proads.filebrowser.dialog.NewFolderDialog;
import com.obmedex.proads.filebrowser.dialog.NoPermissionDialog;
import com.obmedex.proads.filebrowser.model.FileItem;
import com.obmedex.proads.filebrowser.storage.ExternalStorageHelper;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The file browser package, which no screen of the app hosts, used as a caller uses it: a folder
 * listed, its first subfolder tapped and entered, the rows filtered by a word, and a new folder
 * made there under the dialog's default name (or refused). Run it with
 * mvn -q test-compile exec:exec@run -Dapp.args="-Dapp.run=com.pribelio.glitch.FileBrowserExample -Dapp.folder=DIR -Dapp.word=WORD"
 */
@RunWith(RobolectricTestRunner.class)
public class FileBrowserExample {

    private Activity activity;
    private RecyclerView list;
    private ArrayList<FileItem> items;
    private File shown;

    @Test
    public void browse() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        // The `app.folder` property must be set, since `new File(null)` throws a
        // `NullPointerException`.
        show(new File(System.getProperty("app.folder")));
        printRows("rows of " + shown);

        // The `break` matters because the tap calls `show`, which replaces `items` while this loop
        // still indexes it.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getFile().isDirectory()) {
                // This only works because `printRows` idled the looper, so the row's view holder
                // has already been laid out.
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
                printRows("tapped, rows of " + shown);
                break;
            }
        }

        String word = System.getProperty("app.word", "");
        // The flag lives in a one-element array so the lambda can set it. The filter delivers its
        // result through a callback, so `await` waits until that callback has run.
        boolean[] filtered = {false};
        ((FileListAdapter) list.getAdapter()).getFilter().filter(word, count -> filtered[0] = true);
        LocalServers.await(() -> filtered[0]);
        printRows("rows with \"" + word + "\"");

        NewFolderDialog dialog = new NewFolderDialog(activity);
        dialog.setClickListener(new NewFolderDialog.NewFolderDialogListener() {
            @Override
            public void onClickLeft(View v) {
                dialog.dismiss();
            }

            @Override
            public void onClickRight(View v) {
                dialog.dismiss();
                // The confirm click below comes without any typing, so the name is whatever the
                // dialog's input starts with.
                File folder = new File(shown, dialog.getInput());
                // When the folder cannot be made, a `NoPermissionDialog` is shown for it and its
                // parent, and its message text is printed.
                if (ExternalStorageHelper.getInstance().ensureDirectory(activity, folder)) {
                    System.out.println("new folder: " + folder);
                } else {
                    Dialog refused = new NoPermissionDialog(activity, folder, shown);
                    refused.show();
                    System.out.println("not made: " + text(refused.findViewById(R.id.dialog_content)));
                }
            }
        });
        dialog.show();
        dialog.findViewById(R.id.dialog_custom_confirm).performClick();
    }

    /** Lists a folder, files and folders by name, with a listener that goes into a tapped folder. */
    private void show(File folder) {
        File[] files = folder.listFiles();
        // `File` sorts by path, so within one folder entries come in name order, with files and
        // folders mixed together.
        Arrays.sort(files);
        items = new ArrayList<>();
        for (File file : files) {
            FileItem item = new FileItem(file);
            item.setName(file.getName());
            item.setIconRes(file.isDirectory() ? android.R.drawable.ic_menu_more : android.R.drawable.ic_menu_gallery);
            String modified = DateFormat.format("yyyy-MM-dd HH:mm", file.lastModified()).toString();
            // A folder shows only its time, while a file also shows its length formatted by
            // `formatSize`.
            item.setModifiedInfo(file.isDirectory() ? modified : modified + "  " + item.formatSize(BigInteger.valueOf(file.length())));
            items.add(item);
        }
        FileListAdapter adapter = new FileListAdapter(items, activity);
        // The new adapter gets the same listener, so each tap on a folder goes one level deeper;
        // taps on files do nothing.
        adapter.setOnFileClickListener((item, pos) -> {
            if (item.getFile().isDirectory()) {
                show(item.getFile());
            }
        });
        list.setAdapter(adapter);
        shown = folder;
    }

    private void printRows(String title) {
        // Running the pending work first lets the `RecyclerView` lay out its rows. Only laid-out
        // children are printed, not rows beyond the screen.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(title + ":");
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("  " + text(row.findViewById(R.id.filename)) + "  |  " + text(row.findViewById(R.id.filemodifiedinfo)));
        }
    }

    /**
     * The view must be a `TextView`, or the cast throws.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
