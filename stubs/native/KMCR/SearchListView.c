/*
 * Stands in for the natives of jp.co.welrirel.android.xmdf.SearchListView (the dictionary
 * multi-book search) in the plain engine of engine.c. Books open through it carry no dictionary
 * data, so a search lists nothing and no gaiji exist.
 */
#include "engine.h"

#define SL(name) Java_jp_co_welrirel_android_xmdf_SearchListView_JNI_1##name

JNIEXPORT jlong JNICALL SL(initialize)(JNIEnv *env, jobject self) { return (jlong)(intptr_t)book_new(); }
JNIEXPORT void JNICALL SL(finalize)(JNIEnv *env, jobject self) { book_release(env, book_from(env, self)); }
JNIEXPORT void JNICALL SL(closeBooks)(JNIEnv *env, jobject self, jint shutdown, jboolean save) {}
JNIEXPORT jint JNICALL SL(getBookMark)(JNIEnv *env, jobject self, jint block, jint ch, jstring flow) { return 0; }
JNIEXPORT jintArray JNICALL SL(getGaijiData)(JNIEnv *env, jobject self, jstring f, jint code, jint a, jint b, jint c) {
    return (*env)->NewIntArray(env, 0);
}
JNIEXPORT jint JNICALL SL(getGaijiDataSize)(JNIEnv *env, jobject self, jstring f, jint code, jint a) { return 0; }
JNIEXPORT jint JNICALL SL(getGaijiDataWidth)(JNIEnv *env, jobject self, jstring f, jint code, jint a) { return 0; }
JNIEXPORT jint JNICALL SL(getSearchStatus)(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jstring JNICALL SL(getSimpleExplanation)(JNIEnv *env, jobject self, jobject bm) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT void JNICALL SL(nextSearch)(JNIEnv *env, jobject self) {}
JNIEXPORT jobject JNICALL SL(searchAll)(JNIEnv *env, jobject self, jboolean down, jstring word, jint a, jint b,
        jint c, jint d, jint e, jboolean f) {
    jclass cls = (*env)->FindClass(env, "jp/co/welrirel/android/xmdf/SearchAllListInfo");
    return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
}
JNIEXPORT void JNICALL SL(setSearchDisplaySetting)(JNIEnv *env, jobject self, jlong cacheId, jobject canvas,
        jobject r1, jobject r2, jobject f1, jobject f2, jint a, jint b, jobjectArray names, jboolean flag) {}
