package com.pribelio.glitch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.stream.Stream;

import com.android.providers.media.MediaProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import mobi.alriro.ffplayerlib.core.AudioGrabber;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import nobo.svideop.lib.sysutillib.PreferencesUtil;

/**
 * "Start the program": launches the LAUNCHER activity (or -Dapp.activity=...) under Robolectric,
 * follows the screens it starts the way a phone would (each started activity is created in turn,
 * the main looper runs its timers), prints the last screen's view tree and writes a screenshot.
 * Not part of `mvn test`. Run it with  mvn -q test-compile exec:exec@run
 * Options: -Dapp.activity=<class>  -Dapp.screenshot=<png>  -Dapp.steps=<screens to follow, 8>
 *          -Dapp.musicFolder=<dir> -Dapp.gifFolder=<dir>: the online music list and the GIF search
 *          answered from those folders by local servers (LocalServers)
 *          -Dapp.media=<dir>: the user's pictures, videos and music, what the folder holds copied
 *          into the emulated external storage (as a phone's storage) where the media store finds them
 *          -Dapp.laterRun=true: start as a later run (the home screen was reached before)
 *          -Dapp.country=<iso>: the SIM's country (the entry gate stops "cn" and "hk")
 *          -Dapp.tap=<id,...>: on a screen that opens nothing by itself, the user taps the first of
 *          these views it has (default tv_intro_start, the intro's Start), then the next ones it
 *          has, until a screen opens; the views of a dialog on top count first; id:n taps row n of
 *          a list or moves a seek bar to n; id@x/y touches, drags, holds, id=text types (see tap);
 *          a permission request is answered as allowed; a screen that closes brings back the one
 *          beneath, with its result, where the taps go on after the last one made
 *          -Dapp.video=<file>: the video chosen in the gallery, stored where the gallery leaves it
 *          for the reverse, speed and MP3 screens and handed to the trim screen
 *          -Dapp.wait=<s>: after each screen the looper runs so many seconds with real time, for
 *          work on other threads such as an export
 *          -Dapp.extras=<key=value;...>: string extras of the first screen's intent; the screens
 *          then get real time for their work on other threads (loading, saving) before and
 *          after a tap, and the user taps, in order, each listed view the screen shows until it
 *          opens another or closes
 * What the screens write to the emulated external storage (gone when the run ends) is copied to
 * target/external.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    private static boolean realTime;
    private static ShadowActivity.PermissionsRequest answered;
    private static String[] taps = System.getProperty("app.tap", "tv_intro_start").split(",");
    private static int lastTap = -1;

    @Test
    public void launch() throws Exception {
        long started = System.currentTimeMillis();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        String activityName = System.getProperty("app.activity", "");
        Intent intent;
        if (activityName.isEmpty()) {
            intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
            if (intent == null) throw new IllegalStateException("no LAUNCHER activity in the manifest of " + pkg);
        } else {
            intent = new Intent().setClassName(pkg, activityName);
        }
        for (String extra : System.getProperty("app.extras", "").split(";")) {
            int eq = extra.indexOf('=');
            if (eq > 0) {
                intent.putExtra(extra.substring(0, eq), extra.substring(eq + 1));
                realTime = true;
            }
        }
        String share = System.getProperty("app.share", "");
        if (!share.isEmpty()) {
            // as another app's Share hands a photo over
            intent.setAction(Intent.ACTION_SEND).setType("image/*")
                    .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(share).getAbsoluteFile()));
            realTime = true;
        }
        boolean servers = LocalServers.startFromSettings();
        realTime |= servers;
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        String media = System.getProperty("app.media", "");
        if (!media.isEmpty()) {
            copyInto(new File(media), Environment.getExternalStorageDirectory());
            // the gallery lists them on other threads, in real time
            realTime = true;
            // the platform's player and metadata reader read no files here: the native decoder
            // gives each track's length, as the media store stand-in does
            try (Stream<Path> paths = Files.walk(Environment.getExternalStorageDirectory().toPath())) {
                for (Path track : (Iterable<Path>) paths.filter(f -> f.toString().matches("(?i).*\\.(mp3|wav|m4a|aac)"))::iterator) {
                    AudioGrabber grabber = new AudioGrabber(track.toString());
                    int ms = (int) (grabber.getLengthInTime() / 1000);
                    grabber.release();
                    ShadowMediaMetadataRetriever.addMetadata(track.toString(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
                    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.toString()), new ShadowMediaPlayer.MediaInfo(ms, 0));
                }
            }
        }
        String country = System.getProperty("app.country", "");
        if (!country.isEmpty()) {
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimCountryIso(country);
        }
        if (Boolean.getBoolean("app.laterRun")) {
            // what the home screen writes on its first start (Contants.setFirstInstall)
            RuntimeEnvironment.getApplication().getSharedPreferences(pkg, 0).edit().putBoolean("FIRST_INSTALL", true).commit();
        }
        String video = System.getProperty("app.video", "");
        if (!video.isEmpty()) {
            File file = new File(video).getAbsoluteFile();
            VideoItemInfo info = new VideoItemInfo(1, file.getName(), "", "", file.getName(), "video/mp4",
                    file.getPath(), file.length(), 0);
            info.setName(file.getName());
            info.setVideo(true);
            String json = new Gson().toJson(info);
            PreferencesUtil.putString(RuntimeEnvironment.getApplication(), "Tag", "add_one_video_info_key", json);
            // and as the one item picked for a new video, which the editor reads
            PreferencesUtil.putInt(RuntimeEnvironment.getApplication(), "Tag", "gallery_video_info_number_key", 1);
            PreferencesUtil.putString(RuntimeEnvironment.getApplication(), "Tag", "gallery_select_video_info_key0", json);
            intent.putExtra("cutting_video_key", json);
        }
        Activity activity = null;
        ActivityController<? extends Activity> controller = null;
        // the screens left open beneath, with the intent that left each and its request code
        Deque<Object[]> beneath = new ArrayDeque<>();
        int steps = Integer.getInteger("app.steps", 8);
        for (int i = 0; i < steps && intent != null; i++) {
            if (intent.getComponent() != null) {
                Class<? extends Activity> cls;
                try {
                    cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(intent.getComponent().getClassName()
                            + " is not in the build yet (README.md lists what is left out and why)");
                }
                controller = Robolectric.buildActivity(cls, intent).create();
                // as on a phone, a screen that finishes while it is created is not shown
                if (!controller.get().isFinishing()) controller.start().postCreate(null).resume().visible().topActivityResumed(true);
                activity = controller.get();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
            if (realTime) {
                // the servers answer, and the screens load, on other threads, in real time
                LocalServers.settle();
            }
            for (long end = System.currentTimeMillis() + 1000 * Long.getLong("app.wait", 0); System.currentTimeMillis() < end; ) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            System.out.println((intent.getComponent() != null ? "Started " : "Back on ") + activity.getComponentName().flattenToShortString());
            intent = shadowOf(activity).getNextStartedActivity();
            while (intent == null || PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                // after allowing what the screen asked for, the user goes on with the listed taps
                ShadowActivity.PermissionsRequest before = answered;
                intent = userStep(activity);
                if (answered == before) break;
            }
            String pick = System.getProperty("app.pick", "");
            if (intent != null && intent.getComponent() == null && !pick.isEmpty()
                    && shadowOf(activity).peekNextStartedActivityForResult() != null) {
                // the system's picker answers with the file (or content URI) given, and the
                // user goes on with the taps after the last one made
                Uri picked = pick.contains("://") ? Uri.parse(pick) : Uri.fromFile(new File(pick).getAbsoluteFile());
                System.out.println("  picked " + picked);
                shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(picked));
                taps = Arrays.copyOfRange(taps, lastTap + 1, taps.length);
                intent = new Intent();
                continue;
            }
            if (intent != null && intent.getComponent() == null) {
                System.out.println("  and handed on " + intent);
                intent = null;
            }
            if (intent != null && !activity.isFinishing()) {
                beneath.push(new Object[]{controller.pause().stop(), intent, shadowOf(activity).peekNextStartedActivityForResult().requestCode});
            } else if (intent == null && activity.isFinishing() && !beneath.isEmpty()) {
                // as on a phone, the screen beneath comes back, with the result it asked for,
                // and the user goes on with the taps after the last one made
                Object[] back = beneath.pop();
                Activity finished = activity;
                controller = (ActivityController<? extends Activity>) back[0];
                activity = controller.get();
                if ((int) back[2] >= 0) {
                    shadowOf(activity).receiveResult((Intent) back[1], shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
                }
                controller.restart().resume();
                taps = Arrays.copyOfRange(taps, lastTap + 1, taps.length);
                intent = new Intent();
            }
        }
        dump(activity.getWindow().getDecorView(), "  ");
        if (activity.isFinishing()) {
            Intent result = shadowOf(activity).getResultIntent();
            System.out.println("Finished with result " + shadowOf(activity).getResultCode() + (result == null ? "" : " " + result.toUri(0)));
        }
        keepWrittenFiles(started);
        File png = screenshot(activity, new File(System.getProperty("app.screenshot", "target/screenshots/launch.png")));
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /** What a user does on a screen that waits: allow what it asks for, else tap a listed view. */
    private static Intent userStep(Activity activity) throws InterruptedException {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null && request != answered) {
            answered = request;
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            System.out.println("  allowed " + String.join(", ", request.requestedPermissions));
        } else {
            boolean tapped = false;
            for (int t = 0; t < taps.length; t++) {
                String name = taps[t];
                if (tap(activity, name)) {
                    lastTap = t;
                    System.out.println("  tapped " + name);
                    tapped = true;
                    // what moves on drawn frames, such as a pager going to a tapped tab, moves on
                    View root = activity.getWindow().getDecorView();
                    Canvas frame = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
                    for (int f = 0; f < 40; f++) {
                        root.draw(frame);
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                    }
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
                    if (realTime) {
                        LocalServers.settle();
                    }
                    if (shadowOf(activity).getLastRequestedPermission() != request) {
                        // the tap asked for a permission
                        return userStep(activity);
                    }
                    if (shadowOf(activity).peekNextStartedActivity() != null || activity.isFinishing()) {
                        break;
                    }
                }
            }
            if (realTime && tapped) {
                // the last tap's work may take longer
                LocalServers.await(() -> shadowOf(activity).peekNextStartedActivity() != null || activity.isFinishing());
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Copies what a folder holds, subfolders too, into another folder. */
    static void copyInto(File source, File target) throws Exception {
        Path from = source.toPath().toAbsolutePath().normalize();
        Path to = target.toPath();
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path copy = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(copy);
                } else {
                    Files.copy(path, copy, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
                }
            }
        }
    }

    /**
     * Copies the files written since the start to the emulated external storage and the app's
     * external files folder to target/external.
     */
    private static void keepWrittenFiles(long since) throws Exception {
        File external = Environment.getExternalStorageDirectory();
        Path root = external.getParentFile().toPath();
        File appFiles = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        try (Stream<Path> files = Stream.concat(Files.walk(external.toPath()), Files.walk(appFiles.toPath()))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                if (Files.isRegularFile(file) && file.toFile().lastModified() >= since) {
                    Path copy = Paths.get("target/external").resolve(root.relativize(file).toString());
                    Files.createDirectories(copy.getParent());
                    Files.copy(file, copy, StandardCopyOption.REPLACE_EXISTING);
                    System.out.println("Written: " + copy);
                }
            }
        }
    }

    /** The first view with that id that the user sees (pages hidden behind tabs hold the same ids). */
    private static View shown(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Taps the view named id (of a dialog on top, else of the screen); id:n picks row n of a list
     * or moves a seek bar to n; id@x/y touches the view at that point (fractions of its width and
     * height) and id@x/y>x2/y2 drags from there to there; a trailing +ms holds the touch so long
     * first (a long press); id=text types the text into a text field.
     */
    private static boolean tap(Activity activity, String name) throws InterruptedException {
        int eq = name.indexOf('=');
        String target = eq > 0 ? name.substring(0, eq) : name;
        int plus = target.indexOf('+');
        long hold = plus > 0 ? Long.parseLong(target.substring(plus + 1)) : 0;
        String[] at = (plus > 0 ? target.substring(0, plus) : target).split("@");
        String[] parts = at[0].split(":");
        int id = activity.getResources().getIdentifier(parts[0], "id", activity.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() && owner(dialog) == activity ? dialog.findViewById(id) : null;
        if (view == null) {
            view = shown(activity.getWindow().getDecorView(), id);
        }
        if (view == null || !view.isShown()) {
            return false;
        }
        // the screen has been drawn before the user taps it, as on a phone (the trim strip tells its range as it draws)
        View root = activity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888)));
        if (eq > 0) {
            ((TextView) view).setText(name.substring(eq + 1));
        } else if (at.length == 2) {
            String[] ends = at[1].split(">");
            touch(view, point(view, ends[0]), point(view, ends[ends.length - 1]), hold);
        } else if (parts.length == 1) {
            view.performClick();
        } else if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            int n = Integer.parseInt(parts[1]);
            View row = list.getAdapter().getView(n, null, list);
            if (!row.performClick()) {
                list.performItemClick(row, n, list.getAdapter().getItemId(n));
            }
        } else if (view instanceof SeekBar) {
            SeekBar bar = (SeekBar) view;
            SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
            listener.onStartTrackingTouch(bar);
            bar.setProgress(Integer.parseInt(parts[1]));
            listener.onStopTrackingTouch(bar);
        } else if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            int n = Integer.parseInt(parts[1]);
            list.scrollToPosition(n);
            shadowOf(Looper.getMainLooper()).idle();
            View row = list.getLayoutManager().findViewByPosition(n);
            float[] centre = {(row.getLeft() + row.getRight()) / 2f, (row.getTop() + row.getBottom()) / 2f};
            touch(list, centre, centre, hold);
        }
        return true;
    }

    /** The activity a dialog was opened on (one left open by a closed screen has gone with it). */
    private static Object owner(Dialog dialog) {
        Object context = dialog.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    private static float[] point(View view, String fractions) {
        String[] xy = fractions.split("/");
        return new float[]{Float.parseFloat(xy[0]) * view.getWidth(), Float.parseFloat(xy[1]) * view.getHeight()};
    }

    /** A finger put down at from, held so long, moved to to in small steps, and lifted, in real time. */
    private static void touch(View view, float[] from, float[] to, long hold) throws InterruptedException {
        long down = SystemClock.uptimeMillis();
        send(view, down, MotionEvent.ACTION_DOWN, from[0], from[1]);
        if (hold > 0) {
            Thread.sleep(250);
            send(view, down, MotionEvent.ACTION_MOVE, from[0], from[1]);
            realTime(hold);
        }
        int steps = (int) (Math.max(Math.abs(to[0] - from[0]), Math.abs(to[1] - from[1])) / 4);
        for (int i = 1; i <= steps; i++) {
            realTime(20);
            send(view, down, MotionEvent.ACTION_MOVE, from[0] + (to[0] - from[0]) * i / steps, from[1] + (to[1] - from[1]) * i / steps);
        }
        send(view, down, MotionEvent.ACTION_UP, to[0], to[1]);
    }

    private static void send(View view, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void realTime(long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    static File screenshot(Activity activity, File file) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void dump(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) { /* framework-internal id */ }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) dump(group.getChildAt(i), indent + "  ");
        }
    }
}
