/*
 * Process-wide holder for session values (store id, enabled flag, bookmark feeds, current feed,
 * yid, sid and an error code), exposed through plain getters and setters. It also has helpers that
 * read device identifiers and persist the yid. getInstance lazily creates the single instance
 * under the class lock, and the fields stay null, false or 0 until a setter runs. The existence
 * check and the yid store go through NativeDataStore and may throw DataServiceException.
 */
package app.datamanager;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.google.gson.Gson;

import com.alvelio.doly.dataservice.DataServiceException;
import com.alvelio.doly.dataservice.entities.OperationInfo;
import com.alvelio.doly.dataservice.log.Logger;

import java.lang.reflect.Field;
import java.util.List;

import app.nativedata.NativeDataStore;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkData;

public class DataManager {

    private static final Logger.Java LOGGER = Logger.createJavaLogger("BRDataManager");

    private static DataManager instance = null;

    private String storeId;

    private boolean enabled;

    private List<BookmarkData> feeds;

    private BookmarkData currentFeed;

    private String yid;

    private int errorCode;

    private String sid;

    private static final int MAX_RETRY_COUNT = 8;

    private DataManager() {
    }

    /**
     * Because the method is synchronized, concurrent first calls create only one instance.
     */
    public synchronized static DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    public String buildOperationParam(OperationInfo info) {
        // A new Gson is built on each call to serialize the OperationInfo to a JSON string.
        return new Gson().toJson(info);
    }

    public String getStoreId() {
        return storeId;
    }

    public List<BookmarkData> getFeeds() {
        return feeds;
    }

    public String readDeviceSerial() {
        String ret = null;
        try {
            // Build.SERIAL is read by reflection. An empty serial is turned into null, and any
            // exception is swallowed, so the method returns null instead of throwing.
            Class<?> c = Class.forName("android.os.Build");
            Field f = c.getField("SERIAL");
            ret = (String) f.get(null);
            if (ret != null && ret.length() == 0) {
                ret = null;
            }
        } catch (final Exception e) {
        }
        return ret;
    }

    public BookmarkData getCurrentFeed() {
        return currentFeed;
    }

    public String getYid() {
        return yid;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getSid() {
        return sid;
    }

    public String readAndroidId(final Context context) {
        final ContentResolver contentResolver = context.getContentResolver();
        return Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
    }

    public String readExistsFlag(final Context context) throws DataServiceException {
        // "生成済み"を示す固定のflagがあるかないかで決める
        final boolean flagExists = NativeDataStore.loadData(context);
        // Returns the marker "!exists!" when NativeDataStore reports stored data and an empty
        // string otherwise.
        return (flagExists) ? "!exists!" : "";
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setFeeds(List<BookmarkData> feeds) {
        this.feeds = feeds;
    }

    public void setCurrentFeed(BookmarkData feed) {
        this.currentFeed = feed;
    }

    public void setYid(String yid) {
        this.yid = yid;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void storeYid(Context context, String yid) throws DataServiceException {
        String androidId = readAndroidId(context);
        // The Android ID is logged under the label sid before the yid is passed to
        // NativeDataStore; a store failure propagates as DataServiceException.
        LOGGER.traceb("storeYid").format("sid", androidId);
        NativeDataStore.storeData(context, yid);
    }
}
