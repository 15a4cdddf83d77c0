/*
 * Same flow as the first like-us dialog, but it inflates the second-try layout and has no setting
 * to hide the already-rated label, so that label is always wired to ALREADY_RATED. The Builder
 * reads its width coefficient when build() runs and sizes the root layout as b_2.a.T(_parent)
 * times that coefficient. Each tap notifies the Listener and then dismisses the most recently
 * built dialog.
 */
package com.syladex.fc.dialogs.likeus

import U2.b_2

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.syladex.fc.R

class LikeUsSecondTryDialog {
    /**
     * Each outcome matches one tappable view, with close reporting SHOW_LATE.
     */
    enum class ResultType {
        RATE, FEEDBACK, SHOW_LATE, ALREADY_RATED
    }

    interface Listener {
        fun onClick(result: ResultType)
    }

    class Builder(private val _parent: Activity, private val _listener: Listener) {
        private lateinit var _dialog: Dialog
        private lateinit var _imageViewClose: ImageView
        private lateinit var _imageViewLikeUs: ImageView

        private lateinit var _textViewAlreadyRated: TextView
        private lateinit var _imageViewLikeUsImage: ImageView
        private lateinit var _imageViewWriteLetter: ImageView
        /**
         * Initialized from b_2.a.R for popupLikeUsDialogSize and replaceable through restrictWidth
         * before build.
         */
        private var _widthCoeff: Float

        init {
            this._widthCoeff = b_2.a.R(_parent, R.dimen.popupLikeUsDialogSize).float
        }

        /**
         * Notifies first, then dismisses. This is callable only after build has assigned _dialog.
         */
        private fun exit(result: ResultType) {
            _listener.onClick(result)
            _dialog.dismiss()
        }

        /**
         * A fresh dialog and fresh view references are created on every call.
         */
        fun build(): Dialog {
            _dialog = Dialog(_parent)
            _dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            // With cancel disabled, only the wired views can end the dialog.
            _dialog.setCancelable(false)
            _dialog.setContentView(R.layout.dialog_like_us_second_try)
            _dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            _imageViewClose = _dialog.findViewById<View>(R.id.imageview_close) as ImageView
            _imageViewLikeUs = _dialog.findViewById<View>(R.id.imageview_like) as ImageView
            _imageViewLikeUsImage = _dialog.findViewById<View>(R.id.imageview_like) as ImageView
            _imageViewWriteLetter = _dialog.findViewById<View>(R.id.imageview_letter) as ImageView
            _textViewAlreadyRated =
                _dialog.findViewById<View>(R.id.textview_already_rated) as TextView

            _imageViewClose.setOnClickListener {
                exit(ResultType.SHOW_LATE)
            }
            _imageViewLikeUs.setOnClickListener {
                exit(ResultType.RATE)
            }
            _imageViewLikeUsImage.setOnClickListener {
                exit(ResultType.RATE)
            }
            _imageViewWriteLetter.setOnClickListener {
                exit(ResultType.FEEDBACK)
            }
            // Unlike the first dialog, this label is never hidden here.
            _textViewAlreadyRated.setOnClickListener {
                exit(ResultType.ALREADY_RATED)
            }

            // A missing root leaves the layout's own width. With a product of 720 × 0.9, the width
            // becomes 648.
            val layout = _dialog.findViewById<LinearLayout>(R.id.toast_layout_root)
            if (layout != null) {
                val layoutParams = layout.layoutParams
                layoutParams.width = (b_2.a.T(_parent) * _widthCoeff).toInt()
                layout.layoutParams = layoutParams
            }

            return _dialog
        }

        /**
         * Chainable, and it applies only to dialogs built after the call.
         */
        fun restrictWidth(widthCoeff: Float): Builder {
            _widthCoeff = widthCoeff
            return this
        }

        /**
         * Builds, shows and returns the same dialog instance.
         */
        fun show(): Dialog {
            val dialog = build()
            dialog.show()
            return dialog
        }
    }
}
