package mobi.alriro.ffplayerlib.player;

/** Runs on the GL thread: frees the view's filter chain and its texture. */
class ReleaseTask implements Runnable {
    final OESPlayView view;

    ReleaseTask(OESPlayView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.showVideoHandler.releaseFilters();
        view.showVideoHandler.releaseTextures();
    }
}
