/*
 * Wraps a text in a new SpannableString that carries one span from index 0: a foreground color
 * over the whole text or over a leading prefix, or a click callback over the whole text. Each call
 * builds its own spannable and returns it.
 */
package com.syladex.fc.presentation.core.helpers

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import kotlin.math.min

object SpannableHelper {
    fun changeColor(text: CharSequence, color: Int): CharSequence {
        val spannable: Spannable = SpannableString(text)
        spannable.setSpan(ForegroundColorSpan(color),0, text.length, 0)
        return spannable
    }

    fun changeColorForFirstLetters(text: CharSequence, numberOfLetters: Int, color: Int): CharSequence {
        val spannable: Spannable = SpannableString(text)
        // min clamps the span end to the text length, so a count of 10 on "abc" colors all 3
        // characters and does not run past the text.
        spannable.setSpan(ForegroundColorSpan(color),0, min(text.length, numberOfLetters), 0)
        return spannable
    }

    fun clickableText(text: CharSequence, listener: () -> Unit): CharSequence {
        val spannable: Spannable = SpannableString(text)
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                listener.invoke()
            }
        },0, text.length, 0)
        return spannable
    }
}
