/*
 * Shows a non-cancelable Android dialog that lists each translation article of a lookup response
 * as a checkable TranslationArticleView, and reports which word translations the user picked.
 * build() inflates the layout, sizes it from the screen, updates the stored hint counter and adds
 * one view per article, and show() builds, shows and then notifies the OnShowListener. Every check
 * change rebuilds the checked map and its article order from all views, and enables the positive
 * button only while something is checked. Both buttons go through exit, which sends a
 * TranslationDialogResult to the result listener before dismissing.
 */
package com.syladex.fc.presentation.dialogs.translation

import android.app.Dialog
import android.graphics.Rect
import android.view.View
import android.view.Window
import android.widget.CheckedTextView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import android.graphics.drawable.ColorDrawable
import app.grammar.ItemCategory
import app.grammar.LanguagePair2 as LanguagePair
import app.util2.Localizer
import app.util2.getResourceValue
import app.util2.getScreenWidth
import app.util2.getWindowMetrics
import app.util2.isEmptyCollection
import com.syladex.fc.R
import com.syladex.fc.infrastructure.preferences.PreferenceParams
import com.syladex.fc.presentation.controls.buttons.GeneralButton
import com.syladex.fc.presentation.controls.interfaces.OnCheckedTranslationListener
import com.syladex.fc.presentation.controls.views.TranslationArticleView
import com.syladex.fc.presentation.core.interfaces.ISupportLanguageOperationActivity
import com.syladex.fc.presentation.enums.DialogResultType
import com.syladex.fc.presentation.features.app.MainApplication
import com.syladex.fc.presentation.interfaces.ISpeakable
import com.syladex.fc.presentation.layouts.MaxHeightLinearLayout
import translation.LookupResponse
import translation.Translation
import translation.WordTranslation

class MultitranTranslationDialog {
    class Builder(private val mParent: ISupportLanguageOperationActivity?,
                  private val mSpeakable: ISpeakable,
                  private val mTranslationResult: LookupResponse?,
                  private val mLanguagePair: LanguagePair) {
        /**
         * The hint stays visible while the stored count is at most this value, so it appears on
         * four builds (counts 0 to 3) and is hidden from then on.
         */
        private val HINT_TIMES_SHOWN_BEFORE_HIDING = 3
        private var dialog : Dialog? = null
        private var mOnShowListener: OnShowListener? = null
        lateinit var localizer : Localizer

        private var mOnTranslationResultListener: OnTranslationResultListener? = null
        private lateinit var mLinearLayoutTranslationRoot: LinearLayout
        private lateinit var mMaxHeightLinearLayoutInnerRoot : MaxHeightLinearLayout
        private lateinit var mTextViewHint : TextView
        private lateinit var mCheckedTextViewShowExample : CheckedTextView
        private lateinit var mTextViewYandexInfo : TextView
        private lateinit var btPositive : GeneralButton
        private lateinit var btNegative : GeneralButton
        private lateinit var mListener : OnCheckedTranslationListener
        /**
         * Replaced in init by a dimension resource when a parent exists; multiplied by screen
         * width, e.g. 1080 px * 0.8 gives a dialog 864 px wide.
         */
        private var widthCoeff : Float = 0.8F
        /**
         * Fraction of the window height used as the inner layout's maximum height.
         */
        private val heightCoeff : Float = 0.7F
        /**
         * Article to the word translations checked in it; cleared and refilled from the views on
         * every check change.
         */
        private val mCheckedTranslations = mutableMapOf<Translation, MutableList<WordTranslation>>()
        /**
         * Articles that have checks, in the order their views were added.
         */
        private val mCheckedTranslationsOrder = mutableListOf<Translation>()
        private val mTranslations = mutableListOf<TranslationArticleView>()
        lateinit var preferences : PreferenceParams

        init {
            mParent?.let {
                widthCoeff = it.activity.getResourceValue(R.dimen.gameFontAndSoundDialogSettingsSize).float
            }
        }

        /**
         * Needs preferences, which build assigns just before calling this.
         */
        private fun adjustControls() {
            // The hint is hidden once it has been shown often enough
            var hintTimesShown = preferences.getParam(PreferenceParams.Types.MULTITRAN_TRANSLATION_DIALOG_HINT_SHOW_TIMES, 0);
            // Once the count passes the threshold it is no longer incremented, so it stays at 4.
            if (hintTimesShown!! > HINT_TIMES_SHOWN_BEFORE_HIDING) {
                mTextViewHint.visibility = View.GONE
            } else {
                hintTimesShown++
                preferences.setParam(PreferenceParams.Types.MULTITRAN_TRANSLATION_DIALOG_HINT_SHOW_TIMES, hintTimesShown)
            }
        }

        /**
         * Must run before showTranslations, because each article view is given mListener as it is
         * created.
         */
        private fun createListener() {
            mListener = OnCheckedTranslationListener {
                mTranslationResult?.let {
                    getCheckedTranslations()
                    btPositive.isEnabled = mCheckedTranslations.isNotEmpty()
                }
            }
        }

        /**
         * The result is delivered before dismissing; needs build to have created the dialog.
         */
        fun exit(result: DialogResultType) {
            generateResult(result)
            dialog!!.dismiss()
        }

        /**
         * Only OK carries the checked translations, wrapped per article in TranslationStruct; NO
         * gives a result with empty defaults.
         */
        private fun generateResult(res: DialogResultType) {
            mOnTranslationResultListener?.let { listener ->
                if (res == DialogResultType.OK) {
                    val translations : Map<Translation, TranslationStruct> =
                            mCheckedTranslations.mapValues { entry -> TranslationStruct(entry.value) }
                    listener.onResult(TranslationDialogResult(res, translations, mCheckedTranslationsOrder))
                } else {
                    listener.onResult(TranslationDialogResult(res))
                }
            }
        }

        /**
         * Two views with the same article are merged: views A (article X, 2 checked), B (Y, none),
         * C (X, 1 checked) give order [X] and 3 items under X.
         */
        private fun getCheckedTranslations() : Map<Translation, List<WordTranslation>> {
            mCheckedTranslations.clear()
            mCheckedTranslationsOrder.clear()
            for (view in mTranslations) {
                val checkedTranslations = view.getCheckedTranslations()
                if (!checkedTranslations.isEmptyCollection()) {
                    val translation = view.translation
                    if (!mCheckedTranslationsOrder.contains(translation)) {
                        // A view with checked items is expected to carry a non-null article.
                        mCheckedTranslationsOrder.add(translation!!)
                        mCheckedTranslations[translation] = mutableListOf()
                    }
                    val translationList = mCheckedTranslations[translation]
                    translationList!!.addAll(checkedTranslations!!)
                }
            }

            return mCheckedTranslations
        }

        /**
         * Null articles and articles without categories get no view.
         */
        private fun showTranslation(translation: Translation?) {
            translation?.let { article ->
                if (!article.categories.isEmptyCollection()) {
                    article.categories.firstOrNull { entry -> entry.category == ItemCategory.GENERAL }
                    if (!article.categories.isEmptyCollection()) {
                        // build returns early when mParent is null, so this runs only with a
                        // parent.
                        val view = TranslationArticleView(mParent!!.activity)
                        view.layoutParams =
                                LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT)
                        mLinearLayoutTranslationRoot.addView(view)
                        mTranslations.add(view)
                        // The view is attached and tracked before it is filled, and the check
                        // listener is set after filling.
                        view.build(translation, mSpeakable, mLanguagePair)
                        view.setOnCheckedTranslationListener(mListener)
                    }
                }
            }
        }

        private fun showTranslations() {
            mTranslationResult?.let {
                if (!it.translations.isEmptyCollection()) {
                    for (translation in it.translations) {
                        showTranslation(translation)
                    }
                }
            }
        }

        fun setOnShowListener(onShowedListener: OnShowListener): Builder {
            mOnShowListener = onShowedListener
            return this
        }

        fun setOnResultListener(onTranslationResultListener: OnTranslationResultListener): Builder {
            mOnTranslationResultListener = onTranslationResultListener
            return this
        }

        /**
         * Returns null without a parent; otherwise each call creates a new Dialog and repopulates
         * the article views.
         */
        fun build(): Dialog? {
            if (mParent == null) {
                return null
            }
            dialog = Dialog(mParent.activity)
            localizer = mParent.getLocalizer()
            preferences = (mParent.activity.applicationContext as MainApplication).provider.infrastructure.preferences.preferences
            dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            // The back key cannot close it, so it ends through the two buttons.
            dialog!!.setCancelable(false)
            dialog!!.setContentView(R.layout.dialog_translation)

            // A transparent window background lets only the layout's own background show.
            dialog!!.window!!.setBackgroundDrawable(ColorDrawable(0))

            mLinearLayoutTranslationRoot = dialog!!.findViewById(R.id.toast_layout_translation_root)
            mMaxHeightLinearLayoutInnerRoot = dialog!!.findViewById(R.id.toast_layout_root_inner)
            mTextViewHint = dialog!!.findViewById(R.id.textview_hint)
            mCheckedTextViewShowExample = dialog!!.findViewById(R.id.textview_show_examples)
            mTextViewYandexInfo = dialog!!.findViewById(R.id.textview_yandex_info)
            // The examples toggle and the info text are not used here and stay hidden.
            mCheckedTextViewShowExample.visibility = View.GONE
            mTextViewYandexInfo.visibility = View.GONE
            adjustControls()

            btPositive = dialog!!.findViewById(R.id.btPositive)
            btNegative = dialog!!.findViewById(R.id.btNegative)
            btPositive.setOnClickListener { exit(DialogResultType.OK) }
            btNegative.setOnClickListener { exit(DialogResultType.NO) }
            // Enabled by the check listener once at least one translation is checked.
            btPositive.isEnabled = false

            val dialogView = dialog!!.findViewById<ConstraintLayout>(R.id.toast_layout_root)
            val dialogViewLayoutParams = dialogView.layoutParams
            val width: Int = (mParent.activity.getScreenWidth() * widthCoeff).toInt()
            val bounds = mParent.activity.getWindowMetrics().bounds
            // Height comes from the window bounds, e.g. 2000 px * 0.7 caps the inner layout at
            // 1400 px.
            val height: Int = (Rect(bounds.left, bounds.top, bounds.right, bounds.bottom).height() * heightCoeff).toInt()
            mMaxHeightLinearLayoutInnerRoot.setMaxHeightInPx(height)
            dialogViewLayoutParams.width = width
            dialogView.layoutParams = dialogViewLayoutParams

            // The listener is created before the views, and the tracked view list is emptied so
            // checks reflect only this build.
            createListener()
            mTranslations.clear()
            showTranslations()

            return dialog
        }

        /**
         * Shows the built dialog and then notifies the show listener; relies on build returning a
         * dialog, which needs a parent.
         */
        fun show(): Dialog? {
            val result = build()
            result!!.show()
            mOnShowListener?.onShowed()
            return result
        }
    }
}
