/*
 * Ties a SyladexEditText and an optional toggle button into one field that reports its text to an
 * OnChangeListener. The text reaches the listener in three ways: on an editor action (only when
 * non-empty), when focus leaves (even when empty), and after every text change. The editor and the
 * button are shown alternately, so the button stands in for an empty, hidden editor. updateField
 * loads text and picks visibility from it, and isEnabled hides both views until it is re-enabled.
 */
package com.syladex.fc.presentation.dialogfragments.word_edit_dialog.fields

import android.text.Editable
import android.widget.TextView
import android.view.KeyEvent
import androidx.core.view.isVisible
import com.syladex.fc.presentation.controls.edits.SyladexEditText
import com.syladex.fc.presentation.listeners.EditTextListener
import com.syladex.core.languages.LanguageType
import app.text.EditTextListenerDefaults
import app.util2.Localizer
import app.util2.isNotEmptyCharSequence

class EditTextField(
    val localizer: Localizer,
    val listener: OnChangeListener,
    val editText: SyladexEditText,
    val button: TextView? = null
) {
    init {
        // Flips between editor and button; when the editor appears, the cursor goes to the end and
        // the editor asks for focus.
        button?.setOnClickListener {
            isVisible = !isVisible

            if (isVisible) {
                editText.moveCursorToTheEnd()
                editText.askFocus()
                // consumes every key event
                editText.setOnKeyListener { _, _, _ -> true }
            }
        }
        // Empty text is not reported here, and returning true marks the action as handled.
        editText.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            val stringValue = editText.text.toString()

            if (stringValue.isNotEmpty()) {
                listener.onChange(stringValue)
            }

            true
        })
        // Unlike the editor action, losing focus reports empty text too, so a cleared field
        // reaches the listener this way.
        editText.setOnFocusChangeListener { view, hasFocus ->
            if (!hasFocus) {
                listener.onChange(editText.text.toString())
            }
        }
        editText.setEditTextListener(object : EditTextListener {
            override fun bigChangesInvolved(before: CharSequence, after: CharSequence) {}
            override fun duringTextChange(before: CharSequence?) {}
            override fun cyrillicChars(cyrillic: Boolean) {}
            override fun afterFocusLeaving(after: CharSequence?) {}
            override fun onDonePressed(after: CharSequence?) {
                EditTextListenerDefaults.onTextCleared(this, after)
            }

            override fun onIconPressed(after: CharSequence?) {
                EditTextListenerDefaults.onTextPasted(this, after)
            }

            // Each edit is reported, so the listener can get the same text more than once, for
            // example here and again on focus loss.
            override fun afterTextChanged(p0: Editable?) {
                listener.onChange(editText.text.toString())
            }
        })
    }

    /**
     * The getter reads only the editor; the setter always shows the button in the opposite state.
     */
    var isVisible: Boolean
        get() = editText.isVisible
        set(value) {
            editText.isVisible = value
            button?.isVisible = !value
        }
    /**
     * Re-enabling derives visibility from the current text, e.g. "" hides the editor and shows the
     * button; disabling hides both.
     */
    var isEnabled = true
        set(value) {
            field = value
            if (value) {
                this.isVisible = editText.text.isNotEmptyCharSequence()
            } else {
                editText.isVisible = false
                button?.isVisible = false
            }
        }

    /**
     * Visibility is chosen before setText, from the incoming text, and null is written as "".
     */
    fun updateField(text: CharSequence?) {
        this.isVisible = text.isNotEmptyCharSequence()
        editText.setText(text ?: "")
        editText.moveCursorToTheEnd()
    }

    fun updateLanguage(language: LanguageType) {
        // Throws ClassCastException unless the language is a LanguageType.
        editText.setHint((language as LanguageType).hint)
    }

    interface OnChangeListener {
        fun onChange(text: String)
    }

    companion object {
        @JvmStatic
        fun onEditorAction(target: EditTextField, view: TextView, actionId: Int, event: KeyEvent?): Boolean {
            val stringValue = target.editText.text.toString()

            if (stringValue.isNotEmpty()) {
                target.listener.onChange(stringValue)
            }

            return true
        }
    }
}
