/*
 * Stands in for the natives of jp.co.welrirel.android.xmdf.BookView in the plain engine of
 * engine.c: opens any file as a book of a few pages, reports its content info, bookmarks and
 * positions, starts select mode and keeps user marks (a mark set while a range is selected takes
 * that range and its text), searches the file's bytes for the body search and for a dictionary
 * book's search box (its content type and search display come from the file; its preview draws a
 * hit's page), and answers the device checks (checkUD, setSI) as an ordinary device.
 * haveLimitInfo always reports a rental limit: no stand-in passes a licence check.
 */
#include "engine.h"
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define BV(name) Java_jp_co_welrirel_android_xmdf_BookView_JNI_1##name

static jobject field_obj(JNIEnv *env, jobject o, const char *name, const char *sig) {
    return (*env)->GetObjectField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, sig));
}

JNIEXPORT jlong JNICALL BV(initialize)(JNIEnv *env, jobject self) {
    return (jlong)(intptr_t)book_new();
}

/* the controllers keep a copy of the handle, so the Book stays and only lets go of the Java objects */
JNIEXPORT void JNICALL BV(finalize)(JNIEnv *env, jobject self) {
    book_release(env, book_from(env, self));
}

JNIEXPORT void JNICALL BV(open)(JNIEnv *env, jobject self, jobject info, jlong heap, jboolean useArchive, jint type) {
    Book *b = book_from(env, self);
    char path[1024];
    jstring file = field_obj(env, info, "bookFileName", "Ljava/lang/String;");
    if (book_open_file(b, jstr(env, file, path, sizeof path)) != 0) {
        jclass ec = (*env)->FindClass(env, "jp/co/welrirel/android/xmdf/XmdfException");
        (*env)->Throw(env, (jthrowable)(*env)->NewObject(env, ec, (*env)->GetMethodID(env, ec, "<init>", "(I)V"), -1));
        return;
    }
    jobject rect = field_obj(env, info, "windowRect", "Landroid/graphics/Rect;");
    if (rect != NULL) {
        jclass rc = (*env)->GetObjectClass(env, rect);
        b->width = (*env)->CallIntMethod(env, rect, (*env)->GetMethodID(env, rc, "width", "()I"));
        b->height = (*env)->CallIntMethod(env, rect, (*env)->GetMethodID(env, rc, "height", "()I"));
    }
    book_set_ref(env, &b->canvas, field_obj(env, info, "drawOutput", "Landroid/graphics/Canvas;"));
    jobject font = field_obj(env, info, "fontInfo", "Ljp/co/welrirel/android/xmdf/FontInfo;");
    if (font != NULL) book_set_ref(env, &b->fontInfo, font);
    b->binding = (*env)->GetIntField(env, info, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, info), "binding", "I"));
    b->page = 0;
    b->historyLen = b->historyPos = 0;
    jobject mark = field_obj(env, info, "bookmark", "Ljp/co/welrirel/android/xmdf/BookMark;");
    if (mark != NULL) {
        b->page = book_mark_page(env, mark);
        if (b->page < 0 || b->page >= b->pages) b->page = 0;
    }
    b->status = 1;
    book_draw(env, b);
}

JNIEXPORT jobject JNICALL BV(close)(JNIEnv *env, jobject self) {
    Book *b = book_from(env, self);
    if (b->status == 0) return NULL;
    jobject bm = book_mark(env, b, b->page);
    b->status = 0;
    b->path[0] = 0;
    return bm;
}

static int pages_of(Book *b, JNIEnv *env, jstring contentsPath) {
    char path[1024];
    Book tmp;
    if (contentsPath != NULL && book_open_file(&tmp, jstr(env, contentsPath, path, sizeof path)) == 0)
        return tmp.pages;
    return b->path[0] ? b->pages : -1;
}

JNIEXPORT jobject JNICALL BV(getContentInfo)(JNIEnv *env, jobject self, jstring root, jstring path, jstring key,
        jlong heap, jboolean useArchive) {
    Book *b = book_from(env, self);
    int pages = pages_of(b, env, path);
    if (pages < 0) return NULL;
    jclass rc = (*env)->FindClass(env, "android/graphics/Rect");
    jobject rect = (*env)->NewObject(env, rc, (*env)->GetMethodID(env, rc, "<init>", "(IIII)V"), 0, 0, b->width, b->height);
    jshortArray blocks = (*env)->NewShortArray(env, 1);
    jshort n = (jshort)pages;
    (*env)->SetShortArrayRegion(env, blocks, 0, 1, &n);
    jclass cc = (*env)->FindClass(env, "jp/co/welrirel/android/xmdf/ContentInfo");
    return (*env)->NewObject(env, cc, (*env)->GetMethodID(env, cc, "<init>", "(Landroid/graphics/Rect;II[S)V"),
        rect, 1, pages, blocks);
}

JNIEXPORT jint JNICALL BV(getAllBlockCount)(JNIEnv *env, jobject self, jstring root, jstring path, jstring key,
        jlong heap, jboolean useArchive) {
    return pages_of(book_from(env, self), env, path);
}

/* 2 (search) for a dictionary file, else 1 (body) */
JNIEXPORT jint JNICALL BV(getContentType)(JNIEnv *env, jobject self, jstring root, jstring path, jstring key,
        jlong heap, jboolean useArchive) {
    char file[1024];
    Book tmp;
    return book_open_file(&tmp, jstr(env, path, file, sizeof file)) == 0 && tmp.dict ? 2 : 1;
}

JNIEXPORT jobject JNICALL BV(getRecommendRect)(JNIEnv *env, jobject self, jstring root, jstring path, jstring key,
        jlong heap, jboolean useArchive) {
    Book *b = book_from(env, self);
    jclass rc = (*env)->FindClass(env, "android/graphics/Rect");
    return (*env)->NewObject(env, rc, (*env)->GetMethodID(env, rc, "<init>", "(IIII)V"), 0, 0, b->width, b->height);
}

JNIEXPORT void JNICALL BV(drawCacheOutput)(JNIEnv *env, jobject self, jobject canvas, jint w, jint h, jint x, jint y, jint type) {}

JNIEXPORT jint JNICALL BV(drawControl)(JNIEnv *env, jobject self, jboolean clear) {
    book_draw(env, book_from(env, self));
    return 0;
}

JNIEXPORT jint JNICALL BV(getAllCellCount)(JNIEnv *env, jobject self) { return book_from(env, self)->pages; }
JNIEXPORT jint JNICALL BV(getCurrentCellNumber)(JNIEnv *env, jobject self) { return book_from(env, self)->page; }

JNIEXPORT jint JNICALL BV(getCurrentRate)(JNIEnv *env, jobject self) {
    Book *b = book_from(env, self);
    return b->pages > 1 ? b->page * 100 / (b->pages - 1) : 100;
}

JNIEXPORT jobject JNICALL BV(getBookConfig)(JNIEnv *env, jobject self) {
    jclass c = (*env)->FindClass(env, "jp/co/welrirel/android/xmdf/BookConfig");
    jobject o = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
    (*env)->SetBooleanField(env, o, (*env)->GetFieldID(env, c, "fontSizeAvailable", "Z"), JNI_TRUE);
    return o;
}

JNIEXPORT jobject JNICALL BV(getBookMark)(JNIEnv *env, jobject self) {
    Book *b = book_from(env, self);
    return b->status ? book_mark(env, b, b->page) : NULL;
}

JNIEXPORT jobjectArray JNICALL BV(getBookMarkTopEnd)(JNIEnv *env, jobject self) {
    Book *b = book_from(env, self);
    jclass c = (*env)->FindClass(env, "jp/co/welrirel/android/xmdf/BookMark");
    jobjectArray a = (*env)->NewObjectArray(env, 2, c, NULL);
    (*env)->SetObjectArrayElement(env, a, 0, book_mark(env, b, b->page));
    /* the end is the page's last byte */
    jobject end = book_mark(env, b, b->page);
    long last = (long)(b->page + 1) * PAGE_BYTES - 1;
    if (b->page == b->pages - 1 && b->size > 0) last = b->size - 1;
    jclass c2 = (*env)->GetObjectClass(env, end);
    (*env)->SetLongField(env, end, (*env)->GetFieldID(env, c2, "offset", "J"), last);
    (*env)->SetLongField(env, end, (*env)->GetFieldID(env, c2, "charID", "J"), last);
    (*env)->SetObjectArrayElement(env, a, 1, end);
    return a;
}

JNIEXPORT jobject JNICALL BV(getBookMarkFromFlowIdCharId)(JNIEnv *env, jobject self, jint flow, jint ch) {
    Book *b = book_from(env, self);
    int page = ch / PAGE_BYTES;
    jobject bm = book_mark(env, b, page < b->pages ? page : b->pages - 1);
    jclass c = (*env)->GetObjectClass(env, bm);
    (*env)->SetLongField(env, bm, (*env)->GetFieldID(env, c, "flowID", "J"), flow);
    (*env)->SetLongField(env, bm, (*env)->GetFieldID(env, c, "charID", "J"), ch);
    return bm;
}

/* one block holding every page: top and end are the current page */
JNIEXPORT jintArray JNICALL BV(getTopEndBlockNo)(JNIEnv *env, jobject self) {
    Book *b = book_from(env, self);
    jint v[4] = { 0, b->page, 0, b->page };
    jintArray a = (*env)->NewIntArray(env, 4);
    (*env)->SetIntArrayRegion(env, a, 0, 4, v);
    return a;
}

JNIEXPORT jint JNICALL BV(getFocusedEventKind)(JNIEnv *env, jobject self) { return 0; }
/* books carry no gaiji: the request comes back as it was */
JNIEXPORT jobject JNICALL BV(getGaijiImage)(JNIEnv *env, jobject self, jobject g) { return g; }
JNIEXPORT jint JNICALL BV(getMarkColor)(JNIEnv *env, jobject self) { return book_from(env, self)->markColor; }
JNIEXPORT void JNICALL BV(setMarkColor)(JNIEnv *env, jobject self, jint c) { book_from(env, self)->markColor = c; }

/* a mark set while a range is selected takes the range and its text, and ends select mode */
JNIEXPORT jobject JNICALL BV(setUserMark)(JNIEnv *env, jobject self, jobject mark) {
    Book *b = book_from(env, self);
    if (mark == NULL || b->markCount >= MAX_MARKS) return NULL;
    if (b->status == 6 && b->selStart >= 0) {
        long lo = b->selStart < b->selEnd ? b->selStart : b->selEnd, hi = b->selStart < b->selEnd ? b->selEnd : b->selStart;
        jclass mc = (*env)->GetObjectClass(env, mark);
        (*env)->SetIntField(env, mark, (*env)->GetFieldID(env, mc, "flow_key", "I"), 0);
        (*env)->SetIntField(env, mark, (*env)->GetFieldID(env, mc, "start_offset", "I"), (jint)lo);
        (*env)->SetIntField(env, mark, (*env)->GetFieldID(env, mc, "end_offset", "I"), (jint)(hi + 1));
        (*env)->SetObjectField(env, mark, (*env)->GetFieldID(env, mc, "marker", "Ljava/lang/String;"),
            book_text(env, b, lo, hi + 1));
        b->status = 1;
        b->selMode = 0;
        b->selStart = b->selEnd = -1;
    }
    b->marks[b->markCount] = NULL;
    book_set_ref(env, &b->marks[b->markCount], mark);
    b->markPage[b->markCount++] = b->page;
    return mark;
}

/* the mark under the point: a mark with a range holds the bytes of its range, one without a range
 * its whole page */
JNIEXPORT jobject JNICALL BV(getMarkInfoByXYPos)(JNIEnv *env, jobject self, jint x, jint y) {
    Book *b = book_from(env, self);
    long at = book_offset_at(b, x, y);
    for (int i = b->markCount - 1; i >= 0; i--) {
        if (b->markPage[i] != b->page) continue;
        jclass mc = (*env)->GetObjectClass(env, b->marks[i]);
        int from = (*env)->GetIntField(env, b->marks[i], (*env)->GetFieldID(env, mc, "start_offset", "I"));
        int to = (*env)->GetIntField(env, b->marks[i], (*env)->GetFieldID(env, mc, "end_offset", "I"));
        if (to <= from || (at >= from && at < to)) return (*env)->NewLocalRef(env, b->marks[i]);
    }
    return NULL;
}

static int mark_index(JNIEnv *env, Book *b, jobject mark) {
    for (int i = 0; i < b->markCount; i++)
        if ((*env)->IsSameObject(env, b->marks[i], mark)) return i;
    return -1;
}

JNIEXPORT void JNICALL BV(markClear)(JNIEnv *env, jobject self, jobject mark) {
    Book *b = book_from(env, self);
    int i = mark_index(env, b, mark);
    if (i < 0) return;
    book_set_ref(env, &b->marks[i], NULL);
    for (; i < b->markCount - 1; i++) {
        b->marks[i] = b->marks[i + 1];
        b->markPage[i] = b->markPage[i + 1];
    }
    b->markCount--;
    book_draw(env, b);
}

JNIEXPORT void JNICALL BV(markAllClear)(JNIEnv *env, jobject self) {
    Book *b = book_from(env, self);
    for (int i = 0; i < b->markCount; i++) book_set_ref(env, &b->marks[i], NULL);
    b->markCount = 0;
    book_draw(env, b);
}

JNIEXPORT void JNICALL BV(markJump)(JNIEnv *env, jobject self, jobject mark) {
    Book *b = book_from(env, self);
    int i = mark_index(env, b, mark);
    if (i >= 0) book_goto(env, b, b->markPage[i], 1);
}

JNIEXPORT void JNICALL BV(openBookInfo)(JNIEnv *env, jobject self, jobject rect) { book_draw(env, book_from(env, self)); }
JNIEXPORT void JNICALL BV(openTableOfContents)(JNIEnv *env, jobject self, jobject rect) { book_draw(env, book_from(env, self)); }
/* the search preview: the page of a hit drawn on the preview's canvas at its size, the shown page
 * and the indicator left as they are */
JNIEXPORT void JNICALL BV(previewSetting)(JNIEnv *env, jobject self, jobject info) {
    Book *b = book_from(env, self);
    jobject rect = field_obj(env, info, "rect", "Landroid/graphics/Rect;");
    book_set_ref(env, &b->previewCanvas, rect != NULL ? field_obj(env, info, "canvas", "Landroid/graphics/Canvas;") : NULL);
    if (rect == NULL) return;
    jclass rc = (*env)->GetObjectClass(env, rect);
    b->previewW = (*env)->CallIntMethod(env, rect, (*env)->GetMethodID(env, rc, "width", "()I"));
    b->previewH = (*env)->CallIntMethod(env, rect, (*env)->GetMethodID(env, rc, "height", "()I"));
}

JNIEXPORT void JNICALL BV(previewJump)(JNIEnv *env, jobject self, jobject bm) {
    Book *b = book_from(env, self);
    if (b->previewCanvas == NULL || bm == NULL) return;
    Book p = *b;
    p.canvas = b->previewCanvas;
    p.width = b->previewW;
    p.height = b->previewH;
    p.indicator = NULL;
    p.page = book_mark_page(env, bm);
    if (p.page < 0 || p.page >= p.pages) p.page = 0;
    book_draw(env, &p);
}

JNIEXPORT void JNICALL BV(previewDestruction)(JNIEnv *env, jobject self) {
    book_set_ref(env, &book_from(env, self)->previewCanvas, NULL);
}

JNIEXPORT void JNICALL BV(jumpDots)(JNIEnv *env, jobject self, jint count) {
    Book *b = book_from(env, self);
    book_goto(env, b, b->page + count, 0);
}

/* a dictionary's page has one search box (input type 1) over its first two rows of cells */
JNIEXPORT jobject JNICALL BV(getSearchDisplayInfo)(JNIEnv *env, jobject self) {
    Book *b = book_from(env, self);
    jclass c = (*env)->FindClass(env, "jp/co/welrirel/android/xmdf/SearchDisplayInfo");
    jobject info = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
    if (!b->dict) return info;
    jint box[4] = { 0, 0, b->width, 2 * CHAR_PX };
    const char *lists[4] = { "editBoxStartXList", "editBoxStartYList", "editBoxEndXList", "editBoxEndYList" };
    for (int i = 0; i < 4; i++) {
        jintArray a = (*env)->NewIntArray(env, 1);
        (*env)->SetIntArrayRegion(env, a, 0, 1, &box[i]);
        (*env)->SetObjectField(env, info, (*env)->GetFieldID(env, c, lists[i], "[I"), a);
    }
    jshort type = 1;
    jshortArray types = (*env)->NewShortArray(env, 1);
    (*env)->SetShortArrayRegion(env, types, 0, 1, &type);
    (*env)->SetObjectField(env, info, (*env)->GetFieldID(env, c, "inputTypeList", "[S"), types);
    (*env)->SetObjectField(env, info, (*env)->GetFieldID(env, c, "tableNameList", "[Ljava/lang/String;"),
        (*env)->NewObjectArray(env, 1, (*env)->FindClass(env, "java/lang/String"), NULL));
    (*env)->SetObjectField(env, info, (*env)->GetFieldID(env, c, "inputString", "Ljava/lang/String;"),
        (*env)->NewStringUTF(env, ""));
    (*env)->SetShortField(env, info, (*env)->GetFieldID(env, c, "inputRegionNum", "S"), 1);
    (*env)->SetShortField(env, info, (*env)->GetFieldID(env, c, "searchType", "S"), 1);
    (*env)->SetBooleanField(env, info, (*env)->GetFieldID(env, c, "isDrawnSearchPageEnd", "Z"), JNI_TRUE);
    return info;
}

/* opens the search result list for the word: the view shows the results until the list is read */
JNIEXPORT jboolean JNICALL BV(searchResultOpen)(JNIEnv *env, jobject self, jobject info) {
    Book *b = book_from(env, self);
    jstring w = field_obj(env, info, "searchWord", "Ljava/lang/String;");
    jstr(env, w, b->searchWord, sizeof b->searchWord);
    b->listed = 0;
    if (book_find(b, b->searchWord, 0, 1) < 0) return JNI_FALSE;
    b->status = 2;
    return JNI_TRUE;
}

/* the line of the file a hit is in (in a dictionary, the entry: its headword and explanation) */
static jstring hit_line(JNIEnv *env, Book *b, long at) {
    char buf[512];
    long from = at > 255 ? at - 255 : 0, n = 0;
    FILE *fp = fopen(b->path, "rb");
    if (fp != NULL) {
        fseek(fp, from, SEEK_SET);
        n = (long)fread(buf, 1, sizeof buf, fp);
        fclose(fp);
    }
    long s = at - from, e = s;
    if (e > n) return (*env)->NewStringUTF(env, b->searchWord);
    while (s > 0 && buf[s - 1] != '\n') s--;
    while (e < n && buf[e] != '\n') e++;
    return book_text(env, b, from + s, from + e);
}

/* the hits of the opened word, up to searchNum (at most MAX_HISTORY a call), after those listed
 * before; each names the line it is in, and continueFlg says more hits follow. isPrev asks for the
 * entries before the first hit: the list holds hits only, so there are none */
JNIEXPORT jobject JNICALL BV(getSearchResultList)(JNIEnv *env, jobject self, jobject list) {
    Book *b = book_from(env, self);
    jclass lc = (*env)->GetObjectClass(env, list);
    int max = (*env)->GetIntField(env, list, (*env)->GetFieldID(env, lc, "searchNum", "I"));
    if ((*env)->GetBooleanField(env, list, (*env)->GetFieldID(env, lc, "isPrev", "Z"))) b->listed = max = 0;
    long hits[MAX_HISTORY];
    int n = 0, skip = b->listed;
    long at;
    for (at = book_find(b, b->searchWord, 0, 1); at >= 0 && n < max && n < MAX_HISTORY;
            at = book_find(b, b->searchWord, at + 1, 1))
        if (skip-- <= 0) hits[n++] = at;
    b->listed += n;
    jclass dc = (*env)->FindClass(env, "jp/co/welrirel/android/xmdf/SearchResultData");
    jmethodID ctor = (*env)->GetMethodID(env, dc, "<init>", "(Ljava/lang/String;JJI)V");
    jobjectArray a = (*env)->NewObjectArray(env, n, dc, NULL);
    for (int i = 0; i < n; i++)
        (*env)->SetObjectArrayElement(env, a, i,
            (*env)->NewObject(env, dc, ctor, hit_line(env, b, hits[i]), (jlong)0, (jlong)hits[i], (jint)(hits[i] / PAGE_BYTES)));
    (*env)->SetIntField(env, list, (*env)->GetFieldID(env, lc, "hitDataNum", "I"), n);
    (*env)->SetBooleanField(env, list, (*env)->GetFieldID(env, lc, "continueFlg", "Z"), n > 0 && at >= 0);
    (*env)->SetObjectField(env, list, (*env)->GetFieldID(env, lc, "searchResultData",
        "[Ljp/co/welrirel/android/xmdf/SearchResultData;"), a);
    return list;
}

JNIEXPORT void JNICALL BV(startSearchBody)(JNIEnv *env, jobject self) {}

/* searches the file's bytes from the page after (or before) the shown one and shows the page of
 * the hit: 0x1 found, 0x2 not found, with 0x100 when the book's end was reached */
JNIEXPORT jint JNICALL BV(searchBodyNextPrev)(JNIEnv *env, jobject self, jstring word, jboolean forward,
        jint searchNum, jboolean divide, jint drawType) {
    Book *b = book_from(env, self);
    char w[256];
    jstr(env, word, w, sizeof w);
    long from = forward ? (long)(b->page + 1) * PAGE_BYTES : (long)b->page * PAGE_BYTES - 1;
    long at = book_find(b, w, from, forward);
    if (at < 0) return 0x2 | 0x100;
    snprintf(b->searchWord, sizeof b->searchWord, "%s", w);
    book_goto(env, b, (int)(at / PAGE_BYTES), 1);
    return 0x1;
}

JNIEXPORT jint JNICALL BV(getCharSelMode)(JNIEnv *env, jobject self) { return book_from(env, self)->selMode; }
JNIEXPORT jint JNICALL BV(getCharSelStatus)(JNIEnv *env, jobject self) { return book_from(env, self)->selMode; }
JNIEXPORT jint JNICALL BV(getTopBlockNo)(JNIEnv *env, jobject self) { return book_from(env, self)->page; }

/* select mode (status 6) until a mark is set or the clear key ends it */
JNIEXPORT void JNICALL BV(startSelectMode)(JNIEnv *env, jobject self, jint maxLength, jint mode) {
    Book *b = book_from(env, self);
    if (b->status != 1 && b->status != 6) return;
    b->status = 6;
    b->selMode = 1;
    b->selMax = maxLength;
    b->selStart = b->selEnd = -1;
}

/* a rental limit is always reported */
JNIEXPORT jint JNICALL BV(haveLimitInfo)(JNIEnv *env, jobject self, jstring path, jlong heap) { return 1; }

/* an ordinary device: no USB debugging, no integrity problem */
JNIEXPORT jint JNICALL BV(checkUD)(JNIEnv *env, jclass cls, jobject resolver, jobject appInfo) { return 0; }
JNIEXPORT jint JNICALL BV(setSI)(JNIEnv *env, jclass cls, jobject ctx, jobject resolver, jobject appInfo) { return 0; }
