/*
 * Keeps the user bookmarks of the open contents in step across three places: an in-memory list,
 * the display held by the BookmarkManager2 singleton, and the user library DB reached through
 * BookPropertyUtil. When EBookUtil.isScrapBook() is true, a scrapbook store is written through
 * EBookUtil as well. The constructor loads the list from the DB, hands it to the display and hooks
 * the bookmark icon, so a click opens a confirm dialog whose positive button deletes the bookmark
 * the display returns as its last one. saveBookmark either adds a user bookmark or creates or
 * updates the auto bookmark, and every write first takes a process count from the callback,
 * stopping with false when that count is negative. release() tears the shared state down, leaving
 * the list and the context null.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.alvelio.app.BookPropertyUtil;
import com.alvelio.app.BookmarkProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.UUID;

import jp.co.welrirel.android.xmdf.BookMark;
import jp.co.welrirel.android.xmdf.Convert;
import jp.co.welrirel.util.EBookUtil;
import jp.co.welrirel.util.logger.AppLogger;
import jp.co.welrirel.xmdf.xmdfng.ContentsManager;
import jp.co.welrirel.xmdf.xmdfng.XmdfUIActivity;
import app.error.ViewerException;

/** ユーザーブックマークの読出し、追加、削除を行う。
 */
public class BookmarkManager implements app.viewer.BookmarkManagerListener {
    /**
     * Set by the constructor and used to reach the BookmarkManager2 singleton; release() sets it
     * to null.
     */
    private Context context = null;

    /**
     * Holds only entries of the user bookmark types, in create-time order. It starts empty; after
     * that only loadBookmarks assigns it, and only when the library DB returns a list. release()
     * sets it to null.
     */
    private ArrayList<BookmarkEntry> bookmarks = new ArrayList<>();
    /**
     * While true the bookmark icon ignores clicks, so no delete dialog can open; it is changed
     * only through setClickBlocked.
     */
    private boolean clickBlocked = false;		// クリック判定フラグ

    /**
     * Supplies dialogs, error reporting and process counts. The icon handler checks it for null,
     * but the save and delete paths call it directly, so setCallback must run before they are
     * used.
     */
    private XmdfUIActivity.DialogCallback callback;

    /**
     * ブックマークアイコン通知
     */
    private View.OnClickListener bookmarkIconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Attached to the icon by the constructor; a click does nothing while clicks are
            // blocked or no callback is set, and otherwise asks the callback to show alert 78017
            // wired to confirmDeleteListener.
            if (!clickBlocked) {
                AppLogger.logDebug("bookmarkIcon click");
                if (callback != null) {
                    callback.showAlertDialog(78017, confirmDeleteListener, 2);
                }
            }
        }
    };

    /**
     * 削除確認ダイアログ通知
     */
    private DialogInterface.OnClickListener confirmDeleteListener =
            new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the positive button acts: it deletes the displayed bookmark, and any
                    // exception from that goes to callback.onError instead of escaping the dialog
                    // handler. The negative button and any other value do nothing, and a false
                    // result from deleteBookmark shows up only through its own error reports and
                    // logs.
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            try {
                                deleteBookmark();
                            } catch (Exception e) {
                                callback.onError(e);
                            }
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }
                }
            };

    /**
     * Wraps one BookmarkProperty for the display and the list, passing the getters through to it;
     * natural order is by the create-time string, the same key loadBookmarks sorts on.
     */
    public class BookmarkEntry implements Comparable<BookmarkEntry>
    {
        private BookmarkProperty property;
        private BookMark bookMark;

        public BookmarkEntry(BookmarkProperty property)
        {
            this.property = property;
        }

        @Override
        public int compareTo(BookmarkEntry another)
        {
            return getCreateTime().compareTo(another.getCreateTime());
        }

        /** ブックマークの位置を返却する。
         */
        public BookMark getBookMark()
        {
            // Converts the position string on the first call and caches the result, so later calls
            // return the same object even if the property's position is changed afterwards.
            if (bookMark == null)
            {
                bookMark = Convert.stringToBookMark(property.getCurrentPosition());
            }
            return bookMark;
        }

        /** ブックマークの色を返却する。
         */
        public int getBookmarkColor()
        {
            return property.getBookmarkColor();
        }

        /**ブックマークの作成日時を取得する。
         */
        public String getCreateTime() { return property.getCreateTime();}

        /** ブックマークの位置を返却する。
         */
        public String getCurrentPosition() { return property.getCurrentPosition();}

        /** 管理用プロパティを取得する。
         */
        public BookmarkProperty getProperty() { return property; }


        public int getBookmarkType() {
            return property.getBookmarkType();
        }

        public int getViewId() { return property.getViewId(); }
    }

    /** セットコールバック
     */
    public void setCallback(XmdfUIActivity.DialogCallback callback) {
        this.callback = callback;
    }

    /** BookmarkPropertyからBookmarkDataに変換する
     *
     */
    public static BookmarkData fromProperty(BookmarkProperty property)
    {
        // Copies the property into a new BookmarkData using the pairing shown, one field per
        // setter; getMarkColor feeds both the sequence and the char offset, and no label is set.
        BookmarkData entry = new BookmarkData();
        entry.setFlowId(property.getBookmarkType());
        entry.setEndOffset(property.getViewId());
        entry.setStartPage(property.getFlowIndex());
        entry.setColor(property.getStartOffset());
        entry.setDisplayType(property.getEndOffset());
        entry.setType(property.getPosition());
        entry.setText(property.getPageNumber());
        entry.setLocation(property.getCurrentPosition());
        entry.setSequence(property.getMarkColor());
        entry.setCharOffset(property.getMarkColor());

        return entry;
    }

    /** BookmarkDataからBookmarkPropertyに変換する
     *
     */
    public static BookmarkProperty toProperty(BookmarkData entry)
    {
        // Builds a property for the contents id ContentsManager reports at call time, with the
        // same argument layout saveBookmark uses except that the char offset comes from the entry;
        // the remaining slots are fixed to null, zero and the default status.
        BookmarkProperty property = new BookmarkProperty(ContentsManager.getInstance().getContentsId(),
                                                         entry.getFlowId(),
                                                         entry.getEndOffset(),
                                                         entry.getStartPage(),
                                                         entry.getColor(),
                                                         entry.getDisplayType(),
                                                         entry.getType(),
                                                         entry.getText(),
                                                         entry.getLocation(),
                                                         entry.getCharOffset(),
                                                         entry.getLabel(),
                                                         null,
                                                         0,
                                                         0,
                                                         null,
                                                         null,
                                                         BookmarkProperty.getPropertyStatusInt(BookmarkProperty.BookmarkPropertyStatus.BOOKMARK_PROPERTY_STATUS_DEFAULT),
                                                         0);
        return property;
    }

    /**
     * スクラップブックの前処理を行う
     * @return true:正常終了/false:スクラップ未判定・異常終了
     */
    private boolean checkScrapBeforeError() {
        // Asks EBookUtil whether a bookmark may be added to the scrapbook of the current contents;
        // on any status other than NO_ERROR it shows the error dialog through the callback, when
        // one is set, and returns false so saveBookmark stops before storing anything.
        EBookUtil.ScrapStatus scrapStatus = EBookUtil.checkAddBookmarkStatus(ContentsManager.getInstance()
                .getContentsFilepath(), ContentsManager.getInstance().getContentsId(), 1);
        if (scrapStatus != EBookUtil.ScrapStatus.NO_ERROR) {
            // 異常終了
            if (callback != null) {
                callback.onShowDialogCheckScrapBeforeErr(scrapStatus, 77043);
            }
            return false;
        }

        return true;
    }

    /**
     * スクラップブックの後処理を行う
     * @return true:正常終了/false:スクラップ未判定・異常終了
     */
    private boolean checkPostScrapBeforeError() {
        // Same pattern as checkScrapBeforeError, but checks the status with
        // EBookUtil.checkScrapStatus and reports through onPostShowDialogCheckScrapBeforeErr;
        // deleteBookmark calls it before removing a scrapbook bookmark.
        EBookUtil.ScrapStatus scrapStatus = EBookUtil.checkScrapStatus(ContentsManager.getInstance().getContentsFilepath(),
                ContentsManager.getInstance().getContentsId());
        if (scrapStatus != EBookUtil.ScrapStatus.NO_ERROR) {
            if (callback != null) {
                callback.onPostShowDialogCheckScrapBeforeErr(scrapStatus, 77044);
            }
            return false;
        }
        return true;
    }

    /**
     * 現在表示中のブックマークを削除する。（ダイアログPOSITIVE時処理）
     * @return true:削除成功/false:削除失敗/未判定
     */
    private boolean deleteBookmark() throws Exception {
        // 現在表示しているブックマークを取得する。
        BookmarkProperty property = BookmarkManager2.getInstance(context).getLastBookmark().getProperty();

        // ブックマークの検索を行う。
        for (int i = 0; i < bookmarks.size(); i++) {
            // The displayed bookmark is matched against the list with BookmarkProperty.compare and
            // only the first match is handled; the process count below is written onto the
            // displayed property, not onto the list's copy.
            BookmarkProperty target = bookmarks.get(i).getProperty();
            if (property.compare(target)) {
                // スクラップブックのときのみ実施
                if (EBookUtil.isScrapBook()) {
                    if (!checkPostScrapBeforeError()) {
                        return false;
                    }
                }

                // プロセスカウンタ採番
                int nextProcessCount = callback.getNextProcessCount();
                // A negative count, like a failed scrap pre-check above, ends the method before
                // any store is touched, so the list, the display and the DB stay as they were.
                if (nextProcessCount < 0) {
                    return false;
                } else {
                    property.setProcessCount(nextProcessCount);
                }

                // スクラップブック用ブックマーク削除
                // スクラップブックのときのみ実施
                if (EBookUtil.isScrapBook()) {
                    // スクラップブックブックマーク処理
                    int scrapResult = EBookUtil.deleteScrapBookmark(ContentsManager.getInstance()
                            .getContentsFilepath(), ContentsManager.getInstance().getContentsId(), property);
                    if (scrapResult != 0) {
                        AppLogger.logDebug("[BookmarkManager]userBookmark "
                                + "deleteScrapBookmarkData failed. error:"
                                + scrapResult);

                        // Result -48 and every other non-zero result get distinct ViewerException
                        // codes; in both cases the DB, the display and the list are still
                        // unchanged, because the scrap delete runs before them.
                        if (scrapResult == -48) {
                            callback.onError(
                                    new ViewerException(77112, "90212"));

                        } else {
                            callback.onError(
                                    new ViewerException(77113, "90213"));
                        }
                        return false;
                    }
                }

                // ユーザーライブラリDBのブックマークの削除フラグを更新
                Date date = new Date();
                // The delete time uses the same zero-padded JST pattern as the create and update
                // times, so stored times keep comparing correctly as strings.
                String deleteTime = EBookUtil.formatDateJst(date,
                        "yyyy/MM/dd HH:mm:ss");
                BookPropertyUtil.deleteBookmark(property, deleteTime);

                // 表示しているブックマークを削除する。
                BookmarkManager2.getInstance(this.context).popBookmark();

                // Removing by index is harmless only because the method returns right after, so
                // the shifted indices are never read; by now the DB has been updated and the
                // display has popped its last bookmark.
                bookmarks.remove(i);
                AppLogger.logDebug("[delBookMarkData]del_color:" + property.getBookmarkColor()
                        + " ,currentPos:" + property.getCurrentPosition());
                return true;
            }
        } // end of for

        // Reached when the displayed bookmark matches no list entry; the miss goes to both
        // loggers, nothing is changed and false is returned.
        AppLogger.logDebug("not found in mBookmarkAllData: color=" + property.getBookmarkColor());

        FenroLorLogger.error("not found in mBookmarkAllData: color=" + property.getBookmarkColor());
        return false;
    }

    /** クリック判定フラグをセットする
     *
     */
    @Override
    public void setClickBlocked(boolean clickBlocked) {
        // Part of BookmarkManagerListener; this is the only place the icon's click flag changes.
        this.clickBlocked = clickBlocked;
    }

    /** コンストラクタ。
     * @param context アプリケーションのコンテキスト。
     */
    public BookmarkManager(Context context) {
        // The context must be stored first, because loadBookmarks and each singleton lookup read
        // it. The view is detached before loading, loadBookmarks then hands the fresh entries to
        // the singleton, and only after that does the icon get its click listener.
        this.context = context;

        BookmarkManager2.getInstance(context).detachView();
        BookmarkManager2.BookmarkIconView bookmarkView = BookmarkManager2.getInstance(this.context).getBookmarkView();
        loadBookmarks();

        bookmarkView.setOnClickListener(bookmarkIconClickListener);
    }

    /** 画面表示中のブックマークを追加する。
     * @param context アプリケーションのコンテキスト。
     * @param bookmark 画面表示中のブックマーク。
     * @param charOffset 文字オフセット。
     * @param type ログ出力用の種別文字列。
     */
    public boolean saveBookmark(Context context, BookmarkData bookmark, int charOffset, String type) throws Exception {
        // プロパティからブックマークを生成する。
        int flowId = bookmark.getFlowId();
        // The given charOffset replaces anything the BookmarkData holds for that slot; the
        // remaining slots are fixed defaults, as in toProperty.
        BookmarkProperty property = new BookmarkProperty(ContentsManager.getInstance().getContentsId(),
                                                         flowId,
                                                         bookmark.getEndOffset(),
                                                         bookmark.getStartPage(),
                                                         bookmark.getColor(),
                                                         bookmark.getDisplayType(),
                                                         bookmark.getType(),
                                                         bookmark.getText(),
                                                         bookmark.getLocation(),
                                                         charOffset,
                                                         bookmark.getLabel(),
                                                         null,
                                                         0,
                                                         0,
                                                         null,
                                                         null,
                                                         BookmarkProperty.getPropertyStatusInt(
                                                                 BookmarkProperty.BookmarkPropertyStatus.BOOKMARK_PROPERTY_STATUS_DEFAULT),
                                                         0);

        // クイック目次の場合
        if (flowId == BookmarkProperty.getBookmarkTypeInt(BookmarkProperty.BookmarkType.BOOKMARK_TYPE_BOOKMARKMULTIPLE)) {
            // 識別IDは新規となるので、未設定とする。
            property.setId("");

            // 作成日時に、現在時刻を設定する。
            Date date = new Date();
            // A new user bookmark gets the same time for creation and update; the fixed-width
            // pattern makes these strings sort in time order, which loadBookmarks and
            // BookmarkEntry.compareTo rely on.
            String currentTime = EBookUtil.formatDateJst(date,
                    "yyyy/MM/dd HH:mm:ss");
            property.setCreateTime(currentTime);

            // 更新日時に、現在時刻を設定する。
            property.setUpdateTime(currentTime);

            // 追加更新フラグを設定する。
            property.setAddFlg(1);

            // プロセスカウンタを採番する。
            int nextProcessCount = callback.getNextProcessCount();
            if (nextProcessCount < 0) {
                return false;
            } else {
                property.setProcessCount(nextProcessCount);
            }

            // The scrap id is assigned before the scrap pre-check and the process count has
            // already been taken, so a failed check leaves both only on this in-memory property.
            if (EBookUtil.isScrapBook()) {
                // スクラップブック新規ID生成
                property.setScrapDbId(UUID.randomUUID().toString());

                // スクラップブックのとき処理の中断確認
                if (!checkScrapBeforeError()) {
                    return false;
                }
            }

            // Everything below runs only if the display accepts the entry; if it refuses, nothing
            // is stored anywhere and the method still returns true.
            BookmarkEntry entry = new BookmarkEntry(property);

            // 画面表示用のブックマークを追加する。
            if (BookmarkManager2.getInstance(this.context).addBookmark(entry)) {

                // ブックマークの内部データリストに追加する。
                bookmarks.add(entry);

                // スクラップブックブックマーク処理
                // スクラップブックのときのみ実施
                if (EBookUtil.isScrapBook()) {
                    // The entry is already in the list and the display when the scrap add runs;
                    // only the DB insert below depends on its success.
                    int scrapResult = EBookUtil.addScrapBookmark(ContentsManager.getInstance()
                            .getContentsFilepath(), ContentsManager.getInstance().getContentsId(), property);

                    if (scrapResult != 0) {
                        AppLogger.logDebug("[" + "BookMarkManager"
                                + "]userBookmark addScrapBookmarkData failed. error:"
                                + scrapResult);

                        if (scrapResult == -48) {
                            callback.onError(
                                    new ViewerException(77110, "90210"));

                        } else {
                            callback.onError(
                                    new ViewerException(77111, "90211"));
                        }
                        return false;
                    }

                }

                // ユーザーライブラリDBに保存済みのブックマークを登録する。
                BookPropertyUtil.insertUserBookmark(property);

            }

        } else {
            // 最新の自動ブックマークを取得する。
            BookmarkProperty saveProperty = BookPropertyUtil.getAutoBookmark();

            // 自動ブックマークが存在しない場合
            if (saveProperty == null) {
                saveProperty = null;
            }

            // Every flow id other than the multiple type arrives here and is handled as the auto
            // bookmark: with no saved one a new record is created, otherwise the saved record is
            // overwritten, keeping its id and create time.
            if (saveProperty == null) {
                // 識別IDは新規となるので、未設定とする。
                property.setId("");

                // 作成日時に、現在時刻を設定する。
                Date date = new Date();
                String currentTime = EBookUtil.formatDateJst(date,
                        "yyyy/MM/dd HH:mm:ss");
                property.setCreateTime(currentTime);

                // 更新日時が空の場合のみ、現在時刻を設定する。
                if (TextUtils.isEmpty(property.getUpdateTime())) {
                    // Unlike the user bookmark path, an update time already present on the
                    // property is kept; only an empty one becomes the current time.
                    property.setUpdateTime(currentTime);
                }

                // 追加更新フラグを設定する。
                property.setAddFlg(1);

                //----------------------------
                // プロセスカウンタの設定
                // プロセスカウンタを採番する。
                //----------------------------
                int nextProcessCount = callback.getNextProcessCount();
                if (nextProcessCount < 0) {
                    return false;
                } else {
                    property.setProcessCount(nextProcessCount);
                }

                // スクラップブック用のブックマークを追加する。
                // スクラップブックのときのみ実施
                if (EBookUtil.isScrapBook()) {

                    //------------------
                    // ＤＢＩＤの設定
                    //------------------
                    // スクラップブック新規ID生成
                    property.setScrapDbId(UUID.randomUUID().toString());

                    //----------------------
                    // スクラップブック用ブックマークの追加
                    //----------------------
                    // スクラップブックブックマーク処理
                    int scrapResult = EBookUtil.addScrapBookmark(ContentsManager.getInstance()
                            .getContentsFilepath(), ContentsManager.getInstance().getContentsId(), property);

                    // This path runs no scrap pre-check; a failed scrap add is reported by its
                    // result code and stops the method before the DB write.
                    if (scrapResult != 0) {

                        AppLogger.logDebug("[" + "BookMarkManager"
                                + "]autoBookmark addScrapBookmarkData failed. error:"
                                + scrapResult);

                        if (scrapResult == -48) {
                            callback.onError(
                                    new ViewerException(77122, "90222"));

                        } else {
                            callback.onError(
                                    new ViewerException(77123, "90223"));
                        }
                        return false;
                    }

                }

                // ユーザーライブラリDBに自動ブックマークを登録する。
                BookPropertyUtil.updateAutoBookmark(property);

            } else {
                // 同一フラグを取得する。
                boolean isSame = property.isSameAutoBookmarkWhenUpdate(saveProperty);

                // 同一の場合は何もせずに終了する。
                if (isSame) {
                    // An unchanged auto bookmark returns true at once, before a process count is
                    // taken, so no counter is used and nothing is written.
                    return true;
                }

                // 作成日時を設定する。
                property.setCreateTime(saveProperty.getCreateTime());

                // 更新日時が空の場合のみ、現在時刻を設定する。
                if (TextUtils.isEmpty(property.getUpdateTime())) {
                    Date date = new Date();
                    String currentTime = EBookUtil.formatDateJst(date,
                            "yyyy/MM/dd HH:mm:ss");
                    property.setUpdateTime(currentTime);
                }

                // 識別IDを設定する。
                property.setId(saveProperty.getId());

                // 追加更新フラグを設定する。
                property.setAddFlg(saveProperty.getAddFlg());
                // Marks a saved record that is no longer a plain pending addition: saved addFlg 1
                // with process count 0 leaves the flag unset, while addFlg 1 with process count 7,
                // or addFlg 0 with any count, sets it to 1.
                if ((saveProperty.getAddFlg() != 1) || (saveProperty.getProcessCount() != 0)) {
                    property.setUpdateFlg(1);
                }

                //----------------------------
                // プロセスカウンタの設定
                // プロセスカウンタを採番する。
                //----------------------------
                int nextProcessCount = callback.getNextProcessCount();
                if (nextProcessCount < 0) {
                    return false;
                } else {
                    property.setProcessCount(nextProcessCount);
                }

                // スクラップブック用のブックマークを更新する。
                // スクラップブックのときのみ実施
                if (EBookUtil.isScrapBook()) {

                    //------------------
                    // ＤＢＩＤの設定
                    //------------------
                    property.setScrapDbId(saveProperty.getScrapDbId());

                    // スクラップブックブックマーク処理
                    int scrapResult = EBookUtil.updateScrapBookmark(ContentsManager.getInstance()
                            .getContentsFilepath(), ContentsManager.getInstance().getContentsId(), property);

                    // The update reuses the saved scrap id so it targets the existing scrapbook
                    // record; this failure is logged at error level, whereas the add paths log at
                    // debug level.
                    if (scrapResult != 0) {

                        AppLogger.logError("[" + "BookMarkManager"
                                + "]autoBookmark updateScrapBookmarkData failed. error:"
                                + scrapResult);

                        if (scrapResult == -48) {
                            callback.onError(
                                    new ViewerException(77124, "90224"));

                        } else {
                            callback.onError(
                                    new ViewerException(77125, "90225"));
                        }
                        return false;
                    }
                }

                // ユーザーライブラリDBに自動ブックマークを登録する。
                BookPropertyUtil.updateAutoBookmark(property);
            }

            // ログ出力
            if (flowId == BookmarkProperty.getBookmarkTypeInt(BookmarkProperty.BookmarkType.BOOKMARK_TYPE_AUTOBOOKMARK)) {
                // Only the auto bookmark type is logged, although other non-multiple flow ids also
                // pass through this branch.
                AppLogger.logDebug("save autobookmark " + type + " "
                        + AppLogger.describeBookmark(property));
            }
        } // end of if

        // Also reached when the display refused a new user bookmark or the auto bookmark was
        // unchanged, so true does not prove that anything was stored.
        return true;
    }

    /** 指定したブックマークを削除する。（画面表示用）
     * @param deleteBookmark 削除するブックマーク。
     * @return 削除成功した場合にはtrue。失敗した場合にはfalse。
     */
    public boolean removeBookmark(BookmarkProperty deleteBookmark) {
        // ブックマークを削除する。
        BookmarkManager2.getInstance(context).removeBookmark(deleteBookmark);

        // ブックマークを検索する。
        for (int i = 0; i < bookmarks.size(); i++) {
            // The display removal above runs before the search and regardless of its outcome, so
            // false means only that the list had no match; just the first matching entry is
            // dropped, and neither the DB nor the scrapbook is touched.
            BookmarkProperty property = bookmarks.get(i).getProperty();
            if (deleteBookmark.compare(property)) {
                // 内部データリストから削除する。
                bookmarks.remove(i);

                return true;
            }
        } // end of for

        return false;
    }

    /** 読み込んだブックマークリストを取得する。
     * @return 読み込んだブックマークリスト。
     */
    public ArrayList<BookmarkEntry> getBookmarks() {
        // Returns the live list, not a copy: callers see later adds and removals, the list is
        // emptied when loadBookmarks replaces it, and null is returned after release.
        return bookmarks;
    }

    /** 終了処理。
     */
    public void release() {
        // Releases the shared display state first; afterwards the list and the context are null,
        // so later calls that iterate the list or look up the singleton through the context get
        // null.
        BookmarkManager2.getInstance(context).release();

        context = null;

        // ブックマークの内部データを破棄する。
        bookmarks.clear();
        bookmarks = null;
    }

    /** ブックマークの読み込みを行う。
     */
    public void loadBookmarks() {
        // ユーザーライブラリDBからブックマークの一覧を取得する。
        ArrayList<BookmarkProperty> bookmarkList = BookPropertyUtil.getBookmarkList();

        // If the DB returns null, the method returns early, keeping the current list and leaving
        // the display untouched.
        if (bookmarkList == null) {
            FenroLorLogger.verbose("BookMarkManager " + "bookmarkDataGet:TBLItem is null");
            return;
        }

        // 作成日時でソートを行う。
        if (bookmarkList.size() > 1) {
            // Create times are compared as strings; with the fixed-width pattern this file writes,
            // string order equals time order, and entries with a null create time are placed
            // first.
            Collections.sort(bookmarkList, new Comparator<BookmarkProperty>() {
                @Override
                public int compare(BookmarkProperty lhs, BookmarkProperty rhs) {
                    // 作成日時がNULLの要素を前に持っていく
                    if (lhs.getCreateTime() == null) {
                        return -1;
                    } else if (rhs.getCreateTime() == null) {
                        return 1;
                    }
                    return lhs.getCreateTime().compareTo(rhs.getCreateTime());
                }
            });
        }

        // 取得したブックマークリストの数だけ、配列を確保する。
        ArrayList<BookmarkEntry> bookmarkEntries = new ArrayList<>( bookmarkList.size() );
        for (BookmarkProperty bookmark : bookmarkList)
        {
            // Only the plain and multiple bookmark types are kept, so auto bookmarks in the same
            // DB list never enter the list or the display; for example, DB rows of plain, auto and
            // multiple types yield two entries.
            if (    bookmark.getBookmarkType() == BookmarkProperty.getBookmarkTypeInt(BookmarkProperty.BookmarkType.BOOKMARK_TYPE_BOOKMARK) ||
                    bookmark.getBookmarkType() == BookmarkProperty.getBookmarkTypeInt(BookmarkProperty.BookmarkType.BOOKMARK_TYPE_BOOKMARKMULTIPLE))
            {
                bookmarkEntries.add(new BookmarkEntry(bookmark));
            }
        }

        // ブックマークの設定を行う。
        BookmarkManager2.getInstance(this.context).setBookmarks(bookmarkEntries);

        // 内部データリストを破棄する。
        if (bookmarks != null) {
            // The display receives the new entries before the old list is cleared; clearing
            // empties the very list that earlier getBookmarks callers still hold, and then the
            // field is switched to the new list.
            bookmarks.clear();
        }

        bookmarks = bookmarkEntries;
    }
}
