/*
 * Supplies fixed endpoint settings: every getter returns a constant whatever Context it is given,
 * and getCustomLogHost returns null, so no custom host is ever supplied.
 */
package app.endpoint;

import android.content.Context;

public class EndpointConfig {
    private static final String DEFAULT_LOG_HOST = "telemetry.example";
    private static final String ACTIVATE_PATH = "/device/activate";

    public static final String getLogHost() {
        return "telemetry.example";
    }

    public static final String getCustomLogHost(Context context) {
        return null;
    }

    public static final String getLogHostFor(Context context) {
        return "telemetry.example";
    }

    public static final String getActivatePath(Context context) {
        return "/device/activate";
    }
}
