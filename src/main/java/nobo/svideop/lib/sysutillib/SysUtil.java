package nobo.svideop.lib.sysutillib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * System actions.
 */
public class SysUtil {

    /**
     * Opens the page of the hashtag kept in the preferences file prefsName under key.
     * Nothing happens while no hashtag is stored.
     */
    public static void openHashtag(Activity activity, String prefsName, String key) {
        String hashtag = PreferencesUtil.getString(activity, prefsName, key);
        if (hashtag == null || hashtag.isEmpty()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.instagram.com/explore/tags/" + Uri.encode(hashtag) + "/"));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
