/*
 * Intro slide where the user picks the language to learn. A tap on the language row is reported to
 * the view model, and its askForLanguageSignal makes the fragment open the selection dialog in
 * learning-language mode. Each value on currentLanguage updates the shown name and flag image. The
 * view model's onCreate, onStart and onDestroy are driven from this fragment's view lifecycle, and
 * the subscriptions are set up before onCreate runs.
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
import com.syladex.fc.presentation.intro.viewmodel.IntroLearningLanguageViewModel
import flags.LanguageFlags
import com.syladex.core.languages.LanguageType as Language
import com.syladex.core.languages.LanguageType

class IntroLearningLanguageFragment : BaseFragment() {

    private val _viewModel: IntroLearningLanguageViewModel by lazy {
        _viewModelProvider.introLearningLanguageViewModel
    }
    /**
     * Unlike the other views this one is nullable, so selectItem quietly skips any update that
     * arrives before assignControls has run.
     */
    private var _textViewLanguage: TextView? = null
    private lateinit var _imageViewLanguageFlag: ShapeableImageView
    private lateinit var _constraintLayoutLearningLanguage: ConstraintLayout

    private fun assignControls(view: View) {
        _constraintLayoutLearningLanguage =
            view.findViewById(R.id.constraintlayout_learninglanguage)
        _imageViewLanguageFlag = view.findViewById(R.id.imageview_flag)
        _textViewLanguage = view.findViewById(R.id.textview_learninglanguage)
    }

    private fun assignListeners() {
        _constraintLayoutLearningLanguage.setOnClickListener { _viewModel.onLanguageFieldPressed() }
    }

    private fun adjustControls() {
    }

    private fun attachObservers() {
        subscribe(_viewModel.currentLanguage) { languageType: LanguageType ->
            selectItem(languageType)
        }
        subscribe(_viewModel.askForLanguageSignal) { it: ActionState.Data ->
            it.runIfActed { showLanguageSelectionDialog() }
        }
    }

    private fun selectItem(language: Language) {
        val textView = _textViewLanguage ?: return
        // The cast is a no-op because Language is only an import alias of LanguageType.
        val languageType = language as LanguageType
        textView.text = languageType.displayName

        // The flag lookup is a shared instance created on first use.
        if (LanguageFlags.instance == null) {
            LanguageFlags.instance = LanguageFlags()
        }
        val languageFlags = LanguageFlags.instance!!
        // The type is looked up again by its id before the flag is requested; a null result
        // returns after the name is set, so the previous flag image stays.
        val flagResId = languageFlags.getFlagResId(LanguageType.getLangById(languageType.id)) ?: return
        _imageViewLanguageFlag.setImageResource(flagResId.toInt())
    }

    private fun showLanguageSelectionDialog() {
        // The dialog is shown on parentFragmentManager, the manager this slide belongs to.
        LanguageSelectionDialog.show(
            parentFragmentManager,
            LanguageSelectionMode.LEARNING_LANGUAGE_SELECTION
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_intro_learning_language_slide, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        assignControls(view)
        assignListeners()
        adjustControls()
        // Observers are attached first, so both subscriptions already exist when the view model's
        // onCreate runs.
        attachObservers()
        _viewModel.onCreate()
    }

    override fun onStart() {
        super.onStart()
        _viewModel.onStart()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This is called from onDestroyView rather than onDestroy, so the view model is torn down
        // each time the view goes, even if the fragment instance is kept.
        _viewModel.onDestroy()
    }

    companion object {
        @JvmStatic
        fun newInstance(): IntroLearningLanguageFragment {
            return IntroLearningLanguageFragment()
        }
    }
}
