/*
 * Stands in for the natives of jp.co.welrirel.android.xmdf.SearchListView (the dictionary
 * multi-book search) in the plain engine of engine.c. The display setting names the dictionary
 * ("file:group") to search; a search lists its entries whose headword begins with the word (the
 * headword as the result, the entry line's byte offset as its flow ID, its page as its block), and
 * an entry's simple explanation is the text after its tab. No gaiji exist.
 */
#include "engine.h"
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define SL(name) Java_jp_co_welrirel_android_xmdf_SearchListView_JNI_1##name

JNIEXPORT jlong JNICALL SL(initialize)(JNIEnv *env, jobject self) { return (jlong)(intptr_t)book_new(); }
JNIEXPORT void JNICALL SL(finalize)(JNIEnv *env, jobject self) { book_release(env, book_from(env, self)); }
JNIEXPORT void JNICALL SL(closeBooks)(JNIEnv *env, jobject self, jint shutdown, jboolean save) { book_from(env, self)->path[0] = 0; }
JNIEXPORT jint JNICALL SL(getBookMark)(JNIEnv *env, jobject self, jint block, jint ch, jstring flow) { return 0; }
JNIEXPORT jintArray JNICALL SL(getGaijiData)(JNIEnv *env, jobject self, jstring f, jint code, jint a, jint b, jint c) {
    return (*env)->NewIntArray(env, 0);
}
JNIEXPORT jint JNICALL SL(getGaijiDataSize)(JNIEnv *env, jobject self, jstring f, jint code, jint a) { return 0; }
JNIEXPORT jint JNICALL SL(getGaijiDataWidth)(JNIEnv *env, jobject self, jstring f, jint code, jint a) { return 0; }
JNIEXPORT jint JNICALL SL(getSearchStatus)(JNIEnv *env, jobject self) { return 0; }

/* the text after the tab of the entry line at the bookmark's flow ID in its contents file */
JNIEXPORT jstring JNICALL SL(getSimpleExplanation)(JNIEnv *env, jobject self, jobject bm) {
    jclass c = (*env)->GetObjectClass(env, bm);
    char file[1024], line[1024] = "";
    jstr(env, (jstring)(*env)->GetObjectField(env, bm, (*env)->GetFieldID(env, c, "contentsName", "Ljava/lang/String;")),
        file, sizeof file);
    FILE *fp = fopen(file, "rb");
    if (fp != NULL) {
        fseek(fp, (long)(*env)->GetLongField(env, bm, (*env)->GetFieldID(env, c, "flowID", "J")), SEEK_SET);
        if (fgets(line, sizeof line, fp) == NULL) line[0] = 0;
        fclose(fp);
    }
    line[strcspn(line, "\n")] = 0;
    char *tab = strchr(line, '\t');
    return (*env)->NewStringUTF(env, tab != NULL ? tab + 1 : "");
}

JNIEXPORT void JNICALL SL(nextSearch)(JNIEnv *env, jobject self) {}

JNIEXPORT jobject JNICALL SL(searchAll)(JNIEnv *env, jobject self, jboolean down, jstring word, jint a, jint b,
        jint c, jint d, jint e, jboolean f) {
    Book *book = book_from(env, self);
    char w[256], line[1024];
    jstr(env, word, w, sizeof w);
    jclass sc = (*env)->FindClass(env, "java/lang/String");
    jobjectArray words = (*env)->NewObjectArray(env, book->maxHits, sc, NULL);
    jlong *flows = calloc(book->maxHits + 1, sizeof(jlong));
    jint *blocks = calloc(book->maxHits + 1, sizeof(jint));
    int n = 0;
    FILE *fp = book->dict && w[0] ? fopen(book->path, "rb") : NULL;
    if (fp != NULL) {
        long at = (long)strlen(DICT_MARK);
        fseek(fp, at, SEEK_SET);
        while (n < book->maxHits && fgets(line, sizeof line, fp) != NULL) {
            char *tab = strchr(line, '\t');
            if (tab != NULL && strncmp(line, w, strlen(w)) == 0) {
                *tab = 0;
                (*env)->SetObjectArrayElement(env, words, n, (*env)->NewStringUTF(env, line));
                flows[n] = at;
                blocks[n++] = (jint)(at / PAGE_BYTES);
            }
            at = ftell(fp);
        }
        fclose(fp);
    }
    jclass ic = (*env)->FindClass(env, "jp/co/welrirel/android/xmdf/SearchAllListInfo");
    jobject info = (*env)->NewObject(env, ic, (*env)->GetMethodID(env, ic, "<init>", "()V"));
    jobjectArray hits = (*env)->NewObjectArray(env, n, sc, NULL);
    for (int i = 0; i < n; i++)
        (*env)->SetObjectArrayElement(env, hits, i, (*env)->GetObjectArrayElement(env, words, i));
    jlongArray fa = (*env)->NewLongArray(env, n);
    jintArray ba = (*env)->NewIntArray(env, n);
    (*env)->SetLongArrayRegion(env, fa, 0, n, flows);
    (*env)->SetIntArrayRegion(env, ba, 0, n, blocks);
    (*env)->SetObjectField(env, info, (*env)->GetFieldID(env, ic, "hitDataResultString", "[Ljava/lang/String;"), hits);
    (*env)->SetObjectField(env, info, (*env)->GetFieldID(env, ic, "flowID", "[J"), fa);
    (*env)->SetObjectField(env, info, (*env)->GetFieldID(env, ic, "blockNo", "[I"), ba);
    free(flows);
    free(blocks);
    return info;
}

/* opens the dictionary of the first name ("file:group"); the results are at most resultCount */
JNIEXPORT void JNICALL SL(setSearchDisplaySetting)(JNIEnv *env, jobject self, jlong cacheId, jobject canvas,
        jobject r1, jobject r2, jobject f1, jobject f2, jint resultCount, jint b, jobjectArray names, jboolean flag) {
    Book *book = book_from(env, self);
    char name[1024];
    jstr(env, (jstring)(*env)->GetObjectArrayElement(env, names, 0), name, sizeof name);
    char *group = strrchr(name, ':');
    if (group != NULL) *group = 0;
    if (book_open_file(book, name) != 0) book->path[0] = 0;
    book->maxHits = resultCount;
}
