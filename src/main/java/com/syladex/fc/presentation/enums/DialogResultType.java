/*
 * Lists the outcomes a dialog can report, from plain answers to specific error cases.
 */
package com.syladex.fc.presentation.enums;

public enum DialogResultType {
    OK,
    NO,
    CANCEL,
    ERROR,
    ERROR_LXB,
    ERROR_GOOGLE_SHEET,
    NEED_TO_BUY_PREMIUM
}
