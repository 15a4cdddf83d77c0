/*
 * A text span that sets a font weight on the paint both when text is measured and when it is
 * drawn, so measured widths match the drawn glyphs.
 */
package com.syladex.fc.presentation.features.games.learn.controls.auxiliary

import android.graphics.Typeface
import android.os.Build
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

class FontWeightSpanCompat(
    private val weight: Int
) : MetricAffectingSpan() {

    fun apply(tp: TextPaint) {
        // Below Android P the paint is left unchanged, so the weight has no effect there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val base = tp.typeface ?: Typeface.DEFAULT
            val italic = (base.style and Typeface.ITALIC) != 0
            tp.typeface = Typeface.create(base, weight, italic)
        }
    }

    override fun updateDrawState(tp: TextPaint) {
        apply(tp)
    }

    override fun updateMeasureState(tp: TextPaint) {
        apply(tp)
    }
}
