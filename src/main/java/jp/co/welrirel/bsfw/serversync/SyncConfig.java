/*
 * Holds the date format and time zone used for sync timestamps, and builds the database and font
 * folder paths under the app's files directory.
 */
package jp.co.welrirel.bsfw.serversync;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import app.context.ExternalStorage;

/**
 * Directories and formats shared by the sync code and the settings provider.
 */
public class SyncConfig {
    /**
     * Locale.US keeps digits and separators the same whatever the device language is.
     */
    public static final DateFormat FORMAT_SLASH_DATETIME = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
    public static final TimeZone TZ_GMT = TimeZone.getTimeZone("GMT");

    /**
     * The database directory, <files>/db/ of the application.
     */
    public static String getDbDirectory() {
        // Ends with a separator, so a file name can be appended directly.
        return ExternalStorage.getContext().getFilesDir().getPath() + "/db/";
    }

    /**
     * The font directory, <files>/fonts/ of the application.
     */
    public static String getFontsDirectory() {
        // Gives the same path as StoragePaths.getFontDirPath.
        return ExternalStorage.getContext().getFilesDir().getPath() + "/fonts/";
    }
}
