/*
 * Holds one search hit that cannot be changed after construction: the result text plus the flow
 * ID, character ID and block number passed to the constructor, read back through getters.
 */
package jp.co.welrirel.android.xmdf;

/**
 * 検索結果データクラス.
 */
public class SearchResultData {
    private String resultString;
    private long flowID;
    private long charID;
    private int blockNo;

    public SearchResultData(String resultString, long flowID, long charID, int blockNo) {
        this.resultString = resultString;
        this.flowID = flowID;
        this.charID = charID;
        this.blockNo = blockNo;
    }

    public String getResultString() {
        return resultString;
    }

    public long getFlowID() {
        return flowID;
    }

    public long getCharID() {
        return charID;
    }

    public int getBlockNo() {
        return blockNo;
    }
}
