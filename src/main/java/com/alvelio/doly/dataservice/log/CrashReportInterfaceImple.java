/*
 * Adapter that implements CrashReportInterface over its own CrashReport instance, writing to a "v"
 * subdirectory of the app files directory. initialize creates that directory and starts native
 * logging once. Each report method passes a null tag along with the text, and flush, reopen and
 * cleanup delegate directly.
 */
package com.alvelio.doly.dataservice.log;

import android.content.Context;

import com.alvelio.log.CrashReportInterface;

import java.io.File;

public class CrashReportInterfaceImple implements CrashReportInterface{
    CrashReport log = new CrashReport();
    /**
     * Static while log is per instance, so after any instance initializes, later instances skip
     * initialize and never initialize their own CrashReport.
     */
    static boolean mInitialized;

    @Override
    public void initialize(Context context) {
        if (mInitialized) return;
        // Unlike CrashReport.initialize, a missing files directory throws here instead of
        // returning quietly.
        if (context.getFilesDir() == null)
            throw new RuntimeException("targetDir not found.");
        File vDir = new File(context.getFilesDir(), "v");
        if (!vDir.exists()) {
            vDir.mkdirs();
        }
        if (!vDir.isDirectory()) {
            throw new RuntimeException("fail to mkdir");
        }
        log.initializeCrashReport(vDir.getAbsolutePath());
        mInitialized = true;
    }

    @Override
    public void reportWarn(String text) {
        log.reportWarn(null, text);

    }

    @Override
    public void reportInfo(String text) {
        log.reportInfo(null, text);
    }

    @Override
    public void reportDebug(String text) {
        log.reportDebug(null, text);

    }

    @Override
    public void reportError(String text) {
        log.reportError(null, text);
    }

    @Override
    public void flush() {
        log.flush();
    }

    @Override
    public String reopen() {
        return log.reopen();
    }

    @Override
    public void cleanup() {
        log.cleanup();
    }

}
