/*
 * Stands in for the natives of jp.co.welrirel.android.xmdf.KeyControllerImpl in the plain engine
 * of engine.c. Down, next, slide-down, page-down and line-down keys show the next page; their up
 * counterparts the previous one. Left and right follow the binding: with right binding (1) left
 * is the next page, otherwise right is. A key returns whether the page moved.
 */
#include "engine.h"

#define KC(name) Java_jp_co_welrirel_android_xmdf_KeyControllerImpl_JNI_1##name

enum { KEY_UP = 1, KEY_DOWN, KEY_NEXT_INDEX, KEY_PREV_INDEX, KEY_SLIDE_UP, KEY_SLIDE_DOWN, KEY_PAGE_UP,
       KEY_PAGE_DOWN, KEY_LEFT, KEY_LEFT_UP, KEY_LEFT_DOWN, KEY_RIGHT, KEY_RIGHT_UP, KEY_RIGHT_DOWN,
       KEY_LINE_UP, KEY_LINE_DOWN };

static int step_of(Book *b, int key) {
    switch (key) {
    case KEY_DOWN: case KEY_NEXT_INDEX: case KEY_SLIDE_DOWN: case KEY_PAGE_DOWN: case KEY_LINE_DOWN:
        return 1;
    case KEY_UP: case KEY_PREV_INDEX: case KEY_SLIDE_UP: case KEY_PAGE_UP: case KEY_LINE_UP:
        return -1;
    case KEY_LEFT: case KEY_LEFT_UP: case KEY_LEFT_DOWN:
        return b->binding == 1 ? 1 : -1;
    default:
        return b->binding == 1 ? -1 : 1;
    }
}

JNIEXPORT jboolean JNICALL KC(pressKey)(JNIEnv *env, jobject self, jint key, jboolean vertical, jboolean exec,
        jint option, jint direction) {
    Book *b = book_from(env, self);
    int to = b->page + step_of(b, key);
    if (b->status == 0 || to < 0 || to >= b->pages) return JNI_FALSE;
    book_goto(env, b, to, 0);
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL KC(pressEnterKey)(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jobject JNICALL KC(getEnterKeyEvent)(JNIEnv *env, jobject self) { return NULL; }

/* ends a selection or a search result display and shows the page again (a dictionary's search page) */
JNIEXPORT void JNICALL KC(pressClearKey)(JNIEnv *env, jobject self) {
    Book *b = book_from(env, self);
    b->selMode = 0;
    b->selStart = b->selEnd = -1;
    if (b->dict && b->status == 2) b->page = 0;
    if (b->status == 2 || b->status == 6) b->status = 1;
    book_draw(env, b);
}

/* ENABLE_UP 1, ENABLE_DOWN 2, ENABLE_LEFT 4, ENABLE_RIGHT 8 */
JNIEXPORT jint JNICALL KC(checkDirectionKey)(JNIEnv *env, jobject self) {
    Book *b = book_from(env, self);
    int r = 0, prev = b->page > 0, next = b->page < b->pages - 1;
    if (prev) r |= 1;
    if (next) r |= 2;
    if (b->binding == 1 ? next : prev) r |= 4;
    if (b->binding == 1 ? prev : next) r |= 8;
    return r;
}
