/*
 * Holds the child views of one classic-category row, resolved once in init and then read and
 * toggled by ClassicCategoryActionAdapter.onGetView. The lateinit fields must be present in the
 * layout. The three trailing views are nullable, and the adapter reaches the custom ones only
 * through safe calls, so a row layout without them still binds.
 */
package com.syladex.fc.presentation.viewadapter.categories

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.syladex.fc.R
import com.syladex.fc.presentation.controls.progress_bars.NewClassicBasesProgressBar
import com.syladex.fc.presentation.viewadapter.base.ListViewAdapter

class CategoryBaseAdapterItemView : ListViewAdapter.ItemView {
    lateinit var mLinearLayoutMain: LinearLayout
    lateinit var text: TextView
    lateinit var progressBar: NewClassicBasesProgressBar
    private lateinit var parentView: View
    lateinit var mHiddenWordsIndex: LinearLayout
    lateinit var mHiddenWordsNumber: TextView
    /**
     * Flags a category as new. The adapter shows it only when the creation date is after the date
     * from addDays(-1).
     */
    lateinit var newBase: View
    lateinit var mSubCategoryIndex: View
    lateinit var mImageIndex: View
    lateinit var mCategorySize: TextView
    var mCustomLayout: LinearLayout? = null
    var mCustomImage: ImageView? = null
    var imageViewHint: ImageView? = null

    override fun getView(): View {
        return parentView
    }

    override fun init(view: View, position: Int) {
        mLinearLayoutMain = view.findViewById(R.id.linearlayout_main)
        text = view.findViewById(R.id.textview_category_name)
        // Throws if progressbar_classic is missing or is not a NewClassicBasesProgressBar.
        progressBar = view.findViewById<View>(R.id.progressbar_classic) as NewClassicBasesProgressBar
        parentView = view
        mHiddenWordsIndex = view.findViewById(R.id.linearlayout_hidden_words)
        mHiddenWordsNumber = view.findViewById(R.id.textview_number_of_hidden_words)
        newBase = view.findViewById(R.id.imageview_new_index)
        mSubCategoryIndex = view.findViewById(R.id.imageview_subfolder_index)
        mImageIndex = view.findViewById(R.id.imageview_image_index)
        mCategorySize = view.findViewById(R.id.textview_word_number)
        mCustomLayout = view.findViewById(R.id.linearlayout_custom)
        mCustomImage = view.findViewById(R.id.imageview_custom)
        imageViewHint = view.findViewById(R.id.imageview_hint)
    }
}
