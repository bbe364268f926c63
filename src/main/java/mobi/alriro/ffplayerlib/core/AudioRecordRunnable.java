package mobi.alriro.ffplayerlib.core;

import java.util.List;

import mobi.alriro.ffplayerlib.part.VideoPart;

/**
 * The recorder's sound thread: lets the video thread go on, then writes the sound of each part
 * (copies of the parts) one after the other, and finishes the export with the video thread.
 */
class AudioRecordRunnable implements Runnable {
    final VideoRecorder4 owner;
    final List<VideoPart> parts;

    AudioRecordRunnable(VideoRecorder4 owner, List<VideoPart> parts) {
        this.owner = owner;
        this.parts = parts;
    }

    @Override
    public void run() {
        owner.audioFinished = false;
        synchronized (owner.lock) {
            owner.lock.notifyAll();
        }
        long partTime = 0;
        for (VideoPart part : parts) {
            if (!owner.running) {
                break;
            }
            owner.recordPart(part, partTime);
            partTime += part.getLengthInTime();
        }
        owner.audioFinished = true;
        owner.finish();
    }
}
