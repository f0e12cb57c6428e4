/*
 * Holds two integer mode constants, with the values zero and one.
 */
package com.alvelio.doly.dataservice.service.action;

public class ActionCodes {

    public static final int MODE_FIRST = 0;
    public static final int MODE_SECOND = 1;

}
