/*
 * Holds the child views of one language row so that an adapter looks them up once and reuses them.
 * init must run before view is read: it fills each field by id from the row and stores the row
 * itself. Reading view while _view is still null throws IllegalStateException.
 */
package com.syladex.fc.viewadapter.languages.lang_adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.imageview.ShapeableImageView
import com.syladex.fc.R
import com.syladex.fc.viewadapter.base.ListViewAdapter

class LangAdapterItemView : ListViewAdapter.ItemView {
public var constraintLayoutMain: ConstraintLayout? = null
public var imageViewFlag: ShapeableImageView? = null
public var originalName: TextView? = null
public var name: TextView? = null
public var ivDefaultCategory: ImageView? = null
public var imageViewTtsSupport: ImageView? = null
override public val view: View get() { return checkNotNull(_view); }

public var _view: View? = null


/**
 * position is not used here. Any id that is missing from the layout leaves its field null, because
 * findViewById returns null.
 */
override public fun init(view: View, position: Int) {
    constraintLayoutMain = view.findViewById(R.id.constraintLayoutMain);
    imageViewFlag = view.findViewById(R.id.ivFlag);
    originalName = view.findViewById(R.id.tvOriginalName);
    name = view.findViewById(R.id.tvName);
    ivDefaultCategory = view.findViewById(R.id.iv_default_category);
    imageViewTtsSupport = view.findViewById(R.id.imageViewTtsSupport);

    _view = view;
}
}
