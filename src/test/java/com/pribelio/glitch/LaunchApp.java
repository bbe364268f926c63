package com.pribelio.glitch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * "Start the program": launches the LAUNCHER activity (or -Dapp.activity=...) under Robolectric,
 * follows the screens it starts the way a phone would (each started activity is created in turn,
 * the main looper runs its timers), prints the last screen's view tree and writes a screenshot.
 * Not part of `mvn test`. Run it with  mvn -q test-compile exec:exec@run
 * Options: -Dapp.activity=<class>  -Dapp.screenshot=<png>  -Dapp.steps=<screens to follow, 8>
 *          -Dapp.musicFolder=<dir> -Dapp.gifFolder=<dir>: the online music list and the GIF search
 *          answered from those folders by local servers (LocalServers)
 *          -Dapp.laterRun=true: start as a later run (the home screen was reached before)
 *          -Dapp.tap=<id,...>: on a screen that opens nothing by itself, the user taps the first of
 *          these views it has (default tv_intro_start, the intro's Start); a permission request is
 *          answered as allowed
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
        boolean servers = LocalServers.startFromSettings();
        realTime |= servers;
        if (Boolean.getBoolean("app.laterRun")) {
            // what the home screen writes on its first start (Contants.setFirstInstall)
            RuntimeEnvironment.getApplication().getSharedPreferences(pkg, 0).edit().putBoolean("FIRST_INSTALL", true).commit();
        }
        Activity activity = null;
        int steps = Integer.getInteger("app.steps", 8);
        for (int i = 0; i < steps && intent != null; i++) {
            Class<? extends Activity> cls;
            try {
                cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(intent.getComponent().getClassName()
                        + " is not in the build yet (README.md lists what is left out and why)");
            }
            activity = Robolectric.buildActivity(cls, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
            if (realTime) {
                // the servers answer, and the screens load, on other threads, in real time
                LocalServers.settle();
            }
            System.out.println("Started " + intent.getComponent().flattenToShortString());
            intent = shadowOf(activity).getNextStartedActivity();
            if (intent == null || PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                intent = userStep(activity);
            }
            if (intent != null && intent.getComponent() == null) {
                System.out.println("  and handed on " + intent);
                intent = null;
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
        if (request != null) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            System.out.println("  allowed " + String.join(", ", request.requestedPermissions));
        } else {
            boolean tapped = false;
            for (String name : System.getProperty("app.tap", "tv_intro_start").split(",")) {
                View view = activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
                if (view != null && view.isShown()) {
                    System.out.println("  tapped " + name);
                    view.performClick();
                    tapped = true;
                    if (realTime) {
                        LocalServers.settle();
                    }
                    if (!realTime || shadowOf(activity).peekNextStartedActivity() != null || activity.isFinishing()) {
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
