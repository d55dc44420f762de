/*
 * Stand-in for librtpaudio (com.huawei.smarthome.rtspproxy.client.RtpAudioSender), the talk-back
 * sender: start(ip, port, payloadType) opens a UDP socket to ip:port (the camera tunnel's
 * loopback back-channel port), send(data) sends the encoded G.711 bytes as one RTP packet
 * (version 2, the given payload type, sequence number and 8 kHz timestamp counting up), stop()
 * closes it.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <sys/socket.h>

static int g_fd = -1, g_pt;
static unsigned short g_seq;
static unsigned int g_ts, g_ssrc = 0x48570001;
static struct sockaddr_in g_to;

#define F(name) Java_com_huawei_smarthome_rtspproxy_client_RtpAudioSender_##name

JNIEXPORT void JNICALL F(start)(JNIEnv *env, jobject self, jstring ip, jint port, jint channel)
{
    const char *s = (*env)->GetStringUTFChars(env, ip, NULL);
    memset(&g_to, 0, sizeof g_to);
    g_to.sin_family = AF_INET;
    g_to.sin_port = htons(port);
    inet_pton(AF_INET, s, &g_to.sin_addr);
    (*env)->ReleaseStringUTFChars(env, ip, s);
    if (g_fd >= 0) close(g_fd);
    g_fd = socket(AF_INET, SOCK_DGRAM, 0);
    g_pt = channel & 0x7f;
}

JNIEXPORT void JNICALL F(send)(JNIEnv *env, jobject self, jbyteArray data)
{
    jsize n = (*env)->GetArrayLength(env, data);
    unsigned char *pkt;
    if (g_fd < 0 || n <= 0) return;
    pkt = malloc(12 + n);
    pkt[0] = 0x80;
    pkt[1] = (unsigned char)g_pt;
    pkt[2] = g_seq >> 8; pkt[3] = g_seq & 0xff;
    pkt[4] = g_ts >> 24; pkt[5] = (g_ts >> 16) & 0xff; pkt[6] = (g_ts >> 8) & 0xff; pkt[7] = g_ts & 0xff;
    pkt[8] = g_ssrc >> 24; pkt[9] = (g_ssrc >> 16) & 0xff; pkt[10] = (g_ssrc >> 8) & 0xff; pkt[11] = g_ssrc & 0xff;
    (*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *)pkt + 12);
    sendto(g_fd, pkt, 12 + n, 0, (struct sockaddr *)&g_to, sizeof g_to);
    free(pkt);
    g_seq++;
    g_ts += (unsigned int)n;
}

JNIEXPORT void JNICALL F(stop)(JNIEnv *env, jobject self)
{
    if (g_fd >= 0) close(g_fd);
    g_fd = -1;
}
