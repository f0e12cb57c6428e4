/*
 * Turns touches and the Back key into selection and marker operations on uiBase and into
 * notifications to a SelectionListener. A byte mode decides the handling: idle leaves touches
 * unhandled, mark mode turns taps into mark clears, and the handle and selecting modes run the
 * selection gesture. Book view status 6 (select mode) splits that gesture. Before it, a down
 * presses the pointer to start selection. Inside it, a release without handles yields a
 * char-select event whose start and end rects become handles, and later drags on a handle move the
 * range start (1) or end (2). Rects, drag flags and pendingPress persist between calls, so one
 * gesture spans several handleTouch calls.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.Date;

import jp.co.welrirel.android.xmdf.EventExecInfo;
import jp.co.welrirel.android.xmdf.XmdfMarkInfo;
import jp.co.welrirel.android.xmdf.app.XmdfUIBase;
import jp.co.welrirel.util.EBookUtil;
import jp.co.welrirel.util.logger.AppLogger;

/**
 * テキスト選択・マーカーの状態遷移と入力処理を担当するクラス。
 */
public class SelectionController {

    /** 選択領域の開始点状態。 */
    public static final byte MODE_START_HANDLE = 1;
    /** マーカーモード状態。 */
    public static final byte MODE_MARK = 2;
    /** 選択領域の終了点状態。 */
    public static final byte MODE_END_HANDLE = 3;
    /** 選択処理中状態。 */
    public static final byte MODE_SELECTING = 4;
    /** 予備の状態値。 */
    public static final byte MODE_RESERVED = 5;
    /** idle状態。 */
    public static final byte MODE_IDLE = 0;
    /** 範囲選択上限値。 */
    public static final int SELECT_LIMIT = 10000;
    /** 範囲選択上限値（小）。 */
    public static final int SMALL_SELECT_LIMIT = 20;
    public static final boolean DEFAULT_ENABLED = true;

    /**
     * Its book view status steers most branches: 6 means select mode, and 1 is the only status in
     * which marks are read.
     */
    private XmdfUIBase uiBase;
    /**
     * The ACTION_UP branch of handleTouch outside select mode and clearMarkAndNotify call it
     * without a null check, so those paths need a listener.
     */
    private SelectionListener listener;
    /**
     * 0 (MODE_IDLE) makes handleTouch return false; cancelSelection also writes 0 directly.
     */
    private byte state = MODE_IDLE;
    /**
     * Both rects non-null means handles exist, so touches drag them instead of starting a new
     * range.
     */
    private Rect startRect = null;
    private Rect endRect = null;
    /**
     * startRangeSelect sets at most one of the two drag flags, and every release clears both.
     */
    private boolean startSelecting = false;
    private boolean endSelecting = false;
    /**
     * Raw getAction value of the last single-pointer touch that got past the early returns in
     * handleTouch.
     */
    private int lastAction = -1;
    /**
     * Set while more than one pointer is down, so that the next single-pointer event restores the
     * palette state once.
     */
    private boolean multiPointer = false;
    /**
     * True from a down until the release or a cancel. It lets a move outside select mode retry the
     * press, and lets Back cancel before select mode starts.
     */
    private boolean pendingPress = false;
    private boolean rangeMode = false;
    /** The char-select event of the last release in select mode. */
    private EventExecInfo selection = null;

    /**
     * 選択処理からViewへの通知を受け取る。
     */
    public interface SelectionListener {
        /**
         * 選択操作の状態を通知する。
         *
         * @param disambiguationShown 状態フラグ
         */
        void onSelectionActive(boolean disambiguationShown);

        /**
         * 選択状態をリセットする。
         */
        void onSelectionReset();

        /**
         * 選択マーカーを消去する。
         */
        void onSelectionClear();

        /**
         * マーク作成を通知する。
         *
         * @param markInfo マーク情報
         * @param selectionText 選択文字列
         * @param markId マーク識別子
         */
        void onMarkCreated(XmdfMarkInfo markInfo, String selectionText, int markId);

        /**
         * 文字選択を終了する。
         */
        void endAnyCharSelect();

        /**
         * 次のmarkInfo識別子を取得する。
         *
         * @return markInfo識別子。取得失敗時は負値
         */
        int getNextProcessCount();

        /**
         * 選択終了を通知する。
         */
        void onSelectionEnded();

        /**
         * 選択状態表示を切り替える。
         *
         * @param visible 表示するかどうか
         */
        void setVisiblePalette(boolean visible);
    }

    /**
     * 選択処理の状態遷移を管理するコントローラーを生成する。
     *
     * @param uiBase テキスト操作を行うXmdfUIBase
     * @param listener 通知先
     */
    public SelectionController(XmdfUIBase uiBase, SelectionListener listener) {
        this.uiBase = uiBase;
        this.listener = listener;
    }

    /**
     * 指定座標のマーカーを解除して状態をリセットする。
     *
     * @param event タッチイベント
     * @param action 操作時刻の表示文字列
     * @return マーカーを解除した場合はtrue
     */
    private boolean clearMarkAndNotify(MotionEvent event, String action) {
        XmdfMarkInfo markInfo = getMarkAt(event);
        // Past the null check a mark is handled when rangeMode is on or either offset is nonzero,
        // since && binds tighter than ||. For example, rangeMode off with offsets 0 and 0 returns
        // false.
        if (markInfo == null) {
            return false;
        } else if (rangeMode || !rangeMode && markInfo.getStartOffset() != 0 || markInfo.getEndOffset() != 0) {
            // With no identifier available, the method returns before markClear and the mark stays
            // in place.
            int nextId = listener.getNextProcessCount();
            if (nextId < 0) {
                return false;
            }
            uiBase.markClear(markInfo);
            if (listener != null) {
                listener.onMarkCreated(markInfo, action, nextId);
            }
            // From handleTouch this runs only in MODE_MARK, so the state stays MARK and later taps
            // keep clearing marks.
            if (state != MODE_MARK) {
                state = MODE_IDLE;
            }
            return true;
        }
        return false;
    }

    /**
     * 選択モードを開始してから対象座標を押下する。
     *
     * @param point 対象座標
     */
    private void resetAndPress(Point point) {
        if (isSelectablePoint(point)) {
            startSelectModeForState();
            // startSelectModeForState may have turned the pen-key status on; it is switched off
            // before pressPointer whenever getPenKeyStatus reports it on.
            if (uiBase.getPointerController().getPenKeyStatus()) {
                uiBase.getPointerController().changePenKeyStatus(false);
            }
            uiBase.getPointerController().pressPointer(point);
        }
    }

    /**
     * 現在の選択状態に応じて選択モードを開始する。
     */
    private void startSelectModeForState() {
        // Acts only outside the book's select mode and only in handle or selecting states; idle
        // and mark do nothing. The start handle and selecting states get SELECT_LIMIT (10000), the
        // end handle state SMALL_SELECT_LIMIT (20).
        if (!isBookSelectMode() && (state == MODE_START_HANDLE || state == MODE_END_HANDLE || state == MODE_SELECTING)) {
            uiBase.getPointerController().changePenKeyStatus(true);
            if (state == MODE_START_HANDLE) {
                uiBase.startSelectMode(SELECT_LIMIT, 39);
            } else if (state == MODE_END_HANDLE) {
                uiBase.startSelectMode(SMALL_SELECT_LIMIT, 39);
            } else if (state == MODE_SELECTING) {
                uiBase.startSelectMode(SELECT_LIMIT, 39);
            }
        }
    }

    /**
     * 選択状態をリセットし、対象座標を押下する。
     *
     * @param point 対象座標
     */
    private void resetAndPressAt(Point point) {
        // Dropping the handles and drag flags first makes the press start a new range instead of
        // adjusting the old one.
        startSelecting = false;
        endSelecting = false;
        startRect = null;
        endRect = null;
        resetAndPress(point);
    }

    /**
     * move操作に応じて選択範囲または選択ポインターを更新する。
     *
     * @param event タッチイベント
     */
    private void handleMove(MotionEvent event) {
        // Negative coordinates can occur once the finger leaves the view and are dropped.
        if (event.getY() < 0F || event.getX() < 0F) {
            return;
        }
        Point point = new Point((int) event.getX(), (int) event.getY());
        if (!isSelectablePoint(point)) {
            return;
        }
        // Outside select mode a move only retries the press while the finger is still down, e.g. a
        // down on an unselectable spot followed by a drag onto text.
        if (!isBookSelectMode()) {
            if (pendingPress) {
                resetAndPressAt(point);
            }
            return;
        }
        // With handles present, a drag flag routes the point to the range start (1) or end (2);
        // with no flag set, the move may still grab a handle.
        if (hasSelectionRects()) {
            if (startSelecting) {
                uiBase.changeSelectRange(point, 1);
            } else if (endSelecting) {
                uiBase.changeSelectRange(point, 2);
            } else {
                startHandleDrag(event);
            }
        } else {
            if (rangeMode) {
                // In range mode, moving onto an unselected spot restarts selection there. Passing
                // through idle makes setModeSelecting see a change, so clearSelectionKeys runs
                // even if the state was already MODE_SELECTING.
                if (isSelectablePoint(point) && !uiBase.getPointerController().getPointerStatus(point).getEventSelected()) {
                    setIdle();
                    setModeSelecting();
                    resetAndPressAt(point);
                }
            } else {
                uiBase.getPointerController().movePointer(point);
            }
        }
    }

    /**
     * 開始点または終了点の選択処理を開始する。
     *
     * @param type 選択点種別
     */
    private void startRangeSelect(int type) {
        // A second handle is ignored while one is being dragged, and types other than 1 and 2 do
        // nothing.
        if (isSelecting()) {
            return;
        }
        if (type == 1) {
            notifyHide();
            showPalette(false);
            startSelecting = true;
            setPaletteVisible(true);
        } else if (type == 2) {
            notifyHide();
            showPalette(false);
            endSelecting = true;
            setPaletteVisible(true);
        }
    }

    /**
     * 選択ハンドルのドラッグ操作を開始する。
     *
     * @param event タッチイベント
     */
    private void startHandleDrag(MotionEvent event) {
        Point point = new Point((int) event.getX(), (int) event.getY());
        // Callers ensure both rects exist. The start rect is tested first, so where the two
        // overlap the start handle wins; a touch outside both changes nothing.
        if (startRect.contains(point.x, point.y)) {
            notifyHide();
            startRangeSelect(1);
        } else if (endRect.contains(point.x, point.y)) {
            notifyHide();
            startRangeSelect(2);
        }
    }

    /**
     * 選択状態を変更する。
     *
     * @param mode 状態値
     */
    private void setMode(byte mode) {
        // Setting the current mode again is a no-op, so clear keys are sent only on a real change.
        if (state != mode) {
            clearSelectionKeys();
            state = mode;
        }
    }

    /**
     * 選択リセットをViewへ通知する。
     */
    private void notifyReset() {
        if (listener != null) {
            listener.onSelectionReset();
        }
    }

    /**
     * 現在の選択をキャンセルする。
     */
    private void cancelSelection() {
        notifySelectionEnded();
        // Only MODE_SELECTING ends the char select and drops straight to 0, skipping setMode.
        // After that, handleTouch returns false until a mode is set again.
        if (state == MODE_SELECTING) {
            endCharSelect();
            state = 0;
        }
        showPalette(false);
        clearSelectionKeys();
        startRect = null;
        endRect = null;
        startSelecting = false;
        endSelecting = false;
    }

    /**
     * XMDF選択状態をクリアするキーイベントを送信する。
     */
    private void clearSelectionKeys() {
        // Nothing is sent in status 1 or in any status other than 6. In status 6 one clear key
        // goes out, plus a second once character selection has started. Failures are ignored so
        // that cancelSelection still resets the local state.
        if (uiBase.getBookViewStatus() == 1) {
            return;
        }
        if (uiBase.getBookViewStatus() == 6) {
            try {
                uiBase.getKeyController().pressClearKey();
                if (uiBase.isCharSelectingStart()) {
                    uiBase.getKeyController().pressClearKey();
                }
            } catch (Exception e) {
                // キー操作の失敗は無視する
            }
        }
    }

    /**
     * 選択処理を中断できる状態であれば中断する。
     *
     * @return 中断した場合はtrue
     */
    private boolean cancelIfActive() {
        // Active means the book is in select mode or a finger is still down; the true result tells
        // onKeyUp that Back was consumed.
        if (isBookSelectMode() || pendingPress) {
            pendingPress = false;
            setPaletteVisible(false);
            cancelSelection();
            return true;
        }
        return false;
    }

    /**
     * 現在のコンテンツで選択を受け付けるかどうかを返す。
     *
     * @return 選択可能な場合はtrue
     */
    private boolean isContentsSelectable() {
        byte type = uiBase.getContentsType();
        // Content types 2 and 4 reject selection; every other type accepts it.
        return type != 2 && type != 4;
    }

    /**
     * ステータスビットに指定フラグが含まれるかどうかを返す。
     *
     * @param status ステータスビット
     * @param flag 判定フラグ
     * @return 含まれる場合はtrue
     */
    private static boolean hasFlag(long status, int flag) {
        // Every bit of flag must be set. For example, status 0x21 gives true with flag 0x20 and
        // false with flag 0x24.
        return (status & flag) == flag;
    }

    /**
     * 選択マーカーの消去をViewへ通知する。
     */
    private void notifyHide() {
        if (listener != null) {
            listener.onSelectionClear();
        }
    }

    /**
     * 選択処理中状態へ変更する。
     */
    public void setModeSelecting() {
        setMode(MODE_SELECTING);
    }

    /**
     * 選択領域の終了点状態へ変更する。
     */
    public void setModeEnd() {
        setMode(MODE_END_HANDLE);
    }

    /**
     * 選択終了ポイントを設定する。
     *
     * @param newEndRect 終了ポイント矩形
     */
    public void setEndRect(Rect newEndRect) {
        if (newEndRect == null) {
            this.endRect = null;
        } else if (endRect == null) {
            // A copy is stored and later calls write into that same instance, so the caller's Rect
            // is never kept. getEndRect returns this internal instance.
            this.endRect = new Rect(newEndRect);
        } else {
            endRect.set(newEndRect);
        }
    }

    /**
     * 範囲モードかどうかを設定する。
     *
     * @param rangeMode 範囲モードの場合はtrue
     */
    public void setRangeMode(boolean rangeMode) {
        this.rangeMode = rangeMode;
    }

    /**
     * 選択操作の状態を通知する。
     *
     * @param visible 状態フラグ
     */
    public void setPaletteVisible(boolean visible) {
        if (listener != null) {
            listener.onSelectionActive(visible);
        }
    }

    /**
     * マーカーモード状態へ変更する。
     */
    public void setModeMark() {
        setMode(MODE_MARK);
    }

    /**
     * 選択開始状態へ変更する。
     */
    public void setModeStart() {
        setMode(MODE_START_HANDLE);
    }

    /**
     * 選択開始ポイントを設定する。
     *
     * @param newStartRect 開始ポイント矩形
     */
    public void setStartRect(Rect newStartRect) {
        if (newStartRect == null) {
            this.startRect = null;
        } else if (startRect == null) {
            // Same copy-and-reuse rule as setEndRect.
            this.startRect = new Rect(newStartRect);
        } else {
            startRect.set(newStartRect);
        }
    }

    /**
     * 選択状態表示を切り替える。
     *
     * @param visible 表示するかどうか
     */
    public void showPalette(boolean visible) {
        if (listener != null) {
            listener.setVisiblePalette(visible);
        }
    }

    /**
     * アプリ側のキャンセル要求に応答する。
     */
    public void onCancelRequest() {
        cancelIfActive();
    }

    /**
     * 終了点選択フラグをクリアする。
     */
    public void clearEndFlag() {
        endSelecting = false;
    }

    /**
     * 開始点選択フラグをクリアする。
     */
    public void clearStartFlag() {
        startSelecting = false;
    }

    /**
     * idle状態へ変更する。
     */
    public void setIdle() {
        setMode(MODE_IDLE);
    }

    /**
     * 文字選択を終了する。
     */
    public void endCharSelect() {
        if (listener != null) {
            listener.endAnyCharSelect();
        }
    }

    /**
     * 終了点ポイントの矩形を取得する。
     *
     * @return 終了点ポイントの矩形
     */
    public Rect getEndRect() {
        return endRect;
    }

    /**
     * 最後のアクションを取得する。
     *
     * @return 最後のアクション
     */
    public int getLastAction() {
        return lastAction;
    }

    /**
     * マーク情報を指定座標から取得する。
     *
     * @param event イベント情報
     * @return マーク情報
     */
    public XmdfMarkInfo getMarkAt(MotionEvent event) {
        // Marks are looked up only in book status 1 with content type 1 or 3; otherwise this
        // returns null, which makes clearMarkAndNotify return false.
        return uiBase.getBookViewStatus() == 1 && (uiBase.getContentsType() == 1 || uiBase.getContentsType() == 3)
            ? uiBase.getMarkInfoByXYPos((int) event.getX(), (int) event.getY()) : null;
    }

    /**
     * Replaced on each release in select mode while no handles exist, and may be null.
     */
    public EventExecInfo getSelection() {
        return selection;
    }

    /**
     * 開始点ポイントの矩形を取得する。
     *
     * @return 開始点ポイントの矩形
     */
    public Rect getStartRect() {
        return startRect;
    }

    /**
     * 現在の状態を取得する。
     *
     * @return 現在の状態
     */
    public byte getMode() {
        return state;
    }

    /**
     * 選択開始または選択終了点選択時にtrueを返す。
     *
     * @return 選択関連ならtrue
     */
    public boolean isSelecting() {
        return startSelecting || endSelecting;
    }

    /**
     * BookViewが選択モードかチェックする。
     *
     * @return 選択モードなら true
     */
    public boolean isBookSelectMode() {
        return uiBase != null && uiBase.getBookViewStatus() == 6;
    }

    /**
     * 開始点・終了点の矩形が両方設定されているか確認する。
     *
     * @return 両方設定されている場合はtrue
     */
    public boolean hasSelectionRects() {
        return startRect != null && endRect != null;
    }

    /**
     * 座標が選択可能な領域かどうかを判定する。
     *
     * @param point 判定座標
     * @return 選択可能ならtrue
     */
    public boolean isSelectablePoint(Point point) {
        // Bit 0x4 rules a point out whatever else is set; otherwise any of 0x1, 0x2, 0x20, 0x40 or
        // 0x80 makes it selectable. For example, 0x41 passes, while 0x45 and 0x8 fail.
        long status = uiBase.getPointerController().getPointerStatus(point).getObjectType();
        return !hasFlag(status, 0x4)
            && (hasFlag(status, 0x1) || hasFlag(status, 0x80) || hasFlag(status, 0x20) || hasFlag(status, 0x40)
            || hasFlag(status, 0x2));
    }

    /**
     * キーアップイベントを処理する。
     *
     * @param event キーイベント
     * @return 処理した場合はtrue
     */
    public boolean onKeyUp(KeyEvent event) {
        // Only the release of Back is handled, and it counts as handled only when something was
        // cancelled.
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return cancelIfActive();
        }
        return false;
    }

    /**
     * タッチイベントを処理する。
     *
     * @param event タッチイベント
     * @return 処理した場合はtrue
     */
    public boolean handleTouch(MotionEvent event) {
        if (state == 0) {
            return false;
        }
        // In mark mode every event is consumed, but only down and up try to clear a mark. The
        // formatted current time reaches onMarkCreated as the selection text.
        if (state == MODE_MARK) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
                clearMarkAndNotify(event, EBookUtil.formatDateJst(new Date(), "yyyy/MM/dd HH:mm:ss"));
            }
            return true;
        }
        // Unselectable content still consumes the event, so touches do not fall through.
        if (!isContentsSelectable()) {
            setPaletteVisible(false);
            return true;
        }
        // A second finger aborts any book selection and reports the selection inactive; the event
        // is consumed.
        if (event.getPointerCount() > 1) {
            if (isBookSelectMode()) {
                cancelSelection();
            }
            setPaletteVisible(false);
            multiPointer = true;
            return true;
        }
        if (multiPointer) {
            multiPointer = false;
            showPalette(false);
            setPaletteVisible(true);
        }
        lastAction = event.getAction();
        Point point = new Point((int) event.getX(), (int) event.getY());
        switch (lastAction) {
            case MotionEvent.ACTION_DOWN: {
                pendingPress = true;
                // Read before the press below, so a press that switches the book into select mode
                // is not treated as an existing selection on this same down.
                int bookViewStatus = uiBase.getBookViewStatus();

                if (isSelectablePoint(point)) {
                    if (!isBookSelectMode()) {
                        resetAndPressAt(point);
                    }
                }

                // In select mode a down on a handle starts dragging it; if no handle is taken, the
                // selection is reported inactive. Outside select mode the palette is hidden.
                if (bookViewStatus == 6) {
                    if (hasSelectionRects()) {
                        startHandleDrag(event);
                    }
                    if (!isSelecting()) {
                        setPaletteVisible(false);
                    }
                } else {
                    showPalette(false);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
                handleMove(event);
                break;
            case MotionEvent.ACTION_UP:
                // Dragging a handle moves the range end to the release point; releasing with
                // handles but no drag cancels the selection.
                pendingPress = false;
                if (isBookSelectMode()) {
                    if (hasSelectionRects()) {
                        if (isSelecting()) {
                            showPalette(false);
                            if (startSelecting) {
                                AppLogger.logDebug("start point change");
                                uiBase.changeSelectRange(point, 1);
                            } else if (endSelecting) {
                                AppLogger.logDebug("end point change");
                                uiBase.changeSelectRange(point, 2);
                            }
                        } else {
                            cancelSelection();
                        }
                    } else {
                        // The release ends the range; the engine reports it as a char-select event.
                        selection = uiBase.releasePointer(point);
                        // Handles appear only when the engine reports a start character rect;
                        // otherwise nothing is set and the palette stays hidden.
                        if (selection != null && selection.getStartCharRect() != null) {
                            setStartRect(selection.getStartCharRect());
                            setEndRect(selection.getEndCharRect());
                            showPalette(true);
                        }
                    }
                } else {
                    // Outside select mode a release reports the selection ended and the markers
                    // cleared.
                    listener.onSelectionEnded();
                    listener.onSelectionClear();
                }
                // Every release ends any handle drag, so the next down must hit a handle again to
                // resume it.
                startSelecting = false;
                endSelecting = false;
                break;
        }
        return true;
    }

    /**
     * キー操作による文字選択を開始する。
     *
     * @param type 選択点種別
     */
    public void startSelectByKey(int type) {
        // Key-driven handle selection needs a state other than idle or mark, the book's select
        // mode, and existing handles.
        if (state != 0
            && state != MODE_MARK
            && isBookSelectMode()
            && hasSelectionRects()) {
            startRangeSelect(type);
        }
    }

    /**
     * 選択終了をViewへ通知する。
     */
    public void notifySelectionEnded() {
        if (listener != null) {
            listener.onSelectionEnded();
        }
    }

    /**
     * 生成済みのマーク情報を適用する。
     *
     * @param markInfo マーク情報
     * @param selectionText 選択文字列
     * @param markId マーク識別子
     */
    public void applyMark(XmdfMarkInfo markInfo, String selectionText, int markId) {
        if (markInfo == null) {
            return;
        }
        // Same condition as in clearMarkAndNotify, but here the mark is only reported, not
        // cleared, and no identifier is requested.
        if (rangeMode || !rangeMode && markInfo.getStartOffset() != 0 || markInfo.getEndOffset() != 0) {
            if (listener != null) {
                listener.onMarkCreated(markInfo, selectionText, markId);
            }
            if (state != MODE_MARK) {
                state = MODE_IDLE;
            }
        }
    }
}
