package jp.co.welrirel.xmdf.xmdfng.ui.view;

/**
 * 定数定義クラス。
 */
public final class ViewConstants {
}
