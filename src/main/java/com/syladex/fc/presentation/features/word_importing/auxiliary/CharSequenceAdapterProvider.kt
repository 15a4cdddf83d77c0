/*
 * Turns a list of import column entries into display text for a string adapter, one item per
 * entry. Entries flagged as dimmed come back as a styled span, and the others come back as their
 * plain line.
 */
package com.syladex.fc.presentation.features.word_importing.auxiliary

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import com.syladex.fc.R
import com.syladex.fc.presentation.features.word_importing.viewmodels.ExcelImportViewModel
import com.syladex.fc.presentation.viewadapter.strings.providers.AdapterProvider
import app.util2.getThemeColor

class CharSequenceAdapterProvider(private val _list: List<ExcelImportViewModel.ColumnInfo>, private val _context: Context) : AdapterProvider<CharSequence> {

    // Dimmed lines are drawn slightly smaller and in the theme's disabled text color
    private fun applySpannedStyle(line: String): CharSequence {
        val spannable = SpannableString(line)
        // The theme color is looked up again on every dimmed item, so each call builds a new span.
        val color: Int = _context.getThemeColor(R.attr.colorDisabledText)
        // Both spans cover the whole line, from index 0 to its length.
        spannable.setSpan(RelativeSizeSpan(0.85f), 0, line.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(ForegroundColorSpan(color), 0, line.length, 0)
        return spannable
    }
    /**
     * The getter reads the list size on each access, so the count always matches the list given at
     * construction.
     */
    override val count: Int get() {
        return _list.size
    }

    /**
     * The index must be in 0 until count, or the list access throws IndexOutOfBoundsException.
     */
    override fun getItem(index: Int): CharSequence {
        val line = _list[index].line
        return if (_list[index].dimmed) {
            applySpannedStyle(line)
        } else {
            line
        }
    }
}
