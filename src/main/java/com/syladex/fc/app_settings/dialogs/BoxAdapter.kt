/*
 * Shows spaced-repetition box settings as a list, one row per box with its number and its delay.
 * getView either inflates a row with a new ViewHolder stored in the view's tag, or takes a
 * recycled row's holder and rebinds it to the new position. A click on a row passes that box's
 * order to the listener. The listener has to be set before rows are created, because each holder
 * keeps the listener it was built with.
 */
package com.syladex.fc.app_settings.dialogs

import U2.Localizer

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.syladex.fc.R
import com.syladex.fc.app_settings.viewmodels.SpacedRepetitionViewModel

class BoxAdapter (context: Context,
				  localizer: Localizer,
				  list: List<SpacedRepetitionViewModel.BoxSettings>) : ArrayAdapter<SpacedRepetitionViewModel.BoxSettings>(context, 0, list) {
	interface Listener {
		fun onEditClicked(order: Int)
	}

	private val _context = context
	private val _localizer = localizer
	/**
	 * Holders read this copy, which is separate from the list handed to ArrayAdapter.
	 */
	private val _list: MutableList<SpacedRepetitionViewModel.BoxSettings> = ArrayList()
	private var _listener: Listener? = null

	init {
		_list.addAll(list)
	}

	class ViewHolder(private val _parentView: View,
					 private val _localizer: Localizer,
					 private val _list: List<SpacedRepetitionViewModel.BoxSettings>,
					 private var _position: Int,
					 private val _listener: Listener?) {
		private val _mainLayout: ConstraintLayout
		private val _editTextBoxNumber: TextView
		private val _textViewDelayDays: TextView
		init {
			_mainLayout = _parentView.findViewById(R.id.constraintlayout_main)
			_editTextBoxNumber = _parentView.findViewById(R.id.textview_box_number)
			_textViewDelayDays = _parentView.findViewById(R.id.textview_delay_days)
			_mainLayout.setOnClickListener {
				if (_listener != null) {
					_listener!!.onEditClicked(_list[_position].order)
				}
			}
			set(_position)
		}

		fun set(position: Int) {
			_position = position
			val item = _list[position]
			_editTextBoxNumber.text = _localizer.e(R.string.dialog_leitner_box_name, item.order)

			val delayBuilder: StringBuilder = StringBuilder()
			// Tracks whether a part has been written so a comma goes only between parts. For
			// example, 2 days, 0 hours and 30 minutes gives the days text, a comma, then the
			// minutes text. All zero leaves the text empty.
			var isFillLast = false
			if (item.delayDays.current > 0) {
				delayBuilder.append(_localizer.i(
					R.plurals.dialog_leitner_box_delay,
					item.delayDays.current,
					item.delayDays.current))
				isFillLast = true
			}
			if (item.delayHours.current > 0) {
				if (isFillLast) {
					delayBuilder.append(", ")
				}
				delayBuilder.append(_localizer.i(
					R.plurals.dialog_leitner_box_delay_hours,
					item.delayHours.current,
					item.delayHours.current))
				isFillLast = true
			}
			if (item.delayMinutes.current > 0) {
				if (isFillLast) {
					delayBuilder.append(", ")
				}
				delayBuilder.append(_localizer.i(
					R.plurals.dialog_leitner_box_delay_minutes,
					item.delayMinutes.current,
					item.delayMinutes.current))
			}
			_textViewDelayDays.text = delayBuilder.toString()
		}

	}

	override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
		var view = convertView
		val holder: ViewHolder
		if (convertView == null) {
			view = LayoutInflater.from(_context).inflate(R.layout.item_space_repetition_box, parent, false)
			holder = ViewHolder(view, _localizer, _list, position, _listener)
			view.tag = holder
		} else {
			// For a recycled row, the holder from the tag is reused instead of looking up the
			// views again.
			holder = view!!.tag as ViewHolder
			holder.set(position)
		}
		return view!!
	}

	fun setListener(listener: Listener) {
		_listener = listener

	}
}
