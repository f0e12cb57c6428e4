/*
 * Eagerly created singleton with two search flags, both false until changed. isSearchRestored
 * reads one flag and setKeepSearchResult writes the other. They are plain booleans with no
 * synchronization, so one instance is seen by every caller.
 */
package com.alvelio.menu;

/**
 * Search settings of the viewer session, shared by every palette the menu builds.
 */
public class ViewerSettings {

    private static final ViewerSettings instance = new ViewerSettings();

    private boolean searchRestored;

    private boolean keepSearchResult;

    public static ViewerSettings getInstance() {
        return instance;
    }

    public boolean isSearchRestored() {
        return searchRestored;
    }

    public void setKeepSearchResult(boolean keep) {
        keepSearchResult = keep;
    }
}
