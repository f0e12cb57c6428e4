/*
 * Drives the XMDF engine on a fixed 100 by 200 view that is never shown. checkLimit opens a
 * content session and builds the engine and a draw view only to ask for limit information. It then
 * tears everything down and closes the session. openBook builds the same engine and view, prepares
 * default font settings, derives the archive path from the content type and the view id row, and
 * opens the book. The returned book stays held until close releases it and the engine.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import android.content.Context;
import android.graphics.Rect;
import android.widget.FrameLayout;

import java.io.File;

import jp.co.welrirel.android.xmdf.FontInfo;
import jp.co.welrirel.android.xmdf.FontInfoManager;
import jp.co.welrirel.android.xmdf.LtxCharPitchDataInfo;
import jp.co.welrirel.android.xmdf.LtxLinePitchDataInfo;
import jp.co.welrirel.android.xmdf.LtxLinePitchSizeInfo;
import jp.co.welrirel.android.xmdf.XmdfException;
import jp.co.welrirel.android.xmdf.app.XmdfAppManager;
import jp.co.welrirel.android.xmdf.app.XmdfUIBase;
import jp.co.welrirel.android.xmdf.app.view.XmdfDrawView;
import jp.co.welrirel.bsfw.cmc.manager.CmcSession;
import jp.co.welrirel.util.logger.AppLogger;
import jp.co.welrirel.xmdf.xmdfng.DeviceCompat;
import jp.co.welrirel.xmdf.xmdfng.db.ViewerDatabase;
import jp.co.welrirel.xmdf.xmdfng.db.dao.Daotbl_viewid;

public class SimpleFenroLor {

    private XmdfUIBase book = null;
    private XmdfDrawView draw = null;
    private Context context;
    /**
     * Fixed size of the offscreen draw view and of the rectangle the book is laid out in.
     */
    private final int viewWidth = 100;
    private final int viewHeight = 200;

    /**
     * コンストラクタ.
     *
     * @param context contextオブジェクト
     */
    public SimpleFenroLor(Context context) {
        this.context = context;
    }

    /**
     * フォント情報の初期化.
     */
    private void originInitialize(FontInfo fontInfo) {
        // The size computed from a base of 24 is stored both as the char size index, cast to a
        // byte, and as the base font size.
        int fontSize = (int) FontInfoManager.getSizeFromBaseFontSize(context, 24);

        fontInfo.setCharSizeIndex((byte) fontSize);
        fontInfo.setBaseFontSize(fontSize);

        // 一行の文字ピッチ幅を取得
        LtxCharPitchDataInfo charData = new LtxCharPitchDataInfo(new int[] { 0 }, 0);
        // 改行ピッチを取得
        LtxLinePitchSizeInfo sizeInfo =
            new LtxLinePitchSizeInfo(0, 0, 130, 250);
        LtxLinePitchDataInfo charInfo =
            new LtxLinePitchDataInfo(new LtxLinePitchSizeInfo[] { sizeInfo }, 0, 25, 25);
        fontInfo.setLtxCharPitchDataInfo(charData);
        fontInfo.setLtxLinePitchDataInfo(charInfo);

        // 拡大率
        if (ViewerDatabase.getInstance().getMagnifyMode() == 0) {
            // 標準
            fontInfo.setMagnifyRate(100);
        } else if (ViewerDatabase.getInstance().getMagnifyMode() == 1) {
            fontInfo.setMagnifyRate(200);
        }

        // ルビ設定
        fontInfo.setRubyFlag(ViewerDatabase.getInstance().getRubyFlag());
        // 太字
        fontInfo.setBoldFlag(false);
        fontInfo.setDispFlowTitleFlag(0);
        // 縦書き/横書きを設定
        fontInfo.setDirection(false);
        // 背景色を白に設定
        fontInfo.setBackgroundColor(0xffffff);
        // 文字色を黒に設定
        fontInfo.setForegroundColor(0x000000);
        // リンク色を青に設定
        fontInfo.setLinkColor(0x0000ff);
    }

    /**
     * Viewerを閉じる.
     */
    public void close() {
        // Does nothing unless openBook left a book open. The book is closed before its objects are
        // destroyed, and the engine-wide state goes last.
        if (book != null) {
            book.bookClose();
            draw = null;
            book.destroyAll();
            book = null;

            XmdfAppManager.destroyAll();
        }
    }

    /**
     * コンテンツ判定を行う.
     *
     * @param context コンテキスト
     * @param contentId コンテンツID
     *
     * @return コンテンツ判定結果
     */
    public int checkLimit(Context context, String contentId) {
        CmcSession session = new CmcSession(context.getContentResolver());
        int openResult = session.open(contentId, DeviceCompat.getModelLimitIndex(context));
        // A negative open result is returned as it is, before the engine is touched.
        if (openResult < 0) {
            AppLogger.logWarn("[SimpleBook] cmc open error:" + openResult);
            return openResult;
        }

        int openMode = ViewerUtils.disp_state;

        XmdfAppManager.initializeAll(0x400000, DeviceCompat.getModelLimitIndex(this.context));

        draw = new XmdfDrawView(this.context);
        draw.setFocusable(true);
        draw.setFocusableInTouchMode(true);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(viewWidth, viewHeight);
        draw.setLayoutParams(params);
        book = new XmdfUIBase(draw, null);
        book.initializeXmdfCore();

        // The engine built just above exists only for this query and is destroyed right after it,
        // so checkLimit leaves book and draw null and close has nothing to release.
        int limitInfoResult = book.haveLimitInfo(contentId, session.getLength());

        draw = null;
        book.destroyAll();
        book = null;

        XmdfAppManager.destroyAll();

        session.close();

        return limitInfoResult;
    }

    /**
     * ブックを開く.
     * 
     * @param bookMarkId ブックマークID
     * @param type コンテントタイプ
     * @param dir コンテントの格納ディレクトリ
     * @param viewId viewIdテーブルデータ
     * @param cmc cmcセッション
     * @return 開いたブック
     * @throws XmdfException Xmdf例外 
     */
    public XmdfUIBase openBook(String bookMarkId, int type, String dir, Daotbl_viewid viewId, CmcSession cmc) 
            throws IllegalArgumentException, IllegalStateException, SecurityException, RuntimeException, XmdfException {
        int openMode = ViewerUtils.disp_state;

        XmdfAppManager.initializeAll(0x400000, DeviceCompat.getModelLimitIndex(context));
        
        draw = new XmdfDrawView(context);
        draw.setFocusable(true);
        draw.setFocusableInTouchMode(true);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(viewWidth, viewHeight);
        draw.setLayoutParams(params);
        book = new XmdfUIBase(draw, null);
        book.initializeXmdfCore();

        // フォントサイズの処理
        FontInfo fontInfo = new FontInfo();
        originInitialize(fontInfo);

        String heap;

        // tblViewIdから対応暗号方式を取得
        String conType = viewId.getCOLV_version();

        if (conType == null) {
            conType = "bvf_flow:3.00D";
        }

        // The path is a file name and a version joined by "?". For type 2 it is
        // dir/BigImage.db?kvf:1.10, whatever the row holds. For any other type it is dir/bvmrf.bvf
        // followed by the row's version; for example, dir "/c" with no recorded version gives
        // "/c/bvmrf.bvf?bvf_flow:3.00D".
        if (type == 2) {
            heap = dir + File.separator + "BigImage.db";
        } else {
            heap = dir + File.separator + "bvmrf.bvf";
        }

        if (type == 2) {
            heap += "?kvf:1.10";  //画像は固定
        } else {
            heap += "?" + conType;
        }

        // The path is registered with the session's length before bookOpen opens that same path.
        book.setArchiveHeap(cmc.getLength(), heap);

        Rect viewRect = new Rect(0, 0, viewWidth, viewHeight);
        book.bookOpen(bookMarkId, null, heap, null, fontInfo, viewRect, 0, 0);

        return book;
    }
}
