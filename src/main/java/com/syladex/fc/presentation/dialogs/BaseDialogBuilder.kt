/*
 * Collects dialog options through chained setters, each of which stores a value in a public field
 * and returns the builder. A subclass's build() then turns those fields into a Dialog. Callers set
 * buttons, listeners, fonts, width, severity and check-box options in any order, and show() calls
 * build() and displays the result. Click handlers can be given either as OnDialogClickListener
 * objects or as two-argument functions, which are wrapped into listeners. The font flags are also
 * read by getTypeface, which picks a replacement typeface from them.
 */
package com.syladex.fc.presentation.dialogs

import android.app.Activity
import android.app.Dialog
import android.graphics.Typeface
import app.util2.getResourceValue
import com.syladex.fc.R
import com.syladex.fc.presentation.enums.SeverityType
import kotlin.Function2 as DialogClickAction

/**
 * Every setter returns BaseDialogBuilder<TT> rather than the subclass type, so in a chain any
 * subclass-specific methods have to be called before these setters.
 */
abstract class BaseDialogBuilder<TT>(parent: Activity) {

    var parent: Activity = parent
    var onPositiveClicklistener: OnDialogClickListener<TT>? = null
    var onNegativeClicklistener: OnDialogClickListener<TT>? = null
    var positiveButtonText: CharSequence? = null
    var negativeButtonText: CharSequence? = null
    var mSmallFont = false
    var cancellable = false
    /**
     * Property initializers and init blocks run in declaration order, so this 0.8 is replaced by
     * the resource value as soon as the init block runs; restrictWidth can override it afterwards.
     */
    var widthCoeff: Float? = 0.8F
    var mLightFont = false
    var mCondenseFont = false
    var mAutoLinkSupport = false
    var mCheckBoxAutoLinkSupport = false
    var mAcceptCheckBox = false
    var mAcceptCheckBoxName : CharSequence = "I accept"
    var showNegativeButton = false
    var showPositiveButton = true
    var mButtonTextInCapitalLetters = true
    var showCloseButton = false

    var severity:SeverityType = SeverityType.NORMAL
    var negativeButtonStyle: Int = 1
    var positiveButtonStyle: Int = 1

    var neverShowCheckBox: Boolean = false

    init {
        // The default width coefficient is taken from the dimension resource
        widthCoeff = parent.getResourceValue(R.dimen.popupDialogSize).float
    }

    /**
     * Turns the accept check box on and sets its label in one step; no builder method here turns
     * it off again.
     */
    fun acceptCheckBox(checkBoxName:CharSequence): BaseDialogBuilder<TT> {
        this.mAcceptCheckBox = true
        this.mAcceptCheckBoxName = checkBoxName
        return this
    }

    fun condenseFont(condenseFont: Boolean): BaseDialogBuilder<TT> {
        this.mCondenseFont = condenseFont
        return this
    }

    /**
     * Only the condensed flag switches the family. Condensed plus light gives
     * sans-serif-condensed-light, and condensed alone gives sans-serif-condensed. With light alone
     * or neither flag, the passed typeface comes back unchanged and style is ignored; for example,
     * mLightFont=true with mCondenseFont=false returns typeface as given.
     */
    fun getTypeface(typeface: Typeface, style: Int): Typeface {
        var result = typeface

        if (mCondenseFont && mLightFont) {
            result =
                Typeface.create("sans-serif-condensed-light", style)
        } else if (mCondenseFont) {
            result = Typeface.create("sans-serif-condensed", style)
        }

        return result
    }

    /**
     * Keeps the style of the passed typeface, such as bold or italic, when a condensed family
     * replaces it.
     */
    fun getTypeface(typeface: Typeface): Typeface {
        return getTypeface(typeface, typeface.style)
    }

    fun lightFont(lightFont: Boolean): BaseDialogBuilder<TT> {
        this.mLightFont = lightFont
        return this
    }


    fun makeButtonTextCapital(inCapitalLetters: Boolean): BaseDialogBuilder<TT> {
        this.mButtonTextInCapitalLetters = inCapitalLetters
        return this
    }

    fun negativeButton(): BaseDialogBuilder<TT> {
        this.showNegativeButton = true
        return this
    }

    fun negativeButtonStyle(style: Int): BaseDialogBuilder<TT> {
        this.negativeButtonStyle = style
        return this
    }

    /**
     * Setting a label also makes the negative button visible, so negativeButton() is not needed as
     * well.
     */
    fun negativeButtonText(negativeButtonText: CharSequence): BaseDialogBuilder<TT> {
        this.negativeButtonText = negativeButtonText
        this.showNegativeButton = true
        return this
    }

    open fun neverShowCheckBox(neverShow: Boolean): BaseDialogBuilder<TT> {
        this.neverShowCheckBox = neverShow
        return this
    }

    /**
     * Replaces any earlier negative listener, since only one is stored.
     */
    fun onNegative(onOkClicklistener: OnDialogClickListener<TT>): BaseDialogBuilder<TT> {
        this.onNegativeClicklistener = onOkClicklistener
        return this
    }

    // Wraps the action into a click listener
    fun onNegative(listener : DialogClickAction<Dialog, TT?, Unit>): BaseDialogBuilder<TT> {
        return onNegative(object : OnDialogClickListener<TT> {
            override fun onClick(dialog: Dialog, resultObject: TT?) {
                listener.invoke(dialog,resultObject)
            }
        })
    }

    fun onPositive(onOkClicklistener: OnDialogClickListener<TT>): BaseDialogBuilder<TT> {
        this.onPositiveClicklistener = onOkClicklistener
        return this
    }

    // Wraps the action into a click listener
    fun onPositive(listener : DialogClickAction<Dialog, TT?, Unit>): BaseDialogBuilder<TT> {
        return onPositive(object : OnDialogClickListener<TT> {
            override fun onClick(dialog: Dialog, resultObject: TT?) {
                listener.invoke(dialog,resultObject)
            }
        })
    }

    fun positiveButton(): BaseDialogBuilder<TT> {
        this.showPositiveButton = true
        return this
    }

    fun positiveButtonStyle(style: Int): BaseDialogBuilder<TT> {
        this.positiveButtonStyle = style
        return this
    }

    /**
     * showPositiveButton already defaults to true; setting the text turns it back on if the public
     * field was set to false.
     */
    fun positiveButtonText(positiveButtonText: CharSequence): BaseDialogBuilder<TT> {
        this.positiveButtonText = positiveButtonText
        this.showPositiveButton = true
        return this
    }

    fun restrictWidth(widthCoeff: Float): BaseDialogBuilder<TT> {
        this.widthCoeff = widthCoeff
        return this
    }

    fun setCancelable(cancellable: Boolean): BaseDialogBuilder<TT> {
        this.cancellable = cancellable
        return this
    }

    fun severity(severity:SeverityType): BaseDialogBuilder<TT> {
        this.severity = severity
        return this
    }

    /**
     * Each call runs build() again, so calling show() twice creates and displays two separate
     * Dialog instances. The shown dialog is returned so the caller can dismiss it.
     */
    fun show(): Dialog {

        val dialog = build()
        with(dialog) {
            show()
        }
        return dialog
    }

    fun showCloseButton():BaseDialogBuilder<TT> {
        showCloseButton = true
        return this
    }

    fun smallFont(smallFont: Boolean): BaseDialogBuilder<TT> {
        this.mSmallFont = smallFont
        return this
    }

    fun supportAutoLink(autoLinkSupport: Boolean): BaseDialogBuilder<TT> {
        this.mAutoLinkSupport = autoLinkSupport
        return this
    }

    fun supportCheckBoxAutoLink(checkBoxAutoLinkSupport: Boolean): BaseDialogBuilder<TT> {
        this.mCheckBoxAutoLinkSupport = checkBoxAutoLinkSupport
        return this
    }

    /**
     * Subclasses create the Dialog from the fields set above; show() displays whatever this
     * returns without further setup.
     */
    abstract fun build(): Dialog

    /**
     * resultObject is nullable, so handlers must cope with a missing result.
     */
    interface OnDialogClickListener<TT> {
        fun onClick(dialog: Dialog, resultObject: TT?)
    }

}
