/*
 * Describes one batch of search results. The constructor fixes the search count and the
 * previous-direction flag, while the hit count, continue flag and result array have no setters
 * here and keep their defaults of zero, false and null.
 */
package jp.co.welrirel.android.xmdf;

/**
 * 検索結果一覧情報クラス.
 */
public class SearchResultListInfo {
    private int searchNum;
    private boolean isPrev;
    private int hitDataNum;
    private boolean continueFlg;
    private SearchResultData[] searchResultData;

    public SearchResultListInfo(int searchNum, boolean isPrev) {
        this.searchNum = searchNum;
        this.isPrev = isPrev;
    }

    public int getSearchNum() {
        return searchNum;
    }

    public boolean getIsPrev() {
        return isPrev;
    }

    public int getHitDataNum() {
        return hitDataNum;
    }

    public boolean getContinueFlg() {
        return continueFlg;
    }

    /**
     * Returns null while the array is unassigned, so callers check before iterating.
     */
    public SearchResultData[] getSearchResultData() {
        return searchResultData;
    }
}
