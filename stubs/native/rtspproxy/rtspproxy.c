/*
 * Stand-in for the camera tunnel library librtspproxy (a device link; not the real proxy).
 * It binds the natives of both RtspClient classes:
 *   com.huawei.smarthome.rtspproxy.client.RtspClient      (camera screen, background P2P tunnel)
 *   com.huawei.netopen.smarthome.rtspproxy.client.RtspClient (camera view inside pages)
 * What it does for real, on loopback only:
 *  - connectRtspServerProxy / startp2p open a TCP link to the relay at <ip>:<port> (the code passes
 *    SERVERIP or the Wi-Fi gateway, port 3478; a setting points it at this machine), send
 *    "OFFER <p2p|proxy|near> <descriptor> <sn-or-account>\n" (near: the camera screen's link to
 *    the home gateway, connect id 1), and hand the descriptor to the Java side
 *    (setDescriptor). The relay answers "READY <PCMA|PCMU>\n" once the camera side has taken the
 *    offer (the cloud's RtspProxy.connectRtspServer), or "ERROR <code>\n".
 *  - On READY it serves RTSP on a loopback port (getRtspPort: answers 200 for
 *    /camera/<0|1>/<sn> and 404 otherwise), opens the talk-back RTP port (getBackChannelPort), and
 *    runs the ready callback (the Runnable, or p2pready for startp2p).
 *  - On ERROR or a refused link: descriptor "-1" and setErrCode(code).
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <sys/socket.h>

static JavaVM *g_vm;
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static int g_relay = -1, g_rtsp = -1, g_back = -1, g_rtsp_port, g_back_port, g_near, g_seq;
static char g_sn[128], g_uuid[64], g_codec[8] = "PCMU";

jint JNI_OnLoad(JavaVM *vm, void *reserved)
{
    g_vm = vm;
    return JNI_VERSION_1_6;
}

static int tcp_connect(const char *ip, int port)
{
    struct sockaddr_in a;
    int fd = socket(AF_INET, SOCK_STREAM, 0);
    memset(&a, 0, sizeof a);
    a.sin_family = AF_INET;
    a.sin_port = htons(port);
    if (fd < 0 || ip == NULL || inet_pton(AF_INET, ip, &a.sin_addr) != 1
        || connect(fd, (struct sockaddr *)&a, sizeof a) != 0) {
        if (fd >= 0) close(fd);
        return -1;
    }
    return fd;
}

static int bound_socket(int type, int *port)
{
    struct sockaddr_in a;
    socklen_t n = sizeof a;
    int fd = socket(AF_INET, type, 0);
    memset(&a, 0, sizeof a);
    a.sin_family = AF_INET;
    a.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
    if (fd < 0 || bind(fd, (struct sockaddr *)&a, sizeof a) != 0
        || (type == SOCK_STREAM && listen(fd, 4) != 0) || getsockname(fd, (struct sockaddr *)&a, &n) != 0) {
        if (fd >= 0) close(fd);
        return -1;
    }
    *port = ntohs(a.sin_port);
    return fd;
}

static int read_line(int fd, char *buf, int size)
{
    int n = 0;
    char c;
    while (n < size - 1 && read(fd, &c, 1) == 1) {
        if (c == '\n') break;
        if (c != '\r') buf[n++] = c;
    }
    buf[n] = 0;
    return n;
}

/* one RTSP session on the loopback port: every request gets 200 for this camera's path, else 404 */
static void *rtsp_session(void *arg)
{
    int fd = (int)(long)arg, cseq = 0, ok = 0;
    char line[512], path[256], out[256];
    while (read_line(fd, line, sizeof line) > 0 || ok) {
        if (line[0] == 0) {
            snprintf(out, sizeof out, "RTSP/1.0 %s\r\nCSeq: %d\r\n\r\n", ok == 1 ? "200 OK" : "404 Not Found", cseq);
            if (write(fd, out, strlen(out)) < 0) break;
            ok = 0;
        } else if (sscanf(line, "%*s rtsp://%*[^/]%255s", path) == 1) {
            char want0[200], want1[200];
            snprintf(want0, sizeof want0, "/camera/0/%s", g_sn);
            snprintf(want1, sizeof want1, "/camera/1/%s", g_sn);
            ok = (strcmp(path, want0) == 0 || strcmp(path, want1) == 0) ? 1 : 2;
        } else {
            sscanf(line, "CSeq: %d", &cseq);
        }
        line[0] = 0;
    }
    close(fd);
    return NULL;
}

static void *rtsp_server(void *arg)
{
    int lfd = (int)(long)arg, fd;
    pthread_t t;
    while ((fd = accept(lfd, NULL, NULL)) >= 0) {
        pthread_create(&t, NULL, rtsp_session, (void *)(long)fd);
        pthread_detach(t);
    }
    return NULL;
}

/* talk-back RTP arrives here; the camera side only drains it */
static void *back_channel(void *arg)
{
    char buf[2048];
    while (recv((int)(long)arg, buf, sizeof buf, 0) >= 0) {
    }
    return NULL;
}

static void close_all(void)
{
    pthread_mutex_lock(&g_lock);
    if (g_relay >= 0) { shutdown(g_relay, SHUT_RDWR); close(g_relay); }
    if (g_rtsp >= 0) { shutdown(g_rtsp, SHUT_RDWR); close(g_rtsp); }
    if (g_back >= 0) { shutdown(g_back, SHUT_RDWR); close(g_back); }
    g_relay = g_rtsp = g_back = -1;
    g_rtsp_port = g_back_port = 0;
    pthread_mutex_unlock(&g_lock);
}

struct job {
    jobject recv, ready;
    int connect_id, p2p, port;
    char ip[64], id[128];
};

static void call_void(JNIEnv *env, jobject obj, const char *name, const char *sig, ...)
{
    va_list ap;
    jmethodID m;
    if (obj == NULL) return;
    m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), name, sig);
    if (m == NULL) { (*env)->ExceptionClear(env); return; }
    va_start(ap, sig);
    (*env)->CallVoidMethodV(env, obj, m, ap);
    va_end(ap);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
}

static void set_descriptor(JNIEnv *env, struct job *j, const char *d)
{
    jbyteArray arr = (*env)->NewByteArray(env, (jsize)strlen(d));
    (*env)->SetByteArrayRegion(env, arr, 0, (jsize)strlen(d), (const jbyte *)d);
    call_void(env, j->recv, "setDescriptor", "(I[B)V", j->connect_id, arr);
}

static void *run_job(void *arg)
{
    struct job *j = arg;
    JNIEnv *env;
    char line[512], desc[64], word[16];
    int code = -1, fd;
    (*g_vm)->AttachCurrentThread(g_vm, (void **)&env, NULL);
    fd = tcp_connect(j->ip, j->port);
    if (fd >= 0) {
        pthread_mutex_lock(&g_lock);
        snprintf(desc, sizeof desc, "%d-%d-%ld", j->connect_id, ++g_seq, (long)getpid());
        snprintf(g_uuid, sizeof g_uuid, "%s", desc);
        g_relay = fd;
        pthread_mutex_unlock(&g_lock);
        snprintf(line, sizeof line, "OFFER %s %s %s\n", j->p2p ? "p2p" : j->connect_id == 1 ? "near" : "proxy",
            desc, j->id);
        if (write(fd, line, strlen(line)) > 0) {
            set_descriptor(env, j, desc);
            if (read_line(fd, line, sizeof line) > 0 && sscanf(line, "%15s", word) == 1) {
                if (strcmp(word, "READY") == 0) {
                    pthread_t t;
                    sscanf(line, "READY %7s", g_codec);
                    pthread_mutex_lock(&g_lock);
                    g_rtsp = bound_socket(SOCK_STREAM, &g_rtsp_port);
                    g_back = bound_socket(SOCK_DGRAM, &g_back_port);
                    pthread_mutex_unlock(&g_lock);
                    pthread_create(&t, NULL, rtsp_server, (void *)(long)g_rtsp);
                    pthread_detach(t);
                    pthread_create(&t, NULL, back_channel, (void *)(long)g_back);
                    pthread_detach(t);
                    if (j->p2p) call_void(env, j->recv, "p2pready", "()V");
                    else call_void(env, j->ready, "run", "()V");
                    code = 0;
                } else {
                    sscanf(line, "ERROR %d", &code);
                }
            }
        }
    }
    if (code != 0) {
        set_descriptor(env, j, "-1");
        call_void(env, j->recv, "setErrCode", "(I)V", code);
    }
    if (j->recv) (*env)->DeleteGlobalRef(env, j->recv);
    if (j->ready) (*env)->DeleteGlobalRef(env, j->ready);
    free(j);
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

static jint start_job(JNIEnv *env, int connect_id, int p2p, jstring ip, int port, jobject recv, jobject ready,
    jstring id)
{
    pthread_t t;
    struct job *j = calloc(1, sizeof *j);
    const char *s;
    close_all();
    j->connect_id = connect_id;
    j->p2p = p2p;
    j->port = port;
    if (ip) { s = (*env)->GetStringUTFChars(env, ip, NULL); snprintf(j->ip, sizeof j->ip, "%s", s); (*env)->ReleaseStringUTFChars(env, ip, s); }
    if (id) { s = (*env)->GetStringUTFChars(env, id, NULL); snprintf(j->id, sizeof j->id, "%s", s); (*env)->ReleaseStringUTFChars(env, id, s); }
    if (!p2p) snprintf(g_sn, sizeof g_sn, "%s", j->id);
    j->recv = recv ? (*env)->NewGlobalRef(env, recv) : NULL;
    j->ready = ready ? (*env)->NewGlobalRef(env, ready) : NULL;
    g_near = connect_id == 1;
    pthread_create(&t, NULL, run_job, j);
    pthread_detach(t);
    return 0;
}

#define S(name) Java_com_huawei_smarthome_rtspproxy_client_RtspClient_##name
#define N(name) Java_com_huawei_netopen_smarthome_rtspproxy_client_RtspClient_##name

/* camera screen: (mode 0 far / 1 near, talk-back, ip, port, receiver, Runnable, camera sn); the screen
   passes the Runnable that starts playing, so it runs once the proxy is ready */
JNIEXPORT jint JNICALL S(connectRtspServerProxy)(JNIEnv *env, jobject self, jint id, jboolean p2p, jstring ip,
    jint port, jobject recv, jobject ready, jstring sn)
{
    return start_job(env, id, 0, ip, port, recv, ready, sn);
}

/* page view: (id, relay, server, port, account, hash, receiver, ready Runnable, camera sn) */
JNIEXPORT jint JNICALL N(connectRtspServerProxy)(JNIEnv *env, jobject self, jint id, jboolean relay, jstring ip,
    jint port, jstring account, jstring hash, jobject recv, jobject ready, jstring sn)
{
    return start_job(env, id, 0, ip, port, recv, ready, sn);
}

/* background tunnel: (server ip, port, account, hash, receiver); ready = p2pready() */
JNIEXPORT jint JNICALL S(startp2p)(JNIEnv *env, jobject self, jstring ip, jint port, jstring account, jstring hash,
    jobject recv)
{
    return start_job(env, 0, 1, ip, port, recv, NULL, account);
}

JNIEXPORT void JNICALL S(stopp2p)(JNIEnv *env, jobject self) { close_all(); }
JNIEXPORT jint JNICALL S(preStop)(JNIEnv *env, jobject self) { close_all(); return 0; }
JNIEXPORT void JNICALL S(disconnect)(JNIEnv *env, jobject self, jint id) { close_all(); }
JNIEXPORT void JNICALL N(disconnect)(JNIEnv *env, jobject self, jint id) { close_all(); }
JNIEXPORT jint JNICALL S(getRtspPort)(JNIEnv *env, jobject self) { return g_rtsp_port; }
JNIEXPORT jint JNICALL N(getRtspPort)(JNIEnv *env, jobject self) { return g_rtsp_port; }
JNIEXPORT jint JNICALL S(getBackChannelPort)(JNIEnv *env, jobject self) { return g_back_port; }
JNIEXPORT jint JNICALL N(getBackChannelPort)(JNIEnv *env, jobject self) { return g_back_port; }
JNIEXPORT jint JNICALL S(isNear)(JNIEnv *env, jobject self) { return g_near; }
JNIEXPORT jint JNICALL N(isNear)(JNIEnv *env, jobject self) { return g_near; }
JNIEXPORT jstring JNICALL S(getP2pUuid)(JNIEnv *env, jobject self) { return (*env)->NewStringUTF(env, g_uuid); }
JNIEXPORT jstring JNICALL N(getP2pUuid)(JNIEnv *env, jobject self) { return (*env)->NewStringUTF(env, g_uuid); }

static jstring back_desc(JNIEnv *env)
{
    char d[96];
    snprintf(d, sizeof d, "m=audio %d RTP/AVP %d\r\na=rtpmap:%d %s/8000", g_back_port,
        strcmp(g_codec, "PCMA") == 0 ? 8 : 0, strcmp(g_codec, "PCMA") == 0 ? 8 : 0, g_codec);
    return (*env)->NewStringUTF(env, d);
}
JNIEXPORT jstring JNICALL S(getBackChannelDesc)(JNIEnv *env, jobject self) { return back_desc(env); }
JNIEXPORT jstring JNICALL N(getBackChannelDesc)(JNIEnv *env, jobject self) { return back_desc(env); }

/* the answer of the far side: forwarded to the relay, then the callback runs */
static void on_answer(JNIEnv *env, jstring answer, jobject done)
{
    const char *s = (*env)->GetStringUTFChars(env, answer, NULL);
    char line[300];
    snprintf(line, sizeof line, "ANSWER %s\n", s);
    (*env)->ReleaseStringUTFChars(env, answer, s);
    if (g_relay >= 0 && write(g_relay, line, strlen(line)) < 0) {
        return;
    }
    call_void(env, done, "run", "()V");
}
JNIEXPORT void JNICALL S(onAnswer)(JNIEnv *env, jobject self, jint id, jstring sdp, jobject done) { on_answer(env, sdp, done); }
JNIEXPORT void JNICALL N(onAnswer)(JNIEnv *env, jobject self, jint fd, jstring sdp, jobject done) { on_answer(env, sdp, done); }
