/*
 * Puts a clickable PrimaryButton inside a settings preference. The button is looked up by its
 * view_custom id each time the row is bound, and its clicks run whatever callback
 * setButtonListener last stored.
 */
package com.syladex.fc.presentation.controls

import android.content.Context
import android.util.AttributeSet
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.syladex.fc.R
import com.syladex.fc.presentation.controls.buttons.PrimaryButton

class CustomButtonPreference : Preference {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    }

    private var _listener: (() -> Unit)? = null

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val button = holder.findViewById(R.id.view_custom) as? PrimaryButton
        // The click lambda reads _listener when the click happens, not at bind time. A listener
        // set after binding still takes effect, and a click with no listener does nothing. If the
        // row has no PrimaryButton, the safe cast gives null and no click handler is attached.
        button?.let { button.setOnClickListener { _listener?.invoke() } }
    }

    public fun setButtonListener(listener: () -> Unit){
        _listener = listener
    }

}
