/*
 * Checked exception whose four constructors mirror Exception's; AssetsInitializer throws it when a
 * directory cannot be created.
 */
package com.alvelio.doly.dataservice;

/**
 * 
 * このモジュールからアプリ向けに投げられるException
 * 
 */
public class DataServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public DataServiceException() {
        super();
    }

    public DataServiceException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public DataServiceException(String detailMessage) {
        super(detailMessage);
    }

    public DataServiceException(Throwable throwable) {
        super(throwable);
    }
}
