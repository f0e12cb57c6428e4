/*
 * Collects static helpers for the viewer. They cover screen size, density and rotation queries
 * that branch between the API 30 window-metrics path and the older Display path, throttles for
 * taps, scrolls and clicks, parsers and builders for the viewer's link schemes, error-message
 * lookup from an XML resource, file and bitmap helpers, and a chunked copy of a session file into
 * a private cache file. Several helpers share process-wide static state. The rotation maps are
 * filled lazily on first use from the orientation and rotation in effect then, the error-message
 * map is parsed once and kept until clearErrorCache, and each throttle keeps its last accepted
 * time in a static field. The link helpers pair up: makeKjviewerLink writes the view_id and
 * bookmark parameters that parseViewLink reads back.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;

import com.alvelio.common.notification.NotificationCenter;
import app.error.ViewerException;
import jp.co.welrirel.bsfw.cmc.manager.CmcSession;
import jp.co.welrirel.bsfw.serversync.StoragePaths;
import jp.co.welrirel.util.R;
import jp.co.welrirel.util.logger.AppLogger;
import jp.co.welrirel.xmdf.xmdfng.db.ViewerDatabase;
import app.viewer.ViewerActivityControl;

/**
 * XMDF BVの各用途に汎用的に利えるメソッドを集めたクラス
 */
public class ViewerUtils {
	/** ファイル保存用の接頭辞 */
	public static final String FILE_PREFIX = "viewer_file_";
	/** XMDF標準準拠のULIDURI*/
	public static final String ULID_URI = "content://xmdfng.ulcp.example/xmdfulid/";

	private static final String CACHE_HEAD = "/data/";
	private static final String CACHE_PATH = "/cache/";

	private static final int PORTRAIT = 1;
	private static final int LANDSCAPE = 2;

	/** キャッシュするファイルサイズ上限 */
	public static final int MAX_CACHE_BYTES = 200 * 1024 * 1024;
	/** 音声ファイルサイズの上限(30MB) */
	public static final int MAX_SOUND_FILE_BYTES = 30 * 1024 * 1024;

	/** 一回の読み込み最大サイズ(1MB) */
	private static final int CHUNK_BYTES = 1024 * 1024;

	/** Slider値の基準DP幅 */
	private static final float DP_WIDTH = 600;

	/** ViewActivityタブタップ時処理間隔 */
	private static final int TAP_INTERVAL = 200;

	/** ViewActivityスクロールボタン押下時処理間隔 */
	private static final int SCROLL_INTERVAL = 200;

	/** ViewActivityクリック処理間隔 */
	private static final int CLICK_INTERVAL = 200;
    /** ViewActivityマルチタッチイベント間隔 */
    private static final int MULTI_TOUCH_INTERVAL = 33;

    /** 指定間隔以内の連続呼び出しを抑止するタイマー */
    public static class TouchTimer {
        /**
         * Minimum gap in milliseconds between two accepted calls to check; set once by the
         * constructor.
         */
        private int interval = 0;
        /**
         * Wall-clock time of the last accepted check; zero means none has been accepted yet, so
         * the first call passes.
         */
        private long lastMs = 0; 
        public TouchTimer(int ms) {
            this.interval = ms;
        }

        public void reset() {
            // Clearing the stored time makes the next check pass at once, since the current time
            // is far past zero.
            this.lastMs = 0;
        }
	
        public boolean check() {
            // The gap must be strictly greater than the interval. With an interval of 200 and a
            // last accepted time of 1000, a call at 1200 returns false and one at 1201 returns
            // true and becomes the new reference. A rejected call leaves the reference unchanged,
            // so repeated taps do not extend the lockout.
            long now = System.currentTimeMillis();
            if (now - this.lastMs > this.interval) {
                this.lastMs = now;
                return true;
            }
            return false;
        }
    }
    
    /** 直近に発生したタッチイベントかどうかを判定する */
    public static boolean isFreshTouchEvent(final MotionEvent event) {
        // MotionEvent times use the uptime clock, so the comparison must use
        // SystemClock.uptimeMillis rather than wall-clock time. With now at 5000, an event at 4967
        // counts as fresh and one at 4966 does not.
        final long now = SystemClock.uptimeMillis();
        return event.getEventTime() >= now - MULTI_TOUCH_INTERVAL;
    }
    
    public static boolean checkMaskScrollFregDialog() {
        return false;
    }

	/** 見開き表示フラグ */
	public static final int SPREAD_NONE = 0x00;
	public static final int SPREAD_LEFT = 0x01;
	public static final int SPREAD_RIGHT = 0x02;

	/** エラーコード定義 */
	private static final int ERROR_FIRST = 70000;
	private static final int ERROR_LAST = 77999;
	private static final int ERROR_FIRST_TYPE1 = 78000;
	private static final int ERROR_LAST_TYPE1 = 78999;
	private static final int ERROR_FIRST_TYPE2 = 79000;
	private static final int ERROR_LAST_TYPE2 = 79999;

	/** エラーコード定義情報 */
	private static HashMap<String, String[]> sErrMsgs = null;
	/** エラーコードタグ(message XMLからエラーコードを抽出するときに使う) */
	private static final String ERRCODE_TAG = "ERR";

	public static int disp_state;

	/** リンク: なし */
	public static final int LINK_NONE = 0;

	/** リンク: httpアドレス */
	public static final int LINK_HTTP = 1;

	public static final int LINK_STORE = 2;
	public static final int LINK_KJVIEWER = 3;
	public static final int LINK_TEL = 4;
	public static final int LINK_MAILTO = 5;
	/** リンク: FILEPROVIDERのcontentアドレス */
	public static final int LINK_FILEPROVIDER_CONTENT = 6;
	/** リンク: intentリンク */
	public static final int LINK_INTENT = 7;
    /** リンク: シリーズリンク */
    public static final int LINK_SERIES = 8;

	private static CmcSession CMC_MANAGER;

	/**
	 * Shared cached thread pool that creates threads on demand and reuses idle ones; nothing in
	 * this class shuts it down.
	 */
	public static ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	private static final float MINIMUM_100 = 0f;
	private static float currentScale = MINIMUM_100;
	/** 空き容量計算時に確保しておく容量 */
	private static final long DISK_RESERVED = 1024 * 1024;

	private static final String GPUSER_CONTENT_ID = "content_id=";
	/**
	 * Returned by getRotationForKind for kind 0, which has no rotation mapping. It lies outside
	 * the orientation values the rotation map holds (0, 1, 8 and 9).
	 */
	private static final int ROTATION_NOTFOUND_VALUE = 4;

	/**
	 * Prefix a link must start with before parseGPuserContentId or parseContentLink will read its
	 * parameters.
	 */
	private static final String GPBOOK_OPEN_PATTERN = "gpbook://open?";

	/** エラーコードが設定されない状況でセットされるコード */
	public static final int ERROR_CODE_DEFAULT = 999;

	/** Fontメニュー判定用 */
	public static final int MENUID_FONT = 7;
	/** テーマ追加メニュー判定 */
	public static final int MENUID_THEME = 8;

	/** 回転メニュー判定用 */
	public static final int MENUID_ORIENTATION = 11;

	/** 輝度メニュー判定用 */
	public static final int MENUID_BRIGHTNESS = 8;
	/** ズームメニュー判定用 */
	public static final int MENUID_ZOOM = 9;

	/**  リンク内スキーマ定義  */
	private static final String HTTP_SCHEME = "http://";
	private static final String HTTPS_SCHEME = "https://";
	private static final String BROWSER_SCHEME = "jump://browser";
	private static final String STORE_SCHEME = "jump://storeapp";
	private static final String KJVIEWER_SCHEME = "jump://kjviewer";
    /** シリーズリンクスキーマ定義 */
    public static final String SERIES_SCHEME = "jump://series";
	/** intentスキーマ定義 */
	private static final String INTENT_SCHEME = "jump://intent";
	private static final String FILEPROVIDER_SCHEME = "content://xmdffileprovider.example/";
	public static final String TEL_SCHEME = "tel:";
	public static final String MAILTO_SCHEME = "mailto:";
	/**
	 * Patterns for String.split; the question mark and ampersand are escaped so they match
	 * literally instead of acting as regular-expression syntax.
	 */
	private static final String QUESTION_MARK = "\\?";
	private static final String AMPERSAND = "\\&";

	/**
	 * Plain character used with indexOf and when building a link, where no escaping is needed.
	 */
	private static final char QUESTION = '?';

	/**
	 * Each parameter prefix includes the equals sign, so a parameter matches only when its name is
	 * followed directly by '='. The value is whatever follows the prefix.
	 */
	private static final String PARAM_URL = "url=";
	private static final String PARAM_VIEW_ID = "view_id=";
	private static final String PARAM_BOOKMARK = "bookmark=";
	private static final String PARAM_VOLUME = "volume=";

	/** 抑止メッセージコード定義 */
	private static final int[] sDisabledErrCodes =
	        { 78021, 78038, 78039, 78040, 78041, 78042, 78044, 78045, 78046, 78049,
	        78050 };

	/** 回転定義キャッシュ初期化状態 */
	private static boolean sRotationCached = false;

	/** Rotation KIND対応付け */
	private static HashMap<Integer, Integer> sRotationCodeToKind = new HashMap<Integer, Integer>();

	/**
	 * 端末Rotationから画面orientation値への対応付け<br/>
	 * landscape -> 0 or 8<br/>
	 * portrait  -> 1 or 9<br/>
	 */
	private static HashMap<Integer, Integer> sRotationCodeToIndex = new HashMap<Integer, Integer>();

	/** 前回処理時刻 */
	private static long LAST_TAP_MS = 0;
	/**
	 * Last accepted times for the scroll and click throttles; zero at start so the first call
	 * passes. The times are supplied by callers, so every caller must pass values from the same
	 * clock.
	 */
	private static long LAST_SCROLL_MS = 0;
	private static long LAST_CLICK_MS = 0;

	/** 指定Kindに対応する画面orientation値を返す */
	public static int getRotationForKind(final Context context, final int kind) {
		// Kind 0 は未定義
		if (kind == 0) {
			// Kind 0 has no entry in the kind map, so it returns 4 instead of the ROTATION_0
			// fallback that unknown kinds get.
			return ROTATION_NOTFOUND_VALUE;
		}

		// The maps are filled once per process from the configuration and rotation in effect at
		// that first call; later calls reuse them.
		if (!sRotationCached) {
			buildRotationDefinitionCache(context);
		}
		// Reverse lookup: finds the rotation code whose kind equals the requested one and returns
		// that code's orientation value. On a naturally portrait device kind 2 (landscape) matches
		// ROTATION_90 and yields 0. On a naturally landscape device it matches ROTATION_0 and also
		// yields 0.
		for (Map.Entry<Integer, Integer> pairs : sRotationCodeToKind.entrySet()) {
			if (pairs.getValue().intValue() == kind) {
				return sRotationCodeToIndex.get(pairs.getKey());
			}
		}

		// サポート対象外のKindが指定された場合、ROTATION_0の値
		return sRotationCodeToIndex.get(Surface.ROTATION_0);
	}

	/** 端末の回転定義キャッシュを作成する */
	private static void buildRotationDefinitionCache(final Context context) {

		// Guards against rebuilding. The flag is set before the maps are filled, so the maps
		// reflect the first call that had a context.
		if (sRotationCached) {
			return;
		}
		// Without a context the device orientation cannot be read. The method returns with the
		// maps as they were and the cached flag still false, so a later call with a context can
		// build them.
		if (null == context) {
			FenroLorLogger.warn("context == null");
			return;
		}
		// キャッシュ対策
		sRotationCached = true;

		// 定義値クリア
		sRotationCodeToIndex.clear();
		// Both maps are cleared before refilling so no entry from an earlier layout survives.
		sRotationCodeToKind.clear();

		// Decides the device's natural orientation. Portrait at rotation 0 or 180, or landscape at
		// 90 or 270, means rotation 0 is portrait. Any other combination is treated as a device
		// whose rotation 0 is landscape.
		if (//
		(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT//
		        && (getDefaultDisplay(context).getRotation() == Surface.ROTATION_0//
		            || getDefaultDisplay(context).getRotation() == Surface.ROTATION_180//
		           )//
		)//
		        || (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE//
		            && (getDefaultDisplay(context).getRotation() == Surface.ROTATION_90//
		                || getDefaultDisplay(context).getRotation() == Surface.ROTATION_270//
		               )//
		           )//
		) {
			// Values are the standard screen-orientation constants: 1 portrait, 0 landscape, 9
			// reverse portrait, 8 reverse landscape. On a naturally portrait device, turning 90
			// degrees gives landscape and 270 gives reverse landscape.
			sRotationCodeToIndex.put(Surface.ROTATION_0, 1); // portrait
			sRotationCodeToIndex.put(Surface.ROTATION_90, 0); // landscape
			sRotationCodeToIndex.put(Surface.ROTATION_180, 9); // reverse portrait
			sRotationCodeToIndex.put(Surface.ROTATION_270, 8); // reverse landscape

		}
		else {
			// For a naturally landscape device the same rotations shift by a quarter turn:
			// rotation 0 is landscape and rotation 270 is portrait.
			sRotationCodeToIndex.put(Surface.ROTATION_0, 0); // landscape
			sRotationCodeToIndex.put(Surface.ROTATION_90, 9); // reverse portrait
			sRotationCodeToIndex.put(Surface.ROTATION_180, 8); // reverse landscape
			sRotationCodeToIndex.put(Surface.ROTATION_270, 1); // portrait
		}
		// Kindを求める
		for (Map.Entry<Integer, Integer> pairs : sRotationCodeToIndex.entrySet()) {

			// Each orientation value is translated to a kind number: portrait 1, landscape 2,
			// reverse landscape 3, reverse portrait 4. The kind map therefore ends up with the
			// same four rotation codes as keys.
			switch (pairs.getValue().intValue()) {

				case 0: // landscape
					sRotationCodeToKind.put(pairs.getKey(), Integer.valueOf(2));
					break;
				case 1: // portrait
					sRotationCodeToKind.put(pairs.getKey(), Integer.valueOf(1));
					break;
				case 8: // reverse landscape
					sRotationCodeToKind.put(pairs.getKey(), Integer.valueOf(3));
					break;
				case 9: // reverse portrait
					sRotationCodeToKind.put(pairs.getKey(), Integer.valueOf(4));
					break;
				default:
					break;

			}
		}

	}

	/** 端末のRotationIndexを返す START */
	public static int getRotationIndex(final Context context, final int rotationCode) {

		// Builds the maps lazily on first use, as getRotationForKind and getKindForRotation do.
		if (!sRotationCached) {
			buildRotationDefinitionCache(context);
		}

		// Any code outside the four Surface rotations falls back to the ROTATION_0 entry, so an
		// unexpected value yields the natural orientation.
		if (sRotationCodeToIndex.containsKey(rotationCode)) {
			return sRotationCodeToIndex.get(rotationCode);
		}
		else {

			// サポート対象外のROTATIONが指定された場合、ROTATION_0の値
			return sRotationCodeToIndex.get(Surface.ROTATION_0);
		}

	}

	/** 端末のRotationIndexを返す END */

	/** 現在の端末回転に対応するRotationIndexを返す */
	public static int getCurrentOrientationIndex(final Context context) {
		// Reads the display's current rotation and translates it through the cached map. A
		// naturally portrait device turned 90 degrees gives 0 (landscape).
		return getOrientationIndex(context, getDefaultDisplay(context).getRotation());
	}

	/** 指定回転に対応するRotationIndexを返す */
	public static int getOrientationIndex(final Context context, final int rotationCode) {
		return getRotationIndex(context, rotationCode);
	}

	/** 空きディスク容量(Byte) START */
	public static long getDiskSpace() {

		// Measures free space on the partition returned by Environment.getDataDirectory.
		final File dataDir = Environment.getDataDirectory();
		long free_size = 0;

		if (dataDir != null) {
			final StatFs fsData = new StatFs(dataDir.getPath());
			// Available blocks are those usable by apps, and multiplying by the block size gives
			// bytes. The long getters avoid the int overflow of the older int variants on large
			// volumes.
			free_size = fsData.getBlockSizeLong() * fsData.getAvailableBlocksLong();
		}

		return free_size;
	}

	/** 空きディスク容量(Byte) END */

	/** 必要容量と予備領域を除いた空き容量(MB)を返す */
	public static double getRemainingSpaceMb(final long required) {
		// Subtracts the requested bytes plus a 1 MB reserve from free space and converts to MB.
		// With 50 MB free and 10 MB required the result is 50 − 11 = 39.0. A negative value means
		// the data would eat into the reserve, which fetchFileToCache treats as no space.
		return (getDiskSpace() - (required + DISK_RESERVED)) / 1024.0 / 1024.0;
	}

    /** getDefaultDisplay START */
    public static Display getDefaultDisplay(final Context context) {

        // From API 30 the display comes from the context itself. Context.getDisplay throws for
        // contexts not tied to a display, such as the application context, so callers on those
        // versions must pass a visual context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return context.getDisplay();
        }
        else {
            return ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        }
    }

    /** getDefaultDisplay END */
    /** DisplayMetrics取得用 START */
    public static DisplayMetrics getDisplayMetrics(final Context context) {

        DisplayMetrics metrics = new DisplayMetrics();

        // On API 30 and up the resource metrics are returned directly and the new object is
        // discarded; below that the display fills the new object.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return context.getResources().getDisplayMetrics();
        }
        else {
            Display display = getDefaultDisplay(context);
            display.getMetrics(metrics);
        }
        return metrics;
    }
    /** DisplayMetrics取得 END */

    /** scaledDensity取得 */
    public static float getScaledDensity(final Context context) {
        // scaledDensity includes the user's font-size setting, so it grows when the system font is
        // enlarged while density stays the same.
        return getDisplayMetrics(context).scaledDensity;
    }

    /** 表示サイズ取得 START */
    public static Point getDisplaySize(final Context context) {

        Point p = new Point();
        // On API 30 and up the size is the current window bounds minus navigation-bar and
        // display-cutout insets, counted even while those bars are hidden. A 1080 × 2400 window
        // with a 126 px bottom navigation bar gives 1080 × 2274. Status-bar insets are not
        // subtracted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            final WindowMetrics currentMetris = windowManager.getCurrentWindowMetrics();
            final Rect bounds = currentMetris.getBounds();
            final WindowInsets windowsInsets = currentMetris.getWindowInsets();
            final Insets insets = windowsInsets.getInsetsIgnoringVisibility(
                    WindowInsets.Type.navigationBars() | WindowInsets.Type.displayCutout());
            final int insetWidth = insets.right + insets.left;
            final int insetHeight = insets.top + insets.bottom;
            final Size windowSize = new Size(bounds.width() - insetWidth, bounds.height() - insetHeight);

            p.x = windowSize.getWidth();
            p.y = windowSize.getHeight();
            return p;
        }
        else {
            // Below API 30 the legacy Display.getSize supplies the app's usable area.
            final WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            final Display dis = windowManager.getDefaultDisplay();
            dis.getSize(p);
            return p;
        }

    }

    /** 表示サイズ取得 END */
    /** 表示密度取得 START */
    public static float getDisplayDensity(final Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Both branches return the logical density factor, for example 2.0 on a 320 dpi
            // screen; only the source of the metrics differs by API level.
            final float density = context.getResources().getDisplayMetrics().density;
            return density;
        }
        else {

            final DisplayMetrics displayMetrics = new DisplayMetrics();
            final Display defaultDisplay = getDefaultDisplay(context);
            defaultDisplay.getMetrics(displayMetrics);
            final float density = displayMetrics.density;
            return density;
        }

    }

    /** 表示密度取得 END */
    /** 文字列リソース取得 START */
    public static String getResourceString(final Context context, final int id) {

        return context.getResources().getString(id);
    }

    /** 文字列リソース取得 END */

	public static String[] getErrorMessage(final Context context, final int resId, final String title) {
		// Returns a two-element array, title first and message second, looked up by the key "ERR"
		// followed by the code. The definitions are parsed from the message XML once per process
		// and kept in a static map.
		String errTitle = null;
		String errMessage = null;
		String[] errCodeMessage = new String[2];
		String errCode;

		// 初回のみエラーメッセージ定義読み込み
		if (sErrMsgs == null) {

			sErrMsgs = new HashMap<String, String[]>();
			final Resources resources = context.getResources();
			final XmlResourceParser parser = resources.getXml(R.xml.message);
			boolean completed = false;
			int eventType = -1;
			while (!completed) {
				try {
					eventType = parser.next();
					// Only start tags with exactly three attributes are read as definitions. The
					// first attribute's value becomes the key and the title and msg attributes the
					// values; elements with any other attribute count are ignored.
					if (eventType == XmlPullParser.START_TAG && parser.getAttributeCount() == 3) {
						errTitle = parser.getAttributeValue(null, "title");
						errMessage = parser.getAttributeValue(null, "msg");
						sErrMsgs.put(parser.getAttributeValue(0), new String[] { errTitle, errMessage });
					}

					// END_DOCUMENT is the only exit from the loop. An exception on one event is
					// skipped and the parser is asked for the next event.
					if (eventType == XmlPullParser.END_DOCUMENT) {
						completed = true;
					}

				}
				catch (final Exception e) {

					continue;
				}

			}
		}
		// For code 73008 the key is "ERR73008". Both slots start as the key itself, so a code
		// missing from the XML still yields a title and message that show the key.
		errCode = (ERRCODE_TAG + Integer.toString(resId));
		errCodeMessage[0] = errCode;
		errCodeMessage[1] = errCode;

		if (sErrMsgs.containsKey(errCode)) {
			errCodeMessage[0] = sErrMsgs.get(errCode)[0];
			errCodeMessage[1] = sErrMsgs.get(errCode)[1];
		}
		// contentsErrorで設定されているエラーコードが有る場合
		if ((title != null) && (!"".equals(title))) {
			errCodeMessage[1] = errCodeMessage[1] + "\n(コード:" + (title).concat(")");
		}

		return errCodeMessage;
	}

	/** エラーメッセージ定義を破棄する */
	public static void clearErrorCache() {
		// Clearing and nulling the map makes the next getErrorMessage call parse the XML again.
		HashMap<String, String[]> map = sErrMsgs;
		if (map != null) {
			map.clear();
			sErrMsgs = null;
		}
	}

	/**
	 * 矢印ボタンタップ時処理間隔チェック
	 *
	 * @return boolean
	 */
	public static boolean isTapUseful() {
		// One static timestamp is shared by all callers, so a tap anywhere within 200 ms of the
		// last accepted tap is dropped. With the last tap at 1000, a tap at 1200 is rejected and
		// one at 1201 is accepted and recorded.
		final long now = System.currentTimeMillis();
		if (now - LAST_TAP_MS <= TAP_INTERVAL) {
			return false;
		}
		else {
			LAST_TAP_MS = now;
			return true;
		}
	}

	/**
	 * Viewスクロールボタン押下時処理間隔チェック
	 *
	 * @param now 現在時間
	 * @return boolean
	 */
	public static boolean isScrollUseful(long now) {
		// Same 200 ms rule as isTapUseful, but the caller supplies the time. Mixing uptime and
		// wall-clock values across calls would make the difference meaningless.
		if (now - LAST_SCROLL_MS <= SCROLL_INTERVAL) {
			return false;
		}
		else {

			LAST_SCROLL_MS = now;
			return true;
		}
	}

	/**
	 * クリック処理間隔チェック
	 *
	 * @param now 現在時間
	 * @return 状態
	 */
	public static boolean isClickUseful(long now) {

		// Rejected clicks do not move the stored time, so a burst of clicks lets through at most
		// one every 200 ms.
		if (now - LAST_CLICK_MS <= CLICK_INTERVAL) {

			return false;
		}
		else {
			LAST_CLICK_MS = now;
			return true;
		}
	}

	/** 最小幅Size取得 START */
	public static float getSmallestDpRatio(final Context context) {

		// Takes the shorter side of the usable window in pixels and divides it by 600; a 1080 ×
		// 2274 window gives 1080 / 600 = 1.8. The value is in pixels, so it also grows with screen
		// density.
		int size = 0;

		/* Build.VERSION_CODES.R */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

			final WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			final WindowMetrics currentMetris = windowManager.getCurrentWindowMetrics();
			final WindowInsets windowsInsets = currentMetris.getWindowInsets();
			final Insets insets = windowsInsets.getInsetsIgnoringVisibility(
					WindowInsets.Type.navigationBars() | WindowInsets.Type.displayCutout());
			final int insetWidth = insets.right + insets.left;
			final int insetHeight = insets.top + insets.bottom;
			final Size windowSize = new Size(currentMetris.getBounds().width() - insetWidth, currentMetris.getBounds().height() - insetHeight);

			// Using whichever side is shorter keeps the ratio nearly the same when the device is
			// rotated; only the insets differ between orientations.
			if (windowSize.getWidth() < windowSize.getHeight()) {
				// 横幅
				size = windowSize.getWidth();
			}
			else {
				// 縦幅
				size = windowSize.getHeight();
			}
		}
		else {
			// Below API 30 the legacy display width and height are compared the same way.
			final Display defaultDisplay = getDefaultDisplay(context);

			if (defaultDisplay.getHeight() < defaultDisplay.getWidth()) {
				size = defaultDisplay.getHeight();
			}
			else {
				size = defaultDisplay.getWidth();
			}

		}
		return (size / DP_WIDTH);
	}

	/** 最小幅Size取得 END */

	/** 幅Size取得 START */
	public static int getScreenWidthPx(final Context context) {

		/* Build.VERSION_CODES.R */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

			// The returned width excludes left and right navigation-bar and cutout insets. A 2400
			// px wide landscape window with a 126 px side navigation bar gives 2274.
			final WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			final WindowMetrics currentMetris = windowManager.getCurrentWindowMetrics();
			final WindowInsets windowsInsets = currentMetris.getWindowInsets();
			final Insets insets = windowsInsets.getInsetsIgnoringVisibility(
					WindowInsets.Type.navigationBars() | WindowInsets.Type.displayCutout());
			final int insetWidth = insets.right + insets.left;
			final int insetHeight = insets.top + insets.bottom;
			final Size windowSize = new Size(currentMetris.getBounds().width() - insetWidth,
					currentMetris.getBounds().height() - insetHeight);
			return ((windowSize.getWidth()));
		}

		else {

			// Below API 30 Display.getSize supplies the width.
			final Display defaultDisplay = getDefaultDisplay(context);
			final Point p = new Point();
			defaultDisplay.getSize(p);
			return p.x;

		}

	}

	/** 幅Size取得 END */

	/** 基準DP幅に対する幅の比率取得 */
	public static float getScreenWidthDp(final Context context) {

		// Divides the usable window width in pixels by 600, so 1080 px gives 1.8. Unlike
		// getSmallestDpRatio it follows the current orientation, giving 2274 / 600 = 3.79 for the
		// same device turned sideways.
		int width = 0;

		/* Build.VERSION_CODES.R */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

			context.getDisplay();
			final WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			final WindowMetrics currentMetris = windowManager.getCurrentWindowMetrics();
			final WindowInsets windowsInsets = currentMetris.getWindowInsets();
			final Insets insets = windowsInsets.getInsetsIgnoringVisibility(
					WindowInsets.Type.navigationBars() | WindowInsets.Type.displayCutout());
			final int insetWidth = insets.right + insets.left;
			width = currentMetris.getBounds().width() - insetWidth;
		}
		else {
			width = getDefaultDisplay(context).getWidth();
		}
		return (width / DP_WIDTH);
	}

	/** ステータスバー・ナビゲーションバー・カットアウトのInsetsを返す(API 35以上) */
	public static Insets getSystemInsets(final Context context) {
		// On API 35 and up status-bar insets are included with navigation bars and cutouts,
		// counted even while hidden. Older versions get null, so callers must check for it.
		if (Build.VERSION.SDK_INT >= 35) {
			return ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getCurrentWindowMetrics()
					.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars()
							| WindowInsets.Type.displayCutout() | WindowInsets.Type.statusBars());
		}
		return null;
	}

	/** InsetsをDP単位に変換する(API 35以上) */
	public static Insets toDpInsets(final Context context, final Insets insets) {
		if (Build.VERSION.SDK_INT >= 35) {
			// Each side is converted separately and rounded up: with xdpi 320 the factor is 2, so
			// a 63 px top inset becomes 32. Below API 35 null is returned, matching
			// getSystemInsets.
			final int top = pxToDp(insets.top, context);
			final int bottom = pxToDp(insets.bottom, context);
			return Insets.of(pxToDp(insets.left, context), top, pxToDp(insets.right, context), bottom);
		}
		return null;
	}

	/** ピクセル値をxdpi基準でDP値に変換する(切り上げ) */
	private static int pxToDp(final int px, final Context context) {
		// Uses the physical horizontal dots per inch rather than the density bucket; dividing by
		// 160 gives pixels per dp. With xdpi 320, 45 px becomes ceil(22.5) = 23.
		return (int)Math.ceil(px / (context.getResources().getDisplayMetrics().xdpi / 160.0f));
	}

    /** ファイル取得の中断指示 */
    public static class CancelSignal {
        /**
         * Set by the caller to stop fetchFileToCache, which checks it before the copy starts and
         * after each written chunk.
         */
        public boolean cancelled = false;
        public boolean isCancelled() {
            return this.cancelled;
        }
        public void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }
    }

    /** ファイル取得 START */
    static SharedFileHolder fetchFileToCache(final String path, CmcSession cmcManager, Context context, ViewerActivityControl viewInfoListener, ViewerUtils.CancelSignal cancelSignal)
            throws IOException, ViewerException {

        // Copies a session file into a new private temp file in 1 MB chunks and returns a holder
        // carrying the temp file handle, descriptor and source path. It returns null for an empty
        // path, a cancel, a closed progress bar, an oversize file or too little disk space. I/O
        // and other exceptions become ViewerException 73008.
        OutputStream outStream = null;
        try {
            int size = 0;
            // ファイル長の取得
            if (TextUtils.isEmpty(path)) {

                return null;

            }
            else {
                // With a progress listener the total size is reported first, and the copy stops if
                // the progress bar has already been closed.
                size = cmcManager.sizeOf(path);
                if (viewInfoListener != null) {
                    viewInfoListener.setTotalProgressSize(size);
                    if (viewInfoListener.isProgressBarClosed()) {
                        return null;
                    }
                }
                else {
                    // Without a listener the cancel signal is checked and files of 30 MB or more
                    // are refused; the size limit does not apply when a listener is present.
                    if (cancelSignal != null && cancelSignal.isCancelled()) {
                        return null;
                    }
                    if (size >= ViewerUtils.MAX_SOUND_FILE_BYTES) {
                        FenroLorLogger.warn("getFile:over MAX_SOUNDFILE_SIZE");
                        return null;
                    }
                }
            }

            // Refuses the copy when free space, less the file size and the 1 MB reserve, is
            // negative.
            if (getRemainingSpaceMb(size) < 0) {
                FenroLorLogger.warn("getFile:not free space");
                return null;
            }

            // 書き出し用ファイルとOutputStreamを開く

            ObfuscatedFileHandle tempFile = new ObfuscatedFileHandle();
            // getDir creates or returns a private app directory whose parent is the app's data
            // directory, so the temp file lands in the cache subfolder there.
            String cacheDir = context.getDir("dummy", Context.MODE_PRIVATE).getParent() + CACHE_PATH;

            // The temp file is opened through its handle and written through the raw descriptor,
            // buffered to avoid many small writes.
            FileDescriptor holderfd = tempFile.openTempFile(cacheDir);
            outStream = new BufferedOutputStream(new FileOutputStream(holderfd));

            int offset = 0;

            while (offset < size) {
                // Each read asks for at most 1 MB. For a 2,621,440-byte file the reads are
                // 1,048,576, 1,048,576 and 524,288 bytes, ending exactly at the size.
                int length = (offset + CHUNK_BYTES > size ? size - offset : CHUNK_BYTES);
                byte[] buff = cmcManager.readChunk(path, offset, length).getData();
                cmcManager.unload(path);

                outStream.write(buff);
                offset += length;
                // Progress is reported as the byte offset reached, on the same scale as the total
                // size set earlier.
                if (viewInfoListener != null) {
                    viewInfoListener.setProgressRate(offset);
                }

                // On a cancel the stream is closed and nulled first so the finally block does not
                // close it again, then the partial temp file handle is closed before returning
                // null.
                if (viewInfoListener != null && viewInfoListener.isProgressBarClosed()) {
                    outStream.close();
                    outStream = null;
                    tempFile.close(true);
                    return null;
                }
                if (cancelSignal != null && cancelSignal.isCancelled()) {
                    outStream.close();
                    outStream = null;
                    tempFile.close(true);
                    return null;
                }
            }
            // Nothing here closes the temp file handle on success, so it stays with the holder for
            // the caller.
            SharedFileHolder holder = new SharedFileHolder();
            holder.setFileHandle(tempFile);
            holder.setHandle(tempFile.getHandle());
            holder.setFileDescriptor(holderfd);
            holder.setPath(path);

            return holder;

        } catch (IOException e) {
            // Both catch blocks dismiss any progress bar before rethrowing so the UI is not left
            // waiting. The original exception is kept as the cause of ViewerException 73008.
            if (viewInfoListener != null) {
                viewInfoListener.dismissProgressBar();
            }
            throw new ViewerException(73008, e);
        } catch (Exception e) {
            if (viewInfoListener != null) {
                viewInfoListener.dismissProgressBar();
            }
            throw new ViewerException(73008, e);
        } finally {
            // On success the stream is closed here, which flushes any bytes still in the buffer;
            // on the cancel paths it is already null.
            if (outStream != null) {
                outStream.close();
            }
        }

    }

    /** ファイル取得 END */

	/** vibrator取得 START */
	public static Vibrator getVibrator(final Context context) {

		Vibrator vibrator = null;

		// From API 31 the default vibrator comes from VibratorManager; older versions use the
		// legacy vibrator service.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

			final VibratorManager vibratorManager = (VibratorManager)context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
			vibrator = vibratorManager.getDefaultVibrator();
		}
		else {
			vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		}
		return vibrator;
	}

	/** vibrator取得 END */

	/** 矩形サイズをDP単位で返す */
	public static Point getDpSizeCus(final Context context, final Rect rect) {

		Point p = new Point();

		// Pixels divided by density and truncated: a 300 × 150 rect at density 2.0 gives 150 × 75,
		// and a 301 px width also gives 150.
		p.x = (int)(rect.width() / context.getResources().getDisplayMetrics().density);
		p.y = (int)(rect.height() / context.getResources().getDisplayMetrics().density);
		return p;
	}

	public static Point getUsableDisplaySize(final Context context) {

		Point p = new Point();
		Display d = getDefaultDisplay(context);

		// On API 30 and up this is the same inset-adjusted window size as getDisplaySize. Below
		// that it uses the legacy display width and height rather than getSize.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			final WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			final WindowMetrics currentMetris = windowManager.getCurrentWindowMetrics();
			final WindowInsets windowsInsets = currentMetris.getWindowInsets();
			final Insets insets = windowsInsets.getInsetsIgnoringVisibility(
					WindowInsets.Type.navigationBars() | WindowInsets.Type.displayCutout());
			final int insetWidth = insets.right + insets.left;
			final int insetHeight = insets.top + insets.bottom;
			final Size windowSize = new Size(currentMetris.getBounds().width() - insetWidth, currentMetris.getBounds().height() - insetHeight);

			p.x = windowSize.getWidth();
			p.y = windowSize.getHeight();
		}
		else {
			p.x = d.getWidth();
			p.y = d.getHeight();
		}

		return p;
	}

	public static boolean isSupportedCharset(String charset) {
		if (charset == null) {
			return true;
		}
		charset.indexOf("JIS X 0201,X-SH-JIS 0213:2004");
		return true;
	}

	public static int getFixedRotation(final Display display, final int rotationCode) {
		return 1;
	}

	/**
	 * 基準位置からのオフセットを算出する
	 *
	 * @param menuOffset 基準位置
	 * @param viewOffset 取得したオフセット値
	 */
	public static void subtractOffsets(final int[] menuOffset, final int[] viewOffset) {
		// Turns absolute view coordinates into coordinates relative to the menu, in place. With
		// the menu at (100, 40) and the view at (130, 90), the view array becomes (30, 50). Both
		// arrays must hold at least two elements.
		for (int i = 0; i < 2; i++) { // 0=>x, 1=>y
			viewOffset[i] -= menuOffset[i];
		}
	}

	public static CmcSession getCmcManager() {
		return CMC_MANAGER;
	}

	/**
	 * Replaces the process-wide session that getCmcManager returns; each call overwrites the
	 * previous one, and it is null until first set.
	 */
	public static void setCmcManager(final CmcSession cmcManager) {
		CMC_MANAGER = cmcManager;
	}

	/** 正常なURLパラメータを返す */
	public static String parseURLPara(String para) {

		if (!para.startsWith(HTTP_SCHEME) && !para.startsWith(HTTPS_SCHEME)) {
			// http(s)で始まらない場合、url=以降を取り出す
			final int posQ = para.indexOf(QUESTION);
			if (posQ > 0) {
				final String tmp = para.substring(posQ + 1);
				if (tmp.startsWith(PARAM_URL)) {
					para = tmp.substring(PARAM_URL.length());
				}
				else {
					para = null;
				}
			}
			else {
				para = null;
			}
		}
		return para;
	}

	/** 正常なcontent_idを返す */
	public static String parseGPuserContentId(final String gpuserLink) {

		String result = null;
		if (gpuserLink.startsWith(GPBOOK_OPEN_PATTERN)) {
			final String[] wcq = gpuserLink.split(QUESTION_MARK);
			if (wcq.length >= 2) {
				String[] params = wcq[1].split(AMPERSAND);
				int i = 0;
				while (i < params.length) {
					if (params[i].startsWith(GPUSER_CONTENT_ID)) {
						result = params[i].substring(GPUSER_CONTENT_ID.length());
						break;
					}
					else {
						FenroLorLogger.warn(params[i]);
					}

					i++;
				}
			}
		}
		return result;
	}

	/** 表示指定URLがブックマークかどうかを調べ、ブックマークした場合に相当するBookData情報を作成する */
	public static BookmarkData parseViewLink(String viewlink) {

		// Splits once at the first '?', so any later '?' stays in the parameter text. Parameters
		// are separated by '&'; when there is no '&' but there are further '?' characters, '?' is
		// used as the separator instead.
		BookmarkData ret = new BookmarkData();

		final String[] wcq = viewlink.split(QUESTION_MARK, 2);
		if (wcq.length < 2) {
			return null;
		}

		String[] params = wcq[1].split(AMPERSAND);

		if (params.length == 1) {
			String[] params_q = wcq[1].split(QUESTION_MARK);
			if (params_q.length > 1) {
				params = params_q;
			}
		}

		int flg = 0;

		for (int i = 0; i < params.length; i++) {
			// view_id must be a non-empty run of digits. "12" is accepted and stored as the end
			// offset, while "" or "1a" is ignored as if absent.
			if (params[i].startsWith(PARAM_VIEW_ID)) {

				final String viewId = params[i].substring(PARAM_VIEW_ID.length());

				boolean isViewIdCorrect = true;

				if (viewId.length() <= 0) {
					// 値がないときはエラー
					isViewIdCorrect = false;
				}
				// 数値以外が含まれている場合もエラー
				else if (Pattern.compile("\\D").matcher(viewId).find()) {
					isViewIdCorrect = false;
				}

				if (isViewIdCorrect) {
					ret.setEndOffset(Integer.valueOf(viewId));
					flg = flg | 0x01;
				}

			} else if (params[i].startsWith(PARAM_BOOKMARK)) {
				// bookmark is taken as it stands, including an empty value, and stored as the
				// location.
				ret.setLocation(params[i].substring(PARAM_BOOKMARK.length()));
				flg = flg | 0x02;
			}
		}

		if ((flg & 0x01) != 0x01) {
			ret = null;
		}
		return ret;
	}

	/** ブックマークした場合に相当するBookData情報を作成する(コンテンツIDあり) */
	public static BookmarkData parseContentLink(String contentlink) {

		BookmarkData ret = new BookmarkData();
		if (!contentlink.startsWith(GPBOOK_OPEN_PATTERN)) {
			return null;
		}

		final String[] wcq = contentlink.split(QUESTION_MARK);
		if (wcq.length < 2) {
			return null;
		}

		String[] params = wcq[1].split(AMPERSAND);

		// Location defaults to an empty string, so a link without a bookmark still yields a
		// non-null location.
		ret.setLocation(new String());

		int flg = 0;

		for (int i = 0; i < params.length; i++) {

			if (params[i].startsWith(GPUSER_CONTENT_ID)) {
				// The content_id value is kept in the note field of the result.
				ret.setNote(params[i].substring(GPUSER_CONTENT_ID.length()));
				flg = flg | 0x04;
			}
			else if (params[i].startsWith(PARAM_VIEW_ID)) {

				final String viewId = params[i].substring(PARAM_VIEW_ID.length());
				boolean isViewIdCorrect = true;
				if (viewId.length() <= 0) {
					// 値がないときはエラー
					isViewIdCorrect = false;
				}
					// 数値以外が含まれている場合もエラー
				else if (Pattern.compile("\\D").matcher(viewId).find()) {
					isViewIdCorrect = false;
				}

				if (isViewIdCorrect) {
					ret.setEndOffset(Integer.valueOf(viewId));
					flg = flg | 0x01;
				}

			} else if (params[i].startsWith(PARAM_BOOKMARK)) {
				ret.setLocation(params[i].substring(PARAM_BOOKMARK.length()));
				flg = flg | 0x02;
			} else {
				FenroLorLogger.warn(params[i]);
			}
		}

		if ((flg & 0x04) != 0x04) {
			ret = null;
		}
		return ret;
	}

	/** ブックマーク中のボリューム番号取得 */
	public static int getVolumeIfBookmarkMoved(String volumeParamString) {

		// Returns -1 for null input, no '?', or no volume parameter. Only the text between the
		// first and second '?' is searched, and the first volume= value is parsed, so
		// "x?a=1&volume=3" gives 3. A non-numeric value throws NumberFormatException from
		// parseInt.
		int tempVolume = -1;

		if (volumeParamString != null) {
			final String[] wcq = volumeParamString.split(QUESTION_MARK);
			if (wcq.length < 2) {
				return tempVolume;
			}

			String[] rndParams = wcq[1].split(AMPERSAND);

			for (int i = 0; i < rndParams.length; i++) {
				if (rndParams[i].startsWith(PARAM_VOLUME)) {
					return Integer.parseInt(rndParams[i].substring(PARAM_VOLUME.length()));
				}
			}
		}

		return tempVolume;
	}

	/** kjviewerリンクを作成する */
	public static String makeKjviewerLink(final int viewId, final String bookmark) {
		return KJVIEWER_SCHEME + QUESTION + PARAM_VIEW_ID + viewId + "&" + PARAM_BOOKMARK + bookmark;
	}

	/** ウィンドウの表示範囲サイズを返す(単位はpixel) */
	@TargetApi(30)
	public static Rect getCurrentWindowRect(Context context) {
		// Full window bounds in pixels with no insets removed, unlike getDisplaySize.
		// WindowMetrics exists only from API 30, so callers must check the version first.
		final WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		final WindowMetrics currentMetris = windowManager.getCurrentWindowMetrics();
		return currentMetris.getBounds();
	}

	public static void disableMotionSplitting(final ViewGroup group, final boolean flg) {
		group.setMotionEventSplittingEnabled(false);
	}

	/** ファイル容量チェック START */
	public static boolean isFileSizeCheck(final String path, final int size) {

		// Passes only when the file has content and is no larger than the limit. A missing file
		// reports length 0 and fails, as does an empty one; with a limit of 100, lengths 1 to 100
		// pass.
		final File file = new File(path);
		final long limit_size = size;

		return file.length() > 0 && file.length() <= limit_size;
	}

	/** ファイル容量チェック END */

	public static boolean isInMultiWindow(Context context) {
		// A context that is not an Activity fails the cast and is reported as not in multi-window
		// mode. Versions before API 24 also give false, since the mode does not exist there.
		boolean ret = true;
		try {
			final Activity activity = (Activity)context;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				ret = activity.isInMultiWindowMode();
			} else {
				ret = false;
			}
		} catch (Exception e) {
			AppLogger.logError("isInMultiWindowMode catch Exception e:" + e.getMessage());
			ret = false;
		}
		return ret;
	}

	/** 指定桁数で丸めた値を返す */
	public static double roundDouble(final double value, final int scale, final RoundingMode mode) {
		// new BigDecimal(double) keeps the exact binary value. roundDouble(2.675, 2,
		// RoundingMode.HALF_UP) therefore gives 2.67, because 2.675 is stored slightly below that
		// value.
		return new BigDecimal(value).setScale(scale, mode).doubleValue();
	}

    /**
     * URLのスキーム種別を判定する
     *
     * @param uri 判定するURL
     * @return リンク種別(LINK_xxx)
     */
    public static int getLinkStatus(String uri) {
        if (uri != null) {
            if (uri.startsWith(HTTP_SCHEME) || uri.startsWith(HTTPS_SCHEME) || uri.startsWith(BROWSER_SCHEME)) {

                return LINK_HTTP;
            }
            else if (uri.startsWith(STORE_SCHEME)) {

                return LINK_STORE;
            }
            else if (uri.startsWith(KJVIEWER_SCHEME)) {

                return LINK_KJVIEWER;
            }
            else if (uri.startsWith(SERIES_SCHEME)) {
                return LINK_SERIES;
            }
            else if (uri.startsWith(FILEPROVIDER_SCHEME)) {

                return LINK_FILEPROVIDER_CONTENT;
            }
            else if (uri.startsWith(INTENT_SCHEME)) {
                return LINK_INTENT;
            }
            else {
                // Only tel: and mailto: are matched without regard to case.
                String low = uri.toLowerCase();
                if (low.startsWith(TEL_SCHEME)) {
                    return LINK_TEL;
                }
                else if (low.startsWith(MAILTO_SCHEME)) {
                    return LINK_MAILTO;
                }
                else {
                    return LINK_NONE;
                }
            }
        }
        return LINK_NONE;
    }

    /**
     * コントローラーエラーから、エラーカテゴリを取得する
     * 
     * @return int エラーカテゴリ
     */
    public static int getControllerErrorCategory(int errorCode) {

        // Codes 78000 to 78999 give 1 and 79000 to 79999 give 2, bounds inclusive. Anything else,
        // including 70000 to 77999, gives 0; for example 78038 returns 1.
        int ret = 0;

        if (errorCode >= ERROR_FIRST_TYPE1 && errorCode <= ERROR_LAST_TYPE1) {
            ret = 1;
        }
        else if (errorCode >= ERROR_FIRST_TYPE2 && errorCode <= ERROR_LAST_TYPE2) {
            ret = 2;
        }
        return ret;
    }

    /** 本棚画面へ戻るIntentを作成する(結果情報付き) */
    public static Intent buildViewerErrorIntent(final Context context, final String contentsCode, final int eventType,
            final ViewerException error) {
        // The switching-to-shelf notification goes out as soon as the intent is requested, whether
        // or not the caller starts it.
        NotificationCenter.getInstance().sendNotification(
                NotificationCenter.NotificationEvent.BeganSwitchingToShelf.ordinal(), "");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // NEW_TASK lets the intent be started from a non-activity context. The target is set by
        // explicit class name within the calling context's package.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName(context, "com.alvelio.doly.bookreader.controller.MainActivity");
        intent.putExtra("contentsCode", contentsCode);
        intent.putExtra("viewerEventType", eventType);
        intent.putExtra("lastFilename", AppLogger.getLastFileName());
        if (error != null) {
            // Takes the message slot of getErrorMessage, which already carries the title as a code
            // note when the error has one. The raw code and the detail travel as separate extras.
            String[] messages = getErrorMessage(context, error.getCode(), error.getTitle());
            intent.putExtra("viewerErrorCode", error.getCode());
            intent.putExtra("viewerErrorMessage", messages[1]);
            intent.putExtra("viewerErrorDetailMessage", error.getDetail());
        }
        return intent;
    }

    /** 本棚画面へ戻るIntentを作成する */
    public static Intent buildShelfIntent(final Context context) {
        // Same notification and target as buildViewerErrorIntent, but without result extras.
        NotificationCenter.getInstance().sendNotification(
                NotificationCenter.NotificationEvent.BeganSwitchingToShelf.ordinal(), "");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName(context, "com.alvelio.doly.bookreader.controller.MainActivity");
        return intent;
    }

    /** リフレクションでフィールド値を設定する */
    public static void setFieldValue(final Object target, final String fieldName, final Object value) {
        try {
            // getDeclaredField looks only at the runtime class itself, not its superclasses, so a
            // field declared in a parent fails. Every failure is printed and swallowed, leaving
            // the target unchanged.
            Field declaredField = target.getClass().getDeclaredField(fieldName);
            declaredField.setAccessible(true);
            declaredField.set(target, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** リフレクションでメソッドを呼び出す */
    public static Object invokeMethod(final Class<?> clazz, final Object target, final String methodName,
            final Class<?>[] parameterTypes, final Object[] args) {
        try {
            // Returns null both on failure and when the method returns null or is void, so the
            // result alone cannot tell them apart. The method must be declared on the given class
            // itself with exactly the given parameter types.
            Method declaredMethod = clazz.getDeclaredMethod(methodName, parameterTypes);
            declaredMethod.setAccessible(true);
            return declaredMethod.invoke(target, args);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

	/** 回転キャッシュ対策 START */
	public static void ensureRotationMaps(final Context context) {
		// Builds the rotation maps if not yet built. Once built, buildRotationDefinitionCache
		// returns immediately, so this does not refresh them.
		if (context != null) {
			buildRotationDefinitionCache(context);
		}
	}

	/** 回転キャッシュ対策 END */

	public static boolean isAutoRotateEnabled(ContentResolver rslv) {
		int setvalue = 0;

		try {
			// Reads the system auto-rotate switch. 1 means on, any other stored value counts as
			// off, and a missing setting also gives false.
			setvalue = Settings.System.getInt(rslv, Settings.System.ACCELEROMETER_ROTATION);
		} catch (Settings.SettingNotFoundException e) {
			FenroLorLogger.warn("SettingRotationNotFound");
			return false;
		}
		if (setvalue == 1) {
			return true;
		}
		return false;
	}

	public static boolean setAutoRotate(ContentResolver rslv, boolean enable) {

		int srcValue = 0;
		if (enable) {
			srcValue = 1;
		}
		// Writing system settings needs the WRITE_SETTINGS permission granted by the user; without
		// it the platform throws SecurityException. The boolean reports whether the write
		// succeeded.
		return Settings.System.putInt(rslv, Settings.System.ACCELEROMETER_ROTATION, srcValue);
	}

	public static boolean applyViewOrientation(final Context context, final int orientation) {

		// Stores the kind, not the raw rotation code: on a naturally portrait device ROTATION_90
		// is saved as kind 2. When the database is closed nothing is stored and false is returned.
		if (ViewerDatabase.getInstance().isOpen()) {
			ViewerDatabase.getInstance().setViewOrientation(getKindForRotation(context, orientation));
			return true;
		}
		else {
			FenroLorLogger.warn("cannot set view orientation");
			return false;
		}

	}

	/** 回転Kindを返す START */
	public static int getKindForRotation(final Context context, final int rotationCode) {

		// Builds the maps lazily. An unknown rotation code falls back to the kind of ROTATION_0,
		// which is 1 on a naturally portrait device and 2 on a naturally landscape one.
		if (!sRotationCached) {
			buildRotationDefinitionCache(context);
		}

		if (sRotationCodeToKind.containsKey(rotationCode)) {
			return sRotationCodeToKind.get(rotationCode);
		}
		else {

			// サポート対象外のROTATIONが指定された場合、ROTATION_0のKind
			return sRotationCodeToKind.get(Surface.ROTATION_0);
		}
	}

	/** 回転Kindを返す END */

	/** 指定ファイル削除 */
	public static boolean deleteFile(final String path) {
		// Returns false for null, for a path that does not exist, and when a SecurityException
		// blocks access; otherwise it returns the result of File.delete.
		if (path != null) {
			try {
				final File file = new File(path);
				if (file.exists()) {
					return file.delete();
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/** 指定ディレクトリ削除 START[boolean] */
	public static boolean deleteDir(final File dir, final boolean deleteSelf) {

		// Deletes depth-first and stops at the first failure, returning false. A plain file is
		// deleted directly. For a directory, deleteSelf decides whether the directory itself goes
		// after its contents; when false, the result is that of the last child deleted, so an
		// empty directory kept in place returns false.
		if (!dir.exists()) {
			return false;
		}

		// 単独ファイルだったら削除
		boolean result = false;
		if (dir.isFile()) {
			result = dir.delete();
			if (!result) {
				return result;
			}
		}

		// ディレクトリは配下のファイルを削除する
		if (dir.isDirectory()) {
			File[] files = dir.listFiles();
			for (int i = 0; i < files.length; i++) {
				// Children are always deleted with deleteSelf true, so only the top directory can
				// be kept.
				result = deleteDir(files[i], true);
				if (!result) {
					return result;
				}
			}

			// 指定があればそのディレクトリも削除
			if (deleteSelf) {
				return dir.delete();
			}
		}

		return result;
	}

	/** 指定ディレクトリ削除 END[boolean] */

	public static void dispLogFolders(final String path) {

		// Logs a directory tree one entry per line, or a single note when the folder does not
		// exist.
		final File folder = new File(path);

		AppLogger.logDebug("dispLogFolders() folder=" + path);

		if (!folder.exists()) {
			AppLogger.logDebug(" ## no Folder ");
		}
		else {
			dispLogFolderAll(path, "");
		}

	}

	private static void dispLogFolderAll(final String path, final String offset) {
		final File folder = new File(path);
		if (folder.exists()) {
			// Each level adds two spaces of indentation, and directory names end with the file
			// separator. Top-level entries get two leading spaces and entries one folder deep get
			// four.
			final String first_offset = offset + "  ";
			String next_offset = "";

			final File dirs[] = folder.listFiles();
			// *** 全ディレクトリ・ファイルを表示
			for (final File dir : dirs) {
				if (dir.isDirectory()) {
					AppLogger.logDebug(first_offset + dir.getName() + File.separator);
					next_offset = first_offset + "  ";
					dispLogFolderAll(dir.getPath(), next_offset);
				}
				else {
					AppLogger.logDebug(first_offset + dir.getName());
				}
			}
		}
	}

	/** 抑止対象コードの場合のみ引数でformatしたmsgを返す */
	public static String makeMsgDescIfNoSuppressedMessage(final int viewerEventType, final String msg,
	        final Object[] ags) {

		// Formatting happens only for codes in the disabled list; any other event type gets msg
		// back unchanged. For code 78021 with msg "%s items" and one argument 3, the result is "3
		// items". One to five arguments are passed to String.format; zero or more than five return
		// msg unformatted.
		for (final int code : sDisabledErrCodes) {
			if (viewerEventType == code) {
				final int len = ags.length;
				final String strs;
				if (len == 1) {
					strs = String.format(msg, ags[0]);
				}
				else if (len == 2) {
					strs = String.format(msg, ags[0], ags[1]);
				}
				else if (len == 3) {
					strs = String.format(msg, ags[0], ags[1], ags[2]);
				}
				else if (len == 4) {
					strs = String.format(msg, ags[0], ags[1], ags[2], ags[3]);
				}
				else if (len == 5) {
					strs = String.format(msg, ags[0], ags[1], ags[2], ags[3], ags[4]);
				}
				else {
					strs = msg;
				}

				return strs;
			}
		}
		return msg;
	}

	/**
	 * アスペクト比を維持したまま指定範囲に収まるよう拡大縮小
	 *
	 * @param src <blockquote> 拡大縮小するビットマップ </blockquote>
	 * @param maxW <blockquote> ビットマップ最大横幅 </blockquote>
	 * @param maxH <blockquote> ビットマップ最大縦幅 </blockquote>
	 * @return <blockquote> 拡大縮小された新しいビットマップ <br/>
	 *         拡大縮小不要の場合はnull
	 *         </blockquote>
	 */
	public static Bitmap getResizedBitmap(final Bitmap src, final int maxW, final int maxH) {

		// Scales by the smaller of the width and height ratios, so the whole bitmap fits inside
		// maxW × maxH with its aspect ratio kept; this enlarges as well as shrinks. A 400 × 200
		// bitmap into 300 × 300 uses min(0.75, 1.5) = 0.75 and gives 300 × 150. A ratio of exactly
		// 1 returns null, and the source is not recycled here.
		Bitmap sourceBmp = src;
		Matrix matrix = null;
		float scaleW = Math.min((float)maxW / sourceBmp.getWidth(), (float)maxH / sourceBmp.getHeight());

		if (scaleW != 1) {

			matrix = new Matrix();
			matrix.postScale(scaleW, scaleW);

			// Filtering is on for smoother scaling, and the result is a new bitmap.
			sourceBmp = Bitmap.createBitmap(sourceBmp, 0, 0, sourceBmp.getWidth(), sourceBmp.getHeight(), matrix, true);

		}
		else {
			// サイズ的には問題なし
			// nullを返しておきます。
			sourceBmp = null;
		}
		return sourceBmp;
	}

	/**
	 * 文字列を中央揃えで描画した画像を作成する
	 *
	 * @param message 表示させる文字列
	 * @return 画像
	 */
	public static Bitmap createTitleBitmap(String message) {
		// Creates a 210 × 300 white image and draws the text centered line by line in 17 px black.
		// Lines break before they pass 178 px, the first baseline is at 67 with 20 px between
		// lines, and at most 10 lines are drawn.
		final int sideLength = 210; // 画像の横幅
		final int sideHeight = 300; // 画像の高さ
		Bitmap bitmap = Bitmap.createBitmap(sideLength, sideHeight, Bitmap.Config.ARGB_8888);
		if (bitmap == null) {
			return null;
		}
		Canvas canvas = new Canvas(bitmap);
		Paint imgpaint = new Paint();

		// 線の太さを指定
		imgpaint.setStrokeWidth(1);
		// 塗りつぶしマスクの設定
		imgpaint.setStyle(Paint.Style.FILL_AND_STROKE);
		// 塗りつぶし色の設定
		imgpaint.setColor(Color.WHITE);
		int index = 1;
		int lineCount = 0;
		// 背景の書き込み
		canvas.drawRect(new Rect(0, 0, bitmap.getWidth() - 1, bitmap.getHeight() - 1), imgpaint);

		// 書き込む文字列が無い場合は背景のみのBitmapとして返す
		if (null == message || 0 == message.length()) {
			return bitmap;
		}

		// ここから文字書き込み
		imgpaint.reset();
		imgpaint.setTextSize(17);
		imgpaint.setColor(Color.BLACK);
		imgpaint.setAntiAlias(true);
		// Uses the ipag.ttf font from the app's font directory when it exists; otherwise the
		// default typeface draws the text.
		File ipagFile = new File(StoragePaths.getFontDirPath() + "ipag.ttf");
		if(ipagFile.exists()) {
			imgpaint.setTypeface(Typeface.createFromFile(ipagFile));
		}

		final int maxLength = message.length();
		int offset_y = 67;
		int index_first = 0;
		// 幅178を超える手前で改行し、最大10行まで描画する
		while (index <= maxLength && lineCount < 10) {
			// Grows the candidate line one character at a time. Once it exceeds 178 px, everything
			// except the last added character is drawn, and that character starts the next line.
			// The index is not advanced on that pass, so the new line is measured again from its
			// first character.
			if (imgpaint.measureText(message.substring(index_first, index)) > 178) {
				int minus = index - 1;
				String drawTest = message.substring(index_first, minus);
				canvas.drawText(drawTest, (sideLength - imgpaint.measureText(drawTest)) / 2.0f, offset_y, imgpaint);
				offset_y = offset_y + 20;// line margin
				lineCount++;
				index_first = minus;
				continue;
			}
			index++;
		}

		// Draws whatever remains after the loop as the last line unless ten lines are already
		// drawn; text beyond the tenth line is dropped.
		if (lineCount < 10 && index_first < maxLength) {
			String drawTest = message.substring(index_first, maxLength);
			canvas.drawText(drawTest, (sideLength - imgpaint.measureText(drawTest)) / 2.0f, offset_y, imgpaint);
		}

		return bitmap;
	}

	/**
	 * リソース画像を枠に収まるよう縮小してデコードする
	 *
	 * @param isRecFlg 枠高さの正方形に合わせて拡大縮小する場合true
	 * @param res リソース
	 * @param resId リソースID
	 * @param frameW 枠の幅
	 * @param frameH 枠の高さ
	 * @return bitmap
	 */
	public static Bitmap getDecodeResource(final boolean isRecFlg, final Resources res, final int resId,
	        final int frameW, final int frameH) {

		BitmapFactory.Options opt = null;
		int src_w = 0;
		int src_h = 0;
		Bitmap ret = null;

		opt = new BitmapFactory.Options();
		opt.inScaled = false;

		// The first pass with inJustDecodeBounds reads only the image size, without allocating
		// pixels. inScaled false keeps that size in the file's own pixels rather than scaling it
		// to screen density.
		opt.inJustDecodeBounds = true;
		// リソースIdからビットマップの幅・高さを取得
		BitmapFactory.decodeResource(res, resId, opt);
		src_w = opt.outWidth; // 幅の取得
		src_h = opt.outHeight; // 高さの取得

		try {
			// An image already inside the frame is decoded at full size; otherwise a power-of-two
			// sample size is chosen. A 1000 × 800 image in a 300 × 300 frame has ratios 0.3 and
			// 0.375, the smaller 0.3 maps to sample size 4, and the decode gives 250 × 200.
			if (src_w <= frameW && src_h <= frameH) {

				opt = createOption(1);

			}
			else {
				float w_scale = (float)frameW / (float)src_w;
				float h_scale = (float)frameH / (float)(src_h);
				// ターゲットとなるサイズの縮小率の計算
				float scale = Math.min(w_scale, h_scale);
				// 縮小率に対して最適なinSampleSize値を計算
				int samp_size = computeSampleSize(scale);
				opt = createOption(samp_size);
			}

			ret = BitmapFactory.decodeResource(res, resId, opt);
			// With isRecFlg the result is then fitted to a square as high as the frame. The 250 ×
			// 200 bitmap in a 300 × 300 frame scales by 1.2 to 300 × 240, and an exact fit keeps
			// the decoded bitmap.
			if (isRecFlg) {
				final Bitmap resized = getResizedBitmap(ret, frameH, frameH);
				return resized != null ? resized : ret;
			}
			return ret;

		} catch (Exception e) {
			// Any decoded bitmap is recycled before the error is passed on, including
			// OutOfMemoryError, so its pixel memory is released early.
			if (ret != null) {
				ret.recycle();
			}
			throw e;
		} catch (OutOfMemoryError e) {
			if (ret != null) {
				ret.recycle();
			}
			throw e;
		}

	}

	/** バイト配列画像のサイズを取得し、枠に収まるよう縮小してデコードする */
	public static Bitmap decodeByteArrayBitmap(final boolean isRecFlg, final byte[] data, final int dataLength,
	        final int frameW, final int frameH) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inScaled = false;
		opt.inJustDecodeBounds = true;
		// A bounds-only decode of the first dataLength bytes supplies the source size;
		// decodeScaledByteArray then does the real decode.
		BitmapFactory.decodeByteArray(data, 0, dataLength, opt);
		return decodeScaledByteArray(isRecFlg, data, opt.outWidth, opt.outHeight, frameW, frameH);
	}

	/** 端末に応じたinPreferredConfigを設定する */
	public static void setPreferredConfig(final BitmapFactory.Options opt) {
		// Below API 26 decodes use RGB_565, two bytes per pixel with no alpha, which halves
		// memory; from API 26 ARGB_8888 is used.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			return;
		}
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
	}

	/** 端末に応じたConfigでビットマップを作成する */
	public static Bitmap createCompatBitmap(final int width, final int height) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		}
		return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	/** バイト配列画像を枠に収まるよう縮小してデコードする */
	public static Bitmap decodeScaledByteArray(final boolean isRecFlg, final byte[] data, final int src_w,
	        final int src_h, final int frameW, final int frameH) {
		Bitmap ret = null;
		try {
			// Chooses the sample size the same way as getDecodeResource, from the caller-supplied
			// source width and height, then decodes the whole array.
			BitmapFactory.Options opt = src_w <= frameW && src_h <= frameH ? createOption(1)
			        : createOption(computeSampleSize(Math.min((float)frameW / src_w, (float)frameH / src_h)));
			ret = BitmapFactory.decodeByteArray(data, 0, data.length, opt);
			if (isRecFlg) {
				final Bitmap resized = getResizedBitmap(ret, frameH, frameH);
				return resized != null ? resized : ret;
			}
			return ret;
		} catch (Exception e) {
			if (ret != null) {
				ret.recycle();
			}
			throw e;
		} catch (OutOfMemoryError e) {
			if (ret != null) {
				ret.recycle();
			}
			throw e;
		}
	}

	/** ビットマップをファイルに保存する(拡張子jpg/jpegはJPEG、その他はPNG) */
	public static boolean saveBitmap(final Bitmap bitmap, final String path) {
		if (bitmap == null || path == null || path.length() <= 0) {
			return false;
		}
		// The extension is the text after the last dot, compared without case. "a.JPG" and
		// "b.jpeg" become JPEG, while "c.webp" or a path without a dot becomes PNG.
		final int lastIndexOf = path.lastIndexOf(".");
		final String ext = lastIndexOf != -1 ? path.substring(lastIndexOf + 1) : null;
		Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
		if (ext != null && (ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg"))) {
			format = Bitmap.CompressFormat.JPEG;
		}
		FileOutputStream stream = null;
		try {
			final File file = new File(path);
			// Missing parent directories are created first. The result of mkdirs is not checked,
			// so a failure shows up as FileNotFoundException when the file is opened.
			final File parent = new File(file.getParent());
			if (!parent.exists()) {
				parent.mkdirs();
			}
			stream = new FileOutputStream(file);
			// Quality 100 gives the best JPEG quality; PNG is lossless and ignores the value.
			bitmap.compress(format, 100, stream);
		} catch (FileNotFoundException e) {
			// A file that cannot be opened returns false; any other throwable closes the stream
			// and is rethrown.
			e.printStackTrace();
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			return false;
		} catch (Throwable e) {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			throw e;
		}
		// Success is reported only if the final close also succeeds.
		try {
			stream.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 画像デコードするためのoption作成
	 *
	 * @param samp_size samp_size
	 * @return opt
	 */
	public static BitmapFactory.Options createOption(final int samp_size) {

		// Uses ARGB_8888 with density scaling off, so the decoded size is the file's size divided
		// by the sample size. A sample size of 4 keeps every fourth pixel in each direction, one
		// sixteenth of the pixels.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		opt.inScaled = false;
		opt.inJustDecodeBounds = false;
		opt.inSampleSize = samp_size;
		return opt;
	}

	/**
	 * 縮小率に対して最も近い2の冪乗のサンプルサイズを返す
	 *
	 * @param scale 縮小率
	 * @return inSampleSize値
	 */
	private static int computeSampleSize(float scale) {
		// Walks the powers of two and returns the one whose reciprocal is nearest the scale,
		// comparing each step with the previous one. For 0.3, the rates 1 and 0.5 are above it and
		// 0.25 is below; 0.3 is 0.05 from 0.25 but 0.2 from 0.5, so 4 is returned. A scale of 1 or
		// more returns 1, and an exact match such as 0.25 returns 4 at once.
		int sampleSize = 1;
		int prevSampleSize = 1;
		float prevRate = 1.0f;
		while (true) {
			final float rate = 1.0f / sampleSize;
			if (scale < rate) {
				prevSampleSize = sampleSize;
				prevRate = rate;
			}
			else if (scale == rate) {
				return sampleSize;
			}
			else if (scale > rate) {
				// 前後の候補のうち縮小率に近い方を選ぶ
				if (Math.abs(scale - prevRate) < Math.abs(scale - rate)) {
					return prevSampleSize;
				}
				return sampleSize;
			}
			sampleSize *= 2;
		}
	}

	/** TextViewをWRAP_CONTENTにし、マージンを拡大縮小する */
	public static void resizeTextViewLayout(final TextView view, final float scale) {
		// The layout params must be LinearLayout.LayoutParams or the cast throws
		// ClassCastException. Width and height switch to wrap content, and each margin is
		// multiplied and truncated, so a 15 px margin at scale 1.5 becomes 22.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)view.getLayoutParams();
		view.getTextSize();
		layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		layoutParams.setMargins((int)(layoutParams.leftMargin * scale), (int)(layoutParams.topMargin * scale),
				(int)(layoutParams.rightMargin * scale), (int)(layoutParams.bottomMargin * scale));
		view.setLayoutParams(layoutParams);
	}

	/** Viewのサイズとマージンを拡大縮小する */
	public static void resizeViewLayout(final View view, final float scale) {
		// Width, height and margins are all multiplied and truncated. A 100 × 40 view with 10 px
		// margins at scale 0.75 becomes 75 × 30 with 7 px margins.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)view.getLayoutParams();
		layoutParams.width = (int)(layoutParams.width * scale);
		layoutParams.height = (int)(layoutParams.height * scale);
		layoutParams.setMargins((int)(layoutParams.leftMargin * scale), (int)(layoutParams.topMargin * scale),
				(int)(layoutParams.rightMargin * scale), (int)(layoutParams.bottomMargin * scale));
		view.setLayoutParams(layoutParams);
	}

	/** リストを区切り文字で連結する */
	public static String joinStrings(final ArrayList<String> list, final String separator) {
		// The separator goes only between items, so ["a", "b", "c"] with "," gives "a,b,c". A null
		// or empty list gives an empty string, and a null item appears as "null".
		StringBuffer buffer = new StringBuffer();
		if (list != null) {
			int i = 1;
			if (list.size() >= 1) {
				buffer.append(list.get(0));
				for (; i < list.size(); i++) {
					buffer.append(separator);
					buffer.append(list.get(i));
				}
			}
		}
		return buffer.toString();
	}

    /**
     * GC要求メソッド
     */
    public static void requestGc() {
        // System.gc is only a hint; the runtime may collect later or not at all.
        System.gc();
    }

}
