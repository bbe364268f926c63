/*
 * Decodes the first video track of a file frame by frame and renders each frame onto a Surface
 * built from a caller-supplied SurfaceTexture. setPath opens the file with MediaExtractor and
 * picks the track. setOutputSurface then creates and starts a MediaCodec for that track, and the
 * decode and seek methods do nothing or return -1 until it has run. A decode step feeds one
 * extractor sample into a free input buffer, then drains the codec into a queue of pending output
 * indices, each with its BufferInfo. It then releases the oldest pending output with render set to
 * true. The seek methods reposition the extractor at a sync sample and decode forward to the
 * target.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodec.BufferInfo;
import android.media.MediaCrypto;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Queue;

public class VideoDecoder extends MediaPlayerController {
    /**
     * instanceId is set from the static counter in setPath and is used only in the log message.
     */
    private int instanceId;
    private static int instanceCounter = 0;

	protected MediaExtractor extractor = new MediaExtractor();
	protected MediaCodec codec = null;
	protected SurfaceTexture surfaceTexture = null;
	protected int textureId;
	protected String mimeType;
	protected MediaFormat trackFormat;
	protected boolean endOfStream;
	/**
	 * durationMs is the track duration in milliseconds. currentTime is the target time in
	 * milliseconds set by decodeToFrame and reset to 0 by resetCodec, setOutputSurface and
	 * release.
	 */
	protected long durationMs;
	protected double currentTime;
    /**
     * Input buffer indices taken from the codec with dequeueInputBuffer and not yet filled.
     * feedInputBuffer takes the head of this queue.
     */
    protected Queue<Integer> availableInputIndices;
    /**
     * Output buffer indices dequeued from the codec and waiting to be rendered, oldest first. Each
     * one's BufferInfo is stored in outputBufferInfos at that index.
     */
    protected Queue<Integer> pendingOutputIndices;
    private MediaCodec.BufferInfo[] outputBufferInfos;

	private ByteBuffer[] inputBuffers;
	private ByteBuffer[] outputBuffers;
	private Surface outputSurface;

	private void selectVideoTrack(){
		try {
			if (extractor != null)
				extractor.release();
			// Any earlier extractor is released and a fresh one opens path, so the track selection
			// always starts from the beginning of the file.
			extractor = new MediaExtractor();
            extractor.setDataSource(path);
            // Select the first video track we find, ignore the rest.
            int numTracks = extractor.getTrackCount();
			//先关闭所有轨
            for (int j = 0; j < numTracks; j++) {
                extractor.unselectTrack(j);
            } 
            for (int i = 0; i < numTracks; i++) {
	            trackFormat = extractor.getTrackFormat(i);
	            mimeType = trackFormat.getString(MediaFormat.KEY_MIME);
	            // The first track whose MIME type contains "video/" is selected. Its format and
	            // MIME type stay in trackFormat and mimeType for setOutputSurface.
	            if (mimeType.contains("video/")) {
	                extractor.selectTrack(i);
                    double duration = trackFormat.getLong(MediaFormat.KEY_DURATION);
                    // KEY_DURATION is in microseconds, so dividing by 1000 gives milliseconds; for
                    // example, 5,000,000 becomes 5000.
                    this.durationMs = (long)(duration/1000);
	                break;
	            }
        	}
        } catch (Exception e) {
            // A failure is only logged, and durationMs keeps its earlier value.
            e.printStackTrace();
        }
	}

	@Override
    synchronized public void release() {
        super.release();
        if (codec != null) {
            // Locking on codec matches the lock that flushOutput takes, so the codec is not
            // stopped while flushOutput is using it.
            synchronized (codec) {
                try {
                    codec.stop();
                    codec.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        codec = null;
        if (outputSurface != null)
            outputSurface.release();
        outputSurface = null;
        if (extractor != null)
            extractor.release();
        extractor = null;
        if (surfaceTexture!= null)
            surfaceTexture.release();
		currentTime = 0;
    }

	@Override
	public synchronized void playNextFrame(){
		if(extractor == null)
			return;
		try {
			long timeMs = extractor.getSampleTime();
	    	int flags = extractor.getSampleFlags();
	    	
	    	// The extractor moves on only when the sample was actually queued. If no input buffer
	    	// was free, the same sample is tried again on the next call.
	    	if(!endOfStream && feedInputBuffer(extractor, timeMs, flags)){
	    		extractor.advance();
	    	}

			BufferInfo info  =  new  MediaCodec.BufferInfo();

			// Reads the next output's info and renders that buffer to the surface.
			if (fillNextOutputInfo(info)) {
				codec.releaseOutputBuffer(pendingOutputIndices.remove(), true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * stop and release are in separate try blocks, so a failing stop still lets release run. The
	 * extractor and its position are left as they are.
	 */
	public void resetCodec(){
		currentTime = 0;
		if (codec != null) {
			try {
				codec.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				codec.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		codec = null;
		if (outputSurface != null)
			outputSurface.release();
		outputSurface = null;
	}

	public synchronized void flushOutput(){
		if(this.extractor == null)
			return;
		if(this.codec == null)
			return;
		// The codec lock is taken here, so release cannot tear the codec down partway through this
		// sequence.
		synchronized (codec) {
			if(this.extractor != null) {
				synchronized (this.extractor) {
					long timeMs = this.extractor.getSampleTime();
					int flags = this.extractor.getSampleFlags();
                    // The sample is queued but the extractor is not advanced here, so the next
                    // feed reads this same sample again.
                    this.feedInputBuffer(this.extractor, timeMs, flags);
				}
			}
			BufferInfo  info  =  new  MediaCodec.BufferInfo();
            this.fillNextOutputInfo(info);
            this.drainCodec();
            // At most one pending output is rendered per call, and the rest stay queued.
            if (pendingOutputIndices.isEmpty() == false) {
                int outputIndex = pendingOutputIndices.remove();

                if(codec!=null){
                    codec.releaseOutputBuffer(outputIndex, true);
                }

            }
        }
	}

	public void drainCodec(){
		if(extractor == null || codec == null){
			return;
		}

        // Transfer upstream data to input buffers.
        while (true) {
            // A timeout of 0 makes both loops non-blocking: each one takes whatever the codec has
            // ready and stops at INFO_TRY_AGAIN_LATER.
            int inputIndex = codec.dequeueInputBuffer(0);
            if (inputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                break;
            }
            availableInputIndices.add(inputIndex);
        }

        // Transfer downstream data to output buffers.
        while (true) {
            BufferInfo outputBufferInfo = new MediaCodec.BufferInfo();
            int outputIndex = codec.dequeueOutputBuffer(outputBufferInfo, 0);

            switch (outputIndex) {
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                    // Decoder is drained.
                    return;
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                    // A format change needs no action here because frames are rendered straight to
                    // the surface.
                    break;
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                    // The output buffers have changed. Update output buffers and clear any
                    // output buffer infos that were enqueued for the previous set of buffers.
                    outputBuffers = codec.getOutputBuffers();
                    outputBufferInfos = new BufferInfo[outputBuffers.length];
                    pendingOutputIndices.clear();
                    break;
                default:
                    if (outputIndex < 0) {
                        // This exception propagates to the caller. playNextFrame, decodeToFrame
                        // and seekToFrame catch it and log it.
                        throw new IllegalStateException("Unknown status from dequeueOutputBuffer");
                    }
                    outputBufferInfos[outputIndex] = outputBufferInfo;
                    pendingOutputIndices.add(outputIndex);
            }
        }
	}
	
	@Override
	public void setPath(String path) {
		// The counter is static, so each setPath call on any instance gets the next number.
		instanceId = ++instanceCounter;
		super.setPath(path);
		// This reopens the file named by path and replaces the current extractor, so a codec set
		// up for the previous file is not reconfigured here.
		selectVideoTrack();
	}
	
	/**
	 * The frame index only sets currentTime and decides the end-of-track cutoff; decoding always
	 * continues one sample from the extractor's current position. The method returns -1 at end of
	 * stream, when there is no codec, near the end of the track, or on an exception. It returns -2
	 * when no output is ready, and otherwise the rendered frame's presentation time in
	 * milliseconds.
	 */
	public long decodeToFrame(int index) {
		synchronized (VideoDecoder.this) {
			long ret = 0;
			if(endOfStream)
				return -1;
			
			if(extractor == null || codec == null){
				return -1;
			}
			
			currentTime = ((double)index * frameDurationMs);
			
			// Example: with frameDurationMs 33.33, index 30 gives 999.9. With durationMs 1000 that
			// is at or past the 998 cutoff, so the method returns -1.
			if(currentTime >= durationMs-2){
				return -1;
			}
			
			try{
					if(endOfStream)
						return -1;

					long timeMs = extractor.getSampleTime();
					int flags = extractor.getSampleFlags();

					if (feedInputBuffer(extractor, timeMs, flags)) {
						extractor.advance();
					}
					// feedInputBuffer sets endOfStream when the extractor has no more sample data,
					// so it is checked again after the feed.
					if(endOfStream)
						return -1;

					BufferInfo info = new MediaCodec.BufferInfo();

					fillNextOutputInfo(info);
					// A fresh BufferInfo has size 0. fillNextOutputInfo leaves it that way when
					// nothing is pending, so "no output yet" also returns -2.
					if (info.size == 0) {
						return -2;
					} else {
                        drainCodec();
                        if (pendingOutputIndices.isEmpty() == false) {
                            int outputIndex = pendingOutputIndices.remove();

                            codec.releaseOutputBuffer(outputIndex, true);
                            // The time comes from the head that fillNextOutputInfo read.
                            // drainCodec only adds to the end of the queue unless the output
                            // buffers change, so the head removed here is normally the same one.
                            ret = info.presentationTimeUs / 1000;
                        }
					}
			} catch (Exception e) {
				Log.i("MyData", " catch "+instanceId+" path "+path);
				e.printStackTrace();
				return -1;
			}
			return ret;
		}
	}
	
	@Override
	public VideoDecoder clone() {
		// Only controller state and the path are copied. The copy opens its own extractor but has
		// no codec, so it needs setOutputSurface before it can decode.
		VideoDecoder newCtrl = new VideoDecoder();
        newCtrl.videoGrabber = this.videoGrabber;
        newCtrl.previewGrabber = this.previewGrabber;
                newCtrl.audioGrabber = this.audioGrabber;
        newCtrl.currentSource = this.currentSource;
        newCtrl.rate = this.rate;
        newCtrl.path = this.path;
        newCtrl.prepared = this.prepared;
        newCtrl.audioEnabled = this.audioEnabled;
        newCtrl.frameRate = this.frameRate;
        newCtrl.videoWidth = this.videoWidth;
        newCtrl.frameIndex = this.frameIndex;
        newCtrl.clockMs = this.clockMs;
        newCtrl.videoHeight = this.videoHeight;
        newCtrl.videoRotate = this.videoRotate;
        newCtrl.cachedDuration = this.cachedDuration;
        newCtrl.frameCount = this.frameCount;
        newCtrl.frameDurationMs = this.frameDurationMs;
        newCtrl.useAudio = this.useAudio;
        newCtrl.validWidthScale = this.validWidthScale;
        newCtrl.validHeightScale = this.validHeightScale;
        newCtrl.frameStepMs = this.frameStepMs;
        newCtrl.seeking = this.seeking;
		newCtrl.selectVideoTrack();
		return newCtrl;
	}

	public static interface FrameListener{
		/**
		 * seekToFrameWithListener calls this after each step of its decode loop that produced
		 * output.
		 */
		public void onFrame();
	}
	
	public synchronized boolean setOutputSurface(SurfaceTexture surfaceTexture, int textureId) {
		// Any previous codec and surface are released first, so calling this again replaces the
		// decoder rather than adding another.
		this.resetCodec();
		currentTime = 0;
		this.surfaceTexture = surfaceTexture;
		this.textureId = textureId;
		// A null texture leaves the codec null, and every decode path then returns early.
		if(surfaceTexture == null)
			return true;
		boolean ok = true;
	    try {
	    	// This uses mimeType and trackFormat from selectVideoTrack, so setPath must have run
	    	// first.
	    	codec = MediaCodec.createDecoderByType(mimeType);
	    	outputSurface = new Surface(surfaceTexture);
	    	codec.configure(trackFormat, outputSurface, (MediaCrypto) null, 0);
	    	codec.start();
        	inputBuffers = codec.getInputBuffers();
        	outputBuffers = codec.getOutputBuffers();
			outputBufferInfos = new MediaCodec.BufferInfo[outputBuffers.length];
			// The queues are created only here, so feedInputBuffer and fillNextOutputInfo return
			// false until this has succeeded.
			availableInputIndices = new ArrayDeque<>(outputBuffers.length);
			pendingOutputIndices = new ArrayDeque<>(inputBuffers.length);
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the partial codec and surface are released and false is returned.
			this.resetCodec();
			ok = false;
	    }
        // endOfStream is cleared even when setup failed, but not on the null-surface path, which
        // has already returned.
        endOfStream = false;
        return ok;
	}

	public synchronized boolean seekToFrame(int f,boolean bitmap){
		boolean ok = false;
		try {
			if(this.extractor != null && f<getFrameCount()) {
				// Example: f = 90 with frameDurationMs 33.333 is 2999.97 ms, which rounds to a
				// seek target of 2,999,970 microseconds.
				double s = (((double) f * frameDurationMs));
				long seek = Math.round(s * 1000);

                long start = System.currentTimeMillis();
                // SEEK_TO_PREVIOUS_SYNC lands on the sync sample at or before the target. The loop
                // below then decodes forward from there.
                this.extractor.seekTo(seek, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);

                endOfStream = false;
                if (codec != null) {
                    // When bitmap is false, only the extractor is repositioned, and nothing is
                    // decoded or rendered.
                    if (bitmap) {
                        this.flushOutput();
						if(this.extractor != null) {
							int skipCount = 0;
							// Each pass feeds one sample and renders any ready frame. The loop
							// stops once the extractor's next sample lies past the target or there
							// is no next sample.
							while (this.extractor.getSampleTime() >= 0 && this.extractor.getSampleTime() <= seek) {
								synchronized (this.extractor) {
									if (this.extractor == null || codec == null)
										break;
									long timeMs = this.extractor.getSampleTime();
									int flags = this.extractor.getSampleFlags();
									if (this.feedInputBuffer(this.extractor, timeMs, flags)) {
										this.extractor.advance();
									}
									BufferInfo info = new MediaCodec.BufferInfo();
									this.fillNextOutputInfo(info);
									if (info.size == 0) {
										skipCount++;
									} else {
										this.drainCodec();
										if (pendingOutputIndices.isEmpty() == false) {
											try {
												int outputIndex = pendingOutputIndices.remove();
                                                codec.releaseOutputBuffer(outputIndex, true);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
								}
							}
						}
                    }
                }
            }
		} catch (IllegalStateException e) {
			e.printStackTrace();
        }
			// ok is never set to true. The result is true only when the target is more than five
			// frame durations from currentTime, which only decodeToFrame sets. Example:
			// currentTime 0, f = 10 and 33 ms frames give 330 > 165, so the result is true.
			if (Math.abs(this.currentTime - f*frameDurationMs) > frameDurationMs*5) {
				return true;
			}
		return ok;
	}


	/**
	 * Works like seekToFrame with bitmap set to b. It also catches feed errors on each pass and
	 * IllegalArgumentException, and calls the listener after each pass whose next output was
	 * non-empty.
	 */
	public synchronized boolean seekToFrameWithListener(int f, boolean b, FrameListener listener){
		boolean ok = false;
		try {
			if(this.extractor != null && f<getFrameCount()) {
				double s = (((double) f * frameDurationMs));
				long seek = Math.round(s * 1000);
				this.extractor.seekTo(seek, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
				endOfStream = false;
				if (codec != null) {
					if (b) {
						this.flushOutput();
						if(this.extractor != null) {
							int skipCount = 0;
							while (this.extractor.getSampleTime() >= 0 && this.extractor.getSampleTime() <= seek) {
								synchronized (this.extractor) {
									if (this.extractor != null && codec != null) {
                                        try {
                                            long timeMs = this.extractor.getSampleTime();
                                            int flags = this.extractor.getSampleFlags();
                                            if (feedInputBuffer(this.extractor, timeMs, flags)) {
                                                extractor.advance();
                                            }
                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                        BufferInfo info = new MediaCodec.BufferInfo();
                                        this.fillNextOutputInfo(info);
                                        if (info.size == 0) {
											skipCount++;
										} else {
												this.drainCodec();
												if (pendingOutputIndices.isEmpty() == false) {
                                                    int outputIndex = pendingOutputIndices.remove();
                                                    codec.releaseOutputBuffer(outputIndex, true);
                                                }
												// The listener runs whenever output info was
												// non-empty, even if drainCodec left nothing pending
												// to render.
												if(listener != null) {
												    listener.onFrame();
                                                }
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e){
			e.printStackTrace();
		}
			if (Math.abs(this.currentTime - f*frameDurationMs) > frameDurationMs*5) {
				return true;
			}
		return ok;
	}


    public boolean feedInputBuffer(MediaExtractor extractor,long timestamp,int flags) {
        // The field is checked for null, but the sample is read from the extractor passed in.
        if(this.extractor == null || codec == null || availableInputIndices == null)
            return  false;
        synchronized(availableInputIndices) {
            if (availableInputIndices.isEmpty()) {
                return false;
            }

            int inputIndex = availableInputIndices.remove();
            ByteBuffer inputBuffer = inputBuffers[inputIndex];

            int sampleSize = extractor.readSampleData(inputBuffer, 0);
            if (sampleSize <= 0) {
                // When the extractor returns no data, the index goes back to the tail of the queue
                // for reuse and endOfStream is set.
                availableInputIndices.add(inputIndex);
                endOfStream = true;
                return false;
            }
            try{
                codec.queueInputBuffer(inputIndex, 0 /* offset */, sampleSize,timestamp, flags);
            }catch (Exception e){
                e.printStackTrace();
            }
            // This returns true even when queueInputBuffer throws, so the caller still advances
            // past that sample.
            return true;
        }}

    /**
     * Drains the codec first, then copies the oldest pending output's info into out without
     * removing it from the queue. The caller decides whether to release it. When nothing is
     * pending, the method returns false and leaves out unchanged.
     */
    protected boolean fillNextOutputInfo(BufferInfo out) {
        if(extractor == null || codec == null || pendingOutputIndices == null)
            return false;
        drainCodec();
        if (pendingOutputIndices == null) {
            return false;
        }
        synchronized(pendingOutputIndices) {
            if (pendingOutputIndices.isEmpty()) {
                return false;
            }

            int outputIndex = pendingOutputIndices.peek();
            BufferInfo outputInfo = outputBufferInfos[outputIndex];
            out.set(outputInfo.offset, outputInfo.size, outputInfo.presentationTimeUs, outputInfo.flags);

        }
        return true;
    }

}
