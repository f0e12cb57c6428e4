package jp.co.welrirel.android.xmdf;

/**
 * キーの状態変化通知リスナ.
 */
public interface KeyControlListener {
}
