/*
 * Wraps a native temporary-file descriptor and hands out its integer handle masked with a
 * process-wide XOR key, so callers only ever see the masked value. The first constructor call
 * creates the static key; until then the static closeHandle and openZeroDescriptor reject every
 * handle. An instance opens its temp file with openTempFile, after which getHandle and seek work
 * on the held descriptor, and close or finalize release it through NativeFileOps. The static
 * methods unmask a handle with the same key and either close it natively or attach it to a
 * read-only zero-device descriptor for the provider to return.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.security.SecureRandom;

/**
 * 独自FileHandle.
 */
public final class ObfuscatedFileHandle {

    /** フラグ定義：処理結果：成功. */
    public static final int RESULT_OK = 0;
    /** フラグ定義：処理結果：エラー. */
    public static final int RESULT_ERROR = -1;
    /** フラグ定義：処理結果：無効ハンドルエラー. */
    public static final int RESULT_ERROR_INVALID = -99;
    /** フラグ定義：位置指定 開始位置から計算. */
    public static final int SEEK_SET = 0;
    /** フラグ定義：位置指定 現在位置から計算. */
    public static final int SEEK_CUR = 1;
    /** フラグ定義：位置指定 終端から計算. */
    public static final int SEEK_END = 2;

    /** ZERO DEVICE 用のファイルパス */
    private static final String ZERO_DEVICE_PATH = "/dev/zero";
    /** ファイル生成テンプレート */
    private static final String TEMP_NAME_PATTERN = ".tmpXXXXXXXX";
    /** ID共有ContentProvider名 */
    public static final String AUTHORITY
    = "jp.co.welrirel.alvelio.xmdf.xmdfng.util.ulcp";

    /** XOR設定キーなし場合の値 */
    private static final int WRONG_XOR_KEY = 0;

    /** XOR設定キー */
    private static int xorKey = 0;



    /** FileDescriptor */
    private FileDescriptor fileDescriptor = null;

    /**
     * コンストラクタ
     */
    public ObfuscatedFileHandle() {

        //XORキーが設定されていない場合
        if (xorKey == WRONG_XOR_KEY) {
            //XORキーを生成する
            generateKey();
        }
    }

    /**
     * ContentProvider設定用.
     */
    public static final class UlidContract {

        /**
         * The provider expects this prefix followed by one more path segment holding the masked
         * handle.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/xmdfulid");

    };

    /**
     * ハンドルを閉ざす.
     *
     * @param xorHandle ハンドル
     * @return int
     */
    public static int closeHandle(int xorHandle, boolean s) {
        // Key 0 means no instance has been constructed yet. The key is non-negative and getHandle
        // only masks non-negative native handles, so a genuine value unmasks to a non-negative
        // number; e.g. native 5 with key 0x10 is handed out as 0x15, and 0x15 ^ 0x10 gives back 5.
        if (xorKey == WRONG_XOR_KEY
            || (xorHandle ^ xorKey) < 0) {

            //ハンドルが正しくない場合
            // 　⇒エラー
            return RESULT_ERROR;

        } else {

            //ハンドルが正しい場合
            //　⇒ 開放する
            return NativeFileOps.closeHandle(xorHandle ^ xorKey, s);
        }
    }

    /**
     * ZERO DEVICE のディスクリプタを転送用に開く.
     *
     * @param xorHandle ハンドル
     * @return ParcelFileDescriptor
     * @throws FileNotFoundException ファイル無し
     * @throws IllegalArgumentException 不正な入力機械
     */
    public static ParcelFileDescriptor openZeroDescriptor(int xorHandle)
        throws FileNotFoundException, IllegalArgumentException {

        //XOR KEYが設定されてない場合
        if (xorKey == WRONG_XOR_KEY) {


            // No key exists yet, so no handle can have been issued.
            throw new FileNotFoundException("not open");

        } else if ((xorKey ^ xorHandle) < 0) {

            // A negative unmasked value cannot have come from getHandle.
            throw new IllegalArgumentException();

        } else {

            //ハンドルが正しい場合
            //　⇒ 開く
            File f = new File(ZERO_DEVICE_PATH);
            ParcelFileDescriptor pfd = null;
            try {
                // A failure to open the zero device is rethrown as a FileNotFoundException without
                // the original message.
                pfd = ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (FileNotFoundException e) {
                throw new FileNotFoundException();
            }

            //開いたディスクリプタにハンドルを対応付ける
            int result = NativeFileOps.attachHandle(pfd, xorHandle ^ xorKey);
            // A negative native result means the handle could not be attached, and it is reported
            // as a missing file.
            if (result < 0) {
                throw new FileNotFoundException("jni error");
            }
            return pfd;
        }
    }


    /**
     * XORキー生成メソッド.
     */
    private synchronized void generateKey() {
        //キー生成
        SecureRandom rand = new SecureRandom();
        //0以外
        for (int i = 0; i < 5 && xorKey == WRONG_XOR_KEY; i++) {
            // Masking the sign bit keeps the key non-negative, which the sign checks on unmasked
            // handles rely on; up to five draws are made to avoid 0, and a fixed non-zero value is
            // used if all five are 0.
            xorKey = rand.nextInt() & 0x7FFFFFFF;
        }

        //0だった場合
        if (xorKey == WRONG_XOR_KEY) {
            //固定値を設定する。
            xorKey = 0x12345678;
        }
    }

    /**
     * ハンドルを閉ざす。
     *
     * @param isNoneRemain true:データ全削除
     */
    public void close(boolean isNoneRemain) {

        // Clearing the field makes repeated close calls do nothing and makes isClosed report true.
        if (fileDescriptor != null) {
            //実際のクローズ処理
            NativeFileOps.close(fileDescriptor, isNoneRemain);
            fileDescriptor = null;
        }
    }

    /**
     * ハンドルを返す。
     *
     * @throws FileNotFoundException 指定のハンドルのファイルがない
     * @return int
     */
    public int getHandle() throws FileNotFoundException {

        // Requires a successful openTempFile first.
        if (fileDescriptor == null) {

            //初期化されていない場合
            throw new FileNotFoundException("not open");

        } else {

            //ハンドルを取得する
            int handle = NativeFileOps.getHandle(fileDescriptor);

            //jniでエラーが発生した場合
            if (handle < 0) {

                // Negative native results are errors; any other result is masked with the key
                // before it is returned.
                throw new FileNotFoundException("jni error");
            }

            //問題ない場合はハンドルを返す。
            return handle ^ xorKey;
        }
    }

    /**
     * ファイルクローズ．
     *
     * @return boolean
     */
    public boolean isClosed() {
        return (fileDescriptor == null);
    }

    /**
     * ファイルをオープンする。
     *
     * @throws FileNotFoundException オープンに失敗した場合
     * @return FileDescriptor
     */
    public FileDescriptor openTempFile(String rpcDir) throws FileNotFoundException {

        //既に存在する場合
        if (fileDescriptor != null) {

            //クローズする。
            close(false);
        }

        //ディスクリプタを新規作成する。
        fileDescriptor = new FileDescriptor();

        //ファイルをオープンする。
        if (
                0 != NativeFileOps
                    .openTemp(
                       rpcDir + "/" + TEMP_NAME_PATTERN,
                        fileDescriptor))
        {
            //一時ファイルのオープンに失敗した場合。
            fileDescriptor = null;
            // The field is cleared so that a failed open leaves the handle closed instead of
            // holding an unopened descriptor.
            throw new FileNotFoundException("can not open");
        }

        // The caller gets the same descriptor object this handle keeps, so a later close here acts
        // on the object the caller holds.
        return fileDescriptor;
    }

    /**
     * ファイナライザ
     *
     */
    @Override
    public void finalize() {
        // Releases the descriptor with isNoneRemain false if the object is collected while still
        // open.
        if (fileDescriptor != null) {
            this.close(false);
            fileDescriptor = null;
        }
    }

    /**
     * シーク位置の変更
     *
     * @param offset 動かすオフセット
     * @param flg 動かし方のフラグ
     * @return int
     * @throws FileNotFoundException FileNotFound
     * @throws IllegalArgumentException 不正な引数を入力した場合
     */
    public int
        seek(int offset, int flg)
            throws FileNotFoundException, IllegalArgumentException {

        //ディスクリプタが存在しない場合
        if(isClosed()) {
            //エラー（ファイル無し）を返す。
            throw new FileNotFoundException();
        }

        //引数が正しくない場合
        if (offset < 0
             || flg < 0
             || flg > SEEK_END) {

            // Negative offsets are refused for every mode, and flg must be SEEK_SET, SEEK_CUR or
            // SEEK_END (0 to 2).
            throw new IllegalArgumentException();
        }

        //シークを実行
        int ret = NativeFileOps.seek(fileDescriptor, offset, flg);

        //エラーの場合
        if (ret < 0) {

            // A negative native result is reported as a missing file; any other value is returned
            // unchanged.
            throw new FileNotFoundException("jni error");
        }

        return ret;
    }
}
