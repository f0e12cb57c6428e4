/*
 * Static helpers for server sync: renaming, deleting and building paths for local files under
 * external storage; splitting and percent-encoding URLs, with validity checks; GMT timestamps; hex
 * and unicode-escape encoders; and ContentValues helpers. The ContentValues helpers wrap values in
 * single quotes, optionally doubling embedded quotes first, and stripQuotes removes one outer
 * quote pair again. The class keeps no state of its own. isValidUrl relies on encodeUrl, and
 * putEscapedString relies on escapeQuotes.
 */
package jp.co.welrirel.bsfw.serversync;

import android.content.ContentValues;
import android.webkit.URLUtil;

import app.context.ExternalStorage;
import app.context.Logger2;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Map;

public class ServerSyncUtils {
	
	private static final String TAG = "f";
	
	// FileStorage

	/**
	 * Replaces everything from the last occurrence of from with to.
	 */
	public static String changeExtension(String path, String from, String to) {
		if (null == path) {
			return null;
		}

		// Everything from the last match to the end is replaced, not just the match:
		// changeExtension("a.tmp.bak", ".tmp", ".dat") gives "a.dat".
		int index = path.lastIndexOf(from);

		if (-1 == index) {
			Logger2.logWarn(TAG, "changeExtension: not found beforeExt");
			return path;
		}
		
		return path.substring(0, index) + to;
	}

	/**
	 * Renames a local file.
	 */
	public static boolean renameFile(String filepath, String updateFilepath) {
		if (filepath == null || updateFilepath == null) {
			Logger2.logWarn(TAG, " setFilename: parameter == null.");
			return false;
		}

		// local内ファイルリネーム
		File srcFile  = new File(filepath);
		File destFile = new File(updateFilepath);

		// File.renameTo reports failure by returning false rather than throwing, so the boolean is
		// the only signal the caller gets.
		return srcFile.renameTo(destFile);
	}

	/**
	 * ローカルファイル削除
	 *
	 * @param filepath ファイルパス
	 * @return TRUE：成功、FALSE：失敗
	 */
	public static boolean deleteFile(String filepath) {
		boolean result = false;
		File file  = new File(filepath);
		// A missing file returns false without logging; only a failed delete of an existing file
		// is logged.
		if( file.exists() == true ){
			if( file.delete() == true ){
				result = true;	// 成功
			}
			else {
				Logger2.logWarn(TAG, "Failed to delete file. filepath = " + filepath);
			}
		}
		return result;
	}
	
	/**
	 * URLエンコード
	 * 
	 * @param url Uri
	 * @throws URISyntaxException
	 */
	public static String encodeUrl(String url) throws URISyntaxException {
		if(null == url) {
			Logger2.logAssert(TAG, "uri == null");
			throw new URISyntaxException("null", "Invalid Url");		
		}

		try {
			int sep;
			// Without "://" sep is -1 and substring throws; the catch below turns that, and any
			// failure of the URI constructor, into a URISyntaxException.
			sep = url.indexOf("://");			
			String schemeAndColon = url.substring(0, sep);
			int start = sep + "://".length();
			// The authority ends at the first '/', '?' or '#' after "://", or at the end of the
			// string if there is none.
			int end = url.indexOf("/", start);
			if (-1 == end) {
				end = url.length();
			}
			int question = url.indexOf("?");
			int sharp = url.indexOf("#");
			// A '#' before the '?' means the '?' belongs to the fragment, so no query is split
			// out.
			if(-1 != question) {
				if(-1 != sharp) {
					if(sharp < question) {
						question = -1;
					}
				}				
			} 
			
			if (-1 != question && question < end) {
				end = question;
			}
			if (-1 != sharp && sharp < end) {
				end = sharp;
			}
			String authority = url.substring(start, end);
			String path = null;
			String query = null;
			String fragment = null;
						
			if(-1 != question) {
				path = url.substring(end, question);
				if(-1 != sharp) {
					query = url.substring(question + 1, sharp);
				} else {
					query = url.substring(question + 1);
				}				
			} else if(-1 != sharp) {
				path = url.substring(end, sharp);
			} else {
				path = url.substring(end);
			}
			
			if(-1 != sharp) {
				fragment = url.substring(sharp + 1);
			}
			
			URI uri = new URI(schemeAndColon, authority, path, query, fragment);
			return uri.toASCIIString();
		} catch (Exception e) {
			throw new URISyntaxException(url, "Invalid Url");
		}
	}


	/**
	 * デバイス依存パス作成
	 */
	public static String buildFilePath(String dir, String filename) {
		if (dir == null || filename == null) {
			return null;
		}
		// No separator is added, so dir must carry its own leading and trailing slash: "/sync/"
		// and "a.dat" give the storage path followed by "/sync/a.dat".
		return ExternalStorage.getStorageDirectory().getPath() + dir + filename;
	}


	/**
	 * Current time formatted with the sync date format.
	 */
	public static String currentTimestamp() {
		DateFormat df = SyncConfig.FORMAT_SLASH_DATETIME;
		// The time zone is set on the format object held in SyncConfig on each call, so the text
		// is rendered in GMT.
		df.setTimeZone(SyncConfig.TZ_GMT);
		Date date = new Date();
		return df.format(date);
	}

	/**
	 * Byte to Hex.
	 *
	 * @param bytes
	 * @return
	 */
	public static String toHexString(byte[] bytes) {
		StringBuffer sb = new StringBuffer();
		for (int i=0; i<bytes.length; i++) {
			// Bytes below 0x10 get a leading zero so each byte takes exactly two lowercase hex
			// digits, e.g. {0x0A, (byte) 0xFF} gives "0aff". The & 0xFF keeps negative bytes from
			// sign-extending.
			if ((bytes[i] & 0xFF) < 0x10) {
				sb.append("0" + Integer.toHexString(bytes[i] & 0xFF));
			} else {
				sb.append(Integer.toHexString(bytes[i] & 0xFF));
			}
		}
		return sb.toString();
	}

	/**
	 * 指定文字列が空（null or ""）かどうかの判定
	 *
	 * @param str 判定対象の文字列
	 * @return TRUE：引数の文字列がNULLまたは空文字列、FALSE：それ以外
	 */
	public static boolean isEmpty(final String str) {
		// Only null and "" count; a string of spaces is not empty here.
		return ((null == str) || ("".equals(str)));
	}

	/**
	 * Checks that the id consists only of allowed characters.
	 */
	public static boolean isValidId(String id) {
		// empty("")は不許可
		if (null == id) {
			Logger2.logAssert(TAG, "id == null");
			return false;
		}
		// 半角数字[0-9]、半角英字[a-zA-Z]、アンダースコア(_)、ハイフン(-)
		// 上記以外の文字を含む場合もしくは空文字の場合はfalse
		// 1バイト文字列が許可されている
		return id.matches("^[0-9a-zA-Z_\\-]+$");
	}

	/**
	 * Checks that the url is an http(s) url that can be encoded.
	 */
	public static boolean isValidUrl(String url) {
		if ((null == url) || ("".equals(url))) {
			Logger2.logWarn(TAG, "url == null");
			return false;
		}
		
		if ((false == URLUtil.isHttpUrl(url)) && (false == URLUtil.isHttpsUrl(url))) {
			Logger2.logAssert(TAG, "false == URLUtil.isHttpUrl(url) && false == URLUtil.isHttpsUrl(url): url = " + url);
			return false;
		} else {
			try {
				encodeUrl(url);
			} catch (URISyntaxException e) {
				Logger2.logAssert(TAG, "URISyntaxException: url = " + url);
				e.printStackTrace();
				return false;
			}
		}
	
		return true;
	}

	/**
	 * Put int
	 */
	public static void putIntData(ContentValues cv, String tag,  int data) {
		// A null cv is logged and ignored: nothing is stored and no exception reaches the caller.
		if(cv == null) {
			Logger2.logAssert(TAG, "putData: cv == null");
			return;
		}
		
		cv.put(tag, data);
	}
	
	/***
	 * Put String(Quoted)
	 */
	public static void putQuotedString(ContentValues cv, String tag,  String data) {
		
		if(cv == null) {
			Logger2.logAssert(TAG, "putData: cv == null");
			return;
		}
		
		// Null and "" both become NULL. Any other value is wrapped in single quotes with no
		// escaping, so "abc" is stored as "'abc'" and embedded quotes stay as they are.
		if(null == data || "".equals(data)) {
			cv.putNull(tag);
			return;
		}
			
		// "'"でquote(ブラケット)中
		String quote = "'";
		String changedData = quote + data + quote;
		cv.put(tag, changedData);
	}
	
	/**
	 * Put Integer
	 */
	public static void putIntValue(ContentValues cv, String tag,  int data) {
		putIntData(cv, tag, data);
	}
	
	/**
	 * Put Escaped String
	 */
	public static void putEscapedString(ContentValues cv, String tag,  String data) {

		if(cv == null) {
			Logger2.logAssert(TAG, "putData: cv == null");
			return;
		}
		
		// escapeQuotes returns null for both null and "", so either ends up as putNull. Otherwise
		// embedded quotes are doubled before wrapping, e.g. O'Neil is stored as 'O''Neil'.
		String modData = escapeQuotes(data); 

		if (null == modData) {
			cv.putNull(tag);
			return;
		}
			
		String quote = "'";
		String changedData = quote + modData + quote;
		cv.put(tag,changedData);
	}
	
	/**
	 * SQL文のログ表示
	 * @param table
	 * @param cv
	 * @param whereClause
	 * @param whereParams
	 * @param sql
	 */
	public static void logSql(String table, ContentValues cv, String whereClause, String[] whereParams, String sql) {
		// Each part is logged on its own line at warning level under the "Test" tag; a null cv or
		// whereParams is skipped.
		Logger2.logWarn("Test", " table = " + table);
		
		if(cv != null) {
			for(Map.Entry<String, Object> data : cv.valueSet()) {
				Logger2.logWarn("Test", " Cv Key=" + data.getKey() + " Value=" + data.getValue());
			}
		}
		
		Logger2.logWarn("Test", " whereClause=" + whereClause);

		if(null != whereParams) {
			for(int i=0; i<whereParams.length; i++) {
				Logger2.logWarn("Test", " cmc whereArgs=" + whereParams[i]);
			}
		}

		Logger2.logWarn("Test", " sql=" + sql);
	}
	
	
	/**
	 * Builds a copy of cv with one matching pair of outer single or double quotes removed from
	 * each value, undoing the wrapping done by putQuotedString and putEscapedString. Doubled inner
	 * quotes are kept, so 'O''Neil' becomes O''Neil. Each non-null value is stored back as a
	 * String via toString, so an Integer 5 becomes "5"; null values stay null.
	 */
	public static ContentValues stripQuotes(ContentValues cv) {
		ContentValues result = null;
		for (Map.Entry<String,Object> set : cv.valueSet()) {

			// 初回のみContetValues生成
			if (null == result) {
				// Created lazily, so an empty cv returns null rather than an empty ContentValues.
				result = new ContentValues();
			}
					
			Object raw = set.getValue();
			
			if (null == raw) {
				result.put(set.getKey(), (String) null);
				continue;
			}
			
			String value = raw.toString();
						
			// The length check keeps a lone quote character from matching as both ends; "''"
			// becomes "".
			if (value.length() >= 2
				&& value.startsWith("'") && value.endsWith("'")) {
				result.put(set.getKey(), value.substring(1, value.length()-1));
				continue;
			} 
						
			if (value.length() >= 2
				&& value.startsWith("\"") && value.endsWith("\"")) {
				result.put(set.getKey(), value.substring(1, value.length()-1));
				continue;
			} 			
			
			result.put(set.getKey(), value);
		}
		
		return result;
	}
	
	/**
	 * エスケープ処理
	 * @param inputString
	 * @return
	 */
	public static String escapeQuotes(String inputString) {
		if(null == inputString || "".equals(inputString)) {
			return null;
		}
		String outputString = inputString;
		if(true == outputString.contains("'")) {
			Logger2.logWarn(TAG, "true == inputString.contains(\"'\")");
			outputString = outputString.replace("'", "''");
		}
		return outputString;
	}
	
	/**
	 * Keeps ASCII letters and digits and writes every other char as a backslash, the letter u and
	 * four lowercase hex digits; "a-b" gives a, then backslash-u002d, then b. Null yields "". A
	 * char outside the basic plane is escaped one surrogate half at a time.
	 */
	public static String escapeUnicode(String param) {
        if (null == param) {
            return "";
		}

		char[] orgStrArray = param.toCharArray();
		StringBuilder work = new StringBuilder();
		for (char ca : orgStrArray) {
			// 英数文字
			if (('0' <= ca && '9' >= ca)
					|| ('a' <= ca && 'z' >= ca)
					|| ('A' <= ca && 'Z' >= ca)) {
				work.append(ca);
			} else {
				String unicode = Integer.toHexString(ca);
				work.append("\\u");
				// Pads to four digits because Integer.toHexString drops leading zeros: a space is
				// "20" and becomes 0020.
				for (int i = 0; i < (4 - unicode.length()); i++) {
					work.append("0");
				}
				work.append(unicode);
			}
		}

		return work.toString();
	}
	
}
