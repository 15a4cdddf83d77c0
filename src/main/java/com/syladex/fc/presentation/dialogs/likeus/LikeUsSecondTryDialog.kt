/*
 * Builds the second-try like-us dialog from its own layout. Back presses and outside taps cannot
 * close it, and four tappable views each report one ResultType to the Listener and then dismiss
 * it. The Builder creates the Dialog lazily, build binds and wires the views and sets the root
 * width from the screen width, and show builds and then displays. Unlike LikeUsDialog, this one
 * offers no way to hide the already-rated label.
 */
package com.syladex.fc.presentation.dialogs.likeus

import android.app.Activity
import android.app.Dialog
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import android.graphics.drawable.ColorDrawable
import com.syladex.fc.R

import app.util2.getResourceValue
import app.util2.getScreenWidth

class LikeUsSecondTryDialog {

    enum class ResultType {
        RATE,
        FEEDBACK,
        SHOW_LATE,
        ALREADY_RATED
    }

    interface Listener {
        fun onClick(result: ResultType)
    }

    /** This class implements the Builder pattern to build and configure [Dialog] */
    class Builder(private val _parent: Activity, private val _listener: Listener) {

        private lateinit var _imageViewClose: ImageView
        private lateinit var _textViewAlreadyRated: TextView
        private lateinit var _linearLayoutRateUs: LinearLayout
        private lateinit var _linearLayoutEmailUs: LinearLayout
        /**
         * Read when the Builder is constructed and applied in build; for example, 0.8 times a
         * 1000-pixel screen width gives 800 pixels.
         */
        private var _widthCoeff = _parent.getResourceValue(R.dimen.popupImageGalleryDialogSize).float
        private val _dialog: Dialog by lazy { Dialog(_parent) }

        /**
         * The listener is told first, while the dialog is still showing, and only then is the
         * dialog dismissed.
         */
        private fun exit(resultType: ResultType) {
            _listener.onClick(resultType)
            _dialog.dismiss()
        }

        /** Creates a new instance of [Dialog] @return the customized [Dialog] */
        fun build(): Dialog {
            // requestWindowFeature has to come before setContentView, and the lazy dialog is
            // reused, so build is for a single use per Builder.
            _dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            // Only the close icon and the three other click targets can end the dialog.
            _dialog.setCancelable(false)
            _dialog.setContentView(R.layout.dialog_like_us_second_try)

            _dialog.window?.let { it.setBackgroundDrawable(ColorDrawable(0)) }

            _imageViewClose = _dialog.findViewById(R.id.imageview_close)
            _linearLayoutRateUs = _dialog.findViewById(R.id.linearlayout_rate_us)
            _linearLayoutEmailUs = _dialog.findViewById(R.id.linearlayout_mail_us)
            _textViewAlreadyRated = _dialog.findViewById(R.id.textview_already_rated)

            _imageViewClose.setOnClickListener { exit(ResultType.SHOW_LATE) }
            _linearLayoutRateUs.setOnClickListener { exit(ResultType.RATE) }
            _linearLayoutEmailUs.setOnClickListener { exit(ResultType.FEEDBACK) }
            _textViewAlreadyRated.setOnClickListener { exit(ResultType.ALREADY_RATED) }

            // This lookup is nullable; if the layout has no view with this id, the width stays as
            // inflated.
            val toast_layout_root: ConstraintLayout? = _dialog.findViewById(R.id.toast_layout_root)
            if (toast_layout_root != null) {
                val lp = toast_layout_root.layoutParams
                lp.width = (_parent.getScreenWidth() * _widthCoeff).toInt()
                toast_layout_root.layoutParams = lp
            }

            return _dialog
        }

        fun show(): Dialog = build().apply { show() }
    }
}
