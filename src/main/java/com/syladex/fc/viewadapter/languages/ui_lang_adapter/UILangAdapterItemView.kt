/*
 * Holds the child views of one interface-language row, which has separate language and
 * system-language containers. init fills the fields by id and stores the row. Reading view before
 * init throws IllegalStateException, because _view is still null.
 */
package com.syladex.fc.viewadapter.languages.ui_lang_adapter

import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.imageview.ShapeableImageView
import com.syladex.fc.R
import com.syladex.fc.viewadapter.base.ListViewAdapter

class UILangAdapterItemView : ListViewAdapter.ItemView {
public var constraintLayoutLanguageItem: ConstraintLayout? = null
public var constraintLayoutSystemLanguageItem: ConstraintLayout? = null
public var imageViewFlag: ShapeableImageView? = null
public var originalName: TextView? = null
public var name: TextView? = null
public var _view: View? = null
override public val view: View 
    get() { return checkNotNull(_view); }


/**
 * position is ignored, and ids absent from the layout leave their fields null.
 */
override public fun init(view: View, position: Int) {
    constraintLayoutLanguageItem = view.findViewById(R.id.constraintLayoutLanguageItem);
    constraintLayoutSystemLanguageItem = view.findViewById(R.id.constraintLayoutSystemLanguageItem);
    imageViewFlag = view.findViewById(R.id.ivFlag);
    originalName = view.findViewById(R.id.tvOriginalName);
    name = view.findViewById(R.id.tvName);
    _view = view;
}
}
