/*
 * Wraps a GenderView and a toggle button, and reports the checked genders to an OnChangeListener.
 * A per-language flag, set by updateValidField, gates the whole field. When a language has no
 * genders, the control and button stay hidden and changes are not reported. Otherwise the control
 * and button are shown alternately, and the button comes back when the control goes gone.
 */
package com.syladex.fc.presentation.dialogfragments.word_edit_dialog.fields

import android.view.View
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.syladex.fc.presentation.controls.GenderView
import com.syladex.fc.presentation.controls.interfaces.GenderChangedListener
import com.syladex.fc.presentation.controls.interfaces.OnGoneListener
import app.grammar.Gender
import app.util2.isNotEmptyCollection

class GenderField(
    val listener: OnChangeListener,
    val control: GenderView,
    val button: TextView) {
    /**
     * True until updateValidField receives an empty map.
     */
    private var _validForThisLanguage = true;

    init {
        button.setOnClickListener {
            this.isVisible = !this.isVisible
        }
        control.setGenderChangedListener(object : GenderChangedListener {
            override fun onChanged() {
                if (_validForThisLanguage) {
                    listener.onChange(control.getCheckedGenders())
                }
            }
        })
        // The button returns only if the current language has genders.
        control.setOnGoneListener(object : OnGoneListener
        {
            override fun onGone(view: View?) {
                button.isVisible = _validForThisLanguage;
            }
        })
    }

    private fun disable() {
        control.isVisible = false
        button.isVisible = false
    }
    /**
     * Example: value false with the flag true hides the control and shows the button. With the
     * flag false, both stay hidden whatever the value.
     */
    var isVisible: Boolean
        get() = control.isVisible && _validForThisLanguage
        set(value) {
            control.isVisible = value && _validForThisLanguage
            button.isGone = value || !_validForThisLanguage
        }
    var isEnabled = true
        set(value) {
            field = value
            if (value) {
                button.isVisible = _validForThisLanguage
            } else {
                disable()
            }
        }

    fun updateField(types: Set<Gender>) {
        this.isVisible = types.isNotEmptyCollection()
        control.setCheckedGenders(types)
    }

    /**
     * An empty map marks a language without genders. Valid genders are passed to the control only
     * when there are some.
     */
    fun updateValidField(validGenders: Map<Gender, String>) {
        _validForThisLanguage = validGenders.isNotEmpty();
        if (_validForThisLanguage) {
            control.setValidGenders(validGenders);
        }
        else {
            disable();
        }
    }

    interface OnChangeListener {
        fun onChange(genders: Set<Gender>)
    }
}
