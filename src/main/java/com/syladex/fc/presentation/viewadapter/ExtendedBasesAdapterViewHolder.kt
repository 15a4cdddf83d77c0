/*
 * Caches the child views of one extended-base list row so the adapter can fill them without
 * repeated lookups. ListViewAdapter calls init with the inflated row, and only then are the
 * lateinit fields and getView usable; reading any of them earlier throws
 * UninitializedPropertyAccessException.
 */
package com.syladex.fc.presentation.viewadapter

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.syladex.fc.R
import com.syladex.fc.presentation.controls.progress_bars.NewExtendedBasesProgressBar
import com.syladex.fc.presentation.viewadapter.base.ListViewAdapter

class ExtendedBasesAdapterViewHolder : ListViewAdapter.ItemView {
    lateinit var mLinearLayoutMain: LinearLayout
    lateinit var categoryName: TextView
    lateinit var progressBar: NewExtendedBasesProgressBar
    private lateinit var parentView: View
    lateinit var mHiddenWordsIndex: LinearLayout
    lateinit var mHiddenWordsNumber: TextView
    lateinit var newCategoryIndex: View
    lateinit var mSubCategoryIndex: View
    lateinit var mImageIndex: View
    lateinit var mCategorySize: TextView

    override fun getView(): View {
        return parentView
    }

    override fun init(view: View, position: Int) {
        mLinearLayoutMain = view.findViewById(R.id.linearlayout_main)
        categoryName = view.findViewById(R.id.textview_category_name)
        // The cast throws if the layout has no progressbar_extended view or holds another view
        // type there, so the layout and this class must change together.
        progressBar = view.findViewById<View>(R.id.progressbar_extended) as NewExtendedBasesProgressBar
        parentView = view
        mHiddenWordsIndex = view.findViewById(R.id.linearlayout_hidden_words)
        mHiddenWordsNumber = view.findViewById(R.id.textview_number_of_hidden_words)
        newCategoryIndex = view.findViewById(R.id.imageview_new_index)
        mSubCategoryIndex = view.findViewById(R.id.imageview_subfolder_index)
        mImageIndex = view.findViewById(R.id.imageview_image_index)
        mCategorySize = view.findViewById(R.id.textview_word_number)
    }
}
