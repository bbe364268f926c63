/*
 * Stand-in for the native library "ffplayer": FFmpegFrameRecorder's natives (see ffplayer.h).
 * One recorder at a time (the Java object holds no handle): H.264 (or MPEG-4) video from RGB565
 * frames, AAC (MP3 for .mp3) audio pulled from an AudioGrabber or the reverse engine.
 */
#include "ffplayer.h"
#include <libavutil/opt.h>

#define FR(name) Java_mobi_alriro_ffplayerlib_core_FFmpegFrameRecorder_##name

static struct {
    char *path;
    int width, height, rate, bitrate, grabber;
    double fps, video_quality, audio_quality;
    AVFormatContext *oc;
    AVCodecContext *venc, *aenc;
    AVStream *vst, *ast;
    AVFrame *vframe, *aframe;
    AVPacket *pkt;
    struct SwsContext *sws;
    SwrContext *swr;
    AVAudioFifo *fifo;
    int swr_rate, failed;
    int64_t last_pts, audio_pts, audio_frames;
} R;

static int encode(AVCodecContext *c, AVStream *st, AVFrame *f) {
    int r = avcodec_send_frame(c, f);
    while (r >= 0 && (r = avcodec_receive_packet(c, R.pkt)) >= 0) {
        if (R.pkt->duration <= 0 && c == R.venc)
            R.pkt->duration = 1;
        av_packet_rescale_ts(R.pkt, c->time_base, st->time_base);
        R.pkt->stream_index = st->index;
        r = av_interleaved_write_frame(R.oc, R.pkt);
    }
    return r == AVERROR(EAGAIN) || r == AVERROR_EOF ? 0 : r;
}

/* Encodes every whole audio frame in the FIFO; with flush, the rest padded with silence. */
static void encode_audio(int flush) {
    int fs = R.aenc->frame_size > 0 ? R.aenc->frame_size : 1024;
    while (av_audio_fifo_size(R.fifo) >= fs || (flush && av_audio_fifo_size(R.fifo) > 0)) {
        AVFrame *f = R.aframe;
        if (av_frame_make_writable(f) < 0)
            return;
        int n = av_audio_fifo_read(R.fifo, (void **) f->data, fs);
        av_samples_set_silence(f->data, n, fs - n, 1, R.aenc->sample_fmt);
        f->pts = R.audio_pts;
        R.audio_pts += fs;
        R.audio_frames++;
        encode(R.aenc, R.ast, f);
    }
}

/* Mono S16 samples at in_rate (NULL: silence) into the audio encoder. */
static void push_audio(const int16_t *s, int n, int in_rate) {
    if (!R.aenc || n <= 0 || in_rate <= 0)
        return;
    if (!R.swr || R.swr_rate != in_rate) {
        swr_free(&R.swr);
        swr_alloc_set_opts2(&R.swr, &mono, R.aenc->sample_fmt, R.rate, &mono, AV_SAMPLE_FMT_S16, in_rate, 0, NULL);
        if (swr_init(R.swr) < 0) {
            swr_free(&R.swr);
            return;
        }
        R.swr_rate = in_rate;
    }
    int16_t *silence = s ? NULL : av_mallocz(2 * n);
    const uint8_t *in = (const uint8_t *) (s ? s : silence);
    int max = swr_get_out_samples(R.swr, n);
    uint8_t *out;
    if (av_samples_alloc(&out, NULL, 1, max, R.aenc->sample_fmt, 0) >= 0) {
        int m = swr_convert(R.swr, &out, max, &in, n);
        if (m > 0)
            av_audio_fifo_write(R.fifo, (void **) &out, m);
        av_freep(&out);
    }
    av_free(silence);
    encode_audio(0);
}

/* One slot: one 1024-sample frame of the attached grabber's source, which its tempo makes
 * 1024 / speed samples, as the callers count slots in source time (silence past its end or
 * without one). */
static int record_from_grabber(void) {
    AudioGrabber *g = handle_get(H_AUDIO, R.grabber);
    if (!g || g->rate <= 0) {
        push_audio(NULL, 1024, R.rate);
        return 0;
    }
    int16_t s[4096] = {0};
    int n = (int) lrintf(1024 / g->graph_speed);
    if (n > 4096)
        n = 4096;
    ag_read(g, s, n);
    push_audio(s, n, g->rate);
    return 1;
}

static void close_recorder(void) {
    if (R.oc && !R.failed) {
        if (R.aenc) {
            encode_audio(1);
            encode(R.aenc, R.ast, NULL);
        }
        if (R.venc)
            encode(R.venc, R.vst, NULL);
        av_write_trailer(R.oc);
    }
    if (R.oc && !(R.oc->oformat->flags & AVFMT_NOFILE))
        avio_closep(&R.oc->pb);
    avformat_free_context(R.oc);
    R.oc = NULL;
    avcodec_free_context(&R.venc);
    avcodec_free_context(&R.aenc);
    av_frame_free(&R.vframe);
    av_frame_free(&R.aframe);
    av_packet_free(&R.pkt);
    sws_freeContext(R.sws);
    R.sws = NULL;
    swr_free(&R.swr);
    if (R.fifo)
        av_audio_fifo_free(R.fifo);
    R.fifo = NULL;
}

static int open_video(void) {
    const AVCodec *c = avcodec_find_encoder_by_name("libx264");
    int x264 = c != NULL, fps = (int) lround(R.fps > 0 ? R.fps : 30);
    if (!c)
        c = avcodec_find_encoder(AV_CODEC_ID_MPEG4);
    if (!c || !(R.venc = avcodec_alloc_context3(c)))
        return -1;
    R.venc->width = R.width;
    R.venc->height = R.height;
    R.venc->time_base = (AVRational) {1, fps};
    R.venc->framerate = (AVRational) {fps, 1};
    R.venc->gop_size = fps;
    R.venc->pix_fmt = AV_PIX_FMT_YUV420P;
    if (R.bitrate > 0)
        R.venc->bit_rate = R.bitrate;
    else if (x264)
        av_opt_set_double(R.venc->priv_data, "crf", R.video_quality > 0 && R.video_quality <= 51 ? R.video_quality : 23, 0);
    else
        R.venc->bit_rate = (int64_t) R.width * R.height * fps / 4;
    if (x264)
        av_opt_set(R.venc->priv_data, "preset", "veryfast", 0);
    if (R.oc->oformat->flags & AVFMT_GLOBALHEADER)
        R.venc->flags |= AV_CODEC_FLAG_GLOBAL_HEADER;
    if (avcodec_open2(R.venc, c, NULL) < 0 || !(R.vst = avformat_new_stream(R.oc, NULL)))
        return -1;
    avcodec_parameters_from_context(R.vst->codecpar, R.venc);
    R.vst->time_base = R.venc->time_base;
    R.vframe = av_frame_alloc();
    R.vframe->format = AV_PIX_FMT_YUV420P;
    R.vframe->width = R.width;
    R.vframe->height = R.height;
    return av_frame_get_buffer(R.vframe, 0);
}

static int open_audio(void) {
    const AVCodec *c = avcodec_find_encoder(R.oc->oformat->audio_codec);
    if (!c)
        c = avcodec_find_encoder(AV_CODEC_ID_AAC);
    if (!c || !(R.aenc = avcodec_alloc_context3(c)))
        return -1;
    R.aenc->sample_fmt = c->sample_fmts ? c->sample_fmts[0] : AV_SAMPLE_FMT_FLTP;
    R.aenc->sample_rate = R.rate;
    av_channel_layout_copy(&R.aenc->ch_layout, &mono);
    R.aenc->bit_rate = R.audio_quality >= 1000 ? (int64_t) R.audio_quality : 128000;
    R.aenc->time_base = (AVRational) {1, R.rate};
    if (R.oc->oformat->flags & AVFMT_GLOBALHEADER)
        R.aenc->flags |= AV_CODEC_FLAG_GLOBAL_HEADER;
    if (avcodec_open2(R.aenc, c, NULL) < 0 || !(R.ast = avformat_new_stream(R.oc, NULL)))
        return -1;
    avcodec_parameters_from_context(R.ast->codecpar, R.aenc);
    R.ast->time_base = R.aenc->time_base;
    R.fifo = av_audio_fifo_alloc(R.aenc->sample_fmt, 1, 4096);
    R.aframe = av_frame_alloc();
    R.aframe->format = R.aenc->sample_fmt;
    R.aframe->sample_rate = R.rate;
    R.aframe->nb_samples = R.aenc->frame_size > 0 ? R.aenc->frame_size : 1024;
    av_channel_layout_copy(&R.aframe->ch_layout, &mono);
    return av_frame_get_buffer(R.aframe, 0);
}

#define ENTRY pthread_mutex_lock(&g_lock);
#define LEAVE pthread_mutex_unlock(&g_lock);

JNIEXPORT void JNICALL FR(jniSetVideoPath)(JNIEnv *env, jobject self, jstring path) {
    ENTRY
    close_recorder();
    av_freep(&R.path);
    R.width = R.height = R.bitrate = R.grabber = 0;
    R.fps = 30;
    R.rate = 44100;
    R.video_quality = R.audio_quality = 0;
    if (path) {
        const char *s = (*env)->GetStringUTFChars(env, path, NULL);
        R.path = av_strdup(s);
        (*env)->ReleaseStringUTFChars(env, path, s);
    }
    LEAVE
}

#define SETTER(name, jtype, field) \
    JNIEXPORT void JNICALL FR(name)(JNIEnv *env, jobject self, jtype v) { \
        ENTRY R.field = v; LEAVE \
    }
SETTER(jniSetImageWidth, jint, width)
SETTER(jniSetImageHeight, jint, height)
SETTER(jniSetAudioGrabber, jint, grabber)
SETTER(jniSetFrameRate, jdouble, fps)
SETTER(jniSetVideoQuality, jdouble, video_quality)
SETTER(jniSetVideoBitrate, jint, bitrate)
SETTER(jniSetAudioQuality, jdouble, audio_quality)
SETTER(jniSetSampleRate, jint, rate)

JNIEXPORT void JNICALL FR(jniStartUnsafe)(JNIEnv *env, jobject self) {
    ENTRY
    if (R.path && !R.oc) {
        if (R.rate <= 0)
            R.rate = 44100;
        R.last_pts = -1;
        R.audio_pts = R.audio_frames = 0;
        R.failed = 1;
        R.pkt = av_packet_alloc();
        if (avformat_alloc_output_context2(&R.oc, NULL, NULL, R.path) < 0)
            avformat_alloc_output_context2(&R.oc, NULL, "mp4", R.path);
        if (R.oc && (R.width <= 0 || R.height <= 0 || open_video() >= 0) && open_audio() >= 0
                && avio_open(&R.oc->pb, R.path, AVIO_FLAG_WRITE) >= 0 && avformat_write_header(R.oc, NULL) >= 0)
            R.failed = 0;
        else
            av_log(NULL, AV_LOG_ERROR, "ffplayer: cannot record %s\n", R.path);
    }
    LEAVE
}

JNIEXPORT jboolean JNICALL FR(jniRecordImageTimestamp)(JNIEnv *env, jobject self, jbyteArray frame, jlong pts) {
    ENTRY
    int ok = 1;
    if (R.oc && !R.failed && R.venc && frame && pts > R.last_pts) {
        int size = R.width * R.height * 2, len = (*env)->GetArrayLength(env, frame);
        uint8_t *rgb = av_mallocz(size);
        (*env)->GetByteArrayRegion(env, frame, 0, len < size ? len : size, (jbyte *) rgb);
        const uint8_t *src[4] = {rgb};
        int stride[4] = {R.width * 2};
        R.sws = sws_getCachedContext(R.sws, R.width, R.height, AV_PIX_FMT_RGB565LE, R.width, R.height,
                AV_PIX_FMT_YUV420P, SWS_BILINEAR, NULL, NULL, NULL);
        ok = R.sws && av_frame_make_writable(R.vframe) >= 0
                && sws_scale(R.sws, src, stride, 0, R.height, R.vframe->data, R.vframe->linesize) > 0;
        av_free(rgb);
        if (ok) {
            R.vframe->pts = R.last_pts = pts;
            ok = encode(R.venc, R.vst, R.vframe) >= 0;
        }
    }
    LEAVE
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL FR(jniRecordAudioFromAudioGrabber)(JNIEnv *env, jobject self) {
    ENTRY
    if (R.oc && !R.failed)
        record_from_grabber();
    LEAVE
}

/* A pending chunk of reversed audio if there is one (returns the frames it made), else one slot
 * from the grabber (1), else nothing (0). */
JNIEXPORT jint JNICALL FR(jniRecordAudioReverseData)(JNIEnv *env, jobject self) {
    ENTRY
    int n = 0, rate;
    int16_t *s;
    if (R.oc && !R.failed) {
        int k = rv_pop_chunk(&s, &rate);
        if (k > 0) {
            int64_t before = R.audio_frames;
            push_audio(s, k, rate);
            n = (int) (R.audio_frames - before);
            av_free(s);
        } else if (handle_get(H_AUDIO, R.grabber)) {
            n = record_from_grabber();
        }
    }
    LEAVE
    return n;
}

JNIEXPORT void JNICALL FR(jniStop)(JNIEnv *env, jobject self) {
    ENTRY
    close_recorder();
    LEAVE
}
