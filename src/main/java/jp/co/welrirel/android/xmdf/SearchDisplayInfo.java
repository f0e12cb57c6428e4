/*
 * Holds search-screen display values that are read only through getters. No setter or constructor
 * is shown, so the fields keep their defaults (zero, false, a null string and the empty arrays
 * below) unless something else sets them.
 */
package jp.co.welrirel.android.xmdf;

/**
 * 検索画面表示情報クラス.
 */
public class SearchDisplayInfo {
    private short inputRegionNum;
    private long flowID;
    private short searchType;
    private String inputString;
    /**
     * The four edit-box coordinate arrays, the table names and the input types start as
     * zero-length arrays, so their getters return an empty array rather than null and a loop over
     * them runs zero times.
     */
    private int[] editBoxStartXList = new int[0];
    private int[] editBoxStartYList = new int[0];
    private int[] editBoxEndXList = new int[0];
    private int[] editBoxEndYList = new int[0];
    private String[] tableNameList = new String[0];
    private short[] inputTypeList = new short[0];
    private boolean isDrawnSearchPageEnd;

    public short getInputRegionNum() {
        return inputRegionNum;
    }

    public long getFlowID() {
        return flowID;
    }

    public short getSearchType() {
        return searchType;
    }

    public String getInputString() {
        return inputString;
    }

    /**
     * Each array getter returns the field itself, not a copy, so writes by a caller change this
     * object's data.
     */
    public int[] getEditBoxStartXList() {
        return editBoxStartXList;
    }

    public int[] getEditBoxStartYList() {
        return editBoxStartYList;
    }

    public int[] getEditBoxEndXList() {
        return editBoxEndXList;
    }

    public int[] getEditBoxEndYList() {
        return editBoxEndYList;
    }

    public String[] getTableNameList() {
        return tableNameList;
    }

    public short[] getInputTypeList() {
        return inputTypeList;
    }

    public boolean getIsDrawnSearchPageEnd() {
        return isDrawnSearchPageEnd;
    }
}
