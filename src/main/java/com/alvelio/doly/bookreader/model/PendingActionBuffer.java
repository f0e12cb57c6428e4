/*
 * Collects actions whose id is on a fixed allow-list, then hands them to a RemoteActionInvoker's
 * queue in the order they were added. add silently drops any other id. flushTo enqueues every held
 * entry and then empties the buffer, while clear discards the entries without sending them. All
 * three methods are synchronized on the buffer, so an add from another thread cannot interleave
 * with a flush.
 */
package com.alvelio.doly.bookreader.model;

import com.alvelio.doly.dataservice.entities.BaseEntity;

import java.util.ArrayList;

/**
 * 保持可能なActionを溜めておき、RemoteActionInvokerへflushする為のバッファ。
 */
public class PendingActionBuffer {
    /**
     * Only these two ids are kept; add ignores every other id.
     */
    private static final int[] ALLOWED_ACTION_IDS = new int[]{
            1007,
            90001};

    private static class PendingAction {
        int actionId;
        BaseEntity entity;
        String blockId;
    }

    private ArrayList<PendingAction> pendingActions = new ArrayList<PendingAction>();

    /**
     * 保持可能なActionかどうかを判定する。
     *
     * @param actionId Action Id
     * @return 保持可能な場合、{@code true}
     */
    private boolean isAllowedAction(int actionId) {
        // A linear scan of the allow-list. Example: 1007 returns true and 1008 returns false.
        for (int supportedActionId : ALLOWED_ACTION_IDS) {
            if (actionId == supportedActionId) return true;
        }
        return false;
    }

    /**
     * Actionを追加する。保持可能なActionでない場合は何もしない。
     *
     * @param actionId 追加するAction
     * @param entity   Actionに該当するEntity
     * @param blockId  Actionに該当するBlockId
     */
    public synchronized void add(int actionId, BaseEntity entity, String blockId) {
        if (isAllowedAction(actionId) == false) return;

        PendingAction pending = new PendingAction();
        pending.actionId = actionId;
        pending.entity = entity;
        pending.blockId = blockId;
        pendingActions.add(pending);
    }

    public synchronized void clear() {
        pendingActions.clear();
    }

    /**
     * バッファの内容を指定したRemoteActionInvokerにflushする。
     *
     * @param target flush先のActionInvoker
     */
    public synchronized void flushTo(RemoteActionInvoker target) {
        // Entries go out in insertion order and the list is emptied afterwards. The lock is held
        // while enqueueAction runs, so concurrent adds wait until the flush ends.
        for (PendingAction pendingAction : pendingActions) {
            target.enqueueAction(pendingAction.actionId,
                    pendingAction.entity,
                    pendingAction.blockId);
        }
        pendingActions.clear();

    }
}
