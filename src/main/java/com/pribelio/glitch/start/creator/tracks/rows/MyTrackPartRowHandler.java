package com.pribelio.glitch.start.creator.tracks.rows;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nobo.svideop.videotracks.layout.TrackLayout;
import nobo.svideop.videotracks.track.TrackPart;

/**
 * Lays track parts out in stacked lines so that parts in the same line never overlap horizontally.
 */
public class MyTrackPartRowHandler extends TrackLayout {

    public MyTrackPartRowHandler(List<TrackPart> list) {
        super(list);
    }

    @Override
    public boolean contains(float v) {
        return false;
    }

    @Override
    public void shotAllTrackPart() {
        lines.clear();

        // Reverse a copy so that the shared tracks list keeps its order.
        List<TrackPart> arr_copy = new ArrayList<>(tracks);

        Collections.reverse(arr_copy);

        // Put each part on the first line where it overlaps no other part, else open a new line
        for (TrackPart t : arr_copy) {
            boolean is_found_line = true;
            for (List<TrackPart> l : lines) {
                is_found_line = true;
                for (TrackPart trackPart : l) {
                    if (trackPart.contains(t)) {
                        is_found_line = false;
                        break;
                    }
                }
                if (is_found_line) {
                    l.add(t);
                    break;
                }
            }
            // With no lines yet, the inner loop never runs and is_found_line stays true, so the
            // size check is what opens the first line.
            if (!is_found_line || lines.size() == 0) {
                List<TrackPart> line = new ArrayList<>();
                line.add(t);
                lines.add(line);
            }
        }

        float top = topMagin + topPadding;
        for (List<TrackPart> l : lines) {
            for (TrackPart t : l) {
                float track_h = t.getTrackHeight();
                // Centres the part in its line. For example, lineHeight 40 and track height 30 put
                // it 5 below the line top.
                float l_y = top + (lineHeight - track_h) / 2;
                t.setTopMobile(l_y);
                t.update();
            }
            // Each later line sits one lineHeight below the previous one. After the loop, top is
            // the position just past the last line.
            top += lineHeight;
        }

        height = lines.size() * lineHeight;

        // The row below is shifted to start where this row's lines end.
        if (belowTrackPartRowHandler != null) {
            belowTrackPartRowHandler.changeAllTopMobile(top);
        }
    }

    @Override
    public void selectATrackPart(TrackPart trackPart) {

    }
}
