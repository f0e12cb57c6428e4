/*
 * Records whether a book operation has reached the point where its viewer may be opened.
 * markViewerReady moves the operation forward, and isReadyToOpenViewer checks that flag together
 * with the modal currently shown by ViewCoordinator.
 */
package com.alvelio.doly.bookreader.model;

import com.alvelio.doly.bookreader.views.ViewCoordinator;
import com.alvelio.doly.bookreader.views.ViewerContract;
import com.alvelio.doly.dataservice.entities.OperationInfo;

/**
 * 書籍に対する操作を保持する。
 */
@SuppressWarnings("unused")
public class BookOperation {

    /**
     * The phase only moves forward: it is INIT at construction and VIEWER_READY after
     * markViewerReady, and no method sets it back to INIT.
     */
    private enum OperationPhase {
        INIT,
        VIEWER_READY;
    }

    private OperationPhase state = OperationPhase.INIT;

    /**
     * 書籍の操作情報
     */
    public final OperationInfo operationInfo;

    /**
     * コンストラクタ
     *
     * @param operationInfo 書籍の操作情報
     */
    BookOperation(OperationInfo operationInfo) {
        this.operationInfo = operationInfo;
    }

    /**
     * Returns true only when the bookshelf modal is showing and markViewerReady has been called;
     * while any other modal is up, a ready operation still reports false.
     */
    boolean isReadyToOpenViewer() {

        // 本棚が表示されていない場合は、Viewerを開けない
        ViewCoordinator viewCoordinator = ViewCoordinator.getInstance();
        if (viewCoordinator.getModalType() != ViewerContract.ModalView.ModalType.BOOK_SHELF) {
            return false;
        }

        return state == OperationPhase.VIEWER_READY;
    }

    void markViewerReady() {
        state = OperationPhase.VIEWER_READY;
    }

}
