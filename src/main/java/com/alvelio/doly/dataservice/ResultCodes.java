package com.alvelio.doly.dataservice;

public class ResultCodes {

    public static final int FIRST_CUSTOM_CODE = 90000 + 1;
    private static final int THRESHOLD = 90000;

    /**
     * Codes above 90000 are custom, e.g. 90001 (FIRST_CUSTOM_CODE) is custom and 90000 is not.
     */
    public static boolean isCustomCode(int result) {
        return result > THRESHOLD;
    }
}
