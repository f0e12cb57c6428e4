/*
 * Answers two feature questions with fixed values, both true, so every caller takes the enabled
 * path.
 */
package jp.co.welrirel.xmdf.xmdfng;

/**
 * Feature switches of the viewer.
 */
public class ViewerConfig {

    /** The orientation kept in the view settings is applied when a book opens. */
    public static boolean isOpeningOrientationEnabled() {
        return true;
    }

    /** The viewer settings entry inside a content is read. */
    public static boolean isSettingsEnabled() {
        return true;
    }
}
