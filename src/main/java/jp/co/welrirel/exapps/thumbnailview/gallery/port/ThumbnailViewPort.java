/*
 * Shows a vertically scrolling grid of thumbnails and turns touches and D-pad keys into selection,
 * fling and row-snapping scrolls. initialize() creates the loader and hides the view. recycle()
 * rebuilds the ImageList adapter and calls requestRelayout(). onLayout() then works out columns,
 * rows, row height and the scroll limit, builds a CellRenderer and restores the selection. Input
 * is handled only after that, because isReady() needs both layoutPending and ready. Touch events
 * go through onTouchEvent into GestureHandler; releases snap to a row through a Scroller that
 * computeScroll() advances. In reversed mode the columns of each row are mirrored through
 * mirrorIndex/mapIndex.
 */
package jp.co.welrirel.exapps.thumbnailview.gallery.port;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import androidx.core.content.ContextCompat;

import jp.co.welrirel.bsfw.cmc.manager.CmcSession;
import jp.co.welrirel.exapps.thumbnailview.ThumbnailViewBase;
import jp.co.welrirel.exapps.thumbnailview.gallery.ImageLoader;
import jp.co.welrirel.exapps.thumbnailview.gallery.ImageManager;
import jp.co.welrirel.exapps.thumbnailview.gallery.animate.ScrollAnimator;
import jp.co.welrirel.exapps.thumbnailview.gallery.base.ImageItem;
import jp.co.welrirel.exapps.thumbnailview.gallery.base.ImageList;
import jp.co.welrirel.util.logger.AppLogger;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtils;

/**
 * 縦向きサムネイル一覧ビュー
 */
public class ThumbnailViewPort extends ThumbnailViewBase {

    // 静的フィールド //

    /** タッチ中であることを表すフラグ */
    private static final int FLAG_TOUCHING = 0x01;
    /** ロングプレスが認識されたことを表すフラグ */
    private static final int FLAG_LONG_PRESS = 0x02;

    // 選択セルへのスクロールアニメーションの長さ
    private static final int ANIMATION_DURATION_MS = 200;
    // セルの幅
    private static final int CELL_WIDTH = 168;
    // セルの高さ
    private static final int CELL_HEIGHT = 190;
    // セルの間隔
    private static final int CELL_GAP = 40;
    
    /** 通常ビューモード */
    public static final int VIEW_MODE_PLAIN = 0x00;
    /** 逆順ビューモード */
    public static final int VIEW_MODE_REVERSED = 0x01;

    /** ログ出力用のタグ */
    private static final String LOG_TAG = "ThumbnailViewPort";

    /** スクロールバー比率の未設定値 */
    private static final float NO_FRACTION = -1f;

    // サムネイルと表示領域の余白
    public static final int TILE_MARGIN = 20;
    // スクロールに必要な画面ドットの移動量
    public static final int SCROLL_SLOP = 4;

    // 初期化時スクロール位置
    private static final int INITIAL_SCROLL = 0;
    
    // 無効なインデックス値
    public static final int NO_SELECTION = -1;

    // スナップスクロールの基本時間
    private final static int FLING_DURATION = 200;
    /**
     * recycle() puts the size choice back to this value before it builds the adapter;
     * setSizeChoice ignores it while a relayout is pending.
     */
    public static final int DEFAULT_SIZE_CHOICE = 2;

    /**
     * onFling clamps the vertical velocity to plus or minus this value before handing it to the
     * ScrollAnimator.
     */
    private static final float MAX_FLING_VELOCITY = 2500;

    static final int NO_OFFSET = 0;

    // 動的フィールド //

    /** 画像ローダ */
    private ImageLoader loader;

    /** 画像が無い場合の代替ビットマップ */
    private Bitmap placeholder;

    /** ジェスチャー検出 */
    private GestureDetector gestureDetector;

    /** セル描画 */
    private CellRenderer renderer;

    /** セルサイズ */
    public CellSize cellSize;

    /** 行の高さ */
    private int rowHeight;

    /** 表示モード */
    private int displayMode;

    /** アダプター */
    private ImageList adapter = ImageManager.createEmptyGallery();

    /** 見開き表示フラグ */
    boolean singlePage = true;

    /** UIコンポーネントとの通信用ハンドラ */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    /** 初期化処理完了フラグ */
    private boolean ready = false;

    /** コンポーネントからデタッチされたかを表すフラグ */
    private boolean detached = true;

    /** 現在フォーカスを持っているセルのインデクス */
    private int focusedIndex = NO_SELECTION;

    /** スクロールバーの目標遷移比率 */
    private float scrollFraction = NO_FRACTION;

    private boolean scrollPending = false;

    /** セル描画の転送元矩形（描画ごとに設定し直す） */
    private final Rect srcRect = new Rect();

    /** セル描画の転送先矩形（描画ごとに設定し直す） */
    private final Rect dstRect = new Rect();

    /**
     * Main-looper handler for message 0, which ensureVisible() posts. It notifies the listener,
     * makes the view visible and requests focus; refresh() removes any pending message 0.
     */
    Handler showHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            // Any other message code is ignored.
            switch (msg.what) {
            case 0:
                listener.onViewChanged();
                setVisibility(VISIBLE);
                requestFocus();
                break;
            }
        }
    };

    /** レイアウトの向き（逆順表示） */
    transient boolean reversed = false;

    // 縦スクロールのスクロール方向
    boolean scrollingDown = false;

    /**
     * Set from the sign of each long-press drag step in ACTION_MOVE; snapToRow reads it when the
     * release came from a drag rather than a fling.
     */
    boolean movingDown = false;

    // ロングプレス後のドラッグ中フラグ
    boolean dragging = false;

    // スクロール操作中フラグ
    boolean touchScrolling = true;

    // ロングプレス認識済みフラグ
    boolean longPressed = false;

    /**
     * Scroll position when an onScroll gesture began, or -1 when none has. ACTION_UP treats any
     * other value as a gesture that needs a snap; resetTouch and settleFling set it back to -1.
     */
    int pressedScrollY = -1;

    /**
     * True while a row snap runs on flingScroller. computeScroll then hands each frame to
     * continueFling, and onDown, onLongPress and handleTap ignore input.
     */
    boolean animating = false;

    // 画像種別ごとのヘッダ高さ
    private final int[] headerHeights = { 22, 22, 22};

    // セルサイズの選択値
    int sizeChoice = 1;

    /**
     * Highlighted cell as a display position (already mirrored in reversed mode), or -1 when
     * nothing is highlighted.
     */
    private int selectedCell = -1;

    // タッチ状態フラグのbitset
    private int touchState = 0;

    /** ヘッダ表示矩形の高さ */
    int headerHeight;

    /**
     * Set by requestRelayout and cleared only by reset(). onLayout rebuilds the grid only while it
     * is true, and isReady() needs it too, so after reset() every input and draw path is idle
     * until the next relayout.
     */
    private boolean layoutPending = false;

    /**
     * Drives fling and scroll-to-item animations. onDown stops it, and computeScroll advances it
     * and drops it when it ends.
     */
    private ScrollAnimator animator = null;

    // フリック状態監視用オブジェクト
    private Scroller flingScroller = null;
    
    /**
     * Last Scroller Y applied by continueFling, so each frame scrolls only by the difference.
     * startScrollBy and stopFling set it back to 0 because the snap Scroller always starts at 0.
     */
    private int lastScrollY = 0;
    
    /**
     * Handed to CellRenderer with uiHandler; running it only invalidates this view.
     */
    private final Runnable invalidateTask = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };

    /**
     * Selection-frame bitmaps rebuilt by prepareBitmaps: index 0 holds the pressed-state frame and
     * index 1 the focused-state frame.
     */
    public Bitmap[] thumbnailBitmaps = new Bitmap[2];

    /** 行数、列数 */
    int rowCount, columns;

    /** 全コンテンツ数 */
    private int itemCount;

    /** 最大スクロール値 */
    private int maxScrollY;

    // タッチ開始座標
    int downX = 0, downY = 0;

    /**
     * Posted by a DPAD_CENTER key down with the system long-press timeout, and cancelled on key up
     * and in reset(). If it runs first, it clears the long-press flag so the normal frame returns,
     * then opens the context menu.
     */
    private final Runnable longPressTask = new Runnable() {
        @Override
        public void run() {
            touchState &= ~FLAG_LONG_PRESS;
            showContextMenu();
        }
    };

    /**
     * インデックス値の反転処理
     *
     * @param index インデックス値
     * @return 反転インデックス値
     */
    private int mapIndex(final int index) {
    	// Converts between a display position and an adapter index. The row start is kept and the
    	// column is mirrored in reversed mode, for example with 5 columns position 13 (row start
    	// 10, column 3) becomes 10 + |3 - 4| = 11. Outside reversed mode the index comes back
    	// unchanged.
    	int mappedIndex = index;
        if(isReversed()) {
            if(isReversed()) {
            	int temp = (index % columns - (columns - 1));
                if(temp < 0) {
                    temp *= -1;
                }
                mappedIndex = (index / columns * columns) + temp;
            }
            else {
            	int temp = (index % columns - (columns - 1));
                if(temp < 0) {
                	temp *= -1;
                }
                mappedIndex = (index / columns * columns * 2) + (temp * 2);
            }
        }
        return mappedIndex;
    }

    /**
     * View初期化
     *
     * @param context コンテキスト
     */
    private void init(final Context context) {

        setVerticalScrollBarEnabled(true);

        // onTouchEvent passes every event to this detector after doing its own handling, so the
        // GestureHandler callbacks see the state it has already changed.
        gestureDetector = new GestureDetector(context, new GestureHandler());
        // タッチ操作でもフォーカスを得られるようにする
        setFocusableInTouchMode(true);

        // Black background behind the whole grid.
        setBackgroundColor(Color.BLACK);
    }

    /**
     * Routes gestures: onDown selects or stops a fling, onScroll drags the content, onFling starts
     * the ScrollAnimator, onLongPress freezes scrolling, and onSingleTapUp opens the tapped item.
     */
    private class GestureHandler extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(final MotionEvent e) {
            // onTouchEvent returns true whatever these callbacks return, so a false result here
            // only affects the detector's own tracking.
            if (!isReady()) {
                return false;
            }
            if (animating) {
                return false;
            }
            // A touch while a fling is running only stops the fling; the touch does not select
            // anything.
            if (animator != null && !animator.isFinished()) {
                // アニメーションの停止
                animator.forceFinished(true);
                return false;
            }
            // In reversed mode the hit position is mirrored only to test that an item sits there;
            // the unmirrored display position is what gets selected.
            final int position = hitTest(e.getX(), e.getY());
            if (reversed) {
                final int mapped = mirrorIndex(position);
                if (mapped < 0 || mapped >= itemCount) {
                    // アイテムの無い位置をタッチした場合
                    setSelectedIndex(NO_SELECTION);
                }
                else {
                    // 非表示セルがタップされた場合は選択しない
                    if (isItemVisible(position)) {
                        // セルを選択.
                        setSelectedIndex(position);
                    }
                }
            }
            else if (position < 0 || position >= itemCount) {
                // アイテムの無い位置をタッチした場合
                setSelectedIndex(NO_SELECTION);
            }
            else {
                // 非表示セルがタップされた場合は選択しない
                if (isItemVisible(position)) {
                    // セルを選択.
                    setSelectedIndex(position);
                }
            }
            // Returning true keeps the detector reporting scroll, fling and tap for this gesture.
            return true;
        }

        @Override
        public boolean onFling(final MotionEvent e1, final MotionEvent e2,
                final float velX, final float velY) {
            // Mostly vertical flings are accepted; when the horizontal travel is larger than the
            // vertical travel the fling is ignored.
            if (!isReady()) {
                return false;
            }

            // ロングプレス中は後続の処理を実行させない
            if (longPressed) {
                return false;
            }

            // 斜めのタッチイベント回避
            if (Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY())) {
                return false;
            }

            // 初速度が上限を超えたら、上限値にする
            final float absVelY = (MAX_FLING_VELOCITY < velY) ? MAX_FLING_VELOCITY
                    : (-MAX_FLING_VELOCITY > velY) ? -MAX_FLING_VELOCITY : velY;
            // Clearing animating makes computeScroll use the new animator instead of a row snap
            // that the same ACTION_UP may have started.
            animating = false;

            setSelectedIndex(NO_SELECTION);
            // フリックの開始値を決める
            animator = new ScrollAnimator(getContext());

            animator.setCellMetrics(cellSize, getHeight(), rowHeight, 0);

            // Velocity is negated because a downward finger fling (positive velY) must lower
            // scrollY, and the fling is bounded to 0..maxScrollY; for example velY 4000 becomes
            // 2500 and scrolls toward the top.
            animator.fling(0, getScrollY(), 0, -(int)absVelY, 0, 0, 0, maxScrollY);

            // アニメーションを進める
            computeScroll();
            return true;
        }

        @Override
        public void onLongPress(final MotionEvent e) {
            if ((!isReady()) || (animating)) {
                return;
            }
            // Once set, onScroll, onFling and computeScroll do nothing, and ACTION_MOVE in
            // onTouchEvent drags the content by hand until resetTouch clears it on release.
            longPressed = true;
            performLongClick();
        }

        @Override
        public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float x,
                final float y) {
            // The y argument is the distance moved since the last event, positive when the finger
            // moves up, so scrollBy(0, y) keeps the content under the finger.
            if (!isReady()) {
                return false;
            }
            // ロングプレス中は後続の処理を実行させない
            if (longPressed) {
                return false;
            }
            // 斜めのタッチイベント回避
            if (Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY())) {
                return false;
            }

            touchScrolling = true;
            // Recorded only on the first scroll step of a gesture, which tells ACTION_UP that this
            // release must be snapped through settleFling.
            if (pressedScrollY == -1) {
                // スクロール開始位置
                pressedScrollY = getScrollY();
            }
            setSelectedIndex(NO_SELECTION);
            scrollBy(0, (int) y);
            invalidate();

            // 上から下、下から上の判断
            if (y > 0) {
                scrollingDown = true;
            }
            else {
                scrollingDown = false;
            }

            return true;
        }

        @Override
        public boolean onSingleTapUp(final MotionEvent e) {
            return handleTap(e);
        }
    }

    /**
     * Create an adapter.
     *
     * @return an adapter
     */
    private ImageList createAdapter() {
        // Builds the gallery from the base-class loader, database and content id, with one or two
        // pages depending on singlePage and a direction from reversed. headerHeight must already
        // be set, which recycle() does just before calling this.
        return ImageManager.createGallery(
            imageLoader,
            database,
            "PORT",
            displayMode,
            singlePage ? 1 : 2,
            reversed ? "RIGHT" : "LEFT",
            contentsViewId,
            ImageItem.SEPARATOR,
            null,
            getCellSize(),
            sizeChoice,
            headerHeight
        );
    }

    /**
     * コンストラクタ
     *
     * @param context     アプリケーションコンテキスト
     * @param defStyle    スタイルリソースID
     */
    public ThumbnailViewPort(final Context context, final int defStyle) {
        // Each constructor calls init after super so gesture handling, focus and background are
        // set up the same way.
        super(context, defStyle);
        init(context);
    }

    /** コンストラクタ
     * @param context Context
     * @param attrs AttributeSet
     */
    public ThumbnailViewPort(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    /**
     * ビューコンポーネント準備完了
     *
     * @return 準備完了フラグ
     */
    private boolean isReady() {
        // True only after requestRelayout and a completed onLayout/restoreSelection, and until the
        // next reset().
        return layoutPending && ready;
    }

    /**
     * 指定座標のセルインデクスを取得。ヘッダ部分は判定しない
     *
     * @param x 判定x座標
     * @param y 判定y座標
     * @return セルインデクス どのセルでもなかった場合は-1
     */
    int hitTest(final float x, final float y) {
        // Turns a touch point into a display cell index. The row comes from content y = scrollY +
        // y over rowHeight, and the column is capped at the last column. For example, with
        // leftOffset 40, gap 40, header 22 and scrollY 0, the touch (300, 100) gives row 0, column
        // 260 / 208 = 1 and index 1.
        final int xOffset = (int) x;
        final int yOffset = (int) y;
        final int hGap = cellSize.horizontalGap;
        final int vOffset = cellSize.verticalOffset;
        final int hOffset = cellSize.leftOffset;
        final int row = (getScrollY() + yOffset) / (cellSize.height + vOffset);
        final int column = Math.min(columns - 1, (xOffset - hOffset)
                / (cellSize.width + hGap));
        final int index = columns * row + column;
        int cellLeft = hOffset + (cellSize.width + cellSize.horizontalGap) * column;
        int cellTop = headerHeight + rowHeight * row;
        // The adapter item is looked up through mapIndex, so in reversed mode the mirrored item's
        // image size decides the hit area.
        final ImageItem item = adapter.getItem(mapIndex(index));

        // 対象セルが無いなら何もしない
        if (item == null) {
            return -1;
        }

        // セル位置を画像の配置に合わせて補正
        if (item.getOrder() == cellSize.width) {
            cellTop += (cellSize.height - headerHeight - item.getPage())/2;
        }
        if (item.getPage() == cellSize.height - headerHeight) {
            cellLeft += (cellSize.width - item.getOrder())/2;
        }
        // 画像サイズが無い場合はセルサイズで判定する
        // 横サイズ
        final int rightEnd = (item.getOrder() > 0) ? item.getOrder() : (cellSize.width);
        // 縦サイズ
        final int bottomEnd = (item.getPage() > 0) ? item.getPage() : (cellSize.height - headerHeight);

        // セル四角の取得（上下に5ドットの余裕を持たせる）
        final Rect byRefRect = new Rect(
                cellLeft, cellTop - 5, cellLeft + rightEnd, cellTop + bottomEnd + 5);
        // The rectangle is in content coordinates, so the touch y is shifted by scrollY. In the
        // example above the area is x 248..416 and y 17..195, so (300, 100) returns 1.
        return (byRefRect.contains(xOffset, yOffset + getScrollY())) ? (row * columns) + column : -1;
    }

    /**
     * 表示範囲のセル描画
     *
     * @param canvas 描画対象
     */
    private void drawCells(final Canvas canvas) {
        // Draws only when shouldDrawCells() is true. Visible rows come from scrollY and the view
        // height; for example scrollY 300, height 800 and rowHeight 230 give rows 1 up to but not
        // including 5, clamped to rowCount. The index range is then clamped to itemCount.
        if (shouldDrawCells()) {
            final int visibleTop = getScrollY() / rowHeight;
            final int visibleBottom = (getScrollY() + getHeight() - 1) / rowHeight + 1;
            final int drawTop = Math.max(Math.min(visibleTop, rowCount - 1), 0);
            final int drawBottom = Math.max(Math.min(visibleBottom, rowCount), 0);
            final int firstIndex = drawTop * columns;
            final int lastIndex = Math.min(drawBottom * columns, itemCount);
            // 表示範囲の設定
            int left = cellSize.leftOffset;
            // The first drawn row starts verticalOffset below its row boundary.
            int top = cellSize.verticalOffset + drawTop * rowHeight;
            int x = 0;
            // Walks the cells left to right, moving one cell width plus gap per column and
            // wrapping to leftOffset and the next row after each full row.
            for (int index = firstIndex; index < lastIndex; index++) {
                // セルを描画
                drawCell(canvas, adapter.getItem(index), left, top, cellSize.width, cellSize.height);
                x++;
                if (x == columns) {
                    // 行を改める
                    left = cellSize.leftOffset;
                    top += rowHeight;
                    x = 0;
                }
                else {
                    // 列方向へ1セルぶんの移動量を加算
                    left += cellSize.width + cellSize.horizontalGap;
                }
            }

        }
    }

    /**
     * 1セルの描画
     */
    public void drawCell(final Canvas canvas, final ImageItem item, final int left, final int top,
            final int width, final int height) {
    }

    // コンテンツ描画
    public void drawThumbnail(final Canvas canvas, final ImageItem item, final Bitmap thumb,
            final int left, final int top, final int width, final int height) {
        // Centres the thumbnail horizontally in the cell and vertically in the space below the
        // header. For example, a 120x160 thumbnail in a 168x190 cell with header 22 is drawn at
        // left + 24, top + 22 + 4.
        if (thumb != null) {
            final int cellWidth = thumb.getWidth();
            final int cellHeight = thumb.getHeight();
            // セルヘッダ分を差し引いた高さの余白を算出する
            final int deltaYMargin = height - headerHeight - cellHeight;
            // 真ん中に寄せるためのマージン
            int centeringX = (width - cellWidth)/2;
            int centeringY = deltaYMargin/2;
            // srcRect and dstRect are fields that every call overwrites, so this drawing is not
            // safe to run from two threads at once.
            srcRect.set(0, 0, cellWidth, cellHeight);
            dstRect.set(
                    left + centeringX, top + headerHeight + centeringY,
                    left + centeringX + cellWidth, top + headerHeight + centeringY + cellHeight
                    );
            // サムネイル描画
            canvas.drawBitmap(thumb, srcRect, dstRect, null);
        }
        else {
            // With no thumbnail, image items get the shared white placeholder, and any other item
            // gets nothing drawn.
            final Bitmap bitmap = placeholderFor(item);
            if (bitmap == null) {
                return;
            }
            final int cellWidth = bitmap.getWidth();
            final int cellHeight = bitmap.getHeight();
            // 真ん中に寄せるためのマージン
            int centeringX = (width - cellWidth)/2;
            int centeringY = (height - headerHeight - cellHeight)/2;
            srcRect.set(0, 0, cellWidth, cellHeight);
            dstRect.set(
                    left + centeringX, top + headerHeight + centeringY,
                    left + centeringX + cellWidth, top + headerHeight + centeringY + cellHeight
                    );
            canvas.drawBitmap(bitmap, srcRect, dstRect, null);
        }
    }

    /**
     * 選択箇所の描画
     *
     */
    private void drawSelectedCell(final Canvas canvas) {
        // Draws the frame around the highlighted cell. The display position becomes row and
        // column, and top is the image area just below the header. The frame is sized to the
        // item's image, moved by the same centring rules as hitTest and pulled out by
        // galleryOutlinePadding so it surrounds the image.
        int index = selectedCell;
        // 選択セルがない場合は処理を抜ける
        if (index == NO_SELECTION) {
            return;
        }
        final int row = index / columns;
        final int column = index - (columns * row);
        // セル左位置座標算出
        final int left = cellSize.leftOffset + column * (cellSize.width + cellSize.horizontalGap);
        // セル上位置座標算出
        final int top = row * rowHeight + headerHeight;
        // タッチ中でなければフォーカス枠を使う
        boolean touching = (touchState == 0);
        // The item is fetched through mapIndex because selectedCell is a display position.
        final ImageItem item = adapter.getItem(mapIndex(index));
        prepareBitmaps(item.getOrder(), item.getPage());
        int drawTop = top, drawLeft = left;
        if(item.getOrder() == cellSize.width) {
            drawTop = top + (cellSize.height - headerHeight - item.getPage()) / 2;
        } 
        if(item.getPage() == cellSize.height - headerHeight) {
            drawLeft = left + (cellSize.width - item.getOrder()) / 2;
        }
        // 対象ビットマップの取得
        final Bitmap bitmap = thumbnailBitmaps[touching ? 1 : 0];
        // ビットマップ描画
        canvas.drawBitmap(bitmap, drawLeft - galleryOutlinePadding, drawTop - galleryOutlinePadding, null);
    }

    /**
     * セルの表示矩形の取得
     *
     * @param byRefIndex セルインデクス
     * @return セル矩形
     */
    Rect getCellRect(final int byRefIndex) {
        // Returns the cell slot in content coordinates, including the trailing horizontal gap and
        // verticalOffset. For example, with 5 columns, leftOffset 40, slot width 208 and rowHeight
        // 230, index 7 gives (456, 230, 664, 460).
        int index = byRefIndex;
        final int row = index / columns;
        final int column =  index - (columns * row);
        // セル左位置座標算出
        final int left = cellSize.leftOffset + column * (cellSize.width + cellSize.horizontalGap);
        // セル上位置座標算出
        final int top = (row == 0) ? 0 : row * rowHeight;
        return new Rect(left, top,
                left + cellSize.width + cellSize.horizontalGap,
                top + cellSize.height + cellSize.verticalOffset);
    }

    /**
     * フリック用スクロールの破棄
     */
    private void stopFling() {
        // Drops the snap Scroller; the next snap creates a new one.
        flingScroller = null;
        lastScrollY = 0;
    }

    /**
     * タッチパラメータを初期化
     */
    private void resetTouch() {
        // Runs on every ACTION_UP so the next gesture starts with no scroll start, no drag and no
        // long press.
        pressedScrollY = -1;
        dragging = false;
        longPressed = false;
    }

    /**
     * ある行の位置へスナップする
     *
     * @param visibleRow そこの位置の行
     * @param bFling     フリックフラグ
     */
    private void snapToRow(final int visibleRow, final boolean bFling) {
        // スナップ先の行の上端
        int top = rowHeight * visibleRow;
        // 行内の画像中央位置
        final int center = top + headerHeight + (cellSize.height - headerHeight)/2 + 
                ((cellSize.height - headerHeight)%2);
        // Snaps to the row top unless scrollY has already passed the centre of that row's image,
        // in which case it snaps to the next row. For example, with rowHeight 230 and header 22,
        // row 2 has its centre at 460 + 22 + 84 = 566: scrollY 600 snaps by +90 to 690 and scrollY
        // 500 snaps by -40 to 460.
        final int scrollY = getScrollY();
        if (bFling ? (scrollingDown) : (movingDown)) {
            if (center <= scrollY) {
                top += rowHeight;
            }
        }
        else {
            if (center <= scrollY) {
                top += rowHeight;
            }
        }
        // When the view is already aligned nothing is started and animating stays as it was.
        final int dest = top - scrollY;
        if (dest != 0) {
            animating = true;
            startScrollBy(dest);
            // 選択解除
            setSelectedIndex(NO_SELECTION);
        }
    }

    /**
     * 表示モードのリセット
     */
    private void resetDisplayMode() {
        // createAdapter passes this display mode value to the gallery.
        displayMode = 1;
    }

    /**
     * 読み込みの停止
     */
    private void stopLoading() {
        // Needs the loader that initialize() creates, so recycle() must come after initialize().
        loader.clearCache();
    }

    /**
     * スクロールを開始させる
     *
     * @param dy 移動距離（画面ドット値）
     */
    private void startScrollBy(final int dy) {
        // 移動量が0の場合はスクロール完了として処理終了
        if (dy == 0) {
            animating = false;
            return;
        }

        flingScroller = new Scroller(getContext());
        // Longer moves take longer: the duration is |dy| times the base class's
        // smoothScrollStepTime plus FLING_DURATION (200 ms).
        final int duration = Math.abs(dy)*smoothScrollStepTime + FLING_DURATION;
        // The Scroller runs from 0 to dy rather than from the real scroll position; continueFling
        // applies only the change between frames.
        flingScroller.startScroll(0, 0, 0, dy, duration);
        lastScrollY = 0;
    }

    /**
     * スクロール状況に応じたサムネイルの準備指示
     *
     * @param force 先頭行のみを準備するかどうかのフラグ
     */
    private void notifyVisibleRange(final boolean force) {
        // 表示開始行の計算
        int firstIndex = getScrollY() / rowHeight;
        // 表示終了行の算出
        int lastIndex = ((getScrollY() + getHeight() - 1) / rowHeight + 1);

        // force asks only for the first row; onLayout uses it before any draw. Otherwise the same
        // visible-row range as drawCells is sent, clamped to 0..rowCount.
        if (force) {
            firstIndex = 0;
            lastIndex = 1;
        }
        else {
            // 行数を超えないように制限する
            lastIndex = Math.max(Math.min(lastIndex, rowCount), 0);
            firstIndex = Math.max(Math.min(firstIndex, rowCount - 1), 0);
        }
        renderer.prepareRows(firstIndex, lastIndex);
    }

    /**
     * 指定セルの再描画
     *
     * @param index セルインデクス
     */
    public void refreshCell(final int index) {
        // A -1 index is ignored so the renderer is never asked for a missing cell.
        if (index != NO_SELECTION) {
            renderer.refreshCell(index);
        }
    }

    /**
     * 逆順表示かどうか
     *
     * @return 逆順表示ならtrue
     */
    public boolean isReversed() {
        return reversed;
    }

    /**
     * アイテムが表示範囲にあるかどうか
     */
    boolean isItemVisible(final int index) {
        // view表示矩形を求める
        final Rect cell = getCellRect(index);
        final int top = getScrollY();
        final int bottom = getHeight() + top;
        int base = cell.top + headerHeight;

        if ((cell.bottom - cellSize.verticalOffset) < top || base > bottom) {
            return false;
        }
        return true;

    }

    /**
     * セル描画を行うかを返す。
     *
     * @return 描画が必要な場合はtrue、不要な場合はfalse
     */
    public boolean shouldDrawCells() {
        return false;
    }

    /**
     * 指定アイテムを選択状態化する。
     *
     * @param byRefIndex 選択アイテムのインデックス値
     */
    public void selectItem(final int byRefIndex) {
        // Opens the item at a display position: checks range (mirrored in reversed mode),
        // highlights it, records its file name and view id, and reports the adapter index to the
        // listener.
        boolean touching = isReversed();
        int index = byRefIndex;
        int currentIndex = 0;
        if(touching) {
            currentIndex = mirrorIndex(index);
            if (currentIndex < 0 || currentIndex >= adapter.getCount()) {
                // Out-of-range positions, including -1 from a key release with nothing
                // highlighted, leave everything unchanged.
                return;
            }
        }
        else if(index < 0 || index >= adapter.getCount()) {
            return;
        }
        focusedIndex = index;
        setSelectedIndex(index);

        final ImageItem item = adapter.getItem(mapIndex(index));

        setContentsPosition(item.getFileName());
        setContentsViewId(item.getViewId());
        index = focusedIndex;
        // In reversed mode the column is mirrored so this.index holds the adapter index, matching
        // what setSelectedIndex stores through mapIndex.
        int temp = index % columns - (columns - 1);
        if (touching) {
            if (temp < 0) {
                temp *= -1;
            }
            index = (byRefIndex / columns * columns) + temp;
        }
        this.index = index;
        listener.onItemSelected(bindingName, contentsViewId, this.index);
    }

    /**
     * 指定位置のアイテムをアクティブ化する。
     *
     * @param index セルインデクス
     */
    public void activateItem(final int index) {
        // Taps open items through this; it has the same effect as selecting the item.
        selectItem(index);
    }

    /**
     * レイアウト後の選択復元処理
     */
    public void restoreSelection(final boolean secondTime) {
        // Runs at the end of each rebuilding layout pass. It checks the stored adapter index
        // against itemCount, converts it to a display position in reversed mode, highlights it
        // with the init-time scroll and then jumps to the cell's top row.
        ready = true;
        // 選択インデックスのチェックを行う
        if (index < 0 || index >= itemCount) {
            focusedIndex = NO_SELECTION;
        }
        else {
            focusedIndex = index;
        }

        // 逆順表示の場合はインデックスを反転させる
        if (focusedIndex != NO_SELECTION && reversed) {
        	int temp = index % columns - (columns - 1);
            if (temp < 0) {
                temp *= -1;
            }
            focusedIndex = (focusedIndex / columns * columns) + temp;
        }
        
        setSelectedIndexWhenInit(focusedIndex);

        if (focusedIndex != NO_SELECTION) {
            scrollToCell(focusedIndex);
        }
    }

    /**
     * 表示されていなければ表示要求を送信する。
     */
    public void ensureVisible() {
        // Shows the view only between recycle() and refresh(), and only while it is not already
        // shown; the showing happens in showHandler's message.
        if (!detached && !isShown()) {
            showHandler.sendEmptyMessage(0);
            requestFocus();
        }
    }

    /**
     * スクロールバーの位置フラクション値設定
     *
     * @param fraction フラクション値
     */
    public void setScrollFraction(final float fraction) {
        // Only stores the value; scrollTo calls this on each scroll.
        scrollFraction = fraction;
    }

    /**
     * スクロールバーの位置から画面を移動させる
     *
     * @param fraction スクロールバーのフラクション値
     */
    public void scrollToFraction(final float fraction) {
        // Maps a 0..1 fraction onto 0..maxScrollY, for example 0.25 with maxScrollY 1000 gives
        // 250; scrollTo clamps anything outside that range.
        scrollTo(0, Math.round(fraction * maxScrollY));
    }

    /**
     * セルの上端へスクロールさせる
     *
     * @param index セルインデクス
     */
    public void scrollToCell(final int index) {
        // Jumps without animation so the cell's row is at the top, clamped by scrollTo.
        scrollTo(0, getCellRect(index).top);
    }

    /**
     * レイアウトの再構築を要求する
     */
    public void requestRelayout() {
        // Does nothing before initialize() has created the loader.
        if (loader == null) {
            return;
        }
        layoutPending = true;
        requestLayout();
    }

    /**
     * リセット
     */
    public void reset() {
        // Cancels a pending centre-key long press, drops the fling animator and the renderer, and
        // clears the highlight. Clearing layoutPending makes isReady() false until
        // requestRelayout().
        uiHandler.removeCallbacks(longPressTask);
        animator = null;
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
        layoutPending = false;
        selectedCell = -1;
    }

    /**
     * 内部リソースを解放する
     */
    @Override
    public void refresh() {
        // Marks the view as detached so ensureVisible stops posting. The loader is stopped before
        // reset() and before the adapter is released, then the listener and the loader reference
        // are dropped.
        detached = true;
        // ローダを停止してから他の資源をクリアする
        if (loader != null) {
            loader.stop();
        }
        reset();
        if (adapter != null) {
            adapter.reset();
            adapter = null;
        }
        listener = null;
        imageLoader = null;

        if (showHandler != null) {
            showHandler.removeMessages(0);
        }
    }

    @Override
    protected int computeVerticalScrollRange() {
        // The scroll extent defaults to the view height, so adding it makes the scrollbar thumb
        // show the visible share of the content and its offset follow scrollY.
        return maxScrollY + getHeight();
    }

    @Override
    public void computeScroll() {
        // The order decides who moves the view: a long press freezes scrolling, a row snap comes
        // next, then the fling or scroll animator, and finally the default behaviour.
        if (longPressed) {
            return;
        }
        else if (animating) {
            continueFling();
            return;
        }
        if (animator != null) {
            // A true result keeps the animator and requests another frame. A false result ends it,
            // and when snapRequired is set a row snap of snapDistance starts in its place.
            boolean finished = animator.computeScrollOffset();
            scrollTo(0, animator.getCurrY());
            if (finished) {
                invalidate();
                return;
            }
            // 行へのスナップが必要ならスクロールを開始する.
            if (animator.snapRequired) {
                animating = true;
                startScrollBy(animator.snapDistance);
                invalidate();
            }
            animator = null;
            return;
        }
        super.computeScroll();
    }

    /**
     * アダプターを作り直して表示を再構築する
     */
    @Override
    public void recycle() {
        // The size choice is put back before reset() clears layoutPending, so it is applied only
        // when no layout is pending at this point.
        setSizeChoice(DEFAULT_SIZE_CHOICE);
        requestFocus();
        detached = false;
        stopLoading();
        reset();
        if (adapter != null) {
            adapter.reset();
            adapter = null;
        }
        // The header height depends on the device type worked out from the display size, and must
        // be set before createAdapter passes it on.
        Point dimension = ViewerUtils.getDisplaySize(getContext());
        final int displayType = detectDeviceType(dimension.x, dimension.y);
        headerHeight = headerHeights[displayType];
        
        adapter = createAdapter();
        itemCount = adapter.getCount();
        // 選択位置が範囲外なら解除する
        if (index < 0 || index >= itemCount) {
            index = -1;
        }
        // Starts the onLayout pass that computes the grid and makes the view ready.
        requestRelayout();
    }

    /**
     * 引数の変数初期化
     *
     * @param imageLoader    画像ローダ
     * @param db             ユーザーデータベースへのアクセサ
     */
    @Override
    public void initialize(final CmcSession imageLoader, final SQLiteDatabase db) {
        this.imageLoader = imageLoader;
        database = db;
        resetDisplayMode();
        
        // The view stays invisible until showHandler's message makes it visible.
        setVisibility(INVISIBLE);
        
        setHorizontalScrollBarEnabled(true);
        setScrollbarFadingEnabled(true);

        // The image loader gets the main-looper handler.
        loader = new ImageLoader(uiHandler);
        getBingding();
    }

    /**
     * 選択中のインデックス値を返す
     *
     * @return インデックス値
     */
    public int getCurrentSelection() {
        // Returns the display position, which is mirrored in reversed mode; it is not the adapter
        // index.
        return selectedCell;
    }

    /**
     * 描画時の処理。Viewの実描画内容を制御する
     *
     * @param canvas 描画対象コンテキスト
     */
    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (!isReady()) {
            return;
        }
        // The renderer draws first and the selection frame last, so the frame stays on top of the
        // thumbnails. The visible range is then reported for the current scroll position.
        renderer.draw(canvas, getWidth(), getHeight(), getScrollY());
        drawCells(canvas);
        drawSelectedCell(canvas);
        notifyVisibleRange(false);
    }

    /**
     * 指定のキーに対する処理をカスタマイズする。
     *
     * @param keyCode 対象キーコード
     * @param event   押下イベント
     * @return 処理を認識した場合はtrue、しなかった場合はfalse
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Arrow keys move the highlight in display positions. With nothing highlighted, the first
        // key picks a cell from the visible area instead of moving.
        if (!isReady()) {
            return false;
        }

        // 選択項目がない場合は表示範囲から選択アイテムを決める
        int index = selectedCell;
        if (index != NO_SELECTION) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                // Up in the first row keeps the same cell.
                if (index >= columns) {
                    index -= columns;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                // 移動先がアイテム数を超える場合
                if (isReversed()) {
                    // In reversed mode the empty slots of a short last row sit on the left, so the
                    // target is checked through its mirror. With 5 columns and 12 items, Down from
                    // a cell above those empty slots lands on mirrorIndex(11) = 13, the slot that
                    // holds the last item.
                    if (mirrorIndex(index + columns) > itemCount - 1) {
                        // 選択項目が最終段ではない場合
                        if (index < ((rowCount - 1) * columns)) {
                            index = mirrorIndex(itemCount - 1);
                        }
                    }
                    else {
                        index += columns;
                    }
                }
                else {
                    // With 5 columns and 12 items, Down from 6 goes to 11 and Down from 8 jumps to
                    // the last item 11. Down from 11, which is in the last row, stays put.
                    if (index + columns > itemCount - 1) {
                        // 選択項目が最終段ではない場合
                        if (index < ((rowCount - 1) * columns)) {
                            index = itemCount - 1;
                        }
                    }
                    else {
                        index = Math.min(itemCount - 1, index + columns);
                    }
                }
            }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (isReversed()) {
                    // Left is blocked at the last item's slot in reversed mode because the cells
                    // to its left are empty.
                    if (index > 0 && (index % columns != 0) && mirrorIndex(index) != itemCount - 1) {
                        index -= 1;
                    }
                }
                else {
                    if (index > 0 && (index % columns != 0)) {
                        index -= 1;
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (isReversed()) {
                    // In reversed mode the empty slots are on the left, so only the last column
                    // limits Right; otherwise Right also stops at the last item.
                    if (index >= 0 && (index % (columns) < (columns - 1))) {
                        index += 1;
                    }
                }
                else {
                    if (index != itemCount - 1 && (index % (columns) < (columns - 1))) {
                        index += 1;
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // タッチ状態の更新
                touchState |= FLAG_LONG_PRESS;
                uiHandler.postDelayed(longPressTask, ViewConfiguration.getLongPressTimeout());
                break;
            default:
                // 上記以外の場合はsuperの実行結果を返す
                return super.onKeyDown(keyCode, event);
            }
        }
        else {
            switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP: {
                // Picks the last cell of the row just below the viewport. For example, scrollY
                // 300, height 800, rowHeight 230 and 5 columns give (1099 / 230 + 1) * 5 - 1 = 24;
                // if that cell is hidden the row above is used. The result is clamped to the last
                // item and mirrored in reversed mode.
                int lastVisible = ((getScrollY() + getHeight() - 1) / rowHeight + 1) * columns - 1;
                final Rect rect = getCellRect(lastVisible);
                boolean visible = isItemVisible(lastVisible);
                int highlight = visible ? lastVisible : lastVisible - columns;
                if (rect.top < getScrollY() && visible) {
                    highlight = lastVisible + columns;
                }
                index = Math.min(itemCount - 1, highlight);
                if (reversed) {
                    index = mirrorIndex(index);
                }
                break;
            }
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                // Picks the first cell of the top visible row, or of the next row when that row is
                // partly scrolled off. For example, scrollY 300 gives 5, whose top 230 is above
                // 300, so 10 is chosen.
                int firstVisible = (getScrollY() / rowHeight) * columns;
                int highlight = firstVisible;
                if (getCellRect(firstVisible).top < getScrollY()) {
                    highlight = firstVisible + columns;
                }
                index = Math.min(itemCount - 1, highlight);
                if (reversed) {
                    index = mirrorIndex(index);
                }
                break;
            }
            case KeyEvent.KEYCODE_DPAD_LEFT: {
                // Picks the last column of the top fully shown row; unlike Up and Down, this
                // result is not clamped to the item count.
                int lastVisible = (getScrollY() / rowHeight) * columns + (columns - 1);
                int highlight = lastVisible;
                if (getCellRect(lastVisible).top < getScrollY()) {
                    highlight = lastVisible + columns;
                }
                index = highlight;
                // 逆順表示で件数が列数に満たない場合は最終列を選択する
                if (reversed && itemCount < columns) {
                    index = columns - 1;
                }
                break;
            }
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                final int row = getScrollY() / rowHeight;
                int firstVisible = row * columns;
                int highlight = firstVisible;
                if (getCellRect(firstVisible).top < getScrollY()) {
                    highlight = firstVisible + columns;
                }
                index = highlight;
                // 逆順表示で件数が列数に満たない場合は空き列分ずらす
                if (reversed && itemCount < columns) {
                    // With fewer items than columns in reversed mode, the empty left slots are
                    // skipped. For example, 3 items in 5 columns start at display 0 + 5 - 3 = 2,
                    // which holds item 2.
                    index += columns - Math.min(columns, itemCount - (row * columns));
                }
                break;
            }
            default:
                return super.onKeyDown(keyCode, event);
            }
        }

        // setSelectedIndex clamps the result and scrolls it into view; the key is always consumed
        // here.
        setSelectedIndex(index);

        return true;
    }

    /**
     * 指定キーコードのキーアップ処理をカスタマイズする。
     *
     * @param keyCode 対象キーコード
     * @param event   キーイベント
     * @return 処理を認識した場合はtrue、しなかった場合はfalse
     */
    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        // コンポーネントが準備完了でない場合は処理を抜ける
        if (!isReady()) {
            return false;
        }
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_CENTER:
            // タッチ状態の更新
            touchState &= ~FLAG_LONG_PRESS;
            invalidate();
            // センターキー解放時に選択項目を選択状態とする
            uiHandler.removeCallbacks(longPressTask);
            selectItem(selectedCell);
            break;
        default:
            // 上記以外の場合はsuperの実行結果を返す
            return super.onKeyUp(keyCode, event);
        }
        return true;
    }

    /**
     * レイアウト作成
     *
     * @param changed 変更フラグ
     * @param left    左位置の指定値
     * @param top     上位置の指定値
     * @param right   右位置の指定値
     * @param bottom  下位置の指定値
     */
    @Override
    public void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // コンポーネント構築が必要ない場合処理を終了する
        if (!layoutPending) {
            return;
        }

        // Runs only while layoutPending is set. The flag is not cleared here, so every later
        // layout pass rebuilds the grid until reset().
        final int displayType = detectDeviceType(getWidth(), getHeight());
        cellSize = getCellSize();
        headerHeight = headerHeights[displayType];
        int delta = 0;

        // 値チェック
        delta = right - left;
        if (delta <= 0) {
            AppLogger.verbose(LOG_TAG,"right:"+right+" left :"+left);
            // A zero or negative width is logged and its absolute value is used.
            delta = Math.abs(delta);
        }
        // 列数を計算
        columns = 
                (delta - cellSize.width) / (cellSize.width + cellSize.horizontalGap) + 1;
        // 行数を計算
        rowCount = (itemCount + columns - 1) / columns;
        // 行の高さ
        rowHeight = cellSize.height + cellSize.verticalOffset;
        // 最大スクロール値
        maxScrollY = rowHeight * rowCount + cellSize.verticalOffset - (bottom - top);

        // セル描画の作り直し
        if (renderer != null) {
            renderer.release();
        }
        // The renderer is rebuilt on each pass because it keeps the current adapter, cell size,
        // column count and width.
        renderer = new CellRenderer(uiHandler, invalidateTask, adapter, loader, this,
                cellSize, columns, delta);
        // The selection must be restored after the row metrics are set, because it scrolls by
        // rowHeight and cell rectangles.
        restoreSelection(changed);

        notifyVisibleRange(true);
        // Make it visible and get the focus.
        if (itemCount == 0) {
            ensureVisible();
        }
        ready = true;
    }

    /**
     * タッチイベントの処理
     *
     * @param event 処理対象イベント
     * @return 処理を実行したらtrue、そうでなければfalse
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (!isReady()) {
            return false;
        }

        final int currentX = (int) event.getX();
        final int currentY = (int) event.getY();

        final int action = event.getAction();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // The touching flag switches the selection frame to its pressed form until release.
            touchState |= FLAG_TOUCHING;
            invalidate();
            downX = currentX;
            downY = currentY;
            break;
        case MotionEvent.ACTION_MOVE:
            // Moves are handled here only after a long press, because onScroll refuses to run
            // then. The drag starts only after 16 pixels of travel, and each step moves by the
            // change since the last step, positive when the finger moves up.
            if (longPressed) {
                // ロングプレス後のドラッグ
                final int deltaX = downX - currentX;
                final int deltaY = downY - currentY;
                final int moveDeltaY = (Math.abs(deltaY));
                final int moveDeltaX = (Math.abs(deltaX));

                final boolean withinSlop = ((moveDeltaX < 16) && (moveDeltaY < 16)
                        && (!dragging));
                // 移動量が小さい間はドラッグとみなさない
                if (withinSlop) {
                    return false;
                }
                downY = currentY;
                movingDown = deltaY > 0 ? true : false;
                dragging = true;
                // touchScrolling false tells ACTION_UP that this movement was a long-press drag,
                // so settleDrag snaps it using movingDown.
                touchScrolling = false;
                setSelectedIndex(NO_SELECTION);
                scrollBy(0, deltaY);
                invalidate();
            }
            break;
        case MotionEvent.ACTION_UP:
            // ロングプレス後に動かさずに離した場合はタップとして扱う
            if (longPressed) {
                // A long press released without dragging counts as a tap. The detector still sees
                // the release, but false is returned.
                if (!dragging) {
                    handleTap(event);
                    resetTouch();
                    touchState &= ~FLAG_TOUCHING;
                    invalidate();
                    gestureDetector.onTouchEvent(event);
                    return false;
                }
            }
            // A scroll gesture ran if onScroll recorded a start position. A drag after a long
            // press snaps with settleDrag, a normal scroll snaps with settleFling, and a plain tap
            // snaps nothing.
            boolean flinging = (NO_SELECTION != pressedScrollY);
            if (dragging) {
                if (flinging) {
                    // スナップ
                    if (touchScrolling) {
                        settleFling();
                    }
                    else {
                        settleDrag();
                    }
                }
                else {
                    // スナップ
                    settleDrag();
                }
            }
            else {
                // スナップ
                if (flinging) {
                    settleFling();
                }
            }
            resetTouch();
            touchState &= ~FLAG_TOUCHING;
            invalidate();
        }
        // The detector runs after the snap has been chosen, so an onFling on this same release
        // clears animating and replaces the snap with a fling animation.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * タップイベントの解析
     *
     * @param event タップイベント
     * @return 処理結果
     */
    private boolean handleTap(final MotionEvent event) {
        // 準備完了状態ではない場合は処理を終了する
        if (!isReady()) {
            // Taps during a row snap are ignored.
            return false;
        }

        // スクロール処理中の場合は処理を終了する
        if (animating) {
            return false;
        }
        // タップされた座標を取得
        final int index = hitTest(event.getX(), event.getY());

        if (reversed) {
            final int mapped = mirrorIndex(index);
            if (mapped >= 0 && mapped < itemCount) {
                // 非表示セルがタップされた場合はコンテンツを開かない
                if (isItemVisible(index)) {
                    activateItem(index);
                }
                return true;
            }
        }
        else {
            if (index >= 0 && index < itemCount) {
                // 非表示セルがタップされた場合はコンテンツを開かない
                if (isItemVisible(index)) {
                    activateItem(index);
                }
                return true;
            }
        }

        // A tap on empty space or a header clears the highlight.
        setSelectedIndex(NO_SELECTION);
        return false;
    }

    /**
     * 選択セルインデクスのセット
     *
     * @param byRefIndex セルインデクス
     */
    public void setSelectedIndex(final int byRefIndex) {
        int index = byRefIndex;
        // Setting the same position again does nothing, which also avoids scrolling again.
        final boolean touching = (selectedCell == index);
        if (touching) {
            return;
        }

        // 逆順表示の場合は反転位置で範囲を判定する
        if (this.isReversed()) {
            // In reversed mode a position whose mirror has no item falls back to itemCount - 1.
            // Otherwise the index is capped at the last item; -1 stays -1, and so does any index
            // when the list is empty.
            int temp = mirrorIndex(index);
            if (temp > itemCount - 1) {
                selectedCell = itemCount - 1;
            }
            else {
                selectedCell = index;
            }
        }
        else {
                selectedCell = Math.min(index, itemCount - 1);
        }

        if (selectedCell != NO_SELECTION) {
            // Stores the adapter index in the base class and scrolls the cell fully into view
            // without animation.
            this.index = mapIndex(selectedCell);
            scrollToItem(selectedCell, false);
        }
        invalidate();
    }

    /**
     * Used by restoreSelection. It clamps like setSelectedIndex, but leaves the base-class index
     * alone and scrolls with the animated init offset.
     */
    public void setSelectedIndexWhenInit(final int byRefIndex) {
        int index = byRefIndex;
        final boolean touching = (selectedCell == index);
        if (touching) {
            return;
        }

        // 逆順表示の場合は反転位置で範囲を判定する
        if (this.isReversed()) {
            int temp = mirrorIndex(index);
            if (temp > itemCount - 1) {
                selectedCell = itemCount - 1;
            }
            else {
                selectedCell = index;
            }
        }
        else {
                selectedCell = Math.min(index, itemCount - 1);
        }

        if (selectedCell != NO_SELECTION) {
            scrollToItem(selectedCell, true);
        }
        invalidate();
    }

    /**
     * セルサイズの選択値を設定する（レイアウト構築中は変更しない）
     *
     * @param choice 選択値
     */
    public void setSizeChoice(final int choice) {
        // Changes are ignored while a relayout is pending, so the grid never mixes two cell sizes.
        if (layoutPending || sizeChoice == choice) {
            return;
        }
        sizeChoice = choice;
    }

    /**
     * リバースフラグをセットする
     *
     * @param byRefReversed リバースフラグ
     */
    @Override
    public void setReversedFlag(final boolean byRefReversed) {
        // createAdapter reads the flag, so it must be set before recycle() to change the gallery
        // order.
        reversed = byRefReversed;
    }

    /**
     * スクロール位置を移動させる
     *
     * @param dx 横方向移動距離（画面ドット）
     * @param dy 縦方向移動距離（画面ドット）
     */
    @Override
    public void scrollBy(final int dx, final int dy) {
        // Goes through scrollTo so relative moves are clamped the same way.
        scrollTo(getScrollX() + dx, getScrollY() + dy);
    }

    /**
     * 縦方向を0から最大スクロール値の範囲に制限してスクロールする
     */
    @Override
    public void scrollTo(final int x, final int y) {
        // Vertical scrolling is limited to 0..maxScrollY. The fraction is taken from the position
        // before this move and only after onLayout has set cellSize.
        final int newY = Math.max(0, Math.min(y, maxScrollY));
        if (cellSize != null) {
            // スクロール率を計算して設定
            final float value = (float) getScrollY() / maxScrollY;
            setScrollFraction(value);
        }
        super.scrollTo(x, newY);
    }

    /**
     * 指定セルが表示範囲に入るようにスクロールさせる
     *
     * @param byRefIndex インデックス
     * @param initDeltaByIndex 初期化時フラグ
     */
    void scrollToItem(final int byRefIndex, final boolean initDeltaByIndex) {
        int index = byRefIndex;

        // view表示矩形を求める
        final Rect cell = getCellRect(index);
        final int top = getScrollY();
        final int bottom = getHeight() + top;

        // 初期化時のみアニメーションさせる
        final int duration = initDeltaByIndex ? ANIMATION_DURATION_MS : 0;

        // 画面下端からはみ出す場合
        if (cell.bottom > bottom) {
            animator = new ScrollAnimator(getContext());
            // The init-time scroll adds height - rowHeight so the cell ends up at the top rather
            // than the bottom. For example, a cell at 920..1150 with an 800-pixel view scrolls by
            // 350 normally, or by 920 at init.
            if(initDeltaByIndex) {
                animator.startScroll(getScrollX(), getScrollY(), 0, cell.bottom
                    - getHeight() - getScrollY() + (getHeight() - rowHeight),
                                   duration);
            }
            else {
                animator.startScroll(getScrollX(), getScrollY(), 0, cell.bottom
                        - getHeight() - getScrollY(), duration);
            }
            // Applies the first step at once; computeScroll continues it on later frames.
            computeScroll();
        }
        // そうでない場合
        else {
            // 画面上端からはみ出す場合
            if (cell.top < top) {
                animator = new ScrollAnimator(getContext());
                // A cell above the viewport is aligned to the top edge.
                animator.startScroll(getScrollX(), getScrollY(), 0, cell.top
                        - getScrollY(), duration);
                computeScroll();
            }
        }
    }

    public void settleFling() {
        // Runs only after an onScroll gesture and snaps using the last scroll direction.
        if (pressedScrollY == -1) {
            return;
        }

        int visible = getAxisVisibleRow();
        if (visible != -1) {
            snapToRow(visible, true);
        }

        pressedScrollY = -1;
    }

    public void settleDrag() {
        // Runs only after a long-press drag has started and snaps using movingDown.
        if (!dragging) {
            return;
        }
        final int visible = getAxisVisibleRow();
        if (visible != -1) {
            snapToRow(visible, false);
        }

        dragging = false;
    }
    /**
     * Get the row cut by the current scrollY, or -1 when a row starts exactly there.
     */
    private int getAxisVisibleRow() {
        // Scans from the row at scrollY and returns the first row that scrollY cuts, or -1 when
        // scrollY sits exactly on a row top. For example, with rowHeight 230, scrollY 300 gives
        // row 1 and scrollY 460 gives -1. The scan stops at the last row.
        final int currentRow = getScrollY() / rowHeight;
        final int scrollY = getScrollY();
        int visible = currentRow;
        for (; visible != rowCount - 1; ++visible) {
            int rowTop = rowHeight * visible;
            boolean contains = (rowTop < scrollY && rowTop + rowHeight > scrollY);
            if (contains) {
                break;
            } else if (rowTop == scrollY) {
                return -1;
            }
        }
        return visible;
    }

    private void continueFling() {
        // Called only while animating, when startScrollBy has created the Scroller.
        boolean more = flingScroller.computeScrollOffset();

        int currY = flingScroller.getCurrY();

        // フリックの終了
        if (!more) {
            // When the Scroller ends, the snap state and the Scroller are cleared.
            animating = false;
            stopFling();
            return;
        }
        
        // 前回位置からの差分だけ移動
        int dy = currY - lastScrollY;
        lastScrollY = currY;
        scrollBy(0, dy);
        invalidate();
    }

    /**
     * 選択項目名称のセット
     *
     * @param by_bindingName 選択項目名称
     */
    private void setContentsPosition(final String by_bindingName) {
        // Stored in the base-class field that selectItem reports to the listener.
        bindingName = by_bindingName;
    }
    /**
     * 画面幅からセルサイズを求める
     */
    private CellSize getCellSize() {
        // Gives one column per 200 pixels of display width, and the leftover width is split
        // equally between the gaps and both edges. For example, 1080 pixels give 5 columns and
        // (1080 - 840) / 6 = 40 for both the margin and the gap.
        final int width_libMax = ViewerUtils.getDisplaySize(getContext()).x;
        // 1列あたり200ドットとして列数を求める
        final int columnsVertical = width_libMax / 200;
        // 余白を列間と両端に均等に割り振る
        final int width_tile_margin = (width_libMax - columnsVertical * CELL_WIDTH)/(columnsVertical+1);
        return new CellSize(CELL_WIDTH, CELL_HEIGHT, 
                width_tile_margin, CELL_GAP, width_tile_margin);
    }
    
    // 逆順表示用のインデックス反転
    public int mirrorIndex(final int index) {
    	// Mirrors the column within its row: the row start plus (columns - 1 - column). Applying
    	// it twice gives the original value back, for example 13 and 11 with 5 columns. Negative
    	// input gives -1.
    	int ret = -1;
    	if(index >= 0) {
    		int temp = index % columns - (columns - 1);
            if(temp < 0) {
                temp *= -1;
            }
            ret = index / columns * columns + temp;
    	}
    	return ret;
    }
    
    /**
     * Cell geometry: width and height cover the header plus the image. rowHeight is height plus
     * verticalOffset, and leftOffset is the left margin before the first column.
     */
    public static class CellSize {
        public int width;

        public int height;

        // 横方向のセル間隔
        public int horizontalGap;

        public int verticalOffset;

        public int leftOffset;

        public CellSize(final int widthA, final int heightA, final int hGapA,
                final int vOffsetA, final int hOffsetA) {
            width = widthA;
            height = heightA;
            horizontalGap = hGapA;
            verticalOffset = vOffsetA;
            leftOffset = hOffsetA;
        }
    }

    // 画像アイテム用の白い代替ビットマップ
    public Bitmap placeholderFor(final ImageItem item) {
        // The placeholder is built once, at the first call's cell size, as an opaque white RGB_565
        // bitmap, and later calls share it. Items that ImageManager does not count as images get
        // null.
        if (ImageManager.isImage(item)) {
            if (placeholder == null) {
                final int bitmapWidth = cellSize.width;
                final int bitmapHeight = cellSize.height - headerHeight;
                placeholder =
                        Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.RGB_565);
                new Canvas(placeholder).drawARGB(0xFF, 0xFF, 0xFF, 0xFF);
            }
            return placeholder;
        }
        return null;
    }

    /**
     * 選択枠ビットマップの作成（押下状態と選択状態の2種）
     */
    private void prepareBitmaps(final int width, final int height) {
        // A width or height of 0 or less falls back to the full cell area below the header.
        int byRefWidth = width;
        if(byRefWidth <= 0) {
            byRefWidth = cellSize.width;
        }
        int byRefHeight = height;
        if(byRefHeight <= 0) {
            byRefHeight = cellSize.height - headerHeight;
        }
        // Both frames are padded by galleryOutlinePadding on every side so the frame surrounds the
        // image.
        for (int i = 0; i < thumbnailBitmaps.length; i++) {
            thumbnailBitmaps[i] =
                    Bitmap.createBitmap(byRefWidth + 2 * galleryOutlinePadding, byRefHeight + 2 * galleryOutlinePadding, 
                            Bitmap.Config.ARGB_8888);
        }
        // The platform gallery_thumb drawable is drawn in its pressed state into frame 0 and in
        // its focused, unpressed state into frame 1.
        final Drawable source =
           ContextCompat.getDrawable(getContext(), android.R.drawable.gallery_thumb);
        source.setBounds(0, 0, byRefWidth + 2 * galleryOutlinePadding, byRefHeight + 2
                * galleryOutlinePadding);
        final Canvas canvas = new Canvas();
        canvas.setBitmap(thumbnailBitmaps[0]);
        source.setState(PRESSED_ENABLED_FOCUSED_SELECTED_WINDOW_FOCUSED_STATE_SET);
        source.draw(canvas);
        canvas.setBitmap(thumbnailBitmaps[1]);
        source.setState(ENABLED_FOCUSED_SELECTED_WINDOW_FOCUSED_STATE_SET);
        source.draw(canvas);
    }
}
