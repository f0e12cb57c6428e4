/*
 * Stands in for the native of jp.co.welrirel.android.xmdf.depend.XmdfTimer. The plain engine of
 * engine.c has no animation, so a timer tick has nothing to advance.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_depend_XmdfTimer_JNI_1TimerProc(JNIEnv *env, jobject self, jlong bookId) {}
