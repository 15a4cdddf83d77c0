/*
 * Immutable pair of a visibility flag and a progress value that defaults to 0.
 */
package com.syladex.fc.dialogs.info

data class ProgressDialogInfo(val visible: Boolean, val progress:Int = 0)
