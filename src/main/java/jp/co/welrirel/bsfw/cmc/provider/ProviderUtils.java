/*
 * Collects constants and helpers used by the provider's table classes: the provider authority, the
 * path segments and the content URIs built from them. It also formats timestamps in Asia/Tokyo
 * time, checks free space on external storage and rewrites paths that begin with /sdcard. Both
 * timestamp helpers go through formatDate. checkStorageNotFull relies on getFreeExternalBytes
 * returning -1 when the size cannot be read. The class is final and every member is static.
 */
package jp.co.welrirel.bsfw.cmc.provider;

import android.content.Context;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import app.context.ExternalStorage;

import java.util.TimeZone;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class ProviderUtils {

    public static final String AUTHORITY = "jp.co.welrirel.alvelio.bsfw.cmc.provider.contentmanagerconnectorprovider";

    private static final String TAG = "a";

    public static final String APP_PATH = "app";

    public static final String MW_PATH = "mw";

    public static final String TRANSACTION_PATH = "transaction";

    public static final String COMMIT_PATH = "commit";

    public static final String ROLLBACK_PATH = "rollback";

    public static final String RELEASE_PATH = "release";

    public static final String FILE_DELETE_PATH = "file_delete";

    private static final String NOTIFY_PATH = "notify";

    public static final String BACKUP_DATABASE_PATH = "backup_database";

    public static final String CORRUPT_DATABASE_ACTION = "jp.co.welrirel.bsfw.cmc.provider.intent.currupt_database";

    public static final Uri APP_URI = Uri.parse("content://" + AUTHORITY + "/"
            + APP_PATH + "/");

    public static final Uri MW_URI = Uri.parse("content://" + AUTHORITY + "/"
            + MW_PATH + "/");

    public static final String RESET_PATH = "reset";

    public static final Uri RESET_URI = Uri.withAppendedPath(APP_URI,
            RESET_PATH);

    public static final String UPDATE_DATABASE_PATH = "update_database";

    public static final Uri FAVORITE_CHANGED_URI = Uri
            .parse("content://"
                    + AUTHORITY
                    + "/"
                    + NOTIFY_PATH
                    + "/"
                    + "FAVORITE_CHANGED");

    public static final Uri RECENT_CHANGED_URI = Uri
            .parse("content://"
                    + AUTHORITY
                    + "/"
                    + NOTIFY_PATH
                    + "/"
                    + "RECENT_CHANGED");

    public static final Uri ALLSHELF_CHANGED_URI = Uri
            .parse("content://"
                    + AUTHORITY
                    + "/"
                    + NOTIFY_PATH
                    + "/"
                    + "ALLSHELF_CHANGED");

    public static final Uri NOTIFICATION_DOWNLOADED_URI = Uri
            .parse("content://"
                    + AUTHORITY
                    + "/"
                    + NOTIFY_PATH
                    + "/"
                    + "NOTIFICATION_DOWNLOADED");

    public static final Uri PERIODICAL_DOWNLOADED_URI = Uri
            .parse("content://"
                    + AUTHORITY
                    + "/"
                    + NOTIFY_PATH
                    + "/"
                    + "PERIODICAL_DOWNLOADED");

    public static final Uri VERSION_UP_DOWNLOADED_URI = Uri
            .parse("content://"
                    + AUTHORITY
                    + "/"
                    + NOTIFY_PATH
                    + "/"
                    + "VERSION_UP_DOWNLOADED");

    public static final Uri RECOMMEND_DOWNLOADED_URI = Uri
            .parse("content://"
                    + AUTHORITY
                    + "/"
                    + NOTIFY_PATH
                    + "/"
                    + "RECOMMEND_DOWNLOADED");

    public static final Uri BOOK_DOWNLOADED_URI = Uri
            .parse("content://"
                    + AUTHORITY
                    + "/"
                    + NOTIFY_PATH
                    + "/"
                    + "BOOK_DOWNLOADED");

    public static final Uri TRY_DOWNLOADED_URI = Uri
            .parse("content://"
                    + AUTHORITY
                    + "/"
                    + NOTIFY_PATH
                    + "/"
                    + "TRY_DOWNLOADED");

    public static final Uri INFORMATION_RECENT_CHANGED_URI = Uri
            .parse("content://"
                    + AUTHORITY
                    + "/"
                    + NOTIFY_PATH
                    + "/"
                    + "INFORMATION_RECENT_CHANGED");

    public static final Uri INFORMATION_DELETED_URI = Uri
            .parse("content://"
                    + AUTHORITY
                    + "/"
                    + NOTIFY_PATH
                    + "/"
                    + "INFORMATION_DELETED");

    public static Uri RECOMMEND_DELETED_URI = Uri
            .parse("content://"
                    + AUTHORITY
                    + "/"
                    + NOTIFY_PATH
                    + "/"
                    + "RECOMMEND_DELETED");

    public static final Uri FORCE_REFRESH_ALL_SHELF_URI = Uri
            .parse("content://"
                    + AUTHORITY
                    + "/"
                    + NOTIFY_PATH
                    + "/"
                    + "FORCE_REFRESH_ALL_SHELF");

    /**
     * Minus one hour in milliseconds: -1 × 60 × 60 × 1000 = -3,600,000.
     */
    private final static long HOUR_OFFSET_MS = -1 * 60 * 60 * 1000L;

    /**
     * 100 × 1024 = 102,400 bytes, the threshold below which checkStorageNotFull throws.
     */
    private final static long MIN_FREE_BYTES = 100L * 1024L;

    /**
     * get free space of external storage
     *
     * @return available bytes if external storage is mounted and its directory is available<br>
     *         otherwise return -1
     */
    private static final long getFreeExternalBytes() {
        // Returns -1 unless the storage is mounted and its directory is non-null, and
        // checkStorageNotFull treats that value as unknown rather than as full.
        if (ExternalStorage.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            final File directory = ExternalStorage.getStorageDirectory();
            if (directory != null) {
                final StatFs stat = new StatFs(directory.getPath());
                // Free space is the available block count times the block size, and the long
                // getters avoid int overflow on large volumes.
                return (long) stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
            }
        }
        return -1;
    }

    /**
     * @return DateBaseファイル
     */
    public static File getDatabaseFile(Context context, String databasePath) {
        return context.getDatabasePath(databasePath);
    }

    /**
     * Formats a date as a quoted "yyyy/MM/dd HH:mm:ss" string in Asia/Tokyo time.
     *
     * @param date the date to format
     * @return the formatted date string, or an empty string if date is null
     */
    private static final String formatDate(Date date) {
        if (date == null) {
            return "";
        }

        // A doubled quote in a SimpleDateFormat pattern outputs a literal single quote, so the
        // result is yyyy/MM/dd HH:mm:ss wrapped in single quotes. A new formatter is created on
        // every call, so no SimpleDateFormat instance is shared between threads.
        DateFormat formatter = new SimpleDateFormat("''yyyy/MM/dd HH:mm:ss''");
        // Setting the zone explicitly makes the string independent of the device's default time
        // zone.
        formatter.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        return formatter.format(date);

    }

    /**
     * get current date with timeoffset as String
     *
     * @return nowdate with timeoffset
     */
    private static final String formatDateWithOffset(long timeOffset) {
        long now = (new Date()).getTime();
        // For example, with HOUR_OFFSET_MS the target is the current time minus 3,600,000 ms, one
        // hour earlier.
        long targetTime = now + timeOffset;
        Date targetDate = new Date(targetTime);
        return formatDate(targetDate);
    }

    /**
     * Formats the time one hour before now.
     *
     * @return the formatted timestamp string
     */
    public static final String getOneHourAgoTimestamp() {
        return formatDateWithOffset(HOUR_OFFSET_MS * 1L);
    }

    /**
     * Formats the current time.
     *
     * @return the formatted timestamp string
     */
    public static final String getCurrentTimestamp() {
        return formatDate(new Date());
    }

    public static final void checkStorageNotFull() throws SQLiteFullException {
        long freeExternalBytes = ProviderUtils.getFreeExternalBytes();
        // Throws only when the free size is known and below 102,400 bytes. For example, 51,200
        // free bytes throws, while -1 for unmounted storage passes.
        if (freeExternalBytes != -1 && freeExternalBytes < MIN_FREE_BYTES) {
            throw new SQLiteFullException("sdcard is full");
        }
    }

    public static String resolveSdcardPath(final String path) {
        if (path == null) {
            return null;
        }
        if (path.length() == 0 || path.equals("")) {
            return path;
        }
        // substring(7) drops the seven characters of "/sdcard", so "/sdcard/books/a.epub" becomes
        // the storage directory followed by "/books/a.epub". A path like "/sdcard1/x" also matches
        // the prefix and becomes the directory followed by "1/x".
        if (path.startsWith("/sdcard")) {
            return ExternalStorage.getStorageDirectory() + path.substring(7);
        }
        return path;
    }
}
