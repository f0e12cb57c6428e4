/*
 * Logs any uncaught exception as an error, then passes the same thread and throwable to the
 * handler that was the default when this object was built, so the usual termination still happens.
 */
package com.alvelio.doly.bookreader.controller;

import com.alvelio.doly.dataservice.log.Logger;

public class BookReaderUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler{

	private Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler;
	
	private MainActivity mainActivity;
	
	private static final Logger.Java logger = Logger.createJavaLogger("BookReaderUncaughtExceptionHandler");
	
	public BookReaderUncaughtExceptionHandler(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
		// Read once here, so the delegate is whichever handler was the default at construction,
		// not one installed later.
		this.defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		
		/** Write application logs **/
		logger.error("UnexpectedError:",e);
		
		/** Termination process **/
		this.defaultUncaughtExceptionHandler.uncaughtException(thread, e); 
	}

}
