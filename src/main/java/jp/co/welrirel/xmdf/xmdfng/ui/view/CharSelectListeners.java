/*
 * Declares two callback interfaces for character selection and holds no behavior of its own.
 * CharSelectCallback repeats onChangePoint and onError with the same signatures as
 * CharSelectChangeListener. One class can therefore implement both interfaces and satisfy each
 * shared method with one body.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.android.xmdf.XmdfMarkInfo;

/**
 * 文字選択のリスナ群。
 */
public class CharSelectListeners {

    /**
     * 選択ハンドル(始点・終点)の操作通知。
     */
    public interface CharSelectChangeListener {
        void onChangePoint(int siteId);

        void onError(Exception e);
    }

    /**
     * 選択メニューの操作を書籍Viewへ伝えるリスナ。
     */
    public interface CharSelectCallback {
        boolean canShowShortcuts();

        boolean isMarkable();

        boolean isMarkSelected();

        void endAnyCharSelect();

        void setVisiblePalette(boolean visible);

        void onCharSelectReset();

        void performMenuAction(XmdfMarkInfo markInfo, int action);

        void onCharSelectEnd();

        void onChangeMarkColor();

        void onSearchText(String text);

        void onChangePoint(int siteId);

        void onError(Exception e);
    }
}
