/*
 * Process-wide string store for view state. FRONT_VIEW_STATE serves as a key, and MAIN, VIEWER and
 * WAIT_VIEWER are ready-made string constants. All access is static.
 */
package com.alvelio.doly.dataservice;

import java.util.HashMap;

public class ViewStateRegistry {


    public static final String MAIN = "MAIN";
    public static final String VIEWER = "VIEWER";
    public static final String WAIT_VIEWER = "WAIT_VIEWER";

	public static final String FRONT_VIEW_STATE = "FRONT_VIEW_STATE";
	
    /**
     * Static, unsynchronized map shared process-wide. Unknown keys return null, and putState
     * replaces any earlier value.
     */
    private final static HashMap<String, String> states = new HashMap<String, String>();

    public static String getState(String key) {
        return states.get(key);
    }

    /**
     * Any string is stored whatever the parameter name suggests. A null value is accepted and
     * reads back as null, exactly like a missing key.
     */
    public static void putState(String key, String naviInfo) {
        states.put(key, naviInfo);
    }

}
