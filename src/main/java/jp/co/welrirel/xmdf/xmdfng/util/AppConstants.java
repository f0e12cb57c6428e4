/*
 * Holds shared static final values: integer sizes and limits, a string prefix, a default scale of
 * 1.1, a character-set list string and two names. There is no state or behavior beyond these
 * constants.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

public class AppConstants {
    public static final int MAX_WIDTH = 200;
    public static final int BORDER_SIZE = 30;
    public static final int MIN_HEIGHT = 100;
    public static final int HIGH_LIMIT = 300;
    public static final int MAX_LIMIT = 400;
    public static final int PREVIEW_LIMIT = 300;
    public static final int MIN_WIDTH = 200;
    public static final int DEFAULT_ZERO = 0;
    public static final String KVF_PREFIX = "kvf:";
    public static final float DEFAULT_SCALE = 1.1f;
    public static final String CHARSET_NAME = "JIS X 0201,X-SH-JIS 0213:2004";
    public static final String PALETTE_CONFIG_FILE = "PaletteCofig";
    public static final String DICTIONARY_SAMPLE_NAME = "DICTSMPL";
}
