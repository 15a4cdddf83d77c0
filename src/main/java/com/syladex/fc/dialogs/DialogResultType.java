/*
 * Outcome codes that dialogs pass back through their result listeners.
 */
package com.syladex.fc.dialogs;

public enum DialogResultType {
    OK,
    NO,
    CANCEL,
    ERROR,
    ERROR_LXB,
    NEED_TO_BUY_PREMIUM
}
