/*
 * Lays every track in one row, each centred vertically within lineHeight below the margin and
 * padding; lineHeight 40 and track height 30 give an offset of 5. The layout below then starts
 * after this row.
 */
package nobo.svideop.videotracks.layout;

import java.util.List;

import nobo.svideop.videotracks.track.TrackPart;

public class SingleRowLayout extends TrackLayout {

    public SingleRowLayout( List<TrackPart> tracks) {
        super(tracks);
    }

    @Override
    public void shotAllTrackPart(){
        float top = topMagin + topPadding;
        for(TrackPart track : tracks){
            float height = track.getTrackHeight();
            track.setTopMobile((lineHeight - height )/2+top);
            track.update();
        }
        if(tracks.size()>0)
            top += lineHeight;
        height = top-topMagin;
        if(belowTrackPartRowHandler!=null)
            belowTrackPartRowHandler.changeAllTopMobile(top);
    }

    //单独布局不移动
    @Override
    public void selectATrackPart(TrackPart trackPart) { }

}
