package jp.co.welrirel.android.xmdf;

/**
 * メディアの状態通知リスナ.
 */
public interface MediaUpdateListener {
}
