package mobi.alriro.ffplayerlib.core;

/**
 * A source of PCM read in blocks. getReadSampleFifoFlag is the native read flag of the last read (1, 3,
 * 4 or -1 end a run of reads, 4 is the end of the track) and getReadFifoSampleSize the number of
 * samples that the last read gave.
 */
public interface AudioSource {

    int getAudioSampleRate();

    byte[] readAudio(int position);

    int getReadSampleFifoFlag();

    int getReadFifoSampleSize();
}
