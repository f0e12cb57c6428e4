/*
 * Hosts one full-screen FrameLayout that shows a single ReaderView at a time: a WebReaderView
 * built once per Activity, or a freshly inflated LoadingView or ErrorView. handleIntent runs from
 * both onCreate and onNewIntent. It creates the web view on first use and loads the EXTRA_URL
 * page. The web view's clients then call back into showLoading, showError, switchView,
 * openExternalUrl and requestClose as the page progresses. container, webView and currentView are
 * shared state set in onCreate and cleared in onDestroy, so switchView needs container to be
 * assigned first.
 */
package com.alvelio.doly.bookreader.webreader;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alvelio.doly.bookreader.webreader.views.ErrorView;
import com.alvelio.doly.bookreader.webreader.views.LoadingView;
import com.alvelio.doly.bookreader.webreader.views.ReaderView;
import com.alvelio.doly.bookreader.webreader.views.WebReaderView;
import com.alvelio.doly.dataservice.log.Logger;

import res.R;

/**
 * WebView リーダー Activity
 *
 */
public class WebReaderActivity extends Activity {

    /** Activity開始用Intent EXTRA:web表示URL */
    public static final String EXTRA_URL = "url";

    private static final Logger.Java LOGGER = Logger.createJavaLogger("webreader.WebReaderActivity");

    /**
     * Host for the single visible ReaderView; assigned in onCreate and nulled in onDestroy.
     */
    FrameLayout container;
    private WebReaderView webView;
    /**
     * The ReaderView attached to container; switchView compares its id with the incoming view's id
     * to skip a swap between views of the same kind.
     */
    ReaderView currentView;

    /**
     * Activity終了
     */
    private void finishActivity() {
        finish();
    }

    /**
     * 表示するViewを生成、Activity開始時のIntentより表示するコンテンツをロード
     * @param intent Activity開始Intent
     */
    private void handleIntent(Intent intent) {
        // The web view is built only once, so a later intent from onNewIntent only reloads the
        // existing view.
        if (webView == null) {
            webView = new WebReaderView(this);
            switchView(webView);
        }
        String url = intent.getStringExtra(EXTRA_URL);
        // A missing extra puts the error view over the web view that was just added, and nothing
        // is loaded.
        if (url == null) {
            // 想定外のエラーが発生
            showError(ErrorView.ERROR_CODE_UNKNOWN);
            return;
        }

        LOGGER.debugb("loadContents").format("url", url);
        webView.loadPage(url);
    }

    /**
     * 閉じる要求の処理 ErrorView・WebReaderViewから呼ばれる
     */
    public void requestClose() {
        finishActivity();
    }

    /**
     * 外部リンクURLを処理する（外部ブラウザなど）
     * @param url リンク先URL
     */
    public void openExternalUrl(String url) {
        LOGGER.debugb("onRequestExternalUrl").format("url", url);
        // If no app can handle the URL, startActivity throws ActivityNotFoundException. It is
        // caught here and the link is ignored.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            startActivity(browserIntent);
        } catch (ActivityNotFoundException e) {
            LOGGER.debug("onRequestExternalUrl: no activity to handle url");
        }
    }

    /**
     * ErrorViewに切り替え
     * @param errorCode エラーコード
     */
    public void showError(int errorCode) {
        // Each call inflates a new ErrorView, but switchView compares only view ids, so a second
        // error while an error view is showing keeps the first view and its code.
        ErrorView view = (ErrorView) getLayoutInflater().inflate(R.layout.view_error, null);
        view.setErrorCode(errorCode);
        switchView(view);
    }

    /** LoadingViewに切り替え */
    public void showLoading() {
        LoadingView view = (LoadingView) getLayoutInflater().inflate(R.layout.view_loading, null);
        switchView(view);
    }

    /**
     * 表示Viewを切り替え WebReaderView・ErrorView・LoadingViewでの上書きはここでやっている
     * @param view 切り替えるView
     */
    public void switchView(ReaderView view) {
        // 既に同じViewが存在しているならreturn
        if (currentView != null && currentView.getViewId() == view.getViewId()) {
            return;
        }

        LOGGER.debugb("switchView").format("id", view.getViewId());
        // 既に別のViewがある場合は削除
        if (currentView != null) {
            container.removeView((View) currentView);
            view.setActivity(null);
            currentView = null;
        }

        // 追加
        container.addView((View) view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setActivity(this);
        currentView = view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LOGGER.debug("onCreate");
        super.onCreate(savedInstanceState);

        // The container must be found before handleIntent, because handleIntent's first switchView
        // adds the web view to it.
        setContentView(R.layout.activity_web_reader);
        container = (FrameLayout) findViewById(R.id.container);

        // Intentを処理して、表示を開始
        Intent intent = getIntent();
        handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        LOGGER.debug("onDestroy");
        super.onDestroy();

        // WebViewは先に破棄する
        if (webView != null) {
            // WebReaderView.destroy stops loading and detaches both clients, so no late page
            // callback reaches this Activity while its fields are being cleared.
            webView.destroy();
            unregisterForContextMenu(webView);
            webView = null;
        }

        if (container != null) {
            container.removeAllViews();
            container = null;
        }

        if (currentView != null) {
            currentView.setActivity(null);
            currentView = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LOGGER.debug("onNewIntent");
        super.onNewIntent(intent);
        // Activityは既に起動済みの場合
        handleIntent(intent);
    }

}
