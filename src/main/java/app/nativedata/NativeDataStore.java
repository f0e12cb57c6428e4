/*
 * Calls native routines on A_2 with the app's files directory and a device ID. loadData reads the
 * ID from DeviceInfo.fetchAndroidId, calls loadNativeData and reports success only when the return
 * code is 0. storeData passes the ID's bytes and a ContentResolver to the native store, or, when
 * the ID is null, calls the native delete for the directory. Nonzero codes from either path are
 * only logged. The public static methods are synchronized on the class, and the private helpers
 * are called only from storeData, so the native calls made here do not overlap.
 */
package app.nativedata;

import android.content.ContentResolver;
import android.content.Context;

import app.context.Logger2;
import jp.co.welrirel.bsfw.jni.A_2;
import jp.co.welrirel.bsfw.serversync.DeviceInfo;

public class NativeDataStore {

    public static final int     RESULT_CODE_100   = 100;
    public static final int     RESULT_CODE_200   = 200;
    public static final int     RESULT_CODE_300   = 300;
    public static final int     RESULT_CODE_400   = 400;
    public static final int     RESULT_CODE_18    = 18;

    /**
     * Tag passed to Logger2 for both error messages below.
     */
    private static final String TAG               = "a0.a";

    private static Context appContext             = null;

    private A_2 nativeLib = new A_2();

    synchronized public static int loadNativeData(String dir, String id) {
        return A_2.a102(dir, id);
    }

    synchronized public static boolean loadData(Context context) {
        // A null Context yields false without reaching native code.
        if( context == null ) return false;

        boolean blResult = false;

        String deviceId    = DeviceInfo.fetchAndroidId(context);
        String directory   = context.getFilesDir().getAbsolutePath();

        int retCode = loadNativeData(directory, deviceId);

        if( retCode != 0 ) {
            Logger2.logDebug(TAG, "getData error. [code:" + retCode + "]");
        } else {
            blResult = true;
        }

        return blResult;
    }

    private static int deleteData(String dir) {
        return A_2.a12(dir);
    }

    synchronized public static void storeData(Context con, String id) {
        if( con == null ) return;

        int retCode = -1;

        if( id != null ) {
            // getBytes uses the platform default charset, which on Android is UTF-8.
            byte[] deviceIdByte  = id.getBytes();
            String directory = con.getFilesDir().getAbsolutePath();

            retCode = storeDataWithResolver(directory,con.getContentResolver(), deviceIdByte);
        } else {
            String directory = con.getFilesDir().getAbsolutePath();
            retCode = deleteData(directory);
        }

        // Failures are logged but not returned, so callers of storeData cannot tell that a store
        // or delete failed.
        if( retCode != 0 ) {
            Logger2.logDebug(TAG, "storeData error. [code:" + retCode + "]");
        }
    }

    private static int storeDataWithResolver(String dir, ContentResolver cr, byte[] bytes) {
        return A_2.a11(dir, cr, bytes);
    }
}
