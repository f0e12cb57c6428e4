package app.thumbnail;

import android.net.Uri;

/**
 * ビュー Local ContentProvider コントラクトインターフェース
 *
 */
public interface ViewContract {
    /**
     * ビューID
     */
    String COL_VIEW_ID = "view_id";

    /**
     * ルートフォルダ
     */
    String COL_ROOT_FOLDER = "root_folder";

    /**
     * 前ビューID
     */
    String COL_PREV_ID = "prev_id";

    /**
     * 次ビューID
     */
    String COL_NEXT_ID = "next_id";

    /**
     * 遷移方向（エフェクト）
     */
    String COL_EFFECT = "effect";

    /**
     * 横書き、縦書き
     */
    String COL_BINDING = "binding";

    /**
     * キャプション
     */
    String COL_CAPTION = "caption";

    /**
     * 巻番号
     */
    String COL_VOLUME_NUM = "volume_num";

    /**
     * ビュー
     */
    String TABLE_VIEW = "view";

    /**
     * ビューContentURI
     */
    Uri CONTENT_URI = Uri.parse("content://thumbnailviewlocal/viewid");
}
