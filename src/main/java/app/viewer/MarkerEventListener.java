/*
 * Declares a delete hook that takes a BookmarkData, the selected text and a color int and may
 * throw any Exception, plus an int color getter.
 */
package app.viewer;

import jp.co.welrirel.xmdf.xmdfng.util.BookmarkData;

public interface MarkerEventListener {
    void deleteMarker(BookmarkData markerData, String selectedText, int color) throws Exception;

    int getColor();
}
