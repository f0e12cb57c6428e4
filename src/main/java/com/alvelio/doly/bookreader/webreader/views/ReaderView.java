/*
 * Contract for the views WebReaderActivity swaps: each one receives the Activity and reports a
 * fixed id, which switchView compares.
 */
package com.alvelio.doly.bookreader.webreader.views;

import com.alvelio.doly.bookreader.webreader.WebReaderActivity;

/**
 * WebReaderに表示するViewのInterface ActivityはactivityとviewのViewIdを設定する
 *
 */
public interface ReaderView {

    /** ReaderViewであればつけるべきViewId */
    int VIEW_ID_WEB = 1;
    int VIEW_ID_LOADING = 2;
    int VIEW_ID_ERROR = 3;

    /**Activity設定*/
    void setActivity(WebReaderActivity activity);
    /** WebReaderViewId取得*/
    int getViewId();

}
