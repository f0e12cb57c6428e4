/*
 * Serves as the Java side of a native data-service library: the static block loads the shared
 * libraries, and the singleton answers calls for paths, device and app details, network state,
 * storage sizes, a string key store and proxy settings. It also forwards progress, bookmark,
 * scrapbook and viewer events to a RemoteService. JSON strings are parsed with Gson into the
 * nested underscore-prefixed classes, which convert to BookMark, OpenBookInfo, ScrapbookInfo and
 * similar entities. Nearly all state is static and shared. initialize(Context) must run before
 * methods that read context, sharedPreferences or documentPath, and setRemoteService must run
 * before events can be forwarded.
 */
package com.alvelio.doly.dataservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

import com.google.gson.Gson;
import com.alvelio.app.BookmarkProperty;
import com.alvelio.app.ScrapbookInfo;
import com.alvelio.doly.dataservice.entities.BaseEntity;
import com.alvelio.doly.dataservice.entities.BookMark;
import com.alvelio.doly.dataservice.entities.DicInfo;
import com.alvelio.doly.dataservice.entities.DownloadInfo;
import com.alvelio.doly.dataservice.entities.OpenBookInfo;
import com.alvelio.doly.dataservice.entities.SettingInfo;
import com.alvelio.doly.dataservice.entities.StringParam;
import com.alvelio.doly.dataservice.log.Logger;
import com.alvelio.doly.dataservice.service.RemoteService;
import com.alvelio.doly.dataservice.service.action.ActionManager;
import com.alvelio.doly.dataservice.utils.StringUtils;
import com.alvelio.doly.dataservice.utils.SystemUtil;
import app.datamanager.DataManager;
import app.datamanager.StateHolder;
import app.migration.DatabaseMigrator;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

import org.json.JSONException;
import org.json.JSONObject;

public class JNIGetDataInfo {
    static {
        try{
            // The libraries load one by one in the listed order, and a failure in any load stops
            // the loads after it.
            System.loadLibrary("UL");
            System.loadLibrary("bsfw");
            System.loadLibrary("c++_shared");
            System.loadLibrary("KMCR");
            System.loadLibrary("BVA");
            System.loadLibrary("DataServiceSDK");

        }catch (Throwable t){
            t.printStackTrace();
            Log.e(JNIGetDataInfo.class.getSimpleName(), t.getMessage(), t);
            // Rethrowing makes class initialization fail, so the first use throws
            // ExceptionInInitializerError and later uses throw NoClassDefFoundError; no method can
            // run with the native libraries half loaded.
            throw new RuntimeException(t);
        }
    }
    private final static Logger.Java logger = Logger.createJavaLogger("JNIGetDataInfo");
    /**
     * Held without a trailing separator by setDocumentPath. getDocumentName, getTotalSpace and
     * getFreeSpace build on it, so it stays null until initialize or setDocumentPath has run.
     */
    private static String documentPath;  // ファイルパス
    /**
     * Trimmed the same way as documentPath; getBundleName appends to it.
     */
    private static String bundlePath;    // ファイルパス
    private static String appVersion; // アプリバージョン
    private static String osName; // os名
    private static String appName; // アプリケーション名
    /**
     * These three are read once, when the class loads, and osVersion and deviceVersion go into
     * getUserAgentString.
     */
    public final static String osVersion = Build.VERSION.RELEASE;
    public final static String deviceVersion = Build.MODEL;
    public final static String apiVersion = String.valueOf(android.os.Build.VERSION.SDK_INT);

    /**
     * Guards initialize against running twice; it is an instance field, but getInstance only ever
     * hands out one instance.
     */
    private boolean initialized = false;
    // シングルトンインスタンス
    private static JNIGetDataInfo INSTANCE = null;
    // Context
    private static Context context = null;
    // ConnectivityManager
    private static ConnectivityManager connectivityManager = null;
    //RemoteService
    private static RemoteService remoteService = null;
    //SharedPreferences
    private static SharedPreferences sharedPreferences = null;

    // 外部ストレージ管理マネージャ
    private static StateHolder externalStrageManager = null;

    public static final String KEYSTORE_KEY_TID = "tid_key";
    public static final String KEYSTORE_KEY_AID = "aid_key";

    // ネットワークステータス定数
    private static final int NETWORK_STATUS_NOT_CONNECTED = 0;
    private static final int NETWORK_STATUS_CONNECTED_BY_MOBILE = 1;
    private static final int NETWORK_STATUS_CONNECTED_BY_WIFI = 2;

    // ネットワーク種別定数
    private static final int NETWORK_TYPE_UNKNOWN = 0;
    private static final int NETWORK_TYPE_WIFI = 1;
    private static final int NETWORK_TYPE_MOBILE = 2;
    private static final String NETWORK_TYPE_NAME_WIFI = "WIFI";
    private static final String NETWORK_TYPE_NAME_MOBILE = "MOBILE";

    /**
     * Creates the storage StateHolder by reflection from a class name, so that class is looked up
     * only at run time. If it cannot be found or instantiated, the error is wrapped in a
     * RuntimeException and getInstance fails with it.
     */
    private JNIGetDataInfo (){
       try {
           externalStrageManager = (StateHolder) Class.forName("com.alvelio.doly.bookreader.service.ExternalStorageManagerImpl").newInstance();
       } catch (Throwable e) {
           throw new RuntimeException(e);
       }
    }

    /**
     * Package-level access to the shared logger, used by the thread bodies below.
     */
    static Logger.Java getLogger() {
        return logger;
    }

    private void assertProxyUrl(final String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            throw new RuntimeException(url);
        }
    }

    /**
     * Synchronized so that concurrent first calls create a single instance; nothing ever resets
     * INSTANCE.
     */
    public static synchronized JNIGetDataInfo getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new JNIGetDataInfo();
        }
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    public float getDensity() {
        // Reads the context set by initialize, so calling this earlier throws
        // NullPointerException.
        final float density = context.getResources().getDisplayMetrics().density;
        logger.traceb("getDensity").format("density", density);
        return density;
    }

    public void setRemoteService(RemoteService service) {
        remoteService = service;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public String getOsVersion() {
        return osVersion;
    }

    /**
     * Strips one trailing separator only. With '/' as the separator, "/data/files/" becomes
     * "/data/files", while "/data/files//" becomes "/data/files/". A null path throws
     * NullPointerException.
     */
    public void setDocumentPath(String path) {
        final String separator = File.separator;
        if (path.endsWith(separator)) {
            path = path.substring(0, path.length() - separator.length());
        }
        documentPath = path;
    }

    public String getDocumentPath() {
        return documentPath;
    }

    /**
     * Applies the same one-separator trim as setDocumentPath.
     */
    public void setBundlePath(String path) {
        final String separator = File.separator;
        if (path.endsWith(separator)) {
            path = path.substring(0, path.length() - separator.length());
        }
        bundlePath = path;
    }

    public void setAppVersion(String version) {
        appVersion = version;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setOsName(String name) {
        osName = name;
    }

    public String getOsName() {
        return osName;
    }

    public void setAppName(String name) {
        appName = name;
    }

    public String getAppName() {
        return appName;
    }

    /**
     * Builds "name version (model;os osVersion;ja_JP@calendar=japanese)". For example, appName
     * "Reader", appVersion "1.2.0", model "M1", osName "Android" and release "14" give "Reader
     * 1.2.0 (M1;Android 14;ja_JP@calendar=japanese)". Any value not set yet appears as "null".
     */
    public String getUserAgentString() {
        StringBuilder str = new StringBuilder();
        str.append(appName);
        str.append(" ");
        str.append(appVersion);
        str.append(" (");
        str.append(deviceVersion);
        str.append(";");
        str.append(osName);
        str.append(" ");
        str.append(osVersion);
        str.append(";");
        str.append("ja_JP@calendar=japanese");
        str.append(")");


        return str.toString();
    }

    public int getUserConfig() {
        return 1;
    }

    /**
     * Adds exactly one separator between the directory and the file: "a.db" and "/a.db" both give
     * documentPath + "/a.db". A filename that StringUtils.isEmpty accepts returns documentPath
     * unchanged.
     */
    public String getDocumentName(String filename) {
        String dirPath = documentPath;
        final String separator = File.separator;
        if (!StringUtils.isEmpty(filename)) {
            if (filename.startsWith(separator)) {
                dirPath += filename;
            } else {
                dirPath += separator + filename;
            }
        }
        return dirPath;
    }

    private void initializePath(final Context context) {
        // Both the document path and the bundle path point at the app's internal files directory.
        String path = context.getFilesDir().getPath();

        setDocumentPath(path);
        setBundlePath(path);
    }
    /**
     * Unlike getDocumentName, this always inserts a separator, so a filename that already starts
     * with one gives a doubled separator: "/x" yields bundlePath + "//x".
     */
    public String getBundleName(String filename) {
        String dirPath = bundlePath;
        final String separator = File.separator;
        if (!StringUtils.isEmpty(filename)) {
            dirPath += separator + filename;
        }
        return dirPath;
    }
    public String getKeyStore(String key) {
        // A missing key returns "". sharedPreferences is set by initialize, and calling this
        // before then throws NullPointerException.
        return sharedPreferences.getString(key, "");
    }
    public void setKeyStore(String key, String value) {
        // commit() writes before it returns, on the calling thread, and its boolean result is
        // discarded.
        sharedPreferences.edit().putString(key, value).commit();
    }

    public String getSerialId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    public String generateRandomUuid() {
        return UUID.randomUUID().toString();
    }
    public SharedPreferences getSharedPreferences(){ return sharedPreferences; }

    public long getTotalSpace() {
        // Both values are sizes in bytes of the partition that holds documentPath; File returns 0
        // when the path does not name a partition.
        File documentDir = new File(documentPath);
        return documentDir.getTotalSpace();
    }
    public long getFreeSpace() {
        File documentDir = new File(documentPath);
        return documentDir.getFreeSpace();
    }
    public long getExternalStrageTotalSpace(){
        // Both storage sizes come from the reflectively created StateHolder, which initialize
        // loads with the context.
        return externalStrageManager.getTimestampA();
    }
    public long getExternalStrageFreeSpace(){
        return externalStrageManager.getTimestampB();
    }

    public int isFileExist(final String path) {
        // Native callers get 1 or 0 instead of a boolean.
        return SystemUtil.fileExists(path) ? 1 : 0;
    }
    public int deleteFile(final String path) {
        return SystemUtil.deletePath(path) ? 1 : 0;
    }

    /**
     * Empties a directory but keeps the directory itself. Each top-level directory whose name is
     * in excludePathNames is skipped along with its contents; other directories go through
     * SystemUtil.deleteRecursive and files through File.delete. Exclusions match plain names, not
     * paths, and apply only to directories, so a file with an excluded name is still deleted. The
     * method returns 0 only if listFiles returns null or an exception escapes; otherwise it
     * returns 1, even when path is missing or not a directory, or when a File.delete returns
     * false.
     */
    public int deleteAllFiles(final String path, final String[] excludePathNames) {
        try {
            File file = new File(path);
            if (file.exists() && file.isDirectory()) {
                final File[] files = file.listFiles();
                if (files == null) {
                    return 0;
                }
                // Null entries are dropped, and a null array excludes nothing.
                final Set<String> excludePathsSet = new HashSet<String>();
                if (excludePathNames != null) {
                    for (final String excludePathName: excludePathNames) {
                        if (excludePathName != null) {
                            excludePathsSet.add(excludePathName);
                        }
                    }
                }
                for (final File f: files) {
                    if (f.isDirectory() && excludePathsSet.contains(f.getName())) {
                        continue;
                    }
                    try {
                        if (f.isDirectory()) {
                            SystemUtil.deleteRecursive(f);
                        } else {
                            f.delete();
                        }
                    } catch (final Exception ex) {
                        // A failure on one item is logged, and the loop goes on with the remaining
                        // items.
                        logger.error("deleteAllFiles: failed to remove item " + f.getName(), ex);
                    }
                }
            }
        } catch (final Exception ex) {
            logger.error("deleteAllFiles: failed", ex);
            return 0;
        }
        return 1;
    }

    // 参照のみ
    public int hasInternalAndExternalStorage() {
        return (externalStrageManager.isFlagB() ? 1 : 0);
    }
    // 参照のみ
    public int isExternalStorageWritable() {
        return (externalStrageManager.isFlagA() ? 1 : 0);
    }
    // 参照のみ
    public int isChromebook() {
        return context.getPackageManager().hasSystemFeature("org.chromium.arc.device_management") ? 1 : 0;
    }
    // ルートパス参照
    public String getExternalStorageRootPath(){
        return externalStrageManager.getTokenValue();
    }

    // ネットワーク接続状態 (0:未接続 1:モバイル 2:WiFi)
    public int getNetworkStatus() {
        Context context = BookReaderApplication.getAppContext();
        // On API 23 and above, an active network whose capabilities include Wi-Fi or Ethernet
        // reports 2, an active network with any other transport reports 1, and no active network
        // or no capabilities reports 0. Below API 23 it reports 1 without checking anything.
        if (Build.VERSION.SDK_INT >= 23) {
            ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
            NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
            if (capabilities != null) {
                if (!capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        && !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    return NETWORK_STATUS_CONNECTED_BY_MOBILE;
                }
                return NETWORK_STATUS_CONNECTED_BY_WIFI;
            }
            return NETWORK_STATUS_NOT_CONNECTED;
        }
        return NETWORK_STATUS_CONNECTED_BY_MOBILE;
    }

    // ネットワーク種別 (0:不明 1:WiFi 2:モバイル)
    public int getNetworkType() {
        Context context = BookReaderApplication.getAppContext();
        // Makes the same decision as getNetworkStatus but returns the type constants, whose
        // numbers are swapped: Wi-Fi/Ethernet is 1 here and 2 there, mobile is 2 here and 1 there.
        // The two codes must not be mixed.
        if (Build.VERSION.SDK_INT >= 23) {
            ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
            NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
            if (capabilities != null) {
                if (!capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        && !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    return NETWORK_TYPE_MOBILE;
                }
                return NETWORK_TYPE_WIFI;
            }
            return NETWORK_TYPE_UNKNOWN;
        }
        return NETWORK_TYPE_MOBILE;
    }

    public void doUpdateProgress(BLAction result) {
        // Logs the action's ids, result and parameter class names, then hands the whole BLAction
        // to remoteService.performAction. remoteService is not null-checked here, so
        // setRemoteService must have run first; a RemoteException is logged and dropped.
        logger.debug(String.format(
                ":JNIGetDataInfo.doUpdateProgress" +
                        "   sequenceNumber[%d]" +
                        " actionId[%d]" +
                        " resultActionId[%d]" +
                        " resultCode[%d]" +
                        " resultMessage[%s]" +
                        " inputParam[%s]" +
                        " outputParam[%s]",
                result.getSequenceNumber(),
                result.getActionId(),
                result.getResultActionId(),
                result.getResultCode(),
                result.getResultMessage(),
                result.getInputParam() != null ? result.getInputParam().getClass().getName() : "<NULL>",
                result.getOutputParam() != null ? result.getOutputParam().getClass().getName() : "<NULL>"));
        try {
            remoteService.performAction(result);
        } catch (final RemoteException ex) {
            logger.error("doUpdateProgress --- ", ex);
        }
    }
    public int initializeDb() {
        // Copies the bundled assets through AssetsInitializer, using SystemUtil's context, and
        // returns 0 whenever copyAssets returns normally.
        AssetsInitializer.copyAssets(SystemUtil.getContext(),null);
        return 0;
    }
    public int copyFile(String sourcePath, String destPath) {
        return (SystemUtil.copyPath(sourcePath, destPath)) ? 1 : 0;
    }
    public String getTimeZoneName() {
        TimeZone tz = TimeZone.getDefault();
        // Returns the ID of the JVM default time zone, such as "Asia/Tokyo", not a display name.
        return tz.getID();
    }
    public String getCookieString(String url) {
        return null;
    }
    public int setCookieString(String url, String value, int flag) {
        return 0;
    }
    // open contents
    public void openBook(String json) {
        logger.debug("JNIGetDataInfo::openBook args:" + json);
        // Reads only contents.contents_id from the JSON and keeps it for later
        // notifyUpdateBookmarks calls. The raw JSON is then passed to remoteService.logEvent. The
        // id is stored even when remoteService is null. A JSON without a contents object throws
        // NullPointerException here, before anything is forwarded.
        currentContentsId = new Gson().fromJson(json, _BookOpenArgs.class).contents.contents_id;
        try {
            if (remoteService != null) {
                remoteService.logEvent(json);
            } else {
                logger.error("BookmarkSync JNIGetDataInfo::openBook failed.remoteService is null");
            }
        } catch (RemoteException e) {
            logger.error("BookmarkSync JNIGetDataInfo::openBook failed.", e);
        }
    }
    @Getter
    @Setter
    public static class _ViewerInfoArgs {
        /**
         * The field names are the JSON keys Gson maps, and Lombok adds the getters and setters.
         */
        public int status;
        public String contents_id;
        public String mine_type;
    }
    // ビューワーの状態をJSONで返す
    String viewerStatus() {
        // This default is returned when no remoteService is set or getStatus throws; otherwise the
        // service's string is returned as it is.
        String args = "{\"status\":0}";
        try {
            if (remoteService != null) {
                args = remoteService.getStatus();
                logger.debug("BookmarkSync JNIGetDataInfo::viewerStatus:" + args);
            }
        } catch (RemoteException e) {
            logger.error("BookmarkSync JNIGetDataInfo::viewerStatus failed.", e);
        }
        return args;
    }
    // 進捗通知 非同期処理からの中間通知用
    public void progressNotify(String entityName, float progress) {
        try {
            // When remoteService is null this does nothing and logs nothing, unlike openBook,
            // which logs that case.
            if (remoteService != null) {
                logger.traceb("progressNotify").format("workId", entityName, "progress", progress);
                remoteService.progressNotify(entityName, progress);
            }
        } catch (final RemoteException ex) {
            logger.error("fail progressNotify", ex);
        }
    }
    void requestBookmarks() {
        try {
            // Does nothing without a remoteService; a RemoteException is logged instead of being
            // thrown.
            if (remoteService != null) {
                logger.debug("BookmarkSync JNIGetDataInfo::requestBookmarks:");
                remoteService.shutdown();
            }
        } catch (RemoteException e) {
            logger.error("BookmarkSync JNIGetDataInfo::requestBookmarks failed.", e);
        }
    }

    @Getter
    @Setter
    public static class _ChangeBookmarkNotifyPeriodArgs {
        /**
         * Parsed from the JSON key "period" and passed unchanged to remoteService.setThreshold.
         */
        public double period;
    }

    // change bookmark notify period
    public void changeBookmarkNotifyPeriod(String json) {
        logger.debug("JNIGetDataInfo::changeBookmarkNotifyPeriod args:" + json);
        // A JSON without "period" leaves the primitive at 0.0, which is still forwarded. A null or
        // empty json makes fromJson return null, and getPeriod then throws NullPointerException.
        double d = new Gson().fromJson(json, _ChangeBookmarkNotifyPeriodArgs.class).getPeriod();
        try {
            if (remoteService != null) {
                remoteService.setThreshold(d);
            } else {
                logger.error("BookmarkSync JNIGetDataInfo::changeBookmarkNotifyPeriod failed.remoteService is null");
            }
        } catch (RemoteException e) {
            logger.error("BookmarkSync JNIGetDataInfo::changeBookmarkNotifyPeriod failed.", e);
        }
    }

    @Getter
    @Setter
    public static class _SaveBookmarkParam {
        private String contentId;
        private ArrayList<_Bookmark> bookmarkList;

        /**
         * Gson uses this no-arg constructor when it builds the object from JSON.
         */
        public _SaveBookmarkParam() {
            // do nothing
        }

        public _SaveBookmarkParam(String contentId, ArrayList<BookmarkProperty> propertyList) {
            this.contentId = contentId;
            this.bookmarkList = new ArrayList<>();
            // propertyList must be non-null. Each element becomes a _Bookmark through its
            // converting constructor, in list order.
            for (BookmarkProperty property : propertyList) {
                this.bookmarkList.add(new _Bookmark(property));
            }
        }
    }

    //bookmark sync
    private static String currentContentsId = "";
    public void notifyUpdateBookmarks(String json) {
        // Sends the bookmark JSON tagged with the id from the most recent openBook; before any
        // openBook, the tag is the empty string.
        logger.debug("BookmarkSync JNIGetDataInfo::notifyUpdateBookmarks args:" + json + " currentContentsId:" + currentContentsId);
        try {
            if (remoteService != null) {
                remoteService.postMessage(json, currentContentsId);
            } else {
                logger.error("BookmarkSync JNIGetDataInfo::notifyUpdateBookmarks failed.remoteService is null");
            }
        } catch (RemoteException e) {
            logger.error("BookmarkSync JNIGetDataInfo::notifyUpdateBookmarks failed.", e);
        }
    }

    @Getter
    @Setter
    public static class _BookmarkList {
        private ArrayList<_Bookmark> bookmark;
    }

    @Getter
    @Setter
    public static class _NotifyUpdateBookmarksArgs {
        public int request_id;
        public ArrayList<_Bookmark> bookmarks;
        public ArrayList<_Bookmark> delete_bookmarks;
        public _Bookmark current_bookmark;
        public int processed_count;
    }

    /**
     * Gson model of one bookmark whose field names are the JSON keys. It converts to and from
     * BookmarkProperty and to the BookMark entity.
     */
    @Getter
    @Setter
    public static class _Bookmark {
        public _Bookmark() {
            // do nothing
        }

        /**
         * Copies the fields one to one. Each integer flag becomes a boolean that is true for any
         * nonzero value, so 2 and 1 both become true, and movie_info is always null. Dates are
         * copied as they are, without the conversion toBookmarkProperty applies.
         */
        public _Bookmark(BookmarkProperty property) {
            this._id = property.getId();
            this.kind = property.getBookmarkType();
            this.view_id = property.getViewId();
            this.flow_index = property.getFlowIndex();
            this.start_offset = property.getStartOffset();
            this.end_offset = property.getEndOffset();
            this.position = property.getPosition();
            this.page_number = property.getPageNumber();
            this.currentposition = property.getCurrentPosition();
            this.bookmark_color = property.getBookmarkColor();
            this.color = property.getMarkColor();
            this.marker = property.getMarkString();
            this.movie_info = null;

            this.updated = property.getUpdateTime();
            this.created = property.getCreateTime();
            this.process_count = property.getProcessCount();
            this.update_flg = property.getUpdateFlg() != 0;
            this.add_flg = property.getAddFlg() != 0;
        }

        /**
         * Does the reverse of the converting constructor, with the content id supplied by the
         * caller. Offsets narrow from long to int with a plain cast, so 2147483648 becomes
         * -2147483648. Booleans go back to 1 or 0, both dates pass through convertDateToViewer,
         * and the remaining arguments are filled with "" and 0.
         */
        public BookmarkProperty toBookmarkProperty(String contentId) {
            return new BookmarkProperty(
                    this._id,
                    contentId,
                    this.kind,
                    this.view_id,
                    this.flow_index,
                    (int)this.start_offset,
                    (int)this.end_offset,
                    this.position,
                    this.page_number,
                    this.currentposition,
                    this.bookmark_color,
                    this.color,
                    this.marker,
                    convertDateToViewer(this.updated),
                    this.update_flg ? 1 : 0,
                    this.add_flg ? 1 : 0,
                    "",
                    convertDateToViewer(this.created),
                    0,
                    this.process_count
            );
        }

        /**
         * Puts a timestamp into the slash form "yyyy/MM/dd HH:mm:ss". A dash-separated value is
         * parsed with the first pattern and rewritten with slashes; if that fails, the slash
         * pattern is tried, which re-emits a slash value in canonical form; text matching neither
         * gives "". Both sides use the same zone, so the clock time is never shifted. parse reads
         * from the start and ignores trailing text, so fractional seconds are dropped. A null
         * input throws NullPointerException, which is not caught.
         */
        private String convertDateToViewer(String from) {
            try {
                DateFormat format01 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                format01.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
                Date date01 = format01.parse(from);
                DateFormat format02 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                format02.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
                String to01 = format02.format(date01);
                return to01;
            } catch (ParseException ex) {
                try {
                    DateFormat format11 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    format11.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
                    Date date11 = format11.parse(from);
                    DateFormat format12 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    format12.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
                    String to11 = format12.format(date11);
                    return to11;
                } catch (ParseException ex2) {
                    return "";
                }
            }
        }


        /**
         * Keeps the raw date strings and the long offsets, unlike toBookmarkProperty; only the
         * flags are turned back into 1 or 0.
         */
        public BookMark toEntity() {
            BookMark bookMark = new BookMark();
            bookMark.set_Id(_id);
            bookMark.setKind(kind);
            bookMark.setViewId(view_id);
            bookMark.setFlowIndex(flow_index);
            bookMark.setStartOffset(start_offset);
            bookMark.setEndOffset(end_offset);
            bookMark.setPosition(position);
            bookMark.setPageNumber(page_number);
            bookMark.setCurrentPosition(currentposition);
            bookMark.setBookmarkColor(bookmark_color);
            bookMark.setMarkColor(color);
            bookMark.setMarkString(marker);
            bookMark.setUpdated(updated);
            bookMark.setCreated(created);
            bookMark.setProcessCount(process_count);
            bookMark.setUpdateFlg(update_flg ? 1 : 0);
            bookMark.setAddFlg(add_flg ? 1 : 0);
            return bookMark;
        }

        public String _id;
        public int kind;
        public int view_id;
        public int flow_index;
        public long start_offset;
        public long end_offset;
        public int position;
        public String page_number;
        public String currentposition;
        public int bookmark_color;
        public int color;
        public String marker;
        public String movie_info;
        public String updated;
        public String created;
        public int process_count;
        public boolean update_flg;
        public boolean add_flg;
    }

    @Getter
    @Setter
    public static class _DO_CLOSE_CONTENTS_RETURN {
        public int processCount;
    }
    // スクラップブック
    @Getter
    @Setter
    public static class _ScrapbookInfo {
        public int errorCode;
        public String ContentID;
        public String ContentPath;
        public String ThumbnailPath;
        public String ContentTitle;
        public String ContentDescription;

        public _ScrapbookInfo(){}

        /**
         * The entity's directory path and thumbnail path are stored under ContentPath and
         * ThumbnailPath, so the JSON names differ from the entity getters.
         */
        public _ScrapbookInfo(ScrapbookInfo from){
            ContentID = from.getContentID();
            ContentPath = from.getContentDirPath();
            ThumbnailPath = from.getThumbnailFilePath();
            ContentTitle = from.getContentTitle();
            ContentDescription = from.getContentDescription();
            errorCode = from.getErrorCode();
        }

        /**
         * With a nonzero errorCode, only the code is set and no other field is copied.
         */
        public ScrapbookInfo toScrapBookInfo() {
            ScrapbookInfo scrapBookInfo = new ScrapbookInfo();
            scrapBookInfo.setErrorCode(errorCode);
            if(errorCode != 0) {
                return scrapBookInfo;
            }
            scrapBookInfo.setContentID(ContentID);

            // コンテンツディレクトリパスの末尾が/で終了している場合、除外する
            int pos = ContentPath.length() - 1;
            // Strips every trailing '/', not just one: "books/a//" becomes "books/a", and "///"
            // becomes "". A null ContentPath throws NullPointerException when errorCode is 0.
            while (pos >= 0 && ContentPath.charAt(pos) == '/') {
                pos--;
            }
            scrapBookInfo.setContentDirPath(ContentPath.substring(0, pos + 1));

            scrapBookInfo.setThumbnailFilePath(ThumbnailPath);
            scrapBookInfo.setContentDescription(ContentDescription);
            scrapBookInfo.setContentTitle(ContentTitle);
            return scrapBookInfo;
        }
    }
    // ブックオープン
    @Getter
    @Setter
    public static class _BookOpenArgs {
        public _ContentsDownOpenInfo contents;
        public List<_Dictionary> dictionary;
        public List<_Bookmark> bookmark;
        public Map<String,Integer> terminal_setting;
        public DownloadInfo download;
        public String browserViewerUrl;
        public String limit_date;
        public String default_scrapbook_id   ;   // デフォルトスクラップブック格納ID
        public List<_Scrapbook> scrapbook    ;   // 対象のYAPPに登録されているスクラップブック情報
        public boolean scrapbook_enabled        ;    // スクラップブックを利用するかどうか
        public String share_message, share_url;     // 共有する文言とURL


        /**
         * The JSON must contain the bookmark, dictionary and scrapbook lists, because Gson leaves
         * absent lists null and the for-each loops then throw NullPointerException.
         * terminal_setting is serialized back to a JSON string for SettingInfo, so a missing map
         * becomes the text "null". limit_date is taken from contents, not from this object's own
         * limit_date field.
         */
        public OpenBookInfo toEntity() {
            OpenBookInfo openBookInfo = new OpenBookInfo();
            openBookInfo.setContentsId(this.contents.contents_id);
            openBookInfo.setTitle(contents.title);
            openBookInfo.setMimeType(contents.mime_type);
            openBookInfo.setFilePath(contents.file_path);
            for (_Bookmark value : bookmark) {
                openBookInfo.getBookMarkers().add(value.toEntity());
            }
            for (_Dictionary value : dictionary) {
                openBookInfo.getDicsInfo().add(value.toEntity());
            }
            Gson gson = new Gson();
            SettingInfo settingInfo = new SettingInfo();
            settingInfo.setConfigs(gson.toJson(terminal_setting));
            openBookInfo.setTerminalSettingInfo(settingInfo);
            openBookInfo.setThumbnailPath(contents.getThumbnail_path());
            openBookInfo.setDownloadInfo(download);
            openBookInfo.setBrowserViewerUrl(browserViewerUrl);
            openBookInfo.setDefaultScrapbookId(default_scrapbook_id);
            openBookInfo.setLimit_date(contents.getLimit_date());
            for (_Scrapbook value : scrapbook) {
                openBookInfo.getScrapbookInfoList().add(value.toEntity());
            }
            openBookInfo.setIsScrapbookEnabled(scrapbook_enabled);
            return  openBookInfo;
        }
    }

    @Getter
    @Setter
    public static class _ContentsDownOpenInfo {
        public String contents_id;
        public String title;
        public String mime_type;
        public String file_path;
        public String thumbnail_path;
        public String limit_date;
    }

    @Getter
    @Setter
    public static class _Dictionary {
        private String title;
        private String path;
        public DicInfo toEntity() {
            DicInfo dicInfo = new DicInfo();
            dicInfo.setTitle(title);
            dicInfo.setPath(path);
            return dicInfo;
        }
    }
    @Getter
    @Setter
    public static class _Scrapbook {
        private String contents_id;
        private String title;
        private String file_path;
        private String description;
        private String thumbnail_path;

        private boolean is_default;
        /**
         * Copies file_path as it is, without the trailing-slash trimming of
         * _ScrapbookInfo.toScrapBookInfo. errorCode is left unset, and is_default is not copied.
         */
        public ScrapbookInfo toEntity() {
            ScrapbookInfo scrapbookInfo = new ScrapbookInfo();
            scrapbookInfo.setContentDirPath(file_path);
            scrapbookInfo.setContentID(contents_id);
            scrapbookInfo.setThumbnailFilePath(thumbnail_path);
            scrapbookInfo.setContentTitle(title);
            scrapbookInfo.setContentDescription(description);
            return scrapbookInfo;
        }
    }

    // スクラップブック編集
    public void editScrapbook(int action,
                              int mode,
                              String scrapbook_info,
                              String origin_scrapbook_info) {

        logger.debug("JNIGetDataInfo::editScrapbook"
                + "action:" + action
                + " mode:" + mode
                + "scrapbook_info" + scrapbook_info
                + "origin_scrapbook_info" + origin_scrapbook_info);
        // The four arguments go to remoteService.configure unchanged; the JSON strings are not
        // parsed here.
        try {
            if (remoteService != null) {

                remoteService.configure(action, mode, scrapbook_info, origin_scrapbook_info);

            } else {
                logger.error("BookmarkSync JNIGetDataInfo::editScrapbook failed.remoteService is null");
            }
        } catch (RemoteException e) {
            logger.error("BookmarkSync JNIGetDataInfo::editScrapbook failed.", e);
        }
    }


    /**
     * These are bound to the libraries loaded in the static block. A method whose symbol no loaded
     * library exports throws UnsatisfiedLinkError when it is called.
     */
    public native String makeDolyHeader(String domain, String location, String timestamp_b64);
    public native HashMap<String, String> getAuthenticateInfo();
    public static native void setAndroidId(String and_id);

    /**
     * Runs the native loop on a new thread and returns 0 once start succeeds, or 1 if creating or
     * starting the thread throws. An Exception from the loop is logged at debug level and ends the
     * thread; Errors are not caught. Every call starts one more thread, since nothing checks for
     * one already running.
     */
    public int startAsyncApiTaskQueueThread() {
        try {
            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        rubyManagerAsyncApiTaskQueueThreadFunc();
                    }catch(Exception ex) {
                        getLogger().debug("startAsyncApiTaskQueueThread: async api thread is crashed." + ex.toString());
                    }finally {
                        getLogger().debug("startAsyncApiTaskQueueThread: async api thread is terminated.");
                    }
                }
            });
            th.start();
            logger.debug("startAsyncApiTaskQueueThread: Success to create async api thread..");
            return 0;
        }catch(Exception ex) {
            logger.debug("startAsyncApiTaskQueueThread: Fail to create async api thread..");
            return 1;
        }
    }

    /**
     * Uses the same pattern as startAsyncApiTaskQueueThread, but for conditionalExecutorExecFunc.
     */
    public int startConditionalExecutorExecThread() {
        try {
            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // This log comes from inside the new thread, so it can appear after the
                        // caller's success log.
                        getLogger().debug("startConditionalExecutorExecThread: Thread is created.");
                        conditionalExecutorExecFunc();
                    }catch(Exception ex) {
                        getLogger().debug("startConditionalExecutorExecThread: Thread is crashed." + ex.toString());
                    }finally {
                        getLogger().debug("startConditionalExecutorExecThread: Thread is terminated.");
                    }
                }
            });
            th.start();
            logger.debug("startConditionalExecutorExecThread: Success to create thread..");
            return 0;
        }catch(Exception ex) {
            logger.debug("startConditionalExecutorExecThread: Fail to create thread..");
            return 1;
        }
    }

    /**
     * Uses the same pattern as startAsyncApiTaskQueueThread, but for conditionalExecutorTimerFunc.
     */
    public int startConditionalExecutorTimerThread() {
        try {
            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        getLogger().debug("startConditionalExecutorTimerThread: Thread is created.");
                        conditionalExecutorTimerFunc();
                    }catch(Exception ex) {
                        getLogger().debug("startConditionalExecutorTimerThread: Thread is crashed." + ex.toString());
                    }finally {
                        getLogger().debug("startConditionalExecutorTimerThread: Thread is terminated.");
                    }
                }
            });
            th.start();
            logger.debug("startConditionalExecutorTimerThread: Success to create thread..");
            return 0;
        }catch(Exception ex) {
            logger.debug("startConditionalExecutorTimerThread: Fail to create thread..");
            return 1;
        }
    }
    /**
     * Uses the same pattern as startAsyncApiTaskQueueThread, but for
     * downloadManagerTaskQueueThreadFunc.
     */
    public int startDownloadTaskQueueThread() {
        try {
            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        downloadManagerTaskQueueThreadFunc();
                    }catch(Exception ex) {
                        getLogger().debug("startDownloadTaskQueueThread: Download thread is crashed." + ex.toString());
                    }finally {
                        getLogger().debug("startDownloadTaskQueueThread: Download thread is terminated.");
                    }
                }
            });
            th.start();
            logger.debug("startDownloadTaskQueueThread: Success to create download thread..");
            return 0;
        }catch(Exception ex) {
            logger.debug("startDownloadTaskQueueThread: Fail to create download thread..");
            return 1;
        }
    }


    /** SDK Ruby ローカルスレッドの実行管理 **/
    /**
     * ドキュメントローカル非同期タスクキュー実行スレッドの処理
     */
    public native void rubyManagerAsyncApiTaskQueueThreadFunc();

    /**
     * ドキュメントローカル実行タイマースレッドの処理
     */

    public native void  conditionalExecutorTimerFunc();

    /**
     * ドキュメントローカル実行スレッドの処理
     */
    public native void  conditionalExecutorExecFunc();

    /**
     * ドキュメントローカルKMC_DownloadManagerタスク実行スレッドの処理
     */
    public native void  downloadManagerTaskQueueThreadFunc();

    /**
     * ドキュメントローカル非同期タスクキューのタスクを取り出して実行する
     */
    public static native void  rubyTaskQueueDequeueAndRun();
    public native BLAction doAction(BLAction action, boolean isForce);

     /**
      * Public wrapper around the native doAction, with the same arguments and result.
      */
     public BLAction callDoAction(BLAction action, boolean isForce){
         return doAction(action, isForce);
     }

    public void addAction(int nextActionId, BaseEntity data) {
        // Wraps data in a BLAction with -1 as its first argument and posts it to ActionManager's
        // background queue with delay 0.
        ActionManager.getInstance().postBackground(new BLAction(-1, nextActionId, data), 0);
    }

    /**
     * Differs from addAction only in marking the action as condition-confirmed before it is
     * posted.
     */
    public void addConfirmedAction(int nextActionId, BaseEntity data) {
        BLAction action = new BLAction(-1, nextActionId, data);
        action.markAsConditionConfirmed();
        ActionManager.getInstance().postBackground(action, 0);
    }

    /**
     * The StringParam holds JSON such as {"actionId":5,"delay":100}. That becomes a BLAction for
     * action 5, still carrying the whole StringParam, posted with delay 100. Without "delay", the
     * delay passed is -1, not the 0 that addAction uses. Malformed JSON or a missing or
     * non-integer actionId throws JSONException, which is logged, and nothing is posted.
     */
    private void handleBackgroundTask(StringParam param) {
        try {
            JSONObject obj = new JSONObject(param.getParam());
            int actionId = obj.getInt("actionId");
            int delayMs = obj.has("delay") ? obj.getInt("delay") : -1;
            ActionManager.getInstance().postBackground(new BLAction(-1, actionId, param), delayMs);
        } catch (JSONException e) {
            logger.error("handleBackgroundTask", e);
        }
    }

    /**
     * Handles three fixed ids here and forwards every other id, with its param, to
     * remoteService.updateEntity, skipping that when no service is set. For 2012 the param must be
     * a StringParam, or the cast throws ClassCastException; a null param fails in
     * handleBackgroundTask. 3019 calls remoteService.refresh without a null check. 3006 schedules
     * rubyTaskQueueDequeueAndRun through ActionManager.postRunnable instead of running it on the
     * caller's thread.
     */
    public void handleUiActionId(int actionId, BaseEntity param) {
        logger.traceb("handleUiActionId")
                .add("uiActionId", actionId)
                .add("outputParam", (param != null) ? param.getClass().getName() : "<NULL>")
                .build();

        if (actionId == 2012) {
            handleBackgroundTask((StringParam) param);
        }else if (actionId == 3019) {
            try {
                remoteService.refresh();
            } catch (RemoteException e) {
                logger.error("handleLoadBundleHtml failed", e);
            }
        }else if (actionId == 3006) {
            ActionManager.getInstance().postRunnable(0, new Runnable() {
                @Override
                public void run() {
                    rubyTaskQueueDequeueAndRun();
                }
            });
        } else {
            try {
                if (remoteService != null) {
                    remoteService.updateEntity(actionId, param);
                }
            } catch (RemoteException ex) {
                logger.error("FailToHandleUiActionId", ex);
            }
        }
    }

    /**
     * Runs once per instance; later calls return at once, even with a different context.
     * initialized is set only after every step succeeds, so an exception leaves it false and a
     * later call starts over, loading the storage manager again. The static context, paths and key
     * store set here are what most getters above rely on.
     */
    public void initialize(Context context) {
        if (initialized) { return; }
        externalStrageManager.load(context);
        logger.debug(":initialize start");
        // this.context assigns the static field through the instance, so getContext returns this
        // context to every caller.
        this.context = context;
        initializePath(context);

        // Stays "0.0.0" if the package manager cannot find the app's own package.
        String version = "0.0.0";
        try {
            PackageInfo info = this.context.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(this.context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        setAppVersion(version);
        setOsName("Android");
        setAppName(this.context.getApplicationInfo().loadLabel(this.context.getPackageManager()).toString());

        setConnectivityManager((ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE));

        // SharedPreferencesを取得
        sharedPreferences = this.context.getSharedPreferences("__doly", Context.MODE_MULTI_PROCESS);
        // A null here becomes a RuntimeException before initialized is set, so initialize can be
        // retried.
        if (sharedPreferences == null) { throw new RuntimeException(); }

        initialized = true;

        logger.debugb(":initialize end").format("IS_DEBUG", BuildConfigration.IS_DEBUG);
    }

    public void setConnectivityManager(ConnectivityManager manager){
        JNIGetDataInfo.connectivityManager = manager;
    }

    public String getProxyHostName(final String url) {
        assertProxyUrl(url);
        String protocol = "https";
        if (url.startsWith("http://")) {
            protocol = "http";
        }
        final String key = protocol + ".proxyHost";
        String hostName = System.getProperty(key);
        if (hostName == null) { hostName = ""; }
        logger.infob("getProxyHostName")
                .format("url", url, "hostName", hostName);
        return hostName;

    }
    /**
     * Reads http.proxyPort or https.proxyPort the same way. "8080" gives 8080, while an unset,
     * zero or negative value gives -1. A non-numeric value throws NumberFormatException from
     * Long.valueOf, which is not caught.
     */
    public long getProxyPort(final String url) {
        assertProxyUrl(url);
        String protocol = "https";
        if (url.startsWith("http://")) {
            protocol = "http";
        }
        final String key = protocol + ".proxyPort";
        String portString = System.getProperty(key);
        long port = -1;
        if (portString != null) {
            port = Long.valueOf(portString);
        }
        if (port < 1) { port = -1; }
        logger.infob("getProxyPort")
                .format("url", url, "proxyPort", port);
        return port;
    }

    public int makeDir(final String path) {
        return SystemUtil.makeDir(path) ? 1 : 0;
    }
    /**
     * Returns 0 on success. On failure it logs and rethrows, passing a RuntimeException through
     * unchanged and wrapping any checked exception, so a failure never comes back as a return
     * code.
     */
    public int executeMigration(String migrationCycleName) {
        logger.debug("executeMigration:" + migrationCycleName);
        try {
            DatabaseMigrator.getInstance().migrate(migrationCycleName);
            return 0;
        } catch (Exception e) {
            logger.error("migration failed.", e);
            throw e instanceof RuntimeException ? (RuntimeException)e : new RuntimeException(e);
        }
    }

    /**
     * Registers three named entries on the network invoker, each pairing a caller-supplied id with
     * a BLAction for a fixed id, and then starts the invoker.
     */
    public void startListener (int actionId1, int actionId2, int actionId3) {
            logger.debug(":startListener");
            ActionManager.getInstance().getNetworkInvoker()
                    .add("syncData", actionId1, new BLAction(-1, 6002, null))
                    .add("syncLogin", actionId2, new BLAction(-1, 6003, null))
                    .add("checkMaintenanceMode", actionId3, new BLAction(-1, 6004, null))
                    .start();
    }

    /**
     * Reads with the context stored by initialize; when DataManager throws DataServiceException,
     * the error is logged and null is returned.
     */
    String getYid() {
        try {
            return DataManager.getInstance().readExistsFlag(context);
        } catch (final DataServiceException ex) {
            logger.error("fail getYid", ex);
        }
        return null;
    }

    /**
     * Starting and stopping the monitor only delegate to the StateHolder's refresh and reset.
     */
    public void startDriveMountMonitor() {
        externalStrageManager.refresh();
    }

    public void stopDriveMountMonitor() {
        externalStrageManager.reset();
    }

}
