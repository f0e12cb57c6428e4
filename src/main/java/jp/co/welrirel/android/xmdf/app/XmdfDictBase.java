/*
 * Wraps a SearchListView to open one dictionary file or file:group, run word searches over it and
 * optionally drive a preview pane. Every constructor stores the context and calls initialize,
 * which sets up XmdfAppManager and the list view; when a preview view is given, it also wires in
 * an XmdfDraw, an image decoder and a timer, and uses display flag 255 instead of 202.
 * initializeSearch configures the list view before searching, and the multi-file searchAll repeats
 * it for every group while a shared budget of 150 results lasts. A size change of the preview
 * tears the list view down, rebuilds it and jumps back to the remembered bookmark.
 */
package jp.co.welrirel.android.xmdf.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import jp.co.welrirel.android.xmdf.BookMark;
import jp.co.welrirel.android.xmdf.FontInfo;
import jp.co.welrirel.android.xmdf.SearchAllListInfo;
import jp.co.welrirel.android.xmdf.SearchListView;
import jp.co.welrirel.android.xmdf.SimpleBookInfo;
import jp.co.welrirel.android.xmdf.app.view.XmdfDrawView;
import jp.co.welrirel.android.xmdf.app.view.XmdfSurface;
import jp.co.welrirel.android.xmdf.depend.XmdfDraw;
import jp.co.welrirel.android.xmdf.depend.XmdfImageDecoder;
import jp.co.welrirel.android.xmdf.depend.XmdfTimer;
import jp.co.welrirel.xmdf.xmdfng.DeviceCompat;

/**
 * 辞書表示のベースクラス
 *
 */
public class XmdfDictBase {
	/** デフォルトで1度に取得する結果の最大数を示す定数 */
	public static final int RESULT_COUNT = 150;
	/** ヒープサイズ */
	public static final int HEAP_SIZE = 2 * 1024 * 1024;
	/** 辞書展開時の辞書数 */
	private static final int CONTENTS_COUNT = 1;

	/*** XmdfDrawView */
	private XmdfDrawView mXmdfPreviewDrawView = null;
	/** Handler */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/** SearchListView */
	private SearchListView mSearchListView = null;
	/** 例外発生通知用コールバック */
	private XmdfUIBase.OnXmdfExceptionListener mOnXmdfExceptionListener = null;
	/** ヒープ不足発生通知用コールバック */
	private XmdfUIBase.OnOutOfMemoryErrorListener mOnOutOfMemoryErrorListener = null;
	/** XmdfDraw */
	private XmdfDraw mXmdfDraw = null;
	/** 展開中の辞書ファイル名 */
	private String mDictionaryFile = null;
	/** 表示フォント */
	private FontInfo mFontInfo = null;
	/** プレビュー表示フォント */
	private FontInfo mPreviewFontInfo = null;
	/** 表示設定フラグ */
	private long mFlag = FLAG_NO_PREVIEW;
	/** 表示領域のRect */
	private Rect mWinRect = null;
	/** Context */
	private Context mContext = null;
	/** プレビュー中のブックマーク */
	private BookMark mPreviewBookMark = null;
	/** プレビューありの場合の表示設定フラグ */
	private static long FLAG_EXISTS_PREVIEW = 255L;
	/** プレビューなしの場合の表示設定フラグ */
	private static long FLAG_NO_PREVIEW = 202L;

	/**
	 * コンストラクタ
	 * @param contexts
	 * @param oXmdfExceptionListeners
	 * @param oOutOfMemoryErrorListeners
	 */
	public XmdfDictBase(Context contexts,
			XmdfUIBase.OnXmdfExceptionListener oXmdfExceptionListeners,
			XmdfUIBase.OnOutOfMemoryErrorListener oOutOfMemoryErrorListeners) {
		// mContext must be set before initialize, because initialize reads it to get the
		// device-model index.
		mContext = contexts;
		initialize(null, oXmdfExceptionListeners,oOutOfMemoryErrorListeners);
	}

	/**
	 * コンストラクタ
	 * @param context
	 * @param xmdfDrawPreviewView
	 */
	public XmdfDictBase(Context context, XmdfDrawView xmdfDrawPreviewView) {
		mContext = context;
		initialize(xmdfDrawPreviewView, null, null);
	}

	/**
	 * コンストラクタ
	 * @param context
	 * @param xmdfDrawPreviewView
	 * @param oXmdfExceptionListeners
	 */
	public XmdfDictBase(Context context, XmdfDrawView xmdfDrawPreviewView,
			XmdfUIBase.OnXmdfExceptionListener oXmdfExceptionListeners) {
		mContext = context;
		initialize(xmdfDrawPreviewView, oXmdfExceptionListeners, null);
	}

	/**
	 * コンストラクタ
	 * @param context
	 * @param xmdfDrawPreviewView
	 * @param oXmdfExceptionListeners
	 * @param oOutOfMemoryErrorListeners
	 */
	public XmdfDictBase(Context context, XmdfDrawView xmdfDrawPreviewView,
			XmdfUIBase.OnXmdfExceptionListener oXmdfExceptionListeners,
			XmdfUIBase.OnOutOfMemoryErrorListener oOutOfMemoryErrorListeners) {
		mContext = context;
		initialize(xmdfDrawPreviewView, oXmdfExceptionListeners,oOutOfMemoryErrorListeners);
	}

	/**
	 * 初期処理
	 * @param xmdfDrawPreviewView
	 * @param oXmdfExceptionListeners
	 * @param oOutOfMemoryErrorListeners
	 */
	private void initialize(XmdfDrawView xmdfDrawPreviewView,
			XmdfUIBase.OnXmdfExceptionListener oXmdfExceptionListeners,
			XmdfUIBase.OnOutOfMemoryErrorListener oOutOfMemoryErrorListeners) {
		mXmdfPreviewDrawView = xmdfDrawPreviewView;
		mOnXmdfExceptionListener = oXmdfExceptionListeners;
		mOnOutOfMemoryErrorListener = oOutOfMemoryErrorListeners;

		// Initializes the shared app manager with 4 * 1024 * 1024 = 4194304 and the model index
		// derived from mContext; releaseSearchListView and the size-change listener undo this with
		// destroyAll.
		XmdfAppManager.initializeAll(4 * 1024 * 1024, DeviceCompat.getModelLimitIndex(mContext));
		mSearchListView = new SearchListView();

		// プレビュー用
		if (mXmdfPreviewDrawView != null) {
			// XmdfDrawの生成
			mXmdfDraw = new XmdfDraw(mXmdfPreviewDrawView, mHandler, mOnXmdfExceptionListener, mOnOutOfMemoryErrorListener);
			// Preview wiring only happens here, so mXmdfDraw stays null without a preview view,
			// and later code uses that null to skip the preview canvas.
			mSearchListView.setImageUpdateListener(mXmdfDraw);

			// サイズ変更リスナの設定
			mXmdfPreviewDrawView.setOnSizeChangedListener(mOnScrollLayoutSizeChangedListener);
			// SearchListViewにXmdfDrawをセット
			mSearchListView.setDrawClass(mXmdfDraw);
			// SearchListViewにXmdfImageDecoderをセット
			mSearchListView.setXmdfImageDecoder(new XmdfImageDecoder(mHandler, mOnXmdfExceptionListener));
			// SearchListViewにXmdfTimerをセット
			mSearchListView.setXmdfTimer(new XmdfTimer(mHandler, mOnXmdfExceptionListener));
			// Runs after the draw class, decoder and timer are all set on the list view.
			mSearchListView.setActiveObject();

			mFlag = FLAG_EXISTS_PREVIEW;
		} else {
			mFlag = FLAG_NO_PREVIEW;
		}
	}

	/**
	 * 辞書を閉じる
	 */
	public void closeBooks() {
		if (mSearchListView != null) {
			mSearchListView.closeBooks();
		}
	}

	/**
	 * 指定位置のブックマークを取得します。
	 * @return 結果（未初期化の場合は-1）
	 */
	public int getBookMark(int blockNos, int charIds, String fileNames) {
		// -1 is returned only when no list view exists, for example after releaseSearchListView.
		int result = -1;

		if (mSearchListView != null) {
			result = mSearchListView.getBookMark(blockNos, charIds, fileNames);
		}

		return result;
	}

	/**
	 * 指定した辞書ファイルのグループ数を返します。
	 * @return (int)グループ数
	 */
	public int getGroupNum(String fileName) {
		int numOfGroup = 0;

		if (mSearchListView != null) {
			numOfGroup = getGroupNum(mSearchListView, fileName);
		}

		return numOfGroup;
	}

	/**
	 * 指定したヘルプまでのブックマークを取得します。
	 *
	 * @param aDictionaryId 辞書ファイル名
	 * @return ブックマーク
	 */
	public BookMark getHelpBookMark(String aDictionaryId) {
		BookMark ret = null;
		// Yields null when the list view is absent, in which case no bookmark is built; otherwise
		// the bookmark gets the flow ID of page 0 and nothing else.
		SimpleBookInfo aSimpleBookInfo = getSimpleBookInfo(aDictionaryId);

		if (aSimpleBookInfo != null) {
			ret = new BookMark();
			ret.setFlowID(aSimpleBookInfo.getPageID((short) 0));
		}

		return ret;
	}

	/**
	 * このクラスが保持している指定した名前を持つファイルオブジェクトの情報を返します。
	 *
	 * @param fileNames 辞書ファイル名
	 * @return SimpleBookInfo
	 */
	public SimpleBookInfo getSimpleBookInfo(String fileNames) {
		SimpleBookInfo info = null;
		if (mSearchListView != null) {
			info = mSearchListView.getSimpleBookInfo(fileNames);
		}
		return info;
	}

	/**
	 * 指定したグループ番号のテーブルの目次名を返します。取得できない場合は null を返します
	 *
	 * @param fileName ファイル名
	 * @param groupNum グループ番号
	 * @return テーブルの目次名
	 */
	public String getTableName(String fileName, int groupNum) {
		String ret = null;

		if (mSearchListView != null) {
			ret = getTableName(mSearchListView, fileName, groupNum);
		}

		return ret;
	}

	/**
	 * 検索表示の設定を行います.
	 *
	 * @param aFileName ファイル名
	 * @param aDisplayFont 表示フォントデータ
	 * @param aPreviewFont プレビュー表示フォントデータ
	 * @param aResultCount １度に表示する結果の最大数
	 * @param aFirstFlag false の場合、表示設定フラグの最下位ビットを落とす
	 */
	public void initializeSearch(String aFileName,
			FontInfo aDisplayFont,
			FontInfo aPreviewFont, int aResultCount, boolean aFirstFlag) {
		// Starts from the flag chosen by initialize; for example, 255 with aFirstFlag false
		// becomes 254, while 202 stays 202 because its lowest bit is already clear.
		long aDispSettingOptions = mFlag;
		Canvas aPreviewCanvas = null;
		// Re-creates the list view lazily after releaseSearchListView or a size-change teardown,
		// reusing the stored preview view and listeners.
		if (mSearchListView == null) {
			initialize(mXmdfPreviewDrawView, mOnXmdfExceptionListener, mOnOutOfMemoryErrorListener);
		}

		if (mXmdfDraw != null) {
			// プレビュー枠用Canvas
			aPreviewCanvas = mXmdfDraw.getForwardCanvas(true,null);
			// The window rect matches the preview canvas size; without a preview, the canvas stays
			// null and mWinRect keeps its earlier value, which is null if never set.
			mWinRect = new Rect(0, 0, aPreviewCanvas.getWidth(), aPreviewCanvas.getHeight());
		}

		// フォント設定用に保持
		mFontInfo = aDisplayFont;
		// A null display or preview font is replaced by a default FontInfo, so the stored fonts
		// are never null when reused by the size-change rebuild.
		if (mFontInfo == null) {
			mFontInfo = new FontInfo();
		}
		mPreviewFontInfo = aPreviewFont;
		if (aPreviewFont == null) {
			mPreviewFontInfo = new FontInfo();
		}

		if (aFirstFlag == false) {
			aDispSettingOptions &= ~1L;
		}

		// The same rect is passed for both areas, and exactly one file name is given, matching
		// CONTENTS_COUNT of 1.
		mSearchListView.setSearchDisplaySetting(aDispSettingOptions,
				aPreviewCanvas,
				mWinRect,
				mWinRect,
				mFontInfo,
				mPreviewFontInfo,
				aResultCount,
				CONTENTS_COUNT,
				new String[] { aFileName },
				false
		);

		// Remembered so the size-change listener can reopen the same file or file:group.
		mDictionaryFile = aFileName;
	}

	/**
	 * XMDF検索の処理を行うクラスの初期化が正常に終了しているか確認する
	 */
	public boolean isInitialized() {
		return mSearchListView != null;
	}

	/**
	 * 指定したブックマーク位置へ移動します。
	 *
	 * @param mark ブックマーク
	 */
	public void jumpToBookMark(BookMark mark) {
		if (mSearchListView != null) {
			// Delegates to the list view's page controller; does nothing when uninitialized.
			mSearchListView.getPageController().jumpToBookMark(mark);
		}
	}

	/**
	 * リソースの解放を行う
	 */
	public void releaseSearchListView() {
		// プレビュー枠用リソース解放
		if (mXmdfPreviewDrawView != null) {
			// Release order: preview view, then the draw buffers, then the list view and the app
			// manager; afterwards isInitialized returns false until the next initializeSearch or
			// searchAll.
			mXmdfPreviewDrawView.releaseAll();
		}

		// プレビュー枠用リソース解放
		if (mXmdfDraw != null) {
			mXmdfDraw.releaseBitmap();
			mXmdfDraw.releaseMemory();
			mXmdfDraw = null;
		}

		if (mSearchListView != null) {
			mSearchListView.closeBooks();
			mSearchListView.destroy();
			mSearchListView = null;
			// Only torn down when a list view existed, pairing with the initializeAll done by
			// initialize.
			XmdfAppManager.destroyAll();
		}
	}

	/**
	 * 辞書構成フォルダ下の全テーブルに対して検索を行う.
	 * @param aSearchWord 検索ワード
	 * @param resuleCountPerReq 検索時に渡す値
	 * @return 結果リスト
	 */
	public SearchAllListInfo searchAll(String aSearchWord, int resuleCountPerReq) {
		SearchAllListInfo aSearchAllListInfo = null;
		if (mSearchListView != null) {
			// Searches whatever was set up by the last initializeSearch, using range flag 8192;
			// returns null if uninitialized.
			aSearchAllListInfo = mSearchListView.searchAll(false, 	//resetFlag
					aSearchWord,	// 検索キーワード
					0,
					0,
					0,
					resuleCountPerReq,
					8192,	// 範囲・分類フラグ
					true
			);
		}

		return aSearchAllListInfo;
	}

	/**
	 * 引数のブックマーク位置のプレビュー更新
	 *
	 * @param aBookMark  ブックマーク
	 */
	public void updatePreview(BookMark aBookMark) {
		// Cleared first so that a rejected call leaves no stale bookmark for the size-change
		// listener to jump back to.
		mPreviewBookMark = null; // 表示サイズが変わったときの自動反映用

		if (mXmdfPreviewDrawView != null && mSearchListView != null && aBookMark != null) {
			// メンバーに保持
			mPreviewBookMark = aBookMark;
			// 表示サイズが確定している場合のみ移動する
			int aWidth = mXmdfPreviewDrawView.getWidth();
			int aHeight = mXmdfPreviewDrawView.getHeight();

			// With a zero width or height, the jump is deferred: the saved mPreviewBookMark is
			// applied by the size-change listener once the view is laid out.
			if (aWidth != 0 && aHeight != 0) {
				// 指定位置に移動
				jumpToBookMark(aBookMark);
			}
		}
	}

	/**
	 * 引数のリストデータ位置のプレビュー更新
	 *
	 * @param groupIndex リストデータ
	 */
	public void updatePreview(GaijiListData groupIndex) {
		// Null list data gives a null bookmark, which only clears the remembered preview position.
		BookMark aBookMark = createBookMarkFromList(groupIndex);

		updatePreview(aBookMark);
	}

	/**
	 * 複数の辞書ファイルの全グループを検索し、結果のアダプタを作成する
	 *
	 * @param aContext Context
	 * @param aFileNameArray 辞書ファイル名の配列
	 * @param aDisplayFontInfo 表示フォント
	 * @param aPreviewFontInfo プレビュー表示フォント
	 * @param aSearchWord 検索ワード
	 * @param aIsDisplayTitle 目次名を表示するか
	 * @return 結果リスト（ヒットなしの場合は null）
	 */
	public GaijiListAdapter searchAll(Context aContext, String[] aFileNameArray, FontInfo aDisplayFontInfo,
			FontInfo aPreviewFontInfo, String aSearchWord, boolean aIsDisplayTitle) {
		GaijiListAdapter aGaijiListAdapter = null;

		// Returns null for a null array; otherwise the range flag is 8192 only when more than one
		// file is given and titles are off, else 32768.
		if (aFileNameArray == null) {
			return (aGaijiListAdapter);
		}

		// 辞書が複数の場合、目次名表示を行うか
		int aTargetWordRangeFlag;

		//ここでフラグを指定
		if(1 < aFileNameArray.length && aIsDisplayTitle == false)
			aTargetWordRangeFlag = 8192;
		else
			aTargetWordRangeFlag = 32768;

		// 未初期化の場合は初期化する
		if (mSearchListView == null) {
			initialize(mXmdfPreviewDrawView, mOnXmdfExceptionListener, mOnOutOfMemoryErrorListener);
		}

		int aGroupCnt = 0;
		// Shared result budget across all files and groups; for example, a first group with 100
		// hits leaves 50, the next group is asked for at most 50, and once rest reaches 0 both
		// loops stop.
		int rest = RESULT_COUNT;
		int aHitCountPerGroup = 0;

		// 展開する辞書単位で処理
		for (int i = 0; i < aFileNameArray.length &&  rest > 0; i++) {
			// Uses the instance overload, so the file must be known to the list view or the group
			// count is 0.
			aGroupCnt = getGroupNum(aFileNameArray[i]);

			// 辞書内、グループ分ループ
			for (int j = 0; j < aGroupCnt && rest > 0; j++) {

				// 展開辞書名:グループＩＤ で初期化
				initializeSearch((aFileNameArray[i] + ":" + String.valueOf(j)), // 展開辞書名:グループＩＤ
						aDisplayFontInfo,
						aPreviewFontInfo, rest, j==0);

				// The list view is non-null here because initialize ran above if needed, and
				// initializeSearch reinitializes if it was released.
				SearchAllListInfo aSearchAllListInfo = mSearchListView.searchAll(false, 	//resetFlag
						aSearchWord,	// 検索キーワード
						0,
						0,
						0,
						rest,
						aTargetWordRangeFlag,	// 範囲・分類フラグ
						true
				);

				// Groups with zero hits add nothing to the adapter, not even a title row.
				aHitCountPerGroup = aSearchAllListInfo.getHitCount();

				// 結果が0件のテーブルは除外
				if (aHitCountPerGroup != 0) {
					// The adapter is created on the first hit, so a null return means no group
					// produced any hits.
					if (aGaijiListAdapter == null) {

						// aDisplayFontInfo must be non-null once a hit occurs, because its char
						// size index is read directly here.
						aGaijiListAdapter = new GaijiListAdapter(aContext, mSearchListView, new String[]{}, aDisplayFontInfo.getCharSizeIndex(),
								null, null, null, mOnXmdfExceptionListener, mOnOutOfMemoryErrorListener);
					}
					if (aIsDisplayTitle){
						// The title row precedes that group's results and may be null when the
						// group index is out of range.
						String aTitleString = getTableName(mSearchListView, aFileNameArray[i], j);
						aGaijiListAdapter.addTitleItem(aTitleString,aFileNameArray[i], j);
					}

					// Each hit string is stored with the file name, flow ID, block number, group
					// index j and file index i.
					aGaijiListAdapter.setGaijiListData(getResultString(aSearchAllListInfo), aFileNameArray[i], aSearchAllListInfo.getFlowID(),aSearchAllListInfo.getBlockNo(), j,i);

					// 結果件数を修正
					rest -= aSearchAllListInfo.getHitCount();
				}
			}
		}
		return aGaijiListAdapter;
	}

	/**
	 * GaijiListDataからBookMarkを作成
	 * @param data
	 * @return BookMark
	 */
	public static BookMark createBookMarkFromList(GaijiListData data) {
		// Returns null for null data; the bookmark carries flow ID, block number and file name as
		// contents name, with no char ID set.
		BookMark bookMark = null;

		if (data != null) {
			bookMark = new BookMark();
			bookMark.setFlowID(data.getFlowID());
			bookMark.setBlockNo(data.getBlockNo());
			bookMark.setContentsName(data.getFileName());
		}

		return bookMark;
	}

	/**
	 * 検索結果から文字列リストを作成する
	 */
	public static String[] getResultString(SearchAllListInfo aSearchAllListInfo) {
		// Returns null both for null input and for zero hits, so callers cannot tell these cases
		// apart.
		if (aSearchAllListInfo != null) {
			int aHitCount = aSearchAllListInfo.getHitCount();
			if (aHitCount == 0) {
				return null;
			}

			String[] aStringArray = new String[aHitCount];
			for (int i = 0; i < aHitCount; i++) {
				// ヒットした結果文字列を取得する
				aStringArray[i] = aSearchAllListInfo.getHitDataResultString(i);
			}

			return aStringArray;
		}

		return null;
	}

	/**
	 * 全展開ファイル名に対するgetSearchAllFlagの設定結果を得る
	 *
	 * @param aSearchListView SearchListView
	 * @param aFilename ファイル名
	 * @return 全展開ファイル名に対するgetSearchAllFlagの設定結果
	 */
	public static boolean getSearchAllFlag(SearchListView aSearchListView, String aFilename) {
		boolean aFlag = false;

		// The book info is dereferenced directly, so the file must already be open in the list
		// view.
		SimpleBookInfo aSimpleBookInfo = aSearchListView.getSimpleBookInfo(aFilename);
		aFlag = aSimpleBookInfo.getSearchAllFlag();

		return aFlag;
	}

	/**
	 * 指定した辞書ファイルのグループ数を返します。
	 *
	 * @param aSearchListView SearchListView
	 * @param aFileName ファイル名
	 * @return グループ数
	 */
	public static int getGroupNum(SearchListView aSearchListView, String aFileName) {
		// Same precondition: the file must be open, or the book info lookup result is dereferenced
		// as is.
		return aSearchListView.getSimpleBookInfo(aFileName).getGroupNum();
	}

	/**
	 * 指定したグループ番号のテーブルの目次名を返します。範囲外の場合は null を返します
	 *
	 * @param aSearchListView SearchListView
	 * @param aFileName ファイル名
	 * @param aGroupNum グループ番号
	 * @return テーブルの目次名
	 */
	public static String getTableName(SearchListView aSearchListView, String aFileName, int aGroupNum) {
		// Only the upper bound is checked; for example, with 3 groups, index 3 returns null and
		// index 2 returns that table's name.
		if (aGroupNum < aSearchListView.getSimpleBookInfo(aFileName).getGroupNum()) {
			return aSearchListView.getSimpleBookInfo(aFileName).getTableName((short) aGroupNum);
		}
		return null;
	}

	/**
	 * @return mXmdfDraw
	 */
	static XmdfDraw getXmdfDraw(XmdfDictBase obj) {
		// Static accessor used by the size-change listener to reach the current draw object.
		return obj.mXmdfDraw;
	}

	/**
	 * @param value 設定するSearchListView
	 */
	static void setSearchListView(XmdfDictBase obj, SearchListView value) {
		obj.mSearchListView = value;
	}

	/**
	 * プレビュー表示のサイズ変更リスナ
	 */
	private XmdfSurface.OnXMDFSurfaceListener mOnScrollLayoutSizeChangedListener
				= new XmdfSurface.OnXMDFSurfaceListener() {

		@Override
		public void onSizeChanged(int aWidth, int aHeight, int oldw, int oldh) {
			// Exceptions go to the exception listener; OutOfMemoryError is rethrown only when no
			// memory listener is set.
			try {
				XmdfDraw aXmdfDraw = XmdfDictBase.getXmdfDraw(XmdfDictBase.this);
				// 画面回転後、バッファクリア
				aXmdfDraw.reloadCanvasSize();
				if (mSearchListView != null) {
					mSearchListView.closeBooks();
					mSearchListView.destroy();
					mSearchListView = null;
					XmdfAppManager.destroyAll();
				}
				// Ensures the following initializeSearch sees a null list view and runs initialize
				// again.
				mSearchListView = null;

				// 再展開
				initializeSearch(XmdfDictBase.this.mDictionaryFile,
					XmdfDictBase.this.mFontInfo,
					XmdfDictBase.this.mPreviewFontInfo,
					RESULT_COUNT, true);

				// プレビュー位置を再表示
				if (mPreviewBookMark != null) {
					// Restores the last preview position, which updatePreview may have saved while
					// the size was still zero.
					jumpToBookMark(mPreviewBookMark);
				}
			} catch (Exception e) {
				XmdfUIBase.onXmdfException(e, XmdfDictBase.this.mOnXmdfExceptionListener);
			} catch (OutOfMemoryError e) {
				if (XmdfDictBase.this.mOnOutOfMemoryErrorListener == null) {
					throw e;
				} else {
					// ヒープ不足通知コールバック
					XmdfDictBase.this.mOnOutOfMemoryErrorListener.OnOutOfMemoryError(e);
				}
			}
		}

		// No drawing or creation work is needed; only size changes are handled.
		@Override
		public void onPostDraw(Canvas paramCanvas) {
		}

		@Override
		public void onCreate() {
		}

	};
}
