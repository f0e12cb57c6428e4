package com.alvelio.app;

/**
 * コンテンツ種別クラス.
 * コンテンツ種別のキー定数管理.
 */
public class ContentKind {

    /** デスク：書籍 */
    public static final int DESK_BOOKITEM = 0;             // デスク：書籍

    /** 本棚：書籍 */
    public static final int BOOKSHELF_BOOKITEM = 1;        // 本棚：書籍

    /** 本棚：書籍詳細 */
    public static final int BOOKSHELF_BOOKDETAIL = 2;      // 本棚：書籍詳細

    /** 検索：書籍情報 */
    public static final int SEARCH_BOOKINFO = 3;           // 検索：書籍情報

    /** 検索：マーカー */
    public static final int SEARCH_MARKER = 4;             // 検索：マーカー

    /** マーカー詳細画面 */
    public static final int MARKER_DETAIL = 18;             // マーカー詳細画面

    /** 本棚：シリーズ */
    public static final int SERIES_ITEM = 5;               // 本棚：シリーズ

    /** 本棚：タイトル */
    public static final int TITLE_ITEM = 6;                // 本棚：タイトル

    /** 本棚：ビューワ */
    public static final int VIEWER_ITEM = 7;               // 本棚：ビューワ

    /** 本棚：インフォメーション */
    public static final int INFORMATION_ITEM = 8;          // 本棚：インフォメーション

    /** 本棚：おすすめコンテンツ */
    public static final int RECOMMEND_ITEM = 9;            // 本棚：おすすめコンテンツ

    /** 本棚：お試しコンテンツ */
    public static final int OTAMESHI_ITEM = 10;            // 本棚：お試しコンテンツ

    /** 本棚：定期購読書籍 */
    public static final int SUBSCRIPT_BOOKITEM = 11;       // 本棚：定期購読書籍

    /** デスク：シリーズ */
    public static final int DESK_SERIES_ITEM = 12;         // デスク：シリーズ

    /** 本棚：サンプル本棚一覧 */
    public static final int SAMPLE_BOOKSHELF_LIST = 100;   // 本棚：サンプル本棚一覧

    /** ネットデスク：シリーズ */
    public static final int NETDESK_SERIES_ITEM = 13;      // ネットデスク：シリーズ

    /** ネットデスク：書籍 */
    public static final int NETDESK_BOOK_ITEM = 14;        // ネットデスク：書籍

    /** ネットデスク：作者 */
    public static final int NETDESK_AUTHOR_ITEM = 15;      // ネットデスク：作者

    /** ネットデスク：ブックマーク */
    public static final int NETDESK_BOOKMARK_ITEM = 16;    // ネットデスク：ブックマーク

    /** ネットデスク：詳細画面 */
    public static final int NETDESK_BOOKDETAIL = 17;       // ネットデスク：詳細画面

}
