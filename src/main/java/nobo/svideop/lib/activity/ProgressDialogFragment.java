/*
 * Shows a ProgressDialog through a DialogFragment and takes its message from the "text" entry of
 * the fragment's arguments. Arguments therefore need to be set before the dialog is created.
 */
package nobo.svideop.lib.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class ProgressDialogFragment extends DialogFragment {

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        return super.show(transaction, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String text = args.getString("text");
        ProgressDialog dialog = new ProgressDialog(getActivity());

        // A dim amount of 0 leaves the screen behind the dialog undimmed. The check limits the
        // call to ICE_CREAM_SANDWICH and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            dialog.getWindow().setDimAmount(0f);

        dialog.setMessage(text);
        // Touches outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }
}
