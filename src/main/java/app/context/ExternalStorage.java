/*
 * Chooses and reports a storage directory among three types: internal (0), the primary external
 * files directory (1) and a secondary volume (2). The chosen type is stored in shared preferences
 * by saveStorageType and read back by getStorageType, so setContext must run first or the type
 * falls back to 0 and directory lookups give null. The secondary path comes from a chain of lookup
 * strategies and is cached in a static field once one succeeds. Each candidate must show up in
 * /proc/mounts and accept a probe file.
 */
package app.context;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;

import java.util.Collections;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ExternalStorage extends Environment {
    /**
     * The storage type is kept as an int under storageKey in the private preferences file named by
     * storagePrefsName.
     */
    private static final String storageKey = "storage";
    private static final String storagePrefsName = "used_storage";
    /**
     * Null until setContext is called; while null, getStorageType returns 0 and saveStorageType
     * returns false.
     */
    private static Context appContext;
    public static final int TYPE_INTERNAL = 0;
    public static final int TYPE_EXTERNAL = 1;
    public static final int TYPE_SECONDARY = 2;
    /**
     * Probed in array order, both as mount roots and as parents of the app's files directory, so
     * an earlier entry wins when several qualify.
     */
    private static String[] wellKnownPaths;

    /**
     * Holds the first non-null result of findSecondaryStoragePath; while null, the search reruns
     * on each type-2 lookup, and nothing ever clears it.
     */
    private static String cachedSecondaryDir;
    /**
     * Empty unmodifiable map, so the model-name strategy finds no path.
     */
    private static final Map<String, String> modelSecondaryPaths;
    /**
     * Environment variable names tried in this order; the first value that is mounted and writable
     * is used.
     */
    private static String[] secondaryEnvNames;

    static {
        modelSecondaryPaths = Collections.unmodifiableMap(new HashMap<>());
        secondaryEnvNames = new String[]{new String("SECOND_VOLUME_STORAGE"), new String("EXTERNAL_SD_STORAGE"), new String("EXTERNAL_STORAGE2"), new String("SECONDARY_STORAGE")};
        wellKnownPaths = new String[]{new String("/mnt/external_sd"), new String("/mnt/external_SD"), new String("/mnt/extsd"), new String("/mnt/extSdCard"), new String("/mnt/ext_sd"), new String("/mnt/ext_card"), new String("/mnt/ex_sdcard"), new String("/mnt/sdcard2"), new String("/mnt/sdcard-ext"), new String("/mnt/sdcard/ext_sd"), new String("/mnt/sdcard/external_sd"), new String("/mnt/sdcard/external_SD"), new String("/mnt/sdcard/external-sd"), new String("/mnt/sdcard/extStorages"), new String("/mnt/sdcard/removable_sdcard"), new String("/mnt/storage/sdcard"), new String("/sdcard/external_sd"), new String("/sdcard/external_SD"), new String("/storage/external_sd"), new String("/storage/external_SD"), new String("/storage/extSdCard"), new String("/storage/ext_sd"), new String("/storage/sdcard0/external_sd"), new String("/storage/sdcard0/external_SD"), new String("/storage/sdcard1"), new String("/storage/removable/sdcard1")};
    }

    public static Context getContext() {
        return appContext;
    }

    /**
     * Type 1 gives the app's primary external files directory, type 2 the cached secondary path,
     * and any other value, including 0, gives null; a thrown exception also gives null.
     */
    public static File getDirectoryForType(int type) {
        if (type != 1) {
            if (type == 2) {
                try {
                    if (cachedSecondaryDir == null) {
                        cachedSecondaryDir = findSecondaryStoragePath();
                    }
                    if (cachedSecondaryDir != null) {
                        return new File(cachedSecondaryDir);
                    }
                } catch (Exception e) {
                    // treated as no directory available
                }
            }
        } else {
            try {
                // If appContext is null, the call throws, the exception is caught and the method
                // returns null.
                return appContext.getExternalFilesDir(null);
            } catch (Exception e) {
                // treated as no directory available
            }
        }
        return null;
    }

    public static File getStorageDirectory() {
        return getDirectoryForType(getStorageType());
    }

    /**
     * With a context but no saved value, the result is 1, meaning primary external; with no
     * context it is 0.
     */
    public static int getStorageType() {
        Context context = appContext;
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(storagePrefsName, 0);
            return prefs.getInt(storageKey, 1);
        }
        return 0;
    }

    private static String findSecondFilesDir() {
        try {
            // getExternalFilesDirs is called by reflection; index 1 is taken as the second volume.
            // With only one entry, the app directory on well-known paths is tried instead.
            File[] dirs = (File[]) Context.class.getMethod("getExternalFilesDirs", String.class).invoke(appContext, new Object[]{null});
            if (dirs.length > 1) {
                return dirs[1].getAbsolutePath();
            } else {
                return findAppDirOnSecondary(false);
            }
        } catch (Exception e) {
            return null;
        }
    }

    private static String findSecondStoragePathByEnvValue(boolean resolvePath) {
        int index = 0;
        try {
            while (index < secondaryEnvNames.length) {
                String path = System.getenv(secondaryEnvNames[index]);
                // Resolving turns a symlinked value into its real path before it is compared
                // against /proc/mounts.
                if (resolvePath && path != null) {
                    path = new File(path).getCanonicalPath();
                }
                if (path != null && isMountPoint(path) && isWritableDir(path)) {
                    return path;
                }
                index = index + 1;
            }
        } catch (Exception e) {
            Logger2.logInfo("Environment", "getSecondStoragePathByEnvValue() exception " + e);
        }
        return null;
    }

    private static String findSecondStoragePathByModelName() {
        try {
            String path = modelSecondaryPaths.get(Build.MODEL);
            if (path != null && isMountPoint(path) && isWritableDir(path)) {
                return path;
            }
        } catch (Exception e) {
            Logger2.logInfo("Environment", "getSecondStoragePathByModelName() exception " + e);
        }
        return null;
    }

    private static String findSecondStoragePathWellKnownDirectory(boolean resolvePath) {
        try {
            // Each raw path is made canonical first, so a symlink to the primary directory is
            // caught by the check below.
            for (int index = 0; index < wellKnownPaths.length; index++) {
                String path = new File(wellKnownPaths[index]).getCanonicalPath();
                // skip paths that resolve to the primary external files directory
                if (getDirectoryForType(1).getCanonicalPath().equals(path)) {
                    continue;
                }
                // Without resolving, the raw path is tested and returned; the writability probe
                // always uses the raw path.
                if (!resolvePath) {
                    path = wellKnownPaths[index];
                }
                if (isMountPoint(path) && isWritableDir(wellKnownPaths[index])) {
                    return path;
                }
            }
        } catch (Exception e) {
            Logger2.logInfo("Environment", "getSecondStoragePathWellKnownDirectory() exception " + e);
        }
        return null;
    }

    private static String findAppDirOnSecondary(boolean resolvePath) {
        for (int index = 0; index < wellKnownPaths.length; index++) {
            // The app's files directory is appended to each well-known root, so the mount check
            // applies to the root while the directory itself may still need creating.
            String appDir = wellKnownPaths[index] + "/Android/data/com.example.app/files";
            try {
                String path = new File(appDir).getCanonicalPath();
                if (getDirectoryForType(1).getCanonicalPath().equals(path)) {
                    continue;
                }
                if (!resolvePath) {
                    path = appDir;
                }
                if (isMountPoint(wellKnownPaths[index]) && canCreateWritableDir(path)) {
                    return path;
                }
            } catch (Exception e) {
                // A failure on one root is logged and the loop moves to the next root.
                Logger2.logInfo("Environment", "Path(" + appDir + ") is not writable.");
            }
        }
        return null;
    }

    // Tries each lookup strategy in turn and returns the first secondary storage path found.
    private static String findSecondaryStoragePath() {
        String path = findSecondFilesDir();
        if (path != null) {
            return path;
        }
        path = findSecondStoragePathByModelName();
        if (path != null) {
            return path;
        }
        path = findSecondStoragePathByEnvValue(false);
        if (path != null) {
            return path;
        }
        path = findSecondStoragePathWellKnownDirectory(false);
        if (path != null) {
            return path;
        }
        // Both unresolved passes run before the resolved ones, so a raw path is preferred over its
        // canonical form when both qualify.
        path = findSecondStoragePathByEnvValue(true);
        if (path != null) {
            return path;
        }
        path = findSecondStoragePathWellKnownDirectory(true);
        if (path != null) {
            return path;
        }
        return null;
    }

    /**
     * Any state other than "mounted" collapses to "unmounted"; for example, "mounted_ro" is
     * reported as "unmounted".
     */
    public static String getExternalStorageState() {
        String state = getStorageState(getStorageType());
        if (!state.equals("mounted")) {
            return "unmounted";
        }
        return state;
    }

    private static String getSecondaryState() {
        File dir = getDirectoryForType(2);
        if (dir == null) {
            return "unmounted";
        }
        if (isWritableDir(dir.getPath())) {
            return "mounted";
        }
        return "unmounted";
    }

    /**
     * Type 1 asks the platform, type 2 probes the secondary directory for writability, and every
     * other type is "unmounted".
     */
    public static String getStorageState(int storageType) {
        if (storageType != 1) {
            if (storageType != 2) {
                return "unmounted";
            }
            try {
                return getSecondaryState();
            } catch (Exception e) {
                return "unmounted";
            }
        }
        try {
            return Environment.getExternalStorageState();
        } catch (Exception e) {
            return "unmounted";
        }
    }

    /**
     * Constant true, so a secondary volume always counts as removable.
     */
    private static boolean isExternalStorageRemovable_Ignore() {
        return true;
    }

    public static boolean isExternalStorageRemovable() {
        return isRemovableForType(getStorageType());
    }

    /**
     * Types other than 1 and 2, including 0, are reported removable.
     */
    public static boolean isRemovableForType(int type) {
        if (type != 1) {
            if (type != 2) {
                return true;
            }
            return isExternalStorageRemovable_Ignore();
        }
        return isPrimaryStorageRemovable();
    }

    private static boolean isPrimaryStorageRemovable() {
        try {
            // The platform's isExternalStorageRemovable is called by reflection; any failure is
            // treated as removable.
            Method method = Environment.class.getDeclaredMethod("isExternalStorageRemovable", null);
            method.setAccessible(true);
            return (Boolean) method.invoke(null, null);
        } catch (Exception e) {
            return true;
        }
    }

    // Checks /proc/mounts for an entry mounted at the given path.
    private static boolean isMountPoint(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/mounts"))) {
            String line;
            do {
                if ((line = reader.readLine()) == null) {
                    return false;
                }
            } while (!line.matches(".*" + path + " .*"));
        } catch (Exception e) {
            Logger2.logInfo("Environment", "checkMounted() exception " + e);
            // If /proc/mounts cannot be read, the path is treated as mounted, so only the write
            // probe decides.
            return true;
        }
        return true;
    }

    /**
     * Requires an existing directory in which a probe file can be created; a leftover probe is
     * deleted first so createNewFile does not fail on it, and the new probe is deleted afterwards.
     */
    private static boolean isWritableDir(String path) {
        if (path == null) {
            return false;
        }
        try {
            File dir = new File(path);
            if (!dir.isDirectory()) {
                return false;
            }
            File probe = new File(dir, "/.probe");
            if (probe.exists()) {
                probe.delete();
            }
            if (!probe.createNewFile()) {
                return false;
            } else {
                probe.delete();
            }
        } catch (Exception e) {
            Logger2.logInfo("Environment", "checkWritable() exception " + e);
            return false;
        }
        return true;
    }

    private static boolean canCreateWritableDir(String dirPath) {
        if (dirPath == null) {
            return false;
        }
        try {
            File dir = new File(dirPath);
            // mkdirs returns false when the directory already exists, so isDirectory is checked
            // before giving up.
            if (!dir.mkdirs() && !dir.isDirectory()) {
                return false;
            }
            File probe = new File(dir, "/.probe");
            if (probe.exists()) {
                probe.delete();
            }
            if (!probe.createNewFile()) {
                return false;
            } else {
                probe.delete();
            }
        } catch (Exception e) {
            Logger2.logInfo("Environment", "checkWritable() exception " + e);
            return false;
        }
        return true;
    }

    public static void setContext(Context ctx) {
        appContext = ctx;
    }

    /**
     * Returns true once the value is committed, whatever commit reports; false only when no
     * context is set.
     */
    public static boolean saveStorageType(int type) {
        Context context = appContext;
        if (context == null) {
            return false;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(storagePrefsName, 0).edit();
        editor.putInt(storageKey, type);
        editor.commit();
        return true;
    }
}
