package jp.co.welrirel.android.xmdf;

/**
 * 画像更新通知リスナ.
 */
public interface ImageUpdateListener {
    /** 先読み開始 */
    int start();

    /** 描画完了 */
    int completed(int rstCode, boolean doSkipChars, boolean noBlank, boolean centering2, int selStartChar,
            int fontSize, int selChars, int forePoint, int skipSTR, int clipr_y);
}
