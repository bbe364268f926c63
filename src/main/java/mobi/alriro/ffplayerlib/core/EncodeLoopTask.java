package mobi.alriro.ffplayerlib.core;

/**
 * The recorder's encoding thread: opens the encoder (its GL context belongs to this thread), then
 * writes the queued frames and sound until the end message, and finishes the export.
 */
class EncodeLoopTask implements Runnable {
    final VideoRecorder3 owner;

    EncodeLoopTask(VideoRecorder3 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        MediaEncoder2 encoder = owner.encoder;
        if (encoder == null || !encoder.startRecording(owner.timeline.getSaveVideoPath())) {
            owner.stop();
            owner.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (owner.listener != null) {
                        owner.listener.onError();
                    }
                }
            });
            // Keeps taking so that the feeding thread, stopped at its next check, never blocks.
            drainUntilEnd();
            return;
        }
        try {
            while (true) {
                VideoRecorder3.FrameMessage msg = owner.frameQueue.take();
                if (msg.type == 1) {
                    encoder.renderFrame(msg.bitmap, (long) msg.timestamp);
                } else if (msg.type == 2) {
                    encoder.writeAudio(msg.data, (long) msg.timestamp);
                } else if (msg.type == 3) {
                    owner.finish();
                    return;
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void drainUntilEnd() {
        try {
            while (owner.frameQueue.take().type != 3) {
                // dropped
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
