/*
 * Declares what a button view exposes: click handling, a severity style, enabled state, text and
 * visibility.
 */
package com.syladex.fc.controls.views

import android.view.View
import com.syladex.fc.presentation.enums.SeverityType

interface GeneralButton {
    fun setOnClickListener(listener: View.OnClickListener)
    fun setSeverity(severityType: SeverityType)
    fun isEnabled(): Boolean
    fun setEnabled(enabled: Boolean)
    fun setText(text: CharSequence)
    fun getText(): CharSequence
    fun setVisibility(visibility: Int)
    fun getVisibility(): Int
}
