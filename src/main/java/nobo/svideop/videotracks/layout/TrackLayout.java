/*
 * Packs tracks into stacked rows, places each track vertically, then moves the layout below so it
 * starts where this one ends. shotAllTrackPart rebuilds lines in the order of the tracks list.
 * selectATrackPart reorders that list using the last lines, so its effect shows on the next layout
 * pass. Layouts chain through belowTrackPartRowHandler, each passing its bottom edge down through
 * changeAllTopMobile.
 */
package nobo.svideop.videotracks.layout;

import java.util.ArrayList;
import java.util.List;

import nobo.svideop.videotracks.track.TrackPart;

public class TrackLayout {

    protected float topMagin;
    protected float topPadding;
    protected TrackLayout belowTrackPartRowHandler;
    protected List<TrackPart> tracks;
    protected List<List<TrackPart>> lines;
    protected float lineHeight;
    protected float height;
    protected boolean isSmall = true;

    public TrackLayout(List<TrackPart> tracks){
        this.tracks = tracks;
        lines = new ArrayList<List<TrackPart>>();
    }

    public void changeAllTopMobile(float top) {
        float old = this.topMagin;
        this.topMagin = top;
        for(TrackPart t: tracks){
            // Each track gets the negated change of top; moving from 100 to 140 passes -40.
            t.postTopMobile(-(top - old));
        }
    }

    public boolean contains(float y){
        // Both edges are excluded, so a y exactly on topMagin or on topMagin + height is outside.
        return (topMagin < y) && (y < topMagin+height);
    }

    public float getHeight(){return height;}
    public boolean isSmall(){return isSmall;}

    public void selectATrackPart(TrackPart trackPart) {
        if(lines.size()>0){
            for(List<TrackPart> line : lines){
                if(line.contains(trackPart)){
                    TrackPart first = line.get(0);
                    if(first==trackPart) break;
                    // The selected track is moved to the list index held by its row's first track,
                    // so the next packing pass reaches it before that track.
                    int index = tracks.indexOf(first);
                    tracks.remove(trackPart);
                    tracks.add(index, trackPart);
                    break;
                }
            }
        }
    }

    public void setBelowTrackPartRowHandler(TrackLayout belowTrackPartRowHandler) {
        this.belowTrackPartRowHandler = belowTrackPartRowHandler;
    }

    public void setLineHeight(float lineHeight){
        this.lineHeight = lineHeight;
    }

    public void setSmall(boolean small){
        isSmall = small;
        for(TrackPart t: tracks){
            t.setSmall(small);
        }
    }

    public void setTopMagin(float topMagin) {
        this.topMagin = topMagin;
    }

    public void setTopPadding(float topPadding) {
        this.topPadding = topPadding;
    }

    public void shotAllTrackPart(){
        lines.clear();
        for(TrackPart track : tracks){
            boolean setLine = true;
            // A track joins the first row where contains is false against every track already in
            // it; if every row refuses it, setLine ends false and a new row is started.
            for(List<TrackPart> line : lines){
                boolean insert = true;
                for(TrackPart t : line){
                    if(t.contains(track)){
                        insert = false;
                        break;
                    }
                }

                if(insert){
                    line.add(track);
                    setLine = true;
                    break;
                }

                setLine = false;
            }

            if((!setLine)||lines.size()==0){
                List<TrackPart> line = new ArrayList<TrackPart>();
                line.add(track);
                lines.add(line);
            }
        }
        float top = topMagin + topPadding;
        for(List<TrackPart> line : lines){
            for(TrackPart track : line){
                float height = track.getTrackHeight();
                track.setTopMobile((lineHeight - height )/2+top);
                track.update();
            }
            top += lineHeight;
        }

        // Height is topPadding plus one lineHeight per row, and top is now this layout's bottom
        // edge.
        height = top-topMagin;
        if(belowTrackPartRowHandler!=null)
            belowTrackPartRowHandler.changeAllTopMobile(top);
    }

}
