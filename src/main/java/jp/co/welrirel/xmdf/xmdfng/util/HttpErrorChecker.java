/*
 * Turns a download status and an HTTP status code into a ViewerException that carries a numeric
 * application error code and a message identifier, or returns normally when no rule matches.
 * checkResponse is the single entry point. Status 1000 passes the HTTP code to a switch that
 * derives the application code from it. The other listed statuses map to fixed codes from 80600
 * upward, whatever the HTTP code is. The class keeps no state beyond one constant, so calls need
 * no particular order.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import jp.co.welrirel.android.xmdf.depend.progressive.ProgressiveDLErrorCode;
import app.error.ViewerException;

/**
 * HTTPのステータスコードを判定し、エラーの場合は例外をスローする
 */
public class HttpErrorChecker implements ProgressiveDLErrorCode {

	/**
	 * アプリ用HTTPエラーコードの開始値
	 */
	public static final int HTTP_STATUS_ERROR_CODE_START = 80000;
	
	/**
	 * HTTPエラーコードをアプリ用エラーコードに変換する
	 * @param error_code HTTPエラーコード
	 * @return アプリ用エラーコード
	 */
	private static int convertToAppErrorCode(int error_code) {
		// Adds the HTTP code to the 80000 base, so 404 becomes 80404 and 100 becomes 80100; every
		// code handled by the switch yields 80100 to 80510, which stays below the 80600 range used
		// by the fixed statuses.
		return HTTP_STATUS_ERROR_CODE_START + error_code;
		
	}
	
	/**
	 * HTTPエラーコードのチェックを行う
	 * @param status ステータス
	 * @param http_code HTTPエラーコード
	 * @param url HTTPステータス400の場合に例外へ渡す付加情報
	 * @throws ViewerException
	 */
	public static void checkResponse(long status, int http_code, String url) throws ViewerException {
		
		//正常に終了した場合
		
		if (status == 0 && http_code == 200) {            
			// Status 0 never throws, whatever the HTTP code: it is not 1000 and matches none of
			// the fixed statuses.
			return;            
		}
		
		// HTTPステータスによるエラー
		if (status == 1000L) {
			
			// The test matches status 1000 only; 1001, 1002 and 1003 go to their own branches below.
			int app_errcode = convertToAppErrorCode(http_code);
			
			// Codes without a case, such as 200, 425 or 511, leave the switch without throwing;
			// because the status branches below form an else-if chain, the method then returns
			// normally.
			switch(http_code) {
			// Message identifiers run consecutively from 92000 in case order with no gap, even
			// where HTTP codes are skipped, and the status branches continue the same sequence up
			// to 92076.
			case 100:
				throw new ViewerException(
					app_errcode, "92000");
			case 101:
				throw new ViewerException(
					app_errcode, "92001");
			case 102:
				throw new ViewerException(
					app_errcode, "92002");
			// Under status 1000, 2xx codes other than 200 still throw; for example 206 gives
			// application code 80206 with identifier 92008.
			case 201:
				throw new ViewerException(
					app_errcode, "92003");
			case 202:
				throw new ViewerException(
					app_errcode, "92004");
			case 203:
				throw new ViewerException(
					app_errcode, "92005");
			case 204:
				throw new ViewerException(
					app_errcode, "92006");
			case 205:
				throw new ViewerException(
					app_errcode, "92007");
			case 206:
				throw new ViewerException(
					app_errcode, "92008");
			case 207:
				throw new ViewerException(
					app_errcode, "92009");
			case 226:
				throw new ViewerException(
					app_errcode, "92010");
			case 300:
				throw new ViewerException(
					app_errcode, "92011");
			case 301:
				throw new ViewerException(
					app_errcode, "92012");
			case 302:
				throw new ViewerException(
					app_errcode, "92013");
			case 303:
				throw new ViewerException(
					app_errcode, "92014");
			case 304:
				throw new ViewerException(
					app_errcode, "92015");
			case 305:
				throw new ViewerException(
					app_errcode, "92016");
			case 306:
				throw new ViewerException(
					app_errcode, "92017");
			case 307:
				throw new ViewerException(
					app_errcode, "92018");
			case 308:
				throw new ViewerException(
					app_errcode, "92019");
			// This is the only case that passes a third argument, so url reaches the exception
			// only for a 400 response.
			case 400:
				// Extend情報としてurlを設定する
				throw new ViewerException(
					app_errcode, "92020", url);
			case 401:
				throw new ViewerException(
					app_errcode, "92021");
			case 402:
				throw new ViewerException(
					app_errcode, "92022");
			case 403:
				throw new ViewerException(
					app_errcode, "92023");
			case 404:
				throw new ViewerException(
					app_errcode, "92024");
			case 405:
				throw new ViewerException(
					app_errcode, "92025");
			case 406:
				throw new ViewerException(
					app_errcode, "92026");
			case 407:
				throw new ViewerException(
					app_errcode, "92027");
			case 408:
				throw new ViewerException(
					app_errcode, "92028");
			case 409:
				throw new ViewerException(
					app_errcode, "92029");
			case 410:
				throw new ViewerException(
					app_errcode, "92030");
			case 411:
				throw new ViewerException(
					app_errcode, "92031");
			case 412:
				throw new ViewerException(
					app_errcode, "92032");
			case 413:
				throw new ViewerException(
					app_errcode, "92033");
			case 414:
				throw new ViewerException(
					app_errcode, "92034");
			case 415:
				throw new ViewerException(
					app_errcode, "92035");
			case 416:
				throw new ViewerException(
					app_errcode, "92036");
			case 417:
				throw new ViewerException(
					app_errcode, "92037");
			case 418:
				throw new ViewerException(
					app_errcode, "92038");
			case 422:
				throw new ViewerException(
					app_errcode, "92039");
			case 423:
				throw new ViewerException(
					app_errcode, "92040");
			case 424:
				throw new ViewerException(
					app_errcode, "92041");
			case 426:
				throw new ViewerException(
					app_errcode, "92042");
				
			case 500:
				throw new ViewerException(
					app_errcode, "92043");
			case 501:
				throw new ViewerException(
					app_errcode, "92044");
			case 502:
				throw new ViewerException(
					app_errcode, "92045");
			case 503:
				throw new ViewerException(
					app_errcode, "92046");
			case 504:
				throw new ViewerException(
					app_errcode, "92047");
			case 505:
				throw new ViewerException(
					app_errcode, "92048");
			case 506:
				throw new ViewerException(
					app_errcode, "92049");
			case 507:
				throw new ViewerException(
					app_errcode, "92050");
			case 509:
				throw new ViewerException(
					app_errcode, "92051");
			case 510:
				throw new ViewerException(
					app_errcode, "92052");

			}
		}
		
		// ステータスによるエラー
		else if (status == 3000L) {
			// Each fixed status is tested by equality, so the order of the chain does not change
			// which branch fires; the application codes follow chain order rather than status
			// value, so 3003, listed after 3204, gets 80611.
			throw new ViewerException(
				80600, "92053");
		}
		else if (status == 3001L) {
			throw new ViewerException(
				80601, "92054");
		}
		else if (status == 3002L) {
			throw new ViewerException(
				80602, "92055");
		}
		else if (status == 3100L) {
			throw new ViewerException(
				80603, "92056");
		}
		else if (status == 3101L) {
			throw new ViewerException(
				80604, "92057");
		}
		else if (status == 3102L) {
			throw new ViewerException(
				80605, "92058");
		}
		else if (status == 3200L) {
			throw new ViewerException(
				80606, "92059");
		}
		else if (status == 3201L) {
			throw new ViewerException(
				80607, "92060");
		}
		else if (status == 3202L) {
			throw new ViewerException(
				80608, "92061");
		}
		else if (status == 3203L) {
			throw new ViewerException(
				80609, "92062");
		}
		else if (status == 3204L) {
			throw new ViewerException(
				80610, "92063");
		}
		else if (status == 3003L) {
			throw new ViewerException(
				80611, "92064");
		}
		else if (status == 1002L) {
			// Statuses 1001 to 1003 get fixed codes here instead of going through the HTTP-code
			// switch; 1002 gives 80612 whatever http_code holds.
			throw new ViewerException(
				80612, "92065");
		}
		else if (status == 1003L) {
			throw new ViewerException(
				80613, "92066");
		}
		else if (status == 1001L) {
			throw new ViewerException(
				80614, "92067");
		}
		else if (status == 3004L) {
			throw new ViewerException(
				80615, "92068");
		}
		else if (status == 3005L) {
			throw new ViewerException(
				80616, "92069");
		}
		else if (status == 3006L) {
			throw new ViewerException(
				80617, "92070");
		}
		else if (status == 3007L) {
			throw new ViewerException(
				80618, "92071");
		}
		else if (status == 3008L) {
			throw new ViewerException(
				80619, "92072");
		}
		else if (status == 2000L) {
			throw new ViewerException(
				80620, "92073");
		}
		else if (status == 3009L) {
			throw new ViewerException(
				80621, "92074");
		}
		else if (status == 3205L) {
			throw new ViewerException(
				80622, "92075");
		}
		else if (status == 2001L) {
			// 2001 is the last status checked; any other unlisted status, such as 1004 or 3010,
			// skips every branch and the method returns without throwing.
			throw new ViewerException(
				80623, "92076");
		}

	}
}
