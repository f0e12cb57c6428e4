/*
 * Wraps native engine setup and teardown behind one static flag. The static block loads the
 * library when the class is first used. initializeAll(int, int) then runs native setup and sets
 * the flag, and destroyAll() runs native teardown only while the flag is set and then clears it,
 * so each pair runs at most once per successful setup. The no-argument initializeAll() does
 * nothing at all. The flag is read and written without any locking.
 */
package jp.co.welrirel.android.xmdf.app;

import jp.co.welrirel.android.xmdf.LoadLibraryHelper;
import jp.co.welrirel.util.logger.AppLogger;

/**
 * XMDF共通処理関連クラス.
 */
public class XmdfAppManager {

    /** 多重起動防止フラグ. */
    private static boolean isInitialize = false;

    static {
        // Loads the native library before JNI_InitializeAll or JNI_finalizeAll can be called.
        LoadLibraryHelper.xmdfLoadLibrary();
    }

    /**
     * ライブラリ内の線形バッファを破棄する。
     * <p>
     * アプリケーション終了時に使用する。
     * <p>
     * 例外はRuntimeException
     * @throws RuntimeException その他、予期せぬエラーが発生した場合
     */
    public static void destroyAll() throws RuntimeException,
            IllegalStateException {

        // 初期化されていない場合は何もせずに終了
        if (!isInitialize) {
            // Calling before initializeAll(int, int) does nothing, so the native finalize only
            // runs after a successful initialization.
            return;
        }

        // ログ
        String logWkStr = "JNI";
        // Teardown logs only the fixed text, while the setup path below appends the sizes.
        AppLogger.logDebug(logWkStr);

        JNI_finalizeAll();

        // The flag is cleared only after the native call returns. If it throws, the flag stays
        // true and a later call tries again.
        isInitialize = false;
    }

    /**
     * ライブラリ内リソースの初期化を行う（何もしない）。
     * @see jp.co.welrirel.android.xmdf.XmdfApp#initializeAll(int, int)
     */
    public static void initializeAll() throws RuntimeException,
            IllegalStateException {
    }

    /**
     * ライブラリ内リソースの初期化を行う。
     * <p>
     * アプリケーション起動時に使用する。既に初期化済みの場合は何もしない。
     * 
     * @param bytesOfHeapMemory 線形メモリのサイズ(byte)
     * @param stopWatchSpeedClass 機種種別
     * @throws RuntimeException
     *             その他、予期せぬエラーが発生した場合
     */
    public static void initializeAll(int bytesOfHeapMemory,
            int stopWatchSpeedClass) throws RuntimeException,
            IllegalStateException {

        // 二重初期化防止
        if (isInitialize) {
            // Later calls are ignored even if the sizes differ. Their arguments never reach native
            // code.
            return;
        }

        // ログ
        String logWkStr = "JNI";
        // Example: 1048576 bytes and model type 2 log as "JNI heapMemorySize:1048576,
        // modelType:2".
        logWkStr = logWkStr + " heapMemorySize:" + bytesOfHeapMemory;
        logWkStr = logWkStr + ", modelType:" + stopWatchSpeedClass;
        AppLogger.logDebug(logWkStr);

        // Both values pass straight to native code, and there is no range check on the Java side.
        JNI_InitializeAll(bytesOfHeapMemory, stopWatchSpeedClass);

        // The flag is set only after native setup returns, so a failed setup can be retried.
        isInitialize = true;
    }

    /**
     * ライブラリ内で使用されている線形バッファ等のセットアップを行う。
     * <p>
     * 例外はRuntimeException
     * @param bytesOfHeapMemory 線形バッファサイズ
     * @param stopWatchSpeedClass 機種種別
     * @throws RuntimeException その他、予期せぬエラーが発生した場合
     */
    private static native void JNI_InitializeAll(int bytesOfHeapMemory,
            int stopWatchSpeedClass);

    /**
     * ライブラリ内リソースの解放を行う。
     * <p>
     * アプリケーション終了時に使用する。
     * <p>
     * 例外はRuntimeException
     * @throws RuntimeException その他、予期せぬエラーが発生した場合
     */
    private static native void JNI_finalizeAll();

}
