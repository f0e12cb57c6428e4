/*
 * Static helpers for the book reader. They check the open content's type and MIME type, format and
 * parse Tokyo-time dates, build a share chooser and store-search links, keep two flags in shared
 * preferences, and run scrap-book bookmark database maintenance through the native scrap module.
 * The scrap checks share process-wide static state: pendingFlags holds the steps still to run
 * (table check, table creation, bookmark fix), doneFlags records what was done, and valueInfo is
 * the fix step's out value. resetState must run first, since it creates valueInfo.
 * checkScrapDbBeforeOpen and checkScrapDbAfterOpen2 then clear each step's bit as they reach it,
 * always in the order check, create, fix. getErrorInfo turns their results into per-content-type
 * error codes.
 */
package jp.co.welrirel.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.alvelio.app.BookProperty;
import com.alvelio.app.BookPropertyUtil;
import com.alvelio.app.BookmarkProperty;
import com.alvelio.doly.bookreader.views.BrowserLauncher;
import com.alvelio.doly.bookreader.views.ViewerContract;
import com.alvelio.menu.view.DragThumbListAdapter;

import app.endpoint.EndpointConfig;
import jp.co.welrirel.bsfw.cmc.manager.CmcManagerLoader;
import jp.co.welrirel.bsfw.cmc.provider.ProviderUtils;
import jp.co.welrirel.util.logger.AppLogger;
import jp.co.welrirel.xmdf.xmdfng.ContentsManager;
import jp.co.welrirel.xmdf.xmdfng.util.UiDialogs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import jp.co.welrirel.android.xmdf.BookView;
import jp.co.welrirel.android.xmdf.depend.progressive.ProgressiveDLManager;
import jp.co.welrirel.android.xmdf.scrap.AddScrapPageDetailInfo;
import jp.co.welrirel.android.xmdf.scrap.BookmarkForScrapArrange;
import jp.co.welrirel.android.xmdf.scrap.ScrapBookModuleManager;
import jp.co.welrirel.android.xmdf.scrap.ValueInfo;

/**
 * Every member is static, so the scrap-check flags below are shared by all callers in the process,
 * not kept per book.
 */
public class EBookUtil {
	private static final String LOG_TAG = "EBookUtil";

	public static final String TZ_TOKYO = "Asia/Tokyo";
	public static final String TZ_GMT = "Etc/GMT";
	public static final String DATE_TIME_SLASH_FORMAT = "yyyy/MM/dd HH:mm:ss";
	public static final String DATE_TIME_DASH_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final String DATE_SLASH_FORMAT = "yyyy/MM/dd";

	/**
	 * Outcomes of the two scrap DB check methods. DAMAGE_* come from the damage check,
	 * CREATE_TBL_FAILED from table creation, FIX_* and PROCESSCOUNT_OVERFLOW from the bookmark
	 * fix, and AUTOBOOKMARK_* from adding a missing auto bookmark. NO_DB is produced only by
	 * checkScrapDbAfterOpen2. getErrorInfo maps these values to error codes.
	 */
	public enum ScrapCheckResult {
		NO_ERROR,
		SET_SI_ERROR,
		DAMAGE_DELETE_DB,
		DAMAGE_DISK_FULL_ERROR,
		DAMAGE_FATAL_ERROR,
		NO_DB,
		CREATE_TBL_FAILED,
		FIX_CONVERT,
		FIX_CONVERT_AND_DELETE_BOOKMARK,
		FIX_DISK_FULL_ERROR,
		FIX_FATAL_ERROR,
		AUTOBOOKMARK_DISK_FULL_ERROR,
		AUTOBOOKMARK_FATAL_ERROR,
		PROCESSCOUNT_OVERFLOW
	}

	/**
	 * スクラップDB空きチェック
	 */
	public enum ScrapStatus {
		/**
		 * Both status checks also return this when the open content is not a scrap book, because
		 * they skip all work in that case.
		 */
		NO_ERROR,
		/** 追加するブックマークが大きすぎる */
		SIZE_ERROR,
		/** 退避情報復旧エラー */
		RESTORE_ERROR,
		/** API使用エラー */
		API_ERROR,
	}

	/**
	 * 会員情報表示可能フラグ取得用SharedPreferences用key
	 */
	private static final String PREFS_NAME = "DeskUtil";
	/**
	 * Both flags live in the private preferences file named PREFS_NAME, and their setters write
	 * with commit, so the value is on disk when the setter returns.
	 */
	private static final String PREF_HIDE_LOGIN = "nextHideLoginFlag";
	
	/**
	 * フォントファイル非表示フラグ用key
	 */
	private static final String PREF_HIDE_FONT_FILE = "nextHideFontFileFlag";
	
	public static final String DESK_WALLPAPER_KEY = "desk_wallpaper";
	public static final String WALLPAPER_INDEX_KEY = "wallpaper_index";

	private static final String BROWSER_PACKAGE = "com.android.browser";
	private static final String BROWSER_ACTIVITY_CLASS =
			BROWSER_PACKAGE + ".BrowserActivity";

	/**
	 * getFileTypeLabel maps these MIME types to the labels below. Both dictionary variants count
	 * as XMDF, and the ZBK type counts as text.
	 */
	public static final String MIME_XMDF = "application/x-sharp-xmdf";
	public static final String MIME_XMDF_DICT = "application/x-sharp-xmdf-dict";
	public static final String MIME_NEO_XMDF = "application/x-sharp-neo-xmdf";
	public static final String MIME_NEO_XMDF_DICT =
			"application/x-sharp-neo-xmdf-dict";
	public static final String MIME_TEXT_PLAIN = "text/plain";
	public static final String MIME_ZBK = "application/x-zaurus-zbk";
	public static final String MIME_PDF = "application/pdf";
	public static final String MIME_DOTBOOK = "application/x-sharp-dotbook";
	public static final String CODE_90200 = "90200";
	public static final String CODE_90201 = "90201";
	public static final String CODE_90202 = "90202";
	public static final String CODE_90203 = "90203";
	public static final String CODE_90204 = "90204";
	public static final String CODE_90205 = "90205";
	public static final String CODE_90206 = "90206";
	public static final String CODE_90207 = "90207";

	public static final String CODE_90208 = "90208";
	public static final String CODE_90209 = "90209";
	public static final String CODE_90210 = "90210";
	public static final String CODE_90211 = "90211";
	public static final String CODE_90212 = "90212";
	public static final String CODE_90213 = "90213";
	public static final String CODE_90214 = "90214";
	public static final String CODE_90215 = "90215";
	public static final String CODE_90216 = "90216";
	public static final String CODE_90217 = "90217";
	public static final String CODE_90218 = "90218";
	public static final String CODE_90219 = "90219";
	public static final String CODE_90220 = "90220";
	public static final String CODE_90221 = "90221";
	public static final String CODE_90222 = "90222";
	public static final String CODE_90223 = "90223";
	public static final String CODE_90224 = "90224";
	public static final String CODE_90225 = "90225";
	public static final String CODE_90226 = "90226";
	public static final String CODE_90227 = "90227";
	public static final String CODE_90228 = "90228";
	public static final String CODE_90229 = "90229";
	public static final String CODE_90230 = "90230";
	
	public static final String CODE_90300 = "90300";
	public static final String CODE_90301 = "90301";

	public static final String LABEL_TXT = "TXT";
	public static final String LABEL_XMDF = "XMDF";
	public static final String LABEL_PDF = "PDF";
	public static final String EXT_BOOK = ".book";

	/**
	 * Return values of toTypeCode. KIND_ONE and KIND_TWO are the two results of toSimpleType.
	 */
	public static final int TYPE_ONE = 1;
	public static final int TYPE_TWO = 2;
	public static final int TYPE_THREE = 3;

	public static final int KIND_ONE = 1;
	public static final int KIND_TWO = 2;

	private static final String STORE_APP_URL_PREFIX = "jump://storeapp?url=";
	private static final String STORE_TOP_PATH = "gate/top?mode=gpapp";

	private static final float BASE_SIZE = 600.0F;
	private static float scale;
	/**
	 * Sentinel in shareText meaning no target with a unique package has been found yet.
	 */
	private static final int INDEX_NONE = -1;
	private static boolean flagEnabled;

	/**
	 * Purchase is refused for a null context, a null or empty store type, any of the four listed
	 * store types, and open content of type 8, 9 or 10. Every other combination allows it. For
	 * example, a store type not in the list with content type 1 returns true.
	 */
	public static boolean isPurchaseAllowed(Context context,
			                                String contentsStoreType) {
		if (context == null) {
			return false;
		}
		if (contentsStoreType == null) {
			return false;
		}
		if (contentsStoreType.equals("")) {
			return false;
		}
		if (contentsStoreType.equals("MANUAL") ||
				contentsStoreType.equals("MX_MEIKYO_JP") ||
				contentsStoreType.equals("MX_GENIUS_EJ") ||
				contentsStoreType.equals("MX_GENIUS_JE")) {
			return false;
		}

		int type = ContentsManager.getInstance().getContentType();
		if (type == 8 || type == 10 || type == 9) {
			return false;
		}

		return true;
 	}

	/**
	 * Applies the same content-type test as the end of isPurchaseAllowed: types 8, 9 and 10 give
	 * false and all others give true.
	 */
	public static boolean isNormalDevice() {
		int type = ContentsManager.getInstance().getContentType();
		if (type == 8 || type == 9 || type == 10) {
			return false;
		}
		return true;
	}

	/* スクラップブックかどうかの判定 */
	public static boolean isScrapBook() {
		// getMimeType's result is compared without a null check, so ContentsManager must already
		// hold a MIME type. A null value would throw NullPointerException here.
		String strMimeType = ContentsManager.getInstance().getMimeType();
		if (strMimeType.equals("application/x-sharp-neo-xmdf-scrap")) {
			return true;
		} else {
			return false;
		}
	}

	public static String getResourceString(Context context) {
		return context.getString(R.string.msg_last_page);
	}

	private static boolean shouldSkipResolve(Context context,
			ResolveInfo resolveInfo) {
		return false;
	}

	/**
	 * Reads the static valueInfo, which exists only after resetState has run.
	 */
	public static int getValueInt() {
		return valueInfo.getValInt();
	}

	/**
	 * The closed range -48..-41 counts as a scrap DB error. For example, -48 (the disk-full code
	 * tested in the checks below) gives true, while -40 and -19 give false.
	 */
	public static boolean isScrapDbError(int error) {
		boolean ret = false;
		if (-48 <= error && error <= -41) {
			ret = true;
		}
		return ret;
	}
	
	/**
	 * A new SimpleDateFormat is built on each call, so no formatter instance is shared between
	 * callers. The output is always in Asia/Tokyo time, whatever the device zone. For example, an
	 * instant at 00:00 UTC formats as 09:00 with DATE_TIME_SLASH_FORMAT.
	 */
	public static String formatDateJst(final Date date, final String format) {
		final SimpleDateFormat sdf = new SimpleDateFormat(format);
		final TimeZone timeZone = TimeZone.getTimeZone(EBookUtil.TZ_TOKYO);
		sdf.setTimeZone(timeZone);
		return sdf.format(date);
	}

	/* JSTの日時文字列を指定フォーマットで解析する。失敗時はnull */
	public static Date parseJstDate(String date, String format) {
		// The text is read as Tokyo wall time, so a day string in DATE_SLASH_FORMAT becomes
		// midnight JST, which is 15:00 UTC of the previous day. Only ParseException is caught; a
		// null or malformed pattern still throws. Callers must check for the null result.
		try {
			DateFormat dateFormat = new SimpleDateFormat(format);
			dateFormat.setTimeZone(TimeZone.getTimeZone(EBookUtil.TZ_TOKYO));
			return dateFormat.parse(date);
		} catch (ParseException e) {
			AppLogger.error(LOG_TAG, "cnvStringJSTDateToDateJST phase:", date + " format:" + format);
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Only the frame lines are joined, each followed by a newline. The throwable's message and
	 * causes are not included, and an empty trace gives an empty result.
	 */
	public static String getStackTraceString(Throwable throwable) {
		StringBuilder builder = new StringBuilder();
		StackTraceElement[] stackTrace = throwable.getStackTrace();
		for (StackTraceElement element : stackTrace) {
			builder.append(element.toString());
			builder.append("\n");
		}
		return builder.toString();
	}

	/* 分割されたアセットファイルを1つのファイルに結合する */
	private static boolean combineAssetFiles(AssetManager assetManager, String filePath, String rootPath) {

		boolean ret = false;
		byte[] buffer = new byte[1048576];
        int read = 0;
        long total = 0;
        InputStream is = null;
        RandomAccessFile raf = null;

        try {
        	String namePath = filePath.substring(0, filePath.length() - 4);

        	String[] files = assetManager.list(namePath);

        	int maxvolume = files.length;
        	long femaxsize = 0;

        	raf = new RandomAccessFile(rootPath + "/" + filePath, "rw");

        	for (int volume = 0; volume < maxvolume; volume++) {
        		raf.seek(femaxsize);
        		is = assetManager.open(namePath + "/" + files[volume]);
        		total = 0;
        		while ((read = is.read(buffer)) > 0) {
        			raf.write(buffer, 0, read);
        			total += read;
                }
	            is.close();
	            femaxsize += total;
        	}

        	raf.close();
        	ret = true;
        } catch (Exception e) {
        	AppLogger.errorWithThrowable("combFile",e, "Exception");
        	try {
        	if (raf != null) {
        		raf.close();
        	}

        	if (is != null) {
        		is.close();
        	}
        	} catch (IOException e2) {
            	AppLogger.errorWithThrowable("combFile",e, "IOException");
        	}
        }
        return ret;
	}

	public static void shareText(Context context, String facebookText, String otherText) {
		// The shared text is facebookText, a newline, then otherText, using whichever parts are
		// non-null. For example, "A" and "B" give "A\nB", null and "B" give "B", and two nulls
		// leave text null so no EXTRA_TEXT is attached.
		String text = null;
		String fbText = facebookText;
		if (fbText != null) {
			text = fbText;
		}
		if (otherText != null) {
			if (text != null) {
				text += "\n";
			}
			if (text == null) {
				text = otherText;
			} else {
				text += otherText;
			}
		}

		// This intent is used to find every share target and serves as the template cloned once
		// per target below.
		final Intent baseshareIntent = new Intent();
		baseshareIntent.setAction(Intent.ACTION_SEND);
		baseshareIntent.setType("text/plain");
		baseshareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		final PackageManager pm = context.getPackageManager();
		List<ResolveInfo> lract = pm.queryIntentActivities(baseshareIntent,0);
		// With no share target there is no main intent to pick, and intentList.get(0) below would
		// throw on an empty list.
		if( lract.isEmpty()){
			return ;
		}

		// 同じパッケージのアクティビティが複数ある場合はクラス名で指定する
		final int size = lract.size();
		// mJpFlag[i] becomes true when target i shares its package with at least one other target.
		// For example, packages [a, b, a] give flags [true, false, true], so both "a" entries are
		// later addressed by class name.
		final boolean[] mJpFlag = new boolean[size];
		for (int cnt = 0; cnt < size; cnt++) {
			mJpFlag[cnt] = false;
		}
		for (int cnt = 0; cnt < size; cnt++) {
			final String pkgname = lract.get(cnt).activityInfo.packageName;
			// An entry that is already flagged had all its same-package partners flagged when the
			// first of them was scanned, so scanning it again would add nothing.
			if (mJpFlag[cnt]) {
				continue;
			}
			for (int index = cnt + 1; index < size; index++) {
				if (pkgname.equals(lract.get(index).activityInfo.packageName)) {
					mJpFlag[cnt] = true;
					mJpFlag[index] = true;
				}
			}
		}

		List<Intent> intentList = new ArrayList<Intent>();
		List<LabeledIntent> labeledIntentList = new ArrayList<LabeledIntent>();

		int defaultIndex = INDEX_NONE;
		int count = 0;
		for (ResolveInfo res : lract) {
			// The first target with a unique package becomes the chooser's main intent. For flags
			// [true, false, true] that is index 1.
			if (defaultIndex == INDEX_NONE && !mJpFlag[count]) {
				defaultIndex = count;
			}

			// Each target gets two clones. intent can become the chooser's main intent and is
			// narrowed by package or class. labelIntent is always pinned to the exact activity and
			// goes into the extra choices.
			Intent intent = (Intent)baseshareIntent.clone();
			Intent labelIntent = (Intent)baseshareIntent.clone();

			String packageName = res.activityInfo.packageName;
			String packageNameLower = packageName.toLowerCase();
			// The package matched here receives only otherText, without facebookText. If otherText
			// is null its intent carries no text at all.
			if (packageNameLower.equals("com.facebook.katana")) {	// facebook
				if (otherText != null) {
					intent.putExtra(Intent.EXTRA_TEXT, otherText);
					labelIntent.putExtra(Intent.EXTRA_TEXT, otherText);
				}
			} else {
				if (text != null) {
					intent.putExtra(Intent.EXTRA_TEXT, text);
					labelIntent.putExtra(Intent.EXTRA_TEXT, text);
				}
			}
			if(mJpFlag[count]) {
				intent.setClassName(res.activityInfo.packageName, res.activityInfo.name);
			} else {
				intent.setPackage(res.activityInfo.packageName);
			}
			intentList.add(intent);

			labelIntent.setClassName(res.activityInfo.packageName, res.activityInfo.name);
			LabeledIntent li = new LabeledIntent(labelIntent, res.activityInfo.packageName, res.loadLabel(pm), res.icon);
			labeledIntentList.add(li);
			count++;
		}
		// When every package is duplicated, index 0 is used; its intent was pinned by class name
		// above.
		defaultIndex = (defaultIndex == INDEX_NONE) ? 0 : defaultIndex;
		Intent mainIntent = intentList.get(defaultIndex);
		String title = context.getString(R.string.share_intent_file_choose);
		Intent shareIntent = Intent.createChooser(mainIntent, title);
		// Both lists gained exactly one entry per target, so their indexes line up. Removing the
		// main target's labeled entry keeps the chooser from listing that target twice.
		labeledIntentList.remove(defaultIndex);
		shareIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, labeledIntentList.toArray(new Parcelable[]{}));

		// FLAG_ACTIVITY_NEW_TASK lets the chooser start from a context that is not an Activity.
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(shareIntent);
	}

	/**
	 * Negative hour values move the time back. The input Date is left unchanged because the result
	 * comes from a separate Calendar.
	 */
	public static Date addHours(Date date, int hour) {
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.HOUR_OF_DAY, hour);
		final Date afterDate = calendar.getTime();
		return afterDate;
	}

	/**
	 * Build.MODEL must match an entry of the check_model array exactly, case included. The loop
	 * stops at the first match.
	 */
	public static boolean isModelInList(Context context) {
		boolean targetRet = false;
		String targetModel = "";
		try {
			targetModel = Build.MODEL;
			AppLogger.verbose("INIT", "model:" + targetModel);
		} catch (SecurityException e) {
			AppLogger.errorWithThrowable("checkModelInfo", e, "a error heppen when get the mobile phone model");
		}
		String[] modelList = context.getResources().getStringArray(R.array.check_model);
		if (modelList != null) {
			for (int modelNum = 0; modelNum < modelList.length; modelNum++) {
				if (targetModel.equals(modelList[modelNum])) {
					targetRet = true;
					break;
				}
			}
		}
		return targetRet;
	}

	/**
	 * A store link (jump://storeapp?url=...) opens its url in the browser, as the shelf opens
	 * external pages; BrowserLauncher tells when no browser can open it.
	 */
	public static void handleSearchResult(final Context context, Handler handler, String bookId) {
		// Only the url query parameter of bookId is used. Uri.getQueryParameter decodes it, and a
		// bookId without that parameter yields null. The launch is posted to the handler's thread,
		// and context must be an Activity for the cast to succeed.
		final String url = Uri.parse(bookId).getQueryParameter("url");
		handler.post(new Runnable() {
			@Override
			public void run() {
				new BrowserLauncher(ViewerContract.MessageCode.BROWSER_NOT_FOUND).openUrl((Activity) context, url, null);
			}
		});
	}

	public static void sendSearchSeriesIntent(final Context context, String bookTitle) {

		EndpointConfig.getLogHostFor(context);
		
		// Without contents info the search is skipped. Otherwise the store is searched by the
		// current author alone, because an empty book name is passed.
		if(ContentsManager.getInstance().getContentsInfo() == null) {
			Log.e("sendSearchSeriesIntent", "コンテンツIDが不正です: " + bookTitle);
			return;
		}
		
		openStoreSearch(context, "", ContentsManager.getInstance().getAuthor());
	}

	/**
	 * The book name wins over the author: when both are set only sw=<name> is sent. When neither
	 * is set, an error toast is shown and nothing is started.
	 */
	public static void openStoreSearch(Context context, String bookName, String author) {
		String host = EndpointConfig.getLogHostFor(context);
		int nameFlg = 0;
		int authorFlg = 0;
		if (bookName != null && !bookName.equals("")) {
			nameFlg = 1;
		}
		if (author != null && !author.equals("")) {
			authorFlg = 1;
		}
		
		String url = "jump://storeapp?url=http://" + host + "/device/book/search/result?";
		if (nameFlg == 1) {
			// '&' becomes %26 before Uri.encode, which encodes the '%' again. For example, "A&B"
			// becomes "A%26B" and then "A%2526B", so one round of decoding the jump URI still
			// leaves %26 inside the inner search URL.
			String replace = Uri.encode(bookName.replace("&", "%26"));
			String parameter = url +  "sw=" + replace;
			url = parameter;
		} else if (authorFlg == 1) {
			// Commas are turned into spaces before encoding, so the author "X,Y" is sent as
			// "X%20Y". The toast is shown only on this author path.
			String replace = Uri.encode(author.replace(",", " ").replace("&", "%26"));
			String parameter = url + "sw=" + replace;
			url = parameter;
			UiDialogs.showToast(context, R.string.msg_onsa_search);
		} else {
			UiDialogs.showToast(context, R.string.msg_store_search_error);
			return;
		}

		// res=false is appended with an already-encoded '&', so it stays inside the inner store
		// URL instead of becoming a separate parameter of the jump URI.
		String newUrl = url + "%26res=false";
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.parse(newUrl));
		context.startActivity(intent);
	}

	public static void handleShareUri(final Context context, Handler handler, Uri uri) {
	}

	public static void handleSetup(final Context context, Handler handler) {
	}

	public static void setPendingFlag(boolean flag) {
		pendingFlag = flag;
	}

	/**
	 * Keeps the first num UTF-16 chars and shows an empty text for a null book. num must not be
	 * negative, because a non-null book is then always longer and substring would throw.
	 */
	public static void truncateText(TextView textView, String book, int num) {
		String truncateBook = "";
		if (book != null) {
			if (book.length() > num) {
				truncateBook = book.substring(0, num);
			} else {
				truncateBook = book;
			}
		}
		textView.setText(truncateBook);
	}

	/**
	 * Written under PREFS_NAME next to the login flag and read back by isHideFontFile. commit
	 * blocks until the write completes.
	 */
	public static void setHideFontFileFlag(Context aContext, boolean bol){
		final SharedPreferences preferences = aContext.getSharedPreferences(
				PREFS_NAME, aContext.MODE_PRIVATE);
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(PREF_HIDE_FONT_FILE, bol);
		editor.commit();	
	}
	
	public static void setHideLoginFlag(Context aContext, boolean bol) {
		final SharedPreferences preferences = aContext.getSharedPreferences(
				PREFS_NAME, aContext.MODE_PRIVATE);
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(PREF_HIDE_LOGIN, bol);
		editor.commit();
	}

	/**
	 * Holds a page range and selection state that are fixed at construction, plus two lists that
	 * stay null until their setters are called. The setters store the list references they are
	 * given.
	 */
	public static class ScrapPageState {

		private int count;

		private int firstIndex;

		private int lastIndex;

		private boolean selected;

		private boolean enabled;

		private List<AddScrapPageDetailInfo> scrapPages = null;

		private ArrayList<DragThumbListAdapter.ThumbRef> menuItems = null;

		public ScrapPageState(int first, int last, int count, boolean selected, boolean enabled) {
			this.firstIndex = first;
			this.lastIndex = last;
			this.count = count;
			this.selected = selected;
			this.enabled = enabled;
		}

		public int getCount() {
			return count;
		}

		public int getFirstIndex() {
			return firstIndex;
		}

		public List<AddScrapPageDetailInfo> getScrapPages() {
			return scrapPages;
		}

		public int getLastIndex() {
			return lastIndex;
		}

		public ArrayList<DragThumbListAdapter.ThumbRef> getMenuItems() {
			return menuItems;
		}

		public boolean isSelected() {
			return selected;
		}

		public boolean isEnabled() {
			return enabled;
		}

		public void setScrapPages(List<AddScrapPageDetailInfo> scrapPages) {
			this.scrapPages = scrapPages;
		}

		public void setMenuItems(ArrayList<DragThumbListAdapter.ThumbRef> menuItems) {
			this.menuItems = menuItems;
		}
	}

	/**
	 * Built only by getErrorInfo, which pairs a numeric code with an optional message fragment
	 * (null for most codes) and always sets enabled to true.
	 */
	public static class ErrorInfo {

		private int code;

		private String message;

		private boolean enabled;

		public ErrorInfo(int code, String message, boolean enabled) {
			this.code = code;
			this.message = message;
			this.enabled = enabled;
		}

		public int getCode() {
			return code;
		}

		public String getMessage() {
			return message;
		}

		public boolean isEnabled() {
			return enabled;
		}
	}

	/**
	 * Both native setups receive the same context, resolver and application info. Their return
	 * codes are merged with bitwise OR, so 0 means both returned 0, while, for example, 1 | 2 = 3
	 * cannot be traced back to either call. synchronized on the class stops two callers from
	 * running the setups at the same time.
	 */
	public static synchronized int initNative(Context context) {
		AppLogger.logDebug("JNI");
		int value = 0;
		int idValue = BookView.JNI_setSI(context, context.getContentResolver(), context.getApplicationInfo());
		int cmcValue = CmcManagerLoader.setSI(context, context.getContentResolver(), context.getApplicationInfo());
		value = idValue | cmcValue;

		return value;
	}
	
	private static String getSystemProperty(String key) {
		String value = "";

		try {
			// フレームワーク隠蔽APIはReflection経由でアクセス
			Class<?> clazz = Class.forName("android.os.SystemProperties");
			Method method = clazz.getMethod("get", new Class[] {String.class});
			value = (String)method.invoke(clazz, new Object[] {key});
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return value;
	}

	/**
	 * Non-scrap content returns 0 without touching the DB. The module works on the folder that
	 * holds the book file and takes a list with its size, so the single item is wrapped in a
	 * one-element list. A non-zero return is logged and passed back unchanged.
	 */
	public static int updateScrapBookmark(final String bookPath, final String scrapDbPath, BookmarkProperty bookmarkItem) {
		if (!isScrapBook()) {
			return 0;
		}
		File file = new File(bookPath);
		String tempDir = file.getParent();
		ArrayList<BookmarkProperty> bookmarkList = new ArrayList<BookmarkProperty>();
		bookmarkList.add(new BookmarkProperty(bookmarkItem));
		int ret = ScrapBookModuleManager.updateBookmarkData(tempDir, scrapDbPath, bookmarkList.size(), bookmarkList);
		if (ret != 0) {
			AppLogger.logError("[EBookUtil]updateBookmarkData failed. error:" + ret);
		}
		return ret;
	}

	/**
	 * Unlike updateScrapBookmark, no isScrapBook check is made, so the add is attempted for any
	 * content.
	 */
	public static int addScrapBookmark(final String bookPath, final String scrapDbPath, BookmarkProperty bookmarkItem) {

		File file = new File(bookPath);
		String tempDir = file.getParent();
		ArrayList<BookmarkProperty> bookmarkList = new ArrayList<BookmarkProperty>();
		bookmarkList.add(new BookmarkProperty(bookmarkItem));
		int ret = ScrapBookModuleManager.addBookmarkData(tempDir, scrapDbPath, bookmarkList.size(), bookmarkList);
		if (ret != 0) {
			AppLogger.logError("[EBookUtil]addBookmarkData failed. error:" + ret);
		}
		return ret;
	}

	/**
	 * Order matters. The size check for count more bookmarks runs first: a negative result means
	 * API_ERROR and 0 means too large. Only then is the DB status read: negative means API_ERROR
	 * and 2 means RESTORE_ERROR. For example, a size result of 1 with status 0 gives NO_ERROR.
	 */
	public static ScrapStatus checkAddBookmarkStatus(final String bookPath, final String scrapDbPath, int count) {
		if (!isScrapBook()) {
			return ScrapStatus.NO_ERROR;
		}

		File file = new File(bookPath);
		String tempDir = file.getParent();
		int status;
		status = ScrapBookModuleManager.checkAddBookmarkDataSize(tempDir, count);
		if (status < 0) {
			return ScrapStatus.API_ERROR;
		}
		if (status == 0) {
			return ScrapStatus.SIZE_ERROR;
		}
		status = ProgressiveDLManager.getScrapbookCurrentStatus(scrapDbPath);
		if (status < 0) {
			return ScrapStatus.API_ERROR;
		}
		if (status == 2) {
			return ScrapStatus.RESTORE_ERROR;
		}

		return ScrapStatus.NO_ERROR;
	}

	/**
	 * Runs only the status half of checkAddBookmarkStatus, with the same mapping: negative gives
	 * API_ERROR, 2 gives RESTORE_ERROR, and anything else gives NO_ERROR.
	 */
	public static ScrapStatus checkScrapStatus(final String bookPath, final String scrapDbPath) {
		if (!isScrapBook()) {
			return ScrapStatus.NO_ERROR;
		}

		File file = new File(bookPath);
		String tempDir = file.getParent();
		int status;

		status = ProgressiveDLManager.getScrapbookCurrentStatus(scrapDbPath);
		if (status < 0) {
			return ScrapStatus.API_ERROR;
		}
		if (status == 2) {
			return ScrapStatus.RESTORE_ERROR;
		}

		return ScrapStatus.NO_ERROR;
	}

	/* スクラップフラグ（pendingFlags / doneFlags で利用） */
	public static int FLAG_ALL = 0;		// 全チェック項目
	/* 未実行フラグ */
	public static int FLAG_CHECK_TBL = 1;	// テーブルチェック
	/**
	 * Each step bit is a distinct power of two, so pendingFlags can hold any mix of steps. For
	 * example, 1 | 4 = 5 runs the table check and the fix but not unconditional creation.
	 */
	public static int FLAG_CREATE_TBL = 2;	// テーブル作成
	public static int FLAG_FIX_BOOKMARK = 4;// ブックマーク整合性チェック


	/**
	 * Chained assignment run once when the class loads: FLAG_ALL becomes 1 | 2 | 4 = 7 and
	 * pendingFlags starts at 7, so every check is pending until resetState or resetFlags
	 * replaces it.
	 */
	private static int pendingFlags = FLAG_ALL = FLAG_CHECK_TBL | FLAG_CREATE_TBL | FLAG_FIX_BOOKMARK;

	/* 実行済みフラグ */
	private static int doneFlags = 0;
	/**
	 * doneFlags bits. Their combination decides whether FIX_CONVERT results are returned:
	 * TBL_CREATED must be set and DAMAGE_DELETE must not be.
	 */
	private static int FLAG_DAMAGE_DELETE = 1;	// ブックマークファイル損傷チェックでDB削除したもの
	private static int FLAG_TBL_CREATED = 2;	// テーブル作成したもの

	/**
	 * Out value for fixBookmarkData and the source of getValueInt. It is created only by
	 * resetState.
	 */
	private static ValueInfo valueInfo;

	/**
	 * Starts a new check cycle. flags selects the steps to run (FLAG_ALL for all three), doneFlags
	 * is cleared, and a fresh ValueInfo(0) replaces the previous one.
	 */
	public static void resetState(int flags, int reserved) {
		pendingFlags = flags;
		doneFlags = 0;
		valueInfo = new ValueInfo(0);
	}

	/**
	 * Marks every step as finished, so both check methods return NO_ERROR immediately until
	 * resetState is called. valueInfo is left as it is.
	 */
	public static void resetFlags() {
		pendingFlags = 0;
		doneFlags = 0;
	}

	public static int getPendingFlags() {
		return pendingFlags;
	}

	public static ScrapCheckResult checkScrapDbBeforeOpen(final Context context, final String bookPath, final String scrapDbPath) {
		ScrapCheckResult result = ScrapCheckResult.NO_ERROR;
		
		// すべてのチェックが完了
		if(pendingFlags == 0) {
			return result;
		}
		
		// コンテンツファイルからコンテンツフォルダを特定
		File file = new File(bookPath);
		final String tmpDir = file.getParent();

		if((pendingFlags & FLAG_CHECK_TBL)  == FLAG_CHECK_TBL) {
	    	int ret;
	    	ValueInfo info;
			// The bit is cleared before the call, so a failing check is not retried by a later
			// call in the same cycle.
			pendingFlags &= ~FLAG_CHECK_TBL;

			AppLogger.logDebug("[EBookUtil]checkScrapDbBeforeOpen START ----------");
			// ブックマークテーブル存在チェック
			AppLogger.logDebug("[EBookUtil]CheckScrapDbBeforeOpen isExistTblBookmark");
			ret = ScrapBookModuleManager.isExistTblBookmark(tmpDir, scrapDbPath);

			// テーブルが存在すれば 1
			// テーブルがなければ 0
			// エラーの場合はエラーコード
			if(ret == 1 || ret < 0) {
				if(ret < 0) {
					AppLogger.logError("[EBookUtil]CheckScrapDbBeforeOpen isExistTblBookmark failed. error:" + ret);
				}

				// 破損チェック
				info = new ValueInfo();
				AppLogger.logDebug("[EBookUtil]CheckScrapDbBeforeOpen checkDamageTblBookmark");
				ret = ScrapBookModuleManager.checkDamageTblBookmark(tmpDir, scrapDbPath, info);
				if(ret != 0) {
					AppLogger.logError("[EBookUtil]CheckScrapDbBeforeOpen checkDamageTblBookmark failed. error:" + ret);
					// ブックマークファイル損傷判定
					if(info.isValBool()) {
						// After this return, CREATE and FIX are still pending. A following call
						// recreates and fixes the table, but because DAMAGE_DELETE is now recorded
						// it then returns NO_ERROR rather than a FIX_CONVERT result.
						doneFlags |= FLAG_DAMAGE_DELETE;
						result = ScrapCheckResult.DAMAGE_DELETE_DB;
					}
					else {
						// -48: ディスク容量不足
						if(ret == -48) {
							result = ScrapCheckResult.DAMAGE_DISK_FULL_ERROR;
						}
						else {
							result = ScrapCheckResult.DAMAGE_FATAL_ERROR;
						}
					}
					// 以降の処理は行わない
					return result;
				}
				else {
					// An existing table that passes the damage check needs no creation, so only
					// the fix step remains.
					pendingFlags &= ~FLAG_CREATE_TBL;
				}
			}
		}

		// Runs when the table was found missing or when the check step was not requested in this
		// cycle.
		if((pendingFlags & FLAG_CREATE_TBL) == FLAG_CREATE_TBL) {
			pendingFlags &= ~FLAG_CREATE_TBL;

			// テーブル作成
			BookPropertyUtil.init();
			ArrayList<BookmarkProperty> bookmarkItemList = copyBookmarks(BookPropertyUtil.getBookmarkAll(), true);

			AppLogger.logDebug("[EBookUtil]CheckScrapDbBeforeOpen createTblBookmark");
			int ret = ScrapBookModuleManager.createTblBookmark(tmpDir, scrapDbPath, bookmarkItemList.size(), bookmarkItemList);
			if(ret != 0) {
				AppLogger.logError("[EBookUtil]CheckScrapDbBeforeOpen createTblBookmark failed. error:" + ret);
				AppLogger.logDebug("[EBookUtil]CheckScrapDbBeforeOpen createTblBookmark failed END ----------");

				// 全処理終了
				pendingFlags = 0;
				result = ScrapCheckResult.CREATE_TBL_FAILED;
				return result;
			}

			// 作成済みフラグON
			doneFlags |= FLAG_TBL_CREATED;
		}

		// The fix step reports through two out lists, one for deleted and one for updated
		// bookmarks, plus the static valueInfo.
		if((pendingFlags & FLAG_FIX_BOOKMARK) == FLAG_FIX_BOOKMARK) {
			pendingFlags &= ~FLAG_FIX_BOOKMARK;

	    	int ret;
			ArrayList<BookmarkProperty> deleteBookmarkList = new ArrayList<BookmarkProperty>();
			ArrayList<BookmarkProperty> updateBookmarkList = new ArrayList<BookmarkProperty>();

			AppLogger.logDebug("[EBookUtil]CheckScrapDbBeforeOpen fixBookmarkData");
			// The static valueInfo passed here is only created in resetState, so that call
			// must come first.
			ret = ScrapBookModuleManager.fixBookmarkData(tmpDir, scrapDbPath, deleteBookmarkList, updateBookmarkList, valueInfo);
			if(ret != 0) {
				AppLogger.logError("[EBookUtil]CheckScrapDbBeforeOpen fixBookmarkData failed. error:" + ret);
				// -19: 処理数オーバー, -48: ディスク容量不足
				if(ret == -19) {
					result = ScrapCheckResult.PROCESSCOUNT_OVERFLOW;
				}
				else if(ret == -48) {
					result = ScrapCheckResult.FIX_DISK_FULL_ERROR;
				}
				else {
					result = ScrapCheckResult.FIX_FATAL_ERROR;
				}
				return result;
			}
			else {
				AppLogger.logDebug("[EBookUtil]CheckScrapDbBeforeOpen fixBookmarkData deleteBookmarkList size:" + deleteBookmarkList.size());
				AppLogger.logDebug("[EBookUtil]CheckScrapDbBeforeOpen fixBookmarkData updateBookmarkList size:" + updateBookmarkList.size());

				// 更新結果ログ表示
				if(deleteBookmarkList.size() > 0) {
					logBookmarkList("fixBookmarkData() deleteBookmarkList ", deleteBookmarkList);
				}

				ArrayList<BookmarkProperty> bookmarkItemList = new ArrayList<BookmarkProperty>();
				ArrayList<BookmarkProperty> autobookmarkList = new ArrayList<BookmarkProperty>();

				for(BookmarkProperty bookmarktmp : updateBookmarkList) {
					// TextUtils.isEmpty is true for null, so a null id is replaced with an empty
					// string and later code always gets a non-null id.
					if(TextUtils.isEmpty(bookmarktmp.getId())) {
						bookmarktmp.setId("");
					}

					// Ordinary bookmarks go to the in-memory list. The auto bookmark is instead
					// saved through updateAutoBookmark, which is why it is absent from
					// BookProperty.bookmarks.
					if(bookmarktmp.getBookmarkType() != BookmarkProperty.getBookmarkTypeInt(BookmarkProperty.BookmarkType.BOOKMARK_TYPE_AUTOBOOKMARK)) {
						bookmarkItemList.add(bookmarktmp);
					} else {
	    				BookPropertyUtil.updateAutoBookmark(bookmarktmp);
					}
				}

				for(BookmarkProperty deletetmp : deleteBookmarkList) {
					if(TextUtils.isEmpty(deletetmp.getId())) {
						deletetmp.setId("");
					}
					// Every bookmark the fix removed is kept, unfiltered by type, for
					// BookProperty.deleteBookmarks.
					autobookmarkList.add(deletetmp);
				}
				
				// Both shared BookProperty lists are replaced outright, not merged with their
				// earlier contents.
				BookProperty.getInstance().bookmarks = bookmarkItemList;
				BookProperty.getInstance().deleteBookmarks = autobookmarkList;

				// If no auto bookmark remains after the fix, a default one is built with the
				// current JST time for both timestamps and a random scrap DB id. It is written to
				// the DB first and cached only after the write succeeds.
				BookmarkProperty autoBookmark = BookPropertyUtil.getAutoBookmark();
				// 自動ブックマークがなければ作成する
				if(autoBookmark == null) {
					String touroku = EBookUtil.formatDateJst(new Date(), EBookUtil.DATE_TIME_SLASH_FORMAT);
					BookmarkProperty defaultAutoBookmarkData = new BookmarkProperty(
																	scrapDbPath,
																	BookmarkProperty.getBookmarkTypeInt(BookmarkProperty.BookmarkType.BOOKMARK_TYPE_AUTOBOOKMARK),
																	1,
																	0,
																	0,
																	0,
																	0,
																	null,
																	"1",
																	0,
																	null,
																	touroku,
																	0,
																	1,
																	null,
																	touroku,
																	BookmarkProperty.getPropertyStatusInt(BookmarkProperty.BookmarkPropertyStatus.BOOKMARK_PROPERTY_STATUS_DEFAULT),
																	0);
					defaultAutoBookmarkData.setId("");
					defaultAutoBookmarkData.setScrapDbId(UUID.randomUUID().toString());
					ArrayList<BookmarkProperty> addAutoBookmarkList = new ArrayList<BookmarkProperty>();
					addAutoBookmarkList.add(defaultAutoBookmarkData);

					AppLogger.logDebug("[EBookUtil]CheckScrapDbBeforeOpen create auto bookmark addBookmarkData");
					ret = ScrapBookModuleManager.addBookmarkData(tmpDir, scrapDbPath, addAutoBookmarkList.size(), addAutoBookmarkList);
					if(ret != 0) {
						AppLogger.logError("[EBookUtil]CheckScrapDbBeforeOpen addBookmarkData failed. error:" + ret);
						if(ret == -48) {
							result = ScrapCheckResult.AUTOBOOKMARK_DISK_FULL_ERROR;
						}
						else {
							result = ScrapCheckResult.AUTOBOOKMARK_FATAL_ERROR;
						}
						return result;
					}
					else {
						AppLogger.logDebug("[EBookUtil]CheckScrapDbBeforeOpen insertAutoBookmark");
						BookPropertyUtil.updateAutoBookmark(defaultAutoBookmarkData);
						AppLogger.logDebug("save autobookmark スクラップDBチェック " + AppLogger.describeBookmark(autoBookmark));
					}
				}
			
	    		// DB削除をせずにテーブルを作成した場合は復旧結果を返す
	    		if((doneFlags & FLAG_DAMAGE_DELETE) != FLAG_DAMAGE_DELETE &&
					(doneFlags & FLAG_TBL_CREATED) == FLAG_TBL_CREATED)
	    		{
	    			// FIX_CONVERT results are returned only when this run created the table
	    			// without first deleting a damaged DB. doneFlags persists across calls until
	    			// resetState or resetFlags.
	    			if(deleteBookmarkList.size() > 0) {
		    			return ScrapCheckResult.FIX_CONVERT_AND_DELETE_BOOKMARK;
	    			}
	    			else {
		    			return ScrapCheckResult.FIX_CONVERT;
	    			}
	    		}
	    	}
		}
	
		// Reached with NO_ERROR when no step failed and the FIX_CONVERT condition did not hold,
		// for example after an intact table passed the check and the fix succeeded.
		AppLogger.logDebug("[EBookUtil]CheckScrapDbBeforeOpen END ----------");
		return result;
	}

	/**
	 * Follows the same step order as checkScrapDbBeforeOpen but works on caller lists. The table
	 * is seeded from bookmarkItemList, and after a successful fix both argument lists are refilled
	 * in place with the updated and deleted bookmarks. A missing table returns NO_DB instead of
	 * being created, and no auto bookmark is added here.
	 */
	public static ScrapCheckResult checkScrapDbAfterOpen2(
									final String bookPath,
									final String scrapDbPath,
									ArrayList<BookmarkProperty> bookmarkItemList,
									ArrayList<BookmarkProperty> deleteBookmarkItemList) {

		ScrapCheckResult result = ScrapCheckResult.NO_ERROR;

		if(pendingFlags == 0) {
			return result;
		}

		String tmpDir = new File(bookPath).getParent();

		if ((pendingFlags & FLAG_CHECK_TBL) == FLAG_CHECK_TBL) {
			pendingFlags &= ~FLAG_CHECK_TBL;

			int ret;
			// This local shadows the static field only inside this block; the fix step below
			// passes the static valueInfo.
			ValueInfo valueInfo;
			AppLogger.logDebug("[EBookUtil]checkScrapDbAfterOpen START ----------");
			
			// ブックマークテーブル存在チェック
			AppLogger.logDebug("[EBookUtil]checkScrapDbAfterOpen isExistTblBookmark");
			ret = ScrapBookModuleManager.isExistTblBookmark(tmpDir, scrapDbPath);
	
			// テーブルが存在すれば 1
			// テーブルがなければ 0
			// エラーの場合はエラーコード
			if(ret != 1 && ret >= 0) {
				// テーブルなし
				result = ScrapCheckResult.NO_DB;
				return result;
			}
			if(ret < 0) {
				AppLogger.logError("[EBookUtil]checkScrapDbAfterOpen isExistTblBookmark failed. error:" + ret);
			}

			// 破損チェック
			valueInfo = new ValueInfo();
			AppLogger.logDebug("[EBookUtil]checkScrapDbAfterOpen checkDamageTblBookmark");
			ret = ScrapBookModuleManager.checkDamageTblBookmark(tmpDir, scrapDbPath, valueInfo);
			if(ret != 0) {
				AppLogger.logError("[EBookUtil]checkScrapDbAfterOpen checkDamageTblBookmark failed. error:" + ret);
				// ブックマークファイル損傷判定
				if(valueInfo.isValBool()) {
					doneFlags |= FLAG_DAMAGE_DELETE;
					result = ScrapCheckResult.DAMAGE_DELETE_DB;
				}
				else {
					// -48: ディスク容量不足
					if(ret == -48) {
						result = ScrapCheckResult.DAMAGE_DISK_FULL_ERROR;
					}
					else {
						result = ScrapCheckResult.DAMAGE_FATAL_ERROR;
					}
				}
	    		// 以降の処理は行わない
				return result;
	    	}

			// 破損がなければテーブル作成は不要
			pendingFlags &= ~FLAG_CREATE_TBL;
		}

		/* ---
		 * ブックマークテーブルを作成し、bookmarkItemListの内容を登録する
		 * --- */
		if ((pendingFlags & FLAG_CREATE_TBL) == FLAG_CREATE_TBL) {
			pendingFlags &= ~FLAG_CREATE_TBL;

			logBookmarkList("checkScrapDbAfterOpen() 書棚から来たしおり情報", bookmarkItemList);
			// Copies with fresh scrap DB ids are inserted, so setScrapDbId never touches the
			// caller's objects.
			ArrayList<BookmarkProperty> tmpBookmarkList = cloneBookmarks(bookmarkItemList, true);

			AppLogger.logDebug("[EBookUtil]checkScrapDbAfterOpen createTblBookmark");

			int ret = ScrapBookModuleManager.createTblBookmark(tmpDir, scrapDbPath, tmpBookmarkList.size(), tmpBookmarkList);
			if(ret != 0) {
				AppLogger.logError("[EBookUtil]checkScrapDbAfterOpen createTblBookmark failed. error:" + ret);
				AppLogger.logDebug("[EBookUtil]checkScrapDbAfterOpen createTblBookmark failed END ----------");
				pendingFlags = 0;
				// ここでの失敗は次の復旧処理もできず
				result = ScrapCheckResult.CREATE_TBL_FAILED;
				return result;
			}

			// doneFlags は FIX_BOOKMARKの結果を判定する為に必要
			doneFlags |= FLAG_TBL_CREATED;
		}

		/* ---
		 * ブックマークを修正し、結果をbookmarkItemList / deleteBookmarkItemListにセットする
		 * --- */
		if ((pendingFlags & FLAG_FIX_BOOKMARK) == FLAG_FIX_BOOKMARK) {
			pendingFlags &= ~FLAG_FIX_BOOKMARK;
			
			int ret;
			ArrayList<BookmarkProperty> deleteBookmarkList = new ArrayList<BookmarkProperty>();
			ArrayList<BookmarkProperty> updateBookmarkList = new ArrayList<BookmarkProperty>();

			AppLogger.logDebug("[EBookUtil]checkScrapDbAfterOpen fixBookmarkData");

			ret = ScrapBookModuleManager.fixBookmarkData(	tmpDir,
															scrapDbPath,
															deleteBookmarkList,
															updateBookmarkList,
															valueInfo);

			if(ret != 0) {
				AppLogger.logError("[EBookUtil]checkScrapDbAfterOpen fixBookmarkData failed. error:" + ret);
				if(ret == -48) {
					result = ScrapCheckResult.FIX_DISK_FULL_ERROR;
				}
				else {
					result = ScrapCheckResult.FIX_FATAL_ERROR;
				}
				// 以降の処理は行わない
				return result;
			}
			else {
				AppLogger.logDebug("[EBookUtil]checkScrapDbAfterOpen fixBookmarkData deleteBookmarkList size:" + deleteBookmarkList.size());
				AppLogger.logDebug("[EBookUtil]checkScrapDbAfterOpen fixBookmarkData updateBookmarkList size:" + updateBookmarkList.size());

				// 更新結果ログ表示
				if(deleteBookmarkList.size() > 0) {
					logBookmarkList("fixBookmarkData() deleteBookmarkList ", deleteBookmarkList);
				}

				ArrayList<BookmarkProperty> results = new ArrayList<BookmarkProperty>();
				for (BookmarkProperty r : updateBookmarkList) {
					BookmarkProperty result2 = r;

					if(TextUtils.isEmpty(result2.getId())) {
						result2.setId("");
					}
					
					results.add(result2);
				}
				// clear and addAll keep the caller's list objects, so the caller sees the results
				// through the references it passed in.
				bookmarkItemList.clear();
				bookmarkItemList.addAll(results);

				results = new ArrayList<BookmarkProperty>();
				for (BookmarkProperty r : deleteBookmarkList) {
					BookmarkProperty result2 = r;

					if(TextUtils.isEmpty(result2.getId())) {
						result2.setId("");
					}
					
					results.add(result2);
				}
				deleteBookmarkItemList.clear();
				deleteBookmarkItemList.addAll(results);

	    		// DB削除をせずにテーブルを作成した場合は復旧結果を返す
	    		if((doneFlags & FLAG_DAMAGE_DELETE) != FLAG_DAMAGE_DELETE &&
					(doneFlags & FLAG_TBL_CREATED) == FLAG_TBL_CREATED)
	    		{
	    			if(deleteBookmarkList.size() > 0) {
		    			return ScrapCheckResult.FIX_CONVERT_AND_DELETE_BOOKMARK;
	    			}
	    			else {
		    			return ScrapCheckResult.FIX_CONVERT;
	    			}
	    		}
	    	}
		}

		logBookmarkList("checkScrapDbAfterOpen() 終了 bookmarkItemList", bookmarkItemList);

		AppLogger.logDebug("[EBookUtil]checkScrapDbAfterOpen END ----------");

		return result;
	}

	/**
	 * The caller's item itself goes into the list, and, as with addScrapBookmark, no isScrapBook
	 * check is made.
	 */
	public static int deleteScrapBookmark(final String bookPath, final String scrapDbPath, BookmarkProperty bookmarkItem) {

		File file = new File(bookPath);
		String tempDir = file.getParent();
		ArrayList<BookmarkProperty> bookmarkList = new ArrayList<BookmarkProperty>();
		bookmarkList.add(bookmarkItem);
		int ret = ScrapBookModuleManager.deleteBookmarkData(tempDir, scrapDbPath, bookmarkList.size(), bookmarkList);
		if (ret != 0) {
			AppLogger.logError("[EBookUtil]deleteBookmarkData failed. error:" + ret);
		}
		return ret;
	}

	/**
	 * A null input gives null here, whereas copyBookmarks and cloneBookmarks return an empty list
	 * for null.
	 */
	public static ArrayList<BookmarkProperty> copyBookmarkList(ArrayList<BookmarkProperty> bookmarkList) {
		ArrayList<BookmarkProperty> copyBookmarkList = null;
		if (bookmarkList != null) {
			copyBookmarkList = new ArrayList<BookmarkProperty>();
			for (BookmarkProperty r : bookmarkList) {
				BookmarkProperty copyBookmark = null;
				copyBookmark = new BookmarkProperty(r);
				copyBookmarkList.add(copyBookmark);
			}
		}
		return copyBookmarkList;
	}

	/* 退避ブックマークのコピー */
	public static ArrayList<BookmarkProperty> copyBookmarks(ArrayList<BookmarkProperty> bookmarks, boolean bHasId) {
		ArrayList<BookmarkProperty> copiedBookmarkList = new ArrayList<BookmarkProperty>();

		if(bookmarks != null) {
			for(BookmarkProperty r : bookmarks) {
				BookmarkProperty copyBookmark = null;
				copyBookmark = new BookmarkProperty(r);
				
				// local_idのUUIDをセット
				if(bHasId) {
					copyBookmark.setScrapDbId(UUID.randomUUID().toString());
				}

				copiedBookmarkList.add(copyBookmark);
			}
		}

		return copiedBookmarkList;
	}


	/**
	 * Performs the same copy as copyBookmarks, with the same null handling and id assignment.
	 */
	public static ArrayList<BookmarkProperty> cloneBookmarks(ArrayList<BookmarkProperty> list, boolean bHasId) {
		ArrayList<BookmarkProperty> copiedBookmarkList = new ArrayList<BookmarkProperty>();

		if(list != null) {
			for(BookmarkProperty r : list) {
				BookmarkProperty copyBookmark = null;
				copyBookmark = new BookmarkProperty(r);
				
				// local_idのUUIDをセット
				if(bHasId) {
					copyBookmark.setScrapDbId(UUID.randomUUID().toString());
				}
				
				copiedBookmarkList.add(copyBookmark);
			}
		}

		return copiedBookmarkList;
	}

	public static void notifyArrange(final String OPERATION, final BookmarkForScrapArrange item) {
	}

	public static void logBookmarkList(final String OPERATION, final ArrayList<BookmarkProperty> bookmarkList) {
	}

	/**
	 * Content types 1 to 4 share one mapping, and types 8, 9 and 11 each have their own codes and
	 * message fragment. Any other type, 10 included, returns null, so callers must handle null.
	 * Results without their own case, such as NO_ERROR, NO_DB or CREATE_TBL_FAILED, get that
	 * type's default code. For example, type 9 with FIX_DISK_FULL_ERROR gives 77032.
	 */
	public static ErrorInfo getErrorInfo(final int contentType, ScrapCheckResult result) {
		ErrorInfo errorInfo = null;

		switch( contentType )
		{
		case 1:
		case 2:
		case 3:
		case 4:
			switch (result) {
			case DAMAGE_DELETE_DB:
				errorInfo = new ErrorInfo(77039, null, true);
				break;
			case FIX_CONVERT:
				errorInfo = new ErrorInfo(78049, "サーバから追加先の", true);
				break;
			case FIX_CONVERT_AND_DELETE_BOOKMARK:
				errorInfo = new ErrorInfo(78050, "サーバから追加先の", true);
				break;
			case DAMAGE_DISK_FULL_ERROR:
			case FIX_DISK_FULL_ERROR:
				errorInfo = new ErrorInfo(77030, null, true);
				break;
			default:
				errorInfo = new ErrorInfo(77035, null, true);
				break;
			}

			break;

		case 8:
			switch (result) {
			case DAMAGE_DELETE_DB:
				errorInfo = new ErrorInfo(77040, null, true);
				break;
			case FIX_CONVERT:
				errorInfo = new ErrorInfo(78049, "サーバから移動先の", true);
				break;
			case FIX_CONVERT_AND_DELETE_BOOKMARK:
				errorInfo = new ErrorInfo(78050, "サーバから移動先の", true);
				break;
			case DAMAGE_DISK_FULL_ERROR:
			case FIX_DISK_FULL_ERROR:
				errorInfo = new ErrorInfo(77031, null, true);
				break;
			default:
				errorInfo = new ErrorInfo(77036, null, true);
				break;
			}
	
			break;

		case 9:
			switch (result) {
			case DAMAGE_DELETE_DB:
				errorInfo = new ErrorInfo(77041, null, true);
				break;
			case FIX_CONVERT:
				errorInfo = new ErrorInfo(78049, "サーバからコピー先の", true);
				break;
			case FIX_CONVERT_AND_DELETE_BOOKMARK:
				errorInfo = new ErrorInfo(78050, "サーバからコピー先の", true);
				break;
			case DAMAGE_DISK_FULL_ERROR:
			case FIX_DISK_FULL_ERROR:
				errorInfo = new ErrorInfo(77032, null, true);
				break;
			default:
				errorInfo = new ErrorInfo(77037, null, true);
				break;
			}

			break;

		case 11:
			switch (result) {
			case DAMAGE_DELETE_DB:
				errorInfo = new ErrorInfo(77042, null, true);
				break;
			case FIX_CONVERT:
				errorInfo = new ErrorInfo(78049, "サーバからコピー元の", true);
				break;
			case FIX_CONVERT_AND_DELETE_BOOKMARK:
				errorInfo = new ErrorInfo(78050, "サーバからコピー元の", true);
				break;
			case DAMAGE_DISK_FULL_ERROR:
			case FIX_DISK_FULL_ERROR:
				errorInfo = new ErrorInfo(77033, null, true);
				break;
			default:
				errorInfo = new ErrorInfo(77038, null, true);
				break;
			}

			break;

		default:
			break;
		}

		return errorInfo;

	}

	/**
	 * Two listed values map to TYPE_ONE and three to TYPE_TWO. Any other value, 0 included, gives
	 * TYPE_THREE.
	 */
	public static int toTypeCode(long s) {
		if (s == 17170432L
			|| s == 17170433L) {
			return EBookUtil.TYPE_ONE;
		}
		if (s == 17170434L
			|| s == 17170435L
			|| s == 17170436L) {
			return EBookUtil.TYPE_TWO;
		}
		return EBookUtil.TYPE_THREE;
	}
	/**
	 * Only the single listed value gives KIND_ONE; every other value gives KIND_TWO.
	 */
	public static int toSimpleType(long s) {
		if (s == 17170688L) {
			return EBookUtil.KIND_ONE;
		} else {
			return EBookUtil.KIND_TWO;
		}
	}
	
	/**
	 * equals is called on the constants, so a null mime falls through to the empty result instead
	 * of throwing. The dotbook type returns the extension EXT_BOOK rather than a label.
	 */
	public static String getFileTypeLabel(String mime) {
		String type = "";
		if (MIME_TEXT_PLAIN.equals(mime) || MIME_ZBK.equals(mime)) {
			type = LABEL_TXT;
		} else if (MIME_PDF.equals(mime)) {
			type = LABEL_PDF;
		} else if (MIME_XMDF.equals(mime) ||
				MIME_XMDF_DICT.equals(mime) ||
				MIME_NEO_XMDF.equals(mime) ||
				MIME_NEO_XMDF_DICT.equals(mime)){
			type = LABEL_XMDF;
		} else if (MIME_DOTBOOK.equals(mime)) {
			type = EXT_BOOK;
		} else {
			type = "";
		}
		return type;
	}
	
	// filePathのファイル名部分を指定ディレクトリと合成して返す
	public static String combinePathWithFileName(String filePath, String fileName){

		String filePathResult = null;
		
		if (filePath == null) {
			return null;
		}

		//ファイル名をfilePathから抽出
		int fileNamePos = filePath.lastIndexOf("/");
		String targetName = filePath.substring(fileNamePos + 1);
		
		filePathResult = fileName + "/" + targetName;
		
		return filePathResult;
	}
	
	/**
	 * Returns the value saved by setHideFontFileFlag, or false when it was never saved.
	 */
	public static boolean isHideFontFile(Context aContext){
		final SharedPreferences preferences = aContext.getSharedPreferences(PREFS_NAME, aContext.MODE_PRIVATE);
		if(preferences.getBoolean(PREF_HIDE_FONT_FILE, false)){
			return true;
		}
		return false;
	}
	
	/**
	 * The intent is built with a file URI and the PDF MIME type but is not started here. NEW_TASK
	 * lets the caller start it from a context that is not an Activity.
	 */
	public static Intent createPdfIntent(final String aPath) {
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(aPath)), MIME_PDF);
		return intent;
	}
	
	private static boolean pendingFlag = false;

	
	/**
	 * Sends an insert with empty values to the release path under ProviderUtils.APP_URI and logs
	 * on the calling thread before and after. Only SQLiteFullException is caught and logged; any
	 * other exception from the provider reaches the caller.
	 */
	public static void closeSdCardDb(Context aComtext) {
		AppLogger.debug(LOG_TAG, "Thread: " + Thread.currentThread().getName() + " Close db in sdcard.");
		try {
			final Uri uri = Uri.withAppendedPath(ProviderUtils.APP_URI, "release");
			aComtext.getContentResolver().insert(
					uri,
					new ContentValues());
		} catch (SQLiteFullException e) {
			AppLogger.error(LOG_TAG, e.getMessage());
		}
		AppLogger.debug(LOG_TAG, "Thread: " + Thread.currentThread().getName() + " Close db in sdcard. over!");
	}
	
}
