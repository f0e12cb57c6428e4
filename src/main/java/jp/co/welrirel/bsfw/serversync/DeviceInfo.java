/*
 * Reads the device's ANDROID_ID from secure settings through the context's content resolver.
 */
package jp.co.welrirel.bsfw.serversync;

import android.content.Context;
import android.provider.Settings;

/**
 * Identifiers of this device.
 */
public class DeviceInfo {
    /**
     * The ANDROID_ID of this device.
     */
    public static String fetchAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
