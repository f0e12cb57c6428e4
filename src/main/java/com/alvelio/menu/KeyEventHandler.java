package com.alvelio.menu;

import android.view.KeyEvent;

/**
 * Handler type that ScrapMenuController.setKeyHandler accepts and returns.
 */
public interface KeyEventHandler {
    /**
     * Handles a key event.
     * @param event the key event
     */
    public boolean handleKeyEvent(KeyEvent event);
}
