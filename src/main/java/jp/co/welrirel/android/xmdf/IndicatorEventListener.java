/*
 * Single callback that carries the whole indicator state: progress percent, current and total cell
 * numbers, page-turn and border status, current and paired region geometry with link data, and
 * four direction flags.
 */
package jp.co.welrirel.android.xmdf;

/**
 * インジケータ通知リスナ.
 */
public interface IndicatorEventListener {
    void updateIndicator(long percent, long curCellNum, long allCellNum, int turnPageStatus, int borderStatus,
            short prevFlowKind, short nextFlowKind, int curLeft, int curTop, int curWidth, int curHeight,
            boolean isSpread, int curRGB, int curExpression, int curLinkViewId, String curLinkURL, int pairRGB,
            int pairExpression, int pairLinkViewId, String pairLinkURL, boolean upFlg, boolean downFlg,
            boolean rightFlg, boolean leftFlg);
}
