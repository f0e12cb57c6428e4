package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.FrameLayout;

import jp.co.welrirel.android.xmdf.app.XmdfUIBase;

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

    private boolean searchable = false;

    private OnRequestSearchListener onRequestSearchListener = new OnRequestSearchListener() {
        @Override
        public void onRequestSearch(XmdfUIBase uiBase) {
            uiBase.setXmdfDictSearchView(dictSearchView);
            dictSearchView.showIfReady();
            searchable = true;
        }
    };

    public ItemViewContract(Context context) {
        super(context);
        dictSearchView = new DictSearchView2(context);
        addView(dictSearchView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public OnRequestSearchListener getOnRequestSearchListener() {
        return onRequestSearchListener;
    }

    /**
     * 辞書検索中は、タッチ中のキー入力も検索欄へ通す。
     */
    public boolean isSearchable() {
        return searchable && dictSearchView.getVisibility() == View.VISIBLE;
    }

    public void close() {
        searchable = false;
        dictSearchView.clearPreview();
        dictSearchView.setVisibility(View.INVISIBLE);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (searchable) {
            dictSearchView.pausePanel();
            dictSearchView.resumePanel();
        }
    }
}
