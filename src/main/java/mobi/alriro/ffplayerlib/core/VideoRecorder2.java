/*
 * Renders a VideoProject's parts frame by frame and encodes them with an FFmpegFrameRecorder on
 * two threads. The producer thread, running encodeAllParts, pulls each part's pixels from its
 * MediaPlayerController and composes them onto overlayBitmap with rotation, background, filters
 * and overlays, then queues a copy. The consumer thread takes FrameMessages and records an image
 * (type 1), records audio (type 2), re-seeks the current source (type 4) or finishes (type 3).
 * Both threads share the capacity-one frameQueue, the running flag, currentTime and videoSource.
 * The constructor must run first because initRecorder sizes the buffers and starts the recorder,
 * and start must follow it. stop clears running, after which the consumer releases the recorder
 * and deletes the output file.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import base.lib.util.bitmap.BitmapScaler;
import base.lib.util.filter.blur.impl.BlurUtil;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.ffplayerlib.resource.BgShaderColorImageRes;
import mobi.alriro.ffplayerlib.resource.BlendFilterRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.ffplayerlib.resource.ColorBackgroundRes;

import nobo.svideop.lib.activity.EventLogger;
import nobo.svideop.lib.resource.WBImageRes;

public class VideoRecorder2 extends VideoFrameRenderer{
    FFmpegFrameRecorder recorder;
    private Handler handler=new Handler();
    private float scale=1;
    /**
     * Set to the source's video duration divided by its audio frame count, or to the music part's
     * value in image mode. Each queued audio message advances currentTime2 by it, and type-4
     * messages divide currentTime by it to find the audio position.
     */
    private double timeScale;
    /**
     * True while the current source has no audio track (audio frame count -1). initRecorder starts
     * it true and clears it if any part's source has audio. encodeAllParts recomputes it whenever
     * the source changes.
     */
    private boolean imageMode=true;
    /**
     * Audio clock, held at a thousand times the millisecond time, so syncAudioFrames divides it by
     * 1000 before comparing it with frame times.
     */
    private long currentTime2;
    /**
     * Milliseconds per frame, taken as 1000 divided by the first source's frame rate: 25 fps gives
     * 40.
     */
    private double frameIntervalMs;
    /**
     * Set when encodeAllParts switches source, so that the next updateAudio call re-seeks the
     * music even if the music part has not changed.
     */
    private boolean seekPending;
    boolean hasMusic=false;
    /**
     * Output frame rate, which is the first source's rate rounded to the nearest integer: 29.97
     * becomes 30.
     */
    private int frameRate;
    private BlendFilterRes blendFilter2;
    private boolean running;
    MediaPlayerController videoSource;


    /**
     * Type 1 carries one RGB_565 frame in data together with its timestamp. Type 2 asks for one
     * audio record, type 3 ends encoding and type 4 re-seeks the source to currentTime.
     */
    public static class FrameMessage{
        public int type=3;
        public byte[] data;
        public double timestamp;

    }

    BlockingQueue<FrameMessage> frameQueue;

    public VideoRecorder2(VideoProject timeline) {
        this.timeline=timeline;
        initRecorder();
        // With capacity 1, every put blocks until the consumer has taken the previous message, so
        // the producer is at most one message ahead. Every frame message carries its own copy of
        // outputBuffer.
        frameQueue=new LinkedBlockingDeque<>(1);
    }


    private long frameDurationTicks;
    private AudioPart currentAudioPart;
    private long audioOffset;
    Canvas canvas;
    VideoPart currentPart;
    /**
     * Raw pixels pulled from the current source: 4 bytes per pixel for an ImageVideoSource and 2
     * otherwise. It is reallocated whenever the source changes.
     */
    private byte[] frameBuffer;
    private Bitmap frameBitmap;
    private Paint paint;
    /**
     * Holds the composed overlayBitmap in RGB_565, at 2 bytes per pixel of the view size. Each
     * frame message gets a clone, so the next frame cannot overwrite queued data.
     */
    private byte[] outputBuffer;

    /**
     * Producer loop run on videoThread. For each part it seeks the source to the part's first
     * frame. For each frame it pulls pixels, mirrors or flips them, composes the frame, queues a
     * copy and advances currentTime by frameIntervalMs. Audio is queued every 10 frames and once
     * more at the end of the part.
     */
    final void encodeAllParts(){
        if(listener!=null){
            // Callbacks are posted to the handler, which was created on the thread that built this
            // recorder, so the listener does not run on the encoding threads.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.start();
                }
            });
        }

        EventLogger logger = VideoProject.context;
        if (logger != null) {
            logger.logEvent("Share", "recorder thread", "iniData");
        }
        double videoTimestamp = 0;
        currentTime = 0;
        // Queues a type-4 message so the consumer seeks the source to currentTime 0 before any
        // frame is read.
        if(!imageMode){
            queueRefresh();
        }
        int newFrameIndex=0;
        for(VideoPart part:timeline.getVideoParts()){
            currentPart=part;
            // On a change of source, the previous source is rewound to 0 and the buffers are
            // resized for the new one. Consecutive parts that share a source keep the same
            // buffers.
            if (videoSource!=currentPart.getVideoSource()) {
                if (videoSource!=null) {//把上个视频的情况先做处理
                    videoSource.seekVideo(0);
                    videoSource.seekAudio(0);
                }
                videoSource=currentPart.getVideoSource();
                int w=videoSource.getVideoWidth();
                int h=videoSource.getVideoHeight();
                if(videoSource instanceof ImageVideoSource){
                    frameBuffer=new byte[w*h*4];
                }else{
                    frameBuffer=new byte[w*h*2];
                }
                frameBitmap=Bitmap.createBitmap(w,h, Bitmap.Config.RGB_565);
                if(videoSource.getAudioFrameCount()==-1){
                    imageMode=true;
                }else{
                    imageMode=false;
                }
                if(!imageMode){
                    // scale is the number of audio frames per video frame for this source.
                    scale=(float)videoSource.getAudioFrameCount()/videoSource.getFrameCount();
                    timeScale=videoSource.getVideoDuration()/ videoSource.getAudioFrameCount();
                    recorder.setAudioGrabber(videoSource.getAudioGrabber());
                }
                seekPending=true;
            }
            setFilterGroup(currentPart.getVideoPartFilters().getVideoFilter());
            videoSource.seekVideo(part.getStartFrameIndex());
            videoSource.seekAudio(part.getStartFrameIndex());
            final int totalFrameCount= timeline.getFrameCount();
            int timelineFrameCount= currentPart.getFrameLength();
            // Timestamp step per output frame: with an output rate of 30 and a part rate of 15,
            // each frame advances videoTimestamp by 2.
            float speedRate=frameRate/currentPart.getFrameRate();
            // currentTime2 starts each part at currentTime × 1000, and lastTime at the part's
            // start in ms. These are the base that syncAudioFrames measures from.
            currentTime2=(long)(currentTime*1000);
            long lastTime=(long)currentTime;
            int frameIndex = 0;
            while (running && frameIndex < timelineFrameCount) {
                syncPlaySpeed();
                if(!imageMode){
                    updateAudio(Math.round(currentTime));
                }

                try {

                    videoSource.pushVideoFrame(frameBuffer);
                    this.frameByteBuffer = ByteBuffer.wrap(this.frameBuffer);
                    this.frameBitmap.copyPixelsFromBuffer(this.frameByteBuffer);
                    // Mirror sets a horizontal -1 scale and flip posts a vertical one, so both
                    // together turn the frame 180 degrees. Each such frame allocates a new bitmap,
                    // which replaces frameBitmap, and the old one is recycled.
                    if(currentPart.isMirror()||currentPart.isFlip()) {
                        Matrix matrix = new Matrix();
                        if (currentPart.isMirror()) {
                            matrix.setScale(-1, 1);
                        }
                        if (currentPart.isFlip()) {
                            matrix.postScale(1, -1);
                        }
                        Bitmap rotaBitmap = frameBitmap;
                        frameBitmap = Bitmap.createBitmap(rotaBitmap, 0, 0, rotaBitmap.getWidth(), frameBitmap.getHeight(), matrix, true);
                        if (rotaBitmap != null && !rotaBitmap.isRecycled()) {
                            rotaBitmap.recycle();
                        }
                    }
                    drawFrame(frameBitmap,newFrameIndex);

                    FrameMessage frameMessage=new FrameMessage();
                    synchronized (outputBuffer) {//同时操作overlayBitmap的部分操作队列来处理
                        final ByteBuffer b = ByteBuffer.wrap(outputBuffer);
                        this.overlayBitmap.copyPixelsToBuffer(b);
                        frameMessage.type=1;
                        frameMessage.data=outputBuffer.clone();
                        frameMessage.timestamp = videoTimestamp;
                    }
                    // put blocks while the consumer still has an unhandled message, which paces
                    // rendering to encoding.
                    frameQueue.put(frameMessage);
                    newFrameIndex++;
                    frameIndex++;
                    // videoTimestamp counts output frames scaled by speedRate. The consumer
                    // truncates it to long when recording.
                    videoTimestamp+=speedRate;
                    currentTime+=frameIntervalMs;

                    if(frameIndex%10==0){//10帧处理一次音频
                        // Audio is queued only when the source has a sound track or the project
                        // has music.
                        if(!imageMode||hasMusic) {
                            syncAudioFrames(lastTime, frameIndex);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
            try {
                if(!imageMode||hasMusic) {
                    syncAudioFrames(lastTime, frameIndex);//确保所有音频帧被处理
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Type 3 makes the consumer stop the recorder and exit.
        FrameMessage frameMessage=new FrameMessage();
        frameMessage.type=3;
        // After stop() has cleared running, the consumer may already be gone, so offer adds the
        // end message without blocking. While running, put waits for the free slot.
        try {
            if(running) {
                frameQueue.put(frameMessage);
            }else{
                frameQueue.offer(frameMessage);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }



    private Thread videoThread;
    private Thread audioThread;
    private ByteBuffer frameByteBuffer;
    private Bitmap backgroundBitmap;

    /**
     * Prepares everything start needs. It creates the output file, rewinds every distinct source
     * and sizes the buffers from the first part's source (100×100 if it reports no size). It then
     * derives the view size from the DPI level and aspect, and configures and starts the
     * FFmpegFrameRecorder.
     */
    private void initRecorder() {
        paint=new Paint();
        timeline.createOutputFile();
        currentPart = timeline.getVideoPart(0);
        videoSource = currentPart.getVideoSource();

        //先确保出现过的视频都归位
        List<MediaPlayerController> sources=new ArrayList<>();
        for(VideoPart part:timeline.getVideoParts()){
            // indexOf keeps each source only once, even when several parts share it.
            if(sources.indexOf(part.getVideoSource())<0){
                sources.add(part.getVideoSource());
            }
        }
        for(MediaPlayerController source:sources){
            source.seekVideo(0);
            source.seekAudio(0);
        }
        int w=videoSource.getVideoWidth();
        int h=videoSource.getVideoHeight();
        if (w <= 0 || h <= 0) {
            w = 100;
            h = 100;
        }
        if(videoSource instanceof ImageVideoSource){
            frameBuffer=new byte[w*h*4];
        }else{
            frameBuffer=new byte[w*h*2];
        }
        frameBitmap=Bitmap.createBitmap(w,h, Bitmap.Config.RGB_565);
        double glFrameIntervalMs = (double) videoSource.getFrameRate();
        glFrameIntervalMs = 1000.0d / glFrameIntervalMs;
        frameIntervalMs=glFrameIntervalMs;
        // Total length in ms: 250 timeline frames at 40 ms give 10000.
        this.frameDurationTicks = Math.round(timeline.getFrameCount() * glFrameIntervalMs);

        DpiLevel dpiLevel = timeline.getDpiLevel();
        float videoScale = timeline.getVideoScale();
        // A wide aspect keeps the height at the DPI size: size 720 and scale 16/9 give 1280×720.
        // Otherwise the width keeps the size, so 720 and 9/16 give 720×1280.
        if (videoScale > 1.0f) {
            this.viewWidth = (int) (dpiLevel.size * videoScale);
            this.viewHeight = dpiLevel.size;
        } else {
            this.viewHeight = (int) (dpiLevel.size / videoScale);
            this.viewWidth = dpiLevel.size;
        }
        // Each side is rounded to the nearest multiple of 16: 1000 becomes 1008 and 1270 becomes
        // 1264.
        if (this.viewWidth % 16 > 0) {
            this.viewWidth = (Math.round(((float) this.viewWidth) / 16.0f) * 16);
        }
        if (this.viewHeight % 16 > 0) {
            this.viewHeight = (Math.round(((float) this.viewHeight) / 16.0f) * 16);
        }
        if (blendFilter2 != null && blendFilter2.getName() != "Original"){
            onFilterChanged();
        }

        setFilterGroup(timeline.getVideoPart(0).getVideoPartFilters().getVideoFilter());
        // Sized for the RGB_565 overlay at the final view size, which is why it is allocated only
        // after the rounding above.
        outputBuffer=new byte[this.viewWidth * this.viewHeight * 2];

        int sampleRate = 44100;
        for(VideoPart part:timeline.getVideoParts()){
            MediaPlayerController video= part.getVideoSource();
            if(imageMode&&video.getAudioFrameCount()!=-1){
                imageMode=false;//图片模式只要一段有视频就当视频模式处理
            }
        }
        // timeScale stays 0 when the first source reports no audio frames, so there is no division
        // by -1 or 0.
        if (videoSource.getAudioFrameCount() > 0) {
            timeScale = videoSource.getVideoDuration() / videoSource.getAudioFrameCount();
        }
        if(timeline.getMusicPartCount()>0){
            hasMusic=true;
        }

        recorder = new FFmpegFrameRecorder(timeline.getSaveVideoPath(), viewWidth, viewHeight);

        // The sample rate stays 44100 unless the first source has audio, in which case that
        // source's own rate and audio grabber are used.
        if(videoSource.getAudioFrameCount()!=-1) {
            sampleRate=videoSource.getAudioSampleRate();
            recorder.setAudioGrabber(videoSource.getAudioGrabber());
        }

        recorder.setSampleRate(sampleRate);

        frameRate = (int) (videoSource.getFrameRate() + 0.5f);
        recorder.setFrameRate((double) frameRate);

        recorder.setVideoBitrate(timeline.getVideoBitrate());

        recorder.setVideoQuality(dpiLevel.quality);// 视频质量
        recorder.setAudioQuality(6.0);// 音频质量
        recorder.start();
    }


    private void onFilterChanged() {

    }



    /**
     * Queues audio until the audio clock reaches 60 ms before start + frames × frameIntervalMs.
     * For example, at 40 ms per frame, with start 0 and 10 frames, it runs while currentTime2/1000
     * is below 340. Video mode re-evaluates the music and queues a type-2 message. Image mode with
     * music seeks the music and queues only if a part covers the time. Otherwise the clock steps
     * forward one frame.
     */
    private void syncAudioFrames(long start, int frames){
        while(running&&currentTime2/1000 < start + frames* frameIntervalMs -60) {
            boolean ok=false;
            if(!imageMode){
                updateAudio(currentTime2/1000);
                queueAudioPadding();
                ok=true;
            }else if(hasMusic){
                seekAudio(currentTime2/1000);
                if(currentAudioPart!=null){//图片模式但是有音乐
                    queueAudioPadding();
                    ok=true;
                }
            }
            if(ok){
                continue;
            }
            // nothing was queued for this slot: step forward one video frame
            if(frameIntervalMs>0){
                currentTime2+=(frameIntervalMs*1000);
            }else{
                break;
            }
        }
    }

    /**
     * Composes one frame into overlayBitmap at the view size. The order is a black fill, an
     * optional background, the fitted and rotated frame after blend and filters, then overlays, so
     * each later layer covers the earlier ones.
     */
    private void drawFrame(Bitmap frameBitmap, int index) {
        if(frameBitmap==null){
            return;
        }
        // overlayBitmap and its canvas are created on first use and reused for every later frame.
        if(overlayBitmap==null){
            this.overlayBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.RGB_565);
            canvas=new Canvas(overlayBitmap);
        }
        canvas.drawColor(Color.BLACK);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
        int viewWidth = canvas.getWidth();
        int viewHeight = canvas.getHeight();
        int frameBitmapWidth=frameBitmap.getWidth();
        int frameBitmapHeight=frameBitmap.getHeight();
        float w1 = frameBitmapWidth;
        float h1 = frameBitmapHeight;
        Matrix matrix = new Matrix();
        float scale;
        int angleCount=videoSource.getVideoRotate()+currentPart.getRotate();
        boolean angle_change;
        // angle_change is true when the total rotation (source plus part) is a multiple of 180.
        // Otherwise width and height are swapped for the fit.
        if(angleCount==0||angleCount%180==0){
            angle_change=true;
        }else{
            angle_change=false;
        }
        if (!angle_change) {
            float temp = w1;
            w1 = h1;
            h1 = temp;
        }

        // For 90 degrees, rotating about the origin moves the image to negative x, and translating
        // by the swapped width w1 brings it back into view.
        if (!angle_change) {
            matrix.postRotate(angleCount);
            matrix.postTranslate(w1, 0);
        }
        // Fits the frame inside the view. For a 1280×720 view and a 640×480 frame, 0.5625 > 0.75
        // is false, so the scale is 720/480 = 1.5. That gives a 960×720 image centred with 160 px
        // on each side.
        scale = 1 / (viewHeight / (float) viewWidth > h1 / w1 ? w1 / viewWidth : h1 / viewHeight);
        matrix.postScale(scale, scale);
        matrix.postTranslate((viewWidth - w1 * scale) / 2,
                (viewHeight - h1 * scale) / 2);

        if (timeline.getVideoScale() !=videoSource.getRate()) {
            final WBImageRes background = timeline.getBackground();
            // A blur background is rebuilt from every frame: scaled to 200×200, blurred with
            // radius 5 and rotated like the frame. Colour and shader backgrounds paint the canvas
            // directly and clear backgroundBitmap. Any other image resource is copied once and
            // reused for as long as it is not recycled.
            if (background instanceof BlurBackgroundRes) {
                final BlurBackgroundRes blurBg = (BlurBackgroundRes) background;
                Bitmap minBmp = BitmapScaler.scale(frameBitmap, 200, 200);
                Bitmap blurBmp = BlurUtil.blur(AppContextHolder.context, minBmp, 5.0f);
                if (minBmp != null && !minBmp.isRecycled()) {
                    minBmp.recycle();
                }
                backgroundBitmap = blurBmp;
                if (!angle_change){//原比例情况，暂时这样处理
                    Matrix m = new Matrix();
                    m.postRotate(angleCount);
                    Bitmap rotaBmp = backgroundBitmap;
                    backgroundBitmap = Bitmap.createBitmap(rotaBmp, 0, 0, rotaBmp.getWidth(), backgroundBitmap.getHeight(), m, true);
                    if (!rotaBmp.isRecycled()){
                        rotaBmp.recycle();
                    }
                }

            } else if (background instanceof ColorBackgroundRes) {
                int color = ((ColorBackgroundRes) background).getColor();
                canvas.drawColor(color);
                backgroundBitmap = null;
            } else if (background instanceof BgShaderColorImageRes) {
                ((BgShaderColorImageRes)background).drawInCanvas(canvas);
                backgroundBitmap = null;
            } else if (backgroundBitmap == null || backgroundBitmap.isRecycled()) {
                backgroundBitmap = background.getLocalImageBitmap().copy(Bitmap.Config.ARGB_8888,true);
            }
        }

        if(backgroundBitmap!=null) {
            drawBitmapFit(canvas, backgroundBitmap);
        }

        // Blend and filters run on the unrotated frame, and the matrix then applies rotation,
        // scale and centring while drawing.
        frameBitmap=applyBlend(frameBitmap,false);
        Bitmap filtered = applyFilterChain(frameBitmap, false);
        canvas.drawBitmap(filtered, matrix, paint);
        drawOverlays(canvas);


    }


    /**
     * Finds the first music track whose range holds time, then the audio part whose running length
     * total covers the offset. With parts of 3000 and 5000 ms and an offset of 4000, the total
     * 3000 falls short and 8000 covers it, so the source seeks to the part start plus 4000 − 3000
     * = 1000. On a new part or a pending seek, it rewinds the old part, attaches the new one with
     * both volumes and queues a refresh.
     */
    private void updateAudio(long time) {
        boolean findPart= false;
        if(timeline.getMusicParts().size()>0){
            for(MusicTrackPart audio:timeline.getMusicParts()){
                if(audio.contains(time)){
                    long offset =time-audio.getStartTime();
                    long partLength=0;
                    for (AudioPart part : audio.getParts()) {
                        partLength+=part.getLengthInTime();
                        if (offset <= (partLength)) {
                            if(seekPending||currentAudioPart!=part){
                                if(currentAudioPart!=null&&currentAudioPart!=part){
                                    currentAudioPart.getAudioSource().seekIfNeeded(currentAudioPart.getStartTime());
                                }
                                currentAudioPart=part;
                                long startTime= currentAudioPart.getStartTime();
                                long oddTime= Math.round(offset-(partLength-currentAudioPart.getLengthInTime()));
                                currentAudioPart.getAudioSource().seekIfNeeded(startTime+oddTime);
                                videoSource.setAudioSource(currentAudioPart.getAudioSource());
                                videoSource.setAudioVolume(timeline.getVideoVolume());
                                currentAudioPart.getAudioSource().setVolume(timeline.getMusicVolume());
                                queueRefresh();
                                seekPending = false;
                            }
                            break;
                        }
                    }
                    // only the first music part covering this time is used
                    findPart =true;
                    break;
                }
            }
        }else if(timeline.getVideoVolume()!=1&&videoSource.getAudioVolume()!=timeline.getVideoVolume()){//没有音乐但它可能是视频音轨
            videoSource.setAudioVolume(timeline.getVideoVolume());
            queueRefresh();
        }
        // When no music covers time, the audio is detached from the source and the last music part
        // is rewound. A refresh is queued only if a source was attached.
        if(!findPart){
            if(videoSource.getCurrentSource()!=null){
                videoSource.setAudioSource(null);
                queueRefresh();
            }
            if(currentAudioPart!=null){
                currentAudioPart.getAudioSource().seekIfNeeded(currentAudioPart.getStartTime());
                currentAudioPart=null;
            }
        }


    }

    /**
     * Queues a type-2 message so the consumer records one audio step, then advances the audio
     * clock by timeScale. put blocks while the single slot is taken.
     */
    private void queueAudioPadding() {
        FrameMessage frameMessage=new FrameMessage();
        frameMessage.type=2;
        try {
            frameQueue.put(frameMessage);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        currentTime2+=timeScale;
    }

    @Override
    public void stop() {
        running = false;
    }

    /**
     * Music lookup for image mode. When isKeepAspectRatio is false it finds the covering part as
     * updateAudio does, and on a change of part it also points the recorder's audio grabber and
     * timeScale at that part's source. Otherwise it repeats the first track's audio part for the
     * whole length.
     */
    public void seekAudio(long time) {
        if(timeline.getMusicParts()!=null) {
            boolean havePart = false;
            time=Math.round(time);
            if(!timeline.isKeepAspectRatio()) {//视频穿插
                for (MusicTrackPart audio : timeline.getMusicParts()) {
                    if (audio.contains(time)) {
                        long offset = time - audio.getStartTime();
                        long partLength = 0;
                        for (AudioPart part : audio.getParts()) {
                            partLength += part.getLengthInTime();
                            if (offset <= (partLength)) {
                                if (currentAudioPart != part) {
                                    currentAudioPart = part;
                                    Log.i("MyData", "nowAudioPart ..");
                                    long startTime = currentAudioPart.getStartTime();
                                    long oddTime = Math.round(offset - (partLength - currentAudioPart.getLengthInTime()));
                                    currentAudioPart.getAudioSource().seekIfNeeded(startTime + oddTime);
                                    AudioSource2 audioSource = currentAudioPart.getAudioSource();
                                    recorder.setAudioGrabber(audioSource.getAudioGrabber());
                                    if (audioSource.getAudioFrameCount() != -1) {
                                        timeScale = audioSource.getDurationMs() / audioSource.getAudioFrameCount();
                                    }
                                }
                                havePart = true;
                                break;
                            }
                        }
                    }
                }
            }else{//累加
                MusicTrackPart audio=timeline.getMusicPart(0);
                if(audio!=null){
                    havePart=true;
                    AudioPart part=audio.getAudioPart();
                    if(part!=currentAudioPart){//到了切换音块的时候了
                        currentAudioPart=part;
                        // oddTime is time modulo the part length: a length of 3000 and time 7500
                        // give 7500 − 3000 × 2 = 1500. The source seeks to its start + 1500, and
                        // audioOffset becomes 6000.
                        long oddTime=(int) (time-(long) currentAudioPart.getLengthInTime()*(int)(time/currentAudioPart.getLengthInTime()));

                        currentAudioPart.getAudioSource().seekIfNeeded(currentAudioPart.getStartTime()+oddTime);
                        audioOffset=(time-oddTime);
                    }
                }

                // Restarts 200 ms before the part ends. With audioOffset 6000 and length 3000,
                // time 8900 gives 2900 > 2800, so the source seeks back to its start and
                // audioOffset becomes 8900.
                if(currentAudioPart!=null&&time-audioOffset>currentAudioPart.getLengthInTime()-200){//恢复到起点
                    currentAudioPart.getAudioSource().seekIfNeeded(currentAudioPart.getStartTime());
                    audioOffset=time;
                }
            }
            if (!havePart) {
                currentAudioPart = null;
            }
        }
    }


    CodingListener listener;
    @Override
    public void start(CodingListener listener) {
        // Starts the producer thread running encodeAllParts and the consumer thread that drains
        // frameQueue into the recorder. The loops of both threads depend on running.
        this.listener=listener;
        running = true;
        videoThread=new Thread(new Runnable() {

            @Override
            public void run() {
                encodeAllParts();
            }
        },"VideoCodeingThread");
        videoThread.setPriority(Thread.MAX_PRIORITY);
        videoThread.start();

        audioThread=new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int encodedCount = 0;
                    while (running) {
                        try {
                            FrameMessage msg=frameQueue.take();
                            if(msg.type==2){
                                recorder.recordAudio();
                            }else if(msg.type==1){
                                FrameMessage message=msg;
                                if(message!=null){
                                    recorder.recordImage(message.data,(long)message.timestamp);
                                    encodedCount++;
                                    if(listener!=null){
                                        final int finalEncodedCount = encodedCount;
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Progress is reported in thousandths: 150 of 300
                                                // frames reports 500.
                                                listener.codingProgress(finalEncodedCount * 1000 / timeline.getFrameCount());
                                            }
                                        });
                                    }

                                }
                            }else if(msg.type==3){
                                // Stops the recorder so the file gets its trailer; release then
                                // clears running, which ends the producer's loops too.
                                release();
                                break;
                            }else if(msg.type==4){
                                // Re-seeks to currentTime. The video frame is currentTime divided
                                // by the frame duration. The audio position uses timeScale when
                                // the source has audio frames, and otherwise the time rounded to
                                // whole ms.
                                videoSource.seekVideo((int) (currentTime / videoSource.getFrameDurationMs()));
                                if(videoSource.getAudioFrameCount()>0){
                                    videoSource.seekAudio((int) (currentTime /timeScale));
                                }else{
                                    videoSource.seekAudio((int) (currentTime+0.5f));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Clearing frees the single slot, so a producer blocked in put can return.
                    frameQueue.clear();
                    // Cancelled by stop(): the recorder is stopped and the unfinished file deleted.
                    if (recorder != null) {
                        release();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });
        audioThread.setPriority(Thread.MAX_PRIORITY);
        audioThread.start();
    }

    /**
     * Applies the part's speed multiple to its source's audio, and queues a refresh so the
     * consumer re-seeks to currentTime.
     */
    public void syncPlaySpeed(){
        MediaPlayerController video=currentPart.getVideoSource();
        if(currentPart.getPlaySpeedMultiple()!=video.getAudioSpeed()){
            video.setAudioSpeed(currentPart.getPlaySpeedMultiple());
            queueRefresh();
        }
    }

    public void queueRefresh() {
        FrameMessage frameMessage=new FrameMessage();
        frameMessage.type=4;
        try {
            frameQueue.put(frameMessage);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops and drops the recorder, then rewinds every distinct video source and the first audio
     * part of every music track to 0. If running is already false, as after stop(), it deletes the
     * output file. Otherwise it posts listener.stop after 3000 ms. running is cleared last, which
     * ends the producer's loops.
     */
    public void release() {
        if (recorder!=null){
            recorder.stop();
            recorder=null;
        }
        EventLogger logger = VideoProject.context;
        if (logger != null) {
            logger.logEvent("Share", "recorder thread", "finish");
        }
        List<MediaPlayerController> sources=new ArrayList<>();
        for(VideoPart part:timeline.getVideoParts()){
            if(sources.indexOf(part.getVideoSource())<0){
                sources.add(part.getVideoSource());
            }
        }
        for(MediaPlayerController source:sources){
            source.seekVideo(0);
            source.seekAudio(0);
        }
        if(timeline.getMusicPartCount()>0) {//还原背景音乐到起点
            for (MusicTrackPart musicTrackPart : timeline.getMusicParts()){
                if(musicTrackPart.getParts()!=null&&musicTrackPart.getParts().size()>0) {
                    musicTrackPart.getParts().get(0).getAudioSource().seekIfNeeded(0L);
                }
            }
        }
        if(!running) {
            File file = new File(timeline.getSaveVideoPath());
            if (file.exists()) {
                file.delete();
            }
        }else{
            if(listener!=null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.stop();
                    }
                }, 3000);
            }
        }
        running=false;
    }
}
