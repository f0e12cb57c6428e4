package jp.co.welrirel.android.xmdf;

/**
 * クローズ情報クラス.
 */
public class CloseInfo {
}
