package jp.co.welrirel.xmdf.xmdfng.ui.view;

/**
 * ページめくり中に隣のページの読み込みを受けるページ表示View
 */
public interface PageDisplayView {

    /**
     * 隣のページを読み込む
     * @param toNext 次ページの場合true、前ページの場合false
     */
    void applyPageLoad(boolean toNext);
}
