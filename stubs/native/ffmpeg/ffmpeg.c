/*
 * Stand-in for the video player libraries (libffmpeg, with librtspclient beside it): a device
 * renderer, not a decoder. It binds the player natives of
 *   com.huawei.netopen.smarthome.securitymonitoring.VideoDisplay / PlaybackVideoView,
 *   com.huawei.netopen.smarthome.videoview.VideoDisplay / PlaybackVideoView,
 *   com.huawei.smarthome.rtspproxy.client.RtspFfmpeg.
 * What it does for real, on loopback only:
 *  - initialWithUrl / initialPlayer: an rtsp:// URL gets a DESCRIBE (0 on "200", else -1), an
 *    http:// URL a GET (0 on "200"), anything else is a local file that must exist; once open, the
 *    player that has setBitmapSize(int, int) gets its frame buffer sized to the frames (384x288).
 *  - play: the live loop, until destory/preDestory: each 40 ms it paints the frame bitmap
 *    (Bitmap.eraseColor, two shades in turn), runs the Runnable (draw the frame) and, with sound on
 *    (setAudioMuteFlag(1)), hands it 20 ms of silent PCM through audioReady(short[]).
 *  - videoPlayer: the playback loop over a stand-in length of 2 s: frames as above plus
 *    getCurrentTime(position, total); setPlayPause holds the position, setPlayTime moves it; at the
 *    end processTimeout(). destoryPlayer ends it early.
 *  - record(path) writes one line per frame to path until stop().
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <sys/socket.h>

#define FRAME_MS 40
#define PLAYBACK_MS 2000

static volatile int g_stop, g_pause, g_sound = 1;
static volatile long g_pos;
static FILE *g_rec;
static char g_rec_path[512];

/* sends one request and returns the status code of the reply, or -1 */
static int request(const char *url, const char *scheme, int def_port, const char *fmt)
{
    char host[64], path[400], req[600], resp[64];
    int port = def_port, fd, n, status = -1;
    struct sockaddr_in a;
    if (sscanf(url + strlen(scheme), "%63[^:/]:%d%399s", host, &port, path) < 3
        && sscanf(url + strlen(scheme), "%63[^:/]%399s", host, path) < 2) {
        return -1;
    }
    memset(&a, 0, sizeof a);
    a.sin_family = AF_INET;
    a.sin_port = htons(port);
    if (strcmp(host, "localhost") == 0) strcpy(host, "127.0.0.1");
    fd = socket(AF_INET, SOCK_STREAM, 0);
    if (fd < 0 || inet_pton(AF_INET, host, &a.sin_addr) != 1 || connect(fd, (struct sockaddr *)&a, sizeof a) != 0) {
        if (fd >= 0) close(fd);
        return -1;
    }
    snprintf(req, sizeof req, fmt, url, path, host);
    n = write(fd, req, strlen(req)) > 0 ? (int)read(fd, resp, sizeof resp - 1) : -1;
    close(fd);
    if (n <= 0) return -1;
    resp[n] = 0;
    sscanf(resp, "%*s %d", &status);
    return status;
}

static jint open_url(JNIEnv *env, jstring jurl)
{
    const char *url;
    jint r;
    if (jurl == NULL) return -1;
    url = (*env)->GetStringUTFChars(env, jurl, NULL);
    g_stop = 0;
    g_pause = 0;
    g_pos = 0;
    if (strncmp(url, "rtsp://", 7) == 0) {
        r = request(url, "rtsp://", 554, "DESCRIBE %s RTSP/1.0\r\nCSeq: 1\r\n%.0s%.0s\r\n") == 200 ? 0 : -1;
    } else if (strncmp(url, "http://", 7) == 0) {
        r = request(url, "http://", 80, "GET %.0s%s HTTP/1.0\r\nHost: %s\r\n\r\n") == 200 ? 0 : -1;
    } else {
        r = access(strncmp(url, "file://", 7) == 0 ? url + 7 : url, R_OK) == 0 ? 0 : -1;
    }
    (*env)->ReleaseStringUTFChars(env, jurl, url);
    return r;
}

static int call(JNIEnv *env, jobject obj, const char *name, const char *sig, jlong a, jlong b, jobject o)
{
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), name, sig);
    if (m == NULL) {
        (*env)->ExceptionClear(env);
        return 0;
    }
    if (strcmp(sig, "(JJ)V") == 0) (*env)->CallVoidMethod(env, obj, m, a, b);
    else if (o != NULL) (*env)->CallVoidMethod(env, obj, m, o);
    else (*env)->CallVoidMethod(env, obj, m);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    return 1;
}

static void frame(JNIEnv *env, jobject bitmap, jobject task, long n)
{
    if (bitmap != NULL) {
        jmethodID erase = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, bitmap), "eraseColor", "(I)V");
        (*env)->CallVoidMethod(env, bitmap, erase, (jint)((n & 1) ? 0xFF37474F : 0xFF455A64));
        if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    }
    call(env, task, "run", "()V", 0, 0, NULL);
    if (g_sound) {
        jshortArray pcm = (*env)->NewShortArray(env, 160);
        call(env, task, "audioReady", "([S)V", 0, 0, pcm);
        (*env)->DeleteLocalRef(env, pcm);
    }
    if (g_rec != NULL) fprintf(g_rec, "frame %ld\n", n);
    usleep(FRAME_MS * 1000);
}

static void play_live(JNIEnv *env, jobject bitmap, jobject task)
{
    long n = 0;
    while (!g_stop) frame(env, bitmap, task, n++);
}

static void play_back(JNIEnv *env, jobject bitmap, jobject task)
{
    long n = 0;
    while (!g_stop && g_pos < PLAYBACK_MS) {
        frame(env, bitmap, task, n++);
        if (!g_pause) g_pos += FRAME_MS;
        call(env, task, "getCurrentTime", "(JJ)V", g_pos, PLAYBACK_MS, NULL);
    }
    if (!g_stop) call(env, task, "processTimeout", "()V", 0, 0, NULL);
}

static void record(JNIEnv *env, jstring path)
{
    const char *p;
    if (g_rec != NULL) fclose(g_rec);
    g_rec = NULL;
    if (path == NULL) return;
    p = (*env)->GetStringUTFChars(env, path, NULL);
    snprintf(g_rec_path, sizeof g_rec_path, "%s", p);
    g_rec = fopen(p, "w");
    (*env)->ReleaseStringUTFChars(env, path, p);
}

static void stop_record(void)
{
    if (g_rec != NULL) fclose(g_rec);
    g_rec = NULL;
}

/* an opened source sizes the player's frame buffer, where the player has one to size */
static jint opened(JNIEnv *env, jobject player, jint r)
{
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, player), "setBitmapSize", "(II)V");
    if (m == NULL) {
        (*env)->ExceptionClear(env);
    } else if (r == 0) {
        (*env)->CallVoidMethod(env, player, m, (jint)384, (jint)288);
        if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    }
    return r;
}

#define PLAYER(C) \
JNIEXPORT jint JNICALL C##_initialWithUrl(JNIEnv *e, jobject s, jstring u) { return opened(e, s, open_url(e, u)); } \
JNIEXPORT jint JNICALL C##_initialPlayer(JNIEnv *e, jobject s, jstring u) { return opened(e, s, open_url(e, u)); } \
JNIEXPORT void JNICALL C##_play(JNIEnv *e, jobject s, jobject b, jobject r) { play_live(e, b, r); } \
JNIEXPORT void JNICALL C##_videoPlayer(JNIEnv *e, jobject s, jobject b, jobject r) { play_back(e, b, r); } \
JNIEXPORT void JNICALL C##_record(JNIEnv *e, jobject s, jstring p) { record(e, p); } \
JNIEXPORT void JNICALL C##_stop(JNIEnv *e, jobject s) { stop_record(); } \
JNIEXPORT void JNICALL C##_preDestory(JNIEnv *e, jobject s) { g_stop = 1; } \
JNIEXPORT void JNICALL C##_destory(JNIEnv *e, jobject s) { g_stop = 1; stop_record(); } \
JNIEXPORT void JNICALL C##_destoryPlayer(JNIEnv *e, jobject s) { g_stop = 1; } \
JNIEXPORT void JNICALL C##_setAudioMuteFlag(JNIEnv *e, jobject s, jint f) { g_sound = f; } \
JNIEXPORT void JNICALL C##_setPlayPause(JNIEnv *e, jobject s, jboolean p) { g_pause = p; } \
JNIEXPORT void JNICALL C##_setPlayTime(JNIEnv *e, jobject s, jlong t) { g_pos = t; } \
JNIEXPORT void JNICALL C##_setPlayRate(JNIEnv *e, jobject s, jint r, jlong t) { } \
JNIEXPORT jstring JNICALL C##_getFileName(JNIEnv *e, jobject s) { return (*e)->NewStringUTF(e, g_rec_path); }

PLAYER(Java_com_huawei_netopen_smarthome_securitymonitoring_VideoDisplay)
PLAYER(Java_com_huawei_netopen_smarthome_securitymonitoring_PlaybackVideoView)
PLAYER(Java_com_huawei_netopen_smarthome_videoview_VideoDisplay)
PLAYER(Java_com_huawei_netopen_smarthome_videoview_PlaybackVideoView)
PLAYER(Java_com_huawei_smarthome_rtspproxy_client_RtspFfmpeg)
