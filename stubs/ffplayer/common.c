/* Stand-in for the native library "ffplayer": handle table and shared helpers (see ffplayer.h). */
#include "ffplayer.h"

pthread_mutex_t g_lock = PTHREAD_RECURSIVE_MUTEX_INITIALIZER_NP;
AVChannelLayout mono = AV_CHANNEL_LAYOUT_MONO;

static struct { int type; void *p; } *table;
static int used = 1, capacity;

JNIEXPORT jint JNI_OnLoad(JavaVM *vm, void *reserved) {
    av_log_set_level(AV_LOG_ERROR);
    return JNI_VERSION_1_6;
}

int handle_new(int type, void *p) {
    pthread_mutex_lock(&g_lock);
    if (used >= capacity) {
        capacity = capacity ? capacity * 2 : 64;
        table = realloc(table, capacity * sizeof *table);
    }
    table[used].type = type;
    table[used].p = p;
    int h = used++;
    pthread_mutex_unlock(&g_lock);
    return h;
}

void *handle_get(int type, int h) {
    void *p = NULL;
    pthread_mutex_lock(&g_lock);
    if (h > 0 && h < used && table[h].type == type)
        p = table[h].p;
    pthread_mutex_unlock(&g_lock);
    return p;
}

void *handle_take(int type, int h) {
    pthread_mutex_lock(&g_lock);
    void *p = handle_get(type, h);
    if (p)
        table[h].p = NULL;
    pthread_mutex_unlock(&g_lock);
    return p;
}

int i420_size(int ls, int h) {
    return ls * h + 2 * (ls / 2) * ((h + 1) / 2);
}

/* Copies each plane into the Java array, cut to the array's length. */
void i420_put(JNIEnv *env, jobjectArray planes, const uint8_t *buf, int ls, int h) {
    int size[3] = {ls * h, (ls / 2) * ((h + 1) / 2), (ls / 2) * ((h + 1) / 2)};
    int n = planes ? (*env)->GetArrayLength(env, planes) : 0;
    for (int i = 0; i < 3 && i < n; i++) {
        jbyteArray a = (*env)->GetObjectArrayElement(env, planes, i);
        if (a) {
            int len = (*env)->GetArrayLength(env, a);
            (*env)->SetByteArrayRegion(env, a, 0, len < size[i] ? len : size[i], (const jbyte *) buf);
            (*env)->DeleteLocalRef(env, a);
        }
        buf += size[i];
    }
}
