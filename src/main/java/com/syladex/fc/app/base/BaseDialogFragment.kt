/*
 * Gives dialog fragments access to app-wide services through the MainApplication's dependency
 * graph and forwards every subscription call to a SubscriptionsHolderImpl bound to the fragment's
 * lifecycleScope. The holder is created once the view exists and destroyed when the view goes
 * away, so subscriptions made between onViewCreated and onDestroyView live only as long as the
 * view. The service getters look the graph up again on every access and need the fragment to be
 * attached to an activity.
 */
package com.syladex.fc.app.base

import android.os.Bundle
import android.view.View

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.CoroutineScope

import app.util2.Logger
import app.util2.Localizer

open class BaseDialogFragment :
    DialogFragment(),
    SubscriptionsHolder {
    /**
     * Built on first use and then kept for the fragment's whole life, across any number of view
     * creations.
     */
    private val subscriptionsHolder: SubscriptionsHolder by lazy { SubscriptionsHolderImpl(lifecycleScope) }

    override fun clearHolder() = subscriptionsHolder.clearHolder()

    override fun createHolder() = subscriptionsHolder.createHolder()

    override fun destroyHolder() = subscriptionsHolder.destroyHolder()

    /**
     * requireActivity throws IllegalStateException when the fragment is not attached, so this
     * getter and every one built on it work only while attached.
     */
    open val application: com.syladex.fc.presentation.features.app.MainApplication
        get() = requireActivity().applicationContext as com.syladex.fc.presentation.features.app.MainApplication

    open val dependencies: com.syladex.fc.app.providers.AppDependencies
        get() = application.dependencies

    open val hintManager: com.syladex.fc.infrastructure.managers.hints.HintManager
        get() = dependencies.infrastructure.managers.hintManager

    open val languageHelper: com.syladex.fc.infrastructure.helpers.languages.LanguageHelper
        get() = dependencies.infrastructure.helpers.languageHelper

    open val preferences: com.syladex.fc.infrastructure.preferences.PreferenceParams
        get() = dependencies.infrastructure.preferences.preferences

    val purchaseDialogManager: com.syladex.fc.infrastructure.managers.PurchaseDialogManager
        get() = dependencies.infrastructure.managers.purchaseDialogManager

    /**
     * The scope exposed to subclasses is the holder's, not the fragment's lifecycleScope itself.
     */
    override val scope: CoroutineScope
        get() = subscriptionsHolder.scope

    open val textHelper: com.syladex.fc.infrastructure.helpers.text.TextHelper
        get() = dependencies.infrastructure.helpers.textHelper

    val _localizer: Localizer
        get() = dependencies.infrastructure.cores.localizer

    val _log: Logger
        get() = dependencies.infrastructure.cores.log

    val _viewModelProvider: com.syladex.fc.presentation.providers.view_models.ViewModelsProvider
        get() = dependencies.presentation.viewModelsProvider

    override val isCreated: Boolean get() = subscriptionsHolder.isCreated

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after super, so the holder is torn down once the view is gone and its subscriptions
        // do not outlive the view.
        destroyHolder()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // The holder is created only after super.onViewCreated, so subclasses must call super
        // before subscribing.
        createHolder()
    }

    override fun <T> subscribe(
        property: com.syladex.fc.app.properties.SignalProperty<T>,
        onSignal: (T) -> Unit,
    ) {
        // Every subscribe overload forwards unchanged; which one is picked depends on the static
        // type of the property or view state.
        subscriptionsHolder.subscribe(property, onSignal)
    }

    override fun subscribe(
        property: com.syladex.fc.app.properties.SimpleSignalProperty,
        onSignal: () -> Unit,
    ) {
        subscriptionsHolder.subscribe(property, onSignal)
    }

    override fun <T> subscribe(
        property: com.syladex.fc.app.properties.LiveProperty<T>,
        onChange: (T) -> Unit,
    ) {
        subscriptionsHolder.subscribe(property, onChange)
    }

    override fun <T> subscribe(
        property: com.syladex.fc.app.properties.ReplayedLiveProperty<T>,
        onChange: (T) -> Unit,
    ) {
        subscriptionsHolder.subscribe(property, onChange)
    }

    override fun <T> subscribe(
        viewState: com.syladex.fc.app.states.ViewState<T>,
        onUpdate: (T) -> Unit,
    ) {
        subscriptionsHolder.subscribe(viewState, onUpdate)
    }
}
