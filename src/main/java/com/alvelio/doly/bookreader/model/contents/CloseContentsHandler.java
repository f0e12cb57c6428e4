/*
 * Builds the payloads for closing contents for one ServiceModel and sends them as asynchronous
 * actions. Action 1007 carries the close URL prefix followed by a JSON contentsCloseInfo object
 * with configs and the bookmarks to sync, and the viewer error path chains action 1014 after it.
 * autoSaveContent, closeContent and recoverViewerInfo are the entry points; each one reaches
 * collectBookmarksToSync, which picks entries whose process count exceeds lastProcessCount.
 * lastProcessCount is set from an auto-save response and returned to 0 after any close other than
 * SAVE_ONLY. closeInProgress makes recoverViewerInfo skip once a close has started.
 */
package com.alvelio.doly.bookreader.model.contents;

import android.content.Intent;

import com.google.gson.Gson;
import com.alvelio.app.BookProperty;
import com.alvelio.app.BookmarkProperty;
import com.alvelio.doly.bookreader.model.ServiceModel;
import com.alvelio.doly.bookreader.model.ViewerLaunchParams;
import com.alvelio.doly.bookreader.model.ViewerCloseType;
import com.alvelio.doly.bookreader.views.ViewerContract;
import com.alvelio.doly.dataservice.BLAction;
import com.alvelio.doly.dataservice.DataServiceException;
import com.alvelio.doly.dataservice.FinishBlock;
import com.alvelio.doly.dataservice.JNIGetDataInfo;
import com.alvelio.doly.dataservice.entities.BaseEntity;
import com.alvelio.doly.dataservice.entities.BookMark;
import com.alvelio.doly.dataservice.entities.StringParam;
import com.alvelio.doly.dataservice.log.CrashReport;
import com.alvelio.doly.dataservice.log.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloseContentsHandler {
    private static final Logger.Java logger = Logger.createJavaLogger("CloseContents");

    /**
     * 前回送信時のprocess_count
     * 次回送信時の増分判定に使用する
     */
    private int lastProcessCount = 0;

    /**
     * 閉じる処理の進行中フラグ
     */
    private boolean closeInProgress = false;

    /**
     * Held through a WeakReference, which does not keep the ServiceModel reachable. Each use calls
     * get() at that moment, including inside the callbacks.
     */
    private WeakReference<ServiceModel> serviceModelRef;

    public CloseContentsHandler(ServiceModel serviceModel) {
        this.serviceModelRef = new WeakReference<>(serviceModel);
    }

    /**
     * ブックマーク・ハイライト配列をJSONArrayに変換
     */
    private JSONArray toBookmarkJsonArray(ArrayList<BookmarkProperty> bookmarks) throws JSONException {
        JSONArray array = new JSONArray();
        for (BookmarkProperty bookmark : bookmarks) {
            JSONObject entry = new JSONObject();
            // org.json's put with a null value removes the key, so an entry with a non-zero add
            // flag carries no _id key at all, while the others send their id.
            entry.put("_id", bookmark.getAddFlg() == 0 ?
                    bookmark.getId() : null);
            entry.put("kind", bookmark.getBookmarkType());
            entry.put("view_id", bookmark.getViewId());
            entry.put("flow_index", bookmark.getFlowIndex());
            entry.put("start_offset", bookmark.getStartOffset());
            entry.put("end_offset", bookmark.getEndOffset());
            entry.put("position", bookmark.getPosition());
            entry.put("page_number", bookmark.getPageNumber());
            entry.put("currentposition", bookmark.getCurrentPosition());
            entry.put("bookmark_color", bookmark.getBookmarkColor());
            entry.put("color", bookmark.getMarkColor());
            entry.put("marker", bookmark.getMarkString());
            entry.put("movie_info", "");   // 常にempty
            entry.put("updated", bookmark.getUpdateTime());
            entry.put("created", bookmark.getCreateTime());
            entry.put("process_count", bookmark.getProcessCount());
            // The integer flags are sent as booleans: any non-zero value becomes true.
            entry.put("add_flg", (bookmark.getAddFlg() != 0));
            entry.put("update_flg", (bookmark.getUpdateFlg() != 0));
            array.put(entry);
        }
        return array;
    }

    /**
     * ViewerLaunchParamsのcontentsCodeが未設定の場合にcontentsIdで補完する
     *
     * @return 補完後のパラメータ（補完できない場合はnull）
     */
    private ViewerLaunchParams withContentsId(ViewerLaunchParams params, String contentsId) {
        // Example: params whose contents code is null, with contentsId A, get A written into the
        // same object and are returned. If contentsId is also null the result is null, and
        // closeContentWithIntent stops.
        if (params == null) {
            return null;
        }
        if (params.getContentsCode() == null) {
            if (contentsId == null) {
                return null;
            }
            params.setContentsCode(contentsId);
        }
        return params;
    }

    /**
     * 自動保存用のcloseContentsInfo JSONを生成する
     * 自動保存経路（autoSave）の送信パラメータを組み立てる
     *
     * @param contentsId         コンテンツコード
     * @param bookmarkNotifyFlag requestedとして送信するフラグ
     * @return "entity" と "bookmarkCount" をキーとするMap
     */
    private Map<String, Object> buildAutoSaveCloseParam(String contentsId, boolean bookmarkNotifyFlag) {
        logger.debug(":" + "parseCloseContentViewerEventSuccess");

        StringParam inputParam = new StringParam();
        JSONObject rootNode = new JSONObject();

        // Reads the shared BookProperty lists at call time, so the payload reflects whatever the
        // viewer has stored there now.
        ArrayList<BookmarkProperty> bookmarks = BookProperty.getInstance().bookmarks;
        ArrayList<BookmarkProperty> deleteBookmarks = BookProperty.getInstance().deleteBookmarks;
        BookmarkProperty currentBookmark = BookProperty.getInstance().currentBookmark;

        ArrayList<BookmarkProperty> collectedBookmarks = collectBookmarksToSync(
                bookmarks, deleteBookmarks, currentBookmark, contentsId);

        try {
            JSONObject closeInfoNode = new JSONObject();
            closeInfoNode.put("contentsId", contentsId);
            // closeMode -6 is used here for auto-save and in buildViewerErrorCloseParam for the
            // error close; buildCloseSuccessParam takes its mode from the close type.
            closeInfoNode.put("closeMode", -6);
            closeInfoNode.put("requested", bookmarkNotifyFlag);

            closeInfoNode.put("configs", buildConfigsJson(BookProperty.getInstance()));
            closeInfoNode.put("bookmarkList", toBookmarkJsonArray(collectedBookmarks));

            rootNode.put("contentsCloseInfo", closeInfoNode);
        } catch (JSONException e) {
            // A JSON construction error is rethrown unchecked, so callers get a RuntimeException
            // instead of a partial payload.
            throw new RuntimeException(e);
        }

        inputParam.setParam("shelf://contents/close?" + rootNode.toString());

        Map<String, Object> result = new HashMap<>();
        result.put("entity", inputParam);
        // The count is returned with the entity so autoSaveContent can skip sending when nothing
        // changed and no notification was requested.
        result.put("bookmarkCount", Integer.valueOf(collectedBookmarks.size()));
        return result;
    }

    /**
     * ビューワーエラー用closeContentsInfo JSONを生成する
     */
    private BaseEntity buildViewerErrorParam(ViewerLaunchParams params) {
        logger.debug(":" + "parseCloseContentViewerEventFailure");

        StringParam inputParam = new StringParam();
        JSONObject rootNode = new JSONObject();
        try {
            rootNode.put("contentsId", params.getContentsCode());

            // Precondition: the viewer error code must be a decimal integer string; anything else,
            // including null, makes Integer.parseInt throw NumberFormatException.
            int viewerErrorCode = Integer.parseInt(params.getViewerErrorCode());
            // Codes 80000 to 80599 carry an HTTP status in their offset: 80404 becomes HTTP_ERROR
            // with httpStatusCode 404. 80614 maps to NOT_ACQUIRED_DATA, and any other code maps to
            // OTHER, both with status 0.
            if (viewerErrorCode >= 80000 &&
                    viewerErrorCode < 80600) {
                rootNode.put("errorKind", ViewerContract.ErrorKindCode.HTTP_ERROR);
                rootNode.put("httpStatusCode", viewerErrorCode - 80000);
            } else if (viewerErrorCode == 80614) {
                rootNode.put("errorKind", ViewerContract.ErrorKindCode.NOT_ACQUIRED_DATA);
                rootNode.put("httpStatusCode", 0);
            } else {
                rootNode.put("errorKind", ViewerContract.ErrorKindCode.OTHER);
                rootNode.put("httpStatusCode", 0);
            }
            rootNode.put("progressive", params.isProgressive());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        // Unlike the close payloads, this one is bare JSON, without the close URL prefix or a
        // contentsCloseInfo wrapper; it is sent as action 1014.
        inputParam.setParam(rootNode.toString());

        return inputParam;
    }

    /**
     * ビューワーエラー用のクローズ送信パラメータを組み立てる
     */
    private BaseEntity buildViewerErrorCloseParam(ViewerLaunchParams params) {
        logger.debug(":" + "parseCloseContentViewerEventFailureForClose");
        StringParam inputParam = new StringParam();
        JSONObject rootNode = new JSONObject();

        String contentsId = params.getContentsCode();
        ArrayList<BookmarkProperty> bookmarks = BookProperty.getInstance().bookmarks;
        ArrayList<BookmarkProperty> deleteBookmarks = BookProperty.getInstance().deleteBookmarks;
        BookmarkProperty currentBookmark = BookProperty.getInstance().currentBookmark;

        ArrayList<BookmarkProperty> collectedBookmarks = collectBookmarksToSync(bookmarks, deleteBookmarks, currentBookmark, contentsId);

        try {
            JSONObject closeInfoNode = new JSONObject();
            closeInfoNode.put("contentsId", contentsId);
            closeInfoNode.put("closeMode", -6);
            // Same shape as the auto-save payload, but requested is always false here and no
            // bookmark count is returned.
            closeInfoNode.put("requested", false);

            closeInfoNode.put("configs", buildConfigsJson(BookProperty.getInstance()));
            closeInfoNode.put("bookmarkList", toBookmarkJsonArray(collectedBookmarks));

            rootNode.put("contentsCloseInfo", closeInfoNode);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        inputParam.setParam("shelf://contents/close?" + rootNode.toString());
        return inputParam;
    }

    /**
     * 正常（および強制）終了時のcloseContentsInfo JSONを生成する
     */
    private BaseEntity buildCloseSuccessParam(ViewerLaunchParams params) {
        logger.debug(":" + "parseCloseContentViewerEventSuccess");

        StringParam inputParam = new StringParam();
        JSONObject rootNode = new JSONObject();

        String contentsId = params.getContentsCode();
        ArrayList<BookmarkProperty> bookmarks = BookProperty.getInstance().bookmarks;
        ArrayList<BookmarkProperty> deleteBookmarks = BookProperty.getInstance().deleteBookmarks;
        BookmarkProperty currentBookmark = BookProperty.getInstance().currentBookmark;

        try {
            JSONObject closeInfoNode = new JSONObject();
            closeInfoNode.put("contentsId", contentsId);

            int closeMode = params.getCloseType().getTarget().getCode();
            // A VIEWER_ERROR target is sent as the CLOSE code, so this builder never sends the
            // error target's code.
            if (closeMode == ViewerContract.CloseTarget.VIEWER_ERROR.getCode()) {
                closeMode = ViewerContract.CloseTarget.CLOSE.getCode();
            }
            closeInfoNode.put("closeMode", closeMode);

            closeInfoNode.put("configs", buildConfigsJson(BookProperty.getInstance()));

            closeInfoNode.put("bookmarkList", toBookmarkJsonArray(collectBookmarksToSync(bookmarks, deleteBookmarks, currentBookmark, contentsId)));

            // Besides configs, which already hold the font size from getFontSize, the success
            // payload adds fontSize and defaultScrapbookId read directly from BookProperty fields.
            closeInfoNode.put("fontSize", BookProperty.getInstance().fontSize);
            closeInfoNode.put("defaultScrapbookId", BookProperty.getInstance().defaultScrapbookId);

            rootNode.put("contentsCloseInfo", closeInfoNode);

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        inputParam.setParam("shelf://contents/close?" + rootNode.toString());
        return inputParam;
    }

    /**
     * configsオブジェクトを生成する（整数キー形式）
     */
    private JSONObject buildConfigsJson(BookProperty bookProperty) throws JSONException {
        JSONObject configs = new JSONObject();
        // Keys are decimal strings. Orientation is sent as its enum ordinal, so reordering that
        // enum changes the value sent.
        configs.put("1", bookProperty.getFontSize());
        configs.put("6", bookProperty.getFixedOrientation().ordinal());
        configs.put("27", bookProperty.getMarginAdjustment());
        return configs;
    }

    /**
     * 自動保存経路の本体。
     * 送信完了後にprocessCountを保持する。
     *
     * @param contentsId         コンテンツID
     * @param bookmarkNotifyFlag requestedとして送信するフラグ
     */
    public void autoSaveContent(String contentsId, boolean bookmarkNotifyFlag) {
        logger.debug(":" + "doCloseContent(autoSave) START");
        ViewerContract.CloseTarget saveTarget = ViewerContract.CloseTarget.BOOKMARK_UPDATED_NOTIFICATION;

        Map<String, Object> result = buildAutoSaveCloseParam(contentsId, bookmarkNotifyFlag);
        BaseEntity inputParam = (BaseEntity) result.get("entity");
        int bookmarkListCount = ((Integer) result.get("bookmarkCount")).intValue();

        // Example: with no changed bookmarks and bookmarkNotifyFlag false, nothing is sent and
        // lastProcessCount stays as it is. With the flag true, an empty bookmarkList is still sent
        // so the requested flag reaches the data service.
        if (bookmarkListCount <= 0 && !bookmarkNotifyFlag) {
            // ブックマークが空かつrequestedでない場合は何もしない
            return;
        }
        logger.debug("BookmarkSync " + "autoSave requested:" + bookmarkNotifyFlag + " :doCloseContent param:" + ((StringParam) inputParam).getParam());
        // 受信時に新しいprocessCountをlastProcessCountにセットする
        this.serviceModelRef.get().doActionAsync(1007, inputParam, new FinishBlock() {

            @Override
            public void execute(BLAction action) throws DataServiceException {
                // A missing or non-StringParam output is only logged and leaves lastProcessCount
                // unchanged, so the next auto-save resends the same entries.
                if (action == null || action.getOutputParam() == null ||
                        !(action.getOutputParam() instanceof StringParam)) {
                    logger.error("BookmarkSync " + "autoSave :doCloseContent didn't return processedCount." +
                            (action == null || action.getOutputParam() == null ?
                                    "null" : action.getOutputParam().toString()));
                    return;
                }

                String outputParam = ((StringParam) action.getOutputParam()).getParam();

                // デシリアライズ
                Gson gson = new Gson();
                JNIGetDataInfo._DO_CLOSE_CONTENTS_RETURN doCloseContentsReturn =
                        gson.fromJson(outputParam, JNIGetDataInfo._DO_CLOSE_CONTENTS_RETURN.class);

                logger.debug("BookmarkSync " + "autoSave :" + "doCloseContent processedCount:" + doCloseContentsReturn.processCount + " OutputParam:" + outputParam);
                // Example: with lastProcessCount 5 and entries at process counts 6 and 7, both are
                // sent; if the response returns processCount 7, the next collect picks only
                // entries above 7.
                CloseContentsHandler.this.lastProcessCount = doCloseContentsReturn.processCount;
            }
        }.getBlockId());
    }

    /**
     * 閉じる本体処理
     * <p>
     * ＜処理分岐＞正常/強制終了、ビューワーエラーを引数で判定
     */
    public void closeContent(ViewerLaunchParams params, String contentsId) {
        // A null intent means no original contents are opened after the close completes.
        closeContentWithIntent(params, contentsId, null);
    }

    /**
     * 閉じる本体処理
     * 正常/強制/ビューワーエラー/元本切替のみを扱う
     */
    public void closeContentWithIntent(ViewerLaunchParams params, String contentsId, Intent intent) {
        logger.trace(":" + "doCloseContent START");

        // Set before validation. recoverViewerInfo returns early while it is true, and in this
        // class it is cleared again only when the parameters cannot be completed.
        closeInProgress = true;

        params = withContentsId(params, contentsId);
        if (params == null) {
            closeInProgress = false;
            return;
        }
        CrashReport.setViewerLastFilename(params.getDefaultScrapbookId());

        // params is reassigned above, so the callbacks cannot capture it; the target is copied
        // into a final local for the success callback to read.
        final ViewerContract.CloseTarget closeTarget = params.getCloseType().getTarget();

        if (closeTarget == ViewerContract.CloseTarget.VIEWER_ERROR) {
            logger.debug(":" + "parseCloseContentViewerEventFailure (DO_CLOSE_CONTENTS with mode -6)");
            // Both payloads are built now from the current BookProperty state, before any
            // asynchronous step runs.
            final BaseEntity errorEntity = buildViewerErrorParam(params);
            final BaseEntity errorCloseEntity = buildViewerErrorCloseParam(params);
            // doActionAsync(アクションID,パラメータ,Callback)

            this.serviceModelRef.get().doActionAsync(1007, errorCloseEntity, new FinishBlock() {

                @Override
                public void execute(BLAction action) throws DataServiceException {
                    logger.debug(":" + "DO_CLOSE_CONTENTS (mode -6) callbacked");
                    // The failure report (1014) is sent only from inside the close action's
                    // callback, and unclosed contents are cleared only after that report
                    // completes.
                    CloseContentsHandler.this.serviceModelRef.get().doActionAsync(1014, errorEntity, new FinishBlock() {
                        @Override
                        public void execute(BLAction action) throws DataServiceException {
                            logger.debug(":" + "OPEN_CONTENTS_FAILURE callbacked");
                            CloseContentsHandler.this.serviceModelRef.get().mLocalDb.clearUnclosedContents();
                        }
                    }.getBlockId());
                }
            }.getBlockId());

            // This runs right after the action is dispatched, not after it completes. A SAVE_ONLY
            // close keeps the count, so later auto-saves still send only newer entries.
            if (params.getCloseType() != ViewerCloseType.SAVE_ONLY) {
                // SAVE_ONLY以外の場合はprocess_countを0に初期化
                this.lastProcessCount = 0;
            }

        } else {
            logger.debug(":" + "parseCloseContentViewerEventSuccess");

            final BaseEntity inputParam = buildCloseSuccessParam(params);

            logger.debug("BookmarkSync " + ":doCloseContent execute param:" + ((StringParam) inputParam).getParam());
            this.serviceModelRef.get().doActionAsync(1007, inputParam, new FinishBlock() {

                @Override
                public void execute(BLAction action) throws DataServiceException {
                    logger.debug(":" + "doCloseContent callbacked");
                    // A failed result throws before clearing unclosed contents, notifying the
                    // WebView or opening original contents.
                    if (!action.isResultCodeOk()) {
                        throw new DataServiceException();
                    }
                    // 閉じた後(完了後コールバック)
                    CloseContentsHandler.this.serviceModelRef.get().mLocalDb.clearUnclosedContents();

                    if (closeTarget != ViewerContract.CloseTarget.FORCE) {
                        // 強制終了以外は設定変更をWebViewに通知
                        CloseContentsHandler.this.serviceModelRef.get().notifySettingChangeToWebView();
                    }

                    // With an intent, a successful close goes on to open the original contents,
                    // using the contents code and bookmark carried in the intent's extras.
                    if (intent != null) {
                        String targetContentsId = intent.getStringExtra("originalContentsCode");
                        BookmarkProperty bookmarkProperty = intent.getParcelableExtra("originalContentsBookmarkInfo");
                        BookMark bookMark = new BookMark(bookmarkProperty);
                        CloseContentsHandler.this.serviceModelRef.get().openOriginalContents(targetContentsId, bookMark);
                    }
                }
            }.getBlockId());

            if (params.getCloseType() != ViewerCloseType.SAVE_ONLY) {
                // SAVE_ONLY以外の場合はprocess_countを0に初期化
                this.lastProcessCount = 0;
            }
        }
    }

    /**
     * contentsIdを指定してコンテンツを閉じる。
     */
    public void closeContentById(String contentsId, boolean bookmarkNotifyFlag) {
        ViewerLaunchParams params = null;
        // A null contentsId leaves params null, and closeContent then stops in withContentsId
        // without sending anything.
        if (contentsId != null) {
            params = new ViewerLaunchParams(
                    ViewerCloseType.CLOSE,
                    contentsId,
                    CrashReport.generateRequestId(),
                    null, null, bookmarkNotifyFlag, null, null);
        }
        closeContent(params, null);
    }

    /**
     * 閉じる処理が行われていなければ、保存されたviewerInfoまたはparamsから閉じる処理を行う。
     * params=nullは保存されたviewerInfoからの復帰
     */
    public void recoverViewerInfo(ViewerLaunchParams params) {
        // Once a close has started in this handler, recovery is skipped, so the same contents are
        // not closed a second time from here.
        if (closeInProgress) {
            return;
        }

        // With no params, the contents id saved in the local database drives a SAVE_ONLY close,
        // which sends the pending data but keeps lastProcessCount.
        if (params == null) {
            String contentsCode = this.serviceModelRef.get().mLocalDb.getContentsId();    // ViewerInfoからContentsCode取得
            if (contentsCode != null) {
                logger.debug("recoveryViewerInfo");
                ViewerLaunchParams recoveryParams = new ViewerLaunchParams(
                        ViewerCloseType.SAVE_ONLY,
                        contentsCode,
                        CrashReport.generateRequestId(),
                        null, null, false, null, null);
                closeContent(recoveryParams, null);
            }
        } else {
            // A viewer error is not recovered; any other close type is replayed through
            // closeContent.
            if (params.getCloseType() == ViewerCloseType.VIEWER_ERROR) {
                // ビューワーエラーの場合は何もしない
            } else {
                closeContent(params, null);
            }
        }
    }

    /**
     * After this, the next collect sends every entry whose process count is above 0.
     */
    public void resetProcessCount() {
        this.lastProcessCount = 0;
    }

    /**
     * 送信対象のブックマーク/ハイライトを収集する
     *
     * @param bookmarks 通常のブックマーク/ハイライトリスト
     * @param deleteBookmarks 削除対象のブックマーク/ハイライトリスト
     * @param currentBookmark 最後に表示されていたページの位置を表す履歴
     * @param targetContentsId 対象コンテンツID
     * @return 送信対象のブックマーク/ハイライト
     */
    ArrayList<BookmarkProperty> collectBookmarksToSync(
            ArrayList<BookmarkProperty> bookmarks,
            ArrayList<BookmarkProperty> deleteBookmarks,
            BookmarkProperty currentBookmark,
            String targetContentsId) {

        // Result order: changed normal entries, then changed delete entries, then all history
        // copies if any history entry changed, then the current-position entry.
        ArrayList<BookmarkProperty> bookmarkList = new ArrayList<>();

        boolean hasNewProcessCountHistory = false;
        ArrayList<BookmarkProperty> historyList = new ArrayList<>();

        // 1. 通常のブックマーク/ハイライトリスト
        if (bookmarks != null) {
            for (BookmarkProperty bp : bookmarks) {
                // Precondition: every entry needs a non-null contents id, and targetContentsId
                // must be non-null whenever a list has entries, or String.compareTo throws
                // NullPointerException.
                if (bp.getContentsId().compareTo(targetContentsId) != 0) {
                    // ContentsIdの一致確認
                    continue;
                }

                if (bp.getBookmarkType() ==
                        BookmarkProperty.BookmarkType.BOOKMARK_TYPE_HISTORY.getInt()) {
                    // History entries are copied before their flag is changed, so setAddFlg(1)
                    // does not alter the shared BookProperty entry. History copies from the delete
                    // list keep their own flags.
                    BookmarkProperty copiedBookmark = new BookmarkProperty(bp);
                    copiedBookmark.setAddFlg(1);
                    historyList.add(copiedBookmark);

                    // 前回送信時のprocess_countを超える履歴があるか
                    if (copiedBookmark.getProcessCount() > lastProcessCount) {
                        hasNewProcessCountHistory = true;
                    }
                    continue;
                }

                // Changed non-history entries are added as the same objects, not as copies.
                if (bp.getProcessCount() > lastProcessCount) {
                    bookmarkList.add(bp);
                }
            }
        }

        // 2. 削除対象のブックマーク/ハイライトリスト
        if (deleteBookmarks != null) {
            for (BookmarkProperty deleteBp : deleteBookmarks) {
                if (deleteBp.getContentsId().compareTo(targetContentsId) != 0) {
                    continue;
                }

                if (deleteBp.getBookmarkType() ==
                        BookmarkProperty.BookmarkType.BOOKMARK_TYPE_HISTORY.getInt()) {
                    BookmarkProperty copiedBookmark = new BookmarkProperty(deleteBp);
                    historyList.add(copiedBookmark);

                    // 前回送信時のprocess_countを超える履歴があるか
                    if (copiedBookmark.getProcessCount() > lastProcessCount) {
                        hasNewProcessCountHistory = true;
                    }
                    continue;
                }

                if (deleteBp.getProcessCount() > lastProcessCount) {
                    bookmarkList.add(deleteBp);
                }
            }
        }

        // 前回送信時のprocess_countを超える履歴がある場合のみ履歴データを送信
        if (hasNewProcessCountHistory) {
            bookmarkList.addAll(historyList);
        }

        // 3. 最後に表示されていたページの位置を表す履歴
        if (currentBookmark != null) {
            // The current-position entry is appended last, only for the target contents and only
            // when its count exceeds lastProcessCount.
            if (currentBookmark.getContentsId().compareTo(targetContentsId) == 0 &&
                    currentBookmark.getProcessCount() > lastProcessCount) {
                bookmarkList.add(currentBookmark);
            }
        }

        return bookmarkList;
    }
}
