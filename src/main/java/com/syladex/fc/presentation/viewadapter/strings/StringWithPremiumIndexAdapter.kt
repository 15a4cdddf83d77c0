/*
 * Adapter that takes its items from an AdapterProvider and shows each item's text, with a separate
 * drop-down view that also toggles a premium image and can highlight one row. getView inflates
 * once and caches its views in an ItemView stored in the row tag. getDropDownView looks its views
 * up on every call and accepts layouts without the main view or the premium image. Count and items
 * are read live from the provider, so it must be non-null before the adapter is first queried.
 * Highlighting applies only when withSelectedIndex was true and the position matches the value
 * given to setSelectedItemId.
 */
package com.syladex.fc.presentation.viewadapter.strings

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.syladex.fc.R
import com.syladex.fc.presentation.viewadapter.strings.providers.AdapterProvider
import com.syladex.fc.presentation.viewadapter.strings.providers.StringWithPremiumIndexAdapterProvider

import app.util2.getThemeColor

class StringWithPremiumIndexAdapter : BaseAdapter {
		// Layout resource id
	private var mLayoutResourceId: Int
	/**
	 * Equals mLayoutResourceId when the constructor without a drop-down layout is used.
	 */
	private var mLayoutDropDownResourceId: Int
	private var mSelectedItemId: Int? = null

	// The context
	private val mContext: Context
	private var _withSelectedIndex: Boolean
	private var _dataProvider: AdapterProvider<StringWithPremiumIndexAdapterProvider.Data>?

	data class ItemView(
			var mainView: View? = null,
			var txtTitle: TextView? = null,
			var imageViewPremiumIndex: ImageView? = null
	)

	@JvmOverloads
	constructor(context: Context, layoutResourceId: Int, layoutDropDownResourceId: Int, dataProvider: AdapterProvider<StringWithPremiumIndexAdapterProvider.Data>?, withSelectedIndex : Boolean = false) : super() {
		mLayoutResourceId = layoutResourceId
		mLayoutDropDownResourceId = layoutDropDownResourceId
		mContext = context
		_withSelectedIndex = withSelectedIndex
		_dataProvider = dataProvider
	}

	/**
	 * Uses one layout for both the closed view and the drop-down view.
	 */
	@JvmOverloads
	constructor(context: Context, layoutResourceId: Int, dataProvider: AdapterProvider<StringWithPremiumIndexAdapterProvider.Data>?, withSelectedIndex : Boolean = false) : super() {
		mLayoutResourceId = layoutResourceId
		mLayoutDropDownResourceId = layoutResourceId
		mContext = context
		_withSelectedIndex = withSelectedIndex
		_dataProvider = dataProvider
	}

	private fun createItem(parent: ViewGroup): View {
		val inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
		val resultView = inflater.inflate(mLayoutResourceId, parent, false)
		return resultView
	}

	private fun createDropDownItem(): View {
		val inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
		// Inflated with a null parent, so layout parameters declared on the layout's root are not
		// applied.
		return inflater.inflate(mLayoutDropDownResourceId, null)
	}

	override fun getCount(): Int {
		// Throws if the provider is null.
		return _dataProvider!!.count
	}

	override fun getItem(position: Int): StringWithPremiumIndexAdapterProvider.Data {
		return _dataProvider!!.getItem(position)
	}

	/**
	 * The position serves as the id, so ids do not stay with an item when the provider's data
	 * changes.
	 */
	override fun getItemId(position: Int): Long {
		return position.toLong()
	}

	override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
		var view = convertView ?: createDropDownItem()
		val holder = view.findViewById<View>(R.id.view_main)
		val title = view.findViewById<TextView>(R.id.tvText)
		val imageViewPremiumIndex = view.findViewById<ImageView>(R.id.imageview_premium_index)
		val item = _dataProvider!!.getItem(position)

		// The background is reset before the highlight check because recycled drop-down views may
		// keep the highlight from another position.
		holder?.let {
			it.setBackgroundColor(Color.TRANSPARENT)
			if (_withSelectedIndex && (mSelectedItemId != null && mSelectedItemId == position)) {
				it.setBackgroundColor(mContext.getThemeColor(R.attr.colorLongItemSelection))
			}
		}
		imageViewPremiumIndex?.let {
			// Shows the image when premiumIndex is true and removes it from the layout when it is
			// false.
			it.visibility = if (!item.premiumIndex) View.GONE else View.VISIBLE
		}

		// Unlike the main view and the image, tvText is required in the drop-down layout.
		title.text = item.item
		return view
	}

	override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
		var row: View?
		val holder: ItemView

		if (convertView == null) {
			row = createItem(parent)
			holder = ItemView(
					row.findViewById<View>(R.id.view_main),
					row.findViewById<TextView>(R.id.tvText),
					row.findViewById<ImageView>(R.id.imageview_premium_index)
			)
			row.tag = holder
		} else {
			row = convertView
			holder = convertView.tag as ItemView
		}

		// Only the title is bound in the closed view; it shows no premium image state or
		// highlight.
		holder.txtTitle!!.setText(_dataProvider!!.getItem(position).item)

		return row
	}

	fun setSelectedItemId(selectedItemId: Int) {
		this.mSelectedItemId = selectedItemId
	}
}
