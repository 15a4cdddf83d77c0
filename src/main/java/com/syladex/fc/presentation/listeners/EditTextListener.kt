/*
 * Gives every text-input callback a default body that forwards this listener and the event data to
 * EditTextListenerDefaults. An implementer overrides only the events it handles, and the rest fall
 * back to the shared defaults.
 */
package com.syladex.fc.presentation.listeners

import android.text.Editable
import app.text.EditTextListenerDefaults

interface EditTextListener {
    fun afterFocusLeaving(sequence: CharSequence?) {
        EditTextListenerDefaults.onTextChangedDefault(this, sequence)
    }

    fun cyrillicChars(isCyrillic: Boolean) {
        EditTextListenerDefaults.onFocusChangedDefault(this, isCyrillic)
    }

    /**
     * реагирует на нажатие клавиши DONE на клавиатуре
     */
    fun onDonePressed(sequence: CharSequence?) {
        EditTextListenerDefaults.onTextClearedDefault(this, sequence)
    }

    fun duringTextChange(sequence: CharSequence?) {
        EditTextListenerDefaults.onTextInputDefault(this, sequence)
    }

    fun onIconPressed(sequence: CharSequence?) {
        EditTextListenerDefaults.onTextPastedDefault(this, sequence)
    }

    /**
     * Receives both the old and the new text, unlike the single-sequence callbacks.
     */
    fun bigChangesInvolved(before: CharSequence, after: CharSequence) {
        EditTextListenerDefaults.onBeforeTextChangedDefault(this, before, after)
    }

    fun afterTextChanged(editable: Editable?) {
        EditTextListenerDefaults.onAfterTextChangedDefault(this, editable)
    }
}
