/*
 * Builds a like-us dialog that back presses and outside taps cannot close, with four tappable
 * views that each report one ResultType to the caller's Listener and then dismiss it. The Builder
 * keeps the Activity and Listener, can hide the already-rated label, and creates its Dialog
 * lazily. build inflates the layout, binds and wires the views and sizes the root to a fraction of
 * the screen width. show calls build and then displays the dialog.
 */
package com.syladex.fc.presentation.dialogs.likeus

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import android.graphics.drawable.ColorDrawable
import com.syladex.fc.R

import app.util2.getResourceValue
import app.util2.getScreenWidth

class LikeUsDialog {

    /**
     * Each value is reported by exactly one view wired in build, with SHOW_LATE coming from the
     * close icon.
     */
    enum class ResultType {
        RATE,
        FEEDBACK,
        SHOW_LATE,
        ALREADY_RATED
    }

    interface Listener {
        fun onClick(result: ResultType)
    }

    /**
     * This class implements the Builder pattern to build and configure the like-us [Dialog]
     */
    class Builder(
        private val _parent: Activity,
        private val _listener: Listener
    ) {

        private lateinit var _imageViewClose: ImageView
        private lateinit var _textViewAlreadyRated: TextView
        private lateinit var _linearLayoutRateUs: LinearLayout
        private lateinit var _linearLayoutEmailUs: LinearLayout
        private var _enableAlreadyRated = true
        /**
         * Fraction of the screen width, read from a dimension resource when the Builder is
         * created. For example, 0.9 on a 1080-pixel-wide screen gives a 972-pixel dialog.
         */
        private var _widthCoeff = _parent.getResourceValue(R.dimen.popupImageGalleryDialogSize).float

        private val _dialog: Dialog by lazy {
            Dialog(_parent)
        }

        /**
         * The listener runs before dismiss, so the dialog is still on screen when it handles the
         * result.
         */
        private fun exit(resultType: ResultType) {
            _listener.onClick(resultType)
            _dialog.dismiss()
        }

        /**
         * Call this before build, because build reads the flag. Passing false hides the label with
         * GONE, so it takes no space.
         */
        fun enableAlreadyRatedLabel(enable: Boolean) = apply { _enableAlreadyRated = enable }

        /**
         * Creates a new instance of [Dialog]
         *
         * @return
         *     the customized [Dialog]
         */
        fun build(): Dialog {

            // The title feature must be requested before setContentView. Because the lazy dialog
            // is the same instance on every call, build should run only once per Builder.
            _dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            // Back presses and outside taps do not close the dialog; only the four click targets
            // below can end it.
            _dialog.setCancelable(false)
            _dialog.setContentView(R.layout.dialog_like_us)
            // A color of 0 is fully transparent, so the layout's own background shape shows
            // through.
            _dialog.window?.let { it.setBackgroundDrawable(ColorDrawable(0)) }

            _imageViewClose = _dialog.findViewById(R.id.imageview_close)
            _textViewAlreadyRated = _dialog.findViewById(R.id.textview_already_rated)
            _linearLayoutRateUs = _dialog.findViewById(R.id.linearlayout_rate_us)
            _linearLayoutEmailUs = _dialog.findViewById(R.id.linearlayout_mail_us)

            if (!_enableAlreadyRated) {
                _textViewAlreadyRated.visibility = View.GONE
            }

            _imageViewClose.setOnClickListener { exit(ResultType.SHOW_LATE) }
            _linearLayoutRateUs.setOnClickListener { exit(ResultType.RATE) }
            _linearLayoutEmailUs.setOnClickListener { exit(ResultType.FEEDBACK) }
            _textViewAlreadyRated.setOnClickListener { exit(ResultType.ALREADY_RATED) }

            // The width is changed only when the layout has this root view; otherwise the inflated
            // width stays.
            val toast_layout_root = _dialog.findViewById<ConstraintLayout>(R.id.toast_layout_root)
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
