/*
 * Renders e-book page content into one of three off-screen bitmaps (forward, back and preview),
 * each wrapped in its own Canvas. Callers pass the target Canvas into every draw method, and
 * updateDrawMode works out which buffer it is by reference identity. Character, image, rectangle,
 * line, path-script and pixel-copy calls build up on that buffer. When the layout engine calls
 * completed, the optional percentage label and search-hit rectangles are overlaid, then the
 * forward bitmap goes to the surface view or the preview bitmap goes to the preview listener. Font
 * state is cached in shared fields and recomputed only when the requested font differs, and
 * getForwardCanvas must run before drawing so the forward and back buffers exist.
 */
package jp.co.welrirel.android.xmdf.depend;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;

import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

import jp.co.welrirel.android.xmdf.FontInfoManager;
import jp.co.welrirel.android.xmdf.ImageUpdateListener;
import jp.co.welrirel.android.xmdf.SearchResultRectData;
import jp.co.welrirel.android.xmdf.SearchResultRectInfo;
import jp.co.welrirel.android.xmdf.app.XmdfUIBase;
import jp.co.welrirel.android.xmdf.app.view.XmdfDrawView;
import jp.co.welrirel.xmdf.xmdfng.ContentsManager;
import jp.co.welrirel.xmdf.xmdfng.util.FenroLorLogger;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtils;

/**
 * 描画制御クラス。
 *
 */
public class XmdfDraw implements ImageUpdateListener {

    private static final int BETWEEN_BLOCKNO_AND_CHAR = 1;
    /**
     * getCenteringDots measures this reference character and 'M' below to precompute the rotation
     * centering offsets for box-drawing and half-width characters.
     */
    private static final char ROTATE_BASE_BOX_CAHR = '\u253C'; // 罫線文字のセンターキー
    private static final char ROTATE_BASE_HALF_CAHR = 'M';// 半角文字のセンターキー

    private static final char HALF_YEN_CODE = '\u00A5'; // バックスラッシュのか文字として¥
    private static final char UNDER_LINE_CODE = '＿'; // アンダーライン記号
    private static final char OVER_LINE_CODE = '\uFFE3'; // オーバーライン記号

    /**
     * In 90-degree rotation, isAlignRightCode pushes the two opening brackets and the overline to
     * one side, and isAlignLeftCode pushes the closing brackets and the underscore to the other.
     */
    private static final char LEFT_CORNER_BRACKET_CODE = '「'; // 左カギ括弧
    private static final char RIGHT_CORNER_BRACKET_CODE = '」'; // 右カギ括弧
    private static final char LEFT_WHITE_CORNER_BRACKET_CODE = '『'; // 左二重カギ括弧
    private static final char RIGHT_WHITE_CORNER_BRACKET_CODE = '』'; // 右二重カギ括弧

    /**
     * drawCharXY2 replaces these four quotation marks with PRIME or DOUBLE_PRIME when the style
     * bits ask for it and the text is not drawn vertically.
     */
    private static final char LEFT_SINGLE_QUOTATION_MARK = '\u2018'; // 左単引用符
    private static final char RIGHT_SINGLE_QUOTATION_MARK = '\u2019'; // 右単引用符

    private static final char LEFT_DOUBLE_QUOTATION_MARK = '\u201C'; // 左二重引用符
    private static final char RIGHT_DOUBLE_QUOTATION_MARK = '\u201D'; // 右二重引用符

    private static final char PRIME = '\u2032'; // プライム
    private static final char DOUBLE_PRIME = '\u2033'; // ダブルプライム

    /**
     * Both ends are inclusive, so isHalfChar counts U+FF61 and U+FF9F themselves as half-width.
     */
    private static final char HALF_KANA_START_CODE = '\uff61'; // 半角カナ開始文字コード
    private static final char HALF_KANA_END_CODE = '\uff9f'; // 半角カナ終了文字コード

    /**
     * The range starts at '!' rather than space, so a plain space is not treated as half-width.
     */
    private static final char ASCII_START_CODE = '!'; // アスキー文字開始文字コード
    private static final char ASCII_END_CODE = '~'; // アスキー終了文字コード

    /**
     * Inclusive range used by isBoxDrawingCode; only a single, non-surrogate char can match it.
     */
    private static final char BOX_DRAWING_START_CODE = '\u2500'; // ボックス開始文字コード
    private static final char BOX_DRAWING_END_CODE = '\u254b'; // ボックス終了文字コード

    // 現在どのバッファに描画しているか
    private static final int DRAW_MODE_FORWARD = 0; // 先読みバッファ
    /**
     * Written only by updateDrawMode and start; completed reads it to choose between the preview
     * path and the forward/back path.
     */
    private static final int DRAW_MODE_BACK = 1; // 裏バッファ
    private static final int DRAW_MODE_PREVIEW = 2; // プレビューバッファ

    /**
     * The percentage label uses this sign, and setDrawBlockSetting also measures it with the
     * digits to find the label's tallest glyph.
     */
    private static final String PERCENT_STRING = "%";

    // Common Frame Buffer
    private Canvas mForwardCanvas = null;
    /**
     * Created lazily by getForwardCanvas and resized by reloadCanvasSize; the back bitmap is
     * always built as a copy of it, so the two share dimensions.
     */
    private Bitmap mForwardBitmap = null;
    private Canvas mBackCanvas = null;
    private Bitmap mBackBitmap = null;

    // プレビュー用Frame Buffer Canvas（先読みとは独立してる）
    private Canvas mPreviewCanvas = null;
    /**
     * RGB_565 bitmap that getPreviewCanvas recreates whenever the requested preview area changes
     * size.
     */
    private Bitmap mPreviewBitmap = null;

    // 画像描画時に一時的に使用するBitmap
    private Bitmap mDrawImageBitmap = null;

    // 画素配列からBitmapに変換するときに使用するバッファ
    ShortBuffer shortBuffer = null;
    // 画素配列からBitmapに変換するときに使用するバッファ
    IntBuffer intBuffer = null;

    // Character
    private Paint mPaintChar = new Paint();
    /**
     * Square of the current font size whose center is the pivot for non-mirrored character
     * rotation; settingCurrentFontSize and settingCurrentFontSize2 reset it.
     */
    private Rect mRectChar = new Rect();
    /**
     * Used only when an image is stretched larger than its source and the listener asks for
     * filtering.
     */
    private Paint mPaintBitmapFilter = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * Cache key for the font state; the empty name and size -1 never match a real request, so the
     * first character always loads a font.
     */
    private String mPrevFontName = "";
    private int mPrevFontSize = -1;
    /**
     * Baseline offset from the top of the character box, stored as an absolute value and used as
     * the y of every drawText.
     */
    private float mBaseLine = 0;

    // Canvas*用
    private int mIntBaseLine = 0; // drawCharXY2のdrawText ベースライン
    private int mRotateShiftHalfCodeBase = 0; // drawCharXY2の回転時の半角文字の左右センタリングシフト値
    private int mRotateShiftBoxCodeBase = 0; // drawCharXY2の回転時の罫線文字の左右センタリングシフト値
    /**
     * Last color applied to mPaintChar, kept so setColor runs only when the color changes.
     */
    private int mColorChar = 0;
    private boolean mBoldFlag = false;
    /**
     * Italic is not set on the paint; drawCharXY2 reads this flag and skews the canvas instead.
     */
    private boolean mItalicFlag;
    /**
     * Text size actually set on the paint, obtained from the font info for the requested size
     * rather than the size itself.
     */
    private int mReviseFontSize = 0;
    /**
     * Index 1 is used only by settingCurrentFontSize for Latin characters when a second typeface
     * exists; settingCurrentFontSize2 stores a single typeface followed by null.
     */
    private Typeface[] mTypeface = null;
    /**
     * Scratch rectangles that getShiftXY and the font-setting methods overwrite on every call;
     * their contents have meaning only inside a single call.
     */
    private Rect mTextBounds = new Rect();
    private Rect mFontRect = new Rect();
    /**
     * Holds the character being measured or drawn plus an optional low surrogate; getShiftXY and
     * the alignment checks read it, so it must be filled before they run.
     */
    private char[] mChar = new char[2];
    private int mCharCount = 0;
    /**
     * Shared fill paint and rectangle; drawLineXY2 replaces mPaint with a fresh Paint on each
     * call, which drops any color or cap set earlier.
     */
    private Paint mPaint = new Paint();
    private Rect mRect = new Rect();
    /**
     * Scratch pixel array that BitBlt2 reuses between calls.
     */
    private int[] mBltColor = null;

    /**
     * When it is null, every OutOfMemoryError caught here is rethrown; otherwise it is reported to
     * this listener and the method returns without drawing.
     */
    private XmdfUIBase.OnOutOfMemoryErrorListener mOnOutOfMemoryErrorListener = null;

    private XMDFDrawListener mDrawListener = null;
    private XmdfDrawPreviewListener mDrawPreviewListener;

    private XmdfDrawView mXmdfSurface = null;

    // 現在どのバッファに描画しているか
    private int mDrawMode = DRAW_MODE_FORWARD;

    /**
     * Paint for the percentage label, configured by setDrawBlockSetting and kept separate from
     * mPaintChar so character drawing does not change the label's style.
     */
    private Paint mPaintBlockChar = new Paint();
    /**
     * Bold setting for the label, separate from mBoldFlag, which tracks the character paint.
     */
    private boolean mBoldflag = false;
    private String mFontName = "";
    /**
     * Baseline captured when setDrawBlockSetting runs, so later character font changes do not move
     * the label.
     */
    private float mBlockBaseLine = 0;
    /**
     * Only its top is used: after setDrawBlockSetting it holds how far the tallest label glyph
     * rises above the bottom of the block font box.
     */
    private Rect mBlockTextBound = new Rect();
    /**
     * Set by a full-canvas fill and cleared by drawCurrentPosition, so the label is drawn at most
     * once per full clear.
     */
    private boolean mDrawBlockFlag = false;
    /**
     * Master switch checked first by checkDrawCurrentPosition; when false, no label is drawn and
     * hanging checks always pass.
     */
    private boolean mDrawBlockLayout = true;
    /**
     * Latin flag passed to the last settingCurrentFontSize call; isEnableHangingChar compares
     * against it to decide whether to reload the font.
     */
    private boolean mIsHalfSizeChar = false;
    private int mBlockFontSize = 0;

    private XmdfFontInfo mXmdfFontInfo;

    /**
     * Filled by setSearchResultRect and painted over the forward buffer in completed while
     * mIsSearchResultRectDisp is true.
     */
    private ArrayList<Rect> mSearchResultRectArray = new ArrayList<Rect>();
    private boolean mIsSearchResultRectDisp = false;
    private Paint mSearchResultRectPaint = new Paint();
    /**
     * Fallback forward-buffer size used only when the surface has not been measured yet and the
     * caller requests initialization.
     */
    private static final int DEFAULT_FORWARD_BITMAP_WIDTH = 128;
    private static final int DEFAULT_FOWARD_BITMAP_HEIGHT = 128;

    // BookKind用取得OR用定数
    private static final int BV_BK_NONE = 0;
    /**
     * Return values of getBookKind; BV_BK_NONE (0) means the MIME type is not in either list.
     */
    private static int BV_BK_XMDF = 1;
    private static int BV_BK_PLAINTEXT = 2;

    // 縦表示フラグ定数
    private static final int BV_VFC_SHIFT = 16;
    /**
     * getShiftXY matches the option exactly against 16, 48, 80 and 148 (144 + 0x04); each of these
     * has the 16 bit set, which drawCharXY2 also tests with a mask.
     */
    private static final int BV_VFC_SHIFT1 = BV_VFC_SHIFT;
    private static final int BV_VFC_SHIFT2 = 48;
    private static final int BV_VFC_SHIFT3 = 80;
    private static final int BV_VFC_SHIFT4 = BV_VFC_SHIFT * 9;
    private static final int BV_VFC_SHIFT4_R180 = BV_VFC_SHIFT4 + 0x04;

    /**
     * コンストラクタ。
     * 
     * @param surface        描画親ビュー
     * @param handler        ハンドラ
     * @param exceptionEvent 発生イベント
     */
    public XmdfDraw(XmdfDrawView surface, Handler handler, XmdfUIBase.OnXmdfExceptionListener exceptionEvent) {
        // Passes a null memory listener, so an OutOfMemoryError in an object built this way is
        // always rethrown.
        this(surface, handler, exceptionEvent, null);
    }

    /**
     * コンストラクタ。
     * 
     * @param surface        描画親ビュー
     * @param handler        ハンドラ
     * @param exceptionEvent 発生イベント
     * @param memoryError    メモリエラーイベント
     */
    public XmdfDraw(XmdfDrawView surface, Handler handler, XmdfUIBase.OnXmdfExceptionListener exceptionEvent,
            XmdfUIBase.OnOutOfMemoryErrorListener memoryError) {
        mXmdfSurface = surface;
        mOnOutOfMemoryErrorListener = memoryError;

        // Layout and font info are set up before the paints; if memory runs out here the error
        // goes to the listener and the constructor returns with the remaining fields at their
        // defaults.
        try {
            XmdfLayout.init();
            mXmdfFontInfo = XmdfFontInfo.getInstace();

            // Character
            mPaintChar.setColor(mColorChar);
            mPaintChar.setFakeBoldText(mBoldFlag);
            mPaintChar.setAntiAlias(true);

            mPaintBlockChar.setAntiAlias(true);

            // The label size comes from the minimum default font size for the view's context, and
            // checkDrawCurrentPosition also uses it as the minimum band height.
            mBlockFontSize = FontInfoManager.getDefaultFontSizeMin(mXmdfSurface.getContext());

            FenroLorLogger.debug("BlockFontSize:" + mBlockFontSize);

            // Half-transparent (alpha 128 of 255) filled paint, so text under a search hit stays
            // visible.
            mSearchResultRectPaint.setARGB(128, 0, 153, 0);
            mSearchResultRectPaint.setStyle(Paint.Style.FILL);

        } catch (OutOfMemoryError oome) {
            if (mOnOutOfMemoryErrorListener == null) {
                throw oome;
            }
            mOnOutOfMemoryErrorListener.OnOutOfMemoryError(oome);
            return;
        }
    }

    /**
     * 追従処理
     */
    @Override
    public int completed(int rstCode, boolean doSkipChars, boolean noBlank, boolean centering2, int selStartChar,
            int fontSize, int selChars, int forePoint, int skipSTR, int clipr_y) {

        // The mode comes from the canvas used by the most recent draw call (or from start), so a
        // pass that drew into the preview canvas ends here without touching the surface.
        if (mDrawMode == DRAW_MODE_PREVIEW) {
            // Arguments are mapped positionally: fontSize becomes startNum, selStartChar becomes
            // blockNum, centering2 becomes isBlock, rstCode becomes InfoVfc, noBlank becomes
            // rightLeftDir, selChars and forePoint give the screen width and height, doSkipChars
            // becomes doDraw, and skipSTR and clipr_y give the band width and height.
            drawCurrentPosition(fontSize, selStartChar, centering2, rstCode, noBlank, selChars, forePoint, doSkipChars,
                    skipSTR, clipr_y, mPreviewCanvas);
            if (mDrawPreviewListener != null) {
                mDrawPreviewListener.completed(mPreviewBitmap);
            }

        } else {
            if (mDrawListener != null) {
                // A back-buffer pass returns here, so the surface is not redrawn and the
                // search-hit display flag is left unchanged.
                if (mDrawListener.isBackDrawing()) {
                    drawCurrentPosition(fontSize, selStartChar, centering2, rstCode, noBlank, selChars, forePoint,
                            doSkipChars, skipSTR, clipr_y, mBackCanvas);
                    return 0;
                } else {
                    drawCurrentPosition(fontSize, selStartChar, centering2, rstCode, noBlank, selChars, forePoint,
                            doSkipChars, skipSTR, clipr_y, mForwardCanvas);
                    // Search hits are painted after the label and only on the forward buffer, then
                    // the listener is told before postXmdfDraw runs.
                    if (mIsSearchResultRectDisp) {
                        for (Rect rect : mSearchResultRectArray) {
                            mForwardCanvas.drawRect(rect, mSearchResultRectPaint);

                        }
                        mDrawListener.onBigHitDraw();
                    }

                    mDrawListener.postXmdfDraw(rstCode, doSkipChars, noBlank, centering2);
                }
            }
            // The surface receives the forward bitmap even when no listener is set.
            mXmdfSurface.draw(mForwardBitmap);
        }

        // Clearing the flag makes hits show for a single forward or preview pass;
        // setSearchResultRect or setSearchResultRectDisp must be called again to show them on the
        // next one.
        mIsSearchResultRectDisp = false;
        return 0;
    }

    /**
     * ラスタ描画指定でのイメージデータ描画をおこないます。
     * <p>
     * 
     * @param bitmaps
     *            イメージデータ
     * @param bit_width
     *            イメージの幅情報
     * @param bit_height
     *            イメージの高さ情報
     * @param point_x
     *            描画開始位置X
     * @param point_y
     *            描画開始位置Y
     * @param offset
     *            イメージデータオフセット
     * @param stride
     *            イメージデータストライド
     * @param asp_x
     *            アスペクト比（縦）
     * @param asp_y
     *            アスペクト比（横）
     * @param canvas
     *            描画する Canvas
     */
    public void drawGCharXY2(int bitmaps[], int bit_width, int bit_height, int point_x, int point_y, int offset,
            int stride, int asp_x, int asp_y, Canvas canvas) {

        // A new ARGB_8888 bitmap is created for every call, the first bit_width * bit_height ints
        // are copied into it through intBuffer, and internalDraw draws it at the given point and
        // then recycles it.
        try {
            updateDrawMode(canvas);
            mDrawImageBitmap = Bitmap.createBitmap(bit_width, bit_height, Bitmap.Config.ARGB_8888);

            if (intBuffer == null) {
                // The buffer only grows: after a 100x50 image (5000 ints), a later 40x40 image
                // (1600 ints) reuses it, while a 100x60 image (6000 ints) allocates a new one.
                intBuffer = IntBuffer.allocate(bit_width * bit_height);
            } else if (intBuffer.limit() < bit_width * bit_height) {
                intBuffer.clear();
                intBuffer = IntBuffer.allocate(bit_width * bit_height);
            }

            // 先頭から画素データを書き込む
            intBuffer.position(0);
            intBuffer.put(bitmaps, 0, bit_width * bit_height);
            intBuffer.position(0);

            // バッファからBitmap生成
            mDrawImageBitmap.copyPixelsFromBuffer(intBuffer);
            internalDraw(canvas, point_x, point_y);
        } catch (OutOfMemoryError oome) {
            if (mOnOutOfMemoryErrorListener == null) {
                throw oome;
            }
            mOnOutOfMemoryErrorListener.OnOutOfMemoryError(oome);
            return;
        }

    }

    /**
     * 画像描画処理。
     * 
     * @param imageId
     * @param dest_width
     * @param dest_height
     * @param pointX
     * @param pointY
     * @param canvas
     */
    public synchronized void drawImageWithBmpObj(int imageId, int dest_width, int dest_height, int pointX, int pointY,
            int dummyReserved1, int dummyReserved2, int dummyReserved3, int dummyReserved4, Canvas canvas) {

        // The image is looked up by id in the shared cache; an id with no cached bitmap draws
        // nothing and returns quietly.
        Bitmap bitmap = XmdfImageCache.getInstance().getImage(imageId);
        if (bitmap != null) {
            try {
                updateDrawMode(canvas);

                // The filtered paint is used only when upscaling, for example a 50x80 bitmap into
                // a 100x80 destination; both branches stretch the whole bitmap to the destination
                // rectangle.
                if (mDrawListener != null && mDrawListener.isNeedBitmapFilter()
                        && (bitmap.getWidth() < dest_width || bitmap.getHeight() < dest_height)) {
                    canvas.drawBitmap(bitmap, null, new Rect(pointX, pointY, dest_width + pointX, dest_height + pointY),
                            mPaintBitmapFilter);
                } else {
                    // bitmapをimgWidth * imgHeightの大きさに変更して描画する。
                    canvas.drawBitmap(bitmap, null, new Rect(pointX, pointY, dest_width + pointX, dest_height + pointY),
                            null);
                }

            } catch (OutOfMemoryError oome) {
                if (mOnOutOfMemoryErrorListener == null) {
                    throw oome;
                }
                mOnOutOfMemoryErrorListener.OnOutOfMemoryError(oome);
                return;
            }
        }
    }

    /**
     * ラスタ描画指定でのイメージデータ描画をおこないます。
     * <p>
     * 
     * @param bitmaps
     *            イメージデータ
     * @param bit_width
     *            イメージの幅情報
     * @param bit_height
     *            イメージの高さ情報
     * @param point_x
     *            描画開始位置X
     * @param point_y
     *            描画開始位置Y
     * @param offset
     *            イメージデータオフセット
     * @param stride
     *            イメージデータストライド
     * @param asp_x
     *            アスペクト比（縦）
     * @param asp_y
     *            アスペクト比（横）
     * @param canvas
     *            描画する Canvas
     */
    public void drawImageXY2(short bitmaps[], int bit_width, int bit_height, int point_x, int point_y, int offset,
            int stride, int asp_x, int asp_y, Canvas canvas) {

        // Same flow as drawGCharXY2 but for 16-bit RGB_565 pixels held in shorts, using the
        // separate shortBuffer, which also only grows.
        try {
            updateDrawMode(canvas);
            mDrawImageBitmap = Bitmap.createBitmap(bit_width, bit_height, Bitmap.Config.RGB_565);
            if (shortBuffer == null) {
                shortBuffer = ShortBuffer.allocate(bit_width * bit_height);
            } else if (shortBuffer.limit() < bit_width * bit_height) {
                shortBuffer.clear();
                shortBuffer = ShortBuffer.allocate(bit_width * bit_height);
            }

            // 先頭から画素データを書き込む
            shortBuffer.position(0);
            shortBuffer.put(bitmaps, 0, bit_width * bit_height);
            shortBuffer.position(0);

            // バッファからBitmap生成
            mDrawImageBitmap.copyPixelsFromBuffer(shortBuffer);
            internalDraw(canvas, point_x, point_y);
        } catch (OutOfMemoryError oome) {
            if (mOnOutOfMemoryErrorListener == null) {
                throw oome;
            }
            mOnOutOfMemoryErrorListener.OnOutOfMemoryError(oome);
            return;
        }
    }

    /**
     * 割り込み描画。
     * 
     * @param canvas {@link Canvas}
     * @param posX   描画X座標
     * @param posY   描画Y座標
     */
    private void internalDraw(Canvas canvas, int posX, int posY) {
        // The temporary bitmap is recycled right after drawing, so every image call must create a
        // new one before calling here.
        updateDrawMode(canvas);
        canvas.drawBitmap(mDrawImageBitmap, posX, posY, null);

        if (mDrawImageBitmap != null) {
            mDrawImageBitmap.recycle();
            mDrawImageBitmap = null;
        }
    }

    /**
     * 先読み開始イベント。
     */
    @Override
    public int start() {
        // Called at the start of a layout pass, so later completed calls use the forward/back path
        // unless a draw call has since targeted the preview canvas.
        mDrawMode = DRAW_MODE_FORWARD;
        return 0;
    }

    /**
     * 先読みバッファキャンバスを取得します。未生成の場合は生成します。
     */
    public Canvas getForwardCanvas(boolean isInitialize, Rect contentsViewSize) {
        // Buffers are created only while the forward bitmap is missing; size comes from
        // contentsViewSize, else the measured surface, else 128x128 only when isInitialize is
        // true.
        if (mForwardBitmap == null) {
            try {
                if (contentsViewSize != null) {
                    mForwardBitmap = ViewerUtils.createCompatBitmap(contentsViewSize.width(),
                            contentsViewSize.height());
                } else {
                    // 初めてBitmapを生成する場合はsurfaceオブジェクトから取得
                    if (mXmdfSurface.getWidth() != 0 && mXmdfSurface.getHeight() != 0) {
                        mForwardBitmap = ViewerUtils.createCompatBitmap(mXmdfSurface.getWidth(),
                                mXmdfSurface.getHeight());
                    } else if (isInitialize) {
                        mForwardBitmap = ViewerUtils.createCompatBitmap(DEFAULT_FORWARD_BITMAP_WIDTH,
                                DEFAULT_FOWARD_BITMAP_HEIGHT);
                    }
                }
                // When the surface is unmeasured and isInitialize is false, nothing is created and
                // the existing canvas, possibly null, is returned.
                if (mForwardBitmap == null) {
                    return mForwardCanvas;
                }
                mForwardCanvas = new Canvas(mForwardBitmap);

                // 裏バッファを生成
                mBackBitmap = Bitmap.createBitmap(mForwardBitmap);
                mBackCanvas = new Canvas(mBackBitmap);
            } catch (OutOfMemoryError oome) {
                if (mOnOutOfMemoryErrorListener == null) {
                    throw oome;
                }
                mOnOutOfMemoryErrorListener.OnOutOfMemoryError(oome);
            }
        }
        return mForwardCanvas;
    }

    /**
     * プレビューバッファを取得。<br>
     * <p>
     * プレビュー時に使用される一時的なバッファです。
     */
    public Canvas getPreviewCanvas(Rect previewArea) {
        // The bitmap is rebuilt when it is missing or its size differs from previewArea; a null
        // area releases the old bitmap and creates no new one.
        if (mPreviewBitmap == null || previewArea == null || previewArea.width() != mPreviewBitmap.getWidth()
                || previewArea.height() != mPreviewBitmap.getHeight()) {
            if (mPreviewBitmap != null) {
                mPreviewBitmap.recycle();
                mPreviewBitmap = null;
            }
            if (previewArea != null) {
                mPreviewBitmap = Bitmap.createBitmap(previewArea.width(), previewArea.height(),
                        Bitmap.Config.RGB_565);
                // One Canvas object is kept and rebound with setBitmap, so callers holding it keep
                // drawing into the current preview bitmap.
                if (mPreviewCanvas == null) {
                    mPreviewCanvas = new Canvas();
                }
                mPreviewCanvas.setBitmap(mPreviewBitmap);
            }
        }
        return mPreviewCanvas;

    }

    /**
     * 現在の描画先キャンバスから状態を設定する
     * 
     * @param canvas キャンバス
     */
    private void updateDrawMode(Canvas canvas) {
        // Matching is by reference; any other canvas, including null, counts as the preview
        // buffer.
        if (canvas == mForwardCanvas) {
            mDrawMode = DRAW_MODE_FORWARD;
        } else if (canvas == mBackCanvas) {
            mDrawMode = DRAW_MODE_BACK;
        } else {
            mDrawMode = DRAW_MODE_PREVIEW;
        }
    }

    /**
     * 描画命令文字列を解釈して描画を行います。<br>
     * <p>
     * 解釈できない命令があった場合やパスが未生成の場合はfalseを返します。
     */
    public boolean drawCanvas2(String path, Canvas canvas) {

        // 色情報
        Paint paint = new Paint();
        // A fresh paint per call means color, width and style persist across commands within one
        // script but never leak into the next call.
        paint.setColor(Color.BLACK);

        // Each line is one command and is matched exactly; an unrecognised line returns false at
        // once, leaving the commands already run on the canvas.
        String[] cmds = path.split("\n");
        Path context = null;

        for (int i = 0; i < cmds.length; i++) {
            if (cmds[i].equals("context.save();")) {
                canvas.save();
            } else if (cmds[i].equals("context.restore();")) {
                canvas.restore();
            } else if (cmds[i].equals("context.beginPath();")) {
                // Starting a path discards any previous one, so stroke, fill and clip act only on
                // segments added after the latest beginPath.
                context = new Path();
            } else if (cmds[i].equals("context.closePath();")) {
                if (context == null) {
                    return false;
                }
                context.close();
            } else if (cmds[i].startsWith("context.moveTo(")) {
                String targetString = substring(cmds[i], "context.moveTo(", ");");
                String[] moveto = targetString.split(",");
                float x = Float.valueOf(moveto[0]);
                float y = Float.valueOf(moveto[1]);
                if (context == null) {
                    return false;
                }
                context.moveTo(x, y);
            } else if (cmds[i].startsWith("context.lineTo(")) {
                String targetString = substring(cmds[i], "context.lineTo(", ");");
                String[] lineto = targetString.split(",");
                float x = Float.valueOf(lineto[0]);
                float y = Float.valueOf(lineto[1]);
                if (context == null) {
                    return false;
                }
                context.lineTo(x, y);
            } else if (cmds[i].startsWith("context.arc(")) {
                String targetString = substring(cmds[i], "context.arc(", ");");
                String[] arc = targetString.split(",");
                float x = Float.valueOf(arc[0]);
                float y = Float.valueOf(arc[1]);
                float r = Float.valueOf(arc[2]);
                float smg = Float.valueOf(arc[3]);
                float emg = Float.valueOf(arc[4]);
                boolean dir = Boolean.valueOf(arc[5]);
                // Radians are converted to degrees, for example an end angle of PI/2 becomes 90.
                float sg = (float) ((smg / Math.PI) * 180.0);
                float eg = (float) ((emg / Math.PI) * 180.0);
                if (context == null) {
                    return false;
                }
                RectF oval = new RectF(x - r, y - r, x + r, y + r);
                // When the direction flag is true the sweep runs backwards from the end angle:
                // start 0 and end 90 give a start of 90 and a sweep of -90; Path.arcTo also joins
                // the current point to the arc start with a line.
                if (dir) {
                    context.arcTo(oval, eg, sg - eg);
                } else {
                    context.arcTo(oval, sg, eg - sg);
                }
            } else if (cmds[i].startsWith("context.lineWidth=")) {
                // The width is the text between '=' and ';', for example "context.lineWidth=2.5;"
                // gives 2.5.
                String targetString = substring(cmds[i], "context.lineWidth=", ";");
                float width = Float.valueOf(targetString);
                paint.setStrokeWidth(width);
            } else if (cmds[i].startsWith("context.strokeStyle=\'rgb(")) {
                // The rgb prefix cannot match an rgba line because the fifth character differs, so
                // rgba lines fall through to the next branch; components are truncated to int, so
                // 12.9 becomes 12.
                String targetString = substring(cmds[i], "context.strokeStyle=\'rgb(", ")\';");
                String[] rgb = targetString.split(",");
                float red = Float.valueOf(rgb[0]);
                float green = Float.valueOf(rgb[1]);
                float blue = Float.valueOf(rgb[2]);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.rgb((int) red, (int) green, (int) blue));
            } else if (cmds[i].startsWith("context.strokeStyle=\'rgba(")) {
                // Alpha is truncated to int and passed straight to setARGB on the 0 to 255 scale,
                // so a value of 128 gives half transparency.
                String targetString = substring(cmds[i], "context.strokeStyle=\'rgba(", ")\';");
                String[] argb = targetString.split(",");
                float red = Float.valueOf(argb[0]);
                float green = Float.valueOf(argb[1]);
                float blue = Float.valueOf(argb[2]);
                float alpha = Float.valueOf(argb[3]);
                paint.setStyle(Paint.Style.STROKE);
                paint.setARGB((int) alpha, (int) red, (int) green, (int) blue);
            } else if (cmds[i].startsWith("context.fillStyle=\'rgb(")) {
                String targetString = substring(cmds[i], "context.fillStyle=\'rgb(", ")\';");
                String[] rgb = targetString.split(",");
                float red = Float.valueOf(rgb[0]);
                float green = Float.valueOf(rgb[1]);
                float blue = Float.valueOf(rgb[2]);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.rgb((int) red, (int) green, (int) blue));
            } else if (cmds[i].startsWith("context.fillStyle=\'rgba(")) {
                String targetString = substring(cmds[i], "context.fillStyle=\'rgba(", ")\';");
                String[] argb = targetString.split(",");
                float red = Float.valueOf(argb[0]);
                float green = Float.valueOf(argb[1]);
                float blue = Float.valueOf(argb[2]);
                float alpha = Float.valueOf(argb[3]);
                paint.setStyle(Paint.Style.FILL);
                paint.setARGB((int) alpha, (int) red, (int) green, (int) blue);
            } else if (cmds[i].equals("context.stroke();")) {
                if (context == null) {
                    return false;
                }
                canvas.drawPath(context, paint);
            } else if (cmds[i].equals("context.fill();")) {
                // Fill forces FILL even after a strokeStyle command, so a later stroke with no new
                // style command also fills.
                paint.setStyle(Paint.Style.FILL);
                if (context == null) {
                    return false;
                }
                canvas.drawPath(context, paint);
            } else if (cmds[i].equals("context.clip();")) {
                if (context == null) {
                    return false;
                }
                // The clip narrows the canvas's current clip and stays in force until a matching
                // context.restore().
                canvas.clipPath(context);
            } else if (cmds[i].startsWith("context.fillRect(")) {
                // The line must contain ");" after the numbers, as the path commands do;
                // otherwise substring receives -1 and throws.
                String targetString = substring(cmds[i], "context.fillRect(", ");");
                String[] rect = targetString.split(",");
                // The width and height are turned into right and bottom edges:
                // "context.fillRect(10,20,30,40);" fills from (10,20) to (40,60).
                float x = Float.valueOf(rect[0]);
                float y = Float.valueOf(rect[1]);
                float width = Float.valueOf(rect[2]);
                float height = Float.valueOf(rect[3]);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(x, y, x + width, y + height, paint);
            } else if (cmds[i].equals("//")) {
                continue;
            } else if (cmds[i].length() == 0) {
                continue;
            } else {
                return false;
            }
        }
        // Returns true only when every line was recognised.
        return true;
    }

    /**
     * 命令文字列から接頭辞の直後から終端文字列の手前までを切り出す。
     */
    private String substring(String src, String prefix, String suffix) {
        // Relies on the caller having checked startsWith, so the prefix length is where the
        // arguments begin: "context.lineTo(3,4);" gives "3,4".
        int end = src.indexOf(suffix, prefix.length());
        return src.substring(prefix.length(), end);
    }

    /**
     * Only a single char can count as half-width: the ASCII range from '!' to '~', the yen sign,
     * or half-width kana; surrogate pairs and space never do.
     */
    private boolean isHalfChar(char[] chars, int count) {
        if (count == 1) {
            if (ASCII_START_CODE <= chars[0] && chars[0] <= ASCII_END_CODE) {
                return true;
            }

            if (HALF_YEN_CODE == chars[0]) {
                return true;
            }

            if (HALF_KANA_START_CODE <= chars[0] && chars[0] <= HALF_KANA_END_CODE) {
                return true;
            }
        }

        return false;
    }

    /**
     * True only for a single char in the inclusive box-drawing range; getShiftXY then uses the
     * precomputed box offset instead of measuring the glyph.
     */
    private boolean isBoxDrawingCode(char[] chars, int count) {
        if (count == 1) {
            if (chars[0] >= BOX_DRAWING_START_CODE && chars[0] <= BOX_DRAWING_END_CODE) {
                return true;
            }
        }
        return false;
    }

    /**
     * True for a single closing bracket or the underscore; getShiftXY shifts these toward one edge
     * in 90-degree rotation.
     */
    private boolean isAlignLeftCode(char[] chars, int count) {
        if (count == 1) {
            if (chars[0] == RIGHT_CORNER_BRACKET_CODE || chars[0] == RIGHT_WHITE_CORNER_BRACKET_CODE
                    || chars[0] == UNDER_LINE_CODE) {
                return true;
            }
        }
        return false;
    }

    /**
     * True for a single opening bracket or the overline; getShiftXY shifts these toward the
     * opposite edge from isAlignLeftCode.
     */
    private boolean isAlignRightCode(char[] chars, int count) {
        if (count == 1) {
            if (chars[0] == LEFT_CORNER_BRACKET_CODE || chars[0] == LEFT_WHITE_CORNER_BRACKET_CODE
                    || chars[0] == OVER_LINE_CODE) {

                return true;
            }
        }
        return false;
    }

    /**
     * キャラクタービットマップ描画をおこないます。
     * <div>
     * 
     * @param x
     * @param y
     * @param fontWidth
     * @param fontSize
     * @param clipLeft
     * @param clipTop
     * @param clipRight
     * @param clipBottom
     * @param fontChar
     * @param sgSurrogate
     * @param isSurrogate
     * @param colorChar
     * @param colorBg
     * @param angle
     * @param fontStyle
     * @param vFontFlag
     * @param isBold
     * @param isItalic
     * @param isNoBgColor
     * @param rightLeftDir
     * @param forceClipping
     * @param gcString
     * @param canvas
     */
    public void drawCharXY2(int x, int y, int fontWidth, int fontSize, int clipLeft, int clipTop, int clipRight,
            int clipBottom, char fontChar, char sgSurrogate, boolean isSurrogate, int colorChar, int colorBg,
            int angle, int fontStyle, boolean vFontFlag, boolean isBold, boolean isItalic, boolean isNoBgColor,
            boolean rightLeftDir, boolean forceClipping, String gcString, Canvas canvas) {

        // gcString is a comma-separated list of font hints whose last entry is the default font;
        // tokens are read in order, later tokens can override earlier ones, and the first
        // sans-serif or serif choice mostly wins.
        String[] gctype = gcString.split(",");

        Boolean specified_lang_en = false;
        String actualFont = gctype[gctype.length - 1];
        Boolean specified_by_body = false;
        Boolean specified_sans_serif = false;
        Boolean specified_serif = false;
        for (int i = 0; i < gctype.length; i++) {
            // Reset on every token, so a serif token without a Latin match always falls back to
            // this name.
            String font_name = "aokin-mincho.ttf";
            String target = gctype[i];
            // 末尾がuse-body-fontでない場合のみ本文指定/アプリ指定を切り替える
            if (gctype[gctype.length - 1].equals("use-body-font") == false) {
                if (target.equals("specified-by-body")) {
                    specified_by_body = true;
                } else if (target.equals("specified-by-app")) {
                    specified_by_body = false;
                }
            }

            if (specified_by_body == false) {
                // "sans-serif" also contains "serif", so it must be tested first; for example
                // "serif,sans-serif,x.ttf" with 'A' picks MinchoP_Latin.ttf from the first token
                // and ignores the second.
                if (target.contains("sans-serif")) {
                    if (specified_serif == false) {
                        String gothic_name = "ipag.ttf";
                        // An ":en" token applies even after an earlier sans-serif choice, and it
                        // enlarges the glyph only when the character is Latin.
                        if (target.contains(":en")) {
                            if (XmdfFontInfo.is_Latin(fontChar, sgSurrogate)) {
                                specified_lang_en = true;
                                gothic_name = "opensans-regular.ttf";
                            }
                            specified_sans_serif = true;
                            actualFont = gothic_name;
                        } else if (specified_sans_serif == false) {
                            // Characters up to U+024F, the end of the Latin Extended-B block, get
                            // the proportional Latin gothic file; others keep the default gothic
                            // name.
                            if (fontChar <= '\u024F') {
                                gothic_name = "GothicP_Latin.ttf";
                            }
                            specified_sans_serif = true;
                            actualFont = gothic_name;
                        }
                    }
                } else if (target.contains("serif") && specified_sans_serif == false) {
                    if (target.contains(":en")) {
                        if (XmdfFontInfo.is_Latin(fontChar, sgSurrogate)) {
                            specified_lang_en = true;
                            font_name = "alfios_r3.otf";
                        }
                        specified_serif = true;
                        actualFont = font_name;
                    } else if (specified_serif == false) {
                        if (fontChar <= '\u024F') {
                            font_name = "MinchoP_Latin.ttf";
                        }
                        specified_serif = true;
                        actualFont = font_name;
                    }
                }
            }
        }
        // A trailing "use-body-font" that no token overrode is mapped to the default mincho file.
        if (actualFont.equals("use-body-font")) {
            actualFont = "aokin-mincho.ttf";
        }
        int fontSize2 = fontSize;
        int expSPx = 0;
        if (specified_lang_en) {
            final float EXPAND_CENTER = 0.5f;
            // Enlarged Latin glyphs are centered by moving the origin back by half the growth. If
            // fontSize2 works out 4 larger, expSPx is (int)2.5 = 2, so y and the top clip move up
            // by 2 and the bottom clip grows by the remaining 2.
            fontSize2 = (int) (fontSize * XmdfLayout.EXPAND_FONT_RATE + EXPAND_CENTER);
            int fontexp = fontSize2 - fontSize;
            expSPx = (int) (fontexp * EXPAND_CENTER + EXPAND_CENTER);
            if (!forceClipping) {
                // Upright or 180-degree text is shifted vertically; text rotated 90 or 270 degrees
                // is shifted horizontally.
                if (angle != 90 && angle != 270) {
                    y -= expSPx;
                    clipTop -= expSPx;
                    clipBottom = clipBottom + fontexp - expSPx;
                } else {
                    x -= expSPx;
                    clipLeft -= expSPx;
                    clipRight = clipRight + fontexp - expSPx;
                }
            }
        }
        updateDrawMode(canvas);

        // The background uses the enlarged size and has its own save/restore, so it is painted
        // before this method's clip and transform are applied.
        if (!isNoBgColor) {
            drawBGColorCharXY2(fontWidth, fontSize2, x, y, colorBg, angle, clipLeft, clipTop, clipRight, clipBottom,
                    canvas);
        }
        // Paired with the restore at the end, which undoes the clip, translation, rotation, matrix
        // and skew applied below.
        canvas.save();

        // 設定が違ったときだけ再設定
        if (mPrevFontSize != fontSize2 || mPrevFontName.equals(actualFont) == false) {
            settingCurrentFontSize2(actualFont, fontSize2, XmdfFontInfo.is_Latin(fontChar, sgSurrogate));
        }
        // ボールド文字の設定
        if (mBoldFlag != isBold) {
            mPaintChar.setFakeBoldText(isBold);
            mBoldFlag = isBold;
        }

        // 斜体文字の設定
        if (mItalicFlag != isItalic) {
            mItalicFlag = isItalic;
        }

        // 文字色の設定
        if (mColorChar != colorChar) {
            mPaintChar.setColor(colorChar);
            mColorChar = colorChar;
        }
        // mChar must be filled before getShiftXY, which measures mChar rather than fontChar.
        mChar[0] = fontChar;
        mChar[1] = 0;
        mCharCount = 1;
        if (isSurrogate) {
            mChar[1] = sgSurrogate;
            mCharCount = 2;
        }
        // シフト指定時は引用符をプライム記号に置き換える (縦方向描画してる場合は処理しない)
        if (!vFontFlag) {
            // Matches when bits 0x10 and 0x40, or 0x10 and 0x80, are both set; surrogate pairs are
            // never replaced.
            if ((fontStyle & 0x50) == 80 || (fontStyle & 0x90) == 144) {
                if (mChar[1] == 0) {
                    if (fontChar == LEFT_SINGLE_QUOTATION_MARK || fontChar == RIGHT_SINGLE_QUOTATION_MARK) {
                        mChar[0] = PRIME;
                    } else if (fontChar == LEFT_DOUBLE_QUOTATION_MARK || fontChar == RIGHT_DOUBLE_QUOTATION_MARK) {
                        mChar[0] = DOUBLE_PRIME;
                    }
                }
            }
        }

        // クリッピング処理
        int clipW = clipRight - clipLeft;
        int clipH = clipBottom - clipTop;
        if (IsNecessaryCharClipping(clipW, clipH, fontWidth, fontSize2, angle, forceClipping)) {
            ExecuteClipping(canvas, clipLeft, clipTop, clipRight, clipBottom);
        }

        // With the shift bit set, x snaps to the clip's left edge before the offset from
        // getShiftXY is added.
        if ((fontStyle & BV_VFC_SHIFT) != 0) {
            x = clipLeft;
        }
        // 移動、回転の実施
        if ((fontStyle & BV_VFC_SHIFT) != 0 || angle == 90) {
            int ret[] = getShiftXY(fontWidth, fontSize2, clipLeft, clipRight, angle, fontStyle, rightLeftDir,
                    actualFont);
            x += ret[0];
            y += ret[1];
        }
        // Mirrored text replaces the canvas matrix outright (rotate, flip horizontally, then move
        // to x,y); otherwise the canvas is moved and rotated about the center of the font-size
        // square.
        if (rightLeftDir) {
            Matrix transform = new Matrix();
            transform.postRotate(angle);
            transform.postScale(-1, 1);
            transform.postTranslate(x, y);
            canvas.setMatrix(transform);
        } else {
            canvas.translate(x, y);
            if (angle != 0) {
                canvas.rotate(angle, mRectChar.exactCenterX(), mRectChar.exactCenterY());
            }
        }

        // 斜体処理
        if (mItalicFlag) {
            if (rightLeftDir) {
                canvas.skew(0.25f, 0.0f);
            } else if (vFontFlag || !vFontFlag && (angle == 90 || angle == 270)) {
                canvas.skew(-0.25f, 0.0f);
                // After the -0.25 horizontal skew, shifting by a quarter of the font size keeps
                // the row at y = fontSize2 in place, so the glyph leans around its bottom edge.
                canvas.translate(fontSize2 * 0.25f, 0);
            } else {
                canvas.skew(0.0f, 0.25f);
            }
        }

        // 文字列描画
        canvas.drawText(mChar, 0, mCharCount, 0, mBaseLine, mPaintChar);

        // ボールド処理
        if (mBoldFlag) {
            // Bold is reinforced by drawing the same glyph again 1 px to the right over the
            // fake-bold one.
            canvas.drawText(mChar, 0, mCharCount, 1, mBaseLine, mPaintChar);
        }

        canvas.restore();

    }

    /**
     * 指定矩形でクリッピングを実行する。
     * <p>
     * 右端・下端がともに0の場合はクリッピングしない。
     * 
     * @param canvas    キャンバス
     * @param clipL     クリッピング左側
     * @param clipT     クリッピング上側
     * @param clipR     クリッピング右側
     * @param clipB     クリッピング下側
     */
    private void ExecuteClipping(Canvas canvas, int clipL, int clipT, int clipR, int clipB) {
        updateDrawMode(canvas);

        // Clip right and bottom both 0 means no clipping is wanted, so the canvas clip is left
        // unchanged.
        if (clipR == 0 && clipB == 0)
            return;

        canvas.clipRect(clipL, clipT, clipR, clipB);

    }

    /**
     * フォント描画にクリッピングが必要か判定する。
     * 
     * @param clipW         クリッピングエリア横幅
     * @param clipH         クリッピングエリア縦幅
     * @param fontWidth     フォント幅
     * @param fontSize2     フォント高さ
     * @param angle         回転角度
     * @param forceClipping true:常にクリッピングする
     * @return true:クリッピング必要 false:クリッピング不要
     */
    private boolean IsNecessaryCharClipping(int clipW, int clipH, int fontWidth, int fontSize2, int angle,
            boolean forceClipping) {
        // Example: at 90 degrees with fontWidth 10 and size 20, a 20x10 box needs no clip, while a
        // 20x20 box does.
        if (forceClipping)
            return true;
        if (angle == 0 || angle == 180) {
            if (clipW != fontWidth || clipH != fontSize2)
                return true;
            else
                return false;
        }
        // 文字クリッピングエリアと実際に描画されるフォントサイズの矩形サイズが異なる場合はクリッピング必要
        // 文字クリッピングエリアと描画するフォントサイズが異なるとは、文字クリッピングエリアをはみ出し描画されると同意味を成す。
        // よって、クリッピングでそれら描画を防ぐ。
        if (clipW != fontSize2 || clipH != fontWidth)
            return true;

        return false;
    }

    /**
     * 文字の背景色を塗りつぶす。
     * 
     * @param font_size  フォント幅
     * @param font_size2 フォント高さ
     * @param x          描画X座標
     * @param y          描画Y座標
     * @param color_bg   背景色
     * @param angle      回転角度
     * @param clipL      クリッピング左側
     * @param clipT      クリッピング上側
     * @param clipR      クリッピング右側
     * @param clipB      クリッピング下側
     * @param canvas     キャンバス
     */
    private void drawBGColorCharXY2(int font_size, int font_size2, int x, int y, int color_bg, int angle, int clipL,
            int clipT, int clipR, int clipB, Canvas canvas) {

        updateDrawMode(canvas);

        canvas.save();
        // The clip is applied before the translation, so its coordinates are buffer coordinates,
        // not cell coordinates.
        ExecuteClipping(canvas, clipL, clipT, clipR, clipB);

        canvas.translate(x, y);
        // 回転後の処理の切り替わりに伴い、左上頂点を0,0に変更
        if (font_size > font_size2) {
            mRect.set(0, 0, font_size, font_size);
        } else {
            mRect.set(0, 0, font_size2, font_size2);
        }
        canvas.rotate(angle, mRect.exactCenterX(), mRect.exactCenterY());
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(color_bg);
        canvas.drawRect(mRect, mPaint);

        canvas.restore();
    }

    /**
     * canvasに対応したバッファ内で矩形領域の画素をコピーします。
     * <div>
     * 
     * @param clipt_x
     * @param clipt_y
     * @param clipr_w
     * @param clipr_h
     * @param src_x
     * @param src_y
     * @param canvas
     */
    public void BitBlt2(int clipt_x, int clipt_y, int clipr_w, int clipr_h, int src_x, int src_y, Canvas canvas) {
        updateDrawMode(canvas);

        // Sized from the surface, and regrown when the surface grows. The clamping below keeps
        // tw * th within it.
        if (mBltColor == null || mBltColor.length < mXmdfSurface.getWidth() * mXmdfSurface.getHeight()) {
            mBltColor = new int[mXmdfSurface.getWidth() * mXmdfSurface.getHeight()];
        }
        int intArray[] = mBltColor;

        // clipt_x/clipt_y give the destination and src_x/src_y the source; for example clipt_y -5,
        // height 30, src_y 0 gives height 25, reads from row 5 and writes from row 0.
        int tx = clipt_x;
        int ty = clipt_y;
        int tw = clipr_w;
        int th = clipr_h;
        int copyx = src_x;
        int copyy = src_y;
        // マイナスの場合の座標のクリッピング
        if (clipt_y < 0) {
            th += clipt_y;
            copyy = Math.abs(clipt_y);
            ty = src_y;
        }
        if (clipt_x < 0) {
            tw += clipt_x;
            copyx = Math.abs(clipt_x);
            tx = src_x;
        }

        // バッファの範囲をオーバーした場合の幅のクリッピング
        if ((tx + tw) > mXmdfSurface.getWidth()) {
            tw = mXmdfSurface.getWidth() - tx;
        }
        if ((ty + th) > mXmdfSurface.getHeight()) {
            th = mXmdfSurface.getHeight() - ty;
        }

        // 幅・高さがマイナスになる場合は0にする
        if (tw < 0) {
            tw = 0;
        }
        if (th < 0) {
            th = 0;
        }

        // Pixels are first read into the scratch array with stride tw and then written, so
        // overlapping source and destination areas copy correctly.
        if (canvas == mForwardCanvas) {
            mForwardBitmap.getPixels(intArray, 0, tw, copyx, copyy, tw, th);
            mForwardBitmap.setPixels(intArray, 0, tw, tx, ty, tw, th);
        } else if (canvas == mBackCanvas) {
            mBackBitmap.getPixels(intArray, 0, tw, copyx, copyy, tw, th);
            mBackBitmap.setPixels(intArray, 0, tw, tx, ty, tw, th);
        } else {
            mPreviewBitmap.getPixels(intArray, 0, tw, copyx, copyy, tw, th);
            mPreviewBitmap.setPixels(intArray, 0, tw, tx, ty, tw, th);
        }
    }

    /**
     * 塗りつぶし矩形を描画します。
     * <div>
     * キャンバス全体を塗りつぶした場合はブロック情報描画フラグを立てます。
     * <div>
     * 
     * @param src_x
     * @param src_y
     * @param src_w
     * @param src_h
     * @param ndata
     * @param canvas
     */
    public void drawFillRectXY2(int src_x, int src_y, int src_w, int src_h, int ndata, Canvas canvas) {
        updateDrawMode(canvas);

        // The rectangle spans src_h horizontally and src_w vertically, and the full-canvas test
        // below uses the same pairing.
        mRect.set(0, 0, src_h, src_w);
        canvas.save();

        canvas.translate(src_x, src_y);

        mPaint.setColor(ndata);
        canvas.drawRect(mRect, mPaint);

        canvas.restore();

        // For example, on a 480x800 canvas, src_h 480 and src_w 800 match; such a full clear sets
        // the flag that lets the next completed draw the percentage label.
        if (canvas.getHeight() == src_w && canvas.getWidth() == src_h) {
            mDrawBlockFlag = true;
        }

    }

    /**
     * 直線描画を行います。座標の大きい側を1ドット延長して描画します。
     * 
     * <div>
     * 
     * @param start_x
     * @param start_y
     * @param end_x
     * @param end_y
     * @param ndata
     * @param canvas
     */
    public void drawLineXY2(int start_x, int start_y, int end_x, int end_y, int ndata, Canvas canvas) {
        updateDrawMode(canvas);
        // A new default paint on each call drops any color, cap or other state left on the shared
        // paint.
        mPaint = new Paint();
        canvas.save();
        mPaint.setColor(ndata);
        // The larger coordinate on each axis is moved out by 1, and equal coordinates count as
        // increasing: (0,0)-(10,0) is drawn from (0,0) to (11,1).
        if (start_x > end_x) {
            start_x += 1;
        } else if (start_x <= end_x) {
            end_x += 1;
        }
        if (start_y > end_y) {
            start_y += 1;
        } else if (start_y <= end_y) {
            end_y += 1;
        }
        canvas.drawLine(start_x, start_y, end_x, end_y, mPaint);
        canvas.restore();
    }

    /**
     * canvasに対応したバッファから指定矩形の画素を取得します。
     */
    public void getBgColor(int img_x, int img_y, int img_h, int img_w, int[] resin, Canvas canvas) {
        updateDrawMode(canvas);

        // Picks the buffer bitmap with the same reference matching as updateDrawMode and keeps it
        // in mDrawImageBitmap before reading.
        if (canvas == mForwardCanvas) {
            mDrawImageBitmap = mForwardBitmap;
        } else if (canvas == mBackCanvas) {
            mDrawImageBitmap = mBackBitmap;
        } else {
            mDrawImageBitmap = mPreviewBitmap;
        }

        // x,y,width,height
        mDrawImageBitmap.getPixels(resin, 0, img_w, img_x, img_y, img_w, img_h);
    }

    /**
     * 画面制御用クラスから呼び出されるbitmap書き出しを行います。
     * <div>
     * サーフェス対応
     */
    public void drawForwardBitmap() {
        // Pushes the forward buffer as it is now; the check skips the call once releaseMemory has
        // cleared the surface.
        if (mXmdfSurface != null) {
            mXmdfSurface.drawBitamp(mForwardBitmap);
        }
    }

    /**
     * ブロックレイアウト描画フラグを設定します。<br>
     * 
     * @param isDraw true:描画 false:非描画
     */
    public void setBlockLayout(boolean isDraw) {
        // Read first by checkDrawCurrentPosition, so false turns off both the percentage label and
        // the label-aware hanging checks.
        mDrawBlockLayout = isDraw;
    }

    /**
     * Shares the character font cache: a reload here also retypes mPaintChar, and the next
     * character call reloads only if its own size or name differs.
     */
    public void setDrawBlockSetting(boolean isBold, String fontName, int fontColor) {
        mBoldflag = isBold;
        mFontName = fontName;

        if (mPaintBlockChar == null) {
            mPaintBlockChar = new Paint();
        }

        // 設定が違ったときだけ再設定
        if (mPrevFontSize != mBlockFontSize || mPrevFontName.equals(mFontName) == false) {
            settingCurrentFontSize(fontName, mBlockFontSize, false);
        }

        // Subtracting 0x1000000 lowers the alpha byte by one, for example 0xFF000000 becomes
        // 0xFE000000.
        mPaintBlockChar.setColor(fontColor - 0x1000000);
        mPaintBlockChar.setTypeface(mTypeface[0]);
        mPaintBlockChar.setTextSize(mReviseFontSize);
        mPaintBlockChar.setFakeBoldText(mBoldflag);

        mBlockBaseLine = mBaseLine;

        Rect tmpRect = new Rect();

        // パーセント記号と数字の上端の最小値を求める
        mPaintBlockChar.getTextBounds(PERCENT_STRING, 0, 1, mBlockTextBound);
        for (int i = 0; i < 10; i++) {
            String str = String.valueOf(i);
            mPaintBlockChar.getTextBounds(str, 0, 1, tmpRect);
            if (tmpRect.top < mBlockTextBound.top) {
                mBlockTextBound.top = tmpRect.top;
            }

        }
        // Turns the top into a height above the bottom of the font box: with size 20, baseline 16
        // and top -14, the result is |20 - 16 + 14| = 18.
        mBlockTextBound.top = Math.abs(mBlockFontSize - Math.round(mBlockBaseLine) - mBlockTextBound.top);
    }

    /**
     * Draws the reading-position percentage in the bottom band of the page, only after a
     * full-canvas fill and only when checkDrawCurrentPosition allows it.
     */
    private void drawCurrentPosition(int startNum, int blockNum, boolean isBlock, int InfoVfc, boolean rightLeftDir,
            int SCw, int SCh, boolean doDraw, int GF2Dw, int GF2Dh, Canvas canvas) {
        if (!checkDrawCurrentPosition(isBlock, InfoVfc, GF2Dh)) {
            return;
        }

        // The flag is consumed, so another full clear must happen before the next label is drawn.
        if (mDrawBlockFlag) {
            mDrawBlockFlag = false;
        } else {
            return;
        }

        canvas.save();

        // Centers the label baseline in the bottom band of height GF2Dh: screen height 800, band
        // 40, baseline 16 and font 20 give 800 - 40 + 16 + 10 = 786.
        float ofsY = SCh - GF2Dh + mBlockBaseLine + (GF2Dh - mBlockFontSize) / 2;

        int weight = 1;
        if (mDrawListener != null) {
            int _w = mDrawListener.getBlockWeitht();
            if (_w >= 1) {
                weight = _w;
            }
        }

        // Both values are divided by the weight with integer division before the ratio: 250 of
        // 1000 with weight 10 gives 25 / 100 * 100 = 25, shown as "25%". If blockNum / weight is
        // 0, the float division yields infinity or NaN, which the int cast turns into
        // Integer.MAX_VALUE or 0.
        float percent = (float) (startNum / weight) / (blockNum / weight) * 100;

        String str = String.valueOf((int) percent) + PERCENT_STRING;

        if (mPaintBlockChar == null) {
            setDrawBlockSetting(false, mFontName, 0xff000000);
        }

        // Mirrored layout places the label at GF2Dw from the left when doDraw is true, otherwise
        // at GF2Dw from the right edge; normal layout centers it on the screen width.
        if (rightLeftDir) {
            if (doDraw) {
                canvas.drawText(str, GF2Dw, ofsY, mPaintBlockChar);
            } else {
                canvas.drawText(str, SCw - GF2Dw - XmdfLayout.getPropFontsWidth(mBlockFontSize, mBoldflag, mFontName,
                        str.toCharArray()), ofsY, mPaintBlockChar);
            }
        } else {
            int width = XmdfLayout.getPropFontsWidth(mBlockFontSize, mBoldflag, mFontName, str.toCharArray());
            canvas.drawText(str, SCw / 2 - width / 2, ofsY, mPaintBlockChar);
        }

        canvas.restore();

    }

    /**
     * 2つの値を中央に揃えるためのずれ量を求める。<br>
     * 差が1ドット以内の場合は0を返す。
     * 
     * @param v1 値1
     * @param v2 値2
     * @return 中央揃えのための補正値
     */
    private int getCenteringDots(int v1, int v2) {
        // Values that differ by at most 1 need no shift; otherwise the result moves toward the
        // midpoint: (10, 4) gives -(10 - 7) = -3, and (4, 10) gives 10 - 7 = 3.
        if (v1 == v2 || v1 + 1 == v2 || v1 == v2 + 1) {
            return 0;
        }

        int adj = 0;
        if (v1 > v2) {
            adj = (v1 - (v2 + v1) / 2) * -1;
        } else {
            adj = v2 - ((v1 + v2) / 2);
        }
        return adj;
    }

    /**
     * ブロック情報を描画できるかを判定する。
     * 
     * @param isBlock true:描画しない
     * @param InfoVfc 描画種別
     * @param GF2Dh   描画対象エリア縦幅
     * @return true:描画可能 false:描画を行わない
     */
    private boolean checkDrawCurrentPosition(boolean isBlock, int InfoVfc, int GF2Dh) {
        if (!mDrawBlockLayout) {
            return false;
        }
        // フラグが立っていた場合処理を抜ける
        if (isBlock) {
            return false;
        }

        // The two dictionary MIME types never show the label.
        String mimeType = ContentsManager.getInstance().getMimeType();

        if ("application/x-sharp-xmdf-dict".equals(mimeType)
                || "application/x-sharp-xmdf-litera-dict".equals(mimeType)) {
            // 辞書と辞典の時は表示しない
            return false;
        }

        // Only InfoVfc values 1 and 32 allow the label; every other value returns false.
        if ((InfoVfc != 1) && (InfoVfc != 32)) {
            return false;
        }

        // ブロックフォントサイズより小さい場合は描画しない
        if (GF2Dh < mBlockFontSize) {
            return false;
        }

        // Without a listener, the plain-text and Lvf checks are skipped and the label is allowed.
        if (null != mDrawListener) {
            // プレーンテキスト -> 描画しない
            if (true == mDrawListener.isPlainText()) {
                return false;
            }

            // Lvfを開いている場合 -> 描画しない
            if (true == mDrawListener.isLvfOpened()) {
                return false;
            }
        }
        // 上記以外は描画する
        return true;
    }

    /**
     * 文字描画時の回転、移動のシフト量を取得する。
     * 
     * @param font_size
     * @param font_size2
     * @param clipt_x
     * @param clipr_w
     * @param angle
     * @param option
     * @param reverse
     * @param actualFont
     * @return X,Yのシフト量
     */
    private int[] getShiftXY(int font_size, int font_size2, int clipt_x, int clipr_w, int angle, int option,
            boolean reverse, String actualFont) {

        // 位置を調整する
        int tXP = 0;
        int tYP = 0;

        // Fonts with a shift table use the table value directly when it is nonzero; otherwise the
        // value is computed from glyph bounds using the float baseline and a divisor of 3 for the
        // basic shift case.
        if (mXmdfFontInfo.hasShiftTable(actualFont)) {

            int[] shiftdata = mXmdfFontInfo.getShiftValue(actualFont, mReviseFontSize, mChar[0]);
            if (shiftdata[0] != 0 || shiftdata[1] != 0) {
                return shiftdata;
            }
            mPaintChar.getTextBounds(mChar, 0, mCharCount, mTextBounds);
            // The Rect is used as storage for two numbers: top holds the font height and right
            // holds the clip width.
            mFontRect.set(0, font_size2, clipr_w - clipt_x, 0);
            // Turns the glyph's top and bottom into distances measured from the bottom of the font
            // box, the same conversion used by setDrawBlockSetting.
            mTextBounds.top = Math.abs(mFontRect.top - (int) mBaseLine - mTextBounds.top);
            mTextBounds.bottom = Math.abs(mFontRect.top - (int) mBaseLine - mTextBounds.bottom);

            switch (option) {
            // X moves right by the free space on the right minus a quarter of the total horizontal
            // slack: width 20 with bounds 2..14 gives 6 - (8 >> 2) = 4.
            case BV_VFC_SHIFT:
                shiftdata[0] += mFontRect.right - mTextBounds.right
                        - ((mFontRect.right - mTextBounds.right + mTextBounds.left) >> 2);
                shiftdata[1] -= mFontRect.top - mTextBounds.top
                        - ((mFontRect.top - mTextBounds.top + mTextBounds.bottom) / 3);
                break;
            case BV_VFC_SHIFT2:
                shiftdata[0] += mFontRect.right - mTextBounds.right
                        - ((mFontRect.right - mTextBounds.right + mTextBounds.left) >> 3);
                shiftdata[1] -= mFontRect.top - mTextBounds.top
                        - ((mFontRect.top - mTextBounds.top + mTextBounds.bottom) >> 3);
                break;
            case BV_VFC_SHIFT3:
                shiftdata[0] += mFontRect.right - mTextBounds.right
                        - ((mFontRect.right - mTextBounds.right + mTextBounds.left) >> 3);
                shiftdata[1] += mTextBounds.bottom - (mFontRect.top - mTextBounds.top + mTextBounds.bottom >> 3);
                break;
            case BV_VFC_SHIFT4_R180:
                shiftdata[0] -= mFontRect.right - mTextBounds.right
                        - ((mFontRect.right - mTextBounds.right + mTextBounds.left) >> 3);
                shiftdata[1] -= mTextBounds.bottom - (mFontRect.top - mTextBounds.top + mTextBounds.bottom >> 3);
                break;
            default:
                break;
            }
            return shiftdata;

        } else if ((option & BV_VFC_SHIFT) != 0) {

            mPaintChar.getTextBounds(mChar, 0, mCharCount, mTextBounds);
            mFontRect.set(0, font_size2, clipr_w - clipt_x, 0);
            mTextBounds.top = Math.abs(mFontRect.top - mIntBaseLine - mTextBounds.top);
            mTextBounds.bottom = Math.abs(mFontRect.top - mIntBaseLine - mTextBounds.bottom);
            switch (option) {
            case BV_VFC_SHIFT:
                tXP += mFontRect.right - mTextBounds.right
                        - ((mFontRect.right - mTextBounds.right + mTextBounds.left) >> 2);
                tYP -= mFontRect.top - mTextBounds.top
                        - ((mFontRect.top - mTextBounds.top + mTextBounds.bottom) / 2);
                break;
            case BV_VFC_SHIFT2:
                tXP += mFontRect.right - mTextBounds.right
                        - ((mFontRect.right - mTextBounds.right + mTextBounds.left) >> 3);
                tYP -= mFontRect.top - mTextBounds.top
                        - ((mFontRect.top - mTextBounds.top + mTextBounds.bottom) >> 3);
                break;
            case BV_VFC_SHIFT3:
                tXP += mFontRect.right - mTextBounds.right
                        - ((mFontRect.right - mTextBounds.right + mTextBounds.left) >> 3);
                tYP += mTextBounds.bottom - (mFontRect.top - mTextBounds.top + mTextBounds.bottom >> 3);
                break;
            case BV_VFC_SHIFT4_R180:
                tXP -= mFontRect.right - mTextBounds.right
                        - ((mFontRect.right - mTextBounds.right + mTextBounds.left) >> 3);
                tYP -= mTextBounds.bottom - (mFontRect.top - mTextBounds.top + mTextBounds.bottom >> 3);
                break;
            default:
                break;
            }
        } else if (angle == 90) {

            int adjustOffset = 0;

            if (isHalfChar(mChar, mCharCount)) {
                adjustOffset = mRotateShiftHalfCodeBase;
            } else if (isBoxDrawingCode(mChar, mCharCount)) {
                adjustOffset = mRotateShiftBoxCodeBase;
            } else {
                mPaintChar.getTextBounds(mChar, 0, mCharCount, mTextBounds);
                // Width and height swap places compared with the shift branches because the glyph
                // is rotated.
                mFontRect.set(0, clipr_w - clipt_x, font_size, 0);
                mTextBounds.top = Math.abs(mFontRect.top - mIntBaseLine - mTextBounds.top);
                mTextBounds.bottom = Math.abs(mFontRect.top - mIntBaseLine - mTextBounds.bottom);

                if (isAlignRightCode(mChar, mCharCount)) {
                    adjustOffset = mFontRect.top - mTextBounds.top
                            - (mFontRect.top - mTextBounds.top + mTextBounds.bottom >> 3);
                } else if (isAlignLeftCode(mChar, mCharCount)) {
                    adjustOffset = -(mTextBounds.bottom - (mFontRect.top - mTextBounds.top + mTextBounds.bottom >> 3));
                } else if (reverse) {
                    adjustOffset = getCenteringDots(mFontRect.top - mTextBounds.top, mTextBounds.bottom);
                } else {
                    adjustOffset = getCenteringDots(mTextBounds.bottom, mFontRect.top - mTextBounds.top);
                }
            }
            tXP = adjustOffset;
        }
        return new int[] { tXP, tYP };
    }

    /**
     * フォントサイズに変更があった場合FontInfoから設定を取得します。
     * 
     * @param font_size_s
     */
    private void settingCurrentFontSize(String fontNameIndex, int font_size_s, boolean type) {
        // Reads from the font info happen between the lock start and end, so the typeface, size
        // and baseline come from one consistent font load.
        mXmdfFontInfo.fontLockStart(fontNameIndex, font_size_s);
        mTypeface = mXmdfFontInfo.getTypeface(fontNameIndex);
        mReviseFontSize = mXmdfFontInfo.getReviseSize(fontNameIndex, font_size_s);
        mBaseLine = mXmdfFontInfo.getBaseLine(fontNameIndex, font_size_s);

        // The baseline is kept positive, and the rounded copy feeds the integer bound arithmetic
        // in getShiftXY and the hanging checks.
        mBaseLine = (mBaseLine >= 0) ? mBaseLine : -mBaseLine;
        mIntBaseLine = Math.round(mBaseLine);

        mXmdfFontInfo.fontLockEnd();

        mIsHalfSizeChar = type;
        // For Latin characters, the second typeface is used when the font provides one; otherwise
        // both cases use the first.
        if (type && mTypeface.length > 1) {
            mPaintChar.setTypeface(mTypeface[1]);
        } else {
            mPaintChar.setTypeface(mTypeface[0]);
        }
        mPaintChar.setTextSize(mReviseFontSize);
        mPaintChar.setAntiAlias(true);

        // The rotation offsets are measured on the reference characters with the new paint, so
        // they must be recomputed after every typeface or size change.
        char[] tChars = new char[1];
        tChars[0] = ROTATE_BASE_HALF_CAHR;
        mPaintChar.getTextBounds(tChars, 0, 1, mTextBounds);
        mTextBounds.top = Math.abs(font_size_s - mIntBaseLine - mTextBounds.top);
        mTextBounds.bottom = Math.abs(font_size_s - mIntBaseLine - mTextBounds.bottom);
        mRotateShiftHalfCodeBase = getCenteringDots(mTextBounds.bottom, font_size_s - mTextBounds.top);

        tChars[0] = ROTATE_BASE_BOX_CAHR;
        mPaintChar.getTextBounds(tChars, 0, 1, mTextBounds);
        mTextBounds.top = Math.abs(font_size_s - mIntBaseLine - mTextBounds.top);
        mTextBounds.bottom = Math.abs(font_size_s - mIntBaseLine - mTextBounds.bottom);
        mRotateShiftBoxCodeBase = getCenteringDots(mTextBounds.bottom, font_size_s - mTextBounds.top);
        mRectChar.set(0, 0, font_size_s, font_size_s);

        // Updated last, so the cache key matches only after every derived value above has been
        // refreshed.
        mPrevFontName = fontNameIndex;
        mPrevFontSize = font_size_s;
    }

    /**
     * Same refresh as settingCurrentFontSize, but it takes one typeface by font name and leaves
     * the second slot null, so the Latin flag has no effect here.
     */
    private void settingCurrentFontSize2(String fontNameIndex, int font_size_s, boolean type) {
        mXmdfFontInfo.fontLockStart(fontNameIndex, font_size_s);
        mTypeface = new Typeface[] { mXmdfFontInfo.getFontTypeface2(fontNameIndex), null };
        mReviseFontSize = mXmdfFontInfo.getReviseSize(fontNameIndex, font_size_s);
        mBaseLine = mXmdfFontInfo.getBaseLine(fontNameIndex, font_size_s);

        mBaseLine = (mBaseLine >= 0) ? mBaseLine : -mBaseLine;
        mIntBaseLine = Math.round(mBaseLine);

        mXmdfFontInfo.fontLockEnd();

        mPaintChar.setTypeface(mTypeface[0]);
        mPaintChar.setTextSize(mReviseFontSize);
        mPaintChar.setAntiAlias(true);

        char[] tChars = new char[1];
        tChars[0] = ROTATE_BASE_HALF_CAHR;
        mPaintChar.getTextBounds(tChars, 0, 1, mTextBounds);
        mTextBounds.top = Math.abs(font_size_s - mIntBaseLine - mTextBounds.top);
        mTextBounds.bottom = Math.abs(font_size_s - mIntBaseLine - mTextBounds.bottom);
        mRotateShiftHalfCodeBase = getCenteringDots(mTextBounds.bottom, font_size_s - mTextBounds.top);

        tChars[0] = ROTATE_BASE_BOX_CAHR;
        mPaintChar.getTextBounds(tChars, 0, 1, mTextBounds);
        mTextBounds.top = Math.abs(font_size_s - mIntBaseLine - mTextBounds.top);
        mTextBounds.bottom = Math.abs(font_size_s - mIntBaseLine - mTextBounds.bottom);
        mRotateShiftBoxCodeBase = getCenteringDots(mTextBounds.bottom, font_size_s - mTextBounds.top);
        mRectChar.set(0, 0, font_size_s, font_size_s);

        mPrevFontName = fontNameIndex;
        mPrevFontSize = font_size_s;
    }

    /**
     * Measures the previous character with the current font and reports whether its lowest point,
     * after any style shift, stays within CompW.
     */
    private boolean isEnableHangingChar(int fontSize, boolean isBold, boolean reverse, char prevChar,
            char prevCoverChar, boolean isSurrogate, int angle, int option, int CompW, String actualFont) {
        int ret[] = { 0, 0 };

        // 文字の描画下端位置
        int y1 = 0;

        // 設定が違ったときだけ再設定
        if (mPrevFontSize != fontSize || mIsHalfSizeChar != (prevChar <= 0x24F)) {
            settingCurrentFontSize(actualFont, fontSize, (prevChar <= 0x24F));
        }

        // ボールド文字の設定
        if (mBoldFlag != isBold) {
            mPaintChar.setFakeBoldText(isBold);
            mBoldFlag = isBold;
        }

        mChar[0] = prevChar;
        mChar[1] = 0;
        mCharCount = 1;

        if (isSurrogate) {
            mChar[1] = prevCoverChar;
            mCharCount = 2;
        }

        // The style shift is added only when bit 0x10 of option is set, using a clip width equal
        // to the font size.
        if ((option & 0x10) != 0) {
            ret = getShiftXY(0, fontSize, 0, fontSize, angle, option, reverse, actualFont);
        }
        mPaintChar.getTextBounds(mChar, 0, mCharCount, mTextBounds);

        // The lowest point depends on rotation: the right bound at 90 degrees, the flipped top
        // plus 1 at 180, and otherwise bottom plus baseline; baseline 16 and bottom 3 give 19,
        // which fits when CompW is 19 or more.
        if (angle == 90) {
            y1 = mTextBounds.right;
        } else if (angle == 180) {
            y1 = fontSize - mIntBaseLine - mTextBounds.top + 1;
        } else {
            y1 = mTextBounds.bottom + mIntBaseLine;
        }
        y1 += ret[1];

        if (CompW >= y1) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isEnableHanging(int fontSize, boolean isBold, boolean isCompareSize, boolean reverse,
            char prevChar, char prevCoverChar, boolean isSurrogate, int angle, int option, boolean secondChar,
            int CompH, boolean isBlock, int InfoVfc, int CumuPos, String actualFont) {
        boolean ret = false;

        // The second character always passes, and when no label would be drawn there is nothing to
        // collide with, so the check passes.
        if (secondChar) {
            ret = true;
        } else if (checkDrawCurrentPosition(isBlock, InfoVfc, CompH)) {

            // ブロック情報の描画位置を考慮した判定境界
            int y1 = (CompH - mBlockFontSize) / 2 + (mBlockFontSize - mBlockTextBound.top) - 1;

            if (isCompareSize) {
                if (y1 >= fontSize) {
                    ret = true;
                } else {
                    ret = false;
                }
            } else {
                ret = isEnableHangingChar(fontSize, isBold, reverse, prevChar, prevCoverChar, isSurrogate, angle,
                        option, y1, actualFont);
            }

        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * 登録されているビットマップを開放する。
     */
    public void releaseBitmap() {

        // The forward and preview canvases are cleared along with their bitmaps, so the next
        // getForwardCanvas rebuilds both the forward and back pairs.
        if (mForwardBitmap != null) {
            mForwardBitmap.recycle();
            mForwardBitmap = null;
            mForwardCanvas = null;
        }
        if (mBackBitmap != null) {
            mBackBitmap.recycle();
            mBackBitmap = null;
        }

        if (mPreviewBitmap != null) {
            mPreviewBitmap.recycle();
            mPreviewBitmap = null;
            mPreviewCanvas = null;
        }

        mXmdfSurface.releaseBitmap();
    }

    /**
     * 終了時に呼び出し
     */
    public void releaseMemory() {
        // Nulls the surface, paints and rectangles that the drawing methods use, so it must come
        // after all drawing is finished.
        mXmdfFontInfo = null;

        if (mForwardBitmap != null) {
            mForwardBitmap.recycle();
        }
        mForwardBitmap = null;
        if (mBackBitmap != null) {
            mBackBitmap.recycle();
        }
        mBackBitmap = null;

        // 画像描画時に一時的に使用するBitmap
        if (mDrawImageBitmap != null) {
            mDrawImageBitmap.recycle();
        }
        mDrawImageBitmap = null;

        if (mXmdfSurface != null) {
            mXmdfSurface.releaseAll();
        }
        mXmdfSurface = null;

        mForwardCanvas = null;
        mBackCanvas = null;

        if (shortBuffer != null) {
            shortBuffer.clear();
        }
        shortBuffer = null;

        if (intBuffer != null) {
            intBuffer.clear();
        }
        intBuffer = null;

        mPaintChar = null;
        mRectChar = null;
        mPaintBlockChar = null;

        mTextBounds = null;
        mFontRect = null;
        mPaint = null;
        mRect = null;
        mDrawListener = null;

        mSearchResultRectPaint = null;
    }

    public void setXMDFDrawListener(XMDFDrawListener drawListener) {
        mDrawListener = drawListener;
    }

    public void setXmdfDrawPreviewListener(XmdfDrawPreviewListener drawPreviewListener) {
        mDrawPreviewListener = drawPreviewListener;
    }

    /**
     * 表示部分、キャンバスサイズを再読込します。
     */
    public void reloadCanvasSize() {
        // Runs only when the surface is measured, the forward canvas exists and its size differs
        // from the surface.
        if (mXmdfSurface.getWidth() != 0 && mXmdfSurface.getHeight() != 0 && mForwardCanvas != null
                && (mForwardCanvas.getWidth() != mXmdfSurface.getWidth()
                        || mForwardCanvas.getHeight() != mXmdfSurface.getHeight())) {
            if (mForwardBitmap != null) {
                mForwardBitmap.recycle();
                mForwardBitmap = null;
            }
            if (mBackBitmap != null) {
                mBackBitmap.recycle();
                mBackBitmap = null;
            }
            try {

                mForwardBitmap = ViewerUtils.createCompatBitmap(mXmdfSurface.getWidth(), mXmdfSurface.getHeight());
                mBackBitmap = Bitmap.createBitmap(mForwardBitmap);
            } catch (OutOfMemoryError oome) {
                if (mOnOutOfMemoryErrorListener == null) {
                    throw oome;
                }
                mOnOutOfMemoryErrorListener.OnOutOfMemoryError(oome);
            }
            // The existing canvases are rebound instead of replaced, so canvases handed out
            // earlier draw into the new bitmaps and keep matching in updateDrawMode.
            mForwardCanvas.setBitmap(mForwardBitmap);
            mBackCanvas.setBitmap(mBackBitmap);
        }
    }

    // ----- Common Method
    /**
     * canvasに対応したバッファBitmapを取得します。
     * 
     * @param canvas 対象Canvas
     * @return バッファBitmap
     */
    public Bitmap getBitmap(Canvas canvas) {
        // Uses the same reference matching as updateDrawMode; any canvas other than forward or
        // back yields the preview bitmap, which may be null.
        Bitmap value = null;
        if (canvas == mForwardCanvas) {
            value = mForwardBitmap;
        } else if (canvas == mBackCanvas) {
            value = mBackBitmap;
        } else {
            // プレビューバッファ
            value = mPreviewBitmap;
        }
        return value;
    }

    /**
     * 検索結果矩形描画情報を設定します。
     * 
     * @param srrInfo 検索結果矩形描画情報
     */
    public void setSearchResultRect(SearchResultRectInfo srrInfo) {
        // Replaces the previous hits and turns the display on; completed then paints them once on
        // the next forward or preview pass.
        mSearchResultRectArray.clear();
        for (SearchResultRectData data : srrInfo.getHitRectList()) {
            mSearchResultRectArray.add(data.getRect());
        }
        mIsSearchResultRectDisp = true;
    }

    /**
     * 検索結果矩形描画のON/OFFを設定します。
     * 
     * @param disp true:表示/false:非表示
     */
    public void setSearchResultRectDisp(boolean disp) {
        // Setting true without new rectangles redraws the last list; completed sets it back to
        // false after a forward or preview pass.
        mIsSearchResultRectDisp = disp;

    }

    /**
     * 戻りバッファキャンバス取得。
     * 
     * @return 戻りバッファキャンバス
     */
    public Canvas getBackCanvas() {
        // Null until getForwardCanvas has created the buffers.
        return mBackCanvas;
    }

    /**
     * 先読みバッファキャンバス取得。
     * 
     * @return 先読みバッファキャンバス
     */
    public Canvas getForwardCanvas() {
        // Unlike the overload with arguments, this never creates the buffers.
        return mForwardCanvas;
    }

    /**
     * BookKindを取得します。
     * <p>
     * 現在開いているコンテンツのMIMEタイプから種類を判定します。
     * 
     * @param contentsPath
     * @return BookKind
     */
    public int getBookKind(String contentsPath) {
        // The kind comes from the open content's MIME type: the four listed XMDF-family types give
        // BV_BK_XMDF, the two listed text-style types give BV_BK_PLAINTEXT, and any other value
        // gives BV_BK_NONE.
        int bookKind = BV_BK_NONE;

        String mimeType = ContentsManager.getInstance().getMimeType();

        if ("application/x-sharp-xmdf-dict".equals(mimeType) || "application/x-sharp-xmdf-litera-dict".equals(mimeType)
                || "application/x-sharp-xmdf".equals(mimeType) || "application/x-sharp-neo-xmdf".equals(mimeType)) {
            // dxf ,xmdf
            bookKind = BV_BK_XMDF;
        } else if ("application/x-zaurus-zbk".equals(mimeType) || "text/plain".equals(mimeType)) {
            // zbk , plaintext
            bookKind = BV_BK_PLAINTEXT;
        }

        return bookKind;
    }

    /**
     * 描画イベントリスナー。
     * 
     */
    public interface XMDFDrawListener {

        /**
         * 戻りバッファ描画中かの判定。
         * 
         * @return true:戻りバッファ描画中 false:先読みバッファ描写中
         */
        public boolean isBackDrawing();

        /**
         * プレーンテキストかの判定。
         * 
         * @return true:プレーンテキスト false:それ以外
         */
        public boolean isPlainText();

        /**
         * Lvfを開いているかフラグ取得。
         * 
         * @return true:Lvfファイルをオープンしている false:オープンしていない
         */
        public boolean isLvfOpened();

        /**
         * ビットマップフィルタ処理の要否。
         * 
         * @return true:ビットマップフィルターを使用する false:使用しない
         */
        public boolean isNeedBitmapFilter();

        /**
         * 描画重み付け取得。
         * 
         * @return 描画重み付け
         */
        public int getBlockWeitht();

        /**
         * 検索結果矩形の描画後に呼び出される。
         */
        public void onBigHitDraw();

        /**
         * ViewFollowの描画が終了すると呼び出される。 描画後処理イベント。
         * 
         * @param completedCode
         * @param doSkipChars
         * @param noBlank
         * @param centering2
         */
        public void postXmdfDraw(int completedCode, boolean doSkipChars, boolean noBlank, boolean centering2);
    }

    /**
     * プレビュー描画完了リスナー。
     * 
     */
    public interface XmdfDrawPreviewListener {
        /**
         * Receives mPreviewBitmap after the label pass; getPreviewCanvas reuses the same bitmap
         * for later previews of equal size.
         */
        public void completed(Bitmap previewBitmap);
    }
}
