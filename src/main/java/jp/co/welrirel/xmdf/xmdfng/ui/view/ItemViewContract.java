/*
 * Stacks three children in one FrameLayout: the dictionary search view, a list window of
 * dictionary hits, and an entry view that opens a chosen hit. A book view is given the search
 * listener; when it calls onRequestSearch, the search view is wired to that book and marked
 * searchable. showDictionary fills the list from searchAll, and picking a hit swaps the list for
 * the entry view in the same place. close hides both windows and resets the search view. Errors
 * from every path go to the hosting ViewerActivityControl.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.alvelio.app.Dictionary;

import java.util.ArrayList;

import app.viewer.ViewerActivityControl;
import jp.co.welrirel.android.xmdf.BookMark;
import jp.co.welrirel.android.xmdf.FontInfo;
import jp.co.welrirel.android.xmdf.FontInfoManager;
import jp.co.welrirel.android.xmdf.app.GaijiListAdapter;
import jp.co.welrirel.android.xmdf.app.GaijiListData;
import jp.co.welrirel.android.xmdf.app.XmdfDictBase;
import jp.co.welrirel.android.xmdf.app.XmdfUIBase;
import jp.co.welrirel.util.R;
import jp.co.welrirel.xmdf.xmdfng.ContentsManager;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkData;
import jp.co.welrirel.xmdf.xmdfng.util.UiDialogs;

/**
 * 辞書検索の管理View。辞書書籍を表示するViewの求めに応じて、DictSearchView2を
 * そのエンジンにつなぎ、表示する。
 */
public class ItemViewContract extends FrameLayout {

    /**
     * 辞書検索を求める側(書籍View)へ渡すリスナ。
     */
    public interface OnRequestSearchListener {
        void onRequestSearch(XmdfUIBase uiBase);
    }

    /**
     * 辞書検索リスナを受け取る書籍View。
     */
    public interface BookItemListener {
        void setDictSearchListener(OnRequestSearchListener listener);
    }

    private DictSearchView2 dictSearchView;

    /** 選択語を引く辞書(棚から渡された辞書ファイル)。 */
    private XmdfDictBase dictBase;

    /** 辞書ウィンドウ: 選択語の見出しと説明の一覧。 */
    private ListView dictWindow;

    /** 辞書ウィンドウで選んだ見出しの項目: 辞書書籍をその位置で開く。 */
    private SearchResultXMDFView entryView;

    /**
     * True from onRequestSearch until close; isSearchable and onConfigurationChanged check it.
     */
    private boolean searchable = false;

    /** 辞書のエラーはビューアへ知らせる。 */
    private XmdfUIBase.OnXmdfExceptionListener exceptionListener = new XmdfUIBase.OnXmdfExceptionListener() {
        // The context must be a ViewerActivityControl, since it is cast here and again in the
        // constructor.
        @Override
        public void onXmdfException(Exception e) {
            ((ViewerActivityControl) getContext()).onViewerException(e);
        }
    };

    /**
     * Each call replaces the search view's event listener, so results always jump within the book
     * that asked last.
     */
    private OnRequestSearchListener onRequestSearchListener = new OnRequestSearchListener() {
        @Override
        public void onRequestSearch(final XmdfUIBase uiBase) {
            // 検索結果を選ぶと、その位置へ移動する
            dictSearchView.setOnXmdfDictViewEventListener(new DictSearchView2.OnDictViewEventListener() {
                @Override
                public void onBookMarkSelected(BookMark result) {
                    uiBase.jumpToBookMark(result);
                }

                // The remaining callbacks give empty answers: no selection, no consumed touch, not
                // a scrap book, and nothing done on close or focus.
                @Override
                public BookmarkData getSelectionInfo() {
                    return null;
                }

                @Override
                public boolean consumeEditTouch(boolean ignoreLinkCheck) {
                    return false;
                }

                @Override
                public boolean isScrapBookContent() {
                    return false;
                }

                @Override
                public void onClosed() {
                }

                @Override
                public void onError(Exception e) {
                    exceptionListener.onXmdfException(e);
                }

                @Override
                public void requestFocusToContentView() {
                }
            });
            // The listener and title are set before uiBase takes the view and showIfReady runs;
            // searchable is raised only after all of these steps.
            dictSearchView.setTitle(ContentsManager.getInstance().getTitle());
            uiBase.setXmdfDictSearchView(dictSearchView);
            dictSearchView.showIfReady();
            searchable = true;
        }
    };

    public ItemViewContract(Context context) {
        super(context);
        // Added first, so the list and the entry view added later draw above it.
        dictSearchView = new DictSearchView2(context);
        addView(dictSearchView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dictWindow = new ListView(context);
        dictWindow.setBackgroundColor(0xFFFFFFFF);
        dictWindow.setVisibility(View.GONE);
        // 結果を選ぶと、一覧に代えてその見出しの項目を辞書書籍のその位置で出す
        dictWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items come from the GaijiListAdapter set in showDictionary, so each one is a
                // GaijiListData.
                GaijiListData hit = (GaijiListData) parent.getItemAtPosition(position);
                // The entry view takes the list's height and gravity, read while the list is still
                // shown, so it fills the same spot the list filled.
                LayoutParams lp = (LayoutParams) entryView.getLayoutParams();
                lp.height = dictWindow.getHeight();
                lp.gravity = ((LayoutParams) dictWindow.getLayoutParams()).gravity;
                dictWindow.setVisibility(View.GONE);
                entryView.setVisibility(View.VISIBLE);
                try {
                    // Opens the hit's file at the bookmark built from the hit; any exception goes
                    // to the viewer's error handler, with the entry view already visible.
                    entryView.openBook(hit.getFileName(), null, null, XmdfDictBase.createBookMarkFromList(hit));
                } catch (Exception e) {
                    exceptionListener.onXmdfException(e);
                }
            }
        });
        addView(dictWindow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        entryView = new SearchResultXMDFView(context);
        // The context must be a ViewerActivityControl, which receives the entry view's content
        // events.
        entryView.setContentEventListener((ViewerActivityControl) context);
        // 書籍の面より前に出す
        entryView.bringMediaOverlayToFront();
        entryView.setVisibility(View.GONE);
        addView(entryView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * 語を辞書(棚から渡された辞書)で引き、見出しと説明を辞書ウィンドウにgravityの位置で出す。
     * どの辞書にも無ければ一致なしを知らせる。
     */
    public void showDictionary(String word, ArrayList<Dictionary> dictionaries, int gravity) {
        // One file path per dictionary, in the list's order; dictionaries must not be null.
        String[] files = new String[dictionaries.size()];
        for (int i = 0; i < files.length; i++) {
            files[i] = dictionaries.get(i).getContenstsFilepath();
        }
        // Created on the first call and reused by later calls.
        if (dictBase == null) {
            dictBase = new XmdfDictBase(getContext(), exceptionListener, null);
        }
        FontInfo font = new FontInfo();
        font.setCharSizeIndex((byte) FontInfoManager.getDefaultBaseFontSize(getContext()));
        GaijiListAdapter adapter = dictBase.searchAll(getContext(), files, font, null, word, false);
        // A null result shows the no-match message and leaves both windows as they were.
        if (adapter == null) {
            UiDialogs.showToast(getContext(), R.string.noMatchMessageId);
            return;
        }
        adapter.setIsDisplayDetail(true);
        dictWindow.setAdapter(adapter);
        ((LayoutParams) dictWindow.getLayoutParams()).gravity = gravity;
        // A new search always shows the list and hides any entry opened from an earlier hit.
        dictWindow.setVisibility(View.VISIBLE);
        entryView.setVisibility(View.GONE);
    }

    /**
     * 辞書ウィンドウを隠す。
     * @return 出ていたらtrue
     */
    public boolean hideDictionary() {
        // Visibility is read before hiding, so the result says whether either window was shown.
        boolean shown = dictWindow.getVisibility() == View.VISIBLE || entryView.getVisibility() == View.VISIBLE;
        dictWindow.setVisibility(View.GONE);
        entryView.setVisibility(View.GONE);
        return shown;
    }

    /**
     * 隠した辞書ウィンドウを出し直す。
     */
    public void reshowDictionary() {
        // Only the list comes back; an entry view hidden by hideDictionary stays hidden.
        dictWindow.setVisibility(View.VISIBLE);
    }

    public OnRequestSearchListener getOnRequestSearchListener() {
        return onRequestSearchListener;
    }

    /**
     * 辞書検索中は、タッチ中のキー入力も検索欄へ通す。
     */
    public boolean isSearchable() {
        // Both the flag and the search view's visibility must hold, so after close, which makes
        // the view invisible, this answers false.
        return searchable && dictSearchView.getVisibility() == View.VISIBLE;
    }

    public void close() {
        // The search view ends up INVISIBLE rather than GONE, so it keeps its space in the layout
        // while hidden.
        hideDictionary();
        entryView.closeBook();
        searchable = false;
        dictSearchView.clearPreview();
        dictSearchView.setVisibility(View.INVISIBLE);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // The panel is paused and resumed only while searchable, so a configuration change before
        // onRequestSearch or after close touches nothing.
        if (searchable) {
            dictSearchView.pausePanel();
            dictSearchView.resumePanel();
        }
    }
}
