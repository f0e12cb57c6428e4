package jp.co.welrirel.android.xmdf;

/**
 * 余白情報クラス.
 */
public class LtxMarginDataInfo {
}
