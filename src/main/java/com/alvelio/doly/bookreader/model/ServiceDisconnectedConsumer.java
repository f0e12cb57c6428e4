/*
 * Wraps a DownloadContinueModel as a Consumer. Every accepted object is cast to String and
 * forwarded, with the stored model, to the static DownloadContinueModel.notifyServiceDisconnected.
 */
package com.alvelio.doly.bookreader.model;

import java.util.function.Consumer;

public final /* synthetic */ class ServiceDisconnectedConsumer implements Consumer {
    public final /* synthetic */ DownloadContinueModel model;

    public /* synthetic */ ServiceDisconnectedConsumer(DownloadContinueModel downloadContinueModel) {
        this.model = downloadContinueModel;
    }

    @Override
    public final void accept(Object obj) {
        DownloadContinueModel.notifyServiceDisconnected(model, (String) obj);
    }
}
