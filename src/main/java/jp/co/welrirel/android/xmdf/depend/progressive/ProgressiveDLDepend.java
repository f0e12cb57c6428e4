/*
 * Provides the device-side helpers for progressive download. These are keyed locks that span
 * threads and processes, one-at-a-time background archive and extract jobs, and HTTP POST
 * download, upload and notice calls. Locks are taken in two layers. PDL_Depend_LockStart first
 * takes a per-key ReentrantLock, then a FileLock on "<key>.lock", and PDL_Depend_LockEnd releases
 * them in reverse. Every network call ends in httpRequestPost, with Basic credentials taken from
 * the URL's user-info. On a thread whose name contains "main", the synchronous entry points run an
 * AsyncProcessTask and wait on the URL object until the task stores its result in sPDLArray or
 * sErrInfoArray.
 */
package jp.co.welrirel.android.xmdf.depend.progressive;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import app.context.ExternalStorage;

import com.alvelio.app.AsyncProcessTask;

import java.util.Collections;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import jp.co.welrirel.util.logger.AppLogger;

public class ProgressiveDLDepend {
    private static final String TAG = "SC_PRDL_TEST";

    // 完了通知を非同期で行うために使います
    private static HashMap<String, ProgressiveDLInfo> sPDLArray =  new HashMap<String, ProgressiveDLInfo>();
    /**
     * Results of upload tasks, keyed by url.toString(). UploadTask puts an entry and notifies the
     * URL object. PDL_Depend_UpLoad waits for the entry, reads it and removes it.
     */
    private static HashMap<String, ProgressiveDLErrorInfo> sErrInfoArray = new HashMap<String, ProgressiveDLErrorInfo>();

    // 処理中のフォルダアーカイブを一つに制限するためのオブジェクトです
    private static ArchiveThread mArchiveFolderThread = null;
    // 処理中のフォルダ展開を一つに制限するためのオブジェクトです
    private static ExtractThread mExtractArchiveThread = null;

    /**
     * Matched as a substring of the current thread's name. It decides whether a request runs
     * directly or goes through a task that the caller waits on.
     */
    private static final String THREAD_MAIN = "main";
    private static final String TEMP_DIR_NAME = "/pdlTemp";
    private static final String SCHEME_HTTP = "http://";
    private static final String SCHEME_HTTPS = "https://";
    private static final String BASIC_SPRIT_MARK = "@";
    /**
     * Request header that always carries the caller's headerParam, even when that value is null.
     */
    private static final String API_REQUEST_HEADER = "X-Api-Mode";

    /** ログ出力モード：デバッグ */
    private static final int LOG_MODE_DEBUG = 1;
    /** ログ出力モード：情報出力 */
    private static final int LOG_MODE_INFO = 2;
    /** ログ出力モード：警告ログ */
    private static final int LOG_MODE_WARNING = 3;
    /** ログ出力モード：エラー */
    private static final int LOG_MODE_ERROR = 4;

    /** 排他制御用のファイルのロックを保持するオブジェクトです */
    private static HashMap<String, FileLockEntry> lockObjMap = new HashMap<String, ProgressiveDLDepend.FileLockEntry>();

    private static ExecutorService FULL_THREAD_POOL_EXECUTOR = Executors
            .newCachedThreadPool();

    /** プロセス内の排他ロックを管理するmap(key=同期対象, value=ロック未処理数) */
    private static Map<String, InProcessLock> mlockMapInProcess = Collections
            .synchronizedMap(new HashMap<String, InProcessLock>());

    /** プロセス内の排他ロックを解放します。<br>
     * <i>
     * 排他制御に使用する、fileChannelのlock()はプロセスが異なる場合に排他処理を実現できますが、
     * 同一プロセス内では排他処理が行われません。<br>
     * （同一プロセス内では取得済の場合 OverlappingFileLockException を返します）<br>
     * このため、取得済判定を行ってからmlockMapInProcessを使用してスレッド間の排他処理を行う
     * 必要があります。
     * </i>
     *
     * @param key プロセス内に排他ロックするキー値
     */
    public static void lockEndInProcess(String key) {
        // Lookup, unlock, count change and removal all happen under one monitor, so
        // lockStartInProcess cannot pick up an entry that is being removed. The entry is dropped
        // only when no holder or waiter remains. Example: A holds the lock (count 1) and B waits
        // (count 2). A ends, so the count goes to 1 and the entry stays. B gets the same lock, and
        // when B ends the count reaches 0 and the key is removed. ReentrantLock.unlock must come
        // from the owning thread.
        synchronized (mlockMapInProcess) {
            InProcessLock inProcessLock = mlockMapInProcess.get(key);
            if (inProcessLock != null) {
                inProcessLock.getLock().unlock();
                int cnt = inProcessLock.decrement();
                if (cnt == 0) {
                    mlockMapInProcess.remove(key);
                }
            }
        }
    }

    /** プロセス内の排他ロックを取得します。<br>
     * <i>
     * 排他制御に使用する、fileChannelのlock()はプロセスが異なる場合に排他処理を実現できますが、
     * 同一プロセス内では排他処理が行われません。<br>
     * （同一プロセス内では取得済の場合 OverlappingFileLockException を返します）<br>
     * このため、取得済判定を行ってからmlockMapInProcessを使用してスレッド間の排他処理を行う
     * 必要があります。
     * </i>
     *
     * @param key プロセス内に排他ロックするキー値
     */
    public static void lockStartInProcess(String key) {
        InProcessLock inProcessLock = null;
        // The map entry is created under the map's monitor, but the lock itself is taken outside
        // it. A thread waiting for the lock therefore does not block other keys or
        // lockEndInProcess. The count is raised under the monitor before the lock is taken, so it
        // counts holders and waiters that still owe a lockEndInProcess.
        synchronized (mlockMapInProcess) {
            inProcessLock = mlockMapInProcess.get(key);
            if (inProcessLock == null) {
                // 対象のロックがnullの場合は未取得なので取得します。
                inProcessLock = new InProcessLock(0, new ReentrantLock());
                mlockMapInProcess.put(key, inProcessLock);
            }
            // ロック未処理数を加算します。
            inProcessLock.increment();
        }
        // ロックを取得します。
        inProcessLock.getLock().lock();
    }

    /**
     * プロセス内の排他ロックを取得した上で、プロセス間の排他ロックを取得します。
     *
     * @param key 排他ロックするキー値
     * @return ロックを取得できた場合true
     */
    public static boolean PDL_Depend_LockStart(String key) {
        // The in-process lock comes first, so only one thread per key reaches
        // LockStartOtherProcess at a time. channel.lock() from a second thread of the same process
        // on the same file would not wait; it would throw OverlappingFileLockException.
        lockStartInProcess(key);
        boolean result = LockStartOtherProcess(key);
        // On failure the in-process lock is given back here, so the key is not left held. A caller
        // that gets false must not call PDL_Depend_LockEnd.
        if (!result) {
            lockEndInProcess(key);
        }
        return result;
    }

    /**
     * プロセス間の排他ロックとプロセス内の排他ロックを解放します。
     *
     * @param key 排他ロックするキー値
     * @return プロセス間のロックを解放できた場合true
     */
    public static boolean PDL_Depend_LockEnd(String key) {
        // Release runs in the reverse order of acquisition. The returned value reflects only the
        // file lock; the in-process lock is released in either case.
        boolean result = LockEndOtherProcess(key);
        lockEndInProcess(key);
        return result;
    }

    /**
     * ロックファイルを使用してプロセス間の排他ロックを取得します。
     *
     * @param path ロックファイルのパス（拡張子なし）
     * @return ロックを取得できた場合true
     */
    public static boolean LockStartOtherProcess(String path) {
        // For example, path "/data/x/db" locks the file "/data/x/db.lock".
        String lockPath = path + ".lock";
        FileLockEntry entry;
        // Reads the map under the class monitor, the same monitor that the static synchronized
        // LockEndOtherProcess uses. The monitor is not held during the blocking channel.lock()
        // below.
        synchronized (ProgressiveDLDepend.class) {
            entry = lockObjMap.get(lockPath);
        }
        if (entry != null) {
            // 取得済の場合は参照数を加算します
            entry.count++;
            AppLogger.debug(TAG, "LockStartOtherProcess(reentrant) str:" + lockPath + " cnt=" + entry.count);
            return true;
        }
        File file = new File(lockPath);
        AppLogger.debug(TAG, "LockStartOtherProcess(str:" + lockPath + ")");
        try {
            File parentFile = file.getParentFile();
            // A missing parent directory is created first. If that fails, the FileOutputStream
            // constructor throws, and the outer catch turns this into false.
            if (parentFile != null && !parentFile.exists()) {
                boolean mkdirs = parentFile.mkdirs();
                AppLogger.debug(TAG,
                        "LockStartOtherProcess mkdirs parent=" + parentFile.getAbsolutePath() + " ret=" + mkdirs);
            }
            // Opening the stream creates the lock file or truncates it. channel.lock() then blocks
            // until any other process holding the lock releases it.
            FileOutputStream stream = new FileOutputStream(file);
            FileChannel channel;
            FileLock lock;
            // The nested handlers close the channel and then the stream when locking fails. No
            // descriptor stays open, and the original exception reaches the outer catch.
            try {
                channel = stream.getChannel();
                try {
                    lock = channel.lock();
                } catch (Exception e) {
                    channel.close();
                    throw e;
                }
            } catch (Exception e) {
                stream.close();
                throw e;
            }
            synchronized (ProgressiveDLDepend.class) {
                // Stream, channel and lock are kept open in the entry for as long as the lock is
                // held. The count starts at 1 for this acquisition.
                lockObjMap.put(lockPath, new FileLockEntry(stream, channel, lock));
            }
            return true;
        } catch (Exception e) {
            AppLogger.error("LockStartOtherProcess Fail Lock(str:" + lockPath + ") e="
                    + e.getClass().getSimpleName() + ":" + e.getMessage());
            Log.e("PDL", "LockStartOtherProcess Fail Lock(str:" + lockPath + ")", e);
            return false;
        }
    }

    /**
     * プロセス間の排他ロックを解放します。ロックファイルは他プロセスが開いて待機している場合があるため削除しません。
     *
     * @param path ロックファイルのパス（拡張子なし）
     * @return ロックを解放できた場合true
     */
    public static synchronized boolean LockEndOtherProcess(String path) {
        String lockPath = path + ".lock";
        AppLogger.debug(TAG, "LockEndOtherProcess(str:" + lockPath + ")");
        // An empty map and an unknown path are handled the same way: an error is logged and false
        // is returned.
        if (lockObjMap.isEmpty()) {
            AppLogger.error("LockEndOtherProcess Not Find LockObj(str:" + lockPath + ")");
            return false;
        }
        FileLockEntry entry = lockObjMap.get(lockPath);
        if (entry == null) {
            AppLogger.error("LockEndOtherProcess Not Find LockObj(str:" + lockPath + ")");
            return false;
        }
        // Example: two nested starts give count 2. The first end drops it to 1 and returns true
        // while keeping the file lock. The second end gets past this check and really releases.
        if (entry.count > 1) {
            // 参照が残っている場合は参照数を減算するのみです
            entry.count--;
            AppLogger.debug(TAG, "LockEndOtherProcess(reentrant) str:" + lockPath + " cnt=" + entry.count);
            return true;
        }
        // The entry is removed before the release is attempted. Even if release or close fails, a
        // later LockStartOtherProcess opens a fresh stream instead of reusing this entry.
        lockObjMap.remove(lockPath);
        if (entry.stream == null || entry.channel == null || entry.lock == null) {
            AppLogger.error("LockEndOtherProcess Not Find LockObj(str:" + lockPath + ")");
            return false;
        }
        boolean result = true;
        // The nested finally blocks make sure the channel and the stream are closed even when
        // release() throws. Each failure only sets result to false, and the remaining steps still
        // run.
        try {
            try {
                entry.lock.release();
            } catch (Exception e) {
                AppLogger.error("LockEndOtherProcess Fail Release(str:" + lockPath + ")");
                result = false;
            }
        } finally {
            try {
                try {
                    entry.channel.close();
                } catch (Exception e) {
                    AppLogger.error("LockEndOtherProcess Fail Release(str:" + lockPath + ")");
                    result = false;
                }
            } finally {
                try {
                    entry.stream.close();
                } catch (Exception e) {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * プロセス内のロックとロック未処理数を保持します。
     *
     */
    private static class InProcessLock {
        private int count;
        private Lock lock;
        public InProcessLock(int count, Lock lock) {
            this.count = count;
            this.lock = lock;
        }

        public int increment() {
            return ++count;
        }

        public int decrement() {
            // The count never drops below zero, even if end calls outnumber start calls.
            if(count > 0){
                --count;
            }
            return count;
        }

        public int getCount() {
            return count;
        }

        public Lock getLock() {
            return lock;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }

    /**
     * Keeps the open stream, channel and FileLock for one lock path, plus how many nested
     * acquisitions this process still has to release.
     */
    private static class FileLockEntry {
        public FileOutputStream stream;
        public FileChannel channel;
        public FileLock lock;
        public int count;

        public FileLockEntry(FileOutputStream stream,FileChannel channel,FileLock lock){
            this.stream = stream;
            this.channel = channel;
            this.lock = lock;
            count = 1;
        }
    }

    /**
     * フォルダのアーカイブを開始します。<br>
     *
     * @param srcPath アーカイブを行う対象フォルダパス。
     * @param dstPath 生成したデータを保存するフォルダパス。
     * @param userId ユーザID.
     * @param contentId コンテントID.
     * @return 処理状況。(0以外はエラー番号)
     */
    public static long PDL_Depend_ArchiveTargetFolder(String srcPath, String dstPath, String userId, String contentId) {

        // This code is returned when another archive job is still running; 0 means a new job was
        // started.
        long lRet = 3001L;

        // The check and the start happen under the class monitor, so at most one ArchiveThread
        // runs at a time. The running thread frees the slot itself when it finishes.
        synchronized (ProgressiveDLDepend.class) {
            if (mArchiveFolderThread != null) {
                return lRet;
            } else {
                mArchiveFolderThread = new ArchiveThread(srcPath, dstPath, userId, contentId);
                mArchiveFolderThread.start();
            }
        }

        return 0L;
    }

    /**
     * DRM展開後のデータ（DRMトレイラーから展開出来るようになったコンテントデータ等々）をフォルダ構造のまま
     * アーカイブします。
     */
    private static class ArchiveThread extends Thread {

        private String dstPath = null;
        private String srcPath = null;
        private String userId = null;
        private String contentId = null;

        public ArchiveThread(String srcPath, String dstPath, String userId, String contentId) {
            this.srcPath = srcPath;
            this.dstPath = dstPath;
            this.userId = userId;
            this.contentId = contentId;
        }

        @Override
        public void run() {
            // Runs the archive and then reports it. The report is made in every case, including
            // invalid arguments.
            long result = archiveInBackground();
            onArchiveResult(result);
        }

        protected long archiveInBackground(String... params) {
            long lRet = 3001L;
            // Any empty argument, or a source that is not a directory, returns 3001 without
            // calling archive. onArchiveResult still reports it, with the success flag false.
            if(TextUtils.isEmpty(userId)||TextUtils.isEmpty(contentId)
                    ||TextUtils.isEmpty(srcPath)||TextUtils.isEmpty(dstPath)) {
                return lRet;
            }
            File file = new File(srcPath);
            if (!file.isDirectory()) {
                return lRet;
            }
            try {
                // An exception from archive leaves lRet at 3001, so the failure is still reported.
                lRet = ProgressiveDLManager.archive(srcPath, dstPath, userId, contentId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return lRet;
        }

        protected void onArchiveResult(long result) {
            // The success flag is true only when the result is 0.
            ProgressiveDLManager.notifyArchiveCompletion(userId, contentId, result, (result == 0L) ? true : false);
            // The slot is cleared only after the notification returns. A new
            // PDL_Depend_ArchiveTargetFile call made from inside the completion callback still
            // finds the slot taken and gets 3001.
            clearArchiveThread();
        }

        private void clearArchiveThread() {
            setArchiveFolderThread(null);
        }
    }

    /**
     * UploadTask
     *
     * 通知送信
     */
    private static class UploadTask extends AsyncProcessTask<byte[], Void, Void> {

        private URL url;
        private String userAgent;
        private String basicParams;
        private String contentType;
        private String headerParam;

        public UploadTask(URL url, String userAgent, String basicParams, String contentType,String headerParam) {
            this.url = url;
            this.userAgent = userAgent;
            this.basicParams = basicParams;
            this.contentType = contentType;
            this.headerParam = headerParam;
        }

        @Override
        protected Void doInBackground(byte[]... params) {

            ProgressiveDLErrorInfo errInfo = new ProgressiveDLErrorInfo();
            // Uploads params[0] as the request body. The ProgressiveDLErrorInfo created on the
            // line above is replaced by the result of the upload.
            errInfo = uploadForTask(url, userAgent, basicParams, contentType,headerParam,params[0]);

            // The caller in PDL_Depend_UpLoad holds this URL monitor while it starts the task.
            // This block can only run once that caller is inside wait(), so the notifyAll cannot
            // be missed.
            synchronized (url) {
                getPdlErrorInfoMap().put(url.toString(), errInfo);
                url.notifyAll();
            }
            return null;
        }

        @Override
        protected void onPostExecute() {
            super.onPostExecute();
        }
    }


    /**
     * DownloadTask
     *
     * ファイルダウンロード送信
     */
    private static class DownloadTask extends AsyncProcessTask<String, Void, Void> {

        private URL url;
        private String userAgent;
        private String basicParams;
        private boolean notify;
        private String directory = null;
        private String fileName = null;
        private String contentType;
        private int index = 0;
        private long offset = 0;
        private String headerParam;

        public DownloadTask(URL url, String contentType, String userAgent, String basicParams,String headerParam) {
            this.url = url;
            this.contentType = contentType;
            this.userAgent = userAgent;
            this.basicParams = basicParams;
            this.notify = false;
            this.headerParam = headerParam;
        }

        public DownloadTask(String directory, String fileName, String contentType, int index, long offset, URL url, String userAgent, String basicParams,String headerParam) {
            this.url = url;
            this.userAgent = userAgent;
            this.basicParams = basicParams;
            this.notify = true;
            this.directory = directory;
            this.fileName = fileName;
            this.contentType = contentType;
            this.index = index;
            this.offset = offset;
            this.headerParam = headerParam;
        }

        @Override
        protected Void doInBackground(String... params) {

            ProgressiveDLInfo pdlInfo = new ProgressiveDLInfo();
            // Runs without a DownloadTarget. If the body read is cut short, httpRequestPost does
            // not keep the partial bytes.
            pdlInfo = downloadForCallback(url, userAgent, basicParams, contentType,headerParam, null);
            // Replaces the placeholder that PDL_Depend_DownLoad put in the map and wakes it. That
            // waiter loops until the entry has data, a nonzero error code, or a status other than
            // 200.
            synchronized (url) {
            	getPdlInfoMap().put(url.toString(), pdlInfo);
                url.notifyAll();
            }
            return null;
        }

        @Override
        protected void onPostExecute() {
            super.onPostExecute();

            // With the first constructor, notify is false. The result then stays in the map for
            // the waiting PDL_Depend_DownLoad to read and remove.
            if (notify) {
                String key = url.toString();
                // If there is no result for this URL, completion is reported with error 0, status
                // 0 and no data.
                if (getPdlInfoMap() == null || getPdlInfoMap().get(key) == null) {
                    ProgressiveDLManager.notifyDownloadCompletion(directory, fileName, offset, 0, 0, index, null, 0, false);
                    return;
                }
                long err = getPdlInfoMap().get(key).getErrorCode();
                int status = getPdlInfoMap().get(key).getHttpStatus();
                byte[] node = null;
                int length = 0;
                // For HTTP 400 the server's error text, as bytes, is passed instead of download
                // data.
                if (status == 400){
                    node = getPdlInfoMap().get(key).getErrorDetailInfo().getBytes();
                    if(node!=null){
                        length = node.length;
                    }
                }else{
                    node = getPdlInfoMap().get(key).getDownloadData();
                    if(node!=null){
                        length = node.length;
                    }
                }

                ProgressiveDLManager.notifyDownloadCompletion(directory, fileName, offset, err, status, index, node, length, false);
                // The entry is dropped once the completion has been reported.
                getPdlInfoMap().remove(key);
            }

        }
    }

    /**
     * Download。
     *
     * @param uri      通信先
     * @param user     ユーザUA
     * @param password パスワード
     * @return ProgressiveDLInfo
     */
    private static ProgressiveDLInfo download(URL uri, String user, String password, String contentType,String headerParam,DownloadTarget target) {
        // A download is a POST with no body and isDownload set, so only a 200 response body is
        // read into the result.
        return httpRequestPost(uri, user, password, contentType,headerParam, null, true,target);
    }

    /**
     * upload。
     *
     * @param uri      通信先
     * @param user     ユーザUA
     * @param password パスワード
     * @return ProgressiveDLErrorInfo
     */
    private static ProgressiveDLErrorInfo upload(URL uri, String user, String password, String contentType,String headerParam, byte[] xml) {

    	// With isDownload false the body of a 200 response is not read. Only the error code, the
    	// status and any 400 error text are copied into the returned ProgressiveDLErrorInfo.
    	ProgressiveDLInfo pdlInfo = httpRequestPost(uri, user, password, contentType, headerParam,xml,false,null);
        return new ProgressiveDLErrorInfo(pdlInfo.getErrorCode(), pdlInfo.getHttpStatus(), pdlInfo.getErrorDetailInfo());
    }

    /**
     * uploadForTask。
     *
     * @param uri      通信先
     * @param user     ユーザUA
     * @param password パスワード
     * @return ProgressiveDLErrorInfo
     */
    static ProgressiveDLErrorInfo uploadForTask(URL uri, String user, String password, String contentType,String headerParam, byte[] xml) {
        return upload(uri, user, password, contentType, headerParam, xml);
    }

    /**
     * downloadForCallback。
     *
     * @param uri      通信先
     * @param user     ユーザUA
     * @param password パスワード
     * @return ProgressiveDLInfo
     */
    static ProgressiveDLInfo downloadForCallback(URL uri, String user, String password, String contentType,String headerParam,DownloadTarget target) {
        return download(uri, user, password, contentType, headerParam,target);
    }

    /**
     * pdlInfoMapを返します
     * @return pdlInfoMap
     */
    static HashMap<String, ProgressiveDLInfo> getPdlInfoMap() {
        return sPDLArray;
    }

    /**
     * pdlErrorInfoMapを返します
     * @return pdlErrorInfoMap
     */
    static HashMap<String, ProgressiveDLErrorInfo> getPdlErrorInfoMap() {
        return sErrInfoArray;
    }

    /**
     * ArchiveFolderThreadを設定します
     */
    static void setArchiveFolderThread(ArchiveThread arc) {
        mArchiveFolderThread = arc;
    }

    /**
    *
    * 別スレッドでダウンロードを開始します。
    *
    * @param uri         通信先
    * @param headerParam X-Api-Modeヘッダに設定する値
    * @param user        User-Agentヘッダ内に設定する文字列
    * @return DLInfo
    */
    public static ProgressiveDLInfo PDL_Depend_AsyncDownLoad(String directory, String fileName, String contentType, int index, int errno, String uri,
            String headerParam, String user) {

        // Returns at once. The returned info carries only error 1000 when the URL cannot be parsed
        // or the thread cannot be started. The download outcome arrives later through
        // ProgressiveDLManager.notifyDownloadCompletion. errno is handed to DownloadThread as its
        // offset argument.
        ProgressiveDLInfo pdlInfo = new ProgressiveDLInfo();
        try {
            String basicParam = getBasicParams(uri);
            uri = uri.replace(basicParam + BASIC_SPRIT_MARK, "");
            URL url = new URL(uri);

            AppLogger.debug(TAG, "url:" + uri);
            AppLogger.debug(TAG, "headerParameter:" + headerParam);

            DownloadThread downloadThread = null;
            downloadThread = new DownloadThread(directory, fileName, contentType, index, errno, url, user, basicParam, headerParam);
            downloadThread.start();
        } catch (InterruptedException e) {
            pdlInfo.setErrorCode(1000L);
        } catch (Exception e) {
            pdlInfo.setErrorCode(1000L);
        }
        return pdlInfo;

    }

    /**
     * ダウンロードを行います。<br>
     * メインスレッドから呼び出された場合は別タスクで通信し、結果を待ち合わせます。
     *
     * @param uri         通信先
     * @param headerParam X-Api-Modeヘッダに設定する値
     * @param contentType Content-Type　形式
     * @param user        User-Agentヘッダ内に設定する文字列
     * @return DLInfo
     */
    public static synchronized ProgressiveDLInfo PDL_Depend_DownLoad(String uri, String headerParam, String contentType, String user) {

        // The method is static synchronized. While it waits on the URL below, the class monitor
        // stays held, so other static synchronized methods and
        // synchronized(ProgressiveDLDepend.class) blocks wait too. These include
        // LockEndOtherProcess and starting an archive or extract job.
        ProgressiveDLInfo pdlInfo = new ProgressiveDLInfo();
        String key;
        try {
            String basicParam = getBasicParams(uri);
            uri = uri.replace(basicParam + BASIC_SPRIT_MARK, "");
            URL url = new URL(uri);

            AppLogger.debug(TAG, "url:" + uri);
            AppLogger.debug(TAG, "headerParameter:" + headerParam);

            // A thread whose name lacks "main" downloads directly on the calling thread. Only a
            // thread named with "main" hands the work to a DownloadTask and waits for it.
            if ((Thread.currentThread().getName()).indexOf(THREAD_MAIN) == -1) {
                return download(url, user, basicParam, contentType, headerParam, null);
            }
            key = url.toString();
            // A placeholder is stored before the task starts, so sPDLArray.get(key) in the wait
            // loop is never null.
            sPDLArray.put(key, pdlInfo);
            // The task is started while this thread holds the URL monitor. The task's publish
            // needs the same monitor, so it can only happen after wait() releases it.
            synchronized (url) {
                DownloadTask downloadTask = new DownloadTask(url, contentType, user, basicParam, headerParam);
                downloadTask.execute(new String[0]);
                // タスクの結果が格納されるまで待機します
                while (sPDLArray.get(key).getDownloadData() == null && sPDLArray.get(key).getErrorCode() == 0L
                        && sPDLArray.get(key).getHttpStatus() == 200) {
                    url.wait();
                }
            }
            // This is the entry the task stored, or the placeholder if the loop ended at once.
            pdlInfo = sPDLArray.get(key);
        } catch (InterruptedException e) {
            pdlInfo.setErrorCode(1000L);
            return pdlInfo;
        } catch (Exception e) {
            pdlInfo.setErrorCode(1000L);
            return pdlInfo;
        }

        try {
            // Removal happens after the result has been read, so a later download of the same URL
            // starts from a fresh placeholder.
            sPDLArray.remove(key);
        } catch (Exception e) {
            pdlInfo.setErrorCode(1000L);
        }
        return pdlInfo;
    }

    /**
     * DownloadThread
     *
     * ファイルダウンロード処理
     */
    private static class DownloadThread extends Thread {

        private URL url;
        private String userAgent;
        private String basicParams;
        private boolean notify;
        private String directory = null;
        private String fileName = null;
        private String contentType;
        private int index = 0;
        private long offset = 0;
        private String headerParam;

        public DownloadThread(String directory, String fileName, String contentType, int index, long offset, URL url, String userAgent, String basicParams,String headerParam) {
            this.url = url;
            this.userAgent = userAgent;
            this.basicParams = basicParams;
            this.notify = true;
            this.directory = directory;
            this.fileName = fileName;
            this.contentType = contentType;
            this.index = index;
            this.offset = offset;
            this.headerParam = headerParam;
        }

        /**
         * The DownloadTarget receives directory as its name, fileName as its path, index as its
         * number and offset as its size. Passing a non-null target makes httpRequestPost keep
         * bytes received before a read failure.
         */
        protected Void doInBackground(String... params) {
            ProgressiveDLInfo pdlInfo = new ProgressiveDLInfo();
            pdlInfo = downloadForCallback(url, userAgent, basicParams, contentType,headerParam,new DownloadTarget(directory, fileName, index, offset));
            // The result is stored and the URL notified in the same way as by DownloadTask.
            // onPostExecute, running next on this thread, reads it back and removes it.
            synchronized (url) {
            	getPdlInfoMap().put(url.toString(), pdlInfo);
                url.notifyAll();
            }
            return null;
        }

        protected void onPostExecute() {
            if (notify) {
                String key = url.toString();
                if (getPdlInfoMap() == null || getPdlInfoMap().get(key) == null) {
                    ProgressiveDLManager.notifyDownloadCompletion(directory, fileName, offset, 0, 0, index, null, 0, false);
                    return;
                }


                long err = getPdlInfoMap().get(key).getErrorCode();
                int status = getPdlInfoMap().get(key).getHttpStatus();
                byte[] node = null;
                int length = 0;

                // For HTTP 400 the server's error text is reported as the data, with no early
                // partial notification.
                if (status == 400){
                    node = getPdlInfoMap().get(key).getErrorDetailInfo().getBytes();
                    if(node!=null){
                        length = node.length;
                    }
                }else{
                    node = getPdlInfoMap().get(key).getDownloadData();
                    if(node!=null){
                        length = node.length;
                    }
                    // エラー時でも受信済みのデータがあれば先に通知します
                    if ((err != 0 || status != 200) && length > 0) {
                        ProgressiveDLManager.notifyDownloadCompletion(directory, fileName, offset, 0, 200, index, node, length, true);
                    }
                }
                ProgressiveDLManager.notifyDownloadCompletion(directory, fileName, offset, err, status, index, node, length, false);
                getPdlInfoMap().remove(key);
            }
        }

        @Override
        public void run() {
            // Runs the download and then the notification on this thread. Unlike DownloadTask, it
            // does not hand results to a waiting caller.
            doInBackground();
            onPostExecute();
        }
    }

    /**
     * Describes the file a threaded download belongs to. In the code shown, httpRequestPost uses
     * it only through a non-null check.
     */
    private static class DownloadTarget{

        private String name;
        private String path;
        private long size = 0;
        private int received = 0;
        private byte[] data = null;
        private int number = 0;


        public DownloadTarget(String name,String path,int number,long size){
            this.name = name;
            this.path = path;
            this.number = number;
            this.size = size;
        }
        public String getName2() {
            return name;
        }
        public String getPath2() {
            return path;
        }
        public int getReceived() {
            return received;
        }
        public byte[] getData() {
            return data;
        }
        public int getNumber() {
            return number;
        }
        public long getSize() {
            return size;
        }
        public void setReceived(int received) {
            this.received = received;
        }
        public void setData(byte[] data) {
            this.data = data;
        }

    }

    /**
     * ファイルの展開を開始します。<br>
     *
     * @param srcPath 展開を含むアーカイブファイルのパス。
     * @param dstPath 展開先のパス。
     * @param userId ユーザID.
     * @param contentId コンテントID.
     * @return 処理状況。(0以外はエラー番号)
     */
    public static long PDL_Depend_ExtractTargetFile(String srcPath, String dstPath,String userId, String contentId) {
        // Same single-slot rule as the archive start: 3001 while an ExtractThread is running,
        // otherwise 0 after starting one.
        long lRet = 3001L;
        synchronized (ProgressiveDLDepend.class) {
            if (mExtractArchiveThread != null) {
                return lRet;
            } else {
                mExtractArchiveThread = new ExtractThread(srcPath, dstPath, userId, contentId);
                mExtractArchiveThread.start();
            }
        }
        return 0L;
    }

    /**
     * ExtractThread
     *
     * ファイル展開
     */
    private static class ExtractThread extends Thread {

        private String srcPath = null;
        private String dstPath = null;
        private String userId = null;
        private String contentId = null;

        public ExtractThread(String srcPath, String dstPath, String userId, String contentId) {
            this.srcPath = srcPath;
            this.dstPath = dstPath;
            this.userId = userId;
            this.contentId = contentId;
        }

        @Override
        public void run() {
            long result = extractInBackground();
            onExtractResult(result);
        }

        protected long extractInBackground(String... params) {
            long lRet = 3001L;

            // Any empty argument returns 3001 without calling extract, and the failure is still
            // reported through onExtractResult.
            if(TextUtils.isEmpty(userId)||TextUtils.isEmpty(contentId)
                    ||TextUtils.isEmpty(srcPath)||TextUtils.isEmpty(dstPath)) {
                return lRet;
            }
            try {
                // The destination path is passed first and the source path second. An exception
                // leaves lRet at 3001.
                lRet = ProgressiveDLManager.extract(dstPath, srcPath, userId, contentId);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return lRet;
        }

        protected void onExtractResult(long result) {
            ProgressiveDLManager.notifyExtractCompletion(userId, contentId, result, (result == 0L) ? true : false);
            // As with archiving, the slot is freed only after the completion callback returns.
            clearExtractThread();
        }

        private void clearExtractThread() {
            setExtractArchiveThread(null);
        }
    }

    /**
     *
     * ExtractThreadを設定します。
     *
     * @param extractArch ExtractThreadアーカイブオブジェクト.
     */
    static void setExtractArchiveThread(ExtractThread extractArch) {
        mExtractArchiveThread  = extractArch;
    }

    /**
     * 通知。
     *
     * @param uri         通信先
     * @param headerParam X-Api-Modeヘッダに設定する値
     * @param contentType Content-Type　形式
     * @param user        User-Agentヘッダ内に設定する文字列
     * @return 処理状況。(0以外はエラー番号)
     */
    public static synchronized ProgressiveDLErrorInfo PDL_Depend_Notice(String uri, String headerParam, String contentType, String user) {
        // A notice is an upload with a null body. httpRequestPost therefore picks the ordinary
        // connect timeouts and writes no body.
        return PDL_Depend_UpLoad(uri, headerParam, contentType, user, null, 0);
    }

    /**
    *
    * 通信処理を行います。<br>
    * メインスレッドから呼び出された場合は別タスクで通信し、結果を待ち合わせます。
    *
    * @param uri 通信先
    * @param headerParam X-Api-Modeヘッダに設定する値
    * @param contentType Content-Type　形式
    * @param user 「User-Agent」ヘッダ内に設定する文字列
    * @param data データ
    * @param dataSize バイトサイズ
    * @return 処理状況。(0以外はエラー番号)
    */
    public static synchronized ProgressiveDLErrorInfo PDL_Depend_UpLoad(String uri, String headerParam, String contentType, String user, byte[] data, int dataSize) {

        ProgressiveDLErrorInfo proInfo = new ProgressiveDLErrorInfo();
        String key;
        try {
            String basicParam = getBasicParams(uri);
            uri = uri.replace(basicParam + BASIC_SPRIT_MARK, "");
            URL url = new URL(uri);

            AppLogger.debug(TAG, "url:" + uri + " headerParameter:" + headerParam);

            // The negated check means a thread whose name contains "main" uses an UploadTask and
            // waits for it. Other threads call upload directly.
            if (!((Thread.currentThread().getName()).indexOf(THREAD_MAIN) == -1)) {
                key = url.toString();
                synchronized (url) {
                    UploadTask uploadTask = new UploadTask(url, user, basicParam, contentType, headerParam);
                    // The varargs array is {data, null}, and the task uploads element 0, the
                    // caller's data. dataSize is not used.
                    uploadTask.execute(data, null);
                    // The wait ends as soon as an entry exists for this key. The task's put
                    // happens under the same URL monitor, so the notifyAll cannot come before this
                    // wait starts.
                    while (true) {
                        if (sErrInfoArray.get(key) != null) {
                            break;
                        }
                        url.wait();
                    }
                }
                proInfo = sErrInfoArray.get(key);
            } else {
                return upload(url, user, basicParam, contentType, headerParam, data);
            }
        } catch (InterruptedException e) {
            proInfo.setErrorCode(1000L);
            return proInfo;
        } catch (Exception e) {
            proInfo.setErrorCode(1000L);
            return proInfo;
        }

        try {
            // The entry is removed after it has been read.
            sErrInfoArray.remove(key);
        } catch (Exception e) {
            proInfo.setErrorCode(1000L);
        }
        return proInfo;

    }

    /**
     * ダウンロード用一時ファイル作成ディレクトリのパスを返します
     *
     * @return 一時ファイル作成ディレクトリのパス
     */
    public static String PDL_Depend_GetTempDirectory() {
        // Example: a cache dir "/c" gives "/c/pdlTemp". The directory is not created here.
        return ExternalStorage.getContext().getApplicationContext().getCacheDir().getPath() + TEMP_DIR_NAME;
    }

    /**
     * DB及びDB更新用ロックファイルのパスを返します
     * @param userDir ユーザ毎のDBアクセスロック用ディレクトリ名
     * @param userDbName ユーザ毎のDB名
     * @param lockSuffix DBアクセスロック用ファイルのサフィックス
     * @return 作成されたDBまたはDBアクセスロック用のファイルフルパス
     */
    public static String PDL_Depend_GetBackUpAndAccessDbLockFilePath(String userDir, String userDbName, String lockSuffix) {

        // Example: userDir "u1", userDbName "db" and lockSuffix ".lock" give "<cache>/u1/db.lock".
        // The user directory is created if missing, but the file itself is not.
        String path = ExternalStorage.getContext().getApplicationContext().getCacheDir().getPath() + File.separator + userDir;

        /* 指定のユーザ毎のロックファイル用ディレクトリが存在しない場合は作成 */
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return path + File.separator + userDbName + lockSuffix;
    }

    /**
     * 文字列のSHA-256ハッシュ値を16進文字列で返します
     *
     * @param text ハッシュ化する文字列
     * @return ハッシュ値（失敗時はnull）
     */
    public static String PDL_Depend_MakeHash(String text) {
        StringBuilder builder;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // getBytes() uses the platform default charset. Each of the 32 digest bytes becomes
            // two lowercase hex digits, a 64-character result. A null text throws inside the try
            // and yields null.
            md.update(text.getBytes());
            byte[] digest = md.digest();
            builder = new StringBuilder(digest.length * 2);
            for (int i = 0; i < digest.length; i++) {
                builder.append(String.format("%02x", digest[i] & 0xff));
            }
        } catch (Exception e) {
            AppLogger.error("PDL_Depend_MakeHash Fail (hashval:" + text + ")");
            return null;
        }
        return builder.toString();
    }

    /**
     * 指定のモードでログを出力します
     *
     * @param mode ログ出力モード
     */
    public static void PDL_Depend_OutputLog(int mode, String tag, String message, int line) {
        // Modes 1 to 4 map to debug, info, warning and error. Any other value logs nothing.
        switch (mode) {
            case LOG_MODE_DEBUG:
                AppLogger.outputDebug(tag, message, line);
                break;
            case LOG_MODE_INFO:
                AppLogger.outputInfo(tag, message, line);
                break;
            case LOG_MODE_WARNING:
                AppLogger.outputWarning(tag, message, line);
                break;
            case LOG_MODE_ERROR:
                AppLogger.outputError(tag, message, line);
                break;
            default:
                break;
        }
    }

    /**
     * Sends one POST and reports the outcome in a ProgressiveDLInfo: error 0 for HTTP 200, 1000
     * for another status, 1001 for I/O failure, 3006 when memory runs out, and 3001 when a timeout
     * is zero. The HTTP status is recorded as soon as it is known, so it survives a later read
     * failure.
     */
    private static ProgressiveDLInfo httpRequestPost(URL uri, String user, String password, String contentType,String headerParam,byte[] xml,boolean isDownload,DownloadTarget target) {
        ProgressiveDLInfo proInfo = new ProgressiveDLInfo();
        
        long[] dataConnectTimeout;
        ByteArrayOutputStream baos = null;
        InputStream is = null;
        OutputStream os = null;
        HttpURLConnection conn = null;

        AppLogger.debug(TAG, "httpRequestPost() start" + " url:" + uri + " userAgent:" + user
                + " basicParams:" + (password != null ? "****" : null) + " contentType:" + contentType);

        try {
            // A non-empty body uses the upload timeouts, and anything else uses the connect
            // timeouts. In both arrays index 0 is the connect timeout and index 1 the read
            // timeout, in milliseconds.
            if (xml != null && (xml != null && xml.length > 0)) {
                // コネクションタイムアウト（ミリ秒）、リードタイムアウト
               dataConnectTimeout = ProgressiveDLManager.getULDataConnectTimeout();
            } else {
                // コネクションタイムアウト（ミリ秒）、リードタイムアウト
                dataConnectTimeout = ProgressiveDLManager.getConnectTimeout();
            }
            // A zero timeout in either slot returns 3001 without opening a connection.
            if (dataConnectTimeout[0] == 0 || dataConnectTimeout[1] == 0) {
            	proInfo.setErrorCode(3001L);
                return proInfo;
            }
            conn = (HttpURLConnection) uri.openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout((int) dataConnectTimeout[0]);
            conn.setReadTimeout((int) dataConnectTimeout[1]);
            // Content-Type
            if (contentType != null && contentType.length()>0) {
                conn.addRequestProperty("Content-Type", contentType);
            }

            // User-Agent
            conn.setRequestProperty( "User-Agent", user);


            conn.setDoOutput(true);
            conn.setDoInput(true);

            // Basic
            if (!TextUtils.isEmpty(password)) {
                // password holds the "user:pass" user-info cut from the URL. NO_WRAP keeps the
                // header on one line; for example "u:p" becomes "Basic dTpw".
                String beBasicAuth = "Basic " + Base64.encodeToString(password.getBytes(), Base64.NO_WRAP);
                conn.addRequestProperty("Authorization", beBasicAuth);
            }

            conn.addRequestProperty(API_REQUEST_HEADER, headerParam);

            // The connection is opened after every header is set, because headers cannot be added
            // once it is connected.
            conn.connect();

            // データ
            if (xml != null && xml.length > 0) {
                os = conn.getOutputStream();
                os.write(xml);
                os.flush();
                os.close();
                os = null;
            }

            // 受信
            int result = conn.getResponseCode();
            proInfo.setHttpStatus(result);
            // Only HTTP 200 counts as success. The body is read in 1 KB chunks, and only for
            // downloads.
            if (result == HttpURLConnection.HTTP_OK) {
            	proInfo.setErrorCode(0L);
                if (isDownload) {
                    is = conn.getInputStream();
                    baos = new ByteArrayOutputStream();
                    byte[] tmp = new byte[1024];
                    for(;;) {
                        int red = is.read(tmp);
                        if(red < 0) {
                            break;
                        }
                        baos.write(tmp, 0, red);
                    }
                    proInfo.setDownloadData(baos.toByteArray());
                    // baos is set to null after a complete read. A non-null baos in the finally
                    // block therefore means the read was cut off.
                    baos.close();
                    baos = null;
                    is.close();
                    is = null;
                }
            } else {
                proInfo.setErrorCode(1000L);
                // Only a 400 response reads the error body. Its lines are decoded as UTF-8 and
                // joined without line breaks, and a missing error stream gives an empty string.
                if (result == 400) {
                    InputStream errorStream = conn.getErrorStream();
                    if (errorStream == null) {
                        errorStream = new ByteArrayInputStream(new byte[0]);
                    }
                    StringBuffer recebuf = new StringBuffer();
                    BufferedReader in = new BufferedReader(new InputStreamReader(errorStream, "UTF-8"));
                    String line;
                    while ((line = in.readLine()) != null) {
                        recebuf.append(line);
                    }
                    try {
                        errorStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    proInfo.setErrorDetailInfo(recebuf.toString());
                }
            }
        } catch (IOException e) {
            // An I/O failure replaces any error code set earlier, while the HTTP status already
            // recorded is kept.
            proInfo.setErrorCode(1001L);
        } catch (OutOfMemoryError e) {
            proInfo.setErrorCode(3006L);
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (baos != null) {
                    // Partial bytes are kept only when a DownloadTarget was given. This lets
                    // DownloadThread report data received before a failure.
                    if(target!=null){
                    	proInfo.setDownloadData(baos.toByteArray());
                    }
                    baos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
            	// A failure while closing streams overrides the error code with 1001, even after a
            	// successful response.
            	proInfo.setErrorCode(1001L);
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        return proInfo;
    }
    private static String getBasicParams(String uri) throws Exception{
        String value = null;
        String authority = null;

        if(uri.startsWith(SCHEME_HTTP)){
            authority = uri.replace(SCHEME_HTTP, "");
        }else if(uri.startsWith(SCHEME_HTTPS)){
            authority = uri.replace(SCHEME_HTTPS, "");
        }else{
            String[] scheme = uri.split("://");
            if(scheme!=null && scheme.length>1){
                authority = scheme[1];
            }else{
                return null;
            }
        }

        authority = authority.split("[/?#]", 2)[0];
        String[] authorities = authority.split("@");
        if(authorities!=null && authorities.length==2){
            value = authorities[0];
        }

        return value;
    }
}
