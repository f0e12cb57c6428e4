/*
 * Mutable bean for a position in a book as the engine sees it, filled through setters and read
 * back through getters. PageController.jumpToBookMark takes one, and BookOpenInfo.setBookmark
 * attaches one to an open request. All fields start at zero or null, so a new instance describes a
 * position with every field zero.
 */
package jp.co.welrirel.android.xmdf;

/**
 * しおり情報クラス（XMDFエンジン上の位置）.
 */
public class BookMark {
    private long flowID;
    private long charID;
    private int blockNo;
    private long offset;
    private long flowIndex;
    private String contentsName;
    /**
     * The two section values are short. Passing an int expression to their setters needs an
     * explicit cast, and the cast keeps only the low 16 bits.
     */
    private short secClippingOffset;
    private short secDirStartPos;
    private int wordID;
    private String wordString;

    public long getFlowID() {
        return flowID;
    }

    public void setFlowID(long flowID) {
        this.flowID = flowID;
    }

    public long getCharID() {
        return charID;
    }

    public void setCharID(long charID) {
        this.charID = charID;
    }

    public int getBlockNo() {
        return blockNo;
    }

    public void setBlockNo(int blockNo) {
        this.blockNo = blockNo;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public long getFlowIndex() {
        return flowIndex;
    }

    public void setFlowIndex(long flowIndex) {
        this.flowIndex = flowIndex;
    }

    public String getContentsName() {
        return contentsName;
    }

    public void setContentsName(String contentsName) {
        this.contentsName = contentsName;
    }

    public short getSecClippingOffset() {
        return secClippingOffset;
    }

    public void setSecClippingOffset(short secClippingOffset) {
        this.secClippingOffset = secClippingOffset;
    }

    public short getSecDirStartPos() {
        return secDirStartPos;
    }

    public void setSecDirStartPos(short secDirStartPos) {
        this.secDirStartPos = secDirStartPos;
    }

    public int getWordID() {
        return wordID;
    }

    public void setWordID(int wordID) {
        this.wordID = wordID;
    }

    /**
     * wordString has a getter but no setter, so through this class it stays null.
     */
    public String getWordString() {
        return wordString;
    }
}
