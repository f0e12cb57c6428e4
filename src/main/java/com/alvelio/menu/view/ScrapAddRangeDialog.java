/*
 * Dialog that asks for a 1-based start and end page for a scrap, prefilled from the controller's
 * selected indices. A text watcher on both fields enables OK only when both hold nonzero numbers
 * and the start is not above the end. On OK, a start past the page limit shows a notice and stops,
 * an end past it shows a dialog whose positive button reports the range cut at the limit, and any
 * other range goes straight to the listener; cancel only notifies the listener.
 */
package com.alvelio.menu.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alvelio.menu.ScrapMenuController;

import jp.co.welrirel.util.ConstantAliases;
import jp.co.welrirel.util.logger.AppLogger;

/**
 * SCRAP範囲指定ダイヤログクラス
 */
public class ScrapAddRangeDialog extends Dialog {
    /**
     * 範囲開始ページの入力欄
     */
    private EditText startInput;

    /**
     * 範囲終了ページの入力欄
     */
    private EditText endInput;

    /**
     * キャンセルボタン
     */
    private Button cancelButton;

    /**
     * ＯＫボタン
     */
    private Button okButton;

    /**
     * ドキュメントの全頁数
     */
    private int maxPages = 0;

    /**
     * スクラップのコントローラー
     */
    private ScrapMenuController scrapSession = null;

    /**
     * ダイアログの選択リスナー
     */
    private RangeSelectionListener listener = null;

    /**
     * 範囲選択のwatcher
     */
    private TextWatcher rangeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 範囲開始ページ番号
            String sPage = startInput.getText().toString();
            // Empty text counts as 0, which keeps OK disabled.
            int start2 = 0;
            if (sPage.length() > 0) {
                start2 = Integer.valueOf(sPage).intValue();
            }
            // 範囲終了ページ番号
            String ePage = endInput.getText().toString();
            int end2 = 0;
            if (ePage.length() > 0) {
                end2 = Integer.valueOf(ePage).intValue();
            }

            // Start 3 with end 2 disables OK, start 2 with end 5 enables it, and a zero in either
            // field also disables it.
            if (start2 == 0 || end2 == 0) {
                okButton.setEnabled(false);
            } else if (Integer.valueOf(sPage).intValue() > Integer.valueOf(ePage).intValue()) {
                okButton.setEnabled(false);
            } else {
                okButton.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * ボタンクリックのリスナー
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == ConstantAliases.IntAliasGroupH.scrapRangeCancel) {
                AppLogger.logDebug("[ScrapAddRangeView]clicked mBtnCancel");
                // Cancel only notifies the listener; the dialog does not dismiss itself here.
                if (listener != null) {
                    listener.onCancel();
                }
            } else if (id == ConstantAliases.IntAliasGroupH.scrapRangeOk) {
                AppLogger.logDebug("[ScrapAddRangeView]clicked mBtnOk");
                // OK is enabled only after the watcher has seen two nonzero values with the start
                // not above the end.
                int start = Integer.valueOf(startInput.getText().toString()).intValue();
                int end = Integer.valueOf(endInput.getText().toString()).intValue();
                // With maxPages 10, a start of 12 shows this notice and returns without reporting
                // a range.
                if (start > maxPages) {
                    scrapSession.showListDialog(78031, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                AppLogger.logDebug("[ScrapThumbnailListView] start over max dialog Ok btn");
                            }
                        }
                    }, 1);
                    return;
                }
                // 範囲指定の適切ページリミッター
                if (end > maxPages) {
                    // With maxPages 10, start 3 and end 15 report nothing yet; the positive button
                    // of this dialog later reports 3 to 10.
                    scrapSession.showListDialog(78032, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                AppLogger.logDebug("[ScrapThumbnailListView] end over max dialog Ok btn");
                                // The start is read again from the field when the button is
                                // pressed, and the end is clamped to maxPages.
                                int srt = Integer.valueOf(startInput.getText().toString()).intValue();
                                if (listener != null) {
                                    listener.onRangeSelected(srt, maxPages);
                                }
                            }
                        }
                    }, 2);
                    return;
                }

                if (listener != null) {
                    listener.onRangeSelected(start, end);
                }
            }

        }
    };

    /**
     * コンストラクタ
     */
    public ScrapAddRangeDialog(@NonNull Context context, ScrapMenuController controller, RangeSelectionListener listener) {
        super(context);
        // The views do not exist yet because onCreate binds them, so the controller and listener
        // are only stored here.
        this.scrapSession = controller;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources r = getContext().getResources();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ConstantAliases.IntAliasGroupJ.scrapAddRange);

        startInput = findViewById(ConstantAliases.IntAliasGroupH.scrapRangeStart);
        endInput = findViewById(ConstantAliases.IntAliasGroupH.scrapRangeEnd);
        cancelButton = findViewById(ConstantAliases.IntAliasGroupH.scrapRangeCancel);
        okButton = findViewById(ConstantAliases.IntAliasGroupH.scrapRangeOk);

        cancelButton.setOnClickListener(clickListener);
        okButton.setOnClickListener(clickListener);

        // The watchers go on before the fields are filled below, so setting the initial text runs
        // the check and sets OK's enabled state.
        startInput.addTextChangedListener(rangeWatcher);
        endInput.addTextChangedListener(rangeWatcher);

        if (scrapSession != null) {
            // The limit is one more than the controller's scrap page count, and the message shows
            // the allowed range from 1 to that limit.
            maxPages = scrapSession.getScrapPageCount() + 1;
            TextView textView = ((TextView) this.findViewById(ConstantAliases.IntAliasGroupH.scrapRangeMessage));
            textView.setText(r.getString(ConstantAliases.IntAliasGroupK.scrapRangeMessage, 1, maxPages));
        }
        // 選択範囲を取得
        int[] indexs = scrapSession.getSelectedIndices();
        // 選択範囲
        startInput.setText(String.valueOf(indexs[0] + 1));
        // Selected indices are 0-based and shown 1-based, so {0, 4} fills in 1 and 5; setSelection
        // puts the cursor after each number.
        startInput.setSelection(startInput.getText().toString().length());
        endInput.setText(String.valueOf(indexs[1] + 1));
        endInput.setSelection(endInput.getText().toString().length());
    }

    /**
     * Receives 1-based pages; the end never exceeds maxPages, because a larger start is refused
     * and a larger end is clamped.
     */
    public interface RangeSelectionListener {
        void onRangeSelected(int start, int end);

        void onCancel();
    }
}
