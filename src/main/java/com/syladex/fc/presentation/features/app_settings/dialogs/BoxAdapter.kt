/*
 * Fills a list of spaced-repetition box rows, one per BoxSettings entry, showing each box's name
 * and its delay as localized text. The adapter keeps its own copy of the given list and passes
 * that copy, the Localizer and the current listener to a ViewHolder stored in each inflated row's
 * tag. Recycled rows reuse that holder and only rebind it to a new position. A tap on a row
 * reports the box's order through Listener, so setListener must be called before rows are first
 * inflated.
 */
package com.syladex.fc.presentation.features.app_settings.dialogs

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.util2.Localizer
import com.syladex.fc.R
import com.syladex.fc.presentation.features.app_settings.viewmodels.SpacedRepetitionViewModel

class BoxAdapter(
    private val _context: Context,
    private val _localizer: Localizer,
    list: List<SpacedRepetitionViewModel.BoxSettings>
) : ArrayAdapter<SpacedRepetitionViewModel.BoxSettings>(_context, 0, list) {

    /**
     * Holds one row's views and the state needed to bind them, so findViewById runs once per
     * inflated row and not on every bind.
     */
    class ViewHolder(
        private val _parentView: View,
        private val _localizer: Localizer,
        private val _list: List<SpacedRepetitionViewModel.BoxSettings>,
        private var _position: Int,
        private val _listener: Listener?
    ) {
        private val _mainLayout: ConstraintLayout
        private val _editTextBoxNumber: TextView
        private val _textViewDelayDays: TextView

        init {
            _mainLayout = _parentView.findViewById(R.id.constraintlayout_main)
            _editTextBoxNumber = _parentView.findViewById(R.id.textview_box_number)
            _textViewDelayDays = _parentView.findViewById(R.id.textview_delay_days)
            // The handler reads _position when the row is tapped, not when it is created, so after
            // set() rebinds a recycled row the tap reports the order of the newly shown box.
            _mainLayout.setOnClickListener {
                _listener?.onEditClicked(_list[_position].order)
            }
            set(_position)
        }

        fun set(position: Int) {
            _position = position

            val boxSettings = _list[position]

            _editTextBoxNumber.text = _localizer.getString(R.string.dialog_leitner_box_name, boxSettings.order)
            // Non-zero delay parts are joined with ", "
            val builder = StringBuilder()
            // needComma records whether a part has already been written, so a separator goes only
            // between parts. For example, days 2, hours 0 and minutes 30 give the days phrase,
            // then ", ", then the minutes phrase. With all three at zero the text is empty.
            var needComma = false
            if (boxSettings.delayDays.current > 0) {
                // The count is passed twice: once to pick the plural form and once as the format
                // argument.
                builder.append(
                    _localizer.getQuantityString(
                        R.plurals.dialog_leitner_box_delay,
                        boxSettings.delayDays.current,
                        boxSettings.delayDays.current
                    )
                )
                needComma = true
            }

            if (boxSettings.delayHours.current > 0) {
                if (needComma) {
                    builder.append(", ")
                }
                builder.append(
                    _localizer.getQuantityString(
                        R.plurals.dialog_leitner_box_delay_hours_plural,
                        boxSettings.delayHours.current,
                        boxSettings.delayHours.current
                    )
                )
                needComma = true
            }

            if (boxSettings.delayMinutes.current > 0) {
                if (needComma) {
                    builder.append(", ")
                }
                builder.append(
                    _localizer.getQuantityString(
                        R.plurals.dialog_leitner_box_delay_minutes_plurals,
                        boxSettings.delayMinutes.current,
                        boxSettings.delayMinutes.current
                    )
                )
            }
            _textViewDelayDays.text = builder.toString()
        }
    }

    interface Listener {
        fun onEditClicked(order: Int)
    }

    private val _list: MutableList<SpacedRepetitionViewModel.BoxSettings> = mutableListOf()
    private var _listener: Listener? = null

    init {
        _list.addAll(list)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View

        if (convertView == null) {
            view = LayoutInflater.from(_context).inflate(
                R.layout.item_space_repetition_box,
                parent,
                false
            )
            // The holder captures the listener here, so a listener set after this row is inflated
            // never reaches it, and recycling does not update it.
            view.tag = BoxAdapter.ViewHolder(
                view,
                _localizer,
                _list,
                position,
                _listener
            )
        } else {
            // A recycled row must carry a ViewHolder from this adapter in its tag, or the cast
            // fails; only the position is rebound.
            view = convertView
            (convertView.tag as BoxAdapter.ViewHolder).set(position)
        }
        return view
    }

    fun setListener(listener: Listener) {
        _listener = listener
    }

}
