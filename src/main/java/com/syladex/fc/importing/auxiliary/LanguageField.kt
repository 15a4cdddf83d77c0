package com.syladex.fc.importing.auxiliary

import android.app.Activity
import android.view.View
import android.widget.AdapterView
import android.widget.Spinner

import com.syladex.fc.R
import com.syladex.fc.importing.enums.FieldType
import com.syladex.fc.importing.viewmodels.ExcelImportViewModel
import com.syladex.fc.presentation.viewadapter.strings.StringAdapter

/**
 * Форма языка: набор ComboBox-объектов (Spinner) для полей Word, Transc, Gender и Sample,
 * заполняемых списком колонок.
 *
 * @param activity
 * Activity, в которой находится форма.
 * @param parentView
 * View, содержащий ComboBox-объекты.
 * @param spWordId
 * идентификатор ComboBox для поля Word.
 * @param spTranscId
 * идентификатор ComboBox для поля Transc.
 * @param spGenderId
 * идентификатор ComboBox для поля Gender.
 * @param spSampleId
 * идентификатор ComboBox для поля Sample.
 * @param columns
 * список колонок, который будет использоваться в качестве источника данных для ComboBox-объектов.
 * @param defaultIdForSelectedWord
 * значение для поля Word, выбираемое при создании формы языка.
 */
class LanguageField(
    activity: Activity,
    parentView: View,
    spWordId: Int,
    spTranscId: Int,
    spGenderId: Int,
    spSampleId: Int,
    columns: List<ExcelImportViewModel.ColumnInfo>,
    defaultIdForSelectedWord: Int
) {
    /**
     * Слушатель событий ComboBox-объектов.
     */
    private lateinit var _listener: Listener

    /**
     * коллекция всех ComboBox-объектов, по одному на каждое поле.
     */
    private val _spinners: MutableMap<FieldType, Spinner> = mutableMapOf()
    /**
     * One adapter per field, each filled in init alongside its spinner.
     */
    private val _adaptors:
            MutableMap<FieldType, StringAdapter<CharSequence>> = mutableMapOf()

    init {
        _spinners[FieldType.WORD] = parentView.findViewById(spWordId)
        _spinners[FieldType.TRANSC] = parentView.findViewById(spTranscId)
        _spinners[FieldType.GENDER] = parentView.findViewById(spGenderId)
        _spinners[FieldType.SAMPLE] = parentView.findViewById(spSampleId)

        for (f in FieldType.entries) {
            val spinner = _spinners[f] ?: continue
            // _listener is lateinit, so setListener must be called before the first selection
            // event arrives, including the one from the initial selection below.
            spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Passes selectedItemId rather than the position parameter.
                    _listener.onItemSelected(f, getSelectedItemId(f))
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
        }

        /**
         * параметры отображения всплывающего поля ComboBox.
         */
        for (f in FieldType.entries)
            // Each field gets its own adapter over the same columns list, so all four spinners
            // offer the same items.
            _adaptors[f] = StringAdapter(
                activity,
                R.layout.item_import_popup_string,
                CharSequenceAdapterProvider(columns, activity)
            )

        for (f in FieldType.entries) {
            val spinner = _spinners[f]
            if (spinner != null)
                spinner.adapter = _adaptors[f]

            // Only WORD starts at defaultIdForSelectedWord, used as a position; the other fields
            // start at the first column. E.g. 5 with 3 columns selects position 2.
            var defaultSelectedIndex =
                if (f === FieldType.WORD) defaultIdForSelectedWord else 0
            // clamp the index to the last item, or 0 when the adapter is empty
            val count = _adaptors[f]!!.count
            if (defaultSelectedIndex >= count) {
                defaultSelectedIndex = if (count > 0) count - 1 else 0
            }
            // All four spinner ids must exist in parentView, or this throws.
            _spinners[f]!!.setSelection(defaultSelectedIndex)
        }
    }

    /**
     * метод возвращает идентификатор выбранного элемента ComboBox для поля [field].
     *
     * @param field
     * поле формы языка.
     *
     * @return
     * возвращает идентификатор.
     */
    private fun getSelectedItemId(field: FieldType): Int {
        // Throws if field has no spinner; the adapter's Long id is narrowed to Int.
        return _spinners[field]!!.selectedItemId.toInt()
    }

    /**
     * Read afresh from the spinners on every access, so each call returns a new snapshot.
     */
    val selectedLanguageDescription get() = LanguageDescription (
        wordId = getSelectedItemId(FieldType.WORD),
        transcId = getSelectedItemId(FieldType.TRANSC),
        genderId = getSelectedItemId(FieldType.GENDER),
        sampleId = getSelectedItemId(FieldType.SAMPLE),
    )
    /**
     * Метод устанавливает слушателя для текущей формы языка.
     *
     * @param listener
     * новый слушатель.
     */
    fun setListener(listener: Listener) {
        // Replaces any previous listener; only one is kept.
        _listener = listener
    }

    interface Listener {
        /**
         *
         * @param field
         * измененное поле.
         * @param itemId
         * идентификатор выбранного элемента ComboBox.
         */
        fun onItemSelected(field: FieldType, itemId: Int)
    }
}
