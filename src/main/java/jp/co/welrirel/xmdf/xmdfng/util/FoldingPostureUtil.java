/*
 * Decides from androidx window layout info whether the display has a horizontal fold that is flat
 * or half opened. hasTableTopFold only unwraps the feature list and hands it to
 * hasTableTopFoldFeature.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import androidx.annotation.NonNull;
import androidx.window.layout.DisplayFeature;
import androidx.window.layout.FoldingFeature;
import androidx.window.layout.WindowLayoutInfo;

import java.util.List;

public class FoldingPostureUtil {

    public static boolean hasTableTopFold(@NonNull WindowLayoutInfo layoutInfo) {
        return hasTableTopFoldFeature(layoutInfo.getDisplayFeatures());
    }

    public static boolean hasTableTopFoldFeature(
            @NonNull List<DisplayFeature> displayFeatures) {
        for (DisplayFeature displayFeature : displayFeatures) {
            // Display features other than folds are skipped.
            if (displayFeature instanceof FoldingFeature) {
                FoldingFeature foldingFeature = (FoldingFeature) displayFeature;
                FoldingFeature.State state = foldingFeature.getState();
                // Both FLAT and HALF_OPENED count, so a fully opened device with a horizontal
                // hinge also matches.
                boolean isSeparating = state == FoldingFeature.State.FLAT
                    || state == FoldingFeature.State.HALF_OPENED;
                boolean isTableTopPosture =
                    foldingFeature.getOrientation() == FoldingFeature.Orientation.HORIZONTAL;

                // True at the first folding feature whose state is FLAT or HALF_OPENED and whose
                // orientation is HORIZONTAL. An empty list gives false.
                if (isSeparating && isTableTopPosture) {
                    return true;
                }
            }
        }
        return false;
    }

}
