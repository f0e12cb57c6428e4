/*
 * Parameter bundle for opening a book. The caller fills in file names, an optional starting
 * BookMark, font settings, the Canvas and Rect to draw into, and numeric layout limits. Only
 * password and binding can be read back here; the other fields have setters and no getters.
 */
package jp.co.welrirel.android.xmdf;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * 文書オープン情報クラス.
 */
public class BookOpenInfo {
    private String bookFileName;
    private String password;
    /**
     * The reference is stored, not a copy, so later setter calls on the same BookMark change what
     * this object holds.
     */
    private BookMark bookmark;
    private FontInfo fontInfo;
    /**
     * The Canvas and Rect are also held by reference, so changes made to them after setting are
     * seen through this object.
     */
    private Canvas drawOutput;
    private Rect windowRect;
    private String rootFileName;
    private int openKind;
    private int binding;
    /**
     * Each min/max pair is stored field by field with no range check, so a minimum above its
     * maximum is kept as given.
     */
    private int minDefaultFontSize;
    private int maxDefaultFontSize;
    private int columnMinChar;
    private int columnMaxChar;
    private int threadInterval;
    private String udtFileName;
    /**
     * The file name and its flag are independent fields; setting one does not change the other.
     */
    private boolean useUdtFile;
    private long archiveHeap;
    /**
     * dpi is stored unvalidated; zero or a negative value is kept as is.
     */
    private int dpi;

    public void setBookFileName(String bookFileName) {
        this.bookFileName = bookFileName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setBookmark(BookMark bookmark) {
        this.bookmark = bookmark;
    }

    public void setFontInfo(FontInfo fontInfo) {
        this.fontInfo = fontInfo;
    }

    public void setDrawOutput(Canvas drawOutput) {
        this.drawOutput = drawOutput;
    }

    public void setWindowRect(Rect windowRect) {
        this.windowRect = windowRect;
    }

    public void setRootFileName(String rootFileName) {
        this.rootFileName = rootFileName;
    }

    public void setOpenKind(int openKind) {
        this.openKind = openKind;
    }

    public int getBinding() {
        return binding;
    }

    public void setBinding(int binding) {
        this.binding = binding;
    }

    public void setMinDefaultFontSize(int minDefaultFontSize) {
        this.minDefaultFontSize = minDefaultFontSize;
    }

    public void setMaxDefaultFontSize(int maxDefaultFontSize) {
        this.maxDefaultFontSize = maxDefaultFontSize;
    }

    public void setColumnMinChar(int columnMinChar) {
        this.columnMinChar = columnMinChar;
    }

    public void setColumnMaxChar(int columnMaxChar) {
        this.columnMaxChar = columnMaxChar;
    }

    public void setThreadInterval(int threadInterval) {
        this.threadInterval = threadInterval;
    }

    public void setUdtFileName(String udtFileName) {
        this.udtFileName = udtFileName;
    }

    public void setUseUdtFile(boolean useUdtFile) {
        this.useUdtFile = useUdtFile;
    }

    public void setDpi(int dpi) {
        this.dpi = dpi;
    }

    public void setArchiveHeap(long archiveHeap) {
        this.archiveHeap = archiveHeap;
    }
}
