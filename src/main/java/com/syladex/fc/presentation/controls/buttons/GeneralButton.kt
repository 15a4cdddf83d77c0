package com.syladex.fc.presentation.controls.buttons

import android.view.View
import com.syladex.fc.presentation.enums.SeverityType

/**
 * Lets callers drive text, state and severity of any custom button without knowing its view class.
 */
interface GeneralButton {
    fun getText(): CharSequence?
    fun getVisibility(): Int
    fun isEnabled(): Boolean
    fun setEnabled(enabled: Boolean)

    fun setOnClickListener(listener: View.OnClickListener?)
    fun setSeverity(severityType: SeverityType)
    fun setText(value: CharSequence?)
    fun setVisibility(visibility: Int)
}
