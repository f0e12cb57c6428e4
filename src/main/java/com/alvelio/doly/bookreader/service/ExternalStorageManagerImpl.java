/*
 * Finds a writable removable SD card directory for this app, caches it, and exposes the path, its
 * total and available bytes and two flags through StateHolder. load must supply the Context and
 * refresh must register the mount receiver before any getter runs, because refreshSdcard throws
 * while monitorRunning is false. Lookup tries ExternalStorage.getDirectoryForType(2) first; below
 * Android R it then reads vold.fstab or, failing that, the StorageManager volume list via
 * reflection, and appends a per-user app files suffix. A media broadcast clears the cache through
 * reset2, so the next getter recomputes it, and reset unregisters the receiver.
 */
package com.alvelio.doly.bookreader.service;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.UserHandle;
import android.os.UserManager;
import android.os.storage.StorageManager;

import com.alvelio.doly.dataservice.log.Logger;
import app.context.ExternalStorage;
import app.datamanager.StateHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class ExternalStorageManagerImpl implements StateHolder {

    private static final Logger.Java logger = Logger.createJavaLogger("ExternalStrageManagerImpl");

    private Context context;

    /**
     * Set true only after registerReceiver succeeds in refresh and false only after
     * unregisterReceiver succeeds in reset; refreshSdcard refuses to run while it is false.
     */
    boolean monitorRunning = false;

    /**
     * Any of the four media actions only invalidates the cache; the new lookup happens lazily on
     * the next getter call.
     */
    BroadcastReceiver mountReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            logger.debugb("reciever recieved").format("action", intent.getAction());
            reset2();
        }
    };

    /**
     * Cached lookup guarded by this object's lock; updated means the other two fields hold a
     * finished result, and sdcardPath is kept null whenever sdcardWritable is false.
     */
    private boolean updated = false;
    private String sdcardPath = null;
    private boolean sdcardWritable = false;

    private synchronized void reset2() {
        this.updated = false;
        this.sdcardPath = null;
        this.sdcardWritable = false;
    }

    /**
     * Returns null when no candidate exists; on Android R and later only the ExternalStorage
     * lookup is tried.
     */
    private String getExternalPath() {

        File file = ExternalStorage.getDirectoryForType(2);
        if (file != null) {
            return file.getAbsolutePath();
        }

        // build 30 未満であれば、 sdcard mount point を探す。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return null;
        }
        String mountPoint = this.findSdcardMountPoint();
        if (mountPoint == null) {
            return null;
        }

        return this.buildPerUserPath(mountPoint);
    }

    /**
     * Example: mount point /mnt/sdcard2 with serial 0 gives
     * /mnt/sdcard2/Android/data/<package>/files, while serial 10 gives
     * /mnt/sdcard2/10/Android/data/<package>/files.
     */
    @SuppressLint("NewApi")
    private String buildPerUserPath(String mountPoint) {
        UserHandle userHandle = android.os.Process.myUserHandle();
        // mount point に handle 毎の flag を付加する。
        Object userManager = this.context.getSystemService(Context.USER_SERVICE);
        long serialNumber = ((UserManager) userManager).getSerialNumberForUser(userHandle);
        if (serialNumber == 0) {
            return mountPoint + "/Android/data/" + this.context.getPackageName() + "/files";
        } else {
            return mountPoint + "/" + serialNumber + "/Android/data/" + this.context.getPackageName() + "/files";
        }
    }

    /**
     * The StorageManager query runs only when vold.fstab yields null, that is, when the file is
     * absent or does not leave exactly one mounted candidate.
     */
    private String findSdcardMountPoint() {
        String mountPoint = this.readVoldMountPoints();
        if (mountPoint == null) {
            mountPoint = this.findMountPointFromService();
        }
        return mountPoint;
    }

    private String readVoldMountPoints() {
        List<String> mounts = new ArrayList<String>();
        Scanner scanner = null;
        try {
            File voldFile = new File("/system/etc/vold.fstab");
            if (!voldFile.isFile()) {
                return null;
            }
            scanner = new Scanner(new FileInputStream(voldFile));
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine();
                // A line counts only if it mentions sdcard in any case and starts with dev_mount
                // or fuse_mount in lower case.
                if (!line.toLowerCase().contains("sdcard")) {
                    continue;
                }
                if (!(line.startsWith("dev_mount") || line.startsWith("fuse_mount"))) {
                    continue;
                }
                // After tabs become spaces, the third token is taken as the mount point, e.g.
                // "dev_mount sdcard /mnt/sdcard auto" gives /mnt/sdcard.
                String point = line.replaceAll("\t", " ").split(" ")[2].trim();
                // The same mount point listed on several lines is kept once, so it cannot make the
                // single-card check below fail.
                if (!mounts.contains(point)) {
                    mounts.add(point);
                }
            }
        } catch (FileNotFoundException e) {
            return null;
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }

        // 外部ストレージが固定であれば SD カードは必ず別にマウントされているはずなので、
        // 元のストレージのマウントポイントをリストから取り除く
        if (!ExternalStorage.isExternalStorageRemovable()) {
            String defaultPath =
                    Environment.getExternalStorageDirectory().getPath();
            mounts.remove(defaultPath);
        }

        // マウントされていないデバイスをふるい落とす
        for (int i = 0; i < mounts.size(); ++i) {
            String path = mounts.get(i);
            if (!isMountedInProc(path)) {
                mounts.remove(i);
                // Stepping i back makes the element that shifted into slot i be checked on the
                // next pass.
                --i;
            }
        }

        // SD カードが 1 つだけならそのパスを採用する。
        if (mounts.size() != 1) {
            // Zero or several remaining candidates both yield null, which sends
            // findSdcardMountPoint to the StorageManager query.
            return null;
        }

        return mounts.get(0);
    }

    /**
     * Calls StorageManager.getVolumeList and the StorageVolume getters through reflection and
     * returns the first volume that is removable, not emulated and mounted; any reflection failure
     * is logged and gives null.
     */
    private final String findMountPointFromService() {
        try {
            StorageManager storageManager = (StorageManager) this.context.getSystemService(Context.STORAGE_SERVICE);
            Object[] array = (Object[]) storageManager.getClass()
                    .getDeclaredMethod("getVolumeList", (Class<?>[]) null).invoke(storageManager, (Object[]) null);

            if (array == null) {
                return null;
            }

            Class<?> clsStorageVolume = Class.forName("android.os.storage.StorageVolume");
            Method mthdGetPath = clsStorageVolume.getDeclaredMethod("getPath", (Class<?>[]) null);
            Method mthdIsRemovable = clsStorageVolume.getDeclaredMethod("isRemovable", (Class<?>[]) null);
            Method mthdIsEmulated = clsStorageVolume.getDeclaredMethod("isEmulated", (Class<?>[]) null);

            for (Object obj : array) {
                String path = (String) mthdGetPath.invoke(obj, (Object[]) null);
                Boolean isRemovable = (Boolean) mthdIsRemovable.invoke(obj, (Object[]) null);
                Boolean isEmulated = (Boolean) mthdIsEmulated.invoke(obj, (Object[]) null);
                if (isRemovable && !isEmulated && isStateMounted(clsStorageVolume, obj, path)) {
                    return path;
                }
            }
        } catch (Exception e) {
            logger.error("getSDCardMountPointFromMountService: ", e);
        }
        return null;
    }

    /**
     * Matches by substring against each /proc/mounts line, so /mnt/sd would also match a line
     * containing /mnt/sdcard; a missing /proc/mounts is rethrown as an unchecked exception.
     */
    private boolean isMountedInProc(String path) {
        Scanner scanner = null;
        try {
            File mountFile = new File("/proc/mounts");
            scanner = new Scanner(new FileInputStream(mountFile));
            while (scanner.hasNextLine()) {
                if (scanner.nextLine().contains(path)) {
                    return true;
                }
            }
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }
        return false;
    }

    private boolean isStateMounted(Class<?> clsStorageVolume, Object obj, String path) {
        try {
            Method mthdGetState = clsStorageVolume.getDeclaredMethod("getState", (Class<?>[]) null);
            // If getState cannot be found or invoked, the catch below falls back to scanning
            // /proc/mounts for the path.
            return "mounted".equals((String) mthdGetState.invoke(obj, (Object[]) null));
        } catch (Exception e) {
            return isMountedInProc(path);
        }
    }

    /**
     * Creates the directory when absent, then toggles a probe file: it deletes the probe if
     * present and otherwise creates it, so successive checks alternately remove and leave it, and
     * the result is whether that single operation succeeded.
     */
    private boolean checkWritable(String path) {
        logger.debug(":start isWritable");

        if (path == null) {
            logger.debug(":isWritable path is null");
            return false;
        }
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if (!dir.isDirectory()) {
            logger.debug(":isWritable path isnot directory.");
            return false;
        }

        // File(File, String) resolves the leading slash as a child of dir, not as the filesystem
        // root.
        File file = new File(dir, "/.dolyWriteCheck");

        try {
            if (file.exists()) {
                boolean ret = file.delete();
                logger.debugb(":isWritable exist").format("canDelete", ret);
                return ret;
            }

            boolean ret = file.createNewFile();
            logger.debugb(":isWritable newfile").format("canCreate", ret);
            return ret;
        } catch (IOException e) {
            logger.debug(":isWritable exception caused.", e);
            return false;
        }
    }

    /**
     * Once updated is set, returns immediately with the cached values until reset2 clears them.
     */
    private synchronized void refreshSdcard() {
        // start 時に monitor もしているはず
        if (!this.monitorRunning) {
            throw new RuntimeException("MountMonitor dont run.");
        }
        if (this.updated) {
            return;
        }
        this.sdcardPath = this.getExternalPath();
        // A null path from getExternalPath makes checkWritable return false, so the path stays
        // null.
        this.sdcardWritable = this.checkWritable(this.sdcardPath);
        if (!this.sdcardWritable) {
            this.sdcardPath = null;
        }
        this.updated = true;
        logger.infob("update sdcard").format("path", this.sdcardPath, "writable", this.sdcardWritable);
    }

    @Override
    public String getTokenValue() {
        this.refreshSdcard();
        return this.sdcardPath;
    }

    @Override
    @SuppressLint("NewApi")
    public long getTimestampA() {
        // Total bytes of the filesystem holding the card directory, or -1 when there is no
        // writable card or the path is no longer a directory.
        String path = this.getTokenValue();
        if (path == null) {
            return -1;
        }
        if (!new File(path).isDirectory()) {
            return -1;
        }
        StatFs statsC = new StatFs(path);
        long byteC = statsC.getTotalBytes();

        return byteC;
    }

    @Override
    @SuppressLint("NewApi")
    public long getTimestampB() {
        String path = this.getTokenValue();
        if (path == null) {
            return -1;
        }
        if (!new File(path).isDirectory()) {
            return -1;
        }
        StatFs statsC = new StatFs(path);
        // Bytes available to this app on that filesystem, with the same -1 cases as getTimestampA.
        long byteC = statsC.getAvailableBytes();
        return byteC;
    }

    @Override
    public boolean isFlagA() {
        this.refreshSdcard();
        // Because a non-writable path is stored as null, this always agrees with isFlagB after a
        // refresh.
        return this.sdcardWritable;
    }

    @Override
    public boolean isFlagB() {
        String path = this.getTokenValue();
        return path != null;
    }

    @Override
    public void reset() {
        if (this.monitorRunning) {
            try {
                this.context.unregisterReceiver(this.mountReceiver);
                this.monitorRunning = false;
            } catch (Exception e) {
                logger.info("opDriveMountMonitor", e);
            }
        }
    }

    @Override
    public void refresh() {
        IntentFilter intentFilter = new IntentFilter();
        // Media broadcasts carry a file: URI for the volume, so the filter needs this data scheme
        // to match them.
        intentFilter.addDataScheme("file");
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        try {
            this.context.registerReceiver(this.mountReceiver, intentFilter);
            this.monitorRunning = true;
        } catch (Exception e) {
            // On failure monitorRunning stays false, so later getters throw from refreshSdcard.
            logger.info("startDriveMountMonitor", e);
        }
    }

    @Override
    public void load(Context context) {
        this.context = context;
        ExternalStorage.setContext(context);
    }
}
