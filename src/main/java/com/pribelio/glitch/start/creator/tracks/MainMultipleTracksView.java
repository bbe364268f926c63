/*
 * Extends a multi-track timeline view with a mute toggle beside the first video track, insertion
 * of a video-part track at a given index, and limits on horizontal panning. A touch on the toggle
 * flips the project's video volume between zero and the level saved when it was last muted.
 * iniView creates closeAudioButton, so it must run before iniTracks, isClickWidgets,
 * onAlphaWidgets or onDrawWidgets. onDrawWidgets repositions the button on every draw from the
 * first track's height and top.
 */
package com.pribelio.glitch.start.creator.tracks;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.pribelio.glitch.start.creator.tracks.tracks.MyTrackTimeMeasure;
import com.pribelio.glitch.start.creator.tracks.tracks.MyVideoTrackPartHolder;

import java.util.List;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.VideoPart;

import nobo.svideop.lib.sysutillib.DisplayUtil;
import nobo.svideop.videotracks.AddPartButton;
import nobo.svideop.videotracks.track.TrackPart;
import nobo.svideop.videotracks.track.VideoPartTrack;

public class MainMultipleTracksView extends StarVideoUMultipleTracksView {
	private CloseAudioButton closeAudioButton;
	/**
	 * -1 means no volume has been saved yet; isClickWidgets checks for it when unmuting.
	 */
	private float lastMusicVolume=-1;
	private float lastVideoVolume=-1;
	public MainMultipleTracksView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MainMultipleTracksView(Context context) {
		super(context);
	}
	
	/**
	 * position must be between 0 and the current number of tracks, since position-1 is read from
	 * videoTracks. The new track's left edge is placed at the previous track's right edge. Its
	 * width is then added to trackWidth and the time ruler is rescaled.
	 */
	public void addVideoPartTrack(int position,VideoPart part){
		VideoPartTrack t=this.createVideoTrackPartHolder(part);
		if (t==null) {
			return;
		}
		float addWidth=(float) t.getTrackWidth();
		float y=getVideoTrackTopPadding();
		// The first slot starts at x 0 because no track precedes it.
		if (position==0) {
			t.postLocationData(0, y, 0, y);
		}else {
			TrackPart trackPart = videoTracks.get(position-1);
			t.postLocationData( trackPart.getRightValue(), y, trackPart.getRightValue(), y);
		}
		videoTracks.add(position, t);
		if (t.getTransTrack()!=null) {
			// The transition track goes into transTracks at the same index as its video track.
			transTracks.add(position, t.getTransTrack());
		}
		trackWidth+=addWidth;
		trackTimeMeasure.update(pxTimeScale, trackWidth, videoProject.getDuration());
		updateTracksVisible(true);
	}

	@Override
	protected AddPartButton createAddPartButton() {
		return new MyAddPartButton(true);
	}
	
	@Override
	protected VideoPartTrack createVideoTrackPartHolder(VideoPart videoPart) {
		MyVideoTrackPartHolder trackPartHolder = new MyVideoTrackPartHolder();
		// The first part of the project hides its transition, since no part comes before it.
		if (videoProject.getVideoParts().indexOf(videoPart)==0) {
			trackPartHolder.setHideTrans(true);
		}
		trackPartHolder.setPxTimeScale(pxTimeScale);
		trackPartHolder.setVideoPart(videoPart);
		trackPartHolder.setLeftDefaultPadding(DisplayUtil.dpToPx(getContext(), 30));
		trackPartHolder.update();
		return trackPartHolder;
	}

	@Override
	protected void drawCentreLine(Canvas canvas) {
		// Vertical line at the view's horizontal centre, from 9dp below the time ruler to 9dp
		// above the bottom edge.
		canvas.drawLine(canvas.getWidth() / 2.0f, trackTimeMeasure.getHeight()+DisplayUtil.dpToPx(getContext(), 9),
				canvas.getWidth() / 2.0f, getHeight()-DisplayUtil.dpToPx(getContext(), 9), centreLinePaint);
	}
	
	public float getLastMusicVolume() {
		return lastMusicVolume;
	}
	
	public float getLastVideoVolume() {
		return lastVideoVolume;
	}
	
	@Override
	protected float getVideoTrackTopPadding() {
		// Centres a 45dp track below the ruler. Example: height 300, 45dp = 135px, ruler height 54
		// gives (300-135+54)/2 = 109.5.
		if (trackTimeMeasure!=null) {
			return (getHeight()-DisplayUtil.dpToPx(getContext(), 45)+ trackTimeMeasure.getHeight())/2.0f;
		}else {
			return this.getHeight()-DisplayUtil.dpToPx(getContext(), 45);
		}
	}
	
	@Override
	public void iniTracks(VideoProject videoProject) {
		super.iniTracks(videoProject);
		// The icon shows open only when the project's video volume is above zero.
		closeAudioButton.setOpenAudio(videoProject.getVideoVolume()>0);
	}

	@Override
	public void iniView() {
		super.iniView();
		((MyTrackTimeMeasure)trackTimeMeasure).setHeight(DisplayUtil.spToPx(getContext(), 18));
		((MyTrackTimeMeasure)trackTimeMeasure).setTop(true);
		closeAudioButton = new CloseAudioButton();
	}

	@Override
	public boolean isCanMave() {
		return true;
	}

	@Override
	protected boolean isClickWidgets(float touchX, float touchY) {
		if (closeAudioButton.isClick(touchX, touchY)) {
			closeAudioButton.setOpenAudio(!closeAudioButton.isOpenAudio());
			// Unmuting restores the saved video volume, or 1 if none was saved. Muting saves both
			// the music and video volumes first, then sets only the video volume to 0.
			if (closeAudioButton.isOpenAudio()) {
				this.videoProject.setVideoVolume(getLastVideoVolume()==-1?1:getLastVideoVolume());
			}else {
				setLastMusicVolume(this.videoProject.getMusicVolume());
				setLastVideoVolume(this.videoProject.getVideoVolume());
				this.videoProject.setVideoVolume(0f);
			}
			// Redraws so the icon matches the new state.
			invalidate();
			return true;
		}
		return false;
	}

	@Override
	protected void onAlphaWidgets(int alpha) {
		closeAudioButton.setAlpha(alpha);
	}

	@Override
	protected void onDrawWidgets(Canvas canvas, List<VideoPartTrack> partTracks) {
		// With no tracks, the button is neither positioned nor drawn.
		if (partTracks.size()>0) {
			TrackPart holder = partTracks.get(0);
			// A maxWidth of 0 places the button just left of x 0, centred on the first track's
			// height.
			closeAudioButton.update(0, holder.getTrackHeight(), holder.getTopValue());
			closeAudioButton.draw(canvas);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	}

	@Override
	protected boolean panBy(double dx, double dy) {
		synchronized (this) {
			boolean isPossibilityMove=false;
			// True when dx moves the scroll to the right.
			boolean isIncrement=xScroll+dx>xScroll;
			// A move is allowed inside 0..trackWidth, or when out of range but heading back.
			// Example: trackWidth 1000, xScroll 1020: dx -10 is allowed, dx +10 is refused.
			if (0<=xScroll+dx&&(xScroll+dx)<=trackWidth
					||(0>xScroll+dx&&isIncrement)||((xScroll+dx)>trackWidth&&!isIncrement)) {
				isPossibilityMove=true;
			}
			if (isPossibilityMove) {
				xScroll += dx;
				testCutEnable();
				updateTracksVisible(true);
			}
			// Vertical scroll is reset to 0 after every pan, whether or not the move happened.
			yScroll=0;
			return isPossibilityMove;
		}
	}

	public void setLastMusicVolume(float lastMusicVolume) {
		this.lastMusicVolume = lastMusicVolume;
	}
	public void setLastVideoVolume(float lastVideoVolume) {
		this.lastVideoVolume = lastVideoVolume;
	}

	@Override
	public void setProgress(long progress) {
		// Progress is ignored while the view is not visible.
		if (getVisibility()==View.VISIBLE) {
			super.setProgress(progress);
		}
	}
	
	@Override
	public void shotAllTrackPart() {
		super.shotAllTrackPart();
	}
	
	@Override
	public void unSelectPart() {
		super.unSelectPart();
	}
	
	@Override
	public void updateAllTrackCoords() {
		super.updateAllTrackCoords();
	}
	
	@Override
	public void updateTracksVisible(boolean isUpdateBitmap) {
		super.updateTracksVisible(isUpdateBitmap);
	}
}
