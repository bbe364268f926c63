package mobi.alriro.ffplayerlib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.part.VideoPart;

@RunWith(RobolectricTestRunner.class)
public class VideoRecorder2Test {

    @Test
    public void theProgressReachesTheEndAndTheFileIsWritten() throws Exception {
        MediaPlayerController source = new MediaPlayerController();
        source.setPath(TestMedia.clip());
        VideoProject project = new VideoProject();
        project.addVideoPart(new VideoPart(source, 0, source.getFrameCount() - 2));
        project.setDpi(DpiLevel.DPI_320);
        // As the screens do before they export.
        project.setVideoScale(source.getRate());

        List<Integer> progress = new ArrayList<>();
        boolean[] stopped = new boolean[2];
        VideoRecorder recorder = new VideoRecorder2(project);
        recorder.start(new CodingListener() {
            @Override
            public void start() {
            }

            @Override
            public void codingProgress(int value) {
                progress.add(value);
            }

            @Override
            public void stop() {
                stopped[0] = true;
            }

            @Override
            public void onError() {
                stopped[1] = true;
            }
        });
        for (int i = 0; i < 600 && !stopped[0] && !stopped[1]; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        source.release();

        assertTrue(stopped[0]);
        assertEquals(1000, (int) progress.get(progress.size() - 1));
        assertTrue(new File(project.getSaveVideoPath()).length() > 0);
    }
}
