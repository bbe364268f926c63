/*
 * Stand-in for the native library "ffplayer": VideoReverse's natives (see ffplayer.h).
 * One engine at a time (the Java object holds no handle). It opens its own decoders on the
 * grabbers' files and walks the range [start, end) backwards: video in segments of frames kept as
 * I420 and handed out latest first, audio in chunks of up to one second with the samples reversed.
 */
#include "ffplayer.h"

#define RV(name) Java_mobi_alriro_ffplayerlib_tools_VideoReverse_##name

#define MAX_CHUNKS 64

static struct {
    pthread_mutex_t lock; /* the audio FIFO and its chunks, shared with the recorder */
    volatile int cancel;
    int64_t start_ms, end_ms;
    VideoGrabber *video;
    uint8_t **frames;
    int first, next, ready, segment, capacity;
    AudioGrabber *audio;
    int64_t audio_pos;
    int rate;
    AVAudioFifo *fifo;
    int chunks[MAX_CHUNKS], nchunks;
    int flag, last;
} E = {PTHREAD_MUTEX_INITIALIZER};

static void free_video(void) {
    if (E.video)
        vg_free(E.video);
    E.video = NULL;
    for (int i = 0; i < E.capacity; i++)
        av_free(E.frames[i]);
    av_freep(&E.frames);
    E.capacity = E.ready = 0;
}

static void free_audio(void) {
    if (E.audio)
        ag_free(E.audio);
    E.audio = NULL;
}

static void free_all(void) {
    free_video();
    free_audio();
    pthread_mutex_lock(&E.lock);
    if (E.fifo)
        av_audio_fifo_free(E.fifo);
    E.fifo = NULL;
    E.nchunks = E.last = 0;
    E.flag = -1;
    pthread_mutex_unlock(&E.lock);
}

/* Takes k samples off the FIFO and off the chunk sizes that they cover. */
static int take(int16_t *dst, int k) {
    k = av_audio_fifo_read(E.fifo, (void **) &dst, k);
    for (int left = k; left > 0 && E.nchunks > 0;) {
        int n = left < E.chunks[0] ? left : E.chunks[0];
        E.chunks[0] -= n;
        left -= n;
        if (!E.chunks[0])
            memmove(E.chunks, E.chunks + 1, --E.nchunks * sizeof(int));
    }
    return k;
}

int rv_pop_chunk(int16_t **samples, int *rate) {
    int k = 0;
    pthread_mutex_lock(&E.lock);
    if (E.fifo && E.nchunks > 0) {
        *samples = av_malloc(2 * E.chunks[0]);
        *rate = E.rate;
        k = take(*samples, E.chunks[0]);
    }
    pthread_mutex_unlock(&E.lock);
    return k;
}

JNIEXPORT void JNICALL RV(createVideoReverse)(JNIEnv *env, jobject self, jlong start, jlong end) {
    free_all();
    E.cancel = 0;
    E.start_ms = start > 0 ? start : 0;
    E.end_ms = end;
}

JNIEXPORT void JNICALL RV(prepareVideo)(JNIEnv *env, jobject self, jint h) {
    free_video();
    pthread_mutex_lock(&g_lock);
    VideoGrabber *g = handle_get(H_VIDEO, h);
    char *path = g ? av_strdup(g->path) : NULL;
    pthread_mutex_unlock(&g_lock);
    if (!path || !(E.video = vg_open(path)) || vg_start(E.video) < 0) {
        av_free(path);
        free_video();
        return;
    }
    av_free(path);
    VideoGrabber *v = E.video;
    E.first = (int) llround(E.start_ms * v->fps / 1000);
    E.next = E.end_ms > E.start_ms ? (int) llround(E.end_ms * v->fps / 1000) : v->frames;
    if (E.next > v->frames)
        E.next = v->frames;
    /* Frames decoded per step: at most 60, and at most 64 MB of pictures. */
    E.segment = av_clip(64 * 1024 * 1024 / i420_size(v->linesize, v->height), 1, 60);
}

JNIEXPORT void JNICALL RV(prepareAudio)(JNIEnv *env, jobject self, jint h) {
    free_audio();
    pthread_mutex_lock(&g_lock);
    AudioGrabber *g = handle_get(H_AUDIO, h);
    char *path = g ? av_strdup(g->path) : NULL;
    float volume = g ? g->volume : 1, speed = g ? g->speed : 1;
    pthread_mutex_unlock(&g_lock);
    if (path && (E.audio = ag_open(path))) {
        E.audio->volume = volume;
        E.audio->speed = speed;
        if (ag_start(E.audio) < 0)
            free_audio();
    }
    av_free(path);
    if (!E.audio)
        return;
    pthread_mutex_lock(&E.lock);
    E.rate = E.audio->rate;
    if (!E.fifo)
        E.fifo = av_audio_fifo_alloc(AV_SAMPLE_FMT_S16, 1, E.rate);
    pthread_mutex_unlock(&E.lock);
    int64_t length = E.audio->duration_us / 1000;
    E.audio_pos = E.end_ms > E.start_ms && E.end_ms < length ? E.end_ms : length;
}

/* Decodes the segment before the one decoded last; non-zero while there is one. */
JNIEXPORT jint JNICALL RV(videoReverse)(JNIEnv *env, jobject self) {
    VideoGrabber *v = E.video;
    if (!v || E.cancel || E.next <= E.first) {
        free_video();
        return 0;
    }
    int from = E.next - E.segment > E.first ? E.next - E.segment : E.first, size = i420_size(v->linesize, v->height);
    if (!E.frames) {
        E.frames = av_calloc(E.segment, sizeof *E.frames);
        E.capacity = E.segment;
    }
    vg_seek(v, from);
    E.ready = 0;
    for (int i = from; i < E.next && !E.cancel; i++) {
        AVFrame *f = vg_next(v);
        if (!f)
            break;
        if (!E.frames[E.ready])
            E.frames[E.ready] = av_malloc(size);
        vg_yuv(v, f, E.frames[E.ready++]);
    }
    E.next = from;
    return !E.cancel;
}

JNIEXPORT jint JNICALL RV(getOutReverseFrame)(JNIEnv *env, jobject self, jobjectArray planes) {
    if (!E.video || E.ready <= 0 || E.cancel)
        return 0;
    E.ready--;
    i420_put(env, planes, E.frames[E.ready], E.video->linesize, E.video->height);
    return 1;
}

/* Reverses the next chunk (up to 1 s of the source, going back from the end) into the FIFO. */
JNIEXPORT jint JNICALL RV(audioReverse)(JNIEnv *env, jobject self) {
    AudioGrabber *a = E.audio;
    while (a && !E.cancel && E.audio_pos > E.start_ms) {
        int64_t from = E.audio_pos - 1000 > E.start_ms ? E.audio_pos - 1000 : E.start_ms;
        int want = (int) llround((E.audio_pos - from) / 1000.0 * a->rate / a->graph_speed), got = 0, k;
        E.audio_pos = from;
        ag_seek(a, from);
        int16_t *s = av_malloc(2 * want + 2);
        while (got < want && (k = ag_pull(a, s + got, want - got)) > 0)
            got += k;
        for (int i = 0; i < got / 2; i++) {
            int16_t t = s[i];
            s[i] = s[got - 1 - i];
            s[got - 1 - i] = t;
        }
        pthread_mutex_lock(&E.lock);
        if (got > 0) {
            av_audio_fifo_write(E.fifo, (void **) &s, got);
            if (E.nchunks < MAX_CHUNKS)
                E.chunks[E.nchunks++] = got;
            else
                E.chunks[MAX_CHUNKS - 1] += got;
        }
        pthread_mutex_unlock(&E.lock);
        av_free(s);
        if (got > 0)
            return 1;
    }
    free_audio();
    return 0;
}

/* Flags after a read: 0 more in the FIFO, 3 this read emptied it, -1 nothing was there. */
JNIEXPORT jbyteArray JNICALL RV(getOutAudioReverse)(JNIEnv *env, jobject self, jint n) {
    jbyteArray a = NULL;
    pthread_mutex_lock(&E.lock);
    int k = E.fifo && n > 0 ? av_audio_fifo_size(E.fifo) : 0;
    if (k > n)
        k = n;
    if (k > 0) {
        int16_t *s = av_malloc(2 * k);
        take(s, k);
        a = (*env)->NewByteArray(env, 2 * k);
        if (a)
            (*env)->SetByteArrayRegion(env, a, 0, 2 * k, (const jbyte *) s);
        av_free(s);
    }
    E.last = k;
    E.flag = k == 0 ? -1 : av_audio_fifo_size(E.fifo) == 0 ? 3 : 0;
    pthread_mutex_unlock(&E.lock);
    return a;
}

JNIEXPORT jint JNICALL RV(getReadSampleFifoFlag)(JNIEnv *env, jobject self) {
    return E.flag;
}

JNIEXPORT jint JNICALL RV(getReadFifoSampleSize)(JNIEnv *env, jobject self) {
    return E.last;
}

JNIEXPORT void JNICALL RV(deleteTempFiles)(JNIEnv *env, jobject self) {
    free_all();
}

JNIEXPORT void JNICALL RV(stopReleaseing)(JNIEnv *env, jobject self) {
    E.cancel = 1;
}
