/*
 * Builds a one-button popup dialog from fluent Builder settings. Each setter stores one value and
 * returns the same Builder. build() then reads all of them at once: it inflates the popup layout,
 * picks a background by severity, sizes the root to a fraction of the screen width and wires the
 * buttons. The positive button and the close icon both dismiss the dialog and then report OK or
 * CANCEL through Listener, together with the checkbox state. Settings changed after build() do not
 * touch a dialog that is already built.
 */
package com.syladex.fc.presentation.dialogs.popup

import android.annotation.SuppressLint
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
import androidx.core.view.isVisible
import app.util2.getResourceValue
import app.util2.getScreenWidth
import com.syladex.fc.R
import com.syladex.fc.presentation.controls.buttons.GeneralButton
import com.syladex.fc.presentation.controls.buttons.RoundedCheckbox
import com.syladex.fc.presentation.enums.DialogResultType
import com.syladex.fc.presentation.enums.SeverityType

class OneButtonDialog {
    class Builder(parent : Activity) {

        private val _parentContext : Activity
        private lateinit var _dialog : Dialog
        private var _positiveButtonText : CharSequence? = null
        private var _content : CharSequence? = null
        private var _title : CharSequence? = null
        private var _autoLinkSupport : Boolean = false
        private var _listener : Listener? = null
        private var _checkBoxVisibility : Boolean = false
        private var _showCloseButton : Boolean = false
        private var _widthCoeff : Float? = 0.8f
        private var _severity : SeverityType = SeverityType.NORMAL

        init {
            _parentContext = parent
            // The 0.8f initial value is always overwritten here by the popupDialogSize resource,
            // read as a float; after that only restrictWidth changes it.
            _widthCoeff = parent.getResourceValue(R.dimen.popupDialogSize).float
        }

        @SuppressLint("UseCompatLoadingForDrawables")
        fun build() : Dialog   {
            // Each call creates a new Dialog and stores it in _dialog. The click handlers below
            // dismiss whatever _dialog holds at the moment they run.
            _dialog = Dialog (_parentContext)
            _dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            // The dialog is not cancelable, so the back key and outside touches do not close it;
            // only the positive button and the close icon end it.
            _dialog.setCancelable(false)
            _dialog.setContentView(R.layout.dialog_popup_one_button)
            // A transparent window background lets the severity drawable set on the root layout
            // below show its own shape instead of the default dialog frame.
            _dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val viewCaptionSeparator = _dialog.findViewById<View>(R.id.view_caption_separator)

            _dialog.findViewById<ImageView>(R.id.imageview_close)?.run {
                this.visibility = if (_showCloseButton) View.VISIBLE else View.GONE
                this.setOnClickListener { _dialog.dismiss() }
            }

            val titleTextView = _dialog.findViewById<TextView>(R.id.tvTitle)
            val messageTextView = _dialog.findViewById<TextView>(R.id.text_Message)
            // With no title, both the title and its separator are hidden, so no empty caption row
            // is left.
            _title?.let {
                titleTextView.text = it
                titleTextView.visibility = View.VISIBLE
                viewCaptionSeparator.visibility = View.VISIBLE
            } ?: run {
                titleTextView.visibility = View.GONE
                viewCaptionSeparator.visibility = View.GONE
            }

            // LinkMovementMethod makes link spans in the content clickable; otherwise the message
            // scrolls inside its own bounds.
            if (_autoLinkSupport) {
                messageTextView.movementMethod = LinkMovementMethod.getInstance()
                messageTextView.linksClickable = true
            } else
                messageTextView.movementMethod = ScrollingMovementMethod.getInstance()
            messageTextView.text = _content

            val checkbox = _dialog.findViewById<RoundedCheckbox>(R.id.checkbox_never_show_again)
            checkbox.visibility = if (_checkBoxVisibility) View.VISIBLE else View.GONE
            // The checkbox always starts unchecked, so a dialog reports false unless the user
            // ticks it.
            checkbox.isChecked = false
            val rootLayout = _dialog.findViewById<ConstraintLayout>(R.id.toast_layout_root)
            val rootInnerLayout = _dialog.findViewById<LinearLayout>(R.id.toast_layout_root_inner)

            val layoutParams = rootLayout.layoutParams
            // The width is the coefficient times the screen width, truncated: 0.8 on a 1080-wide
            // screen gives 864.
            layoutParams.width = (_widthCoeff!! * _parentContext.getScreenWidth()).toInt()
            rootLayout.layoutParams = layoutParams

            // This when has no else branch, so a new SeverityType value will not compile until it
            // gets a background here.
            val backgroundResId = when(_severity) {
                SeverityType.NORMAL -> R.drawable.normal_dialog_background
                SeverityType.SUCCESS -> R.drawable.success_dialog_background
                SeverityType.WARNING -> R.drawable.warning_dialog_background
                SeverityType.ERROR -> R.drawable.error_dialog_background
                SeverityType.PURCHASE -> R.drawable.purchase_dialog_background
            }

            rootLayout.setBackgroundResource(backgroundResId)

            (_dialog.findViewById<View>(R.id.btPositive) as GeneralButton).let { btnPositive ->
                _positiveButtonText?.let {
                    // With no custom text, the button keeps the label from the layout.
                    btnPositive.text = it
                }
                btnPositive.setSeverity(_severity)
                btnPositive.setOnClickListener {
                    _dialog.dismiss()
                    // The dialog is dismissed first and OK is reported after. The checkbox state
                    // counts only while the checkbox is visible, so a hidden checkbox always
                    // reports false.
                    _listener?.onDismiss(DialogResultType.OK, if (checkbox.isVisible) checkbox.isChecked else false)
                }
            }
            // This replaces the click handler set on the same icon earlier, so closing with the
            // icon also reports CANCEL to the listener. The !! throws if the layout has no such
            // icon.
            _dialog.findViewById<ImageView>(R.id.imageview_close)!!.run {
                this.visibility = if (_showCloseButton) View.VISIBLE else View.GONE
                this.setOnClickListener {
                    _dialog.dismiss()
                    _listener?.onDismiss(DialogResultType.CANCEL, if (checkbox.isVisible) checkbox.isChecked else false)
                }
            }

            if (_showCloseButton) {
                // While the close icon is shown, the inner layout's top padding is set to zero and
                // its left, right and bottom padding are kept.
                rootInnerLayout?.setPadding(rootInnerLayout.paddingLeft, 0, rootInnerLayout.paddingRight, rootInnerLayout.paddingBottom)
            }

            return _dialog
        }

        fun content(content : CharSequence) : Builder {
            _content = content
            return this
        }

        fun restrictWidth(widthCoeff : Float) : Builder {
            _widthCoeff = widthCoeff
            return this
        }

        fun setButtonText(text : CharSequence) : Builder {
            _positiveButtonText = text
            return this
        }

        fun setListener (listener: Listener) : Builder {
            _listener = listener
            return this
        }

        fun severity(severity: SeverityType) : Builder {
            _severity = severity
            return this
        }

        /**
         * Builds a fresh dialog on every call and shows it at once.
         */
        fun show() : Dialog  {
            val dialog = build()
            dialog.show()
            return dialog
        }

        fun showCheckBox(checkBoxVisibility: Boolean) : Builder {
            _checkBoxVisibility = checkBoxVisibility
            return this
        }

        fun showCloseButton(show: Boolean) : Builder {
            _showCloseButton = show
            return this
        }

        fun supportAutoLink(autoLinkSupport : Boolean) : Builder {
            _autoLinkSupport = autoLinkSupport
            return this
        }

        fun title(title : CharSequence) : Builder {
            _title = title
            return this
        }
    }

    /**
     * Declared as a fun interface, so callers can pass a lambda to setListener.
     */
    fun interface Listener {
        fun onDismiss(result : DialogResultType, isBoxChecked: Boolean)
    }
}
