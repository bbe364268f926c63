package mobi.alriro.ffplayerlib.tools;

import android.os.Build;

import java.util.Arrays;

import mobi.alriro.ffplayerlib.core.MediaEncoder2;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.VideoRecorder3;

/**
 * Consumer for ReverseEncoder's frame queue. It returns at end of stream; when prepare fails, the
 * job is stopped or the encoder is gone, it first takes what is left up to the end marker.
 */
public class RecorderFrameWriter implements Runnable {
    final ReverseEncoder owner;

    RecorderFrameWriter(ReverseEncoder owner) {
        this.owner = owner;
    }

    boolean frameErrorReported;
    boolean sampleErrorReported;

    @Override
    public void run() {

        // If prepare fails the producers are stopped, what they still queue up to their end marker
        // is taken so that none of them waits for ever, the output goes and the listener is told.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && owner.encoder != null) {
            boolean started;
            synchronized (owner.encoder) {
                started = owner.encoder.startRecording(owner.session.getSaveVideoPath());
            }
            if (!started) {
                owner.encoding = false;
                try {
                    while (owner.frameQueue.take().type != 3) {
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                owner.finishEncoding();
                owner.notifyError();
                return;
            }
        }
        while (owner.encoding) {
            try {
                VideoRecorder3.FrameMessage msg = owner.frameQueue.take();
                if (owner.encoder != null) {

                    if (msg.type == 3) {
                        // 结束信号
                        owner.finishEncoding();
                        return;
                    } else if (msg.type == 1) {
                        // 视频帧
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            // Read once and checked again because the encoder can be nulled on
                            // another thread after the check above.
                            MediaEncoder2 encoder = owner.encoder;
                            if (encoder == null) {
                                break;
                            }
                            if (!encoder.renderFrame(msg.bitmap, (long) msg.timestamp)) {
                                // Each error is reported at most once per writer. The flag is set
                                // only when a context exists, so otherwise later failures try
                                // again.
                                if (!frameErrorReported) {
                                    if (VideoProject.context != null) {
                                        VideoProject.context.sendEvent("share", "recorder error", "record image error");
                                        frameErrorReported = true;
                                    }
                                }
                            }
                        }
                        continue;
                    } else if (msg.type == 2) {
                        // 音频
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && msg.data != null) {
                            // Audio chunks are cut to 4096 bytes; anything beyond is dropped.
                            if (msg.data.length > 4096) {
                                msg.data = Arrays.copyOf(msg.data, 4096);
                            }
                            MediaEncoder2 encoder = owner.encoder;
                            if (encoder == null) {
                                break;
                            }
                            if (!encoder.writeAudio(msg.data, (long) msg.timestamp)) {
                                if (!sampleErrorReported) {
                                    if (VideoProject.context != null) {
                                        VideoProject.context.sendEvent("share", "recorder error", "sample image error");
                                        sampleErrorReported = true;
                                    }
                                }
                            }
                            continue;
                        }
                    }
                    continue;
                }
                // A null encoder ends the loop; an end marker taken here leaves nothing to drain.
                if (msg.type == 3) {
                    return;
                }
                break;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Stopped or without an encoder: what the producers still queue, up to their end marker,
        // is taken so that none of them waits for ever on the one-slot queue.
        try {
            while (owner.frameQueue.take().type != 3) {
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
