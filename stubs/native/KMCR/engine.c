/*
 * Common part of the plain XMDF engine stand-in: the Book state shared by XmdfViewer, BookView,
 * PageControllerImpl, PointerControllerImpl and KeyControllerImpl, page drawing through XmdfDraw,
 * and the byte search in the book file.
 */
#include "engine.h"
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

const char *jstr(JNIEnv *env, jstring s, char *buf, size_t n) {
    buf[0] = 0;
    if (s == NULL) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buf, n, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return buf;
}

Book *book_from(JNIEnv *env, jobject obj) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    jfieldID f = NULL;
    /* heapPtr is declared in XmdfViewer or in the controller class itself */
    while (cls != NULL && f == NULL) {
        f = (*env)->GetFieldID(env, cls, "heapPtr", "J");
        if (f == NULL) {
            (*env)->ExceptionClear(env);
            cls = (*env)->GetSuperclass(env, cls);
        }
    }
    if (f == NULL) return NULL;
    return (Book *)(intptr_t)(*env)->GetLongField(env, obj, f);
}

Book *book_new(void) {
    Book *b = calloc(1, sizeof(Book));
    b->width = 480;
    b->height = 800;
    b->pages = 1;
    b->zoomNum = 100;
    b->zoomDen = 100;
    b->markColor = 0xFFFFFF00;
    b->selStart = b->selEnd = -1;
    return b;
}

void book_set_ref(JNIEnv *env, jobject *slot, jobject value) {
    if (*slot != NULL) (*env)->DeleteGlobalRef(env, *slot);
    *slot = value != NULL ? (*env)->NewGlobalRef(env, value) : NULL;
}

void book_release(JNIEnv *env, Book *b) {
    if (b == NULL) return;
    b->status = 0;
    book_set_ref(env, &b->draw, NULL);
    book_set_ref(env, &b->image, NULL);
    book_set_ref(env, &b->indicator, NULL);
    book_set_ref(env, &b->canvas, NULL);
    book_set_ref(env, &b->fontInfo, NULL);
    book_set_ref(env, &b->mediaCont, NULL);
    book_set_ref(env, &b->previewCanvas, NULL);
    for (int i = 0; i < b->markCount; i++) book_set_ref(env, &b->marks[i], NULL);
    b->markCount = 0;
}

int book_open_file(Book *b, const char *path) {
    struct stat st;
    if (path == NULL || stat(path, &st) != 0) return -1;
    snprintf(b->path, sizeof b->path, "%s", path);
    b->size = (long)st.st_size;
    b->pages = (int)(b->size / PAGE_BYTES) + 1;
    if (b->pages > MAX_PAGES) b->pages = MAX_PAGES;
    /* what the file holds: a RIFF WAVE, Ogg, MP3 or FLAC sound, an MP4/3GP movie, or a dictionary */
    unsigned char h[12] = {0};
    FILE *fp = fopen(path, "rb");
    if (fp != NULL) {
        if (fread(h, 1, sizeof h, fp) < sizeof h) memset(h, 0, sizeof h);
        fclose(fp);
    }
    b->media = 0;
    if ((memcmp(h, "RIFF", 4) == 0 && memcmp(h + 8, "WAVE", 4) == 0) || memcmp(h, "OggS", 4) == 0
            || memcmp(h, "ID3", 3) == 0 || memcmp(h, "fLaC", 4) == 0) b->media = MEDIA_SOUND;
    else if (memcmp(h + 4, "ftyp", 4) == 0) b->media = MEDIA_MOVIE;
    b->dict = memcmp(h, DICT_MARK, strlen(DICT_MARK)) == 0;
    return 0;
}

static int cols_of(Book *b) { return b->width / CHAR_PX > 0 ? b->width / CHAR_PX : 1; }

long book_offset_at(Book *b, int x, int y) {
    long cell = (long)(y < 0 ? 0 : y / CHAR_PX) * cols_of(b) + (x < 0 ? 0 : x / CHAR_PX);
    long at = (long)b->page * PAGE_BYTES + (cell < PAGE_BYTES ? cell : PAGE_BYTES - 1);
    return at < b->size ? at : (b->size > 0 ? b->size - 1 : 0);
}

void book_char_cell(Book *b, long offset, int *xywh) {
    long cell = offset % PAGE_BYTES;
    xywh[0] = (int)(cell % cols_of(b)) * CHAR_PX;
    xywh[1] = (int)(cell / cols_of(b)) * CHAR_PX;
    xywh[2] = xywh[3] = CHAR_PX;
}

/* printable ASCII stays, any other byte reads as a space */
jstring book_text(JNIEnv *env, Book *b, long from, long to) {
    long n = to > from ? to - from : 0;
    char *t = calloc(n + 1, 1);
    FILE *fp = fopen(b->path, "rb");
    if (fp != NULL) {
        fseek(fp, from, SEEK_SET);
        n = (long)fread(t, 1, n, fp);
        fclose(fp);
    }
    for (long i = 0; i < n; i++) if (t[i] < 0x20 || t[i] > 0x7e) t[i] = ' ';
    t[n] = 0;
    jstring s = (*env)->NewStringUTF(env, t);
    free(t);
    return s;
}

long book_find(Book *b, const char *word, long from, int forward) {
    size_t wl = strlen(word);
    if (wl == 0 || b->path[0] == 0) return -1;
    FILE *fp = fopen(b->path, "rb");
    if (fp == NULL) return -1;
    char *data = malloc(b->size + 1);
    long n = (long)fread(data, 1, b->size, fp);
    fclose(fp);
    long hit = -1;
    if (forward) {
        for (long i = from < 0 ? 0 : from; i + (long)wl <= n; i++)
            if (memcmp(data + i, word, wl) == 0) { hit = i; break; }
    } else {
        for (long i = (from > n - (long)wl ? n - (long)wl : from); i >= 0; i--)
            if (memcmp(data + i, word, wl) == 0) { hit = i; break; }
    }
    free(data);
    return hit;
}

jobject book_mark(JNIEnv *env, Book *b, int page) {
    jclass cls = (*env)->FindClass(env, "jp/co/welrirel/android/xmdf/BookMark");
    jobject bm = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    (*env)->SetLongField(env, bm, (*env)->GetFieldID(env, cls, "flowID", "J"), 0);
    (*env)->SetIntField(env, bm, (*env)->GetFieldID(env, cls, "blockNo", "I"), page);
    (*env)->SetLongField(env, bm, (*env)->GetFieldID(env, cls, "offset", "J"), (jlong)page * PAGE_BYTES);
    (*env)->SetLongField(env, bm, (*env)->GetFieldID(env, cls, "charID", "J"), (jlong)page * PAGE_BYTES);
    (*env)->SetLongField(env, bm, (*env)->GetFieldID(env, cls, "flowIndex", "J"), 0);
    return bm;
}

/* a saved bookmark comes back with flowID/offset only (Convert's "%n" sets blockNo only) */
int book_mark_page(JNIEnv *env, jobject mark) {
    jclass c = (*env)->GetObjectClass(env, mark);
    int block = (*env)->GetIntField(env, mark, (*env)->GetFieldID(env, c, "blockNo", "I"));
    return block != 0 ? block : (int)((*env)->GetLongField(env, mark, (*env)->GetFieldID(env, c, "offset", "J")) / PAGE_BYTES);
}

static void indicate(JNIEnv *env, Book *b) {
    if (b->indicator == NULL) return;
    int last = b->pages - 1;
    int turn = 0, border = 0;
    if (b->page > 0) turn |= 0x4 | 0x1; else border |= 0x1;
    if (b->page < last) turn |= 0x8 | 0x2; else border |= 0x2;
    long pct = last > 0 ? (long)b->page * 100 / last : 100;
    jclass cls = (*env)->GetObjectClass(env, b->indicator);
    jmethodID m = (*env)->GetMethodID(env, cls, "updateIndicator",
        "(JJJIISSIIIIZIIILjava/lang/String;IIILjava/lang/String;ZZZZ)V");
    (*env)->CallVoidMethod(env, b->indicator, m, (jlong)pct, (jlong)b->page, (jlong)b->pages, turn, border,
        (jshort)1, (jshort)1, 0, 0, b->width, b->height, JNI_FALSE, (jint)0xFFFFFFFF, 0, 0, NULL,
        (jint)0xFFFFFFFF, 0, 0, NULL, b->page > 0, b->page < last, JNI_FALSE, JNI_FALSE);
}

void book_draw(JNIEnv *env, Book *b) {
    if (b->status == 0 || b->draw == NULL || b->canvas == NULL) return;
    jclass dc = (*env)->GetObjectClass(env, b->draw);
    if (b->image != NULL) {
        jclass ic = (*env)->GetObjectClass(env, b->image);
        (*env)->CallIntMethod(env, b->image, (*env)->GetMethodID(env, ic, "start", "()I"));
        if ((*env)->ExceptionCheck(env)) return;
    }
    /* background: XmdfDraw takes the height before the width */
    (*env)->CallVoidMethod(env, b->draw, (*env)->GetMethodID(env, dc, "drawFillRectXY2",
        "(IIIIILandroid/graphics/Canvas;)V"), 0, 0, b->height, b->width, (jint)0xFFFFFFFF, b->canvas);
    if ((*env)->ExceptionCheck(env)) return;
    /* the page number, one character at a time, in the middle of the page */
    char num[16];
    snprintf(num, sizeof num, "%d", b->page + 1);
    int fs = 32, len = (int)strlen(num);
    int x = (b->width - fs * len) / 2, y = (b->height - fs) / 2;
    jmethodID dch = (*env)->GetMethodID(env, dc, "drawCharXY2",
        "(IIIIIIIICCZIIIIZZZZZZLjava/lang/String;Landroid/graphics/Canvas;)V");
    jstring face = (*env)->NewStringUTF(env, "use-body-font");
    for (int i = 0; i < len; i++) {
        int cx = x + i * fs;
        (*env)->CallVoidMethod(env, b->draw, dch, cx, y, fs, fs, cx, y, cx + fs, y + fs, (jchar)num[i], (jchar)0,
            JNI_FALSE, (jint)0xFF000000, (jint)0xFFFFFFFF, 0, 0, JNI_FALSE, JNI_FALSE, JNI_FALSE, JNI_TRUE,
            JNI_FALSE, JNI_FALSE, face, b->canvas);
        if ((*env)->ExceptionCheck(env)) return;
    }
    indicate(env, b);
    if ((*env)->ExceptionCheck(env)) return;
    if (b->image != NULL) {
        jclass ic = (*env)->GetObjectClass(env, b->image);
        /* the whole page is drawn at once, so this is its final draw (the fourth flag); a dictionary's
         * page reports the search display (0x2) */
        (*env)->CallIntMethod(env, b->image, (*env)->GetMethodID(env, ic, "completed", "(IZZZIIIIII)I"),
            b->dict ? 0x2 : 0, JNI_FALSE, JNI_FALSE, JNI_TRUE, 0, fs, 0, 0, 0, 0);
    }
}

void book_goto(JNIEnv *env, Book *b, int page, int record) {
    if (page < 0) page = 0;
    if (page > b->pages - 1) page = b->pages - 1;
    if (record && page != b->page) {
        if (b->historyLen == 0) b->history[b->historyLen++] = b->page;
        b->historyLen = b->historyPos + 1;
        if (b->historyLen < MAX_HISTORY) {
            b->history[b->historyLen++] = page;
            b->historyPos = b->historyLen - 1;
        }
    }
    /* in a dictionary a jump shows its page as a search result (status 2, no search box); a turn or
     * a history move back to the first page shows the search page (status 1) again */
    if (b->dict && (b->status == 1 || b->status == 2)) b->status = record || page > 0 ? 2 : 1;
    b->page = page;
    book_draw(env, b);
}
