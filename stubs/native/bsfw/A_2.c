/*
 * Stands in for the natives of jp.co.welrirel.bsfw.jni.A_2 (libbsfw's store of the app's small
 * persistent data, the yid). Not the maker's format: the bytes are kept as they are in
 * <dir>/.nativedata. a102 reports whether the store holds data (0) or not (100), a11 writes it,
 * a12 deletes it; an I/O failure answers 200.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <unistd.h>

#define RESULT_OK 0
#define RESULT_NOT_FOUND 100
#define RESULT_IO_ERROR 200

static void store_path(JNIEnv *env, jstring dir, char *buf, size_t n) {
    const char *d = (*env)->GetStringUTFChars(env, dir, NULL);
    snprintf(buf, n, "%s/.nativedata", d);
    (*env)->ReleaseStringUTFChars(env, dir, d);
}

JNIEXPORT jint JNICALL Java_jp_co_welrirel_bsfw_jni_A_12_a102(JNIEnv *env, jclass cls, jstring dir, jstring id) {
    char path[1024];
    store_path(env, dir, path, sizeof(path));
    FILE *f = fopen(path, "rb");
    if (f == NULL) return RESULT_NOT_FOUND;
    int c = fgetc(f);
    fclose(f);
    return c == EOF ? RESULT_NOT_FOUND : RESULT_OK;
}

JNIEXPORT jint JNICALL Java_jp_co_welrirel_bsfw_jni_A_12_a11(JNIEnv *env, jclass cls, jstring dir, jobject cr, jbyteArray bytes) {
    char path[1024];
    store_path(env, dir, path, sizeof(path));
    FILE *f = fopen(path, "wb");
    if (f == NULL) return RESULT_IO_ERROR;
    jsize len = (*env)->GetArrayLength(env, bytes);
    jbyte *b = (*env)->GetByteArrayElements(env, bytes, NULL);
    size_t w = fwrite(b, 1, (size_t)len, f);
    (*env)->ReleaseByteArrayElements(env, bytes, b, JNI_ABORT);
    if (fclose(f) != 0 || w != (size_t)len) return RESULT_IO_ERROR;
    return RESULT_OK;
}

JNIEXPORT jint JNICALL Java_jp_co_welrirel_bsfw_jni_A_12_a12(JNIEnv *env, jclass cls, jstring dir) {
    char path[1024];
    store_path(env, dir, path, sizeof(path));
    if (unlink(path) != 0 && access(path, F_OK) == 0) return RESULT_IO_ERROR;
    return RESULT_OK;
}
