package jp.co.welrirel.android.xmdf;

/**
 * サウンド操作インタフェース.
 */
public interface SoundController {
}
