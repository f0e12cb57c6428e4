/*
 * Stands in for the natives of jp.co.welrirel.bsfw.cmc.manager.CmcManagerLoader (the content
 * container manager, libBVA). Not the maker's container: a content path is either a directory,
 * whose files are its entries (named by their path below it), or a single file, which is its
 * only entry (named by its file name). Nothing is decrypted. The device checks (checkCmcManager,
 * setSI) answer as an ordinary device, and readContentInfo gives any readable content an empty but
 * present CCS field ([9]), as CcsChecker needs of ordinary content.
 */
#include <jni.h>
#include <dirent.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#define CMC(name) Java_jp_co_welrirel_bsfw_cmc_manager_CmcManagerLoader_##name

#define ERR_NOT_FOUND (-2)
#define ERR_READ (-5)

typedef struct {
    char path[1024];
    int isDir;
} Container;

static int lastErr = 0;

static const char *jstr(JNIEnv *env, jstring s, char *buf, size_t n) {
    buf[0] = 0;
    if (s == NULL) return buf;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buf, n, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return buf;
}

static Container *container_of(JNIEnv *env, jobject self) {
    jclass c = (*env)->GetObjectClass(env, self);
    return (Container *)(intptr_t)(*env)->GetLongField(env, self, (*env)->GetFieldID(env, c, "mHeap", "J"));
}

static const char *base_name(const char *p) {
    const char *s = strrchr(p, '/');
    return s ? s + 1 : p;
}

/* the file of an entry, or -1 */
static int entry_path(Container *c, const char *name, char *out, size_t n) {
    if (c == NULL || (intptr_t)c == -1) return -1;
    /* the viewer names an entry of the open content as xmdf://<entry> (VideoStreamController) */
    if (strncmp(name, "xmdf://", 7) == 0) name += 7;
    if (c->isDir) {
        snprintf(out, n, "%s/%s", c->path, name);
    } else {
        if (strcmp(name, base_name(c->path)) != 0) return -1;
        snprintf(out, n, "%s", c->path);
    }
    struct stat st;
    return stat(out, &st) == 0 && S_ISREG(st.st_mode) ? 0 : -1;
}

static jlong open_container(JNIEnv *env, jstring path) {
    char p[1024];
    struct stat st;
    jstr(env, path, p, sizeof p);
    if (stat(p, &st) != 0) {
        lastErr = ERR_NOT_FOUND;
        return 0;
    }
    Container *c = calloc(1, sizeof(Container));
    snprintf(c->path, sizeof c->path, "%s", p);
    c->isDir = S_ISDIR(st.st_mode);
    lastErr = 0;
    return (jlong)(intptr_t)c;
}

/* path, name, size, then the content type in [7] ("kvf:1.0" for any readable content); [9] is the
 * CCS field, empty */
JNIEXPORT jobjectArray JNICALL CMC(readContentInfo)(JNIEnv *env, jclass cls, jstring path) {
    char p[1024], size[32];
    struct stat st;
    jstr(env, path, p, sizeof p);
    if (stat(p, &st) != 0) return NULL;
    snprintf(size, sizeof size, "%ld", (long)st.st_size);
    const char *v[10] = { p, base_name(p), size, "", "", "", "", "kvf:1.0", "", "" };
    jobjectArray a = (*env)->NewObjectArray(env, 10, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (int i = 0; i < 10; i++) (*env)->SetObjectArrayElement(env, a, i, (*env)->NewStringUTF(env, v[i]));
    return a;
}

JNIEXPORT jint JNICALL CMC(checkCmcManager)(JNIEnv *env, jclass cls, jobject resolver, jobject info) { return 0; }
JNIEXPORT jint JNICALL CMC(setSI)(JNIEnv *env, jclass cls, jobject ctx, jobject resolver, jobject info) { return 0; }

JNIEXPORT jlong JNICALL CMC(openNative)(JNIEnv *env, jobject self, jstring path, jint mode) { return open_container(env, path); }
JNIEXPORT jlong JNICALL CMC(openWithContext)(JNIEnv *env, jobject self, jstring path, jint mode, jobject ctx) {
    return open_container(env, path);
}
JNIEXPORT jint JNICALL CMC(lastError)(JNIEnv *env, jobject self) { return lastErr; }

JNIEXPORT jstring JNICALL CMC(getName)(JNIEnv *env, jobject self) {
    Container *c = container_of(env, self);
    return (*env)->NewStringUTF(env, base_name(c->path));
}

static void list_dir(JNIEnv *env, jobject list, jmethodID add, const char *root, const char *rel, const char *prefix) {
    char dir[2048];
    snprintf(dir, sizeof dir, "%s%s%s", root, rel[0] ? "/" : "", rel);
    DIR *d = opendir(dir);
    if (d == NULL) return;
    struct dirent *e;
    while ((e = readdir(d)) != NULL) {
        if (e->d_name[0] == '.') continue;
        char name[1024], full[3072];
        snprintf(name, sizeof name, "%s%s%s", rel, rel[0] ? "/" : "", e->d_name);
        snprintf(full, sizeof full, "%s/%s", root, name);
        struct stat st;
        if (stat(full, &st) != 0) continue;
        if (S_ISDIR(st.st_mode)) list_dir(env, list, add, root, name, prefix);
        else if (strncmp(name, prefix, strlen(prefix)) == 0)
            (*env)->CallBooleanMethod(env, list, add, (*env)->NewStringUTF(env, name));
    }
    closedir(d);
}

/* the entries whose names start with the given text (all of them for null or "") */
JNIEXPORT jobjectArray JNICALL CMC(listFiles)(JNIEnv *env, jobject self, jstring prefix) {
    Container *c = container_of(env, self);
    char pre[1024];
    jstr(env, prefix, pre, sizeof pre);
    jclass lc = (*env)->FindClass(env, "java/util/ArrayList");
    jobject list = (*env)->NewObject(env, lc, (*env)->GetMethodID(env, lc, "<init>", "()V"));
    jmethodID add = (*env)->GetMethodID(env, lc, "add", "(Ljava/lang/Object;)Z");
    if (c->isDir) list_dir(env, list, add, c->path, "", pre);
    else if (strncmp(base_name(c->path), pre, strlen(pre)) == 0)
        (*env)->CallBooleanMethod(env, list, add, (*env)->NewStringUTF(env, base_name(c->path)));
    jobjectArray proto = (*env)->NewObjectArray(env, 0, (*env)->FindClass(env, "java/lang/String"), NULL);
    return (jobjectArray)(*env)->CallObjectMethod(env, list,
        (*env)->GetMethodID(env, lc, "toArray", "([Ljava/lang/Object;)[Ljava/lang/Object;"), proto);
}

JNIEXPORT jint JNICALL CMC(sizeOf)(JNIEnv *env, jobject self, jstring name) {
    char n[1024], p[2048];
    struct stat st;
    if (entry_path(container_of(env, self), jstr(env, name, n, sizeof n), p, sizeof p) != 0 || stat(p, &st) != 0) {
        lastErr = ERR_NOT_FOUND;
        return -1;
    }
    return (jint)st.st_size;
}

static jint read_range(JNIEnv *env, jobject self, jstring name, long off, long len, jbyteArray buf) {
    char n[1024], p[2048];
    if (entry_path(container_of(env, self), jstr(env, name, n, sizeof n), p, sizeof p) != 0) {
        lastErr = ERR_NOT_FOUND;
        return -1;
    }
    FILE *fp = fopen(p, "rb");
    if (fp == NULL || fseek(fp, off, SEEK_SET) != 0) {
        if (fp) fclose(fp);
        lastErr = ERR_READ;
        return -1;
    }
    long cap = (*env)->GetArrayLength(env, buf);
    if (len > cap) len = cap;
    jbyte *data = malloc(len > 0 ? len : 1);
    long got = (long)fread(data, 1, len, fp);
    fclose(fp);
    (*env)->SetByteArrayRegion(env, buf, 0, got, data);
    free(data);
    return (jint)got;
}

JNIEXPORT jint JNICALL CMC(readFile)(JNIEnv *env, jobject self, jstring name, jbyteArray buf) {
    return read_range(env, self, name, 0, (*env)->GetArrayLength(env, buf), buf);
}

JNIEXPORT jint JNICALL CMC(readInto)(JNIEnv *env, jobject self, jstring name, jint off, jint len, jbyteArray buf) {
    return read_range(env, self, name, off, len, buf);
}
