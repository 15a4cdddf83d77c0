/*
 * Bundles a language field's parent layout, its text view and its title view into one value.
 */
package com.syladex.fc.presentation.features.word_importing.fragments

import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout

data class LanguageFieldInfo(
	val parent: ConstraintLayout,
	val field: TextView,
	val textViewLanguageTitle: TextView
)
