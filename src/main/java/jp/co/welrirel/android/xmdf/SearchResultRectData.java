/*
 * Holds one search-hit rectangle as an origin plus a size and converts it to an Android Rect.
 */
package jp.co.welrirel.android.xmdf;

import android.graphics.Rect;

public class SearchResultRectData {
    private long hitStartX = 0;

    private long hitStartY = 0;

    private long hitStartWidtht = 0;

    private long hitStartHeightt = 0;

    public SearchResultRectData(long x, long y, long width, long height) {
        ArgumentCheck.getInstance();
        hitStartX = x;
        hitStartY = y;
        hitStartWidtht = width;
        hitStartHeightt = height;
    }
    public Rect getRect(){
        // Right is x + width and bottom is y + height, so (10, 20, 30, 40) gives Rect(10, 20, 40,
        // 60).
        return new Rect((int)hitStartX,(int)hitStartY,(int)(hitStartX+hitStartWidtht),(int)(hitStartY+hitStartHeightt));
    }
}
