/*
 * Checks under Robolectric that the LEFT motion moves a 4 s photo part's horizontal crop
 * translation from its starting offset down to zero over the part's length. A real PNG is written
 * to a temporary folder so the image source has a file to read. The builder is attached to the
 * part and built against it before any play time is set.
 */
package mobi.alriro.ffplayerlib.videoanims;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mobi.alriro.ffplayerlib.core.ImageVideoSource;
import mobi.alriro.ffplayerlib.mementos.VideoAnimBuilderType;
import mobi.alriro.ffplayerlib.part.ImageVideoPart;

@RunWith(RobolectricTestRunner.class)
public class VideoAnimBuilderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A photo's "left" motion, as the editor's photo panel sets it: it slides by its width's share. */
    @Test
    public void aPhotoSlidesAcrossOverItsTime() throws Exception {
        File file = folder.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageVideoSource source = new ImageVideoSource();
        source.setPath(file.getPath());
        ImageVideoPart part = new ImageVideoPart(source);
        // The frame count is 4000 ms divided by the part's per-frame wait time. For example, a 40
        // ms wait gives 100 frames.
        part.setFrameRange(0, (int) (4000 / part.getFrameWaitTime()));
        VideoAnimBuilder builder = VideoAnimBuilder.CreateAnimBuilderByType(VideoAnimBuilderType.LEFT);
        part.setVideoAnimBuilder(builder);
        builder.builder(part);

        // 4 s: scale 1.2; x starts at 0.2 times the width over the height and ends at 0
        builder.setCurrentPlayTime(0);
        // At time 0 the offset is 0.2 × 100 / 60 ≈ 0.333 for the 100 by 60 picture, within 0.01.
        assertEquals(0.2f * 100 / 60, part.getTranslateXCrop(), 0.01f);
        // 99 ms past the part's length, so the time lies beyond the end of the motion and x must
        // have reached 0.
        builder.setCurrentPlayTime((long) part.getLengthInTime() + 99);
        assertEquals(0f, part.getTranslateXCrop(), 0.01f);
    }
}
