package jp.co.welrirel.android.xmdf;

/**
 * 文字サイズ情報クラス.
 */
public class LtxFontSizeDataInfo {
}
