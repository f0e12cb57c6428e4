/*
 * Full-text search hits are kept as parallel arrays that start empty, so a new instance reports
 * zero hits.
 */
package jp.co.welrirel.android.xmdf;

/**
 * 全文検索結果一覧情報クラス.
 */
public class SearchAllListInfo {
    private String[] hitDataResultString = new String[0];
    private long[] flowID = new long[0];
    private int[] blockNo = new int[0];

    public int getHitCount() {
        return hitDataResultString.length;
    }

    /**
     * index must be from 0 up to getHitCount() - 1; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getHitDataResultString(int index) {
        return hitDataResultString[index];
    }

    /**
     * These getters return the internal arrays themselves, so writes by a caller change this
     * object.
     */
    public long[] getFlowID() {
        return flowID;
    }

    public int[] getBlockNo() {
        return blockNo;
    }
}
