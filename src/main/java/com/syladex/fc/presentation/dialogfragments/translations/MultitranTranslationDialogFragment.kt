/*
 * Shows a lookup response as a stack of TranslationArticleLayout views, lets the user check
 * translations and reports the choices to MultitranTranslationViewModel. onViewCreated binds the
 * views, resets them, subscribes to the view model's three LiveProperty values in lifecycleScope
 * and only then calls onCreate. onStart sizes the window and calls the view model's onStart, which
 * publishes showTranslations, and that observer rebuilds the article layouts. Every check change
 * or positive press re-collects the checked map from all layouts and sends it to the view model,
 * and closeSignal dismisses the dialog. Subscriptions are cleared and the view model reset in
 * onDetach.
 */
package com.syladex.fc.presentation.dialogfragments.translations

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.CheckedTextView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.syladex.core.languages.LanguageType as Language
import app.grammar.LanguagePair2 as LanguagePair
import translation.Translation
import app.util2.getResourceValue
import app.util2.getScreenWidth
import app.util2.isEmptyCollection
import com.syladex.fc.R
import com.syladex.fc.app.properties.disposables.containers.ClosableDisposables
import com.syladex.fc.presentation.controls.buttons.GeneralButton
import com.syladex.fc.presentation.controls.views.CheckedTranslations
import com.syladex.fc.presentation.dialogfragments.word_edit_dialog.interfaces.TranslationLayoutListener
import com.syladex.fc.presentation.dialogfragments.word_edit_dialog.layouts.TranslationArticleLayout
import com.syladex.fc.presentation.features.app.MainApplication
import com.syladex.fc.presentation.layouts.MaxHeightLinearLayout

@Suppress("NAME_SHADOWING", "PRIVATE_PROPERTY_NAME")
class MultitranTranslationDialogFragment : DialogFragment() {
    companion object {
        const val TAG = "MultitranTranslationDialogFragment"
        
        /**
         * Takes no arguments; the content comes from the view model, which reads the pending
         * response from DBModel.
         */
        fun newInstance(): MultitranTranslationDialogFragment = MultitranTranslationDialogFragment()
    }

    //region Layout elements
    private lateinit var mTextViewHint: TextView
    private lateinit var mCheckedTextViewShowExample: CheckedTextView
    private lateinit var mTextViewYandexInfo: TextView
    //endregion
    private lateinit var mLinearLayoutTranslationRoot: LinearLayout
    private lateinit var mMaxHeightLinearLayoutInnerRoot: MaxHeightLinearLayout
    private lateinit var btPositive: GeneralButton
    private lateinit var btNegative: GeneralButton

    /**
     * Copied from each TranslationInformation before adjustControls reads it; it stays false until
     * the first emission, so the hint is hidden when adjustControls runs in onViewCreated.
     */
    private var _showHint: Boolean = false

    //region Collections
    private val mTranslations = ArrayList<TranslationArticleLayout>()
    /**
     * getCheckedTranslations returns this same instance, so a later call clears and refills the
     * map that an earlier caller received.
     */
    private val mCheckedTranslations: LinkedHashMap<Translation, CheckedTranslations> = LinkedHashMap()
    private val mCheckedTranslationsOrder: ArrayList<Translation> = ArrayList()
    //endregion
    
    private val _viewModel: MultitranTranslationViewModel by lazy {
        // Resolved on first access, in attachObserver, while the fragment is attached;
        // requireActivity throws otherwise. The instance comes from MainApplication's provider and
        // is not created by this fragment.
        val application = requireActivity().application
        val provider = (application as MainApplication).provider
        provider.presentation.viewModelsProvider.multitranTranslationViewModel
    }
    /**
     * Holds every observer subscription made in attachObserver until onDetach clears them.
     */
    private val _disposables: ClosableDisposables = ClosableDisposables.factory.create()

    private fun close() { dismiss() }

    // Collects the translations checked in every article layout, keeping their first-seen order
    private fun getCheckedTranslations(): Map<Translation, CheckedTranslations> {
        // Clearing first makes the result reflect only current check states; for example, with
        // three layouts where only the second has items checked, the map has one entry.
        mCheckedTranslations.clear()
        mCheckedTranslationsOrder.clear()
        for (translationLayout in mTranslations) {
            val useOfTranslations = translationLayout.checkedTranslations
            if (useOfTranslations.isNotEmpty()) {
                val translation = translationLayout.translation
                if (!mCheckedTranslationsOrder.contains(translation)) {
                    mCheckedTranslationsOrder.add(translation)
                }
                // If two layouts carry equal Translation keys, the later layout's checked set
                // replaces the earlier one, while a LinkedHashMap keeps the key in its first
                // insertion position.
                mCheckedTranslations.put(translation, useOfTranslations)
            }
        }
        return mCheckedTranslations
    }

    private fun enablePositiveButton(enable: Boolean) { btPositive.isEnabled = enable }

    /**
     * Returns the dialog to an empty state: the optional rows are hidden, positive stays disabled
     * until a check arrives, and previously built layouts are removed so a repeated emission does
     * not stack duplicates.
     */
    private fun adjustControls() {
        mCheckedTextViewShowExample.visibility = View.GONE
        mTextViewYandexInfo.visibility = View.GONE
        mTextViewHint.visibility = if (_showHint) View.VISIBLE else View.GONE
        btPositive.isEnabled = false
        mTranslations.forEach { mLinearLayoutTranslationRoot.removeView(it) }
        mTranslations.clear()
    }

    private fun attachObserver() {
        with(_viewModel) {
            // The qualified calls are needed because inside with(_viewModel) a bare
            // enablePositiveButton would resolve to the view model's property, not this fragment's
            // method.
            _disposables.add(closeSignal.subscribe({ signal -> if (signal) this@MultitranTranslationDialogFragment.close() }, lifecycleScope))
            _disposables.add(enablePositiveButton.subscribe({ positiveButton -> this@MultitranTranslationDialogFragment.enablePositiveButton(positiveButton) }, lifecycleScope))
            _disposables.add(enablePositiveButton.subscribe({ positiveButton -> this@MultitranTranslationDialogFragment.enablePositiveButton(positiveButton) }, lifecycleScope))
            // Null is the initial value of showTranslations and is skipped.
            _disposables.add(showTranslations.subscribe({ translationInfo ->
                if (translationInfo != null) {
                    this@MultitranTranslationDialogFragment.showTranslations(translationInfo)
                }
            }, lifecycleScope))
        }
    }

    /**
     * Must run before adjustControls and the listeners, since reading any of these lateinit fields
     * earlier throws.
     */
    private fun assignControls(view: View) {
        mLinearLayoutTranslationRoot = view.findViewById(R.id.toast_layout_translation_root)
        mMaxHeightLinearLayoutInnerRoot = view.findViewById(R.id.toast_layout_root_inner)
        mTextViewHint = view.findViewById(R.id.textview_hint)

        mCheckedTextViewShowExample = view.findViewById(R.id.textview_show_examples)
        mTextViewYandexInfo = view.findViewById(R.id.textview_yandex_info)

        btPositive = view.findViewById(R.id.btPositive)
        btNegative = view.findViewById(R.id.btNegative)
    }
    
    private fun assignListeners() {
        // The checked map is gathered at click time from the current layouts.
        btPositive.setOnClickListener { _viewModel.onPositivePressed(getCheckedTranslations()) }
        btNegative.setOnClickListener { _viewModel.onCancelPressed() }
    }
    
    /**
     * Null translations or ones without categories add no layout, so they cannot be checked.
     */
    private fun showTranslation(translation: Translation?, ttsSupportedLanguages: Set<Language>, expectedLanguagePair: LanguagePair) {
        if (translation == null || translation.categories.isEmptyCollection() || translation.categories.isEmptyCollection()) {
            return
        }

        val translationArticleLayout = TranslationArticleLayout(requireActivity())
        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        translationArticleLayout.layoutParams = layoutParams
        // Each layout is both added to the root and tracked in mTranslations; adjustControls and
        // getCheckedTranslations depend on that list.
        mLinearLayoutTranslationRoot.addView(translationArticleLayout)
        mTranslations.add(translationArticleLayout)
        // Every check change recomputes the whole map so the view model can decide whether
        // positive is enabled.
        translationArticleLayout.build(translation, ttsSupportedLanguages, object : TranslationLayoutListener {
            override fun onCheckedTranslation() {
                val checkedTranslations = getCheckedTranslations()
                _viewModel.onCheckedTranslation(checkedTranslations)
            }
            
            override fun onSpeakButton(text: String, language: Language) {
                _viewModel.onSayButtonPressed(text, language)
            }
        }, expectedLanguagePair)
    }

    private fun showTranslations(showInfo: MultitranTranslationViewModel.TranslationInformation) {
        val translationResult = showInfo.translationResult
        val ttsSupportedLanguages = showInfo.supportedTtsLanguages
        _showHint = showInfo.showHint
        // Runs after _showHint is updated and clears old layouts; an empty translation list leaves
        // the dialog empty with positive disabled.
        adjustControls()

        if (translationResult.translations.isEmptyCollection()) { return }

        // Index 0 holds the source and index 1 the target language, matching the pair the view
        // model builds for TTS.
        val expectedLanguagePair = LanguagePair()
        expectedLanguagePair.languages[0] = translationResult.sourceLanguage
        expectedLanguagePair.languages[1] = translationResult.targetLanguage

        for (translation in translationResult.translations) {
            showTranslation(translation, ttsSupportedLanguages, expectedLanguagePair)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // requestFeature has to happen before content is attached, which is why it sits here and
        // not in onViewCreated.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Back presses and outside touches do not dismiss the dialog; only the buttons close it,
        // through closeSignal.
        dialog.setCancelable(false)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_translation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        assignControls(view)
        adjustControls()
        assignListeners()
        attachObserver()
        // Called after the observers are attached, so values published during init are received.
        _viewModel.onCreate()
    }

    override fun onStart() {
        super.onStart()
        val widthScaleValue = requireActivity().getResourceValue(R.dimen.popupImageGalleryDialogSize).float
        // Width is screen width times the dimen fraction; with a 1080 px screen and a fraction of
        // 0.9 it would be 972 px, and height wraps content.
        val width = (requireActivity().getScreenWidth() * widthScaleValue).toInt()
        dialog?.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)

        // This may publish showTranslations right away; the observer from onViewCreated is already
        // in place.
        _viewModel.onStart()
    }

    override fun onStop() {
        super.onStop()
        _viewModel.onStop()
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing first stops callbacks into this fragment before the view model is reset.
        _disposables.clear()
        _viewModel.onDestroy()
    }
}
