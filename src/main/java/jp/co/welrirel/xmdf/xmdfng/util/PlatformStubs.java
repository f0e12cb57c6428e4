/*
 * Static hooks that do nothing: every void method is empty, isEnabled always returns false, and
 * isAvailable and isSupported always return true, so the calls can be made in any order.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import android.content.Context;

public class PlatformStubs {

    public static void initialize(Context context) {}

    public static void attach(Context context) {}

    public static boolean isEnabled() {
        return false;
    }

    public static void release() {}

    public static void detach(Context context) {}

    public static void start() {}

    public static void stop() {}

    public static boolean isAvailable() {
        return true;
    }

    public static void pause() {}

    public static boolean isSupported() {
        return true;
    }

    public static void resume() {}

    public static void reset() {}

    public static void clear() {}
}
