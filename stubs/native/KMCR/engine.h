/*
 * Shared state of the plain XMDF engine stand-in (libKMCR). Not the maker's engine: a book is any
 * file; it has one page per PAGE_BYTES bytes of the file (at least 1, at most MAX_PAGES). A page
 * is drawn through the XmdfDraw callbacks as a background fill and its page number, and every
 * frame ends with ImageUpdateListener.completed. The book is one flow (ID 0), so a bookmark is
 * its page's byte offset (Convert writes it as &offset). A page shows its bytes as a grid of
 * CHAR_PX cells, one character a byte: selections and marks are byte ranges. A file that is itself
 * a sound or a movie (by its header) is a book of that media. A file whose first line is DICT_MARK
 * is a dictionary (search) book: each further line is an entry, its headword, a tab and its
 * explanation. A dictionary opens as its search page (the search flow top, status 1, with the
 * search box); a page a jump shows is a search result (status 2, no box) until the clear key or a
 * turn to the first page shows the first page as the search page again.
 * The Java side holds a Book* as heapPtr.
 */
#ifndef KMCR_ENGINE_H
#define KMCR_ENGINE_H

#include <jni.h>
#include <stdint.h>

#define PAGE_BYTES 1024
#define MAX_PAGES 20
#define MAX_HISTORY 64
#define MAX_MARKS 64
#define CHAR_PX 32       /* a page shows its bytes as a grid of CHAR_PX cells */
#define MEDIA_SOUND 1
#define MEDIA_MOVIE 2
#define DICT_MARK "#dictionary\n"

typedef struct Book {
    jobject draw;        /* XmdfDraw */
    jobject image;       /* ImageUpdateListener */
    jobject indicator;   /* IndicatorEventListener */
    jobject canvas;      /* output Canvas */
    jobject fontInfo;    /* FontInfo */
    jobject mediaCont;   /* MediaControlCommandListener */
    jobject previewCanvas; /* the search preview's Canvas (previewSetting) */
    int previewW, previewH;
    jobject marks[MAX_MARKS]; /* XmdfMarkInfo set with setUserMark */
    int markPage[MAX_MARKS];
    int markCount;
    int markColor;
    int width, height;
    int status;          /* XmdfViewer.STATUS_* */
    int paused;
    int pages, page, binding;
    int history[MAX_HISTORY];
    int historyLen, historyPos;
    int zoomNum, zoomDen, zoomX, zoomY;
    int selMode;         /* select status: 1 start stage, 2 range set */
    long selStart, selEnd; /* byte offsets of the selection, -1 when none */
    int selMax;
    int media;           /* MEDIA_*: the book file is itself a sound or a movie */
    int dict;            /* the book file is a dictionary (DICT_MARK) */
    int maxHits;         /* the hits a dictionary search lists at most */
    int penKey;
    char path[1024];
    char searchWord[256];
    int listed;          /* the hits of searchWord already listed */
    long size;
} Book;

Book *book_from(JNIEnv *env, jobject obj);          /* reads the long field heapPtr of obj */
Book *book_new(void);
void book_release(JNIEnv *env, Book *b);           /* closes the book and drops its Java objects */
void book_set_ref(JNIEnv *env, jobject *slot, jobject value);
int book_open_file(Book *b, const char *path);      /* fills size and pages, 0 on success */
void book_draw(JNIEnv *env, Book *b);               /* draws the current page and ends the frame */
void book_goto(JNIEnv *env, Book *b, int page, int record);  /* moves, records history, draws */
long book_find(Book *b, const char *word, long from, int forward); /* byte offset of a hit or -1 */
jobject book_mark(JNIEnv *env, Book *b, int page);  /* a new BookMark for the page */
int book_mark_page(JNIEnv *env, jobject mark);      /* the page of a BookMark: blockNo, else offset */
long book_offset_at(Book *b, int x, int y);         /* the byte under a point of the shown page */
void book_char_cell(Book *b, long offset, int *xywh); /* the cell of a byte: x, y, width, height */
jstring book_text(JNIEnv *env, Book *b, long from, long to); /* the bytes [from, to) as text */
const char *jstr(JNIEnv *env, jstring s, char *buf, size_t n);

#endif
