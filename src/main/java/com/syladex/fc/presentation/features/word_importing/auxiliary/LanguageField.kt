/*
 * Binds four spinners, one per field type, to the same column list and reports what the user
 * selects in them. The constructor finds each spinner by id, attaches a selection handler, gives
 * each spinner its own adapter over the columns, and sets a starting position. The word spinner
 * starts at the given default and the others start at zero, with both clamped to the last item.
 * The handler calls the lateinit listener without a check, so setListener must run before any
 * selection event is delivered. getSelectedLanguageDescription reads all four current selections
 * into one LanguageDescription.
 */
package com.syladex.fc.presentation.features.word_importing.auxiliary

import android.app.Activity
import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import com.syladex.fc.R
import com.syladex.fc.presentation.features.word_importing.enums.FieldType
import com.syladex.fc.presentation.features.word_importing.enums.FieldType.GENDER
import com.syladex.fc.presentation.features.word_importing.enums.FieldType.SAMPLE
import com.syladex.fc.presentation.features.word_importing.enums.FieldType.TRANSC
import com.syladex.fc.presentation.features.word_importing.enums.FieldType.WORD
import com.syladex.fc.presentation.features.word_importing.viewmodels.ExcelImportViewModel
import com.syladex.fc.presentation.viewadapter.strings.StringAdapter
import kotlin.math.max

class LanguageField(
    activity: Activity,
    parentView: View,
    spWordId: Int,
    spTranscId: Int,
    spGenderId: Int,
    spSampleId: Int,
    columns: List<ExcelImportViewModel.ColumnInfo>,
    defaultIdForSelectedWord: Int) {

    /**
     * Values are nullable because findViewById can return null. The listener and adapter setup
     * skip a missing spinner through ?.
     */
    private val _spinners: MutableMap<FieldType, Spinner?> = mutableMapOf()
    private val _adaptors: MutableMap<FieldType, StringAdapter<CharSequence>> = mutableMapOf()

    interface Listener {
        fun onItemSelected(field: FieldType, itemId: Int)
    }

    private lateinit var _listener: Listener

    init {
        _spinners[WORD] = parentView.findViewById(spWordId)
        _spinners[TRANSC] = parentView.findViewById(spTranscId)
        _spinners[GENDER] = parentView.findViewById(spGenderId)
        _spinners[SAMPLE] = parentView.findViewById(spSampleId)

        FieldType.entries.forEach {
            _spinners[it]?.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {

                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // Passes on the field and the spinner's selected item id, not the position
                    // given to the callback.
                    _listener.onItemSelected(it, getSelectedItemId(it))
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            })
        }

        // Each field gets its own adapter instance, but every adapter wraps the same column list.
        FieldType.entries.forEach {
            _adaptors[it] = StringAdapter(
                activity,
                R.layout.item_import_popup_string,
                CharSequenceAdapterProvider(columns, activity)
            )
        }

        FieldType.entries.forEach {
            _spinners[it]?.adapter = _adaptors[it]
            var selectedId = if (it == WORD) defaultIdForSelectedWord else 0
            // Clamp the initial selection to the last available item
            if (selectedId >= _adaptors[it]!!.count) selectedId = max(_adaptors[it]!!.count - 1, 0)
            // For example, with 3 columns and a default of 5 the selection becomes 2. With no
            // columns, max keeps it at 0.
            _spinners[it]!!.setSelection(selectedId)
        }
    }

    private fun getSelectedItemId(field: FieldType): Int {
        // Reads from the spinner on every call, so the result follows the current selection, and
        // the Long id is narrowed to Int.
        return (_spinners[field]!!.selectedItemId).toInt()
    }

    /**
     * Builds a fresh snapshot on each call. Later spinner changes do not update a description that
     * was already returned.
     */
    fun getSelectedLanguageDescription(): LanguageDescription {
        return LanguageDescription(
            wordId = getSelectedItemId(WORD),
            transcId = getSelectedItemId(TRANSC),
            genderId = getSelectedItemId(GENDER),
            sampleId = getSelectedItemId(SAMPLE)
        )
    }

    fun setListener(listener: Listener) {
        _listener = listener
    }
}
