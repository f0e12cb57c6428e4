/*
 * Stand-in for the data-service SDK's business logic behind
 * com.alvelio.doly.dataservice.JNIGetDataInfo (doAction, makeDolyHeader, getAuthenticateInfo,
 * setAndroidId, the four SDK thread loops and rubyTaskQueueDequeueAndRun).
 *
 * It keeps everything local and contacts no server:
 *  - action 0 (server configuration) and 1001 (start with the yid) succeed. 1001 then queues the
 *    SDK's first UI requests (3012 URL whitelist, 2001 shelf with the shelf page that the web
 *    assets put at files/root/shelf/index.html, and the periodic checks) and asks Java to run the
 *    queue (3006), so they run on the action thread right after start-up has been reported.
 *  - 1004 carries the page URLs ("scheme://path?<url-encoded JSON>"):
 *      shelf://contents/open?{"file_path","contents_id","title","mime_type"} opens a book file
 *        through openBook with the bookmarks stored for it ("share_message", "share_url",
 *        "scrapbook_enabled" and a "download" block {customer_id, url, query} are handed on);
 *      shelf://login... asks for the login view (2002, files/root/login/index.html);
 *      auth://save?{...} stores the values the page sent (its JSON without "callback") in the
 *        "__doly" key store (tid_key), closes the login view (2006) and, once the command is
 *        answered, shows the shelf again (2001);
 *    a "callback" key in the JSON is answered with 3005 so the page gets its result: a function
 *    name, or {"script","param"} whose script is called with the page's param given back under
 *    "callback" (a sync's requestId), in the answer {"common":{"errorCode","success"},...}.
 *  - 1020 (login button) asks for the login view as well.
 *  - 1007 (close contents), 1019 (save bookmarks) and 1018 (read bookmarks) keep each book's
 *    bookmark list in files/bookmarks/<contents id>.json (a deletion record the viewer sends
 *    removes its bookmark and is not kept); 1007 also keeps the settings the viewer
 *    closed the book with (configs, fontSize) in files/settings/<contents id>.json, which openBook
 *    hands back; 1015 makes a new scrapbook folder.
 *  - 1017 (open the original contents) opens again a book opened before: openBook keeps each
 *    book's contents in files/contents/<contents id>.json.
 *  - 6002 (sync) asks the viewer for its bookmarks when a book is open, 6003 (login check) has
 *    nothing to renew, 6004 (maintenance check) reports files/maintenance.json when it exists (2010).
 *  - makeDolyHeader signs the request with a plain FNV-1a digest; getAuthenticateInfo gives the
 *    values stored by auth://save.
 *  - the SDK thread loops have no local work and return.
 * Every other action succeeds with no output.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <sys/time.h>

#include "jni_util.h"

#define SHELF_PAGE "root/shelf/index.html"
#define LOGIN_PAGE "root/login/index.html"
#define WEB_ROOT "root/"
#define SYNC_PERIOD_SEC 300
#define LOGIN_CHECK_PERIOD_SEC 3600
#define MAINTENANCE_CHECK_PERIOD_SEC 600

#define CLS_JNI "com/alvelio/doly/dataservice/JNIGetDataInfo"
#define CLS_STRING_PARAM "com/alvelio/doly/dataservice/entities/StringParam"
#define CLS_URL_INFO "com/alvelio/doly/dataservice/entities/UrlInfo"
#define CLS_OPERATION_INFO "com/alvelio/doly/dataservice/entities/OperationInfo"
#define SIG_ENTITY "Lcom/alvelio/doly/dataservice/entities/BaseEntity;"

/* ---- state ---- */

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char androidId[128] = "";
static char yid[256] = "";
static char serverConfig[32] = "";

/* Native task queue, run by rubyTaskQueueDequeueAndRun. */
enum TaskKind { TASK_UI_STRING, TASK_UI_NONE, TASK_START_LISTENERS };
typedef struct Task {
    int kind;
    int uiActionId;
    char *text;
    struct Task *next;
} Task;
static Task *queueHead = NULL;
static Task *queueTail = NULL;

static void enqueueTask(int kind, int uiActionId, const char *text) {
    Task *t = calloc(1, sizeof(Task));
    t->kind = kind;
    t->uiActionId = uiActionId;
    t->text = text ? strdup(text) : NULL;
    pthread_mutex_lock(&lock);
    if (queueTail) queueTail->next = t; else queueHead = t;
    queueTail = t;
    pthread_mutex_unlock(&lock);
}

static Task *dequeueTask(void) {
    pthread_mutex_lock(&lock);
    Task *t = queueHead;
    if (t) {
        queueHead = t->next;
        if (!queueHead) queueTail = NULL;
    }
    pthread_mutex_unlock(&lock);
    return t;
}

/* ---- calls into Java ---- */

static jobject instanceOf(JNIEnv *env) {
    jclass cls = (*env)->FindClass(env, CLS_JNI);
    jobject inst = (*env)->CallStaticObjectMethod(env, cls,
            (*env)->GetStaticMethodID(env, cls, "getInstance", "()L" CLS_JNI ";"));
    (*env)->DeleteLocalRef(env, cls);
    return inst;
}

/* A Java String-returning no-argument method of JNIGetDataInfo, as a malloc'd C string. */
static char *callString0(JNIEnv *env, jobject jni, const char *name) {
    jclass cls = (*env)->GetObjectClass(env, jni);
    jstring s = (jstring) (*env)->CallObjectMethod(env, jni,
            (*env)->GetMethodID(env, cls, name, "()Ljava/lang/String;"));
    char *r = du_clear(env) ? NULL : du_cstr(env, s);
    (*env)->DeleteLocalRef(env, s);
    (*env)->DeleteLocalRef(env, cls);
    return r;
}

static char *getKeyStore(JNIEnv *env, jobject jni, const char *key) {
    jclass cls = (*env)->GetObjectClass(env, jni);
    jstring jk = du_jstr(env, key);
    jstring s = (jstring) (*env)->CallObjectMethod(env, jni,
            (*env)->GetMethodID(env, cls, "getKeyStore", "(Ljava/lang/String;)Ljava/lang/String;"), jk);
    char *r = du_clear(env) ? NULL : du_cstr(env, s);
    (*env)->DeleteLocalRef(env, s);
    (*env)->DeleteLocalRef(env, jk);
    (*env)->DeleteLocalRef(env, cls);
    return r;
}

static void setKeyStore(JNIEnv *env, jobject jni, const char *key, const char *value) {
    jclass cls = (*env)->GetObjectClass(env, jni);
    jstring jk = du_jstr(env, key);
    jstring jv = du_jstr(env, value);
    (*env)->CallVoidMethod(env, jni,
            (*env)->GetMethodID(env, cls, "setKeyStore", "(Ljava/lang/String;Ljava/lang/String;)V"), jk, jv);
    du_clear(env);
    (*env)->DeleteLocalRef(env, jk);
    (*env)->DeleteLocalRef(env, jv);
    (*env)->DeleteLocalRef(env, cls);
}

/* documentPath + "/" + relative, malloc'd. */
static char *documentFile(JNIEnv *env, jobject jni, const char *relative) {
    char *doc = callString0(env, jni, "getDocumentPath");
    size_t n = (doc ? strlen(doc) : 0) + strlen(relative) + 2;
    char *path = malloc(n);
    snprintf(path, n, "%s/%s", doc ? doc : "", relative);
    free(doc);
    return path;
}

static jobject newStringParam(JNIEnv *env, const char *text) {
    jclass cls = (*env)->FindClass(env, CLS_STRING_PARAM);
    jstring js = du_jstr(env, text);
    jobject p = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(Ljava/lang/String;)V"), js);
    (*env)->DeleteLocalRef(env, js);
    (*env)->DeleteLocalRef(env, cls);
    return p;
}

/* new X() followed by setters taking one String each: names[i] = values[i]. */
static jobject newEntity(JNIEnv *env, const char *clsName, const char **setters, const char **values, int count) {
    jclass cls = (*env)->FindClass(env, clsName);
    jobject e = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    for (int i = 0; i < count; i++) {
        jstring v = du_jstr(env, values[i]);
        (*env)->CallVoidMethod(env, e, (*env)->GetMethodID(env, cls, setters[i], "(Ljava/lang/String;)V"), v);
        (*env)->DeleteLocalRef(env, v);
    }
    (*env)->DeleteLocalRef(env, cls);
    return e;
}

static void handleUiActionId(JNIEnv *env, jobject jni, int uiActionId, jobject param) {
    jclass cls = (*env)->GetObjectClass(env, jni);
    (*env)->CallVoidMethod(env, jni,
            (*env)->GetMethodID(env, cls, "handleUiActionId", "(I" SIG_ENTITY ")V"), uiActionId, param);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
    }
    (*env)->DeleteLocalRef(env, cls);
}

static void uiString(JNIEnv *env, jobject jni, int uiActionId, const char *text) {
    jobject p = newStringParam(env, text);
    handleUiActionId(env, jni, uiActionId, p);
    (*env)->DeleteLocalRef(env, p);
}

static void callVoid(JNIEnv *env, jobject jni, const char *name, const char *sig) {
    jclass cls = (*env)->GetObjectClass(env, jni);
    (*env)->CallVoidMethod(env, jni, (*env)->GetMethodID(env, cls, name, sig));
    du_clear(env);
    (*env)->DeleteLocalRef(env, cls);
}

/* ---- files ---- */

static char *readFile(const char *path) {
    FILE *f = fopen(path, "rb");
    if (!f) return NULL;
    fseek(f, 0, SEEK_END);
    long n = ftell(f);
    fseek(f, 0, SEEK_SET);
    char *buf = malloc(n + 1);
    size_t r = fread(buf, 1, n, f);
    buf[r] = 0;
    fclose(f);
    return buf;
}

static int writeFile(const char *path, const char *text) {
    FILE *f = fopen(path, "wb");
    if (!f) return 0;
    fputs(text, f);
    fclose(f);
    return 1;
}

/* files/<folder>/<id>.json; characters outside [A-Za-z0-9._-] of the id become '_'. */
static char *bookFile(JNIEnv *env, jobject jni, const char *folder, const char *contentsId) {
    char rel[512];
    char safe[400];
    size_t i = 0;
    for (; contentsId && contentsId[i] && i < sizeof(safe) - 1; i++) {
        char c = contentsId[i];
        int ok = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '.' || c == '-' || c == '_';
        safe[i] = ok ? c : '_';
    }
    safe[i] = 0;
    char *dir = documentFile(env, jni, folder);
    mkdir(dir, 0700);
    free(dir);
    snprintf(rel, sizeof(rel), "%s/%s.json", folder, safe);
    return documentFile(env, jni, rel);
}

/* The stored bookmark array text of a book ("[]" when none). */
static char *loadBookmarks(JNIEnv *env, jobject jni, const char *contentsId) {
    char *path = bookFile(env, jni, "bookmarks", contentsId);
    char *text = readFile(path);
    free(path);
    return text ? text : strdup("[]");
}

/* Stores a JSON array value (a JSONArray object) as the book's list; returns the highest
 * "process_count" in it. A deletion record (a pending entry, process_count above 0, with neither
 * add_flg nor update_flg) is applied, not kept: the list it comes in no longer holds the bookmark
 * it deletes. */
static int storeBookmarks(JNIEnv *env, jobject jni, const char *contentsId, jobject list) {
    int maxCount = 0;
    if (list == NULL) return 0;
    jobject kept = du_json_array(env, NULL);
    jclass cls = (*env)->GetObjectClass(env, list);
    jmethodID length = (*env)->GetMethodID(env, cls, "length", "()I");
    jmethodID optObj = (*env)->GetMethodID(env, cls, "optJSONObject", "(I)Lorg/json/JSONObject;");
    jmethodID put = (*env)->GetMethodID(env, cls, "put", "(Ljava/lang/Object;)Lorg/json/JSONArray;");
    if (length && optObj && put) {
        int n = (*env)->CallIntMethod(env, list, length);
        for (int i = 0; i < n; i++) {
            jobject b = (*env)->CallObjectMethod(env, list, optObj, i);
            if (b == NULL) continue;
            jclass bc = (*env)->GetObjectClass(env, b);
            jstring k = du_jstr(env, "process_count");
            int c = (*env)->CallIntMethod(env, b, (*env)->GetMethodID(env, bc, "optInt", "(Ljava/lang/String;)I"), k);
            if (c > maxCount) maxCount = c;
            jmethodID optBool = (*env)->GetMethodID(env, bc, "optBoolean", "(Ljava/lang/String;)Z");
            jstring add = du_jstr(env, "add_flg");
            jstring update = du_jstr(env, "update_flg");
            if (c == 0 || (*env)->CallBooleanMethod(env, b, optBool, add) || (*env)->CallBooleanMethod(env, b, optBool, update)) {
                (*env)->DeleteLocalRef(env, (*env)->CallObjectMethod(env, kept, put, b));
            }
            (*env)->DeleteLocalRef(env, add);
            (*env)->DeleteLocalRef(env, update);
            (*env)->DeleteLocalRef(env, k);
            (*env)->DeleteLocalRef(env, bc);
            (*env)->DeleteLocalRef(env, b);
        }
    }
    du_clear(env);
    char *text = du_to_string(env, kept);
    char *path = bookFile(env, jni, "bookmarks", contentsId);
    writeFile(path, text);
    free(path);
    free(text);
    (*env)->DeleteLocalRef(env, kept);
    (*env)->DeleteLocalRef(env, cls);
    return maxCount;
}

/* ---- UI requests ---- */

static void showLoginView(JNIEnv *env, jobject jni) {
    char *page = documentFile(env, jni, LOGIN_PAGE);
    size_t n = strlen(page) + 8;
    char *url = malloc(n);
    snprintf(url, n, "file://%s", page);
    const char *setters[] = {"setUrl", "setPostData"};
    const char *values[] = {url, ""};
    jobject info = newEntity(env, CLS_URL_INFO, setters, values, 2);
    handleUiActionId(env, jni, 2002, info);
    (*env)->DeleteLocalRef(env, info);
    free(url);
    free(page);
}

/* The parameter of 2001: {"path": the shelf page that the web assets put under files}, malloc'd. */
static char *shelfParamJson(JNIEnv *env, jobject jni) {
    char *shelf = documentFile(env, jni, SHELF_PAGE);
    jobject shelfParam = du_json(env, NULL);
    du_json_put_str(env, shelfParam, "path", shelf);
    char *shelfJson = du_to_string(env, shelfParam);
    (*env)->DeleteLocalRef(env, shelfParam);
    free(shelf);
    return shelfJson;
}

/* auth://save: keeps the values the page sent, closes the login view and asks for the shelf
 * after the answer (3006 runs the queue on the action thread). */
static void saveLogin(JNIEnv *env, jobject jni, const char *query) {
    jobject values = du_json(env, query);
    jclass cls = (*env)->GetObjectClass(env, values);
    jstring jk = du_jstr(env, "callback");
    (*env)->DeleteLocalRef(env, (*env)->CallObjectMethod(env, values,
            (*env)->GetMethodID(env, cls, "remove", "(Ljava/lang/String;)Ljava/lang/Object;"), jk));
    (*env)->DeleteLocalRef(env, jk);
    (*env)->DeleteLocalRef(env, cls);
    char *text = du_to_string(env, values);
    setKeyStore(env, jni, "tid_key", text);
    handleUiActionId(env, jni, 2006, NULL);
    char *shelfJson = shelfParamJson(env, jni);
    enqueueTask(TASK_UI_STRING, 2001, shelfJson);
    handleUiActionId(env, jni, 3006, NULL);
    free(shelfJson);
    free(text);
    (*env)->DeleteLocalRef(env, values);
}

/* The whitelists of 3012: the shelf and the login view may show only the local web root. */
static char *whiteListJson(JNIEnv *env, jobject jni) {
    char *root = documentFile(env, jni, WEB_ROOT);
    size_t n = 2 * strlen(root) + 512;
    char *json = malloc(n);
    snprintf(json, n,
             "{\"title\":\"エラー\",\"message\":\"表示できないページです\","
             "\"shelfWhiteList\":[{\"type\":\"left\",\"url\":\"file://%s\"}],"
             "\"loginWhiteList\":[{\"type\":\"left\",\"url\":\"file://%s\"}]}",
             root, root);
    free(root);
    return json;
}

static void startListeners(JNIEnv *env, jobject jni) {
    jclass cls = (*env)->GetObjectClass(env, jni);
    (*env)->CallVoidMethod(env, jni, (*env)->GetMethodID(env, cls, "startListener", "(III)V"),
                           SYNC_PERIOD_SEC, LOGIN_CHECK_PERIOD_SEC, MAINTENANCE_CHECK_PERIOD_SEC);
    du_clear(env);
    const char *starters[] = {"startAsyncApiTaskQueueThread", "startConditionalExecutorExecThread",
                              "startConditionalExecutorTimerThread", "startDownloadTaskQueueThread"};
    for (int i = 0; i < 4; i++) {
        (*env)->CallIntMethod(env, jni, (*env)->GetMethodID(env, cls, starters[i], "()I"));
        du_clear(env);
    }
    (*env)->DeleteLocalRef(env, cls);
}

/* ---- actions ---- */

typedef struct {
    int code;
    int resultActionId;
    jobject output;
} Result;

/* The terminal settings of a book until it is closed with its own (OpenContents reads each key): a
 * fresh install's, the values BookProperty starts with (page_effect 2 is the card effect). */
#define TERMINAL_SETTING "{\"font_size\":20,\"font_family\":1000,\"bold_enabled\":0,\"ruby_enabled\":1," \
    "\"book_color_preset\":0,\"margin_adjustment\":7,\"rotation_enabled\":0,\"horizontal_fit_enabled\":1," \
    "\"spreads_page\":1,\"char_orientation\":1,\"column_enabled\":1,\"column_center_spread_enabled\":0," \
    "\"image_size\":1,\"line_pitch\":50,\"page_effect\":2,\"tap_type\":1,\"volume_key_enabled\":0," \
    "\"image_magnification_after_moving\":1,\"scrap_target\":0,\"scrap_reaction\":1," \
    "\"image_text_switch_enabled\":1,\"vibration_enabled\":1}"

/* The dictionaries the shelf's open request names ([{"title","path"}]), put into list with a
 * relative path taken under the files directory, as file_path is. */
static jobject dictionaries(JNIEnv *env, jobject jni, jobject req, jobject list) {
    jobject given = du_json_opt(env, req, "dictionary");
    jclass ac = (*env)->GetObjectClass(env, list);
    if (given == NULL || !(*env)->IsInstanceOf(env, given, ac)) return list;
    jint n = (*env)->CallIntMethod(env, given, (*env)->GetMethodID(env, ac, "length", "()I"));
    for (jint i = 0; i < n; i++) {
        jobject d = (*env)->CallObjectMethod(env, given,
                (*env)->GetMethodID(env, ac, "optJSONObject", "(I)Lorg/json/JSONObject;"), i);
        if (d == NULL) continue;
        char *file = du_json_string(env, d, "path");
        char *path = file[0] == '/' ? strdup(file) : documentFile(env, jni, file);
        du_json_put_str(env, d, "path", path);
        (*env)->CallObjectMethod(env, list, (*env)->GetMethodID(env, ac, "put", "(Ljava/lang/Object;)Lorg/json/JSONArray;"), d);
        (*env)->DeleteLocalRef(env, d);
        free(path);
        free(file);
    }
    return list;
}

/* The download server of the book the shelf opened last (its open request's download block), ""
 * when it had none and once the viewer closed or saved it (1007): BuildConfigration.downloadUrl
 * answers it while OpenContents opens the book. */
char openedDownloadUrl[1024] = "";

/* The terminal settings a book was closed with (files/settings/<id>.json), else the given ones. */
static jobject bookSettings(JNIEnv *env, jobject jni, const char *contentsId, jobject defaults) {
    char *path = bookFile(env, jni, "settings", contentsId);
    char *text = readFile(path);
    jobject settings = text ? du_json(env, text) : defaults;
    free(text);
    free(path);
    return settings;
}

/* Keeps the settings the viewer's close sends for a book (CloseContentsHandler): configs "1" (font
 * size), "6" (fixed orientation) and "27" (margin adjustment), and fontSize, under the keys of
 * terminal_setting that OpenContents reads back into BookProperty on the next open. */
static void storeSettings(JNIEnv *env, jobject jni, const char *contentsId, jobject info) {
    static const char *from[] = {"1", "6", "27"};
    static const char *to[] = {"font_size", "rotation_enabled", "margin_adjustment"};
    jobject settings = bookSettings(env, jni, contentsId, du_json(env, TERMINAL_SETTING));
    jobject configs = du_json_opt(env, info, "configs");
    for (int i = 0; i < 3 && configs != NULL; i++) {
        jobject v = du_json_opt(env, configs, from[i]);
        if (v != NULL) du_json_put(env, settings, to[i], v);
    }
    jobject size = du_json_opt(env, info, "fontSize");
    if (size != NULL) du_json_put(env, settings, "font_size", size);
    char *text = du_to_string(env, settings);
    char *path = bookFile(env, jni, "settings", contentsId);
    writeFile(path, text);
    free(path);
    free(text);
}

/* _BookOpenArgs for a book file named by the shelf page; a relative file_path is taken under the
 * files directory. The book's own settings come back as its terminal settings; the share text and
 * URL, scrapbook_enabled and the download block of the request are handed on. */
static void openBook(JNIEnv *env, jobject jni, jobject req) {
    char *file = du_json_string(env, req, "file_path");
    char *id = du_json_string(env, req, "contents_id");
    char *title = du_json_string(env, req, "title");
    char *mime = du_json_string(env, req, "mime_type");
    char *path = file[0] == '/' ? strdup(file) : documentFile(env, jni, file);
    const char *base = strrchr(path, '/') ? strrchr(path, '/') + 1 : path;
    const char *contentsId = id[0] ? id : base;

    jobject contents = du_json(env, NULL);
    du_json_put_str(env, contents, "contents_id", contentsId);
    du_json_put_str(env, contents, "title", title[0] ? title : base);
    du_json_put_str(env, contents, "mime_type", mime[0] ? mime : "application/x-sharp-xmdf");
    du_json_put_str(env, contents, "file_path", path);
    du_json_put_str(env, contents, "thumbnail_path", "");
    du_json_put_str(env, contents, "limit_date", "");
    char *contentsText = du_to_string(env, contents);
    char *contentsFile = bookFile(env, jni, "contents", contentsId);
    writeFile(contentsFile, contentsText);
    free(contentsFile);
    free(contentsText);

    char *stored = loadBookmarks(env, jni, contentsId);
    jobject bookmarks = du_json_array(env, stored);
    jobject args = du_json(env, NULL);
    du_json_put(env, args, "contents", contents);
    du_json_put(env, args, "bookmark", bookmarks);
    jobject empty1 = du_json_array(env, NULL), empty2 = du_json_array(env, NULL), settings = du_json(env, TERMINAL_SETTING);
    du_json_put(env, args, "dictionary", dictionaries(env, jni, req, empty1));
    du_json_put(env, args, "scrapbook", empty2);
    du_json_put(env, args, "terminal_setting", bookSettings(env, jni, contentsId, settings));
    du_json_put_str(env, args, "default_scrapbook_id", "");
    char *scrapbooks = du_json_string(env, req, "scrapbook_enabled");
    du_json_put_bool(env, args, "scrapbook_enabled", strcmp(scrapbooks, "true") == 0);
    free(scrapbooks);
    const char *handed[] = {"share_message", "share_url", "download"};
    for (int i = 0; i < 3; i++) {
        jobject v = du_json_opt(env, req, handed[i]);
        if (v != NULL) du_json_put(env, args, handed[i], v);
    }
    jobject download = du_json_opt(env, req, "download");
    char *server = download != NULL ? du_json_string(env, download, "url") : strdup("");
    snprintf(openedDownloadUrl, sizeof(openedDownloadUrl), "%s", server);
    free(server);

    char *json = du_to_string(env, args);
    jclass cls = (*env)->GetObjectClass(env, jni);
    jstring js = du_jstr(env, json);
    (*env)->CallVoidMethod(env, jni, (*env)->GetMethodID(env, cls, "openBook", "(Ljava/lang/String;)V"), js);
    du_clear(env);
    (*env)->DeleteLocalRef(env, js);
    (*env)->DeleteLocalRef(env, cls);
    free(json);
    free(stored);
    free(path);
    free(file);
    free(id);
    free(title);
    free(mime);
}

static void urlCommand(JNIEnv *env, jobject jni, const char *url, Result *r) {
    if (url == NULL) return;
    const char *q = strchr(url, '?');
    size_t prefixLen = q ? (size_t) (q - url) : strlen(url);
    char *prefix = strndup(url, prefixLen);
    char *query = du_url_decode(env, q ? q + 1 : "");
    jobject req = du_json(env, query);

    if (strcmp(prefix, "shelf://contents/open") == 0) {
        openBook(env, jni, req);
    } else if (strncmp(prefix, "shelf://login", 13) == 0) {
        showLoginView(env, jni);
    } else if (strcmp(prefix, "auth://save") == 0) {
        saveLogin(env, jni, query);
    }

    if (du_json_has(env, req, "callback")) {
        /* "callback":"fn", or "callback":{"script":"fn","param":...} whose param goes back */
        jobject cb = du_json_opt(env, req, "callback");
        jclass jsonCls = (*env)->FindClass(env, "org/json/JSONObject");
        int isObject = (*env)->IsInstanceOf(env, cb, jsonCls);
        char *callback = isObject ? du_json_string(env, cb, "script") : du_json_string(env, req, "callback");
        jobject data = du_json(env, NULL), common = du_json(env, NULL);
        du_json_put_int(env, common, "errorCode", 0);
        du_json_put_int(env, common, "success", 1);
        du_json_put(env, data, "common", common);
        jobject param = isObject ? du_json_opt(env, cb, "param") : NULL;
        if (param != NULL) {
            jobject back = du_json(env, NULL);
            du_json_put(env, back, "param", param);
            du_json_put(env, data, "callback", back);
            (*env)->DeleteLocalRef(env, back);
            (*env)->DeleteLocalRef(env, param);
        }
        char *dataText = du_to_string(env, data);
        const char *setters[] = {"setCallbackFn", "setData", "setTarget"};
        const char *values[] = {callback, dataText, prefix};
        r->resultActionId = 3005;
        r->output = newEntity(env, CLS_OPERATION_INFO, setters, values, 3);
        free(dataText);
        free(callback);
        (*env)->DeleteLocalRef(env, common);
        (*env)->DeleteLocalRef(env, data);
        (*env)->DeleteLocalRef(env, jsonCls);
        (*env)->DeleteLocalRef(env, cb);
    }
    (*env)->DeleteLocalRef(env, req);
    free(query);
    free(prefix);
}

static int viewerIsOpen(JNIEnv *env, jobject jni) {
    char *status = callString0(env, jni, "viewerStatus");
    jobject json = du_json(env, status);
    char *s = du_json_string(env, json, "status");
    int open = s[0] != 0 && strcmp(s, "0") != 0;
    free(s);
    free(status);
    (*env)->DeleteLocalRef(env, json);
    return open;
}

static char *stringParamOf(JNIEnv *env, jobject entity) {
    if (entity == NULL) return NULL;
    jclass sp = (*env)->FindClass(env, CLS_STRING_PARAM);
    char *text = NULL;
    if ((*env)->IsInstanceOf(env, entity, sp)) {
        jstring s = (jstring) (*env)->CallObjectMethod(env, entity,
                (*env)->GetMethodID(env, sp, "getParam", "()Ljava/lang/String;"));
        text = du_cstr(env, s);
        (*env)->DeleteLocalRef(env, s);
    }
    (*env)->DeleteLocalRef(env, sp);
    return text;
}

static void runAction(JNIEnv *env, jobject jni, int actionId, const char *param, Result *r) {
    jobject json = du_json(env, param);
    switch (actionId) {
        case 0: { /* server configuration */
            char *c = du_json_string(env, json, "serverConfig");
            snprintf(serverConfig, sizeof(serverConfig), "%s", c);
            free(c);
            break;
        }
        case 1001: { /* start with the yid; the first UI requests follow on the action thread */
            char *y = du_json_string(env, json, "yid");
            snprintf(yid, sizeof(yid), "%s", y);
            free(y);
            char *white = whiteListJson(env, jni);
            char *shelfJson = shelfParamJson(env, jni);
            enqueueTask(TASK_UI_STRING, 3012, white);
            enqueueTask(TASK_UI_STRING, 2001, shelfJson);
            enqueueTask(TASK_START_LISTENERS, 0, NULL);
            handleUiActionId(env, jni, 3006, NULL);
            free(shelfJson);
            free(white);
            break;
        }
        case 1004: /* page URL */
            urlCommand(env, jni, param, r);
            break;
        case 1020: /* login button */
            showLoginView(env, jni);
            break;
        case 1007: { /* close contents: keep the bookmarks, report the highest processed count */
            const char *q = param ? strchr(param, '?') : NULL;
            jobject root = du_json(env, q ? q + 1 : NULL);
            jobject info = du_json_opt(env, root, "contentsCloseInfo");
            int count = 0;
            if (info != NULL) {
                char *id = du_json_string(env, info, "contentsId");
                jobject list = du_json_opt(env, info, "bookmarkList");
                count = storeBookmarks(env, jni, id, list);
                storeSettings(env, jni, id, info);
                free(id);
            }
            openedDownloadUrl[0] = 0;
            char out[64];
            snprintf(out, sizeof(out), "{\"processCount\":%d}", count);
            r->output = newStringParam(env, out);
            break;
        }
        case 1018: { /* read bookmarks */
            char *id = du_json_string(env, json, "contentId");
            char *list = loadBookmarks(env, jni, id);
            r->output = newStringParam(env, list);
            free(list);
            free(id);
            break;
        }
        case 1019: { /* save bookmarks */
            char *id = du_json_string(env, json, "contentId");
            jobject list = du_json_opt(env, json, "bookmarkList");
            storeBookmarks(env, jni, id, list);
            free(id);
            break;
        }
        case 1017: { /* open the original contents, a book opened before */
            char *id = du_json_string(env, json, "contentId");
            char *path = bookFile(env, jni, "contents", id);
            char *text = readFile(path);
            if (text != NULL) {
                openBook(env, jni, du_json(env, text));
                free(text);
            }
            free(path);
            free(id);
            break;
        }
        case 1015: { /* new scrapbook folder */
            struct timeval tv;
            gettimeofday(&tv, NULL);
            char id[64], rel[96];
            snprintf(id, sizeof(id), "scrap%ld%03ld", (long) tv.tv_sec, (long) (tv.tv_usec / 1000));
            char *dir = documentFile(env, jni, "scrapbook");
            mkdir(dir, 0700);
            free(dir);
            snprintf(rel, sizeof(rel), "scrapbook/%s", id);
            char *path = documentFile(env, jni, rel);
            mkdir(path, 0700);
            jobject s = du_json(env, NULL);
            du_json_put_int(env, s, "errorCode", 0);
            du_json_put_str(env, s, "ContentID", id);
            du_json_put_str(env, s, "ContentPath", path);
            du_json_put_str(env, s, "ThumbnailPath", "");
            du_json_put_str(env, s, "ContentTitle", "");
            du_json_put_str(env, s, "ContentDescription", "");
            char *text = du_to_string(env, s);
            r->output = newStringParam(env, text);
            free(text);
            free(path);
            break;
        }
        case 6002: /* periodic sync: collect the open book's bookmarks */
            if (viewerIsOpen(env, jni)) {
                callVoid(env, jni, "requestBookmarks", "()V");
            }
            break;
        case 6004: { /* maintenance check */
            char *path = documentFile(env, jni, "maintenance.json");
            char *text = readFile(path);
            if (text != NULL) {
                uiString(env, jni, 2010, text);
                free(text);
            }
            free(path);
            break;
        }
        default:
            break;
    }
    (*env)->DeleteLocalRef(env, json);
}

JNIEXPORT jobject JNICALL Java_com_alvelio_doly_dataservice_JNIGetDataInfo_doAction(JNIEnv *env, jobject self, jobject action, jboolean isForce) {
    if (action == NULL) return NULL;
    jclass cls = (*env)->GetObjectClass(env, action);
    int actionId = (*env)->CallIntMethod(env, action, (*env)->GetMethodID(env, cls, "getActionId", "()I"));
    jobject input = (*env)->CallObjectMethod(env, action, (*env)->GetMethodID(env, cls, "getInputParam", "()" SIG_ENTITY));
    char *param = stringParamOf(env, input);

    Result r = {0, actionId, NULL};
    runAction(env, self, actionId, param, &r);
    du_clear(env);

    (*env)->CallVoidMethod(env, action, (*env)->GetMethodID(env, cls, "setResultCode", "(I)V"), r.code);
    (*env)->CallVoidMethod(env, action, (*env)->GetMethodID(env, cls, "setResultActionId", "(I)V"), r.resultActionId);
    jstring msg = du_jstr(env, "");
    (*env)->CallVoidMethod(env, action, (*env)->GetMethodID(env, cls, "setResultMessage", "(Ljava/lang/String;)V"), msg);
    if (r.output != NULL) {
        (*env)->CallVoidMethod(env, action, (*env)->GetMethodID(env, cls, "setOutputParam", "(" SIG_ENTITY ")V"), r.output);
    }
    (*env)->DeleteLocalRef(env, msg);
    (*env)->DeleteLocalRef(env, cls);
    free(param);
    return action;
}

JNIEXPORT void JNICALL Java_com_alvelio_doly_dataservice_JNIGetDataInfo_rubyTaskQueueDequeueAndRun(JNIEnv *env, jclass cls) {
    jobject jni = instanceOf(env);
    Task *t;
    while ((t = dequeueTask()) != NULL) {
        switch (t->kind) {
            case TASK_UI_STRING: uiString(env, jni, t->uiActionId, t->text); break;
            case TASK_UI_NONE: handleUiActionId(env, jni, t->uiActionId, NULL); break;
            case TASK_START_LISTENERS: startListeners(env, jni); break;
        }
        free(t->text);
        free(t);
    }
    (*env)->DeleteLocalRef(env, jni);
}

/* ---- headers and sign-in ---- */

static uint64_t fnv1a(uint64_t h, const char *s) {
    for (; s && *s; s++) {
        h ^= (unsigned char) *s;
        h *= 1099511628211ULL;
    }
    return h;
}

/* A JSON object of request headers: device, yid, timestamp, the stored session and a digest over
 * domain, location, timestamp and session. */
JNIEXPORT jstring JNICALL Java_com_alvelio_doly_dataservice_JNIGetDataInfo_makeDolyHeader(JNIEnv *env, jobject self, jstring domain, jstring location, jstring timestamp_b64) {
    char *d = du_cstr(env, domain);
    char *l = du_cstr(env, location);
    char *t = du_cstr(env, timestamp_b64);
    char *session = getKeyStore(env, self, "tid_key");

    uint64_t h = 14695981039346656037ULL;
    const char *parts[] = {d, "\n", l, "\n", t, "\n", session};
    for (int i = 0; i < 7; i++) h = fnv1a(h, parts[i]);
    char sig[17];
    snprintf(sig, sizeof(sig), "%016llx", (unsigned long long) h);

    jobject json = du_json(env, NULL);
    pthread_mutex_lock(&lock);
    du_json_put_str(env, json, "X-Doly-Device", androidId);
    du_json_put_str(env, json, "X-Doly-Yid", yid);
    pthread_mutex_unlock(&lock);
    du_json_put_str(env, json, "X-Doly-Timestamp", t ? t : "");
    du_json_put_str(env, json, "X-Doly-Session", session ? session : "");
    du_json_put_str(env, json, "X-Doly-Signature", sig);
    char *text = du_to_string(env, json);
    jstring result = du_jstr(env, text);
    free(text);
    free(d);
    free(l);
    free(t);
    free(session);
    return result;
}

/* The values auth://save stored, each key with its text (empty before a sign-in); the callers take
 * them as host -> "user:password" for HTTP authentication. */
JNIEXPORT jobject JNICALL Java_com_alvelio_doly_dataservice_JNIGetDataInfo_getAuthenticateInfo(JNIEnv *env, jobject self) {
    jclass cls = (*env)->FindClass(env, "java/util/HashMap");
    jobject map = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    jmethodID put = (*env)->GetMethodID(env, cls, "put", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;");
    char *saved = getKeyStore(env, self, "tid_key");
    jobject values = du_json(env, saved);
    jclass jsonCls = (*env)->GetObjectClass(env, values);
    jobject keys = (*env)->CallObjectMethod(env, values, (*env)->GetMethodID(env, jsonCls, "keys", "()Ljava/util/Iterator;"));
    jclass itCls = (*env)->FindClass(env, "java/util/Iterator");
    jmethodID hasNext = (*env)->GetMethodID(env, itCls, "hasNext", "()Z");
    jmethodID next = (*env)->GetMethodID(env, itCls, "next", "()Ljava/lang/Object;");
    while ((*env)->CallBooleanMethod(env, keys, hasNext)) {
        jstring key = (jstring) (*env)->CallObjectMethod(env, keys, next);
        char *k = du_cstr(env, key);
        char *v = du_json_string(env, values, k);
        jstring jv = du_jstr(env, v);
        (*env)->DeleteLocalRef(env, (*env)->CallObjectMethod(env, map, put, key, jv));
        (*env)->DeleteLocalRef(env, jv);
        (*env)->DeleteLocalRef(env, key);
        free(v);
        free(k);
    }
    (*env)->DeleteLocalRef(env, itCls);
    (*env)->DeleteLocalRef(env, keys);
    (*env)->DeleteLocalRef(env, jsonCls);
    (*env)->DeleteLocalRef(env, values);
    (*env)->DeleteLocalRef(env, cls);
    free(saved);
    return map;
}

JNIEXPORT void JNICALL Java_com_alvelio_doly_dataservice_JNIGetDataInfo_setAndroidId(JNIEnv *env, jclass cls, jstring id) {
    char *s = du_cstr(env, id);
    pthread_mutex_lock(&lock);
    snprintf(androidId, sizeof(androidId), "%s", s ? s : "");
    pthread_mutex_unlock(&lock);
    free(s);
}

/* ---- SDK thread loops: nothing runs in the background here, so each loop returns. ---- */

JNIEXPORT void JNICALL Java_com_alvelio_doly_dataservice_JNIGetDataInfo_rubyManagerAsyncApiTaskQueueThreadFunc(JNIEnv *env, jobject self) {
}

JNIEXPORT void JNICALL Java_com_alvelio_doly_dataservice_JNIGetDataInfo_conditionalExecutorTimerFunc(JNIEnv *env, jobject self) {
}

JNIEXPORT void JNICALL Java_com_alvelio_doly_dataservice_JNIGetDataInfo_conditionalExecutorExecFunc(JNIEnv *env, jobject self) {
}

JNIEXPORT void JNICALL Java_com_alvelio_doly_dataservice_JNIGetDataInfo_downloadManagerTaskQueueThreadFunc(JNIEnv *env, jobject self) {
}
