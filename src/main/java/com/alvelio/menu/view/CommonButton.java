/*
 * Builds a horizontal header bar that holds a return button, a single-line title indicator and an
 * inflated radio group of bookmark buttons, all placed inside a container taken from an inflated
 * layout. A click on the return button goes to goBack, which pops the newest Bundle from the
 * history stack and hands it to the registered return listener, or finishes the hosting Activity
 * when no listener is set. Every radio group change is forwarded to the bookmark listener, so that
 * listener must be registered before any button is checked. The other public methods read or
 * change the indicator text, the enabled states, the bar height and the history stack.
 */
package com.alvelio.menu.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Stack;

import jp.co.welrirel.util.R;
import jp.co.welrirel.util.logger.AppLogger;

/**
 * 戻るボタンとブックマークボタンを表示するボタンバー。<br>
 * 各ボタンをクリックした際のイベント処理を実装を提供する。
 */
public class CommonButton extends LinearLayout {

    /** 既定の高さ */
    private static final int DEFAULT_HEIGHT = 600;
    /** View.MATCH_PARENT定数 */
    private static final int MATCH_PARENT = -1;

    /** ButtonBar全体のレイアウト */
    private RelativeLayout headerLayout;
    /** ButtonBar全体ボタンを含むレイアウト */
    private LinearLayout buttonContainer;
    private int scrollRange;
    private int scrollOffset;
    /** ButtonBarのレイアウト */
    private LayoutParams defaultLayoutParams;

    /** 戻るボタン押下時のリスナ */
    private OnReturnClickListener returnListener;

    /** ブックマークリストボタン押下に対するイベント処理 */
    private OnBookmarkSelectedListener bookmarkListener;

    /** 戻るボタン */
    public Button returnButton;
    /** タイトルインジケータ */
    private TextView indicator;

    /** 戻るボタンクリック時のリスナ */
    public interface OnReturnClickListener {
        /**
         * @param b 履歴
         */
        void onReturn(Bundle b);
    }

    /** ブックマークボタン（しおりリスト、...etc）クリック時のリスナ */
    public interface OnBookmarkSelectedListener {
        /**
         * @param group ラジオグループ
         * @param checkedId checkedId
         */
        void onBookmarkSelected(RadioGroup group, int checkedId);
    }

    /**
     * アクションコールバック
     */
    public interface ActionCallback {
        /** アクションコールバック */
        void onAction();
    }

    /**
     * 戻るボタン用の履歴スタック
     */
    private Stack<Bundle> history;

    /**
     * @param context
     *            context
     */
    public CommonButton(Context context) {
        this(context, null);
    }

    /**
     * @param context
     *            context
     * @param attrs
     *            attrs
     */
    public CommonButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * @param context
     *            context
     * @param attrs
     *            attrs
     * @param defStyle
     *            defStyle
     */
    public CommonButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        // The layout is inflated with a null root, so its root layout params are not kept; the
        // header gets defaultLayoutParams when it is added at the end of the constructor.
        headerLayout = (RelativeLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.common_button_bar, null);
        buttonContainer = (LinearLayout)headerLayout.findViewById(R.id.button_container);
        // The cast requires the shadow view to sit directly inside a RelativeLayout. Aligning all
        // four edges to button_container makes the shadow cover exactly the container's rectangle.
        RelativeLayout.LayoutParams shadowParams = (RelativeLayout.LayoutParams) ((ImageView) headerLayout
                .findViewById(R.id.button_container_shadow)).getLayoutParams();
        shadowParams.addRule(RelativeLayout.ALIGN_TOP, R.id.button_container);
        shadowParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.button_container);
        shadowParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.button_container);
        shadowParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.button_container);
        // This one instance is given both to the bar and to headerLayout. While the bar still
        // holds it, a height set through setButtonBarHeight applies to both.
        defaultLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        history = new Stack<Bundle>();
        setLayoutParams(defaultLayoutParams);
        setOrientation(HORIZONTAL);
        setVerticalGravity(Gravity.CENTER);

        // Each dimension is converted to pixels and truncated by the int cast, so 48.6 px becomes
        // 48.
        final int buttonWidth = (int) (context.getResources()
                .getDimension(R.dimen.return_button_width));
        final int buttonHeight = (int) (context.getResources()
                .getDimension(R.dimen.return_button_height));
        final int buttonLeftMargin = (int) (context.getResources()
                .getDimension(R.dimen.return_button_left_margin));
        {// 戻るボタン
            setBackgroundColor(Color.TRANSPARENT);
            // 戻るボタン
            LinearLayout.LayoutParams returnButtonLayout = new LinearLayout.LayoutParams(
                    buttonWidth, buttonHeight) {{
                leftMargin = buttonLeftMargin;
            }};
            returnButtonLayout.gravity = Gravity.CENTER;

            returnButton = new Button(getContext());
            returnButton.setBackgroundResource(R.drawable.return_button);
            returnButton.setText(R.string.title_back);
            returnButton.setId(0);
            // Every click on the return button runs goBack, which either calls the return listener
            // or finishes the Activity.
            returnButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppLogger.logDebug("[CommonButton]returnButton. move menu is closed");
                    goBack();
                }

            });
            buttonContainer.addView(returnButton, returnButtonLayout);
            // インジケータ
            {
                indicator = new TextView(context, null,
                        android.R.attr.textAppearanceMedium);
                indicator.setGravity(Gravity.CENTER);
                indicator.setSingleLine();
                indicator.setEllipsize(TextUtils.TruncateAt.END);
                indicator.setFocusable(false);
                indicator.setSelected(true);
                indicator.setTextColor(Color.WHITE);

                // The base width is 1 and the weight is 1, so the indicator takes all the
                // horizontal space left between the return button and the bookmark group.
                LinearLayout.LayoutParams indicatorLayout = new LinearLayout.LayoutParams(1, LayoutParams.MATCH_PARENT) {{
                    weight = 1.0f;
                }};
                buttonContainer.addView(indicator, indicatorLayout);

                // ブックマークボタン
                View bookmarkLayout = LayoutInflater.from(getContext()).inflate(
                        R.layout.bookmark_buttons, null);

                ((RadioGroup) bookmarkLayout.findViewById(R.id.bookmark_radio_group))
                        .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group,
                                    int checkedId) {
                                // No null check is made here, so bookmarkListener must already be
                                // set. This also covers checks made through
                                // checkBookmarkListButton.
                                bookmarkListener.onBookmarkSelected(group, checkedId);
                            }
                        });

                final int padding = (int)(context.getResources().getDimension(R.dimen.bookmark_layout_padding));
                LinearLayout.LayoutParams bookmarkLayoutLayout = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT
                        ,LayoutParams.WRAP_CONTENT);
                // The right margin adds the return button's width to the padding. With a button
                // width of 100 and a padding of 8, the right margin is 108 and the other margins
                // are 8.
                bookmarkLayoutLayout.setMargins(padding, padding, buttonWidth + padding, padding);
                bookmarkLayoutLayout.gravity = Gravity.CENTER;
                buttonContainer.addView(bookmarkLayout, bookmarkLayoutLayout);
            }
        }
        // 全体レイアウト
        addView(headerLayout, defaultLayoutParams);
        // いずれのイベントも処理をスルー
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /** {@inheritDoc} <br/> */
    @Override
    public void setFocusable(boolean focusable) {
        // Only the bar, the return button and the indicator change their focusable state; the
        // bookmark radio buttons keep theirs.
        super.setFocusable(focusable);
        returnButton.setFocusable(focusable);
        indicator.setFocusable(focusable);
    }

    /**
     * 戻るボタン処理
     */
    private void goBack() {
        // With a listener set, the newest history entry is passed on, or null when the stack is
        // empty. Without a listener, the context must be an Activity for the cast to succeed.
        if (returnListener != null) {
            // リスナが登録されている場合の処理
            Bundle b = null;
            if (!history.empty()) {
                b = history.pop();
            }
            returnListener.onReturn(b);
        } else {
            // Activityを終了
            ((Activity) getContext()).finish();
        }
    }

    /**
     * ブックマークボタン（しおりリスト、...etc）選択肢設定<br/>
     *
     * @param res
     *            res
     */
    public void checkBookmarkListButton(int res) {
        // RadioGroup.check fires the group's change listener, so this calls onBookmarkSelected.
        // Passing -1 clears the selection instead.
        RadioGroup rg = (RadioGroup) findViewById(R.id.bookmark_radio_group);
        rg.check(res);
    }

    /**
     * 履歴を削除します<br/>
     */
    public void clearHistory() {
        history.clear();
    }

    /**
     * 履歴スタックから取り出します<br/>
     *
     * @return 履歴
     */
    public Bundle popHistory() {
        // Unlike goBack, this does not check for an empty stack, so Stack.pop throws
        // EmptyStackException when there is no history.
        return history.pop();
    }

    /**
     * 履歴スタックに積みます<br/>
     *
     * @param bundle
     *            履歴
     */
    public void pushHistory(Bundle bundle) {
        history.push(bundle);
    }

    /**
     * ボタンバーの高さを取得<br/>
     *
     * @return ボタンバーの高さ
     */
    public int getButtonBarHeight() {
        // This returns the layout params value and not the measured height. It stays
        // LayoutParams.WRAP_CONTENT (-2) until setButtonBarHeight stores a pixel value.
        return getLayoutParams().height;
    }

    /**
     * 選択済みブックマークボタン（しおりリスト、...etc）のリソースIDを取得<br/>
     *
     * @return 選択中のボタンID
     */
    public int getCheckedBookmarkListButtonId() {
        RadioGroup rg = (RadioGroup) findViewById(R.id.bookmark_radio_group);
        // RadioGroup returns -1 when no button is checked.
        return rg.getCheckedRadioButtonId();
    }

    /**
     * 履歴スタックを取得<br/>
     *
     * @return 履歴スタック
     */
    public Stack<Bundle> getHistoryStack() {
        // The live stack is returned, so a caller that pushes or pops on it changes what goBack
        // will pass to the return listener.
        return history;
    }

    /**
     * 表示するインジケータテキスト<br/>
     *
     * @return getText
     */
    public CharSequence getIndicatorText() {
        return indicator.getText();
    }

    /**
     * インジケータに表示するテキストのテキストカラー<br/>
     *
     * @return getCurrentTextColor
     */
    public int getTextColor() {
        return indicator.getCurrentTextColor();
    }

    /**
     * インジケータに表示するテキストのテキストサイズ<br/>
     *
     * @return テキストサイズ
     */
    public float getTextSize() {
        return indicator.getTextSize();
    }

    /**
     * ブックマーク系ボタンの有効・無効設定<br/>
     *
     * @param id
     *            id
     * @param enabled
     *            enabled
     */
    public void setBookmarkButtonEnabled(final int id, final boolean enabled) {
        // The id is looked up in the whole view tree. An unknown id is ignored, but a found view
        // that is not a RadioButton makes the cast fail.
        RadioButton rb = (RadioButton) findViewById(id);
        if (rb != null) {
            rb.setEnabled(enabled);
        }
    }

    /**
     * ButtonBarの高さを設定<br/>
     *
     * @param result
     *            result
     */
    public void setButtonBarHeight(int result) {
        // This changes the params object in place without calling requestLayout, so the new height
        // takes effect on the next layout pass.
        getLayoutParams().height = result;
    }

    /**
     * ブックマークボタン処理先のリスナ <br/>
     *
     * @param listener
     */
    public void setOnBookMarkBtnClickListener(
            OnBookmarkSelectedListener listener) {
        bookmarkListener = listener;
    }

    /**
     * 戻るボタン処理先のリスナ <br/>
     *
     * @param listener
     */
    public void setOnReturnClickListener(OnReturnClickListener listener) {
        returnListener = listener;
    }

    /**
     * 戻るボタンの有効・無効設定
     *
     * @param state
     */
    public void setReturnEnabled(boolean state) {
        returnButton.setEnabled(state);
    }

    /**
     * インジケータに表示するテキストのテキストカラーを設定
     *
     * @param result
     *            result
     */
    public void setTextColor(int result) {
        indicator.setTextColor(result);
    }

    /**
     * 表示するインジケータテキストを設定<br/>
     *
     * @param title
     */
    public void setTextIndicator(CharSequence title) {
        indicator.setText(title);
    }

    /**
     * インジケータに表示するテキストのテキストサイズを設定
     *
     * @param result
     *            result
     */
    public void setTextSize(float result) {
        // The fraction is dropped by the cast (14.7 becomes 14), and TextView.setTextSize(float)
        // reads the value as sp. getTextSize returns pixels, so feeding its result back here does
        // not give the same size.
        indicator.setTextSize((int) result);
    }
}
