/*
 * Checked exception that carries only a message string.
 */
package com.syladex.fc.exception;

public class FlashCardsException extends Exception {
	private static final long serialVersionUID = -1955042438288695276L;

	public FlashCardsException(String message) {
		super(message);
	}
}
