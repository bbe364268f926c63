package mobi.alriro.ffplayerlib.player;

import android.os.Handler;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.VideoTransition;
import mobi.alriro.ffplayerlib.part.VideoPart;

/**
 * Plays the transition into one part once, from a little before the part's start, then stops the
 * player and tells the callback.
 */
public class PreviewTransitionHandler {

    /** How long before the part's start the preview starts, in ms. */
    private static final long LEAD_IN = 500;

    public interface TransitionCallback {
        void onPreviewFinish();
    }

    private final VideoProject project;
    private final OESPlayView playView;
    private final MultiPartPlayer player;
    private final Handler handler = new Handler();
    private final Runnable finish = new Runnable() {
        @Override
        public void run() {
            finishPreview();
        }
    };
    private TransitionCallback callback;
    private boolean previewing;

    public PreviewTransitionHandler(VideoProject project, OESPlayView playView, MultiPartPlayer player) {
        this.project = project;
        this.playView = playView;
        this.player = player;
    }

    public boolean isPreviewing() {
        return previewing;
    }

    /** False when the part has no transition at its head or is not in the project. */
    public boolean startPreview(VideoPart part, TransitionCallback callback) {
        VideoTransition transition = part.getHeadTransition();
        int index = project.indexOfVideoPart(part);
        if (transition == null || index <= 0) {
            return false;
        }
        finishPreview();
        long partStart = 0;
        for (int i = 0; i < index; i++) {
            partStart += project.getVideoPart(i).getLengthInTime();
        }
        this.callback = callback;
        previewing = true;
        player.seekToTime(Math.max(0, partStart - LEAD_IN));
        // The player's pause() is what lets its video thread play.
        player.pause();
        playView.requestRender();
        // The transition plays over the first getDuration() ms of the part.
        handler.postDelayed(finish, LEAD_IN + transition.getDuration());
        return true;
    }

    public void finishPreview() {
        handler.removeCallbacks(finish);
        if (!previewing) {
            return;
        }
        previewing = false;
        // The player's resume() is what holds its video thread.
        player.resume();
        if (callback != null) {
            TransitionCallback done = callback;
            callback = null;
            done.onPreviewFinish();
        }
    }
}
