/*
 * Holds a maintenance mode value with a title and a message. All three are set once in the
 * constructor and exposed only through getters, and unlike the other entities here the class is
 * not parcelable.
 */
package com.alvelio.doly.dataservice.entities;

import com.alvelio.doly.bookreader.views.ViewerContract.StatusConverter;

public class MaintenanceModeInfo {
    private StatusConverter maintenanceMode;
    private String title;
    private String message;

    public MaintenanceModeInfo(StatusConverter maintenanceMode, String title, String message) {
        this.maintenanceMode = maintenanceMode;
        this.title = title;
        this.message = message;
    }

    public StatusConverter getMaintenanceMode() {
        return maintenanceMode;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }
}
