/*
 * Ties a GenderView to a toggle button and reports the checked genders through OnChangeListener.
 * _validForThisLanguage, set by updateValidField from the valid genders it is given, gates
 * everything. When it is false, changes are not reported, isVisible reads false, and both the
 * control and the button stay hidden. Otherwise the button shows exactly while the control is
 * hidden, including after the control reports that it has gone.
 */
package com.syladex.fc.editing_dialog.auxiliary.fields

import U2.b_2

import android.view.View
import android.widget.TextView

import com.syladex.fc.controls.interfaces.GenderChangedListener
import com.syladex.fc.controls.interfaces.OnGoneListener
import com.syladex.fc.editing.genderview.GenderView

import z2.d_2

class GenderField(
    val listener: OnChangeListener,
    val control: GenderView,
    val button: TextView
) {
    init {
        button.setOnClickListener {
            isVisible = !isVisible
        }

        control.setGenderChangedListener(object : GenderChangedListener {
            override fun onChanged() {
                if (_validForThisLanguage) {
                    listener.onChange(control.getCheckedGenders())
                }
            }
        })

        control.setOnGoneListener(object : OnGoneListener {
            override fun onGone(parent: View?) {
                button.visibility = if (_validForThisLanguage) View.VISIBLE else View.GONE
            }
        })
    }

    private fun disable() {
        control.setVisible(false)
        button.visibility = View.GONE
    }

    var isVisible: Boolean
        get() = control.isVisible && _validForThisLanguage
        set(visible) {
            control.setVisible(visible && _validForThisLanguage)
            // Example: visible=false with a valid language hides the control and shows the button;
            // with an invalid language, both end up hidden whatever is passed.
            button.visibility = if (visible || !_validForThisLanguage) View.GONE else View.VISIBLE
        }

    var isEnabled = true
        set(value) {
            field = value
            if (value) {
                button.visibility = if (_validForThisLanguage) View.VISIBLE else View.GONE
            } else {
                disable()
            }
        }

    private var _validForThisLanguage = true

    fun updateField(types: Set<d_2>) {
        isVisible = b_2.a.n0(types)
        control.setCheckedGenders(types)
    }

    fun updateValidField(validGenders: Map<d_2, String>) {
        // An empty map means no gender applies, so the whole field is disabled instead of being
        // handed the map.
        _validForThisLanguage = validGenders.isNotEmpty()
        if (_validForThisLanguage) {
            control.setValidGenders(validGenders)
        } else {
            disable()
        }
    }

    interface OnChangeListener {
        fun onChange(genders: Set<d_2>)
    }
}
