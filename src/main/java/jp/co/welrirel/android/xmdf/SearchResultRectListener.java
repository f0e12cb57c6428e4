package jp.co.welrirel.android.xmdf;

/**
 * 検索結果の描画矩形情報を取得するインターフェース
 */
public interface SearchResultRectListener {
    /**
     * 矩形情報を受け取ります.
     * @param info 矩形情報
     */
    public void searchResultRect(SearchResultRectInfo info);
}
