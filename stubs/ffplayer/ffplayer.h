/*
 * Stand-in for the native library "ffplayer" (libffplayer.so) that
 * mobi.alriro.ffplayerlib.core.VideoGrabber, AudioGrabber, FFmpegFrameRecorder and
 * mobi.alriro.ffplayerlib.tools.VideoReverse load. Written for this project from what its Java
 * callers expect; the decoding, filtering and encoding are done by Debian's FFmpeg 5.1 libraries.
 * Only the native methods that the Java side declares are here.
 */
#ifndef FFPLAYER_H
#define FFPLAYER_H
#define _GNU_SOURCE

#include <jni.h>
#include <pthread.h>
#include <libavcodec/avcodec.h>
#include <libavfilter/avfilter.h>
#include <libavformat/avformat.h>
#include <libavutil/audio_fifo.h>
#include <libswresample/swresample.h>
#include <libswscale/swscale.h>

extern AVChannelLayout mono;

/* Handles are Java ints > 0, never reused. */
enum { H_VIDEO = 1, H_AUDIO = 2 };

/* Guards the handle table, every audio grabber and the recorder (they read each other). */
extern pthread_mutex_t g_lock;
int handle_new(int type, void *p);
void *handle_get(int type, int h);
void *handle_take(int type, int h);

/* Planes of an I420 picture: Y with stride ls, U and V with stride ls/2. */
int i420_size(int ls, int h);
void i420_put(JNIEnv *env, jobjectArray planes, const uint8_t *buf, int ls, int h);

typedef struct VideoGrabber {
    char *path;
    AVFormatContext *fmt;
    AVCodecContext *dec;
    AVPacket *pkt;
    AVFrame *frame;
    int idx, held;
    int width, height, linesize, rotate, frames;
    double fps;
    int64_t duration_us;
    struct SwsContext *sws_rgb, *sws_yuv;
} VideoGrabber;

VideoGrabber *vg_open(const char *path);
int vg_start(VideoGrabber *g);
AVFrame *vg_next(VideoGrabber *g);
void vg_seek(VideoGrabber *g, int n);
void vg_yuv(VideoGrabber *g, AVFrame *f, uint8_t *dst);
void vg_free(VideoGrabber *g);

typedef struct AudioGrabber {
    char *path;
    AVFormatContext *fmt;
    AVCodecContext *dec;
    AVPacket *pkt;
    AVFrame *frame, *out;
    AVFilterGraph *graph;
    AVFilterContext *src, *sink;
    AVAudioFifo *fifo;
    int idx, rate, channels, frames;
    int64_t duration_us, in_pts, seek_us, skip;
    float volume, speed, graph_speed;
    int dec_eof, eof, boundary, flag, last;
    int mix, mix_rate;
    SwrContext *mix_swr;
    AVAudioFifo *mix_fifo;
} AudioGrabber;

AudioGrabber *ag_open(const char *path);
int ag_start(AudioGrabber *g);
void ag_configure(AudioGrabber *g);
void ag_seek(AudioGrabber *g, int64_t ms);
int ag_pull(AudioGrabber *g, int16_t *dst, int n);
int ag_read(AudioGrabber *g, int16_t *dst, int n);
void ag_free(AudioGrabber *g);

/* Reverse engine -> recorder: takes the oldest pending chunk of reversed audio (mono S16). */
int rv_pop_chunk(int16_t **samples, int *rate);

#endif
