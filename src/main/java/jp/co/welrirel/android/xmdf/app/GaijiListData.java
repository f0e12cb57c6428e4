/*
 * Mutable data for one list item: result text, file name, flow ID, block number, a table number,
 * an added ID and a head-item flag. The table number and added ID have setters but no getters
 * here, and the head flag's getter uses the boolean is-prefix.
 */
package jp.co.welrirel.android.xmdf.app;

/**
 * 外字リストアイテムのデータクラス.
 */
public class GaijiListData {
    /**
     * The string fields stay null until their setters run, and the numbers and the flag start at
     * zero and false.
     */
    private String resultString;
    private String fileName;
    private long flowID;
    private int blockNo;
    private int tableNum;
    private int addId;
    private boolean isHeadItem;

    public String getResultString() {
        return resultString;
    }

    public void setResultString(String resultString) {
        this.resultString = resultString;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFlowID() {
        return flowID;
    }

    public void setFlowID(long flowID) {
        this.flowID = flowID;
    }

    public int getBlockNo() {
        return blockNo;
    }

    public void setBlockNo(int blockNo) {
        this.blockNo = blockNo;
    }

    public void setTableNum(int tableNum) {
        this.tableNum = tableNum;
    }

    public void setAddId(int addId) {
        this.addId = addId;
    }

    public boolean isHeadItem() {
        return isHeadItem;
    }

    public void setIsHeadItem(boolean isHeadItem) {
        this.isHeadItem = isHeadItem;
    }
}
