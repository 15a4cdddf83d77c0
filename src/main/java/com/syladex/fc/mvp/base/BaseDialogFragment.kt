/*
 * Base dialog fragment that reaches app-wide services through the host activity's MainApplication
 * and ties property subscriptions to lifecycleScope. Each subscribe overload stores the returned
 * disposable: view states go into their own state container and the rest go into _disposables.
 * Both containers are emptied when the view is created and again when it is destroyed, so
 * subscriptions last for one view instance.
 */
package com.syladex.fc.mvp.base

import app.util2.Logger
import U2.Localizer

import android.os.Bundle
import android.view.View

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope

import com.syladex.fc.main.application.MainApplication
import com.syladex.fc.mvp.disposables.containers.ClosableDisposables
import com.syladex.fc.mvp.disposables.containers.StateDisposableContainer
import com.syladex.fc.mvp.properties.LiveProperty
import com.syladex.fc.mvp.properties.ReplayedLiveProperty
import com.syladex.fc.mvp.properties.SignalProperty
import com.syladex.fc.mvp.properties.SimpleSignalProperty
import com.syladex.fc.mvp.providers.general.GeneralProvider
import com.syladex.fc.mvp.states.ViewState
import com.syladex.fc.presentation.providers.view_models.ViewModelsProvider

open class BaseDialogFragment : DialogFragment(){

    private val _disposables: ClosableDisposables = ClosableDisposables.factory.create()
    private val _stateDisposable: StateDisposableContainer = StateDisposableContainer.factory.create()

    protected fun clearDisposable() {
        _disposables.clear()
        _stateDisposable.clear()
    }

    /**
     * requireActivity throws while the fragment is detached, and the cast fails unless the
     * application class is MainApplication, so these getters only work while the fragment is
     * attached.
     */
    protected val _application : MainApplication
        get() { return requireActivity().application as MainApplication}

    protected val _generalProvider : GeneralProvider
        get() { return _application.generalProvider }

    protected val _localizer: Localizer
        get() { return _application.localizer }

    protected val _log : Logger
        get() { return _application.generalProvider.servicesProvider.log }

    protected val _viewModelProvider : ViewModelsProvider
        get() { return _application.generalProvider.presentationProvider.viewModelsProvider }

    override fun onDestroyView() {
        super.onDestroyView()
        clearDisposable()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The containers are cleared after super, so a subclass that overrides onViewCreated must
        // call super before it subscribes, or its new subscriptions are dropped at once.
        clearDisposable()
    }

    /**
     * The subscription runs in the fragment's lifecycleScope, not the view's, so onDestroyView
     * clearing the container is what ends it when the view goes away.
     */
    protected fun<T> subscribe(liveProperty: LiveProperty<T>, onChange: (T) -> Unit) {
        _disposables.add(liveProperty.subscribe({ onChange(it) }, lifecycleScope))
    }

    protected fun<T> subscribe(replayedLiveProperty: ReplayedLiveProperty<T>, onChange: (T) -> Unit) {
        _disposables.add(replayedLiveProperty.subscribe({ onChange(it) }, lifecycleScope))
    }

    protected fun<T> subscribe(signalProperty: SignalProperty<T>, onSignal: (T) -> Unit) {
        _disposables.add(signalProperty.subscribe({ onSignal(it) }, lifecycleScope))
    }

    protected fun subscribe(simpleSignalProperty: SimpleSignalProperty, onSignal: () -> Unit) {
        _disposables.add(simpleSignalProperty.subscribe({ onSignal() }, lifecycleScope))
    }

    protected fun<T> subscribe(viewState: ViewState<T>, onUpdate: (T) -> Unit) {
        _stateDisposable.add(viewState.subscribe({ onUpdate(it) }, lifecycleScope))
    }
}
