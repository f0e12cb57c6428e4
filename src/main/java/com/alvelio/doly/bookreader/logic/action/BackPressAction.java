/*
 * Handles the back key while the shelf is showing. A result pending in PendingResultHolder takes
 * priority and is flushed. Only when none is pending is the service asked to go back, and a
 * RemoteException from that call is logged and swallowed.
 */
package com.alvelio.doly.bookreader.logic.action;

import android.os.RemoteException;

import com.alvelio.doly.bookreader.model.ServiceModel;
import com.alvelio.doly.dataservice.log.Logger;

/**
 * 本棚表示中のバックキー
 */
public class BackPressAction {
	private static final Logger.Java log = Logger.createJavaLogger("BackPressAction");

	/**
	 * ページが shelf://back/callback/notify で登録したコールバックがあればそれを返し、
	 * なければサービスに shelf://back/execute を送る
	 */
	public static void execute() {
		if (PendingResultHolder.hasPending()) {
			PendingResultHolder.flushPending();
			// Returning here keeps a flushed callback from also sending the service back.
			return;
		}
		try {
			ServiceModel.getInstance().executeBack();
		} catch (RemoteException e) {
			log.error("executeBack failed", e);
		}
	}
}
