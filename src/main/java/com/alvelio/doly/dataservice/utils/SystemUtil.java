/*
 * Static helpers for copying, creating and deleting files, and for finding and killing app
 * processes by name. The process helpers call getSystemService on the Context stored by
 * setContext(), so setContext() must run first, otherwise they throw NullPointerException. The
 * public file helpers report failure as false and log the exception instead of throwing.
 */
package com.alvelio.doly.dataservice.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.alvelio.doly.dataservice.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SystemUtil {
    private static Context context;

    private static final Logger.Java logger = Logger.createJavaLogger("SystemUtil");

    /**
     * mkdir creates only the last level, and its result is ignored. An error from list() or from
     * any nested copy reaches copyPath, which returns false, and files already copied stay in
     * place.
     */
    private static void copyDirectory(File srcPath, File destPath) throws IOException {
        if (!destPath.exists()) {
            destPath.mkdir();
        }

        for (String file : srcPath.list()) {
            File srcFile = new File(srcPath, file);
            File destFile = new File(destPath, file);
            if (srcFile.isDirectory()) {
                copyDirectory(srcFile, destFile);
            } else {
                copyFile(srcFile, destFile);
            }
        }
    }

    private static void copyFile(File srcFile, File destFile) throws IOException {

        // try-with-resources closes both streams even when the copy fails. Opening the output
        // creates or truncates the target.
        try (InputStream in = new FileInputStream(srcFile);
             OutputStream out = new FileOutputStream(destFile)) {
            byte[] buff = new byte[1024];
            int len;
            while ((len = in.read(buff)) > 0) {
                out.write(buff, 0, len);
            }
        }
    }

    public static boolean copyPath(String srcPath, String dstPath) {
        File src = new File(srcPath);
        File dst = new File(dstPath);

        try {
            // A source that does not exist takes the file branch, where opening it throws, so the
            // result is false.
            if (src.isDirectory()) {
                copyDirectory(src, dst);
            } else {
                copyFile(src, dst);
            }
        } catch (Exception e) {
            logger.error(e.toString());
            return false;
        }
        return true;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Returns the first running process whose name matches exactly, or null if there is none.
     */
    private static ActivityManager.RunningAppProcessInfo findProcess(final String pname) {
        ActivityManager pm = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo pi : pm.getRunningAppProcesses()) {
            if (pi.processName.equals(pname)) {
                return pi;
            }
        }
        return null;
    }

    public static boolean fileExists(String path) {
        File file = new File(path);
        return file.exists();
    }

    /**
     * Returns true at once if no process has that name. Otherwise it kills by pid and then polls
     * until the process is gone or the timeout is reached.
     */
    public static boolean killProcess(final String pname, final long timeout) {
        logger.traceb(":killProcess START").format("pname", pname);
        boolean result;

        ActivityManager.RunningAppProcessInfo pi = findProcess(pname);

        if (pi == null) {
            logger.debug(":killProcess NOT_ALIVE");
            return true;
        }

        logger.info(":killProcess KILL");
        android.os.Process.killProcess(pi.pid);

        // t counts nominal sleep time, not wall-clock time. With a timeout of 1000 the loop checks
        // at t = 0, 200, 400, 600 and 800 and returns false at 1000. With a timeout of 0 or less
        // it returns false right after the kill, without checking.
        for (long t = 0; ; t += 200) {
            if (timeout <= t) {
                result = false;
                break;
            }
            logger.debug(":killProcess ...");

            pi = findProcess(pname);

            if (pi == null) {
                logger.debug(":killProcess KILLED");
                // The extra 200 ms wait comes after the process is gone. An interrupt here still
                // returns true, but an interrupt during the polling sleep below returns false.
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    logger.debug(":killProcess interrupted");
                }
                result = true;
                break;
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                logger.debug(":killProcess interrupted");
                result = false;
                break;
            }
        }
        logger.traceb(":killProcess END").format("result", result);
        return result;
    }

    public static boolean makeDir(String path) {
        try {
            File file = new File(path);
            // Only one level is created. The result is false if the path already exists or its
            // parent is missing.
            return file.mkdir();
        } catch (Exception e) {
            logger.error(e.toString());
            return false;
        }
    }

    public static boolean deleteRecursive(File fileOrDirectory) {
        // Children are deleted first because delete() removes only empty directories. The child
        // results are ignored, so the returned value reflects just the top entry, which fails if
        // any child remained.
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        return fileOrDirectory.delete();
    }

    public static boolean deletePath(String path) {
        try {
            // Exceptions from the recursion, such as a null listing, are logged here and turned
            // into false.
            return deleteRecursive(new File(path));
        } catch (Exception e) {
            logger.error(e.toString());
            return false;
        }
    }

    public static void setContext(Context context) {
        // This stored context is what findProcess and killProcess use.
        SystemUtil.context = context;
    }
}
