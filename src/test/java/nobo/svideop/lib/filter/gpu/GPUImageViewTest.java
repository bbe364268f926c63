package nobo.svideop.lib.filter.gpu;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.graphics.SurfaceTexture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import nobo.svideop.lib.filter.gpu.core.GPUImageRenderer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GPUImageViewTest {

    @Test
    public void newSurfaceTextureReachesTheListenerWithoutAGlThread() {
        GPUImageView view = new GPUImageView(RuntimeEnvironment.getApplication());
        GPUImageRenderer renderer = view.mGPUImage.getRenderer();
        final SurfaceTexture[] created = new SurfaceTexture[1];
        renderer.setCreateTextureListener(new GPUImageRenderer.CreateTextureListener() {
            @Override
            public void onCreate(int textureId, SurfaceTexture surfaceTexture) {
                created[0] = surfaceTexture;
            }
        });
        renderer.createSurfaceTexture();
        assertNotNull(created[0]);
        assertSame(created[0], renderer.getmSurfaceTexture());
    }
}
