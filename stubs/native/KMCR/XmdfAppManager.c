/*
 * Stands in for the natives of jp.co.welrirel.android.xmdf.app.XmdfAppManager. The plain engine
 * of engine.c allocates each Book on its own, so there is no shared heap to set up or free.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_app_XmdfAppManager_JNI_1InitializeAll(JNIEnv *env, jclass cls, jint heap, jint model) {}
JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_app_XmdfAppManager_JNI_1finalizeAll(JNIEnv *env, jclass cls) {}
