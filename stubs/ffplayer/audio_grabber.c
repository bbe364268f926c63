/*
 * Stand-in for the native library "ffplayer": AudioGrabber's natives (see ffplayer.h).
 * Pipeline: demuxer -> decoder -> atempo / volume / aformat (mono S16 at the source rate) -> FIFO,
 * plus an optional mix partner resampled to this grabber's rate. A read "frame" is 1024 samples.
 */
#include "ffplayer.h"
#include <libavfilter/buffersink.h>
#include <libavfilter/buffersrc.h>

#define AG(name) Java_mobi_alriro_ffplayerlib_core_AudioGrabber_##name

/* Read flags the callers test: 0 more buffered, 1 buffer drained, 3 first read after a seek or a
 * filter change, 4 end of stream, -1 no audio. */
enum { F_MORE = 0, F_DRAINED = 1, F_BOUNDARY = 3, F_END = 4, F_NONE = -1 };

AudioGrabber *ag_open(const char *path) {
    AudioGrabber *g = av_mallocz(sizeof *g);
    if (avformat_open_input(&g->fmt, path, NULL, NULL) < 0 || avformat_find_stream_info(g->fmt, NULL) < 0) {
        ag_free(g);
        return NULL;
    }
    g->path = av_strdup(path);
    g->volume = g->speed = g->graph_speed = 1;
    g->flag = F_NONE;
    g->idx = av_find_best_stream(g->fmt, AVMEDIA_TYPE_AUDIO, -1, -1, NULL, 0);
    if (g->idx < 0) {
        g->frames = -1;
        return g;
    }
    AVStream *st = g->fmt->streams[g->idx];
    g->rate = st->codecpar->sample_rate;
    g->channels = st->codecpar->ch_layout.nb_channels;
    g->duration_us = st->duration > 0 ? av_rescale_q(st->duration, st->time_base, AV_TIME_BASE_Q)
            : g->fmt->duration > 0 ? g->fmt->duration : 0;
    g->frames = (int) ((g->duration_us * g->rate / 1000000 + 1023) / 1024);
    return g;
}

/* (Re)builds the filters with the current speed and volume; buffered samples are dropped. */
static int ag_graph(AudioGrabber *g) {
    char layout[64], args[256], chain[256] = "";
    avfilter_graph_free(&g->graph);
    g->graph = avfilter_graph_alloc();
    AVChannelLayout in = {0};
    if (g->dec->ch_layout.order == AV_CHANNEL_ORDER_UNSPEC)
        av_channel_layout_default(&in, g->dec->ch_layout.nb_channels);
    else
        av_channel_layout_copy(&in, &g->dec->ch_layout);
    av_channel_layout_describe(&in, layout, sizeof layout);
    av_channel_layout_uninit(&in);
    snprintf(args, sizeof args, "time_base=1/%d:sample_rate=%d:sample_fmt=%s:channel_layout=%s",
            g->dec->sample_rate, g->dec->sample_rate, av_get_sample_fmt_name(g->dec->sample_fmt), layout);
    float s = g->speed > 0 ? g->speed : 1;
    for (; s < 0.5f; s /= 0.5f)
        strcat(chain, "atempo=0.5,");
    if (s != 1)
        snprintf(chain + strlen(chain), sizeof chain - strlen(chain), "atempo=%f,", s);
    snprintf(chain + strlen(chain), sizeof chain - strlen(chain),
            "volume=%f,aformat=sample_fmts=s16:sample_rates=%d:channel_layouts=mono", g->volume, g->rate);
    AVFilterInOut *outs = avfilter_inout_alloc(), *ins = avfilter_inout_alloc();
    int r = avfilter_graph_create_filter(&g->src, avfilter_get_by_name("abuffer"), "in", args, NULL, g->graph);
    if (r >= 0)
        r = avfilter_graph_create_filter(&g->sink, avfilter_get_by_name("abuffersink"), "out", NULL, NULL, g->graph);
    if (r >= 0) {
        outs->name = av_strdup("in");
        outs->filter_ctx = g->src;
        ins->name = av_strdup("out");
        ins->filter_ctx = g->sink;
        r = avfilter_graph_parse_ptr(g->graph, chain, &ins, &outs, NULL);
    }
    if (r >= 0)
        r = avfilter_graph_config(g->graph, NULL);
    avfilter_inout_free(&ins);
    avfilter_inout_free(&outs);
    if (r < 0) {
        av_log(NULL, AV_LOG_ERROR, "ffplayer: audio filters for %s: %s\n", g->path, av_err2str(r));
        avfilter_graph_free(&g->graph);
        return r;
    }
    g->graph_speed = g->speed > 0 ? g->speed : 1;
    g->eof = g->dec_eof && av_buffersrc_add_frame(g->src, NULL) < 0;
    av_audio_fifo_reset(g->fifo);
    if (g->mix_fifo)
        av_audio_fifo_reset(g->mix_fifo);
    g->boundary = 1;
    return 0;
}

int ag_start(AudioGrabber *g) {
    if (g->dec || g->idx < 0)
        return g->dec ? 0 : -1;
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
    g->out = av_frame_alloc();
    g->fifo = av_audio_fifo_alloc(AV_SAMPLE_FMT_S16, 1, 4096);
    g->seek_us = AV_NOPTS_VALUE;
    return ag_graph(g);
}

void ag_configure(AudioGrabber *g) {
    if (g->dec)
        ag_graph(g);
}

/* Positions at ms from the stream start; the samples before it are dropped after decoding. */
void ag_seek(AudioGrabber *g, int64_t ms) {
    if (ag_start(g) < 0)
        return;
    AVStream *st = g->fmt->streams[g->idx];
    int64_t start = st->start_time == AV_NOPTS_VALUE ? 0 : st->start_time;
    int64_t ts = start + av_rescale_q(ms * 1000, AV_TIME_BASE_Q, st->time_base);
    if (av_seek_frame(g->fmt, g->idx, ts, AVSEEK_FLAG_BACKWARD) < 0)
        av_seek_frame(g->fmt, g->idx, start, AVSEEK_FLAG_BACKWARD);
    avcodec_flush_buffers(g->dec);
    g->dec_eof = 0;
    g->skip = 0;
    g->seek_us = ms * 1000;
    ag_graph(g);
}

static void ag_push(AudioGrabber *g, AVFrame *f) {
    AVStream *st = g->fmt->streams[g->idx];
    int64_t start = st->start_time == AV_NOPTS_VALUE ? 0 : st->start_time, ts = f->best_effort_timestamp;
    /* the encoder's padding after the stream's end is cut off */
    if (ts != AV_NOPTS_VALUE && st->duration > 0) {
        int64_t left = av_rescale_q(start + st->duration - ts, st->time_base, (AVRational) {1, f->sample_rate});
        if (left < f->nb_samples)
            f->nb_samples = left > 0 ? (int) left : 0;
    }
    if (g->seek_us != AV_NOPTS_VALUE && ts != AV_NOPTS_VALUE) {
        double t = (ts - start) * av_q2d(st->time_base);
        g->skip = llround((g->seek_us / 1e6 - t) * g->rate / g->graph_speed);
        if (g->skip < 0)
            g->skip = 0;
        g->seek_us = AV_NOPTS_VALUE;
    }
    if (f->ch_layout.order == AV_CHANNEL_ORDER_UNSPEC) {
        int n = f->ch_layout.nb_channels;
        av_channel_layout_uninit(&f->ch_layout);
        av_channel_layout_default(&f->ch_layout, n);
    }
    f->pts = g->in_pts;
    g->in_pts += f->nb_samples;
    if (!f->nb_samples || av_buffersrc_add_frame(g->src, f) < 0)
        av_frame_unref(f);
}

/* Decodes one packet and moves what the filters give into the FIFO. */
static void ag_step(AudioGrabber *g) {
    if (!g->dec_eof) {
        int r;
        while ((r = av_read_frame(g->fmt, g->pkt)) >= 0 && g->pkt->stream_index != g->idx)
            av_packet_unref(g->pkt);
        avcodec_send_packet(g->dec, r >= 0 ? g->pkt : NULL);
        av_packet_unref(g->pkt);
        while ((r = avcodec_receive_frame(g->dec, g->frame)) == 0)
            ag_push(g, g->frame);
        if (r == AVERROR_EOF) {
            g->dec_eof = 1;
            g->eof = av_buffersrc_add_frame(g->src, NULL) < 0;
        }
    }
    int r;
    while ((r = av_buffersink_get_frame(g->sink, g->out)) >= 0) {
        int n = g->out->nb_samples, off = g->skip < n ? (int) g->skip : n;
        g->skip -= off;
        uint8_t *p = g->out->data[0] + 2 * off;
        av_audio_fifo_write(g->fifo, (void **) &p, n - off);
        av_frame_unref(g->out);
    }
    if (r == AVERROR_EOF || g->dec_eof)
        g->eof = 1;
}

/* Up to n samples of this grabber's own sound; fewer only at the end. */
int ag_pull(AudioGrabber *g, int16_t *dst, int n) {
    if (!g->graph)
        return 0;
    while (av_audio_fifo_size(g->fifo) < n && !g->eof)
        ag_step(g);
    return av_audio_fifo_read(g->fifo, (void **) &dst, n);
}

/* Adds k samples of the partner, resampled to this grabber's rate, with clipping. */
static void ag_mix(AudioGrabber *g, AudioGrabber *p, int16_t *dst, int k) {
    if (!p->graph || p->rate <= 0)
        return;
    if (!g->mix_swr || g->mix_rate != p->rate) {
        swr_free(&g->mix_swr);
        swr_alloc_set_opts2(&g->mix_swr, &mono, AV_SAMPLE_FMT_S16, g->rate, &mono, AV_SAMPLE_FMT_S16, p->rate, 0, NULL);
        if (swr_init(g->mix_swr) < 0)
            return;
        g->mix_rate = p->rate;
    }
    if (!g->mix_fifo)
        g->mix_fifo = av_audio_fifo_alloc(AV_SAMPLE_FMT_S16, 1, 4096);
    int16_t in[1024];
    while (av_audio_fifo_size(g->mix_fifo) < k) {
        int got = ag_pull(p, in, 1024);
        if (got <= 0)
            break;
        int max = swr_get_out_samples(g->mix_swr, got);
        uint8_t *out = av_malloc(2 * max);
        const uint8_t *src = (const uint8_t *) in;
        int m = swr_convert(g->mix_swr, &out, max, &src, got);
        if (m > 0)
            av_audio_fifo_write(g->mix_fifo, (void **) &out, m);
        av_free(out);
    }
    int16_t *add = av_malloc(2 * k);
    int m = av_audio_fifo_read(g->mix_fifo, (void **) &add, k);
    for (int i = 0; i < m; i++)
        dst[i] = av_clip_int16(dst[i] + add[i]);
    av_free(add);
}

/* A read as the Java side sees it: own sound plus the partner's, and the flag after it. */
int ag_read(AudioGrabber *g, int16_t *dst, int n) {
    int k = ag_pull(g, dst, n);
    AudioGrabber *p = g->mix > 0 ? handle_get(H_AUDIO, g->mix) : NULL;
    if (k > 0 && p && p != g)
        ag_mix(g, p, dst, k);
    g->last = k;
    if (!g->graph)
        g->flag = F_NONE;
    else if (k < n)
        g->flag = F_END;
    else if (g->boundary)
        g->flag = F_BOUNDARY;
    else
        g->flag = av_audio_fifo_size(g->fifo) >= n ? F_MORE : F_DRAINED;
    if (k > 0)
        g->boundary = 0;
    return k;
}

void ag_free(AudioGrabber *g) {
    avfilter_graph_free(&g->graph);
    avcodec_free_context(&g->dec);
    avformat_close_input(&g->fmt);
    av_packet_free(&g->pkt);
    av_frame_free(&g->frame);
    av_frame_free(&g->out);
    if (g->fifo)
        av_audio_fifo_free(g->fifo);
    if (g->mix_fifo)
        av_audio_fifo_free(g->mix_fifo);
    swr_free(&g->mix_swr);
    av_free(g->path);
    av_free(g);
}

static jbyteArray to_java(JNIEnv *env, const int16_t *s, int k) {
    if (k <= 0)
        return NULL;
    jbyteArray a = (*env)->NewByteArray(env, 2 * k);
    if (a)
        (*env)->SetByteArrayRegion(env, a, 0, 2 * k, (const jbyte *) s);
    return a;
}

#define LOCKED(h) \
    pthread_mutex_lock(&g_lock); \
    AudioGrabber *g = handle_get(H_AUDIO, h);
#define UNLOCK pthread_mutex_unlock(&g_lock)

JNIEXPORT jint JNICALL AG(jniCreateDefault)(JNIEnv *env, jobject self, jstring filename) {
    if (!filename)
        return 0;
    const char *path = (*env)->GetStringUTFChars(env, filename, NULL);
    AudioGrabber *g = ag_open(path);
    (*env)->ReleaseStringUTFChars(env, filename, path);
    return g ? handle_new(H_AUDIO, g) : 0;
}

JNIEXPORT void JNICALL AG(jniRelease)(JNIEnv *env, jobject self, jint h) {
    pthread_mutex_lock(&g_lock);
    AudioGrabber *g = handle_take(H_AUDIO, h);
    if (g)
        ag_free(g);
    UNLOCK;
}

JNIEXPORT void JNICALL AG(jniSetMixAudio)(JNIEnv *env, jobject self, jint h, jint h2) {
    LOCKED(h)
    if (g && g->mix != h2) {
        g->mix = h2;
        swr_free(&g->mix_swr);
        if (g->mix_fifo)
            av_audio_fifo_reset(g->mix_fifo);
    }
    UNLOCK;
}

JNIEXPORT void JNICALL AG(jniStartUnsafe)(JNIEnv *env, jobject self, jint h) {
    LOCKED(h)
    if (g)
        ag_start(g);
    UNLOCK;
}

JNIEXPORT jbyteArray JNICALL AG(jniReadSample)(JNIEnv *env, jobject self, jint h) {
    LOCKED(h)
    jbyteArray a = NULL;
    if (g && g->graph) {
        while (!av_audio_fifo_size(g->fifo) && !g->eof)
            ag_step(g);
        int k = av_audio_fifo_size(g->fifo);
        int16_t *s = av_malloc(2 * k + 2);
        a = to_java(env, s, av_audio_fifo_read(g->fifo, (void **) &s, k));
        av_free(s);
    }
    UNLOCK;
    return a;
}

JNIEXPORT jbyteArray JNICALL AG(jniReadSampleFromFifo)(JNIEnv *env, jobject self, jint h, jint size) {
    LOCKED(h)
    jbyteArray a = NULL;
    if (g && size > 0) {
        int16_t *s = av_malloc(2 * size);
        a = to_java(env, s, ag_read(g, s, size));
        av_free(s);
    }
    UNLOCK;
    return a;
}

#define GETTER(type, name, expr, none) \
    JNIEXPORT type JNICALL AG(name)(JNIEnv *env, jobject self, jint h) { \
        LOCKED(h) \
        type v = g ? (expr) : none; \
        UNLOCK; \
        return v; \
    }
GETTER(jint, jniGetLengthInSamples, g->frames, -1)
GETTER(jint, jniGetReadFifoSampleSize, g->last, 0)
GETTER(jint, jniGetReadSampleFifoFlag, g->flag, -1)
GETTER(jfloat, jniGetVolume, g->volume, 0)
GETTER(jlong, jniGetLengthInTime, g->duration_us, 0)
GETTER(jint, jniGetAudioChannels, g->channels, 0)
GETTER(jint, jniGetSampleRate, g->rate, 0)
GETTER(jfloat, jniGetAudioSpeed, g->speed, 0)

JNIEXPORT void JNICALL AG(jniSetVolume)(JNIEnv *env, jobject self, jint h, jfloat v) {
    LOCKED(h)
    if (g)
        g->volume = v;
    UNLOCK;
}

JNIEXPORT void JNICALL AG(jniSetAudioSpeed)(JNIEnv *env, jobject self, jint h, jfloat s) {
    LOCKED(h)
    if (g)
        g->speed = s;
    UNLOCK;
}

JNIEXPORT void JNICALL AG(jniConfigureFilters)(JNIEnv *env, jobject self, jint h) {
    LOCKED(h)
    if (g)
        ag_configure(g);
    UNLOCK;
}

JNIEXPORT void JNICALL AG(jniSetTimestamp)(JNIEnv *env, jobject self, jint h, jlong ms) {
    LOCKED(h)
    if (g)
        ag_seek(g, ms);
    UNLOCK;
}
