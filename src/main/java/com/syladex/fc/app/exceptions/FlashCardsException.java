/*
 * Checked exception carrying only a message string; callers must catch or declare it.
 */
package com.syladex.fc.app.exceptions;

public class FlashCardsException extends Exception {
    private static final long serialVersionUID = -1955042438288695276L;
    
    public FlashCardsException(String message) {
        super(message);
    }
}
