package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.android.xmdf.FontInfo;

/**
 * The XMDF page view. Holds the base FontInfo that new views start from.
 */
public class XmdfBookView {
    private static FontInfo sFontInfoBase;

    public static void setFontInfoBase(FontInfo info) {
        sFontInfoBase = info;
    }
}
