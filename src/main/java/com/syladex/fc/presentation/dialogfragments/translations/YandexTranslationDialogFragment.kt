/*
 * Shows a dictionary lookup result in a non-cancellable dialog as one article layout per
 * translation, and lets the user tick translations and examples that are then handed to the view
 * model. The view model drives the screen through four subscribed streams: translation data
 * rebuilds the article list, while boolean signals close the dialog, toggle the positive button or
 * open an external information link. Views are bound in onViewCreated before controls are reset,
 * listeners set and observers attached, and only then is the view model told the view exists. Each
 * tick inside an article recomputes the whole selection from every live article layout.
 */
package com.syladex.fc.presentation.dialogfragments.translations

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.CheckedTextView
import android.widget.LinearLayout
import android.widget.TextView

import com.syladex.core.languages.LanguageType
import app.grammar.LanguagePair2

import app.util2.isEmptyCollection
import app.util2.isNotEmptyCollection
import app.util2.getResourceValue
import app.util2.getScreenWidth

import android.graphics.drawable.ColorDrawable

import com.syladex.fc.R
import com.syladex.fc.app.base.BaseDialogFragment
import com.syladex.fc.presentation.controls.buttons.GeneralButton
import com.syladex.fc.presentation.controls.views.CheckedTranslations
import com.syladex.fc.presentation.dialogfragments.word_edit_dialog.interfaces.TranslationLayoutListener
import com.syladex.fc.presentation.dialogfragments.word_edit_dialog.layouts.YandexTranslationArticleLayout
import com.syladex.fc.presentation.layouts.MaxHeightLinearLayout

import translation.LookupResponse
import translation.Translation

class YandexTranslationDialogFragment : BaseDialogFragment() {
    companion object {
        const val TAG = "YandexTranslationDialogFragment"

        fun newInstance(): YandexTranslationDialogFragment {
            return YandexTranslationDialogFragment()
        }
    }

    /**
     * Resolved on first access, which is attachObservers during onViewCreated; the click lambdas
     * set earlier only capture it.
     */
    private val viewModel: YandexTranslationViewModel by lazy {
        _viewModelProvider.yandexTranslationViewModel
    }
    /**
     * Article layouts currently added to mLinearLayoutTranslationRoot; adjustControls removes them
     * from the root and clears this list together, so both stay in step.
     */
    private val mTranslations = arrayListOf<YandexTranslationArticleLayout>()
    /**
     * Rebuilt on every getCheckedTranslations call and returned as is, so the view model receives
     * this same mutable map each time.
     */
    private val mCheckedTranslations: MutableMap<Translation, CheckedTranslations> =
        mutableMapOf()
    /**
     * Filled alongside mCheckedTranslations in the order in which articles first contribute a
     * selection.
     */
    private val mCheckedTranslationsOrder = mutableListOf<Translation>()

    /**
     * Copied from the incoming data in showTranslations and read by adjustControls to show or hide
     * the hint.
     */
    private var _showHint = false

    private lateinit var mLinearLayoutTranslationRoot: LinearLayout
    private lateinit var mTextViewHint: TextView
    private lateinit var mCheckedTextViewShowExample: CheckedTextView
    private lateinit var mTextViewYandexInfo: TextView

    private lateinit var mMaxHeightLinearLayoutInnerRoot: MaxHeightLinearLayout
    private lateinit var btPositive: GeneralButton
    private lateinit var btNegative: GeneralButton

    /**
     * Resets the dialog to its empty state: examples toggle hidden, info label shown, positive
     * button disabled until the view model enables it, and old article layouts removed so a new
     * result does not stack on the previous one.
     */
    private fun adjustControls() {
        with(mCheckedTextViewShowExample) {
            visibility = View.GONE
        }

        with(mTextViewYandexInfo) {
            visibility = View.VISIBLE
            text =
                _localizer.getText(_localizer.context, R.string.dialog_message_yandex_info_text) ?: ""
            setOnClickListener { viewModel.onYandexLabelPressed() }
        }

        with(mTextViewHint) {
            visibility = if (_showHint) View.VISIBLE else View.GONE
        }

        btPositive.apply {
            isEnabled = false
        }

        mTranslations.forEach { mLinearLayoutTranslationRoot.removeView(it) }
        mTranslations.clear()
    }

    private fun assignControls(v: View) {
        mLinearLayoutTranslationRoot =
            v.findViewById(R.id.toast_layout_translation_root)
        mMaxHeightLinearLayoutInnerRoot =
            v.findViewById(R.id.toast_layout_root_inner)
        mTextViewHint = v.findViewById(R.id.textview_hint)
        mCheckedTextViewShowExample = v.findViewById(R.id.textview_show_examples)
        mTextViewYandexInfo = v.findViewById(R.id.textview_yandex_info)
        btPositive = v.findViewById(R.id.btPositive)
        btNegative = v.findViewById(R.id.btNegative)

    }

    private fun assignListeners() {
        btPositive.setOnClickListener {
            viewModel.onPositivePressed(getCheckedTranslations())
        }
        btNegative.setOnClickListener { viewModel.onCancelPressed() }
    }

    private fun attachObservers() {
        // Close and the info link react only to true, and null translation data is ignored, so
        // false or null emissions change nothing.
        this
            .subscribe(viewModel.closeSignal) { if (it) close() }
        this
            .subscribe(viewModel.enablePositiveButton) { enablePositiveButton(it) }
        this
            .subscribe(viewModel.showYandexDictionaryInformation) { if (it) showYandexDictionaryInformation() }
        this
            .subscribe(viewModel.showTranslations) { it?.let { data -> showTranslations(data) } }
    }

    private fun close() {
        dismiss()
    }

    private fun enablePositiveButton(isEnabled: Boolean) {
        btPositive.isEnabled = isEnabled
    }

    /**
     * Clears both collections and then walks the articles in display order; an article with
     * nothing ticked adds no entry. For example, an article with two ticked translations and no
     * examples yields one entry whose translations list holds those two and whose examples list
     * stays empty.
     */
    private fun getCheckedTranslations(): Map<Translation, CheckedTranslations> {
        mCheckedTranslations.clear()
        mCheckedTranslationsOrder.clear()
        mTranslations.forEach { article ->
            val checkedTranslations = article.getCheckedTranslations()
            if (checkedTranslations.translations.isNotEmptyCollection()) {
                val translation = article.getTranslation()
                if (!mCheckedTranslationsOrder.contains(translation)) {
                    mCheckedTranslationsOrder.add(translation)
                }
                if (!mCheckedTranslations.contains(translation)) {
                    mCheckedTranslations[translation] = CheckedTranslations()
                }
                // The lists are replaced, not appended, so if two articles return equal
                // Translation keys the later article's selection wins for that key.
                mCheckedTranslations[translation]?.let { translations ->
                    translations.translations.clear()
                    translations.translations.addAll(checkedTranslations.translations)
                }
            }
            if (checkedTranslations.examples.isNotEmptyCollection()) {
                val translation = article.getTranslation()
                if (!mCheckedTranslationsOrder.contains(translation)) {
                    mCheckedTranslationsOrder.add(translation)
                }
                if (!mCheckedTranslations.contains(translation)) {
                    mCheckedTranslations[translation] = CheckedTranslations()
                }
                mCheckedTranslations[translation]?.let { translations ->
                    translations.examples.clear()
                    translations.examples.addAll(checkedTranslations.examples)
                }
            }
        }
        return mCheckedTranslations
    }

    /**
     * Builds one article layout, adds it to the root and to mTranslations, and wires its callbacks
     * so every tick sends a freshly recomputed selection and speak presses go to the view model.
     */
    private fun showTranslation(
        translation: Translation,
        supportedLangs: Set<LanguageType>,
        languagePair: LanguagePair2
    ) {
        // A translation without categories gets no layout and so can never contribute to the
        // selection.
        if (translation.categories.isEmptyCollection() && translation.categories.isEmptyCollection()) {
            return
        }
        val layout = YandexTranslationArticleLayout(
            requireActivity()
        )
        layout.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        mLinearLayoutTranslationRoot.addView(layout)
        mTranslations.add(layout)
        layout.build(translation, supportedLangs, object : TranslationLayoutListener {
            override fun onCheckedTranslation() {
                viewModel.onCheckedTranslation(
                    getCheckedTranslations()
                )
            }

            override fun onSpeakButton(text: String, language: LanguageType) {
                viewModel.onSayButtonPressed(text, language)
            }

        }, languagePair)
    }

    private fun showTranslations(data: YandexTranslationViewModel.YandexTranslationsInformation) {
        val transResult: LookupResponse = data.translationResult
        val supportedLangs = data.supportedTtsLanguages
        // Set before adjustControls because adjustControls reads it to decide the hint's
        // visibility.
        _showHint = data.howHint
        adjustControls()
        // An empty result leaves the dialog cleared, with no articles and the positive button
        // disabled.
        if(!transResult.translations.isEmptyCollection()) {
            // Slot 0 holds the source language and slot 1 the target language of the lookup.
            val languagePair = LanguagePair2()
            languagePair.languages[0] = transResult.sourceLanguage
            languagePair.languages[1] = transResult.targetLanguage
            transResult.translations.forEach { translation ->
                showTranslation(translation, supportedLangs, languagePair)
            }
        }
    }

    private fun showYandexDictionaryInformation() {
        val browserIntent =
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse(_localizer.getString(R.string.dialog_message_yandex_info_hyperlink))
            )
        // requireParentFragment throws IllegalStateException if this dialog was not shown from a
        // parent fragment.
        requireParentFragment().startActivity(browserIntent)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The title feature is requested while the dialog is created, before any content is set;
        // the transparent background lets the inflated layout supply its own look.
        return super.onCreateDialog(savedInstanceState).apply {
            window?.requestFeature(Window.FEATURE_NO_TITLE)
            window?.let { it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) }
            // Back press and outside touches do not dismiss, so the dialog closes only through the
            // view model's close signal.
            setCancelable(false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.dialog_translation, container, false)
    }

    override fun onStart() {
        super.onStart()
        // The width is the screen width times a fraction read from resources; if the fraction were
        // 0.9 on a 1080 px wide screen, the dialog would be 972 px wide, with height wrapping the
        // content.
        val widthFraction: Float =
            requireActivity().getResourceValue(R.dimen.popupImageGalleryDialogSize).float
        val dialogWidth = (requireActivity().getScreenWidth() * widthFraction).toInt()
        dialog?.window?.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Paired with viewModel.onStop, so the view model is active only while the dialog is
        // started.
        viewModel.onStart()
    }

    override fun onStop() {
        super.onStop()
        viewModel.onStop()
    }

    /**
     * Order matters: views must be bound before adjustControls and assignListeners use them, and
     * observers must be attached before onCreate so that emissions the view model produces there
     * reach this dialog.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        assignControls(view)
        adjustControls()
        assignListeners()
        attachObservers()
        viewModel.onCreate()
    }
}
