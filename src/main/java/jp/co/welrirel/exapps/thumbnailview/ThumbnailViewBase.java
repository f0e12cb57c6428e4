/*
 * Base View for the thumbnail screens: it holds the shared layout constants and per-view state,
 * and leaves initialize, refresh, setReversedFlag and recycle to subclasses. detectDeviceType
 * sorts the screen size into one of three deviceType buckets, and that value selects the
 * paddingsByDevice and spacingsByDevice entries that computeItemOffset uses to place a touch point
 * inside a single or paired item. getBingding reads the binding column through the provider using
 * the database field, so database must be set first, and hands the result to setReversedFlag. A
 * back key release is passed to listener, which must also be set before then.
 */
package jp.co.welrirel.exapps.thumbnailview;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import app.thumbnail.ThumbnailViewProvider;
import app.thumbnail.ViewContract;

import jp.co.welrirel.bsfw.cmc.manager.CmcSession;

public abstract class ThumbnailViewBase extends View {
    public ThumbnailViewBase(final Context context, final int defStyle) {
        super(context, null, defStyle);
    }

    public ThumbnailViewBase(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * デバイスサイズタイプ: 小。
     */
    public static final int deviceTypeSmall = 0;
    /**
     * デバイスサイズタイプ: 中。
     */
    public static final int deviceTypeMedium = 1;
    /**
     * デバイスサイズタイプ: 大。
     */
    public static final int deviceTypeLarge = 2;
    /**
     *  横方向のパディング値。
     *  デバイスサイズごとのパディング値を配列化したもの。
     */
    public static final int[] paddingsByDevice = new int[] {20 - 4, 20 - 4, 20 - 4};
    /**
     * 縦方向のスペーシング値。
     * デバイスサイズごとの間隔値を配列化したもの。
     */
    public static final int[] spacingsByDevice = new int[] {28 - 4, 28 - 4, 28 - 4};
    /**
     * アイテム間の間隔。
     */
    public static final int itemSpacing = 10 - 4;
    /**
     * スムーススクロール時の更新間隔基準値。
     */
    protected static final int defaultSmoothDelay = 500;
    /**
     * データベースへの接続インスタンス。
     */
    protected SQLiteDatabase database;
    /**
     * CMCセッション。
     */
    protected CmcSession imageLoader;
    /**
     * 呼び出し元に連絡するためのインターフェース。
     */
    protected ThumbnailViewListener listener = null;
    /**
     * 呼び出し元(メニュービュー)のbinding属性。
     */
    protected String bindingName = null;
    /**
     * 選択されたアイテムのView属性。
     */
    protected long contentsViewId = -1;
    /**
     * View再表示時にフォーカスを当てるデータベースのインデックス。
     */
    protected int index = -1;
    /**
     * デバイスサイズのタイプ。
     */
    protected int deviceType = deviceTypeSmall;
    /**
     * デバイスタイプを自動で判別するか。
     */
    protected boolean autoDetectDevice = true;
    /**
     * スムーススクロール時の画像更新速度。
     */
    protected int smoothScrollStepTime = 5;
    /**
     * アイテム外枠の枠線と画像の間の空け幅。
     */
    protected int galleryOutlinePadding = 4;

    /**
     * 縦横幅からデバイスサイズタイプを取得する。
     * @param width 横幅
     * @param height 縦幅
     * @return デバイスサイズタイプ
     */
    protected int detectDeviceType(final int width, final int height) {
        // Once setDeviceType has been called, detection stays off and the stored type is returned
        // for any size.
        if (!autoDetectDevice) {
            return deviceType;
        }

        // Sorting into short side then long side makes the check the same in both orientations, so
        // 800x480 and 480x800 both become {480, 800}.
        int[] phoneDisplaySorted = new int[]{Math.min(width, height), Math.max(width, height)};

        // Row i holds the largest short and long side that still counts as device type i, and rows
        // are tried from smallest to largest.
        int[][] phoneDisplayInfo = new int[][]{
                new int[]{480, 800},
                new int[]{480, 854},
                new int[]{640, 960}
        };

        for (int i = 0; i < phoneDisplayInfo.length; i++) {
            boolean opFlag = true;
            for (int j = 0; j < phoneDisplayInfo[i].length; j++) {
                // The size fits a row only if neither side exceeds that row's values; one larger
                // side clears opFlag for the row.
                if (phoneDisplaySorted[j] > phoneDisplayInfo[i][j]) {
                    opFlag = false;
                }
            }
            // The first fitting row wins: 480x800 gives small (0), 480x854 fails row 0 and gives
            // medium (1), and 540x960 passes over the first two rows and gives large (2).
            if (opFlag) {
                deviceType = i;
                return deviceType;
            }
        }

        // A size larger than every row, such as 720x1280, leaves deviceType at whatever it held
        // before, and that value is returned.
        return deviceType;
    }

    /**
     * タッチ座標のアイテム内での位置を算出する。
     * @param viewMode 表示モード
     * @param isReversed (未使用)
     * @param isSingle 画像単独か
     * @param viewRange アイテム領域の幅
     * @param isLeft 左側のアイテムか
     * @param isPort 縦長で操作しているか
     * @return アイテム領域の左端からのオフセット
     */
    public int computeItemOffset(final int viewMode, final boolean isReversed, final boolean isSingle,
                                 final int viewRange, final boolean isLeft, final boolean isPort) {
        // モード1・2以外、または単独画像の場合は中央
        if (viewMode != 1
                && viewMode != 2 || isSingle) {
            return viewRange / 2;
        } else if (isPort) {
            if (isLeft) {
                // Portrait pairs sit side by side with paddingsByDevice between them, so the left
                // offset is a quarter of the remaining width; with viewRange 400 and padding 16 it
                // is (400 - 16) / 4 = 96.
                return (viewRange - paddingsByDevice[deviceType]) / 4;
            } else {
                // The right offset lies past the padding at three quarters of the remaining width:
                // 16 + 384 * 3 / 4 = 304 for the same numbers.
                return paddingsByDevice[deviceType]
                        + (viewRange - paddingsByDevice[deviceType]) * 3 / 4;
            }
        } else {
            int padding = spacingsByDevice[deviceType];
            if (isLeft) {
                // Landscape uses the spacing value as the gap and also takes itemSpacing off both
                // outer edges: with viewRange 400, spacing 24 and itemSpacing 6 the left offset is
                // 6 + (400 - 24 - 12) / 4 = 97 and the right one is 6 + 24 + 364 * 3 / 4 = 303.
                return itemSpacing + (viewRange - padding - 2 * itemSpacing) / 4;
            } else {
                return itemSpacing + padding + (viewRange - padding - 2 * itemSpacing) * 3 / 4;
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // Only the release of the back key is consumed and reported; the press and every other key
        // go to the default View handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            listener.onBackPressed();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * データベースのbinding値に応じて表示形式を設定する。
     */
    protected void getBingding() {
        //ThumbnailViewProviderの情報を取得する（binding）
        Cursor cursor = ThumbnailViewProvider.query(
                database,
                ViewContract.CONTENT_URI,
                new String[] {"binding"},
                null,
                null,
                null);

        int bindingTmp = 0;

        // A null or empty cursor leaves bindingTmp at 0, and otherwise only the first row's value
        // is read.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            int col = cursor.getColumnIndex("binding");
            bindingTmp = cursor.getInt(col);
        }

        // The cursor is closed before the subclass hook runs, whether or not it had rows.
        if (cursor != null) {
            cursor.close();
        }

        // Only a binding of exactly 1 turns the reversed flag on; 0 and every other value turn it
        // off.
        if (bindingTmp == 1) {
            setReversedFlag(true);
        } else {
            setReversedFlag(false);
        }
    }
    /**
     * 呼び出し元に通知するためのインターフェース。
     */
    public interface ThumbnailViewListener {
        /**
         * アイテムが選択された時に呼ばれる。
         * @param binding binding属性
         * @param fileId 書籍ID
         * @param funcId 機能ID
         */
        void onItemSelected(String binding, long fileId, int funcId);

        /**
         * 表示の変更を通知する。
         */
        void onViewChanged();

        /**
         * バックキーが離された時に呼ばれる。
         */
        void onBackPressed();
    }

    /**
     * ThumbnailViewBaseを初期化する。
     * @param imageLoader CMCセッション
     * @param database データベースへのインスタンス
     */
    public abstract void initialize(CmcSession imageLoader, SQLiteDatabase database);

    public abstract void refresh();
    /**
     * データベースの表示形式を設定する。
     * @param value 表示形式
     */
    protected abstract void setReversedFlag(boolean value);

    /**
     * View再表示時にフォーカスを当てるインデックスを取得する。
     * @return インデックス
     */
    public int getIndex() {
        return index;
    }

    /**
     * 選択されたアイテムのView属性を設定する。
     * @param contentsViewId View属性
     */
    public void setContentsViewId(final long contentsViewId) {
        this.contentsViewId = contentsViewId;
    }

    /**
     * View再表示時にフォーカスを当てるインデックスを設定する。
     * @param index インデックス
     */
    public void setIndex(final int index) {
        this.index = index;
    }

    /**
     * デバイスサイズのタイプを設定する。
     * @param type デバイスサイズのタイプ
     */
    public void setDeviceType(final int type) {
        // Automatic detection is switched off before the range check, so an out-of-range type
        // keeps the previous deviceType but still stops detectDeviceType from changing it.
        autoDetectDevice = false;
        if (type < deviceTypeSmall || type > deviceTypeLarge) {
            return;
        }
        // deviceType has to stay within 0 to 2 because it indexes paddingsByDevice and
        // spacingsByDevice.
        deviceType = type;
    }

    /**
     * スムーススクロール時の更新速度を設定する。
     * @param delay 更新間隔
     */
    public void setSmoothScrollStepTime(final int delay) {
        // The sign is dropped, so a delay of -5 is stored as 5.
        smoothScrollStepTime = Math.abs(delay);
    }

    /**
     * アイテム枠線とアイテムの余白の幅を設定する。
     * @param padding アイテム枠線とアイテム余白の空け幅
     */
    public void setGalleryOutlinePadding(final int padding) {
        galleryOutlinePadding = padding;
    }

    /**
     * listenerの設定。
     * @param listener 呼び出し元のインターフェース
     */
    public void setThumbnailViewListener(final ThumbnailViewListener listener) {
        this.listener = listener;
    }

    public abstract void recycle();
}
