/*
 * Base fragment that gets the localizer and the view-model provider through the host activity's
 * MainApplication. It keeps property subscriptions in two disposable containers, with view states
 * kept apart from live properties, all bound to lifecycleScope. The containers are emptied in
 * onCreateView and in onDestroyView, so subscriptions made for one view never outlive it.
 */
package com.syladex.fc.mvp.base

import U2.Localizer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.syladex.fc.main.application.MainApplication
import com.syladex.fc.mvp.disposables.containers.ClosableDisposables
import com.syladex.fc.mvp.disposables.containers.StateDisposableContainer
import com.syladex.fc.mvp.properties.LiveProperty
import com.syladex.fc.mvp.properties.ReplayedLiveProperty
import com.syladex.fc.mvp.states.ViewState
import com.syladex.fc.presentation.providers.view_models.ViewModelsProvider

open class BaseFragment : Fragment(){

    private val _disposables: ClosableDisposables = ClosableDisposables.factory.create()
    private val _stateDisposable: StateDisposableContainer = StateDisposableContainer.factory.create()

    protected fun clearDisposable() {
        _disposables.clear()
        _stateDisposable.clear()
    }

    protected val _application: MainApplication
        get() = requireActivity().application as MainApplication

    /**
     * Unlike the other getters this one is public, but it likewise throws when no activity is
     * attached.
     */
    val _localizer: Localizer
        get() = _application.localizer

    protected val _viewModelProvider: ViewModelsProvider
        get() = _application.generalProvider.presentationProvider.viewModelsProvider

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The clear runs before any subclass code that follows super.onCreateView, so
        // subscriptions made after calling super survive, while any made before it are lost.
        clearDisposable()
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearDisposable()
    }

    protected fun<T> subscribe(liveProperty: LiveProperty<T>, onChange: (T) -> Unit) {
        _disposables.add(liveProperty.subscribe({ onChange(it) }, lifecycleScope))
    }

    protected fun<T> subscribe(replayedLiveProperty: ReplayedLiveProperty<T>, onChange: (T) -> Unit) {
        _disposables.add(replayedLiveProperty.subscribe({ onChange(it) }, lifecycleScope))
    }

    protected fun<T> subscribe(viewState: ViewState<T>, onUpdate: (T) -> Unit) {
        _stateDisposable.add(viewState.subscribe({ onUpdate(it) }, lifecycleScope))
    }
}
