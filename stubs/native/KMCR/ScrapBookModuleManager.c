/*
 * Stands in for the natives of jp.co.welrirel.android.xmdf.scrap.ScrapBookModuleManager (the
 * scrapbook engine, libKMCR). Not the maker's engine: a scrapbook is a folder holding a text file
 * "pages", one line "viewId flowIndex offset" per page in display order (line 0 is display order
 * 0). Callers name a scrapbook by its folder or by the sample.lvf in it (as the viewer does).
 * Making, copying and deleting scrapbooks and adding, copying, moving, sorting and deleting pages
 * edit these folders and files. The per-scrapbook bookmark table is a file of rows in the same
 * folder (see table below).
 */
#include <jni.h>
#include <dirent.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

#define SB(name) Java_jp_co_welrirel_android_xmdf_scrap_ScrapBookModuleManager_JNI_1##name
#define NO_ERROR 0
#define ERR_ARGUMENT (-1)
#define ERR_FILE (-2)
#define MAX_PAGES 1024

typedef struct { int viewId, flowIndex, offset; } Page;

static const char *jstr(JNIEnv *env, jstring s, char *buf, size_t n) {
    buf[0] = 0;
    if (s == NULL) return buf;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buf, n, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return buf;
}

static jobject call_obj(JNIEnv *env, jobject o, const char *name, const char *sig) {
    return (*env)->CallObjectMethod(env, o, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, o), name, sig));
}

static int call_int(JNIEnv *env, jobject o, const char *name) {
    return (*env)->CallIntMethod(env, o, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, o), name, "()I"));
}

static const char *str_of(JNIEnv *env, jobject o, const char *getter, char *buf, size_t n) {
    return jstr(env, (jstring)call_obj(env, o, getter, "()Ljava/lang/String;"), buf, n);
}

static void set_value(JNIEnv *env, jobject v, int n) {
    if (v == NULL) return;
    (*env)->CallVoidMethod(env, v, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, v), "setValInt", "(I)V"), n);
}

static int list_size(JNIEnv *env, jobject list) {
    return list == NULL ? 0 : (*env)->CallIntMethod(env, list, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, list), "size", "()I"));
}

static jobject list_get(JNIEnv *env, jobject list, int i) {
    return (*env)->CallObjectMethod(env, list, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, list), "get", "(I)Ljava/lang/Object;"), i);
}

static Page page_of(JNIEnv *env, jobject info) {
    Page p = { call_int(env, info, "getViewId"), call_int(env, info, "getFlowIndex"), call_int(env, info, "getOffset") };
    return p;
}

/* the folder of a scrapbook named by its folder or by its sample.lvf */
static const char *folder(const char *dir, char *path, size_t n) {
    size_t l = strlen(dir);
    snprintf(path, n, "%s", dir);
    if (l > 4 && strcmp(dir + l - 4, ".lvf") == 0 && strrchr(path, '/') != NULL) *strrchr(path, '/') = 0;
    return path;
}

/* the page list file of a scrapbook */
static const char *lvf(const char *dir, char *path, size_t n) {
    char f[1024];
    snprintf(path, n, "%s/pages", folder(dir, f, sizeof f));
    return path;
}

static int load(const char *dir, Page *pages) {
    char path[1200];
    lvf(dir, path, sizeof path);
    FILE *fp = fopen(path, "r");
    if (fp == NULL) return -1;
    int n = 0;
    while (n < MAX_PAGES && fscanf(fp, "%d %d %d", &pages[n].viewId, &pages[n].flowIndex, &pages[n].offset) == 3) n++;
    fclose(fp);
    return n;
}

static int save(const char *dir, const Page *pages, int n) {
    char path[1200];
    lvf(dir, path, sizeof path);
    FILE *fp = fopen(path, "w");
    if (fp == NULL) return ERR_FILE;
    for (int i = 0; i < n; i++) fprintf(fp, "%d %d %d\n", pages[i].viewId, pages[i].flowIndex, pages[i].offset);
    fclose(fp);
    return NO_ERROR;
}

static int remove_tree(const char *path) {
    struct stat st;
    if (lstat(path, &st) != 0) return -1;
    if (S_ISDIR(st.st_mode)) {
        DIR *d = opendir(path);
        struct dirent *e;
        while (d && (e = readdir(d)) != NULL) {
            if (strcmp(e->d_name, ".") == 0 || strcmp(e->d_name, "..") == 0) continue;
            char sub[2048];
            snprintf(sub, sizeof sub, "%s/%s", path, e->d_name);
            remove_tree(sub);
        }
        if (d) closedir(d);
        return rmdir(path);
    }
    return unlink(path);
}

static int copy_tree(const char *src, const char *dst) {
    struct stat st;
    if (stat(src, &st) != 0) return -1;
    if (S_ISDIR(st.st_mode)) {
        mkdir(dst, 0755);
        DIR *d = opendir(src);
        struct dirent *e;
        int rc = 0;
        while (d && (e = readdir(d)) != NULL) {
            if (strcmp(e->d_name, ".") == 0 || strcmp(e->d_name, "..") == 0) continue;
            char s[2048], t[2048];
            snprintf(s, sizeof s, "%s/%s", src, e->d_name);
            snprintf(t, sizeof t, "%s/%s", dst, e->d_name);
            rc |= copy_tree(s, t);
        }
        if (d) closedir(d);
        return rc;
    }
    FILE *in = fopen(src, "rb"), *out = fopen(dst, "wb");
    if (in == NULL || out == NULL) {
        if (in) fclose(in);
        if (out) fclose(out);
        return -1;
    }
    char buf[8192];
    size_t n;
    while ((n = fread(buf, 1, sizeof buf, in)) > 0) fwrite(buf, 1, n, out);
    fclose(in);
    fclose(out);
    return 0;
}

/* marks the pages with a display order named in the detail list (start to end order, or one page) */
static int pick(JNIEnv *env, jobject details, int n, char *picked) {
    int count = 0;
    memset(picked, 0, MAX_PAGES);
    for (int i = 0; i < list_size(env, details); i++) {
        jobject d = list_get(env, details, i);
        jclass dc = (*env)->GetObjectClass(env, d);
        jmethodID one = (*env)->GetMethodID(env, dc, "getScrapbookPageInfo", "()Ljp/co/welrirel/android/xmdf/scrap/ScrapbookPageInfo;");
        int from, to;
        if (one != NULL) {
            from = to = call_int(env, (*env)->CallObjectMethod(env, d, one), "getDsp_order");
        } else {
            (*env)->ExceptionClear(env);
            from = call_int(env, call_obj(env, d, "getStartPageInfo", "()Ljp/co/welrirel/android/xmdf/scrap/ScrapbookPageInfo;"), "getDsp_order");
            to = call_int(env, call_obj(env, d, "getEndPageInfo", "()Ljp/co/welrirel/android/xmdf/scrap/ScrapbookPageInfo;"), "getDsp_order");
        }
        for (int k = from; k <= to && k < n; k++)
            if (k >= 0 && !picked[k]) { picked[k] = 1; count++; }
    }
    return count;
}

static int remove_picked(Page *pages, int n, const char *picked) {
    int m = 0;
    for (int i = 0; i < n; i++) if (!picked[i]) pages[m++] = pages[i];
    return m;
}

JNIEXPORT jint JNICALL SB(initScrapModuleEngine)(JNIEnv *env, jclass cls, jobject info) { return NO_ERROR; }
JNIEXPORT jint JNICALL SB(finalScrapModuleEngine)(JNIEnv *env, jclass cls) { return NO_ERROR; }

JNIEXPORT jstring JNICALL SB(getLimitSizeString)(JNIEnv *env, jclass cls) {
    char json[64];
    snprintf(json, sizeof json, "{\"maxPageCount\":%d}", MAX_PAGES);
    return (*env)->NewStringUTF(env, json);
}

JNIEXPORT jint JNICALL SB(makeScrapBook)(JNIEnv *env, jclass cls, jobject info) {
    char dir[1024];
    if (info == NULL || str_of(env, info, "getContentDirPath", dir, sizeof dir)[0] == 0) return ERR_ARGUMENT;
    char path[1024], table[1100];
    mkdir(folder(dir, path, sizeof path), 0755);
    /* a new scrapbook has an empty bookmark table */
    snprintf(table, sizeof table, "%s/bookmarks", path);
    FILE *fp = fopen(table, "a");
    if (fp != NULL) fclose(fp);
    return save(dir, NULL, 0);
}

JNIEXPORT jint JNICALL SB(deleteScrapBook)(JNIEnv *env, jclass cls, jobject info) {
    char dir[1024];
    if (info == NULL || str_of(env, info, "getContentDirPath", dir, sizeof dir)[0] == 0) return ERR_ARGUMENT;
    char path[1024];
    return remove_tree(folder(dir, path, sizeof path)) == 0 ? NO_ERROR : ERR_FILE;
}

/* the source scrapbook's folder is copied into the new scrapbook's folder (destDirectory) */
JNIEXPORT jint JNICALL SB(copyScrapBook)(JNIEnv *env, jclass cls, jobject info) {
    char src[1024], dir[1024], path[1024], dst[1024];
    str_of(env, info, "getSrcContentFilePath", src, sizeof src);
    str_of(env, info, "getDestDirectory", dir, sizeof dir);
    return copy_tree(folder(src, path, sizeof path), folder(dir, dst, sizeof dst)) == 0 ? NO_ERROR : ERR_FILE;
}

/* appends the start page of each added range */
JNIEXPORT jint JNICALL SB(AddScrapPageInfo)(JNIEnv *env, jclass cls, jlong scrapId, jobject info, jobject bm, jobject bmMove, jobject value) {
    static Page pages[MAX_PAGES];
    char dir[1024];
    str_of(env, info, "getScrapbookPath", dir, sizeof dir);
    int n = load(dir, pages);
    if (n < 0) return ERR_FILE;
    jobject list = call_obj(env, info, "getAddPageInfoList", "()Ljava/util/List;");
    int added = 0;
    for (int i = 0; i < list_size(env, list) && n < MAX_PAGES; i++) {
        jobject d = list_get(env, list, i);
        pages[n++] = page_of(env, call_obj(env, d, "getStartPageInfo", "()Ljp/co/welrirel/android/xmdf/scrap/ScrapbookPageInfo;"));
        added++;
    }
    set_value(env, value, added);
    return save(dir, pages, n);
}

JNIEXPORT jint JNICALL SB(addThumbImageScrapBookPage)(JNIEnv *env, jclass cls, jobject info) { return NO_ERROR; }
JNIEXPORT jint JNICALL SB(commitAddPage)(JNIEnv *env, jclass cls, jstring path, jobject bmMove) { return NO_ERROR; }

JNIEXPORT jint JNICALL SB(deleteScrapBookPage)(JNIEnv *env, jclass cls, jobject info, jobject bmMove, jobject value) {
    static Page pages[MAX_PAGES];
    static char picked[MAX_PAGES];
    char dir[1024];
    str_of(env, info, "getContentsPath", dir, sizeof dir);
    int n = load(dir, pages);
    if (n < 0) return ERR_FILE;
    int count = pick(env, call_obj(env, info, "getDetailInfoList", "()Ljava/util/List;"), n, picked);
    set_value(env, value, count);
    return save(dir, pages, remove_picked(pages, n, picked));
}

static int copy_pages(JNIEnv *env, jobject info, jstring target, jobject value, int move) {
    static Page pages[MAX_PAGES], dest[MAX_PAGES];
    static char picked[MAX_PAGES];
    char dir[1024], to[1024];
    str_of(env, info, "getContentsPath", dir, sizeof dir);
    jstr(env, target, to, sizeof to);
    int n = load(dir, pages), m = load(to, dest);
    if (n < 0 || m < 0) return ERR_FILE;
    int count = pick(env, call_obj(env, info, "getMoveScrapPageDetailInfo", "()Ljava/util/List;"), n, picked);
    for (int i = 0; i < n && m < MAX_PAGES; i++) if (picked[i]) dest[m++] = pages[i];
    set_value(env, value, count);
    int rc = save(to, dest, m);
    if (rc == NO_ERROR && move) rc = save(dir, pages, remove_picked(pages, n, picked));
    return rc;
}

JNIEXPORT jint JNICALL SB(copyScrapBookPage)(JNIEnv *env, jclass cls, jobject info, jstring target, jobject bm,
        jobject bmMove, jobject value, jobject imgValue) {
    return copy_pages(env, info, target, value, 0);
}

JNIEXPORT jint JNICALL SB(movingScrapBookPage)(JNIEnv *env, jclass cls, jobject info, jstring target, jobject bm,
        jobject bmMove, jobject value, jobject imgValue, jobject moveValue) {
    return copy_pages(env, info, target, value, 1);
}

/* the picked pages move, in their order, to stand before the page of the insert display order */
JNIEXPORT jint JNICALL SB(sortingScrapBookPage)(JNIEnv *env, jclass cls, jobject info, jobject insert, jobject bm, jobject value) {
    static Page pages[MAX_PAGES], moved[MAX_PAGES], out[MAX_PAGES];
    static char picked[MAX_PAGES];
    char dir[1024];
    str_of(env, info, "getContentsPath", dir, sizeof dir);
    int n = load(dir, pages);
    if (n < 0) return ERR_FILE;
    pick(env, call_obj(env, info, "getMoveScrapPageDetailInfo", "()Ljava/util/List;"), n, picked);
    int at = call_int(env, insert, "getThumbnailDspOrder");
    int k = 0, o = 0;
    for (int i = 0; i < n; i++) if (picked[i]) moved[k++] = pages[i];
    for (int i = 0; i <= n; i++) {
        if (i == at) for (int j = 0; j < k; j++) out[o++] = moved[j];
        if (i < n && !picked[i]) out[o++] = pages[i];
    }
    if (at > n) for (int j = 0; j < k; j++) out[o++] = moved[j];
    set_value(env, value, k);
    return save(dir, out, o);
}

JNIEXPORT jint JNICALL SB(getScrapUpdateList)(JNIEnv *env, jclass cls, jobject info) { return NO_ERROR; }
JNIEXPORT jint JNICALL SB(getOriginalContentInfo)(JNIEnv *env, jclass cls, jobject info) { return NO_ERROR; }

JNIEXPORT jint JNICALL SB(getDspOrderInfo)(JNIEnv *env, jclass cls, jobject info) {
    static Page pages[MAX_PAGES];
    char dir[1024];
    str_of(env, info, "getContentsPath", dir, sizeof dir);
    int n = load(dir, pages), view = call_int(env, info, "getViewID"), off = call_int(env, info, "getOffset");
    if (n < 0) return ERR_FILE;
    jclass c = (*env)->GetObjectClass(env, info);
    for (int i = 0; i < n; i++)
        if (pages[i].viewId == view && pages[i].offset == off) {
            (*env)->CallVoidMethod(env, info, (*env)->GetMethodID(env, c, "setDspOrder", "(I)V"), i);
            return NO_ERROR;
        }
    return ERR_ARGUMENT;
}

JNIEXPORT jint JNICALL SB(checkScrapBook)(JNIEnv *env, jclass cls, jobject info) {
    static Page pages[MAX_PAGES];
    char dir[1024];
    str_of(env, info, "getScrapbookPath", dir, sizeof dir);
    int n = load(dir, pages);
    jclass c = (*env)->GetObjectClass(env, info);
    (*env)->CallVoidMethod(env, info, (*env)->GetMethodID(env, c, "setCheckResult", "(I)V"), n < 0 ? 0 : 1); /* RESULT_BOOK_NONE / _EXIST */
    (*env)->CallVoidMethod(env, info, (*env)->GetMethodID(env, c, "setVolumeNum", "(J)V"), (jlong)(n < 0 ? 0 : n));
    return NO_ERROR;
}

JNIEXPORT jint JNICALL SB(isScrapBook)(JNIEnv *env, jclass cls, jobject info) {
    char dir[1024], path[1200];
    struct stat st;
    str_of(env, info, "getContentsPath", dir, sizeof dir);
    lvf(dir, path, sizeof path);
    jclass c = (*env)->GetObjectClass(env, info);
    (*env)->CallVoidMethod(env, info, (*env)->GetMethodID(env, c, "setIsScrapBook", "(Z)V"), stat(path, &st) == 0);
    return NO_ERROR;
}

/* leaves only the page list and the bookmark table */
JNIEXPORT jint JNICALL SB(cleanScrapBook)(JNIEnv *env, jclass cls, jstring dirPath) {
    char path[1024], dir[1024];
    folder(jstr(env, dirPath, path, sizeof path), dir, sizeof dir);
    DIR *d = opendir(dir);
    if (d == NULL) return ERR_FILE;
    struct dirent *e;
    while ((e = readdir(d)) != NULL) {
        size_t l = strlen(e->d_name);
        if (l > 4 && strcmp(e->d_name + l - 4, ".tmp") == 0) {
            char p[2048];
            snprintf(p, sizeof p, "%s/%s", dir, e->d_name);
            remove_tree(p);
        }
    }
    closedir(d);
    return NO_ERROR;
}

/*
 * The bookmark table of a scrapbook: the file "bookmarks" in its folder (named by the folder or by
 * a file in it), one row a line, "id<TAB>BookmarkProperty as Gson writes it". A row is found by its id.
 */
#define MAX_ROWS 256
#define ROW 4096

static const char *table(JNIEnv *env, jstring path, char *out, size_t n) {
    char p[1024], f[1024];
    struct stat st;
    jstr(env, path, p, sizeof p);
    if (stat(p, &st) == 0 && !S_ISDIR(st.st_mode) && strrchr(p, '/') != NULL) *strrchr(p, '/') = 0;
    snprintf(out, n, "%s/bookmarks", folder(p, f, sizeof f));
    return out;
}

static int table_exists(JNIEnv *env, jstring path) {
    char p[1100];
    struct stat st;
    return stat(table(env, path, p, sizeof p), &st) == 0;
}

static int load_rows(const char *file, char (*rows)[ROW]) {
    FILE *fp = fopen(file, "r");
    if (fp == NULL) return -1;
    int n = 0;
    while (n < MAX_ROWS && fgets(rows[n], ROW, fp) != NULL) {
        rows[n][strcspn(rows[n], "\n")] = 0;
        if (rows[n][0]) n++;
    }
    fclose(fp);
    return n;
}

static int save_rows(const char *file, char (*rows)[ROW], int n) {
    FILE *fp = fopen(file, "w");
    if (fp == NULL) return ERR_FILE;
    for (int i = 0; i < n; i++) fprintf(fp, "%s\n", rows[i]);
    fclose(fp);
    return NO_ERROR;
}

static jobject gson(JNIEnv *env) {
    jclass c = (*env)->FindClass(env, "com/google/gson/Gson");
    return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
}

static int row_index(char (*rows)[ROW], int n, const char *id) {
    size_t l = strlen(id);
    for (int i = 0; i < n; i++)
        if (strncmp(rows[i], id, l) == 0 && rows[i][l] == '\t') return i;
    return -1;
}

/* writes the rows of the list (put) or drops the rows with their ids (put == 0) */
static jint edit_rows(JNIEnv *env, jstring path, jobject list, int put, int fresh) {
    static char rows[MAX_ROWS][ROW];
    char file[1100], id[256], json[ROW - 260];
    table(env, path, file, sizeof file);
    int n = fresh ? 0 : load_rows(file, rows);
    if (n < 0) return ERR_FILE;
    jobject g = put ? gson(env) : NULL;
    for (int i = 0; i < list_size(env, list); i++) {
        jobject bm = list_get(env, list, i);
        str_of(env, bm, "getId", id, sizeof id);
        int at = row_index(rows, n, id);
        if (!put) {
            if (at >= 0) memmove(rows[at], rows[at + 1], (size_t)(--n - at) * ROW);
            continue;
        }
        jstr(env, (jstring)(*env)->CallObjectMethod(env, g, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, g),
                "toJson", "(Ljava/lang/Object;)Ljava/lang/String;"), bm), json, sizeof json);
        if (at < 0) {
            if (n == MAX_ROWS) return ERR_FILE;
            at = n++;
        }
        snprintf(rows[at], ROW, "%s\t%s", id, json);
    }
    return save_rows(file, rows, n);
}

JNIEXPORT jint JNICALL SB(isExistTblBookmark)(JNIEnv *env, jclass cls, jstring path, jstring mode) { return table_exists(env, path); }

JNIEXPORT jint JNICALL SB(createTblBookmark)(JNIEnv *env, jclass cls, jstring path, jstring mode, jint version, jobject list) {
    return edit_rows(env, path, list, 1, 1);
}

JNIEXPORT jint JNICALL SB(checkDamageTblBookmark)(JNIEnv *env, jclass cls, jstring path, jstring mode, jobject value) {
    set_value(env, value, 0);
    return table_exists(env, path) ? NO_ERROR : ERR_FILE;
}

JNIEXPORT jint JNICALL SB(fixBookmarkData)(JNIEnv *env, jclass cls, jstring path, jstring mode, jobject got, jobject back, jobject count) {
    set_value(env, count, 0);
    return NO_ERROR;
}

/* every row of the table, as BookmarkProperty objects, into the list */
JNIEXPORT jint JNICALL SB(getBookmarkData)(JNIEnv *env, jclass cls, jstring path, jstring cid, jint type, jobject list) {
    static char rows[MAX_ROWS][ROW];
    char file[1100];
    int n = load_rows(table(env, path, file, sizeof file), rows);
    if (n < 0) return ERR_FILE;
    jobject g = gson(env);
    jclass bmClass = (*env)->FindClass(env, "com/alvelio/app/BookmarkProperty");
    jmethodID fromJson = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, g), "fromJson",
            "(Ljava/lang/String;Ljava/lang/Class;)Ljava/lang/Object;");
    jmethodID add = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, list), "add", "(Ljava/lang/Object;)Z");
    for (int i = 0; i < n; i++) {
        jobject bm = (*env)->CallObjectMethod(env, g, fromJson, (*env)->NewStringUTF(env, strchr(rows[i], '\t') + 1), bmClass);
        (*env)->CallBooleanMethod(env, list, add, bm);
    }
    return NO_ERROR;
}

JNIEXPORT jint JNICALL SB(updateBookmarkData)(JNIEnv *env, jclass cls, jstring path, jstring cid, jint type, jobject list) { return edit_rows(env, path, list, 1, 0); }
JNIEXPORT jint JNICALL SB(addBookmarkData)(JNIEnv *env, jclass cls, jstring path, jstring cid, jint type, jobject list) { return edit_rows(env, path, list, 1, 0); }
JNIEXPORT jint JNICALL SB(deleteBookmarkData)(JNIEnv *env, jclass cls, jstring path, jstring cid, jint type, jobject list) { return edit_rows(env, path, list, 0, 0); }
JNIEXPORT jint JNICALL SB(checkAddBookmarkDataSize)(JNIEnv *env, jclass cls, jstring path, jint type) { return NO_ERROR; }

/* the size checks answer 1 when the pages fit and 0 when they would pass the limit */
JNIEXPORT jint JNICALL SB(checkAddPageSize)(JNIEnv *env, jclass cls, jboolean same, jobject info, jint size, jobject list) {
    static Page pages[MAX_PAGES];
    char dir[1024];
    str_of(env, info, "getScrapbookPath", dir, sizeof dir);
    int n = load(dir, pages);
    /* pages for a scrapbook still to be made (no path yet) count against an empty one */
    return (n < 0 ? 0 : n) + list_size(env, call_obj(env, info, "getAddPageInfoList", "()Ljava/util/List;")) <= MAX_PAGES;
}

JNIEXPORT jint JNICALL SB(checkCopyPageSize)(JNIEnv *env, jclass cls, jboolean same, jobject info, jstring target, jint size, jobject list) {
    static Page pages[MAX_PAGES];
    char to[1024];
    int n = load(jstr(env, target, to, sizeof to), pages);
    return n >= 0 && n + list_size(env, call_obj(env, info, "getMoveScrapPageDetailInfo", "()Ljava/util/List;")) <= MAX_PAGES;
}

JNIEXPORT jint JNICALL SB(debugLogScrapBookmarkDb)(JNIEnv *env, jclass cls, jstring path) { return NO_ERROR; }
