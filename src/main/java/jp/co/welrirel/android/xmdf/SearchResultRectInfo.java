/*
 * Pairs a search hit count with the array of hit rectangles; SearchResultRectListener receives it.
 */
package jp.co.welrirel.android.xmdf;

public class SearchResultRectInfo {
    private long hitNum;

    private SearchResultRectData[] hitRectList;

    public SearchResultRectInfo(long num, SearchResultRectData[] data) {
        // Checks the count against 0..0xFFFFFFFF through ArgumentCheck; the array is kept as
        // passed, not copied.
        ArgumentCheck.getInstance().check(0L, 0xFFFFFFFFL, num);
        hitNum = num;
        hitRectList = data;
    }

    /**
     * 検索ヒット数を取得します.
     *
     * @return 検索ヒット数
     */
    public long getHitNum() {
        return hitNum;

    }

    /**
     * 矩形情報の一覧を取得します.
     *
     * @return 矩形情報の一覧
     */
    public SearchResultRectData[] getHitRectList() {
        return hitRectList;
    }
}
