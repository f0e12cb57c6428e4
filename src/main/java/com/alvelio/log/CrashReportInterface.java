package com.alvelio.log;

import android.content.Context;

public interface CrashReportInterface {
	
	/**
	 * Kept as a string, so this interface has no compile-time dependency on the named
	 * implementation class; renaming that class means changing this value too.
	 */
	public static final String IMPLE_CLASS = "com.alvelio.doly.dataservice.log.CrashReportInterfaceImple";
	public static final String DIR_NAME = "v";
	
	/**
	 * @param context　アプリケーションコンテキスト
	 */
	public void initialize(Context context);
	
	/**
	 * <p>終了処理を想定しています</p>
	 *
	 */
	public void cleanup();
	
	/**
	 * <p>ログ出力時に呼び出して下さい。</p>
	 *
	 * @param report ログ本文
	 */
	public void reportInfo(String report);
	
	/**
	 * <p>ログ出力時に呼び出して下さい。</p>
	 *
	 * @param report ログ本文
	 */
	public void reportDebug(String report);
	
	/**
	 * <p>ログ出力時に呼び出して下さい。</p>
	 *
	 * @param report ログ本文
	 */
	public void reportError(String report);
	
	/**
	 * <p>ログ出力時に呼び出して下さい。</p>
	 *
	 * @param report ログ本文
	 */
	public void reportWarn(String report);
	
	/**
	 * <p>メモリ上に格納しているログをファイルに書き出します。</p>
	 *
	 */
	public void flush();
	
	/**
	 * <p>
	 * 新たにログのファイル出力を行う準備をします。
	 * </p>
	 *
	 * @return　ファイルパス情報
	 */
	public String reopen();
	
}
