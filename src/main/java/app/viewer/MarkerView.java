/*
 * Extends PaletteControl with mark operations: clearing all marks, removing one XmdfMarkInfo with
 * a boolean result, state queries and a mark color setter. setPaletShowNowListener is redeclared
 * from PaletteControl.
 */
package app.viewer;

import jp.co.welrirel.android.xmdf.XmdfMarkInfo;

public interface MarkerView extends PaletteControl {
    void setMarkerEventListener(MarkerEventListener listener);

    void clearMarks();

    boolean removeMark(XmdfMarkInfo markInfo);

    boolean hasMarks();

    boolean isEditing();

    boolean isSelecting();

    @Override
    void setPaletShowNowListener(boolean onPage);

    void setMarkColor(int color);

    boolean isMarkVisible();
}
