/*
 * Models a music track placed on a video timeline from startTime to endTime, built by repeating
 * clones of one AudioPart until their combined length covers that span. State goes out to and
 * comes back from an AddMusicPartMemento, and restoring rebuilds the clone list from the restored
 * range. The two-argument constructor also estimates sampleCount and stamps originatorMark with
 * the wall-clock time; the one-argument form leaves those at zero.
 */
package mobi.alriro.ffplayerlib.core;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.mementos.AddMusicPartMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.MediaPart;
import mobi.alriro.ffplayerlib.resource.MusicRes;

public class MusicTrackPart implements Part, ObjectOriginator {

    private MusicRes musicRes;
    private long startTime;
    private long endTime;
    private long lengthInTime;
    private AudioPart audioPart;

    private List<AudioPart> parts;

    /**
     * Estimated audio frame count for the range; set only by the two-argument constructor and not
     * stored in mementos.
     */
    private long sampleCount;
    private long originatorMark;

    public MusicTrackPart(AudioPart audioPart) {
        this.audioPart = audioPart;
        this.parts = new ArrayList<>();
    }

    public MusicTrackPart(AudioPart audioPart, long startTime, long endTime) {
        this.audioPart = audioPart;
        this.parts = new ArrayList<>();
        fillParts(startTime, endTime);
        // Example: a 0 to 1000 range with 23.2 ms frames gives 1000 / 23.2 = 43.1, rounded to 43.
        this.sampleCount = Math.round((double) (endTime - startTime) / audioPart.getAudioSource().getFrameDurationMs());
        this.originatorMark = System.currentTimeMillis();
    }

    public AudioPart getAudioPart() {
        return audioPart;
    }

    // Repeats clones of the audio part until they cover the given time range
    public void fillParts(long start, long end) {
        this.startTime = start;
        this.endTime = end;
        this.lengthInTime = end - start;
        this.parts.clear();
        // now sums clone lengths, and clones are added while it is below the range length, so the
        // last clone may run past the end. Example: range 10000 and part length 4000 add clones at
        // 0, 4000 and 8000, three in total.
        long now = 0;
        while (now < lengthInTime) {
            MediaPart part = audioPart.clone();
            ((List) this.parts).add(part);
            // A clone without a positive length ends the loop after being added, so the loop
            // cannot spin forever.
            if (part.getLengthInTime() > 0) {
                now += part.getLengthInTime();
            } else {
                break;
            }
        }
    }

    public void setMusicRes(MusicRes musicRes) {
        this.musicRes = musicRes;
    }

    public List<AudioPart> getParts() {
        return parts;
    }

    public int getSampleCount() {
        return (int) sampleCount;
    }


    /**
     * The copy shares this audioPart object and rebuilds parts from the same range; its
     * sampleCount and originatorMark stay zero.
     */
    public MusicTrackPart clone() {
        MusicTrackPart track = new MusicTrackPart(audioPart);
        track.setMusicRes(musicRes);
        track.fillParts(startTime, endTime);

        return track;
    }

    /**
     * Start is inclusive and end is exclusive.
     */
    public boolean contains(long time) {
        return this.startTime <= time && time < this.endTime;
    }

    public AddMusicPartMemento createMemento() {
        AddMusicPartMemento memento = new AddMusicPartMemento();
        memento.setMusicRes(this.musicRes);
        memento.setStartVideoTime(this.startTime);
        memento.setEndVideoTime(this.endTime);
        memento.setLengthInTime(this.lengthInTime);
        memento.setAudioPartMemento(this.audioPart.createMemento());
        memento.setOriginatorMark(this.originatorMark);
        return memento;
    }


    public MusicRes getMusicRes() {
        return musicRes;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getOriginatorMark() {
        return originatorMark;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Other memento types are ignored. The audio part is restored before fillParts, so the new
     * list clones the restored part.
     */
    public void restoreFromMemento(ObjectMemento objectMemento) {
        if (objectMemento instanceof AddMusicPartMemento) {
            AddMusicPartMemento memento = (AddMusicPartMemento) objectMemento;
            this.musicRes = memento.getMusicRes();
            this.startTime = memento.getStartVideoTime();
            this.endTime = memento.getEndVideoTime();
            this.lengthInTime = memento.getLengthInTime();
            this.originatorMark = memento.getOriginatorMark();
            if (this.audioPart != null) {
                this.audioPart.restoreFromMemento(memento.getAudioPartMemento());
            }
            fillParts(startTime, endTime);
        }
    }
}
