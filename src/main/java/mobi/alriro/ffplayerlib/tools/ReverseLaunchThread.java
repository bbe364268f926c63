/*
 * Opens the first part's source with an AudioGrabber and records its sample blocks one by one into
 * an FFmpegFrameRecorder. Start, per-mille progress, stop or onError are posted through the
 * starter's handler. On failure the recorder is stopped and the partial output deleted; the
 * grabber is released in every case.
 */
package mobi.alriro.ffplayerlib.tools;

import java.io.File;

import mobi.alriro.ffplayerlib.core.AudioGrabber;
import mobi.alriro.ffplayerlib.core.CodingListener;
import mobi.alriro.ffplayerlib.core.FFmpegFrameRecorder;
import mobi.alriro.ffplayerlib.part.VideoPart;

/**
 * Writes the sound of the project's first part, alone, to the project's output file at the
 * project's audio bitrate. The listener is told on the starter's handler.
 */
class ReverseLaunchThread extends Thread {
    private final ReverseStarter owner;
    private final CodingListener listener;

    ReverseLaunchThread(ReverseStarter owner, CodingListener listener) {
        super("ReverseLaunchThread");
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void run() {
        String output = owner.session.getSaveVideoPath();
        AudioGrabber grabber = null;
        FFmpegFrameRecorder recorder = null;
        try {
            VideoPart part = owner.session.getVideoPart(0);
            grabber = new AudioGrabber(part.getVideoSource().getPath());
            grabber.start();
            int blocks = grabber.getLengthInSamples();
            // A source without sound goes straight to the failure path, which deletes the output
            // and reports onError.
            if (blocks <= 0) {
                throw new IllegalStateException("no sound in " + part.getVideoSource().getPath());
            }
            recorder = new FFmpegFrameRecorder(output, 0, 0);
            recorder.setAudioGrabber(grabber);
            recorder.setSampleRate(grabber.getSampleRate());
            recorder.setAudioQuality(owner.session.getAudioBitrate());
            recorder.start();
            // start is posted only once the recorder has started, so a failure to open the output
            // gives onError alone.
            post(new Runnable() {
                @Override
                public void run() {
                    listener.start();
                }
            });
            // Progress is posted at steps of at least 10 per mille, plus the last block; e.g. 1000
            // blocks post at i = 10, 20, … 1000.
            int reported = 0;
            for (int i = 1; i <= blocks; i++) {
                recorder.recordAudio();
                // Long arithmetic keeps i * 1000 from overflowing an int on long sources; i equal
                // to blocks gives exactly 1000.
                final int progress = (int) ((long) i * 1000 / blocks);
                if (progress - reported >= 10 || i == blocks) {
                    reported = progress;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.codingProgress(progress);
                        }
                    });
                }
            }
            recorder.stop();
            post(new Runnable() {
                @Override
                public void run() {
                    listener.stop();
                }
            });
        } catch (Exception e) {
            // The recorder may have started before the failure, so stop is tried; its own error is
            // dropped so cleanup continues.
            e.printStackTrace();
            if (recorder != null) {
                try {
                    recorder.stop();
                } catch (Exception ignored) {
                }
            }
            // delete only returns false for a missing file, so this also runs when no output was
            // made.
            new File(output).delete();
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onError();
                }
            });
        } finally {
            if (grabber != null) {
                grabber.release();
            }
        }
    }

    /**
     * With no listener nothing is posted, though the recording still runs.
     */
    private void post(Runnable runnable) {
        if (listener != null) {
            owner.handler.post(runnable);
        }
    }
}
