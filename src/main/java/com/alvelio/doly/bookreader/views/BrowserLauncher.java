/*
 * Opens a URL in an external browser. It first lets the system resolve a view intent, then names
 * each listed browser activity directly, and finally reports failure to a listener. With no
 * listener given, a default one shows a dialog that cannot be cancelled, with text taken from the
 * MessageCode passed to the constructor.
 */
package com.alvelio.doly.bookreader.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.alvelio.doly.dataservice.log.Logger;

/**
 * BrowserLauncher utility.
 *
 * <p>launch known browser app if installed.
 * <p>show error dialog if fallback was failed.
 */
public class BrowserLauncher {
    // -+- logging -+-

    private static final Logger.Java logger = Logger.createJavaLogger("BrowserLauncher");
    /**
     * Tried in this order; each entry names a package and the activity class to launch in it.
     */
    private static final BrowserComponent KNOWN_BROWSERS[] = {
            new BrowserComponent("com.android.browser", "com.android.browser.BrowserActivity"),
            new BrowserComponent("com.android.chrome", "com.google.android.apps.chrome.Main")
    };
    /**
     * Reads strings only when called, so the value assigned in the constructor is in place even
     * though this field is initialized first.
     */
    private final NotFoundListener notFoundListener = new NotFoundListener() {
        @Override
        public void onNotFound(Activity activity, String url) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // The title fills the url placeholder. The message also turns the n placeholder into a
            // line break. Both patterns are passed as escaped regular expressions.
            builder.setTitle(strings.getTextReplacing("\\{url\\}", url))
                    .setMessage(strings.getTextReplacingTwo("\\{n\\}", "\n", "\\{url\\}", url))
                    .setCancelable(false);
            // Because the dialog cannot be cancelled, this close button is the only way to dismiss
            // it.
            builder.setNeutralButton(ViewerContract.MessageCode.BUTTON_CLOSE.getText(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    } ;
    // -+- Instance Variables -+-
    private ViewerContract.MessageCode strings;

    /**
     * Constructor.
     */
    public BrowserLauncher(ViewerContract.MessageCode strings) {
        this.strings = strings;
    }

    private static boolean isPackageInstalled(Activity activity, String packageName) {
        PackageManager pm = activity.getPackageManager();
        try {
            // Throws NameNotFoundException when the package is absent, which is mapped to false;
            // the flags argument 0 requests no extra information.
            pm.getApplicationInfo(packageName, 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // -+- Instance Methods -+-

    /**
     * Open external Url.
     *
     * @param activity MainActivity
     * @param url external URL that is opened by Browser.
     * @param listener listener that will be called when no browser could be launched (may be null)
     */
    public boolean openUrl(Activity activity, String url, NotFoundListener listener) {
        if (listener == null) {
            listener = notFoundListener;                    // default handling
        }

        try {
            Uri browseUri = Uri.parse(url);
            // Any failure here, including no app being able to handle the intent, falls through to
            // the listed browsers.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, browseUri));
            return true;
        }
        catch (Throwable e) {
            for (BrowserComponent knowBrowser: KNOWN_BROWSERS) {
                if (isPackageInstalled(activity, knowBrowser.packageName)) {
                    Uri browseUri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, browseUri);
                    // Naming the class skips intent resolution and targets that exact activity.
                    intent.setClassName(knowBrowser.packageName, knowBrowser.activityName);
                    try {
                        activity.startActivity(intent);
                        return true;
                    }
                    catch (RuntimeException ex) {
                        // try the next known browser
                    }
                }
            }
            // Reached only after every listed browser is missing or has failed to start.
            listener.onNotFound(activity, url);
            return false;
        }
    }

    /**
     * Listener that may be used from openUrl for error handling.
     */
    public static interface NotFoundListener {
        void onNotFound(final Activity activity, String url);
    }

    private static class BrowserComponent {
        String packageName;
        String activityName;

        BrowserComponent(String packageName, String activityName) {
            this.packageName = packageName;
            this.activityName = activityName;
        }
    }

}
