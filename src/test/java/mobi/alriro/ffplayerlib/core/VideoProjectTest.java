/*
 * Builds VideoProjects from parts of the test clip and checks the time and frame arithmetic
 * between them. It covers the summed duration and frame count, the frame at a time and the time at
 * a frame, and a part's length shrinking while it has an end transition. One controller is shared
 * by the tests and released after each.
 */
package mobi.alriro.ffplayerlib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mobi.alriro.ffplayerlib.part.VideoPart;

@RunWith(RobolectricTestRunner.class)
public class VideoProjectTest {

    private final MediaPlayerController source = new MediaPlayerController();

    @After
    public void release() {
        source.release();
    }

    /** The part that plays at a time, found as the player finds it: by the project's frame. */
    private static VideoPart partAt(VideoProject project, long time) {
        // The time is turned into a project frame, then each part's length is subtracted in order
        // until the remainder falls inside a part. Example: 1300 ms is frame 13; the first part
        // holds 10, leaving 3, which is less than the second part's 6. Null means the frame lies
        // past every part.
        int frame = project.getFrameIndexAtTime(time);
        for (VideoPart part : project.getVideoParts()) {
            if (frame < part.getFrameLength()) {
                return part;
            }
            frame -= part.getFrameLength();
        }
        return null;
    }

    @Test
    public void twoPartsOfAClipGiveTheirSummedLengthAndThePartAtATime() {
        source.setPath(TestMedia.clip());
        VideoProject project = new VideoProject();
        VideoPart first = new VideoPart(source, 0, 10);
        // Frames 12 to 18 give a length of 6, just as frames 0 to 10 give 10, so the end index is
        // not counted.
        VideoPart second = new VideoPart(source, 12, 18);
        project.addVideoPart(first);
        project.addVideoPart(second);

        // 10 fps: 10 frames are 1000 ms, 6 frames 600 ms.
        assertEquals(1600, project.getDuration());
        assertEquals(16, project.getFrameCount());
        assertSame(first, partAt(project, 900));
        assertSame(second, partAt(project, 1000));
        assertSame(second, partAt(project, 1300));
        assertEquals(13, project.getFrameIndexAtTime(1300));
        assertEquals(1300, project.getTimeAtFrame(13));
    }

    @Test
    public void aClipGetsItsFramesBackWhenItsEndTransitionIsRemoved() {
        source.setPath(TestMedia.clip());
        VideoPart part = new VideoPart(source, 0, 18);
        // the 1300 ms transition takes 13 of the clip's frames at 10 fps
        part.setEndTransition(new VideoTransition(VideoTransition.TransitionType.SLIDE_LEFT), true);
        // 18 frames less the 13 taken by the transition leave 5.
        assertEquals(5, part.getFrameLength());
        part.setEndTransition(null, true);
        assertEquals(18, part.getFrameLength());
    }
}
