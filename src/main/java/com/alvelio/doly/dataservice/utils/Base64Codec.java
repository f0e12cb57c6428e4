/*
 * Converts between bytes and Base64 text with the standard alphabet. encode() works in groups of
 * three bytes and pads the result with '=' to a multiple of four characters. decode() drops
 * trailing '=' first, so input with or without padding gives the same bytes. Both work in two
 * passes: first they map values into an int array, then they build the output from that array.
 */
package com.alvelio.doly.dataservice.utils;

import java.util.Arrays;

/**
 * Base64エンコード/デコード処理を提供するユーティリティクラス
 */
public class Base64Codec {

    /**
     * Base64変換テーブル
     */
    private final static String BASE_TAB = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    
    /**
     * コンストラクタ（インスタンスの生成は許可しない）
     */
    private Base64Codec() {}
    
    /**
     * Base64デコード
     * @param s Base64のデータ
     * @return バイナリーのデータ
     */
    public static byte[] decode( String s ) {
        // バイナリーは Base64 の 3/4 より大きなサイズ
        int length = s.length();
        while ( length > 0 && s.charAt( length - 1 ) == '=' ) length--;
        // One 6-bit value per input char. Trailing '=' padding is not counted; other chars outside
        // the alphabet stay 0.
        int[] buf1 = new int[length];
        // Sized for the worst case; only the bytes actually decoded are returned.
        byte[] buf2 = new byte[length * 3 / 4 + 1];
        int bufPos = 0;
        
        // Example values: 'a' gives 0 + 26 = 26, and '0' gives 0 + 25 + 1 + 26 = 52.
        for ( int i = 0; i < length; i++ ) {
            char ch = s.charAt(i);
            if ( 'A' <= ch && ch <= 'Z') { // ABCDEFGHIJKLMNOPQRSTUVWXYZ
                int n = ch - 'A';
                buf1[i] = n;
            } else if ( 'a' <= ch && ch <= 'z') { // abcdefghijklmnopqrstuvwxyz
                int n = ch - 'a' + ('Z' + 1 - 'A');
                buf1[i] = n;
            } else if ( '0' <= ch && ch <= '9') { // 0123456789
                int n = ch - '0' + ('z'  - 'a') + 1 + ('Z' + 1 - 'A');
                buf1[i] = n;
            } else if (ch == '+') { // +
                buf1[i] = 62;
            } else if (ch == '/') { // /
                buf1[i] = 63;
            }
        }
        
        int n = 0;
        // The bound n < length - 4 leaves the last group of 1 to 4 chars to the tail code below.
        // With 8 chars the loop runs only at n = 0, and chars 4 to 7 are decoded after it.
        for ( n = 0; n < length - 4; n += 4 ) {
            // Example "TWFu" = 19, 22, 5, 46: the bytes are (19<<2)+(22>>>4) = 77,
            // ((22&15)<<4)+(5>>>2) = 97 and ((5&3)<<6)+46 = 110.
            buf2[bufPos++] = (byte)((( buf1[ n ] & 0x3F ) << 2 ) + (( buf1[ n + 1 ] & 0x30 ) >>> 4 ));
            buf2[bufPos++] = (byte)(((buf1[ n + 1 ] & 0x0F  ) << 4 ) + (( buf1[ n + 2 ] & 0x3C  ) >>> 2 ));
            buf2[bufPos++] = (byte)(((buf1[ n + 2 ] & 0x03 ) << 6 ) + ( buf1[ n + 3 ] & 0x3F ) ) ;
        }
        
        int res = length % 4;
        // The length > 0 check stops empty input from reading buf1[0] on a zero-length array.
        // Empty input returns an empty array.
        if ( res == 0 && length > 0 ) {
            buf2[bufPos++] = (byte)((( buf1[n] & 0x3F ) << 2 ) + (( buf1[ n + 1 ] & 0x30 ) >>> 4 ));
            buf2[bufPos++] = (byte)(((buf1[ n + 1 ] & 0x0F  ) << 4 ) + (( buf1[ n + 2 ] & 0x3C  ) >>> 2 ));
            buf2[bufPos++] = (byte)(((buf1[ n + 2 ] & 0x03 ) << 6 ) + ( buf1[ n + 3 ] & 0x3F ) ) ;
        } else if ( res == 2 ) {
            buf2[bufPos++] = (byte)((( buf1[ n ] & 0x3F ) << 2 ) + (( buf1[ n + 1 ] & 0x30 ) >>> 4 ));
        } else if(res == 3){
            buf2[bufPos++] = (byte)((( buf1[ n ] & 0x3F ) << 2 ) + (( buf1[ n + 1 ] & 0x30 ) >>> 4 ));
            buf2[bufPos++] = (byte)(((buf1[ n + 1 ] & 0x0F  ) << 4 ) + (( buf1[ n + 2 ] & 0x3C  ) >>> 2 ));
        }
        // buf2 was sized for the worst case, so it is trimmed to the bytes actually written.
        return Arrays.copyOf( buf2, bufPos );
    }
    
    /**
     * Base64エンコード
     * @param buff バイナリーのデータ
     * @return Base64のデータ
     */
    public static String encode( byte[] buff ) {
        // This return is needed because the res == 0 branch below would otherwise read buff[0] to
        // buff[2] on an empty array.
        if ( buff.length==0 ) {
            return "";
        }
        // This holds every 6-bit value: for example, 3 bytes give 5 slots for 4 values, and 1 byte
        // gives 2 slots for 2 values.
        int[] buf1 = new int[ buff.length * 4 / 3 + 1 ];
        int bufPos = 0;
        
        int length = buff.length;
        
        int n = 0;
        // The bound n < length - 3 always leaves the last 1 to 3 bytes to the tail code. With 6
        // bytes the loop runs once, and bytes 3 to 5 are handled below.
        for ( n = 0; n < length - 3; n += 3, bufPos += 4 ) {
            // 3バイト => 4バイト
            buf1[bufPos] = ( buff[n] & 0xFC ) >>> 2;
            buf1[bufPos + 1] = ( (buff[n] & 0x03) << 4 ) + ((buff[n + 1] & 0xF0) >>> 4 );
            buf1[bufPos + 2] = ( ( buff[n+1] & 0x0F ) << 2 ) + ((buff[n+2] & 0xC0) >>> 6 );
            buf1[bufPos + 3] =  buff[n + 2] & 0x3F ;
        }
        
        int res = buff.length % 3;
        if ( res == 0 ) {
            buf1[bufPos] = ( buff[n] & 0xFC ) >>> 2 ;
            buf1[bufPos + 1] = ( (buff[n] & 0x03) << 4 ) + ((buff[n + 1] & 0xF0) >>> 4 ) ;
            buf1[bufPos + 2] = ( ( buff[n+1] & 0x0F ) << 2 ) + ((buff[n+2] & 0xC0) >>> 6 ) ;
            buf1[bufPos + 3] = buff[n + 2] & 0x3F ;
            bufPos += 4;
        } else if ( res == 1 ) {
            // One byte gives two chars, with its low 2 bits in the top of the second. For example,
            // 77 gives 19 and 16, which is "TQ".
            buf1[bufPos] = ( buff[n] & 0xFC ) >>> 2 ;
            buf1[bufPos + 1] = ( buff[n] & 0x03 ) << 4 ;
            bufPos += 2;
        } else if ( res == 2 ) {
            buf1[bufPos] = ( buff[n] & 0xFC ) >>> 2 ;
            buf1[bufPos + 1] = ( (buff[n] & 0x03) << 4 ) + ((buff[n + 1] & 0xF0) >>> 4 ) ;
            buf1[bufPos + 2] = ( buff[n+1] & 0x0F ) << 2 ;
            bufPos += 3;
        }
        
        StringBuilder sbuf = new StringBuilder("");
        
        for ( n = 0; n < bufPos; n++ ) {
            sbuf.append( BASE_TAB.charAt( buf1[n] ));
        }
        
        // The pad count is (4 - len % 4) % 4: 2 chars get "==", 3 chars get "=", and 4 chars get
        // none.
        n = sbuf.length() % 4;
        n = (4 - n) % 4;
        
        for ( int i = 0; i < n; i++ ) {
            sbuf.append( "=");
        }
        
        return sbuf.toString();
    }

}
