/*
 * Intro slide where the user picks a native language, built like the learning-language slide but
 * with its own view model and layout. A tap on the language row is reported to the view model,
 * whose askForLanguageSignal opens the selection dialog in native-language mode. Each
 * updateCurrentLanguage value sets the shown name and flag. The view model's onCreate, onStart and
 * onDestroy are called from onViewCreated, onStart and onDestroyView.
 */
package com.syladex.fc.presentation.intro.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.imageview.ShapeableImageView
import com.syladex.fc.R
import com.syladex.fc.app.base.BaseFragment
import com.syladex.fc.app.states.ActionState
import com.syladex.fc.presentation.dialogfragments.enums.LanguageSelectionMode
import com.syladex.fc.presentation.dialogfragments.views.LanguageSelectionDialog
import com.syladex.fc.presentation.intro.viewmodel.IntroNativeLanguageViewModel
import flags.LanguageFlags
import com.syladex.core.languages.LanguageType as Language
import com.syladex.core.languages.LanguageType

class IntroNativeLanguageFragment : BaseFragment() {

    private val _viewModel: IntroNativeLanguageViewModel by lazy {
        _viewModelProvider.introNativeLanguageViewModel
    }
    /**
     * Kept nullable so selectItem can return early if a language arrives before the view is bound.
     */
    private var _textViewLanguage: TextView? = null
    private lateinit var _imageViewMotherLanguageFlag: ShapeableImageView
    private lateinit var _constraintLayoutNativeLanguage: ConstraintLayout

    private fun assignControls(view: View) {
        _textViewLanguage = view.findViewById(R.id.textview_motherlanguage)
        _imageViewMotherLanguageFlag = view.findViewById(R.id.imageview_flag)
        _constraintLayoutNativeLanguage =
            view.findViewById(R.id.constraintlayout_motherlanguage)
    }

    private fun assignListeners() {
        _constraintLayoutNativeLanguage.setOnClickListener { _viewModel.onLanguageFieldPressed() }
    }

    private fun adjustControls() {
    }

    private fun attachObservers() {
        subscribe(_viewModel.updateCurrentLanguage) { languageType: LanguageType ->
            selectItem(languageType)
        }
        subscribe(_viewModel.askForLanguageSignal) { it: ActionState.Data ->
            it.runIfActed { showLanguageSelectionDialog() }
        }
    }

    private fun selectItem(language: Language) {
        val textView = _textViewLanguage ?: return
        // A no-op cast: Language is just an import alias for LanguageType.
        val languageType = language as LanguageType
        textView.text = languageType.displayName

        // The flag lookup is a shared instance created on first use.
        if (LanguageFlags.instance == null) {
            LanguageFlags.instance = LanguageFlags()
        }
        val languageFlags = LanguageFlags.instance!!
        // Resolves the type again from its id. When no flag is found, the name has already changed
        // but the image keeps whatever it showed before.
        val flagResId = languageFlags.getFlagResId(LanguageType.getLangById(languageType.id)) ?: return
        _imageViewMotherLanguageFlag.setImageResource(flagResId.toInt())
    }

    private fun showLanguageSelectionDialog() {
        // Using parentFragmentManager ties the dialog to the manager that holds this slide.
        LanguageSelectionDialog.show(
            parentFragmentManager,
            LanguageSelectionMode.NATIVE_LANGUAGE_SELECTION
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_intro_native_language_slide, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        assignControls(view)
        assignListeners()
        adjustControls()
        // Subscribing first means the view model's onCreate runs with both observers already
        // attached.
        attachObservers()
        _viewModel.onCreate()
    }

    override fun onStart() {
        super.onStart()
        _viewModel.onStart()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Paired with onDestroyView, so a recreated view gets a fresh onCreate call through
        // onViewCreated.
        _viewModel.onDestroy()
    }

    companion object {
        @JvmStatic
        fun newInstance(): IntroNativeLanguageFragment {
            return IntroNativeLanguageFragment()
        }
    }
}
