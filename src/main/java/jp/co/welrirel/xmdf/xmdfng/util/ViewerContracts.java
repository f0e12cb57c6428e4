/*
 * Only a container for the nested interface, which holds no state, so each implementation decides
 * what every check means.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

/**
 * GestureHandler2 が使うビューア側の窓口。
 */
public class ViewerContracts {

    /**
     * ページ送り先(次/前のページ、次/前のコンテンツ)への移動。
     */
    public interface ContentNavigator {
        boolean isNavigatorReady();

        void navigateNext();

        void navigatePrev();

        boolean hasNextPage();

        boolean hasPrevPage();

        boolean hasNextPageInfo();

        boolean hasPrevPageInfo();
    }
}
