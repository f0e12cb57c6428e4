/*
 * Stands in for the natives of jp.co.welrirel.android.xmdf.XmdfViewer (the viewer core shared by
 * BookView and SearchListView) in the plain engine of engine.c: window size, output canvas,
 * listeners, redraw, zoom and font settings of the Book held as heapPtr, its content (body, or the
 * search flow of a dictionary) and a dictionary file's groups.
 */
#include "engine.h"
#include <string.h>

#define VIEWER(name) Java_jp_co_welrirel_android_xmdf_XmdfViewer_JNI_1##name

JNIEXPORT void JNICALL VIEWER(setActiveObject)(JNIEnv *env, jobject self, jobject draw, jobject decode,
        jobject timer, jobject image, jobject vibr, jobject media, jobject key, jobject indic, jobject closereq,
        jobject blr, jobject mediaCont, jobject scroll, jobject srrl, jstring path) {
    Book *b = book_from(env, self);
    if (b == NULL) return;
    book_set_ref(env, &b->draw, draw);
    book_set_ref(env, &b->image, image);
    book_set_ref(env, &b->indicator, indic);
    book_set_ref(env, &b->mediaCont, mediaCont);
}

JNIEXPORT void JNICALL VIEWER(setWindowRect)(JNIEnv *env, jobject self, jobject rect) {
    Book *b = book_from(env, self);
    jclass rc = (*env)->FindClass(env, "android/graphics/Rect");
    b->width = (*env)->CallIntMethod(env, rect, (*env)->GetMethodID(env, rc, "width", "()I"));
    b->height = (*env)->CallIntMethod(env, rect, (*env)->GetMethodID(env, rc, "height", "()I"));
}

JNIEXPORT jobject JNICALL VIEWER(getWindowRect)(JNIEnv *env, jobject self) {
    Book *b = book_from(env, self);
    jclass rc = (*env)->FindClass(env, "android/graphics/Rect");
    return (*env)->NewObject(env, rc, (*env)->GetMethodID(env, rc, "<init>", "(IIII)V"), 0, 0, b->width, b->height);
}

JNIEXPORT void JNICALL VIEWER(redraw)(JNIEnv *env, jobject self) {
    Book *b = book_from(env, self);
    if (!b->paused) book_draw(env, b);
}

JNIEXPORT void JNICALL VIEWER(pause)(JNIEnv *env, jobject self) { book_from(env, self)->paused = 1; }
JNIEXPORT jboolean JNICALL VIEWER(pauseCheck)(JNIEnv *env, jobject self) { return book_from(env, self)->paused != 0; }
JNIEXPORT void JNICALL VIEWER(resume)(JNIEnv *env, jobject self) { book_from(env, self)->paused = 0; }
/* pages hold no images, so there is nothing to decode or stop */
JNIEXPORT void JNICALL VIEWER(stopDecodeImage)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL VIEWER(decodeHiResoImage)(JNIEnv *env, jobject self, jboolean inc, jint offset) {}
JNIEXPORT void JNICALL VIEWER(stopDecodeHiresoImage)(JNIEnv *env, jobject self) {}
JNIEXPORT jint JNICALL VIEWER(isHiResoImageDecorded)(JNIEnv *env, jobject self, jboolean inc) { return 0; }
JNIEXPORT void JNICALL VIEWER(interrupt)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL VIEWER(BigHiResoDraw)(JNIEnv *env, jobject self) {}

/* only the body flow exists, or in a dictionary its search flow */
JNIEXPORT jint JNICALL VIEWER(getActiveContentsInfo)(JNIEnv *env, jobject self) { return book_from(env, self)->dict ? 0x2 : 0x1; }
JNIEXPORT jint JNICALL VIEWER(getStatus)(JNIEnv *env, jobject self) { return book_from(env, self)->status; }
JNIEXPORT jint JNICALL VIEWER(getActiveStatus)(JNIEnv *env, jobject self) { return 0; }

JNIEXPORT void JNICALL VIEWER(setOutputImage)(JNIEnv *env, jobject self, jobject canvas) {
    Book *b = book_from(env, self);
    book_set_ref(env, &b->canvas, canvas);
}

static void zoom_fields(JNIEnv *env, jobject zi, jfieldID *num, jfieldID *den, jfieldID *x, jfieldID *y) {
    jclass zc = (*env)->GetObjectClass(env, zi);
    *num = (*env)->GetFieldID(env, zc, "zoomRateNumerator", "I");
    *den = (*env)->GetFieldID(env, zc, "zoomRateDenominator", "I");
    *x = (*env)->GetFieldID(env, zc, "x", "I");
    *y = (*env)->GetFieldID(env, zc, "y", "I");
}

JNIEXPORT void JNICALL VIEWER(setZoomRate)(JNIEnv *env, jobject self, jobject zi) {
    Book *b = book_from(env, self);
    jfieldID num, den, x, y;
    zoom_fields(env, zi, &num, &den, &x, &y);
    b->zoomNum = (*env)->GetIntField(env, zi, num);
    b->zoomDen = (*env)->GetIntField(env, zi, den);
    b->zoomX = (*env)->GetIntField(env, zi, x);
    b->zoomY = (*env)->GetIntField(env, zi, y);
    book_draw(env, b);
}

JNIEXPORT jint JNICALL VIEWER(getZoomRate)(JNIEnv *env, jobject self, jobject zi) {
    Book *b = book_from(env, self);
    jfieldID num, den, x, y;
    zoom_fields(env, zi, &num, &den, &x, &y);
    (*env)->SetIntField(env, zi, num, b->zoomNum);
    (*env)->SetIntField(env, zi, den, b->zoomDen);
    (*env)->SetIntField(env, zi, x, b->zoomX);
    (*env)->SetIntField(env, zi, y, b->zoomY);
    return 0;
}

/* the toggle zoom alternates between fit (100%) and twice that */
JNIEXPORT jint JNICALL VIEWER(getToggleZoomRate)(JNIEnv *env, jobject self, jint mode, jobject zi) {
    Book *b = book_from(env, self);
    jfieldID num, den, x, y;
    zoom_fields(env, zi, &num, &den, &x, &y);
    int cur = b->zoomDen ? b->zoomNum * 100 / b->zoomDen : 100;
    (*env)->SetIntField(env, zi, num, cur > 100 ? 100 : 200);
    (*env)->SetIntField(env, zi, den, 100);
    return 0;
}

JNIEXPORT jobject JNICALL VIEWER(getFontInfo)(JNIEnv *env, jobject self) {
    Book *b = book_from(env, self);
    if (b->fontInfo != NULL) return (*env)->NewLocalRef(env, b->fontInfo);
    jclass fc = (*env)->FindClass(env, "jp/co/welrirel/android/xmdf/FontInfo");
    return (*env)->NewObject(env, fc, (*env)->GetMethodID(env, fc, "<init>", "()V"));
}

JNIEXPORT void JNICALL VIEWER(setFontInfo)(JNIEnv *env, jobject self, jobject info) {
    Book *b = book_from(env, self);
    book_set_ref(env, &b->fontInfo, info);
    book_draw(env, b);
}

JNIEXPORT void JNICALL VIEWER(setFontWindowRect)(JNIEnv *env, jobject self, jobject info, jobject rect) {
    Book *b = book_from(env, self);
    book_set_ref(env, &b->fontInfo, info);
    VIEWER(setWindowRect)(env, self, rect);
    book_draw(env, b);
}

JNIEXPORT jobject JNICALL VIEWER(getScrollBarInfo)(JNIEnv *env, jobject self) {
    jclass c = (*env)->FindClass(env, "jp/co/welrirel/android/xmdf/ScrollBarInfo");
    return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
}

/* a dictionary is one group (table), named by its file, searched as a whole from its first page */
JNIEXPORT jobject JNICALL VIEWER(getSimpleBookInfo)(JNIEnv *env, jobject self, jstring path) {
    jclass c = (*env)->FindClass(env, "jp/co/welrirel/android/xmdf/SimpleBookInfo");
    jobject info = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
    char file[1024];
    Book tmp;
    if (book_open_file(&tmp, jstr(env, path, file, sizeof file)) != 0 || !tmp.dict) return info;
    const char *name = strrchr(file, '/') ? strrchr(file, '/') + 1 : file;
    jobjectArray tables = (*env)->NewObjectArray(env, 1, (*env)->FindClass(env, "java/lang/String"),
        (*env)->NewStringUTF(env, name));
    jlongArray pages = (*env)->NewLongArray(env, 1);
    (*env)->SetObjectField(env, info, (*env)->GetFieldID(env, c, "tableName", "[Ljava/lang/String;"), tables);
    (*env)->SetObjectField(env, info, (*env)->GetFieldID(env, c, "pageID", "[J"), pages);
    (*env)->SetBooleanField(env, info, (*env)->GetFieldID(env, c, "searchAllFlag", "Z"), JNI_TRUE);
    return info;
}

/* books carry no flow direction attribute */
JNIEXPORT jint JNICALL VIEWER(getFlowSetting)(JNIEnv *env, jobject self, jint attr) { return 0; }
JNIEXPORT jint JNICALL VIEWER(getContentDirectionWithFlowDefaultAttribute)(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT void JNICALL VIEWER(setFoldFullyOpen)(JNIEnv *env, jclass cls, jboolean open) {}
