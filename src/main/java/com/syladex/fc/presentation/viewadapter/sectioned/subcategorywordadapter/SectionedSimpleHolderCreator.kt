/*
 * Builds view holders for a sectioned list from an inflated row view and an integer row type.
 * Types 0 to 3 give an item, header, folded header or subcategory holder, and any other value
 * falls back to an item holder. Plain item rows whose info is a SectionedSubCategoryInfo are
 * treated as type 3. correctItemType rewrites the item data in place to that type, while
 * detectType works out the same type without changing anything.
 */
package com.syladex.fc.presentation.viewadapter.sectioned.subcategorywordadapter

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.syladex.fc.R
import com.syladex.fc.presentation.viewadapter.base.ListViewAdapter
import com.syladex.fc.presentation.viewadapter.categories.CategoryBaseAdapterItemView
import com.syladex.fc.presentation.viewadapter.sectioned.SectionedAdapter

class SectionedSimpleHolderCreator(private val _parentActivity: Activity) {

	private fun createItem(view: View): SectionedRecordViewHolder {
		val holder = SectionedRecordViewHolder()
		holder.init(view, 0)
		return holder
	}

	private fun createSubCategory(view: View): CategoryBaseAdapterItemView {
		val holder = CategoryBaseAdapterItemView()
		holder.init(view, 0)
		return holder
	}

	private fun createHeader(view: View): SectionedHeaderViewHolder {
		val holder = SectionedHeaderViewHolder()
		holder.mHeaderName = view.findViewById<TextView>(R.id.textview_name)
		holder.mWordsNumber = view.findViewById<TextView>(R.id.textview_words_number)
		holder.mCloseSection = view.findViewById<ImageView>(R.id.imageview_close_section)
		holder.mMainLayout = view.findViewById<RelativeLayout>(R.id.relativelayout_main)
		return holder
	}

	private fun createFoldedHeader(view: View): SectionedHeaderViewHolder {
		val holder = SectionedHeaderViewHolder()
		// A folded header shows no name, so mHeaderName stays null and users of this holder must
		// allow for that; the other three views are looked up as in createHeader.
		holder.mHeaderName = null
		holder.mWordsNumber = view.findViewById<TextView>(R.id.textview_words_number)
		holder.mCloseSection = view.findViewById<ImageView>(R.id.imageview_close_section)
		holder.mMainLayout = view.findViewById<RelativeLayout>(R.id.relativelayout_main)
		return holder
	}

	/**
	 * Returns Any, so the caller must cast to the holder class that matches the type it passed;
	 * for example, type 2 yields a SectionedHeaderViewHolder with no name view.
	 */
	fun createViewHolder(view: View, type: Int): Any {
		return when (type) {
			0 -> createItem(view)
			1 -> createHeader(view)
			2 -> createFoldedHeader(view)
			3 -> createSubCategory(view)
			else -> createItem(view)
		}
	}

	/**
	 * Mutates and returns the same object. Example: itemType 0 with SectionedSubCategoryInfo info
	 * becomes 3, and a header with itemType 1 comes back unchanged.
	 */
	fun correctItemType(itemData: SectionedAdapter<ListViewAdapter.ItemData, SectionedHeaderInfo>.ItemData): SectionedAdapter<ListViewAdapter.ItemData, SectionedHeaderInfo>.ItemData {
		if (itemData.itemType == 0 && itemData.info is SectionedSubCategoryInfo) {
			itemData.itemType = 3
		}
		return itemData
	}

	/**
	 * Same rule as correctItemType but read-only, so itemData.itemType keeps its stored value.
	 */
	fun detectType(itemData: SectionedAdapter<ListViewAdapter.ItemData, SectionedHeaderInfo>.ItemData): Int {
		return if (itemData.itemType == 0 && itemData.info is SectionedSubCategoryInfo) {
			3
		} else {
			itemData.itemType
		}
	}
}
