/*
 * Supplies a View.OnKeyListener that passes every key event to EditTextField.consumeKey, whose
 * boolean tells Android whether the event was consumed.
 */
package com.syladex.fc.presentation.dialogfragments.word_edit_dialog.fields;

import android.view.KeyEvent;
import android.view.View;

public final class EditTextFieldKeyListener implements View.OnKeyListener {
    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        return EditTextField.consumeKey(view, keyCode, keyEvent);
    }
}
