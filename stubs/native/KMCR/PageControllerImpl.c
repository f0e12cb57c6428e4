/*
 * Stands in for the natives of jp.co.welrirel.android.xmdf.PageControllerImpl in the plain engine
 * of engine.c: page turn checks, jumps by block, cell, index, rate, bookmark, top and end, and the
 * jump history. Every jump shows the new page.
 */
#include "engine.h"

#define PC(name) Java_jp_co_welrirel_android_xmdf_PageControllerImpl_JNI_1##name

JNIEXPORT jboolean JNICALL PC(checkTurnBackward)(JNIEnv *env, jobject self) {
    Book *b = book_from(env, self);
    return b->status != 0 && b->page > 0;
}

JNIEXPORT jboolean JNICALL PC(checkTurnForward)(JNIEnv *env, jobject self) {
    Book *b = book_from(env, self);
    return b->status != 0 && b->page < b->pages - 1;
}

JNIEXPORT void JNICALL PC(jumpByBlockNo)(JNIEnv *env, jobject self, jint block) { book_goto(env, book_from(env, self), block, 1); }
JNIEXPORT void JNICALL PC(jumpByCell)(JNIEnv *env, jobject self, jint cell) { book_goto(env, book_from(env, self), cell, 1); }

/* the offset is a byte offset into the book */
JNIEXPORT void JNICALL PC(jumpByIndex)(JNIEnv *env, jobject self, jint flow, jint offset, jboolean solid, jboolean nowPage) {
    book_goto(env, book_from(env, self), offset / PAGE_BYTES, 1);
}

JNIEXPORT void JNICALL PC(jumpByRate)(JNIEnv *env, jobject self, jint rate) {
    Book *b = book_from(env, self);
    book_goto(env, b, (b->pages - 1) * rate / 100, 1);
}

JNIEXPORT void JNICALL PC(jumpToBookMark)(JNIEnv *env, jobject self, jobject mark) {
    if (mark == NULL) return;
    book_goto(env, book_from(env, self), book_mark_page(env, mark), 1);
}

JNIEXPORT void JNICALL PC(jumpToEnd)(JNIEnv *env, jobject self) {
    Book *b = book_from(env, self);
    book_goto(env, b, b->pages - 1, 1);
}

JNIEXPORT void JNICALL PC(jumpToTop)(JNIEnv *env, jobject self) { book_goto(env, book_from(env, self), 0, 1); }

JNIEXPORT void JNICALL PC(nextHistory)(JNIEnv *env, jobject self) {
    Book *b = book_from(env, self);
    if (b->historyPos + 1 < b->historyLen) book_goto(env, b, b->history[++b->historyPos], 0);
}

JNIEXPORT void JNICALL PC(prevHistory)(JNIEnv *env, jobject self) {
    Book *b = book_from(env, self);
    if (b->historyPos > 0) book_goto(env, b, b->history[--b->historyPos], 0);
}
