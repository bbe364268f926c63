/*
 * Keeps at most one progress dialog in dlg. Showing a dialog first dismisses any earlier one.
 * Dismissing both closes the dialog and removes its fragment, with state loss allowed so that
 * calls made after the activity has saved its state do not throw.
 */
package nobo.svideop.lib.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.pribelio.glitch.R;

/**
 * FragmentActivity base that keeps at most one "processing" dialog.
 */
public class FragmentActivityTemplate extends FragmentActivity {

    private ProgressDialogFragment dlg;

    protected void showProcessDialog() {
        // Any failure is printed and swallowed, so the dialog may simply not appear.
        try {
            dismissProcessDialog();
            dlg = new ProgressDialogFragment();
            Bundle args = new Bundle();
            args.putString("text", getString(R.string.dlg_processing));
            dlg.setArguments(args);
            dlg.show(getSupportFragmentManager(), "process");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void dismissProcessDialog() {
        try {
            if (dlg != null) {
                dlg.dismissAllowingStateLoss();
                // A separate remove transaction takes the fragment out of the manager as well as
                // closing its window.
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.remove(dlg);
                ft.commitAllowingStateLoss();
                // Clearing the field makes a second dismiss a no-op and lets the next show start
                // fresh.
                dlg = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
