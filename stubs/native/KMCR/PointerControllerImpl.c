/*
 * Stands in for the natives of jp.co.welrirel.android.xmdf.PointerControllerImpl in the plain
 * engine of engine.c. Pages hold no links or events, so a pointer is taken but starts nothing;
 * selection and the pen key keep the state that was set.
 */
#include "engine.h"

#define PT(name) Java_jp_co_welrirel_android_xmdf_PointerControllerImpl_JNI_1##name

JNIEXPORT jboolean JNICALL PT(changeCharSelRange)(JNIEnv *env, jobject self, jint x, jint y, jint mode) {
    return book_from(env, self)->selMode != 0;
}

JNIEXPORT void JNICALL PT(changePenKeyStatus)(JNIEnv *env, jobject self, jboolean mode) { book_from(env, self)->penKey = mode; }
JNIEXPORT jboolean JNICALL PT(getPenKeyStatus)(JNIEnv *env, jobject self) { return book_from(env, self)->penKey != 0; }

JNIEXPORT jobject JNICALL PT(getPointerStatus)(JNIEnv *env, jobject self, jint x, jint y) {
    jclass c = (*env)->FindClass(env, "jp/co/welrirel/android/xmdf/PointerStatusInfo");
    return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "(JZJ)V"), (jlong)0, JNI_FALSE, (jlong)0);
}

JNIEXPORT jboolean JNICALL PT(movePointer)(JNIEnv *env, jobject self, jint x, jint y) { return book_from(env, self)->status != 0; }
JNIEXPORT jboolean JNICALL PT(pressPointer)(JNIEnv *env, jobject self, jint x, jint y) { return book_from(env, self)->status != 0; }
JNIEXPORT jobject JNICALL PT(releasePointer)(JNIEnv *env, jobject self, jint x, jint y) { return NULL; }
JNIEXPORT jobject JNICALL PT(releasePointerNoCallback)(JNIEnv *env, jobject self, jint x, jint y) { return NULL; }
JNIEXPORT jboolean JNICALL PT(setFocus)(JNIEnv *env, jobject self, jint x, jint y) { return JNI_FALSE; }
