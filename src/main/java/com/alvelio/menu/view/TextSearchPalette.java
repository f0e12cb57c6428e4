/*
 * Turns a floating search palette into calls on a ViewerControl, then reports failures to a
 * ViewerErrorCallback. The Next, Previous and start-position buttons, the Enter key and the soft
 * keyboard's Done action all feed search calls. The first search for a word calls requestSearch
 * once and then startSearch. Repeating the same word while a request is open goes to searchNext or
 * searchPrevious instead. Every search goes through setSearchMode, which marks the user as busy,
 * hides the keyboard and runs dispatchSearch. Shared flags (searchRequested, searchIdle,
 * lastQuery, searchMode) decide which path a press takes. startWaitDialog and dismissAllDialogs
 * manage a timed progress dialog, and onPaletteClosed ends the search, fades the palette out and
 * notifies both listeners.
 */
package com.alvelio.menu.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.error.ViewerException;
import app.viewer.ActionCallback;
import app.viewer.ViewerControl;
import app.viewer.ViewerErrorCallback;

import com.alvelio.menu.MenuManager;

import jp.co.welrirel.bsfw.cmc.dbaccess.BookViewSettings;
import jp.co.welrirel.uiparts.commondialog.MessageDialogFragment;
import jp.co.welrirel.util.ConstantAliases.IntAliasGroupH;
import jp.co.welrirel.util.ConstantAliases.IntAliasGroupJ;
import jp.co.welrirel.util.ConstantAliases.IntAliasGroupK;
import jp.co.welrirel.util.logger.AppLogger;
import jp.co.welrirel.xmdf.xmdfng.DeviceCompat;
import jp.co.welrirel.xmdf.xmdfng.ui.view.LoadingDialog;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.AnimationPresets;
import jp.co.welrirel.xmdf.xmdfng.util.CallbackRegistry;
import jp.co.welrirel.xmdf.xmdfng.util.MultiTouchGestureDetector;
import jp.co.welrirel.xmdf.xmdfng.util.UiDialogs;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as a full-size overlay that consumes every touch on itself and positions the inner palette
 * view through its layout margins.
 */
public class TextSearchPalette extends LinearLayout implements ActionCallback {

    /**
     * Enforced twice: a LengthFilter stops typing past 255 characters, and setQueryText cuts
     * longer text, so a 300-character string keeps its first 255.
     */
    public static final int MAX_LENGTH = 255;
    /**
     * MODE_NONE makes dispatchSearch return without calling the viewer; resetSearch and
     * toggleSoftInput(true) put the mode back to it.
     */
    public static final int MODE_NONE = -1; // NoneSearch
    public static final int MODE_PLAIN = 0; // 通常検索モード
    public static final int MODE_NEXT = 1; // 次を検索モード
    public static final int MODE_PREV = 2; // 前を検索モード

    /**
     * Delay on the Timer in startWaitDialog; only searches still running after 3000 ms replace the
     * transparent wait dialog with the visible progress dialog.
     */
    private final int searchDelayMillis = 3000; // 検索開始から、処理中ダイアログを表示するまで(ミリ秒)
    /**
     * Used by dismissAllDialogs(true): if the progress dialog has been up for 200 ms, the caller
     * sleeps the remaining 300 ms before it is dismissed.
     */
    private final int minDialogMillis = 500; // ダイアログを表示した時から、閉じるまでの最低間隔(ミリ秒)
    /** 呼び出し元へ指示を受け渡し */
    private ViewerControl textSearchListener = null;
    // MENUのリスナ(EventListener)
    private ViewerErrorCallback paletteEventListener = null;
    // 変更時の画面種別
    private int orientation;
    // アニメーション中
    private boolean animating = false;
    /**
     * Passed only to hideWithAnimation's fade-out; clearing animating at its end lets showPalette,
     * hidePalette, forceClose and the fades act again.
     */
    private Animation.AnimationListener animEndListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationEnd(final Animation animation) {
            animating = false;
        }

        @Override
        public void onAnimationRepeat(final Animation animation) {
        }

        @Override
        public void onAnimationStart(final Animation animation) {
        }
    };
    // システムからの復帰フラグ
    private boolean restoreRequested = false;
    /**
     * Transparent, undimmed, non-cancelable dialog shown at once by startWaitDialog to block
     * input; showWaitDialog or dismissAllDialogs closes it and nulls the field.
     */
    private LoadingDialog waitDialog = null;
    /** 共通ダイアログ */
    private MessageDialogFragment commonDialog;

    /** UIスレッドへのポスト用 */
    private Handler handler = new Handler(Looper.getMainLooper());

    /** 検索文字列 */
    private EditText searchText = null;
    /** デバイスへの入力用mgr */
    private InputMethodManager mgr = null;
    /** パレット本体 */
    private LinearLayout palette;
    /** 通常検索に渡すフラグ */
    private boolean searchFromTop = true;
    /** pallet表示 */
    private boolean paletteShown = false;

    /**
     * Set on the search field by bindListeners; returning false lets the EditText still handle the
     * touch itself (caret placement and so on).
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(final View v, final MotionEvent e) {
            if (e.getAction() == MotionEvent.ACTION_UP) {
                // ACTION_UP時に検索フィールドを入力可能にする
                setEditorFocusable(true, getContext().getResources().getConfiguration().orientation);
            }
            return false;
        }
    };
    /**
     * Key handler for the search field. Returning true consumes the key, returning false passes it
     * on.
     */
    private final View.OnKeyListener editKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
            EditText eText = null;
            int selStart = 0;
            try {
                eText = (EditText)v;
                selStart = eText.getSelectionStart();
            } catch (Exception e1) {
                reportError(new ViewerException(76506, e1));
            }

            // Vertical and center D-pad keys are always consumed, while left and right are
            // consumed only at the matching end of the text, so focus cannot move out of the
            // field.
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                    || keyCode == KeyEvent.KEYCODE_DPAD_UP
                    || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                return true;
            } else if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
                    && (selStart == 0)) {
                return true;
            } else if ((keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
                    && (selStart == eText.getText().length())) {
                return true;
            }else if ((keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_UP) {
                AppLogger.logDebug("MENU_SEARCH_BODY:selected enter key");
                // While a search runs or the menu manager reports busy, Enter is still consumed
                // but does nothing.
                if (searchIdle && !isProcessingUser()) {
                    try {

                        if (isTextEmpty()) {
                            return true;
                        }
                        // When pendingSubmit is true and the text still equals lastQuery, Enter
                        // searches backwards; any change to the text clears it so Enter starts a
                        // plain search.
                        if (lastQuery != null) {
                            String argText = searchText.getText().toString();
                            if (!lastQuery.equals(argText)) {
                                pendingSubmit = false;
                            }
                        }
                        resetUserState();
                        // No-op if a request is already open or the palette is busy, so repeated
                        // Enter presses send requestSearch only once per request.
                        startSearchRequest();
                        if (pendingSubmit) {
                            searchPreviousMatch();
                        } else {
                            startPlainSearch();
                        }
                    } catch (Exception e) {
                        reportError(new ViewerException(76506,
                                e));
                    }
                }
                return true;
            } else {
                return false;
            }
        }
    };
    /** 次ボタン押下で、検索を起動する */
    private final View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            AppLogger.logDebug("MENU_SEARCH_BODY:selected next search");
            // Shares handleSearchAction with the soft keyboard's Done action, so both decide
            // between a next-match search and a fresh search from the top in the same way.
            handleSearchAction();
        }
    };

    // -------------------------------------------------------------------------------
    // Methods
    // -------------------------------------------------------------------------------
    public TextSearchPalette(final Context context) {
        super(context);
		// システム依存のコードを吸収
        DeviceCompat.useSoftwareLayer(this);
        // Both constructors end in initView; button listeners are not bound there but in
        // onSizeChanged and applyConfiguration.
        initView();
    }

    /** ボタン押下で、前検索を起動する */
    private OnClickListener prevClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            AppLogger.logDebug("MENU_SEARCH_BODY:selected previous search");
            // Ignored while the menu manager reports busy or before showPalette has set
            // paletteShown.
            if ((!isProcessingUser()) && paletteShown) {
                if (textSearchListener == null) {
                    return;
                }
                String argText = searchText.getText().toString();
                try {
                    if (isTextEmpty()) {
                        return;
                    }
                    // While the viewer still reports a search effect in progress, the press is
                    // dropped rather than queued.
                    if (textSearchListener.isSearchEffecting()) {
                        AppLogger.logDebug("searchEffecting cancel");
                        return;
                    }
                    resetUserState();
                    // With the same word after a request, this button issues MODE_PREV. Otherwise
                    // it starts a plain search that does not begin from the top.
                    if (searchRequested && argText.equals(lastQuery)) {
                        // 検索要求後、同じwordで検索の場合
                        searchPreviousMatch();
                    } else {
                        // まだ検索要求していない、またはwordが変わっている場合
                        searchFromTop = false;
                        // Example: the first press with "cat" sends requestSearch, then a plain
                        // search starting from the current position instead of the top and stores
                        // lastQuery "cat"; a second press with "cat" then issues MODE_PREV.
                        startSearchRequest();
                        startPlainSearch();
                    }
                } catch (Exception e) {
                    reportError(new ViewerException(76520, e));
                }
            }
        }
    };

    /** 検索開始位置へ戻るボタン押下時に、アクションを起動する */
    private OnClickListener startPosClickListener = new OnClickListener() {

        // Hides the keyboard, marks the palette busy, and asks the viewer to return to where the
        // search began. The button then stays disabled until setEnabledSearchReturnPos turns it
        // back on.
        public void onClick(final View v) {
            AppLogger.logDebug("MENU_SEARCH_BODY:selected start position");
            if (paletteShown && textSearchListener != null && !isProcessingUser()) {
                try {
                    if (textSearchListener.isSearchEffecting()) {
                        AppLogger.logDebug("searchEffecting cancel");
                        return;
                    }
                    toggleSoftInput(false);
                    // Leaves searchIdle false, so startSearchRequest and Enter stay blocked until
                    // resetSearch marks the palette idle again.
                    beginUserSearch();
                    textSearchListener.resetSearchPosition();
                    palette.findViewById(IntAliasGroupH.startPosButton).setEnabled(false);
                } catch (Exception e) {
                    reportError(new ViewerException(76517, e));
                }
            }
        }
    };
    /** drag制御 */
    private float touchX = 0; // 選択時の座標x
    /**
     * Pointer position saved by onDown; onScroll moves the palette by the distance from this
     * point.
     */
    private float touchY = 0; // 選択時の座標y
    private GestureDetector gestureDetector = null;
    /** 終了アニメーション */
    private Animation.AnimationListener animationEndListener = null;
    /** 移動制御フラグ */
    private boolean canMove = true;

    /** リスナセット */
    private View.OnTouchListener hideInputTouchListener = new View.OnTouchListener() {
        // Attached to the palette's touch area; hides the keyboard on any touch and returns false
        // so the touch keeps propagating.
        public boolean onTouch(final View v, final MotionEvent e) {
            try {
                toggleSoftInput(false);
            } catch (Exception ex) {
                reportError(ex);
            }
            return false;
        }
    };
    private View.OnTouchListener consumeTouchListener = new View.OnTouchListener() {
        // Installed on this overlay in initView, so touches that land outside the palette stop
        // here instead of reaching views behind it.
        public boolean onTouch(final View v, final MotionEvent e) {
            // タッチは何もしないでイベントを消費する
            return true;
        }
    };
    /** ソフトキーボードの完了ボタンで検索を起動する */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(final TextView view, final int actionId, final KeyEvent event) {
            // Other editor actions are ignored; returning false lets TextView's default handling
            // of the action still run.
            if (EditorInfo.IME_ACTION_DONE == actionId) {
                AppLogger.logDebug("MENU_SEARCH_BODY:selected Action Button on SoftKeyboard");
                handleSearchAction();
            }
            return false;
        }
    };

    /** コールバック登録ハンドル */
    private CallbackRegistry.CallbackHandle sessionHandle;

    /**
     * Cancel handler of the progress dialog. It cancels the viewer search in the current mode only
     * while that dialog exists, and clears commonDialog whenever a viewer listener is set.
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (textSearchListener != null) {
                if (commonDialog != null) {
                    AppLogger.logDebug("body search canceled");
                    try {
                        textSearchListener.cancelSearch(searchMode);
                    } catch (Exception ex) {
                        reportError(new ViewerException(76506,
                                ex));
                    }
                    // Passing false skips the minimum-display wait; the call also stops the timer,
                    // closes the wait dialog and clears dialogShown.
                    dismissAllDialogs(false);
                }
                commonDialog = null;
            }
        }
    };
    /**
     * Saved by startWaitDialog for ShowDialogTask to read on the UI thread; release clears both
     * fields.
     */
    private Context dialogContext = null;
    private DialogInterface.OnKeyListener dialogKeyListener = null;

    /**
     * Constructor used when the view is inflated from XML; it does the same setup as the
     * single-argument one.
     */
    public TextSearchPalette(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        DeviceCompat.useSoftwareLayer(this);
        initView();
    }

    /** ポイントをView内に抑えた座標に補正して返す。 */
    private Point clampPoint(final int x, final int y) {
        // Keeps the palette fully inside this view. Example: in a 1000 px wide view with a 400 px
        // palette, x = 700 becomes 600 and x = -20 becomes 0. Any zero size means layout has not
        // happened yet, so the point is returned as given.
        Point position = new Point(x, y);
        if ((getWidth() == 0) || (getHeight() == 0) || palette.getWidth() == 0
                || palette.getHeight() == 0) {
            // palletサイズ未設定の場合
            return position;
        }

        if (position.x < 0) {
            position.x = 0;
        }
        if (position.y < 0) {
            position.y = 0;
        }
        if (getWidth() < position.x + palette.getWidth()) {
            position.x = getWidth() - palette.getWidth();
        }
        if (getHeight() < position.y + palette.getHeight()) {
            position.y = getHeight() - palette.getHeight();
        }
        return position;
    }

    /**
     * ドラッグのリスナ
     */
    private class PaletteDragListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(final MotionEvent e) {
            // The detector only delivers later scroll events for this gesture when onDown returns
            // true.
            touchX = e.getX();
            touchY = e.getY();
            return true; // trueを返さないとダメ
        }

        @Override
        public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX,
                final float distanceY) {

            // New position is the palette's current left/top plus the pointer's offset from the
            // down point: left 100, down x 30, now x 50 gives 120.
            int currentX = palette.getLeft();
            int currentY = palette.getTop();
            currentX = (int)(e2.getX() - touchX) + currentX;
            currentY = (int)(e2.getY() - touchY) + currentY;
            if (canMove) {
                movePalette(currentX, currentY);
            }
            return true;
        }
    }
    /**
     * Registers the callback handle and calls onShow before inflating, then inflates the palette
     * hidden, sets up the input manager, makes the field editable and turns dragging off.
     */
    public void initView() {
        gestureDetector = new MultiTouchGestureDetector(getContext(), new PaletteDragListener());
        // コールバックの登録
        sessionHandle = CallbackRegistry.registerCallback();
        sessionHandle.onShow();
        // パレットのレイアウト
        palette = (LinearLayout)LayoutInflater.from(getContext()).inflate(IntAliasGroupJ.paletteLayout, null);
        // Starts hidden so that showPalette and fadeInPalette, which both check isShown, control
        // its first appearance.
        palette.setVisibility(INVISIBLE);
        // Full width and content height; movePalette shifts it by changing the left and top
        // margins of these params.
        addView(palette, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // タッチイベントを消費するリスナを設定
        this.setOnTouchListener(consumeTouchListener);
        /* 検索テキストフィールド */
        searchText = (EditText)palette.findViewById(IntAliasGroupH.searchEditText);

        // 入力系
        mgr = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Receiver passed when hiding the keyboard; its override only defers to the base class.
        resultReceiver = new ResultReceiver(getHandler()) {
            @Override
            protected void onReceiveResult(final int resultCode, final Bundle resultData) {
                super.onReceiveResult(resultCode, resultData);
            }
        };
        orientation = getContext().getResources().getConfiguration().orientation;
        showEditor(orientation);
        setCanMove(false);
    }

    /** 解放時にダイアログ表示中だったか */
    private boolean dialogWasShown = false;

    /**
     * True only when release found a dialog showing; startWaitDialog sets it back to false.
     */
    public boolean getDialogWasShown() {
        return dialogWasShown;
    }

    /** 解放リクエスト（リーク防止のため、参照元をクリア） */
    @Override
    public void release() {
        // Dropping the close callback means a later onPaletteClosed will not invoke it.
        animationEndListener = null;
        // dismissDelayed passes true, so if the progress dialog opened less than 500 ms ago this
        // call blocks until 500 ms have passed.
        boolean bDialogWas = isDialogShown();
        dismissDelayed();
        // dismissDelayed()でリセットされたフラグを復帰させる
        dialogWasShown = bDialogWas;
        // With the viewer listener gone, setQueryText, dispatchSearch, restoreSearch and
        // startSearchRequest all return early afterwards.
        textSearchListener = null;
        try {
            toggleSoftInput(false);
        } catch (ViewerException e) {
            reportError(e);
        }
        dialogContext = null;
        dialogKeyListener = null;
    }

    /**
     * キー入力の処理
     */
    @Override
    public boolean dispatchKeyEventPreIme(final KeyEvent event) {
        // Returning true consumes the key before the IME or any child sees it.
        int keyCode = event.getKeyCode();
        if (((keyCode == KeyEvent.KEYCODE_VOLUME_UP) || (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN))
                && BookViewSettings.isVolumeKeyEnabled(getContext().getApplicationContext())) {
            // 音量キーの操作を許可するオプションがONの場合は何も行わない
            return true;
        }

        // Every key not in this list is consumed here; the listed keys go on to normal dispatch,
        // where editKeyListener handles Enter.
        if (keyCode != KeyEvent.KEYCODE_HOME
                && keyCode != KeyEvent.KEYCODE_ENTER && keyCode != KeyEvent.KEYCODE_BACK
                && keyCode != KeyEvent.KEYCODE_MENU && keyCode != KeyEvent.KEYCODE_VOLUME_UP
                && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_POWER) {
            return true;
        }
        return super.dispatchKeyEventPreIme(event);
    }

    /** 閲覧システムのsoftkeyコンテキストメニュー禁止 */
    @Override
    protected void onCreateContextMenu(final ContextMenu menu) {
        // 入力Method以外は非表示にする
        for (int i = 0; i < menu.size(); i++) {
            // Items are only made invisible, not removed, so the input-method switch is the single
            // entry left visible.
            if (menu.getItem(i).getItemId() != android.R.id.switchInputMethod) {
                menu.getItem(i).setVisible(false);
            }
        }
    }

    /**
     * サイズ変更時
     *
     * @see android.view.View#onSizeChanged(int, int, int, int)
     */
    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        // Runs on every size change, including the first layout, so listeners are bound once the
        // view has a size. Because bindListeners hides the keyboard and disables the
        // start-position button, a pending restore then brings the keyboard back.
        try {
            // リスナの設定
            bindListeners();
            // システムからの復帰
            if (restoreRequested) {
                // restoreRequested is set by requestRestore and holds for one size change only.
                showKeyboard();
                // フラグ初期化
                restoreRequested = false;
                return;
            }
        } catch (Exception e) {
            reportError(new ViewerException(76501, e));
        }
    }

    // -------------------------------------------------------------------------------
    // InternalMethods
    // -------------------------------------------------------------------------------

    /** ダイアログを閉じる */
    public void dismissDelayed() {
        // True asks dismissAllDialogs to honor the minimum display time of the progress dialog.
        dismissAllDialogs(true);
    }

    /**
     * 検索文字列を設定して検索する
     *
     * @param text
     */
    public void setQueryText(final String text) {
        // Needs a viewer listener; the new text is searched as a plain search. searchFromTop keeps
        // whatever the last button path set, which is true at first.
        try {
            if (textSearchListener == null) {
                return;
            }
            String orgText = text;
            // 最大文字数の制限
            if (orgText.length() > MAX_LENGTH) {
                // The alert toast is raised only when the text had to be cut.
                paletteEventListener.onShowAlertToast(78018);

                orgText = orgText.substring(0, MAX_LENGTH);
            }
            searchText.setText(orgText); // リスナが更新
            // Each step guards itself: the request is sent only once while idle, and the plain
            // search is skipped while the viewer reports an effect in progress.
            startSearchRequest();
            startPlainSearch();
        } catch (Exception e) {
            reportError(new ViewerException(76506, e));
        }
    }

    /**
     * setPaletEventListener():Palet内のイベントのリスナをセット
     *
     * @param listener イベント（呼び出し元）のリスナを設定する。
     */
    public void setPaletEventListener(final ViewerErrorCallback listener) {
        paletteEventListener = listener;
    }

    /** 入力フォーカスを外す。 */
    public void hideEditorFocus() {
        // Making the field unfocusable also hides the keyboard in setEditorFocusable.
        setEditorFocusable(false, getContext().getResources().getConfiguration().orientation);
    }

    /**
     * TextSearchBodyの状態を検索開始状態に戻す
     */
    public void resetSearch() {
        // Returns the palette to idle: clears busy state, shows the palette directly without a
        // fade, resets the mode, refocuses the field and hides the keyboard. searchRequested and
        // lastQuery are kept, so the next press with the same word still goes to next or previous.
        try {
            searchIdle = true;
            setUserProcessing(false);
            setPaletteVisibility(View.VISIBLE);
            searchMode = MODE_NONE;
            // requestFocus can return false, for example in touch mode; requestFocusFromTouch
            // leaves touch mode and retries.
            if (!searchText.requestFocus()) {
                // 上に失敗した場合
                searchText.requestFocusFromTouch();
            }
            toggleSoftInput(false);

            // 検索のリクエストは開放
            if (textSearchListener != null) {
                textSearchListener.clearSearch();
            }
        } catch (Exception e) {
            reportError(new ViewerException(76502, e));
        }
    }

    /**
     * True between searches; false from beginUserSearch until resetSearch. While false, Enter and
     * startSearchRequest do nothing, clearQuery is ignored, and restoreSearch cancels instead of
     * finishing.
     */
    private boolean searchIdle = true;

    public boolean isSearchIdle() {
        return searchIdle;
    }

    /**
     * setTextSearchListener():TextSearchListenerのセット viewerへの通知
     *
     * @param listener TextSearchListener 呼び出し元との対話用リスナを設定する。
     */
    public void setTextSearchListener(final ViewerControl listener) {
        textSearchListener = listener;
    }

    /**
     * Fades only; neither path changes paletteShown, so button handling still depends on
     * showPalette and hidePalette.
     */
    public void setVisiblePalette(final boolean show) {
        if (show) {
            fadeInPalette();
        } else {
            fadeOutPalette();
        }
    }

    /**
     * アニメーション中でなければ、SearchPaletteの終了処理を行う
     */
    public void forceClose() {
        // Closing is skipped during the fade, which onPaletteClosed has started.
        if (animating) {
            return;
        }
        animating = false;
        onPaletteClosed();
    }

    /**
     * showPalette():SearchPaletteを表示する
     */
    public void showPalette() {
        // View.isShown also checks ancestors, so while this overlay is GONE the palette counts as
        // not shown and is made visible here.
        if (animating) {
            return;
        }
        if (palette.isShown()) {
            return;
        }

        palette.setVisibility(VISIBLE);
        // The button and Done handlers ignore input until this flag is true.
        paletteShown = true;
    }

    /**
     * hidePalette():SearchPaletteを非表示にする
     */
    public void hidePalette() {
        // Hides with GONE, whereas initView starts the palette as INVISIBLE.
        if (animating) {
            return;
        }
        if (palette.isShown()) {
            palette.setVisibility(GONE);
            paletteShown = false;
        }
    }

    /**
     * isPaletteVisible():SearchPaletteが表示されているか
     *
     * @return boolean SearchPaletteが表示される場合 true
     */
    public boolean isPaletteVisible() {
        return palette.isShown();
    }

    /** 各種ボタンと入力欄のリスナ設定 */
    private void bindListeners() throws ViewerException {

        // 各種ボタンのリスナセット
        palette.findViewById(IntAliasGroupH.nextButton).setOnClickListener(nextClickListener);
        palette.findViewById(IntAliasGroupH.prevButton).setOnClickListener(prevClickListener);
        palette.findViewById(IntAliasGroupH.startPosButton).setOnClickListener(startPosClickListener);
        // Every rebind disables the start-position button; setEnabledSearchReturnPos is the method
        // that enables it.
        palette.findViewById(IntAliasGroupH.startPosButton).setEnabled(false);

        searchText.setOnTouchListener(touchListener);
        searchText.setOnKeyListener(editKeyListener);
        searchText.setFocusable(true);
        searchText.setFocusableInTouchMode(true);
        searchText.requestFocus();
        searchText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // The Done action of the soft keyboard goes to editorActionListener, which runs
        // handleSearchAction.
        searchText.setOnEditorActionListener(editorActionListener);
        searchText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // 入力内容に応じて、各種ボタンの状態を設定
        updateButtonState();
        // Each edit re-evaluates the buttons, so clearing the field, for example through
        // clearQuery, disables both.
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(final Editable s) {
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                updateButtonState();
            }
        });
        // 入力最大文字数の制限
        searchText.setFilters(new InputFilter[] {

        new InputFilter.LengthFilter(MAX_LENGTH)
        });

        palette.findViewById(IntAliasGroupH.touchArea).setOnTouchListener(hideInputTouchListener);

        // softkeyboardを非表示にする
        toggleSoftInput(false);
    }

    /** 入力が空なら前・次ボタンを無効にする */
    private void updateButtonState() {
        // Example: empty field gives Next and Previous disabled; one typed character enables both.
        if (searchText.length() == 0) {
            palette.findViewById(IntAliasGroupH.prevButton).setEnabled(false);
            palette.findViewById(IntAliasGroupH.nextButton).setEnabled(false);
            return;
        }
        palette.findViewById(IntAliasGroupH.prevButton).setEnabled(true);
        palette.findViewById(IntAliasGroupH.nextButton).setEnabled(true);
    }

    // 入力系
    /** IMM */
    private ResultReceiver resultReceiver = null;
    /**
     * Always makes the field focusable; the orientation is only passed on.
     */
    private void showEditor(final int orientation) {
        setEditorFocusable(true, orientation);
    }

    /**
     * 検索フィールドのフォーカス可否を切り替える。
     *
     * @param focusable boolean 入力可能にする場合 true
     * @param orientation int 画面の向き
     */
    private void setEditorFocusable(final boolean focusable, final int orientation) {

        // Turning focus off also hides the keyboard; errors from that are reported rather than
        // thrown.
        if (focusable) {
            searchText.setCursorVisible(true);
            searchText.setFocusable(true);
            searchText.setFocusableInTouchMode(true);
        } else {
            searchText.setCursorVisible(false);
            searchText.setFocusable(false);
            searchText.setFocusableInTouchMode(false);

            try {
                toggleSoftInput(false);
            } catch (ViewerException e) {
                reportError(e);
            }
        }

        // Asks for a new layout so the focus and cursor changes take effect.
        requestLayout();
    }

    /**
     * Guarded by dialogShown so dialogs never stack. The transparent dialog blocks input at once.
     * Only when no timer is running, a daemon Timer schedules ShowDialogTask 3000 ms later. If
     * dismissAllDialogs runs first, the visible progress dialog never appears.
     */
    public void startWaitDialog(final Context context, final DialogInterface.OnKeyListener listener, final FragmentActivity activity) {
        if (dialogShown) {
            return;
        }
        dialogShown = true;
        dialogWasShown = false;
        waitDialog = new LoadingDialog(context);
        waitDialog.setCancelable(false);
        waitDialog.setProgressVisibility(View.INVISIBLE);
        waitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        waitDialog.getWindow().setDimAmount(0f);
        waitDialog.show();
        if (timer == null) {
            // 一定時間後に処理中ダイアログを表示するタスクを設定
            timerTask = new ShowDialogTask(activity);
            // A daemon Timer thread, so it does not keep the process alive; it is cancelled and
            // nulled by showWaitDialog or dismissAllDialogs.
            timer = new Timer(true);
            timer.schedule(timerTask, searchDelayMillis);
            dialogContext = context;
            dialogKeyListener = listener;
        }
    }
    private Timer timer = null;
    private ShowDialogTask timerTask = null;

    /**
     * Marks the palette busy both locally and in the menu manager.
     */
    public void beginUserSearch() {
        searchIdle = false;
        setUserProcessing(true);
    }

    // UsrAction依存処理
    private void setUserProcessing(final boolean bActive) {
        // Without a menu manager instance the busy state is kept only in searchIdle.
        if (MenuManager.getInstance() != null) {
            MenuManager.getInstance().setProcessing(bActive);
        }
    }

    /**
     * A missing field counts as empty, as does zero length.
     */
    private boolean isTextEmpty() {
        boolean bTextEmpty = false;
        if (searchText == null) {
            bTextEmpty = true;
        } else if (searchText.length() <= 0) {
            bTextEmpty = true;
        }
        return bTextEmpty;
    }

    /**
     * Runs on the UI thread from ShowDialogTask. A null timer means dismissAllDialogs already ran
     * after the task was posted, so nothing is shown.
     */
    private void showWaitDialog(final Context context, final DialogInterface.OnKeyListener listener, final FragmentActivity activity) {
        if (timer == null) {
            return;
        }
        if (timer != null) {
            // 1 タイマーを止める
            timer.cancel();
            timer = null;
            // 2 ダイアログを表示
            if (commonDialog == null) {
                commonDialog = UiDialogs.createProgressDialogWithListener(
                        context, getContext().getString(IntAliasGroupK.searchingMessageId),
                        cancelClickListener,
                        true);
            }
            // Shown through the support fragment manager of the activity given to startWaitDialog.
            commonDialog.show(activity.getSupportFragmentManager(), null);

            // Start time read by dismissAllDialogs to enforce the minimum display time.
            dialogStartTime = System.currentTimeMillis();
            /* 待機ダイアログを閉じる */
            if (waitDialog != null) {
                waitDialog.dismiss();
                waitDialog = null;
            }
        }
    }

    /** 一定時間後にUIスレッドで処理中ダイアログを表示するタスク */
    class ShowDialogTask extends TimerTask {

        FragmentActivity activity;

        ShowDialogTask(final FragmentActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showWaitDialog(dialogContext, dialogKeyListener, activity);
                }
            });
        }
    }

    /** 画面の選択状態をクリアする */
    private void resetUserState() {
        // Clears any selection on screen before a search changes the page.
        if (MenuManager.getInstance() != null) {
            MenuManager.getInstance().clearSelection();
        }
    }

    /**
     * Stops the timer first so a pending task cannot open a dialog afterwards, then closes the
     * wait dialog, then the progress dialog.
     */
    public void dismissAllDialogs(final boolean isAnimation) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        /* 待機ダイアログを閉じる */
        if (waitDialog != null) {
            waitDialog.dismiss();
            waitDialog = null;
        }
        if (commonDialog != null) {
            // 表示から一定時間経過するまで待つ
            if (isAnimation) {
                long time = System.currentTimeMillis() - dialogStartTime;
                if (time < minDialogMillis) {
                    // 現在のスレッドを指定時間スリープ状態にする
                    try {
                        // Blocks the calling thread for the rest of the minimum time: shown 180 ms
                        // ago means a 320 ms sleep.
                        Thread.sleep(minDialogMillis - time);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            commonDialog.dismiss();
        }
        // Cleared even when no progress dialog existed, so a later startWaitDialog can run again.
        commonDialog = null;
        dialogShown = false;
    }

    /**
     * Set by setSearchMode; chooses the viewer call and the error code in dispatchSearch and is
     * passed to cancelSearch.
     */
    private int searchMode = MODE_NONE; // 現在の検索方法

    /**
     * Treats the menu manager's isPageSelectable result as the busy state; with no manager it is
     * never busy.
     */
    private boolean isProcessingUser() {
        boolean bProcessingUser;
        if (MenuManager.getInstance() != null) {
            bProcessingUser = MenuManager.getInstance().isPageSelectable();
        } else {
            bProcessingUser = false;
        }
        return bProcessingUser;
    }

    /**
     * On a configuration change, an open request is first finished or cancelled, then the field is
     * made editable and listeners are rebound.
     */
    public void applyConfiguration(final Configuration config) {
        try {
            if (isSearchRequested()) {
                restoreSearch(true);
            }
            showEditor(config.orientation);
            bindListeners();
        } catch (Exception e) {
            reportError(new ViewerException(76511, e));
        }
    }

    public boolean isSearchRequested() {
        return searchRequested;

    }

    /**
     * 検索要求済みの場合、検索を終了またはキャンセルして要求前の状態に戻す。
     */
    public void restoreSearch(final boolean bLayout) {

        // Without a viewer listener an open request is left as it is.
        if (textSearchListener == null) {
            return;
        }

        if (searchRequested) {
            try {
                setEditorFocusable(true, getContext().getResources().getConfiguration().orientation);
                // An idle palette means the last search completed, so it is finished; otherwise
                // the running one is cancelled in its mode.
                if (searchIdle) {
                    textSearchListener.finishSearch();
                } else {
                    textSearchListener.cancelSearch(searchMode);
                }
                // Cleared so the next search, with any word, sends a fresh requestSearch.
                searchRequested = false;
                palette.findViewById(IntAliasGroupH.startPosButton).setEnabled(false);

            } catch (Exception e) {
                reportError(new ViewerException(76502, e));
            }
        }
    }

    /**
     * Set by startWaitDialog and cleared by dismissAllDialogs; it stops a second wait dialog from
     * opening.
     */
    private boolean dialogShown = false;

    public boolean isDialogShown() {
        return dialogShown;
    }

    /**
     * SoftKeyBordの表示状態を変える。
     *
     * @param isShown boolean 表示する場合 true
     * @return boolean 実行結果
     */
    private boolean toggleSoftInput(final boolean isShown) throws ViewerException {
        // Without an input manager nothing happens and false is returned.
        if (mgr == null) {
            return false;
        }
        try {

            boolean isKeyboardShowable = false;
            if (isShown) {
                // ShowKeyboard
                isKeyboardShowable = mgr.showSoftInput(searchText, 0);

                // Showing the keyboard drops the current search mode back to MODE_NONE.
                searchMode = MODE_NONE;
                return isKeyboardShowable;
            } else {
                // HideKeyboard
                return mgr.hideSoftInputFromWindow(searchText.getWindowToken(), 0, resultReceiver);
            }
        } catch (Exception e) {
            // The exception carries a different code depending on whether the keyboard was being
            // hidden or shown.
            if (!isShown) {
                throw new ViewerException(76507, e);
            } else {
                throw new ViewerException(76505, e);
            }
        }
    }

    /**
     * Without an input manager the call does nothing: no mode change, no busy flag and no search.
     */
    private void setSearchMode(final int mode) throws ViewerException {
        if (mgr == null) {
            return;
        }
        // The mode must be stored before dispatchSearch, which reads it.
        searchMode = mode;
        //ユーザー検索中フラグオン
        beginUserSearch();
        //キーボードを隠す
        toggleSoftInput(false);
        // 検索を実行する（1箇所で実行）
        dispatchSearch();
    }

    /** 現在の検索モードで検索を実行する */
    private void dispatchSearch() {
        if (textSearchListener == null) {
            return;
        }
        try {
            String query = searchText.getText().toString();
            // An empty query with a mode set returns the palette to idle instead of searching.
            if (searchMode != MODE_NONE && query.length() <= 0) {
                resetSearch();
                return;
            }
            boolean found;
            // A plain search records lastQuery for later next/previous presses; startSearch
            // reports no result, so it never triggers the no-match toast.
            if (searchMode == MODE_PLAIN) {
                lastQuery = query;
                textSearchListener.startSearch(query, searchFromTop);
                found = true;
            } else if (searchMode == MODE_NEXT) {
                found = textSearchListener.searchNext(query);
            } else if (searchMode == MODE_PREV) {
                found = textSearchListener.searchPrevious(query);
            } else {
                return;
            }
            if (!found) {
                UiDialogs.showToast(getContext(), IntAliasGroupK.noMatchMessageId);
            }
        } catch (Exception e) {
            // The error code follows the mode that was running.
            int code;
            if (searchMode == MODE_PLAIN) {
                code = 76506;
            } else if (searchMode == MODE_NEXT) {
                code = 76520;
            } else if (searchMode == MODE_PREV) {
                code = 76519;
            } else {
                code = 76505;
            }
            reportError(new ViewerException(code, e));
        }
    }

    /**
     * True from a successful requestSearch until restoreSearch ends the request.
     */
    private boolean searchRequested = false;
    // 再検索に対応
    private boolean pendingSubmit = false;
    /**
     * Set only by a plain search and cleared by clearQuery. Comparing the field with it decides
     * between next/previous and a fresh plain search.
     */
    private String lastQuery = null;

    /**
     * 待機中かつ未要求の場合、検索を要求する
     */
    public void startSearchRequest() {
        // At most one request is open at a time, and none is sent while a search runs.
        if (textSearchListener == null || searchRequested) {
            return;
        }
        if (!searchIdle) {
            return;
        }

        try {
            textSearchListener.requestSearch();
            // Set only after requestSearch succeeds; after an exception it stays false, so the
            // next attempt sends the request again.
            searchRequested = true;
        } catch (ViewerException e) {
            reportError(new ViewerException(76506, e));
        }
    }

    /** ソフトキーボードを出し直す */
    private void showKeyboard() {
        // Hiding and then force-showing brings the keyboard back after a restore, and the field is
        // made editable again.
        try {
            if (mgr == null) {
                return;
            }
            mgr.hideSoftInputFromWindow(palette.findViewById(IntAliasGroupH.searchEditText).getWindowToken(),
                    InputMethodManager.HIDE_IMPLICIT_ONLY);
            mgr.showSoftInput(palette.findViewById(IntAliasGroupH.searchEditText),
                    InputMethodManager.SHOW_FORCED);
            setEditorFocusable(true, getContext().getResources().getConfiguration().orientation);
        } catch (Exception e) {
            reportError(new ViewerException(76512, e));
        }
    }

    public void reportError(final Exception e) {
        // The error listener is used without a null check, so setPaletEventListener must be called
        // before any path that can report an error.
        paletteEventListener.onError(e);
    }

    /** 通常検索を開始する */
    private void startPlainSearch() throws ViewerException {

        // Skipped while the viewer reports an effect in progress.
        if (textSearchListener == null || textSearchListener.isSearchEffecting()) {
            return;
        }
        setSearchMode(MODE_PLAIN);
    }

    /**
     * SearchPaletteの終了・閉じる処理
     */

    public void onPaletteClosed() {
        // Order: mark hidden, hide the keyboard, end or cancel the open request, start the
        // fade-out, notify the viewer, discard the handle from initView, tell the error listener,
        // then hide this overlay.
        try {

            // 表示状態
            paletteShown = false;
            toggleSoftInput(false);
            restoreSearch(false);
            hideWithAnimation();
            if (textSearchListener != null) {
                textSearchListener.notifyPaletteClosed();
            }

            CallbackRegistry.discardCallback(sessionHandle);
            if (textSearchListener != null) {
                paletteEventListener.onClosedPalette(this);
            }
            setVisibility(GONE);
            if (animationEndListener != null) {
                // A one-shot callback, invoked with a null Animation and then dropped.
                animationEndListener.onAnimationEnd(null);
                animationEndListener = null;
            }
        } catch (Exception e) {
            reportError(new ViewerException(76502,
                    e));
        }
    }

    /** ウィンドウへの追加時に表示し、呼び出し元へ通知する */
    @Override
    protected void onAttachedToWindow() {
        // Undoes the GONE set by onPaletteClosed and tells the viewer the palette is attached.
        super.onAttachedToWindow();
        setVisibility(VISIBLE);
        try {

            if (textSearchListener != null) {
                textSearchListener.notifyAttached();
            }
        } catch (Exception e) {
            reportError(new ViewerException(76506, e));
        }
    }

    private void setCanMove(final boolean canMove) {
        this.canMove = canMove;
    }

    /** パレットを移動する */
    public void movePalette(final int x, final int y) {
        // ポイントをView内に抑えた座標に補正
        Point position = clampPoint(x, y);

        // LayoutParamsをloadする
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)palette.getLayoutParams();

        // X/Y座標をセット
        params.leftMargin = position.x;
        // Left and top margins inside this layout place the palette at the clamped point.
        params.topMargin = position.y;

        // レイアウトをセット
        palette.setLayoutParams(params);
        requestLayout();
    }

    /** 待機中なら検索文字列をクリアする */
    public void clearQuery() {
        // Only while idle; emptying the field disables the buttons through the watcher, and a null
        // lastQuery makes the next press start a fresh plain search.
        try {
            if (searchIdle) {
                lastQuery = null;
                searchText.setText(null);
            }
        } catch (Exception e) {
            reportError(new ViewerException(76506, e));
        }
    }

    /** 次のサイズ変更時にキーボードを出し直す */
    public void requestRestore() {
        // Consumed by the next onSizeChanged, which re-shows the keyboard.
        restoreRequested = true;
    }

    public void setEnabledSearchReturnPos(final boolean enabled) {
        // The path that turns the button back on after bindListeners, restoreSearch or the
        // start-position click disabled it.
        palette.findViewById(IntAliasGroupH.startPosButton).setEnabled(enabled);
    }

    private void handleSearchAction() {

        // Ignored while the menu manager reports busy or the palette is not marked as shown.
        if (isProcessingUser() || !paletteShown) {
            return;
        }

        String query = searchText.getText().toString();
        try {
            if (isTextEmpty()) {
                return;
            }

            resetUserState();

            // With the same word after a request, this path issues MODE_NEXT. A new or changed
            // word starts a plain search from the top instead.
            if (searchRequested && query.equals(lastQuery)) {
                // 検索要求済みで同じwordなら、続きの処理
                searchNextMatch();
            } else {
                // まだ検索要求していない時、リクエストを送信して検索する
                searchFromTop = true;
                // Example: "dog" first sends the request and a plain search from the top. "dog"
                // again goes to searchNextMatch. Changing to "cat" skips the request, since one is
                // already open, and runs a plain search from the top that stores "cat".
                startSearchRequest();
                startPlainSearch();
            }
        } catch (Exception e) {
            reportError(new ViewerException(76519, e));
        }
    }

    /**
     * Written when the progress dialog appears and read when it is dismissed.
     */
    private long dialogStartTime = 0;

    private void searchPreviousMatch() throws ViewerException {
        // Skipped while the viewer reports an effect in progress.
        if ((textSearchListener == null) || textSearchListener.isSearchEffecting()) {
            return;
        }
        setSearchMode(MODE_PREV);
    }

    private void searchNextMatch() throws ViewerException {
        // Same guard as the previous-match path; otherwise MODE_NEXT is dispatched.
        if ((textSearchListener == null) || textSearchListener.isSearchEffecting()) {
            return;
        }
        setSearchMode(MODE_NEXT);
    }

    private void setPaletteVisibility(final int visibility) {
        // Used by resetSearch to show the palette directly, without a fade.
        palette.setVisibility(visibility);
    }

    private void fadeInPalette() {
        // Fades in only when no fade-out runs and the palette is hidden; animating is not set
        // here.
        if (!animating && !palette.isShown()) {
            AnimationPresets.showFadeIn(palette);
        }
    }

    /** アニメーションを伴いながらパレットを消去する */
    private void hideWithAnimation() {

        // Repeated calls during the fade are ignored. animEndListener clears animating; it must not
        // run onPaletteClosed, which calls this again.
        if (animating) {
            return;
        }
        animating = true;
        // Only this fade passes animEndListener, so only it clears animating when done.
        AnimationPresets.hideFadeOutWithListener(palette, animEndListener);
    }

    private void fadeOutPalette() {
        // Fades out without setting animating, so it does not block the other visibility methods.
        if (!animating && palette.isShown()) {
            AnimationPresets.hideFadeOut(palette);
        }
    }
}
