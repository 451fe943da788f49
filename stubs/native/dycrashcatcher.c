/*
 * Stand-in for libdycrashcatcher.so behind com.zallarix.dycrashcatcher.DyCrashCatcherApi (the real
 * library is not here). RunCrashCatcher starts catching into the folder it is given (made with its parents if missing), for the given
 * version, writing at most errorCount reports. TestCrash, the test crash, does not bring the process
 * down: while the catcher runs and has room it writes a report with the message and the native
 * frame, named by symbol when isNeedToSymbol is 1, else by address only.
 */
#define _GNU_SOURCE
#include <dlfcn.h>
#include <jni.h>
#include "jstring_copy.h"
#include <pthread.h>
#include <stdio.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>
#include <unistd.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char report_dir[4096];
static char version[256];
static int running, max_reports, written, symbolize;

JNIEXPORT void JNICALL Java_com_zallarix_dycrashcatcher_DyCrashCatcherApi_RunCrashCatcher(
        JNIEnv *env, jobject self, jstring path, jstring ver, jint errorCount, jint isNeedToSymbol) {
    pthread_mutex_lock(&lock);
    copy_string(env, path, report_dir, sizeof report_dir);
    copy_string(env, ver, version, sizeof version);
    max_reports = errorCount;
    symbolize = isNeedToSymbol == 1;
    written = 0;
    running = report_dir[0] != 0;
    if (running) {
        /* The folder and its missing parents, as mkdir -p makes them. */
        for (char *p = report_dir + 1; *p; p++) {
            if (*p == '/') {
                *p = 0;
                mkdir(report_dir, 0755);
                *p = '/';
            }
        }
        mkdir(report_dir, 0755);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_zallarix_dycrashcatcher_DyCrashCatcherApi_TestCrash(JNIEnv *env, jobject self,
                                                                                      jstring message) {
    char text[2048], file[4300], stamp[32];
    time_t now = time(NULL);
    struct tm local;
    Dl_info where;
    void *pc = (void *) &Java_com_zallarix_dycrashcatcher_DyCrashCatcherApi_TestCrash;

    copy_string(env, message, text, sizeof text);
    pthread_mutex_lock(&lock);
    if (running && written < max_reports) {
        strftime(stamp, sizeof stamp, "%Y.%m.%d.%H.%M.%S", localtime_r(&now, &local));
        snprintf(file, sizeof file, "%s%scrashcatcher-%d-%s.log", report_dir,
                 report_dir[strlen(report_dir) - 1] == '/' ? "" : "/", written + 1, stamp);
        FILE *report = fopen(file, "w");
        if (report != NULL) {
            if (!dladdr(pc, &where)) {
                memset(&where, 0, sizeof where);
            }
            fprintf(report, "crash catcher, version %s, pid %d, time %s\nmessage: %s\nbacktrace:\n    #00 pc %08lx  %s",
                    version, (int) getpid(), stamp, text, (unsigned long) ((char *) pc - (char *) where.dli_fbase),
                    where.dli_fname ? where.dli_fname : "?");
            if (symbolize) {
                fprintf(report, " (%s)", where.dli_sname ? where.dli_sname : "?");
            }
            fprintf(report, "\n");
            fclose(report);
            written++;
        }
    }
    pthread_mutex_unlock(&lock);
}
