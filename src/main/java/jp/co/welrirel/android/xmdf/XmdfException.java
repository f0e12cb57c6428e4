/*
 * Unchecked exception that carries an engine error code. The message is built from that code, so a
 * log line shows it even when getCode() is never called.
 */
package jp.co.welrirel.android.xmdf;

/**
 * XMDFエンジンのエラーを表す例外クラス.
 */
public class XmdfException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /** エラーコード */
    private final int code;

    /**
     * コンストラクタ
     * @param code エラーコード
     */
    public XmdfException(int code) {
        // Example: code -5 gives the message "XmdfException code:-5".
        super("XmdfException code:" + code);
        this.code = code;
    }

    /**
     * エラーコードを取得する
     * @return エラーコード
     */
    public int getCode() {
        return code;
    }
}
