package jp.co.welrirel.android.xmdf;

/**
 * ムービー制御コマンド情報クラス.
 */
public class MovieControlCommandInfo {
}
