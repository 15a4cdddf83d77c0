package com.syladex.fc.importing.auxiliary

import U2.Utils

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan

import com.syladex.fc.R
import com.syladex.fc.importing.viewmodels.ExcelImportViewModel
import com.syladex.fc.presentation.viewadapter.strings.providers.AdapterProvider

/**
 * Create Adapter provider using [ExcelImportViewModel.ColumnInfo] list as source data.
 */
class CharSequenceAdapterProvider(
    private val _list: List<ExcelImportViewModel.ColumnInfo>,
    private val _context: Context
) :
    AdapterProvider<CharSequence> {

    /**
     * Shrinks the text to 85% and tints it with the theme's disabled-text colour, both spans
     * covering the whole string.
     */
    private fun applySpannedStyle(str: String): CharSequence {
        val spannableString = SpannableString(str)
        val color = Utils.getThemeColor(_context, R.attr.colorDisabledText)
        spannableString.setSpan(
            RelativeSizeSpan(0.85f), 0, str.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(ForegroundColorSpan(color), 0, str.length, 0)
        return spannableString
    }

    /**
     * Returns the number of columns.
     */
    override fun getCount(): Int {
        return _list.size
    }

    /**
     * Returns the line of the column at [index], styled as disabled if the column is dimmed.
     *
     * @param index
     * item index.
     */
    override fun getItem(index: Int): CharSequence {
        // index must be below getCount(), or the list access throws. Dimmed columns get the
        // disabled style; others return the plain line.
        val result = _list[index].line
        if (_list[index].dimmed) {
            return applySpannedStyle(result)
        }
        return result
    }

}
