/*
 * Stands in for the native of jp.co.welrirel.android.xmdf.depend.XmdfImageDecoder. The plain
 * engine of engine.c requests no image decodes, so a decode result is only acknowledged.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_jp_co_welrirel_android_xmdf_depend_XmdfImageDecoder_JNI_1AsyncDecodeImageCallBack(JNIEnv *env,
        jobject self, jbyteArray data, jint w, jint h, jlong heap, jint err, jint mode, jint imageId) {
    return 0;
}
