/*
 * Holds the latest reading-position state pushed by the viewer engine through updateIndicator()
 * and exposes it through getters. Each update overwrites every stored value, rebuilds or clears
 * the page layout rectangle, and then notifies the registered IndicatorUpdateListener, so the
 * listener reads a complete set of new values. Until the first update the getters return zero,
 * false or null. Two helpers sit beside the state: a bit test for the page-turn status and a
 * conversion of page background colors to ARGB values with alpha set.
 */
package jp.co.welrirel.android.xmdf.depend;

import android.graphics.Rect;

import app.viewer.IndicatorUpdateListener;

import jp.co.welrirel.android.xmdf.IndicatorEventListener;

/**
 * インジゲータ情報変更のリスナー
 *
 */
public class IndicatorListenerImpl implements IndicatorEventListener {

    /**
     * Background value meaning no color was set; convBgColor() maps it to a fixed color whose
     * alpha is 0xFE rather than 0xFF.
     */
    public  final static int BG_COLOR_NULL = 0x00E0E0E0;    // 背景色：未設定
    public  final static int BG_COLOR_NOTNULL = 0x01000000; // 背景色：未設定以外
    private boolean mIsSpread           = false;            // ビューワー上での表示フラグ
    private long	mPercent;								// 現在読んでいる最中のページの、ファイル全体に対する割合(%)
    private long	mCurCellIdx;							// 現在読んでいるページのCellのインデックス
    private long	mAllCellNum;							// ほんの総Cell数
    private int		mTurnPageStatus;						// ページ送り可能ステータス
    private int		mBorderStatus;							// 見開きの境界の位置
    private short	mPrevFlowKind;							// 前ページがどのジャンルなのか取得できる
    private short	mNextFlowKind;							// 次ページがどのジャンルなのか取得できる
    private int		mCurrentBgColor         = 0;			// 現在ページの背景色
    private int		mCurrentPageExpress     = 0;			// 現在ページの推奨表示
    private int		mCurrentPageLinkViewID  = 0;			// 現在ページのリンク先ViewID
    private String	mCurrentPageLink        = null;			// 現在ページのリンク先URL
    private int		mPairBgColor            = 0;			// 対ページの背景色
    private int		mPairPageExpress        = 0;			// 対ページの推奨表示
    private int		mPairPageLinkViewID     = 0;			// 対ページのリンク先ViewID
    private String	mPairPageLink           = null;			// 対ページのリンク先URL
    /**
     * Built from left, top, width and height in updateIndicator(); null when the last update had a
     * non-positive width or height.
     */
    private Rect	mLayoutInfoRect         = null;			// 版面の矩形

    private boolean mEnableMoveUp           = false;        // Y軸方向への上移動フラグ
    private boolean mEnableMoveDown         = false;        // Y軸方向への下移動フラグ
    private boolean mEnableMoveRight        = false;        // X軸方向への右移動フラグ
    private boolean mEnableMoveLeft         = false;        // X軸方向への左移動フラグ

    /**
     * Listener
     */
    private IndicatorUpdateListener _updateIndicatorListener = null;

    /**
     * コンストラクタ
     */
    public IndicatorListenerImpl(){
        // 生成時、数値処理変数及び文字列処理変数初期化
        mPercent                = 0l;							// 現在読んでいる最中のページの、ファイル全体に対する割合(%)
        // Resets to the same values as the field initializers; the movement flags keep their
        // default false.
        mCurCellIdx             = 0l;							// 現在読んでいるページのCellのインデックス
        mAllCellNum             = 0l;							// ほんの総Cell数
        mTurnPageStatus         = 0;							// ページ送り可能ステータス
        mBorderStatus           = 0;							// 見開きの境界の位置
        mPrevFlowKind           = 0;							// 前ページがどのジャンルなのか取得できる
        mNextFlowKind           = 0;							// 次ページがどのジャンルなのか取得できる
        mIsSpread               = false;						// ビューワー上での表示フラグ
        mCurrentBgColor         = 0;							// 現在ページの背景色
        mCurrentPageExpress     = 0;							// 現在ページの推奨表示
        mCurrentPageLinkViewID  = 0;							// 現在ページのリンク先ViewID
        mCurrentPageLink        = null;							// 現在ページのリンク先URL
        mPairBgColor            = 0;							// 対ページの背景色
        mPairPageExpress        = 0;							// 対ページの推奨表示
        mPairPageLinkViewID     = 0;							// 対ページのリンク先ViewID
        mPairPageLink           = null;							// 対ページのリンク先URL
        mLayoutInfoRect         = null;							// 版面の矩形
    }

    /**
     * 見開き表示しているかどうかを取得する
     * @return 見開き表示時 true
     *         単ページ表示時 false
     */
    public boolean isSpread()
    {
        return mIsSpread;
    }

    /**
     * 現在読んでいる最中のページの、ファイル全体に対する割合(%)を取得する
     * @return ファイル全体に対する割合(%)
     */
    public long getPercent()
    {
        // Getters return values unchanged from the last updateIndicator() call; only the layout
        // rectangle is derived.
        return mPercent;
    }

    /**
     * 現在読んでいるページのCellのインデックスを取得する
     * @return 現在読んでいるページのCellのインデックス
     */
    public long getCurrentCellNum()
    {
        // Returns the value received as curCellNum in the last update.
        return mCurCellIdx;
    }

    /**
     * ほんの総Cell数を取得する
     * @return ほんの総Cell数
     */
    public long getAllCellNum()
    {
        return mAllCellNum;
    }

    /**
     * ページ送り可能ステータスを取得する
     * @param option 有効判定するステータス
     * @return 有効(true),無効(false)
     */
    public boolean getIsEnableTurnPage(int option)
    {
        // True only when every bit of option is set in the stored status; see getIsEnableStatus().
        return getIsEnableStatus(mTurnPageStatus, option);
    }

    /**
     * 見開きの境界の位置を取得する
     * @return 見開きの境界の位置
     */
    public int getBorderStatus()
    {
        return mBorderStatus;
    }

    /**
     * 前ページがどのジャンルなのか取得できる
     * @return 前ページのジャンル
     */
    public int getPrevFlowKind()
    {
        // Stored as a short and widened to int on return.
        return mPrevFlowKind;
    }

    /**
     * 次ページがどのジャンルなのか取得できる
     * @return 次ページのジャンル
     */
    public int getNextFlowKind()
    {
        return mNextFlowKind;
    }

    /**
     * 現在ページの背景色を取得する
     * @return 現在ページの背景色
     */
    public int getCurrentBgColor()
    {
        return mCurrentBgColor;
    }

    /**
     * 現在ページの推奨表示を取得する
     * @return 現在ページの推奨表示
     */
    public int getCurrentPageExpress()
    {
        return mCurrentPageExpress;
    }

    /**
     * 現在ページのリンク先ViewIDを取得する
     * @return 現在ページのリンク先ViewID
     */
    public int getCurrentPageLinkViewID()
    {
        return mCurrentPageLinkViewID;
    }

    /**
     * 現在ページのリンク先URLを取得する
     * @return 現在ページのリンク先URL
     */
    public String getCurrentPageLink()
    {
        return mCurrentPageLink;
    }

    /**
     * 対ページの背景色を取得する
     * @return 対ページの背景色
     */
    public int getPairBgColor()
    {
        return mPairBgColor;
    }

    /**
     * 対ページの推奨表示を取得する
     * @return 対ページの推奨表示
     */
    public int getPairPageExpress()
    {
        return mPairPageExpress;
    }

    /**
     * 対ページのリンク先ViewIDを取得する
     * @return 対ページのリンク先ViewID
     */
    public int getPairPageLinkViewID()
    {
        return mPairPageLinkViewID;
    }

    /**
     * 対ページのリンク先URLを取得する
     * @return 対ページのリンク先URL
     */
    public String getPairPageLink()
    {
        return mPairPageLink;
    }

    /**
     * 版面の矩形を取得する
     * @return 版面の矩形
     */
    public Rect getLayoutInfoRect()
    {
        // Returns the stored Rect itself, which the next update with a positive size overwrites in
        // place, so a caller that keeps it sees later values.
        return mLayoutInfoRect;
    }

    /**
     * Y軸方向への上移動可・不可を取得する。
     * @return 上移動可不可(true：上移動できる、false：上移動できない)
     */
    public boolean getEnableMoveUp(){
        return mEnableMoveUp;
    }

    /**
     * Y軸方向への下移動可・不可を取得する。
     * @return 下移動可不可(true：下移動できる、false：下移動できない)
     */
    public boolean getEnableMoveDown(){
        return mEnableMoveDown;
    }

    /**
     * X軸方向への右移動可・不可を取得する。
     * @return 右移動可不可(true：右移動できる、false：右移動できない)
     */
    public boolean getEnableMoveRight(){
        return mEnableMoveRight;
    }

    /**
     * X軸方向への左移動可・不可を取得する。
     * @return 左移動可不可(true：左移動できる、false：左移動できない)
     */
    public boolean getEnableMoveLeft(){
        return mEnableMoveLeft;
    }

    /**
     * インジゲータ更新通知のリスナーを設定する
     */
    public void setUpdateIndicatorListener( IndicatorUpdateListener listener ){
        // Only one listener is kept; setting another replaces it, and null stops notifications.
        _updateIndicatorListener = listener;
    }

    /**
     * インジゲータの状態を更新する.
     */
    @Override
    public void updateIndicator(long percent, long curCellNum,
                                long allCellNum, int turnPageStatus,
                                int borderStatus, short prevFlowKind,
                                short nextFlowKind, int curLeft,
                                int curTop, int curWidth, int curHeight,
                                boolean isSpread, int curRGB,
                                int curExpression, int curLinkViewId,
                                String curLinkURL, int pairRGB,
                                int pairExpression, int pairLinkViewId,
                                String pairLinkURL, boolean upFlg,
                                boolean downFlg, boolean rightFlg,
                                boolean leftFlg) {
        // Every field is overwritten as given, including link strings that may be null and the
        // movement flags below, so nothing from a previous page survives.
        mPercent                = percent;							// 現在読んでいる最中のページの、ファイル全体に対する割合(%)
        mCurCellIdx             = curCellNum;						// 現在読んでいるページのCellのインデックス
        mAllCellNum             = allCellNum;						// ほんの総Cell数
        mTurnPageStatus         = turnPageStatus;					// ページ送り可能ステータス
        mBorderStatus           = borderStatus;						// 見開きの境界の位置
        mPrevFlowKind           = prevFlowKind;						// 前ページがどのジャンルなのか取得できる
        mNextFlowKind           = nextFlowKind;						// 次ページがどのジャンルなのか取得できる
        mIsSpread               = isSpread;							// ビューワー上での表示フラグ
        mCurrentBgColor         = curRGB;							// 現在ページの背景色
        mCurrentPageExpress     = curExpression;					// 現在ページの推奨表示
        mCurrentPageLinkViewID  = curLinkViewId;					// 現在ページのリンク先ViewID
        mCurrentPageLink        = curLinkURL;						// 現在ページのリンク先URL
        mPairBgColor            = pairRGB;							// 対ページの背景色
        mPairPageExpress        = pairExpression;					// 対ページの推奨表示
        mPairPageLinkViewID     = pairLinkViewId;					// 対ページのリンク先ViewID
        mPairPageLink           = pairLinkURL;						// 対ページのリンク先URL
        // Both sizes must be positive to keep a rectangle. Example: left 10, top 20, width 300,
        // height 400 gives Rect(10, 20, 310, 420); width 0 sets it to null.
        if((curWidth > 0) && (curHeight > 0))
        {
            // The Rect is created once and reused by later updates until a non-positive size drops
            // it.
            if(mLayoutInfoRect == null)
            {
                mLayoutInfoRect = new Rect();
            }
            mLayoutInfoRect.set(curLeft, curTop, curLeft + curWidth, curTop + curHeight);
        }
        else
        {
            mLayoutInfoRect = null;
        }

        //上下左右への移動判定フラグ
        mEnableMoveUp           = upFlg;
        mEnableMoveDown         = downFlg;
        mEnableMoveRight        = rightFlg;
        mEnableMoveLeft         = leftFlg;

        // Notified last, after every field is written, so values read in the callback all belong
        // to this update.
        if( _updateIndicatorListener !=null ){
            _updateIndicatorListener.onIndicatorUpdated();
        }
    }

    /**
     * 指定されたステータスの指定されたステータスフラグの有無を調べる
     * @param status ステータス
     * @param option ステータスオプション
     * @return 指定されたステータスフラグの有無(true/false)
     */
    private static boolean getIsEnableStatus(int status, int option)
    {
        // Example: status 0x6 with option 0x2 gives true, with option 0xA gives false because bit
        // 0x8 is missing; option 0 always gives true.
        return((status & option) == option) ? true : false;
    }

    /**
     * 背景色のARGB変換
     * @param bgColor 変換前の背景色
     * @return int
     */
    public int convBgColor(int bgColor)
    {
        // Example: 0x00123456 becomes 0xFF123456, and 0x80123456 also becomes 0xFF123456, since
        // the OR replaces any alpha.
        int convColor = bgColor;

        // Only the exact value 0x00E0E0E0 takes this branch; the same color with any nonzero top
        // byte is treated as set.
        if(bgColor == BG_COLOR_NULL)
        {
            // The 0xFE alpha keeps the unset case apart from a set color, which always ends with
            // alpha 0xFF.
            convColor = 0xFEE0E0E0;
        }else
        {
            // 背景色：ALPHA値を立てて返す
            convColor = bgColor | 0xFF000000;
        }

        return convColor;
    }
}
