/*
 * Tracks which screen the activity shows and switches between screens: one modal view, placed as
 * the whole activity content, and one main web view, held separately so it is destroyed when
 * replaced. requestDisplay enforces a priority in which maintenance, forced-update and
 * common-error screens block other modals. It wraps the new view in a frame padded for system
 * bars, cutouts and the keyboard, and reports the change to MainActivity. The loading screen adds
 * a once-per-second timer that shows the default error when loading outlasts its timeout.
 */
package com.alvelio.doly.bookreader.views;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.alvelio.doly.bookreader.controller.MainActivity;
import com.alvelio.doly.bookreader.controller.ProgressManager;
import com.alvelio.doly.bookreader.views.ViewerContract.ModalView;
import com.alvelio.doly.bookreader.views.ViewerContract.ModalView.ModalType;
import com.alvelio.doly.dataservice.entities.AlertInfo;
import com.alvelio.doly.dataservice.log.Logger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * ViewのInstanceを保持し、表示済みのViewの再表示などを制御する
 *
 */
public class ViewCoordinator {

    private static final Logger.Java logger = Logger.createJavaLogger("ViewCoodinator");

    /**
     * シングルトンインスタンス。
     */
    private static final ViewCoordinator INSTANCE = new ViewCoordinator();
    /**
     * 表示されているモーダルView
     */
    private ModalView currentModal = null;
    /**
     * 表示されているメインとなるWebView.
     * Modal以外のViewを表示する際のインスタンス
     */
    private BookReaderWebViewBase currentWebView = null;


    /**
     * ViewCoordinatorのインスタンスを取得します。
     *
     * @return インスタンス
     */
    public static ViewCoordinator getInstance() {
        return INSTANCE;
    }


    /**
     * メインのWebView表示を置き換え
     *
     * @param webView 新WebView
     */
    private void replaceWebView(BookReaderWebViewBase webView) {
        // The same instance is never destroyed, so showing the current web view again keeps it
        // alive; a different one destroys the old view before the reference moves.
        if (currentWebView != null && currentWebView != webView) {
            currentWebView.destroy();
        }
        this.currentWebView = webView;
    }

    public void cancelModal(ModalType modalType) {
        logger.debug("cancelModal:start");
        // Clears the reference only when the type matches; the view stays attached, but later
        // requestDisplay calls no longer treat it as blocking.
        if (currentModal != null && modalType.equals(currentModal.getType())) {
            logger.debug(":cancelModal:canceled");
            currentModal = null;
        }
    }

    /**
     * 表示中の画面を破棄します。
     */
    public void dismissAll() {
        // The modal is detached first; when it is also the main web view, the second detach finds
        // no parent and does nothing, and then the web view is cleared and destroyed.
        if (currentModal != null) {
            detachFromParent(currentModal);
            currentModal = null;
        }
        if (currentWebView != null) {
            detachFromParent(currentWebView);
            currentWebView.removeAllViews();
            currentWebView.destroy();
            currentWebView = null;
        }
    }

    /**
     * モーダル画面タイプを取得します。
     *
     * @return モーダル表示時取得タイプ。
     */
    public ModalType getModalType() {
        return (currentModal != null) ? currentModal.getType() : null;
    }

    /**
     * メインとなるWebViewを取得します。
     *
     * @return WebView
     */
    public BookReaderWebViewBase getWebView() {
        return currentWebView;
    }

    /**
     * 共通エラー画面が表示されているかを判定します
     *
     * @return true:共通エラー表示, false:共通エラーでない
     */
    public boolean isCommonErrorShown() {
        return getModalType() == ModalType.COMMON_ERROR;
    }

    /**
     * 指定されたViewContoller(WebViewBase)を親から切り離します
     *
     * @param contoller 切り離し対象のViewContoller
     */
    public void detachFromParent(ModalView contoller) {
        // The parent is assumed to be a ViewGroup; a view with no parent is left alone.
        if (contoller != null) {
            View view = contoller.getView();
            ViewParent parent = view.getParent();
            if (parent != null)
                ((ViewGroup) parent).removeView(view);
        }
    }

    /**
     * モーダルView表示リクエストを行う。
     * 共通エラー以外は、メンテナンス・強制アップデート・共通エラーの表示中には表示しない。
     * 同じViewが表示中の場合も何もしない。
     *
     * @param view 対象となるView
     * @return 表示指示を行えた場合にtrue, 何もせず終了した場合にfalse
     */
    public boolean requestDisplay(ModalView view) {
        MainActivity activity = MainActivity.getCurrent();
        if (activity == null) {
            logger.error("requestDisplay failed, MainActivity is null.");
            return false;
        }

        logger.debugb(":requestDisplay").add("request", view.getType()).add("current", ((currentModal != null) ? currentModal.getType() : null)).build();
        // A common-error request always passes; any other request is refused while a maintenance,
        // forced-update or common-error modal is current. For example, LOADING requested over
        // MAINTENANCE returns false without touching the screen.
        if (!view.getType().equals(ModalType.COMMON_ERROR)) { // 共通エラーは常に表示します
            if (currentModal != null) {
                if (currentModal.getType().equals(ModalType.MAINTENANCE)) {
                    return false; // メンテナンスは消さない
                } else if (currentModal.getType().equals(ModalType.FORCE_UPDATE)) {
                    return false; // 強制アップデートは消去しない
                } else if (currentModal.getType().equals(ModalType.COMMON_ERROR)) {
                    return false; // 共通エラー表示中は表示しない
                }
            }
        }

        // This is an identity check, so requesting the modal already shown returns false, even for
        // a common error.
        if (currentModal != view) {
            // 親から切り離す
            View viewToShow = view.getView();
            // A view can have only one parent, so it is removed from any earlier container before
            // it is added to the new frame.
            ViewParent parent = viewToShow.getParent();
            ViewGroup p;
            if (parent != null) {
                p = (ViewGroup) parent;
                p.removeView(viewToShow);
            }
            // LayoutでView全体を囲む
            FrameLayout containerLayout = new FrameLayout(activity);
            containerLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            containerLayout.addView(viewToShow);

            // Forwards insets unchanged to the wrapped view; the listener set further down on the
            // same frame replaces this one.
            ViewCompat.setOnApplyWindowInsetsListener(containerLayout, (v, insets) -> {
                ViewCompat.dispatchApplyWindowInsets(viewToShow, insets);
                return insets;
            });

            activity.setContentView(containerLayout);

            logger.debug(":requestDisplay:OK");
            // The previous modal is kept so that onViewChanged receives both the old and the new
            // screen.
            ModalView showed = currentModal;
            // 現在の画面を切り替える
            currentModal = view;
            // When the modal is itself a web view, it also becomes the main web view, and
            // replaceWebView destroys any earlier one.
            if (view.getView() instanceof BookReaderWebViewBase) {
                // WebView系のViewは基幹ビューとして保持
                replaceWebView((BookReaderWebViewBase) view);
            }


            ViewCompat.setOnApplyWindowInsetsListener(containerLayout, (v, insets) -> {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                Insets displayCutout = insets.getInsets(WindowInsetsCompat.Type.displayCutout());
                Insets ime = insets.getInsets(WindowInsetsCompat.Type.ime());

                // Each side takes the larger of the system-bar and cutout insets, except the
                // bottom, which takes the larger of the bar and keyboard insets. For example, a
                // 24-pixel status bar with an 80-pixel cutout gives a top of 80, and a 48-pixel
                // navigation bar with a 700-pixel keyboard gives a bottom of 700.
                int left = Math.max(systemBars.left, displayCutout.left);
                int top = Math.max(systemBars.top, displayCutout.top);
                int right = Math.max(systemBars.right, displayCutout.right);
                int bottom = Math.max(systemBars.bottom, ime.bottom);

                containerLayout.setPadding(left, top, right, Math.max(bottom, displayCutout.bottom));
                v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bottom);
                return insets;
            });
            // Runs once the frame is attached and root insets can be read, then applies them to
            // the wrapped view directly; if they are still null, only a warning is logged.
            containerLayout.post(() -> {
                WindowInsetsCompat rootInsets = ViewCompat.getRootWindowInsets(containerLayout);
                if (rootInsets != null) {
                    Log.d("InsetsDebug", "manual insets.top = " + rootInsets.getInsets(WindowInsetsCompat.Type.systemBars()).top);
                    ViewCompat.dispatchApplyWindowInsets(viewToShow, rootInsets);
                } else {
                    Log.w("InsetsDebug", "insets are null");
                }
            });

            activity.onViewChanged(showed, currentModal);
            return true;
        } else {
            // 何もしない
            return false;
        }
    }

    /**
     * 書棚Viewをメインのビューとして保持する。
     *
     * @param bookshelfView 書棚WebView
     */
    public void showBookShelf(BookShelfView bookshelfView) {
        replaceWebView(bookshelfView);
    }

    public void showLogin(LoginView loginView) {
        replaceWebView(loginView);
    }

    /**
     * インジケータ表示を開始する
     */
    public void startLoading() {
        // -1 means no timeout, so no timer is started.
        startLoadingWithTimeout(-1);
    }

    public void startLoading(ProgressManager cycle) {
        startLoading();
    }

    /**
     * ローディング画面をタイムアウト付きで表示します。
     * ローディング表示中はTimerTaskで現在表示中のViewがLoadingViewかチェックを行います。
     *
     * @param displayTimeoutMS ローディングタイムアウト時間[ミリ秒]
     */
    public void startLoadingWithTimeout(long displayTimeoutMS) {
        // Does nothing while a loading modal is already current, so repeated calls never stack
        // loading views or timers.
        if (!(currentModal != null && ViewerContract.ModalView.ModalType.LOADING.equals(currentModal.getType()))) {
            MainActivity activity = MainActivity.getCurrent();
            if (activity == null) {
                logger.error("startLoadingViewWithTimeout failed, MainActivity is null.");
                return;
            }
            LoadingView loadingView = (LoadingView) activity.getLayoutInflater().inflate(R.layout.loadingLayout, null);
            loadingView.setVisibility(View.VISIBLE);
            // The timer starts only if requestDisplay accepted the view; a refused request, such
            // as one made over a maintenance screen, leaves no timer behind.
            if (requestDisplay(loadingView)) {
                if (displayTimeoutMS != -1) {
                    Timer timeoutTimer = new Timer("TimeoutTimer", true);
                    TimerTask timerTask = new LoadingTimeoutTask(
                            displayTimeoutMS, ViewCoordinator.this, loadingView);
                    // Daemon timer that checks at once and then every second; with a 5000 ms
                    // timeout, the error appears at a tick about 5 to 6 seconds after the start.
                    timeoutTimer.schedule(timerTask, 0, 1000);
                }
            }
        }
    }


    /**
     * ローディング画面表示時にタイムアウト時の処理を行うクラス。
     */
    private class LoadingTimeoutTask extends TimerTask {

        long timeoutMillis; // タイムアウト設定
        /**
         * Compared by identity with the coordinator's current modal to tell whether the loading
         * screen is still shown.
         */
        ModalView loadingView; // TimerTask生成時のloadingView
        ViewCoordinator coordinator;
        long startTime; // タイムアウト用監視開始時間

        /**
         * コンストラクタ。
         *
         * @param timeoutMillis  タイムアウト時間
         * @param coordinator    ViewCoordinatorインスタンス
         * @param loadingViewSrc ローディングView
         */
        LoadingTimeoutTask(long timeoutMillis, ViewCoordinator coordinator,
                           ModalView loadingViewSrc) {
            super();
            this.timeoutMillis = timeoutMillis;
            this.loadingView = loadingViewSrc;
            this.coordinator = coordinator;
            startTime = System.currentTimeMillis();
        }

        @Override
        public void run() {
            MainActivity activity = MainActivity.getCurrent();
            // A missing activity skips this tick without cancelling the timer, so checking resumes
            // on the next second.
            if (activity == null) {
                logger.error("run failed, MainActivity is null.");
                return;
            }
            // 表示中のViewがローディングViewから変わっていればキャンセルして終了
            if (coordinator.currentModal != loadingView) {
                logger.debug("LoadingView Changed!!!");
                cancel(); // kill this clock
            } else if (System.currentTimeMillis() > (startTime + timeoutMillis)) {
                logger.error("Timeout!!");
                cancel(); // kill this clock
                activity.goToShowErrorView(AlertInfo.DEFAULT_ERROR_ALERT_INFO);
            } else {
                logger.debug("Wait For Changing LoadingView....");
            }
        }
    }
}
