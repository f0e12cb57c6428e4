/*
 * Measures character widths for layout with two shared Paint objects, one plain and one that init
 * switches to fake bold. Each measurement first resolves a font name. It reloads typeface and text
 * size through the XmdfFontInfo singleton, between fontLockStart and fontLockEnd, only when that
 * font or the size differs from the previous call. On each reload the extra width of bold is
 * measured once on the 〓 symbol and later added for bold text. All state is static and shared by
 * both width methods, so each call works with what the previous one left behind.
 */
package jp.co.welrirel.android.xmdf.depend;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

/**
 * レイアウト時の文字幅計算用ユーティリティクラス
 */
public class XmdfLayout {

    /**
     * Only sBoldPaint gets fake bold, set in init; the two paints are always given the same
     * typeface and size.
     */
    private static Paint sPaint = new Paint();
    private static Paint sBoldPaint = new Paint();
    /**
     * Reused output buffers; getPropFontWidth measures at most two characters at once.
     */
    private static float[] sWidths = new float[2];
    private static char[] sChar =new char[2];
    private static int sReviseSize = 0;

// 記号（〓）を使ってボールド時の幅の差を測る用
    private static final char[] sBoldChar ={'\u3013',0x0000};
    /**
     * Bounds width of the symbol when bold, minus its plain width; recomputed on each font reload.
     */
    private static int sBoldWidth = 0;

    private static Typeface[] sTypeface;
    private static XmdfFontInfo sXmdfFontInfo = XmdfFontInfo.getInstace();
    /**
     * Cache key for the loaded font; init resets it so that the next call always reloads.
     */
    private static String sPrevFontName = "";
    private static int sPrevFontSize =-1;

    private static Rect bounds = new Rect();
    private static Rect boldBounds = new Rect();

    private static Boolean sIsHalfSizeChar = false;
    
    /**
     * Scale applied to the size when a Latin character is measured with an ':en' face.
     */
    public static float EXPAND_FONT_RATE = 1.2f;

    /**
     * フォントのピッチフラグを取得します
     *@param fontName フォント名
     *@return ピッチフラグ
    */
    public static boolean getFontPitchFlag(String fontName) {

        return sXmdfFontInfo.getFontPitchFlag(fontName);
    }

    /**
     * 文字の幅を取得する。プロポーショナルフォントまたはフォント指定がない場合用
     * @param fontSize int フォントサイズ
     * @param bold boolean ボールドベース設定
     * @param fontFace フォント変換済み名前。この文字列からフォントを決める
     * @param c java.lang.char1つめの文字
     * @param nextC java.lang.char2つめの文字。2バイトコードを文字として扱うときに参照する
     * @param isVertical boolean trueの場合は2つめの文字も含めて幅を測る
     * @return 文字の幅
     */
    public static int getPropFontWidth(int fontSize,
                                        boolean bold,
                                        String fontFace,
                                        char c,
                                        char nextC,
                                        boolean isVertical){

        final String GOTHIC_BODY = "use-body-font";
        final String GOTHIC_BODY_FIRST = "specified-by-body";
	    final String GOTHIC_APPLICATION_FIRST = "specified-by-app";
		final String MINCHO = "serif";
        final String GOTHIC = "sans-serif";
        final String MINCHO_FONT = "aokin-mincho.ttf";
		final String GOTHIC_FONT = "ipag.ttf";
		final String MINCHO_FONT_LATIN = "MinchoP_Latin.ttf";
		final String GOTHIC_FONT_LATIN = "GothicP_Latin.ttf";
		final String MINCHO_FONT_EN = "alfios_r3.otf";
		final String GOTHIC_FONT_EN = "opensans-regular.ttf";
		final String EN = ":en";

        Boolean isBody = false;
        Boolean isCheckedSansSerif = false;
        Boolean isCheckedSerif = false;
        String fontFamily = fontFace;
        Boolean includeLatin = false;

        fontFamily = fontFace;

        // Unless a family entry below chooses a font, the last entry of the comma-separated list
        // is used as the font name.
        fontFace = fontFace.split(",")[fontFace.split(",").length - 1];
        for (int j = 0; j < fontFamily.split(",").length; j++) {
            String currentFontFace = fontFamily.split(",")[j];
            // Unless the list ends with use-body-font, specified-by-body turns the later family
            // entries off and specified-by-app turns them back on.
            if(!fontFamily.split(",")[fontFamily.split(",").length - 1].equals(GOTHIC_BODY)) {//use-body-fontの場合他の設定は無視される
				if(currentFontFace.equals(GOTHIC_BODY_FIRST)){
					isBody = true;
				}else if(currentFontFace.equals(GOTHIC_APPLICATION_FIRST)){
					isBody = false;
				}
			}
            if(!isBody){
                // sans-serif is tested first because it also contains serif. The first family
                // found wins and blocks the other, but within that family an ':en' entry still
                // overrides an earlier plain one: 'sans-serif,sans-serif:en' with 'A' ends at
                // GOTHIC_FONT_EN when is_Latin reports true.
                if( currentFontFace.contains(GOTHIC) ) {

		            if(!isCheckedSerif){
			            if(currentFontFace.contains(EN)){
				            if(XmdfFontInfo.is_Latin(c,nextC)){
					            includeLatin = true;
					            fontFace = GOTHIC_FONT_EN;
				            }else{
					            fontFace = GOTHIC_FONT;
				            }
				            isCheckedSansSerif = true;
			            }else {
				            if (!isCheckedSansSerif) {
					            // Characters up to code point 0x24F take the Latin file: 'A'
					            // (0x41) gives GOTHIC_FONT_LATIN and 'あ' (0x3042) gives
					            // GOTHIC_FONT.
					            if (c <= 0x24F) {
						            fontFace = GOTHIC_FONT_LATIN;
					            }else{
						            fontFace = GOTHIC_FONT;
					            }
					            isCheckedSansSerif = true;
				            }
			            }
		            }
                }else if(currentFontFace.contains(MINCHO)){

		            if(!isCheckedSansSerif){
						if ( currentFontFace.contains(EN)) {
								if( XmdfFontInfo.is_Latin(c,nextC) ){
									includeLatin = true;
									fontFace = MINCHO_FONT_EN;
								}else{
									fontFace = MINCHO_FONT;
								}
							isCheckedSerif = true;
						} else {
				            if (!isCheckedSerif) {
					            if (c <= 0x24F ) {
						            fontFace = MINCHO_FONT_LATIN;
					            }else{
						            fontFace = MINCHO_FONT;
					            }
					            isCheckedSerif = true;
				            }
			            }
		            }
                }
            }
        }

        // Reached only when no entry chose a font, since every font file name chosen above differs
        // from use-body-font.
        if(fontFace.equals(GOTHIC_BODY)){
            fontFace = MINCHO_FONT;
        }

	    if(includeLatin){
		    // Rounds to the nearest size: 20 becomes 20 * 1.2 + 0.5 = 24.5, cast to 24, and the
		    // cache key then holds 24.
		    fontSize =  (int)((float)fontSize*EXPAND_FONT_RATE+ 0.5f);
	    }

        if(sPrevFontSize != fontSize || !fontFace.equals(sPrevFontName)){

            sXmdfFontInfo.fontLockStart(fontFace, fontSize);

            sReviseSize = sXmdfFontInfo.getReviseSize(fontFace, fontSize);

            sPaint.setTypeface(sXmdfFontInfo.getFontTypeface2(fontFace));
            sBoldPaint.setTypeface(sXmdfFontInfo.getFontTypeface2(fontFace));

            sPaint.setTextSize( sReviseSize );
            sBoldPaint.setTextSize( sReviseSize );

            sXmdfFontInfo.fontLockEnd();

            sPrevFontName = fontFace;
            sPrevFontSize = fontSize;

            sPaint.getTextBounds(sBoldChar, 0, 1, bounds);
            sBoldPaint.getTextBounds(sBoldChar, 0, 1, boldBounds);
            // Both paints share typeface and size, so this difference comes only from fake bold.
            sBoldWidth = (boldBounds.right - boldBounds.left)-(bounds.right - bounds.left);
        }

        sChar[0] = c;
        sChar[1] = 0x0000;
        int samplingLength = 1;
        // Vertical text measures the character together with nextC and adds the two widths.
        if (isVertical) {
            sChar[1] = nextC;
            samplingLength = 2;
        }
        if (sPaint.getTextWidths(sChar, 0, samplingLength, sWidths) > 1) {
            sWidths[0] = sWidths[0] + sWidths[1];
        }

        if (bold) {
            // The bold extra is added once for the whole sample.
            sWidths[0] += sBoldWidth;

        }

        // Truncated toward zero, so a width of 12.7 gives 12.
        return (int)sWidths[0];
    }

    /**
     *  文字配列の幅を取得する。プロポーショナルフォントまたはフォント指定がない場合用
     * @param fontSize int フォントサイズ
     * @param bold boolean ボールドベース設定
     * @param fontFace フォント変換済み名前。この文字列からフォントを決める
     * @param chars 文字配列
     * @return 文字の幅
     */
    public static int getPropFontsWidth(int fontSize,
                                        boolean bold,
                                        String fontFace,
                                        char[] chars){

        float[] widths = new float[chars.length];

        // A null face forces a reload on every call; this method takes the first typeface from
        // getTypeface instead of using getFontTypeface2.
        if (sPrevFontSize != fontSize || fontFace == null || !fontFace.equals(sPrevFontName)) {
        // FONT_LOCK
            sXmdfFontInfo.fontLockStart(fontFace, fontSize);
        // FONT_LOCK End

            sReviseSize = sXmdfFontInfo.getReviseSize(fontFace, fontSize);

            sTypeface = sXmdfFontInfo.getTypeface(fontFace);

            sPaint.setTypeface(sTypeface[0]);
            sPaint.setTextSize( sReviseSize );
            sBoldPaint.setTypeface(sTypeface[0]);
            sBoldPaint.setTextSize( sReviseSize );
         // FONT_LOCK
            sXmdfFontInfo.fontLockEnd();
         // FONT_LOCK End
            sPrevFontName = fontFace;
            sPrevFontSize = fontSize;

            sPaint.getTextBounds(sBoldChar, 0, 1, bounds);
            sBoldPaint.getTextBounds(sBoldChar, 0, 1, boldBounds);
            sBoldWidth = (boldBounds.right - boldBounds.left)-(bounds.right - bounds.left);
        }

        int length = sPaint.getTextWidths(chars, 0, chars.length, widths);

        // Sums into widths[0]; bold adds sBoldWidth once for each character after the first, so
        // three widths of 10 with sBoldWidth 2 give 30 + 2 * 2 = 34.
        for (int i = 1; i < length; i++) {
            widths[0] += widths[i];

            if (bold) {
                widths[0] += sBoldWidth;
            }
        }
        return (int)widths[0];
    }


    /**
     *  ビューアで文字描画時に使用するフォントで、利用可能なフォント名を返します
     * XmdfFontInfo.getUsableFontNameに中継してる
     *@param fontName フォント名
     *@return ビューアで文字描画時に使用するフォント名
     */
    public static String getUsableFontName(String fontName) {
        return sXmdfFontInfo.getUsableFontName(fontName);
    }

    /**
     * 変数の初期化
     */
    public static void init() {

        // Resetting the cache key makes the next measurement reload the font and remeasure
        // sBoldWidth with fake bold now on.
        sXmdfFontInfo = XmdfFontInfo.getInstace();
        sPrevFontName = "";
        sPrevFontSize = -1;
        sBoldPaint.setFakeBoldText(true);
        sBoldWidth = 0;
        sPaint.setTypeface(Typeface.DEFAULT);
        sBoldPaint.setTypeface(Typeface.DEFAULT);
        sPaint.setAntiAlias(true);
        sBoldPaint.setAntiAlias(true);
        sIsHalfSizeChar = false;
    }

}
