package mobi.alriro.ffplayerlib.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.CodingListener;
import mobi.alriro.ffplayerlib.core.MediaPlayerController;
import mobi.alriro.ffplayerlib.core.TestMedia;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.VideoPart;

@RunWith(RobolectricTestRunner.class)
public class ReverseStarterTest {

    /** The convert-to-audio export, as ConvertVideoToMP3Activity sets it up for ShareVideoActivity. */
    @Test
    public void theSoundOfTheVideoIsWrittenToItsOwnFile() throws Exception {
        MediaPlayerController source = new MediaPlayerController();
        source.setPath(TestMedia.clip());
        VideoProject project = new VideoProject();
        project.addVideoPart(new VideoPart(source, 0, source.getFrameCount() - 2));
        project.setAudioBitrate(128000);
        project.createAudioFile("clip");

        List<Integer> progress = new ArrayList<>();
        boolean[] ended = new boolean[2];
        new ReverseStarter(project).start(new CodingListener() {
            @Override
            public void start() {
            }

            @Override
            public void codingProgress(int value) {
                progress.add(value);
            }

            @Override
            public void stop() {
                ended[0] = true;
            }

            @Override
            public void onError() {
                ended[1] = true;
            }
        });
        for (int i = 0; i < 400 && !ended[0] && !ended[1]; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        source.release();

        assertTrue(ended[0]);
        assertEquals(1000, (int) progress.get(progress.size() - 1));
        File file = new File(project.getSaveVideoPath());
        assertTrue(file.getName().endsWith(".AAC"));
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(file)) {
            assertEquals(2, in.read(head));
        }
        // An ADTS stream starts with the 12-bit sync word.
        assertEquals(0xff, head[0] & 0xff);
        assertEquals(0xf0, head[1] & 0xf0);
    }

    @Test
    public void aSourceThatCannotBeOpenedReportsAnErrorAndLeavesNoFile() throws Exception {
        VideoProject project = new VideoProject();
        MediaPlayerController source = new MediaPlayerController();
        source.setPath(TestMedia.clip());
        project.addVideoPart(new VideoPart(source, 0, 10));
        project.createAudioFile("clip2");
        // The part's source now names a file that does not exist.
        source.setPath(new File(project.getSaveVideoPath()).getParent() + "/missing.mp4");

        boolean[] error = new boolean[1];
        new ReverseStarter(project).start(new CodingListener() {
            @Override public void start() { }
            @Override public void codingProgress(int progress) { }
            @Override public void stop() { }
            @Override public void onError() {
                error[0] = true;
            }
        });
        for (int i = 0; i < 200 && !error[0]; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        source.release();
        assertTrue(error[0]);
        assertTrue(!new File(project.getSaveVideoPath()).exists());
    }
}
