/*
 * Adapts a DownloadContinueModel into a Consumer. Each accepted object is cast to String and
 * passed, along with the stored model, to DownloadContinueModel.notifyServiceConnected.
 */
package com.alvelio.doly.bookreader.model;

import java.util.function.Consumer;

public final /* synthetic */ class ServiceConnectedConsumer implements Consumer {
    public final /* synthetic */ DownloadContinueModel model;

    public /* synthetic */ ServiceConnectedConsumer(DownloadContinueModel downloadContinueModel) {
        this.model = downloadContinueModel;
    }

    @Override
    public final void accept(Object obj) {
        DownloadContinueModel.notifyServiceConnected(model, (String) obj);
    }
}
