/*
 * Base bottom sheet that gives subclasses lazy access to the application's localizer and
 * view-model provider, and keeps their view-state subscriptions in one container that is emptied
 * when the view is created and destroyed.
 */
package com.syladex.fc.mvp.base

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.syladex.fc.main.application.MainApplication
import com.syladex.fc.mvp.disposables.containers.StateDisposableContainer
import com.syladex.fc.mvp.states.ViewState
import com.syladex.fc.presentation.providers.view_models.ViewModelsProvider
import U2.Localizer

open class BottomSheetDialogBaseFragment: BottomSheetDialogFragment() {

    private val _stateDisposable = StateDisposableContainer.factory.create()

    /**
     * Lazy because requireActivity() only works once the fragment is attached.
     */
    protected val _application: MainApplication by lazy { requireActivity().application as MainApplication }
    protected val _localizer: Localizer by lazy { _application.localizer }
    protected val _viewModelProvider: ViewModelsProvider by lazy { _application.generalProvider.presentationProvider.viewModelsProvider }

    protected fun clearDisposable(){
        _stateDisposable.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearDisposable()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Subclasses must subscribe after calling super.onViewCreated, or this clear drops their
        // subscriptions.
        clearDisposable()
    }

    protected fun <T> subscribe(viewState: ViewState<T>, onUpdate: (T) -> Unit) {
        // Collection runs in the fragment's lifecycleScope, and the returned handle is kept so
        // clearDisposable() can drop it.
        _stateDisposable.add(viewState.subscribe(onUpdate, lifecycleScope))
    }
}
