/*
 * Wraps text in a SpannableString that carries one span: a foreground color over the whole text or
 * its leading part, or a click handler over the whole text.
 */
package com.syladex.fc.helpers

import B3.ClickListener

import android.text.SpannableString
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View

object SpannableHelper {
    fun changeColor(text: CharSequence, color: Int): CharSequence {
        val result = SpannableString(text)
        result.setSpan(ForegroundColorSpan(color), 0, text.length, 0)
        return result
    }

    fun changeColorForFirstLetters(
        text: CharSequence,
        numberOfLetters: Int,
        color: Int
    ): CharSequence {
        val result = SpannableString(text)
        // The count is capped at the text length so the span end stays in range; for example, 10
        // on a 4-character text colors all 4 characters.
        val numberOfLetters = numberOfLetters.coerceAtMost(text.length)
        result.setSpan(ForegroundColorSpan(color), 0, numberOfLetters, 0)
        return result
    }

    fun clickableText(
        text: CharSequence,
        listener: ClickListener
    ): CharSequence {
        val result = SpannableString(text)
        // The span reacts only when the hosting TextView has a movement method that dispatches
        // clicks, such as LinkMovementMethod.
        result.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                listener.invoke()
            }
        }, 0, text.length, 0)
        return result
    }
}
