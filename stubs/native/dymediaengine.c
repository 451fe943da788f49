/*
 * Stand-in for libdymediaengine.so, the voice engine behind com.zallarix.audio.audioclient.AudioClient
 * (outside native code that is not here). It records and plays no audio and reaches no voice server:
 * it keeps what it is set, answers its getters from that, and reports through AudioClient's fromJni*
 * upcalls what the Java side waits for. As the engine does, it reports later (REPORT_DELAY_MS, a
 * network round trip), in order, from its own thread (attached to the JVM as a daemon):
 *   - onStart: the auth result (fromJniOnAuthRes(channel, AUTH_RESULT)): success for a non-empty key,
 *     a failure for an empty one;
 *   - onRelease: the release (fromJniReleaseEngine(0));
 *   - querySpeakers: the speaking levels (fromJniSpeakingLevelStatus(channel, uids, levels, count)) of
 *     the channel's speakers, the users given a volume through adjustPlayerVol while the call runs;
 *   - the sound-effect engine's play status (fromJniAudioStatus), the song engine's record status
 *     (fromJniVoiceRecordStatus) and play info (fromJniSongInfo), and the voice-message engine's
 *     recording events (fromJniVoiceExInfo).
 * A recording (StartRecordVoice, RecordAudio) is an empty file: no audio is captured. Server transfers
 * (UploadAudio, DownloadAudio, UploadVoice, DownloadVoice), mixing and format conversion answer -1: not
 * in this stand-in.
 * Return values: 0 for success, -1 when the engine, call or item asked for is not there.
 * The control codes are VoiceTypesDef's; 10002-10005 are AudioClient's own records.
 */
#include <jni.h>
#include "jstring_copy.h"
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/time.h>
#include <unistd.h>

#define FN(name) JNICALL Java_com_zallarix_audio_audioclient_AudioClient_##name

#define API_PARAM_PLAY_TIMESTAMP 1005
#define API_PARAM_HEARTBEAT_STATE 1007
#define AUTH_SUCCESS 0
#define AUTH_FAIL 1
#define HEARTBEAT_NORMAL 0

#define MAX_ITEMS 32
#define REPORT_DELAY_MS 100
#define TEXT 512

static jobject client;  /* global ref: the AudioClient that initialised an engine last */
static pthread_mutex_t params_lock = PTHREAD_MUTEX_INITIALIZER;

static struct { int type; char value[TEXT]; } params[MAX_ITEMS];
static int nparams;

/* real-time engine */
static int inited, paused, mic_on, play_on, record_data;
static float mic_vol = 1.0f;
static struct { int channel; long long started; } calls[MAX_ITEMS];
static int ncalls;
static struct { int channel, uid; float vol; } speakers[MAX_ITEMS];
static int nspeakers;
static int record_calls[MAX_ITEMS];
static int nrecord_calls;

/* sound-effect and song engines, echo test */
static int audio_inited, audio_playing = -1;
static int song_inited, voice_recording, voice_record_paused, voice_record_pos;
static int voice_playing, voice_play_paused, voice_play_pos;
static char echo_file[TEXT];

/* voice-message engine */
static int ex_inited, ex_recording, ex_record_id, ex_play_paused, ex_play_pos, transcribing, record_and_play;
static int mix_id = -1, mix_state;
static float ex_record_vol = 1.0f, ex_play_vol = 1.0f;
static char dya_dir[TEXT], ex_playing[TEXT];


static void text(JNIEnv *env, jstring s, char *out) {
    copy_string(env, s, out, TEXT);
}

static void keep_client(JNIEnv *env, jobject thiz) {
    if (client != NULL && (*env)->IsSameObject(env, client, thiz)) return;
    if (client != NULL) (*env)->DeleteGlobalRef(env, client);
    client = (*env)->NewGlobalRef(env, thiz);
}

static long long now_ms(void) {
    struct timeval tv;
    gettimeofday(&tv, NULL);
    return (long long) tv.tv_sec * 1000 + tv.tv_usec / 1000;
}

/* An upcall waiting for the engine thread: AudioClient's private void method `name`. */
struct event {
    struct event *next;
    long long due;              /* when it is reported */
    jobject target;
    const char *name;
    int kind;                   /* ONE_INT (a), TWO_INTS (a, b), TEXT (text), LEVELS (a, n, uids, levels) */
    jint a, b, n;
    jint uids[MAX_ITEMS];
    jfloat levels[MAX_ITEMS];
    char text[TEXT];
};
enum { ONE_INT, TWO_INTS, TEXT_ARG, LEVELS };

static JavaVM *vm;
static pthread_mutex_t queue_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t queue_ready = PTHREAD_COND_INITIALIZER;
static struct event *head, *tail;

static void deliver(JNIEnv *env, struct event *e) {
    static const char *sigs[] = {"(I)V", "(II)V", "(Ljava/lang/String;)V", "(I[I[FI)V"};
    jclass cls = (*env)->GetObjectClass(env, e->target);
    jmethodID method = (*env)->GetMethodID(env, cls, e->name, sigs[e->kind]);
    (*env)->DeleteLocalRef(env, cls);
    if (method == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    if (e->kind == ONE_INT) {
        (*env)->CallVoidMethod(env, e->target, method, e->a);
    } else if (e->kind == TWO_INTS) {
        (*env)->CallVoidMethod(env, e->target, method, e->a, e->b);
    } else if (e->kind == TEXT_ARG) {
        jstring text = (*env)->NewStringUTF(env, e->text);
        (*env)->CallVoidMethod(env, e->target, method, text);
        (*env)->DeleteLocalRef(env, text);
    } else {
        jintArray uids = (*env)->NewIntArray(env, e->n);
        jfloatArray levels = (*env)->NewFloatArray(env, e->n);
        (*env)->SetIntArrayRegion(env, uids, 0, e->n, e->uids);
        (*env)->SetFloatArrayRegion(env, levels, 0, e->n, e->levels);
        (*env)->CallVoidMethod(env, e->target, method, e->a, uids, levels, e->n);
        (*env)->DeleteLocalRef(env, uids);
        (*env)->DeleteLocalRef(env, levels);
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

static void *engine_thread(void *unused) {
    JNIEnv *env;
    (*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, NULL);
    for (;;) {
        pthread_mutex_lock(&queue_lock);
        while (head == NULL) pthread_cond_wait(&queue_ready, &queue_lock);
        struct event *e = head;
        head = e->next;
        if (head == NULL) tail = NULL;
        pthread_mutex_unlock(&queue_lock);
        long long wait = e->due - now_ms();
        if (wait > 0) usleep(wait * 1000);
        deliver(env, e);
        (*env)->DeleteGlobalRef(env, e->target);
        free(e);
    }
    return NULL;
}

/* Queues a copy of the event for the client, starting the engine thread the first time. */
static void post(JNIEnv *env, struct event *e) {
    if (client == NULL) return;
    struct event *copy = malloc(sizeof *copy);
    *copy = *e;
    copy->next = NULL;
    copy->due = now_ms() + REPORT_DELAY_MS;
    copy->target = (*env)->NewGlobalRef(env, client);
    pthread_mutex_lock(&queue_lock);
    if (vm == NULL) {
        pthread_t thread;
        (*env)->GetJavaVM(env, &vm);
        pthread_create(&thread, NULL, engine_thread, NULL);
        pthread_detach(thread);
    }
    if (tail == NULL) head = copy; else tail->next = copy;
    tail = copy;
    pthread_cond_signal(&queue_ready);
    pthread_mutex_unlock(&queue_lock);
}

static void post_ints(JNIEnv *env, const char *name, int kind, jint a, jint b) {
    struct event e = {.name = name, .kind = kind, .a = a, .b = b};
    post(env, &e);
}

static void post_text(JNIEnv *env, const char *name, const char *text) {
    struct event e = {.name = name, .kind = TEXT_ARG};
    snprintf(e.text, TEXT, "%s", text);
    post(env, &e);
}

static int find_call(int channel) {
    for (int i = 0; i < ncalls; i++) {
        if (calls[i].channel == channel) return i;
    }
    return -1;
}

static int exists(const char *path) {
    FILE *f = fopen(path, "rb");
    if (f == NULL) return 0;
    fclose(f);
    return 1;
}

static float clamp(float v) {
    return v < 0 ? 0 : v > 1 ? 1 : v;
}

static void start_engine(JNIEnv *env, jobject thiz) {
    keep_client(env, thiz);
    inited = 1;
    paused = mic_on = play_on = record_data = 0;
    ncalls = nspeakers = nrecord_calls = 0;
}

JNIEXPORT jint FN(onInit)(JNIEnv *env, jobject thiz, jint uid, jstring name, jint vad, jint fec, jint cmode,
                          jint live, jstring logpath, jint plr, jint timeout, jint login, jint interval) {
    start_engine(env, thiz);
    return 0;
}

JNIEXPORT jint FN(onInit2)(JNIEnv *env, jobject thiz, jint productId, jstring name, jstring logpath, jint live,
                           jint timeout, jint login, jint interval) {
    start_engine(env, thiz);
    return 0;
}

JNIEXPORT jint FN(onRelease)(JNIEnv *env, jobject thiz) {
    if (!inited) return -1;
    inited = 0;
    ncalls = nspeakers = nrecord_calls = 0;
    post_ints(env, "fromJniReleaseEngine", ONE_INT, 0, 0);
    return 0;
}

static jint start_call(JNIEnv *env, jstring user, jint channel) {
    if (!inited) return -1;
    int i = find_call(channel);
    if (i < 0) {
        if (ncalls == MAX_ITEMS) return -1;
        i = ncalls++;
    }
    calls[i].channel = channel;
    calls[i].started = now_ms();
    int key = user != NULL && (*env)->GetStringUTFLength(env, user) > 0;
    post_ints(env, "fromJniOnAuthRes", TWO_INTS, channel, key ? AUTH_SUCCESS : AUTH_FAIL);
    return 0;
}

JNIEXPORT jint FN(onStart)(JNIEnv *env, jobject thiz, jint pkt, jchar conn, jchar net, jint uid, jstring user,
                           jstring pwd, jint channel, jint group, jint games, jstring asip, jint asport,
                           jstring dgw, jint dgwtype) {
    return start_call(env, user, channel);
}

JNIEXPORT jint FN(onStart2)(JNIEnv *env, jobject thiz, jint pkt, jchar conn, jchar net, jint cmode, jint vad,
                            jint plr, jint fec, jint uid, jstring user, jstring pwd, jint channel, jint group,
                            jint games, jstring asip, jint asport, jstring dgw, jint dgwtype) {
    return start_call(env, user, channel);
}

JNIEXPORT jint FN(onStop)(JNIEnv *env, jobject thiz, jint channel) {
    int i = find_call(channel);
    if (i < 0) return -1;
    calls[i] = calls[--ncalls];
    for (int j = 0; j < nspeakers; j++) {
        if (speakers[j].channel == channel) speakers[j--] = speakers[--nspeakers];
    }
    return 0;
}

JNIEXPORT jint FN(onPause)(JNIEnv *env, jobject thiz) {
    if (!inited) return -1;
    paused = 1;
    return 0;
}

JNIEXPORT jint FN(onResume)(JNIEnv *env, jobject thiz) {
    if (!inited) return -1;
    paused = 0;
    return 0;
}

JNIEXPORT void FN(setCrashPath)(JNIEnv *env, jobject thiz, jstring path, jstring name, jint uid) {
}

JNIEXPORT jint FN(setCtrlParam)(JNIEnv *env, jobject thiz, jint type, jstring value) {
    char v[TEXT];
    text(env, value, v);
    pthread_mutex_lock(&params_lock);
    int i = 0;
    while (i < nparams && params[i].type != type) i++;
    if (i == nparams && nparams < MAX_ITEMS) nparams++;
    if (i < nparams) {
        params[i].type = type;
        memcpy(params[i].value, v, TEXT);
    }
    pthread_mutex_unlock(&params_lock);
    return i < nparams ? 0 : -1;
}

JNIEXPORT jstring FN(getCtrlParam)(JNIEnv *env, jobject thiz, jint type, jstring arg) {
    char a[TEXT], out[TEXT] = "";
    int channel = 0;
    text(env, arg, a);
    sscanf(a, "%d", &channel);
    int i = find_call(channel);
    if (type == API_PARAM_PLAY_TIMESTAMP) {
        snprintf(out, TEXT, "%lld", i < 0 ? 0 : now_ms() - calls[i].started);
    } else if (type == API_PARAM_HEARTBEAT_STATE) {
        if (i >= 0) snprintf(out, TEXT, "%d", HEARTBEAT_NORMAL);
    } else {
        pthread_mutex_lock(&params_lock);
        for (int j = 0; j < nparams; j++) {
            if (params[j].type == type) memcpy(out, params[j].value, TEXT);
        }
        pthread_mutex_unlock(&params_lock);
    }
    return (*env)->NewStringUTF(env, out);
}

JNIEXPORT jint FN(enableMic)(JNIEnv *env, jobject thiz, jboolean enable, jint channel) {
    if (!inited) return -1;
    mic_on = enable;
    return 0;
}

JNIEXPORT jint FN(adjustMicVol)(JNIEnv *env, jobject thiz, jfloat vol, jint channel) {
    if (!inited) return -1;
    mic_vol = clamp(vol);
    return 0;
}

JNIEXPORT jfloat FN(getMicVolLevel)(JNIEnv *env, jobject thiz, jint channel) {
    return inited && mic_on && !paused ? mic_vol : 0.0f;
}

JNIEXPORT jint FN(enablePlay)(JNIEnv *env, jobject thiz, jboolean enable, jint channel, jint uid) {
    if (!inited) return -1;
    play_on = enable;
    return 0;
}

JNIEXPORT jint FN(adjustPlayerVol)(JNIEnv *env, jobject thiz, jfloat vol, jint channel, jint uid) {
    if (find_call(channel) < 0) return -1;
    int i = 0;
    while (i < nspeakers && !(speakers[i].channel == channel && speakers[i].uid == uid)) i++;
    if (i == MAX_ITEMS) return -1;
    if (i == nspeakers) nspeakers++;
    speakers[i].channel = channel;
    speakers[i].uid = uid;
    speakers[i].vol = clamp(vol);
    return 0;
}

/* "uid vol,uid vol" of the channel's speakers (null for none), also reported as speaking levels. */
JNIEXPORT jstring FN(querySpeakers)(JNIEnv *env, jobject thiz, jint channel) {
    struct event e = {.name = "fromJniSpeakingLevelStatus", .kind = LEVELS, .a = channel};
    char out[MAX_ITEMS * 24] = "";
    if (find_call(channel) < 0) return NULL;
    for (int i = 0; i < nspeakers; i++) {
        if (speakers[i].channel != channel) continue;
        e.uids[e.n] = speakers[i].uid;
        e.levels[e.n] = play_on ? speakers[i].vol : 0.0f;
        snprintf(out + strlen(out), sizeof out - strlen(out), "%s%d %.2f", e.n ? "," : "", e.uids[e.n], e.levels[e.n]);
        e.n++;
    }
    if (e.n == 0) return NULL;
    post(env, &e);
    return (*env)->NewStringUTF(env, out);
}

JNIEXPORT jint FN(startRecordData)(JNIEnv *env, jobject thiz, jfloat vol) {
    if (!inited) return -1;
    record_data = 1;
    return 0;
}

JNIEXPORT jint FN(stopRecordData)(JNIEnv *env, jobject thiz) {
    if (!record_data) return -1;
    record_data = 0;
    return 0;
}

JNIEXPORT jint FN(startRecordCall)(JNIEnv *env, jobject thiz, jint id, jstring path, jint send, jint recv) {
    if (!inited || nrecord_calls == MAX_ITEMS) return -1;
    record_calls[nrecord_calls++] = id;
    return 0;
}

JNIEXPORT jint FN(stopRecordCall)(JNIEnv *env, jobject thiz, jint id) {
    for (int i = 0; i < nrecord_calls; i++) {
        if (record_calls[i] == id) {
            record_calls[i] = record_calls[--nrecord_calls];
            return 0;
        }
    }
    return -1;
}

/* sound-effect engine */

static void audio_status(JNIEnv *env, int id, const char *status) {
    char json[TEXT];
    snprintf(json, TEXT, "{\"id\":%d,\"status\":\"%s\"}", id, status);
    post_text(env, "fromJniAudioStatus", json);
}

JNIEXPORT jint FN(InitAudio)(JNIEnv *env, jobject thiz) {
    keep_client(env, thiz);
    audio_inited = 1;
    return 0;
}

JNIEXPORT jint FN(ReleaseAudio)(JNIEnv *env, jobject thiz) {
    if (!audio_inited) return -1;
    audio_inited = 0;
    audio_playing = -1;
    return 0;
}

JNIEXPORT jint FN(playAudio)(JNIEnv *env, jobject thiz, jstring path, jint loops, jint id, jint vice, jint dur,
                             jstring param) {
    if (!audio_inited) return -1;
    audio_playing = id;
    audio_status(env, id, "play");
    return 0;
}

JNIEXPORT jint FN(PlayAudioFromFile)(JNIEnv *env, jobject thiz, jstring path, jint playback) {
    char p[TEXT];
    text(env, path, p);
    if (!audio_inited || !exists(p)) return -1;
    audio_playing = 0;
    audio_status(env, 0, "play");
    return 0;
}

JNIEXPORT jint FN(pauseAudio)(JNIEnv *env, jobject thiz, jint id, jboolean pause) {
    if (id != audio_playing) return -1;
    audio_status(env, id, pause ? "pause" : "resume");
    return 0;
}

JNIEXPORT jint FN(stopAudio)(JNIEnv *env, jobject thiz, jint id) {
    if (id != audio_playing) return -1;
    audio_playing = -1;
    audio_status(env, id, "stop");
    return 0;
}

/* song engine */

JNIEXPORT jint FN(InitSong)(JNIEnv *env, jobject thiz) {
    keep_client(env, thiz);
    song_inited = 1;
    return 0;
}

JNIEXPORT jint FN(ReleaseSong)(JNIEnv *env, jobject thiz) {
    if (!song_inited) return -1;
    song_inited = voice_recording = voice_playing = 0;
    return 0;
}

JNIEXPORT jint FN(StartRecordVoice)(JNIEnv *env, jobject thiz, jstring path, jstring front, jstring end,
                                    jint silence, jint duration, jboolean split) {
    char p[TEXT];
    text(env, path, p);
    if (!song_inited) return -1;
    FILE *f = fopen(p, "wb");
    if (f != NULL) fclose(f);
    voice_recording = 1;
    voice_record_paused = voice_record_pos = 0;
    post_ints(env, "fromJniVoiceRecordStatus", ONE_INT, 1, 0);
    return 0;
}

JNIEXPORT jint FN(PauseRecordVoice)(JNIEnv *env, jobject thiz, jint pause) {
    if (!voice_recording) return -1;
    voice_record_paused = pause;
    post_ints(env, "fromJniVoiceRecordStatus", ONE_INT, pause ? 2 : 1, 0);
    return 0;
}

JNIEXPORT jint FN(StopRecordVoice)(JNIEnv *env, jobject thiz) {
    if (!voice_recording) return -1;
    voice_recording = 0;
    post_ints(env, "fromJniVoiceRecordStatus", ONE_INT, 0, 0);
    return 0;
}

JNIEXPORT jint FN(AdjustRecordVoicePos)(JNIEnv *env, jobject thiz, jint pos) {
    if (!voice_recording) return -1;
    voice_record_pos = pos;
    return 0;
}

JNIEXPORT jint FN(GetRecordVoicePos)(JNIEnv *env, jobject thiz) {
    return voice_recording ? voice_record_pos : -1;
}

JNIEXPORT jint FN(AdjustRecordVoiceMode)(JNIEnv *env, jobject thiz, jint mode, jint version) {
    return song_inited ? 0 : -1;
}

static void song_info(JNIEnv *env, const char *status, const char *url) {
    char json[TEXT];
    snprintf(json, TEXT, "{\"status\":\"%s\",\"url\":\"%s\"}", status, url);
    post_text(env, "fromJniSongInfo", json);
}

JNIEXPORT jint FN(PlayVoice)(JNIEnv *env, jobject thiz, jstring url, jstring uid, jint type, jint start) {
    static char playing_url[TEXT];
    if (!song_inited) return -1;
    text(env, url, playing_url);
    voice_playing = 1;
    voice_play_paused = 0;
    voice_play_pos = start;
    song_info(env, "play", playing_url);
    return 0;
}

JNIEXPORT jint FN(PausePlayVoice)(JNIEnv *env, jobject thiz, jint pause) {
    if (!voice_playing) return -1;
    voice_play_paused = pause;
    song_info(env, pause ? "pause" : "resume", "");
    return 0;
}

JNIEXPORT jint FN(AdjustPlayVoicePos)(JNIEnv *env, jobject thiz, jint pos) {
    if (!voice_playing) return -1;
    voice_play_pos = pos;
    return 0;
}

JNIEXPORT jint FN(GetPlayVoicePos)(JNIEnv *env, jobject thiz) {
    return voice_playing ? voice_play_pos : -1;
}

JNIEXPORT jint FN(StopPlayVoice)(JNIEnv *env, jobject thiz) {
    if (!voice_playing) return -1;
    voice_playing = 0;
    song_info(env, "stop", "");
    return 0;
}

JNIEXPORT jint FN(AdjustPlayVolume)(JNIEnv *env, jobject thiz, jfloat left, jfloat right) {
    return song_inited ? 0 : -1;
}

JNIEXPORT jint FN(AdjustSoundEffect)(JNIEnv *env, jobject thiz, jint effect) {
    return song_inited ? 0 : -1;
}

JNIEXPORT jint FN(MixVoice)(JNIEnv *env, jobject thiz, jstring a, jstring b, jint pos1, jint pos2, jstring out) {
    return -1;
}

JNIEXPORT jint FN(UploadVoice)(JNIEnv *env, jobject thiz, jint uid, jstring path, jint type, jstring audioUid,
                               jstring key) {
    return -1;
}

JNIEXPORT jint FN(DownloadVoice)(JNIEnv *env, jobject thiz, jint uid, jint voiceId, jstring path) {
    return -1;
}

/* echo test: while it runs, its result is the file it records to */

JNIEXPORT jint FN(StartAudioEcho)(JNIEnv *env, jobject thiz, jstring path) {
    text(env, path, echo_file);
    return echo_file[0] ? 0 : -1;
}

JNIEXPORT jstring FN(GetEchoResult)(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, echo_file);
}

JNIEXPORT jint FN(StopAudioEcho)(JNIEnv *env, jobject thiz) {
    if (!echo_file[0]) return -1;
    echo_file[0] = 0;
    return 0;
}

/* voice-message engine */

JNIEXPORT jint FN(InitEx)(JNIEnv *env, jobject thiz, jstring username, jint productId, jstring name, jstring logDir,
                          jstring dyaDir, jstring downloadDir, jint dyaLong, jint otherApiFirst) {
    keep_client(env, thiz);
    text(env, dyaDir, dya_dir);
    ex_inited = 1;
    ex_recording = transcribing = record_and_play = 0;
    ex_playing[0] = 0;
    return 0;
}

JNIEXPORT jint FN(ReleaseEx)(JNIEnv *env, jobject thiz) {
    if (!ex_inited) return -1;
    ex_inited = ex_recording = transcribing = record_and_play = 0;
    ex_playing[0] = 0;
    return 0;
}

static void ex_info(JNIEnv *env, const char *event, int id) {
    char json[TEXT];
    snprintf(json, TEXT, "{\"event\":\"%s\",\"id\":%d}", event, id);
    post_text(env, "fromJniVoiceExInfo", json);
}

JNIEXPORT jint FN(RecordAudio)(JNIEnv *env, jobject thiz, jint id, jint duration) {
    if (!ex_inited || ex_recording) return -1;
    ex_recording = 1;
    ex_record_id = id;
    ex_info(env, "record", id);
    return 0;
}

JNIEXPORT jint FN(IsAudioRecording)(JNIEnv *env, jobject thiz) {
    return ex_recording;
}

/* The recording's path: <dyaDir>/<id>.dya, an empty file. "" when nothing is recorded. */
JNIEXPORT jstring FN(StopRecordAudio)(JNIEnv *env, jobject thiz) {
    char path[TEXT * 2] = "";
    if (ex_recording) {
        ex_recording = 0;
        snprintf(path, sizeof path, "%s/%d.dya", dya_dir, ex_record_id);
        FILE *f = fopen(path, "wb");
        if (f != NULL) fclose(f);
        ex_info(env, "stop", ex_record_id);
    }
    return (*env)->NewStringUTF(env, path);
}

JNIEXPORT jint FN(PlayAudio)(JNIEnv *env, jobject thiz, jstring path, jint type, jstring param) {
    char p[TEXT];
    text(env, path, p);
    if (!ex_inited || !exists(p)) return -1;
    memcpy(ex_playing, p, TEXT);
    ex_play_paused = ex_play_pos = 0;
    return 0;
}

static int is_playing(JNIEnv *env, jstring path) {
    char p[TEXT];
    text(env, path, p);
    return ex_playing[0] && strcmp(p, ex_playing) == 0;
}

JNIEXPORT jint FN(StopPlayAudio)(JNIEnv *env, jobject thiz, jstring path) {
    if (!is_playing(env, path)) return -1;
    ex_playing[0] = 0;
    return 0;
}

JNIEXPORT jint FN(PausePlayAudio)(JNIEnv *env, jobject thiz, jstring path, jboolean pause) {
    if (!is_playing(env, path)) return -1;
    ex_play_paused = pause;
    return 0;
}

JNIEXPORT jint FN(IsAudioPlaying)(JNIEnv *env, jobject thiz, jstring path) {
    return is_playing(env, path) && !ex_play_paused;
}

/* No audio is decoded: a file that exists lasts 0 s. */
JNIEXPORT jint FN(AudioDuration)(JNIEnv *env, jobject thiz, jstring path) {
    char p[TEXT];
    text(env, path, p);
    return exists(p) ? 0 : -1;
}

JNIEXPORT jint FN(GetAudioPlayPos)(JNIEnv *env, jobject thiz, jstring path) {
    return is_playing(env, path) ? ex_play_pos : -1;
}

JNIEXPORT jint FN(SetAudioPlayPos)(JNIEnv *env, jobject thiz, jstring path, jint pos) {
    if (!is_playing(env, path)) return -1;
    ex_play_pos = pos;
    return 0;
}

JNIEXPORT jint FN(AdjustAudioRecordVol)(JNIEnv *env, jobject thiz, jfloat vol) {
    ex_record_vol = clamp(vol);
    return 0;
}

JNIEXPORT jint FN(AdjustAudioPlayVol)(JNIEnv *env, jobject thiz, jfloat vol) {
    ex_play_vol = clamp(vol);
    return 0;
}

JNIEXPORT jfloat FN(RecordAudioVolume)(JNIEnv *env, jobject thiz, jint type) {
    return ex_recording ? ex_record_vol : 0.0f;
}

JNIEXPORT jfloat FN(PlayAudioVolume)(JNIEnv *env, jobject thiz, jstring path, jint type) {
    return is_playing(env, path) && !ex_play_paused ? ex_play_vol : 0.0f;
}

JNIEXPORT jint FN(SetAudioMix)(JNIEnv *env, jobject thiz, jint id, jint needMix, jint volume, jstring loop) {
    if (!ex_inited) return -1;
    mix_id = id;
    mix_state = needMix;
    return 0;
}

JNIEXPORT jint FN(GetAudioMixState)(JNIEnv *env, jobject thiz, jint id) {
    return id == mix_id ? mix_state : 0;
}

JNIEXPORT jint FN(StartTranscribe)(JNIEnv *env, jobject thiz, jstring language) {
    if (!ex_inited) return -1;
    transcribing = 1;
    return 0;
}

JNIEXPORT jint FN(StopTranscribe)(JNIEnv *env, jobject thiz) {
    if (!transcribing) return -1;
    transcribing = 0;
    return 0;
}

JNIEXPORT jint FN(RecordAndPlay)(JNIEnv *env, jobject thiz) {
    if (!ex_inited) return -1;
    record_and_play = 1;
    return 0;
}

JNIEXPORT jint FN(StopRecordPlay)(JNIEnv *env, jobject thiz) {
    if (!record_and_play) return -1;
    record_and_play = 0;
    return 0;
}

/* 0 stopped, 1 recording only, 2 playing only, 3 both. */
JNIEXPORT jint FN(IsAudioRecordAndPlaying)(JNIEnv *env, jobject thiz) {
    if (record_and_play) return 3;
    return (ex_recording ? 1 : 0) | (ex_playing[0] && !ex_play_paused ? 2 : 0);
}

JNIEXPORT jint FN(UploadAudio)(JNIEnv *env, jobject thiz, jint uid, jstring path, jint length, jstring audioUid,
                               jstring key) {
    return -1;
}

JNIEXPORT jint FN(DownloadAudio)(JNIEnv *env, jobject thiz, jint uid, jint voiceId, jstring content) {
    return -1;
}

JNIEXPORT jint FN(ConvertDyaFormat)(JNIEnv *env, jobject thiz, jstring src, jint len, jstring dst, jint model,
                                    jint uid) {
    return -1;
}
