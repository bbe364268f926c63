/* Stand-in for the native library "ffplayer": VideoGrabber's natives (see ffplayer.h). */
#include "ffplayer.h"
#include <libavutil/display.h>

#define VG(name) Java_mobi_alriro_ffplayerlib_core_VideoGrabber_##name

VideoGrabber *vg_open(const char *path) {
    VideoGrabber *g = av_mallocz(sizeof *g);
    if (avformat_open_input(&g->fmt, path, NULL, NULL) < 0 || avformat_find_stream_info(g->fmt, NULL) < 0
            || (g->idx = av_find_best_stream(g->fmt, AVMEDIA_TYPE_VIDEO, -1, -1, NULL, 0)) < 0) {
        vg_free(g);
        return NULL;
    }
    AVStream *st = g->fmt->streams[g->idx];
    g->path = av_strdup(path);
    g->width = st->codecpar->width;
    g->height = st->codecpar->height;
    g->linesize = FFALIGN(g->width, 16);
    AVRational r = av_guess_frame_rate(g->fmt, st, NULL);
    g->fps = r.num > 0 && r.den > 0 ? av_q2d(r) : 25;
    g->duration_us = g->fmt->duration > 0 ? g->fmt->duration
            : st->duration > 0 ? av_rescale_q(st->duration, st->time_base, AV_TIME_BASE_Q) : 0;
    g->frames = st->nb_frames > 0 ? (int) st->nb_frames : (int) llround(g->duration_us * g->fps / 1e6);
    const int32_t *matrix = (const int32_t *) av_stream_get_side_data(st, AV_PKT_DATA_DISPLAYMATRIX, NULL);
    if (matrix) {
        int deg = (int) lround(-av_display_rotation_get(matrix) / 90.0) * 90 % 360;
        g->rotate = deg < 0 ? deg + 360 : deg;
    }
    return g;
}

int vg_start(VideoGrabber *g) {
    if (g->dec)
        return 0;
    AVStream *st = g->fmt->streams[g->idx];
    const AVCodec *codec = avcodec_find_decoder(st->codecpar->codec_id);
    if (!codec || !(g->dec = avcodec_alloc_context3(codec)))
        return -1;
    avcodec_parameters_to_context(g->dec, st->codecpar);
    g->dec->pkt_timebase = st->time_base;
    if (avcodec_open2(g->dec, codec, NULL) < 0) {
        avcodec_free_context(&g->dec);
        return -1;
    }
    g->pkt = av_packet_alloc();
    g->frame = av_frame_alloc();
    return 0;
}

/* The next decoded frame (the one a seek left held first), or NULL at the end. */
AVFrame *vg_next(VideoGrabber *g) {
    if (vg_start(g) < 0)
        return NULL;
    if (g->held) {
        g->held = 0;
        return g->frame;
    }
    for (;;) {
        int r = avcodec_receive_frame(g->dec, g->frame);
        if (r == 0)
            return g->frame;
        if (r != AVERROR(EAGAIN))
            return NULL;
        if (av_read_frame(g->fmt, g->pkt) < 0) {
            avcodec_send_packet(g->dec, NULL);
            continue;
        }
        if (g->pkt->stream_index == g->idx)
            avcodec_send_packet(g->dec, g->pkt);
        av_packet_unref(g->pkt);
    }
}

/* Frame n is the first one at or after start + n / fps; it is held for the next read. A picture is
 * not sought (after a seek the image2 demuxer reads nothing more): the one decoded last, or else
 * the next, is held. */
void vg_seek(VideoGrabber *g, int n) {
    if (vg_start(g) < 0)
        return;
    if (g->frames <= 1 && (g->frame->data[0] || vg_next(g))) {
        g->held = 1;
        return;
    }
    if (n >= g->frames)
        n = g->frames - 1;
    if (n < 0)
        n = 0;
    AVStream *st = g->fmt->streams[g->idx];
    double tb = av_q2d(st->time_base);
    int64_t start = st->start_time == AV_NOPTS_VALUE ? 0 : st->start_time;
    int64_t target = start + llround(n / g->fps / tb), half = llround(0.5 / g->fps / tb);
    if (av_seek_frame(g->fmt, g->idx, target, AVSEEK_FLAG_BACKWARD) < 0)
        av_seek_frame(g->fmt, g->idx, start, AVSEEK_FLAG_BACKWARD);
    avcodec_flush_buffers(g->dec);
    g->held = 0;
    AVFrame *f;
    while ((f = vg_next(g))) {
        int64_t ts = f->best_effort_timestamp;
        if (ts == AV_NOPTS_VALUE || ts >= target - half) {
            g->held = 1;
            break;
        }
    }
}

/* Converts to I420 at the coded size, Y stride linesize (see i420_put). */
void vg_yuv(VideoGrabber *g, AVFrame *f, uint8_t *dst) {
    int ls = g->linesize, h = g->height;
    uint8_t *planes[4] = {dst, dst + ls * h, dst + ls * h + (ls / 2) * ((h + 1) / 2), NULL};
    int strides[4] = {ls, ls / 2, ls / 2, 0};
    g->sws_yuv = sws_getCachedContext(g->sws_yuv, f->width, f->height, f->format, g->width, h,
            AV_PIX_FMT_YUV420P, SWS_BILINEAR, NULL, NULL, NULL);
    if (g->sws_yuv)
        sws_scale(g->sws_yuv, (const uint8_t *const *) f->data, f->linesize, 0, f->height, planes, strides);
}

void vg_free(VideoGrabber *g) {
    avcodec_free_context(&g->dec);
    avformat_close_input(&g->fmt);
    av_packet_free(&g->pkt);
    av_frame_free(&g->frame);
    sws_freeContext(g->sws_rgb);
    sws_freeContext(g->sws_yuv);
    av_free(g->path);
    av_free(g);
}

JNIEXPORT jint JNICALL VG(jniCreateDefault)(JNIEnv *env, jobject self, jstring filename) {
    if (!filename)
        return 0;
    const char *path = (*env)->GetStringUTFChars(env, filename, NULL);
    VideoGrabber *g = vg_open(path);
    (*env)->ReleaseStringUTFChars(env, filename, path);
    return g ? handle_new(H_VIDEO, g) : 0;
}

#define GETTER(type, name, expr) \
    JNIEXPORT type JNICALL VG(name)(JNIEnv *env, jobject self, jint h) { \
        VideoGrabber *g = handle_get(H_VIDEO, h); \
        return g ? (expr) : 0; \
    }
GETTER(jdouble, jniGetFrameRate, g->fps)
GETTER(jint, jniGetImageHeight, g->height)
GETTER(jint, jniGetImageWidth, g->width)
GETTER(jint, jniGetLengthInFrames, g->frames)
GETTER(jlong, jniGetLengthInTime, g->duration_us)
GETTER(jint, jniGetLineSizeWidth, g->linesize)
GETTER(jint, jniGetVideoRotate, g->rotate)

JNIEXPORT void JNICALL VG(jniRelease)(JNIEnv *env, jobject self, jint h) {
    VideoGrabber *g = handle_take(H_VIDEO, h);
    if (g)
        vg_free(g);
}

JNIEXPORT void JNICALL VG(jniSkipFrame)(JNIEnv *env, jobject self, jint h) {
    VideoGrabber *g = handle_get(H_VIDEO, h);
    if (g)
        vg_next(g);
}

JNIEXPORT void JNICALL VG(jniStartUnsafe)(JNIEnv *env, jobject self, jint h) {
    VideoGrabber *g = handle_get(H_VIDEO, h);
    if (g)
        vg_start(g);
}

JNIEXPORT void JNICALL VG(jniSetFrameNumber)(JNIEnv *env, jobject self, jint h, jint n) {
    VideoGrabber *g = handle_get(H_VIDEO, h);
    if (g)
        vg_seek(g, n);
}

/* RGB565 little-endian, stride width * 2, the layout of an Android RGB_565 bitmap's buffer. sws_scale
 * writes whole blocks of 16 pixels (past a row's end when the width is not a multiple of 16, and it
 * leaves pixels out when the stride cannot take them), so it converts into rows of a 64-byte stride,
 * copied row by row. */
JNIEXPORT void JNICALL VG(jniReadFrameToArray)(JNIEnv *env, jobject self, jint h, jbyteArray rgb) {
    VideoGrabber *g = handle_get(H_VIDEO, h);
    AVFrame *f = g ? vg_next(g) : NULL;
    if (!f || !rgb)
        return;
    int row = g->width * 2, ls = FFALIGN(row, 64), len = (*env)->GetArrayLength(env, rgb);
    uint8_t *buf = av_malloc(ls * g->height);
    uint8_t *dst[4] = {buf};
    int stride[4] = {ls};
    g->sws_rgb = sws_getCachedContext(g->sws_rgb, f->width, f->height, f->format, g->width, g->height,
            AV_PIX_FMT_RGB565LE, SWS_BILINEAR, NULL, NULL, NULL);
    if (g->sws_rgb && sws_scale(g->sws_rgb, (const uint8_t *const *) f->data, f->linesize, 0, f->height, dst, stride) > 0)
        for (int y = 0; y < g->height && y * row < len; y++)
            (*env)->SetByteArrayRegion(env, rgb, y * row, len - y * row < row ? len - y * row : row, (const jbyte *) buf + y * ls);
    av_free(buf);
}

JNIEXPORT void JNICALL VG(jniReadFrameYUV)(JNIEnv *env, jobject self, jint h, jobjectArray planes) {
    VideoGrabber *g = handle_get(H_VIDEO, h);
    AVFrame *f = g ? vg_next(g) : NULL;
    if (!f)
        return;
    uint8_t *buf = av_malloc(i420_size(g->linesize, g->height));
    vg_yuv(g, f, buf);
    i420_put(env, planes, buf, g->linesize, g->height);
    av_free(buf);
}
