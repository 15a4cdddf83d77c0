/*
 * Base preferences screen that gives subclasses lazy access to the application, its log, localizer
 * and view-model provider, and holds their view-state subscriptions in one container cleared when
 * preferences are created and when the view is destroyed.
 */
package com.syladex.fc.mvp.base

import app.util2.Logger as Log
import U2.Localizer
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceFragmentCompat
import android.os.Bundle
import com.syladex.fc.main.application.MainApplication
import com.syladex.fc.mvp.disposables.containers.StateDisposableContainer
import com.syladex.fc.mvp.states.ViewState
import com.syladex.fc.presentation.providers.view_models.ViewModelsProvider

abstract class PreferenceBaseFragment : PreferenceFragmentCompat() {

    private val _stateDisposable = StateDisposableContainer.factory.create()

    protected val _application: MainApplication by lazy { requireActivity().application as MainApplication }
    protected val _viewModelProvider: ViewModelsProvider by lazy { _application.generalProvider.presentationProvider.viewModelsProvider }
    val _localizer: Localizer by lazy { _application.localizer }
    /**
     * A getter rather than lazy, so the application's current log is read on every access.
     */
    protected val _log: Log get() = _application.log

    protected fun clearDisposable(){
        _stateDisposable.clear()
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Subclasses overriding this must call super before subscribing, or their new
        // subscriptions are cleared.
        clearDisposable()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearDisposable()
    }

    protected fun <T> subscribe(viewState: ViewState<T>, onUpdate: (T) -> Unit) {
        _stateDisposable.add(viewState.subscribe(onUpdate, lifecycleScope))
    }

}
