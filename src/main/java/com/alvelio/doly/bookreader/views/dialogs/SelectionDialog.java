/*
 * Shows a list of choices and reports the code of the tapped choice. Callers fill title, items,
 * listener and showCancelButton, then call createDialog. That method reads Build's manufacturer,
 * brand and model: matching devices get a custom dark layout with ItemAdapter, and all others get
 * the platform's item list. On both paths the tapped position indexes items and the listener
 * receives that item's code. The cancel button only closes the dialog. Both paths read items again
 * when a tap arrives, so the list should stay unchanged while a dialog is open.
 */
package com.alvelio.doly.bookreader.views.dialogs;

import resources.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 選択肢を提示するダイアログです。
 */
public class SelectionDialog {
    
    // デバイス判定用の定数
    private static final int ITEM_ROW_COUNT = 4;
    /**
     * Model and maker strings are lowercase because isOnyxDevice lowercases the Build values
     * before comparing; GO_MODEL_PREFIX keeps its trailing space.
     */
    private static final String NOTEAIR_MODEL = "noteair";
    private static final String PALMA_MODEL = "palma";
    private static final String GOCOLOR_MODEL = "gocolor";
    private static final String GO_MODEL_PREFIX = "go ";
    private static final String GO10_MODEL = "go10";
    private static final String GO_10_MODEL = "go 10";
    private static final String ONYX_MAKER = "onyx";
    private static final String BOOX_MAKER = "boox";
    
    /**
     * 選択時に呼び出されるコールバックです。
     */
    public interface OnSelectListener {
        /**
         * ユーザによる選択操作を通知します。
         *
         * @param itemCode ユーザが選択した項目のコード値
         */
        void onSelect(int itemCode);
    }

    /**
     * 選択肢の項目を表現するための構造体です。
     */
    public static class SelectionItem {
        /**
         * code is what the listener receives; label is only displayed.
         */
        int code;
        String label;

        /**
         * 引数を処理してインスタンスを生成する。
         * 
         * @param code 選択肢を一意に表現するためのコード値
         * @param label 選択肢を表現するラベル文字列
         */
        public SelectionItem(int code, String label) {
            this.code = code;
            this.label = label;
        }
    }

    /**
     * ダイアログのタイトルです。
     */
    public String title;

    /**
     * 選択肢の項目のリストです。
     */
    public final ArrayList<SelectionItem> items = new ArrayList<SelectionItem>();

    /**
     * 選択時のコールバックオブジェクトです。
     */
    public OnSelectListener listener;

    /**
     * キャンセルボタンを表示するかどうかです。
     * デフォルトは false（非表示）
     */
    public boolean showCancelButton = false;

    /**
     * カスタムダイアログを生成する（Onyxデバイス用）
     * 
     * @param ctx コンテキスト
     * @return 作成されたダイアログ
     */
    private AlertDialog createCustomDialog(final Context ctx) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        LayoutInflater inflater = LayoutInflater.from(ctx);
        final View dialogView = inflater.inflate(R.layout.selectionDialog, null);
        builder.setView(dialogView);
        
        // タイトルを設定
        TextView titleView = (TextView) dialogView.findViewById(R.id.selectionTitle);
        // A null or empty title hides the title view entirely, instead of leaving a blank row.
        if (title != null && title.length() > 0) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        
        // キャンセルボタンの設定
        final Button cancelButton = (Button) dialogView.findViewById(R.id.cancelButton);
        
        // デバイスの密度を取得してdp値をpxに変換
        android.util.DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        // Density turns dp into pixels; at density 2.0 the 8dp cancel-button radius becomes 16
        // pixels.
        float density = metrics.density;
        
        // キャンセルボタンの表示制御
        if (showCancelButton) {
            cancelButton.setVisibility(View.VISIBLE);
            // キャンセルボタンの色設定
            int[][] states = new int[][] {
                {android.R.attr.state_pressed},
                {}
            };
            // Colors line up by index with states, so the pressed color sits first to match the
            // pressed state, which must precede the catch-all empty state.
            int[] colors = new int[] {
                0xFFFFA726,  // オレンジ色（押下時）
                0xFFFFFFFF   // 白（通常時・濃い背景用）
            };
            cancelButton.setTextColor(new ColorStateList(states, colors));
            
            // ダークテーマ用の背景色
            GradientDrawable cancelNormal = new GradientDrawable();
            cancelNormal.setColor(0xFF2D2D2D);  // ダークグレー
            cancelNormal.setCornerRadius(8 * density);
            
            GradientDrawable cancelPressed = new GradientDrawable();
            cancelPressed.setColor(0xFF3D3D3D);  // 押下時のグレー
            cancelPressed.setCornerRadius(8 * density);
            
            StateListDrawable cancelSelector = new StateListDrawable();
            cancelSelector.addState(new int[] {android.R.attr.state_pressed}, cancelPressed);
            cancelSelector.addState(new int[] {}, cancelNormal);
            cancelButton.setBackground(cancelSelector);
        } else {
            cancelButton.setVisibility(View.GONE);
        }
        
        // The dialog is created before the list and button listeners are attached so they can
        // capture it as a final local and dismiss it.
        final AlertDialog dialog = builder.create();
        
        // ダイアログの背景を黒に設定
        if (dialog.getWindow() != null) {
            GradientDrawable dialogBg = new GradientDrawable();
            dialogBg.setColor(0xFF1E1E1E);  // ダークグレー背景
            dialogBg.setCornerRadius(16 * density);  // ダイアログの角を少し丸く
            dialog.getWindow().setBackgroundDrawable(dialogBg);
            
            // ダイアログのサイズを設定（画面幅の95%、高さはwrap_content）
            android.util.DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
            // The width is 95% of the screen in pixels; a 1080-pixel-wide screen gives (int)
            // 1026.0 = 1026.
            int width = (int) (dm.widthPixels * 0.95);
            dialog.getWindow().setLayout(width, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        
        // リストビューの設定
        final ListView listView = (ListView) dialogView.findViewById(R.id.selectionList);
        // The adapter reads items live through getCount and getView, not a copy.
        listView.setAdapter(new ItemAdapter(ctx));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is the adapter position, which maps one-to-one onto items
                // because the adapter has no extra rows.
                SelectionItem item = items.get(position);
                if (listener != null) {
                    listener.onSelect(item.code);
                }
                // The dialog is dismissed after the listener runs, even when no listener is set.
                dialog.dismiss();
            }
        });
        
        // キャンセルボタンのクリックリスナ
        if (showCancelButton) {
            // The click handler is only attached when the button is shown; it closes the dialog
            // without calling the listener.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // キャンセルボタンを押した場合、リスナーは呼び出さない
                    dialog.dismiss();
                }
            });
        }
        
        return dialog;
    }
    
    /**
     * リストアイテムのアダプタ
     */
    private class ItemAdapter extends BaseAdapter {
        private Context context;
        
        public ItemAdapter(Context context) {
            this.context = context;
        }
        
        @Override
        public int getCount() {
            return items.size();
        }
        
        @Override
        public Object getItem(int position) {
            return items.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            // The position doubles as the row id; nothing depends on stable ids.
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            
            // デバイスの密度を取得
            android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            float density = metrics.density;
            
            // Padding, colors, background and minimum height are set only on newly created views;
            // recycled views keep them, and only the text changes below.
            if (convertView == null) {
                textView = new TextView(context);
                
                // パディング調整
                int horizontalPadding = (int) (20 * density);
                int verticalPadding = (int) (18 * density);
                textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                
                // ダークテーマ用の文字色
                textView.setTextColor(0xFFFFFFFF);  // 白色
                // Text size is in sp; the minimum height below keeps short rows at least 56dp
                // tall.
                textView.setTextSize(14);
                
                // 字間を調整（読みやすさのため）
                textView.setLetterSpacing(0.01f);
                
                // ダークテーマ用の背景色
                GradientDrawable selector = new GradientDrawable();
                selector.setColor(0xFF252525);  // ダークグレー
                selector.setCornerRadius(10 * density);
                
                GradientDrawable pressed = new GradientDrawable();
                pressed.setColor(0xFF323232);  // 押下時の色
                pressed.setCornerRadius(10 * density);
                
                StateListDrawable listSelector = new StateListDrawable();
                // The pressed drawable is added first so it wins over the empty-state catch-all.
                listSelector.addState(new int[] {android.R.attr.state_pressed}, pressed);
                listSelector.addState(new int[] {}, selector);
                
                textView.setBackground(listSelector);
                
                // 最小高さ
                int minHeight = (int) (56 * density);
                textView.setMinHeight(minHeight);
            } else {
                textView = (TextView) convertView;
            }
            
            textView.setText(items.get(position).label);
            
            return textView;
        }
    }
    
    /**
     * 現在の端末が対象のOnyx BOOX端末かどうかを返す。
     *
     * @return 端末が対象の端末であれば {@code true}
     */
    private boolean isOnyxDevice() {
        String model = Build.MODEL;
        String manufacturer = Build.MANUFACTURER;
        String brand = Build.BRAND;
        // Without a model string the device cannot be matched, so it is treated as a non-matching
        // device.
        if (model == null) {
            return false;
        }

        // メーカー名・ブランド名はnullの可能性あり
        if (manufacturer == null) {
            manufacturer = "";
        }
        else {
            manufacturer = manufacturer.toLowerCase();
        }
        if (brand == null) {
            brand = "";
        }
        else {
            brand = brand.toLowerCase();
        }
        
        // 対象メーカー: onyx, Boox
        boolean isDevice = manufacturer.contains(ONYX_MAKER) || manufacturer.contains(BOOX_MAKER) || brand.contains(BOOX_MAKER);
        if (!isDevice) {
            return false;
        }

        model = model.toLowerCase();

        // 対象端末モデル: noteair, palma, go系
        boolean isAlphaSeries = model.contains(NOTEAIR_MODEL);
        boolean isPalma = model.contains(PALMA_MODEL);
        // startsWith("go") accepts any model beginning with those letters; a model of "Go Color 7"
        // lowercases to "go color 7" and passes on the first test.
        boolean isGo = model.startsWith("go") || model.contains(GO_MODEL_PREFIX) || model.contains(GOCOLOR_MODEL) ||
                model.contains(GO10_MODEL) || model.contains(GO_10_MODEL);
        return isAlphaSeries || isPalma || isGo;
    }

    /**
     * ダイアログを生成する。
     * 
     * @param ctx コンテキスト
     * @return 生成されたダイアログ
     */
    public AlertDialog createDialog(final Context ctx) {
        
        // 端末の種類を判定し、Onyxの場合とその他の場合でダイアログを分ける
        boolean isOnyxDevice = isOnyxDevice();
        
        // Only matching devices get the custom layout; every other device gets the builder path
        // below.
        if (isOnyxDevice) {
            // Onyxデバイスの場合：カスタムダイアログを作成
            return createCustomDialog(ctx);
        } else {
            // その他の端末の場合：既存のAlertDialogを使用
            // 選択時のリスナを生成
            DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    // The tapped index goes straight into items; the platform item list closes the
                    // dialog by itself after this callback.
                    int code = items.get(item).code;
                    if (listener != null) {
                        listener.onSelect(code);
                    }
                }
            };

            // ダイアログを生成して、ダイアログボックスを返す。
            AlertDialog.Builder builder = DialogFactory.createBuilder(ctx);
            // Only null skips the title here; unlike the custom path, an empty string is still
            // passed to setTitle.
            if (title != null) {
                builder.setTitle(title);
            }
            // The labels are copied into an array now, while the click handler reads items when
            // the tap arrives.
            builder.setItems(getItemLabels(), l);
            
            // キャンセルボタンが必要な場合は追加
            if (showCancelButton) {
                // A null click listener is enough: the platform closes the dialog on any button
                // press, and the selection listener is never called.
                builder.setNegativeButton(R.string.cancel, null);
            }
            
            return builder.create();
        }
    }

    /**
     * すべての項目のラベル文字列を持つ配列を生成して返す。
     *
     * @return 生成した配列
     */
    private String[] getItemLabels() {
        // Labels keep the order of items, so array index i and items.get(i) always refer to the
        // same choice.
        String[] result = new String[items.size()];

        int i = 0;
        for (SelectionItem item : items) {
            result[i++] = item.label;
        }

        return result;
    }
}
