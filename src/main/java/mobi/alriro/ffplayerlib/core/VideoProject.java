/*
 * Holds the editing state of one video project: the ordered video parts, picture parts for
 * slideshow mode, and the filter, music, touch-animation, frame and sticker parts, plus volume,
 * scale, rotation, bitrate and reverse settings. Each part list is guarded by locking on the list
 * object itself, and frame and filter additions and removals are reported to an optional Listener.
 * createMemento snapshots the settings and every list into a ProjectMemento. restoreFromMemento
 * rebuilds the lists from one, releasing objects that are no longer used, then relinks transitions
 * and gives cloned decoders to parts that start with a transition. Duration, frame count and
 * time/frame conversions walk the part lists in order, switching to picture parts when slideshow
 * is set.
 */
package mobi.alriro.ffplayerlib.core;

import android.media.MediaCodec;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.mementos.AddMusicPartMemento;
import mobi.alriro.ffplayerlib.mementos.BackgroundMemento;
import mobi.alriro.ffplayerlib.mementos.FilterPartMemento;
import mobi.alriro.ffplayerlib.mementos.FramePartMemento;
import mobi.alriro.ffplayerlib.mementos.ImageVideoPartMemento;
import mobi.alriro.ffplayerlib.mementos.MultipleFilterPartMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.ffplayerlib.mementos.PicPartMemento;
import mobi.alriro.ffplayerlib.mementos.ProjectMemento;
import mobi.alriro.ffplayerlib.mementos.SpotlightFilterPartMemento;
import mobi.alriro.ffplayerlib.mementos.TouchAnimPartMemento;
import mobi.alriro.ffplayerlib.mementos.VideoPartMemento;
import mobi.alriro.ffplayerlib.mementos.VideoStickerMemento;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.ffplayerlib.part.ImageVideoPart;
import mobi.alriro.ffplayerlib.part.PicPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.ffplayerlib.tools.VideoReverse;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;

import nobo.svideop.lib.activity.AppActivity;
import nobo.svideop.lib.activity.EventLogger;
import nobo.svideop.lib.activity.EventTracker;
import nobo.svideop.lib.sysutillib.DisplayUtil;

	public class VideoProject implements ObjectOriginator {
		/** Where the recorders report their steps and errors; none unless the host sets one. */
		public static EventLogger context;
		/**
		 * Static, so one tracker is shared by every VideoProject in the process.
		 */
		public static EventTracker eventTracker;
		/**
		 * Captured once in the constructor and handed out by getOriginatorMark.
		 */
		private long createTime;
		private DpiLevel dpi = DpiLevel.DPI_1080;
		private BackgroundRes background;
		private OverlayImage effectMode;
		/**
		 * Starts at -1 until a caller or a memento sets it; it is stored and restored here but not
		 * interpreted.
		 */
		private float videoScale = -1f;
		private boolean canvasScaleFollowVideo = true;
		public static AppActivity activity;
		protected String saveVideoPath = "";
		/**
		 * Time per frame in slideshow mode, in the same unit as getDuration; only a memento
		 * assigns it here, so it stays 0 until one is restored.
		 */
		private double frameWaitTime;
		/**
		 * Written by checkCodecSupport and forwarded to every setEndTransition call in
		 * updateTransitions.
		 */
		private boolean sizeSupported;
		private RotateMode rotation = RotateMode.ROTATE_0;
		private boolean bgMirrorFlag = false;
		private float musicVolume = 1.0f, videoVolume = 1.0f;
		/**
		 * videoBitrate stays 0 until set; audioBitrate defaults to 128000 bits per second.
		 */
		private int videoBitrate, frameLimit = 6, audioBitrate = 128 * 1000;
		/**
		 * When slideshow is true, duration, frame count and time/frame conversion use picParts
		 * instead of the video parts.
		 */
		private boolean slideshow = false, keepAspectRatio = false, canvasVisible = true, useVignette;
		/**
		 * The field named reverseMode holds a ReverseType and reverseType holds a ReverseMode;
		 * each accessor follows the field name, not the type name.
		 */
		private VideoReverse.ReverseType reverseMode = VideoReverse.ReverseType.NONE;
		private VideoReverse.ReverseMode reverseType = VideoReverse.ReverseMode.REVERSE;
		private List<VideoPart> mListVideoPart;
		private List<VideoPart> unusedVideoParts = new ArrayList<>();
		private List<PicPart> picParts;
		private List<FilterPart> filterParts;
		private List<MusicTrackPart> musicParts;
		private List<AbsTouchAnimPart> touchAnimParts;
		private List<Part> frameParts;
		private List<VideoSticker> videoStickers;
		/**
		 * Replaced by updateTimeFormat once the duration is known; until then it formats with
		 * hours.
		 */
		private SimpleDateFormat timeFormat;
		private Listener listener;

		public VideoProject() {
			mListVideoPart = new ArrayList<>();
			// A copy-on-write list, so getDuration and getFrameCount can iterate picture parts
			// without the lock and see a stable snapshot.
			picParts = new CopyOnWriteArrayList<>();
			filterParts = new ArrayList<>();
			musicParts = new ArrayList<>();
			touchAnimParts = new ArrayList<>();
			frameParts = new ArrayList<>();
			videoStickers = new ArrayList<>();
			timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
			// GMT makes a millisecond count format as elapsed time, e.g. 65000 ms gives
			// "00:01:05".
			timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
			createTime = System.currentTimeMillis();
		}

		/**
		 * Removes by equals and then releases the part only if it is a FramePart; a
		 * touch-animation part in this list is removed without release. The listener is told even
		 * when the part was not in the list.
		 */
		public void removeFramePart(Part part) {
			synchronized (frameParts) {
				frameParts.remove(part);
				if (part instanceof FramePart) {
					((FramePart) part).release();
				}
				if (listener != null)
					listener.onFramePartRemoved(part);
			}
		}

		/**
		 * Duplicates are allowed, and the listener runs while the frame list lock is held.
		 */
		public void addFramePart(Part part) {
			synchronized (frameParts) {
				frameParts.add(part);
				if (listener != null)
					listener.onFramePartAdded(part);
			}
		}

		/**
		 * Removes the first element equal to videoPart; nothing is released here, so the caller
		 * still owns the part's video source.
		 */
		public void removeVideoPart(VideoPart videoPart) {
			synchronized (mListVideoPart) {
				mListVideoPart.remove(videoPart);
			}
		}

		public void addVideoPart(VideoPart videoPart) {
			synchronized (mListVideoPart) {
				mListVideoPart.add(videoPart);
			}
		}

		/**
		 * An index equal to the current size appends; a null part or an index outside 0..size is
		 * ignored without error.
		 */
		public void addVideoPart(int index, VideoPart videoPart) {
			if (videoPart != null && index >= 0 && index <= mListVideoPart.size()) {
				mListVideoPart.add(index, videoPart);
			}
		}

		/**
		 * Filter parts are reported through the same onFramePartAdded callback as frame parts.
		 */
		public void addFilterPart(FilterPart filterPart) {
			synchronized (filterParts) {
				filterParts.add(filterPart);
				if (listener != null)
					listener.onFramePartAdded(filterPart);
			}
		}

		public void removeFilterPart(FilterPart filterPart) {
			synchronized (filterParts) {
				filterParts.remove(filterPart);
				if (listener != null)
					listener.onFramePartRemoved(filterPart);
			}
		}

		public void addMusicPart(MusicTrackPart musicPart) {
			synchronized (musicParts) {
				musicParts.add(musicPart);
			}
		}

		public void removeMusicPart(MusicTrackPart musicPart) {
			synchronized (musicParts) {
				musicParts.remove(musicPart);
			}
		}

		public void addTouchAnimPart(AbsTouchAnimPart absTouchAnimPart) {
			synchronized (touchAnimParts) {
				touchAnimParts.add(absTouchAnimPart);
			}
		}

		/**
		 * Matches on exact runtime class, not identity, and removes only the last match. For
		 * example, in [A1, B, A2] an argument of class A removes and releases A2 at index 2, and
		 * A1 stays.
		 */
		public void removeTouchAnimPart(AbsTouchAnimPart absTouchAnimPart) {
			synchronized (touchAnimParts) {
				int i = 0, index = -1;
				for (AbsTouchAnimPart part : touchAnimParts) {
					if (part.getClass() == absTouchAnimPart.getClass())
						index = i;
					i++;
				}
				if (index != -1) {
					AbsTouchAnimPart part = touchAnimParts.remove(index);
					if (part != null)
						part.release();
				}
			}
		}

		public float getVideoScale() {
			return videoScale;
		}

		public void setVideoScale(float videoScale) {
			this.videoScale = videoScale;
		}

		public boolean isCanvasScaleFollowVideo() {
			return canvasScaleFollowVideo;
		}

		public void setCanvasScaleFollowVideo(boolean canvasScaleFollowVideo) {
			this.canvasScaleFollowVideo = canvasScaleFollowVideo;
		}

		/**
		 * Uses equals, returning -1 when the part is absent.
		 */
		public int indexOfVideoPart(VideoPart videoPart) {
			return mListVideoPart.indexOf(videoPart);
		}

		public int getVideoPartCount() {
			return mListVideoPart != null ? mListVideoPart.size() : 0;
		}

		public void setMusicVolume(float musicVolume) {
			this.musicVolume = musicVolume;
		}

		/**
		 * Returns null for a negative or too-large index instead of throwing.
		 */
		public VideoPart getVideoPart(int index) {
			return mListVideoPart != null && mListVideoPart.size() > index && index >= 0 ? mListVideoPart.get(index) : null;
		}

		/**
		 * Returns the live list; this method locks the project instance, while add and remove lock
		 * the list object itself.
		 */
		public synchronized List<VideoPart> getVideoParts() {
			return mListVideoPart;
		}

		public int getFilterPartCount() {
			return filterParts != null ? filterParts.size() : 0;
		}

		/**
		 * Only the upper bound is checked: an index at or past the size gives null, and a negative
		 * index reaches get and throws IndexOutOfBoundsException.
		 */
		public MusicTrackPart getMusicPart(int index) {
			return musicParts != null && musicParts.size() > index ? musicParts.get(index) : null;
		}

		public int getMusicPartCount() {
			return musicParts != null ? musicParts.size() : 0;
		}

		/**
		 * Returns the live list, not a copy; changes made through it bypass the list lock.
		 */
		public List<AbsTouchAnimPart> getTouchAnimParts() {
			return touchAnimParts;
		}

		public int getTouchAnimPartCount() {
			return touchAnimParts != null ? touchAnimParts.size() : 0;
		}

		public List<FilterPart> getFilterParts() {
			return filterParts;
		}

		public List<MusicTrackPart> getMusicParts() {
			return musicParts;
		}

		public List<Part> getFrameParts() {
			return frameParts;
		}

		public int getFramePartCount() {
			return frameParts != null ? frameParts.size() : 0;
		}

		public List<VideoSticker> getVideoStickers() {
			return videoStickers;
		}

		public int getVideoStickerCount() {
			return videoStickers != null ? videoStickers.size() : 0;
		}


		public void setAudioBitrate(int audioBitrate) {
			this.audioBitrate = audioBitrate;
		}

		public int getAudioBitrate() {
			return audioBitrate;
		}

		/**
		 * Builds the output name as "video_" plus a yyyy_MM_dd_HH_mm_ss timestamp plus ".mp4",
		 * creates the folder and an empty file, and stores the path in saveVideoPath. If
		 * AppContextHolder.storagePath is non-empty, the folder name is used as a relative path;
		 * otherwise it is placed under the external storage root. If that root is null,
		 * saveVideoPath keeps its previous value.
		 */
		public void createOutputFile() {
			String cacheDir, timestamp;

			File sdRoot = Environment.getExternalStorageDirectory();
			SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US);
			Date curDate = new Date(System.currentTimeMillis());
			timestamp = timeStampFormat.format(curDate);

			if (sdRoot != null) {
				if (AppContextHolder.storagePath != null && !AppContextHolder.storagePath.equals("")) {
					cacheDir = "Star Video";
				} else {
					cacheDir = sdRoot.getAbsolutePath() + "/Star Video";
				}
				saveVideoPath = cacheDir + "/" + "video_" + timestamp + ".mp4";
				File dir = new File(cacheDir + "");
				if (!dir.exists()) {
					dir.mkdirs();
				}
				File file = new File(saveVideoPath);
				try {
					file.createNewFile();
				} catch (IOException e) {
					// A failed file creation is only printed; saveVideoPath has already been set
					// to the new path.
					e.printStackTrace();
				}
			}
		}

		/**
		 * Always uses the external storage root and an ".AAC" extension, and writes the result
		 * into the same saveVideoPath field that holds the video output path.
		 */
		public void createAudioFile(String fileName) {
			String cacheDir;

			File sdRoot = Environment.getExternalStorageDirectory();

			if (sdRoot != null) {
				cacheDir = sdRoot.getAbsolutePath() + "/Star Video";
				saveVideoPath = cacheDir + "/" + fileName + ".AAC";
				File dir = new File(cacheDir + "");
				if (!dir.exists()) {
					dir.mkdirs();
				}
				File file = new File(saveVideoPath);
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		public BackgroundRes getBackground() {
			return background;
		}

		/**
		 * Returns this so that setters can be chained, like setDpi and setRotation.
		 */
		public VideoProject setBackground(BackgroundRes background) {
			this.background = background;
			return this;
		}


		public int getVideoBitrate() {
			return videoBitrate;
		}

		public void setVideoBitrate(int videoBitrate) {
			this.videoBitrate = videoBitrate;
		}

		/**
		 * Returns the result of the last checkCodecSupport call, or false if it has never run.
		 */
		public boolean isSizeSupported2() {
			return sizeSupported;
		}

		public void setBgMirrorFlag(boolean bgMirrorFlag) {
			this.bgMirrorFlag = bgMirrorFlag;
		}

		public boolean isBgMirrorFlag() {
			return bgMirrorFlag;
		}

		/**
		 * Asks the AVC decoder for twice the largest width and twice the largest height, taken
		 * separately across parts. For example, parts of 1920x1080 and 720x1280 ask for 3840x2560.
		 * Below API 21 the answer is always false. If the decoder can't be created or asked,
		 * sizeSupported keeps its previous value.
		 */
		public void checkCodecSupport() {
			int maxWidth = 0, maxHeight = 0;
			for (VideoPart part : mListVideoPart) {
				if (part.getVideoWidth() > maxWidth)
					maxWidth = part.getVideoWidth();
				if (part.getVideoHeight() > maxHeight)
					maxHeight = part.getVideoHeight();
			}
			try {
				// The decoder is created only to query its capabilities and is released right
				// after. With no video parts the query is for 0x0.
				MediaCodec d = MediaCodec.createDecoderByType("video/avc");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					sizeSupported = d.getCodecInfo().getCapabilitiesForType("video/avc").getVideoCapabilities().isSizeSupported(maxWidth * 2, maxHeight * 2);
				} else {
					sizeSupported = false;
				}
				d.release();
			} catch (IOException | RuntimeException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Hours are shown for projects of 3600 s or more, using integer seconds. GMT keeps a
		 * millisecond count from being shifted by the device's time zone.
		 */
		public void updateTimeFormat() {
			if (getDuration() / 1000 >= 3600) {
				timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
				timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
			} else {
				timeFormat = new SimpleDateFormat("mm:ss", Locale.US);
				timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
			}
		}

		public DpiLevel getDpiLevel() {
			return dpi;
		}

		public VideoProject setDpi(DpiLevel dpi) {
			this.dpi = dpi;
			return this;
		}

		/**
		 * The first part never keeps a head transition. Each later part keeps its head transition
		 * only if it lasts at least 2000 time units, and the part before it gets that transition,
		 * or null, as its end transition. For example, if part 1 lasts 1500, its head transition
		 * is cleared and part 0's end transition becomes null.
		 */
		public void updateTransitions() {
			for (int i = 0; i < mListVideoPart.size(); i++) {
				VideoPart part = mListVideoPart.get(i);
				if (i > 0) {
					if (part.getLengthInTime() < 2000.0) {
						part.setHeadTransition(null);
					}
					VideoTransition t = part.getHeadTransition();
					VideoPart last = mListVideoPart.get(i - 1);
					if (t != null) {
						last.setEndTransition(t, sizeSupported);
					} else {
						last.setEndTransition(null, sizeSupported);
					}
				} else {
					part.setHeadTransition(null);
				}

			}
		}


		public void setFrameLimit(int frameLimit) {
			this.frameLimit = frameLimit;
		}

		public int getFrameLimit() {
			return frameLimit;
		}


		public OverlayImage getEffectMode() {
			return effectMode;
		}

		public void setEffectMode(OverlayImage effectMode) {
			this.effectMode = effectMode;
		}

		@Override
		public ProjectMemento createMemento() {
			// The duration is written from getDuration, but restoreFromMemento never reads it
			// back. Rotation, dpi, bitrates and reverse settings are not copied into the snapshot.
			ProjectMemento memento = new ProjectMemento();
			memento.setBgMirrorFlag(isBgMirrorFlag());
			memento.setCanvasScaleFollowVideo(isCanvasScaleFollowVideo());
			memento.setMusicVolume(getMusicVolume());
			memento.setVideoVolume(getVideoVolume());
			memento.setUseVignette(isUseVignette());
			memento.setVideoScale(getVideoScale());
			memento.setDuration(getDuration());
			memento.setSaveVideoPath(getSaveVideoPath());
			memento.setSlideshow(slideshow);
			memento.setFrameWaitTime(frameWaitTime);
			if (background != null) {
				memento.setBackgroundMemento((BackgroundMemento) background.createMemento());
			}
			// Each list is copied under its own lock, one list at a time, so the snapshot is
			// consistent per list, not across lists.
			synchronized (mListVideoPart) {
				for (VideoPart part : mListVideoPart) {
					memento.addVideoPartMemento(part.createMemento());
				}
			}
			synchronized (picParts) {
				for (PicPart part : picParts) {
					memento.addPicPartMemento(part.createMemento());
				}
			}
			synchronized (filterParts) {
				for (FilterPart part : filterParts) {
					memento.addFilterPartMemento(part.createMemento());
				}
			}
			synchronized (musicParts) {
				for (MusicTrackPart part : musicParts) {
					memento.addMusicPartMemento(part.createMemento());
				}
			}
			synchronized (videoStickers) {
				for (VideoSticker sticker : videoStickers) {
					memento.addVideoStickerMemento(sticker.createMemento());
				}
			}
			synchronized (touchAnimParts) {
				for (AbsTouchAnimPart part : touchAnimParts) {
					memento.addTouchAnimPartMementos(part.createMemento());
				}
			}
			synchronized (frameParts) {
				for (Part part : frameParts) {
					// Frame-list entries are split by type into two memento lists; entries that
					// are neither FramePart nor AbsTouchAnimPart are left out of the snapshot.
					if (part instanceof FramePart) {
						memento.addFramePartMemento(((FramePart) part).createMemento());
					} else if (part instanceof AbsTouchAnimPart) {
						memento.addFrameTouchAnimPartMementos(((AbsTouchAnimPart) part).createMemento());
					}
				}
			}
			return memento;
		}

		@Override
		public void restoreFromMemento(ObjectMemento objectMemento) {
			// Anything other than a ProjectMemento is ignored and leaves the project unchanged.
			if (objectMemento instanceof ProjectMemento) {
				ProjectMemento memento = (ProjectMemento) objectMemento;
				setBgMirrorFlag(memento.isBgMirrorFlag());
				setCanvasScaleFollowVideo(memento.isCanvasScaleFollowVideo());
				setMusicVolume(memento.getMusicVolume());
				setVideoVolume(memento.getVideoVolume());
				useVignette = memento.isUseVignette();
				setVideoScale(memento.getVideoScale());
				saveVideoPath = memento.getSaveVideoPath();
				slideshow = memento.isSlideshow();
				frameWaitTime = memento.getFrameWaitTime();
				if (memento.getBackgroundMemento() != null) {
					BackgroundMemento m = memento.getBackgroundMemento();
					background = m.createBackgroundRes();
					// The context is attached to the new background before its state is restored
					// into it.
					background.setContext(AppContextHolder.context);
					background.restoreFromMemento(m);
				}
				// Video parts are rebuilt first because updateTransitions and
				// cloneSharedVideoSources, run last, both walk the rebuilt video list.
				restoreVideoParts(memento);
				restorePicParts(memento);
				restoreFilterParts(memento);
				restoreMusicParts(memento);
				restoreVideoStickers(memento);
				restoreTouchAnimParts(memento);
				restoreFrameParts(memento);
				updateTransitions();
				cloneSharedVideoSources();
			}
		}

		/**
		 * Walks the parts in order, remembering each source seen. When a part has a head
		 * transition and its source already belongs to an earlier part, a VideoDecoder source is
		 * replaced by a clone, so the two parts no longer share one decoder object. For example,
		 * if P0 and P1 both hold decoder D and P1 has a head transition, P1 gets a clone of D.
		 * ImageVideoSource instances are never cloned.
		 */
		private void cloneSharedVideoSources() {
			List<MediaPlayerController> mList = new ArrayList<>();
			for (VideoPart part : mListVideoPart) {
				if (part.getHeadTransition() != null && mList.contains(part.getVideoSource())) {
					MediaPlayerController p = part.getVideoSource();
					if (p instanceof VideoDecoder) {
						VideoDecoder d = ((VideoDecoder) p).clone();
						part.replaceVideoSource(d);
					}

				}
				mList.add(part.getVideoSource());
			}
		}

		/**
		 * A null frame-memento list leaves the current frame parts untouched. Otherwise every
		 * existing entry is released and the list is rebuilt, all FrameParts first and then all
		 * touch-animation parts, whatever order they had before. Types the factories can't build
		 * are skipped.
		 */
		private void restoreFrameParts(ProjectMemento memento) {
			List<FramePartMemento> frameParts_mementos = memento.getFramePartMementos();
			if (frameParts_mementos == null) {
				return;
			}
			List<TouchAnimPartMemento> frameTouchAnimPartMemento = memento.getFrameTouchAnimPartMementos();
			synchronized (frameParts) {
				if (frameParts.size() > 0) {
					for (Part part : frameParts) {
						if (part instanceof FramePart)
							((FramePart) part).release();
						if (part instanceof AbsTouchAnimPart)
							((AbsTouchAnimPart) part).release();
					}
				}
				frameParts.clear();
				for (FramePartMemento m : frameParts_mementos) {
					FramePart p = FramePart.CreateFramePartFromType(m.getFramePartType());
					if (p == null) {
						continue;
					}
					p.restoreFromMemento(m);
					frameParts.add(p);
				}
				for (TouchAnimPartMemento m : frameTouchAnimPartMemento) {
					AbsTouchAnimPart p = AbsTouchAnimPart.CreateTouchAnimPartFromType(AppContextHolder.context, m.getTouchStickerAnimType());
					if (p == null) {
						continue;
					}
					p.restoreFromMemento(m);
					frameParts.add(p);
				}
			}
		}

		/**
		 * When stickers already exist, each memento reuses the last existing sticker it reports as
		 * contained, or else creates a new one. The existing stickers that are not kept are
		 * released only after the list has been swapped, so the list never holds a released
		 * sticker.
		 */
		private void restoreVideoStickers(ProjectMemento memento) {
			List<VideoStickerMemento> videoStickerMementos = memento.getVideoStickerMementos();
			synchronized (videoStickers) {
				if (videoStickers.size() > 0) {
					List<VideoSticker> videoStickers_clone = new ArrayList<>();
					for (VideoStickerMemento m : videoStickerMementos) {
						VideoSticker p = null;
						for (VideoSticker p2 : videoStickers) {
							if (m.contains(p2)) {
								p = p2;
							}
						}
						if (p == null) {
							p = m.createVideoSticker();
						}
						if (p == null) {
							continue;
						}
						p.restoreFromMemento(m);
						videoStickers_clone.add(p);
					}
					List<VideoSticker> removes = new ArrayList<>();
					for (VideoSticker p : videoStickers) {
						if (!videoStickers_clone.contains(p)) {
							removes.add(p);
						}
					}
					videoStickers.clear();
					videoStickers.addAll(videoStickers_clone);
					for (VideoSticker r : removes) {
						r.release();
					}
				} else {
					// With no existing stickers, null mementos and stickers the memento cannot
					// create are skipped.
					for (VideoStickerMemento m : videoStickerMementos) {
						if (m == null) {
							continue;
						}
						VideoSticker p = m.createVideoSticker();
						if (p == null) {
							continue;
						}
						p.restoreFromMemento(m);
						videoStickers.add(p);
					}
				}
			}

		}

		/**
		 * Every memento whose audio file exists gets a freshly opened AudioSource2 and a new
		 * MusicTrackPart, and mementos whose file is missing are dropped. After the swap, every
		 * source collected in audioSources that no new part uses is released; this includes all
		 * the sources of the previous parts.
		 */
		private void restoreMusicParts(ProjectMemento memento) {
			List<AddMusicPartMemento> addMusicPartMementos = memento.getAddMusicPartMementos();
			synchronized (musicParts) {
				if (musicParts.size() > 0) {
					List<AudioSource2> audioSources = new ArrayList<>();
					java.util.Collection<MusicTrackPart> musicParts_clone = new ArrayList<>();
					for (MusicTrackPart part : musicParts) {
						if (!audioSources.contains(part.getAudioPart().getAudioSource())) {
							audioSources.add(part.getAudioPart().getAudioSource());
						}
					}
					for (AddMusicPartMemento m : addMusicPartMementos) {
						boolean contains = false;
						for (MusicTrackPart part : musicParts) {
							if (m.contains(part)) {
								contains = true;
								break;
							}
						}
						String audioPath = m.getAudioPartMemento().getAuidoPath();
						File aFile = new File(audioPath);
						if (aFile.exists()) {
							boolean s = false;
							for (AudioSource2 audioSource : audioSources) {
								if (audioSource.path.equals(audioPath)) {
									s = true;
									break;
								}
							}
							AudioSource2 audioSource = new AudioSource2();
							audioSource.open(audioPath);
							audioSources.add(audioSource);
							MusicTrackPart part = new MusicTrackPart(new AudioPart(audioSource));
							part.restoreFromMemento(m);
							musicParts_clone.add(part);
						}
					}

					// The lock is reentrant, so taking it again inside the outer block on the same
					// list does not block.
					synchronized (musicParts) {
						musicParts.clear();
						musicParts.addAll(musicParts_clone);

						List<AudioSource2> removes = new ArrayList<>();
						List<AudioSource2> tmp_audioSources = new ArrayList<>();
						for (MusicTrackPart part : musicParts) {
							if (!tmp_audioSources.contains(part.getAudioPart().getAudioSource())) {
								tmp_audioSources.add(part.getAudioPart().getAudioSource());
							}
						}
						for (AudioSource2 audioSource : audioSources) {
							if (!tmp_audioSources.contains(audioSource)) {
								removes.add(audioSource);
							}
						}
						for (AudioSource2 audioSource : removes) {
							audioSource.release();
						}
					}
				} else {
					// Empty-list path: builds a part for each memento with an existing file,
					// without reusing or releasing anything.
					List<AudioSource2> audioSources = new ArrayList<>();
					synchronized (musicParts) {
						if (addMusicPartMementos.size() > 0) {
							for (AddMusicPartMemento m : addMusicPartMementos) {
								String audioPath = m.getAudioPartMemento().getAuidoPath();
								File aFile = new File(audioPath);
								if (!aFile.exists()) {
									continue;
								}
								boolean s = false;
								for (AudioSource2 audioSource : audioSources) {
									if (audioPath.equals(audioSource.path)) {
										s = true;
										break;
									}
								}
								AudioSource2 audioSource = new AudioSource2();
								audioSource.open(audioPath);
								audioSources.add(audioSource);
								MusicTrackPart part = new MusicTrackPart(new AudioPart(audioSource));
								part.restoreFromMemento(m);
								musicParts.add(part);
							}
						}
					}
				}
			}
		}

		/**
		 * A null memento list keeps the current parts. Otherwise all current parts are released
		 * and rebuilt; types the factory can't build are skipped.
		 */
		private void restoreTouchAnimParts(ProjectMemento memento) {
			List<TouchAnimPartMemento> touchAnimPartMementos = memento.getTouchAnimPartMementos();
			if (touchAnimPartMementos == null) {
				return;
			}
			synchronized (touchAnimParts) {
				if (touchAnimParts.size() > 0) {
					for (AbsTouchAnimPart part : touchAnimParts) {
						part.release();
					}
				}
				touchAnimParts.clear();
				for (TouchAnimPartMemento m : touchAnimPartMementos) {
					AbsTouchAnimPart p = AbsTouchAnimPart.CreateTouchAnimPartFromType(AppContextHolder.context, m.getTouchStickerAnimType());
					if (p == null) {
						continue;
					}
					p.restoreFromMemento(m);
					touchAnimParts.add(p);
				}
			}
		}

		/**
		 * The concrete part class follows the memento class. A spotlight memento first gets a
		 * NOFILTER part with zero times bound to this project and is then overwritten by
		 * restoreFromMemento. The new list is built before clear, the old filter parts are not
		 * released, and the listener is not notified.
		 */
		private void restoreFilterParts(ProjectMemento memento) {
			synchronized (filterParts) {
				List<FilterPartMemento> mementos = memento.getFilterPartMementos();
				if (mementos == null) {
					return;
				}
				java.util.Collection<FilterPart> filterParts_clone = new ArrayList<>();
				for (FilterPartMemento m : mementos) {

					if (m instanceof SpotlightFilterPartMemento) {

						SpotlightFilterPart part = new SpotlightFilterPart(nobo.svideop.lib.filter.gpu.GPUFilterType.NOFILTER, 0l, 0l, this);
						part.restoreFromMemento(m);
						filterParts_clone.add(part);
					} else if (m instanceof MultipleFilterPartMemento) {

						MultipleFilterPart part = new MultipleFilterPart();
						part.restoreFromMemento(m);
						filterParts_clone.add(part);
					} else {
						FilterPart part = new FilterPart();
						part.restoreFromMemento(m);
						filterParts_clone.add(part);
					}
				}
				filterParts.clear();
				filterParts.addAll(filterParts_clone);
			}
		}

		/**
		 * Unlike filters, the old picture parts are released and cleared even when the memento
		 * holds no picture list, which leaves the project with none.
		 */
		private void restorePicParts(ProjectMemento memento) {
			synchronized (picParts) {

				List<PicPartMemento> mementos = memento.getPicPartMementos();
				if (picParts.size() > 0) {
					for (PicPart part : picParts) {
						part.release();
					}
				}
				picParts.clear();
				if (mementos != null) {
					for (PicPartMemento m : mementos) {
						PicPart part = new PicPart(0);
						part.restoreFromMemento(m);
						picParts.add(part);
					}
				}
			}
		}

		/**
		 * Every memento whose source path exists gets a new source: an ImageVideoSource with an
		 * ImageVideoPart for image mementos, or a VideoDecoder with a VideoPart for the rest.
		 * Missing paths drop the part. Sources of the old parts that no new part uses are released
		 * after the swap.
		 */
		private void restoreVideoParts(ProjectMemento memento) {
			synchronized (mListVideoPart) {
				List<VideoPartMemento> videoPartMementos = memento.getVideoPartMementos();
				if (mListVideoPart.size() > 0) {
					List<MediaPlayerController> videoSources_clone = new ArrayList<>();
					java.util.Collection<VideoPart> videoParts_clone = new ArrayList<>();
					for (VideoPart part : mListVideoPart) {
						if (!videoSources_clone.contains(part.getVideoSource())) {
							videoSources_clone.add(part.getVideoSource());
						}
					}
					for (VideoPartMemento m : videoPartMementos) {
						boolean contains = false;
						for (VideoPart part : mListVideoPart) {
							if (m.contains(part)) {
								contains = true;
								break;
							}
						}
						String audioPath = m.getVideoSourcePath();
						if (!pathExists(audioPath)) {
							continue;
						}
						boolean s = false;
						for (MediaPlayerController videoSource : videoSources_clone) {
							if (videoSource.getPath().equals(audioPath)) {
								s = true;
								break;
							}
						}
						MediaPlayerController videoSource = null;
						if (m instanceof ImageVideoPartMemento) {
							videoSource = new ImageVideoSource();
							videoSource.setPath(audioPath);
							videoSources_clone.add(videoSource);
						} else {
							videoSource = new VideoDecoder();
							// Sync is enabled only on screens at least 1080 pixels wide.
							videoSource.setSyncEnabled(DisplayUtil.getScreenWidth(AppContextHolder.context) >= 1080);
							videoSource.setPath(audioPath);
							videoSources_clone.add(videoSource);
						}
						if (videoSource == null) continue;
						VideoPart part = null;
						if (m instanceof ImageVideoPartMemento) {
							part = new ImageVideoPart((ImageVideoSource) videoSource);
						} else {
							part = new VideoPart(videoSource);
						}
						part.restoreFromMemento(m);
						videoParts_clone.add(part);
					}

					mListVideoPart.clear();
					mListVideoPart.addAll(videoParts_clone);

					java.util.Collection<MediaPlayerController> removes = new ArrayList<>();
					List<MediaPlayerController> tmp_videoSources = new ArrayList<>();
					for (VideoPart part : mListVideoPart) {
						if (tmp_videoSources.indexOf(part.getVideoSource()) < 0) {
							tmp_videoSources.add(part.getVideoSource());
						}
					}
					// only release sources no longer used by the restored parts
					for (MediaPlayerController videoSource : videoSources_clone) {
						if (!tmp_videoSources.contains(videoSource)) {
							removes.add(videoSource);
						}
					}
					for (MediaPlayerController videoSource : removes) {
						videoSource.release();
					}
				} else {
					// Empty-list path: builds parts for every memento with an existing path, with
					// nothing to reuse or release.
					List<VideoPartMemento> mementos = memento.getVideoPartMementos();
					List<MediaPlayerController> videoSources = new ArrayList<>();
					if (mementos.size() > 0) {
						for (VideoPartMemento m : mementos) {
							String audioPath = m.getVideoSourcePath();
							if (!pathExists(audioPath)) {
								continue;
							}
							boolean s = false;
							for (MediaPlayerController videoSource : videoSources) {
								if (audioPath.equals(videoSource.getPath())) {
									s = true;
									break;
								}
							}
							MediaPlayerController videoSource = null;
							if (m instanceof ImageVideoPartMemento) {
								videoSource = new ImageVideoSource();
								videoSource.setPath(audioPath);
								videoSources.add(videoSource);
							} else {
								videoSource = new VideoDecoder();
								videoSource.setSyncEnabled(DisplayUtil.getScreenWidth(AppContextHolder.context) >= 1080);
								videoSource.setPath(audioPath);
								videoSources.add(videoSource);
							}
							if (videoSource == null) continue;
							VideoPart part = null;
							if (m instanceof ImageVideoPartMemento) {
								part = new ImageVideoPart((ImageVideoSource) videoSource);
							} else {
								part = new VideoPart(videoSource);
							}
							part.restoreFromMemento(m);
							mListVideoPart.add(part);
						}
					}
				}
			}
		}

		private boolean pathExists(String path) {
			if (path == null || "".equals(path))
				return false;

			if (path.contains("file://")) {
				String pathFull = path.substring(7, path.length());
				if (new File(pathFull).exists()) {
					return true;
				}
			} else if (new File(path).exists()) {
				return true;
			}
			return false;
		}

		/**
		 * 获取总的视频长度，单位为毫秒(考虑倒放情况)
		 */
		public long getDuration() {
			// In slideshow mode the reverse setting is ignored. Otherwise ORIGINAL_REVERSE and
			// REVERSE_ORIGINAL double the sum, so parts of 3000 and 2000 give 10000, and any other
			// non-NONE type gives the plain sum of 5000.
			long length = 0;
			if (slideshow) {
				for (PicPart part : picParts) {
					length += part.getLengthInTime();
				}
				return length;
			} else if (reverseMode == VideoReverse.ReverseType.NONE) {
				for (VideoPart part : mListVideoPart) {
					length += part.getLengthInTime();
				}
				return length;
			} else {
				for (VideoPart part : mListVideoPart) {
					length += part.getLengthInTime();
				}
				if (reverseMode == VideoReverse.ReverseType.ORIGINAL_REVERSE || reverseMode == VideoReverse.ReverseType.REVERSE_ORIGINAL) {
					return length * 2;
				}
				return length;
			}
		}

		/**
		 * Finds the part holding the global frame and adds its local frame times that part's frame
		 * wait time to the lengths of earlier parts. Example: A has 30 frames and length 1000 and
		 * B has 60 frames; for frame 40, framePoint reaches 90 at B, the local frame is 40 - 30 =
		 * 10, and the result is 1000 + 10 × B's wait time. A frame past the end returns the total
		 * length. The reverse setting is not taken into account.
		 */
		public long getTimeAtFrame(long frame) {
			if (slideshow) {
				return (long) ((double) frame * getFrameWaitTime());
			}
			long timeBefore = 0;
			long framePoint = 0;
			for (VideoPart part : getVideoParts()) {
				framePoint += part.getFrameLength();
				if (framePoint > frame) {
					long playFrameCount = part.getFrameLength();
					long currentFrame = frame - (framePoint - playFrameCount);
					return (long) ((double) timeBefore + ((double) currentFrame * part.getFrameWaitTime()));
				}
				timeBefore += part.getLengthInTime();
			}
			return timeBefore;
		}

		/**
		 * The inverse of getTimeAtFrame, rounding to the nearest frame. Example: A lasts 1000 with
		 * 30 frames, and B lasts 2000 with a 40 wait time; for time 1500, B is found, and 30 +
		 * round(500 / 40) = 30 + 13 = 43. A time past the end returns the total frame count. In
		 * slideshow mode with frameWaitTime still 0, a positive time divides to infinity and casts
		 * to Integer.MAX_VALUE.
		 */
		public int getFrameIndexAtTime(long time) {
			if (slideshow) {
				return (int) ((double) time / getFrameWaitTime());
			}
			long timeBefore = 0;
			int framePoint = 0;
			for (VideoPart part : getVideoParts()) {
				timeBefore += part.getLengthInTime();
				if (timeBefore > time) {
					double t = part.getLengthInTime();
					return framePoint + (int) Math.round(((double) time - ((double) timeBefore - t)) / part.getFrameWaitTime());
				}
				framePoint += part.getFrameLength();
			}
			return framePoint;
		}

		/**
		 * DateFormat treats the Double as milliseconds and drops the fraction, so 125000.0 with
		 * the "mm:ss" pattern gives "02:05".
		 */
		public String formatTime(double time) {
			return timeFormat.format(time);
		}

		public VideoProject setRotation(RotateMode rotation) {
			this.rotation = rotation;
			return this;
		}

		public boolean isUseVignette() {
			return useVignette;
		}

		public RotateMode getRotation() {
			return rotation;
		}

		public FilterPart getFilterPart(int index) {
			return filterParts != null && filterParts.size() > index && index >= 0 ? filterParts.get(index) : null;
		}


		public boolean isKeepAspectRatio() {
			return keepAspectRatio;
		}

		public float getVideoVolume() {
			return videoVolume;
		}

		public void setVideoVolume(float videoVolume) {
			this.videoVolume = videoVolume;
		}

		public double getFrameWaitTime() {
			return frameWaitTime;
		}


		/**
		 * Sums the frame lengths of picture parts in slideshow mode, and of video parts otherwise;
		 * the reverse setting does not change the count.
		 */
		public int getFrameCount() {
			int frameCount = 0;
			if (slideshow) {
				for (PicPart part : picParts) {
					frameCount += part.getFrameLength();
				}
			} else {
				for (VideoPart part : mListVideoPart) {
					frameCount += part.getFrameLength();
				}
			}
			return frameCount;
		}

		public String getSaveVideoPath() {
			return saveVideoPath;
		}

		public float getMusicVolume() {
			return musicVolume;
		}

		public void setReverseMode(VideoReverse.ReverseType reverseType) {
			this.reverseMode = reverseType;
		}

		public VideoReverse.ReverseMode getReverseType() {
			return reverseType;
		}

		public void setReverseType(VideoReverse.ReverseMode reverseType) {
			this.reverseType = reverseType;
		}

		public VideoReverse.ReverseType getReverseMode() {
			return reverseMode;
		}

		/**
		 * Returns the construction time, which stays fixed for the life of the project.
		 */
		@Override
		public long getOriginatorMark() {
			return createTime;
		}

		/**
		 * Callbacks run on the caller's thread while the frame or filter list lock is held.
		 */
		public interface Listener {
			void onFramePartAdded(Part part);

			void onFramePartRemoved(Part part);
		}
	}
