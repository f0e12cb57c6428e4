package jp.co.welrirel.android.xmdf;

/**
 * スクロール状態変化リスナ.
 */
public interface ScrollUpdateListener {
}
