/*
 * Holds one progressive-download result as an error code, an HTTP status and detail text, with
 * plain accessors and three constructors. The two shorter constructors fill in PDL_NO_ERROR,
 * status 200 and an empty string for anything not given.
 */
package jp.co.welrirel.android.xmdf.depend.progressive;

public class ProgressiveDLErrorInfo {

    // ネイティブメソッドより取得したエラーコード
    private long errorCode;

    // ネイティブメソッドより取得したHttpステータス
    private int httpStatus;

    // ネイティブメソッドより取得したエラー詳細情報
    private String errorDetailInfo;

    public String getErrorDetailInfo() {
        return errorDetailInfo;
    }

    public void setErrorDetailInfo(String errorDetailInfo) {
        this.errorDetailInfo = errorDetailInfo;
    }

    public long getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(long errorCode) {
        this.errorCode = errorCode;
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    public void setHttpStatus(int httpStatus) {
        this.httpStatus = httpStatus;
    }

    /**
     * コンストラクタ(デフォルト)
     */
    public ProgressiveDLErrorInfo() {
        errorCode = ProgressiveDLErrorCode.PDL_NO_ERROR;
        // The status constant is a long, so it is cast to int; 200 fits without loss.
        httpStatus = (int) ProgressiveDLErrorCode.PDL_HTTP_STATUS_OK;
        errorDetailInfo = "";
    }

    /**
     * コンストラクタ(エラーコードのみ指定)
     */
    public ProgressiveDLErrorInfo(long errorCode) {
        // An error built from a code alone still reports HTTP 200 and empty detail text.
        httpStatus = (int) ProgressiveDLErrorCode.PDL_HTTP_STATUS_OK;
        errorDetailInfo = "";
        this.errorCode = errorCode;
    }

    /**
     * コンストラクタ
     */
    public ProgressiveDLErrorInfo(long errCode, int httpStatus, String errorDetailInfo) {
        // Stores the arguments as given, so a null detail stays null, unlike in the other two
        // constructors.
        this.errorCode = errCode;
        this.httpStatus = httpStatus;
        this.errorDetailInfo = errorDetailInfo;
    }
}
