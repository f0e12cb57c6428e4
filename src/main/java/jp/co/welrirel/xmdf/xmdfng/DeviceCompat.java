/*
 * Answers device-specific questions for the viewer by comparing Build.MODEL, Build.MANUFACTURER,
 * display metrics and the runtime's maximum heap against the tables in DeviceConstants. Several
 * answers are computed on first use and kept in static fields, each guarded by its own marker: a
 * *Checked boolean, the value -2 or -1, 0.0f, or equality with unsetValue. Other methods, such as
 * getDensityDpi, usesDefaultSeekBarThumb and isSamsung, recompute on every call. It also reaches
 * platform calls through reflection: a system property for GPU rendering, the WebView zoom density
 * and the View layer type.
 */
package jp.co.welrirel.xmdf.xmdfng;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import jp.co.welrirel.util.ConstantAliases;
import jp.co.welrirel.xmdf.xmdfng.util.FenroLorLogger;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtils;

public class DeviceCompat implements DeviceConstants {

    public static final int ZERO_MODE = 0;
    public static final int ONE_MODE = 1;
    public static final int TWO_MODE = 2;
    public static final int THREE_MODE = 3;
    public static final int MODE_3 = 3;
    public static final int MODE_4 = 4;
    public static final int ONE_MODE_ALT = 1;
    public static final int TWO_MODE_ALT = 2;
    /**
     * Marker for a value not yet computed in getScreenClass and getModelLimitIndex; as an int
     * field it starts at 0, the same as cachedScreenClass and cachedModelLimitIndex, so both are
     * computed on their first call.
     */
    public static int unsetValue;
    private static final int SMALL_TILE = 50;
    private static final int LARGE_TILE = 500;
    private static final String ADJUST_ZOOM_METHOD = "adjustDefaultZoomDensity";
    private static final String UPDATE_ZOOM_METHOD = "updateDefaultZoomDensity";
    private static final String SAMSUNG = "samsung";
    private static final int ZERO_INT = 0;
    private static final float HALF_FACTOR = 0.5f;
    private static final float THREE_EIGHTHS_FACTOR = 0.375f;
    private static final float QUARTER_FACTOR = 0.25f;
    private static final float FIVE_EIGHTHS_FACTOR = 0.625f;
    private static final float FIVE_EIGHTHS_ALT = 0.625f;
    private static final int SMALL_SCREEN_WIDTH = 600;
    private static final int MEDIUM_SCREEN_WIDTH = 800;
    private static final int LARGE_SCREEN_WIDTH = 1024;
    private static final int WIDE_SCREEN_WIDTH = 1366;
    private static final int DEFAULT_MODEL_VALUE = 15;
    private static final float DEFAULT_DENSITY = 0.0f;
    /**
     * 0.0f means not yet computed; computeXdpi replaces it with the value it chooses.
     */
    private static float cachedXdpi = 0.0f;
    private static final float DPI_TOLERANCE = 79.0f;
    private static int cachedScreenClass;
    /**
     * Matched exactly against Build.MODEL by usesDefaultSeekBarThumb, which does not cache its
     * answer.
     */
    public static final String[] knownModels = new String[] { "FE6", "A01SH", "EB-A71GJ", "EB-W700G" };
    private static final int NO_INDEX = -1;
    /**
     * -2 means the heap tier has not been computed; -1 means the heap is below the first
     * threshold, and getMemoryLimit then returns its fixed defaults.
     */
    private static int cachedMemoryIndex = -2;
    private static final int DEFAULT_MEM_SMALL = 1400;
    private static final int DEFAULT_MEM_MEDIUM = 2390;
    private static final int DEFAULT_MEM_LARGE = 1200;
    private static final int DEFAULT_MEM_XL = 2048;
    private static final int DEFAULT_MEM_XXL = 4096;
    private static final int NO_GROUP_INDEX = -1;
    /**
     * -1 marks the scale factor as not yet looked up.
     */
    private static int cachedScaleFactor = NO_INDEX;
    private static final int NOT_INITIALIZED = -2;
    private static boolean modelEnabledChecked = false;
    private static boolean modelEnabled;
    private static boolean smallTileModelChecked = false;
    private static boolean smallTileModel;
    private static boolean altQuirkModelChecked = false;
    private static boolean altQuirkModel;
    private static boolean quirkModelChecked = false;
    private static boolean quirkModel;
    private static boolean lowMemoryChecked = false;
    private static boolean lowMemoryDevice = false;
    private static boolean largeTileChecked = false;
    private static boolean largeTile;
    private static int cachedModelLimitIndex;
    private static int cachedDensityDpi;

    public static void useSoftwareLayer(final View view) {
        // hasSoftwareLayer returns true here, so the reflective call in setSoftwareLayer always
        // runs.
        if (hasSoftwareLayer()) {
            setSoftwareLayer(view);
        }
    }

    public static boolean isQuirkModel() {
        // The first call scans QUIRK_MODELS for an exact match with Build.MODEL and stores the
        // result; an empty model name counts as no match. isAltQuirkModel, isSmallTileModel,
        // isModelEnabled and useLargeTile follow the same pattern with their own lists and flags.
        if (!DeviceCompat.quirkModelChecked) {
            DeviceCompat.quirkModel = false;
            final String model = Build.MODEL;
            if (model.length() != 0) {
                for (int idx = 0; idx < DeviceConstants.QUIRK_MODELS.length; ++idx) {
                    if (model.equals(DeviceConstants.QUIRK_MODELS[idx])) {
                        DeviceCompat.quirkModel = true;
                        break;
                    }
                }
            }
            DeviceCompat.quirkModelChecked = true;
        }
        return DeviceCompat.quirkModel;
    }

    public static boolean isAltQuirkModel() {
        if (!DeviceCompat.altQuirkModelChecked) {
            DeviceCompat.altQuirkModel = false;
            final String model = Build.MODEL;
            if (model.length() != 0) {
                for (int idx = 0; idx < DeviceConstants.ALT_QUIRK_MODELS.length; ++idx) {
                    if (model.equals(DeviceConstants.ALT_QUIRK_MODELS[idx])) {
                        DeviceCompat.altQuirkModel = true;
                        break;
                    }
                }
            }
            DeviceCompat.altQuirkModelChecked = true;
        }
        return DeviceCompat.altQuirkModel;
    }

    public static int getDensityDpi(final Context context) {
        // Recomputed on every call even though the result is also written to a static field. When
        // densityDpi is 0 it is derived from the density scale, e.g. density 1.5 gives 160 × 1.5 =
        // 240.
        DeviceCompat.cachedDensityDpi = context.getResources().getDisplayMetrics().densityDpi;
        if (DeviceCompat.cachedDensityDpi == 0) {
            DeviceCompat.cachedDensityDpi = (int)(160.0f * context.getResources().getDisplayMetrics().density);
        }
        return DeviceCompat.cachedDensityDpi;
    }

    private static int getScreenClass(final Context context) {
        // Class 2 is an 800×1366 screen and class 1 a 600×1024 screen, in either orientation;
        // every other size is class 3. Only adjustZoom reads the class, and only class 2 changes
        // its result.
        if (DeviceCompat.cachedScreenClass == DeviceCompat.unsetValue) {
            final DisplayMetrics displayMetrics = ViewerUtils.getDisplayMetrics(context);
            if ((displayMetrics.widthPixels == 800 && displayMetrics.heightPixels == 1366) || (displayMetrics.widthPixels == 1366 && displayMetrics.heightPixels == 800)) {
                DeviceCompat.cachedScreenClass = 2;
            }
            else if ((displayMetrics.widthPixels == 600 && displayMetrics.heightPixels == 1024) || (displayMetrics.widthPixels == 1024 && displayMetrics.heightPixels == 600)) {
                DeviceCompat.cachedScreenClass = 1;
            }
            else {
                DeviceCompat.cachedScreenClass = 3;
            }
        }
        return DeviceCompat.cachedScreenClass;
    }

    public static float getXdpi(final Context context) {
        // Delegates to computeXdpi until a non-zero value is cached.
        if (DeviceCompat.cachedXdpi == 0.0f) {
            return computeXdpi(context);
        }
        return DeviceCompat.cachedXdpi;
    }

    public static float computeXdpi(final Context context) {
        if (DeviceCompat.cachedXdpi == 0.0f) {
            final DisplayMetrics displayMetrics = ViewerUtils.getDisplayMetrics(context);
            final float xdpi = displayMetrics.xdpi;
            // Chooses the horizontal DPI: below 120 it is replaced by 160, and when it differs
            // from densityDpi or ydpi by more than 79, densityDpi is used and the mismatch is
            // logged. For xdpi 320, ydpi 320 and densityDpi 240 the gap to densityDpi is 80, so
            // 240 is stored.
            if (xdpi < 120.0f) {
                DeviceCompat.cachedXdpi = 160.0f;
            }
            else if (Math.abs(xdpi - displayMetrics.densityDpi) > 79.0f || Math.abs(xdpi - displayMetrics.ydpi) > 79.0f) {
                FenroLorLogger.warn("xdpi = " + displayMetrics.xdpi + ", ydpi =" + displayMetrics.ydpi + ", densityDpi = " + displayMetrics.densityDpi);
                DeviceCompat.cachedXdpi = displayMetrics.densityDpi;
            }
            else {
                DeviceCompat.cachedXdpi = xdpi;
            }
        }
        return DeviceCompat.cachedXdpi;
    }

    public static boolean isSupported() {
        return true;
    }

    public static int getTileSize() {
        // 500-pixel tiles unless the model is in SMALL_TILE_MODELS, which gives 50.
        if (useLargeTile()) {
            return 500;
        }
        return 50;
    }

    public static int getMemoryLimit(final int n) {
        // 最大ヒープサイズがどの閾値の段に入るかを一度だけ求める
        if (DeviceCompat.cachedMemoryIndex == -2) {
            // The tier is the index of the last threshold not above maxMemory, assuming
            // MEMORY_THRESHOLDS ascends. With example thresholds of 64, 128 and 256 MB, a 200 MB
            // heap stops the scan at index 2 and stores 1, a 300 MB heap passes every entry and
            // stores 2, and a 32 MB heap stops at index 0 and leaves -1.
            DeviceCompat.cachedMemoryIndex = -1;
            final long maxMemory = Runtime.getRuntime().maxMemory();
            for (int idx = 0; idx < DeviceConstants.MEMORY_THRESHOLDS.length; ++idx) {
                if (maxMemory < DeviceConstants.MEMORY_THRESHOLDS[idx]) {
                    if (idx > 0) {
                        DeviceCompat.cachedMemoryIndex = idx - 1;
                        break;
                    }
                    break;
                }
                else if (idx == DeviceConstants.MEMORY_THRESHOLDS.length - 1 && maxMemory >= DeviceConstants.MEMORY_THRESHOLDS[idx]) {
                    DeviceCompat.cachedMemoryIndex = idx;
                }
            }
        }
        // n selects one of five tables indexed by the tier; when the tier is -1 each case returns
        // its fixed default, and any n outside 0 to 4 returns 0.
        switch (n) {
            case 0: {
                if (DeviceCompat.cachedMemoryIndex != -1) {
                    return DeviceConstants.MEM_SMALL_LIMITS[DeviceCompat.cachedMemoryIndex];
                }
                return 1400;
            }
            case 1: {
                if (DeviceCompat.cachedMemoryIndex != -1) {
                    return DeviceConstants.MEM_MEDIUM_LIMITS[DeviceCompat.cachedMemoryIndex];
                }
                return 2390;
            }
            case 2: {
                if (DeviceCompat.cachedMemoryIndex != -1) {
                    return DeviceConstants.MEM_LARGE_LIMITS[DeviceCompat.cachedMemoryIndex];
                }
                return 1200;
            }
            case 3: {
                if (DeviceCompat.cachedMemoryIndex != -1) {
                    return DeviceConstants.MEM_XL_LIMITS[DeviceCompat.cachedMemoryIndex];
                }
                return 2048;
            }
            case 4: {
                if (DeviceCompat.cachedMemoryIndex != -1) {
                    return DeviceConstants.MEM_XXL_LIMITS[DeviceCompat.cachedMemoryIndex];
                }
                return 4096;
            }
            default: {
                return 0;
            }
        }
    }

    public static int getModelLimitIndex(final Context context) {
        if (DeviceCompat.cachedModelLimitIndex == DeviceCompat.unsetValue) {
            final String model = Build.MODEL;
            // The resource is read whenever the index is uncomputed; a null array is logged and
            // unsetValue stored, so the next call tries again.
            final String[] stringArray = context.getResources().getStringArray(ConstantAliases.array.model_limit_string_group);
            int cachedModelLimitIndex;
            if (stringArray != null) {
                // 機種名を含むグループの位置 + 1（見つからなければ要素数 + 1）
                for (cachedModelLimitIndex = 0; cachedModelLimitIndex < stringArray.length && (stringArray[cachedModelLimitIndex].length() <= 0 || stringArray[cachedModelLimitIndex].indexOf(model) == -1); ++cachedModelLimitIndex) {}
                // The match uses indexOf, so the model only has to appear as a substring of a
                // group entry, and empty entries are skipped; an empty model name matches the
                // first non-empty entry. With entries {"A1,B2", "", "C3,D4"} and model "D4" the
                // loop stops at 2 and the method returns 3.
                ++cachedModelLimitIndex;
            }
            else {
                FenroLorLogger.error(("Not define resource : " + "model_limit_string_group"));
                cachedModelLimitIndex = DeviceCompat.unsetValue;
            }
            DeviceCompat.cachedModelLimitIndex = cachedModelLimitIndex;
        }
        return DeviceCompat.cachedModelLimitIndex;
    }

    public static boolean isSmallTileModel() {
        if (!DeviceCompat.smallTileModelChecked) {
            DeviceCompat.smallTileModel = false;
            final String model = Build.MODEL;
            if (model.length() != 0) {
                for (int idx = 0; idx < DeviceConstants.SMALL_TILE_MODELS.length; ++idx) {
                    if (model.equals(DeviceConstants.SMALL_TILE_MODELS[idx])) {
                        DeviceCompat.smallTileModel = true;
                        break;
                    }
                }
            }
            DeviceCompat.smallTileModelChecked = true;
        }
        return DeviceCompat.smallTileModel;
    }

    public static float adjustZoom(float minDefaultZoom, final boolean b, final boolean b2, final float n, final Context context) {
        // Only 800×1366 screens (class 2) are adjusted; every other screen gets minDefaultZoom
        // back unchanged. b2 is checked before b.
        if (getScreenClass(context) == 2) {
            if (minDefaultZoom <= 0.0f) {
                return 0.0f;
            }
            if (b2) {
                // Blends the minimum zoom toward n and caps the result at half of n: z 0.8 and n
                // 2.0 give 0.4 + 0.5 = 0.9, below the cap of 1.0.
                final float v = 0.5f * minDefaultZoom + 0.25f * n;
                final float n2 = n / 2.0f;
                if (v > n2) {
                    return n2;
                }
                return v;
            }
            else if (b) {
                // Weights 5/8 on the minimum and 3/8 on n, capped at n: z 0.8 and n 2.0 give 0.5 +
                // 0.75 = 1.25.
                final float v2 = 0.625f * minDefaultZoom + 0.375f * n;
                if (v2 > n) {
                    return n;
                }
                return v2;
            }
            else if (minDefaultZoom < n) {
                minDefaultZoom *= 0.625f;
                return minDefaultZoom;
            }
        }
        return minDefaultZoom;
    }

    public static int getScaleFactor() {
        // Looks the exact model name up in SCALE_MODELS and takes the value at the same index in
        // SCALE_VALUES, so the two arrays must line up; unlisted or empty model names get 15.
        if (DeviceCompat.cachedScaleFactor == NO_INDEX) {
            final String model = Build.MODEL;
            int cachedScaleFactor = DEFAULT_MODEL_VALUE;
            if (model.length() != 0) {
                for (int idx = 0; idx < DeviceConstants.SCALE_MODELS.length; ++idx) {
                    if (model.equals(DeviceConstants.SCALE_MODELS[idx])) {
                        cachedScaleFactor = DeviceConstants.SCALE_VALUES[idx];
                        break;
                    }
                }
            }
            DeviceCompat.cachedScaleFactor = cachedScaleFactor;
        }
        return DeviceCompat.cachedScaleFactor;
    }

    public static float getScaledDensity(final Context context) {
        return context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static boolean isModelEnabled() {
        if (!DeviceCompat.modelEnabledChecked) {
            // Starts as enabled and turns false only when the model is in DISABLED_MODELS.
            DeviceCompat.modelEnabled = true;
            final String model = Build.MODEL;
            if (model.length() != 0) {
                for (int idx = 0; idx < DeviceConstants.DISABLED_MODELS.length; ++idx) {
                    if (model.equals(DeviceConstants.DISABLED_MODELS[idx])) {
                        DeviceCompat.modelEnabled = false;
                        break;
                    }
                }
            }
            DeviceCompat.modelEnabledChecked = true;
        }
        return DeviceCompat.modelEnabled;
    }

    public static boolean usesDefaultSeekBarThumb() {
        // Exact match of Build.MODEL against knownModels.
        for (final String knownModel : knownModels) {
            if (knownModel.equals(Build.MODEL)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isLegacyDevice() {
        return false;
    }

    public static boolean getGpuRenderingOption() {
        try {
            // Reads the hidden SystemProperties.getBoolean through reflection with false as the
            // default; any failure, such as a missing class or method, is logged and treated as
            // false.
            final Class<?> forName = Class.forName("android.os.SystemProperties");
            return (boolean)forName.getMethod("getBoolean", String.class, Boolean.TYPE).invoke(forName, "persist.sys.ui.hw", false);
        }
        catch (Exception ex) {
            FenroLorLogger.error("Couldn't get Option Value of GPU-Rendering");
            FenroLorLogger.error(ex);
            return false;
        }
    }

    public static boolean hasSoftwareLayer() {
        return true;
    }

    public static boolean isUnsupportedU() {
        return false;
    }

    public static boolean isLowMemoryDevice() {
        if (!DeviceCompat.lowMemoryChecked) {
            DeviceCompat.lowMemoryDevice = false;
            final String manufacturer = Build.MANUFACTURER;
            // If any LOW_MEMORY_DEVICE entry is null or empty the method returns false without
            // setting lowMemoryChecked, so this scan repeats on later calls.
            for (int idx = 0; idx < DeviceConstants.LOW_MEMORY_DEVICE.length; ++idx) {
                if (DeviceConstants.LOW_MEMORY_DEVICE[idx] == null || DeviceConstants.LOW_MEMORY_DEVICE[idx].length() == 0) {
                    return false;
                }
            }
            // The manufacturer is compared with entry 0 ignoring case; a mismatch is cached as
            // false.
            if (manufacturer == null || manufacturer.length() == 0 || !manufacturer.equalsIgnoreCase(DeviceConstants.LOW_MEMORY_DEVICE[0])) {
                DeviceCompat.lowMemoryDevice = false;
                DeviceCompat.lowMemoryChecked = true;
                return false;
            }
            final String model = Build.MODEL;
            // [0] 製造元, [1] 機種名の接頭辞, [2] 最大ヒープ (MB)
            if (model.length() != 0 && model.startsWith(DeviceConstants.LOW_MEMORY_DEVICE[1]) && Runtime.getRuntime().maxMemory() <= Integer.parseInt(DeviceConstants.LOW_MEMORY_DEVICE[2]) * 1024 * 1024) {
                // For an entry of "64" the heap limit is 64 × 1024 × 1024 = 67,108,864 bytes; the
                // model must also start with entry 1.
                DeviceCompat.lowMemoryDevice = true;
            }
            DeviceCompat.lowMemoryChecked = true;
        }
        return DeviceCompat.lowMemoryDevice;
    }

    public static boolean isUnsupportedS() {
        return false;
    }

    public static boolean needsRingerModeNormal() {
        return false;
    }

    public static boolean isSamsung() {
        final String manufacturer = Build.MANUFACTURER;
        // Null-checked and case-insensitive, so "Samsung" and "SAMSUNG" both match.
        return manufacturer != null && manufacturer.compareToIgnoreCase("samsung") == 0;
    }

    public static boolean useLargeTile() {
        if (!DeviceCompat.largeTileChecked) {
            // The inverse of isSmallTileModel, kept under its own flag: large tiles unless the
            // model is in SMALL_TILE_MODELS.
            DeviceCompat.largeTile = true;
            final String model = Build.MODEL;
            if (model.length() != 0) {
                for (int idx = 0; idx < DeviceConstants.SMALL_TILE_MODELS.length; ++idx) {
                    if (model.equals(DeviceConstants.SMALL_TILE_MODELS[idx])) {
                        DeviceCompat.largeTile = false;
                        break;
                    }
                }
            }
            DeviceCompat.largeTileChecked = true;
        }
        return DeviceCompat.largeTile;
    }

    public static void setDefaultZoom(final WebView webView, final int n) throws SecurityException, NoSuchMethodException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        final Class<Integer> type = Integer.TYPE;
        final Class[] parameterTypes = { type };
        // Converts a density in dpi to a percentage of the 160 dpi baseline, rounded down: 240
        // gives 150 and 213 gives 133.
        final Object[] args = { (int)Math.floor(n / 160.0f * 100.0f) };
        // Looks up the declared WebView method by name and makes it accessible before invoking it;
        // reflection failures are thrown to the caller.
        final Method method = WebView.class.getDeclaredMethod("adjustDefaultZoomDensity", parameterTypes);
        method.setAccessible(true);
        method.invoke(webView, args);
    }

    private static void setSoftwareLayer(final View view) {
        try {
            final Class<?> forName = Class.forName("android.view.View");
            // Calls View.setLayerType(LAYER_TYPE_SOFTWARE, null) through reflection; the constant
            // is a static field, so the object passed to getInt is ignored. Failures are logged
            // and the view keeps its layer type.
            forName.getMethod("setLayerType", Integer.TYPE, Paint.class).invoke(view, forName.getField("LAYER_TYPE_SOFTWARE").getInt(View.class), null);
        }
        catch (Exception ex) {
            FenroLorLogger.error("Couldn't set layer-type to be SoftwareLayer");
            FenroLorLogger.error(ex);
        }
    }
}
