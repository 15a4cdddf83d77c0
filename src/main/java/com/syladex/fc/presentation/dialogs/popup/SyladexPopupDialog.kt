/*
 * A fluent builder gathers popup settings into fields: texts, severity, buttons, checkboxes, width
 * and click listeners. build() applies all of them to one lazily created Dialog. It picks a layout
 * by button configuration, looks up views by id, sets their visibility, text and style, then wires
 * the buttons. Click handlers build a DialogResult from the checkbox state at click time,
 * optionally dismiss, then call the registered listener. Setters may be called in any order before
 * build(); because the Dialog instance is shared, every later build() resets the content view and
 * rewires it.
 */
package com.syladex.fc.presentation.dialogs.popup

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.text.method.LinkMovementMethod
import android.text.method.ScrollingMovementMethod
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.updatePadding
import android.graphics.drawable.ColorDrawable
import com.syladex.fc.R
import com.syladex.fc.presentation.controls.buttons.GeneralButton
import com.syladex.fc.presentation.controls.buttons.RoundedCheckbox
import com.syladex.fc.presentation.enums.DialogButtonsConfigurationType
import com.syladex.fc.presentation.enums.SeverityType
import app.util2.getDimensionPixels
import app.util2.getResourceValue
import app.util2.getScreenWidth

/**
 * Holds no state of its own; it only groups the listener and result types with the Builder.
 */
class SyladexPopupDialog {
    /**
     * A fun interface, so Kotlin lambdas and Java lambdas convert to it directly.
     */
    fun interface OnDialogClickListener {
        fun onClick(resultObject: DialogResult)
    }

    /**
     * notShowThisMessage can be true only when the never-show-again checkbox is in use without the
     * accept checkbox; otherwise buildResult always reports false.
     */
    data class DialogResult(val notShowThisMessage: Boolean = false)
    /**
     * When autoDismiss is true the dialog is dismissed before the listener runs; when false it
     * stays open and the listener must close it.
     */
    data class ClickListenerInfo(val listener: OnDialogClickListener, val autoDismiss: Boolean = true)

    class Builder(private val parent: Activity) {
        /**
         * Lazy, so one Dialog per Builder: every build() call reconfigures and returns this same
         * instance.
         */
        // The no-title feature is requested once here, before any content is set, because
        // Android rejects window feature requests once content has been added.
        private val dialog: Dialog by lazy { Dialog(parent).apply { requestWindowFeature(Window.FEATURE_NO_TITLE) } }

        private var title: CharSequence? = null
        private var content: CharSequence? = null

        private var titleColor: Int? = null
        private var cancellable: Boolean = false
        private var neverShowCheckBox: Boolean = false
        /**
         * Fraction of the screen width given to the dialog's root layout. The 0.8 default is
         * replaced in init by a dimen resource, so only restrictWidth changes it afterwards.
         */
        private var widthCoeff: Float? = 0.8f

        private var positiveButtonText: CharSequence? = null
        private var showNegativeButton: Boolean = false
        private var negativeButtonText: CharSequence? = null

        private var showCloseButton: Boolean = false

        // check box
        private var mAcceptCheckBox = false
        private var mAcceptCheckBoxName: CharSequence = "I accept"

        /**
         * Chooses the background drawable, and when not NORMAL also overrides both per-button
         * severities in build().
         */
        private var severity: SeverityType = SeverityType.NORMAL
        private var positiveButtonSeverity: SeverityType = SeverityType.NORMAL
        private var negativeButtonSeverity: SeverityType = SeverityType.NORMAL

        /**
         * Starts true, so the positive button is visible even if no text or listener is set.
         */
        private var showPositiveButton: Boolean = true

        private var buttonConfiguration : DialogButtonsConfigurationType = DialogButtonsConfigurationType.VERTICAL

        private var mAutoLinkSupport = false
        private var mCheckBoxAutoLinkSupport = false
        private var mButtonTextInCapitalLetters = true
        private var mSmallFont = false

        private var onPositiveClickListener: ClickListenerInfo? = null
        private var onNegativeClickListener: ClickListenerInfo? = null

        init {
            // Runs at construction, so a restrictWidth call always wins over this resource value.
            widthCoeff = parent.getResourceValue(R.dimen.popupDialogSize).float
        }

        fun title(title: CharSequence) = apply { this.title = title }
        fun titleColor(color: Int) = apply { this.titleColor = color }
        fun content(content: CharSequence) = apply { this.content = content }

        fun setCancelable(cancellable: Boolean) = apply { this.cancellable = cancellable }
        fun setButtonConfiguration(configuration: DialogButtonsConfigurationType) = apply { this.buttonConfiguration = configuration }

        // never show checkbox
        fun neverShowCheckBox(neverShow: Boolean) = apply {neverShowCheckBox = neverShow}

        // check box
        fun acceptCheckBox(checkBoxName: CharSequence) = apply {
            mAcceptCheckBox = true
            mAcceptCheckBoxName = checkBoxName
        }

        /**
         * Not clamped; build() multiplies it by the screen width, so values above 1 give a layout
         * wider than the screen.
         */
        fun restrictWidth(widthCoeff: Float) = apply { this.widthCoeff = widthCoeff }

        fun makeButtonTextCapital(inCapitalLetters: Boolean) = apply {
            this.mButtonTextInCapitalLetters = inCapitalLetters
        }

        fun positiveButtonText(positiveButtonText: CharSequence) =
            apply {
                this.positiveButtonText = positiveButtonText
                showPositiveButton = true
            }

        /**
         * Setting negative text also makes the negative button visible; positiveButtonText does
         * the same for the positive one.
         */
        fun negativeButtonText(negativeButtonText: CharSequence) =
            apply {
                this.negativeButtonText = negativeButtonText
                negativeButton()
            }

        fun severity(severity: SeverityType) = apply { this.severity = severity }

        fun positiveButtonSeverity(severity: SeverityType) =
            apply { this.positiveButtonSeverity = severity }

        fun negativeButtonSeverity(severity: SeverityType) =
            apply { this.negativeButtonSeverity = severity }

        /**
         * Stores the listener together with its dismissal policy; a later onPositive call replaces
         * it.
         */
        fun onPositive(autoDismiss: Boolean = true, onOkClickListener: OnDialogClickListener) = apply {
            this.onPositiveClickListener = ClickListenerInfo(onOkClickListener, autoDismiss)
        }

        fun onNegative(autoDismiss : Boolean = true, onOkClickListener: OnDialogClickListener) = apply {
            this.onNegativeClickListener = ClickListenerInfo(onOkClickListener, autoDismiss)
        }

        fun showCloseButton() = apply {
            showCloseButton = true
        }

        fun onPositive(onOkClickListener: OnDialogClickListener) = apply {
            this.onPositiveClickListener = ClickListenerInfo(onOkClickListener)
        }

        fun onNegative(onOkClickListener: OnDialogClickListener) = apply {
            this.onNegativeClickListener = ClickListenerInfo(onOkClickListener)
        }

        /**
         * Lambda form: wraps the function in an OnDialogClickListener and delegates to the
         * overload above.
         */
        fun onPositive(autoDismiss: Boolean = true, listener: (DialogResult) -> Unit) = apply {
            onPositive(autoDismiss, OnDialogClickListener { resultObject ->
                listener.invoke(resultObject)
            })
        }

        fun onNegative(autoDismiss: Boolean = true, listener: (DialogResult) -> Unit) = apply {
            onNegative(autoDismiss, OnDialogClickListener { resultObject ->
                listener.invoke(resultObject)
            })
        }

        /**
         * Shows the negative button; its label stays whatever the layout defines unless
         * negativeButtonText is also set.
         */
        fun negativeButton() = apply {
            showNegativeButton = true
        }

        fun supportAutoLink(autoLinkSupport: Boolean) = apply { this.mAutoLinkSupport = autoLinkSupport }
        fun supportCheckBoxAutoLink(checkBoxAutoLinkSupport: Boolean) = apply { this.mCheckBoxAutoLinkSupport = checkBoxAutoLinkSupport }

        fun smallFont(smallFont: Boolean) = apply {this.mSmallFont = smallFont}

        /**
         * Returns the same Dialog that build() configured, so callers can dismiss it later.
         */
        fun show(): Dialog {
            val dialog = build()
            dialog.show()
            return dialog
        }

        private fun buildResult(checBoxChecked: Boolean): DialogResult {
            // the checkbox state is reported only for the "never show again" checkbox, not the accept box
            return if (neverShowCheckBox && !mAcceptCheckBox) DialogResult(checBoxChecked) else DialogResult(false)
        }

        /**
         * setContentView must come first: every findViewById below searches the layout it
         * installs, and calling it again replaces the views from any earlier build().
         */
        fun build(): Dialog {
            dialog.setCancelable(cancellable)

            // Each of the three layouts must provide the ids looked up below; the views declared
            // non-null cannot be missing.
            when (this.buttonConfiguration){
                DialogButtonsConfigurationType.VERTICAL -> dialog.setContentView(R.layout.dialog_popup_vertical_buttons)
                DialogButtonsConfigurationType.HORIZONTAL -> dialog.setContentView(R.layout.dialog_popup_horizontal_buttons)
                DialogButtonsConfigurationType.VERTICAL_WITH_TERTIARY -> dialog.setContentView(R.layout.dialog_popup_vertical_buttons_with_tertiary)
            }

            // Makes the window itself transparent, so only the layout's severity drawable is seen
            // behind the content.
            dialog.window?.let { it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) }

            // The close icon is optional per layout. Tapping it dismisses the dialog without
            // calling either listener.
            val ivClose: ImageView? = dialog.findViewById(R.id.imageview_close)
            ivClose?.apply {
                visibility = if (showCloseButton) View.VISIBLE else View.GONE
                setOnClickListener { dialog.dismiss() }
            }

            val tvTitle: TextView = dialog.findViewById(R.id.tvTitle)
            val viewSep: View = dialog.findViewById(R.id.view_caption_separator)

            if (title != null) {
                tvTitle.text = title
                tvTitle.visibility = View.VISIBLE
                viewSep.visibility = View.VISIBLE
            } else {
                tvTitle.visibility = View.GONE
                // With no title, the separator still shows when the close icon is visible, keeping
                // that row set apart from the message.
                viewSep.visibility = if (showCloseButton) View.VISIBLE else View.GONE
            }

            titleColor?.let { tvTitle.setTextColor(it) }

            val tv: TextView = dialog.findViewById(R.id.text_Message)
            // LinkMovementMethod makes link spans in the content respond to taps. Otherwise
            // ScrollingMovementMethod lets long text scroll inside the TextView.
            if (mAutoLinkSupport) {
                tv.movementMethod = LinkMovementMethod.getInstance()
                tv.setLinksClickable(true)
            } else {
                tv.movementMethod = ScrollingMovementMethod.getInstance()
            }
            tv.text = content

            val checkboxNeverShowAgain: RoundedCheckbox = dialog.findViewById(R.id.checkbox_never_show_again)
            // The accept checkbox reuses the never-show-again view with a different label. Its
            // state is never passed to listeners as never-show-again.
            if (mAcceptCheckBox) {
                checkboxNeverShowAgain.visibility = View.VISIBLE
                checkboxNeverShowAgain.setText(mAcceptCheckBoxName)
                // Reset on every build because the reused Dialog keeps the checkbox state from its
                // last showing.
                checkboxNeverShowAgain.isChecked = false
                checkboxNeverShowAgain.setAutoLinkSupport(mCheckBoxAutoLinkSupport)
            } else {
                checkboxNeverShowAgain.visibility = if (neverShowCheckBox) View.VISIBLE else View.GONE
                checkboxNeverShowAgain.isChecked = false
            }

            val layout: ConstraintLayout = dialog.findViewById(R.id.toast_layout_root)
            val resLayoutInner: LinearLayout? = dialog.findViewById(R.id.toast_layout_root_inner)

            val layoutParamsConstraint: ViewGroup.LayoutParams = layout.layoutParams
            // Example: a 1080 px wide screen with widthCoeff 0.8 gives a root layout of 864 px.
            layoutParamsConstraint.width = (parent.getScreenWidth().toFloat() * widthCoeff!! ).toInt()
            layout.layoutParams = layoutParamsConstraint


            // Exhaustive over SeverityType, so a new enum value will not compile until it gets a
            // drawable here.
            val drawableId = when (severity) {
                SeverityType.NORMAL -> R.drawable.normal_dialog_background
                SeverityType.SUCCESS -> R.drawable.success_dialog_background
                SeverityType.WARNING -> R.drawable.warning_dialog_background
                SeverityType.ERROR -> R.drawable.error_dialog_background
                SeverityType.PURCHASE -> R.drawable.purchase_dialog_background
            }

            layout.setBackgroundResource(drawableId)

            val btnPositive = dialog.findViewById<View>(R.id.btPositive) as GeneralButton
            val btnNegative = dialog.findViewById<View>(R.id.btNegative) as GeneralButton

            // Default handler for a button with no registered listener: it only dismisses.
            val click = View.OnClickListener { dialog.dismiss() }

            btnPositive.visibility = if (showPositiveButton) {
                View.VISIBLE
            } else {
                View.GONE
            }

            btnNegative.visibility = if (showNegativeButton) {
                View.VISIBLE
            } else {
                View.GONE
            }

            // Per-button severities apply only for a NORMAL dialog. Example: severity ERROR with
            // positiveButtonSeverity SUCCESS styles both visible buttons as ERROR.
            if (this.severity == SeverityType.NORMAL) {
                if (showPositiveButton) {
                    btnPositive.setSeverity(positiveButtonSeverity)
                }
                if (showNegativeButton) {
                    btnNegative.setSeverity(negativeButtonSeverity)
                }
            } else {
                if (showPositiveButton) {
                    btnPositive.setSeverity(severity)
                }
                if (showNegativeButton) {
                    btnNegative.setSeverity(severity)
                }
            }
            if (positiveButtonText != null) {
                btnPositive.text = positiveButtonText
            }

            if (negativeButtonText != null) {
                btnNegative.text = negativeButtonText
            }

            // The positive button starts disabled whenever the accept checkbox is used.
            if (mAcceptCheckBox) {
                btnPositive.isEnabled = false

                // Follows the checkbox both ways, so unchecking it disables the positive button
                // again.
                checkboxNeverShowAgain.doOnCheckedChange { buttonView, isChecked ->
                    btnPositive.isEnabled = isChecked
                }
            }

            if (onPositiveClickListener != null) {
                // The result is read before dismissal, then the listener runs after the dialog has
                // been dismissed, if autoDismiss is set.
                btnPositive.setOnClickListener {
                    val resultObject = buildResult(checkboxNeverShowAgain.isChecked)

                    if (onPositiveClickListener?.autoDismiss == true) {
                        dialog.dismiss()
                    }

                    onPositiveClickListener?.listener?.onClick(resultObject)
                }
            } else {
                btnPositive.setOnClickListener(click)
            }

            if (onNegativeClickListener != null) {
                btnNegative.setOnClickListener {
                    // Same sequence as the positive button, driven by the negative listener's own
                    // autoDismiss flag.
                    val resultObject = buildResult(checkboxNeverShowAgain.isChecked)

                    if (onNegativeClickListener?.autoDismiss == true) {
                        dialog.dismiss()
                    }

                    onNegativeClickListener?.listener?.onClick(resultObject)
                }
            } else {
                btnNegative.setOnClickListener(click)
            }

            // One size, applied as pixels, is used for the title, message and checkbox text;
            // button text keeps its size.
            if (mSmallFont) {
                val res = parent.getDimensionPixels(R.dimen.textSizeDialogTextSmall).toFloat()

                tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, res)
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, res)
                checkboxNeverShowAgain.setTextSize(TypedValue.COMPLEX_UNIT_PX, res)
            }

            if (ivClose!!.visibility != View.GONE && null != resLayoutInner) {
                resLayoutInner.updatePadding(top = 0) // no top padding while the close button is visible
            }

            return dialog
        }

        companion object {
            /**
             * The button handlers as the click listeners call them: the result carries the
             * checkbox state, and the dialog closes before the listener runs when autoDismiss is set.
             */
            @JvmStatic
            fun onPositiveClick(builder: Builder, checkbox: RoundedCheckbox, view: View) {
                val resultObject = builder.buildResult(checkbox.isChecked)
                if (builder.onPositiveClickListener?.autoDismiss == true) builder.dialog.dismiss()
                builder.onPositiveClickListener?.listener?.onClick(resultObject)
            }

            @JvmStatic
            fun onNegativeClick(builder: Builder, checkbox: RoundedCheckbox, view: View) {
                // Mirrors onPositiveClick with the negative listener. With no listener registered
                // nothing happens, not even dismissal, unlike the default handler in build().
                val resultObject = builder.buildResult(checkbox.isChecked)
                if (builder.onNegativeClickListener?.autoDismiss == true) builder.dialog.dismiss()
                builder.onNegativeClickListener?.listener?.onClick(resultObject)
            }
        }
    }
}
