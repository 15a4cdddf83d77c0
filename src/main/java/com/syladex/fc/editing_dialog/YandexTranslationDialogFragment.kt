/*
 * Shows dictionary articles for a translation result, lets the user check translations and
 * examples in each article, and reports the selection to the view model. onViewCreated finds the
 * views, resets them, wires the buttons, subscribes to the view model streams and only then calls
 * viewModel.onCreate. When the view model emits showTranslations, the old article layouts are
 * removed and new ones are built. Each check change rebuilds the full selection through
 * getCheckedTranslations and sends it to the view model, which answers through
 * enablePositiveButton. Pressing the positive button sends the same selection. onStart and onStop
 * are forwarded, and closeSignal dismisses the dialog.
 */
package com.syladex.fc.editing_dialog

import I2.Translation

import U2.Localizer
import U2.ViewUtils

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.CheckedTextView
import android.widget.LinearLayout
import android.widget.TextView

import com.syladex.fc.R
import com.syladex.fc.controls.layouts.MaxHeightLinearLayout
import com.syladex.fc.controls.traslation.CheckedTranslations
import com.syladex.fc.controls.views.GeneralButton
import com.syladex.fc.editing_dialog.auxiliary.interfaces.TranslationLayoutListener
import com.syladex.fc.editing_dialog.auxiliary.layouts.YandexTranslationArticleLayout
import com.syladex.fc.editing_dialog.viewmodels.YandexTranslationViewModel
import com.syladex.fc.mvp.base.BaseDialogFragment

import z2.Language
import z2.LanguagePair
import z2.Position

class YandexTranslationDialogFragment(): BaseDialogFragment() {
    companion object {
        const val TAG = "YandexTranslationDialogFragment"

        fun newInstance(): YandexTranslationDialogFragment {
            return YandexTranslationDialogFragment()
        }
    }

    private val viewModel: YandexTranslationViewModel by lazy {
        _viewModelProvider.yandexTranslationViewModel
    }

    private lateinit var mLinearLayoutTranslationRoot: LinearLayout
    private lateinit var mMaxHeightLinearLayoutInnerRoot: MaxHeightLinearLayout
    private lateinit var mTextViewHint: TextView
    private lateinit var mCheckedTextViewShowExample: CheckedTextView
    private lateinit var mTextViewYandexInfo: TextView
    private lateinit var btPositive: GeneralButton
    private lateinit var btNegative: GeneralButton

    /**
     * Holds the article layouts now added to the root, in display order; adjustControls removes
     * them from the root and clears the list.
     */
    private val mTranslations = mutableListOf<YandexTranslationArticleLayout>()

    /**
     * Rebuilt from scratch on each getCheckedTranslations call, and that same map object is
     * returned, so a map a caller holds changes on the next call.
     */
    private val mCheckedTranslations: MutableMap<Translation, CheckedTranslations> = mutableMapOf()
    /**
     * Keeps each selected key once, in the order its article first showed a non-empty list.
     */
    private val mCheckedTranslationsOrder: MutableList<Translation> = mutableListOf()

    /**
     * Starts false, so the hint stays hidden until showTranslations copies info.howHint here
     * before calling adjustControls.
     */
    private var _showHint: Boolean = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // requestFeature has to run before content is added to the window, which is why it
            // sits here and not after the view is inflated.
            window?.requestFeature(Window.FEATURE_NO_TITLE)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setCancelable(false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.dialog_translation, container, false)

    override fun onStart() {
        super.onStart()
        // The width is the screen width times a fraction read from a dimension resource; for
        // example, 1080 px × 0.9 gives 972 px, and the height wraps the content.
        val wth = (ViewUtils.screenWidth(requireActivity()) * ViewUtils.resolveTypedValue(requireActivity(), R.dimen.popupImageGalleryDialogSize ).float).toInt()
        dialog?.window?.setLayout(wth, ViewGroup.LayoutParams.WRAP_CONTENT)
        viewModel.onStart()
    }

    override fun onStop() {
        super.onStop()
        viewModel.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        assignControls(view)
        adjustControls()
        assignListeners()
        attachObservers()
        // onCreate comes last, so the views, listeners and observers all exist before the view
        // model starts emitting.
        viewModel.onCreate()
    }

    private fun assignControls(layout: View) {
        with(layout) {
            mLinearLayoutTranslationRoot = findViewById<LinearLayout>(R.id.toast_layout_translation_root)
            mMaxHeightLinearLayoutInnerRoot = findViewById<MaxHeightLinearLayout>(R.id.toast_layout_root_inner)
            mTextViewHint = findViewById<TextView>(R.id.textview_hint)
            mCheckedTextViewShowExample = findViewById<CheckedTextView>(R.id.textview_show_examples)
            mTextViewYandexInfo = findViewById<TextView>(R.id.textview_yandex_info)
            btPositive = findViewById<GeneralButton>(R.id.btPositive)
            btNegative = findViewById<GeneralButton>(R.id.btNegative)
        }
    }

    private fun adjustControls() {
        // adjustControls also serves as a reset, since showTranslations calls it on each new
        // result.
        mCheckedTextViewShowExample.visibility = View.GONE
        mTextViewYandexInfo.visibility = View.VISIBLE
        mTextViewHint.visibility = if (_showHint) View.VISIBLE else View.GONE
        mTextViewYandexInfo.text = _localizer.getStringFromHtml(
            R.string.dialog_message_yandex_info_text
        ) ?: ViewUtils.emptyText()
        mTextViewYandexInfo.setOnClickListener {
            viewModel.onYandexLabelPressed()
        }
        // The positive button stays disabled until the view model emits true on
        // enablePositiveButton.
        btPositive.isEnabled = false
        // Removing the previous articles stops repeated results from piling up in the root.
        mTranslations.forEach { mLinearLayoutTranslationRoot.removeView(it) }
        mTranslations.clear()
    }

    private fun assignListeners() {
        btPositive.setOnClickListener {
            // The selection is rebuilt at the moment of the press, so it matches the current check
            // state.
            viewModel.onPositivePressed(getCheckedTranslations())
        }
        btNegative.setOnClickListener {
            viewModel.onCancelPressed()
        }
    }

    private fun attachObservers() {
        subscribe(viewModel.closeSignal) { data ->
            if (data) {
                close()
            }
        }

        subscribe(viewModel.enablePositiveButton) { data ->
            enablePositiveButton(data)
        }

        subscribe(viewModel.showYandexDictionaryInformation) { data ->
            if (data) {
                showYandexDictionaryInformation()
            }
        }

        subscribe(viewModel.showTranslations) { data ->
            data?.let {
                showTranslations(data)
            }
        }
    }

    private fun close() {
        dismiss()
    }

    private fun enablePositiveButton(value: Boolean) {
        btPositive.isEnabled = value
    }

    /**
     * A key is included only if its article has checked translations or checked examples, and each
     * list is copied into a fresh CheckedTranslations. If two articles share a key, a later
     * non-empty list replaces the earlier one. For example, article A with translations [x] and
     * article B with examples [e] under the same key give one entry with translations [x] and
     * examples [e].
     */
    private fun getCheckedTranslations(): Map<Translation, CheckedTranslations> {
        // Clearing first drops keys whose items have since been unchecked.
        mCheckedTranslations.clear()
        mCheckedTranslationsOrder.clear()

        mTranslations.forEach { layout ->
            val checkedTranslations = layout.checkedTranslations
            if (ViewUtils.isNotEmpty(checkedTranslations.translations)) {
                val key = layout.translation
                if (!mCheckedTranslationsOrder.contains(key)) {
                    mCheckedTranslationsOrder.add(key)
                }
                if (!mCheckedTranslations.containsKey(key)) {
                    mCheckedTranslations[key] = CheckedTranslations()
                }
                val value = mCheckedTranslations.get(key)
                value?.let { checked ->
                    checked.translations.clear()
                    checked.translations.addAll(checkedTranslations.translations)
                }
            }

            if (ViewUtils.isNotEmpty(checkedTranslations.examples)) {
                val key = layout.translation
                if (!mCheckedTranslationsOrder.contains(key)) {
                    mCheckedTranslationsOrder.add(key)
                }
                if (!mCheckedTranslations.containsKey(key)) {
                    mCheckedTranslations[key] = CheckedTranslations()
                }
                val value = mCheckedTranslations.get(key)
                value?.let { checked ->
                    checked.examples.clear()
                    checked.examples.addAll(checkedTranslations.examples)
                }
            }
        }

        return mCheckedTranslations
    }

    private fun showTranslations(
        info: YandexTranslationViewModel.YandexTranslationsInformation
    ) {
        val translationResult = info.translationResult
        val supportedTtsLanguages = info.supportedTtsLanguages
        _showHint = info.howHint

        adjustControls()
        // A null or empty list leaves the dialog with no articles, because adjustControls has
        // already cleared them.
        translationResult.translations?.let {
            if (!ViewUtils.isEmpty(it)) {
                // One language pair is built from the result's two languages and shared by all the
                // articles.
                val languagePair = LanguagePair().apply {
                    setLanguage(Position.FIRST, translationResult.firstLanguage)
                    setLanguage(Position.SECOND, translationResult.secondLanguage)
                }
                for (translation in it) {
                    showTranslation(translation, supportedTtsLanguages, languagePair)
                }
            }
        }
    }

    private fun showTranslation(
        translation: Translation,
        supportedTtsLanguages: Set<Language>,
        languagePair: LanguagePair
    ) {
        if (!ViewUtils.isEmpty(translation.translations) && !ViewUtils.isEmpty(translation.translations)) {
            val yandexTranslationArticleLayout = YandexTranslationArticleLayout(requireActivity()).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            }
            // The layout is added to the root and also tracked, so adjustControls can remove it
            // later and getCheckedTranslations can read its selection.
            mLinearLayoutTranslationRoot.addView(yandexTranslationArticleLayout)
            mTranslations.add(yandexTranslationArticleLayout)

            yandexTranslationArticleLayout.build(
                translation,
                supportedTtsLanguages,
                object: TranslationLayoutListener {
                    override fun onSpeakButton(
                        translationText: String,
                        language: Language
                    ) {
                        viewModel.onSayButtonPressed(translationText, language)
                    }

                    override fun onCheckedTranslation() {
                        // Any check change in any article sends the selection rebuilt across all
                        // articles, not just the one that changed.
                        viewModel.onCheckedTranslation(getCheckedTranslations())
                    }
                }, languagePair
            )
        }
    }

    private fun showYandexDictionaryInformation() {
        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse(Localizer.getInstance().getString(R.string.dialog_message_yandex_info_hyperlink))
        )
        // requireParentFragment throws IllegalStateException when this dialog is not hosted by a
        // parent fragment.
        requireParentFragment().startActivity(intent)
    }
}
