/*
 * Translates bookmarks between BookMark objects and text. bookMarkToString writes "&offset" when
 * the flow ID is 0. Otherwise it writes "PG", then the flow ID's hex digits read as character
 * codes, then "#" and the offset. stringToBookMark parses that form and also "PGxxxx",
 * "PGxxxx/CRyyyy", "%block", "&offset" and a bare page number. hex2string and string2hex are the
 * two directions of the flow-ID encoding, and the remaining public methods adjust page strings.
 */
package jp.co.welrirel.android.xmdf;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Convertクラス<br>
 */
public class Convert {

    /**
     * Flow ID that searchingString gives to bookmarks parsed from a bare page number.
     */
    private static final int PGBIMG_BOOKMARK_FLOWID = 0x42494D47 ;

    private static final String STR_PGBIMG_SHARP    =    "PGBIMG#" ;

    private static final int OFFSET_MIN  = 0;
    private static final long FLOW_ID_MIN = 0;
    private static final long FLOW_ID_MAX = 0x7A7A7A7A;

    /**
     * Replacement that keeps only the four characters captured after "PG", so "PGABCD#12" becomes
     * "ABCD#12".
     */
    private static final String STRING_MATCHES    =    "$1" ;
    private static final String MARK_SHARP        =    "#" ;
    private static final String MARK_SLASH_CR     =    "/CR" ;
    private static final String MARK_TEST         =    "&" ;
    private static final String MARK_PERCENT      =    "%" ;

    /**
     * Requires "PG" followed by exactly four ASCII letters or digits at the start; the rest of the
     * string is not constrained.
     */
    private static Pattern mPattern      = Pattern.compile("^PG([0-9a-zA-Z]{4})");
    /**
     * This pattern also matches the empty string, so callers test isEmpty first where that
     * matters.
     */
    private static Pattern mDigitpattern = Pattern.compile("^[0-9]*$");
    /**
     * \W matches any character other than an ASCII letter, digit or underscore.
     */
    private static Pattern mSpecialpattern = Pattern.compile("\\W");

    /**
     * bookmark情報を文字列に変換します。
     * @param bookMark XmdfLib用のbookmark情報
     * @return bookmark情報の文字列
     */
    public static String bookMarkToString(BookMark bookMark) {
        // bookMark must not be null, since a NullPointerException is not caught. An
        // IllegalArgumentException raised in this block yields null.
        try{
            long flowID = bookMark.getFlowID();
            long offset = bookMark.getOffset();
            ArgumentCheck ag = ArgumentCheck.getInstance();
            ag.check(FLOW_ID_MIN, FLOW_ID_MAX, flowID);
            ag.check(OFFSET_MIN, 0xFFFFFFFFL, offset);
            // Offset-only bookmarks: flowID 0 with offset 300 gives "&300", which the '&' branch
            // of searchingString reads back.
            if (flowID == 0) {
                return String.format(MARK_TEST + "%s", Long.toString(offset));
            }
            // Long.toString drops leading zeros. flowID 0x41424344 gives "41424344" and then
            // "ABCD", so the result is "PGABCD#12" for offset 12. By contrast, 0x0A414243 gives
            // seven digits, and hex2string returns null.
            String ten = Long.toString(flowID, 16);
            ten = hex2string(ten);
            if(null == ten){
                return null;
            }
            return String.format("PG%s#%s", ten, Long.toString(offset));
        }catch(IllegalArgumentException e){
            return null;
        }
    }

    /**
     * オプション画面で入力されたURLをXMDF用のURLに変換します。
     * @param url オプション画面で入力されたURL
     * @return XMDF用のURL
     */
    public static String convToNotPGBIMG(String url) {
        String trueUrl = url;
        // Only strings that start with "PGBIMG#" change: the rest is read as a number and one is
        // added, so "PGBIMG#4" becomes "5". A non-numeric or empty tail counts as 0 and gives "1".
        // Other input is returned unchanged, and null input throws NullPointerException.
        if (url.startsWith(STR_PGBIMG_SHARP)) {
            trueUrl = url.substring(STR_PGBIMG_SHARP.length());
            long iPageNum = 0;
            if (!isEmpty(trueUrl) && isDigitsOnly(trueUrl)) {
                iPageNum = Long.parseLong(trueUrl);
            }
            iPageNum++;
            trueUrl = String.valueOf(iPageNum);
        }
        return trueUrl;
    }

    /**
     * 「数字 %」形式のページ文字列から空白を除去します。
     * \param[in] pageData pagestatusの文字列
     */
    public static String delSpFromPageNum(String pageData) {
        String strPageData = pageData;
        if (!TextUtils.isEmpty(pageData)) {
            // Only digits, one space and a percent sign qualify: "45 %" becomes "45%", while "45
            // %" or "p. 45 %" is returned unchanged. Null or empty input is returned as is.
            String pattern = "^[0-9]+ %$";
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(pageData);
            if (m.find()) {
                strPageData = pageData.replaceAll(" ", "");
            }
        }
        return strPageData;
    }

    private static String hex2string(String hex) {
        int len = hex.length();

        if(isEmpty(hex)){
            return null;
        }
        // Each character needs exactly two hex digits, so a string of odd length cannot be split
        // into pairs.
        if(len % 2 != 0){
            return null;
        }

        int size = len / 2;
        StringBuffer buf = new  StringBuffer(len);
        for(int i = 0; i < size; i++){
            // Each pair becomes one character; for example "41" is decoded to 65 and appended as
            // 'A'.
            String reverceHex = hex.substring(i*2, (i*2)+2);
            Long byteRevece = Long.decode("0x"+reverceHex);
            buf.append((char)Integer.parseInt(String.valueOf(byteRevece)));
        }
        return buf.toString();
    }

    private static boolean isDigitsOnly(String str) {
        // The pattern is anchored at both ends, so find tests the whole string, not a substring.
        if(mDigitpattern.matcher(str).find()){
            return true;
        }
        return false;
    }

    private static boolean isEmpty(CharSequence str) {
        if (str == null || str.length() == 0){
            return true;
        }else{
            return false;
        }
    }

    private static boolean isSpecial(String[] strArray) {
        int cnt = strArray.length;
        // Returns true as soon as any piece is empty or contains a non-word character, such as the
        // piece "AB-C" from "AB-C#12".
        for (int i = 0; i != cnt; i++) {
            if (mSpecialpattern.matcher(strArray[i]).find() || isEmpty(strArray[i])) {
                return true;
            }
        }
        return false;
    }

    private static BookMark searchingString(String bookmarkString){
        //PG開始判定
        Matcher m = mPattern.matcher(bookmarkString);
        if (m.find()) {// bookmarkにPGが入っている
            Matcher matcher = mPattern.matcher(bookmarkString);
            BookMark bookmark = new BookMark();
            int slashStartPos = -1;
            int sharpSratPos = -1;
            long flowID = 0;
            long offset = 0;
            // s is the input with the leading "PG" removed, leaving the four captured characters
            // followed by any remainder.
            String s = matcher.replaceAll(STRING_MATCHES);
            slashStartPos = s.indexOf(MARK_SLASH_CR);
            sharpSratPos = s.indexOf(MARK_SHARP);
            //FlowIDのみ
            if (slashStartPos == -1 && sharpSratPos == -1) {
                // Flow ID only: "PGABCD" gives 0x41424344. A long remainder can exceed 16 hex
                // digits, and Long.parseLong then throws NumberFormatException, which is not
                // caught here.
                flowID = string2hex(s);
                bookmark.setFlowID(flowID);
                return bookmark;
            }
            else if (sharpSratPos != -1) {
                // '#' is tested before "/CR", so a string holding both is parsed here. Exactly two
                // non-empty word-character pieces are required: "ABCD#12" gives flow 0x41424344
                // and offset 12, while "ABCD#12#3" gives null.
                String[] strArray = s.split(MARK_SHARP);
                boolean res = isSpecial(strArray);
                if ( (res != false) || strArray.length != 2) {
                    return null;
                } else {
                    flowID = string2hex(strArray[0]);
                    bookmark.setFlowID(flowID);
                    if (isDigitsOnly(strArray[1])) {
                        offset = Long.parseLong(strArray[1]);
                        bookmark.setOffset(offset);
                        return bookmark;
                    } else {
                        return null;
                    }
                }
            }
            //CharIDあり
            else if (slashStartPos != -1) {
                // "ABCD/CR0001" splits into "ABCD" and "0001". Both pieces go through string2hex,
                // so the char ID is built from the character codes of "0001", not from its numeric
                // value.
                String[] strArray = s.split(MARK_SLASH_CR);
                boolean res = isSpecial(strArray);
                if ( (res != false) || strArray.length != 2) {
                    return null;
                } else {
                    flowID = string2hex(strArray[0]);
                    bookmark.setFlowID(flowID);
                    long charID = string2hex(strArray[1]);
                    bookmark.setCharID(charID);
                    return bookmark;
                }
            }
        } else if (bookmarkString.indexOf(MARK_PERCENT) == 0) {// bookmarkに%入っている
            BookMark bookmark = new BookMark();
            // '%' followed by digits only sets the block number: "%25" gives block 25, while "%"
            // alone or "%2a" gives null. More digits than an int can hold make Integer.parseInt
            // throw.
            String s = bookmarkString.substring(1);
            if (!isEmpty(s) && isDigitsOnly(s)) {
                bookmark.setBlockNo(Integer.parseInt(s));
                return bookmark;
            } else {
                return null;
            }
        } else if (bookmarkString.indexOf(MARK_TEST) == 0) {// bookmarkに&入っている
            BookMark bookmark = new BookMark();
            // '&' followed by digits sets only the offset, the reverse of the flowID 0 case in
            // bookMarkToString.
            String s = bookmarkString.substring(1);
            if (!isEmpty(s) && isDigitsOnly(s)) {
                bookmark.setOffset(Long.parseLong(s));
                return bookmark;
            } else {
                return null;
            }
        } else{
            boolean res = isDigitsOnly(bookmarkString);
            if (res) {
                BookMark bookmark = new BookMark();
                bookmark.setFlowID(PGBIMG_BOOKMARK_FLOWID);
                // The number is reduced by one: "12" gives offset 11, and "0" would give -1, which
                // is clamped to 0.
                long offset = Long.parseLong(bookmarkString) - 1 ;
                if ( offset < 0 ){
                    offset = 0 ;
                }
                bookmark.setOffset(offset);
                return bookmark;
            }
        }
        return null;
    }

    //HEX-String 変換するメソッド
    private static long string2hex(String string) {
        // Inverse of hex2string: each char code is appended in hex without padding, so "ABCD"
        // gives "41424344" and then 0x41424344, while a code below 0x10 contributes a single
        // digit. An empty string makes Long.parseLong throw NumberFormatException.
        StringBuilder sb = new StringBuilder();
        int cnt = string.length();
        for (int i = 0; i != cnt; i++) {
            sb.append(Integer.toHexString(string.charAt(i)));
        }
        //16進数で文字列からlong値に変換
        long value = Long.parseLong(sb.toString(), 16);
        return value;
    }

    /**
     * 文字列をbookmarkに変換します。
     * @param bookmarkString bookmark情報の文字列
     * @return bookmark
     */
    public static BookMark stringToBookMark(String bookmarkString) {
        // Null and empty strings give null before any parsing; any form that searchingString does
        // not recognise also gives null.
        if (isEmpty(bookmarkString)) {
            return null;
        }
        BookMark bookmark = searchingString(bookmarkString);
        return bookmark;
    }
}
