package mobi.alriro.ffplayerlib.player;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.graphics.SurfaceTexture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nobo.svideop.lib.filter.gpu.core.GPUImageRenderer;

@RunWith(RobolectricTestRunner.class)
public class OESPlayViewTest {

    @Test
    public void surfaceCallbackGetsTheDecoderTextureWithoutAGlThread() {
        OESPlayView view = new OESPlayView(RuntimeEnvironment.getApplication(), null);
        final SurfaceTexture[] created = new SurfaceTexture[1];
        view.setSurfaceCallback(new GPUImageRenderer.CreateTextureListener() {
            @Override
            public void onCreate(int textureId, SurfaceTexture surfaceTexture) {
                created[0] = surfaceTexture;
            }
        });
        assertNotNull(created[0]);
        assertSame(created[0], view.mGPUImage.getRenderer().getmSurfaceTexture());
    }
}
