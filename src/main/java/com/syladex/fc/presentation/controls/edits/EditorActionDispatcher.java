/*
 * Lets one TextView.OnEditorActionListener class serve four edit controls. The target is stored as
 * Object and cast according to kind when an editor action arrives: 0 to CupertinoEditText, 1 to
 * SyladexEditText, 2 to SearchEditText, any other value to EditTextField. The handler's boolean is
 * returned as the consumed flag.
 */
package com.syladex.fc.presentation.controls.edits;

import android.view.KeyEvent;
import android.widget.TextView;

import com.syladex.fc.presentation.dialogfragments.word_edit_dialog.fields.EditTextField;

// Routes editor actions to the owning control, chosen by kind
public final class EditorActionDispatcher implements TextView.OnEditorActionListener {
    public final int kind;
    /**
     * The target's class must match the kind, otherwise the cast throws ClassCastException at the
     * first editor action rather than at construction.
     */
    public final Object target;

    public EditorActionDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        switch (this.kind) {
            case 0:
                return CupertinoEditText.onDoneAction((CupertinoEditText) this.target, textView, actionId, keyEvent);
            case 1:
                return SyladexEditText.handleEditorAction((SyladexEditText) this.target, textView, actionId, keyEvent);
            case 2:
                return SearchEditText.handleDoneAction((SearchEditText) this.target, textView, actionId, keyEvent);
            default:
                return EditTextField.onEditorAction((EditTextField) this.target, textView, actionId, keyEvent);
        }
    }
}
