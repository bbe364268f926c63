/*
 * Renders a video project offline, one frame at a time, through a GPU renderer into a
 * MediaEncoder, while a separate thread writes the audio. The constructor runs init() on Lollipop
 * and later, which sizes the output, collects the distinct sources, chooses the audio sample rate
 * and builds the encoder. start() hands the recorder to a high-priority thread. record() sets up
 * the renderer, the ShowVideoHandler and the overlay drawer, then walks the video parts, switching
 * sources and transitions and encoding each frame. recordPart() and writeSamples() feed audio
 * against the shared microsecond clock timestampUs. finish() does its cleanup only once both
 * videoFinished and audioFinished are true.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.ffplayerlib.part.MediaPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.part.VideoPartFilters;
import mobi.alriro.ffplayerlib.player.ShowVideoHandler;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;

import nobo.svideop.lib.activity.EventTracker;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageNormalBlendFilter;
import nobo.svideop.lib.filter.gpu.core.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import nobo.svideop.lib.filter.gpu.normal.GPUImageNoFilter;
import nobo.svideop.lib.filter.gpu.transitions.GPUImageTransitionFilter;
import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

public class VideoRecorder4 extends VideoFrameRenderer {
	/**
	 * Source whose frames are being decoded; switchSource() replaces it and rewinds the previous
	 * one.
	 */
	MediaPlayerController currentSource;
	private float frameRate;
	/**
	 * Milliseconds per frame. init() takes it from the first source's frame rate and record()
	 * takes it from each part; it advances recordTime and currentTime.
	 */
	private double frameWaitTime;
	/**
	 * The first source's frame duration. Sped-up parts encode a frame only once their accumulated
	 * frame time exceeds it.
	 */
	private double recordFrameInterval;
	private Thread recordThread;
	private Thread audioThread;
	/**
	 * Forces syncAudio() to seek again even when the chosen music part has not changed; it is
	 * cleared after each seek.
	 */
	boolean audioChanged;
	/**
	 * Y, U and V planes for software-decoded frames, sized by allocFrameBuffers(); null until a
	 * non-decoder source is switched in.
	 */
	private byte[][] yuvBuffers;
	private Canvas overlayCanvas;
	/**
	 * Handed to the renderer in startTransition() only when isSizeSupported2() is true.
	 */
	SurfaceTexture transSurfaceTexture;
	int transTextureId;
	MediaEncoder encoder;
	GPUImageRenderer renderer;
	private OverlayDrawer overlayDrawer;
	private int frameWidth;
	private int frameHeight;
	CodingListener listener;
	/**
	 * Loop condition for record() and recordPart(). stop() clears it, and finish() deletes the
	 * output file when it is false.
	 */
	boolean running;
	private long totalDuration;
	VideoPart currentPart;
	private Handler mainHandler = new Handler();
	/**
	 * finish() does nothing until both this and audioFinished are true. record() sets this false
	 * at its start, so a finish() call from elsewhere cannot clean up mid-run.
	 */
	private boolean videoFinished = true;
	boolean audioFinished = true;
	/**
	 * Stays true until init() finds a source with audio frames. When true, audio comes from music
	 * parts only, not from the video sources.
	 */
	boolean videoOnly = true;
	private boolean hardwareDecoding = true;
	/**
	 * Audio presentation clock in microseconds. writeSamples() and doSampleAudioAndWriteToMuxer()
	 * advance it, startAudioThread() resets it, and recordPart() compares it in milliseconds
	 * (divided by 1000).
	 */
	private long timestampUs = 0L;
	/**
	 * 44100 by default, the first audio-bearing source's rate if there is one, or -1 when there is
	 * no audio at all. At -1 no audio thread starts and recordPart() stops padding with silence.
	 */
	private int audioSampleRate = 0;
	/**
	 * Earlier part whose end transition is playing. It is non-null from startTransition() until
	 * the head transition's duration has passed.
	 */
	private VideoPart transitionPart = null;
	/**
	 * startAudioThread() waits on this monitor after starting the audio thread.
	 */
	final Object lock = new Object();
	/**
	 * Timeline time, in ms, at which the current loop of the looping music part began. It is used
	 * to restart that part 200 ms before its end.
	 */
	long audioOffset;
	private boolean hasAudioParts = false;

	private AudioPart currentAudioPart;

	/**
	 * Only Lollipop and later run init(). On older versions the encoder is never built.
	 */
	public VideoRecorder4(VideoProject timeline) {
		this.timeline = timeline;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			init();
		}
	}

	/**
	 * Picks the music part that should sound at timeMS and makes it the player's audio source.
	 * When isKeepAspectRatio() is false, music tracks sit on the timeline. The track containing
	 * timeMS is found, then its parts are walked with a running length total. Example: a track
	 * starts at 1000 with parts of 3000 and 2000 ms, and timeMS is 5500. The offset is 4500, which
	 * is past 3000 but within 5000, so the second part is chosen and seeked to its start +
	 * round(4500 - 3000) = start + 1500.
	 */
	private void syncAudio(long timeMS, MediaPlayerController player) {
		if (timeline.getMusicParts().size() > 0) {
			if (!timeline.isKeepAspectRatio()) {
				boolean changeMusic = false;
				for (MusicTrackPart musicPart : timeline.getMusicParts()) {
					if (musicPart.contains(timeMS)) {
						changeMusic = true;
						timeMS = timeMS - musicPart.getStartTime();
						long totalTime = 0;
						for (AudioPart aPart : musicPart.getParts()) {
							totalTime += aPart.getLengthInTime();
							if (timeMS <= totalTime) {
								// Same part and no forced reseek: the source keeps playing where
								// it is.
								if (!audioChanged && currentAudioPart == aPart) {
									return;
								}
								// The outgoing part is rewound to its own start so it plays from
								// the beginning if chosen again.
								if (currentAudioPart != null && currentAudioPart != aPart) {
									currentAudioPart.getAudioSource().seekTo(currentAudioPart.getStartTime());
								}
								currentAudioPart = aPart;
								long newTime = currentAudioPart.getStartTime() + Math.round(timeMS - (totalTime - currentAudioPart.getLengthInTime()));
								currentAudioPart.getAudioSource().seekTo(newTime);
								player.setAudioSource(currentAudioPart.getAudioSource());
								player.setAudioVolume(timeline.getVideoVolume());
								currentAudioPart.getAudioSource().setVolume(timeline.getMusicVolume());
								// Audio filters are reconfigured so the new source and volumes
								// take effect.
								flushSource(player);
								audioChanged = false;
								break;
							}
						}
						// Only the first track containing timeMS is used.
						break;
					}
				}
				// No track covers this time: the music source is detached and the last part
				// rewound.
				if (!changeMusic) {
					if (player.getCurrentSource() != null) {
						player.setAudioSource(null);
						flushSource(player);
					}
					if (currentAudioPart != null) {
						currentAudioPart.getAudioSource().seekTo(currentAudioPart.getStartTime());
						currentAudioPart = null;
					}
				}
			} else {
				boolean changeMusic = false;
				MusicTrackPart audioTrack = timeline.getMusicPart(0);
				if (audioTrack != null) {
					AudioPart aPart = audioTrack.getAudioPart();
					if (aPart != null) {
						changeMusic = true;
						if (audioChanged || currentAudioPart != aPart) {
							currentAudioPart = aPart;
							// The first music part loops here. r is the number of whole loops
							// passed and offset is the position inside the current loop. Example:
							// length 10000 and timeMS 23500 give r = 2 and offset 3500, so the
							// source seeks to start + 3500 and audioOffset becomes 20000.
							double r = timeMS / aPart.getLengthInTime();
							double length = aPart.getLengthInTime();
							// position inside the looped music part
							long offset = (int) (timeMS - (long) length * (int) r);
							currentAudioPart.getAudioSource().seekTo(aPart.getStartTime() + offset);
							player.setAudioSource(currentAudioPart.getAudioSource());
							player.setAudioVolume(timeline.getVideoVolume());
							currentAudioPart.getAudioSource().setVolume(timeline.getMusicVolume());
							flushSource(player);
							audioChanged = false;
							audioOffset = timeMS - offset;
						}
					}
					// restart the music shortly before it runs out
					MediaPart part = currentAudioPart;
					// Example: length 10000, audioOffset 20000 and timeMS 29850 give 9850 > 9800,
					// so the source is rewound and a new loop counts from 29850.
					if (part != null && timeMS - audioOffset > part.getLengthInTime() - 200.0) {
						currentAudioPart.getAudioSource().seekTo(currentAudioPart.getStartTime());
						audioOffset = timeMS;
					}
				}

				if (!changeMusic) {
					if (player.getCurrentSource() != null) {
						player.setAudioSource(null);
						flushSource(player);
					}
					if (currentAudioPart != null) {
						currentAudioPart.getAudioSource().seekTo(currentAudioPart.getStartTime());
						currentAudioPart = null;
					}
				}
			}
		} else {
			// Without music, only the video track's volume is applied, and only when it is not 1
			// and differs from the player's.
			if (timeline.getVideoVolume() != 1 && player.getAudioVolume() != timeline.getVideoVolume()) {
				player.setAudioVolume(timeline.getVideoVolume());
				flushSource(player);
			}
			if (player.getCurrentSource() != null) {
				player.setAudioSource(null);
				flushSource(player);
			}
			if (currentAudioPart != null) {
				currentAudioPart.getAudioSource().seekTo(currentAudioPart.getStartTime());
				currentAudioPart = null;
			}
		}
	}

	public void flushSource(MediaPlayerController source) {
		// Configuring is done under the encoder's monitor, so it cannot interleave with other code
		// that holds that lock.
		synchronized (encoder) {
			source.configureAudioFilters();
		}
	}

	/**
	 * Keeps decoding until the decoder result passes the target frame's time, drawing once per
	 * step so the renderer consumes decoder output. Example: frame 30 at 33.3 ms per frame gives
	 * frameTime 999, so the loop runs while results are ≤ 999. A result of -2 sleeps 20 ms and
	 * tries again, and -1 ends the wait. The final draw runs even when the first decode returns
	 * -1.
	 */
	private void waitForFrame(VideoDecoder source, int f) {
		long ret = source.decodeToFrame(f);
		double d = f;
		long frameTime = (long) (d * source.getFrameDurationMs());
		if (ret != -1) {
			while (ret <= frameTime) {
				ret = source.decodeToFrame(f);
				renderer.onDrawFrame(null);
				if (ret == -2) {
					try {
						Thread.sleep(20);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (ret == -1) {
					break;
				}
			}
		}
		renderer.onDrawFrame(null);
	}


	/**
	 * Writes the audio for one part until the clock reaches partTime plus the part's length.
	 * Example: partTime 4000 and length 2500 stop once timestampUs reaches 6,500,000. When the
	 * video sources carry audio, it comes from the part's source with music synced in. Otherwise
	 * it comes from the current music part. Once a source reports its end, silence keeps the clock
	 * moving.
	 */
	void recordPart(VideoPart part, long partTime) {
		boolean partFinished = false;
		syncSpeed(part);
		MediaPlayerController source = part.getVideoSource();
		// The part's audio is positioned at its start frame before any samples are read.
		source.seekAudio(part.getStartFrameIndex());
		for (; ; ) {
			if (!running) {
				break;
			}
			if (!(timestampUs / 1000 < partTime + part.getLengthInTime())) {
				break;
			}
			if (!videoOnly) {
				syncAudio(timestampUs / 1000, source);
				partFinished = !writeSamples(source);
			} else {
				// When no music part covers this time, the part counts as finished and only
				// silence is written.
				if (hasAudioParts) {
					syncAudioTo(timestampUs / 1000);
					if (currentAudioPart != null) {
						partFinished = !writeSamples(currentAudioPart.getAudioSource());
					} else {
						partFinished = true;
					}
				} else {
					partFinished = true;
				}
			}
			if (!partFinished) {
				continue;
			}
			// With no audio track at all the loop would never advance the clock, so it exits here.
			if (audioSampleRate == -1) {
			    break;
			}
			// Silence advances timestampUs by one 1024-sample step, so the loop still reaches the
			// part's end.
			doSampleAudioAndWriteToMuxer();
		}
	}


	/**
	 * Reads 1024-sample chunks and queues each one, capped at 4096 bytes, at the current
	 * timestampUs. It then advances the clock by samples × 1e6 / rate. Example: 1024 samples at
	 * 44100 Hz add about 23219.95 µs, and the compound assignment to a long drops the fraction
	 * each step. Returns false only when the source's flag is 4, which recordPart() treats as the
	 * source's end.
	 */
	private boolean writeSamples(AudioSource audioSource) {
		double audioTime = 0;
		byte[] sample;

		for (; (sample = audioSource.readAudio(1024)) != null; ) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				if (sample.length > 4096) {
					sample = Arrays.copyOf(sample, 4096);
				}
				boolean success = encoder.queueAudio(sample, timestampUs);
				if (!success) {
					EventTracker tracker = VideoProject.eventTracker;
					if (tracker != null) {
						tracker.track("share", "recorder error", "sample image error");
					}
				}

			}

			// Each sample's time, at the source's own rate, in microseconds.
			double sampleTime = (((double) audioSource.getReadFifoSampleSize()) * (1000000.0 / (double) audioSource.getAudioSampleRate()));

			timestampUs += sampleTime;
			audioTime += sampleTime;

			// states 1, 3, 4 and -1 end the current read
			int audioState = audioSource.getReadSampleFifoFlag();
			if (audioState == 3 || audioState == 1 || audioState == 4 || audioState == -1) {
				break;
			}
		}

		// When the video source supplies the audio, the time just written is also reported to the
		// current music part's source.
		if (!videoOnly) {
			if (currentAudioPart != null && currentAudioPart.getAudioSource() != null)
				currentAudioPart.getAudioSource().advancePosition(audioTime);
		}

		int audioState = audioSource.getReadSampleFifoFlag();
		if (audioState == 4) {
			return false;
		}
		return true;
	}

	/**
	 * Selects and seeks currentAudioPart for timeMS without touching any player; the music-only
	 * path of recordPart() uses it. The timeline branch walks parts as in syncAudio(). Every
	 * matching track is checked, so a later track containing timeMS overrides an earlier one.
	 * audioReset forces a seek even when the part has not changed. If nothing matches,
	 * currentAudioPart becomes null.
	 */
	public void syncAudioTo(long timeMS) {
		if (timeline.getMusicParts() == null)
			return;
		boolean audioFind = false;
		timeMS = Math.round(timeMS);
		if (!timeline.isKeepAspectRatio()) {
			for (MusicTrackPart audioTrack : timeline.getMusicParts()) {
				if (audioTrack.contains(timeMS)) {
					long partTime = timeMS - audioTrack.getStartTime();
					long totalTime = 0;
					for (AudioPart aPart : audioTrack.getParts()) {
						totalTime += aPart.getLengthInTime();
						if (partTime <= totalTime) {
							if (audioReset || currentAudioPart != aPart) {
								currentAudioPart = aPart;
								AudioSource2 source = aPart.getAudioSource();
								source.seekTo(currentAudioPart.getStartTime() + Math.round(partTime - (totalTime - currentAudioPart.getLengthInTime())));
								audioReset = false;
							}
							audioFind = true;
							break;
						}
					}
				}
			}
		} else {
			MusicTrackPart audioTrack = timeline.getMusicPart(0);
			if (audioTrack != null) {
				AudioPart aPart = audioTrack.getAudioPart();
				// Already the current looping part: no seek, only the restart check below.
				if (aPart == currentAudioPart) {
					audioFind = true;
				} else {
					currentAudioPart = aPart;

					double r = timeMS / aPart.getLengthInTime();
					double length = aPart.getLengthInTime();
					long offset = (int) (timeMS - (long) length * (int) r);
					currentAudioPart.getAudioSource().seekTo(aPart.getStartTime() + offset);
					audioFind = true;

					audioOffset = timeMS - offset;
				}
			}
			MediaPart part = currentAudioPart;
			if (part != null) {
				if (timeMS - audioOffset > part.getLengthInTime() - 200.0) {
					currentAudioPart.getAudioSource().seekTo(currentAudioPart.getStartTime());
					audioOffset = timeMS;
				}
			}
		}
		if (!audioFind) {
			currentAudioPart = null;
		}
	}

	/**
	 * Makes source the current video source. The previous source is rewound, and unless a
	 * transition still needs it (when isSizeSupported2() holds), a decoder is reset or an image
	 * source released. Frame size and decoding mode then follow the new source. The frame size
	 * must be set before allocFrameBuffers(), which sizes the planes from it.
	 */
	private void switchSource(MediaPlayerController source) {
		MediaPlayerController previous = currentSource;
		if (previous != null && previous != source) {
			previous.seekVideo(0);
		}
		if (currentSource != null) {
			// with transitions the previous source stays open until the transition ends
			if (!timeline.isSizeSupported2() || transitionPart == null) {
				if (currentSource instanceof VideoDecoder) {
					((VideoDecoder) currentSource).seekToFrame(0, false);
					((VideoDecoder) currentSource).resetCodec();
				} else if (currentSource instanceof ImageVideoSource) {
					currentSource.release();
				}
			}
		}
		currentSource = source;
		frameWidth = source.getVideoWidth();
		frameHeight = currentSource.getVideoHeight();
		if (currentSource instanceof VideoDecoder) {
			hardwareDecoding = true;
			// Moving from an image source back to a decoder needs a fresh surface for decoder
			// output.
			if (previous instanceof ImageVideoSource) {
				player.refreshSurface();
			}
		} else {
			hardwareDecoding = false;
		}
		if (!hardwareDecoding || !(currentSource instanceof VideoDecoder)) {
			allocFrameBuffers();
		}
	}

	/**
	 * Passes the current source's size and the current part's rotation, mirror and flip to the
	 * player. Does nothing while player is null.
	 */
	private void updateVideoSize() {
		ShowVideoHandler handler = player;
		if (handler != null) {
			handler.setVideoSize(currentSource.getVideoWidth(), currentSource.getVideoHeight(), viewWidth, viewHeight,
					currentPart.getVideoSource().getVideoRotate(), currentPart.getRotate(), currentPart.isMirror(),
					currentPart.isFlip());
		}
	}

	/**
	 * Drives the whole video pass: starts audio and the encoder, builds the GL pipeline, then
	 * renders and encodes every frame of every part. Teardown ends by calling finish(). Frames are
	 * timed by recordTime, the sum of each part's frameWaitTime.
	 */
	final void record() {
		EventTracker tracker = VideoProject.eventTracker;
		if (tracker != null) {
			tracker.track("Share", "recorder thread 2", "iniData");
		}
		if (listener != null) {
			mainHandler.post(new RecordStartRunnable(this));
		}
		videoFinished = false;
		currentTime = 0.0;
		if (!videoOnly) {
			// Applies the audio filters before the audio thread starts reading.
			flushSource(currentSource);
		}
		if (audioSampleRate != -1) {
			startAudioThread();
		}
		// The encoder must start before any GL setup. If it fails, the run is abandoned, its empty
		// file removed and a retry is posted 300 ms later. The audio thread started just above is
		// already running at that point.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !encoder.startRecord(timeline.getSaveVideoPath())) {
			encoder.cancel();
			new File(timeline.getSaveVideoPath()).delete();
			mainHandler.postDelayed(new RecordRetryRunnable(this), 300L);
			return;
		}
		// The renderer draws offscreen at the output size. The overlay drawer must be set up after
		// onSurfaceChanged because it redirects the renderer into its own frame buffer.
		renderer = new GPUImageRenderer(new GPUImageNoFilter());
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, viewWidth, viewHeight);
		overlayDrawer = new OverlayDrawer(renderer);
		overlayDrawer.init(viewWidth, viewHeight);
		renderer.setCreateTextureListener(new RecorderTextureListener(this));
		player = new ShowVideoHandler(renderer, false, new RecorderShowListener(this));
		int videoWidth = currentPart.getVideoWidth();
		int videoHeight = currentPart.getVideoHeight();
		// A blur background is rendered by the player. Any other background is drawn from its
		// local bitmap.
		if (timeline.getBackground() instanceof BlurBackgroundRes) {
			player.setBlurBackground(true);
		} else {
			player.setBlurBackground(false);
			player.setBackgroundBitmap(timeline.getBackground().getLocalImageBitmap());
		}
		player.setVideoSize(videoWidth, videoHeight, viewWidth, viewHeight,
				currentPart.getVideoSource().getVideoRotate(), currentPart.getRotate(), currentPart.isMirror(),
				currentPart.isFlip());
		renderer.createSurfaceTexture();
		player.refreshSurface();
		// Two draws prime the pipeline after the surface is created.
		renderer.onDrawFrame(null);
		renderer.onDrawFrame(null);
		double recordTime = 0.0;
		int frameCount = 0;
		for (VideoPart part : timeline.getVideoParts()) {
			VideoPart previousPart = currentPart;
			currentPart = part;
			int index = timeline.indexOfVideoPart(currentPart);
			// A transition starts only when this part has a head transition and none is running.
			// The outgoing part is the one before it in the timeline, and its end transition
			// supplies the filter.
			if (index > 0) {
				index--;
				VideoPart lastPart = timeline.getVideoPart(index);
				if (currentPart.getHeadTransition() != null && transitionPart == null) {
					transitionPart = lastPart;
					VideoTransition transition = lastPart.getEndTransition();
					if (transition != null) {
						startTransition(transition, transitionPart);
					}
				}
			}
			// A new source gets a new surface texture under hardware decoding. On the same source,
			// the codec and surface are rebuilt only when rotation, flip or mirror changed from
			// the previous part.
			if (currentSource != currentPart.getVideoSource()) {
				switchSource(currentPart.getVideoSource());
				updateVideoSize();
				if (hardwareDecoding) {
					renderer.createSurfaceTexture();
				}
			} else if (hardwareDecoding) {
				Log.i("MyData", "codeing 4 ");
				if (previousPart != null && (previousPart.getRotate() != currentPart.getRotate()
						|| previousPart.isFlip() != currentPart.isFlip()
						|| previousPart.isMirror() != currentPart.isMirror())) {
					if (currentSource instanceof VideoDecoder) {
						((VideoDecoder) currentSource).resetCodec();
					}
					updateVideoSize();
					renderer.createSurfaceTexture();
				}
			}
			player.setCropTransform(currentPart.getScaleCrop(), currentPart.getTranslateXCrop(),
					currentPart.getTranslateYCrop(), currentPart.getRotateZCrop(), currentPart.getRotateXCrop(),
					currentPart.getRotateYCrop());
			player.setVideoTransform(currentPart.getTranslateXVideo(), currentPart.getTranslateYVideo(),
					currentPart.getScaleVideo(), currentPart.getRotateVideo());
			player.updateCropMatrix();
			player.updateVideoMatrix();
			// One cleared frame is drawn so nothing from the previous part shows through.
			player.setClearFrame(true);
			renderer.onDrawFrame(null);
			player.setClearFrame(false);
			// Each part's filters are built and installed before its first frame.
			VideoPartFilters videoPartFilters = currentPart.getVideoPartFilters();
			videoPartFilters.buildFilters();
			setFilterGroup(videoPartFilters.getVideoFilter());
			frameWaitTime = currentPart.getFrameWaitTime();
			currentSource.seekVideo(part.getStartFrameIndex());
			if (hardwareDecoding && currentSource instanceof VideoDecoder) {
				((VideoDecoder) currentSource).seekToFrameWithListener(currentPart.getStartFrameIndex(), true,
						new RecorderDecodeListener(this));
				// Only the very first part gets six extra draws to prime decoder output.
				if (frameCount == 0) {
					for (int i = 0; i < 6; i++) {
						renderer.onDrawFrame(null);
					}
				}
			}
			int totalFrames = timeline.getFrameCount();
			int frameLength = currentPart.getFrameLength();
			int frameIndex = 0;
			double skippedTime = 0.0;
			// An exception anywhere in a frame ends the run, and the listener is told, as when the
			// encoder can't start, so it can retry.
			while (running && frameIndex < frameLength) {
				try {
					if (hardwareDecoding && currentSource instanceof VideoDecoder) {
						waitForFrame((VideoDecoder) currentSource, currentPart.getStartFrameIndex() + frameIndex);
						// decoding may have fallen back to software meanwhile; redo the frame
						if (!hardwareDecoding) {
							continue;
						}
					}
					// Software path: the source fills the three planes, which are wrapped without
					// copying and uploaded with the source's line size.
					if (!hardwareDecoding && yuvBuffers != null) {
						currentSource.pushVideoFrames(yuvBuffers);
						ByteBuffer yBuffer = ByteBuffer.wrap(yuvBuffers[0]);
						ByteBuffer uBuffer = ByteBuffer.wrap(yuvBuffers[1]);
						ByteBuffer vBuffer = ByteBuffer.wrap(yuvBuffers[2]);
						player.setFrameBuffers(new ByteBuffer[]{yBuffer, uBuffer, vBuffer},
								currentSource.getLineSizeWidth(), frameWidth, frameHeight);
					}
					VideoTransition headTransition = currentPart.getHeadTransition();
					double frameIndexValue = frameIndex;
					// Time inside this part. Example: with 33.33 ms frames and a 1000 ms head
					// transition, frames 0 to 29 blend, and frame 30 (round(999.9) = 1000) ends
					// the transition.
					long frameTime = Math.round(currentPart.getFrameWaitTime() * frameIndexValue);
					if (headTransition != null) {
						if (frameTime >= headTransition.getDuration()) {
							if (transitionPart != null) {
								// Ending the transition also resets the outgoing decoder unless it
								// is the current source.
								endTransition(headTransition);
								MediaPlayerController lastSource = transitionPart.getVideoSource();
								if (currentSource != lastSource && lastSource instanceof VideoDecoder) {
									((VideoDecoder) lastSource).resetCodec();
								}
								transitionPart = null;
							}
						} else if (transitionPart != null) {
							MediaPlayerController lastSource = transitionPart.getVideoSource();
							if (lastSource instanceof VideoDecoder) {
								// The outgoing part advances in step, from its end frame index
								// plus the same frame offset.
								waitForFrame((VideoDecoder) lastSource, transitionPart.getEndFrameIndex() + frameIndex);
							}
							setTransitionTime((long) (currentPart.getFrameWaitTime() * frameIndexValue));
						}
					}
					// Animated parts recompute their crop and video transforms for each frame's
					// time.
					if (part.isUseAnimators()) {
						currentPart.setCurrentPlayTime((long) (frameIndexValue * currentPart.getFrameWaitTime()));
						player.setCropTransform(currentPart.getScaleCrop(), currentPart.getTranslateXCrop(),
								currentPart.getTranslateYCrop(), currentPart.getRotateZCrop(),
								currentPart.getRotateXCrop(), currentPart.getRotateYCrop());
						player.setVideoTransform(currentPart.getTranslateXVideo(),
								currentPart.getTranslateYVideo(), currentPart.getScaleVideo(),
								currentPart.getRotateVideo());
						player.updateCropMatrix();
						player.updateVideoMatrix();
					}
					updateFilter();
					// Renders the video frame into the overlay frame buffer and blends the
					// overlays on top, so it must come before encodeFrame.
					drawOverlayFrame();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						// sped up parts only encode a frame once per record interval
						if (currentPart.getPlaySpeedMultiple() > 1.0F) {
							// Example: frames of 20 ms against a 33.3 ms interval encode every
							// second frame, when the sum reaches 40 and is reset.
							skippedTime += frameWaitTime;
							if (skippedTime > recordFrameInterval) {
								// Encode failures are only tracked; the run goes on.
								if (!encoder.encodeFrame((long) recordTime)) {
									if (VideoProject.eventTracker != null) {
										VideoProject.eventTracker.track("share", "recorder error", "record image error");
									}
								}
								skippedTime = 0.0;
							}
						} else if (!encoder.encodeFrame((long) recordTime)) {
							if (VideoProject.eventTracker != null) {
								VideoProject.eventTracker.track("share", "recorder error", "record image error");
							}
						}
					}
					frameCount++;
					frameIndex++;
					// recordTime advances for skipped frames too, so encoded timestamps keep the
					// part's time.
					recordTime += frameWaitTime;
					currentTime += frameWaitTime;
					if (listener != null) {
						mainHandler.post(new RecordProgressRunnable(this, frameCount, totalFrames));
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Clearing running also ends every later part's loop and makes finish() delete
					// the output file.
					running = false;
					mainHandler.postDelayed(new RecordRetryRunnable(this), 300L);
				}
			}
		}
		// GL resources are released before the encoder finishes, and videoFinished is set just
		// before finish() checks both flags.
		releaseRenderer();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			encoder.finish();
		}
		videoFinished = true;
		finish();
	}

	/**
	 * Y plane of width × height bytes, U and V of a quarter each, rounded. Example: 1280 × 720
	 * gives 921600 and 230400 bytes.
	 */
	private void allocFrameBuffers() {
		if (yuvBuffers != null) {
			yuvBuffers = null;
		}
		byte[][] buffers = new byte[3][];
		yuvBuffers = buffers;
		int size = frameWidth * frameHeight;
		buffers[0] = new byte[size];
		float chromaSize = size / 4.0F;
		buffers[1] = new byte[Math.round(chromaSize)];
		yuvBuffers[2] = new byte[Math.round(chromaSize)];
	}

	private void releaseRenderer() {
		GPUImageRenderer currentRenderer = renderer;
		if (currentRenderer != null) {
			currentRenderer.deleteImage();
			renderer.releaseSurfaceTexture();
		}
		player.releaseFilters();
		player.releaseTextures();
		OverlayDrawer drawer = overlayDrawer;
		if (drawer != null) {
			drawer.destroy();
		}
	}

	/**
	 * The overlay bitmap is created at output size when missing or recycled, then cleared every
	 * frame before the overlays are drawn onto it.
	 */
	private void drawOverlayFrame() {
		Bitmap bitmap = overlayBitmap;
		if (bitmap == null || bitmap.isRecycled()) {
			overlayBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
			overlayCanvas = new Canvas(overlayBitmap);
		}
		overlayCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
		drawOverlays(overlayCanvas);
		overlayDrawer.setBitmap(overlayBitmap);
		overlayDrawer.draw();
	}

	/**
	 * Prepares a run. The short side comes from the DPI level and the long side from the aspect
	 * ratio. Example: size 720 at ratio 1.777 gives 1280 × 720, and at ratio 0.75 gives 720 × 960.
	 * Each distinct source is rewound and audio is detected. Spotlight filters are paused for the
	 * recording. The encoder is then built with the aligned size.
	 */
	private void init() {
		// The output file is named here, as VideoRecorder3 does; record() writes to it.
		timeline.createOutputFile();
		timeline.checkCodecSupport();
		currentPart = timeline.getVideoPart(0);
		DpiLevel quality = timeline.getDpiLevel();
		float aspectRatio = timeline.getVideoScale();
		int size = quality.size;
		if (aspectRatio > 1.0F) {
			viewWidth = (int) (size * aspectRatio);
			viewHeight = size;
		} else {
			viewHeight = (int) (size / aspectRatio);
			viewWidth = size;
		}
		// encoder sizes are aligned to multiples of 16
		int width = viewWidth;
		if (width % 16 > 0) {
			// Rounds to the nearest multiple, which can go down. Example: 1279 becomes 1280, and
			// 1270 (79.375 × 16) becomes 1264.
			viewWidth = Math.round(width / 16.0F) * 16;
		}
		int height = viewHeight;
		if (height % 16 > 0) {
			viewHeight = Math.round(height / 16.0F) * 16;
		}
		List<MediaPlayerController> sources = new ArrayList<>();
		for (VideoPart part : timeline.getVideoParts()) {
			// indexOf keeps each source once even when several parts share it.
			if (sources.indexOf(part.getVideoSource()) < 0) {
				sources.add(part.getVideoSource());
			}
		}
		audioSampleRate = 44100;
		for (MediaPlayerController source : sources) {
			source.seekVideo(0);
			source.seekAudio(0);
			if (hardwareDecoding && source instanceof VideoDecoder) {
				VideoDecoder decoder = (VideoDecoder) source;
				decoder.seekToFrame(0, false);
				decoder.resetCodec();
			}
			if (source instanceof ImageVideoSource) {
				source.release();
			}
			// The first source with audio frames sets the sample rate and switches off video-only
			// mode.
			if (videoOnly && source.getAudioFrameCount() != -1) {
				audioSampleRate = source.getAudioSampleRate();
				videoOnly = false;
			}
		}
		if (timeline.getMusicPartCount() > 0) {
			hasAudioParts = true;
		}
		List<FilterPart> filterParts = timeline.getFilterParts();
		if (filterParts != null) {
			for (FilterPart part : filterParts) {
				if (part instanceof SpotlightFilterPart) {
					((SpotlightFilterPart) part).setPaused(true);
				}
			}
		}
		currentSource = currentPart.getVideoSource();
		frameRate = currentSource.getFrameRate();
		// Frame duration comes from the first source. frameRate is then raised to the highest part
		// rate, which only the encoder's frame rate uses.
		frameWaitTime = 1000.0 / frameRate;
		recordFrameInterval = frameWaitTime;
		for (VideoPart part : timeline.getVideoParts()) {
			if (frameRate < part.getFrameRate()) {
				frameRate = part.getFrameRate();
			}
		}
		totalDuration = Math.round((double) timeline.getFrameCount() * frameWaitTime);
		int qualityFactor = timeline.getFrameLimit();
		int encodeWidth = viewWidth;
		int encodeHeight = viewHeight;
		// No audio in any source and no music: -1 tells record() and recordPart() to skip audio.
		if (videoOnly && !hasAudioParts) {
			audioSampleRate = -1;
		}
		switchSource(currentSource);
		updateVideoSize();
		VideoPartFilters videoPartFilters = timeline.getVideoPart(0).getVideoPartFilters();
		videoPartFilters.buildFilters();
		setFilterGroup(videoPartFilters.getVideoFilter());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Bitrate is width × height × frame limit. Example: 1280 × 720 × 4 = 3,686,400.
			encoder = new MediaEncoder(viewWidth, viewHeight, Math.round(frameRate), audioSampleRate,
					encodeWidth * encodeHeight * qualityFactor);
		}
	}

	private void doSampleAudioAndWriteToMuxer() {
		byte[] silence = new byte[2048];
		// Silence is queued at the current clock before the clock advances.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !encoder.queueAudio(silence, timestampUs)) {
			EventTracker tracker = VideoProject.eventTracker;
			if (tracker != null) {
				tracker.track("share", "recorder error", "sample image error");
			}
		}
		// 1024 samples at 44100 Hz, in microseconds
		timestampUs = (long) (timestampUs + 1024 * 22.675736961451246);
	}

	/**
	 * Falls back to software decoding: drops the decoder surface, resets the codec and allocates
	 * YUV planes. The record loop then sees hardwareDecoding false and redoes the frame.
	 */
	final void switchToSoftwareDecoding() {
		hardwareDecoding = false;
		renderer.releaseSurfaceTexture();
		if (currentSource instanceof VideoDecoder) {
			((VideoDecoder) currentSource).resetCodec();
		}
		allocFrameBuffers();
	}

	private void startAudioThread() {
		List parts = new ArrayList<>();
		for (VideoPart part : timeline.getVideoParts()) {
			// The thread gets the clone() results rather than the timeline's own parts.
			parts.add(part.clone());
		}
		// The audio thread uses this clock, so it is reset before the thread starts. The call
		// blocks until lock is notified, at most a second (the notice may come before the wait).
		timestampUs = 0L;
		audioThread = new Thread(new AudioRecordRunnable(this, parts));
		audioThread.start();
		synchronized (lock) {
			try {
				lock.wait(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only clears the flag; the loops end at their next check and finish() then deletes the
	 * output.
	 */
	@Override
	public void stop() {
		running = false;
	}

	/**
	 * Forwards the transition time in ms to the renderer's transition filter, if one is set.
	 */
	public void setTransitionTime(long time) {
		GPUImageTransitionFilter transitionFilter = renderer.getTransitionFilter();
		if (transitionFilter != null) {
			transitionFilter.setTime(time);
		}
	}

	@Override
	public void start(CodingListener listener) {
		this.listener = listener;
		recordThread = new Thread(new VideoRecordRunnable(this));
		// 10 is Thread.MAX_PRIORITY. The listener is stored before the thread starts so its first
		// callbacks can see it.
		recordThread.setPriority(10);
		recordThread.start();
	}

	/**
	 * Clears the filter's save state, removes the transition and the outgoing source's texture
	 * from the renderer, then draws once without them.
	 */
	public void endTransition(VideoTransition transition) {
		transition.getFilter().setSaveState(0);
		renderer.releaseTransition();
		renderer.releaseFromSurfaceTexture();
		renderer.onDrawFrame(null);
	}

	/**
	 * A clone of the player renders the outgoing part with that part's own filters as the
	 * transition's second input. For an image source, its frame is pushed into yuvBuffers, which
	 * must already be allocated or the wrap fails. Two draws settle the first blended frame.
	 */
	public void startTransition(VideoTransition transition, VideoPart part) {
		ShowVideoHandler transitionHandler = player.clone();
		VideoPartFilters videoPartFilters = part.getVideoPartFilters();
		videoPartFilters.buildFilters();
		transitionHandler.setFilter(videoPartFilters.getVideoFilter());
		transitionHandler.buildFilterGroup();
		GPUImageFilterGroup group = transitionHandler.getFilterGroup();
		MediaPlayerController videoSource = part.getVideoSource();
		if (videoSource instanceof ImageVideoSource) {
			ImageVideoSource softwareSource = (ImageVideoSource) videoSource;
			softwareSource.pushVideoFrames(yuvBuffers);
			ByteBuffer yBuffer = ByteBuffer.wrap(yuvBuffers[0]);
			ByteBuffer uBuffer = ByteBuffer.wrap(yuvBuffers[1]);
			ByteBuffer vBuffer = ByteBuffer.wrap(yuvBuffers[2]);
			int lineSize = softwareSource.getLineSizeWidth();
			int width = softwareSource.getVideoWidth();
			int height = softwareSource.getVideoHeight();
			transitionHandler.setFrameBuffers(new ByteBuffer[]{yBuffer, uBuffer, vBuffer}, lineSize, width, height);
		}
		GPUImageTransitionFilter filter = transition.getFilter();
		filter.setSaveState(1);
		renderer.setTransition(filter, group);
		if (timeline.isSizeSupported2()) {
			renderer.setTransTextureId(transTextureId);
			renderer.setTransSurfaceTexture(transSurfaceTexture);
		}
		renderer.onDrawFrame(null);
		renderer.onDrawFrame(null);
	}

	public void syncSpeed(VideoPart part) {
		MediaPlayerController videoSource = part.getVideoSource();
		// The audio filters are rebuilt only when the part's speed differs from the source's.
		if (part.getPlaySpeedMultiple() != videoSource.getAudioSpeed()) {
			videoSource.setAudioSpeed(part.getPlaySpeedMultiple());
			flushSource(videoSource);
		}
	}

	/**
	 * Cleans up after a run once both the video and audio sides are done. It drops the encoder,
	 * rewinds every source and the first part of each music track, and unpauses spotlight filters.
	 * Then it either deletes the output, when stopped, or posts the finish callback.
	 */
	public void finish() {
		if (videoFinished && audioFinished) {
			EventTracker tracker = VideoProject.eventTracker;
			if (tracker != null) {
				tracker.track("Share", "recorder thread 2", "finish");
			}
			if (encoder != null) {
				encoder = null;
			}
			List<MediaPlayerController> sources = new ArrayList<>();
			for (VideoPart part : timeline.getVideoParts()) {
				if (sources.indexOf(part.getVideoSource()) < 0) {
					sources.add(part.getVideoSource());
				}
			}
			for (MediaPlayerController source : sources) {
				source.seekVideo(0);
				source.seekAudio(0);
			}
			if (hardwareDecoding && currentSource instanceof VideoDecoder) {
				((VideoDecoder) currentSource).seekToFrame(0, false);
				((VideoDecoder) currentSource).resetCodec();
			}
			List<FilterPart> filterParts = timeline.getFilterParts();
			if (filterParts != null) {
				for (FilterPart part : filterParts) {
					if (part instanceof SpotlightFilterPart) {
						((SpotlightFilterPart) part).setPaused(false);
					}
				}
			}
			if (timeline.getMusicPartCount() > 0) {
				for (MusicTrackPart musicPart : timeline.getMusicParts()) {
					if (musicPart.getParts() != null && musicPart.getParts().size() > 0) {
						musicPart.getParts().get(0).getAudioSource().seekTo(0L);
					}
				}
			}
			if (!running) {
				// recording was stopped, drop the unfinished output
				File file = new File(timeline.getSaveVideoPath());
				if (file.exists()) {
					file.delete();
				}
			} else if (listener != null) {
				mainHandler.post(new RecordFinishRunnable(this));
			}
			running = false;
		}
	}


	/**
	 * Forces syncAudioTo() to seek even when the part is unchanged; it is cleared after the seek.
	 */
	boolean audioReset = false;

	/**
	 * Draws the overlay bitmap over the rendered video frame.
	 */
	private class OverlayDrawer {
		/**
		 * One frame buffer with one texture attached; the renderer draws the video into it.
		 */
		private int[] frameBuffers;
		private int[] frameBufferTextures;
		GPUImageRenderer renderer;
		GPUImageTwoInputFilter blendFilter;
		private FloatBuffer cubeBuffer;
		private FloatBuffer textureBuffer;
		/**
		 * Texture coordinates flipped vertically, used when blending the frame buffer texture.
		 */
		private final FloatBuffer flipTextureBuffer;

		OverlayDrawer(GPUImageRenderer renderer) {
			this.renderer = renderer;
			blendFilter = new GPUImageNormalBlendFilter();
			cubeBuffer = ByteBuffer.allocateDirect(GPUImageRenderer.CUBE.length * 4).order(ByteOrder.nativeOrder())
					.asFloatBuffer();
			((Buffer) cubeBuffer.put(GPUImageRenderer.CUBE)).position(0);
			textureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4)
					.order(ByteOrder.nativeOrder()).asFloatBuffer();
			((Buffer) textureBuffer.put(TextureRotationUtil.TEXTURE_NO_ROTATION)).position(0);
			float[] rotation = TextureRotationUtil.getRotation(Rotation.NORMAL, false, true);
			flipTextureBuffer = ByteBuffer.allocateDirect(rotation.length * 4).order(ByteOrder.nativeOrder())
					.asFloatBuffer();
			((Buffer) flipTextureBuffer.put(rotation)).position(0);
		}

		private void destroyFrameBuffers() {
			int[] textures = frameBufferTextures;
			if (textures != null) {
				GLES20.glDeleteTextures(textures.length, textures, 0);
				frameBufferTextures = null;
			}
			int[] buffers = frameBuffers;
			if (buffers != null) {
				GLES20.glDeleteFramebuffers(buffers.length, buffers, 0);
				frameBuffers = null;
			}
		}

		/**
		 * The renderer draws into the frame buffer set as its default. Framebuffer 0 is then bound
		 * and the blend filter draws that texture with the overlay bitmap as its second input.
		 */
		void draw() {
			VideoRecorder4.this.renderer.onDrawFrame(null);
			GLES20.glBindFramebuffer(36160, 0);
			blendFilter.onDraw(frameBufferTextures[0], cubeBuffer, flipTextureBuffer);
		}

		/**
		 * Creates the frame buffer and its width × height texture on the current GL context, then
		 * sizes the blend filter. It must run after the renderer's onSurfaceChanged, as record()
		 * does.
		 */
		void init(int width, int height) {
			int[] buffers = frameBuffers = new int[1];
			frameBufferTextures = new int[1];
			GLES20.glGenFramebuffers(1, buffers, 0);
			GLES20.glGenTextures(1, frameBufferTextures, 0);
			GLES20.glBindTexture(3553, frameBufferTextures[0]);
			GLES20.glTexImage2D(3553, 0, 6408, width, height, 0, 6408, 5121, null);
			GLES20.glTexParameterf(3553, 10240, 9729.0F);
			GLES20.glTexParameterf(3553, 10241, 9729.0F);
			GLES20.glTexParameterf(3553, 10242, 33071.0F);
			GLES20.glTexParameterf(3553, 10243, 33071.0F);
			GLES20.glBindFramebuffer(36160, frameBuffers[0]);
			GLES20.glFramebufferTexture2D(36160, 36064, 3553, frameBufferTextures[0], 0);
			GLES20.glBindTexture(3553, 0);
			GLES20.glBindFramebuffer(36160, 0);
			blendFilter.ifNeedInit();
			blendFilter.onOutputSizeChanged(width, height);
			// the renderer draws into this frame buffer first
			VideoRecorder4.this.renderer.setDefaultFrameBuffer(frameBuffers[0]);
		}

		void setBitmap(Bitmap bitmap) {
			blendFilter.setBitmap(bitmap);
		}

		/**
		 * Deletes the GL frame buffer and texture, then the blend filter; record() calls it from
		 * releaseRenderer() once all frames are done.
		 */
		public void destroy() {
			destroyFrameBuffers();
			blendFilter.destroy();
		}
	}
}
