/*
 * Gathers permission names to check, then reports which of them the app has not been granted. A
 * caller builds it with the default set, which holds WRITE_EXTERNAL_STORAGE only below API level
 * TIRAMISU, or with its own list, then calls collectDeniedPermissions, which runs checkPermission
 * over each pending name. Methods return successCode 0 or failureCode -1 and log exceptions
 * through AppLogger instead of throwing.
 */
package jp.co.welrirel.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;


import java.util.ArrayList;

import jp.co.welrirel.util.logger.AppLogger;

public class PermissionChecker {
	public final int  successCode    =  0;
	
	public final int  failureCode    =  -1;

	private final int defaultCode = 0;
	
	private final int unknownCode = -1;
	
	private final String writeStoragePermission = "android.permission.WRITE_EXTERNAL_STORAGE";
	
	private final String phoneStatePermission = "android.permission.READ_PHONE_STATE";
    
    private final String notificationPermission = "android.permission.POST_NOTIFICATIONS";
    
    private Context context= null;
	
	/**
	 * Set to null when construction or addPermissions fails; collectDeniedPermissions then throws
	 * inside its try on size() and returns failureCode.
	 */
	private ArrayList<String> pendingPermissions = null;
	
	public PermissionChecker(Context context) {
	    try {
	    	this.context= context;
            pendingPermissions = new ArrayList<String>();

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                addPermission(writeStoragePermission);
            }
	    } catch (Exception e) {
            AppLogger.logError("exception = " + e.getMessage());
            pendingPermissions = null;
        }
	}

	/**
	 * Unlike the other constructor, this one does not add WRITE_EXTERNAL_STORAGE; only the given
	 * names are checked.
	 */
	public PermissionChecker(Context context, ArrayList<String> additionalPermissions) {
		try {
            this.context= context;
			addPermissions(additionalPermissions);
        } catch (Exception e) {
            AppLogger.logError("exception = " + e.getMessage());
            pendingPermissions = null;
        }
	}

    /**
     * Duplicates are kept; a null name is skipped and returns defaultCode, which equals
     * successCode at 0.
     */
    private int addPermission(String pendingPermission) {
        try {
            if (pendingPermission != null) {
                pendingPermissions.add(pendingPermission);
                return successCode;
            }

            return defaultCode;
        } catch (Exception e) {
            AppLogger.logError("exception = " + e.getMessage());
            return failureCode;
        }
    }

    /**
     * The parameter shadows the field, so this.pendingPermissions is the stored list; a null or
     * empty argument still leaves an empty list behind, and the results of addPermission are not
     * checked.
     */
    private int addPermissions(ArrayList<String> pendingPermissions) {
        try {
            if (this.pendingPermissions == null) {
                this.pendingPermissions = new ArrayList<String>();
            }

            if (pendingPermissions == null || pendingPermissions.isEmpty() == true) {
                return successCode;
            }

            for (int i = 0; i < pendingPermissions.size(); i++) {
                addPermission(pendingPermissions.get(i));
            }
        } catch (Exception e) {
            this.pendingPermissions = null;
            AppLogger.logError("exception = " + e.getMessage());
            return failureCode;
        }

        return successCode;
    }

	/**
	 * Any result other than PERMISSION_GRANTED, and any exception, gives failureCode, so callers
	 * cannot tell the two apart.
	 */
	public int checkPermission(String permission) {
		try {

		    int permissionResult = androidx.core.content.PermissionChecker.checkSelfPermission(this.context, permission);

			if(permissionResult == PackageManager.PERMISSION_GRANTED) {
				AppLogger.logDebug(permission + " is GRANTED");
				return successCode;
			} else {
				// -2: denied by app op
				if (permissionResult == -2) {
					AppLogger.logDebug(permission + " is DENIED_APP_OP");
				    return failureCode;
				} else {
					AppLogger.logDebug(permission + " is DENIED");
				    return failureCode;
				}
			}
		} catch (Exception e) {
            AppLogger.logError("exception = " + e.getMessage());
            return failureCode;
        }
	}

    /**
     * Appends to the caller's list without clearing it, in pending order; with pending [A, B]
     * where only B is denied, an empty list becomes [B] and the method returns successCode.
     */
    public int collectDeniedPermissions(ArrayList<String> deniedPermissions) {
        if (deniedPermissions == null) {
            return failureCode;
        }

        try {
            for (int i = 0; i < pendingPermissions.size(); i++) {
                if (checkPermission(pendingPermissions.get(i)) == failureCode) {
                    deniedPermissions.add(pendingPermissions.get(i));
                }
            }
            return successCode;
        } catch (Exception e) {
            AppLogger.logError("exception = " + e.getMessage());
        }

        return failureCode;
    }

}
