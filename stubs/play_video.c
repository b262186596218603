/*
 * Stand-in for the camera's native player library, libplay_video. The real one draws the camera's
 * stream on a Surface and records it; this one connects nowhere and draws nothing. It keeps the
 * player's state, writes a small BMP picture for each photo and recording thumbnail (a new colour
 * each time) and an empty video file beside a recording's thumbnail. A play runs until stop(), or,
 * when the Java system property play_video.seconds is set, ends by itself after that many seconds.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include "com_norribex_amos_video_AmosPlayer.h"

static volatile int stopping, playing, ended;
static int shots;
static FILE *video;

static long play_limit_ms(JNIEnv *env) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
                                              "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, get,
                                                             (*env)->NewStringUTF(env, "play_video.seconds"));
    if (value == NULL) return 0;
    const char *text = (*env)->GetStringUTFChars(env, value, NULL);
    long ms = (long) (atof(text) * 1000);
    (*env)->ReleaseStringUTFChars(env, value, text);
    return ms;
}

/* A 32x24 24-bit BMP of one colour that changes with every picture. */
static void write_picture(const char *path) {
    FILE *f = fopen(path, "wb");
    if (f == NULL) return;
    int w = 32, h = 24, size = 54 + w * h * 3;
    unsigned char header[54] = {'B', 'M'};
    memcpy(header + 2, &size, 4);
    header[10] = 54;
    header[14] = 40;
    memcpy(header + 18, &w, 4);
    memcpy(header + 22, &h, 4);
    header[26] = 1;
    header[28] = 24;
    fwrite(header, 1, 54, f);
    shots++;
    unsigned char pixel[3] = {(unsigned char) (shots * 40), (unsigned char) (shots * 90), (unsigned char) (200 - shots * 30)};
    for (int i = 0; i < w * h; i++) fwrite(pixel, 1, 3, f);
    fclose(f);
}

JNIEXPORT jint JNICALL Java_com_norribex_amos_video_AmosPlayer_play(JNIEnv *env, jobject self, jstring url, jobject surface) {
    long limit = play_limit_ms(env), elapsed = 0;
    stopping = 0;
    ended = 0;
    playing = 1;
    while (!stopping && (limit <= 0 || elapsed < limit)) {
        usleep(20000);
        elapsed += 20;
    }
    playing = 0;
    ended = !stopping;
    return 0;
}

JNIEXPORT void JNICALL Java_com_norribex_amos_video_AmosPlayer_stop(JNIEnv *env, jobject self) {
    stopping = 1;
}

JNIEXPORT void JNICALL Java_com_norribex_amos_video_AmosPlayer_takePhoto(JNIEnv *env, jobject self, jstring path) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    write_picture(p);
    (*env)->ReleaseStringUTFChars(env, path, p);
}

/* The thumbnail at the .jpg path; the video beside it, the path with "jpg" replaced by "mov". */
JNIEXPORT void JNICALL Java_com_norribex_amos_video_AmosPlayer_startRecordVideo(JNIEnv *env, jobject self, jstring path) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    write_picture(p);
    char movie[4096];
    snprintf(movie, sizeof movie, "%s", p);
    for (char *jpg = strstr(movie, "jpg"); jpg != NULL; jpg = strstr(jpg, "jpg")) memcpy(jpg, "mov", 3);
    if (video != NULL) fclose(video);
    video = fopen(movie, "wb");
    (*env)->ReleaseStringUTFChars(env, path, p);
}

JNIEXPORT void JNICALL Java_com_norribex_amos_video_AmosPlayer_stopRecordVideo(JNIEnv *env, jobject self) {
    if (video != NULL) fclose(video);
    video = NULL;
}

/* 1: ready to play. */
JNIEXPORT jint JNICALL Java_com_norribex_amos_video_AmosPlayer_playerStatus(JNIEnv *env, jobject self) {
    return 1;
}

JNIEXPORT jstring JNICALL Java_com_norribex_amos_video_AmosPlayer_getPlayerStatus(JNIEnv *env, jobject self) {
    char status[64];
    snprintf(status, sizeof status, "AmosPlayerLib-Log--CallBack---%s", ended ? "play_End" : playing ? "playing" : "stopped");
    return (*env)->NewStringUTF(env, status);
}
