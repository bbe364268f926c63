/*
 * Serializable snapshot of a whole video project, written to disk by ProjectDraft. It holds lists
 * of part snapshots (videos, filters, music, stickers, touch animations, frames, pictures), a
 * background, and project-wide settings such as volumes, scale, duration and save path. checkValid
 * decides whether a snapshot can still be used by checking that at least one video file exists or
 * one picture URI opens.
 */
package mobi.alriro.ffplayerlib.mementos;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.player.AppContextHolder;

public class ProjectMemento extends ObjectMemento {

	private static final long serialVersionUID = 1L;

	/**
	 * Each list starts empty and only grows through the add methods. The getters hand out these
	 * same lists.
	 */
	private List<VideoPartMemento> videoPartMementos = new ArrayList<VideoPartMemento>();
	
	private List<FilterPartMemento> filterPartMementos = new ArrayList<FilterPartMemento>();
	
	private List<AddMusicPartMemento> addMusicPartMementos = new ArrayList<AddMusicPartMemento>();
	
	private List<VideoStickerMemento> videoStickerMementos = new ArrayList<VideoStickerMemento>();
	
	private List<TouchAnimPartMemento> touchAnimPartMementos =  new ArrayList<TouchAnimPartMemento>();
	
	private List<FramePartMemento> framePartMementos =  new ArrayList<FramePartMemento>();
	
	/**
	 * Touch animations that belong to frames are kept apart from the general touchAnimPartMementos
	 * list, though both use the same type.
	 */
	private List<TouchAnimPartMemento> frameTouchAnimPartMementos =  new ArrayList<TouchAnimPartMemento>();
	
	private List<PicPartMemento> picPartMementos = new ArrayList<PicPartMemento>();
	
	private BackgroundMemento backgroundMemento;
	
	private boolean bgMirrorFlag = false;
	
	/**
	 * Both volumes default to 1 until they are set.
	 */
	private float videoVolume = 1;
	private float musicVolume = 1;
	
	private boolean isUseVignette;
	private String saveVideoPath;
	private long duration;
	
	private float videoScale;
	private double frameWaitTime;
	
	private boolean isSlideshow = false;
	
	public void addFilterPartMemento(FilterPartMemento memento) {
		filterPartMementos.add(memento);
	}

	public void addFramePartMemento(FramePartMemento memento) {
		framePartMementos.add(memento);
	}
	public void addFrameTouchAnimPartMementos(TouchAnimPartMemento memento) {
		frameTouchAnimPartMementos.add(memento);
	}
	

	public void addMusicPartMemento(AddMusicPartMemento memento) {
		addMusicPartMementos.add(memento);
	}

	public void addPicPartMemento(PicPartMemento memento) {
		picPartMementos.add(memento);
	}

	public void addTouchAnimPartMementos(TouchAnimPartMemento memento) {
		touchAnimPartMementos.add(memento);
	}

	public void addVideoPartMemento(VideoPartMemento memento) {
		videoPartMementos.add(memento);
	}

	public void addVideoStickerMemento(VideoStickerMemento memento) {
		videoStickerMementos.add(memento);
	}
	
	/**
	 * True when at least one video source file exists or at least one picture URI can be opened.
	 */
	public boolean checkValid()
	{
		return firstVideoPath()!=null || firstPicUriPath()!=null;
	}
	/**
	 * Returns the first picture URI that the content resolver can open, checking each in list
	 * order. Null entries and URIs that fail to open are skipped.
	 */
	public String firstPicUriPath()
	{
		List<PicPartMemento> picPartMementos = getPicPartMementos();
		if(picPartMementos != null && picPartMementos.size() > 0)
		{
			for(PicPartMemento memento :picPartMementos)
			{
				if(memento != null)
				{
					String videoSourcePath = memento.getUri();
					// Without an application context no URI can be checked, so the method returns
					// null.
					if(videoSourcePath != null && AppContextHolder.context!=null)
					{
						Uri uri = Uri.parse(videoSourcePath);
						ContentResolver resolver = AppContextHolder.context.getContentResolver();
						InputStream is = null;
						try {
							is = resolver.openInputStream(uri);
							// A null stream counts as unavailable. A successful open is closed at
							// once, since only its availability matters.
							if(is==null) continue;
							is.close();
							return videoSourcePath;
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return null;
	}
	/**
	 * Returns the first non-empty video source path whose file exists on disk. Missing files are
	 * skipped in list order.
	 */
	public String firstVideoPath() {
		List<VideoPartMemento> videoPartMementos = getVideoPartMementos();
		if (videoPartMementos != null) {
			int size = videoPartMementos.size();
			if(size > 0)
			{
				for(VideoPartMemento memento :videoPartMementos)
				{
					if(memento != null)
					{
						String videoSourcePath = memento.getVideoSourcePath();
						if(videoSourcePath != null && !"".equals(videoSourcePath))
						{
							if (videoSourcePath.contains("file://")) {
								File file = new File(
										videoSourcePath.substring(
												7,
												videoSourcePath.length()));
								if (!file.exists()) {
									continue;										
								}
							}
							else {
								File file = new File(videoSourcePath);
								if (!file.exists()) {
									continue;
								}
							}
							return videoSourcePath;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * All list getters return the live lists, so callers that change them change this snapshot.
	 */
	public List<AddMusicPartMemento> getAddMusicPartMementos() {
		return addMusicPartMementos;
	}

	public BackgroundMemento getBackgroundMemento() {
		return backgroundMemento;
	}

	public long getDuration() {
		return duration;
	}

	public List<FilterPartMemento> getFilterPartMementos() {
		return filterPartMementos;
	}

	public List<FramePartMemento> getFramePartMementos() {
		return framePartMementos;
	}

	public List<TouchAnimPartMemento> getFrameTouchAnimPartMementos() {
		return frameTouchAnimPartMementos;
	}

	public double getFrameWaitTime() {
		return frameWaitTime;
	}

	public float getMusicVolume() {
		return musicVolume;
	}
	public List<PicPartMemento> getPicPartMementos() {
		return picPartMementos;
	}
	public String getSaveVideoPath() {
		return saveVideoPath;
	}
	public List<TouchAnimPartMemento> getTouchAnimPartMementos() {
		return touchAnimPartMementos;
	}
	public List<VideoPartMemento> getVideoPartMementos() {
		return videoPartMementos;
	}
	public float getVideoScale() {
		return videoScale;
	}
	public List<VideoStickerMemento> getVideoStickerMementos() {
		return videoStickerMementos;
	}
	public float getVideoVolume() {
		return videoVolume;
	}
	public boolean isBgMirrorFlag() {
		return bgMirrorFlag;
	}
	private boolean isCanvasScaleFollowVideo;
	private boolean isOpenAudio;
	public boolean isCanvasScaleFollowVideo() {
		return isCanvasScaleFollowVideo;
	}
	public boolean isOpenAudio() {
		return isOpenAudio;
	}
	public boolean isSlideshow() {
		return isSlideshow;
	}
	public boolean isUseVignette() {
		return isUseVignette;
	}
	public void setBackgroundMemento(BackgroundMemento backgroundMemento) {
		this.backgroundMemento = backgroundMemento;
	}
	public void setBgMirrorFlag(boolean bgMirrorFlag) {
		this.bgMirrorFlag = bgMirrorFlag;
	}
	public void setCanvasScaleFollowVideo(boolean isCanvasScaleFollowVideo) {
		this.isCanvasScaleFollowVideo = isCanvasScaleFollowVideo;
	}
	public void setDuration(long duration) {
		this.duration = duration;
	}
	public void setFrameWaitTime(double frameWaitTime) {
		this.frameWaitTime = frameWaitTime;
	}
	public void setMusicVolume(float musicVolume) {
		this.musicVolume = musicVolume;
	}
	public void setOpenAudio(boolean isOpenAudio) {
		this.isOpenAudio = isOpenAudio;
	}
	public void setSaveVideoPath(String saveVideoPath) {
		this.saveVideoPath = saveVideoPath;
	}
	public void setSlideshow(boolean isSlideshow) {
		this.isSlideshow = isSlideshow;
	}
	
	public void setUseVignette(boolean isUseVignette) {
		this.isUseVignette = isUseVignette;
	}

	public void setVideoScale(float videoScale) {
		this.videoScale = videoScale;
	}
	public void setVideoVolume(float videoVolume) {
		this.videoVolume = videoVolume;
	}
	
}
