/*
 * Pairs a font size range with a line pitch range. All four ints are fixed at construction, with
 * no check that each minimum is at most its maximum.
 */
package jp.co.welrirel.android.xmdf;

/**
 * 行ピッチサイズ情報クラス.
 */
public class LtxLinePitchSizeInfo {
    private int minFontSize;
    private int maxFontSize;
    private int minLinePitch;
    private int maxLinePitch;

    public LtxLinePitchSizeInfo(int minFontSize, int maxFontSize, int minLinePitch, int maxLinePitch) {
        this.minFontSize = minFontSize;
        this.maxFontSize = maxFontSize;
        this.minLinePitch = minLinePitch;
        this.maxLinePitch = maxLinePitch;
    }
}
