package com.alvelio.app;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.welrirel.android.xmdf.scrap.ScrapOriginContentsDetailInfo;
import jp.co.welrirel.util.EBookUtil;

/**
 * ブックマークのデータを抽象化するクラス。
 */
public class BookmarkProperty implements Cloneable, Parcelable {

    /**
     * ブックマーク種別定義<br>
     * ブックマークの種別を列挙する<br>
     * ブックマークはこのいずれかの種別をもつ
     */
    public enum BookmarkType {
        /** デフォルト 0 */
        BOOKMARK_TYPE_DEFAULT(0x00),
        /** マーカー 1 */
        BOOKMARK_TYPE_LINEMARKER(0x01),
        /** しおり(マーカー以外) 3 */
        BOOKMARK_TYPE_BOOKMARK(0x03),
        /** オートブックマーク 4 */
        BOOKMARK_TYPE_AUTOBOOKMARK(0x04),
        /** 履歴 5 */
        BOOKMARK_TYPE_HISTORY(0x05),
        /** しおり（同じページに複数持てる）*/
        BOOKMARK_TYPE_BOOKMARKMULTIPLE(0x06);

        /**
         * This int code is what the int constructors, the int setter and the Parcel use.
         * getBookmarkType and getBookmarkTypeInt hard-code the same numbers, so changing a value
         * here means changing those switches too. There is no code 2.
         */
        private int type;
        private BookmarkType(int type) {
            this.type = type;
        }

        public int getInt() {
            return type;
        }
    }

    /**
     * These codes are used for kinds 3 to 6, and getBookmarkColor and getBookmarkColorInt must
     * stay in step with them.
     */
    public enum BookmarkColor {
        // 0～5
        BOOKMARK_PINK(0x00),        // ピンク
        BOOKMARK_LIGHTSKYBLUE(0x01),    // ライトスカイブルー
        BOOKMARK_GREENYELLOW(0x02), // グリーンイエロー
        BOOKMARK_LEMONYELLOW(0x03), // レモンイエロー
        BOOKMARK_WHITESMOKE(0x04),  // ホワイトスモーク
        BOOKMARK_LIGHTGRAY(0x05);   // ライトグレー

        private int color;
        private BookmarkColor(int color) {
            this.color = color;
        }

        int getInt() {
            return color;
        }
    };

    /**
     * These codes are used only when kind is BOOKMARK_TYPE_LINEMARKER. They overlap
     * BookmarkColor's codes, so the same int means a different color depending on kind.
     */
    public enum LineMarkerColor {
        LINEMARKER_HOTPINK(0x00),       // ホットピンク
        LINEMARKER_MAGENTA(0x01),         // マゼンタ
        LINEMARKER_DEEPSKYBLUE(0x02),     // ディープスカイブルー
        LINEMARKER_SKYBLUE(0x03),         // スカイブルー
        LINEMARKER_LIGHTGREEN(0x04),      // ライトグリーン
        LINEMARKER_YELLOWGREEN(0x05),     // イエローグリーン
        LINEMARKER_GOLD(0x06),            // ゴールド
        LINEMARKER_DARKGRAY(0x07);        // ダークグレー

        private int color;
        private LineMarkerColor(int color) {
            this.color = color;
        }

        int getInt() {
            return color;
        }
    }

    /**
     * @summary ブックマーク情報の有効状態.
     */
    public enum BookmarkPropertyStatus {
        /** デフォルト */
        BOOKMARK_PROPERTY_STATUS_DEFAULT(0x00),
        /** 削除の確認が必要 */
        BOOKMARK_PROPERTY_STATUS_DELETED_CHECK(0x01);

        /**
         * getPropertyStatus handles only 0 and 1; any other int falls back to the default.
         */
        private int status;

        private BookmarkPropertyStatus(int status) {
            this.status = status;
        }

        int getInt() {
            return status;
        }
    }

    /** ブックマークID */
    public String _id = null;
    /** 書籍DB上のID */
    public String scrapDbId = null;
    /** コンテンツID */
    public String contentsId = null;
    /** ブックマーク種類 */
    public BookmarkType kind = BookmarkType.BOOKMARK_TYPE_DEFAULT;
    /** ブックマークの表示モード */
    public int viewId;
    /** 開始フローインデックス */
    public int flowIndex = 0;
    /** 開始オフセット */
    public int startOffset = 0;
    /** 終了オフセット */
    public int endOffset = 0;
    /** ページ位置 */
    public int position = 0;
    /** ページ番号 */
    public String pageNumber = null;
    /** 現在位置 */
    public String currentPosition = null;
    /** ブックマーク色 */
    public BookmarkColor bookmarkColor = BookmarkColor.BOOKMARK_PINK;
    /** 色 */
    public LineMarkerColor lineMarkerColor = LineMarkerColor.LINEMARKER_HOTPINK;
    /** 文字列 */
    public String markString = null;
    /** 登録日 */
    public String createTime = null;
    /** 更新日 */
    public String updateTime = null;
    /** 更新フラグ */
    public boolean updateFlg = false;
    /** 追加フラグ */
    public boolean addFlg = false;
    /** ブックマーク情報の有効状態.<br>
     *  (default: BOOKMARK_PROPERTY_STATUS_DEFAULT) */
    public BookmarkPropertyStatus status = BookmarkPropertyStatus.BOOKMARK_PROPERTY_STATUS_DEFAULT;
    /** まだ処理していない問い合わせ対象数 */
    public int processCount = 0;

    /**
     * コンストラクタ：<br>
     * 初期値でブックマーククラスを生成する
     */
    public BookmarkProperty() {
    }

    /**
     * コンストラクタ：<br>
     * 指定されたブックマークの内容を複写して生成する
     *
     * @param property 複写元のブックマーク
     */
    public BookmarkProperty(BookmarkProperty property) {
        // Strings and enums are shared with the source rather than duplicated; neither can be
        // changed in place, so later field assignments on one object do not show in the other.
        _id = property._id;
        scrapDbId = property.scrapDbId;
        contentsId = property.contentsId;
        kind = property.kind;
        viewId = property.viewId;
        flowIndex = property.flowIndex;
        startOffset = property.startOffset;
        endOffset = property.endOffset;
        position = property.position;
        pageNumber = property.pageNumber;
        currentPosition = property.currentPosition;
        bookmarkColor = property.bookmarkColor;
        lineMarkerColor = property.lineMarkerColor;
        markString = property.markString;
        updateTime = property.updateTime;
        updateFlg = property.updateFlg;
        addFlg = property.addFlg;
        scrapDbId = property.scrapDbId;
        createTime = property.createTime;
        status = property.status;
        processCount = property.processCount;
    }

    /**
     * コンストラクタ：<br>
     * 指定内容でブックマーククラスを生成する
     *
     * @param contentsId 書籍のID
     * @param type ブックマークの種別
     * @param viewId ブックマークの表示モード
     * @param flowIndex 開始FlowIndex
     * @param startOffset 開始点のOffset
     * @param endOffset 終了点のOffset
     * @param position ブックマークの現在位置
     * @param pageNumber ページ番号
     * @param currentPosition ブックマークの現在位置
     * @param bookmarkColor ブックマークの色（マーカーの場合はマーカーの色）
     * @param markString マーカー文字列
     * @param updateTime 更新日
     * @param updateFlg 更新フラグ
     * @param addFlg 追加フラグ
     * @param scrapDbId 書籍DB上のID
     * @param createTime 登録日
     * @param status 同期用の削除ステータス
     * @param processCount 処理していない問い合わせ対象数
     */
    public BookmarkProperty(String contentsId, int type, int viewId, int flowIndex, int startOffset, int endOffset,
            int position, String pageNumber, String currentPosition, int bookmarkColor, String markString,
            String updateTime, int updateFlg, int addFlg, String scrapDbId, String createTime, int status,
            int processCount) {

        // _id is not a parameter here and stays null until setId is called. The constructor taking
        // scrap info comes through here with type 4, color 0, markString null, both flags 0 and
        // status 0, and position equal to the start offset. It sets currentPosition to the start
        // offset plus one when getView() is 2 (start offset 41 gives "42"), otherwise to "".
        this.contentsId = contentsId;
        // Undefined codes such as 2 or 7 become BOOKMARK_TYPE_DEFAULT.
        kind = BookmarkProperty.getBookmarkType(type);  
        this.viewId = viewId;
        this.flowIndex = flowIndex;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.position = position;
        this.pageNumber = pageNumber;
        this.currentPosition = currentPosition;
        // Only one of the two color fields is taken from the bookmarkColor argument, chosen by
        // kind. For kind 1 with color 3, lineMarkerColor becomes LINEMARKER_SKYBLUE and
        // bookmarkColor stays BOOKMARK_PINK. For kinds 3 to 6 with color 3, bookmarkColor becomes
        // BOOKMARK_LEMONYELLOW and lineMarkerColor stays LINEMARKER_HOTPINK. For DEFAULT, neither
        // color nor markString is set.
        if(kind == BookmarkType.BOOKMARK_TYPE_AUTOBOOKMARK
        || kind == BookmarkType.BOOKMARK_TYPE_BOOKMARK
        || kind == BookmarkType.BOOKMARK_TYPE_BOOKMARKMULTIPLE
        || kind == BookmarkType.BOOKMARK_TYPE_HISTORY){
            this.bookmarkColor = BookmarkProperty.getBookmarkColor(bookmarkColor);
        } else if(kind == BookmarkType.BOOKMARK_TYPE_LINEMARKER){
            // markString is kept only for markers; for every other kind the argument is dropped
            // and the field stays null.
            this.lineMarkerColor = getLineMarkerColor(bookmarkColor);
            this.markString = markString;
        }
        this.updateTime = updateTime;
        // Only the value 1 counts as true; 0, 2 or -1 all give false.
        this.updateFlg = (updateFlg == 1) ? true : false;
        this.addFlg = (addFlg == 1) ? true : false;
        this.scrapDbId = scrapDbId;
        this.createTime = createTime;
        this.status = getPropertyStatus(status);
        this.processCount = processCount;
    }

    /**
     * コンストラクタ：<br>
     * 指定内容でブックマーククラスを生成する
     *
     * @param id ブックマークID
     * @param contentsId 書籍のID
     * @param type ブックマークの種別
     * @param viewId ブックマークの表示モード
     * @param flowIndex 開始FlowIndex
     * @param startOffset 開始点のOffset
     * @param endOffset 終了点のOffset
     * @param position ブックマークの現在位置
     * @param pageNumber ページ番号
     * @param currentPosition ブックマークの現在位置
     * @param bookmarkColor ブックマークの色
     * @param lineMarkerColor マーカーの色
     * @param markString マーカー文字列
     * @param updateTime 更新日
     * @param updateFlg 更新フラグ
     * @param addFlg 追加フラグ
     * @param scrapDbId 書籍DB上のID
     * @param createTime 登録日
     * @param status 同期用の削除ステータス
     * @param processCount 処理していない問い合わせ対象数
     */
    public BookmarkProperty(String id, String contentsId, int type, int viewId, int flowIndex, int startOffset,
            int endOffset, int position, String pageNumber, String currentPosition, int bookmarkColor,int lineMarkerColor,
            String markString, String updateTime, int updateFlg, int addFlg, String scrapDbId, String createTime,
            int status, int processCount) {

        _id = id;
        this.contentsId = contentsId;
        kind = BookmarkProperty.getBookmarkType(type);
        this.viewId = viewId;
        this.flowIndex = flowIndex;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.position = position;
        this.pageNumber = pageNumber;
        this.currentPosition = currentPosition;
        // Unlike the constructor without an id, this one sets both colors and markString whatever
        // the kind.
        this.bookmarkColor = BookmarkProperty.getBookmarkColor(bookmarkColor);
        this.lineMarkerColor= getLineMarkerColor(lineMarkerColor);
        this.markString = markString;
        this.updateTime = updateTime;
        this.updateFlg = (updateFlg == 1) ? true : false;
        this.addFlg = (addFlg == 1) ? true : false;
        this.scrapDbId = scrapDbId;
        this.createTime = createTime;
        this.status = getPropertyStatus(status);
        this.processCount = processCount;
    }

    /**
     * コンストラクタ：<br>
     * 指定内容でブックマーククラスを生成する
     *
     * @param scrap 書籍の情報
     */
    public BookmarkProperty(final ScrapOriginContentsDetailInfo scrap) {
        // 表示形式が 2 の場合のみ開始オフセット+1 を現在位置とする
        this(scrap.getContentsID(), BookmarkType.BOOKMARK_TYPE_AUTOBOOKMARK.getInt(), scrap.getViewID(), scrap
                .getStartFlowIndex(), scrap.getStartOffset(), scrap.getEndOffset(), scrap.getStartOffset(), "",
                ((scrap.getView() == 2) ?
                        String.valueOf(scrap.getStartOffset() + 1) : ""), 0, null, "", 0, 0, "", "", 0, 0);
    }

    // ↑↑ コンストラクタ ↑↑============================================================================== ↑↑

    // ↓↓ clone ↓↓ ==================================================================================== ↓↓
    @Override
    public BookmarkProperty clone() {
        BookmarkProperty property = null;
        try {
            // Object.clone copies each field as it stands. Every field is a primitive, a String or
            // an enum, so the copy's fields can be reassigned independently. Because the class
            // implements Cloneable, this call does not throw CloneNotSupportedException.
            property = (BookmarkProperty)super.clone();
        }catch (Exception ex) {
            property = null;
        }

        return property;
    }
    // ↑↑ clone ↑↑ ==================================================================================== ↑↑

    // ↓↓ Getter/Setter ↓↓============================================================================= ↓↓
    /**
     * IDの設定
     * @param id ID
     */
    public void setId(String id) {
        this._id = id;
    }

    /**
     * IDの取得
     * @return ID
     */
    public String getId() {
        return _id;
    }

    /**
     * 書籍DB上のIDを設定する
     * @param id　書籍DB上のID
     */
    public void setScrapDbId(String id) {
        scrapDbId = id;
    }

    /**
     * 書籍DB上のIDを取得する
     * @return 書籍DB上のID
     */
    public String getScrapDbId() {
        return scrapDbId;
    }

    /**
     * コンテンツIDの設定。
     * @param contentsId コンテンツID
     * @return void
     */
    public void setContentsId(String contentsId) {
        this.contentsId = contentsId;
    }

    /**
     * コンテンツIDの取得。
     * @param void なし
     * @return コンテンツID
     */
    public String getContentsId() {
        return contentsId;
    }

    /**
     * ブックマークの種類を設定する。
     * @param type ブックマークの種類
     */
    public void setBookmarkType(BookmarkType type) {
        kind = type;
    }

    /**
     * ブックマークの種類を設定する。
     * @param type ブックマークの種類に応じた定数
     * @return void
     */
    public void setBookmarkType(int type) {
        kind = BookmarkProperty.getBookmarkType(type);
    }

    /**
     * ブックマークの種類を取得する。
     * @param void なし
     * @return ブックマークの種類に応じた定数
     */
    public int getBookmarkType() {
        // kind must be non-null here. A code set through setBookmarkType(int) comes back unchanged
        // only for the defined values 0, 1, 3, 4, 5 and 6.
        return BookmarkProperty.getBookmarkTypeInt(kind);
    }

    /**
     * 現在のViewIDを設定する。
     * @param viewId ViewID
     * @return void
     */
    public void setViewId(int viewId) {
        this.viewId = viewId;
    }

    /**
     * 現在のViewIDを取得する。
     * @param void なし
     * @return ViewID
     */
    public int getViewId() {
        return viewId;
    }

    /**
     * 開始FlowIndexを設定する。
     * @param flowIndex 開始FlowIndex
     * @return void
     */
    public void setFlowIndex(int flowIndex) {
        this.flowIndex = flowIndex;
    }

    /**
     * 開始FlowIndexを取得する。
     * @param void なし
     * @return 開始FlowIndex
     */
    public int getFlowIndex() {
        return flowIndex;
    }

    /**
     * 終了オフセットを設定する。
     * @param endOffset 終了オフセット
     * @return void
     */
    public void setEndOffset(int endOffset) {
        this.endOffset = endOffset;
    }

    /*
     * 終了オフセットを取得する。
     * @param void なし
     * @return 終了オフセット
     */
    public int getEndOffset() {
        return endOffset;
    }

    /**
     * ページ位置を設定する。
     * @param position ページ位置
     * @return void
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /*
     * ページ位置を取得する。
     * @param void なし
     * @return ページ位置
     */
    public int getPosition() {
        return position;
    }

    /**
     * ページ番号を設定する。
     * @param pageNumber ページ番号
     * @return void
     */
    public void setPageNumber(String pageNumber) {
        this.pageNumber = pageNumber;
    }

    /**
     * ページ番号を取得する。
     * @param void なし
     * @return ページ番号
     */
    public String getPageNumber() {
        return pageNumber;
    }

    /**
     * 現在のページを設定する。
     * @param currentPosition 現在のページ
     * @return void
     */
    public void setCurrentPosition(String currentPosition) {
        this.currentPosition = currentPosition;
    }

    /**
     * 現在のページを取得する。
     * @param void なし
     * @return 現在のページ
     */
    public String getCurrentPosition() {
        return currentPosition;
    }

    /**
     * ブックマーク色を設定する。
     * @param bookmarkColor ブックマーク色
     */
    public void setBookmarkColor(int bookmarkColor) {
        // Undefined codes are stored as BOOKMARK_PINK, so getBookmarkColor() returns 0 after
        // setBookmarkColor(9).
        this.bookmarkColor = BookmarkProperty.getBookmarkColor(bookmarkColor);
    }

    /*
     * ブックマーク色を取得する。
     * @param void なし
     * @return ブックマーク色
     */
    public int getBookmarkColor() {
        return BookmarkProperty.getBookmarkColorInt(bookmarkColor);
    }

    /**
     * マーカーの色を設定する。
     * @param lineMarkerColor マーカーの色
     * @return void
     */
    public void setMarkColor(int lineMarkerColor) {
        this.lineMarkerColor = getLineMarkerColor(lineMarkerColor);
    }

    /**
     * マーカーの色を取得する。
     * @param void なし
     * @return マーカーの色
     */
    public int getMarkColor() {
        return BookmarkProperty.getLineMarkerColorInt(lineMarkerColor);
    }

    /*
     * マーカー文字列を設定する。
     * @param markString 文字列
     * @return void
     */
    public void setMarkString(String markString) {
        this.markString = markString;
    }

    /**
     * マーカー文字列を取得する。
     * @param void なし
     * @return マーカー文字列
     */
    public String getMarkString() {
        return markString;
    }

    /*
     * 開始オフセットを設定する。
     * @param startOffset 開始オフセット
     * @return void
     */
    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
    }

    /**
     * 開始オフセットを取得する。
     * @param void なし
     * @return 開始オフセット
     */
    public int getStartOffset() {
        return startOffset;
    }

    /*
     * 情報の更新日付を設定する。
     * @param updateTime 更新日付
     * @return void
     */
    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    /*
     * 情報の作成日付を設定する。
     * @param createTime 作成日付
     * @return void
     */
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * 情報の作成日付を取得する。
     * @param void なし
     * @return 作成日付
     */
    public String getCreateTime() {
        return createTime;
    }

    /**
     * 情報の更新日付を取得する。
     * @param void なし
     * @return 更新日付
     */
    public String getUpdateTime() {
        return updateTime;
    }

    /**
     * updateFlgの値を変更する。
     * @param flg 更新フラグ
     * @return void
     */
    public void setUpdateFlg(int flg) {
        // Only 1 sets the flag; any other value clears it.
        updateFlg = (flg == 1) ? true : false;
    }

    /**
     * UpdateFlgの値を取得する。
     * @param void なし
     * @return 更新フラグ
     */
    public int getUpdateFlg() {
        // The flag is reported in the 1/0 form that the int constructors and setUpdateFlg accept.
        return (updateFlg ? 1 : 0);
    }

    /**
     * addFlgの値を変更する。
     * @param flg 追加フラグ
     * @return void
     */
    public void setAddFlg(int flg) {
        addFlg = (flg == 1) ? true : false;
    }

    /**
     * AddFlgの値を取得する。
     * @param void なし
     * @return 追加フラグ
     */
    public int getAddFlg() {
        return (addFlg ? 1 : 0);
    }

    /**
     * statusの値を変更する。
     * @param status 同期用の削除ステータス
     * @return void
     */
    public void setStatus(int status) {
        this.status = getPropertyStatus(status);
    }

    /**
     * statusの値を取得する。
     * @param void なし
     * @return statusの値
     */
    public int getStatus() {
        return BookmarkProperty.getPropertyStatusInt(status);
    }

    /**
     * ProcessCountの値を変更する。
     * @param count 処理していない問い合わせ対象数
     * @return void
     */
    public void setProcessCount(int count) {
        processCount = count;
    }

    /**
     * processCountの値を取得する。
     * @param void なし
     * @return processCountの値
     */
    public int getProcessCount() {
        return processCount;
    }
    // ↑↑ Getter/Setter ↑↑============================================================================ ↑↑

    // ↓↓ public method ↓↓============================================================================ ↓↓
    /**
     * データの比較.<br>
     *
     * <dl>
     *     <dt>同一データとみなす場合
     *     <dd>ブックマーク種別が一致する; BOOKMARK_TYPE_LINEMARKER
     *     <dd>ViewIDが一致する
     *     <dd>開始FlowIndexが一致する
     *     <dd>開始Offset が一致する
     *     <dd>終了Offset が一致する
     *     <dd>色が一致する
     *
     *     <dt>同一データとみなす場合
     *     <dd>ブックマーク種別が一致する; BOOKMARK_TYPE_BOOKMARK, BOOKMARK_TYPE_BOOKMARKMULTIPLE
     *     <dd>ViewIDが一致する
     *     <dd>現在位置が一致する
     *     <dd>色が一致する
     *
     *     <dt>その他の種別は常に不一致とする
     * </dl>
     * @param compData 比較データ
     * @return 一致したか True:同一データが含まれている
     */
    public boolean compare(final BookmarkProperty compData) {
        // ブックマーク種別比較
        if ((compareKind(compData) == false)) {
            // Entries of different kinds never match, whatever their positions or colors.
            return false;
        }

        // The switch uses this object's kind. Once compareKind has passed, the other object has
        // the same kind or is the other half of the 3/6 pair, so both of that pair reach
        // compareBookmark.
        switch (kind) {
            case BOOKMARK_TYPE_LINEMARKER: // マーカ
                return compareMarker(compData);

            case BOOKMARK_TYPE_BOOKMARK: // (マーカ以外)
            case BOOKMARK_TYPE_BOOKMARKMULTIPLE:
                return compareBookmark(compData);

            // Auto bookmarks and history entries never match here, even when every field is equal.
            // isSameAutoBookmarkWhenUpdate holds the separate matching rule for auto bookmarks.
            case BOOKMARK_TYPE_AUTOBOOKMARK: // オートブックマーク
            case BOOKMARK_TYPE_HISTORY: // 履歴ブックマーク
            default:
                return false;
        }
    }

    /**
     * 2つのデータから更新日の新旧を比較する.<br>
     *
     * @param compData 比較対象
     * @return 自分を基準に 負:古い、0:同じ、正:新しい を返します。
     */
    public int compareDate(final BookmarkProperty compData) {
        // Both updateTime values must follow the pattern "yyyy/MM/dd HH:mm:ss" passed to
        // EBookUtil.parseJstDate. The sign comes from compareTo on the two parsed values, so a
        // later this.updateTime gives a positive result.
        return EBookUtil.parseJstDate(updateTime, "yyyy/MM/dd HH:mm:ss")
                .compareTo(EBookUtil.parseJstDate(compData.getUpdateTime(), "yyyy/MM/dd HH:mm:ss"));
    }

    /**
     * オートブックマークの同一判定.<br>
     *
     * <dl>
     *     <dt>同一データとみなす場合
     *     <dd>ViewIDが一致する
     *     <dd>現在位置が一致する
     *     <dd>ページ番号が一致する
     *
     * </dl>
     * @param compData 比較データ
     * @return 一致したか True:同一データが含まれている
     */
    public boolean isSameAutoBookmarkWhenUpdate(BookmarkProperty compData) {
        // ViewIDの比較
        if (viewId != compData.getViewId()) {
            // equals is called on this object's currentPosition and pageNumber, so both must be
            // non-null here; nulls on compData only give false. Color, flow index and offsets are
            // not compared.
            return false;
        }
        // 現在位置の比較
        if (currentPosition.equals(compData.getCurrentPosition()) == false) {
            return false;
        }
        // ページ番号の比較
        if (pageNumber.equals(compData.getPageNumber()) == false) {
            return false;
        }
        return true;
    }
    // ↑↑ public method ↑↑============================================================================ ↑↑

    // ↓↓ Object block ↓↓============================================================================= ↓↓
    /**
     * 各要素の値を文字列化する。
     * @param void なし
     * @return 情報一覧の文字列（カンマ区切り）
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("contentsId:");
        builder.append(contentsId);
        builder.append(", kind:");
        builder.append(kind);
        builder.append(", viewId:");
        builder.append(viewId);
        builder.append(", flowIndex:");
        builder.append(flowIndex);
        builder.append(", startOffset:");
        builder.append(startOffset);
        builder.append(", endOffset:");
        builder.append(endOffset);
        builder.append(", position:");
        builder.append(position);
        builder.append(", pageNumber:");
        builder.append(pageNumber);
        builder.append(", currentPosition:");
        builder.append(currentPosition);
        builder.append(", color:");
        builder.append(bookmarkColor);
        builder.append(", markString:");
        builder.append(markString);
        builder.append(", updateDate:");
        builder.append(updateTime);
        builder.append(", updateFlag:");
        builder.append(updateFlg);
        builder.append(", addFlag:");
        builder.append(addFlg);
        builder.append(", scrapDbId:");
        builder.append(scrapDbId);
        builder.append(", createDate:");
        builder.append(createTime);
        builder.append(", status:");
        builder.append(status);
        builder.append(", processCount:");
        builder.append(processCount);

        return builder.toString();
   }
    // ↑↑ Object block ↑↑============================================================================== ↑↑

    // ↓↓ compare method ↓↓============================================================================ ↓↓
    /**
     * ブックマーク種別の比較.<br>
     *
     * @param compData 比較対象
     * @return true:同じ種別 false:違う種別
     */
    private boolean compareKind(final BookmarkProperty compData) {
        // Kind 6 is folded into 3 on both sides before comparing, so a bookmark allowed several
        // times per page counts as the same kind as a plain bookmark. For example, 3 vs 6 and 6 vs
        // 6 give true, and 1 vs 3 gives false. Both sides go through getBookmarkType(), which
        // switches on the enum, so neither kind may be null.
        int thisKind = getBookmarkType();
        int compKind = compData.getBookmarkType();
        //「しおり（マーカー以外）」と「しおり(同じページに複数持てる)」，同一種別とみなす
        return (((thisKind == BookmarkType.BOOKMARK_TYPE_BOOKMARKMULTIPLE.getInt())?
                        BookmarkType.BOOKMARK_TYPE_BOOKMARK.getInt():thisKind)
                ==(compKind==BookmarkType.BOOKMARK_TYPE_BOOKMARKMULTIPLE.getInt()?
                        BookmarkType.BOOKMARK_TYPE_BOOKMARK.getInt():compKind));
    }

    /**
     * マーカー(LineMarker)の比較.<br>
     *
     * @param compData 比較対象
     * @return true:マーカーが同一 false:マーカーが違う
     */
    public boolean compareMarker(BookmarkProperty compData) {
        // ViewIDの比較
        if (viewId != compData.getViewId()) {
            // Markers match on the exact range (view, flow index, both offsets) plus
            // lineMarkerColor. bookmarkColor and markString are not looked at, so the same range
            // in another marker color is a different marker.
            return false;
        }
        // 開始FlowIndex の比較
        if (flowIndex != compData.getFlowIndex()) {
            return false;
        }
        // 開始Offset と終了Offset の比較
        if ((startOffset != compData.getStartOffset()) ||
            (endOffset != compData.getEndOffset())) {
            return false;
        }
        // 色の比較
        if (getMarkColor() != compData.getMarkColor()) {
            return false;
        }
        return true;
    }

    /**
     * マーカー以外のブックマーク比較.<br>
     *
     * @param compData 比較対象
     * @return true:ブックマークが同一 false:ブックマークが違う
     */
    public boolean compareBookmark(BookmarkProperty compData) {
        // ViewIDの比較
        if (viewId != compData.getViewId()) {
            // Bookmarks match on view, current position and bookmarkColor only. Offsets, flow
            // index and marker color are not looked at, so two bookmarks with different offsets
            // but the same current position are equal.
            return false;
        }
        // 現在位置の比較
        if (compData.getCurrentPosition().equals(currentPosition) == false) {
            // equals is called on compData's currentPosition, so compData must have a non-null
            // currentPosition. A null on this object simply gives false.
            return false;
        }
        // 色の比較
        if (getBookmarkColor() != compData.getBookmarkColor()) {
            return false;
        }
        return true;
    }
    // ↑↑ compare method ↑↑============================================================================ ↑↑

    // ↓↓ パラメータ定義 ↓↓=============================================================================== ↓↓
    /**
     * 定数値をブックマーク種別に変換する.<br>
     *
     * @param type 定数値
     * @return ブックマーク種別
     */
    public static BookmarkType getBookmarkType(final int type) {
        // Codes 0, 1, 3, 4, 5 and 6 map one to one. Any other int, including negatives, becomes
        // DEFAULT, so converting it back through getBookmarkTypeInt gives 0 rather than the
        // original code.
        BookmarkType kind = BookmarkType.BOOKMARK_TYPE_DEFAULT;
        switch (type) {
            case 0x01: kind = BookmarkType.BOOKMARK_TYPE_LINEMARKER;      break;
            case 0x03: kind = BookmarkType.BOOKMARK_TYPE_BOOKMARK;        break;
            case 0x04: kind = BookmarkType.BOOKMARK_TYPE_AUTOBOOKMARK;    break;
            case 0x05: kind = BookmarkType.BOOKMARK_TYPE_HISTORY;         break;
            case 0x06: kind = BookmarkType.BOOKMARK_TYPE_BOOKMARKMULTIPLE;         break;
            case 0x00:
            default:   kind = BookmarkType.BOOKMARK_TYPE_DEFAULT;         break;
        }
        return kind;
    }

    /**
     * Enumを定数値に変換する.<br>
     *
     * @param kind ブックマーク種別
     * @return int
     */
    public static int getBookmarkTypeInt(final BookmarkType kind) {
        // Switching on a null enum throws NullPointerException, so kind must be set. Each case
        // yields the enum's own code, the same value as kind.getInt().
        int iKind = BookmarkType.BOOKMARK_TYPE_DEFAULT.getInt();
        switch (kind) {
            case BOOKMARK_TYPE_LINEMARKER:   iKind = BookmarkType.BOOKMARK_TYPE_LINEMARKER.getInt();   break;
            case BOOKMARK_TYPE_BOOKMARK: iKind = BookmarkType.BOOKMARK_TYPE_BOOKMARK.getInt(); break;
            case BOOKMARK_TYPE_AUTOBOOKMARK:      iKind = BookmarkType.BOOKMARK_TYPE_AUTOBOOKMARK.getInt();    break;
            case BOOKMARK_TYPE_HISTORY:      iKind = BookmarkType.BOOKMARK_TYPE_HISTORY.getInt();    break;
            case BOOKMARK_TYPE_BOOKMARKMULTIPLE:      iKind = BookmarkType.BOOKMARK_TYPE_BOOKMARKMULTIPLE.getInt();    break;
            case BOOKMARK_TYPE_DEFAULT:
            default:
                iKind = BookmarkType.BOOKMARK_TYPE_DEFAULT.getInt();   break;
        }
        return iKind;
    }

    /**
     * 定数値をブックマークの色に変換する.<br>
     *
     * @param mColor ブックマークの色の定数値
     * @return BookmarkColor 色種別
     */
    public static BookmarkColor getBookmarkColor(final int mColor) {
        // Codes 0 to 5 map to the six colors, and anything else becomes BOOKMARK_PINK. A code of 9
        // therefore reads back as 0.
        BookmarkColor bColor = BookmarkColor.BOOKMARK_PINK;
        switch (mColor) {
            case 0x00: bColor = BookmarkColor.BOOKMARK_PINK;          break;        //  ピンク
            case 0x01: bColor = BookmarkColor.BOOKMARK_LIGHTSKYBLUE;  break;        //  ライトスカイブルー
            case 0x02: bColor = BookmarkColor.BOOKMARK_GREENYELLOW;   break;        //  グリーンイエロー
            case 0x03: bColor = BookmarkColor.BOOKMARK_LEMONYELLOW;   break;        //  レモンイエロー
            case 0x04: bColor = BookmarkColor.BOOKMARK_WHITESMOKE;    break;        //  ホワイトスモーク
            case 0x05: bColor = BookmarkColor.BOOKMARK_LIGHTGRAY;     break;        //  ライトグレー
            default:   bColor = BookmarkColor.BOOKMARK_PINK;          break;
        }
        return  bColor;
    }

    /**
     * Enumを定数値（色）に変換する.<br>
     *
     * @param kind ブックマークの色
     * @return int
     */
    public static int getBookmarkColorInt(final BookmarkColor kind) {
        // kind must not be null, for the same switch rule as getBookmarkTypeInt. The result always
        // equals kind.getInt().
        int iKind = BookmarkColor.BOOKMARK_PINK.getInt();
        switch (kind) {
            case BOOKMARK_PINK:         iKind = BookmarkColor.BOOKMARK_PINK.getInt();         break;
            case BOOKMARK_LIGHTSKYBLUE: iKind = BookmarkColor.BOOKMARK_LIGHTSKYBLUE.getInt(); break;
            case BOOKMARK_GREENYELLOW:  iKind = BookmarkColor.BOOKMARK_GREENYELLOW.getInt();  break;
            case BOOKMARK_LEMONYELLOW:  iKind = BookmarkColor.BOOKMARK_LEMONYELLOW.getInt();  break;
            case BOOKMARK_WHITESMOKE:   iKind = BookmarkColor.BOOKMARK_WHITESMOKE.getInt();   break;
            case BOOKMARK_LIGHTGRAY:    iKind = BookmarkColor.BOOKMARK_LIGHTGRAY.getInt();    break;
            default:                    iKind = BookmarkColor.BOOKMARK_PINK.getInt();         break;
        }
        return iKind;
    }

    /**
     * 定数値をマーカーの色に変換する.<br>
     *
     * @param lineMarkerColor マーカの色の定数値
     * @return LineMarkerColorクラス 色を表す列挙型の一つ
     */
    public LineMarkerColor getLineMarkerColor(final int lineMarkerColor) {
        // Codes 0 to 7 map to the eight marker colors, and anything else becomes
        // LINEMARKER_HOTPINK, reading back as 0. This is an instance method, unlike the other
        // converters, though it reads no fields.
        LineMarkerColor lColor = LineMarkerColor.LINEMARKER_HOTPINK;
        switch (lineMarkerColor) {
            case 0x00: lColor = LineMarkerColor.LINEMARKER_HOTPINK;    break;      // ホットピンク
            case 0x01: lColor = LineMarkerColor.LINEMARKER_MAGENTA;    break;      // マゼンタ
            case 0x02: lColor = LineMarkerColor.LINEMARKER_DEEPSKYBLUE;break;      // ディープスカイブルー
            case 0x03: lColor = LineMarkerColor.LINEMARKER_SKYBLUE;    break;      // スカイブルー
            case 0x04: lColor = LineMarkerColor.LINEMARKER_LIGHTGREEN; break;      // ライトグリーン
            case 0x05: lColor = LineMarkerColor.LINEMARKER_YELLOWGREEN;break;      // イエローグリーン
            case 0x06: lColor = LineMarkerColor.LINEMARKER_GOLD;       break;      // ゴールド
            case 0x07: lColor = LineMarkerColor.LINEMARKER_DARKGRAY;   break;      // ダークグレー
            default:   lColor = LineMarkerColor.LINEMARKER_HOTPINK;    break;
        }

        return lColor;
    }

    /**
     * Enumを定数値（色）に変換する.<br>
     *
     * @param lineMarkerColor マーカーの色
     * @return int
     */
    public static int getLineMarkerColorInt(final LineMarkerColor lineMarkerColor) {
        // lineMarkerColor must not be null, because switching on a null enum throws
        // NullPointerException.
        int iColor = LineMarkerColor.LINEMARKER_HOTPINK.getInt();
        switch (lineMarkerColor) {
            case LINEMARKER_HOTPINK:     iColor = LineMarkerColor.LINEMARKER_HOTPINK.getInt();     break;
            case LINEMARKER_MAGENTA:     iColor = LineMarkerColor.LINEMARKER_MAGENTA.getInt();     break;
            case LINEMARKER_DEEPSKYBLUE: iColor = LineMarkerColor.LINEMARKER_DEEPSKYBLUE.getInt(); break;
            case LINEMARKER_SKYBLUE:     iColor = LineMarkerColor .LINEMARKER_SKYBLUE.getInt();   break;
            case LINEMARKER_LIGHTGREEN:  iColor = LineMarkerColor.LINEMARKER_LIGHTGREEN.getInt();  break;
            case LINEMARKER_YELLOWGREEN: iColor = LineMarkerColor.LINEMARKER_YELLOWGREEN.getInt(); break;
            case LINEMARKER_GOLD:        iColor = LineMarkerColor.LINEMARKER_GOLD.getInt();        break;
            case LINEMARKER_DARKGRAY:    iColor = LineMarkerColor.LINEMARKER_DARKGRAY.getInt();    break;
            default:                     iColor = LineMarkerColor.LINEMARKER_HOTPINK.getInt();     break;
        }

        return iColor;
    }

    /**
     * 定数値からブックマークの有効状態に変換する.<br>
     *
     * @param status ブックマークの有効状態
     * @return 有効状態
     */
    public BookmarkPropertyStatus getPropertyStatus(final int status) {
        // Only 1 means DELETED_CHECK; every other int is taken as the default status. This is an
        // instance method, though it reads no fields.
        BookmarkPropertyStatus bStatus = BookmarkPropertyStatus.BOOKMARK_PROPERTY_STATUS_DEFAULT;
        switch (status) {
            case 0x00: bStatus = BookmarkPropertyStatus.BOOKMARK_PROPERTY_STATUS_DEFAULT;         break;
            case 0x01: bStatus = BookmarkPropertyStatus.BOOKMARK_PROPERTY_STATUS_DELETED_CHECK;   break;
            default:   bStatus = BookmarkPropertyStatus.BOOKMARK_PROPERTY_STATUS_DEFAULT;         break;
        }

        return bStatus;
    }

    /**
     * ブックマークの有効状態を定数値に変換する.<br>
     *
     * @param status ブックマークの有効状態
     * @return 有効状態
     */
    public static int getPropertyStatusInt(final BookmarkPropertyStatus status) {
        // status must not be null, for the same switch rule.
        int iStatus = BookmarkPropertyStatus.BOOKMARK_PROPERTY_STATUS_DEFAULT.getInt();
        switch (status) {
            case BOOKMARK_PROPERTY_STATUS_DEFAULT:         iStatus = BookmarkPropertyStatus.BOOKMARK_PROPERTY_STATUS_DEFAULT.getInt();         break;
            case BOOKMARK_PROPERTY_STATUS_DELETED_CHECK:   iStatus = BookmarkPropertyStatus.BOOKMARK_PROPERTY_STATUS_DELETED_CHECK.getInt();   break;
            default:                                       iStatus = BookmarkPropertyStatus.BOOKMARK_PROPERTY_STATUS_DEFAULT.getInt();         break;
        }
        return iStatus;
    }
    // ↑↑ パラメータ定義 ↑↑============================================================================= ↑↑

    // ↓↓ Parcelable ↓↓============================================================================== ↓↓
    /**
     * Parcelアロケータ
     */
    public static final Parcelable.Creator<BookmarkProperty> CREATOR =
                        new Parcelable.Creator<BookmarkProperty>() {
        // Android looks up this public static field by the name CREATOR, so renaming it stops
        // unparcelling.
        public BookmarkProperty createFromParcel(final Parcel parcel) {
            return new BookmarkProperty(parcel);
        }

        public BookmarkProperty[] newArray(final int size) {
            return new BookmarkProperty[size];
        }
    };

    /**
     * Parcel生成コンストラクタ
     * @param parcel 読み込み元のParcel
     */
    protected BookmarkProperty(final Parcel parcel) {
        // Fields are read back in exactly the order writeToParcel writes them: three strings, six
        // ints, five strings, two bytes, then four ints. Adding, removing or reordering a field on
        // one side without the other shifts every later read.
        _id = parcel.readString();
        scrapDbId = parcel.readString();
        contentsId = parcel.readString();
        // The kind travels as its int code and is mapped back through getBookmarkType. It survives
        // the round trip for every defined type.
        kind = getBookmarkType(parcel.readInt());
        viewId = parcel.readInt();
        flowIndex = parcel.readInt();
        startOffset = parcel.readInt();
        endOffset = parcel.readInt();
        position = parcel.readInt();
        pageNumber = parcel.readString();
        currentPosition = parcel.readString();
        markString = parcel.readString();
        createTime = parcel.readString();
        updateTime = parcel.readString();
        // Any nonzero byte reads as true, while writeToParcel only ever writes 1 or 0.
        updateFlg = (parcel.readByte() == 0) ? false : true;
        addFlg = (parcel.readByte() == 0) ? false : true;
        processCount = parcel.readInt();
        bookmarkColor = getBookmarkColor(parcel.readInt());
        lineMarkerColor = getLineMarkerColor(parcel.readInt());
        status = getPropertyStatus(parcel.readInt());
    }

    /**
     * Returning 0 tells Android the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        // This write order is the read order of the Parcel constructor, so keep the two lists in
        // step.
        parcel.writeString(_id);
        parcel.writeString(scrapDbId);
        parcel.writeString(contentsId);
        parcel.writeInt(getBookmarkTypeInt(kind));
        parcel.writeInt(viewId);
        parcel.writeInt(flowIndex);
        parcel.writeInt(startOffset);
        parcel.writeInt(endOffset);
        parcel.writeInt(position);
        parcel.writeString(pageNumber);
        parcel.writeString(currentPosition);
        parcel.writeString(markString);
        parcel.writeString(createTime);
        parcel.writeString(updateTime);
        parcel.writeByte((byte)(updateFlg == true ? 1 : 0));
        parcel.writeByte((byte)(addFlg == true ? 1 : 0));
        parcel.writeInt(processCount);
        parcel.writeInt(getBookmarkColorInt(bookmarkColor));
        parcel.writeInt(getLineMarkerColorInt(lineMarkerColor));
        parcel.writeInt(getPropertyStatusInt(status));
    }
    // ↑↑ Parcelable ↑↑============================================================================== ↑↑
}
