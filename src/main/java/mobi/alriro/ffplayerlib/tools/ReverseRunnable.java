/*
 * Runs one reverse job, choosing from reverseType and reverseMode which feed methods run and in
 * what order. In ReverseEncoder each feed stamps its frames from running timestamps, so call order
 * is segment order in the output.
 */
package mobi.alriro.ffplayerlib.tools;

class ReverseRunnable implements Runnable {
    final VideoReverse reverse;

    ReverseRunnable(VideoReverse reverse) {
        this.reverse = reverse;
    }

    @Override
    public void run() {
        // The progress start is posted to the handler's thread instead of running here.
        if (reverse.callback != null) {
            reverse.handler.post(new ProgressStarter(this));
        }
        // REVERSE outputs only reversed video, while the other two types join reversed and forward
        // segments in the order their names give. Mode REVERSE adds reversed audio, plus forward
        // source audio for a forward segment, ADD_MUSIC feeds music after all video, and NONE
        // feeds no audio.
        switch (reverse.reverseType) {
            case REVERSE:
                reverse.feedReverseVideo();
                if (reverse.reverseMode==VideoReverse.ReverseMode.REVERSE){
                    reverse.feedAudioReverse();
                }else if (reverse.reverseMode==VideoReverse.ReverseMode.ADD_MUSIC){
                    reverse.feedAudioFrames();
                }
                break;
            case REVERSE_ORIGINAL:
                if (reverse.reverseMode==VideoReverse.ReverseMode.ADD_MUSIC){
                    reverse.feedReverseVideo();
                    reverse.renderSourceFrames();
                    reverse.feedAudioFrames();
                }else if (reverse.reverseMode==VideoReverse.ReverseMode.REVERSE){
                    reverse.feedReverseVideo();
                    reverse.feedAudioReverse();
                    reverse.renderSourceFrames();
                    reverse.feedVideoFrames();
                }else if (reverse.reverseMode== VideoReverse.ReverseMode.NONE){
                    reverse.feedReverseVideo();
                    reverse.renderSourceFrames();
                }
                break;
            case ORIGINAL_REVERSE:
                if (reverse.reverseMode==VideoReverse.ReverseMode.ADD_MUSIC){
                    reverse.renderSourceFrames();
                    reverse.feedReverseVideo();
                    reverse.feedAudioFrames();
                }else if (reverse.reverseMode==VideoReverse.ReverseMode.REVERSE){
                    reverse.renderSourceFrames();
                    reverse.feedVideoFrames();
                    reverse.feedReverseVideo();
                    reverse.feedAudioReverse();
                }else if (reverse.reverseMode==VideoReverse.ReverseMode.NONE){
                    reverse.renderSourceFrames();
                    reverse.feedReverseVideo();
                }
                break;
        }
        // Both calls run after any branch, including when none matched.
        reverse.sendEndSignal();
        reverse.releaseSources();
    }
}
