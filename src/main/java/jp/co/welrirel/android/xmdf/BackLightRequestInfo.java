package jp.co.welrirel.android.xmdf;

/**
 * バックライト要求情報クラス.
 */
public class BackLightRequestInfo {
}
