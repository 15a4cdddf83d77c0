/*
 * Holds the views of one voice row, and init must run before any other member because the fields
 * are lateinit. init also records the layout's own top and bottom padding. Both padding helpers
 * build on these recorded values rather than on the current padding, so calls can repeat without
 * the padding growing.
 */
package com.syladex.fc.presentation.viewadapter.voice_items

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import com.syladex.fc.R
import com.syladex.fc.presentation.viewadapter.base.ListViewAdapter

class VoiceItemViewHolder : ListViewAdapter.ItemView {
    lateinit var mView: View
    lateinit var constraintLayoutMain: ConstraintLayout
    lateinit var mTextView: TextView
    lateinit var textViewRequiredInternet: TextView
    lateinit var mImageViewSay: ImageView
    lateinit var linearLayoutSayArea: LinearLayoutCompat

    var defaultTopPadding: Int = 0
    var defaultBottomPadding: Int = 0

    /**
     * For example, with a default top padding of 8 and topPadding of 16, the top becomes 24, and
     * calling it again still gives 24.
     */
    fun addExtraPadding(topPadding: Int, bottomPadding: Int) {
        constraintLayoutMain.setPadding(constraintLayoutMain.paddingLeft,
            defaultTopPadding + topPadding,
            constraintLayoutMain.paddingRight,
            defaultBottomPadding + bottomPadding)
    }

    /**
     * Restores the padding recorded in init, which removes any earlier extra padding from a reused
     * holder.
     */
    fun clearExtraPadding() {
        constraintLayoutMain.setPadding(constraintLayoutMain.paddingLeft,
            defaultTopPadding,
            constraintLayoutMain.paddingRight,
            defaultBottomPadding)
    }

    override fun getView(): View {
        return mView
    }

    override fun init(view: View, position: Int) {
        mView = view
        constraintLayoutMain = view.findViewById(R.id.constraintlayout_main)
        mTextView = view.findViewById(R.id.textview_string)
        textViewRequiredInternet = view.findViewById(R.id.textview_required_internet)
        mImageViewSay = view.findViewById(R.id.imageview_say)
        linearLayoutSayArea = view.findViewById(R.id.linearlayout_say)
        // Captured before any extra padding is applied, so these stay the layout's base values.
        defaultTopPadding = constraintLayoutMain.paddingTop
        defaultBottomPadding = constraintLayoutMain.paddingBottom
    }
}
