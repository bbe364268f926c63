/*
 * Confirms NewFolderDialog twice and records what getInput returns each time. It then passes the
 * second name to ExternalStorageHelper, which creates a folder, and passes a name taken by a plain
 * file, which is refused and reported by NoPermissionDialog.
 */
package com.obmedex.proads.filebrowser.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.obmedex.proads.filebrowser.R;
import com.obmedex.proads.filebrowser.storage.ExternalStorageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A new folder: its name typed (or the hint's when cleared), made, or refused where a file stands. */
@RunWith(RobolectricTestRunner.class)
public class NewFolderDialogTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void namesMakesOrRefusesTheFolder() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NewFolderDialog dialog = new NewFolderDialog(activity);
        List<String> names = new ArrayList<>();
        // Only the right-hand (confirm) callback records anything; the left one is deliberately
        // empty.
        dialog.setClickListener(new NewFolderDialog.NewFolderDialogListener() {
            @Override
            public void onClickLeft(View v) {
            }

            @Override
            public void onClickRight(View v) {
                names.add(dialog.getInput());
            }
        });
        dialog.show();
        TextView input = dialog.findViewById(R.id.edit_input);
        // The slash, colon and asterisks are dropped while the space stays, so "Trip/2024: *best*"
        // becomes "Trip2024 best".
        input.setText("Trip/2024: *best*");
        dialog.findViewById(R.id.dialog_custom_confirm).performClick();
        // Clearing empties the field, so the next confirm falls back to the hint, "New folder".
        dialog.findViewById(R.id.btn_clear).performClick();
        dialog.findViewById(R.id.dialog_custom_confirm).performClick();
        assertEquals("Trip2024 best", names.get(0));
        assertEquals("New folder", names.get(1));

        ExternalStorageHelper storage = ExternalStorageHelper.getInstance();
        File made = new File(tmp.getRoot(), names.get(1));
        // ensureDirectory returns true once the directory exists, and here it creates it.
        assertTrue(storage.ensureDirectory(activity, made));
        assertTrue(made.isDirectory());
        // A plain file now holds the name "Trip2024 best", which blocks a directory of that name.
        File taken = tmp.newFile("Trip2024 best");
        // ensureDirectory returns false when a plain file already holds the path.
        assertFalse(storage.ensureDirectory(activity, taken));
        NoPermissionDialog refused = new NoPermissionDialog(activity, taken, tmp.getRoot());
        // The refusal dialog's text must include the full path that could not be made.
        assertTrue(((TextView) refused.findViewById(R.id.dialog_content)).getText().toString()
                .contains(taken.getAbsolutePath()));
    }
}
