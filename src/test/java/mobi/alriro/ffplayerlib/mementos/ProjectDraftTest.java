/*
 * Saves a VideoProject to a draft through ProjectDraftHolder and reads it back. The checks cover
 * video parts, filters, a touch sticker with its placement matrix and a named music track; undo
 * and redo stepping between saved states; and a draft recording the project's latest duration.
 * Saving, undo and redo report completion through a callback, so each call is paired with a
 * CountDownLatch the test waits on. Every test first installs a new draft with SetProjectDraft, so
 * its saves go there.
 */
package mobi.alriro.ffplayerlib.mementos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import mobi.alriro.ffplayerlib.core.AudioSource2;
import mobi.alriro.ffplayerlib.core.MediaPlayerController;
import mobi.alriro.ffplayerlib.core.MusicTrackPart;
import mobi.alriro.ffplayerlib.core.TestMedia;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.ffplayerlib.resource.StickerShowState;
import mobi.alriro.ffplayerlib.resource.TouchVideoSticker;
import mobi.alriro.ffplayerlib.resource.VideoSticker;

import nobo.svideop.lib.filter.gpu.GPUFilterType;
import nobo.svideop.lib.resource.WBRes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProjectDraftTest {

    private VideoProject project;

    @Before
    public void buildProject() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File png = new File(app.getCacheDir(), "sticker.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // An 8x6 PNG written to the cache directory gives the sticker a real image file, whose
            // width is checked after the draft is read back.
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        project = new VideoProject();
        MediaPlayerController video = new MediaPlayerController();
        video.setPath(TestMedia.clip());
        project.addVideoPart(new VideoPart(video, 2, 15));
        project.addFilterPart(new FilterPart(GPUFilterType.VIDEO_INVERT, 200, 900));

        TouchVideoSticker sticker = new TouchVideoSticker(app);
        sticker.setSrcFilePath(png.getPath());
        sticker.setImageType(WBRes.LocationType.CACHE);
        sticker.setStartTime(100);
        sticker.setEndTime(1200);
        StickerShowState state = new StickerShowState();
        // There is one placement, starting at 100 ms and moved by (12, 34), so the matrix at 500
        // ms must come back the same.
        state.startTime = 100;
        state.matrix = new Matrix();
        state.matrix.setTranslate(12, 34);
        sticker.addStickerLocat(state);
        project.getVideoStickers().add(sticker);

        AudioSource2 audio = new AudioSource2();
        audio.open(TestMedia.clip());
        // The music uses the first 2000 ms of the clip's audio, placed from 300 to 1500 ms in the
        // project.
        MusicTrackPart music = new MusicTrackPart(new AudioPart(audio, 0, 2000), 300, 1500);
        MusicRes tune = new MusicRes();
        tune.setMusicName("tune");
        music.setMusicRes(tune);
        project.addMusicPart(music);
    }

    private static void save(VideoProject project) throws InterruptedException {
        // The save reports its end through the callback. The latch lets the test wait for it, and
        // a save that takes more than 10 s fails the test.
        CountDownLatch done = new CountDownLatch(1);
        ProjectDraftHolder.SaveMementosToDraft(project, done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    private static float[] values(Matrix matrix) {
        // Matrix.getValues fills the nine entries, so two matrices can be compared element by
        // element.
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    @Test
    public void aSavedDraftReadsBackAsTheProjectTheEditorShowed() throws Exception {
        ProjectDraftHolder.SetProjectDraft(ProjectDraft.CreateNewDraft());
        save(project);

        ProjectDraftManager drafts = ProjectDraftManager.getInstance();
        // The draft is looked up again through ProjectDraftManager rather than taken from the
        // holder, so exactly one draft must be found.
        drafts.searchNativeDrafts();
        assertEquals(1, drafts.getCount());
        VideoProject read = new VideoProject();
        // A fresh project is rebuilt from the draft's current memento.
        read.restoreFromMemento(drafts.getDraft(0).getNowMemento());

        assertEquals(1, read.getVideoPartCount());
        assertEquals(2, read.getVideoPart(0).getStartFrameIndex());
        assertEquals(15, read.getVideoPart(0).getEndFrameIndex());
        assertEquals(project.getDuration(), read.getDuration());
        FilterPart filter = read.getFilterPart(0);
        assertEquals(GPUFilterType.VIDEO_INVERT, filter.getFilterType());
        assertEquals(200, filter.getStartTime());
        assertEquals(900, filter.getEndTime());
        VideoSticker sticker = read.getVideoStickers().get(0);
        assertTrue(sticker instanceof TouchVideoSticker);
        assertEquals(100, sticker.getStartTime());
        assertEquals(1200, sticker.getEndTime());
        // 8 is the width of the PNG written above.
        assertEquals(8, sticker.getWidth());
        assertArrayEquals(values(project.getVideoStickers().get(0).getShowMatrix(500)), values(sticker.getShowMatrix(500)), 0.001f);
        MusicTrackPart music = read.getMusicPart(0);
        assertEquals(300, music.getStartTime());
        assertEquals(1500, music.getEndTime());
        assertEquals("tune", music.getMusicRes().getMusicName());
    }

    @Test
    public void undoBringsBackTheStateBeforeTheLastEditAndRedoTheEdit() throws Exception {
        ProjectDraftHolder.SetProjectDraft(ProjectDraft.CreateNewDraft());
        save(project);
        // The second save follows an edit, so the draft holds one state with one filter and one
        // with two.
        project.addFilterPart(new FilterPart(GPUFilterType.VIDEO_BIG1, 1000, 1400));
        save(project);

        CountDownLatch undone = new CountDownLatch(1);
        // Undo puts the first saved state back onto the same project.
        ProjectDraftHolder.UndoOperation(project, undone::countDown);
        assertTrue(undone.await(10, TimeUnit.SECONDS));
        assertEquals(1, project.getFilterPartCount());
        assertEquals(GPUFilterType.VIDEO_INVERT, project.getFilterPart(0).getFilterType());

        CountDownLatch redone = new CountDownLatch(1);
        // Redo brings back the second filter at index 1, after the invert filter.
        ProjectDraftHolder.ReUndoOperation(project, redone::countDown);
        assertTrue(redone.await(10, TimeUnit.SECONDS));
        assertEquals(2, project.getFilterPartCount());
        assertEquals(GPUFilterType.VIDEO_BIG1, project.getFilterPart(1).getFilterType());
    }

    @Test
    public void aDraftGivesTheLengthOfItsLatestSave() throws Exception {
        ProjectDraft draft = ProjectDraft.CreateNewDraft();
        ProjectDraftHolder.SetProjectDraft(draft);
        save(project);
        assertEquals(project.getDuration(), draft.getTime());
        // Adds frames 0 to 10 of the same source, which lengthens the project. The second check
        // passes only if the draft's time follows the new save.
        project.addVideoPart(new VideoPart(project.getVideoPart(0).getVideoSource(), 0, 10));
        save(project);
        assertEquals(project.getDuration(), draft.getTime());
    }
}
