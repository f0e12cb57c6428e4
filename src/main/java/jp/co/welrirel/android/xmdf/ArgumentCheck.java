/*
 * Stateless singleton of argument validators. Each check returns normally for an acceptable value
 * and otherwise throws IllegalArgumentException naming the value.
 */
package jp.co.welrirel.android.xmdf;

/**
 * 引数チェッククラス.
 */
public class ArgumentCheck {
    private static final ArgumentCheck INSTANCE = new ArgumentCheck();

    private ArgumentCheck() {
    }

    /**
     * インスタンスを取得する
     * @return ArgumentCheck
     */
    public static ArgumentCheck getInstance() {
        return INSTANCE;
    }

    /**
     * 値が min 以上 max 以下であるかをチェックする
     * @throws IllegalArgumentException 範囲外の場合
     */
    public void check(long min, long max, long value) throws IllegalArgumentException {
        // Bounds are inclusive. With min 1 and max 10, the values 1 and 10 pass while 0 and 11
        // throw; if min exceeds max, every value throws.
        if (value < min || max < value) {
            throw new IllegalArgumentException("out of range:" + value + " (" + min + "-" + max + ")");
        }
    }

    /**
     * 値がフラグの組み合わせであるかをチェックする
     * @throws IllegalArgumentException 定義外のビットが立っている場合
     */
    public void checkflag(int value, int[] flags) throws IllegalArgumentException {
        // ORs the allowed flags into one mask. With flags {1, 4} the mask is 5, so value 5 passes
        // and value 2 throws. Zero passes every time, and an empty array accepts only zero.
        int all = 0;
        for (int flag : flags) {
            all |= flag;
        }
        if ((value & ~all) != 0) {
            throw new IllegalArgumentException("undefined flag:" + value);
        }
    }

    /**
     * 値が定義値のいずれかであるかをチェックする
     * @throws IllegalArgumentException 定義値以外の場合
     */
    public void checkdefineFlag(int value, int[] defines) throws IllegalArgumentException {
        // This is an exact match, not a bit test: with defines {1, 4}, the value 5 throws. An
        // empty array rejects every value.
        for (int define : defines) {
            if (define == value) {
                return;
            }
        }
        throw new IllegalArgumentException("undefined value:" + value);
    }
}
