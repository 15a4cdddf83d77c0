/*
 * Holds the views of one voice row, found by id in an inflated row layout. init must run before
 * any field is read, since every field is lateinit and view returns mView. The adapter then reads
 * mViewMain, mTextView and linearLayoutSayArea when it binds a row.
 */
package com.syladex.fc.viewadapter.voice_items

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.syladex.fc.R
import com.syladex.fc.viewadapter.base.ListViewAdapter

class VoiceItemViewHolder : ListViewAdapter.ItemView {
    override fun init(view: View, position: Int) {
        mView = view
        mViewMain = view.findViewById(R.id.viewBg)
        mTextView = view.findViewById(R.id.text)
        mImageViewSay = view.findViewById(R.id.imageViewSay)
        linearLayoutSayArea = view.findViewById(R.id.linearLayoutSayArea)
    }

    lateinit var mView: View
    lateinit var mViewMain: View
    lateinit var mTextView: TextView
    lateinit var mImageViewSay: ImageView
    lateinit var linearLayoutSayArea: LinearLayoutCompat

    override val view: View
        get() = mView
}
