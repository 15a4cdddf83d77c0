/*
 * Span that redraws and remeasures text with a given font weight. It keeps the current italic
 * style.
 */
package com.syladex.fc.game.learn.controls.auxiliary

import android.graphics.Typeface
import android.os.Build
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

class FontWeightSpanCompat(private val weight: Int) : MetricAffectingSpan() {

    fun apply(tp: TextPaint) {
        // Typeface.create with a weight needs API 28. On older versions the paint is left
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val old = tp.typeface ?: Typeface.DEFAULT
            // Keeps italic if the current typeface has it, so only the weight changes.
            val italic = old.style and Typeface.ITALIC != 0
            val tf = Typeface.create(old, weight, italic)
            tp.typeface = tf
        }
    }

    override fun updateDrawState(tp: TextPaint) = apply(tp)
    override fun updateMeasureState(tp: TextPaint) = apply(tp)
}
