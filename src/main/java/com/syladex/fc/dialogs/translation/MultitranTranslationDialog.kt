/*
 * Builds a non-cancelable Android dialog that shows each article of a translation result as a
 * TranslationArticleView and lets the user check the word translations to return. build inflates
 * the layout, sizes it from the parent activity, wires the OK and NO buttons and one shared check
 * listener, then adds one view per article. Each check change rebuilds the checked-translation map
 * and its order from all views, and OK is enabled only when something is checked. A button press
 * sends a TranslationDialogResult to the result listener and then dismisses the dialog. show
 * builds, displays and then notifies the show listener.
 */
package com.syladex.fc.dialogs.translation

import I2.d_2
import I2.h_2

import U2.b_2
import U2.g_2

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.CheckedTextView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.syladex.fc.R
import com.syladex.fc.controls.layouts.MaxHeightLinearLayout
import com.syladex.fc.controls.traslation.OnCheckedTranslationListener
import com.syladex.fc.controls.traslation.TranslationArticleView
import com.syladex.fc.controls.views.GeneralButton
import com.syladex.fc.main.ISupportLanguageOperationActivity
import com.syladex.fc.preferences.PreferenceParams
import com.syladex.fc.presentation.enums.DialogResultType
import com.syladex.fc.presentation.interfaces.ISpeakable

import z2.u_2

class MultitranTranslationDialog {
    class Builder(private val mParent : ISupportLanguageOperationActivity?, private val mSpeakable : ISpeakable, private val mTranslationResult: I2.g_2?, private val mLanguagePair: z2.g_2) {

        private val HINT_TIMES_SHOWN_BEFORE_HIDING = 3
        private lateinit var dialog : Dialog
        private var localizer: g_2? = null
        /**
         * Starts at 0.8 but is replaced in init whenever a parent exists; heightCoeff limits the
         * inner layout to 0.7 of the value returned by b_2.S.
         */
        private var widthCoeff = 0.8f
        private val heightCoeff = 0.7f

        private var mOnTranslationResultListener: OnTranslationResultListener? = null
        private var mOnShowListener : OnShowListener? = null
        private lateinit var mListener : OnCheckedTranslationListener

        /**
         * Maps each article to its checked words and is rebuilt on every check change;
         * mCheckedTranslationsOrder keeps the articles in the order of their first checked view
         * and is handed out as translationsOrder.
         */
        private val mCheckedTranslations = LinkedHashMap<d_2, MutableList<h_2>>()
        private val mCheckedTranslationsOrder = ArrayList<d_2>()

        /**
         * Holds one view per displayed article, in layout order; getCheckedTranslations reads the
         * checks from these views.
         */
        private val mTranslations = ArrayList<TranslationArticleView>()

        private lateinit var mMaxHeightLinearLayoutInnerRoot: MaxHeightLinearLayout
        private lateinit var mTextViewHint : TextView
        private lateinit var mCheckedTextViewShowExample: CheckedTextView
        private lateinit var mTextViewYandexInfo : TextView
        private lateinit var mLinearLayoutTranslationRoot : LinearLayout
        private lateinit var btPositive: GeneralButton
        private lateinit var btNegative: GeneralButton

        /**
         * Without a parent the default coefficient stays, but build then returns null anyway.
         */
        init {
            if (mParent != null) {
                this.widthCoeff =
                    b_2.R(mParent.activity, R.dimen.gameFontAndSoundDialogSettingsSize).float
            }
        }

        // Shows the hint only for the first few dialog openings
        private fun adjustControls() {
            val preferenceParams = PreferenceParams.getInstance()
            var counter = preferenceParams.getParam(PreferenceParams.Types.MULTITRAN_TRANSLATION_DIALOG_HINT_SHOW_TIMES, 0)
            // Trace: stored counts 0, 1, 2 and 3 keep the hint visible and are each saved one
            // higher, so the hint appears on four openings; from a stored 4 on it is hidden and
            // the counter is no longer written.
            if (counter > HINT_TIMES_SHOWN_BEFORE_HIDING) {
                mTextViewHint.apply {
                    visibility = View.GONE
                }
            } else {
                counter++
                preferenceParams.setParam(PreferenceParams.Types.MULTITRAN_TRANSLATION_DIALOG_HINT_SHOW_TIMES, counter)
            }
        }

        fun setOnShowListener(listener: OnShowListener) : Builder {
            this.mOnShowListener = listener
            return this
        }

        fun setOnResultListener(listener: OnTranslationResultListener) : Builder {
            this.mOnTranslationResultListener = listener
            return this
        }

        private fun createListener() {
            // One listener instance is shared by all article views; OK is enabled only when the
            // rebuilt map holds at least one article.
            mListener =
                OnCheckedTranslationListener {
                    if (mTranslationResult != null) {
                        getCheckedTranslations()
                        btPositive.isEnabled = !mCheckedTranslations.isEmpty()
                    }
                }
        }


        private fun exit(result: DialogResultType) {
            // The result is delivered before dismissal, so the listener runs while the dialog is
            // still showing.
            generateResult(result)
            dialog.dismiss()
        }

        private fun generateResult(res: DialogResultType) {
            if (mOnTranslationResultListener != null) {
                if (res == DialogResultType.OK) {
                    // The !! cannot fail because every key comes from the same map it is looked up
                    // in.
                    val translations = mCheckedTranslations.keys.associateWith {
                        TranslationStruct(mCheckedTranslations[it]!!)
                    }
                    // translationsOrder is the builder's own ArrayList rather than a copy, so any
                    // later call to getCheckedTranslations would clear and refill what the
                    // receiver holds.
                    mOnTranslationResultListener!!.onResult(
                        TranslationDialogResult(
                            result = res,
                            translations = translations,
                            translationsOrder = mCheckedTranslationsOrder
                        )
                    )
                } else {
                    // NO carries only the result type, with empty translations and order; with no
                    // listener set, nothing is reported at all.
                    mOnTranslationResultListener!!.onResult(TranslationDialogResult(result = res))
                }
            }
        }

        private fun getCheckedTranslations(): Map<d_2, List<h_2>> {
            // Both collections are rebuilt from scratch, so unchecking everything in a view
            // removes its article.
            mCheckedTranslations.clear()
            mCheckedTranslationsOrder.clear()

            for (t in mTranslations) {
                val checkedTranslations = t.checkedTranslations
                if (!b_2.i0(checkedTranslations)) {
                    val currentTranslation = t.translation
                    // Equal articles from several views merge into one entry. Example: view 1
                    // article A checks x, view 2 checks nothing, view 3 article A checks y; the
                    // order becomes [A] and A maps to [x, y].
                    if (!mCheckedTranslationsOrder.contains(currentTranslation)) {
                        mCheckedTranslationsOrder.add(currentTranslation)
                        mCheckedTranslations[currentTranslation] = ArrayList()
                    }
                    mCheckedTranslations[currentTranslation]!!.addAll(checkedTranslations)
                }
            }
            return mCheckedTranslations
        }


        private fun showTranslation(translation: d_2?) {
            // Articles that are null, or for which b_2.i0(translation.g) is true, get no view.
            if (translation != null && !b_2.i0(translation.g)) {
                val containGeneral = translation.g.any { e -> e.b == u_2.GENERAL }
                if (!b_2.i0(translation.g)) {
                    val view = TranslationArticleView(mParent!!.activity)
                    // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
                    view.layoutParams = LinearLayout.LayoutParams(-1, -2)
                    mLinearLayoutTranslationRoot.addView(view)
                    mTranslations.add(view)
                    view.build(translation, mSpeakable, mLanguagePair)
                    view.setOnCheckedTranslationListener(this.mListener)
                }
            }
        }

        private fun showTranslations() {
            if ((mTranslationResult != null) && (!b_2.i0(mTranslationResult.c()))) {
                for (translation in mTranslationResult.c()) {
                    showTranslation(translation)
                }
            }
        }

        fun build(): Dialog? {
            // localizer is overwritten here on every build, so a value passed to setLocalizer
            // before build is replaced.
            localizer = g_2.c()
            if (mParent == null) {
                return null
            }
            dialog = Dialog(mParent.activity)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            // Back presses and outside touches do not close the dialog; only the two buttons call
            // exit.
            dialog.setCancelable(false)
            dialog.setContentView(R.layout.dialog_translation)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            mLinearLayoutTranslationRoot = dialog.findViewById(R.id.toast_layout_translation_root)
            mMaxHeightLinearLayoutInnerRoot = dialog.findViewById(R.id.toast_layout_root_inner)
            mTextViewHint = dialog.findViewById(R.id.textview_hint)
            mCheckedTextViewShowExample = dialog.findViewById(R.id.textview_show_examples)
            mTextViewYandexInfo = dialog.findViewById(R.id.textview_yandex_info)
            mCheckedTextViewShowExample.visibility = View.GONE
            mTextViewYandexInfo.visibility = View.GONE
            // This must follow the lookup of mTextViewHint, because adjustControls may hide that
            // view.
            adjustControls()

            btPositive = dialog.findViewById(R.id.btPositive)
            btNegative = dialog.findViewById(R.id.btNegative)
            btPositive.setOnClickListener { exit(DialogResultType.OK) }
            btNegative.setOnClickListener { exit(DialogResultType.NO) }
            // OK stays disabled until a check change yields at least one checked translation.
            btPositive.isEnabled = false


            val linearLayout = dialog.findViewById<ConstraintLayout>(R.id.toast_layout_root)
            val lp: ViewGroup.LayoutParams = linearLayout.layoutParams
            // Example: if b_2.T returns 1000 and widthCoeff is 0.8, the root layout becomes 800
            // wide; a b_2.S value of 2000 caps the inner layout at 1400.
            lp.width = (b_2.T(mParent.activity) * this.widthCoeff).toInt()
            mMaxHeightLinearLayoutInnerRoot.setMaxHeightInPx((b_2.S(mParent.activity) * heightCoeff).toInt())
            linearLayout.layoutParams = lp
            // The listener must exist before showTranslations, since each new view receives
            // mListener and reading the lateinit field earlier would throw.
            createListener()
            // Clearing this list keeps views from a previous build out of getCheckedTranslations.
            mTranslations.clear()
            showTranslations()
            return dialog
        }

        internal fun getLocalizer(): g_2? {
            return localizer
        }

        internal fun setLocalizer(localizer: g_2?) {
            this.localizer = localizer
        }

        fun show(): Dialog {
            val dialog = build()
            // A non-null parent is required: build returns null without one, and the !! then
            // throws before any listener runs.
            dialog!!.show()
            if (this.mOnShowListener != null) {
                this.mOnShowListener!!.onShowed()
            }
            return dialog
        }
    }
}
