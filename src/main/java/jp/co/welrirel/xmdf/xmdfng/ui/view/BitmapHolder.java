/*
 * Keeps two independent bitmap slots, primary and secondary, whose setters share one rule. Mode 1
 * only drops the held reference. Any other mode recycles the held bitmap and then stores a
 * separate copy of the argument, or nothing when the argument is null. reset drops both references
 * through mode 1 and sets state to 1, and clear does exactly the same. A non-1 set recycles
 * whatever the getters handed out earlier, so callers must stop using a returned bitmap once that
 * slot is set again.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.graphics.Bitmap;

/**
 * ビットマップを保持するクラス。
 */
public class BitmapHolder {

    /**
     * Set to 1 by reset; the constructor then replaces it with its own argument.
     */
    private int state;
    /** プライマリビットマップ。 */
    private Bitmap primaryBitmap;
    /** セカンダリビットマップ。 */
    private Bitmap secondaryBitmap;

    /**
     * コンストラクタ。
     * @param inState 状態
     */
    public BitmapHolder(int inState) {
        // init runs reset, which writes 1 into state, so the argument has to be assigned
        // afterwards or it would be lost.
        init();
        state = inState;
    }

    /**
     * 初期化。
     */
    private void init() {
        reset();
    }

    /**
     * 初期化処理。
     */
    public void reset() {
        // Mode 1 takes the release branch, so these calls empty the slots without recycling
        // anything.
        setPrimaryBitmap(null, 1);
        setSecondaryBitmap(null, 1);
        state = 1;
    }

    /**
     * ビットマップをクリアする。
     */
    public void clear() {
        reset();
    }

    /**
     * プライマリビットマップを取得する。
     * @return プライマリビットマップ
     */
    public Bitmap getPrimaryBitmap() {
        // This is the holder's own copy, and it is recycled the next time this slot is set with a
        // mode other than 1.
        return primaryBitmap;
    }

    /**
     * セカンダリビットマップを取得する。
     * @return セカンダリビットマップ
     */
    public Bitmap getSecondaryBitmap() {
        return secondaryBitmap;
    }

    /**
     * プライマリにビットマップを登録する。
     * @param inBitmap ビットマップ
     * @param inMode モード（1：解放、それ以外：設定）
     */
    public void setPrimaryBitmap(final Bitmap inBitmap, final int inMode) {
        // 指定モードより処理分類
        if (inMode == 1) {
            // ビットマップをクリアする場合

            // 現在保持しているビットマップ存在チェック
            if (primaryBitmap == null) {
                // nullの場合は何もしない

            } else {
                // recycleせず参照のみ破棄する
                primaryBitmap = null;
            }
        } else {
            // ビットマップを設定する場合

            // 現在保持しているビットマップ存在チェック
            if (primaryBitmap == null) {
                // nullの場合は何もしない

            } else {
                // nullでない場合
                //recycleする
                primaryBitmap.recycle();
                // nullをセットする
                primaryBitmap = null;
            }

            // 設定するビットマップ存在チェック
            if (inBitmap == null) {
                // nullの場合は何もしない

            } else {
                // ビットマップの複製作成
                primaryBitmap = Bitmap.createBitmap(inBitmap);
                // Bitmap.createBitmap can hand back the source object itself, typically for an
                // immutable source. In that case an immutable copy is made so the slot never holds
                // the caller's object, which a later set would otherwise recycle.
                if (primaryBitmap == inBitmap) {
                    primaryBitmap = inBitmap.copy(inBitmap.getConfig(), false);
                }
            }
        }
    }

    /**
     * セカンダリにビットマップを登録する。
     * @param inBitmap ビットマップ
     * @param inMode モード（1：解放、それ以外：設定）
     */
    public void setSecondaryBitmap(final Bitmap inBitmap, final int inMode) {
        // 指定モードより処理分類
        if (inMode == 1) {
            // ビットマップをクリアする場合

            // 現在保持しているビットマップ存在チェック
            if (secondaryBitmap == null) {
                // nullの場合は何もしない

            } else {
                // recycleせず参照のみ破棄する
                secondaryBitmap = null;

            }
        } else {
            // ビットマップを設定する場合

            // 現在保持しているビットマップ存在チェック
            if (secondaryBitmap == null) {
                // nullの場合は何もしない

            } else {
                // nullでない場合
                //recycleする
                secondaryBitmap.recycle();
                // nullをセットする
                secondaryBitmap = null;
            }

            // 設定するビットマップ存在チェック
            if (inBitmap == null) {
                // nullの場合は何もしない

            } else {
                // ビットマップの複製作成
                secondaryBitmap = Bitmap.createBitmap(inBitmap);
                // Same identity check as the primary slot, so recycling this slot later does not
                // recycle the caller's bitmap.
                if (secondaryBitmap == inBitmap) {
                    secondaryBitmap = inBitmap.copy(inBitmap.getConfig(), false);
                }

            }

        }
    }
}
