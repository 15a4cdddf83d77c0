/*
 * Binds one SyladexEditText, and an optional button that reveals it, to an OnChangeListener that
 * receives the field's text. The init block sets up three routes that report text: each text
 * change, losing focus, and an editor action with non-empty text. The listener may therefore get
 * the same text more than once. isVisible keeps the edit text and the button mutually exclusive,
 * isEnabled hides both, and updateField loads new text and decides visibility from it.
 */
package com.syladex.fc.editing_dialog.auxiliary.fields

import U2.b_2
import U2.g_2

import android.text.Editable
import android.view.View
import android.widget.TextView

import com.syladex.fc.controls.views.SyladexEditText
import com.syladex.fc.editing_dialog.auxiliary.enums.ControlType
import com.syladex.fc.presentation.listeners.EditTextListener

import z2.e_2

class EditTextField(
    val localizer: g_2,
    val controlType: ControlType,
    val listener: OnChangeListener,
    val editText: SyladexEditText,
    val button: TextView? = null
) {

    init {
        // Toggles the field open or shut; when opening, the cursor goes after the existing text
        // and focus is requested, so typing continues from the end.
        button?.setOnClickListener {
            isVisible = !isVisible

            if (isVisible) {
                editText.moveCursorToTheEnd()
                editText.askFocus()
            }
        }

        editText.setOnEditorActionListener { _, _, _ ->
            val text = editText.text.toString()
            if (text.isNotEmpty()) {
                listener.onChange(text)
            }
            // Returning true consumes the action even when empty text was not reported.
            true
        }

        editText.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                val text = editText.text.toString()
                listener.onChange(text)
            }
        }

        editText.setEditTextListener(object : EditTextListener {
            override fun bigChangesInvolved(oldText: CharSequence, newText: CharSequence) = Unit
            override fun duringTextChange(text: CharSequence?) = Unit
            override fun afterFocusLeaving(text: CharSequence?) = Unit
            override fun cyrillicChars(it: Boolean) = Unit

            override fun afterTextChanged(p0: Editable?) {
                listener.onChange(editText.text.toString())
            }
        })
    }

    var isVisible: Boolean
        get() = editText.visibility == View.VISIBLE
        set(visible) {
            editText.visibility = if (visible) View.VISIBLE else View.GONE
            button?.visibility = if (visible) View.GONE else View.VISIBLE
        }

    /**
     * The initial true does not run this setter; only later assignments change visibility.
     * Re-enabling recomputes visibility from the current text with b_2.a.l0.
     */
    var isEnabled = true
        set(value) {
            field = value
            if (value) {
                isVisible = b_2.a.l0(editText.text)
            } else {
                editText.visibility = View.GONE
                button?.visibility = View.GONE
            }
        }

    fun updateField(text: CharSequence?) {
        // Visibility is set from the incoming text before that text is written; null is written as
        // an empty string.
        isVisible = b_2.a.l0(text)
        editText.setText(text ?: "")
        editText.moveCursorToTheEnd()
    }

    fun updateLanguage(language: e_2) {
        editText.hint = language.originalName
    }

    interface OnChangeListener {
        fun onChange(text: String)
    }
}
