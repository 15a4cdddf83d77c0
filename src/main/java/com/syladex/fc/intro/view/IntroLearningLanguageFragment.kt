/*
 * Shows the currently selected learning language as a name and a flag, and lets the user tap it to
 * choose another. onCreateView starts the view model, binds the views and subscribes to two
 * streams. The current-language stream updates the text and flag, and the ask signal opens the
 * language selection dialog. A tap only forwards to the view model, and onDestroyView stops the
 * view model and clears the subscriptions.
 */
package com.syladex.fc.intro.view

import H2.Localizer

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.google.android.material.imageview.ShapeableImageView
import com.syladex.fc.R
import com.syladex.fc.dialogfragments.enums.LanguageSelectionMode
import com.syladex.fc.dialogfragments.views.LanguageSelectionDialog
import com.syladex.fc.intro.viewmodel.IntroLearningLanguageViewModel
import com.syladex.fc.main.application.MainApplication
import com.syladex.fc.mvp.disposables.containers.ClosableDisposables

import n2.Lang
import n2.Language

import o2.FlagResolver
import o2.FlagResolverProvider

class IntroLearningLanguageFragment : Fragment() {
    private lateinit var _constraintLayoutLearningLanguage : ConstraintLayout
    private lateinit var _imageViewLanguageFlag : ShapeableImageView
    private lateinit var _textViewLanguage : TextView

    private lateinit var _viewModel : IntroLearningLanguageViewModel

    /**
     * Collects this fragment's subscriptions so onDestroyView can cancel them all at once.
     */
    private val _disposables = ClosableDisposables.factory.create();

    private lateinit var _localizer: Localizer;

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity is non-null once attached, and its application is cast to
        // MainApplication to reach the localizer and the view model provider.
        val _application = (activity?.application as MainApplication)
        val _generalProvider = _application.generalProvider
        this._localizer = _application.localizer
        this._viewModel = _generalProvider.viewModelsProvider.introLearningLanguageViewModel
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val _view = inflater.inflate(R.layout.intro_custom_language_fragment, container, false)
        // The view model is started before the observers attach. Controls are bound before
        // listeners and observers, since both use the lateinit views.
        this._viewModel.onCreate()
        this.assignControls(_view)
        this.assignListeners()
        this.adjustControls()
        this.attachObservers()
        return _view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Mirrors onCreateView, so each new view gets a started view model and fresh
        // subscriptions, and the old ones do not outlive it.
        this._viewModel.onDestroy()
        this._disposables.clear()
    }

    private fun assignControls(view: View) {
        this._constraintLayoutLearningLanguage = view.findViewById<ConstraintLayout>(R.id.intro_learning_language)
        this._imageViewLanguageFlag = view.findViewById<ShapeableImageView>(R.id.intro_learning_language_flag)
        this._textViewLanguage = view.findViewById<TextView>(R.id.intro_learning_language_text)
    }

    private fun adjustControls() {
    }

    private fun assignListeners() {
        // The click handler never opens the dialog itself; the dialog appears only when the view
        // model emits askForLanguageSignal.
        this._constraintLayoutLearningLanguage.setOnClickListener {
            val _intro_learning_language_presenter = this._viewModel
            _intro_learning_language_presenter.onLanguageFieldPressed()
        }
    }

    private fun attachObservers() {
        // Subscriptions use the fragment's lifecycleScope rather than the view's lifecycle, so
        // they are also stored in _disposables to be cleared when the view is destroyed.
        this._disposables.add(this._viewModel.currentLanguage.subscribe({ _languageType -> this.selectItem(_languageType) }, lifecycleScope))
        this._disposables.add(this._viewModel.askForLanguageSignal.subscribe({ this.showLanguageSelectionDialog() }, lifecycleScope))
    }

    private fun selectItem(language: Language) {
        // Views may not be created yet when the language arrives
        if (this::_textViewLanguage.isInitialized) {
            this._textViewLanguage.text = language.originalName
            val resolver: FlagResolver = FlagResolverProvider.getInstance()
            // The Language id is looked up again through Lang for the flag resolver; a null
            // drawable id leaves the current flag image unchanged.
            val _locale = resolver.resolve(Lang.getLangById(language.id))
            if (_locale != null) {
                val _drawableId = _locale
                _imageViewLanguageFlag.setImageResource(_drawableId)
            }
        }
    }

    private fun showLanguageSelectionDialog() {
        // Shown on the parent fragment manager in learning-language mode, once per emission of the
        // ask signal.
        LanguageSelectionDialog.show(parentFragmentManager, LanguageSelectionMode.LEARNING_LANGUAGE_SELECTION);
    }

    companion object {
        @JvmStatic
        fun newInstance(): IntroLearningLanguageFragment {
            return IntroLearningLanguageFragment()
        }
    }
}
