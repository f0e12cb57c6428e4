/*
 * Lazily created singleton that lets code without a direct reference reach the current shelf
 * Activity and its URL. Only getInstance is synchronized, and the two fields are plain, so another
 * thread may see stale values. The Activity stays referenced until it is replaced or set to null.
 */
package core;

import android.app.Activity;

/**
 * 現在の本棚Activityと、本棚に渡されたURLを保持します。
 */
public class ViewerRegistry {

    private static ViewerRegistry instance = null;
    private Activity currentActivity = null;
    private String currentUrl = null;

    public static synchronized ViewerRegistry getInstance() {
        if (instance == null) {
            instance = new ViewerRegistry();
        }
        return instance;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        this.currentActivity = activity;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public void setCurrentUrl(String url) {
        this.currentUrl = url;
    }
}
