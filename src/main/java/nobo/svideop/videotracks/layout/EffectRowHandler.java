package nobo.svideop.videotracks.layout;

import java.util.List;

import nobo.svideop.videotracks.track.TrackPart;

/**
 * Rows of the effect parts. Effects of different kinds may overlap in time, so they are packed
 * into rows like any other parts and all stay visible.
 */
public class EffectRowHandler extends TrackLayout {

    public EffectRowHandler(List<TrackPart> tracks) {
        super(tracks);
    }
}
