/*
 * Declares the native entry points only, so the library must already be loaded before any call or
 * the call throws UnsatisfiedLinkError. The class cannot be instantiated, and each caller has to
 * check the negative returns itself. Seek offsets are int, so a position beyond Integer.MAX_VALUE
 * cannot be passed.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;

/**
 * 独自FileHandleのネイティブ処理(libUL).
 * 一時ファイルをハンドル番号で管理し、ContentProviderが開いたディスクリプタに対応付ける。
 */
final class NativeFileOps {

    private NativeFileOps() {
    }

    /** 一時ファイルを作成して開く. 成功時0 */
    static native int openTemp(String template, FileDescriptor fd);

    /** ディスクリプタのハンドルを返す. エラー時負数 */
    static native int getHandle(FileDescriptor fd);

    /** ディスクリプタを閉じる. isNoneRemain:ファイルも削除 */
    static native int close(FileDescriptor fd, boolean isNoneRemain);

    /** ハンドルを閉じる. delete:ファイルも削除 */
    static native int closeHandle(int handle, boolean delete);

    /** 開いたディスクリプタをハンドルのファイルに付け替える. エラー時負数 */
    static native int attachHandle(ParcelFileDescriptor pfd, int handle);

    /** シーク. 移動後の位置、エラー時負数 */
    static native int seek(FileDescriptor fd, int offset, int flg);
}
