/*
 * Encodes a sequence of bitmaps into H.264 video, and optionally mono AAC audio, and writes both
 * into an MPEG-4 file. startRecording builds the AVC encoder, wraps its input Surface in an EGL
 * window surface made current on the calling thread, then creates the muxer and the audio encoder.
 * renderFrame draws each bitmap through a GPUImage filter onto that surface and swaps buffers to
 * submit a frame, while writeAudio queues PCM bytes into the audio encoder. Both drain methods
 * move encoded output into the shared MediaMuxer, which starts only when the video encoder reports
 * its output format, so the audio track has to be added first. finishEncoding sends end of stream,
 * drains, and releases everything once.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Objects;

import nobo.svideop.lib.filter.gpu.core.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import nobo.svideop.lib.filter.gpu.normal.GPUImageNoFilter;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

public class MediaEncoder2 {

    /**
     * Direct, native-order buffers holding the full-screen quad's vertex and texture coordinates,
     * handed to filter.onDraw for every frame.
     */
    protected final FloatBuffer cubeBuffer;
    protected final FloatBuffer textureBuffer;
    /**
     * Defaults to a pass-through filter, which startRecording initialises only after the EGL
     * context is current.
     */
    protected GPUImageFilter filter;

    protected int width = -1;
    protected int height = -1;

    protected int videoBitrate = -1;
    protected int sampleRate = 44100;
    protected int audioBitrate = 128000;

    protected MediaCodec videoCodec;
    protected EglWindowSurface inputSurface;
    protected MediaMuxer muxer;
    protected MediaCodec audioCodec;

    protected final static File storageDir = Environment
            .getExternalStorageDirectory();

    /**
     * Filled in by every dequeueOutputBuffer call; each is created by the matching start method,
     * so the drains need that start method to have run first.
     */
    protected MediaCodec.BufferInfo videoBufferInfo;
    protected MediaCodec.BufferInfo audioBufferInfo;

    /**
     * Indexes returned by muxer.addTrack when the encoder reports its output format; -1 until
     * then.
     */
    protected int videoTrackIndex;
    protected int audioTrackIndex;

    /**
     * Set once the video format arrives and muxer.start runs; until then encoded samples of either
     * track are released without being written.
     */
    protected boolean muxerStarted;

    /**
     * Makes finishEncoding run only once.
     */
    protected boolean finished;

    /**
     * Set by the first bitmap or audio buffer; finishEncoding sends end of stream and drains only
     * when this is true.
     */
    protected boolean hasFrames = false;
    /**
     * Set by startRecording before startVideoEncoder opens the muxer at this path.
     */
    protected String outputPath;

    /**
     * A sampleRate of -1 sets audioDisabled, so startRecording never creates the audio encoder;
     * that value is still stored but unused.
     */
    public MediaEncoder2(int width, int height, int frameRate, int sampleRate, int videoBitrate) {
        this.width = width;
        this.height = height;
        this.videoBitrate = videoBitrate;
        this.sampleRate = sampleRate;
        this.frameRate = frameRate;
        finished = false;
        if (sampleRate == -1) {
            audioDisabled = true;
        }
        cubeBuffer = ByteBuffer.allocateDirect(GPUImageRenderer.CUBE.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        // Rewinding to 0 after put makes the draw read from the first vertex rather than from the
        // end of the buffer.
        cubeBuffer.put(GPUImageRenderer.CUBE).position(0);
        textureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        // Unrotated and unflipped coordinates, so the bitmap is drawn upright as uploaded.
        float[] textureCords = TextureRotationUtil.getRotation(Rotation.NORMAL, false, false);
        textureBuffer.clear();
        textureBuffer.put(textureCords).position(0);
        filter = new GPUImageNoFilter();
    }

    /**
     * Resetting to -1 makes the next loadTexture create a fresh texture instead of updating the
     * deleted one.
     */
    public void releaseTexture() {
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        textureId = -1;
    }

    protected int textureId = -1;

    /**
     * A null bitmap is ignored and leaves textureId as it was. For example, a 641x480 bitmap is
     * copied into a 640x480 ARGB_8888 bitmap drawn at the origin, dropping the rightmost column;
     * that temporary copy is uploaded and then recycled, while the recycle flag only affects the
     * caller's bitmap.
     */
    protected void uploadBitmap(Bitmap bmp, boolean recycle) {
        boolean nullImage = bmp == null;
        if (nullImage) return;
        if (!hasFrames) hasFrames = true;
        Bitmap bitmap = null;
        // An odd width is cropped to an even one
        if (bmp.getWidth() % 2 == 1) {
            bitmap = Bitmap.createBitmap(bmp.getWidth() - 1, bmp.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            c.drawARGB(0, 0, 0, 0);
            if (bmp != null && !bmp.isRecycled())
                c.drawBitmap(bmp, 0, 0, null);
        }
        textureId = OpenGlUtils.loadTexture(
                bitmap != null ? bitmap : bmp, textureId, recycle);
        if (bitmap != null)
            bitmap.recycle();
    }

    /**
     * Waits up to 10 ms per attempt for an input buffer and retries while the codec answers with
     * any other negative status; on a timeout the data is dropped. Any exception, for example a
     * source larger than the codec's input buffer, is printed and the data dropped. A limit of 0
     * or less queues an empty buffer flagged END_OF_STREAM.
     */
    protected void queueAudioBuffer(ByteBuffer buffer, int limit,
                                    long presentationTimeStampUs) {
        if (audioCodec == null) {
            return;
        }
        if (!hasFrames) hasFrames = true;
        try {
            int index = -2;
            ByteBuffer[] inputBuffers = audioCodec.getInputBuffers();
            do {
                index = audioCodec.dequeueInputBuffer(10000);
                if (index >= 0) {
                    ByteBuffer byteBuffer = inputBuffers[index];
                    byteBuffer.clear();
                    if (buffer != null) {
                        byteBuffer.put(buffer);
                    }
                    if (limit <= 0) {
                        audioCodec.queueInputBuffer(index, 0, 0,
                                presentationTimeStampUs,
                                MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    } else
                        audioCodec.queueInputBuffer(index, 0, limit,
                                presentationTimeStampUs, 0);
                    break;
                }
            } while (index != MediaCodec.INFO_TRY_AGAIN_LATER);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected boolean audioDisabled;
    protected int frameRate;


    /**
     * Returns false before recording has started or when draining fails. Draining pending output
     * first keeps the encoder from running out of output buffers while frames keep arriving.
     */
    public boolean renderFrame(Bitmap bmp, long pts) {
        if (inputSurface == null) return false;
        if (!drainVideoEncoder(false)) {
            return false;
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // This colour takes effect at the next frame's glClear, since the clear above has already
        // run.
        GLES20.glClearColor(0.3f, 0.4f, 0.5f, 0.0f);
        // Each frame's bitmap goes into a newly created texture; the previous frame's texture is
        // deleted here.
        if (textureId != -1) {
            releaseTexture();
        }
        uploadBitmap(bmp, false);
        if (filter != null) {
            filter.onDraw(textureId, cubeBuffer, textureBuffer);
        }
        if (inputSurface != null) {
            // The timestamp is scaled by 1,000,000 because eglPresentationTimeANDROID takes
            // nanoseconds; for example a pts of 40 becomes 40,000,000.
            inputSurface.setPresentationTime(pts * 1000000L);
            inputSurface.swapBuffers();
        }
        return true;
    }

    /**
     * The video encoder goes first because it creates the muxer and makes the EGL context current,
     * which filter initialisation needs. Audio is drained before video so that its format change,
     * which adds the audio track, can arrive before the video drain starts the muxer; MediaMuxer
     * accepts no tracks after start. The sleeps give the encoders time to produce that first
     * output.
     */
    public boolean startRecording(String fileName) {
        outputPath = fileName;
        if (!startVideoEncoder())
            return false;
        filter.ifNeedInit();
        if (!audioDisabled) {
            if (!startAudioEncoder())
                return false;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (!drainAudio(false))
                return false;
        }
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (!drainVideoEncoder(false)) {
            return false;
        }
        return true;
    }

    /**
     * A null buffer queues end of stream with timestamp 0 and does not drain. Otherwise the bytes
     * are queued with millis passed unchanged as the timestamp, then any ready output is drained.
     */
    public boolean writeAudio(byte[] buffer, long millis) {
        if (buffer == null) {
            queueAudioBuffer(null, 0, 0);
        } else {
            queueAudioBuffer(ByteBuffer.wrap(buffer), buffer.length, millis);
            if (!drainAudio(false))
                return false;
        }
        return true;
    }

    /**
     * Owns an EGL display, context and window surface bound to the encoder's input Surface;
     * drawing after makeCurrent lands on that Surface and swapBuffers hands the frame to the
     * encoder.
     */
    protected static class EglWindowSurface {

        private Surface surface;

        private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
        private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
        private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;

        public EglWindowSurface(Surface surface) {
            Objects.requireNonNull(surface);
            this.surface = surface;
            initEgl();
        }

        /**
         * Only logs, so initialisation continues after an EGL error and the failure shows up in
         * later calls.
         */
        private void checkEglError(String msg) {
            int error;
            if ((error = EGL14.eglGetError()) != EGL14.EGL_SUCCESS) {
                Log.e("MyData", msg + ": EGL error: 0x" + Integer.toHexString(error));
            }
        }

        /**
         * Picks the first config with 8-bit RGBA, ES 2 and the recordable flag, then creates an ES
         * 2 context and a window surface on the Surface from that config. The returned version and
         * config count are not checked.
         */
        private void initEgl() {
            eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            if (eglDisplay == EGL14.EGL_NO_DISPLAY) {
                throw new RuntimeException("unable to get EGL14 display");
            }
            int[] version = new int[2];
            if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
                throw new RuntimeException("unable to initialize EGL14");
            }
            // Configure EGL for a recordable surface and OpenGL ES 2.0
            int[] attribList = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8,
                    EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                    EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    0x3142 /* EGL_RECORDABLE_ANDROID */, 1, EGL14.EGL_NONE};

            EGLConfig[] configs = new EGLConfig[1];
            int[] numConfigs = new int[1];
            EGL14.eglChooseConfig(eglDisplay, attribList, 0, configs, 0,
                    configs.length, numConfigs, 0);
            checkEglError("eglCreateContext RGB888+recordable ES2");

            int[] attrib_list = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                    EGL14.EGL_NONE};
            eglContext = EGL14.eglCreateContext(eglDisplay, configs[0],
                    EGL14.EGL_NO_CONTEXT, attrib_list, 0);
            checkEglError("eglCreateContext");

            // Create a window surface, and attach it to the Surface we received.
            int[] surfaceAttribs = {EGL14.EGL_NONE};
            eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0],
                    surface, surfaceAttribs, 0);
            checkEglError("eglCreateWindowSurface");
        }

        /**
         * Binds the context to the calling thread; GL calls from other threads do not reach this
         * surface.
         */
        public void makeCurrent() {
            EGL14.eglMakeCurrent(eglDisplay, eglSurface,
                    eglSurface, eglContext);
            checkEglError("eglMakeCurrent");
        }

        /**
         * Sets the timestamp, in nanoseconds, that the next swapBuffers attaches to the frame.
         */
        public void setPresentationTime(long pts) {
            EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, pts);
            checkEglError("eglPresentationTimeANDROID");
        }

        /**
         * Unbinds the context before destroying it and resets every field, so a second call skips
         * the EGL teardown and does nothing.
         */
        public void release() {
            if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
                EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE,
                        EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                EGL14.eglDestroySurface(eglDisplay, eglSurface);
                EGL14.eglDestroyContext(eglDisplay, eglContext);
                EGL14.eglReleaseThread();
                EGL14.eglTerminate(eglDisplay);
            }
            if (surface != null)
                surface.release();
            eglDisplay = EGL14.EGL_NO_DISPLAY;
            eglContext = EGL14.EGL_NO_CONTEXT;
            eglSurface = EGL14.EGL_NO_SURFACE;
            surface = null;
        }

        /**
         * Submits the drawn frame to the encoder and returns EGL's result.
         */
        public boolean swapBuffers() {
            boolean result = EGL14.eglSwapBuffers(eglDisplay, eglSurface);
            checkEglError("eglSwapBuffers");
            return result;
        }

    }

    // audio
    public boolean drainAudio(boolean endOfStream) {
        // Returns false when no audio encoder exists, including when audio is disabled. With
        // endOfStream false the loop stops at the first 10 ms timeout; with true it keeps polling
        // until a buffer flagged END_OF_STREAM comes out. Any exception ends the drain with false.
        if (audioCodec == null) {
            return false;
        }
        if (endOfStream) {
            Log.d("MyData", "sending EOS to encoder");
            try {
                // End of stream is queued as an empty input buffer through queueAudioBuffer.
                queueAudioBuffer(null, 0, 0);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        try {
            ByteBuffer[] encoderOutputBuffers = audioCodec.getOutputBuffers();
            while (true) {
                int encoderStatus = audioCodec.dequeueOutputBuffer(
                        audioBufferInfo, 10000);
                if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // no output available yet
                    if (!endOfStream) {
                        break; // out of while
                    } else {
                        Log.d("MyData", "no output available, spinning to await EOS");
                    }
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // not expected for an encoder
                    encoderOutputBuffers = audioCodec.getOutputBuffers();
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // should happen before receiving buffers, and should only
                    // happen once
                    MediaFormat newFormat = audioCodec.getOutputFormat();
                    Log.d("MyData", "encoder output format changed: " + newFormat);
                    // Only adds the track; the muxer is started by the video drain, so this must
                    // happen before that start.
                    audioTrackIndex = muxer.addTrack(newFormat);
                } else if (encoderStatus < 0) {
                    // let's ignore it
                    Log.w("MyData", "unexpected result from encoder.dequeueOutputBuffer: "
                            + encoderStatus);
                } else {
                    ByteBuffer encoderOutputBuffer = encoderOutputBuffers[encoderStatus];
                    if (encoderOutputBuffer == null) {
                        throw new RuntimeException("encoderOutputBuffer " + encoderStatus
                                + " was null");
                    }
                    if ((audioBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        // The codec config data was pulled out and fed to the
                        // muxer when we got
                        // the INFO_OUTPUT_FORMAT_CHANGED status. Ignore it.
                        Log.d("MyData", "ignoring BUFFER_FLAG_CODEC_CONFIG");
                        // Zeroing the size makes the write check below skip this buffer.
                        audioBufferInfo.size = 0;
                    }
                    if (audioBufferInfo.size != 0) {
                        encoderOutputBuffer.position(audioBufferInfo.offset);
                        encoderOutputBuffer.limit(audioBufferInfo.offset
                                + audioBufferInfo.size);
                        // Samples produced before the muxer has started are dropped here.
                        if (muxerStarted) {
                            muxer.writeSampleData(audioTrackIndex,
                                    encoderOutputBuffer, audioBufferInfo);
                        }
                        Log.d("MyData", "sent " + audioBufferInfo.size + " bytes to muxer");
                    }
                    // Every output buffer is returned to the codec, written or not, so the codec
                    // does not run out of output buffers.
                    audioCodec.releaseOutputBuffer(encoderStatus, false);
                    if ((audioBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        if (!endOfStream) {
                            Log.w("MyData", "reached end of stream unexpectedly");
                        } else {
                            Log.d("MyData", "end of stream reached");
                        }
                        break; // out of while
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns the first encoder in MediaCodecList order that lists the MIME type, compared
     * ignoring case, or null if none does. Its result only decides whether to continue; the codec
     * itself comes from createEncoderByType.
     */
    protected MediaCodecInfo findEncoderForType(String mimeType) {
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

            boolean isEncoder = codecInfo.isEncoder();
            if (!isEncoder) {
                continue;
            }

            String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(mimeType)) {
                    return codecInfo;
                }
            }
        }
        return null;
    }

    /**
     * Configures AAC-LC, mono, at sampleRate and audioBitrate. Any failure in creating,
     * configuring or starting the codec returns false.
     */
    public boolean startAudioEncoder() {
        audioTrackIndex = -1;

        audioBufferInfo = new MediaCodec.BufferInfo();

        final String mimeType = "audio/mp4a-latm";
        MediaCodecInfo encoderInfo = findEncoderForType(mimeType);
        if (encoderInfo == null) {
            return false;
        }

        MediaFormat format = MediaFormat.createAudioFormat(mimeType, sampleRate,
                1);

        format.setInteger(MediaFormat.KEY_AAC_PROFILE,
                MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO);
        format.setInteger(MediaFormat.KEY_BIT_RATE, audioBitrate);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);

        try {
            audioCodec = MediaCodec.createEncoderByType(mimeType);
            audioCodec.configure(format, null, null,
                    MediaCodec.CONFIGURE_FLAG_ENCODE);
            audioCodec.start();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    // video
    public boolean drainVideoEncoder(boolean endOfStream) {
        // Works like drainAudio, but end of stream goes through signalEndOfInputStream because
        // input arrives via the Surface, not through input buffers. The format change here adds
        // the video track and starts the muxer, so later audio addTrack calls would fail.
        if (videoCodec == null) {
            return false;
        }
        Log.d("MyData", "drainEncoder(" + endOfStream + ")");
        if (endOfStream) {
            Log.d("MyData", "sending EOS to encoder");
            try {
                videoCodec
                        .signalEndOfInputStream();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        try {
            ByteBuffer[] encoderOutputBuffers = videoCodec.getOutputBuffers();
            while (true) {
                int encoderStatus = videoCodec.dequeueOutputBuffer(videoBufferInfo, 10000);
                Log.i("MyData", " encoderStatus " + encoderStatus);
                if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    if (!endOfStream) {
                        break;
                    } else {
                        Log.d("MyData", "no output available, spinning to await EOS");
                    }
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    encoderOutputBuffers = videoCodec.getOutputBuffers();
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat newFormat = videoCodec.getOutputFormat();
                    Log.d("MyData", "encoder output format changed: " + newFormat);
                    videoTrackIndex = muxer.addTrack(newFormat);
                    muxer.start();
                    muxerStarted = true;
                } else if (encoderStatus < 0) {
                    Log.w("MyData", "unexpected result from encoder.dequeueOutputBuffer: "
                            + encoderStatus);
                } else {
                    ByteBuffer encoderOutputBuffer = encoderOutputBuffers[encoderStatus];
                    if (encoderOutputBuffer == null) {
                        throw new RuntimeException("encoderOutputBuffer " + encoderStatus
                                + " was null");
                    }
                    // Codec config data is dropped because the muxer already has it from the
                    // output format.
                    if ((videoBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        Log.d("MyData", "ignoring BUFFER_FLAG_CODEC_CONFIG");
                        videoBufferInfo.size = 0;
                    }

                    if (videoBufferInfo.size != 0) {
                        encoderOutputBuffer.position(videoBufferInfo.offset);
                        encoderOutputBuffer.limit(videoBufferInfo.offset
                                + videoBufferInfo.size);

                        // Output before the muxer starts is released unwritten.
                        if (muxerStarted) {
                            muxer.writeSampleData(videoTrackIndex,
                                    encoderOutputBuffer, videoBufferInfo);
                        }
                        Log.d("MyData", "sent " + videoBufferInfo.size + " bytes to muxer");
                    }

                    // Returned to the codec whether or not it was written.
                    videoCodec.releaseOutputBuffer(encoderStatus, false);

                    if ((videoBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        if (!endOfStream) {
                            Log.w("MyData", "reached end of stream unexpectedly");
                        } else {
                            Log.d("MyData", "end of stream reached");
                        }
                        break; // out of while
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Configures AVC with Surface input and an I-frame every second; on API 21 and later it asks
     * for constant-quality bitrate mode if supported, else variable, else keeps the codec default.
     * configure, createInputSurface and start must run in that order.
     */
    protected boolean startVideoEncoder() {

        videoBufferInfo = new MediaCodec.BufferInfo();

        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);

        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, videoBitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

        Log.d("MyData", "format: " + format);

        try {
            videoCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            android.media.MediaCodecInfo.CodecCapabilities cap = videoCodec.getCodecInfo().getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                final MediaCodecInfo.EncoderCapabilities encoderCaps = cap.getEncoderCapabilities();
                if(encoderCaps.isBitrateModeSupported(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ)) {
                    format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ);
                    Log.i("MyData", " BITRATE_MODE_CQ ");
                }else if(encoderCaps.isBitrateModeSupported(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR)) {
                    format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
                    Log.i("MyData", " BITRATE_MODE_VBR ");
                }
            }

            videoCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // The input Surface must be created after configure and before start.
            inputSurface = new EglWindowSurface(videoCodec.createInputSurface());
            videoCodec.start();
        } catch (Exception e) {
            e.printStackTrace();
            videoCodec = null;
            return false;
        }

        try {
            // A failure opening the output file returns false without a stack trace.
            muxer = new MediaMuxer(outputPath,
                    MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (Exception e) {
            return false;
        }

        videoTrackIndex = -1;

        if (inputSurface != null) {
            // Binds the EGL context to the calling thread, where renderFrame and filter
            // initialisation must then run.
            inputSurface.makeCurrent();
        } else
            return false;

        return true;
    }

    /**
     * Each part is stopped and released independently, so one failure does not stop the rest. A
     * failing muxer.stop is only printed, and only a failing muxer.release makes the result false.
     */
    public boolean releaseEncoders() {
        Log.d("MyData", "releasing encoder objects");

        if (videoCodec != null) {
            synchronized (videoCodec) {
                try {
                    videoCodec.stop();
                    videoCodec.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            videoCodec = null;
        }
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
        if (audioCodec != null) {
            try {
                audioCodec.stop();
                audioCodec.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            audioCodec = null;
        }
        if (muxer != null) {
            muxerStarted = false;
            try {
                muxer.stop();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                muxer.release();
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
            muxer = null;
        }
        return true;
    }

    /**
     * With nothing written, end of stream is skipped and the encoders are simply released.
     * finished is set afterwards, so any later call returns at once.
     */
    public void finishEncoding() {
        if (finished)
            return;
        if (hasFrames) {
            drainVideoEncoder(true);
            drainAudio(true);
        }
        releaseEncoders();
        finished = true;
    }

}
