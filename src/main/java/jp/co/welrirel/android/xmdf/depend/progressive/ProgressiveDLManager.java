package jp.co.welrirel.android.xmdf.depend.progressive;

import java.io.File;

import jp.co.welrirel.android.xmdf.LoadLibraryHelper;
import jp.co.welrirel.android.xmdf.scrap.ScrapBookModuleManager;
import jp.co.welrirel.android.xmdf.scrap.ScrapInitInfo;
import jp.co.welrirel.util.logger.AppLogger;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtils;
import app.context.ExternalStorage;

/**
 * Static front end for the native progressive download, archive and scrapbook backup/restore
 * functions. The only Java-side state is mIsPdlOpened, so only one open/close pair is tracked per
 * process.
 */
public class ProgressiveDLManager {

    static {
        // Loads the native library when the class is initialized, before any JNI_ method here can
        // run.
        LoadLibraryHelper.xmdfLoadLibrary();
    }

    /**
     * open成功後にtrue <br/>
     * このフラグを参照してclose関数内の動作を決める<br/>
     *
     */
    private static boolean mIsPdlOpened = false;

    /**
     * close モード：ファイルを削除しない
     *
     */
    public static final int PDLMNG_CLOSE_NO_ERASE = 0;

    /**
     * close モード：ＸＭＤＦファイルを削除する
     *
     */
    public static final int PDLMNG_CLOSE_ERASE_XMDFFILE = 1;

    /**
     * close モード：mkjファイルを削除する
     *
     */
    public static final int PDLMNG_CLOSE_ERASE_MKJFILE = 2;

    /**
     * close モード：すべて削除する
     *
     */
    public static final int PDLMNG_CLOSE_ALL = 3;

    /**
     * 無効状態
     *
     */
    public static final int PDLMNG_TICKET_STATE_INVALID = -1;

    /**
     * チケットフリー状態
     *
     */
    public static final int PDLMNG_TICKET_STATE_FREE = 0;

    /**
     * 個別化未済状態
     *
     */
    public static final int PDLMNG_TICKET_STATE_NOT_INDIVIDUALIZATION = 1;

    /**
     * 個別化済み状態
     *
     */
    public static final int PDLMNG_TICKET_STATE_INDIVIDUALIZATION = 2;

    /**
     * 初期化状態
     *
     */
    public static final int SCRAPBOOK_SATUS_INIT = -1;

    /**
     * 無し
     *
     */
    public static final int SCRAPBOOK_SATUS_NONE = 0;

    /**
     * バックアップ中
     *
     */
    public static final int SCRAPBOOK_SATUS_BACKUP = 1;

    /**
     * 復元中
     *
     */
    public static final int SCRAPBOOK_SATUS_RESTORE = 2;

    /**
     * PDLで通信する際の接続タイムアウト 設定値  [ms]
     *
     */
    public static final int PDL_CONNECT_TIMEOUT = 10000;

    /**
     * PDLで通信する際の接続タイムアウト以外  設定値 [ms]
     *
     */
    public static final int PDL_OTHERS_TIMEOUT = 5000;

    /**
     * アップロード通信の接続タイムアウト 設定値  [ms]
     *
     */
    public static final int PDL_UPLOADDATA_CONNECT_TIMEOUT = 30000;

    /**
     * アップロード通信の接続タイムアウト以外  設定値 [ms]
     *
     */
    public static final int PDL_UPLOADDATA_OTHERS_TIMEOUT = 5000;

    /**
     * PDLで通信する際の接続リトライ回数
     *
     */
    public static final int PDL_CONNECTION_RETRY_COUNT = 3;

    /**
     * Calling this static method forces class initialization, which runs the static block above
     * and loads the native library. It has no other effect.
     */
    public static void loadLibrary() {
    }

    /**
     * プログレッシブダウンロードコンテンツを展開する
     *
     * @param extractDir 展開先ディレクトリ
     * @param archiveFilePath アーカイブファイルパス
     * @param destContentId 対象コンテンツID
     * @param customerCode カスタマコード
     * @return 展開結果（ProgressiveDLErrorCode）
     */
    public static long extract(String extractDir, String archiveFilePath, String destContentId, String customerCode) {
        // Logs every path and ID at debug level, then returns the native ProgressiveDLErrorCode
        // value unchecked.
        AppLogger.logDebug("JNI targetFolderPath:" + extractDir + " archivedFileName:" + archiveFilePath
                + " contentsID:" + destContentId + " customerID:" + customerCode);
        // 展開
        return JNI_progressiveExtract(extractDir, archiveFilePath, destContentId, customerCode);
    }

    /**
     * 書籍のディレクトリサイズを取得する<br/>
     *
     * @param dirPath ディレクトリパス
     * @return ディレクトリサイズ
     */
    public static long getDirectorySize(String dirPath) {
        // ディレクトリサイズ取得
        return JNI_progressiveGetDirectorySize(dirPath);
    }

    /**
     * プログレッシブダウンロードをオープンする<br/>
     *
     * @param rootPath ルートパス
     * @param url URL
     * @param headerParameter headerのパラメータ
     * @param contentId コンテンツID
     * @param customerCode カスタマコード
     * @return ProgressiveDLErrorInfo
     * @throws Exception 例外
     */
    public static ProgressiveDLErrorInfo open(String rootPath, String url, String headerParameter, String contentId, String customerCode) throws Exception {
        AppLogger.logDebug("JNI rootPath:" + rootPath + ", url:" + url + ", headerParameter:" + headerParameter
                + ", contentsID:" + contentId + ", customerID:" + customerCode);

        // Cleared before the native call, so a null result, an error code or a thrown exception
        // all leave the manager marked as not open.
        mIsPdlOpened = false;
        ProgressiveDLErrorInfo result = JNI_progressiveOpen(rootPath, url, headerParameter, contentId, customerCode);

        // A null result counts as a failure and is passed back to the caller unchanged.
        if (result != null) {
            if (result.getErrorCode() == ProgressiveDLErrorCode.PDL_NO_ERROR) {
                // Only PDL_NO_ERROR (0) counts as opened. Any other code, PDL_USER_CANCEL
                // included, leaves close() with nothing to do.
                mIsPdlOpened = true;
            }
        }

        return result;
    }

    /**
     * SPDL用にプログレッシブダウンロードをオープンする<br/>
     *
     * @param rootPath ルートパス
     * @param url URL
     * @param headerParameter headerのパラメータ
     * @param contentId コンテンツID
     * @param customerCode カスタマコード
     * @return ProgressiveDLErrorInfo
     * @throws Exception 例外
     */
    public static ProgressiveDLErrorInfo openForSPDL(String rootPath, String url, String headerParameter, String contentId, String customerCode) throws Exception {
        AppLogger.logDebug("JNI rootPath:" + rootPath + ", url:" + url + ", headerParameter:" + headerParameter
                + ", contentsID:" + contentId + ", customerID:" + customerCode);
        // Does not touch mIsPdlOpened, so close() never releases an SPDL open; closeForSPDL does
        // that.
        return JNI_progressiveOpenForSPDL(rootPath, url, headerParameter, contentId, customerCode);
    }

    /**
     * SPDL用のクローズ処理を行う<br/>
     *
     * @param name コンテンツID
     * @param mode クローズモード
     * @throws Exception 例外
     */
    public static void closeForSPDL(String name, int mode) throws Exception {
        AppLogger.logDebug("JNI mode:" + mode + " name:" + name);
        // Always calls the native close, with no opened check, unlike close().
        JNI_progressiveCloseForSPDL(name, mode);
    }

    /**
     * 可読確認を行う<br/>
     *
     * @param contentId コンテンツID
     * @param customerCode カスタマコード
     * @return 可読判定結果
     * @throws Exception 例外
     */
    public static long IsValidTicket(String contentId, String customerCode) throws Exception {
        AppLogger.logDebug("JNI");
        return JNI_progressiveIsValidTicket(contentId, customerCode);
    }

    /**
     * 書籍ファイルの合計サイズを取得する<br/>
     *
     * @param contentId コンテンツID
     * @param customerCode カスタマコード
     * @return 書籍ファイルの合計サイズ
     * @throws Exception 例外
     */
    public static long getContentFileSize(String contentId, String customerCode) throws Exception {
        AppLogger.logDebug("JNI");
        // コンテンツ全体サイズ取得
        return JNI_progressiveGetContentFileSize(contentId, customerCode);
    }

    /**
     * アーカイブ(圧縮)処理を実行する<br/>
     *
     * @param targetDir 圧縮したいファイルの存在するディレクトリ
     * @param archiveFilePath アーカイブファイル
     * @param contentId コンテンツID
     * @param customerCode カスタマコード
     * @return Archive結果（ProgressiveDLErrorCode）
     */
    public static long archive(String targetDir, String archiveFilePath, String contentId, String customerCode) {
        AppLogger.logDebug("JNI targetFolderPath:" + targetDir + " archivedFileName:" + archiveFilePath
                + " contentsID:" + contentId + " customerID:" + customerCode);
        // アーカイブ
        return JNI_progressiveArchive(targetDir, archiveFilePath, contentId, customerCode);
    }

    /**
     * ネイティブ関数で保持しているエラー情報を取得する<br/>
     *
     * @param contentId コンテンツID
     * @param customerCode カスタマーコード
     * @return エラー情報（ProgressiveDLErrorInfo）
     */
    public static ProgressiveDLErrorInfo getErrorInfo(String contentId, String customerCode) {
        // 各取得値をセットしておく用
        long errCode = -1;
        // Fallbacks for when a native call throws. -1 is outside every PDL code and HTTP status
        // defined here.
        int httpStatus = -1;
        String errorDetailInfo = "";

        // The three calls run in order, and a RuntimeException keeps what was read before it. For
        // example, if error 1001 is read and then the status call throws, the result is (1001, -1,
        // "").
        try {
            AppLogger.logDebug("JNI");

            // エラー取得
            errCode = JNI_progressiveGetError(contentId, customerCode);
            // HTTPステータス取得
            httpStatus = JNI_progressiveGetHttpStatus(contentId, customerCode);
            // エラー詳細情報取得
            errorDetailInfo = JNI_progressiveGetHttpErrorDetailInfo(contentId, customerCode);

        } catch (RuntimeException e) {
            AppLogger.logDebug("PDL Error errCode:" + errCode + " ,httpStatus:" + httpStatus + " ,errorDetailInfo:");
            // The detail is reset to empty on this path, so a partly read detail is never
            // returned.
            errorDetailInfo = "";
        }

        // Always returns a new object, never null, even when every native call failed.
        return new ProgressiveDLErrorInfo(errCode, httpStatus, errorDetailInfo);
    }

    /**
     * XMDFファイル名を取得する<br/>
     *
     * @param contentId コンテンツID
     * @param customerCode カスタマコード
     * @return XMDFファイル名
     * @throws Exception 例外
     */
    public static String getXMDFFileName(String contentId, String customerCode) throws Exception {
        AppLogger.logDebug("JNI contentsID:" + contentId + " customerID:" + customerCode);
        return JNI_progressiveGetFileName(contentId, customerCode);
    }

    /**
     * チケット更新を行う<br/>
     *
     * @param rootPath ルートパス
     * @param url URL
     * @param headerParameter ヘッダーパラメータ
     * @param contentId コンテンツID
     * @return エラー情報
     * @throws Exception 例外
     */
    public static ProgressiveDLErrorInfo updateTicket(String rootPath, String url, String headerParameter, String contentId) throws Exception {
        AppLogger.logDebug("JNI");
        return JNI_progressiveUpdateTicket(rootPath, url, headerParameter, contentId);

    }

    /**
     * 使い終わったときにリソースを解放する。
     *
     * @param mode クローズモード
     * @throws Exception 例外
     */
    public static void close(int mode) throws Exception {
        // mode is one of the PDLMNG_CLOSE_* values: 0 keeps the files, 1 erases the XMDF file, 2
        // erases the mkj file, and 3 erases all of them. 3 equals 1 | 2.
        AppLogger.logDebug("JNI mode:" + mode);
        // OpenしていたらClose
        if (mIsPdlOpened == true) {
            // Closes only after a successful open(). A second close(), or close() without open(),
            // does nothing.
            JNI_progressiveClose(mode);
            // Cleared after the native call, so if that call throws, the flag stays true and a
            // later close() calls it again.
            mIsPdlOpened = false;
        }
    }

    /**
     * 削除
     *
     * @throws Exception 例外
     */
    public static void delete() throws Exception {
        AppLogger.logDebug("JNI");
        // Takes no arguments and ignores mIsPdlOpened.
        JNI_progressiveDelete();
    }

    /**
     * 中断コンテンツを完全削除する<br/>
     *
     * @param url URL
     * @param contentId コンテンツID
     * @param customerCode カスタマ
     * @throws Exception 例外
     */
    public static void deleteProgressiveContent(String url, String contentId, String customerCode) throws Exception {
        AppLogger.logDebug("JNI");
        JNI_progressiveDeleteContent(url, contentId, customerCode);
    }

    /**
     * スクラップブックのバックアップアーカイブを行う<br/>
     *
     * @param scrapDirPath スクラップブックのディレクトリパス
     * @param contentId コンテンツID
     * @param customerCode カスタマコード
     * @return エラー情報
     * @throws Exception 例外
     */
    public static ProgressiveDLErrorInfo backupArchive(String scrapDirPath, String contentId, String customerCode) throws Exception {
        AppLogger.logDebug("JNI scrapDirPath:" + scrapDirPath + ", contentsID:" + contentId + ", customerID:" + customerCode);
        return JNI_progressiveBackupArchive(scrapDirPath, contentId, customerCode);
    }

    /**
     * スクラップブックのバックアップ通信を行う<br/>
     *
     * @param scrapDirPath スクラップブックのディレクトリパス
     * @param contentId コンテンツID
     * @param customerCode カスタマコード
     * @return エラー情報
     * @throws Exception 例外
     */
    public static ProgressiveDLErrorInfo backupCommunication(String scrapDirPath, String contentId, String customerCode) throws Exception {
        AppLogger.logDebug("JNI scrapDirPath:" + scrapDirPath + ", contentsID:" + contentId + ", customerID:" + customerCode);
        return JNI_progressiveBackupCommunication(scrapDirPath, contentId, customerCode);
    }

    /**
     * バックアップのキャンセルを実行する。
     *
     * @param contentId コンテンツID
     * @param customerCode カスタマー
     * @return エラー情報
     * @throws Exception 例外
     */
    public static ProgressiveDLErrorInfo cancelBackup(String contentId, String customerCode) throws Exception {
        AppLogger.logDebug("JNI contentsID:" + contentId + " customerID:" + customerCode);
        return JNI_progressiveCancelBackup(contentId, customerCode);
    }

    /**
     * 復元のキャンセルを実行する。<br/>
     *
     * @param contentId コンテンツID
     * @param customerCode カスタマー
     * @return エラー情報
     * @throws Exception 例外
     */
    public static ProgressiveDLErrorInfo cancelRestore(String contentId, String customerCode) throws Exception {
        AppLogger.logDebug("JNI contentsID:" + contentId + " customerID:" + customerCode);
        return JNI_progressiveCancelRestore(contentId, customerCode);
    }

    /**
     * バックアップを終了する<br/>
     *
     * @param url URL
     * @param headerParameter ヘッダーパラメータ
     * @param contentId コンテンツID
     * @param customerCode カスタマコード
     * @return エラー情報
     * @throws Exception 例外
     */
    public static ProgressiveDLErrorInfo endBackup(String url, String headerParameter, String contentId, String customerCode) throws Exception {
        AppLogger.logDebug("JNI url:" + url + " contentsID:" + contentId + " customerID:" + customerCode);
        return JNI_progressiveEndBackup(url, headerParameter, contentId, customerCode);
    }

    /**
     * 復元データの展開を行う<br/>
     *
     * @param contentId コンテンツID
     * @param customerCode カスタマーID
     * @return エラー情報
     * @throws Exception 例外
     */
    public static ProgressiveDLErrorInfo restoreExtractArchive(String contentId, String customerCode) throws Exception {
        AppLogger.logDebug("JNI contentsID:" + contentId + " customerID:" + customerCode);
        return JNI_progressiveRestoreExtractArchive(contentId, customerCode);
    }

    /**
     * 復元を終了する<br/>
     *
     * @param contentId コンテンツID
     * @param customerCode カスタマーID
     * @return エラー情報
     * @throws Exception 例外
     */
    public static ProgressiveDLErrorInfo endRestore(String contentId, String customerCode) throws Exception {
        AppLogger.logDebug("JNI contentsID:" + contentId + " customerID:" + customerCode);
        return JNI_progressiveEndRestore(contentId, customerCode);

    }

    /**
     * 復元を開始する<br/>
     *
     * @param scrapDirPath スクラップブックのディレクトリパス
     * @param url URL
     * @param headerParameter ヘッダーパラメータ
     * @param contentId コンテンツID
     * @param customerCode カスタマーID
     * @return エラー情報
     * @throws Exception 例外
     */
    public static ProgressiveDLErrorInfo startRestore(String scrapDirPath  , String url, String headerParameter  , String contentId, String customerCode) throws Exception {
        AppLogger.logDebug("JNI scrapDirPath:" + scrapDirPath
                + ", url:" + url + ", headerParameter:" + headerParameter + ", contentsID:" + contentId + ", customerID:" + customerCode);
        return JNI_progressiveStartRestore(scrapDirPath  , url, headerParameter, contentId, customerCode);
    }

    /**
     * バックアップを開始する<br/>
     *
     * @param scrapDirPath スクラップブックのディレクトリパス
     * @param url URL
     * @param headerParameter ヘッダーパラメータ
     * @param contentId コンテンツID
     * @param customerCode カスタマコード
     * @return エラー情報
     * @throws Exception 例外
     */
    public static ProgressiveDLErrorInfo startBackup(String scrapDirPath , String url, String headerParameter, String contentId, String customerCode) throws Exception {
        AppLogger.logDebug("JNI scrapDirPath:" + scrapDirPath
                + ", url:" + url + ", headerParameter:" + headerParameter + ", contentsID:" + contentId + ", customerID:" + customerCode);
        return JNI_progressiveStartBackup(scrapDirPath  , url, headerParameter, contentId, customerCode);
    }

    /**
     * スクラップブックをクリーンする<br/>
     * スクラップエンジンが未初期化の場合は一時ディレクトリで初期化し、処理後に解放する
     *
     * @param scrapDirPath LVFファイルが存在するディレクトリ
     */
    public static void cleanScrapbook(String scrapDirPath) {

        boolean ret = false;

        String scrapBookObject = "";

        String tempDir = "";


        try {
            // Starts the scrap engine only when it is not already initialized. ret records that
            // this call started it, so only then is it finalized below.
            if (!ScrapBookModuleManager.isInitialized()) {
                //エンジンが起動してないので起動する
                String lvfPath = scrapDirPath + File.separator + "sample.lvf";

                // The temporary engine directory sits under the app cache dir as
                // <cache>/tmpScrap/, with a trailing slash.
                String cachePath = ExternalStorage.getContext().getApplicationContext().getCacheDir().getPath();

                tempDir = cachePath + "/" + "tmpScrap" + "/";
                File scrapbookTempFolder = new File(tempDir);

                // Created only if absent. mkdirs also creates any missing parent directories.
                if (!scrapbookTempFolder.exists()) {
                    scrapbookTempFolder.mkdirs();
                }

                // A non-zero result means init failed. Returning here still runs the finally
                // block, which deletes tempDir but skips final_ScrapModuleEngine because ret is
                // still false.
                int err = ScrapBookModuleManager.init_ScrapModuleEngine(new ScrapInitInfo(tempDir));
                if (err != 0) {
                    AppLogger.logError("cleanScrapbook init err ret=" + err);
                    return;
                }
                // Points at sample.lvf inside scrapDirPath. It is set only after a successful
                // init.
                scrapBookObject = lvfPath;
                // Set last so that final_ScrapModuleEngine runs only for an engine this call
                // actually started.
                ret = true;
            }

            int err = ScrapBookModuleManager.clean_ScrapBook(scrapBookObject);

            // Errors are logged, not returned, so callers cannot tell whether the clean worked.
            if (err != 0) {
                AppLogger.logError("cleanScrapbook err ret=" + err);
            }
        } catch (Exception e) {
            // Any Exception is logged and swallowed, so this method never passes an Exception to
            // its caller.
            AppLogger.logError("cleanScrapbook exception err");
        } finally {
            // An engine that was already running is left running.
            if (ret) {
                ScrapBookModuleManager.final_ScrapModuleEngine();
            }

            // Runs on every path, including the early return after a failed init.
            ViewerUtils.deleteDir(new File(tempDir), true);
        }
    }

    /**
     * コンテツの残りダウンロードファイルサイズを取得する<br/>
     *
     * @param contentId コンテンツID
     * @param customerCode カスタマーID
     * @return コンテツの残りサイズ
     * @throws Exception 例外
     */
    public static long getRestDownloadFileSize(String contentId, String customerCode) throws Exception {
        AppLogger.logDebug("JNI");
        return JNI_progressiveGetRestDownloadFileSize(contentId, customerCode);
    }

    /**
     * 分割ダウンロードを行う<br/>
     *
     * @param rootPath ルートパス
     * @param url URL
     * @param headerParameter ヘッダーパラメータ
     * @param contentId コンテンツID
     * @param splitIdList 分割IDリスト
     * @return エラー情報
     * @throws Exception 例外
     */
    public static ProgressiveDLErrorInfo splitDownload(String rootPath, String url, String headerParameter, String contentId, int[] splitIdList) throws Exception {
        AppLogger.logDebug("JNI");
        // splitIdList goes to the native side unchanged, with no null or empty check here.
        return JNI_progressiveSplitDownload(rootPath, url, headerParameter, contentId, splitIdList);

    }

    /**
     * 分割アップロードを行う<br/>
     *
     * @param rootPath ルートパス
     * @param url URL
     * @param headerParameter ヘッダーパラメータ
     * @param contentId コンテンツID
     * @param splitIdList 分割IDリスト
     * @return エラー情報
     * @throws Exception 例外
     */
    public static ProgressiveDLErrorInfo splitUpload(String rootPath, String url, String headerParameter, String contentId, int[] splitIdList) throws Exception {
        AppLogger.logDebug("JNI");
        // splitIdList goes to the native side unchanged, as in splitDownload.
        return JNI_progressiveSplitUpload(rootPath, url, headerParameter, contentId, splitIdList);
    }

    /**
     * XMDF接続タイムアウト情報を取得する
     *
     * @return long[0] : 接続タイムアウト設定値、long[1] : 接続タイムアウト以外の設定値
     */
    public static long[] getConnectTimeout() {
        AppLogger.logDebug("JNI");
        // Returns the native array as is, with no length check.
        return JNI_progressiveGetConnectTimeout();
    }

    /**
     * XMDF接続タイムアウト情報を設定する
     *
     * @param connectTimeout 接続タイムアウト設定値
     * @param othersTimeout 接続タイムアウト以外の設定値
     */
    public static void setConnectTimeout(int connectTimeout, int othersTimeout) {
        AppLogger.logDebug("JNIconnectTimeout=" + connectTimeout + " ,othersTimeout=" + othersTimeout);
        // The int values are widened to long for the native call. The constants defined above for
        // this pair are PDL_CONNECT_TIMEOUT, 10000 ms (10 s), and PDL_OTHERS_TIMEOUT, 5000 ms (5
        // s).
        JNI_progressiveSetConnectTimeout(connectTimeout, othersTimeout);
    }

    /**
     * アップロード用タイムアウト情報を取得する<br/>
     *
     * @return long[0] : 接続タイムアウト設定値、long[1] : 接続タイムアウト以外の設定値
     */
    public static long[] getULDataConnectTimeout() {
        AppLogger.logDebug("JNI");
        return JNI_progressiveGetULDataConnectTimeout();
    }

    /**
     * アップロード用タイムアウト情報を設定する<br/>
     *
     * @param connectTimeout 接続タイムアウト設定値
     * @param othersTimeout 接続タイムアウト以外の設定値
     */
    public static void setULDataConnectTimeout(int connectTimeout, int othersTimeout) {
        AppLogger.logDebug("JNI");
        // The values are widened to long as in setConnectTimeout. The upload constants above are
        // 30000 ms (30 s) and 5000 ms (5 s).
        JNI_progressiveSetULDataConnectTimeout(connectTimeout, othersTimeout);
    }


    /**
     * PDLコンテツダウンロード時の再接続回数を設定する
     *
     * @param connectCount 再接続回数
     */
    public static void setConnectRetryCount(int connectCount) {
        // Unlike the other setters, this one does not log. The int count is widened to long, and
        // PDL_CONNECTION_RETRY_COUNT above is 3.
        JNI_progressiveSetConnectRetryCount(connectCount);
    }


    /**
     * スクラップブックの現在のステータスを取得する<br/>
     *
     * @param contentId コンテンツID
     * @return スクラップブックの現在のステータス
     */
    public static int getScrapbookCurrentStatus(String contentId) {
        AppLogger.logDebug("JNI contentsID:" + contentId);
        // The SCRAPBOOK_SATUS_* constants above run from -1 (init) through 0 (none) and 1 (backup)
        // to 2 (restore).
        return JNI_progressiveGetScrapbookCurrentStatus(contentId);
    }

    /**
     * アーカイブ完了を通知する
     */
    public static void notifyArchiveCompletion(String targetFolderPath, String archivedFileName, long contentsId, boolean statusCode) {
        AppLogger.logDebug("JNI");
        JNI_notifyArchiveCompletion(targetFolderPath, archivedFileName, contentsId, statusCode);
    }

    /**
     * ダウンロード完了を通知する
     */
    public static void notifyDownloadCompletion(String scrapFolderPath, String archivedFileName, long currFileStartByte,
            long currFileEndByte, int statusCode, int currFileRemainingByte, byte[] currFileData,
            int currFileAvailableSize, boolean isDlCompletion) {
        AppLogger.logDebug("JNI");
        // All nine arguments go to the native side in the same order. currFileData is passed as an
        // array reference, not a copy.
        JNI_notifyDownloadCompletion(scrapFolderPath, archivedFileName, currFileStartByte, currFileEndByte, statusCode,
                currFileRemainingByte, currFileData, currFileAvailableSize, isDlCompletion);
    }

    /**
     * 展開完了を通知する
     */
    public static void notifyExtractCompletion(String targetFolderPath, String archivedFileName, long contentsId, boolean statusCode) {
        AppLogger.logDebug("JNI");
        JNI_notifyExtractCompletion(targetFolderPath, archivedFileName, contentsId, statusCode);
    }

    // ネイティブ関数群
    private static native boolean JNI_progressiveClose(int mode);

    private static native boolean JNI_progressiveCloseForSPDL(String name, int mode);

    private static native long JNI_progressiveIsValidTicket(String contentId, String customerCode);

    private static native long JNI_progressiveGetContentFileSize(String contentId, String customerCode);

    private static native long JNI_progressiveArchive(String targetFolderPath, String archivedFileName, String contentsId, String customerId);

    private static native long JNI_progressiveExtract(String targetFolderPath, String archivedFileName, String contentsId, String customerId);

    private static native long JNI_progressiveGetDirectorySize(String targetFolderPath);

    private static native ProgressiveDLErrorInfo JNI_progressiveOpen(String rootPath, String url, String headerParameter, String contentId, String customerCode);

    private static native ProgressiveDLErrorInfo JNI_progressiveOpenForSPDL(String rootPath, String url, String headerParameter, String contentId, String customerCode);

    private static native String JNI_progressiveGetFileName(String contentId, String customerCode);

    private static native ProgressiveDLErrorInfo JNI_progressiveUpdateTicket(String rootPath, String url, String headerParameter, String contentId);

    private static native void JNI_progressiveDeleteContent(String rootPath, String contentId, String customerCode);

    private static native ProgressiveDLErrorInfo JNI_progressiveStartBackup(String scrapDirPath
            , String url, String headerInfo   , String contentsId, String customerId);

    /**
     * Package-private, unlike most natives here, so other classes in this package can call it
     * directly. The same holds for the three restore natives below.
     */
    static native ProgressiveDLErrorInfo JNI_progressiveCancelBackup(String contentsId, String customerId);

    private static native ProgressiveDLErrorInfo JNI_progressiveEndBackup(String url, String headerInfo, String contentsId, String customerId);

    private static native ProgressiveDLErrorInfo JNI_progressiveBackupArchive(String scrapDirPath
            , String contentsId, String customerId);

    private static native ProgressiveDLErrorInfo JNI_progressiveBackupCommunication(String scrapDirPath
            , String contentsId, String customerId);

    private static native ProgressiveDLErrorInfo JNI_progressiveStartRestore(String scrapDirPath
            , String url, String headerInfo   , String contentsId, String customerId);

    static native ProgressiveDLErrorInfo JNI_progressiveCancelRestore(String contentsId, String customerId);

    static native ProgressiveDLErrorInfo JNI_progressiveEndRestore(String contentsId, String customerId);

    static native ProgressiveDLErrorInfo JNI_progressiveRestoreExtractArchive(String contentsId, String customerId);

    private static native ProgressiveDLErrorInfo JNI_progressiveSplitDownload(String rootPath, String url, String headerInfo
            , String contentsId, int[] splitIdList);

    private static native ProgressiveDLErrorInfo JNI_progressiveSplitUpload(String rootPath, String url, String headerInfo
            , String contentsId, int[] splitIdList);

    private static native long[] JNI_progressiveGetConnectTimeout();

    /**
     * The native side takes long, while the Java setters accept int.
     */
    private static native void   JNI_progressiveSetConnectTimeout(long connectTimeout, long othersTimeout);

    private static native long[] JNI_progressiveGetULDataConnectTimeout();

    private static native void   JNI_progressiveSetULDataConnectTimeout(long connectTimeout, long othersTimeout);

    private static native void JNI_progressiveSetConnectRetryCount(long connectRetryCount);

    private static native long JNI_progressiveGetError(String contentsId, String customerId);

    private static native int JNI_progressiveGetHttpStatus(String contentsId, String customerId);

    private static native String JNI_progressiveGetHttpErrorDetailInfo(String contentsId, String customerId);

    private static native void JNI_progressiveDelete();

    private static native long JNI_progressiveGetRestDownloadFileSize(String contentsId, String customerId);

    private static native int JNI_progressiveGetScrapbookCurrentStatus(String contentsId);

    /**
     * notifyArchiveCompletion().
     *
     * @param targetFolderPath targetFolderPath
     * @param archivedFileName archivedFileName
     * @param contentsId contentsId
     * @param statusCode statusCode
     */
    private static native void JNI_notifyArchiveCompletion(String targetFolderPath, String archivedFileName, long contentsId, boolean statusCode);

    /**
     * notifyDownloadCompletion().
     *
     * @param scrapFolderPath scrapFolderPath
     * @param archivedFileName archivedFileName
     * @param currFileStartByte currFileStartByte
     * @param currFileEndByte currFileEndByte
     * @param statusCode statusCode
     * @param currFileRemainingByte currFileRemainingByte
     * @param currFileData currFileData
     * @param currFileAvailableSize currFileAvailableSize
     * @param isDlCompletion isDlCompletion
     */
    private static native void JNI_notifyDownloadCompletion(String scrapFolderPath,
                                         String archivedFileName,
                                         long currFileStartByte,
                                         long currFileEndByte,
                                         int statusCode,
                                         int currFileRemainingByte,
                                         byte[] currFileData,
                                         int currFileAvailableSize,
                                         boolean isDlCompletion);

    /**
     * notifyExtractCompletion().
     *
     * @param targetFolderPath targetFolderPath
     * @param archivedFileName archivedFileName
     * @param contentsId contentsId
     * @param statusCode statusCode
     */
    private static native void JNI_notifyExtractCompletion(String targetFolderPath,
                                                    String archivedFileName,
                                                    long contentsId,
                                                    boolean statusCode);
}
