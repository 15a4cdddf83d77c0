/*
 * Shows the native-language row of an intro slide and opens a picker when it is tapped. onAttach
 * takes the view model and localizer from MainApplication, so it must run before onCreateView.
 * onCreateView inflates the layout, starts the view model and finds the views, then wires the
 * click and the subscriptions that use those views. The view model's askForLanguageSignal opens a
 * LanguageSelectionDialog in native-language mode, and each currentLanguage value updates the name
 * and the flag. Subscriptions are kept in _disposables and cleared in onDestroyView, together with
 * the view model's reset.
 */
package com.syladex.fc.intro.view

import H2.e_2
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
import com.syladex.fc.intro.viewmodel.IntroNativeLanguageViewModel
import com.syladex.fc.main.application.MainApplication
import com.syladex.fc.mvp.disposables.containers.ClosableDisposables
import n2.p_2
import o2.b_2

class IntroNativeLanguageFragment : Fragment() {
    private lateinit var _viewModel: IntroNativeLanguageViewModel
    private lateinit var _constraintLayoutNativeLanguage: ConstraintLayout
    private lateinit var _textViewLanguage: TextView
    private lateinit var _imageViewMotherLanguageFlag: ShapeableImageView

    /**
     * Collects the subscriptions made in attachObservers; clearing it in onDestroyView keeps a
     * recreated view from stacking a second set of observers on top of the first.
     */
    private val _disposables = ClosableDisposables.factory.create()
    private lateinit var _localizer: e_2

    private fun assignControls(view: View) {
        _textViewLanguage = view.findViewById(R.id.textViewLanguageExample)
        _imageViewMotherLanguageFlag = view.findViewById(R.id.imageViewMotherLanguageFlag)
        _constraintLayoutNativeLanguage = view.findViewById(R.id.constraintLayoutNativeLanguage)
    }

    private fun adjustControls() {}

    private fun assignListeners() {
        _constraintLayoutNativeLanguage.setOnClickListener { _viewModel.onLanguageFieldPressed() }
    }

    private fun attachObservers() {
        // Must run after assignControls, since selectItem writes to the views found there; both
        // callbacks run in the fragment's lifecycleScope.
        _disposables.add(_viewModel.currentLanguage.subscribe(::selectItem, lifecycleScope))
        _disposables.add(_viewModel.askForLanguageSignal.subscribe(::showLanguageSelectionDialog, lifecycleScope))
    }

    private fun selectItem(language: n2.e_2) {
        _textViewLanguage?.apply {
            this.text = language.getOriginalName()
            // The flag is shown only when a resource exists for the language
            var imageResId = b_2.b.a().a(p_2.getLangById(language.getId()))
            // When the lookup gives null, the flag keeps whatever image it showed before.
            imageResId?.let { _imageViewMotherLanguageFlag.setImageResource(it.toInt()) }
        }
    }

    private fun showLanguageSelectionDialog() {
        // The dialog is hosted by parentFragmentManager, and the fragment reads no result here;
        // the display changes only when the view model emits a new currentLanguage.
        LanguageSelectionDialog.show(parentFragmentManager, LanguageSelectionMode.NATIVE_LANGUAGE_SELECTION)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (activity?.application as MainApplication)
            .also { application ->
                application.generalProvider
                    .also {
                        _localizer = application.localizer
                        _viewModel = it.viewModelsProvider.introNativeLanguageViewModel
                    }
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_intro_select_native_language, container, false)
        // Started before the observers attach, and paired with onDestroy in onDestroyView.
        _viewModel.onCreate()
        assignControls(view)
        assignListeners()
        adjustControls()
        attachObservers()

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _viewModel.onDestroy()
        _disposables.clear()
    }

    companion object {
        /**
         * Lets Java callers write IntroNativeLanguageFragment.newInstance() without the Companion
         * qualifier.
         */
        @JvmStatic
        fun newInstance(): IntroNativeLanguageFragment =
            IntroNativeLanguageFragment()
    }
}
