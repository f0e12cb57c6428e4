/*
 * Stands in for the natives of jp.co.welrirel.android.xmdf.depend.progressive.ProgressiveDLManager
 * (progressive download, libKMCR). Not the maker's downloader: opening a content fetches the whole
 * file in one request through ProgressiveDLDepend.PDL_Depend_DownLoad (HTTP POST with the
 * X-Api-Mode header, Basic auth from the URL) under the Depend lock, and stores it as
 * <root>/<contentId>.xmdf. Backups archive a scrapbook folder into one file of
 * (name, size, bytes) records, upload it with PDL_Depend_UpLoad, and restores reverse that.
 * A ticket is never reported valid and a ticket update always fails: no stand-in passes a licence
 * check.
 */
#include <jni.h>
#include <dirent.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

#define PDL(name) Java_jp_co_welrirel_android_xmdf_depend_progressive_ProgressiveDLManager_JNI_1##name
#define DEPEND "jp/co/welrirel/android/xmdf/depend/progressive/ProgressiveDLDepend"
#define ERRINFO "jp/co/welrirel/android/xmdf/depend/progressive/ProgressiveDLErrorInfo"

#define PDL_NO_ERROR 0
#define PDL_DL_CONNECTION_ERROR 1000
#define PDL_DL_READSIZE_ERROR 1002
#define PDL_TICKET_UPDATE_ERROR 2000
#define PDL_ARGUMENT_ERROR 3001
#define PDL_MNG_FULLY_BOOKED 3004
#define PDL_MNG_REQUESTBOOK_NOT_FOUND 3005
#define PDL_MUTUAL_EXCLUSION_ERROR 3008
#define PDL_FILE_WRITE_ERROR 3201
#define PDL_FILE_OPEN_ERROR 3203
#define TICKET_STATE_INVALID (-1)
#define MAX_CONTENTS 16

typedef struct {
    char id[256], customer[256], root[1024], file[1400], scrapDir[1024], url[1024], header[512];
    long size, error;
    int http, scrapStatus;
    char detail[512];
} Content;

static Content contents[MAX_CONTENTS];
static int contentCount = 0;
static jlong connectTimeout[2] = { 10000, 5000 };
static jlong ulTimeout[2] = { 30000, 5000 };
static jlong retryCount = 3;

static const char *jstr(JNIEnv *env, jstring s, char *buf, size_t n) {
    buf[0] = 0;
    if (s == NULL) return buf;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buf, n, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return buf;
}

static Content *find(JNIEnv *env, jstring id, jstring customer, int create) {
    char i[256], c[256];
    jstr(env, id, i, sizeof i);
    jstr(env, customer, c, sizeof c);
    for (int k = 0; k < contentCount; k++)
        if (strcmp(contents[k].id, i) == 0 && (customer == NULL || strcmp(contents[k].customer, c) == 0))
            return &contents[k];
    if (!create || contentCount >= MAX_CONTENTS) return NULL;
    Content *e = &contents[contentCount++];
    memset(e, 0, sizeof *e);
    snprintf(e->id, sizeof e->id, "%s", i);
    snprintf(e->customer, sizeof e->customer, "%s", c);
    return e;
}

static jobject error_info(JNIEnv *env, long err, int http, const char *detail) {
    jclass c = (*env)->FindClass(env, ERRINFO);
    return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "(JILjava/lang/String;)V"),
        (jlong)err, (jint)http, (*env)->NewStringUTF(env, detail ? detail : ""));
}

static jboolean depend_lock(JNIEnv *env, const char *name, int start) {
    jclass c = (*env)->FindClass(env, DEPEND);
    jmethodID m = (*env)->GetStaticMethodID(env, c, start ? "PDL_Depend_LockStart" : "PDL_Depend_LockEnd", "(Ljava/lang/String;)Z");
    return (*env)->CallStaticBooleanMethod(env, c, m, (*env)->NewStringUTF(env, name));
}

/* a POST through ProgressiveDLDepend; the body goes to out (malloc'd) */
static long depend_download(JNIEnv *env, Content *e, const char *url, const char *header,
        char **out, long *outLen) {
    jclass c = (*env)->FindClass(env, DEPEND);
    jmethodID m = (*env)->GetStaticMethodID(env, c, "PDL_Depend_DownLoad",
        "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Ljp/co/welrirel/android/xmdf/depend/progressive/ProgressiveDLInfo;");
    jobject info = (*env)->CallStaticObjectMethod(env, c, m, (*env)->NewStringUTF(env, url),
        (*env)->NewStringUTF(env, header), (*env)->NewStringUTF(env, "application/octet-stream"),
        (*env)->NewStringUTF(env, "XMDF-PDL"));
    if ((*env)->ExceptionCheck(env) || info == NULL) {
        (*env)->ExceptionClear(env);
        return e->error = PDL_DL_CONNECTION_ERROR;
    }
    jclass ic = (*env)->GetObjectClass(env, info);
    e->error = (long)(*env)->CallLongMethod(env, info, (*env)->GetMethodID(env, ic, "getErrorCode", "()J"));
    e->http = (*env)->CallIntMethod(env, info, (*env)->GetMethodID(env, ic, "getHttpStatus", "()I"));
    jstring d = (jstring)(*env)->CallObjectMethod(env, info, (*env)->GetMethodID(env, ic, "getErrorDetailInfo", "()Ljava/lang/String;"));
    jstr(env, d, e->detail, sizeof e->detail);
    if (e->error != PDL_NO_ERROR) return e->error;
    if (e->http != 200) return e->error = PDL_DL_CONNECTION_ERROR;
    jbyteArray data = (jbyteArray)(*env)->CallObjectMethod(env, info, (*env)->GetMethodID(env, ic, "getDownloadData", "()[B"));
    if (data == NULL) return e->error = PDL_DL_READSIZE_ERROR;
    *outLen = (*env)->GetArrayLength(env, data);
    *out = malloc(*outLen > 0 ? *outLen : 1);
    (*env)->GetByteArrayRegion(env, data, 0, *outLen, (jbyte *)*out);
    return PDL_NO_ERROR;
}

static long write_file(const char *path, const char *data, long len) {
    FILE *fp = fopen(path, "wb");
    if (fp == NULL) return PDL_FILE_WRITE_ERROR;
    long n = (long)fwrite(data, 1, len, fp);
    fclose(fp);
    return n == len ? PDL_NO_ERROR : PDL_FILE_WRITE_ERROR;
}

static jobject open_content(JNIEnv *env, jstring root, jstring url, jstring header, jstring id, jstring customer) {
    if (root == NULL || url == NULL || id == NULL) return error_info(env, PDL_ARGUMENT_ERROR, 200, NULL);
    Content *e = find(env, id, customer, 1);
    if (e == NULL) return error_info(env, PDL_MNG_FULLY_BOOKED, 200, NULL);
    jstr(env, root, e->root, sizeof e->root);
    jstr(env, url, e->url, sizeof e->url);
    jstr(env, header, e->header, sizeof e->header);
    snprintf(e->file, sizeof e->file, "%s/%s.xmdf", e->root, e->id);
    if (!depend_lock(env, e->file, 1)) return error_info(env, PDL_MUTUAL_EXCLUSION_ERROR, 200, NULL);
    char *data = NULL;
    long len = 0;
    if (depend_download(env, e, e->url, e->header, &data, &len) == PDL_NO_ERROR) {
        e->error = write_file(e->file, data, len);
        e->size = len;
    }
    free(data);
    depend_lock(env, e->file, 0);
    return error_info(env, e->error, e->http, e->detail);
}

JNIEXPORT jobject JNICALL PDL(progressiveOpen)(JNIEnv *env, jclass cls, jstring root, jstring url, jstring header,
        jstring id, jstring customer) {
    return open_content(env, root, url, header, id, customer);
}

JNIEXPORT jobject JNICALL PDL(progressiveOpenForSPDL)(JNIEnv *env, jclass cls, jstring root, jstring url, jstring header,
        jstring id, jstring customer) {
    return open_content(env, root, url, header, id, customer);
}

/* mode 1 and 3 erase the downloaded file */
static void close_all(int mode) {
    for (int k = 0; k < contentCount; k++)
        if ((mode & 1) && contents[k].file[0]) unlink(contents[k].file);
}

JNIEXPORT jboolean JNICALL PDL(progressiveClose)(JNIEnv *env, jclass cls, jint mode) {
    close_all(mode);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL PDL(progressiveCloseForSPDL)(JNIEnv *env, jclass cls, jstring name, jint mode) {
    close_all(mode);
    return JNI_TRUE;
}

JNIEXPORT jlong JNICALL PDL(progressiveIsValidTicket)(JNIEnv *env, jclass cls, jstring id, jstring customer) {
    return TICKET_STATE_INVALID;
}

JNIEXPORT jobject JNICALL PDL(progressiveUpdateTicket)(JNIEnv *env, jclass cls, jstring root, jstring url, jstring header, jstring id) {
    return error_info(env, PDL_TICKET_UPDATE_ERROR, 200, NULL);
}

JNIEXPORT jlong JNICALL PDL(progressiveGetContentFileSize)(JNIEnv *env, jclass cls, jstring id, jstring customer) {
    Content *e = find(env, id, customer, 0);
    return e ? e->size : 0;
}

/* the whole file comes in one request, so nothing is left to download */
JNIEXPORT jlong JNICALL PDL(progressiveGetRestDownloadFileSize)(JNIEnv *env, jclass cls, jstring id, jstring customer) { return 0; }

JNIEXPORT jstring JNICALL PDL(progressiveGetFileName)(JNIEnv *env, jclass cls, jstring id, jstring customer) {
    Content *e = find(env, id, customer, 0);
    return e && e->error == PDL_NO_ERROR ? (*env)->NewStringUTF(env, e->file) : NULL;
}

JNIEXPORT jlong JNICALL PDL(progressiveGetError)(JNIEnv *env, jclass cls, jstring id, jstring customer) {
    Content *e = find(env, id, customer, 0);
    return e ? e->error : PDL_MNG_REQUESTBOOK_NOT_FOUND;
}

JNIEXPORT jint JNICALL PDL(progressiveGetHttpStatus)(JNIEnv *env, jclass cls, jstring id, jstring customer) {
    Content *e = find(env, id, customer, 0);
    return e ? e->http : 0;
}

JNIEXPORT jstring JNICALL PDL(progressiveGetHttpErrorDetailInfo)(JNIEnv *env, jclass cls, jstring id, jstring customer) {
    Content *e = find(env, id, customer, 0);
    return (*env)->NewStringUTF(env, e ? e->detail : "");
}

JNIEXPORT void JNICALL PDL(progressiveDelete)(JNIEnv *env, jclass cls) { contentCount = 0; }

JNIEXPORT void JNICALL PDL(progressiveDeleteContent)(JNIEnv *env, jclass cls, jstring url, jstring id, jstring customer) {
    Content *e = find(env, id, customer, 0);
    if (e == NULL) return;
    unlink(e->file);
    *e = contents[--contentCount];
}

JNIEXPORT jlongArray JNICALL PDL(progressiveGetConnectTimeout)(JNIEnv *env, jclass cls) {
    jlongArray a = (*env)->NewLongArray(env, 2);
    (*env)->SetLongArrayRegion(env, a, 0, 2, connectTimeout);
    return a;
}

JNIEXPORT void JNICALL PDL(progressiveSetConnectTimeout)(JNIEnv *env, jclass cls, jlong c, jlong o) {
    connectTimeout[0] = c;
    connectTimeout[1] = o;
}

JNIEXPORT jlongArray JNICALL PDL(progressiveGetULDataConnectTimeout)(JNIEnv *env, jclass cls) {
    jlongArray a = (*env)->NewLongArray(env, 2);
    (*env)->SetLongArrayRegion(env, a, 0, 2, ulTimeout);
    return a;
}

JNIEXPORT void JNICALL PDL(progressiveSetULDataConnectTimeout)(JNIEnv *env, jclass cls, jlong c, jlong o) {
    ulTimeout[0] = c;
    ulTimeout[1] = o;
}

JNIEXPORT void JNICALL PDL(progressiveSetConnectRetryCount)(JNIEnv *env, jclass cls, jlong n) { retryCount = n; }

static long dir_size(const char *path) {
    struct stat st;
    if (stat(path, &st) != 0) return 0;
    if (!S_ISDIR(st.st_mode)) return (long)st.st_size;
    long total = 0;
    DIR *d = opendir(path);
    if (d == NULL) return 0;
    struct dirent *ent;
    while ((ent = readdir(d)) != NULL) {
        if (strcmp(ent->d_name, ".") == 0 || strcmp(ent->d_name, "..") == 0) continue;
        char sub[2048];
        snprintf(sub, sizeof sub, "%s/%s", path, ent->d_name);
        total += dir_size(sub);
    }
    closedir(d);
    return total;
}

JNIEXPORT jlong JNICALL PDL(progressiveGetDirectorySize)(JNIEnv *env, jclass cls, jstring dir) {
    char p[1024];
    return dir_size(jstr(env, dir, p, sizeof p));
}

/* archive format: for each file, its relative name, '\0', its size as 8 little-endian bytes, its bytes */
static int archive_dir(FILE *out, const char *root, const char *rel) {
    char dir[2048];
    snprintf(dir, sizeof dir, "%s%s%s", root, rel[0] ? "/" : "", rel);
    DIR *d = opendir(dir);
    if (d == NULL) return -1;
    struct dirent *ent;
    int rc = 0;
    while (rc == 0 && (ent = readdir(d)) != NULL) {
        if (strcmp(ent->d_name, ".") == 0 || strcmp(ent->d_name, "..") == 0) continue;
        char name[1024], full[3072];
        snprintf(name, sizeof name, "%s%s%s", rel, rel[0] ? "/" : "", ent->d_name);
        snprintf(full, sizeof full, "%s/%s", root, name);
        struct stat st;
        if (stat(full, &st) != 0) continue;
        if (S_ISDIR(st.st_mode)) { rc = archive_dir(out, root, name); continue; }
        FILE *in = fopen(full, "rb");
        if (in == NULL) return -1;
        unsigned long long sz = (unsigned long long)st.st_size;
        unsigned char le[8];
        for (int i = 0; i < 8; i++) le[i] = (unsigned char)(sz >> (8 * i));
        fwrite(name, 1, strlen(name) + 1, out);
        fwrite(le, 1, 8, out);
        char buf[8192];
        size_t n;
        while ((n = fread(buf, 1, sizeof buf, in)) > 0) fwrite(buf, 1, n, out);
        fclose(in);
    }
    closedir(d);
    return rc;
}

static void make_parents(char *path) {
    for (char *p = path + 1; *p; p++)
        if (*p == '/') { *p = 0; mkdir(path, 0755); *p = '/'; }
}

static int extract_file(const char *archive, const char *dest) {
    FILE *in = fopen(archive, "rb");
    if (in == NULL) return -1;
    char name[1024];
    int rc = 0;
    for (;;) {
        int c, i = 0;
        while ((c = fgetc(in)) != EOF && c != 0 && i < (int)sizeof name - 1) name[i++] = (char)c;
        if (c == EOF) break;
        name[i] = 0;
        unsigned char le[8];
        if (fread(le, 1, 8, in) != 8 || strstr(name, "..") != NULL) { rc = -1; break; }
        unsigned long long sz = 0;
        for (int k = 7; k >= 0; k--) sz = (sz << 8) | le[k];
        char full[2048];
        snprintf(full, sizeof full, "%s/%s", dest, name);
        make_parents(full);
        FILE *out = fopen(full, "wb");
        if (out == NULL) { rc = -1; break; }
        char buf[8192];
        while (sz > 0) {
            size_t n = fread(buf, 1, sz < sizeof buf ? sz : sizeof buf, in);
            if (n == 0) { rc = -1; break; }
            fwrite(buf, 1, n, out);
            sz -= n;
        }
        fclose(out);
        if (rc) break;
    }
    fclose(in);
    return rc;
}

JNIEXPORT jlong JNICALL PDL(progressiveArchive)(JNIEnv *env, jclass cls, jstring dir, jstring archive, jstring id, jstring customer) {
    char d[1024], a[1024];
    jstr(env, dir, d, sizeof d);
    jstr(env, archive, a, sizeof a);
    FILE *out = fopen(a, "wb");
    if (out == NULL) return PDL_FILE_OPEN_ERROR;
    int rc = archive_dir(out, d, "");
    fclose(out);
    return rc == 0 ? PDL_NO_ERROR : PDL_FILE_WRITE_ERROR;
}

JNIEXPORT jlong JNICALL PDL(progressiveExtract)(JNIEnv *env, jclass cls, jstring dir, jstring archive, jstring id, jstring customer) {
    char d[1024], a[1024];
    jstr(env, dir, d, sizeof d);
    jstr(env, archive, a, sizeof a);
    mkdir(d, 0755);
    return extract_file(a, d) == 0 ? PDL_NO_ERROR : PDL_FILE_OPEN_ERROR;
}

static void backup_path(Content *e, char *out, size_t n) {
    snprintf(out, n, "%s/%s.bak", e->scrapDir, e->id);
}

/* start: remember where the scrapbook lies and where it goes */
static jobject start_scrap(JNIEnv *env, jstring scrapDir, jstring url, jstring header, jstring id, jstring customer, int status) {
    Content *e = find(env, id, customer, 1);
    if (e == NULL) return error_info(env, PDL_MNG_FULLY_BOOKED, 200, NULL);
    jstr(env, scrapDir, e->scrapDir, sizeof e->scrapDir);
    jstr(env, url, e->url, sizeof e->url);
    jstr(env, header, e->header, sizeof e->header);
    e->scrapStatus = status;
    return error_info(env, PDL_NO_ERROR, 200, NULL);
}

static jobject end_scrap(JNIEnv *env, jstring id, jstring customer) {
    Content *e = find(env, id, customer, 0);
    if (e == NULL) return error_info(env, PDL_MNG_REQUESTBOOK_NOT_FOUND, 200, NULL);
    char bak[2048];
    backup_path(e, bak, sizeof bak);
    unlink(bak);
    e->scrapStatus = 0;
    return error_info(env, PDL_NO_ERROR, 200, NULL);
}

JNIEXPORT jobject JNICALL PDL(progressiveStartBackup)(JNIEnv *env, jclass cls, jstring dir, jstring url, jstring header, jstring id, jstring customer) {
    return start_scrap(env, dir, url, header, id, customer, 1);
}

JNIEXPORT jobject JNICALL PDL(progressiveStartRestore)(JNIEnv *env, jclass cls, jstring dir, jstring url, jstring header, jstring id, jstring customer) {
    return start_scrap(env, dir, url, header, id, customer, 2);
}

JNIEXPORT jobject JNICALL PDL(progressiveCancelBackup)(JNIEnv *env, jclass cls, jstring id, jstring customer) { return end_scrap(env, id, customer); }
JNIEXPORT jobject JNICALL PDL(progressiveCancelRestore)(JNIEnv *env, jclass cls, jstring id, jstring customer) { return end_scrap(env, id, customer); }
JNIEXPORT jobject JNICALL PDL(progressiveEndRestore)(JNIEnv *env, jclass cls, jstring id, jstring customer) { return end_scrap(env, id, customer); }

JNIEXPORT jobject JNICALL PDL(progressiveEndBackup)(JNIEnv *env, jclass cls, jstring url, jstring header, jstring id, jstring customer) {
    return end_scrap(env, id, customer);
}

/* the scrapbook folder into <scrapDir>/<id>.bak */
JNIEXPORT jobject JNICALL PDL(progressiveBackupArchive)(JNIEnv *env, jclass cls, jstring dir, jstring id, jstring customer) {
    Content *e = find(env, id, customer, 0);
    if (e == NULL) return error_info(env, PDL_MNG_REQUESTBOOK_NOT_FOUND, 200, NULL);
    char d[1024], bak[2048], tmp[2100];
    jstr(env, dir, d, sizeof d);
    backup_path(e, bak, sizeof bak);
    snprintf(tmp, sizeof tmp, "%s.tmp", bak);
    FILE *out = fopen(tmp, "wb");
    if (out == NULL) return error_info(env, PDL_FILE_OPEN_ERROR, 200, NULL);
    int rc = archive_dir(out, d, "");
    fclose(out);
    if (rc != 0 || rename(tmp, bak) != 0) return error_info(env, PDL_FILE_WRITE_ERROR, 200, NULL);
    return error_info(env, PDL_NO_ERROR, 200, NULL);
}

/* uploads the archive made by progressiveBackupArchive to the backup URL */
JNIEXPORT jobject JNICALL PDL(progressiveBackupCommunication)(JNIEnv *env, jclass cls, jstring dir, jstring id, jstring customer) {
    Content *e = find(env, id, customer, 0);
    if (e == NULL) return error_info(env, PDL_MNG_REQUESTBOOK_NOT_FOUND, 200, NULL);
    char bak[2048];
    backup_path(e, bak, sizeof bak);
    FILE *in = fopen(bak, "rb");
    if (in == NULL) return error_info(env, PDL_FILE_OPEN_ERROR, 200, NULL);
    fseek(in, 0, SEEK_END);
    long len = ftell(in);
    fseek(in, 0, SEEK_SET);
    char *data = malloc(len > 0 ? len : 1);
    len = (long)fread(data, 1, len, in);
    fclose(in);
    jbyteArray arr = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, arr, 0, len, (jbyte *)data);
    free(data);
    jclass c = (*env)->FindClass(env, DEPEND);
    jmethodID m = (*env)->GetStaticMethodID(env, c, "PDL_Depend_UpLoad",
        "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;[BI)L" ERRINFO ";");
    return (*env)->CallStaticObjectMethod(env, c, m, (*env)->NewStringUTF(env, e->url), (*env)->NewStringUTF(env, e->header),
        (*env)->NewStringUTF(env, "application/octet-stream"), (*env)->NewStringUTF(env, "XMDF-PDL"), arr, (jint)len);
}

/* downloads the backup from the restore URL and unpacks it into the scrapbook folder */
JNIEXPORT jobject JNICALL PDL(progressiveRestoreExtractArchive)(JNIEnv *env, jclass cls, jstring id, jstring customer) {
    Content *e = find(env, id, customer, 0);
    if (e == NULL) return error_info(env, PDL_MNG_REQUESTBOOK_NOT_FOUND, 200, NULL);
    char *data = NULL, bak[2048];
    long len = 0;
    if (depend_download(env, e, e->url, e->header, &data, &len) != PDL_NO_ERROR)
        return error_info(env, e->error, e->http, e->detail);
    backup_path(e, bak, sizeof bak);
    long err = write_file(bak, data, len);
    free(data);
    if (err == PDL_NO_ERROR && extract_file(bak, e->scrapDir) != 0) err = PDL_FILE_OPEN_ERROR;
    unlink(bak);
    return error_info(env, err, 200, NULL);
}

/* a split part is fetched or sent like a whole content */
JNIEXPORT jobject JNICALL PDL(progressiveSplitDownload)(JNIEnv *env, jclass cls, jstring root, jstring url, jstring header,
        jstring id, jintArray splits) {
    return open_content(env, root, url, header, id, NULL);
}

JNIEXPORT jobject JNICALL PDL(progressiveSplitUpload)(JNIEnv *env, jclass cls, jstring root, jstring url, jstring header,
        jstring id, jintArray splits) {
    Content *e = find(env, id, NULL, 0);
    if (e == NULL) return error_info(env, PDL_MNG_REQUESTBOOK_NOT_FOUND, 200, NULL);
    return PDL(progressiveBackupCommunication)(env, cls, root, id, NULL);
}

JNIEXPORT jint JNICALL PDL(progressiveGetScrapbookCurrentStatus)(JNIEnv *env, jclass cls, jstring id) {
    Content *e = find(env, id, NULL, 0);
    return e ? e->scrapStatus : 0;
}

/* this stand-in starts no Depend threads of its own, so their notices change nothing */
JNIEXPORT void JNICALL PDL(notifyArchiveCompletion)(JNIEnv *env, jclass cls, jstring dir, jstring name, jlong id, jboolean ok) {}
JNIEXPORT void JNICALL PDL(notifyExtractCompletion)(JNIEnv *env, jclass cls, jstring dir, jstring name, jlong id, jboolean ok) {}
JNIEXPORT void JNICALL PDL(notifyDownloadCompletion)(JNIEnv *env, jclass cls, jstring dir, jstring name, jlong start,
        jlong end, jint status, jint remaining, jbyteArray data, jint size, jboolean done) {}
