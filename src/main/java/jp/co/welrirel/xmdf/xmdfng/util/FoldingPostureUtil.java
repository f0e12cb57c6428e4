package jp.co.welrirel.xmdf.xmdfng.util;

import androidx.annotation.P_2;
import androidx.window.layout.DisplayFeature;
import androidx.window.layout.FoldingFeature;
import androidx.window.layout.WindowLayoutInfo;

import java.util.List;

public class FoldingPostureUtil {

    public static boolean hasTableTopFold(@P_2 WindowLayoutInfo layoutInfo) {
        return hasTableTopFoldFeature(layoutInfo.getDisplayFeatures());
    }

    public static boolean hasTableTopFoldFeature(
            @P_2 List<DisplayFeature> displayFeatures) {
        for (DisplayFeature displayFeature : displayFeatures) {
            if (displayFeature instanceof FoldingFeature) {
                FoldingFeature foldingFeature = (FoldingFeature) displayFeature;
                FoldingFeature.State state = foldingFeature.getState();
                // Skips display features that are not FoldingFeature.
                boolean isSeparating = state == FoldingFeature.State.c
                    || state == FoldingFeature.State.d;
                boolean isTableTopPosture =
                    foldingFeature.a() == FoldingFeature.b_2.c;

                // True at the first folding feature whose state is c or d and whose a() equals
                // b_2.c. An empty list gives false.
                if (isSeparating && isTableTopPosture) {
                    return true;
                }
            }
        }
        return false;
    }

}
