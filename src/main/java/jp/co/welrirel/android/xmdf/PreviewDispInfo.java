/*
 * Bundles a flag, a target Canvas, a Rect and a FontInfo for preview display. They are set once in
 * the constructor and kept by reference, with no getters.
 */
package jp.co.welrirel.android.xmdf;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * プレビュー表示情報クラス.
 */
public class PreviewDispInfo {
    private int flag;
    private Canvas canvas;
    private Rect rect;
    private FontInfo fontInfo;

    public PreviewDispInfo(int flag, Canvas canvas, Rect rect, FontInfo fontInfo) {
        this.flag = flag;
        this.canvas = canvas;
        this.rect = rect;
        this.fontInfo = fontInfo;
    }
}
