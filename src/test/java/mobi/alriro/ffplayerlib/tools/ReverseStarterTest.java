/*
 * Starts a ReverseStarter on a project whose only part points at a file that does not exist. It
 * checks that the listener's onError is called and that no output file is left at the project's
 * save path.
 */
package mobi.alriro.ffplayerlib.tools;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import mobi.alriro.ffplayerlib.core.CodingListener;
import mobi.alriro.ffplayerlib.core.MediaPlayerController;
import mobi.alriro.ffplayerlib.core.TestMedia;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.VideoPart;

@RunWith(RobolectricTestRunner.class)
public class ReverseStarterTest {

    @Test
    public void aSourceThatCannotBeOpenedReportsAnErrorAndLeavesNoFile() throws Exception {
        VideoProject project = new VideoProject();
        MediaPlayerController source = new MediaPlayerController();
        source.setPath(TestMedia.clip());
        project.addVideoPart(new VideoPart(source, 0, 10));
        // The source is repointed only after this call, while it still names the clip.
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
        // Polls for up to 200 × 25 ms = 5 s, idling the main looper each time so callbacks posted
        // to it run. The loop stops as soon as onError has been seen.
        for (int i = 0; i < 200 && !error[0]; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        source.release();
        assertTrue(error[0]);
        assertTrue(!new File(project.getSaveVideoPath()).exists());
    }
}
