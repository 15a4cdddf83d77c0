package com.syladex.fc.dialogs

import android.app.Activity
import android.app.Dialog
import android.graphics.Typeface

import com.syladex.fc.R
import com.syladex.fc.presentation.enums.SeverityType

import U2.ResourceHelper

/**
 * Standard builder for everybody
 */
abstract class BaseDialogBuilder<TT>(parent: Activity) {

    /**
     * Listener interface for resultObject
     */
    interface OnDialogClickListener<T> {
        fun onClick(dialog: Dialog, resultObject: T)
    }

    /**
     * These are the builder settings that subclasses read in build(). Every setter returns
     * BaseDialogBuilder<TT>, not the subclass type, so subclass-only setters must come before
     * these in a chained call.
     */
    protected var cancellable: Boolean = false
    // Flags
    protected var mAcceptCheckBox: Boolean = false
    protected var mAutoLinkSupport: Boolean = false
    protected var mCheckBoxAutoLinkSupport: Boolean = false
    protected var mCondenseFont: Boolean = false
    protected var mLightFont: Boolean = false
    protected var mSmallFont: Boolean = false

    protected var negativeButtonText: CharSequence? = null
    protected var neverShowCheckBox: Boolean = false
    protected var onNegativeClicklistener: OnDialogClickListener<TT>? = null
    protected var onPositiveClicklistener: OnDialogClickListener<TT>? = null

    protected var positiveButtonText: CharSequence? = null
    protected var showCloseButton: Boolean = false
    protected var showNegativeButton: Boolean = false
    var parent: Activity = parent
    protected var widthCoeff: Float? = 0.8f
    protected var mAcceptCheckBoxName: CharSequence = "I accept"
    /**
     * Shown by default. No setter in this class turns it off.
     */
    protected var showPositiveButton: Boolean = true
    protected var mButtonTextInCapitalLetters = true
    // Additional properties (optional)
    protected var negativeButtonStyle = 1
    protected var positiveButtonStyle = 1
    protected var severity: SeverityType = SeverityType.NORMAL

    init {
        // Property initializers run before init, so the 0.8f above is always replaced by the
        // popupDialogSize resource value. Only restrictWidth changes it after this.
        widthCoeff = ResourceHelper.R(parent, R.dimen.popupDialogSize).float
    }

    /**
     * Checkbox check. If is not checked the positive button deactivates
     *
     * @param checkBoxName Checkbox text
     * @return Builder
     */
    fun acceptCheckBox(checkBoxName: CharSequence): BaseDialogBuilder<TT> {
        // No setter clears this flag. Once called, the accept checkbox stays enabled for this
        // builder.
        this.mAcceptCheckBox = true
        this.mAcceptCheckBoxName = checkBoxName
        return this
    }

    /**
     * Can be called with true. The standard font will be changed to dense font
     *
     * @param condenseFont
     * @return Builder
     */
    fun condenseFont(condenseFont: Boolean): BaseDialogBuilder<TT> {
        this.mCondenseFont = condenseFont
        return this
    }

    /**
     * Changing font typeface
     *
     * @param typeface
     * @param style
     * @return
     */
    protected fun getTypeface(typeface: Typeface, style: Int): Typeface {
        var result = typeface
        if (mCondenseFont && mLightFont) {
            // Light applies only together with condense. With mLightFont alone, or with neither
            // flag, the passed typeface comes back unchanged and style is ignored.
            result = Typeface.create("sans-serif-condensed-light", style)
        } else if (mCondenseFont) {
            result = Typeface.create("sans-serif-condensed", style)
        }
        return result
    }

    protected fun getTypeface(typeface: Typeface): Typeface {
        // Keeps the typeface's own style. For example, a bold typeface gives condensed bold when
        // mCondenseFont is set.
        return getTypeface(typeface, typeface.style)
    }

    /**
     * Light style is applied only together with the condense font flag.
     * If true font style will be light. Style support depends on system font style
     *
     * @param lightFont
     * @return Builder
     */
    fun lightFont(lightFont: Boolean): BaseDialogBuilder<TT> {
        this.mLightFont = lightFont
        return this
    }

    /**
     * Call with false to keep button text from being converted to capital letters
     *
     * @param inCapitalLetters
     * @return Builder
     */
    fun makeButtonTextCapital(inCapitalLetters: Boolean): BaseDialogBuilder<TT> {
        mButtonTextInCapitalLetters = inCapitalLetters
        return this
    }

    /**
     * Standard negative button with standard style
     *
     * @return Builder
     */
    fun negativeButton(): BaseDialogBuilder<TT> {
        this.showNegativeButton = true
        return this
    }

    /**
     * Custom style
     *
     * @param style
     * @return Builder
     */
    fun negativeButtonStyle(style: Int): BaseDialogBuilder<TT> {
        negativeButtonStyle = style
        return this
    }

    /**
     * Negative with custom text. Also makes the negative button visible
     *
     * @param negativeButtonText
     * @return Builder
     */
    fun negativeButtonText(negativeButtonText: CharSequence): BaseDialogBuilder<TT> {
        this.negativeButtonText = negativeButtonText
        // Supplying text implies the button is wanted, so it is made visible too.
        // positiveButtonText does the same for the positive button.
        this.showNegativeButton = true
        return this
    }

    /**
     * Sets whether a "never show again" checkbox is shown
     *
     * @param neverShow
     * @return Builder
     */
    open fun neverShowCheckBox(neverShow: Boolean): BaseDialogBuilder<TT> {
        this.neverShowCheckBox = neverShow
        return this
    }

    /**
     * Custom listener for negative button
     *
     * @param onOkClicklistener Listener
     * @return Builder
     */
    fun onNegative(onOkClicklistener: OnDialogClickListener<TT>): BaseDialogBuilder<TT> {
        onNegativeClicklistener = onOkClicklistener
        return this
    }

    /**
     * Custom listener for negative button given as a function
     *
     * @param listener Listener
     * @return Builder
     */
    fun onNegative(listener: (Dialog, TT) -> Unit): BaseDialogBuilder<TT> {
        // Wraps the lambda and replaces any listener set earlier. Only the last onNegative call is
        // kept.
        onNegative(object : OnDialogClickListener<TT> {
            override fun onClick(dialog: Dialog, resultObject: TT) {
                listener(dialog, resultObject)
            }
        })
        return this
    }

    /**
     * Custom listener for positive button
     *
     * @param onOkClicklistener Listener
     * @return Builder
     */
    fun onPositive(onOkClicklistener: OnDialogClickListener<TT>): BaseDialogBuilder<TT> {
        onPositiveClicklistener = onOkClicklistener
        return this
    }

    /**
     * Custom listener for positive button given as a function
     *
     * @param listener Listener
     * @return Builder
     */
    fun onPositive(listener: (Dialog, TT) -> Unit): BaseDialogBuilder<TT> {
        // As with onNegative, this replaces any earlier positive listener.
        onPositive(object : OnDialogClickListener<TT> {
            override fun onClick(dialog: Dialog, resultObject: TT) {
                listener(dialog, resultObject)
            }
        })
        return this
    }

    /**
     * Call it for positive button. Set automatic
     *
     * @return Builder
     */
    fun positiveButton(): BaseDialogBuilder<TT> {
        showPositiveButton = true
        return this
    }

    /**
     * Set button style for postive button
     *
     * @param style
     * @return
     */
    fun positiveButtonStyle(style: Int): BaseDialogBuilder<TT>  {
        positiveButtonStyle = style
        return this
    }

    /**
     * Takes text for positive button
     *
     * @param positiveButtonText
     * @return Builder
     */
    fun positiveButtonText(positiveButtonText: CharSequence): BaseDialogBuilder<TT>  {
        this.positiveButtonText = positiveButtonText
        showPositiveButton = true
        return this
    }

    /**
     * Can call width of the Dialog witch will be a width relative definitely in coefficient
     *
     * @param widthCoeff
     * @return Builder
     */
    fun restrictWidth(widthCoeff: Float): BaseDialogBuilder<TT>  {
        // Overrides the resource-derived coefficient set in init. No range check is applied here.
        this.widthCoeff = widthCoeff
        return this
    }

    fun setCancelable(cancellable: Boolean): BaseDialogBuilder<TT> {
        // Stays false, meaning not cancellable, unless this is called with true.
        this.cancellable = cancellable
        return this
    }

    /**
     * Call with level for dialog.
     *
     * @param severity By Default is the level the normal
     * @return Builder
     */
    fun severity(severity: SeverityType): BaseDialogBuilder<TT>  {
        this.severity = severity
        return this
    }

    /**
     * Call it for showing dialog directly.
     *
     * @return Dialog
     */
    fun show(): Dialog {
        // A fresh dialog is built on every call, so calling show() twice puts up two separate
        // dialogs with the same settings.
        val dialog     = this.build()
        dialog.show()

        return dialog
    }

    fun showCloseButton():BaseDialogBuilder<TT>   {
        showCloseButton = true
        return this
    }

    /**
     * Set text font to small
     *
     * @param smallFont
     * @return Builder
     */
    fun smallFont(smallFont: Boolean): BaseDialogBuilder<TT>  {
        this.mSmallFont = smallFont
        return this
    }

    /**
     * @param autoLinkSupport Text will add autolinks
     * @return
     */
    fun supportAutoLink(autoLinkSupport: Boolean): BaseDialogBuilder<TT>  {
        this.mAutoLinkSupport = autoLinkSupport
        return this
    }

    /**
     * Checkbox allows add custom url link
     *
     * @return Builder
     */
    fun supportCheckBoxAutoLink(checkBoxAutoLinkSupport: Boolean): BaseDialogBuilder<TT>  {
        this.mCheckBoxAutoLinkSupport = checkBoxAutoLinkSupport
        return this
    }

    /**
     * Method creates and brings a new dialog
     *
     * @return
     */
    abstract fun build(): Dialog
}
