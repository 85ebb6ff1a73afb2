/*
 * Stand-in for libmyplayer, the app's native decoder, renderer and stream server, which cannot be
 * had here. It draws and serves nothing: it keeps a play clock for one opened file, so that the
 * Java players run their real logic over it.
 * - open of a readable file: duration = size / 64 KiB seconds (at least 1), picture 1280x720;
 *   open of an unreadable path: -1; file:// addresses: the path that follows, with the same rules;
 *   http/rtsp addresses and remodeOpen: streams with no duration.
 * - play starts the clock at the given start; pause, resume and seek move it; a file ends when
 *   the clock reaches its duration (isvideoend 1, isPlaying 0); close stops it.
 * - The TCP server calls succeed without serving; the H.264 calls keep what they are handed.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

static struct {
    int opened, stream, playing, duration;
    double pos, since;
} P;

static jbyteArray sps, pps;

static double now(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec + ts.tv_nsec / 1e9;
}

static double current(void) {
    double t = P.pos + (P.playing ? now() - P.since : 0);
    if (!P.stream && t > P.duration) t = P.duration;
    return t;
}

static int ended(void) {
    return P.opened && !P.stream && current() >= P.duration;
}

static int open_path(const char *path) {
    memset(&P, 0, sizeof P);
    if (!strncmp(path, "http://", 7) || !strncmp(path, "rtsp://", 7)) {
        P.opened = P.stream = 1;
        return 0;
    }
    if (!strncmp(path, "file://", 7)) path += 7;
    FILE *f = fopen(path, "rb");
    if (!f) return -1;
    fseek(f, 0, SEEK_END);
    long size = ftell(f);
    fclose(f);
    P.opened = 1;
    P.duration = size / 65536 > 0 ? (int)(size / 65536) : 1;
    return 0;
}

#define PLAYER(ret, name) JNIEXPORT ret JNICALL Java_com_zennora_player_nativeplayer_MyNativePlayer_##name
#define SERVER(name) JNIEXPORT jint JNICALL Java_com_zennora_player_playerServer_##name(JNIEnv *e, jobject o, jint n)

PLAYER(jint, open)(JNIEnv *e, jobject o, jstring file) {
    const char *path = (*e)->GetStringUTFChars(e, file, NULL);
    int r = open_path(path);
    (*e)->ReleaseStringUTFChars(e, file, path);
    return r;
}

PLAYER(jint, remodeOpen)(JNIEnv *e, jobject o, jstring file, jstring ip, jint port) {
    memset(&P, 0, sizeof P);
    P.opened = P.stream = 1;
    return 0;
}

PLAYER(void, close)(JNIEnv *e, jobject o) { memset(&P, 0, sizeof P); }

PLAYER(jint, play)(JNIEnv *e, jobject o, jdouble start, jint ast, jint vst, jint sst) {
    if (!P.opened) return -1;
    P.pos = start;
    P.since = now();
    P.playing = 1;
    return 0;
}

PLAYER(void, pause)(JNIEnv *e, jobject o) {
    P.pos = current();
    P.playing = 0;
}

PLAYER(void, resume)(JNIEnv *e, jobject o) {
    if (P.opened && !P.playing) {
        P.since = now();
        P.playing = 1;
    }
}

PLAYER(jint, seek)(JNIEnv *e, jobject o, jdouble time) {
    if (!P.opened) return -1;
    P.pos = time < 0 ? 0 : (!P.stream && time > P.duration ? P.duration : time);
    P.since = now();
    return 0;
}

PLAYER(jdouble, getCurrentTime)(JNIEnv *e, jobject o) { return P.opened ? current() : 0; }
PLAYER(jint, getDuration)(JNIEnv *e, jobject o) { return P.duration; }
PLAYER(jint, getVideoWidth)(JNIEnv *e, jobject o) { return P.opened ? 1280 : 0; }
PLAYER(jint, getVideoHeight)(JNIEnv *e, jobject o) { return P.opened ? 720 : 0; }
PLAYER(jint, isPlaying)(JNIEnv *e, jobject o) { return P.playing && !ended(); }
PLAYER(jint, isvideoend)(JNIEnv *e, jobject o) { return ended(); }
PLAYER(jint, attach)(JNIEnv *e, jobject o, jobject surface) { return 0; }
PLAYER(void, detach)(JNIEnv *e, jobject o) {}
PLAYER(jint, setVideoMode)(JNIEnv *e, jobject o, jint mode) { return 0; }
PLAYER(jint, setVfpFlag)(JNIEnv *e, jobject o, jint flag) { return 0; }
PLAYER(jint, setDeviceSize)(JNIEnv *e, jobject o, jint x, jint y) { return 0; }

SERVER(ReleaseMen) { return 0; }
SERVER(startTcpSvr) { return 0; }
SERVER(stopTcpSvr) { return 0; }
SERVER(setDebugMod) { return 0; }

static jint keep(JNIEnv *e, jbyteArray *slot, jbyteArray data) {
    if (*slot) (*e)->DeleteGlobalRef(e, *slot);
    *slot = (*e)->NewGlobalRef(e, data);
    return (*e)->GetArrayLength(e, data);
}

JNIEXPORT jint JNICALL Java_com_zensavan_recoder_setH264SPS(JNIEnv *e, jobject o, jbyteArray d) { return keep(e, &sps, d); }
JNIEXPORT jint JNICALL Java_com_zensavan_recoder_setH264PPS(JNIEnv *e, jobject o, jbyteArray d) { return keep(e, &pps, d); }
JNIEXPORT jint JNICALL Java_com_zensavan_recoder_pushH264Data(JNIEnv *e, jobject o, jbyteArray d) {
    return (*e)->GetArrayLength(e, d);
}
