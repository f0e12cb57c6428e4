/*
 * Loads three native libraries in a static block and declares static and instance native methods
 * that are bound by name. Each instance keeps a heap value and an error code with plain accessors.
 * Calling load(), or any other static member, runs the static block first.
 */
package jp.co.welrirel.bsfw.cmc.manager;

import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;

/**
 * Holds a native heap value and an error code. The method names below are bound to symbols in the
 * libraries loaded here.
 */
public class CmcManagerLoader {

	private long mHeap = 0;
	private int mError = 0;

	static {
		// Runs once, when the class is first initialized. A library that cannot be loaded makes
		// class initialization fail with UnsatisfiedLinkError.
		System.loadLibrary("c++_shared");
		// c++_shared is loaded first so that the C++ runtime is already present when the later
		// libraries load.
		System.loadLibrary("KMCR");
		System.loadLibrary("BVA");
	}

	public int getError() {
		return mError;
	}

	public long getHeap() {
		return mHeap;
	}

	public void setError(int i) {
		mError = i;
	}

	/**
	 * Returns the value just stored.
	 */
	public long setHeap(long i) {
		// Example: setHeap(42) stores 42 and returns 42.
		return mHeap = i;
	}

    /**
     * Calling this triggers the static initializer, so the native libraries are loaded at a chosen
     * moment.
     */
    public static void load() {
    }

    // Method names are bound by the native libraries.
    public static native String[] readContentInfo(String s);
    /**
     * A native call throws UnsatisfiedLinkError if no matching symbol was found in the loaded
     * libraries.
     */
    public static native int checkCmcManager(ContentResolver resolver, ApplicationInfo info);
    public static native int setSI(Context context, ContentResolver resolver, ApplicationInfo info);
    public static native int m(String s, int mode);
    public static native byte[] o(int md, byte[] iv, byte[] key, byte[] rsp, ContextWrapper context);
    public static native int p(String path, byte[] data, ContextWrapper context);
    public static native int b();
    public static native byte[] q(String path, ContextWrapper context);

    /**
     * Instance natives receive this object, so native code can reach its fields.
     */
    native long openNative(String s, int mode);
    native int lastError();
    native String[] listFiles(String s);
    native int sizeOf(String s);
    native int readFile(String s, byte[] buf);
    native int readInto(String s, int off, int len, byte[] buf);
    native String getName();
    native long openWithContext(String s, int mode, ContextWrapper context);
}
