package jp.co.welrirel.android.xmdf;

/**
 * 振動要求情報クラス.
 */
public class VibrationRequestInfo {
}
