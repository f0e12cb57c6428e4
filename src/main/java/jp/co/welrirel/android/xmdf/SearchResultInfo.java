/*
 * Carries a draw type, a search word and a table name given at construction. Only the search word
 * can be replaced afterwards, through its setter.
 */
package jp.co.welrirel.android.xmdf;

/**
 * 検索結果オープン情報クラス.
 */
public class SearchResultInfo {
    private int searchDrawType;
    private String searchWord;
    private String tableName;

    public SearchResultInfo(int searchDrawType, String searchWord, String tableName) {
        this.searchDrawType = searchDrawType;
        this.searchWord = searchWord;
        this.tableName = tableName;
    }

    public int getSearchDrawType() {
        return searchDrawType;
    }

    public String getSearchWord() {
        return searchWord;
    }

    /**
     * This is the only setter, so the draw type and table name stay as constructed while the word
     * can change.
     */
    public void setSearchWord(String searchWord) {
        this.searchWord = searchWord;
    }
}
