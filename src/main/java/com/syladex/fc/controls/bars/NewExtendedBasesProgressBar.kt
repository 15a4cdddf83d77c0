/*
 * Reuses the classic bar's drawing with a different layout and replaces the percentage label with
 * three colour-coded counts: not learned, learning (game plus Leitner) and learned. Bullet
 * separators sit between the counts. updateText builds the string from five pieces and colours
 * each piece by its index in mNumberColours. In disabled mode every piece takes the disabled
 * colour.
 */
package com.syladex.fc.controls.bars

import U2.ThemeUtils
import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import com.syladex.fc.R

class NewExtendedBasesProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : NewClassicBasesProgressBar(context, attrs, defStyleAttr) {
    private val mNumberColours = mutableListOf<Int>()

    override fun getLayoutId(): Int {
        return R.layout.view_extended_progress_bar
    }

    override fun updateText() {
        // Each bullet is followed by a zero-width space, which allows a line break there.
        val textPieces = arrayOf(
            "$mNotLearnedWords",
            "\u2022\u200b",
            "${mIsGameLearningWords + mIsLeitnerLearningWords}",
            "\u2022\u200b",
            "$mHaveLearnedWords",
        ).toList()
        val spannableText = SpannableString(textPieces.joinToString(""))
        var offset = 0
        // Span offsets accumulate; e.g. counts 12, 3, 40 give ranges [0,2), [2,4), [4,5), [5,7),
        // [7,9).
        for (index in textPieces.indices) {
            val textPiece = textPieces[index]

            // An index with no colour falls back to the disabled text colour.
            val color = mNumberColours.getOrNull(index) ?: ThemeUtils.resolveColor(context, R.attr.colorDisabledText)
            val numberColor = if (mDisabledMode) ThemeUtils.resolveColor(context, R.attr.colorDisabledText) else color

            spannableText.setSpan(
                ForegroundColorSpan(numberColor),
                offset,
                offset + textPiece.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
            offset += textPiece.length
        }
        progressText.text = spannableText
    }

    /**
     * The five colours match the five pieces by index; the separators use faint secondary text at
     * alpha 48.
     */
    init {
        mNumberColours.add(ThemeUtils.resolveColor(context, R.attr.colorProgressBarLabelText))
        mNumberColours.add(applyAlpha(48, ThemeUtils.resolveColor(context, R.attr.colorSecondaryText)))
        mNumberColours.add(ThemeUtils.resolveColor(context, R.attr.colorProgressBarLabelText))
        mNumberColours.add(applyAlpha(48, ThemeUtils.resolveColor(context, R.attr.colorSecondaryText)))
        mNumberColours.add(ThemeUtils.resolveColor(context, R.attr.colorProgressBar))
    }
}
