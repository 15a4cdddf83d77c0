/*
 * Holds the child views of one interface-language row, found by id in init and read by
 * UILangAdapter.onGetView.
 */
package com.syladex.fc.presentation.viewadapter.languages.ui_lang_adapter

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.imageview.ShapeableImageView
import com.syladex.fc.R
import com.syladex.fc.presentation.viewadapter.base.ListViewAdapter

class UILangAdapterItemView : ListViewAdapter.ItemView {
    /**
     * Two alternative row layouts. UILangAdapter shows one and hides the other depending on
     * whether the item is the system-default entry.
     */
    var constraintLayoutLanguageItem: ConstraintLayout? = null
    var constraintLayoutSystemLanguageItem: ConstraintLayout? = null

    var imageViewFlag : ShapeableImageView? = null
    var originalName: TextView? = null
    var name: TextView? = null

    var _view: View? = null

    /**
     * Throws until init has stored the root view.
     */
    override fun getView(): View = _view!!

    /**
     * UILangAdapter dereferences every one of these fields with !!, so each id must exist in the
     * row layout.
     */
    override fun init(view: View, position: Int) {
        constraintLayoutLanguageItem = (view.findViewById(R.id.constraintlayout_language_item))
        constraintLayoutSystemLanguageItem = (view.findViewById(R.id.constraintlayout_reset_language_item))

        imageViewFlag = (view.findViewById(R.id.imageview_flag))
        originalName = (view.findViewById(R.id.tvLangOriginName))
        name = (view.findViewById(R.id.tvLangName))
        _view = view
    }
}
