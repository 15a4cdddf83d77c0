/*
 * Shows translation articles delivered by a view model in a non-cancelable dialog and sends the
 * user's checked choices back to it. onViewCreated binds the views, resets them, wires the
 * buttons, subscribes to the view model's streams and only then calls viewModel.onCreate. Each
 * showTranslations emission wipes the previous article layouts and adds one layout per
 * translation. Checked items are gathered from every layout into a map keyed by translation, both
 * on each checkbox change and on the positive press. Subscriptions live in _disposables until
 * onDetach clears them and calls viewModel.onDestroy.
 */
package com.syladex.fc.editing_dialog

import I2.Translation
import I2.TranslationResult
import U2.Utils
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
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
import com.syladex.fc.R
import com.syladex.fc.controls.layouts.MaxHeightLinearLayout
import com.syladex.fc.controls.traslation.CheckedTranslations
import com.syladex.fc.controls.views.GeneralButton
import com.syladex.fc.editing_dialog.auxiliary.interfaces.TranslationLayoutListener
import com.syladex.fc.editing_dialog.auxiliary.layouts.TranslationArticleLayout
import com.syladex.fc.editing_dialog.viewmodels.MultitranTranslationViewModel
import com.syladex.fc.main.application.MainApplication
import com.syladex.fc.mvp.disposables.containers.ClosableDisposables
import z2.Language
import z2.LanguagePair
import z2.LanguageSide

class MultitranTranslationDialogFragment : DialogFragment() {
    companion object {
        const val TAG = "MultitranTranslationDialogFragment"

        /**
         * Takes no arguments; everything displayed comes from the shared view model.
         */
        fun newInstance(): MultitranTranslationDialogFragment {
            return MultitranTranslationDialogFragment()
        }
    }

    private lateinit var mLinearLayoutTranslationRoot: LinearLayout
    private lateinit var mMaxHeightLinearLayoutInnerRoot: MaxHeightLinearLayout
    private lateinit var mTextViewHint: TextView
    private lateinit var mCheckedTextViewShowExample: CheckedTextView
    private lateinit var mTextViewYandexInfo: TextView
    private lateinit var btPositive: GeneralButton
    private lateinit var btNegative: GeneralButton
    /**
     * Article layouts currently attached to mLinearLayoutTranslationRoot, in display order;
     * adjustControls detaches and forgets them all.
     */
    private val mTranslations = ArrayList<TranslationArticleLayout>()
    /**
     * The map returned by getCheckedTranslations is this field itself, so the next call clears and
     * refills the same instance.
     */
    private val mCheckedTranslations = LinkedHashMap<Translation, CheckedTranslations>()
    /**
     * Keys in the order their layouts first yielded checked items; the contains check keeps each
     * key once.
     */
    private val mCheckedTranslationsOrder = ArrayList<Translation>()
    private val _disposables: ClosableDisposables = ClosableDisposables.factory.create()
    /**
     * Last showHint value received; adjustControls reads it to set the hint's visibility.
     */
    private var _showHint: Boolean = false

    /**
     * Resolved on first use through the application's provider chain, so the fragment must be
     * attached to an activity by then; the first use is in onViewCreated.
     */
    private val viewModel: MultitranTranslationViewModel by lazy {
        val application: MainApplication = requireActivity().application as MainApplication
        val generalProvider = application.generalProvider
        val presentationProvider = generalProvider.presentationProvider
        val viewModelsProvider = presentationProvider.viewModelsProvider
        viewModelsProvider.multitranTranslationViewModel
    }

    private fun close() {
        dismiss()
    }

    private fun enablePositiveButton(enable: Boolean) {
        btPositive.isEnabled = enable
    }

    /**
     * Layouts with nothing checked are skipped. If two layouts share a translation key, the later
     * list replaces the earlier one in the map, while the order list keeps the key's first
     * position: layouts A, B, A2 with A2 keyed like A give the map {A: A2's list, B: B's list}.
     */
    private fun getCheckedTranslations(): Map<Translation, CheckedTranslations> {
        mCheckedTranslations.clear()
        mCheckedTranslationsOrder.clear()

        mTranslations.forEach { translation ->
            val list: CheckedTranslations = translation.getCheckedTranslations()
            if (list.isNotEmpty()) {
                val key: Translation = translation.getTranslation()
                if (!mCheckedTranslationsOrder.contains(key))
                    mCheckedTranslationsOrder.add(key)
                mCheckedTranslations[key] = list
            }
        }

        return mCheckedTranslations
    }

    /**
     * Called at view creation and before every new result, so old article layouts never pile up;
     * the positive button stays disabled until the view model enables it.
     */
    private fun adjustControls() {
        mCheckedTextViewShowExample.visibility = View.GONE
        mTextViewYandexInfo.visibility = View.GONE
        mTextViewHint.visibility = if (_showHint) View.VISIBLE else View.GONE

        btPositive.isEnabled = false
        mTranslations.forEach { layout -> mLinearLayoutTranslationRoot.removeView(layout) }
        mTranslations.clear()
    }

    /**
     * Must run before any other method touches these lateinit fields, or they throw.
     */
    private fun assignControls(activityView: View) {
        mLinearLayoutTranslationRoot = activityView.findViewById(R.id.toast_layout_translation_root)
        mMaxHeightLinearLayoutInnerRoot = activityView.findViewById(R.id.toast_layout_root_inner)
        mTextViewHint = activityView.findViewById(R.id.textview_hint)
        mCheckedTextViewShowExample = activityView.findViewById(R.id.textview_show_examples)
        mTextViewYandexInfo = activityView.findViewById(R.id.textview_yandex_info)

        btPositive = activityView.findViewById(R.id.btPositive)
        btNegative = activityView.findViewById(R.id.btNegative)
    }

    private fun showTranslation(
            translation: Translation?,
            supportedTtsLanguages: Set<Language>,
            languagePair: LanguagePair
    ) {
        // A null translation adds nothing; the early return skips a translation based on its g
        // field.
        translation?.let { translate ->
            if (Utils.i0(translate.g) ||
                    Utils.i0(translate.g)) {
                return
            }

            val activity = requireActivity()

            val layout = TranslationArticleLayout(activity)
            layout.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // The layout is attached and recorded before build, so a checkbox callback fired from
            // it is already counted by getCheckedTranslations.
            mLinearLayoutTranslationRoot.addView(layout)
            mTranslations.add(layout)
            layout.build(
                    translate,
                    supportedTtsLanguages,
                    object : TranslationLayoutListener {
                        // Each change recomputes the full map from every layout rather than
                        // sending only the changed item.
                        override fun onCheckedTranslation() {
                            viewModel.onCheckedTranslation(getCheckedTranslations())
                        }

                        override fun onSpeakButton(text: String, language: Language) {
                            viewModel.onSayButtonPressed(text, language)
                        }

                    },
                    languagePair
            )
        }
    }


    private fun showTranslations(translationInformation: MultitranTranslationViewModel.TranslationInformation) {
        val translationResult: TranslationResult = translationInformation.translationResult
        val supportedTtsLanguages: Set<Language> = translationInformation.supportedTtsLanguages
        // Stored before adjustControls because adjustControls reads it.
        _showHint = translationInformation.showHint

        adjustControls()

        if (!Utils.i0(translationResult.translations)) {
            // One language pair is built per result and shared by all its article layouts.
            val languagePair = LanguagePair()
            languagePair.setLanguage(LanguageSide.FIRST, translationResult.firstLanguage)
            languagePair.setLanguage(LanguageSide.SECOND, translationResult.secondLanguage)
            translationResult.getTranslations().forEach { translation ->
                showTranslation(translation, supportedTtsLanguages, languagePair)
            }
        }
    }

    private fun assignListeners() {
        btPositive.setOnClickListener {
            // Recomputed at press time so it reflects the current checkbox state.
            viewModel.onPositivePressed(getCheckedTranslations())
        }

        btNegative.setOnClickListener {
            viewModel.onCancelPressed()
        }
    }

    private fun attachObserver() {
        // Each subscription is bound to lifecycleScope and also kept in _disposables for clearing
        // in onDetach.
        _disposables.add(
                viewModel.closeSignal
                        .subscribe(
                                { value: Boolean ->
                                    if (value) {
                                        close()
                                    }
                                },
                                lifecycleScope
                        )
        )

        _disposables.add(
                viewModel.enablePositiveButton
                        .subscribe(
                                { value: Boolean -> enablePositiveButton(value) },
                                lifecycleScope
                        )
        )
        _disposables.add(
                viewModel.enablePositiveButton
                        .subscribe(
                                { value: Boolean -> enablePositiveButton(value) },
                                lifecycleScope
                        )
        )
        _disposables.add(
                viewModel.showTranslations
                        .subscribe(
                                { translationInformation: MultitranTranslationViewModel.TranslationInformation? ->
                                    if (translationInformation != null) {
                                        showTranslations(
                                                translationInformation
                                        )
                                    }
                                },
                                lifecycleScope
                        )
        )
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_translation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Controls are bound before adjustControls and the listeners use them, and observers are
        // in place before viewModel.onCreate runs.
        assignControls(view)
        adjustControls()
        assignListeners()
        attachObserver()

        viewModel.onCreate()
    }

    override fun onDetach() {
        super.onDetach()
        // Subscriptions are dropped before the view model is told to destroy, so no callback
        // reaches a detached fragment.
        _disposables.clear()
        viewModel.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // Width is the dimension's float value multiplied by Utils.T's result, then truncated to
        // int; height wraps content.
        val dialogWidth = Utils.R(requireActivity(), R.dimen.popupImageGalleryDialogSize).float * Utils.T(requireActivity())
        val dialog = dialog
        if (dialog != null) {
            dialog.window?.setLayout(dialogWidth.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        viewModel.onStart()
    }

    override fun onStop() {
        super.onStop()
        viewModel.onStop()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Dropping the title must be requested before content is set, so it happens while the
        // dialog is created; the transparent background leaves the layout's own drawing visible.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Back presses and outside touches do not dismiss it; it closes through the view model's
        // close signal.
        dialog.setCancelable(false)
        return dialog
    }
}
