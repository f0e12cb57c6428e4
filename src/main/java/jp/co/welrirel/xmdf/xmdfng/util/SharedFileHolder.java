package jp.co.welrirel.xmdf.xmdfng.util;

import java.io.FileDescriptor;

/**
 * ファイル保持クラス。
 *
 * 保持ファイルクローズと各ファイル削除方法切り替え
 */
class SharedFileHolder {

    /** ファイルパス */
    private String path = null;
    /** ファイルハンドル */
    private int handle = -1;
    /** ファイルディスクリプタ */
    private FileDescriptor fileDescriptor = null;

    /** 独自FileHandle（ディスクリプタ保持用、一時ファイル開放用）*/
    private ObfuscatedFileHandle fileHandle = null;

    /**
     * コンストラクタ。
     */
    public SharedFileHolder() {
    }

    /**
     * ファイルを閉じる。
     *
     * ファイル開放は以下の順序で行う。<br>
     * 　　１．保持FileHandleでClose<br>
     * 　　２．ハンドルでClose（完全削除）<br>
     */
    public void close() {

        //ObfuscatedFileHandleが存在する場合
        // 完全削除 で閉じる
        if (fileHandle != null) {

            //独自ハンドル解放
            fileHandle.close(false);

            //ハンドルを閉じる
            ObfuscatedFileHandle.closeHandle(
                getHandle(),
                true
            );

            //削除。
            fileHandle = null;
        }
    }

    /**
     * パス取得.
     *
     * @return String
     */
    public String getPath() {
        return path;
    }

    /**
     * ハンドル取得.
     *
     * @return int
     */
    public int getHandle() {
        // Defaults to -1. Because the key's top bit is always clear, -1 XOR key stays negative, so
        // closeHandle returns RESULT_ERROR for an unset handle.
        return handle;
    }

    /**
     * ファイルディスクリプタ取得.
     *
     * @return FileDescriptor
     */
    public FileDescriptor getFileDescriptor() {
        return fileDescriptor;
    }

    /**
     * ファイルハンドル取得.
     *
     * @return ObfuscatedFileHandle
     */
    public ObfuscatedFileHandle getFileHandle() {
        return fileHandle;
    }

    /* Set */
    /**
     * パスを設定する。
     * @param path パス
     */
    public void setPath(String path) {
        this.path = path;
    }
    /**
     * ハンドルを設定する。
     * @param handle ハンドル
     */
    public void setHandle(int handle) {
        this.handle = handle;
    }
    /**
     * ファイルディスクリプタを設定する。
     * @param fileDescriptor ファイルディスクリプタ
     */
    public void setFileDescriptor(FileDescriptor fileDescriptor) {
        // close does not touch this descriptor. Only the file handle and the handle are released.
        this.fileDescriptor = fileDescriptor;
    }
    /**
     * ファイルハンドルを設定する。
     * @param fileHandle ファイルハンドル
     */
    public void setFileHandle(ObfuscatedFileHandle fileHandle) {
        // close releases anything only while this is non-null. It is set to null afterwards, so a
        // second close does nothing.
        this.fileHandle = fileHandle;
    }
}
