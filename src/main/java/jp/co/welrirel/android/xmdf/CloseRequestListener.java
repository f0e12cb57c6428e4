package jp.co.welrirel.android.xmdf;

/**
 * 文書クローズ要求リスナ.
 */
public interface CloseRequestListener {
}
