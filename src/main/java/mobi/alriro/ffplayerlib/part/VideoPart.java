/*
 * Describes one clip of a sequence: a frame range start..end of a MediaPlayerController source.
 * Each part carries its playback speed, head and end transitions, filters, rotation and mirror
 * flags, crop and video transforms, and an optional animation builder. setFrameRange keeps
 * lengthInTime equal to frameWaitTime times the frame count. setPlaySpeedMultiple and
 * setEndTransition change the timing or the end frame and then work that length out again.
 * createMemento and restoreFromMemento save and rebuild the state, with the animation builder
 * restored last; clone and split make new parts over the same source.
 */
package mobi.alriro.ffplayerlib.part;

import android.util.Log;

import mobi.alriro.ffplayerlib.core.MediaPlayerController;
import mobi.alriro.ffplayerlib.core.VideoTransition;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.VideoAnimBuilderType;
import mobi.alriro.ffplayerlib.mementos.VideoPartMemento;
import mobi.alriro.ffplayerlib.videoanims.VideoAnimBuilder;

public class VideoPart extends MediaPart {

	/**
	 * 视频的播放信息
	 */
	// 视频播放的倍速
	protected float playSpeedMultiple = 1.0f;
	// 跳帧的模数,-1表示不跳帧
	protected int speedFrameMom = -1;
	// 判断这个短视频是否是单独作滤镜处理
	protected boolean aloneFilter;
	// 视频的开始帧的序号
	protected int startFrameIndex;
	// 视频的结束帧序号
	protected int endFrameIndex;
	// 结尾因转场而缩短的帧数
	protected int endTransSeekFrameSum;

	/**
	 * 视频播放原始信息
	 */
	// 视频的帧等待时间
	protected double frameWaitTime;
	// 视频帧播放频率
	protected float frameRate;
	// 视频的视频数据
	protected MediaPlayerController videoSource;
	// 视频结束时的转场效果
	protected VideoTransition endTransition;
	// 视频开始时的过场效果
	protected VideoTransition headTransition;
	// 视频的艺术滤镜效果
	protected VideoPartFilters videoPartFilters;

	// 视频的旋转变换
	protected boolean flip;// 上下翻转
	protected boolean mirror;// 镜像
	protected int rotate = 0;

	// 视频的动画的具体实现
	protected VideoAnimBuilder videoAnimBuilder;
	/**
	 * Read through getMinTime; nothing in this class changes it.
	 */
	protected long minTime = 1000;

	// 视频的最小播放时间
	public long getMinTime() {
		return minTime;
	}
    //视频初始化时的标记(创建时的时间)
	protected long originatorMark;

	// 视频的缩放、平移与旋转
	protected float scaleCrop = 1;
	/**
	 * Crop offsets grow through the post methods. postScaleCrop keeps scaleCrop at 1 or more, but
	 * setScaleCrop does not.
	 */
	protected float translateXCrop, translateYCrop;
	protected float rotateZCrop, rotateXCrop, rotateYCrop;

	/**
	 * scaleVideo has no lower clamp; restoreFromMemento resets a stored 0 to 1.
	 */
	protected float scaleVideo = 1;
	protected float translateXVideo, translateYVideo;
	protected float rotateVideo;

	/**
	 * Timing comes from the source. This constructor leaves the frame range at 0..0 and does not
	 * touch lengthInTime.
	 */
	public VideoPart(MediaPlayerController video) {
		this.videoSource = video;
		this.frameWaitTime = video.getFrameDurationMs();
		this.frameRate = video.getFrameRate();
		// Creation time in milliseconds, used as this part's mark in mementos.
		originatorMark=System.currentTimeMillis();
		videoPartFilters = new VideoPartFilters();
	}

	public VideoPart(MediaPlayerController video, int startFrameIndex,
			int endFrameIndex) {
		this.videoSource = video;
		this.frameWaitTime = video.getFrameDurationMs();
		this.frameRate = video.getFrameRate();
		// Runs after frameWaitTime is set, because setFrameRange multiplies by it.
		setFrameRange(startFrameIndex, endFrameIndex);
		originatorMark=System.currentTimeMillis();
		videoPartFilters = new VideoPartFilters();
	}

	//克隆一个自己
	@Override
	public VideoPart clone() {
		// The copy gets a new creation mark and cloned filters, so editing its filters leaves this
		// part alone. Transitions, the end-shortening count and the animation builder are not
		// carried over.
		VideoPart part = new VideoPart(videoSource, startFrameIndex,
				endFrameIndex);
		part.aloneFilter = aloneFilter;
		// Runs after construction so the copy's frameRate and frameWaitTime follow the speed
		// rather than the source's rate; it also resets speedFrameMom to -1.
		part.setPlaySpeedMultiple(playSpeedMultiple);
		part.setMirror(mirror);
		part.setFlip(flip);
		part.setRotate(rotate);
		part.setVideoPartFilters(videoPartFilters.clone());

		part.setScaleCrop(scaleCrop);
		part.setTranslateXCrop(translateXCrop);
		part.setTranslateYCrop(translateYCrop);
		part.setRotateZCrop(rotateZCrop);
		part.setRotateXCrop(rotateXCrop);
		part.setRotateYCrop(rotateYCrop);

		part.scaleVideo = scaleVideo;
		part.translateXVideo = translateXVideo;
		part.translateYVideo = translateYVideo;
		part.rotateVideo = rotateVideo;
		return part;
	}

	//判断该帧是否存在于该视频里面
	@Override
	public boolean contains(long frameIndex) {
		// Both ends inclusive: with 100..150, frames 100 and 150 both match.
		if (startFrameIndex <= frameIndex && frameIndex <= endFrameIndex)
			return true;
		return false;
	}

	//根据时间来判断是否存在于该视频
	public boolean containsFormTime(long time) {
		// Both ends exclusive, and based on the source frame duration rather than the
		// speed-adjusted frameWaitTime. With 100..150 at 40 ms, times strictly between 4000 and
		// 6000 match.
		if (startFrameIndex * videoSource.getFrameDurationMs() < time
				&& time < endFrameIndex * videoSource.getFrameDurationMs())

			return true;
		return false;
	}

	// 保存VideoPartMemento
	@Override
	public VideoPartMemento createMemento() {
		// Built through createMementoObject, so a subclass can return its own memento type and
		// still get these fields filled.
		VideoPartMemento partMemento = createMementoObject();
				
		// 保存视频元数据
		partMemento.setVideoSourcePath(videoSource.getPath());
		partMemento.setFrameWaitTime(frameWaitTime);
		partMemento.setFrameRate(frameRate);
		// 保存视片
		partMemento.setPlaySpeedMultiple(playSpeedMultiple);
		partMemento.setAloneFilter(aloneFilter);
		partMemento.setRotate(rotate);
		partMemento.setMirror(mirror);
		partMemento.setFlip(flip);
		// 保存当前视频帧片段
		partMemento.setStartFrameIndex(startFrameIndex);
		partMemento.setEndFrameIndex(endFrameIndex);
		partMemento.setSpeedFrameMom(speedFrameMom);
		partMemento.setOriginatorMark(originatorMark);

		// 滤镜

		partMemento.setVideoPartFiltersMemento(videoPartFilters
				.createMemento());
       //转场效果
		if (headTransition != null) {
			// Written only when a head transition is set.
			partMemento.setHeadVideoTransitionMemento(headTransition
					.createMemento());
		}
		//是否有动画
		partMemento.setVideoAnimBuilderType(videoAnimBuilder!=null?
		VideoAnimBuilder.GetAnimBuilderType(videoAnimBuilder.getClass()):VideoAnimBuilderType.NONE);

		partMemento.setScaleCrop(scaleCrop);
		partMemento.setTranslateXCrop(translateXCrop);
		partMemento.setTranslateYCrop(translateYCrop);
		partMemento.setRotateZCrop(rotateZCrop);
		partMemento.setRotateXCrop(rotateXCrop);
		partMemento.setRotateYCrop(rotateYCrop);

		partMemento.setTranslateXVideo(translateXVideo);
		partMemento.setTranslateYVideo(translateYVideo);
		partMemento.setScaleVideo(scaleVideo);
		partMemento.setRotateVideo(rotateVideo);

		return partMemento;
	}
	/**
	 * Hook for subclasses; here it returns a plain VideoPartMemento.
	 */
	protected VideoPartMemento createMementoObject(){
		return new VideoPartMemento();
	}
	//切割视频
	public void cutting(int startFrameIndex, int endFrameIndex) {
		// An index of -1 for either end leaves the range unchanged.
		if (startFrameIndex == -1 || endFrameIndex == -1)
			return;
		this.startFrameIndex = startFrameIndex;
		this.endFrameIndex = endFrameIndex;
		// Assigns the same indices again and works out lengthInTime for them.
		setFrameRange(startFrameIndex, endFrameIndex);

	}

	public int getEndFrameIndex() {
		return endFrameIndex;
	}

	public VideoTransition getEndTransition() {
		return endTransition;
	}
    //视频的帧长度
	public int getFrameLength() {
		// Difference of the indices, so 100..150 counts as 50 frames even though contains accepts
		// 51 indices.
		return endFrameIndex - startFrameIndex;
	}

	public float getFrameRate() {
		return frameRate;
	}

	public double getFrameWaitTime() {
		return frameWaitTime;
	}

	public VideoTransition getHeadTransition() {
		return headTransition;
	}

	@Override
	public long getOriginatorMark() {
		return originatorMark;
	}

	public float getPlaySpeedMultiple() {
		return playSpeedMultiple;
	}

	public int getRotate() {
		return rotate;
	}

	public float getRotateVideo() {
		return rotateVideo;
	}

	public float getRotateXCrop() {
		return rotateXCrop;
	}

	public float getRotateYCrop() {
		return rotateYCrop;
	}

	public float getRotateZCrop() {
		return rotateZCrop;
	}

	public float getScaleCrop() {
		return scaleCrop;
	}

	public float getScaleVideo() {
		return scaleVideo;
	}

	public int getStartFrameIndex() {
		return startFrameIndex;
	}

	public float getTranslateXCrop() {
		return translateXCrop;
	}

	public float getTranslateXVideo() {
		return translateXVideo;
	}

	public float getTranslateYCrop() {
		return translateYCrop;
	}

	public float getTranslateYVideo() {
		return translateYVideo;
	}

	public float getValidHeightScale() {
		return videoSource.getValidHeightScale();
	}

	public float getValidWidthScale() {
		return videoSource.getValidWidthScale();
	}

	public VideoAnimBuilder getVideoAnimBuilder() {
		return videoAnimBuilder;
	}

	public int getVideoHeight() {
		return videoSource.getVideoHeight();
	}

	public VideoPartFilters getVideoPartFilters() {
		return videoPartFilters;
	}

	public MediaPlayerController getVideoSource() {
		return videoSource;
	}

	public int getVideoWidth() {
		return videoSource.getVideoWidth();
	}

	public boolean isAloneFilter() {
		return aloneFilter;
	}

	public boolean isFlip() {
		return flip;
	}

	public boolean isMirror() {
		return mirror;
	}

	/**
	 * A speedFrameMom of -1 reports no frame. Otherwise frames whose index mod speedFrameMom is 1
	 * are reported; with 3 that is frames 1, 4 and 7. setPlaySpeedMultiple always sets -1, so only
	 * a restored memento gives another value.
	 */
	public boolean isSpeedPlaySkipFrame(int frameIndex) {
		// 看是否需要跳帧
		if (speedFrameMom != -1 && (frameIndex % speedFrameMom) == 1)
			return true;
		return false;
	}

	public boolean isUseAnimators() {
		return videoAnimBuilder != null;
	}

	public void postRotateVideo(float r) {
		rotateVideo += r;
	}

	public void postScaleCrop(float s) {
		// Multiplies the current crop scale and clamps at 1: 1.2 times 0.5 gives 0.6, which is
		// stored as 1.
		scaleCrop *= s;
		if (scaleCrop < 1) {
			scaleCrop = 1;
		}
	}

	public void postScaleVideo(float s) {
		scaleVideo *= s;
	}

	public void postTranslateXCrop(float x) {
		translateXCrop += x;
	}

	public void postTranslateXVideo(float x) {
		translateXVideo += x;
	}

	public void postTranslateYCrop(float y) {
		translateYCrop += y;
	}

	public void postTranslateYVideo(float y) {
		translateYVideo += y;
	}

	public void replaceVideoSource(MediaPlayerController newMedia) {
		// Only the source changes. frameRate and frameWaitTime keep their old values until
		// setPlaySpeedMultiple reads the new source's rate.
		videoSource = newMedia;
	}

	@Override
	public void restoreFromMemento(ObjectMemento memento) {
		if (memento instanceof VideoPartMemento) {
			VideoPartMemento partMemento = (VideoPartMemento) memento;
			// Fields are copied before setFrameRange so that lengthInTime uses the restored
			// frameWaitTime.
			frameWaitTime = partMemento.getFrameWaitTime();
			frameRate = partMemento.getFrameRate();
			playSpeedMultiple = partMemento.getPlaySpeedMultiple();
			aloneFilter = partMemento.isAloneFilter();
			rotate = partMemento.getRotate();
			mirror = partMemento.isMirror();

			flip = partMemento.isFlip();
			startFrameIndex = partMemento.getStartFrameIndex();
			endFrameIndex = partMemento.getEndFrameIndex();
			speedFrameMom = partMemento.getSpeedFrameMom();
			originatorMark = partMemento.getOriginatorMark();
			
			scaleCrop = partMemento.getScaleCrop();
			translateXCrop = partMemento.getTranslateXCrop();
			translateYCrop = partMemento.getTranslateYCrop();
			rotateZCrop = partMemento.getRotateZCrop();
			rotateXCrop = partMemento.getRotateXCrop();
			rotateYCrop = partMemento.getRotateYCrop();

			translateXVideo = partMemento.getTranslateXVideo();
			translateYVideo = partMemento.getTranslateYVideo();
			scaleVideo = partMemento.getScaleVideo();
			rotateVideo = partMemento.getRotateVideo();

			// A stored scale of 0 is read as 1.
			if (scaleCrop == 0) {
				scaleCrop = 1;
			}
			if (scaleVideo == 0) {
				scaleVideo = 1;
			}

			// Works out lengthInTime from the restored range and frame time.
			setFrameRange(startFrameIndex, endFrameIndex);
			// 恢复滤镜
			videoPartFilters
					.restoreFromMemento(partMemento.getVideoPartFiltersMemento());
			//头转场
			if (partMemento.getHeadVideoTransitionMemento() != null) {
				// When no head transition is stored, the current one is kept.
				headTransition = new VideoTransition();
				headTransition.restoreFromMemento(partMemento
						.getHeadVideoTransitionMemento());
			}
			
			//视频动画
			if(partMemento.getVideoAnimBuilderType()!=null){
				// A null stored type leaves the current builder in place. Whatever builder results
				// is handed this part only after every other field is restored.
				videoAnimBuilder = VideoAnimBuilder.CreateAnimBuilderByType(partMemento.getVideoAnimBuilderType());
			}
			if(videoAnimBuilder!=null){
				videoAnimBuilder.builder(this);
			}
			
		}
	}

	public void setAloneFilter(boolean aloneFilter) {
		this.aloneFilter = aloneFilter;
	}

	public void setCurrentPlayTime(long time) {
		// Does nothing when no animation builder is set.
		if (videoAnimBuilder != null) {
			videoAnimBuilder.setCurrentPlayTime(time);
		}
	}
   //设置视频的结束帧
	public void setEndFrameIndex(int endFrameIndex) {
		this.endFrameIndex = endFrameIndex;
	}

	public void setEndTransition(VideoTransition endTransition,
			boolean timeShort) {
		this.endTransition = endTransition;
		// Adds back the frames cut by the previous call first, so repeated calls start from the
		// uncut end.
		endFrameIndex += endTransSeekFrameSum;

		if (timeShort) {
			if (this.endTransition != null) {
				// Frames to cut are the transition duration over frameWaitTime, truncated: 500 ms
				// at 40 ms per frame gives 12.
				endTransSeekFrameSum = (int) (this.endTransition.getDuration() / getFrameWaitTime());
			} else {
				endTransSeekFrameSum = 0;
			}

		} else {
			endTransSeekFrameSum = 0;
		}
		// The shortened end is passed on, so endFrameIndex and lengthInTime both reflect the cut.
		// For example, 100..300 with 12 frames cut becomes 100..288.
		setFrameRange(startFrameIndex, endFrameIndex - endTransSeekFrameSum);
	}

	public void setFlip(boolean flip) {
		this.flip = flip;
	}
   //设置视频播放的开始和结束
	public void setFrameRange(int startFrameIndex, int endFrameIndex) {
		this.startFrameIndex = startFrameIndex;
		this.endFrameIndex = endFrameIndex;
		// Length in ms is frame time times end minus start: 100..300 at 40 ms gives 8000.
		lengthInTime = frameWaitTime * getFrameLength();
	}

	public void setHeadTransition(VideoTransition headTransition) {
		this.headTransition = headTransition;
	}

	public void setMirror(boolean mirror) {
		this.mirror = mirror;
	}
   //设置视频的播放速度
	public void setPlaySpeedMultiple(float playSpeedMultiple) {
		this.playSpeedMultiple = playSpeedMultiple;
		// Always starts from the source's own rate, so speeds do not stack across calls.
		double rate = videoSource.getFrameRate();
		// 不跳帧
		speedFrameMom = -1;

		//靠这里控制速度
		double fRate = rate * this.playSpeedMultiple;
		// Source 25 fps at speed 2 gives 50 fps and 20 ms per frame, so 100 frames last 2000 ms.
		// The int cast drops any fraction of a millisecond.
		frameRate = (float) fRate;
		frameWaitTime = 1000.0 / frameRate;
		lengthInTime = (int) (getFrameLength() * frameWaitTime);//按新的帧等待时间计算播放时间
		Log.e("TAG", " playSpeedMultiple=" + playSpeedMultiple+" fRate="+fRate);
	}

	public void setRotate(int rotate) {
		// Single-turn wrap, as in the photo part: 370 becomes 10 and -30 becomes 330.
		if (rotate >= 360) {
			rotate = rotate - 360;
		}
		if (rotate < 0) {
			rotate = rotate + 360;
		}

		this.rotate = rotate;
	}

	public void setRotateXCrop(float rotateXCrop) {
		this.rotateXCrop = rotateXCrop;
	}

	public void setRotateYCrop(float rotateYCrop) {
		this.rotateYCrop = rotateYCrop;
	}

	public void setRotateZCrop(float rotateZCrop) {
		this.rotateZCrop = rotateZCrop;
	}

	public void setScaleCrop(float scaleCrop) {
		synchronized (this) {
			this.scaleCrop = scaleCrop;
		}
	}

	public void setScaleVideo(float scaleVideo) {
		this.scaleVideo = scaleVideo;
	}

	public void setStartFrameIndex(int startFrameIndex) {
		this.startFrameIndex = startFrameIndex;
	}

	public void setTranslateXCrop(float translateXCrop) {
		this.translateXCrop = translateXCrop;
	}

	public void setTranslateYCrop(float translateYCrop) {
		this.translateYCrop = translateYCrop;
	}

	public void setVideoAnimBuilder(VideoAnimBuilder videoAnimBuilder) {
		this.videoAnimBuilder = videoAnimBuilder;
	}

	public void setVideoPartFilters(VideoPartFilters videoPartFilters) {
		this.videoPartFilters = videoPartFilters;
	}

	@Override
	public VideoPart split(long frameOffset) {
		VideoPart part = null;
		// No split unless the offset lands after the start and before the end; otherwise null is
		// returned. With start 100, offset 50 and end 300, this part keeps 100..150 and the new
		// one gets 151..300.
		if (frameOffset > 0 && startFrameIndex + frameOffset < endFrameIndex) {
			// The clone first takes the full range; setFrameRange then moves its start to just
			// past the offset, while this part keeps its start.
			part = clone();
			part.setFrameRange((int) (startFrameIndex + frameOffset + 1),
					endFrameIndex);
			endFrameIndex = (int) (startFrameIndex + frameOffset);
			// Uses the same formula as setFrameRange, applied to the shortened range.
			lengthInTime = frameWaitTime * getFrameLength();
		}
		return part;
	}

}
