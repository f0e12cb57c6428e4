/*
 * Shelf screen as a local-HTML web view, with a client that ties page loading to the
 * ViewCoordinator. Web assets are initialized while the client is created, which happens during
 * construction, so they exist before any page can load.
 */
package com.alvelio.doly.bookreader.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

import com.alvelio.doly.bookreader.controller.MainActivity;
import com.alvelio.doly.bookreader.views.ViewerContract.ModalView.ModalType;
import com.alvelio.doly.dataservice.AssetsInitializer;
import com.alvelio.doly.dataservice.entities.AlertInfo;

public class BookShelfView extends LocalHtmlWebView {

    public BookShelfView(Context context) {
        super(context);
    }

    public BookShelfView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookShelfView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

// -+- Instance Initializer -+-

    @Override
    protected BookReaderWebClient createWebClient() {
        // Runs from the base constructor through initWebView, before any page loads.
        AssetsInitializer.initializeWebAssets(getContext());

        return new BookReaderWebClient() {
            @Override
            protected AlertInfo getErrorAlertInfo() {
                return AlertInfo.DEFAULT_ERROR_ALERT_INFO;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Asks for display only while another modal type is showing, so repeated loads
                // while the shelf is up do not request display again.
                if (getViewCoordinator().getModalType() != ModalType.BOOK_SHELF) {
                    getViewCoordinator().requestDisplay(BookShelfView.this);
                    view.requestFocus(View.FOCUS_DOWN);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The base onPageStarted records the URL first; the coordinator is then told that
                // loading began.
                getViewCoordinator().startLoading();

                setProgressVisible(false);           // invisible progress
                // Reports 64 to the activity on every page start, not only the first.
                MainActivity.getCurrent().updateInitializedStates(64);
            }
        };
    }

    @Override
    protected void initWebView() {
        super.initWebView();
        // Replaces the software layer set by the base initWebView, so it must stay after the super
        // call.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

// -+- Activation -+-

    @Override
    public void onActivated() {

    }

// -+- ModalView -+-

    @Override
    public ModalType getType() {
        return ModalType.BOOK_SHELF;
    }

    public void setProgressVisible(boolean progressVisible) {

    }
}
