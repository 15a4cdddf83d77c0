/*
 * Replaces the parent's percent label with three counts: not learned, in progress (game plus
 * Leitner) and learned, separated by bullets, each piece in its own colour. It inflates its own
 * layout through getLayoutId, and the drawing of the ring and badge is inherited unchanged.
 */
package com.syladex.fc.presentation.controls.progress_bars

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet

import com.syladex.fc.R

import app.util2.getThemeColor

class NewExtendedBasesProgressBar : NewClassicBasesProgressBar {

    /**
     * Colours by text-part index: number, bullet, number, bullet, number.
     */
    private val mNumberColours = mutableListOf<Int>()

    override fun getLayoutId(): Int {
        return R.layout.view_extended_progress_bar
    }

    override fun updateText() {
        val notLearnedWords = mNotLearnedWords.toString()
        val inProggressWords = (mIsGameLearningWords + mIsLeitnerLearningWords).toString()
        val learnedWords = mHaveLearnedWords.toString()
        // The zero-width space after the bullet gives the label a line-break point.
        val delimiter = "•\u200B"
        // Create list of strings and delimiters
        val textParts = listOf(notLearnedWords, delimiter, inProggressWords, delimiter, learnedWords)
        val spannableText = SpannableString(textParts.joinToString(""))
        var currentPosition = 0
        for (i in textParts.indices) {
            val part = textParts[i]
            // Get color from list or use default
            val color = mNumberColours.getOrNull(i) ?: context.getThemeColor(R.attr.colorDisabledText)
            spannableText.setSpan(
                ForegroundColorSpan(if (mDisabledMode) context.getThemeColor(R.attr.colorDisabledText) else color),
                currentPosition,
                currentPosition + part.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            currentPosition += part.length
        }
        progressText.text = spannableText
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Filled after the parent constructor finishes; the parent only calls updateText from
        // onDraw, so the list is ready before the first label update.
        mNumberColours.add(context.getThemeColor(R.attr.colorProgressBarLabelText))
        mNumberColours.add(applyAlpha(48, context.getThemeColor(R.attr.colorSecondaryText)))
        mNumberColours.add(context.getThemeColor(R.attr.colorProgressBarLabelText))
        mNumberColours.add(applyAlpha(48, context.getThemeColor(R.attr.colorSecondaryText)))
        mNumberColours.add(context.getThemeColor(R.attr.colorProgressBar))
    }
}
