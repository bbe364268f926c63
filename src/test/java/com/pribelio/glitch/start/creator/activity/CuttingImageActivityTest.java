/*
 * Tests the photo crop screen. The 1:1 button plus a right turn saves an 80x80 JPEG and forwards
 * it to ResultActivity with FLAG_ACTIVITY_FORWARD_RESULT; the crop screen then finishes.
 * ResultActivity's Done answers with code 4097, the JPEG's URI string and the selectPos the crop
 * screen was given. The 4:5 button gives a 64x80 portrait. photo() builds the input shared with
 * CutoutActivityTest, and each test waits for the crop view to show it before clicking.
 */
package com.pribelio.glitch.start.creator.activity;

import static com.pribelio.glitch.LocalServers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ImageView;

import com.pribelio.glitch.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CuttingImageActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A 120x80 photo, red on the left half and blue on the right, as a PNG file. */
    static Uri photo(TemporaryFolder tmp) throws Exception {
        // eraseColor fills the whole bitmap red; the clip then limits drawColor to x 60 through
        // 119, leaving columns 0 through 59 red.
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(60, 0, 120, 80);
        canvas.drawColor(Color.BLUE);
        // TemporaryFolder.newFile fails if photo.png already exists, so photo() can run once per
        // folder.
        File file = tmp.newFile("photo.png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the exact colours reach the screen; the quality 100 does not
            // matter for PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void aSquareTurnedRightIsSavedAsJpegAndAnsweredToThePicker() throws Exception {
        // selectPos 2 must come back unchanged in the final answer.
        Intent start = new Intent().putExtra("cutting_photo_key", photo(tmp).toString()).putExtra("selectPos", 2);
        CuttingImageActivity activity = Robolectric.buildActivity(CuttingImageActivity.class, start).setup().get();
        ImageView crop = activity.findViewById(R.id.cropImageView);
        assertTrue(await(() -> crop.getDrawable() != null));

        activity.findViewById(R.id.btn_video_size_1b1).performClick();
        activity.findViewById(R.id.buttonRotateRight).performClick();
        activity.findViewById(R.id.img_confirm).performClick();
        // The JPEG is saved asynchronously. peek leaves the intent queued, so
        // getNextStartedActivity below still finds it.
        assertTrue(await(() -> shadowOf(activity).peekNextStartedActivity() != null));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), next.getComponent().getClassName());
        // With this flag, ResultActivity's answer goes to whoever started the crop screen, which
        // lets the crop screen finish at once.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        assertTrue(activity.isFinishing());
        // the middle 80x80 of the photo turned a quarter right: red on top, blue below
        File saved = new File(next.getData().getPath());
        assertTrue(saved.getName().endsWith(".jpg"));
        Bitmap result = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(80, result.getWidth());
        assertEquals(80, result.getHeight());
        // A quarter turn right moves the red left half to the top and the blue right half to the
        // bottom. Thresholds rather than exact colours allow for JPEG loss.
        assertTrue(Color.red(result.getPixel(40, 10)) > 200 && Color.blue(result.getPixel(40, 10)) < 60);
        assertTrue(Color.blue(result.getPixel(40, 70)) > 200 && Color.red(result.getPixel(40, 70)) < 60);

        ResultActivity resultActivity = Robolectric.buildActivity(ResultActivity.class, next).setup().get();
        resultActivity.findViewById(R.id.buttonDone).performClick();
        assertEquals(4097, shadowOf(resultActivity).getResultCode());
        Intent answer = shadowOf(resultActivity).getResultIntent();
        assertNotNull(answer);
        // The answer carries the saved file's URI string under the key the crop screen was started
        // with.
        assertEquals(next.getData().toString(), answer.getStringExtra("cutting_photo_key"));
        assertEquals(2, answer.getIntExtra("selectPos", 0));
    }

    @Test
    public void theFourByFiveButtonCropsAPortraitFourByFive() throws Exception {
        Intent start = new Intent().putExtra("cutting_photo_key", photo(tmp).toString());
        CuttingImageActivity activity = Robolectric.buildActivity(CuttingImageActivity.class, start).setup().get();
        ImageView crop = activity.findViewById(R.id.cropImageView);
        assertTrue(await(() -> crop.getDrawable() != null));

        activity.findViewById(R.id.btn_video_size_4b5).performClick();
        activity.findViewById(R.id.img_confirm).performClick();
        assertTrue(await(() -> shadowOf(activity).peekNextStartedActivity() != null));

        // the full height of the 120x80 photo, 4/5 of it wide
        Bitmap result = BitmapFactory.decodeFile(shadowOf(activity).getNextStartedActivity().getData().getPath());
        // The photo's height, 80, limits the crop; the width is 80 × 4/5 = 64, which fits inside
        // 120.
        assertEquals(64, result.getWidth());
        assertEquals(80, result.getHeight());
    }
}
