/*
 * Caches the child views of one classic category row, which ClassicCategoryActionAdapter then
 * shows or hides and fills for each category. init finds every view once from the inflated row.
 * The lateinit fields must exist in the layout, and reading one before init throws. The last three
 * fields are nullable: findViewById gives null when the layout has no view with that id, so
 * callers reach them through safe calls.
 */
package com.syladex.fc.viewadapter.categories

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.syladex.fc.R
import com.syladex.fc.controls.bars.NewClassicBasesProgressBar
import com.syladex.fc.viewadapter.base.ListViewAdapter

class CategoryBaseAdapterItemView : ListViewAdapter.ItemView {
    override lateinit var view: View
        private set

    lateinit var mLinearLayoutMain: LinearLayout
    lateinit var text: TextView // Название категории
    lateinit var progressBar: NewClassicBasesProgressBar
    lateinit var mHiddenWordsIndex: LinearLayout // Видимость иконки
    lateinit var mHiddenWordsNumber: TextView // Число скрытых слов
    lateinit var newBase: View
    lateinit var mSubCategoryIndex: View
    lateinit var mImageIndex: View
    lateinit var mCategorySize: TextView
    /**
     * Looked up in init but not touched by ClassicCategoryActionAdapter.
     */
    var imageViewHint: ImageView? = null
    var mCustomLayout: LinearLayout? = null
    var mCustomImage: ImageView? = null

    override fun init(view: View, position: Int) {
        mLinearLayoutMain = view.findViewById(R.id.category_id)
        text = view.findViewById(R.id.category_name) // Название категории
        progressBar = view.findViewById(R.id.progress)
        this.view = view
        mHiddenWordsIndex = view.findViewById(R.id.hidden_words_index)
        mHiddenWordsNumber = view.findViewById(R.id.number_of_hidden_words)
        newBase = view.findViewById(R.id.new_category_index)
        mSubCategoryIndex = view.findViewById(R.id.sub_category_index)
        mImageIndex = view.findViewById(R.id.image_index)
        mCategorySize = view.findViewById(R.id.category_size)
        mCustomLayout = view.findViewById(R.id.custom_layout)
        mCustomImage = view.findViewById(R.id.custom_image)
        imageViewHint = view.findViewById(R.id.imageViewHint)
    }
}
