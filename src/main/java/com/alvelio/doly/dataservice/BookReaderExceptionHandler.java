/*
 * Logs each uncaught exception and then forwards it to the handler that was the default when this
 * instance was created.
 */
package com.alvelio.doly.dataservice;

import com.alvelio.doly.dataservice.log.Logger;

public class BookReaderExceptionHandler implements Thread.UncaughtExceptionHandler  {

    private static final Logger.Java LOG = Logger.createJavaLogger("BookReaderUncaughtExceptionHandler");

    /**
     * Captured in the constructor, so installing this instance as default afterwards still
     * forwards to the previous handler.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    public BookReaderExceptionHandler(boolean dieOnError) {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread t, Throwable ex) {
        LOG.error("UnexpectedError", ex);
        defaultHandler.uncaughtException(t, ex);
    }

}
