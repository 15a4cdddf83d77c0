/*
 * Wraps an EditText, optionally paired with a TextView that is shown in its place until text is
 * set. It exposes focus, and trimmed input, only while the EditText is visible. setControl or
 * setControls must be called first; until then every other method does nothing, or returns null.
 */
package com.syladex.fc.presentation.dialogfragments.controls

import android.view.View
import android.widget.EditText
import android.widget.TextView

class EditTextWrapper  {
    private var edit: EditText? = null;
    private var button: TextView? = null;

    fun getText(): String? {
        val edit = this.edit ?: return null;
        if (edit.visibility != View.VISIBLE)
            return null;

        var text = edit.text.toString();
        var i1 = 0;

        var i2 = text.length - 1;
        var foundChar = false; // set once leading whitespace is skipped, then trailing whitespace is removed

        // Every char up to ' ' counts as whitespace, control characters included. For "  ab  ", i1
        // stops at 2, then i2 walks back from 5 to 3, giving "ab".
        while (i1 <= i2) {
            val charToCheck = if (!foundChar) text[i1] else text[i2];

            if (charToCheck <= ' ') {
                if (!foundChar) {
                    i1++;
                } else {
                    i2--;
                }
            } else {
                if (!foundChar) {
                    foundChar = true;
                } else {
                    break;
                }
            }
        }

        // Empty or all-whitespace text leaves i1 == i2 + 1, so the substring is empty and null is
        // returned.
        text = text.subSequence(i1, i2 + 1).toString();
        if (text.length > 0)
            return text;
        else
            return null;
    }

    fun requestFocus() {
        val edit = this.edit ?: return;
        if (edit.visibility == View.VISIBLE){
            this.edit?.requestFocus();
        }
    }

    fun setControl(edit: EditText) {
        this.edit = edit;
    }

    fun setControls(edit: EditText, button: TextView) {
        this.button = button;
        this.edit = edit;
    }

    fun setHint(str: String) {
        val edit = this.edit;
        if (edit != null) {
            edit.setHint(str);
        }

        val button = this.button;
        if(button != null){
            button.text = str;
        }
    }

    /**
     * Shows the EditText, hides the paired button and puts the cursor after the last character of
     * non-empty text.
     */
    fun setText(text: String?) {
        edit?.visibility = View.VISIBLE;
        edit?.setText(text);
        if (text != null && text.isNotEmpty()){
            edit?.setSelection(text.length);
        }
        button?.visibility = View.GONE;
    }

}
