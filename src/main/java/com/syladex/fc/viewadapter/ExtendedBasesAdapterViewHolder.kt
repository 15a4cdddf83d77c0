/*
 * Holds the child views of one extended category row, so an adapter can fill them without
 * searching the layout again. init looks up every view from the row and stores them in lateinit
 * fields, so reading any field before init runs throws; the position argument is not used here.
 */
package com.syladex.fc.viewadapter

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.syladex.fc.R
import com.syladex.fc.controls.bars.NewExtendedBasesProgressBar
import com.syladex.fc.viewadapter.base.ListViewAdapter

class ExtendedBasesAdapterViewHolder : ListViewAdapter.ItemView {
    /**
     * Readable through the ItemView contract but assigned only in init.
     */
    override lateinit var view: View
        private set
    lateinit var mLinearLayoutMain: LinearLayout
    lateinit var categoryName: TextView // Название категории
    lateinit var progressBar: NewExtendedBasesProgressBar
    lateinit var mHiddenWordsIndex: LinearLayout // Видимость иконки
    lateinit var mHiddenWordsNumber: TextView // Число скрытых слов
    /**
     * These three markers are kept as plain View, so callers can change little more than their
     * visibility.
     */
    lateinit var newCategoryIndex: View
    lateinit var mSubCategoryIndex: View
    lateinit var mImageIndex: View
    lateinit var mCategorySize: TextView

    override fun init(view: View, position: Int) {
        mLinearLayoutMain = view.findViewById(R.id.category_id)
        categoryName = view.findViewById(R.id.category_name) // Название категории
        progressBar = view.findViewById(R.id.progress_extended)
        this.view = view
        mHiddenWordsIndex = view.findViewById(R.id.hidden_words_index)
        mHiddenWordsNumber = view.findViewById(R.id.number_of_hidden_words)
        newCategoryIndex = view.findViewById(R.id.new_category_index)
        mSubCategoryIndex = view.findViewById(R.id.sub_category_index)
        mImageIndex = view.findViewById(R.id.image_index)
        mCategorySize = view.findViewById(R.id.category_size)
    }

}
