/*
 * Tests the cutout screen on the 120x80 photo from CuttingImageActivityTest.photo, red on the left
 * and blue on the right. start waits until the crop view shows the photo, which loads
 * asynchronously. After a 1:1 crop and the triangle shape, the cutout button finishes the screen
 * with DIY_STICKER_RESULT and leaves one sticker in StickerSwap.resList. That sticker is an 80x80
 * PNG in the app's diySticker folder, clear outside the triangle. A second test checks that
 * opening the shape panel sets a new drawable on the crop view.
 */
package com.pribelio.glitch.start.creator.activity;

import static com.pribelio.glitch.LocalServers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.glitch.R;
import com.pribelio.glitch.start.creator.utils.StickerSwap;

import java.io.File;

import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.ffplayerlib.resource.ImgStickerRes;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CutoutActivityTest {
    /**
     * Gives each test a fresh folder for the photo; JUnit deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private CutoutActivity start() throws Exception {
        Intent intent = new Intent().putExtra("uri", CuttingImageActivityTest.photo(tmp).toString());
        CutoutActivity activity = Robolectric.buildActivity(CutoutActivity.class, intent).setup().get();
        ImageView crop = activity.findViewById(R.id.cropImageView);
        // Clicks made before the photo is shown would act on an empty crop view.
        assertTrue(await(() -> crop.getDrawable() != null));
        return activity;
    }

    @Test
    public void aShapeCutsTheCropIntoADiyStickerPng() throws Exception {
        CutoutActivity activity = start();
        // 1:1 makes the crop the photo's middle square. Its side is the smaller dimension, 80,
        // centred across the 120 width, so it runs from x 20 to 100.
        activity.findViewById(R.id.btn_video_size_1b1).performClick();
        activity.findViewById(R.id.btn_shape).performClick();
        // Lets the shape list lay out its items so that the lookups by adapter position find view
        // holders.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView shapes = activity.findViewById(R.id.shape_list);
        // the second shape, a triangle standing on its base
        shapes.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the clicked shape shows its selection mark; the first shape's mark is hidden again.
        assertEquals(View.VISIBLE, shapes.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_select).getVisibility());
        assertEquals(View.INVISIBLE, shapes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_select).getVisibility());

        activity.findViewById(R.id.btn_cutout).performClick();
        // The cut and the file write run asynchronously; the screen finishes only after them.
        assertTrue(await(activity::isFinishing));

        assertEquals(CutoutActivity.DIY_STICKER_RESULT, shadowOf(activity).getResultCode());
        // The static StickerSwap.resList carries the new sticker back to the caller; one entry
        // means exactly one sticker was made.
        assertEquals(1, StickerSwap.resList.size());
        ImgStickerRes sticker = StickerSwap.resList.get(0);
        File file = new File(sticker.getImageFileName());
        File folder = new File(Environment.getExternalStorageDirectory(), AppContextHolder.appName + "/diySticker");
        assertEquals(folder, file.getParentFile());
        assertTrue(file.getName().endsWith(".png"));
        // the middle 80x80 of the photo: clear above the triangle's sides, the photo inside it
        // (its lower corners lie outside the first shape, a circle)
        Bitmap png = BitmapFactory.decodeFile(file.getPath());
        assertEquals(80, png.getWidth());
        // Points (4,4) and (75,4) lie above the triangle's sloping sides, so they must be fully
        // transparent.
        assertEquals(0, Color.alpha(png.getPixel(4, 4)));
        assertEquals(0, Color.alpha(png.getPixel(75, 4)));
        // Near the base, x 10 is photo x 30, in the red half below 60, and x 70 is photo x 90, in
        // the blue half.
        assertEquals(Color.RED, png.getPixel(10, 75));
        assertEquals(Color.BLUE, png.getPixel(70, 75));
    }

    @Test
    public void leavingTheCropPanelReloadsThePhoto() throws Exception {
        CutoutActivity activity = start();
        ImageView crop = activity.findViewById(R.id.cropImageView);
        Drawable before = crop.getDrawable();
        activity.findViewById(R.id.btn_shape).performClick();
        // Compares by identity, so any new Drawable set on the crop view counts as a reload of the
        // photo.
        assertTrue(await(() -> crop.getDrawable() != before));
    }
}
