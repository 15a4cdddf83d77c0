/*
 * Holds whether a progress dialog is visible and its progress value, which defaults to zero.
 */
package com.syladex.fc.presentation.dialogs.info

data class ProgressDialogInfo(
    val visible: Boolean,
    val progress: Int = 0
)
