package com.pribelio.glitch.start.creator.activity;

import static com.pribelio.glitch.LocalServers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.providers.media.MediaProvider;
import com.pribelio.glitch.R;
import com.pribelio.glitch.start.creator.view.VideoPlayView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;

import mobi.alriro.ffplayerlib.core.AudioGrabber;
import mobi.alriro.ffplayerlib.core.VideoGrabber;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The phone's media for the picker's tests: the media store, and files in external storage. */
final class PhoneMedia {

    static void register() {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    /** The test clip (2 s) copied to external storage under the given name. */
    static File video(String path) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (InputStream in = PhoneMedia.class.getResourceAsStream("/clip.mp4")) {
            Files.copy(in, file.toPath());
        }
        return file;
    }

    /** A small green PNG picture in external storage. */
    static File picture(String path) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A job from home: its tile, the gallery's first video, Next and OK; then as open. */
    static <T extends Activity> T fromHome(int tile, Class<T> screen) throws InterruptedException {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (shadowOf(home).getLastRequestedPermission() != null) {
            // asked once: storage
            MainActivityTest.allow(home, true);
        }
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(tile).performClick();
        Activity gallery = Robolectric.buildActivity(VideoManageActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // the one-video jobs pick from the videos alone
        assertEquals(android.view.View.GONE, gallery.findViewById(R.id.tab_second).getVisibility());
        RecyclerView videos = gallery.findViewById(R.id.recycler_view);
        assertTrue(await(() -> videos.getChildCount() > 0));
        videos.getChildAt(0).findViewById(R.id.studio_media_layout).performClick();
        gallery.findViewById(R.id.btn_next).performClick();
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_video_size_confirm).performClick();
        Intent job = shadowOf(gallery).getNextStartedActivity();
        assertEquals(screen.getName(), job.getComponent().getClassName());
        return open(Robolectric.buildActivity(screen, job));
    }

    /** Opens a job's screen and waits until its player has the project and the screen settles. */
    static <T extends Activity> T open(Class<T> screen) throws InterruptedException {
        return open(Robolectric.buildActivity(screen));
    }

    private static <T extends Activity> T open(ActivityController<T> controller) throws InterruptedException {
        T activity = controller.setup().get();
        assertTrue(await(() -> ((VideoPlayView) activity.findViewById(R.id.video_play_view)).videoProject != null));
        // as before a user's first tap: the reverse screen marks its mode 70 ms later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    /** Taps Export, then the quality dialog's row; the export screen that opens runs until it is saved. */
    static ShareVideoActivity export(Activity screen, int row) throws InterruptedException {
        screen.findViewById(R.id.btn_export).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.quality_list);
        list.getAdapter().getView(row, null, list).performClick();
        return saved(shadowOf(screen).getNextStartedActivity());
    }

    /** Exports at row 2, the first size with no subscription: the video's and the sound's lengths in microseconds. */
    static long[] exportedLengths(Activity screen) throws InterruptedException {
        String path = export(screen, 2).videoProject.getSaveVideoPath();
        VideoGrabber video = new VideoGrabber(path);
        video.start();
        AudioGrabber audio = new AudioGrabber(path);
        audio.start();
        long[] lengths = {video.getLengthInTime(), audio.getLengthInTime()};
        video.release();
        audio.release();
        return lengths;
    }

    /** The export screen started with the intent, once it shows the saved file. */
    static ShareVideoActivity saved(Intent intent) throws InterruptedException {
        ShareVideoActivity share = Robolectric.buildActivity(ShareVideoActivity.class, intent).setup().get();
        // the export starts 100 ms after the screen shows, and the clock runs as it works
        for (long end = System.currentTimeMillis() + 60000; !share.findViewById(R.id.share_content_layout).isShown(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("not saved");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return share;
    }
}
