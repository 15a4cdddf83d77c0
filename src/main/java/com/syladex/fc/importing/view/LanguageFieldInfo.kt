/*
 * Bundles a language field's layout, its text view and its language title view.
 */
package com.syladex.fc.importing.view

import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

data class LanguageFieldInfo(val parent: ConstraintLayout, val field: TextView, val textViewLanguageTitle: TextView) {
}
