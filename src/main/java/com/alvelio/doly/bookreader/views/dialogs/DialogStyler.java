/*
 * Applies one dark color scheme to AlertDialogs. styleDialog gives the window a rounded, outlined
 * panel background, then looks up the platform's standard title, list and three button views by
 * id, restyling each one it finds and skipping any that is absent. Those lookups need the dialog's
 * content views to exist, so createStyledDialog defers styleDialog to the show listener instead of
 * calling it right after create. StyledArrayAdapter renders string items in a row layout using the
 * same text color that getTextColor exposes.
 */
package com.alvelio.doly.bookreader.views.dialogs;

import resources.R;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ダイアログのスタイルを統一するヘルパークラス
 */
public class DialogStyler {
    
    // 黒背景の配色
    private static final int BACKGROUND_COLOR = Color.parseColor("#1E1E1E");  // ダークグレー背景
    private static final int PANEL_COLOR = Color.parseColor("#2D2D2D");       // パネル背景
    private static final int TEXT_COLOR = Color.parseColor("#FFFFFF");        // 白文字
    private static final int TITLE_COLOR = Color.parseColor("#FFFFFF");       // タイトル白文字
    private static final int SECONDARY_TEXT_COLOR = Color.parseColor("#B3B3B3"); // 副文字
    private static final int BUTTON_COLOR = Color.parseColor("#404040");      // ボタン背景
    private static final int BUTTON_TEXT_COLOR = Color.parseColor("#FFFFFF"); // ボタン文字
    private static final int BUTTON_PRESSED_COLOR = Color.parseColor("#505050"); // ボタン押下時
    private static final int DIVIDER_COLOR = Color.parseColor("#404040");     // 区切り線
    private static final int ACCENT_COLOR = Color.parseColor("#007AFF");      // アクセント色（青）
    
    /**
     * AlertDialogにスタイルを適用
     */
    public static void styleDialog(AlertDialog dialog) {
        // Without a window there is nothing to restyle, so the method returns and the dialog keeps
        // its default look.
        Window window = dialog.getWindow();
        if (window == null) return;
        
        // ウィンドウ背景をダークグレーに設定
        GradientDrawable background = new GradientDrawable();
        background.setColor(PANEL_COLOR);
        // GradientDrawable radius and stroke width are raw pixels, not dp, so the rounded corner
        // looks smaller on denser screens.
        background.setCornerRadius(16);
        background.setStroke(1, DIVIDER_COLOR);
        window.setBackgroundDrawable(background);
        
        // タイトルスタイル
        TextView titleView = window.findViewById(android.R.id.title);
        if (titleView != null) {
            titleView.setTextColor(TITLE_COLOR);
            // The one-argument setTextSize interprets the value as sp.
            titleView.setTextSize(18);
        }
        
        // リストアイテムのスタイル
        ListView listView = window.findViewById(android.R.id.list);
        if (listView != null) {
            listView.setBackgroundColor(Color.TRANSPARENT);
            listView.setDivider(new ColorDrawable(DIVIDER_COLOR));
            listView.setDividerHeight(1);
            // Padding values here are pixels; only top and bottom get space, so items still touch
            // the side edges.
            listView.setPadding(0, 16, 0, 16);
        }
        
        // ボタンスタイル
        Button positiveButton = window.findViewById(android.R.id.button1);
        if (positiveButton != null) {
            styleButton(positiveButton);
        }
        
        Button negativeButton = window.findViewById(android.R.id.button2);
        if (negativeButton != null) {
            styleButton(negativeButton);
        }
        
        Button neutralButton = window.findViewById(android.R.id.button3);
        if (neutralButton != null) {
            styleButton(neutralButton);
        }
    }
    
    /**
     * AlertDialog.Builderでスタイル済みのダイアログを作成
     */
    public static AlertDialog createStyledDialog(Context context) {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        
        // ダイアログが表示された時にスタイルを適用
        dialog.setOnShowListener(dialogInterface -> {
            // This runs on every show, and styleDialog fetches the views again each time, so
            // re-showing the dialog reapplies the style.
            styleDialog(dialog);
        });
        
        return dialog;
    }
    
    /**
     * ボタンにスタイルを適用
     */
    private static void styleButton(Button button) {
        button.setTextColor(BUTTON_TEXT_COLOR);
        button.setTextSize(16);
        
        // ボタン背景のStateListDrawableを作成
        GradientDrawable normal = new GradientDrawable();
        // Each call builds its own drawables, so no two buttons share a state-list instance.
        normal.setColor(BUTTON_COLOR);
        normal.setCornerRadius(12);
        normal.setStroke(1, DIVIDER_COLOR);
        
        GradientDrawable pressed = new GradientDrawable();
        pressed.setColor(BUTTON_PRESSED_COLOR);
        pressed.setCornerRadius(12);
        pressed.setStroke(1, DIVIDER_COLOR);
        
        StateListDrawable buttonBackground = new StateListDrawable();
        // The pressed entry must be added before the catch-all empty state, because
        // StateListDrawable picks the first match; with the order reversed, the pressed color
        // would never appear.
        buttonBackground.addState(new int[]{android.R.attr.state_pressed}, pressed);
        buttonBackground.addState(new int[]{}, normal);
        
        button.setBackground(buttonBackground);
        // Setting a new background can reset padding, so the padding is applied after it, in
        // pixels.
        button.setPadding(24, 16, 24, 16);
    }
    
    /**
     * 黒背景に合うテキストカラーを取得
     */
    static int getTextColor() {
        return TEXT_COLOR;
    }
    
    /**
     * カスタムArrayAdapter用のスタイル付きTextView
     */
    public static class StyledArrayAdapter extends ArrayAdapter<String> {
        private Context context;
        
        public StyledArrayAdapter(Context context, String[] items) {
            // The same layout id is passed to the superclass and inflated in getView, so both
            // paths produce the same row structure.
            super(context, R.layout.listItem, items);
            this.context = context;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Recycled rows skip inflation; only the text, color and background below are
                // reapplied.
                convertView = LayoutInflater.from(context).inflate(R.layout.listItem, parent, false);
            }
            
            // The row layout must contain listItemText, or setText below fails with a null view.
            TextView textView = convertView.findViewById(R.id.listItemText);
            textView.setText(getItem(position));
            textView.setTextColor(getTextColor());
            
            // 透明な背景を設定
            GradientDrawable selector = new GradientDrawable();
            selector.setColor(Color.TRANSPARENT);
            selector.setCornerRadius(8);
            convertView.setBackground(selector);
            
            return convertView;
        }
    }
}
