/*
 * Stand-in for libcrashReport.so, the native crash reporter behind
 * com.zallarix.dycrashcatcher.DyCrashReport (the real library is not here). Plain: InstallJNI arms
 * capture into the crash folder it is given and UninstallJNI disarms it; UpdateAccount keeps the
 * account that each report names. CrashJNI, the test crash, does not bring the process down: while
 * capture is armed it writes a native crash report into the folder (a name without the "Stack-"
 * of Java crashes), hands it to ExceptionHandler.handleNativeException, which appends the Java
 * backtrace and the crash head, then calls back onCrashCallback. Disarmed, it reports nothing.
 */
#define _GNU_SOURCE
#include <dlfcn.h>
#include <jni.h>
#include "jstring_copy.h"
#include <pthread.h>
#include <stdio.h>
#include <string.h>
#include <sys/syscall.h>
#include <time.h>
#include <unistd.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char crash_dir[4096];
static int installed;
static int account_uid, account_sid;
static char account_id[2048];

JNIEXPORT jint JNICALL Java_com_zallarix_dycrashcatcher_DyCrashReport_InstallJNI(JNIEnv *env, jobject self,
                                                                                   jstring dir) {
    pthread_mutex_lock(&lock);
    copy_string(env, dir, crash_dir, sizeof crash_dir);
    installed = crash_dir[0] != 0;
    pthread_mutex_unlock(&lock);
    return installed ? 0 : -1;
}

JNIEXPORT void JNICALL Java_com_zallarix_dycrashcatcher_DyCrashReport_UninstallJNI(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    installed = 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_com_zallarix_dycrashcatcher_DyCrashReport_UpdateAccount(JNIEnv *env, jobject self,
                                                                                      jint uid, jint sid,
                                                                                      jstring id) {
    pthread_mutex_lock(&lock);
    account_uid = uid;
    account_sid = sid;
    copy_string(env, id, account_id, sizeof account_id);
    pthread_mutex_unlock(&lock);
    return 0;
}

/* The calling Java thread's name. */
static void thread_name(JNIEnv *env, char *out, size_t size) {
    jclass thread = (*env)->FindClass(env, "java/lang/Thread");
    jmethodID current = (*env)->GetStaticMethodID(env, thread, "currentThread", "()Ljava/lang/Thread;");
    jmethodID get_name = (*env)->GetMethodID(env, thread, "getName", "()Ljava/lang/String;");
    jobject self = (*env)->CallStaticObjectMethod(env, thread, current);
    copy_string(env, (jstring) (*env)->CallObjectMethod(env, self, get_name), out, size);
}

JNIEXPORT jint JNICALL Java_com_zallarix_dycrashcatcher_DyCrashReport_CrashJNI(JNIEnv *env, jobject self) {
    char path[4200], name[256], stamp[32];
    time_t now = time(NULL);
    struct tm local;
    Dl_info where;
    void *pc = (void *) &Java_com_zallarix_dycrashcatcher_DyCrashReport_CrashJNI;

    thread_name(env, name, sizeof name);
    pthread_mutex_lock(&lock);
    if (!installed) {
        pthread_mutex_unlock(&lock);
        return -1;
    }
    strftime(stamp, sizeof stamp, "%Y.%m.%d.%H.%M.%S", localtime_r(&now, &local));
    snprintf(path, sizeof path, "%s%sNative-%s.log", crash_dir,
             crash_dir[strlen(crash_dir) - 1] == '/' ? "" : "/", stamp);
    FILE *report = fopen(path, "a");
    if (report == NULL) {
        pthread_mutex_unlock(&lock);
        return -1;
    }
    if (!dladdr(pc, &where)) {
        memset(&where, 0, sizeof where);
    }
    fprintf(report, "*** native crash: test crash from CrashJNI ***\n");
    fprintf(report, "time: %s\npid: %d, tid: %ld, name: %s\n", stamp, (int) getpid(), (long) syscall(SYS_gettid),
            name);
    fprintf(report, "account: uid %d, sid %d, %s\n", account_uid, account_sid, account_id);
    fprintf(report, "backtrace: (native)\n    #00 pc %08lx  %s (%s)\n",
            (unsigned long) ((char *) pc - (char *) where.dli_fbase),
            where.dli_fname ? where.dli_fname : "?", where.dli_sname ? where.dli_sname : "?");
    fclose(report);
    pthread_mutex_unlock(&lock);

    jclass handler = (*env)->FindClass(env, "com/zallarix/crashsdk/ExceptionHandler");
    if (handler == NULL) {
        return -1;
    }
    jmethodID handle = (*env)->GetStaticMethodID(env, handler, "handleNativeException",
                                                 "(Ljava/lang/String;Ljava/lang/String;)V");
    (*env)->CallStaticVoidMethod(env, handler, handle, (*env)->NewStringUTF(env, path),
                                 (*env)->NewStringUTF(env, name));
    if ((*env)->ExceptionCheck(env)) {
        return -1;
    }
    jmethodID callback = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "onCrashCallback", "()V");
    (*env)->CallVoidMethod(env, self, callback);
    return 0;
}
