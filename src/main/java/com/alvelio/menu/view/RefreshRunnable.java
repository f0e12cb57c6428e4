/*
 * Runnable posted by RefreshOnConfirmListener that calls applyBookmarks with the listener's saved
 * operation and lists plus the current EBookUtil value.
 */
package com.alvelio.menu.view;

import jp.co.welrirel.util.EBookUtil;

class RefreshRunnable implements Runnable {

    final RefreshOnConfirmListener listener;

    RefreshRunnable(RefreshOnConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        RefreshOnConfirmListener confirm = this.listener;
        confirm.outer.applyBookmarks(confirm.operation, confirm.beforeList, confirm.afterList, EBookUtil.getValueInt());
    }
}
