package jp.co.welrirel.android.xmdf;

/**
 * サウンド制御コマンド情報クラス.
 */
public class SoundControlCommandInfo {
}
