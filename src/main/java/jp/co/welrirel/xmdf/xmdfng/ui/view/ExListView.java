/*
 * Extends ListView by registering its own item-click, item-selection and scroll listeners with the
 * framework and forwarding events to the listeners a caller sets. Along the way it tracks a
 * current item position, and it reports selection only when that position changes from the last
 * one reported. Optional modes add two-touch clicking, skipping disabled items, selecting without
 * focus, and restoring focus and selection after touch, scroll or window-focus changes. Those
 * restores go through a main-looper Handler or are called directly, and emulate DPAD-down key
 * presses when reflection on AdapterView's selected position shows nothing selected. Reflection on
 * AbsListView's pending tap check lets postDelayed run that check at once instead of after a
 * delay.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.lang.reflect.Field;

import jp.co.welrirel.xmdf.xmdfng.DeviceCompat;
import jp.co.welrirel.xmdf.xmdfng.util.UiDialogs;

/**
 * 拡張ListView
 * 
 * 
 */
public class ExListView extends ListView {

    /**
     * リフレクション利用可能フラグ
     * 
     * リフレクション処理で例外が発生した場合はfalseにする。
     */
    private static boolean reflectionAvailable = true;

    /**
     * リフレクションの各フィールド初期化済フラグ
     */
    private static boolean reflectionInitialized;

    /**
     * 選択アイテム位置無効値
     */
    private final int POSITION_NOSELECTED = -1;

    /**
     * リスナ内で選択アイテム判断用として保持しているアイテム位置
     */
    private int listItemPosition = POSITION_NOSELECTED;

    /**
     * 前回選択されたアイテム位置
     */
    private int lastSelectedPosition = POSITION_NOSELECTED;

    /**
     * 二度タッチモード
     */
    private boolean twoTouchMode = false;

    /**
     * スクロール状態
     * 
     */
    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;

    /**
     * フォーカス制御 有効フラグ
     * 
     */
    private boolean focusManageEnabled = false;

    /**
     * フォーカスを要求中か否かを保持
     * 
     */
    private boolean focusRequestInProgress = false;

    /**
     * 非選択アイテムをスキップするか否か
     * 
     */
    private boolean skipDisableItemEnabled = false;

    /**
     * フォーカスが無い場合の選択アイテムに対しての選択処理有効化フラグ
     * 
     */
    private boolean noFocusItemSelectEnabled = false;

    /**
     * フォーカス再取得 有効フラグ
     * 
     */
    private boolean focusSelectEnabled = false;

    /**
     * フォーカス制御 次のフォーカス復帰 よけフラグ
     * 
     */
    private boolean skipNextFocusRestore = false;

    /**
     * ACTION_DOWN時にアイテム上をタッチしたか否か
     */
    private boolean touchedItem = false;

    /**
     * リフレクションアクセス用Field
     * 
     */
    private static Field selectedPositionField;

    /**
     * リフレクションアクセス用Field
     * 
     */
    private static Field pendingCheckForTapField;

    /**
     * mPendingCheckForTap
     * 
     */
    private Object pendingTapRunnable;

    /**
     * クリック可否フラグ
     * 
     */
    private boolean clickEnabled = true;

    /**
     * フォーカス制御用ハンドラが受け取るメッセージID
     * 
     * メッセージ"フォーカスを抱える"
     */
    private static final int MSG_FOCUS_CHECK = 1;

    /**
     * フォーカス制御用ハンドラが受け取るメッセージID
     * 
     * メッセージ"フォーカスを再取得する"
     */
    private static final int MSG_FOCUS_RETRY = 2;

    /**
     * 利用者のクリックイベントを保持する
     */
    private OnItemClickListener userItemClickListener;

    /**
     * 利用者の選択イベントを保持する
     */
    private OnItemSelectedListener userItemSelectedListener;

    /**
     * 利用者のスクロールイベントを保持する。
     */
    private OnScrollListener userScrollListener;

    /**
     * 二度タッチ時に、クリックされたアイテムの位置を保持する
     */
    private int clickedPosition;

    /**
     * コンストラクタ
     * 
     * @param context コンテキスト
     */
    public ExListView(Context context) {
        // Instance field initializers, including the three internal listeners and the handler, run
        // after super returns, so initListeners here sees them already built.
        super(context);
        initListeners();
    }

    /**
     * コンストラクタ
     * 
     * @param context コンテキスト
     * @param attrs アトリビュートセット
     */
    public ExListView(Context context, AttributeSet attrs) {
        // Same order as the one-argument constructor: the internal listeners exist only after
        // super completes.
        super(context, attrs);
        initListeners();
    }

    /**
     * リフレクションを使ってmPendingCheckForTapフィールド値を取得する
     * 
     * 初回呼び出し時に、mPendingCheckForTap および mSelectedPosition のFieldを取得する。<br>
     */
    private void getField() {

        // リフレクション利用前提の場合のみ処理する。
        if (reflectionAvailable) {
            // Any reflection failure turns off the static reflectionAvailable flag, so every
            // instance stops trying from then on.
            try {
                // リフレクション初期化済でない場合のみ、各フィールドを初期化する。
                if (!reflectionInitialized) {
                    // Set before the lookups, so a lookup that throws is never retried; if the
                    // first lookup fails, selectedPositionField stays null and
                    // restoreFocusAndSelection takes its no-selection path.
                    reflectionInitialized = true;

                    // タップ時用にリフレクションでmPendingCheckForTapを参照する
                    pendingCheckForTapField = AbsListView.class.getDeclaredField("mPendingCheckForTap");

                    // 選択位置のリフレクションアクセス用Field
                    selectedPositionField = AdapterView.class.getDeclaredField("mSelectedPosition");
                    // This Field stays accessible for good, because restoreFocusAndSelection reads
                    // it later with getInt, whereas the tap field's access flag is put back after
                    // each read.
                    selectedPositionField.setAccessible(true);

                }

                // pendingCheckForTapFieldを取得済であれば、pendingTapRunnableを取得する
                if ((pendingCheckForTapField != null) && (pendingTapRunnable == null)) {
                    // The value is read per instance and only while pendingTapRunnable is still
                    // null, so a null read is tried again on the next call from postDelayed.
                    boolean accessible = pendingCheckForTapField.isAccessible();

                    // アクセス可能にする
                    pendingCheckForTapField.setAccessible(true);

                    // フィールド値を取得する
                    pendingTapRunnable = pendingCheckForTapField.get(this);

                    // アクセス権を戻す
                    pendingCheckForTapField.setAccessible(accessible);
                }
            } catch (Exception e) {
                // リフレクション処理で不測の例外が発生した場合、リフレクションが利用できない事を保持しておく。
                reflectionAvailable = false;
            }

        } // リフレクション利用不可なとき、処理対象なし。
    }

    /**
     * フォーカス制御用ハンドラ
     * 
     * <br>
     * フォーカス・選択アイテム再取得処理をメッセージを受けた場合に行う。<br>
     * 
     * 
     */
    private Handler focusHandler = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper, so restores queued from any thread happen on the UI thread.
        @Override
        public void handleMessage(Message msg) {
            // Both message IDs lead to the same restore; they differ only in who removes them:
            // MSG_FOCUS_RETRY is removed by onTouchEvent, onTouchModeChanged and
            // restoreFocusAndSelection, and MSG_FOCUS_CHECK only by the scroll-idle path.
            switch (msg.what) {

            // フォーカスを抱える
            case MSG_FOCUS_CHECK:
                // フォーカス再取得処理を行う
                restoreFocusAndSelection();
                break;
            // フォーカスを再取得する
            case MSG_FOCUS_RETRY:
                // フォーカス再取得処理を行う
                restoreFocusAndSelection();
                break;
            default:
                break;
            }
        };
    };

    /**
     * 内部リスナ登録処理
     * 
     */
    private void initListeners() {

        // AdapterViewの各リスナを登録する
        super.setOnItemClickListener(internalItemClickListener);
        // The super setters are needed because this class's own setters only store the caller's
        // listener and would never register the internal ones.
        super.setOnItemSelectedListener(internalItemSelectedListener);
        super.setOnScrollListener(internalScrollListener);

        // リフレクションで参照するフィールドを取得する。
        getField();
    }

    /**
     * 内部アイテムクリックリスナ
     * 
     * アイテムクリックとそれに伴うアイテム選択処理を行う。<br>
     * 
     * 
     */
    private OnItemClickListener internalItemClickListener = new OnItemClickListener() {
        // clickEnabled is false only while restoreFocusAndSelection emulates ENTER, so that
        // synthetic click is dropped here. In two-touch mode, clickedPosition keeps the position
        // held before this click. For example, a first touch on item 3 (previous 1) reports
        // selection of 3, and a second touch on 3 with focus gives clickedPosition 3 == 3, so the
        // caller's click listener is called.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // クリック可否フラグがオンの場合を対象にする
            if (clickEnabled) {

                // 直前の選択アイテム位置を保持する
                clickedPosition = listItemPosition;

                // クリックされたアイテムを選択アイテムとして保持する。
                listItemPosition = position;

                // 二度タッチ実装の場合のみ処理する。
                if (twoTouchMode) {

                    // フォーカスあり
                    // クリックアイテム==選択アイテム
                    // ユーザクリックリスナあり
                    if (hasFocus() && (clickedPosition == position) && (userItemClickListener != null)) {

                        // 利用者にクリックを通知
                        userItemClickListener.onItemClick(parent, view, position, id);

                    } else {

                        // ユーザ選択イベントを発生させる。
                        dispatchItemSelected(parent, view, id);
                    }

                    // フォーカス制御有効化フラグがオンの場合にのみ処理する。
                    if (focusManageEnabled) {

                        // フォーカスを強制的に抱える
                        ExListView.super.requestFocus();
                        // When focusSelectEnabled is on, the restore is left to the other triggers
                        // (touch-up, window focus, the requestFocus override); when it is off, the
                        // restore is called directly just below.
                        ExListView.super.requestFocusFromTouch();

                        // フォーカス再取得が無効の場合
                        if (!focusSelectEnabled) {

                            // フォーカス再取得処理を行う
                            restoreFocusAndSelection();

                        }
                    } // フォーカス制御無効
                } else {

                    // ユーザクリックリスナあり
                    if (userItemClickListener != null) {

                        // 利用者にクリックを通知
                        userItemClickListener.onItemClick(parent, view, position, id);

                    } // ユーザクリックリスナ無し
                }
            } // クリック不可
        }
    };

    /**
     * 内部アイテム選択リスナ
     * 
     * 
     */
    private OnItemSelectedListener internalItemSelectedListener = new OnItemSelectedListener() {

        // listItemPosition is updated only after both early returns, so a disabled or view-less
        // item never becomes the tracked position.
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            // ビューが無い有効位置の選択はユーザ選択イベントに流さない。
            if (view == null && position >= 0) {
                // A null view with a negative position is not caught here and still reaches
                // dispatchItemSelected.
                return;
            }

            // 選択不可のアイテムをスキップする設定の場合、次のアイテムへ移動する
            if (skipDisableItemEnabled && (view != null) && !view.isEnabled()) {

                // KeyDownをエミュレート
                KeyEvent kk = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
                // The emulated DPAD-down moves the list's selection on, which re-enters this
                // listener for the next item, so a run of disabled items is passed over one item
                // at a time.
                onKeyDown(kk.getKeyCode(), kk);

                // KeyUpをエミュレート
                kk = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN);
                onKeyUp(kk.getKeyCode(), kk);

                // Returning here means the caller's selection listener never hears of the disabled
                // item.
                return;
            }

            // アイテムの選択が発生した
            listItemPosition = position;

            // ユーザ選択イベントを発生させる
            dispatchItemSelected(parent, view, id);
        }

        // listItemPosition and lastSelectedPosition are left as they were when nothing is
        // selected.
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // ユーザリスナがあれば委譲する。
            if (userItemSelectedListener != null) {
                userItemSelectedListener.onNothingSelected(parent);
            } // ユーザリスナ無し
        }
    };

    /**
     * 内部スクロールリスナ
     * 
     * onScroll, onScrollStateChangedのイベントを利用者に委譲する。<br>
     * スクロール状態の変化に応じて、フォーカス・選択アイテムの再取得を行う。<br>
     *
     */
    private OnScrollListener internalScrollListener = new OnScrollListener() {
        // Scroll positions are only forwarded; focus handling depends solely on state changes.
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // 利用者のスクロールリスナが存在する場合は委譲
            if (userScrollListener != null) {
                userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }

        // The new state is stored before focus handling because restoreFocusAndSelection refuses
        // to run unless the stored state is SCROLL_STATE_IDLE.
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            // スクロール状態を保持しておく
            ExListView.this.scrollState = scrollState;

            // フォーカス制御用フラグがオンの場合は処理する。
            if (focusManageEnabled) {
                // This switch reads the parameter, which shadows the field of the same name. On
                // idle with focus, a pending MSG_FOCUS_CHECK is replaced by a fresh one, so the
                // restore runs once, after the current event. Without focus, the first visible row
                // becomes the tracked position: if row 12 is at the top, listItemPosition becomes
                // 12, and the caller hears of it only if the last reported position was not 12.
                switch (scrollState) {

                // スクロールが中止状態
                case OnScrollListener.SCROLL_STATE_IDLE:

                    // "フォーカスが無い時の選択処理が有効" または "フォーカス済み"
                    if (noFocusItemSelectEnabled || hasFocus()) {

                        // フォーカス要求フラグがオフの時のみ
                        if (!focusRequestInProgress) {

                            // 既にフォーカス済みの場合は再度要求
                            if (hasFocus()) {

                                // 要求された古いのはいらないので捨てる
                                focusHandler.removeMessages(MSG_FOCUS_CHECK);

                                // 遅らせる
                                focusHandler.sendEmptyMessage(MSG_FOCUS_CHECK);

                            } else {

                                // 表示している先頭アイテム位置を選択アイテムにセットする
                                listItemPosition = getFirstVisiblePosition();

                                // 選択リスナ通知
                                dispatchItemSelected(ExListView.this, null, getItemIdAtPosition(listItemPosition));
                            }
                        } // フォーカス要求フラグがオンの場合
                    }
                    // Idle handling is skipped entirely while focusRequestInProgress is set, so no
                    // message is queued and no position is changed.
                    break;
                // タッチスクロール中
                case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:

                    // フォーカス無し
                    if (!hasFocus()) {

                        // フォーカスを抱える
                        requestFocus();
                    }
                    // Asking for focus once a touch scroll starts lets the restore that follows
                    // the later idle state take the has-focus path.
                    break;
                default:
                    break;
                }
            } // フォーカス制御無効

            // 利用者のスクロールリスナが存在する場合は委譲
            if (userScrollListener != null) {
                // The caller's listener is told after the internal handling, so
                // getCurrentScrollState already returns the new state inside that callback.
                userScrollListener.onScrollStateChanged(view, scrollState);
            }
        }
    };

    /**
     * 現スクロールの状態を取得する
     * 
     * 
     * @return スクロールの状態
     */
    public int getCurrentScrollState() {
        // Reflects the last state passed to the internal scroll listener, including the forced
        // idle state set on ACTION_UP.
        return scrollState;
    }

    /**
     * 現在選択しているアイテムの位置を取得する
     * 
     * 
     * @return 選択しているアイテムの位置。
     */
    public int getListItemPosition() {
        // Returns -1 (POSITION_NOSELECTED) before any selection, and again right after setAdapter
        // unless the no-focus selection option picked position 0.
        return listItemPosition;
    }

    /**
     * SolidColor設定値取得メソッドAPI
     * 
     * 常に黒を返却する。<br>
     */
    @Override
    public int getSolidColor() {

        // Opaque black is returned whatever the real background is.
        return Color.rgb(0, 0, 0);
    }

    /**
     * タッチイベント
     * 
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 既存のフォーカス再取得要求を停止する
        focusHandler.removeMessages(MSG_FOCUS_RETRY);

        // フレームワーク標準の処理を行う
        boolean ret = super.onTouchEvent(ev);

        // The switch runs after super has handled the event, and the pending MSG_FOCUS_RETRY has
        // already been removed, so a restore queued by onTouchModeChanged cannot run during the
        // touch.
        switch (ev.getAction()) {
        // Each new gesture re-enables clicks, in case an earlier restore left clickEnabled false.
        case MotionEvent.ACTION_DOWN:
            // クリック可能に戻す
            clickEnabled = true;

            // フォーカス制御がオンで、フォーカスを抱えていない状態のときだけ、キーボードを隠す。
            if (focusManageEnabled && !hasFocus()) {

                // キーボードを隠す。
                UiDialogs.hideKeyboard(this);
                // 200msだけ処理を中断する。
                try {
                    // This sleep blocks the calling thread for 200 ms after the keyboard is
                    // hidden; touchedItem is worked out only afterwards.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // タッチ位置のアイテム位置を取得し、アイテムをタッチしたか否かを判断する。
            touchedItem = (pointToPosition((int) ev.getX(), (int) ev.getY()) != POSITION_NOSELECTED) ? true : false;

            break;

        // If the gesture ends while the stored state is still touch-scroll, the internal listener
        // is driven to idle by hand, which also reaches the caller's scroll listener.
        case MotionEvent.ACTION_UP:
            // タッチスクロール中の場合は
            if (getCurrentScrollState() == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                // アイドル状態へ
                internalScrollListener.onScrollStateChanged(this, OnScrollListener.SCROLL_STATE_IDLE);
            }

            // フォーカス再取得オプションがオンの場合にのみ処理する。
            if (focusSelectEnabled) {
                // アイテムをタッチしていない場合のみ
                if (touchedItem == false) {
                    // 選択アイテムの再取得を行う
                    restoreFocusAndSelection();
                }
            }
            // ACTION_CANCELと同じくリセットする
        case MotionEvent.ACTION_CANCEL:
            // Reached both by ACTION_CANCEL and by falling through from ACTION_UP, so touchedItem
            // is always cleared when a gesture ends.
            touchedItem = false;
            break;

        default:
            break;
        }

        // The framework's result is passed back unchanged; the extra handling never consumes or
        // rejects an event.
        return ret;
    }

    /**
     * タッチモード変更処理
     * 
     * フォーカス再取得が有効で、タッチモードに移行し、フォーカスを持っている場合、<br>
     * フォーカス再取得のメッセージをキューの先頭に積む。<br>
     */
    @Override
    public void onTouchModeChanged(boolean isInTouchMode) {
        // super runs first; a restore is queued only when entering touch mode while holding focus
        // with focus-select on.
        super.onTouchModeChanged(isInTouchMode);

        // "フォーカス再取得オプションオフ"または"タッチモードでない"または"フォーカスが無い"時は何もしない。
        if (!focusSelectEnabled || !isInTouchMode || !hasFocus()) {
            return;
        }

        // 既存のフォーカス再取得要求を停止する
        focusHandler.removeMessages(MSG_FOCUS_RETRY);

        // フォーカス再取得処理をキューの先頭で行わせる
        focusHandler.sendMessageAtFrontOfQueue(focusHandler.obtainMessage(MSG_FOCUS_RETRY));
    }

    /**
     * ウィンドウにフォーカスが発生／解除されたときに通知される
     * 
     * フォーカス再取得が有効で、ウィンドウフォーカスを得たタッチモードの場合、<br>
     * フォーカス・選択アイテム再取得処理を行う。<br>
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // super runs first, then a restore is done at once (not queued) when the window gains
        // focus in touch mode.
        super.onWindowFocusChanged(hasWindowFocus);

        // "フォーカス再取得オプションオフ"または"フォーカス解除"または"タッチモードでない"場合は処理対象外とする。
        if (!focusSelectEnabled || !hasWindowFocus || !isInTouchMode()) {
            return;
        }

        // フォーカス・選択アイテム再取得処理を行う
        restoreFocusAndSelection();
    }

    /**
     * 指定の処理を遅延実行させるメソッド
     * 
     * 指定の処理がmPendingCheckForTapの場合は、遅延させずに直ちに実行する。<br>
     */
    @Override
    public boolean postDelayed(Runnable action, long delayMillis) {

        // Tries again to read the pending tap runnable, because the first read in the constructor
        // may have found null.
        getField();

        // When the framework posts its own tap check through this view, the check runs at once on
        // the calling thread, so the tap-timeout delay is skipped.
        if ((pendingTapRunnable != null) && pendingTapRunnable.equals(action)) {

            // タップ判定処理をここで直接実行する
            action.run();

            // Returns true as though the post had succeeded, since the action has already run.
            return true;
        }

        // Every other action is posted normally with its requested delay.
        return super.postDelayed(action, delayMillis);
    }

    /**
     * フォーカス要求処理
     * 
     * フォーカス再取得が有効でタッチモードの場合、フォーカス・選択アイテム再取得処理を行う。<br>
     */
    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // The focus result comes from super alone; a restore that follows does not change what is
        // returned.
        boolean result = super.requestFocus(direction, previouslyFocusedRect);

        if (focusSelectEnabled && isInTouchMode()) {
            restoreFocusAndSelection();
        }

        return result;
    }

    /**
     * フォーカス再取得処理
     * 
     * フォーカスを再要求し、選択アイテムが無い場合はキー操作をエミュレートして選択させる。<br>
     */
    private void restoreFocusAndSelection() {
        // 既存のフォーカス再取得要求を停止する。
        focusHandler.removeMessages(MSG_FOCUS_RETRY);

        // 処理スキップフラグがオンの場合は、次の処理をスキップしてオフに戻す
        if (skipNextFocusRestore) {
            // The flag is cleared as it is used, so one set flag skips exactly one restore.
            skipNextFocusRestore = false;

            // 処理を抜ける。
            return;
        }

        // フォーカス制御オプションオフ,フォーカス無し,フォーカス変更中,スクロール中の場合は処理を行わない。
        if (!focusManageEnabled || !hasFocus() || focusRequestInProgress
                || scrollState != OnScrollListener.SCROLL_STATE_IDLE) {
            // Besides the option and state checks, focusRequestInProgress stops re-entry while
            // this method's own focus requests and emulated keys are running.
            return;
        }

        // Only the reflective getInt can throw the checked exceptions caught below.
        try {
            // 状態をフォーカス要求中というフラグへ変更する
            focusRequestInProgress = true;

            if (hasFocus()) {
                // フォーカスを再要求する
                super.requestFocus();
                // requestFocusFromTouch follows the plain request so that focus is also taken in
                // touch mode.
                super.requestFocusFromTouch();
            }

            // 選択位置が参照できない、または選択アイテムが無(POSITION_NOSELECTED)の場合
            if (selectedPositionField == null || selectedPositionField.getInt(this) == POSITION_NOSELECTED) {

                // DPAD下キーをエミュレート
                KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
                // A DPAD-down press and release lets the list's own key handling choose an item,
                // and the resulting selection reaches the internal selection listener.
                onKeyDown(keyEvent.getKeyCode(), keyEvent);

                keyEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN);
                onKeyUp(keyEvent.getKeyCode(), keyEvent);

                // 該当環境ではクリックを抑止してENTERキーをエミュレートする
                if (DeviceCompat.isUnsupportedU()) {
                    // Clicks are turned off so that the item click produced by the emulated ENTER
                    // is dropped by the internal click listener instead of reaching the caller.
                    clickEnabled = false;

                    keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
                    onKeyDown(keyEvent.getKeyCode(), keyEvent);

                    keyEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER);
                    onKeyUp(keyEvent.getKeyCode(), keyEvent);

                    // Clicks are turned back on straight after the ENTER release.
                    clickEnabled = true;
                }
            }

            // 状態をフォーカス要求完了というフラグへ変更する
            focusRequestInProgress = false;
        } catch (IllegalArgumentException e) {
            // 例外発生時は選択アイテム位置の処理を行わない。
            selectedPositionField = null;
            // With the Field cleared, later calls take the null branch and emulate keys without
            // reading the selected position, and getField stops all reflection.
            reflectionAvailable = false;
        } catch (IllegalAccessException e) {
            // 例外発生時は選択アイテム位置の処理を行わない。
            selectedPositionField = null;
            // Same handling as for IllegalArgumentException.
            reflectionAvailable = false;
        }
    }

    /**
     * フォーカス制御有効化設定
     * 
     * trueを指定した場合、スクロールやタッチに応じたフォーカス制御を行う。<br>
     * 
     * @param isFocusManage true:有効化 false:無効化
     */
    public void setIsEnableFocusManage(boolean isFocusManage) {
        // Turns on the focus handling in the scroll listener, in two-touch clicks, on ACTION_DOWN
        // and in restoreFocusAndSelection; that last method does nothing while this is false.
        focusManageEnabled = isFocusManage;
    }

    /**
     * フォーカス再取得処理を有効にする
     * 
     * trueを設定した場合、タッチ操作やフォーカス要求時にフォーカス・選択アイテムの再取得を行う。<br>
     * 
     * @param isFocusSelect 有効化フラグ
     */
    public void setIsEnableFocusSelect(boolean isFocusSelect) {
        // Turns on the restores from touch-up, touch-mode change, window focus and requestFocus,
        // and it stops two-touch clicks from calling the restore directly.
        focusSelectEnabled = isFocusSelect;
    }

    /**
     * フォーカスが無い時の選択アイテムに対しての選択処理有効化設定
     * 
     * trueを指定した場合、フォーカスを受け取っていなくても選択アイテムに対して選択も<br>
     * 行われたとして動作する。<br>
     * 
     * @param isNoFocusItemSelect 有効化フラグ
     */
    public void setIsEnableNoFocusItemSelect(boolean isNoFocusItemSelect) {
        // Read by the scroll-idle path and by setAdapter, which may then report a selection
        // without focus.
        noFocusItemSelectEnabled = isNoFocusItemSelect;
    }

    /**
     * 選択不可のアイテムをスキップさせる設定
     * 
     * @param isSkipDisableItem true:有効化 false:無効化
     */
    public void setIsEnableSkipDisableItem(boolean isSkipDisableItem) {
        // Read only by the internal selection listener.
        skipDisableItemEnabled = isSkipDisableItem;
    }

    /**
     * アイテムクリックリスナ登録処理
     * 
     * ユーザにアイテムクリックイベントを委譲するため、ユーザリスナをこのクラスに保持させる。<br>
     * 
     * @param listener アイテムクリック処理登録リスナ
     */
    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        // Only stored; the framework keeps calling the internal listener, which decides whether to
        // pass each click on.
        userItemClickListener = listener;
    }

    /**
     * アイテムが選択された時の処理を行うリスナを設定する。
     * 
     * @param listener アイテム選択リスナ
     */
    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        // Calls reach this listener only through dispatchItemSelected, so repeats of the same
        // position are filtered out, except for onNothingSelected.
        userItemSelectedListener = listener;
    }

    /**
     * スクロール処理を行うリスナを設定する。
     * 
     * @param listener スクロールリスナ
     */
    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // The internal scroll listener calls this one after its own focus handling.
        userScrollListener = listener;
    }

    @Override
    public void setSelection(int position) {
        // Only delegates; listItemPosition is updated later, when the framework's selection
        // callback reaches the internal listener.
        super.setSelection(position);
    }

    /**
     * 二度タッチモード時の選択、フォーカス取得挙動を有効化設定
     * 
     * trueを設定した場合、1回目のタッチでアイテムを選択し、<br>
     * 選択済みアイテムへの2回目のタッチでクリックを通知する。<br>
     * 
     * @param enabled 有効化フラグ
     */
    public void setTwoTouchMode(boolean enabled) {
        // Read only by the internal click listener.
        twoTouchMode = enabled;
    }

    /**
     * 選択時の処理をこのクラスで行う。受け持った処理を外部リスナに通知する。
     * 
     * @param parent AdapterView
     * @param view サブビュー
     * @param id アイテムID
     */
    private void dispatchItemSelected(AdapterView<?> parent, View view, long id) {
        // アイテム選択が前回選択と変化しているかどうか
        if (lastSelectedPosition != listItemPosition) {
            // 前回選択リストとして保持
            lastSelectedPosition = listItemPosition;

            // 利用者がリスナを登録しているのであれば処理する。
            if (userItemSelectedListener != null) {
                // ユーザリスナに現在の選択を通知する。
                userItemSelectedListener.onItemSelected(parent, view, listItemPosition, id);
            }
        }
    }

    /**
     * Both tracked positions are reset, so the first dispatch after a new adapter always reaches
     * the caller's listener.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        // super runs first, so getItemIdAtPosition below reads from the new adapter.
        super.setAdapter(adapter);

        // 選択中のアイテムをリセットする。
        listItemPosition = POSITION_NOSELECTED;
        // 前回選択アイテムをリセットする。
        lastSelectedPosition = POSITION_NOSELECTED;

        // アダプタがセットされ、リスト内項目がある場合で、"フォーカスが無い時の選択アイテムに対しての選択処理有効化設定"
        // がtrueの場合、
        // 選択処理を行う。
        if ((adapter != null) && (adapter.getCount() > 0) && noFocusItemSelectEnabled) {
            // For example, a five-item adapter with the no-focus option gives position 0, and
            // because lastSelectedPosition is -1 the caller is notified with a null view and item
            // 0's id.
            listItemPosition = 0;

            // 選択処理を行う。
            dispatchItemSelected(this, null, getItemIdAtPosition(listItemPosition));
        }
    }
}
