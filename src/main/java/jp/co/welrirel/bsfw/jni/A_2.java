package jp.co.welrirel.bsfw.jni;

import android.content.ContentResolver;

/**
 * Natives of libbsfw that keep the app's small persistent data (the yid) in the files directory.
 * Each call returns 0 on success, otherwise an error code.
 */
public class A_2 {

    /** Reads the data stored under dir for the given device id. */
    public static native int a102(String dir, String id);

    /** Stores the bytes under dir. */
    public static native int a11(String dir, ContentResolver cr, byte[] bytes);

    /** Deletes the data stored under dir. */
    public static native int a12(String dir);
}
