/*
 * Builds and shows a themed popup Dialog with an optional title, message, close icon, checkbox and
 * up to two buttons, and reports button taps through OnDialogClickListener with a DialogResult.
 * Callers chain Builder setters, which only store values, and then call build() or show(). build()
 * picks one of two layouts by button orientation, finds the views by id and applies the stored
 * settings to them. The Builder owns a single Dialog, so every build() on the same Builder resets
 * that dialog's content rather than creating a new one. A button tap dismisses the dialog first
 * and only then calls the matching listener, passing a fresh DialogResult whose checkbox flag is
 * read at tap time.
 */
package com.syladex.fc.dialogs

import U2.UiUtils

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.method.LinkMovementMethod
import android.text.method.ScrollingMovementMethod
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout

import com.syladex.fc.R
import com.syladex.fc.controls.buttons.RoundedCheckbox
import com.syladex.fc.controls.views.GeneralButton
import com.syladex.fc.presentation.enums.DialogButtonOrientationType
import com.syladex.fc.presentation.enums.SeverityType

class SyladexPopupDialog {

    /**
     * Neither button path in build() sets ERROR; each result is created with the default OK.
     */
    enum class DialogClickResultEnum {
        OK,
        ERROR
    }

    class DialogResult(var result: DialogClickResultEnum = DialogClickResultEnum.OK) {
        /**
         * Set only when the never-show checkbox is used outside accept mode, and copied from the
         * checkbox state at the moment a button is tapped.
         */
        var notShowThisMessage: Boolean = false
    }

    /**
     * The Kotlin lambda overloads of onPositive and onNegative wrap their lambda in one of these.
     */
    interface OnDialogClickListener {
        fun onClick(resultObject: DialogResult)
    }

    /**
     * Builder for the popup. All setters only record state; the dialog views are set up in
     * build(). The Dialog is created lazily and then reused by every build() or show(); its
     * no-title feature is requested there once, because Android rejects window feature requests
     * once content has been added.
     */
    class Builder(private val parent: Activity) {
        private val dialog by lazy { Dialog(parent).apply { requestWindowFeature(Window.FEATURE_NO_TITLE) } }
        private var title: CharSequence? = null
        private var titleColor: Int? = null
        private var positiveButtonText: CharSequence? = null
        private var negativeButtonText: CharSequence? = null
        private var showCloseButton = false
        private var content: CharSequence? = null
        private var onPositiveClickListener: OnDialogClickListener? = null
        private var onNegativeClicklistener: OnDialogClickListener? = null
        private var cancellable = false
        private var neverShowCheckBox = false
        /**
         * Fraction of the screen width given to the dialog. The .8f default is replaced in init by
         * the popupDialogSize resource, and restrictWidth replaces both.
         */
        private var widthCoeff: Float = .8f

        private var mAutoLinkSupport: Boolean = false
        private var mCheckBoxAutoLinkSupport = false
        private var mSmallFont: Boolean = false
        private var mAcceptCheckBox = false
        /**
         * Label for the accept checkbox, used only after acceptCheckBox() has turned accept mode
         * on.
         */
        private var mAcceptCheckBoxName: CharSequence = "I accept"
        /**
         * Starts true and no setter clears it; positiveButtonText only sets it again.
         */
        private var showPositiveButton: Boolean = true
        /**
         * Starts hidden; negativeButton() or negativeButtonText() turns it on.
         */
        private var showNegativeButton: Boolean = false
        private var mButtonTextInCapitalLetters: Boolean = true
        /**
         * A value other than NORMAL here overrides both per-button severities in build().
         */
        private var severity: SeverityType = SeverityType.NORMAL
        private var positiveButtonSeverity: SeverityType = SeverityType.NORMAL
        private var negativeButtonSeverity: SeverityType = SeverityType.NORMAL

        private var buttonOrientation: DialogButtonOrientationType = DialogButtonOrientationType.VERTICAL

        init {
            // Runs when the Builder is created, before any setter, so a later restrictWidth call
            // always wins.
            widthCoeff = UiUtils.getTypedValue(parent, R.dimen.popupDialogSize).getFloat()
        }

        fun setCancelable(cancellable: Boolean): Builder {
            this.cancellable = cancellable
            return this
        }

        fun title(title: CharSequence): Builder {
            this.title = title
            return this
        }

        fun titleColor(@ColorInt color: Int): Builder {
            this.titleColor = color
            return this
        }

        fun content(content: CharSequence): Builder {
            this.content = content
            return this
        }

        /**
         * Has no effect on the checkbox while accept mode is on, because acceptCheckBox takes
         * precedence in build().
         */
        fun neverShowCheckBox(neverShow: Boolean): Builder {
            this.neverShowCheckBox = neverShow
            return this
        }

        fun onPositive(onOkClickListener: OnDialogClickListener): Builder {
            this.onPositiveClickListener = onOkClickListener
            return this
        }

        fun onNegative(onOkClicklistener: OnDialogClickListener): Builder {
            this.onNegativeClicklistener = onOkClicklistener
            return this
        }

        fun showCloseButton(): Builder {
            this.showCloseButton = true
            return this
        }

        fun restrictWidth(widthCoeff: Float): Builder {
            this.widthCoeff = widthCoeff
            return this
        }

        fun supportAutoLink(autoLinkSupport: Boolean): Builder {
            this.mAutoLinkSupport = autoLinkSupport
            return this
        }

        fun supportCheckBoxAutoLink(checkBoxAutoLinkSupport: Boolean): Builder {
            this.mCheckBoxAutoLinkSupport = checkBoxAutoLinkSupport
            return this
        }

        fun smallFont(smallFont: Boolean): Builder {
            this.mSmallFont = smallFont
            return this
        }

        /**
         * Turns on accept mode: the checkbox shows this label and the positive button stays
         * disabled until the box is checked.
         */
        fun acceptCheckBox(checkBoxName: CharSequence): Builder {
            this.mAcceptCheckBox = true
            this.mAcceptCheckBoxName = checkBoxName
            return this
        }

        fun buttonOrientation(orientation: DialogButtonOrientationType): Builder {
            this.buttonOrientation = orientation
            return this
        }

        fun positiveButtonText(positiveButtonText: CharSequence): Builder {
            this.positiveButtonText = positiveButtonText
            this.showPositiveButton = true
            return this
        }

        /**
         * Shows the negative button with the layout's own label, because negativeButtonText stays
         * null.
         */
        fun negativeButton(): Builder {
            this.showNegativeButton = true
            return this
        }

        fun negativeButtonText(negativeButtonText: CharSequence): Builder {
            this.negativeButtonText = negativeButtonText
            this.showNegativeButton = true
            return this
        }

        fun makeButtonTextCapital(inCapitalLetters: Boolean): Builder {
            this.mButtonTextInCapitalLetters = inCapitalLetters
            return this
        }

        fun severity(severity: SeverityType): Builder {
            this.severity = severity
            return this
        }

        fun negativeButtonSeverity(severity: SeverityType): Builder {
            this.negativeButtonSeverity = severity
            return this
        }

        fun positiveButtonSeverity(severity: SeverityType): Builder {
            this.positiveButtonSeverity = severity
            return this
        }

        fun build(): Dialog {
            // Applied on every build, so a reused Builder picks up a later setCancelable value.
            dialog.setCancelable(cancellable)
            when(buttonOrientation) {
                // setContentView runs on every build and replaces the previous views. The lookups
                // below therefore always get fresh widgets from the chosen layout, with no state
                // left from an earlier build.
                DialogButtonOrientationType.VERTICAL -> dialog.setContentView(R.layout.dialog_popup)
                DialogButtonOrientationType.HORIZONTAL -> dialog.setContentView(R.layout.dialog_popup_horizontal_buttons)
            }
            // The transparent window background lets the root's rounded severity drawable show
            // without the default window frame around it.
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val closeButton: ImageView? = dialog.findViewById(R.id.imageview_close)
            closeButton?.let {
                // The close icon only dismisses the dialog. It calls neither listener, so callers
                // get no DialogResult for this path.
                it.visibility = if (showCloseButton) View.VISIBLE else View.GONE
                it.setOnClickListener {
                    dialog.dismiss()
                }
            }

            val tvTitle: TextView = dialog.findViewById(R.id.tvTitle)
            val viewCaptionSeparator: View = dialog.findViewById(R.id.view_caption_separator)
            title?.let {
                tvTitle.setText(it)
                tvTitle.visibility = View.VISIBLE
                viewCaptionSeparator.visibility = View.VISIBLE
            } ?: run {
                tvTitle.visibility = View.GONE
                viewCaptionSeparator.visibility = if (showCloseButton) View.VISIBLE else View.GONE
            }

            titleColor?.let {
                tvTitle.setTextColor(it)
            }


            val tvMessage: TextView = dialog.findViewById(R.id.text_Message)
            if (mAutoLinkSupport) {
                // LinkMovementMethod makes link spans in the content respond to taps. The other
                // branch uses ScrollingMovementMethod, which instead lets long text scroll inside
                // the view.
                tvMessage.movementMethod = LinkMovementMethod.getInstance()
                tvMessage.setLinksClickable(true)
            } else {
                tvMessage.movementMethod = ScrollingMovementMethod.getInstance()
            }
            tvMessage.setText(content)

            val checkboxNeverShowAgain: RoundedCheckbox = dialog.findViewById(R.id.checkbox_never_show_again)
            // Both modes use the same checkbox view, and accept mode wins over neverShowCheckBox
            // when both are set. The box is unchecked on every build in both branches, so a reused
            // dialog always starts cleared.
            if (mAcceptCheckBox) {
                checkboxNeverShowAgain.visibility = View.VISIBLE
                checkboxNeverShowAgain.setText(mAcceptCheckBoxName)
                checkboxNeverShowAgain.isChecked = false
                checkboxNeverShowAgain.setAutoLinkSupport(mCheckBoxAutoLinkSupport)
            } else {
                checkboxNeverShowAgain.visibility = if (neverShowCheckBox) View.VISIBLE else View.GONE
                checkboxNeverShowAgain.isChecked = false
            }
            val root: ConstraintLayout = dialog.findViewById(R.id.toast_layout_root)
            val root_inner: LinearLayout? = dialog.findViewById(R.id.toast_layout_root_inner)
            // dialog width is a fraction of the screen width
            val params = root.layoutParams

            val windowWidth = UiUtils.getScreenWidth(parent)
            // For example, a 1080 px wide screen with a coefficient of 0.8 gives 864 px; toInt()
            // truncates any fraction.
            params.width = (windowWidth * widthCoeff).toInt()
            root.layoutParams = params as ViewGroup.LayoutParams

            // Picks the root background by dialog severity; the when must cover every SeverityType
            // value.
            root.setBackgroundResource(
                when(severity) {
                    SeverityType.SUCCESS -> R.drawable.success_dialog_background
                    SeverityType.WARNING -> R.drawable.warning_dialog_background
                    SeverityType.ERROR -> R.drawable.error_dialog_background
                    SeverityType.NORMAL -> R.drawable.normal_dialog_background
                }
            )

            // Fallback for a button with no listener: tapping it only dismisses the dialog.
            val unifiedClickListener = View.OnClickListener {
                dialog.dismiss()
            }

            val btPositive: GeneralButton = dialog.findViewById(R.id.btPositive)
            val btNegative: GeneralButton = dialog.findViewById(R.id.btNegative)

            btPositive.visibility = if (showPositiveButton) View.VISIBLE else View.GONE
            btNegative.visibility = if (showNegativeButton) View.VISIBLE else View.GONE

            // If the dialog severity is not NORMAL, it overrides both button severities. For
            // example, severity(ERROR) with positiveButtonSeverity(SUCCESS) gives an ERROR
            // positive button. Hidden buttons keep the layout's default look.
            if (severity == SeverityType.NORMAL) {
                if (showPositiveButton) btPositive.setSeverity(positiveButtonSeverity)
                if (showNegativeButton) btNegative.setSeverity(negativeButtonSeverity)
            } else {
                if (showPositiveButton) btPositive.setSeverity(severity)
                if (showNegativeButton) btNegative.setSeverity(severity)
            }

            // A null text leaves the layout's default label on the button.
            positiveButtonText?.let { btPositive.setText(it) }
            negativeButtonText?.let { btNegative.setText(it) }

            if (mAcceptCheckBox) {
                // The button is disabled here, and the checkbox was unchecked above. From then on
                // the listener ties the button's enabled state to the checkbox, turning it on when
                // checked and off again when unchecked.
                btPositive.isEnabled = false
                checkboxNeverShowAgain.doOnCheckedChange { _, isChecked ->
                    btPositive.isEnabled = isChecked
                }
            }

            // The result always carries OK. notShowThisMessage is copied from the checkbox only
            // when neverShowCheckBox is set without accept mode, so in accept mode it stays false.
            onPositiveClickListener?.let {
                btPositive.setOnClickListener {
                    val dialogComleteInfo = DialogResult()
                    if (neverShowCheckBox && !mAcceptCheckBox) {
                        dialogComleteInfo.notShowThisMessage = checkboxNeverShowAgain.isChecked
                    }
                    // The dialog is dismissed before the callback runs, so it closes even if the
                    // listener throws.
                    dialog.dismiss()
                    onPositiveClickListener?.onClick(dialogComleteInfo)
                }
            } ?: run {
                btPositive.setOnClickListener(unifiedClickListener)
            }

            onNegativeClicklistener?.let {
                // The same result rules apply as on the positive path. The result is still OK, so
                // only the listener that was called tells a negative tap from a positive one.
                btNegative.setOnClickListener {
                    val dialogComleteInfo = DialogResult()
                    if (neverShowCheckBox && !mAcceptCheckBox) {
                        dialogComleteInfo.notShowThisMessage = checkboxNeverShowAgain.isChecked
                    }
                    dialog.dismiss()
                    onNegativeClicklistener?.onClick(dialogComleteInfo)
                }
            } ?: run {
                btNegative.setOnClickListener(unifiedClickListener)
            }



            // One pixel size from textSizeDialogTextSmall is applied to the title, message and
            // checkbox. Without smallFont, the sizes from the layout stay as they are.
            if (mSmallFont) {
                val smallFontSize = UiUtils.getDimension(parent, R.dimen.textSizeDialogTextSmall)
                tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallFontSize)
                tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallFontSize)
                checkboxNeverShowAgain.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallFontSize)
            }

            // When the close icon is visible, the inner layout's top padding is set to zero and
            // its other paddings are kept. The !! here means both layouts are expected to contain
            // imageview_close.
            if (closeButton!!.visibility != View.GONE) {
                root_inner?.let { layout ->
                    layout.setPadding(layout.paddingLeft, 0, layout.paddingRight, layout.paddingBottom)
                }
            }

            return dialog
        }

        fun show(): Dialog {
            // Builds, or rebuilds, the Builder's single dialog and shows it; the return value is
            // the same instance build() returns.
            val dialog = build()
            return dialog.apply { show() }
        }

        /**
         * Wraps the lambda in an OnDialogClickListener, replacing any positive listener set
         * before.
         */
        fun onPositive(listener: (DialogResult) -> Unit): Builder {
            return onPositive(object : OnDialogClickListener {
                override fun onClick(resultObject: DialogResult) {
                    listener.invoke(resultObject)
                }
            })
        }

        /**
         * Same wrapping for the negative listener; a later call replaces an earlier one.
         */
        fun onNegative(listener: (DialogResult) -> Unit): Builder {
            return onNegative(object : OnDialogClickListener {
                override fun onClick(resultObject: DialogResult) {
                    listener.invoke(resultObject)
                }
            })
        }

    }

}
