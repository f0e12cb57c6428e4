/*
 * Small JNI helpers shared by the DataServiceSDK stand-ins (JNIGetDataInfo.c, CrashReport.c,
 * BuildConfigration.c). JSON is read and written through the platform's org.json classes and
 * URL-decoded through android.net.Uri, so the C side only moves strings around.
 */
#ifndef DATASERVICESDK_JNI_UTIL_H
#define DATASERVICESDK_JNI_UTIL_H

#include <jni.h>
#include <stdlib.h>
#include <string.h>

/* Copies a Java string into a malloc'd UTF-8 C string; NULL for a null reference. */
static inline char *du_cstr(JNIEnv *env, jstring s) {
    if (s == NULL) return NULL;
    const char *utf = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(utf);
    (*env)->ReleaseStringUTFChars(env, s, utf);
    return copy;
}

static inline jstring du_jstr(JNIEnv *env, const char *s) {
    return s == NULL ? NULL : (*env)->NewStringUTF(env, s);
}

/* Clears a pending Java exception; returns 1 if there was one. */
static inline int du_clear(JNIEnv *env) {
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return 1;
    }
    return 0;
}

/* new JSONObject(text), or a fresh empty object when text is NULL or not a JSON object. */
static inline jobject du_json(JNIEnv *env, const char *text) {
    jclass cls = (*env)->FindClass(env, "org/json/JSONObject");
    jobject obj = NULL;
    if (text != NULL) {
        jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "(Ljava/lang/String;)V");
        jstring js = du_jstr(env, text);
        obj = (*env)->NewObject(env, cls, ctor, js);
        (*env)->DeleteLocalRef(env, js);
        if (du_clear(env)) obj = NULL;
    }
    if (obj == NULL) {
        obj = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    }
    (*env)->DeleteLocalRef(env, cls);
    return obj;
}

/* json.optString(key) as a malloc'd C string ("" when absent). */
static inline char *du_json_string(JNIEnv *env, jobject json, const char *key) {
    jclass cls = (*env)->GetObjectClass(env, json);
    jmethodID m = (*env)->GetMethodID(env, cls, "optString", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring jk = du_jstr(env, key);
    jstring v = (jstring) (*env)->CallObjectMethod(env, json, m, jk);
    char *r = du_cstr(env, v);
    (*env)->DeleteLocalRef(env, jk);
    (*env)->DeleteLocalRef(env, v);
    (*env)->DeleteLocalRef(env, cls);
    return r;
}

/* json.has(key) */
static inline int du_json_has(JNIEnv *env, jobject json, const char *key) {
    jclass cls = (*env)->GetObjectClass(env, json);
    jstring jk = du_jstr(env, key);
    jboolean r = (*env)->CallBooleanMethod(env, json,
            (*env)->GetMethodID(env, cls, "has", "(Ljava/lang/String;)Z"), jk);
    (*env)->DeleteLocalRef(env, jk);
    (*env)->DeleteLocalRef(env, cls);
    return r;
}

/* json.opt(key): the raw value object (JSONObject, JSONArray, String, Number ...) or NULL. */
static inline jobject du_json_opt(JNIEnv *env, jobject json, const char *key) {
    jclass cls = (*env)->GetObjectClass(env, json);
    jstring jk = du_jstr(env, key);
    jobject v = (*env)->CallObjectMethod(env, json,
            (*env)->GetMethodID(env, cls, "opt", "(Ljava/lang/String;)Ljava/lang/Object;"), jk);
    (*env)->DeleteLocalRef(env, jk);
    (*env)->DeleteLocalRef(env, cls);
    return v;
}

/* json.put(key, value) for an Object value (String, JSONObject, JSONArray, boxed number). */
static inline void du_json_put(JNIEnv *env, jobject json, const char *key, jobject value) {
    jclass cls = (*env)->GetObjectClass(env, json);
    jstring jk = du_jstr(env, key);
    (*env)->CallObjectMethod(env, json,
            (*env)->GetMethodID(env, cls, "put", "(Ljava/lang/String;Ljava/lang/Object;)Lorg/json/JSONObject;"),
            jk, value);
    du_clear(env);
    (*env)->DeleteLocalRef(env, jk);
    (*env)->DeleteLocalRef(env, cls);
}

static inline void du_json_put_str(JNIEnv *env, jobject json, const char *key, const char *value) {
    jstring jv = du_jstr(env, value);
    du_json_put(env, json, key, jv);
    (*env)->DeleteLocalRef(env, jv);
}

static inline void du_json_put_int(JNIEnv *env, jobject json, const char *key, int value) {
    jclass cls = (*env)->GetObjectClass(env, json);
    jstring jk = du_jstr(env, key);
    (*env)->CallObjectMethod(env, json,
            (*env)->GetMethodID(env, cls, "put", "(Ljava/lang/String;I)Lorg/json/JSONObject;"), jk, value);
    du_clear(env);
    (*env)->DeleteLocalRef(env, jk);
    (*env)->DeleteLocalRef(env, cls);
}

static inline void du_json_put_bool(JNIEnv *env, jobject json, const char *key, int value) {
    jclass cls = (*env)->GetObjectClass(env, json);
    jstring jk = du_jstr(env, key);
    (*env)->CallObjectMethod(env, json,
            (*env)->GetMethodID(env, cls, "put", "(Ljava/lang/String;Z)Lorg/json/JSONObject;"), jk,
            (jboolean) (value ? JNI_TRUE : JNI_FALSE));
    du_clear(env);
    (*env)->DeleteLocalRef(env, jk);
    (*env)->DeleteLocalRef(env, cls);
}

/* value.toString() of any Java object (JSONObject/JSONArray give their JSON text). */
static inline char *du_to_string(JNIEnv *env, jobject value) {
    if (value == NULL) return NULL;
    jclass cls = (*env)->FindClass(env, "java/lang/Object");
    jstring s = (jstring) (*env)->CallObjectMethod(env, value,
            (*env)->GetMethodID(env, cls, "toString", "()Ljava/lang/String;"));
    char *r = du_cstr(env, s);
    (*env)->DeleteLocalRef(env, s);
    (*env)->DeleteLocalRef(env, cls);
    return r;
}

static inline jobject du_json_array(JNIEnv *env, const char *text) {
    jclass cls = (*env)->FindClass(env, "org/json/JSONArray");
    jobject arr = NULL;
    if (text != NULL) {
        jstring js = du_jstr(env, text);
        arr = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(Ljava/lang/String;)V"), js);
        (*env)->DeleteLocalRef(env, js);
        if (du_clear(env)) arr = NULL;
    }
    if (arr == NULL) {
        arr = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    }
    (*env)->DeleteLocalRef(env, cls);
    return arr;
}

/* android.net.Uri.decode(text) as a malloc'd C string. */
static inline char *du_url_decode(JNIEnv *env, const char *text) {
    jclass cls = (*env)->FindClass(env, "android/net/Uri");
    jstring js = du_jstr(env, text);
    jstring r = (jstring) (*env)->CallStaticObjectMethod(env, cls,
            (*env)->GetStaticMethodID(env, cls, "decode", "(Ljava/lang/String;)Ljava/lang/String;"), js);
    char *out = du_clear(env) ? strdup(text) : du_cstr(env, r);
    (*env)->DeleteLocalRef(env, js);
    (*env)->DeleteLocalRef(env, r);
    (*env)->DeleteLocalRef(env, cls);
    return out;
}

#endif
