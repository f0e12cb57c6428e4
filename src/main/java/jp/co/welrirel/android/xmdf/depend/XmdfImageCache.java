/*
 * Decodes image bytes into bitmaps, shrinks them to fit a view, and keeps them in a process-wide
 * table keyed by an increasing integer ID. The single instance from getInstance() starts with a
 * budget of 80% of the maximum heap. Each cached bitmap is charged against that budget, and
 * removeCache() adds its size back. When a new image does not fit, decodeImage() removes entries
 * with IDs at least 100 below the new one before giving up with null. Callers read bitmaps back
 * with getImage(), using the ID stored in the returned data.
 */
package jp.co.welrirel.android.xmdf.depend;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.util.HashMap;

import jp.co.welrirel.xmdf.xmdfng.util.FenroLorLogger;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtils;

/**
 * 画像キャッシングクラス.
 */
public class XmdfImageCache {
    private static XmdfImageCache _instance = null;

    // 画像ID番号初期値
    private static final int IMGCACHE_IMGID_INIT_NO = 11;

    // キャッシュの保持を維持する値
    private static final int IMGCACHE_ID_RESTCNT = 100;

    // キャッシュするテーブルの保持
    private HashMap<Integer, XmdfImageCacheData> _cacheTable = null;

    // 残りキャッシュメモリ
    private long _restCacheMemSize = 0;

    // 画像ID
    private static int _imgId = IMGCACHE_IMGID_INIT_NO;

    /**
     * コンストラクタ.
     */
    private XmdfImageCache() {
        // 残りキャッシュメモリの更新
        updateRestCacheMemory(Runtime.getRuntime().maxMemory() * 8 / 10);

        // キャッシュ記憶のテーブル生成
        _cacheTable = new HashMap<Integer, XmdfImageCacheData>();
        // The static counter is reset with each new instance, so IDs start again at 11 after
        // deleteInstance() and the next getInstance().
        _imgId = IMGCACHE_IMGID_INIT_NO;
    }

    /**
     * インスタンスの取得.
     *
     * @return インスタンス
     */
    public static synchronized XmdfImageCache getInstance() {
        if (_instance == null) {
            _instance = new XmdfImageCache();
        }
        return _instance;
    }

    /**
     * 残りキャッシュメモリの更新.
     *
     * @param restCacheMemoryCnt
     *            残りキャッシュメモリサイズ
     */
    private void updateRestCacheMemory(long restCacheMemoryCnt) {
        _restCacheMemSize = restCacheMemoryCnt;
    }

    /**
     * バイト配列の画像データから、画像データの生成.
     *
     * @param srcDate
     *            読み込み用の画像のバイト配列
     * @param size
     *            読み込み用のバイト数
     * @param viewWidth
     *            画像の幅
     * @param viewHeight
     *            画像の高さ
     * @return 画像データ生成
     */
    public synchronized XmdfImageCacheData decodeImage(byte[] srcDate, int size,
            int viewWidth, int viewHeight) {
        try {
            // The ID is taken before decoding, so a failed decode still uses one up.
            int imgId = _imgId;
            _imgId++;
            Bitmap bitmap = null;
            Bitmap cacheImg = null;
            long memSize = 0;

            // デコードオプションの設定
            BitmapFactory.Options opt = new BitmapFactory.Options();

            // ピクセルカラーフォーマットの設定
            ViewerUtils.setPreferredConfig(opt);

            // ビットマップのデコード
            try {
                // On OutOfMemoryError the decode is retried once after a garbage collection hint;
                // a second error is not caught here. Undecodable bytes yield a null bitmap, and
                // hashCode() then throws, which the outer catch turns into a null result.
                bitmap = BitmapFactory.decodeByteArray(srcDate, 0, size, opt);
            } catch (OutOfMemoryError e) {
                FenroLorLogger.warn("File decode error: rest :" + _restCacheMemSize);
                System.gc();
                bitmap = BitmapFactory.decodeByteArray(srcDate, 0, size, opt);
            }

            // デコードした画像を解放用にハッシュコードで作成
            int bhash = bitmap.hashCode();

            // 画像のスケーリング
            float widthRatio = (float) viewWidth / bitmap.getWidth();
            float heightRatio = (float) viewHeight / bitmap.getHeight();
            // Scales only when the view is smaller in some dimension, with a separate ratio per
            // axis. Example: 2000x1000 into 1000x1000 gives ratios 0.5 and 1.0 and a 1000x1000
            // result; into 1000x2000 it gives 0.5 and 2.0, so the height is enlarged.
            if ((widthRatio < 1.0) || (heightRatio < 1.0)) {
                // 画像の拡大倍率の設定
                Matrix matrix = new Matrix();
                matrix.postScale(widthRatio, heightRatio);

                // 完全コピーを拡大倍率にあわせて作る
                try {
                    cacheImg = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                } catch (OutOfMemoryError e) {
                    FenroLorLogger.warn("Expand decode error: rest :" + _restCacheMemSize);
                    System.gc();
                    cacheImg = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }
            }else{
                cacheImg = bitmap;
            }

            // スケーリングで別の画像を作成した場合は元の画像を解放する
            if(cacheImg.hashCode() != bhash){
                bitmap.recycle();
            }

            // デコードした画像を解放用にハッシュコードで作り直し
            bhash = cacheImg.hashCode();

            // ビットマップ情報からメモリサイズを計算
            Bitmap.Config config = cacheImg.getConfig();

            // config == null はカラーが選択されていない
            int cfCnt = 0;
            // Bytes per pixel; any other config, or none, leaves 0, so the image costs nothing
            // against the budget. Example: 1000x1000 in ARGB_8888 counts 4,000,000 bytes.
            if ( config == Bitmap.Config.RGB_565 ) {
                // RGB_565 カラー
                cfCnt = 2;
            }else if ( config == Bitmap.Config.ARGB_8888 ) {
                // A8R8G8B8 カラー;
                cfCnt = 4;
            }

            // デコードした画像サイズの計測
            memSize = cfCnt * (long) cacheImg.getWidth()
                    * (long) cacheImg.getHeight();

            // メモリに余裕がないとき
            if ((getRestCacheMemory() - memSize) <= 0) {
                // キャッシュ記憶の保持を維持するために、
                // 最近デコードした画像の画像IDより100枚以上前の画像を解放する
                for (int i = imgId - IMGCACHE_ID_RESTCNT; i > 0; i--) {
                    // Walks from imgId - 100 down to 1, and removeCache() skips IDs no longer
                    // present. Example: new ID 150 frees IDs 50 to 1 and keeps the 99 before it.
                    removeCache(i);
                }

                // キャッシュメモリの残り容量が０以下の場合終了する
                if ((getRestCacheMemory() - memSize) <= 0) {
                    // An exact fit also fails, since a remaining budget of 0 counts as full; the
                    // scaled bitmap is recycled and null returned.
                    FenroLorLogger
                            .error("decode error: out of image cache memory:rest "
                                    + getRestCacheMemory()
                                    + " bytes request size :" + memSize);
                    cacheImg.recycle();
                    return null;
                }
            }

            // 画像データの生成
            XmdfImageCacheData data = new XmdfImageCacheData();

            // 画像データのセット
            data.setCacheImage(cacheImg);

            // 画像IDのセット
            data.setImgId(imgId);

            // キャッシュテーブル情報でテーブル追加する
            _cacheTable.put(imgId, data);

            // 残りキャッシュメモリの更新
            updateRestCacheMemory(getRestCacheMemory() - memSize);

            // The budget shrinks by the computed size only after the entry is stored.
            return data;
        } catch (Exception e) {
            FenroLorLogger.error("decode error:"+ e.getMessage());
            return null;
        }
    }

    /**
     * キャッシュ保持の画像の信解放.
     */
    public void deleteInstance() {
        // Empties the table without recycling the bitmaps and drops the singleton; the next
        // getInstance() builds a fresh table and budget.
        if (_cacheTable != null) {
            // キャッシュテーブルの解放
            _cacheTable.clear();
            _cacheTable = null;
        }

        if (_instance != null) {
            // Instanceを解放
            _instance = null;
        }
    }

    /**
     * キャッシュテーブルの画像を取得.
     *
     * @param imgId
     *            画像ID
     * @return 全ての条件を満たせばキャッシュ画像を返す
     */
    public synchronized Bitmap getImage(int imgId) {
        // Returns null for an ID never stored, already removed, or rejected by decodeImage().
        XmdfImageCacheData data = _cacheTable.get(imgId);
        if (data != null) {
            return data.getCacheImage();
        }
        return null;
    }

    /**
     * 残りキャッシュメモリの取得.
     *
     * @return 残りキャッシュメモリ
     */
    public synchronized long getRestCacheMemory() {
        return _restCacheMemSize;
    }

    /**
     * キャッシュテーブルより画像の解放.
     *
     * @param imgId
     *            画像ID
     */
    public synchronized void removeCache(int imgId) {
        // キャッシュテーブル情報より画像IDの画像データを取り出す
        XmdfImageCacheData data = _cacheTable.get(imgId);
        // A found entry is removed, its size (row bytes times height) is added back to the budget,
        // and its bitmap is recycled; an unknown ID does nothing.
        if (data != null) {
            // 画像データよりキャッシュ画像取り出す
            Bitmap bitmap = _cacheTable.remove(imgId).getCacheImage();
            // 解放する画像のメモリサイズを計算
            long memSize = bitmap.getRowBytes() * bitmap.getHeight();
            // 残りキャッシュメモリの更新
            updateRestCacheMemory(getRestCacheMemory() + memSize);
            bitmap.recycle();
        }
    }
}
