/*
 * Holds a character pitch array and an index, both set only by the constructor; the array is kept
 * by reference.
 */
package jp.co.welrirel.android.xmdf;

/**
 * 文字ピッチ情報クラス.
 */
public class LtxCharPitchDataInfo {
    private int[] charPitch;
    private int index;

    public LtxCharPitchDataInfo(int[] charPitch, int index) {
        this.charPitch = charPitch;
        this.index = index;
    }
}
