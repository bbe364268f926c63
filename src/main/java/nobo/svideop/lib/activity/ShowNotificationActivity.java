/*
 * An activity that finishes itself when the back key is pressed.
 */
package nobo.svideop.lib.activity;

import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

public class ShowNotificationActivity extends FragmentActivity {
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if((keyCode==KeyEvent.KEYCODE_BACK)){
            finish();
        }
        // Returns false for every key, back included, so each key is reported as unhandled.
        return false;
    }
}
