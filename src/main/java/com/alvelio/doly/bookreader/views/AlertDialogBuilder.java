/*
 * Builds an AlertDialog from an AlertInfo's title, message and up to three buttons, using
 * whichever MainActivity is current at build time. Each button's listener looks up the current
 * MainActivity again when it is clicked and hands the dialog and the AlertInfo to its ButtonInfo,
 * so the dialog never keeps the activity it was built on. The returned dialog is created but not
 * shown.
 */
package com.alvelio.doly.bookreader.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.alvelio.doly.bookreader.controller.MainActivity;
import com.alvelio.doly.bookreader.views.dialogs.DialogFactory;
import com.alvelio.doly.dataservice.entities.AlertInfo;
import com.alvelio.doly.dataservice.entities.ButtonInfo;
import com.alvelio.doly.dataservice.log.Logger;

import java.util.List;

/**
 * Builds an AlertDialog from an AlertInfo.
 */
public class AlertDialogBuilder {
    // -+- logging -+-

    private static final Logger.Java logger = Logger.createJavaLogger("AlertDialogBuilder");
    /**
     * Maps a button's position in the list to a dialog slot: the first is positive, the second
     * neutral, the third negative. Its length caps how many buttons a dialog can have.
     */
    private static final int BUTTON_TYPES[] = {
            AlertDialog.BUTTON_POSITIVE,        // -1           NOTE that order is slightly different.
            AlertDialog.BUTTON_NEUTRAL,         // -3
            AlertDialog.BUTTON_NEGATIVE         // -2
    };
    private AlertInfo alertInfo;

    static Logger.Java getLogger() {
        return logger;
    }

// -+- alertInfo -+-

    public AlertDialogBuilder(Activity parent, AlertInfo alertInfo) {
        this.alertInfo = alertInfo;
    }

    public AlertDialog buildAlertDialog() {
        // Returns null without building anything when no MainActivity is current.
        MainActivity activity = MainActivity.getCurrent();
        if (activity == null) {
            getLogger().error("buildAlertDialog failed, MainActivity is null.");
            return null;
        }
        AlertDialog.Builder dialogBuilder = DialogFactory.createBuilder(activity);

        dialogBuilder
                .setTitle(this.alertInfo.getTitle())
                .setMessage(this.alertInfo.getMessage());
        final AlertDialog alertDialog = dialogBuilder.create();
        final AlertInfo info = alertInfo;
        List<ButtonInfo> btns = info.getBtns();
        if (btns != null && btns.size() > 0) {
            // A list of more than three buttons throws rather than dropping the extras.
            if (btns.size() > BUTTON_TYPES.length) {
                throw new RuntimeException();
            }
            for (int index = 0; index < btns.size(); index++) {
                final ButtonInfo button = btns.get(index);

                final int buttonType = BUTTON_TYPES[index];
                alertDialog.setButton(buttonType, button.getTitle(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MainActivity activity = MainActivity.getCurrent();
                        if (activity == null) {
                            getLogger().error("buildAlertDialog.onClick failed, MainActivity is null.");
                            return;
                        }

                        // Acts only on clicks reported for this button's own slot.
                        if (buttonType == which) {
                            button.onClick(activity, dialog, info);
                        }
                    }
                });
            }
        }
        return alertDialog;
    }
}
