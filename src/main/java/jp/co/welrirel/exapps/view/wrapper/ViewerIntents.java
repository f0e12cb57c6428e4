/*
 * Targets the in-package XMDF viewer activity and classifies MIME types. ViewWrapperActivity calls
 * isXmdfMimeType to decide whether to launch the viewer and withXmdfActivity to build the launch
 * intent.
 */
package jp.co.welrirel.exapps.view.wrapper;

import android.content.Intent;

/**
 * ビューワーを呼び出すためのインテントを構築する。
 *
 */
public class ViewerIntents {
    /** ActivityName */
    private static final String XMDF_ACTIVITY_CLASS = "jp.co.welrirel.xmdf.xmdfng.XmdfUIActivity"; //XMDF起動Viewクラス名

    /** MIME TYPEs*/
    private static final String MIME_TEXT_PLAIN = "text/plain";
    private static final String MIME_ZBK = "application/x-zaurus-zbk";
    private static final String MIME_XMDF = "application/x-sharp-xmdf";
    private static final String MIME_XMDF_DICT = "application/x-sharp-xmdf-dict";
    private static final String MIME_NEO_XMDF = "application/x-sharp-neo-xmdf";
    private static final String MIME_NEO_XMDF_DICT = "application/x-sharp-neo-xmdf-dict";

    /**
     * Plain text and ZBK count as XMDF types here, so the XMDF viewer opens both.
     */
    private static final String[] XMDF_MIME_TYPES = {
            MIME_TEXT_PLAIN,
            MIME_ZBK,
            MIME_XMDF, MIME_XMDF_DICT,
            MIME_NEO_XMDF, MIME_NEO_XMDF_DICT};

    /**
     * XMDFタイプのコンテンツを表示するためのActivityをインテントに設定する。
     */
    public static Intent withXmdfActivity(Intent base, String packageName) {
        // Changes and returns the passed intent itself, not a copy.
        base.setClassName(packageName, XMDF_ACTIVITY_CLASS);
        return base;
    }

    /**
     * XMDFタイプのコンテンツかどうかを判定する。
     */
    public static boolean isXmdfMimeType(String mimeType){
        for (int i = 0; i < XMDF_MIME_TYPES.length; i++) {
            // A null mimeType never matches, so the result is false.
            if (XMDF_MIME_TYPES[i].equals(mimeType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * テキストおよびZBK以外のタイプのコンテンツかどうかを判定する。
     */
    public static boolean isOtherMimeType(String mimeType){
        // mimeType must be non-null. Every type outside these two counts as other, XMDF types
        // included.
        if(mimeType.equals(MIME_TEXT_PLAIN) || mimeType.equals(MIME_ZBK)){
            return false;
        }
        return true;
    }
}
