/*
 * Gives indexed access to page IDs and table names. The group count is the length of the
 * table-name array, so it is zero while that array is empty.
 */
package jp.co.welrirel.android.xmdf;

/**
 * 簡易書籍情報クラス.
 */
public class SimpleBookInfo {
    private long[] pageID = new long[0];
    private boolean searchAllFlag;
    private String[] tableName = new String[0];

    /**
     * The short index is widened to int, and any index outside the array, including a negative
     * one, throws ArrayIndexOutOfBoundsException.
     */
    public long getPageID(short index) {
        return pageID[index];
    }

    public boolean getSearchAllFlag() {
        return searchAllFlag;
    }

    public int getGroupNum() {
        return tableName.length;
    }

    public String getTableName(short index) {
        return tableName[index];
    }
}
