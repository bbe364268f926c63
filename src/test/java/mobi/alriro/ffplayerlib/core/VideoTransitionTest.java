/*
 * Attaches a slide-left VideoTransition's filter to the renderer of a GPUImageView. It checks that
 * the filter's progress follows the time it is given, as a share of the transition's 1300 ms, and
 * that releasing the transition clears it from the renderer.
 */
package mobi.alriro.ffplayerlib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import nobo.svideop.lib.filter.gpu.GPUImageView;
import nobo.svideop.lib.filter.gpu.core.GPUImageRenderer;
import nobo.svideop.lib.filter.gpu.transitions.GPUImageTransitionFilter;
import nobo.svideop.lib.filter.gpu.transitions.GPUImageWipeLeftFilter;

@RunWith(RobolectricTestRunner.class)
public class VideoTransitionTest {

    @Test
    public void transitionOnThePlayViewFollowsPlayTimeUntilReleased() {
        VideoTransition transition = new VideoTransition(VideoTransition.TransitionType.SLIDE_LEFT);
        GPUImageTransitionFilter filter = transition.getFilter();
        assertTrue(filter instanceof GPUImageWipeLeftFilter);
        assertEquals(1300, transition.getDuration());

        GPUImageView view = new GPUImageView(RuntimeEnvironment.getApplication());
        GPUImageRenderer renderer = view.mGPUImage.getRenderer();
        // The renderer's surface texture is created before the transition is set on it.
        renderer.createSurfaceTexture();
        renderer.createFromSurfaceTexture(null);
        renderer.setTransition(filter, new GPUImageFilterGroup());
        assertSame(filter, renderer.getTransitionFilter());

        renderer.getTransitionFilter().setTime(650);
        view.requestRender();
        // 650 ms of a 1300 ms transition is half of it.
        assertEquals(0.5f, filter.getProgress(), 1e-6f);
        renderer.getTransitionFilter().setTime(5000);
        // Times past the end are held at full progress. No render runs between setTime and this
        // check, so the progress follows setTime directly.
        assertEquals(1f, filter.getProgress(), 0f);

        renderer.releaseTransition();
        view.requestRender();
        // The filter is checked as gone only after a render has run following the release.
        assertNull(renderer.getTransitionFilter());
    }
}
