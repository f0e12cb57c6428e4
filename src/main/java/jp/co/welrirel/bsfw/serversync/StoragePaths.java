/*
 * Builds the absolute path of the fonts folder under the files directory of the context held by
 * ExternalStorage.
 */
package jp.co.welrirel.bsfw.serversync;

import app.context.ExternalStorage;

/**
 * Where the synced files are kept.
 */
public class StoragePaths {
    /**
     * The folder of the bundled and downloaded fonts ("fonts/" under the app files folder), with a
     * trailing separator.
     */
    public static String getFontDirPath() {
        // The trailing slash lets callers append a file name directly.
        return ExternalStorage.getContext().getFilesDir().getPath() + "/fonts/";
    }
}
