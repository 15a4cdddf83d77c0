/*
 * Hides the progress dialog signal, then passes the buffer's current word and the Multitran result
 * on to be checked.
 */
package com.syladex.fc.presentation.dialogfragments.word_edit_dialog

import app.util2.Result
import com.syladex.fc.presentation.dialogfragments.word_edit_dialog.buffers.WordControlChangeableBuffer

internal fun WordEditDialogViewModel.onMultitranTranslated(
    srcField: WordControlChangeableBuffer,
    result: Result,
): Unit {
    showProgressDialogSignal.value = false
    this.checkMultitranTranslationResult(srcField.word, result)
}
