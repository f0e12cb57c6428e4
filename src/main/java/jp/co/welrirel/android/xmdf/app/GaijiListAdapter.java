/*
 * Supplies list rows that mix plain text with inline external-character (gaiji) bitmaps, for two
 * kinds of entries. In search-list mode the rows come from GaijiListData items and gaiji pixels
 * come from a SearchListView. Otherwise the rows come from SearchResultData and images come from a
 * RequestGaijiImageListener. getView builds one ResultItemView per position and keeps it in
 * mViewMap instead of recycling convertView, and each row parses its characters through setView,
 * which splits text at marker characters and turns each marked code into an ImageView. Bitmaps are
 * held as soft references in two static caches that every adapter instance shares, and
 * releaseAllBitmap frees them; setView also works through static scratch fields, so rows must be
 * built one call at a time.
 */
package jp.co.welrirel.android.xmdf.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.welrirel.android.xmdf.BookMark;
import jp.co.welrirel.android.xmdf.GaijiImage;
import jp.co.welrirel.android.xmdf.SearchListView;
import jp.co.welrirel.android.xmdf.SearchResultData;
import jp.co.welrirel.android.xmdf.app.XmdfUIBase.OnOutOfMemoryErrorListener;
import jp.co.welrirel.android.xmdf.app.XmdfUIBase.OnXmdfExceptionListener;

public class GaijiListAdapter extends BaseAdapter implements Filterable {
	
	//--------------------------------------------------------------------------
	// 定数
	//--------------------------------------------------------------------------
	/** ２値化の際の閾値 */
	private final static int TRANS_GRAY_THRESHOLD = 16;
	/** 簡単な説明の横に表示する未使用アイコン用:有効無効　*/
	private final static boolean IS_ENABLE_NEXT_ICON = false;
	/** 外字の拡大縮小時のフィルタ:有効無効　*/
	private final static boolean IS_ENABLE_GAIJI_SCALE_FILTER = true;
	/** 簡単な説明の表示態にする際のフォントサイズ　*/
	private final static int SIMPLE_MEAN_FONT_SIZE = 16;
	/** 簡単な説明が存在しない場合に使う文字列　*/
	private final static String SIMPLE_MEAN = "";
	/** 文字列の色 */
	private final static int TITLE_TEXT_COLOR = Color.BLACK;

	//--------------------------------------------------------------------------
	// フィールド
	//--------------------------------------------------------------------------
	/** キャッシュ:検索画面と外字画面で共有。　*/
	private static HashMap<String, SoftReference<Bitmap>> mGaijiMapForSearchList = new HashMap<String, SoftReference<Bitmap>>();
	
	/** キャッシュ:外字検索画面専用　*/
	private static HashMap<String, SoftReference<Bitmap>> mGaijiMapForGaijiImage = new HashMap<String, SoftReference<Bitmap>>();

	//--------------------------------------------------------------------------
	// 使いまわし用
	//--------------------------------------------------------------------------
	/** 使いまわし用 */
	private static LinearLayout.LayoutParams mTextLayout = null;
	/** 使いまわし用 */
	private static LinearLayout.LayoutParams mGaiziLayout = null;
	/** 使いまわし用 */
	private static boolean mGaiziFlg = false;
	/** 使いまわし用 */
	private static StringBuilder mStrBuilder = new StringBuilder();
	/** 使いまわし用 */
	private static int mWidth = 0;
	/** 使いまわし用 */
	private static int[] mColor = null;
	/** 使いまわし用 */
	private static boolean mIsOmitGaizi = false;
	/** 使いまわし用 */
	private static GaijiImage mGaijiImage = null;
	/** 使いまわし用 */
	private static StringBuilder mStringBuilder = new StringBuilder();
	/** 使いまわし用 */
	private static Bitmap mBitmap = null;
	/** 使いまわし用 */
	private static float mTmpScale = 0f;
	/** 使いまわし用 */
	private static BitmapFactory.Options mOptions = new BitmapFactory.Options();
	
	//--------------------------------------------------------------------------
	// その他
	//--------------------------------------------------------------------------
	private Context mContext = null;
	/**
	 * Text size for the main row text, and the height that gaiji bitmaps are generated at or
	 * scaled to; it stays -1 until a constructor sets it.
	 */
	private float mCharSize = -1;
	/** 画面を再生成しない為の管理用マップ */
	private HashMap<Integer, ResultItemView> mViewMap = null;
	/**
	 * When true, new rows are built without gaiji images and getView does not reload cached rows,
	 * so loadDetailAll or reloadDetail must fill the images in later.
	 */
	private boolean mIsSimpleCreate = false;
	/**
	 * Single BookMark reused by getSimpleExplanation; its flow ID, block number and contents name
	 * are overwritten on each call.
	 */
	private BookMark mBookMark = new BookMark();
	private SearchListView mSearchListView = null;
	/**
	 * Optional params for the text and detail rows inside each item container; when null, those
	 * rows are added with default params.
	 */
	private LinearLayout.LayoutParams mViewLayout = null;
	private LinearLayout.LayoutParams mLayoutParamsHeadItem;
	private LinearLayout.LayoutParams mLayoutParamsReslutItem;
	private ArrayList<GaijiListData> mGaijiList = new ArrayList<GaijiListData>();
	/**
	 * Adds a second detail row holding the simple explanation, but only in search-list mode.
	 */
	private boolean mIsDisplayDetail = false;
	/**
	 * Used as the unit argument of TextView.setTextSize.
	 */
	private int mTypeValue = TypedValue.COMPLEX_UNIT_SP;
	private boolean mIsEnableNextIcon = false;
	private LinearLayout.LayoutParams mLayoutParamsNextIcon;
	private LinearLayout.LayoutParams mLayoutParamsNextIconArea;
	/**
	 * Chosen once by the private constructor: true when no SearchResultData array is given. It
	 * selects which list getCount, getItem and the rows read.
	 */
	private boolean mIsSearchListMode = true;
	private ArrayList<SearchResultData> mSearchResultDataList = new ArrayList<SearchResultData>();
	private boolean mIsEnableHeadItemDisable = false;
	private int mNextIconId;
	/**
	 * Source of gaiji images in result-data mode; releaseSearchListView clears it.
	 */
	private RequestGaijiImageListener mRequestGaijiImageListener;
	private OnXmdfExceptionListener mOnXmdfExceptionListener = null;
	private OnOutOfMemoryErrorListener mOnOutOfMemoryErrorListener = null;
	/**
	 * Reports the current count and publishes nothing, so filtering never changes which items are
	 * shown.
	 */
	private Filter mFilter = new Filter() {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults result = new FilterResults();
			result.count = getCount();
			return result;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// nop
		}
	};
	
	//--------------------------------------------------------------------------
	// コンストラクタ/デストラクタ
	//--------------------------------------------------------------------------
	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param searchListView 検索リスト表示用SearchListViewクラス
	 * @param resultStrings 文字列
	 * @param charSize Gaiji文字の大きさ
	 */
	public GaijiListAdapter(Context context, SearchListView searchListView,
			String[] resultStrings, float charSize,String contentsName,long[] flowId,int[] blockNo) {
		// Delegates with no listeners, then adopts the context as either listener when the context
		// implements that interface.
		this(context, searchListView, resultStrings, charSize,contentsName,flowId,blockNo,null);
		
		// onXmdfExceptionListener,OnOutOfMemoryErrorListenerの登録
		if(context instanceof OnXmdfExceptionListener){
			mOnXmdfExceptionListener = (OnXmdfExceptionListener)context;
		}
		if(context instanceof OnOutOfMemoryErrorListener){
			mOnOutOfMemoryErrorListener = (OnOutOfMemoryErrorListener)context;
		}

	}

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param searchListView 検索リスト表示用SearchListViewクラス
	 * @param resultStrings 文字列
	 * @param charSize Gaiji文字の大きさ
	 * @param onXmdfExceptionListener コンテキストがOnXmdfExceptionListenerを実装していない場合に利用可能 
	 */
	public GaijiListAdapter(Context context, SearchListView searchListView,
			String[] resultStrings, float charSize,String contentsName,long[] flowId,int[] blockNo,OnXmdfExceptionListener onXmdfExceptionListener) {
		this(context, searchListView, resultStrings, charSize,contentsName,flowId,blockNo,onXmdfExceptionListener,null);
	}

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param searchListView 検索リスト表示用SearchListViewクラス
	 * @param resultStrings 文字列
	 * @param charSize Gaiji文字の大きさ
	 * @param onXmdfExceptionListener コンテキストがOnXmdfExceptionListenerを実装していない場合に利用可能 
	 * @param onOutOfMemoryErrorListener コンテキストがOnOutOfMemoryErrorListenerを実装していない場合に利用可能
	 */
	public GaijiListAdapter(Context context, SearchListView searchListView,
			String[] resultStrings, float charSize,String contentsName,long[] flowId,int[] blockNo,OnXmdfExceptionListener onXmdfExceptionListener,OnOutOfMemoryErrorListener onOutOfMemoryErrorListener) {
		// Passing a null SearchResultData array puts the adapter in search-list mode.
		this(context, null, searchListView, resultStrings, charSize,contentsName,flowId,blockNo, 0, null,onXmdfExceptionListener,onOutOfMemoryErrorListener);
	}

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param searchResultData 表示文字データ
	 * @param charSize Gaiji文字の大きさ
	 * @param requestGaijiImageListener 外字の描画を依頼するリスナ
	 * @param onXmdfExceptionListener コンテキストがOnXmdfExceptionListenerを実装していない場合に利用可能 
	 * @param onOutOfMemoryErrorListener コンテキストがOnOutOfMemoryErrorListenerを実装していない場合に利用可能
	 */
	public GaijiListAdapter(Context context, SearchResultData[] searchResultData,
			float charSize, RequestGaijiImageListener requestGaijiImageListener,OnXmdfExceptionListener onXmdfExceptionListener,OnOutOfMemoryErrorListener onOutOfMemoryErrorListener) {
		// A non-null array selects result-data mode and makes the listener the only image source.
		this(context, searchResultData, null, null, charSize, null, null, null, 0, requestGaijiImageListener,onXmdfExceptionListener,onOutOfMemoryErrorListener);
	}

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param searchResultDataArrayList 表示文字リスト
	 * @param charSize Gaiji文字の大きさ
	 * @param requestGaijiImageListener 外字の描画を依頼するリスナ
	 * @param onXmdfExceptionListener コンテキストがOnXmdfExceptionListenerを実装していない場合に利用可能 
	 * @param onOutOfMemoryErrorListener コンテキストがOnOutOfMemoryErrorListenerを実装していない場合に利用可能
	 */
	public GaijiListAdapter(Context context, ArrayList<SearchResultData> searchResultDataArrayList,
			float charSize,RequestGaijiImageListener requestGaijiImageListener,OnXmdfExceptionListener onXmdfExceptionListener,OnOutOfMemoryErrorListener onOutOfMemoryErrorListener){
		// The empty array is passed only to select result-data mode; the list is appended
		// afterwards, and a null list leaves the adapter empty.
		this(context, new SearchResultData[0], null, null, charSize, null, null, null, 0, requestGaijiImageListener,onXmdfExceptionListener,onOutOfMemoryErrorListener);
		
		// SearchResultDataをmSearchResultDataListに追加。
		addSearchResultData(searchResultDataArrayList);		
	}

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param searchResultData 表示文字データ
	 * @param searchListView 検索リスト表示用SearchListViewクラス
	 * @param resultStrings 文字列
	 * @param charSize Gaiji文字の大きさ
	 * @param contentsName コンテンツファイル名
	 * @param flowId FlowId
	 * @param blockNo BlockNo
	 * @param addId AddID
	 * @param requestGaijiImageListener 外字の描画を依頼するリスナ
	 * @param onXmdfExceptionListener コンテキストがOnXmdfExceptionListenerを実装していない場合に利用可能 
	 * @param onOutOfMemoryErrorListener コンテキストがOnOutOfMemoryErrorListenerを実装していない場合に利用可能
	 */
	private GaijiListAdapter(Context context, SearchResultData[] searchResultData,
			SearchListView searchListView, String[] resultStrings,
			float charSize, String contentsName, long[] flowId, int[] blockNo, int addId,
			RequestGaijiImageListener requestGaijiImageListener,OnXmdfExceptionListener onXmdfExceptionListener,OnOutOfMemoryErrorListener onOutOfMemoryErrorListener) {
		super();
		if(context == null) {
			throw new NullPointerException();
		}
		mContext = context;
		mCharSize = charSize;
		mViewMap = new HashMap<Integer, ResultItemView>();
		mOnXmdfExceptionListener = onXmdfExceptionListener;
		mOnOutOfMemoryErrorListener = onOutOfMemoryErrorListener;
		
		if (searchResultData != null) {
			// ためた文字アイテム作成用
			mIsSearchListMode = false;
			mRequestGaijiImageListener = requestGaijiImageListener;
			addSearchResultData(searchResultData);
			// mOptions is static, so from here on every decode in setView asks for ARGB_8888
			// bitmaps, whichever adapter set it.
			mOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		}
		else {
			// 外字検索リスト作成用
			mIsSearchListMode = true;
			mSearchListView = searchListView;
			// Items added by the constructor get table number 0.
			setGaijiListData(resultStrings, contentsName, flowId, blockNo, 0, addId);
		}
	}

	//--------------------------------------------------------------------------
	// public I/Fメソッド
	//--------------------------------------------------------------------------
	/*
	 * (非 Javadoc)
	 * 
	 * @see android.widget.ListAdapter#getCount()
	 */
	@Override
	public int getCount() {
		// Any exception goes to XmdfUIBase.onXmdfException with the exception listener, and the
		// count then falls back to 0.
		try {
			if (mIsSearchListMode)
				return mGaijiList.size();
			else
				return mSearchResultDataList.size();
		}catch (Exception e) {
			XmdfUIBase.onXmdfException(e,mOnXmdfExceptionListener);
		}
		return 0;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		try {
			// An out-of-range position or other exception is reported to the handler, and null is
			// returned.
			if (mIsSearchListMode)
				return mGaijiList.get(position);
			else
				return mSearchResultDataList.get(position);
		}catch (Exception e) {
			XmdfUIBase.onXmdfException(e,mOnXmdfExceptionListener);
		}
		return null;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored: each position keeps its own cached row for the adapter's life. A
		// cached row is reloaded to draw gaiji it skipped earlier, unless simple creation is on.
		// In search-list mode, once the SearchListView is released, an empty TextView is returned
		// instead.
		View ret = null;
		try {
			if(mIsActive()){
				if (mViewMap.containsKey(position)) {
					if (mIsSimpleCreate == false) {
						mViewMap.get(position).reload();
					}
				}
				else {
					if (mIsSearchListMode) {
						// Rows are built with the application context rather than the parent's
						// context.
						ResultItemView view = new ResultItemView(parent
								.getContext().getApplicationContext(),
								mGaijiList.get(position), mIsSimpleCreate);
						mViewMap.put(position, view);
					}
					else {
						ResultItemView view = new ResultItemView(parent
								.getContext().getApplicationContext(),
								mSearchResultDataList.get(position),
								mIsSimpleCreate);
						mViewMap.put(position, view);
					}
				}
				ret = mViewMap.get(position);
			}else{
				ret = new TextView(parent.getContext());
			}
		} catch (Exception e) {
			// After an exception ret may still be null. An OutOfMemoryError goes to its listener,
			// or is rethrown when no listener is set.
			XmdfUIBase.onXmdfException(e,mOnXmdfExceptionListener);
		} catch (OutOfMemoryError e) {
			if(mOnOutOfMemoryErrorListener != null){
				mOnOutOfMemoryErrorListener.OnOutOfMemoryError(e);
			}else{
				throw e;
			}
		}
		return ret;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.widget.BaseAdapter#isEnabled(int)
	 */
	@Override
	public boolean isEnabled(int position) {
		// Head items are disabled only when this option is on, the adapter is in search-list mode
		// and the position is in range; otherwise BaseAdapter's default applies.
		if (mIsEnableHeadItemDisable && mIsSearchListMode && position >= 0
				&& position < mGaijiList.size()) {
			GaijiListData data = mGaijiList.get(position);
			if (data.isHeadItem())
				return false;
		}

		return super.isEnabled(position);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.widget.BaseAdapter#getFilter()
	 */
	@Override
	public Filter getFilter() {
		return mFilter;
	}

	/**
	 * 全DetailViewを取得します。
	 */
	public void loadDetailAll() {
		// Builds or reloads a row for every position, so all gaiji end up drawn. New search-list
		// rows are always built as full rows here, while new result-data rows still follow
		// mIsSimpleCreate.
		if(mIsActive()){
			int size = getCount();
			for (int i = 0; i < size; i++) {
				if (mViewMap.containsKey(i)) {
					mViewMap.get(i).reload();
				}
				else {
					if (mIsSearchListMode) {
						ResultItemView view = new ResultItemView(mContext,mGaijiList.get(i), false);
						mViewMap.put(i, view);
					}
					else {
						ResultItemView view = new ResultItemView(mContext,
								mSearchResultDataList.get(i), mIsSimpleCreate);
						mViewMap.put(i, view);
					}
				}
			}
		}
	}

	/**
	 * 指定範囲のDetailViewを取得します。
	 */
	public void reloadDetail(int headPosition, int footPosition) {
		if(mIsActive()){
			// Only rows already cached in the inclusive range are reloaded. A negative start is
			// clamped to 0, and positions with no row yet are skipped.
			int head = headPosition;

			if (head < 0)
				head = 0;

			for (; head <= footPosition; head++) {
				if (mViewMap.containsKey(head)) {
					mViewMap.get(head).reload();
				}
			}
		}
	}

	/**
	 * 見出しタイトル部を追加します。
	 * 
	 * @param title 見出しタイトル文字列
	 * @param contentsName コンテンツファイル名
	 * @param tableNum テーブル番号
	 */
	public void addTitleItem(String title, String contentsName,int tableNum) {
		// Head items carry only a title, file name and table number; flow ID and block number are
		// not set here.
		GaijiListData data = new GaijiListData();
		data.setResultString(title);
		data.setFileName(contentsName);
		data.setIsHeadItem(true);
		data.setTableNum(tableNum);
		mGaijiList.add(data);
		notifyDataSetChanged();
	}

	/**
	 * 文字データを追加します。
	 */
	public void addSearchResultData(ArrayList<SearchResultData> searchResultDataArrayList) {
		// A null list adds nothing, but unlike the array overload it still calls
		// notifyDataSetChanged.
		if(searchResultDataArrayList != null) {
			mSearchResultDataList.addAll(searchResultDataArrayList);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * 文字データを追加します。
	 */
	public void addSearchResultData(SearchResultData[] searchResultData) {
		if (searchResultData != null) {
			for (int i = 0; i < searchResultData.length; i++) {
				mSearchResultDataList.add(searchResultData[i]);
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * SearchResultDataを取得します。
	 */
	public ArrayList<SearchResultData> getSearchResultDataList() {
		// Returns the live list rather than a copy, so a caller's changes reach the adapter
		// without any notification.
		return mSearchResultDataList;
	}

	/**
	 * 検索リストモードかどうかを返します。
	 */
	public boolean isSearchListMode() {
		return mIsSearchListMode;
	}

	/**
	 * 外字リストアイテムのデータを設定します。
	 */
	public void setGaijiListData(String[] resultStrings, String contentsName,long[] flowId, int[] blockNo, int tableNum, int addId) {
		if(resultStrings != null){
			// flowId and blockNo are indexed in step with resultStrings and must be at least as
			// long. A null resultStrings adds nothing and sends no notification.
			for (int i = 0; i < resultStrings.length; i++) {
				GaijiListData item = new GaijiListData();
				item.setBlockNo(blockNo[i]);
				item.setFileName(contentsName);
				item.setFlowID(flowId[i]);
				item.setResultString(resultStrings[i]);
				item.setTableNum(tableNum);
				item.setAddId(addId);
				mGaijiList.add(item);
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * ViewLayoutParamsを設定します。
	 */
	public void setViewLayoutParam(LinearLayout.LayoutParams viewLayout) {
		// Read only while a row is built, so rows already cached keep the params they were built
		// with.
		mViewLayout = viewLayout;
	}

	/**
	 * 検索リストアダプタのリソースを解放します。
	 */
	public void release() {
		// Drops the view and listener, empties every cached row, recycles both static bitmap
		// caches and replaces both data lists. Cached rows stay in mViewMap.
		this.releaseSearchListView();
		this.releaseAllBitmap();
		mGaijiList = new ArrayList<GaijiListData>();
		mSearchResultDataList = new ArrayList<SearchResultData>();
	}

	/**
	 * 検索リストビューを解放します。
	 */
	public SearchListView releaseSearchListView() {
		// Returns the released view to the caller; in search-list mode mIsActive then turns false,
		// so getView returns placeholders.
		SearchListView v = mSearchListView;
		mSearchListView = null;
		mRequestGaijiImageListener = null;
		return v;
	}

	/**
	 * 検索結果アイテムのLayoutParamsを設定します。
	 */
	public void setLayoutParamsReslutItem(LinearLayout.LayoutParams layoutParamsItem) {
		mLayoutParamsReslutItem = layoutParamsItem;
	}
	
	/**
	 * 見出しアイテムのLayoutParamsを設定します。
	 */
	public void setLayoutParamsHeadItem(LinearLayout.LayoutParams layoutParamsHeadItem) {
		mLayoutParamsHeadItem = layoutParamsHeadItem;
	}

	/**
	 * 詳細の文字列を表示するか設定します。
	 */
	public void setIsDisplayDetail(boolean isDisplayExplanation) {
		mIsDisplayDetail = isDisplayExplanation;
	}

	/**
	 * 文字サイズの単位を設定します。
	 */
	public void setFontTypeValue(int typeValue) {
		mTypeValue = typeValue;
	}

	/**
	 * 簡略表示を行うかを設定します。
	 */
	public void setIsSimpleCreate(boolean isSimpleCreate){
		// Affects rows built afterwards and whether getView reloads rows that are already cached.
		mIsSimpleCreate = isSimpleCreate;
	}

	/**
	 * ヘッド項目選択不可時の設定をおこないます。
	 */
	public void setIsEnableHeadItemDisable(boolean disable) {
		mIsEnableHeadItemDisable = disable;
	}

	/**
	 * 既に存在する全てのViewを削除します。
	 */
	private void clearAllView() {
		// Visits positions 0 through getCount inclusive. release2 empties each cached row and
		// marks it pending, so a later reload rebuilds its text.
		int mapSize = this.getCount();
		for (int i = 0; i <= mapSize; i++) {
			if (mViewMap.containsKey(i)) {
				ResultItemView view = mViewMap.get(i);
				view.release2();
			}
		}
	}

	/**
	 * Bitmapを全解放します。
	 */
	public void releaseAllBitmap() {
		// Rows are emptied before the bitmaps they display are recycled.
		this.clearAllView();
		//--------------------------------------------------------------------------
		// 検索結果の外字
		//--------------------------------------------------------------------------
		if(mGaijiMapForSearchList != null) {
			// The caches are static, so this also recycles bitmaps that other adapter instances
			// may be showing. Entries whose soft reference was already cleared are skipped.
			Iterator<String> it = mGaijiMapForSearchList.keySet().iterator();
			String str = null;
			SoftReference<Bitmap> mBitmap = null;
			while (it.hasNext()) {
				str = it.next();
				mBitmap = mGaijiMapForSearchList.get(str);
				if (mBitmap.get() != null && mBitmap.get() != null && !mBitmap.get().isRecycled())
					mBitmap.get().recycle();
			}
			mGaijiMapForSearchList.clear();
		}
		
		//--------------------------------------------------------------------------
		// 外字画面の外字
		//--------------------------------------------------------------------------
		if( mGaijiMapForGaijiImage != null) {
			Iterator<String> it = mGaijiMapForGaijiImage.keySet().iterator();
			String str = null;
			SoftReference<Bitmap> mBitmap = null;
			while (it.hasNext()) {
				str = it.next();
				mBitmap = mGaijiMapForGaijiImage.get(str);
				if (mBitmap != null && mBitmap.get() != null && !mBitmap.get().isRecycled()) {
					mBitmap.get().recycle();
				}
			}
			mGaijiMapForGaijiImage.clear();
		}
	}

	/**
	 * NextIconのLayoutParamsを設定します。
	 */
	public void setLayoutParamsNextIcon(LinearLayout.LayoutParams layoutParamsNextIcon){
		mLayoutParamsNextIcon = layoutParamsNextIcon;
	}

	/**
	 * NextIconのエリアLayoutParamsを設定します。
	 */
	public void setLayoutParamsNextIconArea(
			LinearLayout.LayoutParams layoutParamsNextIconArea) {
		mLayoutParamsNextIconArea = layoutParamsNextIconArea;
	}

	/**
	 * NextIconのリソースIDを設定します。
	 */
	public void setNextIconId(int nextIconId) {
		mNextIconId = nextIconId;
	}
	
	/** 
	 * アクティブをチェックします。
	 */
	private boolean mIsActive(){
		// Result-data mode is always active; search-list mode also needs a SearchListView.
		boolean ret = true;
		if(mIsSearchListMode){
			ret = (mSearchListView != null);
		}
		return ret;
	}

	/**
	 * 簡単な説明の文字列を取得します。
	 * @return 検索リストビューがない場合はnull
	 */
	private static char[] getSimpleExplanation(BookMark bookMark, SearchListView searchListView,
			long flowId, int blockNo, String contentsName) {
		// Returns null when no SearchListView is set; callers pass the result straight to
		// setGaijiView as the character array.
		if (searchListView != null) {
			bookMark.setFlowID(flowId);
			bookMark.setBlockNo(blockNo);
			bookMark.setContentsName(contentsName);
			return searchListView.getSimpleExplanation(bookMark).toCharArray();
		}
		return null;
	}

	//--------------------------------------------------------------------------
	// 以下内部クラス
	//--------------------------------------------------------------------------
	/**
	 * 外字画像取得用リスナ
	 */
	public interface RequestGaijiImageListener{
		/**
		 * setView calls this with the code collected between markers, the text size as an integer,
		 * and false for displayOne. A null result leaves that gaiji undrawn.
		 */
		public GaijiImage getGaijiImage(String externalCharacterCode, int fontSize, boolean displayOne);
	}

	/**
	 * 検索アイテムのView要素です。
	 */
	private class ResultItemView extends LinearLayout {
		//----------------------------------------------------------------------
		// メンバ変数
		//----------------------------------------------------------------------
		private LinearLayout container = new LinearLayout(getContext());
		private LinearLayout textLayout = new LinearLayout(getContext());
		private LinearLayout detailLayout = new LinearLayout(getContext());
		private long flowId = -1;
		private int blockNo = -1;
		/**
		 * Row text including marker characters; setView parses it when the row is built and on
		 * reload.
		 */
		private char[] resultChars = null;
		/**
		 * True while setView has skipped gaiji images; reload redraws the text row only while this
		 * is set.
		 */
		private boolean isPending = false;
		/**
		 * True while the detail row still shows the SIMPLE_MEAN placeholder instead of the simple
		 * explanation.
		 */
		private boolean isSimple = false;
		private boolean isHeadItem = false;
		private String fileName = null;
		private LinearLayout nextIconArea;
		private ImageView nextIcon;

		//----------------------------------------------------------------------
		// コンストラクター
		//----------------------------------------------------------------------
		public ResultItemView(Context context, GaijiListData item,boolean isSimple) {
			this(context,item,null,isSimple);
		}
		
		public ResultItemView(Context context, SearchResultData item,boolean isSimple) {
			this(context,null,item,isSimple);
		}
		
		/**
		 * Only one of item and item2 is read, chosen by mIsSearchListMode, so the other may be
		 * null. fileName and isHeadItem are filled only in search-list mode.
		 */
		public ResultItemView(Context context, GaijiListData item, SearchResultData item2,boolean isSimple) {
			super(context);
			if (mIsSearchListMode) {
				resultChars = item.getResultString().toCharArray();
				flowId = item.getFlowID();
				blockNo = item.getBlockNo();
				fileName = item.getFileName();
				isHeadItem = item.isHeadItem();
			}
			else {
				resultChars = item2.getResultString().toCharArray();
				flowId = item2.getFlowID();
				blockNo = item2.getBlockNo();
			}
			this.isSimple = isSimple;
			container.setOrientation(LinearLayout.VERTICAL);
			textLayout.setOrientation(LinearLayout.HORIZONTAL);
			detailLayout.setOrientation(LinearLayout.HORIZONTAL);
			textLayout.setGravity(Gravity.CENTER_VERTICAL);
			detailLayout.setGravity(Gravity.CENTER_VERTICAL);

			this.setGravity(Gravity.CENTER_VERTICAL);

			if (mViewLayout != null) {
				container.addView(textLayout, mViewLayout);
				if (mIsDisplayDetail && mIsSearchListMode) {
					container.addView(detailLayout, mViewLayout);
				}
			}
			else {
				container.addView(textLayout);
				if (mIsDisplayDetail && mIsSearchListMode) {
					container.addView(detailLayout);
				}
			}

			// Search-list items get the head or result params according to isHeadItem, and fall
			// back to default params when the matching one is unset.
			if (mIsSearchListMode) {
				if( mLayoutParamsHeadItem != null && item.isHeadItem()) {
					this.addView(container, mLayoutParamsHeadItem);
				}
				else if( mLayoutParamsReslutItem != null && !item.isHeadItem()) {
					this.addView(container, mLayoutParamsReslutItem);
				}
				else {
					this.addView(container);
				}
			}
			else {
				this.addView(container);
			}
			
			// The icon goes on every result-data row and on non-head search rows, but only when
			// mIsEnableNextIcon is on.
			if (mIsEnableNextIcon && (!mIsSearchListMode || !item.isHeadItem())) {
				nextIconArea = new LinearLayout(getContext());
				nextIcon = new ImageView(getContext());
				nextIconArea.setGravity(Gravity.CENTER);
				nextIcon.setImageResource(mNextIconId);
				
				if (mLayoutParamsNextIcon != null) {
					nextIconArea.addView(nextIcon,mLayoutParamsNextIcon);
				}
				else {
					nextIconArea.addView(nextIcon);
				}								
				
				if (mLayoutParamsNextIconArea != null) {
					this.addView(nextIconArea,mLayoutParamsNextIconArea);
				}
				else {
					this.addView(nextIconArea);
				}								
			}
			

			// Gaiji are drawn only when the row is not simple; the returned flag records whether
			// any were skipped, so reload can redraw them later.
			isPending = setGaijiView(mSearchListView, mRequestGaijiImageListener,
					resultChars, textLayout, TITLE_TEXT_COLOR, true, context,
					mTypeValue, mCharSize, fileName, !isSimple,
					mGaijiMapForSearchList, mGaijiMapForGaijiImage);
			
			if (mIsDisplayDetail && mIsSearchListMode) {
				if (isSimple) {
					// A simple row shows the SIMPLE_MEAN placeholder with no gaiji, and its first
					// reload replaces it with the real explanation.
					setGaijiView(mSearchListView, mRequestGaijiImageListener,
							SIMPLE_MEAN.toCharArray(), detailLayout,
							TITLE_TEXT_COLOR, true, context, mTypeValue,
							SIMPLE_MEAN_FONT_SIZE, fileName, false,mGaijiMapForSearchList,mGaijiMapForGaijiImage);
				}
				else {
					// A full row fetches the explanation for this row's flow ID, block number and
					// file at once.
					setGaijiView(mSearchListView, mRequestGaijiImageListener,
							getSimpleExplanation(mBookMark, mSearchListView,
									flowId, blockNo,fileName), detailLayout,
							TITLE_TEXT_COLOR, false, context, mTypeValue,
							SIMPLE_MEAN_FONT_SIZE, fileName, true,mGaijiMapForSearchList,mGaijiMapForGaijiImage);
				}
			}
		}

		//----------------------------------------------------------------------
		// I/Fメソッド
		//----------------------------------------------------------------------
		public void reload() {
			// The text row is cleared and redrawn only when gaiji were skipped before, so a reload
			// of a fully drawn row leaves it untouched.
			if (isPending) {
				textLayout.removeAllViews();
				isPending = setGaijiView(mSearchListView, mRequestGaijiImageListener,
						resultChars, textLayout, TITLE_TEXT_COLOR, true,
						getContext(), mTypeValue, mCharSize, fileName, true,
						mGaijiMapForSearchList,mGaijiMapForGaijiImage);
			}
			
			if (mIsDisplayDetail && mIsSearchListMode) {
				if (isSimple) {
					// Cleared first, so the explanation is fetched only on the first reload.
					isSimple = false;
					detailLayout.removeAllViews();
					setGaijiView(mSearchListView, mRequestGaijiImageListener,
							getSimpleExplanation(mBookMark, mSearchListView,
									flowId, blockNo,fileName), detailLayout,
							TITLE_TEXT_COLOR, false, getContext(), mTypeValue,
							SIMPLE_MEAN_FONT_SIZE, fileName, true,
							mGaijiMapForSearchList,mGaijiMapForGaijiImage);
				}
			}
		}

		public void release2() {
			// Marks the row pending so the next reload rebuilds the text row it is about to empty.
			isPending = true;
			mIsDisplayDetail = true;
			textLayout.removeAllViews();
			detailLayout.removeAllViews();
		}

		@Override
		public boolean isEnabled() {
			// Head rows report themselves disabled at view level, whatever
			// mIsEnableHeadItemDisable is set to.
			return !this.isHeadItem;
		}
	}

	/**
	 * 外字をViewへ設定を行う。
	 * @param searchListView 検索結果画面のオブジェクト
	 * @param charArray 文字列
	 * @param layout LinearLayout
	 * @param textColor 文字色
	 * @param singleLine 未使用
	 * @param context context
	 * @param typeValue 文字サイズの単位
	 * @param textSize 文字サイズ
	 * @param contentsName contentsName
	 * @param isSimple 表示処理を行うならtrue
	 * @param gaiziMap 外字画像を保持するMap
	 * @return 外字情報があるかないか
	 */
	private static boolean setGaijiView(SearchListView searchListView, RequestGaijiImageListener requestGaijiImageListener, char[] charArray,
			LinearLayout layout, int textColor, boolean singleLine,
			Context context, int typeValue, float textSize, String contentsName,
			boolean isSimple, HashMap<String,SoftReference<Bitmap>> gaiziMap,HashMap<String,SoftReference<Bitmap>> gaijiImageMap) {
		// Always shows the text on one line with an end ellipsis, and uses gravity 0.
		return setView(searchListView, requestGaijiImageListener, charArray, layout, textColor, singleLine,
				context, typeValue, textSize, contentsName, isSimple, true, 0,gaiziMap,gaijiImageMap);
	}

	/**
	 * 外字をViewへ設定を行う。
	 * @param searchListView 検索結果画面のオブジェクト
	 * @param charArray 文字列
	 * @param layout LinearLayout
	 * @param textColor 文字色
	 * @param singleLine 未使用
	 * @param context context
	 * @param typeValue 文字サイズの単位
	 * @param textSize 文字サイズ
	 * @param contentsName contentsName
	 * @param isSimple 表示処理を行うならtrue
	 * @param isEndNewLine trueなら文字列を一行で表示し、末尾を省略する
	 * @return 外字情報があるかないか
	 */	
	public static boolean setView(SearchListView searchListView,
			char[] charArray, LinearLayout layout, int textColor,
			boolean singleLine, Context context, int typeValue, float textSize,
			String contentsName, boolean isSimple, boolean isEndNewLine,
			int gravity) {
		// Public entry with no image listener and no caches, so gaiji come only from
		// searchListView and are regenerated on every call.
		return setView(searchListView, null, charArray, layout,
				textColor, singleLine, context, typeValue,
				textSize, contentsName, isSimple, isEndNewLine, gravity,null,null);
	}
	
	/**
	 * 外字をViewへ設定を行う。
	 * @param searchListView 検索結果画面のオブジェクト
	 * @param charArray 文字列
	 * @param layout LinearLayout
	 * @param textColor 文字色
	 * @param singleLine 未使用
	 * @param context context
	 * @param typeValue 文字サイズの単位
	 * @param textSize 文字サイズ
	 * @param contentsName contentsName
	 * @param isSimple 表示処理を行うならtrue
	 * @param isEndNewLine trueなら文字列を一行で表示し、末尾を省略する
	 * @param gravity
	 * @param gaiziMap 外字画像を保持するMap
	 * @return 外字情報があるかないか
	 */
	private static boolean setView(SearchListView searchListView,
			RequestGaijiImageListener requestGaijiImageListener, char[] charArray,
			LinearLayout layout, int textColor,
			boolean singleLine, Context context, int typeValue, float textSize,
			String contentsName, boolean isSimple, boolean isEndNewLine,
			int gravity,HashMap<String,SoftReference<Bitmap>> gaiziMap,HashMap<String,SoftReference<Bitmap>> gaijiImageMap) {
		
		// Plain characters collect in mStrBuilder. A (char)-1 or (char)-2 flushes them into a
		// TextView and flags what follows as a gaiji code. With a SearchListView the code is that
		// one character; with only a listener, characters collect in mStringBuilder until a
		// closing (char)-1. The method returns true when a gaiji was skipped because isSimple was
		// false.
		mStrBuilder.delete(0, mStrBuilder.length());
		mGaiziFlg = false;
		mIsOmitGaizi = false;
		TextView view = null;

		// Created once and shared by every TextView this method adds.
		if(mTextLayout == null) {
			mTextLayout = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		}

		for (char c : charArray) {
			if (mGaiziFlg) {
				
				if (isSimple) {
					ImageView image = new ImageView(context);
					if (searchListView != null) {
						// The cache key is the code character concatenated with the contents name,
						// so the same code in different files gets separate bitmaps.
						if(gaiziMap != null && gaiziMap.containsKey(c+contentsName)){
							mBitmap = gaiziMap.get(c+contentsName).get();
						}
						// On a miss, or when the soft reference was collected, pixels are fetched
						// with the integer text size as the height and the width the view reports.
						// They are binarised before the bitmap is built.
						if(mBitmap == null){
							mWidth = searchListView.getGaijiDataWidth(contentsName, c,
									FontInfoDef.FloatToInt(textSize));
							mColor = searchListView.getGaijiData(contentsName,
									c, FontInfoDef.FloatToInt(textSize), mWidth, 0);
							// 2値化-----------
							GaijiListAdapter.transparentConvert(mColor);
							// 2値化-----------
							mBitmap = Bitmap.createBitmap(mColor,
									mWidth,
									FontInfoDef.FloatToInt(textSize),
									Bitmap.Config.ARGB_8888);
							if(gaiziMap != null){
								gaiziMap.put(
									c+contentsName,
									new SoftReference<Bitmap>(mBitmap));
							}
						}
					}else if(requestGaijiImageListener != null){
						// Every character except (char)-1 is appended to the code, and continue
						// keeps mGaiziFlg set, so the whole code is read before any lookup.
						if(c != (char)-1){
							mStringBuilder.append(c);
							continue;
						}else{
							if(gaijiImageMap != null && gaijiImageMap.containsKey(mStringBuilder.toString())){
								mBitmap = gaijiImageMap.get(mStringBuilder.toString()).get();
							}
							if(mBitmap == null){
								mGaijiImage = requestGaijiImageListener.getGaijiImage(mStringBuilder.toString(), FontInfoDef.FloatToInt(textSize),false);
								if(mGaijiImage != null){
									switch (mGaijiImage.getGaijiImgKind()) {
										// 画像データ形式
										case 1:
										case 2:
										case 3:
											// Encoded formats are decoded with the shared
											// mOptions, copied into a pixel array for binarising
											// and rebuilt. The decoded bitmap is recycled once it
											// has been copied.
											Bitmap tBitmap = BitmapFactory.decodeByteArray(mGaijiImage.getGaijiData(),0 , mGaijiImage.getGaijiData().length,mOptions);
											int[] pixels= new int[tBitmap.getWidth()*tBitmap.getHeight()];
											tBitmap.getPixels(pixels, 0, tBitmap.getWidth(), 0, 0, tBitmap.getWidth(), tBitmap.getHeight());
											GaijiListAdapter.transparentConvert(pixels);
											mBitmap = Bitmap.createBitmap(pixels,tBitmap.getWidth(),tBitmap.getHeight(),Bitmap.Config.ARGB_8888);
											tBitmap.recycle();
											tBitmap = null;
											break;
										// ピクセル配列形式
										case 4:
										case 5:
											// Pixel formats arrive as an int array whose size
											// matches the reported X and Y sizes.
											mColor = mGaijiImage.getGaijiEwxImageData();
											GaijiListAdapter.transparentConvert(mColor);
											mBitmap = Bitmap.createBitmap(mColor,mGaijiImage.getGaijiSizeX(),mGaijiImage.getGaijiSizeY(),Bitmap.Config.ARGB_8888);
											break;
									}
									
									if(mBitmap != null){
										// Scales so that the height matches the text size, keeping
										// the aspect ratio. For example, a 30x40 image at size 24
										// gives 0.6 and an 18x24 bitmap. Any other kind leaves
										// mBitmap null and nothing is drawn.
										mTmpScale = (float)FontInfoDef.FloatToInt(textSize)/mBitmap.getHeight();
										if(mTmpScale != 1.0f){
											int width = mBitmap.getWidth();
											int height = mBitmap.getHeight();
											mBitmap = Bitmap.createScaledBitmap(mBitmap, (int)(width * mTmpScale), (int)(height * mTmpScale), GaijiListAdapter.IS_ENABLE_GAIJI_SCALE_FILTER);
										}
										mGaijiImage = null;
									}

									// Stored even when no bitmap was produced; a soft reference to
									// null reads back as a miss, so the listener is asked again
									// next time.
									if(gaijiImageMap != null){
										gaijiImageMap.put(
												mStringBuilder.toString(),
												new SoftReference<Bitmap>(mBitmap));
									}
								}
							}
						}
					}
					// mBitmap is reset after use, so the next gaiji cannot reuse this image.
					if (mBitmap != null) {						
						image.setImageBitmap(mBitmap);
						
						// The static params are replaced only when the width differs from the last
						// gaiji's width.
						if(mGaiziLayout == null) {
							mGaiziLayout = new LinearLayout.LayoutParams(
									mBitmap.getWidth(),
									mBitmap.getHeight());
						} else if(mGaiziLayout.width != mBitmap.getWidth()) {
							mGaiziLayout = new LinearLayout.LayoutParams(
									mBitmap.getWidth(),
									mBitmap.getHeight());
						}
						
						mBitmap = null;
						mGaiziLayout.gravity = Gravity.CENTER;
						layout.addView(image,mGaiziLayout);
					}
				}else{
					// isSimple is false, so this gaiji is skipped and the method will report it
					// through its return value.
					mIsOmitGaizi = true;
				}
				mGaiziFlg = false;
			}
			else {
				// Both markers start a gaiji. The text before them becomes its own TextView, so
				// the image sits between text runs. When isSimple is false, nothing is flushed and
				// the text merges with the next run.
				if (c == (char) -1
						|| c == (char) -2) {
					if (isSimple) {
						view = new TextView(context);
						view.setTextSize(typeValue, textSize);
						view.setGravity(gravity);
						view.setText(mStrBuilder);
						if (isEndNewLine) {
							view.setEllipsize(TextUtils.TruncateAt.END);
							view.setSingleLine();
						}
						view.setTextColor(textColor);
						layout.addView(view, mTextLayout);
						mStrBuilder.delete(0, mStrBuilder.length());
						// Clearing here starts a fresh code for the listener branch.
						mStringBuilder.delete(0, mStringBuilder.length());
					}
					mGaiziFlg = true;
				}
				else {
					mStrBuilder.append(c);
				}
			}
		}
		// The trailing run is always added, even when empty, so each call adds at least one
		// TextView.
		view = new TextView(context);
		view.setTextSize(typeValue, textSize);
		view.setGravity(gravity);
		view.setText(mStrBuilder);
		if (isEndNewLine) {
			view.setEllipsize(TextUtils.TruncateAt.END);
			view.setSingleLine();
		}
		view.setTextColor(textColor);
		layout.addView(view, mTextLayout);

		return mIsOmitGaizi;
	}
	
	/**
	 * ２値化
	 * @param pixcels ピクセル配列
	 */
	private static void transparentConvert(int[] pixcels){
		// Opaque pixels whose channels differ by at most TRANS_GRAY_THRESHOLD count as gray and
		// become black with alpha 255 minus green. White becomes fully transparent, black stays
		// opaque, and gray 128 gets alpha 127. Coloured or partly transparent pixels are left
		// unchanged.
		int r = 0,b = 0,g = 0;
		for (int i = 0; i < pixcels.length; i++) {
			r = Color.red(pixcels[i]);
			b = Color.blue(pixcels[i]);
			g = Color.green(pixcels[i]);
			int a = Color.alpha(pixcels[i]);
			int maxRGB = Math.max(g, Math.max(r, b));
			int minRGB = Math.min(g, Math.min(r, b));
			// Subtraction binds tighter than the shift, so the new pixel is (255 - g) << 24 with
			// all colour bits zero.
			if(maxRGB - minRGB <= TRANS_GRAY_THRESHOLD && a == 255){
				// 不透明度を除去し、色を黒くする
				pixcels[i] = 255-g << 24;
			}
		}
	}
	
}
