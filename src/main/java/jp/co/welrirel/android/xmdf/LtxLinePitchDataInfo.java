/*
 * Groups an array of line pitch size ranges with an index and a minimum and maximum rate, all
 * fixed at construction. The array is not copied.
 */
package jp.co.welrirel.android.xmdf;

/**
 * 行ピッチ情報クラス.
 */
public class LtxLinePitchDataInfo {
    private LtxLinePitchSizeInfo[] sizeInfo;
    private int index;
    private int minRate;
    private int maxRate;

    public LtxLinePitchDataInfo(LtxLinePitchSizeInfo[] sizeInfo, int index, int minRate, int maxRate) {
        this.sizeInfo = sizeInfo;
        this.index = index;
        this.minRate = minRate;
        this.maxRate = maxRate;
    }
}
