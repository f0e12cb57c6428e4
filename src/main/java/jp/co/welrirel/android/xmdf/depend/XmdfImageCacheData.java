/*
 * Pairs a cached Bitmap with an image ID through getters and setters. The bitmap starts null and
 * the ID starts at 0 until set.
 */
package jp.co.welrirel.android.xmdf.depend;

import android.graphics.Bitmap;

/**
 * 画像キャッシュのデータクラス.
 */
public class XmdfImageCacheData {
    private Bitmap mCacheImage;
    private int mImgId;

    public Bitmap getCacheImage() {
        return mCacheImage;
    }

    public void setCacheImage(Bitmap cacheImage) {
        mCacheImage = cacheImage;
    }

    public int getImgId() {
        return mImgId;
    }

    public void setImgId(int imgId) {
        mImgId = imgId;
    }
}
