/*
 * Builds a tracks view over a project holding the test clip twice, laid out at 1080 by 600. It
 * checks that the video row converts between milliseconds and horizontal pixels both ways, and
 * that setProgress scrolls to the pixel of the given time. TracksConfig is initialised and sized
 * before the view is created, and the view is released after each test.
 */
package nobo.svideop.videotracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Typeface;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

import mobi.alriro.ffplayerlib.core.MediaPlayerController;
import mobi.alriro.ffplayerlib.core.TestMedia;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.VideoPart;

import nobo.svideop.lib.sysutillib.DisplayUtil;

@RunWith(RobolectricTestRunner.class)
public class MultipleTracksViewTest {
    private MultipleTracksView view;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        TracksConfig.init(app, Typeface.DEFAULT, Typeface.DEFAULT, null);
        // The two track sizes, 53 dp and 45 dp, are converted to pixels for the application's
        // density.
        TracksConfig.setSizes(DisplayUtil.dpToPx(app, 53), DisplayUtil.dpToPx(app, 45));
        VideoProject project = new VideoProject();
        for (int i = 0; i < 2; i++) {
            MediaPlayerController source = new MediaPlayerController();
            source.setPath(TestMedia.clip());
            // Each part spans every frame of its source, from 0 to the frame count.
            project.addVideoPart(new VideoPart(source, 0, source.getFrameCount()));
        }
        view = new MultipleTracksView(app);
        view.layout(0, 0, 1080, 600);
        view.iniTracks(project);
    }

    @After
    public void tearDown() {
        view.release();
    }

    @Test
    public void theVideoRowMapsScrollPositionToTimeAndBack() {
        // With the 2 s test clip twice, 500 ms falls in the first part and 3000 ms in the second,
        // so the mapping is checked across a part boundary.
        double inFirst = view.time2pix(500);
        double inSecond = view.time2pix(3000);
        assertTrue(inFirst < inSecond);
        // Converting to pixels and back must return within 2 ms of the original time.
        assertEquals(500, view.pix2time(inFirst), 2);
        assertEquals(3000, view.pix2time(inSecond), 2);

        view.setProgress(3000);
        // Runs whatever setProgress posted to the main looper before xScroll is read.
        shadowOf(Looper.getMainLooper()).idle();
        // xScroll is read directly, as the test shares the view's package; it must map back to
        // 3000 ms.
        assertEquals(3000, view.pix2time(view.xScroll), 2);
    }
}
