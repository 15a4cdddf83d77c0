/*
 * Builds a fixed-layout popup with a title, a message, an optional "never show again" checkbox,
 * one positive button and an optional close image, coloured by severity. Builder setters only
 * record values. build inflates R.layout.dialog_popup_one_button and applies all of them in one
 * pass, and show is build followed by Dialog.show. Back press cannot cancel the dialog. Its
 * buttons dismiss it first and then report OK or CANCEL, with the checkbox state, to the Listener.
 */
package com.syladex.fc.dialogs

import U2.b_2

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.method.LinkMovementMethod
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.syladex.fc.R
import com.syladex.fc.controls.buttons.RoundedCheckbox
import com.syladex.fc.controls.views.GeneralButton
import com.syladex.fc.presentation.enums.DialogResultType
import com.syladex.fc.presentation.enums.SeverityType

class OneButtonDialog {

    // Listener for DialogResult
    interface Listener {
        /**
         * Called after the dialog is dismissed. isBoxChecked is false whenever the checkbox was
         * hidden, whatever its checked state.
         */
        fun onDismiss(result: DialogResultType, isBoxChecked: Boolean)
    }

    class Builder(parent: Activity) {
        private val _parentContext = parent
        private lateinit var _dialog: Dialog
        private var _title: CharSequence? = null
        private var _content: CharSequence? = null
        private var _checkBoxVisibility: Boolean = false
        private var _listener: Listener? = null
        private var _autoLinkSupport: Boolean = false
        private var _positiveButtonText: CharSequence? = null
        /**
         * Fraction of the b_2.a.T(parent) result used as the dialog width. init replaces this 0.8f
         * before any setter can run, restrictWidth can replace it afterwards, and build unwraps it
         * with !!.
         */
        private var _widthCoeff: Float? = 0.8f
        private var _showCloseButton = false
        private var _severity: SeverityType = SeverityType.NORMAL

        init {
            _widthCoeff = b_2.a.R(parent, R.dimen.popupDialogSize).float
        }

        fun build(): Dialog {
            val dialog = Dialog(_parentContext)
            // Kept in a field so the click lambdas below can dismiss it; they read the field when
            // clicked, not when they are created.
            _dialog = dialog
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            // Back press and outside taps cannot close it, so the user can close it only through
            // the buttons wired below.
            dialog.setCancelable(false)
            dialog.setContentView(R.layout.dialog_popup_one_button)

            val dialogWindow = dialog.window!!
            // Clears the default window background so only the root layout's severity drawable is
            // drawn behind the content.
            dialogWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val separatorView: View = dialog.findViewById(R.id.view_caption_separator)
            val imageClose: ImageView? = dialog.findViewById(R.id.imageview_close)
            // This listener only dismisses; it is replaced further down by one that also reports
            // CANCEL.
            imageClose?.let {
                imageClose.visibility = if (_showCloseButton) View.VISIBLE else View.GONE
                imageClose.setOnClickListener {
                    _dialog.dismiss()
                }
            }
            val tvTitle: TextView = dialog.findViewById(R.id.tvTitle)
            val tvMessage: TextView = dialog.findViewById(R.id.text_Message)
            // Without a title, both the title and its separator are removed from the layout rather
            // than left empty.
            if (_title != null) {
                tvTitle.text = _title
                tvTitle.visibility = View.VISIBLE
                separatorView.visibility = View.VISIBLE
            } else {
                tvTitle.visibility = View.GONE
                separatorView.visibility = View.GONE
            }

            // LinkMovementMethod makes link spans in the content clickable; otherwise the message
            // scrolls when it is longer than its view.
            if (_autoLinkSupport) {
                tvMessage.movementMethod = LinkMovementMethod.getInstance()
                tvMessage.linksClickable = true
            } else {
                tvMessage.movementMethod = ScrollingMovementMethod.getInstance()
            }
            tvMessage.text = _content

            val roundedCheckbox = dialog.findViewById<RoundedCheckbox>(R.id.checkbox_never_show_again)
            roundedCheckbox.visibility = if (_checkBoxVisibility) View.VISIBLE else View.GONE
            // Reset on every build, so a reused builder never starts with a checked box.
            roundedCheckbox.isChecked = false

            val mConstrainLayout: ConstraintLayout = dialog.findViewById(R.id.toast_layout_root)
            val mLinearLayout: LinearLayout? = dialog.findViewById(R.id.toast_layout_root_inner)
            val layoutParams = mConstrainLayout.layoutParams
            val width = b_2.a.T(_parentContext)
            // Width is the b_2.a.T result times the coefficient, truncated by toInt: 1081 * 0.8 =
            // 864.8 becomes 864. The height keeps the layout's own value.
            layoutParams.width = (width * _widthCoeff!!).toInt()
            mConstrainLayout.layoutParams = layoutParams

            // Used as an expression, this when must cover every SeverityType entry, so a new entry
            // needs a drawable here before it compiles.
            val layoutBackground = when (_severity) {
                SeverityType.NORMAL -> R.drawable.normal_dialog_background
                SeverityType.SUCCESS -> R.drawable.success_dialog_background
                SeverityType.WARNING -> R.drawable.warning_dialog_background
                SeverityType.ERROR -> R.drawable.error_dialog_background
            }

            mConstrainLayout.setBackgroundResource(layoutBackground)

            val btnPositive: GeneralButton = dialog.findViewById(R.id.btPositive)
            _positiveButtonText?.let {
                btnPositive.text = it
            }

            btnPositive.setSeverity(_severity)
            btnPositive.setOnClickListener {
                _dialog.dismiss()
                // Dismisses before notifying, so the listener runs with this dialog already
                // closed.
                _listener?.onDismiss(DialogResultType.OK, if (roundedCheckbox.visibility == View.VISIBLE) roundedCheckbox.isChecked else false)
            }

            // Same view id as imageClose above. Setting a listener here replaces that earlier one,
            // so tapping the close image dismisses the dialog and reports CANCEL with the checkbox
            // state.
            val imageViewExit: ImageView = dialog.findViewById(R.id.imageview_close)
            imageViewExit.visibility = if (_showCloseButton) View.VISIBLE else View.GONE
            imageViewExit.setOnClickListener {
                _dialog.dismiss()
                _listener?.onDismiss(DialogResultType.CANCEL, if (roundedCheckbox.visibility == View.VISIBLE) roundedCheckbox.isChecked else false)
            }
            // With the close image shown, the inner layout's top padding is set to zero while its
            // other paddings are kept.
            if (_showCloseButton) {
                mLinearLayout?.let {
                    mLinearLayout.setPadding(mLinearLayout.paddingLeft, 0, mLinearLayout.paddingRight, mLinearLayout.paddingBottom)
                }
            }
            return dialog
        }

        fun show(): Dialog {
            val dialog = build()
            dialog.show()
            return dialog
        }


        fun content(content: CharSequence): Builder {
            _content = content
            return this
        }

        fun title(title: CharSequence): Builder {
            _title = title
            return this
        }

        fun setButtonText(text: CharSequence): Builder {
            _positiveButtonText = text
            return this
        }

        fun restrictWidth(widthCoeff: Float): Builder {
            _widthCoeff = widthCoeff
            return this
        }

        fun showCheckBox(checkBoxVisibility: Boolean): Builder {
            _checkBoxVisibility = checkBoxVisibility
            return this
        }

        fun supportAutoLink(autoLinkSupport: Boolean): Builder {
            _autoLinkSupport = autoLinkSupport
            return this
        }

        fun showCloseButton(show: Boolean): Builder {
            _showCloseButton = show
            return this
        }

        fun setListener(listener: Listener): Builder {
            _listener = listener
            return this
        }

        fun severity(severity: SeverityType): Builder {
            _severity = severity
            return this
        }
    }
}
