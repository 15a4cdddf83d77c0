/*
 * ArrayAdapter that shows each element's item and summary strings in two text views of a layout
 * given by the caller, and can highlight one row. createRowHolder inflates a row and stores its
 * view references in the row tag, and getView reads them back when a recycled view is passed in.
 * The highlighted row is the position stored through setSelectedItemId; null highlights nothing.
 */
package com.syladex.fc.presentation.viewadapter.strings

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.syladex.fc.R

import app.util2.getThemeColor

class StringAdapterWithSummary<T : StringAdapterWithSummary.TElement>(context: Context, layoutResourceId: Int, data: List<T> = ArrayList<T>()) :
	ArrayAdapter<T>(context, layoutResourceId, data) {

	private val _layoutResourceId: Int = layoutResourceId
	private val _data: List<T> = data
	/**
	 * Holds a list position rather than an item id; getView compares it directly with position.
	 */
	private var selectedItemId: Int? = null

	private fun createRowHolder(parent: ViewGroup): View {
		val layoutInflater = LayoutInflater.from(parent.context)
		val row = layoutInflater.inflate(_layoutResourceId, parent, false)

		val holder = THolder(
			mainView = row.findViewById<View>(R.id.view_main),
			textViewName = row.findViewById<TextView>(R.id.textview_name),
			textViewSummary = row.findViewById<TextView>(R.id.textview_summary)
		)

		// The tag is how getView finds these views again on a recycled row, without another
		// findViewById.
		row.tag = holder

		return row
	}

	override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
		val element = getItem(position) as TElement
		var row = convertView
		// Reuses convertView when given, otherwise inflates a new row; either way row is assigned
		// here, so the later row!! cannot throw.
		val holder = (row ?: createRowHolder(parent)).also { row = it }.tag as THolder

		holder.textViewName.setText(element.item)
		holder.textViewSummary.setText(element.summary)
		// The background is cleared first because a recycled row may still carry the highlight
		// from another position.
		holder.mainView.setBackgroundColor(Color.TRANSPARENT)

		if (selectedItemId != null && selectedItemId == position) {
			holder.mainView.setBackgroundColor(parent.context.getThemeColor(R.attr.colorLongItemSelection))
		}
		return row!!
	}

	fun getSelectedItemId() = selectedItemId

	fun setSelectedItemId(selectedItemId: Int?) {
		this.selectedItemId = selectedItemId
	}

	data class THolder(val mainView: View, val textViewName: TextView, val textViewSummary: TextView)

	data class TElement(val item: String, val summary: String, val tag: Any?)
}
