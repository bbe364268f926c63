/*
 * A VideoPart for image-backed sources, with its minimum time raised to 500. It supplies
 * ImageVideoPartMemento as its memento type, and clone builds a new part from the same
 * ImageVideoSource and copies playback, crop, transform and frame range settings onto it.
 */
package mobi.alriro.ffplayerlib.part;

import mobi.alriro.ffplayerlib.core.MediaPlayerController;
import mobi.alriro.ffplayerlib.core.ImageVideoSource;
import mobi.alriro.ffplayerlib.mementos.ImageVideoPartMemento;
import mobi.alriro.ffplayerlib.mementos.VideoPartMemento;

public class ImageVideoPart extends VideoPart {

	public ImageVideoPart(MediaPlayerController player, long frameCount) {
		// Passes frameCount divided by the frame duration as an int, for example 3000 over 40
		// gives 75.
		super(player, 0, (int) (frameCount / player.getFrameDurationMs()));
		// Assigned after super, so this value replaces any set by the VideoPart constructor.
		minTime = 500l;
	}

	public ImageVideoPart(ImageVideoSource videoSource) {
		super(videoSource);
		minTime = 500l;
	}

	@Override
	protected VideoPartMemento createMementoObject() {
		return new ImageVideoPartMemento();
	}

	@Override
	public VideoPart clone() {
		// The source must be an ImageVideoSource, otherwise the cast throws ClassCastException.
		VideoPart videoPart = new ImageVideoPart((ImageVideoSource) videoSource);
		videoPart.aloneFilter = aloneFilter;
		videoPart.setPlaySpeedMultiple(playSpeedMultiple);
		videoPart.setMirror(mirror);
		videoPart.setFlip(flip);
		videoPart.setRotate(rotate);

		// The filters are cloned, while videoAnimBuilder below is shared by reference between both
		// parts.
		videoPart.setVideoPartFilters(videoPartFilters.clone());
		videoPart.setScaleCrop(scaleCrop);
		videoPart.setTranslateXCrop(translateXCrop);
		videoPart.setTranslateYCrop(translateYCrop);
		videoPart.setRotateZCrop(rotateZCrop);
		videoPart.setRotateXCrop(rotateXCrop);
		videoPart.setRotateYCrop(rotateYCrop);
		videoPart.translateXVideo = translateXVideo;
		videoPart.translateYVideo = translateYVideo;
		videoPart.scaleVideo = scaleVideo;
		videoPart.videoAnimBuilder = videoAnimBuilder;
		videoPart.setFrameRange(startFrameIndex, endFrameIndex);

		return videoPart;
	}

}
