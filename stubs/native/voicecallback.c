/*
 * Stand-in for the game's own native plug-in that receives com.zallarix.voice.VoiceEngineCallbackJava's
 * natives (the game's library is outside code that is not here; the game loads it before it calls
 * VoiceEngineJava). It prints each event it is given as one line on System.out:
 *   VoiceEngineCallbackJava.<event> <arguments>
 */
#include <jni.h>
#include "jstring_copy.h"
#include <stdio.h>
#include <string.h>

#define FN(name) JNICALL Java_com_zallarix_voice_VoiceEngineCallbackJava_##name

static void print(JNIEnv *env, const char *event, const char *args) {
    char line[2048];
    snprintf(line, sizeof line, "VoiceEngineCallbackJava.%s %s", event, args);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
            (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jclass stream = (*env)->GetObjectClass(env, out);
    jstring text = (*env)->NewStringUTF(env, line);
    (*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, stream, "println", "(Ljava/lang/String;)V"), text);
    (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, stream);
    (*env)->DeleteLocalRef(env, out);
    (*env)->DeleteLocalRef(env, system);
}

static const char *chars(JNIEnv *env, jstring s, char *buf, size_t n) {
    copy_string(env, s, buf, n);
    return buf;
}

JNIEXPORT void FN(AuthResult)(JNIEnv *env, jclass cls, jint who, jint result) {
    char args[64];
    snprintf(args, sizeof args, "%d %d", who, result);
    print(env, "AuthResult", args);
}

JNIEXPORT void FN(HeartBeatStatus)(JNIEnv *env, jclass cls, jint type, jint status, jint value) {
    char args[64];
    snprintf(args, sizeof args, "%d %d %d", type, status, value);
    print(env, "HeartBeatStatus", args);
}

JNIEXPORT void FN(DeviceResult)(JNIEnv *env, jclass cls, jint device, jint result, jint extra, jstring info) {
    char args[1024], s[960];
    snprintf(args, sizeof args, "%d %d %d %s", device, result, extra, chars(env, info, s, sizeof s));
    print(env, "DeviceResult", args);
}

JNIEXPORT void FN(OnAudioServiceConnected)(JNIEnv *env, jclass cls, jboolean connected) {
    print(env, "OnAudioServiceConnected", connected ? "true" : "false");
}

JNIEXPORT void FN(CallStatistic)(JNIEnv *env, jobject thiz, jint i, jint lost, jint pl, jint value, jstring detail,
                                 jstring stat) {
    char args[1024], d[480], s[480];
    snprintf(args, sizeof args, "%d %d %d %d %s %s", i, lost, pl, value, chars(env, detail, d, sizeof d),
             chars(env, stat, s, sizeof s));
    print(env, "CallStatistic", args);
}

JNIEXPORT void FN(RecordCall)(JNIEnv *env, jobject thiz, jint a, jbyteArray buffer, jint size, jint channels) {
    char args[64];
    snprintf(args, sizeof args, "%d %d bytes %d", a, size, channels);
    print(env, "RecordCall", args);
}

JNIEXPORT void FN(NetworkTrafic)(JNIEnv *env, jobject thiz, jint sent, jint received, jstring codec) {
    char args[1024], c[960];
    snprintf(args, sizeof args, "%d %d %s", sent, received, chars(env, codec, c, sizeof c));
    print(env, "NetworkTrafic", args);
}

JNIEXPORT void FN(OppositeNetMonitor)(JNIEnv *env, jobject thiz, jint id, jint status, jint value, jfloat rate) {
    char args[96];
    snprintf(args, sizeof args, "%d %d %d %.2f", id, status, value, rate);
    print(env, "OppositeNetMonitor", args);
}

JNIEXPORT void FN(SpeakingLevelStatus)(JNIEnv *env, jobject thiz, jint count, jintArray ids, jfloatArray levels,
                                       jint extra) {
    char args[1536];
    int n = snprintf(args, sizeof args, "%d %d", count, extra);
    jsize len = ids == NULL || levels == NULL ? 0 : (*env)->GetArrayLength(env, ids);
    if (levels != NULL && (*env)->GetArrayLength(env, levels) < len) len = (*env)->GetArrayLength(env, levels);
    for (jsize i = 0; i < len && n < (int) sizeof args - 32; i++) {
        jint id;
        jfloat level;
        (*env)->GetIntArrayRegion(env, ids, i, 1, &id);
        (*env)->GetFloatArrayRegion(env, levels, i, 1, &level);
        n += snprintf(args + n, sizeof args - n, " %d:%.2f", id, level);
    }
    print(env, "SpeakingLevelStatus", args);
}

JNIEXPORT void FN(AudioPacketRxStatus)(JNIEnv *env, jobject thiz, jint a, jint b) {
    char args[64];
    snprintf(args, sizeof args, "%d %d", a, b);
    print(env, "AudioPacketRxStatus", args);
}

JNIEXPORT void FN(VoiceInfo)(JNIEnv *env, jobject thiz, jstring info) {
    char s[1024];
    print(env, "VoiceInfo", chars(env, info, s, sizeof s));
}
