/*
 * Builds a non-cancelable, untitled dialog from the like-us layout in which each tappable view
 * reports one ResultType to the Listener and then dismisses the dialog. Builder settings (the
 * width coefficient and whether the already-rated label is shown) are set through chained calls
 * and are read only when build() or show() runs. Every build() call creates a new dialog and
 * replaces the stored one, and exit() works on that stored one.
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

class LikeUsDialog {
    /**
     * There is one outcome per tappable view, and the close icon maps to SHOW_LATE.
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
         * This value is multiplied by b_2.a.T(_parent) to give the root layout width. It starts as
         * the value taken from b_2.a.R for popupLikeUsDialogSize.
         */
        private var _widthCoeff: Float
        /**
         * When false, build hides the already-rated label. It is true unless
         * enableAlreadyRatedLabel changes it.
         */
        private var _enableAlreadyRated: Boolean

        init {
            this._widthCoeff =
                b_2.a.R(_parent, R.dimen.popupLikeUsDialogSize).float
            this._enableAlreadyRated = true
        }

        /**
         * The listener is notified before dismissal, so its callback runs while the dialog is
         * still on screen.
         */
        private fun exit(result: ResultType) {
            _listener.onClick(result)
            _dialog.dismiss()
        }

        /**
         * Builder settings changed after this call do not affect the dialog it returns.
         */
        fun build(): Dialog {
            _dialog = Dialog(_parent)
            _dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            // Back presses and outside taps cannot close the dialog, so only the views wired below
            // end it, each with a result.
            _dialog.setCancelable(false)
            _dialog.setContentView(R.layout.dialog_like_us)
            _dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            _imageViewClose = _dialog.findViewById<View>(R.id.imageview_close) as ImageView
            _imageViewLikeUs = _dialog.findViewById<View>(R.id.imageview_like) as ImageView
            _imageViewLikeUsImage = _dialog.findViewById<View>(R.id.imageview_like) as ImageView
            _imageViewWriteLetter = _dialog.findViewById<View>(R.id.imageview_letter) as ImageView
            _textViewAlreadyRated =
                _dialog.findViewById<View>(R.id.textview_already_rated) as TextView
            // GONE also removes the label's space from the layout, not just its drawing.
            if (!_enableAlreadyRated) {
                _textViewAlreadyRated.visibility = View.GONE
            }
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
            _textViewAlreadyRated.setOnClickListener {
                exit(ResultType.ALREADY_RATED)
            }

            // If the root is missing, its width stays as the layout defines it. Example: a product
            // of 1080 × 0.8 gives a width of 864, and toInt truncates any fraction.
            val layout = _dialog.findViewById<LinearLayout>(R.id.toast_layout_root)
            if (layout != null) {
                val layoutParams = layout.layoutParams
                layoutParams.width = (b_2.a.T(_parent) * _widthCoeff).toInt()
                layout.layoutParams = layoutParams
            }

            return _dialog
        }

        /**
         * This is chainable and takes effect only on dialogs built afterwards.
         */
        fun enableAlreadyRatedLabel(enable: Boolean): Builder {
            _enableAlreadyRated = enable
            return this
        }

        /**
         * This replaces the coefficient read in init. For example, 0.5 with b_2.a.T giving 1000
         * yields a width of 500.
         */
        fun restrictWidth(widthCoeff: Float): Builder {
            _widthCoeff = widthCoeff
            return this
        }

        /**
         * Builds and then shows the dialog, and returns it so the caller can keep a handle on it.
         */
        fun show(): Dialog {
            val dialog = build()
            dialog.show()
            return dialog
        }
    }


}
