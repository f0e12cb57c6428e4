package jp.co.welrirel.android.xmdf;

/**
 * 文書設定情報クラス.
 */
public class BookConfig {
    /** 文字サイズ変更可否 */
    public boolean fontSizeAvailable;
}
