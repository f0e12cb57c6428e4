/*
 * Holder for one row of the plateset table. Each field is set through its own setter, and this
 * class offers no way to read it back. Unset ints stay 0 and plateRoot stays null.
 */
package jp.co.welrirel.android.xmdf;

/**
 * 本棚の棚（platesetテーブルの1行）.
 */
public class BookPlate {
    private int ID;
    private int platePageNo;
    private int orientation;
    private String plateRoot;
    /**
     * itemNum is stored as given; nothing here checks it against any list of items.
     */
    private int itemNum;
    private int itemEffectFlag;
    private int spreadFlag;
    /**
     * backColor is a plain int, stored unchanged with no format check.
     */
    private int backColor;

    public void setID(int ID) {
        this.ID = ID;
    }

    public void setPlatePageNo(int platePageNo) {
        this.platePageNo = platePageNo;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setPlateRoot(String plateRoot) {
        this.plateRoot = plateRoot;
    }

    public void setItemNum(int itemNum) {
        this.itemNum = itemNum;
    }

    public void setItemEffectFlag(int itemEffectFlag) {
        this.itemEffectFlag = itemEffectFlag;
    }

    public void setSpreadFlag(int spreadFlag) {
        this.spreadFlag = spreadFlag;
    }

    public void setBackColor(int backColor) {
        this.backColor = backColor;
    }
}
