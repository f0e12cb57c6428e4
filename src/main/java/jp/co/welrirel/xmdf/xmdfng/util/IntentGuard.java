/*
 * Logs the intent's string form as a warning and returns, so nothing is started and nothing is
 * thrown back to the caller.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import android.content.Intent;

/**
 * Receives the BROWSABLE intents the viewer does not start itself. They are logged and dropped.
 */
public class IntentGuard {

    public static void handleBrowsableIntent(Intent intent) {
        FenroLorLogger.warn("browsable intent not started:" + intent);
    }
}
