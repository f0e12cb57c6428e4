/*
 * Callback through which ViewerState asks its owner whether the viewer is currently active.
 */
package com.alvelio.doly.bookreader.model;

interface ViewerActivityCheck {
    boolean isViewerActive();
}
