/*
 * Single shared holder for one request that waits for a scrapbook choice. Each set method
 * overwrites the trigger and keeps exactly one payload while clearing the other, so the add info
 * and the move list are never both non-null. getPageCount reads whichever payload is set. The
 * fields are not synchronized.
 */
package jp.co.welrirel.android.xmdf.scrap;

import java.util.List;

/**
 * RequestTriggerクラス
 * スクラップブック選択待ちの間、選択後に実行する要求を保持する。
 * 要求の種類は DefineScrap.SCRAPBOOK_REQUEST_TRIGGER_* の値。
 */
public class RequestTrigger {
    private static final RequestTrigger instance = new RequestTrigger();

    /**
     * Starts at the NONE trigger with no payload.
     */
    private int requestTrigger = DefineScrap.SCRAPBOOK_REQUEST_TRIGGER_NONE;
    private AddScrapPageInfo addScrapPageInfo = null;
    private List<MoveScrapPageDetailInfo> pendingMoveList = null;

    public static RequestTrigger getInstance() {
        return instance;
    }

    /**
     * ページ追加の要求を保持する.
     */
    public void setPendingRequest(AddScrapPageInfo info, int trigger) {
        requestTrigger = trigger;
        addScrapPageInfo = info;
        pendingMoveList = null;
    }

    /**
     * 選択ページ（移動・コピー対象）の要求を保持する.
     */
    public void request(List<MoveScrapPageDetailInfo> pages, int trigger, int pageSelectMode) {
        requestTrigger = trigger;
        addScrapPageInfo = null;
        // The list is kept by reference, so later changes the caller makes to it show through
        // here.
        pendingMoveList = pages;
    }

    public int getRequestTrigger() {
        return requestTrigger;
    }

    public AddScrapPageInfo getAddScrapPageInfo() {
        return addScrapPageInfo;
    }

    public List<MoveScrapPageDetailInfo> getPendingMoveList() {
        return pendingMoveList;
    }

    /**
     * 保持している要求のページ数.
     */
    public int getPageCount() {
        // Example: a move list of 4 pages gives 4, add info alone gives its detail count, and
        // neither gives 0.
        if (pendingMoveList != null) {
            return pendingMoveList.size();
        }
        if (addScrapPageInfo != null) {
            return addScrapPageInfo.getDetailInfoListCount();
        }
        return 0;
    }
}
