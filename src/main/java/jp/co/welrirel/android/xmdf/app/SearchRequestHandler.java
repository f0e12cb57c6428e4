package jp.co.welrirel.android.xmdf.app;

import android.graphics.Point;
import android.graphics.Rect;

import jp.co.welrirel.android.xmdf.BookMark;
import jp.co.welrirel.android.xmdf.FontInfo;
import jp.co.welrirel.android.xmdf.PreviewDispInfo;
import jp.co.welrirel.android.xmdf.SearchResultData;
import jp.co.welrirel.android.xmdf.SearchResultInfo;
import jp.co.welrirel.android.xmdf.SearchResultListInfo;
import jp.co.welrirel.android.xmdf.depend.XmdfDraw;

/**
 * 辞書検索要求を処理するリスナ.<br>
 */
class SearchRequestHandler implements XmdfUIBase.DictSearchRequestListener {

	/**
	 * check to clear for search.
	 */
	@Override
	public void clearSearch() {
		xmdfUIBase.clearSearchResultMode();
	}

	/** 外字イメージ取得用リスナ */
	private GaijiListAdapter.RequestGaijiImageListener gaijiImageListener;
	/**
	 * get the listener to require gaiji image.
	 *
	 * @return RequestGaijiImageListener
	 */
	@Override
	public GaijiListAdapter.RequestGaijiImageListener getRequestGaijiImageListener() {
		return gaijiImageListener;
	}

	/**
	 * fetch result list.
	 *
	 * @param mode fetch mode
	 * @param flag fetch flag
	 * @return SearchResultListInfo
	 */
	@Override
	public SearchResultListInfo getSearchResult(int mode, boolean flag) {
		if (xmdfUIBase.mBookView != null) {
			if (xmdfUIBase.mIsEnableGetSearchResult
					&& xmdfUIBase.isSearchFlowResult()) {
				return xmdfUIBase.getSearchResultList(mode, flag);
			}
		}
		return null;
	}

	/**
	 * get if the event kind at <code>point</code> is 256.
	 *
	 * @return true: when the event kind of <code>point</code> is 256
	 */
	@Override
	public boolean isDictEditText(Point point) {

		long type = 0;
		if (xmdfUIBase.mBookView != null) {
			type = xmdfUIBase.getPointerController().getPointerStatus(point).getEventKind();
		}

		// Without a book view the kind stays 0, so the answer is false.
		if (type == 256L) {
			return true;
		}

		return false;
	}

	/**
	 * get if the search flow is the top.
	 *
	 * @return true: when search flow is the top
	 */
	@Override
	public boolean isSearchFlowTop() {
		return xmdfUIBase.isSearchFlowTop();
	}

	/**
	 * invoke to update edit area.
	 */
	@Override
	public void onUpdateEditLayout() {

		if (isSearchFlowTop()) {
			xmdfUIBase.mXmdfDictSearchView.drawEditAreas(xmdfUIBase.mXmdfSurface.getBitmap());
			xmdfUIBase.mXmdfSurface.redraw();
		}

	}

	/** check to destroy preview */
	@Override
	public void previewDestroy() {
		// Does nothing unless previewSetting ran since the last destroy; also drops the external
		// listener and stored position.
		if (previewInfo != null) {
			xmdfUIBase.previewDestruction();
			previewInfo = null;
			externalPreviewListener = null;
			previewBookMark = null;
		}
	}

	/** プレビュー表示情報 */
	private PreviewDispInfo previewInfo;
	/**
	 * set for preview
	 *
	 * @param fontinfo font information
	 * @param rect region rect for preview, may be null
	 */
	@Override
	public void previewSetting(FontInfo fontinfo, Rect rect) {

		// setting for preview
		if (xmdfUIBase.mBookView != null) {
			// Font sets value 4 and rect sets the two low bits (3); both give 7, neither gives 0.
			int flag = 0;

			if (fontinfo != null) {
				flag |= 4;
			}

			if (rect != null) {
				flag |= 3;
			}

			// The internal listener is registered only on the first setting; previewDestroy clears
			// previewInfo, so the next setting registers it again.
			if (previewInfo == null) {
				// set listener for preview
				xmdfUIBase.mXmdfSurfaceView.setXmdfDrawPreviewListener(this.internalPreviewListener);
			}
			// store arguments
			previewInfo = new PreviewDispInfo(flag, rect == null ? null : xmdfUIBase.mXmdfSurfaceView.getPreviewCanvas(rect),rect,fontinfo);
			xmdfUIBase.previewSetting(previewInfo);

			// 現在の座標にjump
			if (previewBookMark != null) {
				xmdfUIBase.previewJump(previewBookMark);
			}
		}

	}

	/**
	 * 指定位置にフローをjumpします.<br>
	 * @param res jump data
	 * @return true: jump ok, false: jump ng
	 */
	@Override
	public boolean requestJump(SearchResultData res) {

		if (xmdfUIBase.mBookView != null && res != null) {
			// フローを移動する。
			clearSearch();
			setIsEnableDrawUpdate(true);
			BookMark temp = new BookMark();
			temp.setBlockNo(res.getBlockNo());
			temp.setCharID(res.getCharID());
			temp.setFlowID(res.getFlowID());
			requestJump(temp);
			return true;
		}
		return false;
	}

	/**
	 * release the pointer on the book view
	 */
	@Override
	public void requestReleasePointer(Point point) {
		if (xmdfUIBase.mBookView != null) {
			xmdfUIBase.releasePointer(point);
		}
	}

	@Override
	public void setIsEnableDrawUpdate(boolean flag) {
		xmdfUIBase.mXmdfSurface.setIsEnableDraw(flag);
	}

	/** 外部から設定されたプレビュー完了リスナ */
	private XmdfDraw.XmdfDrawPreviewListener externalPreviewListener;
	@Override
	public void setXmdfDrawPreviewListener(XmdfDraw.XmdfDrawPreviewListener listener) {
		externalPreviewListener = listener;

	}

	/**
	 * request to search and response for fetching search result.
	 *
	 * @param aWord search word
	 * @return true: search result can be fetched, false: cannot
	 */
	@Override
	public boolean startSearch(String aWord) {

		// Cleared first, so every early return below reports false.
		xmdfUIBase.mIsEnableGetSearchResult = false;

		// 辞書ハンドラと表示ビューが接続されていなければ検索しない
		if (xmdfUIBase.mBookView == null || (isSearchFlowTop() == false && xmdfUIBase.isSearchFlowResult() == false)) {
			return xmdfUIBase.mIsEnableGetSearchResult;
		}

		// The result info is created once and reused; later searches only replace the word.
		if (xmdfUIBase.mSearchResultInfo == null) {
			xmdfUIBase.mSearchResultInfo = new SearchResultInfo(1, aWord, null);
		} else {
			// 前回の検索設定を変更しwordを設定する
			xmdfUIBase.mSearchResultInfo.setSearchWord(aWord);
		}

		xmdfUIBase.mIsEnableGetSearchResult = xmdfUIBase.getSearchResultOpen(xmdfUIBase.mSearchResultInfo);

		return xmdfUIBase.mIsEnableGetSearchResult;
	}

	/**
	 * request redraw of preview.
	 * @param bookmark book mark for preview
	 */
	@Override
	public void updatePreview(BookMark bookmark) {
		// A first bookmark always jumps; later ones jump only when a field differs from the stored
		// one.
		if (previewInfo != null && bookmark != null) {
			// 位置が変わった場合のみ更新
			if (previewBookMark != null) {
				if (previewBookMark.getContentsName() != bookmark.getContentsName()
						|| previewBookMark.getBlockNo() != bookmark.getBlockNo()
						|| previewBookMark.getCharID() != bookmark.getCharID()
						|| previewBookMark.getFlowID() != bookmark.getFlowID()) {

					// 保持
					previewBookMark = bookmark;
					// 現在の座標にjump
					xmdfUIBase.previewJump(bookmark);
				}

			} else {
				// ブックマークが未設定の場合
				previewBookMark = bookmark;
				// 現在の座標にjump
				xmdfUIBase.previewJump(bookmark);
			}
		}
	}



	/** 親クラスを指す */
	final XmdfUIBase xmdfUIBase;
	/** プレビュー完了リスナ */
	private XmdfDraw.XmdfDrawPreviewListener internalPreviewListener;
	/** プレビュー中のブックマーク */
	private BookMark previewBookMark;

	/**
	 * コンストラクタ
	 */
	SearchRequestHandler(XmdfUIBase uiBase) {
		// Both listeners are created once and keep a reference to this handler.
		xmdfUIBase = uiBase;

		internalPreviewListener = new PreviewCompletionListener(this);
		gaijiImageListener = new GaijiImageRequestListener(this);

	}


	/**
	 * @return externalPreviewListener
	 */
	static XmdfDraw.XmdfDrawPreviewListener getExternalPreviewListener(SearchRequestHandler obj) {
		return obj.externalPreviewListener;
	}





	/**
	 * 指定位置にフローをjumpします.<br>
	 * @param mark jump bookmark
	 */
	@Override
	public void requestJump(BookMark mark) {

		// 辞書ハンドラと表示ビューが接続されていなければreturnする
		if (xmdfUIBase.mBookView != null) {
			xmdfUIBase.jumpToBookMark(mark);
		}
	}
}
