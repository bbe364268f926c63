/*
 * Runs on its own thread and takes one message at a time from the owner's one-slot queue until
 * running is false or an end message arrives. Video messages are recorded as image bytes, audio
 * messages make the recorder pull reversed audio and add to the progress count, and the end
 * message finishes the recording.
 */
package mobi.alriro.ffplayerlib.tools;

import mobi.alriro.ffplayerlib.core.VideoRecorder2;

class RecordLoop implements Runnable {
    final VideoReverseRecorder owner;

    RecordLoop(VideoReverseRecorder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        while (owner.running) {
            try {
                VideoRecorder2.FrameMessage msg = owner.frameQueue.take();
                if (msg.type == 3) {
                    // 结束信号
                    owner.finishRecording();
                    return;
                } else if (msg.type == 1) {
                    // 视频帧
                    synchronized (msg.data) {
                        // Locking on the message's byte array keeps other holders of that array
                        // out while the recorder reads it.
                        owner.recorder.recordImage(msg.data, Math.round(msg.timestamp));
                    }
                } else if (msg.type == 2) {
                    // 音频
                    synchronized (owner.recorder) {
                        int size = owner.recorder.getReverseAudioData();
                        owner.frameCount += size;
                        owner.notifyProgress();
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
