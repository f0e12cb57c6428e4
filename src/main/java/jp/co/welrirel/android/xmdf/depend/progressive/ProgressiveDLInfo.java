/*
 * Carries downloaded bytes together with the same error code, HTTP status and detail fields as
 * ProgressiveDLErrorInfo, through plain getters, setters and two constructors.
 */
package jp.co.welrirel.android.xmdf.depend.progressive;

/**
 * プログレッシブダウンロードのクラス
 */

public class ProgressiveDLInfo {

    // 取得したダウンロードデータ
    private byte[] downloadBuffer;

    // ネイティブメソッドより取得したエラーコード
    private long errorCode;

    // ネイティブメソッドより取得したHttpステータス
    private int httpStatus;

    // ネイティブメソッドより取得したエラー詳細情報
    private String errorDetailInfo;

    /**
     * 取得したダウンロードデータを返す
     *
     */
    public byte[] getDownloadData() {
        // Returns the stored array itself, not a copy, so writing into it changes this object's
        // data.
        return downloadBuffer;
    }

    /**
     * ダウンロードデータを指定
     *
     */
    public void setDownloadData(byte[] downloadData) {
        this.downloadBuffer = downloadData;
    }

    /**
     * ネイティブメソッドより取得したエラーコードを返す
     *
     */
    public long getErrorCode() {
        return errorCode;
    }

    /**
     * エラーコードを指定
     *
     */
    public void setErrorCode(long errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * ネイティブメソッドより取得したエラー詳細情報を返す
     *
     */
    public String getErrorDetailInfo() {
        return errorDetailInfo;
    }

    /**
     * ネイティブメソッドより取得したエラー詳細情報を指定
     *
     */
    public void setErrorDetailInfo(String errorDetailInfo) {
        this.errorDetailInfo = errorDetailInfo;
    }

    /**
     * ネイティブメソッドより取得したHttpステータスを返す
     *
     */
    public int getHttpStatus() {
        return httpStatus;
    }

    /**
     * ネイティブメソッドより取得したHttpステータスを指定
     *
     */
    public void setHttpStatus(int httpStatus) {
        this.httpStatus = httpStatus;
    }

    /**
     * コンストラクタ(デフォルト)
     *
     */
    public ProgressiveDLInfo() {
        // The defaults equal PDL_NO_ERROR and PDL_HTTP_STATUS_OK by value but are written as
        // literals. Both the buffer and the detail text start as null, not the empty string
        // ProgressiveDLErrorInfo uses, so readers must allow for null.
        super();
        downloadBuffer = null;
        errorCode = 0;
        httpStatus = 200;
        errorDetailInfo = null;
    }

    /**
     * コンストラクタ
     *
     */
    public ProgressiveDLInfo(byte[] data, long errorCode, int httpStatus, String errorDetailInfo) {
        // Keeps the given array and strings as references, without checking or copying them.
        this.downloadBuffer = data;
        this.errorCode = errorCode;
        this.httpStatus = httpStatus;
        this.errorDetailInfo = errorDetailInfo;
    }
}
