/*
 * Stands in for the natives of jp.co.welrirel.android.xmdf.PointerControllerImpl in the plain
 * engine of engine.c. A page shows its bytes as a grid of CHAR_PX cells, each byte a character.
 * In select mode (status 6, set by BookView.startSelectMode) a press starts a selection, moves
 * extend it and the release ends it, returning the char-select event (the selected text, its
 * range and the start and end character rects). A book whose file is itself a sound or a movie
 * holds it as the event of its page: releasing the pointer there asks the media listener to
 * play it, the resource named as the container names the file. A word of the page (bytes between
 * spaces) that starts with a scheme the engine links is a link: http://, https:// and jump://
 * (browser, store) are URL events, tel: and mailto: their own; releasing the pointer on it
 * returns the event with the word as its contents string.
 */
#include "engine.h"
#include <stdio.h>
#include <string.h>
#include <strings.h>

#define PT(name) Java_jp_co_welrirel_android_xmdf_PointerControllerImpl_JNI_1##name

#define EVENT_PLAYSOUND 0x20
#define EVENT_PLAYMOVIE 0x40
#define EVENT_URL 0x400
#define EVENT_TEL 0x800
#define EVENT_MAILTO 0x1000
#define EVENT_CHARSELECT 0x10000
#define LINK_MAX 256

static int selecting(Book *b) { return b->status == 6 && b->selStart >= 0; }

JNIEXPORT jboolean JNICALL PT(changeCharSelRange)(JNIEnv *env, jobject self, jint x, jint y, jint mode) {
    Book *b = book_from(env, self);
    if (!selecting(b)) return JNI_FALSE;
    if (mode == 1) b->selStart = book_offset_at(b, x, y);
    else b->selEnd = book_offset_at(b, x, y);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL PT(changePenKeyStatus)(JNIEnv *env, jobject self, jboolean mode) { book_from(env, self)->penKey = mode; }
JNIEXPORT jboolean JNICALL PT(getPenKeyStatus)(JNIEnv *env, jobject self) { return book_from(env, self)->penKey != 0; }

/* the link under the byte at: its event kind (0 when none), the word into uri, its first byte into from */
static long link_at(Book *b, long at, char *uri, long *from) {
    unsigned char buf[2 * LINK_MAX];
    long lo = at - LINK_MAX + 1 > 0 ? at - LINK_MAX + 1 : 0, n = 0, s, e;
    uri[0] = 0;
    FILE *fp = fopen(b->path, "rb");
    if (fp == NULL) return 0;
    fseek(fp, lo, SEEK_SET);
    n = (long)fread(buf, 1, sizeof buf, fp);
    fclose(fp);
    if (at - lo >= n || buf[at - lo] <= 0x20 || buf[at - lo] > 0x7e) return 0;
    for (s = at - lo; s > 0 && buf[s - 1] > 0x20 && buf[s - 1] <= 0x7e; s--) ;
    for (e = at - lo; e < n && e - s < LINK_MAX - 1 && buf[e] > 0x20 && buf[e] <= 0x7e; e++) ;
    memcpy(uri, buf + s, e - s);
    uri[e - s] = 0;
    *from = lo + s;
    if (strncmp(uri, "http://", 7) == 0 || strncmp(uri, "https://", 8) == 0 || strncmp(uri, "jump://", 7) == 0) return EVENT_URL;
    if (strncasecmp(uri, "tel:", 4) == 0) return EVENT_TEL;
    if (strncasecmp(uri, "mailto:", 7) == 0) return EVENT_MAILTO;
    return 0;
}

/* every point of an open page is text; a media book's page carries its play event, a link its own */
JNIEXPORT jobject JNICALL PT(getPointerStatus)(JNIEnv *env, jobject self, jint x, jint y) {
    Book *b = book_from(env, self);
    char uri[LINK_MAX];
    long from;
    long kind = b->media == MEDIA_SOUND ? EVENT_PLAYSOUND : b->media == MEDIA_MOVIE ? EVENT_PLAYMOVIE
        : b->status == 1 ? link_at(b, book_offset_at(b, x, y), uri, &from) : 0;
    long at = book_offset_at(b, x, y);
    long lo = b->selStart < b->selEnd ? b->selStart : b->selEnd, hi = b->selStart < b->selEnd ? b->selEnd : b->selStart;
    jboolean selected = selecting(b) && at >= lo && at <= hi;
    jclass c = (*env)->FindClass(env, "jp/co/welrirel/android/xmdf/PointerStatusInfo");
    return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "(JZJ)V"),
        (jlong)(b->status != 0 ? kind : 0), selected, (jlong)(b->status != 0 ? 0x1 : 0));
}

JNIEXPORT jboolean JNICALL PT(movePointer)(JNIEnv *env, jobject self, jint x, jint y) {
    Book *b = book_from(env, self);
    if (selecting(b)) b->selEnd = book_offset_at(b, x, y);
    return b->status != 0;
}

JNIEXPORT jboolean JNICALL PT(pressPointer)(JNIEnv *env, jobject self, jint x, jint y) {
    Book *b = book_from(env, self);
    if (b->status == 6) {
        b->selStart = b->selEnd = book_offset_at(b, x, y);
        b->selMode = 1;
    }
    return b->status != 0;
}

static jobject char_select_event(JNIEnv *env, Book *b) {
    long lo = b->selStart < b->selEnd ? b->selStart : b->selEnd, hi = b->selStart < b->selEnd ? b->selEnd : b->selStart;
    int s[4], e[4];
    book_char_cell(b, lo, s);
    book_char_cell(b, hi, e);
    jclass c = (*env)->FindClass(env, "jp/co/welrirel/android/xmdf/EventExecInfo");
    return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>",
        "(JLjava/lang/String;SLjava/lang/String;IIIIIIIIIIIIII)V"), (jlong)EVENT_CHARSELECT,
        book_text(env, b, lo, hi + 1), (jshort)0, NULL, 0, (jint)lo, (jint)(hi + 1), b->selMax,
        s[0], s[1], s[2], s[3], e[0], e[1], e[2], e[3], 0, 0);
}

/* the media listener plays the book file, which the container names by its file name */
static void play_media(JNIEnv *env, Book *b) {
    if (b->mediaCont == NULL) return;
    const char *slash = strrchr(b->path, '/');
    jstring res = (*env)->NewStringUTF(env, slash ? slash + 1 : b->path);
    int sound = b->media == MEDIA_SOUND;
    jclass ic = (*env)->FindClass(env, sound ? "jp/co/welrirel/android/xmdf/SoundControlCommandInfo"
        : "jp/co/welrirel/android/xmdf/MovieControlCommandInfo");
    jobject info = (*env)->NewObject(env, ic, (*env)->GetMethodID(env, ic, "<init>", "()V"));
    jclass lc = (*env)->GetObjectClass(env, b->mediaCont);
    jmethodID m = sound
        ? (*env)->GetMethodID(env, lc, "playSound", "(Ljava/lang/String;JILjp/co/welrirel/android/xmdf/SoundControlCommandInfo;)I")
        : (*env)->GetMethodID(env, lc, "playMovie", "(Ljava/lang/String;JILjp/co/welrirel/android/xmdf/MovieControlCommandInfo;)I");
    (*env)->CallIntMethod(env, b->mediaCont, m, res, (jlong)b->size, 0, info);
}

JNIEXPORT jobject JNICALL PT(releasePointer)(JNIEnv *env, jobject self, jint x, jint y) {
    Book *b = book_from(env, self);
    if (selecting(b)) {
        b->selEnd = book_offset_at(b, x, y);
        b->selMode = 2;
        return char_select_event(env, b);
    }
    if (b->status == 1 && b->media != 0) play_media(env, b);
    char uri[LINK_MAX];
    long from;
    long kind = b->status == 1 && b->media == 0 ? link_at(b, book_offset_at(b, x, y), uri, &from) : 0;
    if (kind != 0) {
        jclass c = (*env)->FindClass(env, "jp/co/welrirel/android/xmdf/EventExecInfo");
        return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>",
            "(JLjava/lang/String;SLjava/lang/String;IIII)V"), (jlong)kind, (*env)->NewStringUTF(env, uri),
            (jshort)0, NULL, 0, (jint)from, (jint)(from + strlen(uri)), 0);
    }
    return NULL;
}

JNIEXPORT jobject JNICALL PT(releasePointerNoCallback)(JNIEnv *env, jobject self, jint x, jint y) {
    Book *b = book_from(env, self);
    return selecting(b) ? char_select_event(env, b) : NULL;
}

JNIEXPORT jboolean JNICALL PT(setFocus)(JNIEnv *env, jobject self, jint x, jint y) { return JNI_FALSE; }
