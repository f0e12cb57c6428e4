/*
 * Holds numeric result codes and folds a base result and an optional sub code into one value.
 * combineCode is the entry point: zero passes through, and values at or above 10000 gain only the
 * sub code. Values from 101 to 999 keep their last two digits plus a band from mapSubCode, while
 * all other inputs, negatives made positive, get a band from normalizeCode. categoryForCode places
 * a combined value into a bucket by its ten-thousands range, and toOffsetCode shifts a code by
 * 55000. The helpers read only their arguments, so they can be called in any order.
 */
package app.nativedata;

public class ErrorCodes {

    public static final int ERROR_MINUS_500         = -500;
    public static final int ERROR_MINUS_501         = -501;
    public static final int ERROR_MINUS_502         = -502;
    public static final int ERROR_MINUS_503         = -503;
    public static final int ERROR_MINUS_504         = -504;
    public static final int ERROR_MINUS_600         = -600;
    public static final int ERROR_MINUS_601         = -601;
    public static final int ERROR_MINUS_602         = -602;
    public static final int ERROR_MINUS_603         = -603;
    public static final int ERROR_MINUS_604         = -604;
    public static final int ERROR_MINUS_605         = -605;
    public static final int ERROR_MINUS_700         = -700;
    public static final int ERROR_MINUS_701         = -701;
    public static final int ERROR_MINUS_702         = -702;
    public static final int ERROR_MINUS_703         = -703;
    public static final int ERROR_MINUS_704         = -704;
    public static final int ERROR_MINUS_705         = -705;
    public static final int ERROR_MINUS_800         = -800;
    public static final int ERROR_MINUS_801         = -801;
    public static final int ERROR_MINUS_802         = -802;
    public static final int ERROR_MINUS_803         = -803;
    public static final int ERROR_MINUS_810         = -810;
    public static final int ERROR_MINUS_811         = -811;
    public static final int ERROR_MINUS_812         = -812;
    public static final int ERROR_MINUS_813         = -813;
    public static final int ERROR_MINUS_820         = -820;
    public static final int ERROR_MINUS_821         = -821;
    public static final int ERROR_MINUS_822         = -822;
    public static final int ERROR_MINUS_823         = -823;
    public static final int ERROR_MINUS_200         = -200;
    public static final int ERROR_MINUS_201         = -201;
    public static final int ERROR_MINUS_300         = -300;
    public static final int ERROR_MINUS_301         = -301;
    public static final int ERROR_MINUS_310         = -310;
    public static final int ERROR_MINUS_311         = -311;
    public static final int ERROR_MINUS_312         = -312;
    public static final int ERROR_MINUS_320         = -320;
    public static final int ERROR_MINUS_321         = -321;
    public static final int ERROR_MINUS_322         = -322;
    public static final int ERROR_MINUS_323         = -323;
    public static final int ERROR_MINUS_400         = -400;
    public static final int ERROR_MINUS_401         = -401;
    public static final int ERROR_MINUS_410         = -410;
    public static final int ERROR_MINUS_411         = -411;
    public static final int ERROR_MINUS_412         = -412;
    public static final int ERROR_MINUS_413         = -413;
    public static final int ERROR_MINUS_414         = -414;
    public static final int ERROR_MINUS_420         = -420;
    public static final int ERROR_MINUS_421         = -421;
    public static final int ERROR_MINUS_422         = -422;
    public static final int ERROR_MINUS_430         = -430;
    public static final int ERROR_MINUS_431         = -431;
    public static final int ERROR_MINUS_830         = -830;
    public static final int ERROR_MINUS_831         = -831;
    public static final int ERROR_MINUS_832         = -832;
    public static final int ERROR_MINUS_833         = -833;
    public static final int ERROR_MINUS_840         = -840;
    public static final int ERROR_MINUS_841         = -841;
    public static final int ERROR_MINUS_842         = -842;
    public static final int ERROR_MINUS_843         = -843;
    public static final int ERROR_MINUS_850         = -850;
    public static final int ERROR_MINUS_851         = -851;
    public static final int ERROR_MINUS_852         = -852;
    public static final int ERROR_MINUS_860         = -860;
    public static final int ERROR_MINUS_861         = -861;
    public static final int ERROR_MINUS_862         = -862;
    public static final int ERROR_MINUS_870         = -870;
    public static final int ERROR_MINUS_871         = -871;
    public static final int ERROR_MINUS_872         = -872;

    /**
     * combineCode accepts only 1000 to 4000 as sub codes; passing CODE_5000 adds nothing.
     */
    public static final int CODE_1000               = 1000;
    public static final int CODE_2000               = 2000;
    public static final int CODE_3000               = 3000;
    public static final int CODE_4000               = 4000;
    public static final int CODE_5000               = 5000;
    public static final int SUB_CODE_0              = 0;

    /**
     * Band values that the two mapping helpers add; 70000 is the default both start from.
     */
    public static final int CODE_50000              = 50000;
    public static final int CODE_60000              = 60000;
    public static final int CODE_70000              = 70000;

    public static final int CODE_0                  = 0;
    public static final int CODE_1                  = 1;
    public static final int CODE_2                  = 2;
    public static final int CODE_3                  = 3;
    public static final int CODE_4                  = 4;
    public static final int CODE_5                  = 5;
    public static final int CODE_7                  = 7;
    public static final int CODE_42                 = 42;

    public static final int CODE_6                  = 6;
    public static final int CODE_8                  = 8;

    public static final int CODE_999                = 999;

    /**
     * Returns 0 for 0, 50000 for the eight listed negative codes and 70000 for anything else; for
     * example, -401 gives 50000 and -402 gives 70000.
     */
    private static int normalizeCode(int code) {
        int result = CODE_70000;

        if(code == CODE_0){
            result = CODE_0;

        } else if(code == ERROR_MINUS_401 ||
                  code == ERROR_MINUS_411 ||
                  code == ERROR_MINUS_412 ||
                  code == ERROR_MINUS_413 ||
                  code == ERROR_MINUS_414 ||
                  code == ERROR_MINUS_431 ||
                  code == ERROR_MINUS_703 ||
                  code == ERROR_MINUS_704 ) {

            result = CODE_50000;
        }
        return result;
    }

    /**
     * combineCode calls this only for 101 to 999. Values up to 299 fall through to 70000. In the
     * 300s, an ending of 07 gives 60000 and an ending of 06 gives 50000, so 306 gives 50000. In
     * the 400s, only an ending of 07 gives 60000, and 500 to 999 stay at 70000.
     */
    private static int mapSubCode(int code) {
        int result = CODE_70000;

        if (code <= 100) {

        } else if (code < 200) {

        } else if (code < 300) {

        } else if (code < 400) {
            // code % 300 leaves the last two digits within the 300s, so 307 % 300 is 7.
            if (code % 300 == CODE_7) {
                result = CODE_60000;
            } else if (code % 300 == CODE_6) {
                result = CODE_50000;
            }

        } else if (code < 500) {
            if (code % 400 == CODE_7) {
                result = CODE_60000;
            }
        }

        return result;
    }

    /**
     * Anything below 10000, negatives included, gives 0. Then 10000 to 19999 gives 110, and each
     * following ten thousand gives 220 through 280 up to 89999. From 90000 upward the result is 0
     * again, so 60007 gives 260 and 95000 gives 0.
     */
    public static int categoryForCode(int code) {

        int result = CODE_0;

        if (code < 10000) {

        } else if (code < 20000) {
            result = 110;
        } else if (code < 30000) {
            result = 220;
        } else if (code < 40000) {
            result = 230;
        } else if (code < 50000) {
            result = 240;
        } else if (code < 60000) {
            result = 250;
        } else if (code < 70000) {
            result = 260;
        } else if (code < 80000) {
            result = 270;
        } else if (code < 90000) {
            result = 280;
        }

        return result;
    }

    /**
     * Adds a fixed 55000, so -500 becomes 54500.
     */
    public static int toOffsetCode(int code) {
        return code + 55000;
    }

    public static int combineCode(int result, int sub) {
        // Only 1000, 2000, 3000 and 4000 are taken as sub codes
        int add = CODE_0;
        if(sub == CODE_1000 ||
           sub == CODE_2000 ||
           sub == CODE_3000 ||
           sub == CODE_4000 ) {
            add = sub;
        }

        int value = result;

        int mapped;

        // Zero comes back unchanged even when a valid sub code is given.
        if (result == CODE_0) {
            return result;

        } else if (result >= 10000) {
            // Codes at or above 10000 are taken as already banded and only gain the sub code:
            // 50003 with sub 2000 returns 52003.
            return value + add;

        } else if (100 < result && result < 1000) {
            // A three-digit code keeps its last two digits: 307 with sub 1000 maps to 60000 and
            // keeps 7, giving 61007.
            mapped = mapSubCode(result);
            value = result % 100;

        } else {
            // The remaining inputs are negatives, 1 to 100 and 1000 to 9999. Because zero was
            // handled above, only the eight listed negatives get 50000 and every other input gets
            // 70000.
            mapped = normalizeCode(result);

            if(result < 0){
                // Negatives become positive: -401 with no sub code gives 401 + 50000 = 50401,
                // which categoryForCode places in 250.
                value = result * -1;
            }
        }

        // Positive inputs here keep their full value, so 42 gives 70042 and 1500 gives 71500.
        value += mapped;
        value += add;
        return value;
    }
}
