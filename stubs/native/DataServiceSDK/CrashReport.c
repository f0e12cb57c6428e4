/*
 * Stand-in for the data-service SDK's crash-report log writer behind
 * com.alvelio.doly.dataservice.log.CrashReport (used by Logger/LogBuilder and by
 * CrashReportInterfaceImple). Each CrashReport object writes plain text lines
 * "yyyy-MM-dd HH:mm:ss.SSS L [tag] text" to its current file "crashreport_<n>.log" in the directory
 * given to initializeCrashReport (files/u, files/l or files/v). Before that call the lines go to
 * stderr. reopen closes the current file, starts the next one and returns the closed file's name;
 * cleanup deletes the closed files of that directory; flush flushes the current file. Nothing is
 * sent anywhere.
 */
#include <jni.h>
#include <dirent.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/time.h>
#include <time.h>
#include <unistd.h>

#include "jni_util.h"

#define MAX_WRITERS 8

typedef struct {
    jobject owner;      /* global ref of the CrashReport object */
    char dir[1024];
    int seq;
    FILE *file;
} Writer;

static Writer writers[MAX_WRITERS];
static int writerCount = 0;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* The writer of this CrashReport object, or NULL before initializeCrashReport. Called under lock. */
static Writer *findWriter(JNIEnv *env, jobject self) {
    for (int i = 0; i < writerCount; i++) {
        if ((*env)->IsSameObject(env, writers[i].owner, self)) {
            return &writers[i];
        }
    }
    return NULL;
}

static void fileName(const Writer *w, int seq, char *out, size_t size) {
    snprintf(out, size, "%s/crashreport_%d.log", w->dir, seq);
}

/* Opens the first unused sequence number, so a restarted process never appends to an old file. */
static void openNext(Writer *w) {
    char path[1200];
    do {
        w->seq++;
        fileName(w, w->seq, path, sizeof(path));
    } while (access(path, F_OK) == 0);
    w->file = fopen(path, "a");
}

static void writeLine(JNIEnv *env, jobject self, char level, jstring tag, jstring text) {
    char *t = du_cstr(env, tag);
    char *m = du_cstr(env, text);
    struct timeval tv;
    gettimeofday(&tv, NULL);
    struct tm tmv;
    localtime_r(&tv.tv_sec, &tmv);
    char stamp[32];
    strftime(stamp, sizeof(stamp), "%Y-%m-%d %H:%M:%S", &tmv);

    pthread_mutex_lock(&lock);
    Writer *w = findWriter(env, self);
    FILE *out = (w != NULL && w->file != NULL) ? w->file : stderr;
    fprintf(out, "%s.%03d %c %s%s%s%s\n", stamp, (int) (tv.tv_usec / 1000), level,
            t ? "[" : "", t ? t : "", t ? "] " : "", m ? m : "null");
    if (out == stderr) fflush(stderr);
    pthread_mutex_unlock(&lock);
    free(t);
    free(m);
}

JNIEXPORT void JNICALL Java_com_alvelio_doly_dataservice_log_CrashReport_initializeCrashReport(JNIEnv *env, jobject self, jstring filesDir) {
    char *dir = du_cstr(env, filesDir);
    pthread_mutex_lock(&lock);
    Writer *w = findWriter(env, self);
    if (w == NULL && writerCount < MAX_WRITERS) {
        w = &writers[writerCount++];
        w->owner = (*env)->NewGlobalRef(env, self);
    }
    if (w != NULL) {
        if (w->file != NULL) fclose(w->file);
        snprintf(w->dir, sizeof(w->dir), "%s", dir ? dir : ".");
        w->seq = 0;
        openNext(w);
    }
    pthread_mutex_unlock(&lock);
    free(dir);
}

JNIEXPORT void JNICALL Java_com_alvelio_doly_dataservice_log_CrashReport_reportJavascriptDebug(JNIEnv *env, jobject self, jstring tag, jstring text) {
    writeLine(env, self, 'd', tag, text);
}

JNIEXPORT void JNICALL Java_com_alvelio_doly_dataservice_log_CrashReport_reportJavascriptError(JNIEnv *env, jobject self, jstring tag, jstring text) {
    writeLine(env, self, 'e', tag, text);
}

JNIEXPORT void JNICALL Java_com_alvelio_doly_dataservice_log_CrashReport_reportJavascriptInfo(JNIEnv *env, jobject self, jstring tag, jstring text) {
    writeLine(env, self, 'i', tag, text);
}

JNIEXPORT void JNICALL Java_com_alvelio_doly_dataservice_log_CrashReport_reportJavascriptWarn(JNIEnv *env, jobject self, jstring tag, jstring text) {
    writeLine(env, self, 'w', tag, text);
}

JNIEXPORT void JNICALL Java_com_alvelio_doly_dataservice_log_CrashReport_reportDebug(JNIEnv *env, jobject self, jstring tag, jstring text) {
    writeLine(env, self, 'D', tag, text);
}

JNIEXPORT void JNICALL Java_com_alvelio_doly_dataservice_log_CrashReport_reportError(JNIEnv *env, jobject self, jstring tag, jstring text) {
    writeLine(env, self, 'E', tag, text);
}

JNIEXPORT void JNICALL Java_com_alvelio_doly_dataservice_log_CrashReport_reportInfo(JNIEnv *env, jobject self, jstring tag, jstring text) {
    writeLine(env, self, 'I', tag, text);
}

JNIEXPORT void JNICALL Java_com_alvelio_doly_dataservice_log_CrashReport_reportWarn(JNIEnv *env, jobject self, jstring tag, jstring text) {
    writeLine(env, self, 'W', tag, text);
}

/* Operation logs are written as one line "OP method code param". */
JNIEXPORT void JNICALL Java_com_alvelio_doly_dataservice_log_CrashReport_reportOperationLog(JNIEnv *env, jobject self, jstring method, jstring code, jstring param) {
    char *c = du_cstr(env, code);
    char *p = du_cstr(env, param);
    size_t n = (c ? strlen(c) : 0) + (p ? strlen(p) : 0) + 8;
    char *buf = malloc(n);
    snprintf(buf, n, "OP %s %s", c ? c : "", p ? p : "");
    jstring text = du_jstr(env, buf);
    writeLine(env, self, 'O', method, text);
    (*env)->DeleteLocalRef(env, text);
    free(buf);
    free(c);
    free(p);
}

/* Deletes every closed log file of this object's directory; the current file stays. */
JNIEXPORT void JNICALL Java_com_alvelio_doly_dataservice_log_CrashReport_cleanup(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    Writer *w = findWriter(env, self);
    if (w != NULL) {
        DIR *d = opendir(w->dir);
        if (d != NULL) {
            char current[64];
            snprintf(current, sizeof(current), "crashreport_%d.log", w->seq);
            struct dirent *e;
            while ((e = readdir(d)) != NULL) {
                if (strncmp(e->d_name, "crashreport_", 12) == 0 && strcmp(e->d_name, current) != 0) {
                    char path[1400];
                    snprintf(path, sizeof(path), "%s/%s", w->dir, e->d_name);
                    unlink(path);
                }
            }
            closedir(d);
        }
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_alvelio_doly_dataservice_log_CrashReport_flush(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    Writer *w = findWriter(env, self);
    if (w != NULL && w->file != NULL) fflush(w->file);
    pthread_mutex_unlock(&lock);
}

/* Closes the current file and starts the next one; returns the closed file's name, or "" before
 * initializeCrashReport. */
JNIEXPORT jstring JNICALL Java_com_alvelio_doly_dataservice_log_CrashReport_reopen(JNIEnv *env, jobject self) {
    char closed[64] = "";
    pthread_mutex_lock(&lock);
    Writer *w = findWriter(env, self);
    if (w != NULL) {
        if (w->file != NULL) fclose(w->file);
        snprintf(closed, sizeof(closed), "crashreport_%d.log", w->seq);
        openNext(w);
    }
    pthread_mutex_unlock(&lock);
    return du_jstr(env, closed);
}
