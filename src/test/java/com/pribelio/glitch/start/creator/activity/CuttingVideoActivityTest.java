/*
 * Tests the video trim screen started the way the gallery starts it, with a Gson-serialised
 * VideoItemInfo under cutting_video_key. Dragging the range bar's right thumb to the bar's middle
 * and confirming returns RESULT_OK and a VideoItemInfo covering frames 0 to 10. The window's view
 * tree is drawn into a throwaway bitmap before and after the drag, so the views run their drawing
 * code.
 */
package com.pribelio.glitch.start.creator.activity;

import static com.pribelio.glitch.start.creator.activity.EditVideoActivityTest.touch;
import static com.pribelio.glitch.LocalServers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.pribelio.glitch.R;
import com.pribelio.glitch.start.creator.widgets.MusicTimeControllerView;

import java.io.File;

import mobi.alriro.ffplayerlib.core.VideoItemInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CuttingVideoActivityTest {

    /**
     * Draws the view into an offscreen bitmap of its own size that nothing reads. The view must
     * already be laid out, since createBitmap rejects a zero width or height.
     */
    private static void draw(View view) {
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void theRightEndDraggedToTheMiddleHandsBackTheFirstHalf() throws Exception {
        File clip = PhoneMedia.video("DCIM/clip.mp4");
        // The real clip's path and length go in, so the screen can read its frames; 2000 is the
        // duration given to the item.
        VideoItemInfo info = new VideoItemInfo(1, "clip", "", "", "clip.mp4", "video/mp4", clip.getPath(), clip.length(), 2000);
        info.setName(clip.getName());
        // as the gallery's cut icon starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CuttingVideoActivity.class)
                .putExtra("cutting_video_key", new Gson().toJson(info));
        CuttingVideoActivity trim = Robolectric.buildActivity(CuttingVideoActivity.class, intent).setup().get();
        ViewGroup strip = trim.findViewById(R.id.video_controller_tab_strip);
        // The strip's first child fills asynchronously; the range view is taken only once that
        // child has children.
        assertTrue(await(() -> ((ViewGroup) strip.getChildAt(0)).getChildCount() > 0));
        MusicTimeControllerView range = (MusicTimeControllerView) ((ViewGroup) strip.getChildAt(0)).getChildAt(0);
        // This first draw runs before the thumb positions are read for the drag below.
        draw(trim.getWindow().getDecorView());

        // The press starts half a thumb width left of the right thumb's x, at the bar's vertical
        // middle.
        float y = range.getHeight() / 2f, from = range.getmRightThumbX() - range.getmThumbWidth() / 2;
        touch(range, MotionEvent.ACTION_DOWN, from, y);
        // Moves left in 8 px steps, as a finger does, until at or left of the middle. The last
        // MOVE and the UP land exactly on half the width, so the range ends at half.
        for (float x = from; x > range.getmWidth() / 2; x -= 8) {
            touch(range, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(range, MotionEvent.ACTION_MOVE, range.getmWidth() / 2, y);
        touch(range, MotionEvent.ACTION_UP, range.getmWidth() / 2, y);
        // the strip reports its range as it is drawn
        draw(trim.getWindow().getDecorView());
        trim.findViewById(R.id.img_confirm).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(trim).getResultCode());
        VideoItemInfo cut = new Gson().fromJson(shadowOf(trim).getResultIntent().getStringExtra("cutting_video_key"), VideoItemInfo.class);
        assertEquals(0, cut.getStartFrameIndex());
        // half of the clip's 20 frames
        assertEquals(10, cut.getEndFrameIndex());
    }
}
