package app.thumbnail;

import android.net.Uri;

/**
 * ローカルサムネイル表示 Local ContentProvider コントラクトインターフェース
 *
 */
public interface ThumbnailContract {

    /**
     * thumbnailテーブルデフォルトソート順
     */
    String DEFAULT_SORT_ORDER = "dsp_order ASC";

    /**
     * サムネイルID
     */
    String COL_THUMBNAIL_ID = "thumbnail_id";

    /**
     * ビューID
     */
    String COL_VIEW_ID = "view_id";

    /**
     * 表示順序
     */
    String COL_DSP_ORDER = "dsp_order";

    /**
     * レベル
     */
    String COL_LEVEL = "level";

    /**
     * 幅
     */
    String COL_WIDTH = "width";

    /**
     * 高さ
     */
    String COL_HEIGHT = "height";

    /**
     * 背景色
     */
    String COL_BGCOLOR = "bgcolor";

    /**
     * ページ式
     */
    String COL_PAGE_EXPRESSION = "page_expression";

    /**
     * ファイルタイプ
     */
    String COL_FILE_TYPE = "file_type";

    /**
     * ファイル名
     */
    String COL_FILE_NAME = "file_name";

    /**
     * キャプション
     */
    String COL_CAPTION = "caption";

    /**
     * リンク
     */
    String COL_LINK = "link";

    /**
     * サムネイルデータContentURI
     */
    Uri CONTENT_URI = Uri.parse("content://thumbnailviewlocal/thumbnail");
}
