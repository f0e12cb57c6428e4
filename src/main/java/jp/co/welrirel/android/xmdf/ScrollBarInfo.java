package jp.co.welrirel.android.xmdf;

/**
 * スクロールバー情報クラス.
 */
public class ScrollBarInfo {
}
