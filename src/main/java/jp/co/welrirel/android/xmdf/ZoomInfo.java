/*
 * Mutable zoom settings: flags for fit-image and original-image use, a rate kept as a numerator
 * and a denominator, an x and y position, and a draw-control flag. Only the numerator can be read
 * back in this class, and the other fields have setters only.
 */
package jp.co.welrirel.android.xmdf;

/**
 * ズーム情報クラス.
 */
public class ZoomInfo {
    private boolean useFitImgFlg;
    private boolean useOrgImgFlg;
    /**
     * The rate is held as two ints rather than as a float. For example, numerator 3 with
     * denominator 2 describes one and a half times.
     */
    private int zoomRateNumerator;
    private int zoomRateDenominator;
    private int x;
    private int y;
    private boolean drawCtrlFlg;

    public void setUseFitImgFlg(boolean useFitImgFlg) {
        this.useFitImgFlg = useFitImgFlg;
    }

    public void setUseOrgImgFlg(boolean useOrgImgFlg) {
        this.useOrgImgFlg = useOrgImgFlg;
    }

    public int getZoomRateNumerator() {
        return zoomRateNumerator;
    }

    public void setZoomRateNumerator(int zoomRateNumerator) {
        this.zoomRateNumerator = zoomRateNumerator;
    }

    public void setZoomRateDenominator(int zoomRateDenominator) {
        this.zoomRateDenominator = zoomRateDenominator;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setDrawCtrlFlg(boolean drawCtrlFlg) {
        this.drawCtrlFlg = drawCtrlFlg;
    }
}
