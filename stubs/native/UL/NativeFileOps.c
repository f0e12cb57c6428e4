/*
 * Stands in for the natives of jp.co.welrirel.xmdf.xmdfng.util.NativeFileOps (libUL). Plain files:
 * openTemp makes a temp file with mkstemp and gives it a handle (a table index); attachHandle
 * points a descriptor the ContentProvider opened (/dev/zero) at that file with dup2, so the reader
 * of the provider URI reads the file. close/closeHandle close it and, when asked, delete it.
 */
#include <jni.h>
#include <fcntl.h>
#include <limits.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define UL(name) Java_jp_co_welrirel_xmdf_xmdfng_util_NativeFileOps_##name
#define MAX_HANDLES 256

typedef struct {
    int used;
    int fd;            /* own copy of the descriptor, -1 once closed */
    jweak owner;       /* the java.io.FileDescriptor given to openTemp */
    char path[PATH_MAX];
} Entry;

static Entry entries[MAX_HANDLES];

static jfieldID fd_field(JNIEnv *env, jclass cls) {
    /* Android names the int field "descriptor", the desktop JDK "fd". */
    jfieldID id = (*env)->GetFieldID(env, cls, "descriptor", "I");
    if (id == NULL) {
        (*env)->ExceptionClear(env);
        id = (*env)->GetFieldID(env, cls, "fd", "I");
    }
    return id;
}

static int find_owner(JNIEnv *env, jobject fdObj) {
    for (int i = 0; i < MAX_HANDLES; i++) {
        if (entries[i].used && (*env)->IsSameObject(env, entries[i].owner, fdObj)) {
            return i;
        }
    }
    return -1;
}

static void release(JNIEnv *env, int h, int del) {
    if (entries[h].fd >= 0) {
        close(entries[h].fd);
        entries[h].fd = -1;
    }
    if (del) {
        unlink(entries[h].path);
        (*env)->DeleteWeakGlobalRef(env, entries[h].owner);
        memset(&entries[h], 0, sizeof(Entry));
    }
}

JNIEXPORT jint JNICALL UL(openTemp)(JNIEnv *env, jclass cls, jstring jtemplate, jobject fdObj) {
    int h = -1;
    for (int i = 0; i < MAX_HANDLES; i++) {
        if (!entries[i].used) { h = i; break; }
    }
    if (h < 0 || jtemplate == NULL || fdObj == NULL) return -1;
    const char *tmpl = (*env)->GetStringUTFChars(env, jtemplate, NULL);
    char path[PATH_MAX];
    strncpy(path, tmpl, sizeof(path) - 1);
    path[sizeof(path) - 1] = 0;
    (*env)->ReleaseStringUTFChars(env, jtemplate, tmpl);
    /* the template ends in XXXXXXXX, which mkstemp fills in */
    int fd = mkstemp(path);
    if (fd < 0) return -1;
    jfieldID id = fd_field(env, (*env)->GetObjectClass(env, fdObj));
    if (id == NULL) { close(fd); unlink(path); return -1; }
    (*env)->SetIntField(env, fdObj, id, fd);
    entries[h].used = 1;
    entries[h].fd = dup(fd);
    entries[h].owner = (*env)->NewWeakGlobalRef(env, fdObj);
    strcpy(entries[h].path, path);
    return 0;
}

JNIEXPORT jint JNICALL UL(getHandle)(JNIEnv *env, jclass cls, jobject fdObj) {
    return find_owner(env, fdObj);
}

JNIEXPORT jint JNICALL UL(close)(JNIEnv *env, jclass cls, jobject fdObj, jboolean isNoneRemain) {
    int h = find_owner(env, fdObj);
    if (h < 0) return -1;
    release(env, h, isNoneRemain);
    return 0;
}

JNIEXPORT jint JNICALL UL(closeHandle)(JNIEnv *env, jclass cls, jint h, jboolean del) {
    if (h < 0 || h >= MAX_HANDLES || !entries[h].used) return -1;
    release(env, h, del);
    return 0;
}

JNIEXPORT jint JNICALL UL(attachHandle)(JNIEnv *env, jclass cls, jobject pfd, jint h) {
    if (pfd == NULL || h < 0 || h >= MAX_HANDLES || !entries[h].used) return -1;
    jclass pcls = (*env)->GetObjectClass(env, pfd);
    jmethodID getFileDescriptor = (*env)->GetMethodID(env, pcls, "getFileDescriptor", "()Ljava/io/FileDescriptor;");
    if (getFileDescriptor == NULL) return -1;
    jobject fdObj = (*env)->CallObjectMethod(env, pfd, getFileDescriptor);
    if ((*env)->ExceptionCheck(env) || fdObj == NULL) return -1;
    jfieldID id = fd_field(env, (*env)->GetObjectClass(env, fdObj));
    if (id == NULL) return -1;
    int target = (*env)->GetIntField(env, fdObj, id);
    if (target < 0) return -1;
    int src = open(entries[h].path, O_RDONLY);
    if (src < 0) return -1;
    int r = dup2(src, target);
    close(src);
    return r < 0 ? -1 : 0;
}

JNIEXPORT jint JNICALL UL(seek)(JNIEnv *env, jclass cls, jobject fdObj, jint offset, jint flg) {
    jfieldID id = fd_field(env, (*env)->GetObjectClass(env, fdObj));
    if (id == NULL) return -1;
    int fd = (*env)->GetIntField(env, fdObj, id);
    int whence = flg == 0 ? SEEK_SET : flg == 1 ? SEEK_CUR : SEEK_END;
    off_t r = lseek(fd, offset, whence);
    return r < 0 ? -1 : (jint) r;
}
