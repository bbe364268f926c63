/*
 * Hands queued audio encoder outputs to the owner's onAudioOutput, pairing each buffer info with
 * the next index from a second queue until no info is left, so the two queues must be filled in
 * step.
 */
package mobi.alriro.ffplayerlib.core;

import android.media.MediaCodec;

class OutputDrainRunnable implements Runnable{
    OutputDrainRunnable(MediaEncoder encoder){
        this.owner=encoder;
    }
    final MediaEncoder owner;
    @Override
public void run() {
        if(owner.audioCodec != null){
            while (true) {
                MediaCodec.BufferInfo info = owner.audioInfoQueue.poll();
                if(info == null)
                    return;
                int id = owner.audioIndexQueue.poll();
                owner.onAudioOutput(id, info);
            }
        }
}
}
