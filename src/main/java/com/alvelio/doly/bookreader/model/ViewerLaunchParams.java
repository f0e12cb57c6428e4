/*
 * Holds the values passed when the viewer is launched or closed: a close type, a content code, an
 * event type, an error code and message, a progressive flag, the last file name and a default
 * scrapbook id. The string constants are key names; this class never reads or writes them itself.
 * Only contentsCode and progressive can change after construction.
 */
package com.alvelio.doly.bookreader.model;

public class ViewerLaunchParams {
    /**
     * Key strings for launch values; none of this class's methods refer to them.
     */
    public static final String EVENT_TYPE_KEY = "viewerEventType";
    public static final String CONTENTS_CODE_KEY = "contentsCode";
    public static final String VIEWER_ERROR_CODE_KEY = "viewerErrorCode";
    public static final String VIEWER_ERROR_MESSAGE_KEY = "viewerErrorMessage";
    public static final String MENU_SELECTED_KEY = "menuSelected";
    public static final String IS_PROGRESSIVE_KEY = "isProgressive";
    public static final String DEFAULT_SCRAPBOOK_ID_KEY = "defaultScrapbookId";
    public static final String LAST_FILENAME_KEY = "lastFilename";

    private ViewerCloseType closeType;
    private String viewerEventType;
    private String contentsCode;
    private String lastFilename;
    private String viewerErrorCode;
    private String viewerErrorMessage;
    private boolean progressive;
    private String defaultScrapbookId;

    /**
     * The parameter order differs from the field order: contentsCode comes before viewerEventType,
     * and isProgressive comes before lastFilename. Swapping two adjacent string arguments still
     * compiles.
     */
    public ViewerLaunchParams(
            ViewerCloseType closeType,
            String contentsCode,
            String viewerEventType,
            String viewerErrorCode,
            String viewerErrorMessage,
            boolean isProgressive,
            String lastFilename,
            String defaultScrapbookId) {
        this.closeType = closeType;
        this.contentsCode = contentsCode;
        this.viewerEventType = viewerEventType;
        this.viewerErrorCode = viewerErrorCode;
        this.viewerErrorMessage = viewerErrorMessage;
        this.progressive = isProgressive;
        this.lastFilename = lastFilename;
        this.defaultScrapbookId = defaultScrapbookId;
    }

    public String getContentsCode() {
        return contentsCode;
    }

    public String getLastFilename() {
        return lastFilename;
    }

    public String getViewerErrorCode() {
        return viewerErrorCode;
    }

    public String getViewerErrorMessage() {
        return viewerErrorMessage;
    }

    public ViewerCloseType getCloseType() {
        return closeType;
    }

    public boolean isProgressive() {
        return progressive;
    }

    public String getDefaultScrapbookId() {
        return defaultScrapbookId;
    }

    public String getViewerEventType() {
        return viewerEventType;
    }

    /**
     * One of only two setters; every other field is fixed once the constructor has run.
     */
    public void setContentsCode(String contentsCode) {
        this.contentsCode = contentsCode;
    }

    public void setProgressive(boolean progressive) {
        this.progressive = progressive;
    }

}
