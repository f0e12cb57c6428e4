/*
 * Holder for one itemset row. Its private fields are set one at a time, and this class has no
 * getters for them. Unset fields keep Java defaults: 0 for ints and null for strings.
 */
package jp.co.welrirel.android.xmdf;

/**
 * 本棚のアイテム（itemsetテーブルの1行）.
 */
public class BookItem {
    private int plateID;
    private int itemNo;
    private int itemKind;
    private String itemRoot;
    private String flowId;
    private int spreadFlag;
    private String linkEvent;
    /**
     * itemRect and itemClickmap are kept as raw strings; no parsing or validation happens when
     * they are set.
     */
    private String itemRect;
    private String itemClickmap;

    public void setPlateID(int plateID) {
        this.plateID = plateID;
    }

    public void setItemNo(int itemNo) {
        this.itemNo = itemNo;
    }

    public void setItemKind(int itemKind) {
        this.itemKind = itemKind;
    }

    public void setItemRoot(String itemRoot) {
        this.itemRoot = itemRoot;
    }

    public void setFlowId(String flowId) {
        this.flowId = flowId;
    }

    /**
     * spreadFlag is an int, not a boolean, so any value is stored unchecked.
     */
    public void setSpreadFlag(int spreadFlag) {
        this.spreadFlag = spreadFlag;
    }

    public void setLinkEvent(String linkEvent) {
        this.linkEvent = linkEvent;
    }

    public void setItemRect(String itemRect) {
        this.itemRect = itemRect;
    }

    public void setItemClickmap(String itemClickmap) {
        this.itemClickmap = itemClickmap;
    }
}
