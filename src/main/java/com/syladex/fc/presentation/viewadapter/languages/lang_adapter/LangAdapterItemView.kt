/*
 * Holds the child views of one language row, found by id in init and read by
 * LangAdapter.onGetView.
 */
package com.syladex.fc.presentation.viewadapter.languages.lang_adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.imageview.ShapeableImageView
import com.syladex.fc.R
import com.syladex.fc.presentation.viewadapter.base.ListViewAdapter

class LangAdapterItemView : ListViewAdapter.ItemView {
    var constraintLayoutMain: ConstraintLayout? = null

    var imageViewFlag: ShapeableImageView? = null
    var originalName: TextView? = null
    var name: TextView? = null

    var ivDefaultCategory: ImageView? = null
    var imageViewTtsSupport: ImageView? = null

    var _view: View? = null

    /**
     * Throws until init has stored the root view.
     */
    override fun getView(): View = _view!!

    /**
     * Lookups return null for ids missing from the layout. LangAdapter null-checks only
     * ivDefaultCategory and imageViewTtsSupport and dereferences the others directly, so those
     * other ids must exist.
     */
    override fun init(view: View, position: Int) {
        constraintLayoutMain = (view.findViewById(R.id.constraintlayout_main))
        imageViewFlag = (view.findViewById(R.id.imageview_flag))
        originalName = (view.findViewById(R.id.tvLangOriginName))
        name = (view.findViewById(R.id.tvLangName))
        ivDefaultCategory = view.findViewById(R.id.ivDefaultCategory)
        imageViewTtsSupport = view.findViewById(R.id.imageview_tts_support)
        _view = view
    }
}
