/*
 * Dialog click listener that, on any button, clears the EBookUtil flags and posts a
 * RefreshRunnable to the view's main-looper handler. The runnable carries the operation id and
 * both bookmark lists this listener was built with.
 */
package com.alvelio.menu.view;

import android.content.DialogInterface;

import jp.co.welrirel.util.EBookUtil;

import java.util.ArrayList;

class RefreshOnConfirmListener implements DialogInterface.OnClickListener {

    final ScrapThumbnailListView outer;

    final int operation;

    final ArrayList beforeList;

    final ArrayList afterList;

    RefreshOnConfirmListener(ScrapThumbnailListView outer, int operation, ArrayList beforeList, ArrayList afterList) {
        this.outer = outer;
        this.operation = operation;
        this.beforeList = beforeList;
        this.afterList = afterList;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EBookUtil.resetFlags();
        outer.mainHandler.post(new RefreshRunnable(this));
    }
}
