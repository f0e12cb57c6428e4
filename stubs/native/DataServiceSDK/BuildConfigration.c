/*
 * Stand-in for the data-service SDK's build configuration natives of
 * com.alvelio.doly.dataservice.BuildConfigration. It answers as a plain release-like build that
 * keeps its logs: no debug build, logging on (the log lines go to CrashReport's files), no WebView
 * contents debugging, SSL verified, no forced copy of the encrypted settings, no adjust SDK.
 * There is no store server here, so the browser-viewer base URL is not configured; the download
 * base URL is the download server the shelf's last open request named, if any.
 */
#include <jni.h>

JNIEXPORT jboolean JNICALL Java_com_alvelio_doly_dataservice_BuildConfigration_isDebug(JNIEnv *env, jobject self) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_alvelio_doly_dataservice_BuildConfigration_isEnableLog(JNIEnv *env, jobject self) {
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_alvelio_doly_dataservice_BuildConfigration_isWebContentsDebug(JNIEnv *env, jobject self) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_alvelio_doly_dataservice_BuildConfigration_verifySsl(JNIEnv *env, jobject self) {
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_alvelio_doly_dataservice_BuildConfigration_isUpdateEncForce(JNIEnv *env, jobject self) {
    return JNI_FALSE;
}

/* No browser viewer server: an empty base URL. */
JNIEXPORT jstring JNICALL Java_com_alvelio_doly_dataservice_BuildConfigration_browserViewerUrl(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "");
}

/* The download server the shelf's open request named for the book (JNIGetDataInfo.c's openBook);
 * null when it named none, so OpenContents then arms no reopen for a progressive download. */
extern char openedDownloadUrl[];

JNIEXPORT jstring JNICALL Java_com_alvelio_doly_dataservice_BuildConfigration_downloadUrl(JNIEnv *env, jobject self) {
    return openedDownloadUrl[0] ? (*env)->NewStringUTF(env, openedDownloadUrl) : NULL;
}

JNIEXPORT jboolean JNICALL Java_com_alvelio_doly_dataservice_BuildConfigration_isEnableAdjust(JNIEnv *env, jobject self) {
    return JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_com_alvelio_doly_dataservice_BuildConfigration_adjustEnvironment(JNIEnv *env, jobject self) {
    return 0;
}
