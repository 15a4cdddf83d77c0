/*
 * Builds and shows a modal dialog with one article view per looked-up translation, lets the user
 * tick words and examples, and reports the ticked set to a result listener. build() inflates the
 * layout, binds the views, applies the stored hint counter and example toggle, sizes the panel
 * from the screen, then adds the article views. show() calls build() and then notifies the show
 * listener. Each check change in any article rebuilds the three selection collections from every
 * article view, and OK is enabled only when some word is ticked. OK or NO then merges or discards
 * the selection in generateResult and dismisses the dialog.
 */
package com.syladex.fc.presentation.dialogs.translation

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.CheckedTextView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import app.grammar.LanguagePair2 as LanguagePair
import app.util2.Localizer
import app.util2.getResourceValue
import app.util2.getScreenWidth
import app.util2.getWindowMetrics
import app.util2.isEmptyCollection
import app.util2.isNotEmptyCollection

import com.syladex.fc.R
import com.syladex.fc.app.providers.AppDependencies
import com.syladex.fc.infrastructure.preferences.PreferenceParams
import com.syladex.fc.presentation.controls.buttons.GeneralButton
import com.syladex.fc.presentation.controls.interfaces.OnCheckedTranslationListener
import com.syladex.fc.presentation.controls.views.YandexTranslationArticleView
import com.syladex.fc.presentation.core.interfaces.ISupportLanguageOperationActivity
import com.syladex.fc.presentation.enums.DialogResultType
import com.syladex.fc.presentation.features.app.MainApplication
import com.syladex.fc.presentation.interfaces.ISpeakable
import com.syladex.fc.presentation.layouts.MaxHeightLinearLayout
import com.syladex.fc.services.billing.GooglePlayBilling

import translation.Example
import translation.LookupResponse
import translation.Translation
import translation.WordTranslation

class YandexTranslationDialog {
    /**
     * Holds every view reference and selection collection; the lateinit views are assigned only in
     * build(), so adjustControls, showTranslations and the click handlers all depend on build
     * having run first.
     */
    class Builder(
        private val mParent: ISupportLanguageOperationActivity,
        private val mSpeakable: ISpeakable,
        private val mTranslationResult: LookupResponse?,
        private val mLanguagePair: LanguagePair
    ) {

        private val HINT_TIMES_SHOWN_BEFORE_HIDING = 3

        private lateinit var mLinearLayoutTranslationRoot: LinearLayout
        private lateinit var mTextViewHint: TextView
        private lateinit var mMaxHeightLinearLayoutInnerRoot: MaxHeightLinearLayout
        private lateinit var mCheckedTextViewShowExample: CheckedTextView
        private lateinit var mTextViewYandexInfo: TextView

        /**
         * Default share of the screen width, replaced in init by the float read from the dimension
         * resource; heightCoeff caps the inner list at that share of the window height.
         */
        private var widthCoeff = 0.8f
        private val heightCoeff = 0.7f

        private lateinit var btPositive: GeneralButton
        private lateinit var btNegative: GeneralButton

        private lateinit var mListener: OnCheckedTranslationListener
        private var mOnShowListener: OnShowListener? = null
        private var mOnTranslationResultListener: OnTranslationResultListener? = null

        /**
         * Ticked words per translation, rebuilt from scratch by updateCheckedTranslations on each
         * check change; whether it is empty alone decides if OK is enabled.
         */
        private val mCheckedTranslations = mutableMapOf<Translation, MutableList<WordTranslation>>()
        /**
         * Translations with any ticked word or example, each listed once, in the order of the
         * article views rather than in click order.
         */
        private val mCheckedTranslationsOrder = arrayListOf<Translation>()
        /**
         * Ticked examples per translation, kept apart from the words and merged into
         * TranslationStruct only when OK is pressed.
         */
        private val mCheckedExamples = mutableMapOf<Translation, MutableList<Example>>()
        /**
         * Article views in display order; this is the only source updateCheckedTranslations reads
         * selections from.
         */
        private val mTranslations = arrayListOf<YandexTranslationArticleView>()

        /**
         * Created lazily, so every build() and exit() works on the same Dialog instance.
         */
        private val dialog: Dialog by lazy {
            Dialog(mParent.activity)
        }

        init {
            widthCoeff = mParent.activity.getResourceValue(R.dimen.popupImageGalleryDialogSize).float
        }

        private val dependency: AppDependencies
            get() = (mParent.activity.application as MainApplication).dependencies
        private val preferences: PreferenceParams
            get() = dependency.preferences
        private val localizer: Localizer
            get() = dependency.localizer

        private fun adjustControls() {
            // Worked example: stored values 0, 1, 2 and 3 each show the hint and store one more,
            // so the hint appears four times; at 4 it is hidden and the counter stops growing.
            val hintTimesShownBeforeHiding =
                preferences.getParam(PreferenceParams.Types.YANDEX_TRANSLATION_DIALOG_HINT_SHOW_TIMES, 0)!!
            if (hintTimesShownBeforeHiding > HINT_TIMES_SHOWN_BEFORE_HIDING) {
                mTextViewHint.visibility = View.GONE
            } else {
                preferences.setParam(
                    PreferenceParams.Types.YANDEX_TRANSLATION_DIALOG_HINT_SHOW_TIMES,
                    hintTimesShownBeforeHiding + 1
                )
            }

            // Restores the example toggle state last saved by onShowExamplesClick.
            val showExamples = preferences.getParamBoolean(PreferenceParams.Types.YANDEX_TRANSLATION_DIALOG_SHOW_EXAMPLES)!!
            mCheckedTextViewShowExample.isChecked = showExamples
        }

        /**
         * Empties the view list, the layout and all selection collections together, so no
         * selection is left pointing at a removed article view.
         */
        private fun clearTranslations() {
            mTranslations.clear()
            mLinearLayoutTranslationRoot.removeAllViews()
            mCheckedExamples.clear()
            mCheckedTranslationsOrder.clear()
            mCheckedTranslations.clear()
        }

        // True at the first category whose first sub-translation has examples; later categories
        // are checked too.
        private fun containsTranslationExamples(translations: List<Translation>?): Boolean {
            if (translations != null) {
                for (translation in translations) {
                    // A null category list or a null sub-translation list is skipped rather than
                    // ending the search.
                    val categories = translation.categories ?: continue
                    for (category in categories) {
                        val iterator = category.subTranslations?.iterator() ?: continue
                        if (iterator.hasNext()) {
                            if (iterator.next().examples?.isNotEmpty() == true) return true
                        }
                    }
                }
            }
            return false
        }

        private fun createListener() {
            // Every article shares this listener, so a tick change anywhere recomputes the whole
            // selection.
            mListener = OnCheckedTranslationListener { notifyCheckedChanged() }
        }

        private fun exit(result: DialogResultType, skuProductId: GooglePlayBilling.SkuProductId? = null) {
            // The result is delivered before dismissing; with no result listener nothing is
            // reported, but the dialog still closes.
            generateResult(result, skuProductId)
            dialog.dismiss()
        }

        private fun generateResult(res: DialogResultType, skuProductId: GooglePlayBilling.SkuProductId?) {
            mOnTranslationResultListener?.let { listener ->
                if (res == DialogResultType.OK) {
                    val checkedTranslationMap = mutableMapOf<Translation, TranslationStruct>()
                    mCheckedTranslations.keys.forEach {
                        checkedTranslationMap[it] = TranslationStruct(mCheckedTranslations[it]!!)
                    }
                    mCheckedExamples.keys.forEach {
                        if (!checkedTranslationMap.containsKey(it)) {
                            checkedTranslationMap[it] = TranslationStruct(mutableListOf(), mCheckedExamples[it]!!)
                        } else {
                            (checkedTranslationMap[it]!!.examples as MutableList).addAll(mCheckedExamples[it]!!)
                        }
                    }
                    listener.onResult(TranslationDialogResult(res, checkedTranslationMap, mCheckedTranslationsOrder, skuProductId))
                } else {
                    // Any non-OK result carries empty selections.
                    listener.onResult(TranslationDialogResult(res, mapOf(), listOf(), skuProductId))
                }
            }
        }

        private fun showTranslation(translation: Translation?) {
            // A translation without categories adds no article view.
            if (translation != null && !translation.categories.isEmptyCollection() && !translation.categories.isEmptyCollection()) {
                val view = YandexTranslationArticleView(mParent.activity)
                view.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // mTranslations keeps the same order as the layout's children, which fixes the
                // order of mCheckedTranslationsOrder.
                mLinearLayoutTranslationRoot.addView(view)
                mTranslations.add(view)
                view.build(translation, mSpeakable, mLanguagePair)
                view.setOnCheckedTranslationListener(mListener)
            }
        }

        private fun showTranslations() {
            // A null response or an empty translation list leaves the toggle at its layout default
            // and adds no articles.
            if (mTranslationResult != null && !mTranslationResult.translations.isEmptyCollection()) {
                // The toggle is shown only when some category's first sub-translation carries examples.
                mCheckedTextViewShowExample.visibility = if (containsTranslationExamples(mTranslationResult.translations)) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                mTranslationResult.translations?.forEach { translation ->
                    showTranslation(translation)
                }
            }
        }

        private fun updateCheckedTranslations() {
            mCheckedTranslations.clear()
            mCheckedTranslationsOrder.clear()
            mCheckedExamples.clear()
            // Example: articles for A with word w1 ticked and B with example e1 ticked give order
            // [A, B], words {A:[w1]} and examples {B:[e1]}; an article with nothing ticked adds
            // nothing.
            mTranslations.forEach { article ->
                val checkedTranslations = article.checkedTranslations
                if (checkedTranslations.translations.isNotEmptyCollection()) {
                    val translation = article.translation
                    // If two articles hold equal translations, the translation is listed once and
                    // the later article's selection replaces the earlier one.
                    if (!mCheckedTranslationsOrder.contains(translation)) {
                        mCheckedTranslationsOrder.add(translation)
                    }
                    if (!mCheckedTranslations.containsKey(translation)) {
                        mCheckedTranslations[translation] = arrayListOf()
                    }
                    mCheckedTranslations[translation]?.let {
                        it.clear()
                        it.addAll(checkedTranslations.translations)
                    }
                }
                if (checkedTranslations.examples.isNotEmptyCollection()) {
                    val translation = article.translation
                    if (!mCheckedTranslationsOrder.contains(translation)) {
                        mCheckedTranslationsOrder.add(translation)
                    }
                    if (!mCheckedExamples.containsKey(translation)) {
                        mCheckedExamples[translation] = arrayListOf()
                    }
                    mCheckedExamples[translation]?.let {
                        it.clear()
                        it.addAll(checkedTranslations.examples)
                    }
                }
            }
        }

        private fun onShowExamplesClick(clickedView: View) {
            // The new state is saved, so later dialogs start with it through adjustControls.
            mCheckedTextViewShowExample.toggle()
            preferences.setParam(
                PreferenceParams.Types.YANDEX_TRANSLATION_DIALOG_SHOW_EXAMPLES,
                mCheckedTextViewShowExample.isChecked
            )
            // Rebuilding the articles drops every previous selection along with the views, so OK
            // is disabled again.
            clearTranslations()
            showTranslations()
            btPositive.isEnabled = false
        }

        private fun notifyCheckedChanged() {
            // Without a response there are no articles, so there is nothing to recompute.
            if (mTranslationResult != null) {
                updateCheckedTranslations()
                // Ticked examples alone never enable OK; at least one ticked word is needed.
                btPositive.isEnabled = mCheckedTranslations.isNotEmpty()
            }
        }

        private fun openYandexInfoLink(clickedView: View) {
            // The address comes from a localized string resource and is opened with a view intent.
            val urlIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse(mParent.localizer.getString(R.string.dialog_message_yandex_info_hyperlink))
            )
            mParent.activity.startActivity(urlIntent)
        }

        private fun okAction(clickedView: View) {
            exit(DialogResultType.OK)
        }

        private fun noAction(clickedView: View) {
            exit(DialogResultType.NO)
        }

        /**
         * The result listener is read only when OK or NO is pressed.
         */
        fun setOnResultListener(onResultListener: OnTranslationResultListener): Builder {
            mOnTranslationResultListener = onResultListener
            return this
        }

        /**
         * The show listener is read once, right after show() displays the dialog.
         */
        fun setOnShowListener(onShowedListener: OnShowListener): Builder {
            mOnShowListener = onShowedListener
            return this
        }

        fun build(): Dialog {
            // Android requires the title feature to be requested before setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog is not cancelable, so it closes only through OK or NO via exit().
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.dialog_translation);
            val window = dialog.window!!;
            // A transparent window background leaves only the layout's own panel visible.
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
            mLinearLayoutTranslationRoot = dialog.findViewById(R.id.toast_layout_translation_root)
            mMaxHeightLinearLayoutInnerRoot = dialog.findViewById(R.id.toast_layout_root_inner)
            mTextViewHint = dialog.findViewById(R.id.textview_hint)
            mCheckedTextViewShowExample = dialog.findViewById(R.id.textview_show_examples)
            mTextViewYandexInfo = dialog.findViewById(R.id.textview_yandex_info)

            mTextViewYandexInfo.text = localizer.getText(localizer.context, R.string.dialog_message_yandex_info_text)
                ?: ""
            mTextViewYandexInfo.setOnClickListener { view ->
                openYandexInfoLink(view)
            }
            mCheckedTextViewShowExample.setOnClickListener { view ->
                onShowExamplesClick(view)
            }
            // This runs after the hint and toggle views are bound, since it writes to them.
            adjustControls()

            btPositive = dialog.findViewById(R.id.btPositive)
            btNegative = dialog.findViewById(R.id.btNegative)

            btPositive.setOnClickListener { view ->
                okAction(view)
            }
            btNegative.setOnClickListener { view ->
                noAction(view)
            }
            // OK starts disabled until a word is ticked.
            btPositive.isEnabled = false

            val panel = dialog.findViewById<ConstraintLayout>(R.id.toast_layout_root)
            val params = panel.layoutParams
            // Example: a 1080 px screen with a 0.8 coefficient gives a panel 864 px wide, and a
            // 2400 px window height with 0.7 gives a 1680 px cap for the inner list.
            params.width = (mParent.activity.getScreenWidth() * widthCoeff).toInt()
            val bounds = mParent.activity.getWindowMetrics().bounds
            val height = (bounds.height() * heightCoeff).toInt()
            mMaxHeightLinearLayoutInnerRoot.setMaxHeightInPx(height)
            panel.layoutParams = params
            // The listener must exist before showTranslations attaches it to each article;
            // otherwise reading the lateinit field throws.
            createListener()
            mTranslations.clear()
            showTranslations()
            return dialog
        }

        fun show(): Dialog {
            val dialog = build()
            // The show listener fires only after the dialog is on screen.
            dialog.show()
            mOnShowListener?.onShowed()
            return dialog;
        }
    }
}
